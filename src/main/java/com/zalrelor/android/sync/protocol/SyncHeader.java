package com.zalrelor.android.sync.protocol;

/** The header of a cloud-contact request: the client's new anchor. */
public class SyncHeader {

    public String next;
}
