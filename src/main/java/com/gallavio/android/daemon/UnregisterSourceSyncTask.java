/*
 * Stops and removes the content observer for a single source through the scheduler, and only when
 * the daemon has a scheduler. That source's timer, if any, and its auto-sync setting are not
 * changed.
 */
package com.gallavio.android.daemon;

class UnregisterSourceSyncTask extends RunNoThrowable {
	
	final ZalrelorAutoSyncDaemon daemon;
    private final String logPrefix;
    private final String sourceName;
    UnregisterSourceSyncTask(ZalrelorAutoSyncDaemon _daemon, String logPrefix, String sourceName) {
    	daemon=_daemon;
    	this.logPrefix=logPrefix;
    	this.sourceName=sourceName;
    }

	@Override
	public void rundo() {
		// Try to unregister the contentobserver only if the scheduler has been started
        if (null != daemon.scheduler) {
            DaemonLog.info("ZalrelorAutoSyncDaemon",logPrefix+" scheduler started, unregister real-time sync");
            
            try {
                // An absent observer is only logged by unregisterObserver, so asking for a source
                // that was never registered is harmless.
                daemon.scheduler.unregisterObserver(sourceName);
                
            } catch (Exception e) {
                DaemonLog.errorWithCause("ZalrelorAutoSyncDaemon",logPrefix+" unregister real-time sync exception", e);
            }  
            
        } else {
            DaemonLog.debug("ZalrelorAutoSyncDaemon",logPrefix+" scheduler absent, don't unregister real-time sync");
        }
	}

}
