package com.zalrelor.android.dao.configration;

import android.content.Context;

import com.gallavio.sync.source.app.AppSyncSource;
import com.gallavio.sync.source.app.AppSyncSourceConfig;

/** The stored settings of a contact source. */
public class ContactAppSyncSourceConfig extends AppSyncSourceConfig {

    public ContactAppSyncSourceConfig(Context context, AppSyncSource appSource,
            Customization customization, Configuration configuration) {
        super(context, appSource, customization, configuration);
    }
}
