/*
 * Builds the call-record backup screen: a progress area, a last-backup summary, four item rows and
 * a bottom button whose label doubles as the backup/cancel state. The item arrays filled in
 * initData are zipped into beans, then inflated into rows whose holders are kept by key. Sync
 * callbacks in CloudSyncListener never touch views; they post messages to SyncCrecordHandler,
 * which calls refreshInitView, refreshSummaryView or launchRecoverActivity on the handler's
 * thread. refreshInitView needs mSyncSourceSnapshot, which only onInit sets, so switch states and
 * switch listeners are applied only after the sync service reports init.
 */
package com.zalrelor.android.sync.view;

import android.content.Intent;
import android.graphics.Color;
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

import com.android.coolwind.R;
import com.zalrelor.android.client.SyncAgent;
import com.zalrelor.android.client.SyncConst;
import com.zalrelor.android.client.aidl.SyncSourceSnapshot;
import com.zalrelor.android.client.sync.DefaultSyncListener;
import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.common.utils.NetworkInfoUtil;
import com.zalrelor.android.dao.configration.ConfigureUtil;
import com.zalrelor.android.netdisk.view.CustomCheckBox;
import com.zalrelor.android.sync.view.biz.HomeActivityBiz;
import com.zalrelor.android.sync.view.biz.SyncItemViewBean;
import com.zalrelor.android.sync.view.biz.SyncItemViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通话记录备份二级界面
 */
public class SyncCrecordActivity extends SyncBaseActivity implements View.OnClickListener {
	
	private static final String TAG = "SyncCrecordActivity";
	
	private ProgressBar mBackupProgressBar;
	
	private TextView mProgressTv;
	
	private TextView mSyncingSummary;
	
	/** 最近一次备份的摘要 */
	private TextView mBackupDefaultSummary;
	
	/**
	 * 包含同步进度的布局父view
	 */
	private View mBackupProcessLayout;
	
	private LinearLayout mSyncItemParentLayout;
	
	/**
	 * 同步item组件显示的title，称之为ItemName 
	 */
    private String[] syncItemName = new String[4];
    
    /**
     * 标识各个sync item的唯一key  
     */
    String[] mSyncItemMapKeys = new String[4];
    
    /**
     * Entries line up by index with mSyncItemMapKeys, syncItemName and mSyncItemDefaultSummary;
     * assembleItemViewData reads all four arrays with the same index.
     */
    private int[] syncItemIconResId = new int[4];
    
	private String[] mSyncItemDefaultSummary = new String[4];
	
	/**
	 * Filled once by assembleItemViewData in key order; addSyncItemView is called for each bean in
	 * that order, so rows appear top to bottom as the keys are listed.
	 */
	private List<SyncItemViewBean> mSyncItemViewBeans = new ArrayList<SyncItemViewBean>();
    
	/**
	 * map的key：item唯一key
	 * map的value：同步item组件的ViewHolder
	 */
	Map<String, SyncItemViewHolder> mSyncItemViewMap = new HashMap<String, SyncItemViewHolder>();
	
	/**
	 * 底部的立即备份按钮
	 * 未备份时点击开始备份，备份中点击取消备份
	 */
	Button mBottomBarButton;
    
	private HomeActivityBiz mHomeActivityBiz;
	
	/**
	 * Set only in CloudSyncListener.onInit and null until then, which is why the click handlers
	 * return early when it is null.
	 */
	SyncSourceSnapshot mSyncSourceSnapshot;
	
	private CloudSyncListener mCloudSyncListener;
	
	LayoutInflater mLayoutInflater;
	
	/**
	 * Message codes; SyncCrecordHandler switches on the same literal values 0 to 3, so these must
	 * stay in step with it.
	 */
	private static final int MSG_REFRESH_INIT_DATA = 0;
	
	private static final int MSG_SHOW_TOAST = 1;
	
	private static final int MSG_REFRESH_SUMMARY = 2;
	
	private static final int MSG_LAUNCH_RECOVER_ACTIVITY = 3;
	
