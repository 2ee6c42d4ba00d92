package com.gallavio.sync.source.pim.contact;

import android.content.Context;

import com.gallavio.sync.source.pim.sharecontact.ShareVersionCacheTracker;

/** Tracks the contacts by the version of their raw contact rows. */
public class VersionCacheTracker extends ShareVersionCacheTracker {

    public VersionCacheTracker(Context context) {
        super(context);
    }
}
