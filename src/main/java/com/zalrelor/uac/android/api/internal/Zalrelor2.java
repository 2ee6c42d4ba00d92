/*
 * Provides the account entry point as one cached object per appId. The first get for an appId
 * hands the application context to ContextUtils, initializes DDNS and obtains a TKTResolver, and
 * later calls for that appId reuse the same object. Each account operation follows one pattern: it
 * creates a ResultFutureHandler and returns it at once. On an Executor thread it then copies the
 * instance's appId into the input Bundle and hands the bundle and future to the matching resolver
 * method, which completes the future. Any Throwable during that hand-off is logged and reported as
 * ErrInfo.INTERNAL.
 */
package com.zalrelor.uac.android.api.internal;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;

import com.zalrelor.uac.android.api.ErrInfo;
import com.zalrelor.uac.android.api.OnResultListener;
import com.zalrelor.uac.android.api.ResultFuture;
import com.zalrelor.uac.android.api.ResultFutureHandler;
import com.zalrelor.uac.android.api.gameassist.GameAssistApi;
import com.zalrelor.uac.android.api.gameassist.GameAssistConfig;
import com.zalrelor.uac.android.api.invoker.TKTResolver;
import com.zalrelor.uac.android.api.support.ScoreInfo;
import com.zalrelor.uac.android.api.support.UserInfo;
import com.zalrelor.uac.android.common.http.DDNS;
import com.zalrelor.uac.android.common.util.ContextUtils;
import com.zalrelor.uac.android.common.util.Executor;
import com.zalrelor.uac.android.common.util.KVUtils;
import com.zalrelor.uac.android.common.util.LOG;

import java.util.HashMap;
import java.util.Map;

public class Zalrelor2 {

	private static final String TAG = "Zalrelor2";
	/**
	 * Keyed by appId; entries are added under the class lock in get and never removed, so each
	 * appId keeps its first instance for the life of the process.
	 */
	private static Map<String, Zalrelor2> coolclouds = new HashMap<String, Zalrelor2>();
	private Context context = null;
	String appId = null;
	/**
	 * Obtained in the constructor and shared by every asynchronous operation and by the
	 * game-assist API.
	 */
	TKTResolver resolver = null;

	/**
	 * Created lazily by the first getGameAssistApi call and then returned by both overloads.
	 */
	private GameAssistApi gameAssistApi = null;

	/**
	 * Only called from get, which passes the application context rather than the caller's.
	 */
	private Zalrelor2(Context context, String appId) {
		this.context = context;
		this.appId = appId;
		LOG.i(TAG, "[pid:" + Process.myPid() + "][tid:" + Process.myTid()
				+ "][appId:" + appId + "] initialize ...");
		// 保存应用的上下文
		ContextUtils.setContext(this.context);
		// 初始化地址
		DDNS.initialize();
		resolver = TKTResolver.get(this.context);
	}

	/**
	 * The signature argument is not used; lookup is by appId alone.
	 */
	public static Zalrelor2 get(Context context, String appId, String signature) {
		return get(context, appId);
	}

	/**
	 * Synchronized so two threads asking for a new appId create only one instance; storing the
	 * application context means a cached instance does not keep an Activity.
	 */
	public static synchronized Zalrelor2 get(Context context, String appId) {
		if (!coolclouds.containsKey(appId)) {
			Context app = context.getApplicationContext();
			Zalrelor2 zalrelor = new Zalrelor2(app, appId);
			coolclouds.put(appId, zalrelor);
		}
		return coolclouds.get(appId);
	}

	/**
	 * Both this and getUserInfo return a new wrapper on each call, built on the shared application
	 * context.
	 */
	public ScoreInfo getScoreInfo() {
		return new CoolScoreInfo2(context);
	}

	public UserInfo getUserInfo() {
		return new CoolUserInfo2(context);
	}

