package com.zalrelor.android.sync.util;

/**
 * The older package name of {@link com.zalrelor.android.common.utils.FileUtil}.
 */
public class FileUtil extends com.zalrelor.android.common.utils.FileUtil {
}
