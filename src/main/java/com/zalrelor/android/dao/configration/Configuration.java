package com.zalrelor.android.dao.configration;

import com.gallavio.sync.source.app.AppSyncSourceManager;
import com.gallavio.syncml.protocol.DevInf;
import com.gallavio.syncml.spds.DeviceConfig;
import com.gallavio.syncml.spds.SyncConfig;

import java.util.HashMap;

/**
 * The engine's global configuration, kept as string keys in a store that subclasses provide.
 */
public abstract class Configuration {

    protected Customization customization;
    protected AppSyncSourceManager appSyncSourceManager;
    protected HashMap<String, String> cache = new HashMap<String, String>();
    protected SyncConfig syncConfig = new SyncConfig();
    private DevInf serverDevInf;
    private String clientNonce;
    private boolean forceServerCapsRequest;
    private boolean credentialsCheckPending;
    private boolean bandwidthSaverActivated;
    protected String syncUrl;
    private com.gallavio.client.controller.Controller controller;

    public Configuration(Customization customization, AppSyncSourceManager appSyncSourceManager) {
        this.customization = customization;
        this.appSyncSourceManager = appSyncSourceManager;
    }

    protected abstract String loadKey(String key);

    protected abstract void saveKey(String key, String value);

    public abstract DeviceConfig getDeviceConfig();

    protected HashMap loadAllKey() {
        return cache;
    }

    protected void saveHashKey(String key, String value) {
        cache.put(key, value);
    }

    public String loadKey(String key, String defaultValue) {
        String v = loadKey(key);
        return v == null ? defaultValue : v;
    }

    public void saveStringKey(String key, String value) {
        saveKey(key, value);
    }

    public void saveLongKey(String key, long value) {
        saveKey(key, String.valueOf(value));
    }

    public void setLogLevel(int logLevel) {
        saveKey("LOG_LEVEL", String.valueOf(logLevel));
    }

    /** Loads the global settings from the store. */
    public void load() {
        clientNonce = loadKey("CLIENT_NONCE", null);
        forceServerCapsRequest = "true".equals(loadKey("FORCE_SERVER_CAPS", "false"));
        credentialsCheckPending = "true".equals(loadKey("CREDENTIALS_CHECK_PENDING", "false"));
        bandwidthSaverActivated = "true".equals(loadKey("BANDWIDTH_SAVER", "false"));
        syncUrl = loadKey("SYNC_URL", null);
        String man = loadKey("SERVER_DEVINF_MAN", null);
        serverDevInf = man == null ? null : new DevInf(man);
    }

    public void save() {
        if (clientNonce != null) {
            saveKey("CLIENT_NONCE", clientNonce);
        }
        saveKey("FORCE_SERVER_CAPS", String.valueOf(forceServerCapsRequest));
        saveKey("CREDENTIALS_CHECK_PENDING", String.valueOf(credentialsCheckPending));
        if (serverDevInf != null) {
            saveKey("SERVER_DEVINF_MAN", serverDevInf.getMan());
        }
        commit();
    }

    public boolean commit() {
        return true;
    }

    public SyncConfig getSyncConfig() { return syncConfig; }
    public DevInf getServerDevInf() { return serverDevInf; }
    public void setServerDevInf(DevInf d) { serverDevInf = d; }
    public String getClientNonce() { return clientNonce; }
    public void setClientNonce(String nonce) { clientNonce = nonce; }
    public boolean getForceServerCapsRequest() { return forceServerCapsRequest; }
    public void setForceServerCapsRequest(boolean b) { forceServerCapsRequest = b; }
    public boolean getCredentialsCheckPending() { return credentialsCheckPending; }
    public void setCredentialsCheckPending(boolean b) { credentialsCheckPending = b; }
    public boolean getBandwidthSaverActivated() { return bandwidthSaverActivated; }
    public String getSyncUrl() { return syncUrl; }
    public void setSyncUrl(String url) { syncUrl = url; saveKey("SYNC_URL", url); }
    public com.gallavio.client.controller.Controller getController() { return controller; }
    public void setController(com.gallavio.client.controller.Controller c) { controller = c; }
}
