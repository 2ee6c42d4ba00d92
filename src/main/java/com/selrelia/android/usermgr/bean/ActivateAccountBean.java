/*
 * Builds and parses the account-activation message: one user ID on the request side and a return
 * code on the response side. getMessage wraps the fields that Element serializes in Body and
 * Message tags, adds a header only for requests, then hands the text to an encoder from Message.
 * parse feeds a reply to getParseResult together with an ActivateAccountHandler. Callers set the
 * public fields before building.
 */
package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.ActivateAccountHandler;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;

import java.io.Serializable;

/**
 * 激活用户 消息体： 节点 <Body>
 * UserID
 * 
 * 待激活用户的ID </Body>
 * 
 * 反回 <Body> RtnCode </Body>
 * 
 */
public class ActivateAccountBean extends Message implements MessageEx, Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Sent as UserID when building a request; it is not written on the response side.
     */
    public String mUserId;

    @Override
    public String getMessage(int isRequest) {
        Element elePackageBody = new Element();
        String mPackageHeadStr = "";
        // isRequest 0 means request (header plus UserID), 1 means response (RtnCode, no header);
        // any other value yields an empty Body and no header.
        if (isRequest == 0) {
            // 获得包头
            mPackageHeadStr = getHeaderStr(isRequest);
        }
        String mPackageBodyStr;
        try {
            if (isRequest == 0) {
                elePackageBody.addField("UserID", mUserId);
            } else if (isRequest == 1) {
                elePackageBody.addField("RtnCode", mRtnCode);
            }
            mPackageBodyStr = "<Body>\n" + elePackageBody.writeToString() + "</Body>\n";
        } catch (UserMgrException e) {
            e.printStackTrace();
            // A field error aborts the whole message, so callers get null rather than a partial
            // string.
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
                elePackageBody.addField("UserID", mUserId);
            } else if (isRequest == 1) {
                elePackageBody.addField("RtnCode", mRtnCode);
            }
            mPackageBodyStr = "<Body>\n" + elePackageBody.writeToString() + "</Body>\n";
        } catch (UserMgrException e) {
            e.printStackTrace();
            return null;
        }
        String mPackageStr = "<Message>\n" + mPackageHeadStr + mPackageBodyStr + "</" + "Message>\n";
        // type 0 selects enCode and any other value selects enCodeGzip, so the one-argument
        // overload behaves like type 1.
        if (type == 0) {
            return enCode(mPackageStr);
        } else {
            return enCodeGzip(mPackageStr);
        }
    }

    @Override
    public ActivateAccountBean parse(String xml) {
        return (ActivateAccountBean) getParseResult(xml, new ActivateAccountHandler());
    }

    @Override
    public ActivateAccountBean parse(String xml, int type) {
        return (ActivateAccountBean) getParseResult(xml, type, new ActivateAccountHandler());
    }

}
