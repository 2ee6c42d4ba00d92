package com.zenlalio.android.antitheft.deamon.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Intent;
import android.os.Looper;

import com.baidu.location.LocationClient;
import com.zenlalio.android.antitheft.deamon.DeamonInterface;
import com.zenlalio.android.antitheft.deamon.rcc.controller.FindPhoneHomeController;
import com.zenlalio.android.antitheft.deamon.relative.GuardBusiness;
import com.zenlalio.android.antitheft.deamon.util.ConstUtil;
import com.zenlalio.android.antitheft.deamon.util.FindphoneClassProxyUtil;
import com.zenlalio.android.antitheft.deamon.util.GuardStatusUtil;
import com.zenlalio.android.antitheft.deamon.util.SecureIdUtil;
import com.zenlalio.android.antitheft.server.SecurityServer;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/**
 * The protected phone's side of find-phone: turned on through the login action, then commands a
 * controller queued on the security server reach the phone by the pull (132) and are run.
 * FindPhoneFlowTest covers turning on from the home and the locate, ring, message and unknown commands.
 */
@RunWith(RobolectricTestRunner.class)
public class FindPhoneServiceTest {

    private SecurityServer server;
    private Application app;
    private ServiceController<FindPhoneService> controller;
    private String secureId;

    @Before
    public void setUp() throws Exception {
        resetStatic(DeamonInterface.class, "mInstance");
        resetStatic(FindPhoneHomeController.class, "mInstance");
        GuardBusiness.mSecureId = "";
        GuardBusiness.mGuardStatus = "";
        LocationClient.setDeviceLocation(null);
        server = new SecurityServer(18085);
        app = RuntimeEnvironment.getApplication();
        controller = Robolectric.buildService(FindPhoneService.class).create();
    }

    @After
    public void tearDown() throws Exception {
        // requests still on their way finish against a live server, not in the next test
        Thread.sleep(500);
        controller.destroy();
        server.stop();
    }

    @Test
    public void locateWithoutFixReportsFailure() throws Exception {
        turnOn();
        final String cmdId = server.queueCommand(secureId, "1", "");
        pull();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return "1".equals(server.getResult(secureId, cmdId));
            }
        });
        assertTrue(server.getDevice(secureId).locations.isEmpty());
    }

    @Test
    public void eraseCommandIsReportedThenWipes() throws Exception {
        turnOn();
        final String cmdId = server.queueCommand(secureId, "3", "");
        pull();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return "0".equals(server.getResult(secureId, cmdId));
            }
        });
        boolean wiped = false;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            wiped |= ConstUtil.ACTION_RECOVERY.equals(i.getAction());
        }
        assertTrue(wiped);
    }

    @Test
    public void stolenMarkPutsPhoneInGuardMode() throws Exception {
        turnOn();
        server.getDevice(secureId).stolen = "1";
        pull();
        final KeyguardManager keyguard = app.getSystemService(KeyguardManager.class);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return keyguard.isKeyguardLocked();
            }
        });
        assertEquals("1", GuardStatusUtil.getGuardStatus(app));
    }

    @Test
    public void phoneInGuardModeBeatsEveryHalfHourAfterReboot() throws Exception {
        turnOn();
        server.getDevice(secureId).stolen = "1";
        pull();
        final KeyguardManager keyguard = app.getSystemService(KeyguardManager.class);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return keyguard.isKeyguardLocked();
            }
        });
        controller.withIntent(new Intent(ConstUtil.ACTION_BOOT_COMPLETED)).startCommand(0, 4);
        ScheduledAlarm heartBeat = shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        assertEquals(30 * 60 * 1000L, heartBeat.getIntervalMs());
    }

    private void turnOn() throws Exception {
        Intent login = new Intent(FindPhoneService.ACTION_OBTAIN_SECURE_ID);
        login.putExtra(ConstUtil.COOLUAC_OPEN_ID, "u1");
        login.putExtra(ConstUtil.COOLUAC_SESSION_ID, "s1");
        controller.withIntent(login).startCommand(0, 1);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return FindphoneClassProxyUtil.getSharedPrefBooleanValue(app, "cooluac_lgoin_already");
            }
        });
        secureId = SecureIdUtil.getSecureId(app);
        assertNotNull(server.getDevice(secureId));
        deliverStartedServices();
        shadowOf(app).clearStartedServices();
    }

    /** The heartbeat that makes the phone pull its commands. */
    private void pull() {
        controller.withIntent(new Intent(ConstUtil.ACTION_HEART_BEAT)).startCommand(0, 2);
    }

    /** Hands the service what was started for it (Robolectric only records startService). */
    private void deliverStartedServices() {
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getComponent() != null
                    && FindPhoneService.class.getName().equals(started.getComponent().getClassName())) {
                controller.get().onStartCommand(started, 0, 3);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void resetStatic(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, null);
    }

    private void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            deliverStartedServices();
            Thread.sleep(50);
        }
    }
}
