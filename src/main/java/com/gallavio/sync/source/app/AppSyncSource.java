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
    private int progress = -1;
    private int triggerType;
    private int uiSourceIndex;
    private com.zalrelor.android.sync.biz.UISyncSourceController uiSyncSourceController;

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
    /** The progress (0..100) of the running sync, -1 when none runs. */
    public int getProgress() { return progress; }
    public void setProgress(int p) { progress = p; }
    /** What started the sync: 1 manual, 2 push, 3 data change, 4 timer. */
    public int getTriggerType() { return triggerType; }
    public void setTriggerType(int t) { triggerType = t; }
    public int getUiSourceIndex() { return uiSourceIndex; }
    public void setUiSourceIndex(int i) { uiSourceIndex = i; }
    /** The listener that turns this source's sync events into UI progress. */
    public com.zalrelor.android.sync.biz.UISyncSourceController getUISyncSourceController() { return uiSyncSourceController; }
    public void setUISyncSourceController(com.zalrelor.android.sync.biz.UISyncSourceController c) { uiSyncSourceController = c; }
    /** The sync mode of a refresh: 203 (refresh from client) towards the server (direction 0), else 205 (refresh from server). */
    public int prepareRefresh(int direction) { return direction == 0 ? 203 : 205; }
}
