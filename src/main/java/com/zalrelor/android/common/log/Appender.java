package com.zalrelor.android.common.log;

/** Where log lines go: the Android log, a file, or several of them. */
public interface Appender {

    void write(int level, String tag, String msg, Throwable t);
}
