package com.zalrelor.android.sync.util;

/**
 * The older package name of {@link com.zalrelor.android.common.utils.GZipUtil}.
 */
public class GZipUtil extends com.zalrelor.android.common.utils.GZipUtil {
}
