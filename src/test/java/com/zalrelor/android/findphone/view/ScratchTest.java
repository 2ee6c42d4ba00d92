package com.zalrelor.android.findphone.view;

import android.app.Activity;
import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScratchTest {
    void open(Class<? extends Activity> c) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
        Robolectric.buildActivity(c, i).setup();
    }
    @Test public void devices() { open(FindPhoneDeviceListActivity.class); }
    @Test public void trace() { open(LocationTraceActivity.class); }
    @Test public void ops() { open(OperationRecordActivity.class); }
    @Test public void photos() { open(PhotoHistoryActivity.class); }
    @Test public void launch() { open(LaunchLocationTraceActivity.class); }
    @Test public void freq() { open(TraceLocationFraquenceSet.class); }
    @Test public void map() { open(BaiduMapActivity.class); }
}
