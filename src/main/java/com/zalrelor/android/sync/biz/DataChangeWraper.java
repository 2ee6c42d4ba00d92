/*
 * Reads pending-change counts from a sync source's change tracker, optionally first requiring that
 * the source's slow-sync status equal 128. Each public count method resolves the source to a
 * TrackableSyncSource and asks its tracker for added, deleted or updated item counts, and it
 * reports nothing changed when the tracker is not a ChangeTracker. The class keeps no state
 * between calls, so every call reads the tracker afresh. IDataChanged is declared here but nothing
 * in this class calls it.
 */
package com.zalrelor.android.sync.biz;

import com.gallavio.sync.ChangeTracker;
import com.gallavio.sync.source.app.AppSyncSource;
import com.gallavio.sync.SyncSource;
import com.gallavio.sync.ChangesTracker;
import com.gallavio.sync.TrackableSyncSource;
import com.gallavio.util.Log;

public class DataChangeWraper {

	public interface IDataChanged{
		void onChanged(AppSyncSource appSource, boolean isSyncing,
				boolean isSlowSync, int newNum, int delNum,int updatedNum);

		void onChanged(boolean isSyncing, boolean isLocalChanged);
	}
	private final static String TAG_LOG = "DataChangeWraper";
	
	
	/**
	 * With the check flag false the status test is skipped and only the tracker decides; with it
	 * true the status must equal 128 or the result is false. A null source always gives false.
	 */
	public boolean isChanged(AppSyncSource appSyncsource,boolean isSuccessSlowSyncCheck){
		boolean slowSyncFlag = true;
		if(isSuccessSlowSyncCheck && appSyncsource != null){
			if (appSyncsource.getConfig().getSlowSyncStatus() == 128L) {
				slowSyncFlag = true;
			}else{
				slowSyncFlag = false;
			}
		}
		if(appSyncsource != null && slowSyncFlag){
			return isChanged(appSyncsource.getSyncSource());
		}else{
			return false;
		}	
	}
	
	/**
	 * Any failure counts as no change. A source that is not a TrackableSyncSource, a null source,
	 * or a tracker other than ChangeTracker all give false.
	 */
	private boolean isChanged(SyncSource syncsource){
		boolean isChanged = false;
		try {
			TrackableSyncSource tss = (TrackableSyncSource)syncsource;
			ChangesTracker tracker = tss.getTracker();
			if (tracker instanceof ChangeTracker) {
				ChangeTracker aTracker = (ChangeTracker) tracker;
				isChanged = aTracker.hasChanges();
			}
		} catch (Exception e) {
			Log.error(TAG_LOG, "isChanged error : "+e.getMessage());
		}
		return isChanged;
	}
	
	/**
	 * These AppSyncSource overloads call getSyncSource outside any try block, so they need a
	 * non-null argument.
	 */
	public int getNewCount(AppSyncSource appSyncsource){
		return getNewCount(appSyncsource.getSyncSource());
	}
	
	/**
	 * Returns 0 when the cast fails, the source is null or the tracker is another kind, so a
	 * caller cannot tell those apart from a real zero.
	 */
	public int getNewCount(SyncSource syncsource){
		int newCount = 0;
		try {
			TrackableSyncSource tss = (TrackableSyncSource)syncsource;
			ChangesTracker tracker = tss.getTracker();
			
			if (tracker instanceof ChangeTracker) {
				ChangeTracker aTracker = (ChangeTracker) tracker;
				newCount = aTracker.getNewItemsCount();
			}
		} catch (Exception e) {
			Log.error(TAG_LOG, "getNewCount : "+e.getMessage());
		}
		return newCount;
	}
	
	public int getDelCount(AppSyncSource appSyncsource){
		return getDelCount(appSyncsource.getSyncSource());
	}
	
	public int getDelCount(SyncSource syncsource){
		int delCount = 0;
		try {
			TrackableSyncSource tss = (TrackableSyncSource)syncsource;
			ChangesTracker tracker = tss.getTracker();
			
			if (tracker instanceof ChangeTracker) {
				ChangeTracker aTracker = (ChangeTracker) tracker;
				delCount = aTracker.getDeletedItemsCount();
			}
		} catch (Exception e) {
			Log.error(TAG_LOG, "getDelCount: "+e.getMessage());
		}
		return delCount;
	}
	
	public int getUpdatedCount(AppSyncSource appSyncsource){
		return getUpdatedCount(appSyncsource.getSyncSource());
	}
	
	/**
	 * Same resolution as getNewCount and getDelCount, reading the updated-items count instead.
	 */
	public int getUpdatedCount(SyncSource syncsource){
		int updatedCount = 0;
		try {
			TrackableSyncSource tss = (TrackableSyncSource)syncsource;
			ChangesTracker tracker = tss.getTracker();
			
			if (tracker instanceof ChangeTracker) {
				ChangeTracker aTracker = (ChangeTracker) tracker;
				updatedCount = aTracker.getUpdatedItemsCount();
			}
		} catch (Exception e) {
			Log.error(TAG_LOG, "getUpdatedCount : "+e.getMessage());
		}
		
		return updatedCount;
	}
	
}
