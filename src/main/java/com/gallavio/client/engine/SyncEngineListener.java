package com.gallavio.client.engine;

import com.gallavio.sync.SyncException;
import com.gallavio.sync.source.app.AppSyncSource;

import java.util.Vector;

/** Told by the SyncEngine how a synchronization of a list of sources goes. */
public interface SyncEngineListener {

    void noSources();

    void noConnection();

    boolean syncStarted(Vector appSources);

    boolean isCancelled();

    void sourceStarted(AppSyncSource appSource);

    void sourceEnded(AppSyncSource appSource);

    void sourceFailed(AppSyncSource appSource, SyncException e);

    void endSync(Vector appSources, boolean isModified);

    void syncEnded();
}
