package com.miraro.utils;

/**
 * Base64 of byte arrays (standard alphabet, no line breaks).
 */
public final class Base64 {

	private Base64() {
	}

	public static byte[] encodeBase64(byte[] data) {
		return java.util.Base64.getEncoder().encode(data);
	}

	public static byte[] decodeBase64(byte[] data) {
		return java.util.Base64.getMimeDecoder().decode(data);
	}
}
