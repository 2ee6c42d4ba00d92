package com.zalrelor.android.usermgr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.coolwind.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** About's help row opens the help menu; its rows open the notice and the FAQ, which show their texts and questions. */
@RunWith(RobolectricTestRunner.class)
public class HelpScreensTest {

	@Test
	public void helpRowsOpenTheirScreens() {
		CoolWinAboutScreen about = Robolectric.buildActivity(CoolWinAboutScreen.class).setup().get();
		about.findViewById(R.id.coolwin_login_help_layout).performClick();
		CoolWinHelpActivity help = Robolectric.buildActivity(CoolWinHelpActivity.class,
				Shadows.shadowOf(about).getNextStartedActivity()).setup().get();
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
		CoolWinProblem faq = Robolectric.buildActivity(CoolWinProblem.class,
				Shadows.shadowOf(help).getNextStartedActivity()).setup().get();
		ExpandableListView questions = faq.getExpandableListView();
		String[] asked = faq.getResources().getStringArray(R.array.coolyou_problem_array);
		assertTrue(questions.getChildCount() > 0);
		for (int i = 0; i < questions.getChildCount(); i++) {
			TextView row = (TextView) questions.getChildAt(i).findViewById(R.id.content);
			assertEquals(asked[i], row.getText().toString());
		}
	}
}
