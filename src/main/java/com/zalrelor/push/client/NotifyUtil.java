/*
 * Static helpers for the push client that send a broadcast with a PUSH_STATUS extra, start a
 * service in the caller's package, build a device id and read the device model, manufacturer, OS
 * version and phone number, each with a fallback when a value is missing.
 */
package com.zalrelor.push.client;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zenlalio.android.telephony.CPTelephonyManager;

public final class NotifyUtil {
	
	private static final String DEFAULT_DEVICE_MODEL = "Android";
	private static final String DEFAULT_IMEI_VALUE = "000000000000000";
	private static final String DEFAULT_MEID_VALUE = "000000000000000";
	
	/**
	 * Any exception from building or sending the broadcast is swallowed; unlike
	 * startSpecialService, the intent has no package set.
	 */
	public static void broadcast(Context context, String action, String status) {
		try {
			Intent intent = new Intent(action);
			intent.putExtra("PUSH_STATUS", status);
			context.sendBroadcast(intent);
		} catch(Exception e) {
		}
	}
	
	
	public static void startSpecialService(Context context, String action) {
		Intent intent = new Intent(action);
		intent.setPackage(context.getPackageName());
		context.startService(intent);
	}
	
	/**
	 * Joins the slot 1 and slot 2 ids from CPTelephonyManager as "MEID-IMEI", replacing an empty
	 * part with fifteen zeros; if that class or call fails with any Exception or Error, it falls
	 * back to TelephonyManager.getDeviceId and then to two zero blocks.
	 */
	public static String getDeviceId(Context context) {
		String deviceId = "";
		
		try {
			Class<?> cpTelManager = Class.forName(CPTelephonyManager.class.getName());
			String MEID = "";
			String IMEI = "";
			if(cpTelManager!=null) {				
				CPTelephonyManager cpTelephonyManager = CPTelephonyManager.getDefault();
				MEID = cpTelephonyManager.getDualDeviceId(1);
				IMEI = cpTelephonyManager.getDualDeviceId(2);
			}
			
			if(TextUtils.isEmpty(MEID)) {
				MEID = DEFAULT_MEID_VALUE;
			}
			if(TextUtils.isEmpty(IMEI)) {
				IMEI = DEFAULT_IMEI_VALUE;
			}
			
			deviceId = new StringBuilder().append(MEID).append("-").append(IMEI).toString();
		} catch(Exception e) {
			TelephonyManager telephoneManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			deviceId = telephoneManager.getDeviceId();
			if(TextUtils.isEmpty(deviceId)) {
				deviceId = new StringBuilder().append(DEFAULT_MEID_VALUE).append("-").append(DEFAULT_IMEI_VALUE).toString();
			}
		} catch(Throwable e) {
			TelephonyManager telephoneManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			deviceId = telephoneManager.getDeviceId();
			if(TextUtils.isEmpty(deviceId)) {
				deviceId = new StringBuilder().append(DEFAULT_MEID_VALUE).append("-").append(DEFAULT_IMEI_VALUE).toString();
			}
		}
		
		return deviceId;
	}
	
	public static String getDeviceModel() {
		// An empty model name falls back to "Android".
		return (TextUtils.isEmpty(Build.MODEL)) ? DEFAULT_DEVICE_MODEL : Build.MODEL;
	}
	
	public static String getManufacturer() {
		return (TextUtils.isEmpty(Build.MANUFACTURER)) ? "" : Build.MANUFACTURER;
	}
	
	public static String getOSVersion() {
		return (TextUtils.isEmpty(Build.VERSION.RELEASE)) ? "" : Build.VERSION.RELEASE;
	}
	
	/**
	 * Returns an empty string when the context or service is null or no number is reported.
	 */
	public static String getPhoneNumber(Context context) {
		String line1Number = "";
		if (context != null) {
			TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephonyManager != null) {
				line1Number = telephonyManager.getLine1Number();
				if (line1Number == null) {
					line1Number = "";
				}
			}
		}
		return line1Number;
	}
}
