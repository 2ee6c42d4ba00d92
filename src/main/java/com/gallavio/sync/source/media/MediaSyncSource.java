package com.gallavio.sync.source.media;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.gallavio.sync.ChangesTracker;
import com.gallavio.sync.SourceConfig;
import com.gallavio.sync.SyncException;
import com.gallavio.sync.SyncItem;
import com.gallavio.sync.TrackableSyncSource;
import com.gallavio.sync.source.app.AppSyncSource;
import com.zalrelor.android.dao.configration.Configuration;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A source over a MediaStore table: the keys are the rows' ids; subclasses name the table and
 * its columns and turn a row into item content.
 */
public abstract class MediaSyncSource extends TrackableSyncSource {

    protected Context context;
    protected Context mContext;
    protected AppSyncSource appSource;
    protected Configuration configuration;

    public MediaSyncSource(SourceConfig config, ChangesTracker tracker, Context context,
            AppSyncSource appSource, Configuration configuration) {
        super(config, tracker);
        this.context = context;
        this.mContext = context;
        this.appSource = appSource;
        this.configuration = configuration;
    }

    protected abstract Uri getProviderUri();

    protected abstract String getIDColumnName();

    protected abstract String getNameColumnName();

    protected abstract String getSizeColumnName();

    protected abstract String getDateAddedColumnName();

    @Override
    protected Enumeration getAllItemsKeys() throws SyncException {
        Vector<String> keys = new Vector<String>();
        Cursor c = context.getContentResolver().query(getProviderUri(),
                new String[] {getIDColumnName()}, null, null, null);
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    keys.add(c.getString(0));
                }
            } finally {
                c.close();
            }
        }
        return keys.elements();
    }

    @Override
    protected SyncItem getItemContent(SyncItem item) throws SyncException {
        return new SyncItem(item);
    }
}
