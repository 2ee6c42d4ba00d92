package com.gallavio.android.source.pim.note;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.zalrelor.android.sync.provider.preferences.MappingsPreferences;
import com.zalrelor.android.dao.configration.DbUtil;
import com.gallavio.android.source.AndroidChangesTracker;
import com.gallavio.sync.ItemStatus;
import com.gallavio.sync.SyncException;
import com.gallavio.sync.SyncItem;
import com.gallavio.sync.client.CacheTracker;
import com.gallavio.sync.client.TrackerException;
import com.gallavio.util.Log;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Tracks note-group changes by comparing provider rows with the "G"-prefixed entries of the "note"
 * mappings, where each entry maps a key to its fingerprint.
 */
public class NoteGroupVersionCacheTracker extends CacheTracker implements AndroidChangesTracker {

	private final String LOG_TAG = "NoteGroupVersionCacheTracker";
	
	private NoteGroupManager nm;
	private MappingsPreferences mp;
	private Uri NOTE_GROUP_URI = NoteGroupManager.NotesGroup.CONTENT_URI;
	private ContentResolver resolver;
	private Context mContext;
	
	public NoteGroupVersionCacheTracker(Context context){
		
	}
	
	/**
	 * Construct the cache tracker. The cache is implemented as android systen
	 * preferences.
	 * 
	 * @param context is the application context
	 */
	public NoteGroupVersionCacheTracker(Context context, NoteGroupManager nm) {
		this.nm = nm;
		mContext = context;
		resolver = context.getContentResolver();
		mp = new MappingsPreferences(mContext, "note");
	}
	
	public String makeNoteGroupKey(String luid) {
		return "G-"+luid;
	}
	
	public String makeNoteGroupKey(long luid) {
		return "G-"+luid;
	}
	
	/**
	 * Expects "G-<id>" and drops the first two characters, e.g. "G-12" gives "12"; an empty luid
	 * throws from charAt.
	 */
	public String getGroupId(String luid) {
		if (luid.charAt(0) != 'G')
			throw new IllegalArgumentException("Illegal group luid " + luid);
		return luid.substring(2);
	}
	
