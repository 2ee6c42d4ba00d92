/*
 * Forwards a silence change for one source to the scheduler's setObserverSilent, which may
 * re-create a missing observer when silence is turned off. Nothing happens, apart from a debug
 * log, when the daemon has no scheduler.
 */
package com.gallavio.android.daemon;

class SilenceRealtimeSyncTask extends RunNoThrowable {
	
	final ZalrelorAutoSyncDaemon daemon;
    private final String logPrefix;
    private final String sourceName;
    private final boolean silent;
    SilenceRealtimeSyncTask(ZalrelorAutoSyncDaemon _daemon, String logPrefix, String sourceName, boolean silent) {
    	daemon=_daemon;
    	this.logPrefix=logPrefix;
    	this.sourceName=sourceName;
    	this.silent=silent;
    }

	@Override
	public void rundo() {
		if (null != daemon.scheduler) {
            DaemonLog.info("ZalrelorAutoSyncDaemon",logPrefix+" scheduler started, silence real-time sync");
            
            try {
                // setObserverSilent declares no checked exceptions, so this catch only sees
                // runtime failures.
                daemon.scheduler.setObserverSilent(sourceName, silent);
                
            } catch (Exception e) {
                DaemonLog.errorWithCause("ZalrelorAutoSyncDaemon",logPrefix+" silence real-time sync exception", e);
            }
            
        } else {
            DaemonLog.debug("ZalrelorAutoSyncDaemon",logPrefix+" scheduler absent, don't silence real-time sync");
        }
	}

}
