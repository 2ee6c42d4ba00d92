/*
 * Calendar sync screen built on BaseSyncActivity, registered for "calendar" sync callbacks between
 * onCreate and onDestroy. A tap on the start button opens the allow-sync dialog; onAllowSync
 * counts local calendar entries and, when there are none, asks again through a continue-sync
 * dialog whose answer arrives in onContinueSync. Both paths end in the shared sync with the
 * "calendar" source. The recovery row is hidden and the data-management row opens the server page.
 */
package com.zalrelor.android.sync.view;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.coolwind.R;
import com.zalrelor.android.sync.view.interfaces.SyncCallback;
import com.gallavio.sync.source.pim.calendar.CalendarManager;

import java.io.IOException;

/**
 * 
 *  calendar sync view controller
 */

public class CalendarSyncActivity extends BaseSyncActivity implements View.OnClickListener, SyncCallback  {
	
	private RelativeLayout mRpcLayout;
	private RelativeLayout mCscalayout;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseContentView(R.layout.sync_calendar_layout);
        super.initBaseData();
        registerCallback("calendar");
        initView();
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterCallback("calendar");
	}
	
	
	protected void initView() {
		super.initView();
		mRpcLayout =(RelativeLayout) findViewById(R.id.scal_rpc_layout_id);
		mCscalayout = (RelativeLayout) findViewById(R.id.scal_csc_layout_id);
		mRpcLayout.setVisibility(View.GONE);
		mSyncLayout.setOnClickListener(this);
		mSyncText.setOnClickListener(this);
		mRpcLayout.setOnClickListener(this);
		mCscalayout.setOnClickListener(this);
		syncBack.setOnClickListener(this);
		syncImage.setImageResource(R.drawable.cc_sync_icon_calendar);
		syncToast.setText(getString(R.string.type_calendar));
		syncTitle.setText(getString(R.string.type_calendar));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.common_title_left_img:
			finishActivity();
			break;
		case R.id.sci_start_sync_id:
			// The answer is delivered to onAllowSync through the SyncCallback passed here.
			allowSyncDialog(this, "CALENDAR_SYNC_ALLOW_FLAG");
			break;
		case R.id.scal_rpc_layout_id:
            launchRecoverCalendarView();
			break;
		case R.id.scal_csc_layout_id:
			launchServerPage();
			break;
		default:
			break;
		}
	}
	
    @Override
    protected void finishActivity() {
        super.finishActivity();
        finish();
    }
    
    private void sync(boolean isSyncOrCancelSync, boolean check){
        super.sync("calendar", isSyncOrCancelSync, check);
    }
	
	private void launchRecoverCalendarView() {
	}
	
	private void launchServerPage() {
	    super.launchServerPage("calendar");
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
			// The entry count is checked only when the button does not show the cancel-sync label.
			if (mSyncText != null && !getString(R.string.cancel_sync).equals(mSyncText.getText())) {
				CalendarManager calendarManager = new CalendarManager(mContext);
				int count = 0;
				try {
					// If reading the count throws, count stays 0, so the user is asked to confirm
					// as if the calendar were empty.
					count = calendarManager.getAllCount();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				if(count == 0){
				    // With zero local entries the sync waits for the user's answer in
				    // onContinueSync instead of starting now.
				    allowContinueSyncDialog(this, "calendar");
				}else{
				    sync(true, true);
				}
			} else {
				sync(true, false);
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
		if (isContinue) {
			// The label is read again here, since it may have changed while the dialog was open.
			if (getString(R.string.cancel_sync).equals(mSyncText.getText())) {
				sync(true, false);
			} else {
				sync(true, true);
			}
		}
	}
}