	/**
	 * This method fills up the keys of the changed items.
	 * 
	 * Implementation notes:
	 * It must be done using comparing the key and fingerprint of the really items
	 * with the keys and fingerprints saved in the mappings
	 * 
	 * there are four cases in mapping item:
	 * 		1, Not created - snapshot has the key, mapping has no this key, fingerprint is created by computeFingerprint()
	 * 		2, Created or modified - snapshot has the key, mapping has no this key(created) or has this key with different fingerprint(modified), fingerprint is a new one
	 * 		3, Unchanged - snapshot has the key, mapping has the key, fingerprint equals with the existing fingerprint in mapping
	 * 		4, Deleted - snapshot has no this key, mapping has this key, fingerprint is the What is stored in mapping
	 * 
	 * @param syncMode is one of the Sync4jConstants.SYNC_X
	 * @param resume is true if the tracker must use previously saved data
	 */
	public void begin(int syncMode, boolean resume) 
			throws TrackerException {
		Log.trace(LOG_TAG, "begin");
		this.syncMode = syncMode;
		newItems = new Hashtable();
		updatedItems = new Hashtable();
		deletedItems = new Hashtable();
		
		if(syncMode == 200 || syncMode == 202
				|| syncMode == 250) {
			//As usual two way synch will find out the changed items
			// init mapping ,move the map from luid-item to luid-mappingData
			String[] cols = {
					NoteGroupManager.NotesGroup.ID,
					NoteGroupManager.NotesGroup.SORT,
					NoteGroupManager.NotesGroup.NAME   
	    	};
			// The empty where clause selects every group, including the system rows that
			// getAllKeys filters out.
			StringBuffer whereClause = new StringBuffer();
			
			// The URI is chosen again on every begin; a model string containing "9150" forces the
			// memo table whatever isMemoType says.
			if(DbUtil.isMemoType(mContext)){
				NOTE_GROUP_URI = NoteGroupManager.NotesGroup.CONTENT_MEMO_URI;
			}else{
				NOTE_GROUP_URI = NoteGroupManager.NotesGroup.CONTENT_URI;
			}
			if(Build.MODEL.contains("9150")){
				NOTE_GROUP_URI = NoteGroupManager.NotesGroup.CONTENT_MEMO_URI;
			}
			
			Cursor snapshot = null;
			
			try {
				snapshot = resolver.query(NOTE_GROUP_URI, cols,whereClause.toString(), null, NoteGroupManager.NotesGroup.ID+" ASC");
				
				if (snapshot != null) {
					int idColumnIndex = snapshot.getColumnIndexOrThrow(NoteGroupManager.NotesGroup.ID);
					int sortColumnIndex = snapshot.getColumnIndexOrThrow(NoteGroupManager.NotesGroup.SORT);
					// Despite its name this index points at the name column, which feeds the
					// version.
					int flagColumnIndex = snapshot.getColumnIndexOrThrow(NoteGroupManager.NotesGroup.NAME);

					//<mappingKey,FingerPrint>
					Hashtable vaulePairstable = new Hashtable();
					LinkedHashMap<String, String> statusMap = (LinkedHashMap<String, String>) mp.getAllNoSort();
					Iterator<Map.Entry<String, String>> statusKVPS = statusMap.entrySet().iterator();
					//collect the group mappings into vaulePairstable
					while (statusKVPS.hasNext()) {
						Map.Entry<String,String> entry = (Map.Entry<String,String>) statusKVPS.next();
						String statusKey = entry.getKey();
						String statusVersion = entry.getValue();
						// Only keys starting with "G" are group entries; the same preferences
						// store holds other entries as well.
						if (statusKey.startsWith("G")) {
							vaulePairstable.put(statusKey, statusVersion);
						}
					}
					
					String snapshotKey;
					String snapshotVersion;
					
					// On an empty cursor isAfterLast is already true, so the loop is skipped and
					// every stored group mapping ends up deleted.
					snapshot.moveToFirst();
					//add result to the corresponding table by comparing SnapshotNotes and MappingNotes
					while (!snapshot.isAfterLast() && vaulePairstable.size() > 0) {
						String id = snapshot.getString(idColumnIndex);
						snapshotKey = makeNoteGroupKey(id);
						//the version is computed from the sort and name fields
						String sort = snapshot.getString(sortColumnIndex);
						String flag = snapshot.getString(flagColumnIndex);
						snapshotVersion = makeNoteGroupVersion(sort,flag);
						//1, add new item
						if (!vaulePairstable.containsKey(snapshotKey)) {
							newItems.put(snapshotKey, snapshotVersion);
						}
						//2, find modified item
						else if (vaulePairstable.containsKey(snapshotKey) && 
								!((String)vaulePairstable.get(snapshotKey)).equals(snapshotVersion)) {
							updatedItems.put(snapshotKey, snapshotVersion);
							vaulePairstable.remove(snapshotKey);
						}
						//3, unchanged item
						else {
							vaulePairstable.remove(snapshotKey);
						}
						//check next snapshot item
						snapshot.moveToNext();
					}
					//remaining snapshot items are new; otherwise the rest of the mappings are deleted
					if (!snapshot.isAfterLast()) {
						while (!snapshot.isAfterLast()) {
							String id = snapshot.getString(idColumnIndex);
							snapshotKey = makeNoteGroupKey(id);
							//the version is computed from the sort and name fields
							String sort = snapshot.getString(sortColumnIndex);
							String flag = snapshot.getString(flagColumnIndex);
							snapshotVersion = makeNoteGroupVersion(sort,flag);
							//add the new item
							Log.debug(LOG_TAG, "Found a new item with key: "+ snapshotKey);
							if(snapshotKey != null){
								newItems.put(snapshotKey,snapshotVersion);
							}
							snapshot.moveToNext();
						}
					} else {
						//4, deleted items are the rest of the mapping items in vaulePairstable
						Enumeration<String> keys = vaulePairstable.keys();
				        while(keys.hasMoreElements()){
				        	String snapshotKey1 = ((String)keys.nextElement());
				            deletedItems.put(snapshotKey1,vaulePairstable.get(snapshotKey1));
				        }
					}
				}
			}catch (Exception e) {
				Log.error(LOG_TAG, "query note group error:", e);
			}finally{
				if(snapshot != null){
					snapshot.close();
				}
			}
		} else if(syncMode == 201
	    ||  syncMode == 203) {

			// We are doing a slow sync, then keep only the items updated (which may
			// be new items) and deleted.
			if(!resume || syncMode == 205) {
				// Clear all: all items are new
				mp.clear();
			}
			else {
				// On a resumed slow sync only updatedItems remains a table; newItems and
				// deletedItems are null from here on.
				newItems    = null;
			    deletedItems = null;
			}
		}
	}
	
	/**
	 * The version is the group name alone and sort is ignored, so renaming "Work" to "Office"
	 * counts as an update but reordering groups never does.
	 */
	private String makeNoteGroupVersion(String sort, String flag){
		return flag;
	}

