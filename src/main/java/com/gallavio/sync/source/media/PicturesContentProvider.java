package com.gallavio.sync.source.media;

import android.net.Uri;
import android.provider.MediaStore;

/** Where the pictures source reads: the external images table of the media provider. */
public final class PicturesContentProvider {

    public static final Uri MEDIA_PROVIDER_EXT_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

    private PicturesContentProvider() {
    }
}
