/*
 * Runs sync requests for app sync sources and reports their results to listeners through a proxy.
 * synchronize uploads a private password setting and then calls forceSynchronization, which sets
 * each source's sync mode and puts all sources into one AppSyncRequest. After a network check it
 * holds a wake lock and silences real-time sync while it queues that request on a SyncScheduler
 * built around the SyncEngine. The controller is the engine's listener, so callbacks such as
 * sourceStarted, sourceFailed and isCancelled write the shared sourceStatus and sourceName fields.
 * syncEnded reads those fields to notify listeners, complete the matching SyncFuture and store the
 * result in the source config; early exits in forceSynchronization call it directly.
 */
package com.zalrelor.android.sync.biz;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.os.RemoteException;
import android.text.TextUtils;

import com.zalrelor.android.pil.impl.NetworkInfoImpl;
import com.zalrelor.android.sync.casi.SyncFuture;
import com.zalrelor.android.sync.casi.SyncListener;
import com.zalrelor.android.sync.util.ConfigureUtil;
import com.gallavio.android.App;
import com.zalrelor.android.client.SyncConst;
import com.zalrelor.android.client.sync.PrivatePswUploader;
import com.gallavio.sync.source.media.pictrue.PictureSyncSource;
import com.gallavio.sync.source.pim.note.NoteSyncSource;
import com.zalrelor.android.dao.configration.Configuration;
import com.gallavio.client.controller.BasicController;
import com.gallavio.client.controller.Controller;
import com.zalrelor.android.dao.configration.Customization;
import com.gallavio.client.engine.AppSyncRequest;
import com.gallavio.client.engine.Poller;
import com.gallavio.client.engine.SyncEngine;
import com.gallavio.client.engine.SyncEngineListener;
import com.zalrelor.android.apk.Localization;
import com.gallavio.client.push.SyncScheduler;
import com.gallavio.sync.source.app.AppSyncSource;
import com.gallavio.sync.source.app.AppSyncSourceManager;
import com.gallavio.platform.NetworkStatus;
import com.gallavio.sync.SyncException;
import com.gallavio.sync.SyncSource;
import com.gallavio.util.ConnectionListener;
import com.gallavio.util.Log;

import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Implements both listener interfaces on one object; only the engine callbacks change state, while
 * the connection callbacks just log.
 */
