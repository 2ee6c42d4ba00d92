/*
 * Builds and parses the message that requests a Baidu token for a user and business. One Element
 * collects flat fields. For a request (type 0) these are user ID, name, business ID, password and
 * IsValid, after a header. For a response (type 1) they are RtnCode, the token, UserID, refresh
 * token and the session key and secret. Body and Message wrapper are assembled inside the try, so
 * a UserMgrException yields null, and parse turns received text back into this bean through
 * GetBaiduTokenHandler.
 */
package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.GetBaiduTokenHandler;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;

import java.io.Serializable;

/**
 * 获取百度token 消息实体
 * 
 */
public class GetBaiDuTokenBean extends Message implements MessageEx,Serializable {
  private static final long serialVersionUID = 1L;
 
  // ==========data to protocol
  public String mUserId;
  /**
   * Request fields are written in the order UserID, UserName, BusinessID, Password, IsValid.
   */
  public String mUserName;
  public String mBusinessId;
  public String mPassword;
  /**
   * Kept as a String and written exactly as set; nothing here checks its value.
   */
  public String mIsValid;
  // ==========data from protocol
  public String mBaiduToken;
 public String mSessionKey;
 public String mSessionSecret;
 /**
  * Written under the tag Ftoken, a name that does not follow the field name the way the other tags
  * do.
  */
 public String mFreshToken;
    /**
     * A single Element serves both branches because only one of them runs; mUserId is written in
     * both the request and the response.
     */
    @Override
    public String getMessage(int type) {
        Element bodyElement = new Element();

        String headerStr = "";
        String messageStr = "";
        // type 0: request, 1: response
        if (type == 0) {
            headerStr = getHeaderStr(type);

        }
        String bodyStr;
        try {
            if (type == 0) {
                bodyElement.addField("UserID", mUserId);
                bodyElement.addField("UserName", mUserName);
                bodyElement.addField("BusinessID", mBusinessId);
                bodyElement.addField("Password", mPassword);
                bodyElement.addField("IsValid", mIsValid);
            } else if (type == 1) {
                // Response order: RtnCode, BaiduToken, UserID, Ftoken, SessionKey, SessionSecret.
                bodyElement.addField("RtnCode", mRtnCode);
                bodyElement.addField("BaiduToken", mBaiduToken);
                bodyElement.addField("UserID", mUserId);
                bodyElement.addField("Ftoken", mFreshToken);
                bodyElement.addField("SessionKey", mSessionKey);
                bodyElement.addField("SessionSecret", mSessionSecret);
            }

            bodyStr = "<Body>\n" + bodyElement.writeToString() + "</Body>\n";

            messageStr = "<Message>\n"
                                  + headerStr + bodyStr + "</Message>\n";
        } catch (UserMgrException exception) {
            exception.printStackTrace();
            return null;
        }

        return enCodeGzip(messageStr);
    }

    

    /**
     * Same fields and order as getMessage(int); encode 0 chooses enCode, any other value
     * enCodeGzip.
     */
    public String getMessage(int type, int encode) {
        Element bodyElement = new Element();

        String headerStr = "";
        String messageStr = "";
        if (type == 0) {
            headerStr = getHeaderStr(type);

        }
        String bodyStr;
        try {
            if (type == 0) {
                bodyElement.addField("UserID", mUserId);
                bodyElement.addField("UserName", mUserName);
                bodyElement.addField("BusinessID", mBusinessId);
                bodyElement.addField("Password", mPassword);
                bodyElement.addField("IsValid", mIsValid);
            } else if (type == 1) {
                bodyElement.addField("RtnCode", mRtnCode);
                bodyElement.addField("BaiduToken", mBaiduToken);
                bodyElement.addField("UserID", mUserId);
                bodyElement.addField("Ftoken", mFreshToken);
                bodyElement.addField("SessionKey", mSessionKey);
                bodyElement.addField("SessionSecret", mSessionSecret);
            }

            bodyStr = "<Body>\n" + bodyElement.writeToString() + "</Body>\n";

            messageStr = "<Message>\n"
                                  + headerStr + bodyStr + "</Message>\n";
        } catch (UserMgrException exception) {
            exception.printStackTrace();
            return null;
        }

        // encode 0: plain encoding, otherwise gzip
        return encode == 0 ? enCode(messageStr) : enCodeGzip(messageStr);
    }

    /**
     * Each call builds a new GetBaiduTokenHandler and casts the result of getParseResult to this
     * class.
     */
    @Override
    public GetBaiDuTokenBean parse(String message) {
        return (GetBaiDuTokenBean) getParseResult(message, new GetBaiduTokenHandler());
    }
    
    /**
     * Passes encode through so reading matches the encoding the sender chose.
     */
    @Override
    public GetBaiDuTokenBean parse(String message, int encode) {
        return (GetBaiDuTokenBean) getParseResult(message, encode, new GetBaiduTokenHandler());
    }

}
