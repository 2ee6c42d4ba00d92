package com.gallavio.sync.source.pim.calendar;

import android.content.Context;

import com.gallavio.sync.source.app.AndroidAppSyncSource;

/** The application source of the calendar. */
public class CalendarAppSyncSource extends AndroidAppSyncSource {

    protected Context context;

    public CalendarAppSyncSource(Context context, String name) {
        super(name);
        this.context = context;
    }
}
