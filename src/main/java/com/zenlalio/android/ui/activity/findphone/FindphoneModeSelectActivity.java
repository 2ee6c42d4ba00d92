/*
 * Offers two ways to find a lost phone. Tapping the first option reads the stored open id and
 * session id from shared preferences. If either is null or empty it opens LoginZalrelorAccount
 * with guardstatus true, otherwise BindDeviceListActivity with is_setting_start true. The second
 * option opens FindphoneRelativeActivity, and the help view has no action.
 */
package com.zenlalio.android.ui.activity.findphone;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.android.coolwind.R;
import com.zenlalio.android.antitheft.deamon.log.Log;
import com.zenlalio.android.antitheft.deamon.util.FindphoneClassProxyUtil;

public class FindphoneModeSelectActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = "FindphoneModeSelectActivity";
   
	
	/**
	 * Both fields are read from preferences on each tap of the first option rather than in
	 * onCreate, so a login completed in between is seen.
	 */
	private String sessionId = null;
    private String userId = null;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setBaseContentView(R.layout.security_find_phone_find_lose_phone);
		
		setActionBarTitle(R.string.security_find_lose_phone_string);

	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.security_find_phone_method_select1){
			userId = FindphoneClassProxyUtil.getSharedStringPrefValue(mContext,
					"cooluac_open_id");
			sessionId = FindphoneClassProxyUtil.getSharedStringPrefValue(mContext,
					"cooluac_session_id");
			if (userId == null || TextUtils.isEmpty(userId) || sessionId == null || TextUtils.isEmpty(sessionId)) {
				Log.i(TAG, "zalrelor have not login!!!!");
				Intent intent = new Intent(FindphoneModeSelectActivity.this, LoginZalrelorAccount.class);
				Bundle mbundle = new Bundle();
				mbundle.putBoolean("guardstatus", true);
                intent.putExtras(mbundle);
				startActivity(intent);
			} else {
				Log.i(TAG, "zalrelor have been login");
				Intent intent = new Intent(FindphoneModeSelectActivity.this, BindDeviceListActivity.class);
				Bundle mbundle = new Bundle();
				mbundle.putBoolean("is_setting_start", true);
				intent.putExtras(mbundle);
				startActivity(intent);
			}
		}
		else if(v.getId() == R.id.security_find_phone_method_select2){
			startActivity(new Intent(FindphoneModeSelectActivity.this, FindphoneRelativeActivity.class));
		}
		else if(v.getId() == R.id.security_guard_help){
		}
		
	}
}
