package com.zalrelor.android.sync.view;

import android.os.Bundle;

import com.android.coolwind.R;

/**
 * Details of one cloud contact, opened from the cloud contact list with the contact in the
 * "mContact" extra; CloudContactDetailFragment, named by the layout, reads and shows it.
 */
public class CloudContactDetailActivity extends BaseFregmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.zalrelor_cc_sync_cloudcontactdetail_layout);
	}
}
