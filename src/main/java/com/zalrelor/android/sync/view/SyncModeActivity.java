/*
 * Lets the user pick one of three sync strategies, plus an optional extra toggle, then either
 * starts a contacts sync or hands the choice back to a flow that is waiting on a lock. onCreate
 * builds the screen through initView, which reads the intent extras that decide the mode. onClick
 * keeps mSence and the radio images in step and flips the toggle's tag. The bottom button calls
 * sync, which saves the choice under keys that end in sourceName. In force mode, sync and cancel
 * set an activity result; otherwise they put a value under "sync_key" and unlock "sync", and both
 * then finish.
 */
package com.zalrelor.android.sync.view;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.coolwind.R;
import com.zalrelor.android.client.SyncAgent;
import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.common.utils.DensityUtil;
import com.zalrelor.android.sync.business.Lock;

public class SyncModeActivity extends SyncBaseActivity implements View.OnClickListener {
    private static final String TAG = "SyncModeActivity";

    private View cover_with_local,cover_with_server,unite_local_server;
    private ImageView mC2sView,mS2cView,m2wayView,mStrategyIcon;
    private Button mBottomBarButton;
    /**
     * Taken from the "sourceName" extra and appended to both config keys in sync; with no extras
     * it stays null, so Java string concatenation turns the keys' suffix into "null".
     */
    private String sourceName ;
    private TextView mStrateyText;
    private ImageView mTwowaySyncSelectedView;
    /**
     * The strategy code passed to sync: "312", "322" or "332", set by onClick and defaulting to
     * "332" in onCreate.
     */
    String mSence;
    /**
     * True only when the intent's "forceSync" extra is true; it picks between starting a sync and
     * releasing the lock, in both sync and cancel.
     */
    private boolean forceSync;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setBaseContentView(R.layout.zalrelor_sync_model_layout);
        initView();
        // Set after initView so the default matches the radio turned on there (m2wayView, the
        // "332" row); a click before this line could not change it anyway.
        mSence = "332";

