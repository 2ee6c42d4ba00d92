package com.gallavio.syncml.spds.exception;

import com.gallavio.sync.s;

public class ReadResponseException extends s {

    public ReadResponseException(int code, String desc) {
        super(code, desc);
    }

}
