/*
 * Sets up the app's runtime objects: logging, customization, localization, configuration, sync
 * source manager, controller, and one UI controller per available sync source. init is guarded by
 * the initialized flag, so later calls only reset the sync URL when a credentials check is
 * pending. initController can also be called on its own and treats a null controller as a first
 * start. The WiFi lock is taken at startup when the bandwidth saver is on, and releaseWiFiLock
 * keeps it held for sync requests while the saver is active. Getters return null until
 * initController has run.
 */
package com.gallavio.android;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.zalrelor.android.pil.impl.ApkInfoImpl;
import com.zalrelor.android.sync.biz.CCSynchronizationController;
import com.zalrelor.android.sync.biz.UISyncSourceController;
import com.zalrelor.android.sync.biz.UpgradeInformation;
import com.zalrelor.android.common.utils.CDataDefine;
import com.zalrelor.android.sync.util.PathUtil;
import com.zalrelor.android.sync.view.biz.HomeSyncController;
import com.gallavio.android.activities.AndroidActivitiesFactory;
import com.gallavio.android.controller.AndroidController;
import com.zalrelor.android.apk.Localization;
import com.zalrelor.android.dao.configration.AndroidConfiguration;
import com.zalrelor.android.dao.configration.AndroidCustomization;
import com.zalrelor.android.dao.configration.Customization;
import com.gallavio.sync.source.app.AndroidAppSyncSourceManager;
import com.gallavio.sync.source.app.AppSyncSource;
import com.gallavio.sync.SyncSource;
import com.gallavio.util.AndroidLogAppender;
import com.gallavio.util.FileAppender;
import com.gallavio.util.Log;
import com.gallavio.util.MultipleAppender;
import com.selrelia.android.usermgr.jar.UserMgr;

import java.util.Enumeration;

public class AppInitializer {
    private static final String TAG_LOG = "AppInitializer";

    private AndroidController controller;
    private Localization localization;
    private AndroidConfiguration configuration;
    private Customization customization;
    private AndroidAppSyncSourceManager appSyncSourceManager;

    private SyncLock syncLock;

    private WifiManager.WifiLock wifiLock = null;

    private boolean initialized;
    private Context context;
    
    /**
     * The user manager type is set before any other setup, from the value CDataDefine gives for
     * this context.
     */
    public AppInitializer(Context ctx) {
        initialized = false;
        context = ctx;
        
        //mgr user
        UserMgr.getUserMgr(context).setUserMgrType(CDataDefine.getInstance().getUserMgrConfiger(context));
    }

    public AndroidController getController() {
        return controller;
    }

    public Localization getLocalization() {
        return localization;
    }

    public AndroidConfiguration getConfiguration() {
        return configuration;
    }

    public Customization getCustomization() {
        return customization;
    }

    public SyncLock getSyncLock() {
        return syncLock;
    }

    public AndroidAppSyncSourceManager getAppSyncSourceManager() {
        return appSyncSourceManager;
    }

    private void initLog() {
        // Output goes both to a file and to the platform log through one MultipleAppender, at log
        // level 2.
        MultipleAppender ma = new MultipleAppender();
        String logFilePrefix = "gallavio";
        
        boolean isStorageMounted = PathUtil.isSDCardMounted();
        
        String path = PathUtil.getFilePath(context, "");
        
        // One specific package name switches the file prefix; every other package keeps the
        // default.
        if(context.getPackageName().equalsIgnoreCase("com.zalrelor.android.cloudcontacts")){
            logFilePrefix = "cloudcontacts"; 
        }
        FileAppender fa = new FileAppender(path, logFilePrefix);
        
        // The content type flag becomes true when external storage is not mounted.
        fa.setLogContentType(!isStorageMounted);      
        
        // 1 MB is 1048576 bytes per log file.
        fa.setMaxFileSize(1 * 1024 * 1024); //1MB max per file
        ma.addAppender(fa);
        AndroidLogAppender ala = new AndroidLogAppender("ZalreLorSync");
        ma.addAppender(ala);
        Log.initLog(ma, 2);
        Log.info(TAG_LOG, new ApkInfoImpl(context).getAppVersion() + ",model is "+ android.os.Build.MODEL.toLowerCase());
        if (Log.isLoggable(2)) {
            Log.info(TAG_LOG, "Log file created into: " + path + logFilePrefix);
        }
    }

    /**
     * Initialization code that is common to all platforms
     */
    public synchronized void init() {
        init(null);
    }

