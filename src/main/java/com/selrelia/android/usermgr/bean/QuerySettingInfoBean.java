/*
 * Serializes and parses the setting-info query. A request (enCodeType 0) carries the user ID,
 * property type and business ID under a header. A response (enCodeType 1) carries the return code,
 * the start and end times, and one "<Item>" block per entry of mPropertyItems, placed after the
 * flat fields inside "<Body>". Both getMessage overloads build the same text and differ only in
 * the final encoder, and parse routes an incoming string through a QuerySettingInfoHandler. Any
 * other enCodeType gives a message with no header and no fields added.
 */
package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;
import com.selrelia.android.usermgr.protocol.QuerySettingInfoHandler;

import java.io.Serializable;
import java.util.ArrayList;

public class QuerySettingInfoBean extends Message implements MessageEx, Serializable 
{
	private static final long serialVersionUID = 1L;
	public String mUserId;
	/**
	 * Defaults to "0", so a request built without setting it still sends a PropertyType value.
	 */
	public String mPropertyType = "0";
	public String mBusinessId;
	/**
	 * Used only in responses. Each entry becomes its own "<Item>" with PropertyName and
	 * PropertyValue, in list order, and an empty list adds no items.
	 */
	public ArrayList<PropertyItem> mPropertyItems = new ArrayList<PropertyItem>();
	public String mStartTime;
	public String mEndTime; 
	
	@Override
    public String getMessage(int enCodeType)
    {
        Element element = new Element();
        String headerStr = "";
        // 0 为请求，1 为响应
        if (enCodeType == 0)
        	headerStr = getHeaderStr(enCodeType);

        String bodyStr = null;
        try
        {
            StringBuffer buffer = new StringBuffer();

            if (enCodeType == 0)
            {
                element.addField("UserID", mUserId);
                element.addField("PropertyType", mPropertyType);
                element.addField("BusinessID", mBusinessId);
            }
            else if (enCodeType == 1)
            {
                element.addField("RtnCode", mRtnCode);
                element.addField("StartTime", mStartTime); 
                element.addField("EndTime", mEndTime); 

                // Each item uses a fresh Element, which keeps its fields apart from the top-level
                // ones. For example, two items produce two "<Item>\n...</Item>\n" blocks after the
                // RtnCode, StartTime and EndTime fields.
                for (PropertyItem item : mPropertyItems)
                {
                    Element e = new Element();
                    e.addField("PropertyName", item.mPropertyName);
                    e.addField("PropertyValue", item.mPropertyValue);

                    buffer.append("<Item>\n" + e.writeToString() + "</Item>\n");
                }
            }

            // The buffer stays empty for requests, so only the three request fields land in the
            // body.
            bodyStr = "<Body>\n" + element.writeToString() + buffer.toString() +"</Body>\n";
        }
        catch (UserMgrException e)
        {
            // A failure on any field aborts the whole message and returns null, so callers must
            // check for null.
            e.printStackTrace();
            return null;
        }
       
        String message = "<Message>\n" + headerStr + bodyStr + "</Message>\n";
        
        return this.enCodeGzip(message);
    }
	
	public String getMessage(int enCodeType,int encodeWhat)
    {
        Element element = new Element();
        String headerStr = "";
        // 0 为请求，1 为响应
        if (enCodeType == 0)
        	headerStr = getHeaderStr(enCodeType);

        String bodyStr = null;
        try
        {
            StringBuffer buffer = new StringBuffer();

            if (enCodeType == 0)
            {
                element.addField("UserID", mUserId);
                element.addField("PropertyType", mPropertyType);
                element.addField("BusinessID", mBusinessId);
            }
            else if (enCodeType == 1)
            {
                element.addField("RtnCode", mRtnCode);
                element.addField("StartTime", mStartTime); 
                element.addField("EndTime", mEndTime); 

                for (PropertyItem item : mPropertyItems)
                {
                    Element e = new Element();
                    e.addField("PropertyName", item.mPropertyName);
                    e.addField("PropertyValue", item.mPropertyValue);

                    buffer.append("<Item>\n" + e.writeToString() + "</Item>\n");
                }
            }

            bodyStr = "<Body>\n" + element.writeToString() + buffer.toString() +"</Body>\n";
        }
        catch (UserMgrException e)
        {
            e.printStackTrace();
            return null;
        }
       
        String message = "<Message>\n" + headerStr + bodyStr + "</Message>\n";
        String result = message;
        // 0 picks enCode, and every other value picks enCodeGzip.
        if(encodeWhat == 0)
			result = this.enCode(message);
		else
			result = this.enCodeGzip(message);
		
        return result;
    }
	
	@Override
    public QuerySettingInfoBean parse(String msg)
    {
		// The cast throws ClassCastException if getParseResult returns anything other than a
		// QuerySettingInfoBean.
		return (QuerySettingInfoBean)this
                .getParseResult(msg, new QuerySettingInfoHandler());
    }

	@Override
	public QuerySettingInfoBean parse(String msg, int enCodeType)
	{
		return (QuerySettingInfoBean)this
                .getParseResult(msg, enCodeType, new QuerySettingInfoHandler());
	}
}
