/*
 * Destroys the daemon's scheduler unconditionally; no network or logon check is made before the
 * teardown.
 */
package com.gallavio.android.daemon;

class UnregisterNotificationTask extends RunNoThrowable {
	
	final ZalrelorAutoSyncDaemon daemon;
    private final String logPrefix;
    
    UnregisterNotificationTask(ZalrelorAutoSyncDaemon _daemon, String logPrefix) {
    	daemon=_daemon;
    	this.logPrefix=logPrefix;
    }

	@Override
	public void rundo() {
		DaemonLog.info("ZalrelorAutoSyncDaemon", logPrefix+" unregister notification and destroy scheduler");
        
        daemon.destroyScheduler();
	}

}
