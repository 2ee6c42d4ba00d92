package com.gallavio.sync.source.pim.sharecontact;

import android.content.Context;

import com.gallavio.sync.source.app.AndroidAppSyncSource;

/** The application source of the shared contacts. */
public class ShareContactAppSyncSource extends AndroidAppSyncSource {

    protected Context context;

    public ShareContactAppSyncSource(Context context, String name) {
        super(name);
        this.context = context;
    }
}
