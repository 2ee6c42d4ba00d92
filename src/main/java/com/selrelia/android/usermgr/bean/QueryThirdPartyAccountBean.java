/*
 * Serializes and parses the third-party-account query. A request (enCodeType 0) holds only the
 * user ID under a header. A response (enCodeType 1) holds the return code followed by one "<Item>"
 * per ThirdParty in mAccountList, each with type, user name, ID and password fields.
 * getMessage(int) always ends with enCodeGzip, while getMessage(int, int) lets encodeWhat choose
 * enCode (0) or enCodeGzip (any other value). The parse overloads pass the incoming string and a
 * QueryThirdPartyAccountHandler to the inherited getParseResult and cast the result back to this
 * class.
 */
package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;
import com.selrelia.android.usermgr.protocol.QueryThirdPartyAccountHandler;

import java.io.Serializable;
import java.util.ArrayList;

public class QueryThirdPartyAccountBean extends Message implements MessageEx, Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Request input, sent as the "UserID" field.
     */
    public String mUserId;

    /**
     * Response content. When the list is empty, the response body holds only the RtnCode field.
     */
    public ArrayList<ThirdParty> mAccountList = new ArrayList<ThirdParty>();

    /**
     * 生成body、method等，调用此方法前，调用的属性和参数要准备好
     * 
     * @return 返回拼好的包含body、method等加密过后的String http请求体
     */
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
            }
            else if (enCodeType == 1)
            {
                element.addField("RtnCode", mRtnCode);

                // Items are appended in list order. The "<Item>" tags here have no trailing
                // newline, so consecutive entries sit directly against each other.
                for (ThirdParty item : mAccountList)
                {
                    Element e = new Element();
                    e.addField("ThirdPartyType", item.mThirdPartyType);
                    e.addField("ThirdPartyUserName", item.mThirdPartyUserName);
                    e.addField("ThirdPartyID", item.mThirdPartyID);
                    // The ThirdParty field named mThirdPatryPassword supplies the value for the
                    // "ThirdPartyPassword" tag.
                    e.addField("ThirdPartyPassword", item.mThirdPatryPassword);
                    
                    buffer.append("<Item>" + e.writeToString() + "</Item>");
                }
            }

            // Requests leave the buffer empty, so their body carries only UserID. For responses,
            // the items follow the RtnCode field.
            bodyStr = "<Body>\n" + element.writeToString() + buffer.toString() + "</Body>\n";
        }
        catch (UserMgrException e)
        {
            // Any UserMgrException discards the whole message and returns null.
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
            }
            else if (enCodeType == 1)
            {
                element.addField("RtnCode", mRtnCode);

                for (ThirdParty item : mAccountList)
                {
                    Element e = new Element();
                    e.addField("ThirdPartyType", item.mThirdPartyType);
                    e.addField("ThirdPartyUserName", item.mThirdPartyUserName);
                    e.addField("ThirdPartyID", item.mThirdPartyID);
                    e.addField("ThirdPartyPassword", item.mThirdPatryPassword);
                    
                    buffer.append("<Item>" + e.writeToString() + "</Item>");
                }
            }

            bodyStr = "<Body>\n" + element.writeToString() + buffer.toString() + "</Body>\n";
        }
        catch (UserMgrException e)
        {
            e.printStackTrace();
            return null;
        }
        String message = "<Message>\n" + headerStr + bodyStr + "</Message>\n";
        String result = message;
        // encodeWhat 0 selects enCode, and every other value selects enCodeGzip.
        if(encodeWhat == 0)
			result = this.enCode(message);
		else
			result = this.enCodeGzip(message);
		
        return result;
    }
    
    /**
     * 解析body体到当前类，返回当前类
     */
    @Override
    public QueryThirdPartyAccountBean parse(String msg)
    {
    	// The cast throws ClassCastException if getParseResult returns another type.
    	return (QueryThirdPartyAccountBean)this
                .getParseResult(msg, new QueryThirdPartyAccountHandler());
    }


	@Override
	public QueryThirdPartyAccountBean parse(String msg, int enCodeType)
	{
		return (QueryThirdPartyAccountBean)this
                .getParseResult(msg, enCodeType, new QueryThirdPartyAccountHandler());
	}
}
