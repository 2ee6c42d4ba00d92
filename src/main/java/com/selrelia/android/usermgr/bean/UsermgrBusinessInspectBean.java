/*
 * Builds and parses the business ownership check message. A request (type 0) carries a header plus
 * UserID, Session and BusinessID, and a response (type 1) carries RtnCode, ComPwd and Switch, all
 * in one flat Body with no nested blocks. getMessage chooses the encoder, GZip when no encode type
 * is given. parse decodes through getParseResult with a UsermgrBusinessInspectHandler.
 */
package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;
import com.selrelia.android.usermgr.protocol.UsermgrBusinessInspectHandler;

import java.io.Serializable;

/** <b>功能描述 :</b> 业务拥有权校验
 * */
public class UsermgrBusinessInspectBean extends  Message implements MessageEx, Serializable {


    public String mUserId;
    public String mSession;
	public String mBusinessID;
    
	/**
	 * These are response-only values: they are written only when type is 1 and are not read when
	 * building a request.
	 */
	public String mComPwd;
	public String mSwitch;


	private static final long serialVersionUID = 1L;
	
	@Override
	public String getMessage(int type) {

		String header = "";
		
		Element element = new Element();
		try
		{
			// 0:请求 1:响应
			if (type == 0)
			{
				header = getHeaderStr(type);
			}
			// Types other than 0 and 1 add no fields, so the output is an empty Body with no
			// header.
			if (type == 0)
			{
				element.addField("UserID", mUserId);
				element.addField("Session",mSession);
				element.addField("BusinessID",mBusinessID);
			}
			else if (type == 1)
			{
				element.addField("RtnCode", mRtnCode);
				element.addField("ComPwd", mComPwd);
				element.addField("Switch", mSwitch);
			}
			
			String body =  "<Body>\n" + element.writeToString()	+ "</Body>\n";

			// A UserMgrException from building or encoding is printed and reported as null rather
			// than rethrown.
			return enCodeGzip("<Message>\n" + header + body + "</Message>\n");
			
		} catch (UserMgrException e)
		{
			e.printStackTrace();
			return null;
		}
	}
 
	public String getMessage(int type,int encodeTyep) {

		String header = "";
		
		Element element = new Element();
		try
		{
			// 0:请求 1:响应
			if (type == 0)
			{
				header = getHeaderStr(type);
			}
			if (type == 0)
			{
				element.addField("UserID", mUserId);
				element.addField("Session",mSession);
				element.addField("BusinessID",mBusinessID);
			}
			else if (type == 1)
			{
				element.addField("RtnCode", mRtnCode);
				element.addField("ComPwd", mComPwd);
				element.addField("Switch", mSwitch);
			}
			
			String body =  "<Body>\n" + element.writeToString()	+ "</Body>\n";

			// Encode type 0 uses enCode; every other value, not just 1, goes to enCodeGzip.
			if (encodeTyep == 0) {
				return enCode("<Message>\n" + header + body + "</Message>\n");
			}
			else {
				return enCodeGzip("<Message>\n" + header + body + "</Message>\n");
			}
			
			
		} catch (UserMgrException e)
		{
			e.printStackTrace();
			return null;
		}
	}
	
	@Override
	public UsermgrBusinessInspectBean parse(String temp) {
		return (UsermgrBusinessInspectBean)getParseResult(temp, new UsermgrBusinessInspectHandler());
	}

	@Override
	public UsermgrBusinessInspectBean parse(String temp, int encodeType ) {
		// Passes the explicit encode type to getParseResult and casts; a result of another type
		// throws ClassCastException.
		return (UsermgrBusinessInspectBean)getParseResult(temp,encodeType, new UsermgrBusinessInspectHandler());
	}
}
