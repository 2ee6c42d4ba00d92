package com.gallavio.sync;

/**
 * Error raised by the sync engine, carrying a numeric status code (e.g. 5 cancelled, 148 slow
 * sync cancelled, 400 client error, 500 server error).
 */
public class SyncException extends RuntimeException {

    private final int code;

    public SyncException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "SyncException: " + code + " " + getMessage();
    }
}
