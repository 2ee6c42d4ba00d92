/*
 * Builds and parses the message that asks for the phone accounts linked to a device and the
 * authorization details of each. A request (type 0) carries a header and the device UserID. A
 * response (type 1) carries RtnCode, then each User's own toXml output in list order. Both
 * getMessage overloads wrap the body in a Message element and encode it, and parse delegates to
 * getParseResult with a GetAuthorizedUserHandler.
 */
package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.GetAuthorizedUserHandler;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 获取设备关联的手机账号及该手机账号的授权详细 消息实体
 * 
 */
public class GetAuthorizedUserBean extends Message implements MessageEx,Serializable {
private static final long serialVersionUID = 1L;
    /**
     * 设备UserID
     */
    public String mUserId;
    /**
     * 用户列表
     */
    public List<User> mUsers = new ArrayList<User>();

    /**
     * Always gzip. It returns null if any Element write throws UserMgrException, and for a type
     * other than 0 or 1 it writes an empty Body with no header.
     */
    @Override
    public String getMessage(int type) {
        Element bodyElement;
        String headerStr = "";
        // type 0: request, 1: response
        if (type == 0) {
            headerStr = getHeaderStr(type);
        }
        String bodyStr;
        try {
            StringBuffer buffer = new StringBuffer();
            if (type == 0) {
                bodyElement = new Element();
                bodyElement.addField("UserID", mUserId);
                buffer.append(bodyElement.writeToString());
            } else if (type == 1) {
                bodyElement = new Element();
                bodyElement.addField("RtnCode", mRtnCode);
                buffer.append(bodyElement.writeToString());
                for (User user : mUsers) {
                    buffer.append(user.toXml());
                }
            }
            bodyStr = "<Body>\n" + buffer.toString() + "</Body>\n";
        } catch (UserMgrException exception) {
            exception.printStackTrace();
            return null;
        }
        String messageStr = "<Message>\n"
        + headerStr + bodyStr + "</Message>\n";
        return enCodeGzip(messageStr);
    }

    

    /**
     * Same body as getMessage(int); only the final encoding differs: encode 0 gives enCode, any
     * other value gives enCodeGzip.
     */
    public String getMessage(int type, int encode) {
        Element bodyElement;
        String headerStr = "";
        if (type == 0) {
            headerStr = getHeaderStr(type);
        }
        String bodyStr;
        try {
            StringBuffer buffer = new StringBuffer();
            if (type == 0) {
                bodyElement = new Element();
                bodyElement.addField("UserID", mUserId);
                buffer.append(bodyElement.writeToString());
            } else if (type == 1) {
                bodyElement = new Element();
                bodyElement.addField("RtnCode", mRtnCode);
                buffer.append(bodyElement.writeToString());
                for (User user : mUsers) {
                    buffer.append(user.toXml());
                }
            }
            bodyStr = "<Body>\n" + buffer.toString() + "</Body>\n";
        } catch (UserMgrException exception) {
            exception.printStackTrace();
            return null;
        }
        String messageStr = "<Message>\n"
        + headerStr + bodyStr + "</Message>\n";
        // encode 0: plain encoding, otherwise gzip
        return encode == 0 ? enCode(messageStr) : enCodeGzip(messageStr);
    }

    /**
     * A fresh handler is made per call, and the result is cast to this class, so the handler has
     * to produce a GetAuthorizedUserBean.
     */
    @Override
    public GetAuthorizedUserBean parse(String message) {
        return (GetAuthorizedUserBean) getParseResult(message, new GetAuthorizedUserHandler());
    }
    
    /**
     * Forwards encode so getParseResult can decode text produced by the matching getMessage(type,
     * encode).
     */
    @Override
    public GetAuthorizedUserBean parse(String message, int encode) {
        return (GetAuthorizedUserBean) getParseResult(message, encode, new GetAuthorizedUserHandler());
    }
}
