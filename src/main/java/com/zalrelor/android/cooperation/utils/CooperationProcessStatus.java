package com.zalrelor.android.cooperation.utils;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The screens of the account process that are open; each joins on creation and quits when it ends.
 */
public class CooperationProcessStatus {
	private static CooperationProcessStatus sInstance;
	private final Set<String> mScreens = new LinkedHashSet<String>();

	public static synchronized CooperationProcessStatus getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new CooperationProcessStatus();
		}
		return sInstance;
	}

	public synchronized void join(String screen) {
		mScreens.add(screen);
	}

	public synchronized void quit(String screen) {
		mScreens.remove(screen);
	}
}
