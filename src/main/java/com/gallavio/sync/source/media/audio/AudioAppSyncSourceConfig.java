/*
 * Extends AppSyncSourceConfig without overriding anything; the constructor forwards every argument
 * to the superclass and also keeps the context and configuration in private fields.
 */
package com.gallavio.sync.source.media.audio;

import android.content.Context;

import com.zalrelor.android.dao.configration.Configuration;
import com.zalrelor.android.dao.configration.Customization;
import com.gallavio.sync.source.app.AppSyncSource;
import com.gallavio.sync.source.app.AppSyncSourceConfig;

public class AudioAppSyncSourceConfig extends AppSyncSourceConfig {
    private static final String TAG = "PhotoAppSyncSourceConfig";
    private Configuration mConfiguration;
    private Context mContext;
    
    public AudioAppSyncSourceConfig(Context context, AppSyncSource syncSource,Customization cust, Configuration configuration) {
        super(context, syncSource, cust, configuration);
        mConfiguration = configuration;
        mContext = context;
    }


}
