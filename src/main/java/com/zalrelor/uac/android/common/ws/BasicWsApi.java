package com.zalrelor.uac.android.common.ws;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.selrelia.android.usermgr.client.bean.IUserFiendsInfos;
import com.selrelia.android.usermgr.jar.UserMgr;
import com.selrelia.android.usermgr.jar.UserMgrCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Account web-service calls, answered by the app's user centre through UserMgr. Listeners are
 * called on the handler's thread when one is given. A code is 0 on success, else the user
 * centre's return code (its "no such account" 1102 and "wrong password" 1103 as the account
 * codes 1012 and 1013 that the screens' prompts know).
 */
public class BasicWsApi {
	public interface OnBundleListener {
		void onDone(int code, Bundle output);
	}

	public interface OnGetUserLogoListener {
		void onDone(int code, String photoPath);
	}

	public interface OnCommonListener {
		void onDone(int code);
	}

	public interface OnLoginListener {
		void onDone(int code, String uid, String rtkt);
	}

	public interface OnReloginListener {
		void onDone(int code, String rtkt);
	}

	public interface OnActivateListener {
		void onDone(int code, String username, String uid, String rtkt);
	}

	protected final Context context;
	private final Handler handler;

	public BasicWsApi(Context context, Handler handler) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.handler = handler;
	}

	protected void post(Runnable r) {
		if (handler != null) {
			handler.post(r);
		} else {
			r.run();
		}
	}

	protected static int code(String message) {
		try {
			int code = Integer.parseInt(message);
			return code == 1102 ? 1012 : code == 1103 ? 1013 : code;
		} catch (RuntimeException e) {
			return 2;
		}
	}

	private void userInfo(String uid, final boolean detail, final OnBundleListener listener) {
		UserMgr.getUserMgr(context).getUserNetInfo(uid, new UserMgrCallback() {
			public void actionGetNetUserInfoResult(final String message, final IUserFiendsInfos infos,
					final boolean result) {
				post(new Runnable() {
					public void run() {
						Bundle out = null;
						if (result) {
							out = new Bundle();
							out.putString("uid", infos.userId);
							out.putString("nickname", infos.cyNickName);
							out.putString("logo_url", infos.iconUrl);
							out.putString("headimage", infos.iconUrl);
							out.putString("phone", infos.phoneNumber);
							if (detail) {
								out.putString("sex", infos.sex);
								out.putString("birthday", infos.birthday);
								out.putString("email", infos.email);
								out.putString("mobile", infos.phoneNumber);
								out.putString("address", infos.adress);
							}
						}
						listener.onDone(result ? 0 : code(message), out);
					}
				});
			}
		});
	}

	public void getBasicUserInfo(String uid, String tkt, String appId, OnBundleListener listener) {
		userInfo(uid, false, listener);
	}

	public void getDetailUserInfo(String uid, String tkt, String appId, OnBundleListener listener) {
		userInfo(uid, true, listener);
	}

	/** Fetches the user's picture into the cache directory; a local path is passed through. */
	public void getUserLogo(final String uid, final String url, final OnGetUserLogoListener listener) {
		new Thread(new Runnable() {
			public void run() {
				String path = null;
				if (url != null && new File(url).isFile()) {
					path = url;
				} else if (url != null) {
					File f = new File(context.getCacheDir(), "logo_" + uid);
					InputStream in = null;
					OutputStream out = null;
					try {
						in = new URL(url).openStream();
						out = new FileOutputStream(f);
						byte[] b = new byte[4096];
						int n;
						while ((n = in.read(b)) > 0) {
							out.write(b, 0, n);
						}
						out.close();
						in.close();
						path = f.getAbsolutePath();
					} catch (Exception e) {
						path = null;
					} finally {
						try {
							if (out != null) out.close();
						} catch (Exception e) {
						}
						try {
							if (in != null) in.close();
						} catch (Exception e) {
						}
					}
				}
				final String result = path;
				post(new Runnable() {
					public void run() {
						listener.onDone(result == null ? 3002 : 0, result);
					}
				});
			}
		}).start();
	}

	public void changePassword(String uid, String tkt, String oldPassword, String newPassword, String appId,
			final OnCommonListener listener) {
		UserMgr.getUserMgr(context).updateUserPassword(uid, oldPassword, newPassword, new UserMgrCallback() {
			public void actionUpdatePasswordResult(final String message, final boolean result) {
				post(new Runnable() {
					public void run() {
						listener.onDone(result ? 0 : code(message));
					}
				});
			}
		});
	}
}
