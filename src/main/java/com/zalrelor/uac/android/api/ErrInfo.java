package com.zalrelor.uac.android.api;

/**
 * Failure of an account operation: 2 internal error, 4017 missing parameter, 1 no logged-in
 * account, 3 canceled; other values are user-centre return codes.
 */
public class ErrInfo {
	public static final int NOT_LOGIN = 1;
	public static final int INTERNAL = 2;
	public static final int CANCELED = 3;
	public static final int BAD_PARAMETER = 4017;

	private final int error;

	public ErrInfo(int error) {
		this.error = error;
	}

	public int getError() {
		return error;
	}

	@Override
	public String toString() {
		return "ErrInfo(" + error + ")";
	}
}
