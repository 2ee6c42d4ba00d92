package com.zalrelor.uac.android.common.util;

/**
 * Format checks of what the user types on the account screens.
 */
public class ValidUtils {
	/** A mobile number (11 digits starting with 1) or an e-mail address. */
	public static boolean isAccountValid(String account) {
		return account != null && (account.matches("1\\d{10}") || account.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+"));
	}

	/** 6 to 16 printable characters without spaces. */
	public static boolean isPasswordValid(String password) {
		return password != null && password.matches("[\\x21-\\x7e]{6,16}");
	}

	/** A verification code of 4 to 8 digits. */
	public static boolean isCodeValid(String code) {
		return code != null && code.matches("\\d{4,8}");
	}

	/** An account the user centre created without a phone number or e-mail address (digits only, not a phone number). */
	public static boolean isTemporaryAccount(String account) {
		return account != null && account.matches("\\d+") && !account.matches("1\\d{10}");
	}
}
