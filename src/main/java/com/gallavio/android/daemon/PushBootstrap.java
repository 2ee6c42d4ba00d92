package com.gallavio.android.daemon;

import android.content.Context;
import android.content.Intent;

/**
 * Asks the push client (com.zalrelor.push.client.NotificationService) to receive, or to stop
 * receiving, the server's sync notifications for a logged-in user.
 */
public class PushBootstrap {

    private static final String PUSH_SERVICE = "com.zalrelor.push.client.NotificationService";

    private final Context context;

    public PushBootstrap(Context context) {
        this.context = context;
    }

    private void send(String method, String userId, String sessionId) {
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), PUSH_SERVICE);
        intent.putExtra("method", method);
        intent.putExtra("userId", userId);
        intent.putExtra("sessionId", sessionId);
        try {
            context.startService(intent);
        } catch (RuntimeException e) {
            LOG.e("PushBootstrap", "[method:" + method + "] push client unreachable", e);
        }
    }

    public void registerNotification(String userId, String sessionId) {
        send("registerNotification", userId, sessionId);
    }

    public void unregisterNotification(String userId, String sessionId) {
        send("unregisterNotification", userId, sessionId);
    }
}
