package com.zalrelor.uac.android.common.util;

import android.content.Context;

/**
 * The application context the account SDK was started with.
 */
public class ContextUtils {
	private static Context sContext;

	public static void setContext(Context context) {
		sContext = context;
	}

	public static Context getContext() {
		return sContext;
	}
}
