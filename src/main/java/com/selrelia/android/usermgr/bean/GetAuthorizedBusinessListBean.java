/*
 * Builds and parses the message that fetches the authorized businesses, and the functions under
 * each, bound to an account. Both getMessage overloads assemble the same XML text. A request (type
 * 0) gets a header and a body holding the two IDs. A response (type 1) gets the return code, then
 * one Business element per entry in mBusinesses with Function children. The body is wrapped in a
 * Message element and encoded, and parse hands incoming text to getParseResult with this message's
 * handler, then casts the result back.
 */
package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.GetAuthorizedBusinessListHandler;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;
import com.selrelia.android.usermgr.protocol.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 
 * 获取账号绑定的授权业务及授权功能列表 消息实体
 * 
 */
public class GetAuthorizedBusinessListBean extends Message implements MessageEx,Serializable {
  private static final long serialVersionUID = -6459477658573470809L;
  
  /**
   * Account ID sent as UserID in the request body only.
   */
  public String mUserId;
  /**
   * Sent as OrderUserID in the request body; responses do not include it.
   */
  public String mOtherId;
  /**
   * Response payload: each Business becomes one element whose attributes come from its four string
   * fields and whose children come from its mFunctions list. It starts empty, so a response with
   * no businesses carries only RtnCode in the body.
   */
  public ArrayList<Business> mBusinesses = new ArrayList<Business>();

    /**
     * Always gzip-encodes; use the two-argument overload to pick plain encoding. A type other than
     * 0 or 1 gives no header and an empty body, i.e. a Message holding only an empty Body element.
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
                bodyElement.addField("OrderUserID", mOtherId);
                buffer.append(bodyElement.writeToString());
            } else if (type == 1) {
                bodyElement = new Element();
                bodyElement.addField("RtnCode", mRtnCode);
                buffer.append(bodyElement.writeToString());

                for (Business business : mBusinesses) {
                    // Business values are passed through StringUtils.replaceSpecialChar before
                    // being placed between double quotes in hand-built text. The attributes go in
                    // a fixed order: BusinessID, BName, BIconUrl, BDescription. The opening tag is
                    // left for the functions below.
                    buffer.append("<Business BusinessID=\""
                            + StringUtils.replaceSpecialChar(business.mBusinessID) + "\" ");
                    buffer.append("BName=\"" + StringUtils.replaceSpecialChar(business.mName) + "\" ");
                    buffer.append("BIconUrl=\"" + StringUtils.replaceSpecialChar(business.mIconUrl) + "\" ");
                    buffer.append("BDescription=\"" + StringUtils.replaceSpecialChar(business.mDescription)
                            + "\">");

                    // Each function is written through a new Element holding FunctionID, FName and
                    // FDescription, wrapped in its own Function tag inside the Business element
                    // that is closed after the loop.
                    for (Function function : business.mFunctions) {
                        bodyElement = new Element();
                        bodyElement.addField("FunctionID", function.mFunctionID);
                        bodyElement.addField("FName", function.mName);
                        bodyElement.addField("FDescription", function.mDescription);
                        buffer.append("<Function>" + bodyElement.writeToString() + "</Function>");
                    }

                    buffer.append("</Business>");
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
     * Same layout as getMessage(int); encode picks only the last step, e.g. encode 0 calls enCode
     * and encode 1, or any other nonzero value, calls enCodeGzip.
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
                bodyElement.addField("OrderUserID", mOtherId);
                buffer.append(bodyElement.writeToString());
            } else if (type == 1) {
                bodyElement = new Element();
                bodyElement.addField("RtnCode", mRtnCode);
                buffer.append(bodyElement.writeToString());

                for (Business business : mBusinesses) {
                    buffer.append("<Business BusinessID=\""
                            + StringUtils.replaceSpecialChar(business.mBusinessID) + "\" ");
                    buffer.append("BName=\"" + StringUtils.replaceSpecialChar(business.mName) + "\" ");
                    buffer.append("BIconUrl=\"" + StringUtils.replaceSpecialChar(business.mIconUrl) + "\" ");
                    buffer.append("BDescription=\"" + StringUtils.replaceSpecialChar(business.mDescription)
                            + "\">");

                    for (Function function : business.mFunctions) {
                        bodyElement = new Element();
                        bodyElement.addField("FunctionID", function.mFunctionID);
                        bodyElement.addField("FName", function.mName);
                        bodyElement.addField("FDescription", function.mDescription);
                        buffer.append("<Function>" + bodyElement.writeToString() + "</Function>");
                    }

                    buffer.append("</Business>");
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
     * Builds a new GetAuthorizedBusinessListHandler for each call, so no handler is reused between
     * messages; the cast expects getParseResult to yield this bean type.
     */
    @Override
    public GetAuthorizedBusinessListBean parse(String message) {
        return (GetAuthorizedBusinessListBean) getParseResult(message,
                new GetAuthorizedBusinessListHandler());
    }
    /**
     * Same as parse(String) but passes encode through, so the decoding step can match how the
     * sender encoded the text.
     */
    @Override
    public GetAuthorizedBusinessListBean parse(String message, int encode) {
        return (GetAuthorizedBusinessListBean) getParseResult(message,encode,
                new GetAuthorizedBusinessListHandler());
    }
}
