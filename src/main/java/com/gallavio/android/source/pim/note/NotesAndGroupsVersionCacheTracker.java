package com.gallavio.android.source.pim.note;

import android.content.Context;

import com.gallavio.android.source.AndroidChangesTracker;
import com.gallavio.sync.SyncItem;
import com.gallavio.sync.client.CacheTracker;
import com.gallavio.sync.client.TrackableSyncSource;
import com.gallavio.sync.client.TrackerException;
import com.gallavio.util.Log;

import java.util.Enumeration;
import java.util.Hashtable;

public class NotesAndGroupsVersionCacheTracker extends CacheTracker
                                               implements AndroidChangesTracker {

    private final String LOG_TAG = "NoteAndGroupsVersionCacheTracker";

    private NoteVersionCacheTracker nt;
    private NoteGroupVersionCacheTracker gt;

    public NotesAndGroupsVersionCacheTracker(Context context, NoteVersionCacheTracker nt, 
            NoteGroupVersionCacheTracker gt) {

        this.nt = nt;
        this.gt = gt;
    }

    /**
     * begins an evaluation of the changes since the last call of end() at time
     * t. All concrete implementations must ensure that subsequent calls to
     * set/getItemStatus() does not take into account changes after time t.
     */
    @Override
    public void begin(int syncMode, boolean resume) throws TrackerException {
        gt.begin(syncMode, resume);
        nt.begin(syncMode, resume);
    }

    /**
     *  Sets the status of the item with the given key. The tracker
     * takes into account later changes.
     */
    @Override
    public void setItemStatus(String key, int itemStatus) throws TrackerException {

        Log.trace("[CacheTracker.setItemStatus] "
                + key + "," + itemStatus);

        NoteSyncSource nss = (NoteSyncSource)ss;
        if (nss.isGroup(key)) {
            gt.setItemStatus(key, itemStatus);
        }else {
            nt.setItemStatus(key, itemStatus);
        }

    }

    /**
     * Setting the status of multiple items at once is not handled here.
     */
    public void setItemsStatus(Hashtable<String, Integer> keyValues) throws TrackerException {
    }

    @Override
    public boolean removeItem(SyncItem item) throws TrackerException {
        String key = item.getKey();
        NoteSyncSource nss = (NoteSyncSource)ss;
        if (nss.isGroup(key)) {
            return gt.removeItem(item);
        }else {
            return nt.removeItem(item);
        }
    }


    /**
     * Sets the TrackableSyncSource corresponding to the CacheTracker.
     */
    @Override
    public void setSyncSource(TrackableSyncSource ss) {
        nt.setSyncSource(ss);
        gt.setSyncSource(ss);
        this.ss = ss;
    }

    /**
     * Resets the internal variables like counters, timers used to track the
     * last changes.
     */
    @Override
    public void reset() throws TrackerException {
        nt.reset();
        gt.reset();
    }

    /**
     * Updates the internal variables like counters, timers used to track the
     * last changes.
     */
    @Override
    public void end() throws TrackerException {
        nt.end();
        gt.end();
    }

    /**
     * Returns the total number of new items
     */
    @Override
    public int getNewItemsCount() throws TrackerException {
        return nt.getNewItemsCount() + gt.getNewItemsCount();
    }

    /**
     * Returns an Enumeration (over the item keys) of new items
     */
    @Override
    public Enumeration getNewItems() throws TrackerException {
        Enumeration notesEnum = nt.getNewItems();
        Enumeration notegroupsEnum = gt.getNewItems();
        return new JoinedEnumerationNoteGroupsFirst(notegroupsEnum, notesEnum, (NoteSyncSource)ss);
    }

    /**
     * Returns the total number of deleted items
     */
    @Override
    public int getDeletedItemsCount() throws TrackerException {
        return nt.getDeletedItemsCount() + gt.getDeletedItemsCount();
    }

    /**
     * Returns an Enumeration (over the item keys) of deleted items
     */
    @Override
    public Enumeration getDeletedItems() throws TrackerException {
        Enumeration notesEnum = nt.getDeletedItems();
        Enumeration notegroupsEnum = gt.getDeletedItems();
        return new JoinedEnumerationNoteGroupsFirst(notegroupsEnum, notesEnum, (NoteSyncSource)ss);
    }

    /**
     * Returns the total number of updated items
     */
    @Override
    public int getUpdatedItemsCount() throws TrackerException {
        return nt.getUpdatedItemsCount() + gt.getUpdatedItemsCount();
    }

    /**
     * Returns an Enumeration (over the item keys) of updated items
     */
    @Override
    public Enumeration getUpdatedItems() throws TrackerException {
        Enumeration notesEnum = nt.getUpdatedItems();
        Enumeration notegroupsEnum = gt.getUpdatedItems();
        return new JoinedEnumerationNoteGroupsFirst(notegroupsEnum, notesEnum, (NoteSyncSource)ss);
    }

    /**
     * empty the tracker state.
     */
    @Override
    public void empty() throws TrackerException {
        nt.empty();
        gt.empty();
    }


    @Override
    public boolean hasChanges() {
        return nt.hasChanges() || gt.hasChanges();
    }

    @Override
    public ChangeCount getChangeCount() {
        ChangeCount changeCount = new ChangeCount();
        ChangeCount ntcc = nt.getChangeCount();
        ChangeCount gtcc = gt.getChangeCount();
        changeCount.setNewItemsCount(ntcc.getNewItemsCount() + gtcc.getNewItemsCount());
        changeCount.setUpdatedItemsCount(ntcc.getUpdatedItemsCount() + gtcc.getUpdatedItemsCount());
        changeCount.setDeletedItemsCount(ntcc.getDeletedItemsCount() + gtcc.getDeletedItemsCount());
        return changeCount;
    }

}
