/*
 * Keeps an in-memory index of download tasks keyed by orignalUrl, split into a completed map and a
 * not-completed map, and mirrors each change into TaskDbManager. It also feeds a worker TaskThread
 * through a shared LinkedBlockingQueue. Construction loads both maps from the database and starts
 * the thread. startTask registers a task and queues it, building a new thread if the old one has
 * stopped, and stopTask unregisters a task and asks a running thread to drop or cancel it. After
 * unint, every method except getTasks dereferences fields that unint has set to null.
 */
package com.zalrelor.android.sync.photorecover.controller;

import android.content.Context;

import com.android.coolwind.R;
import com.zalrelor.android.sync.photorecover.bean.TaskInfo;
import com.zalrelor.android.sync.photorecover.bean.TaskInfo.TaskStatus;
import com.gallavio.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

public class TaskListManager {
	private final String TAG = "TaskListManager";
	/**
	 * Keyed by orignalUrl: a task whose status is SUCESS lives in mCompletedMap, and a task with
	 * any other status lives in mNotCompletedMap.
	 */
	private ConcurrentHashMap<String, TaskInfo> mCompletedMap = null;
	private ConcurrentHashMap<String, TaskInfo> mNotCompletedMap = null;
	private Context mContext;
	private TaskDbManager mTaskDbManager;
	/**
	 * Shared with every TaskThread this manager creates, so a replacement thread takes from the
	 * same pending queue.
	 */
	private LinkedBlockingQueue<TaskInfo> mQueue = null;
	private TaskThread mTaskThread = null;
	/**
	 * Kept so that a thread created after a stop gets the same listener.
	 */
	private PrcListenerProxy mProxy;
	
	public TaskListManager(Context context, PrcListenerProxy listener) {
		mContext = context;
		init(listener);
	}
	
	public void dispose() {
		unint();
	}

	private void init(PrcListenerProxy listener) {
		mQueue = new LinkedBlockingQueue<TaskInfo>();
		mTaskDbManager = new TaskDbManager(mContext);
		mCompletedMap = mTaskDbManager.getDownloadCompletedTask();
		mNotCompletedMap = mTaskDbManager.getDownloadNotCompletedTask();
		mTaskThread = new TaskThread(mContext, mQueue);
		mProxy = listener;
		mTaskThread.setListener(listener);
		mTaskThread.startTask();
	}

	public void unint() {
		// The listener is cleared before stopping, so the CANCELED report from the thread's
		// interrupt path does not reach it.
		mTaskThread.setListener(null);
		mTaskThread.stopTask();
		if (mCompletedMap != null) {
			mCompletedMap.clear();
			mCompletedMap = null;
		}
		if (mNotCompletedMap != null) {
			mNotCompletedMap.clear();
			mNotCompletedMap = null;
		}
		if (mQueue != null) {
			mQueue.clear();
			mQueue = null;
		}
	}

