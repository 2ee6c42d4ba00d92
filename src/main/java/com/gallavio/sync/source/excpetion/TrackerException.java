package com.gallavio.sync.source.excpetion;

/** Error raised by a change tracker. */
public class TrackerException extends RuntimeException {

    public TrackerException(String msg) {
        super(msg);
    }
}
