package com.gallavio.sync;

/** The sync anchor of a source: remembers where the last sync ended. */
public interface SyncAnchor {
    void reset();
}
