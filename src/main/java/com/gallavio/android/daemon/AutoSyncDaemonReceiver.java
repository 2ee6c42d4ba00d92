/*
 * Forwards every broadcast it receives: one push action goes to SyncService, and every other
 * action is redirected to AutoSyncDaemon, whose handleCommand picks the work by action.
 */
package com.gallavio.android.daemon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zalrelor.android.sync.casi.SyncService;

/**
 * 自动同步广播接收器的实现。将推送消息转发给同步服务，其它广播转发给自动同步后台服务
 */
public class AutoSyncDaemonReceiver extends BroadcastReceiver {
    // 日志输出标识
    private static final String TAG = "AutoSyncDaemonReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = (intent == null ? "unknown" : intent.getAction());
        Log.d("SyncDaemon", "[" + TAG + "][action:" + action + "] receiver on receive");

        if ("org.coolpadpn.client.PUSH_NOTIFICATION.3.0".equals(action)) {
            // 转发给同步服务
            Intent i = new Intent(intent);
            i.setClass(context, SyncService.class);
            context.startService(i);
        } else {
            // 转发给自动同步后台服务
            Intent i = new Intent(intent);
            // Boot, connectivity, package-replaced and the app's own actions all arrive here,
            // unchanged apart from the target class.
            i.setClass(context, AutoSyncDaemon.class);
            context.startService(i);
        }
    }
}
