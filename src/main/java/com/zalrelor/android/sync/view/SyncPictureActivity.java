/*
 * Shows the picture backup screen for the "photo" sync source: setting rows for auto backup,
 * Wi-Fi-only backup and photo recovery, a progress area, and a bottom button that starts or
 * cancels a backup. onCreate builds the rows from four index-aligned key/name/summary arrays,
 * registers a CloudSyncListener and initialises SyncAgent. The listener never touches views
 * directly; it posts messages to mHandler. onInit loads the shared mSyncSourceSnapshot and
 * triggers refreshInitView, while begin, progress, end and error events send bundles to
 * refreshSummaryView. The snapshot must be loaded before the button or the check boxes act on it,
 * and the button label itself records whether a click starts or cancels.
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
import android.view.WindowManager;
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
import com.zalrelor.android.common.utils.DensityUtil;
import com.zalrelor.android.common.utils.NetworkInfoUtil;
import com.zalrelor.android.netdisk.view.CustomCheckBox;
import com.zalrelor.android.photorecover.controller.PhotoRecoverController;
import com.zalrelor.android.sync.view.biz.HomeActivityBiz;
import com.zalrelor.android.sync.view.biz.SyncItemViewBean;
import com.zalrelor.android.sync.view.biz.SyncItemViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Relies on the base activity for backView, titleTextView, the bottom bar slot, findTitleView, the
 * password dialog and the getSyncingName/getSyncingDes helpers; as the click listener it handles
 * only the back image.
 */
public class SyncPictureActivity extends SyncBaseActivity implements View.OnClickListener{
    private static final String TAG = "SyncPictureActivity";
    /**
     * Marks the FolderSelectActivity request; onActivityResult ignores results carrying any other
     * code.
     */
    private static final int REQUEST_CODE = 2015;
    
    private View mBackupProcessLayout;
    private TextView mProgressTv;
    private TextView mBackupDefaultSummary;
    private ProgressBar mBackupProgressBar;
    /**
     * Created and registered at most once in initData, and unregistered in onDestroy.
     */
    private CloudSyncListener mCloudSyncListener;
    LayoutInflater mLayoutInflater;
    private HomeActivityBiz mHomeActivityBiz;
    private LinearLayout mSyncItemParentLayout;
    /**
     * Message what codes for mHandler: an init refresh, a toast whose text travels in msg.obj, and
     * a summary refresh whose data travels in the message bundle.
     */
    private static final int MSG_REFRESH_INIT_DATA = 0;
    private static final int MSG_SHOW_TOAST = 1;
    private static final int MSG_REFRESH_SUMMARY = 2;
    /**
     * Its label doubles as backup state: the "backup immediately" text means a click starts a
     * sync, and any other text means a click cancels.
     */
    Button mBottomBarButton;
    
    
    /**
     * These three arrays are index-aligned: 0 auto backup, 1 Wi-Fi only, 2 backup path, 3 recover;
     * rows are addressed by these indices throughout.
     */
    private String[] syncItemName = null;
    String[] mSyncItemMapKeys = null;
    private String[] mSyncItemDefaultSummary = null;
    private List<SyncItemViewBean> mSyncItemViewBeans = new ArrayList<SyncItemViewBean>();
    
    /**
     * Keyed by row key and filled only for rows actually added, so the backup-path key (index 2)
     * never has an entry.
     */
    Map<String, SyncItemViewHolder> mSyncItemViewMap = new HashMap<String, SyncItemViewHolder>();
    
