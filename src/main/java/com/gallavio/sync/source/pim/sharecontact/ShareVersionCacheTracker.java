/*
 * Keeps a per-contact cache of raw contact versions in a preferences-backed mapping store and
 * diffs it against the Android contacts provider to classify contacts as new, updated or deleted.
 * begin() resets the three item tables and, for incremental modes, runs a merge of the cache
 * against a cursor of raw contacts, with both sorted by id. The sync engine then reports per-item
 * results through setItemStatus or setItemsStatus, and those results write the recorded versions
 * back into the store. removeItem, hasChanges and getChangeCount are further entry points that
 * reuse the same store and fingerprint queries.
 */
package com.gallavio.sync.source.pim.sharecontact;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.dao.MappingsPreferences;
import com.zalrelor.android.dao.configration.DbUtil;
import com.gallavio.sync.ChangeTracker;
import com.gallavio.sync.AbstractTracker;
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

public class ShareVersionCacheTracker extends AbstractTracker implements ChangeTracker {

	private final String LOG_TAG = "VersionCacheTracker";
    
    /**
     * Cache store keyed by raw contact id; each value is "version-starred", a bare version written
     * by older entries, or "1" when the contact could not be read.
     */
    public MappingsPreferences mp;
    private ContentResolver resolver;
    private Uri uri ;
    private Context mContext ;
    
    /** Creates a new instance of ShareVersionCacheTracker */
    public ShareVersionCacheTracker(Context context) {
        super();
        mContext = context;
        
        mp = new MappingsPreferences(mContext, "sharecontacts");
        
        resolver = mContext.getContentResolver();
     	 // Base raw contacts URI shared by the merge query and the single-item fingerprint query.
     	 uri  = RawContacts.CONTENT_URI;
    }

    /**
     * Called by the SyncEngine before performing sync or cache invalidation
     * operations. If incremental is true then the tracker computes the changes
     * since the last synchronization. If incremental is false or it the first
     * synchronization the tracker returns all the items.
     * 
     * @param syncMode
     *            the sync mode code.
     * @param incremental
     *            if false force all the items as new items otherwise compute the
     *            changes since the last synchronization.
     * @throws TrackerException
     *             in case of error.
     */
    @Override
    public void begin(int syncMode, boolean incremental) throws TrackerException {
		if (Log.isLoggable(4)) {
			Log.trace(LOG_TAG, "begin");
		}
	
		// May be null; computeIncrementalChanges then skips the account filter unless the Xiaomi
		// branch applies.
		Account account = DbUtil.getFirstContactAccount(mContext);
        
        this.syncMode = syncMode;
        // Fresh tables on every call, so counts read after begin reflect only this computation.
        newItems = new Hashtable<String, String>();
        updatedItems = new Hashtable<String, String>();
        deletedItems = new Hashtable<String, String>();

        // Modes 200, 202 and 204 always diff against the cache; 201, 203 and 205 are refresh modes
        // handled below.
        if (syncMode == 200 || syncMode == 202 || syncMode == 204) {
            // compare the known items with the current contacts
        	computeIncrementalChanges(account);
        } else if (syncMode == 201 || syncMode == 203 || syncMode == 205) {
            // For a full refresh, or always for mode 205, the store is wiped and no diff runs, so
            // all three tables stay empty.
            if (!incremental || syncMode == 205) {
                // Clear the mappings data store
                mp.clear();
            } else { // incremental refresh
            	// An incremental refresh still runs the merge, but then drops the new and deleted
            	// tables, leaving only updates visible to hasChangedSinceLastSync.
            	computeIncrementalChanges(account);
                // only the updated items are kept for an incremental refresh
                this.newItems = null;

                this.deletedItems = null;
            }
        }
    }


    /**
     * Indicates if the item with the given key has changed since the last sync.
     * 
     * @param itemKey
     *            the item's key
     * @param lastSync
     *            time of last sync. It is ignored by this implementation.
     * @return true if and only if the item has changed since last sync, false
     *         otherwise.
     */
    @Override
    public boolean hasChangedSinceLastSync(String itemKey, long lastSync) {
        // The lastSync argument is ignored; the answer comes only from the updated table filled by
        // the last begin.
        return ((updatedItems!= null) && (updatedItems.get(itemKey) != null));
    }

    /**
     * @return true as this tracker type supports resume.
     */
    @Override
    public boolean supportsResume() {
        return true;
    }

