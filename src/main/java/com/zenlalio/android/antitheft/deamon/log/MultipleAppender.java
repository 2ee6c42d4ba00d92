package com.zenlalio.android.antitheft.deamon.log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Hands every call on to each added appender. */
public class MultipleAppender implements Appender {

    private final List<Appender> appenders = new ArrayList<Appender>();

    public void addAppender(Appender appender) {
        appenders.add(appender);
    }

    public void closeLogFile() {
        for (Appender a : appenders) {
            a.closeLogFile();
        }
    }

    public LogContent getLogContent() throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Appender a : appenders) {
            LogContent c = a.getLogContent();
            if (c != null && c.getContent() != null) {
                sb.append(c.getContent());
            }
        }
        return new LogContent(null, sb.toString());
    }

    public void deleteLogFile() {
        for (Appender a : appenders) {
            a.deleteLogFile();
        }
    }

    public void setLogLevel(int level) {
        for (Appender a : appenders) {
            a.setLogLevel(level);
        }
    }

    public void writeLogMessage(String tag, String message, String exceptionStack)
            throws IOException {
        for (Appender a : appenders) {
            a.writeLogMessage(tag, message, exceptionStack);
        }
    }

    public void initLogFile() {
        for (Appender a : appenders) {
            a.initLogFile();
        }
    }

    public void openLogFile() {
        for (Appender a : appenders) {
            a.openLogFile();
        }
    }
}
