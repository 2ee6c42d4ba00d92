/*
 * Tracks which contact groups were added, changed or deleted between syncs by keeping each group's
 * version string in a preferences store keyed by group id. begin resets the three change tables,
 * then either fills them by merging the stored map with the device's group cursor or, in modes
 * 201, 203 and 205 without a resumable run, clears the store. After items are sent, setItemStatus
 * and removeItem write current versions back or drop keys, so the next begin compares against the
 * updated store. hasChanges and getChangeCount run begin in mode 200 and read the resulting
 * counts.
 */
package com.gallavio.android.source.pim.contactgroup;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.zalrelor.android.sync.provider.preferences.MappingsPreferences;
import com.zalrelor.android.dao.configration.DbUtil;
import com.gallavio.android.source.AndroidChangesTracker;
import com.gallavio.sync.ItemStatus;
import com.gallavio.sync.SyncException;
import com.gallavio.sync.SyncItem;
import com.gallavio.sync.client.CacheTracker;
import com.gallavio.sync.client.TrackerException;
import com.gallavio.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * 跟踪group结构的变化
 *
 */

public class GroupVersionCacheTracker extends CacheTracker implements
		AndroidChangesTracker {
	private final String LOG_TAG = "GroupVersionCacheTracker";
	private Context mContext;
	private ContactGroupManager cm;
	private ContentResolver resolver;
	public MappingsPreferences mp;

	public static final Uri VIEW_GROUP_URI = Uri
			.parse("content://com.android.contacts/groups");
	public static final String CONTACTS_AUTHORITY = "com.android.contacts";
	public static final String RINGTONE = "ringtone";
	public static final String SMSRING = "smsring";

	public GroupVersionCacheTracker(Context context) {
		mContext = context;
		cm = new ContactGroupManager(context);
		resolver = context.getContentResolver();
	    // Store of group id to last synced version, opened under the name "cgroup"; every change
	    // computation reads from it and every status update writes to it.
	    mp = new MappingsPreferences(mContext, "cgroup");
	}

	@Override
	public void begin(int syncMode, boolean resume) throws TrackerException {
		Log.trace(LOG_TAG, "begin");
		Account account = DbUtil.getFirstContactAccount(mContext);
		this.syncMode = syncMode;

		// Fresh tables on each call, so results from an earlier begin are never mixed into this
		// one.
		newItems = new Hashtable();
		updatedItems = new Hashtable();
		deletedItems = new Hashtable();

		// We compute the changes newItems, updatedItems and removedItems
		// depending on the sync mode and the previous cached state for this
		// source

		switch (syncMode) {
		case 200:
		case 202:
		case 204:

			computeIncrementalChanges(account);
			break;

		case 201:
		case 203:
		case 205:

			// Only 201 and 203 can resume; there only updated items are kept, and setItemStatus in
			// those modes never reads the nulled tables.
			if ((resume == true)
					&& (syncMode != 205)) {
				// Resuming an interrupted sync: only the updated items are kept
				computeIncrementalChanges(account);
				newItems = null;
				deletedItems = null;
			} else {
				/**
				 * 清除所有状态
				 */
				mp.clear();
			}
			break;

		default:

		}

	}

	/**
	 * Compute a list of changed items by comparing the groups currently on
	 * the device with the versions stored in the cache.
	 * 
	 * @param account
	 *            the first contact account on the device
	 */
	private void computeIncrementalChanges(Account account) {

		// Merge-joins the stored id/version entries with the device group rows, advancing one side
		// or both at each step; matching is only correct when both sequences ascend by numeric id.
		// Example: stored ids 1 and 3, device ids 1, 2 and 4. Ids 1 match and versions are
		// compared; stored 3 exceeds device 2, so 2 is new; stored 3 is below device 4, so 3 is
		// deleted; the trailing loop then reports 4 as new.
		cm.initData();
		Cursor cursor = cm.getContactsGroupCursor();
		LinkedHashMap<String, String> map = null;

		try {
			int keyIndex = cursor.getColumnIndexOrThrow(ContactsContract.Groups._ID);
			int versionIndex = cursor.getColumnIndexOrThrow(ContactsContract.Groups.VERSION);
			int deletedIndex = cursor.getColumnIndexOrThrow(ContactsContract.Groups.DELETED);
			Iterator<Map.Entry<String, String>> iterator = null;
			map = (LinkedHashMap<String, String>) mp.getAll();
            iterator = map.entrySet().iterator();
			
			// Moving cursor to first element
			cursor.moveToFirst();
			String key = null;
			String fp = null;
			String originalKey = null;
			String originalFP = null;

			boolean shouldGetNext = true;
			Map.Entry entry = null;
			// Keeps looping while stored entries remain, or while a stored entry is still held for
			// comparison because shouldGetNext is false.
			while (iterator.hasNext() || !shouldGetNext) {
				if (shouldGetNext) {
					entry = (Map.Entry) iterator.next();
					key = (String) entry.getKey();
					fp = (String) entry.getValue();
				}
				
				if (!cursor.isAfterLast()) {
					// Getting values
					originalKey = cursor.getString(keyIndex);
					originalFP = cursor.getString(versionIndex);
					int deleted = cursor.getInt(deletedIndex);
					
                     // Same id on both sides: a DELETED flag of 1 marks a deletion carrying the
                     // stored version, a different version marks an update carrying the device
                     // version, and both sides advance.
                     if (originalKey.equals(key)) {
						if (deleted == 1) {
							Log.debug(LOG_TAG, "Found a deleted item with key: "
											+ key);
							deletedItems.put(key, fp);
						} else if (!fp.equals(originalFP)) {
							Log.debug(LOG_TAG, "Found an updated item with key: "
											+ originalKey);
							updatedItems.put(originalKey, originalFP);
						}
						cursor.moveToNext();
						shouldGetNext = true;
						continue;

					}  else {
                        // The device row has no stored entry, so it is new unless already flagged
                        // deleted; the stored entry is held for the next row.
                        if(Long.parseLong(key) > Long.parseLong(originalKey)) {
                            if(deleted != 1) {
                            Log.debug(LOG_TAG, "Found a new item with key: "
                                    + originalKey);
                            newItems.put(originalKey, originalFP);
                            }
                            shouldGetNext = false;
                            cursor.moveToNext();
                            continue;
                        } 
                        // Stored id is below the device id, so that group no longer exists on the
                        // device; only the store side advances.
                        Log.debug(LOG_TAG, "Found a deleted item with key: "
                                + originalKey);
                        deletedItems.put(key, fp);
                        shouldGetNext = true;
                        continue;
                     }
				} else {
						// We have reached cursor end so we know that we have a
						// deleted item here
						Log.debug(LOG_TAG,
								"Found a deleted item with key: " + originalKey);
						// The cursor is exhausted, so each remaining stored entry is a deletion.
						deletedItems.put(key, fp);
						shouldGetNext = true;
				}
			}

			// There are still values in cursor, so we should check that those
			// values are not new items
			while (!cursor.isAfterLast()) {
				originalKey = cursor.getString(keyIndex);
				originalFP = cursor.getString(versionIndex);
				int deleted = cursor.getInt(deletedIndex);
                if(deleted != 1) {
				Log.debug(LOG_TAG, "Found a new item with key: " + originalKey);
				newItems.put(originalKey, originalFP);
                }
				cursor.moveToNext();
			}
		} finally {
			if(map != null) {
				map.clear();
			}
        if (cursor != null) {
            cursor.close();
        }
		}
	}

	@Override
	protected String computeFingerprint(SyncItem item) {
		Log.trace(LOG_TAG, "computeFingerprint");
		// Returns the group's current VERSION, or "1" when no group row has this id.
		String fp = "1";
		String[] version = new String[] { ContactsContract.Groups.VERSION };
		Cursor cc = resolver.query(
				ContactsContract.Groups.CONTENT_URI,
				version,
				ContactsContract.Groups._ID + " = ?",
				new String[] { item.getKey() }, null);
		if (cc.getCount() > 0) {
			cc.moveToFirst();
			fp = cc.getString(0);
		}
		cc.close();
		return fp;
	}

	@Override
	public void setItemsStatus(Vector itemsStatus) throws TrackerException {
		for (int i = 0; i < itemsStatus.size(); i++) {
			ItemStatus itemStatus = (ItemStatus) itemsStatus.elementAt(i);
			String key = itemStatus.getKey();
			int status = itemStatus.getStatus();
			setItemStatus(key, status);
		}
	}

	@Override
	public void setItemStatus(String key, int itemStatus)
			throws TrackerException {
		if (Log.isLoggable(4)) {
			Log.trace(LOG_TAG, "setItemStatus " + key + "," + itemStatus);
		}
		// In 201 and 203 every reported key gets its current device version, whatever the status.
		if ((syncMode == 201)
				|| (syncMode == 203)) {

			SyncItem item = new SyncItem(key);
			String itemFP = computeFingerprint(item);
			mp.putString(key, itemFP);
		} else {

			// Otherwise only successful statuses other than 3 change the store, using the version
			// recorded by begin; the lookup tries new, then updated, then deleted, and a deleted
			// key is removed from the store.
			if (isSuccess(itemStatus) && (itemStatus != 3)) {

				if (newItems.get(key) != null) {

					String itemFP = (String) newItems.get(key);
					mp.putString(key, itemFP);
				} else if (updatedItems.get(key) != null) {

					String itemFP = (String) updatedItems.get(key);
					mp.putString(key, itemFP);
				} else if (deletedItems.get(key) != null) {

					mp.remove(key);
				}
			}

		}
	}

    /**
     * Fetches the versions of many groups in one query by joining the keys into an IN list, e.g.
     * keys "5" and "9" give "_id in (5,9)". Ids with no matching row are absent from the result,
     * and any exception is printed and whatever was collected is returned.
     */
    protected HashMap<String, String> computeFingerprint(List<String> itemlist) {
        Log.trace(LOG_TAG, "computeFingerprint item list");
        HashMap<String, String> keyAndversionHashMap = new HashMap<String, String>();
        ContentResolver contentResolver = mContext.getContentResolver();
        StringBuffer whereClause = new StringBuffer();
        whereClause.append(ContactsContract.Groups._ID + " in (");
        for (int i = 0; i < itemlist.size(); i++) {
            whereClause.append(itemlist.get(i));
            if (i != itemlist.size() - 1) {
                whereClause.append(",");
            }
        }

        whereClause.append(")");

        String[] cols = { ContactsContract.Groups._ID, ContactsContract.Groups.VERSION};
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(ContactsContract.Groups.CONTENT_URI, cols, whereClause.toString(), null, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Groups._ID));
                    String version = cursor.getString(cursor.getColumnIndex(ContactsContract.Groups.VERSION));
                    keyAndversionHashMap.put(id, version);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return keyAndversionHashMap;
    }
	/**
	 * Applies a batch of sync results to the store: one version query covers all keys, then each
	 * item is sorted by its state character into adds, updates or deletes.
	 */
	public boolean removeItem(List<SyncItem> itemlist) throws TrackerException {
		boolean res = true;
		
		Hashtable<String, String> addItems = new Hashtable<String, String>();
		Hashtable<String, String> updateItems = new Hashtable<String, String>();
		List<String> deleteItems = new ArrayList<String>();

        List<String> currItems = new ArrayList<String>();
        for (int i = 0; i < itemlist.size(); ++i) {
            currItems.add(itemlist.get(i).getKey());
        }
        HashMap<String, String> keyAndversionHashMap = computeFingerprint(currItems);

		for(int i = 0; i < itemlist.size(); i++) {
			switch (itemlist.get(i).getState()) {
			case 'D':
				deleteItems.add(itemlist.get(i).getKey());
				break;
			case 'N':
				try {
				    // A key with no version from the query gets "1", the same default as the
				    // single-item fingerprint.
				    if (keyAndversionHashMap.get(itemlist.get(i).getKey()) != null) {
    					addItems.put(itemlist.get(i).getKey(), keyAndversionHashMap.get(itemlist.get(i).getKey()));
                    } else {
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
                    } else {
                        updateItems.put(itemlist.get(i).getKey(), "1");
                    }
				} catch (SyncException ex) {
					throw new TrackerException(ex.toString());
				}
				break;
			default:
				// An unknown state makes the result false, but the remaining items are still
				// written.
				Log.error(LOG_TAG, "Cache Tracker cannot remove item");
				res = false;
				break;
			}
		}
		
		// Writes go out as three batch calls, one per kind, skipped when that kind is empty.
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
		
		keyAndversionHashMap.clear();
		return res;
	}

	/**
	 * Returns true if (at least) one item has been changed since the last
	 * successful sync.
	 */
	@Override
	public boolean hasChanges() {
		boolean result = false;

		// Recomputes the change tables as mode 200 does, replacing whatever an earlier begin left
		// in them.
		begin(200, false);
		result |= getNewItemsCount() > 0;
		result |= getUpdatedItemsCount() > 0;
		result |= getDeletedItemsCount() > 0;

		return result;
	}

    public void insertMapping(Map<String, String> mapping) {
        // Writes the given id/version pairs straight into the store with no device lookup.
        mp.putAllFast(mapping);
    }

    public void deleteMappings() {
        mp.clear();
    }

	@Override
	public ChangeCount getChangeCount() {
		ChangeCount changeCount = new ChangeCount();
		// Counts come from a fresh mode 200 computation, and end is called once they have been
		// read.
		begin(200, false);
		changeCount.setNewItemsCount(getNewItemsCount());
		changeCount.setUpdatedItemsCount(getUpdatedItemsCount());
		changeCount.setDeletedItemsCount(getDeletedItemsCount());
		end();
		return changeCount;
	}

}
