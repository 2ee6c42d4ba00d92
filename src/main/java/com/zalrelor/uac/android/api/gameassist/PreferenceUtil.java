package com.zalrelor.uac.android.api.gameassist;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The UAC SDK's small settings store (float window transparency and place).
 */
public final class PreferenceUtil {

	private static final PreferenceUtil INSTANCE = new PreferenceUtil();
	private SharedPreferences mPrefs;

	private PreferenceUtil() {
	}

	public static PreferenceUtil getInstance() {
		return INSTANCE;
	}

	public synchronized void init(Context context) {
		if (mPrefs == null) {
			mPrefs = context.getApplicationContext().getSharedPreferences("uac_sdk_preferences", Context.MODE_PRIVATE);
		}
	}

	public int getInt(String key, int def) {
		return mPrefs == null ? def : mPrefs.getInt(key, def);
	}

	public void putInt(String key, int value) {
		if (mPrefs != null) {
			mPrefs.edit().putInt(key, value).commit();
		}
	}
}
