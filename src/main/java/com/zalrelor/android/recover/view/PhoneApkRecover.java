/*
 * Opens the app-package restore screen, optionally after a password prompt. A correct password, or
 * no check at all, starts ApkRecoverActivity for a result with request code 1001, which the
 * hosting Activity receives. A wrong password posts 3001 to messageHandler, which shows a toast.
 */
package com.zalrelor.android.recover.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.android.coolwind.R;
import com.zalrelor.android.recover.RecoverUiInteface;
import com.zalrelor.android.sync.view.ApkRecoverActivity;

public class PhoneApkRecover extends BaseRecover {

	private static final int REQUEST_LAUNCH_PHONE_APK_ACTIVITY = 1001;

	private Context mContext;

	public PhoneApkRecover(Context context) {
		super(context);
		mContext = context;
	}

	/**
	 * mContext must be an Activity, since it is cast to start the screen; cancelling the prompt
	 * does nothing.
	 */
	public void showPasswordDialog(boolean bool) {

		if (bool) {
			super.showPasswordDialog(mContext, new RecoverUiInteface() {

				@Override
				public void onPasswordCancel() {

				}

				@Override
				public void onPasswordError() {
					Message msg = messageHandler.obtainMessage();
					msg.what = 3001;
					msg.sendToTarget();
				}

				@Override
				public void onPasswordOk() {
					Intent it = new Intent(mContext, ApkRecoverActivity.class);
					((Activity) mContext)
							.startActivityForResult(it, REQUEST_LAUNCH_PHONE_APK_ACTIVITY);
				}
			});
		} else {
			Intent it = new Intent(mContext, ApkRecoverActivity.class);
			((Activity) mContext).startActivityForResult(it, REQUEST_LAUNCH_PHONE_APK_ACTIVITY);
		}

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
