/*
 * Builds and parses the XML message for logging in with SMS text content. A flag of 0 produces a
 * request, under a header, that carries the message content and the business id. A flag of 1
 * produces a response with no header, carrying the return code, user id, session, phone number,
 * login type, time and new-user marker. Both getMessage overloads wrap the same body in Message
 * and encode it, and parse delegates to getParseResult with a LoginByContentHandler.
 */
package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.LoginByContentHandler;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;

import java.io.Serializable;

/**
 * 内容过程登陆
 *
 */
public class LoginByContentBean extends Message implements MessageEx ,Serializable{

	private static final long serialVersionUID = 1L;
	public String mSmsContent;//**短信内容
	public String mBusinessId;
	public String mUserId;
	public String mPhonenum;
	public String mSession;
	public String  mType;//**登陆类型
	public String mLoginTime;
	public String mIsNewUser;
	/**
	 * Body is written for every flag, so a flag other than 0 or 1 gives an empty Body inside
	 * Message rather than no Body at all. A UserMgrException is printed and the method returns
	 * null.
	 */
	@Override
	public String getMessage(int flag) {
		String str = "";
		Element body = new Element();
		String header = "";
		if (flag == 0) {
			header = this.getHeaderStr(flag);
		}
		try {
			if (flag == 0) {
				body.addField("SmsContent", mSmsContent);
				body.addField("BusinessID", mBusinessId);
			} else if (flag == 1) {
				body.addField("RtnCode", mRtnCode);
				body.addField("UserID", mUserId);
				body.addField("SessionId", mSession);
				body.addField("PhoneNum", mPhonenum);
				body.addField("Type", mType);
				body.addField("Time", mLoginTime);
				body.addField("IsNewUser", mIsNewUser);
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
	 * Same body as getMessage(int); an isgzip of 0 selects enCode and any other value selects
	 * enCodeGzip.
	 */
	public String getMessage(int flag,int isgzip) {
		String str = "";
		Element body = new Element();
		String header = "";
		if (flag == 0) {
			header = this.getHeaderStr(flag);
		}
		try {
			if (flag == 0) {
				body.addField("SmsContent", mSmsContent);
				body.addField("BusinessID", mBusinessId);
			} else if (flag == 1) {
				body.addField("RtnCode", mRtnCode);
				body.addField("UserID", mUserId);
				body.addField("SessionId", mSession);
				body.addField("PhoneNum", mPhonenum);
				body.addField("Type", mType);
				body.addField("Time", mLoginTime);
				body.addField("IsNewUser", mIsNewUser);
			}
			str = "<Body>\n" + body.writeToString() + "</Body>\n";
		} catch (UserMgrException e) {
			e.printStackTrace();
			return null;
		}
		
		str = "<Message>\n" + header + str + "</Message>\n";
		
		if(isgzip==0){
			return enCode(str);
		}else {
			return enCodeGzip(str);
		}
	}
	/**
	 * Each call builds a new LoginByContentHandler; the cast assumes getParseResult returns this
	 * bean type.
	 */
	@Override
	public LoginByContentBean parse(String data) {
		return (LoginByContentBean) getParseResult(data,	new LoginByContentHandler());
	}

	@Override
	public LoginByContentBean parse(String data, int isgzip) {
		return (LoginByContentBean) getParseResult(data,	isgzip,new LoginByContentHandler());
	}

}
