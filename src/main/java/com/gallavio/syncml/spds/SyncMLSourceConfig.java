package com.gallavio.syncml.spds;

import com.gallavio.sync.SourceConfig;
import com.gallavio.syncml.protocol.DataStore;

/** A SourceConfig that also carries the data store the source announces to the server. */
public class SyncMLSourceConfig extends SourceConfig {

    private DataStore dataStore;

    public SyncMLSourceConfig(String name, String type, String remoteUri) {
        super(name, type, remoteUri);
    }

    public SyncMLSourceConfig(String name, String type, String remoteUri, DataStore ds) {
        super(name, type, remoteUri);
        this.dataStore = ds;
    }

    public DataStore getDataStore() { return dataStore; }
}
