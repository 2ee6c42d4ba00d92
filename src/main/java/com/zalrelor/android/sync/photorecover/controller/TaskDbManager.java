/*
 * Persists download tasks through the ContentResolver at the download task table URI, one row per
 * TaskInfo. Statuses are stored as integer codes by taskStatus2Int and read back by
 * Int2TaskStatus. Update and single delete find rows by orignal_url, and reads split rows on code
 * 4, the SUCESS code, into completed and not completed. Failures are logged and become -1, false,
 * or an empty or partial map instead of being thrown.
 */
package com.zalrelor.android.sync.photorecover.controller;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zalrelor.android.sync.photorecover.bean.TaskInfo;
import com.zalrelor.android.sync.photorecover.bean.TaskInfo.TaskStatus;
import com.zalrelor.android.sync.provider.preferences.Columns;
import com.gallavio.util.Log;

import java.util.concurrent.ConcurrentHashMap;

public class TaskDbManager 
{
	private final String TAG = "TaskDbManager";
	/**
	 * A null context makes every method log and return -1, false or an empty map.
	 */
	private Context mContext;
	
	public TaskDbManager(Context context)
	{
		this.mContext = context;
	}
	
	/**
	 * Returns the row id parsed from the last segment of the URI the provider returns, so .../12
	 * gives 12. It returns -1 on exception or on a null URI. parseId runs outside the try, so a
	 * URI whose last segment is not a number throws to the caller.
	 */
	public long insertDownloadTask(TaskInfo taskInfo)
	{
		long rowId = -1;
		Uri newUri = null;
		try 
		{
			ContentValues initialValues = new ContentValues();
			initialValues.put("local_abs_path", taskInfo.localAbsPath);
			initialValues.put("server_abs_path", taskInfo.serverAbsPath);
			initialValues.put("thumbnail_url", taskInfo.thumbnailUrl);
			initialValues.put("orignal_url", taskInfo.orignalUrl);
			initialValues.put("task_name", taskInfo.displayName);
			initialValues.put("donw_time", taskInfo.doneTime);
			// A START or null status is stored as code 7.
			initialValues.put("task_result", taskStatus2Int(taskInfo.taskStatus));
			initialValues.put("data_type", taskInfo.dataType);
			initialValues.put("total_size", taskInfo.totalSize);
			initialValues.put("load_size", taskInfo.loadSize);
			
			newUri = this.mContext.getContentResolver().insert(Columns.DownloadTaskTableColumn.CONTENT_URI, initialValues);
		} 
		catch (Exception e) 
		{
			Log.error(TAG, "insertDownloadTask Exception, ", e);
			return rowId;
		}
		
		if (null != newUri)
		{
			rowId = ContentUris.parseId(newUri);
		}
		else
		{
			Log.error(TAG, "insertDownloadTask Exception, ");
		}
		
		return rowId;
	}
	
	public boolean updateDownloadTask(TaskInfo taskInfo)
	{
		boolean result = false;
		if (null == this.mContext || null == taskInfo)
		{
			Log.error(TAG, "updateDownloadTask Exception, param is error!");
			return result;
		}
		
		try 
		{
			ContentValues initialValues = new ContentValues();
			initialValues.put("local_abs_path", taskInfo.localAbsPath);
			initialValues.put("server_abs_path", taskInfo.serverAbsPath);
			initialValues.put("thumbnail_url", taskInfo.thumbnailUrl);
			initialValues.put("orignal_url", taskInfo.orignalUrl);
			initialValues.put("task_name", taskInfo.displayName);
			initialValues.put("donw_time", taskInfo.doneTime);
			initialValues.put("task_result", taskStatus2Int(taskInfo.taskStatus));
			initialValues.put("data_type", taskInfo.dataType);
			initialValues.put("total_size", taskInfo.totalSize);
			initialValues.put("load_size", taskInfo.loadSize);
			
			// Every row sharing this orignalUrl is overwritten. When none matches, nothing is
			// inserted and false is returned.
			String where = "orignal_url =? ";
			int resultNumber = this.mContext.getContentResolver().update(Columns.DownloadTaskTableColumn.CONTENT_URI, initialValues, where, new String[]{taskInfo.orignalUrl});
			if (resultNumber > 0) 
			{
				result = true;
			}
		} 
		catch (Exception e) 
		{
			Log.error(TAG, "updateDownloadTask Exception, ", e);
		}
		
		return result;
	}
	
	public boolean delDownloadTask(String key)
	{
		boolean result = false;
		if (null == this.mContext || null == key)
		{
			Log.error(TAG, "delDownloadTask Exception, param is error!");
			return result;
		}
		
		try 
		{
			// Matches every row whose orignal_url equals key; a null key is rejected above, before
			// the provider is called.
			String where = "orignal_url =? ";
			long resultNumber = this.mContext.getContentResolver().delete(Columns.DownloadTaskTableColumn.CONTENT_URI, where, new String[]{key});
			if (0 == resultNumber) 
			{
				result = true;
			}
		} 
		catch (Exception e) 
		{
			Log.error(TAG, "delDownloadTask Exception, ", e);
		}
		
		return result;
	}
	
	public boolean delAllDownloadTask()
	{
		boolean result = false;
		if (null == this.mContext)
		{
			Log.error(TAG, "delAllDownloadTask Exception, param is error!");
			return result;
		}
		
		try 
		{
			// A null selection with null arguments matches every row of the table.
			long resultNumber = this.mContext.getContentResolver().delete(Columns.DownloadTaskTableColumn.CONTENT_URI, null, null);
			if (0 == resultNumber) 
			{
				result = true;
			}
		} 
		catch (Exception e) 
		{
			Log.error(TAG, "delDownloadTask Exception, ", e);
		}
		
		return result;
	}
	
