/*
 * Runs download tasks one at a time from a queue it shares with TaskListManager, and reports each
 * state change to a PrcListenerProxy. For each task it marks START, checks the network, then hands
 * the URL and target path to HttpFileTransport, whose callback reports progress, success or
 * failure. A failed first attempt looks the photo up again and retries once with the refreshed
 * address. On success the task is moved to the completed list through TaskListManager.updateTask,
 * and the file is passed to the media scanner. stopTask ends the loop through a flag, clearing the
 * queue, cancelling the transfer and an interrupt; a stopped instance is replaced, not restarted.
 */
package com.zalrelor.android.photorecover.controller;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.common.utils.NetworkInfoUtil;
import com.zalrelor.android.download.provider.DownloadTask;
import com.zalrelor.android.download.provider.DownloadTask.TaskState;
import com.zalrelor.android.download.provider.RecoveryPhoto;
import com.zalrelor.android.sync.http.HttpFileResponse;
import com.zalrelor.android.network.http.HttpFileTransport;
import com.zalrelor.android.network.http.HttpFileTransportHelper;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * TaskThread
 * 
 * 处理下载任务控制的线程，支持添加任务、取消任务等操作
 * 
 */
public class TaskThread extends Thread {

	private final String TAG = "TaskThread";
	
	Context mContext;
	
	private LinkedBlockingQueue<DownloadTask> mTaskQuque = null;
	
	PrcListenerProxy mPrcListenerProxy; //监听器，获取下载状态
	
	/**
	 * A single transport, set only in the constructor, serves every task of this thread. stopTask
	 * and removeTask cancel through it from other threads.
	 */
	HttpFileTransport mFileTransport = null;
	
	/**
	 * The task being processed. stopTask and removeTask also read it and mark it CANCELED from the
	 * caller's thread.
	 */
	DownloadTask taskInfo;
	
	/**
	 * Set by stopTask, cleared by startTask, and set again when run() exits. TaskListManager reads
	 * it through isStop to decide whether to create a new thread.
	 */
	private boolean mIsStop;
	
	private int notificationId = 100;
	
	public TaskThread(Context context, LinkedBlockingQueue<DownloadTask> q) {	
		mContext = context;
		mTaskQuque = q;
		mFileTransport = new HttpFileTransport();
		mIsStop = false;
	}
	
	public void setListener(PrcListenerProxy listener) {
		mPrcListenerProxy = listener;
	}
	
	@Override
	public void run() {
		super.run();
		
		Log.info(TAG, "++++++++++run in++++++++++");
		try {
			// take() blocks while the queue is empty. The interrupt from stopTask ends the wait
			// with an InterruptedException, which the catch below handles.
			while (!mIsStop) {
				//移除队头，获取这个队头的值
				taskInfo = mTaskQuque.take();
				if (taskInfo == null) {
					Log.error(TAG, "no data in mTaskQuque, taskInfo == null");
					break;
				}
				
				taskInfo.state = TaskState.START;
				
				if (mPrcListenerProxy != null) {
					mPrcListenerProxy.onDownloadImageListener(taskInfo);
				}
				
				// Without a network the task is reported as NETWORK_ERROR and dropped; it is not
				// put back on the queue.
				if (!NetworkInfoUtil.isAvalible(mContext)) { //网络状况判断
					Log.error(TAG, "TaskThread Network is not avalible!");
					taskInfo.state = TaskState.NETWORK_ERROR;
					if (mPrcListenerProxy != null) {
						mPrcListenerProxy.onDownloadImageListener(taskInfo);
					}
					continue;
				}
				
				// The first attempt carries a retry listener and the retry passes null, so each
				// task is retried at most once.
				downloadFile(new RetryListenerImpl());// download file;

			}	
		} catch (Throwable e) {
			Log.error(TAG, "TaskThread InterruptedException");
			// A task interrupted before success has its partial file deleted and is reported
			// CANCELED; a finished task is left as it is.
			if(taskInfo != null && taskInfo.state != TaskState.SUCESS){
				File file = new File(taskInfo.filePath);
				if(file.exists()){
					file.delete();
				}
				taskInfo.state = TaskState.CANCELED;
				if (mPrcListenerProxy != null) {
					mPrcListenerProxy.onDownloadImageListener(taskInfo);
				}
			}
		} finally {
			// Set on each exit, so isStop reports a finished thread even when it ended through an
			// error rather than through stopTask.
			mIsStop = true;
		}
		Log.info(TAG, "++++++++++++run out++++++++++++++++++");
	}
	
