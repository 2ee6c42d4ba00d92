/*
 * Runs one queued sync, backup, restore or recycle-bin task for a single named source on a
 * background thread, and exposes cancel() and status() through the SyncFuture stub. Before run(),
 * the caller sets the controller, source name, trigger type, task type and, for recycle tasks, the
 * condition; cancel() returns false until setscheduledFuture has also been called. run() checks
 * the per-source Token flag and then dispatches to sync() or recycle(). sync() clears the token,
 * passes a chain of gates (data change, phone/SIM change, contacts/cgroup ordering, slow-sync
 * state, silent switch) and hands the source to the controller. The status field is shared between
 * the worker thread and cancel(): cancel() marks it canceling, and the finally block in sync()
 * turns that into CANCELLED.
 */
package com.zalrelor.android.sync.biz;

import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.zalrelor.android.recyclebin.contact.RemoteApi;
import com.zalrelor.android.sync.casi.SyncFuture;
import com.zalrelor.android.common.utils.CDataDefine;
import com.zalrelor.android.sync.view.biz.HomeSyncController;
import com.gallavio.sync.source.app.AppSyncSource;
import com.gallavio.sync.SyncException;
import com.gallavio.sync.SyncListener;
import com.gallavio.sync.SyncSource;
import com.gallavio.util.Log;
import com.selrelia.android.usermgr.jar.UserMgr;

import java.io.IOException;
import java.util.Vector;
import java.util.concurrent.ScheduledFuture;

import org.json.JSONException;

public class SyncFutureImpl extends SyncFuture.Stub implements Runnable {
	private static final String TAG = "SyncFutureImpl";
	/**
	 * Starts as SUCCESS and is overwritten by run(), sync(), cancel() and setStatus(). Gates in
	 * sync() that return early leave it unchanged.
	 */
	private int status = SyncListener.SUCCESS;
	/**
	 * Holds a boolean per source name. run() only works when it is true for sourceName, and sync()
	 * and cancel() set it back to false.
	 */
	private Token token;

	private CCSynchronizationController cCSynchronizationController;
	
	private ScheduledFuture<?> scheduledFuture;
	
	private String sourceName;
	
	/**
	 * Codes as mapped by getTriggerType: 1 manual, 2 push, 3 data change, 4 timer. Only 2 and 3
	 * get the extra slow-sync gating in sync().
	 */
	private int triggerType;
	
	/**
	 * Recycle-bin filter: either "guid" followed by an id, or "date" followed by a range, then
	 * "except" and a delete condition. recycle() overwrites it in the guid case.
	 */
	private String condition;
	
	private boolean chooserFromUserConfig;
	
	 public static final String MANUAL               = "manual";
	    
	 public static final String PUSH               = "push";    
	    
	 public static final String SCHEDULED             = "scheduled"; 
		/** 任务执行的类型
		 * 0，同步
		 * 1，备份
		 * 2，恢复
		 * 3，回收站
		 */
    private int taskType;
	
	public int getTaskType() {
		return taskType;
	}

	public void setTaskType(int taskType) {
		this.taskType = taskType;
	}

	public SyncFutureImpl(Token token) {
		this.token = token;
	}

	public String getSourceName() {
		return sourceName;
	}

	public ScheduledFuture<?> getScheduledFuture() {
		return scheduledFuture;
	}

