package com.zalrelor.android.sync.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.android.coolwind.R;
import com.gallavio.stubs.SyncServer;
import com.zalrelor.android.usermgr.activity.CoolWinFeedBack;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {

    @Test
    public void emptyFeedbackIsRefusedAndWrittenFeedbackIsSent() throws Exception {
        SyncServer server = new SyncServer(18081); // the analytics host of zalrelor.properties
        try {
            sendFrom(server);
        } finally {
            server.stop();
        }
    }

    private void sendFrom(SyncServer server) throws Exception {
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        TextView send = (TextView) feedback.findViewById(R.id.zalrelor_common_title_right_text);
        assertEquals(feedback.getString(R.string.zalrelor_send), send.getText().toString());

        send.performClick();
        assertEquals(feedback.getString(R.string.zalrelor_feedback_is_null), ShadowToast.getTextOfLatestToast());

        ((EditText) feedback.findViewById(R.id.beedbackcontent)).setText("Restore lost two contacts");
        send.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(feedback.isProgressDialogShowing());
        // The feedback service keeps the text and the request's fields.
        for (int i = 0; i < 400 && server.feedback().isEmpty(); i++) {
            Thread.sleep(25);
        }
        assertEquals("Restore lost two contacts", server.feedback().get(0).get("descmsg"));
        assertEquals("00", server.feedback().get(0).get("type"));
    }

    /** A character typed past the 200 allowed is taken back: the text stays at 200 and the cursor at its end. */
    @Test
    public void aCharacterTypedPastTheLimitIsTakenBack() {
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        EditText content = (EditText) feedback.findViewById(R.id.beedbackcontent);
        String full = "a".repeat(200);
        content.setText(full);
        content.setSelection(200);
        content.getText().insert(content.getSelectionStart(), "b");
        assertEquals(feedback.getString(R.string.zalrelor_input_max), ShadowToast.getTextOfLatestToast());
        assertEquals(full, content.getText().toString());
        assertEquals(200, content.getSelectionStart());
    }

    /** With a card in, "upload log" starts checked; unchecked by the user, the feedback goes without the log archive. */
    @Test
    public void uncheckedLogBoxSendsNoLogs() throws Exception {
        SyncServer server = new SyncServer(18081);
        try {
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
            CheckBox log = (CheckBox) feedback.findViewById(R.id.log);
            assertTrue(log.isChecked());
            log.performClick();
            ((EditText) feedback.findViewById(R.id.beedbackcontent)).setText("Backup is slow");
            feedback.findViewById(R.id.zalrelor_common_title_right_text).performClick();
            for (int i = 0; i < 400 && server.feedback().isEmpty(); i++) {
                Thread.sleep(25);
            }
            assertEquals("Backup is slow", server.feedback().get(0).get("descmsg"));
            assertFalse(server.feedback().get(0).toString(), server.feedback().get(0).containsKey("file1"));
        } finally {
            server.stop();
        }
    }

    /** The view on screen that shows the word, as its text or over its image, as a user finds it. */
    static View shown(Activity screen, String word) {
        ArrayList<View> found = new ArrayList<View>();
        screen.getWindow().getDecorView().findViewsWithText(found, word,
                View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        for (View view : found) {
            if (word.equals(String.valueOf(view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription()))) {
                return view;
            }
        }
        throw new AssertionError(word + " is not shown");
    }

    /** The account's feedback screen: its title bar's Send refuses an empty text and its Back closes it. */
    @Test
    public void coolWinFeedBackTitleBarSendsAndGoesBack() {
        CoolWinFeedBack feedback = Robolectric.buildActivity(CoolWinFeedBack.class).setup().get();
        shown(feedback, feedback.getString(R.string.cooperation_send)).performClick();
        assertEquals(feedback.getString(R.string.coolwin_feedback_is_null), ShadowToast.getTextOfLatestToast());
        shown(feedback, feedback.getString(R.string.zalrelor_netdisk_btn_text_back)).performClick();
        assertTrue(feedback.isFinishing());
    }

    /** On the account's feedback screen too, unchecking "upload log" sends the feedback without the log archive. */
    @Test
    public void coolWinFeedBackUncheckedLogBoxSendsNoLogs() throws Exception {
        SyncServer server = new SyncServer(18081);
        try {
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            CoolWinFeedBack feedback = Robolectric.buildActivity(CoolWinFeedBack.class).setup().get();
            CheckBox log = (CheckBox) feedback.findViewById(R.id.log);
            assertTrue(log.isChecked());
            log.performClick();
            ((EditText) feedback.findViewById(R.id.beedbackcontent)).setText("Login is slow");
            shown(feedback, feedback.getString(R.string.cooperation_send)).performClick();
            for (int i = 0; i < 400 && server.feedback().isEmpty(); i++) {
                Thread.sleep(25);
            }
            assertEquals("Login is slow", server.feedback().get(0).get("descmsg"));
            assertFalse(server.feedback().get(0).toString(), server.feedback().get(0).containsKey("file1"));
        } finally {
            server.stop();
        }
    }
}
