/*
 * SyncException subtype that carries a caller-chosen numeric code and description, passed straight
 * to the parent.
 */
package com.gallavio.syncml.spds.exception;

import com.gallavio.sync.SyncException;

public class WriteRequestException extends SyncException {

    public WriteRequestException(int code, String desc) {
        super(code, desc);
    }

}
