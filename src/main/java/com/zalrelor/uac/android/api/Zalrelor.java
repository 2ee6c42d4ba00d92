/*
 * Keeps one instance per app id in a static map and sends login and logout requests through an
 * OAuth2 helper on a background executor. The first get for an app id builds the instance from the
 * application context: it sets the shared context, initializes DDNS, obtains the TKTResolver and
 * then creates the helper. Later calls with the same id return the stored instance and ignore the
 * context passed in. Login and logout return a future at once, add the app id to the input bundle
 * on the worker, and report anything thrown there to that future as ErrInfo(2).
 */
package com.zalrelor.uac.android.api;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;

import com.zalrelor.uac.android.api.invoker.TKTResolver;
import com.zalrelor.uac.android.api.support.CoolScoreInfo;
import com.zalrelor.uac.android.api.support.CoolUserInfo;
import com.zalrelor.uac.android.api.support.ScoreInfo;
import com.zalrelor.uac.android.api.support.UserInfo;
import com.zalrelor.uac.android.common.http.DDNS;
import com.zalrelor.uac.android.common.util.ContextUtils;
import com.zalrelor.uac.android.common.util.Executor;
import com.zalrelor.uac.android.common.util.KVUtils;
import com.zalrelor.uac.android.common.util.LOG;

import java.util.HashMap;
import java.util.Map;

public class Zalrelor {
	private static final String TAG = "Zalrelor";
	private Context context = null;
	/**
	 * Keyed by app id and touched only inside the synchronized get, so two threads cannot build
	 * two instances for one id; entries are never removed.
	 */
	private static Map<String, Zalrelor> coolclouds = new HashMap<String, Zalrelor>();
	String appId = null;
	OAuth2Helper helper = null;
	
	private TKTResolver resolver = null;

	private Zalrelor(Context context, String appId) {
		super();
		this.context = context;
		this.appId = appId;
        LOG.i(TAG, "[pid:"+Process.myPid()+"][tid:"+Process.myTid()+"]" + "[appId:" + appId + "] initialize ...");
        ContextUtils.setContext(this.context);
        DDNS.initialize();
        
        this.resolver = TKTResolver.get(this.context);
		// The helper takes the resolver, so the resolver must be obtained before this line.
		this.helper = new OAuth2Helper(this.context, this.resolver);
	}

	public static synchronized Zalrelor get(Context context, String appId) {
		// A null app id is a valid HashMap key, so it is cached like any other id.
		if (!coolclouds.containsKey(appId)) {
			// The application context is stored because the instance lives in a static map, where
			// an Activity context would be kept alive.
			context = context.getApplicationContext(); 
			Zalrelor c = new Zalrelor(context, appId);
			coolclouds.put(appId, c);
		}
		return coolclouds.get(appId);
	}

    public ScoreInfo getScoreInfo() {
        return new CoolScoreInfo(context);
    }

    public UserInfo getUserInfo() {
        return new CoolUserInfo(context);
    }

	public boolean isSSOEnabled(Bundle input) {
        return helper.isSSOEnabled(input);
	}

	public ResultFuture<Bundle> login(final Context context, final Bundle bundle,
			Handler handler, OnResultListener listener) {
		final String prefix = "[2.0.0][login][appId:" + appId + "][input:" + bundle + "]";
        // The prefix is passed to the future and starts every log line, so each request's messages
        // can be traced together.
        final ResultFutureHandler<Bundle> future = new ResultFutureHandler<Bundle>(prefix, handler, listener);
		
        LOG.d("Zalrelor", prefix + " login ...");
        Executor.execute(new Executor.RunNoThrowable(prefix) {@Override public void rundo() {
        	
            try {
            	// This runs on the executor thread, so the caller's bundle is changed after login
            	// has already returned.
            	Bundle input = putParameter(bundle, "appId", Zalrelor.this.appId);
                helper.login(context, input, future);
            } catch (Throwable t) {
                LOG.e("Zalrelor", prefix + " login failed(Throwable)", t);
                // Anything thrown while preparing or starting the login ends the future with error
                // code 2 instead of leaving it pending.
                future.onError(new ErrInfo(2));
            }
            
        }});
        
        return future;
	}

	public ResultFuture<Bundle> logout(final Context context, final Bundle bundle,
			Handler handler, OnResultListener listener) {
        final String prefix = "[2.0.0][logout][appId:" + appId + "][input:" + bundle + "]";
        final ResultFutureHandler<Bundle> future = new ResultFutureHandler<Bundle>(prefix, handler, listener);
        
        LOG.d("Zalrelor", prefix + " logout ...");
        Executor.execute(new Executor.RunNoThrowable(prefix) {@Override public void rundo() {
            try {
            	Bundle input = putParameter(bundle, "appId", Zalrelor.this.appId);
                helper.logout(context, input, future);
            } catch (Throwable t) {
                LOG.e("Zalrelor", prefix + " logout failed(Throwable)", t);
                future.onError(new ErrInfo(2));
            }
        }});
        return future;
	}

    /**
     * A non-null bundle is changed in place and returned, so the caller's own object gains the
     * key; a null bundle is replaced by a new one.
     */
    final Bundle putParameter(Bundle bundle, String key, String value) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        KVUtils.put(bundle, key, value);
        return bundle;
    }
}
