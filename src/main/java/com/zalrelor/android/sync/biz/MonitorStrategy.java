/*
 * Decides whether a change notification for a sync source leads to a sync, a warning dialog or
 * nothing. For contacts, and for cgroup, which is treated as contacts, monitor silences real-time
 * sync and picks a strategy code. It first reads local tracker counts through DataChangeWraper,
 * then, for trigger type 2, server counts through SyncDataNumBuilder. Before warning, it checks
 * for a SIM change. Photo and other sources only need auto-sync not to be disabled.
 * HomeSyncController holds the flags shared between calls.
 */
package com.zalrelor.android.sync.biz;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import com.zalrelor.android.sync.business.Lock;
import com.zalrelor.android.sync.casi.SyncFuture;
import com.zalrelor.android.common.utils.CDataDefine;
import com.zalrelor.android.sync.view.biz.HomeSyncController;
import com.gallavio.android.AndroidLocalization;
import com.gallavio.android.App;
import com.gallavio.sync.source.pim.contact.ContactSyncSource;
import com.gallavio.sync.source.app.AppSyncSource;
import com.gallavio.util.Log;
import com.selrelia.android.usermgr.jar.UserMgr;

public class MonitorStrategy {
	
	private final static String TAG = "MonitorStrategy";

	/**
	 * Counts only matter when strictly greater than this, so exactly 10 added or deleted items
	 * still count as small.
	 */
	private final static int REMINDER_NUM_10 = 10;
	
	/**
	 * The strategy codes from 283 to 293 are returned by the reminder methods and branched on in
	 * monitor; their values only need to differ.
	 */
	private final static int RECOVERY = 1;
	
	private final static int BACKUP = 2;
	
	private final static int NO_REMINDER = 3;
	
	private final static int NO_SYNC = 4;
	
	private final static int SYNC_AS_LOCAL_CHANGE = 5;
	
	private final static int SYNC_AS_REMOTE_CHANGE = 6;
	
