/*
 * Finds call log entries that changed since the last successful sync and records what was sent in
 * a mappings store named "crecord". begin chooses a manager depending on whether the call log has
 * a CallsStat_id column. It then either resets state for modes 201 and 203, or, for 200, 202 and
 * 250, queries every call dated after the last successful sync and marks its id-date key as new.
 * After items are sent, removeItem stores each key with a fingerprint: the call's private flag
 * from the callsstat table, or "0" when that table is not used.
 */
package com.gallavio.sync.source.pim.crecord;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.text.TextUtils;

import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.dao.MappingsPreferences;
import com.zalrelor.android.dao.configration.ConfigureUtil;
import com.zalrelor.android.dao.configration.DbUtil;
import com.gallavio.sync.SyncException;
import com.gallavio.sync.SyncItem;
import com.gallavio.sync.ChangeTracker;
import com.gallavio.sync.AbstractTracker;
import com.gallavio.sync.source.excpetion.TrackerException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class CrecordChangersTracker	extends AbstractTracker implements ChangeTracker {
	
	private static final String LOG_TAG = "CrecordChangersTracker";
	
	private static final Uri CALLSSAT_URI = Uri.parse("content://call_log/callsstat");
	
	private static final String TAG = "CrecordChangersTracker";

	private Context mContext;

	private ContentResolver resolver;
	
	private MappingsPreferences mp;
	
	private CrecordManager crecordManager;
	
	/**
	 * Set true by begin when the call log has a CallsStat_id column; nothing here sets it back to
	 * false.
	 */
	private boolean isHasCallsStat = false;
	
	private int MAX_RECORD = 2000;

	/**
	 * Leaves context, resolver and mappings unset, so begin and the mapping writes need the
	 * two-argument constructor.
	 */
	public CrecordChangersTracker(Context context){

	}

	public CrecordChangersTracker(Context context,CrecordManager manager)
	{
		this.mContext = context;
		resolver = mContext.getContentResolver();
		this.mp = new MappingsPreferences(mContext, "crecord");
		
	}

	@Override
	public void begin(int syncMode, boolean resetSince) throws TrackerException {
		Log.trace(TAG, "begin");
		String[] projection = null;
		Cursor cursor = null;
		
		
		// The manager must be chosen before computeFingerprint() reads its cursor; until begin
		// runs, crecordManager is null and that method logs the error and returns empty maps.
		boolean isHasKey = DbUtil.isHasCallsStatId(mContext);
		
		if(isHasKey) {
			isHasCallsStat = true;
			crecordManager = new CrecordManager(mContext);
		} else {
			crecordManager = new OldCrecordManager(mContext);
		}

		this.syncMode = syncMode;

		newItems = new Hashtable();
		updatedItems = new Hashtable();
		deletedItems = new Hashtable();
		// Modes 201 and 203 scan nothing: with resetSince the new and deleted tables become null,
		// and otherwise every stored mapping is cleared.
		if ((syncMode == 201) || (syncMode == 203)) {

			if (resetSince && (syncMode != 205)) {
				newItems = null;
				deletedItems = null;
			} else {
				mp.clear();
			}
		} else if ((syncMode == 200) || (syncMode == 202)
				|| (syncMode == 250)) {
			
			if(isHasCallsStat) {
				projection = new String[] { 
						CallLog.Calls.DATE,
						CallLog.Calls._ID,
						"CallsStat_id"
				};
			} else {
				projection = new String[] {
						CallLog.Calls.DATE,
						CallLog.Calls._ID};
			}
			
			
			int tableId = ConfigureUtil.getInstance().getSourceIdByName(
					"crecord");
			long lastSyncTime = ConfigureUtil.getInstance().getLastSyncSuccessTime(
					mContext, String.valueOf(tableId));
			Log.info(TAG, "the last sync time is "+lastSyncTime);
			
			// Every call made after the last successful sync is reported as new
			StringBuffer buffer = new StringBuffer();
			// With a last sync time of 5000 the selection is "date > 5000", and rows come back in
			// ascending _id order.
			buffer.append(CallLog.Calls.DATE).append(" > ").append(lastSyncTime);
			
			try {
				if(isHasCallsStat) {
					cursor = resolver.query(CallLog.Calls.CONTENT_URI, projection,
							buffer.toString(),
							null, 
							CallLog.Calls._ID + " ASC");
				} else {
					projection = new String[] {
							CallLog.Calls.DATE,
							CallLog.Calls._ID,
					};
					cursor = resolver.query(CallLog.Calls.CONTENT_URI, projection,
							buffer.toString(),
							null, 
							CallLog.Calls._ID + " ASC");
				}
				
				// The tracker time is saved after the query and before any row is read.
				ConfigureUtil.getInstance().setCrecordSyncTrackerTim(System.currentTimeMillis());
				
				// One CallKey is reused, and its fields are overwritten for each row before the
				// key is built.
				CallKey callKey = new CallKey();
				
				if ((cursor != null) && (cursor.moveToFirst())) {
					do {
						String _id = cursor.getString(cursor
								.getColumnIndexOrThrow(CallLog.Calls._ID));
						String date = cursor.getString(cursor
								.getColumnIndexOrThrow(CallLog.Calls.DATE));
						callKey.date = date;
						callKey.id = _id;
						String key = callKey.toString();
						// Rows with an empty id or date give a null key; continue in a do-while
						// jumps to moveToNext, so the scan goes on with the next row.
						if (key == null) {
							continue;
						}
						newItems.put(key, "0");
					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
			
				// Query or column errors are logged and not rethrown, so begin keeps whatever keys
				// were added before the failure.
				Log.error(TAG, "begin query calllog", e);
			}  finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}

	@Override
	protected String computeFingerprint(SyncItem item) {
		Log.trace(TAG, "computeFingerprint");
		
		// The call id is the text before the first hyphen, so key "12-500" looks up id "12"; a key
		// with no hyphen, or no callsstat support, gives "0".
		String privateFlag = "0";
		if(isHasCallsStat) {
			String itemKey = item.getKey();
			
			int flag = itemKey.indexOf("-");
			if (-1 != flag) {
				String _id = itemKey.substring(0, flag);
				privateFlag = getPrivateFlagById(_id);
			}
		}
		return privateFlag;
	}

	protected String getPrivateFlagById(String _id) {
		Cursor cursor = null;
		String privateFlag = "0";
		
		try {
			// The subquery maps a call's _id to its CallsStat_id, and the isprivate column of the
			// first matching callsstat row is read; a null or empty flag becomes "0", and query
			// errors propagate to the caller.
			cursor = resolver.query(CALLSSAT_URI, 
					null,
					"_id in (select CallsStat_id from calls where _id = ?)", 
					new String[] { _id }, 
					null);
			if ((cursor != null) && (cursor.moveToFirst())) {
				
				privateFlag = cursor.getString(cursor.getColumnIndexOrThrow("isprivate"));	
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return TextUtils.isEmpty(privateFlag)?"0":privateFlag;
	}

	/**
	 * Maps every callsstat _id to its isprivate value, with null stored as "0"; the table is empty
	 * when callsstat is not in use.
	 */
	protected Hashtable getAllPrivteFlag() {
		Cursor cursor = null;
		Hashtable flags = new Hashtable();
		if(isHasCallsStat) {
			String[] projection = { "_id", "isprivate", };
			try {
				cursor = resolver.query(CALLSSAT_URI, 
						null, 
						null, 
						null, 
						null);
				if ((cursor != null) && (cursor.moveToFirst())) {
					int _idPos = cursor.getColumnIndexOrThrow("_id");
					int privatePos = cursor.getColumnIndexOrThrow("isprivate");
					do {
						String _id = cursor.getString(_idPos);
						String privateFlag = cursor.getString(privatePos);
						if(privateFlag == null) {
							privateFlag = "0";
						}
						
						flags.put(_id, privateFlag);
					} while (cursor.moveToNext());
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return flags;
	}

	@Override
	public void setItemStatus(String key, int status) throws TrackerException {
		// Status updates are only logged; no mapping changes here.
		Log.trace("[CacheTracker.setItemStatus] " + key + "," + status);
	}

	@Override
	public boolean removeItem(SyncItem item) throws TrackerException {
		boolean result = true;
		char op = item.getState();

		// New and updated items store their current fingerprint under the item key, deleted items
		// drop their mapping, and any other state returns false.
		if (op == SyncItem.STATE_NEW) {
			try {
				String fingerprint = computeFingerprint(item);
				mp.putString(item.getKey(), fingerprint);
			} catch (SyncException e) {
				throw new TrackerException(e.toString());
			}
		} else if (op == SyncItem.STATE_UPDATED) {
			try {
				String fingerprint = computeFingerprint(item);
				mp.putString(item.getKey(), fingerprint);
			} catch (SyncException e) {
				throw new TrackerException(e.toString());
			}
		} else if (op == SyncItem.STATE_DELETED) {
			String key = item.getKey();
			mp.remove(key);
		} else {
			result = false;
		}

		return result;
	}
	
	/**
	 * Returns the call log id to key map under 0 and the key to private flag map under 1.
	 */
	protected HashMap<Integer, Map> computeFingerprint() {
		Log.trace(TAG, "computeFingerprint item list");
		HashMap<Integer, Map> result = new HashMap<Integer, Map>();
		HashMap callLogIdKeyList = new HashMap();
		HashMap calllogKeyIdList = new HashMap();
		
		Cursor cursor = null;
		
		try {
			cursor = crecordManager.getCrecordCursor();

			// For row _id 12, date 500 and CallsStat_id 7 whose isprivate is "1", map 0 gets "12"
			// -> "12-500" and map 1 gets "12-500" -> "1"; a CallsStat_id absent from the flag
			// table maps to null.
			if ((cursor != null) && (cursor.moveToFirst())) {
				do {
					CallKey callKey = new CallKey();
					callKey.id = cursor.getString(cursor
							.getColumnIndexOrThrow(CallLog.Calls._ID));
					callKey.date = cursor.getString(cursor
							.getColumnIndexOrThrow(CallLog.Calls.DATE));
					if (isHasCallsStat) {
						String _statId = cursor.getString(cursor
								.getColumnIndexOrThrow("CallsStat_id"));
						// The full flag table is queried again for each row.
						Hashtable allPrivteFlag = getAllPrivteFlag();
						callLogIdKeyList.put(callKey.toString(),
								(String) allPrivteFlag.get(_statId));
					} else {
						callLogIdKeyList.put(callKey.toString(), "0");
					}
					
					calllogKeyIdList.put(callKey.id, callKey.toString());
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			// Errors are logged, and the maps filled so far are still returned.
			Log.error(TAG,"load calllog key",e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		result.put(0, calllogKeyIdList);
		result.put(1, callLogIdKeyList);

		return result;
	}
	
	public void saveMappings(HashMap<String, String> mappings) {
		mp.putAll(mappings);
	}
	
	public boolean removeItem(List<SyncItem> items) throws TrackerException {
		boolean result = true;

		// These local tables are separate from the inherited newItems and updatedItems that begin
		// fills.
		Hashtable newItems = new Hashtable();
		Hashtable updatedItems = new Hashtable();
		HashMap<Integer,Map> map = computeFingerprint();
		
		HashMap calllogKeyIdList = (HashMap) map.get(0);
		HashMap calllogIdKeyList = (HashMap) map.get(1);
		
		List<String> deletedList = new ArrayList<String>();

		for (int i = 0; i < items.size(); i++) {
			SyncItem item = items.get(i);
			char op = item.getState();

			if (op == SyncItem.STATE_NEW) {
				try {
					// An item key that matches a call id is turned into its id-date key; otherwise
					// the item key is used unchanged as the mapping key.
					String key = (String) calllogKeyIdList.get(items.get(i).getKey());
					if (key == null) {
						key = items.get(i).getKey();
					}
					newItems.put(key,(String)calllogIdKeyList.get(key));
					
				} catch (SyncException e) {
					throw new TrackerException(e.toString());
				}

			} else if (op == SyncItem.STATE_UPDATED) {
				try {
					// Updated items have no such fallback; the key is null when the item key is
					// not a current call id.
					String key = (String) calllogKeyIdList.get(items.get(i).getKey());
					updatedItems.put(key,(String)calllogIdKeyList.get(key));
				} catch (SyncException e) {
					throw new TrackerException(e.toString());
				}

			} else if (op == SyncItem.STATE_DELETED) {
				deletedList.add(item.getKey());
			} else {
				Log.error(TAG, "Cache Tracker cannot remove item");
				result = false;
			}
		}
		// Mappings are written in three batches, new then updated then deleted, and each batch is
		// skipped when empty.
		if(newItems.size() > 0) {
			mp.putAll(newItems);
		}
		
		newItems.clear();
		
		if(updatedItems.size() > 0) {
			mp.updateBatch(updatedItems);
		}
		
		updatedItems.clear();
		
		if(deletedList.size() > 0) {
			mp.removeBatch(deletedList);
		}
		deletedList.clear();
		
		return result;
	}

	@Override
	public ChangeTracker.ChangeCount getChangeCount() {
		ChangeTracker.ChangeCount cc = new ChangeTracker.ChangeCount();

		// Runs the incremental scan of mode 200 without resetting, so only calls dated after the
		// last successful sync count as new; end closes the scan.
		begin(200, false);

		cc.setNewItemsCount(getNewItemsCount());

		cc.setUpdatedItemsCount(getUpdatedItemsCount());

		cc.setDeletedItemsCount(getDeletedItemsCount());

		end();

		return cc;
	}

	@Override
	public boolean hasChanges() {
		boolean changes = false;
		// This is the same scan as getChangeCount; any non-zero count reports changes.
		begin(200, false);

		changes |= (getNewItemsCount() > 0);

		changes |= (getUpdatedItemsCount() > 0);

		changes |= (getDeletedItemsCount() > 0);

		end();

		return changes;
	}
}
