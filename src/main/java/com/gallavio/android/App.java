package com.gallavio.android;

import android.content.Context;

import com.zalrelor.android.sync.biz.CCScheduledThreadPoolExecutor;

/** The process singleton of the sync engine: its initializer and its shared executors. */
public class App {

    private static final App INSTANCE = new App();

    private AppInitializer appInitializer;
    private CCScheduledThreadPoolExecutor threadPoolExecutor;
    private CCScheduledThreadPoolExecutor ccScheduledThreadPoolExecutor;

    public static App getInstance() {
        return INSTANCE;
    }

    public synchronized AppInitializer getAppInitializer(Context context) {
        if (appInitializer == null) {
            appInitializer = new AppInitializer(context.getApplicationContext());
        }
        return appInitializer;
    }

    public synchronized CCScheduledThreadPoolExecutor getThreadPoolExecutor() {
        if (threadPoolExecutor == null) {
            threadPoolExecutor = new CCScheduledThreadPoolExecutor(2);
        }
        return threadPoolExecutor;
    }

    public synchronized CCScheduledThreadPoolExecutor getCCScheduledThreadPoolExecutor() {
        if (ccScheduledThreadPoolExecutor == null) {
            ccScheduledThreadPoolExecutor = new CCScheduledThreadPoolExecutor(2);
        }
        return ccScheduledThreadPoolExecutor;
    }
}
