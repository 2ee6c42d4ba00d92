package com.zalrelor.uac.android.common.ws;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;

import com.selrelia.android.usermgr.jar.UserMgr;
import com.selrelia.android.usermgr.jar.UserMgrCallback;
import com.zalrelor.uac.android.common.provider.Provider;
import com.zalrelor.uac.android.common.provider.RTKTEntity;

import java.util.HashMap;

/**
 * The account screens' calls, answered by the app's user centre through UserMgr: the uid is the
 * user-centre server id and the ticket its session.
 */
public class WsApi extends BasicWsApi {
	private final Provider provider;

	private WsApi(Context context, Handler handler, Provider provider) {
		super(context, handler);
		this.provider = provider;
	}

	public static WsApi get(Context context, Handler handler, Provider provider) {
		return new WsApi(context, handler, provider);
	}

	private HashMap<String, String> account() {
		return UserMgr.getUserMgr(context).getUserInfo();
	}

	/** Logs in and keeps the account (with its password) in the provider. */
	public void login(final String account, final String password, String appId, final OnLoginListener listener) {
		UserMgr.getUserMgr(context).companyLogin("0001", account, password, new UserMgrCallback() {
			public void actionKyhLogin(final String message) {
				final HashMap<String, String> info = account();
				final boolean ok = UserMgr.SUCCESS.equals(message) && info != null;
				if (ok && provider != null) {
					provider.putRTKT(new RTKTEntity(account, password, info.get("serverid"), info.get("session")));
				}
				post(new Runnable() {
					public void run() {
						listener.onDone(ok ? 0 : code(message), ok ? info.get("serverid") : null,
								ok ? info.get("session") : null);
					}
				});
			}
		});
	}

	/** Logs the same account in again; a null password reuses the one kept at login. */
	public void relogin(String account, String uid, String password, String appId, final OnReloginListener listener) {
		String pwd = password;
		if (pwd == null && provider != null) {
			RTKTEntity kept = provider.getRTKT();
			pwd = kept == null ? null : kept.getPwd();
		}
		login(account, pwd, appId, new OnLoginListener() {
			public void onDone(int code, String newUid, String rtkt) {
				listener.onDone(code, rtkt);
			}
		});
	}

	/** Checks the password with the user centre, then logs out. */
	public void logout(final String uid, String tkt, final String password, String appId, final OnCommonListener listener) {
		checkPassword(uid, null, password, appId, new OnCommonListener() {
			public void onDone(int code) {
				if (code != 0) {
					listener.onDone(code);
					return;
				}
				UserMgr.getUserMgr(context).userLogOut("0001", new UserMgrCallback() {
					public void actionLogOut(final boolean result, final String message) {
						if (result && provider != null) {
							provider.clearRTKT();
						}
						post(new Runnable() {
							public void run() {
								listener.onDone(result ? 0 : code(message));
							}
						});
					}
				});
			}
		});
	}

	public void checkPassword(String uid, String account, String password, String appId, final OnCommonListener listener) {
		UserMgr.getUserMgr(context).checkNetPassword("0001", uid, password, new UserMgrCallback() {
			public void checkNetPwdResult(final String message) {
				post(new Runnable() {
					public void run() {
						listener.onDone(UserMgr.SUCCESS.equals(message) ? 0 : code(message));
					}
				});
			}
		});
	}

	/** The name of the app asking (this app's label). */
	public void getAppInfo(String appId, final OnBundleListener listener) {
		ApplicationInfo ai = context.getApplicationInfo();
		final Bundle out = new Bundle();
		out.putString("appid", appId);
		out.putString("appname", String.valueOf(context.getPackageManager().getApplicationLabel(ai)));
		post(new Runnable() {
			public void run() {
				listener.onDone(0, out);
			}
		});
	}

	/** Sends an activation code to phone, to bind it to the account uid (a temporary account upgrading). */
	public void forwardPhoneGetActivateCode(String phone, String appId, final OnCommonListener listener) {
		HashMap<String, String> info = account();
		UserMgr.getUserMgr(context).sendBindTel(info == null ? "" : info.get("serverid"), phone, "0001",
				new UserMgrCallback() {
					public void actionSendBindTelResult(final String message, final boolean result) {
						post(new Runnable() {
							public void run() {
								listener.onDone(result ? 0 : code(message));
							}
						});
					}
				});
	}

	/** Binds phone to the account uid with the activation code, then sets its password. */
	public void bindPhone(String phone, String authCode, final String uid, final String password, String appId,
			final OnCommonListener listener) {
		UserMgr.getUserMgr(context).conBindTelCode(uid, phone, authCode, new UserMgrCallback() {
			public void actionConBindTelCodeResult(final String message, boolean result) {
				if (!result) {
					post(new Runnable() {
						public void run() {
							listener.onDone(code(message));
						}
					});
					return;
				}
				UserMgr.getUserMgr(context).setPassword(uid, password, new UserMgrCallback() {
					public void actionSetPasswordResult(final String message, final boolean result) {
						post(new Runnable() {
							public void run() {
								listener.onDone(result ? 0 : code(message));
							}
						});
					}
				});
			}
		});
	}
}