	/**
	 * Code 4 is what taskStatus2Int writes for SUCESS, so this selects finished downloads.
	 */
	public ConcurrentHashMap<String,TaskInfo> getDownloadCompletedTask()
	{
		StringBuffer standBuffer = new StringBuffer();
        standBuffer.append("task_result");
        standBuffer.append(" = '");
        standBuffer.append("4");
        standBuffer.append("'");
		return getDownloadTask(standBuffer);
	}
	
	/**
	 * Selects everything else, including code 7 for a START or null status and any unknown code.
	 */
	public ConcurrentHashMap<String,TaskInfo> getDownloadNotCompletedTask()
	{
		StringBuffer standBuffer = new StringBuffer();
        standBuffer.append("task_result");
        standBuffer.append(" <> '");
        standBuffer.append("4");
        standBuffer.append("'");
		return getDownloadTask(standBuffer);
	}
	
	/**
	 * sb is used verbatim as the selection, with no arguments. The map is keyed by orignalUrl, so
	 * a later row with the same URL replaces an earlier one.
	 */
	private ConcurrentHashMap<String,TaskInfo> getDownloadTask(StringBuffer sb)
	{
		ConcurrentHashMap<String,TaskInfo> return_hashMap = new ConcurrentHashMap<String,TaskInfo>();

        Cursor cursor = null;
        try
        {
        	String selection = sb.toString();
        	cursor = this.mContext.getContentResolver().query(Columns.DownloadTaskTableColumn.CONTENT_URI,null, selection, null, null); 

            if (cursor != null)
            {
                while (cursor.moveToNext())
                {
                	TaskInfo taskInfo = new TaskInfo();
                	// getColumnIndex returns -1 for a missing column, which makes the get call
                	// throw; the catch then returns the rows gathered so far.
                	taskInfo.taskStatus = Int2TaskStatus(cursor.getInt(cursor.getColumnIndex("task_result")));
                	taskInfo.doneTime = cursor.getLong(cursor.getColumnIndex("donw_time"));
                	taskInfo.displayName = cursor.getString(cursor.getColumnIndex("task_name"));
                	taskInfo.orignalUrl = cursor.getString(cursor.getColumnIndex("orignal_url"));
                	taskInfo.thumbnailUrl = cursor.getString(cursor.getColumnIndex("thumbnail_url"));
                	taskInfo.serverAbsPath = cursor.getString(cursor.getColumnIndex("server_abs_path"));
                	taskInfo.localAbsPath = cursor.getString(cursor.getColumnIndex("local_abs_path"));
                	taskInfo.dataType = cursor.getInt(cursor.getColumnIndex("data_type"));
                	// progress has no column, so every loaded task starts at 0 even when loadSize
                	// is non-zero.
                	taskInfo.progress = 0;
                	taskInfo.totalSize = cursor.getLong(cursor.getColumnIndex("total_size"));
                	taskInfo.loadSize = cursor.getLong(cursor.getColumnIndex("load_size"));
                	// ConcurrentHashMap rejects a null key, so a row with a null orignal_url
                	// throws here and ends the read with only the earlier rows.
                	return_hashMap.put(taskInfo.orignalUrl, taskInfo);
                }
            }
            else 
            {
            	Log.error(TAG, "getDownloadTask Exception, cursor == null!");
			}
            
            return return_hashMap;
        }
        catch (Exception e)
        {
        	Log.error(TAG, "getDownloadTask Exception, ", e);
        }
        finally
        {
            // The cursor is closed on both the normal path and the exception path.
            if (cursor != null)
            {
                cursor.close();
            }
        }
        
        return return_hashMap;
	}
	
	/**
	 * Codes 1 to 6 stand for WAIT, RUNNING, CANCELED, SUCESS, ERROR and NETWORK_ERROR in that
	 * order; START and null fall through to 7.
	 */
	private int taskStatus2Int(TaskStatus taskStatus)
	{
		if (TaskStatus.WAIT == taskStatus) 
		{
			return 1;
		}
		else if (TaskStatus.RUNNING == taskStatus) 
		{
			return 2;
		}
		else if (TaskStatus.CANCELED == taskStatus) 
		{
			return 3;
		}
		else if (TaskStatus.SUCESS == taskStatus) 
		{
			return 4;
		}
		else if (TaskStatus.ERROR == taskStatus) 
		{
			return 5;
		}
		else if (TaskStatus.NETWORK_ERROR == taskStatus) 
		{
			return 6;
		}
		else
		{
			return 7;
		}
	}
	
	/**
	 * Inverse of taskStatus2Int for codes 1 to 6. Code 7 and any other value read back as ERROR,
	 * so a row stored with START returns as ERROR.
	 */
	private TaskStatus Int2TaskStatus(int taskStatus)
	{
		if (1 == taskStatus) 
		{
			return TaskStatus.WAIT;
		}
		else if (2 == taskStatus) 
		{
			return TaskStatus.RUNNING;
		}
		else if (3 == taskStatus) 
		{
			return TaskStatus.CANCELED;
		}
		else if (4 == taskStatus) 
		{
			return TaskStatus.SUCESS;
		}
		else if (5 == taskStatus) 
		{
			return TaskStatus.ERROR;
		}
		else if (6 == taskStatus) 
		{
			return TaskStatus.NETWORK_ERROR;
		}
		
		return TaskStatus.ERROR;
	}
}