    /**
     * Compute the incremental changes by comparing the cached versions with
     * the raw contacts. The newItems, updatedItems and deletedItems internal
     * structures are modified.
     * 
     * @param account the contact account to restrict the query to
     */
    private void computeIncrementalChanges(Account account) 
    {	
        // Only id, version, deleted flag and starred are needed to classify a row and build its
        // "version-starred" value.
        String[] projection = new String[]{ContactsContract.RawContacts._ID, ContactsContract.RawContacts.VERSION, ContactsContract.RawContacts.DELETED, ContactsContract.RawContacts.STARRED};
         
        StringBuffer where = new StringBuffer();
        // selectionArgs stays null for the Xiaomi branch and for the case where no clause is
        // appended; only the account branch binds its two placeholders.
        String[] selectionArgs = null;
        // On Xiaomi models whose name contains "mi" or "hm" only these account types are queried
        if("xiaomi".equalsIgnoreCase(Build.MANUFACTURER) && (Build.MODEL.toLowerCase().contains("mi") || Build.MODEL.toLowerCase().contains("hm"))){
        	where.append("(");
	        where.append(ContactsContract.RawContacts.ACCOUNT_TYPE).append("=").append("'").append("com.xiaomi").append("'");
	        where.append(" OR ");
	        where.append(ContactsContract.RawContacts.ACCOUNT_TYPE).append("=").append("'").append("com.android.contacts.default").append("'");
	        where.append(" OR ");
	        where.append(ContactsContract.RawContacts.ACCOUNT_TYPE).append("=").append("'").append("com.selrelia.coolwind").append("'");
	        where.append(")");
			
		}else if(account!=null && !account.type.equalsIgnoreCase("com.selrelia.coolwind")){
			where.append("(");
	        where.append("(");
	        where.append(ContactsContract.RawContacts.ACCOUNT_NAME).append("=?");
			where.append(" AND ");
			where.append(ContactsContract.RawContacts.ACCOUNT_TYPE).append("=?");
			where.append(")");
			
			where.append(" OR ");
	        where.append(ContactsContract.RawContacts.ACCOUNT_NAME).append("=").append("''");
			
			where.append(" OR ");
	        where.append(ContactsContract.RawContacts.ACCOUNT_NAME).append(" is null");
			where.append(")");
			// Binds name and type, so the account branch matches that account's rows plus rows
			// whose account name is empty or null.
			selectionArgs = new String[]{account.name, account.type};
		}
        // Ascending id order is required by the merge below, which advances cursor and cache in
        // step and compares keys numerically.
        Cursor cursor = resolver.query(uri, projection,  where.toString(), selectionArgs, RawContacts._ID +" ASC");
        LinkedHashMap<String, String> map=null;
        try{
        	int iKey = cursor.getColumnIndexOrThrow(RawContacts._ID);
            int iVersion = cursor.getColumnIndexOrThrow(RawContacts.VERSION);
            int iDeleted = cursor.getColumnIndexOrThrow(RawContacts.DELETED);
            int iStarred = cursor.getColumnIndexOrThrow(RawContacts.STARRED);
            
            boolean fetchNext = true;
            
            // The merge assumes this map iterates in ascending numeric key order, matching the
            // cursor; any other order would mislabel contacts as new or deleted.
            map = (LinkedHashMap<String, String>)mp.getAll();
            Iterator<Map.Entry<String, String>> entries = map.entrySet().iterator();
            Map.Entry<String, String> entry = null;
            String keyFromCahce = "";
            String versionFromCache = "";
            // For an empty cursor isAfterLast is true right away, so every cached entry is
            // reported as deleted.
            cursor.moveToFirst();
            String keyFromContentProvider = null;
            String versionFromContentProvider = null;
            String starredFromCache = "";
            String starredFromContentProvider = "";
            // cached entries and cursor rows are walked side by side
            while( entries.hasNext() || !fetchNext ) {
            	// fetchNext is false only when the previous cursor row was new and the current
            	// cache entry still waits to be matched, so the entry is reused instead of taking
            	// the next one.
            	if(fetchNext){
            		entry = entries.next();
                    keyFromCahce = entry.getKey();
                    String value=entry.getValue();
                    // Splits on the first dash: "12-1" gives version "12" and starred "1"; a value
                    // with no dash gives an empty starred part.
                    if(value.contains("-")){
                    	 versionFromCache = value.substring(0, value.indexOf("-"));
                         starredFromCache = value.substring(value.indexOf("-")+1);
                    }else{
                    	versionFromCache=value;
                    	 starredFromCache = "";
                    }
            	}
            	if(!cursor.isAfterLast()) {
            		keyFromContentProvider =  cursor.getString(iKey);
                    versionFromContentProvider = cursor.getString(iVersion);
                    starredFromContentProvider = cursor.getString(iStarred);
                    int isDeleted = cursor.getInt(iDeleted);
                    
                    // Equal keys mean the contact is both cached and present in the provider, so
                    // it can only be unchanged, updated or deleted.
                    if (keyFromContentProvider.equals(keyFromCahce)) {
                    	
                        if(isDeleted == 1) {
                        	Log.debug(LOG_TAG, "Found a deleted item with key: "+keyFromCahce);
                            deletedItems.put(keyFromCahce, versionFromCache);
                        } else {
	                        if (!versionFromCache.equals(versionFromContentProvider)) {
	                        	Log.debug(LOG_TAG, "Found an updated item with key: "+keyFromContentProvider);
	                        	// Only a higher provider version counts as an update; if the
	                        	// cached version is numerically greater, nothing is recorded for
	                        	// this key.
	                        	if(Long.parseLong(versionFromCache)<Long.parseLong(versionFromContentProvider)){
	                        		updatedItems.put(keyFromContentProvider, versionFromContentProvider+"-"+starredFromContentProvider);
	                        	}
	                            Log.debug(LOG_TAG, "Found an updated item with version: "+versionFromCache+","+versionFromContentProvider);
	                        }else if (versionFromCache.equals(versionFromContentProvider) ){
	                        	// A cached value without a starred part is rewritten in place with
	                        	// the current starred flag and is not reported as changed.
	                        	if(TextUtils.isEmpty(starredFromCache)) {
	                        		mp.putString(keyFromContentProvider, versionFromContentProvider+"-"+starredFromContentProvider);
	                        	}else{
	                        		// With equal versions, a change in the starred flag alone
	                        		// marks the contact as updated.
	                        		if(!starredFromCache.equals(starredFromContentProvider)){
	                                	Log.debug(LOG_TAG, "Found an updated item with key: "+keyFromContentProvider);
	                                		updatedItems.put(keyFromContentProvider, versionFromContentProvider+"-"+starredFromContentProvider);
	                                	Log.info(LOG_TAG, "Found an updated item with version: "+versionFromCache+","+versionFromContentProvider);
	                                }
	                        	}
	                        }
                        }
                        // Both sides advance after a match, so the next iteration reads a fresh
                        // cache entry and the next row.
                        cursor.moveToNext();
                        fetchNext = true;
                    } else {
                    		// Example: cache ids 1, 3, 4 against rows 1, 2, 4. Row 2 is lower than
                    		// cache key 3, so it is new and the cursor moves on; next, cache key 3
                    		// is lower than row 4, so 3 is deleted and key 4 is then matched.
                    		if (Long.parseLong(keyFromCahce)>Long.parseLong(keyFromContentProvider)) {
                                if (isDeleted!=1) {
                                	 Log.debug(LOG_TAG, "Found a new item with key: "+keyFromContentProvider);
                                    newItems.put(keyFromContentProvider, versionFromContentProvider+"-"+starredFromContentProvider);
                                } 
                                cursor.moveToNext();
                                fetchNext = false;
                        } else {
                        	 Log.debug(LOG_TAG, "Found a deleted item with key: "+keyFromContentProvider);
                            // A cache key lower than the current row has no provider row left to
                            // match it, so it is deleted and the cursor stays put for the next
                            // cache entry.
                            deletedItems.put(keyFromCahce, versionFromCache);
                            fetchNext = true;
                        }
                    	
                    }
                } else {
                	 Log.debug(LOG_TAG, "Found a deleted item with key: "+keyFromContentProvider);
                    // After the cursor is exhausted, each remaining cache entry, pending or not,
                    // is recorded as deleted.
                    deletedItems.put(keyFromCahce, versionFromCache);
                    fetchNext = true;
                }
            }
            
            // Rows left after the cache runs out are absent from the cache; rows flagged deleted
            // are skipped rather than reported as new.
            while (!cursor.isAfterLast()) {
            	 keyFromContentProvider =  cursor.getString(iKey);
                 versionFromContentProvider = cursor.getString(iVersion);
                 starredFromContentProvider = cursor.getString(iStarred);
                int isDeleted = cursor.getInt(iDeleted);
                if(isDeleted != 1) {
                	Log.debug(LOG_TAG, "Found a new item with key: "+keyFromContentProvider);
                    newItems.put(keyFromContentProvider, versionFromContentProvider+"-"+starredFromContentProvider);
                }
                cursor.moveToNext();
            }
        }finally{
        	// Runs whether the merge finishes or throws, clearing the map returned by the store
        	// and closing the cursor.
        	if(map!=null){
        		map.clear();
        	}
        	if(cursor!=null) cursor.close();
        }
    
    }

