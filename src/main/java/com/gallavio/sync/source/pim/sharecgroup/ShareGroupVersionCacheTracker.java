package com.gallavio.sync.source.pim.sharecgroup;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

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

/**
 * Detects changes to contact groups by caching each group's version under its group id and
 * comparing the cache with the provider's groups table.
 */
public class ShareGroupVersionCacheTracker extends AbstractTracker implements ChangeTracker {

    private final String LOG_TAG = "GroupVersionCacheTracker";
    private ShareContactGroupManager contactGroupManager;
    private ContentResolver resolver;
    public static final String SMSRING = "smsring";
    public static final String RINGTONE = "ringtone";
    public static final String CONTACTS_AUTHORITY = "com.android.contacts";
    public static final Uri VIEW_GROUP_URI = Uri.parse("content://"
            + CONTACTS_AUTHORITY + "/groups");
    public MappingsPreferences mp;
    private Context mContext;

    public ShareGroupVersionCacheTracker(Context context) {
        this.mContext = context;
        contactGroupManager = new ShareContactGroupManager(mContext);
        resolver = context.getContentResolver();
        // The "cgroup" preferences store is the version cache: group id maps to the last synced
        // version.
        mp = new MappingsPreferences(mContext, "cgroup");
    }

    @Override
    public void begin(int syncMode, boolean verifyChanges) throws TrackerException {
        Log.trace(LOG_TAG, "begin");

        Account account = DbUtil.getFirstContactAccount(mContext);

        this.syncMode = syncMode;
        newItems = new Hashtable();
        updatedItems = new Hashtable();
        deletedItems = new Hashtable();

        // Modes that are not listed leave all three tables empty and leave the cache untouched.
        switch (syncMode) {
            case 200:
            case 202:
            case 204:
                // Compare all the items with the ones that we have on cache
                computeIncrementalChanges(account);
                break;

            case 201:
            case 203:
            case 205:
                // When changes must be verified (and the mode is not 205) only the
                // updated items are detected: new and deleted items are set to null.
                if (verifyChanges &&
                        syncMode != 205) {
                    computeIncrementalChanges(account);
                    newItems = null;
                    deletedItems = null;
                } else {
                    // In this case we simply reset the cache, all the items
                    // will be inserted when setItemStatus will be called with
                    // a success parameter.
                    mp.clear();
                }
                break;
        }
    }

    /**
     * Fills newItems, updatedItems and deletedItems by comparing the provider cursor with the
     * cached mappings.
     */
    private void computeIncrementalChanges(Account account) {
        Cursor contacts = null;
        // Load all the groups from the provider
        contactGroupManager.initData();
        contacts = contactGroupManager.getContactsGroupCursor();
        LinkedHashMap mappingsHashMap = null;

        try {
            // The cursor contains the group ID, its version and its deleted flag
            int contactsEntryIdColumn = contacts
                    .getColumnIndexOrThrow("_id");

            // Keep version
            int contactsEntryVersionColumn = contacts
                    .getColumnIndexOrThrow("version");

            int contactsEntryDeleteColumn = contacts
                    .getColumnIndexOrThrow("deleted");

            // Load mappings
            mappingsHashMap = (LinkedHashMap) mp.getAll();

            Iterator<Map.Entry<String, String>> mappings = mappingsHashMap.entrySet().
                    iterator();


            String cachedKey = null;
            String cachedValue = null;
            String contactKey = null;

            Map.Entry<String, String> mappingEntry = null;

            boolean mappingLoaded = true;

            // On an empty cursor this leaves isAfterLast true, so every cached mapping is reported
            // as deleted and nothing is reported as new.
            contacts.moveToFirst();

            // Compare the items and fill all the fields accordingly
            while (true) {

                // The loop is a merge walk over two sequences that must both be in ascending
                // numeric id order: the provider rows and the cached mappings. It keeps going
                // while mappings remain or one is still pending (mappingLoaded false), so that a
                // pending mapping is still compared after the iterator runs dry.
                if (mappings.hasNext() || mappingLoaded == false) {

                    // Need to load a new mapping (unless the current one is still pending)
                    if (mappingLoaded == true) {
                        mappingEntry = mappings.next();
                        cachedKey = mappingEntry.getKey();
                        cachedValue = mappingEntry.getValue();
                    }

                    if (contacts.isAfterLast() == false) {

                        // Fetch fields value
                        contactKey = contacts.getString(contactsEntryIdColumn);
                        String contactValue = contacts.getString(contactsEntryVersionColumn);
                        int isDeleted = contacts.getInt(contactsEntryDeleteColumn);

                        // Compare keys and check if there is something to update
                        if (contactKey.equals(cachedKey) == true) {

                            // Keys match: a deleted flag makes it a deleted item,
                            // a different version an updated item.
                            if (isDeleted == 1) {
                                Log.debug(LOG_TAG, "Found a deleted item with key: " + cachedKey);
                                deletedItems.put(cachedKey, cachedValue);
                            } else {
                                if (cachedValue.equals(contactValue) == false) {
                                    Log.debug(LOG_TAG, "Found an updated item with key: " + contactKey);
                                    updatedItems.put(contactKey, contactValue);
                                }
                            }
                            // Force next for mappings and fields
                            contacts.moveToNext();
                            mappingLoaded = true;
                        } else if (Long.parseLong(cachedKey) > Long.parseLong(contactKey)) {

                            // Item key is smaller than the mapping key:
                            // this is a new item
                            if (isDeleted != 1) {
                                Log.debug(LOG_TAG, "Found a new item with key: " + contactKey);
                                newItems.put(contactKey, contactValue);
                            }
                            // Force next for fields only
                            contacts.moveToNext();
                            mappingLoaded = false;

                        } else {

                            // Item key is bigger than the mapping key:
                            // this item has therefore been removed
                            Log.debug(LOG_TAG, "Found a deleted item with key: " + contactKey);
                            deletedItems.put(cachedKey, cachedValue);
                            // Force next mapping
                            mappingLoaded = true;
                        }
                    } else {
                        // Item has been removed since there are no more fields
                        // left to read
                        Log.debug(LOG_TAG, "Found a deleted item with key: " + contactKey);
                        deletedItems.put(cachedKey, cachedValue);
                        // Force next mapping
                        mappingLoaded = true;
                    }
                } else {
                    break;
                }
            }

            // Finish processing what's left in the cursor.
            while (contacts.isAfterLast() == false) {
                String key = contacts.getString(contactsEntryIdColumn);
                String value = contacts.getString(contactsEntryVersionColumn);
                int isDeleted = contacts.getInt(contactsEntryDeleteColumn);

                // Skip items flagged as deleted
                if (isDeleted == 1) {
                    contacts.moveToNext();
                    continue;
                }

                // If we get here we have to add a new item
                Log.debug(LOG_TAG, "Found a new item with key: " + key);
                newItems.put(key, value);

                contacts.moveToNext();
            }
        } finally {
            if(mappingsHashMap != null){
                mappingsHashMap.clear();
            }
            if(contacts != null){
                contacts.close();
            }
        }
    }

