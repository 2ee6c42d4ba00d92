package com.gallavio.sync.source.pim.contact;

import android.content.Context;

import com.gallavio.sync.source.app.AndroidAppSyncSource;

/** The application source of the contacts. */
public class ContactAppSyncSource extends AndroidAppSyncSource {

    protected Context context;

    public ContactAppSyncSource(Context context, String name) {
        super(name);
        this.context = context;
    }
}
