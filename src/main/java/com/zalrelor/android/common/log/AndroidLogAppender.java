package com.zalrelor.android.common.log;

public class AndroidLogAppender implements Appender {

    private final String tag;

    public AndroidLogAppender(String tag) {
        this.tag = tag;
    }

    @Override
    public void write(int level, String t, String msg, Throwable e) {
        String text = t == null ? msg : "[" + t + "] " + msg;
        switch (level) {
            case Log.ERROR:
                android.util.Log.e(tag, text, e);
                break;
            case Log.INFO:
                android.util.Log.i(tag, text, e);
                break;
            default:
                android.util.Log.d(tag, text, e);
        }
    }
}
