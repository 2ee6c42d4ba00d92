/*
 * Builds and parses the account-status query. The request (fieldType 0) sends a header and UserID.
 * The response (fieldType 1) returns RtnCode, IsActivate and IsStop with no header. Both
 * getMessage overloads write every field through one Element. They differ only in whether the text
 * ends in enCode or enCodeGzip. parse hands incoming text to getParseResult with a new
 * QueryAccountStatusHandler.
 */
package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;
import com.selrelia.android.usermgr.protocol.QueryAccountStatusHandler;

import java.io.Serializable;

public class QueryAccountStatusBean extends Message implements MessageEx, Serializable{

    private static final long serialVersionUID = 1L;
    
    public String mUserId;
    /**
     * Response-only values, written only when fieldType is 1.
     */
    public String mIsActivate;
    public String mIsStop;
    
    /**
     * No repeated entries here, so a single Element is written straight into the Body. A fieldType
     * other than 0 or 1 produces an empty Body and no header. A UserMgrException yields null, and
     * otherwise the text is passed to enCodeGzip.
     */
    @Override
    public String getMessage(int fieldType)
    {
        Element element = new Element();
        String header = "";
        if(fieldType == 0) {
            header = getHeaderStr(fieldType);
        }
        String body = "";
        try
        {
            if (fieldType == 0)
            {
                element.addField("UserID", mUserId);
            }
            else if (fieldType == 1)
            {
                element.addField("RtnCode", mRtnCode);
                element.addField("IsActivate", mIsActivate);
                element.addField("IsStop", mIsStop);
            }
            body = "<Body>\n" + element.writeToString()
                    + "</Body>\n";
        }
        catch (UserMgrException e)
        {
            e.printStackTrace();
            return null;
        }
        String mess = "<Message>\n"
                + header + body + "</Message>\n";
        return enCodeGzip(mess);
        
    }

    /**
     * As getMessage(int), but version 0 uses enCode and any other version uses enCodeGzip.
     */
    public String getMessage(int fieldType, int version)
    {
        Element element = new Element();
        String header = "";
        if(fieldType == 0) {
            header = getHeaderStr(fieldType);
        }
        String body = "";
        try
        {
            if (fieldType == 0)
            {
                element.addField("UserID", mUserId);
            }
            else if (fieldType == 1)
            {
                element.addField("RtnCode", mRtnCode);
                element.addField("IsActivate", mIsActivate);
                element.addField("IsStop", mIsStop);
            }
            body = "<Body>\n" + element.writeToString()
                    + "</Body>\n";
        }
        catch (UserMgrException e)
        {
            e.printStackTrace();
            return null;
        }
        String mess = "<Message>\n"
                + header + body + "</Message>\n";
        if (version == 0){
            return enCode(mess);
        } else {
            return enCodeGzip(mess);
        }
    }

    /**
     * The result of getParseResult is cast to this type, with a new handler per call; the overload
     * below adds version.
     */
    @Override
    public QueryAccountStatusBean parse(String message) {
        return (QueryAccountStatusBean)getParseResult(message, 
                new QueryAccountStatusHandler());
    }

    @Override
    public QueryAccountStatusBean parse(String message, int version) {
        return (QueryAccountStatusBean)getParseResult(message, version,
                new QueryAccountStatusHandler());
    }

}
