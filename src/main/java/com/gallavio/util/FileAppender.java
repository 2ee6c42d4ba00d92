package com.gallavio.util;

/** The engine's name for {@link com.zalrelor.android.common.log.FileAppender}. */
public class FileAppender extends com.zalrelor.android.common.log.FileAppender {

    public FileAppender(String dirPath, String filePrefix) {
        super(dirPath, filePrefix);
    }
}
