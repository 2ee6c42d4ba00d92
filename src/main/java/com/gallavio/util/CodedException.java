package com.gallavio.util;

/** An error with a numeric code, raised by a transport. */
public class CodedException extends Exception {

    private final int code;

    public CodedException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
