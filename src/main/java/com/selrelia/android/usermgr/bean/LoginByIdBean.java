/*
 * Builds and parses the XML message for logging in by user id and session. Flag 0 is a request
 * with a header, the user id and the session id. Flag 1 is a response with no header that adds the
 * return code, user name, both passwords, and the activation and first-login markers. The two
 * getMessage overloads differ only in the encoding they choose, and parse hands the text to
 * getParseResult with a LoginByIdHandler.
 */
package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.LoginByIdHandler;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;

import java.io.Serializable;

/**
 * id登陆
 *
 */
public class LoginByIdBean extends Message implements MessageEx ,Serializable {


	private static final long serialVersionUID = 1L;

	public String mIsFirstLogin;

	public String mUserId;
	
	public String mUserName;
	
	public String mSession;
	
	public String mIsActivate;
	
	public String mPrivatePassword;
	
	public String mProtectedPassword;

	/**
	 * Any flag other than 0 or 1 still writes an empty Body. A UserMgrException is printed and
	 * null is returned, so the caller gets no message rather than a partial one.
	 */
	@Override
	public String getMessage(int flag) {
		Element body = new Element();
		String str = "";
		String header = "";
		if (flag == 0){
			header = this.getHeaderStr(flag);
		}
		try {
			if (flag == 0) {

				body.addField("UserID", mUserId);
				body.addField("SessionId", mSession);
			
			} else if (flag == 1) {
				body.addField("RtnCode", mRtnCode);
				body.addField("SessionId", mSession);
				body.addField("UserID", mUserId);
				body.addField("UserName", mUserName);
				body.addField("PrivatePassword", mPrivatePassword);
				body.addField("ProtectPassword", mProtectedPassword);
				body.addField("IsActivate", mIsActivate);
				body.addField("IsFirstLogin", mIsFirstLogin);
			}
			str = "<Body>\n" + body.writeToString() + "</Body>\n";
		} catch (UserMgrException e) {
			e.printStackTrace();
			return null;
		}
		
		str = "<Message>\n" + header + str + "</Message>\n";
		return enCodeGzip(str);
	}
	
	/**
	 * An isgzip of 0 selects enCode; any other value selects enCodeGzip.
	 */
	public String getMessage(int  flag,int isgzip) {
		Element body = new Element();
		String str = "";
		String header = "";
		if (flag == 0){
			header = this.getHeaderStr(flag);
		}
		try {
			if (flag == 0) {

				body.addField("UserID", mUserId);
				body.addField("SessionId", mSession);
			
			} else if (flag == 1) {
				body.addField("RtnCode", mRtnCode);
				body.addField("SessionId", mSession);
				body.addField("UserID", mUserId);
				body.addField("UserName", mUserName);
				body.addField("PrivatePassword", mPrivatePassword);
				body.addField("ProtectPassword", mProtectedPassword);
				body.addField("IsActivate", mIsActivate);
				body.addField("IsFirstLogin", mIsFirstLogin);
			}
			str = "<Body>\n" + body.writeToString() + "</Body>\n";
		} catch (UserMgrException e) {
			e.printStackTrace();
			return null;
		}
		
		str = "<Message>\n" + header + str + "</Message>\n";
		if(isgzip==0){
			return enCode(str);
		}else{
			return enCodeGzip(str);
		}
	}
	

	/**
	 * Builds a new LoginByIdHandler on each call and casts the parse result to this class.
	 */
	@Override
	public LoginByIdBean parse(String data) {
		return (LoginByIdBean) getParseResult(data,	new LoginByIdHandler());
	}

	/**
	 * Unlike parse(String), the return type is a generic T chosen by the caller, and no cast to
	 * LoginByIdBean is made here.
	 */
	@Override
	public <T extends Message> T parse(String data, int isgzip) {
		return getParseResult(data,	isgzip, new LoginByIdHandler());
	}
	

}
