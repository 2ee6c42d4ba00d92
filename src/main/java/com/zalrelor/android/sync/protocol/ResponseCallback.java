package com.zalrelor.android.sync.protocol;

/** A ResponseListener of the restore from the recycle bin. */
public interface ResponseCallback extends ResponseListener {
}
