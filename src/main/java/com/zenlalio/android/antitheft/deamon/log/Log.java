package com.zenlalio.android.antitheft.deamon.log;

import java.io.PrintWriter;
import java.io.StringWriter;

/** The find-phone log: lines go to android.util.Log and to the appender set by initLog. */
public class Log {

    public static final int ERROR = 1;
    public static final int INFO = 2;
    public static final int DEBUG = 3;

    private static Appender sAppender;
    private static int sLevel = INFO;

    public static synchronized void initLog(Appender appender, int level) {
        sAppender = appender;
        sLevel = level;
        if (appender != null) {
            appender.setLogLevel(level);
            appender.openLogFile();
        }
    }

    public static void e(String tag, String msg) {
        write(ERROR, tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable t) {
        write(ERROR, tag, msg, t);
    }

    public static void i(String tag, String msg) {
        write(INFO, tag, msg, null);
    }

    public static void i(String tag, String msg, Throwable t) {
        write(INFO, tag, msg, t);
    }

    public static void d(String tag, String msg) {
        write(DEBUG, tag, msg, null);
    }

    public static void d(String tag, String msg, Throwable t) {
        write(DEBUG, tag, msg, t);
    }

    private static void write(int level, String tag, String msg, Throwable t) {
        String text = String.valueOf(msg);
        if (level == ERROR) {
            android.util.Log.e(tag, text, t);
        } else if (level == INFO) {
            android.util.Log.i(tag, text, t);
        } else {
            android.util.Log.d(tag, text, t);
        }
        Appender appender = sAppender;
        if (appender == null || level > sLevel) {
            return;
        }
        String stack = null;
        if (t != null) {
            StringWriter sw = new StringWriter();
            t.printStackTrace(new PrintWriter(sw));
            stack = sw.toString();
        }
        try {
            appender.writeLogMessage(tag, text, stack);
        } catch (Exception ignored) {
            // a failing log file must not stop the caller
        }
    }
}
