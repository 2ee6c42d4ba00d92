package com.dalvanex.cfs.exception;

/**
 * The file service could not be reached.
 */
public class CfsHttpException extends CfsException {

	public CfsHttpException(String message) {
		super(message);
	}

	public CfsHttpException(String message, Throwable cause) {
		super(message, cause);
	}
}
