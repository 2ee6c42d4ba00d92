/*
 * Gives a subclass one overridable hook per net-disk event: list, search and media-stream results,
 * thumbnails, folder creation, deletion, quota, download and upload start, progress, result and
 * stop, refresh, login and task completion. A subclass overrides only the hooks it handles.
 * testCallback differs from the rest by returning the flag it is given, and syncNetStateBar
 * differs by returning nothing.
 */
package com.zalrelor.android.netdisk.controller;

import android.graphics.Bitmap;

import com.zalrelor.android.netdisk.bean.CommonFileInfoBean;
import com.zalrelor.android.netdisk.exception.NetDiskErrorCode;

import java.util.List;

/**
 * 网盘操作结果回调；未重写的回调默认返回 true
 * */
public abstract class NetDiskCallback {
    
    /**
     * Returns bresult unchanged and ignores result, so testCallback(false, code) gives false.
     */
    public boolean testCallback(boolean bresult,NetDiskErrorCode result) {
    	return bresult;
    }
    
	/**
	 * 文件目录接口返回
	 * @param result NetDiskErrorCode
	 * @param flist  文件列表
	 * @return boolean
	 */
	public boolean listCallback(NetDiskErrorCode result,
			List<CommonFileInfoBean> flist) {
		return true;
	}
	
	/**
	 * 缩略图返回
	 * @param path 返回的 路径标记
	 * @param result NetDiskErrorCode
	 * @param bm BitMap  
	 * @return boolean
	 */
	public boolean thumbnailCallback(String path, NetDiskErrorCode result,
			Bitmap bm) {
		return true;
	}
	
	/**
	 * 创建文件夹接口返回
	 * @param path
	 * @param result
	 * @return
	 */
	public boolean makeDirCallback(String path, NetDiskErrorCode result) {
		return true;
	}
	
	/**
	 * 删除文件夹返回回调
	 * @param path  返回的 file路径标记
	 * @param result  删除结果
	 * @return
	 */
	public boolean deleteFileCallback(String path, NetDiskErrorCode result) {
		return true;
	}
	
	/**
	 * 删除文件夹返回回调
	 * @param path  返回的 file路径标记
	 * @param result  删除结果
	 * @return
	 */
	public boolean deleteFileCallback(List<String> path, NetDiskErrorCode result) {
		return true;
	}
	
	/**
	 * 上传文件夹的回调
	 * @param path
	 * @param result
	 * @return
	 */
	public boolean uploadFileCallback(String path,NetDiskErrorCode result) {
		return true;
	}
	
	public boolean quotaCallback(long totalSpace, long availableSpace,NetDiskErrorCode result){
		return true;
	}
	
	/**
	 * 搜索接口
	 * 
	 * */
	public boolean searchCallback(NetDiskErrorCode result,List<CommonFileInfoBean> flist){
		return true;
	}
	
	/**
	 * 图片流接口返回
	 * */
	public boolean imageStreamCallback(NetDiskErrorCode result,List<CommonFileInfoBean> flist){
		return true;
	}
	
	public boolean audioStreamCallback(NetDiskErrorCode result,List<CommonFileInfoBean> flist){
		return true;
	}
	
	public boolean videoStreamCallback(NetDiskErrorCode result,List<CommonFileInfoBean> flist){
		return true;
	}
	
	public boolean docStreamCallback(NetDiskErrorCode result,List<CommonFileInfoBean> flist){
		return true;
	}
	
	/**
	 * Takes the outcome as a String state, whereas downloadResultCallback takes an int result, so
	 * the two hooks carry the outcome in different forms.
	 */
	public boolean downloadFileCallback(String path, String state, NetDiskErrorCode result){
		return true;
	}

	public boolean downloadFileDirectlyCallback(String remoteUrl, String localPath, String state, NetDiskErrorCode result) {
		return true;
	}
	
	public boolean beginDownloadCallback(String path) {
		return true;
	}

	/**
	 * Receives the current and total amounts as two separate longs, and no division happens here.
	 * An override that computes a percentage must guard against all being zero.
	 */
	public boolean downloadRateCallback(String path, long current, long all) {
		return true;
	}
	public boolean downloadResultCallback(String path, int result) {
		return true;
	}
	
	public boolean stopDownloadingCallback(String path, int result) {
		return true;
	}
	public boolean beginUploadCallback(String path) {
		return true;
	}
	
	public boolean refreshCallback(int result) {
		return true;
	}
	
	public boolean uploadRateCallback(String localPath, long percent, long all) {
		return true;
	}
	public boolean uploadResultCallback(String path, int result) {
		return true;
	}
	
	public boolean stopUploadingCallback(String path, int result) {
		return true;
	}

	public boolean loginResult(int result, String errorMsg) {
		return true;
	}
	
	
	public boolean taskAllFinished(int result) {
		return true;
	}
	
	/**
	 * Returns nothing, unlike the other hooks, and its default body does nothing.
	 */
	public void syncNetStateBar(boolean isShow) {
		
	}
	
	public boolean fileUploadedToNotify(String localPath, CommonFileInfoBean file) {
		return true;
	}
	
	public boolean stopTaskByNetReason(String netType, int taskType) {
		return true;
	}

}
