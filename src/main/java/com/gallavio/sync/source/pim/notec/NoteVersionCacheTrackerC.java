/*
 * Detects which notes changed since the last sync by comparing a version string of each note row
 * with key/version pairs kept in a persisted mappings store. begin fills the new, updated and
 * deleted sets, either by a full scan of the note provider or, for modes 201 and 203, by only
 * touching the stored mappings. setItemStatus and removeItem then write each outcome back to the
 * store, so begin must run first in a session. hasChanges and getChangeCount rerun the full scan
 * in mode 200 and close it with end.
 */
package com.gallavio.sync.source.pim.notec;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.dao.MappingsPreferences;
import com.zalrelor.android.dao.configration.DbUtil;
import com.gallavio.sync.AbstractTracker;
import com.gallavio.sync.ChangeTracker;
import com.gallavio.sync.SyncException;
import com.gallavio.sync.SyncItem;
import com.gallavio.sync.source.excpetion.TrackerException;

import java.text.ParseException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NoteVersionCacheTrackerC  extends AbstractTracker implements com.gallavio.sync.ChangeTracker{

    private static final String LOG_TAG = "NoteVersionCacheTrackerC";
    
    private ContentResolver resolver;

    private NoteManagerC nm;
    
    /**
     * Persisted map from note key to the version stored at the last sync; the full scan reads only
     * its entries whose keys start with 'N'.
     */
    private MappingsPreferences mp;
    
    
    private Context mContext;

    public NoteVersionCacheTrackerC(Context context) {

    }

	/**
	 * The mappings live in a preferences store named "notec", so they outlive this instance.
	 */
	public NoteVersionCacheTrackerC(Context context, NoteManagerC nm) {
        this.nm = nm;
        this.resolver = context.getContentResolver();
        this.mContext = context;
        mp = new MappingsPreferences(mContext,"notec");
    }

     /**
      * Extracts the row _id from a note key: the first character must be 'N', the second is
      * skipped, and the text before the next '-' is returned, so "N-42-1700" gives "42". An empty
      * key fails at charAt with StringIndexOutOfBoundsException.
      */
     public String getNoteId(String luid){
          if (luid.charAt(0) != 'N')
          {
              // The luid state is not valid
              throw new IllegalArgumentException("Illegal note luid " + luid);
          }

          String tmp = luid.substring(2);// N - _id
          String[] token = tmp.split("-");

          return token[0];
    }

    /**
     * Modes 200, 202 and 250 rebuild all three sets from a provider scan; modes 201 and 203 only
     * touch the stored mappings; any other mode leaves the sets empty.
     */
    @Override
    public void begin(int syncMode, boolean resetTracker) throws TrackerException {
        Log.trace(LOG_TAG, "begin");
        
        
        this.syncMode = syncMode;

        // Make sure that the collections are empty
        newItems     = new Hashtable();
        updatedItems = new Hashtable();
        deletedItems = new Hashtable();

        if (syncMode == 200 ||
            syncMode == 202 || 
            syncMode == 250){

            // Fetch all the items on the native source
            Cursor noteCursor = null;
            // Memo-type devices get their cursor from the note manager; otherwise the provider is
            // queried for exactly the six columns read below.
            if (DbUtil.isMemoType(mContext)) {
                 noteCursor =  nm.getLegallyNoteId(mContext);
            }else{
                String[] columns = new String[] {
                        "_id", "create_date",
                        "group_id", "update_date", "secret", "title"
                    };
                noteCursor = resolver.query(NoteManagerC.NotesC.CONTENT_URI, columns, null, null, null);
            }
            HashMap<String, String> ieIllegalityNoteIdList = nm.getIeIllegalityNoteIdList(mContext);
            
            try {
                // Getting the column index
                int columnIdIndex         = noteCursor.getColumnIndexOrThrow("_id");
                int createdDateIndex      = noteCursor.getColumnIndexOrThrow("create_date");
                int folderIndex          = noteCursor.getColumnIndexOrThrow("group_id");
                int modifiedDateIndex     = noteCursor.getColumnIndexOrThrow("update_date");
                int secretIndex           = noteCursor.getColumnIndexOrThrow("secret");
                int titleIndex            = noteCursor.getColumnIndexOrThrow("title");
                // note_id is optional: the projection queried above lacks it, so the lookup
                // throws, is logged, and the index stays -1, which turns off the illegal-note
                // filter.
                int noteIdIndex = -1;
                try {
                    noteIdIndex = noteCursor.getColumnIndexOrThrow("note_id");
                } catch (Exception e) {
                    Log.error(LOG_TAG, "the note no have note_Id " + " index"  + e.getMessage());
                }
                
                Iterator mit = ((LinkedHashMap) mp.getAllNoSort()).entrySet().iterator();

                noteCursor.moveToFirst();
                String id = null;

                // The copy shrinks as rows are matched, so whatever is left after both loops is
                // the deleted set.
                ConcurrentHashMap<String,String> previousMappingsHash = new ConcurrentHashMap<String,String>();

                while (mit.hasNext()) {
                    Map.Entry entry = (Map.Entry)mit.next();

                    id = (String)entry.getKey();
                    String fp = (String)entry.getValue();

                    if (id.startsWith("N")) {
                    	
                        previousMappingsHash.put(id, fp);
                    }
                }
                // The first loop runs only while unmatched stored keys remain; once all are
                // matched, the rest of the cursor goes to the second loop without lookups. With no
                // stored 'N' keys, every row goes straight to the second loop as new.
                noteCursor.moveToFirst();

                // Looking for new and updated items
                while (!noteCursor.isAfterLast() && !(previousMappingsHash.size() <= 0)) 
                {
                    // Get note id and create date to id it
                    String noteId = noteCursor.getString(columnIdIndex);
                    long create_date = noteCursor.getLong(createdDateIndex);
                    id = NoteManagerC.makeNoteKey(noteId, create_date);

                    // Skip notes listed as illegal
                    if (-1 != noteIdIndex) {
                        // An illegal row is skipped before its version is built, so it joins no
                        // set; if its key was stored earlier, that key stays in the old map and is
                        // reported deleted.
                        long note_id = noteCursor.getLong(noteIdIndex);
                        if (ieIllegalityNoteIdList.containsKey(note_id + "")) {
                            noteCursor.moveToNext();
                            continue;
                        }
                    }
                    
                    // compute the note version
                    String noteGroupId = noteCursor.getString(folderIndex);
                    long modified_date = noteCursor.getLong(modifiedDateIndex);
                    String secret = noteCursor.getString(secretIndex);
                    String title = noteCursor.getString(titleIndex);
                    // The version is built only from group, update date, secret and title, so
                    // edits to other columns are not seen as updates.
                    String fingerprint = NoteManagerC.makeNoteVersion(noteGroupId, modified_date,secret, title);

                 // The note was added
                    if (!previousMappingsHash.containsKey(id)) {
                        newItems.put(id, fingerprint);
                    }else if (previousMappingsHash.containsKey(id) && !previousMappingsHash.get(id).equals(fingerprint)) {
                        updatedItems.put(id, fingerprint);
                        // Matched keys are removed whether changed or not, so they are never
                        // reported deleted.
                        previousMappingsHash.remove(id);
                    }else{
                    	// luid已存在，且未修改，则删除
                    	 previousMappingsHash.remove(id);
                    }

                    noteCursor.moveToNext();
                }

                // The remaining rows are all new items
                while (!noteCursor.isAfterLast()) {
                    // Same key, filter and version rules as the first loop, but every row that
                    // passes is new.
                    id = NoteManagerC.makeNoteKey(noteCursor.getString(columnIdIndex),
                            noteCursor.getLong(createdDateIndex));
                    String noteGroupId = noteCursor.getString(folderIndex);
                    long modified_date = noteCursor.getLong(modifiedDateIndex);

                    if (-1 != noteIdIndex) {
                        long note_id = noteCursor.getLong(noteIdIndex);
                        if (ieIllegalityNoteIdList.containsKey(note_id + "")) {
                            noteCursor.moveToNext();
                            continue;
                        }
                    }

                    String fingerprint = NoteManagerC.makeNoteVersion(noteGroupId, modified_date,
                            noteCursor.getString(secretIndex), noteCursor.getString(titleIndex));
                    Log.debug(LOG_TAG, "Found a new item with key: " + id);
                    newItems.put(id, fingerprint);
                    noteCursor.moveToNext();
                }

                // Example: stored {K1:a, K2:b}, rows K1 with version a and K3 with c. K1 is
                // removed as unchanged, K3 goes to newItems, and K2 remains here, so it is
                // reported deleted.
                Enumeration keys = previousMappingsHash.keys();
                String key;

                // Looking for deleted items
                while (keys.hasMoreElements()) {
                    key = (String)keys.nextElement();

                    deletedItems.put(key, previousMappingsHash.get(key));
                }

            } catch (ParseException e) {
            	// A ParseException stops the scan, and begin fails with a TrackerException.
            	e.printStackTrace();
            	throw new TrackerException(e.toString());
            }finally{
                 // The cursor is closed on every exit, including the TrackerException path.
                 if (noteCursor != null){
                	 noteCursor.close();
                 }
             }
            
        }else if(syncMode == 201 || 
        		syncMode == 203){

            // With resetTracker, the new and deleted sets become null and the stored mappings are
            // kept; otherwise every mapping is erased, and setItemStatus later rebuilds the store
            // item by item from the provider.
            if (resetTracker && syncMode != 205) {

                newItems = null;
                deletedItems = null;
            } else {

                mp.clear();
            }            
        }

    }

    /**
     * Generates a non-null item fingerprint starting from the SyncItem data.
     * @param item the SyncItem.
     * @return a least one character String representing the version of the item.
     */
    @Override
    protected String computeFingerprint(SyncItem item){
    	Log.trace(LOG_TAG, "computeFingerprint");
        
        // We get the objectFingerprint from the content data
        String objectFingerprint = null;
        String[] projection = new String[] {
                "group_id","update_date", "secret", "title"};

		 // The row is found by the _id inside the key, so a key not starting with 'N' throws
		 // IllegalArgumentException here.
		 String selection = "_id = " + getNoteId(item.getKey());

		 Cursor cursor = resolver.query(NoteManagerC.NotesC.CONTENT_URI,
		        projection, selection, null, null);
        
        // No cursor or no matching row
        if (cursor == null  || cursor.getCount() <= 0){

            // A missing row and a ParseException both give "1", so the result is never null.
            objectFingerprint = "1";
        }else{
            
            cursor.moveToFirst();
            // Columns are read by position, in projection order.
            String  folder             	= cursor.getString(0);
            long 	modified_date       = cursor.getLong(1);
            String  secret           	= cursor.getString(2);
            String  title             	= cursor.getString(3);

            try {
				objectFingerprint = NoteManagerC.makeNoteVersion(folder,
						modified_date, secret, title);
			} catch (ParseException e) {
				e.printStackTrace();
				objectFingerprint = "1";
			}

        }
        if (cursor != null) {
            cursor.close();
        }
        
        return objectFingerprint;
    }

    /**
     * In modes 201 and 203 the version is read afresh from the provider for every key, whatever
     * the status, without using the sets from begin, which are null after a reset. In other modes
     * only successful statuses other than 213 are recorded, using the version captured at begin; a
     * key in none of the sets changes nothing.
     */
    @Override
    public void setItemStatus(String key, int status) throws TrackerException {
        Log.trace("[CacheTracker.setItemStatus] " + key + "," + status);
        
        String fingerprint;
        
        if(syncMode == 201 ||
        		syncMode == 203){
            
            // Store a freshly computed fingerprint for the item
            SyncItem item = new SyncItem(key);
            
            fingerprint = computeFingerprint(item);
            mp.putString(key,fingerprint);
        } else if (isSuccess(status) && status != 213) {
                // Get the item fingerprint
                if (newItems.get(key) != null) {
                    
                    fingerprint = newItems.get(key);
                    // Add new mapping in the cache
                    mp.putString(key,fingerprint);
                } else if (updatedItems.get(key) != null) {
                    
                    fingerprint = updatedItems.get(key);
                    // Update the mapping in the cache
                    mp.putString(key,fingerprint);
                } else if (deletedItems.get(key) != null) {
                    
                    // Remove the deleted item mapping
                    mp.remove(key);
                }
        }
    }

    /**
     * New and updated items get a version read from the provider now, deleted ones lose their
     * mapping, and any other state is logged and returns false with the store unchanged.
     */
    @Override
    public boolean removeItem(SyncItem item) throws TrackerException {
    	
    	boolean ret = true;
    	char type = item.getState();        
        if (type == SyncItem.STATE_NEW) {
            try {
            	
                String value = computeFingerprint(item);
                
                mp.putString(item.getKey(),value);
                
            } catch (SyncException e) {
                throw new TrackerException(e.toString());
            }
        } else if (type == SyncItem.STATE_UPDATED) {
            
            try {
            	
                String value = computeFingerprint(item);
                
                mp.putString(item.getKey(),value);
                
            } catch (SyncException e) {
                throw new TrackerException(e.toString());
            }
        } else if (type == SyncItem.STATE_DELETED) {
            
            mp.remove(item.getKey());
        } else {
            Log.error(LOG_TAG, "Cache Tracker cannot remove item");
            
            ret = false;
        }

        return ret;
    }

    /**
     * Runs a full mode-200 scan, which replaces the three sets, so calling it between begin and
     * setItemStatus discards the running session's sets. Returns true if any set is non-empty.
     */
    @Override
	public boolean hasChanges() {
        boolean ret = false;
        
        begin(200, false);
        
        ret = ret | (getNewItemsCount() > 0); 
        ret = ret | (getUpdatedItemsCount() > 0); 
        ret = ret | (getDeletedItemsCount() > 0);     

        end();        

        return ret;
	}

    /**
     * Same scan as hasChanges, returning the three sizes instead of one flag.
     */
    @Override
	public ChangeCount getChangeCount() {	
        
		ChangeTracker.ChangeCount changes = new ChangeTracker.ChangeCount();
        
        begin(200, false);
        
        changes.setNewItemsCount(getNewItemsCount());
        changes.setUpdatedItemsCount(getUpdatedItemsCount());
        changes.setDeletedItemsCount(getDeletedItemsCount());
        
        end();        

        return changes;
	}
}
