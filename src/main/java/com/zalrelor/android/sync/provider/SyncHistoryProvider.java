package com.zalrelor.android.sync.provider;

import com.zalrelor.android.sync.provider.preferences.Columns;
import com.zalrelor.android.sync.provider.preferences.DatabaseHelper;

/**
 * The sync history (content://com.zalrelor.android.sync.history/sync_records, read and written by
 * SyncRecordPreferences): the table-per-path provider of MappingsProvider over syncrecord.db.
 */
public class SyncHistoryProvider extends MappingsProvider {

	@Override
	public boolean onCreate() {
		dh = new DatabaseHelper(getContext(), Columns.HISTORYRECORD_DB_NAME, null, Columns.DB_VERSION);
		return true;
	}
}
