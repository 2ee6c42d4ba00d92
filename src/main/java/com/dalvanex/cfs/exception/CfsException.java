package com.dalvanex.cfs.exception;

/**
 * A file-service call failed.
 */
public class CfsException extends Exception {

	public CfsException(String message) {
		super(message);
	}

	public CfsException(String message, Throwable cause) {
		super(message, cause);
	}
}
