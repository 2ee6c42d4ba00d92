package com.gallavio.syncml.protocol;

import java.util.Vector;

/** The list of SyncType a data store supports. */
public class SyncCap {
    private Vector syncType;

    public Vector getSyncType() { return syncType; }
    public void setSyncType(Vector syncType) { this.syncType = syncType; }
}
