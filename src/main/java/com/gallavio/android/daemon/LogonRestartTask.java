/*
 * Rebuilds the scheduler when the daemon reports both network and logon: it registers for
 * notifications, destroys the old scheduler and then starts a new one. The destroy must come first
 * so that startScheduler begins from empty state.
 */
package com.gallavio.android.daemon;

class LogonRestartTask extends RunNoThrowable {
	
	final ZalrelorAutoSyncDaemon daemon;
    private final String logPrefix;
    
    LogonRestartTask(ZalrelorAutoSyncDaemon _daemon, String logPrefix) {
    	daemon=_daemon;
    	this.logPrefix=logPrefix;
    }

	@Override
	public void rundo() {
        if(daemon.isNetworkAvailable() && daemon.isLogon()) {
            DaemonLog.info("ZalrelorAutoSyncDaemon", logPrefix+"[network available][logon] register notification and restart scheduler");
            
            daemon.registerNotification();
            
            daemon.destroyScheduler();

            daemon.startScheduler();
        }else {
            DaemonLog.debug("ZalrelorAutoSyncDaemon", logPrefix+"[network unavailable][logoff] nothing to do");
        }
	}

}
