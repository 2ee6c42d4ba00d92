package com.zalrelor.android.sync.bean;

/** The parameters of the requests of a two-way slow sync. */
public class SyncHead extends RequestParams {
}
