/*
 * Serializes and parses the user-info-by-nickname query. A request (enCodeType 0) sends NickName,
 * Cid and gtype under a header. A response (enCodeType 1) sends RtnCode, followed by the XML from
 * mUser.toXml() when mUser is set. The "<Body>" tags here carry no newlines. With any other
 * enCodeType both header and body stay empty, giving "<Message>\n</Message>\n". Both getMessage
 * overloads build the same text, and parse goes through a QueryUserInfoByNickNameHandler.
 */
package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;
import com.selrelia.android.usermgr.protocol.QueryUserInfoByNickNameHandler;

import java.io.Serializable;

public class QueryUserInfoByNickNameBean extends Message implements MessageEx,Serializable 
{
	    private static final long serialVersionUID = 1L;

	    public String mNickName;

	    public String mCid;

	    /**
	     * Sent under the lower-case tag "gtype".
	     */
	    public String mGType;

	    /**
	     * Response payload. When it is null, only RtnCode is sent.
	     */
	    public User mUser;

	    @Override
	    public String getMessage(int enCodeType)
	    {
	        Element element = new Element();
	        String headerStr = "";
	        // Starts as an empty string rather than null, so an enCodeType other than 0 or 1 gives
	        // "<Message>\n</Message>\n" instead of the text "null".
	        String bodyStr = "";

	        // 0 为请求，1 为响应
	        if (enCodeType == 0)
	        	headerStr = getHeaderStr(enCodeType);

	        try
	        {
	            if (enCodeType == 0)
	            {
	                element.addField("NickName", mNickName);
	                element.addField("Cid", mCid);
	                element.addField("gtype", mGType);
	                bodyStr = "<Body>" + element.writeToString() + "</Body>";

	            }
	            else if (enCodeType == 1)
	            {
	                element.addField("RtnCode", mRtnCode);
	                // The null check keeps toXml from being called on a missing user.
	                if (mUser != null)
	                    bodyStr = "<Body>" + element.writeToString() + mUser.toXml() + "</Body>";
	                else
	                    bodyStr = "<Body>" + element.writeToString() + "</Body>";
	            }
	        }
	        catch (UserMgrException e)
	        {
	            // Any UserMgrException makes the method return null.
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
	        String bodyStr = "";

	        // 0 为请求，1 为响应
	        if (enCodeType == 0)
	        	headerStr = getHeaderStr(enCodeType);

	        try
	        {
	            if (enCodeType == 0)
	            {
	                element.addField("NickName", mNickName);
	                element.addField("Cid", mCid);
	                element.addField("gtype", mGType);
	                bodyStr = "<Body>" + element.writeToString() + "</Body>";

	            }
	            else if (enCodeType == 1)
	            {
	                element.addField("RtnCode", mRtnCode);
	                if (mUser != null)
	                    bodyStr = "<Body>" + element.writeToString() + mUser.toXml() + "</Body>";
	                else
	                    bodyStr = "<Body>" + element.writeToString() + "</Body>";
	            }
	        }
	        catch (UserMgrException e)
	        {
	            e.printStackTrace();
	            return null;
	        }
	       
	        String message = "<Message>\n" + headerStr + bodyStr + "</Message>\n";
	        String result = message;
	        // 0 selects enCode, and any other value selects enCodeGzip.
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
	    public QueryUserInfoByNickNameBean parse(String msg)
	    {
	    	// The cast throws ClassCastException unless getParseResult returns a
	    	// QueryUserInfoByNickNameBean.
	    	return (QueryUserInfoByNickNameBean)this
	                .getParseResult(msg, new QueryUserInfoByNickNameHandler());
	    }

	    @Override
	    public QueryUserInfoByNickNameBean parse(String msg, int enCodeType)
	    {
	    	return (QueryUserInfoByNickNameBean)this
	                .getParseResult(msg, enCodeType, new QueryUserInfoByNickNameHandler());
	    }
}
