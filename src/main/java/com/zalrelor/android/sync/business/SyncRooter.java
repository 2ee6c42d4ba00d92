/*
 * Chooses the sync manager for a source. Media sources get a new SapiSyncManager. Contacts and
 * cgroup sources reuse the manager held by the source, falling back to a new SyncManager when it
 * has none. Every other source gets a new SyncManager.
 */
package com.zalrelor.android.sync.business;

import com.gallavio.sync.source.app.AppSyncSource;
import com.gallavio.sapisync.SapiSyncManager;
import com.gallavio.sync.SourceConfig;
import com.gallavio.sync.SyncException;
import com.gallavio.sync.SyncManagerI;
import com.gallavio.syncml.spds.DeviceConfig;
import com.gallavio.syncml.spds.SyncManager;
import com.gallavio.util.Log;

public class SyncRooter {

	private static final String TAG = "SyncRooter";
	
	
	/**
	 * 根据source类型创建对应的SyncManager
	 * @param source
	 * @param sc
	 * @param dc
     * @throws SyncException 
	 */
	public SyncManagerI  createSyncManger(AppSyncSource source,
			SourceConfig sc,
			DeviceConfig dc) throws SyncException{	
		SyncManagerI sm = null;
		if (source.getIsMedia()) {
			sm = new SapiSyncManager(sc, dc);
		} else {
			if (source.getSyncSource().getName().equals("contacts") || source.getSyncSource().getName().equals("cgroup")) {
				// Both sources look up the manager held by their own application source; a null is
				// logged as an error before the fallback is created.
				sm = source.getSyncManager();
				if (null == sm) {
					Log.error(TAG ,"sm == null, sourceName is : " + source.getSyncSource().getName());
					sm = new SyncManager(sc, dc);
				}
			} else {
				sm = new SyncManager(sc, dc);
			}
		}
		return sm;
	}
	
}
