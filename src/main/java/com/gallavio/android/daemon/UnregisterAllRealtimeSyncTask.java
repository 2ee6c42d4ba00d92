/*
 * Passes the request on to the scheduler's unregisterAllObservers, which stops the observers and
 * turns off auto-sync in every registered source's config. It is skipped when the daemon has no
 * scheduler, so in that case no config is changed.
 */
package com.gallavio.android.daemon;

class UnregisterAllRealtimeSyncTask extends RunNoThrowable {
	
	final ZalrelorAutoSyncDaemon daemon;
    private final String logPrefix;
    
    UnregisterAllRealtimeSyncTask(ZalrelorAutoSyncDaemon _daemon, String logPrefix) {
    	daemon=_daemon;
    	this.logPrefix=logPrefix;
    }

	/**
	 * Timers are left as they are; only observers and the auto-sync flags are affected.
	 */
	@Override
	public void rundo() {
		if (null != daemon.scheduler) {
            DaemonLog.info("ZalrelorAutoSyncDaemon",logPrefix+" scheduler started, unregister real-time sync");
            
            try {
                daemon.scheduler.unregisterAllObservers();
                
            } catch (Exception e) {
                DaemonLog.errorWithCause("ZalrelorAutoSyncDaemon",logPrefix+" unregister real-time sync exception", e);
            }
            
        } else {
            DaemonLog.debug("ZalrelorAutoSyncDaemon",logPrefix+" scheduler absent, don't unregister real-time sync");
        }
	}

}
