package com.gallavio.sync;

import com.zalrelor.android.sync.business.SlowSyncReport;

import java.io.IOException;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Base of the sources whose changes are found by a ChangesTracker. A slow sync (201) or a
 * refresh from the client (203) sends every item; a fast sync sends what the tracker reports.
 */
public abstract class TrackableSyncSource implements SyncSource {

    protected SourceConfig config;
    protected ChangesTracker tracker;
    protected int syncMode;
    protected Enumeration allItems;
    protected Enumeration newItems;
    protected Enumeration updItems;
    protected Enumeration delItems;
    protected volatile boolean cancel;
    private SyncListener listener;
    private SyncResultEvent syncEvent = new SyncResultEvent();
    private SyncFilter filter;
    private int serverItemsNumber = -1;
    protected int clientAddItemsNumber = -1;

    public TrackableSyncSource(SourceConfig config, ChangesTracker tracker) {
        this.config = config;
        this.tracker = tracker;
        if (tracker != null) {
            tracker.setSyncSource(this);
        }
    }

    public String getName() { return config == null ? null : config.getName(); }
    public SourceConfig getConfig() { return config; }
    public void setConfig(SourceConfig config) { this.config = config; }
    public String getType() { return config == null ? null : config.getType(); }
    public String getSourceUri() { return config == null ? null : config.getRemoteUri(); }
    public int getSyncMode() { return syncMode; }
    public ChangesTracker getTracker() { return tracker; }
    public SyncAnchor getSyncAnchor() { return config.getSyncAnchor(); }
    public void setSyncAnchor(SyncAnchor anchor) { config.setSyncAnchor(anchor); }
    public SyncListener getListener() { return listener; }
    public void setListener(SyncListener listener) { this.listener = listener; }
    public SyncResultEvent getSyncEvent() { return syncEvent; }
    public void setSyncEvent(SyncResultEvent event) { this.syncEvent = event; }
    public SyncFilter getFilter() { return filter; }
    public void setFilter(SyncFilter filter) { this.filter = filter; }
    public void setServerItemsNumber(int number) { this.serverItemsNumber = number; }
    public int getServerItemsNumber() { return serverItemsNumber; }
    public int getClientItemsNumber() { return clientAddItemsNumber; }

    public void beginSync(int syncMode, boolean resume) throws SyncException {
        this.syncMode = syncMode;
        this.cancel = false;
        allItems = newItems = updItems = delItems = null;
        if (tracker != null) {
            tracker.setSyncSource(this);
            tracker.begin(syncMode, !resume && (syncMode == 201 || syncMode == 203 || syncMode == 205));
        }
        if (syncMode == 201 || syncMode == 203) {
            allItems = getAllItemsKeys();
            clientAddItemsNumber = getAllItemsCount();
        } else if (syncMode == 200 || syncMode == 202) {
            newItems = tracker.getNewItems();
            updItems = tracker.getUpdatedItems();
            delItems = tracker.getDeletedItems();
            clientAddItemsNumber = tracker.getNewItemsCount() + tracker.getUpdatedItemsCount()
                    + tracker.getDeletedItemsCount();
        } else {
            clientAddItemsNumber = 0;
        }
    }

    public void endSync() throws SyncException {
        if (tracker != null) {
            tracker.end();
        }
    }

    public void syncFailed() throws SyncException {
        if (tracker != null) {
            tracker.end();
        }
    }

    public void cancel() {
        cancel = true;
    }

    protected void cancelIfNeeded() throws SyncException {
        if (cancel) {
            throw new SyncException(5, "Sync cancelled");
        }
    }

    private SyncItem next(Enumeration e, char state) throws SyncException {
        cancelIfNeeded();
        if (e == null || !e.hasMoreElements()) {
            return null;
        }
        SyncItem item = new SyncItem((String) e.nextElement(), getType(), state, null);
        if (state == SyncItem.STATE_DELETED) {
            return item;
        }
        SyncItem full = getItemContent(item);
        full.setState(state);
        return full;
    }

    public SyncItem getNextItem() throws SyncException { return next(allItems, SyncItem.STATE_NEW); }
    public SyncItem getNextNewItem() throws SyncException { return next(newItems, SyncItem.STATE_NEW); }
    public SyncItem getNextUpdatedItem() throws SyncException { return next(updItems, SyncItem.STATE_UPDATED); }
    public SyncItem getNextDeletedItem() throws SyncException { return next(delItems, SyncItem.STATE_DELETED); }

    public void setItemStatus(String key, int status) throws SyncException {
        if (tracker != null) {
            tracker.setItemStatus(key, status);
        }
    }

    /** Applies the server's commands; each item gets the status of its operation. */
    public void applyChanges(Vector items) throws SyncException {
        for (int i = 0; i < items.size(); i++) {
            cancelIfNeeded();
            SyncItem item = (SyncItem) items.elementAt(i);
            try {
                char op = item.getOperation();
                if (op == SyncItem.STATE_NEW) {
                    item.setSyncStatus(addItem(item));
                } else if (op == SyncItem.STATE_UPDATED) {
                    item.setSyncStatus(updateItem(item));
                } else {
                    item.setSyncStatus(deleteItem(item.getKey()));
                }
            } catch (Exception e) {
                item.setSyncStatus(1);
            }
        }
    }

    protected int addItem(SyncItem item) throws SyncException { return 1; }
    protected int updateItem(SyncItem item) throws SyncException { return 1; }
    protected int deleteItem(String key) throws SyncException { return 1; }
    protected void deleteAllItems() throws SyncException { }
    protected abstract SyncItem getItemContent(SyncItem item) throws SyncException;
    protected abstract Enumeration getAllItemsKeys() throws SyncException;
    public int getAllItemsCount() throws SyncException {
        int n = 0;
        for (Enumeration e = getAllItemsKeys(); e != null && e.hasMoreElements(); e.nextElement()) {
            n++;
        }
        return n;
    }

    // The slow-sync file protocol: sources that take part in it override these.
    public String createDataFile(int size, String scene) { return null; }
    public String getC2SMapping(SlowSyncReport report) { return null; }
    public void insertMapping(Map<String, String> mappings) { }
    public void deleteMappings() throws IOException { }
    public void deleteAll() throws IOException { }
    public void slowSyncEnd() throws SyncException { }
    public void insertData(int status, String contentType, List<String> data, int dataFlag, String scene, SlowSyncReport report) { }
    public void updateData(int status, String contentType, List<String> data, int dataFlag, String scene, SlowSyncReport report) { }
}
