/*
 * Runs on the UI thread after a failed bind. It shows a short toast, refreshes the activity and
 * then goes back to the previous screen, logging any exception instead of letting it escape.
 */
package com.zalrelor.android.netdisk.activity;

import android.widget.Toast;

import com.android.coolwind.R;
import com.zalrelor.android.common.log.Log;

class BindFailedRunnable implements Runnable {

	final BindResultListener listener;

	BindFailedRunnable(BindResultListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		try {
			Toast.makeText(
					listener.bindRunnable.activity,
					listener.bindRunnable.activity.getString(R.string.zalrelor_netdisk_tip_bind_exception),
					Toast.LENGTH_SHORT).show();
			listener.bindRunnable.activity.refresh();
			listener.bindRunnable.activity.backToLast();
		} catch (Exception e) {
			Log.error("NetDiskHomeActivity", "bindResult Exception", e);
		}
	}

}
