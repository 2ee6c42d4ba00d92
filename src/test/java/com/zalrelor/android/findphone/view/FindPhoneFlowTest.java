package com.zalrelor.android.findphone.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.account.user.storage.UserInfoStorage;
import com.android.coolwind.R;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.selrelia.android.usermgr.jar.UserMgr;
import com.selrelia.android.usermgr.jar.UserMgrCallback;
import com.selrelia.android.usermgr.model.INetUserMgrImpl;
import com.selrelia.android.usermgr.server.UserCentreServer;
import com.zalrelor.android.sync.casi.SyncService;
import com.zalrelor.android.sync.view.biz.AndroidDisplayManager;
import com.zalrelor.android.sync.view.biz.HomeSyncController;
import com.zenlalio.android.antitheft.deamon.DeamonInterface;
import com.zenlalio.android.antitheft.deamon.http.ServerHosts;
import com.zenlalio.android.antitheft.deamon.push.FindPhoneService;
import com.zenlalio.android.antitheft.deamon.rcc.controller.FindPhoneHomeController;
import com.zenlalio.android.antitheft.deamon.relative.GuardBusiness;
import com.zenlalio.android.antitheft.deamon.util.ConstUtil;
import com.zenlalio.android.antitheft.deamon.util.MediaManager;
import com.zenlalio.android.antitheft.deamon.util.SecureIdUtil;
import com.zenlalio.android.antitheft.deamon.view.PromptActivity;
import com.zenlalio.android.antitheft.server.SecurityServer;
import com.zenlalio.android.ui.activity.findphone.LocationTraceActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Find-phone from the home's entry 17: the find-phone home, bound to the sync service, turns
 * find-phone on; then its typed message and the commands queued on the security server reach the
 * phone and run, and the find-phone home's buttons, counts, unread marks, device list, history pages
 * and trace frequency show what the server and the user left.
 */
@RunWith(RobolectricTestRunner.class)
public class FindPhoneFlowTest {

    private SecurityServer server;
    private UserCentreServer centre;
    private Application app;
    private ServiceController<FindPhoneService> phone;

    @After
    public void tearDown() throws Exception {
        // requests still on their way finish against a live server
        Thread.sleep(500);
        server.stop();
        centre.stop();
        System.clearProperty(INetUserMgrImpl.SERVER_URL_KEY_WORD);
        // the hosts are read again from zalrelor.properties
        Field props = ServerHosts.class.getDeclaredField("sProps");
        props.setAccessible(true);
        props.set(null, null);
    }

