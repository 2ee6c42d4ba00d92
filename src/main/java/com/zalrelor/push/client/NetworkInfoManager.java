/*
 * Wraps the system ConnectivityManager behind one shared instance and answers questions about the
 * active network: whether it is usable, its type name and code, and a coarse class from 1 to 5.
 * Each query reads the active network afresh. Only the manager reference is cached, taken from the
 * context passed on the first getInstance call.
 */
package com.zalrelor.push.client;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkInfoManager {
	
    private static NetworkInfoManager mNetworkInfoManager = null;
	
	private  ConnectivityManager  connectivityManager = null ;
	
	private NetworkInfoManager(Context  context){
		this.connectivityManager =     (ConnectivityManager) 
				context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}
	
	/**
	 * Synchronized so concurrent first calls still create a single instance; later context
	 * arguments are ignored.
	 */
	public static synchronized NetworkInfoManager  getInstance(Context  context){
		
		if(mNetworkInfoManager == null){
			mNetworkInfoManager = new NetworkInfoManager(context);
		}
		return mNetworkInfoManager;
	}
	
	/**
	 *   获取网络连接信息
	 */
	public NetworkInfo  getNetworkInfo(){
		return  connectivityManager.getActiveNetworkInfo();
	}	
	
	/**
	 *   判断网络是否可用
	 */
	public boolean isNetworkEnabled() {
		boolean bRet = false;
		try {
			// Any exception, such as a SecurityException when network-state permission is missing,
			// is swallowed and reported as no network.
			NetworkInfo info = connectivityManager.getActiveNetworkInfo();
			if (info != null && info.isAvailable() && info.isConnected()) {
				// MMS and SUPL mobile connections are treated as unusable even when available and
				// connected.
				if (info.getType() != ConnectivityManager.TYPE_MOBILE_MMS
						&& info.getType() != ConnectivityManager.TYPE_MOBILE_SUPL) {
					bRet = true;
				}
			}
		} catch (Exception e) {
			// Do nothing
		}

		return bRet;
	}
	
	/**
	 * 获取网络连接类型
	 */
	public String getNetworkType() {
		String strNetworkType = "";

		NetworkInfo networkInfo = getNetworkInfo();
		if (networkInfo == null) {
			// The spelling "unkown" is what callers receive, so string comparisons must match it
			// exactly.
			strNetworkType = "unkown";
		} else {
			strNetworkType = networkInfo.getTypeName();
		}
		return strNetworkType;
	}
	
	/**
	 * 获取网络类型, 无网络时返回 -1
	 */
	public int getType(){
		// -1 lies outside the ConnectivityManager type constants, so it marks the absence of an
		// active network.
		int networkType = -1;
		
		NetworkInfo networkInfo = getNetworkInfo();
		if (networkInfo != null) {
			networkType = networkInfo.getType();
		}
		
		return networkType;
	}
	
	/**
	 * 获取精确的连接网络类型: 1 wlan  2 cmnet 3 ctnet  4 3gnet 5 unknown
	 * @return 1 2 3 4 5
	 */
	public int getNetType(){
		// Stays 5 when nothing is connected, for other connection types, and for mobile APN names
		// not listed below.
		int netType = 5;
		
		NetworkInfo networkInfo = getNetworkInfo();
		if (null != networkInfo && networkInfo.isConnected()) {
			if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI
			        || networkInfo.getType() == ConnectivityManager.TYPE_WIMAX) {
			
				netType = 1;
			} else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE && networkInfo.getExtraInfo() != null) {
				if (networkInfo.getExtraInfo().equalsIgnoreCase("cmnet")) {
					netType = 2;
				} else if (networkInfo.getExtraInfo().equalsIgnoreCase("ctnet")) {
					netType = 3;
				} else if (networkInfo.getExtraInfo().equalsIgnoreCase("3gnet")) {
					netType = 4;
				} else if (networkInfo.getExtraInfo().equalsIgnoreCase("uninet")) {
					netType = 4;
				} else if (networkInfo.getExtraInfo().equalsIgnoreCase("cmwap")) {
					netType = 2;
				} else if (networkInfo.getExtraInfo().equalsIgnoreCase("ctwap")) {
					netType = 3;
				} else if (networkInfo.getExtraInfo().equalsIgnoreCase("3gwap")) {
					netType = 4;
				} else if (networkInfo.getExtraInfo().equalsIgnoreCase("uniwap")) {
					netType = 4;
				}
			}
		}
	    return netType;	
	}
}
