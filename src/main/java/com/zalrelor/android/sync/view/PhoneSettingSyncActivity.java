/*
 * Runs a screen that starts, cancels and shows phone-settings backups and restores through the
 * PhoneSettingController singleton. onCreate builds the views first, then initData adds two item
 * rows, registers a PhoneSetting listener and draws the starting state from the controller's
 * progress, summary and auto-backup switch. Listener callbacks never touch views: they pack
 * isSyncing, progress and summary into a Bundle and post it to mHandler, which calls
 * refreshSummaryView. The bottom button's text doubles as screen state, and click handlers compare
 * it against resource strings to decide whether to start work, shut the controller down or show a
 * toast.
 */
package com.zalrelor.android.sync.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.coolwind.R;
import com.zalrelor.android.client.SyncAgent;
import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.common.utils.NetworkInfoUtil;
import com.zalrelor.android.netdisk.view.CustomCheckBox;
import com.zalrelor.android.sync.view.biz.HomeActivityBiz;
import com.zalrelor.android.sync.view.biz.SyncItemViewBean;
import com.zalrelor.android.sync.view.biz.SyncItemViewHolder;
import com.gallavio.sync.phonesetting.controller.IPhoneSetting;
import com.gallavio.sync.phonesetting.controller.PhoneSettingController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 手机设置备份主页面
 *
 */
public class PhoneSettingSyncActivity extends SyncBaseActivity implements View.OnClickListener{
	private TextView mProgressTv,mSyncingSummary,mBackupDefaultSummary;
	private ProgressBar mBackupProgressBar;
	private View mBackupProcessLayout;
	/**
	 * Filled only by assembleItemViewData, in a fixed order; each bean becomes one row in
	 * mSyncItemParentLayout.
	 */
	private List<SyncItemViewBean> mSyncItemViewBeans = new ArrayList<SyncItemViewBean>();
	/**
	 * Keyed by each row's item-name string, which refreshInitView uses to find the auto-backup
	 * row, so names must match the resource strings exactly.
	 */
	private Map<String, SyncItemViewHolder> mSyncItemViewMap = new HashMap<String, SyncItemViewHolder>();
	private LinearLayout mSyncItemParentLayout;
	LayoutInflater mLayoutInflater;
	private HomeActivityBiz mHomeActivityBiz;
	private PhoneSetting mPhoneSetting;
	
	private final static String TAG = PhoneSettingSyncActivity.class.getSimpleName();

	private static final int MSG_REFRESH_INIT_DATA = 0;
	private static final int MSG_SHOW_TOAST = 1;

	private static final int MSG_REFRESH_SUMMARY = 2;


	Button mBottomBarButton;

	/**
	 * Written from click handlers and onDestroy and read in onResult; volatile makes a write
	 * visible to whichever thread the controller calls onResult on.
	 */
	volatile boolean mIsCancel;


