/*
 * Background task that sends stored events when the device has a network connection and at least
 * 30 time units, logged as seconds, have passed since DCMessageReceiver.lastReceiveTime. After
 * sendEvents returns without an exception, it resets that shared timestamp, so repeated triggers
 * inside the window do nothing.
 */
package com.dataeye;

import android.content.Context;
import android.os.AsyncTask;

import com.dataeye.core.CommonUtils;
import com.dataeye.core.DCLog;
import com.dataeye.core.SdkConfig;

class NetworkReceiveTask extends AsyncTask<Object, Void, Object> {
	final DCMessageReceiver receiver;

	private final Context context;

	NetworkReceiveTask(DCMessageReceiver receiver, Context context) {
		this.receiver = receiver;
		this.context = context;
	}

	@Override
	protected Object doInBackground(Object... args) {
		if (CommonUtils.isNetworkConnected(context) && (CommonUtils.currentTime() - DCMessageReceiver.lastReceiveTime >= 30)) {
			try {
				SdkConfig.sendEvents(context);
				DCLog.info(
                       "Invoke DCMessageReceiver.receive, reason: network connected，times:" + (CommonUtils.currentTime() - DCMessageReceiver.lastReceiveTime) + "s");
				DCMessageReceiver.lastReceiveTime = CommonUtils.currentTime();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
