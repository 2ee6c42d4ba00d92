package com.zalrelor.android.sync.bean;

/** What the server answered to the start of a sync: the sync type it chose (201 slow). */
public class InitResult {

    public int syncType;
}
