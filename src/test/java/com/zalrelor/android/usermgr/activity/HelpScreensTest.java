package com.zalrelor.android.usermgr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.android.coolwind.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Help menu rows open the introduction, notice and FAQ screens, which show their texts. */
@RunWith(RobolectricTestRunner.class)
public class HelpScreensTest {

	@Test
	public void helpRowsOpenTheirScreens() {
		CoolWinHelpActivity help = Robolectric.buildActivity(CoolWinHelpActivity.class).setup().get();
		ListView list = (ListView) help.findViewById(R.id.coopearion_help_list);
		list.performItemClick(null, 1, 1);
		Intent next = Shadows.shadowOf(help).getNextStartedActivity();
		assertEquals(CoolWinIntroudce.class.getName(), next.getComponent().getClassName());

		CoolWinIntroudce notice = Robolectric.buildActivity(CoolWinIntroudce.class, next).setup().get();
		TextView title = (TextView) notice.findViewById(R.id.common_abs_titile_middle_text);
		TextView content = (TextView) notice.findViewById(R.id.content);
		assertEquals(notice.getString(R.string.coolwin_notice), title.getText().toString());
		assertTrue(content.getText().toString().startsWith(notice.getString(R.string.coolwin_notice_content1)));

		list.performItemClick(null, 2, 2);
		assertEquals(CoolWinProblem.class.getName(),
				Shadows.shadowOf(help).getNextStartedActivity().getComponent().getClassName());
	}
}
