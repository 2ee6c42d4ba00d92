package com.selrelia.android.usermgr.code;

import java.security.MessageDigest;

/**
 * Digest helpers for the protocol (passwords travel as lower-case MD5 hex).
 */
public class EncryptUtils {
	/** MD5 of the UTF-8 text as 32 lower-case hex digits; "" for null. */
	public static String getMD5String(String source) {
		if (source == null) {
			return "";
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(source.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
