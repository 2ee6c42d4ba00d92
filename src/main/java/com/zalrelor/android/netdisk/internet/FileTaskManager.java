/*
 * Drives file uploads and downloads through a BaiduPCSFileClient while keeping the task database
 * (NetDiskDataManager) and UI callbacks (ProxyListener) in step. Each add method first marks the
 * record as prepare (0). It then either resumes a task already in the client's memory list,
 * matched by local path for uploads and by remote path for downloads, or builds and starts a new
 * task and stores its id. With no data connection the path is parked in a waiting collection and
 * code -5 is reported. Two listener classes write status and progress back, then drop the ended
 * task from the client.
 */
package com.zalrelor.android.netdisk.internet;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.baidu.pcs.BaiduPCSFileClient;
import com.baidu.pcs.BaiduPCSFileDownloadTask;
import com.baidu.pcs.BaiduPCSFileTransferTask;
import com.baidu.pcs.BaiduPCSFileUploadTask;
import com.baidu.pcs.file.BaiduPCSFileTaskListener;
import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.netdisk.bean.CommonFileInfoBean;
import com.zalrelor.android.netdisk.bean.DownloadListFileInfoBean;
import com.zalrelor.android.netdisk.bean.TaskInfoBean;
import com.zalrelor.android.netdisk.controller.ProxyListener;
import com.zalrelor.android.netdisk.model.NetOperationImpl;
import com.zalrelor.android.netdisk.provider.NetDiskDataManager;
import com.zalrelor.android.netdisk.utils.FileType;
import com.zalrelor.android.netdisk.utils.FileUtils;
import com.zalrelor.android.netdisk.utils.Logs;
import com.zalrelor.android.netdisk.utils.SystemUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class FileTaskManager{
	private static final String LOG_TAG = "Netdisk-FileTaskManager";
	private static final String TAG = "Netdisk";
	/**
	 * Interval in milliseconds that both listeners return from progressInterval, asking the client
	 * how often to call onProgress.
	 */
	public static final long UPDATE_TASK_PROGRESS_PERIOD = 500;
	/**
	 * Public flag that every add call overwrites with its own memory-list lookup result, so it
	 * only reflects the most recent call.
	 */
	public boolean isTaskProcessing = false;
	/**
	 * Uploads held back while data can't be moved. The key is the local path and the value is the
	 * server path, which may be empty; scheduleWaitingUploadTask fills an empty one with the
	 * default folder.
	 */
	private HashMap<String,String> waitingUploadTasks = new HashMap<String,String>();
	/**
	 * Server paths of downloads held back for the same reason; being a set, adding a path twice
	 * keeps one entry.
	 */
	private HashSet<String> waitingDownloadSet = new HashSet<String>();
	/**
	 * Cached client; several methods set it to null to force a fresh fetch from NetOperationImpl
	 * on the next getBaiduPCSFileClient call.
	 */
	private BaiduPCSFileClient baiduPCSFileClient = null;
	/**
	 * Created when the class loads, so getInstance hands out this same object.
	 */
	private static FileTaskManager manager = new FileTaskManager();
	/**
	 * Context from the latest getInstance call with a non-null context. The memory-list lookups,
	 * the stop and delete callbacks and checkRunningTaskExist use it instead of their argument, so
	 * getInstance must have been called with a context before them.
	 */
	private static Context mContext = null;
	public static FileTaskManager getInstance(Context context){
		if(manager == null){
			manager = new FileTaskManager();
		}
		// A null context leaves the stored context in place; any non-Application context is
		// swapped for its application context, so the static field never holds an Activity.
		if(context != null){
			if(!(context instanceof Application)){
				mContext =  context.getApplicationContext();
			}else{
				mContext = context;
			}
		}
		return manager;
	}
	
	public long addFileTask(Context context , BaiduPCSFileTransferTask fileTask){
	    long taskId = 0;
	    return taskId;
	}
	
	 /**
	  * Builds a download task (actionType 1) or an upload task (actionType 0). The server path is
	  * the fixed app folder prefix plus the name FileUtils.getFileName gives for filePath, and the
	  * access token is attached afterwards. Returns null if construction throws; for any other
	  * actionType the task stays null, setAccessToken throws, the catch logs it and null is
	  * returned.
	  */
	 private BaiduPCSFileTransferTask createFileTask(Context context , String filePath , int actionType){
			BaiduPCSFileTransferTask fileTask = null;
			String saveAbsolutePath = FileUtils.getFileName(filePath);
			// Same fixed folder prefix as the other default server paths in this class, so uploads
			// made without a target all land in one folder.
			String serverPath = "/apps/\u9177\u4e91/" + saveAbsolutePath;
			if(1 == actionType){
				try {
					fileTask = new BaiduPCSFileDownloadTask(context,FileUtils.getNormalPath(filePath),serverPath,new FileDownloadTaskListener(context,filePath, serverPath));
				} catch (Exception e) {
					e.printStackTrace();
					return fileTask;
				}
			}else if(0 == actionType){
				
				try {
					fileTask = new BaiduPCSFileUploadTask(context,FileUtils.getNormalPath(filePath),serverPath,new FileUploadTaskListener(context,filePath, serverPath));
				} catch (Exception e) {
					e.printStackTrace();
					return fileTask;
				}
			}
			
			try {
				// The token is read from NetOperationImpl for each task; if that fails it is only
				// logged, and the task is still returned without a token.
				fileTask.setAccessToken(NetOperationImpl.getInstance().getAccessToken(context));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return fileTask;
	}
	 /**
	  * Same as the other createFileTask, but the caller chooses the server path; callers replace
	  * the listener given here with setFileTaskListener before starting the task.
	  */
	 private BaiduPCSFileTransferTask createFileTask(Context context , String localPath , String serverPath , int actionType){
			BaiduPCSFileTransferTask fileTask = null;
			if(1 == actionType){
				try {
					fileTask = new BaiduPCSFileDownloadTask(context,FileUtils.getNormalPath(localPath),serverPath,new FileDownloadTaskListener(context,localPath, serverPath));
				} catch (Exception e) {
					e.printStackTrace();
					return fileTask;
				}
			}else if(0 == actionType){
				
				try {
					fileTask = new BaiduPCSFileUploadTask(context,FileUtils.getNormalPath(localPath),serverPath,new FileUploadTaskListener(context,localPath, serverPath));
				} catch (Exception e) {
					e.printStackTrace();
					return fileTask;
				}
			}
			
			try {
				fileTask.setAccessToken(NetOperationImpl.getInstance().getAccessToken(context));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return fileTask;
	}
	 /**
	  * Fetches the client once and caches it. If the fetch throws, the field stays null and
	  * callers then fail inside their own try blocks.
	  */
	 private BaiduPCSFileClient getBaiduPCSFileClient(Context context){
			try {
				if(baiduPCSFileClient == null){
					baiduPCSFileClient = NetOperationImpl.getInstance().getBaiduPCSFileClient(context);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		 return baiduPCSFileClient;
	 }
	 
	 /**
	  * Uploads a local file to the default folder. Activity contexts are swapped for the
	  * application context because the listeners outlive the call; a null context returns before
	  * any database write.
	  */
	 public void addUploadTask(Context context , String filePath){
		 if( (context != null && (context instanceof Activity)) ){
			 context = context.getApplicationContext();
		}else if(context == null){
			 Log.info(LOG_TAG, "addUploadTask -- context -- null  -- ");
			 return;
		 }
		 // The method only reports -1 and returns if both the log call and printStackTrace throw;
		 // otherwise it carries on.
		 try {
			 Log.error(TAG, "addUploadTask  "+filePath);
		 } catch (Exception e) {
			 try {
				 e.printStackTrace();
			 } catch (Exception e1) {
				 e1.printStackTrace();
				 ProxyListener.getInstance(context).uploadResultCallback(filePath, -1);
				 return;
			 }
		 }
		 try {
			 Log.info(LOG_TAG, "addUploadTask -- net reason -- update state  -- prepare");
			 // Writing prepare (0) first means the database shows the upload as pending even when
			 // it ends up parked offline below.
			 NetDiskDataManager.getInstance().updateUploadTaskStatus(context, filePath, 0);
				String serverPath = "/apps/\u9177\u4e91/" + FileUtils.getFileName(filePath);

			 if(SystemUtils.isCanTransportData(context)){
				 // Looks for an upload (type 0) in the client's memory list whose local path
				 // equals filePath.
				 isTaskProcessing = isTaskProcessing(context,filePath,1);
				if(isTaskProcessing){
					Log.info(LOG_TAG, "addUploadTask -- resume-- "+filePath);

					BaiduPCSFileTransferTask runningTask = getRunningTaskInfo(context,filePath,1);
					if(runningTask != null){
						long oldTaskId = runningTask.getmTaskId();
						long status = runningTask.getCurrentState();
						// A fresh listener replaces the old one, so a task created earlier reports
						// to this manager with the current context.
						runningTask.setFileTaskListener(new FileUploadTaskListener(context,filePath, serverPath));
						// States 105 and 106 restart the same task id after forcing a new client.
						// State 110 is written as finished (3) and reported with result 0. Any
						// other state leaves the task as it is.
						if(status == 105 || status == 106){
							Log.info(LOG_TAG, "addUploadTask -- resume id -- "+oldTaskId);
							baiduPCSFileClient = null;
							getBaiduPCSFileClient(context).startTask(oldTaskId);
						}else if(status == 110){
						    Log.info(LOG_TAG, "addUploadTask -- task done -- id -- "+oldTaskId);
						    NetDiskDataManager.getInstance().updateUploadTaskStatus(context, filePath, 3);
						    ProxyListener.getInstance(context).uploadResultCallback(filePath, 0);
						}
					}
				}else{
					Log.info(LOG_TAG, "addUploadTask -- insert-- "+filePath);
					BaiduPCSFileTransferTask fileTask = createFileTask(context,filePath,0);
					if(fileTask != null){
						fileTask.setFileTaskListener(new FileUploadTaskListener(context,filePath, serverPath));
						long taskId = getBaiduPCSFileClient(context).startFileTask(context,fileTask);
						// If the first start returns -1, the cached client is dropped and one more
						// start is tried; the id stored below is whatever the second try gives,
						// even -1 again.
						if(-1 == taskId){
							Log.info(TAG, "addUploadTask faled the taskId is -1");
							//假如第一次添加时获取的taskId是-1的话，这里先尝试重新获取一次
							baiduPCSFileClient = null;
							taskId = getBaiduPCSFileClient(context).startFileTask(context,fileTask);
						}
						
						// The record ties the client's task id (stored as text in extend1) to both
						// paths; type 1 marks an upload, and the file type comes from the MIME
						// lookup.
						DownloadListFileInfoBean taskInfo = new DownloadListFileInfoBean();
						taskInfo.setExtend1(String.valueOf(taskId));
						taskInfo.setLocalPath(filePath);
						taskInfo.setServerPath(serverPath);
						taskInfo.setFileName(FileUtils.getFileName(filePath));
						taskInfo.setType(1);
						int fileType = FileType.getInstance().getMIMETypeInt(filePath);
						taskInfo.setFileType(fileType);
						Log.info(LOG_TAG, "addUploadTask -- insert--id-- "+taskId+"   path  "+filePath);
						NetDiskDataManager.getInstance().updateUploadTaskId(context, taskInfo);
					}
				}
			}else{
				// Offline: report -5 and remember the pair so scheduleWaitingUploadTask can retry
				// it; the database keeps the prepare state written above.
				ProxyListener.getInstance(context).uploadResultCallback(filePath, -5);
				waitingUploadTasks.put(filePath,serverPath);
			}

		 } catch (Exception e) {
			 // Any exception after the prepare write reports -1; the database keeps whatever was
			 // written before the failure.
			 e.printStackTrace();
			 ProxyListener.getInstance(context).uploadResultCallback(filePath, -1);
		 }

	}
	 
/**
 * Downloads a server file into the local path FileUtils derives from it. The context rules match
 * addUploadTask, and the method checks for a complete local copy before touching the client.
 */
public void addDownloadTask(Context context ,String serverPath){
	if( context != null && (context instanceof Activity) ){
		context = context.getApplicationContext();
	}else if(context == null){
		Log.info(LOG_TAG, "addUploadTask -- context -- null  -- ");
		return;
	}
		try {
			Log.error(TAG, "addDownloadTask  "+serverPath);
		} catch (Exception e) {
			try {
				e.printStackTrace();
			} catch (Exception e1) {
				e1.printStackTrace();
				ProxyListener.getInstance(context).downloadResultCallback(serverPath, -1);
				return;
			}
		}
		try {
			Log.info(LOG_TAG, "addDownloadTask -- updateDownloadTaskStatus  -- state --  prepare");
			NetDiskDataManager.getInstance().updateDownloadTaskStatus(context, serverPath, 0);
			String localPath = FileUtils.getFileSaveAbsulatePathWithoutMd5(context,serverPath);
			if(SystemUtils.isCanTransportData(context)){
				// A local file at least as large as the server size ends the call here;
				// checkExistTargetFile has already marked the record finished and sent result 0.
				if(checkExistTargetFile(context, localPath, serverPath)){
					return;
				}
				isTaskProcessing = isTaskProcessing(context,serverPath,0);
				if(isTaskProcessing){
					Log.info(LOG_TAG, "addDownloadTask -- resume-- "+serverPath);

					BaiduPCSFileTransferTask runningTask = getRunningTaskInfo(context,serverPath,0);
					if(runningTask != null){
						long oldTaskId = runningTask.getmTaskId();
						long status = runningTask.getCurrentState();
						runningTask.setFileTaskListener(new FileDownloadTaskListener(context,localPath, serverPath));
						// Unlike uploads, state 110 is restarted too, and the cached client is
						// kept rather than reset.
						if(status == 105 || status == 106 | status == 110){
							Log.info(LOG_TAG, "addDownloadTask -- resume id -- "+oldTaskId);
							getBaiduPCSFileClient(context).startTask(oldTaskId);
						}
					}
				}else{
					Log.info(LOG_TAG, "addDownloadTask -- insert-- "+serverPath);
					
					// New downloads use the derived local path; unlike uploads, a -1 id from
					// startFileTask is stored without a retry.
					BaiduPCSFileTransferTask fileTask = createFileTask(context,localPath,serverPath,1);
					if(fileTask != null){
						fileTask.setFileTaskListener(new FileDownloadTaskListener(context,localPath, serverPath));
						long taskId = getBaiduPCSFileClient(context).startFileTask(context,fileTask);
						DownloadListFileInfoBean taskInfo = new DownloadListFileInfoBean();
						taskInfo.setExtend1(String.valueOf(taskId));
						taskInfo.setLocalPath(localPath);
						taskInfo.setServerPath(serverPath);
						taskInfo.setFileName(FileUtils.getFileName(serverPath));
						// Type 0 marks a download; updateUploadTaskId stores both kinds of record.
						taskInfo.setType(0);
						NetDiskDataManager.getInstance().updateUploadTaskId(context, taskInfo);
						Log.info(LOG_TAG, "addDownloadTask -- insert--id-- "+taskId+"   path  "+serverPath);
					}
				}
			}else{
				// Offline: report -5 and keep the server path for scheduleWaitingDownLoadTask.
				ProxyListener.getInstance(context).downloadResultCallback(serverPath, -5);
				waitingDownloadSet.add(serverPath);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ProxyListener.getInstance(context).downloadResultCallback(serverPath, -1);
		}
		
}
	

	/**
	 * 当文件存在并且文件大小不小于服务器大小，更新数据库。返回true 否则返回false
	 * @param context
	 * @param localPath
	 * @param serverPath
	 * @return
	 */
	public boolean checkExistTargetFile(Context context,String localPath,String serverPath){
		// Example: a 2048-byte local file against a recorded server size of 2000 returns true and
		// marks the record finished (3) with a completion time for type 0; a 1500-byte file
		// returns false. A missing or empty file returns false at once, and any exception, such as
		// a failed record lookup, is swallowed and also returns false.
		try {
			File file = new File(localPath);
			if(file != null && file.length()>0){
				DownloadListFileInfoBean info = NetDiskDataManager.getInstance().getSpecifiedFileByServerPath(context, serverPath);
				long serverFileSize = info.getFileSize();
				if(file.length()>=serverFileSize){
					NetDiskDataManager.getInstance().updateDownloadTaskPaths(context, localPath, serverPath);
					NetDiskDataManager.getInstance().updateDownloadTaskStatus(context, serverPath, 3);
					NetDiskDataManager.getInstance().updateTaskDate(context, serverPath, 0, System.currentTimeMillis());
					ProxyListener.getInstance(context).downloadResultCallback(serverPath, 0);
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * Removes every task in the client's memory list, then destroys the client held by
	 * NetOperationImpl. Ids are copied first, so removeTask runs only after the loop over the
	 * client's list has finished. Nothing happens if no client can be obtained.
	 */
	public void destroyFileClient(Context context){
		try {
			List<Long> taskList = new ArrayList<Long>();
			if(getBaiduPCSFileClient(context) != null){
				List<BaiduPCSFileTransferTask> list = getBaiduPCSFileClient(context).getMemoryFileTaskList();
				if(list != null && list.size()>0){
					for (BaiduPCSFileTransferTask baiduPCSFileDownloadTask : list) {
						taskList.add(baiduPCSFileDownloadTask.getmTaskId());
					}
				}
				for (Long item : taskList) {
					getBaiduPCSFileClient(context).removeTask(item);
				}
				NetOperationImpl.getInstance().getBaiduClient(context).destroyBaiduPCSFileClient();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * With flag 1 it looks for an upload: a type 0 task whose local path matches. With flag 0 it
	 * looks for a download: a type 1 task whose remote path matches. Returns false for a null
	 * context, an empty path, no client, no match or any exception.
	 */
	private boolean isTaskProcessing(Context context,String filePath,int flag){
		try {
			if((context == null) || TextUtils.isEmpty(filePath)){
				return false;
			}
			BaiduPCSFileClient client = getBaiduPCSFileClient(mContext);
			if(client != null){
				List<BaiduPCSFileTransferTask> list = client
						.getMemoryFileTaskList();
				if(list!= null && list.size() > 0){
					for (BaiduPCSFileTransferTask item : list) {
		               if(1 == flag 
		            		   && filePath.equals(item.getmLocalPath()) && item.getmType() == 0){
		                   return true;
		               }else if(0 == flag 
		            		   && filePath.equals(item.getmRemotePath()) && 1 == item.getmType()){
		            	   return true;
		               }
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
   /**
    * Returns the id of the first memory-list task whose local path (flag 1) or remote path (flag
    * 0) equals path, without checking the task type. Returns -1 when nothing matches, the input is
    * empty, or the lookup throws.
    */
   private long getTaskIdFromMem(Context context,String path,int flag){
	   long taskId = -1;
		try {
			if((context == null) || TextUtils.isEmpty(path)){
				return taskId;
			}
			List<BaiduPCSFileTransferTask> list = getBaiduPCSFileClient(mContext)
					.getMemoryFileTaskList();
			if(list!= null && list.size() > 0){
				for (BaiduPCSFileTransferTask item : list) {
	               if(1 == flag 
	            		   && path.equals(item.getmLocalPath())){
	                   return item.getmTaskId();
	               }else if(0 == flag 
	            		   && path.equals(item.getmRemotePath())){
	            	   return item.getmTaskId();
	               }
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return taskId;
	}
   /**
    * Same lookup, but only against local paths; both delete methods use it and get -1 when nothing
    * matches.
    */
   private long getTaskIdFromMem(Context context,String path){
		long taskId = -1;
		try {
			if((context == null) || TextUtils.isEmpty(path)){
				return taskId;
			}
			List<BaiduPCSFileTransferTask> list = getBaiduPCSFileClient(mContext)
					.getMemoryFileTaskList();
			if(list!= null && list.size() > 0){
				for (BaiduPCSFileTransferTask item : list) {
	               if(path.equals(item.getmLocalPath())){
	                   return item.getmTaskId();
	               }
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return taskId;
	}
	/**
	 * 通过任务类型和路径获取到任务执行的状态
	 * @param context
	 * @param path
	 * @param flag
	 * @return
	 */
	@Deprecated
	private long getTaskRunningState(Context context,String path,int flag){
		// Returns the current state of the first task matched as in getTaskIdFromMem, logging it,
		// or -1 when nothing matches.
		BaiduPCSFileTransferTask runningTask = null;
		long state = -1;
		try {
			if((context == null) || TextUtils.isEmpty(path)){
				return state;
			}
			List<BaiduPCSFileTransferTask> list = getBaiduPCSFileClient(mContext)
					.getMemoryFileTaskList();
			if(list!= null && list.size() > 0){
				for (BaiduPCSFileTransferTask item : list) {
	               if(1 == flag 
	            		   && path.equals(item.getmLocalPath())){
	            	   runningTask = item;
	            	   state = runningTask.getCurrentState();
	            	   Log.info(LOG_TAG, "getTaskRunningState -- upload  task -- "+ runningTask.toString());
	            	   break;
	               }else if(0 == flag 
	            		   && path.equals(item.getmRemotePath())){
		            	   runningTask = item;
		            	   state = runningTask.getCurrentState();
		            	   Log.info(LOG_TAG, "getTaskRunningState -- download task -- "+ runningTask.toString());
			            	   break;
	               }
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return state;
	}
	
	/**
	 * Returns the first memory-list task whose local path (flag 1) or remote path (flag 0)
	 * matches, or null. The add methods read its id and state and swap its listener, and
	 * removeTaskIfFinished uses it to drop tasks.
	 */
	private BaiduPCSFileTransferTask getRunningTaskInfo(Context context,String path,int flag){
		BaiduPCSFileTransferTask runningTask = null;
		try {
			if((context == null) || TextUtils.isEmpty(path)){
				return runningTask;
			}
			List<BaiduPCSFileTransferTask> list = getBaiduPCSFileClient(mContext)
					.getMemoryFileTaskList();
			if(list!= null && list.size() > 0){
				for (BaiduPCSFileTransferTask item : list) {
	               if(1 == flag 
	            		   && path.equals(item.getmLocalPath())){
	            	   runningTask = item;
	            	   Log.info(LOG_TAG, "getTaskRunningState -- upload  task -- "+ runningTask.toString() +" -- listener --"+runningTask.getFileTaskListener());
	            	   break;
	               }else if(0 == flag 
	            		   && path.equals(item.getmRemotePath())){
		            	   runningTask = item;
		            	   Log.info(LOG_TAG, "getTaskRunningState -- download task -- "+ runningTask.toString() +" -- listener --"+runningTask.getFileTaskListener());
				            	   break;
	               }
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return runningTask;
	}
	 /**
	  * Uploads to an explicit server path; scheduleWaitingUploadTask retries through this method.
	  * An empty targetPath is replaced by the default folder only when a new task is created, so
	  * the resume and offline branches use the value as given.
	  */
	 public void addUploadTask(Context context , String sourcePath , String targetPath){
		 if( (context != null && (context instanceof Activity)) ){
			 context = context.getApplicationContext();
		}else if(context == null){
			 Log.info(LOG_TAG, "addUploadTask -- context -- null  -- ");
			 return;
		 }
		 try {
			 Log.info(TAG, "addUploadTask  "+sourcePath+"--"+targetPath);
			 NetDiskDataManager.getInstance().updateUploadTaskStatus(context, sourcePath, 0);
			 if(SystemUtils.isCanTransportData(context)){
				 isTaskProcessing = isTaskProcessing(context,sourcePath,1);
				if(isTaskProcessing){
					Log.info(LOG_TAG, "addUploadTask -- resume-- "+sourcePath);

					BaiduPCSFileTransferTask runningTask = getRunningTaskInfo(context,sourcePath,1);
					if(runningTask != null){
						long oldTaskId = runningTask.getmTaskId();
						long status = runningTask.getCurrentState();
						runningTask.setFileTaskListener(new FileUploadTaskListener(context,sourcePath, targetPath));
						if(status == 105 || status == 106){
							Log.info(LOG_TAG, "addUploadTask -- resume -- id -- "+oldTaskId);
							baiduPCSFileClient = null;
							getBaiduPCSFileClient(context).startTask(oldTaskId);
						}else if(status == 110){
						    Log.info(LOG_TAG, "addUploadTask -- task done -- id -- "+oldTaskId);
						    NetDiskDataManager.getInstance().updateUploadTaskStatus(context, sourcePath, 3);
						    ProxyListener.getInstance(context).uploadResultCallback(sourcePath, 0);
						}
					}
				}else{
					Log.info(LOG_TAG, "addUploadTask -- insert -- -- "+sourcePath);
					if(TextUtils.isEmpty(targetPath)){
						targetPath = "/apps/\u9177\u4e91/"+FileUtils.getFileName(sourcePath);
					}
					BaiduPCSFileTransferTask fileTask = createFileTask(context,sourcePath,targetPath,0);
					if(fileTask != null){
						fileTask.setFileTaskListener(new FileUploadTaskListener(context,sourcePath, targetPath));
						long taskId = getBaiduPCSFileClient(context).startFileTask(context,fileTask);
						if(-1 == taskId){
							Log.info(TAG, "addUploadTask faled the taskId is -1");
							//假如第一次添加时获取的taskId是-1的话，这里先尝试重新获取一次
							baiduPCSFileClient = null;
							taskId = getBaiduPCSFileClient(context).startFileTask(context,fileTask);
						}
						
						DownloadListFileInfoBean taskInfo = new DownloadListFileInfoBean();
						taskInfo.setExtend1(String.valueOf(taskId));
						taskInfo.setLocalPath(sourcePath);
						taskInfo.setServerPath(targetPath);
						taskInfo.setFileName(FileUtils.getFileName(sourcePath));
						taskInfo.setType(1);
						int fileType = FileType.getInstance().getMIMETypeInt(sourcePath);
						taskInfo.setFileType(fileType);
						NetDiskDataManager.getInstance().updateUploadTaskId(context, taskInfo);
						Log.info(LOG_TAG, "addUploadTask -- insert -- id -- "+taskId+"--path--"+sourcePath);
					}
				}
			}else{
				Log.info(LOG_TAG, "waitingUploadTasks path is "+sourcePath+"target is "+targetPath);
				ProxyListener.getInstance(context).uploadResultCallback(sourcePath, -5);
				waitingUploadTasks.put(sourcePath,targetPath);
			}

		 } catch (Exception e) {
			 // Unlike the two-argument version, only the exception message is logged before -1 is
			 // reported.
			 Log.error(LOG_TAG, "addUploadTask exception is "+e.getMessage());
			 ProxyListener.getInstance(context).uploadResultCallback(sourcePath, -1);
		 }

	}
	 
/**
 * Here sourcePath is the local path and targetPath the server path. Database writes and the task
 * lookup use targetPath, while the -5 and -1 callbacks are keyed by sourcePath. The existing-file
 * check only runs when a task for the path is already in memory.
 */
public void addDownLoadTask(Context context ,String sourcePath , String targetPath){
	if( context != null && (context instanceof Activity) ){
		context = context.getApplicationContext();
	}else if(context == null){
		Log.info(LOG_TAG, "addDownLoadTask -- context -- null  -- ");
		return;
	}
		try {
			Log.error(TAG, "addDownLoadTask  "+sourcePath+"--"+targetPath);
		} catch (Exception e) {
			try {
				e.printStackTrace();
			} catch (Exception e1) {
				e1.printStackTrace();
				ProxyListener.getInstance(context).downloadResultCallback(sourcePath, -1);
				return;
			}
		}
		try {
			Log.info(LOG_TAG, "addDownloadTask -- updateDownloadTaskStatus  -- state --  prepare");
			NetDiskDataManager.getInstance().updateDownloadTaskStatus(context, targetPath, 0);
			if(SystemUtils.isCanTransportData(context)){
				isTaskProcessing = isTaskProcessing(context,targetPath,0);
				if(isTaskProcessing){
					Log.info(LOG_TAG, "addDownLoadTask -- resume--"+targetPath);
					if(checkExistTargetFile(context, sourcePath, targetPath)){
						return;
					}
					BaiduPCSFileTransferTask runningTask = getRunningTaskInfo(context,targetPath,0);
					if(runningTask != null){
						long oldTaskId = runningTask.getmTaskId();
						long status = runningTask.getCurrentState();
						runningTask.setFileTaskListener(new FileDownloadTaskListener(context,sourcePath, targetPath));
						// Only 105 and 106 restart here; 110 and every other state leave the task
						// alone.
						if(status == 105 || status == 106){
							Log.info(LOG_TAG, "addDownLoadTask -- resume- --id --"+oldTaskId);
							getBaiduPCSFileClient(context).startTask(oldTaskId);
						}
					}
				}else{
					Log.info(LOG_TAG, "addDownLoadTask -- insert- ----"+targetPath);
					BaiduPCSFileTransferTask fileTask = createFileTask(context,sourcePath,targetPath,1);
					if(fileTask != null){
						fileTask.setFileTaskListener(new FileDownloadTaskListener(context,sourcePath, targetPath));
						long taskId = getBaiduPCSFileClient(context).startFileTask(context,fileTask);
						DownloadListFileInfoBean taskInfo = new DownloadListFileInfoBean();
						taskInfo.setExtend1(String.valueOf(taskId));
						taskInfo.setLocalPath(sourcePath);
						taskInfo.setServerPath(targetPath);
						taskInfo.setFileName(FileUtils.getFileName(sourcePath));
						taskInfo.setType(0);
						NetDiskDataManager.getInstance().updateUploadTaskId(context, taskInfo);
						Log.info(LOG_TAG, "addDownLoadTask -- insert- --id--"+taskId+"--path--"+targetPath);
					}
				}
                 
				
			
			}else{
				// Offline: the server path is queued for scheduleWaitingDownLoadTask, and -5 is
				// reported under the local path.
				waitingDownloadSet.add(targetPath);
				ProxyListener.getInstance(context).downloadResultCallback(sourcePath, -5);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			ProxyListener.getInstance(context).downloadResultCallback(sourcePath, -1);
		}
		
}
	/**
	 * Matches serverPath against task local paths (flag 1). A positive id is paused; otherwise
	 * removeTask is called with the id as found. In both cases the record is set to pause (2) and
	 * a stop callback with 0 follows, using the stored application context.
	 */
	public void stopUploadTask(Context context ,String serverPath){
		try {
			long taskId = getTaskIdFromMem(context,serverPath,1);
			Log.info(LOG_TAG, "stopUploadTask -- id--"+taskId+"--path--"+serverPath);
			if(taskId>0){
				getBaiduPCSFileClient(context).pauseTask(taskId);
			}else{
				getBaiduPCSFileClient(context).removeTask(taskId);
			}
			Log.info(LOG_TAG, "stopUploadTask -- updateUploadTaskStatus -- state --TASK_STATE_PAUSE ");
			NetDiskDataManager.getInstance().updateUploadTaskStatus(mContext, serverPath, 2);
			ProxyListener.getInstance(mContext).stopUploadingCallback(serverPath,0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Same as stopUploadTask, but it matches remote paths (flag 0) and writes the download status.
	 */
	public void stopDownloadTask(Context context ,String serverPath){
		try {
			long taskId = getTaskIdFromMem(context,serverPath,0);
			Log.info(LOG_TAG, "stopUploadTask -- id--"+taskId+"--path--"+serverPath);
			if(taskId>0){
				getBaiduPCSFileClient(context).pauseTask(taskId);
			}else{
				getBaiduPCSFileClient(context).removeTask(taskId);
			}
			NetDiskDataManager.getInstance().updateDownloadTaskStatus(mContext, serverPath, 2);
			ProxyListener.getInstance(mContext).stopDownloadingCallback(serverPath, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Removes the task matched by local path from the client in either branch, then sends a stop
	 * callback; the database record is not changed here.
	 */
	public void deleteDownloadTask(Context context ,String serverPath){
		try {
			long taskId = getTaskIdFromMem(context,serverPath);
			Log.info(LOG_TAG, "stopUploadTask -- id--"+taskId+"--path--"+serverPath);
			if(taskId>0){
				getBaiduPCSFileClient(context).removeTask(taskId);
			}else{
				getBaiduPCSFileClient(context).removeTask(taskId);
			}
			ProxyListener.getInstance(mContext).stopDownloadingCallback(serverPath, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Upload twin of deleteDownloadTask; it sends the upload stop callback instead.
	 */
	public void deleteUploadTask(Context context ,String serverPath){
		try {
			long taskId = getTaskIdFromMem(context,serverPath);
			Log.info(LOG_TAG, "stopUploadTask -- id--"+taskId+"--path--"+serverPath);
			if(taskId>0){
				getBaiduPCSFileClient(context).removeTask(taskId);
			}else{
				getBaiduPCSFileClient(context).removeTask(taskId);
			}
			ProxyListener.getInstance(mContext).stopUploadingCallback(serverPath, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Both listeners call this after every status report, so a task that ended, whether it
	 * succeeded or failed, leaves the memory list and the next add call creates a new task instead
	 * of resuming. A task whose id is -1 stays in place.
	 */
	public void removeTaskIfFinished(Context context ,String serverPath,int flag){
		try {
			BaiduPCSFileTransferTask fileTask = getRunningTaskInfo(context,serverPath,flag);
			if(fileTask != null){
			long taskId = fileTask.getmTaskId();
			if(-1 != taskId){
				getBaiduPCSFileClient(context).removeTask(taskId);
			}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * True if any task in memory is in state 104 or 100. It needs mContext from getInstance. With
	 * no client, a null list or any exception it returns false, because the empty catch swallows
	 * everything.
	 */
	public boolean checkRunningTaskExist(){
		boolean isExist = false;
		try {
			if(mContext != null && getBaiduPCSFileClient(mContext) != null){
				List<BaiduPCSFileTransferTask> list = getBaiduPCSFileClient(mContext).getMemoryFileTaskList();
				for (BaiduPCSFileTransferTask baiduPCSFileTransferTask : list) {
					long status = baiduPCSFileTransferTask.getCurrentState();
					if(status == 104 ||
									status == 100){
						isExist = true;
					}
				}
				
			}
		} catch (Exception e) {
		}
		
		return isExist;
	}
	/**
	 * Clears the map, then refills it from the database's uploading tasks, mapping local URL to
	 * server path. Entries parked earlier only in memory are lost, and a failed query leaves the
	 * map empty or partly filled.
	 */
	public void initialWaitingUploadTask(Context context){
		waitingUploadTasks.clear();
		try {
			ArrayList<TaskInfoBean> taskInfoBeanLst = NetDiskDataManager.getInstance().getUploadingTasks(context);
			if( taskInfoBeanLst != null && taskInfoBeanLst.size() > 0){
				for (TaskInfoBean taskInfoBean : taskInfoBeanLst) {
					waitingUploadTasks.put(taskInfoBean.getLocalUrl(),taskInfoBean.getServerPath());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Reloads the map from the database, then passes each entry to addUploadTask, filling an empty
	 * server path with the default folder. If the upload is still offline, addUploadTask puts the
	 * same key back; that only changes a value, so the map is not structurally modified while it
	 * is iterated.
	 */
	public void scheduleWaitingUploadTask(Context context){
		try {
			initialWaitingUploadTask(context);
			if(waitingUploadTasks == null || waitingUploadTasks.size() <= 0){
				return;
			}else {
				try {
					 Log.info(LOG_TAG, 
				        		Thread.currentThread().getStackTrace()[2].getLineNumber()+"scheduleWaitingUploadTask -- -- "+"--map--"+waitingUploadTasks.toString());

					 Iterator it = waitingUploadTasks.keySet().iterator();  
	            	  while (it.hasNext()) {  
	            		  String itemPathKey = (String) it.next();  
	            		  String itemPathValue = waitingUploadTasks.get(itemPathKey); 
	            		  if(TextUtils.isEmpty(itemPathValue)){
	            			  itemPathValue = "/apps/\u9177\u4e91/"+FileUtils.getFileName(itemPathKey);
	            		  }
	            		  addUploadTask(context, itemPathKey, itemPathValue);
	            	  }  
	            	 
				} catch (Exception e) {
					Log.error(LOG_TAG, "the exception is "+e.getMessage());
					e.printStackTrace();
				}
					
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.error(LOG_TAG, "the exception2 is "+e.getMessage());
		}
		
	}
	
	/**
	 * Clears the set, then refills it with the server paths of the database's downloading tasks.
	 */
	public void initialWaitingDownLoadTask(Context context){
		waitingDownloadSet.clear();
		try {
			ArrayList<TaskInfoBean> taskInfoBeanLst = NetDiskDataManager.getInstance().getDownloadingTasks(context);
			if( taskInfoBeanLst != null && taskInfoBeanLst.size() > 0){
				for (TaskInfoBean taskInfoBean : taskInfoBeanLst) {
					waitingDownloadSet.add(taskInfoBean.getServerPath());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Reloads the set, then calls addDownloadTask for each server path. An offline retry adds a
	 * path that is already present, which leaves the set unchanged during iteration.
	 */
	public void scheduleWaitingDownLoadTask(Context context){
		try {
			initialWaitingDownLoadTask(context);
			if(waitingDownloadSet == null || waitingDownloadSet.size() <= 0){
				return;
			}else {
				try {
					 Iterator it = waitingDownloadSet.iterator();  
	            	  while (it.hasNext()) {  
	            		  String itemPathKey = (String) it.next();  
	            		  addDownloadTask(context, itemPathKey);
	            	  }  
	            	 
				} catch (Exception e) {
					e.printStackTrace();
				}
					
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * Stops the client as a whole; database records and the waiting collections are not touched,
	 * and a missing client only logs the exception.
	 */
	public void stopAllTask(Context context){
		Log.info(LOG_TAG, "stopAllTask ");
		try {
			getBaiduPCSFileClient(context).stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Asks the media scanner to index the file by broadcasting a file URI built from path; the
	 * download listener calls it after a success.
	 */
	public void updateFileMediaStore(Context context,String path){
		Uri uri = Uri.parse("file://"+path);
		context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri));
	}
	
	/**
	 * Listener bound to one upload's local and server paths. Status and progress are written
	 * against localPath, and each status report that completes without an exception ends with
	 * removeTaskIfFinished (flag 1).
	 */
	class FileUploadTaskListener implements BaiduPCSFileTaskListener{
		boolean isFirstProcessing = true;
		String localPath = null;
		String serverPath = null;

		Context context = null;
	    /**
	     * Only Activity contexts are swapped for the application context; any other context is
	     * kept as given.
	     */
	    public FileUploadTaskListener(Context context,String localPath , String serverPath) {
	    	if( context instanceof Activity ){
		    	this.context = context.getApplicationContext();
		    }else{
		    	this.context = context;
		    }
	        this.localPath = localPath;
	        this.serverPath = serverPath;
	    }

	    /**
	     * 这个方法返回了希望更新 progress 的间隔，单位毫秒。
	     */
	    @Override
	    public long progressInterval() {
	        return UPDATE_TASK_PROGRESS_PERIOD;
	    }

	    /**
	     * Codes 0, 39005 and 31061 are treated as success. Codes 31021 and 31022 put the record
	     * back to prepare (0) and report a network stop. Any other code marks the record as error
	     * (-1) and reports -1.
	     */
	    @Override
	    public void onStatus(BaiduPCSFileTransferTask task, int status, String message) {

				Log.info(LOG_TAG, "FileUploadTaskListener -- onStatus--code-- "+
			                status +"--"+(task != null ? task.getFileName()+task.getCurrentState():"task nullmsg"+"------"+message));
	    	
	    	
	            try {
	            	if(status == 0 || status == 39005 || status == 31061){
	            		// 上传成功
	            		if(task != null && task.getCurrentState()!= 105){
	            			// A success counts only when the task is present and its state isn't
	            			// 105. Then the file is cached in the file tables, the record becomes
	            			// finished (3) with a completion time for type 1, and both the result
	            			// and the uploaded notification are sent.
	            			CommonFileInfoBean fileBean = new CommonFileInfoBean(task);
	        				NetDiskDataManager.getInstance().insertCachedFiles(context, fileBean);
	    					NetDiskDataManager.getInstance().insertTypeFiles(context, fileBean);

	    	            	Log.info(LOG_TAG, Thread.currentThread().getStackTrace()[2].getLineNumber()+" onstatus -- updateUploadTaskStatus  -- state --  TASK_STATE_FINISH");
	    	            	NetDiskDataManager.getInstance().updateUploadTaskStatus(context, localPath, 3);
	    	            	NetDiskDataManager.getInstance().updateTaskDate(context, localPath, 1, System.currentTimeMillis());
	    	            	ProxyListener.getInstance(context).uploadResultCallback(localPath, 0);
	    	            	ProxyListener.getInstance(context).fileUploadedToNotify(localPath, fileBean);
	            		}else{
	            			// In the other case the branch writes -1 through the download status
	            			// update keyed by localPath and sends a stop callback with 0.
	            			NetDiskDataManager.getInstance().updateDownloadTaskStatus(context, localPath, -1);
	            			ProxyListener.getInstance(context).stopUploadingCallback(localPath, 0);
	            		}

	            	}else if(status == 31021 || status == 31022){
	            		//31021 网络无连接，31022 网络连接超时
	            		Log.error(LOG_TAG, Thread.currentThread().getStackTrace()[2].getLineNumber()+" onstatus -- updateUploadTaskStatus  -- state --  TASK_STATE_PREPARE");
	            		NetDiskDataManager.getInstance().updateUploadTaskStatus(context, localPath, 0);
	            		ProxyListener.getInstance(context).stopTaskByNetReason(localPath,0);
	            			
	            	}else{
	    	            	Log.error(LOG_TAG, Thread.currentThread().getStackTrace()[2].getLineNumber()+" onstatus -- updateUploadTaskStatus  -- state --  TASK_STATE_ERROR");
	    	            	NetDiskDataManager.getInstance().updateUploadTaskStatus(context, localPath, -1);
	    	            	ProxyListener.getInstance(context).uploadResultCallback(localPath, -1);
	    	            	Log.error(LOG_TAG, Thread.currentThread().getStackTrace()[2].getLineNumber() +status  +message);
	            	}
	            	
	    	        // Set back to true after every status; the next onProgress clears it again.
	    	        isFirstProcessing = true;
	    	        // This runs after every branch, including errors, so the next addUploadTask
	    	        // for this path creates a new task rather than resuming.
	    	        removeTaskIfFinished(context,localPath,1);
				} catch (Exception e) {
					try {
						Log.error(LOG_TAG , Thread.currentThread().getStackTrace()[2].getLineNumber()+" onstatus -- exception --"+e.getMessage());
					} catch (Exception e2) {
						Log.error("log exception is "+e2.getMessage());
					}
					// If any step above throws, -1 is reported and removeTaskIfFinished is
					// skipped, so the task stays in memory.
					ProxyListener.getInstance(context).uploadResultCallback(localPath, -1);

				}
	    }

	    /**
	     * Logs the percentage, sends the begin callback for the task's local path, then stores and
	     * reports progress for localPath. Example: 250 of 1000 bytes logs 25. With total 0 the
	     * division throws in the first statement, so that call stores nothing; a null task fails
	     * at the begin callback in the same way.
	     */
	    @Override
	    public void onProgress(BaiduPCSFileTransferTask task, long transfered,
	            long total) {
	    	
	    	try {
	    	try {
	    		Log.info(LOG_TAG, "FileUploadTaskListener -- onProgress--pec-- "+transfered*100/total+"--"+(task != null ? task.getFileName()+task.getCurrentState():"task nullmsg"));
	    		
	    		ProxyListener.getInstance(context).beginUploadCallback(task.getmLocalPath());
	    		if(isFirstProcessing){
	    			isFirstProcessing = false;
	    		}

	    		NetDiskDataManager.getInstance().updateUploadTaskProgressRate(context, localPath, transfered, total);
            ProxyListener.getInstance(context).uploadRateCallback(localPath, transfered,total);
	    	} catch (Exception e) {

				Log.error(LOG_TAG , 
	    		        Thread.currentThread().getStackTrace()[2].getLineNumber()+" onProgress -- exception --"+e.getMessage());
			} 
	    	} catch (Exception e) {
	    		Log.error("log exception is "+e.getMessage());
	    	}
	    }
	}
	
	
	
	/**
	 * Listener bound to one download's local and server paths. Database writes and callbacks are
	 * keyed by serverPath, while localPath records where the file was saved and is passed to the
	 * media scan.
	 */
	class FileDownloadTaskListener implements BaiduPCSFileTaskListener{
		Context context;
		String localPath = null;
		String serverPath = null;
		boolean isFirstProcessing = true;
		
	    public FileDownloadTaskListener(Context context,String localPath , String serverPath) {
	    	if( context instanceof Activity ){
		    	this.context = context.getApplicationContext();
		    }else{
		    	this.context = context;
		    }
	        this.localPath = localPath;
	        this.serverPath = serverPath;
	    }

	    /**
	     * 这个方法返回了希望更新 progress 的间隔，单位毫秒。
	     */
	    @Override
	    public long progressInterval() {
	        return UPDATE_TASK_PROGRESS_PERIOD;
	    }

	    /**
	     * Codes 0, 39005, 31061 and 39004 count as success. Codes 31021 and 31022 put the record
	     * back to prepare (0) and report a network stop. Any other code marks the record as error
	     * (-1) and reports -1.
	     */
	    @Override
	    public void onStatus(BaiduPCSFileTransferTask task, int status,
	            String message) {

            try {
	    	Log.info(TAG ,"FileDownloadTaskListener -- onStatus--code-- "+
	                status+"--"+(task != null ? task.getFileName()+task.getCurrentState():"task nullmsg------"+message));
	    	
	    	Log.info(LOG_TAG ,"FileDownloadTaskListener -- onStatus--code-- "+
			                status+"--"+(task != null ? task.getFileName()+task.getCurrentState():"task nullmsg------"+message));

				// On success with a state other than 105: the local path is stored, the record
				// becomes finished (3) with a completion time for type 0, result 0 is sent and the
				// media scanner is told. With state 105 the record is set to pause (2) and no
				// result is sent. A null task throws here and ends in the catch, which reports -1.
				if(status == 0 || status == 39005 || status == 31061 || status == 39004){
                	//系统错误， 文件已存在 特殊处理
                	if(task.getCurrentState() != 105){
	                    NetDiskDataManager.getInstance().updateDownloadTaskPaths(context, localPath, serverPath);
	                	NetDiskDataManager.getInstance().updateDownloadTaskStatus(context, serverPath, 3);
	                    NetDiskDataManager.getInstance().updateTaskDate(context, serverPath, 0, System.currentTimeMillis());
	                    ProxyListener.getInstance(context).downloadResultCallback(serverPath, 0);
	                    updateFileMediaStore(context,localPath);
                	}else{
                		NetDiskDataManager.getInstance().updateDownloadTaskStatus(context, serverPath, 2);
                	}
                }else if(status == 31021 || status == 31022){
            		//31021 网络无连接，31022 网络连接超时
            		NetDiskDataManager.getInstance().updateDownloadTaskStatus(context, serverPath, 0);
            		ProxyListener.getInstance(context).stopTaskByNetReason(serverPath,0);
            		
            	}
                else{
                	Log.info(LOG_TAG , 
                	        Thread.currentThread().getStackTrace()[2].getLineNumber()+" onstatus -- updateDownloadTaskStatus  -- state --  TASK_STATE_ERROR");
                    NetDiskDataManager.getInstance().updateDownloadTaskStatus(context, serverPath, -1);
                    ProxyListener.getInstance(context).downloadResultCallback(serverPath, -1);
                    Logs.d(Thread.currentThread().getStackTrace()[2].getLineNumber(), status+message);
                }
                isFirstProcessing = true;
                // Removes the ended task from memory, so the next addDownloadTask for this server
                // path creates a new task.
                removeTaskIfFinished(context,serverPath,0);
			} catch (Exception e) {
				e.printStackTrace();
				Log.error(LOG_TAG , "the exception is "+e.getMessage());
				// Any exception reports -1 and skips removeTaskIfFinished, so the task stays in
				// memory.
				ProxyListener.getInstance(context).downloadResultCallback(serverPath, -1);
			}
                
	    }

	    /**
	     * Sends the begin callback, then stores and reports progress under serverPath; 500 of 2000
	     * bytes logs 25. If anything throws, such as the percentage division when total is 0, the
	     * catch still passes the raw transfered and total to the rate callback, but the database
	     * is not updated.
	     */
	    @Override
	    public void onProgress(BaiduPCSFileTransferTask task, final long transfered,
	            long total) {
	    	
	    	try {
	    		Log.info(LOG_TAG, "FileDownloadTaskListener -- onProgress--pec-- "+transfered*100/total+"--"+(task != null ? task.getFileName()+task.getCurrentState():"task nullmsg"));
	    		
	    		// A failing begin callback is contained here, so the progress is still stored and
	    		// reported.
	    		try {
	    	    	ProxyListener.getInstance(context).beginDownloadCallback(serverPath);
				} catch (Exception e) {
					e.printStackTrace();
				}
	    	
	    	if(isFirstProcessing){
    			isFirstProcessing = false;
    		}
	    	NetDiskDataManager.getInstance().updateDownloadTaskProgressRate(context, serverPath, transfered,total);
	    	ProxyListener.getInstance(context).downloadRateCallback(serverPath, transfered, total);
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    		ProxyListener.getInstance(context).downloadRateCallback(serverPath, transfered, total);
			}
	    }
	}

}
