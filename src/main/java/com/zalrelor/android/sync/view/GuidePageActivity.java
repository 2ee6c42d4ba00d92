package com.zalrelor.android.sync.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.coolwind.R;

/**
 * First-run guide that the launcher opens. Leaving it records the launcher's "guide seen" flag,
 * so later starts go straight to the home screen, and opens home as coming from the guide.
 */
public class GuidePageActivity extends Activity {
	static final String PRE_APPLICATION_INFO = "pre_application_info";
	static final String PRE_FORWORD_WITCH = "pre_forword_witchv2";
	static final String HOME_SCREEN = "com.zalrelor.android.sync.view.HomeSyncActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		TextView title = new TextView(this);
		title.setText(R.string.app_name);
		title.setTextSize(28);
		layout.addView(title);
		Button start = new Button(this);
		start.setId(R.id.guide_start_btn);
		start.setText(R.string.guide_start);
		start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getSharedPreferences(PRE_APPLICATION_INFO, Context.MODE_PRIVATE).edit()
						.putString(PRE_FORWORD_WITCH, "1").commit();
				Intent intent = new Intent().setClassName(GuidePageActivity.this, HOME_SCREEN);
				intent.putExtra("from", "flip");
				startActivity(intent);
				finish();
			}
		});
		layout.addView(start);
		setContentView(layout);
	}
}
