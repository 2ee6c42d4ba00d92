/*
 * Bookmark sync screen built on BaseSyncActivity. It registers for "bookmark" sync callbacks in
 * onCreate and unregisters them in onDestroy. A tap on the start button opens the allow-sync
 * dialog, and onAllowSync then calls the shared sync with the "bookmark" source. The
 * data-management row opens the server page; the recovery row is hidden.
 */
package com.zalrelor.android.sync.view;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.coolwind.R;
import com.zalrelor.android.sync.view.interfaces.SyncCallback;

/**
 * 
 *  webmark sync view controller
 */

public class BookmarkSyncActivity extends BaseSyncActivity implements View.OnClickListener, SyncCallback {
	private RelativeLayout mRpcLayout;
	private RelativeLayout mCsblayout;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be in place before initView looks up the rows and the base views.
        setBaseContentView(R.layout.sync_bookmark_layout);
        super.initBaseData();
        registerCallback("bookmark");
        initView();
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterCallback("bookmark");
	}
	
	
	protected void initView() {
		super.initView();
		mRpcLayout =(RelativeLayout) findViewById(R.id.sbl_rpc_layout_id); //数据恢复
		mCsblayout = (RelativeLayout) findViewById(R.id.sbl_csc_layout_id); //数据管理
		mRpcLayout.setVisibility(View.GONE);
		mSyncLayout.setOnClickListener(this);
		mSyncText.setOnClickListener(this);
		mRpcLayout.setOnClickListener(this);
		mCsblayout.setOnClickListener(this);
		syncBack.setOnClickListener(this);
		syncImage.setImageResource(R.drawable.cc_sync_icon_webmark);
		syncToast.setText(getString(R.string.type_bookmark));
		syncTitle.setText(getString(R.string.type_bookmark));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.common_title_left_img:
			finishActivity();
			break;
		case R.id.sci_start_sync_id:
			// The dialog's answer comes back through onAllowSync, as this activity is passed in as
			// the callback.
			allowSyncDialog(this, "BOOKMARK_SYNC_ALLOW_FLAG");
			break;
		case R.id.sbl_csc_layout_id:
			launchServerPage();
			break;
		default:
			break;
		}
	}
	
	private void launchServerPage() {
		super.launchServerPage("bookmark");
	}

	@Override
	protected void finishActivity() {
		super.finishActivity();
		finish();
	}
	
	private void sync(boolean isSyncOrCancelSync, boolean check){
		super.sync("bookmark", isSyncOrCancelSync, check);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finishActivity();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onAllowSync(boolean isOK) {
		if (isOK) {
			if (getString(R.string.cancel_sync).equals(mSyncText.getText())) {
				sync(true, false);
			} else {
				sync(true, true);
			}
		}
	}

	@Override
	public void onAllowRecove(boolean isOK, int recoverType) {
		
	}
	
	@Override
	public void onAllowGuard(boolean isOK) {
		
	}

	@Override
	public void onContinueSync(boolean isContinue) {
		
	}
}
