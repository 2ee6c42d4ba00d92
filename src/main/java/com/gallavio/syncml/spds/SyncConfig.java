package com.gallavio.syncml.spds;

/** Where and as whom the engine syncs. */
public class SyncConfig {

    private String syncUrl;
    private String userName;
    private String password;
    /** The nonce the server gave for the next authentication. */
    public String clientNonce;

    public String getSyncUrl() { return syncUrl; }
    public void setSyncUrl(String url) { syncUrl = url; }
    public String getUserName() { return userName; }
    public void setUserName(String u) { userName = u; }
    public String getPassword() { return password; }
    public void setPassword(String p) { password = p; }
}
