package com.zalrelor.android.common.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URL-encodes form values; null is encoded as the empty string.
 */
public class UrlEncoder {

	public static String encode(String value, String encoding) throws UnsupportedEncodingException {
		return value == null ? "" : URLEncoder.encode(value, encoding);
	}
}
