package com.gallavio.android.daemon;

/**
 * A Runnable whose work (rundo) cannot kill the thread or executor that runs it: whatever it
 * throws is logged.
 */
public abstract class RunNoThrowable implements Runnable {

    public abstract void rundo();

    @Override
    public final void run() {
        try {
            rundo();
        } catch (Throwable t) {
            LOG.e("RunNoThrowable", "task failed: " + this, t);
        }
    }
}
