/*
 * Shows the stored location trace for one device as a list and lets the user refresh it, open a
 * point on a map, change the trace interval or switch tracing off. At start the list comes from
 * the HomeSyncController cache. A pull-to-refresh sends request 14, and the reply arrives through
 * onFindPhoneTraceLocationResult, which posts HANDLER_MSG_REFRESH_VIEW so that refreshView redraws
 * the adapter. Switching tracing off takes this path: the close button, a handler message, the
 * password dialog, request 11 with Status "0", then onFindPhoneReqResult, which on "0" marks
 * tracing off locally and finishes. Callbacks are registered under "find_phone" in initData and
 * unregistered in onDestroy.
 */
package com.zalrelor.android.findphone.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.coolwind.R;
import com.zalrelor.android.cooperation.utils.DensityUtil;
import com.zalrelor.android.sync.casi.TraceLocationInfoBeans;
import com.zalrelor.android.sync.util.DateUtil;
import com.zenlalio.android.antitheft.util.CustomListView;
import com.zalrelor.android.sync.view.biz.HomeSyncController;
import com.gallavio.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationTraceActivity extends BaseFindPhoneActivity    implements View.OnClickListener {
    private final static String TAG = "LocationTraceActivity";
    private TextView mSyncTitle;
    private CustomListView mListView;
    private TraceLocationAdapter mAdapter;
    private TextView mDeviceNameTv;
    private TextView mNoLocationInfoTv;
    
    private Button mCloseTraceBtn;
    
    /**
     * Shared with TraceLocationAdapter, which reads this field directly. New data replaces the
     * whole reference rather than changing the list. It may be null if the controller returns
     * null, which getCount treats as empty.
     */
    private List<TraceLocationInfoBeans> mLocationsFromServer = new ArrayList<TraceLocationInfoBeans>();
    
    /**
     * Keyed by device id. onDestroy sets it to null, so every reader checks for null first.
     */
    private Map<String,Boolean> isEverStartTimingReqMap = new HashMap<String,Boolean>();
    
    /**
     * Message codes read by mHandler. Code 1, the toast message, is used as a literal and has no
     * constant.
     */
    public static final int HANDLER_MSG_REFRESH_VIEW = 0;
    public static final int HANDLER_MSG_CLOSE_TRACE_LOCATION = 2;
    public static final int HANDLER_MSG_SHOW_PROGRESS_DIALOG = 3;
    public static final int HANDLER_MSG_REFRESH_CLOSE_BTN = 4;
    
    /**
     * Request code matched in onActivityResult when the interval screen returns.
     */
    public static final int ACTIVITY_REQ_TRACE_FREQUENCE_VIEW = 0;
    
    /**
     * Reused payload for request 15, cleared before each use and set to null in onDestroy.
     */
    Map<String, String> mSendData = new HashMap<String, String>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseContentView(R.layout.sync_findphone_trace_list_layout);
        
        // initView must run before initData, because refreshView uses mListView and
        // mNoLocationInfoTv found here.
        initView();
        initData();
    }

    @Override
    public void initView() {
        backButton = findTitleLeftView();
        backButton.setOnClickListener(this);
        // Reuses a title view the base class may already have looked up.
        if (syncTitle == null) {
            syncTitle = (TextView) findTitleAbsMiddleView();
        }
        syncTitle.setText(getString(R.string.findphone_type_location_trace));
        rightButton = (ImageView) findTitleRightView();
        rightButton.setImageResource(R.drawable.sync_findphone_set_bg);
        // Converts 12dp to pixels for the same padding on all sides; on a density-2.0 screen this
        // gives 24px.
        int padding = DensityUtil.dip2px(getApplicationContext(), 12);
        rightButton.setPadding(padding, padding, padding, padding);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);
        
        mDeviceNameTv = (TextView)findViewById(R.id.findphone_location_trace_device_name);
        mDeviceNameTv.setText(this.mDeviceName);
        
        mListView = (CustomListView) findViewById(R.id.findphone_location_trace_listView);
        mListView.setCanRefresh(true);
        mListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 14: request the trace locations
                sendFindPhoneReq(14, createReqData(null));
                // Closes the pull indicator after 5 seconds even if no reply arrives. An earlier
                // reply closes it sooner through refreshView.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mListView.onRefreshComplete();
                    }
                }, 5000); 
            }

        });
        
        mCloseTraceBtn = (Button)findViewById(R.id.findphone_trace_close_btn);
        mCloseTraceBtn.setOnClickListener(this);
        
        mNoLocationInfoTv = (TextView)findViewById(R.id.findphone_notrace_info_tv);
    }
    
    //REFRESH THE LIST
    public void initData() {
        // Registers for find-phone callbacks, then shows the cached trace at once without waiting
        // for the server.
        registerCallback("find_phone");
        mLocationsFromServer = HomeSyncController.getInstance(
                getApplicationContext()).getTraceLocationsInfo(mDeviceId);
        refreshView();
    }

    public void refreshView() {
        // The adapter is created on the first refresh only; later calls just notify it, and it
        // picks up whatever list mLocationsFromServer holds now.
        if (mAdapter == null) {
            mAdapter = new TraceLocationAdapter(this);
            mListView.setAdapter(mAdapter);
        } 
        mAdapter.notifyDataSetChanged();
        
        // Every refresh also ends the progress dialog and both list loading states, so any result
        // that leads here clears them.
        hideProgressDialog();
        mListView.onRefreshComplete();
        mListView.onLoadMoreComplete();
        
        // The "no trace" hint shows for a null or empty list and hides otherwise.
        if (mLocationsFromServer != null && mLocationsFromServer.size() > 0) {
            mNoLocationInfoTv.setVisibility(View.GONE);
        } else {
            mNoLocationInfoTv.setVisibility(View.VISIBLE);
        }

        // Turns load-more off when the list's count minus 2 exceeds the rows on screen; for
        // example, a count of 12 with 5 visible children gives 10 > 5.
        if (mListView != null && mListView.getCount() - 2 > mListView.getChildCount()) {
            mListView.setCanLoadMore(false);
        }
        
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isDeviceTraceEnable(mDeviceId) && isEverStartTimingReqMap != null) {
                }
            }
        }, 2000);
    }
    
    @Override
    protected void onDestroy() {
        // Releases the dialog, callback registration and maps. Anything that runs after this must
        // cope with the null fields.
        super.onDestroy();
        hideProgressDialog();
        unregisterCallback("find_phone");
        
        if (mSendData != null) {
            mSendData.clear();
            mSendData = null;
        }
        
        if (mAdapter != null) {
            mAdapter = null;
        }
        
        if (isEverStartTimingReqMap != null) {
            isEverStartTimingReqMap.clear();
            isEverStartTimingReqMap = null;
        }
    }
    

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
    
    /**
     * Binds each TraceLocationInfoBeans entry to a row with its address and formatted time.
     * Tapping a row opens that point on the map.
     */
    public class TraceLocationAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater mInflater;

        public TraceLocationAdapter(Context context) {
            this.context = context;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() { 
            // A null or empty list gives 0 rows, so getView is not called.
            return mLocationsFromServer == null || mLocationsFromServer.size() <= 0 ? 0 : mLocationsFromServer.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = mInflater.inflate(R.layout.sync_findphone_trace_item_layout, null);
            TextView locationTv = (TextView)view.findViewById(R.id.trace_location_addr_tv);
            TextView timeTv = (TextView)view.findViewById(R.id.trace_location_addr_date1_tv);
            if (mLocationsFromServer.get(position) != null) {
                String address = mLocationsFromServer.get(position).getAddress();
                locationTv.setText(address);
                // The bean's time is turned into a long and formatted by
                // DateUtil.getCurrentFormat.
                long date = Long.valueOf(mLocationsFromServer.get(position).time);
                timeTv.setText(DateUtil.getCurrentFormat(date));
            }
            
            // The coordinates and address are captured as finals, so each row's click listener
            // opens its own point.
            final double lat = Double.valueOf(mLocationsFromServer.get(position).latitude);
            final double lon = Double.valueOf(mLocationsFromServer.get(position).longitude);
            final String addr = mLocationsFromServer.get(position).address;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchBaiduMapActivity(lat, lon, addr);
                }
            });
            return view;
        }

    }
    
    class OnLocationTraceLoadMoreListener implements CustomListView.OnLoadMoreListener {
        @Override
        public void onLoadMore() {
        }
    }

    @Override
    public void onFindPhoneTraceLocationResult(List<TraceLocationInfoBeans> locations) {
        Log.error(TAG, " LocationTraceActivity onFindPhoneTraceLocationResult ");
        // A reply is accepted only if it is non-empty and its first entry's deviceId matches this
        // device, ignoring case; otherwise the current list stays.
        if (locations != null && locations.size() > 0) {
            if (this.mDeviceId.equalsIgnoreCase(locations.get(0).deviceId)) {
                mLocationsFromServer = locations;
            }
        }
        // The refresh is posted even when the reply was rejected, so the indicators still close.
        // It runs through mHandler, which is bound to the main looper because it is created as an
        // activity field.
        Message msg = mHandler.obtainMessage();
        msg.what = HANDLER_MSG_REFRESH_VIEW;
        msg.sendToTarget();
    }

    @Override
    public void onFindPhoneTraceEnableResult(String deviceId, int status) {
    }

    @Override
    public void onFindPhoneReqResult(String data, int findPhoneType) {
        // Only type 11, the trace-status request, is handled; other types are ignored.
        switch (findPhoneType) {
            // 11: set trace status
            case 11:
                hideProgressDialog();
                // Only a result of exactly "0" counts as success; codes such as "10" do not.
                if (data != null && "0".equals(data.trim())) {
                    Log.info(TAG, "");
                    // On success the controller records tracing as off for this device before the
                    // screen closes.
                    HomeSyncController.getInstance(getApplicationContext()).enableLocationTrace(false,mDeviceId);
                    finish();
                } else {
                    showToast(getString(R.string.find_phone_close_location_failed));
                    Log.error(TAG, "FIND_PHONE_REQ_TYPE_SET_TRACE_STATUS failed result = " + data);
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * 0 disables the close button and 1 enables it; other values change nothing. The button is
     * touched only when its state differs from the requested one.
     */
    public void refreshCloseButton(int enableStatus) {
        // 0: trace stopped, 1: trace started
        if (enableStatus == 0) {
            if (mCloseTraceBtn != null && mCloseTraceBtn.isEnabled()) {
                mCloseTraceBtn.setEnabled(false);
                mCloseTraceBtn.postInvalidate();
                mCloseTraceBtn.invalidate();
            }
        } else if (enableStatus == 1) {
            if (!mCloseTraceBtn.isEnabled()) {
                if (mCloseTraceBtn != null) {
                    mCloseTraceBtn.setEnabled(true);
                    mCloseTraceBtn.postInvalidate();
                    mCloseTraceBtn.invalidate();
                }
                
                if (isEverStartTimingReqMap != null && isEverStartTimingReqMap.get(mDeviceId) != null 
                        && !isEverStartTimingReqMap.get(mDeviceId)) {
                }
            }
        }
    }
    
    /**
     * Opens the map centred on one point, passing the coordinates and address as extras, with
     * NEW_TASK and SINGLE_TOP set.
     */
    public void launchBaiduMapActivity(double centerLat, double centerLon, String address) {
        Intent intent = new Intent();
        intent.setClass(this, BaiduMapActivity.class);
        intent.putExtra("centerLatitude", centerLat);
        intent.putExtra("centerLongitude", centerLon);
        intent.putExtra("centerAddress", address);
        intent.putExtra("isShowOnePoint", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }
    
    /**
     * The chosen interval returns to onActivityResult under ACTIVITY_REQ_TRACE_FREQUENCE_VIEW.
     */
    public void launchFrequenceSetActivity() {
        Intent intent = new Intent();
        intent.setClass(this, TraceLocationFraquenceSet.class);
        startActivityForResult(intent, ACTIVITY_REQ_TRACE_FREQUENCE_VIEW);
    }
    
    /**
     * Created on the main thread, so every case here, including refreshView and the dialogs, runs
     * on the UI thread whichever thread sent the message.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_MSG_REFRESH_VIEW:
                    refreshView();
                    break;
                // 1: show a toast with the message text
                case 1:
                    showToast((String) msg.obj);
                    break;
                case HANDLER_MSG_CLOSE_TRACE_LOCATION:
                    showPswDialog();
                    break;
                case HANDLER_MSG_SHOW_PROGRESS_DIALOG:
                    showProgressDialog(LocationTraceActivity.this, getString(R.string.find_phone_is_closing_trace));
                    break;
                default:
                    break;
            }
        }
    };
    
    /**
     * Stopping the trace needs the password. On success the progress dialog is queued before
     * request 11 is sent, and onFindPhoneReqResult later hides it. A wrong password shows a toast
     * through message 1, and cancelling does nothing.
     */
    private void showPswDialog() {
        showPasswordDialog(LocationTraceActivity.this, new CheckPswCallback() {
            @Override
            public void onPasswordOk() {
                Message message = mHandler.obtainMessage();
                message.what = HANDLER_MSG_SHOW_PROGRESS_DIALOG;
                message.sendToTarget();
                Map<String, String> sendData = new HashMap<String, String>();
                sendData.put("Status", "0");
                sendFindPhoneReq(11, createReqData(sendData));
            }

            @Override
            public void onPasswordCancel() {
            }

            @Override
            public void onPasswordError() {
                Message message = mHandler.obtainMessage();
                message.what = 1;
                message.obj = getString(R.string.pwderror);
                message.sendToTarget();
            }
        });
    }
    
    /**
     * Answers from the controller's local state, not from the server.
     */
    public boolean isDeviceTraceEnable(String deviceId) {
        return HomeSyncController.getInstance(getApplicationContext()).isDeviceTraceEnable(deviceId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.info(TAG, "onActivityResult requestCode =" + requestCode);
        switch (requestCode) {
            case ACTIVITY_REQ_TRACE_FREQUENCE_VIEW:
                if (resultCode == RESULT_OK) {
                    // Uses 60 if the extra is missing. An interval of 30 sends Interval="30" as
                    // request 15 and also stores 30 in the controller for this device.
                    int interval = data.getIntExtra("frequence", 60);
                    mSendData.clear();
                    mSendData.put("Interval", interval +"");
                    // 15: set the location trace interval
                    sendFindPhoneReq(15, createReqData(mSendData));
                    HomeSyncController.getInstance(getApplicationContext()).setDeviceTraceFrequence(mDeviceId, interval);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The close button does not act directly; it posts HANDLER_MSG_CLOSE_TRACE_LOCATION, so
        // the password dialog is shown from mHandler.
        switch (v.getId()) {
            case R.id.common_title_left_img:
                finish();
                break;
            case R.id.common_title_right_img:
                launchFrequenceSetActivity();
                break;
            case R.id.findphone_trace_close_btn:
                Message msg = mHandler.obtainMessage();
                msg.what = HANDLER_MSG_CLOSE_TRACE_LOCATION;
                msg.sendToTarget();
                break;
            default:
                break;
        }
    }
}
