/*
 * Registers for notifications and starts the daemon's scheduler, but only when both the network
 * and logon checks return true. Unlike LogonRestartTask, it does not destroy an existing scheduler
 * first.
 */
package com.gallavio.android.daemon;

class LogonSchedulerTask extends RunNoThrowable {
	
	final ZalrelorAutoSyncDaemon daemon;
    private final String logPrefix;
    
    LogonSchedulerTask(ZalrelorAutoSyncDaemon _daemon, String logPrefix) {
    	daemon=_daemon;
    	this.logPrefix=logPrefix;
    }

	@Override
	public void rundo() {
		 if(daemon.isNetworkAvailable() && daemon.isLogon()) {
	            DaemonLog.info("ZalrelorAutoSyncDaemon", logPrefix+"[network available][logon] register notification and start scheduler");
	            
	            daemon.registerNotification();
	            
	            daemon.startScheduler();
	       }else {
	        	DaemonLog.debug("ZalrelorAutoSyncDaemon", logPrefix+"[network unavailable][logoff] nothing to do");
	       }
	}

}
