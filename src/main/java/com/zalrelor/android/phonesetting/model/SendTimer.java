/*
 * Runs one background thread per started path that counts elapsed time in 300 ms steps and calls
 * TimerCallback with TIMER_SUCCESS once the count passes the limit given to the constructor.
 * Stopping a path, or calling uninitData for all of them, ends its thread without a callback.
 * Threads read the stop and destroy flags, which are volatile, between sleeps, so a stop takes
 * effect within about 300 ms.
 */
package com.zalrelor.android.phonesetting.model;

import java.util.HashMap;

public class SendTimer {

	private TimerCallback mTimerCallback;
	private long mMillTime;
	/**
	 * Maps each path to its running timer; a second start with the same path replaces the entry,
	 * and the earlier timer can then no longer be stopped by path.
	 */
	private HashMap<String, Runnable> mTask = new HashMap<String, Runnable>();
	public static final int TIMER_SUCCESS = 0;
	public static final int TIMER_FAILED = 1;
	public static final int TIMER_IS_RUNNING = 2;
	private volatile boolean isDestory;

	public interface TimerCallback {
		public void onTimerCallback(int type);
	}

	public SendTimer(TimerCallback tc, long millTime) {
		this.mTimerCallback = tc;
		this.mMillTime = millTime;
		this.isDestory = false;
	}

	/**
	 * The thread starts before the entry is stored; each call starts a new thread even if the path
	 * is already timed.
	 */
	public void startTimer(String path) {
		if (mTask == null || path == null) {
			return;
		}
		TimerRunnable tr = new TimerRunnable();
		new Thread(tr).start();
		mTask.put(path, tr);
	}

	public void stopTimer(String path) {
		if (mTask == null || path == null) {
			return;
		}
		TimerRunnable tr = (TimerRunnable) mTask.get(path);
		if (tr != null) {
			tr.setStop(true);
		}
	}

	/**
	 * Sets the shared destroy flag so every running timer exits without a callback. The map is
	 * nulled, so later startTimer and stopTimer calls return at once.
	 */
	public void uninitData() {
		if (mTask != null) {
			mTask.clear();
			mTask = null;
		}
		isDestory = true;
	}

	class TimerRunnable implements Runnable {
		private boolean mIsOutTime = false;
		private long mOutTime = 0;
		private volatile boolean mIsStop = false;

		public TimerRunnable() {
		}

		public boolean isStop() {
			return mIsStop;
		}

		public void setStop(boolean isStop) {
			this.mIsStop = isStop;
		}

		@Override
		public void run() {
			// With mMillTime 1000 the count goes 0, 300, 600, 900, 1200 and the loop leaves after
			// the fourth sleep, about 1.2 s. The limit must be exceeded, not just reached.
			while (!mIsStop && !isDestory) {
				if (mOutTime > mMillTime) {
					mIsOutTime = true;
					break;
				}
				try {
					Thread.sleep(300);
					mOutTime = mOutTime + 300;
				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}
			}
			// The callback runs on this timer thread, not the thread that started the timer.
			if (mIsOutTime) {
				if (mTimerCallback != null) {
					mTimerCallback.onTimerCallback(TIMER_SUCCESS);
				}
			}
		}
	}
}
