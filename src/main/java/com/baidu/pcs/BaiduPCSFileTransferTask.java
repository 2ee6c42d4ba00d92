/*
 * Base class for file transfer tasks that implement Runnable: it holds one task's identity, paths,
 * size, offsets and state code, and leaves run() empty. Most setters change the in-memory field
 * and then write the same value to the task database through BaiduPCSTaskDBManager, unless the
 * static mFileClientClosed flag is set. start/pause/remove change the state and a pause flag, and
 * long-running work checks that flag through needQuit(). Progress and status reach an optional
 * BaiduPCSFileTaskListener, with a time-based throttle. sendHttpRequest retries an HTTP call and
 * records the live request so that a pause from another thread can abort it.
 */
package com.baidu.pcs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.baidu.pcs.common.BaiduSDKIdentityManager;
import com.baidu.pcs.common.IdentitySendManager;
import com.baidu.pcs.file.BaiduPCSFileDBHandler;
import com.baidu.pcs.file.BaiduPCSFileTaskListener;
import com.baidu.pcs.file.BaiduPCSTaskDBHandler;
import com.baidu.pcs.file.BaiduPCSTaskDBManager;

import java.io.File;
import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.net.ssl.SSLException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;

public abstract class BaiduPCSFileTransferTask extends BaiduPCSActionBase implements Runnable
{
    private static final String TAG = "TransferTask";
    
    /**
     * Values for mType; the path constructor and field default leave a task as an upload until
     * setmType or the database loader changes it.
     */
    public static final int TYPE_TASK_UPLOAD = 0;
    public static final int TYPE_TASK_DOWNLOAD = 1;
    public static final int TYPE_TASK_DIRECTORY_UPLOAD = 2;
    public static final int TYPE_TASK_DIRECTORY_DOWNLOAD = 3;
    
    /**
     * Values for mCurrentState; setTaskState also persists them with mExtraInfoNum, while the
     * WithoutUpdateDB variants change only the field.
     */
    public static final int STATE_TASK_PENDING = 100; // pending
    public static final int STATE_TASK_REQUEST = 101; // 发送请求前
    public static final int STATE_TASK_REQUEST_FAILED = 103; // 获取服务器文件或创建文件失败
    public static final int STATE_TASK_TRANSACTION = 104; // 文件数据传输中...
    public static final int STATE_TASK_TRANSACTION_PAUSE = 105; // 文件传输暂停
    public static final int STATE_TASK_TRANSACTION_FAILED = 106; // 文件传输失败
    public static final int STATE_TASK_CREATE = 107; // 文件读写\网络连接建立
    public static final int STATE_TASK_CREATE_FAILED = 109; // 文件读写\网络连接建立失败
    public static final int STATE_TASK_DONE = 110;// 任务完成
    public static final int STATE_TASK_CANCELLED = 112; // 文件操作被取消
    
    /**
     * Static, so one flag covers every task instance; while it is true, each DB-writing helper
     * below skips its write but still updates the in-memory field.
     */
    static boolean mFileClientClosed = false;
    /**
     * Candidate values for mExtraInfoNum, which setTaskState stores next to the state.
     */
    final static int EXTRAINFONUM_NO = 0;
    final static int EXTRAINFONUM_FILE_NOT_EXIST = 1;
    final static int EXTRAINFONUM_NO_REMOTE_SPACE = 2;
    final static int EXTRAINFONUM_NO_SDCARD_SPACE = 3;
    
    // incremented on each start
    final AtomicInteger mRunningOrWaitingTasks = new AtomicInteger(0);
    
    /**
     * Lower bound in milliseconds for the progress throttle; a smaller listener interval is raised
     * to this.
     */
    private static final long MINIMAL_INTERNAL = 1000;
    private static final long DEFAULT_INTERNAL = 2000;
    
