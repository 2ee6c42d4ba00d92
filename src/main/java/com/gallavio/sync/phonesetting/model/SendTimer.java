/*
 * Runs one-shot timeouts, each on its own thread, keyed by a caller-supplied string. startTimer
 * launches a TimerRunnable that sleeps in 300 ms steps and calls the shared TimerCallback with
 * TIMER_SUCCESS once the waited time exceeds the configured milliseconds. stopTimer for one key,
 * or uninitData for all keys, ends the wait without a callback.
 */
package com.gallavio.sync.phonesetting.model;

import java.util.HashMap;

/**
 * 超时时间类.
 */
public class SendTimer {
    private HashMap<String, Runnable> mTask;
    private TimerCallback mTimerCallback;
    /**
     * Volatile because timer threads read it while uninitData sets it from another thread.
     */
    private volatile boolean isDestory;
    private long mMillTime;

    /**
     * 定时器回调接口.
     */
    public interface TimerCallback {
        void onTimerCallback(int errCode);
    }

    /** 定时器成功常量. */
    public static final int TIMER_SUCCESS = 0;
    /** 定时器失败常量. */
    public static final int TIMER_FAILED = 1;
    /** 定时器正在运行常量. */
    public static final int TIMER_IS_RUNNING = 2;

    /**
     * 构造方法.
     * @param listener
     * @param mills
     */
    public SendTimer(TimerCallback listener, long mills) {
        this.mTask = new HashMap<String, Runnable>();
        this.mTimerCallback = listener;
        this.mMillTime = mills;
        this.isDestory = false;
    }

    /**
     * 函数介绍:开始定时.
     * @param key the key
     */
    public void startTimer(String key) {
        if (mTask == null || key == null) {
            return;
        }
        // The thread starts before the runnable is stored. Reusing a key replaces the stored
        // runnable, so stopTimer then reaches only the newest one.
        TimerRunnable run = new TimerRunnable();
        Thread t = new Thread(run);
        t.start();
        mTask.put(key, run);
    }

    /**
     * 函数介绍:停止定时.
     * @param key 
     */
    public void stopTimer(String key) {
        if (mTask == null || key == null) {
            return;
        }
        TimerRunnable run = (TimerRunnable) mTask.get(key);
        if (run != null) {
            run.setStop(true);
        }
    }

    /**
     * 函数介绍:销毁定时.
     */
    public void uninitData() {
        if (mTask != null) {
            mTask.clear();
            mTask = null;
        }
        // After this, startTimer and stopTimer return at once because mTask is null, and running
        // timers end at their next loop check.
        isDestory = true;
    }

    /**
     * 定时器线程类.
     */
    class TimerRunnable implements Runnable {
        private boolean mIsOutTime = false; // 当前超时标记
        private long mOutTime = 0; // 超时时间
        private volatile boolean mIsStop = false;

        /**
         * 构造方法.
         */
        public TimerRunnable() {
            super();
        }

        /**
         * 函数介绍:判断是否停止.
         * @return 是否停止
         */
        public boolean isStop() {
            return mIsStop;
        }

        /**
         * 函数介绍:设置为停止.
         * @param isStop 是否停止
         */
        public void setStop(boolean isStop) {
            this.mIsStop = isStop;
        }

        @Override
        public void run() {
            while (!mIsStop && !isDestory) {
                // With mills 1000 the checks see 0, 300, 600 and 900, then 1200 exceeds 1000, so
                // the callback fires after about 1.2 s; the test is strictly greater than.
                if (mOutTime > mMillTime) {
                    mIsOutTime = true;
                    break;
                }
                try {
                    Thread.sleep(300);
                    mOutTime += 300;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // An interruption ends the wait without a callback.
                    break;
                }
            }
            if (mIsOutTime) {
                if (mTimerCallback != null) {
                    // The callback runs on the timer thread, not on the thread that started the
                    // timer.
                    mTimerCallback.onTimerCallback(TIMER_SUCCESS);
                }
            }
        }
    }
}
