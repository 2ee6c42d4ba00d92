/*
 * Acts as a process-wide singleton that sits between the sync screens and a remote sync service.
 * Binding through ServiceManager gives an ISyncService, and a background executor then fetches the
 * scheduler, configurer, Rcc and Analytic interfaces from it. User actions (sync, backup,
 * recovery, recycle, cancel) go to the scheduler. List beans for the screens are built from
 * configurer snapshots into a shared map keyed by source name. Remote progress, find-phone and
 * alarm events return through Binder stubs and are forwarded to the screens via one
 * ProxySyncScreenCallback. The screen-data loaders need the service bound first, and ServiceKiller
 * bookkeeping drives a delayed dispose that tears everything down and drops the singleton.
 */
package com.zalrelor.android.sync.view.biz;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.zalrelor.android.pil.impl.DeviceInfoImpl;
import com.zalrelor.android.pil.impl.NetworkInfoImpl;
import com.zalrelor.android.recover.RecoverDataManager;
import com.zalrelor.android.sync.biz.AlarmRedDot;
import com.zalrelor.android.sync.biz.CCScheduledThreadPoolExecutor;
import com.zalrelor.android.sync.biz.DataChangeWraper;
import com.zalrelor.android.sync.biz.HomeSyncBean;
import com.zalrelor.android.sync.biz.MonitorWraper;
import com.zalrelor.android.sync.biz.ProxySyncScreenCallback;
import com.zalrelor.android.sync.biz.ServiceKiller;
import com.zalrelor.android.sync.biz.ServiceManager;
import com.zalrelor.android.sync.biz.SyncDataNum;
import com.zalrelor.android.sync.biz.SyncDataNumBuilder;
import com.zalrelor.android.sync.biz.SyncFutureImpl;
import com.zalrelor.android.sync.biz.SyncScreenCallback;
import com.zalrelor.android.sync.biz.SyncViewConst;
import com.zalrelor.android.sync.casi.Analytic;
import com.zalrelor.android.sync.casi.ISyncService;
import com.zalrelor.android.sync.casi.LocationListener;
import com.zalrelor.android.sync.casi.Rcc;
import com.zalrelor.android.sync.casi.RccListener;
import com.zalrelor.android.sync.casi.SyncConfigurer;
import com.zalrelor.android.sync.casi.SyncFuture;
import com.zalrelor.android.sync.casi.SyncListener;
import com.zalrelor.android.sync.casi.SyncScheduler;
import com.zalrelor.android.client.aidl.SyncSourceSnapshot;
import com.zalrelor.android.sync.provider.preferences.UserConfigurePreferences;
import com.zalrelor.android.sync.provider.preferences.UserInfoPreferences;
import com.zalrelor.android.common.utils.CDataDefine;
import com.zalrelor.android.sync.util.ConfigureUtil;
import com.zalrelor.android.sync.util.FileUtil;
import com.gallavio.android.App;
import com.gallavio.sync.source.pim.cloudcontact.RemoteGetApi;
import com.zalrelor.android.apk.Localization;
import com.gallavio.sync.source.app.AppSyncSource;
import com.gallavio.sync.SyncSource;
import com.gallavio.util.Log;
import com.selrelia.android.usermgr.client.bean.IReadyUserItem;
import com.selrelia.android.usermgr.jar.UserMgr;
import com.selrelia.android.usermgr.jar.UserMgrCallback;
import com.zenlalio.android.contacts.logic.ContactException;
import com.zenlalio.android.contacts.logic.ContactsLogicImpl;
import com.zenlalio.android.contacts.logic.IContactsLogic;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Only one instance exists at a time. dispose clears mInstance, so the next getInstance call
 * builds a fresh controller with a fresh set of executors, maps and service references.
 */
public class HomeSyncController {
    
    public static final String TAG = "HomeSyncController";
    
    /**
     * Holds the application context, not the caller's, so the singleton never keeps an Activity
     * alive. dispose sets it back to null.
     */
    private Context mContext;
    
    /**
     * Set by initAidlInterface from the bound service. It is null again after a disconnect, after
     * uninitSyncItem and after dispose, so every reader either checks for null or catches the
     * resulting exception.
     */
    private SyncConfigurer mSyncConfugure = null;
    
    private SyncScheduler mSyncScheduler = null;
    
    private ISyncService mSyncService = null;
    
    private ServiceManager mServiceManager = null;
    
    private ProxySyncScreenCallback  mProxySyncScreenCallback = null;
    
    /**
     * Filled by initSyncItem. onAllSync and getSynchronizingSourceName walk this list, so while it
     * is null or empty both of them do nothing.
     */
    private List <SyncSourceSnapshot> mSyncSourceSnapshotsList = null;
    
    /**
     * Maps a source name to the bean a screen row shows. Entries come from getViewBean for each
     * snapshot plus the fixed phone_settings and apk_backup items. Putting the same source name
     * again replaces the earlier bean.
     */
    private Map <String, HomeSyncBean> mBeanMap = null;
    
    /**
     * Created lazily by initRedDot. getViewBean reads it, which is why initMoreScreenData calls
     * initRedDot before initSyncItem.
     */
    private AlarmRedDot mAlarmRedDot = null;
    
    private MonitorWraper mMonitorWraper = null;
    
    private  RccListener mRccListener = null;
    
    private Rcc mRcc = null;
    
    private Analytic mAnalytic;
    
    private Localization mLocalization = null;
    
    /**
     * Volatile so the unsynchronized first check in getInstance sees a fully constructed object
     * published by another thread.
     */
    private static volatile HomeSyncController mInstance = null;
    
    private String mStrategy;
    
    /**
     * Caches the server id read from the "userinfo" preferences. See isLogin.
     */
    private String mUserId;
    
    /**
     * Non-null only after at least one listener was recorded. removeAllListener uses this as its
     * sign that listeners need unregistering.
     */
    private List <SyncSourceListener> mSyncLists;
    
    private boolean mIsHomeSyncActivityOnResume;
    
    private AndroidDisplayManager mAndroidDisplayManager = null;
    
    public final static int MAX_COUNT = 10;
    
    /**
     * The general background pool, built with 5 as its constructor argument. Screen loading,
     * auto-sync toggles and data-count work all run here. dispose shuts it down and sets it to
     * null, after which the methods that post to it only log or return.
     */
    private CCScheduledThreadPoolExecutor mCCScheduledThreadPoolExecutor;
    
    /**
     * A separate pool built with 2, so the long cloud-contact download in initCloudContactData
     * does not hold up the tasks on the general pool.
     */
    private CCScheduledThreadPoolExecutor mCloudContactExecutor;
    
    /**
     * Monitor for the slow path of getInstance only. No other method synchronizes on it.
     */
    private static Object lock = new Object();
    
    /**
     * Reset to false by each initObject call, which happens on construction and on each
     * bindSyncService.
     */
    public boolean hasShowRemider;
    
    private HomeSyncController() {
        
    }
    
    /**
     * initObject creates the helpers before bindSyncService(null), because the bind uses
     * mServiceManager. bindSyncService runs initObject again, and the second run changes nothing
     * except resetting hasShowRemider.
     */
    private HomeSyncController(Context ctx) {
        Log.info(TAG, "HomeSyncController initialized!");
        if(mContext == null)
            mContext = ctx.getApplicationContext();
        initObject();
        bindSyncService(null);
    }
    
    /**
     * Double-checked locking: the common path returns without locking. ctx is used only when an
     * instance is created, so later calls ignore the context they pass in.
     */
    public static HomeSyncController getInstance(Context ctx) {
        if (mInstance != null) {
            return mInstance;
        } else {
            synchronized (lock) {
                if (mInstance == null) {
                    mInstance = new HomeSyncController(ctx);
                }
                return mInstance;
            }
        }
    }
    
    
    /**
     * Runs on the looper thread that removeBusiness set up, as the handler for message 0. It tears
     * down only if ServiceKiller still allows it at that moment, so a business added during the
     * delay stops it. Teardown order is: user-id registration while mContext is still set, screen
     * data and listeners, find-phone cleanup, the remote references, the executors, the proxy
     * callback, the bean map and the service itself. The handler and the singleton are cleared
     * last.
     */
    private void dispose() {
        if (ServiceKiller.getInstance().checkToKillService()) {
            Log.info(TAG, "------------HomeSyncController dispose and kill service------------");
            // Placed first because it reads preferences and the device id through mContext, which
            // is nulled at the end of this method.
            readyCreateUserId();
            uninitMoreScreenData();
            unInitFindCoolpadData();
            uninitAidlInterface();
            if (mCCScheduledThreadPoolExecutor != null) {
                mCCScheduledThreadPoolExecutor.shutdown();
                mCCScheduledThreadPoolExecutor = null;
            }
            if (mCloudContactExecutor != null) {
                mCloudContactExecutor.shutdown();
                mCloudContactExecutor = null;
            }
            mAndroidDisplayManager = null;
            if (mProxySyncScreenCallback != null) {
                mProxySyncScreenCallback.dispose();
                mProxySyncScreenCallback = null;
            }
            if (mBeanMap != null) {
                mBeanMap.clear();
                mBeanMap = null;
            }
            // Stops and then unbinds the service. After this, mSyncService is already null through
            // uninitAidlInterface, so a later bindSyncService performs a fresh bind.
            if (mServiceManager != null) {
                mServiceManager.stopSyncService();
                mServiceManager.unBindSyncService();
                mServiceManager = null;
            }
            ServiceKiller.getInstance().dispose();
            removeAllListener();
            // dispose runs on the handler's thread; ending its loop lets that thread finish.
            mHandler.getLooper().quit();
            mHandler = null;
            // With mInstance null, the next getInstance builds a new controller. Anyone still
            // holding this object sees null executors and references, and most methods then just
            // log or return defaults.
            mInstance = null;
            mContext = null;
        }
    }
    
