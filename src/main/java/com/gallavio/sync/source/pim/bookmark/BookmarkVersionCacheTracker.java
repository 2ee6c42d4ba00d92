/*
 * Detects added, changed and removed bookmarks by comparing a fingerprint of each bookmark row
 * with the fingerprints stored in a MappingsPreferences set named "bookmark", then writes
 * fingerprints back as items finish syncing. begin fills the inherited new, updated and deleted
 * tables in modes 200, 202 and 204, and in modes 201, 203 and 205 it either clears the stored
 * fingerprints or drops tables. setItemStatus, setItemsStatus and removeItem then read those
 * tables, or query the provider again, to persist fingerprints. Fingerprints come from
 * makeBookmarkVersion, computed either over the full bookmark cursor or through an id-restricted
 * query in computeFingerprint(List). begin must run before the status setters, because they read
 * the syncMode and tables it sets.
 */
package com.gallavio.sync.source.pim.bookmark;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.text.TextUtils;

import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.common.utils.FileUtil;
import com.zalrelor.android.dao.MappingsPreferences;
import com.gallavio.sync.AbstractTracker;
import com.gallavio.sync.ChangeTracker;
import com.gallavio.sync.ItemStatus;
import com.gallavio.sync.SyncException;
import com.gallavio.sync.source.excpetion.TrackerException;
import com.gallavio.sync.SyncItem;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The inherited syncMode field and the newItems, updatedItems and deletedItems tables map bookmark
 * id to fingerprint, and every begin call rebuilds them.
 */
