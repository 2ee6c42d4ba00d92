/*
 * Shows the sound-record sync settings screen: a switch row for automatic sync, a switch row for
 * Wi-Fi-only sync, a recover row, and a bottom button that starts or cancels a backup, with a
 * progress area above it. initData builds the rows from parallel arrays indexed 0 to 2, registers
 * CloudSyncListener and initialises SyncAgent. The listener's callbacks do no view work
 * themselves; they post messages to mHandler, which calls refreshInitView once the "audio"
 * snapshot is loaded and refreshSummaryView for sync start, progress, end and error.
 * mSyncSourceSnapshot is shared by the button, the switches and the listener, and stays null until
 * onInit stores it.
 */
package com.zalrelor.android.sync.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.coolwind.R;
import com.zalrelor.android.audiorecover.controller.AudioRecoverController;
import com.zalrelor.android.client.SyncAgent;
import com.zalrelor.android.client.SyncConst;
import com.zalrelor.android.client.aidl.SyncSourceSnapshot;
import com.zalrelor.android.client.sync.DefaultSyncListener;
import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.common.utils.DensityUtil;
import com.zalrelor.android.common.utils.NetworkInfoUtil;
import com.zalrelor.android.netdisk.view.CustomCheckBox;
import com.zalrelor.android.sync.view.biz.HomeActivityBiz;
import com.zalrelor.android.sync.view.biz.SyncItemViewBean;
import com.zalrelor.android.sync.view.biz.SyncItemViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 录音同步设置页 */
public class SyncAudioActivity extends SyncBaseActivity implements OnClickListener {

	private static final String TAG = "SyncAudioActivity";
	/**
	 * Its label doubles as state: the click handler cancels whenever the text is anything other
	 * than the backup-immediately string. Every place that switches between backing up and idle
	 * must therefore also set this text.
	 */
	Button mBottomBarButton;

	/**
	 * Message codes handled by mHandler; listener callbacks and click handlers send these instead
	 * of touching views directly.
	 */
	private static final int MSG_REFRESH_INIT_DATA = 0;
	private static final int MSG_SHOW_TOAST = 1;
	private static final int MSG_REFRESH_SUMMARY = 2;
	
	LayoutInflater mLayoutInflater;
	/**
	 * Null until CloudSyncListener.onInit fetches it; the bottom button ignores clicks while it is
	 * null.
	 */
	SyncSourceSnapshot mSyncSourceSnapshot; // 录音同步数据状态

	private LinearLayout mSyncItemParentLayout; // 录音同步数据设置 view
	private View mBackupProcessLayout; // 备份进度
	private ProgressBar mBackupProgressBar;
	private TextView mProgressTv;
	private TextView mBackupDefaultSummary; // 底部备份结果默认描述信息 已经最近同步时间

	/** 录音同步的title */
	private String[] syncItemName = null;

	/** 录音同步项的 key */
	String[] mSyncItemMapKeys = null;

	/**
	 * Every entry is -1, and addSyncItemView hides the icon view, so these values go into the
	 * beans but are not drawn on this screen.
	 */
	private int[] syncItemIconResId = null;

	private String[] mSyncItemDefaultSummary = null;

	private List<SyncItemViewBean> mSyncItemViewBeans = new ArrayList<SyncItemViewBean>();

	/**
	 * Row holders keyed by the internal key from mSyncItemMapKeys, not the shown title;
	 * refreshInitView and the switch listener look rows up through indexes 0 and 1 of that array.
	 */
	Map<String, SyncItemViewHolder> mSyncItemViewMap = new HashMap<String, SyncItemViewHolder>();

	/**
	 * Created and registered once in initData and unregistered in onDestroy.
	 */
	private CloudSyncListener mCloudSyncListener;

