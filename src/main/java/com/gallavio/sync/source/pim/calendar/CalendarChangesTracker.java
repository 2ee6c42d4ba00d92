package com.gallavio.sync.source.pim.calendar;

import android.content.Context;

import com.gallavio.sync.AbstractTracker;
import com.gallavio.sync.SyncItem;
import com.zalrelor.android.dao.MappingsPreferences;

import java.util.Map;

/**
 * Tracks the calendar's events by a fingerprint of their content, kept in the "calendar"
 * mappings so that it outlives the process.
 */
public class CalendarChangesTracker extends AbstractTracker {

    protected final Context context;
    protected final MappingsPreferences mp;

    public CalendarChangesTracker(Context context) {
        this.context = context;
        this.mp = new MappingsPreferences(context, "calendar");
    }

    @Override
    public void begin(int syncMode, boolean reset) {
        status.clear();
        if (reset) {
            mp.clear();
        } else {
            Map<String, String> all = mp.getAll();
            if (all != null) status.putAll(all);
        }
        super.begin(syncMode, false);
    }

    @Override
    public void end() {
        mp.clear();
        mp.putAll(status);
        super.end();
    }

    @Override
    protected String computeFingerprint(SyncItem item) {
        if (ss == null) {
            try {
                return Integer.toHexString(new CalendarManager(context).load(item.getKey()).hashCode());
            } catch (java.io.IOException e) {
                return "";
            }
        }
        return super.computeFingerprint(item);
    }
}
