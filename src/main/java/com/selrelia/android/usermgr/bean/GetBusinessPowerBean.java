/*
 * Builds and parses the message that fetches the device owner's permissions within one business. A
 * request (type 0) sends a header plus UserID and BusinessID. A response (type 1) sends RtnCode,
 * then one Business element per entry, with attributes passed through replaceSpecialChar and a
 * Function child per function. This Business/Function layout is the same as in the
 * authorized-business-list message. Both getMessage overloads wrap the body in a Message element
 * before encoding, and the parse overloads delegate to getParseResult with a
 * GetBusinessPowerHandler.
 */
package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.GetBusinessPowerHandler;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;
import com.selrelia.android.usermgr.protocol.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 获取设备机主在当前业务中的权限列表 消息实体
 * 
 * 
 */
public class GetBusinessPowerBean extends Message implements MessageEx,Serializable {
private static final long serialVersionUID = 1L;
    public String mUserId;
    /**
     * Names the business being asked about; written only in the request.
     */
    public String mBusinessID;
    /**
     * Response content; an empty list leaves just RtnCode in the body.
     */
    public ArrayList<Business> mBusinesses = new ArrayList<Business>();

    /**
     * Always gzip; a type other than 0 or 1 gives a Message with no header and an empty Body.
     */
    @Override
    public String getMessage(int type) {
        Element bodyElement;

        String headerStr = "";
        String messageStr = "";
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
                bodyElement.addField("BusinessID", mBusinessID);
                buffer.append(bodyElement.writeToString());
            } else if (type == 1) {

                bodyElement = new Element();
                bodyElement.addField("RtnCode", mRtnCode);
                buffer.append(bodyElement.writeToString());

                for (Business business : mBusinesses) {
                    // Attribute values are passed through StringUtils.replaceSpecialChar before
                    // being placed between double quotes in hand-built text. The opening tag stays
                    // open until the functions are appended and the closing tag is written.
                    buffer.append("<Business BusinessID=\""
                            + StringUtils.replaceSpecialChar(business.mBusinessID) + "\" ");
                    buffer.append("BName=\"" + StringUtils.replaceSpecialChar(business.mName) + "\" ");
                    buffer.append("BIconUrl=\"" + StringUtils.replaceSpecialChar(business.mIconUrl) + "\" ");
                    buffer.append("BDescription=\"" + StringUtils.replaceSpecialChar(business.mDescription)
                            + "\">");

                    // Each function is written through a new Element holding FunctionID, FName and
                    // FDescription, and is wrapped in its own Function tag.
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

            // Building messageStr inside the try means a UserMgrException from any write returns
            // null before encoding starts.
            messageStr = "<Message>\n"
                                  + headerStr + bodyStr + "</Message>\n";
        } catch (UserMgrException exception) {
            exception.printStackTrace();
            return null;
        }

        return enCodeGzip(messageStr);
    }

    

    /**
     * Same text as getMessage(int) up to encoding: encode 0 calls enCode, while e.g. encode 1
     * calls enCodeGzip.
     */
    public String getMessage(int type, int encode) {
        Element bodyElement;

        String headerStr = "";
        String messageStr = "";
        if (type == 0) {
            headerStr = getHeaderStr(type);

        }

        String bodyStr;
        try {
            StringBuffer buffer = new StringBuffer();
            if (type == 0) {
                bodyElement = new Element();
                bodyElement.addField("UserID", mUserId);
                bodyElement.addField("BusinessID", mBusinessID);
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
     * A new handler is made per call; the cast expects getParseResult to yield a
     * GetBusinessPowerBean for this handler.
     */
    @Override
    public GetBusinessPowerBean parse(String message) {
        return (GetBusinessPowerBean) getParseResult(message, new GetBusinessPowerHandler());
    }
    
    /**
     * Passes encode through so decoding matches how the sender encoded the text.
     */
    @Override
    public GetBusinessPowerBean parse(String message, int encode) {
        return (GetBusinessPowerBean) getParseResult(message, encode, new GetBusinessPowerHandler());
    }

}
