/*
 * Connects the bookmark store to the sync engine. Incoming server items are parsed into Bookmark
 * objects and written through BookmarkManager, and outgoing items are loaded and serialised to
 * XML. applyChanges runs a batch inside one manager transaction, dispatching each item to addItem,
 * updateItem or deleteItem. It then commits, copies the keys returned by the commit onto new items
 * and hands the items that did not fail to the version cache tracker. beginSync and endSync
 * bracket the session with start and end broadcasts.
 */
package com.gallavio.sync.source.pim.bookmark;

import android.content.Context;
import android.content.Intent;

import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.common.utils.DeviceInfoUtil;
import com.zalrelor.android.dao.configration.Configuration;
import com.zalrelor.android.sync.business.SlowSyncReport;
import com.gallavio.common.codec.model.common.ParseException;
import com.gallavio.sync.ChangesTracker;
import com.gallavio.sync.SourceConfig;
import com.gallavio.sync.SyncException;
import com.gallavio.sync.SyncItem;
import com.gallavio.sync.source.app.AppSyncSource;
import com.gallavio.sync.source.pim.PIMSyncSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class BookmarkSyncSource extends PIMSyncSource<Bookmark> {
    private static final String TAG_LOG = "BookmarkSyncSource";
    
    protected BookmarkManager bm = null;
    protected DeviceInfoUtil.CpuInfo lastcpuinfo = null;
    
    private Context context = null;
    
    BookmarkVersionCacheTracker versionCacheTracker;
    
    public BookmarkSyncSource(SourceConfig clientConfig,
            ChangesTracker tracker,
            Context ctx,
            Configuration config,
            AppSyncSource appsource,
            BookmarkManager bm) {
        super(clientConfig, tracker, ctx, config, appsource, bm);
        this.bm = bm;
        context = ctx;
        // The cast throws ClassCastException if any other ChangesTracker is supplied. applyChanges
        // casts the inherited tracker field to the same type when it calls removeItem.
        versionCacheTracker = (BookmarkVersionCacheTracker)tracker;
    }

    @Override
    public void beginSync(int syncMode, boolean noc) throws SyncException  {
        super.beginSync(syncMode, noc);
        // start bookmarksync for currentsyc mode
        beginSyncBookmarkAction();
        bm.refreshTitle();
        // This runs after super.beginSync and the start broadcast. The manager's commit batch size
        // is taken from DeviceInfoUtil's current bookmark step, which is read again only for the
        // log line.
        lastcpuinfo = DeviceInfoUtil.getcurrentCpuInfo();
        bm.setCommitSize(DeviceInfoUtil.getCurrentBookmarkStep(context));
        Log.info(TAG_LOG, "setCommitSize : " + DeviceInfoUtil.getCurrentBookmarkStep(context));
    }

    @Override
    public void syncFailed() throws SyncException {
    }

    @Override
    public int addItem(SyncItem item) {
    	// Status 0 means success and 1 means failure. Writes are refused when syncMode is 202 or
    	// 203, which the log message below treats as one-way sync. Any Throwable from parsing or
    	// storing is logged and also yields 1.
    	int commandStatus = 1;
        byte[] syncItemContent = item.getContent();
        // Check write permissions on 1 way sync
    	if(syncMode != 203 &&
    	   syncMode != 202) {
	        try {
	            Bookmark res = parseBookmark(syncItemContent);
	            String id = bm.add(res);
	            // For new items, applyChanges later overwrites this key with the matching key
	            // returned by commit.
	            item.setKey(id);
	            commandStatus = 0;
	        } catch (Throwable t) {
	            Log.error(TAG_LOG, "Cannot save bookmark", t);
	        }
    	} else {
    		Log.error(TAG_LOG, "Server is trying to add items for a one way sync!" +
    				" (syncMode: " + syncMode + ")");
    	}
        return commandStatus;
    }

    @Override
    public int updateItem(SyncItem item) {
    	int commandStatus = 1;
        if (Log.isLoggable(2)) {
            Log.info(TAG_LOG, "Updated item " + item.getKey() + " from server.");
        }

        // Check write permissions on 1 way sync
        if(syncMode != 203 &&
        		syncMode != 202) {
	        try {
	            Bookmark res = parseBookmark(item.getContent());
	            // The server item's key becomes the local id passed to update. Parse failures and
	            // manager errors both end in status 1.
	            res.setId(item.getKey());
	            bm.update(res.getId(), res);
	            commandStatus = 0;
	        } catch (Throwable t) {
	            Log.error(TAG_LOG, "Cannot update bookmark ", t);
	        }
        } else {
        	Log.error(TAG_LOG, "Server is trying to update items for a one way sync!" +
    				" (syncMode: " + syncMode + ")");
        }
        return commandStatus;
    }
    
    @Override
    public int deleteItem(String key) {
        // Unlike add and update, deletion is not blocked by syncMode. Only IOException becomes
        // status 1; other exceptions reach the caller, which in applyChanges also records 1.
        int commandStatus = 1;
        try {
            bm.delete(key);
            commandStatus = 0;
        } catch (IOException ioe) {
            Log.error(TAG_LOG, "Cannot delete bookmark " + key, ioe);
        } 
        return commandStatus;
    }

    @Override
    protected SyncItem getItemContent(SyncItem item) throws SyncException {
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            
            // The key must parse as a long. A bad key is raised as IOException, which the outer
            // catch turns, like any load or formatting error, into SyncException 400.
            try  {
                Long.parseLong(item.getKey());
            } catch (Exception e) {
                Log.error(TAG_LOG, "Invalid  key " + item.getKey(), e);
                throw new IOException("Invalid  key");
            }

            bm.load(item.getKey()).toXml(os);
            SyncItem syncItem = new SyncItem(item);
            syncItem.setContent(os.toByteArray());
            os.flush();
            os.close();
            return syncItem;
        } catch (Throwable t) {
            Log.error(TAG_LOG, "Cannot get bookmark content for " + item.getKey(), t);
            throw new SyncException(400,
                    "Cannot get bookmark content");
        }
    }
    
    /**
     * setXml declares no checked exception, so a malformed number surfaces here as a runtime
     * exception such as NumberFormatException.
     */
    private Bookmark parseBookmark(byte[] syncItemContent) throws ParseException {
        
        Bookmark res = new Bookmark();
        res.setXml(syncItemContent);
        return res;
    }
    
    @Override
    public int getAllItemsCount() {
        // Returns 0 when the manager throws IOException, so a failure reads the same as an empty
        // store.
        int n = 0;
        try {
            n = bm.getAllCount();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return n;
    }
    
    @Override
    public void applyChanges(Vector items) throws SyncException {
        // s is set only when level-2 logging is on, so the timings logged below are meaningful
        // only in that case.
        long s = 0;
        if (Log.isLoggable(2)) {
            Log.info(TAG_LOG, "applyChanges items" + items.size());
            s = System.currentTimeMillis();
        }
        // Every add, update and delete in the batch goes into one manager transaction, closed by
        // commit below. cancelIfNeeded is checked before each item, and any state other than NEW
        // or UPDATED is treated as a delete.
        bm.beginTransaction();
        for (int i = 0; i < items.size(); ++i) {
            // check canceled
            cancelIfNeeded();
            SyncItem item = (SyncItem) items.elementAt(i);
            if (item.getState() == SyncItem.STATE_NEW) {
                try {
                    item.setSyncStatus(addItem(item));
                } catch (Exception e) {
                    Log.error(TAG_LOG, "Cannot add item", e);
                    item.setSyncStatus(1);
                }
            } else if (item.getState() == SyncItem.STATE_UPDATED) {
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

        try {
            // A null result from commit ends the method early, so no keys are copied and the
            // tracker is not told about this batch.
            Vector result = bm.commit();
            if (Log.isLoggable(2)) {
                Log.info(TAG_LOG, "applyChanges" + (System.currentTimeMillis() - s));
            }
            if (result == null) {
                return;
            }
            // Commit keys are matched to NEW items in order, skipping items already at status 1,
            // so result needs one key per such NEW item or a mismatch SyncException is thrown.
            // Example: NEW(ok), UPDATED(ok), NEW(failed), NEW(ok) with result ["11", ""] gives the
            // first NEW item "11", skips the failed one, and gives the last "" with status 1.
            // Three items reach itemList.
            int resultIndex = 0;
            
			ArrayList<SyncItem> itemList = new ArrayList<SyncItem>();
            for (int i = 0; i < items.size(); ++i) {
                SyncItem item = (SyncItem) items.elementAt(i);
                // items that already failed are not tracked
                if (item.getSyncStatus() == 1) {
                    continue;
                }
                String itemKey;
                if (item.getState() == SyncItem.STATE_NEW) {
                    if (result != null) {
                        if(resultIndex >= result.size()) {
                            Log.error(TAG_LOG, "Items mismatch while setting contact keys");
                            throw new SyncException(400,
                        			"Items mismatch"); 
                        }
                        itemKey = (String)result.elementAt(resultIndex);
                        // An empty key marks the item as failed, but the item is still added to
                        // itemList and passed to the tracker.
                        if(itemKey.length() == 0) {
                            item.setSyncStatus(1);
                        }
                        resultIndex++;
                    } else {
                        itemKey = item.getKey();
                    }
                    item.setKey(itemKey);
                }
                itemList.add(item);
            }
            long s1 = 0;
			if (Log.isLoggable(2)) {
                s1 = System.currentTimeMillis();
				Log.info(TAG_LOG, "applyChanges itemList.size()  cost:  "+ (s1 - s));
			}
            if (itemList.size() > 0) {
              ((BookmarkVersionCacheTracker) tracker).removeItem(itemList);
            }
			if (Log.isLoggable(2)) {
				s = System.currentTimeMillis();
				Log.info(TAG_LOG, "applyChanges itemList.size()"+itemList.size()+" mapping cost:  "+ (s - s1));
			}
        } catch (Exception e) {
            // Any Exception from commit, key matching or the tracker is logged and reported as
            // SyncException 400.
            Log.error(TAG_LOG, "Cannot commit all changes", e);
            throw new SyncException(400,
        			"Cannot commit changes");
        }
        
    }
    /**
     * Broadcasts a start intent with no extras. endSyncBookmarkAction sends the matching end
     * intent, and endSync calls it.
     */
    public void beginSyncBookmarkAction() {
        Intent intent = new Intent("com.android.coolwind.action.Bookmark_SYNC_STRAT");
        context.sendBroadcast(intent);
    }

    public void endSyncBookmarkAction() {
        Intent intent = new Intent("com.android.coolwind.action.Bookmark_SYNC_END");
        context.sendBroadcast(intent);
    }
    
    @Override
    public void endSync() throws SyncException {
        // The end broadcast follows super.endSync, so receivers get it after the base class has
        // finished.
        super.endSync();
        endSyncBookmarkAction();
    }


     /**
      * The slow-sync hooks from here on are empty for bookmarks, and createDataFile and
      * getC2SMapping return null.
      */
     @Override
    public void insertData(int syncMode, String folderId, List<String> items,
            int itemCount, String accountId, SlowSyncReport sReport) {
    }


    @Override
    public void insertMapping(Map<String, String> map) {
    }


    @Override
    public void updateData(int syncMode, String folderId, List<String> items,
            int itemCount, String accountId, SlowSyncReport sReport) {
    }


    @Override
    public String createDataFile(int syncNoGroupBy, String syncItemId) {
        return null;
    }


    @Override
    public String getC2SMapping(SlowSyncReport sReport) {
        return null;
    }


     @Override
    public void deleteAll() throws IOException {
    }


    @Override
    public void deleteMappings() throws IOException {
    }

    @Override
    public void slowSyncEnd() throws SyncException {

    }

}
