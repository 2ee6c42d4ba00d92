/*
 * Records successful real-money top-ups. Both public methods pass their arguments to
 * reportPaymentSuccess. It rejects non-positive amounts, sets the last payment time on
 * AccountInfo, and builds a PaymentRecord with the account level and session id. It then logs the
 * payment and calls SdkConfig.flush. Unlike the other event classes, payments go to
 * SdkConfig.addPayment instead of EventTracker.
 */
package com.dataeye;

import android.text.TextUtils;

import com.dataeye.core.AccountInfo;
import com.dataeye.core.ApiCallTracker;
import com.dataeye.core.CommonUtils;
import com.dataeye.core.DCLog;
import com.dataeye.core.SdkConfig;
import com.dataeye.model.PaymentRecord;

import java.util.HashMap;

/**
 * 虚拟币充值事件
 *
 */
public class VirtualCurrencyEvents {

	private static final String ORDER_ID = "OrderId";
	private static final String LEVELS_ID = "levelsId";
	

	/**
	 * 成功的充值
	 * @param transactionID
	 * @param currencyType
	 * @param currencyAmount
	 * @param paymentType
	 * @param virtualCurrencyAmount
	 */
	public static void paymentSuccess(String transactionID, String currencyType,double currencyAmount, String paymentType, String virtualCurrencyAmount) {
		reportPaymentSuccess(transactionID, currencyType, currencyAmount, paymentType, virtualCurrencyAmount, null);
		if (SdkConfig.initialized) {
			ApiCallTracker.track("DCVirtualCurrency_paymentSuccess");
		}
	}
	
	/**
	 * 在关卡中充值
	 *
	 */
	public static void paymentSuccessInLevel(String transactionID, String currencyType,double currencyAmount, String paymentType, String virtualCurrencyAmount,String levelsId) {
		reportPaymentSuccess(transactionID, currencyType, currencyAmount, paymentType, virtualCurrencyAmount, levelsId);
		if (SdkConfig.initialized) {
			ApiCallTracker.track("DCVirtualCurrency_paymentSuccessInLevel");
		}
	}
	
	
	/**
	 * Arguments are positional: paymentType arrives as itemId, and virtualCurrencyAmount arrives
	 * as itemName.
	 */
	private static void reportPaymentSuccess(String orderId, String currencyType,double currencyAmount,String itemId,String itemName,String levelsId) {
		
		if (AccountInfo.getInstance() == null) {
			DCLog.warn("Invoke DCVirtualCurrency.paymentSuccess() fail , DataEye SDK need init first!");
			return;
		} 
		// Zero and negative amounts are logged with a fail status, and nothing is stored; for
		// example, 0.0 stops here.
		if (currencyAmount <= 0) {
			DCLog.warn("Invoke DCVirtualCurrency.paymentSuccess() fail，reason: currencyAmount<0 ");
			DCLog.logPayment("pay", "paymentSuccess", "fail", orderId, currencyAmount, itemId, 0, itemName);
			return;
		}

		int level = AccountInfo.getInstance().level;
		// The last payment time is set only for accepted amounts, before the record is built.
		AccountInfo.setLastPaymentTime(CommonUtils.currentTime());
		
		String _itemId = itemId;
		String _itemName = itemName;
		String _currencyType = currencyType;
		// Empty values become "" here, not "-" as in the item and task events.
		if (TextUtils.isEmpty(itemId)) {
			_itemId = "";
		}
		if (TextUtils.isEmpty(itemName)) {
			_itemName = "";
		}
		if (TextUtils.isEmpty(currencyType)) {
			_currencyType = "";
		}
		 
		HashMap<String, String> param = new HashMap<String, String>();
		// levelsId and orderId go into the extra map only when non-empty, so a payment without an
		// order id has no OrderId key.
		if (!TextUtils.isEmpty(levelsId)) {
			param.put(LEVELS_ID, levelsId);
		}
		if (!TextUtils.isEmpty(orderId)) {
			param.put(ORDER_ID, orderId);
		}
		
		// The second amount is fixed at 0.0, and the level read above is stored together with the
		// current session id; SdkConfig.flush(false) follows each accepted payment.
		SdkConfig.addPayment(new PaymentRecord(currencyAmount, 0.0, _itemId, _itemName,
				CommonUtils.currentTime(), _currencyType, level, AccountInfo.getSessionId(), param));
		
		DCLog.logPayment("pay", "paymentSuccess", "succ", orderId, currencyAmount, _itemId, 0, _itemName);
		SdkConfig.flush(false);
	}
}
