package com.gallavio.sync;

/** Runs a sync of one source against the server. */
public interface SyncManagerI {

    void sync(SyncSource source) throws SyncException;

    void sync(SyncSource source, boolean askServerDevInf) throws SyncException;

    void sync(SyncSource source, int syncMode) throws SyncException;

    void sync(SyncSource source, int syncMode, boolean askServerDevInf) throws SyncException;

    void cancel();
}
