package com.zenlalio.android.antitheft.util;

/** The login screen's name for SystemPropertiesUtil.set. */
public class SystemPropertyUtil {

    public static boolean setSystemProperty(String key, String value) {
        return SystemPropertiesUtil.set(key, value);
    }
}
