package com.selrelia.android.usermgr.utils;

import java.io.Serializable;

/**
 * The logged-in account as the user centre returned it at login.
 */
public class LoginInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String mUserServerId;
	public String mSession;
	public String mUserId;
	public String mPassword;
	public String mNickName;
	public String mIconUrl;
	public String mFirstLogin;
	public String mRemainTime;
	public String mRegisterType;
	public String mLoginTime;
}
