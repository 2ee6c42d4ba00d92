/*
 * Builds and parses the one-key activation message. A request carries Esn, PhoneNum and BusinessID
 * after a header. A response carries RtnCode plus user ID, session, phone number, type, login time
 * and new-user flag, with no header. Both getMessage overloads assemble the same Message/Body text
 * from Element fields and differ only in which encoder from Message finishes it. parse hands reply
 * text and an ActivateOneKeyHandler to getParseResult.
 */
package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.ActivateOneKeyHandler;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;

import java.io.Serializable;

/**
 * 一键激活 消息体： <Body>
 * Esn &lt;PhoneNum&gt;手机号码</PhoneNum>
 * &lt;BusinessID&gt;业务号</BusinessID> </Body> 返回 <Body> RtnCode
 * UserID用户id SessionId &lt;PhoneNum&gt;手机号码
 * &lt;Type&gt;业务类型</Type> &lt;Time&gt;登录时间</Time>
 * &lt;IsNewUser&gt;是否是新用户</IsNewUser> </Body>
 * 
 */
public class ActivateOneKeyBean extends Message implements MessageEx, Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Tag names shared by both getMessage overloads; renaming one changes the output of both.
     */
    private static final String FILED_ESN = "Esn";
    private static final String FILED_PHONENUM = "PhoneNum";
    private static final String FILED_BUSINESSID = "BusinessID";
    private static final String FILED_SESSIONID = "SessionId";
    private static final String FILED_TYPE = "Type";
    private static final String FILED_TIME = "Time";
    private static final String FILED_ISNEW = "IsNewUser";
    private static final String FILED_USERID = "UserID";

    /**
     * Request-side inputs; mPhonenum is also written back in responses.
     */
    public String mEsn;
    public String mPhonenum;
    public String mBusinessId;

    /**
     * Response-side fields, added only when isRequest is 1.
     */
    public String mUserId;
    public String mSession;
    public String mType;
    public String mLoginTime;
    public String mIsNewUser;

    @Override
    public String getMessage(int isRequest) {
        Element elePackageBody = new Element();
        String mPackageHeadStr = "";

        // Only requests get a header; with isRequest 1 the message starts directly with Body.
        if (isRequest == 0) {
            // 获得包头
            mPackageHeadStr = getHeaderStr(isRequest);
        }

        String mPackageBodyStr;
        try {
            if (isRequest == 0) {
                elePackageBody.addField(FILED_ESN, mEsn);
                elePackageBody.addField(FILED_PHONENUM, mPhonenum);
                elePackageBody.addField(FILED_BUSINESSID, mBusinessId);
            } else if (isRequest == 1) {
                // RtnCode is added first, ahead of the response-specific fields.
                elePackageBody.addField("RtnCode", mRtnCode);

                elePackageBody.addField(FILED_USERID, mUserId);
                elePackageBody.addField(FILED_SESSIONID, mSession);
                elePackageBody.addField(FILED_PHONENUM, mPhonenum);
                elePackageBody.addField(FILED_TYPE, mType);
                elePackageBody.addField(FILED_TIME, mLoginTime);
                elePackageBody.addField(FILED_ISNEW, mIsNewUser);
            }
            mPackageBodyStr = "<Body>\n" + elePackageBody.writeToString() + "</Body>\n";
        } catch (UserMgrException e) {
            e.printStackTrace();
            // Any addField or writeToString failure returns null instead of a partial message.
            return null;
        }
        String mPackageStr = "<Message>\n" + mPackageHeadStr + mPackageBodyStr + "</" + "Message>\n";

        return enCodeGzip(mPackageStr);
    }

    public String getMessage(int isRequest, int type) {
        Element elePackageBody = new Element();
        String mPackageHeadStr = "";
        if (isRequest == 0) {
            // 获得包头
            mPackageHeadStr = getHeaderStr(isRequest);
        }
        String mPackageBodyStr;
        try {
            if (isRequest == 0) {
                elePackageBody.addField(FILED_ESN, mEsn);
                elePackageBody.addField(FILED_PHONENUM, mPhonenum);
                elePackageBody.addField(FILED_BUSINESSID, mBusinessId);
            } else if (isRequest == 1) {
                elePackageBody.addField("RtnCode", mRtnCode);

                elePackageBody.addField(FILED_USERID, mUserId);
                elePackageBody.addField(FILED_SESSIONID, mSession);
                elePackageBody.addField(FILED_PHONENUM, mPhonenum);
                elePackageBody.addField(FILED_TYPE, mType);
                elePackageBody.addField(FILED_TIME, mLoginTime);
                elePackageBody.addField(FILED_ISNEW, mIsNewUser);
            }
            mPackageBodyStr = "<Body>\n" + elePackageBody.writeToString() + "</Body>\n";
        } catch (UserMgrException e) {
            e.printStackTrace();
            return null;
        }
        String mPackageStr = "<Message>\n" + mPackageHeadStr + mPackageBodyStr + "</" + "Message>\n";
        // type 0 uses enCode; every other value, including 1, uses enCodeGzip like the
        // one-argument getMessage.
        if (type == 0) {
            return enCode(mPackageStr);
        } else {
            return enCodeGzip(mPackageStr);
        }
    }

    @Override
    public ActivateOneKeyBean parse(String xml) {
        return (ActivateOneKeyBean) getParseResult(xml, new ActivateOneKeyHandler());
    }

    @Override
    public ActivateOneKeyBean parse(String xml, int type) {
        // The type argument is passed through to getParseResult alongside a fresh handler.
        return (ActivateOneKeyBean) getParseResult(xml, type, new ActivateOneKeyHandler());
    }

}
