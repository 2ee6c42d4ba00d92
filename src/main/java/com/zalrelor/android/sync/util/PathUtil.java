package com.zalrelor.android.sync.util;

/**
 * The older package name of {@link com.zalrelor.android.common.utils.PathUtil}.
 */
public class PathUtil extends com.zalrelor.android.common.utils.PathUtil {
}
