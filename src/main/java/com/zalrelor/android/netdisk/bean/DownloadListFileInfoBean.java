/*
 * Extends the file bean with download-task state (a status, a progress percent, a type number and
 * a date). It maps this state to and from task rows whose column names differ from the file
 * bean's, such as size, offset_size and local_url. cursor2Bean3 fills this object from a row and
 * returns it; toContentValues3 builds a row for a new task with a zero offset.
 */
package com.zalrelor.android.netdisk.bean;

import android.content.ContentValues;
import android.database.Cursor;

import com.zalrelor.android.netdisk.utils.FileUtils;

public class DownloadListFileInfoBean extends CommonFileInfoBean{
	
	/**
	 * Stored in the date column; the stored date comes from this field.
	 */
	private long date;
 	private int taskStatus;
	/**
	 * Percent computed from offset_size / size in cursor2Bean3; it is never written back to a row.
	 */
	private int progressRate;   
	private int type;
	
	public int getTaskStatus() {
		return taskStatus;
	}

	public void setTaskStatus(int taskStatus) {
		this.taskStatus = taskStatus;
	}
	
	public int getProgressRate() {
		return progressRate;
	}

	public void setProgressRate(int progressRate) {
		this.progressRate = progressRate;
	}

	
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
	

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}
	
	/**
	 * Fills this bean from the current task row. The md5 and thumbs become empty strings and the
	 * server times 0. The parent path is recomputed from server_path because no parent column is
	 * read.
	 */
	public DownloadListFileInfoBean cursor2Bean3(Cursor cursor) {
		setFileMd5("");
		setFileName(cursor.getString(cursor.getColumnIndex("file_name")));
		setFileSize(cursor.getLong(cursor.getColumnIndex("size")));
		setFileType(cursor.getInt(cursor.getColumnIndex("file_type")));
		setServerPath(cursor.getString(cursor.getColumnIndex("server_path")));
		setTaskStatus(cursor.getInt(cursor.getColumnIndex("task_status")));
		long offSize = cursor.getLong(cursor.getColumnIndex("offset_size"));
		long currentSize  = cursor.getLong(cursor.getColumnIndex("size"));
		
		// Truncated percent: an offset of 250 with a size of 1000 gives 25. With a size of 0, 0/0
		// is NaN and casts to 0, while a positive offset gives Infinity and casts to
		// Integer.MAX_VALUE.
		int rate = (int) (offSize / (double)currentSize * 100);
		setProgressRate(rate);
		    type = cursor.getInt(cursor.getColumnIndex("type"));
		    setLocalPath(cursor.getString(cursor.getColumnIndex("local_url")));
		    setServerCTime(0);
		    setServerMTime(0);
		    setAccount(cursor.getString(cursor.getColumnIndex("account")));
		    setParentPath(FileUtils.getParentPath(getServerPath()));
		    setThumbUrl("");
		    setThumbDir("");
		    date = cursor.getLong(cursor.getColumnIndex("date"));
		setExtend1(cursor.getString(cursor.getColumnIndex("data1")));
		setExtend2(cursor.getString(cursor.getColumnIndex("data2")));
		  return this;
	}
	
	/**
	 * Builds the row for a new task, with offset_size 0 and remote_url empty.
	 */
	public ContentValues toContentValues3() {
		ContentValues values = new ContentValues();
		values.put("account", getAccount());
		values.put("date", getClientCTime());
		values.put("fid", getFileId());	
		values.put("size", getFileSize());
		values.put("local_url", getLocalPath());
		values.put("offset_size", 0);	
		values.put("remote_url", "");
		values.put("server_path", getServerPath());
		values.put("file_name", getFileName());
		values.put("file_type", getFileType());
		values.put("task_status", taskStatus);
		values.put("type", type);
		// date is put twice. ContentValues keeps the later put, so the row stores the date field,
		// not the client creation time.
		values.put("date",date);
		values.put("data1", getExtend1());
	    values.put("data2", getExtend2());
		return values;
	}
	
	
}
