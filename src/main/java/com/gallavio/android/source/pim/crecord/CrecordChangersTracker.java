/*
 * Tracks which call log entries must be sent in a sync and records what has been synced in the
 * "crecord" mapping preferences. Each call is identified by an "id-date" CallKey string, and its
 * fingerprint is the call's private flag. That flag is read from the callsstat table when the call
 * log has a CallsStat_id column, and is "0" otherwise. begin must run first: it picks the record
 * manager, resets the change tables and, for modes 200, 202 and 250, fills the new table with
 * calls made after the last successful sync. The removeItem methods then store keys and flags in
 * the mappings, one item at a time or in batches, while hasChanges and getChangeCount wrap their
 * own begin and end.
 */
package com.gallavio.android.source.pim.crecord;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.text.TextUtils;

import com.zalrelor.android.sync.provider.preferences.MappingsPreferences;
import com.zalrelor.android.sync.util.ConfigureUtil;
import com.zalrelor.android.dao.configration.DbUtil;
import com.gallavio.android.source.AndroidChangesTracker;
import com.gallavio.sync.SyncException;
import com.gallavio.sync.SyncItem;
import com.gallavio.sync.client.CacheTracker;
import com.gallavio.sync.client.TrackerException;
import com.gallavio.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * The CallsStat flag and the manager are set only in begin, so before begin runs the fingerprint
 * methods return "0" flags and the list form of removeItem finds no keys.
 */
public class CrecordChangersTracker extends CacheTracker implements AndroidChangesTracker {

    private static final String TAG = "CrecordChangersTracker";
    private static final String LOG_TAG = "CrecordChangersTracker";

    /**
     * Queried for private flags, and joined to the calls table through that table's CallsStat_id
     * column.
     */
    private static final Uri CALLSSAT_URI = Uri.parse("content://call_log/callsstat");

    private CrecordManager crecordManager;
    private ContentResolver resolver;
    private Context mContext;
    private MappingsPreferences mp;
    /**
     * Set in begin when the call log has a CallsStat_id column; nothing resets it to false, so a
     * later begin on the same instance keeps it true.
     */
    private boolean isHasCallsStat = false;
    private int MAX_RECORD = 2000;
    
    public CrecordChangersTracker(Context context) {
    }
    
