package com.selrelia.android.usermgr.bean;

import java.io.Serializable;

/**
 * Item of a protocol message body.
 */
public class CoolUser implements Serializable {
	private static final long serialVersionUID = 1L;

	public String mUserId;
	public String mAccountId;
	public String mSnsId;
	public String mNickName;
	public String mSex;
	public String mMood;
	public String mIconUrl;
	public String mSelfNum;
	public String mSelfEmail;
	public String mBindEmail;
	public String mBindPhoneNum;
	public String mBindEmailStatus;
	public String mBindPhoneNumStatus;
	public String mBindSinaAccount;
	public String accountStatus;
	public String mVoiceUrl;
}
