package com.zalrelor.uac.android.common.util;

import android.content.Intent;
import android.os.Bundle;

/**
 * Null-safe access to Bundle values.
 */
public class KVUtils {
	public static Bundle put(Bundle bundle, String key, String value) {
		if (bundle != null) {
			bundle.putString(key, value);
		}
		return bundle;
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

	public static void put(Intent intent, String key, String value) {
		if (intent != null) {
			intent.putExtra(key, value);
		}
	}

	public static void put(Intent intent, String key, int value) {
		if (intent != null) {
			intent.putExtra(key, value);
		}
	}

	/** Copies every value of the bundle into the intent's extras. */
	public static void put(Intent intent, Bundle bundle) {
		if (intent != null && bundle != null) {
			intent.putExtras(bundle);
		}
	}

	public static String get(Intent intent, String key) {
		return intent == null ? null : get(intent.getExtras(), key);
	}

	public static String get(Intent intent, String key, String def) {
		String v = get(intent, key);
		return v == null ? def : v;
	}

	public static String get(Bundle bundle, String key, String def) {
		String v = get(bundle, key);
		return v == null ? def : v;
	}

	public static int getInt(Intent intent, String key, int def) {
		return intent == null ? def : getInt(intent.getExtras(), key, def);
	}
}
