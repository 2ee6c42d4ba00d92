/*
 * Builds the configuration for the picture sync source by passing the context, sync source,
 * customization and configuration straight to AppSyncSourceConfig, and keeps its own references to
 * the Configuration and Context it was given.
 */
package com.gallavio.android.source.media.picture;

import android.content.Context;

import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.customization.Customization;
import com.gallavio.client.source.AppSyncSource;
import com.gallavio.client.source.AppSyncSourceConfig;

/**
 * Configuration of the picture sync source.
 */
public class PhotoAppSyncSourceConfig extends AppSyncSourceConfig {
    private static final String TAG = "PhotoAppSyncSourceConfig";

    private Configuration mConfiguration;
    private Context mContext;

    public PhotoAppSyncSourceConfig(Context context,
           AppSyncSource appSource, Customization customization,
           Configuration c) {
        super(context, appSource, customization, c);

        mConfiguration = c;
        mContext = context;
    }
}