	/**
	 * Blocks the calling thread, for 2 s and possibly up to several minutes in the local check, so
	 * it must not run where blocking matters. The RemoteException comes from the scheduler.
	 */
	public void monitor(Context context, SyncSchedulerImpl pSyncScheduler, String sourceName,long delay,int triggerType) throws RemoteException{
		if(sourceName.equals("cgroup")){//we take cgroup as contact we can do as contact
			sourceName = "contacts";
		}
		if(sourceName.equals("contacts")){
			MonitorWraper mw = new MonitorWraper();
			try{
				// The 2 s wait happens before real-time sync is silenced, so changes arriving
				// during it are still handled normally.
				delay(2000);
				mw.silenceRealTimeSync(context,sourceName);
				AppSyncSource ss = getAppSyncSource(context, sourceName);
				// getReminderStrategy dereferences ss at once, so the contacts source must resolve
				// to a non-null AppSyncSource here.
				int reminderStratergy = getReminderStrategy(context, ss,triggerType,pSyncScheduler);
				if(NO_REMINDER == reminderStratergy){
					Log.info(TAG, "directly sync, not show reminder dialog! sync sourceName is: "+ sourceName+" triggerType is : "+triggerType);
					// Trigger type 2 initialises counts with initSyncDataNum; every other trigger
					// uses initSyncDataNumLocal.
					if(triggerType == 2){
						HomeSyncController.getInstance(context).initSyncDataNum("contacts");
					}else{
						HomeSyncController.getInstance(context).initSyncDataNumLocal("contacts");
					}
					pSyncScheduler.synchronize(sourceName, delay, triggerType);
				}else if(NO_SYNC == reminderStratergy){
					Log.info(TAG, "no sync! sync sourceName is: "+ sourceName+" triggerType is : "+triggerType);
				}else{
					Log.info(TAG, "show reminder dialog! sync sourceName is: "+ sourceName+" triggerType is : "+triggerType);
					// Only 4, meaning no SIM change, lets a reminder proceed; results 1, 2 and 3
					// log and neither sync nor warn.
					int ret = showUserMrgLoginDialog(triggerType, context);
					if(ret == 4){
						// This class only ever sets hasShowRemider to true, so once one reminder
						// has been shown, later contact reminders here return before any dialog or
						// sync. The finally block still runs.
						if(HomeSyncController.getInstance(context).hasShowRemider){
							Log.info(TAG, "has remindered last time!, so return and not sync!");
							return;
						}
						if(triggerType == 2){
							HomeSyncController.getInstance(context).initSyncDataNum("contacts");
						}else{
							HomeSyncController.getInstance(context).initSyncDataNumLocal("contacts");
						}
						// Each strategy selects its own message and button text keys, for example
						// SYNC_AS_LOCAL_CHANGE uses local_del_sync_msg with go_sync, and RECOVERY
						// uses local_del_recovery_msg with go_recovery.
						if(reminderStratergy == SYNC_AS_LOCAL_CHANGE){
							HomeSyncController.getInstance(context).hasShowRemider = true;
							startDialogActivity(context, sourceName, AndroidLocalization.getInstance(context).getLanguage("exception_toast"),
									AndroidLocalization.getInstance(context).getLanguage("local_del_sync_msg"), AndroidLocalization.getInstance(context).getLanguage("go_sync"),
									AndroidLocalization.getInstance(context).getLanguage("i_kown"));
							Lock.lock("MonitorStrategy");
						}else if(reminderStratergy == SYNC_AS_REMOTE_CHANGE){
							HomeSyncController.getInstance(context).hasShowRemider = true;
							startDialogActivity(context, sourceName, AndroidLocalization.getInstance(context).getLanguage("exception_toast"),
									AndroidLocalization.getInstance(context).getLanguage("server_del_sync_msg"), AndroidLocalization.getInstance(context).getLanguage("go_sync"),
									AndroidLocalization.getInstance(context).getLanguage("i_kown"));
							Lock.lock("MonitorStrategy");
						}else if(reminderStratergy == RECOVERY){
							HomeSyncController.getInstance(context).hasShowRemider = true;
							startDialogActivity(context, sourceName, AndroidLocalization.getInstance(context).getLanguage("exception_toast"),
									AndroidLocalization.getInstance(context).getLanguage("local_del_recovery_msg"), AndroidLocalization.getInstance(context).getLanguage("go_recovery"),
									AndroidLocalization.getInstance(context).getLanguage("i_kown"));
							Lock.lock("MonitorStrategy");
						}else if(reminderStratergy == BACKUP){
							HomeSyncController.getInstance(context).hasShowRemider = true;
							startDialogActivity(context, sourceName, AndroidLocalization.getInstance(context).getLanguage("exception_toast"),
									AndroidLocalization.getInstance(context).getLanguage("server_del_backup_msg"), AndroidLocalization.getInstance(context).getLanguage("go_backup"),
									AndroidLocalization.getInstance(context).getLanguage("i_kown"));
							Lock.lock("MonitorStrategy");
						}else{
							Log.error(TAG, "error reminderStratergy : "+ reminderStratergy +" sync sourceName is: "+ sourceName+" triggerType is : "+triggerType);
						}
						// After the dialog, the value stored under the same lock key decides the
						// next step; any value other than "cancel", including null, opens the home
						// table activity on its first tab.
						if(!"cancel".equals(Lock.get("MonitorStrategy"))){
							Class<?> homeTableClass = CDataDefine.getClassByName("com.zalrelor.android.cooperation.activity.CooperationHomeTableActivity");
							if(homeTableClass != null){
								Intent intent = new Intent();
								intent.setClass(context, homeTableClass);
								intent.putExtra("index", 0); //页卡
								intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.putExtra("quit", true);
								context.startActivity(intent);
							}
						}
					}else{
						Log.info(TAG, "card changed so not sync!");
					}
				}
			}finally{
				// Undoes the silencing on every exit from the contacts branch, including the early
				// return and any exception.
				mw.cancelSilenceRealTimeSync(context,sourceName);
			}
		}else if("photo".equalsIgnoreCase(sourceName)){
			if(!HomeSyncController.getInstance(context).getPhotoEnable(context)){
				Log.info(TAG, "source is photo but PhotoEnable is false! so not sync");
			}else{
				AppSyncSource ss = getAppSyncSource(context, sourceName);
				// A null source is not treated as disabled, so it falls through to synchronize.
				if(ss != null && !ss.getConfig().getAutoSyncEnabled()){
					Log.info(TAG, sourceName+" getAutoSyncEnabled is false! so not sync");
				}else{
					pSyncScheduler.synchronize(sourceName, delay, triggerType);
				}
			}
		}else{
			AppSyncSource ss = getAppSyncSource(context, sourceName);
			if(ss != null && !ss.getConfig().getAutoSyncEnabled()){
				Log.info(TAG, sourceName+" getAutoSyncEnabled is false! so not sync");
			}else{
				pSyncScheduler.synchronize(sourceName, delay, triggerType);
			}
		}
	}


