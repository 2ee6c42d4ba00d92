package com.zenlalio.android.ui.activity.findphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.coolwind.R;
import com.selrelia.android.usermgr.jar.UserMgr;
import com.selrelia.android.usermgr.jar.UserMgrCallback;
import com.selrelia.android.usermgr.model.INetUserMgrImpl;
import com.selrelia.android.usermgr.server.UserCentreServer;
import com.zalrelor.android.recover.server.RecoveryTestSupport;
import com.zalrelor.android.sync.casi.ISyncService;
import com.zalrelor.android.sync.casi.SyncService;
import com.zenlalio.android.antitheft.deamon.DeamonInterface;
import com.zenlalio.android.antitheft.deamon.push.FindPhoneService;
import com.zenlalio.android.antitheft.deamon.rcc.controller.FindPhoneHomeController;
import com.zenlalio.android.antitheft.deamon.relative.GuardBusiness;
import com.zenlalio.android.antitheft.deamon.util.ConstUtil;
import com.zenlalio.android.antitheft.deamon.util.FindphoneClassProxyUtil;
import com.zenlalio.android.antitheft.deamon.util.SecureIdUtil;
import com.zenlalio.android.antitheft.deamon.view.PromptActivity;
import com.zenlalio.android.antitheft.server.SecurityServer;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Find-phone turned on, then from the device list the remote-control panel rings the phone and
 * sends it a message: the commands go through the security server and the phone's pull. Its wipe
 * asks for the account password first; its photo row lists the photos the phone reported.
 */
@RunWith(RobolectricTestRunner.class)
public class RemotePanelTest {

    private SecurityServer server;
    private Application app;
    private ServiceController<FindPhoneService> phone;

    @Before
    public void setUp() throws Exception {
        for (Class<?> type : new Class<?>[] {DeamonInterface.class, FindPhoneHomeController.class}) {
            Field f = type.getDeclaredField("mInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
        GuardBusiness.mSecureId = "";
        server = new SecurityServer(18085);
        app = RuntimeEnvironment.getApplication();
        phone = Robolectric.buildService(FindPhoneService.class).create();
    }

    @After
    public void tearDown() throws Exception {
        // requests still on their way finish against a live server, not in the next test
        Thread.sleep(500);
        phone.destroy();
        server.stop();
    }

    /** Find-phone turned on for the account, then its remote panel opened from the device list. */
    private PhoneTeleControlActivity openPanel(String uid, String sid) throws Exception {
        Intent login = new Intent(FindPhoneService.ACTION_OBTAIN_SECURE_ID);
        login.putExtra(ConstUtil.COOLUAC_OPEN_ID, uid);
        login.putExtra(ConstUtil.COOLUAC_SESSION_ID, sid);
        phone.withIntent(login).startCommand(0, 1);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return FindphoneClassProxyUtil.getSharedPrefBooleanValue(app, "cooluac_lgoin_already");
            }
        });
        drain();

