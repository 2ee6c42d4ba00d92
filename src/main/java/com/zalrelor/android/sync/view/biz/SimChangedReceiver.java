/*
 * Watches for SIM changes and, once a SIM is ready, starts the com.android.coolwind service with
 * the SimChanged action. It reacts to the standard SIM_STATE_CHANGED broadcast when its "ss" extra
 * is LOADED, and to a dual-SIM broadcast when its "state" extra is 1. Actions and the "ss" value
 * are compared ignoring case. Any exception, such as a null action or a missing "ss" extra, is
 * caught and logged.
 */
package com.zalrelor.android.sync.view.biz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalrelor.android.common.log.Log;

public class SimChangedReceiver extends BroadcastReceiver{

    private static final String TAG ="SimChangedReceiver";
    private static final String PB_PRAM_ON_ICC_ACTION="android.intent.action.SIM_STATE_CHANGED";
    private static final String DUAL_PB_PRAM_ON_ICC_ACTION ="yulong.provider.Telephony.DUAL_PB_PARAM_ON_ICC_ACTION";

    @Override
    public void onReceive(Context context, Intent intent) {
        try{
            if(intent.getAction().equalsIgnoreCase(PB_PRAM_ON_ICC_ACTION)){
            String simStatus=intent.getStringExtra("ss"); 
            if (simStatus.equalsIgnoreCase("LOADED")) {
                Intent bindIntent=new Intent();
                bindIntent.setAction("com.zalrelor.android.sync.SimChanged");
                bindIntent.setPackage("com.android.coolwind");
                context.startService (bindIntent);
            }
            }else if(intent.getAction().equalsIgnoreCase(DUAL_PB_PRAM_ON_ICC_ACTION)){
                // A missing extra reads as 0, so it never starts the service.
                int simStatus = intent.getIntExtra("state",0);
                Log.info(TAG,"receiver the state is "+simStatus);
                if(simStatus==1){
                    Intent bindIntent=new Intent();
                    bindIntent.setAction("com.zalrelor.android.sync.SimChanged");
                    bindIntent.setPackage("com.android.coolwind");
                    context.startService (bindIntent);
                }
                
            }
        }catch (Exception e) {
            Log.error(TAG, "exception happen", e);
        }
    }


}
