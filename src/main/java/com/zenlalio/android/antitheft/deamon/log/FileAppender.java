package com.zenlalio.android.antitheft.deamon.log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Writes log lines to dir/name.log; past the maximum size the file moves to name.log.bak. */
public class FileAppender implements Appender {

    private final File file;
    private final File backup;
    private long maxFileSize = 1024 * 1024;
    private boolean memoryOnly;
    private int level = Log.INFO;
    private final StringBuilder memory = new StringBuilder();
    private final SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US);

    public FileAppender(String dirPath, String name) {
        File dir = new File(dirPath == null ? "" : dirPath);
        file = new File(dir, name + ".log");
        backup = new File(dir, name + ".log.bak");
    }

    public void setMaxFileSize(long maxFileSize) {
        this.maxFileSize = maxFileSize;
    }

    /** True when no storage is mounted: lines are then kept in memory only. */
    public void setLogContentType(boolean memoryOnly) {
        this.memoryOnly = memoryOnly;
    }

    public void setLogLevel(int level) {
        this.level = level;
    }

    public void initLogFile() {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
    }

    public void openLogFile() {
        if (!memoryOnly) {
            initLogFile();
        }
    }

    public void closeLogFile() {
    }

    public synchronized void deleteLogFile() {
        file.delete();
        backup.delete();
        memory.setLength(0);
    }

    public synchronized LogContent getLogContent() throws IOException {
        if (memoryOnly || !file.exists()) {
            return new LogContent(null, memory.toString());
        }
        byte[] data = new byte[(int) file.length()];
        FileInputStream in = new FileInputStream(file);
        try {
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
        } finally {
            in.close();
        }
        return new LogContent(file.getAbsolutePath(), new String(data, "UTF-8"));
    }

    public synchronized void writeLogMessage(String tag, String message, String exceptionStack)
            throws IOException {
        String line = format.format(new Date()) + " [" + tag + "] " + message + "\n"
                + (exceptionStack == null ? "" : exceptionStack);
        if (memoryOnly) {
            if (memory.length() > maxFileSize) {
                memory.setLength(0);
            }
            memory.append(line);
            return;
        }
        initLogFile();
        if (file.length() > maxFileSize) {
            backup.delete();
            file.renameTo(backup);
        }
        Writer out = new FileWriter(file, true);
        try {
            out.write(line);
        } finally {
            out.close();
        }
    }
}