    @Override
    protected String computeFingerprint(SyncItem item) {
        Log.trace(LOG_TAG, "computeFingerprint");
        String[] projection = new String[]{android.provider.ContactsContract.Groups.VERSION};
        Cursor cursor = resolver.query(ContactsContract.Groups.CONTENT_URI, projection,
                "_id = ?", new String[]{String.valueOf(item.getKey())}, null);
        String fingerprint = null;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            fingerprint = cursor.getString(0);
        } else {
            // A group the provider no longer has gets version "1". removeItem uses the same
            // fallback.
            fingerprint = "1";
        }
        cursor.close();
        return fingerprint;
    }

    @Override
    public void setItemsStatus(Vector statusVector) throws TrackerException {
        for (int i = 0; i < statusVector.size(); i++) {
            ItemStatus status = (ItemStatus) statusVector.elementAt(i);
            setItemStatus(status.getKey(), status.getStatus());
        }
    }

    @Override
    public void setItemStatus(String key, int status) throws TrackerException {
        if (Log.isLoggable(4)) {
            Log.trace(LOG_TAG, "setItemStatus " + key + "," + status);
        }
        // This branch never reads the item tables, so it also works after begin has set newItems
        // and deletedItems to null.
        if (syncMode == 201 ||
                syncMode == 203) {
            // In these modes the fingerprint is re-computed and stored in the
            // cache, whatever the status is.

            SyncItem syncItem = new SyncItem(key);
            String fingerprint = computeFingerprint(syncItem);
            mp.putString(key, fingerprint);

        } else {

            // Status 3 is skipped even when isSuccess accepts it. Lookup goes new, then updated,
            // then deleted, so a key found in several tables takes the first match.
            if (isSuccess(status) && status != 3) {
                if (newItems.get(key) != null) {
                    // Item added successfully, add the new item in cache
                    final String newMappingItem = newItems.get(key);
                    mp.putString(key, newMappingItem);
                } else if (updatedItems.get(key) != null) {
                    // Item updated successfully, store the new version in cache
                    final String updatedItem = updatedItems.get(key);
                    mp.putString(key, updatedItem);
                } else if (deletedItems.get(key) != null) {
                    // Item removed successfully, remove the item from the cache
                    mp.remove(key);
                }
            }
        }
    }


    /**
     * Calculates the item version (in the pim provider) for
     * several items at once.
     *
     * @param keyList the list of the keys whose fingerprints must be
     *                computed
     */
    protected HashMap<String, String> computeFingerprint(List<String> keyList) {
        Log.trace(LOG_TAG, "computeFingerprint item list");

        HashMap<String, String> map = new HashMap<String, String>();
        // Keys are concatenated into the selection unquoted, so they must be numeric ids. For
        // example, ["3", "8"] gives "_id in (3,8)".
        StringBuffer selection = new StringBuffer();
        selection.append("_id in (");
        for (int i = 0; i < keyList.size(); i++) {
            selection.append(keyList.get(i));
            if (i != keyList.size() - 1)
                selection.append(",");
        }
        selection.append(")");

        String[] projection = {android.provider.ContactsContract.Groups._ID, android.provider.ContactsContract.Groups.VERSION};
        Cursor cur = null;
        try {
            cur = this.mContext
                    .getContentResolver()
                    .query(android.provider.ContactsContract.Groups.CONTENT_URI,
                            projection, selection.toString(), null, null);
            if (cur != null) {
                boolean haveNext = cur.moveToFirst();
                if (haveNext) {
                    do {
                        map.put(cur.getString(cur.getColumnIndex(android.provider.ContactsContract.Groups._ID)),
                                cur.getString(cur.getColumnIndex(android.provider.ContactsContract.Groups.VERSION)));
                    } while (cur.moveToNext()) ;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return map;
    }

    public boolean removeItem(List<SyncItem> syncItemList) throws TrackerException {
        boolean result = true;


        Hashtable newItems = new Hashtable();
        Hashtable updateItems = new Hashtable();
        List<String> deleteItems = new ArrayList<String>();
        List<String> keyList = new ArrayList<String>();

        for (int i = 0; i < syncItemList.size(); i++) {
            keyList.add(syncItemList.get(i).getKey());
        }

        // A single batched query supplies versions for every item, so the fingerprint is not
        // queried once per item.
        HashMap<String, String> oldmap = computeFingerprint(keyList);

        try {


            for (int i = 0; i < syncItemList.size(); i++) {
                char state = syncItemList.get(i).getState();
                if (state == SyncItem.STATE_NEW) {
                    // in this way avoid to calculate fingerprint
                    if (oldmap.get(syncItemList.get(i).getKey()) != null) {
                        newItems.put(syncItemList.get(i).getKey(),
                                oldmap.get(syncItemList.get(i).getKey()));
                    } else {
                        newItems.put(syncItemList.get(i).getKey(), "1");
                    }

                } else if (state == SyncItem.STATE_UPDATED) {
                    // in this way avoid to calculate fingerprint
                    if (oldmap.get(syncItemList.get(i).getKey()) != null) {
                        updateItems.put(syncItemList.get(i).getKey(),
                                oldmap.get(syncItemList.get(i).getKey()));
                    } else {
                        updateItems.put(syncItemList.get(i).getKey(), "1");
                    }

                } else if (state == SyncItem.STATE_DELETED) {
                    deleteItems.add(syncItemList.get(i).getKey());
                } else {
                    Log.error(LOG_TAG, "Cache Tracker cannot remove item");
                    result = false;
                }
            }

        } catch (SyncException ex) {
            throw new TrackerException(ex.toString());
        }

        // Do we need to store new items into persistence or not?
        if (newItems.size() > 0) {
            mp.putAll(newItems);
            newItems.clear();
        }


        // Do we need to update any item into persistent or not?
        if (updateItems.size() > 0) {
            mp.updateBatch(updateItems);
            updateItems.clear();
        }


        // Do we need to remove items into persistence or not?
        if (deleteItems.size() > 0) {
            mp.removeBatch(deleteItems);
            deleteItems.clear();
        }

        oldmap.clear();

        return result;
    }

    @Override
    public boolean hasChanges() {
        // This overwrites syncMode and all three item tables, replacing the state of any sync in
        // progress. Later calls to setItemStatus then take the mode-200 path.
        begin(200, false);
        boolean found = false;
        found |= getNewItemsCount() > 0;
        found |= getUpdatedItemsCount() > 0;
        found |= getDeletedItemsCount() > 0;
        return found;
    }

    public void insertMapping(Map<String, String> map) {
        mp.putAll(map);
    }

    public void deleteMappings() {
        mp.clear();
    }

    @Override
    public ChangeTracker.ChangeCount getChangeCount() {
        ChangeTracker.ChangeCount changeCount = new ChangeTracker.ChangeCount();

        // This resets the tracker state in the same way as hasChanges, then ends the tracking pass
        // before returning the counts.
        begin(200, false);
        changeCount.setNewItemsCount(getNewItemsCount());
        changeCount.setUpdatedItemsCount(getUpdatedItemsCount());
        changeCount.setDeletedItemsCount(getDeletedItemsCount());
        end();

        return changeCount;
    }

}
