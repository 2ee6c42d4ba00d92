/*
 * Handles the reply to the score breakdown request sent by CoolScoreInfo. It parses three numeric
 * strings from the response Bundle and answers the listener with the three scores or with an
 * ErrInfo.
 */
package com.zalrelor.uac.android.api.score;

import android.os.Bundle;

import com.zalrelor.uac.android.api.ErrInfo;
import com.zalrelor.uac.android.api.Request;
import com.zalrelor.uac.android.common.util.LOG;

class DetailScoreInfoCallback implements Request.OnResponseListener {

	/**
	 * scoreInfo is kept only to read its token for log lines, and start is the send time used for
	 * the elapsed milliseconds.
	 */
	final CoolScoreInfo scoreInfo;
	final long start;
	final ScoreInfo.OnDetailScoreInfoListener listener;

	DetailScoreInfoCallback(CoolScoreInfo scoreInfo, long start, ScoreInfo.OnDetailScoreInfoListener listener) {
		this.scoreInfo = scoreInfo;
		this.start = start;
		this.listener = listener;
	}

	@Override
	public void onResponse(Object data) {
		
		long millis = System.currentTimeMillis() - this.start; // 服务端耗时
		
		int totalScore = 0;
		int exchangedScore = 0;
		int exchangeableScore = 0;
		// stays 3002 unless the response is parsed completely
		int error = 3002;
		
		try {
			// A null or non-Bundle reply skips parsing, so the finally block reports 3002.
			if (data != null && data instanceof Bundle) {
				Bundle result = (Bundle) data;
				
				String total = result.getString("total_score");
				String exchanged = result.getString("exchanged_score");
				// A key absent from the reply yields null, and Integer.parseInt(null) throws
				// NumberFormatException, so a missing field also ends in 3002.
				String exchangeable = result.getString("exchangable_score");
				
				// All three parse before error is cleared, so one bad value gives only 3002, never
				// a partial result. The NumberFormatException is caught and goes no further.
				totalScore = Integer.parseInt(total);
				exchangedScore = Integer.parseInt(exchanged);
				exchangeableScore = Integer.parseInt(exchangeable);
				error = 0;
			}
			
		} catch (NumberFormatException e) {
			// error stays 3002
		} finally {

			// Being in finally, this reaches the listener on both paths; for example total_score
			// "120", exchanged_score "20" and exchangable_score "x" leave error at 3002, so
			// onError runs although two values parsed.
			if (error == 0) {
				LOG.i("CoolScoreInfo", "[token:" + this.scoreInfo.getToken() + "][millis:" + millis + "] get detail score info(" + totalScore + "," + exchangedScore + "," + exchangeableScore + ") ok");
				this.listener.onResult(totalScore, exchangedScore, exchangeableScore);
				
			} else {
				LOG.e("CoolScoreInfo", "[token:" + this.scoreInfo.getToken() + "][millis:" + millis + "] get detail score info failed(" + error + ")");
				this.listener.onError(new ErrInfo(error));
			}
		}
	}

	@Override
	public void onError(ErrInfo err) {
		
		// Errors from the request layer are passed on unchanged with their own code.
		long millis = System.currentTimeMillis() - this.start; // 服务端耗时
		
		LOG.e("CoolScoreInfo", "[token:" + this.scoreInfo.getToken() + "][millis:" + millis + "] get detail score info failed(" + err.getError() + ")");
		this.listener.onError(err);
	}
}
