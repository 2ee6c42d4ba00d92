/*
 * Lists the remote commands recorded for one device, loading them from a server-side list in pages
 * of 10. onCreate builds the views and then initData registers this activity with
 * HomeSyncController, sends the first page request through sendFindPhoneReq and shows a progress
 * dialog. Record pages arrive through onFindPhoneOperationRecordResult, which merges them into
 * mRecordsInfos and posts MSG_REFRESH_VIEW to mHandler. The handler attaches the adapter on the
 * first refresh, ends the load-more state and the dialog, and switches between the list and the
 * empty message. Scrolling to the end runs RecordsOnLoadMoreListener, which either requests the
 * next page or just posts another refresh.
 */
package com.zalrelor.android.findphone.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.coolwind.R;
import com.zenlalio.android.antitheft.util.CustomListView;
import com.zalrelor.android.sync.view.biz.HomeSyncController;
import com.gallavio.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OperationRecordActivity extends BaseFindPhoneActivity implements View.OnClickListener {

    private static final String TAG = "OperationRecordActivity";
    private TextView mDeviceNameTv;
    private TextView mHaveNoRecordsTv;
    private CustomListView mListView;
    private ProgressBar mMoreProgressBar;

    private OperationRecordsListAdapter mAdapter;
    public static final int MSG_REFRESH_VIEW = 5;
    /**
     * Accumulated record maps in arrival order; the adapter reads the keys "content",
     * "readStatus", "cmdType", "result" and "execDate" from each.
     */
    private List<Map> mRecordsInfos;
    /**
     * Total record count passed in the "recordsCount" intent extra, defaulting to 0; paging caps
     * and the empty-view choice compare against it rather than against what has loaded.
     */
    private int mRecordsCount;
    private TextView mSyncTitle;
    private View backButton;

    /**
     * Codes matched against each record's "cmdType" in getResultMessage to pick the label and
     * icon.
     */
    private static final int CMD_TYPE_TAKE_PHOTO = 7;
    private static final int CMD_TYPE_SEND_MSG = 4;
    private static final int CMD_TYPE_RING = 6;
    private static final int CMD_TYPE_ENTER_GUARD = 10;
    private static final int CMD_TYPE_CLEAR_DATA = 3;
    private static final int CMD_TYPE_SET_TRACE_STATUS = 11;
    private static final int CMD_TYPE_SET_TRACE_FREQUENCE = 13;

    /**
     * The no-argument Handler binds to the looper of the thread constructing the activity, so
     * refreshes posted from result callbacks run there.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            /* Get action code */
            int action = msg.what;
            switch (action) {

                // The adapter is created only on the first refresh, so the list stays without an
                // adapter until some result arrives; later refreshes only notify it.
                case MSG_REFRESH_VIEW:
                    if (mAdapter == null) {
                        mAdapter = new OperationRecordsListAdapter(OperationRecordActivity.this);
                        mListView.setAdapter(mAdapter);
                    }
                    mAdapter.notifyDataSetChanged();
                    // Ends the list's loading state whether the refresh came from new data or from
                    // a load-more call that found nothing left to fetch.
                    mListView.onLoadMoreComplete();
                    hideProgressDialog();
                    refreshView();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The layout must be set before initView, because every findViewById there depends on it.
        setBaseContentView(R.layout.sync_findphone_operation_records_layout);

        initView();
        initData();
    }

    @Override
    public void initView() {

        backButton = findTitleLeftView();
        backButton.setOnClickListener(this);
        // syncTitle belongs to the base activity; it is looked up here only when the base has not
        // already set it.
        if (syncTitle == null) {
            syncTitle = (TextView) findTitleAbsMiddleView();
        }
        syncTitle.setText(getString(R.string.find_coolpad_operation_records));
        mDeviceNameTv = (TextView) findViewById(R.id.findphone_operation_records_device_name);
        mHaveNoRecordsTv = (TextView) findViewById(R.id.findphone_have_no_records_tv);
        mListView = (CustomListView) findViewById(R.id.findphone_operation_records_listview);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

    }

    private void initData() {

        Intent intent = getIntent();
        mRecordsCount = intent.getIntExtra("recordsCount", 0);
        mRecordsInfos = new ArrayList<Map>();
        // Registration lets the record and new-result callbacks reach this activity; onDestroy
        // undoes it.
        HomeSyncController.getInstance(this).registerScreenCallback(this);
        resetFindPhoneShownedData(1);
        // The dialog stays up until the first MSG_REFRESH_VIEW calls hideProgressDialog.
        showProgressDialog(this, getString(R.string.findphone_is_loading_records));
    }

    public void resetFindPhoneShownedData(int type) {

        HashMap<String, String> data = new HashMap<String, String>();

        // Adding 9 to the loaded count and capping it at the total gives the zero-based page
        // holding the next record. For a total of 25: 0 loaded gives 9, page 0; 10 loaded gives
        // 19, page 1; 20 loaded gives 29, capped to 25, page 2.
        int nextInfoSize = mRecordsInfos.size() + 9;
        if (nextInfoSize > mRecordsCount) {
            nextInfoSize = mRecordsCount;
        }
        int nextPageNum = nextInfoSize / 10;
        if (mRecordsInfos != null) {
            data.put("PageNum", "" + nextPageNum);
            data.put("PageCount", "" + 10);
            // Request type 6 carries the page number and the fixed page size of 10 as strings.
            sendFindPhoneReq(6, createReqData(data));
        }
    }

    public void refreshView() {

        mDeviceNameTv.setText(mDeviceName);
        // The empty message depends only on the total from the intent, so a nonzero total shows
        // the list even before any page has loaded.
        if (mRecordsCount == 0) {
            if (mHaveNoRecordsTv != null && mHaveNoRecordsTv.getVisibility() != View.VISIBLE) {
                mHaveNoRecordsTv.setVisibility(View.VISIBLE);
            }
            if (mListView != null && mListView.getVisibility() == View.VISIBLE) {
                mListView.setVisibility(View.GONE);
            }
        } else {
            if (mHaveNoRecordsTv != null && mHaveNoRecordsTv.getVisibility() == View.VISIBLE) {
                mHaveNoRecordsTv.setVisibility(View.GONE);
            }
            if (mListView != null && mListView.getVisibility() != View.VISIBLE) {
                mListView.setVisibility(View.VISIBLE);
            }
        }
        // Load-more is turned on once the list's item count minus 2 exceeds its visible child
        // views. For example, a count of 12 with 8 children gives 10 > 8. A new listener is
        // attached on every refresh that passes this test.
        if (mListView != null && mListView.getCount() - 2 > mListView.getChildCount()) {
            mListView.setCanLoadMore(true);
            mListView.setOnLoadListener(new RecordsOnLoadMoreListener());
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        HomeSyncController.getInstance(this).unregisterScreenCallback(this);
        // Once the list is nulled, the adapter's getCount returns 0 instead of failing.
        if (mRecordsInfos != null) {
            mRecordsInfos.clear();
            mRecordsInfos = null;
        }
    }

    /**
     * Builds "<command label> <result label>" and, when indicateView is not null, sets the
     * command's icon. The default result label treats any nonzero result as success and 0 as
     * failure. Take-photo and enter-guard replace it with their own mapping, and enter-guard
     * treats 0 as success. For example, cmdType 10 with result 2 gives the enter-guard label plus
     * the incorrect-password text. An unmatched cmdType returns null.
     */
    public String getResultMessage(int cmdType, int result, ImageView indicateView) {

        String finalMessage = null;
        String strCmdType = null;
        String strRusult = null;

        if (result != 0) {
            strRusult = getString(R.string.findphone_result_execute_success);
        } else {
            Log.info(TAG, "getResultMessage cmdType = " + cmdType + " result = " + result);
            strRusult = getString(R.string.findphone_result_execute_failed);
        }

        switch (cmdType) {

            case CMD_TYPE_TAKE_PHOTO:
                strCmdType = getString(R.string.findphone_type_take_photo);

                if (result == 10) {
                    strRusult = getString(R.string.findphone_result_not_support_takephoto);
                } else if (result == 1) {
                    strRusult = getString(R.string.findphone_result_execute_success);
                } else {
                    Log.info(TAG, "getResultMessage cmdType = " + cmdType + " result = " + result);
                    strRusult = getString(R.string.findphone_result_execute_failed);
                }
                finalMessage = strCmdType + " " + strRusult;
                if (indicateView != null) {
                    indicateView.setImageResource(R.drawable.sync_findphone_record_picture);
                }
                break;

            case CMD_TYPE_SEND_MSG:
                strCmdType = getString(R.string.findphone_type_send_msg);
                finalMessage = strCmdType + " " + strRusult;
                if (indicateView != null) {
                    indicateView.setImageResource(R.drawable.sync_findphone_record_info);
                }
                break;

            case CMD_TYPE_RING:
                strCmdType = getString(R.string.findphone_type_ring);
                finalMessage = strCmdType + " " + strRusult;
                if (indicateView != null) {
                    indicateView.setImageResource(R.drawable.sync_findphone_record_ring);
                }
                break;

            case CMD_TYPE_ENTER_GUARD:
                strCmdType = getString(R.string.findphone_type_enter_guard);

                if (result == 0) {
                    strRusult = getString(R.string.findphone_result_execute_success);
                } else if (result == 1) {
                    strRusult = getString(R.string.findphone_result_guard_not_opened);
                } else if (result == 2) {
                    strRusult = getString(R.string.findphone_result_psw_incorrect);
                } else if (result == 3) {
                    strRusult = getString(R.string.findphone_result_nonsupport_guard);
                } else {
                    Log.error(TAG, "CMD_TYPE_ENTER_GUARD result = " + result);
                    strRusult = getString(R.string.findphone_result_execute_failed);
                }
                finalMessage = strCmdType + " " + strRusult;
                if (indicateView != null) {
                    indicateView.setImageResource(R.drawable.sync_findphone_record_lock);
                }
                break;

            case CMD_TYPE_CLEAR_DATA:
                strCmdType = getString(R.string.findphone_type_clear_data);
                finalMessage = strCmdType + " " + strRusult;
                if (indicateView != null) {
                    indicateView.setImageResource(R.drawable.sync_findphone_record_delete);
                }
                break;

            // The two trace types set no icon, so the row keeps the icon from its freshly inflated
            // layout.
            case CMD_TYPE_SET_TRACE_STATUS:
                strCmdType = getString(R.string.findphone_type_set_trace_status);
                finalMessage = strCmdType + " " + strRusult;
                break;

            case CMD_TYPE_SET_TRACE_FREQUENCE:
                strCmdType = getString(R.string.findphone_type_set_trace_frequence);
                finalMessage = strCmdType + " " + strRusult;
                break;
        }

        return finalMessage;
    }

    @Override
    public void onFindPhoneNewResult(String deviceId, int resultType) {

        // A new result re-requests the page computed from the current loaded count; the
        // deduplication in onFindPhoneOperationRecordResult stops repeated records from being
        // added twice.
        resetFindPhoneShownedData(resultType);
    }

    public boolean isLegalCmdType(int cmdType) {

        return cmdType == CMD_TYPE_TAKE_PHOTO || cmdType == CMD_TYPE_SEND_MSG || cmdType == CMD_TYPE_RING
                || cmdType == CMD_TYPE_ENTER_GUARD || cmdType == CMD_TYPE_CLEAR_DATA;
    }

    /**
     * Registered from refreshView; each call either fetches one more page or only ends the load
     * state.
     */
    public class RecordsOnLoadMoreListener implements CustomListView.OnLoadMoreListener {

        @Override
        public void onLoadMore() {

            HashMap<String, String> data = new HashMap<String, String>();

            // When every record is already loaded, no request is sent; a refresh is posted only
            // to end the load. Otherwise 9 past the loaded count, capped at the total, gives the page.
            int nextInfoSize = mRecordsInfos.size() + 9;
            if (mRecordsInfos.size() >= mRecordsCount) {
                // The refresh is sent through mHandler so that onLoadMoreComplete and the view
                // updates run on the handler's thread, just as they do after real data arrives.
                Message msg = mHandler.obtainMessage();
                msg.what = MSG_REFRESH_VIEW;
                msg.sendToTarget();
            } else {
                int nextPageNum = Math.min(nextInfoSize, mRecordsCount) / 10;
                if (mRecordsInfos != null) {
                    data.put("PageNum", "" + nextPageNum);
                    data.put("PageCount", "" + 10);
                    sendFindPhoneReq(6, createReqData(data));
                }
            }
        }
    }

    @Override
    public void onFindPhoneOperationRecordResult(List<Map> infos) {

        // Merging keeps arrival order. contains relies on Map equality, meaning equal keys and
        // values, so a page fetched again adds nothing.
        super.onFindPhoneOperationRecordResult(infos);

        if (infos != null && infos.size() > 0) {
            for (int i = 0; i < infos.size(); i++) {
                if (!mRecordsInfos.contains(infos.get(i))) {
                    mRecordsInfos.add(infos.get(i));
                }
            }
        }
        // The refresh is posted even for a null or empty page, so the progress dialog and the
        // load-more state still end.
        Message msg = mHandler.obtainMessage();
        msg.what = MSG_REFRESH_VIEW;
        msg.sendToTarget();
    }

    /**
     * Each row is inflated anew from the record at its position, and convertView is never reused.
     * getItem and getItemId both return the position itself rather than the record.
     */
    public class OperationRecordsListAdapter extends BaseAdapter {

        private Context context;

        public OperationRecordsListAdapter(Context context) {

            this.context = context;
        }

        @Override
        public int getCount() {

            return mRecordsInfos != null && mRecordsInfos.size() > 0 ? mRecordsInfos.size() : 0;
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
        public View getView(int position, View convertView, ViewGroup parent) {

            if (mMoreProgressBar != null && mMoreProgressBar.getVisibility() == View.VISIBLE) {
                mMoreProgressBar.setVisibility(View.GONE);
            }

            LayoutInflater inflater = LayoutInflater.from(context);

            TextView contentTv = null;
            View contentView = null;

            // A non-empty "content" selects the layout with a message line; otherwise the layout
            // without one is used and contentTv stays null.
            String content = (String) mRecordsInfos.get(position).get("content");
            if (content != null && !TextUtils.isEmpty(content)) {
                contentView = inflater.inflate(R.layout.sync_findphone_records_havecontent_item, null);
                contentTv = (TextView) contentView.findViewById(R.id.operate_message_tv);
            } else {
                contentView = inflater.inflate(R.layout.sync_findphone_records_nocontent_item, null);
            }

            ((Integer) mRecordsInfos.get(position).get("readStatus")).intValue();

            TextView resultMsgTv = (TextView) contentView.findViewById(R.id.operate_type_result_tv);
            ImageView logoImageView = (ImageView) contentView.findViewById(R.id.findphone_operation_records_logo);
            // "cmdType" and "result" must both hold Integer values, because a missing one fails
            // when it is unboxed to the int parameters.
            resultMsgTv.setText(getResultMessage((Integer) mRecordsInfos.get(position).get("cmdType"), (Integer) mRecordsInfos
                    .get(position).get("result"), logoImageView));

            TextView operateDateTv = (TextView) contentView.findViewById(R.id.operate_date_tv);
            String date = (String) mRecordsInfos.get(position).get("execDate");
            operateDateTv.setText(date);

            // contentTv is set only for the layout that has a message line, which is the only case
            // with non-empty content.
            if (contentTv != null && content != null) {
                contentTv.setText(content);
            }
            return contentView;
        }
    }

    /**
     * Only a click on the view with id common_title_left_img closes the activity, and clicks on
     * other views are ignored; the back view from initView is expected to carry that id.
     */
    @Override
    public void onClick(View view) {

        int viewId = view.getId();
        switch (viewId) {
            case R.id.common_title_left_img:
                finish();
                break;

            default:
                break;
        }
    }
}
