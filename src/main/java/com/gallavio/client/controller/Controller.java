package com.gallavio.client.controller;

import android.content.Context;

import com.zalrelor.android.apk.Localization;
import com.zalrelor.android.dao.configration.Configuration;
import com.zalrelor.android.dao.configration.Customization;
import com.zalrelor.android.sync.biz.ProxySyncListerImpl;
import com.gallavio.sync.source.app.AppSyncSource;
import com.gallavio.sync.source.app.AppSyncSourceManager;

/** The application controller: it holds the engine's parts that the sync controllers read. */
public interface Controller extends BasicController {

    Context getContext();

    Customization getCustomization();

    Localization getLocalization();

    Configuration getConfiguration();

    AppSyncSourceManager getAppSyncSourceManager();

    ProxySyncListerImpl getProxySyncListerImpl();

    int computeNumberOfVisibleSources();

    boolean isVisible(AppSyncSource source);
}
