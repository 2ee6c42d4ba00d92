/*
 * Binds to the sync service through an action intent and keeps its RSInvoker proxy for
 * getRSInvoker callers. init binds and uninit unbinds. The connection callback and the bind path
 * both post a SyncResultEvent on the default EventBus. A 3-second timer posts a failure event if
 * no connection has arrived by then.
 */
package com.zalrelor.android.client.sync;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.zalrelor.android.client.aidl.RSInvoker;
import com.zalrelor.android.common.log.Log;
import com.gallavio.sync.SyncListener;
import com.gallavio.sync.SyncResultEvent;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

public class RSConnMgr {

	private static final String TAG_LOG = "SyncProxy";
	RSInvoker mService;
	private Context mContext;
	private Timer mBindTimer;
	private boolean mBound;
	public RSConnMgr(Context context) {
		mContext = context.getApplicationContext();
	}
	
	public void init() {
		bindZalrelorSyncService();
	}
	
	public void uninit() {
		unBindZalrelorSyncService();
	}
	
	public RSInvoker getRSInvoker() {
		return mService;
	}
	
	private ServiceConnection sc = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName cn, IBinder ib) {
			// Stays null until the service connects and is reset on disconnect, so getRSInvoker
			// can return null.
			mService = RSInvoker.Stub.asInterface(ib);
			SyncResultEvent event = new SyncResultEvent();
			event.m = 3;
			event.p = SyncListener.SUCCESS;
			event.B = "success!";
			EventBus.getDefault().post(event);
			Log.info(TAG_LOG, "onServiceConnected mService: " + mService);
		}
		
		@Override
		public void onServiceDisconnected(ComponentName cn) {
			mService = null;
			Log.info(TAG_LOG, "onServiceDisconnected");
		}
	};
	
	
	private void bindZalrelorSyncService() {
		Log.info(TAG_LOG, " bindZalrelorSyncService");
		final SyncResultEvent event = new SyncResultEvent();
		event.m = 3;
		// If a proxy is already held, success is posted at once and no new bind is made.
		if (mService == null) {
			// report a bind timeout if the service has not connected within 3 seconds
			final Timer bindTimer = mBindTimer = new Timer();  
			mBindTimer.schedule(new TimerTask() {  
				@Override
				public void run() {  
					if(mService == null) {
						event.p = -1;
						event.B = "bind error, bind Timer out!";
						EventBus.getDefault().post(event);
					}
					// Cancelling from inside the task ends the timer's thread after this single
					// run.
					bindTimer.cancel();
				} 
			},  3000); 
			Intent bindIntent = new Intent("com.zalrelor.android.client.aidl.ccss.action");
			  // ORed with the old flag so that an earlier successful bind stays recorded for
			  // unBindZalrelorSyncService.
			  mBound = mContext.getApplicationContext().bindService(bindIntent, sc, Context.BIND_AUTO_CREATE) || mBound;
		} else {
			event.p = SyncListener.SUCCESS;
			event.B = "success!";
			EventBus.getDefault().post(event);
		}
	      
	}

    private void unBindZalrelorSyncService() {
    	Log.info(TAG_LOG, " unBindZalrelorSyncService");
		// Skipped when no bind succeeded, because unbindService throws for a connection that is
		// not bound.
		if (mBound) {
			mContext.getApplicationContext().unbindService(sc);
			mBound = false;
		}
	}
}