    /**
     * is running or waiting
     */
    boolean isRunningOrWaiting() {
        
        // Returns true when the counter is 1 or more, which counts as already started, and logs
        // that the start should be skipped.
        boolean ret = true;
        
        if (mRunningOrWaitingTasks.get() >= 1) {
            
            BaiduPCSLog.i(TAG, "task already waiting,cancel startTask");
            
        } else {
        
            ret = false;
        }
        
        return ret;
    }
    
    /*
     * 通用数据区
     */
    protected Context mContext = null;
    protected long mTaskId = -1;
    protected int mType = TYPE_TASK_UPLOAD;
    protected String mLocalPath = "";
    protected String mRemotePath = "";
    protected String mFileName = "";
    
    protected String mDate = null;
    protected long mSize = 0;
    protected long mOffset = 0;
    
    /**
     * Volatile because pause() sets it from a caller thread while needQuit() and the notify
     * methods read it on the transfer thread.
     */
    protected volatile boolean mIsPause = false;
    
    protected long mOrignalOffset = 0;
    
    protected String mData1 = null;
    protected String mData2 = null;
    protected String mData3 = null;
    protected String mData4 = null;
    
    protected int mExtraInfoNum = 0;
    protected int mCurrentState = -1;
    
    /**
     * mStateLock covers state writes and their DB updates; mPauseLock covers writes of mIsPause.
     */
    protected Object mStateLock = new Object();
    protected Object mPauseLock = new Object();
    
    protected BaiduPCSFileTaskListener mFileTaskListener = null;
    
    /**
     * The request being executed, set and cleared by sendHttpRequest under mRequestLock so that
     * abortRequest can find it from another thread.
     */
    HttpRequestBase mRequest = null;
    protected Object mRequestLock = new Object();
    
    protected Lock mRunningTaskLock = new ReentrantLock();
    protected boolean mIsCancelledTask = false; // 是否cancel
    protected long mOrignalFileOffset = 0;
    /**
     * Stays -1 until setFileOffset or a setCurrentFileOffset variant assigns it;
     * getSubFileInfoListFromDB passes it to the database query.
     */
    private long mFileOffset = -1;
    
    /**
     * Describes one file or directory entry belonging to a directory task, with its own database
     * id, size, offset and done flag.
     */
    public static class SubFileInfo {
        public long id = -1;
        public String path = null;
        public boolean isDir = false;
        public long size = 0;
        public long offset = 0;
        public boolean isTaskDone = false;
        
        /**
         * @param isTaskDone 任务完成标识
         */
        public SubFileInfo(long id, String path, boolean isDir, long size, long offset, long isTaskDone) {
            
            this.id = id;
            this.path = path;
            this.isDir = isDir;
            this.size = size;
            this.offset = offset;
            // The flag arrives as a number, as a database column would give it; any value above 0
            // means done, so 1 gives true and 0 or a negative value gives false.
            this.isTaskDone = isTaskDone > 0 ? true : false;
            
        }
        
        /**
         * Leaves isTaskDone at its default of false.
         */
        public SubFileInfo(long id, String path, boolean isDir, long size, long offset) {
            
            this.id = id;
            this.path = path;
            this.isDir = isDir;
            this.size = size;
            this.offset = offset;
        }
        
    }
    
    protected int mDirectoryNamePosition = 0;
    
    protected boolean mRootPathIsDir = true;
    
    protected List<SubFileInfo> mSubFileInfoList = new ArrayList<SubFileInfo>();
    
    protected List<String> mFilterPath = new ArrayList<String>(0);
    
    /**
     * Records the index of the last '/' after one trailing slash is removed; for "/sdcard/photos/"
     * the path becomes "/sdcard/photos" and the position is 7. A path with no '/' leaves the
     * previous value unchanged.
     */
    protected void computerDirectoryNamePosition(String p_path) {
        
        String tmpPath = p_path;
        
        if (tmpPath.endsWith("/")) {
            
            tmpPath = tmpPath.substring(0, tmpPath.length() - 1);
        }
        
        if (tmpPath != null) {
            
            int pos = tmpPath.lastIndexOf("/");
            if (pos >= 0) {
                
                mDirectoryNamePosition = pos;
            }
            
        }
    }
    