public class CCSynchronizationController implements SyncEngineListener,
		ConnectionListener {
	private static final String TAG_LOG = "CCSynchronizationController";

	/**
	 * Holds the MonitorWraper from the latest forceSynchronization call that got past the network
	 * check, so syncEnded can register the next sync; it stays null until such a call.
	 */
	private MonitorWraper mMonitorWraper;
	/**
	 * These members are maintained for use in the engine callbacks, thus they
	 * assume there is only one forceSynchronization running at a certain time.
	 */
	protected Controller controller;
	protected Localization localization;
	protected AppSyncSourceManager appSyncSourceManager;
	protected Customization customization;
	protected Configuration configuration;
	private ProxySyncListerImpl mProxySyncListerImpl;
	/**
	 * Result code of the current run: set to RESULT_SUCCESS at construction and by sourceStarted
	 * and sourceEnded, overwritten by the failure callbacks, isCancelled and the early exits of
	 * forceSynchronization, and read by syncEnded.
	 */
	private int sourceStatus;
	/**
	 * Name of the last source touched; syncEnded uses it as the key into tasks and to look the
	 * source up in appSyncSourceManager.
	 */
	private String sourceName;
	private SyncScheduler syncScheduler;
	/**
	 * Futures keyed by source name; syncEnded sets the status on the matching entry and removes
	 * it. The field is null until setTasks is called.
	 */
	private Map<String, SyncFuture> tasks;
	/**
	 * Set by cancelSync, read by isCancelled, and cleared by syncEnded and endSync.
	 */
	protected boolean doCancel = false; // flag that indicates if we should cancel
										// the sync
	protected AppSyncSource currentSource = null;

	protected boolean logConnectivityError;
	protected SyncEngine engine;
	private Poller retryPoller = null;
	private final AppSyncRequest[] appSyncRequestArr = new AppSyncRequest[1];
	private int RETRY_POLL_TIME = 1;

	public CCSynchronizationController() {
		// The no-argument constructor always throws, so a Controller must be supplied.
		throw new IllegalArgumentException("Invalid");
	}

	/**
	 * Collaborators are copied from the controller before initSyncScheduler runs because
	 * createSyncEngine reads customization, configuration and appSyncSourceManager; calling it
	 * earlier would hand nulls to the engine.
	 */
	public CCSynchronizationController(Controller controller) {
		if (Log.isLoggable(4)) {
			Log.trace(TAG_LOG, "Initializing synchronization controller");
		}

		this.controller = controller;
		this.localization = controller.getLocalization();
		this.appSyncSourceManager = controller.getAppSyncSourceManager();
		this.customization = controller.getCustomization();
		this.configuration = controller.getConfiguration();
		this.mProxySyncListerImpl = controller.getProxySyncListerImpl();
		this.sourceStatus = SyncConst.RESULT_SUCCESS;

		initSyncScheduler();

		// With a null context, pm, wl and networkStatus all stay null, and beginWakeLock then
		// neither creates nor acquires a lock.
		if (this.controller.getContext() != null) {
			networkStatus = new NetworkInfoImpl(this.controller.getContext());
			pm = (PowerManager) this.controller.getContext().getSystemService(
					Context.POWER_SERVICE);
			if (pm != null) {
				// The first beginWakeLock call acquires this lock, because that method only builds
				// a new lock when wl is null; endWakeLock clears wl, so later calls pick a lock
				// type from the network state.
				wl = pm.newWakeLock(
						PowerManager.PARTIAL_WAKE_LOCK
								| PowerManager.ON_AFTER_RELEASE, "coolwin");
			}
		}
	}

	
	/**
	 * Registers a sync listener for the given source.
	 * 
	 * @param packageName
	 * @param sLister
	 * @return the result reported by the listener proxy
	 */
	public boolean addSyncListener(String packageName,SyncListener sLister) {
		return mProxySyncListerImpl.addSyncListener(packageName,sLister);
	}

	public boolean removeSyncListener(SyncListener sLister) {
		return mProxySyncListerImpl.removeSyncListener(sLister);
	}

	public void removeAllSyncLIsteners() {
		mProxySyncListerImpl.removeAllListeners();
	}

	public List<SyncListener> getAllSyncListeners() {
		return mProxySyncListerImpl.getAllSyncListeners();
	}

	
	public AppSyncSource getSyncSource(String name){
		return appSyncSourceManager.getSource(name);
	}
	public Enumeration getSyncRegisterSource(){
		return appSyncSourceManager.getRegisteredSources();
	}
	/**
	 * The map is stored by reference, and syncEnded removes entries from it, so the caller's map
	 * shrinks as syncs end.
	 */
	public void setTasks(Map<String, SyncFuture> taskArr) {
		this.tasks = taskArr;
	}

	/**
	 * The scheduler and isSynchronizing, getCurrentSource and cancelSync all use this one engine
	 * instance.
	 */
	protected void initSyncScheduler() {
		this.engine = createSyncEngine();
		syncScheduler = new SyncScheduler(engine);
	}

	/*
	 * is synchronizing
	 */
	public boolean isSynchronizing() {
		return engine.isSynchronizing();
	}

	/**
	 * get Source that is syncing...
	 * 
	 * @return
	 */
	public AppSyncSource getCurrentSource() {
		return engine.getCurrentSource();
	}

	/**
	 * cancel current Sync thread. If doing sync, set a cancel flag. and stop
	 * the current sync thread
	 */
	public void cancelSync() {
		// Logs whether a sync is running and which source is current before anything changes.
		if (Log.isLoggable(4)) {
			Log.trace(TAG_LOG, "Cancelling sync " + isSynchronizing()
					+ " currentSource=" + currentSource);
		}
		// The flag is set even when nothing is syncing; it then stays set until syncEnded or
		// endSync clears it, and isCancelled turns it into RESULT_CANCELED.
		setCancel(true);

		if (isSynchronizing() && currentSource != null) {
			engine.cancelSync();
			// Finally shut down picture or note sync source
			if (currentSource.getId() == 16) {
				PictureSyncSource picSyncsource = (PictureSyncSource) currentSource
						.getSyncSource();

				if (picSyncsource != null) {
					picSyncsource.shutdown();
				}
			} else if (currentSource.getId() == 10) {
				NoteSyncSource noteSyncsource = (NoteSyncSource) currentSource
						.getSyncSource();
				if (noteSyncsource != null) {
					noteSyncsource.shutdown();
				}
			}

		}
	}

	public synchronized void synchronize(String packageName,Vector<?> sourcesList) {
		synchronize(packageName,sourcesList, 0);
	}

	public synchronized void synchronize(String packageName,Vector<?> sourcesList,
			int delay) {
		synchronize(packageName,sourcesList, delay, false);
	}

	/**
	 * All overloads lock on this and pass forceRefresh false and refreshDirection 0; the shorter
	 * forms default delay to 0 and forceSkipChooser to false.
	 */
	public synchronized void synchronize(String packageName,Vector<?> sourcesList,
			int delay, boolean forceSkipChooser) {
		// Upload the user's privacy settings before syncing
		uploadPrivatePwd();
		// The password upload runs on the calling thread before the source list is checked, so it
		// runs even for an empty list.
		forceSynchronization(packageName,sourcesList, false, 0, delay, forceSkipChooser);
	}

	private synchronized void uploadPrivatePwd() {
		
		PrivatePswUploader.getInstance(controller.getContext()).uploadPrivatePsw();
	}

	/**
	 * Schedules a sync of the given sources.
	 * 
	 * @param filteredSources
	 *            List of sources
	 * @param forceRefresh
	 *            determines if a refresh should be done or not
	 * @param refreshDirection
	 *            refresh direction (to server or from server). Used only if
	 *            forceRefresh == true.
	 */
	protected synchronized void forceSynchronization(String packageName,
			Vector<?> filteredSources, boolean forceRefresh,
			int refreshDirection, int delay, boolean forceSkipChooser) {

		// If source is empty nothing has to be done.
		if (filteredSources.isEmpty()) {
			// An empty list reports status 161, the same value noSources sets, with a null
			// sourceName; the engine listener is not set and no request is built.
			sourceStatus = 161;
			sourceName = null;
			Log.error(TAG_LOG, "filteredSources is empty");
			syncEnded();
			return;
		}
		// Sync request
		engine.setListener(this);
		// Every source in the list goes into this single request with the same delay.
		AppSyncRequest appSyncRequest = new AppSyncRequest(null, delay);
		AppSyncSource appSource = null;
		Enumeration<?> sourcesEnum = filteredSources.elements();
		while (sourcesEnum.hasMoreElements()) {
			// Each Vector element must be an AppSyncSource. Each pass overwrites sourceName and
			// currentSource, so for a list [contacts, sms] both end up referring to sms, and the
			// rest of the method uses that last source.
			appSource = (AppSyncSource) sourcesEnum.nextElement();
			SyncSource source = appSource.getSyncSource();

			int sourceSyncType;
			if (forceRefresh) {
				// For a refresh, prepareRefresh chooses the mode and it is copied into the
				// SyncSource config.
				sourceSyncType = appSource.prepareRefresh(refreshDirection);

				source.getConfig().setSyncMode(sourceSyncType);
			} else {
				// Otherwise the mode stored in the app-level config is copied into the SyncSource
				// config.
				sourceSyncType = appSource.getConfig().getSyncMode();
				if (source.getConfig() != null) {
					source.getConfig().setSyncMode(sourceSyncType);
				} else {
					Log.error(TAG_LOG,
							"Source has no config, cannot set sync mode");
				}
			}

			// Clears the pending syncs parameters
			appSource.getConfig().setPendingSync("", -1);
			// The pending-sync values are cleared with "" and -1, and configuration is saved once
			// for each source in the list.
			configuration.save();

			appSyncRequest.addRequestContent(appSource);

			sourceName = appSource.getSyncSource().getName();

			currentSource = appSource;

		} // End while()

		// A new NetworkInfoImpl is built for this check, separate from the field; with no network
		// the status is 163 and syncEnded reports it.
		NetworkInfoImpl networkStatus = new NetworkInfoImpl(controller.getContext());
		// Check if network is available
		if (!networkStatus.isAvalible()) {
			sourceStatus = 163;
			Log.error(TAG_LOG, "network is not avilable");
			syncEnded();
			return;
		} else {

			// Listeners are told the sync began before the request is queued, using the name of
			// the last source in the list.
			beginSync();
			
			// Stored in the field for syncEnded; the local keeps the finally block on this call's
			// instance.
			MonitorWraper monitorWraper = mMonitorWraper = new MonitorWraper();
			try {
				// The wake lock is held only while the chooser runs and the request is queued, and
				// the finally block releases it as soon as addRequest returns or throws.
				beginWakeLock();
				// Silence real-time sync while the request is being scheduled
				monitorWraper.silenceRealTimeSync(appSource.getSyncSource().getConfig()
						.getContext(),sourceName);
				if (configuration != null) {
					// The chooser runs only for the last source and only when configuration is
					// non-null.
					SyncManagerChooser sm = new SyncManagerChooser();
					sm.chooser(appSource, configuration.getSyncConfig(),
							configuration.getDeviceConfig(), forceSkipChooser);
				}
				syncScheduler.addRequest(appSyncRequest);
			} catch (Exception e) {
				// Any exception gives status 134, the same value HTTP 400 maps to. The catch runs
				// syncEnded before the finally block, so results are reported while the wake lock
				// and the silence are still in place.
				sourceStatus = 134;
				Log.error(TAG_LOG, e.getMessage(), e);
				syncEnded();
				return;
			} finally {
				endWakeLock();
				// Silencing is lifted on every path that entered the try, including the exception
				// path.
				monitorWraper.cancelSilenceRealTimeSync(appSource.getSyncSource().getConfig()
						.getContext(),sourceName);
			}

		}
	}

	public void setCancel(boolean cancelFlag) {
		doCancel = cancelFlag;
	}

	public Controller getController() {
		return controller;
	}

	public void clearErrors() {
		logConnectivityError = false;
	}

	/**
	 * Each engine gets its own NetworkStatus for the controller's context.
	 */
	private SyncEngine createSyncEngine() {

		return new SyncEngine(customization, configuration,
				appSyncSourceManager, new NetworkStatus(controller.getContext()));
	}

	private void saveSourceConfig(AppSyncSource appSource) {

		// The source sync settings are saved first, and commit then persists them.
		appSource.getConfig().saveSourceSyncConfig();
		appSource.getConfig().commit();
	}

	protected BasicController getBasicController() {
		return getController();
	}

	/**
	 * Returns null when no sources are visible; otherwise it returns a Vector sized to that count.
	 * The first pass numbers the visible sources in customization order, for example order [A, B,
	 * C] with B hidden gives A 0 and C 1, and the second pass puts each visible registered source
	 * at its index.
	 */
	public Vector computeVisibleItems() {

		Vector items = new Vector();

		int realSize = controller.computeNumberOfVisibleSources();
		if (realSize == 0) {
			return null;
		} else {

			if (Log.isLoggable(3)) {
				Log.debug(TAG_LOG, "Number of visible sources: " + realSize);
			}
			items.setSize(realSize);

			int uiIndex = 0;
			int[] ids = null;
			AppSyncSource source = null;

			// Initialize the uiIndex for the registered sources
			ids = customization.getSourcesOrder();
			for (int i = 0; i < ids.length; ++i) {
				source = appSyncSourceManager.getSource(ids[i]);
				if (controller.isVisible(source)) {
					if (Log.isLoggable(3)) {
						Log.debug(TAG_LOG,
								"Setting source " + source.getName()
										+ " at position: " + uiIndex);
					}
					source.setUiSourceIndex(uiIndex++);
				}
			}
			Enumeration sourcesEnum = appSyncSourceManager.getRegisteredSources();
			while (sourcesEnum.hasMoreElements()) {
				source = (AppSyncSource) sourcesEnum.nextElement();
				if (controller.isVisible(source)) {
					uiIndex = source.getUiSourceIndex();
					// Leave a hole for unregistered data sources
					if (Log.isLoggable(3)) {
						Log.debug(TAG_LOG, "Setting source at index: "
								+ uiIndex);
					}
					// setElementAt throws if an index is not below realSize, so the indices must
					// stay within the count from computeNumberOfVisibleSources.
					items.setElementAt(source, uiIndex);
				}
			}
		}
		return items;

	}

	// ////////////////// ConnectionListener //////////////////////////
	public boolean isConnectionConfigurationAllowed(String connectionName) {
		Log.debug(TAG_LOG, "isConnectionConfigurationAllowed");
		// Always refuses connection configuration.
		return false;
	}

	public void connectionOpened() {
		Log.debug(TAG_LOG, "connectionOpened");

	}

	public void requestWritten() {
		Log.debug(TAG_LOG, "requestWritten");

	}

	public void responseReceived() {
		Log.debug(TAG_LOG, "responseReceived");

	}

	public void connectionClosed() {
		Log.debug(TAG_LOG, "connectionClosed");

	}

	public void connectionConfigurationChanged() {
		Log.debug(TAG_LOG, "connectionConfigurationChanged");

	}

	// ////////////////// SyncEngineListener //////////////////////////
	public void beginSync() {
		Log.debug(TAG_LOG, "beginSync");
		try {
			// The business value comes from looking up sourceName; a RemoteException is printed
			// and not rethrown.
			mProxySyncListerImpl.onBeginSync(appSyncSourceManager.getSource(sourceName).getBusiness(),sourceName);
		} catch (RemoteException e) {
			e.printStackTrace();
		}

	}

	public void noCredentials() {
		Log.debug(TAG_LOG, "noCredentials");
		// 129 is also the value that HTTP 401 maps to in getListenerStatusFromSyncException.
		sourceStatus = 129;

	}

	public void noSources() {
		sourceStatus = 161;
		Log.debug(TAG_LOG, "noSources");

	}

	public void noConnection() {
		Log.debug(TAG_LOG, "noConnection");
		sourceStatus = 131;
	}

	public void noSignal() {
		Log.debug(TAG_LOG, "noSignal");
	}

	public boolean confirmDeletes(Enumeration sources) {
		Log.debug(TAG_LOG, "confirmDeletes");
		// Always answers false to the engine.
		return false;
	}

	public boolean syncStarted(Vector appSources) {
		Log.debug(TAG_LOG, "syncStarted");
		return false;
	}

	public void syncEnded() {
		Log.info(TAG_LOG, "syncEnded");
		try {
			// The same timestamp goes to the listeners and to every config written below.
			long lastSyncTime = System.currentTimeMillis();
			int iBiz = 0;
			try {
				AppSyncSource endedSource = appSyncSourceManager.getSource(sourceName);
				// iBiz falls back to 0 when no source has this name.
				iBiz = endedSource != null ? endedSource.getBusiness() : 0;
				// With sub-business 1 the end is reported under "contacts", and the result is
				// written to the contacts source from the app initializer for the current source's
				// context.
				if(endedSource != null && endedSource.getSubBiz()==1){	
					mProxySyncListerImpl.onEndSync(iBiz,"contacts", sourceStatus, lastSyncTime);
					if (currentSource != null) {
						AppSyncSource mContactAppSyncSource = App.getInstance()
								.getAppInitializer(currentSource.getConfig().getContext())
								.getAppSyncSourceManager().getSource("contacts");
						mContactAppSyncSource.getConfig().setLastSyncTimestamp(lastSyncTime);
						mContactAppSyncSource.getConfig().setLastSyncStatus(sourceStatus);
						mContactAppSyncSource.getConfig().commit();
						mContactAppSyncSource.setProgress(-1);
						mContactAppSyncSource.setLastSyncStatus(sourceStatus);
						mContactAppSyncSource.setLastSyncTime(lastSyncTime);
						// The slow-sync status is written only while it is still 0, so the first
						// recorded result stays.
						if(mContactAppSyncSource.getConfig().getSlowSyncStatus() == 0){
							mContactAppSyncSource.getConfig().setSlowSyncStatus(sourceStatus);
						}

						if (mMonitorWraper != null) {
							mMonitorWraper.registerNextSync(mContactAppSyncSource.getSyncSource()
									.getConfig().getContext(),"contacts");
						}
					}
				}else{
					mProxySyncListerImpl.onEndSync(iBiz,sourceName, sourceStatus, lastSyncTime);
				}
			} finally {

				// reset the cancel flag so that the next sync can run
				setCancel(false);

				if (tasks != null) {
					// The entry must be a SyncFutureImpl; it is removed whether or not it was
					// found.
					SyncFutureImpl sf = (SyncFutureImpl) tasks.get(sourceName);
					if (sf != null) {
						sf.setStatus(sourceStatus);
					} else {
						Log.error(TAG_LOG,
								"syncEnded SyncFutureImpl object is null : sourceName: "
										+ sourceName);
					}
					tasks.remove(sourceName);
				}

				// With business 0 the result is always persisted. For sms or crecord, a successful
				// run also stores the last max time from ConfigureUtil as the last success time.
				if (currentSource != null && iBiz == 0) {
					Log.info(TAG_LOG, " syncEnded sourceStatus : " + sourceStatus);
					if(("sms".equalsIgnoreCase(sourceName) || "crecord".equalsIgnoreCase(sourceName))){
						if(sourceStatus == SyncConst.RESULT_SUCCESS){
							long syncSourceLastMaxTime = ConfigureUtil.getInstance().getSyncSourceLastMaxTime(currentSource.getConfig().getContext(), sourceName);
							currentSource.getConfig().setLastSuccessSyncTime(syncSourceLastMaxTime);
						}
					}
					currentSource.getConfig().setLastSyncTimestamp(lastSyncTime);
					currentSource.getConfig().setLastSyncStatus(sourceStatus);
					currentSource.getConfig().commit();
					currentSource.setProgress(-1);
					currentSource.setLastSyncStatus(sourceStatus);
					currentSource.setLastSyncTime(lastSyncTime);
					if(currentSource.getConfig().getSlowSyncStatus() == 0){
						currentSource.getConfig().setSlowSyncStatus(sourceStatus);
					}

					if (mMonitorWraper != null) {
						mMonitorWraper.registerNextSync(currentSource.getSyncSource()
								.getConfig().getContext(),sourceName);
					}
					currentSource = null;
				}else if(currentSource != null && iBiz == 1){
					if(!TextUtils.isEmpty(sourceName) && (sourceName.equalsIgnoreCase("sms") || sourceName.equalsIgnoreCase("crecord"))){
						if(sourceStatus == SyncConst.RESULT_SUCCESS){
							long syncSourceLastMaxTime = ConfigureUtil.getInstance().getSyncSourceLastMaxTime(currentSource.getConfig().getContext(), sourceName);
							currentSource.getConfig().setLastSuccessSyncTime(syncSourceLastMaxTime);
						}
						currentSource.getConfig().setLastSyncTimestamp(lastSyncTime);
						currentSource.getConfig().setLastSyncStatus(sourceStatus);
						currentSource.getConfig().commit();
						currentSource.setProgress(-1);
						currentSource.setLastSyncStatus(sourceStatus);
						currentSource.setLastSyncTime(lastSyncTime);
					}
					currentSource = null;
				} else {
					// Reached when currentSource is null or the business is neither 0 nor 1;
					// nothing is persisted, and currentSource is left unchanged.
					Log.error(TAG_LOG, "syncEnded currentSource == null, biz == "+iBiz);
				}
			}
		} catch (RemoteException e) {
			// A RemoteException from onEndSync is caught here after the finally block has already
			// run.
			Log.error(TAG_LOG, "syncEnded RemoteException: ", e);
		}
	}

	/**
	 * Each call while the flag is set also sets sourceStatus to RESULT_CANCELED, so any later
	 * engine poll overrides an earlier failure code.
	 */
	public boolean isCancelled() {
		Log.debug(TAG_LOG, "isCancelled " + doCancel);
		if (doCancel) {
			sourceStatus = SyncConst.RESULT_CANCELED;
		}
		return doCancel;
	}

	public void sourceStarted(AppSyncSource appSource) {
		Log.debug(TAG_LOG, "sourceStarted ");
		// Each new source starts as a success, so a failure from an earlier source does not carry
		// over.
		sourceStatus = SyncConst.RESULT_SUCCESS;
		sourceName = appSource.getSyncSource().getName();
	}

	public void sourceEnded(AppSyncSource appSource) {
		Log.debug(TAG_LOG, "sourceEnded ");
		// The source is marked synced and its config saved before the success status is recorded.
		appSource.getConfig().setSynced(true);
		saveSourceConfig(appSource);
		sourceStatus = SyncConst.RESULT_SUCCESS;
		sourceName = appSource.getSyncSource().getName();
	}

	public void sourceFailed(AppSyncSource appSource, SyncException e) {
		Log.debug(TAG_LOG, "sourceFailed ");

		// Codes 0, 1 and 406 set the connectivity flag, which endSync and clearErrors clear.
		int status = e.getCode();
		if (status == 0
				|| status == 1
				|| status == 406) {
			logConnectivityError = true;
		}
		sourceStatus = getListenerStatusFromSyncException(e);
		sourceName = appSource.getSyncSource().getName();

	}

	public void endSync(Vector appSources, boolean isModified) {

		Log.debug(TAG_LOG, "endSync ");
		// Clears the cancel and connectivity flags at the end of a sync.
		setCancel(false);
		if (retryPoller != null) {
			retryPoller.disable();
			retryPoller = null;
		}
		logConnectivityError = false;

	}

	// ////////////////// End SyncEngineListener //////////////////////////

	/**
	 * Maps a SyncException code to the status reported to the listeners.
	 */
	private int getListenerStatusFromSyncException(SyncException se) {
		if (Log.isLoggable(4)) {
			Log.trace(TAG_LOG,
					"getting listener status for " + se.getCode());
		}
		// Engine codes 0 to 6 and selected HTTP codes map to listener statuses, for example 401
		// gives 129 and 5 gives RESULT_CANCELED; any unlisted code, such as 502, gives 149.
		int value = 0;
		switch (se.getCode()) {
		case 0:
			value = 143;
			break;
		case 1:
			value = 144;
			break;
		case 2:
			value = 145;
			break;
		case 3:
			value = 146;
			break;
		case 4:
			value = 147;
			break;
		case 5:
			value = SyncConst.RESULT_CANCELED;
			break;
		case 6:
			value = 155;
			break;
		// http errors
		case 204:
			value = 152;
			break;
		case 400:
			value = 134;
			break;
		case 401:
			value = 129;
			break;
		case 403:
			value = 130;
			break;
		case 404:
			value = 135;
			break;
		case 405:
			value = 142;
			break;
		case 406:
			value = 131;
			break;
		case 407:
			value = 136;
			break;
		case 409:
			value = 137;
			break;
		case 418:
			value = 153;
			break;
		case 419:
			value = 154;
			break;
		case 500:
			value = 138;
			break;
		case 503:
			value = 139;
			break;
		case 506:
			value = 140;
			break;
		case 511:
			value = 141;
			break;

		default:
			value = 149;
		}
		return value;
	}

	/**
	 * Notifies the listeners that a recycle operation has begun.
	 * 
	 * @param recycleName
	 */
	public void onBeginRecycle(String recycleName) {
		try {
			// Recycle operations are reported with business value 2 through the same proxy as
			// syncs.
			mProxySyncListerImpl.onBeginSync(2, recycleName);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Notifies the listeners that a recycle operation has ended.
	 */
	public void onEndRecycle(String recycleName, int result) {
		try {
			mProxySyncListerImpl.onEndSync(2, recycleName, result,
					System.currentTimeMillis());
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * pm and wl are set in the constructor only when the controller has a context.
	 */
	private PowerManager pm = null;
	private PowerManager.WakeLock wl = null;
	private NetworkInfoImpl networkStatus = null;

	private void beginWakeLock() {
		long start = System.currentTimeMillis();
		// A new lock is built only when wl is null and pm exists; networkStatus is non-null
		// whenever pm is, because the constructor sets both together.
		if (wl == null && pm != null) {
			if (networkStatus.isWiFiConnected()) {
				// On Wi-Fi, API 14 and above gets a partial lock and older versions a
				// screen-bright lock; mobile data gets a partial lock. With neither network no
				// lock is built, and acquire is skipped.
				if (Build.VERSION.SDK_INT >= 14) {
					wl = pm.newWakeLock(
							PowerManager.PARTIAL_WAKE_LOCK
									| PowerManager.ON_AFTER_RELEASE, "coolwin");
					Log.info(TAG_LOG,
							"beginWakeLock for PARTIAL_WAKE_LOCK and ON_AFTER_RELEASE  where version > 4.0");
				} else {
					wl = pm.newWakeLock(
							PowerManager.SCREEN_BRIGHT_WAKE_LOCK
									| PowerManager.ON_AFTER_RELEASE, "coolwin");
					Log.info(TAG_LOG,
							"beginWakeLock for SCREEN_BRIGHT_WAKE_LOCK and ON_AFTER_RELEASE");
				}

			} else if (networkStatus.isBobile()) {
				wl = pm.newWakeLock(
						PowerManager.PARTIAL_WAKE_LOCK
								| PowerManager.ON_AFTER_RELEASE, "coolwin");
				Log.info(TAG_LOG,
						"beginWakeLock for PARTIAL_WAKE_LOCK and ON_AFTER_RELEASE");
			}
		}

		if (wl != null) {
			// Acquired with no timeout, so only endWakeLock releases it.
			wl.acquire();
		}
		long end = System.currentTimeMillis();
		Log.info(TAG_LOG, "beginWakeLock coast time is -----" + (end - start));
	}

	private void endWakeLock() {
		long start = System.currentTimeMillis();
		if (wl != null) {
			Log.info(TAG_LOG, "wl.release()");
			// The lock is released and wl nulled, so the next beginWakeLock builds a fresh lock
			// for the network state at that time.
			wl.release();
			wl = null;
		}
		long end = System.currentTimeMillis();
		Log.info(TAG_LOG, "endWakeLock coast time is -----" + (end - start));
	}

}
