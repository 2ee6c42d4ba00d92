/*
 * Shows the contacts sync screen on top of BaseSyncActivity and routes its entry clicks to sync,
 * history, recycle bin and server-page actions. It registers the "contacts" callback in onCreate
 * and unregisters it in onDestroy. It shows the history entry only after a successful slow sync of
 * "contacts", and it hides three of the other entries at startup.
 */
package com.zalrelor.android.sync.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.coolwind.R;
import com.zalrelor.android.sync.view.biz.AndroidDisplayManager;
import com.zalrelor.android.sync.view.biz.HomeSyncController;

public class ContactsSyncActivity extends BaseSyncActivity implements View.OnClickListener{
	
	private RelativeLayout mCshLayout;
	private RelativeLayout mRpcLayout;
	private RelativeLayout mRccLayout;
	private RelativeLayout mCrbLayout;
	private RelativeLayout mCscLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.sync_contact_layout);
		super.initBaseData();
		// The callback is registered before initView, and onDestroy unregisters it under the same
		// "contacts" key.
		registerCallback("contacts");
	    initView();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterCallback("contacts");
	}
	
	@Override
	protected void initView() {
		super.initView();
		mCshLayout = (RelativeLayout)findViewById(R.id.scl_csh_layout_id);
		mRpcLayout = (RelativeLayout)findViewById(R.id.scl_rpc_layout_id);
		mRccLayout = (RelativeLayout)findViewById(R.id.scl_rcc_layout_id);
		mCrbLayout = (RelativeLayout)findViewById(R.id.scl_crb_layout_id);
		mCscLayout = (RelativeLayout)findViewById(R.id.scl_csc_layout_id);
		// The sync-history entry appears only after a slow contacts sync has succeeded. The three
		// entries hidden below can still get listeners but stay invisible.
		if(HomeSyncController.getInstance(mContext).isSlowSyncSuccessed("contacts")){
		    mCshLayout.setVisibility(View.VISIBLE);
		}else {
		    mCshLayout.setVisibility(View.GONE);
		}
		mRpcLayout.setVisibility(View.GONE);
		mRccLayout.setVisibility(View.GONE);
		mCrbLayout.setVisibility(View.GONE);
		// Listeners are attached to the inherited views too, so every click on this screen reaches
		// onClick below.
		mSyncLayout.setOnClickListener(this);
		mSyncText.setOnClickListener(this);
		mCshLayout.setOnClickListener(this);
		mRpcLayout.setOnClickListener(this);
		mRccLayout.setOnClickListener(this);
		mCrbLayout.setOnClickListener(this);
		mCscLayout.setOnClickListener(this);
		syncBack.setOnClickListener(this);
	    syncImage.setImageResource(R.drawable.cc_sync_icon_contact);
	    syncToast.setText(getString(R.string.type_contacts));
	    syncTitle.setText(getString(R.string.type_contacts));
	        
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.common_title_left_img:
			finishActivity();
			break;
		case R.id.sci_start_sync_id:
			// The start-sync button always passes true for both flags, which forces a contacts
			// sync.
			sync(true,true);
			break;
		case R.id.scl_csh_layout_id:
			lauchSyncHistoryView();
			break;
		case R.id.scl_rpc_layout_id:
			launchContactView();
			break;
		case R.id.scl_rcc_layout_id:
			launchRecoverCardView();
			break;
		case R.id.scl_crb_layout_id:
			launchRecycleBinView();
			break;
		case R.id.scl_csc_layout_id:
			launchServerPage();
			break;
		default:
			break;
		}
	}
	
	private void sync(boolean isforceSync,boolean isOn){
		super.sync("contacts", isforceSync, isOn);
	}
	
	@Override
	protected void finishActivity() {
		super.finishActivity();
	}
	
	private void lauchSyncHistoryView(){
		Intent intent = new Intent(getApplicationContext(), SyncRecordActivity.class);
		// SINGLE_TOP reuses a SyncRecordActivity that is already on top instead of stacking a
		// second one.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	
	private void launchContactView(){
	}
	
	private void launchRecoverCardView(){
	}
	
	private void launchRecycleBinView(){
		// The screen opens through the controller's display manager with an empty bundle, so no
		// arguments are passed.
		AndroidDisplayManager adm = HomeSyncController.getInstance(mContext).getAndroidDisplayManager();
		Bundle bundle = new Bundle();
		// 100 identifies the recycle bin screen
		adm.showScreen(100, bundle);
	}
	
	private void launchServerPage() {
	    super.launchServerPage("contact");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back runs finishActivity, and the key still goes to the default handling afterwards.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finishActivity();
		}
		return super.onKeyDown(keyCode, event);
	}
}
