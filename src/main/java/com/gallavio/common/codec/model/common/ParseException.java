package com.gallavio.common.codec.model.common;

/** A vCard or other item content could not be read. */
public class ParseException extends Exception {

    public ParseException(String msg) {
        super(msg);
    }
}
