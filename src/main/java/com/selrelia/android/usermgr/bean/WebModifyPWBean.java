/*
 * Builds and parses the password change message. A request (type 0) carries a header plus UserID,
 * Password, InspectCode and RandomCode, and a response (type 1) carries only RtnCode. Depending on
 * mMD5avalible, the Password field holds either the result of EncryptUtils.getMD5String or the raw
 * mPassword. getMessage chooses the encoder, GZip by default, and parse decodes through
 * getParseResult with a WebModifyPWHandler.
 */
package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.code.EncryptUtils;
import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;
import com.selrelia.android.usermgr.protocol.WebModifyPWHandler;

import java.io.Serializable;

/** <b>功能描述 :</b> 修改密码 <br>
 * */
public class WebModifyPWBean extends Message implements MessageEx, Serializable {

	private static final long serialVersionUID = 2476181219550660688L;
	
	public String mUserId;
	
	public String mPassword;
	
	public String mInspectCode;
	
	public String mRandomCode;

	/**
	 * Defaults to true, so unless a caller clears it the request sends getMD5String(mPassword);
	 * false sends mPassword as given.
	 */
	public boolean mMD5avalible = true;
		

	@Override
	public WebModifyPWBean parse(String temp) {
		return (WebModifyPWBean)getParseResult(temp, new WebModifyPWHandler());
	}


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
			if (type == 0)
			{
				element.addField("UserID", mUserId);
				// The flag is checked each time a message is built, so changing it between calls
				// changes the Password field of the next message.
				if(mMD5avalible){
					element.addField("Password", EncryptUtils.getMD5String(mPassword));
				}else{
					element.addField("Password", mPassword);
				}
				element.addField("InspectCode", mInspectCode);
				element.addField("RandomCode", mRandomCode);
			}
			else if (type == 1)
			{
				// Responses ignore all request fields, so their Body holds only RtnCode.
				element.addField("RtnCode", mRtnCode);
			}
			
			String Body ="<Body>\n" + element.writeToString()	
				+ "</Body>\n";

			// A UserMgrException is printed and turned into a null return.
			return enCodeGzip("<Message>\n" + header + Body + "</Message>\n");
			
		} catch (UserMgrException e)
		{
			e.printStackTrace();
			return null;
		}
		
	}
	
	/**
	 * message
	 * @param type
	 * @param encodeType 0:Base64加密  1:GZiP Base64加密
	 */
	public String getMessage(int type , int encodeType ) {
		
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
				if(mMD5avalible){
					element.addField("Password", EncryptUtils.getMD5String(mPassword));
				}else{
					element.addField("Password", mPassword);
				}
				element.addField("InspectCode", mInspectCode);
				element.addField("RandomCode", mRandomCode);
			}
			else if (type == 1)
			{
				element.addField("RtnCode", mRtnCode);
			}
			
			String Body ="<Body>\n" + element.writeToString()	
				+ "</Body>\n";

			// Only 0 selects enCode; every other value goes to enCodeGzip.
			if (encodeType == 0) {
				return enCode("<Message>\n" + header + Body + "</Message>\n");
			}
			else {
				return enCodeGzip("<Message>\n" + header + Body + "</Message>\n");
			}
			
		} catch (UserMgrException e)
		{
			e.printStackTrace();
			return null;
		}
		
	}

	@Override
	public WebModifyPWBean parse(String temp, int encodeTyep) {
		// The cast throws ClassCastException if getParseResult returns a different type.
		return (WebModifyPWBean)getParseResult(temp, encodeTyep, new WebModifyPWHandler());
	}
	
	
}