	public void setscheduledFuture(ScheduledFuture<?> scheduledFuture) {
		this.scheduledFuture = scheduledFuture;
	}

	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}

	public CCSynchronizationController getcCSynchronizationController() {
		return cCSynchronizationController;
	}

	public void setcCSynchronizationController(
			CCSynchronizationController cCSynchronizationController) {
		this.cCSynchronizationController = cCSynchronizationController;
	}
	public int getTriggerType() {
		return triggerType;
	}

	public void setTriggerType(int triggerType) {
		this.triggerType = triggerType;
	}
	
	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public boolean isChooserFromUserConfig() {
		return chooserFromUserConfig;
	}

	public void setChooserFromUserConfig(boolean chooserFromUserConfig) {
		this.chooserFromUserConfig = chooserFromUserConfig;
	}

	/**
	 * Stops work only when the controller is syncing this future's own source, or when this is a
	 * contacts task and the controller is busy with cgroup. In every other case nothing is stopped
	 * but true is still returned. False means the controller or the scheduled future was never
	 * set.
	 */
	@Override
	public boolean cancel() {
		long beginTime = System.currentTimeMillis();
		boolean result = true;
		Log.info(TAG, "cancel");
		if (cCSynchronizationController != null && scheduledFuture != null) {
			AppSyncSource currSource = cCSynchronizationController
					.getCurrentSource();
			if (sourceName != null
					&& currSource != null
					&& currSource.getSyncSource() != null
					&& sourceName.equals(currSource.getSyncSource().getName())
					&& cCSynchronizationController.isSynchronizing()) {
				// Set before cancelSync() so that the finally block in sync() reports CANCELLED
				// instead of treating a RUNNING leftover as CLIENT_ERROR.
				status = SyncListener.STATUS_CANCELING;
				// Any later run() reading this Token for the source stops with
				// STATUS_TOKEN_OUT_TIME.
				token.setToken(sourceName, false);
				if (sourceName.equals("contacts")) {
					token.setToken("contacts", false);
				}
				cCSynchronizationController.cancelSync();
				if (scheduledFuture != null) {
					// cancel(true) also interrupts the worker thread if the task is already
					// executing.
					scheduledFuture.cancel(true);
				}
			} else if (sourceName != null
					&& currSource != null
					&& currSource.getSyncSource() != null
					&& sourceName.equals("contacts")
					&& "cgroup".equals(currSource.getSyncSource().getName())
					&& cCSynchronizationController.isSynchronizing()) {
				// A contacts task cancelled during the cgroup pass clears both flags, since sync()
				// for contacts reads and clears the cgroup token as well.
				status = SyncListener.STATUS_CANCELING;
				token.setToken(sourceName, false);
				token.setToken("cgroup", false);
				cCSynchronizationController.cancelSync();
				if (scheduledFuture != null) {
					scheduledFuture.cancel(true);
				}
			}
			long costTime = System.currentTimeMillis() - beginTime;
			Log.info(TAG, "cost time: " + costTime);
		} else {
			result = false;
			Log.error(
					TAG,
					"cancel"
							+ " failed (cCSynchronizationController == null) || (scheduledFuture == null)");
		}

		return result;
	}

	@Override
	public int status() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	@Override
	public void run() {
		// Keeps sync work from competing with the UI thread.
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		
		if (!token.getToken(sourceName)) {
			Log.info(TAG, "token is false sourceName: " + sourceName);
			status = SyncListener.STATUS_TOKEN_OUT_TIME;
		} else {

			// Task types 0, 1 and 2 share sync(); taskType then only matters for setBusiness and
			// for the silent-switch check, which blocks type 0 alone.
			if (taskType == 0) {
				this.sync();			
			} else if (taskType == 1) {
				Log.error(TAG, "backup biz interface called : ");
				this.sync();
			} else if (taskType == 2) {
				Log.info(TAG, "recovery  biz interface called");
				this.sync();
			} else if (taskType == 3) {
				Log.info(TAG, "recycle bin biz interface called");
				this.recycle();
			} else {
				Log.error(TAG, "error taskType : " + taskType);
			}
		}
	}

	/**
	 * sync
	 */
	private void sync() {
		Log.info(TAG,
				" +++++++++++++sync in++++++++++++++"+" hashcode is: " + hashCode()+"  triggerType is : " +getTriggerType(triggerType)
				+ " sourceName is : " + sourceName + " taskType is : " + taskType
				+ " user choose from syncMode : "+chooserFromUserConfig);
		// A data-change trigger is dropped with STATUS_NO_DATA_CHANGED when the version tracker
		// shows nothing new. For cgroup, contacts are checked too, so an edited contact still
		// triggers a group sync.
		if (triggerType == 3) {
			DataChangeWraper dcw = new DataChangeWraper();
			AppSyncSource ass = cCSynchronizationController.getSyncSource(sourceName);
			boolean changed = dcw.isChanged(ass, false);
			if (sourceName.equals("cgroup") && changed == false) {
				AppSyncSource contactAss = cCSynchronizationController.getSyncSource("contacts");
				changed = dcw.isChanged(contactAss, false);
			}
			if (changed == false) {
				Log.info(TAG, " +++++++++++++sync out++++++++++++++ "+" hashcode is: " + hashCode() + 
							"versionTracker not changed sourcname is: " + sourceName + " taskType is : " + taskType);
				status = SyncListener.STATUS_NO_DATA_CHANGED;
				return;
			}
		} 
	  // Any result other than NOT_SHOW_DIALOG_WHEN_SYNCING means a phone/SIM change blocks this
	  // run, and status becomes 179.
	  int showDialogType=showUserMrgLoginDialog(triggerType);
	  if(showDialogType!=NOT_SHOW_DIALOG_WHEN_SYNCING){
		  Log.info(TAG,
					" +++++++++++++sync out++++++++++++++ "+" hashcode is: " + hashCode() + "show user Mrg loginDialog sourcname is: "
							+ sourceName + " taskType is : " + taskType+" show dialog type is: "+showDialogType);
			status = 179;
			return;
	  }
	  // For contacts, if subBiz is 1 both subBiz flags are reset and the run ends without touching
	  // status. Otherwise, if cgroup's last sync failed, contacts inherit cgroup's timestamp and
	  // status (persisted by commit and mirrored on the source for display), both tokens are
	  // cleared and contacts are not synced.
	  if ("contacts".equals(sourceName)) {
  			AppSyncSource cgAppSyncSource = cCSynchronizationController.getSyncSource("cgroup");
  			AppSyncSource contactappSyncSource = cCSynchronizationController.getSyncSource("contacts");
  			if (contactappSyncSource != null && contactappSyncSource.getSubBiz() == 1) {
  				contactappSyncSource.setSubBiz(0);
  				cgAppSyncSource.setSubBiz(0);
  				Log.error(TAG, "subbiz is cgroupcontact backup");
  				return;
  			} else if (cgAppSyncSource != null && contactappSyncSource != null && cgAppSyncSource.getConfig() != null 
  					&& cgAppSyncSource.getConfig().getLastSyncStatus() != SyncListener.SUCCESS ) {
  				contactappSyncSource.getConfig().setLastSyncTimestamp(cgAppSyncSource.getConfig().getLastSyncTimestamp());
  				contactappSyncSource.getConfig().setLastSyncStatus(cgAppSyncSource.getConfig().getLastSyncStatus());
  				contactappSyncSource.getConfig().commit();
  				
  				contactappSyncSource.setProgress(-1);
  				contactappSyncSource.setLastSyncStatus(cgAppSyncSource.getConfig().getLastSyncStatus());
  				contactappSyncSource.setLastSyncTime(cgAppSyncSource.getConfig().getLastSyncTimestamp());
  				token.setToken("cgroup", false);
  				token.setToken(sourceName, false);
  				Log.info(TAG," +++++++++++++sync out++++++++++++++ "+" hashcode is: " + hashCode() + 
						"contactgroup not sucess so contact not sync! sourcname is: " + sourceName + " taskType is : " + taskType);
  				return;
  			}
  			// A contacts run consumes the cgroup flag as well, matching the paired clearing in
  			// cancel().
  			token.setToken("cgroup", false);
  		}
			// Cleared once the gates above pass, so a second run() against this Token for the same
			// source stops at the token check until the token is set true again.
			token.setToken(sourceName, false);
			// Only sources visible in the controller qualify; matching is by exact SyncSource
			// name, and no match ends with STATUS_NO_SOURCE.
			final Vector<AppSyncSource> vSources = cCSynchronizationController.computeVisibleItems();
			final AppSyncSource appSource;
			AppSyncSource as = null;
			if (vSources != null) {
				if (vSources.size() > 0) {
					for (AppSyncSource aS : vSources) {
						if (aS.getSyncSource().getName().equals(sourceName)) {
							as = aS;
							break;
						}
					}
				}
			}
			appSource = as;

			if (appSource != null) {

         if (triggerType == 2 || triggerType == 3) {
        	 //触发类型是push或者data change时，源的SlowSyncStatus不是128或0时不进行同步
        	if (appSource.getConfig().getSlowSyncStatus() != SyncListener.SUCCESS && appSource.getConfig().getSlowSyncStatus() != 0) {
        		Log.info(TAG,
   						" +++++++++++++sync out++++++++++++++ "+" hashcode is: " + hashCode() + " triggerType is " +triggerType +
   								" but SlowSyncStatus is" + appSource.getConfig().getSlowSyncStatus() +
   						" so we can not sync! sourcname is: "
   								+ sourceName + " taskType is : " + taskType);
   					return;
        	} else if ("cgroup".equals(sourceName)) {
             // For a cgroup push or data-change run, the contacts source must also have auto-sync
             // enabled and a slow-sync status of SUCCESS or 0.
             AppSyncSource contactAppSource = cCSynchronizationController.getSyncSource("contacts");
        		if (!contactAppSource.getConfig().getAutoSyncEnabled()) {
        			Log.info(TAG,
  						" +++++++++++++sync out++++++++++++++ "+" hashcode is: " + hashCode() + " triggerType is " +triggerType +
  								" but autosync switch is  so we can not sync! sourcname is: "
  								+ sourceName + " taskType is : " + taskType);
  					return;
        		} else if (contactAppSource.getConfig().getSlowSyncStatus() != SyncListener.SUCCESS && contactAppSource.getConfig().getSlowSyncStatus() != 0) {
           		Log.info(TAG,
  						" +++++++++++++sync out++++++++++++++ "+" hashcode is: " + hashCode() + " triggerType is " +triggerType +
  								" but SlowSyncStatus is" + contactAppSource.getConfig().getSlowSyncStatus() +
  						" so we can not sync! sourcname is: "
  								+ sourceName + " taskType is : " + taskType);
  					return;
           	}
        	}
         } 
				
				// The silent switch blocks only plain sync (taskType 0); backup and restore
				// proceed, and status stays unchanged when blocked.
				if (appSource.getConfig().getIsSilent() && taskType == 0) {
					Log.info(TAG,
							" +++++++++++++sync out++++++++++++++ "
									+ " hashcode is: " + hashCode()
									+ "sync switch is not opened! sourceName is : "
									+ sourceName + " taskType is : " + taskType);
				} else {
					// RUNNING is a marker. If synchronize() returns without anything replacing it,
					// the finally block records CLIENT_ERROR.
					status = SyncListener.STATUS_RUNNING;
			    appSource.setBusiness(taskType);
				appSource.setTriggerType(triggerType);
				Vector<AppSyncSource> sources = new Vector<AppSyncSource>();
				sources.addElement(appSource);
				MonitorWraper mw = new MonitorWraper();
				try {
				  // Real-time change monitoring for the source is silenced during the sync. The
				  // finally block always restores it, even when synchronize() throws.
				  mw.silenceRealTimeSync(appSource.getSyncSource().getConfig().getContext(), sourceName);
				    cCSynchronizationController.synchronize(getTriggerType(triggerType), sources, 0,
							chooserFromUserConfig);
				} finally {
				  if (status == SyncListener.STATUS_RUNNING) {
  					Log.error(TAG, "unexcepted exception , sync finish but status is still running!");
  					status = SyncListener.CLIENT_ERROR;
  				} else if (status == SyncListener.STATUS_CANCELING) {
  					Log.error(TAG, "sync finish user cancel it!");
  					status = SyncListener.CANCELLED;
  				}
				  // Progress -1 resets the source's progress display whatever the outcome.
				  appSource.setProgress(-1);
				  mw.cancelSilenceRealTimeSync(appSource.getSyncSource().getConfig().getContext(), sourceName);
				}
				Log.info(TAG,
						" +++++++++++++sync out++++++++++++++ "
						+ " hashcode is: " + hashCode() + " sync end source is : "
								+ sourceName + " taskType is : " + taskType);
		     }
			} else {
				Log.error(
						TAG,
						"+++++++++++++sync out++++++++++++++ "
								+ " hashcode is: "+hashCode()
								+ "run appSource == null , sourceName"+sourceName+" taskType is : " + taskType);
				status = SyncListener.STATUS_NO_SOURCE;
			}

	}
	/**
	 * 回收站业务
	 * 目前只开放联系人非组的业务
	 */
	private void recycle() {
	        // Only contacts are accepted. A cgroup request is logged and status is left untouched.
	        if(sourceName.equals("cgroup")){
	            Log.info(TAG, "recycle sourceName is not right,as recycle only support contacts! sourceName is: " + sourceName);
	        } else {
		          AppSyncSource contactSource = cCSynchronizationController.getSyncSource(sourceName);
	            SyncSource syncsource = contactSource.getSyncSource();
			    contactSource.setBusiness(taskType);
              // onBeginRecycle and onEndRecycle bracket the remote call. The finally block reports
              // result 200 on success, -4 for an empty condition, -1 for SyncException, -2 for
              // JSONException and -3 for IOException.
              cCSynchronizationController.onBeginRecycle(syncsource.getName());
              RemoteApi remoteApi = new RemoteApi(syncsource.getConfig().getContext());
                int result = 200;
	        	try{
  					// Example: "guidAB12" calls recoveryByGuid with "AB12". "date100except200"
  					// calls recoveryByTimeStamp with "100" and "200". A condition containing
  					// neither keyword makes no call and reports 200.
  					if (condition != null && !condition.equals("")) {
  						if (condition.contains("guid")) {
  							condition = condition.substring("guid".length());
  							remoteApi.recoveryByGuid(syncsource.getName(), condition);
  						} else if (condition
  								.contains("date")) {
  							String stint = condition.substring(
  									"date".length(), condition.indexOf("except"));
  							String delCond = condition.substring(condition
  									.indexOf("except")
  									+ "except".length());
  							remoteApi.recoveryByTimeStamp(syncsource.getName(), stint, delCond);
  						}
  					} else {
  					    result = -4;
  						Log.error(TAG, "condition is empty!");
  					}
	        	} catch (SyncException e) {
	        	    result = -1;
                    Log.error(TAG, e.getMessage(), e);
                } catch (JSONException e) {
                    result = -2;
                    Log.error(TAG, e.getMessage(), e);
                } catch (IOException e) {
                    result = -3;
                    Log.error(TAG, e.getMessage(), e);
                } finally {
                    cCSynchronizationController.onEndRecycle(syncsource.getName(), result);
                }

	        }
	}

	/**
	 * 返回触发类型的描述
	 * 
	 * @param triggerType
	 * @return
	 */
	private String getTriggerType(int triggerType) {
		// The label is used in logs and passed as the trigger argument to synchronize().
		String result = "unkwon trigger type";
		if (triggerType == 1) {
			result = "trigger_manual";
		} else if (triggerType == 2) {
			result = "trigger_push";
		} else if (triggerType == 3) {
			result = "trigger_data_change";
		} else if (triggerType == 4) {
			result = "R.string.trigger_timer";
		}
		return result;
	}
	/**
	 * 预先处理手机或SIM卡变化
	 */
	private static final int SHOW_DIALOG_ONCE_WHEN_NOT_SYNCING = 1; 
	private static final int NOT_SHOW_DIALOG_WHEN_NOT_SYNCING = 2; 
	private static final int SHOW_DIALOG_WHEN_NOT_SYNCING = 3; 
	private static final int NOT_SHOW_DIALOG_WHEN_SYNCING = 4; 
	/**
	 * Returns NOT_SHOW_DIALOG_WHEN_SYNCING, letting sync proceed, only when UserMgr reports no
	 * phone/SIM change. After a change, push and data-change triggers show the login dialog once,
	 * tracked by HomeSyncController's flag, and later return NOT_SHOW_DIALOG_WHEN_NOT_SYNCING
	 * silently. Manual and timer triggers show the dialog every time and return
	 * SHOW_DIALOG_WHEN_NOT_SYNCING.
	 */
	private int showUserMrgLoginDialog (int triggerType) {
		int showType= SHOW_DIALOG_WHEN_NOT_SYNCING;
		// The context always comes from the contacts source, whatever sourceName this task
		// carries.
		Context context=cCSynchronizationController.getSyncSource("contacts").getSyncSource().getConfig().getContext();
	  boolean isCardChanged = UserMgr.getUserMgr(context).isPhoneSimChanged();
    if (isCardChanged) {
      // 当手机或SIM卡变化时
    	if ((triggerType == 3)||(triggerType ==2)) {
    		if (HomeSyncController.getInstance(context).isHasShowInDataChanged()) {
      		/*不同步也不显示dialog*/
          showType = NOT_SHOW_DIALOG_WHEN_NOT_SYNCING;
          Log.info(TAG, "as has showed user mgr login dialog before and trigger type is data_change,so not sync  and not show dialog");
      	}	else {
      		/*不同步只显示dialog一次*/
      		showType = SHOW_DIALOG_ONCE_WHEN_NOT_SYNCING;
      		// The flag is set before the dialog is launched, so further push or data-change runs
      		// stay quiet.
      		HomeSyncController.getInstance(context).setHasShowInDataChanged(true);	
            Log.info(TAG, "as not showed user mgr login dialog before and trigger type is data_change,so not sync but show dialog");
            showUserMrgLoginDialog(context);
      	}
    	} else {
        /*非data_change或者push出发的同步一律显示dialog，不同步*/
    		Log.info(TAG, "as not showed user mgr login dialog before and trigger type is mannul,so not sync but show dialog");
        showUserMrgLoginDialog(context);
    	}
    } else {
        /*同步不显示dialog*/
      Log.info(TAG, "as no card change, so sync and not show dialog");
      showType = NOT_SHOW_DIALOG_WHEN_SYNCING;
    }
    return showType;
	}
	/**
	 * 显示UserMgr的Login对话框
	 */
	private void showUserMrgLoginDialog (Context context) {
		// The activity class is resolved by name. If it is absent no dialog appears, but the
		// caller still blocks the sync.
		Class<?> homeTableClass = CDataDefine
				.getClassByName("com.zalrelor.android.cooperation.activity.CooperationDialogActivity");
		if (homeTableClass != null) {
			Intent intent = new Intent();
			intent.setClass(context, homeTableClass);
			// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a non-Activity context.
			// SINGLE_TOP avoids stacking a second copy when the dialog is already on top.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			context.startActivity(intent);
		}
	}
}
