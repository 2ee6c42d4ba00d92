package com.zalrelor.android.sync.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.android.coolwind.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class GuideAndHelpScreensTest {

    @Test
    public void guideRecordsItsFlagAndOpensHome() {
        GuidePageActivity guide = Robolectric.buildActivity(GuidePageActivity.class).setup().get();
        guide.findViewById(R.id.guide_start_btn).performClick();
        Intent next = Shadows.shadowOf(guide).getNextStartedActivity();
        assertEquals(GuidePageActivity.HOME_SCREEN, next.getComponent().getClassName());
        assertTrue(guide.isFinishing());
        // The launcher reads this flag to skip the guide on later starts.
        String flag = guide.getSharedPreferences("pre_application_info", Context.MODE_PRIVATE)
                .getString("pre_forword_witchv2", "");
        assertTrue(flag.length() > 0);
    }

    @Test
    public void helpListsItsEntriesAndOpensTheIntroduction() {
        ZalrelorHelpActivity help = Robolectric.buildActivity(ZalrelorHelpActivity.class).setup().get();
        ListView list = (ListView) help.findViewById(R.id.coopearion_help_list);
        assertEquals(3, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        Intent next = Shadows.shadowOf(help).getNextStartedActivity();
        assertEquals("com.zalrelor.android.usermgr.activity.CoolWinIntroudce", next.getComponent().getClassName());
        assertEquals("coolwin_introudce", next.getStringExtra("TYPE"));
    }

    @Test
    public void privacyShowsItsText() {
        ZalrelorIntimacyActivity privacy = Robolectric.buildActivity(ZalrelorIntimacyActivity.class).setup().get();
        TextView text = (TextView) privacy.findViewById(R.id.text);
        assertEquals(privacy.getString(R.string.zalrelor_intimacy_data), text.getText().toString());
    }

    @Test
    public void aboutShowsTheVersionAndOpensPrivacyAndHelp() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        String version = ((TextView) about.findViewById(R.id.coolwinversion)).getText().toString();
        assertTrue(version.startsWith(about.getString(R.string.zalrelor_version_is)));
        about.findViewById(R.id.zalrelor_intimacy_layout).performClick();
        assertEquals(ZalrelorIntimacyActivity.class.getName(),
                Shadows.shadowOf(about).getNextStartedActivity().getComponent().getClassName());
        about.findViewById(R.id.zalrelor_login_help_layout).performClick();
        assertEquals(ZalrelorHelpActivity.class.getName(),
                Shadows.shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }
}
