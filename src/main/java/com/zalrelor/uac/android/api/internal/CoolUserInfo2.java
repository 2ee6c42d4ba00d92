/*
 * Serves user-profile requests by reading uid, tkt, appId and similar keys from an input Bundle
 * and passing them to a BasicWsApi call. The call's numeric completion code becomes a listener
 * callback: code 0 goes to onResult with a Bundle, and any other code goes to onError wrapped in
 * ErrInfo. Each method returns 0 once the request is handed to the web API, so the outcome arrives
 * only through the listener. ErrInfo.BAD_PARAMETER is returned instead when required input is
 * empty and a listener is given.
 */
package com.zalrelor.uac.android.api.internal;

import android.content.Context;
import android.os.Bundle;

import com.zalrelor.uac.android.api.ErrInfo;
import com.zalrelor.uac.android.api.support.UserInfo;
import com.zalrelor.uac.android.common.util.KVUtils;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.TextUtils;
import com.zalrelor.uac.android.common.ws.BasicWsApi;

public class CoolUserInfo2 implements UserInfo {

	private static final String TAG = "CoolUserInfo2";
	
	/**
	 * Created once per instance with a null second argument and shared by all four request
	 * methods.
	 */
	private BasicWsApi wsApi = null;
	
	public CoolUserInfo2(Context context) {
		wsApi = new BasicWsApi(context, null);
	}
	
	@Override
	public int getBasicUserInfo(final Bundle input, final OnUserInfoListener listener) {
		final String uid = KVUtils.get(input, "uid");
		final String tkt = KVUtils.get(input, "tkt");
		final String appId = KVUtils.get(input, "appId");
		final String prefix = "[getBasicUserInfo][uid:" + uid + "][appId:" + appId + "]";

		// On success the response Bundle is forwarded unchanged; nothing is added to it here.
		wsApi.getBasicUserInfo(uid, tkt, appId, new BasicWsApi.OnBundleListener() {
			@Override
			public void onDone(int code, Bundle output) {
				LOG.i(TAG, prefix + " get basic user info(" + code + "," + output + ")");
				if (listener != null) {
					if (code == 0) {						
						listener.onResult(output);
					} else {						
						listener.onError(new ErrInfo(code));
					}
				}
			}
		});

		// 0 only means the request was started; a failure code reaches the caller through onError,
		// not through this return value.
		return 0;
	}
	@Override
	public int getDetailUserInfo(final Bundle input, final OnUserInfoListener listener) {
		final String uid = KVUtils.get(input, "uid");
		final String tkt = KVUtils.get(input, "tkt");
		final String appId = KVUtils.get(input, "appId");
		final String prefix = "[getDetailUserInfo][uid:" + uid + "][appId:" + appId + "]";

		wsApi.getDetailUserInfo(uid, tkt, appId, new BasicWsApi.OnBundleListener() {
			@Override
			public void onDone(int code, Bundle output) {
				LOG.i(TAG, prefix + " get detail user info(" + code + "," + output + ")");				
				if (listener != null) {
					if (code == 0) {						
						listener.onResult(output);
					} else {						
						listener.onError(new ErrInfo(code));
					}
				}
			}
		});

		return 0;
	}

	@Override
	public int getUserPhoto(final Bundle input, final OnUserInfoListener listener) {
		final String uid = KVUtils.get(input, "uid");
		final String photoUrl = KVUtils.get(input, "logo_url");
		final String prefix = "[getCachePhoto][uid:" + uid + "][photoUrl:" + photoUrl + "]";

		// The early error return happens only when a listener is present; with a null listener, an
		// empty uid or logo_url still reaches getUserLogo.
		if ((TextUtils.isEmpty(photoUrl) || TextUtils.isEmpty(uid)) && listener != null) {
			listener.onError(new ErrInfo(ErrInfo.BAD_PARAMETER));
			return ErrInfo.BAD_PARAMETER;
		}

		wsApi.getUserLogo(uid, photoUrl, new BasicWsApi.OnGetUserLogoListener() {
			@Override
			public void onDone(int code, String photoPath) {
				LOG.i(TAG, prefix + " get Cache Photo info( rode:" + code + ", photoPath:" + photoPath + ")");
				if (listener != null) {
					// On success the path reported by getUserLogo is given to the listener under
					// the key logo_path.
					Bundle output = new Bundle();
					if (code == 0) {
						output.putString("logo_path", photoPath);
						listener.onResult(output);
					} else {
						listener.onError(new ErrInfo(code));
					}
				}
			}
		});
		
		return 0;
	}

	@Override
	public int changeUserInfo(Bundle input, final OnUserInfoListener listener) {
		final String uid = KVUtils.get(input, "uid");
		final String tkt = KVUtils.get(input, "tkt");
		final String appId = KVUtils.get(input, "appId");
		final String changeType = KVUtils.get(input, "changetype");
		final String prefix = " change UserInfo [uid:"+uid+"][appId:"+appId+"]][changeType:"+changeType+"]";
		// Only a changetype equal to password is handled; any other value, including a missing
		// one, goes straight to returning 0 and no listener callback is made.
		if (TextUtils.equal(changeType, "password")) {
			final String oldPassword = KVUtils.get(input, "oldpassword");
			final String newPassword = KVUtils.get(input, "newpassword");
			// All five values must be non-empty; for example, a blank newpassword gives
			// BAD_PARAMETER before any web call, but only when a listener was supplied.
			if ((TextUtils.isEmpty(uid) || TextUtils.isEmpty(tkt) || TextUtils.isEmpty(appId) 
					|| TextUtils.isEmpty(oldPassword) || TextUtils.isEmpty(newPassword)) && listener != null) {
				listener.onError(new ErrInfo(ErrInfo.BAD_PARAMETER));
				return ErrInfo.BAD_PARAMETER;
			}
			
			LOG.i(TAG, prefix +"start...");
			wsApi.changePassword(uid, tkt, oldPassword, newPassword, appId, new BasicWsApi.OnCommonListener() {
				@Override
				public void onDone(int code) {
					LOG.i(TAG, prefix + " change Password ( rode:" + code + ")");
					if (listener != null) {
						Bundle output = new Bundle();
						if (code == 0) {
							output.putInt("code", 0);
							listener.onResult(output);
						} else {
							listener.onError(new ErrInfo(code));
						}
					}					
				}
			});
		}
		
		return 0;
	}

}
