package com.zalrelor.android.download.provider;

/**
 * One download of a recovered file from the server (url to filePath), or a section header of the task list
 * (itemType 0, title). Stored by photorecover.controller.TaskDbManager in the "taskinfos" table.
 */
public class DownloadTask {

	public enum TaskState {
		WAIT, START, RUNNING, CANCELED, SUCESS, ERROR, NETWORK_ERROR
	}

	public String id;
	public String url;
	public String name;
	public String title;
	public String filePath;
	public String fileName;
	public String photoPath;
	public String thumbPath;
	public String modifiedTime;
	public int itemType = 1;
	public int type;
	public int dataType = 1;
	public int progress;
	public int retryCount;
	public long size;
	public long length;
	public long totalSize;
	public long loadSize;
	public long time;
	public long createTime;
	public boolean paused;
	public boolean finished;
	public TaskState state;
}
