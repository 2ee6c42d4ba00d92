/*
 * Mutable record of one download task; string fields default to empty, progress and sizes to zero,
 * dataType to 1, and taskStatus starts null until set.
 */
package com.zalrelor.android.photoreover.bean;

public class TaskInfo {
    public enum TaskStatus {
        WAIT, START, RUNNING, CANCELED, SUCESS, ERROR, NETWORK_ERROR
    };

    public TaskStatus taskStatus;
    public String displayName = "";
    public String orignalUrl = "";
    public String thumbnailUrl = "";
    public String localAbsPath ="";
    public String serverAbsPath = "";
    public int dataType = 1;
    public int progress = 0;
    public long totalSize = 0;
    public long loadSize = 0;
    public long doneTime;

}
