package com.zalrelor.android.cooperation.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.coolwind.R;
import com.zalrelor.android.usermgr.activity.AndroidLoginScreen;
import com.selrelia.android.usermgr.jar.UserMgr;

import java.util.HashMap;

/**
 * Dialog shown when the SIM has changed. Confirm opens the login screen with the stored account,
 * while cancel or back just closes.
 */
public class CooperationDialogActivity extends Activity implements View.OnClickListener {

	private TextView mContentText;

	private Button mBtnCancel;

	private Button mBtnOkay;

	private String mContent;

	private String mCancelMsg;

	private String mOkayMsg;

	private TextView mTitleText;
	private String mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.umgr_dialog_activity_layout);
		initView();
		initData();
	}

	private void initData() {

		mTitle = getString(R.string.sim_changed_title);

		mContent = getString(R.string.sim_changed_tip);

		mOkayMsg = getString(R.string.dialog_confirm);
		mCancelMsg = getString(R.string.dialog_cancel);

		mContentText.setText(mContent);

		mTitleText.setText(mTitle);

		// An empty resource string leaves the button label from the layout unchanged.
		if (mCancelMsg != null && !mCancelMsg.equals("")) {
			mBtnCancel.setText(mCancelMsg);
		}

		if (mOkayMsg != null && !mOkayMsg.equals("")) {
			mBtnOkay.setText(mOkayMsg);
		}
	}

	protected void initView() {
		mBtnCancel = (Button) findViewById(R.id.dialog_cancel);
		mBtnOkay = (Button) findViewById(R.id.dialog_okay);
		mContentText = (TextView) findViewById(R.id.text);
		mTitleText = (TextView) findViewById(R.id.title_text);
		mBtnCancel.setOnClickListener(this);
		mBtnOkay.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_cancel:
			onCancel();
			break;
		case R.id.dialog_okay:
			onConfirm();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is handled as cancel, and the key event is still passed on to super.
		if (KeyEvent.KEYCODE_BACK == keyCode) {

			onCancel();
		}

		return super.onKeyDown(keyCode, event);
	}

	private void onCancel() {

		this.finish();
	}

	private void onConfirm() {

		Intent intent = new Intent();

		intent.setClass(this, AndroidLoginScreen.class);

		String account = "";

		HashMap<String, String> uerInfoMap = UserMgr.getUserMgr(
				getApplicationContext()).getUserInfo();

		if (uerInfoMap != null) {
			// The account is empty when there is no user info and null when the map has no
			// "userid". The login screen receives it under "telNumber".
			account = uerInfoMap.get("userid");
		}

		intent.putExtra("telNumber", account);

		// Tells the login screen it was opened because of a SIM change.
		intent.putExtra("LauncherModule", "simChangedType");

		startActivity(intent);

		this.finish();

	}
}
