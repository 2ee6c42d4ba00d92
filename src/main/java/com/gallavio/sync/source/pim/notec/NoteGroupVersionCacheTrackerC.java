/*
 * Detects which note groups changed since the last sync by comparing each group row's name, read
 * through the ContentResolver, with the version stored per group key in the "notec"
 * MappingsPreferences. begin() fills the inherited new, updated and deleted tables.
 * setItemStatus() and removeItem() then write or drop stored versions as the sync reports results,
 * so begin() must run first in a session. Group keys are "G-" plus the row _id, and the stored
 * version is the same value computeFingerprint() derives from a single row. hasChanges() and
 * getChangeCount() each run a full begin()/end() pass of their own.
 */
package com.gallavio.sync.source.pim.notec;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.dao.MappingsPreferences;
import com.zalrelor.android.dao.configration.DbUtil;
import com.gallavio.sync.ChangeTracker;
import com.gallavio.sync.AbstractTracker;
import com.gallavio.sync.ItemStatus;
import com.gallavio.sync.SyncException;
import com.gallavio.sync.SyncItem;
import com.gallavio.sync.source.excpetion.TrackerException;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

public class NoteGroupVersionCacheTrackerC extends AbstractTracker implements
        ChangeTracker {
    private final String LOG_TAG = "NoteGroupVersionCacheTrackerC";

    /**
     * Persistent store that maps each group key to the version last synced; when begin() reads it,
     * keys not starting with "G" are skipped.
     */
    private MappingsPreferences mp;
    private NoteGroupManagerC nm;
    private Context mContext;
    private ContentResolver resolver;

    /**
     * Table that the queries read from; begin() and computeFingerprint() reassign it on every
     * call, so this initial value only holds until one of them runs.
     */
    private Uri NOTE_GROUP_URI = NoteGroupManagerC.NotesGroupC.CONTENT_URI;

    public NoteGroupVersionCacheTrackerC(Context mContext) {
    }

    public NoteGroupVersionCacheTrackerC(Context mContext, NoteGroupManagerC nm) {
        this.nm = nm;
        this.mContext = mContext;
        this.resolver = mContext.getContentResolver();;

        mp = new MappingsPreferences(mContext, "notec");
    }

    /**
     * Builds the luid for a group row, e.g. id 7 gives "G-7"; getGroupId() reverses it.
     */
    public String makeNoteGroupKey(String groupId) {
        return "G-" + groupId;
    }

    public String makeNoteGroupKey(long groupId) {
        return "G-" + groupId;
    }

    /**
     * Strips the two-character "G-" prefix, so "G-7" yields "7". Only the first character is
     * checked, and an empty luid makes charAt throw.
     */
    public String getGroupId(String luid) {
        if (luid.charAt(0) != 'G') {
            throw new IllegalArgumentException("Illegal group luid " + luid);
        }
        return luid.substring(2);
    }

    /**
     * Rebuilds the three change tables. In modes 200, 202 and 250 it compares stored versions with
     * rows read in _id order. For stored {G-3:"Work", G-5:"Home"} and rows 3 "Work", 4 "Trip", 5
     * "Hobby": G-3 matches and is dropped, G-4 becomes new, G-5 becomes updated with "Hobby", and
     * nothing is left to mark deleted. In modes 201 and 203 it either nulls the new and deleted
     * tables on reset or clears all stored versions.
     */
    @Override
    public void begin(int syncMode, boolean resetTracker) throws TrackerException {
        Log.trace("NoteGroupVersionCacheTrackerC", "begin");
        this.syncMode = syncMode;

        newItems = new Hashtable();
        updatedItems = new Hashtable();
        deletedItems = new Hashtable();

        if (syncMode == 200 ||
            syncMode == 202 ||
            syncMode == 250) {

            String[] projection = {"_id", "sort", "name"};

            StringBuffer selection = new StringBuffer();
            // The same URI choice is repeated in computeFingerprint() so that both read the same
            // table; a model name containing "9150" forces the memo URI whatever DbUtil reports.
            if(DbUtil.isMemoType(mContext)) {
                NOTE_GROUP_URI = NoteGroupManagerC.NotesGroupC.CONTENT_MEMO_URI;
            } else {
                NOTE_GROUP_URI = NoteGroupManagerC.NotesGroupC.CONTENT_URI;
            }
            if (android.os.Build.MODEL.contains("9150")) {
                NOTE_GROUP_URI = NoteGroupManagerC.NotesGroupC.CONTENT_MEMO_URI;
            }

            Cursor c = null;
            try {
                c = resolver.query(NOTE_GROUP_URI,
                        projection, selection.toString(), null, "_id ASC");

                if(c != null) {

                    int idUserIdColumn = c.getColumnIndexOrThrow("_id");
                    int sortUserIdColumn = c.getColumnIndexOrThrow("sort");
                    int nameUserIdColumn = c.getColumnIndexOrThrow("name");

                    // Stored group versions, keyed by group key
                    Hashtable jstoreTable = new Hashtable();
                    Map<?, ?> maps = mp.getAllNoSort();
                    for (Map.Entry<?, ?> entry : maps.entrySet()) {
                        String key = (String) entry.getKey();
                        String value = (String) entry.getValue();
                        if(key.startsWith("G")){
                            jstoreTable.put(key, value);
                        }
                    }

                    // Read cursor rows and matches with JStore entries.
                    c.moveToFirst();

                    // While stored keys remain, an unmatched row is new. Once every stored key has
                    // been matched this loop stops, and the next loop records the remaining rows
                    // as new without a lookup.
                    while (!c.isAfterLast() && jstoreTable.size() > 0) {
                        String key = c.getString(idUserIdColumn);
                        key = makeNoteGroupKey(key);
                        String version = makeNoteGroupVersion(c.getString(sortUserIdColumn),c.getString(nameUserIdColumn));

                        if (!jstoreTable.containsKey(key)) {
                            newItems.put(key, version);
                        } else if (jstoreTable.containsKey(key)) {
                            String oldVersion = (String)jstoreTable.get(key);

                            if (!oldVersion.equals(version)) {
                                this.updatedItems.put(key, version);
                                jstoreTable.remove(key);
                            } else {
                                jstoreTable.remove(key);
                            }
                        }

                        c.moveToNext();
                    }

                    // Missing records are new
                    while (!c.isAfterLast()) {
                        String key = c.getString(idUserIdColumn);
                        key = makeNoteGroupKey(key);
                        String version = makeNoteGroupVersion(c.getString(sortUserIdColumn),c.getString(nameUserIdColumn));
                        Log.debug(LOG_TAG, "Found a new item with key: " + key);
                        if (key != null) {
                            newItems.put(key, version);
                        }
                        c.moveToNext();
                    }

                    // Remaining keys have been deleted
                    for (Enumeration e = jstoreTable.keys(); e.hasMoreElements();) {
                        String key = (String)e.nextElement();
                        deletedItems.put(key, (String) jstoreTable.get(key));
                    }
                }
            } catch (Exception e) {
                // A query or column failure is only logged, which leaves whatever the tables held
                // so far; the cursor is still closed in finally.
                Log.error(LOG_TAG, "query note group error:" , e);
            } finally {
                if (c != null)
                    c.close();
            }
        } else if (syncMode == 201 ||
                   syncMode == 203) {
            if (resetTracker && (syncMode != 205)) {
                this.newItems     = null;
                this.deletedItems = null;
            } else {
                // Clear tracking data
                this.mp.clear();
            }
        }
    }

    /**
     * The version is the group name alone, so a change to sort never registers as an update.
     */
    private String makeNoteGroupVersion(String sort , String name) {

        return name;
    }

    @Override
    protected String computeFingerprint(SyncItem item) {
        Log.trace("NoteGroupVersionCacheTrackerC", "computeFingerprint");
        // This fallback is returned, and then stored, when no row has the item's id.
        String f = "1"; // Add will always use 1
        String projection[] = { "sort" ,"name"};
        if(DbUtil.isMemoType(mContext)) {
            NOTE_GROUP_URI = NoteGroupManagerC.NotesGroupC.CONTENT_MEMO_URI;
        } else {
            NOTE_GROUP_URI = NoteGroupManagerC.NotesGroupC.CONTENT_URI;
        }
        if(Build.MODEL.contains("9150")){
            NOTE_GROUP_URI = NoteGroupManagerC.NotesGroupC.CONTENT_MEMO_URI;
        }

        // getGroupId() throws IllegalArgumentException for a key not starting with 'G', before any
        // query runs.
        Cursor c = resolver.query(
                NOTE_GROUP_URI,
                projection,
                "_id = ?", new String[] { getGroupId(item.getKey()) }, null);

        if(c != null) {
            if(c.getCount() > 0) {
                c.moveToFirst();
                f = makeNoteGroupVersion( c.getString(0), c.getString(1));
            }
            c.close();
        }

        return f;
    }

    /**
     * Passes the status of each item in the vector to setItemStatus().
     */
    @Override
    public void setItemsStatus(Vector itemsStatus)
            throws TrackerException {
        for(int i = 0; i < itemsStatus.size(); ++i) {
            ItemStatus status = (ItemStatus)itemsStatus.elementAt(i);
            String key = status.getKey();
            int statusCode = status.getStatus();
            setItemStatus(key, statusCode);
        }
    }

    /**
     * Sets the status of the last operation on the item identified by the key.
     * This method will be called in order to give the tracker an opportunity
     * to update its internal state.
     *
     * @param key the key of the item
     * @param statusCode the status of the last operation for this item
     */
    @Override
    public void setItemStatus (String key, int statusCode)
            throws TrackerException
    {
        Log.trace("[CacheTracker.setItemStatus] " + key + "," + statusCode);

        // In modes 201 and 203 the version comes from a fresh row read, because begin() left the
        // tables empty or null in those modes. Otherwise, a success other than 213 stores the
        // version begin() recorded, and a deleted key is removed.
        if (syncMode == 201 ||
            syncMode == 203) {
            SyncItem newItem = new SyncItem(key);
            mp.putString(key, computeFingerprint(newItem));
        } else {
            if(isSuccess(statusCode) &&
                    statusCode != 213 ){
                String version;
                // A key found in none of the tables leaves the store untouched.
                if(newItems.get(key) != null) {
                    version = newItems.get(key);
                    mp.putString(key, version);
                } else if(updatedItems.get(key) != null) {
                    version = updatedItems.get(key);
                    mp.putString(key, version);
                } else if(deletedItems.get(key) != null) {
                    mp.remove(key);
                }
            }
        }
    }

    /**
     * Stores the current fingerprint of new and updated items and removes
     * deleted items from the tracking data.
     */
    @Override
    public boolean removeItem(SyncItem item) throws TrackerException {
        // Unlike setItemStatus(), new and updated items get their version from a fresh row read
        // rather than from the begin() tables. Any other state changes nothing and returns false.
        char state = item.getState();
        boolean ret = true;

        if (state == SyncItem.STATE_NEW) {
            try {
                String fp = computeFingerprint(item);
                mp.putString(item.getKey(), fp );
            } catch (SyncException e) {
                throw new TrackerException(e.toString());
            }
        } else if (state == SyncItem.STATE_UPDATED) {
            try {
                String fp = computeFingerprint(item);
                mp.putString(item.getKey(), fp );
            } catch (SyncException e) {
                throw new TrackerException(e.toString());
            }
        } else if (state == SyncItem.STATE_DELETED) {
            mp.remove(item.getKey());
        } else {
            Log.error(LOG_TAG, "Cache Tracker cannot remove item");
            ret = false;
        }
        return ret;
    }

    /**
     * Uses begin() to find if there are any new, updated, or deleted items.
     */
    @Override
    public boolean hasChanges() {
        // Runs a full comparison in mode 200, which replaces the current change tables, and then
        // calls end().
        begin(200, false);

        boolean hasChanges = false;

        hasChanges |= getNewItemsCount() > 0;
        hasChanges |= getUpdatedItemsCount() > 0;
        hasChanges |= getDeletedItemsCount() > 0;

        end();
        return hasChanges;
    }

    /**
     * Uses begin() to find counts of new, updated, or deleted items.
     */
    @Override
    public ChangeTracker.ChangeCount getChangeCount() {
        ChangeTracker.ChangeCount count = new ChangeTracker.ChangeCount();

        // Makes the same full pass as hasChanges() but returns the three table sizes instead of a
        // single flag.
        begin(200, false);

        count.setNewItemsCount(getNewItemsCount());
        count.setUpdatedItemsCount(getUpdatedItemsCount());
        count.setDeletedItemsCount(getDeletedItemsCount());

        end();
        return count;
    }
}
