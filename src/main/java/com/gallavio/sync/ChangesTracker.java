package com.gallavio.sync;

import com.gallavio.sync.source.excpetion.TrackerException;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Tells a TrackableSyncSource which of its items are new, updated or deleted since the last
 * successful sync, and records the items the server accepted.
 */
public interface ChangesTracker {

    void setSyncSource(TrackableSyncSource ss);

    /** Starts tracking for a sync in the given mode; reset drops what was tracked before. */
    void begin(int syncMode, boolean reset) throws TrackerException;

    void end() throws TrackerException;

    Enumeration getNewItems() throws TrackerException;

    Enumeration getUpdatedItems() throws TrackerException;

    Enumeration getDeletedItems() throws TrackerException;

    int getNewItemsCount() throws TrackerException;

    int getUpdatedItemsCount() throws TrackerException;

    int getDeletedItemsCount() throws TrackerException;

    void setItemStatus(String key, int status) throws TrackerException;

    void setItemsStatus(Vector itemsStatus) throws TrackerException;

    boolean removeItem(SyncItem item) throws TrackerException;

    void reset() throws TrackerException;

    void empty() throws TrackerException;

    boolean supportsResume();

    boolean hasChangedSinceLastSync(String key, long ts);
}
