/*
 * Builds and parses the friend-list message as XML made of <Message>, an optional header and a
 * <Body>. Encode 0 produces a request whose body carries a UserID field for each id in mUserIds.
 * Encode 1 produces a response holding RtnCode followed by one CoolUser element per entry in
 * mUsers. In both forms the fields of the shared Element e are written ahead of the per-user text
 * gathered in the buffer. The parse methods delegate to the inherited getParseResult with a fresh
 * GetFriendsHandler.
 */
package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.GetFriendsHandler;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;

import java.io.Serializable;
import java.util.ArrayList;

public class GetFriendsBean extends Message implements MessageEx, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Ids sent in the request form. The list starts empty, so a request built before it is filled
     * carries no UserID fields.
     */
    public ArrayList<String> mUserIds = new ArrayList<String>();

    /**
     * Users written in the response form, one CoolUser element each, in list order.
     */
    public ArrayList<CoolUser> mUsers = new ArrayList<CoolUser>();

    @Override
    public String getMessage(int encode) {
        Element e = new Element();
        String headStr = "";
        if (encode == 0) {
            headStr = super.getHeaderStr(encode);
        }
        String bodyStr;
        try {
            StringBuffer element = new StringBuffer();
            if (encode == 0) {
                // user ids are collected in the outer element
                for (String uId : mUserIds) {
                    Element idElement = new Element();
                    e.addField("UserID", uId);
                    element.append(idElement.writeToString());
                }
            } else if (encode == 1) {
                // RtnCode goes into the outer element e, which is written ahead of the buffer when
                // the body is assembled, so it appears before every CoolUser element.
                e.addField("RtnCode", mRtnCode);

                for (CoolUser u : mUsers) {
                    // A new Element for each user means each CoolUser element is built from that
                    // user's fields alone.
                    Element userElement = new Element();

                    userElement.addField("CoolUserID", u.mUserId);

                    userElement.addField("AccountId", u.mAccountId);

                    userElement.addField("SnsID", u.mSnsId);

                    userElement.addField("NickName", u.mNickName);

                    userElement.addField("Sex", u.mSex);

                    userElement.addField("Mood", u.mMood);

                    userElement.addField("IconUrl", u.mIconUrl);

                    userElement.addField("SelfNum", u.mSelfNum);

                    userElement.addField("SelfEmail", u.mSelfEmail);

                    userElement.addField("BindEmail", u.mBindEmail);

                    userElement.addField("BindPhoneNum", u.mBindPhoneNum);

                    // Several XML names differ from the member names: EmailActive comes from
                    // mBindEmailStatus, PhoneActive from mBindPhoneNumStatus, ThirdPartyID from
                    // mBindSinaAccount, and ActivateType from accountStatus.
                    userElement.addField("EmailActive", u.mBindEmailStatus);

                    userElement.addField("PhoneActive", u.mBindPhoneNumStatus);

                    userElement.addField("ThirdPartyID",
                            u.mBindSinaAccount);

                    userElement.addField("ActivateType",
                            u.accountStatus);

                    userElement.addField("VoiceUrl", u.mVoiceUrl);

                    element.append("<CoolUser>" + userElement.writeToString() + "</CoolUser>");
                }
            }
            // The body puts the outer element's fields first and the buffered per-user text after
            // them. With two users under encode 1, that gives RtnCode followed by two CoolUser
            // elements.
            bodyStr = "<Body>\n" + e.writeToString()
                    + element.toString() + "</Body>\n";
        } catch (UserMgrException e1) {
            e1.printStackTrace();
            return null;
        }
        return enCodeGzip("<Message>\n" + headStr + bodyStr
                + "</Message>\n");
    }

    @Override
    public GetFriendsBean parse(String parseString) {
        // Parses the text with a new GetFriendsHandler through getParseResult and casts the result
        // to this type.
        return ((GetFriendsBean) super.getParseResult(parseString,
                new GetFriendsHandler()));
    }

    /**
     * Selects the final encoding by isCompression: 0 sends the XML through enCode, and any other
     * value sends it through enCodeGzip.
     */
    public String getMessage(int encode, int isCompression) {
        Element e = new Element();
        String headStr = "";
        if (encode == 0) {
            headStr = super.getHeaderStr(encode);
        }
        String bodyStr;
        try {
            StringBuffer element = new StringBuffer();
            if (encode == 0) {
                // user ids are collected in the outer element
                for (String uId : mUserIds) {
                    Element idElement = new Element();
                    e.addField("UserID", uId);
                    element.append(idElement.writeToString());
                }
            } else if (encode == 1) {
                e.addField("RtnCode", mRtnCode);

                for (CoolUser u : mUsers) {
                    Element userElement = new Element();

                    userElement.addField("CoolUserID", u.mUserId);

                    userElement.addField("AccountId", u.mAccountId);

                    userElement.addField("SnsID", u.mSnsId);

                    userElement.addField("NickName", u.mNickName);

                    userElement.addField("Sex", u.mSex);

                    userElement.addField("Mood", u.mMood);

                    userElement.addField("IconUrl", u.mIconUrl);

                    userElement.addField("SelfNum", u.mSelfNum);

                    userElement.addField("SelfEmail", u.mSelfEmail);

                    userElement.addField("BindEmail", u.mBindEmail);

                    userElement.addField("BindPhoneNum", u.mBindPhoneNum);

                    userElement.addField("EmailActive", u.mBindEmailStatus);

                    userElement.addField("PhoneActive", u.mBindPhoneNumStatus);

                    userElement.addField("ThirdPartyID",
                            u.mBindSinaAccount);

                    userElement.addField("ActivateType",
                            u.accountStatus);

                    element.append("<CoolUser>"
                            + userElement.writeToString() + "</CoolUser>");
                }
            }
            bodyStr = "<Body>\n" + e.writeToString()
                    + element.toString() + "</Body>\n";
        } catch (UserMgrException e1) {
            e1.printStackTrace();
            return null;
        }
        return isCompression == 0 ? enCode("<Message>\n"
                + headStr + bodyStr + "</Message>\n")
                : enCodeGzip("<Message>\n" + headStr + bodyStr
                + "</Message>\n");
    }

    @Override
    public GetFriendsBean parse(String parseString, int encode) {
        // Same as parse(String), except that encode is passed on to getParseResult.
        return ((GetFriendsBean) super.getParseResult(parseString, encode,
                new GetFriendsHandler()));
    }

}
