/*
 * Shows the contacts stored in the cloud, with their count in the title, and hosts a
 * LocalizeFragment. onCreate starts a background thread that copies two bin files into the app's
 * files directory and then initializes the LocalizeEngine; onDestroy uninitializes it on another
 * thread. The title count is read from CloudContactsPre at start and again each time the fragment
 * calls onChanged. When launched with from set to notificaton_contact_synced, destroying the
 * activity also starts HomeSyncActivity.
 */
package com.zalrelor.android.sync.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.coolwind.R;
import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.common.utils.FileUtil;
import com.zalrelor.android.common.utils.YLClassProxyUtil;
import com.zalrelor.android.dao.CloudContactsPre;
import com.zenlalio.android.contacts.localize.LocalizeEngine;
import com.zenlalio.android.contacts.localize.LocalizeException;
import com.zenlalio.android.contacts.localize.LocalizeHelper;

public class CloudContactActivity extends
BaseFregmentActivity implements LocalizeFragment.OnContactNumChangeListener{
    
    Context mContext;
    protected ImageView syncBack;
    protected TextView syncTitle;
    private final String TAG_LOG= "CloudContactActivity";

    /**
     * Set from the launch Intent in onCreate and read in onDestroy; stays false when there is no
     * Intent.
     */
    private boolean isStartHomeActivity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This call comes after the base onCreate, so the push animation is the transition
        // requested last, replacing the fade requested there.
        overridePendingTransition(R.anim.zalrelor_cc_push_left_in_new, R.anim.zalrelor_cc_push_left_out_new);
        setBaseContentView(R.layout.zalrelor_cc_sync_cloudcontact_layout);
        // These casts assume the stock title bar's left child is an ImageView and its middle child
        // a TextView. Both must be assigned before initUI, which uses them through setCloudCount.
        syncBack = (ImageView) findTitleLeftView();
        syncTitle = (TextView) findTitleAbsMiddleView();
        LocalizeFragment titles = null;
        Intent intent = getIntent();
        if(intent!=null){
            String from = intent.getStringExtra("from");
            // Only the exact extra "notificaton_contact_synced" marks a launch from the
            // notification. In that case closing this screen opens HomeSyncActivity.
            if("notificaton_contact_synced".equals(from)){
                isStartHomeActivity = true;
            }else{
                isStartHomeActivity = false;
            }
        }
        
        // Both copies finish before initialize runs, since all three happen in order on this
        // thread; any failure in initialize is printed and the thread ends.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String fileDirPath = getApplicationContext().getFilesDir().getAbsolutePath();
                FileUtil.copy(getApplicationContext(),"pyfile.bin",fileDirPath,"pyfile.bin");
                Log.info("CloudContactActivity path1", fileDirPath);
                FileUtil.copy(getApplicationContext(), "PyFileMappint.bin", fileDirPath, "PyFileMappint.bin");
                Log.info("CloudContactActivity path2", fileDirPath);
                LocalizeEngine localizeEngine=LocalizeHelper
                        .getEngine(getApplicationContext());
                try {
                    localizeEngine.initialize("");
                } catch (LocalizeException e) {
                    e.printStackTrace();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }).start();
        mContext = getApplicationContext();
        initUI();
        
        // The listener is registered so that onChanged recounts the title whenever the fragment
        // reports a change.
        titles = (LocalizeFragment)getSupportFragmentManager().findFragmentById(R.id.titles);

        // Do we need to create the fragment?
        if (titles == null) {
            titles = new LocalizeFragment();
        }
        titles.setContactNumChangeListener(this);
    }
    @Override
    protected void onDestroy() {
    // Uninitialization runs off the main thread using the application context, and any error is
    // logged.
    new Thread(new Runnable() {
            
            public void run() {
                try {
                    LocalizeEngine localizeEngine=LocalizeHelper.getEngine(mContext);
                    localizeEngine.unInitialize();
                } catch (Throwable e) {
                    Log.error(TAG_LOG, "localizeResult.unInitialize  error is ",e);
                }
            }
        }).start();
    
    // HomeSyncActivity is started before super.onDestroy, only when the activity was opened from
    // the synced notification.
    if(isStartHomeActivity) {
        Intent intent = new Intent(CloudContactActivity.this, HomeSyncActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.zalrelor_cc_push_left_in_new, R.anim.zalrelor_cc_push_left_out_new);
    }
    super.onDestroy();
    }
    private void initUI() {
        setCloudCount();
        syncBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CloudContactActivity.this.finish();
            }
        });
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    public void onChanged() {
        Log.info(TAG_LOG, "onChanged() called");
        setCloudCount();
    }
    
    /**
     * Builds the title from the contacts-in-cloud string followed by the count in brackets, so 12
     * contacts gives " (12)". Private mode counts all cloud contacts; otherwise only public ones
     * are counted.
     */
    void setCloudCount(){
        String countStr = " (";
        int count = 0;
        CloudContactsPre cloudContactsPre =
                new CloudContactsPre(getApplicationContext(), "contacts_basic");
        if (cloudContactsPre != null) {
            if(YLClassProxyUtil.SystemManager_isPrivateMode(mContext)){
                count = cloudContactsPre.getAllCloudContactsCount();
            }else{
                count = cloudContactsPre.getPublicCloudContactsCount();
            }
        }
        countStr += Integer.toString(count);
        countStr += ")";
        syncTitle.setText(getString(R.string.zalrelor_name_contacts_in_cloud) + countStr);
    }

}
