/*
 * Runs queued Runnables one at a time in the order put adds them, from one shared instance. The
 * constructor's thread drains the queue and ends on finding it empty; later, put drains it on the
 * caller's thread when no drain is running, with mRunning, read and written under the instance
 * lock, preventing two drains at once.
 */
package com.selrelia.android.usermgr.controller;

import android.content.Context;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class UserMgringController implements Runnable {

    private BlockingQueue<Command> mCommands = new LinkedBlockingQueue<Command>();
    private static UserMgringController inst = null;
    private Thread mThread = new Thread(this);
    private boolean mRunning = true;

    protected UserMgringController(Context context) {
        mThread.start();
    }

    @Override
    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        while (true) {
            Command command;
            synchronized (this) {
                // Polling and clearing mRunning under the lock that put uses means a command added
                // just before a drain stops is still run.
                command = mCommands.poll();
                if (command == null) {
                    mRunning = false;
                    return;
                }
            }
            try {
                command.runnable.run();
            } catch (RuntimeException e) {
                // The next put drains the queue again, as when the worker thread died.
                synchronized (this) {
                    mRunning = false;
                }
                throw e;
            }
        }
    }

    public static synchronized UserMgringController getInstance(Context context) {
        if (inst == null) {
            inst = new UserMgringController(context);
        }
        return inst;
    }

    public void put(String description, Runnable runnable) {
        try {
            Command command = new Command();
            command.runnable = runnable;
            command.description = description;
            mCommands.add(command);
        }
        catch (IllegalStateException ie) {
            // Add fails only if the unbounded queue is full.
            throw new Error(ie);
        }

        synchronized (this) {
            if (mCommands.size() == 0 || mRunning) {
                return;
            }
            mRunning = true;
        }
        // Runs on the caller's thread, lowering its priority, and returns once the queue is empty;
        // a command's RuntimeException reaches this caller.
        run();
    }

    protected void clearCommands() {
        if (mCommands != null) {
            mCommands.clear();
        }
    }

    private static class Command {
        public String description;
        public Runnable runnable;

        @Override
        public String toString() {
            return description;
        }
    }
}
