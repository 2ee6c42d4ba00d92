/*
 * Keeps a server-side store of shared contact groups in step with a local one by driving a
 * ShareContactGroupManager inside transactions. Incremental changes arrive as SyncItem vectors in
 * applyChanges; each one is applied, then committed, and the keys the manager returns are attached
 * to new items before the tracker is updated. Bulk transfers use insertData and updateData, which
 * run in three calls, step 0 then 1 then 2, and post progress events while they go. The guid list,
 * the counters and the manager's allNewKeys are shared across those calls. They feed getC2SMapping
 * and are cleared by endSync or syncFailed.
 */
package com.gallavio.sync.source.pim.sharecgroup;

import android.content.Context;
import android.text.TextUtils;

import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.dao.configration.Configuration;
import com.zalrelor.android.sync.business.SlowSyncReport;
import com.gallavio.common.codec.ContactGroup;
import com.gallavio.common.codec.model.common.ParseException;
import com.gallavio.sync.ChangesTracker;
import com.gallavio.sync.SourceConfig;
import com.gallavio.sync.SyncResultEvent;
import com.gallavio.sync.SyncException;
import com.gallavio.sync.source.app.AppSyncSource;
import com.gallavio.sync.source.pim.PIMSyncSource;
import com.gallavio.sync.SyncItem;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareContactGroupSyncSource extends PIMSyncSource<ContactGroup> {
    
    private static final String TAG_LOG = "ContactGroupSyncSource";
    
    // Contact group manager object
    protected ShareContactGroupManager groupManager = null;
    /**
     * Guids of groups added by insertData, kept in the order they were added. getC2SMapping reads
     * entry i as the partner of the i-th entry of the manager's allNewKeys.
     */
    private ArrayList<String> guid = new ArrayList<String>();
    
    /**
     * Item counter and last reported progress, shared by insertData and updateData and reset only
     * at their step 0.
     */
    private int count = 0;
    private int lastPersent = 0;
    
    private ShareGroupVersionCacheTracker mGroupVersionCacheTracker;

    /**
     * The tracker is cast to ShareGroupVersionCacheTracker and dm to ShareContactGroupManager, so
     * passing any other tracker type fails here with a ClassCastException.
     */
    public ShareContactGroupSyncSource(SourceConfig source, ChangesTracker tracker,Context context,Configuration configuration,AppSyncSource appSource) {
        super(source, tracker,context,configuration,appSource, new ShareContactGroupManager(context));
        groupManager = (ShareContactGroupManager) dm;
        this.mGroupVersionCacheTracker = (ShareGroupVersionCacheTracker) tracker;
    }

    @Override
    public void applyChanges(Vector modifications) throws SyncException {

              if (Log.isLoggable(4)) {
            Log.trace(TAG_LOG, "applyChanges" + modifications);
        }

        // Start the transaction
        groupManager.beginTransaction();

        // Each item's outcome is stored as its sync status, 0 for success and 1 for failure, so
        // one bad item never stops the loop. cancelIfNeeded runs before every item so a cancel can
        // take effect mid-batch.
        for (int i=0; i<modifications.size(); i++) {
            cancelIfNeeded();
            SyncItem item = (SyncItem)modifications.elementAt(i);
            if(item.getState() == SyncItem.STATE_NEW) {                            
                try {
                   item.setSyncStatus(addItem(item));
                } catch (Exception e) {
                    Log.error(TAG_LOG, "Cannot add item", e);
                    item.setSyncStatus(1);
                }
            
            } else if(item.getState() == SyncItem.STATE_UPDATED) {
                try {
                    item.setSyncStatus(updateItem(item));
                } catch (Exception e) {
                    Log.error(TAG_LOG, "Cannot update item", e);
                    item.setSyncStatus(1);
                }
                
            } else {
                try {
                    item.setSyncStatus(deleteItem(item.getKey()));
                } catch (Exception e) {
                    Log.error(TAG_LOG, "Cannot delete item", e);
                    item.setSyncStatus(1);
                }
            }
        }

        Vector keys;
        try {
            // Nothing reaches the store until commit. The returned vector is read as one key per
            // NEW item, in the order those items appear in modifications.
            keys = groupManager.commit();
            if (keys != null) {
                //
                // Set the keys for the new inserted groups
                //
                int jj=0;
                ArrayList<SyncItem> successItems = new ArrayList<SyncItem>();
                // Example: modifications [NEW a, UPDATED b, NEW c] with keys ["5", ""] gives a the
                // key "5", and c gets "" and status 1. Items already marked 1 before the commit
                // are skipped and do not use up a key.
                for (int i=0; i<modifications.size(); i++) {
                    SyncItem item = (SyncItem)modifications.elementAt(i);
                    if(item.getSyncStatus() == 1){
                        continue;
                    }
                    if(item.getState() == SyncItem.STATE_NEW) {
                        String key;
                        if (keys != null) {
                            if (jj < keys.size()) {
                                key = (String)keys.elementAt(jj);
                                // An empty key marks an item that could not be inserted
                                if (key.length() == 0) {
                                    item.setSyncStatus(1);
                                }
                                ++jj;
                            } else {
                                // The commit method returned fewer keys
                                // than the inserted items.
                                Log.error(TAG_LOG, "Items mismatch while setting group keys");
                                // This exception is raised inside the surrounding try, so the
                                // catch below replaces it with the generic "Cannot commit changes"
                                // SyncException.
                                throw new SyncException(
                                    400,
                                    "Items mismatch");
                            }
                        } else {    // keys == null
                            key = item.getKey();
                        }
                        item.setKey(key);
                    }
                    successItems.add(item);
                }
                // Items that were not marked failed before the commit are passed to the tracker
                // together in one call.
                if (successItems.size() > 0) {
                    ((ShareGroupVersionCacheTracker) tracker).removeItem(successItems);
                }
            }            
        } catch (Exception e) {
            Log.error(TAG_LOG, "Cannot commit all changes", e);
            throw new SyncException(
                400, "Cannot commit changes");
        }
    }

    /**
     * Begin the sync and initialize the group data.
     */
    @Override
    public void beginSync(int syncModeType, boolean resume) throws SyncException {
        super.beginSync(syncModeType, resume);
        // Runs after the base class setup so that the manager's data is ready before any item is
        // added, updated or loaded.
        groupManager.initData();
    }

    /**
     * End the sync and clear the new keys and guids.
     */
    @Override
    public void endSync() throws SyncException {
        super.endSync();
        
        // Dropping allNewKeys and the guid list means a later getC2SMapping returns null. Read the
        // mapping before the sync ends.
        if (groupManager.allNewKeys != null) {
            groupManager.allNewKeys.clear();
            groupManager.allNewKeys = null;
        }        
        if (guid != null) {
            guid.clear();
        }
    }
    
    @Override
    public int addItem(SyncItem item) {
    	// Failure is the default. The status changes to 0 only once the manager has accepted the
    	// group.
    	int returnCode = 1;
        
        Log.info(TAG_LOG, "New item " + item.getKey()  + "group from server.");
        byte[] itemContent = item.getContent();
        // If we are not allowed to modify the client db, then do nothing and
        // report a failure for the item
        if ((syncMode == 203) ||
            (syncMode == 202)) {
            Log.error(TAG_LOG,"Server is trying to update group items for a one way sync! ");
        	return returnCode;
        }
        else {
        	try{
	            // Create the new  ContactGroup object        	
	            ContactGroup contactGroup = new ContactGroup();
	            // Any parse or storage error, including Errors, is caught below and reported as
	            // status 1 rather than thrown.
	            contactGroup.setVCard(itemContent);
	            // Add the ContactGroup to the group manager and set its key on the item
	            item.setKey(groupManager.add(contactGroup));
	            returnCode = 0;
            }catch (Throwable e) {
            	Log.error(TAG_LOG, "Cannot save contactgroup", e);
            	return returnCode ;
            }
        }
    	return returnCode;
    }

    /**
     * Update the given item into API
     *
     * @param item the item to update
     */
    @Override
    public int updateItem(SyncItem item) {
        
        int returnCode = 1;
        
        Log.info(TAG_LOG, "Updated item " + item.getKey() + " from server.");

        // If we are not allowed to modify the client db, then do nothing
        if ((syncMode == 203) ||
            (syncMode == 202)) {
            Log.error(TAG_LOG, "Server is trying to update items for a one way sync! (syncMode: " + syncMode + ")");
            return returnCode;
        } else {
            try {
                // The key must parse as a long. Otherwise the item fails without the manager being
                // touched, so "12" passes and "abc" returns 1.
                try {
                	Long.parseLong(item.getKey());
                } catch (Exception ne) {
                    Log.error(TAG_LOG, "Invalid group id " + item.getKey(), ne);
                    return returnCode;
                }
                byte[] groupContent = item.getContent();
                ContactGroup contactGroup = new ContactGroup();
                contactGroup.setVCard(groupContent);
                groupManager.update(item.getKey(), contactGroup);
                returnCode = 0;
            } catch (Throwable e) {
                Log.error(TAG_LOG, "Cannot update contact group", e);
            }
        }
        return returnCode;
    }
    
    /**
     * Returns a copy of the item with the vCard content of the group.
     *
     * @param item the item whose content is loaded
     *
     * @throws SyncException
     */
    @Override
    protected SyncItem getItemContent(SyncItem item) throws SyncException {

        try {
            // Check that the key is a valid group id
            try {
                // This SyncException is caught by the outer Throwable handler and rethrown with
                // the generic message, so callers see the same code 400 for every failure.
                Long.parseLong(item.getKey());
            } catch (Exception ne) {
                Log.error(TAG_LOG, "Invalid contact group id " + item.getKey(), ne);
                throw new SyncException(
                        400,
                        "Invalid item group id: " + item.getKey());
            }
            ContactGroup group = groupManager.load(item.getKey());
            // Print to the output stream
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            group.toVCard(os, true);
            
            // The result is a new SyncItem built from the given one, with the serialized vCard
            // bytes as its content. The item passed in is left unchanged.
            SyncItem newItem = new SyncItem(item);
            newItem.setContent(os.toByteArray());
            os.flush();
            os.close();
            return newItem;
        } catch (Throwable e) {
            Log.error(TAG_LOG, "Cannot get contact group content for " + item.getKey(), e);
            throw new SyncException(
                400, "Cannot get contact group content");
        }
    }
    
    @Override
    public int getAllItemsCount() {
		int count = 0;
		try {
			// An IOException from the manager is only printed, and the count is reported as 0.
			count = groupManager.getAllCount();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return count;
	}
    
    @Override
    public void slowSyncEnd() throws SyncException {
    }
    
    @Override
    public void syncFailed() throws SyncException {
        // Clears the same per-session state as endSync, so a failed session does not leak keys or
        // guids into the next one.
        if (groupManager != null && groupManager.allNewKeys != null) {
            groupManager.allNewKeys.clear();
            groupManager.allNewKeys = null;
        }
        if (guid != null) {
            guid.clear();
        }
    }
    
    @Override
    public void insertMapping(Map<String, String> mappings) {
        mGroupVersionCacheTracker.insertMapping(mappings);
    }
    
    @Override
    public String createDataFile(int step, String syncSource) {
        // The current sync event is passed along with the step, so the manager can report on the
        // same event object used for progress here.
        return groupManager.createDataFile(step, syncSource, getSyncEvent());
    }
    
    public String getData(int step, int changesType, int localChanges, String syncSource) {
        return groupManager.getData(step, changesType, localChanges, syncSource, getSyncEvent());
    }
    
    @Override
    public void insertData(int step, String contentType,
            List<String> data, int dataLen, String syncType, SlowSyncReport slowSynctime) {
        // Content types other than text/x-vcard are ignored, and the step values 0, 1 and 2 must
        // be sent in that order.
        if (contentType.equalsIgnoreCase("text/x-vcard")) {
            if (0 == step) {
                groupManager.beginTransaction ();
                lastPersent = 0;
                count = 0;
            } else if (1 == step) {
                // One ContactGroup is reused for the whole batch and reset before each vCard is
                // parsed into it.
                ContactGroup group = new ContactGroup();
                for (int i = 0; i < data.size(); i++) {
                    try {
                        group.reset();
                        group.setVCard(data.get(i).getBytes());
                        try {
                            Thread.sleep(5);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // count is incremented before progress is computed, so progress covers the
                        // current item. With dataLen 100 and count 20, the usual case gives 10 +
                        // 1400/100 = 24, and syncType "332" or "421" gives 10 + 500/100 + 60 = 75.
                        // Integer division is used throughout, and dataLen must not be 0.
                        count++;
                        int current = 0;
                        if(syncType.equals("332") || syncType.equals("421")){
                        	current = 10 + (count * 25) / dataLen + 60;
                        }else{
                        	current = 10 + (count * 70) / dataLen;
                        }
                        // An event is posted only when progress moves more than 3 points. With
                        // lastPersent 20, a value of 24 posts and 23 does not.
                        if ((current - lastPersent) > 3) {
                            lastPersent = current;
                            SyncResultEvent event = getSyncEvent();
                            event.m = 1;
                            event.n = "sharecgroup";
                            event.y = syncType;
                            event.x = "process_local_data";
                            event.q = current;
                            EventBus.getDefault().post(event);
                        }
                        // The guid is recorded before add, so the guid list stays in step with the
                        // order in which groups were handed to the manager.
                        guid.add(group.getGuid());
                        groupManager.add(group);
                    } catch (ParseException e) {
                        Log.error(TAG_LOG, "parse error:", e);
                        // A vCard that cannot be parsed aborts the whole batch with code 10. The
                        // transaction begun at step 0 is not committed here.
                        throw new SyncException(
                                10, e.getMessage());
                    } catch (IOException e) {
                       throw new SyncException(
                                10, e.getMessage());
                    }
                }
            } else if (2 == step) {
                try {
                    groupManager.commit();
                } catch (IOException e) {
                    Log.error(TAG_LOG, "commit error:", e);
                    throw new SyncException(
                            10, e.getMessage());
                }
                // Runs only after a successful commit, using the keys the manager collected in
                // allNewKeys.
                saveLocalMapping(groupManager.allNewKeys,slowSynctime);
                Log.info(TAG_LOG,"contactsGroup receiver server add count is-----" + count);
            }
        }
    }
    
    /**
     * Builds a luid-to-fingerprint table from the tracker's computeFingerprint result and merges
     * it into the tracker's mp. The time spent is recorded in the report in milliseconds. Nothing
     * is computed when there is no tracker, but the time is still recorded.
     */
    public void saveLocalMapping(List<String> luids,SlowSyncReport slowSynctime){
        long s = System.currentTimeMillis();
        Hashtable<String, String> mappings = new Hashtable<String, String>();
        if(mGroupVersionCacheTracker != null){
            HashMap<String, String> fingerprints = mGroupVersionCacheTracker.computeFingerprint(luids);
            for (int i = 0; i < fingerprints.size(); i++) {
                mappings.put(luids.get(i),fingerprints.get(luids.get(i)));
            }
            mGroupVersionCacheTracker.mp.putAll(mappings);
        }
        slowSynctime.setInsertMappingsFileTimeCostTime(System.currentTimeMillis() - s);
    }
    
    
    @Override
    public String getC2SMapping(SlowSyncReport slowSynctime) {
        // Returns null when there are no new keys, for example after endSync or syncFailed has
        // cleared them.
        if (groupManager == null || groupManager.allNewKeys == null || groupManager.allNewKeys.size() <= 0) {
            return null;
        }
        JSONArray all = new JSONArray();
        for (int i = 0; i < groupManager.allNewKeys.size(); i++) {
            JSONObject json = new JSONObject();
            String luid = (String) groupManager.allNewKeys.get(i);
            try {
                // An empty luid is reported with status "-1" and its guid, so the server learns
                // which group got no local key. Any other luid is reported with status "200".
                if (TextUtils.isEmpty(luid)) {
                    json.put("luid", "");
                    json.put("guid", guid.get(i));
                    json.put("status", "-1");
                } else {
                    json.put("luid", luid);
                    json.put("guid", guid.get(i));
                    json.put("status", "200");
                }
            } catch (JSONException e) {
                Log.error(TAG_LOG, "json ecception", e);
                // A JSON failure aborts the whole mapping with code 10 instead of skipping the
                // entry.
                throw new SyncException(
                        10, e.getMessage());
            }
            all.put(json);
        }
        return all.toString();
    }
    
    @Override
    public void deleteAll() throws IOException {
        groupManager.deleteAll();
    }
    
    @Override
    public void deleteMappings() throws IOException {
        mGroupVersionCacheTracker.deleteMappings();
    }
    
    /**
     * Follows the same three steps as insertData, but updates existing groups by the id parsed
     * from each vCard. No guids or mappings are recorded.
     */
    @Override
    public void updateData(int step, String contentType,
            List<String> data, int dataLen, String syncType, SlowSyncReport slowSynctime) {
        if (contentType.equalsIgnoreCase("text/x-vcard")) {
            if (0 == step) {
                groupManager.beginTransaction ();
                lastPersent = 0;
                count = 0;
            } else if (1 == step) {
                ContactGroup group = new ContactGroup();
                for (int i = 0; i < data.size(); i++) {
                    try {
                        group.reset();
                        group.setVCard(data.get(i).getBytes());
                        try {
                            Thread.sleep(5);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Here progress is computed before count is incremented, so the first item
                        // reports 10, or 70 for "332" and "421". With dataLen 100, the 21st item
                        // reports 10 + 1400/100 = 24.
                        int current = 0;
                        if(syncType.equals("332") || syncType.equals("421")){
                            current = 10 + (count * 25) / dataLen + 60;
                        }else{
                            current = 10 + (count * 70) / dataLen;
                        }
                        count++;
                        if ((current - lastPersent) > 3) {
                            lastPersent = current;
                            SyncResultEvent event = getSyncEvent();
                            event.m = 1;
                            event.n = "sharecgroup";
                            event.y = syncType;
                            event.x = "process_local_data";
                            event.q = current;
                            EventBus.getDefault().post(event);
                        }
                        // The manager key is the group's numeric id turned into a string, so the
                        // vCard has to carry the id of the local group it updates.
                        groupManager.update(group.getId()+"", group);
                    } catch (ParseException e) {
                        Log.error(TAG_LOG, "parse error:", e);
                        throw new SyncException(
                                10, e.getMessage());
                    } catch (IOException e) {
                       throw new SyncException(
                                10, e.getMessage());
                    }
                }
            } else if (2 == step) {
                try {
                    groupManager.commit();
                } catch (IOException e) {
                    Log.error(TAG_LOG, "commit error:", e);
                    throw new SyncException(
                            10, e.getMessage());
                }
                Log.info(TAG_LOG,"contactsGroup receiver server update count is-----" + count);
            }
        }
    }
    
    @Override
    public void cancel() {
        super.cancel();
        // The base class is cancelled first, then the manager, so work in progress in both is
        // stopped.
        groupManager.cancel();
    }
    
}
