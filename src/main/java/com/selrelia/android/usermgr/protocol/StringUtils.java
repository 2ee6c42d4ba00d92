/*
 * Static helpers that the protocol handlers use to compare, clean and convert the text of parsed
 * fields. Null and "" both count as empty throughout. The number conversions never throw: on bad
 * input they fall back to 0 and print a line to standard output.
 */
package com.selrelia.android.usermgr.protocol;

public class StringUtils {
    private static final String LOG_FILE_NAME = "StringUtils";
    
	// 判断两个字符串是否相等，任一字符串为null时返回false
	public static boolean stringIsEqual(String strMain, String strBase) {
		if (((strMain == null) && (strBase != null)) ||
			((strMain != null) && (strBase == null)) ||
			((strMain == null) && (strBase == null)))
			return false;
		
		return strMain.equals(strBase);
	}
	
	public static boolean stringIsNull(String str) {
		if ((str == null) || (str.equals("")))
			return true;
		else
			return false;
	}
	
	public static boolean stringTrimSpaceIsNull(String str) {
		// Whitespace-only input counts as empty here: "  " gives true, while stringIsNull("  ")
		// gives false.
		if ((str == null) || (str.trim().equals("")))
			return true;
		else
			return false;
	}
	
	public static int convertStringToInt(String str) {
		// Null, empty and unparsable input all give 0, so a real "0" cannot be told apart from a
		// failure; "12a" and "99999999999" (beyond int range) both return 0.
		int iValue = 0;
		if (!stringIsNull(str)) {
			try {
				iValue = Integer.parseInt(str);
			} catch (NumberFormatException e) {
				System.out.println(LOG_FILE_NAME + Thread.currentThread().getStackTrace()[2].getLineNumber()
						+ "NumberFormatException, str:" + str);
			}
			
		}
		return iValue;
	}
	
	public static float convertStringToFloat(String str) {
		float fValue = 0;
		if (!stringIsNull(str)) {
			try {
				fValue = Float.parseFloat(str);
			} catch (NumberFormatException e) {
				System.out.println(LOG_FILE_NAME + Thread.currentThread().getStackTrace()[2].getLineNumber()
						+ "convertStringToFloat NumberFormatException, str:" + str);
			}
			System.out.println(LOG_FILE_NAME + "convertStringToFloat out:" + fValue);
		}
		
		return fValue;
	}

	/**
	 * Removes newlines, tabs and carriage returns anywhere in the string, not just at the ends,
	 * then trims. Null or "" gives "", and " a\nb\t " gives "ab".
	 */
	public static String deleteSpecialChar(String str) {
		if (stringIsNull(str))
			return "";
		else
			return str.replace("\n", "").replace("\t", "").replace("\r", "").trim();
	}

	public static String deleteEnterChar(String str) {
		if (stringIsNull(str))
			return "";
		else
			return str.replace("\n", "");
	}

	// 字符串去除首尾空格
	public static String trim(String str) {
		// Null and "" come back unchanged, so the result can still be null.
		if (!stringIsNull(str)) {
			str = str.trim();
			System.out.println(LOG_FILE_NAME + "trim out:" + str);
		}
		
		return str;
	}

	// Keeps only digits and dots, parses them as a float and returns the integer part
	public static int getKBValueFromString(String str) {
		// "12.5 KB" keeps "12.5", parses to 12.5f and returns 12. Two dots, as in "1.2.3", fail to
		// parse and give 0.
		int iKbValue = 0;
		if (!stringIsNull(str)) {
			String strFloat = "";
			
			for (int i = 0; i < str.length(); i++) {
				char ch = str.charAt(i);
				if (((ch >= '0') && (ch <= '9')) || (ch == '.')) {
					strFloat = strFloat + ch;
				}
			}
			
			float fResult = StringUtils.convertStringToFloat(strFloat);
			System.out.println(LOG_FILE_NAME + "getKBValueFromString result:" + fResult);
			
			iKbValue = (int)fResult;
		}
		
		return iKbValue;
	}

	public static int getNumberFromString(String str) {
		// Signs and separators are dropped, so "-5" gives 5 and "a1b2" gives 12. A digit run too
		// long for int gives 0.
		int iNumber = 0;
		if (!stringIsNull(str)) {
			String strNumber = "";

			for (int i = 0; i < str.length(); i++) {
				char ch = str.charAt(i);
				if ((ch >= '0') && (ch <= '9')) {
					strNumber = strNumber + ch;
				}
			}

			iNumber = StringUtils.convertStringToInt(strNumber);
			System.out.println(LOG_FILE_NAME + "getNumberFromString result:" + iNumber);
		}

		return iNumber;
	}
	/**
	 * 替换特殊字符
	 */
	public static String replaceSpecialChar(String str) {
		// Null or "" returns null here, unlike deleteSpecialChar, which returns "".
		if (StringUtils.stringIsNull(str)) {
			return null;
		}
		// & must be replaced first. Otherwise the & in a later "&lt;" would turn into "&amp;lt;".
		str = str.replace("&", "&amp;");
		str = str.replace("<", "&lt;");
		str = str.replace(">", "&gt;");
		str = str.replace("'", "&apos;");
		str = str.replace("\"", "&quot;");
		return str;
	}
}
