package com.gallavio.sync.source.config;

import com.gallavio.sync.ChangesTracker;
import com.gallavio.sync.SourceConfig;
import com.gallavio.sync.SyncException;
import com.gallavio.sync.SyncItem;
import com.gallavio.sync.TrackableSyncSource;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The hidden "config" source: it keeps no local items, so a sync only exchanges its anchor with
 * the server.
 */
public class ConfigSyncSource extends TrackableSyncSource {

    public ConfigSyncSource(SourceConfig config, ChangesTracker tracker) {
        super(config, tracker);
    }

    @Override
    protected SyncItem getItemContent(SyncItem item) throws SyncException {
        return new SyncItem(item);
    }

    @Override
    protected Enumeration getAllItemsKeys() throws SyncException {
        return new Vector().elements();
    }
}
