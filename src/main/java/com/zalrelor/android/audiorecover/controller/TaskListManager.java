/*
 * Keeps download tasks in two concurrent maps, one for tasks whose status is SUCESS and one for
 * all others, filled at construction from a TaskDbManager and written through to it as tasks are
 * added, removed or updated. Tasks accepted by addTask are put on a blocking queue shared with a
 * TaskThread that consumes them. A fresh TaskThread over the same queue is created whenever the
 * current one reports it has stopped. getTasks flattens both maps into one list with a title item
 * before each group. After dispose the maps and queue are null, so no other method may be called.
 */
package com.zalrelor.android.audiorecover.controller;

import android.content.Context;

import com.zalrelor.android.audiorecover.bean.TaskInfo;
import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.common.utils.CDataDefine;
import com.zalrelor.android.common.utils.ResUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

public class TaskListManager {
	private final String TAG = "TaskListManager";
	private Context mContext;
	/**
	 * Keyed as passed to addTask; updateTask re-keys an entry under value.orignalUrl.
	 */
	private ConcurrentHashMap<String, TaskInfo> mCompletedMap = null;
	private ConcurrentHashMap<String, TaskInfo> mNotCompletedMap = null;
	/**
	 * Producer side of the TaskThread queue: startTask puts tasks here and the thread takes them.
	 */
	private LinkedBlockingQueue<TaskInfo> mQueue = null;
	private TaskThread mTaskThread = null;
	private TaskDbManager mTaskDbManager;
	private ArcListenerProxy mProxy;
	
	public TaskListManager(Context context, ArcListenerProxy proxy) {
		this.mContext = context;
		init(proxy);
	}
	
	public void dispose() {
		unint();
	}
	
	private void init(ArcListenerProxy proxy) {
		mQueue = new LinkedBlockingQueue<TaskInfo>();
		mTaskDbManager = new TaskDbManager(mContext);
		mCompletedMap = mTaskDbManager.getDownloadCompletedTask();
		mNotCompletedMap = mTaskDbManager.getDownloadNotCompletedTask();
		mTaskThread = new TaskThread(mContext, mQueue);
		mProxy = proxy;
		mTaskThread.setListener(mProxy);
		// The consumer is started at once, so it is already blocked on the queue when the first
		// task arrives.
		mTaskThread.startTask();
	}
	
	public void unint() {
		// The listener is cleared before stopping, so the exiting thread has no proxy left to
		// report a cancel to.
		mTaskThread.setListener(null);
		mTaskThread.stopTask();
		if(mCompletedMap != null) {
			mCompletedMap.clear();
			mCompletedMap = null;
		}
		if(mNotCompletedMap != null) {
			mNotCompletedMap.clear();
			mNotCompletedMap = null;
		}
		if(mQueue != null) {
			mQueue.clear();
			mQueue = null;
		}
	}
	
	/**
	 * Returns true only when the task was stored or replaced; startTask queues the task only in
	 * that case.
	 */
	public boolean addTask(String key, TaskInfo value) {
		boolean ret = false;

		if (null == key || null == value) {
			throw new IllegalArgumentException();
		}

		// A finished task is recorded once; a second add with the same key returns false and
		// leaves the database alone.
		if (value.taskStatus == TaskInfo.TaskStatus.SUCESS) {
			if (!mCompletedMap.containsKey(key)) {
				mCompletedMap.put(key, value);
				mTaskDbManager.insertDownloadTask(value);
				ret = true;
			}
		} else {
			// is task in completed map?
			if (mCompletedMap.containsKey(key)) {
				// task in completed map, check is task exist in disk,
				// if not exist, will remove from completed map,
				// and add to not completed map
				if (!isExistInDisk(value.displayName)) {
					// Reached only when no file matching displayName remains, so the task moves
					// back to the not-completed map and is re-inserted.
					mCompletedMap.remove(key);
					mTaskDbManager.delDownloadTask(key);
					mNotCompletedMap.put(key, value);
					mTaskDbManager.insertDownloadTask(value);
					ret = true;
				}
			} else {
				// is task in NotCompletedMap?
				if (!mNotCompletedMap.containsKey(key)) {
					mNotCompletedMap.put(key, value);
					mTaskDbManager.insertDownloadTask(value);
					ret = true;
				} else {
					// task in NotCompletedMap, 
					// Is the tasks in the Running or wait state? 
					// If it's been, no task restart.
					TaskInfo tmpTask = mNotCompletedMap.get(key);
					// Example: if the stored task is RUNNING, the call returns false and the task
					// is not queued twice; a stored ERROR or CANCELED task is replaced and updated
					// in the database rather than inserted.
					if(tmpTask != null && ((tmpTask.taskStatus == TaskInfo.TaskStatus.RUNNING) 
							|| (tmpTask.taskStatus == TaskInfo.TaskStatus.WAIT))) {
						ret = false;
					} else {
						mTaskDbManager.updateDownloadTask(value);
						mNotCompletedMap.put(key, value);
						ret = true;
					}
				}
			}
		}
		return ret;
	}
	
