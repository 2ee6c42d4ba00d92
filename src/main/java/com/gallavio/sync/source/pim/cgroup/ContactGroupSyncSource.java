/*
 * Keeps the device's contact groups in step with a sync server, translating between server items
 * carrying vCard content and the local ContactGroupManager. Incremental sync goes through
 * applyChanges, which routes each item to addItem, updateItem or deleteItem inside one manager
 * transaction and then assigns committed keys to new items. Slow sync goes through insertData and
 * updateData, which the caller drives in phases: lastid 0 opens a transaction, lastid 1 processes
 * one or more batches, and lastid 2 commits. During slow-sync inserts, the guid list grows in step
 * with the manager's allNewKeys, and getC2SMapping pairs the two by position. endSync and
 * syncFailed empty both lists so the next sync starts clean.
 */
package com.gallavio.sync.source.pim.cgroup;

import android.content.Context;
import android.text.TextUtils;

import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.common.utils.ResUtil;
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

public class ContactGroupSyncSource extends PIMSyncSource<ContactGroup> {
    private static final String TAG_LOG = "ContactGroupSyncSource";
    /**
     * Set in the constructor from the superclass's dm, which is the ContactGroupManager created in
     * the super call.
     */
    protected ContactGroupManager gm = null;
    /**
     * The same object as the tracker passed to the constructor; the cast there fails unless that
     * tracker is a GroupVersionCacheTracker.
     */
    private GroupVersionCacheTracker mGroupVersionCacheTracker;
    /**
     * GUIDs of groups added by insertData, kept in add order, so guid.get(i) belongs to the i-th
     * added group when getC2SMapping reads it.
     */
    private ArrayList<String> guid = new ArrayList<String>();
    /**
     * Number of vCards processed in the current slow-sync phase; shared by insertData and
     * updateData and reset when lastid is 0.
     */
    private int count = 0;   
    /**
     * Last progress percentage posted, so an event is only sent once the value has risen by more
     * than 3 points.
     */
    private int lastPersent = 0;
    // --------------------------------------------------------- Public methods
    public ContactGroupSyncSource(SourceConfig sourceConfig, ChangesTracker tracker, Context context,
            Configuration sharedPreferences, AppSyncSource appSyncSource) {
        // The superclass receives a new ContactGroupManager and exposes it as dm, which is
        // downcast on the next line.
        super(sourceConfig, tracker, context, sharedPreferences, appSyncSource, new ContactGroupManager(context));
        this.gm = (ContactGroupManager)dm;
        mGroupVersionCacheTracker = (GroupVersionCacheTracker)tracker;
    }
    
    // ------------------------------------------------- Implementation methods
    /**
     * Parse the SyncItem content as a contact group and add the new group to the
     * ContactGroupManager
     *
     * @param item the SyncItem to add
     * @return the corresponding status to send back to the server
     */
    @Override
    public int addItem(SyncItem item) {

        Log.info(TAG_LOG, "New item " + item.getKey() + "group from server.");
        byte[] content = item.getContent();

        // When one way from server, we should never add items.
        // If we reach this point to server has sent wrong commands.
        if (syncMode == 203
                || syncMode == 202) {
            Log.error(TAG_LOG, "Server is trying to update group items for a one way sync! ");
            return 1;
        }

        // Both parsing and storing sit under one Throwable catch, so any failure is reported as
        // status 1 and the item key is left as the server sent it.
        try {
            ContactGroup cg = new ContactGroup();
            cg.setVCard(content);

            String key = gm.add(cg);
            // On success the server item's key is replaced by the local key returned from the
            // manager, which is what mapping later relies on.
            item.setKey(key);
            return 0;
        } catch (Throwable t) {
            Log.error(TAG_LOG, "Cannot save contactgroup", t);
        }
        return 1;
    }

