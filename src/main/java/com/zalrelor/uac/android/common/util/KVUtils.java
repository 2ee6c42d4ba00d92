package com.zalrelor.uac.android.common.util;

import android.os.Bundle;

/**
 * Null-safe access to Bundle values.
 */
public class KVUtils {
	public static void put(Bundle bundle, String key, String value) {
		if (bundle != null) {
			bundle.putString(key, value);
		}
	}

	public static void put(Bundle bundle, String key, int value) {
		if (bundle != null) {
			bundle.putInt(key, value);
		}
	}

	/** The value as text (numbers too); null when absent. */
	public static String get(Bundle bundle, String key) {
		if (bundle == null) {
			return null;
		}
		Object v = bundle.get(key);
		return v == null ? null : String.valueOf(v);
	}

	public static int getInt(Bundle bundle, String key, int def) {
		String v = get(bundle, key);
		try {
			return v == null ? def : Integer.parseInt(v);
		} catch (NumberFormatException e) {
			return def;
		}
	}
}
