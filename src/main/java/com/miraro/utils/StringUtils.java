package com.miraro.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Text helpers of the update protocol: requests and replies travel as Base64 of UTF-8 text.
 */
public final class StringUtils {

	private StringUtils() {
	}

	public static String enCode(String value) {
		if (value == null) {
			return null;
		}
		try {
			return new String(Base64.encodeBase64(value.getBytes("UTF-8")), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	/** Returns null when the value is not Base64 text. */
	public static String deCode(String value) {
		if (value == null) {
			return null;
		}
		try {
			return new String(Base64.decodeBase64(value.trim().getBytes("UTF-8")), "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return null;
		}
	}

	/** Drops line breaks, tabs and surrounding blanks from a parsed value. */
	public static String deleteSpecialChar(String value) {
		if (value == null) {
			return null;
		}
		return value.replaceAll("[\\r\\n\\t]", "").trim();
	}

	public static String urlEncode(String value, String charset) {
		try {
			return URLEncoder.encode(value, charset);
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
}
