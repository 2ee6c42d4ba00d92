package com.dalvanex.cfs.exception;

/**
 * The file service answered with an error; the message is its response body.
 */
public class CfsKnownException extends CfsException {

	public CfsKnownException(String message) {
		super(message);
	}

	public CfsKnownException(String message, Throwable cause) {
		super(message, cause);
	}
}
