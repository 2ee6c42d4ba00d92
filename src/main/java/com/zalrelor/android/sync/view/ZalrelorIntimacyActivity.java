package com.zalrelor.android.sync.view;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.coolwind.R;

/**
 * The privacy statement that the about screen opens.
 */
public class ZalrelorIntimacyActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.zalrelor_introudce_layout);
		((TextView) findTitleMiddleView()).setText(R.string.zalrelor_intimacy);
		((TextView) findViewById(R.id.text)).setText(R.string.zalrelor_intimacy_data);
		findTitleLeftView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
