/*
 * Runs queued TaskInfo downloads one at a time on a worker thread, reporting each status change
 * (START, RUNNING, SUCESS, ERROR, NETWORK_ERROR, CANCELED) to an ArcListenerProxy. Each task is
 * taken from the shared queue, checked for network and fetched with an HttpFileTransport whose
 * callback tracks progress and the outcome. On success the task list is updated through
 * AudioRecoverController and the media scanner is asked to index the file. A failed download may
 * retry once through RetryListenerImpl, which looks the audio up again. stopTask and removeTask
 * mark the current task CANCELED and cancel the transport; a thread can be started only once.
 */
package com.zalrelor.android.audiorecover.controller;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zalrelor.android.audiorecover.bean.Audio;
import com.zalrelor.android.audiorecover.bean.TaskInfo;
import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.common.utils.NetworkInfoUtil;
import com.zalrelor.android.sync.http.HttpFileResponse;
import com.zalrelor.android.network.http.HttpFileTransport;
import com.zalrelor.android.network.http.HttpFileTransportHelper;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;

public class TaskThread extends Thread {
	private final String TAG = "TaskThread";
	LinkedBlockingQueue<TaskInfo> mTaskQuque = null;
	Context mContext;
	ArcListenerProxy mPrcListenerProxy;
	HttpFileTransport mFileTransport = null;
	/**
	 * True until startTask and again after stopTask or the end of run; TaskListManager reads it to
	 * decide whether to create a new thread.
	 */
	private boolean mIsStop;
	/**
	 * The task being handled now; stopTask and removeTask read it from other threads to mark it
	 * CANCELED.
	 */
	TaskInfo taskInfo;
	private int notificationId = 100;
	
	public TaskThread(Context context, LinkedBlockingQueue<TaskInfo> queue) {
		super();
		mContext = context;
		mTaskQuque = queue;
		mFileTransport = new HttpFileTransport();
		this.mIsStop = true;
	}
	
	public void setListener(ArcListenerProxy listener) {
		mPrcListenerProxy = listener;
	}
	
	@Override
	public void run() {
		super.run();
		Log.info(TAG, "++++++++++run in++++++++++");
		try {
			while (!mIsStop) {
				// Blocks until a task is queued; the interrupt from stopTask makes it throw, which
				// ends the loop through the catch below.
				taskInfo = mTaskQuque.take();
				if (taskInfo == null) {
					Log.error(TAG, "no data in mTaskQuque, taskInfo == null");
					break;
				}
				// Mark the task as started
				taskInfo.taskStatus = TaskInfo.TaskStatus.START;
				if (mPrcListenerProxy != null) {
					mPrcListenerProxy.onDownloadAudioListener(taskInfo);
				}
				
				// With no network the task is reported NETWORK_ERROR and dropped, not queued
				// again.
				if (!NetworkInfoUtil.isAvalible(mContext)) {
					Log.error(TAG, "TaskThread Network is not avalible!");
					taskInfo.taskStatus = TaskInfo.TaskStatus.NETWORK_ERROR;
					if (mPrcListenerProxy != null) {
						mPrcListenerProxy.onDownloadAudioListener(taskInfo);
					}
					continue;
				}
				// A fresh retry listener per task gives each task one retry.
				downloadFile(new RetryListenerImpl());
			}

		} catch (Throwable e) {
			Log.error(TAG, "TaskThread InterruptedException");
			// A partial file of an interrupted or failed task is removed and CANCELED is reported;
			// the finally lets TaskListManager create a new thread later.
			if(isUnfinished(taskInfo)) {
				File file = new File(taskInfo.localAbsPath);
				if(file.exists()) {
					file.delete();
				}
				taskInfo.taskStatus = TaskInfo.TaskStatus.CANCELED;
				if(mPrcListenerProxy != null) {
					mPrcListenerProxy.onDownloadAudioListener(taskInfo);
				}
			}

		} finally {
			mIsStop = true;
		}

		Log.info(TAG, "++++++++++++run out++++++++++++++++++");
	}
	
