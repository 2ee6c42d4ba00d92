/*
 * Exposes the signed-in user's stored profile and the device identifier to other components as
 * read-only cursors. A static UriMatcher maps the user/userinfo path to code 0 and user/imei to
 * code 1. query builds a one-row MatrixCursor for the matched path, reading login info, user data,
 * bind info and the new-user flag through SharedPreferencesUtils. Unmatched URIs, and user queries
 * without a session or server id, return null. insert, delete, update and getType change nothing
 * and return null or 0. Returned cursors watch the base CONTENT_URI for changes.
 */
package com.selrelia.android.usermgr.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import com.selrelia.android.usermgr.utils.LoginInfo;
import com.selrelia.android.usermgr.utils.ProtocolUtils;
import com.selrelia.android.usermgr.utils.SharedPreferencesUtils;

public class UserMgrProvider extends ContentProvider {

	/**
	 * The same authority feeds both the matcher and CONTENT_URI, and it must match the provider's
	 * manifest declaration for URIs to resolve here.
	 */
	public static final String USERMGR_AUTHORITY = "com.selrelia.android.cy.usermgr.provider"; 

	public static final Uri CONTENT_URI = Uri.parse("content://" + USERMGR_AUTHORITY);

	public static final String USER_INFO = "user/userinfo";
	public static final String USER_IMEI = "user/imei";
	/**
	 * With NO_MATCH as the root code, any other URI matches -1, falls through the switch and
	 * leaves c null, so query returns null.
	 */
	private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		sURIMatcher.addURI(USERMGR_AUTHORITY, USER_INFO, 0);
		sURIMatcher.addURI(USERMGR_AUTHORITY, USER_IMEI, 1);
		
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public boolean onCreate() {
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		
		MatrixCursor c = null;
        Uri notifyUri = CONTENT_URI;
        switch (sURIMatcher.match(uri)) {
        case 0:
			LoginInfo mLoginInfo = SharedPreferencesUtils.getLoginInfo(getContext());
			// Both the session and the server id must be non-empty; otherwise the caller gets null
			// rather than an empty cursor.
			if(mLoginInfo == null || TextUtils.isEmpty(mLoginInfo.mSession) || TextUtils.isEmpty(mLoginInfo.mUserServerId)) {
				return null;
			}
        	// Columns are filled by position through the row.add calls below, so adding a column
        	// needs an add call at the matching position.
        	String[] UserInfo_cols = new String[] {"col_serverId",
        			"col_session", "col_userId", "col_nickName",
        			"col_headUrl", "col_headUrlBig", "col_name", 
        			"col_age", "col_sex", "col_mobile", 
        			"col_email", "col_birthday", "col_address", 
        			"col_postcode", "col_city", "col_hobby",
        			"col_mood", "col_activity",
        			"col_company", "col_password",
        			"col_firstlogin", "col_remaintime", 
        			"col_bindEmail", "col_bindTel", "col_bindEmailState",
        			"col_bindTelState", "col_registerType", "col_logintime",
        			"col_school", "col_isnewuser", "col_voiceUrl",
        			"col_bindCompany", "col_bindCompanyState",
        			"col_companyId", "col_companyName", "col_department",
        			"col_jobNum", "col_realName","col_cmdPwd","col_switch"};
        	c = new MatrixCursor(UserInfo_cols);
			UserMgrBean.UserData userData = SharedPreferencesUtils.getUserData(getContext());
			UserMgrBean.BindInfo bindInfo = SharedPreferencesUtils.getBindInfo(getContext());
			String isNewUser = SharedPreferencesUtils.getIsNewUser(getContext());
			// A missing BindInfo is replaced by an empty instance, so its fields are added as
			// their defaults instead of throwing.
			if(bindInfo == null){
				bindInfo = new UserMgrBean.BindInfo();
			}
			MatrixCursor.RowBuilder row = c.newRow();
			if(row != null) {
				row.add(mLoginInfo.mUserServerId);
				row.add(mLoginInfo.mSession);
				row.add(mLoginInfo.mUserId);
				// Without user data only the first three columns get values and the rest stay
				// null. This includes the password, bind and new-user columns, which do not come
				// from userData but are added inside this block.
				if(userData != null) {
					row.add(userData.mNickName);
					row.add(userData.mIconUrl);
					row.add(userData.mIconUrlBig);
					row.add(userData.mName);
					row.add(userData.mAge);
					row.add(userData.mSex);
					row.add(userData.mMobileNumber);
					row.add(userData.mEmail);
					row.add(userData.mBirthday);
					row.add(userData.mAddress);
					row.add(userData.mPostCode);
					row.add(userData.mCity);
					row.add(userData.mHobby);
					row.add(userData.mHeart);
					row.add(userData.mActivate);
					row.add(userData.mCompany);
					// col_password comes from the login info, not from userData, even though it
					// sits among the profile columns.
					row.add(mLoginInfo.mPassword);
					row.add(mLoginInfo.mFirstLogin);
					row.add(mLoginInfo.mRemainTime);
					//绑定信息
					row.add(bindInfo.mUserBindEmail);
					row.add(bindInfo.mUserBindTel);
					row.add(bindInfo.mBindEmailState);
					row.add(bindInfo.mBindTelState);
					//第三方登录类型
					row.add(mLoginInfo.mRegisterType);
					//登录时间
					row.add(mLoginInfo.mLoginTime);
					row.add(userData.mSchool);
					row.add(isNewUser);
					//语音url路径
					row.add(userData.mVoiceUrl);
					//绑定公司
					row.add(bindInfo.mUserBindCompany);
					row.add(bindInfo.mBindCompanyState);
					row.add(userData.mCompanyId);
					row.add(userData.mCompanyName);
					row.add(userData.mDepartment);
					row.add(userData.mJobNum);
					row.add(userData.mRealName);
					// col_cmdPwd receives mComPwd, which ModifyComPwdOperate stores as the MD5
					// digest of the password rather than the plain text.
					row.add(userData.mComPwd);
					row.add(userData.mSwitch);
				}
			}
			break;
           
        case 1://imei
        	String[] IMEI_Info_cols = new String[] {"col_imei"};
        	 c = new MatrixCursor(IMEI_Info_cols);
        	 MatrixCursor.RowBuilder row1 = c.newRow();
			// The row is always added, even if getDeviceId returns null, so callers may find a
			// single null value.
			String imei = ProtocolUtils.getDeviceId(getContext());
			 if(row1 != null) {
				 row1.add(imei);
			 }
        	break;
        }
        // Only non-temporary provider instances register the notification URI. Those cursors are
        // then refreshed by a change notified on the base CONTENT_URI.
        if (c != null && !isTemporary()) {
            c.setNotificationUri(getContext().getContentResolver(), notifyUri);
        }
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}


}
