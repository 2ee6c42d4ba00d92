package com.gallavio.sync;

import com.gallavio.sync.source.excpetion.TrackerException;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Cache tracker: keeps a fingerprint per item key and compares it with the source's items at
 * the start of a fast sync. Subclasses keep their fingerprints in their own stores and override
 * begin, computeFingerprint and setItemStatus.
 */
public class AbstractTracker implements ChangeTracker {

    protected Hashtable<String, String> newItems;
    protected Hashtable<String, String> updatedItems;
    protected Hashtable<String, String> deletedItems;
    protected int syncMode;
    protected TrackableSyncSource ss;
    /** key -> fingerprint of the items the server has. */
    protected Hashtable<String, String> status = new Hashtable<String, String>();

    public AbstractTracker() {
    }

    public void setSyncSource(TrackableSyncSource ss) {
        this.ss = ss;
    }

    public void begin(int syncMode, boolean reset) throws TrackerException {
        this.syncMode = syncMode;
        newItems = new Hashtable<String, String>();
        updatedItems = new Hashtable<String, String>();
        deletedItems = new Hashtable<String, String>();
        if (reset) {
            status.clear();
        }
        if (!isFastSync(syncMode) || ss == null) {
            return;
        }
        Hashtable<String, String> seen = new Hashtable<String, String>();
        try {
            Enumeration keys = ss.getAllItemsKeys();
            while (keys != null && keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                String fp = computeFingerprint(new SyncItem(key));
                if (fp == null) {
                    fp = "";
                }
                seen.put(key, fp);
                String old = status.get(key);
                if (old == null) {
                    newItems.put(key, fp);
                } else if (!old.equals(fp)) {
                    updatedItems.put(key, fp);
                }
            }
        } catch (SyncException e) {
            throw new TrackerException(e.toString());
        }
        Enumeration<String> old = status.keys();
        while (old.hasMoreElements()) {
            String key = old.nextElement();
            if (!seen.containsKey(key)) {
                deletedItems.put(key, status.get(key));
            }
        }
    }

    /** 200 two-way, 202 one-way from client, 204 one-way from server. */
    protected boolean isFastSync(int mode) {
        return mode == 200 || mode == 202 || mode == 204;
    }

    public void end() throws TrackerException {
        newItems = null;
        updatedItems = null;
        deletedItems = null;
    }

    /** The fingerprint of an item's content; an MD5-free hash is enough to see a change. */
    protected String computeFingerprint(SyncItem item) {
        try {
            SyncItem full = ss == null ? item : ss.getItemContent(item);
            byte[] c = full == null ? null : full.getContent();
            return c == null ? "" : Integer.toHexString(java.util.Arrays.hashCode(c));
        } catch (SyncException e) {
            return "";
        }
    }

    protected boolean isSuccess(int status) {
        // 0 is the local success code, 2xx and 418 (already exists) the server's.
        return status == 0 || status == 3 || (status >= 200 && status < 300) || status == 418;
    }

    private static Enumeration keys(Hashtable h) {
        return h == null ? new Vector().elements() : h.keys();
    }

    public Enumeration getNewItems() throws TrackerException { return keys(newItems); }
    public Enumeration getUpdatedItems() throws TrackerException { return keys(updatedItems); }
    public Enumeration getDeletedItems() throws TrackerException { return keys(deletedItems); }
    public int getNewItemsCount() throws TrackerException { return newItems == null ? 0 : newItems.size(); }
    public int getUpdatedItemsCount() throws TrackerException { return updatedItems == null ? 0 : updatedItems.size(); }
    public int getDeletedItemsCount() throws TrackerException { return deletedItems == null ? 0 : deletedItems.size(); }

    public void setItemStatus(String key, int itemStatus) throws TrackerException {
        if (!isSuccess(itemStatus)) {
            return;
        }
        if (deletedItems != null && deletedItems.get(key) != null) {
            status.remove(key);
        } else if (newItems != null && newItems.get(key) != null) {
            status.put(key, newItems.get(key));
        } else if (updatedItems != null && updatedItems.get(key) != null) {
            status.put(key, updatedItems.get(key));
        } else {
            String fp = computeFingerprint(new SyncItem(key));
            status.put(key, fp == null ? "" : fp);
        }
    }

    public void setItemsStatus(Vector itemsStatus) throws TrackerException {
        for (int i = 0; i < itemsStatus.size(); i++) {
            ItemStatus s = (ItemStatus) itemsStatus.elementAt(i);
            setItemStatus(s.getKey(), s.getStatus());
        }
    }

    public boolean removeItem(SyncItem item) throws TrackerException {
        switch (item.getState()) {
            case SyncItem.STATE_DELETED:
                status.remove(item.getKey());
                return true;
            case SyncItem.STATE_NEW:
            case SyncItem.STATE_UPDATED:
                String fp = computeFingerprint(item);
                status.put(item.getKey(), fp == null ? "" : fp);
                return true;
            default:
                return false;
        }
    }

    public void reset() throws TrackerException {
        status.clear();
    }

    public void empty() throws TrackerException {
        status.clear();
    }

    public boolean supportsResume() {
        return false;
    }

    public boolean hasChangedSinceLastSync(String key, long ts) {
        return true;
    }

    public boolean hasChanges() {
        begin(200, false);
        boolean result = getNewItemsCount() + getUpdatedItemsCount() + getDeletedItemsCount() > 0;
        end();
        return result;
    }

    public ChangeCount getChangeCount() {
        ChangeCount cc = new ChangeCount();
        begin(200, false);
        cc.setNewItemsCount(getNewItemsCount());
        cc.setUpdatedItemsCount(getUpdatedItemsCount());
        cc.setDeletedItemsCount(getDeletedItemsCount());
        end();
        return cc;
    }
}
