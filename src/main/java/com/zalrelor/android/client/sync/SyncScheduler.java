/*
 * Keeps one SyncFuture per sync source name in mTasks and submits each future to the executor that
 * SyncExecutorManager supplies for that source, with the delay given in seconds. The shared Token
 * records per-source flags: createFuture sets a source's flag to true and cancel sets it to false.
 * Contacts and cgroup are always scheduled together, as are sharecontact and sharecgroup, and the
 * group future is created first in both directions. Rejected sources, recovery counts and the
 * first cloud-contact load report back as SyncResultEvent objects posted on the default EventBus.
 * The listener methods are stubs that do nothing.
 */
package com.zalrelor.android.client.sync;

import android.content.Context;

import com.zalrelor.android.client.SyncApplication;
import com.zalrelor.android.client.aidl.ISyncListener;
import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.common.utils.FileUtil;
import com.zalrelor.android.dao.configration.ConfigureUtil;
import com.zalrelor.android.pimrecover.ServerRecoveryNumberProcess;
import com.gallavio.android.daemon.RunNoThrowable;
import com.gallavio.sync.SyncListener;
import com.gallavio.sync.SyncResultEvent;
import com.gallavio.sync.SyncFilter;
import com.gallavio.sync.SyncSource;
import com.gallavio.sync.source.app.AndroidAppSyncSourceManager;
import com.gallavio.sync.source.app.AppSyncSource;
import com.gallavio.sync.source.pim.cloudcontact.RemoteGetApi;
import com.gallavio.syncml.protocol.RecoverFilter;
import com.android.userinfo.account.storage.UserInfoStorage;
import com.zenlalio.android.contacts.localize.LocalizeEngine;
import com.zenlalio.android.contacts.localize.LocalizeException;
import com.zenlalio.android.contacts.localize.LocalizeHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * sync task scheduler.
 */
public class SyncScheduler {

	private static final String TAG = "SyncScheduler";
	/**
	 * Holds one entry per source name. Scheduling a source again replaces its entry through put
	 * without cancelling the earlier future, so only the newest future can be reached through this
	 * map.
	 */
	private Map<String, SyncFuture> mTasks;
	/**
	 * Null until setRecyclebinCondition is called; createFuture copies the current value into each
	 * future it makes.
	 */
	private String mCondition;
	/**
	 * A single instance is given to every future, so a flag set here by cancel can be seen by
	 * futures that were already scheduled.
	 */
	private Token mToken;
	Context mContext;
	/**
	 * Created lazily by setRecoveryCondition or getRecoveryNum, whichever runs first, and then
	 * reused.
	 */
	ServerRecoveryNumberProcess mServerRecoveryNumberProcess;

	public SyncScheduler(Context context) {
		mContext = context;
		init();
	}

	/**
	 * init the syncschedule.
	 */
	private void init() {
		mTasks = new HashMap<String, SyncFuture>();
		mToken = new Token();
	}

	/**
	 * synchronize source specified by source name.
	 * 
	 * @param source
	 * @return the future of the scheduled task
	 */
	public SyncFuture synchronize(String source, int trigerType, int taskType, long delay) {
		// The delay moves from last to second place when passed to schedule and is read as seconds
		// by createFuture. For example, delay 30 runs the task 30 seconds later.
		return schedule(source, delay, trigerType, taskType);
	}

	/**
	 * cancel the sync of all started services and drop all tasks.
	 */
	public void cancelAll() {
		// Unlike cancel(String), this leaves every Token flag as it was and only cancels and drops
		// the futures.
		if (mTasks != null && !mTasks.isEmpty()) {
			Set<String> skeys = mTasks.keySet();
			for (Iterator<String> iterator = skeys.iterator(); iterator
					.hasNext();) {
				String sourceName = iterator.next();
				SyncFuture future = mTasks.get(sourceName);
				// Running (158) and queued (157) futures get cancel(); all entries, of any status,
				// are then dropped by clear().
				if (future.status() == SyncListener.STATUS_RUNNING
						|| future.status() == SyncListener.STATUS_QUEUING) {
					future.cancel();
				}
			}
			mTasks.clear();
		}
	}

