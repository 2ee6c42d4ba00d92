/*
 * Two-button dialog screen: Cancel or Back just finishes it, while OK first tries to launch the
 * share screen and then finishes. launchShareScreen sends an implicit intent with the
 * "android.intent.action.cooperation.launch" action and a "from" extra. If starting it throws, for
 * example because no app handles that action, it opens a fixed web page with ACTION_VIEW instead,
 * and only logs an error if that also fails.
 */
package com.zalrelor.android.sync.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.android.coolwind.R;
import com.gallavio.util.Log;

public class ShareGuidDialogActivity extends Activity implements
		View.OnClickListener {

	private Button mBtnCancel;
	private Button mBtnOkay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sync_share_guide_dialog_activity_layout);
		initView();
	}

	protected void initView() {
		mBtnCancel = (Button) findViewById(R.id.dialog_cancel);
		mBtnOkay = (Button) findViewById(R.id.dialog_okay);
		mBtnCancel.setOnClickListener(this);
		mBtnOkay.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.dialog_cancel:
			finishActivity();
			break;
		case R.id.dialog_okay:
			onOkay();
			break;
		default:

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes through the same path as Cancel before default key handling.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			finishActivity();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void onOkay() {
		launchShareScreen();
		// Finishes whether or not either launch succeeded.
		finishActivity();
	}

	private void launchShareScreen() {
		String url =  "http://www.cloudsync.example/client/share_download_guide";
		try {
			Intent intent = new Intent();
			intent.setAction("android.intent.action.cooperation.launch");
			intent.putExtra("from", "zalrelor");
			startActivity(intent);
		} catch (Exception e) {
			try{
				 Uri bbsUri = Uri.parse(url);
				 Intent itent = new Intent(Intent.ACTION_VIEW,bbsUri);
				 // NEW_TASK lets the browser open in its own task rather than in this dialog's.
				 itent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				 startActivity(itent);
			} catch (Exception ex) {
				Log.error("ShareGuidDialogActivity", "launchShareScreen exception, url is: " + url, ex);
			}

		}

	}

	protected void finishActivity() {
		finish();
	}
}
