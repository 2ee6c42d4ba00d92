/*
 * Queries the change tracker behind a sync source: whether it has pending changes, how many items
 * were added, deleted or updated, and which items were added or deleted. Each query casts the
 * source to TrackableSyncSource and acts only when its tracker is a ChangeTracker; any exception
 * is logged and turned into false, 0 or null, so a failure looks the same as no changes.
 */
package com.zalrelor.android.client.sync;

import com.zalrelor.android.common.log.Log;
import com.gallavio.sync.ChangeTracker;
import com.gallavio.sync.ChangesTracker;
import com.gallavio.sync.source.app.AppSyncSource;
import com.gallavio.sync.SyncSource;
import com.gallavio.sync.TrackableSyncSource;

import java.util.Enumeration;

public class DataChangeWraper {
	public interface IDataChanged {
		void onChanged(boolean hasChanged, boolean firstSync);

		void onChanged(AppSyncSource source, boolean hasChanged, boolean firstSync, int newCount, int delCount, int updateCount);
	}

	private static final String TAG_LOG = "DataChangeWraper";

	public boolean isChanged(AppSyncSource source, boolean firstSync) {
		if (source == null) {
			return false;
		}
		// on first sync only a source with slow sync status 128 is checked for changes
		if (firstSync && source.getConfig().getSlowSyncStatus() != 128L) {
			return false;
		}
		return isChanged(source.getSyncSource());
	}

	private boolean isChanged(SyncSource source) {
		try {
			// A source that is not a TrackableSyncSource throws ClassCastException here, which the
			// catch below turns into false.
			ChangesTracker tracker = ((TrackableSyncSource) source).getTracker();
			if (tracker instanceof ChangeTracker && ((ChangeTracker) tracker).hasChanges()) {
				return true;
			}
		} catch (Exception e) {
			Log.error(TAG_LOG, "isChanged error : " + e.getMessage());
		}
		return false;
	}

	/**
	 * The AppSyncSource overloads call getSyncSource outside any try, so a null source here throws
	 * instead of returning 0.
	 */
	public int getNewCount(AppSyncSource source) {
		return getNewCount(source.getSyncSource());
	}

	/**
	 * A zero result can mean no new items, a tracker of another type, or a caught error.
	 */
	public int getNewCount(SyncSource source) {
		try {
			ChangesTracker tracker = ((TrackableSyncSource) source).getTracker();
			if (tracker instanceof ChangeTracker) {
				return ((ChangeTracker) tracker).getNewItemsCount();
			}
		} catch (Exception e) {
			Log.error(TAG_LOG, "getNewCount : " + e.getMessage());
		}
		return 0;
	}

	public int getDelCount(AppSyncSource source) {
		return getDelCount(source.getSyncSource());
	}

	public int getDelCount(SyncSource source) {
		try {
			ChangesTracker tracker = ((TrackableSyncSource) source).getTracker();
			if (tracker instanceof ChangeTracker) {
				return ((ChangeTracker) tracker).getDeletedItemsCount();
			}
		} catch (Exception e) {
			Log.error(TAG_LOG, "getDelCount: " + e.getMessage());
		}
		return 0;
	}

	public int getUpdatedCount(AppSyncSource source) {
		return getUpdatedCount(source.getSyncSource());
	}

	public int getUpdatedCount(SyncSource source) {
		try {
			ChangesTracker tracker = ((TrackableSyncSource) source).getTracker();
			if (tracker instanceof ChangeTracker) {
				return ((ChangeTracker) tracker).getUpdatedItemsCount();
			}
		} catch (Exception e) {
			Log.error(TAG_LOG, "getUpdatedCount : " + e.getMessage());
		}
		return 0;
	}
	
	/**
	 * Returns null, not an empty enumeration, when the tracker is not a ChangeTracker or the query
	 * fails, so callers must check for null.
	 */
	public Enumeration getDelItems(SyncSource source) {
		try {
			ChangesTracker tracker = ((TrackableSyncSource) source).getTracker();
			if (tracker instanceof ChangeTracker) {
				return ((ChangeTracker) tracker).getDeletedItems();
			}
		} catch (Exception e) {
			Log.error(TAG_LOG, "getDelItems: " + e.getMessage());
		}
		return null;
	}
	
	public Enumeration getNewItems(SyncSource source) {
		try {
			ChangesTracker tracker = ((TrackableSyncSource) source).getTracker();
			if (tracker instanceof ChangeTracker) {
				return ((ChangeTracker) tracker).getNewItems();
			}
		} catch (Exception e) {
			Log.error(TAG_LOG, "getNewItems: " + e.getMessage());
		}
		return null;
	}
}
