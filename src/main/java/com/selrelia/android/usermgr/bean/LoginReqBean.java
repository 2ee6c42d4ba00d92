/*
 * Builds and reads the XML messages for a login exchange. A caller fills the public fields, then
 * calls getMessage with type 0 to get an encoded request, or with type 1 to render a response.
 * parse hands incoming text and a LoginHandler to the inherited getParseResult, then casts the
 * outcome back to this class. The two getMessage overloads build the same header and body and
 * differ only in the encoder they end with. Both return null when a field cannot be written.
 */
package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.code.EncryptUtils;
import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.LoginHandler;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;

import java.io.Serializable;

/**
 * 登录请求请求结构
 */
public class LoginReqBean extends Message implements MessageEx, Serializable{

	private static final long serialVersionUID = -6735444597688060450L;
	
	/**
	 * 用户名
	 */
	public String mUserName;
	/**
	 *用户ID 
	 */
	public String mUserId;
	/**
	 * 用户密码
	 */
	public String mPassword;
	/**
	 * 业务ID
	 */
	public String mBusinessID;
	/**
	 * 动态验证码
	 */
	public String mPrivatePassword;
	/**
	 * 个人保护密码
	 */
	public String mProtectedPassword;
	
	/**
	 * 随机码
	 */
	public String mAuthCode;
	/**
	 * 用户Session
	 */
	public String mSession;
	/**
	 * 返回激活0：未激活 1：激活
	 */
	public String mIsActivate;
	/**
	 * 是否暂停服务,0：未暂停 1：已暂停
	 */
	public String mIsStop;
	/**
	 * 返回剩余时间
	 */
	public String mRemainTime;
	/**
	 * 是否云端首次登录,0,非首次登录,1,首次登录
	 */
	public String mIsFirstLogin;
	/**
	 * 服务器地址
	 */
	public String mServerUrl;
	
	/**
	 * 登录时间
	 */
	public String mLoginTime;
	/**
	 * Tag
	 */
	public String mSnsID;
	/**
	 * 服务器判断是否是新用户登录
	 */
	public String mIsNewUser;
	
	/**
	 * 用户登录次数
	 */
	public String mTimes;
	
	/**
	 * 是否对密码做MD5
	 */
	public boolean mMD5avalible = true;
	
	/**
	 * type: 0 请求, 1 响应
	 */
	@Override
	public String getMessage(int type) {
		Element element = new Element();
		String headerStr = "";
		// Only a request (type 0) gets the inherited header. For type 1 or any other value
		// headerStr stays empty, so the message starts straight with the body.
		if(type == 0){
			headerStr = getHeaderStr(type);
		}
		String bodyStr;
		try {
		 if(type == 0)
		{
			 element.addField("UserID",mUserId);//用户ID
			 // With mMD5avalible at its default of true, the password goes out as
			 // EncryptUtils.getMD5String of mPassword; when it is false, mPassword is sent
			 // unchanged. The flag matters only for requests, since the response branch carries no
			 // password.
			 if(mMD5avalible){
				 element.addField("Password",EncryptUtils.getMD5String(mPassword));//密码
			 } else {
				 element.addField("Password",mPassword);//密码
			 }
			 element.addField("BusinessID",mBusinessID);//业务ID
			 element.addField("PrivatePassword",mPrivatePassword);//动态密码
			 element.addField("ProtectPassword",mProtectedPassword);//保护密码
			 element.addField("AuthCode",mAuthCode);//随机码	
		}
		 else if(type == 1) {
			 // The response body starts with the inherited mRtnCode, then the account and session
			 // fields in this fixed order. A type other than 0 or 1 adds no field at all.
			 element.addField("RtnCode",mRtnCode);
			 element.addField("UserID",mUserId);//用户ID
			 element.addField("UserName",mUserName);//用户名
			 element.addField("Session",mSession);//Session		 
			 element.addField("PrivatePassword",mPrivatePassword);// 动态验证码
			 element.addField("ProtectPassword",mProtectedPassword);// 个人保护密码
			 element.addField("IsActivate",mIsActivate);//返回激活
			 element.addField("IsStop",mIsStop);//是否暂停服务
			 element.addField("RemainTime",mRemainTime);//返回剩余时间
			 element.addField("IsFirstLogin",mIsFirstLogin);//是否云端首次登录
			 element.addField("ServerUrl",mServerUrl);//服务器地址
			 element.addField("SnsID",mSnsID);//tag
			 element.addField("Time",mLoginTime);//登录时间
			 element.addField("IsNewUser",mIsNewUser);//服务器端判断是否是新用户
			 element.addField("Times",mTimes);//登录次数
		}
		 // Fields are written in the order they were added, so for type 0 the body reads UserID,
		 // Password, BusinessID, PrivatePassword, ProtectPassword, AuthCode.
		 bodyStr = "<Body>\n" + element.writeToString() + "</Body>\n";
		}catch (UserMgrException e) {
			// A UserMgrException from addField or writeToString is printed and becomes a null
			// result, so callers must check for null.
			e.printStackTrace();
			return null;
		}
		// Unless it returned null above, this overload ends in enCodeGzip, matching
		// getMessage(type, encode) with a non-zero encode.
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
			 if(mMD5avalible){
				 element.addField("Password",EncryptUtils.getMD5String(mPassword));//密码
			 } else {
				 element.addField("Password",mPassword);//密码
			 }
			 element.addField("BusinessID",mBusinessID);//业务ID
			 element.addField("PrivatePassword",mPrivatePassword);//动态密码
			 element.addField("ProtectPassword",mProtectedPassword);//保护密码
			 element.addField("AuthCode",mAuthCode);//随机码	
		}
		 else if(type == 1) {
			 element.addField("RtnCode",mRtnCode);
			 element.addField("UserID",mUserId);//用户ID
			 element.addField("UserName",mUserName);//用户名
			 element.addField("Session",mSession);//Session		 
			 element.addField("PrivatePassword",mPrivatePassword);// 动态验证码
			 element.addField("ProtectPassword",mProtectedPassword);// 个人保护密码
			 element.addField("IsActivate",mIsActivate);//返回激活
			 element.addField("IsStop",mIsStop);//是否暂停服务
			 element.addField("RemainTime",mRemainTime);//返回剩余时间
			 element.addField("IsFirstLogin",mIsFirstLogin);//是否云端首次登录
			 element.addField("ServerUrl",mServerUrl);//服务器地址
			 element.addField("SnsID",mSnsID);//tag
			 element.addField("Time",mLoginTime);//登录时间
			 element.addField("IsNewUser",mIsNewUser);//服务器端判断是否是新用户
			 element.addField("Times",mTimes);//登录次数
		}
		 bodyStr = "<Body>\n" + element.writeToString() + "</Body>\n";
		}catch (UserMgrException e) {
			e.printStackTrace();
			return null;
		}
		// Only encode 0 takes the enCode path; every other value, negatives included, goes to
		// enCodeGzip.
		if(encode == 0){
			return enCode("<Message>\n" + headerStr + bodyStr + "</Message>\n");
		}else{
			return enCodeGzip("<Message>\n" + headerStr + bodyStr + "</Message>\n");
		}
		
	}
	
	@Override
	public LoginReqBean parse(String message) {
		// The cast holds only if getParseResult returns a LoginReqBean for this handler.
		return (LoginReqBean) getParseResult(message, new LoginHandler());
	}

	@Override
	public LoginReqBean parse(String message,int encode) {
		return (LoginReqBean) getParseResult(message,encode, new LoginHandler());
	}
}
