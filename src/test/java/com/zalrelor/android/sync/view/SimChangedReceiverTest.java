package com.zalrelor.android.sync.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;

import com.zalrelor.android.sync.view.biz.SimChangedReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class SimChangedReceiverTest {

    @Test
    public void loadedSimStartsTheSimChangeJob() {
        Application app = RuntimeEnvironment.getApplication();
        // the application's start may have started its auto-sync service first
        Shadows.shadowOf(app).clearStartedServices();
        new SimChangedReceiver().onReceive(app,
                new Intent("android.intent.action.SIM_STATE_CHANGED").putExtra("ss", "LOADED"));
        Intent started = Shadows.shadowOf(app).getNextStartedService();
        assertEquals("com.zalrelor.android.sync.SimChanged", started.getAction());
        assertEquals(app.getPackageName(), started.getPackage());
    }

    @Test
    public void otherSimStatesStartNothing() {
        Application app = RuntimeEnvironment.getApplication();
        // the application's start may have started its auto-sync service first
        Shadows.shadowOf(app).clearStartedServices();
        new SimChangedReceiver().onReceive(app,
                new Intent("android.intent.action.SIM_STATE_CHANGED").putExtra("ss", "ABSENT"));
        new SimChangedReceiver().onReceive(app,
                new Intent("yulong.provider.Telephony.DUAL_PB_PARAM_ON_ICC_ACTION").putExtra("state", 0));
        assertNull(Shadows.shadowOf(app).getNextStartedService());
    }
}
