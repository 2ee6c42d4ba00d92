/*
 * Reports in-game currency changes as internal events through EventTracker.onEvent. The public
 * gain and lost methods, and their InLevel variants, hand off to reportGain or reportLost. Those
 * build a parameter map for the change and then call setCoinNum with the caller's total, so each
 * accepted change produces two events: one for the amount moved and one for the balance. Each
 * public method also records its own API name with ApiCallTracker once SdkConfig.initialized is
 * true. Because setCoinNum is itself public, a gain or loss also records a DCCoin_setCoinNum call.
 */
package com.dataeye;

import android.text.TextUtils;

import com.dataeye.core.AccountInfo;
import com.dataeye.core.ApiCallTracker;
import com.dataeye.core.CommonUtils;
import com.dataeye.core.DCLog;
import com.dataeye.core.SdkConfig;

import java.util.HashMap;
import java.util.Map;

public class CoinEvents {
	/**
	 * These event names start with _DESelf_, a prefix EventTracker uses to keep them out of its
	 * own API call counts.
	 */
	private static final String NUM_EVENT = "_DESelf_Coin_Num";
	private static final String LOST_EVENT = "_DESelf_Coin_Lost";
	private static final String GAIN_EVENT = "_DESelf_Coin_Gain";

	private static final String TOTAL = "total";
	private static final String NUM = "num";
	private static final String ID = "id";
	private static final String COIN_TYPE = "coinType";
	private static final String SEQ = "seq";
	private static final String ACCOUNT_LEVEL = "accountLevel";
	private static final String LEVELS_ID = "levelsId";
	
	/**
	 * seq is stamped with CommonUtils.currentTime(), and coinType is left out when null or empty.
	 * There is no initialization check before the event, so it reaches EventTracker whatever the
	 * SDK state; only the call tracking below waits for initialization.
	 */
	public static void setCoinNum(long num,String coinType) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(TOTAL, num+ "");
		params.put(SEQ, CommonUtils.currentTime() + "");
		if (!TextUtils.isEmpty(coinType)) {
			params.put(COIN_TYPE, coinType);
		}
		EventTracker.onEvent(NUM_EVENT, params);
		
		if (SdkConfig.initialized) {
			ApiCallTracker.track("DCCoin_setCoinNum");
		}
	}

	public static void lost(String id, String coinType,long num,long total) {
		reportLost(id, coinType, num, total, null);
		if (SdkConfig.initialized) {
			ApiCallTracker.track("DCCoin_lost");
		}
		
	}
	
	public static void lostInLevel(String id, String coinType,long num,long total,String levelsId ) {
		reportLost(id, coinType, num, total, levelsId);
		if (SdkConfig.initialized) {
			ApiCallTracker.track("DCCoin_lostInLevel");
		}
	}
	


	public static void gain(String id, String coinType,long num,long total) {
		reportGain(id, coinType, num, total, null);
		if (SdkConfig.initialized) {
			ApiCallTracker.track("DCCoin_gain");
		}
	}
	
	public static void gainInLevel(String id, String coinType,long num,long total, String levelsId ) {
		reportGain(id, coinType, num, total, levelsId);
		if (SdkConfig.initialized) {
			ApiCallTracker.track("DCCoin_gainInLevel");
		}
	}

	/**
	 * Returns before building anything when the SDK is not initialized, so neither the loss event
	 * nor the balance event is sent. accountLevel is added only for a nonzero level, so a level of
	 * 0 leaves the key out.
	 */
	private static void reportLost(String id,String coinType,long num,long total,String levelsId){
		if(!SdkConfig.initialized){
			DCLog.warn("Invoke DCCoin.lost() fail , DataEye SDK need init first!");
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put(ID, id);
		params.put(NUM, num + "");
		if(!TextUtils.isEmpty(coinType)){
			params.put(COIN_TYPE, coinType);
		}
		if (!TextUtils.isEmpty(levelsId)) {
			params.put(LEVELS_ID, levelsId);
		}
		if (AccountInfo.getInstance().level != 0) {
			params.put(ACCOUNT_LEVEL, AccountInfo.getInstance().level + "");
		}
		EventTracker.onEvent(LOST_EVENT, params);
		
		// The balance event follows the loss event and uses the caller-supplied total; nothing
		// here derives it from num.
		setCoinNum(total, coinType);
	}
	
	/**
	 * Builds the same keys as reportLost. Since HashMap keeps no order, the order of the puts
	 * below has no effect on the map.
	 */
	private static void reportGain(String id,String coinType,long num,long total, String levelsId ) {
		if(!SdkConfig.initialized){
			DCLog.warn("Invoke DCCoin.gain() fail , DataEye SDK need init first!");
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put(ID, id);
		params.put(NUM, num + "");
		if (!TextUtils.isEmpty(levelsId)) {
			params.put(LEVELS_ID, levelsId);
		}
		if (AccountInfo.getInstance().level != 0) {
			params.put(ACCOUNT_LEVEL, AccountInfo.getInstance().level + "");
		}
		if (!TextUtils.isEmpty(coinType)) {
			params.put(COIN_TYPE, coinType);
		}
		EventTracker.onEvent(GAIN_EVENT, params);
		
		setCoinNum(total, coinType);
	}

}