public class BookmarkVersionCacheTracker extends AbstractTracker implements
ChangeTracker {
    
    public static final int VERSION = 14;
    
    private static final String LOG_TAG = "BookmarkVersionCacheTracker";

    /**
     * Supplies the full bookmark cursor that begin scans in the diff modes.
     */
    private BookmarkManager bm = null;
    private ContentResolver resolver;
    /**
     * Persisted fingerprint per bookmark id: the baseline that begin compares against and the
     * store that every status setter writes to.
     */
    private MappingsPreferences mp;
    private Context mContext;

    /**
     * Creates the tracker for the given bookmark manager.
     */
    public BookmarkVersionCacheTracker(Context context, BookmarkManager bm) {
        this.bm = bm;
        this.resolver = context.getContentResolver();
        mp = new MappingsPreferences(context, "bookmark");
        mContext = context;
    }
    
    @Override
    public void begin(int syncMode, boolean reset) throws TrackerException {
        LinkedHashMap lhm = null;
        Log.trace(LOG_TAG, "begin"); 
        // Fresh tables on each call, so results from an earlier begin never carry into this one.
        this.syncMode = syncMode;
        this.newItems = new Hashtable<String, String>();
        this.updatedItems = new Hashtable<String, String>();
        this.deletedItems = new Hashtable<String, String>();
        
        // In these three modes the whole bookmark table is diffed against the stored fingerprints;
        // the other three modes only change stored state.
        if(syncMode == 200 ||
                syncMode == 202 ||
                syncMode == 204) {     
            //Load all items available
           Cursor bookmarks = bm.getBookmarkCursor();
           
           // If any column lookup throws, fCol falls back to 0 and indexes not yet resolved keep
           // 0, so reading continues with column 0 in their place.
           int bCol = 0, tCol = 0, uCol = 0, fCol = 0;
           try{
               bCol = bookmarks.getColumnIndexOrThrow("_id");
               tCol = bookmarks.getColumnIndexOrThrow("title");
               uCol = bookmarks.getColumnIndexOrThrow("url");
               // API 14 and later use the parent column for the folder
               if(Build.VERSION.SDK_INT >= 14) {
                   fCol = bookmarks.getColumnIndexOrThrow("parent");
               } else {
                   fCol = bookmarks.getColumnIndexOrThrow("folderid");
               }
           } catch (Exception e) {
               fCol = 0;
           }
           try {
               // Copies the stored id-to-fingerprint pairs into h; each pair still left in h after
               // the scan belongs to a bookmark no longer present.
               lhm = (LinkedHashMap)mp.getAll();
               Iterator iter = lhm.entrySet().iterator();
               bookmarks.moveToFirst();
               String key = "";
               String version = "";
               Hashtable h = new Hashtable();
               while (iter.hasNext()) {
                   Map.Entry entry = (Map.Entry) iter.next();   
                   h.put((String)entry.getKey(), (String)entry.getValue());
               }             
               bookmarks.moveToFirst();
               // Stops early once every stored id has been matched, because the remaining rows can
               // only be new. Example: stored {5:a} with rows 5 (version a) and 8 drops 5 from h
               // as unchanged, this loop ends, and the next loop adds 8 as new.
               while (!bookmarks.isAfterLast() && h.size() > 0){
                   key = bookmarks.getString(bCol);
                   version = makeBookmarkVersion( bookmarks.getString(tCol), bookmarks.getString(uCol), bookmarks.getString(fCol));
                   if (!h.containsKey(key)) {
                       newItems.put(key, version);
                   } else if(h.containsKey(key) && !h.get(key).equals(version)) {
                       updatedItems.put(key, version);
                       h.remove(key);
                   } else {
                       h.remove(key);
                   }
                   
                   bookmarks.moveToNext();
               }
               // Rows past the point where h emptied; none of them can have a stored fingerprint.
               while (!bookmarks.isAfterLast()) {
                   key = bookmarks.getString(bCol);
                   version = makeBookmarkVersion( bookmarks.getString(tCol), bookmarks.getString(uCol), bookmarks.getString(fCol));
                   Log.debug(LOG_TAG, "Found a new item with key: " + key);
                   newItems.put(key, version);
                   bookmarks.moveToNext();
               }

               // Stored keys not found in the cursor were deleted
               Enumeration keys = h.keys();
               
               while (keys.hasMoreElements()) {
                   key = (String)keys.nextElement();
                   deletedItems.put(key, (String) h.get(key));
               }
               
           } catch (Exception e) {
               // Keep the lists as far as they were built
           } finally {
               // Runs even when the scan fails, so the cursor is released and the map returned by
               // getAll is emptied.
               if (lhm != null) {
                   lhm.clear();
               }
               if (bookmarks != null) {
                   bookmarks.close();
               }
           }
        }  else if(syncMode == 201 ||
                syncMode == 203 ||
                syncMode == 205) {
            // With reset in modes 201 and 203, the new and deleted tables become null and stored
            // fingerprints are kept; both status setters check these two modes before touching the
            // tables. Mode 205, or no reset, wipes every stored fingerprint instead.
            if(reset && syncMode != 205) {
                this.newItems = null;
                this.deletedItems = null;
            } else {
                // Reset all existing fingerprints
                mp.clear();
            }
        }
    }

    /**
     * The fingerprint is the MD5 of the title, or of title followed by url when url is non-empty,
     * then a dash and the folder id if there is one. Example: title News, empty url, folder 7
     * gives MD5(News)-7; with no folder the value ends in a bare dash.
     */
    private String makeBookmarkVersion(String title, String url, String folderId) {
        if (TextUtils.isEmpty(url)) {
            return TextUtils.isEmpty(folderId) ? FileUtil.getStringMD5(title)+"-" :
                FileUtil.getStringMD5(title)+"-" + folderId;
        } else {
            return TextUtils.isEmpty(folderId) ? FileUtil.getStringMD5(title+url)+"-" :
                FileUtil.getStringMD5(title+url)+"-" + folderId;
        }
    }
    
    @Override
    protected String computeFingerprint(SyncItem item) {
        Log.trace(LOG_TAG, "computeFingerprint");
         
        // "1" is the fallback fingerprint when the item has no bookmark row or reading fails; callers store
        // it as is.
        String version = "1";
        
        try {
            // Reads the row whose id is the item's own key.
            List<String> keys = new ArrayList<String>();
            keys.add(item.getKey());
            // A key with no matching row is absent from the returned map, so get yields null and
            // the fallback below applies.
            version = computeFingerprint(keys).get(item.getKey());
        } catch (Exception e) {
            // Any failure in the query or the read also gives the fallback fingerprint instead of
            // propagating.
            version = "1";
        }
        return version == null ? "1" : version;
    }
    
    @Override
    public void setItemsStatus(Vector items) throws TrackerException {
        long start = System.currentTimeMillis();
        int status;
        String key;
        Hashtable<String, String> newItemsHt = new Hashtable<String, String>();
        Hashtable<String, String> updatedItemsHt = new Hashtable<String, String>();
        List<String> deletedItemsHt = new ArrayList<String>();
        List<String> newItemskey = new ArrayList<String>();

        for (int i = 0; i < items.size(); ++i) {

            ItemStatus itemStatus = (ItemStatus) items.elementAt(i);
            key = itemStatus.getKey();
            status = itemStatus.getStatus();

            // In modes 201 and 203 every key is fingerprinted again from the provider whatever its
            // status, since begin built no diff; this check also runs before the tables are read,
            // which may be null after a reset.
            if (syncMode == 201
                || syncMode == 203) {
                newItemskey.add(key);
                continue;
            }

            // Only successful results other than status 3 are recorded. A key is looked up in the
            // new, then updated, then deleted table, so the first match decides.
            if (isSuccess(status) && (status != 3)) {
                
                if (null != newItems.get(key)) {
                    newItemsHt.put(key, newItems.get(key));
                } else if (null != updatedItems.get(key)) {
                    updatedItemsHt.put(key, updatedItems.get(key));
                } else if (null != deletedItems.get(key)) {
                    deletedItemsHt.add(key);
                }
            }
        }
        if (newItemskey.size() > 0) {
            // A single query covers all collected keys, and ids with no row get the fallback
            // fingerprint 1.
            HashMap<String, String> slowsync = computeFingerprint(newItemskey);
            for (int m = 0; m < newItemskey.size(); m++) {
                key = newItemskey.get(m);
                if (null != slowsync.get(key)) {
                    newItemsHt.put(key, slowsync.get(key));
                } else {
                    newItemsHt.put(key, "1");
                }
            }
            slowsync.clear();
            newItemskey.clear();
        }

        // Writes go out as three batches in order: new fingerprints added, changed ones updated,
        // deleted ids removed.
        if (newItemsHt.size() > 0) {
            mp.putAll(newItemsHt);

            newItemsHt.clear();
        }

        if (updatedItemsHt.size() > 0) {
            mp.updateBatch(updatedItemsHt);

            updatedItemsHt.clear();
        }
        if (deletedItemsHt.size() > 0) {
            mp.removeBatch(deletedItemsHt);

            deletedItemsHt.clear();
        }
        if(Log.isLoggable(2)) {
            Log.info(LOG_TAG, "setItemStatus cost :"
                    + (System.currentTimeMillis() - start));
        }
    }
    
    @Override
    public void setItemStatus(String key, int status) throws TrackerException {
        String version;
        Log.trace("[CacheTracker.setItemStatus] " + key + "," + status);

        // Same mode split as setItemsStatus but for a single key, costing one provider query per
        // call.
        if (syncMode == 201
            || syncMode == 203) {
            SyncItem tempItem = new SyncItem(key);
            // The key is wrapped in a temporary SyncItem only to reuse the single-key path, which
            // falls back to 1 when no row matches.
            version = computeFingerprint(tempItem); 
            mp.putString(key, version);
            return;
        }
        
        if (isSuccess(status) && (status != 3)) {
            if (null != newItems.get(key)) {
                version = newItems.get(key);
                mp.putString(key, version);
            } else if (null != updatedItems.get(key)) {
                version = updatedItems.get(key);
                mp.putString(key, version);
            } else if (null != deletedItems.get(key)) {
                // A deleted id loses its stored fingerprint, so a later begin does not report it
                // again.
                mp.remove(key);

            }
        }

    }
    
    /**
     * Builds an IN selection with one placeholder per non-null key and a literal NULL for each
     * null key, so placeholder and argument counts always match. Example: keys 5, null, 9 give _id
     * in (?,NULL,?) with arguments 5 and 9. An empty list gives _id in ().
     */
    protected HashMap<String, String> computeFingerprint(List<String> items) {
        Log.trace(LOG_TAG, "computeFingerprint");
           
        String version;
        Cursor bookmarkCursor;
        String temp;
        HashMap<String, String> tempMap = new HashMap<String, String>();
        StringBuffer key = new StringBuffer();
        List<String> args = new ArrayList<String>();
        key.append("_id in (");
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) == null) {
                key.append("NULL");
            } else {
                key.append("?");
                args.add(items.get(i));
            }
            if (i != items.size() -1) {
                key.append(",");
            }
        }
        key.append(")");
        String[] selectionArgs = args.toArray(new String[args.size()]);
        // API 14 and later use the parent column for the folder
        if (Build.VERSION.SDK_INT >= 14) {
            String[] selection = new String[] { "_id",
                    "title", "url",
                    "parent" };
            bookmarkCursor= resolver.query(BookmarkManager.Bookmarks.CONTENT_URI,
                    selection, key.toString(), selectionArgs, null);
        } else {
            String[] selection = new String[] { "_id",
                    "title", "url",
                    "folderid" };
            bookmarkCursor= resolver.query(BookmarkManager.Bookmarks.CONTENT_URI,
                    selection, key.toString(), selectionArgs, null);
        }
        try {
            // A null cursor or no rows yields an empty map; ids without a row are simply missing
            // from it.
            if (bookmarkCursor != null && bookmarkCursor.moveToFirst()) {
                do {
                    version = makeBookmarkVersion( bookmarkCursor.getString(1), bookmarkCursor.getString(2), bookmarkCursor.getString(3));
                    temp = bookmarkCursor.getString(0);
                    tempMap.put(temp, version);
                } while (bookmarkCursor.moveToNext());
            }
        } catch (Exception e) {
            // A read failure returns the pairs collected so far, and the finally block still
            // closes the cursor.
            return tempMap;
        } finally {
            if (bookmarkCursor != null) {
                bookmarkCursor.close();
            }
        }

        return tempMap;

    }
    /**
     * Stores the SyncItems' status, including new, updated, removed
     * 
     * @param items
     *            all SyncItem
     * @return false if an item has an unknown state
     * @throws TrackerException
     */
    public boolean removeItem(List<SyncItem> items) throws TrackerException {
        boolean result = true;
        char status;
        Hashtable<String, String> newItemsHt = new Hashtable<String, String>();
        Hashtable<String, String> updatedItemsHt = new Hashtable<String, String>();
        List<String> deletedItemsHt = new ArrayList<String>();
        List<String> itemKey = new ArrayList<String>();

        for (int i = 0; i < items.size(); ++i) {

            itemKey.add(items.get(i).getKey());
        }

        // One query fingerprints every item up front; new and updated items whose row is missing
        // are stored with fingerprint 1.
        HashMap<String, String> fastSyncItem = computeFingerprint(itemKey);

        for (int i = 0; i < items.size(); i++) {

            status = items.get(i).getState();
            if (status == SyncItem.STATE_NEW) {

                try {
                    if (fastSyncItem.get(items.get(i).getKey()) != null) {
                        newItemsHt.put(items.get(i).getKey(),
                            fastSyncItem.get(items.get(i).getKey()));
                    } else {
                        newItemsHt.put(items.get(i).getKey(), "1");
                    }
                } catch (SyncException e) {
                    throw new TrackerException(e.toString());
                }

            } else if (status == SyncItem.STATE_UPDATED) {
                try {
                    if (fastSyncItem.get(items.get(i).getKey()) != null) {
                        updatedItemsHt.put(items.get(i).getKey(),
                            fastSyncItem.get(items.get(i).getKey()));
                    } else {
                        updatedItemsHt.put(items.get(i).getKey(), "1");
                    }
                } catch (SyncException e) {
                    throw new TrackerException(e.toString());
                }

            } else if (status == SyncItem.STATE_DELETED) {

                deletedItemsHt.add(items.get(i).getKey());

            } else {
                // An unknown state does not stop processing: the remaining items are still stored
                // and only the return value reports the problem.
                Log.error(LOG_TAG, "Cache Tracker cannot remove item");
                result = false;
            }
        }
        if (newItemsHt.size() > 0) {
            this.mp.putAll(newItemsHt);

            newItemsHt.clear();
        }

        if (updatedItemsHt.size() > 0) {
            this.mp.updateBatch(updatedItemsHt);

            updatedItemsHt.clear();
        }
        if (deletedItemsHt.size() > 0) {
            this.mp.removeBatch(deletedItemsHt);

            deletedItemsHt.clear();
        }
        itemKey.clear();
        fastSyncItem.clear();

        return result;
    }

    @Override
    public boolean hasChanges() {
        boolean ret = false;
        // Runs a full diff in mode 200 without reset, which also replaces syncMode and the three
        // tables, so any diff held from an earlier begin is discarded.
        begin(200, false);
        ret = ret | (getNewItemsCount() > 0);
        ret = ret | (getUpdatedItemsCount() > 0);
        ret = ret | (getDeletedItemsCount() > 0);
        end();
        return ret;
    }

    @Override
    public ChangeCount getChangeCount() {
        ChangeCount changeCount = new ChangeCount();

        // Same full diff as hasChanges, reporting each count instead of a single flag.
        begin(200, false);
        changeCount.setNewItemsCount(this.getNewItemsCount());
        changeCount.setUpdatedItemsCount(this.getUpdatedItemsCount());
        changeCount.setDeletedItemsCount(this.getDeletedItemsCount());
        end();
        return changeCount;
    }

}
