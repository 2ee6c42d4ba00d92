package com.miraro.sdk.download;

import com.miraro.sdk.provider.App;

public final class DownloadFile {
	/** 下载任务ID */
	public int downloadID;
	/** 文件URL */
	public String mFileUrl;
	/** 下载后存放的文件名 */
	public String mFilename;
	/** 文件类型 */
	public int mFileType;
	/** 总的文件大小 */
	public int totalSize;
	/** 下载的文件大小 */
	public int downloadSize;
	/** 新版本描述 */
	public String mDesVersion;
	/** 本地存储位置 */
	public String mLocalDir;
	/** 下载App实例 */
	public App app;
	/** 下载状态 */
	public int downloadState;
}