	/**
	 * cancel the sync of the source specified by sourceName.
	 * 
	 * @param sourceName
	 */
	public void cancel(String sourceName) {
		// Returns early on an empty map, so the Token flag is not set to false when nothing is
		// scheduled.
		if (mTasks == null || mTasks.isEmpty())
			return;
		if (sourceName != null) {
			// Cancelling contacts also cancels cgroup, but not the other way round. Sharecontact
			// does not cancel sharecgroup. A queued future is cancelled and removed from the map.
			// A running one is cancelled but stays in the map, so its status can still be read.
			if ("contacts".equals(sourceName)) {
				SyncFuture future = mTasks.get("cgroup");
				mToken.setToken("cgroup", false);
				if (future != null) {
					if (future.status() == SyncListener.STATUS_QUEUING) {
						future.cancel();
						mTasks.remove("cgroup");
					} else if (future.status() == SyncListener.STATUS_RUNNING) {
						future.cancel();
					}
				}
			}
			SyncFuture future = mTasks.get(sourceName);
			// The flag is set to false even when no future exists for the name.
			mToken.setToken(sourceName, false);
			if (future != null) {
				if (future.status() == SyncListener.STATUS_QUEUING) {
					future.cancel();
					mTasks.remove(sourceName);
				} else if (future.status() == SyncListener.STATUS_RUNNING) {
					future.cancel();
				}
			}
		}
	}

	/**
	 * get all sync future.
	 * 
	 * @return List<SyncFuture>
	 */
	public List<SyncFuture> getAllSyncFutures() {
		// Copies the values into a new list, so later changes to the map do not affect it; the
		// order follows the HashMap and is not defined.
		return new ArrayList<SyncFuture>(mTasks.values());
	}

	/**
	 * get sync future specified by sourceName.
	 * 
	 * @param sourceName
	 */
	public SyncFuture getSyncFuture(String sourceName) {
		// Returns null for a name that was never scheduled or was removed by cancel or cancelAll.
		return mTasks.get(sourceName);
	}

	/**
	 * not supported, always returns false.
	 * 
	 * @param listener
	 */
	public boolean putSyncListener(String sourceName, ISyncListener listener) {
		return false;
	}

	/**
	 * not supported, always returns false.
	 * 
	 * @param listener
	 */
	public boolean removeSyncListener(ISyncListener listener) {
		return false;
	}

	/**
	 * not supported, always returns null.
	 */
	public List getAllSyncListeners() {
		return null;
	}

	/**
	 * not supported, always returns false.
	 */
	public boolean removeAllSyncListeners() {
		return false;
	}

