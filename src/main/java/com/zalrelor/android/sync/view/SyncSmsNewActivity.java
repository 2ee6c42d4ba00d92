/*
 * Runs the SMS backup screen: four rows (automatic sync switch, WiFi-only switch, SMS recovery,
 * full backup) sit above a progress area, with a bottom-bar button that starts or cancels a
 * backup. onCreate builds the views, creates the rows from four parallel arrays, registers
 * CloudSyncListener and asks SyncAgent to initialise. The listener's onInit fetches the "sms"
 * snapshot and posts MSG_REFRESH_INIT_DATA, so refreshInitView fills in switch states and the
 * summary on the handler's thread. Later sync callbacks for "sms" become MSG_REFRESH_SUMMARY
 * bundles that refreshSummaryView draws. The bottom button's label doubles as the idle or running
 * state that the click handlers read, and each tap first checks getSyncingName.
 */
package com.zalrelor.android.sync.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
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
import com.zalrelor.android.client.SyncAgent;
import com.zalrelor.android.client.aidl.SyncSourceSnapshot;
import com.zalrelor.android.client.sync.DefaultSyncListener;
import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.common.utils.NetworkInfoUtil;
import com.zalrelor.android.dao.configration.ConfigureUtil;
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
 * <p>
 * 短消息同步主界面 包括恢复短信功能
 * </p>
 *
 */
@SuppressLint("HandlerLeak")
public class SyncSmsNewActivity extends SyncBaseActivity implements OnClickListener {
    private static final String TAG = "SyncSmsActivity"; //TAG
    private LinearLayout mSyncItemParentLayout;
    private TextView mBackupDefaultSummary;
    private ProgressBar mBackupProgressBar;
    private TextView mProgressTv;
    private TextView mSyncingSummary;
    private View mBackupProcessLayout;
    private HomeActivityBiz mHomeActivityBiz;
    private CloudSyncListener mCloudSyncListener;
    LayoutInflater mLayoutInflater;
    /**
     * These four arrays are parallel: index i of each describes row i. initData replaces all of
     * them before assembleItemViewData reads them, so their initial empty contents are never
     * shown.
     */
    private String[] syncItemName = new String[4];
    String[] mSyncItemMapKeys = new String[4];
    private int[] syncItemIconResId = new int[4];
    private String[] mSyncItemDefaultSummary = new String[4];//同步项默认Summary
    private List<SyncItemViewBean> mSyncItemViewBeans = new ArrayList<SyncItemViewBean>();// 同步项的集合
    /**
     * Keyed by the internal keys in mSyncItemMapKeys, not by shown names; refreshInitView and the
     * checkbox listeners find the WiFi-only row here through mSyncItemMapKeys[1].
     */
    Map<String, SyncItemViewHolder> mSyncItemViewMap = new HashMap<String, SyncItemViewHolder>();// 同步项view的集合,记录了key为同步项mapkey,view为同步项Item

    /**
     * Stays null until CloudSyncListener.onInit fetches the "sms" snapshot. The bottom-bar and
     * backup-all handlers return early while it is null, and refreshInitView is only reached after
     * onInit found it non-null.
     */
    SyncSourceSnapshot mSyncSourceSnapshot;
    /**
     * Its label is also the screen's idle or running flag: the backup-immediately string means
     * idle and any other text means a backup is running. Both the bottom-bar and backup-all
     * handlers compare against it.
     */
    Button mBottomBarButton;

    private static final int MSG_REFRESH_INIT_DATA = 0;
    private static final int MSG_SHOW_TOAST = 1;
    private static final int MSG_REFRESH_SUMMARY = 2;

