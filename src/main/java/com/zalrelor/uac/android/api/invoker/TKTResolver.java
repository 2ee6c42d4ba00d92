package com.zalrelor.uac.android.api.invoker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.selrelia.android.usermgr.jar.UserMgr;
import com.selrelia.android.usermgr.jar.UserMgrCallback;
import com.zalrelor.uac.android.api.ErrInfo;
import com.zalrelor.uac.android.api.OnResultListener;
import com.zalrelor.uac.android.api.ResultFutureHandler;
import com.zalrelor.uac.android.common.util.KVUtils;
import com.zalrelor.uac.android.common.util.TextUtils;

import java.util.HashMap;

/**
 * Answers the account requests of Zalrelor2 from the app's own user-centre login (UserMgr): the
 * ticket (tkt) is the user-centre session and uid its server id. Runs on the caller's worker thread.
 */
public class TKTResolver {
	/** Activity that signs a user in. */
	public static final String LOGIN_SCREEN = "com.zalrelor.android.usermgr.activity.AndroidLoginScreen";
	/** Activity that shows the signed-in user. */
	public static final String USER_SCREEN = "com.zalrelor.android.cooperation.activity.CooperationPersonalInfoActivity";

	private final Context context;

	private TKTResolver(Context context) {
		this.context = context;
	}

	public static TKTResolver get(Context context) {
		return new TKTResolver(context);
	}

	/** One sign-in serves every app on the device. */
	public boolean isSSOEnabled(Bundle input) {
		return true;
	}

	private Bundle account(Bundle input) {
		HashMap<String, String> info = UserMgr.getUserMgr(context).getUserInfo();
		if (info == null) {
			return null;
		}
		Bundle out = new Bundle();
		out.putString("appId", KVUtils.get(input, "appId"));
		out.putString("uid", info.get("serverid"));
		out.putString("username", info.get("userid"));
		out.putString("nickname", info.get("cynickname"));
		out.putString("tkt", info.get("session"));
		out.putString("accessToken", info.get("session"));
		return out;
	}

	private void startScreen(Context ctx, String className) {
		Intent intent = new Intent();
		intent.setClassName(context.getPackageName(), className);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			ctx.startActivity(intent);
		} catch (RuntimeException e) {
			// no such screen in this build
		}
	}

	private void answer(Bundle input, ResultFutureHandler<Bundle> future) {
		Bundle out = account(input);
		if (out == null) {
			future.onError(new ErrInfo(ErrInfo.NOT_LOGIN));
		} else {
			future.onResult(out);
		}
	}

	public void getDefaultAccount(Context ctx, Bundle input, ResultFutureHandler<Bundle> future) {
		answer(input, future);
	}

	/** Answers the logged-in account (appId, uid, username, tkt) to listener, or NOT_LOGIN. */
	public void login(Context ctx, Bundle input, OnResultListener listener) {
		Bundle out = account(input);
		if (out == null) {
			listener.onError(new ErrInfo(ErrInfo.NOT_LOGIN));
		} else {
			listener.onResult(out);
		}
	}

	public void getTKTCached(Context ctx, Bundle input, ResultFutureHandler<Bundle> future) {
		answer(input, future);
	}

	/**
	 * With "username" and "password" in the input this logs in; otherwise it answers the current
	 * login, or opens the login screen and reports NOT_LOGIN.
	 */
	public void relogin(Context ctx, Bundle input, ResultFutureHandler<Bundle> future) {
		String name = KVUtils.get(input, "username");
		String pwd = KVUtils.get(input, "password");
		if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(pwd)) {
			final String[] code = new String[1];
			UserMgr.getUserMgr(context).companyLogin("0001", name, pwd, new UserMgrCallback() {
				public void actionKyhLogin(String message) {
					code[0] = message;
				}
			});
			if (!UserMgr.SUCCESS.equals(code[0])) {
				future.onError(new ErrInfo(parse(code[0])));
				return;
			}
		} else if (account(input) == null) {
			startScreen(ctx, LOGIN_SCREEN);
		}
		answer(input, future);
	}

	/** Checks the password ("authenticateType" pwd) of the logged-in user with the user centre. */
	public void authenticate(Context ctx, Bundle input, ResultFutureHandler<Bundle> future) {
		Bundle out = account(input);
		String pwd = KVUtils.get(input, "password");
		if (out == null) {
			future.onError(new ErrInfo(ErrInfo.NOT_LOGIN));
			return;
		}
		if (TextUtils.isEmpty(pwd)) {
			future.onError(new ErrInfo(ErrInfo.BAD_PARAMETER));
			return;
		}
		final String[] code = new String[1];
		UserMgr.getUserMgr(context).checkNetPassword("0001", out.getString("uid"), pwd, new UserMgrCallback() {
			public void checkNetPwdResult(String message) {
				code[0] = message;
			}
		});
		if (UserMgr.SUCCESS.equals(code[0])) {
			future.onResult(out);
		} else {
			future.onError(new ErrInfo(parse(code[0])));
		}
	}

	public void logout(Context ctx, Bundle input, ResultFutureHandler<Bundle> future) {
		final String[] code = new String[1];
		UserMgr.getUserMgr(context).userLogOut("0001", new UserMgrCallback() {
			public void actionLogOut(boolean result, String message) {
				code[0] = message;
			}
		});
		if (UserMgr.SUCCESS.equals(code[0])) {
			future.onResult(new Bundle());
		} else {
			future.onError(new ErrInfo(parse(code[0])));
		}
	}

	/** Opens the user's account screen, or the login screen when nobody is logged in. */
	public void showUserInfo(Context ctx, Bundle input, ResultFutureHandler<Bundle> future) {
		Bundle out = account(input);
		startScreen(ctx, out == null ? LOGIN_SCREEN : USER_SCREEN);
		if (out == null) {
			future.onCancel();
		} else {
			future.onResult(out);
		}
	}

	private static int parse(String code) {
		try {
			return Integer.parseInt(code);
		} catch (RuntimeException e) {
			return ErrInfo.INTERNAL;
		}
	}
}
