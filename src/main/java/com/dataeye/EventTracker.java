/*
 * Public entry point for custom analytics events. Most methods build an EventRecord with a
 * normalized name and hand it to SdkConfig. One-shot events go through addEvent with event and
 * send time stamped now. Timed events are split: a begin call stores the record under a key made
 * of "DC_Event_", the name and optionally the label, and an end call passes a matching key to
 * endEvent. After recording, each method counts its own API call with ApiCallTracker only when the
 * name is non-empty, does not start with _DESelf_, and SDK initialization has completed.
 */
package com.dataeye;

import android.text.TextUtils;

import com.dataeye.core.AccountInfo;
import com.dataeye.core.ApiCallTracker;
import com.dataeye.core.CommonUtils;
import com.dataeye.core.DCLog;
import com.dataeye.core.SdkConfig;
import com.dataeye.model.EventRecord;

import java.util.HashMap;
import java.util.Map;

/**
 * 事件调用接口
 */
public class EventTracker {

	/**
	 * 事件计数 ，用于统计用户在app 中对指定功能使用的频率
	 * @param eventName
	 */
	public static void onEvent(String eventName) {
		// The record goes to SdkConfig whether or not the SDK is initialized; only the call
		// tracking below depends on initialization.
		EventRecord eventRecord = new EventRecord();
		eventRecord.name = CommonUtils.normalize(eventName);
		eventRecord.eventTime = CommonUtils.currentTime();
		eventRecord.sendTime = CommonUtils.currentTime();
		SdkConfig.addEvent(eventRecord);
		// CoinEvents, ItemEvents and TaskEvents use names starting with _DESelf_, so this check
		// keeps their calls out of the DCEvent counts.
		if (!TextUtils.isEmpty(eventName) && !eventName.startsWith("_DESelf_")) {
			if (SdkConfig.initialized) {
				ApiCallTracker.track("DCEvent_onEvent");
			}
		}
	}
	
	/**
	 * 事件发生次数，用于统计用户在app 中对指定功能使用的频率
	 * @param eventName
	 */
	public static void onEventCount(String eventName, int count) {
		EventRecord eventRecord = new EventRecord();
		eventRecord.name = CommonUtils.normalize(eventName);
		Map<String, String> params = new HashMap<String, String>();
		// The count travels as a parameter under the reserved key _DESelf_Count; for example,
		// count 3 is sent as "3".
		params.put("_DESelf_Count", String.valueOf(count));
		eventRecord.params = params;
		eventRecord.eventTime = CommonUtils.currentTime();
		eventRecord.sendTime = CommonUtils.currentTime();
		SdkConfig.addEvent(eventRecord);
		if (!TextUtils.isEmpty(eventName) && !eventName.startsWith("_DESelf_")) {
			if (SdkConfig.initialized) {
				ApiCallTracker.track("DCEvent_onEventCount");
			}
		}
	}
	
	/**
	 * 事件持续时长
	 * @param eventName
	 * @param duration
	 */
	public static void onEventDuration(String eventName, long duration) {
		EventRecord eventRecord = new EventRecord();
		eventRecord.name = CommonUtils.normalize(eventName);
		// duration is stored exactly as given, with no unit conversion here.
		eventRecord.duration = duration;
		eventRecord.eventTime = CommonUtils.currentTime();
		eventRecord.sendTime = CommonUtils.currentTime();
		SdkConfig.addEvent(eventRecord);
		if (!TextUtils.isEmpty(eventName) && !eventName.startsWith("_DESelf_")) {
			if (SdkConfig.initialized) {
				ApiCallTracker.track("DCEvent_onEventDuration");
			}
		}
	}
	
	/**
	 * 单个事件属性
	 * @param eventName
	 * @param eventProperty
	 */
	public static void onEvent(String eventName, String eventProperty) {
		EventRecord eventRecord = new EventRecord();
		Map<String, String> params = new HashMap<String, String>();
		// The raw, unnormalized event name is used as the parameter key, so the single property is
		// sent as eventName mapped to eventProperty.
		params.put(eventName, eventProperty);
		eventRecord.name = CommonUtils.normalize(eventName);
		eventRecord.params = params;
		eventRecord.eventTime = CommonUtils.currentTime();
		eventRecord.sendTime = CommonUtils.currentTime();
		SdkConfig.addEvent(eventRecord);
		if (!TextUtils.isEmpty(eventName) && !eventName.startsWith("_DESelf_")) {
			if (SdkConfig.initialized) {
				ApiCallTracker.track("DCEvent_onEvent");
			}
		}
	}
	
	
	
