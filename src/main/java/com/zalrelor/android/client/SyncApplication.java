package com.zalrelor.android.client;

import android.app.Application;
import android.content.Context;

/** The app's Application: it keeps the context that the sync code reads and starts the sync agent. */
public class SyncApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        SyncAgent.getInstance(context).init();
    }

    public static Context getContext() {
        return context;
    }
}
