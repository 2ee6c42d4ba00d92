/*
 * Reads and writes the signed-in user's values through the UserInfoStorage singleton, with one
 * fixed key per value. Every getter returns "" when its key has not been stored. The raw-map pair
 * hands whole maps to putUserInfo and getUserInfo unchanged.
 */
package com.zalrelor.android.client.sync;

import android.content.Context;

import com.android.userinfo.account.storage.UserInfoStorage;

import java.util.Map;

public class UserInfoConfigurer {
	private Context mContext;

	public UserInfoConfigurer(Context context) {
		mContext = context;
	}

	public void setSessionId(String sessionId) {
		UserInfoStorage.getInstance().putString(mContext,
				"sessionId", sessionId);
	}

	/**
	 * The same value is written under both "serverId" and "userid". getUserId reads only
	 * "serverId", which is also the key SyncScheduler.initCloudContactData checks to decide
	 * whether the user is logged in.
	 */
	public void setUserId(String userId) {
		UserInfoStorage.getInstance().putString(mContext,
				"serverId", userId);
		UserInfoStorage.getInstance().putString(mContext, "userid", userId);
	}

	public void setUserNickName(String nickname) {
		UserInfoStorage.getInstance().putString(mContext,
				"nickname", nickname);
	}

	public void setPassword(String password) {
		UserInfoStorage.getInstance().putString(mContext,
				"password", password);
	}

	public void setPhotoUrl(String photoUrl) {
		UserInfoStorage.getInstance().putString(mContext,
				"photoUrl", photoUrl);
	}

	public String getSessionId() {
		return UserInfoStorage.getInstance().getString(mContext,
				"sessionId", "");
	}

	public String getUserId() {
		return UserInfoStorage.getInstance().getString(mContext,
				"serverId", "");
	}

	public String getUserNickName() {
		return UserInfoStorage.getInstance().getString(mContext,
				"nickname", "");
	}

	public String getPassword() {
		return UserInfoStorage.getInstance().getString(mContext,
				"password", "");
	}

	public String getPhotoUrl() {
		return UserInfoStorage.getInstance().getString(mContext,
				"photoUrl", "");
	}

	public void setUerInfo(Map map) {
		UserInfoStorage.getInstance().putUserInfo(mContext, map);
	}

	public Map getUserInfo() {
		return UserInfoStorage.getInstance().getUserInfo(mContext);
	}

	/**
	 * Stored under "privatepassword", which is a separate key from "password", so each setter
	 * changes only its own value.
	 */
	public void setPrivatePsw(String privatepwd) {
		UserInfoStorage.getInstance().putString(mContext,
				"privatepassword", privatepwd);
	}

	public String getPrivatePsw() {
		return UserInfoStorage.getInstance().getString(mContext,
				"privatepassword", "");
	}
}
