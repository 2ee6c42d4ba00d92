package com.gallavio.syncml.spds.exception;

import com.gallavio.sync.s;

public class CompressedSyncException extends s {

    public CompressedSyncException(String message) {
        super(-1, message);
    }

}
