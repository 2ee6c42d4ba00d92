/*
 * Acts as a process-wide singleton front end for file transfer tasks. It holds one static task
 * processor and mirrors each queue operation into the task database. initialize stores the
 * context, clamps the thread counts, builds a thread-pool processor, sets token and account, then
 * reloads saved tasks from the database into that processor. Most public operations log and return
 * when the processor is null, so the client must first be created through the argument-taking
 * getInstance, and destroy tears it down. Bulk pause, resume, start and remove calls first rewrite
 * task rows in the database through a type filter, then call the processor.
 */
package com.baidu.pcs;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;

import com.baidu.pcs.file.BaiduPCSFileDBHandler;
import com.baidu.pcs.file.BaiduPCSFileTaskListener;
import com.baidu.pcs.file.BaiduPCSFileTaskProcessorInterface;
import com.baidu.pcs.file.BaiduPCSTaskDBHandler;
import com.baidu.pcs.file.BaiduPCSTaskDBManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BaiduPCSFileClient {
	private static final String TAG = "TaskManager";
	/**
	 * A count is kept only if it is strictly greater than MIN and strictly less than MAX, so only
	 * 1 and 2 survive; any other value is replaced by DEFAUL_THREAD_COUNT.
	 */
	public static final int				DEFAUL_THREAD_COUNT			= 3;
	public static final int				DEFAUL_THREAD_COUNT_MAX		= 3;
	public static final int				DEFAUL_THREAD_COUNT_MIN		= 0;
	private static BaiduPCSFileClient	mTaskManager			= null;
	/**
	 * Static and shared by every instance; set during initialize and passed to the database
	 * helpers.
	 */
	static Context								mIdContext		= null;
	
	static BaiduPCSFileTaskProcessorInterface	fileTaskProcessor;
	private boolean								hasAlreadyInited	= false;
	private Object					mDeleteLock = new Object();
	/**
	 * Written together under mDeleteLock by removeAllTask and read without the lock by
	 * startFileTaskList; volatile makes each write visible to other threads.
	 */
	private static volatile long							DELETE_TIME = 0;
	private static volatile BaiduPCSActionInfo.TaskType		DELETE_TASK_TYPE		= BaiduPCSActionInfo.TaskType.ALL;
	
	/**
	 * Runs the handler teardown on a new thread after a 100 ms sleep, so the caller returns at
	 * once; interruption or IOException is only printed.
	 */
	private void destroyDB() {
		new Thread(new  Runnable(){
			public void run() {
				try {
					BaiduPCSLog.i(TAG, "waiting to destroy DB");
					Thread.sleep(100);
					BaiduPCSTaskDBHandler.getInstance(mIdContext).destroy();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	//---------------------- about create process
	
	static BaiduPCSFileClient getInstance() {
		// The class-level lock makes concurrent callers share one instance. The closed flag is
		// reset on every call, even when the instance already exists.
		synchronized (BaiduPCSFileClient.class) {
			if (mTaskManager == null) {
				mTaskManager = new BaiduPCSFileClient();
			}
			BaiduPCSFileTransferTask.setFileClientClosed(false);
			return mTaskManager;
		}
	}
	
	/**
	 * The arguments are used only when no instance exists yet; an existing instance is returned
	 * unchanged and the arguments are ignored.
	 */
	static BaiduPCSFileClient getInstance(Context context, int downloadThreadCount, 
			int uploadThreadCount, String accessToken, String accountId ) {
		
		synchronized (BaiduPCSFileClient.class) {
			// Only logs when earlier state was not cleared; initialization still goes ahead.
			if (isDestroryed() == false){
				BaiduPCSLog.e(TAG, "你必须调用BaiduPCSClient.destroyBaiduPCSFileClient()清除上次的任务队列之后之后，再进行本次初始化");
			}
			
			if (mTaskManager == null) {
				mTaskManager = new BaiduPCSFileClient();
				mTaskManager.initialize(context, downloadThreadCount, uploadThreadCount, accessToken, accountId);
			}
			return mTaskManager;
		}
	}
	
	private void initialProcessor(Context context, int downloadThreadCount, int uploadThreadCount ) {

		mIdContext = context;
		BaiduPCSCommon.getInstance().setContext(mIdContext);
		
		int getDownladThreadCount = downloadThreadCount;
		// Example: 5 is at least MAX, so 3 is used; 2 is kept; 0 is at most MIN, so 3 is used.
		if (downloadThreadCount <= DEFAUL_THREAD_COUNT_MIN || downloadThreadCount >= DEFAUL_THREAD_COUNT_MAX){
			BaiduPCSLog.d(TAG, "thread count must gt:" + DEFAUL_THREAD_COUNT_MIN + "and le:" + DEFAUL_THREAD_COUNT_MAX  + " so set default:" + DEFAUL_THREAD_COUNT);
			getDownladThreadCount = DEFAUL_THREAD_COUNT;
		}
		
		int getUploadThreadCount = uploadThreadCount;
		if (uploadThreadCount <= DEFAUL_THREAD_COUNT_MIN || uploadThreadCount >= DEFAUL_THREAD_COUNT_MAX){
			BaiduPCSLog.d(TAG, "thread count must gt:" + DEFAUL_THREAD_COUNT_MIN + "and le:" + DEFAUL_THREAD_COUNT_MAX  + " so set default:" + DEFAUL_THREAD_COUNT);
			getUploadThreadCount = DEFAUL_THREAD_COUNT;
		}

		fileTaskProcessor = new BaiduPCSThreadPoolFileTaskProcessor(getDownladThreadCount, getUploadThreadCount);
	}
	
	private void initialTokenAndTaskDB(String accessToken, String accountId) {
		
		// initialProcessor has already assigned a new processor, so this stop, destroy and init
		// cycle runs on it before saved tasks are loaded into it.
		if (fileTaskProcessor != null) {
			fileTaskProcessor.stop();
			fileTaskProcessor.destroy();
			fileTaskProcessor.init();
		}
		
		BaiduPCSCommon.getInstance().setAccessToken(accessToken);
		BaiduPCSCommon.getInstance().setAccountID(accountId);
		// The account ID is read back from the common holder just set, then used to restore that
		// account's tasks into the processor.
		BaiduPCSFileDBHandler.getInstance().initTasksFromDB(BaiduPCSCommon.getInstance().getAccountID(), mIdContext, fileTaskProcessor);
	}
	
	private static boolean isDestroryed() {
		// Returns true only when the singleton is null and the common holder has an empty account
		// ID, an empty access token and a null context.
		return mTaskManager == null && BaiduPCSCommon.getInstance().getAccountID().equalsIgnoreCase("")
				&& BaiduPCSCommon.getInstance().getAccessToken().equalsIgnoreCase("")
				&& BaiduPCSCommon.getInstance().getContext() == null;
	}
	
	void initialize(Context context, int downloadThreadCount, int uploadThreadCount, 
			String accessToken, String accountId) {
		
		// Order matters: initialTokenAndTaskDB loads tasks into fileTaskProcessor, so the
		// processor must be built first.
		BaiduPCSFileTransferTask.setFileClientClosed(false);
		initialProcessor(context, downloadThreadCount, uploadThreadCount);
		initialTokenAndTaskDB(accessToken, accountId);
	}
	
	@Deprecated
	public void initializeTasks(String accessToken, 
			String accountId) {
		BaiduPCSLog.e(TAG, "initializeTasks 函数已废弃掉，如果想重新初始化，可以使用initializeAndGetBaiduPCSFileClient来重新创建 ");
	}

	@Deprecated
	public void resetAlreadyInitedFlag() {
		// Only clears the flag and logs; no initialization is repeated.
		hasAlreadyInited = false;
		BaiduPCSLog.e(TAG, "resetAlreadyInitedFlag 函数已废弃掉，如果想重新初始化，可以使用initializeAndGetBaiduPCSFileClient来重新创建 ");
	}
	
	public boolean hasActiveTask() {
		if(fileTaskProcessor == null){
			BaiduPCSLog.i(TAG, "hasActiveTask fileTaskProcessor ==null . you must call initialize first");
			// Unlike the other operations, this one throws instead of logging and returning.
			throw new IllegalStateException("fileTaskProcessor is null");
		}
		return fileTaskProcessor.hasActiveTask();
	}
	

	/**
	 * Stops and drops the processor, marks transfer tasks as closed, clears the common holder and
	 * frees SQLite memory. Nulling the singleton lets the next argument-taking getInstance create
	 * and initialize a fresh client.
	 */
	void destroy() {
		if (fileTaskProcessor != null) {
			fileTaskProcessor.stop();
			fileTaskProcessor.destroy();
			fileTaskProcessor = null;
		}
		BaiduPCSFileTransferTask.setFileClientClosed(true);
		BaiduPCSCommon.getInstance().destroy();
        SQLiteDatabase.releaseMemory();
		 
		hasAlreadyInited = false;
		mTaskManager = null;
		try {
			BaiduPCSTaskDBHandler.getInstance(mIdContext).destroy();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public Context getContext() {
		return mIdContext;
	}

	public ArrayList<BaiduPCSFileTransferTask> getFileTaskListFromDb(
			String accountID, BaiduPCSFileTaskListener taskHandler) {
		return BaiduPCSFileDBHandler.getInstance().getFileTaskListFromDb(
				accountID, mIdContext, taskHandler);
	}
	
	public List<BaiduPCSFileTransferTask> getMemoryFileTaskList() {
		if(fileTaskProcessor == null){
			BaiduPCSLog.i(TAG, "getMemoryFileTaskList fileTaskProcessor ==null . you must call initialize first");
			// Returns null rather than an empty list when not initialized.
			return null;
		}
		return fileTaskProcessor.getFileTaskList();
	}
	/**
	 * 对id为taskId的任务进行暂停
	 * @param taskId
	 */
	public void pauseTask(long taskId) {
		if(fileTaskProcessor == null){
			BaiduPCSLog.i(TAG, "pauseTask fileTaskProcessor ==null . you must call initialize first");
			return;
		}
		fileTaskProcessor.pauseTask(taskId);
	}
	
	public void removeAllTask(BaiduPCSActionInfo.TaskType pauseTaskType) {
		if(fileTaskProcessor == null){
			BaiduPCSLog.i(TAG, "removeAllTask fileTaskProcessor ==null . you must call initialize first");
		} else {
			synchronized(mDeleteLock) {
				// The timestamp and type are recorded before any deletion, so a startFileTaskList
				// that began earlier can drop tasks of this type.
				DELETE_TIME = SystemClock.uptimeMillis();
				DELETE_TASK_TYPE = pauseTaskType;
			}
			String selection = null;
			String [] selectionArgs = null;
			if (pauseTaskType != null) {
				switch (pauseTaskType) {
				// ALL leaves the selection null, so the delete gets no type filter.
				case ALL:
					selection = null;
					break;
				// Types 1 and 3 are treated as download and 0 and 2 as upload; the same mapping
				// appears in every filter below and in startFileTaskList.
				case DOWNLOAD:
					selection 	= "type=? OR type=?";
					selectionArgs = new String [] {String.valueOf(1),
							String.valueOf(3)};
					break;
				case UPLOAD:
					selection 	= "type=? OR type=?";
					selectionArgs = new String [] {String.valueOf(0),
							String.valueOf(2)};
					break;
				default:
					break;
				}
				
				// In-memory tasks are removed first, then the matching database rows.
				fileTaskProcessor.removeAllTask(pauseTaskType);
				BaiduPCSTaskDBManager.deleteTask(mIdContext, selection, selectionArgs);
			} else {
				BaiduPCSLog.e(TAG,"pauseTaskType is null");
			}
		}
	}
	
	public void removeTask(long taskId) {
		if(fileTaskProcessor == null){
			BaiduPCSLog.i(TAG, "removeTask fileTaskProcessor ==null . you must call initialize first");
		} else {
			fileTaskProcessor.removeTask(taskId);
		}
	}

	protected void startAllTask() {
		if(fileTaskProcessor == null){
			BaiduPCSLog.i(TAG, "startAllTask fileTaskProcessor ==null . you must call initialize first");
		} else {
			fileTaskProcessor.start();
		}
	}

	public void startAllTask(BaiduPCSActionInfo.TaskType pauseTaskType) {
		if(fileTaskProcessor == null){
			BaiduPCSLog.i(TAG, "startTask fileTaskProcessor ==null . you must call initialize first");
			return;
		} 
		if (pauseTaskType != null) {
			
			
			String selection;
			String [] selectionArgs;
			switch (pauseTaskType) {
			case ALL:
				// Rows in state 105 or 106 are moved to state 100 before the processor starts
				// them; DOWNLOAD and UPLOAD also filter by type.
				selection 	= "(state=? OR state=? )";
				selectionArgs = new String [] {String.valueOf(105), 
						String.valueOf(106) };
				break;
			case DOWNLOAD:
				selection 	= "(state=? OR state=? )" +
								" AND (type=? OR type=? )" ;
				selectionArgs = new String [] { String.valueOf(105), 
						String.valueOf(106), String.valueOf(1),
						String.valueOf(3)};
				break;
			case UPLOAD:
				selection 	= "(state=? OR state=? )" + 
								" AND (type=? OR type=? )" ;
				selectionArgs = new String [] { String.valueOf(105), 
						String.valueOf(106), String.valueOf(0),
						String.valueOf(2)};
				break;
			// Any other type gets the ALL filter.
			default:
				selection 	= "(state=? OR state=? )";
				selectionArgs = new String [] {String.valueOf(105), 
						String.valueOf(106) };
				break;
			}
			BaiduPCSTaskDBManager.updateTask(mIdContext, String.valueOf(100), 
					"state", selection, selectionArgs);
			fileTaskProcessor.startAllTask(pauseTaskType);
		}else {
			BaiduPCSLog.e(TAG,"pauseTaskType is null");
		}
	}
	
	public long startFileTask(Context  context, BaiduPCSFileTransferTask task) {
		if(fileTaskProcessor == null){
			BaiduPCSLog.i(TAG, "startFileTask fileTaskProcessor ==null . you must call initialize first");
			return -1;
		}
		
		if (task == null) {
			BaiduPCSLog.i(TAG, "startFileTask failed.  task == null");
			return -1;
		}
		
		if (context == null){
			BaiduPCSLog.i(TAG, "startFileTask failed.  context == null");
			return -1;
		}
		
		// The row is written before the processor sees the task, so a rejected task is rolled back
		// below by deleting the row under the task's own id.
		BaiduPCSTaskDBManager.createTask(context, task);
		// A result of -1 means the processor rejected the task; it is then neither started nor
		// kept in the database.
		long taskId = fileTaskProcessor.addTaskWithCheck(task);
        if (taskId != -1L)
        {
            fileTaskProcessor.startTask(taskId);
        } else {
        	BaiduPCSTaskDBManager.deleteTask(context, task.getmTaskId());
        }
		
		return taskId;
	}
	
	public long startFileTaskWithNoCheck(Context  context, BaiduPCSFileTransferTask task) {
		if(fileTaskProcessor == null){
			BaiduPCSLog.i(TAG, "startFileTask fileTaskProcessor ==null . you must call initialize first");
			return -1;
		}
		
		if (task == null) {
			BaiduPCSLog.i(TAG, "startFileTask failed.  task == null");
			return -1;
		}
		
		if (context == null){
			BaiduPCSLog.i(TAG, "startFileTask failed.  context == null");
			return -1;
		}
		
		// Unlike startFileTask, there is no rejection check and no rollback; whatever id addTask
		// returns is started.
		BaiduPCSTaskDBManager.createTask(context, task);
		long taskId = fileTaskProcessor.addTask(task);
        fileTaskProcessor.startTask(taskId);
        	
		return taskId;
	}
		
	public void startFileTaskList(Context  context, List<BaiduPCSFileTransferTask> tasks) {
		if(fileTaskProcessor == null){
			BaiduPCSLog.i(TAG, "startFileTaskList fileTaskProcessor ==null . you must call initialize first");
			return;
		}
		
		if (context == null){
			BaiduPCSLog.i(TAG, "startFileTask failed.  context == null");
			return;
		}
		
		if (tasks == null) {
			BaiduPCSLog.i(TAG, "startFileTask failed.  tasks == null");
			return;
		}
		// Taken before the rows are inserted, so any removeAllTask with a later timestamp counts
		// against this list.
		long curTime = SystemClock.uptimeMillis();
		BaiduPCSTaskDBManager.createTaskList(context, tasks);
		for(int i = 0; i < tasks.size(); i++) {
			BaiduPCSFileTransferTask task = tasks.get(i);
			if(task != null){
				// a removeAllTask call made after this list was started drops the matching tasks
				if(curTime < DELETE_TIME) {
					int taskType = task.getmType();
					// For ALL or any type outside DOWNLOAD and UPLOAD, the rest of the list is
					// abandoned.
					if(DELETE_TASK_TYPE == BaiduPCSActionInfo.TaskType.ALL) {
						return;
					} else if (DELETE_TASK_TYPE == BaiduPCSActionInfo.TaskType.DOWNLOAD) {
						// 下载任务已被删除
						if(taskType == 1 ||
								taskType == 3) {
							continue;
						}
					} else if (DELETE_TASK_TYPE == BaiduPCSActionInfo.TaskType.UPLOAD) {
						if(taskType == 0 ||
								taskType == 2) {
							continue;
						}
					} else {
						return;
					}
				}
				long taskId = fileTaskProcessor.addTaskWithCheck(task);
				if (taskId != -1L)
				{
					// New tasks from a list go through firstStartTask rather than startTask.
					fileTaskProcessor.firstStartTask(taskId);
				} else {
					// A rejected task's row, inserted by createTaskList above, is deleted.
					BaiduPCSTaskDBManager.deleteTask(context, task.getmTaskId());
				}
			} else {
				BaiduPCSLog.i(TAG, "tasks get "+  i +" is null");
			}
		}
		
	}
	
	public void startTask(long taskId) {
		if(fileTaskProcessor == null){
			BaiduPCSLog.i(TAG, "startTask fileTaskProcessor ==null . you must call initialize first");
			return;
		}
		fileTaskProcessor.startTask(taskId);
	}	

	public void stop() {
		if(fileTaskProcessor == null){
			BaiduPCSLog.i(TAG, "stop fileTaskProcessor ==null . you must call initialize first");
			return;
		}
		// Stopping only pauses every task; the processor itself is kept.
		pauseAllTasks(BaiduPCSActionInfo.PauseTaskType.ALL);
	}

	public void pauseAllTasks(BaiduPCSActionInfo.PauseTaskType pauseTaskType) {
		if(fileTaskProcessor == null){
			BaiduPCSLog.i(TAG, "pauseTask fileTaskProcessor ==null . you must call initialize first");
			return;
		} 
		
		if (pauseTaskType != null) {
			String selection;
			String [] selectionArgs;
			switch (pauseTaskType) {
			case ALL:
				// Rows in state 100 or 104 are set to 105, narrowed by type for DOWNLOAD and
				// UPLOAD.
				selection 	= "(state=? OR state=?)";
				selectionArgs = new String [] {String.valueOf(100), 
						String.valueOf(104) };
				break;
			case DOWNLOAD:
				selection 	= "(state=? OR state=?)" +
								" AND (type=? OR type =? )" ;
				selectionArgs = new String [] { String.valueOf(100), 
						String.valueOf(104), String.valueOf(1),
						String.valueOf(3)};
				break;
			case UPLOAD:
				selection 	= "(state=? OR state=?)" + 
								" AND (type=? OR type =? )" ;
				selectionArgs = new String [] { String.valueOf(100), 
						String.valueOf(104), String.valueOf(0),
						String.valueOf(2)};
				break;
			default:
				selection 	= "(state=? OR state=?)";
				selectionArgs = new String [] {String.valueOf(100), 
						String.valueOf(104) };
				break;
			}
			BaiduPCSTaskDBManager.updateTask(mIdContext, String.valueOf(105),
					"state", selection, selectionArgs);
			
			// The database is updated before the processor pauses its in-memory tasks.
			fileTaskProcessor.pauseAllTasks(pauseTaskType);
		} else {
			BaiduPCSLog.e(TAG,"pauseTaskType is null");
		}

	}

	public void resumeAllTask(BaiduPCSActionInfo.PauseTaskType pauseTaskType) {
		if(fileTaskProcessor == null){
			BaiduPCSLog.i(TAG, "startTask fileTaskProcessor ==null . you must call initialize first");
			return;
		} 
		if (pauseTaskType != null) {
			String selection;
			String [] selectionArgs;
			switch (pauseTaskType) {
			case ALL:
				// Only rows in state 105 go back to 100; rows in 106 are left as they are, unlike
				// startAllTask.
				selection 	= "state=? ";
				selectionArgs = new String [] {String.valueOf(105)};
				break;
			case DOWNLOAD:
				selection 	= "state=? " +
								" AND (type=? OR type=? )" ;
				selectionArgs = new String [] { String.valueOf(105),
						String.valueOf(1),
						String.valueOf(3)};
				break;
			case UPLOAD:
				selection 	= "state=? " +
				" AND (type=? OR type=? )" ;
				selectionArgs = new String [] { String.valueOf(105),
						String.valueOf(0),
						String.valueOf(2)};
				break;
			default:
				selection 	= "state=? ";
				selectionArgs = new String [] {String.valueOf(105)};
				break;
			}
			BaiduPCSTaskDBManager.updateTask(mIdContext, String.valueOf(100),
					"state", selection, selectionArgs);
			fileTaskProcessor.resumeAllTask(pauseTaskType);
		}else {
			BaiduPCSLog.e(TAG,"pauseTaskType is null");
		}
		
		
	}
}
