package com.zenlalio.android.antitheft.deamon.rcc;

import android.content.Context;
import android.content.SharedPreferences;

/** The remote-control settings (trace switches and frequencies), private to the app. */
public class RccSharedPreference {

    private static final String NAME = "RccSetting";

    private final SharedPreferences mSettings;

    public RccSharedPreference(Context context) {
        mSettings = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public void putBoolean(String key, boolean value) {
        mSettings.edit().putBoolean(key, value).commit();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return mSettings.getBoolean(key, defaultValue);
    }

    public void putInt(String key, int value) {
        mSettings.edit().putInt(key, value).commit();
    }

    public int getInt(String key, int defaultValue) {
        return mSettings.getInt(key, defaultValue);
    }
}