    /**
     * Called from onBeginSync with the source name, so ServiceKiller knows work is in progress and
     * dispose will not tear down.
     */
    public void addBusiness(String source) {
        ServiceKiller.getInstance().addBusiness(source);
    }
    
    /**
     * Each call starts a short-lived thread. The first such thread creates mHandler on its own new
     * looper and keeps looping. Later threads find mHandler already set, and since its looper is
     * not theirs they only post or cancel and then end. While ServiceKiller reports the service
     * can be killed, message 0 is queued to run dispose 10 seconds later. Otherwise any pending
     * dispose message is cancelled. Two qualifying calls within the delay queue two messages, and
     * dispose re-checks each time.
     */
    public void removeBusiness(String source) {
        ServiceKiller.getInstance().removeBusiness(source);
        new Thread(new Runnable() {
         
            
            @Override
            public void run() {
                boolean prepared = (Looper.myLooper() != null);
                if (!prepared) {
                    Looper.prepare();
                }
                if (mHandler == null) {
                    mHandler = new Handler() {
                        
                        @Override
                        public void handleMessage(Message msg) {
                            if (msg.what == 0) {
                                HomeSyncController.this.dispose();
                            }
                        }
                    };
                }
                if (ServiceKiller.getInstance().checkToKillService()) {
                    mHandler.sendEmptyMessageDelayed(0, 10 * 1000);
                } else {
                    mHandler.removeMessages(0);
                }
                // Only the thread that owns mHandler's looper enters the loop. Here Looper.loop
                // blocks until dispose quits the looper.
                if (!prepared && mHandler.getLooper() == Looper.myLooper()) {
                    Looper.loop();
                }
            }
        }).start();
    }
    
    
    /**
     * Created lazily by removeBusiness and read and written from several short-lived threads.
     * dispose quits its looper and sets it back to null, so the next removeBusiness builds a new
     * handler on a new thread.
     */
    private Handler mHandler = null;
    
    /**
     * Does nothing once dispose has cleared the proxy. Registering on a controller from before a
     * dispose has no effect.
     */
    public void registerScreenCallback(SyncScreenCallback ssc) {
        if (mProxySyncScreenCallback != null) {
            mProxySyncScreenCallback.registerScreenCallback(ssc);
        }
    }
    
    
    public void unregisterScreenCallback(SyncScreenCallback ssc) {
        if (mProxySyncScreenCallback != null) {
            mProxySyncScreenCallback.unRegisterScreenCallback(ssc);
        }
    }
    
    /**
     * A Binder stub, so its methods run on Binder threads of this process. The business code picks
     * the proxy method: 0 goes to the sync variant and 1 to the backup variant, as the branches
     * show. Values with no branch are dropped.
     */
    public class SyncSourceListener  extends SyncListener.Stub {

        
        public SyncSourceListener(int position) {
            super();
        }

        @Override
        public void onBeginSync(int business, String source) throws RemoteException {
            Log.info("-------------onBeginSync----------\r\n--source--" + source);
            // Counting the business before forwarding keeps a pending dispose from tearing the
            // service down while this source runs. onEndSync undoes it through removeBusiness.
            addBusiness(source);
            if (mProxySyncScreenCallback != null) {
                // not sync and backup,but data recycle.
                if (business == 2) {
                    mProxySyncScreenCallback.onBeginRecycle(source);
                } else if (business == 0) {
                    mProxySyncScreenCallback.onBeginSync(source);
                } else if (business == 1) {
                    mProxySyncScreenCallback.onBeginBackup(source);
                }
            }
        }

    
        @Override
        public void onEndSync(int business, String source, int result, long endTimeMillis)
                throws RemoteException {
            Log.info("----------onEndSync---------------\r\n--source--" + source + "--result--"
                    + result + "--endTimeMillis--" + endTimeMillis);
            if (mProxySyncScreenCallback != null) {
                // not sync and backup,but data recycle.
                if (business == 2) {
                    mProxySyncScreenCallback.onEndRecycle(source, result);
                } else if (business == 0) {
                    mProxySyncScreenCallback.onEndSync(source, result, endTimeMillis);
                } else if (business == 1) {
                    mProxySyncScreenCallback.onEndBackup(source, result, endTimeMillis);
                }
            }
            // Runs even when the proxy is null, so each begin/end pair leaves the ServiceKiller
            // bookkeeping balanced and may schedule the delayed dispose.
            removeBusiness(source);
        }
        
        @Override
        public void onProgress(int business, String source, String process, long progress,
                long total) throws RemoteException {
            Log.debug("-------------onProgress----------\r\n"
                    + "--source--" + source
                    + "--process--" + process
                    + "--progress--" + progress
                    + "--total--" + total);
            if (mProxySyncScreenCallback != null) {
                // Progress is forwarded only for business 0 and 1. Recycle progress (business 2)
                // is logged but not shown.
                if (business == 0) {
                    mProxySyncScreenCallback.onSyncProgress(source, process, progress, total);
                } else if (business == 1) {
                    mProxySyncScreenCallback.onBackupProgress(source, process, progress, total);
                }
            }
        }
        
        @Override
        public void onSyncAttachment(int business, String source, int result, long progress)
                throws RemoteException {
            Log.debug("----------onSyncAttachment---------------\r\n--source--" + source);
            if (mProxySyncScreenCallback != null) {
                // Unlike the begin, end and progress callbacks, this passes the business code
                // through unchanged and leaves the branching to the proxy.
                mProxySyncScreenCallback.onSyncAttachment(business, source, result, progress);
            }
        }
        
        @Override
        public void onClientDataChanged(int business, String source, String changeType, int number)
                throws RemoteException {
            Log.debug("----------onSyncSnapshot---------------\r\n--source--" + source);
            if (mProxySyncScreenCallback != null) {
                mProxySyncScreenCallback.onClientDataChanged(business, source, changeType, number);
            }
        }
        
        @Override
        public void onServerDataChanged(int business, String source, String changeType, int number)
                throws RemoteException {
            Log.debug("----------onSyncSnapshot---------------\r\n--source--" + source);
            if (mProxySyncScreenCallback != null) {
                mProxySyncScreenCallback.onServerDataChanged(business, source, changeType, number);
            }
        }
    }
    
    /**
     * If the remote addSyncListener throws, the method returns before recording anything. When
     * there is no scheduler, the listener is still appended to mSyncLists, so a later
     * removeAllListener will still call removeAllSyncListeners.
     */
    private void regesiterSyncListener(String sourceName, int position) {
        SyncSourceListener syncSourceListener = new SyncSourceListener(position);
        if (mSyncScheduler != null && syncSourceListener != null) {
            try {
                mSyncScheduler.addSyncListener(sourceName, new SyncSourceListener(position));
            } catch (Exception e) {
                Log.debug(TAG, "addSyncListener exceptionsourceName =" + sourceName);
                return ;
            }
        }
        if (mSyncLists == null) {
            mSyncLists = new ArrayList<SyncSourceListener>();
        }
        mSyncLists.add(syncSourceListener);
    }
    
