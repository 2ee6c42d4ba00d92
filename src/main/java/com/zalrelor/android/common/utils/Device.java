/*
 * Produces one stable device identifier per process and keeps it in three persistent stores so it
 * survives the loss of any one of them. getDeviceId returns a synchronized static cache; on a miss
 * it reads the system stores (Settings.System, then system properties) before the app's shared
 * preferences, copying whatever it finds to the other side. Only when no store holds a valid value
 * does it build a new id from reflective telephony extensions, the platform TelephonyManager,
 * build fields, ANDROID_ID and a timestamp, and then write it to every store. A value counts as
 * valid when it is non-empty and not made only of zeros.
 */
package com.zalrelor.android.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.gallavio.android.daemon.DaemonLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Device {
    //TAG for log
    private static final String TAG = "Device";

    //key for write/read the deviceId to persist
    private static final String KEY_DEVICE_ID = "persit.zalrelor.devid";

    //global field: device_id
    private static String sDeviceId = null;

    public static String getDeviceType() {
        return "mobile";
    }
    
    /**
     * Avoids repeating the brand when the model already begins with it (case-sensitive), then
     * drops spaces: brand "Foo" with model "Foo X1" gives "FooX1", and with model "X1" also gives
     * "FooX1".
     */
    public static String getDeviceModel() {
        String brand = "";
        String model = Build.MODEL;
        if(model.startsWith(Build.BRAND)){
            brand = model;
        }else{
            brand = Build.BRAND + model;
        }
        if(!empty(brand))
            brand = brand.replaceAll(" ", "");
        return brand;
    }

    /**
     * Holding the class lock means concurrent first callers run the store lookup and generation
     * once and later callers get the cached value. A null context leaves the cache untouched and
     * returns whatever it already holds, which may be null.
     */
    synchronized public static String getDeviceId(Context context) {
        if(!valid(sDeviceId)) {
            if(context != null) {
                sDeviceId = getDeviceIdOnSync(context);
            } else {
                DaemonLog.warn(TAG, "get device failed(null context)");
            }
        }
        return sDeviceId;
    }

    /**
     * Persisted ids take precedence over new ones. A generated id always contains a hyphen, so it
     * always passes valid and is always written to every store.
     */
    private static String getDeviceIdOnSync(Context context) {
        String deviceId = readOnSync(context);
        if(!valid(deviceId)) {
            deviceId = getDeviceIdInternal(context);
            if(valid(deviceId)) {
                writeAll(context, deviceId);
            }
        }
        return deviceId;
    }

    /**
     * The flag is raised only after both slot reads return, so any failure in the first path,
     * including a missing class, sends control to the second path. A value read before a failure
     * can remain if the second path also fails, and generateDeviceId repairs whichever half is
     * still invalid.
     */
    private static String getDeviceIdInternal(Context context) {
        String imei = "";
        String meid = "";
        
        boolean invokeDualDevice = false;
        //check for dual-sim
        try {
            Class<?> c = Class.forName("com.zenlalio.android.telephony.CPTelephonyManager");
            Method m = c.getMethod("getDefault");
            Method getDualDeviceId = c.getMethod("getDualDeviceId", int.class); 
            Object cTelephonyManager = m.invoke(null);
            // Slots 1 and 2 of the dual-SIM call fill imei and meid respectively.
            imei = (String) getDualDeviceId.invoke(cTelephonyManager, 1);
            meid = (String) getDualDeviceId.invoke(cTelephonyManager, 2);
            //set flag to on
            invokeDualDevice = true;
        } catch (ClassNotFoundException e) {
            DaemonLog.warn(TAG, "invoke getDualDeviceId failed(ClassNotFoundException): " + e.getMessage());
        } catch (NoClassDefFoundError e) {
            DaemonLog.warn(TAG, "invoke getDualDeviceId failed(NoClassDefFoundError): " + e.getMessage());
        } catch (Throwable e) {
            DaemonLog.warn(TAG, "invoke getDualDeviceId failed(Throwable): " + e.getMessage());
        }
        
        //fall back to the MediaTek telephony extension
        if(!invokeDualDevice) {
            try {
                Class<?> c = Class.forName("com.mediatek.telephony.TelephonyManagerEx");
                Method m = c.getMethod("getDefault");
                Method getDeviceId = c.getMethod("getDeviceId", int.class);
                Object cTelephonyManager = m.invoke(null);
                // This path reads slots 0 and 1 instead of 1 and 2.
                imei = (String) getDeviceId.invoke(cTelephonyManager, 0);
                meid = (String) getDeviceId.invoke(cTelephonyManager, 1);
            } catch (ClassNotFoundException e) {
                DaemonLog.warn(TAG, "invoke getDeviceId failed(ClassNotFoundException): " + e.getMessage());
            } catch (NoClassDefFoundError e) {
                DaemonLog.warn(TAG, "invoke getDeviceId failed(NoClassDefFoundError): " + e.getMessage());
            } catch (Throwable e) {
                DaemonLog.warn(TAG, "invoke getDeviceId failed(Throwable): " + e.getMessage());
            }
        }
        
        //find device id
        return generateDeviceId(context, imei, meid);
    }

    /**
     * Each half is repaired on its own. imei falls back to the platform telephony id only when
     * both inputs are invalid, and then to the build-based DEV string. meid falls back to
     * ANDROID_ID or a timestamp, and is also replaced when it equals imei. Example: imei "" and
     * meid "" with platform id "A1" and ANDROID_ID "b2" yield "A1-b2".
     */
    private static String generateDeviceId(Context context, String imei, String meid) {
        if(!valid(imei) && !valid(meid)) {
            imei = getNativeDeviceId(context);
        }
        
        if(!valid(imei)) {
            imei = getDefaultIMEI();
        }
        
        if(!valid(meid) || equals(imei, meid)) {
            meid = getDefaultMEID(context);
        }
        
        String deviceId = imei + "-" + meid;
        DaemonLog.info(TAG, "[deviceId:" + deviceId + "] generate deviceId done ...");
        
        return deviceId;
    }

    /**
     * Builds "DEV" plus model and serial stripped to ASCII letters and digits, e.g. model "FooX1"
     * and serial "ab-12" give "DEVFooX1ab12". If nothing usable remains, the 17-digit timestamp is
     * appended instead.
     */
    private static String getDefaultIMEI() {
        String prefix = "DEV";
        //use device build infomation
        String model = getDeviceModel() + getBuildSerial();
        if(!empty(model)) {
            model = model.replaceAll("[^0-9a-zA-Z]", "");
        }
        prefix += valid(model) ? model : nowMillis();
        return prefix;
    }

    private static String getDefaultMEID(Context context) {
        String androidId = getAndroidId(context);
        return valid(androidId) ? androidId : nowMillis();
    }

    /**
     * Returns "" rather than null when the lookup throws. The valid check in getDefaultMEID treats
     * both alike and substitutes a timestamp.
     */
    private static String getAndroidId(Context context) {
        String androidId = "";
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch(Throwable e) {
            DaemonLog.warn(TAG, "get android ID failed(Throwable): " + e.getMessage());
        }
        return androidId;
    }

    /**
     * May return null when the telephony service is missing or access is refused; generateDeviceId
     * validates the result before using it.
     */
    private static String getNativeDeviceId(Context context) {
        String nativeDeviceId = null;
        TelephonyManager operator = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        if (operator != null) {
            try {
                nativeDeviceId = operator.getDeviceId();
            } catch(SecurityException e) {
                DaemonLog.warn(TAG, "get native device id failed(SecurityException): " + e.getMessage());
            }
        } else {
            DaemonLog.error(TAG, "get telephony service failed");
        }
        return nativeDeviceId;
    }

    /**
     * Rejects null, empty strings and strings made only of zeros, e.g. "000" is invalid while
     * "0a0" passes, so an all-zero id read from any store counts as absent.
     */
    private static boolean valid(String s){
    	return !empty(s) && !s.matches("[0]+");
    }
    
    private static boolean empty(String s){
    	return (s == null || s.length() <= 0);
    }

    /**
     * Null-tolerant comparison that treats null as empty, so null and "" compare equal.
     */
    private static boolean equals(String s1, String s2) {
        s1 = s1 == null ? "" : s1;
        s2 = s2 == null ? "" : s2;
        return s1.equals(s2);
    }
    
    /**
     * Local-time timestamp to the millisecond, 17 digits long. A new formatter is made on each
     * call, so no SimpleDateFormat instance is shared between threads.
     */
    private static String nowMillis(){
        SimpleDateFormat nowDate = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault());
        return nowDate.format(new Date());
    }
    
    /**
     * Writes shared preferences first, then both system stores; each write logs its own failure
     * and none of them stops the others.
     */
    private static void writeAll(Context context, String deviceId) {
        writeToSharedPreferences(context, deviceId);
        writeToSystem(context, deviceId);
    }

    /**
     * The system stores win over the app's preferences. A system value is mirrored into
     * preferences, and a value found only in preferences is pushed back to the system, so either
     * side can be restored from the other.
     */
    private static String readOnSync(Context context) {
        String deviceId = readFromSystem(context, null);
        if(valid(deviceId)) {
            syncToSharedPreferences(context, deviceId);
        } else {
            deviceId = readFromSharedPreferences(context, null);
            if(valid(deviceId)) {
                writeToSystem(context, deviceId);
            }
        }
        return deviceId;
    }

    private static String readFromSystem(Context context, String defaultValue) {
        // Settings.System is consulted first, and system properties only when it yields nothing
        // valid.
        String deviceId = readFromSettings(context, null);
        if(!valid(deviceId)) {
            deviceId = readFromSystemProperties(null);
        }
        return deviceId;
    }

    private static void writeToSystem(Context context, String deviceId) {
        writeToSettings(context, deviceId);
        writeToSystemProperties(deviceId);
    }

    private static boolean syncToSharedPreferences(Context context, String deviceId) {
        // Reading with a default of "" makes a missing entry differ from any valid id and triggers
        // a write. Returns true without writing when the stored value already matches.
        if(!equals(deviceId, readFromSharedPreferences(context, ""))) {
            return writeToSharedPreferences(context, deviceId); 
        }
        return true;
    }

    
    /**
     * deivce.xml: key= persit.zalrelor.devid
     */
    private static boolean writeToSharedPreferences(Context context, String deviceId) {
        boolean write = false;
        try {
            SharedPreferences parament = context.getSharedPreferences("deivce", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = parament.edit();
            editor.putString(KEY_DEVICE_ID, deviceId);
            // commit writes synchronously and its result is returned; an exception anywhere in
            // this block leaves write false.
            write = editor.commit();
            DaemonLog.info(TAG, "[deviceId:" + deviceId + "] write to shared references(" + write + ")");
        } catch(Throwable e) {
            DaemonLog.warn(TAG, "[deviceId:" + deviceId + "] write to shared references failed(Throwable): " + e.getMessage());
        }
        return write;
    }

    private static String readFromSharedPreferences(Context context, String defaultValue) {
        String deviceId = defaultValue;
        try {
            SharedPreferences parament = context.getSharedPreferences("deivce", Context.MODE_PRIVATE);
            // Returns defaultValue when the entry is missing or the preferences cannot be opened.
            deviceId = parament.getString(KEY_DEVICE_ID, defaultValue);
            DaemonLog.info(TAG, "[default:" + defaultValue + "] read from shared references(" + deviceId + ")");
        } catch(Throwable e) {
            DaemonLog.warn(TAG, "[defaultDeviceId:" + defaultValue + "] read from shared references failed(Throwable): " + e.getMessage());
        }
        return deviceId;
    }

    /**
     * setting: name= persit.zalrelor.devid
     */
    private static boolean writeToSettings(Context context, String deviceId) {
        boolean write =false;
        try {
            // Any exception from the settings provider, such as a permission refusal, is logged
            // and reported as false.
            write = Settings.System.putString(context.getContentResolver(), KEY_DEVICE_ID, deviceId);
            DaemonLog.info(TAG, "[deviceId:" + deviceId + "] write to settings(" + write + ")");
        } catch(Throwable e) {
            DaemonLog.warn(TAG, "[deviceId:" + deviceId + "] write to settings failed(Throwable): " + e.getMessage());
        }
        return write;
    }

    private static String readFromSettings(Context context, String defaultValue) {
        String deviceId = defaultValue;
        try {
            deviceId = Settings.System.getString(context.getContentResolver(), KEY_DEVICE_ID);
            // An empty stored value is mapped to defaultValue, so callers see the same result as
            // for a missing entry.
            deviceId = empty(deviceId) ? defaultValue : deviceId;
            DaemonLog.info(TAG, "[default:" + defaultValue + "] read from settings(" + deviceId + ")");
        } catch(Throwable e) {
            DaemonLog.warn(TAG, "[defaultDeviceId:" + defaultValue + "] read from settings failed(Throwable): " + e.getMessage());
        }
        return deviceId;
    }

    /**
     * kernel property: persit.zalrelor.devid
     */
    private static boolean writeToSystemProperties(String deviceId) {
        try {
            // SystemProperties is reached by reflection. set is static, so the receiver passed to
            // invoke is ignored. The method returns true only when the call completes without
            // throwing.
            Class<?> systemProperties = Class.forName("android.os.SystemProperties"); 
            Method set = systemProperties.getDeclaredMethod("set", String.class, String.class);
            set.invoke(systemProperties, KEY_DEVICE_ID, deviceId);
            DaemonLog.info(TAG, "[deviceId:" + deviceId + "] write to system properties(true)");
            return true;
        } catch (ClassNotFoundException e) {
            DaemonLog.warn(TAG, "[deviceId:" + deviceId + "] invoke(set) failed(ClassNotFoundException): " + e.getMessage());
        } catch (NoSuchMethodException e) {
            DaemonLog.warn(TAG, "[deviceId:" + deviceId + "] invoke(set) failed(NoSuchMethodException): " + e.getMessage());
        } catch (IllegalArgumentException e) {
            DaemonLog.warn(TAG, "[deviceId:" + deviceId + "] invoke(set) failed(IllegalArgumentException): " + e.getMessage());
        } catch (IllegalAccessException e) {
            DaemonLog.warn(TAG, "[deviceId:" + deviceId + "] invoke(set) failed(IllegalAccessException): " + e.getMessage());
        } catch (InvocationTargetException e) {
            DaemonLog.warn(TAG, "[deviceId:" + deviceId + "] invoke(set) failed(InvocationTargetException): " + e.getMessage());
        } catch (Throwable e) {
            DaemonLog.warn(TAG, "[deviceId:" + deviceId + "] invoke(set) failed(Throwable): " + e.getMessage());
        }
        return false;
    }

    private static String readFromSystemProperties(String defaultValue) {
        String deviceId = defaultValue;
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties"); 
            Method get = systemProperties.getDeclaredMethod("get", String.class, String.class);
            // If any step fails, deviceId keeps defaultValue, which is null when called from
            // readFromSystem.
            deviceId = (String)get.invoke(systemProperties, KEY_DEVICE_ID, defaultValue);
            DaemonLog.info(TAG, "[default:" + defaultValue + "] read from system properties(" + deviceId + ")");
        } catch (ClassNotFoundException e) {
            DaemonLog.warn(TAG, "[defaultValue:" + defaultValue + "] invoke(get) failed(ClassNotFoundException): " + e.getMessage());
        } catch (NoSuchMethodException e) {
            DaemonLog.warn(TAG, "[defaultDeviceId:" + defaultValue + "] invoke(get) failed(NoSuchMethodException): " + e.getMessage());
        } catch (IllegalArgumentException e) {
            DaemonLog.warn(TAG, "[defaultDeviceId:" + defaultValue + "] invoke(get) failed(IllegalArgumentException): " + e.getMessage());
        } catch (IllegalAccessException e) {
            DaemonLog.warn(TAG, "[defaultDeviceId:" + defaultValue + "] invoke(get) failed(IllegalAccessException): " + e.getMessage());
        } catch (InvocationTargetException e) {
            DaemonLog.warn(TAG, "[defaultDeviceId:" + defaultValue + "] invoke(get) failed(InvocationTargetException): " + e.getMessage());
        } catch (Throwable e) {
            DaemonLog.warn(TAG, "[defaultDeviceId:" + defaultValue + "] invoke(get) failed(Throwable): " + e.getMessage());
        }
        return deviceId;
    }


    /**
     * Build.ID is returned when reading Build.SERIAL throws.
     */
    @SuppressLint("NewApi")
    private static String getBuildSerial() {
        String serial = Build.ID;
        try {
            serial = Build.SERIAL;
        } catch(NoSuchFieldError e) {
            DaemonLog.warn(TAG, "get build serial failed(NoSuchFieldError): " + e.getMessage());
        } catch(Throwable e) {
            DaemonLog.warn(TAG, "get build serial failed(Throwable): " + e.getMessage());
        }
        return serial;
    }

}
