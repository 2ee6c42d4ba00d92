package com.miraro.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Device and package facts for the update protocol.
 */
public final class SystemUtils {

	private SystemUtils() {
	}

	/** The request header: packet type, procedure code, account and device model. */
	public static String getHeaderStr(Context context, String pacType, String procCode, String userID,
			String password) {
		return "pacType=" + pacType + "&procCode=" + procCode + "&userId=" + (userID == null ? "" : userID)
				+ "&password=" + (password == null ? "" : password) + "&model=" + Build.MODEL
				+ "&sdk=" + Build.VERSION.SDK_INT + "&pkg=" + context.getPackageName();
	}

	/** True when dstVersion is newer than the installed version of pkgName (or it is not installed). */
	public static boolean checkNeedUpgrade(Context context, String pkgName, String dstVersion) {
		if (dstVersion == null || dstVersion.length() == 0) {
			return false;
		}
		String current;
		try {
			current = context.getPackageManager().getPackageInfo(pkgName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return true;
		}
		return compareVersion(dstVersion, current) > 0;
	}

	/** Compares dotted versions number by number; a part that is not a number counts as 0. */
	public static int compareVersion(String a, String b) {
		String[] pa = a == null ? new String[0] : a.split("[^0-9A-Za-z]+");
		String[] pb = b == null ? new String[0] : b.split("[^0-9A-Za-z]+");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			long x = i < pa.length ? toNumber(pa[i]) : 0;
			long y = i < pb.length ? toNumber(pb[i]) : 0;
			if (x != y) {
				return x > y ? 1 : -1;
			}
		}
		return 0;
	}

	private static long toNumber(String part) {
		try {
			return Long.parseLong(part);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
