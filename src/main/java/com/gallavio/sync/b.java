package com.gallavio.sync;

import com.zalrelor.android.sync.biz.CCScheduledThreadPoolExecutor;

/**
 * The sync engine's scheduled executor (new b(n)): the app's CCScheduledThreadPoolExecutor under this name.
 */
public class b extends CCScheduledThreadPoolExecutor {

	public b(int corePoolSize) {
		super(corePoolSize);
	}
}
