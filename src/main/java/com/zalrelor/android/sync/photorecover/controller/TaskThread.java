/*
 * Runs downloads for a TaskListManager. A worker thread takes TaskInfo items off the shared
 * blocking queue one at a time, checks the network, and downloads each one to its localAbsPath
 * through HttpFileTransport, updating one progress notification and reporting status changes to
 * the listener proxy. On success it hands the task back to the TaskListManager through
 * PhotoRecoverController, which moves it to the completed map, and asks the media scanner to index
 * the file. On a failed response it looks the photo up again by server path and retries once with
 * the new url. stopTask ends the loop by setting the stop flag, clearing the queue, cancelling the
 * transfer and interrupting the thread.
 */
package com.zalrelor.android.sync.photorecover.controller;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.android.coolwind.R;
import com.zalrelor.android.pil.NetworkInfo;
import com.zalrelor.android.pil.impl.NetworkInfoImpl;
import com.zalrelor.android.sync.http.HttpFileResponse;
import com.zalrelor.android.network.http.HttpFileTransport;
import com.zalrelor.android.network.http.HttpFileTransportHelper.DownloadFileCallback;
import com.zalrelor.android.sync.photorecover.bean.Photo;
import com.zalrelor.android.sync.photorecover.bean.TaskInfo;
import com.zalrelor.android.sync.photorecover.bean.TaskInfo.TaskStatus;
import com.zalrelor.android.sync.view.biz.ZalrelorNotification;
import com.zalrelor.android.sync.view.biz.ZalrelorNotification.NotificationType;
import com.gallavio.util.Log;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;

public class TaskThread extends Thread {
	private final String TAG = "TaskThread";
	private LinkedBlockingQueue<TaskInfo> mTaskQuque = null;
	private Context mContext; 
	private HttpFileTransport mFileTransport = null;
	/**
	 * The task being downloaded. stopTask and removeTask read it from other threads to mark it
	 * CANCELED.
	 */
	private TaskInfo taskInfo;
	/**
	 * The orignalUrl as taken from the queue. A retry overwrites taskInfo.orignalUrl, but this key
	 * still finds the task in the manager's maps.
	 */
	private String mTaskKey;
	/**
	 * Checked before each take. It is set by startTask and stopTask, and again whenever run exits.
	 */
	private boolean mIsStop;
	private PrcListenerProxy mPrcListenerProxy;
	/**
	 * One id is reused for every task, so a single notification shows the progress of the current
	 * download.
	 */
	private int notificationId = 100;
	private ZalrelorNotification mZalrelorNotification;
	
	public TaskThread(Context context, LinkedBlockingQueue<TaskInfo> queue) {
		mContext = context;
		mTaskQuque = queue;
		mFileTransport = new HttpFileTransport();
		mIsStop = false;
		mZalrelorNotification = new ZalrelorNotification(context);
	}
	
	public void setListener(PrcListenerProxy listener) {
		mPrcListenerProxy = listener;
	}
	
	public void run() {
		super.run();
		Log.info(TAG, "++++++++++run in++++++++++");
		try {
			while(!mIsStop) {
				// take blocks while the queue is empty, so an idle worker waits here until
				// stopTask interrupts it and control jumps to the catch.
				taskInfo = mTaskQuque.take();
				if(taskInfo == null) {
					Log.error(TAG, "no data in mTaskQuque, taskInfo == null");
					break;
				} else {
					taskInfo.taskStatus = TaskStatus.START;
					mZalrelorNotification.showNotification(notificationId, NotificationType.PROGRESS_NOTIFICATION);
					// The count shown is the waiting tasks plus the current one; for example, 2
					// waiting gives 3.
					mZalrelorNotification.setNotificationProgress(notificationId, taskInfo.progress, mContext.getString(R.string.downloading_has) + (mTaskQuque.size() + 1) + mContext.getString(R.string.files));
					if(mPrcListenerProxy != null) {
						mPrcListenerProxy.onDownloadImageListener(taskInfo);
					}
					
					NetworkInfo network = new NetworkInfoImpl(mContext);
					// The network is checked for each task. An unavailable network marks only this
					// task NETWORK_ERROR, and the loop moves on to the next one.
					if(!network.isAvalible()) {
						Log.error(TAG, "TaskThread Network is not avalible!");
						taskInfo.taskStatus = TaskStatus.NETWORK_ERROR;
						if(mTaskQuque.size() == 0) {
							mZalrelorNotification.cancelNotification(notificationId);
						}
						if(mPrcListenerProxy != null) {
							mPrcListenerProxy.onDownloadImageListener(taskInfo);
						}
						continue;
					}
					// Saved before the download because RetryListenerImpl can replace orignalUrl.
					mTaskKey = taskInfo.orignalUrl;
					downloadFile(new RetryListenerImpl());
				}
			}
		} catch(Exception e) {
			// Reached on the interrupt from stopTask, or on any exception from the loop body. The
			// partial file of an unfinished task is deleted and the task is reported CANCELED.
			Log.error(TAG,"TaskThread InterruptedException");
			if(taskInfo != null && taskInfo.taskStatus != TaskStatus.SUCESS) {
				File file = new File(taskInfo.localAbsPath);
				if(file.exists()) {
					file.delete();
				}
				taskInfo.taskStatus = TaskStatus.CANCELED;
				if(mTaskQuque.size() == 0) {
					mZalrelorNotification.cancelNotification(notificationId);
				}
				if(mPrcListenerProxy != null) {
					mPrcListenerProxy.onDownloadImageListener(taskInfo);
				}
			}
		} finally {
			// Set however the loop ended, so the manager's isStop check knows to build a new
			// thread.
			mIsStop = true;
		}
		Log.info(TAG, "++++++++++++run out++++++++++++++++++");
	}
	
