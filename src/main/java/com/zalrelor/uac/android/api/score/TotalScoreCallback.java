/*
 * Turns the reply to the total score request from CoolScoreInfo into one listener call. That is
 * onResult with the parsed int, or onError with either the request layer's ErrInfo or a new one
 * carrying 3002.
 */
package com.zalrelor.uac.android.api.score;

import android.os.Bundle;

import com.zalrelor.uac.android.api.ErrInfo;
import com.zalrelor.uac.android.api.Request;
import com.zalrelor.uac.android.common.util.LOG;

class TotalScoreCallback implements Request.OnResponseListener {

	/**
	 * Held only so log lines can show the token.
	 */
	final CoolScoreInfo scoreInfo;
	final long start;
	final ScoreInfo.OnTotalScoreListener listener;

	TotalScoreCallback(CoolScoreInfo scoreInfo, long start, ScoreInfo.OnTotalScoreListener listener) {
		this.scoreInfo = scoreInfo;
		this.start = start;
		this.listener = listener;
	}

	@Override
	public void onResponse(Object data) {
		
		long millis = System.currentTimeMillis() - this.start; // 服务端耗时
		
		int totalScore = 0;
		// stays 3002 unless the response is parsed completely
		int error = 3002;
		
		try {
			// Anything other than a Bundle, including null, leaves error at 3002 and goes straight
			// to the finally block.
			if (data != null && data instanceof Bundle) {
				Bundle result = (Bundle) data;
				
				// A missing or non-numeric total_score throws here. The exception is caught
				// and the finally block reports 3002 to the listener.
				totalScore = Integer.parseInt(result.getString("total_score"));
				error = 0;
			}
			
		} catch (NumberFormatException e) {
			// error stays 3002
		} finally {

			if (error == 0) {
				// For example total_score "350" gives onResult(350), while an empty string fails
				// parseInt and gives onError with 3002.
				LOG.i("CoolScoreInfo", "[token:" + this.scoreInfo.getToken() + "][millis:" + millis + "] get total score(" + totalScore + ") ok");
				
				this.listener.onResult(totalScore);
				
			} else {
				LOG.e("CoolScoreInfo", "[token:" + this.scoreInfo.getToken() + "][millis:" + millis + "] get total score failed(" + error + ")");
				
				this.listener.onError(new ErrInfo(error));
			}
		}
	}

	@Override
	public void onError(ErrInfo err) {
		
		// Here millis covers the time until the request layer reported failure, not a parsed
		// reply.
		long millis = System.currentTimeMillis() - this.start; // 服务端耗时
		
		LOG.e("CoolScoreInfo", "[token:" + this.scoreInfo.getToken() + "][millis:" + millis + "] get total score failed(" + err.getError() + ")");
		
		this.listener.onError(err);
	}
}
