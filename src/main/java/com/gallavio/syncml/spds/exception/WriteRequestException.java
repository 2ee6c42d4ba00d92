package com.gallavio.syncml.spds.exception;

import com.gallavio.sync.s;

public class WriteRequestException extends s {

    public WriteRequestException(int code, String desc) {
        super(code, desc);
    }

}
