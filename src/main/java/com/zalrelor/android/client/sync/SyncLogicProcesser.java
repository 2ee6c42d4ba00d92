/*
 * Runs one full sync or one delta transfer for an app sync source, reports it through the source's
 * SyncResultEvent on the EventBus, and records the outcome in the source's configuration.
 * synchronize and delta share the same shape: they post a start event, then check network,
 * checkPermission and c.a().b in that order; only when all three pass do they take a wake lock,
 * run the work with cancel checks between steps, map failures to a status, and finish with
 * syncEnded and then endWakeLock. A failed check posts a final event itself and skips syncEnded,
 * so neither the tasks map nor the source configuration is touched. The fields mAppSyncSource,
 * manager, mCmd, isCancel and wl hold the state of the current run, and cancelSync reads them from
 * another thread.
 */
package com.zalrelor.android.client.sync;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;

import com.android.a.a.a.c;
import com.zalrelor.android.client.SyncApplication;
import com.zalrelor.android.client.SyncConst;
import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.common.utils.NetworkInfoUtil;
import com.zalrelor.android.common.utils.StringUtil;
import com.zalrelor.android.dao.configration.AndroidConfiguration;
import com.zalrelor.android.dao.configration.AndroidCustomization;
import com.zalrelor.android.dao.configration.ConfigureUtil;
import com.zalrelor.android.netdisk.bean.ImageFolderBean;
import com.zalrelor.android.netdisk.utils.ImageFileUtils;
import com.zalrelor.android.network.http.HttpTransport;
import com.zalrelor.android.sync.bean.InitResponseBean;
import com.zalrelor.android.sync.business.Cmd;
import com.zalrelor.android.sync.business.DeltaC2SCmd;
import com.zalrelor.android.sync.business.DeltaS2CCmd;
import com.zalrelor.android.sync.business.InitCmd;
import com.gallavio.common.codec.Contact;
import com.gallavio.common.codec.model.common.Property;
import com.gallavio.common.codec.model.contact.Name;
import com.gallavio.sync.SyncResultEvent;
import com.gallavio.sync.SyncException;
import com.gallavio.sync.SyncListener;
import com.gallavio.sync.source.app.AndroidAppSyncSourceManager;
import com.gallavio.sync.source.app.AppSyncSource;
import com.gallavio.sync.source.media.pictrue.PictureSyncSource;
import com.gallavio.sync.source.pim.calendar.CalendarManager;
import com.gallavio.sync.source.pim.contact.ContactManager;
import com.gallavio.sync.source.pim.note.NoteSyncSource;
import com.gallavio.sync.SyncManagerI;
import com.gallavio.sync.SyncSource;
import com.gallavio.syncml.protocol.DevInf;
import com.gallavio.syncml.spds.DeviceConfig;
import com.gallavio.syncml.spds.SyncConfig;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.List;
import java.util.Map;


public class SyncLogicProcesser {
	private static final String TAG = "SyncLogicProcesser";
	/**
	 * Source of the run in progress; syncEnded reads it, so it must be set before syncEnded is
	 * called.
	 */
	private AppSyncSource mAppSyncSource;
	private PowerManager pm = null;
	private PowerManager.WakeLock wl = null;
	/**
	 * Set by createManager during synchronize and never cleared, so cancelSync may reach the
	 * manager of an earlier run.
	 */
	private SyncManagerI manager;
	/**
	 * Set by delta just before the delta command runs and never cleared afterwards.
	 */
	private Cmd mCmd;
	/**
	 * Volatile because cancelSync writes it from a thread that does not hold the synchronize
	 * monitor.
	 */
	private volatile boolean isCancel;
	/**
	 * Keyed by sync source name; syncEnded writes the final status into the matching future and
	 * removes the entry.
	 */
	private Map<String, SyncFuture> tasks;