    /**
     * Compute the fingerprint of the given item
     * 
     * @return the fingerprint of the given item
     */
    @Override
    protected String computeFingerprint(SyncItem item) {
    	if(Log.isLoggable(4)) {
			Log.trace(LOG_TAG, "computeFingerprint");
		}
    	
        Cursor cursor = null;
        String[] projection = new String[]{ContactsContract.RawContacts.VERSION , ContactsContract.RawContacts.STARRED};
      
        try {
        	// Looks up one raw contact by its id, with the key quoted inside the selection string
        	// itself.
        	cursor = resolver.query(uri, projection,"_id = \"" + item.getKey()+"\"" , null, null);
            if(cursor.getCount() > 0) {
            	cursor.moveToFirst();
                // The fingerprint uses the same "version-starred" format that the merge compares
                // against.
                return cursor.getString(0) + "-" + cursor.getString(1);
            }
        } catch(Exception ex) { 
        	ex.printStackTrace();
        }finally{
        	if(cursor != null) {
        		cursor.close();
            }
        }
        
        // Returned when no row matches or the query throws, so a missing contact is stored with
        // version "1".
        return "1";
    }

    /**
     * This method is called to notify a list of items status from the sync
     * engine.
     * 
     * @param itemsStatus
     *            vector containing the items status objects
     * @throws TrackerException
     *             in case of error.
     */
    @Override
    public void setItemsStatus(Vector itemsStatus) throws TrackerException {

		long start = System.currentTimeMillis();
		// New, updated and deleted keys are collected first and then written as three batches
		// after the loop, instead of one store write per item.
		Hashtable ks = new Hashtable();
		Hashtable us = new Hashtable();
		List<String> ds = new ArrayList<String>();
		List<String> versionList=new ArrayList<String>();
		for (int i = 0; i < itemsStatus.size(); i++) {
    		ItemStatus itemStatus = (ItemStatus)itemsStatus.elementAt(i);
    		String key = itemStatus.getKey();
    		int status = itemStatus.getStatus();
    		// In refresh modes 201 and 203, status is ignored and every reported key is
    		// re-fingerprinted from the provider, because the new and deleted tables may be null
    		// here.
    		if(syncMode == 201 || syncMode == 203) {
    			versionList.add(key);
    			
    		} else {
    	    	// Status 3 is excluded even when isSuccess accepts it. Lookups go new, then
    	    	// updated, then deleted, so a key found in two tables is handled only by the
    	    	// first.
    	    	if (isSuccess(status) && status != 3) {
	                if( newItems.get(key) != null ) {
	                	//store the new version of the items
	                	String version = newItems.get(key);
	                	ks.put(key, version);
	                	
	                } else if( updatedItems.get(key) != null ) {
	                	//store the new version of the items
	                	String version = updatedItems.get(key);
	                	us.put(key, version);
	                	
	                } else if (deletedItems.get(key) != null) {
	                	//if there is a ok status of an item on the map of deletedItems we delete that item from the mappings
	                	ds.add(key);
	                }
    	    	} else if (status == 419) {
    	    		// Status 419 removes a mapping only for keys in the deleted table; the null
    	    		// check covers the incremental refresh case, where that table is dropped.
    	    		if(deletedItems != null && deletedItems.get(key) != null) {
		    	    	Log.info(LOG_TAG, "setItemsStatus(Vector itemsStatus) itemStatus is 419 remove this mapping!");
		    	    	ds.add(key);
    	    		}
				}
    		}
    	}
		
		if(versionList.size()>0){
				
			// One IN query covers all keys; ids the query does not return get version "1".
			HashMap<String, String> hashMap = computeFingerprint(versionList,null);
			for (int i = 0; i < versionList.size(); i++) {
				String item=versionList.get(i);

				if(hashMap.get(item)!=null){
					String version=hashMap.get(item);
					ks.put(item, version);
				}else{
					String version="1";
					ks.put(item, version);
				}
			}
			
			hashMap.clear();
			versionList.clear();
		}
		
		// New values are added, updates replace existing values and deletions remove keys, each
		// only when its batch is non-empty.
		if(ks.size()>0){
			mp.putAll(ks);
			ks.clear();
		}
	if(us.size()>0) {
			mp.updateBatch(us);
			us.clear();
		}
		if(ds.size()>0){
			mp.removeBatch(ds);
			ds.clear();
		}
		if (Log.isLoggable(2)) {
			long end = System.currentTimeMillis();
			Log.info(LOG_TAG, "setItemStatus cost :" + (end - start));
		}
	}
    
    
    /**
     * This method is called to notify the item status from the sync engine.
     * 
     * @param key
     *            the item key
     * @param itemStatus
     *            the item status
     * @throws TrackerException
     *             in case of error.
     */
    @Override
    public void setItemStatus(String key, int itemStatus) throws TrackerException {
    	if(Log.isLoggable(4)) {
			Log.trace(LOG_TAG, "setItemStatus " + key + "," + itemStatus);
		}

    	// rejects keys that are not numeric
    	Long.parseLong(key);

    	// Refresh modes store a fresh fingerprint for every reported key, whatever its status;
    	// parseLong above has already rejected non-numeric keys before any write.
    	if(syncMode == 201 || syncMode == 203) {
    		SyncItem item = new SyncItem(key);
    		String version = computeFingerprint(item);
    		mp.putString(key, version);
    	} else {
	    	// Same rules as setItemsStatus, but each outcome is written to the store immediately.
	    	if (isSuccess(itemStatus) && itemStatus != 3) {
	            if( newItems.get(key) != null ) {
	            	//store the new version of the items
	            	String version = newItems.get(key);
	            	mp.putString(key, version);
	                } else if( updatedItems.get(key) != null ) {
	                	//store the new version of the items
	                	String version = updatedItems.get(key);
	                	mp.putString(key, version);
	                } else if (deletedItems.get(key) != null) {
	                	//if there is a ok status of an item on the map of deletedItems we delete that item from the mappings
	                	mp.remove(key);
	                }
	    	} else if (itemStatus == 419) {
	    		// Removes the mapping on status 419 only when the key was classified as deleted.
	    		if(deletedItems != null && deletedItems.get(key) != null) {
		    		Log.info(LOG_TAG, "setItemStatus(String key, int itemStatus) itemStatus is 419 remove this mapping!");
		    	    	mp.remove(key);
	    		}
			}
    	}
    }

