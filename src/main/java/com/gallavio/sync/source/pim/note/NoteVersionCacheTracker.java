package com.gallavio.sync.source.pim.note;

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
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Change tracker for notes: compares the versions stored in the "note" MappingsPreferences with
 * the versions built from the current note rows, and fills the new, updated and deleted tables.
 */
public class NoteVersionCacheTracker extends AbstractTracker implements ChangeTracker {
	
	private static final String LOG_TAG = "NoteVersionCacheTracker";
	private ContentResolver resolver;
	private MappingsPreferences mp;
	private NoteManager nm;
	private Context mContext;

	public NoteVersionCacheTracker(Context context, NoteManager nm) {
		this.nm = nm;
		this.resolver = context.getContentResolver();
		this.mContext = context;
		mp = new MappingsPreferences(mContext, "note");
	}
	
	public NoteVersionCacheTracker(Context context) {
		
	}

	/**
	 * Fetch the note id from a note luid.
	 * The luid starts with 'N' and the id is the part after the first two
	 * characters, up to the first dash.
	 * 
	 * @param luid
	 * @return
	 */
	 public String getNoteId(String luid) {
         // The luid must be non-null and non-empty, or charAt throws. The second character is
         // skipped whatever it is. For example, "Nx12-345" gives "12", and a luid with no dash
         // gives everything after the first two characters.
         if (luid.charAt(0) != 'N') {
                 throw new IllegalArgumentException("Illegal note luid " + luid);
         }
         luid = luid.substring(2);
         return luid.split("-")[0];
	 }

