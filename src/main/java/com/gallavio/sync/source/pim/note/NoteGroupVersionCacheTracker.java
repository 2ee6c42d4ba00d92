package com.gallavio.sync.source.pim.note;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.dao.MappingsPreferences;
import com.zalrelor.android.dao.configration.DbUtil;
import com.gallavio.sync.AbstractTracker;
import com.gallavio.sync.ChangeTracker;
import com.gallavio.sync.ItemStatus;
import com.gallavio.sync.SyncException;
import com.gallavio.sync.SyncItem;
import com.gallavio.sync.source.excpetion.TrackerException;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Tracks note group changes by comparing each group's current fingerprint with the one kept in the
 * "note" mappings store. Only keys beginning with "G" in that store are treated as groups.
 */
public class NoteGroupVersionCacheTracker extends AbstractTracker
implements ChangeTracker {
    
    private final String LOG_TAG = "NoteGroupVersionCacheTracker";
    
    private Context mContext;
    private NoteGroupManager nm;
    private ContentResolver resolver;
    private MappingsPreferences mp;
    
    private Uri NOTE_GROUP_URI = NoteGroupManager.NotesGroup.CONTENT_URI;
    
    /**
     * Creates a tracker without a group manager or mappings storage.
     * @param context
     */
    public NoteGroupVersionCacheTracker(Context context){
    }
    
    /**
     *
     * @param mContext the context used to access the content resolver
     * @param nm the note group manager
     */
    public NoteGroupVersionCacheTracker(Context mContext, NoteGroupManager nm){
        this.nm = nm;
        this.mContext = mContext;
        // mContext must be non-null. The mappings store is opened under the name "note", which it
        // shares with non-group entries.
        resolver = mContext.getContentResolver();
        mp = new MappingsPreferences(this.mContext, "note");
    }
    
    /**
     * A group key is "G-" followed by the id, e.g. id 7 gives "G-7". getGroupId reverses this.
     */
    public String makeNoteGroupKey(String id) {
        return "G-" + id;
    }
    
    public String makeNoteGroupKey(long id) {
        return "G-" + id;
    }
    
    /**
     * Only the first character is checked; the two-character prefix is then dropped
     * unconditionally. "G-7" gives "7", and a one-character key "G" throws
     * StringIndexOutOfBoundsException.
     */
    public String getGroupId(String luid) {
        if (luid.charAt(0) != 'G') {
            throw new IllegalArgumentException("Illegal group luid " + luid);
        }
        return luid.substring(2);
    }
    
    /**
     * Computes the new, updated and deleted groups for the given sync mode
     * @param syncMode 
     *
     * @throws TrackerException
     */
    @Override
    public void begin(int syncMode, boolean useId) throws TrackerException {
        Log.trace(LOG_TAG, "begin");
        this.syncMode = syncMode;
        newItems     = new Hashtable();
        updatedItems = new Hashtable();
        deletedItems = new Hashtable();
        
        // Only modes 200, 202 and 250 diff the database against the store. Modes 201 and 203 take
        // the branch below, and any other mode leaves all three tables empty.
        if( syncMode == 200
                || syncMode == 202
                || syncMode == 250 ) {

            Cursor c = null;

            try{
                String[] columns = new String[]{
                        "_id",
                        "sort",
                        "name",
                };

                StringBuffer where = new StringBuffer();
                // The group URI is chosen anew on every call. A model name containing "9150"
                // forces the memo URI whatever DbUtil reports.
                if(DbUtil.isMemoType(mContext)){
                	NOTE_GROUP_URI = NoteGroupManager.NotesGroup.CONTENT_MEMO_URI;
                }else{
                	NOTE_GROUP_URI = NoteGroupManager.NotesGroup.CONTENT_URI;
                }
                if (android.os.Build.MODEL.contains("9150")) {
                    NOTE_GROUP_URI = NoteGroupManager.NotesGroup.CONTENT_MEMO_URI;
                }
                // The empty where string selects every group row.
                c = resolver.query(NOTE_GROUP_URI, columns,
                        where.toString(), null, "_id ASC");

                if( c != null ) {
                    int index_id = c.getColumnIndexOrThrow("_id");
                    int index_sort = c.getColumnIndexOrThrow("sort");
                    int index_name = c.getColumnIndexOrThrow("name");
                    
                	// Stored entries whose key does not start with "G" are not groups and are left
                	// out of the comparison.
                	Hashtable<String, String> oldSyncedGroupsItems = new Hashtable<String, String>();

                    Map<String, String> hm = (LinkedHashMap<String, String>) mp.getAllNoSort();

                    for (Map.Entry<String, String> entry : hm.entrySet()) {
                        String key = entry.getKey();
                        String value = entry.getValue();
                        if(key.startsWith("G")){
                        	oldSyncedGroupsItems.put(key, value);
                        }
                    }

                    // On an empty cursor isAfterLast is already true, so both loops are skipped
                    // and every stored group ends up in deletedItems.
                    c.moveToFirst();

                    //
                    // We traverse first the oldSynced item and we check the presence
                    // of each of them in the local db.
                    //
                    while(!c.isAfterLast() && oldSyncedGroupsItems.size() > 0) {

                        String key = makeNoteGroupKey(c.getString(index_id));
                        // The fingerprint is only the name, so changing just the sort value is
                        // never reported as an update.
                        String fingerprint = makeNoteGroupVersion(c.getString(index_sort),
                        		c.getString(index_name));

                        // Matched keys are removed in both the updated and unchanged branches, so
                        // after both loops only groups missing from the database remain.
                        if(!oldSyncedGroupsItems.containsKey(key)) {
                            newItems.put(key, fingerprint);
                        }
                        else if(oldSyncedGroupsItems.containsKey(key) &&
                                !oldSyncedGroupsItems.get(key).equals(fingerprint)) {
                            updatedItems.put(key, fingerprint);

                            // remove the item from the oldSyncedItems hashtable so
                            // when end is reached the rest of the list is made of
                            // deleted items
                            oldSyncedGroupsItems.remove(key);
                        } else {
                            // The item is present in old synced items but it's fingerprint
                            // isn't changed
                            oldSyncedGroupsItems.remove(key);

                        }

                        c.moveToNext();
                    }

                    // We still have items in the local cursor, so it means they are something
                    // that was not in the old synced items. This is a new item that was not
                    // seen before
                    while(!c.isAfterLast()) {

                        String key = makeNoteGroupKey(c.getString(index_id));
                        String fingerprint = makeNoteGroupVersion(c.getString(index_sort),
                        		c.getString(index_name));

                        Log.debug(LOG_TAG, "Found a new item with key: " + key);

                        if (key != null) {
                            newItems.put(key, fingerprint);
                        }
                        c.moveToNext();
                    }

                    // The old synced list is not anymore empty:
                    // Those are all the deleted items
                    for (Enumeration e = oldSyncedGroupsItems.keys() ; e.hasMoreElements() ;) {
                        String key = (String)e.nextElement();
                        deletedItems.put(key, oldSyncedGroupsItems.get(key));
                    }
                }

            } catch (Exception e) {
            	// Any failure is logged and swallowed. begin then returns with the tables as far
            	// as they were filled, possibly partially.
            	Log.error(LOG_TAG, "query note group error:", e);
            } finally {
            	if( c != null ) {
            		c.close();
            	}
            }
        } else if( syncMode == 201
                || syncMode == 203) {

            // Inside this branch syncMode is 201 or 203, so the 205 test always passes and only
            // useId decides.
            if (useId && syncMode != 205) {
                // We cannot get the new items from the cache because
                // of course there is none.
                newItems = null;

                // We cannot get the deleted items from the cache because
                // of course there is none.
                deletedItems = null;
            }
            else {
                // Every stored group fingerprint is wiped; non-group entries are kept. setItemStatus
                // then rewrites one entry per reported key.
                Map<String, String> stored = (LinkedHashMap<String, String>) mp.getAllNoSort();
                for (String key : new Vector<String>(stored.keySet())) {
                    if (key.startsWith("G")) {
                        mp.remove(key);
                    }
                }
            }
        }
    }
    
    /**
     * sort is ignored. Renaming is the only edit that changes a group's version.
     */
    private String makeNoteGroupVersion(String sort, String name) {
    	return name;
	}

    /**
     * Computes the fingerprint for the given item.
     *
     * @return A String representation for computed fingerprint, "1" if the
     * group cannot be found.
     */
    @Override
    protected String computeFingerprint(SyncItem item){
    	// The item key must be "G-" plus an id, or getGroupId throws. A missing row or null cursor
    	// gives "1", so a group actually named "1" looks the same as a missing one.
    	Log.trace(LOG_TAG, "computeFingerprint");

        final String[] columns = {"sort", "name"};
        String fingerprint;
        Cursor c = null;
        if(DbUtil.isMemoType(mContext)){
        	NOTE_GROUP_URI = NoteGroupManager.NotesGroup.CONTENT_MEMO_URI;
        }else{
        	NOTE_GROUP_URI = NoteGroupManager.NotesGroup.CONTENT_URI;
        }
        
        if (android.os.Build.MODEL.contains("9150")) {
            NOTE_GROUP_URI = NoteGroupManager.NotesGroup.CONTENT_MEMO_URI;
        }
        
        c = resolver.query(NOTE_GROUP_URI, columns,
                "_id = ?", new String[] { getGroupId(item.getKey()) }, null);
        if( c != null ) {
            if(c.getCount()>0){
                c.moveToFirst();
                // Index 0 is sort and 1 is name, matching the order of columns.
                fingerprint = makeNoteGroupVersion(c.getString(0), c.getString(1));
            }else{
                fingerprint = "1";
            }
            c.close();
        } else {
            fingerprint = "1";
        }
        return fingerprint;
    }

    /**
     * Set the status for a list of items.
     *
     * @param itemStatusList the list of item statuses
     */
    @Override
    public void setItemsStatus(Vector itemStatusList) throws TrackerException {
        for (int i = 0; i < itemStatusList.size(); ++i) {
            ItemStatus s = (ItemStatus)itemStatusList.elementAt(i);
            setItemStatus(s.getLuid(), s.getStatusCode());
        }
    }

    /**
     * Set the status for the item with the given key.
     *
     * @param key the local ID
     * @param statusCode the command statusCode
     */
    @Override
    public void setItemStatus(String key, int statusCode) throws TrackerException {
        Log.trace("[CacheTracker.setItemStatus] "+key+","+statusCode);
        // Resolve asimmetry of loading mechanism at the first time
        if( syncMode == 201
                || syncMode == 203) {

            // In the case of slow sync we always update the element
            SyncItem dummySyncItem = new SyncItem(key);
            mp.putString(key, computeFingerprint(dummySyncItem));

        } else if (isSuccess(statusCode) && statusCode != 213 ) {

            // We must be sure that the status never said the modification is
            // successful. If not, we don't set the item so it will be handled
            // by the next sync

            if (newItems.get(key) != null) {
                // Here we have items asked by list (queue) and added to "cache"
                String val = newItems.get(key);
                mp.putString(key, val);

            } else if (updatedItems.get(key) != null) {
                // Here we have items modified after this sync started
                String val = updatedItems.get(key);
                mp.putString(key, val);

            } else if (deletedItems.get(key) != null) {
                // Here we have items that where deleted from the phone after this sync
                // started and that sould have been removed from cache
                mp.remove(key);
            }

        }
    }

    /**
     * Remove the given item from the tracker without marking it as deleted.
     *
     * @return true if the item was removed, false otherwise
     */
    @Override
    public boolean removeItem(SyncItem item) throws TrackerException {
        boolean removed = true;

        // 'N' and 'U' store a fingerprint read fresh from the database, not the one computed in
        // begin. 'D' drops the entry, and any other operation returns false.
        char operation = item.getOperation();

        if (operation == 'N') {
            try {
                String keyValue = computeFingerprint(item);
                mp.putString(item.getKey(), keyValue);
            } catch (SyncException ex) {
                throw new TrackerException(ex.toString());
            }
        } else if (operation == 'U') {
            try {
                String keyValue = computeFingerprint(item);
                mp.putString(item.getKey(), keyValue);
            } catch (SyncException ex) {
                throw new TrackerException(ex.toString());
            }
        } else if (operation == 'D') {
            mp.remove(item.getKey());
        } else {
            Log.error(LOG_TAG, "Cache Tracker cannot remove item");
            removed = false;
        }

        return removed;
    }

    @Override
    public boolean hasChanges() {
    	// This calls begin(200, false), which replaces syncMode and all three tables. It must not
    	// run while a sync still needs them.
    	int newItemsCount = 0;
        int updItemsCount = 0;
        int delItemsCount = 0;

        /*
         * First of all compute the list of new, updated and deleted items
         */
        begin(200, false);

        /*
         * The new items are already computed after begin: just get the count
         */
        newItemsCount = getNewItemsCount();

        /*
         * The updated items are already computed after begin: just get the count
         */
        updItemsCount = getUpdatedItemsCount();

        /*
         * The deleted items are already computed after begin: just get the count
         */
        delItemsCount = getDeletedItemsCount();

        end();
        
        // Non-short-circuit | evaluates all three comparisons; the result is the same as with ||.
        return (newItemsCount > 0 | updItemsCount > 0 | delItemsCount > 0);
    }

    @Override
    public ChangeCount getChangeCount() {
    	// Like hasChanges, this overwrites syncMode and the change tables through begin(200,
    	// false).
    	ChangeCount count = new ChangeCount();

        //
        // First of all compute the list of new, updated and deleted items
        //
        begin(200, false);

        //
        // The new items are already computed after begin: just get the count
        //
        count.setNewCount(getNewItemsCount());

        //
        // The updated items are already computed after begin: just get the
        // count
        //
        count.setUpdatedCount(getUpdatedItemsCount());
        
        //
        // The deleted items are already computed after begin: just get the
        // count
        //
        count.setDeletedCount(getDeletedItemsCount());

        end();
        return count;
    }
}
