/*
 * Mutable record of one download task; TaskDbManager stores it as one row and matches rows on
 * orignalUrl. taskStatus is written as an integer code, and progress is not persisted, so it reads
 * back as 0.
 */
package com.zalrelor.android.sync.photorecover.bean;

public class TaskInfo
{
	public enum TaskStatus
	{
		WAIT,
		START,
		RUNNING,
		CANCELED,
		SUCESS,
		ERROR,
		NETWORK_ERROR,
	}
	
	public String displayName = "";	    //名称
	public String orignalUrl = "";	    //原始url
	public String thumbnailUrl = "";	    //缩略图url
	public String localAbsPath = "";    //本地绝对路径
	public String serverAbsPath = ""; //网盘绝对路径	
	public long doneTime;           //完成时间 
	public TaskStatus taskStatus;		    //任务状态
	public int dataType = 1;	    //数据类型
	public int progress = 0;		    //进度
	public long totalSize = 0;      //总大小
	public long loadSize = 0;       //已经加载大小
}
