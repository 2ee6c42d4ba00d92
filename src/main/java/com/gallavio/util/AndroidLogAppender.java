package com.gallavio.util;

/** The engine's name for {@link com.zalrelor.android.common.log.AndroidLogAppender}. */
public class AndroidLogAppender extends com.zalrelor.android.common.log.AndroidLogAppender {

    public AndroidLogAppender(String tag) {
        super(tag);
    }
}
