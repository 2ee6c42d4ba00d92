/*
 * Reads and writes guard, upload and tracking settings in a private SharedPreferences file. The
 * constructor opens the file once and keeps one Editor that every setter reuses. Each setter calls
 * commit(), which writes to disk before returning, so a stored value is on disk by the time the
 * setter returns.
 */
package com.zenlalio.android.antitheft.deamon.rcc;

import android.content.Context;
import android.content.SharedPreferences;

public class LocationLizerPreference {

    private static final String LOCATION_SETTING_NAME = "AllowSetting";

    private static String GUARD_INFO_KEY = "guardInfo";

    private static String UPLOAD_SWITCHED_STATUS_KEY = "isUploadGuardStatusSucess";

    private static String GUARD_PSW_KEY = "guardPswKey";

    private static String LOCATION_TRACK_STATUS_KEY = "trackStatus";
    
    private static String IS_TRACK_STARTED = "isTrackStarted";
    
    private SharedPreferences mSettings = null;

    private SharedPreferences.Editor mEditor = null;

    public LocationLizerPreference(Context context) {
        mSettings = context.getSharedPreferences(LOCATION_SETTING_NAME,
                Context.MODE_PRIVATE);
        mEditor = mSettings.edit();
    }

    public void putBoolean(String key, boolean value) {
        mEditor.putBoolean(key, value);
        // The commit result is ignored, so the caller is not told when a write fails.
        mEditor.commit();
    }

    /**
     * A null key returns defaultValue without touching the file.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        if (null != key) {
            return mSettings.getBoolean(key, defaultValue);
        } else {
            return defaultValue;
        }
    }

    public void setlocalGuardInfo(String isGuard) {
        mEditor.putString(GUARD_INFO_KEY, isGuard);
        mEditor.commit();
    }

    public String getLocalGuardInfo() {
        // "0" is returned until setlocalGuardInfo stores a value.
        return mSettings.getString(GUARD_INFO_KEY, "0");
    }

    public void setUploadGuardInfoStatus(boolean isUpload) {
        mEditor.putBoolean(UPLOAD_SWITCHED_STATUS_KEY, isUpload);
        mEditor.commit();
    }

    public boolean isUploadGuardInfoSuccess() {
        return mSettings.getBoolean(UPLOAD_SWITCHED_STATUS_KEY, false);
    }

    public void setLocalGuardPsw(String guardbPsw) {
        mEditor.putString(GUARD_PSW_KEY, guardbPsw);
        mEditor.commit();
    }

    public void setTrackStatus(boolean status) {
        mEditor.putBoolean(LOCATION_TRACK_STATUS_KEY, status);
        mEditor.commit();
    }
    
    /**
     * Reads the key that setTrackStatus writes; it is false until that has been called once.
     */
    public boolean isTackStarted() {
        return mSettings.getBoolean(LOCATION_TRACK_STATUS_KEY, false);
    }

    public String getLocalGuardPsw() {
        // Null until setLocalGuardPsw stores a value.
        return mSettings.getString(GUARD_PSW_KEY, null);
    }
}
