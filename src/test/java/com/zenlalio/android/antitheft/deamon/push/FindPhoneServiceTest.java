package com.zenlalio.android.antitheft.deamon.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.android.coolwind.R;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.zenlalio.android.antitheft.deamon.DeamonInterface;
import com.zenlalio.android.antitheft.deamon.rcc.bean.TraceLocationBean;
import com.zenlalio.android.antitheft.deamon.rcc.controller.FindPhoneHomeController;
import com.zenlalio.android.antitheft.deamon.rcc.controller.SyncScreenCallback;
import com.zenlalio.android.antitheft.deamon.relative.GuardBusiness;
import com.zenlalio.android.antitheft.deamon.util.ConstUtil;
import com.zenlalio.android.antitheft.deamon.util.FindphoneClassProxyUtil;
import com.zenlalio.android.antitheft.deamon.util.GuardStatusUtil;
import com.zenlalio.android.antitheft.deamon.util.MediaManager;
import com.zenlalio.android.antitheft.deamon.util.SecureIdUtil;
import com.zenlalio.android.antitheft.deamon.view.PromptActivity;
import com.zenlalio.android.antitheft.server.SecurityServer;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The protected phone's side of find-phone: turned on through the login action, then commands a
 * controller queued on the security server reach the phone by the pull (132) and are run.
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
        resetStatic(MediaManager.class, "mInstance");
        GuardBusiness.mSecureId = "";
        GuardBusiness.mGuardStatus = "";
        LocationClient.setDeviceLocation(null);
        server = new SecurityServer(18085);
        app = RuntimeEnvironment.getApplication();
        controller = Robolectric.buildService(FindPhoneService.class).create();
        // the alarm sound the prompt plays
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app,
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    @After
    public void tearDown() throws Exception {
        // requests still on their way finish against a live server, not in the next test
        Thread.sleep(500);
        controller.destroy();
        server.stop();
    }

    @Test
    public void loginTurnsFindPhoneOn() throws Exception {
        turnOn();
        assertEquals("u1", server.getDevice(secureId).uid);
        assertTrue(FindphoneClassProxyUtil.getSharedPrefBooleanValue(app, "cooluac_lgoin_already"));
    }

    @Test
    public void locateCommandReportsFedPositionToLocationHistory() throws Exception {
        turnOn();
        LocationClient.setDeviceLocation(new BDLocation(22.54, 114.05, "Shenzhen"));
        final String cmdId = server.queueCommand(secureId, "1", "");
        pull();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return "0".equals(server.getResult(secureId, cmdId));
            }
        });

        // what the location history screens ask for (request 12)
        final List<?>[] history = new List<?>[1];
        FindPhoneHomeController.getInstance(app).registerScreenCallback(new SyncScreenCallback() {
            @Override
            public void onTraceLocationResult(int cmdType, List list, int cmdId) {
                history[0] = list;
            }
        });
        Map<String, String> param = new HashMap<String, String>();
        param.put("uid", "u1");
        param.put("secureid", secureId);
        FindPhoneHomeController.getInstance(app).sendFindPhoneReq(1, 12, param);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return history[0] != null;
            }
        });
        assertEquals(1, history[0].size());
        TraceLocationBean location = (TraceLocationBean) history[0].get(0);
        assertEquals(22.54, location.latitude, 1e-9);
        assertEquals(114.05, location.longitude, 1e-9);
        assertEquals("Shenzhen", location.address);
    }

    @Test
    public void ringCommandStartsRinging() throws Exception {
        turnOn();
        final String cmdId = server.queueCommand(secureId, "6", "Ring");
        pull();
        Intent prompt = awaitPrompt();
        assertEquals(ConstUtil.COMMAND_ALARM, prompt.getStringExtra(ConstUtil.COMMAND_TYPE));
        Robolectric.buildActivity(PromptActivity.class, prompt).create();
        assertTrue(alarmPlayer().isPlaying());
        await(new Callable<Boolean>() {
            public Boolean call() {
                return "0".equals(server.getResult(secureId, cmdId));
            }
        });
    }

    @Test
    public void messageCommandIsShown() throws Exception {
        turnOn();
        String cmdId = server.queueCommand(secureId, "4", "call 555-0100");
        // this message arrives by push instead of the pull
        Bundle content = new Bundle();
        content.putString("NOTIFICATION_CONTENT", "<rcc><commandId>" + cmdId
                + "</commandId><dataType>4</dataType><text>call 555-0100</text><dataId/></rcc>");
        Intent push = new Intent(ConstUtil.ACTION_NOTIFY_NEW_PUSH);
        push.putExtra("NOTIFICATION_CONTENT", content);
        new FindPhoneDaemonReceiver().onReceive(app, push);
        deliverStartedServices();
        Intent prompt = awaitPrompt();
        Robolectric.buildActivity(PromptActivity.class, prompt).create();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView text = (TextView) dialog.findViewById(R.id.security_find_phone_relative_tomodify_tip);
        assertTrue(text.getText().toString().endsWith("[call 555-0100]"));
    }

    @Test
    public void unknownCommandIsRefused() throws Exception {
        turnOn();
        String cmdId = server.queueCommand(secureId, "99", "x");
        pull();
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            deliverStartedServices();
            Thread.sleep(50);
        }
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(server.getResult(secureId, cmdId));
        assertTrue(server.getRequests().contains("/pull/noexeccmds"));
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

    private Intent awaitPrompt() throws Exception {
        final Intent[] found = new Intent[1];
        await(new Callable<Boolean>() {
            public Boolean call() {
                deliverStartedServices();
                found[0] = shadowOf(app).getNextStartedActivity();
                return found[0] != null;
            }
        });
        assertEquals(PromptActivity.class.getName(), found[0].getComponent().getClassName());
        return found[0];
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

    private static MediaPlayer alarmPlayer() throws Exception {
        Field instance = MediaManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        Field player = MediaManager.class.getDeclaredField("mMediaPlayer");
        player.setAccessible(true);
        return (MediaPlayer) player.get(instance.get(null));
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
