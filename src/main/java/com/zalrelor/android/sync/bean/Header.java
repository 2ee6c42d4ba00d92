package com.zalrelor.android.sync.bean;

/** The parameters every request to the sync server carries: who asks, for which source, in which scene. */
public class Header {
    public String user;
    public String sessionId;
    public String source;
    public String deviceId;
    public String appVersion;
    public String scene;
}
