/*
 * Issues the score requests for the token held by the CoolRequest2 base: total score, score
 * breakdown and exchange rate. Each method fills a parameter Bundle, notes the start time and
 * passes requestAsync a callback from this package. That callback parses the reply and reports to
 * the caller's listener later, so results never come back through the return value.
 */
package com.zalrelor.uac.android.api.score;

import android.content.Context;
import android.os.Bundle;

import com.zalrelor.uac.android.api.CoolRequest2;
import com.zalrelor.uac.android.api.Token;
import com.zalrelor.uac.android.common.util.LOG;

public class CoolScoreInfo extends CoolRequest2 implements ScoreInfo {

	private final static String TAG = "CoolScoreInfo";
	
	public CoolScoreInfo(Context context, Token token) {
		super(context, token);
	}

	@Override
	public int getTotalScore(OnTotalScoreListener listener) {
		LOG.d(TAG, "[token:" + this.getToken() + "] get total score ...");

		Bundle params = new Bundle();
		
		appendToken(params, this.getToken());
		
		// The start time lets the callback log the round-trip time in milliseconds.
		long start = System.currentTimeMillis();
		
		return this.requestAsync("POST", "/api/m/score/get_total_score", params, 
				new TotalScoreCallback(this, start, listener));
	}

	@Override
	public int getDetailScoreInfo(OnDetailScoreInfoListener listener) {
		LOG.d(TAG, "[token:" + this.getToken() + "] get detail score info ...");
		
		Bundle params = new Bundle();
		
		appendToken(params, this.getToken());
		
		long start = System.currentTimeMillis();
		
		return this.requestAsync("POST", "/api/m/score/get_detail_score_info", params, 
				new DetailScoreInfoCallback(this, start, listener));
	}
	
	@Override
	public int getExchangeRate(OnExchangeRateListener listener) {
		LOG.d(TAG, "[token:" + this.getToken() + "] get exchange rate ...");
		
		Bundle params = new Bundle();
		
		Token token = this.getToken();
		
		// Only the app id is sent here, not the token, and a null token sends no parameters at
		// all.
		if (token != null) {
			append(params, "appid", token.getAppId());
		}
		
		long start = System.currentTimeMillis();
		
		return this.requestAsync("GET", "/api/m/score/get_exchange_rate", params, 
				new ExchangeRateCallback(this, start, listener));
	}
}
