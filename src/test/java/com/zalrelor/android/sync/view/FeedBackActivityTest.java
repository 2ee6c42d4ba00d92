package com.zalrelor.android.sync.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.android.coolwind.R;
import com.gallavio.stubs.SyncServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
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
}
