package com.gallavio.util;

/** The engine's name for {@link com.zalrelor.android.common.log.MultipleAppender}. */
public class MultipleAppender extends com.zalrelor.android.common.log.MultipleAppender {
}
