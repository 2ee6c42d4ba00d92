/*
 * Tells a push client about login and logout through intents carrying the user name and session id
 * under USERNAME and SESSION_ID. Login and logout start a service limited to the sender's own
 * package. The old-style logout instead broadcasts its action with an empty session, and only when
 * ApkInfoImpl reports its service running.
 */
package com.zalrelor.android.usermgr.model;

import android.content.Context;
import android.content.Intent;

import com.zalrelor.android.pil.impl.ApkInfoImpl;

public class PushClientWrapper {
	
	
	//coolpad push message send
	private static final String LOGIN_PUSH_MESSAGE = "com.zalrelor.push.client.action.LOGIN";
	private static final String LOGOUT_PUSH_MESSAGE = "com.zalrelor.push.client.action.LOGOUT";
	private static final String OLDPUSHMESSAGE = "org.coolpadpn.client.INFO_NOTIFICATION";
	private static final String KEY_USERNAME = "USERNAME";
    private static final String KEY_SESSIONID = "SESSION_ID";
    
     /**
      * 发送push消息
      */
    public static void sendPushclientLogin(Context sendContext,String username, String session) {
    		Intent intent = new Intent();
    		intent.setAction(LOGIN_PUSH_MESSAGE);
    		// setPackage limits delivery to a service in the sender's own package; on newer
    		// Android, startService can throw IllegalStateException while the app is in the
    		// background.
    		intent.setPackage(sendContext.getPackageName());
    		intent.putExtra(KEY_USERNAME, username);
    		intent.putExtra(KEY_SESSIONID, session);
    		sendContext.startService(intent);
    }
    /**
     * 发退出的push
     * @param sendContext
     * @param username
     * @param session
     */
    public static void sendPushclientLogOut(Context sendContext,String username, String session) {
		Intent intent = new Intent();
		intent.setAction(LOGOUT_PUSH_MESSAGE);
		intent.setPackage(sendContext.getPackageName());
		intent.putExtra(KEY_USERNAME, username);
		intent.putExtra(KEY_SESSIONID, session);
		sendContext.startService(intent);
    }
    
    
    
     public static void sendPushclientUsernameOldLoginOut(Context sendContext,String username) {
    	 
    	 if(ApkInfoImpl.checkServiceIsRunning(sendContext)){
    		 Intent intent = new Intent();
    		 intent.setAction(OLDPUSHMESSAGE);
    		 intent.putExtra(KEY_USERNAME, username);
    		 intent.putExtra(KEY_SESSIONID, "");
    		 // Sent as a broadcast with no package set, unlike the two methods above, which start
    		 // a service.
    		 sendContext.sendBroadcast(intent);
    	 }
    	 
    }
}
