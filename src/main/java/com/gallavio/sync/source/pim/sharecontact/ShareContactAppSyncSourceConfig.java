package com.gallavio.sync.source.pim.sharecontact;

import android.content.Context;

import com.gallavio.sync.source.app.AppSyncSource;
import com.zalrelor.android.dao.configration.ContactAppSyncSourceConfig;
import com.zalrelor.android.dao.configration.Configuration;
import com.zalrelor.android.dao.configration.Customization;

/** The stored settings of the shared contact sources. */
public class ShareContactAppSyncSourceConfig extends ContactAppSyncSourceConfig {

    public ShareContactAppSyncSourceConfig(Context context, AppSyncSource appSource,
            Customization customization, Configuration configuration) {
        super(context, appSource, customization, configuration);
    }
}