    /**
     * The Activity passed on the first call is the one held by the cached API; later calls return
     * that instance and ignore their own Activity.
     */
    public synchronized GameAssistApi getGameAssistApi(Activity activity) {
    	if(gameAssistApi == null) {
    		gameAssistApi = new GameAssistApi(activity, resolver, appId, null);
    	}
    	return gameAssistApi;
    }
    
    /**
     * A config is applied only if this is the first call of either overload; once an instance
     * exists the config argument has no effect.
     */
    public synchronized GameAssistApi getGameAssistApi(Activity activity, GameAssistConfig config) {
    	if(gameAssistApi == null) {
    		gameAssistApi = new GameAssistApi(activity, resolver, appId, config);
    	}
    	return gameAssistApi;
    }

	public boolean isSSOEnabled(Bundle input) {
		return resolver.isSSOEnabled(input);
	}

	public ResultFuture<Bundle> getDefaultAccount(final Context context, Bundle input,
			Handler handler, OnResultListener listener) {
		final Bundle parameter = input;
		final String prefix = "[2.0.0][getDefaultAccount][appId:" + appId
				+ "][input:" + parameter + "]";
		// The future is returned to the caller before any work runs; the resolver completes it
		// later, and the handler and listener given here are passed into it.
		final ResultFutureHandler future = new ResultFutureHandler(prefix,
				handler, listener);

		LOG.d(TAG, prefix + " get default account ..."); 
		Executor.execute(new Executor.RunNoThrowable(prefix) {
			@Override
			public void rundo() {
				// Catching Throwable means an exception or error from putParameter or the resolver
				// still completes the future, with ErrInfo.INTERNAL.
				try {
					Bundle newBundle = putParameter(parameter,
							"appId", Zalrelor2.this.appId);
					resolver.getDefaultAccount(context, newBundle,future);
				} catch (Throwable e) {
					LOG.e(TAG, prefix + " get default account failed(Throwable)",e);
					future.onError(new ErrInfo(ErrInfo.INTERNAL));
				}
			}
		});

		return future;
	}

	/**
	 * login delegates to resolver.relogin, the same call relogin makes, so the two differ only in
	 * their log text.
	 */
	public ResultFuture<Bundle> login(final Context context, Bundle input,
			Handler handler, OnResultListener listener) {
		final Bundle parameter = input;
		final String prefix = "[2.0.0][login][appId:" + appId + "][input:"
				+ parameter + "]";
		final ResultFutureHandler future = new ResultFutureHandler(prefix,
				handler, listener);
		LOG.d(TAG, prefix + " login ...");
		Executor.execute(new Executor.RunNoThrowable(prefix) {
			@Override
			public void rundo() {
				try {
					Bundle newBundle = putParameter(parameter,
							"appId",
							Zalrelor2.this.appId);
					resolver.relogin(context, newBundle, future);
				} catch (Throwable e) {
					LOG.e(TAG, prefix + " relogin failed(Throwable)", e);
					future.onError(new ErrInfo(ErrInfo.INTERNAL));
				}
			}
		});
		return future;
	}

	public ResultFuture<Bundle> getTKTCached(final Context context, Bundle input,
			Handler handler, OnResultListener listener) {
		final Bundle parameter = input;
		final String prefix = "[2.0.0][getTKTCached][appId:" + appId + "][input:" + parameter + "]";
		final ResultFutureHandler future = new ResultFutureHandler(prefix, handler, listener);
		LOG.d(TAG, prefix + " getTKTCached ...");
		Executor.execute(new Executor.RunNoThrowable(prefix) {
			@Override
			public void rundo() {
				try {
					Bundle newBundle = putParameter(parameter,
							"appId",Zalrelor2.this.appId);
					resolver.getTKTCached(context, newBundle, future);
				} catch (Throwable e) {
					LOG.e(TAG, prefix + " getTKTCached failed(Throwable)",e);
					future.onError(new ErrInfo(ErrInfo.INTERNAL));
				}
			}
		});
		return future;
	}

