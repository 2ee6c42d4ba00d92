package com.zalrelor.android.sync.protocol;

/** A ResponseListener of the server-to-client slow sync. */
public interface StatusListener extends ResponseListener {
}