    /**
     * Remote failures are logged and swallowed, so callers cannot tell whether the listener is
     * still registered.
     */
    private void unregisterSyncListener(SyncSourceListener ssl) {
        if (mSyncScheduler != null) {
            try {
                mSyncScheduler.removeSyncListener(ssl);
            } catch (Exception e) {
                Log.debug(TAG, "removeSyncListener exception ssl = " + ssl);
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Removes every listener on the scheduler side in one remote call rather than one by one.
     */
    private void unregisterAllSyncListeners() {
        if (mSyncScheduler != null) {
            try {
                mSyncScheduler.removeAllSyncListeners();
            } catch (Exception e) {
                Log.debug(TAG, "removeSyncListener exception");
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Lazily rebuilt because dispose sets the field to null.
     */
    public AndroidDisplayManager getAndroidDisplayManager() {
        if (mAndroidDisplayManager == null) {
            mAndroidDisplayManager = new AndroidDisplayManager(mContext);
        }
        return mAndroidDisplayManager;
    }
    
    /**
     * Returns the live map, not a copy. Changes made by the executor threads show through it, and
     * after dispose it returns null.
     */
    public Map<String, HomeSyncBean> getBeanMap() {
        return mBeanMap;
    }
    
    /**
     * Maps a source name to a localized summary key. Several sources share a key, for example
     * contacts, bookmark, calendar and note all use "contactSummary", while sms, crecord and photo
     * use "msgSummary". An unknown name yields a visible error string instead of null, so the
     * screen always gets text.
     */
    public String getDefaultSummary(String sourceName) {
        String replayStr = "";
        if ("contacts".equals(sourceName)) {
            replayStr = mLocalization.getLanguage("contactSummary");
        } else if ("bookmark".equals(sourceName)) {
            replayStr = mLocalization.getLanguage("contactSummary");
        } else if ("calendar".equals(sourceName)) {
            replayStr = mLocalization.getLanguage("contactSummary");
        } else if ("note".equals(sourceName)) {
            replayStr = mLocalization.getLanguage("contactSummary");
        } else if ("sms".equals(sourceName)) {
            replayStr = mLocalization.getLanguage("msgSummary");
        } else if ("crecord".equals(sourceName)) {
            replayStr = mLocalization.getLanguage("msgSummary");
        } else if ("find_phone".equals(sourceName)) {
            replayStr = mLocalization.getLanguage("find_coolpad_tip");
        } else if ("phone_settings".equals(sourceName)) {
            replayStr = mLocalization.getLanguage("type_phone_setting_description");
        } else if ("apk_backup".equals(sourceName)) {
            replayStr = mLocalization.getLanguage("sync_apk_backup_description");
        } else if ("photo".equals(sourceName)) {
            replayStr = mLocalization.getLanguage("msgSummary");
        } else if ("cardcontact".equals(sourceName)) {
            replayStr = mLocalization.getLanguage("card_backup_recover");
        } else if ("phone_settings".equals(sourceName)) {
            replayStr = mLocalization.getLanguage("settingintroduce");
        } else {
            replayStr = "error source name which is: " + sourceName;
            Log.error(TAG, "error source which is: " + sourceName);
        }
        return replayStr;
    }
    
    /**
     * The status picks the wording. OK, canceled and any unlisted status (treated as failure) are
     * prefixed with the time from createLastSyncedString. Running shows no time, only the running
     * text plus the source's display name. "cardcontact" uses the backup wording throughout.
     * sourceName must not be null, since equals is called on it.
     */
    public String getResultSummary(String sourceName, long lastSyncTime, long lastSyncStatus) {
        String summary = "";
        if (lastSyncStatus == SyncViewConst.SYNC_RESULT_OK) {
            if (sourceName.equals("cardcontact")) {
                summary = createLastSyncedString(lastSyncTime)
                        + mLocalization.getLanguage("backupsucess");
            } else {
                summary = createLastSyncedString(lastSyncTime)
                        + mLocalization.getLanguage("syncsucess");
            }
        } else if (lastSyncStatus == SyncViewConst.SYNC_RESULT_CANCELED) {
            if (sourceName.equals("cardcontact")) {
                summary = createLastSyncedString(lastSyncTime)
                        + mLocalization.getLanguage("backupcancel");
            } else {
                summary = createLastSyncedString(lastSyncTime)
                        + mLocalization.getLanguage("synccancel");
            }
        } else if (lastSyncStatus == SyncViewConst.SYNC_RESULT_RUNNING) {
            if (sourceName.equals("cardcontact")) {
                summary = mLocalization.getLanguage("backup_running")
                        + getSourceDescriptionName(sourceName);
            } else {
                summary = mLocalization.getLanguage("sync_running")
                        + getSourceDescriptionName(sourceName);
            }
        } else {
            if (sourceName.equals("cardcontact")) {
                summary = createLastSyncedString(lastSyncTime)
                        + mLocalization.getLanguage("backupfailed");
            } else {
                summary = createLastSyncedString(lastSyncTime)
                        + mLocalization.getLanguage("syncfail");
            }
        }
        return summary;
    }
    
    /**
     * Covers cgroup and cloudcontact, which getDefaultSummary does not. getSynchronizingSourceName
     * and the running summary depend on this method to name any listed source.
     */
    public String getSourceDescriptionName(String sourceName) {
        String sourceDescriptionName = "";
        if ("contacts".equals(sourceName)) {
            sourceDescriptionName = mLocalization.getLanguage("type_contacts");
        } else if ("cgroup".equals(sourceName)) {
            sourceDescriptionName = mLocalization.getLanguage("type_contactgroup");
        } else if ("calendar".equals(sourceName)) {
            sourceDescriptionName = mLocalization.getLanguage("type_calendar");
        } else if ("note".equals(sourceName)) {
            sourceDescriptionName = mLocalization.getLanguage("type_note");
        } else if ("bookmark".equals(sourceName)) {
            sourceDescriptionName = mLocalization.getLanguage("type_bookmark");
        } else if ("sms".equals(sourceName)) {
            sourceDescriptionName = mLocalization.getLanguage("type_sms");
        } else if ("crecord".equals(sourceName)) {
            sourceDescriptionName = mLocalization.getLanguage("type_crecord");
        } else if ("find_phone".equals(sourceName)) {
            sourceDescriptionName = mLocalization.getLanguage("find_my_coolpad");
        } else if ("apk_backup".equals(sourceName)) {
            sourceDescriptionName = mLocalization.getLanguage("phone_apk_recover");
        } else if ("photo".equals(sourceName)) {
            sourceDescriptionName = mLocalization.getLanguage("type_picture");
        } else if ("cardcontact".equals(sourceName)) {
            sourceDescriptionName = mLocalization.getLanguage("type_cardcontacts");
        } else if ("phone_settings".equals(sourceName)) {
            sourceDescriptionName = mLocalization.getLanguage("type_phone_setting");
        } else if ("cloudcontact".equals(sourceName)) {
            sourceDescriptionName = mLocalization.getLanguage("type_cloudcontact");
        } else {
            sourceDescriptionName = "error source name which is: " + sourceName;
            Log.error(TAG, "error source which is: " + sourceName);
        }
        return sourceDescriptionName;
    }

    
    /**
     * Returns a drawable id resolved through mLocalization. cloudcontact and unknown names both
     * yield -1, so callers must treat -1 as "no icon".
     */
    public int getLeftIconId(String sourceName) {
        int leftIconId = -1;
        if ("contacts".equals(sourceName)) {
            leftIconId = mLocalization.getDrawable("cc_sync_icon_contact");
        } else if ("find_phone".equals(sourceName)) {
            leftIconId = mLocalization.getDrawable("cc_sync_icon_location");
        } else if ("phone_settings".equals(sourceName)) {
            leftIconId = mLocalization.getDrawable("cc_sync_icon_setting");
        } else if ("apk_backup".equals(sourceName)) {
            leftIconId = mLocalization.getDrawable("cc_sync_icon_apk");
        } else if ("bookmark".equals(sourceName)) {
            leftIconId = mLocalization.getDrawable("cc_sync_icon_webmark");
        } else if ("calendar".equals(sourceName)) {
            leftIconId = mLocalization.getDrawable("cc_sync_icon_calendar");
        } else if ("note".equals(sourceName)) {
            leftIconId = mLocalization.getDrawable("cc_sync_icon_notepad");
        } else if ("sms".equals(sourceName)) {
            leftIconId = mLocalization.getDrawable("cc_sync_icon_msn");
        } else if ("crecord".equals(sourceName)) {
            leftIconId = mLocalization.getDrawable("cc_sync_icon_calllog");
        } else if ("photo".equals(sourceName)) {
            leftIconId = mLocalization.getDrawable("cc_sync_icon_image");
        } else if ("cardcontact".equals(sourceName)) {
            leftIconId = mLocalization.getDrawable("yl_cc_sync_icon_contact_sim");
        } else if ("cloudcontact".equals(sourceName)) {
            leftIconId = -1;
        } else {
            Log.error(TAG, "getLeftIconId, error source which is: " + sourceName);
        }

        return leftIconId;
    }
    
    /**
     * Seven named sources get distinct statistics codes. cardcontact, cloudcontact and any unknown
     * name all get the default "10000", and only unknown names are logged.
     */
    public String getStatisticBizSyncCode(String sourceName) {
        String bizCode = "10000";
        if ("contacts".equals(sourceName)) {
            bizCode = "10311";
        } else if ("bookmark".equals(sourceName)) {
            bizCode = "10314";
        } else if ("calendar".equals(sourceName)) {
            bizCode = "10312";
        } else if ("note".equals(sourceName)) {
            bizCode = "10313";
        } else if ("sms".equals(sourceName)) {
            bizCode = "10315";
        } else if ("crecord".equals(sourceName)) {
            bizCode = "10316";
        } else if ("photo".equals(sourceName)) {
            bizCode = "10317";
        } else if ("cardcontact".equals(sourceName)) {
            bizCode = "10000";
        } else if ("cloudcontact".equals(sourceName)) {
            bizCode = "10000";
        } else {
            Log.error(TAG, "getStatisticBizSyncCode, error source which is: " + sourceName);
        }
        return bizCode;
    }
    
    /**
     * Built the same way as getStatisticBizSyncCode, but with the cancel codes and the same
     * "10000" fallback.
     */
    public String getStatisticBizSyncCancelCode(String sourceName) {
        String bizCode = "10000";
        if ("contacts".equals(sourceName)) {
            bizCode = "10318";
        } else if ("bookmark".equals(sourceName)) {
            bizCode = "10321";
        } else if ("calendar".equals(sourceName)) {
            bizCode = "10319";
        } else if ("note".equals(sourceName)) {
            bizCode = "10320";
        } else if ("sms".equals(sourceName)) {
            bizCode = "10322";
        } else if ("crecord".equals(sourceName)) {
            bizCode = "10323";
        } else if ("photo".equals(sourceName)) {
            bizCode = "10324";
        } else if ("cardcontact".equals(sourceName)) {
            bizCode = "10000";
        } else if ("cloudcontact".equals(sourceName)) {
            bizCode = "10000";
        } else {
            Log.error(TAG, "getStatisticBizSyncCancelCode error source which is: " + sourceName);
        }
        return bizCode;
    }
    
    /**
     * Refuses while any listed source is synchronizing and shows which one in a toast. Photo is
     * also refused when the Wi-Fi-only setting cannot be met. For example, with "photo_net" at its
     * default "wifi" and no Wi-Fi connection, the user gets the "set sync way" toast and false. A
     * scheduler exception also returns false.
     */
    public boolean onSingleSync(Context context, String sourceName, boolean flag) {
        Log.info(TAG, "onSingleSync sourceName is: " + sourceName);
        String synProName = getSynchronizingSourceName();
        if (!"".equals(synProName)) {
            if (mProxySyncScreenCallback != null) {
                mProxySyncScreenCallback.onShowToast(mLocalization.getLanguage("is_synchronizing")
                        + synProName + mLocalization.getLanguage("pleasse_wait"));
                return false;
            }
        } else if (mSyncScheduler != null) {
            if (sourceName.equalsIgnoreCase("photo") && !getPhotoEnable(mContext)) {
                if (mProxySyncScreenCallback != null) {
                    mProxySyncScreenCallback.onShowToast(mLocalization
                            .getLanguage("sync_please_set_sync_way"));
                }
                Log.info(TAG, "not set photo sync way! so can not syc photo!");
                return false;
            }
            try {
                mSyncScheduler.synchronize(sourceName, 0, flag);
            } catch (Exception e) {
                Log.error(TAG, "onSingleSync exception sourceName = " + sourceName, e);
                return false;
            }
        }
        return true;
    }
    
    /**
     * Same photo check as onSingleSync, but with no check for a running sync, so the request goes
     * to the scheduler even while another source is synchronizing.
     */
    public boolean onPushSyncQueue(Context context, String sourceName, boolean flag) {
        Log.info(TAG, "onPushSyncQueue sourceName is: " + sourceName);
        if (mSyncScheduler != null) {
            if (sourceName.equalsIgnoreCase("photo") && !getPhotoEnable(mContext)) {
                if (mProxySyncScreenCallback != null) {
                    mProxySyncScreenCallback.onShowToast(mLocalization
                            .getLanguage("sync_please_set_sync_way"));
                }
                return false;
            }
            try {
                mSyncScheduler.synchronize(sourceName, 0, flag);
            } catch (Exception e) {
                Log.error(TAG, "onSingleSync exception sourceName = " + sourceName);
                return false;
            }
        }
        return true;
    }
    
    /**
     * Builds a fresh preferences reader and network probe on each call. Only the value "wifi"
     * without an active Wi-Fi connection blocks; any other stored value allows photo sync on any
     * network.
     */
    public boolean getPhotoEnable(Context c) {
        UserConfigurePreferences mConf = new UserConfigurePreferences(c, "userconfig");
        String strPhotoType = mConf.getString("photo_net", "wifi");
        NetworkInfoImpl networkInfoImpl = new NetworkInfoImpl(c);
        if ("wifi".equals(strPhotoType) && !networkInfoImpl.isWiFiConnected()) {
            return false;
        }
        return true;
    }
    
    /**
     * A plain flag kept for the screens. Nothing in this class reads it apart from its getter.
     */
    private boolean hasShowInDataChanged = false;
    
    public boolean isHasShowInDataChanged() {
        return hasShowInDataChanged;
    }
    
    public void setHasShowInDataChanged(boolean hasShowInDataChanged) {
        this.hasShowInDataChanged = hasShowInDataChanged;
    }
    
    /**
     * Each source is checked and requested on its own. A busy source is skipped and a failing
     * request is logged, so the remaining sources are still requested.
     */
    public void onAllSync(boolean flag) {
        if (mSyncSourceSnapshotsList == null || mSyncSourceSnapshotsList.size() <= 0) {
            Log.error(TAG, " there is no source in mSyncSourceSnapshotsList!");
            return;
        }
        for (SyncSourceSnapshot sss : mSyncSourceSnapshotsList) {
            if (isSynchronizing(sss.getSourceName())) {
                Log.error(TAG, " you can not call this method when syncnizaiton is running!");
                continue;
            }
            if (mSyncScheduler == null) {
                continue;
            }
            try {
                mSyncScheduler.synchronize(sss.getSourceName(), 0, flag);
            } catch (Exception e) {
                Log.error(TAG, "onSingleSync exception sourceName = " + sss.getSourceName());
            }
        }
    }
    
    /**
     * A source with no future has nothing to cancel, so this is a no-op. Any remote failure is
     * logged and swallowed.
     */
    public void onSingleCancel(String sourceName) {
        if (mSyncScheduler != null) {
            try {
                if (mSyncScheduler.getSyncFuture(sourceName) != null) {
                    mSyncScheduler.getSyncFuture(sourceName).cancel();
                }
            } catch (Exception e) {
                Log.error(TAG, "onSingleCancel exception sourceName = " + sourceName);
            }
        }
    }
    
    /**
     * Same busy check and toast as onSingleSync, then asks the scheduler to restore the source. It
     * returns false only when the toast was shown or the remote call threw.
     */
    public boolean onSingleRecovery(String sourceName) {
        String synProName = getSynchronizingSourceName();
        if (!"".equals(synProName)) {
            if (mProxySyncScreenCallback != null) {
                mProxySyncScreenCallback.onShowToast(mLocalization.getLanguage("is_synchronizing")
                        + synProName + mLocalization.getLanguage("pleasse_wait"));
                return false;
            }
        } else if (mSyncScheduler != null) {
            try {
                mSyncScheduler.recovery(sourceName, 0);
            } catch (Exception e) {
                Log.error(TAG, "onSingleSync exception sourceName = " + sourceName);
                return false;
            }
        }
        return true;
    }
    
    /**
     * Has no busy check and no result. params is passed to the scheduler as given, and the outcome
     * arrives later through onBeginSync/onEndSync with business 2.
     */
    public void onSingleRecycle(String sourceName, String params) {
        // not sync and backup,but data recycle.
        if (mSyncScheduler != null) {
            try {
                mSyncScheduler.recycle(sourceName, 0, params);
            } catch (Exception e) {
                Log.error(TAG, "onSingleRecovery exception sourceName = " + sourceName);
            }
        }
    }
    
    /**
     * Unlike onSingleSync and onSingleRecovery, this returns as soon as any source is busy, even
     * when no proxy can show the toast.
     */
    public void onSingleBackup(String sourceName) {
        String synProName = getSynchronizingSourceName();
        if (!"".equals(synProName)) {
            if (mProxySyncScreenCallback != null) {
                mProxySyncScreenCallback.onShowToast(mLocalization.getLanguage("is_synchronizing")
                        + synProName + mLocalization.getLanguage("pleasse_wait"));
            }
            return;
        }
        if (mSyncScheduler != null) {
            try {
                mSyncScheduler.backup(sourceName, 0);
            } catch (Exception e) {
                Log.error(TAG, "onSingleRecovery exception sourceName = " + sourceName);
            }
        }
    }

    /**
     * The remote calls run on the general pool with zero delay, keeping them off the caller's
     * thread. For "contacts", the "cgroup" source is switched first so both stay in step. The
     * switch refresh reaches the screen only after both calls succeed. After dispose the executor
     * is null and the request is only logged.
     */
    public void enableAutoSync(final String syncSource, final boolean enable) {
        if (mCCScheduledThreadPoolExecutor != null) {
            mCCScheduledThreadPoolExecutor.schedule(new Runnable() {

                @Override
                public void run() {
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                    if (mSyncConfugure == null) {
                        return;
                    }
                    try {
                        if (syncSource.equals("contacts")) {
                            mSyncConfugure.enableAutoSync("cgroup", enable);
                        }
                        mSyncConfugure.enableAutoSync(syncSource, enable);
                        if (mProxySyncScreenCallback != null) {
                            mProxySyncScreenCallback.onRefreshAutoSyncSwitch(syncSource, enable);
                        }
                    } catch (Exception e) {
                        Log.error(TAG, "enable exception sourceName = " + syncSource + "enable " + enable);
                    }
                }
            }, 0, TimeUnit.MILLISECONDS);
        } else {
            Log.error(TAG, "mCCScheduledThreadPoolExecutor == null");
        }
    }
    
    /**
     * Cancels whatever the scheduler is running. A remote failure is logged and swallowed.
     */
    public void onCancelAll() {
        if (mSyncScheduler != null) {
            try {
                mSyncScheduler.cancelAll();
            } catch (Exception e) {
                Log.error(TAG, "onCancelAll exception");
            }
        }
    }
    
    /**
     * Runs synchronously on the caller's thread. An unknown source or any exception leaves the
     * result false.
     */
    public boolean isAutoSyncEnable(String source) {
        boolean isEnable = false;
        try {
            SyncSourceSnapshot sss = mSyncConfugure.getSyncSourceSnapshot(source);
            if (sss != null) {
                isEnable = sss.isAutoSyncEnable();
            } else {
                Log.error(TAG, "isAutoSyncEnable, no such source! sourceName is: " + source);
                isEnable = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isEnable;
    }
    
    /**
     * Formats in the device's default time zone and locale as "yyyy-MM-dd HH:mm". A new formatter
     * per call avoids sharing a SimpleDateFormat, which is not thread-safe, between executor
     * threads.
     */
    private String createLastSyncedString(long date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        CharSequence val = sdf.format(new Date(date));
        return val.toString();
    }

    /**
     * One builder shared by both data-count methods. It is created lazily on whichever pool thread
     * gets there first.
     */
    private SyncDataNumBuilder sdn;

    /**
     * If the app is not yet initialized, the task waits once for 5 seconds and then carries on
     * without checking again. The counts are computed by the builder and delivered through the
     * proxy callback.
     */
    public void initSyncDataNum(final String sourceName) {
        if (mCCScheduledThreadPoolExecutor != null) {
            mCCScheduledThreadPoolExecutor.schedule(new Runnable() {
                @Override
                public void run() {
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                    if (!App.getInstance().getAppInitializer(mContext).isInitialized()) {
                        try {
                            Thread.sleep(5 * 1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    AppSyncSource ass = App.getInstance().getAppInitializer(mContext).getAppSyncSourceManager().getSource(sourceName);
                    if (ass != null) {
                        if (sdn == null) {
                            sdn = new SyncDataNumBuilder(TAG);
                        }
                        sdn.create(ass, mProxySyncScreenCallback);
                    } else {
                        Log.error(TAG, "initSyncDataNum syncsource can not find! sourceName is : " + sourceName);
                    }
                }
            }, 0, TimeUnit.SECONDS);
        }
    }
    
    /**
     * Same lookup as initSyncDataNum but with no initialization wait, and it asks the builder only
     * for the local counts.
     */
    public void initSyncDataNumLocal(final String sourceName) {
        if (mCCScheduledThreadPoolExecutor != null) {
            mCCScheduledThreadPoolExecutor.schedule(new Runnable() {
                @Override
                public void run() {
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                    AppSyncSource ass = App.getInstance().getAppInitializer(mContext)
                            .getAppSyncSourceManager().getSource(sourceName);
                    if (ass != null) {
                        if (sdn == null) {
                            sdn = new SyncDataNumBuilder(TAG);
                        }
                        sdn.initLocalSyncDataNum(ass, mProxySyncScreenCallback);
                    } else {
                        Log.error(TAG, "initSyncDataNumLocal syncsource can not find! sourceName is : " + sourceName);
                    }
                }
            }, 0, TimeUnit.SECONDS);
        }
    }
    
    /**
     * If the configurer is missing, the task waits 2 seconds once and then tries anyway; a failure
     * is logged. For contacts whose own progress is 0 or less, a cgroup snapshot with progress
     * from 1 to 100 is shown instead. For example, contacts at 0 and cgroup at 40 shows the cgroup
     * snapshot. After an exception, the callback still runs with whatever snapshot was read,
     * possibly null.
     */
    private void initSingleSource(String sourceName) {
        SyncSourceSnapshot sss = null;
        try {
            if (mSyncConfugure == null) {
                try {
                    Thread.sleep(2 * 1000);
                } catch (InterruptedException e) {
                    Log.error(TAG, "InterruptedException", e);
                }
            }
            sss = mSyncConfugure.getSyncSourceSnapshot(sourceName);

            if (sss == null) {
                Log.error(TAG, "initSingleSource syncsource can not find! sourceName is : "
                        + sourceName);
                return;
            }
            if ("contacts".equals(sourceName) && sss.getProgress() <= 0) {
                SyncSourceSnapshot group = mSyncConfugure.getSyncSourceSnapshot("cgroup");
                if (group != null && group.getProgress() > 0 && group.getProgress() <= 100) {
                    sss = group;
                }
            }
        } catch (Exception e) {
            Log.error(TAG, e.getMessage(), e);
        }
        if (mProxySyncScreenCallback != null) {
            mProxySyncScreenCallback.onInitSingleSource(sss);
        }
    }
    
    /**
     * Needed before initSyncItem re-registers listeners, so repeated calls do not stack duplicate
     * listeners on the scheduler.
     */
    private void removeAllListener() {
        if (mSyncLists != null) {
            unregisterAllSyncListeners();
            mSyncLists.clear();
            mSyncLists = null;
        }
    }
    
    /**
     * initObject runs first so the service manager and executors exist again after dispose. If the
     * service is already held, onInit is called right away on the caller's thread. Otherwise it
     * comes later from an executor thread, after initAidlInterface. A disconnect clears the
     * service, scheduler, configurer, Rcc and Analytic references, so a reconnect fetches them again.
     */
    public void bindSyncService(final IHomeSyncInit iHome) {
        initObject();
        if (mSyncService == null) {
            mServiceManager.bindService(new ServiceManager.SeviceConnection() {
                @Override
                public void onServiceConnected() {
                    initData(iHome);
                }

                @Override
                public void onServiceDisconnected() {
                    uninitAidlInterface();
                    if (iHome != null) {
                        // Called after the remote references are cleared, so the screen reacting
                        // to the disconnect cannot reach stale interfaces through this controller.
                        iHome.onUnit();
                    }
                }
            });
        } else {
            if (iHome != null) {
                iHome.onInit();
            }
        }
    }
    
    /**
     * Idempotent: only missing members are created. This is what lets bindSyncService rebuild the
     * executors and maps on an instance whose fields were cleared. The one unconditional step is
     * resetting hasShowRemider.
     */
    private void initObject() {
        hasShowRemider = false;
        if (mLocalization == null) {
            mLocalization = App.getInstance().getAppInitializer(mContext).getLocalization();
        }
        if (mServiceManager == null) {
            mServiceManager = new ServiceManager(mContext);
        }
        if (mBeanMap == null) {
            mBeanMap = new HashMap<String, HomeSyncBean>();
        }
        if (mProxySyncScreenCallback == null) {
            mProxySyncScreenCallback = new ProxySyncScreenCallback();
        }
        if (mAndroidDisplayManager == null) {
            mAndroidDisplayManager = new AndroidDisplayManager(mContext);
        }
        if (mCCScheduledThreadPoolExecutor == null) {
            mCCScheduledThreadPoolExecutor = new CCScheduledThreadPoolExecutor(5);
        }
        if (mCloudContactExecutor == null) {
            mCloudContactExecutor = new CCScheduledThreadPoolExecutor(2);
        }
    }

    /**
     * Moves the blocking remote getters in initAidlInterface off the connection callback, and
     * calls onInit only once they have run. With no executor, the caller is never told of the
     * init.
     */
    private void initData(final IHomeSyncInit iHome) {
        if (mCCScheduledThreadPoolExecutor != null) {
            mCCScheduledThreadPoolExecutor.execute(new Runnable() {
                
                @Override
                public void run() {
                    android.os.Process.setThreadPriority(android
                            .os.Process.THREAD_PRIORITY_BACKGROUND);
                    initAidlInterface();
                    if (iHome != null) {
                        iHome.onInit();
                    }
                }
            });
        } else {
            Log.error(TAG, "initData mCCScheduledThreadPoolExecutor is : " + mCCScheduledThreadPoolExecutor);
        }
    }

    /**
     * The home-screen dot is set if either "contacts" or "cgroup" has one. The "more" dot is
     * computed separately, and both go to the proxy in one call.
     */
    public void initRedDot() {
        if (mAlarmRedDot == null)
            mAlarmRedDot = new AlarmRedDot(mContext);
        boolean morehasRedDot = false;
        boolean hasRedDot = false;
        if (mAlarmRedDot != null) {
            morehasRedDot = mAlarmRedDot.hasMoreDot();
            hasRedDot = mAlarmRedDot.hasRedDot("contacts")
                    | mAlarmRedDot.hasRedDot("cgroup");
        }
        mProxySyncScreenCallback.onRedDotHomeScreen(hasRedDot, morehasRedDot);
    }
    
    public void removeRedDot(String sourceName) {
        if (mAlarmRedDot != null) {
            mAlarmRedDot.removeRedDot(sourceName);
        }
    }
    
    public void removeAll() {
        if (mAlarmRedDot != null) {
            mAlarmRedDot.removeAll();
        }
    }
    
    /**
     * Each reference is fetched only while it is still null. If one remote call throws, the ones
     * already fetched stay set and the later ones stay null, and the next call retries only the
     * missing ones.
     */
    private void initAidlInterface() {
        try {
            Log.info(TAG, "initAidlInterface");
            if (mServiceManager == null) {
                mServiceManager = new ServiceManager(mContext);
            }
            if (mSyncService == null) {
                mSyncService = mServiceManager.getSyncService();
            }
            if (mSyncScheduler == null) {
                mSyncScheduler = mSyncService.getSyncScheduler();
            }
            if (mSyncConfugure == null) {
                mSyncConfugure = mSyncService.getSyncConfigurer();
            }
            if (mRcc == null) {
                mRcc = mSyncService.getRcc();
            }
            if (mAnalytic == null) {
                mAnalytic = mSyncService.getAnalytic();
            }
        } catch (Exception e) {
            Log.error(TAG, e.getMessage(), e);
        }
    }
    
    /**
     * Dropping the references is enough to make the null checks elsewhere skip remote calls. The
     * service itself is unbound in dispose.
     */
    private void uninitAidlInterface() {
        mSyncService = null;
        mSyncScheduler = null;
        mSyncConfugure = null;
        mAnalytic = null;
        mRcc = null;
    }
    
    
    /**
     * Does nothing until the service is bound, since mSyncService is only set by
     * initAidlInterface. Inside the task the order is: the data count (posted as its own task),
     * the red dots, the contacts snapshot and finally the find-phone listener and status.
     */
    public void initHomeScreenData() {
        
        if (mCCScheduledThreadPoolExecutor != null && mSyncService != null) {
            mCCScheduledThreadPoolExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    android.os.Process.setThreadPriority(android
                            .os.Process.THREAD_PRIORITY_BACKGROUND);
                    if (!App.getInstance().getAppInitializer(mContext).isInitialized()) {
                        try {
                            Thread.sleep(5 * 1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    initSyncDataNum("contacts");
                    initRedDot();
                    initSingleSource("contacts");
                    initFindCoolpadData();
                }
            });
        } else {
            Log.error(TAG, "initHomeScreenData mCCScheduledThreadPoolExecutor is : "
                    + mCCScheduledThreadPoolExecutor + " mSyncService is: " + mSyncService);
        }
    }
    
    /**
     * initRedDot must come before initSyncItem because getViewBean reads mAlarmRedDot.
     * onMoreScreen fires only after the synced sources and the two fixed items have been put into
     * mBeanMap.
     */
    public void initMoreScreenData() {
        if (mCCScheduledThreadPoolExecutor != null && mSyncService != null) {
            mCCScheduledThreadPoolExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    android.os.Process.setThreadPriority(android
                            .os.Process.THREAD_PRIORITY_BACKGROUND);
                    if (!App.getInstance().getAppInitializer(mContext).isInitialized()) {
                        try {
                            Thread.sleep(5 * 1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    initRedDot();
                    initSyncItem();
                    initPhoneSettingItemData();
                    initApkItemData();
                    if (mProxySyncScreenCallback != null) {
                        mProxySyncScreenCallback.onMoreScreen();
                    }
                }
            });
        } else {
            Log.error(TAG, "initMoreScreenData mCCScheduledThreadPoolExecutor is : "
                    + mCCScheduledThreadPoolExecutor + " mSyncService is: " + mSyncService);
        }
    }

    /**
     * Runs on the dedicated cloud-contact pool and stops at once without a login. The download
     * runs only while ConfigureUtil reports 0 as the last sync time for key "5". It first copies
     * two files into the app's files directory and initializes the contacts logic, then needs a
     * non-empty stored sessionId. Without a sessionId, onEndCloudContact is never sent.
     */
    public void initCloudContactData() {
        if (mCloudContactExecutor != null && mSyncService != null) {
            mCloudContactExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    if (!isLogin()) {
                        Log.error(TAG, "not login initCloudContactData return!");
                        return;
                    }
                    android.os.Process.setThreadPriority(android
                            .os.Process.THREAD_PRIORITY_BACKGROUND);
                    if (!App.getInstance().getAppInitializer(mContext).isInitialized()) {
                        try {
                            Thread.sleep(5 * 1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    ConfigureUtil config = ConfigureUtil.getInstance();
                    if (config.getLastSyncTime(mContext, "5") == 0) {
                        String basePath = mContext.getFilesDir().getAbsolutePath();
                        String filename = "pyfile.bin";
                        FileUtil.copy(mContext, filename, basePath, filename);
                        filename = "PyFileMappint.bin";
                        FileUtil.copy(mContext, filename, basePath, filename);
                        IContactsLogic localizeResult = ContactsLogicImpl
                                .getInstance(mContext);
                        try {
                            localizeResult.initialize("");
                        } catch (ContactException e) {
                            Log.error(TAG, "localizeResult.initialize error is ", e);
                        }
                        final UserInfoPreferences userInfo = new UserInfoPreferences(mContext, "userinfo");
                        String sessionId = userInfo.getString("sessionId", "");
                        if (TextUtils.isEmpty(sessionId)) {
                            return;
                        }
                        try {
                            AppSyncSource ass = App.getInstance().getAppInitializer(mContext)
                                    .getAppSyncSourceManager()
                                    .getSource("cloudcontact");
                            SyncSource syncSource = ass.getSyncSource();
                            RemoteGetApi remooteGetApi = new RemoteGetApi(mContext);
                            remooteGetApi.getCloudData(syncSource, "0", "-1");
                            // Marks the slow sync as done only after getCloudData returns without
                            // throwing. A failure leaves the status untouched and goes straight to
                            // the end callback.
                            ass.getConfig().setSlowSyncStatus(SyncViewConst.SYNC_RESULT_OK);
                        } catch (Exception e) {
                            Log.error(TAG, "RemoteGetApi getCloudData error is ", e);
                        }
                        if (mProxySyncScreenCallback != null) {
                            mProxySyncScreenCallback.onEndCloudContact();
                        }
                    }
                }
            });
        } else {
            Log.error(TAG, "initMoreScreenData mCloudContactExecutor is : "
                    + mCloudContactExecutor + " mSyncService is: " + mSyncService);
        }
    }

    /**
     * Runs synchronously on the caller's thread. The auth type chooses which builder method
     * computes the server-side counts. Any server addition, deletion or update counts as a change;
     * for example, 0 adds, 2 deletes and 0 updates gives true.
     */
    public boolean isCloudContactDataChanged() {
        boolean flag = false;
        AppSyncSource ass = App.getInstance().getAppInitializer(mContext).getAppSyncSourceManager().getSource(
                "cloudcontact");
        SyncDataNumBuilder sync = new SyncDataNumBuilder("cloudcontact");
        SyncDataNum sDataNum = null;
        if (CDataDefine.getAuthType() != 1) {
            sDataNum = sync.initCloudContactServerSyncDataNum(ass, null);
        } else {
            sDataNum = sync.initCloudContactServerSyncDataNumEx(ass, null);
        }
        if (sDataNum.serverAddNum > 0 || sDataNum.serverDelNum > 0 || sDataNum.serverUpdateNum > 0) {
            flag = true;
        }
        return flag;
    }
    
    /**
     * Besides the listeners and snapshot list, this also drops the scheduler and configurer
     * references through uninitSyncItem.
     */
    private void uninitMoreScreenData() {
        uninitSyncItem();
    }
    
    /**
     * Blocks the calling thread, waiting up to 2 seconds once if the configurer is not ready. It
     * returns false when no snapshots come back. Old listeners are removed before getViewBean
     * registers new ones. A null bean stops the loop, leaving later sources out of the map.
     * Entries from earlier calls for other sources stay in mBeanMap.
     */
    public boolean initSyncItem() {
        if (mSyncConfugure == null) {
            try {
                Thread.sleep(2 * 1000);
            } catch (InterruptedException e) {
                Log.error(TAG, "InterruptedException", e);
            }
        }
        try {
            mSyncSourceSnapshotsList = mSyncConfugure.getSyncSourceSnapshots();
        } catch (Exception e) {
            Log.error(TAG, "initSyncItemData getSyncScheduler", e);
            return false;
        }
        if (mSyncSourceSnapshotsList == null || mSyncSourceSnapshotsList.size() <= 0) {
            Log.error(TAG, "initSyncItemData mSyncSourceSnapshotsList == null");
            return false;
        }
        removeAllListener();
        for (int i = 0; i < mSyncSourceSnapshotsList.size(); i++) {
            HomeSyncBean viewBean = getViewBean(i);
            if (viewBean != null) {
                mBeanMap.put(viewBean.getSourceName(), viewBean);
            } else {
                break;
            }
        }
        // Reused, so registerAlarmMonitor unregisters the monitor an earlier call registered.
        if (mMonitorWraper == null)
            mMonitorWraper = new MonitorWraper();
        mMonitorWraper.registerAlarmMonitor(mContext, new AlarmMonitorImpl());
        return true;
    }
    
    /**
     * Replaces mRccListener with a new stub on each call. It waits 2 seconds once if the service
     * is missing, then registers the stub, logging any failure. The proxy then gets a location
     * status of 0 when enabled and 1 otherwise, plus the current device with message type -1.
     */
    private void initFindCoolpadData() {
        mRccListener = new RccListenerImpl();
        try {
            if (mSyncService == null) {
                try {
                    Thread.sleep(2 * 1000);
                } catch (InterruptedException e) {
                    Log.error(TAG, "InterruptedException", e);
                }
            }
            mRcc.setRccListener(mRccListener);
        } catch(Exception e){
            Log.error("getLocation getSyncConfigurer exception " + e);
        }
        if (mProxySyncScreenCallback != null) {
            mProxySyncScreenCallback.onRccResult(isLocationEnabled() ? 0 : 1);
            mProxySyncScreenCallback.onFindPhoneNewExecuteResult(getCurOperateDeviceId(), -1);
        }
    }
    
    /**
     * Retries the remote fetch when an earlier initAidlInterface left mAnalytic null but the
     * service is bound.
     */
    public Analytic getAnalytic() {
        if (mAnalytic == null && mSyncService != null) {
            try {
                mAnalytic = mSyncService.getAnalytic();
            } catch (Exception e) {
                Log.error(TAG, "Exception ", e);
            }
        }
        return mAnalytic;
    }
    
    /**
     * Lets the Rcc side release its state. The reference itself is cleared in uninitAidlInterface.
     */
    private void unInitFindCoolpadData() {
        if (mRcc != null) {
            try {
                mRcc.clean();
            } catch (Exception e) {
                Log.error("unInitFindCoolpadData exception " + e);
            }
        }
    }

    /**
     * The phone-settings row is not a scheduler source, so its bean is built by hand with fixed
     * type 3 and id 11. The summary falls back to the default text when the stored one is empty.
     * The backup and recovery summaries may stay empty strings.
     */
    private void initPhoneSettingItemData() {
        UserConfigurePreferences ucp = new UserConfigurePreferences(mContext, "userconfig");
        String summary = ucp.getString("phone_settings", "");
        if (summary.equals("")) {
            summary = getDefaultSummary("phone_settings");
        }
        String backupSummary = ucp.getString("KEY_BACKUP_SUMMERY",
                "");
        String recoverySummary = ucp.getString("KEY_RECOVERY_SUMMERY",
                "");
        HomeSyncBean viewBean = new HomeSyncBean();
        viewBean.setSourceType(3);
        viewBean.setSourceId(11);
        viewBean.setSourceNameChinese(getSourceDescriptionName("phone_settings"));
        viewBean.setSumary(summary);
        viewBean.setBackupSummary(backupSummary);
        viewBean.setRecoverySummary(recoverySummary);
        viewBean.setLeftIconSourceId(getLeftIconId("phone_settings"));
        viewBean.setScreenId(11);
        viewBean.setSourceName("phone_settings");
        mBeanMap.put(viewBean.getSourceName(), viewBean);
    }
    
    /**
     * Built like the phone-settings row, with type 4 and id 14. All three summaries come from
     * RecoverDataManager unchanged.
     */
    private void initApkItemData() {
        String summary = RecoverDataManager.getInstance(mContext).getApkLastMsg();
        String backupSummary = RecoverDataManager.getInstance(mContext).getApkBackupMsg();
        String recoverySummary = RecoverDataManager.getInstance(mContext).getApkRecoverMsg();
        HomeSyncBean viewBean = new HomeSyncBean();
        viewBean.setSourceType(4);
        viewBean.setSourceId(14);
        viewBean.setSourceNameChinese(getSourceDescriptionName("apk_backup"));
        viewBean.setSumary(summary);
        viewBean.setBackupSummary(backupSummary);
        viewBean.setRecoverySummary(recoverySummary);
        viewBean.setLeftIconSourceId(getLeftIconId("apk_backup"));
        viewBean.setScreenId(14);
        viewBean.setSourceName("apk_backup");
        mBeanMap.put(viewBean.getSourceName(), viewBean);
    }
    
    /**
     * Clearing the scheduler and configurer here means that, until initAidlInterface runs again,
     * the sync methods skip their remote calls. dispose reaches this through uninitMoreScreenData.
     */
    private void uninitSyncItem() {
        removeAllListener();
        mSyncScheduler = null;
        mSyncConfugure = null;
        if (mSyncSourceSnapshotsList != null) {
            mSyncSourceSnapshotsList.clear();
            mSyncSourceSnapshotsList = null;
        }
        if (mMonitorWraper != null)
            mMonitorWraper.unregisterAlarmMonitor(mContext);
    }
    
    public void setHomeSyncAtvityOnResume(boolean isOnResume) {
        mIsHomeSyncActivityOnResume = isOnResume;
    }
    
    public boolean isHomeSyncAtvityOnResume() {
        return mIsHomeSyncActivityOnResume;
    }
    
    /**
     * Answers false when Rcc is missing or the remote call throws, so false does not always mean
     * the user turned location off.
     */
    public boolean isLocationEnabled() {
        boolean isEnable = false;
        if (mRcc != null) {
            try {
                isEnable = mRcc.isLocationEnabled();
            } catch (Exception e) {
                isEnable = false;
                Log.error(TAG, "getIsLoacationError +" + e);
            }
        } else {
            Log.info(TAG, "is LocationOpened() >> mRcc is null");
        }
        return isEnable;
    }
    
    /**
     * Only an empty cache re-reads the preferences. Once a server id is found, it stays cached for
     * the life of this instance.
     */
    public boolean isLogin() {
        if (TextUtils.isEmpty(mUserId)) {
            UserInfoPreferences mUserInfoHelper = new UserInfoPreferences(mContext, "userinfo");
            mUserId = mUserInfoHelper.getString("serverId", "");
        }
        return mUserId != null && !mUserId.equals("");  
    }

    /**
     * True only means Rcc was present and the request was attempted; it is true even if the call
     * threw. The location itself arrives later in LocationListenerImpl.
     */
    public boolean getLocationInfo() {
        boolean result = false;
        if (mRcc != null) {
            result = true;
            try {
                mRcc.getSelfLocation(new LocationListenerImpl());
            } catch(Exception e){
                Log.error("getLocation getSelfLocation exception " + e);
            }
        }
        return result;
    }
    
    /**
     * Each call gets a fresh RccListenerImpl, and the outcome reaches the screen through
     * onRccResult.
     */
    public void setLocationEnabled(boolean enable) {
        if (mRcc != null) {
            try {
                mRcc.enableLocation(enable, new RccListenerImpl());
            } catch(Exception e){
                Log.error(TAG, "setLocationEnabled exception >>" + e);
            }
        }
    }

    /**
     * The reply comes back asynchronously through onSendReqResult and the other RccListenerImpl
     * callbacks, not as a return value.
     */
    public void sendFindPhoneReq(int messageType, Map data) {
        if (mRcc != null) {
            try {
                mRcc.sendFindPhoneReq(messageType, data, new RccListenerImpl());
            } catch (Exception e) {
                Log.error(TAG, "setLocationEnabled exception >>" + e);
            }
        }
    }

    /**
     * Checks for any unread result on the device. The two-argument overload narrows the check to
     * one result type.
     */
    public boolean isHaveRccUnread(String device) {
        boolean enable = false;
        if (mRcc != null) {
            try {
                enable = mRcc.isHaveUnRead(device);
            } catch (Exception e) {
                enable = false;
                Log.error("getLocation getSelfLocation exception " + e);
            }
        } else {
            Log.info(TAG, "is isHaveRccUnread() >> mRcc is null");
        }
        return enable;
    }
    
    public boolean isHaveRccUnread(String device, int resutltType) {
        boolean enable = false;
        if (mRcc != null) {
            try {
                enable = mRcc.isHaveUnread(device, resutltType);
            } catch (Exception e) {
                enable = false;
                Log.error("getLocation getSelfLocation exception " + e);
            }
        } else {
            Log.info(TAG, "is isHaveRccUnread() >> mRcc is null");
        }
        return enable;
    }
    
    /**
     * Like the other Rcc wrappers below, this logs and does nothing when Rcc is missing or the
     * remote call fails.
     */
    public void setRccUnreadStatus(String device, int unreadType, boolean unreadTypeStatus) {
        if (mRcc != null) {
            try {
                mRcc.setUnreadStatus(device, unreadType, unreadTypeStatus);
            } catch (Exception e) {
                Log.error(TAG, "setUnreadStatus exception " + e);
            }
        } else {
            Log.error(TAG, "is setRccUnreadStatus() >> mRcc is null");
        }
    }

    /**
     * Returns false both when tracing is off and when the status could not be read.
     */
    public boolean isDeviceTraceEnable(String device) {
        boolean enable = false;
        if (mRcc != null) {
            try {
                enable = mRcc.isDeviceTraceEnable(device);
            } catch (Exception e) {
                Log.error(TAG, "isDeviceTraceEnable exception " + e);
            }
        } else {
            Log.error(TAG, "is isDeviceTraceEnable() >> mRcc is null");
        }
        return enable;
    }
    
    /**
     * The tracing result arrives later through onTraceEnableResult on the new RccListenerImpl.
     */
    public void enableLocationTrace(boolean enable, String deviceId) {
        if (mRcc != null) {
            try {
                mRcc.enableLocationTrace(deviceId, enable, new RccListenerImpl());
            } catch (Exception e) {
                Log.error(TAG, "enableLocationTrace exception " + e);
            }
        } else {
            Log.error(TAG, "is enableLocationTrace() >> mRcc is null");
        }
    }

    public void setDeviceTraceFrequence(String deviceId, int frequence) {
        if (mRcc != null) {
            try {
                mRcc.setTraceFrequence(deviceId, frequence);
            } catch (Exception e) {
                Log.error(TAG, "setDeviceTraceFrequence exception " + e);
            }
        } else {
            Log.error(TAG, "setDeviceTraceFrequence() >> mRcc is null");
        }
    }
    
    /**
     * Returns 0 when Rcc is missing or the call fails, so callers cannot tell 0 apart from a
     * stored frequency of 0.
     */
    public int getDeviceTraceFrequence(String deviceId) {
        int frequence = 0;
        if (mRcc != null) {
            try {
                frequence = mRcc.getTraceFrequence(deviceId);
            } catch (Exception e) {
                Log.error(TAG, "setDeviceTraceFrequence exception " + e);
            }
        } else {
            Log.error(TAG, "setDeviceTraceFrequence() >> mRcc is null");
        }
        return frequence;
    }
    
    /**
     * Returns null, not an empty list, when the locations could not be read.
     */
    public List getTraceLocationsInfo(String deviceId) {
        List traceLocation = null;
        if (mRcc != null) {
            try {
                traceLocation = mRcc.getTraceLocations(deviceId);
            } catch (Exception e) {
                Log.error(TAG, "getTraceLocationsInfo exception " + e);
            }
        } else {
            Log.error(TAG, "getTraceLocationsInfo >> mRcc is null");
        }
        return traceLocation;
    }
    
    public void setCurrOperateDeviceId(String deviceId) {
        if (mRcc != null) {
            try {
                mRcc.setCurrentOperateDevice(deviceId);
            } catch (Exception e) {
                Log.error(TAG, "setCurrOperateDeviceId exception " + e);
            }
        } else {
            Log.error(TAG, "setCurrOperateDeviceId() >> mRcc is null");
        }
    }
    
    /**
     * Returns null when Rcc is missing or the call fails. The find-phone setup passes this value
     * on to the proxy as is.
     */
    public String getCurOperateDeviceId() {
        String deviceId = null;
        if (mRcc != null) {
            try {
                deviceId = mRcc.getCurrentOperateDevice();
            } catch (Exception e) {
                Log.error(TAG, "setCurrOperateDeviceId exception " + e);
            }
        } else {
            Log.error(TAG, "setCurrOperateDeviceId() >> mRcc is null");
        }
        return deviceId;
    }
    
    /**
     * Builds one type-2 row with progress scaled to 100. A never-synced source that is not running
     * gets the default summary; otherwise it gets the result summary. For contacts, a running
     * cgroup sync overrides the summary and progress. A red dot replaces the summary with the
     * "long time no sync" text. Registering the sync listener here is what makes the row receive
     * live updates. Any failure reading the cgroup snapshot returns null.
     */
    private HomeSyncBean getViewBean(int position) {
        HomeSyncBean viewBean = new HomeSyncBean();
        int sourceId = mSyncSourceSnapshotsList.get(position).getSourceId();
        String sourceName = mSyncSourceSnapshotsList.get(position).getSourceName();
        long lastSyncTime = mSyncSourceSnapshotsList.get(position).getLastSyncTime();
        long lastSyncStatus = mSyncSourceSnapshotsList.get(position).getLastSyncStatus();
        boolean isEnable = mSyncSourceSnapshotsList.get(position).isAutoSyncEnable();
        viewBean.setSourceType(2);
        viewBean.setSourceId(sourceId);
        viewBean.setSourceName(sourceName);
        viewBean.setSourceNameChinese(getSourceDescriptionName(sourceName));
        viewBean.setLastStatus((int) lastSyncStatus);
        viewBean.setSyncProgress(mSyncSourceSnapshotsList.get(position).getProgress());
        viewBean.setMaxProgress(100);
        viewBean.setScreenId(mSyncSourceSnapshotsList.get(position).getSourceId());
        // For example, lastSyncTime 0 with status OK gives the default summary. lastSyncTime 0
        // with status running gives "sync_running" plus the display name.
        if (lastSyncTime == 0 && lastSyncStatus != SyncViewConst.SYNC_RESULT_RUNNING) {
            viewBean.setSumary(getDefaultSummary(sourceName));
        } else {
            viewBean.setSumary(getResultSummary(sourceName, lastSyncTime, lastSyncStatus));
        }
        if ("contacts".equals(sourceName)) {
            try {
                SyncSourceSnapshot sss = mSyncConfugure.getSyncSourceSnapshot("cgroup");
                if (sss.getLastSyncStatus() == SyncViewConst.SYNC_RESULT_RUNNING) {
                    viewBean.setSumary(getResultSummary(sss.getSourceName(),
                            sss.getLastSyncTime(), sss.getLastSyncStatus()));
                    viewBean.setSyncProgress(sss.getProgress());
                    viewBean.setMaxProgress(100);
                }
            } catch (Exception e) {
                Log.error(TAG, "initSyncItemData getSyncSourceSnapshot sourceName is: "
                        + sourceName, e);
                return null;
            }
        }
        boolean hasRedDot = mAlarmRedDot.hasRedDot(viewBean.getSourceName());
        if (hasRedDot) {
            viewBean.setSumary(mLocalization.getLanguage("long_time_no_sync"));
        }
        viewBean.setHasRedAlarm(hasRedDot);
        viewBean.setLeftIconSourceId(getLeftIconId(sourceName));
        viewBean.setAutoSyncEnable(isEnable);
        regesiterSyncListener(sourceName, position + 2);
        return viewBean;
    }
    
    /**
     * Contacts and cgroup count as one unit: either being busy makes both report busy, so the
     * guards in the sync methods cover the pair. Without a scheduler, or when the remote call
     * throws, the answer is false.
     */
    public boolean isSynchronizing(String source) {
        try {
            if (mSyncScheduler == null) {
                return false;
            }
            // 158 is running, 162 is waiting
            SyncFuture sf = mSyncScheduler.getSyncFuture(source);
            if (sf != null && (sf.status() == SyncViewConst.SYNC_RESULT_RUNNING
                || sf.status() == 162)) {
                return true;
            } else if ("contacts".equals(source)) {
                sf = mSyncScheduler.getSyncFuture("cgroup");
                if (sf != null && (sf.status() == SyncViewConst.SYNC_RESULT_RUNNING
                        || sf.status() == 162)) {
                    return true;
                }
            } else if ("cgroup".equals(source)) {
                sf = mSyncScheduler.getSyncFuture("contacts");
                if (sf != null && (sf.status() == SyncViewConst.SYNC_RESULT_RUNNING
                        || sf.status() == 162)) {
                    return true;
                }
            } 
        } catch (Exception e) {
            Log.error(TAG, "isSynchronizing getSyncFuture sourceName: " + source, e);
            return false;
        }
        return false;
    }
    
    /**
     * Returns the display name of the first busy source in snapshot order. It returns "" when none
     * is busy or the list is not loaded, and callers test for "" to decide whether to proceed.
     */
    public String getSynchronizingSourceName() {
        String synProName = "";
        if (mSyncSourceSnapshotsList != null && mSyncSourceSnapshotsList.size() > 0) {
            for (SyncSourceSnapshot sss : mSyncSourceSnapshotsList) {
                if (isSynchronizing(sss.getSourceName())) {
                    synProName = getSourceDescriptionName(sss.getSourceName());
                    break;
                }
            }
        }
        if (synProName == null) {
            synProName = "";
        }
        return synProName;
    }
    
    /**
     * Ignored while contacts or cgroup is synchronizing, so the strategy cannot change under a
     * running contacts sync.
     */
    public void setStrategy(String strategy) {
        if (!isSynchronizing("contacts")) {
            mStrategy = strategy;
        }
    }
    
    /**
     * Falls back to the localized "sync" text when unset or empty, and stores that fallback for
     * later calls.
     */
    public String getStrategy() {
        if (mStrategy == null || "".equals(mStrategy)) {
            mStrategy = mLocalization.getLanguage("sync");
        }
        return mStrategy;
    }
    
    /**
     * Returns false when contacts has no sync future. Returns true when the sync was started by a
     * trigger other than the data-change one. For the data-change trigger, it returns true only if
     * the contacts data changed, the last sync succeeded and auto sync is on. An exception,
     * including a future that is not a SyncFutureImpl, leaves the result true.
     */
    public boolean isSyncContactsWhenDataChangeTrigger() {
        SyncFuture cardsf = null;
        boolean ret = true;
        try {
            cardsf = mSyncScheduler.getSyncFuture("contacts");
            if (cardsf == null) {
                return false;
            }
            
            // trigger type 3 is a data change trigger
            if (((SyncFutureImpl) cardsf).getTriggerType() == 3) {
                DataChangeWraper dcw = new DataChangeWraper();
                AppSyncSource ass = ((SyncFutureImpl) cardsf).getcCSynchronizationController().getSyncSource("contacts");
                if (!(dcw.isChanged(ass, false)
                        && (ass.getConfig().getLastSyncStatus() == SyncViewConst.SYNC_RESULT_OK)
                        && ass.getConfig().getAutoSyncEnabled() != false)) {
                    ret = false;
                }
            }
        } catch (Exception e) {
            Log.error(TAG, "isSyncContactsWhenDataChangeTrigger error", e);
        }
        return ret;
    }
    
    public void notifyHomeActivityFinished() {
        if (mProxySyncScreenCallback != null) {
            mProxySyncScreenCallback.onHomeSyncScreenFinished();
        }
    }
    
    /**
     * Any non-zero slow-sync status counts as success. A missing configurer, an unknown source or
     * an exception gives false.
     */
    public boolean isSlowSyncSuccessed(String sourceName) {
        if (mSyncConfugure == null) {
            Log.error(TAG, "isSlowSyncSuccessed failed mSyncConfugure == null");
            return false;
        }
        try {
            SyncSourceSnapshot sss = mSyncConfugure.getSyncSourceSnapshot(sourceName);
            if (sss == null) {
                Log.error(TAG, "no such syncSouce sourceName is: " + sourceName);
                return false;
            } else {
                return sss.getSlowsyncStatus() != 0 ? true : false;
            }
        } catch (Exception e) {
            Log.error(TAG, "isSlowSyncSuccessed failed Exception", e);
            return false;
        }
    }
    
    /**
     * Only runs without a login. It submits the device id as a single item of type "6". The
     * callback only logs, and nothing waits for it, so dispose continues at once.
     */
    private void readyCreateUserId() {
        if (!isLogin()) {
            ArrayList<IReadyUserItem> readyUserItems = new ArrayList<IReadyUserItem>();
            IReadyUserItem readyUserItem = new IReadyUserItem();
            readyUserItem.accountId = new DeviceInfoImpl(mContext).getDeviceId();
            readyUserItem.type = "6";
            readyUserItems.add(readyUserItem);
            UserMgr.getUserMgr(mContext).readyCreateUserId(readyUserItems, new UserMgrCallback() {
                
                @Override
                public void readyCreateUserIdCallBack(String message, ArrayList<IReadyUserItem> items) {
                    if (items != null && items.size() > 0) {
                        String userAccount = items.get(0).accountId;
                        String uId = items.get(0).userId;
                        Log.info(TAG, "readyCreateUserId callback userAccount is: " + userAccount
                                + " uId is: " + uId + " message is: " + message);
                    } else {
                        Log.info(TAG, "readyCreateUserId callback items is null  message is: " + message);
                    }
                }
            });
        }
    }
    
    /**
     * Ignores the alarm type and value and just asks the screens to refresh through onAlarm.
     */
    class AlarmMonitorImpl implements MonitorWraper.AlarmMonitorInterface {
        
        @Override
        public void onAlarm(String alarmType, String alarmValue) {
            if (mProxySyncScreenCallback != null) {
                mProxySyncScreenCallback.onAlarm();
            }
        }
    }
    
    /**
     * onInit follows the fetch of the remote interfaces, or comes at once if already bound. onUnit
     * follows a service disconnect.
     */
    public interface IHomeSyncInit {
        void onInit();
        void onUnit();
    }
    
    /**
     * A Binder stub whose calls arrive on Binder threads. Each result is forwarded to the proxy
     * only while it still exists, so results arriving after dispose are dropped.
     */
    class RccListenerImpl extends RccListener.Stub {
        
        @Override
        public void onResult(int result) throws RemoteException {
            if (mProxySyncScreenCallback != null) {
                mProxySyncScreenCallback.onRccResult(result);
            }
        }
        
        @Override
        public void onSendReqResult(String result, int reqType) throws RemoteException {
            Log.info(TAG,"----------onSendReqResult-------");
            if (mProxySyncScreenCallback != null) {
                mProxySyncScreenCallback.onFindPhoneReqResult(result, reqType);
            }
        }
        
        @Override
        public void onPhotoListResult(List bitmapInfo) throws RemoteException {
            if (mProxySyncScreenCallback != null) {
                mProxySyncScreenCallback.onFindPhonePhotoHistoryResult(bitmapInfo);
            }
        }
        
        @Override
        public void onOperationResult(List operationRecords) throws RemoteException {
            if (mProxySyncScreenCallback != null) {
                mProxySyncScreenCallback.onFindPhoneOperationRecordsResult(operationRecords);
            }
        }
        
        @Override
        public void onNewResultMsgChanged(String deviceId, int msgType) throws RemoteException {
            if (mProxySyncScreenCallback != null) {
                mProxySyncScreenCallback.onFindPhoneNewExecuteResult(deviceId, msgType);
            }
        }
        
        @Override
        public void onTraceEnableResult(String deviceId, int errorCode) throws RemoteException {
            if (mProxySyncScreenCallback != null) {
                mProxySyncScreenCallback.onTraceEnableResult(deviceId, errorCode);
            }
        }
        
        @Override
        public void onTraceLocationResult(List traceLocationInfos) throws RemoteException {
            if (mProxySyncScreenCallback != null) {
                Log.info(TAG, "onTraceLocationResult callback");
                mProxySyncScreenCallback.onFindPhoneTraceLocationsResult(traceLocationInfos);
            }
        }
    }
    
    /**
     * Only errorCode 1 reaches the screen. Every other code is logged and the screen gets nothing.
     */
    class LocationListenerImpl extends LocationListener.Stub {
        @Override
        public void onResult(int errorCode, Map map) throws RemoteException {
            if (errorCode == 1) {
                if (mProxySyncScreenCallback != null) {
                    mProxySyncScreenCallback.onLocationResult(errorCode, map);
                }
            } else {
                Log.error(TAG, "LocationListenerImpl onResult " + errorCode);
            }
        }
    }

}