	public ResultFuture<Bundle> relogin(final Context context, Bundle input,
			Handler handler, OnResultListener listener) {
		final Bundle parameter = input;
		final String prefix = "[2.0.0][relogin][appId:" + appId + "][input:"+ parameter + "]";
		final ResultFutureHandler future = new ResultFutureHandler(prefix, handler, listener);
		LOG.d(TAG, prefix + " relogin ...");
		Executor.execute(new Executor.RunNoThrowable(prefix) {
			@Override
			public void rundo() {
				try {
					Bundle newBundle = putParameter(parameter,
							"appId", Zalrelor2.this.appId);
					resolver.relogin(context, newBundle, future);
				} catch (Throwable e) {
					LOG.e(TAG, prefix + " relogin failed(Throwable)", e);
					future.onError(new ErrInfo(ErrInfo.INTERNAL));
				}
			}
		});
		return future;
	}

	/**
	 * 重新认证
	 */
	public ResultFuture<Bundle> authenticate(final Context context, Bundle input,
			Handler handler, OnResultListener listener) {
		final Bundle parameter = input;
		final String prefix = "[2.0.0][authenticate][appId:" + appId + "]"
				+ "[input:" + parameter + "]";
		final ResultFutureHandler future = new ResultFutureHandler(prefix,
				handler, listener);

		LOG.d(TAG, prefix + " authenticate ..."); 
		Executor.execute(new Executor.RunNoThrowable(prefix) {
			@Override
			public void rundo() {
				try {
					Bundle newBundle = putParameter(parameter,
							"appId", Zalrelor2.this.appId);
					resolver.authenticate(context,newBundle,future);
				} catch (Throwable e) {
					LOG.e(TAG, prefix + " authenticate failed(Throwable)", e);
					future.onError(new ErrInfo(ErrInfo.INTERNAL));
				}
			}
		});
		return future;
	}

	public ResultFuture<Bundle> logout(final Context context, Bundle input,
			Handler handler, OnResultListener listener) {
		final Bundle parameter = input;
		final String prefix = "[2.0.0][logout][appId:" + appId + "]"
				+ "[input:" + parameter + "]";
		final ResultFutureHandler future = new ResultFutureHandler(prefix,
				handler, listener);
		LOG.d(TAG, prefix + " logout ..."); 
		Executor.execute(new Executor.RunNoThrowable(prefix) {
			@Override
			public void rundo() {
				try {
					Bundle newBundle = putParameter(parameter,
							"appId", Zalrelor2.this.appId);
					resolver.logout(context,newBundle,future);
				} catch (Throwable e) {
					LOG.e(TAG, prefix + " logout failed(Throwable)", e);
					future.onError(new ErrInfo(ErrInfo.INTERNAL));
				}
			}
		});
		return future;
	}
     /**用户中心
      */
	public ResultFuture<Bundle> showUserInfo(final Context context, Bundle input,
			Handler handler, OnResultListener listener) {
		final Bundle parameter = input;
		final String prefix = "[2.0.0][showUserInfo][appId:" + appId + "]"
				+ "[input:" + parameter + "]";
		final ResultFutureHandler future = new ResultFutureHandler(prefix, handler, listener);

		LOG.d(TAG, prefix + " show user info ..."); 
		Executor.execute(new Executor.RunNoThrowable(prefix) {
			@Override
			public void rundo() {
				try {
					Bundle newBundle = putParameter(parameter,
							"appId",Zalrelor2.this.appId);
					resolver.showUserInfo(context, newBundle,future);
				} catch (Throwable e) {
					LOG.e(TAG, prefix + " show user info failed(Throwable)", e);
					future.onError(new ErrInfo(ErrInfo.INTERNAL));
				}
			}
		});
		return future;
	}
	/**
	 * Writes into the caller's Bundle when one is given, so the appId key is also visible to the
	 * caller afterwards; a null input gives a fresh Bundle, for example null with appId "a1"
	 * yields a new Bundle holding only appId.
	 */
	final Bundle putParameter(Bundle input, String key, String value) {
		if (input == null) {
			input = new Bundle();
		}
		KVUtils.put(input, key, value);
		return input;
    }
   
}