	/**
	 * synchronize is synchronized but cancelSync is not, so a cancel can arrive from another
	 * thread while this runs. isCancel is checked between steps so that each long step can end the
	 * run early by throwing SyncException with code 5.
	 */
	public synchronized void synchronize(String synctype, AppSyncSource appSyncSource, int eventcode,
			boolean forceResync) {
		
			// Cleared at the start, so a cancel made before this line has no effect on this run.
			isCancel = false;
			this.mAppSyncSource = appSyncSource;
			this.mAppSyncSource.getSyncSource().getSyncEvent().m = 0;
			this.mAppSyncSource.getSyncSource().getSyncEvent().o = appSyncSource.getBusiness();
			this.mAppSyncSource.getSyncSource().getSyncEvent().n = appSyncSource.getSyncSource().getName();
			this.mAppSyncSource.getSyncSource().getSyncEvent().p = SyncListener.SUCCESS;
			// Listeners get the same event instance on every post; later steps mutate and post it
			// again.
			EventBus.getDefault().post(this.mAppSyncSource.getSyncSource().getSyncEvent());
			
			// The three checks run in order, and the first one that fails decides the status: 177
			// for no network, 182 for permission, 178 when c.a().b returns false.
			if (!NetworkInfoUtil.isAvalible(SyncApplication.getContext())) {
				this.mAppSyncSource.getSyncSource().getSyncEvent().m = 2;
				this.mAppSyncSource.getSyncSource().getSyncEvent().C = System.currentTimeMillis();
				this.mAppSyncSource.getSyncSource().getSyncEvent().o = appSyncSource.getBusiness();
				this.mAppSyncSource.getSyncSource().getSyncEvent().p = 177;
				this.mAppSyncSource.getSyncSource().getSyncEvent().B = "network is not avabible!";
				EventBus.getDefault().post(this.mAppSyncSource.getSyncSource().getSyncEvent());
			} else if(!checkPermission(appSyncSource, synctype)) {
				this.mAppSyncSource.getSyncSource().getSyncEvent().m = 2;
				this.mAppSyncSource.getSyncSource().getSyncEvent().C = System.currentTimeMillis();
				this.mAppSyncSource.getSyncSource().getSyncEvent().o = appSyncSource.getBusiness();
				this.mAppSyncSource.getSyncSource().getSyncEvent().p = 182;
				this.mAppSyncSource.getSyncSource().getSyncEvent().B = "permission not allowed!";
				EventBus.getDefault().post(this.mAppSyncSource.getSyncSource().getSyncEvent());
			} else if(c.a().b(SyncApplication.getContext())){ 
				try {
					beginWakeLock();
					if (isCancel) {
						throw new SyncException(5,
								"user cancel sync");
					}

					// A SyncException thrown here or by any later step skips straight to the
					// catch, where its code is mapped to the event status.
					new SyncManagerChooser().chooser(appSyncSource,
							AndroidConfiguration.getInstance().getSyncConfig(),
							AndroidConfiguration.getInstance().getDeviceConfig(), forceResync);

					if (isCancel) {
						throw new SyncException(5,
								"user cancel sync");
					}

					manager = createManager(appSyncSource,	
							AndroidConfiguration.getInstance().getSyncConfig(), 
							AndroidConfiguration.getInstance().getDeviceConfig());

                    if (isCancel) {
                        throw new SyncException(5,
                                "user cancel sync");
                    }

					// A missing server devinf both asks for server caps here and, unless
					// customization forces WBXML, turns WBXML off in adaptSyncConfig.
					boolean requestServerCaps = (
							AndroidConfiguration.getInstance().getCredentialsCheckPending() ||
							AndroidConfiguration.getInstance().getForceServerCapsRequest() ||
							AndroidConfiguration.getInstance().getServerDevInf() == null);

					fireSync(manager, 
							appSyncSource.getSyncSource(),
							appSyncSource.getSyncSource().getConfig().getSyncMode(),
							requestServerCaps);
					
					// Reached only when fireSync returns without throwing; otherwise the catch
					// blocks set p instead.
					appSyncSource.getSyncSource().getSyncEvent().p = SyncListener.SUCCESS;
					appSyncSource.getSyncSource().getSyncEvent().B = "sucess";

				} catch (SyncException e) {
					Log.error(TAG, "SyncException is: ", e);
					// For example a SyncException with code 401 becomes INVALID_CREDENTIALS, which
					// makes syncEnded start the relogin service.
					int status = getListenerStatusFromSyncException(e);
					appSyncSource.getSyncSource().getSyncEvent().p = status;
					appSyncSource.getSyncSource().getSyncEvent().B = e.getMessage();
				}  catch (Throwable t) {
					Log.error(TAG, "Throwable is: ", t);
					appSyncSource.getSyncSource().getSyncEvent().p = SyncListener.GENERIC_ERROR;
					appSyncSource.getSyncSource().getSyncEvent().B = t.getMessage();
				} finally {
					// syncEnded runs before the lock is released, so status bookkeeping and the
					// final post happen while the device is kept awake.
					syncEnded();
					endWakeLock();
				}
			} else {
				this.mAppSyncSource.getSyncSource().getSyncEvent().m = 2;
				this.mAppSyncSource.getSyncSource().getSyncEvent().C = System.currentTimeMillis();
				this.mAppSyncSource.getSyncSource().getSyncEvent().o = mAppSyncSource.getBusiness();
				this.mAppSyncSource.getSyncSource().getSyncEvent().p = 178;
				this.mAppSyncSource.getSyncSource().getSyncEvent().B = "user not login!";
				EventBus.getDefault().post(this.mAppSyncSource.getSyncSource().getSyncEvent());
			}
	}
	
