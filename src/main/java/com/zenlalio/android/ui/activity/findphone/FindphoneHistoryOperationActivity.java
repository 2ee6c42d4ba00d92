/*
 * Shows the history of remote operations sent to one device. On creation it reads account and
 * device identifiers from the launching intent and registers a callback with the controller
 * returned by FindPhoneHomeController.getInstance. It then sends two requests tagged with this
 * activity's hashCode: one for the record count and one for the record list. CallBackListener
 * drops replies carrying any other hashCode, stores the received list and posts MSG_REFRESH_VIEW
 * to mHandler, which attaches the adapter and swaps the progress layout for the list or the
 * empty-history layout. The adapter turns each record's cmdtype and result codes into a label,
 * icon, colour and formatted date, and onDestroy drops the list and unregisters the callback.
 */
package com.zenlalio.android.ui.activity.findphone;

import android.content.Context;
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
import com.zenlalio.android.antitheft.deamon.log.Log;
import com.zenlalio.android.antitheft.deamon.parser.RccResultParser;
import com.zenlalio.android.antitheft.deamon.rcc.bean.OperationRecordBean;
import com.zenlalio.android.antitheft.deamon.rcc.bean.RccResultBean;
import com.zenlalio.android.antitheft.deamon.rcc.controller.FindPhoneHomeController;
import com.zenlalio.android.antitheft.deamon.rcc.controller.SyncScreenCallback;
import com.zenlalio.android.antitheft.util.CustomListView;
import com.zenlalio.android.antitheft.util.ZipAndStorageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FindphoneHistoryOperationActivity extends BaseActivity {
    
    private static final int CMD_TYPE_SEND_MSG = 4;
    private static final int CMD_TYPE_RING = 6;
    private static final int CMD_TYPE_CLEAR_DATA = 3;
    private static final int CMD_TYPE_TAKE_PHOTO = 7;
    private static final int CMD_TYPE_ENTER_GUARD = 10;
    private static final int CMD_TYPE_SET_TRACE_STATUS = 11;
    private static final int CMD_TYPE_SET_TRACE_FREQUENCE = 13;
    
    CustomListView          mListView;
    OperationRecordsListAdapter             mAdapter;
    /**
     * Read directly by the adapter and by refreshView. onOperationResult replaces it by reference,
     * so it may become null if a reply delivers null. onDestroy clears it and sets it to null.
     */
    private List<OperationRecordBean> mRecordsInfos;
    private String mOperationSecureId = null;
    private String mSenderDeviceId = null;
    private String mUserId = null;
    private String mSessionId = null;
    private String mAppId = null;
    /**
     * Set only from the count field of a request-9 reply whose rtncode is "0"; stays 0 until such
     * a reply arrives.
     */
    private int mRecordsCount;
    private String mDeviceName = null;
    private static final String TAG = "FindphoneHistoryOperationActivity";
    /**
     * Registered in initData and unregistered in onDestroy. The controller is reached through
     * getInstance with the application context rather than this activity, so the registration has
     * to be undone explicitly.
     */
    private CallBackListener mcallBackListerner;
    private ProgressBar  mMoreProgressBar;
    View layoutHistoryOperProgress = null;
    private View mHaveNoHistoryOperLayout;
    private TextView mDeviceNameTv;
    /**
     * Created once in onCreate and passed to the parser on every onSendReqResult call, so it must
     * exist before the first reply arrives.
     */
    private RccResultBean rccResultBean = null;
    /**
     * The only what-value mHandler acts on; messages with any other value are passed to the
     * superclass and otherwise ignored.
     */
    public static final int MSG_REFRESH_VIEW = 5;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseContentView(R.layout.security_find_phone_history_operation);
        setActionBarTitle(R.string.security_title_find_phone_history_operation);
        Log.i(TAG, "========================FindphoneHistoryOperationActivity onCreate==============");
        rccResultBean = new RccResultBean();
        // initView must run first because initData writes the device name into mDeviceNameTv,
        // which initView looks up.
        initView();
        initData();
    }
    
    public void initView() {
        mDeviceNameTv = (TextView)findViewById(R.id.security_findphone_operation_records_device_name);
        mListView = (CustomListView) findViewById(R.id.security_findphone_operation_records_listview);
        mHaveNoHistoryOperLayout = findViewById(R.id.security_find_phone_hava_no_data_histroy_oper_layout);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                
            }
        });
        layoutHistoryOperProgress = findViewById(R.id.security_find_phone_operation_records_progressbar_layout);
        // Starts in the loading state: the progress layout is visible and the list hidden until
        // the first MSG_REFRESH_VIEW.
        layoutHistoryOperProgress.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
    }
    
    private void initData() {
        // The launching intent must carry extras; with none, getExtras returns null and the next
        // line throws. A missing key only leaves the matching field null.
        Bundle msgData = getIntent().getExtras();
        mOperationSecureId = msgData.getString("secureId");
        mSenderDeviceId = msgData.getString("Sender");
        mUserId = msgData.getString("UserId");
        mSessionId = msgData.getString("SessionId");
        mAppId = msgData.getString("AppId");
        mDeviceName = msgData.getString("deviceName");
        mDeviceNameTv.setText(mDeviceName);
        mRecordsInfos = new ArrayList<OperationRecordBean>();
        mcallBackListerner = new CallBackListener();
        // The callback is registered before either request is sent, so replies to both can reach
        // this activity.
        FindPhoneHomeController.getInstance(getApplicationContext()).
                registerScreenCallback(mcallBackListerner);
        Map<String, String> paramsCount = new HashMap<String, String>();
        paramsCount.put("uid", mUserId);
        paramsCount.put("sid", mSessionId);
        paramsCount.put("secureid", mOperationSecureId);
        // Request 9 returns the number of operation records
        FindPhoneHomeController.getInstance(getApplicationContext()).sendFindPhoneReq(hashCode(),
                9,
                paramsCount);
        // Sent straight after the count request without waiting for its reply; the list display
        // never reads mRecordsCount.
        resetFindPhoneShownedData(18);
    }

    // Requests all operation records as a single page; the argument is not used
    public void resetFindPhoneShownedData(int page_count) {
        Map<String, String> params = new HashMap<String, String>();
        // The request is only sent while the list exists, that is, after initData and before
        // onDestroy sets it to null.
        if(mRecordsInfos != null) {
            // The paging values go out as strings, for example page_count=1000 and page_num=0.
            int resultSize = 1000;
            int currentPage = 0;
            params.put("page_count", resultSize + "");
            params.put("page_num", currentPage + "");
            params.put("uid", mUserId);
            params.put("secureid", mOperationSecureId);
            params.put("sid", mSessionId);
            // Request type 6 is tagged with this activity's hashCode, the same value both
            // callbacks compare against.
            FindPhoneHomeController.getInstance(getApplicationContext()).sendFindPhoneReq(hashCode(),
                    6, params);
        }
    }
    
    /**
     * Handler() binds to the looper of the thread that constructs the activity, so view updates
     * posted from the callback run on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == MSG_REFRESH_VIEW) {
                // The adapter is built lazily on the first refresh, so it is attached only once a
                // reply has arrived; later refreshes only notify it.
                if(mAdapter == null) {
                    mAdapter = new OperationRecordsListAdapter(
                            FindphoneHistoryOperationActivity.this);
                    mListView.setAdapter(mAdapter);
                }
                mAdapter.notifyDataSetChanged();
                mListView.finishLoading();
                layoutHistoryOperProgress.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                // Runs after the list has been made visible and hides it again when the list is
                // null or empty.
                refreshView();
            }
        }
        
    };

    /**
     * Reads the outer mRecordsInfos rather than a copy of its own, so a list swapped in by the
     * callback is seen on the next getCount after notifyDataSetChanged.
     */
    public class OperationRecordsListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private Context context;

        public OperationRecordsListAdapter(Context context) {
            this.context = context;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Null-safe: a null or empty list gives 0 rows, so getView is never asked for a row of
            // a missing list.
            return (mRecordsInfos != null && mRecordsInfos.size() > 0) ? mRecordsInfos.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns the boxed position, not the record; callers that need the record must index
            // mRecordsInfos themselves.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            DeviceViewHolder holder;
            if(mMoreProgressBar != null && mMoreProgressBar.getVisibility() == View.VISIBLE) {
                mMoreProgressBar.setVisibility(View.GONE);
            }
            String recordContent = mRecordsInfos.get(position).content;
            if (view == null) {
                holder = new DeviceViewHolder();
                // Inflated with a null parent, so the item layout's own layout parameters are not
                // applied against the list.
                view = mInflater.inflate(R.layout.security_find_phone_records_havecontent_item, null);
                holder.contentTv = (TextView) view.findViewById(R.id.security_operate_message_tv);
                holder.resultMsgTv = (TextView) view.findViewById(R.id.security_operate_type_result_tv);
                holder.logoImageView = (ImageView) view.findViewById(R.id.security_findphone_operation_records_logo);
                holder.operateDateTv = (TextView) view.findViewById(R.id.security_operate_date_tv);
                view.setTag(holder);
            } else {
                holder = (DeviceViewHolder) view.getTag();
            }
            // INVISIBLE rather than GONE, so a row with empty content keeps the same height as the
            // others.
            if (recordContent == null || TextUtils.isEmpty(recordContent)) {
                holder.contentTv.setVisibility(View.INVISIBLE);
            } else {
                holder.contentTv.setVisibility(View.VISIBLE);
            }
            String resultMessageStr = null;
            OperationRecordBean operationRecord = mRecordsInfos.get(position);
            String operationSuccess = getString(R.string.security_findphone_result_execute_success);
            String operationFailed = getString(R.string.security_findphone_result_execute_failed);
            // The icon is cleared on every bind, so a recycled row whose cmdtype matches no branch
            // below shows no icon instead of the previous row's.
            if(holder.logoImageView != null) {
                holder.logoImageView.setImageDrawable(null);
            }
            // Both result and cmdtype must be non-empty; otherwise the label stays null and
            // setText(null) shows an empty result line.
            if(operationRecord.result != null && !TextUtils.isEmpty(operationRecord.result) 
                    && operationRecord.cmdtype != null && !TextUtils.isEmpty(operationRecord.cmdtype)) {
                String cmdType = "" + operationRecord.cmdtype;
                String resultStr = operationRecord.result;                
                // The four checks are independent ifs, but cmdType holds a single value, so at
                // most one applies. For example, cmdtype "6" with result "0" gives the ring label
                // with the success text appended directly and the diabolo icon, while result "1"
                // gives the ring label with the failed text.
                if("4".equals(cmdType)) {
                    if("0".equals(resultStr)) {
                        resultMessageStr = getString(R.string.security_findphone_type_send_msg)
                                + operationSuccess;
                    } else {
                        resultMessageStr = getString(R.string.security_findphone_type_send_msg) + operationFailed;
                    }
                    if(holder.logoImageView != null) {
                        holder.logoImageView.setImageResource(R.drawable.security_find_phone_send_sms);
                    }
                } 
                if("6".equals(cmdType)) {
                    if("0".equals(resultStr)) {
                        resultMessageStr = getString(R.string.security_findphone_type_ring)
                                + operationSuccess;
                    } else {
                        resultMessageStr = getString(R.string.security_findphone_type_ring) + operationFailed;
                    }
                    if(holder.logoImageView != null) {
                        holder.logoImageView.setImageResource(R.drawable.security_find_phone_diabolo);
                    }
                } 
                if("3".equals(cmdType)) {
                    if("0".equals(resultStr)) {
                        resultMessageStr = getString(R.string.security_findphone_type_clear_data)
                                + operationSuccess;
                    } else {
                        resultMessageStr = getString(R.string.security_findphone_type_clear_data)
                                + operationFailed;
                    }
                    if(holder.logoImageView != null) {
                        holder.logoImageView.setImageResource(R.drawable.security_find_phone_clean_info);
                    }
                } 
                if("7".equals(cmdType)) {
                    if("0".equals(resultStr)) {
                        resultMessageStr = getString(R.string.security_telecontrol_takephone_manual)
                                + operationSuccess;
                    } else  {
                        resultMessageStr = getString(R.string.security_telecontrol_takephone_manual)
                                + operationFailed;
                    } 
                    if(holder.logoImageView != null) {
                        holder.logoImageView.setImageResource(R.drawable.security_find_phone_takephone_manual);
                    }
                }                 
            } 
            // The colour is picked from the suffix of the label, and the failed text is tested
            // before the success text.
            if(resultMessageStr != null && resultMessageStr.endsWith(operationFailed)) {
                holder.resultMsgTv.setTextColor(getResources().getColor(R.color.security_find_phone_operfail_text_color));
            } else if(resultMessageStr != null && resultMessageStr.endsWith(operationSuccess)) {
                holder.resultMsgTv.setTextColor(getResources().getColor(R.color.security_find_phone_opersuss_text_color));
            }
            holder.resultMsgTv.setText(resultMessageStr);
            // exec_date must be a decimal long string; a null or non-numeric value makes
            // Long.parseLong throw NumberFormatException and the row fails to bind.
            String recordTimeStr = ZipAndStorageUtils.formatTime(Long.parseLong(mRecordsInfos
                    .get(position).exec_date));
            holder.operateDateTv.setText(recordTimeStr);
            // Text is only set when content is non-null. A row with null content was already made
            // invisible above, so any leftover text from a recycled view is not shown.
            if (holder.contentTv != null && recordContent != null) {
                holder.contentTv.setText(recordContent);
            }
            return view;
        }

        /**
         * Caches the four child lookups of each inflated row; the holder is stored with setTag and
         * read back when the row is recycled.
         */
        class DeviceViewHolder {
            public ImageView logoImageView;
            public TextView resultMsgTv;
            public TextView operateDateTv;
            public TextView contentTv;
        }
    };
    
    /**
     * Replies are matched to this activity by comparing the hashCode sent with each request; any
     * other value is logged and the reply is dropped.
     */
    private class CallBackListener extends SyncScreenCallback {
        public void onOperationResult(int hashCode, List operationRecords, 
                int flag) {
            if(FindphoneHistoryOperationActivity.this.hashCode() != hashCode) {
                Log.i(TAG, "onOperationResult this hashcode is not equal return hashCode"
                        + "this.hashCode() = " + FindphoneHistoryOperationActivity.this.hashCode() 
                        + hashCode);
                return; 
            }
            if(operationRecords != null) {
                Log.i(TAG, "operation req result records size : " + operationRecords.size());
            } 
            // The list is replaced by reference and may be null; getCount and refreshView both
            // treat null as an empty history.
            mRecordsInfos = operationRecords;
            // The view work is posted to mHandler rather than done here, so it runs on the
            // handler's thread whatever thread delivers this callback.
            Message msg = mHandler.obtainMessage();
            msg.what = FindphoneHistoryOperationActivity.MSG_REFRESH_VIEW;
            msg.sendToTarget();
        }
        
        public void onSendReqResult(int hashCode, String result, int cmdType, int flag) {
            if(FindphoneHistoryOperationActivity.this.hashCode() != hashCode) {
                Log.i(TAG, "onOperationResult this hashcode is not equal return hashCode"
                        + "this.hashCode() = " + FindphoneHistoryOperationActivity.this.hashCode() 
                        + hashCode);
                return; 
            }
            // The parser fills the shared rccResultBean from the raw result string; rtncode,
            // rtnmsg and count are then read from that bean.
            RccResultParser.createRccResultParser().parserCommonResult("PhoneTeleControlActivity.class at onSendReqResult", rccResultBean, result);
            Log.i(TAG, "onSendReqResult:rtncode=" + rccResultBean.rtncode + ";rtnmsg=" + rccResultBean.rtnmsg);
            // Only a reply to command 9 with rtncode "0" updates the count. For example, count
            // "12" sets mRecordsCount to 12. An empty count leaves it unchanged, and a non-numeric
            // count makes parseInt throw.
            if (cmdType == 9 && 
                    "0".equals(rccResultBean.rtncode)) {
                if (rccResultBean.count != null && !TextUtils.isEmpty(rccResultBean.count)) {
                    mRecordsCount = Integer.parseInt(rccResultBean.count);
                }
                Log.i(TAG, "historyOperationCount= " + mRecordsCount);
            }
        }
    }
    
    /**
     * Also rewrites the device name, so the header matches the intent extra after each refresh.
     */
    public void refreshView() {
        mDeviceNameTv.setText(mDeviceName);
        // Visibility follows the loaded list; while it is null or empty the empty-history layout
        // is shown.
        if(mRecordsInfos == null || mRecordsInfos.isEmpty()) {
            if(mHaveNoHistoryOperLayout != null && mHaveNoHistoryOperLayout.getVisibility() != View.VISIBLE) {
                mHaveNoHistoryOperLayout.setVisibility(View.VISIBLE);
            }
            if(mListView != null && mListView.getVisibility() == View.VISIBLE) {
                mListView.setVisibility(View.GONE);
            }            
        } else {
            if(mHaveNoHistoryOperLayout != null && mHaveNoHistoryOperLayout.getVisibility() == View.VISIBLE) {
                mHaveNoHistoryOperLayout.setVisibility(View.GONE);
            }
            if(mListView != null && mListView.getVisibility() != View.VISIBLE) {
                mListView.setVisibility(View.VISIBLE);
            }
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing and then nulling the list means any later getCount returns 0.
        if(mRecordsInfos != null) {
            mRecordsInfos.clear();
            mRecordsInfos = null;
        }
        // Unregistering stops the controller from delivering replies to this finished activity.
        if(mcallBackListerner != null) {
            FindPhoneHomeController.getInstance(getApplicationContext()).
            unRegisterScreenCallback(mcallBackListerner);
        }
    }

    /**
     * Builds a "label result" string with a space between the parts, unlike getView, which joins
     * them directly. The icon is set only when imageView is non-null. An unrecognised cmdType
     * returns null and leaves the image untouched. For example, cmdType "10" with result "2" gives
     * the enter-guard label, a space and the psw_incorrect text, and sets the security_mode icon.
     */
    public String getResultMessage(String cmdType, String result, ImageView imageView){
        String operationSuccess = getString(R.string.security_findphone_result_execute_success);
        String operationFailed = getString(R.string.security_findphone_result_execute_failed);
        String resultStr = null;
        String resultMessageStr = null;
        // This default ("0" for success, anything else for failed) is used as-is for cmdTypes 4,
        // 6, 3, 11 and 13; types 7 and 10 overwrite it with their own mapping.
        if("0".equals(result)) {
            resultStr = operationSuccess;
        } else  {
            Log.i(TAG, "getResultMessage cmdType = " + cmdType + " result = " + result);
            resultStr = operationFailed;
        }
        if("7".equals(cmdType)) {
            String resultMessage = getString(R.string.security_findphone_type_take_photo);
            // For cmdType 7, result "10" selects the not_support_takephoto text instead of the
            // generic failed text.
            if("10".equals(result)) {
                resultStr = getString(R.string.security_findphone_result_not_support_takephoto);
            } else if("0".equals(result)) {
                resultStr = operationSuccess;
            } else  {
                Log.i(TAG, "getResultMessage cmdType = " + cmdType + " result = " + result);
                resultStr = operationFailed;
            }
            resultMessageStr = resultMessage + " " + resultStr;
            if(imageView != null) {
                imageView.setImageResource(R.drawable.security_find_phone_takephone_manual);
            } 
        } else if("4".equals(cmdType)) {
            String resultMessage = getString(R.string.security_findphone_type_send_msg);
            resultMessageStr = resultMessage + " " + resultStr;
            if(imageView != null) {
                imageView.setImageResource(R.drawable.security_find_phone_send_sms);
            } 
        } else if("6".equals(cmdType)) {
            String resultMessage = getString(R.string.security_findphone_type_ring);
            resultMessageStr = resultMessage + " " + resultStr;
            if(imageView != null) {
                imageView.setImageResource(R.drawable.security_find_phone_diabolo);
            } 
        } else if("10".equals(cmdType)) {
            // For cmdType 10, results "0" to "3" each map to their own text and anything else
            // falls back to the failed text, logged as an error.
            String resultMessage = getString(R.string.security_findphone_type_enter_guard);
            if("0".equals(result)) {
                resultStr = getString(R.string.security_findphone_result_execute_success);
            } else if("1".equals(result)) {
                resultStr = getString(R.string.security_findphone_result_guard_not_opened);
            } else if("2".equals(result)) {
                resultStr = getString(R.string.security_findphone_result_psw_incorrect);
            } else if("3".equals(result)) {
                resultStr = getString(R.string.security_findphone_result_nonsupport_guard);
            } else  {
                Log.e(TAG, "CMD_TYPE_ENTER_GUARD result = " + result);
                resultStr = getString(R.string.security_findphone_result_execute_failed);
            }
            resultMessageStr = resultMessage + " " + resultStr;
            if(imageView != null) {
                imageView.setImageResource(R.drawable.security_find_phone_security_mode);
            } 
        } else if("3".equals(cmdType)) {
            String resultMessage = getString(R.string.security_findphone_type_clear_data);
            resultMessageStr = resultMessage + " " + resultStr;
            if(imageView != null) {
                imageView.setImageResource(R.drawable.security_find_phone_clean_info);
            } 
        } else if("11".equals(cmdType)) {
            String resultMessage = getString(R.string.security_findphone_type_set_trace_status);
            resultMessageStr = resultMessage + " " + resultStr;
        } else if("13".equals(cmdType)) {
            String resultMessage = getString(R.string.security_findphone_type_set_trace_frequence);
            resultMessageStr = resultMessage + " " + resultStr;
        }
        return resultMessageStr;
    }
}
