// Plain stand-in for the phone maker's native contact search engine (a JNI library of its ROM): it keeps no contact index, so every search is empty; search keys are the name's letters and digits.
package com.zenlalio.android.localize;

import com.zenlalio.android.contacts.filter.FilterChain;

import java.util.Locale;

public final class LocalizeNative {

    private static boolean initialized;
    private static int sortType;
    private static long userNumber;

    private LocalizeNative() {
    }

    public static synchronized void setSystemUserNumber(long number) {
        userNumber = number;
    }

    public static synchronized void initialize(int mode) {
        initialized = true;
    }

    public static synchronized void unInitialize() {
        initialized = false;
    }

    public static synchronized void setSortType(int type) {
        sortType = type;
    }

    public static void notifyContactsChange() {
    }

    /** An empty result: no index of contacts to search. */
    public static LocalizeResult localize(LocalizeResult src, FilterChain filterChain, String filterEx, int fontType) {
        return new LocalizeResult(0, 0, "", filterEx == null ? "" : filterEx, "", new int[0], fontType);
    }

    /** The search key of a name: its letters and digits, lower case. */
    public static String getLocalizeChars(String name) {
        if (name == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (char c : name.toCharArray()) {
            if (Character.isLetterOrDigit(c)) {
                sb.append(c);
            }
        }
        return sb.toString().toLowerCase(Locale.ROOT);
    }

    public static String getLocalizaString(String name, int fontType, String flag) {
        return getLocalizeChars(name);
    }

    public static void freeResult(int result) {
    }

    public static long[] getLocalizedContacts(int result, int start, int count) {
        return new long[0];
    }

    public static int[] getLocalizedHighLightMask(int result, int start, int count) {
        return new int[0];
    }

    public static int[] getLocalizedFirstWord(int result, int start, int count) {
        return new int[0];
    }

    public static int[] getIndexByContactsID(int result, int contactId) {
        return null;
    }
}