    /**
     * Marks the task pending and clears the pause flag without a database write for the state, and
     * it also increments the start counter.
     */
    protected void firstStart() {
        
        mRunningOrWaitingTasks.getAndIncrement();
        
        synchronized (mStateLock) {
            this.mCurrentState = STATE_TASK_PENDING;
            
        }
        
        synchronized (mPauseLock) {
            
            mIsPause = false;
            
        }
    }
    
    /**
     * Like firstStart, but setTaskState also writes the pending state to the database.
     */
    protected void start() {
        
        mRunningOrWaitingTasks.getAndIncrement();
        
        // Pending is set before the pause flag is cleared, so a task is never seen unpaused while
        // still in its old state.
        setTaskState(STATE_TASK_PENDING);
        
        synchronized (mPauseLock) {
            
            mIsPause = false;
            
        }
    }
    
    /**
     * Same as start except the pending state stays in memory only.
     */
    protected void startWithoutUpdateDB() {
        
        mRunningOrWaitingTasks.getAndIncrement();
        
        setTaskStateWithoutUpdateDB(STATE_TASK_PENDING);
        
        synchronized (mPauseLock) {
            
            mIsPause = false;
            
        }
    }
    
    private void initState() {
        
    }
    
    /**
     * Reads the state without taking mStateLock, so the answer can lag a write that is happening
     * at the same moment.
     */
    public boolean taskRunning() {
        
        return mCurrentState == STATE_TASK_TRANSACTION;
    }
    
    public boolean taskNeedRun() {
        
        return (mCurrentState == STATE_TASK_PENDING);
    }
    
    /**
     * Every field comes from the current cursor row through
     * BaiduPCSTaskDBManager.loadTaskByCursor.
     */
    public BaiduPCSFileTransferTask(Context context, Cursor cursor) {
        
        initState();
        
        BaiduPCSTaskDBManager.loadTaskByCursor(context, this, cursor);
        
    }
    
    /**
     * Builds a new task from its two paths; the display name is taken from the local path by
     * BaiduPCSFileHelper.
     */
    public BaiduPCSFileTransferTask(Context context, String filepath, String remotepath) {
        
        mLocalPath = filepath;
        mRemotePath = remotepath;
        mFileName = BaiduPCSFileHelper.getFileName(mLocalPath);
        
        initState();
    }
    
    public File getFile() {
        
        return new File(getFilePath());
    }
    
    public String getFilePath() {
        
        return mLocalPath;
    }
    
    public String getFileName() {
        
        return mFileName;
    }
    
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("------- taskid:" + mTaskId).append(" filename:" + mFileName).append(" type:" + mType)
                .append(" state:" + mCurrentState).append(" size:" + mSize).append(" offset:" + mOffset)
                .append(" data1：" + mData1).append(" data2：" + mData2).append("------------");
        
