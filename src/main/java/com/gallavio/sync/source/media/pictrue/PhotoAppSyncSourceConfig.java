/*
 * Photo-specific sync source configuration: the constructor passes context, app sync source,
 * customization and configuration unchanged to AppSyncSourceConfig, keeps its own references to
 * the context and configuration, and adds no behavior beyond the superclass.
 */
package com.gallavio.sync.source.media.pictrue;

import android.content.Context;

import com.zalrelor.android.dao.configration.Configuration;
import com.zalrelor.android.dao.configration.Customization;
import com.gallavio.sync.source.app.AppSyncSource;
import com.gallavio.sync.source.app.AppSyncSourceConfig;

public class PhotoAppSyncSourceConfig extends AppSyncSourceConfig {

    private static final String TAG = "PhotoAppSyncSourceConfig";

    private Configuration mConfiguration;
    
    private Context mContext;

    public PhotoAppSyncSourceConfig(Context context, AppSyncSource appSyncSource, Customization customization, Configuration configuration) {
        super(context, appSyncSource, customization, configuration);
        mConfiguration = configuration;
        mContext = context;
    }
}
