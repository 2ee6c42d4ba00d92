package com.zalrelor.android.cooltv.sync;

import android.content.Context;

import com.gallavio.sync.SourceConfig;
import com.gallavio.sync.source.app.AppSyncSource;
import com.gallavio.sync.source.media.pictrue.PhotoManager;
import com.gallavio.sync.source.media.pictrue.PictureSyncSource;
import com.zalrelor.android.dao.configration.Configuration;

/** The TV photo source ("cooltvphoto"): the phone's pictures, synced as the photo source does. */
public class TvPhotoSyncSource extends PictureSyncSource {

    public TvPhotoSyncSource(SourceConfig config, TvPhotoTracker tracker, Context context,
            AppSyncSource appSource, Configuration configuration) {
        super(config, tracker, context, configuration, appSource, new PhotoManager(context));
    }
}
