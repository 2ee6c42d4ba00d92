/*
 * Holds one transfer task and converts it to and from a database row. cursor2Bean copies twelve
 * columns into the fields, and toContentValues puts the same twelve back, with extend1 and extend2
 * stored as data1 and data2. The column names in the two methods must stay in step.
 */
package com.zalrelor.android.netdisk.bean;

import android.content.ContentValues;
import android.database.Cursor;

public class TaskInfoBean {

	/**
	 * Stored in the fid column, and fileSize in size; the field names and column names differ, so
	 * cursor2Bean shows the mapping.
	 */
	private long fileId;
	private long fileSize;
	private int taskType;
	private String account;
	private String remoteUrl;
	private String localUrl;
	private long date;
	private String serverPath;
	private int taskStatus;					
	
	private long offSetSize;
	private String extend1;
	private String extend2;

	public long getFileId() {
		return fileId;
	}

	public void setFileId(long fileId) {
		this.fileId = fileId;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public int getTaskType() {
		return taskType;
	}

	public void setTaskType(int taskType) {
		this.taskType = taskType;
	}

	public int getTaskStatus() {
		return taskStatus;
	}

	public void setTaskStatus(int taskStatus) {
		this.taskStatus = taskStatus;
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public void setLocalUrl(String localUrl) {
		this.localUrl = localUrl;
	}

	public String getRemoteUrl() {
		return remoteUrl;
	}

	public void setRemoteUrl(String remoteUrl) {
		this.remoteUrl = remoteUrl;
	}

	public String getServerPath() {
		return serverPath;
	}

	public void setServerPath(String serverPath) {
		this.serverPath = serverPath;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public long getOffSetSize() {
		return offSetSize;
	}

	public void setOffSetSize(long offSetSize) {
		this.offSetSize = offSetSize;
	}

	public String getExtend1() {
		return extend1;
	}

	public void setExtend1(String extend1) {
		this.extend1 = extend1;
	}

	public String getExtend2() {
		return extend2;
	}

	public void setExtend2(String extend2) {
		this.extend2 = extend2;
	}
	/**
	 * Reads the cursor's current row, which must already be positioned. It overwrites this object
	 * and returns it, so reusing one instance across rows leaves every stored reference showing
	 * the last row read.
	 */
	public TaskInfoBean cursor2Bean(Cursor c) {
		fileId = c.getLong(c.getColumnIndex("fid"));
		fileSize = c.getLong(c.getColumnIndex("size"));
		taskType = c.getInt(c.getColumnIndex("type"));
		serverPath=c.getString(c.getColumnIndex("server_path"));
		taskStatus = c.getInt(c.getColumnIndex("task_status"));
		remoteUrl = c.getString(c.getColumnIndex("remote_url"));
		localUrl = c.getString(c.getColumnIndex("local_url"));
		account = c.getString(c.getColumnIndex("account"));
		date = c.getLong(c.getColumnIndex("date"));
		offSetSize = c.getLong(c.getColumnIndex("offset_size"));
		extend1 = c.getString(c.getColumnIndex("data1"));
		extend2 = c.getString(c.getColumnIndex("data2"));
		return this;
	}
	
	/**
	 * The keys go in a different order from cursor2Bean, but ContentValues is keyed by name, so
	 * only the set of names has to match.
	 */
	public ContentValues toContentValues() {
		ContentValues val = new ContentValues();
		val.put("fid", fileId);
		val.put("size", fileSize);
		val.put("type", taskType);
		val.put("account", account);
		val.put("local_url", localUrl);
		val.put("remote_url", remoteUrl);
		val.put("task_status", taskStatus);
		val.put("offset_size", offSetSize);
		val.put("date", date);
		val.put("server_path", serverPath);
		val.put("data1", extend1);
		val.put("data2", extend2);
		return val;
	}
	/**
	 * Appends the twelve values with no separator, so adjacent numbers run together: fileId 12 and
	 * fileSize 34 start the string as 1234, and a null String field prints as null.
	 */
	public String toString() {
	    StringBuffer strBuf = new StringBuffer();
	    strBuf.append(fileId).append(fileSize).append(taskType).append(account).append(date)
	    .append(localUrl).append(remoteUrl).append(offSetSize).append(serverPath)
	    .append(taskStatus).append(extend1).append(extend2);
		return strBuf.toString();
	}
}
