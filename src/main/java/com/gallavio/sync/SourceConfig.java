package com.gallavio.sync;

import android.content.Context;

import com.gallavio.syncml.spds.SyncMLAnchor;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Configuration of one sync source: its name, mime type, remote URI, sync mode and anchor.
 */
public class SourceConfig {

    private String name;
    private String type;
    private String remoteUri;
    private String encoding = "none";
    private int syncMode;
    private SyncAnchor syncAnchor;
    private Context context;
    private long recoverCount = -1;

    public SourceConfig(String name, String type) {
        this(name, type, name);
    }

    public SourceConfig(String name, String type, String remoteUri) {
        this.name = name;
        this.type = type;
        this.remoteUri = remoteUri;
    }

    public String getName() { return name; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getRemoteUri() { return remoteUri; }
    public void setRemoteUri(String remoteUri) { this.remoteUri = remoteUri; }
    public String getEncoding() { return encoding; }
    public void setEncoding(String encoding) { this.encoding = encoding; }
    public int getSyncMode() { return syncMode; }
    public void setSyncMode(int syncMode) { this.syncMode = syncMode; }
    public SyncAnchor getSyncAnchor() { return syncAnchor; }
    public void setSyncAnchor(SyncAnchor syncAnchor) { this.syncAnchor = syncAnchor; }
    public Context getContext() { return context; }
    public void setContext(Context context) { this.context = context; }
    /** How many items a restore asks for; -1 for all. */
    public long getRecoverCount() { return recoverCount; }
    public void setRecoverCount(long recoverCount) { this.recoverCount = recoverCount; }

    /** Writes name, type, remote URI, sync mode and anchor, for the configuration store. */
    public void serialize(DataOutputStream out) throws IOException {
        out.writeUTF(name == null ? "" : name);
        out.writeUTF(type == null ? "" : type);
        out.writeUTF(remoteUri == null ? "" : remoteUri);
        out.writeInt(syncMode);
        SyncMLAnchor a = syncAnchor instanceof SyncMLAnchor ? (SyncMLAnchor) syncAnchor : new SyncMLAnchor();
        out.writeLong(a.getLast());
        out.writeLong(a.getNext());
    }
}
