package com.zenlalio.android.antitheft.util;

import java.lang.reflect.Method;

import com.zenlalio.android.antitheft.deamon.log.Log;

/** Sets a system property through android.os.SystemProperties (a ROM-only call, reached by reflection). */
public class SystemPropertiesUtil {

    private static final String TAG = "SystemPropertiesUtil";

    /** False when the platform refuses the call (no permission or no such API). */
    public static boolean set(String key, String value) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method set = clazz.getMethod("set", String.class, String.class);
            set.invoke(null, key, value);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "set " + key + " failed: " + e);
            return false;
        }
    }
}
