/*
 * Builds the SMS backup screen: four rows (auto-sync switch, WLAN-only switch, restore SMS, back
 * up all), a bottom button that starts or cancels an SMS sync, and a progress and summary area.
 * Sync events reach the inner CloudSyncListener, which turns them into Bundles and posts them to
 * mHandler. mHandler then calls refreshInitView or refreshSummaryView. mSyncSourceSnapshot is
 * filled in by the listener's onInit and is read by the button and checkbox handlers, which return
 * early or rely on it being set. Restoring on API 19+ first needs the SMS write app-op, got
 * through reflection or by becoming the default SMS app, and then a password check.
 */
package com.zalrelor.android.sync.view;

import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Telephony;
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
import com.android.internal.telephony.SmsApplication;
import com.zalrelor.android.client.SyncAgent;
import com.zalrelor.android.client.SyncApplication;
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

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SyncSmsActivity extends SyncBaseActivity implements View.OnClickListener{

	private static final String TAG = "SyncSmsActivity";
	
	/** refresh init data views on UI thread */
	private static final int MSG_REFRESH_INIT_DATA = 0;
	/** show toast **/
	private static final int MSG_SHOW_TOAST = 1;
	/** refresh Summary views on UI thread */
	private static final int MSG_REFRESH_SUMMARY = 2;

	/**
	 * Its text also records the sync state: click handlers compare it with the "backup
	 * immediately" string to choose between starting and cancelling a sync.
	 */
	Button mBottomBarButton;
	
	LayoutInflater mLayoutInflater;

	private LinearLayout mSyncItemParentLayout;
	
	private View mBackupProcessLayout;
	
	private TextView mBackupDefaultSummary;
	
	private ProgressBar mBackupProgressBar;
	
	private TextView mProgressTv;
	
	private TextView mSyncingSummary;

	/**
	 * These four arrays are parallel and share one index order. initData replaces all of them
	 * before any row is built.
	 */
	private String[] syncItemName=new String[4];
	
	String[] mSyncItemMapKeys = new String[4];
	
	private int[] syncItemIconResId=new int[4];
	
	private String[] mSyncItemDefaultSummary = new String[4];

	/**
	 * One bean per key, filled by assembleItemViewData and consumed in order by addSyncItemView.
	 */
	private List<SyncItemViewBean> mSyncItemViewBeans = new ArrayList<SyncItemViewBean>();
	
	/**
	 * Keyed by the row key from mSyncItemMapKeys. refreshInitView and the checkbox listener look
	 * up the WLAN row here by key 1.
	 */
	Map<String, SyncItemViewHolder> mSyncItemViewMap = new HashMap<String, SyncItemViewHolder>();
	
	/**
	 * Stays null until CloudSyncListener.onInit gets it from SyncAgent; the bottom-bar and
	 * backup-all handlers return without acting while it is null.
	 */
	SyncSourceSnapshot mSyncSourceSnapshot;
	
	private HomeActivityBiz mHomeActivityBiz;
	
	private CloudSyncListener mCloudSyncListener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, because initView finds its views by id in it.
		setBaseContentView(R.layout.zalrelor_backup_common_activity_layout);
		initView();
		initData();
	}

	private void initView(){
		backView.setOnClickListener(this);
		titleTextView.setText(getString(R.string.zalrelor_name_sms));
		mLayoutInflater = LayoutInflater.from(getApplicationContext());
		mSyncItemParentLayout = (LinearLayout) findViewById(R.id.zalrelor_sync_item_parent_layout);
		
		initBottomBar();
		
		mBackupProcessLayout = findViewById(R.id.zalrelor_backup_progress_layout);
		// Hidden until a refresh reports a running sync.
		mBackupProcessLayout.setVisibility(View.GONE);
		
		mBackupProgressBar = (ProgressBar) findViewById(R.id.zalrelor_backup_syncing_progressbar);
		mProgressTv = (TextView) findViewById(R.id.zalrelor_backup_syncing_process_tv);
		mSyncingSummary = (TextView) findViewById(R.id.zalrelor_backup_syncing_summary_tv);
		mSyncingSummary.setText(getString(R.string.zalrelor_sync_sms_secd_view_sying_summary));
			
		mBackupDefaultSummary = (TextView) findViewById(R.id.zalrelor_backup_defalt_summary_tv);
		mBackupDefaultSummary.setVisibility(View.GONE);
	}

	/**
	 * Order matters: the arrays feed assembleItemViewData, the beans then become rows, and the
	 * listener and HomeActivityBiz must exist before any listener callback reaches
	 * refreshInitView, which calls getDefaultSummary.
	 */
	private void initData(){
		syncItemIconResId = new int[]{-1,-1,-1,-1};
		// Index 0 is the auto-sync switch, 1 the WLAN-only switch, 2 the restore row and 3 the
		// back-up-all row; other methods compare against these fixed positions.
		mSyncItemMapKeys = new String[]{"SyncSms","SyncOnlyWlan","recover", "backupAll"};
		syncItemName = new String[]{
				getResources().getString(R.string.zalrelor_sync_sms_secd_view_item_name),
				getResources().getString(R.string.zalrelor_backup_only_wlan),
				getResources().getString(R.string.zalrelor_recover_sms),
				getResources().getString(R.string.zalrelor_sms_backup_all)};
		mSyncItemDefaultSummary = new String[]{
				getString(R.string.zalrelor_sync_sms_secd_view_default_summary),
				getString(R.string.zalrelor_sync_sms_secd_view_only_wlan_default_summary),
				getString(R.string.zalrelor_recover_sms_item_default_summary),
				getString(R.string.zalrelor_sms_backup_all_summary)};
		
		//加载同步项显示数据
		assembleItemViewData();
		//添加同步项视图
		for (int i = 0; i < mSyncItemViewBeans.size(); i++) {
			addSyncItemView(mSyncItemViewBeans.get(i));
		}
		
		// The null checks keep a repeat call from registering a second listener.
		if (mCloudSyncListener == null) {
			mCloudSyncListener = new CloudSyncListener();
			mCloudSyncListener.register();
		}
		
		if (mHomeActivityBiz == null) {
			mHomeActivityBiz = new HomeActivityBiz(getApplicationContext());
		}
		
		// The listener is registered before this call, so a callback raised by init can already be
		// delivered.
		SyncAgent.getInstance(getApplicationContext()).init();
	}
	
	/**
	 * 添加同步项视图
	 * @param syncItemViewBean
	 */
	public void addSyncItemView(SyncItemViewBean syncItemViewBean) {
		if (syncItemViewBean != null) {
			SyncItemViewHolder syncItemViewHolder = new SyncItemViewHolder();
			View view = mLayoutInflater.inflate(R.layout.zalrelor_sync_item_view_layout,null);
			syncItemViewHolder.itemSortParentView = view.findViewById(R.id.zalrelor_sync_item_sort_layout);
			syncItemViewHolder.itemSortTextView = (TextView) view.findViewById(R.id.zalrelor_sync_item_sort_text);
			syncItemViewHolder.sysncItemDriverIv = (ImageView) view.findViewById(R.id.zalrelor_coolsync_item_driver_line);
			syncItemViewHolder.syncItemIconIv = (ImageView)view.findViewById(R.id.zalrelor_sync_item_icon_iv);
			syncItemViewHolder.syncItemNameTv = (TextView)view.findViewById(R.id.zalrelor_sync_item_name_tv);
			syncItemViewHolder.syncItemSummaryTv = (TextView)view.findViewById(R.id.zalrelor_sync_item_summary_tv);
			syncItemViewHolder.syncItemProgressBar = (ProgressBar)view.findViewById(R.id.zalrelor_sync_item_progressbar);
			syncItemViewHolder.autoSyncEnableCb = (CustomCheckBox) view.findViewById(R.id.zalrelor_sync_item_auto_on_off);
			syncItemViewHolder.syncItemIconIv.setVisibility(View.GONE);
			View promptView = view.findViewById(R.id.zalrelor_sync_contact_prompt_layout);
			// With the icon hidden, the prompt's left margin is set to 0. The cast assumes the
			// prompt's parent is a RelativeLayout.
			RelativeLayout.LayoutParams promptViewParams = (RelativeLayout.LayoutParams) promptView.getLayoutParams();
			promptViewParams.leftMargin = 0;
			promptView.setLayoutParams(promptViewParams);
			
			String syncItemKey = syncItemViewBean.getSyncItemName();
			// The restore and back-up-all rows are actions, not switches, so their checkbox is
			// hidden.
			if (mSyncItemMapKeys[2].equals(syncItemKey) ||
					mSyncItemMapKeys[3].equals(syncItemKey)) {
				syncItemViewHolder.autoSyncEnableCb.setVisibility(View.GONE);
			}

			syncItemViewHolder.syncItemNameTv.setText(syncItemViewBean.getSyncItemShownName());
			syncItemViewHolder.autoSyncEnableCb.setContentDescription(syncItemViewBean.getSyncItemShownName());
			syncItemViewHolder.syncItemSummaryTv.setText(syncItemViewBean.getItemDefaultSummary());
			
			// Only the restore and back-up-all keys get a row click listener; the two switch rows
			// react through their checkboxes, wired in refreshInitView.
			setItemViewClickListener(view, syncItemKey);
			
			mSyncItemParentLayout.addView(view);
			
			mSyncItemViewMap.put(syncItemViewBean.getSyncItemName(), syncItemViewHolder);
		}
	}

	/**
	 * Loops over mSyncItemMapKeys.length, so every parallel array must be at least that long.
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
	
	private void initBottomBar(){
		mBottomBarButton = new Button(this);
		mBottomBarButton.setText(getString(R.string.zalrelor_backup_immediately));
		// setBottomBarButton comes from SyncBaseActivity and places the new button on screen.
		setBottomBarButton(mBottomBarButton);
		
		mBottomBarButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty name means nothing is syncing. If another source such as contacts is
				// syncing, a toast describing it is shown instead of acting; a running SMS sync
				// falls through, so the button can cancel it.
				String syncingName = getSyncingName();
				if (!"".equals(syncingName) &&
						!"sms".equals(syncingName)) {
					Message msg = mHandler.obtainMessage();
					msg.obj = getSyncingDes(syncingName);
					msg.what = MSG_SHOW_TOAST;
					msg.sendToTarget();
					return;
				}
				
				if (mSyncSourceSnapshot == null) {
					return;
				}
				// Any text other than "backup immediately" means a sync is shown as running, so
				// the click cancels it; otherwise it starts an SMS sync.
				if (!getString(R.string.zalrelor_backup_immediately).equals(mBottomBarButton.getText().toString())) {
					SyncAgent.getInstance(getApplicationContext()).cancel(mSyncSourceSnapshot.getSourceName());
				} else {
					SyncAgent.getInstance(getApplicationContext()).synchronize(mSyncSourceSnapshot.getSourceName(), 1, 1, 0L);
				}
			}
		});
	}
	
	/**
	 * Dereferences mSyncSourceSnapshot without a check; it is only reached through
	 * MSG_REFRESH_INIT_DATA, which onInit sends only after the snapshot is non-null.
	 */
	public void refreshInitView() {
		if (SyncAgent.getInstance(getApplicationContext()).
				isSynchronizing(mSyncSourceSnapshot.getSourceName())) {
			mBackupProcessLayout.setVisibility(View.VISIBLE);
			mBackupDefaultSummary.setVisibility(View.GONE);
			mBottomBarButton.setText(getString(R.string.zalrelor_cancel_backup));
			// A progress of 0 leaves the bar and percentage text as they were.
			if (mSyncSourceSnapshot.getProgress() > 0) {
				mBackupProgressBar.setProgress(mSyncSourceSnapshot.getProgress());
				mProgressTv.setText(mSyncSourceSnapshot.getProgress()+"%");
			}
		} else {
			mBackupProcessLayout.setVisibility(View.GONE);
			// The summary stays hidden when auto-sync is off and lastSyncTime is 0, meaning no
			// sync is recorded.
			if(!mSyncSourceSnapshot.isAutoSyncEnable() && mSyncSourceSnapshot.getLastSyncTime() == 0l) {
				mBackupDefaultSummary.setVisibility(View.GONE);
			} else {
				mBackupDefaultSummary.setVisibility(View.VISIBLE);
				mBackupDefaultSummary.setText(mHomeActivityBiz.getDefaultSummary(
						mSyncSourceSnapshot.getSourceName(),
						mSyncSourceSnapshot.getLastSyncTime(),
						mSyncSourceSnapshot.getLastSyncStatus(),
						mSyncSourceSnapshot.getSlowsyncStatus(),
						mSyncSourceSnapshot.isAutoSyncEnable(),
						false));
			}
			mBottomBarButton.setText(getString(R.string.zalrelor_backup_immediately));
		}

		// Loops up to the map size and reads keys by index. With the four rows built in initData,
		// i runs 0 to 3 and every key has a holder.
		for (int i=0; i<mSyncItemViewMap.size(); i++) {
			SyncItemViewHolder holder = mSyncItemViewMap.get(mSyncItemMapKeys[i]);
			String syncItemName = mSyncItemMapKeys[i];
			if (holder != null) {
				if (mSyncItemMapKeys[0].equals(syncItemName)) {
					// When auto-sync is off, the WLAN-only row gets a different text color and its
					// checkbox is made unclickable, so it only applies while auto-sync is on.
					boolean isSyncEnable = SyncAgent.getInstance(getApplicationContext()).getAutoSyncSwitch(mSyncSourceSnapshot.getSourceName(), false);
					holder.autoSyncEnableCb.setChecked(isSyncEnable);
					if (isSyncEnable) {
						mSyncItemViewMap.get(mSyncItemMapKeys[1]).syncItemNameTv.setTextColor(Color.parseColor("#0E0E0E"));
						mSyncItemViewMap.get(mSyncItemMapKeys[1]).autoSyncEnableCb.setClickable(true);
					} else {
						mSyncItemViewMap.get(mSyncItemMapKeys[1]).syncItemNameTv.setTextColor(Color.parseColor("#7B7B7B"));
						mSyncItemViewMap.get(mSyncItemMapKeys[1]).autoSyncEnableCb.setClickable(false);
					}
				} else if (mSyncItemMapKeys[1].equals(syncItemName)) {
					boolean isWlanOnly = SyncAgent.getInstance(getApplicationContext()).getSyncInWifiSwitch(mSyncSourceSnapshot.getSourceName(), false);
					holder.autoSyncEnableCb.setChecked(isWlanOnly);
				}
				// The tag lets the shared listener tell which row fired. The listener is set again
				// on every refresh, replacing the previous one.
				holder.autoSyncEnableCb.setTag(syncItemName);
				holder.autoSyncEnableCb.setOnCheckedChangeListener(new CustomCheckBox.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CustomCheckBox buttonView, boolean isChecked) {
						// Turning auto-sync on also turns on WLAN-only and checks its box. It then
						// starts a sync right away, but only on Wi-Fi and only if no SMS sync is
						// running. Turning auto-sync off clears both settings and locks the WLAN
						// row.
						if (mSyncItemMapKeys[0].equals(buttonView.getTag())) {
							if (isChecked) {
								SyncAgent.getInstance(getApplicationContext()).setAutoSyncSwitch(mSyncSourceSnapshot.getSourceName(), true);
								SyncAgent.getInstance(getApplicationContext()).setSyncInWifiSwitch(mSyncSourceSnapshot.getSourceName(), true);
								mSyncItemViewMap.get(mSyncItemMapKeys[1]).syncItemNameTv.setTextColor(Color.parseColor("#0E0E0E"));
								mSyncItemViewMap.get(mSyncItemMapKeys[1]).autoSyncEnableCb.setClickable(true);
								mSyncItemViewMap.get(mSyncItemMapKeys[1]).autoSyncEnableCb.setChecked(true);
								if (NetworkInfoUtil.isWiFiConnected(getApplicationContext())){
									if (!SyncAgent.getInstance(getApplicationContext()).
											isSynchronizing(mSyncSourceSnapshot.getSourceName())) {
										SyncAgent.getInstance(getApplicationContext()).synchronize(mSyncSourceSnapshot.getSourceName(), 1, 1, 0L);
									}
								}
							} else {
								SyncAgent.getInstance(getApplicationContext()).setAutoSyncSwitch(mSyncSourceSnapshot.getSourceName(), false);
								SyncAgent.getInstance(getApplicationContext()).setSyncInWifiSwitch(mSyncSourceSnapshot.getSourceName(), false);
								mSyncItemViewMap.get(mSyncItemMapKeys[1]).syncItemNameTv.setTextColor(Color.parseColor("#7B7B7B"));
								mSyncItemViewMap.get(mSyncItemMapKeys[1]).autoSyncEnableCb.setClickable(false);
								mSyncItemViewMap.get(mSyncItemMapKeys[1]).autoSyncEnableCb.setChecked(false);
							}
						} else if (mSyncItemMapKeys[1].equals(buttonView.getTag())) {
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
	 * A null Bundle is ignored. While isSyncing is true, the "summary" entry is not shown and only
	 * "progress" is used.
	 */
	public void refreshSummaryView(Bundle data) {
		if (data != null) {
			if (data.getBoolean("isSyncing")) {
				mBackupProcessLayout.setVisibility(View.VISIBLE);
				mBackupDefaultSummary.setVisibility(View.GONE);
				// Progress arrives as a long under "progress" and is narrowed to int. A missing
				// key reads as 0, which keeps the previous bar value.
				int progress = (int) data.getLong("progress",0L);
				if (progress > 0) {
					mBackupProgressBar.setProgress(progress);
					mProgressTv.setText(progress+"%");
				}
				mBottomBarButton.setText(getString(R.string.zalrelor_cancel_backup));
			} else {
				mBackupProcessLayout.setVisibility(View.GONE);
				mBackupDefaultSummary.setVisibility(View.VISIBLE);
				mBackupDefaultSummary.setText(data.getString("summary"));
				mBottomBarButton.setText(getString(R.string.zalrelor_backup_immediately));
			}
		}
	}
	
	/**
	 * Only the restore key (index 2) and the back-up-all key (index 3) get a listener; other keys,
	 * or a null view, leave the row without one.
	 */
	private void setItemViewClickListener(View view, String syncItemKey) {
		if (view != null) {
			if (syncItemKey.equals(mSyncItemMapKeys[2])) {
				view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String syncingName = getSyncingName();
						// Unlike the bottom bar, any running sync, SMS included, blocks a restore
						// and shows a toast.
						if (!"".equals(syncingName)) {
							Message msg = mHandler.obtainMessage();
							msg.obj = getSyncingDes(syncingName);
							msg.what = MSG_SHOW_TOAST;
							msg.sendToTarget();
						} else {
							// From API 19, writing SMS needs the OP_WRITE_SMS app-op or the
							// default-SMS-app role. Below that the restore starts directly.
							if (Build.VERSION.SDK_INT >= 19) {
								final String packageName = mContext.getPackageName();
								// Stored so lancherSmsRecover can pass the current default SMS
								// package to the restore screen as an extra.
								defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(mContext);
								if (checkOp(AppOpsManager.OP_WRITE_SMS) == AppOpsManager.MODE_ALLOWED) {				       
									lancherSmsRecover();
								} else {
									// If the app-op cannot be granted through reflection, the app
									// tries to make itself the default SMS app. It first enables
									// SyncSmsNewActivity when getActivityInfo finds nothing for
									// it.
									boolean b = changeSMSMode(mContext);
									if (!b) {
										ComponentName cn = new ComponentName(
												mContext,
												SyncSmsNewActivity.class);
										PackageManager pm = mContext
												.getPackageManager();
										ActivityInfo info = getActivityInfo(cn);
										if (info == null) {
											pm.setComponentEnabledSetting(cn,
													PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
													PackageManager.DONT_KILL_APP);
										}
										try {
											SmsApplication
													.setDefaultApplication(
															packageName,
															mContext);
											Log.info(TAG,
													"setDefaultApplication ");
	
											lancherSmsRecover();
										} catch (Exception e) {
											Log.error(TAG, "begin recover sms setDefaultApplication error",e);
											String title = getString(R.string.zalrelor_permission_setting);
											String text = getString(R.string.zalrelor_permission_text);
											String buttonText = getString(R.string.zalrelor_permission_immediate_authority);
											showCommonDialogOneButton(title, text, buttonText, new DialogProcessCallBack() {
												@Override
												public void onEnsure() {
													isset = true;
													Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
													intent.putExtra("package", packageName);
													intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
													startActivity(intent);
												}
											});
										}
									} else {
										lancherSmsRecover();
									}
								}
							} else {
								lancherSmsRecover();
							}
						}
					}
				});
			} else if (syncItemKey.equals(mSyncItemMapKeys[3])) {
				view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String syncingName = getSyncingName();
						if (!"".equals(syncingName)) {
							Message msg = mHandler.obtainMessage();
							msg.obj = getSyncingDes(syncingName);
							msg.what = MSG_SHOW_TOAST;
							msg.sendToTarget();
							return;
						}
						
						// A sync shown as running on the bottom button blocks back-up-all with a
						// toast.
						if (!getString(R.string.zalrelor_backup_immediately).equals(mBottomBarButton.getText().toString())) {
							Message msg = mHandler.obtainMessage();
							msg.obj = getSyncingDes(syncingName);
							msg.what = MSG_SHOW_TOAST;
							msg.sendToTarget();
							return;
						} else {
							if (mSyncSourceSnapshot == null) {
								return;
							}
							// Resets the slow-sync setting for "sms" before starting the same
							// synchronize call the bottom button uses.
							ConfigureUtil.getInstance().resetSlowSync(getApplication(), "sms");
							SyncAgent.getInstance(getApplicationContext()).synchronize(mSyncSourceSnapshot.getSourceName(), 1, 1, 0L);
						}
						
					}
				});
			}
		}
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		// isset is true only after the user was sent to the system default-SMS screen. On return,
		// the app-op is checked again: if it is allowed the restore continues; otherwise a dialog
		// lets the user stop or continue anyway, and both choices clear the flag.
		if (isset) {
			if (checkOp(AppOpsManager.OP_WRITE_SMS) == AppOpsManager.MODE_ALLOWED) {				
				lancherSmsRecover();
				isset = false;
			}else{
				showCommonDialog(
						getString(R.string.zalrelor_sweet), getString(R.string.zalrelor_permission_fail), 
						getString(R.string.zalrelor_not_recover), getString(R.string.zalrelor_continue_recover), new DialogProcessCallBack() {
					@Override
					public void onEnsure() {
						isset = false;
					}
					
					@Override
					public void onCancel() {
						isset = false;
						lancherSmsRecover();
					}
				});
			}
		}
	}

	/**
	 * Read when the restore intent is built; it stays empty unless the API 19+ restore path sets
	 * it.
	 */
	String defaultSmsPackage = "";

	boolean isset = false;

	/**
	 * Starts the restore screen only after the password dialog reports success. The intent is
	 * posted through mHandler, and the extra carries defaultSmsPackage.
	 */
	final void lancherSmsRecover() {
		showPasswordDialog(getString(R.string.zalrelor_recover_sms), new VertifyPswCallback() {
			
			@Override
			public void isPasswordOk(boolean isOk) {
				if(isOk){
					Log.info(TAG, "isPasswordOk isOk = "+isOk);
					mHandler.post(new Runnable() {
						public void run() {
							final Intent mAlphasortIntent = new Intent();
							mAlphasortIntent
									.setAction("com.zalrelor.android.sync.view.action.SmsRecoverActivity");
							mAlphasortIntent.putExtra("defaultSmsPackage",
									defaultSmsPackage);

							startActivity(mAlphasortIntent);
							overridePendingTransition(
									R.anim.zalrelor_cc_push_left_in_new,
									R.anim.zalrelor_cc_push_left_out_new);
						}
					});
				}
			}
		});
	}
	
	/**
	 * Returns null when the lookup throws, for example when the component is not found; the
	 * restore path enables the component in that case.
	 */
	final ActivityInfo getActivityInfo(ComponentName cn) {
		PackageManager pm = getPackageManager();
		ActivityInfo info = null;
		try {
			info = pm.getActivityInfo(cn, PackageManager.GET_META_DATA);
		} catch (Exception e) {
		}
		return info;
	}
	
    /******************************** sync listener *************************************/
	
	class CloudSyncListener extends DefaultSyncListener {

		@Override
		public void onBeginSync(int mode, String dataType) {
			if (mode == 1) {
				if ("sms".equals(dataType)) {
					String syncName = dataType;
					if("cgroup".equals(dataType)) {	
						syncName = "contacts";
					}
					Message msg = mHandler.obtainMessage();
					Bundle data = new Bundle();
					data.putBoolean("isSyncing", true);
					// refreshSummaryView shows only progress while isSyncing is true, so this
					// running summary is built but not displayed.
					data.putString("summary", mHomeActivityBiz.getResultSummary(
							dataType, System.currentTimeMillis(), SyncConst.RESULT_RUNNING, false)+" 0%");
					data.putString("syncName", syncName);
					msg.setData(data);
					msg.what = MSG_REFRESH_SUMMARY;
					msg.sendToTarget();
				}
			}
		}

		@Override
		public void onEndSync(int mode, String dataType, int resultCode, String result, long clientVersion) {
			if (mode == 1) {
				if ("sms".equals(dataType)) {
					Message msg = mHandler.obtainMessage();
					Bundle data = new Bundle();
					data.putBoolean("isSyncing", false);
					data.putString("summary", mHomeActivityBiz.getResultSummary(
							dataType, clientVersion, resultCode, false));
					data.putString("syncName", dataType);
					msg.setData(data);
					msg.what = MSG_REFRESH_SUMMARY;
					msg.sendToTarget();
				}
			}
		}

		@Override
		public void onError(int mode, String dataType, int resultCode, final String msg) {
			if (mode == 1) {
				if ("sms".equals(dataType)) {
					Message message = mHandler.obtainMessage();
					Bundle data = new Bundle();
					data.putBoolean("isSyncing", false);
					data.putString("summary", mHomeActivityBiz.getResultSummary(
							dataType, System.currentTimeMillis(), resultCode, false));
					data.putString("syncName", dataType);
					message.setData(data);
					message.what = MSG_REFRESH_SUMMARY;
					message.sendToTarget();
				}
			}
		}
		
		@Override
		public void onInit(int mode, String dataType) {
			try {
				mSyncSourceSnapshot = SyncAgent.getInstance(getApplicationContext()).getSyncSourceSnapshot("sms");
				if (mSyncSourceSnapshot != null) {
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
		public void onProgress(int mode, String dataType, String msg, long progress) {
			if (mode == 1) {
				if ("sms".equals(dataType)) {
					if("cgroup".equals(dataType)) {	
						dataType = "contacts";
					}
					Message mhMessage = mHandler.obtainMessage();
					Bundle data = new Bundle();
					data.putBoolean("isSyncing", true);
					data.putString("syncName", dataType);
					data.putLong("progress", progress);
					mhMessage.setData(data);
					mhMessage.what = MSG_REFRESH_SUMMARY;
					mhMessage.sendToTarget();
				}
			}
		}		
	}
	
	/**
	 * Built with the default constructor during activity construction, so it runs on the main
	 * looper; this lets listener callbacks on other threads touch views safely through it.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(final Message msg) {
			Bundle data = msg.getData();
			switch (msg.what) {
			case MSG_REFRESH_INIT_DATA:
				refreshInitView();
				break;
			case MSG_SHOW_TOAST:
				// msg.obj must be a String, as every MSG_SHOW_TOAST sender sets it from
				// getSyncingDes.
				Toast.makeText(getApplicationContext(), (String)msg.obj, Toast.LENGTH_SHORT).show();break;
			case MSG_REFRESH_SUMMARY:
				refreshSummaryView(data);
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops queued refresh messages and unregisters the listener so no callback reaches views
		// after destroy.
		mHandler.removeCallbacksAndMessages(null);
		if (mCloudSyncListener != null) {
			mCloudSyncListener.unRegister();
		}
	}
	
	@Override
	public void onClick(View v) {
		// Only the title bar's back image is wired to this listener, in initView.
		if (v.getId() == R.id.zalrelor_common_title_left_img) {
			finish();
		}
	}

	
	/**
	 * Calls the hidden AppOpsManager.setMode(op, uid, package, mode) through reflection to allow
	 * OP_WRITE_SMS for this app. It returns true only when the invoke did not throw; the listed
	 * reflection errors are logged and give false.
	 */
	final boolean changeSMSMode(Context context) {

		AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);

		boolean mode = false;
		try {
			// setMode is hidden API, so it is called by reflection
			Method method = AppOpsManager.class
					.getDeclaredMethod("setMode", int.class, int.class,
							String.class, int.class);
			method.invoke(appOpsManager, AppOpsManager.OP_WRITE_SMS,
					Binder.getCallingUid(), context.getPackageName(),
					AppOpsManager.MODE_ALLOWED);
			mode = true;

		} catch (SecurityException e) {
			Log.error(TAG, "changeSMSMode", e);
		}catch (NoSuchMethodException e) {
			Log.error(TAG, "changeSMSMode", e);
		} catch (IllegalAccessException e) {
			Log.error(TAG, "changeSMSMode", e);
		} catch (IllegalArgumentException e) {
			Log.error(TAG, "changeSMSMode", e);
		} catch (InvocationTargetException e) {
			Log.error(TAG, "changeSMSMode", e);
		}
		Log.info(TAG, "changeSMSMode " + mode);
		return mode;
	}
	
	/**
	 * Calls the hidden checkOp(op, uid, package) through reflection for this app's own uid. If
	 * reflection fails, -1 is returned; that is not MODE_ALLOWED, so callers treat it as not
	 * allowed.
	 */
	final int checkOp(int opId) {
		AppOpsManager appOpsManager = (AppOpsManager) SyncApplication.getContext().getSystemService(Context.APP_OPS_SERVICE);
		int checkOp = -1;

		try {

			Method checkOpMethod = AppOpsManager.class.getDeclaredMethod("checkOp",
					int.class, int.class, String.class);

			checkOp = (Integer) checkOpMethod.invoke(appOpsManager, opId, Binder.getCallingUid(), SyncApplication.getContext().getPackageName());

		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return checkOp;
	}
}
