package com.selrelia.android.usermgr.code;

/**
 * Standard Base64 (RFC 2045 alphabet, no line breaks) over byte arrays.
 */
public class Base64 {
	public static byte[] encodeBase64(byte[] data) {
		if (data == null) {
			return new byte[0];
		}
		return java.util.Base64.getEncoder().encode(data);
	}

	/** Line breaks and other whitespace in the input are skipped. */
	public static byte[] decodeBase64(byte[] data) {
		if (data == null) {
			return new byte[0];
		}
		return java.util.Base64.getMimeDecoder().decode(data);
	}
}