        // the bound phones, as the login screen opens them
        Intent list = new Intent(app, BindDeviceListActivity.class);
        list.putExtra("uid", uid);
        list.putExtra("sid", sid);
        BindDeviceListActivity devices =
                Robolectric.buildActivity(BindDeviceListActivity.class, list).setup().get();
        final ListView listView =
                (ListView) devices.findViewById(R.id.security_find_phone_bind_device_listview);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return listView.getAdapter().getCount() == 1;
            }
        });
        listView.performItemClick(null, 0, 0);
        Intent panelIntent = shadowOf(devices).getNextStartedActivity();
        assertEquals(SecureIdUtil.getSecureId(app), panelIntent.getStringExtra(ConstUtil.PHONE_SECUREID));
        return Robolectric.buildActivity(PhoneTeleControlActivity.class, panelIntent).setup().get();
    }

    @Test
    public void panelRingsAndTextsThePhone() throws Exception {
        PhoneTeleControlActivity panel = openPanel("u1", "s1");
        String secureId = SecureIdUtil.getSecureId(app);
        // opening the panel already asks for the phone's location (request 14)
        GridView grid = (GridView) panel.findViewById(R.id.security_find_phone_telecontrol_gridview);
        grid.performItemClick(null, 3, 3); // ring
        awaitCommand(secureId, "6");
        // the phone's next heartbeat pulls the command and rings
        assertEquals(ConstUtil.COMMAND_ALARM, pulledPrompt().getStringExtra(ConstUtil.COMMAND_TYPE));

        grid.performItemClick(null, 2, 2); // message
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.security_password)).setText("call 555-0100");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitCommand(secureId, "4");
        Intent shown = pulledPrompt();
        assertEquals(ConstUtil.COMMAND_SHOW, shown.getStringExtra(ConstUtil.COMMAND_TYPE));
        assertEquals("call 555-0100", shown.getStringExtra(ConstUtil.MESSAGE_CONTENT));

    }

    /** The panel's photo row lists the photos the phone reported (request 131); a tap opens one. */
    @Test
    public void photoRowListsReportedPhotos() throws Exception {
        // the home has bound the sync service, whose find-phone bridge hears the controller's results too
        ((ISyncService) Robolectric.buildService(SyncService.class).create().get().onBind(null)).getRcc();
        final PhoneTeleControlActivity panel = openPanel("u1", "s1");
        final String secureId = SecureIdUtil.getSecureId(app);
        GridView grid = (GridView) panel.findViewById(R.id.security_find_phone_telecontrol_gridview);
        for (final int n : new int[] {1, 2}) {
            await(() -> !panel.isSendingCmd());
            grid.performItemClick(null, 0, 0); // take a photo
            await(() -> new java.util.ArrayList<>(server.getDevice(secureId).commands).stream().filter(c -> "7".equals(c.get("cmdtype"))).count() == n);
            // the camera shadow takes no picture: the phone's report of one is made here
            String cmdId = server.getDevice(secureId).commands.get(server.getDevice(secureId).commands.size() - 1).get("cmdid");
            DeamonInterface.getInstance(app).reportTakePhotoResult(cmdId, "cGhvdG8=", "0");
            await(() -> "0".equals(server.getResult(secureId, cmdId)));
        }
        grid.performItemClick(null, 6, 6); // photos
        PhotoHistoryActivity photos = Robolectric.buildActivity(PhotoHistoryActivity.class,
                shadowOf(panel).getNextStartedActivity()).setup().get();
        final ListView list = (ListView) photos.findViewById(R.id.security_find_phone_photo_history_listview);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() == 2);
        list.getAdapter().getView(0, null, list).findViewById(R.id.security_find_thumbnail_photo_image).performClick();
        Intent zoom = shadowOf(photos).getNextStartedActivity();
        assertEquals(ImageViewZoomActivity.class.getName(), zoom.getComponent().getClassName());
        assertEquals(server.getDevice(secureId).photos.get(0).get("originalUrl"), zoom.getStringExtra("FileURL"));
    }

    /** Wiping the phone asks for the account password, which the user centre checks, then sends the wipe. */
    @Test
    public void wipeAsksForTheAccountPassword() throws Exception {
        UserCentreServer users = new UserCentreServer(0);
        users.start();
        System.setProperty(INetUserMgrImpl.SERVER_URL_KEY_WORD, users.getUrl());
        RecoveryTestSupport.pointHostAt("passport.example", users.getPort());
        try {
            final CountDownLatch in = new CountDownLatch(1);
            UserMgr.getUserMgr(app).registerUser("13500000001", "wipe11", "1", new UserMgrCallback() {
                public void actionRegisterUser(String message, boolean result) {
                    UserMgr.getUserMgr(app).companyLogin("0001", "13500000001", "wipe11", this);
                }
                public void actionKyhLogin(String message) {
                    in.countDown();
                }
            });
            assertTrue(in.await(10, TimeUnit.SECONDS));
            java.util.Map<String, String> user = UserMgr.getUserMgr(app).getUserInfo();
            PhoneTeleControlActivity panel = openPanel(user.get("serverid"), user.get("session"));
            GridView grid = (GridView) panel.findViewById(R.id.security_find_phone_telecontrol_gridview);
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                if (Integer.valueOf(R.drawable.security_find_phone_clean_info_1)
                        .equals(((java.util.Map<?, ?>) grid.getAdapter().getItem(i)).get("img"))) {
                    grid.performItemClick(null, i, i);
                }
            }
            final String wrong = app.getString(R.string.security_find_phone_password_wrong);
            enterPassword("wipe12");
            await(new Callable<Boolean>() {
                public Boolean call() {
                    return wrong.equals(ShadowToast.getTextOfLatestToast());
                }
            });
            enterPassword("wipe11");
            final String prompt = app.getString(R.string.security_findphone_delete_data_prompt);
            await(new Callable<Boolean>() {
                public Boolean call() {
                    TextView tip = (TextView) ShadowAlertDialog.getLatestAlertDialog()
                            .findViewById(R.id.security_find_phone_relative_tomodify_tip);
                    return tip != null && prompt.equals(tip.getText().toString());
                }
            });
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            awaitCommand(SecureIdUtil.getSecureId(app), "3");
        } finally {
            RecoveryTestSupport.pointHostAt("passport.example", 18082);
            System.clearProperty(INetUserMgrImpl.SERVER_URL_KEY_WORD);
            users.stop();
        }
    }

    /** With the account service out of reach, the wipe's password check tells that nothing was sent. */
    @Test
    public void wipeTellsWhenThePasswordCannotBeChecked() throws Exception {
        int closed;
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        RecoveryTestSupport.pointHostAt("passport.example", closed);
        try {
            PhoneTeleControlActivity panel = openPanel("u1", "s1");
            GridView grid = (GridView) panel.findViewById(R.id.security_find_phone_telecontrol_gridview);
            grid.performItemClick(null, 4, 4); // wipe
            enterPassword("wipe11");
            final String notSent = app.getString(R.string.findphone_msg_sended_failed);
            await(() -> notSent.equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            RecoveryTestSupport.pointHostAt("passport.example", 18082);
        }
    }

    /** Types the password into the panel's password dialog and confirms. */
    private static void enterPassword(String password) {
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.security_password)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private void awaitCommand(final String secureId, final String type) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                for (java.util.Map<String, String> cmd : new java.util.ArrayList<>(server.getDevice(secureId).commands)) {
                    if (type.equals(cmd.get("cmdtype"))) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /** The prompt the phone opens for what its heartbeat pulled. */
    private Intent pulledPrompt() throws Exception {
        phone.withIntent(new Intent(ConstUtil.ACTION_HEART_BEAT)).startCommand(0, 2);
        final Intent[] prompt = new Intent[1];
        await(new Callable<Boolean>() {
            public Boolean call() {
                drain();
                Intent next;
                while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                    if (PromptActivity.class.getName().equals(next.getComponent().getClassName())) {
                        prompt[0] = next;
                    }
                }
                return prompt[0] != null;
            }
        });
        return prompt[0];
    }

    /** Hands the phone's service what was started for it (Robolectric only records startService). */
    private void drain() {
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getComponent() != null
                    && FindPhoneService.class.getName().equals(started.getComponent().getClassName())) {
                phone.get().onStartCommand(started, 0, 3);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            drain();
            Thread.sleep(50);
        }
    }
}
