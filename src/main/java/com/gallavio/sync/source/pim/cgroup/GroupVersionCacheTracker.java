/*
 * Detects which contact groups were added, changed or deleted since the last sync. It compares a
 * stored map of group id to version, kept in a MappingsPreferences store named "cgroup", against
 * the rows of the contact group cursor. begin resets the new, updated and deleted tables inherited
 * from AbstractTracker and, depending on the operation type, either fills them or clears the
 * stored map. After items are exchanged, setItemStatus, setItemsStatus and removeItem write
 * versions back into the map, so the next comparison starts from them. hasChanges and
 * getChangeCount run the same comparison with operation type 200.
 */
package com.gallavio.sync.source.pim.cgroup;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Groups;

import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.dao.MappingsPreferences;
import com.gallavio.sync.AbstractTracker;
import com.gallavio.sync.ChangeTracker;
import com.gallavio.sync.ItemStatus;
import com.gallavio.sync.SyncException;
import com.gallavio.sync.source.excpetion.TrackerException;
import com.gallavio.sync.SyncItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class GroupVersionCacheTracker extends AbstractTracker implements ChangeTracker {
    public final static String CONTACTS_AUTHORITY = "com.android.contacts";
	public final static Uri VIEW_GROUP_URI = Uri.parse("content://" + CONTACTS_AUTHORITY + "/groups");
    public static final String RINGTONE = "ringtone";
    public static final String SMSRING = "smsring";
    private ContentResolver resolver;
    private Context mContext;
    private final String LOG_TAG = "GroupVersionCacheTracker";
    private ContactGroupManager contactGroupManager;
    /**
     * Persisted map of group id to the group version last synced; every read and write of sync
     * state in this class goes through it.
     */
    public MappingsPreferences mp;

    public GroupVersionCacheTracker(Context context) {
		this.mContext = context;
        this.contactGroupManager = new ContactGroupManager(mContext);
        this.resolver = context.getContentResolver();
        mp = new MappingsPreferences(mContext, "cgroup");
    }    
        
    /**
     * This method is called to inform the ChangeTracker that a sync with optype
     * operation is going to start.
     *
     * @param optype The sync operation type
     *
     * @param isIncrementalSync indicates if it's an incremental or slow sync
     */
    @Override
    public void begin(int optype, boolean isIncrementalSync) throws TrackerException {
    	Log.trace(LOG_TAG, "begin");        	
        // syncMode is read later by setItemStatus, so it has to be set here before any statuses
        // arrive.
        syncMode = optype;
        newItems = new Hashtable();
        updatedItems = new Hashtable();
        deletedItems = new Hashtable();
        // Types 200, 202 and 204 always compute all three change tables; types 201, 203 and 205 do
        // so only for an incremental sync that is not type 205, and otherwise wipe the stored map.
        if (optype == 200 || optype == 202 || optype == 204) {
            computeIncrementalChanges();
        } else if (optype == 201 || optype == 203 || optype == 205) {
            if (isIncrementalSync && !(optype == 205)) {
                computeIncrementalChanges();
                // only the updated items are tracked in this case
                newItems = null;
                deletedItems = null;
            } else {
                mp.clear();
            }
        } 
    } //begin   
    
    /**
     * Merges the stored mappings with the group cursor like two sorted lists, so it classifies
     * correctly only when both the map's iteration order and the cursor rows run in ascending
     * numeric id order. For example, mappings {3:"2", 5:"1"} against rows 3 (version 2), 4
     * (version 1), 5 (version 2): 3 matches with equal versions and nothing is recorded; 5 is
     * greater than 4, so row 4 is new and entry 5 is kept; then 5 matches with a different version
     * and is recorded as updated with "2".
     */
    private void computeIncrementalChanges() {
        // Key = local_id; Value = version
        LinkedHashMap<String, String> mappingsOfKeyAndNumVer = null;
        contactGroupManager.initData();
        Cursor cCurs = contactGroupManager.getContactsGroupCursor();
        try {
            int resourceIdColIdx = cCurs.getColumnIndexOrThrow(Groups._ID);
            int versionColIdx = cCurs.getColumnIndexOrThrow(Groups.VERSION);
            int deleteColIdx = cCurs.getColumnIndexOrThrow(Groups.DELETED);

            mappingsOfKeyAndNumVer = (LinkedHashMap<String, String>) mp.getAll();

            String resourceId = null;
            String numVer = null;
            String contactkey = null;
            String contactVer = null;
            int contactDeleted;

            Iterator<Map.Entry<String, String>> entryIt = mappingsOfKeyAndNumVer.entrySet().iterator();
            // isEntryExt is true when the current mapping entry has been consumed and the next one
            // must be read; false means only the cursor advanced, and the same entry is compared
            // again.
            boolean isEntryExt = true;
            // Process the contacts from the store and to the server.
            cCurs.moveToFirst();
            // The loop runs once more after the iterator is exhausted if the last entry has not
            // been consumed yet.
            while (entryIt.hasNext() || !isEntryExt) {
                if (isEntryExt) {
                    Map.Entry<String, String> entry = entryIt.next();
                    resourceId = entry.getKey();
                    numVer = entry.getValue();
                }
                // Once the cursor is exhausted, every remaining mapping entry has no row and is
                // recorded as deleted with its stored version.
                if (!cCurs.isAfterLast()) {
                    contactkey = cCurs.getString(resourceIdColIdx);
                    contactVer = cCurs.getString(versionColIdx);
                    contactDeleted = cCurs.getInt(deleteColIdx);
                } else {
                    Log.debug(LOG_TAG, "Found a deleted item with key: " + contactkey);
                    deletedItems.put(resourceId, numVer);
                    isEntryExt = true;
                    continue;
                }
                if (contactkey.equals(resourceId)) {
                    // A row flagged as deleted counts as a deletion even though it is still in the
                    // cursor; matching versions record nothing.
                    if (contactDeleted == 1) {
                        Log.debug(LOG_TAG, "Found a deleted item with key: " + resourceId);
                        deletedItems.put(resourceId, numVer);
                    } else if (!numVer.equals(contactVer)) {
                        Log.debug(LOG_TAG, "Found an updated item with key: " + contactkey);
                        updatedItems.put(contactkey, contactVer);
                    }
                    cCurs.moveToNext();
                    isEntryExt = true;
                } else {
                    // A larger stored id means the current row has no mapping, so it is new unless
                    // flagged deleted; a smaller one means the stored entry has no row, so it is
                    // deleted and the cursor stays on the row for the next entry. Both ids must
                    // parse as longs, or NumberFormatException is thrown.
                    if (Long.parseLong(resourceId) > Long.parseLong(contactkey)) {
                        if (contactDeleted != 1) {
                            Log.debug(LOG_TAG, "Found a new item with key: " + contactkey);
                            newItems.put(contactkey, contactVer);
                        }
                        isEntryExt = false;
                        cCurs.moveToNext();
                    } else {
                        Log.debug(LOG_TAG, "Found a deleted item with key: " + contactkey);
                        deletedItems.put(resourceId, numVer);
                        isEntryExt = true;
                    }
                }
            }
            // Process the contacts that exist in the store but have not yet
            // been processed.
            while (!cCurs.isAfterLast()) {
                contactkey = cCurs.getString(resourceIdColIdx);
                contactVer = cCurs.getString(versionColIdx);
                contactDeleted = cCurs.getInt(deleteColIdx);
                // Rows left after all mappings are new, except those flagged deleted, which have
                // no mapping to remove and are skipped.
                if (contactDeleted != 1) {
                    Log.debug(LOG_TAG, "Found a new item with key: " + contactkey);
                    newItems.put(contactkey, contactVer);
                }
                cCurs.moveToNext();
            }
        } finally {
            // The cursor is closed even when a column lookup or id parsing throws.
            if (mappingsOfKeyAndNumVer != null) {
                mappingsOfKeyAndNumVer.clear();
            }
            if (cCurs != null) {
                cCurs.close();
            }
        }
    }   
   
    
    /**
     * 获取item对应分组的version.
     * @param item
     * @return 
     */
    @Override
    protected String computeFingerprint(SyncItem item) {
		Log.trace(LOG_TAG, "computeFingerprint");
		String[] PROJECTION = new String[] {Groups.VERSION};
		String data = Groups._ID + " = ?";
        Cursor localContactCursor = resolver.query(Groups.CONTENT_URI, PROJECTION, data,
                new String[] {String.valueOf(item.getKey())}, null);
        // Defaults to "1" when no group row has this id, which is the same default removeItem
        // stores for keys missing from its batch lookup.
        String result = "1";
        if (localContactCursor.getCount() > 0) {
            localContactCursor.moveToFirst();
            result = localContactCursor.getString(0);
        }
        localContactCursor.close();
        return result;         
    } //computeFingerprint
    
	@Override
	public void setItemsStatus(Vector itemsStatus) throws TrackerException {
        // Statuses are applied in order through setItemStatus, so a later entry for the same key
        // overwrites an earlier one.
        for (int i = 0; i < itemsStatus.size(); ++i) {
            ItemStatus itemStatus = (ItemStatus) itemsStatus.elementAt(i);
            setItemStatus(itemStatus.getKey(), itemStatus.getStatus());
        }
	}   

    @Override
    public void setItemStatus(String key, int status) throws TrackerException {
        if (Log.isLoggable(4)) {
            Log.trace(LOG_TAG, "setItemStatus " + key + "," + status);
        }
        // In modes 201 and 203 the status is ignored and the group's current version is stored for
        // every reported key.
        if (syncMode == 201 || syncMode == 203) {
            SyncItem item = new SyncItem(key);
            mp.putString(key, computeFingerprint(item));
            return;
        }
        
        // Statuses that isSuccess rejects, and status 3, leave the map unchanged.
        if (!isSuccess(status) || status == 3) {
            return;
        }
        // The key is looked up in the new, then updated, then deleted table. New and updated keys
        // store the version seen by begin, deleted keys lose their mapping, and keys in none of
        // the tables are left alone.
        if (newItems.get(key) != null) {
            String tmpKey = newItems.get(key);
            mp.putString(key, tmpKey);
        } else if (updatedItems.get(key) != null) {
            String tmpKey = updatedItems.get(key);
            mp.putString(key, tmpKey);
        } else if (deletedItems.get(key) != null) {
            mp.remove(key);
        }
    }
   
    /**
     * 根据LUIDs获取对应的VER.
     * @param keys
     * @return 
     */
    public HashMap<String, String> computeFingerprint(List<String> keys) {
        Log.trace(LOG_TAG, "computeFingerprint item list");
        
        final HashMap<String, String> fingerprint = new HashMap<String, String>();
        Cursor groupCursor = null;
        
        // Keys are joined unquoted, so ["4", "7"] gives the selection "_id in (4,7)".
        StringBuffer where = new StringBuffer();
        where.append(Groups._ID + " in (");
        for (int index = 0; index < keys.size(); index++) {
            where.append(keys.get(index));
            if (index != keys.size() - 1) {
                where.append(",");
            }
        }
        where.append(")");
        String[] PROJECTION = new String[] {
                Groups._ID, Groups.VERSION
        };

        try {
            groupCursor = mContext.getContentResolver().query(
                    ContactsContract.Groups.CONTENT_URI,
                    PROJECTION,
                    where.toString(), null, null);
            // Ids with no group row are simply absent from the result.
            if (groupCursor != null) {
                if (groupCursor.moveToFirst()) {
                    do {
                        fingerprint.put(groupCursor.getString(
                                groupCursor.getColumnIndex(Groups._ID)), groupCursor
                                .getString(groupCursor.getColumnIndex(Groups.VERSION)));
                    } while (groupCursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (groupCursor != null) {
                groupCursor.close();
            }
        }
        return fingerprint;
    }

	/**
	 * Records each item's outcome in the mapping store by its state. New and updated items take
	 * the group's current version, or "1" when the group has no row, and deleted items drop their
	 * mapping. One lookup covers all keys instead of one query per item. An item with any other
	 * state is logged and makes the result false, yet the other items are still written.
	 */
	public boolean removeItem(List<SyncItem> items)
			throws TrackerException {
		boolean result = true;
		Hashtable<String, String> insertKeys = new Hashtable<String,String>();
		Hashtable<String, String> updateKeys = new Hashtable<String,String>();
		List<String> deleteKeys = new ArrayList<String>();
        List<String> keys = new ArrayList<String>();
        for (int i = 0; i < items.size(); i++) {
            keys.add(items.get(i).getKey());
        }
        final HashMap<String, String> fingerprint = computeFingerprint(keys);
        try {		
			for (int i = 0; i < items.size(); i++) {
				final char operation = items.get(i).getState();
				if (operation == SyncItem.STATE_NEW) {
                    if (fingerprint.get(items.get(i).getKey()) != null) {  
                        insertKeys.put(items.get(i).getKey(), fingerprint.get(items.get(i).getKey()));
                    } else {
                        insertKeys.put(items.get(i).getKey(), "1");
                    }
                } else if (operation == SyncItem.STATE_UPDATED) {
                    if (fingerprint.get(items.get(i).getKey()) != null) {  
                        updateKeys.put(items.get(i).getKey(), fingerprint.get(items.get(i).getKey()));
                    } else {
                        updateKeys.put(items.get(i).getKey(), "1");
                    }
                } else if (operation == SyncItem.STATE_DELETED) {               
                    deleteKeys.add(items.get(i).getKey());
                } else {
                    Log.error(LOG_TAG, "Cache Tracker cannot remove item");
                    result = false;
                }
			}	
		} catch (SyncException e) {
			throw new TrackerException(e.toString());
		}   
		// The batches are applied in a fixed order: inserts, then updates, then deletions.
		if (insertKeys.size() > 0) {
            mp.putAll(insertKeys);
            insertKeys.clear();
        }
        if (updateKeys.size() > 0) {
            mp.updateBatch(updateKeys);
            updateKeys.clear();
        }
        if (deleteKeys.size() > 0) {
            mp.removeBatch(deleteKeys);
            deleteKeys.clear();
        }
        fingerprint.clear();
		return result;
	}

	@Override
	public boolean hasChanges() {
        // Reruns begin as type 200, which replaces syncMode and all three change tables.
        begin(200, false);
        boolean result = false;
        result = result | (getNewItemsCount() > 0);
        result = result | (getUpdatedItemsCount() > 0);
        result = result | (getDeletedItemsCount() > 0);
        return result;
	}
	
	public void insertMapping(Map<String, String> map) {
        // Writes the given group id to version pairs straight into the store, without any change
        // detection.
        mp.putAll(map);
    }

    public void deleteMappings() {
        mp.clear();
    }

	@Override
	public ChangeCount getChangeCount() {
        ChangeCount changeCount = new ChangeCount();
        // Runs the same comparison as hasChanges, then calls end once the three counts have been
        // read.
        begin(200, false);
        changeCount.setNewCount(getNewItemsCount());
        changeCount.setUpdatedCount(getUpdatedItemsCount());
        changeCount.setDeletedCount(getDeletedItemsCount());
        end();
        return changeCount;
	}     
	
}