	public void stopTask() {
		Log.info(TAG, "stopTask called");
		if(taskInfo != null) {
			taskInfo.taskStatus = TaskStatus.CANCELED;
		}
		// The flag is set before the interrupt, so the loop does not take another task. Clearing
		// the queue drops pending tasks here only; they stay in the manager's maps and database.
		mIsStop = true;
		mTaskQuque.clear();
		new Thread(new Runnable() {
			public void run() {
				mFileTransport.cancel();	
			}
		}).start();
		//Cancel the current task
		super.interrupt();
		mZalrelorNotification.cancelNotification(notificationId);
	}
	
	/**
	 * start may be called only once per Thread, so this is for a newly built instance.
	 */
	public void startTask() {
		Log.info(TAG, "startTask called");
		mIsStop = false;
		super.start();
	}
	
	/**
	 * A task still queued is simply removed. The current transfer is cancelled only for the
	 * current task or a null task.
	 */
	public void removeTask(TaskInfo task) {
		Log.info(TAG, "removeTask called mTaskQuque size is: " + mTaskQuque.size());
		if(task != null && mTaskQuque.contains(task)) {
			mTaskQuque.remove(task);
			Log.info(TAG, "removeTask remove called mTaskQuque size is: " + mTaskQuque.size());
		} else if(task == null || task.equals(taskInfo)) {
			if(taskInfo != null) {
				// Marking it CANCELED first stops progress callbacks from setting RUNNING again,
				// and it also blocks the retry path.
				taskInfo.taskStatus = TaskStatus.CANCELED;
			}
			new Thread(new Runnable() {
				public void run() {
					mFileTransport.cancel();
				}
			}).start();
		}
		if(mTaskQuque.size() == 0) {
			mZalrelorNotification.cancelNotification(notificationId);
		}
	}
	
	public boolean isStop() {
		return mIsStop;
	}
	
