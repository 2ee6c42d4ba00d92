/*
 * Shows a help list built from a string-array resource, where tapping an entry opens one of two
 * help activities. onCreate reads the LauncherModule extra before building the UI. The item
 * listener forwards that extra together with a TYPE value. List positions map directly to the
 * constants, so the order of the resource array decides what each row opens.
 */
package com.zalrelor.android.sync.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.coolwind.R;
import com.zalrelor.android.usermgr.activity.CoolWinIntroudce;
import com.zalrelor.android.usermgr.activity.CoolWinProblem;

public class ZalrelorHelpActivity extends BaseActivity{
	
	/**
	 * Row positions in the help list. They must match the order of entries in
	 * cooperation_help_list.
	 */
	private final int BUSSINESS_INTRODUCE=0;
	private final int COUTION_ITEM=1;
	private final int EASY_PROBLEM=2;
	
	/**
	 * Extra key and values sent to CoolWinIntroudce. The first two rows open that same activity
	 * and differ only by this value.
	 */
	private final String KEY_TYPE ="TYPE";
	private final String VALUE_INTROUDCE="coolwin_introudce";
	private final String VALUE_NOTICE="coolwin_notice";
	private final String VALUE_PROBLEM="zalrelor_problem";
	
	String launcherType;
	
	protected ImageView syncBack;
	protected TextView  syncTitle;
	private ListView mListView;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// launcherType is null when the starting intent has no LauncherModule extra, and it is
		// forwarded as given.
		launcherType = intent.getStringExtra("LauncherModule");	
		setBaseContentView(R.layout.zalrelor_help_layout);
		initUI();
	
				
	}

	private void initUI(){
		
		syncBack = (ImageView) findTitleLeftView();
		syncTitle = (TextView)findTitleAbsMiddleView();
	
		syncTitle.setText(getApplicationContext().getString(R.string.zalrelor_help));
		syncBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mListView = (ListView)findViewById(R.id.coopearion_help_list);	
		String[] items = getResources().getStringArray(R.array.cooperation_help_list);
			
		// Each entry is inflated from the setting list item layout, with its text placed in
		// text_description.
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, R.layout.zalrelor_setting_list_item, R.id.text_description, items);
		mListView.setAdapter(arrayAdapter);
		mListView.setOnItemClickListener(itemClickListener);
	
		
	}
	
	/**
	 * This listener is created with the activity, before onCreate runs, but it reads launcherType
	 * only when a row is clicked.
	 */
	private AdapterView.OnItemClickListener itemClickListener= new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			Intent intent = new Intent();
			switch (position) {
			case BUSSINESS_INTRODUCE:
				intent.setClass(ZalrelorHelpActivity.this,CoolWinIntroudce.class);
				intent.putExtra("LauncherModule",launcherType);
				intent.putExtra(KEY_TYPE,VALUE_INTROUDCE);
				startActivity(intent);
				overridePendingTransition(R.anim.zalrelor_cc_push_left_in_new,R.anim.zalrelor_cc_push_left_out_new);
				break;
			case COUTION_ITEM:
				intent.setClass(ZalrelorHelpActivity.this,CoolWinIntroudce.class);
				intent.putExtra("LauncherModule",launcherType);
				intent.putExtra(KEY_TYPE,VALUE_NOTICE);
				startActivity(intent);
				overridePendingTransition(R.anim.zalrelor_cc_push_left_in_new,R.anim.zalrelor_cc_push_left_out_new);
				break;
			// The third row opens CoolWinProblem with neither the launcher module nor a type
			// extra.
			case EASY_PROBLEM:
				intent.setClass(ZalrelorHelpActivity.this,CoolWinProblem.class);
				startActivity(intent);
				overridePendingTransition(R.anim.zalrelor_cc_push_left_in_new,R.anim.zalrelor_cc_push_left_out_new);
				break;
			
			// Positions past 2 do nothing.
			default:
				break;
			}
		}
		
	};
	
}
