package com.zenlalio.android.ui.activity.findphone;

import android.os.Bundle;

import com.android.coolwind.R;

/**
 * Static help page that only sets its layout and title.
 */
public class GuardHelpActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.security_find_phone_guard_help);
		setActionBarTitle(R.string.security_find_phone_guard_help_title);
	}

}