    @Test
    public void homeTurnsFindPhoneOnThenQueuedCommandsRun() throws Exception {
        // the find-phone singletons keep the application of the test that made them
        for (Class<?> type : new Class<?>[] {HomeSyncController.class, DeamonInterface.class,
                FindPhoneHomeController.class, MediaManager.class}) {
            Field f = type.getDeclaredField("mInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
        GuardBusiness.mSecureId = "";
        GuardBusiness.mGuardStatus = "";
        server = new SecurityServer(0);
        // the find-phone hosts of zalrelor.properties point at this server's free port
        Method props = ServerHosts.class.getDeclaredMethod("props");
        props.setAccessible(true);
        for (String host : new String[] {"security.cloud.example", "security.vendor.example", "sync.cloudservice.example"}) {
            ((Properties) props.invoke(null)).setProperty("findphone.host." + host, "http://127.0.0.1:" + server.getPort());
        }
        app = RuntimeEnvironment.getApplication();
        // the phone's IMEI names it to the security server and the user centre
        shadowOf(app.getSystemService(TelephonyManager.class)).setImei(0, "860000000000001");
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
        // the account is signed in on the user centre, which lists its phones
        centre = new UserCentreServer(0);
        centre.start();
        System.setProperty(INetUserMgrImpl.SERVER_URL_KEY_WORD, centre.getUrl());
        final CountDownLatch signedIn = new CountDownLatch(2);
        UserMgrCallback signIn = new UserMgrCallback() {
            public void actionRegisterUser(String message, boolean result) {
                signedIn.countDown();
                UserMgr.getUserMgr(app).companyLogin("0001", "13600000001", "pw", this);
            }

            public void actionKyhLogin(String message) {
                signedIn.countDown();
            }
        };
        UserMgr.getUserMgr(app).registerUser("13600000001", "pw", "1", signIn);
        assertTrue(signedIn.await(10, TimeUnit.SECONDS));
        UserInfoStorage.getInstance().putString(app, UserInfoStorage.KEY_SERVER_ID, "u1");
        UserInfoStorage.getInstance().putString(app, UserInfoStorage.KEY_SESSION_ID, "s1");
        // the platform would start the sync service on bind: here it is built and its binder handed in
        Intent bind = new Intent("com.zalrelor.android.sync.casi.SyncService").setPackage(app.getPackageName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, SyncService.class),
                Robolectric.buildService(SyncService.class).create().get().onBind(bind));

        // the app's home has bound the sync service before its entry 17 is tapped, so the find-phone
        // home's count requests go out and share the daemon's one request thread with the switch
        final Field rcc = HomeSyncController.class.getDeclaredField("mRcc");
        rcc.setAccessible(true);
        await(() -> rcc.get(HomeSyncController.getInstance(app)) != null);
        new AndroidDisplayManager(app).showScreen(app, 17, new Bundle());
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(FindPhoneHomeActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<FindPhoneHomeActivity> homeScreen = Robolectric.buildActivity(FindPhoneHomeActivity.class, intent).setup();
        final FindPhoneHomeActivity home = homeScreen.get();
        // find-phone is not on yet: the page offers to start it
        assertEquals(View.VISIBLE, home.findViewById(R.id.findphone_first_startup_layout).getVisibility());
        home.findViewById(R.id.findphone_startup_btn).performClick();
        await(() -> home.findViewById(R.id.findphone_first_startup_layout).getVisibility() == View.GONE);
        final String secureId = SecureIdUtil.getSecureId(app);
        assertTrue(server.getRequests().contains("/secure/start"));
        assertTrue(server.getRequests().contains("/secure/bind"));
        assertEquals("u1", server.getDevice(secureId).uid);

        phone = Robolectric.buildService(FindPhoneService.class).create();
        // the prompt of each command plays the alarm
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app,
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // message: typed in the home's dialog; the phone's heartbeat pulls it and shows it in the prompt's dialog
        home.findViewById(R.id.req_send_text_layout).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ask.findViewById(R.id.enter_guard_psw_edit)).setText("call 555-0100");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> server.getDevice(secureId).commands.size() == 1);
        phone.get().onStartCommand(new Intent(ConstUtil.ACTION_HEART_BEAT), 0, 2);
        Robolectric.buildActivity(PromptActivity.class, awaitStarted(PromptActivity.class)).create();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = (TextView) dialog.findViewById(R.id.security_find_phone_relative_tomodify_tip);
        assertTrue(text.getText().toString().endsWith("[call 555-0100]"));

        // locate: the fed position goes back to the server and shows in the location history
        LocationClient.setDeviceLocation(new BDLocation(22.54, 114.05, "Shenzhen"));
        final String locate = push(secureId, "1", "");
        await(() -> "0".equals(server.getResult(secureId, locate)));
        Intent history = new Intent(app, LocationTraceActivity.class);
        history.putExtra("currentOperationPhoneSecureID", secureId);
        history.putExtra("userId", "u1");
        history.putExtra("sessionId", "s1");
        history.putExtra("deviceName", "phone");
        LocationTraceActivity trace = Robolectric.buildActivity(LocationTraceActivity.class, history).setup().get();
        final ListView list = (ListView) trace.findViewById(R.id.findphone_location_trace_listView);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        TextView address = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.trace_location_addr_tv);
        assertEquals("Shenzhen", address.getText().toString());

        // ring: the prompt plays the alarm
        push(secureId, "6", "Ring");
        Robolectric.buildActivity(PromptActivity.class, awaitStarted(PromptActivity.class)).create();
        Field instance = MediaManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        Field player = MediaManager.class.getDeclaredField("mMediaPlayer");
        player.setAccessible(true);
        assertTrue(((MediaPlayer) player.get(instance.get(null))).isPlaying());

