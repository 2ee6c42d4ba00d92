package com.zalrelor.push.diagnosis;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zalrelor.push.client.NotificationService;
import com.zalrelor.push.logger.Logger;

/**
 * Receives diagnosis requests of the push server and writes them, with the client's state, to
 * the push log.
 */
public final class DiagnosisReceiver extends BroadcastReceiver {

	private final NotificationService mService;

	public DiagnosisReceiver(NotificationService service) {
		mService = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle content = intent.getBundleExtra("DIAGNOSIS_CONTENT");
		Logger.info("DiagnosisReceiver onReceive()-->action = " + intent.getAction() + ", content = "
				+ (content == null ? null : content.getString("DIAGNOSIS_CONTENT")) + ", clientId = "
				+ mService.getClientId() + ", authenticated = " + mService.getXmppManager().isAuthenticated());
	}
}