        return sb.toString();
    }
    
    public final int getCurrentState() {
        return mCurrentState;
    }
    
    public int getExtraInfoNum() {
        return mExtraInfoNum;
    }
    
    public void setExtraInfoNum(int value) {
        this.mExtraInfoNum = value;
    }
    
    public final long getFileOffset() {
        return mFileOffset;
    }
    
    public final long getmTaskId() {
        return mTaskId;
    }
    
    public final void setmTaskId(long taskId) {
        this.mTaskId = taskId;
    }
    
    public final BaiduPCSFileTaskListener getFileTaskListener() {
        return mFileTaskListener;
    }
    
    public final void setFileTaskListener(BaiduPCSFileTaskListener fileListener) {
        this.mFileTaskListener = fileListener;
    }
    
    public final int getmType() {
        return mType;
    }
    
    public final void setmType(int type) {
        this.mType = type;
    }
    
    public final String getUploadSameNameFile() {
        return mUploadSameNameFile;
    }
    
    public final String getmLocalPath() {
        return mLocalPath;
    }
    
    public final void setmLocalPath(String localPath) {
        this.mLocalPath = localPath;
    }
    
    public final String getmRemotePath() {
        return mRemotePath;
    }
    
    public final void setmRemotePath(String remotepath) {
        this.mRemotePath = remotepath;
    }
    
    public final String getmDate() {
        return mDate;
    }
    
    public final void setmDate(String date) {
        this.mDate = date;
    }
    
    public final long getmSize() {
        return mSize;
    }
    
    public final void setmSize(long size) {
        this.mSize = size;
    }
    
    public final long getmOffset() {
        return mOffset;
    }
    
    public final void setmOffset(long offset) {
        this.mOffset = offset;
    }
    
    public final String getData1() {
        return mData1;
    }
    
    public final void setData1(String mData1) {
        this.mData1 = mData1;
    }
    
    public final String getData2() {
        return mData2;
    }
    
    public final void setData2(String mData2) {
        this.mData2 = mData2;
    }
    
    public final String getData3() {
        return mData3;
    }
    
    public final void setData3(String mData3) {
        this.mData3 = mData3;
    }
    
    public final String getData4() {
        return mData4;
    }
    
    public final void setData4(String mData4) {
        this.mData4 = mData4;
    }
    
    public void setFileName(String fileName) {
        this.mFileName = fileName;
    }
    
    public final void setFileOffset(long offset) {
        
        this.mFileOffset = offset;
    }
    
    public final void setCurrentState(int state) {
        
        this.mCurrentState = state;
        
    }
    
    /**
     * Updates the file offset and persists it with the file name as a string for this task's row;
     * the reset variant below also asks the DB manager to reset the stored MD5.
     */
    protected void setCurrentFileOffset(long offset, String fileName) {
        
        mFileOffset = offset;
        
        if (!mFileClientClosed) {
            
            BaiduPCSTaskDBManager.updateTask(mContext, this.mTaskId, Long.toString(mFileOffset), fileName);
        }
        
    }
    
    protected void setCurrentFileOffsetAndResetMD5(long offset, String fileName) {
        
        mFileOffset = offset;
        
        if (!mFileClientClosed) {
            
            BaiduPCSTaskDBManager.updateTaskAndResetMD5(mContext, this.mTaskId, Long.toString(mFileOffset), fileName);
        }
        
    }
    
    /**
     * Keeps mOffset and the database offset in step so a resumed task can continue from the stored
     * value.
     */
    protected void setCurrentOffset(long offset) {
        
        mOffset = offset;
        
        if (!mFileClientClosed) {
            
            BaiduPCSTaskDBManager.updateTaskOffset(mContext, this.mTaskId, mOffset);
        }
        
    }
    
    protected void setFileSize(long size) {
        
        this.mSize = size;
        
        if (!mFileClientClosed) {
            
            BaiduPCSTaskDBManager.updateTaskSize(mContext, this.mTaskId, mSize);
        }
    }
    
    /**
     * Writes the size of one sub-file, found by name and parent id, straight to the database and
     * leaves mSize unchanged.
     */
    protected void setFileSize(String name, long parentId, long size) {
        
        if (!mFileClientClosed) {
            
            BaiduPCSTaskDBManager.updateTaskSize(mContext, name, parentId, size);
        }
    }
    
    protected void setTaskState(int state) {
        
        // The lock guards both the field write and the database update, so the stored state
        // matches the one just set.
        synchronized (this.mStateLock) {
            this.mCurrentState = state;
            
            if (!mFileClientClosed) {
                
                BaiduPCSTaskDBManager.updateTaskState(mContext, this.mTaskId, state, mExtraInfoNum);
            }
        }
    }
    
    /**
     * Changes only the field, under the same lock as setTaskState, so the stored state can differ
     * from the current one until a later setTaskState call.
     */
    protected void setTaskStateWithoutUpdateDB(int state) {
        
        synchronized (this.mStateLock) {
            this.mCurrentState = state;
        }
        
    }
    
    /**
     * Updates a sub-file's stored state by name and parent id; mCurrentState is not changed.
     */
    protected void setTaskState(String fileName, long parentId, int state) {
        
        if (!mFileClientClosed) {
            
            BaiduPCSTaskDBManager.updateTaskState(mContext, fileName, parentId, state);
        }
    }
    
    /**
     * Sets this task's mOffset but writes to the row of the taskId argument, together with the
     * file id and size.
     */
    protected void setOffset(long taskId, long offset, long fileId, long size) {
        
        mOffset = offset;
        
        if (!mFileClientClosed) {
            
            BaiduPCSTaskDBManager.updateTaskOffset(mContext, taskId, offset, fileId, size);
        }
    }
    
    /**
     * Transfer loops stop when the task is paused or when the start counter is above 1, that is,
     * after a second start call; sendHttpRequest uses the same check to stop retrying.
     */
    protected boolean needQuit() {
        
        return (mIsPause || (mRunningOrWaitingTasks.get() > 1));
    }
    
    @Override
    public boolean equals(Object o) {
        
        if (o == null) {
            return false;
        }
        // Two tasks are equal when their task ids match; otherwise equality falls back to object
        // identity through super.equals.
        BaiduPCSFileTransferTask task = (BaiduPCSFileTransferTask) o;
        
        if (task.mTaskId == this.mTaskId) {
            
            // 任务id相同
            
            return true;
        } else {
            return super.equals(o);
        }
    }
    
    /**
     * Does nothing here; the transfer work belongs to subclasses that override it.
     */
    @Override
    public void run() {
        
    }
    
    /**
     * 通知进度
     * @param transfered
     * @param total
     */
    void notifyProgress(long transfered, long total) {
        
        // Reports nothing while paused, so the listener gets no progress after pause() has sent
        // its status.
        if (mIsPause) {
            
            return;
        }
        
        if (mFileTaskListener != null) {
            
            // Caps the reported value at the total, so 1200 of 1000 is reported as 1000 of 1000.
            if (transfered > total) {
                
                BaiduPCSLog.e(TAG, "任务当前完成大小大于总大小");
                
                transfered = total;
            }
            
            mFileTaskListener.onProgress(this, transfered, total);
            
        } else {
            
            BaiduPCSLog.e(TAG, "fileTaskListener is null");
        }
    }
    
    /**
     * Returns the time of the last report, which the caller passes back on its next call, so the
     * listener is called at most once per interval.
     */
    long notifyProgressWithInterval(long lastNotifyTime, long transfered, long total) {
        long tmpTime = lastNotifyTime;
        
        if (mIsPause) {
            return tmpTime;
        }
        
        if (mFileTaskListener != null) {
            
            // With a listener interval of 500 the interval becomes 1000; if the last report was at
            // 10000 ms, a call at 10800 reports nothing and returns 10000, while a call at 11200
            // reports and returns 11200.
            long internal = Math.max(mFileTaskListener.progressInterval(), MINIMAL_INTERNAL);
            
            long now = System.currentTimeMillis();
            if (now - lastNotifyTime > internal) {
                
                BaiduPCSLog.i(TAG, " -----onProgress------" + transfered + " " + total);
                
                if (transfered > total) {
                    
                    BaiduPCSLog.e(TAG, "任务当前完成大小大于总大小");
                    
                    transfered = total;
                }
                
                mFileTaskListener.onProgress(this, transfered, total);
                
                tmpTime = now;
                
            }
            
        }
        
        return tmpTime;
        
    }
    
    /**
     * 追加间隔，主要用于批量下载
     * @param lastNotifyTime
     * @param transfered
     * @param total
     * @return
     */
    long notifyBatchDownloadProgressWithInterval(long lastNotifyTime, long transfered, long total) {
        
        // Same throttle as notifyProgressWithInterval, but it still reports while paused and does
        // not cap transfered at total.
        long tmpTime = lastNotifyTime;
        
        if (mFileTaskListener != null) {
            
            long interval = mFileTaskListener.progressInterval();
            
            if (interval < MINIMAL_INTERNAL) {
                
                interval = MINIMAL_INTERNAL;
            }
            
            long now = System.currentTimeMillis();
            
            if (now - lastNotifyTime > interval) {
                
                BaiduPCSLog.i(TAG, " -----onProgress------" + transfered + " " + total);
                
                mFileTaskListener.onProgress(this, transfered, total);
                
                tmpTime = now;
                
            }
            
        }
        
        return tmpTime;
        
    }
    
    /**
     * Unthrottled batch report with no pause check and no capping.
     */
    void notifyBatchDownloadProgress(long transfered, long total) {
        
        if (mFileTaskListener != null) {
            
            mFileTaskListener.onProgress(this, transfered, total);
            
        } else {
            
            BaiduPCSLog.e(TAG, "fileTaskListener is null");
        }
        
    }
    
    /**
     * 通知状态
     * status: 0: canceled
     */
    void notifyStatus(int status, String message) {
        
        // Sends the listener the status it was given, except in the cases below where it is
        // replaced with 0.
        if (mFileTaskListener != null) {
            
            int new_status = status;
            
            // 暂停状态或者删除
            if (mIsPause || (mRunningOrWaitingTasks.get() > 1)) {
                
                BaiduPCSLog.i(TAG, "user pause");
                new_status = 0;
            } else if (getCurrentState() == STATE_TASK_DONE) {
                
                BaiduPCSLog.i(TAG, "task end");
                new_status = 0;
            }
            
            mFileTaskListener.onStatus(this, new_status, message);
            
        } else {
            
            BaiduPCSLog.e(TAG, "fileTaskListener is null");
        }
        
    }
    
    /**
     * The paused state is stored first, then the flag is raised so needQuit() stops the retry
     * loop, then the live request is aborted; notifyStatus then sends 0 because mIsPause is
     * already true.
     */
    protected void pause() {
        
        BaiduPCSLog.i(TAG, "pause---");
        
        setTaskState(STATE_TASK_TRANSACTION_PAUSE);
        
        synchronized (mPauseLock) {
            
            mIsPause = true;
            
        }
        
        abortRequest();
        
        notifyStatus(0, "task paused/deleted by user");
    }
    
    /**
     * Same order as pause(), but the paused state is not written to the database.
     */
    protected void pauseWithoutUpdateDB() {
        
        BaiduPCSLog.i(TAG, "pause---");
        
        setTaskStateWithoutUpdateDB(STATE_TASK_TRANSACTION_PAUSE);
        
        synchronized (mPauseLock) {
            
            mIsPause = true;
            
        }
        
        abortRequest();
        
        notifyStatus(0, "task paused/deleted by user");
    }
    
    /**
     * 不中止请求
     */
    protected void pauseWithNoRequestAbort() {
        
        // Sets the paused state and flag, but does not abort the live request or notify the
        // listener; the transfer stops only when it next checks needQuit().
        BaiduPCSLog.i(TAG, "pauseWithNoRequestAbort---");
        
        setTaskState(STATE_TASK_TRANSACTION_PAUSE);
        
        synchronized (mPauseLock) {
            
            mIsPause = true;
        }
        
    }
    
    /**
     * Does nothing when no request is stored; otherwise the abort runs on a new thread so the
     * caller of pause() does not wait for mRequestLock or for the abort itself.
     */
    private void abortRequest() {
        
        if (mRequest != null) {
            
            new Thread(new Runnable() {
                
                @Override
                public void run() {
                    
                    synchronized (mRequestLock) {
                        try {
                            // Checked again under the lock because sendHttpRequest may have
                            // finished and cleared the field after the outer check.
                            if (mRequest != null) {
                                
                                // Aborting makes the blocked execute call on the transfer thread
                                // fail, which ends that attempt.
                                mRequest.abort();
                                mRequest = null;
                            }
                        } catch (Exception e) {
                            BaiduPCSLog.i(TAG, "pause--------request abort failed : " + e.getMessage());
                        }
                        
                    }
                    
                }
            }).start();
            
        }
    }
    
    /**
     * Pauses first so the transfer stops and the listener is told, then deletes this task's
     * database row.
     */
    protected void remove() {
        
        BaiduPCSLog.i(TAG, "Task--------remove----");
        
        pause();
        
        removeTask();
    }
    
    /**
     * 无更新DB
     */
    protected void removeWithoutUpdateDB() {
        // Only pauses without writing to the database; the database row is not deleted here.
        pauseWithoutUpdateDB();
    }
    
    /**
     * Deletes by mTaskId alone, so the in-memory object stays usable after this call.
     */
    protected void removeTask() {
        BaiduPCSLog.i(TAG, "Task--------remove db----");
        
        BaiduPCSTaskDBManager.deleteTask(mContext, mTaskId);
    }
    
    /**
     * @param request 使用该请求包
     * @param client 为null时新建client
     * @return
     */
    PCSRawHTTPResponse sendHttpRequest(HttpRequestBase request, HttpClient client) {
        
        // Storing the request before executing it lets abortRequest, run from pause(), cancel this
        // call.
        synchronized (this.mRequestLock) {
            mRequest = request;
        }
        
        final PCSRawHTTPResponse pcsRawHTTPResponse = new PCSRawHTTPResponse();
        
        if (request != null) {
            HttpResponse httpResponse = null;
            
            // 未传入client时新建
            if (null == client) {
                // A fresh client gets browser-compatible cookie handling, the same setup
                // makeHttpClient() uses.
                client = HttpClientFactory.makeHttpClient();
                HttpClientParams.setCookiePolicy(client.getParams(), CookiePolicy.BROWSER_COMPATIBILITY);
                
            }
            
            if (client != null) {
                
                // Tries at most Max_Retries times, stops at the first non-null response, and does
                // not start another attempt once needQuit() is true.
                for (int i = 0; (httpResponse == null) && i < Max_Retries && (!needQuit()); ++i) {
                    try {
                        
                        httpResponse = client.execute(request);
                        
                        // After a response arrives, the identity manager's equipment-info flag is
                        // checked and, when set, it updates that record.
                        if (IdentitySendManager.getInstance().isAddEquipmentInfo(BaiduSDKIdentityManager.getInstance().getContext()) && httpResponse != null) {
                            IdentitySendManager.getInstance().updateAddEquipmentInfo(BaiduSDKIdentityManager.getInstance().getContext());
                        }
                        
                    } catch (NullPointerException ne) {
                        // Each exception type maps to its own error code in the result, and the
                        // message is copied from the exception; a later failure overwrites an
                        // earlier one.
                        pcsRawHTTPResponse.errorCode = 39015;
                        pcsRawHTTPResponse.message = ne.getMessage();
                    } catch (SocketTimeoutException se) {
                        pcsRawHTTPResponse.errorCode = 39016;
                        pcsRawHTTPResponse.message = se.getMessage();
                    } catch (ClientProtocolException ce) {
                        pcsRawHTTPResponse.errorCode = 39017;
                        pcsRawHTTPResponse.message = ce.getMessage();
                    } catch (SocketException se) {
                        pcsRawHTTPResponse.errorCode = 39018;
                        pcsRawHTTPResponse.message = se.getMessage();
                        
                    } catch (SSLException se) {
                        pcsRawHTTPResponse.errorCode = 39019;
                        pcsRawHTTPResponse.message = se.getMessage();
                    } catch (IOException ie) {
                        pcsRawHTTPResponse.errorCode = 39020;
                        pcsRawHTTPResponse.message = ie.getMessage();
                    } catch (Exception e) {
                        pcsRawHTTPResponse.errorCode = 39021;
                        pcsRawHTTPResponse.message = e.getMessage();
                    }
                    // The needQuit() check comes before the sleep so a pause or a second start
                    // does not wait through the back-off.
                    if (httpResponse == null) {
                        if (needQuit()) {
                            break;
                        }
                        
                        try {
                            // The wait grows after each failure: 1 s after the first, 2 s after
                            // the second, and so on.
                            Thread.sleep((i + 1) * 1000);
                        } catch (Exception e) {
                            BaiduPCSLog.i(TAG, "exception in sendHttpRequest for:" + e.toString());
                            pcsRawHTTPResponse.errorCode = 39022;
                            pcsRawHTTPResponse.message = e.getMessage();
                        }
                    }
                    
                }
                // Null when every attempt failed or the loop was cut short; the error code and
                // message then show the last failure.
                pcsRawHTTPResponse.response = httpResponse;
            }
        }
        
        synchronized (this.mRequestLock) {
            
            // Cleared on every path, so a later abortRequest cannot abort a request that has
            // finished.
            mRequest = null;
        }
        
        return pcsRawHTTPResponse;
    }
    
    /**
     * Sets the flag for every task, because the field is static.
     */
    static void setFileClientClosed(boolean b) {
        
        mFileClientClosed = b;
        
    }
    
    boolean getFileClientClosed() {
        
        return mFileClientClosed;
    }
    
    /**
     * Builds a client set up the same way as the one sendHttpRequest creates when it is given
     * null.
     */
    HttpClient makeHttpClient() {
        
        HttpClient client = HttpClientFactory.makeHttpClient();
        HttpClientParams.setCookiePolicy(client.getParams(), CookiePolicy.BROWSER_COMPATIBILITY);
        return client;
        
    }
    
    public List<String> getFilterPath() {
        return mFilterPath;
    }
    
    public void setFilterPath(List<String> pathList) {
        mFilterPath = pathList;
        
    }
    
    /**
     * Sets is_taskdone to 1 on every subfiletaskinfo row of the current account whose _id appears
     * in the builder; the builder must hold a comma-separated id list such as "3,7,9", which
     * becomes "_id in (3,7,9)".
     */
    protected void updateTaskdoneToDB(StringBuilder taskdonePathBuilder) {
        
        ContentValues values = new ContentValues();
        values.put("is_taskdone", 1);
        
        try {
            BaiduPCSTaskDBHandler.getInstance(BaiduPCSCommon.getInstance().getContext()).update(
                    "subfiletaskinfo",
                    values,
                    "account_id=? and _id in ("
                            + taskdonePathBuilder.toString() + ")", new String[] { BaiduPCSCommon.getInstance()
                            .getAccountID() });
            
        } catch (IOException e) {
            
            // An IOException from the update is only printed, so the caller is not told that rows
            // were not marked.
            e.printStackTrace();
        }
    }
    
    
    protected ArrayList<BaiduPCSFileTransferTask.SubFileInfo> getSubFileInfoListFromDB(int size) {
        
        // Reads sub-file entries for this task and account, using the current file offset (-1
        // until set) and the size argument as the query's start and limit values.
        ArrayList<SubFileInfo> subFileInfoArray = BaiduPCSFileDBHandler.getInstance().getSubFileInfoListFromDB(
                BaiduPCSCommon.getInstance().getContext(), BaiduPCSCommon.getInstance().getAccountID(), mTaskId,
                getFileOffset(), size);
        
        return subFileInfoArray;
    }
}