        // a command type the phone does not know is refused: nothing runs, nothing is reported
        String unknown = push(secureId, "99", "x");
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) {
            drain();
            Thread.sleep(50);
        }
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(server.getResult(secureId, unknown));

        phone.destroy();
        phone = null;

        // the find-phone home's photo button: the request's result comes back and clears the sending flag
        home.findViewById(R.id.req_take_photo_layout).performClick();
        assertTrue(home.isSendingCmd());
        await(() -> !home.isSendingCmd());
        List<Map<String, String>> commands = server.getDevice(secureId).commands;
        final String photo = commands.get(commands.size() - 1).get("cmdid");
        assertEquals("7", commands.get(commands.size() - 1).get("cmdtype"));
        // the server's new-result notices ask the home for its counts: a photo more than before marks it unread
        TextView homeRecords = home.findViewById(R.id.req_guard_opration_record_count_tv);
        home.onFindPhoneNewResult(BaseFindPhoneActivity.mDeviceId, 0);
        await(() -> !"0".equals(homeRecords.getText().toString()));
        // the camera shadow takes no picture, so the phone is left out: its report of one is made here
        DeamonInterface.getInstance(app).reportTakePhotoResult(photo, Base64.encodeToString(new byte[] {1}, Base64.NO_WRAP), "0");
        await(() -> "0".equals(server.getResult(secureId, photo)));
        home.onFindPhoneNewResult(BaseFindPhoneActivity.mDeviceId, 0);
        await(() -> home.findViewById(R.id.unread_photo_iv).getVisibility() == View.VISIBLE);

        // opened again, the home shows the server's counts: one photo, four commands done
        homeScreen.pause().stop().destroy();
        FindPhoneHomeActivity again = Robolectric.buildActivity(FindPhoneHomeActivity.class, intent).setup().get();
        TextView photos = again.findViewById(R.id.req_guard_photo_list_count_tv);
        TextView records = again.findViewById(R.id.req_guard_opration_record_count_tv);
        // its first counts may come back before it listens: the server's new-result notice asks again
        again.onFindPhoneNewResult(BaseFindPhoneActivity.mDeviceId, 0);
        await(() -> "1".equals(photos.getText().toString()) && "4".equals(records.getText().toString()));
        // and keeps the photo marked unread
        assertEquals(View.VISIBLE, again.findViewById(R.id.unread_photo_iv).getVisibility());

        // its device list shows the account's phones under their heading
        again.findViewById(R.id.find_phone_device_list_button).performClick();
        Intent listIntent = awaitStarted(FindPhoneDeviceListActivity.class);
        FindPhoneDeviceListActivity devices = Robolectric.buildActivity(FindPhoneDeviceListActivity.class, listIntent).setup().get();
        ListView deviceList = devices.findViewById(R.id.listview);
        await(() -> deviceList.getAdapter() != null && deviceList.getAdapter().getCount() == 2);
        assertEquals(app.getString(R.string.login_device_list), ((TextView) deviceList.getAdapter()
                .getView(0, null, deviceList).findViewById(R.id.tip)).getText().toString());
        assertEquals(android.os.Build.DEVICE, ((TextView) deviceList.getAdapter().getView(1, null, deviceList)
                .findViewById(R.id.name)).getText().toString());
        // picking this phone leaves the home on it: its ring reaches this phone on the server
        deviceList.getAdapter().getView(1, null, deviceList).performClick();
        shadowOf(again).receiveResult(listIntent, shadowOf(devices).getResultCode(), shadowOf(devices).getResultIntent());
        int sent = server.getDevice(secureId).commands.size();
        again.findViewById(R.id.req_ringing_layout).performClick();
        await(() -> server.getDevice(secureId).commands.size() == sent + 1);
        assertEquals("6", server.getDevice(secureId).commands.get(sent).get("cmdtype"));

        // its history pages list what the server holds
        again.findViewById(R.id.findphone_photo_list_layout).performClick();
        ListView photoList = open(PhotoHistoryActivity.class).findViewById(R.id.findphone_photo_history_listview);
        await(() -> rows(photoList) == 1);
        again.findViewById(R.id.findphone_operate_records_layout).performClick();
        ListView recordList = open(OperationRecordActivity.class).findViewById(R.id.findphone_operation_records_listview);
        await(() -> rows(recordList) == 4);
        TextView newest = recordList.getAdapter().getView(recordList.getHeaderViewsCount(), null, recordList)
                .findViewById(R.id.operate_type_result_tv);
        assertEquals(app.getString(R.string.findphone_type_take_photo) + " "
                + app.getString(R.string.findphone_result_execute_success), newest.getText().toString());
        // location trace: off, so it is started first; the map page fetches the trace, its list shows it
        again.findViewById(R.id.findphone_location_trace_layout).performClick();
        open(LaunchLocationTraceActivity.class).findViewById(R.id.findphone_launch_trace_btn).performClick();
        BaiduMapActivity map = open(BaiduMapActivity.class);
        await(() -> HomeSyncController.getInstance(app).getTraceLocationsInfo(BaseFindPhoneActivity.mDeviceId) != null);
        map.findViewById(R.id.common_title_right_text).performClick();
        com.zalrelor.android.findphone.view.LocationTraceActivity traceScreen =
                open(com.zalrelor.android.findphone.view.LocationTraceActivity.class);
        ListView traceList = traceScreen.findViewById(R.id.findphone_location_trace_listView);
        assertEquals(1, rows(traceList));
        assertEquals("Shenzhen", ((TextView) traceList.getAdapter().getView(traceList.getHeaderViewsCount(), null,
                traceList).findViewById(R.id.trace_location_addr_tv)).getText().toString());
        assertTrue(HomeSyncController.getInstance(app).isDeviceTraceEnable(BaseFindPhoneActivity.mDeviceId));

        // its frequency: every 5 minutes picked and kept, on the server and on the frequency screen
        traceScreen.findViewById(R.id.common_title_right_img).performClick();
        Intent frequency = awaitStarted(TraceLocationFraquenceSet.class);
        TraceLocationFraquenceSet set = Robolectric.buildActivity(TraceLocationFraquenceSet.class, frequency).setup().get();
        ListView rates = set.findViewById(R.id.findphone_trace_frequence_listView);
        rates.getAdapter().getView(rates.getHeaderViewsCount(), null, rates).performClick();
        set.findViewById(R.id.common_title_left_img).performClick();
        shadowOf(traceScreen).receiveResult(frequency, shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());
        await(() -> "5".equals(server.getDevice(secureId).uprate));
        set = Robolectric.buildActivity(TraceLocationFraquenceSet.class, frequency).setup().get();
        rates = set.findViewById(R.id.findphone_trace_frequence_listView);
        assertTrue(((RadioButton) rates.getAdapter().getView(rates.getHeaderViewsCount(), null, rates)
                .findViewById(R.id.trace_frequence_item_radiobutton)).isChecked());
    }

    /** Queues a command on the server and pushes it as the push client broadcasts it. */
    private String push(String secureId, String type, String text) {
        String cmdId = server.queueCommand(secureId, type, text);
        Bundle content = new Bundle();
        content.putString("NOTIFICATION_CONTENT", "<rcc><commandId>" + cmdId + "</commandId><dataType>" + type
                + "</dataType><text>" + text + "</text><dataId/></rcc>");
        Intent push = new Intent(ConstUtil.ACTION_NOTIFY_NEW_PUSH);
        push.putExtra("NOTIFICATION_CONTENT", content);
        app.sendBroadcast(push);
        drain();
        return cmdId;
    }

    private Intent awaitStarted(Class<?> type) throws Exception {
        final Intent[] found = new Intent[1];
        await(() -> (found[0] = shadowOf(app).getNextStartedActivity()) != null
                && type.getName().equals(found[0].getComponent().getClassName()));
        return found[0];
    }

    private <T extends Activity> T open(Class<T> type) throws Exception {
        return Robolectric.buildActivity(type, awaitStarted(type)).setup().get();
    }

    private static int rows(ListView list) {
        return list.getAdapter() == null ? 0
                : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Hands the phone's service what was started for it (Robolectric only records startService). */
    private void drain() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (phone != null && started.getComponent() != null
                    && FindPhoneService.class.getName().equals(started.getComponent().getClassName())) {
                phone.get().onStartCommand(started, 0, 3);
            }
        }
    }

    private void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            drain();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }
}
