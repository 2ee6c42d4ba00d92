/*
 * Performs the Baidu account binding on a worker thread and hands the result to a
 * BindResultListener, which keeps this runnable so it can reach the activity and the context.
 */
package com.zalrelor.android.netdisk.activity;

import android.content.Context;
import android.os.Looper;

import com.zalrelor.android.netdisk.model.NetOperationImpl;

class BindBaiduRunnable implements Runnable {

	final Context context;

	final NetDiskHomeActivity activity;


	BindBaiduRunnable(NetDiskHomeActivity activity,
			Context context) {
		this.activity = activity;
		this.context = context;
	}

	@Override
	public void run() {
		Looper.prepare();
		NetOperationImpl.getInstance().bindBaidu(context,
				new BindResultListener(this));
		// Looper.prepare and Looper.loop turn this worker thread into a message loop for the bind
		// call; loop() blocks, so run() returns only after this thread's Looper quits.
		Looper.loop();

	}

}