	/**
	 * Compute the differences in notes status and collects the new, updated and deleted
	 * items. The information is saved in memory to be available when querying the change
	 * tracker.
	 * @param syncMode
	 * @param resetTracker
	 */
	@Override
	public void begin(int syncMode, boolean resetTracker)
			throws TrackerException {
		Log.trace(LOG_TAG, "begin");
		
		this.syncMode = syncMode;
		Cursor cs = null;
		newItems = new Hashtable<String, String>();
		updatedItems = new Hashtable<String, String>();
		deletedItems = new Hashtable<String, String>();
		
		String[] columns = {
				"_id",
				"create_date",
				"group_id",
				"update_date",
				"secret",
				"title"
		};
		
		// Only these modes build the diff tables; 201 and 203 are handled in the else branch and
		// nothing else is done for other modes.
		if (syncMode == 200 || syncMode == 202 || syncMode == 250) {				
			
			if (DbUtil.isMemoType(mContext)) {
				cs = nm.getLegallyNoteId(mContext);
			}
			else {
				cs = resolver.query(NoteManager.Notes.CONTENT_URI, columns, null, null, null);
			}
			
			
			int id_index;
			int create_date_index;
			int group_id_index;
			int update_date_index;
			int secret_index;
			int title_index;
			int note_id_index;

			// Get the note id is ie version
			HashMap<String, String> allIllegalityNoteIds = nm.getIeIllegalityNoteIdList(mContext);;
			// Stored note versions, keyed by note key
			ConcurrentHashMap<String, String> cache = new ConcurrentHashMap<String, String>();
			try{
				id_index = cs.getColumnIndexOrThrow("_id");
				create_date_index = cs.getColumnIndexOrThrow("create_date");
				group_id_index  = cs.getColumnIndexOrThrow("group_id");
				update_date_index  = cs.getColumnIndexOrThrow("update_date");
				secret_index  = cs.getColumnIndexOrThrow("secret");
				title_index  = cs.getColumnIndexOrThrow("title");
				// The note_id column is optional. An index of -1 turns off the filtering against
				// allIllegalityNoteIds in both loops.
				try{
					note_id_index = cs.getColumnIndexOrThrow("note_id");
				}catch(Exception ce){
					note_id_index = -1;
					Log.error(LOG_TAG, "the note no have note_Id "
							+ " index" + ce.getMessage());
				}

				// Only stored keys beginning with "N" take part; any other key is ignored and
				// never reported as deleted.
				for (Iterator it = mp.getAllNoSort().entrySet().iterator(); it.hasNext();) {
					Map.Entry pairs = (Map.Entry) it.next();
					String noteKey = (String) pairs.getKey();
					String version = (String) pairs.getValue(); 

					if(!noteKey.startsWith("N")){
						continue;
					}
					
					cache.put(noteKey, version);
				}

				cs.moveToFirst();
				// Each matched key is removed from the cache. Once the cache is empty, every
				// remaining row must be new, so the second loop skips the comparison.
				while (!cs.isAfterLast() && cache.size() > 0) {
					String id = cs.getString(id_index);
					long create_date = cs.getLong(create_date_index);
					String noteKey = NoteManager.makeNoteKey(id, create_date);
					String version;
					
					String noteIds = null;
					if(-1 != note_id_index){
						long noteId = cs.getLong(note_id_index);
						noteIds = noteId + "";
						// Rows listed in allIllegalityNoteIds are skipped entirely. A stored key
						// for such a row stays in the cache and is reported as deleted.
						if(allIllegalityNoteIds.containsKey(noteIds)){
							cs.moveToNext();
							continue;
						}
					}
					
					String group_id = cs.getString(group_id_index);
					long update_date = cs.getLong(update_date_index);
					String secret = cs.getString(secret_index);
					String title = cs.getString(title_index);
					
					version = NoteManager.makeNoteVersion(group_id, update_date, secret, title);
					
					// Search the key in the cache
					if (!cache.containsKey(noteKey)) {
						newItems.put(noteKey, version);
					} else {
						if(cache.containsKey(noteKey) && !cache.get(noteKey).equals(version)) {  
							updatedItems.put(noteKey, version); 
							cache.remove(noteKey);
						} else {
							cache.remove(noteKey);
						}
					}

					cs.moveToNext();
				}

				// Rows left once the cache is empty are new notes
				while (!cs.isAfterLast()) {
					String id = cs.getString(id_index);
					long create_date = cs.getLong(create_date_index);
					String noteKey = NoteManager.makeNoteKey(id, create_date);
					String group_id = cs.getString(group_id_index);
					long update_date = cs.getLong(update_date_index);
					String secret = cs.getString(secret_index);
					String title = cs.getString(title_index);
					
					String noteIds = null;
					if(-1 != note_id_index){
						long noteId = cs.getLong(note_id_index);
						noteIds = noteId + "";
						if(allIllegalityNoteIds.containsKey(noteIds)){
							cs.moveToNext();
							continue;
						}
					}
					
					try {
						String version = NoteManager.makeNoteVersion(group_id, update_date, secret, title);
						
						Log.debug(LOG_TAG, "Found a new item with key: " + noteKey);
						newItems.put(noteKey, version);
						cs.moveToNext();
					} catch (ParseException e) {
						e.printStackTrace();
						// The caller is told the diff could not be built; the finally block still
						// closes the cursor.
						throw new TrackerException(e.toString());
					}
				}

				// Finally the cache contains the deleted notes
				Enumeration en = cache.keys();
				while (en.hasMoreElements()) {
					String key = (String) en.nextElement();
					deletedItems.put(key, cache.get(key));
				}
			} catch (ParseException e) {
				e.printStackTrace();
				throw new TrackerException(e.toString());
			}finally{
				if(null != cs){
					cs.close();
				}
			}

		} else if (syncMode == 201 || syncMode == 203) {
			// Drop the computed items or clear the stored versions
			if (resetTracker) {
				// updatedItems is left as it is. Clearing mp instead means the next diff treats
				// every note row as new.
				newItems = null;
				deletedItems = null;
			}else{
				mp.clear();
			}
		}
	}
	
