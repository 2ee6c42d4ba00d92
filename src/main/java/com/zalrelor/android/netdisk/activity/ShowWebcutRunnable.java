/*
 * Makes the activity's webcut button visible; FetchListRunnable posts it to the UI thread when no
 * network is available.
 */
package com.zalrelor.android.netdisk.activity;

import android.view.View;

class ShowWebcutRunnable implements Runnable {

	final FetchListRunnable fetcher;

	ShowWebcutRunnable(FetchListRunnable fetcher) {
		this.fetcher = fetcher;
	}

	@Override
	public void run() {
		fetcher.activity.webcutBtn.setVisibility(View.VISIBLE);
	}

}
