/*
 * Builds a new download list entry from a common file info bean by copying its account, path,
 * time, size, type and thumbnail fields across through matching getters and setters. Progress rate
 * and task status are set to 0 instead of copied, and the type comes from the caller.
 */
package com.zalrelor.android.netdisk.utils;

import com.zalrelor.android.netdisk.bean.CommonFileInfoBean;
import com.zalrelor.android.netdisk.bean.DownloadListFileInfoBean;

/**
 * Holds only a static conversion helper, so it needs no instance.
 */
public class BeanUtils {
	
	
	/**
	 * common file info bean 2 download list fileInfo bean
	 */
	public static DownloadListFileInfoBean commonFileInfoBean2DownloadListFileInfoBean
	  (CommonFileInfoBean commonFileInfoBean, int type){
		// A fresh bean is made on each call, so the source bean is left untouched. A null source
		// fails with a NullPointerException at the first getter.
		DownloadListFileInfoBean downloadListFileInfoBean = new DownloadListFileInfoBean();
		downloadListFileInfoBean.setAccount(commonFileInfoBean.getAccount());
		downloadListFileInfoBean.setBlockList(commonFileInfoBean.getBlockList());
		downloadListFileInfoBean.setClientCTime(commonFileInfoBean.getClientCTime());
		downloadListFileInfoBean.setClientMTime(commonFileInfoBean.getClientMTime());
		// The directory flag is carried by two accessors, isDir and getIsDir. Both are copied
		// separately, so they keep whatever values the source held.
		downloadListFileInfoBean.setDir(commonFileInfoBean.isDir());
		downloadListFileInfoBean.setExtend1(commonFileInfoBean.getExtend1());
		downloadListFileInfoBean.setExtend2(commonFileInfoBean.getExtend2());
		downloadListFileInfoBean.setFileId(commonFileInfoBean.getFileId());
		downloadListFileInfoBean.setFileMd5(commonFileInfoBean.getFileMd5());
		downloadListFileInfoBean.setFileName(commonFileInfoBean.getFileName());
		downloadListFileInfoBean.setFileSize(commonFileInfoBean.getFileSize());
		downloadListFileInfoBean.setFileType(commonFileInfoBean.getFileType());
		downloadListFileInfoBean.setHasSubFolder(commonFileInfoBean.isHasSubFolder());
		downloadListFileInfoBean.setIsDir(commonFileInfoBean.getIsDir());
		downloadListFileInfoBean.setItemType(commonFileInfoBean.getItemType());
		downloadListFileInfoBean.setParentPath(commonFileInfoBean.getParentPath());
		// Progress always starts at 0 for a new list entry, whatever the source held.
		downloadListFileInfoBean.setProgressRate(0);
		downloadListFileInfoBean.setServerCTime(commonFileInfoBean.getServerCTime());
		downloadListFileInfoBean.setServerMTime(commonFileInfoBean.getServerMTime());
		downloadListFileInfoBean.setServerPath(commonFileInfoBean.getServerPath());
		downloadListFileInfoBean.setLocalPath(commonFileInfoBean.getLocalPath());
		// Task status is fixed at 0 rather than copied.
		downloadListFileInfoBean.setTaskStatus(0);
		// The type comes from the caller's argument, not from the source bean.
		downloadListFileInfoBean.setType(type);
		downloadListFileInfoBean.setThumbDir(commonFileInfoBean.getThumbDir());
		downloadListFileInfoBean.setThumbUrl(commonFileInfoBean.getThumbUrl());
		return downloadListFileInfoBean;
	}

}
