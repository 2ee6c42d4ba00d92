/*
 * Receives server changes for cloud contacts, turns each vCard item into a ContactsBasicBean and
 * queues it on the CloudContactManager created in the constructor. applyChanges drives the flow.
 * It opens a transaction, routes each item to addItem, updateItem or deleteItem by state, and
 * commits once. It then sets each new item's key to its row id joined with its cloud contact time
 * and passes the remaining items to the tracker. endSync and syncFailed release the key vector
 * that the manager filled.
 */
package com.gallavio.android.source.pim.cloudcontact;

import android.content.Context;

import com.zalrelor.android.sync.business.SlowSyncReport;
import com.zalrelor.android.sync.provider.preferences.CloudContactsPre;
import com.gallavio.android.source.pim.PIMSyncSource;
import com.gallavio.android.source.pim.contact.Contact;
import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.source.AppSyncSource;
import com.gallavio.common.pim.model.contact.Phone;
import com.gallavio.sync.SourceConfig;
import com.gallavio.sync.SyncAnchor;
import com.gallavio.sync.SyncException;
import com.gallavio.sync.SyncItem;
import com.gallavio.sync.client.ChangesTracker;
import com.gallavio.util.Log;
import com.zenlalio.android.contacts.logic.ContactsLogicImpl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class CloudContactSyncSource extends PIMSyncSource<ContactsBasicBean> {

    private static final String TAG = "CloudContactSyncSource";
    private CloudContactManager cloudManager;
    private CloudContactsPre cloudContactsPre;
    private Context mContext;

    public CloudContactSyncSource(SourceConfig config, ChangesTracker tracker, Context context, Configuration configuration, AppSyncSource appSource) {
        super(config, tracker, context, configuration, appSource, new CloudContactManager(context));
        mContext = context;
        cloudManager = (CloudContactManager) dm;
    }
    
    @Override
    public void beginSync(int syncMode, boolean canResume) throws SyncException {
        super.beginSync(syncMode, canResume);
        // Only mode 203 resets the anchor, and only after the base class has begun the sync; other
        // modes keep the stored anchor.
        if (syncMode == 203) {
            SyncAnchor anchor = getConfig().getSyncAnchor();
            anchor.reset();
        }
    }

    @Override
    public void endSync() throws SyncException {
        // Dropping the vector leaves the next transaction to start from a new, empty key list. The
        // null check covers a sync that never reached a transaction.
        if (cloudManager.newKeys != null) {
            cloudManager.newKeys.clear();
            cloudManager.newKeys = null;
        }
        super.endSync();
    }

    @Override
    public void syncFailed() throws SyncException {
        // Unlike endSync, this does not call the base class; it only releases the key vector.
        if (cloudManager != null) {
            if (cloudManager.newKeys != null) {
                cloudManager.newKeys.clear();
                cloudManager.newKeys = null;
            }
        }
    }

    @Override
    public int addItem(SyncItem item) {
        Log.info(TAG, "New item " + item.getKey() + " from server.");
        byte[] itemContent = item.getContent();
        int syncStatus = 0;
        // Modes 203 and 202 are refused with 500 before the vCard is parsed, so nothing is queued
        // for them.
        if (syncMode == 203
                || syncMode == 202) {
            Log.error(TAG, "Server is trying to update items for a one way sync! (syncMode: " + syncMode + ")");
            return 500;
        }
        try {
            Contact c = new Contact();
            c.setVCard(itemContent);
            
            String primaryTel = "";
            
            // Only the first phone is kept; a contact with no phones gets an empty tel.
            List<Phone> phoneList = c.getPersonalDetail().getPhones();
            if (phoneList.size() > 0) {
                primaryTel = phoneList.get(0).getPropertyValueAsString();
            }
            ContactsBasicBean contactsBasicBean = new ContactsBasicBean();
            // One timestamp is used both as the bean's local primary key and as the item's cloud
            // contact time. applyChanges later appends that time to the row id, so row 57 with
            // time 1000 gives the key "57-1000".
            long currentTime = System.currentTimeMillis();
            String name = c.getName().getDisplayName().getPropertyValueAsString();
            contactsBasicBean.SetContactsName(name);
            String localizaString = ContactsLogicImpl.getInstance(mContext).getLocalizaString(name);
            contactsBasicBean.SetLocalizerKey(localizaString);
            contactsBasicBean.SetLocalPrimaryKey(currentTime + "");
            contactsBasicBean.SetContactsTel(primaryTel);
            contactsBasicBean.SetGuid(c.getGuId());
            contactsBasicBean.SetPhotoUrl(c.getPhotoUrl());
            contactsBasicBean.SetPrivateValue(c.getSensitivity() + "");
            item.setCloudContactTime(currentTime);
            // Returning 0 means only that the insert was queued; the row id becomes known at
            // commit.
            cloudManager.add(contactsBasicBean);
            
        } catch (Throwable t) {
            t.printStackTrace();
            Log.error(TAG, "Cannot save cloudcontact", t);
            // SyncException is thrown from a method with no throws clause, so it is unchecked.
            // applyChanges catches it and sets the item's status to 1.
            throw new SyncException(400, "Cannot save cloudcontact");
        }

        return syncStatus;
    }

    @Override
    public int updateItem(SyncItem item) {
        Log.info(TAG, "Updated item " + item.getKey() + " from server.");

        int syncStatus;

        if (syncMode == 203
                || syncMode == 202) {
            Log.error(TAG, "Server is trying to update items for a one way sync! (syncMode: " + syncMode + ")");
            return 500;
        }

        try {

            byte[] itemContent = item.getContent();
            Contact c = new Contact();
            c.setVCard(itemContent);

            String primaryTel = "";
            
            List<Phone> phoneList = c.getPersonalDetail().getPhones();
            if (phoneList.size() > 0) {
                primaryTel = phoneList.get(0).getPropertyValueAsString();
            }
            ContactsBasicBean contactsBasicBean = new ContactsBasicBean();
            String name = c.getName().getDisplayName().getPropertyValueAsString();
            contactsBasicBean.SetContactsName(name);
            ContactsLogicImpl instance = ContactsLogicImpl.getInstance(mContext);
            String localizaString = instance.getLocalizaString(name);
            contactsBasicBean.SetLocalizerKey(localizaString);
            contactsBasicBean.SetContactsTel(primaryTel);
            contactsBasicBean.SetGuid(c.getGuId());
            contactsBasicBean.SetPhotoUrl(c.getPhotoUrl());
            contactsBasicBean.SetPrivateValue(c.getSensitivity() + "");
            // The server key is passed on unchanged, and the manager takes the part before the
            // dash as the row id, so a key such as "57-1000" updates row 57.
            cloudManager.update(item.getKey(), contactsBasicBean);
            syncStatus = 0;
        } catch (Throwable t) {
            Log.error(TAG, "Cannot update cloudContact ", t);
            syncStatus = 500;
        }
        return syncStatus;
    }

    @Override
    public int deleteItem(String key) {
        int syncStatus = 0;
        try {
            cloudManager.delete(key);
        } catch (Exception ioe) {
            Log.error(TAG, "Cannot delete contact,the key is " + key, ioe);
            // Status 1 makes applyChanges leave this item out of both key mapping and the tracker
            // update.
            syncStatus = 1;
        }

        return syncStatus;
    }

    /**
     * Queues every item, then commits once and maps the new row ids back onto items by position.
     * Each add or update queued with status 0 takes the next entry of the committed keys, in the
     * same order it was queued.
     */
    @Override
    public void applyChanges(Vector items) throws SyncException {
        // A fresh transaction is needed before any item is queued, because the manager's lists do
        // not exist until this call.
        cloudManager.beginTransaction();

        for (int i = 0; i < items.size(); i++) {
            cancelIfNeeded();
            SyncItem item = (SyncItem) items.elementAt(i);

            if (item.getState() == SyncItem.STATE_NEW) {
                try {
                    int status = addItem(item);
                    item.setSyncStatus(status);
                } catch (Exception e) {
                    Log.error(TAG, "Cannot add item", e);
                    item.setSyncStatus(1);
                }
            } else if (item.getState() == SyncItem.STATE_UPDATED) {
                try {
                    int status = updateItem(item);
                    item.setSyncStatus(status);
                } catch (Exception e) {
                    Log.error(TAG, "Cannot update item", e);
                    item.setSyncStatus(1);
                }
            } else {
                // Every state other than new or updated goes down the delete path.
                try {
                    int status = deleteItem(item.getKey());
                    item.setSyncStatus(status);
                } catch (Exception e) {
                    Log.error(TAG, "Cannot delete item", e);
                    item.setSyncStatus(1);
                }
            }
        }

        try {
            // commit flushes what is still queued and returns keys from every batch of this
            // transaction, including batches flushed earlier when the manager reached its commit
            // size.
            Vector newContactKeys = cloudManager.commit();

            if (newContactKeys != null) {
                if (Log.isLoggable(2)) {
                    Log.info(TAG, "newcloudContactKeys size :" + newContactKeys.size());
                }
                int cKeysIdx = 0;
                ArrayList<SyncItem> itemList = new ArrayList<SyncItem>();
                for (int i = 0; i < items.size(); i++) {
                    SyncItem item = (SyncItem) items.elementAt(i);

                    // Items with status 1 are skipped entirely: they use up no key and never reach
                    // the tracker.
                    if (item.getSyncStatus() != 1) {
                        // Update the key map
                        if (item.getState() == SyncItem.STATE_NEW && item.getSyncStatus() == 0) {
                            if (newContactKeys != null) {
                                // If there are fewer keys than successful adds, mapping stops
                                // here. The SyncException is caught below and rethrown as the
                                // general commit failure with code 400.
                                if (cKeysIdx >= newContactKeys.size()) {
                                    Log.error(TAG, "Items mismatch while setting cloudContact keys");
                                    throw new SyncException(400, "Items mismatch");
                                }

                                String key = (String) newContactKeys.elementAt(cKeysIdx);
                                // The key is empty if the item id
                                // cannot be retrieved from the content provider;
                                // such an item is marked as failed.
                                if (key.length() == 0) {
                                    item.setSyncStatus(1);
                                }

                                cKeysIdx ++;
                                // The stored key is the row id, a dash and the cloud contact time,
                                // which is the form the manager's update and delete parse back
                                // into a row id.
                                item.setKey(key + "-" + item.getCloudContactTime());
                            }
                        } else if (item.getState() == SyncItem.STATE_UPDATED && item.getSyncStatus() == 0) {
                            // An update uses up its entry without reading it, which keeps later
                            // inserts matched to their own keys.
                            cKeysIdx ++;
                        }

                        // Every item whose status is not 1 is passed on, deletes included, so the
                        // tracker can also remove their entries.
                        itemList.add(item);
                    }
                }
                // The tracker must be a CloudContactVCacheTracker. The cast and the batch write
                // run only when at least one item is left in the list.
                if (itemList.size() > 0) {
                    ((CloudContactVCacheTracker) tracker).removeBatchItem(itemList);
                }
            }

        } catch (Exception e) {
            Log.error(TAG, "Cannot commit all changes", e);
            // Any failure after the loop, whether from the commit, the key mapping or the tracker,
            // comes out as one SyncException with code 400.
            throw new SyncException(400, "Cannot commit changes");
        }
    }

    @Override
    protected SyncItem getItemContent(SyncItem item) throws SyncException {
        return null;
    }

    @Override
    public void slowSyncEnd() throws SyncException {}

    @Override
    public void insertMapping(Map<String, String> cloudMappingMap) {}

    @Override
    public void deleteMappings() throws IOException {}

    @Override
    public String getC2SMapping(SlowSyncReport report) {
        return null;
    }

    @Override
    public void insertData(int count, String nextkey, List<String> contentsList,
            int reservedCount, String sence, SlowSyncReport report) {
        
    }

    @Override
    public String createDataFile(int flag, String lastkey) {
        return null;
    }

    @Override
    public void updateData(int count, String nextkey, List<String> dataList, int flag,
            String datatype, SlowSyncReport report) {
        
    }

    @Override
    public void deleteAll() throws IOException {
        
    }
}
