package com.zenlalio.android.antitheft.deamon.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zenlalio.android.antitheft.deamon.log.Log;
import com.zenlalio.android.antitheft.deamon.util.ConstUtil;

/**
 * Relays the push, heartbeat, boot, connectivity and login broadcasts to FindPhoneService. Each
 * one is copied so the service receives the original action and extras, only redirected to an
 * explicit class.
 */
public class FindPhoneDaemonReceiver extends BroadcastReceiver{

    private static String TAG = "FindPhoneReceiver";
    
    @Override
    public void onReceive(Context paramContext, Intent paramIntent) {
        String action = paramIntent.getAction();
        // A null or empty action stops here, which is why the later getAction() calls cannot
        // return null.
        if (TextUtils.isEmpty(action)) {
            return;
        }
        if (paramIntent.getAction().equals(ConstUtil.ACTION_BOOT_COMPLETED)
                || paramIntent.getAction().equals(ConstUtil.ACTION_CONNECTIVITY_CHANGE)) {
            Intent service = new Intent(paramIntent);
            service.setClass(paramContext, FindPhoneService.class);
            paramContext.startService(service);
        } else if (paramIntent.getAction().equals(ConstUtil.ACTION_HEART_BEAT)) {
            Log.i(TAG, "heart beat satrt ");
            Intent service2 = new Intent(paramIntent);
            service2.setClass(paramContext, FindPhoneService.class);
            paramContext.startService(service2);
        } else if (paramIntent.getAction().equals(ConstUtil.ACTION_HAVE_NEW_MESSAGE)) {
            Intent service3 = new Intent(paramIntent);
            service3.setClass(paramContext, FindPhoneService.class);
            paramContext.startService(service3);
        } else if (paramIntent.getAction().equals(ConstUtil.ACTION_NOTIFY_NEW_PUSH)) {
            Intent msgIntent = new Intent(paramIntent);
            msgIntent.setClass(paramContext, FindPhoneService.class);
            paramContext.startService(msgIntent);
        } else if (action.equalsIgnoreCase("com.zalrelor.uac.LOGIN")) {
            Intent loginIntent = new Intent(paramIntent);
            loginIntent.setClass(paramContext, FindPhoneService.class);
            paramContext.startService(loginIntent);
        }
        // Logged for every non-empty action, including ones that matched no branch.
        Log.i(TAG, "FindPhoneReceiver-->onReceiver():action is:" + action);
    }
}
