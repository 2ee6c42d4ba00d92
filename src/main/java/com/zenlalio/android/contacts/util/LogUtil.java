/*
 * Wraps android.util.Log under the fixed tag "CP_Contacts": verbose calls are dropped, and d, i, w
 * and e are passed straight on to Log. The timing helpers log either the current wall-clock time
 * or elapsed milliseconds. cost() keeps static lastLogTime between calls, so each call reports the
 * time since the previous cost() call.
 */
package com.zenlalio.android.contacts.util;

import android.util.Log;

public final class LogUtil {

	public static final String LOG_TAG = "CP_Contacts";
	
	
	private static final boolean PRINT_ERROR_FLAG = true;	
	private static final boolean PRINT_PERFOEMANCE_LOG = true;
	
	
	private static final String SPLITE = ": ";
	/**
	 * Static and shared by every caller; it starts at zero, so the first cost() call prints the
	 * full epoch milliseconds.
	 */
	private static long lastLogTime = 0l;

	// verbose output is disabled
	public static void v(String tag, String message) {
	}

	public static void v(String message) {
		v(LOG_TAG, message);
		
	}

	public static void d(String tag, String message) {
			Log.d(tag, message);
	}

	public static void d(String message) {
		d(LOG_TAG, message);
	}

	public static void i(String message) {
			Log.i(LOG_TAG, message);
	}

	public static void w(String message) {
		Log.w(LOG_TAG, message);
	}

	public static void e(String message) {
		Log.e(LOG_TAG, message);
	}

	public static void printError(Exception e) {
		if (PRINT_ERROR_FLAG) {
			e.printStackTrace();
		}
	}

	public static void now(String tag){
	    LogUtil.d(tag +SPLITE+System.currentTimeMillis());
	}
	
	public static void cost(String tag) {
		long current = System.currentTimeMillis();
		// For example, a previous call at 1000 ms and this one at 1250 ms logs "tag:250" under the
		// tag "time".
		d("time", tag +":" +(current-lastLogTime));
		lastLogTime = current;
	}	
	
	public static void at(String tag) {
		long current = System.currentTimeMillis();
		d("time", tag +":" +(current));
	}
	
	/**
	 * 
	 * @param what  标记id
	 * @param startTime 开始时间
	 */
	public static void printPerformance(int what, long startTime){	    
	    if(PRINT_PERFOEMANCE_LOG){
			long endTime = System.currentTimeMillis();
			String tag = "performance";
			// The elapsed time is now minus the caller's startTime; for example, what 7, start 500
			// and end 620 log "7:120ms" at error level.
			Log.e(tag, what+":"+(endTime-startTime)+"ms");
	    }
	}  	
	
}
