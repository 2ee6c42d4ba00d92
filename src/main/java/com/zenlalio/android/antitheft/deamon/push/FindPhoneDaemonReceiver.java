/*
 * Forwards selected system and app broadcasts to FindPhoneService. For boot completion,
 * connectivity change, heartbeat, new message, new push and one login action, it copies the
 * incoming intent, points the copy at the service and starts it, so the service gets the original
 * action and extras. Any other action is dropped, though it is still logged.
 */
package com.zenlalio.android.antitheft.deamon.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zenlalio.android.antitheft.deamon.log.Log;
import com.zenlalio.android.antitheft.deamon.util.ConstUtil;

public class FindPhoneDaemonReceiver extends BroadcastReceiver{

    private static String TAG = "FindPhoneReceiver";
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A null or empty action returns before logging, so the later equals calls never run on
        // null.
        if (TextUtils.isEmpty(action)) {
            return;
        }
        if (intent.getAction().equals(ConstUtil.ACTION_BOOT_COMPLETED)
                || intent.getAction().equals(ConstUtil.ACTION_CONNECTIVITY_CHANGE)) {
            Intent service = new Intent(intent);
            service.setClass(context, FindPhoneService.class);
            context.startService(service);
        } else if (intent.getAction().equals(ConstUtil.ACTION_HEART_BEAT)) {
            Log.i(TAG, "heart beat satrt ");
            Intent service = new Intent(intent);
            service.setClass(context, FindPhoneService.class);
            context.startService(service);
        } else if (intent.getAction().equals(ConstUtil.ACTION_HAVE_NEW_MESSAGE)) {
            Intent service = new Intent(intent);
            service.setClass(context, FindPhoneService.class);
            context.startService(service);
        } else if (intent.getAction().equals(ConstUtil.ACTION_NOTIFY_NEW_PUSH)) {
            Intent msgIntent = new Intent(intent);
            msgIntent.setClass(context, FindPhoneService.class);
            context.startService(msgIntent);
        } else if (action.equalsIgnoreCase("com.zalrelor.uac.LOGIN")) {
            Intent loginIntent = new Intent(intent);
            loginIntent.setClass(context, FindPhoneService.class);
            context.startService(loginIntent);
        }
        Log.i(TAG, "FindPhoneReceiver-->onReceiver():action is:" + action);
    }
}
