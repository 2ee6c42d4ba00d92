package com.zalrelor.android.netdisk.controller;

import android.content.Context;

import com.zalrelor.android.netdisk.internet.FileDownloadListener;
import com.zalrelor.android.netdisk.internet.FileUploadListener;
import com.zalrelor.android.netdisk.model.NetOperationImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Single entry point for netdisk operations. Some calls go through the thread pool and some run on
 * the caller's thread, as noted at each call.
 */
public class Controller {

	public static final String LOG_TAG = "Netdisk_Controller";
	/**
	 * Created when the class loads, so every getInstance call returns this same object.
	 */
	private static Controller mController = new Controller();
	/**
	 * Taken once, when the singleton is built. All calls share this one NetOperationImpl instance.
	 */
	NetOperationImpl operationImpl = NetOperationImpl.getInstance();
	
	private Controller() {
	}

	public static synchronized Controller getInstance() {
		return mController;
	}

	/**
	 * Hands the work to CustomThreadPool and returns at once. Callers of pooled methods get no
	 * result here and must not expect the operation to have finished.
	 */
	private void excuteProcess(Runnable run) {
		CustomThreadPool.execute(run);
	}

	/**
	 * 列表查询；
	 * @param ctx
	 * @param path 需要查询的服务器路径；   例如 “/im”
	 */
	public void list(final Context ctx, final String path) {
		// ctx and path are captured and held by the runnable until the pool runs it.
		excuteProcess(new Runnable() {
			public void run() {
			    operationImpl.listFiles(ctx, path);
			}
		});
		
	}

	/**
	 * 搜索；
	 * @param ctx
	 * @param key 搜索关键字
	 */
	public void search(final Context ctx, final String key) {
		excuteProcess(new Runnable() {
			public void run() {
			    operationImpl.search(ctx, key);
			}
		});
		
	}
	
	public void autoUpload(Context ctx) {
	}

	/**
	 * 下载文件；
	 * @param ctx
	 * @param serverPath   服务器路径
	 * @param listener
	 **/
	public void downloadFile(Context ctx, String serverPath ,FileDownloadListener listener) {
		// The download, stop and delete-task methods call operationImpl directly on the caller's
		// thread, not through the pool. Whether they block is up to NetOperationImpl.
		operationImpl.downloadFiles(ctx, serverPath, listener);
	}
	/**
	 * 下载文件；
	 * @param ctx
	 * @param serverPath   服务器路径
	 **/
	public void downloadFile(Context ctx, String serverPath ) {
		operationImpl.downloadFiles(ctx, serverPath);
	}
	
	/**
	 * 下载文件集合；
	 * @param ctx
	 * @param serverPaths   服务器路径集合
	 * @param path   本地路径
	 **/
	public void downloadBatchFile(Context ctx, List<String> serverPaths ,String path) {
		operationImpl.downloadBatchFiles(ctx, serverPaths, path);
	}
	/**
	 * 停止下载；
	 * @param ctx
	 * @param serverPath   服务器路径
	 **/
	public void stopDownloading(Context ctx, String serverPath ) {
		operationImpl.stopDownloading(ctx, serverPath);
	}
	/**
	 * 停止上传；
	 * @param ctx
	 * @param localPath   本地路径
	 **/
	public void stopUploading(Context ctx, String localPath ) {
		operationImpl.stopUploading(ctx, localPath);
	}
	/**
	 * 删除下载任务；
	 * @param ctx
	 * @param serverPath   服务器路径
	 **/
	public void deleteDownloadTask(Context ctx, String serverPath ) {
		operationImpl.deleteDownloadTask(ctx, serverPath);
	}
	/**
	 * 删除上传任务；
	 * @param ctx
	 * @param localPath   本地路径
	 **/
	public void deleteUploadTask(Context ctx, String localPath ) {
		operationImpl.deleteUploadTask(ctx, localPath);
	}
	
	/**
	 * 直接下载文件；
	 * @param ctx
	 * @param serverPath  服务器路径
	 * @param path  本地路径
	 **/
	@Deprecated
	public void downloadFileDirectly(Context ctx, String serverPath, String path) {
		operationImpl.downloadFileDirectly(ctx, serverPath, path);
	}
	
