package com.zalrelor.android.sync.bean;

/** The parameters of one sync session, shared by all its requests. */
public class SyncParams extends SyncHead {

    public String uid;
    public String sid;
    public String appVersion;
    public String devid;
    public String src;
    public String sence;
    public String contentType;
    public String transCode;
    public long timeStamp;
}
