/*
 * Runs the screen for backing up and recovering installed apps, with a one-key auto-backup switch
 * and an upload progress display. Power connect and disconnect broadcasts store the power state in
 * user preferences and post MSG_REFRESH to mHandler, which starts an upload through
 * ApkBackupController only when power, Wi-Fi and the switch are all on, and otherwise stops it.
 * Upload progress from ApkBackupModel is stored in progressPerc and drawn by messageHandler, which
 * resets the screen at 100. Child backup and recovery screens return summary strings, and
 * finishActivity saves one of them through SyncAgent and returns it as this activity's result. The
 * receiver and model listener registered in onCreate are removed in onDestroy.
 */
package com.zalrelor.android.sync.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.coolwind.R;
import com.zalrelor.android.client.SyncAgent;
import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.common.utils.CDataDefine;
import com.zalrelor.android.common.utils.NetworkInfoUtil;
import com.zalrelor.android.dao.UserConfigurePreferences;
import com.zalrelor.android.sync.view.biz.ApkBackupController;
import com.zalrelor.android.sync.view.biz.ApkBackupModel;
import com.gallavio.android.daemon.RunNoThrowable;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Of the ApkBackupModel.Listener methods, only uploadProgressbarCallback has a body; the rest are
 * empty.
 */
public class ApkSyncActivity extends SyncBaseActivity implements View.OnClickListener, ApkBackupModel.Listener {
    private static final String TAG_LOG = "ApkSyncActivity";
    private RelativeLayout mRapkLayout;
    private RelativeLayout mBapkLayout;
    private TextView mApkRecText;
    private TextView mApkBackupText;
    private IntentFilter mIntentFilter;

    Button mBottomBarButton;

    CheckBox mOnekeyChecked;
    TextView mProgressTv;
    TextView mSyncingSummary;
    ProgressBar uploadProgressBar;
    TextView mBackupDefaultSummary;
    Button mCancleOnekey;

    /**
     * Handled only by messageHandler, while MSG_REFRESH and MSG_CLICK_REFRESH are handled only by
     * mHandler.
     */
    private static final int UPDATE_RPOGRESS = 100;

    private final int MSG_REFRESH = 0;
    /**
     * Sent only when the user checks the switch, so its handler does not test the checkbox again.
     */
    private final int MSG_CLICK_REFRESH = 1;
    private Context mContext;

    private IntentFilter mIntentPower;
    
    /**
     * An empty string means the child screen returned nothing; the setters turn null into "" so
     * finishActivity can test for empty text.
     */
    private String mBackupSummary = "";
    private String mRecoverSummary = "";

    /**
     * Created lazily by whichever of the four preference accessors runs first, on a worker thread
     * or the UI thread.
     */
    private UserConfigurePreferences mUserConfigPreference;
    private NetworkInfoUtil mNetworkStatus;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseContentView(R.layout.zalrelor_sync_apk_layout);
        mContext = getApplicationContext();
        initView();

        mIntentPower = new IntentFilter();
        mIntentPower.addAction(Intent.ACTION_POWER_CONNECTED);
        mIntentPower.addAction(Intent.ACTION_POWER_DISCONNECTED);
        // Power events are what keep the stored power flag current; the receiver is unregistered
        // in onDestroy.
        this.registerReceiver(mIntentReceiver, mIntentPower);
        // Needed for uploadProgressbarCallback to reach this screen; removed in onDestroy.
        ApkBackupModel.getInstance().addListener(this);

