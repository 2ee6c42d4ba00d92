/*
 * Records which server items have been applied, in a MappingsPreferences store opened under the
 * name cloudcontact. Keys of new and updated items are written with the value "0", and keys of
 * deleted items are removed. removeBatchItem does this for a whole list in up to three bulk writes
 * and is what CloudContactSyncSource.applyChanges calls after its commit; removeItem does the same
 * for a single item. begin resets the three inherited change tables, and hasChanges reports no
 * local changes.
 */
package com.gallavio.android.source.pim.cloudcontact;

import android.content.Context;

import com.zalrelor.android.sync.provider.preferences.MappingsPreferences;
import com.gallavio.android.source.AndroidChangesTracker;
import com.gallavio.sync.SyncException;
import com.gallavio.sync.SyncItem;
import com.gallavio.sync.client.CacheTracker;
import com.gallavio.sync.client.TrackerException;
import com.gallavio.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class CloudContactVCacheTracker extends CacheTracker implements AndroidChangesTracker {
	
    private final String LOG_TAG = "CloudContactVCacheTracker";
    private Context mContext;
    private MappingsPreferences mp;
    
    public CloudContactVCacheTracker(Context context) {
        mContext = context;
        mp = new MappingsPreferences(mContext, "cloudcontact");
       
    }
    
    @Override
    public void begin(int syncMode, boolean fastSync) throws TrackerException {
    	Log.trace(LOG_TAG, "begin");
        // begin only records the mode and creates empty tables; it loads nothing from the mapping
        // store.
        this.syncMode = syncMode;
        newItems = new Hashtable<>();
        updatedItems = new Hashtable<>();
        deletedItems = new Hashtable<>();
    }
    
    @Override
    protected String computeFingerprint(SyncItem item) {
    	Log.trace(LOG_TAG, "computeFingerprint");
    	
    	// Every item gets the same fingerprint, so fingerprints never tell one version of an item
    	// from another.
    	return "1";
    }
    
    @Override
    public boolean removeItem(SyncItem item) throws TrackerException {
        boolean result;
        // New and updated items are written the same way, with "0". Only deletes remove the key,
        // and any other state returns false without touching the store.
        switch (item.getState()) {
            case SyncItem.STATE_DELETED:
                mp.remove(item.getKey());
                result = true;
                break;
            case SyncItem.STATE_NEW:
                try {
                    mp.putString(item.getKey(), "0");
                    result = true;
                } catch(SyncException ex) {
                    throw new TrackerException(ex.toString());
                }
                break;
            case SyncItem.STATE_UPDATED:
                try {
                    mp.putString(item.getKey(), "0");
                    result = true;
                } catch(SyncException ex) {
                    throw new TrackerException(ex.toString());
                }
                break;
            default:
                Log.error(LOG_TAG, "CloudContactVCacheTracker cannot remove item");
                result = false;
                break;
        }
        return result;
    }
    
    @Override
    public void setItemStatus(String key, int status) throws TrackerException {
        Log.trace("[CacheTracker.setItemStatus] " + key + "," + status);

        if (syncMode == 201 || syncMode == 203) {
            // Nothing to be done for these sync modes.
        } else {
            if (!isSuccess(status)) {
                return;
            }
            if (status != 3 &&
                    newItems.get(key) == null &&
                    updatedItems.get(key) == null &&
                    deletedItems.get(key) == null) {
                // No cached status is kept for this item.
            }
        }
    }

	protected HashMap<String, String> computeFingerprint() {
		Log.trace(LOG_TAG, "computeFingerprint item list");
		HashMap<String, String> keyAndversionHashMap = new HashMap<String, String>();
		return keyAndversionHashMap;
	}

	@Override
	public boolean hasChanges() {
		return false;
	}

	@Override
	public ChangeCount getChangeCount() {
		return null;
	}
	
	public boolean removeBatchItem(List<SyncItem> itemlist) throws TrackerException {
        boolean result = true;
        // These locals hide the inherited newItems table of the same name, so the tables created
        // in begin are not changed by this method.
        Hashtable<String, String> newItems = new Hashtable<String, String>();
        Hashtable<String, String> updateItems = new Hashtable<String, String>();
        List<String> deleteItemKeys = new ArrayList<String>();
        // Hashtable.put throws NullPointerException for a null key, so every new or updated item
        // must carry a key. A key listed twice is written only once.
        for(int i = 0;i < itemlist.size();i++){
            switch (itemlist.get(i).getState()) {
                case SyncItem.STATE_DELETED:
                	deleteItemKeys.add(itemlist.get(i).getKey());
                    break;
                case SyncItem.STATE_NEW:
                    try {
                    	newItems.put(itemlist.get(i).getKey(), "0");
                    } catch(SyncException ex) {
                        throw new TrackerException(ex.toString());
                    }
                    break;
                case SyncItem.STATE_UPDATED:
                    try {
                    	updateItems.put(itemlist.get(i).getKey(), "0");
                    } catch(SyncException ex) {
                        throw new TrackerException(ex.toString());
                    }
                    break;
                default:
                    Log.error(LOG_TAG, "Cache Tracker cannot remove item");
                    // An unknown state only sets the result to false; the other items in the list
                    // are still written.
                    result = false;
                    break;
            }
        }
        
        // Writes happen only after the whole list is sorted: new keys through putAll, then updates
        // through updateBatch, then deletes through removeBatch, and each step runs only when its
        // collection is non-empty.
        if (newItems.size() > 0) {
        	mp.putAll(newItems);
        	newItems.clear();
        }
        if (updateItems.size() > 0) {
        	mp.updateBatch(updateItems);
        	updateItems.clear();
        }
        if (deleteItemKeys.size() > 0) {
        	mp.removeBatch(deleteItemKeys);
        	deleteItemKeys.clear();
        }
        
        return result;
    }

}
