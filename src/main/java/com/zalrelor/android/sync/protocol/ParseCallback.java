package com.zalrelor.android.sync.protocol;

/** A ResponseListener of the two-way slow sync. */
public interface ParseCallback extends ResponseListener {
}
