package com.zalrelor.push.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.selrelia.android.usermgr.jar.UserMgr;
import com.zalrelor.android.usermgr.model.PushClientWrapper;
import com.zalrelor.push.logger.Logger;

import java.util.HashMap;

/**
 * Answers the push service's request for the account (GETUSERINFO, sent when it has none): when
 * a user is logged in to the app, the service is asked to log in to the push server with the
 * user's id and session.
 */
public final class GetUserInfoReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		HashMap<String, String> info = UserMgr.getUserMgr(context).getUserInfo();
		String username = info == null ? null : info.get("userid");
		String session = info == null ? null : info.get("session");
		Logger.info("GetUserInfoReceiver onReceive()-->logged in = " + !TextUtils.isEmpty(session));
		if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(session)) {
			PushClientWrapper.sendPushclientLogin(context, username, session);
		}
	}
}
