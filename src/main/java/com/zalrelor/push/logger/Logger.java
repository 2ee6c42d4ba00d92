package com.zalrelor.push.logger;

import android.content.Context;
import android.util.Log;

/**
 * Log output of the push client.
 */
public final class Logger {

	private static final String TAG = "AndroidPush";

	private Logger() {
	}

	public static void initLog(Context context) {
		Log.i(TAG, "log started");
	}

	public static void uninitLog() {
		Log.i(TAG, "log stopped");
	}

	public static void info(String msg) {
		Log.i(TAG, msg);
	}
}
