/*
 * Dispatches client sign-in requests by first reading the default ticket from the provider, then
 * either calling WsApi methods or starting login, authenticate, OAuth2 or personal-center
 * activities. Each started activity gets an ActivityResponse wrapping a BasicActivityResponse,
 * whose onResult continues the flow. For example, a finished login leads to handleLoginCallback,
 * then an authorization check, then a token or code request. The "responseType" value written into
 * the caller's bundle at entry is read later by doGetTokenOrAuthCode, so it must be set before any
 * branch runs. Results reach the caller's OnInvokeListener through the callback helpers at the
 * end, which log and swallow listener exceptions.
 */
package com.zalrelor.uac.android.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import com.zalrelor.uac.android.common.aidl.OnInvokeListener;
import com.zalrelor.uac.android.common.callback.ActivityResponse;
import com.zalrelor.uac.android.common.callback.IActivityResponse;
import com.zalrelor.uac.android.common.provider.Provider;
import com.zalrelor.uac.android.common.provider.RTKTEntity;
import com.zalrelor.uac.android.common.util.KVUtils;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.TextUtils;
import com.zalrelor.uac.android.common.ws.BasicWsApi;
import com.zalrelor.uac.android.common.ws.WsApi;
import com.zalrelor.uac.android.service.provider.ComplexProvider;
import com.zalrelor.uac.android.view.PersonalCenterActivity;
import com.zalrelor.uac.android.view.login.AuthenticateActivity;
import com.zalrelor.uac.android.view.login.LoginActivity;
import com.zalrelor.uac.android.view.login.OAuth2Activity;

/**
 * 调用分发器：即：分发客户端API调用请求
 */
public class InvokeDispatcher2 {
	
	/**
	 * Log tag shared by every LOG call in this class.
	 */
	private static final String TAG = "InvokeDispatcher2";
	
	/**
	 * Holds the application context, not an activity, so every startActivity call below has to add
	 * FLAG_ACTIVITY_NEW_TASK.
	 */
	Context context = null;
	/**
	 * Source of the stored default ticket, the freshly stored ticket after a login, and cached
	 * user info.
	 */
	private Provider provider = null;
	private WsApi wsApi = null;
	
	/**
	 * Keeps the application context so the dispatcher does not hold the caller's possibly
	 * short-lived context; the provider is looked up from that same application context.
	 */
	public InvokeDispatcher2(Context context, WsApi wsApi) {
		this.context = context.getApplicationContext();
		this.wsApi = wsApi;
		this.provider = ComplexProvider.get(this.context);
	}
	
	/**
	 * （隐式）登录并获得token
	 * @param bundle 登录参数
	 * @param listener 回调函数
	 */
	public void login(final Bundle bundle, final OnInvokeListener listener) {
		// Writes into the caller's bundle itself; the same bundle is passed down every branch, and
		// doGetTokenOrAuthCode later reads this key to choose between the token and code requests.
		KVUtils.put(bundle, "responseType", "token");//隐式登录(获得token)
		// The decision order is: no ticket leads to an empty login screen; a temporary account
		// leads to a login screen prefilled with its stored user and password; an appId needing
		// authorization leads to a server check; anything else requests a token directly.
		final RTKTEntity rtkt = provider.getDefaultRTKT();
		if(null == rtkt) {
			//当前没有本地登录态（需要到账户中心进行登录并授权）
			doLoginForOAuth(bundle, null, null, listener);
		} else {
			//当前有本地登录态
			if(isTemporaryAccount(rtkt.getUser())) {
				//临时登录账户（需要到账户中心进行注册并授权）
				doLoginForOAuth(bundle, rtkt.getUser(), rtkt.getPwd(), listener);
			} else if(isUserAuthorizeRequired(KVUtils.get(bundle, "appId"))) {
				//非临时账户（可能需要到账户中心进行授权）：let's go to check authorize
				doCheckForAuthorize(bundle, rtkt, listener);
			} else {
				//直接登录：非临时账户、无需授权：let's go to get token
				doGetTokenOrAuthCode(bundle, rtkt, listener);
				// Fire-and-forget: it runs alongside the token request, and its outcome never
				// reaches the listener.
				getUserInfoIfAbsent(rtkt.getUID(), rtkt.getRTKT());
			}
		}
	}

