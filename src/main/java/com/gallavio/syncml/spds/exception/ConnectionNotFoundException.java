package com.gallavio.syncml.spds.exception;

import java.io.IOException;

/** 
 * A ConnectionNotFoundException is thrown when a requested target can not
 * be located or the requested protocol type is not supported. 
 */
public class ConnectionNotFoundException extends IOException {

    /**
     * Constructs an ConnectionNotFoundException.
     */
    public ConnectionNotFoundException() {
        super();
    }

    /**
     * Constructs an ConnectionNotFoundException with a detail message.
     * @param s the detail message
     */
    public ConnectionNotFoundException(String s) {
        super(s);
    }

}
