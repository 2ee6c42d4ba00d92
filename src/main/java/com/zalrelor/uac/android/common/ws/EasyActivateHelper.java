package com.zalrelor.uac.android.common.ws;

import android.content.Context;
import android.os.Handler;

import com.selrelia.android.usermgr.jar.UserMgr;
import com.selrelia.android.usermgr.jar.UserMgrCallback;

import java.util.HashMap;

/**
 * One-step activation: signs in with this phone's checked number through the user centre's
 * quick login; the result goes to the listener on the handler's thread.
 */
public class EasyActivateHelper {
	private final Context context;
	private final Handler handler;
	private final BasicWsApi.OnActivateListener listener;

	private EasyActivateHelper(Context context, Handler handler, BasicWsApi.OnActivateListener listener) {
		this.context = context.getApplicationContext();
		this.handler = handler;
		this.listener = listener;
	}

	public static EasyActivateHelper get(Context context, String appId, SMSHelper sms, WsApi wsApi,
			Handler handler, BasicWsApi.OnActivateListener listener) {
		return new EasyActivateHelper(context, handler, listener);
	}

	public void execute() {
		new Thread(new Runnable() {
			public void run() {
				UserMgr.getUserMgr(context).quickLogin("0001", new UserMgrCallback() {
					public void acitonQuickLoginResult(String type, final String message, final String phone,
							final boolean result) {
						final HashMap<String, String> info = UserMgr.getUserMgr(context).getUserInfo();
						Runnable tell = new Runnable() {
							public void run() {
								if (result && info != null) {
									listener.onDone(0, info.get("userid"), info.get("serverid"), info.get("session"));
								} else {
									listener.onDone(BasicWsApi.code(message), phone, null, null);
								}
							}
						};
						if (handler != null) {
							handler.post(tell);
						} else {
							tell.run();
						}
					}
				});
			}
		}).start();
	}
}
