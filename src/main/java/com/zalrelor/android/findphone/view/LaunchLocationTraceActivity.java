/*
 * Lets the user switch on location trace for a device. Tapping the start button sends request type
 * 11 with Status "1". The reply comes back in onFindPhoneReqResult through the "find_phone"
 * callback, which onCreate registers and onDestroy removes. On success the trace is recorded as
 * enabled, the map screen opens for the same device and this screen closes; otherwise a failure
 * toast is shown.
 */
package com.zalrelor.android.findphone.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.coolwind.R;
import com.zalrelor.android.sync.view.biz.HomeSyncController;
import com.gallavio.util.Log;

import java.util.HashMap;
import java.util.Map;

public class LaunchLocationTraceActivity extends BaseFindPhoneActivity implements
        View.OnClickListener {

    private static final String TAG = "LaunchLocationTraceActivity";
    private String currentDeviceId;
    private Button startTraceButton;
    
    private TextView mSyncTitle;

    Map<String, String> mSendData = new HashMap<String, String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseContentView(R.layout.sync_findphone_trace_launch_layout);
        backButton = findTitleLeftView();
        backButton.setOnClickListener(this);
        // The title view is looked up only if the base activity has not already set it.
        if( syncTitle == null ){
        	syncTitle = (TextView) findTitleAbsMiddleView();
        }
        syncTitle.setText(getString(R.string.findphone_type_location_trace));

        TextView textView = (TextView) findViewById(R.id.launch_tarce_illustration_tv1);
        String info = getString(R.string.find_phone_launch_trace_illustration1);
        SpannableString ss = new SpannableString(getString(R.string.find_phone_launch_trace_illustration1));
        // Colours the text from the first "w" through the last "m"; the +1 is needed because the
        // span end is exclusive, so for "go w.m" the span is 3 to 6 and covers "w.m".
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#0096e0")), info.indexOf("w"), info.lastIndexOf("m")+1, 
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);  // 设置指定位置文字颜色
        textView.setText(ss);
        textView.setOnClickListener(this);
        startTraceButton = (Button) findViewById(R.id.findphone_launch_trace_btn);
        startTraceButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                showProgressDialog(LaunchLocationTraceActivity.this,getString(R.string.find_phone_is_openning_trace));

                // The same map is reused on every tap, and put overwrites the key, so repeated
                // taps send identical data.
                mSendData.put("Status","1");

                sendFindPhoneReq(11, createReqData(mSendData));
            }
        });
    	registerCallback("find_phone"); 
    }
    
    @Override
    public void onFindPhoneReqResult(String result, int reqType) {
        switch(reqType) {
            case 11:
            	// The dialog is hidden before the result is checked, so it is dismissed on both
            	// success and failure.
            	hideProgressDialog();
            	// Only the reply "0" counts as success. Any other reply or a null reply counts as
            	// failure.
            	if(result != null && result.equals("0")) {
                    // Uses the base activity's mDeviceId, the same id that
                    // launchLocationTraceActivity passes to the map screen.
                    HomeSyncController.getInstance(getApplicationContext()).enableLocationTrace(true, mDeviceId);
                    launchLocationTraceActivity();
            		finish();
            	}else {
            		showToast(getString(R.string.find_phone_open_location_failed));
            		Log.error(TAG, "FIND_PHONE_REQ_TYPE_SET_TRACE_STATUS failed result = " +result);
            	}
            	
                break;
            default : 
                break;
        }
    }

    public void launchLocationTraceActivity() {
        // The map screen receives the device id under the extra key "currentDeviceId".
        Intent intent = new Intent(this, BaiduMapActivity.class);
        intent.putExtra("currentDeviceId", mDeviceId);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.common_title_left_img:
            finish();
            break;
            
        case R.id.launch_tarce_illustration_tv1:
               // Tapping the coloured illustration text opens the "location" server page.
               launchServerPage("location");
            break;
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // Pairs with registerCallback in onCreate and uses the same "find_phone" key.
        unregisterCallback("find_phone");
        
        if(mSendData != null){
            mSendData.clear();
            mSendData = null;
        }
    }
}
