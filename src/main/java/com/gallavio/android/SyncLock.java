package com.gallavio.android;

/** The lock that the app initializer creates for the synchronizations of the process. */
public class SyncLock {
}