    /**
     * Created with the no-argument constructor while the activity object is being built, so it
     * dispatches on the main thread; sync callbacks post here instead of touching views. Summary
     * refreshes read the message bundle, and toasts read msg.obj as a String.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            Bundle bundle = msg.getData();
            switch (msg.what) {
            case MSG_REFRESH_SUMMARY:
                refreshSummaryView(bundle);
                break;
            case MSG_REFRESH_INIT_DATA:
                refreshInitView();
                break;
            case MSG_SHOW_TOAST:
                Toast.makeText(getApplicationContext(), (String)msg.obj, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;

            }
        };
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseContentView(R.layout.zalrelor_backup_common_activity_layout);

        // initView must run first, because initData inflates rows into mSyncItemParentLayout and
        // the later refresh uses views that initView looks up.
        initView();
        initData();
    }

    private void initView() {
        backView.setOnClickListener(this);
        titleTextView.setText(getString(R.string.zalrelor_name_sms));
        mLayoutInflater = LayoutInflater.from(getApplicationContext());
        mSyncItemParentLayout = (LinearLayout)findViewById(R.id.zalrelor_sync_item_parent_layout);

        // Creates mBottomBarButton, which refreshInitView and refreshSummaryView later relabel.
        initBottomBar();

        mBackupProcessLayout = findViewById(R.id.zalrelor_backup_progress_layout);
        // The progress area and default summary start hidden; refreshInitView decides which to
        // show once the snapshot arrives.
        mBackupProcessLayout.setVisibility(View.GONE);

        mBackupProgressBar = (ProgressBar)findViewById(R.id.zalrelor_backup_syncing_progressbar);
        mProgressTv = (TextView)findViewById(R.id.zalrelor_backup_syncing_process_tv);

        mSyncingSummary = (TextView)findViewById(R.id.zalrelor_backup_syncing_summary_tv);
        mSyncingSummary.setText(getString(R.string.zalrelor_sync_sms_secd_view_sying_summary));
        mBackupDefaultSummary = (TextView)findViewById(R.id.zalrelor_backup_defalt_summary_tv);
        mBackupDefaultSummary.setVisibility(View.GONE);
    }

    private void initData() {
        // Every icon id is -1, and addSyncItemView hides the icon view on every row, so these
        // values are stored in the beans but never drawn.
        syncItemIconResId = new int[] {-1, -1, -1, -1};// 同步项Icon
        // Key order fixes each row's role everywhere else: 0 drives the automatic sync switch, 1
        // the WiFi-only switch, 2 opens SMS recovery, and 3 runs a full backup.
        mSyncItemMapKeys = new String[] {"SyncSms", "SyncOnlyWlan", "recover", "backupAll"};// 同步项key
        syncItemName = new String[] {getResources().getString(R.string.zalrelor_sync_sms_secd_view_item_name),
            getResources().getString(R.string.zalrelor_backup_only_wlan),
            getResources().getString(R.string.zalrelor_recover_sms),
            getResources().getString(R.string.zalrelor_sms_backup_all)};// 同步项名字

        mSyncItemDefaultSummary = new String[] { getString(R.string.zalrelor_sync_sms_secd_view_default_summary),
            getString(R.string.zalrelor_sync_sms_secd_view_only_wlan_default_summary),
        		getString(R.string.zalrelor_recover_sms_item_default_summary),getString(R.string.zalrelor_sms_backup_all_summary) };// 同步项默认Summary

        // Must follow the array assignments above, since it reads all four arrays by index.
        assembleItemViewData();

        // Rows are appended in bean order, so the on-screen order matches the key order.
        for (int i = 0; i < mSyncItemViewBeans.size(); i++) {
            addSyncItemView(mSyncItemViewBeans.get(i));
        }

        // The null checks keep a single listener and a single biz instance. The listener is
        // registered before SyncAgent.init is called.
        if (mCloudSyncListener == null) {
            mCloudSyncListener = new CloudSyncListener();
            mCloudSyncListener.register();
        }

        if (mHomeActivityBiz == null) {
            mHomeActivityBiz = new HomeActivityBiz(getApplicationContext());
        }
        // 初始化同步引擎
        SyncAgent.getInstance(getApplicationContext()).init();
    }

    /**
     * 添加同步项
     * 
     * @param viewBean
     *            View对应的bean数据
     */
    @SuppressWarnings("deprecation")
	public void addSyncItemView(SyncItemViewBean viewBean) {
        // A null bean adds nothing. Otherwise one row is inflated, its views are gathered into a
        // SyncItemViewHolder and labelled from the bean. The row then gets a click handler, is
        // appended to the parent layout and is recorded in mSyncItemViewMap under its internal
        // key.
        if (viewBean != null) {
            SyncItemViewHolder viewHolder = new SyncItemViewHolder();
            View viewRoot = mLayoutInflater.inflate(R.layout.zalrelor_sync_item_view_layout, null);
            viewHolder.itemSortParentView = viewRoot.findViewById(R.id.zalrelor_sync_item_sort_layout);
            viewHolder.itemSortTextView = (TextView)viewRoot.findViewById(R.id.zalrelor_sync_item_sort_text);
            viewHolder.sysncItemDriverIv = (ImageView)viewRoot.findViewById(R.id.zalrelor_coolsync_item_driver_line);
            viewHolder.syncItemIconIv = (ImageView)viewRoot.findViewById(R.id.zalrelor_sync_item_icon_iv);
            viewHolder.syncItemNameTv = (TextView)viewRoot.findViewById(R.id.zalrelor_sync_item_name_tv);
            viewHolder.syncItemSummaryTv = (TextView)viewRoot.findViewById(R.id.zalrelor_sync_item_summary_tv);
            viewHolder.syncItemProgressBar = (ProgressBar)viewRoot.findViewById(R.id.zalrelor_sync_item_progressbar);
            viewHolder.autoSyncEnableCb = (CustomCheckBox)viewRoot.findViewById(R.id.zalrelor_sync_item_auto_on_off);
            // The icon is hidden on every row, and the prompt layout is given a zero left margin;
            // the cast requires that layout to sit inside a RelativeLayout.
            viewHolder.syncItemIconIv.setVisibility(View.GONE);
            View tipsLyr = viewRoot.findViewById(R.id.zalrelor_sync_contact_prompt_layout);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)tipsLyr.getLayoutParams();
            lp.leftMargin = 0;
            tipsLyr.setLayoutParams(lp);
            String syncItemName = viewBean.getSyncItemName();

            // The recover and backup-all rows are actions rather than switches, so their checkbox
            // is hidden. getSyncItemName holds the internal key, which is why it is compared with
            // mSyncItemMapKeys.
            if (mSyncItemMapKeys[2].equals(syncItemName) || mSyncItemMapKeys[3].equals(syncItemName)) {
            	// 恢复短信和备份全部
            	viewHolder.autoSyncEnableCb.setVisibility(View.GONE);
            }

            viewHolder.syncItemNameTv.setText(viewBean.getSyncItemShownName());
            // The checkbox takes the shown name as its content description, for accessibility
            // services.
            viewHolder.autoSyncEnableCb.setContentDescription(viewBean.getSyncItemShownName());
            viewHolder.syncItemSummaryTv.setText(viewBean.getItemDefaultSummary());
            // Only keys 2 and 3 get a row click handler; rows 0 and 1 react through their
            // checkboxes instead.
            setItemViewClickListener(viewRoot, syncItemName);
            mSyncItemParentLayout.addView(viewRoot);
            mSyncItemViewMap.put(viewBean.getSyncItemName(), viewHolder);// 将同步项名称和syncItemview对应
        }
    }

    /**
     * 组装同步项view对应的数据
     * 
     */
    private void assembleItemViewData() {
        // Builds one bean per key. The loop bound is mSyncItemMapKeys.length, so the other three
        // arrays must be at least that long or indexing throws.
        for (int i = 0; i < mSyncItemMapKeys.length; i++) {
            SyncItemViewBean syncBackupItemBean = new SyncItemViewBean();
            syncBackupItemBean.setIconResId(syncItemIconResId[i]);
            syncBackupItemBean.setSyncItemName(mSyncItemMapKeys[i]);
            syncBackupItemBean.setSyncItemShownName(syncItemName[i]);
            syncBackupItemBean.setItemDefualtSummary(mSyncItemDefaultSummary[i]);
            mSyncItemViewBeans.add(syncBackupItemBean);
        }
    }

    private void initBottomBar() {
        mBottomBarButton = new Button(this);
        mBottomBarButton.setText(getString(R.string.zalrelor_backup_immediately));
        setBottomBarButton(mBottomBarButton);
        mBottomBarButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	// An empty name or "sms" lets this screen act. Any other name means another source
            	// is syncing, and only a toast describing it is shown.
            	String name = getSyncingName();
            	
            	if("".equals(name) || "sms".equals(name)){
            		// Before onInit supplies the snapshot there is no source name to act on, so
            		// the tap is ignored.
            		if (mSyncSourceSnapshot == null) {
            			return;
            		}
            		// A label other than backup-immediately means a backup is running, so this tap
            		// cancels it; otherwise the tap starts one. The label itself is switched by
            		// refreshInitView and refreshSummaryView, not here.
            		if (!getString(R.string.zalrelor_backup_immediately).equals(
            				mBottomBarButton.getText().toString())) {
            			SyncAgent.getInstance(getApplicationContext()).cancel(mSyncSourceSnapshot.getSourceName());
            		} else {
            			SyncAgent.getInstance(getApplicationContext()).synchronize(
            					mSyncSourceSnapshot.getSourceName(), 1,
            					1, 0L);
            		}
            	}else{
            		// The toast goes through mHandler as MSG_SHOW_TOAST, with the description in
            		// msg.obj.
            		Message msg = mHandler.obtainMessage();
                    msg.obj = getSyncingDes(name);
                    msg.what = MSG_SHOW_TOAST;
                    msg.sendToTarget();
            	}
            	
            }
        });
    }

    /**
     * 刷新顶层summary界面以便于显示同步进度
     */
    public void refreshInitView() {
        // Dereferences mSyncSourceSnapshot without a check. This holds because only onInit posts
        // MSG_REFRESH_INIT_DATA, and only after a non-null fetch.
        if (SyncAgent.getInstance(getApplicationContext()).isSynchronizing(mSyncSourceSnapshot.getSourceName())) {
            mBackupProcessLayout.setVisibility(View.VISIBLE);
            mBackupDefaultSummary.setVisibility(View.GONE);
            mBottomBarButton.setText(getString(R.string.zalrelor_cancel_backup));
            // A progress of 0 leaves the bar and percentage as they were; a snapshot at 37 sets
            // the bar to 37 and the text to "37%".
            if (mSyncSourceSnapshot.getProgress() > 0) {
                mBackupProgressBar.setProgress(mSyncSourceSnapshot.getProgress());
                mProgressTv.setText(mSyncSourceSnapshot.getProgress() + "%");
            }
        } else {
            mBackupProcessLayout.setVisibility(View.GONE);

            // The default summary shows when automatic sync is on or a previous sync time is
            // recorded. A source with auto sync off and last sync time 0 shows no summary.
            if (mSyncSourceSnapshot.isAutoSyncEnable() || mSyncSourceSnapshot.getLastSyncTime() != 0) {
                mBackupDefaultSummary.setVisibility(View.VISIBLE);
                String content = mHomeActivityBiz.getDefaultSummary(mSyncSourceSnapshot.getSourceName(),
                        mSyncSourceSnapshot.getLastSyncTime(),
                        mSyncSourceSnapshot.getLastSyncStatus(),
                        mSyncSourceSnapshot.getSlowsyncStatus(),
                        mSyncSourceSnapshot.isAutoSyncEnable(),
                        false);
                mBackupDefaultSummary.setText(content);
            } else {
                mBackupDefaultSummary.setVisibility(View.GONE);
            }
            mBottomBarButton.setText(getString(R.string.zalrelor_backup_immediately));

        }

        // Walks mSyncItemMapKeys by position up to the map size. addSyncItemView stored each of
        // the four distinct keys once, so every lookup finds a holder.
        int itemcount = mSyncItemViewMap.size();
        for (int i = 0; i < itemcount; i++) {
            final SyncItemViewHolder viewHolder = mSyncItemViewMap.get(mSyncItemMapKeys[i]);
            String viewBeanName = mSyncItemMapKeys[i];
            if (viewHolder != null) {
            	
            	// Row 0 shows the stored automatic sync switch, and its state also gates row 1.
            	// When it is on, row 1's name takes the first colour and its checkbox is
            	// clickable. When it is off, row 1 takes the other colour and is not clickable, so
            	// WiFi-only cannot be changed without automatic sync.
            	if (mSyncItemMapKeys[0].equals(viewBeanName)) {
            		boolean checked = SyncAgent.getInstance(getApplicationContext())
            				.getAutoSyncSwitch(mSyncSourceSnapshot.getSourceName(), false);
            		viewHolder.autoSyncEnableCb.setChecked(checked);
            		if(checked){
            			mSyncItemViewMap.get(mSyncItemMapKeys[1]).syncItemNameTv.setTextColor(Color.parseColor("#0E0E0E"));
            			mSyncItemViewMap.get(mSyncItemMapKeys[1]).autoSyncEnableCb.setClickable(true);
            		}else{
            			mSyncItemViewMap.get(mSyncItemMapKeys[1]).syncItemNameTv.setTextColor(Color.parseColor("#7B7B7B"));
            			mSyncItemViewMap.get(mSyncItemMapKeys[1]).autoSyncEnableCb.setClickable(false);
            		}
            	} else if (mSyncItemMapKeys[1].equals(viewBeanName)) {
            		// Row 1 shows the stored WiFi-only switch.
            		boolean checked = SyncAgent.getInstance(getApplicationContext())
            				.getSyncInWifiSwitch(mSyncSourceSnapshot.getSourceName(), false);
            		viewHolder.autoSyncEnableCb.setChecked(checked);
            	}

            	// The tag carries the row key so that one listener shape can tell rows apart. Rows
            	// 2 and 3 get it too, but their tags match neither branch and their checkbox is
            	// hidden.
            	viewHolder.autoSyncEnableCb.setTag(viewBeanName);
            	// On the first refresh, the stored state is applied with setChecked before this
            	// listener is attached, so loading the state does not go through these handlers'
            	// writes.
            	viewHolder.autoSyncEnableCb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            		@Override
            		public void onCheckedChanged(CustomCheckBox view, boolean isChecked) {
            			if (mSyncItemMapKeys[0].equals(view.getTag())) {
            				// Turning automatic sync on also turns WiFi-only on and re-enables row
            				// 1. It then starts a sync at once if WiFi is connected and this
            				// source is not already syncing.
            				if (isChecked) {
            					SyncAgent.getInstance(getApplicationContext())
            					.setAutoSyncSwitch(mSyncSourceSnapshot.getSourceName(), true);

            					SyncAgent.getInstance(getApplicationContext())
            					.setSyncInWifiSwitch(mSyncSourceSnapshot.getSourceName(), true);
            					mSyncItemViewMap.get(mSyncItemMapKeys[1]).syncItemNameTv.setTextColor(Color.parseColor("#0E0E0E"));
            					mSyncItemViewMap.get(mSyncItemMapKeys[1]).autoSyncEnableCb.setClickable(true);
            					mSyncItemViewMap.get(mSyncItemMapKeys[1]).autoSyncEnableCb.setChecked(true);
            					
            					if (NetworkInfoUtil.isWiFiConnected(getApplicationContext())
            							&& !SyncAgent.getInstance(getApplicationContext()).isSynchronizing(mSyncSourceSnapshot.getSourceName())) {
            						SyncAgent.getInstance(getApplicationContext()).synchronize(
            								mSyncSourceSnapshot.getSourceName(), 1,
            								1, 0L);
            					}
            				} else {
            					// Turning it off clears both stored switches and disables and
            					// unchecks row 1, mirroring the on branch.
            					SyncAgent.getInstance(getApplicationContext())
            					.setAutoSyncSwitch(mSyncSourceSnapshot.getSourceName(), false);
            					
            					SyncAgent.getInstance(getApplicationContext())
            					.setSyncInWifiSwitch(mSyncSourceSnapshot.getSourceName(), false);
            					mSyncItemViewMap.get(mSyncItemMapKeys[1]).syncItemNameTv.setTextColor(Color.parseColor("#7B7B7B"));
            					mSyncItemViewMap.get(mSyncItemMapKeys[1]).autoSyncEnableCb.setClickable(false);
            					mSyncItemViewMap.get(mSyncItemMapKeys[1]).autoSyncEnableCb.setChecked(false);
            				}
            			} else if (mSyncItemMapKeys[1].equals(view.getTag())) {
            				// Row 1 writes only the WiFi-only switch and leaves automatic sync as
            				// it is.
            				if (isChecked) {
            					SyncAgent.getInstance(getApplicationContext())
            					.setSyncInWifiSwitch(mSyncSourceSnapshot.getSourceName(), true);
            				} else {
            					SyncAgent.getInstance(getApplicationContext())
            					.setSyncInWifiSwitch(mSyncSourceSnapshot.getSourceName(), false);
            				}
            			}
            		}
            	});
            }

        }
    }
    
    /**
     * Draws the bundles built by CloudSyncListener; a null bundle changes nothing. The button
     * label set here is what the click handlers later read as idle or running.
     */
    public void refreshSummaryView(Bundle bundle){
    	if (bundle != null) {
    		boolean isSyncing = bundle.getBoolean("isSyncing");
    		
    		// While syncing, the bundle's "summary" is not shown, only progress.
    		if (isSyncing) {
    			mBackupProcessLayout.setVisibility(View.VISIBLE);
    			mBackupDefaultSummary.setVisibility(View.GONE);
    			// Progress travels as a long and the cast keeps its low 32 bits. For example,
    			// onProgress with 42 sets the bar to 42 and shows "42%", while 0 leaves both
    			// untouched.
    			int process = (int) bundle.getLong("progress", 0L);
    			
    			if (process > 0) {
    				mBackupProgressBar.setProgress(process);
    				mProgressTv.setText(process + "%");
    			}
    			
    			mBottomBarButton.setText(getString(R.string.zalrelor_cancel_backup));
    		} else {
    			// Once a sync ends or fails, the progress area is hidden and the summary text
    			// computed by the listener is shown in its place.
    			mBackupProcessLayout.setVisibility(View.GONE);
    			mBackupDefaultSummary.setVisibility(View.VISIBLE);
    			String content = bundle.getString("summary");
    			mBackupDefaultSummary.setText(content);
    			mBottomBarButton.setText(getString(R.string.zalrelor_backup_immediately));
    		}
    	}
    }

    /**
     * 设置同步项的点击事件
     *
     * @param convertView
     *            同步项view
     * @param mapKey
     *            同步项key
     */
    private void setItemViewClickListener(View convertView, final String mapKey) {
        // A null view is ignored, and only keys 2 and 3 receive a handler.
        if (convertView != null) {
            if (mapKey.equals(mSyncItemMapKeys[2])) {
                convertView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	// Recovery opens only when getSyncingName returns an empty string. Any
                    	// name, including "sms", shows a toast instead, so recovery never starts
                    	// while any source is syncing.
                    	String name = getSyncingName();
                    	
                    	if("".equals(name)){
                    		// showPasswordDialog reports the outcome through VertifyPswCallback; a
                    		// false result does nothing.
                    		showPasswordDialog(getString(R.string.zalrelor_recover_sms), new VertifyPswCallback() {

                            	@Override
                            	public void isPasswordOk(boolean isOk) {
                            		if (isOk) {
                            			Log.info(TAG, "isPasswordOk isOk = " + isOk);
                            			// Posting to mHandler runs the launch on the main thread,
                            			// whatever thread delivers the callback. The target
                            			// activity is found by its implicit action string.
                            			mHandler.post(new Runnable() {
                                            
                                            @Override
                                            public void run() {
                                            	Intent intent = new Intent();
                                            	intent.setAction("com.zalrelor.android.sync.view.action.SmsRecoverActivity");
                                            	startActivity(intent);
                                            	overridePendingTransition(R.anim.zalrelor_cc_push_left_in_new, R.anim.zalrelor_cc_push_left_out_new);
                                            }
                                        });
                            		}
                            	}
                            });
                    	}else{
                    		Message msg = mHandler.obtainMessage();
                            msg.obj = getSyncingDes(name);
                            msg.what = MSG_SHOW_TOAST;
                            msg.sendToTarget();
                    	}
                    	
                    }
                });
            } else if (mapKey.equals(mSyncItemMapKeys[3])) {
            	convertView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	String name = getSyncingName();
                    	// Backup all also requires an empty syncing name. Within that, a label
                    	// other than backup-immediately means this screen still believes a backup
                    	// runs, so a toast is shown instead of starting another.
                    	if("".equals(name)){
                    		if (!getString(R.string.zalrelor_backup_immediately).equals(
                    				mBottomBarButton.getText().toString())) {
                    			Message msg = mHandler.obtainMessage();
                    			msg.obj = getSyncingDes(name);
                    			msg.what = MSG_SHOW_TOAST;
                    			msg.sendToTarget();
                    		} else {
                    			if (mSyncSourceSnapshot == null) {
                    				return;
                    			}
                    			// The "sms" slow-sync setting is reset through ConfigureUtil, then
                    			// the same synchronize call the bottom bar uses is made. The
                    			// snapshot check above keeps the source name lookup from failing.
                    			ConfigureUtil.getInstance().resetSlowSync(getApplication(), "sms");
                    			SyncAgent.getInstance(getApplicationContext()).synchronize(
                    					mSyncSourceSnapshot.getSourceName(), 1,
                    					1, 0L);
                    		}
                    	}else{
                    		Message msg = mHandler.obtainMessage();
                            msg.obj = getSyncingDes(name);
                            msg.what = MSG_SHOW_TOAST;
                            msg.sendToTarget();
                    	}
                    	
                    }
                });
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued refreshes, toasts and any pending recovery launch so none of them runs
        // against a destroyed activity. It then unregisters the listener that initData registered.
        mHandler.removeCallbacksAndMessages(null);
        if (mCloudSyncListener != null) {
            mCloudSyncListener.unRegister();
        }
       
    }

    /**
     * Turns engine callbacks into handler messages. Only syncMode 1 for source "sms" is forwarded,
     * except in onInit, which reacts to any source by fetching the "sms" snapshot.
     */
    class CloudSyncListener extends DefaultSyncListener {
        @SuppressLint("DefaultLocale")
        @Override
        public void onBeginSync(int syncMode, String source) {
            // Marks the start with isSyncing true and no "progress" key. refreshSummaryView then
            // reads 0, leaves the bar as it was and switches the button to cancel; the summary
            // built here is not drawn while syncing.
            if (syncMode == 1 && "sms".equals(source)) {
                String syncName = "cgroup".equals(source) ? "contacts" : source;
                Message msg = mHandler.obtainMessage();
                Bundle bdl = new Bundle();
                bdl.putBoolean("isSyncing", true);
                String content = mHomeActivityBiz.getResultSummary(source, System.currentTimeMillis(), 1000L, false);
                content = content + " 0%";
                bdl.putString("summary", content);
                bdl.putString("syncName", syncName);
                msg.setData(bdl);
                msg.what = MSG_REFRESH_SUMMARY;
                msg.sendToTarget();
            }
        }

        @Override
        public void onEndSync(int syncMode, String source, int errCode, String reason, long time) {
            // The summary is built from the engine's end time and error code. isSyncing false
            // restores the backup-immediately label, which the click handlers treat as idle.
            if (syncMode == 1 && "sms".equals(source)) {
                Message msg = mHandler.obtainMessage();
                Bundle bdl = new Bundle();
                bdl.putBoolean("isSyncing", false);
                String content = mHomeActivityBiz.getResultSummary(source, time, errCode, false);
                bdl.putString("summary", content);
                bdl.putString("syncName", source);
                msg.setData(bdl);
                msg.what = MSG_REFRESH_SUMMARY;
                msg.sendToTarget();
            }
        }

        @Override
        public void onError(int syncMode, String source, int errCode, String reason) {
            // Errors carry no time, so the summary uses the current time together with the error
            // code.
            if (syncMode == 1 && "sms".equals(source)) {
                Message msg = mHandler.obtainMessage();
                Bundle bdl = new Bundle();
                bdl.putBoolean("isSyncing", false);
                String content = mHomeActivityBiz.getResultSummary(source, System.currentTimeMillis(), errCode, false);
                bdl.putString("summary", content);
                bdl.putString("syncName", source);
                msg.setData(bdl);
                msg.what = MSG_REFRESH_SUMMARY;
                msg.sendToTarget();
            }
        }

        @Override
        public void onInit(int syncMode, String source) {
            try {
                // An exception from the fetch is logged and leaves the snapshot as it was. A null
                // result posts nothing, so the summary stays hidden and the bottom-bar and
                // backup-all taps keep returning early.
                mSyncSourceSnapshot = SyncAgent.getInstance(getApplicationContext()).getSyncSourceSnapshot(
                        "sms");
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
        public void onProgress(int syncMode, String sourceName, String stageName, long totalProgress) {
            // Passes the engine's totalProgress unchanged as "progress", and refreshSummaryView
            // shows it as a percentage.
            if (syncMode == 1 && "sms".equals(sourceName)) {
                if("cgroup".equals(sourceName)) {
                	sourceName = "contacts";
                }
                Message msg = mHandler.obtainMessage();
                Bundle bdl = new Bundle();
                bdl.putBoolean("isSyncing", true);
                bdl.putString("syncName", sourceName);
                bdl.putLong("progress", totalProgress);
                msg.setData(bdl);
                msg.what = MSG_REFRESH_SUMMARY;
                msg.sendToTarget();
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Only the title's left image, whose listener initView set, closes the screen.
        if (v.getId() == R.id.zalrelor_common_title_left_img) {
            finish();
        }
    }
}
