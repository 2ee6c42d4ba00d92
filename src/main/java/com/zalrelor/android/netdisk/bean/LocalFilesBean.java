package com.zalrelor.android.netdisk.bean;

import android.content.ContentValues;

import com.zalrelor.android.netdisk.provider.Colums;

/**
 * One row of tbl_local_files: a file on the device, in the folder it was found in.
 */
public class LocalFilesBean {

	private String folderPath;
	private String filePath;
	private String fileName;
	private int fileType;
	private long fileSize;
	private long clientCTime;
	private long clientMTime;

	public String getFolderPath() {
		return folderPath;
	}

	public void setFolderPath(String folderPath) {
		this.folderPath = folderPath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public void setClientCTime(long clientCTime) {
		this.clientCTime = clientCTime;
	}

	public void setClientMTime(long clientMTime) {
		this.clientMTime = clientMTime;
	}

	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put(Colums.LocalFiles.FOLDER_PATH, folderPath);
		values.put(Colums.LocalFiles.FILE_PATH, filePath);
		values.put(Colums.LocalFiles.FILE_NAME, fileName);
		values.put(Colums.LocalFiles.FILE_TYPE, fileType);
		values.put(Colums.LocalFiles.FILE_SIZE, fileSize);
		values.put(Colums.LocalFiles.CLIENT_CTIME, clientCTime);
		values.put(Colums.LocalFiles.CLIENT_MTIME, clientMTime);
		return values;
	}
}
