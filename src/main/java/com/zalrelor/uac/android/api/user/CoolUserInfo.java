/*
 * Issues the two user info requests for the token held by the CoolRequest2 base, each as a GET
 * carrying the token. Both share OnUserInfoListener and differ only in endpoint and callback
 * class, and each callback forwards the response Bundle to the listener.
 */
package com.zalrelor.uac.android.api.user;

import android.content.Context;
import android.os.Bundle;

import com.zalrelor.uac.android.api.CoolRequest2;
import com.zalrelor.uac.android.api.Token;
import com.zalrelor.uac.android.common.util.LOG;

public class CoolUserInfo extends CoolRequest2 implements UserInfo {

	private final static String TAG = "CoolUserInfo";

	public CoolUserInfo(Context context, Token token) {
		super(context, token);
	}

	@Override
	public int getBasicUserInfo(OnUserInfoListener listener) {

		LOG.d(TAG, "[token:" + getToken() + "] get basic user info ...");

		Bundle params = new Bundle();
		
		appendToken(params, getToken());
		
		// The start time lets the callback log elapsed milliseconds on both success and failure.
		long start = System.currentTimeMillis();

		return requestAsync("GET", "/api/m/user/get_basic_user_info", params,
				new BasicUserInfoCallback(this, start, listener));
	}

	@Override
	public int getDetailUserInfo(OnUserInfoListener listener) {

		LOG.d(TAG, "[token:" + getToken() + "] get detail user info ...");

		Bundle params = new Bundle();
		
		appendToken(params, getToken());
		
		long start = System.currentTimeMillis();

		return requestAsync("GET", "/api/m/user/get_detail_user_info", params,
				new DetailUserInfoCallback(this, start, listener));
	}
}
