/*
 * Keeps guard and tracking settings in one private SharedPreferences file, "AllowSetting": the
 * guard info string, the guard password, whether the guard status upload succeeded, and whether
 * location tracking is started. One editor created in the constructor is shared by every setter.
 * Each setter commits immediately, so the write is synchronous and visible to the getters once the
 * call returns.
 */
package com.zalrelor.android.sync.rcc.method;

import android.content.Context;
import android.content.SharedPreferences;

public class LocationLizerPreference {
	private static final String LOCATION_SETTING_NAME = "AllowSetting";
	private SharedPreferences mSettings = null;
	private SharedPreferences.Editor mEditor = null;
	private static String GUARD_INFO_KEY = "guardInfo";
	private static String UPLOAD_SWITCHED_STATUS_KEY = "isUploadGuardStatusSucess";
	private static String GUARD_PSW_KEY = "guardPswKey";
	private static String LOCATION_TRACK_STATUS_KEY = "trackStatus";
	private static String IS_TRACK_STARTED = "isTrackStarted";

	public LocationLizerPreference(Context context){
		// Mode 0 is Context.MODE_PRIVATE.
		mSettings = context.getSharedPreferences(LOCATION_SETTING_NAME, 0);
		mEditor = mSettings.edit();
	}

	public void putBoolean(String key, boolean value) {
		mEditor.putBoolean(key, value);
		mEditor.commit();
	}

	public boolean getBoolean(String key, boolean defValue) {
		// A null key returns the default without reading the store.
		return key == null ? defValue : mSettings.getBoolean(key, defValue);
	}

	public void setlocalGuardInfo(String guardInfo) {
		mEditor.putString(GUARD_INFO_KEY, guardInfo);
		mEditor.commit();
	}

	public String getLocalGuardInfo() {
		// Defaults to "0" when no guard info was stored yet.
		return mSettings.getString(GUARD_INFO_KEY, "0");
	}

	public void setUploadGuardInfoStatus(boolean isSuccess) {
		mEditor.putBoolean(UPLOAD_SWITCHED_STATUS_KEY, isSuccess);
		mEditor.commit();
	}

	public boolean isUploadGuardInfoSuccess() {
		return mSettings.getBoolean(UPLOAD_SWITCHED_STATUS_KEY, false);
	}

	public void setLocalGuardPsw(String psw) {
		mEditor.putString(GUARD_PSW_KEY, psw);
		mEditor.commit();
	}

	public void setTrackStatus(boolean isTackStarted) {
		mEditor.putBoolean(LOCATION_TRACK_STATUS_KEY, isTackStarted);
		mEditor.commit();
	}

	public boolean isTackStarted() {
		return mSettings.getBoolean(LOCATION_TRACK_STATUS_KEY, false);
	}

	public String getLocalGuardPsw() {
		// Returns null when no password has been saved.
		return mSettings.getString(GUARD_PSW_KEY, null);
	}
}