	/**
	 * Created during construction, so it is bound to the Looper of the thread that builds the
	 * activity; listener callbacks post here instead of touching views directly.
	 */
	Handler mHandler = new SyncCrecordHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.zalrelor_backup_common_activity_layout);
		// initView runs first because initData inflates rows into mSyncItemParentLayout with
		// mLayoutInflater, and both are set in initView.
		initView();
		initData();
	}

	private void initView() {
		backView.setOnClickListener(this);
		titleTextView.setText(getString(R.string.zalrelor_name_crecord));
		
		mLayoutInflater = LayoutInflater.from(getApplicationContext());
		
		mSyncItemParentLayout = (LinearLayout) findViewById(R.id.zalrelor_sync_item_parent_layout);
		
		// Creates mBottomBarButton, which refreshInitView and refreshSummaryView later relabel.
		initBottomBar();
		
		mBackupProcessLayout = findViewById(R.id.zalrelor_backup_progress_layout);
		
		/** 设置进度布局view为不可见 */
		mBackupProcessLayout.setVisibility(View.GONE);
		
		mBackupProgressBar = (ProgressBar) findViewById(R.id.zalrelor_backup_syncing_progressbar);
		
		mProgressTv = (TextView) findViewById(R.id.zalrelor_backup_syncing_process_tv);
		
		mSyncingSummary = (TextView) findViewById(R.id.zalrelor_backup_syncing_summary_tv);
		mSyncingSummary.setText(getString(R.string.zalrelor_sync_crecord_secd_view_sying_summary));
		
		mBackupDefaultSummary = (TextView) findViewById(R.id.zalrelor_backup_defalt_summary_tv);
		mBackupDefaultSummary.setVisibility(View.GONE);
	}
	
	private void initData() {
		// All four icons are -1; addSyncItemView hides the icon view of every row, so these ids
		// are never drawn.
		syncItemIconResId = new int[] {
				-1, 
    			-1,
    			-1,
    			-1
    	};
		// Keys identify rows in mSyncItemViewMap: index 0 is the auto-backup switch, 1 the
		// WLAN-only switch, 2 the recover entry and 3 the full-backup entry, and the code below
		// compares against these indexes.
		mSyncItemMapKeys = new String[]{
			    "SyncCrecord", 
			    "SyncOnlyWlan",
			    "recover",
			    "backupAll"
		};
		
		syncItemName = new String[] {
				getResources().getString(R.string.zalrelor_sync_crecord_secd_view_item_name),
				getResources().getString(R.string.zalrelor_backup_only_wlan), 
				getResources().getString(R.string.zalrelor_recover_crecord),
				getResources().getString(R.string.zalrelor_crecord_backup_all),
		};
		
		mSyncItemDefaultSummary = new String[] {
				getString(R.string.zalrelor_sync_crecord_secd_view_default_summary),
				getString(R.string.zalrelor_sync_crecord_secd_view_only_wlan_default_summary),
				getString(R.string.zalrelor_recover_crecord_item_default_summary),
				getString(R.string.zalrelor_crecord_backup_all_summary)
		};
		
		// Must follow the four array assignments; it reads each array at index i up to
		// mSyncItemMapKeys.length, so a shorter array would throw ArrayIndexOutOfBoundsException.
		assembleItemViewData();
		
		for (int i = 0; i < mSyncItemViewBeans.size(); i++) {
			SyncItemViewBean syncItemViewBean = mSyncItemViewBeans.get(i);
			addSyncItemView(syncItemViewBean);
		}
		
		// The null checks keep a single listener and a single biz object for the activity's life.
		if (mCloudSyncListener == null) {
			mCloudSyncListener = new CloudSyncListener();
			mCloudSyncListener.register();
		}
		
		if (mHomeActivityBiz == null) {
			mHomeActivityBiz = new HomeActivityBiz(getApplicationContext());
		}
		
		// The listener is registered before init is requested, so its onInit can read the snapshot
		// and post MSG_REFRESH_INIT_DATA.
		SyncAgent.getInstance(getApplicationContext()).init();
	}
	
	/** class_description:备份中心二级界面监听类  */
    class CloudSyncListener extends DefaultSyncListener {
    	
    	@Override
		public void onInit(int syncType, String profileName) {
			// If the snapshot is null no refresh is posted: progress and summary stay hidden, and
			// the bottom button and full-backup clicks return without action.
			mSyncSourceSnapshot = SyncAgent.getInstance(getApplicationContext()).getSyncSourceSnapshot("crecord");
			if (mSyncSourceSnapshot != null) {
				Message msg = mHandler.obtainMessage();
				msg.what = MSG_REFRESH_INIT_DATA;
				msg.sendToTarget();
			} else {
				Log.error(TAG, "getSyncSourceSnapshot mSyncSourceSnapshot is null");
			}
		}
		
		@Override
		public void onBeginSync(int syncType, String profileName) {
			// Only events with sync type 1 for the "crecord" profile are forwarded; events for
			// other profiles are ignored here.
			if (syncType == 1 && "crecord".equals(profileName)) {
				Message msg = mHandler.obtainMessage();
				Bundle bundle = new Bundle();
				bundle.putBoolean("isSyncing", true);
				// The summary for a sync that has just begun is built with RESULT_RUNNING plus a
				// literal " 0%" suffix; refreshSummaryView's syncing branch reads only progress,
				// so this text is not shown by it.
				bundle.putString("summary", mHomeActivityBiz.getResultSummary(profileName, System.currentTimeMillis(), SyncConst.RESULT_RUNNING, false) + " 0%");
				bundle.putString("syncName", profileName);
				msg.setData(bundle);
				msg.what = MSG_REFRESH_SUMMARY;
				msg.sendToTarget();
			}
		}
		
		@Override
		public void onProgress(int syncType, String profileName, String message, long progress) {
			if (syncType == 1 && "crecord".equals(profileName)) {
				Message msg = mHandler.obtainMessage();
				Bundle bundle = new Bundle();
				bundle.putBoolean("isSyncing", true);
				bundle.putString("syncName", profileName);
				// No summary is put here; refreshSummaryView casts this long to int for the bar
				// and the percentage text.
				bundle.putLong("progress", progress);
				msg.setData(bundle);
				msg.what = MSG_REFRESH_SUMMARY;
				msg.sendToTarget();
			}
		}
		
		@Override
		public void onEndSync(int syncType, String profileName, int resultCode, String message, long time) {
			if (syncType == 1 && "crecord".equals(profileName)) {
				Message msg = mHandler.obtainMessage();
				Bundle bundle = new Bundle();
				bundle.putBoolean("isSyncing", false);
				// The end time reported by the agent feeds the summary, whereas onError uses the
				// current time.
				bundle.putString("summary", mHomeActivityBiz.getResultSummary(profileName, time, resultCode, false));
				bundle.putString("syncName", profileName);
				msg.setData(bundle);
				msg.what = MSG_REFRESH_SUMMARY;
				msg.sendToTarget();
			}
		}
		
		@Override
		public void onError(int syncType, String profileName, int resultCode, String message) {
			if (syncType == 1 && "crecord".equals(profileName)) {
				Message msg = mHandler.obtainMessage();
				Bundle bundle = new Bundle();
				bundle.putBoolean("isSyncing", false);
				bundle.putString("summary", mHomeActivityBiz.getResultSummary(profileName, System.currentTimeMillis(), resultCode, false));
				bundle.putString("syncName", profileName);
				msg.setData(bundle);
				msg.what = MSG_REFRESH_SUMMARY;
				msg.sendToTarget();
			}
		}
    }
	
	/**
	 * Inflates one row, adapts it (icon hidden, prompt margin zeroed), sets its texts and click
	 * handler, appends it to the parent layout and records its holder under the bean's key; a null
	 * bean adds nothing.
	 */
	public void addSyncItemView(SyncItemViewBean syncItemViewBean) {
		if (syncItemViewBean != null) {
			
			SyncItemViewHolder viewHolder = new SyncItemViewHolder();
			View syncItemView = mLayoutInflater.inflate(R.layout.zalrelor_sync_item_view_layout, null);
			viewHolder.itemSortParentView = syncItemView.findViewById(R.id.zalrelor_sync_item_sort_layout);
			viewHolder.itemSortTextView = (TextView) syncItemView.findViewById(R.id.zalrelor_sync_item_sort_text);
			viewHolder.sysncItemDriverIv = (ImageView) syncItemView.findViewById(R.id.zalrelor_coolsync_item_driver_line);
			viewHolder.syncItemIconIv = (ImageView) syncItemView.findViewById(R.id.zalrelor_sync_item_icon_iv);
			viewHolder.syncItemNameTv = (TextView) syncItemView.findViewById(R.id.zalrelor_sync_item_name_tv);
			viewHolder.syncItemSummaryTv = (TextView) syncItemView.findViewById(R.id.zalrelor_sync_item_summary_tv);
			viewHolder.syncItemProgressBar = (ProgressBar) syncItemView.findViewById(R.id.zalrelor_sync_item_progressbar);
			viewHolder.autoSyncEnableCb = (CustomCheckBox) syncItemView.findViewById(R.id.zalrelor_sync_item_auto_on_off);
			
		    viewHolder.syncItemIconIv.setVisibility(View.GONE);
		    View promptLayout = syncItemView.findViewById(R.id.zalrelor_sync_contact_prompt_layout);
		    // With the icon gone, the text block is pulled to the left edge by dropping its left
		    // margin; the cast assumes the prompt layout sits inside a RelativeLayout.
		    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) promptLayout.getLayoutParams();
		    params.leftMargin = 0;
		    promptLayout.setLayoutParams(params);
			
			// getSyncItemName returns the key from mSyncItemMapKeys, not the shown title, which
			// comes from getSyncItemShownName.
			String syncItemKey = syncItemViewBean.getSyncItemName();
			
			/** 恢复项与全量备份项不显示开关 */
			if (mSyncItemMapKeys[2].equals(syncItemKey)
					|| mSyncItemMapKeys[3].equals(syncItemKey)) {
				viewHolder.autoSyncEnableCb.setVisibility(View.GONE);
			}
			
			viewHolder.syncItemNameTv.setText(syncItemViewBean.getSyncItemShownName());
			viewHolder.autoSyncEnableCb.setContentDescription(syncItemViewBean.getSyncItemShownName());
			viewHolder.syncItemSummaryTv.setText(syncItemViewBean.getItemDefaultSummary());
			
			setItemViewClickListener(syncItemView, syncItemKey);
			mSyncItemParentLayout.addView(syncItemView);
			// A duplicate key would replace the earlier holder while both rows stay in the layout.
			mSyncItemViewMap.put(syncItemViewBean.getSyncItemName(), viewHolder);
		}
	}
	
	/**
	 * Zips the four parallel arrays into beans by index, e.g. i = 2 pairs key "recover" with the
	 * recover title and its default summary.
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
	
	/**
	 * 初始化底部立即备份按钮 
	 */
    private void initBottomBar() {
    	// The button's text is its state: while it reads the "backup immediately" string a click
    	// starts a sync, otherwise a click cancels; refreshInitView and refreshSummaryView switch
    	// the text.
    	mBottomBarButton = new Button(this);
    	mBottomBarButton.setText(getString(R.string.zalrelor_backup_immediately));
    	setBottomBarButton(mBottomBarButton);
    	mBottomBarButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String syncingName = getSyncingName();
				// An empty name means nothing is syncing; if another profile is syncing, a toast
				// describing it is shown, while a running "crecord" sync falls through so the
				// click can cancel it.
				if (!"".equals(syncingName) && !"crecord".equals(syncingName)) {
					Message msg = mHandler.obtainMessage();
					msg.obj = getSyncingDes(syncingName);
					msg.what = MSG_SHOW_TOAST;
					msg.sendToTarget();
				} else {
					if (mSyncSourceSnapshot == null) return;
					if (getString(R.string.zalrelor_backup_immediately).equals(mBottomBarButton.getText().toString())) {
						// Example: the label reads "backup immediately", so synchronize is called
						// with the snapshot's source name; after onBeginSync the label becomes the
						// cancel text, so the next click calls cancel.
						SyncAgent.getInstance(getApplicationContext()).synchronize(mSyncSourceSnapshot.getSourceName(), 1, 1, 0L);
					} else {
						SyncAgent.getInstance(getApplicationContext()).cancel(mSyncSourceSnapshot.getSourceName());
					}
				}
			}
		});
    }
    
    /**
     * 同步服务初始化完成后刷新界面
     */
    public void refreshInitView() {
    	// Called only for MSG_REFRESH_INIT_DATA, which onInit posts only with a non-null snapshot,
    	// so the snapshot dereferences here do not see null.
    	if (SyncAgent.getInstance(getApplicationContext()).isSynchronizing(mSyncSourceSnapshot.getSourceName())) {
    		mBackupProcessLayout.setVisibility(View.VISIBLE);
    		mBackupDefaultSummary.setVisibility(View.GONE);
			mBottomBarButton.setText(getString(R.string.zalrelor_cancel_backup));
			
			// A progress of 0 leaves the bar and the percentage text at their layout defaults.
			int progress = mSyncSourceSnapshot.getProgress();
			if (progress > 0) {
				mBackupProgressBar.setProgress(progress);
				mProgressTv.setText(progress + "%");
			}
		} else {
			mBackupProcessLayout.setVisibility(View.GONE);
			boolean autoSyncSwitch = mSyncSourceSnapshot.isAutoSyncEnable();
			// The last-backup summary is shown when auto backup is on or a backup has happened
			// before (last sync time not 0), and hidden otherwise.
			if (autoSyncSwitch || mSyncSourceSnapshot.getLastSyncTime() != 0) {
				mBackupDefaultSummary.setVisibility(View.VISIBLE);
				mBackupDefaultSummary.setText(mHomeActivityBiz.getDefaultSummary(mSyncSourceSnapshot.getSourceName(),
						mSyncSourceSnapshot.getLastSyncTime(),
						mSyncSourceSnapshot.getLastSyncStatus(),
						mSyncSourceSnapshot.getSlowsyncStatus(),
						mSyncSourceSnapshot.isAutoSyncEnable(), false));
			} else {
				mBackupDefaultSummary.setVisibility(View.GONE);
			}
			mBottomBarButton.setText(getString(R.string.zalrelor_backup_immediately));
		}
    	
    	// The map holds one holder per key, so its size (4) equals mSyncItemMapKeys.length and the
    	// index walks every key; rows 2 and 3 have no switch logic and only get the listener set
    	// below.
    	for (int i = 0; i < mSyncItemViewMap.size(); i++) {
    		SyncItemViewHolder viewHolder = mSyncItemViewMap.get(mSyncItemMapKeys[i]);
    		String syncItemKey = mSyncItemMapKeys[i];
    		if (viewHolder != null) {
    			
    			/** 
    			 * the "only wlan" item depends on the "auto sync" item:
    			 * if auto sync is off, the "only wlan" switch is greyed out and not clickable
    			 */
    		  if (mSyncItemMapKeys[0].equals(syncItemKey)) {
    				// The WLAN-only row is assumed present in the map; its text colour and
    				// clickability follow this stored auto-backup switch.
    				boolean switchStatus = SyncAgent.getInstance(getApplicationContext()).getAutoSyncSwitch(mSyncSourceSnapshot.getSourceName(), false);
    				viewHolder.autoSyncEnableCb.setChecked(switchStatus);
    				if (switchStatus) {
    					mSyncItemViewMap.get(mSyncItemMapKeys[1]).syncItemNameTv.setTextColor(Color.parseColor("#0E0E0E"));
    					mSyncItemViewMap.get(mSyncItemMapKeys[1]).autoSyncEnableCb.setClickable(true);
					} else {
						mSyncItemViewMap.get(mSyncItemMapKeys[1]).syncItemNameTv.setTextColor(Color.parseColor("#7B7B7B"));
    					mSyncItemViewMap.get(mSyncItemMapKeys[1]).autoSyncEnableCb.setClickable(false);
					}
				} else if (mSyncItemMapKeys[1].equals(syncItemKey)) {
					boolean syncInWifiSwitch = SyncAgent.getInstance(getApplicationContext()).getSyncInWifiSwitch(mSyncSourceSnapshot.getSourceName(), false);
					viewHolder.autoSyncEnableCb.setChecked(syncInWifiSwitch);
				}
    			
    			// The tag carries the row key, so one listener class can tell the auto switch from
    			// the WLAN-only switch.
    			viewHolder.autoSyncEnableCb.setTag(syncItemKey);
    			viewHolder.autoSyncEnableCb.setOnCheckedChangeListener(new CustomCheckBox.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CustomCheckBox switchButton,
							boolean isChecked) {
						if (mSyncItemMapKeys[0].equals(switchButton.getTag())) {
							if (isChecked) {
								// Turning auto backup on also turns WLAN-only on and ticks its
								// switch; turning it off clears both and greys the WLAN-only row.
								SyncAgent.getInstance(getApplicationContext()).setAutoSyncSwitch(mSyncSourceSnapshot.getSourceName(), true);
								SyncAgent.getInstance(getApplicationContext()).setSyncInWifiSwitch(mSyncSourceSnapshot.getSourceName(), true);
    							mSyncItemViewMap.get(mSyncItemMapKeys[1]).syncItemNameTv.setTextColor(Color.parseColor("#0E0E0E"));
    							mSyncItemViewMap.get(mSyncItemMapKeys[1]).autoSyncEnableCb.setClickable(true);
    							mSyncItemViewMap.get(mSyncItemMapKeys[1]).autoSyncEnableCb.setChecked(true);
    							// An immediate backup starts only if WiFi is connected and this
    							// source is not already synchronizing.
    							if (NetworkInfoUtil.isWiFiConnected(getApplicationContext()) 
    									&& !SyncAgent.getInstance(getApplicationContext()).isSynchronizing(mSyncSourceSnapshot.getSourceName())) {
    								SyncAgent.getInstance(getApplicationContext()).synchronize(mSyncSourceSnapshot.getSourceName(), 1, 1, 0L);
								}
							} else {
								SyncAgent.getInstance(getApplicationContext()).setAutoSyncSwitch(mSyncSourceSnapshot.getSourceName(),false);
								SyncAgent.getInstance(getApplicationContext()).setSyncInWifiSwitch(mSyncSourceSnapshot.getSourceName(), false);
    							mSyncItemViewMap.get(mSyncItemMapKeys[1]).syncItemNameTv.setTextColor(Color.parseColor("#7B7B7B"));
    							mSyncItemViewMap.get(mSyncItemMapKeys[1]).autoSyncEnableCb.setClickable(false);
    							mSyncItemViewMap.get(mSyncItemMapKeys[1]).autoSyncEnableCb.setChecked(false);
							}
						} else if (mSyncItemMapKeys[1].equals(switchButton.getTag())) {
							if (isChecked) {
								SyncAgent.getInstance(getApplicationContext()).setSyncInWifiSwitch(mSyncSourceSnapshot.getSourceName(), true);
							} else {
								SyncAgent.getInstance(getApplicationContext()).setSyncInWifiSwitch(mSyncSourceSnapshot.getSourceName(), false);
							}
						}
					}
				});
    		}
		}
    }
    
    /**
     * 同步回调通过Handler发送消息更新View显示
     * 如：进度、摘要等
     * @param bundle
     */
    public void refreshSummaryView(Bundle bundle) { 
    	if (bundle != null) {
    		boolean isSync = bundle.getBoolean("isSyncing");
    		if (isSync) {
    			mBackupProcessLayout.setVisibility(View.VISIBLE);
    			mBackupDefaultSummary.setVisibility(View.GONE);
    			// Missing progress defaults to 0: the bar keeps its last value but the text shows
    			// "0%", as for the onBeginSync message.
    			int progress = (int) bundle.getLong("progress", 0);
    			if (progress > 0) {
        			mBackupProgressBar.setProgress(progress);
				}
    			mProgressTv.setText(progress + "%");
    			mBottomBarButton.setText(getString(R.string.zalrelor_cancel_backup));
			} else {
    			mBackupProcessLayout.setVisibility(View.GONE);
    			mBackupDefaultSummary.setVisibility(View.VISIBLE);
				// Used for both end and error messages; the summary text was built by
				// HomeActivityBiz in the listener.
				mBackupDefaultSummary.setText(bundle.getString("summary"));
    			mBottomBarButton.setText(getString(R.string.zalrelor_backup_immediately));
			}
		}
    }
    
    /**
     * 相应备份项的的点击事件处理
     * @param syncItemView
     * @param syncItemKey
     */
    private void setItemViewClickListener(View syncItemView, String syncItemKey) {
    	if (syncItemView != null) {
    		// Only the recover and full-backup rows get click handlers; the two switch rows
    		// respond through their checkboxes only.
    		if (syncItemKey.equals(mSyncItemMapKeys[2])) {
    			syncItemView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String syncingName = getSyncingName();
						// Any sync in progress, including "crecord", blocks recovery and shows a
						// toast instead.
						if (!"".equals(syncingName)) {
							Message msg = mHandler.obtainMessage();
							msg.obj = getSyncingDes(syncingName);
							msg.what = MSG_SHOW_TOAST;
							msg.sendToTarget();
						} else {
							showPasswordDialog(getString(R.string.zalrelor_recover_crecord), new SyncBaseActivity.VertifyPswCallback() {				
								@Override
								public void isPasswordOk(boolean ischeckOk) {
									if (ischeckOk) {
										// The password callback posts a message, so the recover
										// screen is started from the handler rather than inside
										// the callback.
										mHandler.sendEmptyMessage(MSG_LAUNCH_RECOVER_ACTIVITY);
									}
								}
							});
						}
					}
				});
			} else if (syncItemKey.equals(mSyncItemMapKeys[3])) {
				syncItemView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String syncingName = getSyncingName();
						if (!"".equals(syncingName)) {
							Message msg = mHandler.obtainMessage();
							msg.obj = getSyncingDes(syncingName);
							msg.what = MSG_SHOW_TOAST;
							msg.sendToTarget();
						} else {
							// Even with no sync name reported, a bottom button that does not read
							// "backup immediately" is treated as busy and only shows a toast.
							if (!getString(R.string.zalrelor_backup_immediately).equals(mBottomBarButton.getText().toString())) {
								Message msg = mHandler.obtainMessage();
								msg.obj = getSyncingDes(syncingName);
								msg.what = MSG_SHOW_TOAST;
								msg.sendToTarget();
							} else {
								if (mSyncSourceSnapshot == null) return;
								// The slow-sync state for "crecord" is reset before the same
								// synchronize call the bottom button uses, which is what
								// distinguishes this full backup.
								ConfigureUtil.getInstance().resetSlowSync(getApplication(), "crecord");
								SyncAgent.getInstance(getApplicationContext()).synchronize(mSyncSourceSnapshot.getSourceName(), 1, 1, 0L);
							}
						}
					}
				});
			}
    	}
    }
    
    
    /** 
     * 启动通话记录恢复界面
     * 密码校验通过后由Handler发送消息调用
     * */
    public void launchRecoverActivity() {
		// The recover screen is started by an implicit intent resolved through its action string.
		Intent intent = new Intent();
		intent.setAction("com.zalrelor.android.sync.view.action.CrecordRecoverActivity");
		startActivity(intent);
		overridePendingTransition(R.anim.zalrelor_cc_push_left_in_new, R.anim.zalrelor_cc_push_left_out_new);
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing queued messages stops a late refresh or toast from running after the activity
		// is destroyed; the listener is unregistered so the agent stops posting.
		mHandler.removeCallbacksAndMessages(null);

		if (mCloudSyncListener != null) {
			mCloudSyncListener.unRegister();
		}
	}
	
	@Override
	public void onClick(View v) {
		// Only the title-bar back image, wired in initView, closes the screen.
		if (v.getId() == R.id.zalrelor_common_title_left_img) {
			finish();
		}
	}
	
}
