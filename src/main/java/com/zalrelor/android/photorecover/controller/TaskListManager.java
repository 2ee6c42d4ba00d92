/*
 * Keeps the in-memory list of download tasks in two maps, completed and pending, both loaded from
 * TaskDbManager at construction and written back to the database on each add, update and removal.
 * startTask registers a task through addTask and then puts that same object on a queue shared with
 * a TaskThread. When that thread has stopped, startTask builds a new one, since a Java thread
 * cannot be started twice. stopTask drops the task from the maps and the database and asks the
 * thread to drop or cancel it. getTasks flattens both maps into one display list, with a header
 * item in front of each non-empty group.
 */
package com.zalrelor.android.photorecover.controller;

import android.content.Context;

import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.common.utils.ResUtil;
import com.zalrelor.android.download.provider.DownloadTask;
import com.zalrelor.android.download.provider.DownloadTask.TaskState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * TaskListManager
 * 
 * 对当前任务列表管理的类，支持加入、删除、开始、停止等操作
 * 
 */
 public class TaskListManager {
	
	private final String TAG = "TaskListManager";

	private TaskDbManager mTaskDbManager;
	
	/**
	 * Keyed by the key given to addTask; updateTask re-keys entries by task.url.
	 */
	private ConcurrentHashMap<String, DownloadTask> mCompletedMap = null; // 已完成列表
	
	/**
	 * Pending tasks: addTask puts any non-SUCESS task here. A key present here blocks a new
	 * addTask while its task is RUNNING.
	 */
	private ConcurrentHashMap<String, DownloadTask> mNotCompletedMap = null; //等待下载的任务列表
	
	/**
	 * Starts as a copy of the pending tasks read from the database. addTask compares against it by
	 * reference, so a loaded record can be replaced even if its stored state is RUNNING. Entries
	 * leave it as their keys are replaced.
	 */
	private ConcurrentHashMap<String, DownloadTask> mRestoredMap = null; // 从数据库恢复、本次未排队的任务
	
	private Context mContext;
	
	/**
	 * The same queue is handed to each TaskThread this class creates, so a task put here before a
	 * new thread is made is taken by that thread.
	 */
	private LinkedBlockingQueue<DownloadTask> mQueue = null;
	
	private TaskThread mTaskThread = null;
	
	private PrcListenerProxy mProxy;
	
	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param proxy
	 */
	public TaskListManager(Context context, PrcListenerProxy proxy) {
		this.mContext = context;
		init(proxy) ;
	}
	
	public void dispose() {
		unint();
	}
	
	/**
	 * 初始化
	 * 
	 * @param proxy
	 */
	private void init(PrcListenerProxy proxy) {
		mQueue = new LinkedBlockingQueue<DownloadTask>();
		
		// Both maps are loaded before the thread starts, so addTask and getTasks see stored tasks
		// from their first call.
		mTaskDbManager = new TaskDbManager(mContext);
		
		mCompletedMap = mTaskDbManager.getDownloadCompletedTask();
		mNotCompletedMap = mTaskDbManager.getDownloadNotCompletedTask();
		mRestoredMap = new ConcurrentHashMap<String, DownloadTask>();
		if (mNotCompletedMap != null) {
			mRestoredMap.putAll(mNotCompletedMap);
		}
		
		mTaskThread = new TaskThread(mContext, mQueue);
		mProxy = proxy;
		mTaskThread.setListener(mProxy);
		mTaskThread.startTask();
	}
	
	/**
	 * 反初始化
	 * 
	 */
	public void unint() {
		// The listener is cleared before stopping, so the CANCELED report that the thread's run()
		// sends on interruption is not passed to the proxy.
		mTaskThread.setListener(null);
		mTaskThread.stopTask();
		
		if (mCompletedMap != null) {
			mCompletedMap.clear();
		}
		
		if (mNotCompletedMap != null) {
			mNotCompletedMap.clear();
		}
		
		if (mQueue != null) {
			mQueue.clear();
		}
	}
	
	/**
	 * 添加待下载的图片到任务列表
	 * 
	 * @param key 作为图片的唯一id
	 * @param task 描述图片
	 * @return true 添加成功
	 * 		   false 添加失败
	 */
	public boolean addTask(String key, DownloadTask task) {
		if (key == null || task == null) {
			throw new IllegalArgumentException();
		}
		// A task already in SUCESS goes straight to the completed map. Adding a key that is
		// already present there returns false and changes nothing.
		if (task.state == TaskState.SUCESS) {
			if (!mCompletedMap.containsKey(key)) {
				mCompletedMap.put(key, task);
				mTaskDbManager.insertDownloadTask(task);
				return true;
			}
		} else {
			if (!mNotCompletedMap.containsKey(key)) { //不存在，添加
				mNotCompletedMap.put(key, task);
				mTaskDbManager.insertDownloadTask(task);
				return true;
			} else if (mNotCompletedMap.get(key).state != TaskState.RUNNING
					|| mNotCompletedMap.get(key) == mRestoredMap.get(key)) { //已存在，但不运行（或仅为恢复的记录），覆盖掉
				// Reached when the pending entry is not RUNNING, or is still the very object read
				// from the database. A RUNNING task queued in this session keeps its place and the
				// call returns false. The key leaves the restored map, and the old row is deleted
				// before the new one is inserted, so the key keeps a single row.
				mRestoredMap.remove(key);
				mNotCompletedMap.put(key, task);
				mTaskDbManager.delDownloadTask(key);
				mTaskDbManager.insertDownloadTask(task);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 删除任务
	 * 
	 * @param key 根据key删除任务
	 * @return 被删除的任务，不存在时为null
	 */
	public DownloadTask removeTask(String key) {
		if (key == null) {
			throw new IllegalArgumentException();
		}
		
		DownloadTask downloadTask = null;
		
		// Both maps are checked; if a key were in both, the pending task is the one returned.
		// Returns null when the key is in neither map, and stopTask passes that null on.
		if (mCompletedMap.containsKey(key)) {
			downloadTask = mCompletedMap.get(key);
			mCompletedMap.remove(key);
			mTaskDbManager.delDownloadTask(key);
		}
		
		if (mNotCompletedMap.containsKey(key)) {
			downloadTask = mNotCompletedMap.get(key);
			mNotCompletedMap.remove(key);
			mTaskDbManager.delDownloadTask(key);
		}
		
		return downloadTask;
	}
	
	/**
	 * Clears both maps and the database and stops the thread, which also empties the queue. The
	 * next startTask then finds the thread stopped and makes a new one.
	 */
	public void removeAll() {
		mCompletedMap.clear();
		mNotCompletedMap.clear();
		mTaskThread.stopTask();
		mTaskDbManager.delAllDownloadTask();
	}
	
	public void updateTask(String key, DownloadTask task) {
		// The task is stored again under task.url, not under key, and the database row stored
		// under key is replaced by one under task.url. The key must not be null.
		if (mNotCompletedMap.containsKey(key)) {
			if (task.state == TaskState.SUCESS) {
				mNotCompletedMap.remove(key);
				mCompletedMap.put(task.url, task);
			} else {
				mNotCompletedMap.remove(key);
				mNotCompletedMap.put(task.url, task);
			}
		} else if (mCompletedMap.containsKey(key)) {
			mCompletedMap.remove(key);
			mCompletedMap.put(task.url, task);
		}
		// The database row is rewritten even when key is in neither map, so the task is stored
		// without appearing in memory.
		mTaskDbManager.delDownloadTask(key);
		mTaskDbManager.insertDownloadTask(task);
	}
	
	/**
	 * 开始下载任务
	 * 
	 * @param key
	 * @param task
	 */
	public void startTask(String key, DownloadTask task) {
		
		// Only a task that addTask accepted is queued. A rejected one, such as a RUNNING
		// duplicate, is neither queued nor does it restart the thread.
		if (addTask(key, task)) {
			try {
				mQueue.put(task);
			} catch (InterruptedException e) {
				Log.error(TAG, "InterruptedException: ", e);
			}
			
			// A stopped TaskThread cannot be started again, so a new one is built on the same
			// queue and listener.
			if (mTaskThread.isStop()) {
				mTaskThread = new TaskThread(mContext, mQueue);
				mTaskThread.setListener(mProxy);
				mTaskThread.startTask();
			}
		}
	}
	
	/**
	 * 停止下载任务
	 * 
	 * @param key
	 */
	public void stopTask(String key) {
		// For an unknown key removeTask returns null, and TaskThread.removeTask treats null as a
		// request to cancel the current transfer.
		DownloadTask task = removeTask(key);
		if (!mTaskThread.isStop()) {
			mTaskThread.removeTask(task);
		}
	}
	
	/**
	 * 
	 * @return 未完成组与已完成组的任务列表，每组非空时前面带一个标题项
	 */
	public List<DownloadTask> getTasks() {
		
		List<DownloadTask> downloadTasks = new ArrayList<DownloadTask>();
		//正在下载组
		if (mNotCompletedMap != null && mNotCompletedMap.size() > 0) {
			Iterator it = mNotCompletedMap.entrySet().iterator();  
			while(it.hasNext()) {
				Map.Entry<String, DownloadTask> entry = (Map.Entry<String, DownloadTask>) it.next();
				DownloadTask downloadTask = entry.getValue();
				downloadTasks.add(downloadTask);
				//按加入时间排序
				Collections.sort(downloadTasks, new Comparator<DownloadTask>() {
						@Override
						public int compare(DownloadTask lhs, DownloadTask rhs) {
							// Ascending by time: for example, times 30, 10, 20 give 10, 20, 30.
							// The list is re-sorted after each add, so it is in order once the
							// loop ends.
							return lhs.time < rhs.time ? -1 : (lhs.time == rhs.time ? 0 : 1);
						}
	
	            });
			}
			// The header has itemType 0 and time 0 and is inserted at index 0 after sorting, so it
			// stays first. Its title ends in the group size, for example "(3)" for three pending
			// tasks.
			DownloadTask downloadTaskHeader = new DownloadTask();
			downloadTaskHeader.itemType = 0;
			downloadTaskHeader.title = ResUtil.getStringByName(mContext,
					"zalrelor_task_not_completed") + "(" + mNotCompletedMap.size() + ")";
			downloadTaskHeader.time = 0;
			downloadTasks.add(0, downloadTaskHeader);
		}
		
		//已完成组
		if (mCompletedMap != null && mCompletedMap.size() > 0) {
			// Completed tasks are appended after their header in the map's iteration order,
			// without sorting.
			Iterator it = mCompletedMap.entrySet().iterator();  
			DownloadTask downloadTaskHeader = new DownloadTask();
			downloadTaskHeader.itemType = 0;
			downloadTaskHeader.title = ResUtil.getStringByName(mContext,
					"zalrelor_task_completed") + "(" + mCompletedMap.size() + ")";
			downloadTasks.add(downloadTaskHeader);
			while(it.hasNext()) {
				Map.Entry<String, DownloadTask> entry = (Map.Entry<String, DownloadTask>) it.next();
				DownloadTask downloadTask = entry.getValue();
				downloadTasks.add(downloadTask);
			}
		}
		
		return downloadTasks;
	}
}
