/*
 * Builds and reads the account-registration message. A request (flag 0) carries the getHeaderStr
 * output plus user ID, password, nickname, private and protect passwords, register type, country
 * code and business ID. A response (flag 1) carries only RtnCode. Both getMessage overloads wrap
 * these fields in Body and Message elements. The one-argument form always passes the text to
 * enCodeGzip, and the two-argument form passes it to enCode when code is 0. parse gives
 * getParseResult the text and a new RegisterHandler and casts the result back to this class.
 */
package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.code.EncryptUtils;
import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;
import com.selrelia.android.usermgr.protocol.RegisterHandler;

import java.io.Serializable;

public class RegisterReqBean extends Message implements MessageEx,
		Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Defaults to true, so unless a caller clears it the Password field is sent as
	 * EncryptUtils.getMD5String of mPassword rather than mPassword itself. It is read on every
	 * getMessage call, so it must be set before the message is built.
	 */
	public boolean mMD5avalible = true;
	public String mUserId; // 用户登录邮箱或账号
	public String mPassword; // 用户密码
	public String mNickName; // 用户昵称
	public String mPrivatePassword; // 私密密码
	public String mProtectedPassword; // 保护密码
	public String mRegisterType; // 注册方式
	public String mCountryCode; // 国家码
	public String mBusinessID; // 业务ID

	@Override
	public String getMessage(int iRequestFlag) {
		Element header = new Element();
		String headerStr = "";
		String bodyStr;
		try {

			// 0 为请求，1 为响应
			if (iRequestFlag == 0) {
				headerStr = getHeaderStr(iRequestFlag);
			}
			if (iRequestFlag == 0) {
				header.addField("UserID", mUserId);
				// Only Password goes through getMD5String; PrivatePassword and ProtectPassword are
				// sent as stored.
				if (mMD5avalible) {
					header.addField("Password", EncryptUtils.getMD5String(mPassword));
				} else {
					header.addField("Password", mPassword);
				}
				
				header.addField("NickName", mNickName);
				header.addField("PrivatePassword", mPrivatePassword);
				// The tag written is ProtectPassword, which differs from the field name
				// mProtectedPassword.
				header.addField("ProtectPassword", mProtectedPassword);
				header.addField("RegisterType", mRegisterType);
				header.addField("CountryCode", mCountryCode);
				header.addField("BusinessID", mBusinessID);
			} else if (iRequestFlag == 1) {
				// For a response only RtnCode is written, so the user details above never appear
				// in flag-1 output.
				header.addField("RtnCode", mRtnCode);
			}

			bodyStr = "<Body>\n" + header.writeToString() + "</Body>\n";
		} catch (UserMgrException e) {
			e.printStackTrace();
			return null;
		}
		return enCodeGzip("<Message>\n" + headerStr + bodyStr + "</Message>\n");
	}
	
	public String getMessage(int iRequestFlag,int code){
		Element header = new Element();
		String headerStr;
		String bodyStr;
		try {

			if (iRequestFlag == 0) {
				headerStr = getHeaderStr(iRequestFlag);
			} else {
				headerStr = "";
			}
			if (iRequestFlag == 0) {
				header.addField("UserID", mUserId);
				if (mMD5avalible) {
					header.addField("Password", EncryptUtils.getMD5String(mPassword));
				} else {
					header.addField("Password", mPassword);
				}
				
				header.addField("NickName", mNickName);
				header.addField("PrivatePassword", mPrivatePassword);
				header.addField("ProtectPassword", mProtectedPassword);
				header.addField("RegisterType", mRegisterType);
				header.addField("CountryCode", mCountryCode);
				header.addField("BusinessID", mBusinessID);
			} else if (iRequestFlag == 1) {
				header.addField("RtnCode", mRtnCode);
			}

			bodyStr = "<Body>\n" + header.writeToString() + "</Body>\n";
		} catch (UserMgrException e) {
			e.printStackTrace();
			return null;
		}
		// Code 0 selects enCode; every other value selects enCodeGzip.
		if (code == 0) {
			return enCode("<Message>\n" + headerStr + bodyStr + "</Message>\n");
		} else {
			return enCodeGzip("<Message>\n" + headerStr + bodyStr + "</Message>\n");
		}
	}

	@Override
	public RegisterReqBean parse(String strMessage) {
		RegisterHandler handler = new RegisterHandler();
		return (RegisterReqBean) getParseResult(strMessage,
				handler);
	}

	@Override
	public RegisterReqBean parse(String strMessage,int code) {
		RegisterHandler handler = new RegisterHandler();
		return (RegisterReqBean) getParseResult(strMessage,code,handler);
	}

}
