package com.zalrelor.android.sync.util;

/**
 * The older package name of {@link com.zalrelor.android.common.utils.DateUtil}.
 */
public class DateUtil extends com.zalrelor.android.common.utils.DateUtil {
}
