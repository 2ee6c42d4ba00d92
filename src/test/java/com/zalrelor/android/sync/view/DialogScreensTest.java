package com.zalrelor.android.sync.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.android.coolwind.R;
import com.zalrelor.android.sync.business.Lock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class DialogScreensTest {

    @Test
    public void syncStrategyDialogShowsItsQuestionAndAnswersSync() {
        Intent intent = new Intent().putExtra("KEY_NAME", "contacts").putExtra("KEY_TITLE", "Contacts changed")
                .putExtra("KEY_CONTENT", "Sync them now?");
        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
        assertEquals("Sync them now?", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        dialog.findViewById(R.id.button1).performClick();
        // The monitor strategy waiting on this lock reads the answer.
        assertEquals("sync", Lock.get("MonitorStrategy"));
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void syncStrategyDialogWithoutContentCloses() {
        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class).setup().get();
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void shareGuideOkayOpensTheShareScreen() {
        ShareGuidDialogActivity share = Robolectric.buildActivity(ShareGuidDialogActivity.class).setup().get();
        share.findViewById(R.id.dialog_okay).performClick();
        Intent next = Shadows.shadowOf(share).getNextStartedActivity();
        assertEquals("android.intent.action.cooperation.launch", next.getAction());
        assertTrue(share.isFinishing());
    }

    @Test
    public void hintShowsTheContactGuide() {
        Intent intent = new Intent().putExtra("src", "contacts");
        SweetshintDialogAcitivity hint = Robolectric.buildActivity(SweetshintDialogAcitivity.class, intent).setup().get();
        assertEquals(hint.getString(R.string.sweet_hints), ((TextView) hint.findViewById(R.id.title_text)).getText().toString());
        assertEquals(hint.getString(R.string.contact_guid), ((TextView) hint.findViewById(R.id.text)).getText().toString());
        hint.findViewById(R.id.view_guid).performClick();
        Intent next = Shadows.shadowOf(hint).getNextStartedActivity();
        assertEquals("com.zalrelor.android.usermgr.activity.CoolWinProblem", next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("where", 0));
    }
}
