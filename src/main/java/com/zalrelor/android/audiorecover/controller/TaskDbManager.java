/*
 * Persists download TaskInfo records in the audio_taskinfos table through a DAO, storing most
 * fields as strings and the status as a numeric code. Updates delete the rows with the same
 * original URL and then insert afresh. Reads turn rows back into TaskInfo maps keyed by original
 * URL, split into completed tasks (code 4, SUCESS) and all others.
 */
package com.zalrelor.android.audiorecover.controller;

import android.content.Context;

import com.zalrelor.android.audiorecover.bean.TaskInfo;
import com.zalrelor.android.audiorecover.bean.TaskInfo.TaskStatus;
import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.dao.DaoManager;
import com.zalrelor.android.dao.photo.TaskInfoDao;
import com.zalrelor.android.dao.photo.TaskInfos;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class TaskDbManager {
    private Context mContext;
    private TaskInfoDao mTaskInfoDao;
    private final String TAG = "TaskDbManager";

    public TaskDbManager(Context mContext) {
        super();
        this.mContext = mContext;
        mTaskInfoDao = DaoManager.getTaskInfoDaoSession(this.mContext,
                "audio_taskinfos").getPhotoDao("audio_taskinfos");
    }

    /**
     * Returns the DAO's row id, or -1 if building or inserting the row throws. loadSize is
     * narrowed to int for storage, and reads widen it back to long.
     */
    public long insertDownloadTask(TaskInfo taskInfo) {
        long rowid = 0;
        try {
            TaskInfos info = new TaskInfos(taskInfo.localAbsPath, taskInfo.serverAbsPath,
                    taskInfo.thumbnailUrl, taskInfo.orignalUrl, taskInfo.displayName, taskInfo.doneTime + "",
                    taskStatus2Int(taskInfo.taskStatus) + "", taskInfo.dataType + "", taskInfo.totalSize
                            + "",
                    (int) taskInfo.loadSize);
            rowid = mTaskInfoDao.insertOrReplace(info, "audio_taskinfos");
        } catch (Exception e) {
            Log.error(TAG, "insertDownloadTask Exception, ", e);
            rowid = -1;
        }
        return rowid;
    }

    /**
     * Removes every row with this original URL before inserting. The insert's row id, or its -1 on
     * failure, is discarded.
     */
    public void updateDownloadTask(TaskInfo taskInfo) {
        delDownloadTask(taskInfo.orignalUrl);
        insertDownloadTask(taskInfo);
    }

    public void delDownloadTask(String orignalUrl) {
        mTaskInfoDao.queryBuilder().where(TaskInfoDao.Properties.Orignal_url.eq(orignalUrl)).buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }

    public void delAllDownloadTask() {
        mTaskInfoDao.deleteAll();
    }

    public ConcurrentHashMap<String, TaskInfo> getDownloadCompletedTask() {
        List<TaskInfos> list = mTaskInfoDao.queryBuilder().where(TaskInfoDao.Properties.Task_result.eq("4"))
                .build().list();
        return getDownloadTask(list);

    }

    public ConcurrentHashMap<String, TaskInfo> getDownloadNotCompletedTask() {
        List<TaskInfos> list = mTaskInfoDao.queryBuilder().where(TaskInfoDao.Properties.Task_result.notEq("4"))
                .build().list();
        return getDownloadTask(list);
    }

    /**
     * Builds a fresh map on each call, and a null list gives an empty map. Rows that share an
     * original URL collapse to the last one read. progress is not stored, so it restarts at 0. A
     * non-numeric status, time, type or size string throws NumberFormatException to the caller.
     */
    private ConcurrentHashMap<String, TaskInfo> getDownloadTask(List<TaskInfos> list) {
        ConcurrentHashMap<String, TaskInfo> tasksMap = new ConcurrentHashMap<String, TaskInfo>();
        if (list != null) {

            for (TaskInfos info : list) {
                TaskInfo task = new TaskInfo();
                task.taskStatus = Int2TaskStatus(Integer.valueOf(info.getTask_result()));
                task.doneTime = Long.valueOf(info.getDown_time());
                task.displayName = info.getTask_name();
                task.orignalUrl = info.getOrignal_url();
                task.thumbnailUrl = info.getThumbnail_url();
                task.serverAbsPath = info.getServer_abs_path();
                task.localAbsPath = info.getLocal_abs_path();
                task.dataType = Integer.valueOf(info.getData_type());
                task.progress = 0;
                task.totalSize = Long.valueOf(info.getTotal_size());
                task.loadSize = Long.valueOf(info.getLoad_size().intValue());
                tasksMap.put(task.orignalUrl, task);
            }
        }
        return tasksMap;
    }

    /**
     * Codes 1 to 6 follow the enum order but skip START, so START or a null status falls through
     * to 7. Int2TaskStatus maps 7 and any other unknown code to ERROR, so a task saved as START
     * reads back as ERROR.
     */
    private int taskStatus2Int(TaskStatus taskStatus) {
            int ret = 7;
            if (TaskStatus.WAIT == taskStatus) {
                return 1;
            } else if (TaskStatus.RUNNING == taskStatus) {
                return 2;
            } else if (TaskStatus.CANCELED == taskStatus) {
                return 3;
            } else if (TaskStatus.SUCESS == taskStatus) {
                return 4;
            } else if (TaskStatus.ERROR == taskStatus) {
                return 5;
            } else if (TaskStatus.NETWORK_ERROR == taskStatus) {
                return 6;
            }
            return ret;
    }

    /**
     * Inverse of taskStatus2Int for codes 1 to 6; for example, the completed query's code 4 gives
     * SUCESS.
     */
    private TaskStatus Int2TaskStatus(int taskStatus) {
            TaskStatus ret = TaskStatus.ERROR;
            if (1 == taskStatus) {
                return TaskStatus.WAIT;
            } else if (2 == taskStatus) {
                return TaskStatus.RUNNING;
            } else if (3 == taskStatus) {
                return TaskStatus.CANCELED;
            } else if (4 == taskStatus) {
                return TaskStatus.SUCESS;
            } else if (5 == taskStatus) {
                return TaskStatus.ERROR;
            } else if (6 == taskStatus) {
                return TaskStatus.NETWORK_ERROR;
            }
            return ret;
    }

}
