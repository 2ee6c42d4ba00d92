package com.zalrelor.android.sync.util;

/**
 * The older package name of {@link com.zalrelor.android.common.utils.BitmapUtil}.
 */
public class BitmapUtil extends com.zalrelor.android.common.utils.BitmapUtil {
}
