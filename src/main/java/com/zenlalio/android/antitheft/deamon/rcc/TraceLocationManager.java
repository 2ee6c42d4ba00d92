package com.zenlalio.android.antitheft.deamon.rcc;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zenlalio.android.antitheft.deamon.log.Log;

public class TraceLocationManager {
    public static final String TAG = "TraceLocationManager";
    private SharedPreferences.Editor mEditor;
    private static String TIMING_TYPE_REQ_LOCATION = "ReqLocation";
    private static String TIMING_TYPE_UPLOAD_LOCATION = "GetLocation";
    private Context mContext;
    private RccSharedPreference mRccSharedPreference;
    private AlarmManager alarmManager;

    public TraceLocationManager(Context context) {
        mContext = context;
        alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        mRccSharedPreference = new RccSharedPreference(mContext);
    }

    public void startTimingUploadLocation(int frequency) {
        Log.e(TAG, "statrtTimingUploadLocation");
        setTimingLocationAlarm(frequency);
    }

    public void cancelTimingUploadLocation(String deviceId) {
        Log.e(TAG, "cancelTimingUploadLocation deviceId = " + deviceId);
        cancelTimingLocationAlarm(TIMING_TYPE_UPLOAD_LOCATION, deviceId);
    }

    private void setTimingLocationAlarm(int frequency) {
        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        PendingIntent mPendingIntent = getPendingIntent(mContext.getApplicationContext(),
                TIMING_TYPE_UPLOAD_LOCATION, null);
        am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + frequency * 60 * 1000, frequency * 60 * 1000,
                mPendingIntent);
    }

    private void cancelTimingLocationAlarm(String bizType, String deviceId) {
        PendingIntent mPendingIntent = getPendingIntent(mContext.getApplicationContext(), bizType, deviceId);
        alarmManager.cancel(mPendingIntent);
    }

    private PendingIntent getPendingIntent(Context applicationContext, String bizType, String deviceId) {
        Intent mulIntent = new Intent(applicationContext, RccService.class);
        if(bizType.equals(TIMING_TYPE_REQ_LOCATION)) {
            mulIntent.setAction("com.zalrelor.android.rcc.CYCLE_REQ_LOCATION");
            mulIntent.putExtra("deviceId", deviceId);
        } else {
            mulIntent.setAction("com.zalrelor.android.rcc.CYCLE_LOCATION");
        }
        mulIntent.putExtra("bizType", bizType);
        return PendingIntent.getService(applicationContext, 0, mulIntent, 0);
    }

    public void startTimingGetLocation(String deviceId) {
        Log.e(TAG, "startTimingGetLocation deviceId = " + deviceId);
        setTimingGetLocation(5,deviceId);
    }

    public void cancelTimingGetLocation(String deviceId) {
        Log.e(TAG, "cancelTimingGetLocation deviceId = " + deviceId);
        cancelTimingLocationAlarm(TIMING_TYPE_REQ_LOCATION, deviceId);
    }

    private void setTimingGetLocation(int frequency , String deviceId) {
        PendingIntent mPendingIntent = getPendingIntent(mContext.getApplicationContext(), TIMING_TYPE_REQ_LOCATION,
                deviceId);
        long endtime = System.currentTimeMillis();
        long interval = frequency * 60 * 1000;
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, endtime, interval, mPendingIntent);
    }

    /**
     * setting every device enable stutus ,if enable true ,else false;
     * 
     * @param deviceId
     * @param enable
     */
    public void saveDeviceEnableStatus(String deviceId, boolean enable) {
        if(deviceId == null || TextUtils.isEmpty(deviceId)) {
            return;
        }
        String key = "isTraceEnable_" + deviceId;
        mRccSharedPreference.putBoolean(key, enable);
    }

    public boolean getDeviceEnableStatus(String deviceId) {
        String key = "isTraceEnable_" + deviceId;
        return mRccSharedPreference.getBoolean(key, false);
    }

    public void saveTraceFrequence(String deviceId , int frenquence) {
        if(deviceId == null || TextUtils.isEmpty(deviceId)) {
            return;
        }
        String key =  "traceFrequence_" + deviceId;
        mRccSharedPreference.putInt(key, frenquence);
    }

    public int getDeviceTraceFrequence(String deviceId) {
        if(deviceId == null || TextUtils.isEmpty(deviceId)) {
            return 60;
        }
        String key =  "traceFrequence_" + deviceId;
        return mRccSharedPreference.getInt(key, 60);
    }

}
