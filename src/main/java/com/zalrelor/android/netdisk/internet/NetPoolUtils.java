package com.zalrelor.android.netdisk.internet;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One queue for downloads and one for uploads: each runs its transfers one at a time, which the
 * managers' single "runningTask" relies on.
 */
public class NetPoolUtils {

	private static final ExecutorService downloadPool = Executors.newSingleThreadExecutor();
	private static final ExecutorService uploadPool = Executors.newSingleThreadExecutor();

	public static void executeDownload(Runnable run) {
		downloadPool.execute(run);
	}

	public static void executeUpload(Runnable run) {
		uploadPool.execute(run);
	}
}
