/*
 * Runs the card-contacts sync screen. A bottom button starts or cancels a backup, and a progress
 * block reports on the running job. initData builds item beans from parallel arrays, adds the
 * recover row and registers CloudSyncListener. The listener's onInit fetches the cardcontact
 * snapshot and posts a message, so SyncCardContactHandler calls refreshInitView. Later cardcontact
 * callbacks pack their state into a Bundle and post it, and the handler passes it to
 * refreshSummaryView. mSyncSourceSnapshot and mLastbackuptime are shared between the listener and
 * the UI code, and actions that need the snapshot do nothing until it is set.
 */
package com.zalrelor.android.sync.view;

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
import com.zalrelor.android.client.aidl.SyncSourceSnapshot;
import com.zalrelor.android.client.sync.DefaultSyncListener;
import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.common.utils.NetworkInfoUtil;
import com.zalrelor.android.netdisk.view.CustomCheckBox;
import com.zalrelor.android.sync.view.biz.HomeActivityBiz;
import com.zalrelor.android.sync.view.biz.SyncItemViewBean;
import com.zalrelor.android.sync.view.biz.SyncItemViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SyncCardContactActivity extends SyncBaseActivity implements View.OnClickListener{

	private static final String TAG = "SyncCardContactActivity";
	/**
	 * These codes must match the case labels 0, 1 and 2 in SyncCardContactHandler.handleMessage.
	 */
	private static final int MSG_REFRESH_INIT_DATA = 0;
	private static final int MSG_SHOW_TOAST = 1;
	private static final int MSG_REFRESH_SUMMARY = 2;
	
	LayoutInflater mLayoutInflater ;
	private LinearLayout mSyncItemParentLayout;
	
	private View mBackupProcessLayout;
	private ProgressBar mBackupProgressBar;
	private TextView mProgressTv;
	private TextView mSyncingSummary;
	private TextView mBackupDefaultSummary;
	
	Button mBottomBarButton;

	/**
	 * Time of the last backup in milliseconds. refreshInitView seeds it from the snapshot, and the
	 * begin, end and error callbacks update it; when it is zero, end and error summaries are
	 * empty.
	 */
	private long mLastbackuptime;

	/**
	 * Four parallel arrays share one index: entry i of names, keys, icons and summaries describes
	 * one item. assembleItemViewData reads them by that index, so each must be at least as long as
	 * mSyncItemMapKeys.
	 */
	private String[] syncItemName = new String[3];
	String[] mSyncItemMapKeys = new String[3];
	
	private int[] syncItemIconResId = new int[3];
	private String[] mSyncItemDefaultSummary = new String[3];
	
	private List<SyncItemViewBean> mSyncItemViewBeans = new ArrayList<SyncItemViewBean> ();
	
	/**
	 * Holders of the added rows, keyed by internal name; refreshInitView and the checkbox listener
	 * look rows up here.
	 */
	Map<String, SyncItemViewHolder> mSyncItemViewMap = new HashMap<String, SyncItemViewHolder>();
	
	/**
	 * Null until CloudSyncListener.onInit succeeds. refreshInitView reads it without a check, so
	 * it must only run after that message.
	 */
	SyncSourceSnapshot mSyncSourceSnapshot;
	private CloudSyncListener mCloudSyncListener;
	private HomeActivityBiz mHomeActivityBiz;
	
	/**
	 * Created while the activity is constructed, so messages are handled on that thread's looper;
	 * listener callbacks go through it to reach the views.
	 */
	Handler mHandler = new SyncCardContactHandler(this);
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.zalrelor_backup_common_activity_layout);
		initView();
		initData();
		
	}

	private void initView() {
		backView.setOnClickListener(this);
		titleTextView.setText(getString(R.string.zalrelor_name_cardcontacts));
		mLayoutInflater = LayoutInflater.from(getApplicationContext());
		mSyncItemParentLayout = (LinearLayout) findViewById(R.id.zalrelor_sync_item_parent_layout);
		initBottomBar();
		mBackupProcessLayout = findViewById(R.id.zalrelor_backup_progress_layout);
		// The progress block and the default summary both stay hidden until refreshInitView or
		// refreshSummaryView picks which one to show.
		mBackupProcessLayout.setVisibility(View.GONE);
		mBackupProgressBar = (ProgressBar) findViewById(R.id.zalrelor_backup_syncing_progressbar);
		mProgressTv = (TextView) findViewById(R.id.zalrelor_backup_syncing_process_tv);
		mSyncingSummary = (TextView) findViewById(R.id.zalrelor_backup_syncing_summary_tv);
		mSyncingSummary.setText(getString(R.string.zalrelor_sync_cardcontact_secd_view_sying_summary));
		mBackupDefaultSummary = (TextView) findViewById(R.id.zalrelor_backup_defalt_summary_tv);
		mBackupDefaultSummary.setVisibility(View.GONE);
	}
	
	private void initData() {
		
		syncItemIconResId = new int[] {
				-1, -1, -1
		};
		// Index 2, "recover", is compared against in addSyncItemView and setItemViewClickListener;
		// indexes 0 and 1 drive the switch logic in refreshInitView.
		mSyncItemMapKeys = new String[] {
				"SyncCard", "SyncOnlyWlan", "recover"	
		};
		syncItemName = new String[] {
				getResources().getString(R.string.zalrelor_sync_cardcontact_secd_view_item_name), getResources().getString(R.string.zalrelor_backup_only_wlan), getResources().getString(R.string.zalrelor_recover_cardcontact)
		};
		
		mSyncItemDefaultSummary = new String[]{
				getString(R.string.zalrelor_sync_cardcontact_secd_view_default_summary), getString(R.string.zalrelor_sync_cardcontact_secd_view_only_wlan_default_summary), getString(R.string.zalrelor_recover_cardcontact_item_default_summary)
		};
		// Must run after the arrays above are set, since it copies them by index into
		// mSyncItemViewBeans.
		assembleItemViewData();
		
		// Only the recover item is shown on this screen
		for (int i = 0; i < mSyncItemViewBeans.size(); i++) {
			if ("recover".equals(mSyncItemViewBeans.get(i).getSyncItemName())) {
				addSyncItemView(mSyncItemViewBeans.get(i));
			}
		}
		
		// These guards keep a repeated initData call from registering a second listener or
		// replacing the biz object.
		if (mCloudSyncListener == null) {
			mCloudSyncListener = new CloudSyncListener();
			mCloudSyncListener.register();
		}
		
		if (mHomeActivityBiz == null) {
			mHomeActivityBiz = new HomeActivityBiz(getApplicationContext());
		}

		// The snapshot is not read here; mSyncSourceSnapshot is filled later by the listener's
		// onInit.
		SyncAgent.getInstance(getApplicationContext()).init();
	}
	
	public void addSyncItemView(SyncItemViewBean syncItemViewBean) {
		
		// A null bean adds nothing and leaves the map unchanged.
		if (syncItemViewBean == null) {
			return ;
		}
		
		final SyncItemViewHolder syncItemViewHolder = new SyncItemViewHolder();
		// Inflated without a parent and added to mSyncItemParentLayout afterwards; the holder
		// keeps direct view references for later refreshes.
		final View itemView = mLayoutInflater.inflate(R.layout.zalrelor_sync_item_view_layout, null);
		syncItemViewHolder.itemSortParentView = itemView.findViewById(R.id.zalrelor_sync_item_sort_layout);
		syncItemViewHolder.itemSortTextView = (TextView) itemView.findViewById(R.id.zalrelor_sync_item_sort_text);
		syncItemViewHolder.sysncItemDriverIv = (ImageView) itemView.findViewById(R.id.zalrelor_coolsync_item_driver_line);
		syncItemViewHolder.syncItemIconIv = (ImageView) itemView.findViewById(R.id.zalrelor_sync_item_icon_iv);
		syncItemViewHolder.syncItemNameTv = (TextView) itemView.findViewById(R.id.zalrelor_sync_item_name_tv);
		syncItemViewHolder.syncItemSummaryTv = (TextView) itemView.findViewById(R.id.zalrelor_sync_item_summary_tv);
		syncItemViewHolder.syncItemProgressBar = (ProgressBar) itemView.findViewById(R.id.zalrelor_sync_item_progressbar);
		syncItemViewHolder.autoSyncEnableCb = (CustomCheckBox) itemView.findViewById(R.id.zalrelor_sync_item_auto_on_off);
		
		// With the icon hidden, the prompt layout's left margin is set to zero; this cast assumes
		// the inflated layout gives it RelativeLayout params.
		syncItemViewHolder.syncItemIconIv.setVisibility(View.GONE);
		
		View syncContactAccountLayout = itemView.findViewById(R.id.zalrelor_sync_contact_prompt_layout);
		RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams) syncContactAccountLayout.getLayoutParams();
		lps.leftMargin = 0;
		syncContactAccountLayout.setLayoutParams(lps);

		final String syncItemName = syncItemViewBean.getSyncItemName();
		// The recover row is an action rather than a switch, so its checkbox is hidden.
		if (mSyncItemMapKeys[2].equals(syncItemName)) {
			syncItemViewHolder.autoSyncEnableCb.setVisibility(View.GONE);
		}
		
		syncItemViewHolder.syncItemNameTv.setText(syncItemViewBean.getSyncItemShownName());
		syncItemViewHolder.syncItemSummaryTv.setText(syncItemViewBean.getItemDefaultSummary());
		setItemViewClickListener(itemView, syncItemName);
		mSyncItemParentLayout.addView(itemView);
		// A second bean with the same name replaces the earlier holder in the map, while both
		// views stay in the layout.
		mSyncItemViewMap.put(syncItemViewBean.getSyncItemName(), syncItemViewHolder);
	}
	
	private void assembleItemViewData() {
		
		// Example: i = 2 yields a bean named "recover", shown with the recover string and its
		// default summary.
		for (int i = 0; i < mSyncItemMapKeys.length; i++) {
			final SyncItemViewBean syncItemViewBean = new SyncItemViewBean();
			syncItemViewBean.setIconResId(syncItemIconResId[i]);
			syncItemViewBean.setSyncItemName(mSyncItemMapKeys[i]);
			syncItemViewBean.setSyncItemShownName(syncItemName[i]);
			syncItemViewBean.setItemDefualtSummary(mSyncItemDefaultSummary[i]);
			mSyncItemViewBeans.add(syncItemViewBean);
		}
	}
	
	private void initBottomBar() {
		mBottomBarButton = new Button(this);
		mBottomBarButton.setText(getString(R.string.zalrelor_backup_immediately));
		setBottomBarButton(mBottomBarButton);
		mBottomBarButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String sycingName = getSyncingName();
				// Another source is syncing: show which one instead of starting
				if (!"".equals(sycingName) && !"cardcontact".equals(sycingName)) {
					Message msg = mHandler.obtainMessage();
					msg.obj = getSyncingDes(sycingName);
					msg.what = MSG_SHOW_TOAST;
					msg.sendToTarget();
				} else {
					// Without a snapshot there is no source name to start or cancel, so the click
					// does nothing.
					if (mSyncSourceSnapshot == null) {
						return;
					}
					// The button text acts as the state flag. While it reads the backup label, a
					// click starts a job; any other label, such as cancel backup or cancel recover
					// set by the refresh methods, cancels the running job.
					if (!(getString(R.string.zalrelor_backup_immediately)).equals(mBottomBarButton.getText().toString())) {
						SyncAgent.getInstance(getApplicationContext()).cancel(mSyncSourceSnapshot.getSourceName());
					} else {
						// The third argument 1 matches the business code that refreshSummaryView
						// shows as a backup; the recover row passes 2 instead.
						SyncAgent.getInstance(getApplicationContext()).synchronize(mSyncSourceSnapshot.getSourceName(), 1, 1, 0L);
					}
				}
			}
		});
		
	}
	
	/**
	 * Requires a non-null mSyncSourceSnapshot. The header follows the agent's live state: a
	 * running job shows progress and the cancel label. When idle, a summary shows only if
	 * auto-sync is on or a last sync time exists. Each row found in the map then loads its switch
	 * state and gets the checkbox listener.
	 */
	public void refreshInitView() {
		
		if (SyncAgent.getInstance(getApplicationContext()).isSynchronizing(mSyncSourceSnapshot.getSourceName())) {
			mBackupProcessLayout.setVisibility(View.VISIBLE);			
			mBackupDefaultSummary.setVisibility(View.GONE);
			mBottomBarButton.setText(getString(R.string.zalrelor_cancel_backup));
		} else {
			mBackupProcessLayout.setVisibility(View.GONE);
			// Example: auto-sync off with a last sync time of 0 hides the summary; either
			// condition alone shows it and also stores the time in mLastbackuptime.
			if (mSyncSourceSnapshot.isAutoSyncEnable() || mSyncSourceSnapshot.getLastSyncTime() != 0) {
				mBackupDefaultSummary.setVisibility(View.VISIBLE);
				mLastbackuptime = mSyncSourceSnapshot.getLastSyncTime();
				mBackupDefaultSummary.setText(mHomeActivityBiz.getDefaultSummary(mSyncSourceSnapshot.getSourceName(),
						 mSyncSourceSnapshot.getLastSyncTime(), mSyncSourceSnapshot.getLastSyncStatus(), mSyncSourceSnapshot.getSlowsyncStatus(), 
						 mSyncSourceSnapshot.isAutoSyncEnable(),false));
			} else {
				mBackupDefaultSummary.setVisibility(View.GONE);
			}
			mBottomBarButton.setText(getString(R.string.zalrelor_backup_immediately));
		}
		
		// Index i walks mSyncItemMapKeys for as many entries as the map holds, and the null check
		// skips keys that have no row in the map.
		for (int i = 0; i < mSyncItemViewMap.size(); i++) {
			
			SyncItemViewHolder syncItemViewHolder = mSyncItemViewMap.get(mSyncItemMapKeys[i]);

			final String key = mSyncItemMapKeys[i];
			if (syncItemViewHolder != null) {
				// The auto-sync switch gates the Wi-Fi-only row, whose name colour and
				// clickability follow it. This branch requires the SyncOnlyWlan row to be in the
				// map.
				if (mSyncItemMapKeys[0].equals(key)) {
					
					final boolean autoSyncSwitch = SyncAgent.getInstance(getApplicationContext()).getAutoSyncSwitch(mSyncSourceSnapshot.getSourceName(), false);
					syncItemViewHolder.autoSyncEnableCb.setChecked(autoSyncSwitch);

					if (autoSyncSwitch) {
						mSyncItemViewMap.get(mSyncItemMapKeys[1]).syncItemNameTv.setTextColor(Color.parseColor("#0E0E0E"));
						mSyncItemViewMap.get(mSyncItemMapKeys[1]).autoSyncEnableCb.setClickable(true);
					} else {
						mSyncItemViewMap.get(mSyncItemMapKeys[1]).syncItemNameTv.setTextColor(Color.parseColor("#7B7B7B"));
						mSyncItemViewMap.get(mSyncItemMapKeys[1]).autoSyncEnableCb.setClickable(false);
					}

				} else if (mSyncItemMapKeys[1].equals(key)) {
					
					final boolean onlyWifiSyncEnable = SyncAgent.getInstance(getApplicationContext()).getSyncInWifiSwitch(mSyncSourceSnapshot.getSourceName(), false);
					syncItemViewHolder.autoSyncEnableCb.setChecked(onlyWifiSyncEnable);
				}
				
				// The tag carries the key, so the listener can tell which switch changed.
				syncItemViewHolder.autoSyncEnableCb.setTag(key);
				syncItemViewHolder.autoSyncEnableCb.setOnCheckedChangeListener(new CustomCheckBox.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CustomCheckBox buttonView, boolean isChecked) {
						
						if (mSyncItemMapKeys[0].equals(buttonView.getTag())) {
							// Turning auto-sync on also turns Wi-Fi-only on and checks it. It
							// starts a backup at once only when Wi-Fi is connected and no job is
							// running for this source.
							if (isChecked) {
								SyncAgent.getInstance(getApplicationContext()).setAutoSyncSwitch(mSyncSourceSnapshot.getSourceName(), true);
								SyncAgent.getInstance(getApplicationContext()).setSyncInWifiSwitch(mSyncSourceSnapshot.getSourceName(), true);
								mSyncItemViewMap.get(mSyncItemMapKeys[1]).syncItemNameTv.setTextColor(Color.parseColor("#0E0E0E"));
								mSyncItemViewMap.get(mSyncItemMapKeys[1]).autoSyncEnableCb.setClickable(true);
								mSyncItemViewMap.get(mSyncItemMapKeys[1]).autoSyncEnableCb.setChecked(true);
								
								if (NetworkInfoUtil.isWiFiConnected(getApplicationContext())) {
									if (!SyncAgent.getInstance(getApplicationContext()).isSynchronizing(mSyncSourceSnapshot.getSourceName())) {
										SyncAgent.getInstance(getApplicationContext()).synchronize(mSyncSourceSnapshot.getSourceName(), 1, 1, 0L);
									}
								}

							} else {
								SyncAgent.getInstance(getApplicationContext()).setAutoSyncSwitch(mSyncSourceSnapshot.getSourceName(), false);
								SyncAgent.getInstance(getApplicationContext()).setSyncInWifiSwitch(mSyncSourceSnapshot.getSourceName(), false);//设置autosync关闭onlywifi也关闭
								mSyncItemViewMap.get(mSyncItemMapKeys[1]).syncItemNameTv.setTextColor(Color.parseColor("#7B7B7B"));
								mSyncItemViewMap.get(mSyncItemMapKeys[1]).autoSyncEnableCb.setClickable(false);
								mSyncItemViewMap.get(mSyncItemMapKeys[1]).autoSyncEnableCb.setChecked(false);
							}
						} else if (mSyncItemMapKeys[1].equals(buttonView.getTag())) {
							// The Wi-Fi-only switch stores its own setting and starts nothing.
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
	 * Applies a Bundle built by CloudSyncListener; a null Bundle changes nothing. When isSyncing
	 * is true, progress is shown and the business code picks the labels: 1 for backup, 2 for
	 * recover, and any other value keeps the current ones. When it is false, the summary is shown
	 * and the button returns to the backup label.
	 */
	public void refreshSummaryView(Bundle message) {
		if (message != null) {
			if (message.getBoolean("isSyncing")) {
				mBackupProcessLayout.setVisibility(View.VISIBLE);			
				mBackupDefaultSummary.setVisibility(View.GONE);
				// Progress arrives as a long and is cast to int. A value of 0 leaves the bar where
				// it was, while the text always updates; for example, 37 moves the bar to 37 and
				// shows "37%".
				final int progress2 = (int) message.getLong("progress", 0);
				if (progress2 > 0) {					
					mBackupProgressBar.setProgress(progress2);
				}
				mProgressTv.setText(progress2+"%");
				if (message.getInt("business") == 1) {
					mBottomBarButton.setText(getString(R.string.zalrelor_cancel_backup));
					mSyncingSummary.setText(getString(R.string.zalrelor_sync_cardcontact_secd_view_sying_summary));
				} else if (message.getInt("business") == 2) {
					mBottomBarButton.setText(getString(R.string.zalrelor_cancel_app_recover));
					mSyncingSummary.setText(getString(R.string.zalrelor_sync_cardcontact_recv_view_sying_summary));
				}
			} else {
				mBackupProcessLayout.setVisibility(View.GONE);
				mBackupDefaultSummary.setVisibility(View.VISIBLE);
				// The summary can be an empty string when no backup time is known, which leaves
				// the line visible but blank.
				mBackupDefaultSummary.setText(message.getString("summary"));
				mBottomBarButton.setText(getString(R.string.zalrelor_backup_immediately));
			}
		}
	}
	/**
	 * Only the recover row gets a click handler; any other name gets none.
	 */
	private void setItemViewClickListener(View itemView, final String syncItemName) {
		

		if (itemView != null && syncItemName.equals(mSyncItemMapKeys[2])) {
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final String sycingName = getSyncingName();
					// Unlike the bottom button, any running sync blocks recovery here, cardcontact
					// included, and a toast names it.
					if (!"".equals(sycingName)) {
						Message msg = mHandler.obtainMessage();
						msg.obj = getSyncingDes(sycingName);
						msg.what = MSG_SHOW_TOAST;
						msg.sendToTarget();
					} else {
						// Recovery starts only after the dialog reports a correct password and
						// only if the snapshot is set; the 2 is the business code that
						// refreshSummaryView shows as recover.
						showPasswordDialog(getString(R.string.zalrelor_recover_cardcontact), new VertifyPswCallback() {
				            @Override
				            public void isPasswordOk(boolean isOk) {
				                if (isOk && mSyncSourceSnapshot != null) {
				                	Log.info(TAG, "isPasswordOk isOk = "+isOk);
				                	SyncAgent.getInstance(getApplicationContext()).synchronize(mSyncSourceSnapshot.getSourceName(), 1, 2, 0L);
				                }
				            }
				        });
					}
				}
			});
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending refresh and toast messages are dropped so none reach the views after destroy,
		// and then the listener registered in initData is unregistered.
		mHandler.removeCallbacksAndMessages(null);
		if (mCloudSyncListener != null) {
			mCloudSyncListener.unRegister();
		}
	}
	@Override
	public void onClick(View v) {
		// Only the title's back image is handled, and it closes the screen.
		switch(v.getId()) {
		case R.id.zalrelor_common_title_left_img:
            finish();
			break;
		}
	}
	
	/**
	 * Ignores sources other than cardcontact and turns each event into a MSG_REFRESH_SUMMARY
	 * Bundle. The Bundle carries isSyncing, syncName and business, plus summary or progress
	 * depending on the event; the listener never touches views directly.
	 */
	class CloudSyncListener extends DefaultSyncListener {		
        public void onBeginSync(int business, String syncName) {
            if ("cardcontact".equals(syncName)) {
                // A backup (business 1) is stamped with the current time so the summary reflects
                // this run.
                if (business == 1) {
                    mLastbackuptime = System.currentTimeMillis();
                }
                final Message message2 = mHandler.obtainMessage();
                final Bundle bundle2 = new Bundle();
                bundle2.putBoolean("isSyncing", true);
                bundle2.putString("summary", mHomeActivityBiz.getResultSummary(syncName, mLastbackuptime, 1000L, false) + " " + "0%");
                
                bundle2.putString("syncName", syncName);
                bundle2.putInt("business", business);
                message2.setData(bundle2);
                message2.what = MSG_REFRESH_SUMMARY;
                message2.sendToTarget();
            }
        }
        
        public void onEndSync(int business, String syncName, int status, String source,
                long timestamp) {
            if ("cardcontact".equals(syncName)) {
                // A backup records the callback's timestamp; other business codes keep the
                // previous time.
                if (business == 1) {
                    mLastbackuptime = timestamp;
                }
                final Message msg = mHandler.obtainMessage();
                final Bundle bundle = new Bundle();
                bundle.putBoolean("isSyncing", false);
                bundle.putInt("business", business);

                // With no known backup time, the summary is blank instead of a formatted result.
                if (mLastbackuptime == 0) {
                 bundle.putString("summary", "");
                } else {
                 bundle.putString("summary", mHomeActivityBiz.getResultSummary(syncName, mLastbackuptime, status, false));                
                }

                bundle.putString("syncName", syncName);
                msg.setData(bundle);
                msg.what = MSG_REFRESH_SUMMARY;
                msg.sendToTarget();
            }
        }

        public void onError(int type, String syncName, int errorStatus, String source) {
            if ("cardcontact".equals(syncName)) {
                // Here the first argument plays the business role, and type 1 stamps the current
                // time.
                if (type == 1) {
                    mLastbackuptime = System.currentTimeMillis();
                }
                final Message message = mHandler.obtainMessage();
                final Bundle bundle = new Bundle();
                bundle.putBoolean("isSyncing", false);

                if (mLastbackuptime == 0) {
                 bundle.putString("summary", "");
                } else {
                 bundle.putString("summary", mHomeActivityBiz.getResultSummary(syncName, mLastbackuptime, errorStatus, false));
                }

                bundle.putString("syncName", syncName);
                bundle.putInt("business", type);
                message.setData(bundle);
                message.what = MSG_REFRESH_SUMMARY;
                message.sendToTarget();
            }
        }
        
        public void onProgress(int businessType, String syncName, String source, long progress) {
            if ("cardcontact".equals(syncName)) {
                final Message message = mHandler.obtainMessage();
                final Bundle bundle = new Bundle();
                bundle.putBoolean("isSyncing", true);
                bundle.putString("syncName", syncName);
                bundle.putLong("progress", progress);
                bundle.putInt("business", businessType);
                message.setData(bundle);
                message.what = MSG_REFRESH_SUMMARY;
                message.sendToTarget();
            }
        }
        
        public void onInit(int businessType, String syncName) {
            try {
                // Always fetched under the fixed name cardcontact, whatever syncName says. Success
                // posts MSG_REFRESH_INIT_DATA; a null result or an exception is only logged, and
                // the screen is left without switch state.
                mSyncSourceSnapshot = SyncAgent.getInstance(getApplicationContext()).getSyncSourceSnapshot("cardcontact");
                if (mSyncSourceSnapshot != null) {
                    final Message message = mHandler.obtainMessage();
                    message.what = MSG_REFRESH_INIT_DATA;
                    message.sendToTarget();
                } else {
                    Log.error(TAG, "getSyncSourceSnapshot mSyncSourceSnapshot is null");
                }
            } catch (Exception e) {
                Log.error(TAG, "getSyncSourceSnapshot exception: ", e);
            }
        }
	}
}
