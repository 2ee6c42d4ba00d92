/*
 * Implements ApkInfo over the Context held in mContext. It asks the PackageManager about packages,
 * the ActivityManager about the top task and running services, and runs the shell command "pm
 * install -r" to install an APK. Package lookups catch every exception, log it, and return false,
 * an empty string or "unkown" instead of throwing. The whitelist check reads a system file through
 * selfReadFile. The two static helpers need no instance.
 */
package com.zalrelor.android.pil.impl;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.zalrelor.android.pil.ApkInfo;
import com.gallavio.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.List;

public class ApkInfoImpl implements ApkInfo {

	private final static String TAG = "ApkInfoImpl";

	/**
	 * Set only by the constructor; getAppVersion() is the only method that checks it for null.
	 */
	private Context mContext = null;

	public static final String CALENDARPACKAGE = "com.zenlalio.android.calendar";
	public static final String BOOKMARKPACKAGE = "com.android.browser";
	public static final String NOTEPACKAGE = "com.zenlalio.android.memo";

	public ApkInfoImpl(Context context) {
		mContext = context;
	}

	/**
	 * A package counts as installed when getPackageInfo returns an object; NameNotFoundException
	 * or any other exception gives false.
	 */
	@Override
	public boolean isInstalledAppPackage(String packageName) {
		boolean flag = false;

		PackageInfo info = null;
		try {
			info = mContext.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			Log.debug(TAG, "isInstalledAppPackage NameNotFoundException" + e);
			info = null;
		} catch (Exception e) {
			Log.debug(TAG, "isInstalledAppPackage Exception" + e);
			info = null;
		}
		if (info != null) {
			flag = true;
		}
		return flag;
	}

