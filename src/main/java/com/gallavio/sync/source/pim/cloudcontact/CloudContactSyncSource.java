/*
 * Applies contact changes sent by the server to a local cloud-contact store during a sync, and
 * records the outcome in a tracker. The constructor passes a new CloudContactManager to the
 * superclass and keeps the superclass field dm, cast back, as cloudManager. applyChanges runs
 * addItem, updateItem or deleteItem for each item inside one manager transaction and stores each
 * returned status on the item. It then commits, matches the returned keys to the items by
 * position, rewrites the keys of new items, and passes the items that did not fail to the
 * tracker's removeBatchItem. endSync and syncFailed both clear and null cloudManager.newKeys, and
 * lastCloudContactId keeps the ids that addItem hands out rising for the life of the instance.
 */
package com.gallavio.sync.source.pim.cloudcontact;

import android.content.Context;

import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.dao.configration.Configuration;
import com.zalrelor.android.sync.business.SlowSyncReport;
import com.gallavio.common.codec.Contact;
import com.gallavio.common.codec.model.contact.Phone;
import com.gallavio.sync.ChangesTracker;
import com.gallavio.sync.SourceConfig;
import com.gallavio.sync.SyncException;
import com.gallavio.sync.source.app.AppSyncSource;
import com.gallavio.sync.source.pim.PIMSyncSource;
import com.gallavio.sync.SyncItem;
import com.zenlalio.android.contacts.localize.LocalizeHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class CloudContactSyncSource extends PIMSyncSource<ContactsBasicBean> {

    private static final String TAG = "CloudContactSyncSource";

    private Context mContext;

    private CloudContactManager cloudManager;

    /**
     * Last id handed out by addItem. It starts at 0 and only grows, so two adds in the same
     * millisecond still get different ids.
     */
    private long lastCloudContactId;

    public CloudContactSyncSource(SourceConfig config, ChangesTracker storage, Context context, Configuration cfg, AppSyncSource appSyncSource) {
        super(config, storage, context, cfg, appSyncSource, new CloudContactManager(context));
        this.mContext = context;
        // The rest of this class reaches the manager through this cast of the superclass field dm,
        // not through a field of its own type.
        cloudManager = (CloudContactManager) dm;
    }

    @Override
    protected SyncItem getItemContent(SyncItem syncItem) throws SyncException {
        return null;
    }

    @Override
    public void beginSync(int syncMode, boolean resume) throws SyncException {
        super.beginSync(syncMode, resume);
        // In mode 203 the stored sync anchor is reset, and this happens only after the superclass
        // has begun the sync.
        if (syncMode == 203) {
            getConfig().getSyncAnchor().reset();
        }

    }

    @Override
    public void endSync() throws SyncException {

        // The null check is needed because syncFailed, or an earlier endSync, may already have set
        // newKeys to null. The keys are dropped before the superclass ends the sync.
        if (cloudManager.newKeys != null) {
            cloudManager.newKeys.clear();
            cloudManager.newKeys = null;
        }
        super.endSync();
    }

    @Override
    public void slowSyncEnd() throws SyncException {
    }

    @Override
    public void syncFailed() throws SyncException {
        // Unlike endSync, this does not call the superclass. It only releases the pending new
        // keys, and it tolerates a manager that was never set.
        if (cloudManager == null)
            return;
        if (cloudManager.newKeys != null) {
            cloudManager.newKeys.clear();
            cloudManager.newKeys = null;
        }
    }

    @Override
    public int addItem(SyncItem item) {
        Log.info(TAG, "New item " + item.getKey() + " from server.");

        int status = 0;
        byte[] content = item.getContent();
        // Modes 203 and 202 are refused before any parsing. The returned 500 is stored on the item
        // by applyChanges, and the second pass there skips such items.
        if(syncMode == 203 
        		|| syncMode == 202) {
            Log.error(TAG, "Server is trying to update items for a one way sync! (syncMode: " + syncMode + ")");
            return 500;
        }

        try {
            Contact pcontact = new Contact();
            pcontact.setVCard(content);

            // Only the first phone of the vCard is kept. A contact with no phones is stored with
            // an empty phone string.
            int phoneNum = pcontact.getPersonalDetail().getPhones().size();
            String conPhone = "";
            if (phoneNum > 0) {
                Phone phone = (Phone) pcontact.getPersonalDetail().getPhones().get(0);
                conPhone = phone.getPropertyValueAsString();
            }
            ContactsBasicBean contact = new ContactsBasicBean();
            // The current time in milliseconds, raised above the last id handed out, becomes the
            // local primary key and is also set on the item through item.setCloudContactTime(id).
            long id = System.currentTimeMillis();
            // For example, if two adds run in the same millisecond t, the first gets t and the
            // second t+1. A clock that reads no later than the last id likewise yields last+1.
            if (id <= lastCloudContactId) {
                id = lastCloudContactId + 1;
            }
            lastCloudContactId = id;
            String name = pcontact.getName().getDisplayName().getPropertyValueAsString();
            contact.SetContactsName(name);
            contact.SetLocalizerKey(LocalizeHelper.getInstance(mContext).getLocalizerKey(name));
            contact.SetLocalPrimaryKey(id + "");
            contact.SetContactsTel(conPhone);
            contact.SetGuid(pcontact.getGuId());
            contact.SetPhotoUrl(pcontact.getPhotoUrl());

            // Concatenating with "" stores the sensitivity's string form, for whatever type the
            // codec returns.
            contact.SetPrivateValue(pcontact.getSensitivity() + "");

            // The id is kept on the item so that applyChanges can append it to the server key
            // after commit.
            item.setCloudContactTime(id);
            cloudManager.add(contact);

        } catch (Throwable e) {
            e.printStackTrace();
            Log.error(TAG, "Cannot save cloudcontact", e);
            // addItem declares no checked exceptions, so this SyncException is unchecked.
            // applyChanges catches it as an Exception and marks the item with status 1. A
            // malformed vCard or a missing name ends up here too.
            throw new SyncException(400, "Cannot save cloudcontact");
        }
        return status;
    }

    @Override
    public int updateItem(SyncItem item) {
        Log.info(TAG, "Updated item " + item.getKey() + " from server.");

        int status = 0;

        if(syncMode == 203
                || syncMode == 202) {
            Log.error(TAG, "Server is trying to update items for a one way sync! (syncMode: " + syncMode + ")");
            return 500;
        }
        try {
            byte[] content = item.getContent();

            Contact pcontact = new Contact();
            pcontact.setVCard(content);

            int phoneNum = pcontact.getPersonalDetail().getPhones().size();
            String conPhone = "";
            if (phoneNum > 0) {
                Phone phone = (Phone) pcontact.getPersonalDetail().getPhones().get(0);
                conPhone = phone.getPropertyValueAsString();
            }

            ContactsBasicBean contact = new ContactsBasicBean();
            String name = pcontact.getName().getDisplayName().getPropertyValueAsString();
            contact.SetContactsName(name);
            contact.SetLocalizerKey(LocalizeHelper.getInstance(mContext).getLocalizerKey(name));
            contact.SetContactsTel(conPhone);
            contact.SetGuid(pcontact.getGuId());
            contact.SetPhotoUrl(pcontact.getPhotoUrl());

            contact.SetPrivateValue(pcontact.getSensitivity() + "");

            // The row is keyed by item.getKey(). Unlike addItem, no local primary key is set here, and
            // a failure yields status 500 instead of an exception.
            cloudManager.update(item.getKey(), contact);
        } catch (Throwable e) {

            Log.error(TAG, "Cannot update cloudContact ", e);
            // An update failure returns 500. It is not thrown, so applyChanges records 500 on the
            // item directly.
            status = 500;// CloudContact update fail
        }
        return status;
    }

    @Override
    public int deleteItem(String key) {
        int status = 0;
        try {
            cloudManager.delete(key);
        } catch (Exception e) {
            Log.error(TAG, "Cannot delete contact,the key is " + key, e);
            // A delete failure gives status 1, not 500. The commit pass skips both values alike.
            status = 1;
        }
        return status;
    }

    @Override
    public void applyChanges(Vector items) throws SyncException {

        int status = 0;
        // All adds, updates and deletes of this batch happen between beginTransaction and the
        // single commit below.
        cloudManager.beginTransaction();
        for (int i = 0; i < items.size(); i++) {
            // This check runs before each item, so a cancel takes effect between items and never
            // in the middle of one.
            cancelIfNeeded();

            SyncItem currentItem = (SyncItem) items.elementAt(i);
            if (currentItem.getState() == SyncItem.STATE_NEW) {
                try {
                    status = addItem(currentItem);
                    // The status is stored on the item; the second pass skips items whose sync status is
                    // 1.
                    currentItem.setSyncStatus(status);
                } catch (Exception e) {
                    Log.error(TAG, "Cannot add item", e);
                    currentItem.setSyncStatus(1);
                }

            } else if (currentItem.getState() == SyncItem.STATE_UPDATED) {
                try {
                    status = updateItem(currentItem);
                    currentItem.setSyncStatus(status);
                } catch (Exception e) {
                    Log.error(TAG, "Cannot update item", e);
                    currentItem.setSyncStatus(1);
                }
            } else {// D
                try {

                    status = deleteItem(currentItem.getKey());
                    currentItem.setSyncStatus(status);

                } catch (Exception e) {
                    Log.error(TAG, "Cannot delete item", e);
                    currentItem.setSyncStatus(1);
                }
            }

        }

        // Commit all the pending changes
        // If any exception occur during commit, throws a SyncException(400) 
        try {
            // A null result from commit returns at once. Items keep their statuses, and the
            // tracker mapping is not updated for this batch.
            Vector newcloudContactKeys = cloudManager.commit();
            if (newcloudContactKeys != null) {
                if (Log.isLoggable(2)) {
                    Log.info(TAG, "newcloudContactKeys size :" + newcloudContactKeys.size());
                }
            } else {
                return;
            }
            // Set the item status and the new IDs, and then update the mapping
            // table
		     ArrayList<SyncItem> batch = new ArrayList<SyncItem>(); 
		     int newIndex = 0;
            for (int i = 0; i < items.size(); i++) {
                SyncItem currentItem = (SyncItem) items.elementAt(i);
                // Items marked 1 or 500 in the first pass, or with a status of 1 or 500 from any
                // other source, are left out of the batch and of the tracker mapping.
                if (currentItem.getSyncStatus() == 1 || currentItem.getSyncStatus() == 500) {
                    // The item failed, so the new Key is not available
                    // Simply leave the item out of the batch
                    continue;
                }
                // Keys are matched by position, and newIndex advances for new and updated items
                // but not for skipped ones. For example, with [NEW a, UPDATED b, NEW c] all
                // succeeding, a takes key 0, b moves the index to 1, and c takes key 1.
                if (currentItem.getState() == SyncItem.STATE_NEW) {// this is a
                    // new item

                    // Get the new key
                    if (newcloudContactKeys != null) {

                        String newCloudKeyAndCloudLocalPrimaryKey;
                        // Running out of returned keys throws SyncException 400. The catch below
                        // turns it into SyncException 400 "Cannot commit changes".
                        if (newIndex < newcloudContactKeys.size()) {
                            newCloudKeyAndCloudLocalPrimaryKey = (String) newcloudContactKeys
                                    .elementAt(newIndex);
                        } else {
                            Log.error(TAG, "Items mismatch while setting cloudContact keys");
                            throw new SyncException(400, "Items mismatch");
                        }
                        // An empty returned key sets status 1. The item still continues below: it
                        // gets the suffixed key and goes into the batch.
                        if (newCloudKeyAndCloudLocalPrimaryKey.length() == 0) {
                            // No new key is available
                            currentItem.setSyncStatus(1);
                        }
                        newIndex++;
                        // The stored key is the returned key, a dash, then currentItem.getCloudContactTime(); e.g.
                        // key "k7" with time "x" gives "k7-x".
                        newCloudKeyAndCloudLocalPrimaryKey = newCloudKeyAndCloudLocalPrimaryKey
                        		+ "-" + currentItem.getCloudContactTime();

                        currentItem.setKey(newCloudKeyAndCloudLocalPrimaryKey);

                    }
                } else if (currentItem.getState() == SyncItem.STATE_UPDATED) {
                    // For updated items nothing should be done since the ID
                    // does
                    // not change
                    newIndex++;

                }
                // Deleted items are added to the batch as well
                batch.add(currentItem);

            }
            // This cast requires the superclass tracker to be a CloudContactVCacheTracker. A
            // failing cast, or any tracker error, is rethrown as SyncException 400.
            if (batch.size() > 0) {
                // Update the mapping
                ((CloudContactVCacheTracker)tracker).removeBatchItem(batch);
            }
        } catch (Exception e) {
            Log.error(TAG, "Cannot commit all changes", e);
            throw new SyncException(400, "Cannot commit changes");
        }

    }

    @Override
    public String createDataFile(int fileLabel, String suffix) {
        return null;
    }

    @Override
    public void insertData(int syncmode, String path, List<String> uidNameList, int dataType,
            String divideSymbol, SlowSyncReport sr) {
    }

    @Override
    public void updateData(int syncmode, String path, List<String> uidNameList, int dataType,
            String divideSymbol, SlowSyncReport sr) {
    }

    @Override
    public String getC2SMapping(SlowSyncReport sr) {
        return null;
    }

    @Override
    public void deleteAll() throws IOException {

    }

	@Override
	public void insertMapping(Map<String, String> maps) {}

	@Override
	public void deleteMappings() throws IOException {}
}
