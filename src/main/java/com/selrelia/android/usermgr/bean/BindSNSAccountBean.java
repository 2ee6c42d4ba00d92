/*
 * Builds and parses the message that links a third-party social account to a user. Step 0 carries
 * the header and the binding request: user, third-party type, name, ID and password, the private
 * and new passwords, business ID, handle step and type. Step 1 has no header and carries RtnCode
 * plus the login result: user and SNS IDs, user name, passwords, session, activation and stop
 * state, remaining time, first-login flag, server URL, time and new-user flag. Other steps give an
 * empty Body. parse reads replies through a BindSNSAccountHandler.
 */
package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.BindSNSAccountHandler;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;

import java.io.Serializable;

public class BindSNSAccountBean extends Message implements MessageEx,Serializable {

	private static final long serialVersionUID = 1L;

	public String mUserId;

	public String mThirdPartyType;

	public String mThirdPartyUserName;

	public String mThirdPartyID;

	/**
	 * Sent under the key ThirdPartyPassword.
	 */
	public String mSNSPassword;
	
	public String mPrivatePassword;

	public String mAuthCode;
	
	public String mNewPassword;
	
	/**
	 * Sent at step 1 under the key ProtectPassword.
	 */
	public String mProtectedPassword;

	public String mBusinessID;

	public String mHandleStep;
	
	/**
	 * Defaults to "0", so a step 0 message carries a Type value even when the caller never sets
	 * it.
	 */
	public String mType = "0";
	
	/**
	 * 返回的用户名
	 */
	public String mUserName;
	
	public String mSnsID;
	
	/**
	 * Sent at step 1 under the key SessionId.
	 */
	public String mSession;
	/**
	 * 是否已经激活
	 */
	
	public String mIsActivate;
	
	/**
	 * 用户状态
	 */
	
	public String mIsStop;
	
	/**
	 * 剩余登陆时间
	 */
	public String mRemainTime;
	
	/**
	 * 是否为第一次登陆
	 */
	public String mIsFirstLogin;

	
	/**
	 * 服务器地址
	 */
	
	public String mServerUrl;
	

	/**
	 * 服务器时间
	 */
	
	public String mLoginTime;
	public String mIsNewUser;
	
	public BindSNSAccountBean() {
		// Starts as an empty string, so a step 1 message built before a login time is set writes
		// an empty Time field. The other result fields start as null.
		mLoginTime= "";
	}
	
	
	@Override
	public String getMessage(int step) {
		Element request = new Element();
		String header = "";

		if (step == 0) {
			header = getHeaderStr(step);
		}
		String content;
		try {
			if (step == 0) {
				request.addField("UserID", mUserId);
				request.addField("ThirdPartyType", mThirdPartyType);
				request.addField("ThirdPartyUserName", mThirdPartyUserName);
				request.addField("ThirdPartyID", mThirdPartyID);
				request.addField("ThirdPartyPassword", mSNSPassword);
				request.addField("PrivatePassword", mPrivatePassword);
				request.addField("NewPassword", mNewPassword);
				request.addField("BusinessID", mBusinessID);  
				request.addField("HandleStep", mHandleStep);
				request.addField("Type", mType);
				
			}else if(step == 1){
				request.addField("RtnCode", mRtnCode);
				// UserID and PrivatePassword appear in both steps, so the same field values serve
				// the request and the response.
				request.addField("UserID", mUserId);
				request.addField("SnsID", mSnsID);
				request.addField("UserName", mUserName);
				request.addField("PrivatePassword", mPrivatePassword);
				request.addField("ProtectPassword", mProtectedPassword);
				request.addField("SessionId", mSession);
				request.addField("IsActivate", mIsActivate);
				request.addField("IsStop", mIsStop);
				request.addField("RemainTime", mRemainTime);
				request.addField("IsFirstLogin", mIsFirstLogin);
				request.addField("ServerUrl", mServerUrl);
				request.addField("Time", mLoginTime);
				request.addField("IsNewUser", mIsNewUser);
				
				
				
			}
			content = "<Body>\n" + request.writeToString() + "</Body>\n";
		} catch (UserMgrException e1) {
			e1.printStackTrace();
			// Any UserMgrException while building the body makes the method return null.
			return null;
		}

		String str = "<Message>\n" + header + content + "</Message>\n";

		return enCodeGzip(str);
	}

	public String getMessage(int step, int connectType) {
		Element request = new Element();
		String header = "";

		if (step == 0) {
			header = getHeaderStr(step);
		}
		String content;
		try {
			if (step == 0) {
				request.addField("UserID", mUserId);
				request.addField("ThirdPartyType", mThirdPartyType);
				request.addField("ThirdPartyUserName", mThirdPartyUserName);
				request.addField("ThirdPartyID", mThirdPartyID);
				request.addField("ThirdPartyPassword", mSNSPassword);
				request.addField("PrivatePassword", mPrivatePassword);
				request.addField("NewPassword", mNewPassword);
				request.addField("BusinessID", mBusinessID);  
				request.addField("HandleStep", mHandleStep);
				request.addField("Type", mType);
				
			}else if(step == 1){
				request.addField("RtnCode", mRtnCode);
				request.addField("UserID", mUserId);
				request.addField("SnsID", mSnsID);
				request.addField("UserName", mUserName);
				request.addField("PrivatePassword", mPrivatePassword);
				request.addField("ProtectPassword", mProtectedPassword);
				request.addField("SessionId", mSession);
				request.addField("IsActivate", mIsActivate);
				request.addField("IsStop", mIsStop);
				request.addField("RemainTime", mRemainTime);
				request.addField("IsFirstLogin", mIsFirstLogin);
				request.addField("ServerUrl", mServerUrl);
				request.addField("Time", mLoginTime);
				request.addField("IsNewUser", mIsNewUser);
			}
			content = "<Body>\n" + request.writeToString() + "</Body>\n";
		} catch (UserMgrException e1) {
			e1.printStackTrace();
			return null;
		}

		String str = "<Message>\n" + header + content + "</Message>\n";

		// connectType 0 uses enCode; any other value uses enCodeGzip, as the one-argument form
		// does.
		if (connectType == 0) {
			return enCode(str);
		} else {
			return enCodeGzip(str);
		}
	}

	@Override
	public BindSNSAccountBean parse(String str) {
		// The cast throws ClassCastException if getParseResult yields an object of another type.
		return (BindSNSAccountBean) getParseResult(str,
				new BindSNSAccountHandler());
	}
    
    @Override
    public BindSNSAccountBean parse(String str, int decodeType) {
    	return (BindSNSAccountBean)getParseResult(str, decodeType, new BindSNSAccountHandler());	
        }
}
