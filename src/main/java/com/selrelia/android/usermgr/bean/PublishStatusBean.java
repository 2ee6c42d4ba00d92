/*
 * Builds and parses the publish-status message. A request (fieldType 0) carries a header, UserID
 * and one <Item> per entry of mDynamicItems. A response (fieldType 1) carries only RtnCode. The
 * getMessage overloads share the assembly and differ only in the encoding call at the end. The
 * parse overloads run getParseResult with a new PublishStautsHandler.
 */
package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;
import com.selrelia.android.usermgr.protocol.PublishStautsHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PublishStatusBean extends Message implements MessageEx, Serializable
{
    private static final long serialVersionUID = 1L;
    
    public String mUserId;
    
    /**
     * Read only for a request, one <Item> per entry in list order; an empty list sends UserID
     * alone.
     */
    public List<DynamicItem> mDynamicItems = new ArrayList<DynamicItem>();
    
    /**
     * Header only for fieldType 0. Other values besides 0 and 1 give an empty Body. The output
     * always ends in enCodeGzip, or is null if a UserMgrException is thrown while writing the
     * body.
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
            StringBuilder temp = new StringBuilder();
            if (fieldType == 0)
            {
                element.addField("UserID", mUserId);
                temp.append(element.writeToString());
                
                for (DynamicItem item: mDynamicItems) {
                    // A new Element per item keeps each <Item> to its own BusinessID and
                    // FunctionID pair.
                    Element element2 = new Element();
                    element2.addField("BusinessID", item.mBusinessId);
                    element2.addField("FunctionID", item.mFunctionId);
                    temp.append("<Item>" + element2.writeToString() + "</Item>");
                }
            }
            else if (fieldType == 1)
            {
                // The response body ignores mDynamicItems and mUserId.
                element.addField("RtnCode", mRtnCode);
                temp.append(element.writeToString());
            }
            body = "<Body>\n" + temp.toString()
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
     * Version 0 selects enCode, and every other version selects enCodeGzip; the text is built the
     * same way as in getMessage(int).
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
            StringBuilder temp = new StringBuilder();
            if (fieldType == 0)
            {
                element.addField("UserID", mUserId);
                temp.append(element.writeToString());
                
                for (DynamicItem item: mDynamicItems) {
                    Element element2 = new Element();
                    element2.addField("BusinessID", item.mBusinessId);
                    element2.addField("FunctionID", item.mFunctionId);
                    temp.append("<Item>" + element2.writeToString() + "</Item>");
                }
            }
            else if (fieldType == 1)
            {
                element.addField("RtnCode", mRtnCode);
                temp.append(element.writeToString());
            }
            body = "<Body>\n" + temp.toString()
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
     * Casts the result of getParseResult run with a fresh PublishStautsHandler; the two-argument
     * overload below also passes version.
     */
    @Override
    public PublishStatusBean parse(String message)
    {
        return (PublishStatusBean) getParseResult(message,
                new PublishStautsHandler());
    }

    @Override
    public PublishStatusBean parse(String message, int version)
    {
        return (PublishStatusBean) getParseResult(message, version,
                new PublishStautsHandler());
    }
}