	/**
	 * 单个事件属性 持续时长
	 * @param eventName
	 * @param eventProperty
	 * @param duration
	 */
	public static void onEventDuration(String eventName, String eventProperty, long duration) {
		EventRecord eventRecord = new EventRecord();
		eventRecord.name = CommonUtils.normalize(eventName);
		eventRecord.duration = duration;
		Map<String, String> params = new HashMap<String, String>();
		params.put(eventName, eventProperty);
		eventRecord.params = params;
		eventRecord.eventTime = CommonUtils.currentTime();
		eventRecord.sendTime = CommonUtils.currentTime();
		SdkConfig.addEvent(eventRecord);
		if (!TextUtils.isEmpty(eventName) && !eventName.startsWith("_DESelf_")) {
			if (SdkConfig.initialized) {
				ApiCallTracker.track("DCEvent_onEventDuration");
			}
		}
	}
	
	/**
	 * 事件多属性
	 * @param eventName
	 * @param params
	 */
	public static void onEvent(String eventName, Map<String, String> params) {
		EventRecord eventRecord = new EventRecord();
		eventRecord.name = CommonUtils.normalize(eventName);
		// The caller's map is stored as is, without a copy here.
		eventRecord.params = params;
		eventRecord.eventTime = CommonUtils.currentTime();
		eventRecord.sendTime = CommonUtils.currentTime();
		SdkConfig.addEvent(eventRecord);
		
		if (!TextUtils.isEmpty(eventName) && !eventName.startsWith("_DESelf_")) {
			if (SdkConfig.initialized) {
				ApiCallTracker.track("DCEvent_onEvent");
			}
		}
	}
	
	/**
	 * 事件多属性持续时长
	 * @param eventName
	 * @param params
	 * @param duration
	 */
	public static void onEventDuration(String eventName, Map<String, String> params, long duration) {
		EventRecord eventRecord = new EventRecord();
		eventRecord.name = CommonUtils.normalize(eventName);
		eventRecord.duration = duration;
		eventRecord.params = params;
		eventRecord.eventTime = CommonUtils.currentTime();
		eventRecord.sendTime = CommonUtils.currentTime();
		SdkConfig.addEvent(eventRecord);
		if (!TextUtils.isEmpty(eventName) && !eventName.startsWith("_DESelf_")) {
			if (SdkConfig.initialized) {
				ApiCallTracker.track("DCEvent_onEventDuration");
			}
		}
	}
	
	/**
	 * 事件开始，必须搭配 onEventEnd 使用
	 * @param eventName
	 * @param params
	 * @param label
	 */
	public static void onEventBegin(String eventName, Map<String, String> params, String label) {
		EventRecord eventRecord = new EventRecord();
		eventRecord.name = CommonUtils.normalize(eventName);
		eventRecord.params = params;
		// The key joins the prefix, the normalized name and the normalized label. For example,
		// name pay and label lvl1 give DC_Event_pay_lvl1 if normalize leaves them unchanged.
		// onEventEnd has to be called with the same name and label to build the same key.
		SdkConfig.addEvent("DC_Event_" + eventRecord.name + "_" + CommonUtils.normalize(label), eventRecord);

		if (!TextUtils.isEmpty(eventName) && !eventName.startsWith("_DESelf_")) {
			if (SdkConfig.initialized) {
				ApiCallTracker.track("DCEvent_onEventBegin");
			}
		}
		
	}
	
	/**
	 * 事件开始，必须搭配 onEventEnd 使用
	 * @param eventName
	 */
	public static void onEventBegin(String eventName) {
		EventRecord eventRecord = new EventRecord();
		eventRecord.name = CommonUtils.normalize(eventName);
		// Without a label the key is DC_Event_ plus the name, so it pairs with onEventEnd(String).
		// A second begin with the same name builds the same key.
		SdkConfig.addEvent("DC_Event_" + eventRecord.name, eventRecord);
		if (!TextUtils.isEmpty(eventName) && !eventName.startsWith("_DESelf_")) {
			if (SdkConfig.initialized) {
				ApiCallTracker.track("DCEvent_onEventBegin");
			}
		}
	}
	
	/**
	 * 事件结束，必须和 onEventBegin 搭配使用
	 * @param eventName
	 * @param label
	 */
	public static void onEventEnd(String eventName, String label) {
		EventRecord eventRecord = new EventRecord();
		eventRecord.name = CommonUtils.normalize(eventName);
		// Builds the same key as the labelled onEventBegin. The record passed here carries only
		// the name and no parameters.
		SdkConfig.endEvent("DC_Event_" + eventRecord.name + "_" + CommonUtils.normalize(label), eventRecord);
		
		if (!TextUtils.isEmpty(eventName) && !eventName.startsWith("_DESelf_")) {
			if (SdkConfig.initialized) {
				ApiCallTracker.track("DCEvent_onEventEnd");
			}
		}
	}
	
