/*
 * Change tracker that stores one mapping entry per cloud contact in a MappingsPreferences store
 * named "cloudcontact". Items that were applied are recorded by their state: new and updated keys
 * are written with the value "0", and deleted keys are removed. This happens one item at a time
 * through removeItem, or grouped through removeBatchItem, which
 * CloudContactSyncSource.applyChanges calls after a commit. begin must run first, because it
 * records the sync mode and creates the three change tables. The tracker never reports local
 * changes: every fingerprint is "1", hasChanges is false and getChangeCount returns null.
 */
package com.gallavio.sync.source.pim.cloudcontact;

import android.content.Context;

import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.dao.MappingsPreferences;
import com.gallavio.sync.ChangeTracker;
import com.gallavio.sync.AbstractTracker;
import com.gallavio.sync.SyncException;
import com.gallavio.sync.source.excpetion.TrackerException;
import com.gallavio.sync.SyncItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class CloudContactVCacheTracker extends AbstractTracker implements
        ChangeTracker {

    private final String LOG_TAG = "CloudContactVCacheTracker";

    private MappingsPreferences mp;

    private Context mContext;

    public CloudContactVCacheTracker(Context context) {
        mContext = context;
        // Every instance reads and writes the same store name, so all instances share one set of
        // mappings.
        mp = new MappingsPreferences(mContext, "cloudcontact");
    }

    @Override
    public void begin(int syncMode, boolean first) throws TrackerException {

        Log.trace(LOG_TAG, "begin");
        this.syncMode = syncMode;

        // Fresh tables are created for each sync, so nothing carries over from the previous sync.
        newItems = new Hashtable();
        updatedItems = new Hashtable();
        deletedItems = new Hashtable();

    }

    @Override
    protected String computeFingerprint(SyncItem item) {

        Log.trace(LOG_TAG, "computeFingerprint");
        // Every item gets the same fingerprint, "1".
        return "1";
    }

    @Override
    public boolean removeItem(SyncItem syncItem) throws TrackerException {
        boolean result = true;
        switch (syncItem.getState()) {

            case SyncItem.STATE_DELETED:
                mp.remove(syncItem.getKey());
                break;
            case SyncItem.STATE_NEW:
                try{
                    mp.putString(syncItem.getKey(), "0");
                }catch (SyncException e){
                    throw new TrackerException(e.toString());
                }
                break;

            case SyncItem.STATE_UPDATED:
                try{
                    mp.putString(syncItem.getKey(), "0");
                }catch (SyncException e){
                    throw new TrackerException(e.toString());
                }
                break;

            // An item with an unknown state is logged and returns false, and nothing is written
            // for it.
            default:
                Log.error(LOG_TAG, "CloudContactVCacheTracker cannot remove item");
                result = false;
        }
        
        return result;
    }

    @Override
    public void setItemStatus(String key, int status) throws TrackerException {
        Log.trace("[CacheTracker.setItemStatus] " + key + "," + status);


        if (syncMode == 201
                || syncMode == 203) {
            return;
        }
        if (!isSuccess(status) || status == 3) {
            return;
        }

        if(newItems.get(key) != null || updatedItems.get(key) != null 
        		|| deletedItems.get(key) != null)
        	return;

    }

    protected HashMap<String, String> computeFingerprint() {
        Log.trace(LOG_TAG, "computeFingerprint item list");
        return new HashMap<String, String>();
    }

    /**
     * Sorts the items into three groups by state and then makes at most three store calls (putAll,
     * updateBatch, removeBatch), however many items there are. Unknown states make the method
     * return false, but the other items are still written. A key repeated within the new or
     * updated group keeps one entry, while repeated delete keys all stay in the list.
     */
    public boolean removeBatchItem(List<SyncItem> items) throws TrackerException{
    	boolean result = true;
        Hashtable<String, String> added = new Hashtable<String, String>();
        Hashtable<String, String> updated = new Hashtable<String, String>();
        List<String> removed = new ArrayList<String>();
    	for(int i = 0; i < items.size(); i++) {
    		switch(items.get(i).getState()) {
    		case SyncItem.STATE_NEW:
                try{
                	added.put(items.get(i).getKey(), "0");
                }catch (SyncException e){
                    throw new TrackerException(e.toString());
                }
                break;

            case SyncItem.STATE_UPDATED:
                try{
                	updated.put(items.get(i).getKey(), "0");
                }catch (SyncException e){
                    throw new TrackerException(e.toString());
                }
                break;
            case SyncItem.STATE_DELETED:
            	removed.add(items.get(i).getKey());
                break;
            

            default:
                Log.error(LOG_TAG, "Cache Tracker cannot remove item");
                result = false;
    		}
    	}
    	
    	// Nothing is written until the whole list has been scanned, so a TrackerException thrown
    	// during the scan leaves the store unchanged.
    	if(added.size() > 0) {
    		mp.putAll(added);
    		added.clear();
    	}
    	if(updated.size() > 0) {
    		mp.updateBatch(updated);
    		updated.clear();
    	}
    	if(removed.size() > 0) {
    		mp.removeBatch(removed);
    		removed.clear();
    	}
    	
    	return result;
    }
    
	@Override
	public boolean hasChanges() {
		// Always false: this tracker never reports local changes of its own.
		return false;
	}

	@Override
	public ChangeTracker.ChangeCount getChangeCount() {
		return null;
	}
}