	/**
	 * 切换账户后（隐式）登录并获得token
	 * @param bundle 登录参数
	 * @param listener 回调函数
	 */
	public void getTokenImplicitBySwitchAccount(final Bundle bundle, final OnInvokeListener listener) {
		// Unlike login, any existing ticket skips the temporary-account and authorization checks
		// and goes straight to the silent logout followed by a fresh login.
		KVUtils.put(bundle, "responseType", "token");
		final RTKTEntity rtkt = provider.getDefaultRTKT();
		if(null == rtkt) {
			//当前没有本地登录态（需要到账户中心进行登录并授权）
			doLoginForOAuth(bundle, null, null, listener);
		} else {
			doReloginBySwitchAccount(bundle, rtkt, listener);
		}
	}
	
	/**
	 * （显式）登录并获得code
	 * @param bundle 登录参数
	 * @param listener 回调函数
	 */
	public void getAuthCode(final Bundle bundle, final OnInvokeListener listener) {
		// Same decision tree as login, except that the key asks for an authorization code, so
		// doGetTokenOrAuthCode will call doGetAuthCode.
		KVUtils.put(bundle, "responseType", "code");
		final RTKTEntity rtkt = provider.getDefaultRTKT();
		if(null == rtkt) {
			//当前没有本地登录态（需要到账户中心进行登录并授权）
			doLoginForOAuth(bundle, null, null, listener);
		} else {
			//当前有本地登录态
			if(isTemporaryAccount(rtkt.getUser())) {
				//临时登录账户（需要到账户中心进行注册并授权）
				doLoginForOAuth(bundle, rtkt.getUser(), rtkt.getPwd(), listener);
			} else if(isUserAuthorizeRequired(KVUtils.get(bundle, "appId"))) {
				//非临时账户（可能需要到账户中心进行授权）：let's go to check authorize
				doCheckForAuthorize(bundle, rtkt, listener);
			} else {
				//直接登录：非临时账户、无需授权：let's go to get code
				doGetTokenOrAuthCode(bundle, rtkt, listener);
				getUserInfoIfAbsent(rtkt.getUID(), rtkt.getRTKT());
			}
		}
	
	}
	
	/**
	 * Code-returning counterpart of getTokenImplicitBySwitchAccount; only the responseType value
	 * differs.
	 */
	public void getAuthCodeBySwitchAccount(final Bundle bundle, final OnInvokeListener listener) {
		KVUtils.put(bundle, "responseType", "code");
		final RTKTEntity rtkt = provider.getDefaultRTKT();
		if(null == rtkt) {
			//当前没有本地登录态（需要到账户中心进行登录并授权）
			doLoginForOAuth(bundle, null, null, listener);
		} else {
			doReloginBySwitchAccount(bundle, rtkt, listener);
		}
	}
	
