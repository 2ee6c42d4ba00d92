package com.zalrelor.android.common.utils;

import java.security.MessageDigest;
import java.util.regex.Pattern;

/**
 * Small string rules used when building request headers and reading replies.
 */
public class StringUtil {

	private static final Pattern BLANK = Pattern.compile("\\s*|\t|\r|\n");

	/** Drops spaces, tabs and line breaks (header values may hold none); null stays null. */
	public static String replaceBlank(String str) {
		if (str == null) {
			return null;
		}
		return BLANK.matcher(str).replaceAll("");
	}

	public static boolean isNullOrEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isEmpty(String str) {
		return isNullOrEmpty(str);
	}

	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");

	/** An address of the form name@domain.tld. */
	public static boolean isEmail(String str) {
		return str != null && EMAIL.matcher(str).matches();
	}

	/** A mobile number: 11 digits starting with 1. */
	public static boolean isPhone(String str) {
		return str != null && PHONE.matcher(str).matches();
	}

	/** Non-empty and made of '0' only (an unset IMEI). */
	public static boolean isAllZero(String str) {
		if (isNullOrEmpty(str)) {
			return false;
		}
		for (int i = 0; i < str.length(); i++) {
			if (str.charAt(i) != '0') {
				return false;
			}
		}
		return true;
	}

	/**
	 * Whether text was decoded with the wrong charset: it holds the replacement character or
	 * control characters, or more than 40% of its visible characters are neither letters, digits
	 * nor punctuation.
	 */
	public static boolean isMessyCode(String str) {
		if (str == null) {
			return false;
		}
		int visible = 0;
		int odd = 0;
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (c == '\uFFFD' || (Character.isISOControl(c) && !Character.isWhitespace(c))) {
				return true;
			}
			if (Character.isWhitespace(c)) {
				continue;
			}
			visible++;
			int type = Character.getType(c);
			boolean punctuation = type == Character.CONNECTOR_PUNCTUATION || type == Character.DASH_PUNCTUATION
					|| type == Character.START_PUNCTUATION || type == Character.END_PUNCTUATION
					|| type == Character.OTHER_PUNCTUATION || type == Character.INITIAL_QUOTE_PUNCTUATION
					|| type == Character.FINAL_QUOTE_PUNCTUATION || type == Character.MATH_SYMBOL;
			if (!Character.isLetterOrDigit(c) && !punctuation) {
				odd++;
			}
		}
		return visible > 0 && odd * 10 > visible * 4;
	}

	/** The MD5 of the text's UTF-8 bytes as 32 lower-case hex digits. */
	public static String getMD5String(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}

	/** Like String.equalsIgnoreCase, where two nulls are equal. */
	public static boolean equalsIgnoreCase(String a, String b) {
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}
}
