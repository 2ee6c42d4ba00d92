package com.zalrelor.uac.android.api.gameassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.selrelia.android.usermgr.jar.UserMgr;
import com.selrelia.android.usermgr.jar.UserMgrCallback;
import com.selrelia.android.usermgr.model.INetUserMgrImpl;
import com.selrelia.android.usermgr.server.UserCentreServer;
import com.zalrelor.uac.android.api.internal.Zalrelor2;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameAssistTest {

    private UserCentreServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = new UserCentreServer(0);
        server.start();
        System.setProperty(INetUserMgrImpl.SERVER_URL_KEY_WORD, server.getUrl());
    }

    @After
    public void tearDown() {
        System.clearProperty(INetUserMgrImpl.SERVER_URL_KEY_WORD);
        server.stop();
    }

    private void await(final CountDownLatch latch) throws Exception {
        assertTrue("no answer", latch.await(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private GameAssistApi api;

    /**
     * Registers and logs the account in; a game's activity asks the app's entry for the assistant of its appId
     * (each appId keeps its first assistant), whose float window's "info" opens the assistant screen.
     */
    private GameAssistContentActivity openAssistant(String account, String appId, int expectedType) throws Exception {
        final CountDownLatch registered = new CountDownLatch(1);
        UserMgr.getUserMgr(context).registerUser(account, "secret7", "1", new UserMgrCallback() {
            public void actionRegisterUser(String message, boolean result) {
                registered.countDown();
            }
        });
        await(registered);
        final CountDownLatch loggedIn = new CountDownLatch(1);
        UserMgr.getUserMgr(context).companyLogin("0001", account, "secret7", new UserMgrCallback() {
            public void actionKyhLogin(String message) {
                loggedIn.countDown();
            }
        });
        await(loggedIn);

        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        api = Zalrelor2.get(game, appId).getGameAssistApi(game);
        api.setIsShowAssist(true);
        // the small button opens the big window; its "info" opens the assistant screen
        GameAssistWindowManager windows = api.mGameAssistWindowManager;
        windows.mSmallWindow.performClick();
        FloatWindowBigView big = windows.mBigWindow;
        long ready = System.currentTimeMillis() + 10000;
        while (!big.isReady) {
            assertTrue("account not answered", System.currentTimeMillis() < ready);
            Thread.sleep(20);
        }
        big.findViewWithTag("uac_float_big_info_ly").performClick();
        Intent open = shadowOf(game).getNextStartedActivity();
        assertNotNull(open);
        assertEquals(expectedType, open.getIntExtra("ACTIVITY_TYPE", 0));
        return Robolectric.buildActivity(GameAssistContentActivity.class, open).setup().get();
    }

    /** The assistant's float window opens its screen with the logged-in user's info from the user centre. */
    @Test
    public void assistantShowsLoggedInUser() throws Exception {
        GameAssistContentActivity screen = openAssistant("13800000007", "1000001", 34);
        TextView name = null;
        long end = System.currentTimeMillis() + 10000;
        while (name == null || name.getText().length() == 0) {
            assertTrue("no user info shown", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            name = (TextView) screen.getWindow().getDecorView().findViewWithTag("uac_gameassist_info_username");
        }
        // the user centre's nickname of the account (its name when none was set)
        assertEquals("13800000007", name.getText().toString());
        api.setIsShowAssist(false);
    }

    /** A temporary account gets the upgrade page; a phone number that is not one shows its error. */
    @Test
    public void upgradePageShowsTheInvalidPhoneMessage() throws Exception {
        GameAssistContentActivity screen = openAssistant("CT0000000001", "1000002", 39);
        shadowOf(Looper.getMainLooper()).idle();
        android.view.View page = screen.getWindow().getDecorView();
        ((TextView) page.findViewWithTag("uac_gameassist_upgrade_input_phone")).setText("12345");
        page.findViewWithTag("uac_gameassist_upgrade_code_bt").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(context.getString(com.android.coolwind.R.string.umgr_error_illigel_username),
                ShadowToast.getTextOfLatestToast());
        api.setIsShowAssist(false);
    }
}
