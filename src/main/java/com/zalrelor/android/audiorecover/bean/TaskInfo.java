/*
 * Mutable record of one download task: its status, source and local paths, and byte progress. Its
 * string fields start empty rather than null.
 */
package com.zalrelor.android.audiorecover.bean;

public class TaskInfo {
	public enum TaskStatus {
		WAIT, START, RUNNING, CANCELED, SUCESS, ERROR, NETWORK_ERROR
	}

	public TaskStatus taskStatus;
	public String displayName = "";
	public long doneTime;
	public String orignalUrl = "";
	public String thumbnailUrl = "";
	public String localAbsPath = "";
	public String serverAbsPath = "";
	public int dataType = 1;
	public int progress = 0;
	public long totalSize = 0;
	public long loadSize = 0;

}