    /**
     * Returns a copy of the URI with the CALLER_IS_SYNCADAPTER query parameter set to true; the
     * given URI is left as it is.
     */
    protected Uri addCallerIsSyncAdapterFlag(Uri uri) {
    	Uri.Builder b = uri.buildUpon();
        b.appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true");
        return b.build();
    }
    
    /**
     * A quick way to test whether the item set is non-trivial 
     * @return true if there are new, updated or deleted items
     */
    @Override
    public boolean hasChanges(){
        boolean ret = false;
        // Runs a full begin in mode 200, so it replaces the current item tables and may rewrite
        // cached entries that lack a starred flag; unlike getChangeCount, it does not call end().
        begin(200, false);
        ret |= (getNewItemsCount()>0);
        ret |= (getUpdatedItemsCount()>0);
        ret |= (getDeletedItemsCount()>0);
        return ret;
    }
    
    /**
     * Reads version and starred state of the given raw contacts. Versions of
     * ids contained in updateList are increased by 2.
     */
    protected HashMap<String, String>  computeFingerprint(List<String> idlist,ArrayList<String> updateList) {
    	Log.info(LOG_TAG, "computeFingerprint item list");
    	if(idlist!=null && updateList!=null){
    		Log.info(LOG_TAG, "itemlist size :"+idlist.size()+" idlist size: "+updateList.size());
    	}
    	
    	HashMap<String, String> hashMap = new HashMap<String, String>();
    	StringBuffer append = new StringBuffer();
    	// Ids are joined directly into the clause, so ["4","9"] gives "_id in (4,9)".
    	append.append(ContactsContract.RawContacts._ID+" in (");
    	for (int i = 0; i < idlist.size(); i++) {
    		String item=idlist.get(i);
    		append.append(item);
    		if(i!=idlist.size()-1){
    			append.append(",");
    		}
    	}
    	append.append(")");
    	String[] projection = new String[]{ContactsContract.RawContacts._ID , ContactsContract.RawContacts.VERSION , ContactsContract.RawContacts.STARRED};
        Cursor cursor = null;
        try {
        	cursor = mContext.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, projection,append.toString() , null, null);
        	if ((cursor != null)&&(cursor.moveToFirst()))
			do {
				String id = cursor.getString(cursor.getColumnIndex(ContactsContract.RawContacts._ID));
				Long version=cursor.getLong(cursor.getColumnIndex(ContactsContract.RawContacts.VERSION));
				// Ids listed in updateList get their version raised by 2; version 4 with starred
				// "0" becomes "6-0".
				if(updateList!=null && updateList.contains(id)){
					version=version+2;
				}
				String starred = cursor.getString(cursor.getColumnIndex(ContactsContract.RawContacts.STARRED));
				hashMap.put(""+id, version+"-"+starred);
			} while (cursor.moveToNext());
        }catch (Exception e) {
        	 // A failed query is logged and returns whatever entries were collected before the
        	 // failure, which may be none.
        	 Log.error(LOG_TAG, "computeFingerprint : ", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return hashMap;
    }
    
    /**
     * Records versions for a batch of items by their state: new and updated items get provider
     * fingerprints, or "1" if missing, and deleted items lose their mapping. Returns false if any
     * item has another state.
     */
    public boolean removeItem(List<SyncItem> itemTrackerList ,ArrayList<String> updateList) 
    	throws TrackerException {
    	boolean trackerResult = true;
        Hashtable ks = new Hashtable();
        Hashtable us = new Hashtable();
        List<String> ds = new ArrayList<String>();
        List<String> idlist=new ArrayList<String>();
        for (int i = 0; i < itemTrackerList.size(); i++) {
        	idlist.add(itemTrackerList.get(i).getKey());
		}
        
        // Fingerprints are fetched once for all keys before classifying, and updateList bumps the
        // listed versions as described in computeFingerprint.
        HashMap<String, String> hashMap = computeFingerprint(idlist,updateList);
        
        
        try {
            for (int i = 0; i < itemTrackerList.size(); i++) {
                // getState can throw SyncException, which is rethrown as TrackerException; since
                // writes happen only after the loop, the store is then left unchanged.
                char type = itemTrackerList.get(i).getState();

                if (type == SyncItem.STATE_NEW) {
                	
                		if(hashMap.get(itemTrackerList.get(i).getKey())!=null){
                			String version=hashMap.get(itemTrackerList.get(i).getKey());
                			ks.put(itemTrackerList.get(i).getKey(), version);
                		}else{
                			String version="1";
                			ks.put(itemTrackerList.get(i).getKey(), version);
                		}
                	
                    
                } else if (type == SyncItem.STATE_UPDATED) {
                	
                	if(hashMap.get(itemTrackerList.get(i).getKey())!=null){
            			String version=hashMap.get(itemTrackerList.get(i).getKey());
            			us.put(itemTrackerList.get(i).getKey(), version);
            		}else{
            			String version="1";
            			us.put(itemTrackerList.get(i).getKey(), version);
            		}
                    
                } else if (type == SyncItem.STATE_DELETED) {
                	ds.add(itemTrackerList.get(i).getKey());
                    
                } else {
                	 Log.error(LOG_TAG, "Cache Tracker cannot remove item");
                    // An unknown state is logged and reflected in the result, but the loop
                    // continues and the other items are still written.
                    trackerResult = false;
                }
            }
        } catch (SyncException ex) {
            throw new TrackerException(ex.toString());
        }
            
            // Batches are applied only after every item has been classified.
            if(ks.size()>0){
    			mp.putAll(ks);
    			ks.clear();
    		}
    		if(us.size()>0){
    			mp.updateBatch(us);
    			us.clear();
    		}
    		if(ds.size()>0){
    			mp.removeBatch(ds);
    			ds.clear();
    		}
    		hashMap.clear();
        return trackerResult;
    }
    
    /**
     * Copies the given id-to-value pairs into the store as they are, with no fingerprint lookup.
     */
    public void insertMapping(Map<String, String>  map) {
        	mp.putAll(map);
    }
    
    /**
     * Empties the store, so the next incremental begin reports every provider contact as new.
     */
    public void deleteMappings(){
        	mp.clear();
    }

	@Override
	public ChangeTracker.ChangeCount getChangeCount() {
		ChangeTracker.ChangeCount changeCount = new ChangeTracker.ChangeCount();
		// Recomputes the diff in mode 200 to read the counts, then calls end(); the item tables
		// from any earlier begin are replaced.
		begin(200, false);
		changeCount.setNewItemsCount(getNewItemsCount());
		changeCount.setUpdatedItemsCount(getUpdatedItemsCount());
		changeCount.setDeletedItemsCount(getDeletedItemsCount());
		end();
		return changeCount;
	}
}
