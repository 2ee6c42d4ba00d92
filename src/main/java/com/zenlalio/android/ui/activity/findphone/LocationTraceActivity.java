/*
 * Shows the location trace history of one device. The activity reads the user, session, device ids
 * and device name from its intent and registers a callback with the shared
 * FindPhoneHomeController. It then sends request type 12, tagged with its own hashCode. When the
 * matching reply arrives, the callback replaces mLocationsFromServer and posts a refresh message.
 * The handler then hides the progress view and shows either the empty-history layout or the list.
 * The adapter reads that same shared list field on every call, so whatever list was last assigned
 * is what the rows display.
 */
package com.zenlalio.android.ui.activity.findphone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.coolwind.R;
import com.zenlalio.android.antitheft.deamon.log.Log;
import com.zenlalio.android.antitheft.deamon.rcc.bean.TraceLocationBean;
import com.zenlalio.android.antitheft.deamon.rcc.controller.FindPhoneHomeController;
import com.zenlalio.android.antitheft.deamon.rcc.controller.SyncScreenCallback;
import com.zenlalio.android.antitheft.util.CustomListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationTraceActivity extends BaseActivity {
    private static final String TAG = "LocationTraceActivity";
    public static final int HANDLER_MSG_REFRESH_VIEW = 0;
    View mHaveNoHistoryTraceLayout;
    CustomListView mListView;
    private TextView mDeviceNameTv;
    private TextView mNoLocationInfoTv;
    private String mDeviceName;
    List<TraceLocationBean> mLocationsFromServer = new ArrayList<TraceLocationBean>();
    private String mUserId;
    private String mSessionId;
    private String currentOperationPhoneSecureID;
    private CallBackListener mcallBackListerner;
    private TraceLocationAdapter mAdapter;
    private Map<String, Boolean> isEverStartTimingReqMap = new HashMap<String, Boolean>();
    public static final int ACTIVITY_REQ_TRACE_FREQUENCE_VIEW = 0;
    public static final int HANDLER_MSG_CLOSE_TRACE_LOCATION = 2;
    public static final int HANDLER_MSG_SHOW_PROGRESS_DIALOG = 3;
    public static final int HANDLER_MSG_REFRESH_CLOSE_BTN = 4;
    private static final int HANDLER_MSG_HISTORY_TRACE = 11;
    Map<String, String> mSendData = new HashMap<String, String>();
    View layoutLoadingProgress = null;

    /**
     * Built with the no-argument constructor while the activity is created, so it runs on that
     * thread's looper. The controller callback only posts here, which keeps all view changes on
     * the UI thread.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Only the refresh message is acted on; the other HANDLER_MSG constants declared above
            // are ignored by this handler.
            if (msg.what == HANDLER_MSG_REFRESH_VIEW) {
                layoutLoadingProgress.setVisibility(View.GONE);
                // The list is set to null in onDestroy, so a message handled during teardown stops
                // here.
                if (mLocationsFromServer == null) {
                    return;
                }
                // An empty reply, as opposed to a null one, switches to the no-history layout and
                // hides the list.
                if (mLocationsFromServer.size() <= 0) {
                    if (mHaveNoHistoryTraceLayout != null
                            && mHaveNoHistoryTraceLayout.getVisibility() != View.VISIBLE) {
                        mHaveNoHistoryTraceLayout.setVisibility(View.VISIBLE);
                    }
                    if (mListView != null && mListView.getVisibility() == View.VISIBLE) {
                        mListView.setVisibility(View.GONE);
                    }
                } else {
                    if (mHaveNoHistoryTraceLayout != null
                            && mHaveNoHistoryTraceLayout.getVisibility() == View.VISIBLE) {
                        mHaveNoHistoryTraceLayout.setVisibility(View.GONE);
                    }
                    // refreshView runs only when the list goes from hidden to visible. A later
                    // reply that arrives while the list is already showing replaces the data
                    // without this call.
                    if (mListView != null && mListView.getVisibility() != View.VISIBLE) {
                        refreshView();
                        mListView.setVisibility(View.VISIBLE);
                    }
                }

            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseContentView(R.layout.security_find_phone_trace_list_layout);
        setActionBarTitle(R.string.security_findphone_type_location_trace);
        Log.i(TAG, "========================LocationTraceActivity onCreate==============");
        initView();

        initData();

    }

    /**
     * The callback is registered here, before initData sends the request, so it is in place when
     * the reply comes back. Every intent extra may be null; the values are copied into the request
     * map as they are.
     */
    public void initView() {
        Intent intent = getIntent();
        mDeviceName = intent.getStringExtra("deviceName");
        mUserId = intent.getStringExtra("userId");
        mSessionId = intent.getStringExtra("sessionId");
        currentOperationPhoneSecureID = intent.getStringExtra("currentOperationPhoneSecureID");

        mcallBackListerner = new CallBackListener();
        FindPhoneHomeController.getInstance(getApplicationContext()).registerScreenCallback(
                mcallBackListerner);

        mDeviceNameTv = (TextView) findViewById(R.id.findphone_location_trace_device_name);
        mDeviceNameTv.setText(mDeviceName);
        mListView = (CustomListView) findViewById(R.id.findphone_location_trace_listView);
        mHaveNoHistoryTraceLayout = findViewById(R.id.security_find_phone_hava_no_data_histroy_trace_layout);
        layoutLoadingProgress = findViewById(R.id.security_history_trace_progressbar_layout);
        layoutLoadingProgress.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
        mNoLocationInfoTv = (TextView) findViewById(R.id.findphone_notrace_info_tv);

    }

    /**
     * Every value is sent as a string, for example count "1000" and date as the current time in
     * milliseconds. hashCode() becomes the request code that CallBackListener later compares
     * against.
     */
    public void initData() {
        Map map = new HashMap();
        Log.i(TAG, "LOCATIONRESULT");
        map.put("uid", mUserId);
        map.put("secureid", currentOperationPhoneSecureID);
        map.put("date", "" + System.currentTimeMillis());
        map.put("count", "1000");
        map.put("sid", mSessionId);
        // createReqData puts uid and secureid again with the same values, so the map sent keeps
        // five keys.
        FindPhoneHomeController.getInstance(mContext).sendFindPhoneReq(hashCode(),
                12, createReqData(map));

        // Binds the adapter immediately. At this point the list is empty, so getCount returns 0
        // and no rows appear until a reply arrives.
        refreshView();
    }

    /**
     * The adapter is created once and then reused. Because getCount and getView read the outer
     * field each time, notifyDataSetChanged picks up a list that the callback has replaced.
     */
    public void refreshView() {
        if (mAdapter == null) {
            mAdapter = new TraceLocationAdapter(this);
        }
        mListView.bindAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending messages are dropped both before and after the cleanup, so no queued refresh
        // touches views or the list once they are cleared.
        mHandler.removeCallbacksAndMessages(null);
        if (mcallBackListerner != null) {
            FindPhoneHomeController.getInstance(getApplicationContext()).unRegisterScreenCallback(
                    mcallBackListerner);
        }
        if (mSendData != null) {
            mSendData.clear();
            mSendData = null;
        }

        // The list is cleared and the adapter notified before the field is nulled, so a bound
        // ListView sees a count of 0 rather than reading removed data.
        if (mLocationsFromServer != null) {
            mLocationsFromServer.clear();
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            mLocationsFromServer = null;
        }

        if (mAdapter != null) {
            mAdapter = null;
        }
        if (isEverStartTimingReqMap != null) {
            isEverStartTimingReqMap.clear();
            isEverStartTimingReqMap = null;
        }
        mHandler.removeCallbacksAndMessages(null);
    }

    public void launchBaiduMapActivity(double longitude, double latitude, String mDesc) {

    }

    /**
     * 向上层发送的create方法
     * 
     * @param sendData
     */
    public Map createReqData(Map<String, String> sendData) {
        // A null argument gets a fresh map. Otherwise the caller's map is changed in place and
        // returned, with uid and secureid overwritten.
        if (sendData == null) {
            sendData = new HashMap<String, String>();
        }
        sendData.put("uid", mUserId);
        sendData.put("secureid", currentOperationPhoneSecureID);
        return sendData;
    }

    /**
     * The controller is a shared instance, so a callback may see replies meant for other
     * requesters.
     */
    private class CallBackListener extends SyncScreenCallback {
        @Override
        public void onTraceLocationResult(int reqHashCode, List traceLs,
                int totalCount) {
            // Only replies whose request code equals this activity's hashCode, the value passed in
            // initData, are accepted.
            if (LocationTraceActivity.this.hashCode() == reqHashCode) {
                // A null list is ignored, so the previous data and views stay as they are. A
                // non-null list is stored without copying it.
                if (traceLs != null) {
                    Log.e(TAG, " LocationTraceActivity onTraceLocationResult:" + traceLs.size());
                    mLocationsFromServer = traceLs;
                    Message msg = mHandler.obtainMessage();
                    msg.what = HANDLER_MSG_REFRESH_VIEW;
                    msg.sendToTarget();
                }
            }
        }
    }

    public class TraceLocationAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private Context context;

        public TraceLocationAdapter(Context c) {
            context = c;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // A null or empty list both give 0 rows.
            if (mLocationsFromServer != null && mLocationsFromServer.size() > 0) {
                return mLocationsFromServer.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position boxed as an Integer, not the TraceLocationBean; callers must
            // index mLocationsFromServer themselves.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DeviceViewHolder deviceViewHolder = null;
            // Inflates a row only when no recycled view is given, and caches its two TextViews in
            // the row's tag so recycled rows skip the lookups.
            if (convertView == null) {
                deviceViewHolder = new DeviceViewHolder();
                convertView = mInflater.inflate(R.layout.security_find_phone_trace_item_layout, null);
                deviceViewHolder.addrTv = (TextView) convertView.findViewById(R.id.trace_location_addr_tv);
                deviceViewHolder.addrDate1 = (TextView) convertView.findViewById(R.id.trace_location_addr_date1_tv);
                convertView.setTag(deviceViewHolder);
            } else {
                deviceViewHolder = (DeviceViewHolder) convertView.getTag();
            }
            if (mLocationsFromServer != null && mLocationsFromServer.size() > 0
                    && mLocationsFromServer.get(position) != null) {
                // The list comes from a raw List, so every element must be a TraceLocationBean or
                // get() throws.
                String mAddress = mLocationsFromServer.get(position).address;
                deviceViewHolder.addrTv.setText(mAddress);
                String mDate = mLocationsFromServer.get(position).date;
                deviceViewHolder.addrDate1.setText(mDate);
            }

            return convertView;
        }

        /**
         * Holds the address and date TextViews of one row, filled from the bean's address and date
         * fields.
         */
        class DeviceViewHolder {
            public TextView addrTv;
            public TextView addrDate1;
        }

    }

}
