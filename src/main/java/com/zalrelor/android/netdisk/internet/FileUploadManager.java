/*
 * Queues local files for upload to the Baidu PCS store through one shared manager that hands each
 * path to NetPoolUtils' upload pool as an UploadRunnable. The keys of listenerMaps mark which
 * paths are queued or running. stateMaps holds a per-path stop flag that a runnable checks before
 * it starts. waitingTaskMap collects local-to-server path pairs to resume later;
 * initialWaitingTask fills it from the database, and runs cut short by the network add to it. Each
 * run writes its task status through NetDiskDataManager and reports begin, result and stop events
 * through ProxyListener. getInstance must be called first, because it sets the static context and
 * default listener that uploadFile and the runnables rely on.
 */
package com.zalrelor.android.netdisk.internet;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.baidu.pcs.BaiduPCSActionInfo;
import com.baidu.pcs.BaiduPCSClient;
import com.zalrelor.android.netdisk.bean.CommonFileInfoBean;
import com.zalrelor.android.netdisk.bean.TaskInfoBean;
import com.zalrelor.android.netdisk.controller.ProxyListener;
import com.zalrelor.android.netdisk.model.NetOperationImpl;
import com.zalrelor.android.netdisk.provider.NetDiskDataManager;
import com.zalrelor.android.netdisk.utils.FileUtils;
import com.zalrelor.android.netdisk.utils.Logs;
import com.zalrelor.android.netdisk.utils.SharedPreferenceUtils;
import com.zalrelor.android.netdisk.utils.SystemUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class FileUploadManager {

    /**
     * Created eagerly; the context and default listener are static and are only set by
     * getInstance, not by this constructor.
     */
    private static FileUploadManager manager = new FileUploadManager();
    /**
     * Keyed by local path; a key here is what addUploadTask treats as a duplicate, and
     * removeUploadTask drops it when a run ends.
     */
    private HashMap<String, FileUploadListener> listenerMaps = new HashMap<String, FileUploadListener>();
    /**
     * True means a stop was requested; run uploads only when the entry exists and is false, so
     * stopping a task still waiting in the pool makes it skip.
     */
    private HashMap<String, Boolean> stateMaps = new HashMap<String, Boolean>();
    /**
     * Local path to server target for tasks to resume; removeUploadTask leaves it alone, so
     * requeued tasks survive the end of their run.
     */
    private HashMap<String, String> waitingTaskMap = new HashMap<String, String>();
    private static Context mContext = null;
    /**
     * Path most recently started by a runnable; stopTask calls stopUploading only on the listener
     * of the path that matches this.
     */
    private String runningTask = "";

    /**
     * Shared fallback listener, built once from the first context passed to getInstance; its
     * callbacks do nothing except beginUpload, which defers to the base class.
     */
    private static FileUploadListener defaultListener = null;

    private FileUploadManager() {
    }

    /**
     * Every call replaces mContext, storing the application context, so a passed Activity is not
     * kept alive by the static field.
     */
    public static FileUploadManager getInstance(Context context) {
        if (!(context instanceof Application)) {
            mContext = context.getApplicationContext();
        } else {
            mContext = context;
        }

        if (defaultListener == null) {

            defaultListener = new FileUploadListener(context) {
                @Override
                public void onProgress(String aLocalPath, long aSizeHasSent, long aTotalSize) {
                }

                @Override
                public void beginUpload(String path) {
                    super.beginUpload(path);
                }

                @Override
                public void uploadResult(String path, int result) {

                }

                @Override
                public void finishUpload(String aLocalPath, boolean status) {

                }
            };
        }

        return manager;
    }

    /**
     * Returns the live key set of listenerMaps, which holds upload paths, so it changes as tasks
     * are added and runs finish.
     */
    public Set<String> getDownLoadTasks() {
        return listenerMaps.keySet();
    }

    /**
     * A path already in listenerMaps gets uploadResult(path, 2) and is not queued again; otherwise
     * the stored status is reset to 0, the stop flag cleared and the upload sent to the pool.
     */
    public void addUploadTask(Context mcontext, String path) {
        if (listenerMaps.containsKey(path)) {
            defaultListener.uploadResult(path, 2);
        } else {
            NetDiskDataManager.getInstance().updateUploadTaskStatus(mcontext, path, 0);
            stateMaps.put(path, false);
            listenerMaps.put(path, defaultListener);
            this.uploadFile(path, defaultListener);
        }
    }

    /**
     * Same as the two-argument form, but a null listener falls back to defaultListener both for
     * the duplicate report and for the upload.
     */
    public void addUploadTask(Context mcontext, String path, FileUploadListener listener) {
        if (listenerMaps.containsKey(path)) {
            if (listener == null) {
                defaultListener.uploadResult(path, 2);
            } else {
                listener.uploadResult(path, 2);
            }
        } else {
            NetDiskDataManager.getInstance().updateUploadTaskStatus(mcontext, path, 0);
            stateMaps.put(path, false);

            if (listener == null) {
                listenerMaps.put(path, defaultListener);
                this.uploadFile(path, defaultListener);
            } else {
                listenerMaps.put(path, listener);
                this.uploadFile(path, listener);
            }
        }

    }
    
    /**
     * Carries the server target to the runnable; here a duplicate is reported with result 1 rather
     * than 2. scheduleWaitingTask queues resumed tasks through this form with a null listener.
     */
    public void addUploadTask(Context mcontext, String path,String servePath, FileUploadListener listener) {
        if (listenerMaps.containsKey(path)) {
            if (listener == null) {
                defaultListener.uploadResult(path, 1);
            } else {
                listener.uploadResult(path, 1);
            }
        } else {
             NetDiskDataManager.getInstance().updateUploadTaskStatus(mcontext, path, 0);
            stateMaps.put(path, false);

            if (listener == null) {
                listenerMaps.put(path, defaultListener);
                this.uploadFile(path, servePath, defaultListener);
            } else {
                listenerMaps.put(path, listener);
                this.uploadFile(path, servePath, listener);
            }
        }

    }

    /**
     * Leaves waitingTaskMap untouched, so a task a run has requeued stays resumable.
     */
    public void removeUploadTask(String path) {
        listenerMaps.remove(path);
        stateMaps.remove(path);
    }

    /**
     * Uses the static mContext. It sets the stop flag only when the path already has an entry, and
     * writes status 2 and the stop callback only when the path is the running one.
     */
    @Deprecated
    public void stopTask(String path) {
        if (listenerMaps.containsKey(path)) {
            if (runningTask.equals(path)) {
                FileUploadListener listener = listenerMaps.get(path);
                listener.stopUploading();
                NetDiskDataManager.getInstance().updateUploadTaskStatus(mContext, path, 2);
                ProxyListener.getInstance(mContext).stopUploadingCallback(path, 0);
            }
        }

        if (stateMaps.containsKey(path)) {
            stateMaps.put(path, true);
        }
        listenerMaps.remove(path);
        waitingTaskMap.remove(path);
    }
    
    /**
     * Only the running task's listener gets stopUploading; queued tasks are caught by the stop
     * flag when their runnable starts.
     */
    public void stopTask(Context context,String path) {
        if (listenerMaps.containsKey(path)) {
            if (runningTask.equals(path)) {
                FileUploadListener listener = listenerMaps.get(path);
                listener.stopUploading();
            }
        }

        // The flag is written even for unknown paths.
        stateMaps.put(path, true);
        // Status 2 and the stop callback are issued whether or not the path was ever queued.
        NetDiskDataManager.getInstance().updateUploadTaskStatus(context, path, 2);
        ProxyListener.getInstance(context).stopUploadingCallback(path, 0);
        listenerMaps.remove(path);
        waitingTaskMap.remove(path);
    }

    /**
     * Stops each path in listenerMaps; a path held only in waitingTaskMap is not removed from it
     * here.
     */
    public void stopAllUploadTask(Context mcontext) {
        if (listenerMaps != null && listenerMaps.size() > 0) {
            // stopTask removes entries from listenerMaps, so iterate over a copy
            for (String name : new ArrayList<String>(listenerMaps.keySet())) {
                stopTask(mcontext,name);
            }
        }
    }

    /**
     * Builds the runnable with the static mContext, so getInstance must have run; with no server
     * path, run picks a default target.
     */
    public void uploadFile(String path, FileUploadListener listener) {
        UploadRunnable runnable = new UploadRunnable(mContext, path, listener);
        NetPoolUtils.executeUpload(runnable);
    }
    
    public void uploadFile(String path, String servicePath, FileUploadListener listener) {
        UploadRunnable runnable = new UploadRunnable(mContext, path, servicePath, listener);
        NetPoolUtils.executeUpload(runnable);
    }

    /** 检查后台任务是否存在 */
    public boolean checkRunningTaskExist() {
        if (mContext != null) {
            ArrayList<TaskInfoBean> taskList = NetDiskDataManager.getInstance().getUploadingTasks(
                    mContext);
            if (taskList != null && taskList.size() > 0) {
                return true;
            }
        } else {
            if (listenerMaps.size() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rebuilds waitingTaskMap from the stored uploading tasks, keyed by local path; if two rows
     * share a local path, the later one's server path wins.
     */
    public void initialWaitingTask(Context context) {
        waitingTaskMap.clear();
        ArrayList<TaskInfoBean> taskList = NetDiskDataManager.getInstance().getUploadingTasks(
                context);
        if (taskList != null && taskList.size() > 0) {
            for (TaskInfoBean bean : taskList) {
                String localPath = bean.getLocalUrl();
                String serverPath = bean.getServerPath();
                waitingTaskMap.put(localPath, serverPath);
            }
        }
    }

    /**
     * Queues each waiting pair with the default listener; a path already in listenerMaps is
     * reported as a duplicate with result 1 instead of being queued twice. An exception ends the
     * loop for the remaining entries.
     */
    public void scheduleWaitingTask(Context context) {
        initialWaitingTask(context);
        if (waitingTaskMap != null && waitingTaskMap.size() > 0) {
            try {
                for (String localPath : waitingTaskMap.keySet()) {
                    String serverPath = waitingTaskMap.get(localPath);
                    addUploadTask(context, localPath, serverPath, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the client with the stored accessToken when it is non-empty, and otherwise with the
     * no-argument constructor; run then sets the token again either way.
     */
    private BaiduPCSClient getBaiduClient(Context context) {
        String aToken = SharedPreferenceUtils.getSettingItemString(context, "accessToken");
        if (!TextUtils.isEmpty(aToken)) {
            return new BaiduPCSClient(context, aToken);
        }
        return new BaiduPCSClient();
    }

    /**
     * Performs one upload attempt for one path on a pool thread and always ends by updating the
     * stored status and the callbacks.
     */
    class UploadRunnable implements Runnable {
        String path;
        Context context = null;
        FileUploadListener listener;
        String target;

        /**
         * A null context leaves the field null, and a null listener becomes defaultListener;
         * target stays null, so run builds the default target.
         */
        UploadRunnable(Context context, String path, FileUploadListener listener) {
            if (context != null) {
                this.context = context;
            }
            this.path = path;

            if (listener == null) {
                this.listener = defaultListener;
            } else {
                this.listener = listener;
            }
        }
        
        UploadRunnable(Context context, String path, String serverPath,FileUploadListener listener) {
            if (context != null) {
                this.context = context;
            }
            this.path = path;
            this.target = serverPath;

            if (listener == null) {
                this.listener = defaultListener;
            } else {
                this.listener = listener;
            }
        }

        @Override
        public void run() {
            // Recorded before the pause, so stopTask can reach this path's listener from this
            // point on.
            runningTask = path;
            try {
                Thread.sleep(10L);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            try {
                // When data transfer isn't allowed, the task is requeued through the branch near
                // the end instead of being treated as failed.
                if (SystemUtils.isCanTransportData(context)) {

                    // Uploads only if the stop flag is still false; a stopped task, or one with no
                    // flag, goes to the stop branch below.
                    if (stateMaps.containsKey(path) && !stateMaps.get(path)) {
                        Logs.d(Thread.currentThread().getStackTrace()[2].getLineNumber(), path);
                        // 从sp中获取
                        BaiduPCSClient scsClient = getBaiduClient(context);
                        String token = SharedPreferenceUtils.getSettingItemString(mContext,
                                "accessToken");
                        scsClient.setAccessToken(token);
                        listener.beginUpload(path);
                        NetDiskDataManager.getInstance().updateUploadTaskStatus(context, path, 1);

                        ProxyListener.getInstance(context).beginUploadCallback(path);
                        // For example, a local path whose file name is a.txt gets the fixed folder
                        // prefix followed by the name FileUtils.getFileName returns.
                        if (TextUtils.isEmpty(target)) {
                            target = "/apps/酷云/" + FileUtils.getFileName(path);
                        }
                        NetDiskDataManager instance = NetDiskDataManager.getInstance();
                        // Renames until NetDiskDataManager records no file at target, then saves
                        // the final name to the task before sending, so the stored task matches
                        // the uploaded path.
                        while(instance.isFileExist(context, target)>0){
                            target = FileUtils.renameServerPath(target);
                        }
                        instance.updateUploadTaskPaths(context, path, target);
                        // A missing local file is marked -1 and reported with -4; the early return
                        // skips the final cleanup, so the all-finished check does not run for this
                        // path.
                        if (!FileUtils.isFileExist(path)) {
                            NetDiskDataManager.getInstance().updateUploadTaskStatus(context, path, -1);
                            ProxyListener.getInstance(context)
                                    .uploadResultCallback(path, -4);
                            removeUploadTask(path);
                            return;
                        }
                        // The rename policy also asks the server to rename when the name clashes
                        // there.
                        BaiduPCSActionInfo.PCSFileInfoResponse response = scsClient.uploadFile(path,
                                target, listener, BaiduPCSActionInfo.PCSUploadSameNameFile.rename);
                       
                        // Clears the stop flag after every upload so a reused listener, such as
                        // the shared default, starts its next upload unstopped.
                        listener.resetStopFlag();
                        Logs.d(Thread.currentThread().getStackTrace()[2].getLineNumber(), response==null?"null":response.toString());
                        if (response != null) {
                            // Success: the returned file info is cached in both file tables, the
                            // status set to 3 and the date stamped before the callbacks fire.
                            if (response.status.errorCode == 0) {
                                CommonFileInfoBean result = new CommonFileInfoBean(
                                        response.commonFileInfo);
                                NetDiskDataManager.getInstance().insertCachedFiles(context,
                                        result);
                                NetDiskDataManager.getInstance().insertTypeFiles(context, result);
                                NetDiskDataManager.getInstance().updateUploadTaskStatus(context,
                                        path, 3);
                                NetDiskDataManager.getInstance().updateTaskDate(context, path,
                                        1, System.currentTimeMillis());
                                ProxyListener.getInstance(context).uploadResultCallback(path, 0);
                                ProxyListener.getInstance(context).fileUploadedToNotify(target,
                                        result);
                            } else if (-2 == response.status.errorCode) {
                                NetDiskDataManager.getInstance().updateUploadTaskStatus(context,
                                        path, 2);
                            } else if (31021 == response.status.errorCode) {
                                waitingTaskMap.put(path, target);
                                NetDiskDataManager.getInstance().updateUploadTaskStatus(context,
                                        path, 0);
                                ProxyListener.getInstance(context).stopTaskByNetReason(path, 0);
                            } else if (-1 == response.status.errorCode) {
                                if (!TextUtils.isEmpty(response.status.message) && response.status.message.equalsIgnoreCase("User stopped uploading")) {
                                    removeUploadTask(path);
                                    NetDiskDataManager.getInstance().updateUploadTaskStatus(context,
                                            path, 2);
                                    ProxyListener.getInstance(context).stopUploadingCallback(path, 0);
                                }else{
                                    waitingTaskMap.put(path, target);
                                    removeUploadTask(path);
                                    NetDiskDataManager.getInstance().updateUploadTaskStatus(context,
                                            path, 0);
                                    ProxyListener.getInstance(context).stopTaskByNetReason(path, 0);
                                }
                                
                            } else {
                                // Any other code is stored as -1, passed to the result callback
                                // and then to retryIfFailed.
                                NetDiskDataManager.getInstance().updateUploadTaskStatus(context,
                                        path, -1);
                                ProxyListener.getInstance(context).uploadResultCallback(path,
                                        response.status.errorCode);

                                NetOperationImpl.getInstance().retryIfFailed(mContext,
                                        response.status.errorCode);
                                Logs.d(Thread.currentThread().getStackTrace()[2].getLineNumber(),
                                        response.status.errorCode + response.status.message);
                            }
                        } else {
                            // A null response is reported as a failure with -1.
                            NetDiskDataManager.getInstance().updateUploadTaskStatus(context, path, -1);
                            ProxyListener.getInstance(context).uploadResultCallback(path, -1);
                        }

                    } else {
                        removeUploadTask(path);
                        NetDiskDataManager.getInstance().updateUploadTaskStatus(context, path, 2);
                        ProxyListener.getInstance(context).stopUploadingCallback(path, 0);
                    }
                } else {
                    // Requeued without a rename pass; with the two-path constructor, target may
                    // still be null here.
                    removeUploadTask(path);
                    waitingTaskMap.put(path, target);
                    NetDiskDataManager.getInstance().updateUploadTaskStatus(context, path, 0);
                    ProxyListener.getInstance(context).stopTaskByNetReason(path, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    // Guarded on its own so the failure callback still fires if the status write
                    // throws.
                    NetDiskDataManager.getInstance().updateUploadTaskStatus(context, path, -1);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                ProxyListener.getInstance(context).uploadResultCallback(path, -1);
            }

            // Runs even after an exception, which is reported as a failure with result -1.
            // Entries in waitingTaskMap survive this.
            removeUploadTask(path);
            // 上传队列中任务全部被清理，没有等待任务，且没有下载任务时，通知全部任务结束
            if (listenerMaps.size() <= 0 && waitingTaskMap.size() <= 0
                    && !FileDownloadManager.getInstance(context).checkRunningTaskExist()) {
                ProxyListener.getInstance(context).taskAllFinished(2);
            }

            try {
                Thread.sleep(10L);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
        }
    }
}
