/*
 * Reaches a platform system interface through reflection, so the code still runs on devices where
 * those classes are absent. A static initializer loads the classes by name and, when the factory
 * class is present, obtains the interface object and sets the support flag. Each wrapper resolves
 * its Method once and caches it in a static field. It then invokes the method on the object from
 * getSytemInterface, or statically for setYLParam/getYLParam. Failures are logged and turned into
 * false, "" or no action rather than thrown.
 */
package com.zenlalio.android.antitheft.deamon.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.zenlalio.android.antitheft.deamon.log.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SystemInterfaceReflection {
    public static final String TAG = "SystemInterfaceReflection";
    /**
     * Set to true only by the static initializer when the factory class loads, and never reset.
     */
    public static boolean isSysteminterfaceSupport = false;

    static final String SYSTEMINTERFACEFACTORY = "com.zenlalio.android.server.systeminterface.SystemInterfaceFactory";
    static final String SYSTEMUTIL = "com.zenlalio.android.server.systeminterface.util.SystemUtil";
    static final String COOLPAD_SYSTEM_SERVICE = "coolpadSystem";

    static Class sSystemIntefaceFactory = null;
    static Class sSystemManager = null;
    static Class sSystemUtil = null;

    static Method sSetSecurityManagerPassword = null;
    static Method sGetSecurityManagerPassword = null;
    static Method sIsSecurityManagerPasswordExist = null;
    static Method sValidateKeyguardSecurityOrSuperPass = null;
    static Method sClearPassSeting = null;
    static Method sSetYLParam = null;
    static Method sGetYLParam = null;
    static Method sSetRebootPassEnable = null;
    static Method sIsRebootPassEnable = null;
    /**
     * Interface instance cached by getSytemInterface; while it stays null, each call asks the
     * factory again.
     */
    static Object sObject = null;
    static Method sClearSecurityPassword = null;

    static {
        // When the factory loads, getSytemInterface replaces this with the runtime class of the
        // instance it obtains, and later lookups use that class.
        sSystemManager = Load_class("com.zenlalio.android.server.systeminterface.SystemManager");

        sSystemIntefaceFactory = Load_class(SYSTEMINTERFACEFACTORY);
        if (sSystemIntefaceFactory != null) {
            getSytemInterface();
            isSysteminterfaceSupport = true;
        }

        sSystemUtil = Load_class(SystemInterfaceReflection.SYSTEMUTIL);
    }

    /**
     * Returns null instead of throwing when the class is absent; callers check for null before
     * use.
     */
    public static Class Load_class(String sName) {
        Class cName = null;

        try {
            cName = Class.forName(sName);
        } catch (ClassNotFoundException localClassNotFoundException) {
            Log.e(TAG, "Load Class Error:" + localClassNotFoundException.getMessage());
        }
        return cName;
    }

    public static boolean setSecurityManagerPassword(String newPassword) {
        boolean bRet = true;

        Log.d(TAG, "setSecurityManagerPassword start");
        try {
            // The lookup runs only on first use, and the cached Method is reused after that. If
            // the class is missing, nothing is invoked and the result stays true, so true means
            // only that no exception occurred.
            if ((sSystemManager != null) && (sSetSecurityManagerPassword == null))
                sSetSecurityManagerPassword = sSystemManager.getMethod("setSecurityManagerPassword",
                        new Class[] { String.class });
            if (sSetSecurityManagerPassword != null) {
                Log.d(TAG, "setSecurityManagerPassword sSetSecurityManagerPassword != null");
                sSetSecurityManagerPassword.invoke(getSytemInterface(), new Object[] { newPassword });
            }
        } catch (Exception e) {
            Log.d(TAG, "Error:" + e.getMessage());
            return false;
        }

        Log.d(TAG, "setSecurityManagerPassword end");
        return bRet;
    }

    public static boolean setYLParam(String id, String value) {
        boolean bRet = true;

        Log.d(TAG, "setYLParam start");
        try {
            if ((sSystemUtil != null) && (sSetYLParam == null)) {
                sSetYLParam = sSystemUtil.getMethod("setYLParam", new Class[] { String.class, String.class });
            }
            if (sSetYLParam != null) {
                Log.d(TAG, "setYLParam sSetYLParam != null");
                // A null receiver is used because the target is called as a static method of the
                // util class, unlike the manager methods that need the interface object.
                sSetYLParam.invoke(null, new Object[] { id, value });
            }
        } catch (Exception e) {
            Log.d(TAG, "Error:" + e.getMessage());
            return false;
        }
        Log.d(TAG, "setYLParam end");
        return bRet;
    }

    public static void setRebootPassEnable(boolean enable) {
        Log.d(TAG, "setRebootPassEnable start");
        try {
            if ((sSystemManager != null) && (sSetRebootPassEnable == null)) {
                sSetRebootPassEnable = sSystemManager.getMethod("setRebootPassEnable", new Class[] { boolean.class });
            }
            if (sSetRebootPassEnable != null) {
                Log.d(TAG, "setRebootPassEnable sSetRebootPassEnable != null");
                sSetRebootPassEnable.invoke(getSytemInterface(), new Object[] { Boolean.valueOf(enable) });
            }
        } catch (Exception e) {
            Log.d(TAG, "Error:" + e.getMessage());
        }
    }

    public static boolean isRebootPassEnable() {
        Log.d(TAG, "isRebootPassEnable start");
        try {
            if ((sSystemManager != null) && (sIsRebootPassEnable == null)) {
                sIsRebootPassEnable = sSystemManager.getMethod("isRebootPassEnable", new Class[] {});
            }
            if (sIsRebootPassEnable != null) {
                Log.d(TAG, "setRebootPassEnable sSetRebootPassEnable != null");
                // A missing class, a missing method or any exception falls through to false.
                return ((Boolean) sIsRebootPassEnable.invoke(getSytemInterface(), new Object[] {})).booleanValue();
            }
        } catch (Exception e) {
            Log.d(TAG, "Error:" + e.getMessage());
        }
        return false;
    }

    public static String getYLParam(String id) {
        String param = "";
        Log.d(TAG, "getYLParam start");
        try {
            if ((sSystemUtil != null) && (sGetYLParam == null))
                sGetYLParam = sSystemUtil.getMethod("getYLParam", new Class[] { String.class });
            if (sGetYLParam != null) {
                Log.d(TAG, "getYLParam sGetYLParam != null");
                // Returns whatever the target returns, which can be null; getPassFindMethod checks
                // for that. Any exception yields an empty string.
                param = (String) sGetYLParam.invoke(null, new Object[] { id });
            }
        } catch (Exception e) {
            Log.d(TAG, "Error:" + e.getMessage());
            return "";
        }
        Log.d(TAG, "getYLParam end");
        return param;
    }

    public static void setPassFindMethod(String wifi_or_not, String mobile_or_not, String sec_email, String sec_mobile) {
        // For a, b, c, d the stored value is ";a;b;c;d;end", which getPassFindMethod splits back
        // into six slots.
        setYLParam("FETCH_PASSWD",
                ";" + wifi_or_not + ";" + mobile_or_not + ";" + sec_email + ";" + sec_mobile + ";end");
    }

    /**
     * Reads slots 1 to 4 so it accepts the array from getPassFindMethod directly: slot 0 is the
     * empty piece before the leading ";" and slot 5 is "end". The array needs at least five
     * elements.
     */
    public static void setPassFindMethod(String[] PassARRY) {
        setYLParam("FETCH_PASSWD",
                ";" + PassARRY[1] + ";" + PassARRY[2] + ";" + PassARRY[3] + ";" + PassARRY[4] + ";end");
    }

    public static String[] getPassFindMethod() {
        String[] PassARRY = new String[6];
        String str = "";

        str = getYLParam("FETCH_PASSWD");
        if (str != null) {
            // ";a;b;c;d;end" splits to ["", "a", "b", "c", "d", "end"], six parts. Empty middle
            // fields survive because "end" closes the string, so split drops no trailing empties.
            String[] parts = str.split(";");
            // an unset or short value keeps the empty six-slot array
            if (parts.length >= 6)
                PassARRY = parts;
        }
        // Forced in every case: both for the fallback array of nulls and when a field held an
        // extra ";" and the split gave more than six parts.
        PassARRY[5] = "end";
        return PassARRY;
    }

    public static boolean isSecurityManagerPasswordExist() {
        boolean bRet = false;
        Log.d(TAG, "isSecurityManagerPasswordExist start");
        try {
            if ((sSystemManager != null) && (sIsSecurityManagerPasswordExist == null)) {
                sIsSecurityManagerPasswordExist = sSystemManager.getMethod("isSecurityManagerPasswordExist",
                        new Class[] {});
            }
            if (sIsSecurityManagerPasswordExist != null) {
                Log.d(TAG, "isSecurityManagerPasswordExist sIsSecurityManagerPasswordExist != null");
                bRet = ((Boolean) sIsSecurityManagerPasswordExist.invoke(getSytemInterface(), new Object[] {}))
                        .booleanValue();
            }
        } catch (Exception e) {
            Log.d(TAG, "Error:" + e.getMessage());
            return false;
        }
        Log.d(TAG, "isSecurityManagerPasswordExist end");
        return bRet;
    }

    public static boolean validateKeyguardSecurityOrSuperPass(String text) {
        boolean bRet = false;
        try {
            if ((sSystemManager != null) && (sValidateKeyguardSecurityOrSuperPass == null)) {
                sValidateKeyguardSecurityOrSuperPass = sSystemManager.getMethod("validateKeyguardSecurityOrSuperPass",
                        new Class[] {
                            String.class
                        }
                );
            }
            // Stays false when the method is unavailable or the call fails, so an entry that
            // cannot be checked never counts as a match.
            if (sValidateKeyguardSecurityOrSuperPass != null)
                bRet = ((Boolean) sValidateKeyguardSecurityOrSuperPass.invoke(getSytemInterface(),
                        new Object[] { text }))
                        .booleanValue();
        } catch (Exception e) {
            Log.d(TAG, "Error:" + e.getMessage());
        }
        return bRet;
    }

    public static void clearPass(Context context) {
        // The system-side reset runs only when the interface was found; the local preference below
        // is cleared in either case.
        if (isSysteminterfaceSupport()) {
            Log.d(TAG, "clearPassSeting");
            setSecurityManagerPassword("");
            setYLParam("GUARD", "0;;;;");
        }
        SharedPreferences.Editor editor = context.getSharedPreferences("config", Context.MODE_PRIVATE).edit();
        editor.putString("password", "");
        // commit writes synchronously, so receivers of the broadcast that read the config
        // preferences already see the cleared password.
        editor.commit();
        context.sendBroadcast(new Intent("yulong.intent.action.SECURITY_MANAGER_STATE_CHANGED"));
    }

    /**
     * Calls the factory's static getSysteminterface and caches the result. On success,
     * sSystemManager becomes the instance's runtime class, so later getMethod lookups search the
     * actual implementation. Reflection errors are printed, and null is returned.
     */
    private static Object getSytemInterface() {
        Log.d(TAG, "getSytemInterface start:" + sSystemIntefaceFactory.getName());
        if (sObject == null) {
            try {
                Method sGetSysteminterface = sSystemIntefaceFactory.getMethod("getSysteminterface", new Class[] {});
                if (sGetSysteminterface != null) {
                    Log.d(TAG, "getSytemInterface sGetSysteminterface != null");
                    sObject = sGetSysteminterface.invoke(null, new Object[] {});
                    if (sObject != null)
                        sSystemManager = sObject.getClass();
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        Log.d(TAG, "getSytemInterface end");
        return sObject;
    }

    public static boolean isSysteminterfaceSupport() {
        return isSysteminterfaceSupport;
    }
}
