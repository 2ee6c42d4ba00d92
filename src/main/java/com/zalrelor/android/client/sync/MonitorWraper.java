package com.zalrelor.android.client.sync;

import android.content.Context;
import android.content.Intent;

/**
 * Talks to the auto-sync daemon (com.gallavio.android.daemon.AutoSyncDaemon): starts it and
 * asks it to watch, stop watching or silence a source's changes.
 */
public class MonitorWraper {

    private static final String DAEMON = "com.gallavio.android.daemon.AutoSyncDaemon";

    private static void send(Context context, String action, String source, Intent extras) {
        Intent intent = extras == null ? new Intent() : extras;
        intent.setAction(action);
        intent.setClassName(context.getPackageName(), DAEMON);
        if (source != null) {
            intent.putExtra("source", source);
        }
        try {
            context.startService(intent);
        } catch (RuntimeException e) {
            com.zalrelor.android.common.log.Log.error("MonitorWraper", "cannot reach the daemon: " + action, e);
        }
    }

    public void startMoitor(Context context) {
        send(context, "com.zalrelor.android.sync.START_AUTOSYNCSERVICE", null, null);
    }

    /** Syncs the source a few seconds after its data changes. */
    public void registerRealTimeSync(Context context, String source) {
        send(context, "com.zalrelor.android.sync.REGISTER_REALTIME_SYNC", source, new Intent().putExtra("delays", 5L));
    }

    public void unregisterRealTimeSync(Context context, String source) {
        send(context, "com.zalrelor.android.sync.UNREGISTER_REALTIME_SYNC", source, null);
    }

    public void registerNextSync(Context context, String source) {
        send(context, "com.zalrelor.android.sync.REGISTER_NEXT_SYNC", source, null);
    }

    /** Ignores the source's own changes while a sync of it writes to the phone. */
    public void silenceRealTimeSync(Context context, String source) {
        send(context, "com.zalrelor.android.sync.SILENCE_REALTIME_SYNC", source, new Intent().putExtra("silent", true));
    }

    public void cancelSilenceRealTimeSync(Context context, String source) {
        send(context, "com.zalrelor.android.sync.SILENCE_REALTIME_SYNC", source, new Intent().putExtra("silent", false));
    }
}
