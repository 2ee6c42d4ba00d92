/*
 * Collects static device facts for other code: build fields with fixed fallbacks, free external
 * storage, CPU load from two /proc/stat samples, available memory and the batch sizes chosen from
 * it, SIM count, and vendor feature flags reached by reflection or through YLClassProxyUtil.
 * getDeviceId keeps one id in DefaultPreferences under "deviceid", building it once from telephony
 * values and reusing it afterwards. Measuring CPU load takes calls in a set order: sample with
 * getcurrentCpuInfo(), wait, sample again, then pass both samples to the two-argument overload,
 * whose percentage can feed getCurrentSleepTime. Several checks depend on isYulongPhone matching
 * the manufacturer against four fixed names.
 */
package com.zalrelor.android.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.zalrelor.android.dao.prefences.DefaultPreferences;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceInfoUtil {

    private static final String TAG = "DeviceInfoImpl";

    private static final String DOUBLE_QUOTATION = "";
    private static final String STRING_FENGGE = "-";
    private static final String STRING_ANDROID = "Android ";
    
    private static final String CP_PHONE_MODE_MANAGER = "com.zenlalio.android.internal.telephony.PhoneModeManager";
    private static final String CP_TELEPHONY_MANAGER = "com.zenlalio.android.telephony.CPTelephonyManager";

    /**
     * Substitutes for a missing IMEI and forms the second half of single-IMEI and timestamp-based
     * ids.
     */
    private static final String STRING_DEFAULT_SN = "000000000000000";
    private static final String TAG_YULONG = "yulong";
    private static final String TAG_COOLPAD = "coolpad";
    private static final String TAG_IVVI = "IVVI";
    private static final String TAG_DAZEN = "dazen";

    // device factory name .
    public static String getDeviceFactoryName() {
        String factoryName = Build.MANUFACTURER;
        // A field that is null or equal to DOUBLE_QUOTATION is reported as "unkown". The model,
        // hardware and display getters below follow the same pattern.
        if (factoryName == null || factoryName.equals(DOUBLE_QUOTATION)) {
            factoryName = "unkown";
        }
        return factoryName;
    }

    // device model
    public static String getDeviceModel() {
        String model = Build.MODEL;
        if (model == null || model.equals(DOUBLE_QUOTATION)) {
            model = "unkown";
        }
        return model;
    }

    // hardware version
    public static String getDeviceHardwareVersion() {
        String hardwareVersion = Build.HARDWARE;
        if (hardwareVersion == null || hardwareVersion.equals(DOUBLE_QUOTATION)) {
            hardwareVersion = "unkown";
        }
        return hardwareVersion;
    }

    // soft version
    public static String getDeviceSoftVersion() {
        String software = Build.DISPLAY;
        if (software == null || software.equals(DOUBLE_QUOTATION)) {
            software = "unkown";
        }
        return software;
    }

    // system version
    public static String getSystemVersion() {
        String systemVersion = STRING_ANDROID + Build.VERSION.RELEASE;
        return systemVersion;
    }

    // SD card avail size
    public static long getSDAvailableBlocks() {
        // Returns a byte count, the product of available blocks and block size. It returns 0 when
        // external storage is not mounted or StatFs throws.
        long avaiableSDBlock = 0;
        try {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                String path = Environment.getExternalStorageDirectory().getPath();
                StatFs statfs = new StatFs(path);
                // get block size
                long blockSize = statfs.getBlockSize();
                // get avaiable blocks
                long avaiableBlocks = statfs.getAvailableBlocks();
                avaiableSDBlock = avaiableBlocks * blockSize;
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        
        return avaiableSDBlock;
    }

    public static boolean isYulongPhone() {
        // Case-insensitive match of Build.MANUFACTURER against the four TAG_ constants.
        if(Build.MANUFACTURER.equalsIgnoreCase(TAG_YULONG) || Build.MANUFACTURER.equalsIgnoreCase(TAG_COOLPAD)
                || Build.MANUFACTURER.equalsIgnoreCase(TAG_IVVI) || Build.MANUFACTURER.equalsIgnoreCase(TAG_DAZEN)){
            return true;
        }
        return false;
    }

    /**
     * FeatureConfig.getBooleanValue("ex_coop_product") is called by reflection only on the
     * manufacturers matched above. The class object is passed as the receiver, as for a static
     * method. Any of the caught failures, or a null result, leaves the answer false.
     */
    public static boolean isExteriorCooperationTextProduct(){
        Boolean isExOp = false;
        if(isYulongPhone()){
            Object iexOp = null;
            boolean isGetExOPBoolSuccess = true;
            try {
                Class<?> classFeatureConfig = Class.forName("com.zenlalio.android.feature.FeatureConfig");
                Method methodFeatureConfigGetBooleanValue = classFeatureConfig.getMethod("getBooleanValue", String.class);
                iexOp = methodFeatureConfigGetBooleanValue.invoke(classFeatureConfig, new String("ex_coop_product"));
            }catch (LinkageError e) {
                isGetExOPBoolSuccess = false;
            } catch (ClassNotFoundException e) {
                isGetExOPBoolSuccess = false;
            } catch (NoSuchMethodException e) {
                isGetExOPBoolSuccess = false;
            } catch (IllegalArgumentException e) {
                isGetExOPBoolSuccess = false;
            } catch (IllegalAccessException e) {
                isGetExOPBoolSuccess = false;
            } catch (InvocationTargetException e) {
                isGetExOPBoolSuccess = false;
            }

            if(isGetExOPBoolSuccess && iexOp != null){
                isExOp = (Boolean) iexOp;
            }
        }
        return isExOp;
    }

    /**
     * Returns "0" on other devices. Otherwise it returns the feature value, and when that is null
     * or "0" the answer becomes "1" only if the contacts package defines the named string
     * resource.
     */
    public static String isSupportmultiple_birthday(Context context) {
        String isSupport = "0";
        if (!isYulongPhone()) {
            return isSupport;
        }
        String value = (String) YLClassProxyUtil.FeatureConfig_getValue("contacts_multiple_birthday");
        if(value != null){
            isSupport = value;
        }
        if(isSupport.equals("0")){
            try {
                Context friendContext = context.createPackageContext("com.zenlalio.android.contacts", Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
                Resources res = friendContext.getResources();
                int resid = res.getIdentifier("date_remind_text_option_6", "string", "com.zenlalio.android.contacts");
                // getIdentifier returns 0 for an unknown name, so a positive id means the resource
                // exists.
                if (resid > 0) {
                    isSupport = "1";
                }
            } catch (NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return isSupport;
    }

    /**
     * The first call stores an id under "deviceid" and every later call returns the stored value,
     * so the telephony sources below are read only while that entry is empty.
     */
    public static String getDeviceId(Context context) {
        DefaultPreferences preference = new DefaultPreferences(context);
        String deviceId = "";
        if (TextUtils.isEmpty(preference.getString("deviceid", ""))) {
            try {
                // Any Throwable from these proxy calls switches to the single platform id path in
                // the catch block.
                String deviceIMEI1 = YLClassProxyUtil.CPTelephonyManager_getDualDeviceId(context, 1);
                String deviceIMEI2 = YLClassProxyUtil.CPTelephonyManager_getDualDeviceId(context, 2);
                if(TextUtils.isEmpty(deviceIMEI1)) {
                    deviceIMEI1 = STRING_DEFAULT_SN;
                }
                if(TextUtils.isEmpty(deviceIMEI2)){
                    deviceIMEI2 = STRING_DEFAULT_SN;
                }
                // When both slots are empty or zero, deviceId becomes null, so the timestamp id
                // further down is used. Example: "A1" and "" give "A1-" followed by
                // STRING_DEFAULT_SN.
                if(isAllZero(deviceIMEI1) && isAllZero(deviceIMEI2)) {
                    deviceId = null;
                }else{
                    deviceId = deviceIMEI1 + STRING_FENGGE + deviceIMEI2;
                }
            }catch (Throwable t){
                TelephonyManager mTelephonyManager = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                String deviceIMEI = null;
                try {
                    // A SecurityException leaves deviceIMEI null, so deviceId stays empty and the
                    // timestamp fallback applies.
                    deviceIMEI = mTelephonyManager.getDeviceId();
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
                if(!TextUtils.isEmpty(deviceIMEI)){
                    if(isAllZero(deviceIMEI)) {
                        deviceId = null;
                    }else{
                        deviceId = deviceIMEI + STRING_FENGGE + STRING_DEFAULT_SN;
                    }
                }
            }
            
            if(TextUtils.isEmpty(deviceId)){
                // Last resort is "dalvanex" plus a timestamp, so the stored id is never empty.
                deviceId = "dalvanex" + DateUtil.getCurrentFormatEX() + STRING_FENGGE + STRING_DEFAULT_SN;
            }
            preference.putString("deviceid", deviceId);
        } else {
            deviceId = preference.getString("deviceid");
        }       
        
        return deviceId;

    }
    /**
     * Null and empty strings return false because the pattern needs at least one 0; only strings
     * made entirely of zeros return true.
     */
    private static boolean isAllZero(String str) {
        boolean ret = false;
        if(str == null){
            return ret;
        }
        Pattern compile = Pattern.compile("^(0)+$");
        Matcher matcher = compile.matcher(str);
        if(matcher.find()){
            ret = true;
        }
        return ret;
    }

    /**
     * Cumulative tick counters from the aggregate first line of /proc/stat, in that line's column
     * order; only differences between two samples carry meaning.
     */
    public static class CpuInfo {
        long user;
        long nice;
        long system;
        long idle;
        long iowait;
        long irq;
        long softirq;
        long stealstolen;
        long guest;
    }

    /**
     * Reads only the first line. tokens[0] is the row label, so the counters start at index 1. On
     * an I/O error the fields already parsed are kept and the rest stay 0.
     */
    public static CpuInfo getcurrentCpuInfo() {
        CpuInfo cpuInfo = new CpuInfo();
        try {
            FileReader fileReader = new FileReader("/proc/stat");
            BufferedReader bufferReader = new BufferedReader(fileReader, 8192);
            String line = bufferReader.readLine();

            String[] tokens = line.split("\\s+");
            cpuInfo.user = Long.valueOf(tokens[1]);
            cpuInfo.nice = Long.valueOf(tokens[2]);
            cpuInfo.system = Long.valueOf(tokens[3]);
            cpuInfo.idle = Long.valueOf(tokens[4]);
            cpuInfo.iowait = Long.valueOf(tokens[5]);
            cpuInfo.irq = Long.valueOf(tokens[6]);
            cpuInfo.softirq = Long.valueOf(tokens[7]);
            cpuInfo.stealstolen = Long.valueOf(tokens[8]);
            cpuInfo.guest = Long.valueOf(tokens[9]);
            bufferReader.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return cpuInfo;
    }

    /**
     * Usage over the interval is non-idle ticks divided by all elapsed ticks, truncated to an int
     * percent. Example: totals 1000 then 1200 with idle 800 then 900 give 200 total, 100 idle and
     * 100 used, so 50. Equal totals return 0 instead of dividing by zero.
     */
    public static int getcurrentCpuInfo(CpuInfo cpuInfoEntry, CpuInfo cpuInfoExit) {

        long total1 = cpuInfoEntry.user + cpuInfoEntry.nice + cpuInfoEntry.system
                + cpuInfoEntry.idle + cpuInfoEntry.iowait + cpuInfoEntry.irq
                + cpuInfoEntry.softirq + cpuInfoEntry.stealstolen + cpuInfoEntry.guest;
        long total2 = cpuInfoExit.user + cpuInfoExit.nice + cpuInfoExit.system + cpuInfoExit.idle
                + cpuInfoExit.iowait + cpuInfoExit.irq + cpuInfoExit.softirq
                + cpuInfoExit.stealstolen + cpuInfoExit.guest;

        long total = total2 - total1;
        long idle = cpuInfoExit.idle - cpuInfoEntry.idle;
        long used = total - idle;
        long percent = 0;
        if (total != 0) {
            percent = (100 * used) / total;
        }
        int percentInt = (int) percent;
        return percentInt;
    }

    /**
     * Maps load to a delay with integer arithmetic: up to 50 gives 5, 55 gives 41 (55*3/4), 90
     * gives 75 (90*5/6), and anything above 100 gives 133.
     */
    public static int getCurrentSleepTime(int percent) {
        int sleepTime = 5;
        if (percent <= 50) {
            sleepTime = 5;
        } else if (percent > 50 && percent <= 60) {
            sleepTime = percent * 3 / 4;
        } else if (percent > 60 && percent <= 100) {
            sleepTime = percent * 5 / 6;
        } else {
            sleepTime = 100 * 4 / 3;
        }

        return sleepTime;
    }

    /**
     * Converts availMem from bytes to whole mebibytes, truncating; the step methods below compare
     * against this value.
     */
    public static long getAvailMemory(Context context) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        am.getMemoryInfo(memoryInfo);
        return memoryInfo.availMem / 1024 / 1024;
    }

    /**
     * Below 200 megabytes free the step is 400, otherwise 450.
     */
    public static int getCurrentContactStep(Context context) {
        int step = 0;
        long avail = getAvailMemory(context);
        if (avail < 200) {
            step = 400;
        } else {
            step = 450;
        }

        return step;
    }

    /**
     * Thresholds are in the same whole-megabyte units: below 100 gives 100, between 100 and 200
     * exclusive gives 150, otherwise 200.
     */
    public static int getCurrentCalendarStep(Context context) {
        int step = 0;
        long avail = getAvailMemory(context);
        if (avail < 100) {
            step = 100;
        } else if (avail > 100 && avail < 200) {
            step = 150;
        } else {
            step = 200;
        }

        return step;
    }

    /**
     * Same thresholds as the calendar step, with steps of 200, 250 and 300.
     */
    public static int getCurrentBookmarkStep(Context context) {
        int step = 0;
        long avail = getAvailMemory(context);
        if (avail < 100) {
            step = 200;
        } else if (avail > 100 && avail < 200) {
            step = 250;
        } else {
            step = 300;
        }

        return step;
    }

    /**
     * On the matched manufacturers the count comes from YLClassProxyUtil. Elsewhere it is 1 when a
     * SIM card is present and 0 otherwise, so that path never reports more than 1. A missing
     * telephony service gives 0.
     */
    public static int getCurrentCardNum(Context context) {
        int cardNum = 0;

        if (isYulongPhone()) {
            cardNum = YLClassProxyUtil.PhoneModeManager_getValidCardNum(context);
        } else {
            TelephonyManager mgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (mgr != null) {
                int numPhones = 0;
                if (mgr.hasIccCard()) {
                    numPhones = 1;
                }
                cardNum = numPhones;
            }
        }

        return cardNum;
    }

    public static String getOSVersion() {
      return android.text.TextUtils.isEmpty(android.os.Build.VERSION.RELEASE) ? "Android:default" : "Android:" + android.os.Build.VERSION.RELEASE;
    }

    public static String getDeviceType() {
      return android.text.TextUtils.isEmpty(android.os.Build.DEVICE) ? "Android:device" : android.os.Build.DEVICE;
    }
     
     public static String getDeviceName() {
      return android.text.TextUtils.isEmpty(android.os.Build.MODEL) ? "Android:terminal" : android.os.Build.MODEL;
    }
     
     public static String getLocalLanguage() {
      Locale locale = Locale.getDefault();
      // Country comes before language, e.g. Locale.US gives "US-en".
      return locale.getCountry() + "-" + locale.getLanguage();
    }

    /**
     * Reaches Process.myUserHandle and UserManager.getSerialNumberForUser by reflection and
     * returns the serial as a decimal string. It returns null when the user service is missing or
     * any step throws. The parameter type for the lookup is taken from the handle's runtime class.
     */
    public static String getUserSerial(Context context) {
        String serialNumber = null;
        Object userManager = context.getSystemService("user");
        if (userManager == null) {
            Log.e(TAG, "userManager not exsit !!!");
            return null;
        }
        try {
            long userSerial = 0;
            Object userHandle = null;
            Method myUserHandleMethod = android.os.Process.class.getMethod(
                    "myUserHandle", new Class[] {});
            userHandle = myUserHandleMethod.invoke(android.os.Process.class,
                    new Object[] {});

            // public long getSerialNumberForUser (UserHandle user)
            Method getUserForSerialNumberMethod = userManager.getClass()
                    .getMethod("getSerialNumberForUser",
                            new Class[] { userHandle.getClass() });
            userSerial = (Long) getUserForSerialNumberMethod.invoke(
                    userManager, new Object[] { userHandle });
            serialNumber = String.valueOf(userSerial);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
        return serialNumber;
    }
    
    public static boolean isSamsung() {
        return Build.MANUFACTURER.equalsIgnoreCase("samsung");
    }
}
