package com.selrelia.android.usermgr.provider;

import java.io.Serializable;

/**
 * The locally kept profile (UserData) and bindings (BindInfo) of the logged-in account.
 */
public class UserMgrBean {

	public static class UserData implements Serializable {
		private static final long serialVersionUID = 1L;

		/** The account name (phone number or e-mail address). */
		public String mUserId;
		public String mNickName;
		public String mIconUrl;
		public String mIconUrlBig;
		public String mName;
		public String mAge;
		public String mSex;
		public String mMobileNumber;
		public String mTel;
		public String mEmail;
		public String mBirthday;
		public String mAddress;
		public String mPostCode;
		public String mCity;
		public String mHobby;
		public String mHeart;
		public String mActivate;
		public String mCompany;
		public String mSchool;
		public String mVoiceUrl;
		public String mCompanyId;
		public String mCompanyName;
		public String mDepartment;
		public String mJobNum;
		public String mRealName;
		public String mComPwd;
		public String mSwitch;
		public String mPrivatePassword;
		public String mProtectPassword;
	}

	public static class BindInfo implements Serializable {
		private static final long serialVersionUID = 1L;

		public String mUserBindEmail;
		public String mUserBindTel;
		public String mBindEmailState;
		public String mBindTelState;
		public String mUserBindCompany;
		public String mBindCompanyState;
		public String mRegisterType;
	}
}