	/**
	 * 事件开始，必须搭配 onEventEnd 使用
	 * @param eventName
	 * @param params
	 */
	public static void onEventBegin(String eventName, Map<String, String> params) {
		EventRecord eventRecord = new EventRecord();
		eventRecord.name = CommonUtils.normalize(eventName);
		eventRecord.params = params;
		// Unlike the other begin overloads, this one stores the current time in duration before
		// handing the record over.
		eventRecord.duration = CommonUtils.currentTime();
		SdkConfig.addEvent("DC_Event_" + eventRecord.name, eventRecord);

		if (!TextUtils.isEmpty(eventName) && !eventName.startsWith("_DESelf_")) {
			if (SdkConfig.initialized) {
				ApiCallTracker.track("DCEvent_onEventBegin");
			}
		}
	}
	
	
	public static void onEventBeforeLogin(String eventName, Map<String, String> params, long duration) {
		// This guard tests AccountInfo.getInstance() instead of SdkConfig.initialized.
		if (AccountInfo.getInstance() == null) {
			DCLog.warn("Invoke DCEvent.onEventBeforeLogin() fail , DataEye SDK need init first!");
			return;
		}
		
		// Accepted only in the second login mode while no account is logged in. Otherwise the call
		// is only logged. The record goes to the before-login store, and sendBeforeLoginEvents is
		// called right away.
		if (SdkConfig.loginMode == ModeFlags.MODE_SECOND && AccountInfo.getInstance() != null && AccountInfo.getInstance().loggedIn == false) {
			EventRecord eventRecord = new EventRecord();
			eventRecord.name = "_DESelf_BeforeLogin_Event";
			// The event name becomes the value of _DESelf_BeforeLogin_Event. A caller-supplied map
			// is changed in place, so the caller sees this extra key afterwards.
			if (params != null) {
				params.put("_DESelf_BeforeLogin_Event", eventName);
			} else {
				params = new HashMap<String, String>();
				params.put("_DESelf_BeforeLogin_Event", eventName);
			}
			
			eventRecord.duration = duration;
			eventRecord.params = params;
			eventRecord.eventTime = CommonUtils.currentTime();
			eventRecord.sendTime = CommonUtils.currentTime();
			SdkConfig.addBeforeLoginEvent(eventRecord);
			SdkConfig.sendBeforeLoginEvents();
			
			if (!TextUtils.isEmpty(eventName) && !eventName.startsWith("_DESelf_")) {
				if (SdkConfig.initialized) {
					ApiCallTracker.track("DCEvent_onEventBeforeLogin");
				}
			}
		} else {
			DCLog.warn("Invoke DCEvent.OnEventBeforeLogin ignored,  must invoke it  before invoke DCAccount.login");
		}
	}
	
	/**
	 * 事件结束，必须和 onEventBegin 搭配使用
	 * @param eventName
	 * @param params
	 * @param label
	 */
	public static void onEventEnd(String eventName, Map<String, String> params, String label) {
		EventRecord eventRecord = new EventRecord();
		eventRecord.name = CommonUtils.normalize(eventName);
		eventRecord.params = params;

		// mark must equal the key built by onEventBegin(name, params, label) for the pair to
		// match. TaskEvents relies on this by passing taskId as the label on both sides.
		String mark = "DC_Event_"  + eventRecord.name + "_" + CommonUtils.normalize(label);
		SdkConfig.endEvent(mark, eventRecord);
		
		if (!TextUtils.isEmpty(eventName) && !eventName.startsWith("_DESelf_")) {
			if (SdkConfig.initialized) {
				ApiCallTracker.track("DCEvent_onEventEnd");
			}
		}
	}
	
	
	/**
	 * 事件结束，必须和 onEventBegin 搭配使用
	 * @param eventName
	 */
	public static void onEventEnd(String eventName) {
		EventRecord eventRecord = new EventRecord();
		eventRecord.name = CommonUtils.normalize(eventName);
		// Pairs with onEventBegin(String) and onEventBegin(String, Map), which both use the
		// label-less key.
		SdkConfig.endEvent("DC_Event_" + eventRecord.name, eventRecord);
		
		if (!TextUtils.isEmpty(eventName) && !eventName.startsWith("_DESelf_")) {
			if (SdkConfig.initialized) {
				ApiCallTracker.track("DCEvent_onEventEnd");
			}
		}
	}
	
	
}
