/*
 * Timer created by AutoSyncScheduler.scheduleTimer; on firing it takes its own source out of the
 * owner's timers map, so that map only keeps pending timers.
 */
package com.gallavio.android.daemon;

import android.os.Handler;

import java.util.concurrent.ScheduledExecutorService;

class ScheduledSyncTimer extends AutoSyncTimer {
	
	final AutoSyncScheduler owner;

    ScheduledSyncTimer(AutoSyncScheduler _owner, ScheduledExecutorService executor,
            Handler handler, String sourceName, int msgWhat, long timerInterval) {
        super(executor, handler, sourceName, msgWhat, timerInterval);
        owner=_owner;
    }

    @Override
    protected void onFired(String sourceName) {
    	// Locks on the same map object the owner uses, so the removal cannot overlap the owner's
    	// replace or destroy loops.
    	synchronized (owner.timers) {
    		owner.timers.remove(sourceName);
    	}
    }
}
