/*
 * Detects which notes changed since the last sync by comparing a version string built from each
 * note row with the versions stored in a MappingsPreferences named "note". begin fills the
 * newItems, updatedItems and deletedItems tables. In modes 200, 202 and 250 it scans every note;
 * in modes 201 and 203 it keeps or erases the stored versions. As items are synced, setItemStatus
 * and removeItem write versions back or drop keys, so the next scan sees those notes as unchanged.
 * hasChanges and getChangeCount run their own scan in mode 200 and then call end.
 */
package com.gallavio.android.source.pim.note;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.zalrelor.android.sync.provider.preferences.MappingsPreferences;
import com.zalrelor.android.dao.configration.DbUtil;
import com.gallavio.android.source.AndroidChangesTracker;
import com.gallavio.sync.SyncException;
import com.gallavio.sync.SyncItem;
import com.gallavio.sync.client.CacheTracker;
import com.gallavio.sync.client.TrackerException;
import com.gallavio.util.Log;

import java.text.ParseException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A tracker that reads items from the notes DB and compares their versions
 * with the ones stored in a {@link MappingsPreferences}.
 */
public class NoteVersionCacheTracker extends CacheTracker implements
        AndroidChangesTracker {

    private static final String LOG_TAG = "NoteVersionCacheTracker";

    private ContentResolver resolver;

    private NoteManager nm;
    /**
     * Persistent map from item key to last synced version; begin reads it, and setItemStatus and
     * removeItem write it.
     */
    private MappingsPreferences mp;

    private Context mContext;

    public NoteVersionCacheTracker(Context context) {
    }
    
    /**
     * Sets up the note manager, the resolver and the "note" preferences store that the scans and
     * status updates read and write.
     */
    public NoteVersionCacheTracker(Context context, NoteManager contentManager) {
        super();
        nm = contentManager;
        resolver = context.getContentResolver();
        this.mContext = context;
        mp = new MappingsPreferences(mContext, "note");
    }
    

    /**
     * Parses keys the same way as NoteSyncSource.getNoteId: "N-42-1700" gives "42".
     */
    public String getNoteId(String luid) {
        if (luid.charAt(0) != 'N') {
            throw new IllegalArgumentException("Illegal note luid " + luid);
        }
        String []splitstr = luid.substring(2).split("-");
        return splitstr[0];
               
    }

    /**
     * Fresh tables are created on every call, so the results of any earlier scan are discarded.
     */
    public void begin(int syncMode, boolean resume) throws TrackerException {
        Log.trace(LOG_TAG, "begin");
        this.syncMode = syncMode;
        newItems = new Hashtable<String, String>();
        updatedItems = new Hashtable<String, String>();
        deletedItems = new Hashtable<String, String>();

        switch (syncMode) {
            // Compare every note in the DB with the stored versions to detect
            // new, updated and deleted items
            case 200:
            case 202:
            case 250:
                        Cursor c = null;
                        // Memo storage gets its cursor from the note manager; otherwise the notes
                        // table is queried directly for the six columns read below.
                        if (DbUtil.isMemoType(mContext)) {
                            c = nm.getLegallyNoteId(mContext);
                        } else {
                            String[] projection = new String[] {
                                    "_id",
                                    "create_date",
                                    "group_id",
                                    "update_date", "secret", 
                                    "title"};
                            c = resolver.query(
                                    NoteManager.Notes.CONTENT_URI, projection,
                                    null, null, null);
                        }
					    // The keys of this map are note_id values as strings, and rows whose
					    // note_id is among them are skipped. Such a row is never new or updated,
					    // and if its key was stored it stays in the working copy and is reported
					    // as deleted.
					    HashMap<String, String> ieIllegalityNoteIdList =nm.getIeIllegalityNoteIdList(mContext);
                        try {
                            int idColumn = c
                                    .getColumnIndexOrThrow("_id");
                            int createdateClumn = c
                                    .getColumnIndexOrThrow("create_date");
                            int groupidClumn = c
                                    .getColumnIndexOrThrow("group_id");
                            int updateidClumn = c
                                    .getColumnIndexOrThrow("update_date");
                            int secertIndexClumn = c.getColumnIndexOrThrow("secret");
                            int titleIndex = c.getColumnIndexOrThrow("title"); 
                            // note_id is optional: when the cursor lacks it, -1 turns the
                            // illegal-id filter off. The plain query's projection has no note_id,
                            // so only a cursor from getLegallyNoteId can be filtered.
                            int noteIndex = -1;
                            try {
                                noteIndex = c.getColumnIndexOrThrow("note_id");
                            } catch (Exception e) {
                                Log.error(LOG_TAG, "the note no have note_Id  index" + e.getMessage());
                            }

                            // Working copy of the stored note versions. Each matched row removes
                            // its key, so what is left after the scan are stored notes with no
                            // row.
                            ConcurrentHashMap<String, String> vaulePairstable = new ConcurrentHashMap<String, String>();
                            // build a hash of the note as presist status
                            LinkedHashMap<String, String> keyPairstable = (LinkedHashMap) mp.getAllNoSort();
                            Iterator<Map.Entry<String, String>> keyValuePairs = keyPairstable.entrySet().iterator();
                            c.moveToFirst();
                            while (keyValuePairs.hasNext()) {
                                Map.Entry<String, String> mpEntry = keyValuePairs.next();
                                String key1 = mpEntry.getKey(); // the
                                                                // key
                                                                // in
                                                                // mapping
                                String version1 = mpEntry.getValue(); // the
                                                                      // version
                                                                      // in
                                                                      // mapping
                                // only add the key who is note
                                if (key1.startsWith("N")) {
                                    vaulePairstable.put(key1, version1);

                                }

                            }
                            c.moveToFirst();
                            while (!c.isAfterLast()) {
                                // Once the working copy is empty no stored key can match, so every
                                // remaining row is new. Example: stored K1=v1, K2=v2, K3=v3 and
                                // rows K1 with v1, K2 with v2b and K4 with v4 give K2 updated and
                                // K4 new, while K1 is dropped as unchanged and K3 is deleted.
                                if (vaulePairstable.size() > 0) {
                                    String nid = c.getString(idColumn);
                                    long createdate = c.getLong(createdateClumn);
                                    String key = NoteManager.makeNoteKey(nid, createdate);
                                    if (-1 != noteIndex) {
                                        long noteId = c.getLong(noteIndex);
                                        if (ieIllegalityNoteIdList.containsKey(noteId + "")) {
                                            c.moveToNext();
                                            continue;
                                        }
                                    }
                                    String groupid = c.getString(groupidClumn);
                                    long updatadate = c.getLong(updateidClumn);
                                    String secert = c.getString(secertIndexClumn);
                                    String title = c.getString(titleIndex);
                                    // The version combines group, update date, secret and title,
                                    // so a change in any of these columns marks the note as
                                    // updated.
                                    String version = NoteManager.makeNoteVersion(groupid, updatadate, secert, title
                                            );
                                    if (!vaulePairstable.containsKey(key)) {
                                        // the ss note is the new note
                                        newItems.put(key, version);
                                    } else if(vaulePairstable.containsKey(key)&& !vaulePairstable.get(key).equals(version)) {
                                        updatedItems.put(key, version);
                                        vaulePairstable.remove(key);
                                    }else{
                                        vaulePairstable.remove(key);
                                    }
                                } else {
                                    String nid = c.getString(idColumn);
                                    long createdate = c.getLong(createdateClumn);
                                    String key = NoteManager.makeNoteKey(nid, createdate);
                                    String groupid = c.getString(groupidClumn);
                                    long updatadate = c.getLong(updateidClumn);
                                    if (-1 != noteIndex) {
                                        long noteId = c.getLong(noteIndex);
                                        if (ieIllegalityNoteIdList.containsKey(noteId + "")) {
                                            c.moveToNext();
                                            continue;
                                        }
                                    }
                                    String secert = c.getString(secertIndexClumn);
                                    String title = c.getString(titleIndex);
                                    String version = NoteManager.makeNoteVersion(groupid, updatadate,
                                            secert, title);
                                    Log.debug(LOG_TAG, "Found a new item with key: " + key);
                                    newItems.put(key, version);




                                }

                                c.moveToNext();
                            }

                            // The loop only exits once the cursor is past the last row, so this
                            // always holds; with no rows at all, every stored note key is reported
                            // as deleted.
                            if (c.isAfterLast()) {
                                for (Enumeration<String> e = vaulePairstable
                                        .keys(); e.hasMoreElements();) {
                                    String key = (String) e.nextElement();
                                    String version = vaulePairstable.get(key);
                                    deletedItems.put(key, version);

                                }
                            }

                        } catch (ParseException e) {
                            // A ParseException from makeNoteVersion ends the scan and is reported
                            // to the caller.
                            throw new TrackerException(e.toString());
                        } finally {
                            // Runs on success, on parse errors and on any other exception thrown
                            // during the scan.
                            if (c != null) {
                                c.close();
                            }
                        }

                break;
            // On these modes the stored versions are either kept (resume) or erased
            case 201:
            case 203:
                // A resumed sync nulls the new and deleted tables and leaves updatedItems empty. A
                // fresh sync wipes every stored version, group keys included, and setItemStatus
                // then stores each reported item's fingerprint.
                if (resume) {
                    newItems = null;
                    deletedItems = null;
                } else {
                    mp.clear();

                }
            default:
                break;
        }

    }

    /**
     * Reads the note's current version straight from the notes table, using the same four columns
     * and makeNoteVersion as begin, so a stored fingerprint equals what the next scan computes for
     * an unchanged note. The key must start with 'N' or getNoteId throws.
     */
    protected String computeFingerprint(SyncItem item) {
        Log.trace(LOG_TAG, "computeFingerprint");
        String res = "1";

        String[] projection = new String[] { "group_id",
                "update_date", "secret", "title" };

        Cursor c = resolver.query(NoteManager.Notes.CONTENT_URI,
                projection, "_id = ?",
                new String[] { getNoteId(item.getKey()) }, null);
        // The fingerprint is the note version, or "1" if the note is not found
       if (c != null && c.getCount() > 0) {
           c.moveToFirst();
           String groupid = c.getString(0);
           long updatadate = c.getLong(1);
           String secert = c.getString(2);
           String title = c.getString(3);
           try {
               res = NoteManager.makeNoteVersion(groupid, updatadate, secert, title);
           } catch (ParseException e) {
               // Closed here because the throw skips the close further down.
               c.close();
               throw new TrackerException(e.toString());
           }

       }
        if(c != null) {
            c.close();
        }
        return res;
    }       
        

    /**
     * In modes 201 and 203, the version is recomputed from the database for every reported key,
     * whatever the status. In other modes, only a success other than 213 is recorded, using the
     * version captured by begin. A note edited after begin therefore shows up as updated on the
     * next scan.
     */
    public void setItemStatus(String key, int status) throws TrackerException {

        Log.trace("[CacheTracker.setItemStatus] " + key + "," + status);
        if (syncMode == 201 || syncMode == 203) {
            com.gallavio.sync.SyncItem item = new com.gallavio.sync.SyncItem(key);
            String version = computeFingerprint(item);
            mp.putString(key, version);
        } else if (isSuccess(status) && status != 213) {
            // The key is looked up in newItems, then updatedItems, then deletedItems; the first
            // hit decides, and a key found in none of them changes nothing.
            if (newItems.get(key) != null) {
                String version = (String) newItems.get(key);
                mp.putString(key, version);
            } else if (updatedItems.get(key) != null) {
                String version = (String) updatedItems.get(key);
                mp.putString(key, version);
            } else if (deletedItems.get(key) != null) {
                mp.remove(key);
            }
        }
    }

    /**
     * Mark the item as unchanged
     */
    public boolean removeItem(com.gallavio.sync.SyncItem item) throws TrackerException {
        String fp = null;
        boolean res = true;
        // The stored value comes from the current row rather than from the begin tables. A state
        // other than new, updated or deleted returns false and writes nothing.
        switch(item.getState()) {
        
            // Items we added need a fingerprint generated
            case com.gallavio.sync.SyncItem.STATE_NEW:
                try {
                    fp = computeFingerprint(item);
                    mp.putString(item.getKey(), fp);
            
                } catch (SyncException ex) {
                    throw new TrackerException(ex.toString());                }
                break;
                
            // Items we could have changed need to be recomputed
            case com.gallavio.sync.SyncItem.STATE_UPDATED:
                try {
                    fp = computeFingerprint(item);
                    mp.putString(item.getKey(), fp);
            
                } catch (SyncException ex) {
                    throw new TrackerException(ex.toString());                }
                break;
                
            // Items we deleted can be whiped out of the map
            case com.gallavio.sync.SyncItem.STATE_DELETED:
                mp.remove(item.getKey());
                break;
                
            default:
                Log.error(LOG_TAG, "Cache Tracker cannot remove item");
                res = false;
        }
        return res;
                
    }
    
    /**
     * Returns <i>true</i> if there are changed items.
     *
     * @return true if there are changes, false otherwise.
     */
    public boolean hasChanges() {
        boolean result = false;
        // A full scan in mode 200 with no resume replaces syncMode and all three tables, so
        // calling this during a sync discards that sync's tables.
        begin(200, false);
        result |= getNewItemsCount() > 0;
        result |= getUpdatedItemsCount() > 0;
        result |= getDeletedItemsCount() > 0;

        end();
        return result;
    }

    /**
     * Does nearly the same thing as hasChanges() but it returns a ChangeCount object
     * instead of a boolean. In fact, if a ChangeCount object is not used, we have 
     * to make two separated calls to get the counts. This requires, with some
     * trackers, re-computing the counts. So, to reduce the execution time, we create
     * the ChangeCount object with the 3 counts in one execution.
     */
    public ChangeCount getChangeCount() {
        ChangeCount changeCount = new ChangeCount();
        // One full scan supplies all three counts. As in hasChanges, it overwrites syncMode and
        // the tables before end closes the scan.
        begin(200, false);

        changeCount.setNewItemsCount   (getNewItemsCount   ());
        changeCount.setUpdatedItemsCount(getUpdatedItemsCount());
        changeCount.setDeletedItemsCount(getDeletedItemsCount());

        end();
        return changeCount;
    }   
}
