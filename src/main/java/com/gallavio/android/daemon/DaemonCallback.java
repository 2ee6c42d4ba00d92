/*
 * Contract a daemon component relies on: a context, delayed scheduling of tasks, and checks of
 * network availability and logon state.
 */
package com.gallavio.android.daemon;

import android.content.Context;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public interface DaemonCallback {
    
    Context getContext();
    
    ScheduledFuture<?> schedule(Runnable task, long delay, TimeUnit unit);
    
    boolean isNetworkAvailable();
    
    boolean isLogon();

}
