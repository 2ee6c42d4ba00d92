package com.gallavio.sync;

/** The status the server returned for one item. */
public class ItemStatus {

    private final String key;
    private final int status;

    public ItemStatus(String key, int status) {
        this.key = key;
        this.status = status;
    }

    public String getKey() { return key; }
    public int getStatus() { return status; }
    public String getLuid() { return key; }
    public int getStatusCode() { return status; }
}
