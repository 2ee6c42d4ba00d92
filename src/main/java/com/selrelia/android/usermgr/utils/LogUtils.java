package com.selrelia.android.usermgr.utils;

import android.util.Log;

/**
 * Log helper of the user-centre SDK.
 */
public class LogUtils {
	private static final String TAG = "UserMgr";

	public static void v(String tag, String msg) {
		Log.v(TAG, tag + ": " + msg);
	}

	public static void d(String tag, String msg) {
		Log.d(TAG, tag + ": " + msg);
	}

	public static void i(String tag, String msg) {
		Log.i(TAG, tag + ": " + msg);
	}

	public static void e(String tag, String msg) {
		Log.e(TAG, tag + ": " + msg);
	}
}
