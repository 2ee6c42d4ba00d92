package com.gallavio.android.daemon;

import android.os.Handler;
import android.os.Message;

import com.gallavio.sync.SyncListener;
import com.gallavio.sync.source.app.AndroidAppSyncSourceManager;
import com.gallavio.sync.source.app.AppSyncSource;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Reminds the user of the contact backup at a fixed interval: it sends the daemon's handler the
 * message what with arg1 0 (not logged in), 1 (contacts never backed up) or 2 (backed up).
 */
public class SyncAlarmer extends RunNoThrowable {

    private static final String TAG = "SyncAlarmer";

    private final ServiceContext service;
    private final ScheduledExecutorService executor;
    private final Handler handler;
    private final int what;

    public SyncAlarmer(ServiceContext service, ScheduledExecutorService executor, Handler handler, int what) {
        this.service = service;
        this.executor = executor;
        this.handler = handler;
        this.what = what;
    }

    /** Reminds every intervalSeconds, the first time one interval from now. */
    public void startup(long intervalSeconds) {
        executor.scheduleAtFixedRate(this, intervalSeconds, intervalSeconds, TimeUnit.SECONDS);
        LOG.i(TAG, "[interval:" + intervalSeconds + "] alarmer started");
    }

    @Override
    public void rundo() {
        int state = 0;
        if (service.isLogin()) {
            AppSyncSource contacts = AndroidAppSyncSourceManager.getInstance(service.getContext()).getSource("contacts");
            state = contacts != null && contacts.getConfig() != null
                    && contacts.getConfig().getSlowSyncStatus() == SyncListener.SUCCESS ? 2 : 1;
        }
        Message msg = handler.obtainMessage(what, state, 0);
        handler.sendMessage(msg);
    }
}
