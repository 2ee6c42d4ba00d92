/*
 * Static helpers that answer questions about installed apps, the top activity and running services
 * through PackageManager and ActivityManager, install an APK by running the pm shell command, and
 * read a small file into a string. No state is shared between calls apart from the log tag. Every
 * failure is caught and logged at debug level, and the caller gets a default value (false, empty
 * string or a fallback version string) instead of an exception.
 */
package com.zalrelor.android.common.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.zalrelor.android.common.log.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.List;

/**
 * 提供APK信息（如：安装，当前界面是否是某Activity）
 */
public class ApkInfoUtil {
    /**
     * Log tag passed to every debug message in this class.
     */
    private static final String TAG = "ApkInfoImpl";
    
    /** 日历的包名 */
    public static final String CALENDARPACKAGE = "com.zenlalio.android.calendar";

    /** 备忘录的包名 */
    public static final String NOTEPACKAGE = "com.zenlalio.android.memo";
    /** 手机浏览器包名 */
    public static final String BOOKMARKPACKAGE = "com.android.browser";
    
    /**
     * 判断指定包名的应用是否已安装
     * 
     * @param context Context
     * @param packageName String 包名
     * @return boolean
     */
    public static boolean isInstalledAppPackage(Context context,
            String packageName) {
        PackageInfo pi = null;
        try {
            // 获取PackageManager对象
            PackageManager pm = context.getPackageManager();
            // An unknown package makes getPackageInfo throw; the catch leaves pi null, so the
            // method returns false rather than failing.
            pi = pm.getPackageInfo(packageName, 0);
        } catch (Exception e) {
            Log.debug(TAG, "isInstalledAppPackage Exception"+e);
        }
        return pi != null;
    }
    
