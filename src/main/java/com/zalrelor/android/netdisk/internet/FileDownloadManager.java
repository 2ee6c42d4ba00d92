/*
 * Keeps one process-wide queue of Baidu PCS file downloads and the bookkeeping around it.
 * addDownloadTask records the task in NetDiskDataManager, registers the path in listenerMaps and
 * stateMaps, and hands a DownloadRunnable to NetPoolUtils. The runnable then reads stateMaps to
 * decide whether to download, writes the outcome back to the database and ProxyListener, and
 * unregisters the path. stopTask sets the path's stateMaps entry to true so a queued runnable
 * skips it, and asks the listener of the currently running path to stop. Paths that fail for
 * network reasons go into waitingTaskSet, and scheduleWaitingTask rebuilds that set from the
 * database and requeues each path.
 */
package com.zalrelor.android.netdisk.internet;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.baidu.pcs.BaiduPCSActionInfo;
import com.baidu.pcs.BaiduPCSClient;
import com.baidu.pcs.FileDownloader;
import com.zalrelor.android.netdisk.bean.TaskInfoBean;
import com.zalrelor.android.netdisk.controller.ProxyListener;
import com.zalrelor.android.netdisk.model.NetOperationImpl;
import com.zalrelor.android.netdisk.provider.NetDiskDataManager;
import com.zalrelor.android.netdisk.utils.FileUtils;
import com.zalrelor.android.netdisk.utils.Logs;
import com.zalrelor.android.netdisk.utils.SharedPreferenceUtils;
import com.zalrelor.android.netdisk.utils.SystemUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FileDownloadManager {
    
    /**
     * Created eagerly at class load; getInstance only refreshes the static context and default
     * listener before returning this same object.
     */
    private static FileDownloadManager manager = new FileDownloadManager();
    
    /**
     * Static and overwritten by each getInstance call, so every task queued afterwards, and
     * stopTask, use the latest context passed in.
     */
    private static Context mContext = null;
    
    /**
     * Created once, on the first getInstance call, with empty callbacks; this one instance is
     * shared by every task queued without a listener of its own.
     */
    private static FileDownloadListener defaultListener = null;

    /**
     * Keyed by server path (local path for batch tasks); a key here means the task is queued or
     * running, and a second add of the same key is rejected.
     */
    private HashMap<String, FileDownloadListener> listenerMaps = new HashMap<String, FileDownloadListener>();
    
    /**
     * A false value lets the queued runnable download; stopTask writes true, and the runnable then
     * takes its stop branch instead, as it also does when the entry is missing.
     */
    private HashMap<String,Boolean> stateMaps = new HashMap<String,Boolean>();

    /**
     * Paths to resume later: filled by network failures and by initialWaitingTask, and emptied by
     * stopTask and by initialWaitingTask.
     */
    private HashSet<String> waitingTaskSet = new HashSet<String>();

    /**
     * Set by each DownloadRunnable as it starts; stopTask compares it case-insensitively to decide
     * whether to interrupt a transfer that is in progress.
     */
    public String runningTask = "";

    private FileDownloadManager() {
    }

    public static FileDownloadManager getInstance(Context context) {
        // A context that is not an Application is swapped for its application context, so the
        // static field keeps the application context rather than the caller's.
        if(!(context instanceof Application)){
            mContext = context.getApplicationContext();
        }else{
            mContext = context;
        }
        if (defaultListener == null) {
            defaultListener = new FileDownloadListener(mContext) {

                @Override
                public void onProgress(String path, long current, long total) {
                    
                }

                @Override
                public void finishDownload(String path, boolean success) {
                    
                }

                @Override
                public void downloadResult(String path, int statusCode) {
                    
                }
                
                @Override
                public long progressInterval() {
                    return super.progressInterval();
                }
            };

        }
        return manager;
    }

    
    public Set<String> getDownLoadTasks() {
        return listenerMaps.keySet();
    }
    
    public void addDownloadTask(Context context,String path) {
        // A duplicate path is not queued again; it is reported through the default listener's
        // downloadResult with code 1.
        if(listenerMaps.containsKey(path)){
            defaultListener.downloadResult(path, 1);
        }else{
            // Writes status 0 and, when FileUtils yields a non-empty save path, stores that path
            // against the server path, all before the task is queued.
            NetDiskDataManager.getInstance().updateDownloadTaskStatus(context, path, 0);
            String filePath = FileUtils.getFileSaveAbsulatePath(context, path);
            if(!TextUtils.isEmpty(filePath)){
                NetDiskDataManager.getInstance().updateDownloadTaskPaths(context,filePath , path);
            
            }
            // The path enters stateMaps before the task is queued, so the runnable finds it marked
            // active when it reads stateMaps.
            listenerMaps.put(path, defaultListener);
            stateMaps.put(path, false);
            downloadFile(path, defaultListener);
        }
    }
    
    /**
     * Works like the two-argument overload, except that a null listener falls back to
     * defaultListener for both the duplicate report and the download.
     */
    public void addDownloadTask(Context context,String path,FileDownloadListener listener){
        if(listenerMaps.containsKey(path)){
            if (listener==null) {
                defaultListener.downloadResult(path, 1);
            }else{
                listener.downloadResult(path, 1);
            }
        }else{
            NetDiskDataManager.getInstance().updateDownloadTaskStatus(context, path, 0);
            String filePath = FileUtils.getFileSaveAbsulatePath(context, path);
            if(!TextUtils.isEmpty(filePath)){
                NetDiskDataManager.getInstance().updateDownloadTaskPaths(context,filePath , path);
            
            }
            stateMaps.put(path, false);
            if (listener==null) {
                listenerMaps.put(path, defaultListener);
                downloadFile(path, defaultListener);
            }else{
                listenerMaps.put(path, listener);
                downloadFile(path, listener);
            }
        }
    }
    
    /**
     * Batch tasks are keyed by localPath, so two batches with the same localPath can't be queued
     * together; no database row is written before queueing.
     */
    @Deprecated
    public void addBatchDownloadTask(Context context,List<String> remotePathList,String localPath) {
        if(listenerMaps.containsKey(localPath)){
            defaultListener.downloadResult(localPath, 1);
        }else{
            listenerMaps.put(localPath, defaultListener);
            stateMaps.put(localPath, false);
            downloadBatchFile(remotePathList, localPath, defaultListener);
        }
    }
    
    @Deprecated
    public void addBatchDownloadTask(Context context,List<String> remotePathList,String localPath,FileDownloadListener listener){
        if(listenerMaps.containsKey(localPath)){
            if (listener==null) {
                defaultListener.downloadResult(localPath, 1);
            }else{
                listener.downloadResult(localPath, 1);
            }
        }else{
            stateMaps.put(localPath, false);
            if (listener==null) {
                listenerMaps.put(localPath, defaultListener);
                downloadBatchFile(remotePathList, localPath, defaultListener);
            }else{
                listenerMaps.put(localPath,listener);
                downloadBatchFile(remotePathList, localPath, listener);
            }
        }
    }

    /**
     * Called by the runnables when they finish, whatever the outcome; waitingTaskSet is left as it
     * is.
     */
    public void removeDownloadTask(String path) {
        listenerMaps.remove(path);
        stateMaps.remove(path);
    }
    
    public void stopTask(String path) {
        // Only the task whose runnable is currently executing gets stopDownloading on its
        // listener; a queued task is stopped by the true written to stateMaps below, which its
        // runnable checks when it starts.
        if (runningTask.equalsIgnoreCase(path)) {
            FileDownloadListener listener =  listenerMaps.get(path);
            if (null != listener) {
                listener.stopDownloading();
            }
        }
        stateMaps.put(path,true);
        // Status 2 and the stop callback are written at once, even for a queued task whose
        // runnable has not run yet; when that runnable does run, it writes status 2 and calls back
        // again.
        NetDiskDataManager.getInstance().updateDownloadTaskStatus(mContext, path, 2);
        ProxyListener.getInstance(mContext).stopDownloadingCallback(path, 0);
        // Dropping the path here means a network-parked task that was stopped no longer counts as
        // waiting in the all-finished check in DownloadRunnable.
        waitingTaskSet.remove(path);
    
    }
    
    public void stopAllDownloadTask(Context context) {
        // stopTask reads mContext, so it is filled here when getInstance has never been called.
        if(mContext==null){
            mContext = context;
        }
        if (listenerMaps != null && listenerMaps.size()>0) {
            // Iterates a copy of the keys because download threads remove entries from
            // listenerMaps while this loop runs.
            Set<String> set = new HashSet<String>(listenerMaps.keySet());
            for (String path : set) {
                stopTask(path);
            }
        }
    }
    
    class DownloadRunnable implements Runnable {
        Context context = null;
        String path;
        FileDownloadListener listener;

        DownloadRunnable(Context context,String path, FileDownloadListener listener) {
            if (null!=context) {
                this.context = context;
            }
            this.path = path;
            this.listener = listener;
        }

        @Override
        public void run() {
            String task = path;
            // Recorded before anything else, so stopTask can reach this task's listener for the
            // whole run.
            runningTask = task;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            try {
                // When transport is not possible, the outer else branch parks the task in
                // waitingTaskSet with status 0 instead of failing it.
                if (SystemUtils.isCanTransportData(context)) {
                    // Downloads only when stateMaps holds false for the path; a true written by
                    // stopTask, or no entry at all, leads to the stop branch with status 2.
                    boolean isStopping = stateMaps.containsKey(task)&&!stateMaps.get(task);
                    if (isStopping) {
                        Logs.d(Thread.currentThread().getStackTrace()[2].getLineNumber(), task);
                        String savePath = FileUtils.getFileSaveAbsulatePath(context, task);
                        File file = new File(savePath);
                        boolean isCompleted = false;
                        // A non-empty local file at least as long as the size recorded for the
                        // server path counts as already downloaded: 1,000 bytes on disk against a
                        // recorded 1,000 finishes here with status 3 and no network call, while
                        // 600 bytes goes on to download.
                        if(file!=null && file.length()>0){
                            long size = NetDiskDataManager.getInstance().getSpecifiedFileByServerPath(context, task).getFileSize();
                            if(file.length()>=size){
                                isCompleted = true;
                            }
                            if(isCompleted){
                                NetDiskDataManager.getInstance().updateDownloadTaskPaths(context,savePath, task);
                                NetDiskDataManager.getInstance().updateDownloadTaskStatus(context, task, 3);
                                NetDiskDataManager.getInstance().updateTaskDate(context, task, 0, System.currentTimeMillis());
                                ProxyListener.getInstance(context).downloadResultCallback(task, 0);
                                removeDownloadTask(task);
                                // Returning here skips the all-finished check and the closing
                                // sleep, which only the other paths reach.
                                return;
                            }
                        }
                        FileDownloader downloader = new FileDownloader();
                        downloader.setAccessToken(SharedPreferenceUtils.getSettingItemString(mContext,"accessToken"));
                        // The listener, database status 1 and ProxyListener are all told of the
                        // start before the blocking downloadFile call, which reports progress
                        // through the same listener.
                        listener.beginDownload(task);
                        NetDiskDataManager.getInstance().updateDownloadTaskStatus(context, task, 1);
                        ProxyListener.getInstance(context).beginDownloadCallback(task);
                        BaiduPCSActionInfo.PCSSimplefiedResponse response;
                        response = downloader.downloadFile(task, savePath, listener);
                        // Clears the listener's stop state once the transfer returns; the default
                        // listener is a single object shared across tasks.
                        listener.resetStopFlag();
                        Logs.d(Thread.currentThread().getStackTrace()[2].getLineNumber(), null == response ? "null" : response.toString());
                        if (null != response) {
                            // Error 0 stores the save path, status 3 and a timestamp; -2 writes
                            // only status 2, with no callback; 31021 and -1 park the task in
                            // waitingTaskSet with status 0; any other code writes -1, calls back
                            // with -1 and passes the code to retryIfFailed.
                            if (0 == response.errorCode) {
                                NetDiskDataManager.getInstance().updateDownloadTaskPaths(context,savePath, task);
                                NetDiskDataManager.getInstance().updateDownloadTaskStatus(context, task, 3);
                                NetDiskDataManager.getInstance().updateTaskDate(context, task, 0, System.currentTimeMillis());
                                ProxyListener.getInstance(context).downloadResultCallback(task, 0);
                            } else if (-2 == response.errorCode) {
                                NetDiskDataManager.getInstance().updateDownloadTaskStatus(context, task, 2);
                            } else if(31021 == response.errorCode){
                                waitingTaskSet.add(task);
                                NetDiskDataManager.getInstance().updateDownloadTaskStatus(context, task, 0);
                                ProxyListener.getInstance(context).stopTaskByNetReason(task, 0);
                            }else if(-1 == response.errorCode){
                                waitingTaskSet.add(task);
                                NetDiskDataManager.getInstance().updateDownloadTaskStatus(context, task, 0);
                                ProxyListener.getInstance(context).stopTaskByNetReason(task, 0);
                            }else {
                                NetDiskDataManager.getInstance().updateDownloadTaskStatus(context, task, -1);
                                ProxyListener.getInstance(context).downloadResultCallback(task, -1);
                                
                                NetOperationImpl.getInstance().retryIfFailed(mContext,response.errorCode);
                                Logs.d(Thread.currentThread().getStackTrace()[2].getLineNumber(), response.errorCode + response.message);
                            }
                        } else {
                            // A null response is treated as a failure with status -1, without
                            // calling retryIfFailed.
                            NetDiskDataManager.getInstance().updateDownloadTaskStatus(context, task, -1);
                            ProxyListener.getInstance(context).downloadResultCallback(task, -1);
                        }
                    
                    } else {
                        stateMaps.remove(task);
                        NetDiskDataManager.getInstance().updateDownloadTaskStatus(context, task, 2);
                        ProxyListener.getInstance(context).stopDownloadingCallback(task, 0);
                    }
                } else {
                    stateMaps.remove(task);
                    waitingTaskSet.add(task);
                    NetDiskDataManager.getInstance().updateDownloadTaskStatus(context, task, 0);
                    ProxyListener.getInstance(context).stopTaskByNetReason(task,0);
                }
            } catch (Exception e) {
                // Exceptions are printed and swallowed, so the cleanup below still unregisters the
                // task.
                e.printStackTrace();
            }
            removeDownloadTask(task);
            // taskAllFinished(2) fires only when no task is registered, none is waiting and
            // FileUploadManager reports no running upload.
            if (listenerMaps.size()<=0 && waitingTaskSet.size()<=0 && !FileUploadManager.getInstance(context).checkRunningTaskExist()) {
                ProxyListener.getInstance(context).taskAllFinished(2);
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runnable for the deprecated batch path: downloads all sources as one archive and reports
     * under the localPath key.
     */
    class DownloadBatchRunnable implements Runnable {
        Context context = null;
        List<String> sources;
        String path;
        FileDownloadListener listener;

        DownloadBatchRunnable(Context context,List<String> sources, String path, FileDownloadListener listener) {
            this.context = context;
            this.sources = sources;
            this.path = path;
            this.listener = listener;
        }

        @Override
        public void run() {
            // Uses the same stateMaps rule as DownloadRunnable, but has no transport check and no
            // already-on-disk check.
            boolean isStopping = stateMaps.containsKey(path)&&!stateMaps.get(path);
            if (isStopping) {
                Logs.d(Thread.currentThread().getStackTrace()[2].getLineNumber(), path);
                FileDownloader downloader = new FileDownloader();
                downloader.setAccessToken(SharedPreferenceUtils.getSettingItemString(mContext, "accessToken"));
                listener.beginDownload(path);
                NetDiskDataManager.getInstance().updateDownloadTaskStatus(context, path, 1);
                ProxyListener.getInstance(context).beginDownloadCallback(path);
                BaiduPCSClient api = getBaiduClient(context);
                api.setAccessToken(SharedPreferenceUtils.getSettingItemString(mContext,"accessToken"));
                // The archive name comes from the current time in milliseconds, so path serves
                // only as the task key, not as the file location; on success, this generated name
                // is what gets stored for the task.
                String localDir = FileUtils.getFileSavePath() + System.currentTimeMillis() + ".zip";
                BaiduPCSActionInfo.PCSSimplefiedResponse response = downloader.batchDownloadFiles(sources, localDir, listener);
                listener.resetStopFlag();
                Logs.d(Thread.currentThread().getStackTrace()[2].getLineNumber(),
                        null == response ? "null" : response.toString());
                if (null != response) {
                    if (0 == response.errorCode) {
                        NetDiskDataManager.getInstance().updateDownloadTaskPaths(context,localDir, path);
                        NetDiskDataManager.getInstance().updateDownloadTaskStatus(context, path, 3);
                        NetDiskDataManager.getInstance().updateTaskDate(context, path, 0, System.currentTimeMillis());
                        ProxyListener.getInstance(context).downloadResultCallback(path, 0);
                    }else if (-2 == response.errorCode) {
                        NetDiskDataManager.getInstance().updateDownloadTaskStatus(context, path, 2);
                    } else {
                        // Unlike single downloads, every non-zero code other than -2 is a failure
                        // here, and nothing goes to waitingTaskSet.
                        NetDiskDataManager.getInstance().updateDownloadTaskStatus(context, path, -1);
                        ProxyListener.getInstance(context).downloadResultCallback(path, -1);
                        NetOperationImpl.getInstance().retryIfFailed(mContext,response.errorCode);
                        Logs.d(Thread.currentThread().getStackTrace()[2].getLineNumber(), response.errorCode + response.message);
                    }
                }else{
                    NetDiskDataManager.getInstance().updateDownloadTaskStatus(context, path, -1);
                    ProxyListener.getInstance(context).downloadResultCallback(path, -1);
                }
            } else {
                stateMaps.remove(path);
                NetDiskDataManager.getInstance().updateDownloadTaskStatus(context, path, 2);
                ProxyListener.getInstance(context).stopDownloadingCallback(path, 0);
            }
            // No all-finished check follows a batch, unlike in DownloadRunnable.
            removeDownloadTask(path);
        }
    }

    /**
     * Queues the task without touching the maps, so a path with no false entry in stateMaps takes
     * the runnable's stop branch.
     */
    public void downloadFile(String path, FileDownloadListener listener) {
        DownloadRunnable downloadRunnable = new DownloadRunnable(mContext, path, listener);
        NetPoolUtils.executeDownload(downloadRunnable);

    }
    
    public void downloadBatchFile(List<String> remotePathList,String localPath , FileDownloadListener listener) {
        DownloadBatchRunnable downloadBatchRunnable = new DownloadBatchRunnable(mContext, remotePathList, localPath, listener);
        NetPoolUtils.executeDownload(downloadBatchRunnable);

    }
    
    /**
     * Rebuilds the set from the database's downloading rows and drops whatever the in-memory set
     * held before.
     */
    public void initialWaitingTask(Context context){
        waitingTaskSet.clear();
    	ArrayList<TaskInfoBean> list = NetDiskDataManager.getInstance().getDownloadingTasks(context);
        if(null != list && list.size() > 0){
            for(TaskInfoBean bean : list){
                waitingTaskSet.add(bean.getServerPath());
            }
        }
    }
    
    /**
     * Requeues every waiting path through addDownloadTask with a null listener, so each one uses
     * defaultListener, and paths already registered are reported with code 1 instead of being
     * queued twice; a copy is iterated because download threads add to the set.
     */
    public void scheduleWaitingTask(Context context){
        initialWaitingTask(context);
        if(null != waitingTaskSet && waitingTaskSet.size()>0){
            try{
                for(String path : new ArrayList<String>(waitingTaskSet)){
                    addDownloadTask(context, path,null);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }
    
    /**
     * 
     * description ：判断是否有任务正在运行或者等待运行
     */
    public boolean checkRunningTaskExist() {
        // Once a context is known, the answer comes only from the database's downloading rows;
        // listenerMaps is consulted only while mContext is still null.
        if (null != mContext) {
            ArrayList<TaskInfoBean> list = NetDiskDataManager.getInstance().getDownloadingTasks(mContext);
            if (null == list || list.size() <= 0) {
                return false;
            }else{
                return true;
            }
        } else if(listenerMaps.size()>0){
            return true;
        }else {
            return false;
        }
    }
	/**
	 * Uses the stored access token when one is present; otherwise it builds a client with the
	 * no-argument constructor.
	 */
	private BaiduPCSClient getBaiduClient(Context context){
		String token = SharedPreferenceUtils.getSettingItemString(context, "accessToken");
		if(!TextUtils.isEmpty(token)){
			return new BaiduPCSClient(context,token);
		}else{
			return new BaiduPCSClient();
		}
	}
}
