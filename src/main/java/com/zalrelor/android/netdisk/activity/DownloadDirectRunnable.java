/*
 * Asks the Controller to download one server file directly, tagging the request with the
 * activity's class name. HomeNetDiskCallback.downloadFileDirectlyCallback compares that name
 * before it closes the progress dialog and opens the file.
 */
package com.zalrelor.android.netdisk.activity;

import com.zalrelor.android.netdisk.controller.Controller;

class DownloadDirectRunnable implements Runnable {

	final NetDiskHomeActivity activity;
	
	final String serverPath;

	DownloadDirectRunnable(NetDiskHomeActivity activity, String serverPath) {
		this.activity = activity;
		this.serverPath = serverPath;
	}

	@Override
	public void run() {
		Controller.getInstance().downloadFileDirectly(
				activity.getApplicationContext(), serverPath,
				activity.getClass().getName(), activity.downloadFileListener);
	}

}