	public void stopTask() {
		Log.info(TAG, "stopTask called");
		// A CANCELED status stops the progress callback from setting RUNNING again and makes the
		// failure branch skip the retry.
		if(isUnfinished(taskInfo)) {
			taskInfo.taskStatus = TaskInfo.TaskStatus.CANCELED;
		}
		mIsStop = true;
		mTaskQuque.clear();
		// Cancel runs on its own thread, so stopTask returns without waiting for it.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				mFileTransport.cancel();
				
			}
		}).start();
		// Wakes the worker if it is blocked in take.
		super.interrupt();
	}
	
	public void startTask() {
		Log.info(TAG, "startTask called");
		mIsStop = false;
		// Thread.start throws IllegalThreadStateException on a second call, so each instance is
		// started once.
		super.start();
	}
	
	public void removeTask(TaskInfo value) {
		Log.info(TAG, "removeTask called mTaskQuque size is: "+mTaskQuque.size());
		// A task still in the queue is simply dequeued; otherwise, including a null value, it is
		// treated as the current download and that transfer is cancelled.
		if(value != null && mTaskQuque.contains(value)){
			mTaskQuque.remove(value);
			Log.info(TAG, "removeTask remove called mTaskQuque size is: "+mTaskQuque.size());
		}else {
			if(isUnfinished(taskInfo)) {
				taskInfo.taskStatus = TaskInfo.TaskStatus.CANCELED;
			}
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					mFileTransport.cancel();
					
				}
			}).start();
		}
	}

	public boolean isStop() {
		return mIsStop;
	}

	/**
	 * START, RUNNING, WAIT and CANCELED all count as unfinished.
	 */
	private boolean isUnfinished(TaskInfo info) {
		return info != null && info.taskStatus != TaskInfo.TaskStatus.SUCESS
				&& info.taskStatus != TaskInfo.TaskStatus.ERROR
				&& info.taskStatus != TaskInfo.TaskStatus.NETWORK_ERROR;
	}

	private void downloadFile(final RetryListener listener) {
		try {
			// Read and connect timeouts are 30000 ms each. Exceptions from the transport are
			// logged and the task is reported as ERROR.
			mFileTransport.setReadTimeOut(mContext, 30000);
			mFileTransport.setConnectTimeOut(mContext, 30000);
			mFileTransport.downloadFile(mContext, 
					taskInfo.localAbsPath, taskInfo.orignalUrl,
					new HttpFileTransportHelper.DownloadFileCallback() {
						
						@Override
						public void downloadFileCallback(HttpFileResponse response) {
							// 209: download in progress, 200: download finished
							if(response.retCode == 209) {
								if(response.totalSize != 0) {
									// Example: 2500 of 10000 bytes gives progress 25; a zero
									// totalSize leaves progress unchanged.
									taskInfo.progress = (int) (response.loadSize*100
											/response.totalSize);
								}
								
								if(taskInfo.progress-0 > 5) {
								}
								if(taskInfo.taskStatus != TaskInfo.TaskStatus.CANCELED) {
									taskInfo.taskStatus = TaskInfo.TaskStatus.RUNNING;
								}
								if (mPrcListenerProxy != null) {
									mPrcListenerProxy.onDownloadAudioListener(taskInfo);
								}
								
							} else if(response.retCode == 200) {
								// When no other task is queued, success is reported after a 500 ms
								// pause.
								if(mTaskQuque.size() == 0) {
									if (taskInfo.progress - 0 > 5) {
									}
									try {
										sleep(500);
									} catch (InterruptedException e) {
										Log.error(TAG, "sleep 500 exeption");
									}
								}
								
								if(response.totalSize != 0) {
									taskInfo.progress = (int) (response.loadSize/response.totalSize*100);
								}
								taskInfo.taskStatus = TaskInfo.TaskStatus.SUCESS;
								taskInfo.totalSize = response.totalSize;
								taskInfo.loadSize = response.loadSize;
								taskInfo.doneTime = System.currentTimeMillis();
								// updateTask moves the entry to the completed map under orignalUrl
								// and saves it.
								AudioRecoverController.
										getInstance(mContext).
										getTaskListManager().updateTask(taskInfo.orignalUrl, taskInfo);
								refreshMedia(taskInfo.localAbsPath);
								if (mPrcListenerProxy != null) {
									mPrcListenerProxy.onDownloadAudioListener(taskInfo);
								}
							} else {
								// The retry passes a null listener, so a second failure, or any
								// failure of a cancelled task, ends with ERROR, progress 0 and the
								// partial file deleted.
								if(listener != null && taskInfo.taskStatus != TaskInfo.TaskStatus.CANCELED) {
									listener.retryListener();
								} else {
									taskInfo.taskStatus = TaskInfo.TaskStatus.ERROR;
									taskInfo.progress = 0;
									File file = new File(taskInfo.localAbsPath);
									if(file.exists()) {
										file.delete();
									}
									if (mPrcListenerProxy != null) {
										mPrcListenerProxy.onDownloadAudioListener(taskInfo);
									}
								}
							}
						}
					});

		} catch (Exception e) {
			Log.error(TAG, "downloadFile exception, ", e);
			taskInfo.taskStatus = TaskInfo.TaskStatus.ERROR;
			if (mPrcListenerProxy != null) {
				mPrcListenerProxy.onDownloadAudioListener(taskInfo);
			}
		}
	}
	
	/**
	 * An empty or null path, or a missing file, is only logged.
	 */
	final void refreshMedia(final String path) {
		if (path == null || path.equals("")) {
			Log.error(TAG, "refreshMedia, path is empty!");
			return;
		}
		File file = new File(path);
		if (!file.exists()) {
			Log.error(TAG, "refreshMedia, file is not exist! path is: " + path);
		} else {
			Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri contentUri = Uri.fromFile(file);
			mediaScanIntent.setData(contentUri);
			mContext.sendBroadcast(mediaScanIntent);
		}
	}


	interface RetryListener {
		public void retryListener();
	}

	class RetryListenerImpl implements RetryListener {

		@Override
		public void retryListener() {
			Audio audio = AudioRecoverController.getInstance(mContext).
				getRecoveryAudioByPathSync(taskInfo.serverAbsPath);
			if(audio != null) {
				taskInfo.taskStatus = TaskInfo.TaskStatus.RUNNING;
				taskInfo.doneTime = System.currentTimeMillis();
				taskInfo.displayName = audio.displayName;
				taskInfo.orignalUrl = audio.orignalUrl;
				taskInfo.thumbnailUrl = audio.thumbnailUrl;
				taskInfo.dataType = 1;
				
				taskInfo.localAbsPath = AudioRecoverController.getInstance(mContext)
						.getFileAbsPath(new StringBuilder(String.valueOf(audio.displayName)).append(".")
								.append(audio.mineType).toString());
				
				taskInfo.serverAbsPath = audio.path;
				taskInfo.progress = 0;
				Log.error(TAG, "getRecoveryPhotoByPathSync sucess, retry downloadFile!");
				downloadFile(null);
			} else {
				Log.error(TAG, "getRecoveryPhotoByPathSync error!");
				File filedown = new File(taskInfo.localAbsPath);
				if(filedown.exists()) {
					filedown.delete();
				}
				taskInfo.taskStatus = TaskInfo.TaskStatus.ERROR;
				if(mPrcListenerProxy != null) {
					mPrcListenerProxy.onDownloadAudioListener(taskInfo);
				}
			}
		}

	}

}
