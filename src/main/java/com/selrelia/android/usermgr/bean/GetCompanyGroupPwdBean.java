/*
 * Builds and parses the message that fetches a company group password. A request (type 0) has a
 * header and a body of UserID and Cid. A response (type 1) has RtnCode and ComPwd. Both getMessage
 * overloads build the same Message text and differ only in encoding, and the parse overloads turn
 * received text back into this bean via GetCompanyGroupPwdHandler.
 */
package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.GetCompanyGroupPwdHandler;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;

import java.io.Serializable;

/**
 * 获取公司群组密码 消息实体
 * 
 */
public class GetCompanyGroupPwdBean extends Message implements MessageEx,Serializable {
  private static final long serialVersionUID = 1L;
 
  // ==========data to protocol
  public String mUserId;
  /**
   * Company identifier, written as Cid in the request only.
   */
  public String mCid;
  // ==========data from protocol
  public String mComPwd;

  
    /**
     * Always gzip. Type 0 writes only request fields and type 1 only response fields; any other
     * type gives an empty Body and no header.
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
                bodyElement.addField("Cid", mCid);
            } else if (type == 1) {
                bodyElement.addField("RtnCode", mRtnCode);
                bodyElement.addField("ComPwd", mComPwd);
               
            }

            bodyStr = "<Body>\n" + bodyElement.writeToString() + "</Body>\n";

            // Assembled inside the try, so a UserMgrException from writeToString returns null
            // instead of encoding a message that was never finished.
            messageStr = "<Message>\n"
                                  + headerStr + bodyStr + "</Message>\n";
        } catch (UserMgrException exception) {
            exception.printStackTrace();
            return null;
        }

        return enCodeGzip(messageStr);
    }

    

    /**
     * Same body as getMessage(int); encode 0 gives enCode, any other value enCodeGzip.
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
                bodyElement.addField("Cid", mCid);
            } else if (type == 1) {
                bodyElement.addField("RtnCode", mRtnCode);
                bodyElement.addField("ComPwd", mComPwd);
               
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
     * Creates a new handler on every call and casts the parse result to this class.
     */
    @Override
    public GetCompanyGroupPwdBean parse(String message) {
        return (GetCompanyGroupPwdBean) getParseResult(message, new GetCompanyGroupPwdHandler());
    }
    
    /**
     * Forwards encode so getParseResult can read text written by getMessage(type, encode).
     */
    @Override
    public GetCompanyGroupPwdBean parse(String message, int encode) {
        return (GetCompanyGroupPwdBean) getParseResult(message, encode, new GetCompanyGroupPwdHandler());
    }

}