	/**
	 * check if syncing.
	 * 
	 * @param sourceName
	 * @return true for syncing, false for no syncing.
	 */
	public boolean isSynchronizing(String sourceName) {
		// Only RUNNING and CANCELING count as busy; a QUEUING future does not. The name itself
		// must be in the map: with contacts queued and cgroup running this returns true, but with
		// only cgroup in the map a query for contacts returns false.
		if (mTasks != null && mTasks.containsKey(sourceName)) {
			SyncFuture f = mTasks.get(sourceName);
			if ("contacts".equals(sourceName)) {
				SyncFuture cGroupFuture = mTasks.get("cgroup");
				if (cGroupFuture != null && (cGroupFuture.status() == SyncListener.STATUS_RUNNING || cGroupFuture.status() == SyncListener.STATUS_CANCELING)) {
					return true;
				}
				if (f != null && (f.status() == SyncListener.STATUS_RUNNING || f.status() == SyncListener.STATUS_CANCELING)) {
					return true;
				}
			} else if ("sharecontact".equals(sourceName)) {
				SyncFuture cGroupFuture = mTasks.get("sharecgroup");
				if (cGroupFuture != null && (cGroupFuture.status() == SyncListener.STATUS_RUNNING || cGroupFuture.status() == SyncListener.STATUS_CANCELING)) {
					return true;
				}
				if (f != null && (f.status() == SyncListener.STATUS_RUNNING || f.status() == SyncListener.STATUS_CANCELING)) {
					return true;
				}
			} else {
				if (f != null && (f.status() == SyncListener.STATUS_RUNNING || f.status() == SyncListener.STATUS_CANCELING)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Sets the recovery filter and recover count on the registered source's SyncSource, which are
	 * then used by its next sync.
	 */
	public void setRecoveryCondition(String sourceName, int condition,
			long count, String time, String address) {
		if (mServerRecoveryNumberProcess == null) {
			mServerRecoveryNumberProcess = new ServerRecoveryNumberProcess(
					SyncApplication.getContext());
		}
		// mime type for the recovery filter
		String type = "";
		// Any source other than sms and crecord keeps the empty type.
		if ("sms".equals(sourceName)) {
			type = "text/sms-xml";
		} else if ("crecord".equals(sourceName)) {
			type = "text/crecord-xml";
		}
		AppSyncSource appSyncSource = AndroidAppSyncSourceManager.getInstance(mContext)
				.getSource(sourceName);
		// For condition values 6, 15, 12 and 5 the filter is set to null. Any other value gets a
		// RecoverFilter built from the where clause that ServerRecoveryNumberProcess returns.
		if (condition == 6
				|| condition == 15
				|| condition == 12
				|| condition == 5) {
			appSyncSource.getSyncSource().setFilter(null);
		} else {

			String where = mServerRecoveryNumberProcess.getRecoverFilter(
					condition, time, address);
			RecoverFilter filter1 = new RecoverFilter(where, type);
			SyncFilter filter = new SyncFilter();
			filter.setRecoverFilter(filter1);

			appSyncSource.getSyncSource().setFilter(filter);
		}
		// The recover count is set in both branches.
		appSyncSource.getSyncSource().getConfig().setRecoverCount(count);
	}

	/**
	 * Runs on the source's own executor with zero delay and posts exactly one event tagged 35. It
	 * carries the source name, the sub-business value and the server number in v. The value -1
	 * maps to GENERIC_ERROR and any other value to SUCCESS.
	 */
	public void getRecoveryNum(final String sourceName,final int subBusiness,
			final String time, final String address) {
		SyncExecutorManager.getInstance()
				.getSyncExecutor(sourceName).schedule(new RunNoThrowable() {
			@Override
			public void rundo() {
				SyncResultEvent event = new SyncResultEvent();
				event.m = 35;
				event.o= subBusiness;
				event.n = sourceName;
				if (mServerRecoveryNumberProcess == null) {
					mServerRecoveryNumberProcess = new ServerRecoveryNumberProcess(
							SyncApplication.getContext());
				}
				event.v = mServerRecoveryNumberProcess
						.getServerNumber(sourceName, subBusiness, time, address);
				if (event.v == -1) {
					event.p = SyncListener.GENERIC_ERROR;
				} else {
					event.p = SyncListener.SUCCESS;
				}
				EventBus.getDefault().post(event);
			}
		}, 0, TimeUnit.MICROSECONDS);
	}
	
	/**
	 * Runs on the "bizs" executor and posts exactly one event tagged 39 on every path. The code is
	 * 178 when serverId is empty, and 180 when a last sync time is already stored under "5", in
	 * which case nothing is loaded. Otherwise the cloud data is loaded and the code is SUCCESS, or
	 * GENERIC_ERROR if that load throws.
	 */
	public void initCloudContactData() {
		Log.info(TAG, "initCloudContactData called!");
		SyncExecutorManager.getInstance().getSyncExecutor("bizs").schedule(new RunNoThrowable() {
			@Override
			public void rundo() {
				SyncResultEvent event = new SyncResultEvent();
				event.m = 39;
				String serverId = UserInfoStorage.getInstance().getString(mContext, "serverId", "");
				if (serverId == null || serverId.equals("")) {
					event.p = 178;
					EventBus.getDefault().post(event);
					Log.error(TAG, "not login initCloudContactData return!");
					return;
				}
				final long lastTime = ConfigureUtil.getInstance().getLastSyncTime(mContext, "5");
				if(lastTime == 0) {
					String MAPPING_FILE_PATH = mContext.getFilesDir().getAbsolutePath();
					// The two files are copied into the app's files directory before the localize
					// engine is initialized.
					FileUtil.copy(mContext, "pyfile.bin", MAPPING_FILE_PATH, "pyfile.bin");
					FileUtil.copy(mContext, "PyFileMappint.bin", MAPPING_FILE_PATH, "PyFileMappint.bin");
					LocalizeEngine localizeResult = LocalizeHelper.getEngine(mContext);
					// A failure here is only logged, and the cloud data load still runs.
					try {
						localizeResult.initialize("");
					} catch (LocalizeException e) {
						Log.error(TAG, "localizeResult.initialize error is ", e);
					}
					try {
	    	            AppSyncSource cloudcontact = AndroidAppSyncSourceManager.getInstance(mContext).getSource("cloudcontact");
	    	            SyncSource source = cloudcontact.getSyncSource();
						RemoteGetApi mRemoteGetApi = new RemoteGetApi(mContext);
						mRemoteGetApi.getCloudData(source, "0", "-1");
						// The slow-sync status is set only after getCloudData returns without
						// throwing; on an exception the early return skips it.
						cloudcontact.getConfig().setSlowSyncStatus(SyncListener.SUCCESS);
					} catch (Exception e) {
						Log.error(TAG, "RemoteGetApi getCloudData error is ", e);
						event.p = SyncListener.GENERIC_ERROR;
						EventBus.getDefault().post(event);
						return;
					}
					event.p = SyncListener.SUCCESS;
					EventBus.getDefault().post(event);
				} else {
					event.p = 180;
					EventBus.getDefault().post(event);
				}
			}
		}, 0, TimeUnit.MICROSECONDS);
	}

	/**
	 * schedule a task.
	 * 
	 * @param source
	 * @param delay
	 */
	private SyncFuture schedule(String source, long delay, int trigerType,
			int taskType) {
		// An unregistered name gets a fresh future with status INVALIDE_SOURCE that is never
		// stored in mTasks or submitted, and an event tagged 4 is posted. For paired names, the
		// future returned is always the one for the name asked for, while the partner future is
		// created but not returned.
		Log.info(TAG, "schedule source: " + source
				+ " triggerType: " + trigerType + "taskType: " + taskType);
		SyncFuture syncFuture = null;
		if (!checkSource(source)) {
			Log.error(TAG, "checkSource invalide source, sourceName is: " + source);
			syncFuture = new SyncFuture(mToken);
			syncFuture.setStatus(SyncListener.STATUS_INVALIDE_SOURCE);
			SyncResultEvent event = new SyncResultEvent();
			event.n = source;
			event.m = 4;
			event.o = taskType;
			event.B = "invalide source, sourceName is: " + source;
			event.C = System.currentTimeMillis();
			event.p = SyncListener.STATUS_INVALIDE_SOURCE;
			EventBus.getDefault().post(event);
		} else if ("contacts".equals(source)) {
			createFuture("cgroup", delay, trigerType, taskType);
			syncFuture = createFuture(source, delay, trigerType, taskType);
		} else if ("cgroup".equals(source)) {
			syncFuture = createFuture(source, delay, trigerType, taskType);
			createFuture("contacts", delay, trigerType, taskType);
		} else if ("sharecgroup".equals(source)) {
			syncFuture = createFuture(source, delay, trigerType, taskType);
			createFuture("sharecontact", delay, trigerType, taskType);
		} else if ("sharecontact".equals(source)) {
			createFuture("sharecgroup", delay, trigerType, taskType);
			syncFuture = createFuture(source, delay, trigerType, taskType);
		} else {
			syncFuture = createFuture(source, delay, trigerType, taskType);
		}
		return syncFuture;
	}

	/**
	 * Scans every registered source and compares names exactly. A null enumeration or no match
	 * gives false.
	 */
	private boolean checkSource(String sourceName) {
		Enumeration enumeration = AndroidAppSyncSourceManager.getInstance(mContext).getRegisteredSources();
		if (enumeration != null) {
			while (enumeration.hasMoreElements()) {
				AppSyncSource appSyncSource = (AppSyncSource) enumeration
						.nextElement();
				if (sourceName.equals(appSyncSource.getSyncSource().getName())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * create syncFuture and starting the task.
	 * 
	 * @param source
	 * @param delay
	 * @param triggerType
	 * @return the scheduled future
	 */
	private SyncFuture createFuture(String source, long delay, int triggerType, int taskType) {
		// The Token flag is set to true before the future is built, which overrides any earlier
		// false set by cancel.
		mToken.setToken(source, true);
		SyncFuture future = new SyncFuture(mToken);
		future.setSourceName(source);
		future.setCondition(mCondition);
		future.setTriggerType(triggerType);
		future.setTaskType(taskType);
		mTasks.put(source, future);
		// Each future gets its own SyncLogicProcesser, given the scheduler's task map.
		SyncLogicProcesser syncLogicProcesser = new SyncLogicProcesser();
		syncLogicProcesser.setTasks(mTasks);
		future.setcSyncLogicProcesser(syncLogicProcesser);
		// The status is set to QUEUING before the future is handed to the executor.
		future.setStatus(SyncListener.STATUS_QUEUING);
		future.setscheduledFuture(SyncExecutorManager.getInstance()
				.getSyncExecutor(source).schedule(future, delay, TimeUnit.SECONDS));
		return future;
	}

	/**
	 * Affects only futures created after this call; existing futures keep the condition they were
	 * given.
	 */
	public void setRecyclebinCondition(String condition) {
		mCondition = condition;
	}

}
