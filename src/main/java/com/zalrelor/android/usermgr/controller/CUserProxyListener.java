/*
 * Fans out login, logout and account-info events to registered CUserResult callbacks through one
 * shared instance. Callers register and unregister listeners, and each on-method snapshots the
 * current list and calls the matching callback on every non-null entry, in the order the entries
 * were added.
 */
package com.zalrelor.android.usermgr.controller;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CUserProxyListener {

	private static final CUserProxyListener mIns = new CUserProxyListener();

	public static CUserProxyListener getIns() {
		return mIns;
	}

	/**
	 * Duplicates are kept, so a listener added twice is called twice per event, and remove drops
	 * only its first occurrence.
	 */
	private final ArrayList<CUserResult> mListeners = new ArrayList<CUserResult>();

	public void addResultCallback(CUserResult listener) {
		mListeners.add(listener);
	}

	public void removeResultCallback(CUserResult listener) {
		mListeners.remove(listener);
	}

	private CUserProxyListener() {
	}

	public void onLoginProgress(Context context, String code, int retCode,
			HashMap<String, String> userinfo) {
		// Iterating a copy lets a callback add or remove listeners during dispatch without a
		// ConcurrentModificationException; such changes take effect from the next event.
		@SuppressWarnings("unchecked")
		List<CUserResult> temps = (List<CUserResult>) mListeners.clone();
		for (CUserResult item : temps) {
			if (item != null) {
				item.onLoginCallback(context, code, retCode, userinfo);
			}
		}
	}

	public void onUserinfoChange(Context context, String code,
			HashMap<String, String> userinfo) {
		@SuppressWarnings("unchecked")
		List<CUserResult> temps = (List<CUserResult>) mListeners.clone();
		for (CUserResult item : temps) {
			if (item != null) {
				item.onUserinfoChangeCallback(context, code, userinfo);
			}
		}
	}

	public void onLogoutProgress(Context context, String id) {
		@SuppressWarnings("unchecked")
		List<CUserResult> temps = (List<CUserResult>) mListeners.clone();
		for (CUserResult item : temps) {
			if (item != null) {
				item.onLogoutCallback(context, id);
			}
		}
	}
}
