package com.zalrelor.push.utils;

/**
 * Base64 of pushed content (android.util.Base64 flags).
 */
public final class Base64 {

	private Base64() {
	}

	public static byte[] decode(byte[] input, int flags) {
		return android.util.Base64.decode(input, flags);
	}
}
