/*
 * Process-wide singleton that ends the app's own process after notifying registered listeners.
 * Listeners are added and removed through the shared instance. Each one is called once per killApp
 * call, before the process is looked up and killed.
 */
package com.zenlalio.android.antitheft.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import com.zenlalio.android.antitheft.deamon.log.Log;

import java.util.ArrayList;
import java.util.List;

public class ProcessKiller {

    private static final String TAG = "ProcessKiller";
    private static volatile ProcessKiller instance = null;
    private static Object lock = new Object();

    /**
     * A plain ArrayList with no synchronization. Null listeners are ignored and duplicates are
     * kept, so a listener added twice is called twice.
     */
    private List<ProcessKillListener> listeners = new ArrayList<ProcessKillListener>();

    private ProcessKiller() {
    }

    /**
     * Double-checked locking: the volatile field makes the fully built instance visible to other
     * threads, and the lock stops two threads from creating separate instances.
     */
    public static ProcessKiller getInstance() {
        if (instance != null) {
            return instance;
        } else {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ProcessKiller();
                }
            }
            return instance;
        }
    }

    /**
     * Listeners run first so they can act before the process ends. The loop stops at the first
     * running process whose name equals the package name exactly, so a secondary process named
     * with a ":suffix" is never matched.
     */
    public void killApp(Context context) {
        if (listeners.size() > 0) {
            for (ProcessKillListener listener : listeners) {
                listener.onKiller();
            }
        }

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int pid = 0;
        for (ActivityManager.RunningAppProcessInfo appProcess : am.getRunningAppProcesses()) {
            if (appProcess.processName.equals(context.getPackageName())) {
                Log.i(TAG, "appProcess.processName:=" + context.getPackageName());
                pid = appProcess.pid;
                Log.i(TAG, "appProcess.processPid:=" + pid);
                break;
            }
        }
        Log.i(TAG, "kill appProcess.processPid:=" + pid);
        Process.killProcess(pid);

        am.killBackgroundProcesses(context.getPackageName());
    }

    public void addKillListener(ProcessKillListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeKillListener(ProcessKillListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    public interface ProcessKillListener {
        public void onKiller();
    }
}