	/**
	 * Returns whether the source may be synced; names other than contacts and calendar fall
	 * through with permission left true.
	 */
	private boolean checkPermission(AppSyncSource appSyncSource, String synctype){
		// delta passes a number as text here, which never matches this string, so the bypass only
		// applies to synchronize.
		if("trigger_ignore_exception".equals(synctype)) {
			return true;
		}
		
		boolean permission = true;
		if("contacts".equals(appSyncSource.getSyncSource().getName())){
			ContactManager mgr = new ContactManager(SyncApplication.getContext());
			
			int count = 0;
			try {
				// If counting fails, count stays 0 and the write probe below still runs.
				count = mgr.getAllCount();
			} catch (IOException e1) {
				e1.printStackTrace();
			} 
			// With no contacts, write access is probed by adding and removing a temporary contact.
			if(count==0){
				Contact contactToAdd = new Contact();
				Name contactToAddName = new Name();
				contactToAddName.setFirstName(new Property(
						"test"));
				contactToAddName.setDisplayName(new Property("test"));
				contactToAdd.setName(contactToAddName);
				try {
					String id = mgr.addEx(contactToAdd);
					// addEx reports a refused insert as "-1"; any other id is removed again at
					// once so the probe leaves no contact behind.
					if(!id.equalsIgnoreCase("-1")) {
						mgr.hardDelete(Long.valueOf(id));
						permission = true;
					} else {
						permission = false;
					}
				} catch (Exception ex) {
					Log.error(TAG, ex.getMessage());
					permission = false;
				}
			}
		} else if("calendar".equals(appSyncSource.getSyncSource().getName())) {
			CalendarManager calendarManager = new CalendarManager(SyncApplication.getContext());
			// Starts at -1 so a failed count is told apart from an empty calendar.
			int count = -1;
			try {
				count = calendarManager.getAllCount();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// A calendar whose count failed is treated as no permission; an empty one may be
			// restored. Sources other than contacts and calendar are always allowed.
			if(count >= 0) {
				permission = true;
			} else {
				permission = false;
			}
		}
		return permission;
	}
	
	public void setTasks(Map<String, SyncFuture> tasks) {
		this.tasks = tasks;
	}
	
	public Map<String, SyncFuture> getTastks(){
		return this.tasks;
	}

	/**
	 * Chooses the lock type from the current network: on WiFi, API 14 and later get a partial lock
	 * and older releases a screen-bright one; on mobile a partial lock; on neither, no lock is
	 * made and the sync runs without one.
	 */
	private void beginWakeLock() {
		// The PowerManager is fetched once and kept for later runs.
		if (pm == null) {
			pm = (PowerManager) SyncApplication.getContext().getSystemService(Context.POWER_SERVICE);
		}
		if (pm != null && wl == null) {
			if (NetworkInfoUtil.isWiFiConnected(SyncApplication
					.getContext())) {
				if (Build.VERSION.SDK_INT >= 14) {
					wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK
							| PowerManager.ON_AFTER_RELEASE,
							SYNC_WAKELOCK_TAG);
					Log.info(TAG,"beginWakeLock for PARTIAL_WAKE_LOCK and ON_AFTER_RELEASE  where version > 4.0");

				} else {
					wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
							| PowerManager.ON_AFTER_RELEASE,
							SYNC_WAKELOCK_TAG);
					Log.info(TAG,"beginWakeLock for SCREEN_BRIGHT_WAKE_LOCK and ON_AFTER_RELEASE");
				}
			} else if (NetworkInfoUtil.isBobile(SyncApplication
					.getContext())) {
				wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK
						| PowerManager.ON_AFTER_RELEASE,
						SYNC_WAKELOCK_TAG);
				Log.info(TAG,"beginWakeLock for PARTIAL_WAKE_LOCK and ON_AFTER_RELEASE");
			}
		}
		// Acquires whatever lock exists, including one left in wl from a run whose endWakeLock has
		// not run yet.
		if (wl != null) {
			wl.acquire();
		}
	}

	private void endWakeLock() {
		if (wl != null) {
			// Clearing wl makes the next beginWakeLock build a new lock that matches the network
			// at that time.
			wl.release();
			wl = null;
		}
		
	}
	

	/**
	 * Not synchronized, so it can run while synchronize holds the monitor; the flag is seen at the
	 * next isCancel check, while the manager, command and source shutdowns act on work already
	 * running.
	 */
	public void cancelSync(AppSyncSource appSource) {
		if (Log.isLoggable(2)) {
			Log.info(TAG, "Cancelling sync");
		}

		isCancel = true;
		if (manager != null) {
			manager.cancel();
		}
		if (mCmd != null) {
			mCmd.cancel();
		}
		
		// Picture and note sources are also shut down directly, beyond what the manager and
		// command cancels reach.
		if("photo".equals(appSource.getSyncSource().getName())) {
			PictureSyncSource source = (PictureSyncSource) appSource.getSyncSource();
			if(source != null) {
				source.shutdown();
			}
		} else if("note".equals(appSource.getSyncSource().getName())) {
			NoteSyncSource source = (NoteSyncSource) appSource.getSyncSource();
			if(source != null) {
				source.shutdown();
			}
		}
		
	}

	/**
	 * Hook that subclasses can override to change how the sync is started; here it only delegates
	 * to the manager.
	 */
	protected void fireSync(SyncManagerI mgr, SyncSource syncSource, int syncMode,
			boolean checkServerCaps) {
		mgr.sync(syncSource, syncMode, checkServerCaps);
	}

	protected SyncManagerI createManager(AppSyncSource appSource, SyncConfig syncConfig,
			DeviceConfig devConfig) throws SyncException {
		// Runs before SyncRooter builds the manager so the manager sees the WBXML setting chosen
		// for this run.
		adaptSyncConfig(syncConfig, devConfig, AndroidConfiguration.getInstance().getServerDevInf());
		SyncRooter rooter = new SyncRooter();
		SyncManagerI mgr = rooter.createSyncManger(appSource,
				syncConfig, devConfig);
		return mgr;
	}

	protected void adaptSyncConfig(SyncConfig syncConfig,
			DeviceConfig devConfig, DevInf serverDevInf) {

		// Customization wins over the server devinf. A non-null devinf whose manufacturer (getMan()) is not "gallavio"
		// leaves the WBXML flag as it was. Only a missing devinf turns it off.
		if (AndroidCustomization.getInstance().getUseWbxml()) {
			if (Log.isLoggable(4)) {
				Log.trace(TAG, "WBXML usage is forced by Customization");
			}
			devConfig.setWBXML(true);
		} else if (serverDevInf != null) {
			if (StringUtil.equalsIgnoreCase(serverDevInf.getMan(),
					"gallavio")) {
				if (Log.isLoggable(4)) {
					Log.trace(TAG, "WBXML enabled");
				}
				devConfig.setWBXML(true);
			}
		} else {
			if (Log.isLoggable(4)) {
				Log.trace(TAG, "WBXML disabled");
			}
			devConfig.setWBXML(false);
		}
	}

	/**
	 * Finishes a run that got past all three checks: it stores the result, posts the final event
	 * and saves configuration in the background. Callers set p and B first, because p is copied
	 * into the task future, the config and the source.
	 */
	public void syncEnded() {
		Log.info("SyncLogicProcesser","syncEnded");
		SyncResultEvent event = this.mAppSyncSource.getSyncSource().getSyncEvent() ;
		// m is set to 2 before any bookkeeping, so even a failure below posts the event with this
		// value.
		event.m = 2;
		long mSyncEndTime = System.currentTimeMillis();
		try {
			SyncFuture task = null;
			if (tasks != null) {
				task = tasks.get(mAppSyncSource.getSyncSource().getName());
				if (task != null) {
					task.setStatus(event.p);
				} else {
					Log.error(TAG,
							"syncEnded SyncFutureImpl object is null : sourceName: "
									+ mAppSyncSource.getSyncSource().getName());
				}
				// Removed even when no future was found, so a name appears in the map for at most
				// one run.
				tasks.remove(mAppSyncSource.getSyncSource().getName());
			}
			int biz = event.o;
			// Values of o other than 0 and 1 are only logged; no timestamps or statuses are
			// stored, but the event is still posted in finally.
			if(biz != 0 && biz!= 1) {
				Log.error("SyncLogicProcesser","syncEnded biz == " + biz);
			}else {
				if ((mAppSyncSource.getSyncSource().getName().equalsIgnoreCase("sms") 
						|| mAppSyncSource.getSyncSource().getName().equalsIgnoreCase("crecord")) 
						&& (event.p == SyncListener.SUCCESS)) {
					// For sms and crecord the last success time is the stored max modify time for
					// that source, not the end time of this run.
					long maxLastModifyTime = ConfigureUtil.getInstance().getSyncSourceLastMaxTime(SyncApplication.getContext(), mAppSyncSource.getSyncSource().getName());
					mAppSyncSource.getConfig().setLastSuccessSyncTime(maxLastModifyTime);	
				}
				if (mAppSyncSource.getSyncSource().getName().equalsIgnoreCase("contacts")
						&& (event.p == SyncListener.SUCCESS)) {
					SyncInitializer.getSyncConfigurer().setUserConfigurerValue("hasReminder", "0");
				}
				mAppSyncSource.getConfig().setLastSyncTimestamp(mSyncEndTime);
				mAppSyncSource.getConfig().setLastSyncStatus(event.p);
				mAppSyncSource.getSyncSource().getSyncEvent().q = -1;
				mAppSyncSource.setLastSyncStatus(event.p);
				mAppSyncSource.setLastSyncTime(mSyncEndTime);
				// Once SUCCESS is stored it is kept: a failure followed by a success records
				// SUCCESS, and a later failure leaves it unchanged.
				if ( mAppSyncSource.getConfig().getSlowSyncStatus() != SyncListener.SUCCESS) {
					this.mAppSyncSource.getConfig().setSlowSyncStatus(event.p);
				}
				
				// A failed group sync also marks the contacts source as failed.
				if (mAppSyncSource.getSyncSource().getName().equals("cgroup")
						&& event.p != SyncListener.SUCCESS) {
					AppSyncSource appSource = AndroidAppSyncSourceManager
							.getInstance(SyncApplication.getContext())
							.getSource("contacts");
					appSource.getConfig().setLastSyncTimestamp(
							mSyncEndTime);
					appSource.getConfig().setLastSyncStatus(event.p);
					appSource.getSyncSource().getSyncEvent().q = -1;
					appSource.setLastSyncStatus(event.p);
					appSource.setLastSyncTime(mSyncEndTime);
					if (appSource.getConfig().getSlowSyncStatus() != SyncListener.SUCCESS) {
						appSource.getConfig()
								.setSlowSyncStatus(event.p);
					}
				}
			}
		} catch (Exception e) {
			// An exception during bookkeeping replaces the run's status with 179 and uses the
			// exception's message, which may be null, as B.
			event.p = 179;
			
			String desc = "";
			if(e != null) {
				desc = e.getMessage();
			}
			event.B = desc;
			Log.error(TAG, "SyncEnd Exception is: ", e);
		} finally {
			// Every path out of syncEnded sets C to the end time and posts the event.
			event.C = mSyncEndTime;
			EventBus.getDefault().post(event);
			// The servers refused the login session: the sync service shows the relogin notification.
			if (event.p == SyncListener.INVALID_CREDENTIALS) {
				Intent relogin = new Intent("com.zalrelor.android.sync.SHOW_NOTIFICATION");
				relogin.setPackage(SyncApplication.getContext().getPackageName());
				relogin.putExtra(SyncConst.RESULT_SHOW_NOTIFICATION_KEY, SyncConst.RESULT_SHOW_RELOGIN_NOTIFICATION);
				SyncApplication.getContext().startService(relogin);
			}
			// The configuration save runs on its own thread and is not awaited, so it can finish
			// after syncEnded returns and after the wake lock is released; its errors are only
			// logged.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						if (AndroidConfiguration.getInstance() != null) {
							if (AndroidConfiguration.getInstance().getSyncConfig() != null) {
								// The client nonce from the sync config is copied before saving,
								// so the saved configuration carries the nonce from this run.
								AndroidConfiguration.getInstance().setClientNonce(AndroidConfiguration.getInstance().getSyncConfig().clientNonce);
							}
							AndroidConfiguration.getInstance().save();
						}
					} catch (Exception e) {
						Log.error(TAG, "syncEnded, Exception is: ", e);
					}
				}
			}).start();
		}
	}

	/**
	 * Same checks, event handling and finish as synchronize, but it runs an init exchange and then
	 * one delta command instead of a manager sync. It is not synchronized, so it does not wait for
	 * a running synchronize.
	 */
	public void delta(int transType, AppSyncSource appSource) {
		isCancel = false;
		this.mAppSyncSource = appSource;
		this.mAppSyncSource.getSyncSource().getSyncEvent().m = 0;
		this.mAppSyncSource.getSyncSource().getSyncEvent().o = appSource.getBusiness();
		this.mAppSyncSource.getSyncSource().getSyncEvent().n = appSource.getSyncSource().getName();
		this.mAppSyncSource.getSyncSource().getSyncEvent().p = SyncListener.SUCCESS;
		EventBus.getDefault().post(this.mAppSyncSource.getSyncSource().getSyncEvent());
		
		if (!NetworkInfoUtil.isAvalible(SyncApplication.getContext())) {
			this.mAppSyncSource.getSyncSource().getSyncEvent().m = 2;
			this.mAppSyncSource.getSyncSource().getSyncEvent().C = System.currentTimeMillis();
			this.mAppSyncSource.getSyncSource().getSyncEvent().o = appSource.getBusiness();
			this.mAppSyncSource.getSyncSource().getSyncEvent().p = 177;
			this.mAppSyncSource.getSyncSource().getSyncEvent().B = "network is not avabible!";
			EventBus.getDefault().post(this.mAppSyncSource.getSyncSource().getSyncEvent());
		} else if(!checkPermission(appSource,  Integer.toString(transType))) {
			this.mAppSyncSource.getSyncSource().getSyncEvent().m = 2;
			this.mAppSyncSource.getSyncSource().getSyncEvent().C = System.currentTimeMillis();
			this.mAppSyncSource.getSyncSource().getSyncEvent().o = appSource.getBusiness();
			this.mAppSyncSource.getSyncSource().getSyncEvent().p = 182;
			this.mAppSyncSource.getSyncSource().getSyncEvent().B = "permission not allowed!";
			EventBus.getDefault().post(this.mAppSyncSource.getSyncSource().getSyncEvent());
		} else if(c.a().b(SyncApplication.getContext())){ 
			try {
				beginWakeLock();
				if (isCancel) {
					throw new SyncException(5,
							"user cancel sync");
				}

				HttpTransport transport = new HttpTransport(appSource
						.getSyncSource().getConfig().getContext(),SyncManagerChooser.class);
				
                // The init response is reused by the delta command; only its header's transCode is
                // changed before the command is built.
                InitResponseBean mResponseBean = new InitCmd(transport, AndroidConfiguration.getInstance().getSyncConfig())
                        .exe(appSource.getSyncSource());
                
                if (isCancel) {
					throw new SyncException(5,
							"user cancel sync");
				}
                
				// transType 4 runs client-to-server with transCode "411"; any other value, for
				// example 2, runs server-to-client with "421".
				if(4 == transType) {
                	mResponseBean.header.transCode = "411";
                	// mCmd is set before exe runs, so cancelSync can cancel the command while it
                	// is running.
                	mCmd = new DeltaC2SCmd(transport, mResponseBean, AndroidConfiguration.getInstance().getSyncConfig());
                } else {
                	mResponseBean.header.transCode = "421";
                	mCmd = new DeltaS2CCmd(transport, mResponseBean, AndroidConfiguration.getInstance().getSyncConfig());
                }
                mCmd.exe(appSource.getSyncSource());
                
				if (isCancel) {
					throw new SyncException(5,
							"user cancel sync");
				}

				appSource.getSyncSource().getSyncEvent().p = SyncListener.SUCCESS;
				appSource.getSyncSource().getSyncEvent().B = "sucess";

			} catch (SyncException e) {
				Log.error(TAG, "SyncException is: ", e);
				int status = getListenerStatusFromSyncException(e);
				appSource.getSyncSource().getSyncEvent().p = status;
				appSource.getSyncSource().getSyncEvent().B = e.getMessage();
			}  catch (Throwable t) {
				Log.error(TAG, "Throwable is: ", t);
				appSource.getSyncSource().getSyncEvent().p = SyncListener.GENERIC_ERROR;
				appSource.getSyncSource().getSyncEvent().B = t.getMessage();
			} finally {
				syncEnded();
				endWakeLock();
			}
		} else {
			this.mAppSyncSource.getSyncSource().getSyncEvent().m = 2;
			this.mAppSyncSource.getSyncSource().getSyncEvent().C = System.currentTimeMillis();
			this.mAppSyncSource.getSyncSource().getSyncEvent().o = appSource.getBusiness();
			this.mAppSyncSource.getSyncSource().getSyncEvent().p = 178;
			this.mAppSyncSource.getSyncSource().getSyncEvent().B = "user not login!";
			EventBus.getDefault().post(this.mAppSyncSource.getSyncSource().getSyncEvent());
		}
	}
	
	/**
	 * Tag passed to every wake lock this class creates.
	 */
	static final String SYNC_WAKELOCK_TAG = "coolwin";

	// Maps an exception code to the status reported on the sync event; unmapped codes pass through.
	private int getListenerStatusFromSyncException(SyncException e) {
		int error = e.getCode();
		int result = error;

		if (error == 401) {
			result =  SyncListener.INVALID_CREDENTIALS;
		} else if (error == 403) {
			result =  SyncListener.FORBIDDEN_ERROR;
		} else if (error == 406) {
			result =  SyncListener.CONN_NOT_FOUND;
		} else if (error == 0) {
			result =  SyncListener.READ_SERVER_RESPONSE_ERROR;
		} else if (error == 1) {
			result =  SyncListener.WRITE_SERVER_REQUEST_ERROR;
		} else if (error == 2) {
			result =  SyncListener.SERVER_CONNECTION_REQUEST_ERROR;
		} else if (error == 511) {
			result =  SyncListener.BACKEND_AUTH_ERROR;
		} else if (error == 405) {
			result =  SyncListener.URI_NOT_FOUND_ERROR;
		} else if (error == 3) {
			result =  SyncListener.CONNECTION_BLOCKED_BY_USER;
		} else if (error == 4) {
			result =  SyncListener.SMART_SLOW_SYNC_UNSUPPORTED;
		} else if (error == 400) {
			result =  SyncListener.CLIENT_ERROR;
		} else if (error == 404) {
			result =  SyncListener.ACCESS_ERROR;
		} else if (error == 407) {
			result =  SyncListener.DATA_NULL;
		} else if (error == 409) {
			result =  SyncListener.ILLEGAL_ARGUMENT;
		} else if (error == 500) {
			result =  SyncListener.SERVER_ERROR;
		} else if (error == 503) {
			result =  SyncListener.SERVER_BUSY;
		} else if (error == 506) {
			result =  SyncListener.BACKEND_ERROR;
		} else if (error == 5) {
			result =  SyncListener.CANCELLED;
		} else if (error == 6) {
			result =  SyncListener.NOT_SUPPORTED;
		} else if (error == 204) {
			result =  SyncListener.COMPRESSED_RESPONSE_ERROR;
		} else if (error == 418) {
			result =  SyncListener.SERVER_FULL_ERROR;
		} else if (error == 419) {
			result =  SyncListener.LOCAL_CLIENT_FULL_ERROR;
		}

		return result;
	}
	
    /**
     * Returns true when any non-empty entry in paths equals, case-sensitively, the folder name of
     * some image folder. A null or empty list returns false without loading the folder map, which
     * is refreshed on every other call.
     */
    private boolean isPathsExsist(List<String> paths, Context context) {

        if (paths == null || paths.size() == 0) {
            return false;
        }
        Map<String, ImageFolderBean> mfolderMap = ImageFileUtils.getInstance().getImageFoldersAndUpdate(context, true);
        boolean isContain = false;
        for (java.util.Map.Entry<String, ImageFolderBean> entry : mfolderMap
                .entrySet()) {
            if (paths != null && paths.size() > 0) {
                for (int i = 0; i < paths.size(); i++) {
                    if (!"".equals(paths.get(i))
                            && paths.get(i).equals(
                                    entry.getValue().getFolderName())) {
                        isContain = true;
                        // Ends only the inner loop; the outer loop goes on, but isContain stays
                        // true.
                        break;
                    }
                }
            }
        }

        return isContain;
    }

	
}