    /**
     * Stores the context, its resolver and a mapping store named "crecord"; the manager argument
     * is not kept, because begin creates its own.
     */
    public CrecordChangersTracker(Context context, CrecordManager crecordManager) {
        this.mContext = context;
        this.resolver = mContext.getContentResolver(); 
        mp = new MappingsPreferences(mContext, "crecord"); 
    }
    
   
    /**
     * Chooses CrecordManager when the call log has CallsStat ids and OldCrecordManager otherwise,
     * then replaces the new, updated and deleted tables with empty ones. Modes 200, 202 and 250
     * read the call log into the new table, modes 201 and 203 act on resume, and any other mode
     * leaves all three tables empty.
     */
    @Override
    public void begin(int syncMode, boolean resume) throws TrackerException {
        Log.trace(TAG, "begin");
        
        if(DbUtil.isHasCallsStatId(mContext)) {
            this.isHasCallsStat = true;
            crecordManager = new CrecordManager(mContext);
        } else {
            crecordManager = new OldCrecordManager(mContext);
        }
        
        
        this.syncMode = syncMode;

        newItems = new Hashtable<String, String>();
        updatedItems = new Hashtable<String, String>();
        deletedItems = new Hashtable<String, String>();
        if (syncMode == 200
                || syncMode == 202
                || syncMode == 250) {
            
            // Only _id and DATE are read from each row; CallsStat_id is requested only when that
            // column exists.
            final String[] cols = new String[] { 
                    CallLog.Calls.DATE,
                    CallLog.Calls._ID,
                    "CallsStat_id",
                };
            final String[] colstand = new String[] { 
                    CallLog.Calls.DATE,
                    CallLog.Calls._ID,};

            // Only calls whose DATE is strictly after the last successful sync time of the
            // "crecord" source are read; with time 1000, a call dated 1000 is left out and one
            // dated 1001 is included.
            int sourceId = ConfigureUtil.getInstance().getSourceIdByName(
                    "crecord");
            long time = ConfigureUtil.getInstance().getLastSyncSuccessTime(
                    mContext, String.valueOf(sourceId));
            Log.info(LOG_TAG, "the last sync time is " + time);
            StringBuffer whereClause = new StringBuffer();
            whereClause.append(CallLog.Calls.DATE + " > " + time);
            Cursor snapshot = null;
            try {
                if(isHasCallsStat){
                    snapshot = resolver.query(CallLog.Calls.CONTENT_URI, cols,
                            whereClause.toString(), null, CallLog.Calls._ID + " ASC");
                } else {
                    snapshot=resolver.query(CallLog.Calls.CONTENT_URI, colstand,
                            whereClause.toString(), null, CallLog.Calls._ID
                            + " ASC");
                
                }
                CallKey callKey = new CallKey();
                // Rows come in ascending _id order; a row with _id 7 and date 1500 becomes key
                // "7-1500" with value "0".
                if (snapshot != null && snapshot.moveToFirst()) {
                    do {
                        String snapshotId = snapshot.getString(snapshot.getColumnIndexOrThrow(CallLog.Calls._ID));
                        String snapshotDate = snapshot.getString(snapshot.getColumnIndexOrThrow(CallLog.Calls.DATE));
                        // New entries always carry "0" here, whatever the callsstat table holds;
                        // real flags are read later by the fingerprint methods.
                        String statusPrivate = "0";

                        callKey.date = snapshotDate;
                        callKey.id = snapshotId;
                        final String strKey = callKey.toString();
                        // CallKey.toString returns null when the id or date is empty, and such
                        // rows are skipped, since Hashtable rejects null keys.
                        if (strKey != null) {
                            newItems.put(strKey, statusPrivate);
                        };

                    } while (snapshot.moveToNext());
                }
            } catch (Exception e) {
                // Any failure is logged and ends begin with a TrackerException.
                Log.error(LOG_TAG, "begin read call log", e);
                throw new TrackerException(e.toString());
            } finally {
                if (snapshot != null)
                    snapshot.close();
            }
        } else if (syncMode == 201
                || syncMode == 203) {
            // Within this branch the mode is 201 or 203, so the outcome depends on resume alone: a
            // resumed sync drops the new and deleted tables, while a fresh one empties the stored
            // mappings.
            if (resume && syncMode != 205) {
                newItems = null;
                deletedItems = null;
            } else {
                mp.clear();
            }
        }
    }
    
    /**
     * The fingerprint is the call's private flag, and the call id is the key text before the first
     * dash: key "7-1500" looks up id "7". A key without a dash, or a call log without CallsStat,
     * gives "0".
     */
    @Override
    protected String computeFingerprint(SyncItem item)
    {
        Log.trace(TAG, "computeFingerprint");

        String privateFlag = "0";
        if (isHasCallsStat) {
            final int pos = item.getKey().indexOf("-");
            if (-1 != pos) {
                final String id = item.getKey().substring(0, pos);
                privateFlag = getPrivateFlagById(id);
            }
        }
        return privateFlag;
    }

