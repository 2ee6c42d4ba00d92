package com.gallavio.sync.source.media;

import android.content.Context;
import android.net.Uri;

import com.gallavio.sync.AbstractTracker;

/** Base of the trackers over a MediaStore table. */
public abstract class MediaTracker extends AbstractTracker {

    protected Context context;

    public MediaTracker(Context context) {
        this.context = context;
    }

    protected abstract Uri getProviderUri();
}
