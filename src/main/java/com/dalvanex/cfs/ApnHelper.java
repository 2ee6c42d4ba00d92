package com.dalvanex.cfs;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Names the network in use for the upload report ("wifi", an APN name, or "none").
 */
public class ApnHelper {

	private final Context context;

	public ApnHelper(Context context) {
		this.context = context;
	}

	public String getNetWorkInfoInUse() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "none";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		String apn = info.getExtraInfo();
		return apn == null ? info.getTypeName() : apn.toLowerCase();
	}
}
