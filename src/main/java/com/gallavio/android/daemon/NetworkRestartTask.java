/*
 * When the network is available, tears down and restarts the daemon's scheduler. No logon check is
 * made here, and notification registration is only logged, not called.
 */
package com.gallavio.android.daemon;

class NetworkRestartTask extends RunNoThrowable {
	
	final ZalrelorAutoSyncDaemon daemon;
    private final String logPrefix;
    
    NetworkRestartTask(ZalrelorAutoSyncDaemon _daemon, String logPrefix) {
    	daemon=_daemon;
    	this.logPrefix=logPrefix;
    }

	@Override
	public void rundo() {
		DaemonLog.info("ZalrelorAutoSyncDaemon",logPrefix+" register notification");
        
        if(daemon.isNetworkAvailable()) {
        	
            DaemonLog.info("ZalrelorAutoSyncDaemon", logPrefix+"[network available] restart scheduler");
            
            daemon.destroyScheduler();
            
            daemon.startScheduler();
        }
	}

}
