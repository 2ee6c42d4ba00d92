/*
 * One-shot timer that, after timerInterval seconds on the executor, posts a message with what set
 * to msgWhat and the source name under "source" to the handler, and then calls the subclass hook
 * onFired. start queues it once only; nothing reschedules it. cancel stops a pending run through
 * the stored future.
 */
package com.gallavio.android.daemon;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public abstract class AutoSyncTimer extends RunNoThrowable {

    private static final String TAG = "AutoSyncTimer";

    private ScheduledExecutorService executor = null;

    private String sourceName = null;
    private Handler handler = null;
    private int msgWhat = 0;
    private long timerInterval = 0;

    /**
     * Null until start succeeds; it stays null if the executor refused the task.
     */
    private ScheduledFuture<?> future = null;

    public AutoSyncTimer(ScheduledExecutorService executor, Handler handler,

            String sourceName, int msgWhat, long timerInterval) {
        super();
        this.executor = executor;
        this.handler = handler;
        this.sourceName = sourceName;
        this.msgWhat = msgWhat;
        this.timerInterval = timerInterval;

        DaemonLog.info(TAG, "[executor:"+executor.hashCode()+"]" +
                "[handler:"+handler.hashCode()+"]" +
                "[source:"+sourceName+"]" +
                "[msgWhat:"+msgWhat+"]" +
                "[timerInterval:"+timerInterval+"]" +
                "[timer:"+this.hashCode()+"] initialized");
    }


    public boolean start() throws Exception{
        DaemonLog.debug(TAG, "[timer:"+this.hashCode()+"] timer schedule");

        this.future = schedule(this, timerInterval, TimeUnit.SECONDS);

        // False means the executor was shut down and the timer will never fire.
        return this.future != null;
    }

    public void cancel() throws Exception{
        DaemonLog.debug(TAG, "[timer:"+this.hashCode()+"] timer cancel");

        if (this.future != null) {
            // A no-op before start; false lets a run already in progress finish.
            this.future.cancel(false);
        }
    }


    @Override
    public void rundo() {
        Bundle bundle = new Bundle();
        bundle.putString("source", sourceName);
        Message msg = new Message();
        msg.what = msgWhat;
        msg.setData(bundle);
        // The handler receives the message before onFired, so the subclass cleanup happens after
        // delivery.
        handler.sendMessage(msg);

        onFired(sourceName);
    }

    private ScheduledFuture<?> schedule(Runnable command, long delay, TimeUnit unit) {
        ScheduledFuture<?> future = null;

        if (true == executor.isShutdown() || true == executor.isTerminated()) {
            DaemonLog.error(TAG, "[executor:"+executor.hashCode()+"]" +
                    " executor is shutdown");
        } else {
            future = executor.schedule(command, delay, unit);
        }

        return future;
    }


    protected abstract void onFired(String sourceName);
}