    /**
     * Update a given contact group modifying it with the given content.
     *
     * @param item the item to update
     * @return the status for this operation
     */
    @Override
    public int updateItem(SyncItem item) {

        Log.info(TAG_LOG, "Updated item " + item.getKey() + " from server.");

        // When one way from server, we should never update items.
        // If we reach this point the server has sent wrong commands.
        if (syncMode == 203
                || syncMode == 202) {
            Log.error(TAG_LOG, "Server is trying to update items for a one way sync! (syncMode: "
                    + syncMode + ")");
            return 1;
        }

        try {
            // The key must parse as a long; otherwise status 1 is returned before the manager is
            // touched.
            try {
                Long.parseLong(item.getKey());
            } catch (Exception e) {
                Log.error(TAG_LOG, "Invalid group id " + item.getKey(), e);
                return 1;
            }

            ContactGroup cg = new ContactGroup();
            cg.setVCard(item.getContent());
            // The whole group is replaced from the parsed vCard under the existing key.
            gm.update(item.getKey(), cg);
            return 0;
        } catch (Throwable t) {
            Log.error(TAG_LOG, "Cannot update contact group", t);
        }
        return 1; 
    }

    /**
     * Build a new item given its SyncItem.
     *
     * @param item the item whose contact group is loaded
     * @return a copy of the item filled in with the
     *         vCard of the contact group
     * @throws SyncException
     */
    @Override
    protected SyncItem getItemContent(SyncItem item) throws SyncException {

        try {
            // An invalid key raises SyncException here, but the outer catch also catches it and
            // rethrows a generic "Cannot get contact group content" error with code 400.
            try {
                Long.parseLong(item.getKey());
            } catch (Exception e) {
                Log.error(TAG_LOG, "Invalid contact group id " + item.getKey(), e);
                throw new SyncException(400, "Invalid item group id: " + item.getKey());
            }

            ContactGroup cg = gm.load(item.getKey());
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            cg.toVCard(baos, true);

            // A copy of the item is returned carrying the vCard bytes, so the caller's original
            // SyncItem keeps its old content.
            item = new SyncItem(item);
            item.setContent(baos.toByteArray());
            baos.flush();
            baos.close();
            return item;
        } catch (Throwable t) {
            Log.error(TAG_LOG, "Cannot get contact group content for " + item.getKey(), t);
            throw new SyncException(400, "Cannot get contact group content");
        }
    }

