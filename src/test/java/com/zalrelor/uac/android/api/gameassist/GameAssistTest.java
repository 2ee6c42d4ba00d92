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

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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
    private Activity game;
    private ActivityController<GameAssistContentActivity> assistScreen;

    /**
     * Registers and logs the account in; a game's activity asks the app's entry for the assistant of its appId
     * (each appId keeps its first assistant, made with config when one is given) and opens its float window.
     */
    private FloatWindowBigView openFloatWindow(String account, String appId, GameAssistConfig config) throws Exception {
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

        game = Robolectric.buildActivity(Activity.class).setup().get();
        api = config == null ? Zalrelor2.get(game, appId).getGameAssistApi(game)
                : Zalrelor2.get(game, appId).getGameAssistApi(game, config);
        api.setIsShowAssist(true);
        // the small button opens the big window
        GameAssistWindowManager windows = api.mGameAssistWindowManager;
        windows.mSmallWindow.performClick();
        FloatWindowBigView big = windows.mBigWindow;
        long ready = System.currentTimeMillis() + 10000;
        while (!big.isReady) {
            assertTrue("account not answered", System.currentTimeMillis() < ready);
            Thread.sleep(20);
        }
        return big;
    }

    /** The float window's "info" opens the assistant screen. */
    private GameAssistContentActivity openAssistant(String account, String appId, int expectedType) throws Exception {
        openFloatWindow(account, appId, null).findViewWithTag("uac_float_big_info_ly").performClick();
        Intent open = shadowOf(game).getNextStartedActivity();
        assertNotNull(open);
        assertEquals(expectedType, open.getIntExtra("ACTIVITY_TYPE", 0));
        assistScreen = Robolectric.buildActivity(GameAssistContentActivity.class, open).setup();
        return assistScreen.get();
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

    /** The forum entry opens the forum address the game configured. */
    @Test
    public void forumOpensTheConfiguredAddress() throws Exception {
        GameAssistConfig config = new GameAssistConfig();
        config.setmGameForumUrl("http://forum.game.example/board");
        openFloatWindow("13800000008", "1000003", config).findViewWithTag("uac_float_big_forum_ly").performClick();
        assertEquals("http://forum.game.example/board", shadowOf(game).getNextStartedActivity().getStringExtra("url"));
        api.setIsShowAssist(false);
    }

    /** A temporary account binds the phone it types, and closing the page while the code countdown runs is safe. */
    @Test
    public void upgradeBindsTheTypedPhoneAndClosesDuringTheCountdown() throws Exception {
        GameAssistContentActivity screen = openAssistant("CT0000000002", "1000004", 39);
        shadowOf(Looper.getMainLooper()).idle();
        android.view.View page = screen.getWindow().getDecorView();
        ((TextView) page.findViewWithTag("uac_gameassist_upgrade_input_phone")).setText("13800000009");
        page.findViewWithTag("uac_gameassist_upgrade_code_bt").performClick();
        long end = System.currentTimeMillis() + 10000;
        while (server.lastCode("13800000009") == null) {
            assertTrue("no code sent", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        ((TextView) page.findViewWithTag("uac_gameassist_upgrade_input_code")).setText(server.lastCode("13800000009"));
        ((TextView) page.findViewWithTag("uac_gameassist_upgrade_input_pwd")).setText("secret8");
        ((TextView) page.findViewWithTag("uac_gameassist_upgrade_input_confirm_pwd")).setText("secret8");
        page.findViewWithTag("uac_gameassist_upgrade_submit").performClick();
        // after the binding the page logs in with the phone and shows how that went
        while (ShadowToast.shownToastCount() == 0) {
            assertTrue("no answer to the upgrade", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("13800000009", server.account("CT0000000002").bindTel);
        page.findViewWithTag("uac_gameassist_upgrade_head_iv").performClick();
        assistScreen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the countdown's next ticks
        api.setIsShowAssist(false);
    }
}
