package com.gallavio.sync.source.pim.contact;

import android.content.Context;

import com.gallavio.sync.ChangesTracker;
import com.gallavio.sync.SourceConfig;
import com.gallavio.sync.source.app.AppSyncSource;
import com.gallavio.sync.source.pim.sharecontact.ShareContactSyncSource;
import com.zalrelor.android.sync.business.SlowSyncReport;
import com.zalrelor.android.dao.configration.Configuration;

/** The phone's contacts ("contacts"), synced as vCards by the contact source's logic. */
public class ContactSyncSource extends ShareContactSyncSource {

    public ContactSyncSource(SourceConfig config, ChangesTracker tracker, Context context,
            Configuration configuration, AppSyncSource appSource) {
        super(config, tracker, context, configuration, appSource);
    }

    /** Records the mappings sent to the server by a two-way slow sync. */
    public void updateMapping(SlowSyncReport report) {
        resetC2SMapping(report);
    }
}
