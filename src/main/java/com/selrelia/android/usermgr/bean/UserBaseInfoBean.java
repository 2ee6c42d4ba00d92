/*
 * Carries a user's base info: a request names the user by id, and a response returns the return
 * code, the password, the user's own XML and one <Item> per linked third-party account. getMessage
 * assembles <Message>, a header for requests only, and a body built differently per encodeType,
 * then encodes it. parse feeds the text to UserBaseInfoHandler through getParseResult and casts
 * the result to this class. thirdParties starts as an empty list from the constructor.
 */
package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;
import com.selrelia.android.usermgr.protocol.UserBaseInfoHandler;

import java.io.Serializable;
import java.util.ArrayList;

public class UserBaseInfoBean extends Message implements MessageEx, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Written through its own toXml() right after the RtnCode and Password fields; when null, that
     * part is left out.
     */
    public User mUser;
    /**
     * Callers may set this to null; getMessage checks for that and then writes no <Item> blocks.
     */
    public ArrayList<ThirdParty> thirdParties;
    public String password;
    public String mUserId;

    public UserBaseInfoBean() {
        thirdParties = new ArrayList<ThirdParty>();
    }

    @Override
    public String getMessage(int encodeType) {
        Element element = new Element();
        StringBuffer sbBody = new StringBuffer();

        String header = "";

        // 0: request, 1: response
        if (encodeType == 0) {
            header = getHeaderStr(encodeType);
        }

        try {
            sbBody.setLength(0);
            if (encodeType == 0) {
                element.addField("UserID", mUserId);
                // The request body carries only UserID, with no newline after <Body>, and the
                // response body below has none either.
                sbBody.append("<Body>" + element.writeToString() + "</Body>");
            } else if (encodeType == 1) {
                sbBody.setLength(0);
                sbBody.append("<Body>");
                element.addField("RtnCode", mRtnCode);
                element.addField("Password", password);
                // writeToString is called once in both cases; with mUser set, its XML follows the
                // two fields directly inside <Body>.
                sbBody.append(mUser == null ? element.writeToString() : element.writeToString() + mUser.toXml());
                Element elementTp = null;

                if (thirdParties != null){
                    for (ThirdParty tp : thirdParties){
                        elementTp = new Element();
                        elementTp.addField("ThirdPartyType", tp.mThirdPartyType);
                        elementTp.addField("ThirdPartyUserName", tp.mThirdPartyUserName);
                        elementTp.addField("ThirdPartyID", tp.mThirdPartyID);
                        // Reads the ThirdParty field mThirdPatryPassword and writes it under the
                        // tag ThirdPartyPassword.
                        elementTp.addField("ThirdPartyPassword", tp.mThirdPatryPassword);
                        // Each account becomes <Item>…</Item>; a null entry in the list throws
                        // NullPointerException at the first field read.
                        sbBody.append("<Item>" + elementTp.writeToString() + "</Item>");
                    }
                }
                // The closing tag comes after all items, so the body order is RtnCode, Password,
                // user XML, then items.
                sbBody.append("</Body>");
            }
        } catch (UserMgrException ex) {
            ex.printStackTrace();
            // A UserMgrException from any field or from toXml's surrounding writes ends here with
            // a printed trace and a null result.
            return null;
        }

        // With encodeType neither 0 nor 1, header and body are both empty and the encoded text is
        // only the opening and closing Message tags with their newlines.
        return enCodeGzip("<Message>\n" + header + sbBody.toString() + "</Message>\n");
    }

    /**
     * Builds the same text as getMessage(int); encoderStyle 0 uses enCode, any other value the
     * gzip encoder.
     */
    public String getMessage(int encodeType, int encoderStyle) {

        Element element = new Element();
        StringBuffer sbBody = new StringBuffer();

        String header = "";

        if (encodeType == 0) {
            header = getHeaderStr(encodeType);
        }

        try {
            sbBody.setLength(0);
            if (encodeType == 0) {
                element.addField("UserID", mUserId);
                sbBody.append("<Body>" + element.writeToString() + "</Body>");
            } else if (encodeType == 1) {
                sbBody.setLength(0);
                sbBody.append("<Body>");
                element.addField("RtnCode", mRtnCode);
                element.addField("Password", password);
                sbBody.append(mUser == null ? element.writeToString() : element.writeToString() + mUser.toXml());
                Element elementTp = null;

                if (thirdParties != null){
                    for (ThirdParty tp : thirdParties){
                        elementTp = new Element();
                        elementTp.addField("ThirdPartyType", tp.mThirdPartyType);
                        elementTp.addField("ThirdPartyUserName", tp.mThirdPartyUserName);
                        elementTp.addField("ThirdPartyID", tp.mThirdPartyID);
                        elementTp.addField("ThirdPartyPassword", tp.mThirdPatryPassword);
                        sbBody.append("<Item>" + elementTp.writeToString() + "</Item>");
                    }
                }
                sbBody.append("</Body>");
            }
        } catch (UserMgrException ex) {
            ex.printStackTrace();
            return null;
        }

        // 0: plain encoding, otherwise gzip
        if (encoderStyle == 0) {
            return enCode("<Message>\n" + header + sbBody.toString() + "</Message>\n");
        } else {
            return enCodeGzip("<Message>\n" + header + sbBody.toString() + "</Message>\n");
        }
    }

    @Override
    public UserBaseInfoBean parse(String message) {
        UserBaseInfoHandler handler = new UserBaseInfoHandler();
        return (UserBaseInfoBean) getParseResult(message, handler);
    }

    @Override
    public UserBaseInfoBean parse(String message, int encoderStyle) {
        UserBaseInfoHandler handler = new UserBaseInfoHandler();
        return (UserBaseInfoBean) getParseResult(message,
                encoderStyle, handler);
    }

}