	/**
	 * Returns true only when the url is new to the map that matches the task's status. A duplicate
	 * key leaves both the map and the database unchanged. A url can still sit in the other map,
	 * for example a SUCESS task whose url is already pending.
	 */
	public boolean addTask(String orignalUrl, TaskInfo taskInfo) {
		boolean ret = false;
		if (orignalUrl == null || taskInfo == null) {
			throw new IllegalArgumentException();
		}
		if (taskInfo.taskStatus == TaskStatus.SUCESS) {
			if (mCompletedMap.containsKey(orignalUrl) == false) {
				mCompletedMap.put(orignalUrl, taskInfo);
				mTaskDbManager.insertDownloadTask(taskInfo);
				ret = true;
			}
		} else {
			if (mNotCompletedMap.containsKey(orignalUrl) == false) {
				mNotCompletedMap.put(orignalUrl, taskInfo);
				mTaskDbManager.insertDownloadTask(taskInfo);
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Checks both maps and deletes the database row for each hit. If a url were in both maps, the
	 * not-completed entry is returned. Returns null when the url is in neither map.
	 */
	public TaskInfo removeTask(String orignalUrl) {
		if (orignalUrl == null) {
			throw new IllegalArgumentException();
		}
		TaskInfo task = null;
		if (mCompletedMap.containsKey(orignalUrl)) {
			task = mCompletedMap.get(orignalUrl);
			mCompletedMap.remove(orignalUrl);
			mTaskDbManager.delDownloadTask(orignalUrl);
		}
		if (mNotCompletedMap.containsKey(orignalUrl)) {
			task = mNotCompletedMap.get(orignalUrl);
			mNotCompletedMap.remove(orignalUrl);
			mTaskDbManager.delDownloadTask(orignalUrl);
		}
		return task;
	}

	public void removeAll() {
		mCompletedMap.clear();
		mNotCompletedMap.clear();
		// Stops the worker without replacing it; the next accepted startTask sees isStop and
		// builds a new thread.
		mTaskThread.stopTask();
		mTaskDbManager.delAllDownloadTask();
	}

	public void updateTask(String oldOrignalUrl, TaskInfo taskInfo) {
		// rekeyed is true only when the url changed and the old key is known. In that case the row
		// under the old url is deleted and the task is inserted afresh; otherwise the row is
		// updated in place.
		boolean rekeyed = !oldOrignalUrl.equals(taskInfo.orignalUrl)
				&& (mNotCompletedMap.containsKey(oldOrignalUrl) || mCompletedMap.containsKey(oldOrignalUrl));
		// A not-completed task moves to mCompletedMap once its status is SUCESS, and a completed
		// task stays completed whatever its status. An old key found in neither map changes no map
		// but still reaches the database update.
		if (mNotCompletedMap.containsKey(oldOrignalUrl)) {
			if (taskInfo.taskStatus == TaskStatus.SUCESS) {
				mNotCompletedMap.remove(oldOrignalUrl);
				mCompletedMap.put(taskInfo.orignalUrl, taskInfo);
			} else {
				mNotCompletedMap.remove(oldOrignalUrl);
				mNotCompletedMap.put(taskInfo.orignalUrl, taskInfo);
			}
		} else if (mCompletedMap.containsKey(oldOrignalUrl)) {
			mCompletedMap.remove(oldOrignalUrl);
			mCompletedMap.put(taskInfo.orignalUrl, taskInfo);
		}
		if (rekeyed) {
			mTaskDbManager.delDownloadTask(oldOrignalUrl);
			mTaskDbManager.insertDownloadTask(taskInfo);
		} else {
			mTaskDbManager.updateDownloadTask(taskInfo);
		}
	}
	
	public void startTask(String orignalUrl, TaskInfo taskInfo) {
		// Only a task that addTask accepted is queued, so a repeated url is not downloaded twice.
		boolean ret = addTask(orignalUrl, taskInfo);
		if(ret) {
			try {
				mQueue.put(taskInfo);
			} catch (InterruptedException e) {
				Log.error(TAG, "InterruptedException: ", e);
			}
			// A Java Thread can be started only once, so a stopped worker is replaced by a new one
			// on the same queue and listener.
			if(mTaskThread.isStop()) {
				mTaskThread = new TaskThread(mContext, mQueue);
				mTaskThread.setListener(mProxy);
				mTaskThread.startTask();
			}
		}
	}
	
	public void stopTask(String orignalUrl) {
		// task is null when the url was unknown, and TaskThread.removeTask treats null like the
		// current task and cancels the transfer.
		TaskInfo task = removeTask(orignalUrl);
		if(!mTaskThread.isStop()) {
			mTaskThread.removeTask(task);
		}
	}
	
	/**
	 * Example: 2 pending and 3 completed tasks give 7 rows: a header, 2 pending tasks by ascending
	 * doneTime, a header, then 3 completed tasks in map order.
	 */
	public List<TaskInfo> getTasks() {
		List<TaskInfo> list = new ArrayList<TaskInfo>();
		if(mNotCompletedMap != null && mNotCompletedMap.size() > 0) {
			Iterator<Entry<String, TaskInfo>> it = mNotCompletedMap.entrySet().iterator();
			while (it.hasNext()) {
			Entry<String, TaskInfo> e = it.next();
				list.add(e.getValue());
				Collections.sort(list, new Comparator<TaskInfo>() {
					public int compare(TaskInfo object1, TaskInfo object2) {
						return object1.doneTime < object2.doneTime ? -1 : (object1.doneTime == object2.doneTime ? 0 : 1);
					}
				});
			}
			TaskInfo task = new TaskInfo();
			task.dataType = 0;
			task.displayName = mContext.getString(R.string.task_not_completed) + "(" + mNotCompletedMap.size() +")";
			task.doneTime = 0;
			// The header (dataType 0, carrying the pending count) goes in at index 0 after
			// sorting, so it is not ordered among the tasks.
			list.add(0, task);
		}
		if(mCompletedMap != null && mCompletedMap.size( ) > 0) {
			Iterator<Entry<String, TaskInfo>> it = mCompletedMap.entrySet().iterator();
			TaskInfo task = new TaskInfo(); 
			task.dataType = 0;
			task.displayName = mContext.getString(R.string.task_completed) + "(" + mCompletedMap.size() + ")";
			// The completed header comes before the completed tasks, which are left unsorted.
			list.add(task);
			while (it.hasNext()) {
				Entry<String, TaskInfo> e = it.next();
				list.add(e.getValue());
			}
		}
		return list;
	}
}
