package com.zalrelor.android.sync.bean;

/**
 * The server's answer to the start of a contact sync. The session's parameters are one object,
 * reached as params, head, header, sessionInfo and syncInfo by the commands.
 */
public class InitResponseBean extends InitResult {

    public String status;
    public String message;
    public String sessionId;
    public String handlerId;
    public String appendParam;
    public String next;
    public String initInfo;
    public String serverUrl;
    public String baseUrl;
    public String url;
    public String syncUrl;
    public String respUri;
    public int dataFlag = 1;
    public int syncFlag;
    public int clientCount;
    public int serverCount;
    public int cgroupServerCount;
    public int receiverNums;
    public int receiverCount;
    public int addToServerNums;
    public int datacount;

    public SyncParams sessionInfo = new SyncParams();
    public SyncParams header = sessionInfo;
    public SyncParams syncInfo = sessionInfo;
    public SyncHead head = sessionInfo;
    public RequestParams params = sessionInfo;
}