	/**
	 * 打开登录中心的个人中心界面
	 * @param bundle 打开个人中心的参数
	 * @param listener 回调函数
	 */
	public void showUserInfo(final Bundle bundle, final OnInvokeListener listener) {
		// With no stored ticket this reports error 4016 and opens nothing.
		RTKTEntity rtkt = provider.getDefaultRTKT();
		if(null == rtkt) {
			callbackError("", listener, 4016, null);
			return;
		}
		Intent intent = new Intent(context, PersonalCenterActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		// Success is reported as soon as startActivity returns, with null data, not when the
		// personal center closes.
		callbackResult("", listener, null);
	}
	
	/**
	 * Never reports an error; the answer is the string "1" or "0" under "login", not a boolean.
	 */
	public void isLogin(final Bundle bundle, final OnInvokeListener listener) {
		final RTKTEntity rtkt = provider.getDefaultRTKT();
		if(null == rtkt) {
			//当前没有本地登录态
			Bundle data = new Bundle();
			KVUtils.put(data, "login", "0");
			callbackResult("", listener, data);
		} else {
			//有登录态
			Bundle data = new Bundle();
			KVUtils.put(data, "login", "1");
			callbackResult("", listener, data);
		}
	}
	
	/**
	 * The stored ticket string is returned under the key "sid", next to "uid".
	 */
	public void getDefaultSession(final Bundle bundle, final OnInvokeListener listener) {
		final RTKTEntity rtkt = provider.getDefaultRTKT();
		if(null == rtkt) {
			//没有本地登录态
			callbackError("", listener, 4016, null);
		} else {
			//有登录态
			Bundle data = new Bundle();
			KVUtils.put(data, "uid", rtkt.getUID());
			KVUtils.put(data, "sid", rtkt.getRTKT());
			callbackResult("", listener, data);
		}
	}
	
	/**
	 * Starts AuthenticateActivity with the LOGOUT action and the current uid, username and ticket.
	 * If that succeeds, the returned data is ignored and a fresh LoginActivity is opened with
	 * nothing prefilled.
	 */
	private void doReloginBySwitchAccount(final Bundle bundle, final RTKTEntity rtkt, final OnInvokeListener listener) {
		final String uid = rtkt.getUID();
		final String tkt = rtkt.getRTKT();
		final String custom = rtkt.getUser();
		final String appId = KVUtils.get(bundle, "appId");
		// Used only in log lines and passed to callbackError.
		final String prefix = "[uid:" + uid + "][account:" + custom + "][appId:" + appId + "]";
		try {
			//静默方式切换用户
			Intent intent = new Intent(context, AuthenticateActivity.class);
			intent.setAction("com.zalrelor.uac.LOGOUT");	
			KVUtils.put(intent, bundle,"screenOrientation");
			KVUtils.put(intent, "appId", appId);
			KVUtils.put(intent, "username", custom);
			KVUtils.put(intent, "uid", uid);
			KVUtils.put(intent, "tkt", tkt);
			// Only onResult is overridden; onError and onCancel keep the base behaviour of
			// forwarding straight to the listener.
			intent.putExtra("activityResponse", 
					new ActivityResponse(new BasicActivityResponse(listener) {
				@Override
				public void onResult(Bundle data) throws RemoteException {
					doLoginForOAuth(bundle, null, null, listener);
				}
			}));
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch(Exception e) {
			LOG.e(TAG, prefix + " start authenticate activity failed(Exception)", e);
			callbackError(prefix, listener, 1, null);
		}
	}
	/**
	 * Reached when a token or code request returns a code accepted by isNeedRelogin. It starts
	 * AuthenticateActivity with the LOGIN action and, unlike the LOGOUT variant, passes no ticket.
	 */
	final void doReloginByAuthenticate(final Bundle bundle, final RTKTEntity rtkt, final OnInvokeListener listener) {
		final String uid = rtkt.getUID();
		final String user = rtkt.getUser();
		final String appId = KVUtils.get(bundle, "appId");
		final String prefix = "[uid:" + uid + "][account:" + user + "][appId:" + appId + "]";
		try {
			//静默登录
			Intent intent = new Intent(context, AuthenticateActivity.class);
			intent.setAction("com.zalrelor.uac.LOGIN");	
			KVUtils.put(intent, bundle,"screenOrientation");
			KVUtils.put(intent, "appId", appId);
			KVUtils.put(intent, "username", user);
			KVUtils.put(intent, "uid", uid);
			intent.putExtra("activityResponse", 
					new ActivityResponse(new BasicActivityResponse(listener) {
				@Override
				public void onResult(Bundle data) throws RemoteException {
					//let's go to get token or authCode
					final RTKTEntity current = provider.getRTKT();
					if(null == current) {
						callbackError(prefix, listener, 5003, null);
						return;
					}
					doGetTokenOrAuthCode(bundle, current, listener);
				}
			}));
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch(Exception e) {
			LOG.e(TAG, prefix + " start authenticate activity failed(Exception)", e);
			callbackError(prefix, listener, 1, null);
		}
	}
	
	/**
	 * 校验应用是否已表授权过
	 * @param bundle 登录参数
	 * @param rtkt 本地用户票据
	 * @param listener 登录结果回调函数
	 */
	private void doCheckForAuthorize(final Bundle bundle, final RTKTEntity rtkt, final OnInvokeListener listener) {
		// Asynchronous: the result arrives in onDone, and each branch there ends in a token
		// request, an OAuth2 screen or an error carrying the server's code.
		final String uid = rtkt.getUID();
		final String appId = KVUtils.get(bundle, "appId");
		wsApi.checkAuthorized(uid, appId, "", new BasicWsApi.OnCommonListener() {
			@Override
			public void onDone(final int resCode) {
				final String prefix = "[uid:" + uid + "][appId:" + appId + "]";
				LOG.i(TAG, prefix + " check authorized callback(" + resCode + ")");
				// Two result codes, 2034 and 2028, lead to the OAuth2 screen with countdown false;
				// any other non-zero code is passed through unchanged as the error.
				if(0 == resCode) {
					//已授权：let's go to get token
					doGetTokenOrAuthCode(bundle, rtkt, listener);
					getUserInfoIfAbsent(rtkt.getUID(), rtkt.getRTKT());
				} else if(2034 == resCode
						|| 2028 == resCode) {
					//未授权：let's go to oauth2 activity 
					doOAuthOrSwitchAccount(rtkt, bundle, false, listener);
				} else {
					//发生错误
					callbackError(prefix, listener, resCode, null);
				}
			}
		});
	}
	
	/**
	 * 通过WS获得Token或Authenticate Code
	 * @param bundle 登录参数
	 * @param rtkt 本地用户票据
	 * @param listener 登录结果回调函数
	 */
	final void doGetTokenOrAuthCode(final Bundle bundle, final RTKTEntity rtkt, final OnInvokeListener listener) {
		// Only the exact value "code" selects the code request; a missing or different value falls
		// through to the token request.
		final String responseType = KVUtils.get(bundle, "responseType");
		if(TextUtils.equal(responseType, "code")) {
			doGetAuthCode(bundle, rtkt, listener);
		} else {
			doGetTokenImplicit(bundle, rtkt, listener);
		}
	}
	
	/**
	 * 通过WS调用从账户统一中心获得Token
	 * @param bundle 登录参数
	 * @param rtkt 本地用户票据
	 * @param listener 登录结果回调函数
	 */
	private void doGetTokenImplicit(final Bundle bundle, final RTKTEntity rtkt, final OnInvokeListener listener) {
		final String uid = rtkt.getUID();
		final String tkt = rtkt.getRTKT();
		final String appId = KVUtils.get(bundle, "appId");
		wsApi.getTokenImplicit(uid, tkt, appId, "", new BasicWsApi.OnTokenListener() {
			@Override
			public void onDone(final int resCode, final String openId, final String accessToken,//
					final String refreshToken, final long expireTime) {
				// Built for logging only; it carries the openId and expiry but not the tokens.
				final String prefix = "[rcode:" + resCode + "]"//
						+ "[appId:" + appId + "]"//
						+ "[openId:" + openId + "]"//
						+ "[thirdId:" + "" + "]"//
						+ "[expiresin:" + expireTime + "]";//
				LOG.i(TAG, prefix + " get token callback");
				if(0 == resCode) {
					//登录成功：回调
					Bundle data = new Bundle();
					KVUtils.put(data, "openId", openId);
					KVUtils.put(data, "accessToken", accessToken);
					KVUtils.put(data, "refreshToken", refreshToken);
					// The expiry is stored as a long, so callers must read it with getLong.
					data.putLong("expireTimeMillis", expireTime);
					callbackResult(prefix, listener, data);
				} else if(isNeedRelogin(resCode)) {
					//RTKT无效、免登失败：重新登录
					doReloginByAuthenticate(bundle, rtkt, listener);
				} else {
					//登录失败：失败回调
					callbackError(prefix, listener, resCode, null);
				}
			}
		});
	}
	
	/**
	 * 通过WS调用从账户统一中心获得Authenticate Code
	 * @param bundle 登录参数
	 * @param rtkt 本地用户票据
	 * @param listener 登录结果回调函数
	 */
	private void doGetAuthCode(final Bundle bundle, final RTKTEntity rtkt, final OnInvokeListener listener) {
		final String uid = rtkt.getUID();
		final String tkt = rtkt.getRTKT();
		final String appId = KVUtils.get(bundle, "appId");
		wsApi.getAuthCode(uid, tkt, appId, "", new BasicWsApi.OnAuthCodeListener() {
			@Override
			public void onDone(final int resCode, final String code) {
				final String prefix = "[rcode:" + resCode + "]";//
				LOG.i(TAG, prefix + " get auth code callback");
				if(0 == resCode) {
					//登录成功：回调
					Bundle data = new Bundle();
					// The same code value goes under both "code" and "authCode", so a caller
					// reading either key gets it.
					KVUtils.put(data, "code", code);
					KVUtils.put(data, "authCode", code);
					callbackResult(prefix, listener, data);
				} else if(isNeedRelogin(resCode)) {
					//RTKT无效、免登失败：重新登录
					doReloginByAuthenticate(bundle, rtkt, listener);
				} else {
					//登录失败：失败回调
					callbackError(prefix, listener, resCode, null);
				}
			}
		});
	}
	
	/**
	 * 启动LoginActivity完成显式本地登录，则后续直接执行OAuthLogin流程
	 * @param bundle 登录参数
	 * @param user 预填的登录账户
	 * @param pwd 预填的登录密码
	 * @param listener 登录结果回调函数
	 */
	final void doLoginForOAuth(final Bundle bundle, final String user, final String pwd, final OnInvokeListener listener) {
		// The user and pwd arguments may be null; they are copied into the intent as prefill for
		// the login form.
		final String appId = KVUtils.get(bundle, "appId");
		final String prefix = "[appId" + appId + "]" + "[account:" + user + "]";
		try {
			//启动登录Activity
			Intent intent = new Intent(context, LoginActivity.class);
			KVUtils.put(intent, bundle, "screenOrientation");
			KVUtils.put(intent, "appId", appId);
			KVUtils.put(intent, "username", user);
			KVUtils.put(intent, "password", pwd);
			intent.putExtra("activityResponse", new ActivityResponse(
					new BasicActivityResponse(listener) {
				/**
				 * 登录完成时回调，继续进行OAuthLogin相关处理
				 */
				@Override
				public void onResult(Bundle data) throws RemoteException {
					// The login screen's data is ignored; handleLoginCallback re-reads the newly
					// stored ticket from the provider.
					handleLoginCallback(bundle, listener);
				}
			}));
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			LOG.e(TAG, prefix + " start login activity failed(Exception)", e);
			callbackError(prefix, listener, 1, null);
		}
	}
	
	/**
	 * 启动LoginActivity完成显式本地登录，获取个人信息
	 * @param bundle 登录参数
	 * @param listener 登录结果回调函数
	 */
	protected void loginForShowUserInfo(final Bundle bundle, final OnInvokeListener listener) {
		// Same login launch as doLoginForOAuth with empty prefill, but its onResult opens the
		// personal center instead of requesting a token.
		final String appId = KVUtils.get(bundle, "appId");
		final String user = null;
		final String prefix = "[appId" + appId + "]" + "[account:" + user + "]";
		try {
			//启动登录Activity
			Intent intent = new Intent(context, LoginActivity.class);
			KVUtils.put(intent, bundle, "screenOrientation");
			KVUtils.put(intent, "appId", appId);
			KVUtils.put(intent, "username", null);
			KVUtils.put(intent, "password", null);
			intent.putExtra("activityResponse", new ActivityResponse(
					new BasicActivityResponse(listener) {
				/**
				 * 登录完成时回调，打开个人中心界面
				 */
				@Override
				public void onResult(Bundle data) throws RemoteException {
					
					Intent intent = new Intent(context, PersonalCenterActivity.class);
					// CLEAR_TOP is added here, unlike showUserInfo, so an existing personal center
					// instance in the task is brought to the top.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					context.startActivity(intent);
					
					// Success with null data is reported right after the personal center is
					// started.
					callbackResult("", listener, null);
				}
			}));
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			LOG.e(TAG, prefix + " start login activity failed(Exception)", e);
			callbackError(prefix, listener, 1, null);
		}
	}
	
	/**
	 * 启动OAuth2Activity或SwitchAccount:进行用户授权或账户切换
	 * @param rtkt 本地用户票据
	 * @param bundle 授权参数
	 * @param countdown 是否倒计时
	 * @param listener 结果回调函数
	 */
	final void doOAuthOrSwitchAccount(RTKTEntity rtkt, final Bundle bundle,
			final boolean countdown, final OnInvokeListener listener) {
		// Forwards the countdown flag, the ticket and the bundle's responseType to OAuth2Activity,
		// so that screen knows whether a token or a code is wanted.
		final String uid = rtkt.getUID();
		final String appId = KVUtils.get(bundle, "appId");
		final String tkt = rtkt.getRTKT();
		final String prefix = "[uid" + uid + "]"//
				+ "[appId:" + appId + "]"//
				+ "[countdown:" + countdown + "]";//
		try {
			Intent intent = new Intent(context, OAuth2Activity.class);
			KVUtils.put(intent, bundle,"screenOrientation");
			KVUtils.put(intent, "countdown", countdown);
			KVUtils.put(intent, "appId", appId);
			KVUtils.put(intent, "uid", uid);
			KVUtils.put(intent, "tkt", tkt);
			KVUtils.put(intent, bundle, "responseType");
			intent.putExtra("activityResponse", 
					new ActivityResponse(new BasicActivityResponse(listener) {
				@Override
				public void onResult(Bundle data) throws RemoteException {
					// A missing "responseCode" reads as -1, so only an explicit 111 restarts the
					// login; for example, a returned value of 0 is passed through below.
					int code = KVUtils.getInt(data, "responseCode", -1);
					if(111 == code) {
						//切换用户：login
						doLoginForOAuth(bundle, rtkt.getUser(), rtkt.getPwd(), listener);
					} else {
						// Whatever bundle OAuth2Activity returned is forwarded unchanged as the
						// caller's result.
						callbackResult(prefix, listener, data);
					}
				}
			}));
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			LOG.e(TAG, "[appId:" + appId + "][uid:" + uid
					+ "] start oauth2 activity failed(Exception)", e);
			// An activity start failure is reported as error 1, like the other launch helpers.
			callbackError(prefix, listener, 1, null);
		}
	}
	
	/**
	 * "登录或授权-成功"回调处理：登录或授权的Activity结束时调用该方法。
	 * 处理逻辑（从LoginAndOAuth流程上来说，授权或登录成功，逻辑都一样）：
	 * （1）检查本地的RTKT信息
	 * （2）检查OAuth2是否已授权
	 * （3）获取Token或AuthenCode并回调
	 * @param bundle 登录参数
	 * @param listener 登录结果回调函数
	 */
	final void handleLoginCallback(Bundle bundle, OnInvokeListener listener) {
		// Runs after a login screen finishes, so it reads getRTKT (the freshly stored ticket)
		// rather than the default ticket used at entry; none stored gives error 5003.
		final String appId = KVUtils.get(bundle, "appId");
		final RTKTEntity rtkt = provider.getRTKT();
		if(null == rtkt) {
			callbackError("", listener, 5003, null);
			return;
		}
		// Appids that need no authorization request a token or code at once; all others first go
		// through the server authorization check.
		if(!isUserAuthorizeRequired(appId)) {
			//直接登录：无需授权：let's go to get token
			doGetTokenOrAuthCode(bundle, rtkt, listener);
			getUserInfoIfAbsent(rtkt.getUID(), rtkt.getRTKT());
		} else {
			//可能需要到账户中心进行授权：let's go to check authorize
			doCheckForAuthorize(bundle, rtkt, listener);
		}
	}
	
	/**
	 * 检查当前用户基本信息（如昵称、头像等）是否已获取，未获取时通过WS获取
	 * @param uid 当前用户的全网唯一ID
	 * @param tkt 当前登录票据
	 * @return 总是返回true
	 */
	final boolean getUserInfoIfAbsent(final String uid, final String tkt) {
		// Passes a null listener, so the fetch is not awaited; until the provider holds the info,
		// each call sends another request.
		if(null == provider.getUserInfo(uid)) {
			LOG.i(TAG, "[uid:" + uid + "] user info absent, will get user info...");
			wsApi.getBasicUserInfo(uid, tkt, "", null);
		}
		// The return value is always true and carries no result.
		return true;
	}
	
	/**
	 * 检查指定的错误码是否需要重新登录
	 * @param resCode 错误码
	 * @return 是否需要重新登录
	 */
	final boolean isNeedRelogin(final int resCode) {
		// Exactly four server result codes trigger a silent re-login; every other non-zero code
		// becomes an error callback.
		return 1042 == resCode
				|| 1163 == resCode
				|| 1016 == resCode
				|| 1035 == resCode;
	}

	/**
	 * 当前登录用户是否为临时账户
	 * @param user 当前登录账户
	 * @return false：非临时帐号
	 */
	private boolean isTemporaryAccount(final String user) {
		// A null or empty user gives false; the prefix test is case-sensitive, so "CT123" gives
		// true and "ct123" gives false.
		return !TextUtils.isEmpty(user) && user.startsWith("CT");
	}
	
	/**
	 * 给定appId是否需要进行授权鉴权（101开头的APPID无需授权）
	 * @param appId 待检查的appId
	 * @return 是否需要授权鉴权
	 */
	private boolean isUserAuthorizeRequired(final String appId) {
		// A null or empty appId counts as requiring authorization; "101abc" gives false, while
		// "1021" gives true.
		return TextUtils.isEmpty(appId) || !appId.startsWith("101");
	}
	
	/****************************************************************************
	 * 以下为接口回调封装
	 * 
	 ***************************************************************************/
	
	class BasicActivityResponse extends IActivityResponse.Stub {
		private OnInvokeListener listener = null;
		public BasicActivityResponse(OnInvokeListener listener) {
			this.listener = listener;
		}
		/**
		 * 登录或授权成功时，Activity回调该方法
		 */
		public void onResult(Bundle data) throws RemoteException {
			callbackResult("", this.listener, data);
		}
		public void onError(int error, String message) throws RemoteException {
			callbackError("", this.listener, error, message);
		}
		public void onCancel() throws RemoteException {
			callbackCancel("", this.listener);
		}
	}
	
	/**
	 * 回调处理：成功
	 * @param prefix 日志前缀
	 * @param listener 登录结果回调函数
	 * @param data 登录结果
	 */
	final void callbackResult(final String prefix, final OnInvokeListener listener, final Bundle data) {
		// A null listener makes this a no-op; catching Throwable means a failing listener is only
		// logged and never stops the dispatcher's flow.
		if(null != listener) {
			try {
				listener.onResult(data);
			} catch(RemoteException e) {
				LOG.e(TAG, prefix + "[data:" + data + "] callback result failed(RemoteException)", e);
			} catch(Throwable t) {
				LOG.e(TAG, prefix + "[data:" + data + "] callback result failed(Throwable)", t);
			}
		}
	}
	
	/**
	 * 回调处理：错误/失败
	 * @param prefix 日志前缀
	 * @param listener 登录结果回调函数
	 * @param error 错误码
	 * @param message 错误描述信息
	 */
	final void callbackError(final String prefix, final OnInvokeListener listener, final int error, final String message) {
		// Same guarding as callbackResult; the message may be null, as every call in this class
		// passes null.
		if(null != listener) {
			try {
				listener.onError(error, message);
			} catch(RemoteException e) {
				LOG.e(TAG, prefix + "[error:" + error + "][message:" + message + "] callback error failed(RemoteException)", e);
			} catch(Throwable t) {
				LOG.e(TAG, prefix + "[error:" + error + "][message:" + message + "] callback error failed(Throwable)", t);
			}
		}
	}
	
	/**
	 * 回调处理：取消/用户未同意
	 * @param prefix 日志前缀
	 * @param listener 登录结果回调函数
	 */
	private void callbackCancel(final String prefix, final OnInvokeListener listener) {
		// Reached only through BasicActivityResponse.onCancel when an activity reports
		// cancellation.
		if(null != listener) {
			try {
				listener.onCancel();
			} catch(RemoteException e) {
				LOG.e(TAG, prefix + " callback cancel failed(RemoteException)", e);
			} catch(Throwable t) {
				LOG.e(TAG, prefix + " callback cancel failed(Throwable)", t);
			}
		}
	}
	
}
