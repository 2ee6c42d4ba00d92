/*
 * Reacts to every broadcast it receives by checking network availability, then asks the
 * notification service either to connect after the standard delay or to disconnect. The action is
 * only logged and does not affect the decision.
 */
package com.zalrelor.push.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalrelor.push.logger.Logger;
import com.zalrelor.push.utils.Constants;

public final class ConnectivityReceiver extends BroadcastReceiver {
	
	private NotificationService notificationService = null;
	
	public ConnectivityReceiver(NotificationService  notificationService){
		this.notificationService = notificationService;
	}

	/**
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
	    // A null context or intent leaves the connection untouched.
	    if(context != null && intent != null){
	    	String  action = intent.getAction()  ;  
	    	Logger.info("ConnectivityReceiver  onReceive()-->action = " + action);
	    	NetworkInfoManager infoMgr = NetworkInfoManager.getInstance(
					context.getApplicationContext());
	    	if (infoMgr != null && notificationService != null && infoMgr.isNetworkEnabled()) {
	    		notificationService.connect(Constants.CONNECT_DELAY);
	    	}else{
	    		notificationService.disconnect();
	    	}
	    }
	}

}
