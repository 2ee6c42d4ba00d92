/*
 * Drives the quick-dial backup settings screen. It shows two rows (a WLAN auto-backup switch and a
 * password-protected restore entry), a bottom button that starts or cancels work, and a progress
 * panel. onCreate sets the layout, initView binds the views and builds the bottom button, and
 * initData adds the rows, registers the sync listener and draws the current QuickDialProcess
 * state. Sync callbacks are turned into Messages with Bundles and applied to the views by
 * mHandler. The bottom button's label is shared state: click handlers compare it with string
 * resources to decide whether to back up, cancel, or do nothing.
 */
package com.zalrelor.android.sync.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.coolwind.R;
import com.gallavio.sync.SyncListener;
import com.zalrelor.android.client.SyncAgent;
import com.zalrelor.android.client.sync.DefaultSyncListener;
import com.zalrelor.android.client.sync.QuickDialProcess;
import com.zalrelor.android.common.utils.NetworkInfoUtil;
import com.zalrelor.android.netdisk.view.CustomCheckBox;
import com.zalrelor.android.netdisk.view.CustomCheckBox.OnCheckedChangeListener;
import com.zalrelor.android.sync.view.biz.HomeActivityBiz;
import com.zalrelor.android.sync.view.biz.SyncItemViewBean;
import com.zalrelor.android.sync.view.biz.SyncItemViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 快拨同步设置界面
 */
public class SyncQuickDialActivity extends SyncBaseActivity implements OnClickListener{

	private static final String TAG = "SyncQuickDialActivity";
	
	/**
	 * what code for a Message whose obj holds the toast text as a String.
	 */
	private static final int MSG_SHOW_TOAST = 1;

	/**
	 * what code for a Message whose data Bundle carries "isSyncing", "progress" and "summary" for
	 * refreshSummaryView.
	 */
	private static final int MSG_REFRESH_SUMMARY = 2;

	private HomeActivityBiz mHomeActivityBiz;
	
    private CloudSyncListener mCloudSyncListener;
	//快拨同步的summary
	private TextView mBackupDefaultSummary;
	
	private LinearLayout mSyncItemParentLayout;

	/**
	 * Filled by assembleItemViewData in display order, WLAN backup row first and restore row
	 * second.
	 */
	private List<SyncItemViewBean> mSyncItemViewBeans = new ArrayList<SyncItemViewBean>();

	/**
	 * Keyed by each row's display name (getSyncItemName); refreshInitView finds the WLAN row with
	 * the same string resource, and a second row with an equal name would replace the first entry.
	 */
	private Map<String, SyncItemViewHolder> mSyncItemViewMap = new HashMap<String, SyncItemViewHolder>();

	LayoutInflater mLayoutInflater;
	
	private View mBackupProcessLayout;

    private ProgressBar mBackupProgressBar;

    private TextView mProgressTv;

    private TextView mSyncingSummary;

