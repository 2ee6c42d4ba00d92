package com.zalrelor.android.sync.util;

/**
 * The older (misspelt) name of {@link com.zalrelor.android.common.utils.StringUtil}.
 */
public class StringUitl extends com.zalrelor.android.common.utils.StringUtil {
}
