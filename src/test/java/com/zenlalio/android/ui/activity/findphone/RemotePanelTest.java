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

import com.android.coolwind.R;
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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Find-phone turned on, then from the device list the remote-control panel rings the phone and
 * sends it a message: the commands go through the security server and the phone's pull. Its wipe
 * asks for the account password first.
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

    @Test
    public void panelRingsAndTextsThePhone() throws Exception {
        Intent login = new Intent(FindPhoneService.ACTION_OBTAIN_SECURE_ID);
        login.putExtra(ConstUtil.COOLUAC_OPEN_ID, "u1");
        login.putExtra(ConstUtil.COOLUAC_SESSION_ID, "s1");
        phone.withIntent(login).startCommand(0, 1);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return FindphoneClassProxyUtil.getSharedPrefBooleanValue(app, "cooluac_lgoin_already");
            }
        });
        String secureId = SecureIdUtil.getSecureId(app);
        drain();

        // the bound phones, as the login screen opens them
        Intent list = new Intent(app, BindDeviceListActivity.class);
        list.putExtra("uid", "u1");
        list.putExtra("sid", "s1");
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
        assertEquals(secureId, panelIntent.getStringExtra(ConstUtil.PHONE_SECUREID));

        PhoneTeleControlActivity panel =
                Robolectric.buildActivity(PhoneTeleControlActivity.class, panelIntent).setup().get();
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

        grid.performItemClick(null, 4, 4); // wipe
        EditText password = (EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.security_password);
        assertEquals(app.getString(R.string.security_clean_info_pass_tip), password.getHint().toString());
    }

    private void awaitCommand(final String secureId, final String type) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                for (java.util.Map<String, String> cmd : server.getDevice(secureId).commands) {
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