        // Preference and Wi-Fi checks run off the UI thread, and beginBackup is posted back with
        // runOnUiThread because it changes views. The auto-start needs the stored power flag,
        // Wi-Fi and the saved switch to be true at once.
        new Thread(new RunNoThrowable() {
            @Override
            public void rundo() {
                if (getPowerConnect() && isWifiConnect()
                        && getAutoBackupSwitch()) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            beginBackup();
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Swaps the bottom bar to the cancel button, asks the controller to start the one-key upload
     * and shows the progress bar, summary and an empty percentage text. Must run on the UI thread;
     * callers reach it through runOnUiThread or a handler.
     */
    final void beginBackup() {
        mBottomBarButton.setVisibility(View.GONE);
        mBackupDefaultSummary.setVisibility(View.GONE);
        mCancleOnekey.setVisibility(View.VISIBLE);
        ApkBackupController.getInstance().handleOneKeyUploadApk(mContext);
        uploadProgressBar.setVisibility(View.VISIBLE);
        mSyncingSummary.setVisibility(View.VISIBLE);
        mProgressTv.setVisibility(View.VISIBLE);
        mProgressTv.setText("");
    }
    
    /**
     * Undoes beginBackup, cancels the upload through the controller and resets the progress bar.
     * Runs on cancel, on unchecking the switch and on MSG_REFRESH when a condition fails.
     */
    final void stopBackup() {
        mBottomBarButton.setVisibility(View.VISIBLE);
        mCancleOnekey.setVisibility(View.GONE);
        // The last-backup line is written only for a finished upload: the progress handler
        // unchecks the switch while progressPerc still holds 100.
        if (progressPerc >= 100) {
            mBackupDefaultSummary.setVisibility(View.VISIBLE);
            mBackupDefaultSummary.setText(getString(R.string.zalrelor_last_backup)
                    + createLastSyncedString(System
                    .currentTimeMillis()));
        }
        uploadProgressBar.setVisibility(View.GONE);
        mSyncingSummary.setVisibility(View.GONE);
        mProgressTv.setVisibility(View.GONE);
        mProgressTv.setText("");
        ApkBackupController.getInstance().cancleOneKeyUploadApk(mContext);
        // Reset only after the summary check above; clearing it earlier would stop the last-backup
        // line from ever being written.
        progressPerc = 0;
        uploadProgressBar.setProgress((int) progressPerc);
    }
    
    /**
     * Binds the views, hides the progress views until an upload starts, restores the saved switch
     * and builds the bottom bar buttons.
     */
    protected void initView() {
        ImageView backImageView = (ImageView) super.findTitleLeftView();
        backImageView.setOnClickListener(this);
        TextView barNameTextView = (TextView) super.findTitleAbsMiddleView();
        barNameTextView.setText(getString(R.string.zalrelor_name_phone_app));

        mRapkLayout = (RelativeLayout) findViewById(R.id.zalrelor_apk_rapk_layout_id);
        mBapkLayout = (RelativeLayout) findViewById(R.id.zalrelor_apk_bapk_layout_id);
        mApkRecText = (TextView) findViewById(R.id.zalrelor_apk_rapk_content_id);
        mApkBackupText = (TextView) findViewById(R.id.zalrelor_apk_bapk_content_id);

        mRapkLayout.setOnClickListener(this);
        mBapkLayout.setOnClickListener(this);

        uploadProgressBar = (ProgressBar) findViewById(R.id.zalrelor_backup_syncing_progressbar);
        uploadProgressBar.setVisibility(View.GONE);
        mProgressTv = (TextView) findViewById(R.id.zalrelor_backup_syncing_process_tv);
        mProgressTv.setVisibility(View.GONE);
        mSyncingSummary = (TextView) findViewById(R.id.zalrelor_backup_syncing_summary_tv);
        mSyncingSummary.setText(getString(R.string.zalrelor_yun_backuping));
        mSyncingSummary.setVisibility(View.GONE);
        mBackupDefaultSummary = (TextView) findViewById(R.id.zalrelor_backup_defalt_summary_tv);
        mBackupDefaultSummary.setVisibility(View.GONE);
        mOnekeyChecked = (CheckBox) findViewById(R.id.zalrelor_sync_item_auto_on_off);
        // The listener below is attached before this posted setChecked runs, so restoring a true
        // value goes through onCheckedChanged like a tap: it posts MSG_CLICK_REFRESH and writes
        // the preference again.
        new Thread(new RunNoThrowable() {
            @Override
            public void rundo() {
                final boolean isAutoBackup = getAutoBackupSwitch();
                runOnUiThread(new Runnable() {
                    public void run() {
                        mOnekeyChecked.setChecked(isAutoBackup);
                    }
                });
            }
        }).start();
        mOnekeyChecked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton button,
                    final boolean isChecked) {
                // Checking defers the start to mHandler, which still needs power and Wi-Fi;
                // unchecking stops right away on the UI thread.
                if (isChecked) {
                    Message msg = mHandler.obtainMessage();
                    msg.what = MSG_CLICK_REFRESH;
                    msg.sendToTarget();
                } else {
                    stopBackup();
                }
                // Stores the new switch state on a worker thread so the preference write stays off
                // the UI thread.
                new Thread(new RunNoThrowable() {
                    @Override
                    public void rundo() {
                        setAutoBackupSwitch(isChecked);
                    }
                }).start();
            }
        });
        // Recovery entry is only shown when an external cache dir is available
        if (TextUtils.isEmpty(CDataDefine.getExternalCacheDir(getApplicationContext()))) {
            mRapkLayout.setVisibility(View.GONE);
        } else {
            mRapkLayout.setVisibility(View.VISIBLE);
        }
        // Creates mBottomBarButton and mCancleOnekey, which beginBackup, stopBackup and
        // messageHandler use, so it must run before any of them.
        initBottomBar();
    }

