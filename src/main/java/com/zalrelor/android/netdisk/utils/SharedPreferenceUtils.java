package com.zalrelor.android.netdisk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalrelor.android.netdisk.provider.NetDiskSettings;

/**
 * Reads and writes the netdisk settings in the "netdisk" preference file (keys in NetDiskSettings).
 */
public class SharedPreferenceUtils {

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(NetDiskSettings.SHAREDPREFENCE_NAME, Context.MODE_PRIVATE);
	}

	public static String getSettingItemString(Context context, String key) {
		return prefs(context).getString(key, "");
	}

	public static void setSettingItemString(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	public static int getSettingItemInt(Context context, String key) {
		return prefs(context).getInt(key, 0);
	}

	public static void setSettingItemInt(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).commit();
	}

	public static boolean getSettingItemBoolean(Context context, String key) {
		return prefs(context).getBoolean(key, false);
	}

	public static void setSettingItemBoolean(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).commit();
	}

	/** Writes the default of each setting that is not stored yet. */
	public static void initialSettingItems(Context context) {
		SharedPreferences sp = prefs(context);
		SharedPreferences.Editor editor = sp.edit();
		if (!sp.contains(NetDiskSettings.SETTING_SHOW_TYPE_KEY)) {
			editor.putInt(NetDiskSettings.SETTING_SHOW_TYPE_KEY, NetDiskSettings.SETTING_SHOW_TYPE_VALUE);
		}
		if (!sp.contains(NetDiskSettings.SETTING_UPLOAD_STATE_KEY)) {
			editor.putInt(NetDiskSettings.SETTING_UPLOAD_STATE_KEY, NetDiskSettings.SETTING_UPLOAD_STATE_VALUE);
		}
		editor.commit();
	}
}
