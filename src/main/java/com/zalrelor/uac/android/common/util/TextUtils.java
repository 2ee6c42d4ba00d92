package com.zalrelor.uac.android.common.util;

/**
 * Text checks that treat null as empty.
 */
public class TextUtils {
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean empty(String s) {
		return isEmpty(s);
	}

	/** True when both are null or both hold the same text. */
	public static boolean equal(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	/** Non-empty and digits only. */
	public static boolean isNumberic(String s) {
		return !isEmpty(s) && s.matches("\\d+");
	}

	/** Every character is 7-bit ASCII. */
	public static boolean isAscii(String s) {
		if (s == null) {
			return false;
		}
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) > 0x7f) {
				return false;
			}
		}
		return true;
	}
}
