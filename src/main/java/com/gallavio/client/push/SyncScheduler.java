package com.gallavio.client.push;

import com.gallavio.client.engine.AppSyncRequest;
import com.gallavio.client.engine.SyncEngine;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/** Runs each sync request on the engine, after the request's delay, one request at a time. */
public class SyncScheduler {

    private final SyncEngine engine;
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "SyncScheduler");
        t.setDaemon(true);
        return t;
    });

    public SyncScheduler(SyncEngine engine) {
        this.engine = engine;
    }

    /** Returns once the request has run: the caller's sync future reads the status it ended with. */
    public void addRequest(final AppSyncRequest request) throws Exception {
        executor.schedule(() -> engine.synchronize(request.getRequestContent()), request.getDelay(),
                TimeUnit.MILLISECONDS).get();
    }
}
