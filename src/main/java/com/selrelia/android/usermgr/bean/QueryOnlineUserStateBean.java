/*
 * Builds and reads the online-user-state message. getMessage turns the bean into a "<Message>"
 * string and hands it to an inherited encoder. For a request (enCodeType 0) the body holds the
 * user ID under a header; for a response (enCodeType 1) it holds the return code and the state,
 * with no header. The parse methods go the other way: they feed an incoming string and a
 * QueryOnlineUserStateHandler to the inherited getParseResult. Set mUserId before building a
 * request, and set mRtnCode and mUsersSate before building a response.
 */
package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;
import com.selrelia.android.usermgr.protocol.QueryOnlineUserStateHandler;

import java.io.Serializable;

public class QueryOnlineUserStateBean extends Message implements MessageEx,Serializable
{
	private static final long serialVersionUID = 1L;
	/**
	 * Sent as the "UserID" field, and only in requests.
	 */
	public String mUserId;
	/**
	 * Sent as the "UsersSate" field after the inherited mRtnCode, and only in responses.
	 */
	public String mUsersSate;
	
	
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
			if (enCodeType == 0)
				element.addField("UserID", mUserId);
			else if (enCodeType == 1)
			{
				element.addField("RtnCode", mRtnCode);
				element.addField("UsersSate", mUsersSate);
			}
			bodyStr = "<Body>\n" + element.writeToString() + "</Body>\n";
		}
		catch (UserMgrException e)
		{
			// A UserMgrException from adding or writing fields makes the method return null rather
			// than a partial message, so callers must check for null.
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
			if (enCodeType == 0)
				element.addField("UserID", mUserId);
			else if (enCodeType == 1)
			{
				element.addField("RtnCode", mRtnCode);
				element.addField("UsersSate", mUsersSate);
			}
			bodyStr = "<Body>\n" + element.writeToString() + "</Body>\n";
		}
		catch (UserMgrException e)
		{
			e.printStackTrace();
			return null;
		}
		String message = "<Message>\n" + headerStr + bodyStr + "</Message>\n";
		String result = message;
		// encodeWhat 0 selects enCode. Any other value, such as 1 or 2, falls through to
		// enCodeGzip, which the one-argument overload always uses.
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
	public QueryOnlineUserStateBean parse(String msg)
	{
		// The cast throws ClassCastException unless getParseResult returns a
		// QueryOnlineUserStateBean.
		return (QueryOnlineUserStateBean) this
				.getParseResult(msg, new QueryOnlineUserStateHandler());
	}

	@Override
	public QueryOnlineUserStateBean parse(String msg, int enCodeType)
	{
		return (QueryOnlineUserStateBean) this
				.getParseResult(msg, enCodeType, new QueryOnlineUserStateHandler());
	}
}
