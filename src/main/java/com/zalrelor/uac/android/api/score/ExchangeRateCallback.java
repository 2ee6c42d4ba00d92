/*
 * Turns the exchange rate reply into an int for the listener given to
 * CoolScoreInfo.getExchangeRate, or into an ErrInfo when the reply is null, not a Bundle or not
 * numeric.
 */
package com.zalrelor.uac.android.api.score;

import android.os.Bundle;

import com.zalrelor.uac.android.api.ErrInfo;
import com.zalrelor.uac.android.api.Request;
import com.zalrelor.uac.android.common.util.LOG;

class ExchangeRateCallback implements Request.OnResponseListener {

	final CoolScoreInfo scoreInfo;
	/**
	 * Set by the caller just before the request is sent and used only for the elapsed time in log
	 * lines.
	 */
	final long start;
	final ScoreInfo.OnExchangeRateListener listener;

	ExchangeRateCallback(CoolScoreInfo scoreInfo, long start, ScoreInfo.OnExchangeRateListener listener) {
		this.scoreInfo = scoreInfo;
		this.start = start;
		this.listener = listener;
	}

	@Override
	public void onResponse(Object data) {
		
		long millis = System.currentTimeMillis() - this.start; // 服务端耗时
		
		int exchangeRate = 0;
		// stays 3002 unless the response is parsed completely
		int error = 3002;
		
		try {
			// Null or non-Bundle data skips parsing and ends in 3002.
			if (data != null && data instanceof Bundle) {
				Bundle result = (Bundle) data;
				
				// A missing or non-numeric exchange_rate throws here. The exception is caught and
				// the finally block reports 3002.
				exchangeRate = Integer.parseInt(result.getString("exchange_rate"));
				error = 0;
			}
			
		} catch (NumberFormatException e) {
			// error stays 3002
		} finally {

			// Because this runs in finally, a reply of "abc" still reaches the listener as onError
			// with 3002, while "5" gives onResult(5).
			if (error == 0) {
				LOG.i("CoolScoreInfo", "[token:" + this.scoreInfo.getToken() + "][millis:" + millis + "] get exchange rate(" + exchangeRate + ") ok");
				
				this.listener.onResult(exchangeRate);
				
			} else {
				LOG.e("CoolScoreInfo", "[token:" + this.scoreInfo.getToken() + "][millis:" + millis + "] get exchange rate failed(" + error + ")");
				
				this.listener.onError(new ErrInfo(error));
			}
		}
	}

	@Override
	public void onError(ErrInfo err) {
		
		// Errors raised by the request layer keep their own code.
		long millis = System.currentTimeMillis() - this.start; // 服务端耗时
		
		LOG.e("CoolScoreInfo", "[token:" + this.scoreInfo.getToken() + "][millis:" + millis + "] get exchange rate failed(" + err.getError() + ")");
		
		this.listener.onError(err);
	}
}
