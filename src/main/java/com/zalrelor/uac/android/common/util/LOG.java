package com.zalrelor.uac.android.common.util;

import android.util.Log;

/**
 * Log helper of the account SDK.
 */
public class LOG {
	private static final String TAG = "UAC";

	public static void d(String tag, String msg) {
		Log.d(TAG, tag + ": " + msg);
	}

	public static void i(String tag, String msg) {
		Log.i(TAG, tag + ": " + msg);
	}

	public static void w(String tag, String msg) {
		Log.w(TAG, tag + ": " + msg);
	}

	public static void w(String tag, String msg, Throwable t) {
		Log.w(TAG, tag + ": " + msg, t);
	}

	public static void e(String tag, String msg) {
		Log.e(TAG, tag + ": " + msg);
	}

	public static void e(String tag, String msg, Throwable t) {
		Log.e(TAG, tag + ": " + msg, t);
	}
}
