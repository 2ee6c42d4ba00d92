package com.zalrelor.android.cooltv.sync;

import android.content.Context;

import com.gallavio.sync.source.media.pictrue.PictureTracker;

/** Tracks the pictures of the TV photo source, as the photo source's tracker does. */
public class TvPhotoTracker extends PictureTracker {

    public TvPhotoTracker(Context context) {
        super(context);
    }
}
