/*
 * Sync error type that passes a caller-chosen code and description unchanged to SyncException.
 */
package com.gallavio.syncml.spds.exception;

import com.gallavio.sync.SyncException;

public class ReadResponseException extends SyncException {

    public ReadResponseException(int code, String desc) {
        super(code, desc);
    }

}
