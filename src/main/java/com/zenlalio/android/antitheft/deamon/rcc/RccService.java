/*
 * Started service that reacts to two cycle-location actions by calling handleRccCycleLocation,
 * which only logs. Binding is refused because onBind returns null.
 */
package com.zenlalio.android.antitheft.deamon.rcc;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zenlalio.android.antitheft.deamon.log.Log;

import java.util.concurrent.ScheduledExecutorService;

public class RccService extends Service {

    private static final String TAG ="SyncService";
    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private ScheduledExecutorService rccExecutor;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent arrives when the system restarts the service after its process was killed;
        // it is skipped.
        if (intent == null) {
        } else {
            if ("com.zalrelor.android.rcc.CYCLE_LOCATION".equals(intent.getAction())
                    || "com.zalrelor.android.rcc.CYCLE_REQ_LOCATION".equals(intent.getAction())) {
                Log.i(TAG, "cycle location service onStartCommand");
                handleRccCycleLocation(intent);
            }
        }
        // The default Service return value asks the system to recreate the service if its process
        // is killed, without redelivering the intent.
        return super.onStartCommand(intent, flags, startId);
    }
    
    private void handleRccCycleLocation(Intent intent) {
        Log.e(TAG, "RccReceiver onReceive() -->RCC SWITCH ENABLE IS FALSE");
    }
}