        setStatusBarTransparent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    protected void initView() {
        // Must run before the extras are read below, because that code calls setText on
        // mBottomBarButton, which initBottomBar creates.
        initBottomBar();
        cover_with_local=findViewById(R.id.cover_with_server);
        cover_with_server=findViewById(R.id.cover_with_local);
        unite_local_server=findViewById(R.id.unite_local_server);

        mC2sView=(ImageView)findViewById(R.id.sync_c2s_selected_id);
        mS2cView=(ImageView)findViewById(R.id.sync_s2c_selected_id);
        m2wayView=(ImageView)findViewById(R.id.sync_twoway_selected_id);

        mStrateyText=(TextView)findViewById(R.id.sync_stratergy_des_id);

        mTwowaySyncSelectedView = (ImageView)findViewById(R.id.sync_stratergy_icon_id);
        mStrategyIcon = (ImageView)findViewById(R.id.cover_with_server_icon);

        cover_with_local.setOnClickListener(this);
        cover_with_server.setOnClickListener(this);
        unite_local_server.setOnClickListener(this);
        mTwowaySyncSelectedView.setOnClickListener(this);
        mStrateyText.setOnClickListener(this);
        backView.setOnClickListener(this);
        // The tag is the toggle's only state: null means off and "1" means on, read by the click
        // handler and by sync.
        mTwowaySyncSelectedView.setTag(null);
        // The toggle and its text are shown only on API levels above 17, the same rule onClick
        // applies when the "332" row is picked again.
        if ((Build.VERSION.SDK_INT > 17)) {
            mTwowaySyncSelectedView.setVisibility(View.VISIBLE);
            mStrateyText.setVisibility(View.VISIBLE);
        } else {
            mTwowaySyncSelectedView.setVisibility(View.GONE);
            mStrateyText.setVisibility(View.GONE);
        }
        RelativeLayout transBg = (RelativeLayout) backView.getParent();
        transBg.setBackgroundDrawable(getResources().getDrawable(R.drawable.cc_dark_green));

        mC2sView.setBackgroundDrawable(getResources().getDrawable(R.drawable.zalrelor_radio_btn_off));
        mS2cView.setBackgroundDrawable(getResources().getDrawable(R.drawable.zalrelor_radio_btn_off));
        m2wayView.setBackgroundDrawable(getResources().getDrawable(R.drawable.zalrelor_radio_btn_on));
        mStrategyIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.zalrelor_cands));
        titleTextView.setText(getString(R.string.zalrelor_select_saved_infomation));
        // Without extras, forceSync stays false and the button reads "ensure", so the screen then
        // works in lock mode.
        final Bundle extras = getIntent().getExtras();
        if(extras != null){
            sourceName = extras.getString("sourceName");
            forceSync = extras.getBoolean("forceSync", false);
            if (forceSync) {
                mBottomBarButton.setText(getString(R.string.zalrelor_sync));
            } else {
                mBottomBarButton.setText(getString(R.string.zalrelor_ensure));
            }
        }else {
            forceSync = false;
            mBottomBarButton.setText(getString(R.string.zalrelor_ensure));
        }
    }

    private void setStatusBarTransparent() {
        // Below KitKat the title bar keeps its layout height and background from the layout file.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT){
            return;
        }
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        RelativeLayout titleView = (RelativeLayout) findTitleView();
        RelativeLayout.LayoutParams titleViewLayoutParams = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
        // The title view becomes 72dp tall and its inner container moves down 24dp, so the header
        // is drawn behind the translucent status bar while its content sits below that band.
        titleViewLayoutParams.height = DensityUtil.dip2px(getApplicationContext(), 72.0F);
        titleView.setLayoutParams(titleViewLayoutParams);
        titleView.setBackground(getResources().getDrawable(R.drawable.cc_dark_green));
        RelativeLayout containerLayout = (RelativeLayout) titleView.findViewById(R.id.zalrelor_header_layout_container_id);
        RelativeLayout.LayoutParams containerLayoutLayoutParams = (RelativeLayout.LayoutParams) containerLayout.getLayoutParams();
        containerLayoutLayoutParams.topMargin = DensityUtil.dip2px(getApplicationContext(), 24.0F);
        containerLayout.setLayoutParams(containerLayoutLayoutParams);
    }

    private void initBottomBar(){

        // The button is built in code and handed to the base class; its initial text is always
        // replaced in initView.
        mBottomBarButton = new Button(this);
        mBottomBarButton.setText(getString(R.string.zalrelor_backup_immediately));
        setBottomBarButton(mBottomBarButton);
        mBottomBarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads mSence when clicked, not when the listener is set, so the last row the
                // user picked is sent.
                sync(mSence);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The back image uses the same cancel path as the hardware back key.
        if(id==R.id.zalrelor_common_title_left_img){
            cancel();
            return;

        }else if(id==R.id.cover_with_server){
            // Each row branch sets mSence, turns on one radio image, turns off the other two, and
            // swaps the strategy icon; the first two rows also hide the toggle, which stays in
            // whatever state it was left.
            mSence = "312";
            m2wayView.setBackgroundDrawable(getResources().getDrawable(R.drawable.zalrelor_radio_btn_off));
            mS2cView.setBackgroundDrawable(getResources().getDrawable(R.drawable.zalrelor_radio_btn_off));
            mC2sView.setBackgroundDrawable(getResources().getDrawable(R.drawable.zalrelor_radio_btn_on));
            mStrategyIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.zalrelor_c2s));
            mTwowaySyncSelectedView.setVisibility(View.GONE);
            mStrateyText.setVisibility(View.GONE);
        }else if(id==R.id.cover_with_local){
            mSence = "322";
            m2wayView.setBackgroundDrawable(getResources().getDrawable(R.drawable.zalrelor_radio_btn_off));
            mC2sView.setBackgroundDrawable(getResources().getDrawable(R.drawable.zalrelor_radio_btn_off));
            mS2cView.setBackgroundDrawable(getResources().getDrawable(R.drawable.zalrelor_radio_btn_on));
            mStrategyIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.zalrelor_s2c));
            mTwowaySyncSelectedView.setVisibility(View.GONE);
            mStrateyText.setVisibility(View.GONE);

        }else if(id==R.id.unite_local_server){
            mSence = "332";
            mC2sView.setBackgroundDrawable(getResources().getDrawable(R.drawable.zalrelor_radio_btn_off));
            mS2cView.setBackgroundDrawable(getResources().getDrawable(R.drawable.zalrelor_radio_btn_off));
            m2wayView.setBackgroundDrawable(getResources().getDrawable(R.drawable.zalrelor_radio_btn_on));
            mStrategyIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.zalrelor_cands));
            if ((Build.VERSION.SDK_INT > 17)) {
                mTwowaySyncSelectedView.setVisibility(View.VISIBLE);
                mStrateyText.setVisibility(View.VISIBLE);
            } else {
                mTwowaySyncSelectedView.setVisibility(View.GONE);
                mStrateyText.setVisibility(View.GONE);
            }
        }
        else if (id == R.id.sync_stratergy_icon_id || id == R.id.sync_stratergy_des_id) {
            // Flips the tag between null and "1" and swaps the image to match; sync only checks
            // whether the tag is non-null.
            if (mTwowaySyncSelectedView.getTag() == null) {
                mTwowaySyncSelectedView.setImageDrawable(getResources().getDrawable(R.drawable.zalrelor_strategy_selected));
                mTwowaySyncSelectedView.setTag("1");
            } else {
                mTwowaySyncSelectedView.setImageDrawable(getResources().getDrawable(R.drawable.zalrelor_strategy_unselected));
                mTwowaySyncSelectedView.setTag(null);
            }
        }
    }

    /** @param sence :"312","322","332" */
    final void sync(String sence) {
        // Always saved first, in both modes, even if the sync below is refused because another one
        // is running.
        SyncAgent.getInstance(getApplicationContext()).setUserConfigurerValue("sync_strategy_" + sourceName, sence);
        // Stores "1" when the toggle is on and an empty string otherwise, so a previous "1" is
        // overwritten.
        if (mTwowaySyncSelectedView != null && mTwowaySyncSelectedView.getTag() != null) {
            SyncAgent.getInstance(getApplicationContext()).setUserConfigurerValue("sync_strategy_and_by_last_time" + sourceName, "1");
        } else {
            SyncAgent.getInstance(getApplicationContext()).setUserConfigurerValue("sync_strategy_and_by_last_time" + sourceName, "");
        }
        if (forceSync) {
            Log.info(TAG, "user force slow sync sence is: " + sence);
            // When getSyncingName returns anything other than an empty string, a toast is shown
            // and the method returns without setting a result or finishing, so the user stays on
            // this screen.
            if (!"".equals(getSyncingName())) {
                Toast.makeText(getApplicationContext(), this.getSyncingDes("contacts"), Toast.LENGTH_SHORT).show();
                return ;
            }
            SyncAgent.getInstance(getApplicationContext()).setAutoSyncSwitch("contacts", true);
            // Turns on auto sync for "contacts" and then starts it; RESULT_OK is set even though
            // the sync may still be running.
            SyncAgent.getInstance(getApplicationContext()).synchronize("contacts", 6, 0, 0L);
            setResult(RESULT_OK);
        } else {
            Log.info(TAG, "firstly slow sync ! sence is: " + sence);
            // release the waiting first-sync flow with the user's choice
            Lock.put("sync_key", "sync");
            Lock.unlock("sync");
        }
        // Reached in both modes unless the early return above was taken.
        finish();
    }

    private void cancel() {
        // In lock mode, the waiting flow gets "cancel" under the same key that sync uses for
        // "sync"; in force mode, only the activity result reports the cancel.
        if(!forceSync) {
            Lock.put("sync_key", "cancel");
            Lock.unlock("sync");
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) { // 返回键被点击
            cancel();
        }
        // The back key still goes to the superclass after cancel has already called finish.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