    /**
     * 判断指定包名的应用是否为系统应用
     * 
     * @param context Context
     * @param packageName String 包名
     * @return boolean
     */
    public static boolean isSystemApp(Context context,
            String packageName) {
        PackageInfo pi = null;
        try {
            // 获取PackageManager对象
            PackageManager pm = context.getPackageManager();
            // Only applicationInfo.flags is read below, so the activity list requested by
            // GET_ACTIVITIES does not affect the result.
            pi = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                // FLAG_SYSTEM is a single bit in flags, so the masked value is nonzero exactly
                // when that bit is set.
                if ((pi.applicationInfo.flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) != 0) {
                    return true;
                }
            }
        } catch (Exception e) {
            Log.debug(TAG, "isSystemApp Exception"+e);
        }
        return false;
    }
    
    /**
     * 获取对应包的应用版本号(以<Application>中的versionName为准)
     * 
     * @param context Context
     * @param packageName String
     * @return String 若无相关<Application>，则返回空串
     */
    public static String getAppVersion(Context context, String packageName) {
        PackageInfo pi = null;
        
        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(packageName, 0);
        } catch (Exception e) {
            Log.debug(TAG, "getAppVersion Exception"+e);
        }
        
        // The empty string marks a failed lookup; otherwise versionName is returned as it is.
        return pi == null ? "" : pi.versionName;
    }
    
    /**
     * 安装APK包
     * 
     * @param path String
     * @return boolean
     */
    public static boolean installApkPackage(String path) {
        boolean extraOkTag = false;
        
        // 安装APK命令
        String[] command = {"pm", "install", "-r", path};
        // The -r option tells pm to replace an already installed package of the same name instead
        // of refusing it.
        ProcessBuilder processBuilder = new ProcessBuilder(command);
        Process process = null;
        InputStream result = null;
        InputStream err = null;
        String s = "";
        
        try {
            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            
            // If pm cannot be started, start throws and is caught, s stays empty, and the method
            // returns false.
            process = processBuilder.start();
            
            err = process.getErrorStream();
            
            // stderr is drained to its end before stdout is read, and both go into one buffer with
            // a newline between them.
            int tag = err.read();
            
            while (tag != -1) {
                bs.write(tag);
                tag = err.read();
            }
            
            bs.write((int)'\n');
            
            result = process.getInputStream();
            tag = result.read();
            
            while (tag != -1) {
                bs.write(tag);
                tag = result.read();
            }
            
            byte[] data = bs.toByteArray();
            // The bytes are decoded with the platform default charset.
            s = new String(data);
        } catch (IOException e) {
            Log.debug(TAG, "installApkPackage IOException"+e);
        } catch (Exception e) {
            Log.debug(TAG, "installApkPackage Exception"+e);
        } finally {
            try {
                if (err != null) {
                    err.close();
                }
                
                if (result != null) {
                    result.close();
                }
            } catch (IOException e1) {
                Log.debug(TAG, "installApkPackage finally IOException"+e1);
            }
            
            if (process != null) {
                // destroy ends the pm process and frees its resources whether or not reading
                // succeeded.
                process.destroy();
            }
        }
        
        if (!TextUtils.isEmpty(s)) {
            // Because stdout is appended last, its final word decides the result. Example: empty
            // stderr and stdout "Success\n" give "\nSuccess\n", which trims to "Success", so the
            // result is true; output ending in an error message gives false.
            extraOkTag = s.trim().endsWith("Success");
        }
        return extraOkTag;
    }
    
    /**
     * 判断当前显示的界面是否为指定的类
     * 
     * @param context Context
     * @param className String
     * @return boolean
     */
    public static boolean checkCurrentScreenIsTop(Context context, String className) {
        // 获得ActivityManager服务的对象
        ActivityManager mActivityManager =
                (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        
        // 获得当前运行的task
        List<ActivityManager.RunningTaskInfo> taskList = mActivityManager.getRunningTasks(1);
        
        // getRunningTasks(1) returns at most one task, the most recent, so only its top activity
        // is checked.
        if(taskList != null && taskList.size() > 0){
            ActivityManager.RunningTaskInfo rti = taskList.get(0);
            ComponentName cName = rti.topActivity;
            
            // The check is a substring match on the ComponentName text, which contains the package
            // and the full class name. Example: a className of "MainActivity" matches a top
            // activity whose class is com.x.MainActivity.
            if (cName.toString().contains(className)) {
                return true;
            } else {
                return false;
            }
        }else{
            return false;
        }
    }
    
    /**
     * 获取当前应用的版本
     * 
     * @param context 上下文
     * @return 版本信息
     */
    public static String getAppVersion(Context context) {
        // This fallback is returned for a null context, a failed lookup, or a null or empty
        // versionName.
        String vcode = "unkown";
        
        if (context == null) {
            return vcode;
        }
        
        PackageManager manager = context.getPackageManager();
        
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            vcode = info.versionName;
        } catch (NullPointerException e) {
            Log.debug(TAG, "getAppVersion NullPointerException"+e);
        } catch (Exception e) {
            Log.debug(TAG, "getAppVersion Exception"+e);
        }
        
        // Normalises a null or empty versionName to the same fallback used for failures.
        if (vcode == null || vcode.equals("")) {
            vcode = "unkown";
        }
        
        return vcode;
    }
    
    /**
     * 判断是否在权限白名单中
     * @return 白名单文件中含有本应用时返回true
     */
    public static boolean isInWhiteList() {
        // An unreadable or missing file yields an empty string, so the result is false.
        String content = selfReadFile("/system/etc/permList.xml");
        if (!TextUtils.isEmpty(content)) {
            // A plain substring search on the whole file text, not XML parsing; the entry must
            // appear with exactly this spelling.
            if (content.indexOf("<fapp>com.zalrelor.android</fapp>") > -1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the file at path as UTF-8, one character at a time, into a string. On any exception it
     * returns the characters read up to that point, which may be none.
     */
    public static String selfReadFile(String path) {
        StringBuffer buf = new StringBuffer();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(new FileInputStream(path), Charset.forName("utf-8")));
            // The loop stops as soon as the reader reports that no more input is available without
            // blocking.
            while (br.ready()) {
                buf.append((char) br.read());
            }
        } catch (Exception e) {
            Log.debug(TAG, "selfReadFile Exception"+e);
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    Log.debug(TAG, "selfReadFile close IOException"+e);
                }
            }
        }
        return buf.toString();

    }
    
	public static boolean checkServiceIsRunning(Context context){
    	boolean tag=false;
    	ActivityManager activityManage=(ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks for one fixed class name among at most 30 running services, using exact string
        // equality.
        List<ActivityManager.RunningServiceInfo> serviceList=activityManage.getRunningServices(30);
        for(int i=0;i<serviceList.size();i++){
        	String className=serviceList.get(i).service.getClassName();
        	if(className.equals("org.androidpn.client.NotificationService")){
        		tag=true;
        		break;
        	}
        }
       return tag;
    }
    public static boolean checkServiceIsRunning(Context context,String serviceClassName){
    	boolean tag=false;
    	ActivityManager activityManage=(ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Same as the method above, but it checks up to 100 services against the caller's class
        // name. The name must be fully qualified to match, since equals is used.
        List<ActivityManager.RunningServiceInfo> serviceList=activityManage.getRunningServices(100);
        for(int i=0;i<serviceList.size();i++){
        	String className=serviceList.get(i).service.getClassName();
        	if(className.equals(serviceClassName)){
        		tag=true;
        		break;
        	}
        }
       return tag;
    }
}
