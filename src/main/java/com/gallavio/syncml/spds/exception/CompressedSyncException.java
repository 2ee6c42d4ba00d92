/*
 * Sync error that carries only a message, with its code fixed at -1.
 */
package com.gallavio.syncml.spds.exception;

import com.gallavio.sync.SyncException;

public class CompressedSyncException extends SyncException {

    public CompressedSyncException(String message) {
        super(-1, message);
    }

}
