/*
 * Starts the scheduler if needed and then registers a content observer for one source, using the
 * given interval as its delay. checkNow is false, so no immediate check is made. Any exception is
 * logged rather than thrown.
 */
package com.gallavio.android.daemon;

class RegisterRealtimeSyncTask extends RunNoThrowable {
	
	final ZalrelorAutoSyncDaemon daemon;
    private final String logPrefix;
    private final String sourceName;
    private final long interval;
    
    RegisterRealtimeSyncTask(ZalrelorAutoSyncDaemon _daemon, String logPrefix,
            String sourceName, long interval) {
    	daemon=_daemon;
    	this.logPrefix=logPrefix;
    	this.sourceName=sourceName;
    	this.interval=interval;
    }

	@Override
	public void rundo() {
	   try {
	       DaemonLog.info("ZalrelorAutoSyncDaemon",logPrefix+" start scheduler and register real-time sync");
	    	   daemon.startScheduler();
               daemon.scheduler.registerObserver(sourceName, interval, false);
	   } catch (Exception e) {
	       DaemonLog.errorWithCause("ZalrelorAutoSyncDaemon",logPrefix+" register real-time sync exception", e);
	   }
	}

}
