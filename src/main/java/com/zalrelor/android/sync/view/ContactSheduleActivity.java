package com.zalrelor.android.sync.view;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * The repeated-contacts screen (the more menu's screen 108): it hosts ContactSheduleFragment, which
 * lists the repeated contacts, merges them and answers RESULT_OK once they are merged.
 */
public class ContactSheduleActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new ContactSheduleFragment()).commit();
		}
	}
}