	private File[] listFiles() {
		String myCacheDir = CDataDefine.getExternalZalreLorAudioCacheDir(mContext);
		File[] cacheFiles = null;
		File f = new File(myCacheDir);
		if (f.exists()) {
			cacheFiles = f.listFiles();
		}
		return cacheFiles;
	}

	/**
	 * Matching is by substring of the absolute path, so the name "a" matches ".../abc.mp3".
	 * Zero-length files met before the first match are deleted as a side effect. A missing cache
	 * directory gives false.
	 */
	private boolean isExistInDisk(String name) {
		File[] files = listFiles();
		// remove the zero size file
		if (files != null && files.length > 0) {
			for (File file : files) {
				if (file.length() == 0) {
					file.delete();
				} else {
					if (file.getAbsolutePath().contains(name)) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * If the key is in both maps, the not-completed entry is returned; an unknown key returns
	 * null.
	 */
	public TaskInfo removeTask(String key) {
		if (null == key) {
			throw new IllegalArgumentException();
		}

		TaskInfo value = null;
		if (mCompletedMap.containsKey(key)) {
			value = mCompletedMap.get(key);
			mCompletedMap.remove(key);
			mTaskDbManager.delDownloadTask(key);
		}
		if (mNotCompletedMap.containsKey(key)) {
			value = mNotCompletedMap.get(key);
			mNotCompletedMap.remove(key);
			mTaskDbManager.delDownloadTask(key);
		}
		return value;
	}
	
	public void removeAll() {
		mCompletedMap.clear();
		mNotCompletedMap.clear();
		// Only the thread is stopped; the next startTask sees isStop() true and creates a new one.
		mTaskThread.stopTask();
		mTaskDbManager.delAllDownloadTask();
	}
	
	/**
	 * A SUCESS value moves from the not-completed to the completed map; a key found in neither map
	 * only updates the database.
	 */
	public void updateTask(String key, TaskInfo value) {
		if (mNotCompletedMap.containsKey(key)) {
			if (value.taskStatus == TaskInfo.TaskStatus.SUCESS) {
				mNotCompletedMap.remove(key);
				mCompletedMap.put(value.orignalUrl, value);
			} else {
				mNotCompletedMap.remove(key);
				mNotCompletedMap.put(value.orignalUrl, value);
			}
		} else {
			if (mCompletedMap.containsKey(key)) {
				mCompletedMap.remove(key);
				mCompletedMap.put(value.orignalUrl, value);
			}
		}
		mTaskDbManager.updateDownloadTask(value);
	}
	
	public void startTask(String key, TaskInfo value) {
		boolean ret = addTask(key, value);
		if (ret) {
			try {
				mQueue.put(value);
			} catch (InterruptedException e) {
				Log.error(TAG, "InterruptedException: ", e);
			}

			// Checked after the put, so a newly created thread finds the task already queued.
			if (mTaskThread.isStop()) {
				mTaskThread = new TaskThread(mContext, mQueue);
				mTaskThread.setListener(mProxy);
				mTaskThread.startTask();
			}
		}
	}
	
	/**
	 * The task leaves the maps first; the thread then either drops it from the queue or cancels
	 * the transfer in progress.
	 */
	public void stopTask(String key) {
		TaskInfo value = removeTask(key);
		if (!mTaskThread.isStop()) {
			mTaskThread.removeTask(value);
		}
	}
	
	/**
	 * Example: two unfinished tasks and one finished give five items: a title with "(2)", the two
	 * tasks by ascending doneTime, a title with "(1)", then the finished task. Title items have
	 * dataType 0.
	 */
	public List<TaskInfo> getTasks() {
		List<TaskInfo> tasks = new ArrayList<TaskInfo>();
		if(null != mNotCompletedMap && mNotCompletedMap.size() > 0) {
			for(Map.Entry<String, TaskInfo> entry: mNotCompletedMap.entrySet()) {
				tasks.add(entry.getValue());
				Collections.sort(tasks, new Comparator<TaskInfo>() {
					
					@Override
					public int compare(TaskInfo lhs, TaskInfo rhs) {
						int ret = 0;
						ret = Long.compare(lhs.doneTime, rhs.doneTime);
						return ret;
					}
				});
			}

			// group title item
			TaskInfo title = new TaskInfo();
			title.dataType = 0;
			title.displayName = new StringBuilder(String.valueOf(ResUtil.getStringByName(mContext,
					"zalrelor_task_not_completed"))).append("(").append(mNotCompletedMap.size())
					.append(")").toString();
			title.doneTime = 0;
			// Added after the sort, so the title always stays first whatever doneTime the tasks
			// hold.
			tasks.add(0, title);
		}

		if(null != mCompletedMap && mCompletedMap.size() > 0) {
			Iterator<Map.Entry<String, TaskInfo>> iterator = mCompletedMap.entrySet().iterator();
			TaskInfo title = new TaskInfo();
			title.dataType = 0;
			title.displayName = new StringBuilder(String.valueOf(ResUtil.getStringByName(mContext,
					"zalrelor_task_completed"))).append("(").append(mCompletedMap.size()).append(")")
					.toString();
			tasks.add(title);

			while (iterator.hasNext()) {
				tasks.add(iterator.next().getValue());
			}
		}
		return tasks;
	}
	
}