    /**
     * Formats with the pattern year-month-day then 24-hour hour and minute in the default time
     * zone and locale, building a new formatter on each call.
     */
    final String createLastSyncedString(long lastSynced) {
        SimpleDateFormat sdf = null;
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = new Date(lastSynced);
        String lastSyncedString = sdf.format(date).toString();
        return lastSyncedString;
    }

    /**
     * The back arrow finishes with a result; the recovery row opens the recovery screen, whose
     * result arrives under request code 1001.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.zalrelor_common_title_left_img) {
            finishActivity();
        } else if (v.getId() == R.id.zalrelor_apk_rapk_layout_id) {
            this.launchRecoverApk();
        } else if (v.getId() == R.id.zalrelor_apk_bapk_layout_id) {
        }
    }

    /**
     * Opens the backup screen under request code 0 only when NetworkInfoUtil.isAvalible reports a
     * network; otherwise it shows a long toast with the network error text.
     */
    final void launchBackupApk() {
        NetworkInfoUtil networkStatus = null;
        networkStatus = new NetworkInfoUtil();
        if (networkStatus != null && NetworkInfoUtil.isAvalible(mContext)) {
            Intent it = new Intent(this, com.zalrelor.android.sync.view.ApkBackupActivity.class);
            startActivityForResult(it, 0);
            overridePendingTransition(R.anim.zalrelor_cc_push_left_in_new, R.anim.zalrelor_cc_push_left_out_new);
        } else {
            Toast.makeText(mContext, getString(R.string.zalrelor_networkstatuserror),
                           Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Request code 1001 is how onActivityResult knows to read the "resultRecover" extra.
     */
    private void launchRecoverApk() {
        Intent it = new Intent(mContext, com.zalrelor.android.sync.view.ApkRecoverActivity.class);
        startActivityForResult(it, 1001);
        overridePendingTransition(R.anim.zalrelor_cc_push_left_in_new, R.anim.zalrelor_cc_push_left_out_new);
    }

    /**
     * Both buttons go into the bottom bar, with cancel hidden at first; beginBackup and stopBackup
     * switch which one is visible.
     */
    private void initBottomBar() {
        mBottomBarButton = new Button(this);
        mBottomBarButton.setText(getString(R.string.zalrelor_backup_immediately));
        setBottomBarButton(mBottomBarButton);
        mBottomBarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchBackupApk();
            }
        });
        mCancleOnekey = new Button(this);
        mCancleOnekey.setText(getString(R.string.zalrelor_cancel_backup));
        setBottomBarButton(mCancleOnekey);
        mCancleOnekey.setVisibility(View.GONE);
        mCancleOnekey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopBackup();
            }
        });
    }

    /**
     * Reads key ApkSyncAutoBackupSwitch from the "userconfig" preferences, defaulting to false
     * when never written.
     */
    final boolean getAutoBackupSwitch() {
        if (mUserConfigPreference == null) {
            mUserConfigPreference = new UserConfigurePreferences(mContext, "userconfig");
        }
        final boolean result = mUserConfigPreference.getBoolean("ApkSyncAutoBackupSwitch", false);
        return result;
    }

    final void setAutoBackupSwitch(boolean checked) {
        if (mUserConfigPreference == null) {
            mUserConfigPreference = new UserConfigurePreferences(mContext, "userconfig");
        }
        mUserConfigPreference.putBoolean("ApkSyncAutoBackupSwitch", checked);
    }

    /**
     * Reads the power flag the broadcast receiver last wrote, defaulting to false if no power
     * event has ever been recorded.
     */
    final boolean getPowerConnect() {
        if (mUserConfigPreference == null) {
            mUserConfigPreference = new UserConfigurePreferences(mContext, "userconfig");
        }
        final boolean result = mUserConfigPreference.getBoolean("ApkSyncPowerConnect", false);
        return result;
    }

    /**
     * Written only from the receiver's worker threads before they post MSG_REFRESH.
     */
    final void setPowerConnect(boolean checked) {
        if (mUserConfigPreference == null) {
            mUserConfigPreference = new UserConfigurePreferences(mContext, "userconfig");
        }
        mUserConfigPreference.putBoolean("ApkSyncPowerConnect", checked);
    }

    /**
     * True only when NetworkInfoUtil.isWiFiConnected reports Wi-Fi for the application context.
     */
    final boolean isWifiConnect() {
        if (mNetworkStatus == null) {
            mNetworkStatus = new NetworkInfoUtil();
        }
        return NetworkInfoUtil.isWiFiConnected(mContext);
    }
    
    /**
     * Picks the result text as the backup summary if non-empty, else the recovery summary, else
     * the current time. For example, with both summaries empty it becomes the current time in the
     * yyyy-MM-dd HH:mm pattern. The text is saved as APK_BACKUP_TIME on a worker thread and
     * returned as the "result" extra with RESULT_OK.
     */
    protected void finishActivity() {
        String result = this.getBackupSummary();
        String resultRecover = this.getRecoverSummary();
        if (result == null || result.equals("")) {
            if (resultRecover == null || resultRecover.equals("")) {
                result = createLastSyncedString(System
                        .currentTimeMillis());
            } else {
                result = resultRecover;
            }
        }
        // A final copy so the anonymous runnable can capture it.
        final String time = result;
        new Thread(new RunNoThrowable() {
            @Override
            public void rundo() {
                SyncAgent.getInstance(getApplicationContext()).setUserConfigurerValue("APK_BACKUP_TIME", time);
                Log.info(TAG_LOG, "APK_BACKUP_TIME getUserConfigurerValue is: " 
                             + SyncAgent.getInstance(getApplicationContext())
                             .getUserConfigurerValue("APK_BACKUP_TIME", "")); 
            }
        }).start();
        
        Intent it = new Intent();
        it.putExtra("result", result);
        this.setResult(Activity.RESULT_OK, it);
        this.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { /* Back key down */
        // Key code 4 is KeyEvent.KEYCODE_BACK; any running upload is cancelled before the screen
        // finishes, and the key still goes to the superclass.
        if (keyCode == 4) {
            ApkBackupController.getInstance().cancleOneKeyUploadApk(mContext);
            finishActivity();
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void refreshSummary() {
    }

    private void setBackupSummary(String result) {
        if (result != null) {
            mBackupSummary = result;
        } else {
            mBackupSummary = "";
        }
    }
    
    private String getBackupSummary() {
         return mBackupSummary;
    }
    
    private void setRecoverSummary(String result) {
        if (result != null) {
            mRecoverSummary = result;
        } else {
            mRecoverSummary = "";
        }
    }
    
    private String getRecoverSummary() {
       return mRecoverSummary;
    }
    
    @Override
    protected 
    void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001) {
            if (Activity.RESULT_OK == resultCode) {
                setRecoverSummary(data.getStringExtra("resultRecover"));
            }
        } else if (requestCode == 0) {
            if (Activity.RESULT_OK == resultCode) {
                if (data != null) {
                    setBackupSummary(data.getStringExtra("result"));
                }
            }
        }
    }
    
    /**
     * Written by uploadProgressbarCallback and read and reset by messageHandler and stopBackup;
     * 100 or more means the upload has finished.
     */
    long progressPerc = 0;
    /**
     * Created during field initialization, so it binds to the looper of the thread building the
     * activity. For MSG_REFRESH the two tests are opposites, so each message either starts or
     * stops; for example, after a power disconnect getPowerConnect is false and stopBackup runs.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_REFRESH:
                if (getPowerConnect() && isWifiConnect()
                        && mOnekeyChecked.isChecked()) {
                    beginBackup();
                }
                if (!(getPowerConnect() && isWifiConnect() && mOnekeyChecked
                        .isChecked())) {
                    stopBackup();
                }
                break;
            // Starts only if power and Wi-Fi hold; otherwise the switch stays checked with no
            // upload until a later MSG_REFRESH.
            case MSG_CLICK_REFRESH:
                if (getPowerConnect() && isWifiConnect()) {
                    beginBackup();
                }
                break;
            default:
                break;
            }
        }
    };

    /**
     * Each event stores the power flag on a worker thread and only then posts MSG_REFRESH, so the
     * handler reads the value just written.
     */
    private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_POWER_CONNECTED)) {
                new Thread(new RunNoThrowable() {
                    @Override
                    public void rundo() {
                        setPowerConnect(true);
                        mHandler.sendEmptyMessage(MSG_REFRESH);
                    }
                }).start();
            }
            if (action.equals(Intent.ACTION_POWER_DISCONNECTED)) {
                new Thread(new RunNoThrowable() {
                    @Override
                    public void rundo() {
                        setPowerConnect(false);
                        mHandler.sendEmptyMessage(MSG_REFRESH);
                    }
                }).start();
            }
        }
    };

    /**
     * Removes the listener and receiver added in onCreate so neither calls into a destroyed
     * screen.
     */
    @Override
    public void onDestroy() {
        Log.info(TAG_LOG, "ApkSyncActivity onDestroy() called");
        super.onDestroy();
        ApkBackupModel.getInstance().removeListener(this);
        this.unregisterReceiver(mIntentReceiver);
    }

    @Override
    public void uploadApkSucessCallback(ApkBackupModel model, int progress) {
    }

    /**
     * Only stores the value and posts UPDATE_RPOGRESS; view changes happen in messageHandler,
     * which runs on the thread the handler was bound to.
     */
    @Override
    public void uploadProgressbarCallback(ApkBackupModel model, long progress) {
        progressPerc = progress;
        Log.info(TAG_LOG, Long.toString(progressPerc));
        Message msg = messageHandler.obtainMessage();
        msg.what = UPDATE_RPOGRESS;
        msg.sendToTarget();
    }

    @Override
    public void getModelApkDataCallback(ApkBackupModel model) {
    }

    /**
     * At 100 or more it restores the idle layout with a new last-backup time. Unchecking the
     * switch here also fires the checkbox listener, which calls stopBackup and cancels through the
     * controller. Values of 0 or less change nothing.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case UPDATE_RPOGRESS:
                if (progressPerc >= 100) {
                    mBottomBarButton.setVisibility(View.VISIBLE);
                    mCancleOnekey.setVisibility(View.GONE);
                    uploadProgressBar.setVisibility(View.GONE);
                    mOnekeyChecked.setChecked(false);
                    mSyncingSummary.setVisibility(View.GONE);
                    mBackupDefaultSummary.setVisibility(View.VISIBLE);
                    mBackupDefaultSummary.setText(getString(R.string.zalrelor_last_backup)
                            + createLastSyncedString(System
                            .currentTimeMillis()));
                    mProgressTv.setVisibility(View.GONE);
                    mProgressTv.setText("");
                    progressPerc = 0;
                    uploadProgressBar.setProgress((int) progressPerc);
                } else if (progressPerc > 0) {
                    uploadProgressBar.setProgress((int) progressPerc);
                    String progressString = Long.toString(progressPerc) + '%';
                    mProgressTv.setText(progressString);
                }
                break;
            default:
                break;
            }
        }
    };

    @Override
    public void updateListViewCallback(ApkBackupModel model, int position,
            long progress) {
    }

    @Override
    public void updateUploadApkSuccessCallback(ApkBackupModel model) {
    }
    
    @Override
    public void updateUploadApkFailedCallback(ApkBackupModel model) {}
    
    @Override
    public void updateApkUploadFailedCallback(ApkBackupModel model, int errorCode) {}
    
    @Override
    public void updateUploadLocalAppFailed(ApkBackupModel model) {
    }

    @Override
    public void getModelApkDataFaileCallback(ApkBackupModel model) {
    }

}
