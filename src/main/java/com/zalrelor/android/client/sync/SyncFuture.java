/*
 * Runs one sync-related job for a single named source as a schedulable task. rundo first checks
 * the shared Token for the source, then dispatches on taskType to sync, recycle, deltaBackup or
 * deltaRecover. Callers set the source name, task and trigger types, condition, processer and
 * ScheduledFuture beforehand, and cancel needs the last two. The status field is shared between
 * cancel and the work methods: sync and the delta methods set STATUS_RUNNING and on completion
 * turn a leftover RUNNING into CLIENT_ERROR and a CANCELING set by cancel into CANCELLED. Results
 * are reported by posting the source's SyncResultEvent on the default EventBus.
 */
package com.zalrelor.android.client.sync;

import com.zalrelor.android.client.SyncApplication;
import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.recyclebin.contact.RemoteApi;
import com.gallavio.android.daemon.RunNoThrowable;
import com.gallavio.sync.SyncListener;
import com.gallavio.sync.SyncResultEvent;
import com.gallavio.sync.SyncException;
import com.gallavio.sync.source.app.AndroidAppSyncSourceManager;
import com.gallavio.sync.source.app.AppSyncSource;
import com.gallavio.sync.SyncSource;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;

import org.json.JSONException;

public class SyncFuture extends RunNoThrowable {
	/**
	 * Drives the actual work (synchronize, delta, cancelSync) and owns the task map that recycle
	 * removes this task from; it must be set before rundo or cancel, since no work path checks it
	 * for null.
	 */
	private SyncLogicProcesser mCcSyncLogic;
	private ScheduledFuture<?> scheduledFuture;

	private String sourceName;
	/**
	 * Starts at SUCCESS, so a task that has not run yet reports success; written by cancel,
	 * setStatus and the work methods, read through status().
	 */
	private int status = SyncListener.SUCCESS;
	/**
	 * Per-source flag: rundo works only when it reads true, and sync and cancel clear it with
	 * setToken(name, false).
	 */
	private Token token;
	/**
	 * Numeric trigger code turned into a label by getTriggerType; in sync, 3 adds the data-change
	 * check, 2 and 3 require auto-sync, and 6 and 8 force a push sync.
	 */
	private int triggerType;
	/**
	 * 0, 1 and 2 run sync, 3 recycle, 4 deltaBackup and 5 deltaRecover; any other value is only
	 * logged by rundo.
	 */
	private int taskType;
	/**
	 * Read only by recycle, which may overwrite it with the part after a leading "guid".
	 */
	private String condition;

	public SyncFuture(Token token) {
		this.token = token;
	}

	private static final String TAG = "SyncFuture";

	public String getSourceName() {
		return sourceName;
	}

	public ScheduledFuture<?> getScheduledFuture() {
		return scheduledFuture;
	}

