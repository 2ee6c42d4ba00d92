/*
 * Makes sure a scheduler exists and then gives the source a fresh timer at the fixed two-hour
 * interval. startScheduler runs first because the timer is registered through the daemon's
 * scheduler field.
 */
package com.gallavio.android.daemon;

class RegisterNextSyncTask extends RunNoThrowable {
	
	final ZalrelorAutoSyncDaemon daemon;
    private final String logPrefix;
    private final String sourceName;
    
    RegisterNextSyncTask(ZalrelorAutoSyncDaemon _daemon, String logPrefix, String sourceName) {
    	daemon=_daemon;
    	this.logPrefix=logPrefix;
    	this.sourceName=sourceName;
    }

	@Override
	public void rundo() {
		try {
            DaemonLog.info("ZalrelorAutoSyncDaemon", logPrefix+" start scheduler and register next sync");
            	daemon.startScheduler();
                daemon.scheduler.registerTimer(sourceName);
        } catch (Exception e) {
            DaemonLog.errorWithCause("ZalrelorAutoSyncDaemon", logPrefix+" register next sync exception", e);
        }
	}

}