    /**
     * Returns the total number of items
     *
     * @return total number of items
     */
    @Override
    public int getAllItemsCount() {
        // Returns 0 when the manager throws IOException, so a failed count looks the same as an
        // empty store.
        int allitems = 0;
        try {
            allitems = gm.getAllCount();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return allitems;
    }

    /**
     * Start the sync operation.
     *
     * @param syncMode the mode the sync has to run
     * @param resume if true, try to resume from the last sync
     * @throws SyncException
     */
    @Override
    public void beginSync(int syncMode, boolean resume) throws SyncException {
        // Superclass setup runs first, then the manager prepares its own data for the sync.
        super.beginSync(syncMode, resume);
        gm.initData();

    }

    @Override
    public void endSync() throws SyncException {
        super.endSync();
        // Dropping allNewKeys and clearing guid keeps their positions from carrying into the next
        // sync, where getC2SMapping would pair stale entries.
        if (gm.allNewKeys != null) {
            gm.allNewKeys.clear();
            gm.allNewKeys = null;
        }
        if (guid != null) {
            guid.clear();
        }

    }

    /**
     * Apply changes to the contact group source: every item is added, updated
     * or deleted according to its state, then all the changes are committed
     * and the keys of the new items are set.
     *
     * @param items The list of sync items with the updated status
     * @throws SyncException
     */
    @Override
    public void applyChanges(Vector items) throws SyncException {

        if (Log.isLoggable(4)) {
            Log.trace(TAG_LOG, "applyChanges" + items);
        }
        // All adds, updates and deletes below are queued in one transaction and only persisted by
        // the commit after the loop.
        gm.beginTransaction();

        for (int i = 0; i < items.size(); ++i) {
            // Checked before each item, so a cancel stops the loop between items rather than in
            // the middle of one.
            cancelIfNeeded();

            SyncItem item = (SyncItem) items.elementAt(i);
            // We branch according to the item state to fire the corresponding
            // operations on the contact group source
                
            if (item.getState() == SyncItem.STATE_NEW) {     
                try {
                    int status = addItem(item);
                    item.setSyncStatus(status);
                } catch (Exception ex) {
                    Log.error(TAG_LOG, "Cannot add item", ex);
                    item.setSyncStatus(1);
                }
                
            } else if (item.getState() == SyncItem.STATE_UPDATED) {
                    
                try {
                    int status = updateItem(item);
                    item.setSyncStatus(status);
                } catch (Exception ex) {
                    Log.error(TAG_LOG, "Cannot update item", ex);
                    item.setSyncStatus(1);
                }
            } else {
                try {
                    int status = deleteItem(item.getKey());
                    item.setSyncStatus(status);
                } catch (Exception ex) {
                    Log.error(TAG_LOG, "Cannot delete item", ex);
                    item.setSyncStatus(1);
                }
            }

        }

        // Now first commit all pending changes
        try {
            // A non-null result holds one key per successful new item, in the order those items
            // were added.
            Vector keys = gm.commit();

            if (keys != null) {
                // The commit operation may have returned an array of item keys. If this
                // happens we need to set the correct status and item key for the response
                // based on the returned keys.
                // In fact, at this point all module items are still in place and the OK status
                // has been already assigned. If there are any error we need to modify their
                // status. We also set the item key now.

                int keyIndex = 0;
                ArrayList<SyncItem> updateMappingItems = new ArrayList<SyncItem>();
                for (int i = 0; i < items.size(); i++) {
                    SyncItem item = (SyncItem)items.elementAt(i);
                    
                    if (item.getSyncStatus() == 1) {
                       continue;
                    }

                    if (item.getState() == SyncItem.STATE_NEW) {
                        // Item key

                        String key;

                        if (keys != null) {
                            if (keyIndex >= keys.size()) {
                                // Somthing wrong here!!
                                Log.error(TAG_LOG, "Items mismatch while setting group keys");
                                // Thrown when fewer keys come back than successful new items; the
                                // outer catch turns it into "Cannot commit changes".
                                throw new SyncException(400, "Items mismatch");
                            }

                            key = (String) keys.elementAt(keyIndex);

                            // An empty key from the commit marks that item as failed.
                            if (key.length() == 0) {
                                item.setSyncStatus(1);
                            }
                            keyIndex++;
                        } else {
                            key = item.getKey();
                        }

                        item.setKey(key);
                    }

                    updateMappingItems.add(item);
                }
                // Items that came through the first pass are handed to the tracker's removeItem in
                // one call.
                if (updateMappingItems.size() > 0) {
                    ((GroupVersionCacheTracker)tracker).removeItem(updateMappingItems);
                }
            }
        } catch (Exception ex) {
            Log.error(TAG_LOG, "Cannot commit all changes", ex);
            throw new SyncException(400, "Cannot commit changes");
        }
    }

    @Override
    public void syncFailed() throws SyncException {
        // Same cleanup as endSync, with a null check on gm as well.
        if (gm != null && gm.allNewKeys != null) {
            gm.allNewKeys.clear();
            gm.allNewKeys = null;
        }
        if (guid != null) {
            guid.clear();
        }

    }
    
    @Override
    public void slowSyncEnd() throws SyncException {
    }
    
    @Override
    public void insertMapping(Map<String, String> mappingtemp) {
        mGroupVersionCacheTracker.insertMapping(mappingtemp);
    }

    @Override
    public String createDataFile(int lastid, String isFirstSlowSync) {
        // Delegates to the manager, passing the current sync event.
        return gm.createDataFile(lastid, isFirstSlowSync , getSyncEvent());
    }

    public String getData(int lastid, int count, int allcount, String isFirstSlowSync) {
        return gm.getData(lastid, count, allcount, isFirstSlowSync, getSyncEvent());
    }

    @Override
    public void insertData(int lastid, String type, List<String> datas, int allcount, String key,
            SlowSyncReport report) {
        // Only vCard payloads are handled; any other type is ignored in every phase.
        if (type.equalsIgnoreCase("text/x-vcard")) {
            // Phase 0 opens the transaction and resets the progress counters; it must come before
            // any lastid 1 batch.
            if (0 == lastid) {
                gm.beginTransaction();
                lastPersent = 0;
                count = 0;
            } else if (1 == lastid) {
                // One ContactGroup is reused for the whole batch, which is why it is reset before
                // each vCard is parsed.
                ContactGroup cg = new ContactGroup();
                for (int i = 0; i < datas.size(); i++) {
                    try {
                        cg.reset();
                        cg.setVCard(datas.get(i).getBytes());
                        try {
                            Thread.sleep(5);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            // On interrupt the thread's flag is restored and the item is still
                            // processed.
                            Thread.currentThread().interrupt();
                        }

                        count++;
                        int p;
                        // allcount is a divisor, so it must be non-zero. Example with allcount 100
                        // and count 5: the "332" key gives 55 + 125/100 = 56, and any other key
                        // gives 10 + 350/100 = 13; the ranges end at 80 either way.
                        if (key.equals("332")) {
                            p = 55 + (count * 25 / allcount);
                        } else {
                            p = 10 + (count * 70 / allcount);
                        }
                        if (p - lastPersent > 3) {
                            lastPersent = p;
                            SyncResultEvent event = getSyncEvent();
                            event.m = 1;
                            event.n = "cgroup";
                            event.y = key;
                            event.x = ResUtil.getStringByName(context,
                                    "zalrelor_process_local_data");
                            event.q = p; 
                            EventBus.getDefault().post(event);
                        }

                        // The GUID is recorded before the add, so guid and the manager's new keys
                        // grow together at matching positions.
                        guid.add(cg.getGuid());
                        gm.add(cg);
                    } catch (ParseException e) {
                        Log.error(TAG_LOG, "parse error:", e);
                        // A parse or I/O failure aborts the whole batch with code 10, and the
                        // transaction is left uncommitted.
                        throw new SyncException(10, e.getMessage());
                    } catch (IOException e) {
                        throw new SyncException(10, e.getMessage());
                    }

                }

            } else if (2 == lastid) {
                try {
                    gm.commit();
                } catch (IOException e) {
                    Log.error(TAG_LOG, "commit error:", e);
                    throw new SyncException(10, e.getMessage());
                }
                // After commit, the new local keys get fingerprints in the tracker's map and the
                // time spent is written to the report.
                saveLocalMapping(gm.allNewKeys, report);
                Log.info(TAG_LOG, "contactsGroup receiver server add count is-----" + count);
            }
        }
    }

    public void saveLocalMapping(List<String> allKeys, SlowSyncReport report) {
        long beginTime = System.currentTimeMillis();
        Hashtable<String, String> addcurStatus = new Hashtable<String, String>();
        if (mGroupVersionCacheTracker != null) {
            // Fingerprints are computed for the whole key list in one call, then copied key by key
            // below.
            HashMap<String, String> temp = mGroupVersionCacheTracker.computeFingerprint(allKeys);
            // The loop walks every key in allKeys. Keys without a fingerprint are skipped,
            // because Hashtable.put rejects null values.
            for (int i = 0; i < allKeys.size(); i++) {
                String fingerprint = temp.get(allKeys.get(i));
                if (fingerprint != null) {
                    addcurStatus.put(allKeys.get(i), fingerprint);
                }
            }
            // Merges the collected fingerprints into the tracker's map, overwriting any existing
            // entries for the same keys.
            mGroupVersionCacheTracker.mp.putAll(addcurStatus);
        }
        // The cost is recorded even when there is no tracker, in which case it covers only this
        // call.
        report.setInsertMappingsFileTimeCostTime((System.currentTimeMillis() - beginTime));
    }

    @Override
    public String getC2SMapping(SlowSyncReport report) {
        // Returns null when the slow sync added nothing, so no mapping payload is built.
        if (gm != null && gm.allNewKeys != null
                && gm.allNewKeys.size() > 0) {
            JSONArray jsonarray = new JSONArray();
            for (int i = 0; i < gm.allNewKeys.size(); i++) {
                JSONObject pairs = new JSONObject();
                String luid = (String) gm.allNewKeys.get(i);
                try {
                    // A new key that is empty counts as a failed add: it is sent with an empty
                    // luid and status "-1", while keyed groups get status "200"; both carry the
                    // GUID at the same index.
                    if (TextUtils.isEmpty(luid)) {
                        pairs.put("luid", "");
                        pairs.put("guid", guid.get(i));
                        pairs.put("status", "-1");
                    } else {
                        pairs.put("luid", luid);
                        pairs.put("guid", guid.get(i));
                        pairs.put("status", "200");
                    }
                } catch (JSONException e) {
                    Log.error(TAG_LOG,"json ecception", e);
                    throw new SyncException(10, e.getMessage());
                }
                jsonarray.put(pairs);
            }
            return jsonarray.toString();
        }
        return null;
    }

    @Override
    public void deleteAll() throws IOException {
        gm.deleteAll();
    }

    @Override
    public void deleteMappings() throws IOException {
        mGroupVersionCacheTracker.deleteMappings();
    }

    @Override
    public void updateData(int lastid, String type, List<String> datas, int allcount, String key,
            SlowSyncReport report) {
        if (type.equalsIgnoreCase("text/x-vcard")) {
            // Same three-phase protocol as insertData, but each batch updates existing groups
            // instead of adding them.
            if (0 == lastid) {
                gm.beginTransaction();
                lastPersent = 0;
                count = 0;
            } else if (1 == lastid) {
                ContactGroup cg = new ContactGroup();
                for (int i = 0; i < datas.size(); i++) {
                    try {
                        cg.reset();
                        cg.setVCard(datas.get(i).getBytes());
                        try {
                            Thread.sleep(5);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            Thread.currentThread().interrupt();
                        }
                        // Here progress is computed before count is incremented, so the first item
                        // gives 10 (or 55 for the "332" key), not 10 + 70/allcount as in
                        // insertData.
                        int p, p1;
                        if (key.equals("332")) {

                            p1 = 55 + (count * 25 / allcount);
                            p = p1;

                        } else {

                            p1 = 10 + (count * 70 / allcount);
                            p = p1;

                        }
                        count++;
                        if (p - lastPersent > 3) {
                            lastPersent = p;
                            SyncResultEvent event = getSyncEvent();
                            event.m = 1;
                            event.n = "cgroup";
                            event.y = key;
                            event.x = ResUtil.getStringByName(context,
                                    "zalrelor_process_local_data");
                            event.q = p; 
                            EventBus.getDefault().post(event);
                        }
                        // The update key is the id parsed from the vCard itself, not a key
                        // supplied by the caller.
                        gm.update(cg.getId() + "", cg);

                    } catch (ParseException e) {
                        Log.error(TAG_LOG, "parse error:", e);
                        throw new SyncException(10, e.getMessage());
                    } catch (IOException e) {
                        throw new SyncException(10, e.getMessage());
                    }

                }

            } else if (2 == lastid) {
                try {
                    gm.commit();
                } catch (IOException e) {
                    Log.error(TAG_LOG, "commit error:", e);
                    throw new SyncException(10, e.getMessage());
                }
                Log.info(TAG_LOG, "contactsGroup receiver server update count is-----" + count);
            }
        }

    }
    
    @Override
    public void cancel() {
        // Superclass cancellation runs first, then the manager is told to cancel its own work.
        super.cancel();
        gm.cancel();
    };

}