    /**
     * Created with the no-argument constructor while the activity is being built, so it runs on
     * that thread's looper and listener callbacks touch views only from there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle b = msg.getData();
            switch (msg.what) {
                case MSG_SHOW_TOAST:
                    Toast.makeText(getApplicationContext(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case MSG_REFRESH_SUMMARY:
                    refreshSummaryView(b);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Its text is one of three resources (backup immediately, cancel backup, cancel recover), and
     * both click handlers branch on that text.
     */
    Button mBottomBarButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView looks up views in this layout, so the layout has to be set first.
		setBaseContentView(R.layout.zalrelor_backup_common_activity_layout);
		initView();
		// Runs after initView because refreshInitView writes into the progress views and into
		// mBottomBarButton, which initBottomBar creates.
		initData();
	}

	private void initView() {
		backView.setOnClickListener(this);
		titleTextView.setText(getString(R.string.zalrelor_name_quikdial));
		mLayoutInflater = LayoutInflater.from(this.getApplicationContext());
		mSyncItemParentLayout = (LinearLayout) findViewById(R.id.zalrelor_sync_item_parent_layout);
		
		// The progress panel and default summary both start hidden; refreshInitView then shows
		// exactly one of them.
		mBackupProcessLayout = findViewById(R.id.zalrelor_backup_progress_layout);
        mBackupProcessLayout.setVisibility(View.GONE);
        
        mBackupProgressBar = (ProgressBar) findViewById(R.id.zalrelor_backup_syncing_progressbar);
        mProgressTv = (TextView) findViewById(R.id.zalrelor_backup_syncing_process_tv);
        mSyncingSummary = (TextView) findViewById(R.id.zalrelor_backup_syncing_summary_tv);
        mBackupDefaultSummary = (TextView) findViewById(R.id.zalrelor_backup_defalt_summary_tv);
        mBackupDefaultSummary.setVisibility(View.GONE);

		initBottomBar();
	}

	private void initData() {
		assembleItemViewData();

		// Rows are added to the parent layout in list order.
		for (int i = 0; i < mSyncItemViewBeans.size(); i++) {
			addSyncItemView(mSyncItemViewBeans.get(i));
		}
		
		 // The null checks keep one listener and one HomeActivityBiz for this activity; onDestroy
		 // unregisters the same listener.
		 if (mCloudSyncListener == null) {
	            //register listener
	            mCloudSyncListener = new CloudSyncListener();
	            mCloudSyncListener.register();
	     }

        if (mHomeActivityBiz == null) {
            mHomeActivityBiz = new HomeActivityBiz(getApplicationContext());
        }
		
		// Runs before refreshInitView takes its first reading of QuickDialProcess.
		SyncAgent.getInstance(getApplicationContext()).init();
		refreshInitView();
	}

	/**
	 * Inflates one row, fills it from the bean, and records its holder under the row name; a null
	 * bean adds nothing.
	 */
	public void addSyncItemView(SyncItemViewBean viewBean) {

		if (viewBean != null) {

			SyncItemViewHolder viewHolder = new SyncItemViewHolder();

			View syncItemView = mLayoutInflater.inflate(
					R.layout.zalrelor_sync_item_view_layout, null);
			
			syncItemView.setOnClickListener( new OnClickListener() {
				@Override
				public void onClick(View clickedView) {
					// Only the restore row is tagged "1" (see below), so taps on other rows do
					// nothing; a restore starts only after the password dialog reports true.
					if("1".equals(clickedView.getTag())){
					  showPasswordDialog(getString(R.string.zalrelor_quikdail_recovery), new VertifyPswCallback() {
						
						@Override
						public void isPasswordOk(boolean ispasswordOk) {
							if(ispasswordOk){
								QuickDialProcess.getInstance().recovery(getApplicationContext());
							}
						}
					});
					}
					
				}
			});
			
			viewHolder.itemSortTextView = (TextView) syncItemView
					.findViewById(R.id.zalrelor_sync_item_sort_text);
			viewHolder.sysncItemDriverIv = (ImageView) syncItemView
			        .findViewById(R.id.zalrelor_coolsync_item_driver_line);
			viewHolder.syncItemIconIv = (ImageView) syncItemView
					.findViewById(R.id.zalrelor_sync_item_icon_iv);
			viewHolder.syncItemNameTv = (TextView) syncItemView
					.findViewById(R.id.zalrelor_sync_item_name_tv);
			viewHolder.syncItemSummaryTv = (TextView) syncItemView
					.findViewById(R.id.zalrelor_sync_item_summary_tv);

			viewHolder.syncItemProgressBar = (ProgressBar) syncItemView
					.findViewById(R.id.zalrelor_sync_item_progressbar);
			viewHolder.autoSyncEnableCb = (CustomCheckBox) syncItemView
					.findViewById(R.id.zalrelor_sync_item_auto_on_off);
			View prompLayout = syncItemView
					.findViewById(R.id.zalrelor_sync_contact_prompt_layout);
			// The cast relies on the prompt layout sitting inside a RelativeLayout; its left
			// margin is zeroed and the icon beside it is hidden below.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) prompLayout
					.getLayoutParams();
			params.leftMargin = 0;
			prompLayout.setLayoutParams(params);

			viewHolder.syncItemIconIv.setVisibility(View.GONE);
			viewHolder.syncItemNameTv.setText(viewBean.getSyncItemName());
			viewHolder.autoSyncEnableCb.setContentDescription(viewBean.getSyncItemName());
			viewHolder.syncItemSummaryTv.setText(viewBean.getSyncItemShownName());
			
			// The restore row is found by comparing its name with the restore string; it gets no
			// switch, and the "1" tag makes its click listener act.
			if(getString(R.string.zalrelor_quikdail_recovery).equals(viewBean.getSyncItemName())){
			    viewHolder.autoSyncEnableCb.setVisibility(View.GONE);
                syncItemView.setTag("1");
			}

			mSyncItemParentLayout.addView(syncItemView);

			mSyncItemViewMap.put(viewBean.getSyncItemName(), viewHolder);
		}
	}

	/**
	 * Builds the two row beans, each with a name and a default summary.
	 */
	private void assembleItemViewData() {
		SyncItemViewBean wlanBackupSyncItemViewBean = new SyncItemViewBean();
		SyncItemViewBean recoverySyncItemViewBean = new SyncItemViewBean();
	
		wlanBackupSyncItemViewBean.setSyncItemName(getString(R.string.zalrelor_quikdail_secd_view_item_name));
		wlanBackupSyncItemViewBean.setSyncItemShownName(getString(R.string.zalrelor_quikdail_secd_view_only_wlan_default_summary));	
		mSyncItemViewBeans.add(wlanBackupSyncItemViewBean);
		
		recoverySyncItemViewBean.setSyncItemName(getString(R.string.zalrelor_quikdail_recovery));
		recoverySyncItemViewBean.setSyncItemShownName(getString(R.string.zalrelor_quikdail_secd_view_recover_default_summary));	
		mSyncItemViewBeans.add(recoverySyncItemViewBean);
	}

	private void initBottomBar() {
	    // The button is built in code and handed to the base class's bottom bar.
	    mBottomBarButton = new Button(this);
	    mBottomBarButton.setText(getString(R.string.zalrelor_backup_immediately));
        setBottomBarButton(mBottomBarButton);
        mBottomBarButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dispatches on the current label: the backup label starts a backup, either cancel
                // label cancels the running job, and any other text does nothing.
                if (getString(R.string.zalrelor_backup_immediately).equals(mBottomBarButton.getText())) {
                    // 立即备份
                    QuickDialProcess.getInstance().backup(getApplicationContext());
                } else if (getString(R.string.zalrelor_cancel_backup).equals(mBottomBarButton.getText())
                	|| getString(R.string.zalrelor_phone_setting_cancel_recover).equals(mBottomBarButton.getText())) {
                    // 取消备份
                    QuickDialProcess.getInstance().cancel();
                }
            }
        });
    }
	
	/**
	 * Draws the screen from the state QuickDialProcess holds now, then wires the WLAN switch.
	 */
	private void refreshInitView() {
	    if (QuickDialProcess.getInstance().isRunning()) {
            mBackupDefaultSummary.setVisibility(View.GONE);
            mBackupProcessLayout.setVisibility(View.VISIBLE);
            mBackupProgressBar.setProgress(QuickDialProcess.getInstance().getProgress());
            
            // opt 2: 恢复
            if( QuickDialProcess.getInstance().getOpt() == 2){
            	mBottomBarButton.setText(getString(R.string.zalrelor_phone_setting_cancel_recover));
                mSyncingSummary.setText(getString(R.string.zalrelor_recovering_quik_dial_info));
            }else{
            	mBottomBarButton.setText(getString(R.string.zalrelor_cancel_backup));
                mSyncingSummary.setText(getString(R.string.zalrelor_backuping_quik_dial_info));
            }
            // The same progress value drives the bar and its text, e.g. 40 shows as "40%".
            mProgressTv.setText(QuickDialProcess.getInstance().getProgress() + "%");
        } else {
            mBackupProcessLayout.setVisibility(View.GONE);
            mBackupDefaultSummary.setVisibility(View.VISIBLE);
            // A stored summary is shown after the last-backup prefix; the empty default leaves the
            // text blank.
            String summery_text = QuickDialProcess.getInstance().getSummary(getApplicationContext(),
                            "KEY_QUICK_DIAL_BACKUP_SUMMERY", "");
            if (!"".equals(summery_text)) {
                mBackupDefaultSummary.setText(getString(R.string.zalrelor_last_backup) + summery_text);
            } else {
                mBackupDefaultSummary.setText("");
            }
            mBottomBarButton.setText(getString(R.string.zalrelor_backup_immediately));
        }
	    
        // Gets the WLAN row through the name string that assembleItemViewData gave it.
        SyncItemViewHolder holder = mSyncItemViewMap.get(getString(R.string.zalrelor_quikdail_secd_view_item_name));
        holder.autoSyncEnableCb.setChecked(QuickDialProcess.getInstance().getAutoBackupSwitch(getApplicationContext()));
        // The listener is set after the initial setChecked, so loading the saved state does not
        // reach it.
        holder.autoSyncEnableCb.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CustomCheckBox buttonView, boolean isChecked) {
                QuickDialProcess.getInstance().setAutoBackupSwitch(getApplicationContext(), isChecked);
                // Turning the switch on starts a backup at once only when nothing is running (the
                // label still says backup immediately) and Wi-Fi is connected; turning it off only
                // stores the setting.
                if (isChecked && getString(R.string.zalrelor_backup_immediately).equals(mBottomBarButton.getText())
                        && NetworkInfoUtil.isWiFiConnected(getApplicationContext())) {
                    // 立即备份
                    QuickDialProcess.getInstance().backup(getApplicationContext());
                }
            }
        });
    }

	/**
	 * Applies a MSG_REFRESH_SUMMARY Bundle; a null Bundle changes nothing.
	 */
	final void refreshSummaryView(Bundle b) {
        if (b != null) {
            if (b.getBoolean("isSyncing")) {
                mBackupProcessLayout.setVisibility(View.VISIBLE);
                mBackupDefaultSummary.setVisibility(View.GONE);
                // Progress arrives as a long and is cast to int; negatives become 0, so -1 shows
                // "0%" and 45 shows "45%".
                int progress = (int) b.getLong("progress", 0);
                progress = progress >= 0 ? progress : 0;

                mBackupProgressBar.setProgress(progress);
                mProgressTv.setText(progress + "%");
                mSyncingSummary.setText(b.getString("summary"));
                // The cancel label comes from QuickDialProcess's current opt, not from the Bundle.
                if( QuickDialProcess.getInstance().getOpt() == 2){
                	mBottomBarButton.setText(getString(R.string.zalrelor_phone_setting_cancel_recover));
                }else{
                	mBottomBarButton.setText(getString(R.string.zalrelor_cancel_backup));
                }
            } else {
                mBackupProcessLayout.setVisibility(View.GONE);
                mBackupDefaultSummary.setVisibility(View.VISIBLE);
                // When idle, the Bundle's summary replaces the default text and the button goes
                // back to the backup label.
                mBackupDefaultSummary.setText(b.getString("summary"));
                mBottomBarButton.setText(getString(R.string.zalrelor_backup_immediately));
            }
        }
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops queued messages so nothing updates this activity's views after it is destroyed.
		mHandler.removeCallbacksAndMessages(null);
		
		if (mCloudSyncListener != null) {
            mCloudSyncListener.unRegister();
        }
	}

	@Override
	public void onClick(View v) {
		if( v.getId() == R.id.zalrelor_common_title_left_img ){
			finish();
		}
	}
	
	 /**
	  * Turns sync callbacks into mHandler messages, acting only when opt is 1 or 2 and appName is
	  * "quikdail".
	  */
	 class CloudSyncListener extends DefaultSyncListener {
	        
	        @Override
	        public void onInit(int opt, String appName) {

	        }

	        @Override
	        public void onBeginSync(int opt, String appName) {
	        	 // Shows the progress panel as soon as a job starts, before any progress callback
	        	 // arrives.
	        	 if ((opt == 1
                         || opt == 2)
                         && "quikdail".equals(appName)) {
                     // 触发同步
                     Message m = mHandler.obtainMessage();
                     Bundle b = new Bundle();
                     b.putBoolean("isSyncing", true);
                     // opt 1 gets the backing-up summary and opt 2 the recovering summary.
                     if (opt == 1) {
                         b.putString("summary", getString(R.string.zalrelor_backuping_quik_dial_info));
                     } else if (opt == 2) {
                         b.putString("summary", getString(R.string.zalrelor_recovering_quik_dial_info));
                     }
                     m.setData(b);
                     m.what = MSG_REFRESH_SUMMARY;
                     m.sendToTarget();
                 }
	        }

	        @Override
	        public void onProgress(int opt, String appName, String sid, long progress) {
	            if ((opt == 1
                        || opt == 2)
                        && "quikdail".equals(appName)) {
	                // 进度更新
	                Message m = mHandler.obtainMessage();
	                Bundle b = new Bundle();
	                b.putBoolean("isSyncing", true);
	                b.putString("syncName", appName);
	                // Passed through unchanged; refreshSummaryView clamps negative values.
	                b.putLong("progress", progress);
                    if (opt == 1) {
                        b.putString("summary", getString(R.string.zalrelor_backuping_quik_dial_info));
                    } else if (opt == 2) {
                        b.putString("summary", getString(R.string.zalrelor_recovering_quik_dial_info));
                    }
	                m.setData(b);
	                m.what = MSG_REFRESH_SUMMARY;
	                m.sendToTarget();
	            }
	        }

	        @Override
	        public void onEndSync(int opt, String appName, int resultCode, String resultMsg, long syncTime) {
	            if ((opt == 1
                        || opt == 2)
                        && "quikdail".equals(appName)) {
	                Message m = mHandler.obtainMessage();
	                Bundle b = new Bundle();
	                b.putBoolean("isSyncing", false);

                    // Rebuilds the idle summary the same way refreshInitView does: the prefix plus
                    // the stored text, or an empty string.
                    String summery_text = QuickDialProcess.getInstance().getSummary(getApplicationContext(),
                            "KEY_QUICK_DIAL_BACKUP_SUMMERY", "");
                    if (!"".equals(summery_text)) {
                        b.putString("summary", getString(R.string.zalrelor_last_backup) + summery_text);
                    } else {
                        b.putString("summary", "");
                    }
	                b.putString("syncName", appName);
	                m.setData(b);
	                m.what = MSG_REFRESH_SUMMARY;
	                m.sendToTarget();
	                // Only restores raise a toast: SUCCESS shows the success text, CANCELLED and
	                // any code other than 4 show the cancel text, and 4 shows the not-backed-up
	                // text.
	                if(opt == 2){
	                	 Message t = mHandler.obtainMessage();
		                 t.what = MSG_SHOW_TOAST;
		                 // The summary message is sent first, so the screen returns to idle before
		                 // the toast is queued.
		                 if (resultCode == SyncListener.SUCCESS) {
		                     t.obj = getString(R.string.zalrelor_phone_setting_recover_success);
		                 } else if(resultCode == SyncListener.CANCELLED){
		                	 t.obj = getString(R.string.zalrelor_phone_setting_recover_cancel);
		                 }else if(resultCode == 4){ 
		                	 t.obj = getString(R.string.zalrelor_not_backup_quickdial);
		                 }else {
		                	 t.obj = getString(R.string.zalrelor_phone_setting_recover_cancel);
		                 }
		                 t.sendToTarget();
	                }
	               
	            }
	        }

	        @Override
	        public void onError(int opt, String appName, int errorCode, String errorMsg) {
	            if ((opt == 1
                        || opt == 2)
                        && "quikdail".equals(appName)) {
	                Message m = mHandler.obtainMessage();
	                Bundle b = new Bundle();
	                b.putBoolean("isSyncing", false);

                    String summery_text = QuickDialProcess.getInstance().getSummary(getApplicationContext(),
                            "KEY_QUICK_DIAL_BACKUP_SUMMERY", "");
                    if (!"".equals(summery_text)) {
                        b.putString("summary", getString(R.string.zalrelor_last_backup) + summery_text);
                    } else {
                        b.putString("summary", "");
                    }
	                b.putString("syncName", appName);
	                m.setData(b);
	                m.what = MSG_REFRESH_SUMMARY;
	                m.sendToTarget();
	            }
	        }
	 }
}
