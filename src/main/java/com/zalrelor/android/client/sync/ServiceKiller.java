/*
 * A process-wide singleton that tracks which businesses still use the sync service and stops the
 * service once none remain. Each name maps to the time it was last added. removeBusiness calls
 * killService, which sends stopService only when the map is empty and the application context is
 * available.
 */
package com.zalrelor.android.client.sync;

import android.content.Intent;

import com.zalrelor.android.client.SyncApplication;
import com.zalrelor.android.common.log.Log;

import java.util.HashMap;

/**
 * @file ServiceKiller.java
 * @brief  根据当前业务采用的同步源列表来判定是否kill syncservice进程;
 */
public class ServiceKiller {
	private static ServiceKiller mInstance;

	private ServiceKiller() {
	}

	public static synchronized ServiceKiller getInstance() {
		if (mInstance == null) {
			mInstance = new ServiceKiller();
		}
		return mInstance;
	}
	
	public void dispose() {
		// Drops the singleton, so the next getInstance builds one with an empty map.
		mInstance = null;
	}
	
	private final String TAG = "ServiceKiller";
    private HashMap<String, Long> bizMap = null;

	public void addBusiness(String sourceName) {
		if (sourceName == null || "".equals(sourceName))
			throw new IllegalArgumentException("bizName is empty!");
		if (bizMap == null)
			bizMap = new HashMap<String, Long>();
		// Adding a name again only refreshes its timestamp.
		bizMap.put(sourceName, System.currentTimeMillis());
	}

	public boolean removeBusiness(String sourceName) {
		if (sourceName == null || "".equals(sourceName))
			throw new IllegalArgumentException("bizName is empty!");
		boolean isRemoved = false;
		if (bizMap != null && bizMap.size() != 0) {
			isRemoved = bizMap.remove(sourceName) == null ? false : true;
		}
		// Runs even when the name was not present, so the service is stopped whenever the map ends
		// up empty.
		killService();
		return isRemoved;
	}

	public boolean checkToKillService() {
		return (bizMap == null || bizMap.size() == 0) ? true : false;
	}

	public boolean isOnlyBizExist(String bizName) {
		return ((bizMap != null) && bizMap.containsKey(bizName) && (1 == bizMap.size())) ? true
				: false;
	}

	public void killService() {

		if ((bizMap == null || bizMap.size() == 0)
				&& SyncApplication.getContext() != null) {
			Log.info(TAG, "kill syncservice!");
			Intent stopServiceIntent = new Intent();
			stopServiceIntent
					.setPackage("com.android.coolwind");
			stopServiceIntent.setAction("com.zalrelor.android.client.aidl.ccss.action");
			SyncApplication.getContext().stopService(stopServiceIntent);
		}
	}
}
