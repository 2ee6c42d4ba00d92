/*
 * Makes the running thread a background-priority looper thread: prepare() attaches a Looper, and
 * loop() blocks until that Looper quits.
 */
package com.zenlalio.android.antitheft.deamon.rcc;

import android.os.Looper;

class RccLooperRunnable implements Runnable {

    final RccService service;

    RccLooperRunnable(RccService service) {
        this.service = service;
    }

    @Override
    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        Looper.prepare();
        Looper.loop();

    }
}
