/*
 * Declares the operations of a log sink: opening, initialising, closing and deleting its log file,
 * setting a level, writing tagged messages with an exception stack, and reading content back.
 */
package com.zenlalio.android.antitheft.deamon.log;

import java.io.IOException;

public interface Appender {

    public abstract void closeLogFile();

    public abstract LogContent getLogContent() throws IOException;

    public abstract void deleteLogFile();

    public abstract void setLogLevel(int level);

    public abstract void writeLogMessage(String tag, String message,
            String exceptionStack) throws IOException;

    public abstract void initLogFile();

    public abstract void openLogFile();

}
