package com.gallavio.android.daemon;

import android.content.Context;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/** What the daemon's tasks ask of the service that runs them. */
public interface ServiceContext {

    boolean isNetworkAvailable();

    boolean isLogin();

    ScheduledFuture<?> schedule(Runnable command, long delay, TimeUnit unit);

    Context getContext();
}