    /**
     * Null until CloudSyncListener.onInit loads the photo source; refreshInitView, the check-box
     * listeners and the bottom button all read it.
     */
    SyncSourceSnapshot mSyncSourceSnapshot;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first because initView and setStatusBarTransparent look views up
        // in it, and initView must precede initData because addSyncItemView needs mLayoutInflater
        // and mSyncItemParentLayout.
        setBaseContentView(R.layout.zalrelor_backup_common_activity_layout);
        initView();
        setStatusBarTransparent();
        initData();
    }

    /**
     * Built with no Looper, so it is bound to the thread constructing the activity; listener
     * callbacks post here so every view change runs on that thread.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Read for every message but used only by the summary case; the toast case carries its
            // text in msg.obj instead.
            Bundle bundle = msg.getData();
            switch (msg.what) {
            case MSG_REFRESH_INIT_DATA:
                refreshInitView();
                break;
            case MSG_SHOW_TOAST:
                Toast.makeText(getApplicationContext(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                break;
            case MSG_REFRESH_SUMMARY:
                refreshSummaryView(bundle);
            }
        };
    };

    /**
     * The progress area and the default summary start hidden; a later refresh decides which one to
     * show.
     */
    private void initView() {
        backView.setOnClickListener(this);
        titleTextView.setText(getString(R.string.zalrelor_name_picture));
        mLayoutInflater = LayoutInflater.from(getApplicationContext());
        mSyncItemParentLayout = (LinearLayout) findViewById(R.id.zalrelor_sync_item_parent_layout);
        initBottomBar();
        mBackupProcessLayout = findViewById(R.id.zalrelor_backup_progress_layout);
        mBackupProcessLayout.setVisibility(View.GONE);
        mBackupProgressBar = (ProgressBar) findViewById(R.id.zalrelor_backup_syncing_progressbar);
        mProgressTv = (TextView) findViewById(R.id.zalrelor_backup_syncing_process_tv);
        TextView summaryTv = (TextView) findViewById(R.id.zalrelor_backup_syncing_summary_tv);
        summaryTv.setText(getString(R.string.zalrelor_backuping_picture));
        mBackupDefaultSummary = (TextView) findViewById(R.id.zalrelor_backup_defalt_summary_tv);
        mBackupDefaultSummary.setVisibility(View.GONE);
    }

    private void setStatusBarTransparent() {
        // From KitKat on, content is drawn under a translucent status bar, so the title bar is
        // resized to make room for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            
            RelativeLayout titleView = (RelativeLayout) findTitleView();
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
            // The title bar becomes 72dp tall and its inner header container moves down 24dp, so
            // the header content starts below the top 24dp strip that lies under the status bar.
            params.height = DensityUtil.dip2px(getApplicationContext(), 72.0F);
            titleView.setLayoutParams(params);
            
            RelativeLayout headerContainer = (RelativeLayout) titleView.findViewById(R.id.zalrelor_header_layout_container_id);
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) headerContainer.getLayoutParams();
            param.topMargin = DensityUtil.dip2px(getApplicationContext(), 24.0F);
            headerContainer.setLayoutParams(param);
        }
    }

    private void initData() {
        // These keys also become each bean's item name and the keys of mSyncItemViewMap.
        mSyncItemMapKeys = new String[] { "SyncPicture",
                "SyncOnlyWlan",
                "setAutoBackupPath",
                "recover" };
        syncItemName = new String[] {
                getResources().getString(R.string.zalrelor_sync_picture),
                getResources().getString(R.string.zalrelor_sync_picture_only_wlan),
                getResources().getString(R.string.zalrelor_sync_picture_autobackup_path_set),
                getResources().getString(R.string.zalrelor_recover_picture)
        };
        mSyncItemDefaultSummary = new String[] { 
                getString(R.string.zalrelor_sync_picture_default_summary), 
                getString(R.string.zalrelor_sync_picture_only_wlan_summary),
                getString(R.string.zalrelor_sync_picture_set_path_summary), 
                getString(R.string.zalrelor_recover_picture_item_default_summary)
        };
        // Four beans are assembled, but addSyncItemView drops index 2, so three rows are added to
        // the layout.
        assembleItemViewData();
        for (int index = 0; index < mSyncItemViewBeans.size(); index++) {
            addSyncItemView(mSyncItemViewBeans.get(index));
        }
        // The null check keeps the listener from being registered twice.
        if (mCloudSyncListener == null) {
            mCloudSyncListener = new CloudSyncListener();
            mCloudSyncListener.register();
        }
        if(mHomeActivityBiz == null){
            mHomeActivityBiz = new HomeActivityBiz(getApplicationContext());
        }
        // Called after the listener is registered; the snapshot is loaded only when the listener's
        // onInit runs.
        SyncAgent.getInstance(getApplicationContext()).init();
    }

    /**
     * add sync item data; the backup path item is not shown.
     * 
     * @param itemViewBean
     */
    public void addSyncItemView(SyncItemViewBean itemViewBean) {
        if (itemViewBean == null) {
            return;
        }
        if (itemViewBean != null
                && mSyncItemMapKeys[2].equals(itemViewBean.getSyncItemName())) {
            return;
        }
        // One holder per row, stored in mSyncItemViewMap so later refreshes can reach the row's
        // text, check box and progress views.
        SyncItemViewHolder syncItemViewHolder = new SyncItemViewHolder();
        View view = mLayoutInflater.inflate(R.layout.zalrelor_sync_item_view_layout, null);

        syncItemViewHolder.itemSortParentView = view.findViewById(R.id.zalrelor_sync_item_sort_layout);
        syncItemViewHolder.itemSortTextView = (TextView) view.findViewById(R.id.zalrelor_sync_item_sort_text);
        syncItemViewHolder.sysncItemDriverIv = (ImageView) view.findViewById(R.id.zalrelor_coolsync_item_driver_line);

        syncItemViewHolder.syncItemIconIv = (ImageView) view.findViewById(R.id.zalrelor_sync_item_icon_iv);
        syncItemViewHolder.syncItemNameTv = (TextView) view.findViewById(R.id.zalrelor_sync_item_name_tv);
        syncItemViewHolder.syncItemSummaryTv = (TextView) view.findViewById(R.id.zalrelor_sync_item_summary_tv);
        syncItemViewHolder.syncItemProgressBar = (ProgressBar) view.findViewById(R.id.zalrelor_sync_item_progressbar);
        syncItemViewHolder.autoSyncEnableCb =
                (CustomCheckBox) view.findViewById(R.id.zalrelor_sync_item_auto_on_off);
        // The icon is hidden and the prompt layout's left margin is zeroed, so the row's text
        // starts at the left edge.
        syncItemViewHolder.syncItemIconIv.setVisibility(View.GONE);
        View contatcLayout = view.findViewById(R.id.zalrelor_sync_contact_prompt_layout);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) contatcLayout.getLayoutParams();
        lp.leftMargin = 0;
        contatcLayout.setLayoutParams(lp);

        String syncItemName = itemViewBean.getSyncItemName();

        // The recover and backup-path rows get no switch, so only rows 0 and 1 show a check box.
        if (mSyncItemMapKeys[3].equals(syncItemName)
                || mSyncItemMapKeys[2].equals(syncItemName)) {
            syncItemViewHolder.autoSyncEnableCb.setVisibility(View.GONE);
        }
        syncItemViewHolder.syncItemNameTv.setText(itemViewBean.getSyncItemShownName());
        syncItemViewHolder.autoSyncEnableCb.setContentDescription(itemViewBean.getSyncItemShownName());
        syncItemViewHolder.syncItemSummaryTv.setText(itemViewBean.getItemDefaultSummary());
        // Only rows 2 and 3 receive a row click handler; for the others setItemViewClickListener
        // attaches nothing.
        setItemViewClickListener(view, syncItemName);
        mSyncItemParentLayout.addView(view);
        // A duplicate key would replace the earlier holder while both inflated views stay in the
        // layout.
        mSyncItemViewMap.put(itemViewBean.getSyncItemName(), syncItemViewHolder);
    }

    /**
     * Assumes the name and summary arrays are at least as long as the key array; a shorter one
     * throws ArrayIndexOutOfBoundsException.
     */
    private void assembleItemViewData() {
        for (int index = 0; index < mSyncItemMapKeys.length; index++) {
            SyncItemViewBean syncItemViewBean = new SyncItemViewBean();
            syncItemViewBean.setSyncItemName(mSyncItemMapKeys[index]);
            syncItemViewBean.setSyncItemShownName(syncItemName[index]);
            syncItemViewBean.setItemDefualtSummary(mSyncItemDefaultSummary[index]);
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
                // A backup may start or be cancelled only when no sync is running or the running
                // one is "photo"; otherwise the running sync's description is shown as a toast.
                String tempSyncName = getSyncingName();
                if ("".equals(tempSyncName) || "photo".equals(tempSyncName)) {
                    // Before onInit has loaded the snapshot, clicks are ignored.
                    if (mSyncSourceSnapshot == null) {
                        return;
                    }
                    // Any label other than "backup immediately" (set by the refresh methods while
                    // syncing) means this click cancels the sync.
                    if (!getString(R.string.zalrelor_backup_immediately).equals(mBottomBarButton.getText().toString())) {
                        //Cancel
                        SyncAgent.getInstance(getApplicationContext()).cancel(
                                mSyncSourceSnapshot.getSourceName());
                    } else {
                        SyncAgent.getInstance(getApplicationContext()).synchronize(
                                mSyncSourceSnapshot.getSourceName(), 1,
                                1, 0L);
                    }
                } else {
                    Message msg = mHandler.obtainMessage();
                    msg.obj = getSyncingDes(tempSyncName);
                    msg.what = MSG_SHOW_TOAST;
                    msg.sendToTarget();
                }
            }
        });
    }

    /**
     * Precondition: mSyncSourceSnapshot is non-null; it is only reached through
     * MSG_REFRESH_INIT_DATA, which onInit posts after a non-null load.
     */
    public void refreshInitView() {
        if (SyncAgent.getInstance(getApplicationContext()).isSynchronizing(
                mSyncSourceSnapshot.getSourceName())) {
            mBackupProcessLayout.setVisibility(View.VISIBLE);
            mBackupDefaultSummary.setVisibility(View.GONE);
            mBottomBarButton.setText(getString(R.string.zalrelor_cancel_backup));
            // A progress of 0 leaves the bar and percentage text as they were.
            if(mSyncSourceSnapshot.getProgress() > 0){
                mBackupProgressBar.setProgress(mSyncSourceSnapshot.getProgress());
                mProgressTv.setText(mSyncSourceSnapshot.getProgress() + "%");
            }
        } else {
            mBackupProcessLayout.setVisibility(View.GONE);
            // The summary is hidden only when auto backup is off and the last sync time is 0;
            // otherwise HomeActivityBiz builds it from the snapshot's last sync data.
            if(!mSyncSourceSnapshot.isAutoSyncEnable() && mSyncSourceSnapshot.getLastSyncTime() == 0){
                mBackupDefaultSummary.setVisibility(View.GONE);
            }else{
                mBackupDefaultSummary.setVisibility(View.VISIBLE);
                mBackupDefaultSummary.setText(mHomeActivityBiz.getDefaultSummary(
                        mSyncSourceSnapshot.getSourceName(), mSyncSourceSnapshot.getLastSyncTime(),
                        mSyncSourceSnapshot.getLastSyncStatus(),
                        mSyncSourceSnapshot.getSlowsyncStatus(),
                        mSyncSourceSnapshot.isAutoSyncEnable(), false));
            }            
            mBottomBarButton.setText(getString(R.string.zalrelor_backup_immediately));
        }
        // The map holds three holders, so indices 0 to 2 are visited; key 2 has no holder and is
        // skipped, so only rows 0 and 1 get a checked state and a listener.
        for (int index = 0; index < mSyncItemViewMap.size(); index++) {
            SyncItemViewHolder viewHolder = mSyncItemViewMap.get(mSyncItemMapKeys[index]);
            String key = mSyncItemMapKeys[index];
            if (viewHolder != null) {
                if (mSyncItemMapKeys[0].equals(key)) {
                    boolean isAutoSyncEnable =
                            SyncAgent.getInstance(getApplicationContext()).getAutoSyncSwitch(
                                    mSyncSourceSnapshot.getSourceName(), false);
                    viewHolder.autoSyncEnableCb.setChecked(isAutoSyncEnable);
                    // The Wi-Fi-only row takes one of two name colors and is clickable only while
                    // auto backup is on, so it can be changed only after auto backup is enabled.
                    if (isAutoSyncEnable) {
                        mSyncItemViewMap.get(mSyncItemMapKeys[1]).syncItemNameTv.setTextColor(Color
                                .parseColor("#0E0E0E"));
                        mSyncItemViewMap.get(mSyncItemMapKeys[1]).autoSyncEnableCb
                                .setClickable(true);
                    } else {
                        mSyncItemViewMap.get(mSyncItemMapKeys[1]).syncItemNameTv.setTextColor(Color
                                .parseColor("#7B7B7B"));
                        mSyncItemViewMap.get(mSyncItemMapKeys[1]).autoSyncEnableCb
                                .setClickable(false);
                    }
                } else if (mSyncItemMapKeys[1].equals(key)) {
                    boolean isSyncInWifiEnable =
                            SyncAgent.getInstance(getApplicationContext()).getSyncInWifiSwitch(
                                    mSyncSourceSnapshot.getSourceName(), false);

                    viewHolder.autoSyncEnableCb.setChecked(isSyncInWifiEnable);
                }
                // The tag carries the row key so the shared listener below can tell which switch
                // changed.
                viewHolder.autoSyncEnableCb.setTag(key);
                viewHolder.autoSyncEnableCb
                        .setOnCheckedChangeListener(new CustomCheckBox.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CustomCheckBox button, boolean isChecked) {
                                // Turning auto backup on also turns on Wi-Fi-only and checks that
                                // row, then starts a sync at once when Wi-Fi is connected and no
                                // sync of this source is running; turning it off clears both
                                // switches and disables the Wi-Fi row.
                                if (mSyncItemMapKeys[0].equals(button.getTag())) {
                                    if (isChecked) {
                                        SyncAgent
                                                .getInstance(getApplicationContext())
                                                .setAutoSyncSwitch(
                                                        mSyncSourceSnapshot.getSourceName(), true);
                                        SyncAgent.getInstance(getApplicationContext())
                                                .setSyncInWifiSwitch(
                                                        mSyncSourceSnapshot.getSourceName(), true);
                                        mSyncItemViewMap.get(mSyncItemMapKeys[1]).syncItemNameTv
                                                .setTextColor(Color.parseColor("#0E0E0E"));
                                        mSyncItemViewMap.get(mSyncItemMapKeys[1]).autoSyncEnableCb
                                                .setClickable(true);
                                        mSyncItemViewMap.get(mSyncItemMapKeys[1]).autoSyncEnableCb
                                                .setChecked(true);
                                        if(NetworkInfoUtil.isWiFiConnected(getApplicationContext())){
                                            if(!SyncAgent.getInstance(getApplicationContext()).isSynchronizing(mSyncSourceSnapshot.getSourceName())){
                                                SyncAgent.getInstance(getApplicationContext()).synchronize(mSyncSourceSnapshot.getSourceName(), 1, 1, 0L);
                                            }
                                        }
                                    } else {
                                        SyncAgent
                                                .getInstance(getApplicationContext())
                                                .setAutoSyncSwitch(
                                                        mSyncSourceSnapshot.getSourceName(), false);
                                        SyncAgent.getInstance(getApplicationContext())
                                                .setSyncInWifiSwitch(
                                                        mSyncSourceSnapshot.getSourceName(), false);
                                        mSyncItemViewMap.get(mSyncItemMapKeys[1]).syncItemNameTv
                                                .setTextColor(Color.parseColor("#7B7B7B"));
                                        mSyncItemViewMap.get(mSyncItemMapKeys[1]).autoSyncEnableCb
                                                .setClickable(false);
                                        mSyncItemViewMap.get(mSyncItemMapKeys[1]).autoSyncEnableCb
                                                .setChecked(false);
                                    }
                                } else if (mSyncItemMapKeys[1].equals(button.getTag())) {
                                    // The Wi-Fi-only switch writes only its own setting and leaves
                                    // auto backup unchanged.
                                    if (isChecked) {
                                        SyncAgent.getInstance(getApplicationContext())
                                                .setSyncInWifiSwitch(
                                                        mSyncSourceSnapshot.getSourceName(), true);
                                    } else {
                                        SyncAgent.getInstance(getApplicationContext())
                                                .setSyncInWifiSwitch(
                                                        mSyncSourceSnapshot.getSourceName(), false);
                                    }
                                }
                            }
                        });

            }
        }
    }
    
    /**
     * Reads three bundle keys: isSyncing, progress (a long) and summary; a null bundle changes
     * nothing.
     */
    public void refreshSummaryView(Bundle bundle){
        if(bundle == null){
            return;
        }
        // The summary string is read only when isSyncing is false. Bundles from onBeginSync
        // set isSyncing to true, so their summaries are not displayed.
        if(bundle.getBoolean("isSyncing")){
            mBackupProcessLayout.setVisibility(View.VISIBLE);
            mBackupDefaultSummary.setVisibility(View.GONE);
            // The long progress is cast to int; a bundle without progress, such as onBeginSync's,
            // yields 0, which shows "0%" but leaves the bar where it was.
            int progress = (int) bundle.getLong("progress", 0);
            if (progress > 0) {
                mBackupProgressBar.setProgress(progress);
            }
            mProgressTv.setText(progress + "%");
            mBottomBarButton.setText(getString(R.string.zalrelor_cancel_backup));
        }else{
            // A finished or failed sync hides the progress area, shows the result summary and
            // restores the start label, so the next button click starts a new sync.
            mBackupProcessLayout.setVisibility(View.GONE);
            mBackupDefaultSummary.setVisibility(View.VISIBLE);
            mBackupDefaultSummary.setText(bundle.getString("summary"));
            mBottomBarButton.setText(getString(R.string.zalrelor_backup_immediately));
        }
    }
    /**
     * Rows other than recover (index 3) and backup path (index 2) get no click handler.
     */
    private void setItemViewClickListener(View view, String key) {
        if(view == null){
            return;
        }
        if (key.equals(mSyncItemMapKeys[3])) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String tempSyncName = getSyncingName();
                    // Recovery needs no sync running at all, which is stricter than the bottom
                    // button, which also accepts a running "photo" sync.
                    if (!"".equals(tempSyncName)) {
                        Message msg = mHandler.obtainMessage();
                        msg.obj = getSyncingDes(tempSyncName);
                        msg.what = MSG_SHOW_TOAST;
                        msg.sendToTarget();
                    } else {
                        // The recovery screen opens only when the dialog's callback reports a
                        // correct password; a false result does nothing.
                        showPasswordDialog(getString(R.string.zalrelor_recover_picture), new VertifyPswCallback() {
                            
                            @Override
                            public void isPasswordOk(boolean isOk) {
                                if(isOk){
                                    launchPicRecoveryActivity();
                                }
                            }
                        });
                    }
                }
            });
        } else if (key.equals(mSyncItemMapKeys[2])) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String tempSyncName = getSyncingName();
                    if (!"".equals(tempSyncName)) {
                        Message msg = mHandler.obtainMessage();
                        msg.obj = getSyncingDes(tempSyncName);
                        msg.what = MSG_SHOW_TOAST;
                        msg.sendToTarget();
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(getApplicationContext(), FolderSelectActivity.class);
                        // The chosen folder comes back through onActivityResult under
                        // REQUEST_CODE.
                        startActivityForResult(intent, REQUEST_CODE);
                    }
                }
            });
        }
    }


    /**
     * Launches by implicit action string; if no activity handles the action, startActivity throws
     * ActivityNotFoundException.
     */
    final void launchPicRecoveryActivity(){
        Intent intent = new Intent();
        intent.setAction("com.zalrelor.android.photorecover.ui.imagegrid");
        startActivity(intent);
        overridePendingTransition(R.anim.zalrelor_cc_push_left_in_new, R.anim.zalrelor_cc_push_left_out_new);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued messages so no pending refresh or toast runs after the activity is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);
        if(mCloudSyncListener != null){
            mCloudSyncListener.unRegister();
        }
        // Any Throwable from dispose is swallowed, so onDestroy always finishes.
        try {
            PhotoRecoverController.getInstance(mContext).dispose();
        } catch (Throwable e) {
        }
    }

    /**
     * Each callback acts only for mode or type 1 and source "photo", except onInit, which always
     * loads "photo"; all other events are ignored.
     */
    class CloudSyncListener extends DefaultSyncListener {

        @Override
        public void onBeginSync(int mode, String source) {
            if (mode == 1 && "photo".equals(source)) {
                Message msg = mHandler.obtainMessage();
                Bundle bundle = new Bundle();
                bundle.putBoolean("isSyncing", true);
                bundle.putString("summary", mHomeActivityBiz.getResultSummary(source, System.currentTimeMillis(), 1000L, false)+ " 0%");
                bundle.putString("syncName", source);
                msg.setData(bundle);
                msg.what = MSG_REFRESH_SUMMARY;
                msg.sendToTarget();
            }
        }

        @Override
        public void onEndSync(int mode, String source, int resultCode, String detailedCode,
                long readCount) {
            if (mode == 1 && "photo".equals(source)) {

                // Either of these two result codes adds the photo-directory error toast; it is
                // queued before the summary refresh, so the toast is handled first.
                if ((resultCode) == 184 || (resultCode) == 183) {
                    Message msg = mHandler.obtainMessage();
                    msg.what = MSG_SHOW_TOAST;
                    msg.obj = getString(R.string.zalrelor_photo_dir_error_toast);
                    msg.sendToTarget();
                }
                // Always sent, so the screen leaves the syncing state whatever the result code.
                Message msg = mHandler.obtainMessage();
                Bundle bundle = new Bundle();
                bundle.putBoolean("isSyncing", false);
                // The read count and result code are turned into the final summary text by
                // HomeActivityBiz.
                bundle.putString("summary", mHomeActivityBiz.getResultSummary(source, readCount, resultCode, false));
                bundle.putString("syncName", source);
                msg.setData(bundle);
                msg.what = MSG_REFRESH_SUMMARY;
                msg.sendToTarget();
            }
        }

        @Override
        public void onError(int mode, String source, int errorCode, String message) {
            if (mode == 1 && "photo".equals(source)) {
                Message msg = mHandler.obtainMessage();
                Bundle bundle = new Bundle();
                bundle.putBoolean("isSyncing", false);
                // Sends the same non-syncing bundle as onEndSync, so an error also hides the
                // progress area and restores the start label.
                bundle.putString("summary", mHomeActivityBiz.getResultSummary(source, System.currentTimeMillis(), errorCode, false));
                bundle.putString("syncName", source);
                msg.setData(bundle);
                msg.what = MSG_REFRESH_SUMMARY;
                msg.sendToTarget();
            }
        }

        @Override
        public void onInit(int mode, String source) {
            try {
                // Ignores its mode and source arguments and always loads the "photo" snapshot,
                // replacing the shared field.
                mSyncSourceSnapshot = SyncAgent.getInstance(getApplicationContext()).getSyncSourceSnapshot(
                        "photo");
                // A null snapshot is only logged: no refresh runs, and bottom-button clicks keep
                // returning early.
                if (mSyncSourceSnapshot != null) {
                    Message msg = mHandler.obtainMessage();
                    msg.what = MSG_REFRESH_INIT_DATA;
                    msg.sendToTarget();
                } else {
                    Log
                            .error(TAG, "getSyncSourceSnapshot mSyncSourceSnapshot is null");
                }
            } catch (Exception e) {
                Log.error(TAG, "getSyncSourceSnapshot exception: ", e);
            }
        }
        
        @Override
        public void onProgress(int type, String source, String itemSource, long progress) {
              // Progress bundles carry no summary; refreshSummaryView reads only isSyncing and
              // progress from them.
              if(type == 1 && "photo".equals(source)){
                  Message msg = mHandler.obtainMessage();
                  Bundle bundle = new Bundle();
                  bundle.putBoolean("isSyncing", true);
                  bundle.putString("syncName", source);
                  bundle.putLong("progress", progress);
                  msg.setData(bundle);
                  msg.what = MSG_REFRESH_SUMMARY;
                  msg.sendToTarget();
              }
        }

    }

    @Override
    public void onClick(View v) {
        // Only the title bar's left image finishes the activity; other clicks routed here are
        // ignored.
        if(v.getId() == R.id.zalrelor_common_title_left_img){
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (REQUEST_CODE == requestCode) {
            // The path is saved only for RESULT_OK with non-null data, a non-null "path" extra and
            // a true "save" extra.
            if (resultCode == RESULT_OK && data != null) {
                String autoSyncPath = null;
                autoSyncPath = data.getStringExtra("path");
                boolean isSave = data.getBooleanExtra("save", false);
                if (autoSyncPath != null && isSave) {
                    // A duration of 0 equals Toast.LENGTH_SHORT.
                    Toast.makeText(
                            getApplicationContext(),
                            getApplicationContext().getString(
                                    R.string.zalrelor_group_detail_setting_update_success), 0).show();
                    Log.info(TAG, "onActivityResult photo backup path is: " + autoSyncPath);

                    // The chosen folder is stored as the user config value under
                    // "backup-path-photo".
                    SyncAgent.getInstance(getApplicationContext()).setUserConfigurerValue("backup-path-photo",  autoSyncPath);
                }
            }
        }
    }
}
