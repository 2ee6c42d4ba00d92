package com.zalrelor.android.common.log;

/** One logger: an appender and a level (1 error, 2 info, 3 debug, 4 trace). */
public class LogImpl {

    private Appender appender = new AndroidLogAppender("ZalreLor");
    private int level = Log.INFO;

    public void initLog(Appender appender, int level) {
        this.appender = appender;
        this.level = level;
    }

    public boolean isLoggable(int l) {
        return l <= level;
    }

    private void write(int l, String tag, String msg, Throwable t) {
        if (isLoggable(l) && appender != null) {
            appender.write(l, tag, msg, t);
        }
    }

    public void error(String tag, String msg) {
        write(Log.ERROR, tag, msg, null);
    }

    public void error(String tag, String msg, Throwable t) {
        write(Log.ERROR, tag, msg, t);
    }

    public void warn(String tag, String msg) {
        write(Log.ERROR, tag, msg, null);
    }

    public void info(String tag, String msg) {
        write(Log.INFO, tag, msg, null);
    }

    public void debug(String tag, String msg) {
        write(Log.DEBUG, tag, msg, null);
    }

    public void trace(String tag, String msg) {
        write(Log.TRACE, tag, msg, null);
    }
}
