/*
 * Answers upload and download record queries with fixed values, whatever arguments are passed.
 * Boolean methods return false, string lookups return "", size lookups return 0, and getPort
 * returns 80. Callers therefore never see a stored record, MD5, session or saved size.
 */
package com.zalrelor.android.network.http;

import android.content.Context;
import com.zalrelor.android.sync.http.HttpFileResponse;

public class HttpPreferences {
	public boolean isUploadDataExist(Context c, String path){
		return false;
	}
	public boolean insertUploadItem(Context c, HttpFileResponse response){
		return false;
	}
	public boolean updateUpload(Context c, HttpFileResponse response){
		return false;
	}
	public String getMd5(Context c, String path){
		return "";
	}
	public boolean deleteUploadItem(Context c, String path){
		return false;
	}
	public long getUploadSize(Context c, String path){
		return 0;
	}
	public String getSessionId(Context c, String path){
		return "";
	}
	public String getHost(Context c, String hostdefault){
		return "";
	}
	/**
	 * Returns a boxed 80 and ignores portdefault.
	 */
	public Integer getPort(Context c, String portdefault){
		return 80;
	}
	public boolean isDownloadDataExist(Context c, String path){
		return false;
	}
	public boolean insertDownloadItem(Context c,HttpFileResponse response){
		return false;
	}
	public String getDownloadFilePath(Context c,String fileUrl){
		return "";
	}
	public long getDownloadSize(Context c ,String filePath){
		return 0;
	}
	public boolean deleteDownloadItem(Context c,String fileUrl){
		return false;
	}
	public boolean updataDownloadsize(Context c, String filePath, long mLoadSize){
		return false;
	}
	
}