	/**
	 * Compute the version string of the note referenced by the item
	 */
	@Override
	protected String computeFingerprint(SyncItem item) {
		// Returns "1" when the row is missing or its version cannot be built. The
		// getString/getLong indexes 0 to 3 follow the order of columns.
		Log.trace(LOG_TAG, "computeFingerprint");
		
		String updateVersion = null;
		
		// Fetch the note id from the item
		String id = getNoteId(item.getKey());

		// Columns that make up the note version
		String[] columns = {
				"group_id",
				"update_date",
				"secret",
				"title"
		}; 
		String selection = "_id = ?";
		Cursor cs = resolver.query(NoteManager.Notes.CONTENT_URI, columns, selection, new String[] {id}, null);
		if (cs != null && cs.getCount() > 0) {
			cs.moveToFirst();
			String group_id = cs.getString(0);
			long update_date = cs.getLong(1);
			String secret = cs.getString(2);
			String title = cs.getString(3);
			try{
				updateVersion = NoteManager.makeNoteVersion(group_id, update_date, secret, title);
			}catch (ParseException e) {
				updateVersion = "1";
				e.printStackTrace();
			}
		} else updateVersion = "1";
		
		if(null != cs){
			cs.close();
		}
		return updateVersion;
	}

	/**
	 * Set the sync status for an item based on the changes
	 */
	@Override
	public void setItemStatus(String key, int status) throws TrackerException {
		Log.trace("[CacheTracker.setItemStatus] " + key + "," + status);
		
		// In these modes the diff tables may be null, so the version is read again from the
		// provider instead.
		if (syncMode == 201 || syncMode == 203) {
			SyncItem item = new SyncItem(key);
			String version = computeFingerprint(item);
			mp.putString(key, version);
		} else {
			// Only successful statuses other than 213 change stored versions. The tables are
			// checked new, then updated, then deleted; a key in none of them changes nothing.
			if (isSuccess(status) && status != 213) {
				if (newItems.get(key) != null) {
					// It was a new item
					String version = newItems.get(key);
					mp.putString(key, version);
				} else if (updatedItems.get(key) != null) {
					// It was an updated item
					String version = updatedItems.get(key);
					mp.putString(key, version);
				} else if (deletedItems.get(key) != null) {
					// Delete the item from the cache
					mp.remove(key);
				}
			}
		}
	}
	
	
	/**
	 * Update the stored version of an item according to its state
	 * @throws TrackerException in case of error
	 */
	@Override
	public boolean removeItem(SyncItem item) throws TrackerException {
		
		boolean res = true;
		// 'N' and 'U' store the current fingerprint, 'D' drops the stored version, and any other
		// status returns false without touching mp.
		char status = item.getState();
	
		if ((status == SyncItem.STATE_NEW)) {
			try {
				String version = computeFingerprint(item);
				mp.putString(item.getKey(), version);
			}catch (SyncException e) {
				throw new TrackerException(e.toString());
			}
		} else if (status == SyncItem.STATE_UPDATED) {
			try {
				String version = computeFingerprint(item);
				mp.putString(item.getKey(), version);
			}catch (SyncException e) {
				throw new TrackerException(e.toString());
			}
		} else if (status == SyncItem.STATE_DELETED) {
			mp.remove(item.getKey());
		} else {
			Log.error(LOG_TAG, "Cache Tracker cannot remove item");
			res = false;
		}
		
		return res;
	}
	

	@Override
	public boolean hasChanges() {
		// Compute the differences and return the result
		this.begin(200, false);
		// Runs a full diff in mode 200 on every call. This overwrites syncMode and the item tables
		// left by any earlier begin.
		boolean boo = false;
		boo |= (getNewItemsCount() > 0);
		boo |= (getUpdatedItemsCount() > 0);
		boo |= (getDeletedItemsCount() > 0);
		this.end();
		return boo;
	}

	@Override
	public ChangeTracker.ChangeCount getChangeCount() {
		ChangeTracker.ChangeCount cc = new ChangeTracker.ChangeCount();
		this.begin(200, false);
		cc.setNewItemsCount(getNewItemsCount());
		cc.setUpdatedItemsCount(getUpdatedItemsCount());
		cc.setDeletedItemsCount(getDeletedItemsCount());
		this.end();
		return cc;
	}
	
	
}
