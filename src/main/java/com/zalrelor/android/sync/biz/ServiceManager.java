/*
 * Starts the app's own sync service and keeps a binding to it, exposing the ISyncService interface
 * once connected. The constructor starts the service. bindService stores the caller's
 * SeviceConnection and binds. The private ServiceConnection then fills or clears mSyncService and
 * forwards each change to that listener. mSyncService is null before connection, after a
 * disconnect and after unbinding, so checkSyncService should be tested before getSyncService.
 */
package com.zalrelor.android.sync.biz;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.zalrelor.android.sync.casi.ISyncService;
import com.gallavio.util.Log;

public class ServiceManager {
    private final static String TAG="ServiceManager";
    private Context mContext;
    private ISyncService mSyncService = null;
    private static final String SERVICE_ACTION = "com.zalrelor.android.sync.casi.SyncService";
    /**
     * Only one listener is held, so a later bindService call replaces it.
     */
    private SeviceConnection mSeviceConnection;
    /**
     * Set when a bind is requested rather than when the connection arrives, so unbindService is
     * called only for a bind this object made.
     */
    private boolean mBound = false;
    
    public interface SeviceConnection {
        void onServiceConnected();

        void onServiceDisconnected();
    }
    
    public ServiceManager(Context context) {
    	this.mContext = context;
        // first to start the sync service
        startSyncService();
    }

    public void bindService(SeviceConnection seviceConnection) {
        Log.info(TAG, " bindSyncService() ");
        this.mSeviceConnection = seviceConnection;
        Intent it = new Intent(SERVICE_ACTION);
        // Fixing the package keeps the action intent explicit to this app, which newer Android
        // releases require for service intents.
        it.setPackage(mContext.getPackageName());
        // BIND_AUTO_CREATE creates the service if it is not running.
        mContext.getApplicationContext().bindService(it, sc, Context.BIND_AUTO_CREATE);
        mBound = true;
    }

    public void unBindSyncService() {
        Log.info(TAG, " unBindSyncService() ");
        this.mSeviceConnection = null;
        // Unbinds only while a binding is held.
        if (mBound) {
            mContext.getApplicationContext().unbindService(sc);
            mBound = false;
        }
        mSyncService = null;
    }
    
    private ServiceConnection sc = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName,
                IBinder iBinder) {
            // asInterface returns the local object within the same process and a proxy otherwise.
            mSyncService = ISyncService.Stub.asInterface(iBinder);
            Log.info(TAG,
                    "onServiceConnected mSyncService: " + mSyncService);
            if (mSeviceConnection != null) {
                mSeviceConnection.onServiceConnected();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // On a crash of the service process the binding stays held and mBound stays true;
            // Android calls onServiceConnected again when the service restarts.
            mSyncService = null;
            Log.info(TAG,
                    "onServiceDisconnected mSyncService: " + mSyncService);
            if (mSeviceConnection != null) {
                mSeviceConnection.onServiceDisconnected();
            }
        }
    };
    
    /**
     * @return whether the sync service is obtained, if failed, please rebind the service
     *
     */
    public boolean checkSyncService() {
        return mSyncService != null;
    }

    public ISyncService getSyncService(){
        return mSyncService;
    }
    
    public void startSyncService() {
        Intent intent = new Intent();
        intent.setAction(SERVICE_ACTION);
        intent.setPackage(mContext.getPackageName());
        mContext.getApplicationContext().startService(intent);
    }

    /**
     * This ends only the started state; the service keeps running while a BIND_AUTO_CREATE binding
     * is held.
     */
    public void stopSyncService() {
        Intent intent = new Intent();
        intent.setAction(SERVICE_ACTION);
        intent.setPackage(mContext.getPackageName());
        mContext.getApplicationContext().stopService(intent);
    }
    
}
