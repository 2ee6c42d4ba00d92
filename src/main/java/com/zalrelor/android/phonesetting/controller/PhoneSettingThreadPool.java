/*
 * Holds one lazily created single-thread executor for all callers, so submitted tasks run one at a
 * time in order. shutdown stops it on a separate thread and then clears it, after which execute
 * creates a new one.
 */
package com.zalrelor.android.phonesetting.controller;

import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class PhoneSettingThreadPool {

    private PhoneSettingThreadPool() {
    }

    private static volatile ExecutorService executor;

    /**
     * Synchronized, so two first callers create only one executor. While the executor is shut down
     * but not yet cleared, a submitted runnable is logged and dropped.
     */
    public static synchronized void execute(Runnable runnable) {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        if (!executor.isShutdown()) {
            executor.execute(runnable);
        } else {
            Log.e("PhoneSettingThreadPool", "PhoneSettingThreadPool is running!");
        }
    }

    public static void shutdown() {
        // Waiting happens on a new thread, so the caller is not blocked for up to ten seconds.
        new Thread(new Runnable() {

            public void run() {
                if (executor != null && !executor.isShutdown()) {
                    executor.shutdown();
                    try {
                        // Waits up to 5 seconds for queued tasks to finish. Then it interrupts
                        // running ones and waits another 5 seconds.
                        if (!executor.awaitTermination(5, TimeUnit.SECONDS)) {
                            executor.shutdownNow();
                            if (!executor.awaitTermination(5, TimeUnit.SECONDS)) {
                                Log.e("PhoneSettingThreadPool",
                                        "PhoneSettingThreadPool not terminate");
                            }
                        }
                    } catch (InterruptedException ie) {
                        executor.shutdownNow();
                    } catch (Exception e) {
                        synchronized (PhoneSettingThreadPool.class) {
                            executor = null;
                        }
                    }
                }
                // Cleared under the class lock that execute also holds, so the next execute builds
                // a fresh executor.
                synchronized (PhoneSettingThreadPool.class) {
                    executor = null;
                }
            }

        }).start();
    }
}
