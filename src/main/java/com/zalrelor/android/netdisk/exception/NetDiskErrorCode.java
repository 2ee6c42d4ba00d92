package com.zalrelor.android.netdisk.exception;

/**
 * Result of a netdisk operation: 0 means success, any other value is the server's or the client's error code.
 */
public class NetDiskErrorCode {

	public static final int SUCCESS = 0;
	public static final int FAILED = -1;

	private int errorCode;
	private String message;

	public NetDiskErrorCode(int errorCode, String message) {
		this.errorCode = errorCode;
		this.message = message;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return errorCode + ":" + message;
	}
}
