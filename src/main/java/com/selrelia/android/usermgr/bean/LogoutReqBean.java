/*
 * Builds and reads logout messages. A request (type 0) carries the user, business, session and app
 * identifiers after the inherited header. A response (type 1) carries only the inherited mRtnCode
 * and has no header. The parse methods pass the text and a LogoutHandler to getParseResult and
 * cast the result back to this class.
 */
package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.LogoutHandler;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;

import java.io.Serializable;

/**
 * 登出请求结构
 */
public class LogoutReqBean extends Message implements MessageEx, Serializable{

	private static final long serialVersionUID = 7198294597241712888L;
	/**
	 * 用户Session
	 */
	public String mSession;
	/**
	 * 业务ID
	 */
	public String mBusinessID;
	/**
	 * 用户ID
	 */
	public String mUserId;
	
	/**
	 * AppID
	 */
	public String mAppid;
	
	/**
	 * type: 0 请求, 1 响应
	 */
	@Override
	public String getMessage(int type) {
		Element element = new Element();
		String headerStr = "";
		if(type == 0){
			headerStr = getHeaderStr(type);
		}
		String bodyStr;
		try {
		 if(type == 0)
		{
			 element.addField("UserID",mUserId);//用户ID
			 element.addField("BusinessID",mBusinessID);//业务ID
			 element.addField("Session",mSession);//Session
			 element.addField("AppID",mAppid);//AppID
		}
		 else if(type == 1) {
			 // Example for type 1: the string passed to the encoder is "<Message>\n" and
			 // "<Body>\n", then the single RtnCode field as Element writes it, then "</Body>\n"
			 // and "</Message>\n".
			 element.addField("RtnCode",mRtnCode);//返回码
		}
		 bodyStr = "<Body>\n" + element.writeToString() + "</Body>\n";
		}catch (UserMgrException e) {
			e.printStackTrace();
			// Returns null, not a partial message, when writing a field fails.
			return null;
		}

		// Whenever it returns a message, this overload ends in enCodeGzip.
		return enCodeGzip("<Message>\n" + headerStr + bodyStr + "</Message>\n");
	}

	/**
	 * encode: 0 不压缩, 其他 Gzip
	 */
	public String getMessage(int type,int encode) {
		Element element = new Element();
		String headerStr = "";
		if(type == 0){
			headerStr = getHeaderStr(type);
		}
		String bodyStr;
		try {
		 if(type == 0)
		{
			 element.addField("UserID",mUserId);//用户ID
			 element.addField("BusinessID",mBusinessID);//业务ID
			 element.addField("Session",mSession);//Session
			 element.addField("AppID",mAppid);//AppID
		}
		 else if(type == 1) {
			 element.addField("RtnCode",mRtnCode);//返回码
		}
		 bodyStr = "<Body>\n" + element.writeToString() + "</Body>\n";
		}catch (UserMgrException e) {
			e.printStackTrace();
			return null;
		}
		
		// encode 0 selects enCode. Any other value selects enCodeGzip, the same path the
		// one-argument getMessage uses.
		if(encode == 0){
			return enCode("<Message>\n" + headerStr + bodyStr + "</Message>\n");
		}else{
			return enCodeGzip("<Message>\n" + headerStr + bodyStr + "</Message>\n");
		}
	}
	
	@Override
	public LogoutReqBean parse(String message) {
		return (LogoutReqBean) getParseResult(message, new LogoutHandler());
	}
	
	@Override
	public LogoutReqBean parse(String message,int encode) {
		return (LogoutReqBean) getParseResult(message,encode, new LogoutHandler());
	}
}
