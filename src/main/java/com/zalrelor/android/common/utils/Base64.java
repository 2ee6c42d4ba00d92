package com.zalrelor.android.common.utils;

import java.nio.charset.Charset;

/**
 * Base64 as the sync protocol and the settings files use it: standard alphabet, padded, no line
 * breaks; decoding skips white space.
 */
public class Base64 {

	public static final int DEFAULT = android.util.Base64.DEFAULT;

	public static byte[] encode(byte[] data) {
		return android.util.Base64.encode(data, android.util.Base64.NO_WRAP);
	}

	public static String encodeToString(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}

	public static byte[] decode(byte[] data) {
		return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
	}

	public static byte[] decode(String data) {
		return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
	}

	/** Decodes and reads the bytes as text in the given charset. */
	public static String decode(String data, String charset) {
		return new String(decode(data), java.nio.charset.Charset.forName(charset));
	}
}
