package com.gallavio.client.engine;

import com.zalrelor.android.dao.configration.Configuration;
import com.zalrelor.android.dao.configration.Customization;
import com.gallavio.platform.NetworkStatus;
import com.gallavio.sync.SyncException;
import com.gallavio.sync.SyncManagerI;
import com.gallavio.sync.source.app.AppSyncSource;
import com.gallavio.sync.source.app.AppSyncSourceManager;
import com.gallavio.util.Log;

import java.util.Vector;

/**
 * Runs the synchronization of a list of sources, one after another, each through the sync manager
 * chosen for it, and tells the listener how each one goes.
 */
public class SyncEngine {

    private static final String TAG_LOG = "SyncEngine";

    private final Customization customization;
    private final Configuration configuration;
    private final AppSyncSourceManager appSyncSourceManager;
    private final NetworkStatus networkStatus;
    private SyncEngineListener listener;
    private volatile AppSyncSource currentSource;
    private boolean synchronizing;

    public SyncEngine(Customization customization, Configuration configuration,
            AppSyncSourceManager appSyncSourceManager, NetworkStatus networkStatus) {
        this.customization = customization;
        this.configuration = configuration;
        this.appSyncSourceManager = appSyncSourceManager;
        this.networkStatus = networkStatus;
    }

    public void setListener(SyncEngineListener listener) {
        this.listener = listener;
    }

    public synchronized boolean isSynchronizing() {
        return synchronizing;
    }

    public AppSyncSource getCurrentSource() {
        return currentSource;
    }

    /** Stops the sync manager of the source that is running. */
    public void cancelSync() {
        AppSyncSource source = currentSource;
        if (source != null && source.getSyncManager() != null) {
            source.getSyncManager().cancel();
        }
    }

    /** Synchronizes the sources in turn; returns false if another synchronization is running. */
    public boolean synchronize(Vector<AppSyncSource> sources) {
        synchronized (this) {
            if (synchronizing) {
                return false;
            }
            synchronizing = true;
        }
        try {
            if (sources.isEmpty()) {
                listener.noSources();
                return true;
            }
            if (!networkStatus.isConnected()) {
                listener.noConnection();
                return true;
            }
            listener.syncStarted(sources);
            boolean modified = false;
            for (AppSyncSource source : sources) {
                if (listener.isCancelled()) {
                    break;
                }
                currentSource = source;
                listener.sourceStarted(source);
                try {
                    SyncManagerI manager = source.getSyncManager();
                    if (manager == null) {
                        throw new SyncException(400, "No sync manager for " + source.getName());
                    }
                    manager.sync(source.getSyncSource());
                    modified = true;
                    listener.sourceEnded(source);
                } catch (SyncException e) {
                    Log.error(TAG_LOG, "Sync of " + source.getName() + " failed", e);
                    listener.sourceFailed(source, e);
                } catch (RuntimeException e) {
                    Log.error(TAG_LOG, "Sync of " + source.getName() + " failed", e);
                    listener.sourceFailed(source, new SyncException(400, String.valueOf(e.getMessage())));
                }
            }
            listener.endSync(sources, modified);
            return true;
        } finally {
            currentSource = null;
            synchronized (this) {
                synchronizing = false;
            }
            listener.syncEnded();
        }
    }
}
