package com.zalrelor.android.cooperation.utils;

import com.zalrelor.android.common.utils.StringUtil;

/**
 * Format checks of account names, codes and nicknames typed by the user.
 */
public class MatchUtils {
	public static boolean isEmail(String str) {
		return StringUtil.isEmail(str);
	}

	public static boolean isPhone(String str) {
		return StringUtil.isPhone(str);
	}

	/** Non-empty and digits only. */
	public static boolean isNumber(String str) {
		return str != null && str.matches("\\d+");
	}

	/** Non-empty and zeros only, such as an unset IMEI. */
	public static boolean isZero(String str) {
		return StringUtil.isAllZero(str);
	}

	/** 1 to 20 letters, digits, underscores or CJK characters. */
	public static boolean isNickNameValid(String str) {
		return str != null && str.matches("[\\w\\u4e00-\\u9fa5]{1,20}");
	}
}
