/*
 * Hands out the sync manager for a source at sync time. Media sources get null, and contacts and
 * contact groups reuse the manager SyncManagerChooser stored on the source. Every other source
 * gets a new plain SyncManager.
 */
package com.zalrelor.android.client.sync;

import com.zalrelor.android.common.log.Log;
import com.gallavio.sync.SyncException;
import com.gallavio.sync.source.app.AppSyncSource;
import com.gallavio.sync.SyncManagerI;
import com.gallavio.syncml.spds.DeviceConfig;
import com.gallavio.syncml.spds.SyncConfig;
import com.gallavio.syncml.spds.SyncManager;

/**
 * 
 * SyncRooter 主要是在create syncmanager时，可能选择基类的syncmanager，也可能选择子类的syncmanager
 * **/
public class SyncRooter {
	
	private final static String TAG = "SyncRooter";

	public SyncManagerI createSyncManger(AppSyncSource syncSource,
	        SyncConfig config, DeviceConfig deviceConfig) throws SyncException {
		
		if( syncSource.getIsMedia()){
			return null;
            
        } else {
			if (syncSource.getSyncSource().getName().equals("contacts")
					|| syncSource.getSyncSource().getName().equals("cgroup")) {
				// If no manager was stored, the error is logged and a plain SyncManager is used,
				// so a slow-sync choice made earlier is not applied.
				SyncManagerI sm = syncSource.getSyncManager();
				if (sm == null) {
					Log.error(TAG, "sm == null, sourceName is : "
							+ syncSource.getSyncSource().getName());
					sm = new SyncManager(config, deviceConfig);
				}
				return sm;

			} else {
				return new SyncManager(config, deviceConfig);
			}
		}
	}
}
