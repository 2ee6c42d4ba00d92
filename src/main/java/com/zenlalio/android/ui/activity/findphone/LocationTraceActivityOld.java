/*
 * Shows the history of a device's location trace, fetched from a server through
 * FindPhoneHomeController. initView reads the device and user ids from the launching intent and
 * registers a CallBackListener. It then sets up a pull-to-refresh list that starts hidden behind a
 * loading view. initData sends the trace request with this activity's hashCode as the request id.
 * The callback keeps only results carrying that id, stores them in mLocationsFromServer and posts
 * a refresh message to mHandler. The handler rebinds the adapter and switches between the list and
 * the no-history layout; onDestroy unregisters the callback and clears the shared state.
 */
package com.zenlalio.android.ui.activity.findphone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.coolwind.R;
import com.zalrelor.uac.android.common.util.SystemUtils;
import com.zenlalio.android.antitheft.deamon.old.TraceLocationBeanOld;
import com.zenlalio.android.antitheft.deamon.rcc.controller.FindPhoneHomeController;
import com.zenlalio.android.antitheft.deamon.rcc.controller.SyncScreenCallback;
import com.zenlalio.android.antitheft.util.CustomListView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationTraceActivityOld extends BaseActivity {

    private static final String TAG = "LocationTraceActivity";

    /**
     * Message codes for mHandler; only HANDLER_MSG_REFRESH_VIEW is acted on by the handler in this
     * class.
     */
    public static final int HANDLER_MSG_REFRESH_VIEW = 0;

    public static final int HANDLER_MSG_CLOSE_TRACE_LOCATION = 2;

    public static final int HANDLER_MSG_SHOW_PROGRESS_DIALOG = 3;

    public static final int HANDLER_MSG_REFRESH_CLOSE_BTN = 4;

    public static final int ACTIVITY_REQ_TRACE_FREQUENCE_VIEW = 0;

    /**
     * Sent to the server as DeviceId by createReqData, so it selects whose trace is fetched.
     */
    private String currentOperationID;

    private String mDeviceName;

    private TextView mDeviceNameTv;

    private TextView mNoLocationInfoTv;

    private String mUserId;

    /**
     * Registered in initView and unregistered in onDestroy; while registered it receives results
     * for every request, and filters them by id.
     */
    private CallBackListener mcallBackListerner;

    /**
     * Replaced wholesale by each server result and read directly by the adapter, so the list only
     * changes after refreshView runs; set to null in onDestroy.
     */
    List<TraceLocationBeanOld> mLocationsFromServer = new ArrayList<TraceLocationBeanOld>();

    private Map<String, Boolean> isEverStartTimingReqMap = new HashMap<String, Boolean>();

    CustomListView mListView;

    View mHaveNoHistoryTraceLayout;
    
    private TraceLocationAdapter mAdapter;

    Map<String, String> mSendData = new HashMap<String, String>();

    private class CallBackListener extends SyncScreenCallback {
        @Override
        public void onTraceLocationResultTrace(int requestId, List traceLocations, int count) {
            // Only handle results of requests sent by this activity
            if (LocationTraceActivityOld.this.hashCode() == requestId) {
                // The raw List from the callback becomes the adapter's data source as is, without
                // copying.
                Log.e(TAG, " LocationTraceActivity onTraceLocationResult:" + traceLocations.size());
                mLocationsFromServer = traceLocations;
                // The UI update goes through mHandler, so refreshView and the visibility changes
                // run on the thread that owns the handler rather than on the callback's thread.
                Message message = mHandler.obtainMessage();
                message.what = HANDLER_MSG_REFRESH_VIEW;
                message.sendToTarget();
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseContentView(R.layout.security_find_phone_trace_list_layout);
        setActionBarTitle(R.string.security_findphone_type_location_trace);
        
        // initView must run first: it creates mListView and the callback, and initData's
        // refreshView uses the list.
        initView();
        initData();

    }

    public void initView() {
        Intent intent = getIntent();
        mDeviceName = intent.getStringExtra("deviceName");
        mUserId = intent.getStringExtra("userId");
        currentOperationID = intent.getStringExtra("currentOperationID");

        mcallBackListerner = new CallBackListener();
        // Registered before initData sends its request, so a quick reply still finds a listener.
        FindPhoneHomeController.getInstance(getApplicationContext()).registerScreenCallback(
                mcallBackListerner);

        mDeviceNameTv = (TextView) findViewById(R.id.findphone_location_trace_device_name);

        mDeviceNameTv.setText(mDeviceName);

        mListView = (CustomListView) findViewById(R.id.findphone_location_trace_listView);
        
        // Pull-to-refresh repeats the same request that initData sends.
        mListView.setCanRefresh(true);
        mListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                Map<String, String> data = new HashMap<String, String>();
                Log.e(TAG, "LOCATIONRESULT");
                
                // The window ends now and starts a fixed number of milliseconds earlier; both
                // bounds are sent as decimal strings of epoch milliseconds.
                data.put("StartTime", (System.currentTimeMillis() - 1051373568L) + "");
                data.put("EndTime", System.currentTimeMillis() + "");
                data.put("StartIndex", "0");
                data.put("Count", "1000");
                // The request id is this activity's hashCode, the same value CallBackListener
                // compares against, so replies from a refresh are accepted.
                FindPhoneHomeController.getInstance(mContext).sendFindPhoneReqForOld(
                        LocationTraceActivityOld.this.hashCode(), 121, createReqData(data));
               
                // Stop the refresh indicator after a fixed delay
                mHandler.postDelayed(new Runnable() {
                    
                    @Override
                    public void run() {
                      // Runs after 5 seconds even if a reply already arrived and refreshView has
                      // ended the refresh.
                      mListView.onRefreshComplete();
                        
                    }
                }, 5000);
            }
        });

        mHaveNoHistoryTraceLayout = findViewById(R.id.security_find_phone_hava_no_data_histroy_trace_layout);
        layoutLoadingProgress = findViewById(R.id.security_history_trace_progressbar_layout);
        // The loading view stays up and the list stays hidden until the first REFRESH_VIEW message
        // arrives.
        layoutLoadingProgress.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
        
        mNoLocationInfoTv = (TextView) findViewById(R.id.findphone_notrace_info_tv);

    }

    public void initData() {
        Map<String, String> data = new HashMap<String, String>();
        Log.e(TAG, "LOCATIONRESULT");
        
        data.put("StartTime", (System.currentTimeMillis() - 1051373568L) + "");
        data.put("EndTime", System.currentTimeMillis() + "");
        data.put("StartIndex", "0");
        data.put("Count", "1000");
        FindPhoneHomeController.getInstance(mContext).sendFindPhoneReqForOld(hashCode(),
                121, createReqData(data));
   
        // Called before any reply, so the adapter is created and bound while the data list is
        // still empty.
        refreshView();
    }

    public void refreshView() {
        // The adapter is created and bound only once; later calls just notify it of new data.
        if (mAdapter == null) {
            mAdapter = new TraceLocationAdapter(LocationTraceActivityOld.this);
            mListView.setAdapter(mAdapter);
        }
        mAdapter.notifyDataSetChanged();
        mListView.onRefreshComplete();
        mListView.onLoadMoreComplete();
        
        // Turns off load-more when the list count minus two exceeds the number of child views;
        // with 12 items and 8 children, 10 > 8 disables it.
        if(mListView != null && (mListView.getCount() - 2) > mListView.getChildCount()){
            mListView.setCanLoadMore(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mcallBackListerner != null) {
            FindPhoneHomeController.getInstance(getApplicationContext()).unRegisterScreenCallback(
                    mcallBackListerner);
        }

        // Releases the maps and the data list so the adapter reports zero rows if it is asked
        // again.
        if (mSendData != null) {
            mSendData.clear();
            mSendData = null;
        }
        if (mLocationsFromServer != null) {
            mLocationsFromServer.clear();
            mLocationsFromServer = null;
        }
        if (mAdapter != null) {
            mAdapter = null;
        }

        if (isEverStartTimingReqMap != null) {
            isEverStartTimingReqMap.clear();
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            isEverStartTimingReqMap = null;
        }
        // Drops the pending refresh messages and the delayed onRefreshComplete runnable, so none
        // of them touch views after the activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

    public void launchBaiduMapActivity(double goialLat, double goialLon,
            String address) {

    }

    /**
     * Formats epoch milliseconds as "yyyy-MM-dd HH:mm" in the default time zone; 0 ms gives
     * "1970-01-01 00:00" when that zone is UTC.
     */
    public static String getCurrentFormat(long millSecond) {
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date currentTime = new Date(millSecond);
        return formatter.format(currentTime);
    }

    /**
     * Adds the user, app, device and sender fields to the given map and returns that same map,
     * overwriting any of these keys already present; a null map is replaced by a new one.
     */
    public Map createReqData(Map<String, String> data) {

        if (data == null) {
            data = new HashMap<String, String>();
        }

        data.put("UserId", mUserId);
        data.put("AppId", "YOUR_FINDPHONE_APP_ID");
        data.put("DeviceId", currentOperationID);
        // Sender identifies this phone, while DeviceId identifies the device whose trace is asked
        // for.
        data.put("Sender", SystemUtils.getDeviceId(getApplicationContext()));
        return data;
    }
    
    /**
     * Assigned in initView; the handler hides it once the first result arrives.
     */
    View layoutLoadingProgress = null;
    
    Handler mHandler = new Handler()

    {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HANDLER_MSG_REFRESH_VIEW) {
                // refreshView runs before the visibility switch, so the adapter already holds the
                // new data when the list is shown.
                refreshView();
                layoutLoadingProgress.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                // When the list is null, no toggling happens and the list stays visible as set
                // just above.
                if (mLocationsFromServer != null) {
                    // An empty result shows the no-history layout in place of the list; a
                    // non-empty one does the reverse.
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
                                && mHaveNoHistoryTraceLayout.getVisibility() == View.VISIBLE)
                        {
                            mHaveNoHistoryTraceLayout.setVisibility(View.GONE);
                        }

                        if (mListView != null && mListView.getVisibility() != View.VISIBLE) {
                            mListView.setVisibility(View.VISIBLE);
                        }
                    }
                }

            }
        }
    };

    /**
     * Reads the outer activity's mLocationsFromServer on each call, so swapping that field and
     * calling notifyDataSetChanged is all it takes to show new data.
     */
    public class TraceLocationAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        private Context context;

        public TraceLocationAdapter(Context context) {
            this.context = context;
            this.mInflater = LayoutInflater.from(context);
        }

        class DeviceViewHolder {
            public TextView addrTv;

            public TextView addrDate1;
        }

        @Override
        public int getCount() {
            // A null or empty list gives zero rows.
            if (mLocationsFromServer != null && mLocationsFromServer.size() > 0) {
                return mLocationsFromServer.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            // Returns the row position, not the location bean.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            DeviceViewHolder viewHolder;
            // New rows are inflated once and their text views cached in a holder; recycled rows
            // reuse the holder from the tag.
            if (convertView == null) {
                viewHolder = new DeviceViewHolder();
                convertView = mInflater
                        .inflate(R.layout.security_find_phone_trace_item_layout, null);
                viewHolder.addrTv = (TextView) convertView
                        .findViewById(R.id.trace_location_addr_tv);

                viewHolder.addrDate1 = (TextView) convertView
                        .findViewById(R.id.trace_location_addr_date1_tv);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (DeviceViewHolder) convertView.getTag();
            }

            // Rows whose bean is null keep whatever text the recycled view held before.
            if (mLocationsFromServer != null && mLocationsFromServer.size() > 0
                    && mLocationsFromServer.get(position) != null) {
                String addrStr = mLocationsFromServer.get(position).address;

                viewHolder.addrTv.setText(addrStr);
                
                // The bean's time is converted to epoch milliseconds with Long.valueOf before
                // being formatted for display.
                long value = Long.valueOf(mLocationsFromServer.get(position).time);
                viewHolder.addrDate1.setText(getCurrentFormat(value));
                

            }

            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });

            return convertView;
        }
    }

}
