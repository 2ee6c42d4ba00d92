package com.gallavio.android.daemon;

import android.content.Context;

/** Short names for {@link DaemonLog}. */
public class LOG {

    public static void init(Context context) {
        DaemonLog.init(context);
    }

    public static void d(String tag, String msg) {
        DaemonLog.debug(tag, msg);
    }

    public static void i(String tag, String msg) {
        DaemonLog.info(tag, msg);
    }

    public static void w(String tag, String msg) {
        DaemonLog.warn(tag, msg);
    }

    public static void e(String tag, String msg) {
        DaemonLog.error(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        DaemonLog.errorWithCause(tag, msg, t);
    }
}
