/*
 * Reads typed values from the shared ConfigStore.map and returns the caller's default when the map
 * is null or the value is missing, empty or unparsable. reload asks ConfigStore to load again and
 * passes the callback stored by setCallback, so setCallback has to run before reload for that load
 * to notify it.
 */
package com.dataeye;

import android.text.TextUtils;

import com.dataeye.core.ConfigStore;

public class ConfigReader {

	private static UpdateCallback callback = null;

	
	/**
	 * A missing key gives null, and Integer.parseInt then throws; the empty catch turns that into
	 * the default. For example, "12a" returns defaultValue and "12" returns 12.
	 */
	public static int getInt(String name, int defaultValue) {
		int result = defaultValue;
		if (null != ConfigStore.map) {
			String str = (String) ConfigStore.map.get(name);
			try {
				result = Integer.parseInt(str);
			} catch (Throwable t) {}
		}
		return result;
	}

	public static long getLong(String name, long defaultValue) {
		long result = defaultValue;
		if (null != ConfigStore.map) {
			String str = (String) ConfigStore.map.get(name);
			try {
				result = Long.parseLong(str);
			} catch (Throwable t) {}
		}
		return result;
	}

	public static String getString(String name, String defaultValue) {
		String result = defaultValue;
		if (null != ConfigStore.map) {
			String str = (String) ConfigStore.map.get(name);
			if(!TextUtils.isEmpty(str)){
				result = str;
			}
		}
		return result;
	}
	
	/**
	 * on, yes and 1 mean true, and off, no and 0 mean false, in any letter case. Any other text
	 * goes to Boolean.parseBoolean, so "maybe" yields false rather than the default.
	 */
	public static boolean getBoolean(String name, boolean defaultValue) {
		boolean result = defaultValue;
		if (null != ConfigStore.map) {
			String str = (String) ConfigStore.map.get(name);
			if(!TextUtils.isEmpty(str)){
				if ("on".equals(str.toLowerCase()) || "yes".equals(str.toLowerCase()) || "1".equals(str.toLowerCase())) {
					result = true;
				} else if ("off".equals(str.toLowerCase()) || "no".equals(str.toLowerCase()) || "0".equals(str.toLowerCase())) {
					result = false;
				} else {
					result = Boolean.parseBoolean(str);
				}
			}
		}
		return result;
	}
	
	public static void reload() {
		ConfigStore.load(false, callback);
	}
	
	

	/**
	 * 设置数据更新通知
	 */
	public static void setCallback(UpdateCallback updateCallback) {
		callback = updateCallback;
	}


}
