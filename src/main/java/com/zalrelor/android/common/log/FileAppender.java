package com.zalrelor.android.common.log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Writes log lines to dirPath/prefix.log; past the maximum size the file moves to prefix.log.bak. */
public class FileAppender implements Appender {

    private final File file;
    private final File backup;
    private int maxFileSize = 1024 * 1024;
    private boolean memoryOnly;
    private final SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US);

    public FileAppender(String dirPath, String filePrefix) {
        File dir = new File(dirPath == null ? "" : dirPath);
        file = new File(dir, filePrefix + ".log");
        backup = new File(dir, filePrefix + ".log.bak");
    }

    public void setMaxFileSize(int maxFileSize) {
        this.maxFileSize = maxFileSize;
    }

    /** True when no storage is mounted: lines then stay out of the file. */
    public void setLogContentType(boolean memoryOnly) {
        this.memoryOnly = memoryOnly;
    }

    @Override
    public synchronized void write(int level, String tag, String msg, Throwable t) {
        if (memoryOnly) {
            return;
        }
        try {
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            if (file.length() > maxFileSize) {
                backup.delete();
                file.renameTo(backup);
            }
            PrintWriter out = new PrintWriter(new FileWriter(file, true));
            out.println(format.format(new Date()) + " " + level + " [" + tag + "] " + msg);
            if (t != null) {
                t.printStackTrace(out);
            }
            out.close();
        } catch (IOException e) {
            android.util.Log.w("FileAppender", "write " + file + " failed", e);
        }
    }
}
