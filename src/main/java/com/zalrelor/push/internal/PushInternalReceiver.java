package com.zalrelor.push.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.zalrelor.push.client.NotificationService;
import com.zalrelor.push.logger.Logger;
import com.zalrelor.push.sdk.PushManager;

/**
 * Receives the push server's commands (msgType PushCmd): the content names a push client action
 * (for example com.zalrelor.push.client.action.RELOGIN), which is handed to the service.
 */
public final class PushInternalReceiver extends BroadcastReceiver {

	private final NotificationService mService;

	public PushInternalReceiver(NotificationService service) {
		mService = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String command = intent.getStringExtra("pushcmd_content");
		Logger.info("PushInternalReceiver onReceive()-->command = " + command);
		if (!TextUtils.isEmpty(command) && command.startsWith("com.zalrelor.push.client.action.")) {
			Bundle data = new Bundle();
			data.putString("method", command.trim());
			PushManager.startTargetService(mService, NotificationService.class, data);
		}
	}
}