	/**
	 * 直接下载文件；
	 * @param ctx
	 * @param remoteUrl  服务器路径
	 * @param localPath  本地路径
	 * @param listener
	 **/
	public void downloadFileDirectly(Context ctx, String remoteUrl, String localPath, FileDownloadListener listener) {
		operationImpl.downloadFileDirectly(ctx, remoteUrl, localPath, listener);
	}
	
	/**
	 * 自动上传；
	 * @param ctx
	 * @param path  本地路径
	 * @param listener
	 **/
	public void autoUploadFile(Context ctx, String path, FileUploadListener listener) {
		// Unlike uploadFile, this runs on the caller's thread.
		operationImpl.autoUploadFiles(ctx, path, listener);
	}
	
	/**
	 * 自动上传；
	 * @param ctx
	 * @param path  本地路径
	 * @param cloudPath   用户指定的服务器上的路径
	 * @param listener
	 **/
	public void autoUploadFile(Context ctx, String path, String cloudPath, FileUploadListener listener) {
		operationImpl.autoUploadFiles(ctx, path, cloudPath, listener);
	}

	/**
	 * 上传文件；
	 * @param ctx
	 * @param path   本地路径
	 * @param  listener
	 */
	public void uploadFile(final Context ctx, final String path, final FileUploadListener listener) {
		// Queued on the pool, so this returns before the upload starts. Progress and results go
		// through the listener.
		excuteProcess(new Runnable() {
			public void run() {
			    operationImpl.uploadFiles(ctx, path, listener);
			}
		});
		
	}
	/**
	 * 上传文件；
	 * @param ctx
	 * @param path   本地路径
	 * @param  cloudPath   用户指定的服务器上的路径
	 * @param  listener
	 */
	public void uploadFile(final Context ctx, final String path, final String cloudPath, 
			final FileUploadListener listener) {
		excuteProcess(new Runnable() {
			public void run() {
			    operationImpl.uploadFiles(ctx, path, cloudPath, listener);
			}
		});
		
	}
	
	/**
	 * 获取图片集合；
	 * @param ctx
	 */
	public void imageStream(final Context ctx) {
		excuteProcess(new Runnable() {
			public void run() {
			    operationImpl.imageStream(ctx);
			}
		});
	}
	
	/**
	 * 获取音频集合；
	 * @param ctx
	 */
	public void audioStream(final Context ctx) {
		excuteProcess(new Runnable() {
			public void run() {
			    operationImpl.audioStream(ctx);
			}
		});
	}
	
	
	/**
	 * 获取视频集合；
	 * @param ctx
	 */
	public void videoStream(final Context ctx) {
		excuteProcess(new Runnable() {
			public void run() {
			    operationImpl.videoStream(ctx);
			}
		});
	}
	
	
	/**
	 * 获取文档集合；
	 * @param ctx
	 */
	public void docStream(final Context ctx) {
		excuteProcess(new Runnable() {
			public void run() {
			    operationImpl.docStream(ctx);
			}
		});
	}
	
	/**
	 * 删除文件或文件夹；
	 * @param ctx
	 * @param serverPath 网盘路径
	 */
	public void delete(final Context ctx, final String serverPath) {
		excuteProcess(new Runnable() {
			public void run() {
			    operationImpl.delete(ctx, serverPath);
			}
		});
	}
	
	/**
	 * 删除多个文件或文件夹；
	 * @param ctx
	 * @param serverPaths 网盘路径集合
	 */
	public void deleteFiles(final Context ctx, final ArrayList<String> serverPaths) {
		// The same list object is handed to the task. Changes the caller makes before the task
		// runs are seen by it.
		excuteProcess(new Runnable() {
			public void run() {
			    operationImpl.deleteFiles(ctx, serverPaths);
			}
		});
		
	}
	
	/**
	 * 网盘配额；
	 * @param ctx
	 */
	public void quota(final Context ctx) {
		excuteProcess(new Runnable() {
			public void run() {
			    operationImpl.quota(ctx);
			}
		});
	}
	
	/**
	 * @param ctx
	 * @param serverPath 创建的路径
	 */
	public void makeDir(final Context ctx, final String serverPath) {
		excuteProcess(new Runnable() {
			public void run() {
			    operationImpl.makeDir(ctx, serverPath);
			}
		});
	}
	
	/**
	 * @param ctx
	 */
	public void refresh(final Context ctx) {
		excuteProcess(new Runnable() {
			public void run() {
			    operationImpl.refresh(ctx);
			}
		});
	}
}
