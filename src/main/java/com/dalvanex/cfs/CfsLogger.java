package com.dalvanex.cfs;

import com.zalrelor.android.common.log.Log;

/**
 * Log of the file-service client; messages above the chosen level (1 error .. 4 trace) are dropped.
 */
public class CfsLogger {

	private final String tag;
	private final int level;

	private CfsLogger(String tag, int level) {
		this.tag = tag;
		this.level = level;
	}

	public static CfsLogger getInstance(Class<?> cls, String localDir, String logFileName) {
		return new CfsLogger(cls.getSimpleName(), Log.DEBUG);
	}

	public static CfsLogger getInstance(Class<?> cls, String localDir, String logFileName, int level) {
		return new CfsLogger(cls.getSimpleName(), level);
	}

	public void error(String msg) {
		Log.error(tag, msg);
	}

	public void error(String msg, Throwable t) {
		Log.error(tag, msg, t);
	}

	public void info(String msg) {
		if (level >= Log.INFO) {
			Log.info(tag, msg);
		}
	}

	public void debug(String msg) {
		if (level >= Log.DEBUG) {
			Log.debug(tag, msg);
		}
	}
}
