package com.gallavio.common.codec.model.common;

/** An item could not be written as vCard or other content. */
public class FormatterException extends Exception {

    public FormatterException(String msg) {
        super(msg);
    }
}
