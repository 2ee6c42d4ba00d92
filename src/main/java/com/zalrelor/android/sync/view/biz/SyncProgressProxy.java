/*
 * A singleton that turns a jumpy real progress value into a smoothly rising shown value.
 * setProgress only stores the real value; a worker thread started by start() raises showProgress
 * one step at a time and passes each new value to every registered listener, pausing on a shared
 * monitor between steps. stop() marks the run cancelled, forces the real value to 100, wakes the
 * worker from its pause and waits up to three seconds for it to reach 100 and signal back through
 * lock.
 */
package com.zalrelor.android.sync.view.biz;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SyncProgressProxy {
	private static final String TAG = "SyncProgressProxy";
	/**
	 * Real value seen at the last slow-path step; it lets the worker hold the shown value in place
	 * while the real value stays still.
	 */
	int lastRealProgress;
	int realProgress;
	int showProgress;
	boolean isCancel;

	Thread mThread;
	private List<OnProgressListener> listeners = new CopyOnWriteArrayList<OnProgressListener>();

	private SyncProgressProxy() {
	}

	public void setProgress(int realProgress) {
		this.realProgress = realProgress;
	}

	public int getProgress() {
		return this.showProgress;
	}

	/**
	 * Only one worker runs at a time: while mThread is set, further calls do nothing. Counters are
	 * reset before the thread starts so a new run begins from 0.
	 */
	public void start() {
		if (mThread == null) {
			showProgress = 0;
			realProgress = 0;
			isCancel = false;
			mThread = new Thread(new Runnable() {

				@Override
				public void run() {
					// Move the shown progress toward the real one step by step; the further it runs
					// ahead of the real progress, the longer it waits before the next step.
					while (showProgress < 100) {
						if (showProgress < realProgress) {
							showProgress++;
							invokeOnprogress(showProgress);
							if (!isCancel) {
                                sleep(80);
							} else {
								sleep(10);
							}
						} else {
							if (!isCancel) {
								// Only zero or positive here, because the branch above handles
								// showProgress below realProgress. Example: shown 4 ahead waits
								// 200 ms and then steps; shown 15 ahead waits 1000 ms.
								int diffprogress = showProgress - realProgress;
								if (diffprogress <= 0) {
                                    sleep(30);
                                } else if (diffprogress > 0 && diffprogress <= 10) {
									sleep(50 * diffprogress);
								} else if (diffprogress > 10 && diffprogress <= 20) {
									sleep(1000);
								} else if (diffprogress > 20 && diffprogress <= 30) {
									sleep(20000);
								} else if (diffprogress > 30 && diffprogress <= 40) {
									sleep(30000);
								} else if (diffprogress > 40 && diffprogress <= 50) {
									sleep(60000);
								} else if (diffprogress > 50 && diffprogress <= 60) {
									sleep(80000);
								} else if (diffprogress > 50 && diffprogress <= 70) {
									sleep(120000);
								} else {
									sleep(600000);
								}
								// More than 10 ahead, the shown value steps only after the real
								// value has changed since the last step. Otherwise the loop
								// repeats the same wait without advancing.
								if (diffprogress > 10 && lastRealProgress == realProgress) {
									continue;
								}
							} else {
								// After cancellation the remaining steps run at 20 ms each so the
								// bar finishes quickly.
								sleep(20);
							}
							lastRealProgress = realProgress;
							showProgress++;
							invokeOnprogress(showProgress);
						}
					}
					// Clearing mThread lets a later start() launch a new worker. The notify
					// releases a stop() call that is blocked on lock.
					if (showProgress >= 100) {
						mThread = null;
						synchronized (lock) {
							lock.notify();
						}
					}
				}
			});
			mThread.start();
		}
	}

	public void stop() {
		if (mThread != null && showProgress <= 100) {
			mThread = null;
			isCancel = true;
			realProgress = 100;
            // Cuts short the worker's current pause so it sees the cancel flag at once instead of
            // finishing a wait of up to 600000 ms.
            weak();
			if (showProgress < 100) {
				synchronized (lock) {
					long startTime = System.currentTimeMillis();
					try {
						// With realProgress forced to 100 the worker takes the 10 ms step path;
						// from 50 that is about 50 × 10 ms = 0.5 s, well inside the 3000 ms limit.
						lock.wait(3000);
					} catch (InterruptedException e) {
					}
					Log.e("SyncProgressProxy", "sleep time is: " + (System.currentTimeMillis() - startTime));
				}
			}
		}
	}

	public void addListener(OnProgressListener listener) {
		listeners.add(listener);
	}

	public void removeListener(OnProgressListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Runs on the worker thread, so listeners are called off the main thread. The copy-on-write
	 * list lets listeners be added or removed during the loop.
	 */
	public void invokeOnprogress(int curprogress) {
		if (listeners != null) {
			for (OnProgressListener listener : listeners) {
				listener.onProgress(curprogress);
			}
		}
	}

	private static SyncProgressProxy mInstance;
	static Object lock = new Object();

	public static SyncProgressProxy getInstance() {
		if (mInstance != null) {
			return mInstance;
		}
		synchronized (lock) {
			if (mInstance == null) {
				mInstance = new SyncProgressProxy();
			}
			return mInstance;
		}
	}

	/**
	 * Waits on sleepLocak rather than calling Thread.sleep, so weak() can end the pause early with
	 * notify.
	 */
	final void sleep(int millis) {
		synchronized (sleepLocak) {
			try {
				sleepLocak.wait(millis);
			} catch (InterruptedException e) {
				com.zalrelor.android.common.log.Log.error(TAG, "InterruptedException ", e);
			}
			return;
		}
	}

    private static Object sleepLocak = new Object();
    private void weak() {
        synchronized (sleepLocak) {
            sleepLocak.notify();
        }
    }

	public interface OnProgressListener {
		public void onProgress(int progress);
	}
}
