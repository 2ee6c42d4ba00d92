package com.gallavio.sync.source.app;

import com.gallavio.sync.SyncManagerI;
import com.gallavio.sync.SyncSource;

/**
 * An application-level source: its id and name, the engine SyncSource, its stored config and
 * the sync manager chosen for the current sync.
 */
public class AppSyncSource {

    protected String name;
    protected int id;
    protected AppSyncSourceConfig config;
    protected SyncSource syncSource;
    protected SyncManagerI syncManager;
    protected boolean isMedia;
    private int business;
    private int subBiz;
    private long userStartTime;
    private long userEndTime;

    public AppSyncSource(String name) {
        this.name = name;
    }

    public String getName() { return name; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public AppSyncSourceConfig getConfig() { return config; }
    public void setConfig(AppSyncSourceConfig config) { this.config = config; }
    public SyncSource getSyncSource() { return syncSource; }
    public void setSyncSource(SyncSource syncSource) { this.syncSource = syncSource; }
    public SyncManagerI getSyncManager() { return syncManager; }
    public void setSyncManager(SyncManagerI syncManager) { this.syncManager = syncManager; }
    public boolean getIsMedia() { return isMedia; }
    public void setIsMedia(boolean isMedia) { this.isMedia = isMedia; }
    /** The business (backup, restore, ...) the current sync serves. */
    public int getBusiness() { return business; }
    public void setBusiness(int business) { this.business = business; }
    public int getSubBiz() { return subBiz; }
    public void setSubBiz(int subBiz) { this.subBiz = subBiz; }
    public long getUserStartTime() { return userStartTime; }
    public void setUserStartTime(long t) { userStartTime = t; }
    public long getUserEndTime() { return userEndTime; }
    public void setUserEndTime(long t) { userEndTime = t; }
    public void setLastSyncTime(long t) { if (config != null) config.setLastSyncTimestamp(t); }
    public void setLastSyncStatus(int status) { if (config != null) config.setLastSyncStatus(status); }
}
