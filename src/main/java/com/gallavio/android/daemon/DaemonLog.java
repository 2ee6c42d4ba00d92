/*
 * Static logging facade for the daemon. Every method wraps the tag in brackets before the message
 * and logs under the fixed tag SyncDaemon through one shared LogImpl. init connects that logger to
 * a daemon log file and to the Android log, once per process, and only after a session id is
 * stored.
 */
package com.gallavio.android.daemon;

import android.content.Context;
import android.text.TextUtils;

import com.zalrelor.android.common.log.AndroidLogAppender;
import com.zalrelor.android.common.log.FileAppender;
import com.zalrelor.android.common.log.LogImpl;
import com.zalrelor.android.common.log.MultipleAppender;
import com.zalrelor.android.common.utils.PathUtil;
import com.android.user.info.storage.UserInfoStorage;

public class DaemonLog {
	
	private static boolean initialized = false;
	
	private static final String logFileName = "daemon";
	
	/**
	 * 1024 * 1024 = 1,048,576 bytes per log file.
	 */
	private static final int MAX_FILE_SIZE = 1024 * 1024;
	
	private static LogImpl logger = new LogImpl();
	
	public static synchronized void init(Context context) {
		if(initialized)return;
		String sessionId = UserInfoStorage.getInstance().getString(context, "sessionId", "");
		// Returns without setting initialized when no sessionId is stored, so a later init call
		// tries again; until then log calls go to the LogImpl as constructed, without these
		// appenders.
		if(TextUtils.isEmpty(sessionId))return;
		String filePath = PathUtil.getFilePath(context, "");
        MultipleAppender appender = new MultipleAppender();
        FileAppender f = new FileAppender(filePath, logFileName);
        f.setMaxFileSize(MAX_FILE_SIZE);
        appender.addAppender(f);
        AndroidLogAppender adr = new AndroidLogAppender("AutoSyncDaemon");
        appender.addAppender(adr);
        logger.initLog(appender, 2);
        initialized = true;
    }
    
    public static void debug(String tag, String content) {
        logger.debug("SyncDaemon", "[" + tag + "] " + content);
    }

    public static void info(String tag, String content) {
        logger.info("SyncDaemon","[" + tag + "] " + content);
    }

    public static void warn(String tag, String content) {
        logger.warn("SyncDaemon", "[" + tag + "] " + content);
    }

    public static void error(String tag, String content) {
        logger.error("SyncDaemon", "[" + tag + "] " + content);
    }

    public static void errorWithCause(String tag, String content, Throwable e) {
        logger.error("SyncDaemon", "[" + tag + "] " + content, e);
    }

}
