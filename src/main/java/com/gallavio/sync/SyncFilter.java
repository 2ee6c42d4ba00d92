package com.gallavio.sync;

import com.gallavio.syncml.protocol.RecoverFilter;

/** Restricts a restore to the items a filter selects. */
public class SyncFilter {

    private RecoverFilter recoverFilter;

    public RecoverFilter getRecoverFilter() { return recoverFilter; }
    public void setRecoverFilter(RecoverFilter f) { this.recoverFilter = f; }
}
