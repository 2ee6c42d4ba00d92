/*
 * Reports virtual item purchases, gains and consumption as internal _DESelf_ events. Each public
 * method delegates to a private report method, passing null for levelsId, or the caller's level id
 * in the InLevel variants. It then records its API name with ApiCallTracker once the SDK is
 * initialized. The report methods return early with a warning before initialization, replace empty
 * text fields with "-" and normalize the rest. They add accountLevel for a nonzero level and send
 * the map through EventTracker.onEvent, whose _DESelf_ prefix check keeps these events out of the
 * DCEvent call counts.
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

/**
 * 虚拟物品相关事件（道具）
 */
public class ItemEvents {
	/**
	 * Event names carry the _DESelf_ prefix that EventTracker treats as internal.
	 */
	private static final String BUY_EVENT = "_DESelf_ItemBuy";
	private static final String USE_EVENT = "_DESelf_ItemUse";
	private static final String GET_EVENT = "_DESelf_ItemGet";
	/* item Buy	 */
	private static final String ITEM_ID = "itemId";
	private static final String ITEM_TYPE = "itemType";
	private static final String ITEM_CNT = "itemCnt";
	private static final String VIRTUAL_CURRENCY = "virtualCurrency";
	private static final String CURRENCY_TYPE = "currencyType";
	private static final String CONSUME_POINT = "consumePoint";
	/* item Get Use */
	private static final String REASON = "reason";
	private static final String ACCOUNT_LEVEL = "accountLevel";
	private static final String LEVELS_ID = "levelsId";

	
	/**
	 * 虚拟道具购买
	 * @param itemId
	 * @param itemType
	 * @param itemCount
	 * @param virtualCurrencyAmount
	 * @param currencyType
	 * @param consumeTrackingId
	 */
	public static void buy(String itemId,String itemType,int itemCount,long virtualCurrencyAmount,String currencyType, String consumeTrackingId) {
		// Passing null as levelsId keeps the levelsId key out of the map.
		reportBuy(itemId, itemType, itemCount,virtualCurrencyAmount, currencyType, consumeTrackingId,null);
		if (SdkConfig.initialized) {
			ApiCallTracker.track("DCItem_buy ");
		}
	}
	
	public static void buyInLevel(String itemId,String itemType,int itemCount,long virtualCurrencyAmount,String currencyType, String consumeTrackingId,String levelsId) {
		reportBuy(itemId, itemType, itemCount,virtualCurrencyAmount, currencyType, consumeTrackingId,levelsId);
		if (SdkConfig.initialized) {
			ApiCallTracker.track("DCItem_buyInLevel ");
		}
	}

	
	/**
	 * 虚拟道具获得（任务奖励或其它非购买获得）
	 * @param itemId
	 * @param itemType
	 * @param itemCount
	 * @param gainWay
	 */
	public static void get(String itemId, String itemType,int itemCount,String gainWay) {
		reportGet(itemId, itemType, itemCount,gainWay,null);
		if (SdkConfig.initialized) {
			ApiCallTracker.track("DCItem_get ");
		}
	}
	
	
	public static void getInLevel(String itemId, String itemType,int itemCount,String gainWay,String levelsId) {
		reportGet(itemId, itemType, itemCount,gainWay,levelsId);
		if (SdkConfig.initialized) {
			ApiCallTracker.track("DCItem_getInLevel ");
		}
	}
	

	/**
	 * Returns before building anything when not initialized, so purchases reported earlier are
	 * dropped rather than kept for later.
	 */
	private static void reportBuy(String itemId,String itemType,int itemCount,long virtualCurrencyAmount,String currencyType, String consumeTrackingId,String levelsId) {
		if (!SdkConfig.initialized) {
			DCLog.warn("Invoke DCItem.buy() fail , DataEye SDK need init first!");
			return;
		} 
		
		String _itemId = itemId;
		String _itemType = itemType;
		String _currencyType = currencyType;
		String _consumePoit = consumeTrackingId;
		
		// Empty or null text fields become "-" so these keys are always present. For example,
		// itemType "" is sent as "-", while itemCount 0 is still sent as "0".
		if (TextUtils.isEmpty(itemId)) {
			_itemId = "-";
		} else {
			_itemId = CommonUtils.normalize(itemId);
		}
		if (TextUtils.isEmpty(itemType)) {
			_itemType = "-";
		} else {
			_itemType = CommonUtils.normalize(itemType);
		}
	
		if (TextUtils.isEmpty(currencyType)) {
			_currencyType = "-";
		}else{
			_currencyType = CommonUtils.normalize(currencyType);
		}
		if (TextUtils.isEmpty(consumeTrackingId)) {
			_consumePoit = "-";
		}else{
			_consumePoit = CommonUtils.normalize(consumeTrackingId);
		}
			
		Map<String, String> params = new HashMap<String, String>();
		params.put(ITEM_ID, _itemId);
		params.put(ITEM_TYPE, _itemType);
		// Counts and amounts are sent as decimal strings; for example, 5 and 120 become "5" and
		// "120".
		params.put(ITEM_CNT, itemCount + "");
		params.put(VIRTUAL_CURRENCY, virtualCurrencyAmount + "");
		params.put(CURRENCY_TYPE, _currencyType + "");
		params.put(CONSUME_POINT, _consumePoit);
		// levelsId is the only text field sent without normalization, and the key is left out
		// entirely when it is empty.
		if (!TextUtils.isEmpty(levelsId)) {
			params.put(LEVELS_ID, levelsId);
		}
		// A level of 0 counts as absent, so accountLevel appears only for a nonzero level.
		if (AccountInfo.getInstance() != null) {
			if (AccountInfo.getInstance().level != 0) {
				params.put(ACCOUNT_LEVEL, AccountInfo.getInstance().level + "");
			}
		}
		EventTracker.onEvent(BUY_EVENT, params);
	}
	
	
	/**
	 * 虚拟道具消耗(使用）
	 * @param itemId
	 * @param itemType
	 * @param itemCount
	 * @param reason
	 */
	public static void consume(String itemId, String itemType,int itemCount,String reason) {
		// consume reports through reportConsume, which sends the _DESelf_ItemUse event.
		reportConsume(itemId, itemType, itemCount,reason,null);
		if (SdkConfig.initialized) {
			ApiCallTracker.track("DCItem_consume ");
		}
	}
	
