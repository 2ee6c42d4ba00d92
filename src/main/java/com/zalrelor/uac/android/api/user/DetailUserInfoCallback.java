/*
 * Receives the reply to CoolUserInfo.getDetailUserInfo and passes the response Bundle to the
 * listener as is, matching BasicUserInfoCallback except for the log text.
 */
package com.zalrelor.uac.android.api.user;

import android.os.Bundle;

import com.zalrelor.uac.android.api.ErrInfo;
import com.zalrelor.uac.android.api.Request;
import com.zalrelor.uac.android.common.util.LOG;

class DetailUserInfoCallback implements Request.OnResponseListener {

	final CoolUserInfo userInfo;
	final long start;
	final UserInfo.OnUserInfoListener listener;

	DetailUserInfoCallback(CoolUserInfo userInfo, long start, UserInfo.OnUserInfoListener listener) {
		this.userInfo = userInfo;
		this.start = start;
		this.listener = listener;
	}

	@Override
	public void onResponse(Object data) {
		
		long millis = System.currentTimeMillis() - this.start; // 服务端耗时
		
		Bundle detailUserInfo = null;
		// Success is assumed unless the reply is null or not a Bundle; the content is not checked,
		// so an empty Bundle still reaches onResult.
		int error = 0;
		
		try {
			if (data == null || !(data instanceof Bundle)) {
				error = 3002;
			} else {
				detailUserInfo = (Bundle) data;
			}
			
		} finally {

			if (error == 0) {
				// The whole Bundle is written into the info log line through its toString.
				LOG.i("CoolUserInfo", "[token:" + this.userInfo.getToken() + "][millis:" + millis + "] get detail user info(" + detailUserInfo + ") ok");
				
				this.listener.onResult(detailUserInfo);
				
			} else {
				LOG.e("CoolUserInfo", "[token:" + this.userInfo.getToken() + "][millis:" + millis + "] get detail user info failed(" + error + ")");
				
				this.listener.onError(new ErrInfo(error));
			}
		}		
	}

	@Override
	public void onError(ErrInfo err) {
		
		// Failures from the request layer keep their own ErrInfo, and only a null or non-Bundle
		// reply produces 3002.
		long millis = System.currentTimeMillis() - this.start; // 服务端耗时
		
		LOG.e("CoolUserInfo", "[token:" + this.userInfo.getToken() + "][millis:" + millis + "] get detail user info failed(" + err.getError() + ")");
		
		this.listener.onError(err);
	}	
}
