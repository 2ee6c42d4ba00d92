/*
 * Detects added, changed and removed bookmarks by keeping one version string per bookmark _id in a
 * MappingsPreferences store named "bookmark". In modes 200, 202 and 204, begin compares every
 * cursor row with the stored versions and fills the newItems, updatedItems and deletedItems
 * tables. In modes 201, 203 and 205 it wipes the store instead, unless a 201 or 203 run is
 * resumed. After sending, setItemsStatus, setItemStatus and removeItem write versions back, either
 * reusing what begin computed or re-reading rows by _id, so begin must run first in the same
 * session.
 */
package com.gallavio.android.source.pim.bookmark;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.text.TextUtils;

import com.zalrelor.android.sync.provider.preferences.MappingsPreferences;
import com.zalrelor.android.sync.util.FileUtil;
import com.gallavio.android.source.AndroidChangesTracker;
import com.gallavio.sync.ItemStatus;
import com.gallavio.sync.SyncException;
import com.gallavio.sync.SyncItem;
import com.gallavio.sync.client.CacheTracker;
import com.gallavio.sync.client.TrackerException;
import com.gallavio.util.Log;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class BookmarkVersionCacheTracker extends CacheTracker implements AndroidChangesTracker {
	
	private static final String LOG_TAG = "BookmarkVersionCacheTracker";
	public static final int VERSION = 14;
	
	private BookmarkManager bm;
	private ContentResolver resolver;
	private MappingsPreferences mp;
	private Context mContext;
	
	/**
	 * Creates a new instance of BookmarkVersionCacheTracker
	 */
	public BookmarkVersionCacheTracker(Context context, BookmarkManager bm) {
		this.bm = bm;
		this.resolver = context.getContentResolver();
        // Persistent map from bookmark _id to its last synced version string; begin reads it as
        // the baseline and the status methods rewrite it.
        mp = new MappingsPreferences(context, "bookmark");
        mContext = context;
        
	}
	public void begin(int syncMode, boolean resume) throws TrackerException {
		Log.trace(LOG_TAG, "begin");
		
		this.syncMode = syncMode;
		newItems     = new Hashtable();
		updatedItems = new Hashtable();
		deletedItems = new Hashtable();
		
		// 200, 202, 204: compare the current bookmarks with the stored versions
        if(syncMode == 200 || 
           syncMode == 202 || 
           syncMode == 204) {
            
			int id_colindex = 0,title_colindex = 0,url_colindex = 0,folderid_colindex = 0;
			
			Cursor bookmark = null;
			LinkedHashMap<String,String> statusKVPS = null;
			
			bookmark = bm.getBookmarkCursor();

			try
			{
				id_colindex = bookmark.getColumnIndexOrThrow("_id");
				title_colindex =  bookmark.getColumnIndexOrThrow("title");
				url_colindex =  bookmark.getColumnIndexOrThrow("url");
				// Android API 14 and later name the parent folder column "parent"; older releases
				// call it "folderid".
				if(Build.VERSION.SDK_INT >= 14){
					folderid_colindex = bookmark.getColumnIndexOrThrow("parent");
				}else{
					folderid_colindex = bookmark.getColumnIndexOrThrow("folderid");
				}
                
			} catch (Exception e) {
			}	
			
			try{	
				// Copies the stored pairs into a working table that the loops consume: each
				// matched key is removed, so whatever is left at the end has no bookmark row any
				// more.
				statusKVPS = (LinkedHashMap<String,String>) mp.getAll();
				
				Iterator<Map.Entry<String,String>>  iter = statusKVPS.entrySet().iterator();
				
				bookmark.moveToFirst();
				Map.Entry<String,String> entry;
				Hashtable vaulePairstable = new Hashtable();
				while (iter.hasNext()) {
					entry = iter.next();
					String key = (String) entry.getKey();
					String value = (String) entry.getValue();
					vaulePairstable.put(key,value);
				}
				bookmark.moveToFirst();
				String key;
				String value;
				// Runs only while stored keys remain; once all are matched, the loop below treats
				// every remaining row as new without lookups. Example: stored {5}, rows 5 then 7;
				// row 5 matches and empties the table, so row 7 is added as new by the second
				// loop.
				while (!bookmark.isAfterLast() && vaulePairstable.size() > 0) {
					String id = bookmark.getString(id_colindex);
					String title = bookmark.getString(title_colindex);
					String url = bookmark.getString(url_colindex);
					String parent_folderid = bookmark.getString(folderid_colindex);
					key = id;
					value = makeBookmarkVersion(title, url, parent_folderid);
					
					// A key the store has never seen is new; it is not in the working table, so
					// nothing is removed.
					if(!vaulePairstable.containsKey(key)){
						newItems.put(key, value);
					}else if(vaulePairstable.containsKey(key) && !vaulePairstable.get(key).equals(value)){
						updatedItems.put(key,value);
						vaulePairstable.remove(key);
					}else {
				    	vaulePairstable.remove(key);
					}
					
			        bookmark.moveToNext();
				}
				
				while (!bookmark.isAfterLast()) {
					String id = bookmark.getString(id_colindex);
					String title = bookmark.getString(title_colindex);
					String url = bookmark.getString(url_colindex);
					String parent_folderid = bookmark.getString(folderid_colindex);
					key = id;
					value = makeBookmarkVersion(title, url, parent_folderid);
					Log.debug(LOG_TAG, "Found a new item with key: " + key);
					newItems.put(key, value);
			        bookmark.moveToNext();
				}
				
					
				// Leftover keys were stored but matched no row, so they are reported deleted with
				// their last stored version.
				Enumeration<String> keys = vaulePairstable.keys();

				while (keys.hasMoreElements()) {
					key = keys.nextElement();
					deletedItems.put(key, vaulePairstable.get(key));
				}
				
			} catch (Exception e) {
				// Any failure while reading, including a null cursor, aborts begin with a
				// TrackerException; the finally block still closes the cursor.
				throw new TrackerException(e.toString());
			}finally{
				if(statusKVPS != null){
					statusKVPS.clear();
				}
				if(bookmark != null){
					bookmark.close();
				}
			}
		}else if (syncMode == 201 || syncMode == 203 || syncMode == 205) {
			// A resumed 201 or 203 run keeps the store and sets the new and deleted tables to
			// null; any other run in these modes, and every 205 run, wipes all stored versions.
			if (resume && syncMode != 205) {
				newItems = null;
				deletedItems = null;
			} else {
				mp.clear();
			}
		}
	}

	/**
	 * The version is the MD5 of the title, or of title followed by URL when the URL is non-empty,
	 * then "-" and the folder id when that is non-empty. Example: title "News", empty URL, folder
	 * "3" gives md5("News") + "-3"; with no folder it is md5("News") + "-". The folder id is
	 * appended unhashed, so a move changes only the suffix.
	 */
	private String makeBookmarkVersion(String title,String url,String folderid){
		
		String versonmD5;
		
		if(TextUtils.isEmpty(url)){
			if(TextUtils.isEmpty(folderid)){
				versonmD5 = FileUtil.getStringMD5(title) +"-";
			}else{
				versonmD5 = FileUtil.getStringMD5(title) +"-"+folderid;
			}
		}else{
			if(TextUtils.isEmpty(folderid)){
				versonmD5 = FileUtil.getStringMD5(title+url) +"-";
			}else{
				versonmD5 = FileUtil.getStringMD5(title+url) +"-"+folderid;
			}
		}
		
		return versonmD5;
	}
    /**
     * Builds a version from the row of the bookmark cursor whose _id matches the item key, reading
     * columns 1 to 3 by position. Falls back to "1" when no row matches, a read throws, or the
     * result is null.
     */
    protected String computeFingerprint(SyncItem item) {
 		Log.trace(LOG_TAG, "computeFingerprint");
    	String fingerprint = "1";
		Cursor bookMarkCurson = null;
    	
    	try {
    		
    		bookMarkCurson = bm.getBookmarkCursor();
    		int idIndex = bookMarkCurson.getColumnIndexOrThrow("_id");
    		bookMarkCurson.moveToFirst();
    		// Scans the whole cursor until the _id matches, so each call costs one pass over all
    		// bookmarks; the list overload below fetches many keys in one query.
    		while (!bookMarkCurson.isAfterLast() && !item.getKey().equals(bookMarkCurson.getString(idIndex))) {
    			bookMarkCurson.moveToNext();
    		}
    		if(!bookMarkCurson.isAfterLast()){
			    String title = bookMarkCurson.getString(1);
			    String url   = bookMarkCurson.getString(2);
		        String folderid = bookMarkCurson.getString(3);
		        fingerprint = makeBookmarkVersion(title, url, folderid);
    		}
    	} catch (Exception e) {
	
    	}finally{
    		if(bookMarkCurson != null){
    			bookMarkCurson.close();
    		}
    	}
    	if(fingerprint == null) fingerprint = "1";
    	return fingerprint;
    }
    
    /**
     * Applies a batch of server results to the store. In modes 201 and 203 every key is recorded
     * whatever its status, with a version re-read from the bookmarks. Otherwise only successful
     * statuses other than 3 count, and the version is the one begin put in newItems or
     * updatedItems, or the key is removed if begin marked it deleted. Writes go out as one putAll,
     * one updateBatch and one removeBatch call.
     */
    public void setItemsStatus(Vector itemsStatus) throws TrackerException {	
		long begin = System.currentTimeMillis();
		
		Hashtable<String,String> addItems = new Hashtable<String, String>();
   	    Hashtable<String,String> updateItems = new Hashtable<String, String>();
		List<String> deleteItems = new ArrayList<String>();
		// keys whose versions are read from the bookmark store (modes 201 and 203)
		List<String> oldaddItems = new ArrayList<String>();
		
		for (int i = 0; i < itemsStatus.size(); ++i) {
			ItemStatus itemStatus = (ItemStatus)itemsStatus.elementAt(i);
	        
			String key = itemStatus.getKey();
            int status = itemStatus.getStatus();
            
	        if (syncMode == 201 || syncMode == 203) {
				oldaddItems.add(key);
			} else {
				if (isSuccess(status) && status != 3) {
	
					// Tables are checked in the order new, updated, deleted; a key in none of them
					// leaves the store unchanged.
					if(newItems.get(key) != null) {
							    
						String itemFP = (String)newItems.get(key);
						
						addItems.put(key, itemFP);
					} else if(updatedItems.get(key) != null) {

						String itemFP = (String)updatedItems.get(key);
					   	
					   	updateItems.put(key, itemFP);
					}else if(deletedItems.get(key) != null) {
						
						deleteItems.add(key);
					}
				}		    
			}
		}
		
		if (oldaddItems.size() > 0) {
			
			// One _id IN query fetches versions for all keys; a key whose row is gone gets "1",
			// the same fallback computeFingerprint(SyncItem) uses.
			HashMap<String, String> keyAndversionHashMap = computeFingerprint(oldaddItems);
				
			for(int i=0;i<oldaddItems.size();i++){
				String key = oldaddItems.get(i);
				if (keyAndversionHashMap.get(key) != null) {
					addItems.put(key, keyAndversionHashMap.get(key));
				}else {
					addItems.put(key, "1");
				}	
			}
			keyAndversionHashMap.clear();
			oldaddItems.clear();
		}		
		
        if (addItems.size() > 0) {
        	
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
        if(Log.isLoggable(2)){
        	Log.info(LOG_TAG, "setItemStatus cost :"+(System.currentTimeMillis() - begin));
        }

}
	
	/**
	 * Single-item form of setItemsStatus that writes to the store immediately; in modes 201 and
	 * 203 it calls computeFingerprint(SyncItem), so each key costs a full cursor scan.
	 */
	public void setItemStatus(String key, int itemStatus) throws TrackerException {		
		Log.trace("[CacheTracker.setItemStatus] " + key + "," + itemStatus);			
	
		if (syncMode == 201 || syncMode == 203) {
			SyncItem item = new SyncItem(key);
			mp.putString(key, computeFingerprint(item));
		} else if (isSuccess(itemStatus) && itemStatus != 3) {
  
			if(newItems.get(key) != null) {
			    
				String itemFP = (String)newItems.get(key);
				
				mp.putString(key, itemFP);
			} else if(updatedItems.get(key) != null) {

				String itemFP = (String)updatedItems.get(key);
			   	
				mp.putString(key, itemFP);
			}else if(deletedItems.get(key) != null) {
				
				mp.remove(key);
			}		    
		}		
	}
    
    /**
     * Returns _id to version for every requested key that still has a row; missing keys get no
     * entry and callers fill in "1". An exception from the query propagates, but a failure while
     * reading rows is swallowed and leaves the map partly filled.
     */
    protected HashMap<String,String> computeFingerprint(List<String> itemlist) {
		
		Log.trace(LOG_TAG, "computeFingerprint");

		HashMap<String,String> keyAndversionHashMap = new HashMap<String,String>();
		
		StringBuffer whereClause = new StringBuffer();
		String[] whereArgs = new String[itemlist.size()];
		// One placeholder per key, with the keys as bound arguments; for three keys the clause is
		// "_id in (?,?,?)".
		whereClause.append("_id in (");
		for(int i=0; i<itemlist.size(); i++) {
			whereClause.append("?");
			whereArgs[i] = String.valueOf(itemlist.get(i));
			if(i != itemlist.size()-1) 
				whereClause.append(",");
		}
		whereClause.append(")");
		Cursor c = null;
		String[] from1 = new String[] {
				"_id",
	            "title",
	            "url",
	            "parent"
	        };
		String[] from2 = new String[] {
				"_id",
	            "title",
	            "url",
	            "folderid"
	        };
		
		// The projection fixes the column order, so positions 0 to 3 below are _id, title, URL and
		// folder on either API level.
		if(Build.VERSION.SDK_INT >= 14){
			c = resolver.query(BookmarkManager.Bookmarks.CONTENT_URI, from1, whereClause.toString(), whereArgs, null);	
		}else{
			c = resolver.query(BookmarkManager.Bookmarks.CONTENT_URI, from2, whereClause.toString(), whereArgs, null);	
		}
		try {
    	    if (c != null && c.moveToFirst()) {
    	        do {
    	            String key = c.getString(0);
    	            String title = c.getString(1);
        	        String url   = c.getString(2);
        	        String folderid = c.getString(3);
        		    String fp = makeBookmarkVersion(title, url, folderid);
        		    keyAndversionHashMap.put(key, fp);
    	            
    	        } while (c.moveToNext());
    	    }
		} catch (Exception e) {
            
		} finally {
	    	if(c != null){
	    		c.close();
	    	}
		}

        return keyAndversionHashMap;
	}
    
    /**
	 * Remove the items from the tracker given the sync items
	 * 
	 * @param itemlist the SyncItems
	 */
	public boolean removeItem(List<SyncItem> itemlist) throws TrackerException {
		
		boolean res = true;
		
		Hashtable<String,String> addItems = new Hashtable<String, String>();
   	    Hashtable<String,String> updateItems = new Hashtable<String, String>();
		List<String> deleteItems = new ArrayList<String>();
		List<String> oldaddItems = new ArrayList<String>();
		

		for(int i=0; i<itemlist.size();i++){
			
			oldaddItems.add(itemlist.get(i).getKey());
			
		}
		// Versions for all items are fetched in one query before the switch, even for items about
		// to be deleted.
		HashMap<String, String> keyAndversionHashMap = computeFingerprint(oldaddItems);
		
		for(int i=0; i<itemlist.size();i++){
			// State 'N' stores the current version as an add, 'U' as an update, 'D' removes the
			// key; any other state is logged and makes the result false, but the other items are
			// still written.
			switch (itemlist.get(i).getState()) {
			case 'D':
				deleteItems.add(itemlist.get(i).getKey());
				break;
			case 'N':	
				try {
					if (keyAndversionHashMap.get(itemlist.get(i).getKey()) != null) {
						addItems.put(itemlist.get(i).getKey(), keyAndversionHashMap.get(itemlist.get(i).getKey()));
					}else{
						addItems.put(itemlist.get(i).getKey(), "1");
					}
				} catch (SyncException ex) {
					throw new TrackerException(ex.toString());
				}
				break;					
			case 'U':
				try {
					if (keyAndversionHashMap.get(itemlist.get(i).getKey()) != null) {
						updateItems.put(itemlist.get(i).getKey(), keyAndversionHashMap.get(itemlist.get(i).getKey()));
					}else{
						updateItems.put(itemlist.get(i).getKey(), "1");
					}
				} catch (SyncException ex) {
					throw new TrackerException(ex.toString());
				}
				break;

			default:
				Log.error(LOG_TAG, "Cache Tracker cannot remove item");
				res = false;
		}
			
		}
		if (addItems.size() > 0) {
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
	    
	    oldaddItems.clear();
	    keyAndversionHashMap.clear();
		return res;
	}
	
	/**
	 * Return true if there is a change in the underlying data-structure
	 * that is managed through the tracker
	 */
	public boolean hasChanges() {
		boolean result = false;		
		// Runs a full mode-200 comparison, which replaces syncMode and the three change tables, so
		// calling this mid-sync discards what the current session's begin collected.
		begin(200, false);		
		result |= getNewItemsCount() > 0;
		result |= getUpdatedItemsCount() > 0;
		result |= getDeletedItemsCount() > 0;		
		end();		
		return result;
	}
	
	/**
	 * Return count of deleted, updated, and new data-structures 
	 * that is managed through the tracker
	 */	
	public ChangeCount getChangeCount(){
		ChangeCount changeCount = new ChangeCount();
		// Same mode-200 pass as hasChanges, returning the three counts instead of a flag.
		begin(200, false);
		changeCount.setNewItemsCount(getNewItemsCount());
		changeCount.setUpdatedItemsCount(getUpdatedItemsCount());
		changeCount.setDeletedItemsCount(getDeletedItemsCount());
		end();
		return changeCount;
	}

	
}
