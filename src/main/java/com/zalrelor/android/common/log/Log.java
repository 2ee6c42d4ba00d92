package com.zalrelor.android.common.log;

/** The app's static log, over one LogImpl. */
public class Log {

    public static final int ERROR = 1;
    public static final int INFO = 2;
    public static final int DEBUG = 3;
    public static final int TRACE = 4;

    private static final LogImpl LOGGER = new LogImpl();

    public static void initLog(Appender appender, int level) {
        LOGGER.initLog(appender, level);
    }

    public static boolean isLoggable(int level) {
        return LOGGER.isLoggable(level);
    }

    public static void error(String tag, String msg) {
        LOGGER.error(tag, msg);
    }

    public static void error(String tag, String msg, Throwable t) {
        LOGGER.error(tag, msg, t);
    }

    public static void error(String msg) {
        LOGGER.error(null, msg);
    }

    public static void info(String tag, String msg) {
        LOGGER.info(tag, msg);
    }

    public static void info(Object caller, String msg) {
        LOGGER.info(caller.getClass().getSimpleName(), msg);
    }

    public static void info(String msg) {
        LOGGER.info(null, msg);
    }

    public static void debug(String tag, String msg) {
        LOGGER.debug(tag, msg);
    }

    public static void debug(String msg) {
        LOGGER.debug(null, msg);
    }

    public static void trace(String tag, String msg) {
        LOGGER.trace(tag, msg);
    }

    public static void trace(String msg) {
        LOGGER.trace(null, msg);
    }
}