	public void setscheduledFuture(ScheduledFuture<?> future) {
		this.scheduledFuture = future;
	}

	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}

	public void setcSyncLogicProcesser(SyncLogicProcesser mCcSyncLogic) {
		this.mCcSyncLogic = mCcSyncLogic;
	}

	public int getTriggerType() {
		return triggerType;
	}

	public void setTriggerType(int triggerType) {
		this.triggerType = triggerType;
	}

	public int getTaskType() {
		return taskType;
	}

	public void setTaskType(int taskType) {
		this.taskType = taskType;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	/**
	 * Returns false and changes nothing when the processer or future is unset, or when the source
	 * does not resolve to an AppSyncSource with a SyncSource. Otherwise it marks the task
	 * canceling, clears the source's token that rundo checks before any work, asks the processer
	 * to cancel, and interrupts the future only when the task was already running.
	 */
	public boolean cancel() {
		Log.info(TAG, "cancel sourceName : " + sourceName);
		boolean result = true;
		if (mCcSyncLogic != null && scheduledFuture != null) {
			AppSyncSource appSource = AndroidAppSyncSourceManager.getInstance(
					SyncApplication.getContext()).getSource(sourceName);
			if (sourceName != null && appSource != null
					&& appSource.getSyncSource() != null) {
				result = true;
				// Captured before status is overwritten, because the interrupt decision below
				// needs the state the task had before the cancel.
				int oldStatus = status;
				status = SyncListener.STATUS_CANCELING;
				token.setToken(sourceName, false);
				mCcSyncLogic.cancelSync(appSource);
				if (scheduledFuture != null
						&& oldStatus == SyncListener.STATUS_RUNNING) {
					scheduledFuture.cancel(true);
				}
			} else {
				Log.error(TAG, "sourceName is empty!");
				result = false;
			}
		}else{
			Log.error(TAG, "cancel failed (mCcSyncLogic == null) || (scheduledFuture == null)");
			result = false;
		}
		return result;
	}

	public int status() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	@Override
	public void rundo() {
		android.os.Process
				.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		if (!token.getToken(sourceName)) {
			Log.error(TAG, "token is false sourceName: " + sourceName);
			status = SyncListener.STATUS_TOKEN_OUT_TIME;
		} else {
			if (0 == taskType) {
				Log.info(TAG, "sync biz interface called : ");
				sync();
			} else if (1 == taskType) {
				Log.info(TAG, "backup biz interface called : ");
				sync();
			} else if (2 == taskType) {
				Log.info(TAG, "recovery  biz interface called");
				sync();
			} else if (3 == taskType) {
				Log.info(TAG, "recycle bin biz interface called");
				recycle();
			} else if (4 == taskType) {
				Log.info(TAG, " deltaBackup biz interface called");
				deltaBackup();
			} else if (5 == taskType) {
				Log.info(TAG, "deltaRecover biz interface called");
				deltaRecover();
			} else {
				Log.error(TAG, "error taskType : " + taskType);
			}
		}
	}

	/**
	 * Assumes sourceName resolves to an AppSyncSource with a SyncSource, since the event is
	 * fetched before any null check. A chain of gates follows, each setting status and returning:
	 * no data change, a failed cgroup sync blocking contacts, auto-sync off for push or
	 * data-change triggers, and silent mode for task type 0. Only when all pass does it call
	 * synchronize.
	 */
	private void sync() {
		Log.info(TAG, " +++++++++++++sync in++++++++++++++ hashcode is: "
				+ this.hashCode() + "  triggerType is : " + getTriggerType(triggerType)
				+ " sourceName is : " + sourceName + " taskType is : "
				+ taskType);
		AppSyncSource appSource = AndroidAppSyncSourceManager.getInstance(
				SyncApplication.getContext()).getSource(sourceName);
		SyncSource restoreSource = appSource
				.getSyncSource();
		SyncResultEvent event = restoreSource.getSyncEvent();
		event.o = appSource.getBusiness();
		event.q = 0;
		event.m = 4;

		// For a data-change trigger a cgroup run also counts a change in contacts: cgroup
		// unchanged but contacts changed means the sync goes ahead; both unchanged posts
		// STATUS_NO_DATA_CHANGED.
		if (triggerType == 3) {
			DataChangeWraper wraper = new DataChangeWraper();
			boolean changed = wraper.isChanged(appSource, false);
			if (sourceName.equals("cgroup")) {
				if (!changed) {
					changed = wraper
							.isChanged(AndroidAppSyncSourceManager
									.getInstance(SyncApplication.getContext())
									.getSource("contacts"), false);
				}
			}
			if (!changed) {
				Log.info(TAG, " +++++++++++++sync out++++++++++++++  hashcode is: "
						+ this.hashCode()
						+ " as versionTracker not changed sourcname is: "
						+ sourceName + " taskType is : " + taskType);
				status = SyncListener.STATUS_NO_DATA_CHANGED;
				event.C = System.currentTimeMillis();
				event.p = status;
				event.B = " as versionTracker not changed sourcname is: "
						+ sourceName + " taskType is : " + taskType;
				EventBus.getDefault().post(event);
				return;
			}
		}

		// Contacts run only after a successful cgroup sync. Otherwise cgroup's last timestamp and
		// status are copied into the contacts config and committed, mirrored on the AppSyncSource,
		// both tokens are cleared and the method returns without posting an event.
		if ("contacts".equals(sourceName)) {
			AppSyncSource groupSource = AndroidAppSyncSourceManager.getInstance(
					SyncApplication.getContext()).getSource("cgroup");
			AppSyncSource contactSource = AndroidAppSyncSourceManager
					.getInstance(SyncApplication.getContext()).getSource(
							"contacts");
			if (groupSource != null && contactSource != null) {
				if (groupSource.getConfig() != null
						&& groupSource.getConfig().getLastSyncStatus() != SyncListener.SUCCESS) {
					contactSource.getConfig()
							.setLastSyncTimestamp(groupSource.getConfig()
									.getLastSyncTimestamp());
					contactSource.getConfig()
							.setLastSyncStatus(groupSource.getConfig()
									.getLastSyncStatus());
					contactSource.getConfig()
							.commit();
					SyncSource ccSyncSource = contactSource
							.getSyncSource();
					ccSyncSource.getSyncEvent().q = -1;

					contactSource
							.setLastSyncStatus(groupSource
									.getConfig()
									.getLastSyncStatus());
					contactSource.setLastSyncTime(groupSource.getConfig()
							.getLastSyncTimestamp());
					token.setToken("cgroup", false);
					token.setToken(sourceName, false);
					Log.info(TAG, " +++++++++++++sync out++++++++++++++  hashcode is: "
							+ this.hashCode()
							+ "contactgroup not sucess so contact not sync! sourcname is: "
							+ sourceName + " taskType is : " + taskType);
					status = 181;
					return;
				}
			}
			// The cgroup token is cleared even when the gate passes, so one contacts run consumes
			// both tokens.
			token.setToken("cgroup", false);
		}
		// The token is consumed before any further check, so a run stopped by a later gate still
		// clears it.
		token.setToken(sourceName, false);
		// Looked up again and, unlike the first lookup, null-checked; a missing source ends in the
		// else branch with STATUS_NO_SOURCE.
		AppSyncSource appSource1 = AndroidAppSyncSourceManager.getInstance(
				SyncApplication.getContext()).getSource(sourceName);
		if (appSource1 != null) {
			// Push and data-change triggers need auto-sync enabled, and for cgroup the contacts
			// switch as well. Here the task status comes from the slow-sync status while the
			// posted event carries -4, or -2 for the contacts case.
			if (triggerType == 2
					|| triggerType == 3) {
				if (!appSource1.getConfig().getAutoSyncEnabled()) {
					Log.info(TAG, " +++++++++++++sync out++++++++++++++  hashcode is: "
							+ this.hashCode()
							+ " triggerType is "
							+ triggerType
							+ " but autosync switch is  so we can not sync! sourcname is: "
							+ sourceName + " taskType is : " + taskType);
					status = (int) appSource1.getConfig().getSlowSyncStatus();
					event.C = System.currentTimeMillis();
					event.p = -4;
					event.B = " triggerType is "
							+ triggerType
							+ " but autosync switch is  so we can not sync! sourcname is: "
							+ sourceName + " taskType is : " + taskType;
					EventBus.getDefault().post(event);
					return;
				}
				if ("cgroup".equals(sourceName)) {
					AppSyncSource contactsSource = AndroidAppSyncSourceManager
							.getInstance(SyncApplication.getContext())
							.getSource("contacts");
					if (!contactsSource.getConfig().getAutoSyncEnabled()) {
						Log.info(TAG, " +++++++++++++sync out++++++++++++++  hashcode is: "
								+ this.hashCode()
								+ " triggerType is "
								+ triggerType
								+ " but autosync switch is  so we can not sync! sourcname is: "
								+ sourceName + " taskType is : " + taskType);
						status = (int) contactsSource.getConfig()
								.getSlowSyncStatus();
						event.C = System.currentTimeMillis();
						event.p = -2;
						event.B = " triggerType is "
								+ triggerType
								+ " but autosync switch is  so we can not sync! sourcname is: "
								+ sourceName + " taskType is : " + taskType;
						EventBus.getDefault().post(event);
						return;
					}
				}
			}

			// Silent mode blocks only plain sync (taskType 0); backup and recovery go ahead.
			if (appSource1.getConfig().getIsSilent()
					&& taskType == 0) {
				Log.info(TAG, " +++++++++++++sync out++++++++++++++  hashcode is: "
						+ this.hashCode()
						+ "sync switch is not opened! sourceName is : "
						+ sourceName + " taskType is : " + taskType);
				status = -4;
				event.C = System.currentTimeMillis();
				event.p = status;
				event.B = "sync switch is not opened! sourceName is : "
						+ sourceName + " taskType is : " + taskType;
				EventBus.getDefault().post(event);
			} else {
				status = SyncListener.STATUS_RUNNING;
				appSource1.setBusiness(taskType);
				event.D = getTriggerType(triggerType);
				MonitorWraper wraper = new MonitorWraper();
				// Saved so the finally block can restore the mode; that restore happens only for
				// taskType 2, so a backup of sms or crecord leaves mode 200 set.
				int oriMode = appSource1.getSyncSource().getConfig()
						.getSyncMode();
				try {
					if (taskType == 2) {
						appSource1.getSyncSource().getConfig()
								.setSyncMode(205);
					} else if (taskType == 1
							&& ("sms".equals(sourceName) || "crecord"
									.equals(sourceName))) {
						oriMode = 200;
						appSource1.getSyncSource().getConfig()
								.setSyncMode(200);

					}
					// Real-time sync for the source is silenced for the duration and undone in
					// finally even when synchronize throws.
					wraper.silenceRealTimeSync(appSource1.getSyncSource()
							.getConfig().getContext(), sourceName);
					boolean isForcePushSync = false;
					// A user's choice (6, or 8 from the one-key restore, which also skips the permission
					// check) asks synchronize for a forced push sync, so the strategy just chosen applies.
					if (triggerType == 6 || triggerType == 8) {
						isForcePushSync = true;
					}
					mCcSyncLogic.synchronize(getTriggerType(triggerType),
							appSource1, 0, isForcePushSync);
				} finally {
					wraper.cancelSilenceRealTimeSync(appSource1.getSyncSource()
							.getConfig().getContext(), sourceName);
					if (taskType == 2) {
						appSource1.getSyncSource().getConfig()
								.setSyncMode(oriMode);
					}
					// Whatever status synchronize leaves is kept, except that a leftover RUNNING
					// becomes CLIENT_ERROR and CANCELING from cancel becomes CANCELLED.
					if (status == SyncListener.STATUS_RUNNING) {
						Log.error(TAG,
								"unexcepted exception , sync finish but status is still running!");
						status = SyncListener.CLIENT_ERROR;
					} else if (status == SyncListener.STATUS_CANCELING) {
						Log.error(TAG, "sync finish user cancel it!");
						status = SyncListener.CANCELLED;
					}
					SyncSource ccSyncSource = appSource1
							.getSyncSource();
					ccSyncSource.getSyncEvent().q = -1;
				}
				Log.info(TAG, " +++++++++++++sync out++++++++++++++  hashcode is: "
						+ this.hashCode() + " sync end source is : "
						+ sourceName + " taskType is : " + taskType);
			}
		} else {
			// Uses the same message text as the silent-mode case, but the status is
			// STATUS_NO_SOURCE.
			Log.error(TAG, "+++++++++++++sync out++++++++++++++  hashcode is: "
					+ this.hashCode() + "run appSource == null , sourceName"
					+ sourceName + " taskType is : " + taskType);
			event.C = System.currentTimeMillis();
			event.B = "sync switch is not opened! sourceName is : " + sourceName
					+ " taskType is : " + taskType;
			status = SyncListener.STATUS_NO_SOURCE;
			event.p = status;
			EventBus.getDefault().post(event);
		}
	}

	/**
	 * cgroup is rejected without posting anything. Otherwise it posts a start event, calls
	 * RemoteApi according to condition, and in finally removes itself from the processer's task
	 * map, stores the result and posts a finishing event. The local status starts at 200 and
	 * becomes -4 for an empty condition, -1, -2 or -3 for SyncException, JSONException or
	 * IOException. A condition with neither keyword calls nothing and keeps 200.
	 */
	private void recycle() {
		if (sourceName.equals("cgroup")) {
			Log.info(TAG,
					"recycle sourceName is not right,as recycle only support contacts! sourceName is: "
							+ sourceName);
			return;
		}
		AppSyncSource appsource = AndroidAppSyncSourceManager.getInstance(
				SyncApplication.getContext()).getSource(sourceName);
		SyncSource restoreSource = appsource
				.getSyncSource();
		appsource.setBusiness(taskType);

		SyncResultEvent event = restoreSource.getSyncEvent();
		event.m = 0;
		event.o = 3;
		event.n = sourceName;
		EventBus.getDefault().post(event);
		RemoteApi api = new RemoteApi(restoreSource.getConfig().getContext());
		int status = 200;
		try {
			// Returning here still runs finally, so an empty condition is reported with status -4.
			if (condition == null || condition.equals("")) {
				status = -4;
				Log.error(TAG, "condition is empty!");
				return;
			}

			// condition is either "guid..." or "date...except..."
			if (condition.contains("guid")) {
				// Drops the first four characters: "guidABC" becomes "ABC", which also replaces
				// the condition field.
				condition = condition.substring(("guid").length());
				api.recoveryByGuid(sourceName, condition);
			} else if (condition.contains("date")) {
				// "date123except456" yields date "123" and except "456", the text between "date"
				// and "except" and the text after "except".
				String date = condition.substring(("date").length(),
						condition.indexOf("except"));
				String except = condition.substring(condition
						.indexOf("except")
						+ ("except").length());
				api.recoveryByTimeStamp(sourceName, date, except);
			}
		} catch (SyncException e) {
			Log.error(TAG, e.getMessage(), e);
			status = -1;
		} catch (JSONException je) {
			Log.error(TAG, je.getMessage(), je);
			status = -2;
		} catch (IOException io) {
			Log.error(TAG, io.getMessage(), io);
			status = -3;
		} finally {
			Map<String, SyncFuture> map = mCcSyncLogic.getTastks();
			if (map != null) {
				map.remove(sourceName);
				// The field is updated only when the task map exists, though the event below
				// carries the result either way.
				setStatus(status);
			}
			event.m = 2;
			event.o = 3;
			event.n = sourceName;
			event.C = System.currentTimeMillis();
			event.p = status;
			EventBus.getDefault().post(event);
		}
	}

	/**
	 * Maps the trigger code to a label used in logs, in the event and in the synchronize call; 0
	 * and any unlisted code give "unkwon_trigger_type".
	 */
	private String getTriggerType(int trigger) {
		String trigger_type = "unkwon_trigger_type";
		if (trigger == 1) {
			trigger_type = "trigger_manual";
		} else if (trigger == 2) {
			trigger_type = "trigger_push";
		} else if (trigger == 3) {
			trigger_type = "trigger_data_change";
		} else if (trigger == 4) {
			trigger_type = "trigger_timer";
		} else if (trigger == 7) {
			trigger_type = "trigger_net_changed";
		} else if (trigger == 5) {
			trigger_type = "trigger_push_force_sync";
		} else if (trigger == 6) {
			trigger_type = "trigger_user_choice";
		} else if (trigger == 8) {
			trigger_type = "trigger_ignore_exception";
		}

		return trigger_type;
	}

	/**
	 * Runs delta with 4 for the source, silencing real-time sync for contacts whatever the source
	 * is. It posts no event itself, and status is finalized as in sync: RUNNING becomes
	 * CLIENT_ERROR and CANCELING becomes CANCELLED.
	 */
	private void deltaBackup() {
		MonitorWraper wraper = new MonitorWraper();
		try {
			AppSyncSource appSource = AndroidAppSyncSourceManager.getInstance(
					SyncApplication.getContext()).getSource(sourceName);
			appSource.setBusiness(taskType);
			status = SyncListener.STATUS_RUNNING;
			SyncResultEvent event = appSource.getSyncSource().getSyncEvent();
			event.o = appSource.getBusiness();
			event.m = 0;
			event.D = getTriggerType(triggerType);
			wraper.silenceRealTimeSync(SyncApplication.getContext(),
					"contacts");
			mCcSyncLogic.delta(4, appSource);
		} finally {
			wraper.cancelSilenceRealTimeSync(SyncApplication.getContext(),
					"contacts");
			if (status == SyncListener.STATUS_RUNNING) {
				Log.error(TAG,
						"unexcepted exception , sync finish but status is still running!");
				status = SyncListener.CLIENT_ERROR;
			} else if (status == SyncListener.STATUS_CANCELING) {
				Log.error(TAG, "sync finish user cancel it!");
				status = SyncListener.CANCELLED;
			}
		}
	}

	/**
	 * Same sequence as deltaBackup but passes 5 to delta.
	 */
	private void deltaRecover() {
		MonitorWraper wraper = new MonitorWraper();
		try {
			AppSyncSource appSource = AndroidAppSyncSourceManager.getInstance(
					SyncApplication.getContext()).getSource(sourceName);
			appSource.setBusiness(taskType);
			status = SyncListener.STATUS_RUNNING;
			SyncResultEvent event = appSource.getSyncSource().getSyncEvent();
			event.o = appSource.getBusiness();
			event.m = 0;
			event.D = getTriggerType(triggerType);
			wraper.silenceRealTimeSync(SyncApplication.getContext(),
					"contacts");
			mCcSyncLogic.delta(5, appSource);
		} finally {
			wraper.cancelSilenceRealTimeSync(SyncApplication.getContext(),
					"contacts");
			if (status == SyncListener.STATUS_RUNNING) {
				Log.error(TAG,
						"unexcepted exception , sync finish but status is still running!");
				status = SyncListener.CLIENT_ERROR;
			} else if (status == SyncListener.STATUS_CANCELING) {
				Log.error(TAG, "sync finish user cancel it!");
				status = SyncListener.CANCELLED;
			}
		}
	}
}
