/*
 * A sync command that runs against a source and can be cancelled.
 */
package com.zalrelor.android.sync.business;

import com.gallavio.sync.SyncException;
import com.gallavio.sync.SyncSource;

public interface Cmd {
	
	Object exe(SyncSource source) throws SyncException;
	
	public void cancel();

}
