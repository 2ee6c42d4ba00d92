package com.gallavio.android.controller;

import android.content.Context;

import com.zalrelor.android.apk.Localization;
import com.zalrelor.android.dao.configration.Configuration;
import com.zalrelor.android.dao.configration.Customization;
import com.zalrelor.android.sync.biz.CCSynchronizationController;
import com.zalrelor.android.sync.biz.ProxySyncListerImpl;
import com.gallavio.android.activities.AndroidActivitiesFactory;
import com.gallavio.client.controller.AccountScreenController;
import com.gallavio.client.controller.Controller;
import com.gallavio.sync.source.app.AndroidAppSyncSource;
import com.gallavio.sync.source.app.AppSyncSource;
import com.gallavio.sync.source.app.AppSyncSourceManager;

import java.util.Enumeration;

/** The process-wide controller of the sync engine, built once by the AppInitializer. */
public class AndroidController implements Controller {

    private static AndroidController instance;

    private final Context context;
    private final AndroidActivitiesFactory activitiesFactory;
    private Configuration configuration;
    private Customization customization;
    private Localization localization;
    private AppSyncSourceManager appSyncSourceManager;
    private final ProxySyncListerImpl proxySyncListerImpl = new ProxySyncListerImpl();
    private CCSynchronizationController ccSynchronizationController;
    private AccountScreenController loginScreenController;

    public static synchronized AndroidController getInstance(Context context, AndroidActivitiesFactory factory,
            Configuration configuration, Customization customization, Localization localization,
            AppSyncSourceManager appSyncSourceManager) {
        if (instance == null) {
            instance = new AndroidController(context, factory);
        }
        instance.configuration = configuration;
        instance.customization = customization;
        instance.localization = localization;
        instance.appSyncSourceManager = appSyncSourceManager;
        return instance;
    }

    public static synchronized AndroidController getInstance() {
        return instance;
    }

    public static synchronized boolean isInitialized() {
        return instance != null;
    }

    private AndroidController(Context context, AndroidActivitiesFactory factory) {
        this.context = context;
        this.activitiesFactory = factory;
    }

    public Context getContext() { return context; }
    public Customization getCustomization() { return customization; }
    public Localization getLocalization() { return localization; }
    public Configuration getConfiguration() { return configuration; }
    public AppSyncSourceManager getAppSyncSourceManager() { return appSyncSourceManager; }
    public ProxySyncListerImpl getProxySyncListerImpl() { return proxySyncListerImpl; }

    public CCSynchronizationController getCcSynchronizationController() {
        return ccSynchronizationController;
    }

    public void setCcSynchronizationController(CCSynchronizationController c) {
        ccSynchronizationController = c;
    }

    public AccountScreenController getLoginScreenController() {
        return loginScreenController;
    }

    public void setLoginScreenController(AccountScreenController c) {
        loginScreenController = c;
    }

    /** A source is shown unless it is an Android source marked invisible. */
    public boolean isVisible(AppSyncSource source) {
        return source != null && (!(source instanceof AndroidAppSyncSource) || ((AndroidAppSyncSource) source).isVisible());
    }

    public int computeNumberOfVisibleSources() {
        int n = 0;
        Enumeration e = appSyncSourceManager.getRegisteredSources();
        while (e.hasMoreElements()) {
            if (isVisible((AppSyncSource) e.nextElement())) {
                n++;
            }
        }
        return n;
    }
}
