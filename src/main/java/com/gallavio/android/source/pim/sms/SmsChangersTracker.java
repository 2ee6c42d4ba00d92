/*
 * Tracks SMS changes for a sync source by keeping a private-mode flag for each message in a
 * MappingsPreferences store named "sms", keyed by strings built from the message id and date.
 * begin picks SmsManager or OldSmsManager depending on DbUtil.isHasIteminfo. It then either clears
 * the store or fills newItems with messages dated after the last successful sync. setItemStatus
 * and removeItem write flags for confirmed items back into the store, taking them from the
 * itemInfo private_mode column through the computeFingerprint methods. hasChanges and
 * getChangeCount wrap a begin and end pair to count pending items.
 */
package com.gallavio.android.source.pim.sms;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Keys are SmsKey strings made from a message _id and date; the newItems, updatedItems and
 * deletedItems tables are inherited from CacheTracker and rebuilt by each begin call.
 */
public class SmsChangersTracker extends CacheTracker implements AndroidChangesTracker{
    
    private static final String LOG_TAG = "SmsChangersTracker";
    private static final Uri ITEMINFO_URI = Uri.parse("content://mms-sms/itemInfo");
    private static final Uri SMS_URI = Uri.parse("content://sms");
    private SmsManager smsManager;

    private static final String TAG = "SmsChangersTracker";
    private Context mContext ;
    private MappingsPreferences mp;
    /**
     * Set to true by begin when itemInfo is present; computeFingerprint() reads it to decide
     * whether each row has an itemInfoid column to look up.
     */
    private boolean isHasIteminfo = false; 
    /**
     * Page size used by getAllPrivteFlag when reading itemInfo rows in chunks.
     */
    private int MAX_RECORD = 2000; // the max count of read from database
    private ContentResolver resolver;

    public SmsChangersTracker(Context context) {
    }
    
