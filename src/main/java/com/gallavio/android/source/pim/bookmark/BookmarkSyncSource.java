/*
 * Connects the bookmark store, reached through BookmarkManager, to the sync engine through the
 * PIMSyncSource callbacks. beginSync broadcasts a start intent, calls refreshTitle on the manager
 * and sizes its commits from device info; endSync broadcasts the matching end intent. applyChanges
 * opens a manager transaction, routes each incoming item to addItem, updateItem or deleteItem by
 * its state, commits once, then assigns the keys returned by the commit to new items in order and
 * hands the surviving items to the version cache tracker. Outgoing content comes from
 * getItemContent, which loads a bookmark by numeric key and serializes it with Bookmark.toXml.
 */
package com.gallavio.android.source.pim.bookmark;

import android.content.Context;
import android.content.Intent;

import com.zalrelor.android.pil.impl.DeviceInfoImpl;
import com.zalrelor.android.sync.business.SlowSyncReport;
import com.gallavio.android.source.pim.PIMSyncSource;
import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.source.AppSyncSource;
import com.gallavio.common.pim.vcard.ParseException;
import com.gallavio.sync.SourceConfig;
import com.gallavio.sync.SyncException;
import com.gallavio.sync.SyncItem;
import com.gallavio.sync.client.ChangesTracker;
import com.gallavio.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class BookmarkSyncSource extends PIMSyncSource<Bookmark> {

    private static final String TAG_LOG = "BookmarkSyncSource";

    /**
     * Same object as the manager given to the superclass, kept with its concrete type for the
     * bookmark-specific calls.
     */
    protected BookmarkManager bm = null;
    
    protected DeviceInfoImpl.CpuInfo lastcpuinfo = null;
    
	/**
	 * The tracker passed to the constructor, cast here; a tracker of any other type makes
	 * construction fail with ClassCastException.
	 */
	BookmarkVersionCacheTracker versionCacheTracker;
	
    public BookmarkSyncSource (SourceConfig sc, ChangesTracker tracker,
                                Context context,
                                Configuration configuration,
                                final AppSyncSource appSource,
                                BookmarkManager pbm) {
        super (sc, tracker, context, configuration, appSource,pbm);
        this.bm = (BookmarkManager) pbm;
        this.versionCacheTracker = (BookmarkVersionCacheTracker) tracker;
    }
    /**
     * Order matters: superclass setup runs first, then the start broadcast, then the manager is
     * refreshed and its commit size set to the device's current bookmark step before any item is
     * applied.
     */
    @Override
    public void beginSync (int syncMode, boolean resume) throws SyncException{
        super.beginSync (syncMode, resume);
        beginSyncBookmarkAction();
        bm.refreshTitle();
        lastcpuinfo = bm.deviceInfoImpl.getcurrentCpuInfo();
        bm.setCommitSize(bm.deviceInfoImpl.getCurrentBookmarkStep());
        Log.info(TAG_LOG, "setCommitSize : " + bm.deviceInfoImpl.getCurrentBookmarkStep());
    }

    @Override
    public int addItem(SyncItem item) {
    	// Status 1 reports failure and 0 success; it stays 1 when the sync mode check rejects the
    	// item or when anything is thrown while parsing or saving.
    	int status = 1;
        byte[] bContent = item.getContent();

        // One-way syncs from the client must not receive items from the server
        if (syncMode == 203 || syncMode == 202) {
            String txt = "Server is trying to add items for a one way sync! (syncMode: " + syncMode + ")";
            Log.error(TAG_LOG, txt);          
            return status;
        }

        try {
            Bookmark c = parseBookmark(bContent);
            String key = bm.add(c);
            // This key can later be overwritten in applyChanges by the key that commit returns for
            // this item.
            item.setKey(key);
            status = 0;
        } catch (Throwable t) {
            Log.error(TAG_LOG, "Cannot save bookmark", t);
            status = 1;
        }

        return status;
    }

    @Override
    public int updateItem(SyncItem item) {
    	int status = 1;
    	if (Log.isLoggable(2)) {
            Log.info(TAG_LOG, "Updated item " + item.getKey() + " from server.");
        }
        // The same one-way sync modes that addItem rejects are rejected here, before any parsing.
        if (syncMode == 203 || syncMode == 202) {
            String txt = "Server is trying to update items for a one way sync! (syncMode: " + syncMode + ")";
            Log.error(TAG_LOG, txt);
            return status;
        }
        try {
            Bookmark c = parseBookmark(item.getContent());
            // Parsed XML carries no id, so the item's key becomes the id before the stored
            // bookmark under that key is replaced.
            c.setId(item.getKey());
            bm.update(c.getId(), c);
            status = 0;
        } catch (Throwable t) {
            Log.error(TAG_LOG, "Cannot update bookmark ", t);
            status = 1;
        }
        return status;
    }

    /**
     * Only IOException becomes status 1 here; other exceptions reach the caller, and applyChanges
     * catches them and also records status 1.
     */
    @Override
    public int deleteItem(String id) {
        int status = 1;
        try {
            bm.delete(id);
            status = 0;
        } catch (IOException ioe) {
            Log.error(TAG_LOG, "Cannot delete bookmark " + id, ioe);
            status = 1;
        }
        return status;
    }

    @Override
    protected SyncItem getItemContent(SyncItem syncItem) throws SyncException {
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();

            // The key must parse as a long; a non-numeric key becomes an IOException, which the
            // outer catch turns, like any other failure here, into SyncException 400.
            try {
                Long.parseLong(syncItem.getKey());
            } catch (Exception e) {
                Log.error(TAG_LOG, "Invalid  key " + syncItem.getKey(), e);
                throw new IOException("Invalid  key");
            }

            Bookmark c = bm.load(syncItem.getKey());

            c.toXml(os);
            // The copy keeps the incoming item's fields and only replaces its content with the
            // UTF-8 XML bytes.
            SyncItem res = new SyncItem(syncItem);
            res.setContent(os.toByteArray());
            os.flush();
            os.close();
            return res;
        } catch (Throwable t) {
            Log.error(TAG_LOG, "Cannot get bookmark content for " + syncItem.getKey(), t);
            throw new SyncException(400, "Cannot get bookmark content");
        }
    }

    /**
     * Builds a fresh Bookmark, so fields missing from the XML keep their defaults, such as id "0".
     */
    private Bookmark parseBookmark(byte[] itemContent) throws ParseException {
        Bookmark card = new Bookmark();
        card.setXml(itemContent);
        return card;
    }

    /**
     * An IOException from the manager is printed and reported as a count of 0.
     */
    @Override
    public int getAllItemsCount() {
        int count = 0;
        try {
            count = bm.getAllCount();
        } catch (IOException e) {
            
            e.printStackTrace();
        }
        return count;
    }

    /**
     * All items are applied inside one manager transaction, and the final keys for new items are
     * known only after commit, so key assignment runs in a second pass over the same items in the
     * same order.
     */
    @Override
    public void applyChanges(Vector items) throws SyncException {
      
        SyncItem item = null;
        long start = 0l;
        long mappingBegin = 0l;
        if (Log.isLoggable(2)) {
        	Log.info(TAG_LOG, "applyChanges items" + items.size());
        	start = System.currentTimeMillis();
        }

        bm.beginTransaction();

        for (int i=0;i<items.size();++i) {
            cancelIfNeeded();

            item = (SyncItem)items.elementAt(i);

            if(item.getState() == SyncItem.STATE_NEW) {

                try {
                    int status = addItem(item);
                    item.setSyncStatus(status);

                } catch (Exception e) {
                    Log.error(TAG_LOG, "Cannot add item", e);
                    item.setSyncStatus(1);
                }

            } else if (item.getState() == SyncItem.STATE_UPDATED) {

                try {
                    int status = updateItem(item);
                    item.setSyncStatus(status);

                } catch (Exception e) {
                    Log.error(TAG_LOG, "Cannot update item", e);
                    item.setSyncStatus(1);
                }

            } else {

                try {
                    int status = deleteItem(item.getKey());
                    item.setSyncStatus(status);

                } catch (Exception e) {
                    Log.error(TAG_LOG, "Cannot delete item", e);
                    item.setSyncStatus(1);
                }
            }
        }

        try {
            // The returned vector is consumed as one key per new item whose status is not 1, taken
            // in the order those items appear in the list.
            Vector newContacts = bm.commit();

            if (Log.isLoggable(2)) {
                long end  = System.currentTimeMillis();
                Log.info(TAG_LOG, "applyChanges"+(end-start));
            }
            // When commit returns null, no keys are reassigned and the tracker is not called.
            if (newContacts != null) {
                int ccIdx     = 0;
                int itemIndex = 0;
                
                ArrayList<SyncItem> itemList = new ArrayList<SyncItem>();
                for(itemIndex = 0; itemIndex < items.size(); ++itemIndex) {

                    String newContactKey = null;
                    item = (SyncItem)items.elementAt(itemIndex);

                    // Worked example: NEW (ok), UPDATED (ok), NEW (ok) with commit keys "12" and
                    // "" give the first item key "12", leave the update as it is, and give the
                    // third an empty key with status 1. All three still go into itemList, because
                    // the status is checked before the key is assigned.
                    if (item.getSyncStatus() != 1) {
                        if (item.getState() == SyncItem.STATE_NEW) {
                               
                            // Set the source key.
                        	if (newContacts != null) {
                              // Fewer keys than qualifying new items means keys and items no
                              // longer line up, so the whole apply stops with an error instead of
                              // assigning wrong keys.
                              if (ccIdx >= newContacts.size()) {
                                  Log.error(TAG_LOG, "Items mismatch while setting contact keys");
                                  throw new SyncException(400, "Items mismatch");
                              }
                              newContactKey  = (String)newContacts.elementAt(ccIdx);
                              

                              // An empty key indicates an error in inserting this item on the
                              // phone. Since the sync status did not report an error previously,
                              // update it here.
                              if (newContactKey.length() == 0) {
                                 item.setSyncStatus(1);
                              }
                              ccIdx++;
                            } else {
                              newContactKey = item.getKey();
                            }
                            item.setKey(newContactKey);

                        } else if (item.getState() == SyncItem.STATE_UPDATED) {
                            // Do nothing. The assumption is that the source and target keys are the same

                        } else {
                            // Do nothing
                        }
                        itemList.add(item);
                    }
                }
                if (Log.isLoggable(2)) {
                	mappingBegin = System.currentTimeMillis();
                	Log.info(TAG_LOG, "applyChanges itemList.size()  cost:  "+(mappingBegin - start));
                }
                

                // The tracker is called only when at least one item qualified; items that already
                // had status 1 before this pass are left out.
                if(itemList.size()>0) {
                	 ((BookmarkVersionCacheTracker)tracker).removeItem(itemList);
                }
              if (Log.isLoggable(2)) {
                  long contactEnd = System.currentTimeMillis();
                  Log.info(TAG_LOG,"applyChanges itemList.size()" + itemList.size()+ " mapping cost:  "+(contactEnd - mappingBegin));
              }
            }
            
        } catch (Exception e) {
            Log.error(TAG_LOG, "Cannot commit all changes", e);
            throw new SyncException(400, "Cannot commit changes");
        }
    }

    /**
     * Sent by beginSync after the superclass setup; endSyncBookmarkAction sends the matching end
     * action from endSync.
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
       
        // The end broadcast follows the superclass teardown, the reverse of the order used in
        // beginSync.
        super.endSync();
        endSyncBookmarkAction();
    }
    @Override
    public void syncFailed() throws SyncException {
    }

	/**
	 * Returns null for any input; getC2SMapping below also returns null, and the remaining slow
	 * sync hooks here do nothing.
	 */
	@Override
	public String createDataFile(int dataCount, String sence) {
		return null;
	}
	@Override
	public void deleteAll() throws IOException {
		
	}
	@Override
	public void deleteMappings() throws IOException {
	}
	@Override
	public void insertData(int flag, String type, List<String> datas, int totalCount, String sence,SlowSyncReport syncStatus) {
		
	}
	@Override
	public void updateData(int flag, String type, List<String> datas, int totalCount, String sence,SlowSyncReport syncStatus) {
	}
	@Override
	public void slowSyncEnd() throws SyncException {
	}
	@Override
	public String getC2SMapping(SlowSyncReport mSlowSyncReport) {
		return null;
	}
	@Override
	public void insertMapping(Map<String, String> guidTokenMap) {
	}
}
