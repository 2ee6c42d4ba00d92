/*
 * Shows the help menu as a list built from a string array, using the alternate layout and row
 * style when the LauncherModule extra is 1. A tap on the first or second row opens
 * CoolWinIntroudce with a TYPE extra naming the page and the launcher value forwarded. The third
 * row opens CoolWinProblem, and any other row does nothing.
 */
package com.zalrelor.android.usermgr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.coolwind.R;
import com.zalrelor.android.sync.view.BaseActivity;

public class CoolWinHelpActivity extends BaseActivity {


	private static final String KEY_TYPE = "TYPE";
	protected ImageView syncBack;
	protected TextView syncTitle;

	private ListView mListView;
	
	private String launcherType;

	
	/**
	 * These are the row positions the click listener handles, so they must follow the order of
	 * entries in the help string array.
	 */
	final private int BUSSINESS_INTRODUCE = 0;
	
	final private int COUTION_ITEM = 1;
	
	final private int EASY_PROBLEM = 2;
	
	/**
	 * Values for the TYPE extra, which CoolWinIntroudce matches without regard to case.
	 */
	final private String VALUE_INTROUDCE = "coolwin_introudce";
	final private String VALUE_NOTICE = "coolwin_notice";
	final private String VALUE_PROBLEM = "coolwin_problem";
	
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		launcherType = getIntent().getStringExtra("LauncherModule");

		// The emptiness check keeps equals from running on a missing extra.
		if (!TextUtils.isEmpty(launcherType)
				&& launcherType
						.equals("1")) {
			setBaseContentView(R.layout.umgr_start_help_layout);
		} else {
			setBaseContentView(R.layout.umgr_help_layout);
		}

		initUI();
	}
	
	
	private void initUI(){
		
		// The title bar views come from BaseActivity after setBaseContentView has placed the
		// layout, so this must run after onCreate sets the content.
		this.syncBack = (ImageView) findTitleLeftView();
		this.syncTitle = (TextView) findTitleAbsMiddleView();
		syncTitle.setText(getString(R.string.coolwin_help));
        syncBack.setOnClickListener(new View.OnClickListener() {
  			@Override
  			public void onClick(View v) {
  				finish();
  			}
          });
		
		mListView = (ListView)findViewById(R.id.coopearion_help_list);
		
		String[] arrays = getResources().getStringArray(R.array.cooperation_help_list);
		if (!TextUtils.isEmpty(launcherType)
				&& launcherType.equals("1")) {
			this.mListView.setAdapter(new ArrayAdapter(this,
					R.layout.umgr_start_setting_list_item,
					R.id.text_description, arrays));
		} else {
			this.mListView.setAdapter(new ArrayAdapter(this,
					R.layout.umgr_setting_list_item,
					R.id.text_description, arrays));
		}
		this.mListView.setOnItemClickListener(itemClickListener);
		
		
	}
	
	
	private android.widget.AdapterView.OnItemClickListener itemClickListener = new android.widget.AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent i = new Intent();
			switch(position){
				case BUSSINESS_INTRODUCE:
					i.setClass(CoolWinHelpActivity.this,
							CoolWinIntroudce.class);
					// The launcher value is forwarded so the opened page picks the same layout
					// variant.
					i.putExtra(
							"LauncherModule",
							launcherType);
					i.putExtra(KEY_TYPE, VALUE_INTROUDCE);
					startActivity(i);
					break;
				case COUTION_ITEM:
					i.setClass(CoolWinHelpActivity.this,
							CoolWinIntroudce.class);
					i.putExtra(
							"LauncherModule",
							launcherType);
					i.putExtra(KEY_TYPE, VALUE_NOTICE);
					startActivity(i);
					break;
				case EASY_PROBLEM:
					// This row starts CoolWinProblem with no extras.
					i.setClass(CoolWinHelpActivity.this, CoolWinProblem.class);
					startActivity(i);
					break;
				default:
						break;
			}
		}
		
	};	
}
