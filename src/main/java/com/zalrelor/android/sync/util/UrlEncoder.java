package com.zalrelor.android.sync.util;

/**
 * The older package name of {@link com.zalrelor.android.common.utils.UrlEncoder}.
 */
public class UrlEncoder extends com.zalrelor.android.common.utils.UrlEncoder {
}