	private HomeActivityBiz mHomeActivityBiz;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setBaseContentView(R.layout.zalrelor_backup_common_activity_layout);
		// initView must run first because initData and the later refreshes write into the views it
		// looks up.
		initView();
		setStatusBarTransparent();
		initData();
	}

	private void initView() {
		backView.setOnClickListener(this);
		titleTextView.setText(this.getString(R.string.zalrelor_name_sound_record));
		mLayoutInflater = LayoutInflater.from(this.getApplicationContext());
		mSyncItemParentLayout = (LinearLayout) findViewById(R.id.zalrelor_sync_item_parent_layout);

		// The bottom button is created here; its listener reads mSyncSourceSnapshot only at click
		// time, so it can be wired before any snapshot exists.
		initBottomBar();

		mBackupProcessLayout = findViewById(R.id.zalrelor_backup_progress_layout);
		// The progress area and the summary both start hidden; refreshInitView or
		// refreshSummaryView reveals one of them once the sync state is known.
		mBackupProcessLayout.setVisibility(View.GONE);
		mBackupProgressBar = (ProgressBar) findViewById(R.id.zalrelor_backup_syncing_progressbar);
		mProgressTv = (TextView) findViewById(R.id.zalrelor_backup_syncing_process_tv);
		TextView progressTitle = (TextView) findViewById(R.id.zalrelor_backup_syncing_summary_tv);
		progressTitle.setText(this.getString(R.string.zalrelor_backuping_sound_record));
		mBackupDefaultSummary = (TextView) findViewById(R.id.zalrelor_backup_defalt_summary_tv);
		mBackupDefaultSummary.setVisibility(View.GONE);

	}

	/**
	 * 设置状态栏透明
	 */
	private void setStatusBarTransparent() {
	    // 在4.4状态栏透明 
	    if(Build.VERSION.SDK_INT>=19){
	        // On API 19 and later the layout extends under a translucent status bar, so the header
	        // below is resized to compensate.
	        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
	        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

	        RelativeLayout headerBg = (RelativeLayout) findTitleView();
	        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) headerBg.getLayoutParams();
	        // The header grows to 72dp and its inner container gets a 24dp top margin, which keeps
	        // the title and back icon clear of the status bar that now overlaps the header.
	        params.height = DensityUtil.dip2px(this.getApplicationContext(), 72f);
	        headerBg.setLayoutParams(params);
	        
	        RelativeLayout headerBgContainer = (RelativeLayout) headerBg.findViewById(R.id.zalrelor_header_layout_container_id);
	        RelativeLayout.LayoutParams headerBgContainerParams = (RelativeLayout.LayoutParams)headerBgContainer.getLayoutParams();
	        headerBgContainerParams.topMargin = DensityUtil.dip2px(this.getApplicationContext(), 24f);
	        headerBgContainer.setLayoutParams(headerBgContainerParams);
        }
    }

	private void initData() {
		// The four arrays are parallel: index 0 is the automatic-sync switch, 1 the Wi-Fi-only
		// switch and 2 the recover entry. assembleItemViewData reads them by the same index, and
		// other methods refer to rows as mSyncItemMapKeys[0..2], so reordering one array requires
		// reordering all of them.
		syncItemIconResId = new int[] { -1, -1, -1};

		mSyncItemMapKeys = new String[] { "SyncSoundRecord", "SyncOnlyWlan", "recover" };
		syncItemName = new String[] { getResources().getString(R.string.zalrelor_sync_sound_record),
				getResources().getString(R.string.zalrelor_sync_sound_record_only_wlan),
				getResources().getString(R.string.zalrelor_recover_sound_record) };

		mSyncItemDefaultSummary = new String[] { this.getString(R.string.zalrelor_sync_sound_record_default_summary),
				this.getString(R.string.zalrelor_sync_sound_record_only_wlan_summary),
				this.getString(R.string.zalrelor_recover_sound_record_item_default_summary) };
		assembleItemViewData();
		// Rows are added in array order, so they appear top to bottom as auto sync, Wi-Fi only,
		// recover.
		for (int i = 0; i < mSyncItemViewBeans.size(); i++) {
			addSyncItemView(mSyncItemViewBeans.get(i));
		}

		// The null checks keep a second listener from being registered, or a second helper
		// created, if initData were called again.
		if(this.mCloudSyncListener == null) {
			mCloudSyncListener = new CloudSyncListener();
			mCloudSyncListener.register();
		}
		
		if(mHomeActivityBiz == null) {
			mHomeActivityBiz = new HomeActivityBiz(this.getApplicationContext());
		}
		// No snapshot is read here; the rows get their real switch states only after
		// CloudSyncListener.onInit posts MSG_REFRESH_INIT_DATA.
		SyncAgent.getInstance(this.getApplicationContext()).init();
	}

	/**
	 * Inflates one row, fills its holder, wires the click behaviour and appends the row to the
	 * parent layout; a null bean adds nothing. The holder is stored under the bean's internal key,
	 * so a duplicate key replaces the earlier holder in the map while both rows stay on screen.
	 */
	public void addSyncItemView(SyncItemViewBean itemViewBean) {
		if (null != itemViewBean) {
			SyncItemViewHolder syncItemViewHolder = new SyncItemViewHolder();
			View viewTemp = mLayoutInflater.inflate(R.layout.zalrelor_sync_item_view_layout, null);
			syncItemViewHolder.itemSortParentView = viewTemp.findViewById(R.id.zalrelor_sync_item_sort_layout);
			syncItemViewHolder.itemSortTextView = (TextView) viewTemp.findViewById(R.id.zalrelor_sync_item_sort_text);
			syncItemViewHolder.sysncItemDriverIv = (ImageView)viewTemp.findViewById(R.id.zalrelor_coolsync_item_driver_line);
			syncItemViewHolder.syncItemIconIv = (ImageView) viewTemp.findViewById(R.id.zalrelor_sync_item_icon_iv);
			syncItemViewHolder.syncItemNameTv = (TextView) viewTemp.findViewById(R.id.zalrelor_sync_item_name_tv);
			syncItemViewHolder.syncItemSummaryTv = (TextView) viewTemp.findViewById(R.id.zalrelor_sync_item_summary_tv);
			syncItemViewHolder.syncItemProgressBar = (ProgressBar) viewTemp
					.findViewById(R.id.zalrelor_sync_item_progressbar);
			syncItemViewHolder.autoSyncEnableCb = (CustomCheckBox) viewTemp
					.findViewById(R.id.zalrelor_sync_item_auto_on_off);
			// Icons are hidden on this screen whatever icon id the bean carries.
			syncItemViewHolder.syncItemIconIv.setVisibility(View.GONE);
			
			/** item 右侧布局去掉左边距 */
			View itemRightLayout = viewTemp.findViewById(R.id.zalrelor_sync_contact_prompt_layout);
			RelativeLayout.LayoutParams itemRightLayoutParams = (RelativeLayout.LayoutParams) itemRightLayout.getLayoutParams();
			itemRightLayoutParams.leftMargin = 0;
			itemRightLayout.setLayoutParams(itemRightLayoutParams);

			String keyName = itemViewBean.getSyncItemName();
			// The recover row is an entry point rather than a setting, so its switch is hidden.
			if (mSyncItemMapKeys[2].equals(keyName)) {
				syncItemViewHolder.autoSyncEnableCb.setVisibility(View.GONE);
			}
			syncItemViewHolder.syncItemNameTv.setText(itemViewBean.getSyncItemShownName());
			// The switch takes the row title as its accessibility description.
			syncItemViewHolder.autoSyncEnableCb.setContentDescription(itemViewBean.getSyncItemShownName());
			syncItemViewHolder.syncItemSummaryTv.setText(itemViewBean.getItemDefaultSummary());
			setItemViewClickListener(viewTemp, keyName);
			mSyncItemParentLayout.addView(viewTemp);
			mSyncItemViewMap.put(itemViewBean.getSyncItemName(), syncItemViewHolder);
		}
	}

	/**
	 * Builds one bean per key; every other array must be at least as long as mSyncItemMapKeys, or
	 * the loop throws ArrayIndexOutOfBoundsException.
	 */
	private void assembleItemViewData() {
		for (int i = 0; i < mSyncItemMapKeys.length; i++) {
			SyncItemViewBean syncItemViewBean = new SyncItemViewBean();
			syncItemViewBean.setIconResId(syncItemIconResId[i]);
			syncItemViewBean.setSyncItemName(mSyncItemMapKeys[i]);
			syncItemViewBean.setSyncItemShownName(syncItemName[i]);
			syncItemViewBean.setItemDefualtSummary(mSyncItemDefaultSummary[i]);
			mSyncItemViewBeans.add(syncItemViewBean);
		}
	}

	private void initBottomBar() {
		mBottomBarButton = new Button(this);
		mBottomBarButton.setText(this.getString(R.string.zalrelor_backup_immediately));
		setBottomBarButton(mBottomBarButton);
		mBottomBarButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// While another source is syncing, a toast names it and nothing starts; an "audio"
				// sync passes through so the same button can cancel it. An empty name is treated
				// as idle.
				String syncingDes = getSyncingName();

				if (!"".equals(syncingDes) && !"audio".equals(syncingDes)) {
					Message msg1 = mHandler.obtainMessage();
					msg1.obj = getSyncingDes(syncingDes);
					msg1.what = MSG_SHOW_TOAST;
					msg1.sendToTarget();
					return;
				}

				// Before onInit has stored the snapshot there is no source name to act on, so the
				// click is dropped.
				if (mSyncSourceSnapshot == null) {
					return;
				}

				// Any label other than backup-immediately means a backup is shown as running, so
				// the click cancels it; otherwise it starts a sync of the snapshot's source.
				if (!SyncAudioActivity.this.getString(R.string.zalrelor_backup_immediately).equals(
						mBottomBarButton.getText().toString())) {
					SyncAgent.getInstance(SyncAudioActivity.this.getApplicationContext()).cancel(
							mSyncSourceSnapshot.getSourceName());
				} else {
					SyncAgent.getInstance(getApplicationContext()).synchronize(mSyncSourceSnapshot.getSourceName(),
							1, 1, 0L);
				}
			}
		});
	}

	/** 初始化界面的数据 */
	public void refreshInitView() {
		// Requires mSyncSourceSnapshot to be set; it is reached only through
		// MSG_REFRESH_INIT_DATA, which onInit sends after getting a non-null snapshot. A running
		// sync shows the progress area and the cancel label.
		if (SyncAgent.getInstance(this.getApplicationContext()).isSynchronizing(mSyncSourceSnapshot.getSourceName())) {
			mBackupProcessLayout.setVisibility(View.VISIBLE);
			mBackupDefaultSummary.setVisibility(View.GONE);
			mBottomBarButton.setText(this.getString(R.string.zalrelor_cancel_backup));
			// A progress of 0 leaves the bar and the text as they were instead of writing 0%.
			if (mSyncSourceSnapshot.getProgress() > 0) {
				mBackupProgressBar.setProgress(mSyncSourceSnapshot.getProgress());
				mProgressTv.setText(mSyncSourceSnapshot.getProgress() + "%");
			}
		} else {
			mBackupProcessLayout.setVisibility(View.GONE);
			// Example: with auto sync off and a last sync time of 0, the source has never synced
			// and no summary line is shown.
			if (mSyncSourceSnapshot.isAutoSyncEnable() || mSyncSourceSnapshot.getLastSyncTime() != 0) {
				mBackupDefaultSummary.setVisibility(View.VISIBLE);
				mBackupDefaultSummary.setText(mHomeActivityBiz.getDefaultSummary(mSyncSourceSnapshot.getSourceName(),
						mSyncSourceSnapshot.getLastSyncTime(), mSyncSourceSnapshot.getLastSyncStatus(),
						mSyncSourceSnapshot.getSlowsyncStatus(), mSyncSourceSnapshot.isAutoSyncEnable(), false));
			} else {
				mBackupDefaultSummary.setVisibility(View.GONE);
			}
			mBottomBarButton.setText(this.getString(R.string.zalrelor_backup_immediately));
		}
		// The loop bound comes from the map size, but rows are found through mSyncItemMapKeys[i],
		// which holds because both have three entries. The recover row only gets a tag and a
		// listener on its hidden switch.
		for (int i = 0; i < mSyncItemViewMap.size(); i++) {
			SyncItemViewHolder syncItemViewHolder = mSyncItemViewMap.get(mSyncItemMapKeys[i]);
			String syncItemName = mSyncItemMapKeys[i];
			if (syncItemViewHolder != null) {
				// The Wi-Fi-only row is usable only while auto sync is on: its title is dark and
				// its switch clickable when auto sync is on, grey and unclickable when it is off.
				if (mSyncItemMapKeys[0].equals(syncItemName)) {
					boolean isAutoSyncOpen = SyncAgent.getInstance(this.getApplicationContext()).getAutoSyncSwitch(
							mSyncSourceSnapshot.getSourceName(), false);
					syncItemViewHolder.autoSyncEnableCb.setChecked(isAutoSyncOpen);
					if (isAutoSyncOpen) { // 只在wifi环境下同步
						mSyncItemViewMap.get(mSyncItemMapKeys[1]).syncItemNameTv.setTextColor(Color.parseColor("#0E0E0E"));//黑色
						mSyncItemViewMap.get(mSyncItemMapKeys[1]).autoSyncEnableCb.setClickable(true);
					} else {
						mSyncItemViewMap.get(mSyncItemMapKeys[1]).syncItemNameTv.setTextColor(Color.parseColor("#7B7B7B"));//灰色
						mSyncItemViewMap.get(mSyncItemMapKeys[1]).autoSyncEnableCb.setClickable(false);
					}
				} else if (mSyncItemMapKeys[1].equals(syncItemName)) {
					boolean isOnlyInWifiSwitch = SyncAgent.getInstance(this.getApplicationContext())
							.getSyncInWifiSwitch(mSyncSourceSnapshot.getSourceName(), false);
					syncItemViewHolder.autoSyncEnableCb.setChecked(isOnlyInWifiSwitch);
				}

				// The tag lets the shared listener tell the rows apart, and a new listener is
				// attached on every refresh.
				syncItemViewHolder.autoSyncEnableCb.setTag(syncItemName);
				syncItemViewHolder.autoSyncEnableCb
						.setOnCheckedChangeListener(new CustomCheckBox.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(CustomCheckBox buttonView, boolean isChecked) {
								// Turning auto sync on also turns on Wi-Fi-only sync and ticks
								// that row, then starts a sync at once if Wi-Fi is connected and
								// this source is not already syncing. Turning it off clears both
								// settings and leaves the Wi-Fi-only row unchecked and locked.
								if (mSyncItemMapKeys[0].equals(buttonView.getTag())) {
									if (isChecked) {
										SyncAgent.getInstance(getApplicationContext()).setAutoSyncSwitch(
												mSyncSourceSnapshot.getSourceName(), true);
										SyncAgent.getInstance(getApplicationContext()).setSyncInWifiSwitch(
												mSyncSourceSnapshot.getSourceName(), true);
										mSyncItemViewMap.get(mSyncItemMapKeys[1]).syncItemNameTv
												.setTextColor(Color.parseColor("#0E0E0E"));
										mSyncItemViewMap.get(mSyncItemMapKeys[1]).autoSyncEnableCb.setClickable(true);
										mSyncItemViewMap.get(mSyncItemMapKeys[1]).autoSyncEnableCb.setChecked(true);
										if (NetworkInfoUtil.isWiFiConnected(getApplicationContext())) {
											if(!SyncAgent.getInstance(getApplicationContext()).isSynchronizing(
													mSyncSourceSnapshot.getSourceName())) {
												SyncAgent.getInstance(getApplicationContext()).synchronize(
														mSyncSourceSnapshot.getSourceName(), 1, 1, 0L);
											}
										}
									} else {
										SyncAgent.getInstance(getApplicationContext()).setAutoSyncSwitch(
												mSyncSourceSnapshot.getSourceName(), false);
										SyncAgent.getInstance(getApplicationContext()).setSyncInWifiSwitch(
												mSyncSourceSnapshot.getSourceName(), false);
										mSyncItemViewMap.get(mSyncItemMapKeys[1]).syncItemNameTv
												.setTextColor(Color.parseColor("#7B7B7B"));
										mSyncItemViewMap.get(mSyncItemMapKeys[1]).autoSyncEnableCb.setClickable(false);
										mSyncItemViewMap.get(mSyncItemMapKeys[1]).autoSyncEnableCb.setChecked(false);
									}
								} else if (mSyncItemMapKeys[1].equals(buttonView.getTag())) {
									// The Wi-Fi-only switch writes only its own setting and leaves
									// the auto-sync setting as it is.
									if (isChecked) {
										SyncAgent.getInstance(getApplicationContext()).setSyncInWifiSwitch(
												mSyncSourceSnapshot.getSourceName(), true);
									} else {
										SyncAgent.getInstance(getApplicationContext()).setSyncInWifiSwitch(
												mSyncSourceSnapshot.getSourceName(), false);
									}
								}
							}
						});
			}
		}
	}

	/**
	 * Applies a Bundle built by CloudSyncListener; a null bundle changes nothing. Example:
	 * onProgress with process 45 sends isSyncing true and progress 45, so the bar moves to 45 and
	 * the text reads 45%; onEndSync sends isSyncing false, and the summary line replaces the
	 * progress area.
	 */
	public void refreshSummaryView(Bundle data) {
		if (data != null) {
			boolean isSyncing = data.getBoolean("isSyncing");
			if (isSyncing) {
				mBackupProcessLayout.setVisibility(View.VISIBLE);
				mBackupDefaultSummary.setVisibility(View.GONE);
				// The long progress is narrowed to int. A bundle without a progress value, such as
				// the one from onBeginSync, yields 0, which sets the text to 0% but leaves the bar
				// where it was.
				int progress = (int) data.getLong("progress", 0);
				if (progress > 0) {
					mBackupProgressBar.setProgress(progress);
				}
				mProgressTv.setText(progress + "%");
				mBottomBarButton.setText(this.getString(R.string.zalrelor_cancel_backup));
			} else {
				mBackupProcessLayout.setVisibility(View.GONE);
				// The summary line is made visible whenever sync is not running, so end and error
				// messages always replace the progress area.
				mBackupDefaultSummary.setVisibility(View.VISIBLE);
				mBackupDefaultSummary.setText(data.getString("summary"));
				mBottomBarButton.setText(this.getString(R.string.zalrelor_backup_immediately));
			}
		}

	}

	/**
	 * Only the recover row gets a click handler; the two switch rows react through their switches
	 * instead.
	 */
	private void setItemViewClickListener(View convertView, String keyName) {
		if (null != convertView) {
			if (keyName.equals(mSyncItemMapKeys[2])) {
				convertView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						String syncingDes = getSyncingName();
						// Unlike the bottom button, recovery is blocked while any source is
						// syncing, audio included.
						if(!"".equals(syncingDes)) {
							Message msg1 = mHandler.obtainMessage();
							msg1.obj = getSyncingDes(syncingDes);
							msg1.what = MSG_SHOW_TOAST;
							msg1.sendToTarget();
							return;
						}
						
						// The recovery screen opens only after the password check passes; a failed
						// check does nothing here.
						showPasswordDialog(SyncAudioActivity.this.getString(R.string.zalrelor_recover_sound_record),
								new VertifyPswCallback() {

									@Override
									public void isPasswordOk(boolean isPasswordOk) {
										if (isPasswordOk) {
											launchPicRecoveryActivity();
										}
									}
								});
					}
				});
			}
		}
	}

	/**
	 * Created while the activity is constructed, so it binds to the UI thread's looper; this is
	 * how listener callbacks reach the views.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Only MSG_REFRESH_SUMMARY carries a Bundle; MSG_SHOW_TOAST carries its text in obj.
			Bundle data = msg.getData();
			switch (msg.what) {
			case MSG_REFRESH_INIT_DATA:
				refreshInitView();
				break;
			case MSG_SHOW_TOAST:
				Toast.makeText(getApplicationContext(), (String)msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case MSG_REFRESH_SUMMARY:
				refreshSummaryView(data);
				break;
			}
		};
	};
	
    final void launchPicRecoveryActivity() {
        Intent intent = new Intent();
        // Opens the recovery screen by an implicit action, so whichever activity declares this
        // action handles it, followed by a custom enter and exit animation.
        intent.setAction("com.zalrelor.android.audiorecover.ui.soundgrid");
        startActivity(intent);
        overridePendingTransition(R.anim.zalrelor_cc_push_left_in_new, R.anim.zalrelor_cc_push_left_out_new);
    }
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending messages are dropped so that no refresh or toast runs against a destroyed
		// activity, and the listener is then unregistered so that no new ones are posted.
		mHandler.removeCallbacksAndMessages(null);
		if(mCloudSyncListener != null) {
			mCloudSyncListener.unRegister();
		}
		// Any error while disposing the audio recovery controller is swallowed so it cannot
		// interrupt teardown.
		try {
			AudioRecoverController.getInstance(mContext).dispose();
		} catch (Throwable e) {
		}
	}

	/**
	 * Receives sync events from SyncAgent and turns them into messages for mHandler. Each sync
	 * callback acts only for mode 1 and the "audio" source and ignores events for other sources.
	 */
	class CloudSyncListener extends DefaultSyncListener {

		@Override
		public void onInit(int type, String sourceName) {
			try {
				// The snapshot is always fetched for "audio", whatever type and sourceName were
				// passed. A failed fetch or a null result is only logged, and refreshInitView then
				// never runs.
				mSyncSourceSnapshot = SyncAgent.getInstance(getApplicationContext()).getSyncSourceSnapshot(
						"audio");
				if (null != mSyncSourceSnapshot) {
					Message msg = mHandler.obtainMessage();
					msg.what = MSG_REFRESH_INIT_DATA;
					msg.sendToTarget();
				} else {
					Log.error(TAG, "getSyncSourceSnapshot mSyncSourceSnapshot is null");
				}
			} catch (Exception e) {
				Log.error(TAG, "getSyncSourceSnapshot exception: ", e);
			}
		}

		@Override
		public void onBeginSync(int mode, String source) {
			if (mode == 1 && "audio".equals(source)) { // 同步开始
				Message msg = mHandler.obtainMessage();
				Bundle data = new Bundle();
				
				// isSyncing true makes refreshSummaryView show the progress area and the cancel
				// label as soon as the sync begins.
				data.putBoolean("isSyncing", true);
				data.putString("summary", mHomeActivityBiz.getResultSummary(source, System.currentTimeMillis(), SyncConst.RESULT_RUNNING, false)
						+ " 0%");
				data.putString("syncName", source);
				msg.setData(data);
				msg.what = MSG_REFRESH_SUMMARY;
				msg.sendToTarget();
			}
		}

		@Override
		public void onEndSync(int mode, String source, int result, String message, long lastSyncTime) {
			if (mode == 1 && "audio".equals(source)) { // 同步结束
				Message msg = mHandler.obtainMessage();
				Bundle data = new Bundle();
				data.putBoolean("isSyncing", false);
				// The summary is built from the result code and the time reported by SyncAgent, so
				// it describes the sync that just finished.
				data.putString("summary", mHomeActivityBiz.getResultSummary(source, lastSyncTime, result, false));
				data.putString("syncName", source);
				msg.setData(data);
				msg.what = MSG_REFRESH_SUMMARY;
				msg.sendToTarget();
			}
		}

		@Override
		public void onProgress(int mode, String source, String stage, long process) {
			if (mode == 1 && "audio".equals(source)) {
				Message msg = mHandler.obtainMessage();
				Bundle data = new Bundle();
				data.putBoolean("isSyncing", true);
				data.putString("syncName", source);
				// process is sent as a long and narrowed to int in refreshSummaryView.
				data.putLong("progress", process);
				msg.setData(data);
				msg.what = MSG_REFRESH_SUMMARY;
				msg.sendToTarget();
			}
		}

		@Override
		public void onError(int mode, String source, int error, String message) {
			if (mode == 1 && "audio".equals(source)) { // 同步出错
				Message msg = mHandler.obtainMessage();
				Bundle data = new Bundle();
				// isSyncing is sent as false here, so the progress layout is hidden and this
				// error summary is shown.
				data.putBoolean("isSyncing", false);
				// The error code goes where a result code would, with the current time as the sync
				// time.
				data.putString("summary", mHomeActivityBiz.getResultSummary(source, System.currentTimeMillis(), error, false));
				data.putString("syncName", source);
				msg.setData(data);
				msg.what = MSG_REFRESH_SUMMARY;
				msg.sendToTarget();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Only the title's back image is handled here; it closes the screen.
		if(v.getId() == R.id.zalrelor_common_title_left_img) {
			this.finish();
		}
	}

}
