package com.zalrelor.android.sync.view;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.ListView;

import com.zalrelor.android.sync.provider.SyncHistoryProvider;
import com.zalrelor.android.sync.provider.preferences.SyncRecordBean;
import com.zalrelor.android.sync.provider.preferences.SyncRecordPreferences;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SyncRecordActivityTest {

    @Test
    public void historyListsTheStoredContactSyncUnderItsDay() {
        Robolectric.setupContentProvider(SyncHistoryProvider.class, "com.zalrelor.android.sync.history");
        Context context = RuntimeEnvironment.getApplication();
        SyncRecordBean record = new SyncRecordBean();
        record.setSyncType("contacts");
        record.setSyncBeginTime(System.currentTimeMillis() - 5000);
        record.setSyncEndTime(System.currentTimeMillis());
        record.setLocalAddNumber(2);
        record.setSyncStatus("200");
        new SyncRecordPreferences(context, "sync_records").setList(Collections.singletonList(record));

        SyncRecordActivity history = Robolectric.buildActivity(SyncRecordActivity.class).setup().get();
        ListView list = (ListView) history.findViewById(android.R.id.list);
        // One day header and the record itself.
        assertEquals(2, list.getAdapter().getCount());
    }
}
