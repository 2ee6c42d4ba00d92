/*
 * Shows a dialog-style screen anchored to the bottom of the display. Its title, message and button
 * labels come from intent extras. The user's choice, "sync" or "cancel", is stored under the
 * "MonitorStrategy" key through Lock, then that key is unlocked and the screen closes. onCreate
 * inflates the layout, binds and styles the views in initView, and only then fills them in
 * initData. If the name or content extra is empty, the screen closes without writing anything to
 * Lock.
 */
package com.zalrelor.android.sync.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.android.coolwind.R;
import com.zalrelor.android.sync.business.Lock;

public class DialogActivity extends SyncBaseActivity implements
		View.OnClickListener{
	private Button mBtnCancel;//取消
	private Button mBtnOkay;//同步
	private TextView mContentText;
	private TextView mTitleText;
	private String mContent;
	private String mTitle;
	private String mOkayMsg;
	private String mCancelMsg;
	private String mSourceName;
	
	/**
	 * These are the extra keys a launcher must use. KEY_NAME and KEY_CONTENT must be non-empty, or
	 * the screen closes at once.
	 */
	private static final String KEY_NAME = "KEY_NAME";
	private static final String KEY_TITLE = "KEY_TITLE";
	private static final String KEY_CONTENT = "KEY_CONTENT";
	private static final String KEY_OKMSG = "KEY_OKMSG";
	private static final String KEY_CANCELMSG = "KEY_CANCELMSG";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zalrelor_activity_dialog_rigo);
		// initView must run first, because initData writes into the views that initView looks up.
		initView();
		initData();
	}
	
	private void initData() {
		Intent intent = getIntent();
		mSourceName = intent.getStringExtra(KEY_NAME);
		mTitle = intent.getStringExtra(KEY_TITLE);
		mContent = intent.getStringExtra(KEY_CONTENT);
		mOkayMsg = intent.getStringExtra(KEY_OKMSG);
		mCancelMsg = intent.getStringExtra(KEY_CANCELMSG);
		
		// TextUtils.isEmpty treats both null and "" as empty, and on this path no Lock value is
		// written.
		if(TextUtils.isEmpty(mSourceName) || TextUtils.isEmpty(mContent)) {
			finishActivity();
		} else {
			mContentText.setText(mContent);
			mTitleText.setText(mTitle);
			// A null or "" label keeps the layout's default button text, so only non-empty extras
			// replace it.
			if (null != mCancelMsg && !mCancelMsg.equals("")) {
				mBtnCancel.setText(mCancelMsg);
			}
			if (null != mOkayMsg && !mOkayMsg.equals("")) {
				mBtnOkay.setText(mOkayMsg);
			}
		}
	}

	protected void initView(){
		mBtnCancel = (Button) findViewById(R.id.button2);
        mBtnOkay= (Button) findViewById(R.id.button1);
        mContentText = (TextView)findViewById(R.id.message);
        mTitleText = (TextView)findViewById(R.id.alertTitle);
        mBtnCancel.setOnClickListener(this);
        mBtnOkay.setOnClickListener(this);
        
        Window window = getWindow();
        WindowManager.LayoutParams attributes= window.getAttributes();
        // The window spans the full width and fits its content in height, with the content behind
        // dimmed at half strength. Bottom gravity then turns it into a sheet at the foot of the
        // screen.
        attributes.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
        attributes.dimAmount = 0.5F;
        window.setAttributes(attributes);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        Display display = window.getWindowManager().getDefaultDisplay();

        if (display.getHeight() > display.getWidth()) {
            window.setAttributes(attributes);
        }
        window.setGravity(Gravity.BOTTOM);
	}

	@Override
	public void onClick(View v) {
		// button2 is cancel and button1 is sync; any other id is ignored.
		switch(v.getId()) {
		case R.id.button2://取消
			onCancel();
			break;
		case R.id.button1://同步
			onSync();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back counts as cancel, so the key ends with "cancel". Every key, Back included, still
		// goes on to the default handling.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			onCancel();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void onCancel() {//取消
		// The value is stored before the key is unlocked, so it is already in place at the moment
		// of release.
		Lock.put("MonitorStrategy", "cancel");
		Lock.unlock("MonitorStrategy");
		finishActivity();
	}

	private void onSync() {//确定
		Lock.put("MonitorStrategy", "sync");
		Lock.unlock("MonitorStrategy");
		finishActivity();
	}
	
	protected void finishActivity() {
		finish();
	}
}
