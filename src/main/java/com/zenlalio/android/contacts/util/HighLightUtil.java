package com.zenlalio.android.contacts.util;

/**
 * Reads a search engine highlight mask: bit i set means character i of the name matched.
 */
public final class HighLightUtil {

	private HighLightUtil() {
	}

	/** The first and last matched character of name, or {-1, -1} when none matched. */
	public static int[] getHighLightInfo(String name, int mask) {
		int first = -1;
		int last = -1;
		int length = name == null ? 0 : Math.min(name.length(), 32);
		for (int i = 0; i < length; i++) {
			if ((mask & (1 << i)) != 0) {
				if (first < 0) {
					first = i;
				}
				last = i;
			}
		}
		return new int[] { first, last };
	}
}
