/*
 * When the executor runs this task, it asks the daemon for push notification registration, but
 * only when both the network check and the logon check return true; otherwise it does nothing and
 * logs nothing.
 */
package com.gallavio.android.daemon;

class LogonPushTask extends RunNoThrowable {
	
	final ZalrelorAutoSyncDaemon daemon;
    private final String logPrefix;
    
    LogonPushTask(ZalrelorAutoSyncDaemon _daemon, String logPrefix) {
    	daemon=_daemon;
    	this.logPrefix=logPrefix;
    }

	@Override
	public void rundo() {
		if(daemon.isNetworkAvailable() && daemon.isLogon()) {
			 DaemonLog.info("ZalrelorAutoSyncDaemon", logPrefix+"[network available][logon] start push");
			 daemon.registerNotification();
		 }
	}

}