	/**
	 * compute the finger print of one item, by using the group name
	 */
	protected String computeFingerprint(SyncItem item) {
	    //get the finger print of the modified/added item
	    Log.trace(LOG_TAG, "computeFingerprint");
	    // "1" is returned when the cursor is null or the group row no longer exists.
	    String fp = "1";
	    String[] cols = {
	    	NoteGroupManager.NotesGroup.SORT,
	    	NoteGroupManager.NotesGroup.NAME  
	    };
	    
	    if(DbUtil.isMemoType(mContext)){
			NOTE_GROUP_URI = NoteGroupManager.NotesGroup.CONTENT_MEMO_URI;
		}else{
			NOTE_GROUP_URI = NoteGroupManager.NotesGroup.CONTENT_URI;
		}
	    if(Build.MODEL.contains("9150")){
			NOTE_GROUP_URI = NoteGroupManager.NotesGroup.CONTENT_MEMO_URI;
		}
	    
	    // getGroupId throws IllegalArgumentException when the item key does not start with 'G'.
	    Cursor versionCursor = resolver.query(NOTE_GROUP_URI, cols, "_id = ?", new String[] { getGroupId(item.getKey()) }, null);
	    if (versionCursor != null) {
	    	if(versionCursor.getCount()>0){
	    		versionCursor.moveToFirst();
		    	String sort = versionCursor.getString(0);
		    	String flag = versionCursor.getString(1);
		    	fp = makeNoteGroupVersion(sort,flag);
	    	}
	    	versionCursor.close();
	    } 
	    return fp;
	  }
	/**
	 * This must be called by the SyncSource instance after having sent each
	 * item. An intelligent CacheTracker could update the cache immediately,
	 * trying to make the status of the cache independent of the client agent.
	 * Instead, the more reliable implementation - the one below - simply store
	 * the committed changes that are to be applied later. That ensures that an
	 * unwanted client suspension can be detected.
	 * 
	 * The status of each commit is checked and the success statuses are updated
	 * with commits to the cache.
	 * 
	 * @param itemsStatus is a collection of ItemStatus instances
	 */
	public void setItemsStatus(Vector itemsStatus) 
			throws TrackerException {
		
		for(int i=0; i<itemsStatus.size(); ++i) {
			ItemStatus itemStatus = (ItemStatus)itemsStatus.elementAt(i);
			String key    = itemStatus.getKey();
			int status    = itemStatus.getStatus();
			//
			// Save updates to the cache.
			//
			setItemStatus(key, status);
		}
	}
	/**
	 * Update to the mapping after sending info to server,
	 * 		1, -Add the item "New key-fp" if accepted and the previous sync type is Slow sync 
	 * 		2, -Update the modified one "Old key-new key,fp" if accepted
	 * 		3, -Delete the deleted one if accepted
	 * Item will be updated when sending. it is mainly according to 
	 * the status which are decided by judging the sync type
	 * @param key
	 * @param itemStatus
	 */
	public void setItemStatus(String key, int itemStatus) throws TrackerException {
		Log.trace("[CacheTracker.setItemStatus] " + key + ","+ itemStatus);
		// for sync modes 201 and 203 the current fingerprint is stored directly
		if(syncMode == 201 || syncMode == 203){
			// The fingerprint is read from the provider because begin leaves the change tables
			// unfilled in these modes.
			SyncItem item = new SyncItem(key); 
			mp.putString(key,computeFingerprint(item));
		//update the preference mapping onece one the change item of a sync request is matched with a corresponding response
		}else{ 
			// Status 213 is not recorded even when isSuccess accepts it; a key found in none of
			// the tables is ignored.
			if(isSuccess(itemStatus) && itemStatus != 213){
				if(newItems.get(key) != null){
					String itemFP = (String)newItems.get(key);
					mp.putString(key,itemFP);
				}else if(updatedItems.get(key) != null){
					String itemFP = (String)updatedItems.get(key);
					mp.putString(key,itemFP);
				}else if(deletedItems.get(key) != null){
					mp.remove(key);
				}
			}
		}
	}
	
	/**
	 * This method is part of the AndroidChangesTracker interface.
	 */
	public boolean removeItem(SyncItem item) throws TrackerException {

		boolean res = true;
		
		switch (item.getState()) {

		// Deleted items drop their mapping; new and updated ones store a fingerprint read back
		// from the provider.
		case 'D':
			mp.remove(item.getKey());
			break;

		case 'N':
			try {
				String fp = computeFingerprint(item);
				mp.putString(item.getKey(), fp);
			} catch (SyncException ex) {
				throw new TrackerException(ex.toString());
			}
			break;

		case 'U':
			try {
				String fp = computeFingerprint(item);
				mp.putString(item.getKey(), fp);
			} catch (SyncException ex) {
				throw new TrackerException(ex.toString());
			}
			break;

		default:
			Log.error(LOG_TAG, "Cache Tracker cannot remove item");
			res = false;
			
		}
		return res;
	}
	
	/**
	 * This method is part of the AndroidChangesTracker interface.
	 */
	public boolean hasChanges() {
		boolean result = false;
		// begin resets syncMode and all three change tables, so calling this during a sync
		// discards that sync's tracking state.
		begin(200,false);
		result |= (getNewItemsCount() > 0);
		result |= (getUpdatedItemsCount() > 0);
		result |= (getDeletedItemsCount() > 0);
		end();
		return result;
	}
	
	/**
	 * This method is part of the AndroidChangesTracker interface.
	 */
	public ChangeCount getChangeCount() {
		ChangeCount changeCount = new ChangeCount();
		// Same full scan as hasChanges, with the same reset of syncMode and the change tables.
		begin(200,false);
		changeCount.setNewItemsCount(this.getNewItemsCount());
		changeCount.setUpdatedItemsCount(this.getUpdatedItemsCount());
		changeCount.setDeletedItemsCount(this.getDeletedItemsCount());
		end();
		return changeCount;
	}

}
