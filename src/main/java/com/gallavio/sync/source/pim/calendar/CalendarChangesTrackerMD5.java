package com.gallavio.sync.source.pim.calendar;

import android.content.Context;

/** The calendar tracker used when the vendor calendar app is absent; it tracks the same way. */
public class CalendarChangesTrackerMD5 extends CalendarChangesTracker {

    public CalendarChangesTrackerMD5(Context context) {
        super(context);
    }
}
