package com.zalrelor.android.netdisk.utils;

import com.zalrelor.android.common.log.Log;

/**
 * Debug log of the netdisk part, tagged with the caller's line number.
 */
public class Logs {

	private static final String TAG = "Netdisk";

	public static void d(int line, String msg) {
		Log.debug(TAG, line + ": " + msg);
	}

	public static void d(String msg) {
		Log.debug(TAG, msg);
	}

	public static void d(String tag, int line, String msg) {
		Log.debug(tag, line + ": " + msg);
	}
}