	public static void consumeInLevel(String itemId, String itemType,int itemCount,String reason,String levelsId) {
		reportConsume(itemId, itemType, itemCount,reason,levelsId);
		if (SdkConfig.initialized) {
			ApiCallTracker.track("DCItem_consumeInLevel ");
		}
	}

	/**
	 * Gains follow the same field handling as purchases but send a reason instead of currency
	 * amount and type.
	 */
	private static void reportGet(String itemId, String itemType,int itemCount,String reason,String levelsId) {
		if (!SdkConfig.initialized) {
			DCLog.warn("Invoke DCItem.get() fail , DataEye SDK need init first!");
			return;
		} 
		
		String _itemId = itemId;
		String _itemType = itemType;
		String _reason = reason;
		// At this point the copy still holds itemId, so this check is the same as testing itemId.
		if (TextUtils.isEmpty(_itemId)) {
			_itemId = "-";
		} else {
			_itemId = CommonUtils.normalize(itemId);
		}
		
		if (TextUtils.isEmpty(itemType)) {
			_itemType = "-";
		} else {
			_itemType = CommonUtils.normalize(itemType);
		}
		
		if (TextUtils.isEmpty(reason)) {
			_reason = "-";
		} else {
			_reason = CommonUtils.normalize(reason);
		}
			
			
		Map<String, String> params = new HashMap<String, String>();
		params.put(ITEM_ID, _itemId);
		params.put(ITEM_TYPE, _itemType);
		params.put(ITEM_CNT, itemCount + "");
		// The reason is always present: either "-" or the normalized text.
		params.put(REASON, _reason);
		if (!TextUtils.isEmpty(levelsId)) {
			params.put(LEVELS_ID, levelsId);
		}
		if (AccountInfo.getInstance() != null) {
			if (AccountInfo.getInstance().level != 0) {
				params.put(ACCOUNT_LEVEL, AccountInfo.getInstance().level + "");
			}
		}
		EventTracker.onEvent(GET_EVENT, params);
	}
	

	/**
	 * Same structure as reportGet; only the warning text and the event name, USE_EVENT, differ.
	 */
	private static void reportConsume(String itemId, String itemType,int itemCount,String reason,String levelsId) {
		if (!SdkConfig.initialized) {
			DCLog.warn("Invoke DCItem.consume() fail , DataEye SDK need init first!");
			return;
		} 
		
		String _itemId = itemId;
		String _itemType = itemType;
		String _reason = reason;
		if (TextUtils.isEmpty(_itemId)) {
			_itemId = "-";
		} else {
			_itemId = CommonUtils.normalize(itemId);
		}
		
		if (TextUtils.isEmpty(itemType)) {
			_itemType = "-";
		} else {
			_itemType = CommonUtils.normalize(itemType);
		}
		
		if (TextUtils.isEmpty(reason)) {
			_reason = "-";
		} else {
			_reason = CommonUtils.normalize(reason);
		}
		
		Map<String, String> params = new HashMap<String, String>();
		params.put(ITEM_ID, _itemId);
		params.put(ITEM_TYPE, _itemType);
		params.put(ITEM_CNT, itemCount + "");
		params.put(REASON, _reason);
		if (!TextUtils.isEmpty(levelsId)) {
			params.put(LEVELS_ID, levelsId);
		}
		if (AccountInfo.getInstance() != null) {
			if (AccountInfo.getInstance().level != 0) {
				params.put(ACCOUNT_LEVEL, AccountInfo.getInstance().level + "");
			}
		}
		EventTracker.onEvent(USE_EVENT, params);
	}
	

}
