/*
 * Shows the net-disk "my space" settings screen: used and total storage with a bar, the default
 * download path, a WLAN auto-upload switch, and a button to system network settings that appears
 * when there is no network. onCreate registers an anonymous NetDiskCallback with the ProxyListener
 * singleton before init() asks Controller for the quota, so the answer comes back through
 * quotaCallback, which moves to the UI thread to update the views. onDestroy removes that callback
 * again. onResume reloads the path and button state each time the screen returns, and
 * syncNetStateBar keeps the button in step while it is open.
 */
package com.zalrelor.android.netdisk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.coolwind.R;
import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.common.utils.DensityUtil;
import com.zalrelor.android.netdisk.controller.Controller;
import com.zalrelor.android.netdisk.controller.NetDiskCallback;
import com.zalrelor.android.netdisk.controller.ProxyListener;
import com.zalrelor.android.netdisk.exception.NetDiskErrorCode;
import com.zalrelor.android.netdisk.utils.FileUtils;
import com.zalrelor.android.netdisk.utils.SharedPreferenceUtils;
import com.zalrelor.android.netdisk.utils.SystemUtils;
import com.zalrelor.android.netdisk.view.CustomActionBar;

public class NetDiskConfigActivity extends Activity {

    Button webcutBtn;
    ProgressBar mVolumeProgressBar;
    CheckBox mWlanCheckBox;
    TextView textView1;
    private CustomActionBar mCustomActionBar;
    private TextView downloadView;
    /**
     * Its methods can be called off the UI thread, so every view change is posted with
     * runOnUiThread.
     */
    private NetDiskCallback callback = new NetDiskCallback() {
        @Override
        public boolean quotaCallback(final long used, final long total,
                NetDiskErrorCode netDiskError) {
            // Only a non-null error object whose code is 0 counts as success; otherwise the
            // "fetching" text set in init stays, and the super call runs in every case.
            if (null != netDiskError) {
                if (netDiskError.getErrorCode() == 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String usedValue = "0";
                            String usedFormatString = SystemUtils.formatUsedSpaceString(used, usedValue);
                            String totalFormatString = SystemUtils.formatUsedSpaceString(total, usedValue);
                            String usedTotalString = getResources().getString(R.string.zalrelor_netdisk_category_bar_info, usedFormatString, totalFormatString);
                            // A successful quota answer also clears the is_first_bind preference.
                            SharedPreferenceUtils.setSettingItemBoolean(NetDiskConfigActivity.this, "is_first_bind", false);
                            textView1.setText(usedTotalString);
                            // A total of 0 would divide by zero, so the bar is left as it was.
                            if (0 != total) {
                                // The product is taken in long before the cast: used 250, total
                                // 1000 gives 25000 / 1000 = 25.
                                int progressValue = (int)((used * 100) / total);
                                int minProgress = 5;
                                // Anything under 5, including 0, is drawn as 5: used 30, total
                                // 1000 gives 3, so the bar shows 5.
                                if(progressValue >= minProgress){
                                    mVolumeProgressBar.setProgress(progressValue);
                                }else{
                                    int minValue = 5;
                                    mVolumeProgressBar.setProgress(minValue);
                                }
                            }
                        }
                    });
                }
            }
            return super.quotaCallback(used, total, netDiskError);
        }

        @Override
        public void syncNetStateBar(final boolean status) {
            // Hidden when status is true and shown when false, the same rule onResume applies from
            // isNetworkAvailable.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The callback is registered in onCreate before init() assigns webcutBtn, so
                    // it can arrive while the field is still null.
                    if (null != webcutBtn) {
                        if (!status) {
                            webcutBtn.setVisibility(View.GONE);
                        } else {
                            webcutBtn.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.zalrelor_netdisk_config_layout);

        // Registering before init() means the quota request sent at its end has a listener waiting
        // for the reply.
        ProxyListener.getInstance(getApplicationContext()).addCallback(callback);

        // Must run first: setStatusBarTransparent reads mCustomActionBar, which init() assigns.
        init();
        setStatusBarTransparent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on every resume so a path changed while another screen was on top is
        // displayed.
        String downloadPath = SharedPreferenceUtils.getSettingItemString(getApplicationContext(),
                "download_path");
        downloadView.setText(FileUtils.getDisplayPath(getApplicationContext(), downloadPath));
        boolean isNetworkAvailable = SystemUtils.isNetworkAvailable(getApplicationContext());
        if (isNetworkAvailable) {
            webcutBtn.setVisibility(View.GONE);
        } else {
            webcutBtn.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the addCallback in onCreate so the callback of this instance is taken off
        // again.
        ProxyListener.getInstance(getApplicationContext()).remove(callback);
    }

    private void setStatusBarTransparent(){
        // only support Android 4.4 or later
        if (Build.VERSION.SDK_INT >= 19) {
            // 1.1 set status transparent
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
            // With a translucent status bar the layout starts under it, so the action bar is made
            // taller below.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // 1.2 setting title bar height (including status bar height)
            LinearLayout.LayoutParams layoutParams =
                    (LinearLayout.LayoutParams) mCustomActionBar.getLayoutParams();
            // 72 dp covers the 24 dp status area plus the bar; with the 24 dp top margin set
            // below, 72 − 24 = 48 dp is left for the title.
            layoutParams.height = DensityUtil.dip2px(getApplicationContext(), 72.0f);
            mCustomActionBar.setLayoutParams(layoutParams);

            // 1.3 setting title topMargin
            RelativeLayout titleLayout = (RelativeLayout) mCustomActionBar.
                    findViewById(R.id.zalrelor_netdisk_action_bar_id);
            RelativeLayout.LayoutParams titleLayoutParams
                    = (RelativeLayout.LayoutParams) titleLayout.getLayoutParams();
            titleLayoutParams.topMargin = DensityUtil.dip2px(getApplicationContext(), 24.0f);
            titleLayout.setLayoutParams(titleLayoutParams);
        }
    }

    /**
     * Finds the views, wires the listeners, sets the switch from preferences, and sends the quota
     * request last.
     */
    private void init() {
        mCustomActionBar = (CustomActionBar) findViewById(R.id.netdisk_config_layout_customActionBar);
        webcutBtn = (Button) findViewById(R.id.btn_webcut);
        textView1 = (TextView) findViewById(R.id.netdisk_config_layout_used_space_textView);
        mVolumeProgressBar = (ProgressBar) findViewById(R.id.zalrelor_netdisk_item_progressbar);

        RelativeLayout pathLayout = (RelativeLayout)findViewById(R.id.netdisk_config_layout_default_download_path_layout);
        downloadView = (TextView)findViewById(R.id.netdisk_config_layout_default_download_path_1);
        TextView downlistView = (TextView)findViewById(R.id.netdisk_myspace_download_list_id);
        mWlanCheckBox = (CheckBox) findViewById(R.id.netdisk_myspace_layout_wlan_auto_on_off);
        View view = findViewById(R.id.netdisk_myspace_layout_wlan_id);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        downlistView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), NetDiskDownlistActivity.class);
                // SINGLE_TOP reuses the download list if it is already on top instead of stacking
                // a second copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.zalrelor_cc_push_left_in_new, R.anim.zalrelor_cc_push_left_out_new);
            }
        });

        // Any stored value other than 3 shows the box checked. It is set before the listener below
        // is attached, so this first setChecked writes nothing back.
        int autoUploadState = SharedPreferenceUtils.getSettingItemInt(getApplicationContext(),
                "auto_upload_state");
        // 3 means auto upload is off
        if (3 == autoUploadState) {
            mWlanCheckBox.setChecked(false);
        } else {
            mWlanCheckBox.setChecked(true);
        }

        mWlanCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                //get new state
                if (mWlanCheckBox.isChecked()) {
                    SharedPreferenceUtils.setSettingItemInt(getApplicationContext(),
                            "auto_upload_state",
                            1);
                } else {
                    SharedPreferenceUtils.setSettingItemInt(getApplicationContext(),
                            "auto_upload_state",
                            3);
                }
            }
        });

        // custom ActionBar
        mCustomActionBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mCustomActionBar.setCenterText(R.string.zalrelor_netdisk_myspace);
        mCustomActionBar.setCenterImageVisibility(false);

        webcutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = null;
                try {
                    // If the wireless settings screen cannot be started, accessibility settings
                    // are tried next; if that also fails the error is only logged and the
                    // transition below still runs.
                    intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                    startActivity(intent);
                } catch (Throwable t) {
                    try {
                        intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                        startActivity(intent);
                    } catch (Throwable t2) {
                        Log.error("", "Throwable: ", t2);
                    }
                }
                overridePendingTransition(R.anim.zalrelor_cc_push_left_in_new, R.anim.zalrelor_cc_push_left_out_new);
            }
        });

        // Placeholder shown until a successful quotaCallback replaces it.
        textView1.setText(getResources().getString(R.string.zalrelor_netdisk_category_bar_info_fetching));
        pathLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String downloadPath = SharedPreferenceUtils.getSettingItemString(getApplicationContext(),
                        "download_path");
                Intent intent = new Intent(NetDiskConfigActivity.this, NetDiskSelectDownloadLocationActivity.class);
                // The stored path is passed along so the picker can start from the current choice.
                intent.putExtra("SELECTED_PATH", downloadPath);
                startActivity(intent);
                overridePendingTransition(R.anim.zalrelor_cc_push_left_in_new, R.anim.zalrelor_cc_push_left_out_new);
            }
        });

        // Sent last, after the callback exists and textView1 holds its placeholder, so the reply
        // finds both ready.
        Controller.getInstance().quota(getApplicationContext());
    }

    @Override
    public void finish() {
        // Every finish, including the back arrow above, plays the same transition as opening a
        // screen.
        super.finish();
        overridePendingTransition(R.anim.zalrelor_cc_push_left_in_new, R.anim.zalrelor_cc_push_left_out_new);
    }
}
