/*
 * Compares two version strings one dotted segment at a time and returns -1, 0 or 1. getValue reads
 * the number of a single segment and the index where that segment ends. Any non-digits inside a
 * segment are dropped. When every common segment is equal, the string with segments left over
 * counts as greater.
 */
package com.zalrelor.android.apk;

import com.zalrelor.android.common.log.Log;

/**
 * AppVersion compare
 * version1 > version2 , return 1
 * version1 < version2, return -1
 * version1 = version2, return 0
 */
public class AppVersionCompare {
    private static final String TAG_LOG = "AppVersionCompare";

    public static int compare(String version1, String version2) {

        if (version1 == null || version1.length() == 0 || version2 == null
                || version2.length() == 0) {
            // Null or empty input throws rather than returning a result.
            throw new IllegalArgumentException("Invalid parameter!");
        }

        // A space becomes the digit 0, so "1. 2" is read as "1.02" and its second segment is 2.
        version1 = version1.replaceAll(" ", "0");
        version2 = version2.replaceAll(" ", "0");
        if (version1.contains("..") || version2.contains("..")) {
            Log.error(TAG_LOG,"verison not legal please check~");
            Log.error(TAG_LOG,"version1 is:" + version1 );
            Log.error(TAG_LOG,"version2 is:" + version2 );
            // A ".." in either string gives -1 whatever the order of the arguments.
            return -1;
        }

        int index1 = 0;
        int index2 = 0;
        while (index1 < version1.length() && index2 < version2.length()) {
            int[] number1 = getValue(version1, index1);
            int[] number2 = getValue(version2, index2);

            if (number1[0] < number2[0]) {
                return -1;
            } else if (number1[0] > number2[0]) {
                return 1;
            } else {
                // Adding one skips the dot. For "1.10" against "1.9", the first segments are
                // equal, then 10 > 9 gives 1.
                index1 = number1[1] + 1;
                index2 = number2[1] + 1;
            }
        }

        if (index1 >= version1.length() && index2 >= version2.length()) {
            return 0;
        }
        // "1.2" against "1.2.0" returns -1, because the second string still has a segment left.
        if (index1 < version1.length()) {
            return 1;
        } else {
            return -1;
        }
    }

    public static int[] getValue(String version, int index) {
        int[] value_index = new int[2];
        StringBuilder sb = new StringBuilder();
        // Non-digits are skipped, so "2b3" reads as 23.
        while (index < version.length() && version.charAt(index) != '.') {
            if (Character.isDigit(version.charAt(index))) {
                sb.append(version.charAt(index));
            }
            index++;
        }
        try {
            value_index[0] = Integer.parseInt(sb.toString());
        } catch (Exception e) {
            // An empty segment, or one too large for an int, parses as 0.
            value_index[0] = 0;
            Log.error(TAG_LOG,"version not invalue the version is:" + version);
        }
        value_index[1] = index;
        return value_index;
    }
}
