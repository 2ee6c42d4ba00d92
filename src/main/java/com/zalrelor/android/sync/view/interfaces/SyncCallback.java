/*
 * Receives decisions on allowing sync, recovery with a mode, guard, and continuing sync.
 */
package com.zalrelor.android.sync.view.interfaces;

public interface SyncCallback {

	 public void onAllowSync(boolean flag);
	 
	 public void onAllowRecove(boolean flag, int mode);
	 
	 public void onAllowGuard(boolean flag);

	public void onContinueSync(boolean continueSync);
	 
}
