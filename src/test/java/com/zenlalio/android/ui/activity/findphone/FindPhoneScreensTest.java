package com.zenlalio.android.ui.activity.findphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.coolwind.R;
import com.zenlalio.android.antitheft.deamon.DeamonInterface;
import com.zenlalio.android.antitheft.deamon.rcc.controller.FindPhoneHomeController;
import com.zenlalio.android.antitheft.deamon.relative.GuardBusiness;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;

/** The controller's older find-phone screens, each started as the panel starts it. */
@RunWith(RobolectricTestRunner.class)
public class FindPhoneScreensTest {

    private static final String LOST_PHONE = "13812345678";

    private SecurityServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        for (Class<?> type : new Class<?>[] {DeamonInterface.class, FindPhoneHomeController.class}) {
            Field f = type.getDeclaredField("mInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
        GuardBusiness.mSecureId = "";
        GuardBusiness.mGuardNum1 = "";
        server = new SecurityServer(18085);
        app = RuntimeEnvironment.getApplication();
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
    }

    @After
    public void tearDown() throws Exception {
        // requests still on their way finish against a live server, not in the next test
        Thread.sleep(500);
        server.stop();
    }

    @Test
    public void smsKeywordCommandIsTextedToLostPhone() {
        FindphoneRelativeActivity activity =
                Robolectric.buildActivity(FindphoneRelativeActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.security_find_phone_relative_activity_phonenum))
                .setText(LOST_PHONE);
        activity.findViewById(R.id.security_find_phone_relative_switcher_tip7).performClick();
        activity.findViewById(R.id.security_find_phone_relative_activity_sendsms_bt).performClick();

        ShadowSmsManager.TextSmsParams sms =
                shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals(LOST_PHONE, sms.getDestinationAddress());
        assertEquals("防盗锁机", sms.getText());
    }

    @Test
    public void smsCommandToInvalidNumberIsNotSent() {
        FindphoneRelativeActivity activity =
                Robolectric.buildActivity(FindphoneRelativeActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.security_find_phone_relative_activity_phonenum))
                .setText("12345");
        activity.findViewById(R.id.security_find_phone_relative_switcher_tip7).performClick();
        activity.findViewById(R.id.security_find_phone_relative_activity_sendsms_bt).performClick();

        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
    }

    @Test
    public void trustedNumberIsStoredThenDevicesListed() {
        FindphoneRelativeAddNumActivity activity =
                Robolectric.buildActivity(FindphoneRelativeAddNumActivity.class).setup().get();
        // skipping asks first; cancelled, the number is entered after all
        activity.findViewById(R.id.security_find_phone_relative_skip).performClick();
        AlertDialog skip = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(skip.isShowing());
        skip.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ((EditText) activity.findViewById(R.id.security_find_phone_relative_guard_edit))
                .setText(LOST_PHONE);
        activity.findViewById(R.id.security_find_phone_relative_confirm).performClick();

        GuardBusiness.readGuardInfo(app);
        assertEquals(LOST_PHONE, GuardBusiness.mGuardNum1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BindDeviceListActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void operationHistoryListsExecutedCommand() throws Exception {
        final String secureId = server.addDevice("imei-1", "Lost phone", "u1");
        final String cmdId = server.queueCommand(secureId, "6", "");
        // the lost phone reports that it rang (request 127)
        SecureIdUtil.setSecureId(app, secureId);
        DeamonInterface.getInstance(app).reportRingResult(cmdId, "0");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return "0".equals(server.getResult(secureId, cmdId));
            }
        });

        Intent intent = new Intent(app, FindphoneHistoryOperationActivity.class);
        intent.putExtra("secureId", secureId);
        intent.putExtra("UserId", "u1");
        intent.putExtra("SessionId", "s1");
        intent.putExtra("deviceName", "Lost phone");
        FindphoneHistoryOperationActivity activity = Robolectric.buildActivity(
                FindphoneHistoryOperationActivity.class, intent).setup().get();
        final ListView list =
                (ListView) activity.findViewById(R.id.security_findphone_operation_records_listview);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == 1;
            }
        });
        // the row tells that the command was carried out
        TextView result = (TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.security_operate_type_result_tv);
        assertTrue(result.getText().toString()
                .endsWith(activity.getString(R.string.security_findphone_result_execute_success)));
    }

    @Test
    public void olderPhotoHistoryLoadsTheRestOfThePhotos() throws Exception {
        final String secureId = server.addDevice("860000000000001", "Lost phone", "u1");
        SecureIdUtil.setSecureId(app, secureId);
        // the lost phone has reported ten photos (request 131)
        for (int i = 0; i < 10; i++) {
            final String cmdId = server.queueCommand(secureId, "7", "");
            DeamonInterface.getInstance(app).reportTakePhotoResult(cmdId, "cGhvdG8=", "0");
            await(new Callable<Boolean>() {
                public Boolean call() {
                    return "0".equals(server.getResult(secureId, cmdId));
                }
            });
        }

        Intent intent = new Intent(app, PhotoHistoryActivityOld.class);
        intent.putExtra("photoCount", 10);
        intent.putExtra("currentOperationID", "860000000000001");
        intent.putExtra("userId", "u1");
        intent.putExtra("deviceName", "Lost phone");
        PhotoHistoryActivityOld activity =
                Robolectric.buildActivity(PhotoHistoryActivityOld.class, intent).setup().get();
        final ListView list =
                (ListView) activity.findViewById(R.id.security_find_phone_photo_history_listview);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() == 6;
            }
        });
        // "load more" at the foot of the list brings the other four
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() - list.getFooterViewsCount() == 10;
            }
        });
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
