package com.miraro.logger;

import android.util.Log;

/**
 * Log output of the update SDK.
 */
public final class Logger {

	private static final String TAG = "MiraroSdk";

	private Logger() {
	}

	public static void info(String msg) {
		Log.i(TAG, msg);
	}
}
