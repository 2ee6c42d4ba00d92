/*
 * Shows a hint screen whose text depends on the "src" extra, matched to "contacts" or "calendar"
 * regardless of case. Its button opens CoolWinProblem with the "where" extra set to 1.
 */
package com.zalrelor.android.sync.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.coolwind.R;
import com.zalrelor.android.usermgr.activity.CoolWinProblem;

public class SweetshintDialogAcitivity extends Activity{

	private TextView mContentText;
	private TextView mTitleText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sweet_notification);
		setTitle(R.string.sweet_hints);
		mContentText = (TextView) findViewById(R.id.text);
		mTitleText = (TextView) findViewById(R.id.title_text);
		mTitleText.setText(R.string.sweet_hints);
		String string = getIntent().getStringExtra("src");
		// Any other src value keeps the text defined in the layout.
		if(string.equalsIgnoreCase("contacts")){
			
			mContentText.setText(R.string.contact_guid);
		}else if(string.equalsIgnoreCase("calendar")){
			mContentText.setText(R.string.calendar_guid);
		}

		Button guidbutton =(Button) findViewById(R.id.view_guid);
		guidbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				// The target screen receives "where" as 1 when it is opened from this hint.
				intent.putExtra("where", 1);
				intent.setClass(SweetshintDialogAcitivity.this, CoolWinProblem.class);
				startActivity(intent);
			}
		});
	}


	
}
