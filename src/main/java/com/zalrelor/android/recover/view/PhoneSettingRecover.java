/*
 * Always asks for the password before opening PhoneSettingRecoverActivity for a result with
 * request code 106. A wrong password posts 3001, whose handler shows a toast, and a cancel does
 * nothing.
 */
package com.zalrelor.android.recover.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.android.coolwind.R;
import com.zalrelor.android.phonesetting.activity.PhoneSettingRecoverActivity;
import com.zalrelor.android.recover.RecoverUiInteface;

public class PhoneSettingRecover extends BaseRecover {
	
	private static final int REQUEST_LAUNCH_PHONE_SETTING_ACTIVITY = 1000;
	
	private	Context mContext;
	
	public PhoneSettingRecover(Context context) {
		super(context);
		mContext = context;
	}	
	
	/**
	 * mContext must be an Activity, since it is cast to start the screen.
	 */
	public void showPasswordDialog() {
		super.showPasswordDialog(mContext, new RecoverUiInteface() {
			
			@Override
			public void onPasswordOk() {
				Intent it = new Intent(mContext, PhoneSettingRecoverActivity.class);
				((Activity) mContext).startActivityForResult(it, 106);
			}
			
			@Override
			public void onPasswordError() {
				Message msg = messageHandler.obtainMessage();
				msg.what = 3001;
				msg.sendToTarget();
			}
			
			@Override
			public void onPasswordCancel() {
				
			}
		});
	}
	
	/**
	 * Bound to the looper of the constructing thread; only 3001 is acted on.
	 */
	public Handler messageHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			
			switch (msg.what) {
			case 3001:
				Toast.makeText(mContext, mContext.getString(R.string.server_password_error_failed), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
}
