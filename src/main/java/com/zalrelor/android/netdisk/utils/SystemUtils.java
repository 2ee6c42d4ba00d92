package com.zalrelor.android.netdisk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.zalrelor.android.netdisk.provider.NetDiskSettings;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Network state and display formatting used by the netdisk screens and transfer managers.
 */
public class SystemUtils {

	public static final String SDCARD_PATH = Environment.getExternalStorageDirectory().getPath();

	public static boolean isNetworkAvailable(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * True when a transfer may run now: a network is up and, when the "wlan only" setting is on
	 * (auto_upload_state other than 3), it is wifi.
	 */
	public static boolean isCanTransportData(Context context) {
		if (!isNetworkAvailable(context)) {
			return false;
		}
		int state = SharedPreferenceUtils.getSettingItemInt(context, NetDiskSettings.SETTING_UPLOAD_STATE_KEY);
		if (state == NetDiskSettings.AUTO_UPLOAD_BOTH) {
			return true;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** 1536 with "0.00" gives "1.50KB". */
	public static String formatUsedSpaceString(long size, String pattern) {
		DecimalFormat format = new DecimalFormat(pattern);
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024L * 1024) {
			return format.format(size / 1024.0) + "KB";
		} else if (size < 1024L * 1024 * 1024) {
			return format.format(size / (1024.0 * 1024)) + "MB";
		}
		return format.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}

	/** Milliseconds since the epoch as date and time. */
	public static String formatTimeString(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis));
	}

	/** Server times are in seconds. */
	public static String getTimeString(long seconds) {
		return formatTimeString(seconds * 1000);
	}
}