	/**
	 * Created with the no-argument constructor during activity construction, so it runs on that
	 * thread's looper, where views may be changed. Message kinds other than the three constants
	 * are ignored.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			Bundle data =  msg.getData();
			switch(what){

			case MSG_REFRESH_INIT_DATA:
				refreshInitView();
				break;
			case MSG_SHOW_TOAST:
				// MSG_SHOW_TOAST senders put the text to show in obj as a String.
				Toast toast = Toast.makeText(getApplicationContext(), (String) msg.obj, Toast.LENGTH_SHORT);
				toast.show();
				break;

			case MSG_REFRESH_SUMMARY:
				refreshSummaryView(data);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run before initData, because initData ends in refreshInitView, which
		// writes to the views and to mBottomBarButton created in initView.
		setBaseContentView(R.layout.zalrelor_backup_common_activity_layout);

		initView();
		initData();
	}



	private void initView() {
		backView.setOnClickListener(this);
		titleTextView.setText(getString((R.string.zalrelor_name_phone_setting)));

		mLayoutInflater = LayoutInflater.from(getApplicationContext());

		mSyncItemParentLayout = (LinearLayout) findViewById(R.id.zalrelor_sync_item_parent_layout);
		mBackupProcessLayout = findViewById(R.id.zalrelor_backup_progress_layout);
		// Both the progress layout and the default summary start hidden; refreshInitView then
		// makes exactly one of them visible.
		mBackupProcessLayout.setVisibility(View.GONE);
		mBackupProgressBar  = (ProgressBar) findViewById(R.id.zalrelor_backup_syncing_progressbar);
		mProgressTv = (TextView) findViewById(R.id.zalrelor_backup_syncing_process_tv);
		mSyncingSummary = (TextView) findViewById(R.id.zalrelor_backup_syncing_summary_tv);
		mSyncingSummary.setText(getString(R.string.zalrelor_sync_sms_secd_view_sying_summary));

		mBackupDefaultSummary = (TextView) findViewById(R.id.zalrelor_backup_defalt_summary_tv);
		mBackupDefaultSummary.setVisibility(View.GONE);
		
		// The button must exist before any row click or refreshInitView, since both read or set
		// its text.
		initBottomBar();
	}

	private void initData() {
		// The returned value is not kept here.
		PhoneSettingController.getInstance().getPhoneSettingList(getApplicationContext());
		assembleItemViewData();
		// Rows are added in bean order: the auto-backup row first, then the recovery row.
		for(int i = 0 ; i < mSyncItemViewBeans.size(); i++){
			addSyncItemView(mSyncItemViewBeans.get(i));
		}

		if(mHomeActivityBiz == null){
			mHomeActivityBiz = new HomeActivityBiz(getApplicationContext());
		}
	
		SyncAgent.getInstance(getApplicationContext()).init();
		//注册手机设置备份监听
		if(mPhoneSetting == null){
			mPhoneSetting = new PhoneSetting();
			PhoneSettingController.getInstance().addListener(mPhoneSetting);
		}
		
		// Draws whatever the controller already reports, so an operation still in progress shows
		// its percentage and a cancel button right away.
		refreshInitView();
	}

	/**
	 * Inflates one row, fills a holder from its views, adds the row to the parent layout and
	 * records the holder in mSyncItemViewMap. A null bean adds nothing.
	 */
	public void addSyncItemView(SyncItemViewBean syncItemViewBean) {
		if(syncItemViewBean != null){
			final SyncItemViewHolder syncItemViewHolder = new SyncItemViewHolder();
			View view = mLayoutInflater.inflate(R.layout.zalrelor_sync_item_view_layout, null);
			
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Any button text other than the backup-immediately string means an operation
					// is running, so the tap only toasts that current button text.
					String buttonStr = mBottomBarButton.getText().toString();
					if(!getString(R.string.zalrelor_backup_immediately).equals(buttonStr)) {
						Message message = mHandler.obtainMessage();
						message.obj = buttonStr;
						message.what = MSG_SHOW_TOAST;
						message.sendToTarget();
					} else {
						// Only the recovery row carries tag "1", so while idle a tap on the
						// auto-backup row does nothing; recovery launches only after the password
						// check succeeds.
						if("1".equals(v.getTag())) {
							showPasswordDialog(getString(R.string.zalrelor_setting_recovery), new VertifyPswCallback() {
								
								@Override
								public void isPasswordOk(boolean vertifySuccess) {
									if(vertifySuccess) {
										launchRecoverPhoneSetttings();
									}
								}
							});

						}
					}

				}
			});

			syncItemViewHolder.itemSortTextView = (TextView) view.findViewById(R.id.zalrelor_sync_item_sort_text);
			syncItemViewHolder.sysncItemDriverIv = (ImageView) view.findViewById(R.id.zalrelor_coolsync_item_driver_line);
			syncItemViewHolder.syncItemIconIv = (ImageView) view.findViewById(R.id.zalrelor_sync_item_icon_iv);
			syncItemViewHolder.syncItemNameTv = (TextView) view.findViewById(R.id.zalrelor_sync_item_name_tv);
			syncItemViewHolder.syncItemSummaryTv = (TextView) view.findViewById(R.id.zalrelor_sync_item_summary_tv);
			syncItemViewHolder.syncItemProgressBar  = (ProgressBar) view.findViewById(R.id.zalrelor_sync_item_progressbar);
			syncItemViewHolder.autoSyncEnableCb = (CustomCheckBox) view.findViewById(R.id.zalrelor_sync_item_auto_on_off); 
			//调整分割线布局
			View driverLayout = view.findViewById(R.id.zalrelor_sync_contact_prompt_layout);
			// Clears the left margin so the divider spans the full row width.
			RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) driverLayout.getLayoutParams();
			relativeLayoutParams.leftMargin = 0;
			driverLayout.setLayoutParams(relativeLayoutParams);
			
			// Icons are hidden on every row of this screen.
			syncItemViewHolder.syncItemIconIv.setVisibility(View.GONE);
			syncItemViewHolder.syncItemNameTv.setText(syncItemViewBean.getSyncItemName());
			syncItemViewHolder.autoSyncEnableCb.setContentDescription(syncItemViewBean.getSyncItemName());
			syncItemViewHolder.syncItemSummaryTv.setText(syncItemViewBean.getSyncItemShownName());
			// The recovery row is recognised by comparing its name with the recovery string; it
			// gets no checkbox and is tagged for the click handler.
			if(getString(R.string.zalrelor_phonesetting_recovery).equals(syncItemViewBean.getSyncItemName())) {
				syncItemViewHolder.autoSyncEnableCb.setVisibility(View.GONE);
				view.setTag("1");
			}
			mSyncItemParentLayout.addView(view);
			// A second bean with the same name would replace the earlier holder in the map, while
			// both rows stay on screen.
			mSyncItemViewMap.put(syncItemViewBean.getSyncItemName(),syncItemViewHolder);
		}
	}

	/**
	 * Builds the two fixed rows, the auto-backup item and the recovery item, each with a name and
	 * a default summary line.
	 */
	private void assembleItemViewData() {
		SyncItemViewBean syncItemViewBean1 = new SyncItemViewBean();
		syncItemViewBean1.setSyncItemName(getString(R.string.zalrelor_phonesetting_secd_view_item_name));
		syncItemViewBean1.setSyncItemShownName(getString(R.string.zalrelor_phonesetting_secd_view_only_wlan_default_summary));
		mSyncItemViewBeans.add(syncItemViewBean1);
		
		SyncItemViewBean syncItemViewBean2 = new SyncItemViewBean();
		syncItemViewBean2.setSyncItemName(getString(R.string.zalrelor_phonesetting_recovery));
		syncItemViewBean2.setSyncItemShownName(getString(R.string.zalrelor_phonesetting_secd_view_recover_default_summary));
		mSyncItemViewBeans.add(syncItemViewBean2);
	}





	/**
	 * Creates the bottom button in the idle state and hands it to setBottomBarButton for
	 * placement.
	 */
	private void initBottomBar() {
		mBottomBarButton = new Button(this);
		mBottomBarButton.setText(getString(R.string.zalrelor_backup_immediately));
		setBottomBarButton(mBottomBarButton);
		mBottomBarButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Idle text starts a backup; either cancel text stops the running operation. Any
				// other text makes the tap do nothing.
				if(getString(R.string.zalrelor_backup_immediately).equals(mBottomBarButton.getText())) {
					// Cleared before starting, so a later type 0, status 1 result is not handled
					// as if it followed a cancel.
					mIsCancel = false;
					PhoneSettingController.getInstance().backup(getApplicationContext());
				
				} else if (getString(R.string.zalrelor_cancel_backup).equals(mBottomBarButton.getText()) || getString(R.string.zalrelor_phone_setting_cancel_recover)
						.equals(mBottomBarButton.getText())){
					// The flag is set before shutDown. onResult reads it to decide whether a
					// finished backup still refreshes the screen.
					mIsCancel = true;
					PhoneSettingController.getInstance().shutDown();
				}
			}
		});
	}



	/**
	 * A controller progress of -1 means idle. Example: progress 40 with getOptType() 1 shows the
	 * progress layout, a bar at 40, "40%" and the cancel-recover text; progress -1 shows the
	 * default summary line and the backup-immediately text.
	 */
	final void refreshInitView(){
		if(-1 != PhoneSettingController.getInstance().getmProgress()) {
			mBackupDefaultSummary.setVisibility(View.GONE);
			mBackupProcessLayout.setVisibility(View.VISIBLE);
			mBackupProgressBar.setProgress(PhoneSettingController.getInstance().getmProgress());
			if(PhoneSettingController.getInstance().getOptType() == 1) {
				mBottomBarButton.setText(getString(R.string.zalrelor_phone_setting_cancel_recover));
			}else {
				mBottomBarButton.setText(getString(R.string.zalrelor_cancel_backup));
			}
			mProgressTv.setText((PhoneSettingController.getInstance().getmProgress()) + "%");
			mSyncingSummary.setText(PhoneSettingController.getInstance().getInitSummary(getApplicationContext()));
		} else {
			mBackupProcessLayout.setVisibility(View.GONE);
			mBackupDefaultSummary.setVisibility(View.VISIBLE);
			
			String summaryStr = PhoneSettingController.getInstance().getInitSummary(getApplicationContext());
			String defaultSummary = getString(R.string.zalrelor_backup_phone_setting_default_summary);
			// A summary equal to the default string is shown as empty, so the idle line stays
			// blank instead of repeating it.
			if(defaultSummary.equals(summaryStr)){
				summaryStr = "";
			}
			mBackupDefaultSummary.setText(summaryStr);
			mBottomBarButton.setText(getString(R.string.zalrelor_backup_immediately));
		}
		// Relies on assembleItemViewData having added the auto-backup row under this exact name;
		// otherwise viewHolder is null here.
		SyncItemViewHolder viewHolder = mSyncItemViewMap.get(getString(R.string.zalrelor_phonesetting_secd_view_item_name));
		// The checked state is set from the controller before the listener is attached again on
		// each call.
		viewHolder.autoSyncEnableCb.setChecked(PhoneSettingController.getInstance().getAutoBackupSwitch());
		viewHolder.autoSyncEnableCb.setOnCheckedChangeListener(new CustomCheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CustomCheckBox buttonView,
					boolean isChecked) {
				// Every change is saved to the controller. Turning the switch on also starts a
				// backup, but only when the button shows the idle text and Wi-Fi is connected.
				PhoneSettingController.getInstance().setAutoBackupSwitch(isChecked);
				if(isChecked) {
					if(getString(R.string.zalrelor_backup_immediately).equals(mBottomBarButton.getText())
							&& NetworkInfoUtil.isWiFiConnected(getApplicationContext())) {
						mIsCancel = false;
						PhoneSettingController.getInstance().backup(getApplicationContext());

					}
				}
			}
		});
	}

	//修改显示的界面
	final void refreshSummaryView(Bundle data){
		// A null bundle leaves the screen unchanged.
		if(null != data) {
			if(data.getBoolean("isSyncing")) {
				mBackupProcessLayout.setVisibility(View.VISIBLE);
				mBackupDefaultSummary.setVisibility(View.GONE);
				// Callbacks store progress as a long; it is cast to int and negatives are raised
				// to 0, so a posted -1 shows as 0%.
				int progress = (int)data.getLong("progress", 0);
				progress = progress >= 0 ? progress : 0;
				mBackupProgressBar.setProgress(progress);
				mProgressTv.setText(progress + "%");
				mSyncingSummary.setText(data.getString("summary"));
				// The cancel label comes from the controller's current getOptType(), not from the
				// bundle.
				if(PhoneSettingController.getInstance().getOptType() == 1){
					mBottomBarButton.setText(getString(R.string.zalrelor_phone_setting_cancel_recover));
				}else {
					mBottomBarButton.setText(getString(R.string.zalrelor_cancel_backup));
				}
			} else {
				mBackupProcessLayout.setVisibility(View.GONE);
				mBackupDefaultSummary.setVisibility(View.VISIBLE);
				
				// Same empty-for-default rule as refreshInitView; a bundle with no summary yields
				// a null text here.
				String summaryStr = data.getString("summary");
				String defaultSummary = getString(R.string.zalrelor_backup_phone_setting_default_summary);
				if(defaultSummary.equals(summaryStr)){
					summaryStr = "";
				}
				mBackupDefaultSummary.setText(summaryStr);
				mBottomBarButton.setText(getString(R.string.zalrelor_backup_immediately));
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The flag is set, the operation shut down and the listener detached before queued
		// messages are dropped. Results then leave no pending view update on the destroyed activity.
		mIsCancel = true;
		PhoneSettingController.getInstance().shutDown();
		if(mPhoneSetting != null) {
			PhoneSettingController.getInstance().removeListener(mPhoneSetting);
		}
		if(mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
	}



	@Override
	public void onClick(View v) {
		// Only the title's left image is handled; it closes the screen.
		if(v.getId() == R.id.zalrelor_common_title_left_img){
			finish();
		}

	}
	
	final void launchRecoverPhoneSetttings() {
		// Starts the recovery screen by its action string with request code 106.
		Intent intent = new Intent("com.zalrelor.android.view.atcion_phonesetting_recover"); 
		startActivityForResult(intent, 106); 
	}
	
	/**
	 * Listener registered with the controller in initData. Each callback reads the current summary
	 * and progress back from the controller and posts them to mHandler instead of updating views
	 * directly.
	 */
	class PhoneSetting implements IPhoneSetting{

		@Override
		public void onResult(int type, int status) {
			Log.info(TAG, "onResult operationType: " + type + " result: " + status);
			// A fresh bundle and message are made for every callback, even on paths that end up
			// sending nothing.
			Bundle bundle = new Bundle();
			Message message = mHandler.obtainMessage();
			switch(type) {
			// Type 0: status 1 refreshes to idle only if mIsCancel is set; statuses 0 and -1
			// always refresh to idle; any other status posts nothing.
			case 0:
				if(status == 1) {
					// 仅在已取消时刷新
					if(mIsCancel) {
						String summary = PhoneSettingController.getInstance().getmSummary();
						bundle.putBoolean("isSyncing", false);
						bundle.putString("summary", summary);
						message.setData(bundle);
						message.what = MSG_REFRESH_SUMMARY;
						message.sendToTarget();
					}
				}else if(status == 0) {
					String summary = PhoneSettingController.getInstance().getmSummary();
					bundle.putBoolean("isSyncing", false);
					bundle.putString("summary", summary);
					message.setData(bundle);
					message.what = MSG_REFRESH_SUMMARY;
					message.sendToTarget();
				} else if(status == -1) {
					String summary = PhoneSettingController.getInstance().getmSummary();
					bundle.putBoolean("isSyncing", false);
					bundle.putString("summary", summary);
					message.setData(bundle);
					message.what = MSG_REFRESH_SUMMARY;
					message.sendToTarget();
				} 
				break;
			// Type 1: status 1, 0 and -1 pick the recover-success, recover-failed and
			// recover-cancel toast strings. The toast is posted before the idle refresh, and the
			// handler handles them in that order.
			case 1:
				Message toastMsg = mHandler.obtainMessage();
				toastMsg.what = MSG_SHOW_TOAST;
				if(status == 1) {
					String summary = PhoneSettingController.getInstance().getmSummary();
					bundle.putBoolean("isSyncing", false);
					bundle.putString("summary", summary);
					toastMsg.obj = getString(R.string.zalrelor_phone_setting_recover_success);
				}else if(status == 0) {
					String summary = PhoneSettingController.getInstance().getmSummary();
					bundle.putBoolean("isSyncing", false);
					bundle.putString("summary", summary);
					toastMsg.obj = getString(R.string.zalrelor_phone_setting_recover_failed);
				} else if(status == -1) {
					String summary = PhoneSettingController.getInstance().getmSummary();
					bundle.putBoolean("isSyncing", false);
					bundle.putString("summary", summary);
					toastMsg.obj = getString(R.string.zalrelor_phone_setting_recover_cancel);
				} 
				toastMsg.sendToTarget();
				message.setData(bundle);
				message.what = MSG_REFRESH_SUMMARY;
				message.sendToTarget();
				break;
			// Type 2: status 3 posts a syncing update with the controller's progress; 1, 0 and -1
			// post idle. Any other status posts an empty bundle, which refreshSummaryView shows as
			// idle with no summary.
			case 2:
				if(status == 1) {
					String summary = PhoneSettingController.getInstance().getmSummary();
					bundle.putBoolean("isSyncing", false);
					bundle.putString("summary", summary);
				}else if(status == 0) {
					String summary = PhoneSettingController.getInstance().getmSummary();
					bundle.putBoolean("isSyncing", false);
					bundle.putString("summary", summary);
				} else if(status == -1) {
					String summary = PhoneSettingController.getInstance().getmSummary();
					bundle.putBoolean("isSyncing", false);
					bundle.putString("summary", summary);
				} else if(status == 3) {
					bundle.putBoolean("isSyncing", true);
					bundle.putLong("progress", PhoneSettingController.getInstance().getmProgress());
					bundle.putString("summary", PhoneSettingController.getInstance().getmSummary());
				}
				message.setData(bundle);
				message.what = MSG_REFRESH_SUMMARY;
				message.sendToTarget();
				break;
			// Type 3: 0 and -1 post idle and 3 posts a syncing update; any other status, including
			// 1, posts nothing.
			case 3:
				if(status == 0) {
					String summary = PhoneSettingController.getInstance().getmSummary();
					bundle.putBoolean("isSyncing", false);
					bundle.putString("summary", summary);
					message.setData(bundle);
					message.what = MSG_REFRESH_SUMMARY;
					message.sendToTarget();
				} else if(status == -1) {
					String summary = PhoneSettingController.getInstance().getmSummary();
					bundle.putBoolean("isSyncing", false);
					bundle.putString("summary", summary);
					message.setData(bundle);
					message.what = MSG_REFRESH_SUMMARY;
					message.sendToTarget();
				} else if(status == 3) {
					bundle.putBoolean("isSyncing", true);
					bundle.putLong("progress", PhoneSettingController.getInstance().getmProgress());
					bundle.putString("summary", PhoneSettingController.getInstance().getmSummary());
					message.setData(bundle);
					message.what = MSG_REFRESH_SUMMARY;
					message.sendToTarget();
				}
				break;
			default:
				break;
			}
			
			
		}

		@Override
		public void OnProgress(int type, String name, int progress, int opType) {
			Log.info(TAG, "OnProgress operationType: " + type + " dataType: " + name + " progress : " + progress + " result: " + opType);
			Bundle bundle = new Bundle();
			Message message = mHandler.obtainMessage();
			bundle.putBoolean("isSyncing", true);
			if(type == 2) {
				bundle.putString("summary", PhoneSettingController.getInstance().getmSummary());
				bundle.putLong("progress", PhoneSettingController.getInstance().getmProgress());
				message.setData(bundle);
				message.what = MSG_REFRESH_SUMMARY;
				message.sendToTarget();
			} else if (type == 3) {
				bundle.putString("summary", PhoneSettingController.getInstance().getmSummary());
				bundle.putLong("progress", PhoneSettingController.getInstance().getmProgress());
				message.setData(bundle);
				message.what = MSG_REFRESH_SUMMARY;
				message.sendToTarget();
			} else if(type == 1) {
				bundle.putString("summary", PhoneSettingController.getInstance().getmSummary());
				bundle.putLong("progress", PhoneSettingController.getInstance().getmProgress());
				message.setData(bundle);
				message.what = MSG_REFRESH_SUMMARY;
				message.sendToTarget();
			} else if(type == 0) {
				bundle.putString("summary", PhoneSettingController.getInstance().getmSummary());
				bundle.putLong("progress", PhoneSettingController.getInstance().getmProgress());
				message.setData(bundle);
				message.what = MSG_REFRESH_SUMMARY;
				message.sendToTarget();
			}
			
		
		}

		@Override
		public void onFileSize(int type, String size) {
			Log.info(TAG, "onFileSize operationType: " + type + " fileSize: " + size);
			
		}
		
	}

	

}
