/*
 * Hands out scheduled executors, keyed by sync source name, from one process-wide instance.
 * "bizs", "biz_moni_num" and "biz_connect" each get their own executor. Every other name falls
 * through to one shared executor, so those sources queue their work on it together. Each executor
 * is created on first request and reused afterwards.
 */
package com.zalrelor.android.client.sync;

import com.zalrelor.android.sync.biz.CCScheduledThreadPoolExecutor;

import java.util.concurrent.ScheduledExecutorService;

public class SyncExecutorManager {
    
    /**
     * A static monitor that guards only the first creation of the instance.
     */
    private static Object lock = new Object();
    
    private final String TAG = "SyncExecutorManager";
    
    private static SyncExecutorManager mInstance;
    
    private ScheduledExecutorService mSmsExcutor;
    
    private ScheduledExecutorService mCallHistoryExcutor;
    
    private ScheduledExecutorService mBookmarkExcutor;
    
    private ScheduledExecutorService mPicExcutor;
    
    private ScheduledExecutorService mBizExcutor;
    
    private ScheduledExecutorService mGetNumExcutor;
    
    private ScheduledExecutorService mContactExcutor;
    
    private ScheduledExecutorService mCardContactExcutor;
    
    private ScheduledExecutorService mCloudContactExcutor;
    
    private ScheduledExecutorService mCoolTvPicExcutor;
    
    private ScheduledExecutorService mCalendarExcutor;
    
    private ScheduledExecutorService mNoteExcutor;
    
    private ScheduledExecutorService mConnectExcutor;
    
    private SyncExecutorManager() {
        super();
    }

    public static SyncExecutorManager getInstance() {
        // The fast path reads without locking, and the locked block re-checks, so two first
        // callers still create only one instance.
        if (mInstance != null) {
            return mInstance;
        }

        synchronized (lock) {
            if (mInstance == null) {
                mInstance = new SyncExecutorManager();
            }
        }

        return mInstance;
    }

    /**
     * Synchronized so that two first requests for the same name cannot build two executors. "bizs"
     * is constructed with 10 and the other keys with 1.
     */
    public synchronized ScheduledExecutorService getSyncExecutor(String sourcename) {
        if ("bizs".equals(sourcename)) {
            if (mBizExcutor == null) {
                mBizExcutor = new CCScheduledThreadPoolExecutor(10);
            }
            return mBizExcutor;
        } else if ("biz_moni_num".equals(sourcename)) {
            if (mGetNumExcutor == null) {
                mGetNumExcutor = new CCScheduledThreadPoolExecutor(1);
            }
            return mGetNumExcutor;
        } else if ("biz_connect".equals(sourcename)) {
            if (mConnectExcutor == null) {
                mConnectExcutor = new CCScheduledThreadPoolExecutor(1);
            }
            return mConnectExcutor;
        }
        // every other source shares the single-thread contact executor
        if (mContactExcutor == null) {
            mContactExcutor = new CCScheduledThreadPoolExecutor(1);
        }
        return mContactExcutor;
    }   
}