    /**
     * Query errors are not caught and propagate to the caller; the cursor is still closed by the
     * finally block.
     */
    protected String getPrivateFlagById(final String id) {
        String privateFlag = "0";
        Cursor cursor = null;
        try {
            // The bound id selects the calls row, and that row's CallsStat_id picks the callsstat
            // row; if either is missing, the flag stays "0".
            cursor = resolver.query(CALLSSAT_URI, null, "_id in (select " + "CallsStat_id"
                    + " from " + "calls" + " where _id = ?)", new String[] { id }, null);
            if (cursor != null && cursor.moveToFirst()) {
                privateFlag = cursor.getString(cursor.getColumnIndexOrThrow("isprivate"));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // An isprivate column holding null or empty text also maps to "0".
        if (TextUtils.isEmpty(privateFlag)) {
            privateFlag = "0";
        }
        return privateFlag;
    }
    
    /**
     * Maps every callsstat _id to its isprivate text, e.g. {"3" -> "1"}; returns an empty table
     * when the call log has no CallsStat column.
     */
    protected Hashtable getAllPrivteFlag() {
        Hashtable vaulePairstable = new Hashtable();
        if (isHasCallsStat) {
            final String[] columns = {
                    "_id",
                    "isprivate"
            };
            Cursor cursor = resolver.query(CALLSSAT_URI, null, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        final int idColumnIndex = cursor.getColumnIndexOrThrow("_id");
                        final int priColumnIndex = cursor.getColumnIndexOrThrow("isprivate");
                        String privateMode;
                        do {
                            final String idkey = cursor.getString(idColumnIndex);
                            privateMode = cursor.getString(priColumnIndex);
                            // A null flag becomes "0", because Hashtable throws on null values.
                            if (privateMode == null)
                                privateMode = "0";
                            vaulePairstable.put(idkey, privateMode);

                            
                        } while (cursor.moveToNext());
                    }
                    
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
        return vaulePairstable;
    }

    /**
     * Only logs the key and status; nothing in the tracker or the mappings changes.
     */
    @Override
    public void setItemStatus(String key, int itemStatus) throws TrackerException {
    	Log.trace("[CacheTracker.setItemStatus] " + key + "," + itemStatus);
    }
    /**
     * Records a processed item in the mappings: a deleted item's key is removed, a new or updated
     * item's key is stored with its current private flag, and any other state returns false
     * without touching the mappings.
     */
    @Override
    public boolean removeItem(SyncItem item) throws TrackerException {
        boolean res = true; 
        switch (item.getState()) {

            case SyncItem.STATE_DELETED:
                mp.remove(item.getKey());
                break;
            case SyncItem.STATE_NEW:
                try {
                    String fp = computeFingerprint(item);
                    mp.putString(item.getKey(), fp);
                } catch (SyncException ex) {
                    throw new TrackerException(ex.toString());
                }
                break;
            case SyncItem.STATE_UPDATED:
                try {
                    String fp = computeFingerprint(item);
                    mp.putString(item.getKey(), fp);
                } catch (SyncException ex) {
                    throw new TrackerException(ex.toString());
                }
                break;
            default:
                res = false; 
                break;
        }

        return res;
    }
    /**
     * Builds two maps from one pass over the manager's cursor: index 0 maps call id to "id-date"
     * key, and index 1 maps that key to its private flag. For a row with _id 7, date 1500 and
     * CallsStat_id 3, where callsstat row 3 has isprivate "1", the result is {0: {"7" ->
     * "7-1500"}, 1: {"7-1500" -> "1"}}. Any exception is logged, and the maps filled so far are
     * returned.
     */
    protected HashMap<Integer, Map> computeFingerprint()
    {
        Log.trace(TAG, "computeFingerprint item list");
        
        HashMap<Integer, Map> loadResult = new HashMap<Integer, Map>();
        HashMap<String, String> keyAndvalueHashMap = new HashMap<String, String>();
        HashMap<String, String> keyAndDateHashMap = new HashMap<String, String>();
        Cursor snapshot = null;
        try {
            snapshot = crecordManager.getCrecordCursor();
            if (snapshot != null && snapshot.moveToFirst()) {
                do {
                    CallKey key = new CallKey();
                    key.id = snapshot.getString(snapshot.getColumnIndexOrThrow(CallLog.Calls._ID));
                    key.date = snapshot.getString(snapshot.getColumnIndexOrThrow(CallLog.Calls.DATE));
                    if (isHasCallsStat) {
                        final String callsId = snapshot.getString(snapshot
                                .getColumnIndexOrThrow("CallsStat_id"));
                        // The full flag table is read for each row; a CallsStat id missing from it
                        // stores "0".
                        final String flag = (String) getAllPrivteFlag().get(callsId);
                        keyAndvalueHashMap.put(key.toString(), flag != null ? flag : "0");
                    } else {
                        keyAndvalueHashMap.put(key.toString(), "0");
                    }
                    // This lets callers turn a bare call id into its full key.
                    keyAndDateHashMap.put(key.id, key.toString());
                    
                } while (snapshot.moveToNext());
            }
        } catch (Exception e) {
            Log.error(LOG_TAG, "load calllog key", e);
        } finally {
            if (snapshot != null) {
                snapshot.close();
            }
        }
        loadResult.put(0, keyAndDateHashMap);
        loadResult.put(1, keyAndvalueHashMap);
        return loadResult;
    }
    /**
     * Writes every key and flag pair straight into the mappings.
     */
    public void saveMappings(HashMap<String, String> addItems)
    {
        mp.putAll(addItems);
    }
    /**
     * Item keys here are plain call ids, turned into "id-date" keys through a single call log
     * snapshot taken for the whole list. An id absent from the call log is skipped.
     */
    public boolean removeItem(List<SyncItem> itemlist) throws TrackerException {
        boolean res = true;
        Hashtable<String, String> addItems = new Hashtable<String, String>(), updateItems = new Hashtable<String, String>();
        // One snapshot of the whole call log serves every item in the list.
        HashMap<Integer, Map> loadResult = computeFingerprint();
        HashMap<String, String> keyAndDateHashMap = (HashMap<String, String>) loadResult.get(0);
        HashMap<String, String> keyAndvalueHashMap = (HashMap<String, String>) loadResult.get(1);
        List<String> deleteItems = new ArrayList<String>();

        for (int i = 0; i < itemlist.size(); i++) {
            switch (itemlist.get(i).getState()) {
                case SyncItem.STATE_DELETED:
                    // Deleted items are not recorded
                    break;
                case SyncItem.STATE_NEW:
                    try {
                        // Item keys are looked up as call ids, e.g. item key "7" yields "7-1500",
                        // and that key's flag comes from the second map, which was filled from the
                        // same row.
                        String key = keyAndDateHashMap.get(itemlist.get(i).getKey());
                        if (key != null)
                            addItems.put(key, keyAndvalueHashMap.get(key));
                    } catch (SyncException ex) {
                        throw new TrackerException(ex.toString());
                    }
                    break;
                case SyncItem.STATE_UPDATED:
                    try {
                        String key = keyAndDateHashMap.get(itemlist.get(i).getKey());
                        if (key != null)
                            updateItems.put(key, keyAndvalueHashMap.get(key));
                    } catch (SyncException ex) {
                        throw new TrackerException(ex.toString());
                    }
                    break;
                default:
                    Log.error(LOG_TAG, "Cache Tracker cannot remove item");
                    res = false;
                    break;
            }
        }
        // New keys are added with putAll and updated keys go through updateBatch, one call each,
        // after the whole list has been sorted.
        if(addItems.size()>0)
            mp.putAll(addItems);
        addItems.clear();
        if(updateItems.size()>0)
            mp.updateBatch(updateItems);
        updateItems.clear();
        if(deleteItems.size()>0)
            mp.removeBatch(deleteItems);
        deleteItems.clear();
        return res;
    }

   
    /**
     * Runs a throwaway mode-200 scan and reports whether any of the three tables holds entries.
     */
    @Override
    public boolean hasChanges() {
        
        boolean result = false;
        
        // Initializing the tracker here, it will also be closed at the end of
        // the check
        begin(200, false);
        
        // In mode 200, begin fills only the new table, with calls dated after the last successful
        // sync; the updated and deleted tables are left empty.
        result |= getNewItemsCount() > 0;
        result |= getUpdatedItemsCount() > 0;
        result |= getDeletedItemsCount() > 0;
        
        end();
        return result;
    }

    /**
     * Follows the same begin, count, end order as hasChanges; the counts are read only between
     * begin and end.
     */
    @Override
    public ChangeCount getChangeCount() {
        ChangeCount changeCount = new ChangeCount();
        
        begin(200, false);
        
        changeCount.setNewItemsCount(getNewItemsCount());
        changeCount.setUpdatedItemsCount(getUpdatedItemsCount());
        changeCount.setDeletedItemsCount(getDeletedItemsCount());
        end();
        return changeCount;
    }
    
}
