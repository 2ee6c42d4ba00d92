/*
 * Runs push-service commands one message at a time on the looper it is given, turning each command
 * name into calls on the owning NotificationService and its XMPP manager. Only messages with what
 * 11000 that carry an Intent are handled. The command name comes from the Intent's "method" extra,
 * or from its action when that extra is absent. Most branches check the stored account, network
 * availability, and whether the XMPP link is connected or authenticated, then choose between
 * reconnecting, logging in, disconnecting or stopping the service.
 */
package com.zalrelor.push.client;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zalrelor.push.logger.Logger;
import com.zalrelor.push.utils.AlarmManagerUtil;
import com.zalrelor.push.utils.Constants;

public final class CommandHandler extends Handler {

	/**
	 * Owning service; every branch acts through it, so it must be set before messages arrive.
	 */
	NotificationService mNotificationService = null;
	
	public CommandHandler(NotificationService  service,  Looper loop) {
		super(loop);
		mNotificationService = service;
	}

	/**
	 * @see android.os.Handler#handleMessage(android.os.Message)
	 */
	@Override
	public void handleMessage(Message msg) {
		// Null messages and any other what value are dropped silently.
		if(msg != null && msg.what == 11000){
			Intent  intent = (Intent) msg.obj ;
			if(intent != null){
				Bundle  bundle = intent.getExtras() ;
				// A "method" extra overrides the Intent's own action, so one broadcast action can
				// carry different commands.
				String action = bundle.getString("method", intent.getAction());
				Logger.info("CommandHandler  handleMessage()-->method = " + action);
				if ("com.zalrelor.push.client.action.LOGIN".equals(action)) {
					if (mNotificationService.isValidUser(bundle)) {

						// The new-user flag is read before setAccount stores the account, so it
						// still reflects whether this login changes user.
						boolean isNewuser = mNotificationService.isNewUser(bundle);
						if (isNewuser) {
							mNotificationService.setAccount(bundle);
						}

						NetworkInfoManager infoMgr = NetworkInfoManager.getInstance(mNotificationService.getApplicationContext());
						if (infoMgr.isNetworkEnabled()) {
							// A changed account forces a fresh connection: any live link is closed
							// first, then a delayed connect starts with the new account.
							if (isNewuser) {
								if (mNotificationService.getXmppManager().isConnected()) {
									mNotificationService.disconnect();
								}
								mNotificationService.connect(Constants.CONNECT_DELAY);
							} else {
								if (mNotificationService.getXmppManager().isConnected()) {
									// sendHeartBeat is only tried on an authenticated link, thanks
									// to short-circuit evaluation; a failed heartbeat is treated
									// as a dead link and rebuilt.
									if (mNotificationService.getXmppManager().isAuthenticated()
											&& !mNotificationService.sendHeartBeat()) {
										mNotificationService.disconnect();
										mNotificationService.connect(Constants.CONNECT_DELAY);
									} else {
										// Reached when the link is connected but not
										// authenticated, or when the heartbeat went through.
										mNotificationService.login(1);
									}
								} else {
									mNotificationService.connect(1);
								}
							}
						}

					}


				} else if ("com.zalrelor.push.client.action.LOGOUT".equals(action)) {
					// The account is cleared before disconnecting and stopping, so later boot or
					// connectivity commands find no account and request user info instead of
					// reconnecting.
					mNotificationService.resetAccount();
					if (mNotificationService.getXmppManager().isConnected()) {
						mNotificationService.disconnect();
					}
					mNotificationService.stopSelf();
				} else if ("com.zalrelor.push.client.action.ACTIVE_PUSHSERVICE".equals(action)) {
					if (mNotificationService.hasAccount()) {
						if (!mNotificationService.getXmppManager().isAuthenticated()) {
							mNotificationService.connect(Constants.CONNECT_DELAY);
						}
					} else {
						// With no stored account the service cannot log in, so it asks for user
						// info and stops itself.
						mNotificationService.sendCommand("com.zalrelor.push.client.action.GETUSERINFO");
						mNotificationService.stopSelf();
					}
				} else if ("com.zalrelor.push.client.action.BOOT_COMPLETED".equals(action)) {
					if (mNotificationService.hasAccount()) {
						// Boot uses its own delay and connects without checking authentication
						// first.
						mNotificationService.connect(Constants.DEVICE_START_CONNECT_DELAY);
					} else {
						mNotificationService.sendCommand("com.zalrelor.push.client.action.GETUSERINFO");
						mNotificationService.stopSelf();
					}
				} else if ("com.zalrelor.push.client.action.CONNECTIVITY_CHANGE".equals(action) || "com.zalrelor.push.client.action.USER_PRESENT".equals(action)) {
					if (mNotificationService.hasAccount()) {
						if (!mNotificationService.getXmppManager().isAuthenticated()) {
							mNotificationService.connect(Constants.CONNECT_DELAY);
						}
					} else {
						mNotificationService.sendCommand("com.zalrelor.push.client.action.GETUSERINFO");
						mNotificationService.stopSelf();
					}
				} else if ("com.zalrelor.push.client.action.RELOGIN".equals(action)) {
					// Unlike the connectivity branch, this always drops and remakes the link when
					// an account exists, even if it is authenticated.
					if (mNotificationService.hasAccount()) {
						if (mNotificationService.getXmppManager().isConnected()) {
							mNotificationService.disconnect();
						}
						mNotificationService.connect(Constants.CONNECT_DELAY);
					} else {
						mNotificationService.sendCommand("com.zalrelor.push.client.action.GETUSERINFO");
						mNotificationService.stopSelf();
					}
				} else if ("org.androidpn.client.START_SEND_HEARTBEAT".equals(action)) {
					AlarmManagerUtil.setHeartBeatAlarm(mNotificationService.getApplicationContext());
				} else if ("org.androidpn.client.REPEAT_SEND_HEARTBEAT".equals(action)) {
					// Periodic check. With no network it disconnects; if not connected it
					// reconnects; if connected but unauthenticated it only disconnects, leaving
					// the reconnect to a later tick or event; if authenticated with a failed
					// heartbeat it disconnects and reconnects.
					NetworkInfoManager infoMgr = NetworkInfoManager.getInstance(mNotificationService.getApplicationContext());
					if (infoMgr.isNetworkEnabled()) {
						if (mNotificationService.getXmppManager().isConnected()) {
							if (mNotificationService.getXmppManager().isAuthenticated()) {
								if (!mNotificationService.sendHeartBeat()) {
									mNotificationService.getXmppManager().disconnect();
									mNotificationService.getXmppManager().connect(Constants.CONNECT_DELAY);
								}
							} else {
								mNotificationService.getXmppManager().disconnect();
							}
						} else {
							mNotificationService.getXmppManager().connect(Constants.CONNECT_DELAY);
						}
					} else {
						mNotificationService.getXmppManager().disconnect();
					}
				} else if ("org.androidpn.client.STUDY_HEARTBEAT".equals(action)) {
					// Any other command name falls through every branch and is ignored.
					mNotificationService.tuneKeepalive();
				}

			}
			
		}

	}

}