	/**
	 * 停止线程
	 * 1、将当前任务置为取消并清空队列
	 * 2、取消正在进行的下载并中断线程
	 * 
	 */
	public void stopTask() {
		Log.info(TAG,"stopTask called");
		if (taskInfo != null) {
			taskInfo.state = TaskState.CANCELED;
		}
		mIsStop = true;
		mTaskQuque.clear();
		// cancel() runs on its own thread so that the caller does not wait for the transport.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				mFileTransport.cancel();
			}
		}).start();
		
		// The interrupt wakes run() from take() or from any blocking call that responds to
		// interrupts.
		super.interrupt();
	}
	
	/**
	 * 开启线程, 设为正常状态，并开启
	 * 
	 */
	public void startTask() {
		Log.info(TAG,"startTask called");
		// start() may be called only once per Thread object; a second call throws
		// IllegalThreadStateException.
		mIsStop = false;
		super.start();
	}
	
	/**
	 * 手动停止任务
	 */
	public void removeTask(DownloadTask task) {
		Log.info(TAG,"removeTask called mTaskQuque size is: " + mTaskQuque.size());
		// A task still in the queue is just dropped. If it is the current one, the current
		// transfer is cancelled.
		if (task != null && mTaskQuque.contains(task)) { // 如果该任务在队列中
			mTaskQuque.remove(task);
			Log.info(TAG,"removeTask remove called mTaskQuque size is: " + mTaskQuque.size());
		} else if (task == null || task.equals(taskInfo)) {
			if (taskInfo != null) {
				taskInfo.state = TaskState.CANCELED;
			}
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					mFileTransport.cancel();
				}
			}).start();
		}	
	}

	/**
	 * 该线程是否已经被停止
	 * 
	 * @return
	 */
	public boolean isStop() {
		return mIsStop;
	}

	interface RetryListener{
		public void retryListener();
	}
	
	//下载失败重试
	class RetryListenerImpl implements RetryListener{

		@Override
		public void retryListener() {
			// The photo is looked up again by its photoPath, synchronously on this thread.
			RecoveryPhoto p = PhotoRecoverController.getInstance(mContext).getRecoveryPhotoByPathSync(taskInfo.photoPath);	
			if(p != null){				
				// The task is refilled from the fresh record, including url and filePath, while id
				// stays untouched, so the later updateTask still finds the original key.
				taskInfo.state = TaskState.RUNNING;
				taskInfo.time = System.currentTimeMillis();
				taskInfo.title = p.name;
				taskInfo.url = p.url;
				taskInfo.modifiedTime = p.modifiedTime;
				taskInfo.itemType = 1;
				taskInfo.filePath = PhotoRecoverController.getInstance(mContext).getFileAbsPath(p.name + "." + p.extension);
				taskInfo.photoPath = p.path;
				taskInfo.progress = 0;
				Log.error(TAG, "getRecoveryPhotoByPathSync sucess, retry downloadFile!");
				// Passing null sends a second failure straight to the error branch.
				downloadFile(null);
			}else{
				Log.error(TAG, "getRecoveryPhotoByPathSync error!");
				// When no record is found, the partial file is deleted and the task ends in ERROR.
				File file = new File(taskInfo.filePath);
				if(file.exists()){
					file.delete();
				}
				taskInfo.state = TaskState.ERROR;
				if (mPrcListenerProxy != null) {
					mPrcListenerProxy.onDownloadImageListener(taskInfo);
				}
			}	
		}		
	}
	
	/**
	 * 下载当前任务的文件，失败时若 ls 不为空则交给它重试
	 * 
	 * @param ls 重试监听器，可为null
	 */
	private void downloadFile(RetryListener ls) {
		try {
			// Both the read and the connect timeout are 30 000 ms.
			mFileTransport.setReadTimeOut(mContext, 30*1000);
			mFileTransport.setConnectTimeOut(mContext, 30*1000);
			final RetryListener listener = ls;
			mFileTransport.downloadFile(mContext,taskInfo.filePath, taskInfo.url, 
				new HttpFileTransportHelper.DownloadFileCallback() {
			
					@Override
					public void downloadFileCallback(HttpFileResponse response) {
						// 209 reports progress. For example, loadSize 512 of totalSize 2048 gives
						// 512*100/2048 = 25. A zero totalSize leaves progress unchanged, and a
						// CANCELED state is not overwritten.
						if (response.retCode == 209) { //下载中...
							if (response.totalSize != 0) {
								taskInfo.progress = (int) (response.loadSize * 100 / response.totalSize);
							}
							if (taskInfo.state != TaskState.CANCELED) {
								taskInfo.state = TaskState.RUNNING; // 运行
							}
							
							if (mPrcListenerProxy != null) {
								mPrcListenerProxy.onDownloadImageListener(taskInfo);
							}
						} else if (response.retCode == 200) { // 下载成功
							if (response.totalSize != 0) {
								taskInfo.progress = (int) (response.loadSize / response.totalSize * 100);
							}
							// On success, the size, the load count and the completion time are
							// recorded before the task is moved to the completed map.
							taskInfo.state = TaskState.SUCESS; // 成功
							taskInfo.totalSize = response.totalSize;
							taskInfo.loadSize = response.loadSize;
							taskInfo.time = System.currentTimeMillis();
							// Keyed by id, the url from before any retry, this moves the task into
							// the completed map and rewrites its stored row.
							PhotoRecoverController.getInstance(mContext).getTaskListManager().updateTask(taskInfo.id, taskInfo);
							//通知媒体库扫描新文件
							refreshMedia(taskInfo.filePath);
							if (mPrcListenerProxy != null) {
								mPrcListenerProxy.onDownloadImageListener(taskInfo);
							}
						} else if(listener!=null && taskInfo.state != TaskState.CANCELED) { // 重试
							// Any other code on the first attempt triggers a retry, unless the
							// task was cancelled.
							listener.retryListener();
						} else { // 失败
							// Reached on a failed retry or for a cancelled task. The state becomes
							// ERROR, replacing CANCELED, and the partial file is deleted.
							taskInfo.state = TaskState.ERROR; // 错误
							taskInfo.progress = 0;
							File file = new File(taskInfo.filePath);
							if(file.exists()){
								file.delete();
							}
							if (mPrcListenerProxy != null) {
								mPrcListenerProxy.onDownloadImageListener(taskInfo);
							}
						}
					}
			});
			
		} catch (Exception e) {
			// Exceptions thrown while setting up or starting the transfer mark the task ERROR
			// unless it was cancelled, and the partial file is removed.
			Log.error(TAG, "downloadFile exception, ", e);
			if (taskInfo.state != TaskState.CANCELED) {
				taskInfo.state = TaskState.ERROR;
			}
			taskInfo.progress = 0;
			File file = new File(taskInfo.filePath);
			if(file.exists()){
				file.delete();
			}
			if (mPrcListenerProxy != null) {
				mPrcListenerProxy.onDownloadImageListener(taskInfo);
			}
		}
	}
		
	/**
	 * 将下载后的图片在系统相册中显示
	 * 
	 * @param path
	 */
	final void refreshMedia(String path) {
		if (null == path || path.equals("")) {
			Log.error(TAG, "refreshMedia, path is empty!");
			return;
		}
		File file = new File(path);
		if (!file.exists()) {
			Log.error(TAG, "refreshMedia, file is not exist! path is: " + path);
			return;
		}
		// The broadcast asks the system media scanner to index the downloaded file so it shows in
		// the gallery. Empty paths and missing files are logged and skipped.
		mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
				Uri.fromFile(file)));
	}
}
