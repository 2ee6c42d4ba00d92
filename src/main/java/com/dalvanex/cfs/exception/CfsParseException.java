package com.dalvanex.cfs.exception;

/**
 * The file service's answer could not be read.
 */
public class CfsParseException extends CfsException {

	public CfsParseException(String message) {
		super(message);
	}

	public CfsParseException(String message, Throwable cause) {
		super(message, cause);
	}
}
