package com.zalrelor.uac.android.common.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Worker threads of the account SDK.
 */
public class Executor {
	private static final ExecutorService POOL = Executors.newCachedThreadPool();

	public static void execute(Runnable r) {
		POOL.execute(r);
	}

	/** A task whose throwables are logged instead of ending the worker. */
	public abstract static class RunNoThrowable implements Runnable {
		private final String prefix;

		public RunNoThrowable(String prefix) {
			this.prefix = prefix;
		}

		public abstract void rundo();

		@Override
		public final void run() {
			try {
				rundo();
			} catch (Throwable t) {
				LOG.e("Executor", prefix + " failed", t);
			}
		}
	}
}
