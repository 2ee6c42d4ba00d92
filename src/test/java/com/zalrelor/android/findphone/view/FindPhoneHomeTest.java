package com.zalrelor.android.findphone.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;

import com.android.coolwind.R;

import com.zalrelor.android.sync.view.biz.AndroidDisplayManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Home screen entry 17 is the find-phone home page. */
@RunWith(RobolectricTestRunner.class)
public class FindPhoneHomeTest {

    @Test
    public void homeEntry17OpensFindPhoneHome() {
        Application app = RuntimeEnvironment.getApplication();
        // the phone's IMEI names it to the find-phone service
        shadowOf(app.getSystemService(TelephonyManager.class)).setImei(0, "860000000000001");
        new AndroidDisplayManager(app).showScreen(app, 17, new Bundle());
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(FindPhoneHomeActivity.class.getName(), intent.getComponent().getClassName());
        FindPhoneHomeActivity home =
                Robolectric.buildActivity(FindPhoneHomeActivity.class, intent).setup().get();
        // find-phone is not on yet: the page offers to start it
        assertEquals(View.VISIBLE, home.findViewById(R.id.findphone_first_startup_layout).getVisibility());
    }
}
