package com.gallavio.syncml.protocol;

import java.util.Vector;

/** What a source announces about itself: name, content types, sync types, properties. */
public class DataStore {
    private SourceRef sourceRef;
    private CTInfo rxPref;
    private CTInfo txPref;
    private SyncCap syncCap;
    private long maxGUIDSize;
    private Vector ctCaps;

    public SourceRef getSourceRef() { return sourceRef; }
    public void setSourceRef(SourceRef r) { sourceRef = r; }
    public CTInfo getRxPref() { return rxPref; }
    public void setRxPref(CTInfo c) { rxPref = c; }
    public CTInfo getTxPref() { return txPref; }
    public void setTxPref(CTInfo c) { txPref = c; }
    public SyncCap getSyncCap() { return syncCap; }
    public void setSyncCap(SyncCap c) { syncCap = c; }
    public long getMaxGUIDSize() { return maxGUIDSize; }
    public void setMaxGUIDSize(long n) { maxGUIDSize = n; }
    public Vector getCTCaps() { return ctCaps; }
    public void setCTCaps(Vector v) { ctCaps = v; }
}