	/**
	 * 是否为系统预置应用程序
	 * 
	 * @param packageName
	 * @return
	 */
	@Override
	public boolean isSystemApp(String packageName) {
		// Only the FLAG_SYSTEM bit is tested, so an updated preinstalled app still counts; a
		// missing package returns false.
		try {
			PackageInfo info = mContext.getPackageManager().getPackageInfo(
					packageName, PackageManager.GET_ACTIVITIES);
			if (info != null
					&& (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
				return true;
			}

		} catch (PackageManager.NameNotFoundException e) {
			Log.debug(TAG, "isSystemApp NameNotFoundException" + e);

		} catch (Exception e) {
			Log.debug(TAG, "isSystemApp Exception" + e);
		}
		return false;
	}

	/**
	 * Returns the package's versionName, or "" when the lookup fails; a null versionName is
	 * returned unchanged.
	 */
	@Override
	public String getAppVersion(String pakName) {
		String version = "";
		PackageInfo info = null;
		try {
			info = mContext.getPackageManager().getPackageInfo(pakName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			Log.debug(TAG, "getAppVersion NameNotFoundException" + e);
			info = null;
		} catch (Exception e) {
			Log.debug(TAG, "getAppVersion Exception" + e);
			info = null;
		}
		if (info == null) {
			return version;
		} else {
			version = info.versionName;
		}
		return version;
	}

	/**
	 * 
	 * @param apkPath
	 *            应用程序路径，如：/mnt/sdcard/appbackup/1.apk
	 * @return
	 */
	@Override
	public boolean installApkPackage(String apkPath) {
		// The "-r" option reinstalls over an existing package; the output is collected as stderr,
		// then a newline, then stdout.
		String cmd[] = { "pm", "install", "-r", apkPath };
		String result = "";
		ProcessBuilder process = new ProcessBuilder(cmd);
		InputStream errIs = null;
		InputStream inIs = null;
		Process squidProcess = null;
		try {
			int read = 0;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			squidProcess = process.start();
			errIs = squidProcess.getErrorStream();
			// Stderr is read to its end before stdout is opened, so stderr text always comes first
			// in result.
			while ((read = errIs.read()) != -1) {
				baos.write(read);
			}
			// With both streams empty the result is "\n", which is not empty but trims to "", so
			// the method returns false.
			baos.write('\n');

			inIs = squidProcess.getInputStream();
			while ((read = inIs.read()) != -1) {
				baos.write(read);
			}

			byte[] data = baos.toByteArray();
			result = new String(data, "UTF-8");
			Log.info(TAG, "install:" + apkPath + ", result:" + result);
		} catch (IOException e) {
			Log.error(TAG, "installApkPackage IOException" + e);
		} catch (Exception e) {
			Log.error(TAG, "installApkPackage Exception" + e);
		} finally {
			try {
				if (errIs != null)
					errIs.close();
				if (inIs != null)
					inIs.close();
			} catch (IOException e) {
				Log.error(TAG, "installApkPackage finally IOException" + e);
			}

			if (squidProcess != null)
				squidProcess.destroy();
		}
		
        // Returns true only when the trimmed output ends with "Success", for example
        // "\nSuccess\n"; an exception leaves result as "" and gives false.
        return TextUtils.isEmpty(result) ? false : result.trim().endsWith("Success");
	}

	/**
	 * 检测当前是否在某一个screen前端
	 * 
	 * @param clssName
	 * @return
	 */
	@Override
	public boolean checkCurrentScreenIsTop(String clssName) {
		boolean isAppInfront = false;

		ActivityManager activityManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Asks for just the most recent task, and the match is a substring test on the
		// ComponentName text, so a short clssName can match other classes.
		List<ActivityManager.RunningTaskInfo> runningTaskInfo = activityManager
				.getRunningTasks(1);
		if (runningTaskInfo != null && runningTaskInfo.size() > 0) {
			if (runningTaskInfo.get(0).topActivity.toString().contains(
					clssName)) {
				isAppInfront = true;
			}
		}

		return isAppInfront;
	}

	/**
	 * 获取APK版本信息
	 * 
	 * @return
	 */
	@Override
	public String getAppVersion() {
		// A null context gives "unkown" (spelled as in the code), which differs from the "" that
		// getAppVersion(String) returns.
		if (mContext == null)
			return "unkown";

		PackageManager packageManager = mContext.getPackageManager();
		String versionName = "unkown";
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(mContext
					.getPackageName(), 0);
			versionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.debug(TAG, "getAppVersion NameNotFoundException" + e);
		} catch (NullPointerException e) {
			Log.debug(TAG, "getAppVersion NullPointerException" + e);
		} catch (Exception e) {
			Log.debug(TAG, "getAppVersion Exception" + e);
		}

		// A null or empty versionName is mapped to "unkown" too, so callers never receive null
		// here.
		if (versionName == null || versionName.equals(""))
			versionName = "unkown";

		return versionName;
	}

	@Override
	public boolean isInWhiteList() {
		// The app counts as whitelisted only when the file contains the exact text
		// <fapp>com.zalrelor.android</fapp>; an unreadable file gives "" and false.
		String content = selfReadFile("/system/etc/permList.xml");
		if (!TextUtils.isEmpty(content)) {
			if (content.indexOf(("<fapp>" + "com.zalrelor.android" + "</fapp>")) > -1) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Reads the file as UTF-8 one char at a time while ready() holds; on error it logs and returns
	 * what was read so far, or "" if the file could not open.
	 */
	public static String selfReadFile(String strFileName) {
		StringBuffer buf = new StringBuffer();
		BufferedReader breader = null;

		try {
			breader = new BufferedReader(new InputStreamReader(
					new FileInputStream(strFileName), Charset.forName("utf-8")));
			while (breader.ready()) {
				buf.append((char) breader.read());
			}
		} catch (Exception e) {
			Log.debug(TAG, "selfReadFile Exception" + e);
		} finally {
			if (breader != null) {
				try {
					breader.close();
				} catch (IOException e) {
					Log.debug(TAG, "selfReadFile close IOException" + e);
				}
			}
		}
		return buf.toString();
	}

	/**
	 * 判断service是否存在
	 * 
	 * @param context
	 * @return
	 */
	public static boolean checkServiceIsRunning(Context context) {
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Checks at most 30 running services and stops at the first whose class name equals the
		// notification service name; the package name is not compared.
		List<ActivityManager.RunningServiceInfo> serviceList = manager
				.getRunningServices(30);

		boolean isNotificationRunning = false;
		for (int i = 0; i < serviceList.size(); i++) {
			ActivityManager.RunningServiceInfo serviceInfo = serviceList.get(i);
			ComponentName serviceName = serviceInfo.service;
			if (serviceName.getClassName().equals(
					"org.androidpn.client.NotificationService")) {
				isNotificationRunning = true;
				break;
			}
		}
		return isNotificationRunning;
	}

}
