/*
 * Refreshes one folder listing from the server when a network is available, first posting a
 * runnable that hides the webcut button; with no network it only posts the runnable that shows
 * that button.
 */
package com.zalrelor.android.netdisk.activity;

import android.text.TextUtils;

import com.zalrelor.android.netdisk.controller.Controller;
import com.zalrelor.android.netdisk.utils.SystemUtils;

class FetchListRunnable implements Runnable {

	final NetDiskHomeActivity activity;

	final String path;


	FetchListRunnable(NetDiskHomeActivity activity, String path) {
		this.activity = activity;
		this.path = path;
	}

	@Override
	public void run() {
		// TextUtils.isEmpty is true for both null and "", so either one skips the whole method,
		// including any button change.
		if (!TextUtils.isEmpty(path)) {
			if (SystemUtils.isNetworkAvailable(activity.getApplicationContext())) {
				activity.runOnUiThread(new HideWebcutRunnable(this));
				Controller.getInstance().list(activity.getApplicationContext(),
						path);
			} else {
				activity.runOnUiThread(new ShowWebcutRunnable(this));
			}
		}
	}

}
