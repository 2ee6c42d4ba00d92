package com.zenlalio.android.antitheft.deamon.log;

/** What an appender holds: its text and the file it came from. */
public class LogContent {

    private final String content;
    private final String fileName;

    public LogContent(String fileName, String content) {
        this.fileName = fileName;
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public String getFileName() {
        return fileName;
    }
}
