package com.gallavio.sync.source.pim.calendar;

import android.content.Context;

import com.gallavio.sync.ChangesTracker;
import com.gallavio.sync.SourceConfig;
import com.gallavio.sync.SyncException;
import com.gallavio.sync.SyncItem;
import com.gallavio.sync.source.app.AppSyncSource;
import com.gallavio.sync.source.pim.PIMSyncSource;
import com.zalrelor.android.dao.configration.Configuration;

import java.io.IOException;

/** The calendar's events ("calendar"), synced as vCalendar items. */
public class CalendarSyncSource extends PIMSyncSource<String> {

    public CalendarSyncSource(SourceConfig config, ChangesTracker tracker, Context context,
            Configuration configuration, AppSyncSource appSource, CalendarManager manager) {
        super(config, tracker, context, configuration, appSource, manager);
    }

    @Override
    protected SyncItem getItemContent(SyncItem item) throws SyncException {
        try {
            SyncItem out = new SyncItem(item);
            out.setContent(dm.load(item.getKey()).getBytes("UTF-8"));
            return out;
        } catch (IOException e) {
            throw new SyncException(400, "Cannot load event " + item.getKey());
        }
    }

    @Override
    public int addItem(SyncItem item) {
        try {
            item.setKey(dm.add(new String(item.getContent(), "UTF-8")));
            return 0;
        } catch (IOException e) {
            return 1;
        }
    }

    @Override
    public int updateItem(SyncItem item) {
        try {
            dm.update(item.getKey(), new String(item.getContent(), "UTF-8"));
            return 0;
        } catch (IOException e) {
            return 1;
        }
    }
}
