package com.zalrelor.android.netdisk.controller;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Worker pool for the Controller's background netdisk calls.
 */
public class CustomThreadPool {

	private static final ExecutorService pool = Executors.newFixedThreadPool(3);

	public static void execute(Runnable run) {
		pool.execute(run);
	}
}