	/**
	 * Contacts and cgroup count as one pair. If the named source's future is absent or its status
	 * is not 158, the partner's future is checked. For example, "contacts" with no future and
	 * "cgroup" at 158 gives true. A RemoteException yields false.
	 */
	public boolean isSynchronizing(String sourceName,SyncSchedulerImpl pSyncScheduler) {
		boolean ret = false;
		try {
			SyncFuture sf = pSyncScheduler.getSyncFuture(sourceName);
			if(sf != null && sf.status() == 158L){
				ret = true;
			}else if("contacts".equals(sourceName)){
				sf = pSyncScheduler.getSyncFuture("cgroup");
				if(sf != null && sf.status() == 158L){
					ret = true;
				}
			}else if("cgroup".equals(sourceName)){
				sf = pSyncScheduler.getSyncFuture("contacts");
				if(sf != null && sf.status() == 158L){
					ret = true;
				}
			}
		}catch (RemoteException e) {
			Log.error(TAG, "isSynchronizing getSyncFuture sourceName: " + sourceName,e);
		}
		return ret;
	}

	/**
	 * Starts the dialog by action string with five text extras; FLAG_ACTIVITY_NEW_TASK lets this
	 * run from a non-activity context.
	 */
	private void startDialogActivity(Context context,String name,String title,String content,String okMsg,String cancelMsg) {
		Intent intent = new Intent();
		intent.putExtra("KEY_NAME", name);
		intent.putExtra("KEY_TITLE", title);
		intent.putExtra("KEY_CONTENT", content);
		intent.putExtra("KEY_OKMSG", okMsg);
		intent.putExtra("KEY_CANCELMSG", cancelMsg);
		intent.setAction("com.zalrelor.android.sync.view.dialog_activity");
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP  |  Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	private AppSyncSource getAppSyncSource(Context context, String sourceName) {
		return App.getInstance().getAppInitializer(context).getAppSyncSourceManager().getSource(sourceName);
	}
	
	/**
	 * Non-contact sources always get NO_REMINDER. When auto-sync is off, the result is NO_SYNC,
	 * but only if no sync is running. Trigger 3 uses only the local check; trigger 2 asks the
	 * server only when the local check finds nothing to remind about; any other trigger type gives
	 * NO_REMINDER.
	 */
	private int getReminderStrategy(Context context,AppSyncSource appSource,int triggerType,SyncSchedulerImpl pSyncScheduler) {
		int ret = NO_REMINDER;
		if(appSource.getSyncSource() instanceof ContactSyncSource){
			if(!appSource.getConfig().getAutoSyncEnabled() && !isSynchronizing(appSource.getSyncSource().getName(), pSyncScheduler)){
				ret = NO_SYNC;
				Log.info(TAG, "no sync as auto sync switch is not opened or isSynchronizing");
			}else{
				if(triggerType == 3){
					ret = getLocalReminderSttategy(context, appSource,triggerType);
				}else if(triggerType == 2){
					ret = getLocalReminderSttategy(context, appSource,triggerType);
					if(ret == NO_REMINDER){
						ret = getServerReminderSttategy(context, appSource);
					}
				}
			}
		}else{
			Log.info(TAG, "syncSource is not contact, so we can not do reminder check");
		}
		return ret;
	}

	/**
	 * Polls the tracker until its counts stop moving, sleeping 3 s between passes while additions
	 * or deletions above 10 keep changing. Deletions are judged on the total number of contacts
	 * left.
	 */
	private int getLocalReminderSttategy(Context context,AppSyncSource appSource,int triggerType) {
		int ret = -1;//stays -1 until a pass decides
		DataChangeWraper dcw = new DataChangeWraper(); 
		int lastDelNum = 0;
		int lastAddNum = 0;
		int i = 0;
		do{
			i++;
			// Passing false skips the slow-sync status check, so only the tracker's pending
			// changes decide.
			if(dcw.isChanged(appSource,false)){
				int add = dcw.getNewCount(appSource);
				// More than 10 additions wait for one repeat of the same count. For example, 20
				// then 20 waits once and then goes on to check deletions.
				if(add > REMINDER_NUM_10 && lastAddNum != add){
					lastAddNum = add;
					try {
						Thread.sleep(3000);
						Log.info(TAG, "data added , wait 3000ms");
						// continue sits inside the try, so if the sleep is interrupted the pass
						// goes on straight to the deletion check.
						continue;
					} catch (InterruptedException e) {
						Log.error(TAG, "lastAddNum " + e.getMessage());
					}
				}
				int del = dcw.getDelCount(appSource);
				if(del > REMINDER_NUM_10){//>10条，判断是否正在变
					// Because lastDelNum starts at 0, more than 10 deletions always need at least
					// two passes. For example, counts 15, 30, 30 sleep twice and decide on the
					// third pass.
					if(lastDelNum == del){//deleted count is stable
						// The cast holds because getReminderStrategy only calls this for a
						// ContactSyncSource.
						int contactCount = ((ContactSyncSource)appSource.getSyncSource()).getAllItemsCount();
						if(contactCount == 0){
							ret = RECOVERY;
							Log.info(TAG, "contactCount is zero");
						}else{
							ret = SYNC_AS_LOCAL_CHANGE;
							Log.info(TAG, "contactCount is not zero");
						}
						break;
					}else{//数字变化，表示还在变化中
						lastDelNum = del;
						try {
							Thread.sleep(3000);
							Log.info(TAG, "data deleted , wait 3000ms");
						} catch (InterruptedException e) {
							Log.error(TAG, "lastDelNum " + e.getMessage());
						}
					}
				}else{//<=10: no contacts left -> no sync; otherwise no reminder
					int contactCount = ((ContactSyncSource)appSource.getSyncSource()).getAllItemsCount();
					if(contactCount == 0){
						ret = NO_SYNC;
						Log.info(TAG, "del count smaller 10 and local contact is zero so no sync");
					}else{
						ret = NO_REMINDER;
						Log.info(TAG, "del count smaller 10 and local contact is larger than zero so no reminder");
					}
					break;
				}
			}else{
				// When the contacts tracker shows no change, the cgroup source decides, unless the
				// trigger is type 2. Its changes still lead to a sync with no reminder.
				if (triggerType == 2) {
					Log.info(TAG,
							"local contact not changed but push arrived so no reminder,maybe sync!");
					ret = NO_REMINDER;
				} else if (dcw.isChanged(
						getAppSyncSource(context, "cgroup"), false)) {
					Log.info(TAG,
							"contact not changed but cgroup changed so no reminder but sync");
					ret = NO_REMINDER;
				} else {
					Log.info(TAG,"all of the contact and cgroup  is not changed");
					ret = NO_SYNC;
				}
				break;
			}
		}while(i<=80);
		// The loop makes at most 81 passes, so it can wait 80 times 3 s, which is 240 s. Leaving
		// with i at 81 and no result decided forces SYNC_AS_LOCAL_CHANGE; a result decided on that
		// last pass is kept.
		if(i > 80 && ret == -1){
			Log.error(TAG, "3 minutes del data still changed, we think it is sync!");
			ret = SYNC_AS_LOCAL_CHANGE;
		}
		return ret;
	}
	
	/**
	 * Uses server-side counts. A failed lookup (serverResult -1) is treated as NO_REMINDER, so a
	 * sync still goes ahead. For example, 12 deleted with 0 left gives BACKUP; 12 deleted with 5
	 * left gives SYNC_AS_REMOTE_CHANGE; 3 deleted with 0 left gives NO_SYNC.
	 */
	private int getServerReminderSttategy(Context context,AppSyncSource appSource) {
		int ret = NO_REMINDER;
		SyncDataNum sdn = new SyncDataNumBuilder("getServerReminderSttategy").create(appSource, null);
		if(sdn.serverResult != -1){
			if(sdn.serverDelNum > REMINDER_NUM_10){
				if(sdn.serverDataNum == 0){
					ret = BACKUP;
					Log.info(TAG, "del count larger than 10 and server contact is zero so backup");
				}else{
					ret = SYNC_AS_REMOTE_CHANGE;
					Log.info(TAG, "del count larger than 10 and server contact is not zero so sync");
				}
			}else{
				if(sdn.serverDataNum == 0){
					ret = NO_SYNC; 
					Log.info(TAG, "del count smaller 10 and remote contact is zero than zero so no sync");
				}else{
					ret = NO_REMINDER;
					Log.info(TAG, "del count smaller 10 and remote contact is larger than zero so no reminder");
				}
			}
		}else{
			Log.error(TAG, "SyncDataNumBuilder failed");
			ret = NO_REMINDER;
		}
		return ret;
	}

	/**
	 * If interrupted, it prints the trace and returns early; the thread's interrupt status is not
	 * restored.
	 */
	private void delay(int mills) {
		try {
			Thread.sleep(mills);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	// returns 4 when the SIM card has not changed
	private int showUserMrgLoginDialog(int triggerType,Context context){
		// 3 is the result for a SIM change under any trigger type other than 2 or 3, which shows
		// the login dialog every time.
		int i = 3;
		boolean ret = UserMgr.getUserMgr(context).isPhoneSimChanged();
		if(ret){
			// For triggers 2 and 3 the login dialog appears at most once while the controller flag
			// stays set. The first time returns 1, later calls return 2.
			if(triggerType == 3 || triggerType == 2){
				if(HomeSyncController.getInstance(context).isHasShowInDataChanged()){
					i = 2;
					Log.info(TAG, "as has showed user mgr login dialog before and trigger type is data_change,so not sync  and not show dialog");
				}else{
					Log.info(TAG, "as not showed user mgr login dialog before and trigger type is data_change,so not sync but show dialog");
					// The flag is set before the dialog starts, so a second trigger arriving
					// meanwhile gets 2 and opens no second dialog.
					HomeSyncController.getInstance(context).setHasShowInDataChanged(true);
					showUserMrgLoginDialog(context);
					i = 1;
				}
			}else{
				Log.info(TAG, "as not showed user mgr login dialog before and trigger type is mannul,so not sync but show dialog");
				showUserMrgLoginDialog(context);
			}
		}else{
			i = 4;
			Log.info(TAG, "as no card change, so sync and not show dialog");
		}
		return i;
	}
	
	private void showUserMrgLoginDialog(Context context){
		// If the activity class cannot be found, nothing is shown and the caller's return code is
		// unchanged.
		Class<?> homeTableClass = CDataDefine.getClassByName("com.zalrelor.android.cooperation.activity.CooperationDialogActivity");
		if(homeTableClass != null){
			Intent intent = new Intent();
			intent.setClass(context, homeTableClass);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