    public synchronized void init(Activity currentActivity) {
        if (initialized) {
            // Reset the sync url while a credentials check is pending
            if (configuration.getCredentialsCheckPending()) {
                String address = CDataDefine.getInstance().getSyncAddress(context);
                configuration.setSyncUrl("http://" + address);
                initAccount(currentActivity);    
            }
        } else {
            // initController must come first, since it creates the controller and loads the
            // configuration that initWifiLock reads.
            initController();
            
            initAccount(currentActivity);
            
            syncLock = new SyncLock();

            initWifiLock();
            initialized = true;
            Log.info(TAG_LOG, "init sucess initialized = true");
        }
    }

    public synchronized void initController() {
        // A null controller marks the first start, and only then are logging, singletons and
        // sources set up; binding the sync service and fetching the controller repeat on every
        // call.
        boolean firstStart = false;
        if(controller == null){
            firstStart = true;
        }
        HomeSyncController.getInstance(context).bindSyncService(null);
        if (firstStart) {
            initLog();
        }
		
        if(context.getPackageName().equalsIgnoreCase("com.android.coolwind")){
            UpgradeInformation upgradeInformation = new UpgradeInformation(context);
            upgradeInformation.exportAllInfo(context);
        }
        
        if (firstStart) {
            customization = AndroidCustomization.getInstance();
            localization = AndroidLocalization.getInstance(context);
            appSyncSourceManager = AndroidAppSyncSourceManager.getInstance(context);
            // load() runs before the controller and sources are built, since both receive this
            // configuration.
            configuration = AndroidConfiguration.getInstance();
            configuration.load();
        }
        controller = AndroidController.getInstance(context, new AndroidActivitiesFactory(),
                configuration, customization, localization, appSyncSourceManager);
        configuration.setController(controller);

        if (firstStart) {        
            // Setup all available sources
            Enumeration sources = customization.getAvailableSources();
            while (sources.hasMoreElements()) {
                Integer appSourceId = (Integer) sources.nextElement();
                // Each source is set up in its own try block, so a Throwable from one source is
                // logged and the loop moves on to the next.
                try {
                    AppSyncSource appSource = appSyncSourceManager.setupSource(appSourceId, configuration);
                    if (appSource != null) {
                        UISyncSourceController itemController = new UISyncSourceController();
                        // The item controller is linked to the source, initialized and made the
                        // sync source's listener before registration, so registered sources
                        // already report to it.
                        appSource.setUISyncSourceController(itemController);
                        itemController.init(customization, localization, appSyncSourceManager, controller, appSource);
                        SyncSource source = appSource.getSyncSource();
                        source.setListener(itemController);
                        appSyncSourceManager.registerSource(appSource);
                    } 
                } catch (Throwable t) {
                    Log.error(TAG_LOG, "Cannot setup source: " + appSourceId, t);
                }
            }

        }
        // A new CCSynchronizationController is attached on every call, repeat calls included.
        CCSynchronizationController ccs = new CCSynchronizationController(controller);
        controller.setCcSynchronizationController(ccs);

        // initialized is also set here, so a direct call to initController makes a later init skip
        // its full setup path.
        initialized = true;
        Log.info(TAG_LOG, "initController sucess initialized = true");
    }
    
    
    public void  acquireWiFiLock(){
        // The lock is created lazily on first use.
        if (wifiLock == null) {
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "Gallavio sync");
        }
        // If the lock is currently disabled get it
        if (!wifiLock.isHeld()) {
            // The lock is not reference-counted, so one release frees it however many times
            // acquire ran; it is acquired only when not already held.
            wifiLock.setReferenceCounted(false);
            wifiLock.acquire();
            if (Log.isLoggable(2)) {
                Log.info(TAG_LOG, "wifi lock=" + wifiLock.toString());
            }
        }
    }

    public void releaseWiFiLock(boolean requestComesFromSync) {
        // Do not release the lock for a sync request if the bandwidth saver is enabled
        if ( (wifiLock != null) && (wifiLock.isHeld()) &&
             (!requestComesFromSync || (requestComesFromSync && !configuration.getBandwidthSaverActivated())) ){
            if (Log.isLoggable(2)) {
                Log.info(TAG_LOG, "Releasing wifi lock");
            }
            wifiLock.release();
            }
        }
    // We acquire the wifi lock just if the bandwidth saver is enabled
    private void initWifiLock() {
        // The lock is acquired at startup only while the bandwidth saver is active.
        if (configuration.getBandwidthSaverActivated()) {
            acquireWiFiLock();
        }

    }

    private void initAccount(Activity currentActivity) {
        // A null activity does nothing; otherwise the method only writes a debug line when level 3
        // is loggable.
        if (currentActivity == null) {
            // Nothing to do here
        } else   if (Log.isLoggable(3)) {
            Log.debug(TAG_LOG, "Account already defined");
             
        }
        
    }

    /**
     *
     * @return true if is initialized
     */
    public boolean isInitialized() {
        // True after either init or initController has completed.
        return initialized;
    }
}
