package com.gallavio.client.engine;

import com.gallavio.sync.source.app.AppSyncSource;

import java.util.Vector;

/** A request to synchronize some sources, to be run after a delay (in milliseconds). */
public class AppSyncRequest {

    private final Vector<AppSyncSource> content = new Vector<AppSyncSource>();
    private final long delay;

    public AppSyncRequest(AppSyncSource source, long delay) {
        if (source != null) {
            content.add(source);
        }
        this.delay = delay;
    }

    public void addRequestContent(AppSyncSource source) {
        if (!content.contains(source)) {
            content.add(source);
        }
    }

    public Vector<AppSyncSource> getRequestContent() {
        return content;
    }

    public long getDelay() {
        return delay;
    }
}