	/**
	 * Downloads the current task; on failure the retry listener, if any, is called
	 * @param retryListener
	 */
	private void downloadFile(final RetryListener retryListener) {
		try {
			// The callback can fire many times: retCode 209 reports progress, 200 reports
			// completion, and any other code is a failure.
			mFileTransport.downloadFile(mContext, taskInfo.localAbsPath, taskInfo.orignalUrl, new DownloadFileCallback() {
				public void downloadFileCallback(HttpFileResponse response) {
					if(response.retCode == 209) {
						if(response.totalSize != 0) {
							// For example, 300 of 1200 bytes gives 300*100/1200 = 25. The zero
							// check avoids dividing by zero.
							taskInfo.progress = (int) (response.loadSize * 100  /response.totalSize);
						}
						mZalrelorNotification.setNotificationProgress(notificationId, taskInfo.progress, mContext.getString(R.string.downloading_has) + (mTaskQuque.size() + 1) + mContext.getString(R.string.files));
						if(taskInfo.taskStatus != TaskStatus.CANCELED) {
							taskInfo.taskStatus = TaskStatus.RUNNING;
						}
						if(mPrcListenerProxy != null) {
							mPrcListenerProxy.onDownloadImageListener(taskInfo);
						}
					} else if(response.retCode == 200) {
						// The completed text appears for 500 ms only when no other task is
						// waiting; otherwise the notification carries on for the next task.
						if(mTaskQuque.size() == 0) {
							mZalrelorNotification.setNotificationProgress(notificationId, taskInfo.progress, mContext.getString(R.string.download_completed));
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								Log.error(TAG,"sleep 500 exeption");
							}
							mZalrelorNotification.cancelNotification(notificationId);
						}
						if(response.totalSize != 0) {
							taskInfo.progress = (int) (response.loadSize / response.totalSize * 100);
						}
						taskInfo.taskStatus = TaskStatus.SUCESS;
						taskInfo.totalSize = response.totalSize;
						taskInfo.loadSize = response.loadSize;
						// doneTime is stamped on completion; getTasks orders pending rows by this
						// field.
						taskInfo.doneTime = System.currentTimeMillis();
						// The orignalUrl from before any retry is used as the old key, which moves the
						// task into the completed map.
						PhotoRecoverController.getInstance(mContext).getTaskListManager().updateTask(mTaskKey, taskInfo);
						refreshMedia(taskInfo.localAbsPath);
						if(mPrcListenerProxy != null) {
							mPrcListenerProxy.onDownloadImageListener(taskInfo);
						}
					} else if(retryListener != null && taskInfo.taskStatus != TaskStatus.CANCELED) {
						retryListener.retryListener();
					} else {
						// Progress is reset and the partial file is deleted, so a failed task
						// leaves nothing half-written.
						taskInfo.taskStatus = TaskStatus.ERROR;
						taskInfo.progress = 0;
						File file = new File(taskInfo.localAbsPath);
						if(file.exists()) {
							file.delete();
						}
						if(mTaskQuque.size() == 0) {
							mZalrelorNotification.cancelNotification(notificationId);
						}
						if(mPrcListenerProxy != null) {
							mPrcListenerProxy.onDownloadImageListener(taskInfo);
						}
					}
				}
			});
		} catch(Exception e) {
			// An exception from the transport call is handled like a failed response, except that
			// a CANCELED status is kept.
			Log.error(TAG, "downloadFile exception, ", e);
			if(taskInfo.taskStatus != TaskStatus.CANCELED) {
				taskInfo.taskStatus = TaskStatus.ERROR;
			}
			taskInfo.progress = 0;
			File file = new File(taskInfo.localAbsPath);
			if(file.exists()) {
				file.delete();
			}
			if(mTaskQuque.size() == 0) {
				mZalrelorNotification.cancelNotification(notificationId);
			}
			if(mPrcListenerProxy != null) {
				mPrcListenerProxy.onDownloadImageListener(taskInfo);
			}
		}
	}
	
	/**
	 * Sends ACTION_MEDIA_SCANNER_SCAN_FILE with a file uri so the saved image gets indexed. An
	 * empty path or a missing file only logs an error.
	 */
	private void refreshMedia(String filePath) {
		if (filePath == null || filePath.equals("")) {
			Log.error(TAG, "refreshMedia, path is empty!");
			return;
		}
		File file = new File(filePath);
		if(!file.exists()) {
			Log.error(TAG, "refreshMedia, file is not exist! path is: " + filePath);
			return;
		}
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri uri = Uri.fromFile(file);
		intent.setData(uri);
		mContext.sendBroadcast(intent);
	}
	
	interface RetryListener {
		public void retryListener();
	}
	
	/**
	 * Looks the photo up again synchronously by serverAbsPath and, if it is found, overwrites
	 * taskInfo with the fresh url, name and local path. It then downloads once more without a
	 * retry listener.
	 */
	class RetryListenerImpl implements RetryListener {
		public void retryListener() {
			Photo photo = PhotoRecoverController.getInstance(mContext).getRecoveryPhotoByPathSync(taskInfo.serverAbsPath);
			if(photo != null) {
				taskInfo.taskStatus = TaskStatus.RUNNING;
				taskInfo.doneTime = System.currentTimeMillis();
				taskInfo.displayName = photo.displayName;
				taskInfo.orignalUrl = photo.orignalUrl;
				taskInfo.thumbnailUrl = photo.thumbnailUrl;
				taskInfo.dataType = 1;
				// The local file name is built from displayName, a dot and mineType.
				taskInfo.localAbsPath = PhotoRecoverController.getInstance(mContext).getFileAbsPath(photo.displayName + "." + photo.mineType);
				taskInfo.serverAbsPath = photo.path;
				taskInfo.progress = 0;
				Log.error(TAG, "getRecoveryPhotoByPathSync sucess, retry downloadFile!");
				downloadFile(null);
			} else {
				// If the lookup fails, the task ends in ERROR with the same cleanup as a failed
				// download.
				Log.error(TAG, "getRecoveryPhotoByPathSync error!");
				File file = new File(taskInfo.localAbsPath);
				if(file.exists()) {
					file.delete();
				}
				taskInfo.taskStatus = TaskStatus.ERROR;
				if(mTaskQuque.size() == 0) {
					mZalrelorNotification.cancelNotification(notificationId);
				}
				if(mPrcListenerProxy != null) {
					mPrcListenerProxy.onDownloadImageListener(taskInfo);
				}
			}
		}
	}
}
