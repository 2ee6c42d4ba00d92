/*
 * Persists download tasks in the "taskinfos" table through a DAO and rebuilds them as DownloadTask
 * objects keyed by URL. Numeric fields are stored as decimal strings. The state goes through
 * taskStatus2Int first, so the completed query matches Task_result "4" (SUCESS) and the
 * not-completed query returns every other code. Reads parse the strings back and map the code with
 * Int2TaskStatus.
 */
package com.zalrelor.android.photorecover.controller;

import android.content.Context;

import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.dao.DaoManager;
import com.zalrelor.android.dao.photo.TaskInfoDao;
import com.zalrelor.android.dao.photo.TaskInfos;
import com.zalrelor.android.download.provider.DownloadTask;
import com.zalrelor.android.download.provider.DownloadTask.TaskState;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class TaskDbManager {

	private final String TAG = "TaskDbManager";
	private Context mContext;
	private TaskInfoDao mTaskInfoDao;

	public TaskDbManager(Context context){
		this.mContext = context;
		mTaskInfoDao = DaoManager.getTaskInfoDaoSession(mContext, "taskinfos")
		        .getPhotoDao("taskinfos");
	}
	
	/**
	 * Returns the row id from insertOrReplace, or -1 when building or writing the row throws.
	 * loadSize is narrowed to int, so larger values wrap.
	 */
	public long insertDownloadTask(DownloadTask task) {
		long rowId = -1;
		try {
			TaskInfos info = new TaskInfos(task.filePath, task.photoPath,
					task.thumbPath, task.url, task.name,
					new StringBuilder(String.valueOf(task.time)).toString(),
					new StringBuilder(String.valueOf(taskStatus2Int(task.state))).toString(),
					new StringBuilder(String.valueOf(task.dataType)).toString(),
					new StringBuilder(String.valueOf(task.size)).toString(),
					(int)task.loadSize);
			rowId = mTaskInfoDao.insertOrReplace(info,"taskinfos");
		} catch (Exception e) {
			Log.error(TAG, "insertDownloadTask Exception, ", e);
		}
		return rowId;
	}
	
	/**
	 * Writes the same row as insertDownloadTask, but without a catch, so a failure reaches the
	 * caller.
	 */
	public void updateDownloadTask(DownloadTask task) {
		final TaskInfos info = new TaskInfos(task.filePath, task.photoPath,
				task.thumbPath, task.url, task.name,
				new StringBuilder(String.valueOf(task.time)).toString(),
				new StringBuilder(String.valueOf(taskStatus2Int(task.state))).toString(),
				new StringBuilder(String.valueOf(task.dataType)).toString(),
				new StringBuilder(String.valueOf(task.size)).toString(),
				(int)task.loadSize);
		mTaskInfoDao.insertOrReplaceInTx(info);
	}
	
	/**
	 * Matches on Orignal_url, the column read back as task.url and task.id, so path must be the
	 * task's URL. Matching rows are deleted in the database while already loaded entity objects
	 * stay attached.
	 */
	public void delDownloadTask(String path) {
		mTaskInfoDao.queryBuilder().where(TaskInfoDao.Properties.Orignal_url.eq(path))
				.buildDelete().executeDeleteWithoutDetachingEntities();
	}
	
	public void delAllDownloadTask(){
		mTaskInfoDao.deleteAll();
	}
	
	public ConcurrentHashMap<String, DownloadTask> getDownloadCompletedTask() {
		List<TaskInfos> list = mTaskInfoDao.queryBuilder().where(TaskInfoDao.Properties.Task_result.eq("4"))
				.build().list();
		return getDownloadTask(list);
	}
	
	public ConcurrentHashMap<String, DownloadTask> getDownloadNotCompletedTask() {
		List<TaskInfos> list = mTaskInfoDao.queryBuilder().where(TaskInfoDao.Properties.Task_result.notEq("4"))
				.build().list();
		return getDownloadTask(list);
	}
	
	/**
	 * Integer.valueOf and Long.valueOf throw on a non-numeric column, which aborts the whole query
	 * method. Rows sharing a URL collapse to the last one read, and a null URL makes put throw.
	 * Progress isn't stored, so it restarts at 0.
	 */
	private ConcurrentHashMap<String, DownloadTask> getDownloadTask(List<TaskInfos> list) {
		ConcurrentHashMap<String, DownloadTask> taskList = new ConcurrentHashMap<String, DownloadTask>();
		if(null != list) {
			for (TaskInfos taskInfo : list) {
				DownloadTask task = new DownloadTask();
				task.state = Int2TaskStatus(Integer.valueOf(taskInfo.getTask_result()));
				task.time = Long.valueOf(taskInfo.getDown_time());
				task.name = taskInfo.getTask_name();
				task.id = task.url = taskInfo.getOrignal_url();
				task.thumbPath = taskInfo.getThumbnail_url();
				task.photoPath = taskInfo.getServer_abs_path();
				task.filePath = taskInfo.getLocal_abs_path();
				task.dataType = Integer.valueOf(taskInfo.getData_type());
				task.progress = 0;
				task.size = Long.valueOf(taskInfo.getTotal_size());
				task.loadSize = taskInfo.getLoad_size();
				taskList.put(task.url,task);
			}
		}
		return taskList;
	}
	
	/**
	 * A null or unlisted state is stored as 7, which Int2TaskStatus turns back into ERROR.
	 * Example: CANCELED is stored as "3" and read back as CANCELED.
	 */
	private int taskStatus2Int(TaskState status) {
		return TaskState.WAIT == status ? 1 :
		TaskState.RUNNING == status ? 2 :
		TaskState.CANCELED == status ? 3 :
		TaskState.SUCESS == status ? 4 :
		TaskState.ERROR == status ? 5 :
		TaskState.NETWORK_ERROR == status ? 6 :
		7;
	}
	private DownloadTask.TaskState Int2TaskStatus(int status) {
		return 1 == status ? TaskState.WAIT :
		2 == status ? TaskState.RUNNING :
		3 == status ? TaskState.CANCELED :
		4 == status ? TaskState.SUCESS :
		5 == status ? TaskState.ERROR :
		6 == status ? TaskState.NETWORK_ERROR :
		TaskState.ERROR;
	}
}
