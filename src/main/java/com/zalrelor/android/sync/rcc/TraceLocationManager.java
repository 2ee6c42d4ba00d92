/*
 * Schedules the upload of this device's location and stores per-device trace settings. The upload
 * timer is a one-shot RTC_WAKEUP alarm whose PendingIntent starts SyncService with action
 * CYCLE_LOCATION and bizType "GetLocation". Each such intent is built with request code 0 and
 * FLAG_UPDATE_CURRENT. So the intent from the constructor and the one rebuilt in
 * setTimingLocationAlarm refer to the same pending service start, which cancelTimingUploadLocation
 * can cancel. Trace enable flags and upload frequencies live in the "userconfig" preferences under
 * keys suffixed with the device id.
 */
package com.zalrelor.android.sync.rcc;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zalrelor.android.sync.casi.SyncService;
import com.zalrelor.android.sync.provider.preferences.UserConfigurePreferences;
import com.gallavio.util.Log;

public class TraceLocationManager{
	
	public static final String TAG = "TraceLocationManager";
    private Context mContext = null;
    private AlarmManager mAlarmManager;
    private UserConfigurePreferences mUserConfigurePreferences;
    //上传当前设备的位置信息定时广播类型
    private static String TIMING_TYPE_UPLOAD_LOCATION = "GetLocation";
    //从服务器获取某个设备的位置信息定时广播类型
    private static String TIMING_TYPE_REQ_LOCATION = "ReqLocation";
    /**
     * Read by getPendingIntent to attach a "deviceId" extra to CYCLE_REQ_LOCATION intents; set by
     * startTimingGetLocation.
     */
    private String mDeviceId;
    
    private PendingIntent mUploadLocationPendingIntent;
    
    public TraceLocationManager(Context context){
    	mContext = context;
    	mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
    	mUserConfigurePreferences = new UserConfigurePreferences(context, "userconfig");
    	Log.info(TAG, "new TraceLocationManager");
    	mUploadLocationPendingIntent = getPendingIntent(mContext.getApplicationContext(), TIMING_TYPE_UPLOAD_LOCATION);
    }
    
    public void startTimingUploadLocation(int frequence){
    	Log.error(TAG, "\t");
    	setTimingLocationAlarm(frequence);
    }
    
    /**
     * Cancels by matching action and component, so it stops an alarm armed by
     * setTimingLocationAlarm even though that method built a fresh PendingIntent.
     */
    public void cancelTimingUploadLocation(){
    	if(mAlarmManager != null){
    		Log.info(TAG, "cancelTimingUploadLocation mUploadLocationPendingIntent = " + mUploadLocationPendingIntent);
    		mAlarmManager.cancel(mUploadLocationPendingIntent);
    	}
    }
    
    /**
     * period is in minutes. Example: 60 gives 60 * 60 * 1000 = 3,600,000 ms, so the alarm fires
     * one hour from now. The product is computed in int, so periods above 35791 overflow.
     */
    private void setTimingLocationAlarm(int period){
    	Log.info(TAG, "setTimingLocationAlarm period = " + period);
    	mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
	    	mUploadLocationPendingIntent = getPendingIntent(mContext.getApplicationContext(), TIMING_TYPE_UPLOAD_LOCATION);
	        long firstTime = System.currentTimeMillis() + period * 60 * 1000;
	        long interval = period * 60 * 1000;

            // set fires once; a repeating upload needs this method called again after each
            // trigger.
            mAlarmManager.set(AlarmManager.RTC_WAKEUP, firstTime,
            		mUploadLocationPendingIntent);
    }
    
    private void cancelTimingLocationAlarm(String cancelBizType, String deviceId){
    }
    
    public boolean isUploadLocationAlarRunning(){
    	Intent intent = new Intent(mContext, SyncService.class);
        intent.setAction("com.zalrelor.android.rcc.CYCLE_LOCATION");
		PendingIntent sender = PendingIntent.getBroadcast(mContext,23454,intent,PendingIntent.FLAG_NO_CREATE);
    	return false;
    }
    
	private PendingIntent getPendingIntent(Context context, String timingType) {
		Intent intent = new Intent();
		intent.setClass(context, SyncService.class);
		
		// Intents differ only by action here; extras do not affect PendingIntent matching, so with
		// FLAG_UPDATE_CURRENT a later call replaces the deviceId and bizType extras on the
		// existing one.
		if(timingType.equals(TIMING_TYPE_REQ_LOCATION)){
			intent.setAction("com.zalrelor.android.rcc.CYCLE_REQ_LOCATION");
			if(mDeviceId != null){
				intent.putExtra("deviceId", mDeviceId);
			}else{
				Log.info(TAG, "error getPendingIntent mDeviceId is null");
			}
		}else{
			Log.info("getPendingIntent timingType is " + timingType);
			intent.setAction("com.zalrelor.android.rcc.CYCLE_LOCATION");
		}
		intent.putExtra("bizType", timingType);
		return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	/**
	 * 从服务器获取某个设备的位置信息
	 * @param deviceId
	 */
	public void startTimingGetLocation(String deviceId){
		Log.error(TAG, "startTimingGetLocation deviceId = " + deviceId);
		// Must be set before a REQ_LOCATION intent is built, otherwise that intent carries no
		// deviceId extra.
		mDeviceId = deviceId;
		setTimingGetLocation(5, deviceId);
	}
	
	
	
	public void cancelTimingGetLocation(String deviceId){
		Log.error(TAG, "cancelTimingGetLocation deviceId = " + deviceId);
	}
	
    private void setTimingGetLocation(int period, String deviceId){
    	System.currentTimeMillis();
        long interval = period * 60 * 1000;
    }
    
    public void saveDeviceEnableStatus(String deviceId, boolean isEnable){
    	// Null or empty ids are ignored, so nothing is written for them.
    	if(deviceId != null && !TextUtils.isEmpty(deviceId)){
    		Log.info(TAG, "saveDeviceEnableStatus deviceId = " + " isEnable = " + isEnable);
    		String key = "isTraceEnable_" + deviceId;
    		mUserConfigurePreferences.putBoolean(key, isEnable);
    	}
    }
    
    /**
     * No id check here; a null id reads the key "isTraceEnable_null", and an unset key reads as
     * false.
     */
    public boolean getDeviceEnableStatus(String deviceId){
    	String key = "isTraceEnable_" + deviceId;
    	return mUserConfigurePreferences.getBoolean(key, false);
    }
    
    public void saveTraceFrequence(String deviceId, int frequence){
    	if(deviceId != null && !TextUtils.isEmpty(deviceId)){
    		String key =  "traceFrequence_" + deviceId;
    		mUserConfigurePreferences.putInt(key, frequence);
    	}
    }
    
    public int getDeviceTraceFrequence(String deviceId){
    	// 60 is returned both for a null or empty id and for a device with no stored frequency.
    	int traceFrequence = 60;
    	if(deviceId != null && !TextUtils.isEmpty(deviceId)){
    		String key = "traceFrequence_" + deviceId;
    		traceFrequence = mUserConfigurePreferences.getInt(key, 60);
    		
    	}
    	return traceFrequence;
    }
}
