package com.zalrelor.android.sync.bean;

/** The body of the request that starts a sync: the new anchor and the session. */
public class InitParam {

    public String anchor;
    public String sessionId;
}
