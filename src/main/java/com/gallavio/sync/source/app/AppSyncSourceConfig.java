package com.gallavio.sync.source.app;

import android.content.Context;

import com.zalrelor.android.dao.UserConfigurePreferences;
import com.zalrelor.android.dao.configration.Configuration;
import com.zalrelor.android.dao.configration.Customization;
import com.gallavio.sync.SourceConfig;
import com.gallavio.syncml.spds.SyncMLAnchor;

/**
 * The stored settings of one AppSyncSource, kept in the "userconfig" preferences under keys
 * ending in the source id ("SYNC_SOURCE_ENABLED-32", "SOURCE_ANCHOR-32", ...).
 */
public class AppSyncSourceConfig {

    protected Context context;
    protected AppSyncSource appSource;
    protected Customization customization;
    protected Configuration configuration;
    private SourceConfig sourceConfig;
    private UserConfigurePreferences prefs;
    private boolean dirty;

    public AppSyncSourceConfig(Context context, AppSyncSource appSource, Customization customization,
            Configuration configuration) {
        this.context = context;
        this.appSource = appSource;
        this.customization = customization;
        this.configuration = configuration;
    }

    private UserConfigurePreferences prefs() {
        if (prefs == null) {
            prefs = new UserConfigurePreferences(context, "userconfig");
        }
        return prefs;
    }

    private String key(String name) {
        return name + "-" + appSource.getId();
    }

    private long getLong(String name, long def) {
        return prefs().getLong(key(name), def);
    }

    private void putLong(String name, long value) {
        prefs().putLong(key(name), value);
    }

    /** Reads the stored anchor and sync mode into the source config; new ones make it dirty. */
    public void load(SourceConfig sc) {
        this.sourceConfig = sc;
        if (sc == null) {
            return;
        }
        String anchor = prefs().getString(key("SOURCE_ANCHOR"), null);
        if (anchor == null) {
            dirty = true;
        } else if (sc.getSyncAnchor() instanceof SyncMLAnchor) {
            ((SyncMLAnchor) sc.getSyncAnchor()).parse(anchor);
        }
    }

    public boolean isDirty() {
        return dirty;
    }

    /** Stores the anchor of the source config. */
    public void saveAll() {
        if (sourceConfig != null && sourceConfig.getSyncAnchor() instanceof SyncMLAnchor) {
            prefs().putString(key("SOURCE_ANCHOR"), ((SyncMLAnchor) sourceConfig.getSyncAnchor()).format());
        }
        dirty = false;
    }

    public void commit() {
        saveAll();
    }

    /** Marks that the source has finished a sync. */
    public void setSynced(boolean synced) {
        prefs().putBoolean(key("SYNC_SOURCE_SYNCED"), synced);
    }

    public void saveSourceSyncConfig() {
        saveAll();
    }

    /** Records the sync still to run for the source ("" and -1: none). */
    public void setPendingSync(String type, int mode) {
        prefs().putString(key("PENDING_SYNC_TYPE"), type);
        putLong("PENDING_SYNC_MODE", mode);
    }

    public Context getContext() { return context; }
    public SourceConfig getSourceConfig() { return sourceConfig; }
    public int getSyncMode() { return sourceConfig == null ? 0 : sourceConfig.getSyncMode(); }
    public void setSyncMode(int mode) { if (sourceConfig != null) sourceConfig.setSyncMode(mode); }
    public com.gallavio.sync.SyncAnchor getSyncAnchor() { return sourceConfig == null ? null : sourceConfig.getSyncAnchor(); }

    /** 128 once a slow sync of the source has succeeded. */
    public long getSlowSyncStatus() { return getLong("SLOW_SYNC_STATUS", 0); }
    public void setSlowSyncStatus(long status) { putLong("SLOW_SYNC_STATUS", status); }
    public boolean getAutoSyncEnabled() { return prefs().getBoolean(key("SYNC_SOURCE_ENABLED"), false); }
    public void setAutoSyncEnabled(boolean b) { prefs().putBoolean(key("SYNC_SOURCE_ENABLED"), b); }
    public boolean getAutoSyncInWifiEnabled() { return prefs().getBoolean(key("SYNC_SOURCE_ENABLED_IN_WIFI"), false); }
    public void setAutoSyncInWifiEnabled(boolean b) { prefs().putBoolean(key("SYNC_SOURCE_ENABLED_IN_WIFI"), b); }
    public long getLastSyncTimestamp() { return getLong("SYNC_SOURCE_TIMESTAMP", 0); }
    public void setLastSyncTimestamp(long t) { putLong("SYNC_SOURCE_TIMESTAMP", t); }
    public int getLastSyncStatus() { return (int) getLong("LAST_SYNC_STATUS", 0); }
    public void setLastSyncStatus(int s) { putLong("LAST_SYNC_STATUS", s); }
    public long getLastSuccessSyncTime() { return getLong("LAST_SYNC_SUCCESS_TIME", 0); }
    public void setLastSuccessSyncTime(long t) { putLong("LAST_SYNC_SUCCESS_TIME", t); }
    public boolean getIsSilent() { return prefs().getBoolean(key("SYNC_SILENT"), false); }
    public void setIsSilent(boolean b) { prefs().putBoolean(key("SYNC_SILENT"), b); }
    public long getSilentBeginTime() { return getLong("SYNC_SILENT_BEGIN", 0); }
    public void setSilentBeginTime(long t) { putLong("SYNC_SILENT_BEGIN", t); }
    public long getSilentDurationTime() { return getLong("SYNC_SILENT_DURATION", 0); }
    public void setSilentDurationTime(long t) { putLong("SYNC_SILENT_DURATION", t); }
    public void setRecoverCount(long n) { if (sourceConfig != null) sourceConfig.setRecoverCount(n); }
}