    /**
     * The SmsManager argument is not stored; begin creates its own manager on every call.
     */
    public SmsChangersTracker(Context context, SmsManager bm) {
        mContext = context;
        resolver = context.getContentResolver();
        mp = new MappingsPreferences(mContext, "sms");
    }
    
    
    @Override
    public void begin(int syncMode, boolean resume) throws TrackerException {
        Log.trace(TAG, "begin");
        
        this.syncMode = syncMode;
        // The manager is chosen on every begin call, so the current schema decides which manager
        // and which query form are used.
        if (DbUtil.isHasIteminfo(mContext)) {
            // has add iteminfo column
            isHasIteminfo = true;
            smsManager = new SmsManager(mContext);
        } else {
            smsManager = new OldSmsManager(mContext);
        }
        
        // Fresh tables on every call, so items collected by an earlier begin do not carry over
        // into this run.
        newItems = new Hashtable<String,String>();
        updatedItems = new Hashtable<String,String>();
        deletedItems = new Hashtable<String,String>();
        
        // For modes 201, 203 and 205 no items are collected here; a non-resumed run, or any 205
        // run, empties the stored mappings so they are rebuilt through setItemStatus.
        if (syncMode == 201
                    || syncMode == 203
                    || syncMode == 205) {
            
            // only reset the item tables when resuming
            if (resume && syncMode != 205) { 
                // On resume the new and deleted tables become null while updatedItems stays an
                // empty table.
                this.newItems = null;
                this.deletedItems = null;
                
            } else { // not resuming
                mp.clear();
            }
        
        } else if (syncMode == 200
                || syncMode == 202
                || syncMode == 204) {
            // get increment changes
            int sourceId = ConfigureUtil.getInstance().getSourceIdByName("sms");
            // Only messages dated after this timestamp are picked up, and all of them go into
            // newItems; nothing is placed in updatedItems or deletedItems on this path.
            long time =ConfigureUtil.getInstance().getLastSyncSuccessTime(mContext, sourceId+"");
            Log.info(TAG, "the last sync time is " + time);
            StringBuffer stringBuffer = new StringBuffer();      
            // With itemInfo the type and card filter runs as a subquery on itemInfo joined through
            // itemInfoid; without it the sms table's own type column is tested.
            if (DbUtil.isHasIteminfo(mContext)) {
                stringBuffer.append("itemInfoid")
                         .append(" in ( select _id from  itemInfo where  ( message_type = 1 or message_type = 2 or message_type = 3) and card_type = 0")
                         .append(" and date > ").append(time).append(")"); 
            } else {
                stringBuffer.append(" (type = 1 or type = 2 or type = 3 )")
                         .append(" and date > ").append(time);
            }
            String where =  stringBuffer.toString();
            
            Cursor cursor = null;
            try {
                String key = null;
                String value = null;
                // Example: with time 1000, a row with _id 7 and date 1500 matches and is stored
                // under the SmsKey string for id 7 and date 1500 with value "0".
                cursor = resolver.query(SMS_URI, null, where, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    SmsKey smsKey = null;
                    do {
                        smsKey = new SmsKey();
                        final String id =  cursor.getString(cursor.getColumnIndexOrThrow("_id"));
                        final String date = cursor.getString(cursor.getColumnIndexOrThrow("date"));
                        value = "0"; // not private
                        smsKey.id = id;
                        smsKey.date = date;
                        key = smsKey.toString();
                        if (!TextUtils.isEmpty(key)) {
                            newItems.put(key, value);
                        }
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                // Query failures are logged and swallowed, so newItems keeps whatever rows were
                // read before the error.
                Log.error(TAG, "query sms data error" , e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }
    
    /**
     * get All values privateFlag datas from itemInfo table into vaulePairstable
     */
    protected Hashtable getAllPrivteFlag() {
        // If getAllCount throws, size stays 0 and an empty table is returned.
        int size = 0;
        try {
            size = smsManager.getAllCount();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Hashtable<String, String> vaulePairstable = new Hashtable<String, String>();
        // Splits size into full pages plus a remainder: size 4500 gives count 2, maxcount 4000 and
        // last 500, so the calls receive (0,2000), (2000,4000) and then (4000,4500).
        int count = size / MAX_RECORD  ;
        int maxcount = count * MAX_RECORD;
        int last = size - maxcount;
        for (int i = 0; i < count; i++) {
            getPartPrivteFlag(vaulePairstable, MAX_RECORD * i, MAX_RECORD * i + MAX_RECORD);
        }
        if(last > 0) {
            getPartPrivteFlag(vaulePairstable, maxcount, size);
        }
        return vaulePairstable;
        
    } 
    
    /**
     * get part datas from itemInfo table
     * @param vaulePairstable
     * @param begin start from total 
     * @param end end with total 
     */
    protected void getPartPrivteFlag (Hashtable vaulePairstable, int begin,
            int end) {
        // The two bounds are appended to the selection text as a limit clause rather than passed
        // as selection arguments.
        String whereCase = "((message_type = 1 or message_type = 2 or message_type = 3)" +
                " and card_type = 0) limit " + begin + " , " + end;
        String[] cols = {"_id", "private_mode" };
        Cursor cursor  = null;
        try {
            cursor = resolver.query(ITEMINFO_URI, cols, whereCase, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String idkey = null;
                String privateMode = null;
                int idColumnIndex = cursor.getColumnIndexOrThrow("_id");
                int priColumnIndex = cursor.getColumnIndexOrThrow("private_mode");
                do {
                    idkey = cursor.getString(idColumnIndex);
                    privateMode = cursor.getString(priColumnIndex);
                    // An empty or null private_mode is stored as "0", so every itemInfo _id that
                    // is read ends up with a value.
                    if (TextUtils.isEmpty(privateMode)) {
                        vaulePairstable.put(idkey, "0"); // no privte flag value
                    } else {
                        vaulePairstable.put(idkey, privateMode);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {   
            // Errors are printed and the rest of the page is skipped; rows already put stay in the
            // table.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    
    @Override
    protected String computeFingerprint(SyncItem item) {
        Log.trace(TAG, "computeFingerprint");
        String privateFlag = "0"; // default private flag 0 no private
        // Without itemInfo every item gets "0", as do keys without a '-'; otherwise the key is
        // split at the first '-', so "12-1700" gives id "12" and date "1700".
        if (DbUtil.isHasIteminfo(mContext)) {
            String key = item.getKey();
            int pos = key.indexOf("-");
            if(-1 != pos) {
                final String id = key.substring(0, pos);
                final String date = key.substring(pos + 1, key.length());
                privateFlag = getPrivteFlagById(id,date);
            }
        }
        return privateFlag;
    }
    
    /**
     * get private flag by id
     */
    protected String getPrivteFlagById(String id, String date) {
        String privateFlag = "0";
        Cursor cursor = null;
        try {
            // Finds the itemInfo row linked from the sms row that matches both id and date; when
            // nothing matches, the query fails or private_mode is empty, "0" is returned.
            cursor = resolver.query(ITEMINFO_URI, null,
                    "_id in (select itemInfoid from sms where _id = ? and date = ?)",
                    new String[] {id, date}, null);
            if (cursor != null && cursor.moveToFirst()) {
                privateFlag = cursor.getString(
                        cursor.getColumnIndexOrThrow("private_mode"));
                
            }
        } catch (Exception e) {   
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (TextUtils.isEmpty(privateFlag)) {
            privateFlag = "0";
        }
        return privateFlag;
    }

    @Override
    public void setItemsStatus(Vector itemsStatus) throws TrackerException {
    }

    @Override
    public void setItemStatus(String key, int itemStatus) throws TrackerException {
        if(Log.isLoggable(4)) {
            Log.trace(TAG, "setItemStatus " + key + "," + itemStatus);
        }
        
        // In modes 201 and 203 every reported key is stored with a freshly computed flag, whatever
        // its status; other modes only record successful statuses other than 3.
        if (this.syncMode == 201
                || this.syncMode == 203) {
            SyncItem item = new SyncItem(key);
            mp.putString(key, computeFingerprint(item));   
        }
        else if(isSuccess(itemStatus) && itemStatus != 3) {
            // Checks the new table, then updated, then deleted, so the first table holding the key
            // decides; a deleted key is removed from the store instead of written.
            if(newItems.get(key) != null) {
                String itemFP= (String) newItems.get(key);
                mp.putString(key, itemFP); 
            } else if(updatedItems.get(key) != null) {
                String itemFP= (String) updatedItems.get(key);
                mp.putString(key, itemFP);
            } else if(deletedItems.get(key) != null) {
                mp.remove(key);
            }
        }

    }
    /**
     * compute the private flag of the items (the mapping values)
     * and map each item id to its key (id-date).
     * return hashmap of 0: id to key, 1: key to private flag.
     */
    protected HashMap<Integer, Map> computeFingerprint() {
        Log.trace(TAG, "computeFingerprint item list");
        // Walks every row of the manager's cursor, building map 0 from message _id to key string
        // and map 1 from key string to private flag.
        HashMap<Integer, Map> loadResult = new HashMap<Integer, Map>();
        HashMap<String, String> keyAndvalueHashMap = new HashMap<String, String>();
        String snapshot = null;
        HashMap<String, String> keyAndDateHashMap = new HashMap<String, String>();
        Cursor cursor = null;
        try {
            cursor = smsManager.getSmsCursor();
            if (cursor != null && cursor.moveToFirst()) {
                SmsKey key = null;
                do {
                    key = new SmsKey();
                    key.id = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
                    key.date = cursor.getString(cursor.getColumnIndexOrThrow("date"));
                    if (isHasIteminfo) {
                        snapshot = cursor.getString(cursor.getColumnIndexOrThrow("itemInfoid"));
                        // The flag is looked up by the row's itemInfoid in the table built by
                        // getAllPrivteFlag, which is called once per row; an itemInfoid with no
                        // entry stores null.
                        keyAndvalueHashMap.put(key.toString(), (String) getAllPrivteFlag().get(snapshot));
                    } else {
                        keyAndvalueHashMap.put(key.toString(), "0");
                    }
                    keyAndDateHashMap.put(key.id, key.toString());
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // On error the maps keep the rows read so far and are still returned.
            Log.error(TAG, "load sms key" , e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        loadResult.put(0, keyAndDateHashMap);
        loadResult.put(1, keyAndvalueHashMap);
        return loadResult;
    }

    /**
     * save the items of all mapping table to sharePreference
     * @param addItems  sms item take the key(id-data)
     */
    public void saveMappings(HashMap<String, String> addItems) {
        // Writes the given key and flag pairs straight into the store without touching the
        // tracker's tables.
        mp.putAll(addItems);       
    }
    
    /**
     * remove operator for sync while sync done.
     */
    public boolean removeItem(List<SyncItem> itemlist) throws TrackerException {
        // Items in the list are keyed by SMS id, which map 0 turns into the id-date key. Hashtable
        // rejects null keys and values, so an unknown id is skipped and a missing flag is
        // stored as "0".
        boolean res = true;
        Hashtable<String, String> addItems  = new Hashtable<String, String>();
        Hashtable<String, String> updateItems = new Hashtable<String, String>();
        List<String> deleteItems = new ArrayList<String>();
        // The id and flag maps are loaded once and shared by every item in the list.
        HashMap<Integer, Map> loadResult = computeFingerprint();
        HashMap<String, String> keyAndDateHashMap = (HashMap) loadResult.get(0);
        HashMap<String, String> keyAndvalueHashMap = (HashMap) loadResult.get(1);
        for (int i = 0; i < itemlist.size(); i++) {
            String key = null;
            switch (itemlist.get(i).getState()) {
            case 'N':
                try {
                    key = keyAndDateHashMap.get(itemlist.get(i).getKey());
                    if (key != null) {
                        String value = keyAndvalueHashMap.get(key);
                        addItems.put(key, value != null ? value : "0");
                    }
                } catch (SyncException ex) {
                    throw new TrackerException(ex.toString());
                }
                break;
            case 'D':
                break;
            case 'U':
                try {
                    key = keyAndDateHashMap.get(itemlist.get(i).getKey());
                    if (key != null) {
                        String value = keyAndvalueHashMap.get(key);
                        updateItems.put(key, value != null ? value : "0");
                    }
                } catch (SyncException ex) {
                    throw new TrackerException(ex.toString());
                }
                break;
            // Any other state logs an error and makes the result false, but the remaining items
            // are still processed.
            default:
                Log.error(TAG, "Cache Tracker cannot remove item");
                res = false; 
                break;
            }
            
        }
        // New pairs are written with putAll and updated pairs with updateBatch, each only when its
        // batch is non-empty.
        if (addItems.size() > 0 ) {
            mp.putAll(addItems);
            addItems.clear();
        }
        if (updateItems.size() > 0) {
            mp.updateBatch(updateItems);
            updateItems.clear();
        }
        if (deleteItems.size() > 0) {
            mp.removeBatch(deleteItems);
            deleteItems.clear();
        }
        keyAndvalueHashMap.clear(); 
        return res;
    }

    @Override
    public boolean hasChanges() {
        boolean result = false;
        // Runs begin in mode 200 without resume, so the counts cover messages dated after the last
        // successful sync; this replaces the item tables of any run in progress.
        begin(200, false);
        result |= (getNewItemsCount() > 0);
        result |= (getUpdatedItemsCount() > 0);
        result |= (getDeletedItemsCount() > 0);
        end();
        return result;
    }
    
    @Override
    public ChangeCount getChangeCount() {
        // Performs the same begin and end pass as hasChanges, but reports each count separately.
        ChangeCount cc = new ChangeCount();
        begin(200, false);
        cc.setNewItemsCount(this.getNewItemsCount());
        cc.setUpdatedItemsCount(this.getUpdatedItemsCount());
        cc.setDeletedItemsCount(this.getDeletedItemsCount());
        end();
        return cc;
    }
}
