/*
 * Hides the activity's webcut button; FetchListRunnable posts it to the UI thread just before a
 * network listing starts.
 */
package com.zalrelor.android.netdisk.activity;

import android.view.View;

class HideWebcutRunnable implements Runnable {

	final FetchListRunnable fetcher;

	HideWebcutRunnable(FetchListRunnable fetcher) {
		this.fetcher = fetcher;
	}

	@Override
	public void run() {
		fetcher.activity.webcutBtn.setVisibility(View.GONE);
	}

}
