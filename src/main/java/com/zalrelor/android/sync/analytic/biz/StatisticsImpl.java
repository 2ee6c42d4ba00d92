/*
 * Implements the Statistics binder stub so remote callers can switch statistics on or off, record
 * dot events and trigger the upload of stored statistics files. enable writes an open or close
 * flag into the "userconfig" preferences on the calling thread. statistics and
 * uploadStatisticsFiles hand their work to the shared scheduled executor with zero delay, where it
 * runs at background thread priority through StatisticsLogic. While an upload runs, the "feedback"
 * business is registered with HomeSyncController and is removed again in a finally block.
 */
package com.zalrelor.android.sync.analytic.biz;

import android.content.Context;
import android.os.RemoteException;

import com.zalrelor.android.pil.impl.NetworkInfoImpl;
import com.zalrelor.android.sync.casi.DotInfoBean;
import com.zalrelor.android.sync.casi.Statistics;
import com.zalrelor.android.sync.provider.preferences.UserConfigurePreferences;
import com.zalrelor.android.sync.util.DateUtil;
import com.zalrelor.android.sync.util.PathUtil;
import com.zalrelor.android.sync.view.biz.HomeSyncController;
import com.gallavio.util.Log;

import java.io.File;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class StatisticsImpl extends Statistics.Stub {
	private static final String TAG = "StatisticsImpl";
	/**
	 * Context and executor come from the creator; with a null context every method returns without
	 * doing anything.
	 */
	private Context ccsContext;
	private ScheduledExecutorService mAnalyticExecutor;

	public StatisticsImpl(Context mContext,
			ScheduledExecutorService businessExecutor) {
		ccsContext = mContext;
		mAnalyticExecutor = businessExecutor;
	}

	@Override
	public void enable(boolean isOpen) throws RemoteException {
		if (ccsContext != null) {
			String flag;
			if (isOpen) {
				flag = "statistics_lock_setting_open";
			} else {
				flag = "statistics_lock_setting_close";
			}
			UserConfigurePreferences preferences;
			// If the preferences object cannot be created, the flag is not saved and the call just
			// logs and returns.
			try {
				preferences = new UserConfigurePreferences(ccsContext,
						"userconfig");
			} catch (IllegalArgumentException e) {
				Log.error(TAG, "enable:", e);
				return;
			}
			preferences
					.putString(
							"statistics_lock_setting",
							flag);

		}
	}

	@Override
	public void statistics(final DotInfoBean sib) throws RemoteException {
		if (sib == null || ccsContext == null) {
			return;
		}

		final StatisticsLogic sl = new StatisticsLogic();
		// Scheduling with zero delay makes the binder call return before the event is written.
		mAnalyticExecutor.schedule(new Runnable() {
			public void run() {
				android.os.Process
						.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

				if (sl != null) {
					DotInfoBean saveInfo = sib;
					sl.statistics(ccsContext, saveInfo);
				}
			}
		}, 0, TimeUnit.SECONDS);
	}

	@Override
	public void uploadStatisticsFiles() throws RemoteException {
		if (ccsContext != null) {
			mAnalyticExecutor.schedule(new Runnable() {
				@Override
				public void run() {
					android.os.Process
							.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

					StatisticsLogic sl = new StatisticsLogic();
					if (sl != null) {
						try {
							HomeSyncController.getInstance(ccsContext)
									.addBusiness("feedback");
							NetworkInfoImpl networkInfoImpl = new NetworkInfoImpl(
									ccsContext);
							UserConfigurePreferences ucp = new UserConfigurePreferences(
									ccsContext, "userconfig");
							List<String> files;
							String path = PathUtil.getFilePath(ccsContext,
									"statistics");
							// Collects the files in the statistics directory whose names start
							// with "cc-analytics-mobile-".
							files = PathUtil.listPath(path, "^cc-analytics-mobile-.+");

							// 默认只上传2014年3月1日以来的埋点
							final long time = DateUtil.getThedayStartTime(
									2014, 3, 1);
							long posttime;
							for (String file : files) {
								File file2 = new File(file);
								// Files last modified before a fixed cutoff day are deleted
								// instead of uploaded.
								if (file2.lastModified() < time) {
									file2.delete();
									continue;
								}

								// On Wi-Fi each file is posted; otherwise posting waits until more
								// than 86400000 ms (24 hours) have passed since
								// "last_postdot_time", and the default of 0 lets the first upload
								// through.
								if (networkInfoImpl.isWiFiConnected()) {
									sl.postDotForm(ccsContext, file);
								} else {
									// 流量网络
									posttime = ucp.getLong(
											"last_postdot_time",
											0L);
									if (System.currentTimeMillis() - posttime > 86400000L) {
										sl.postDotForm(ccsContext, file);
									}
								}
							}
						} finally {
							// Runs even if an upload throws, so the "feedback" business never
							// stays registered.
							HomeSyncController.getInstance(ccsContext)
									.removeBusiness("feedback");
						}
					}
				}
			}, 0, TimeUnit.SECONDS);
		}
	}
}
