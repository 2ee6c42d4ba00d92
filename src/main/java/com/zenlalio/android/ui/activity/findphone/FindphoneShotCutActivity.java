package com.zenlalio.android.ui.activity.findphone;

import android.os.Bundle;

/**
 * Opens the server page and finishes at once, so this activity shows nothing of its own.
 */
public class FindphoneShotCutActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startServerPage("http://m.cloud.example");
		finish();
	}
}
