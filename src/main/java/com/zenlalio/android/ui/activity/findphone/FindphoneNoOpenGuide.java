/*
 * Guard guide screen that, when created, copies login data from the Intent extras uid, sid and
 * account into shared preferences under cooluac_open_id, cooluac_session_id and cool_account. The
 * first two are the keys FindphoneModeSelectActivity reads to decide whether the user is logged
 * in.
 */
package com.zenlalio.android.ui.activity.findphone;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.android.coolwind.R;
import com.zenlalio.android.antitheft.deamon.log.Log;
import com.zenlalio.android.antitheft.deamon.util.FindphoneClassProxyUtil;

public class FindphoneNoOpenGuide extends BaseActivity implements View.OnClickListener{
	private static final String TAG = "FindphoneNoOpenGuide";
	private Context mContext;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.security_find_phone_guide);
		
		setActionBarTitle(R.string.security_title_phone_guard);
		mContext = this.getApplicationContext();
		
		Log.i(TAG, "========================FindphoneNoOpenGuide onCreate==============");
		
		String userid = getIntent().getStringExtra("uid");
		String sessionid = getIntent().getStringExtra("sid");
		String account = getIntent().getStringExtra("account");
		
		Log.i(TAG, "onCreate,userid = " + userid 
				+ ";account = " + account);
		
		// Preferences are written only when uid is non-empty, which leaves any earlier stored
		// login untouched. When written, sid and account are stored as given, even if null.
		if (userid == null || TextUtils.isEmpty(userid)) {
			//do nothing
		} else {
			FindphoneClassProxyUtil.setSharedStringPrefValue(mContext, "cooluac_open_id", userid);
			FindphoneClassProxyUtil.setSharedStringPrefValue(mContext, "cooluac_session_id", sessionid);
			FindphoneClassProxyUtil.setSharedStringPrefValue(mContext, "cool_account", account);
		}

	}

	@Override
	public void onClick(View v) {
	}

}
