/*
 * Shows the history of remote commands run on one device. It reads the target device, sender, user
 * and app IDs from the launching Intent, registers a callback with the FindPhoneHomeController
 * singleton, then sends two requests tagged with this activity's hashCode: type 9 built by
 * createReqDataOld and type 6 built by resetFindPhoneShownedData. The callback keeps only replies
 * carrying that same hashCode. A notifyType 9 string is parsed into mRecordsCount, and an
 * operation result list replaces mRecordsInfos and posts MSG_REFRESH_VIEW to mHandler. The handler
 * creates or refreshes the list adapter and lets refreshView choose between the list and the empty
 * layout, with getResultMessage turning each record into row text and an icon.
 */
package com.zenlalio.android.ui.activity.findphone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.coolwind.R;
import com.zenlalio.android.antitheft.deamon.rcc.controller.FindPhoneHomeController;
import com.zenlalio.android.antitheft.deamon.rcc.controller.SyncScreenCallback;
import com.zenlalio.android.antitheft.util.CustomListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FindphoneHistoryOperationActivityOld extends BaseActivity{
	
	/** 设备名称 TextView*/
	private TextView mDeviceNameTv;
	/** Device Operation Records*/
	CustomListView  mListView;
	OperationRecordsListAdapter mAdapter;
	
	/** 被请求操作的设备的ID*/
	private String mOperationDeviceId = null;
	/** 发起请求的设备ID*/
	private String mSenderDeviceId = null;
	private String mUserId = null;
	private String mAppId = null;
	private String mDeviceName = null;
	/**
	 * Each element is a map read by the adapter with keys content and execDate (String) and
	 * cmdType and result (Integer). The callback replaces it wholesale, and onDestroy sets it to
	 * null, which getCount treats as zero rows.
	 */
	private List<Map> mRecordsInfos;
	
	/** 操作历史Progress bar View */
	View layoutHistoryOperProgress = null;
	/** When there is no history operation records */
	private View mHaveNoHistoryOperLayout;
	
	/** Progress bar for loading more records */
	private ProgressBar mMoreProgressBar;
	
	private static final String TAG = "FindphoneHistoryOperationActivity";
	/**
	 * Command type codes as they appear in a record's cmdType; getResultMessage picks the label
	 * and icon from them.
	 */
	private static final int CMD_TYPE_SEND_MSG = 4;
	private static final int CMD_TYPE_RING = 6;
	private static final int CMD_TYPE_CLEAR_DATA = 3;
	private static final int CMD_TYPE_ENTER_GUARD = 10;
	private static final int CMD_TYPE_TAKE_PHOTO = 7;
    private static final int CMD_TYPE_SET_TRACE_STATUS = 11;
    private static final int CMD_TYPE_SET_TRACE_FREQUENCE = 13;
	
	/** Total number of operation records */
	private int mRecordsCount;
	
	/**
	 * What-code posted from the callback so the adapter and views are updated on the handler's
	 * thread rather than in the callback.
	 */
	public static final int MSG_REFRESH_VIEW = 5;
	private CallBackListener mcallBackListerner;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.security_find_phone_history_operation);
		setActionBarTitle(R.string.security_title_find_phone_history_operation);
		Log.i(TAG, "================FindphoneHistoryOperationActivity onCreate================");
		initView();
		initData();
	}
	
	/**
	 * Puts the screen in its loading state, with the progress layout shown and the list hidden
	 * until the first result reaches mHandler. It must run before initData, which writes to
	 * mDeviceNameTv.
	 */
	public void  initView(){
		mDeviceNameTv = (TextView) findViewById(R.id.security_findphone_operation_records_device_name);
		mListView = (CustomListView) findViewById(R.id.security_findphone_operation_records_listview);
		mHaveNoHistoryOperLayout = 
				findViewById(R.id.security_find_phone_hava_no_data_histroy_oper_layout);
		layoutHistoryOperProgress = findViewById(R.id.security_find_phone_operation_records_progressbar_layout);
		layoutHistoryOperProgress.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
	}
	
	/**
	 * Requires the launching Intent to carry extras; a missing key among DeviceId, Sender, UserId,
	 * AppId and deviceName leaves that field null.
	 */
	@SuppressWarnings("unchecked")
	private void initData() {
		Intent intent = getIntent();
		Bundle mBundle = intent.getExtras();
		mOperationDeviceId = mBundle.getString("DeviceId");
		mSenderDeviceId = mBundle.getString("Sender");
		mUserId = mBundle.getString("UserId");
		mAppId = mBundle.getString("AppId");
		mDeviceName = mBundle.getString("deviceName");
		mDeviceNameTv.setText(mDeviceName);
		mRecordsInfos = new ArrayList<Map>();
		mcallBackListerner = new CallBackListener();
		// Registration comes before the requests so replies tagged with this.hashCode() have a
		// listener to reach.
		FindPhoneHomeController.getInstance(this.getApplicationContext()).registerScreenCallback(mcallBackListerner);
		// Type 9 uses createReqDataOld's map; onSendReqResult parses a notifyType 9 reply into
		// mRecordsCount.
		FindPhoneHomeController.getInstance(this.getApplicationContext()).sendFindPhoneReqForOld(this.hashCode(), 9, createReqDataOld(null));
		resetFindPhoneShownedData(18);
	}
	
	/**
	 * Sends a type 6 request tagged with this activity's hashCode, with PageNum 0, PageCount 1000
	 * and the stored IDs, this time including mAppId. Nothing is sent once onDestroy has nulled
	 * mRecordsInfos.
	 */
	public void resetFindPhoneShownedData(int pageNum) {
		Map param = new HashMap();
		if (mRecordsInfos != null) {
			param.put("PageNum", "0");
			Log.i(TAG, " mRecordsInfos.size():" + mRecordsCount);
			param.put("PageCount", "1000");
			param.put("DeviceId", mOperationDeviceId);
			param.put("Sender", mSenderDeviceId);
			param.put("UserId", mUserId);
			param.put("AppId", mAppId);
			FindPhoneHomeController.getInstance(this.getApplicationContext()).sendFindPhoneReqForOld(this.hashCode(), 6, param);
		}
	}
	/**
	 * Shows either the records list or the empty layout
	 */
	public void refreshView() {
		mDeviceNameTv.setText(mDeviceName);
		// Null and empty lists are handled the same way. Each view's visibility is only changed
		// when it differs from the target state.
		if (mRecordsInfos == null || mRecordsInfos.isEmpty()) {
			if ((mHaveNoHistoryOperLayout != null) && (mHaveNoHistoryOperLayout.getVisibility() != View.VISIBLE)) {
				mHaveNoHistoryOperLayout.setVisibility(View.VISIBLE);
			}
			if ((mListView != null) && (mListView.getVisibility() == View.VISIBLE)) {
				mListView.setVisibility(View.GONE);
			}
		}
		else {
			if ((mHaveNoHistoryOperLayout != null) && (mHaveNoHistoryOperLayout.getVisibility() == View.VISIBLE)) {
				mHaveNoHistoryOperLayout.setVisibility(View.GONE);
			}
			if ((mListView != null) && (mListView.getVisibility() != View.VISIBLE)) {
				mListView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Nulling the list makes getCount return 0 and stops resetFindPhoneShownedData from
		// sending.
		if (mRecordsInfos != null) {
			mRecordsInfos.clear();
			mRecordsInfos = null;
		}

		// Pairs with the registration made in initData.
		if (mcallBackListerner!= null) {
			FindPhoneHomeController.getInstance(this.getApplicationContext()).unRegisterScreenCallback(mcallBackListerner);
		}
	}
	/**
	 * The adapter is created lazily on the first result and reused afterwards. Because it reads
	 * mRecordsInfos directly, notifyDataSetChanged alone then picks up the newly assigned list.
	 */
	private Handler mHandler = new Handler() {   
		   public void handleMessage(Message msg) {   
		      super.handleMessage(msg);
		      int msgType = msg.what;
		      switch (msgType) {
		         case MSG_REFRESH_VIEW:
		        	 if (mAdapter == null) {
						mAdapter = new OperationRecordsListAdapter(FindphoneHistoryOperationActivityOld.this);
						mListView.setAdapter(mAdapter);
					}
		        	 mAdapter.notifyDataSetChanged();
		        	 mListView.finishLoading();
		        	 
		        	 // Leaves the loading state. Setting the list visible here is not final:
		        	 // refreshView swaps it for the empty layout when the result was null or
		        	 // empty.
		        	 layoutHistoryOperProgress.setVisibility(View.GONE);
		        	 mListView.setVisibility(View.VISIBLE);
		 			refreshView();
		        	 break;
		      }
		   }   
		};   
	/**
	 * Fills the given map, or a new one when param is null, with the target, sender and user IDs.
	 * AppId is always the fixed string 20601 here, not mAppId. The same map is returned, so a
	 * caller's map is changed in place.
	 */
	public Map createReqDataOld(Map<String, String> param) {
		if (param == null) {
			param = new HashMap<String, String>();
		}
		param.put("DeviceId", mOperationDeviceId);
		param.put("Sender", mSenderDeviceId);
		param.put("UserId", mUserId);
		param.put("AppId", "20601");
		
		Log.i(TAG, "old antitheft createReqDataOld param =[deviceId: " + mOperationDeviceId + "] [sender deviceId:" + mSenderDeviceId + "] [userId : " + mUserId + "] [appId : 20601]");
		return param;
	}
	
	/**
	 * Caches a row's child views in the row's tag so recycled rows skip the findViewById lookups.
	 */
	class DeviceViewHolder {  
		public TextView contentTv;
		public TextView resultMsgTv;
		public ImageView logoImageView;
		public TextView operateDateTv;
	}
	/**
	 * Reads the outer activity's mRecordsInfos on every call, so it needs no copy of the data.
	 */
	public class OperationRecordsListAdapter extends BaseAdapter {
	    private LayoutInflater mInflater;
	    private Context mContext;  
	    
	    public OperationRecordsListAdapter(Context context) {
	    	mContext = context;
	        this.mInflater = LayoutInflater.from(context);
	    }

	    public int getCount() {
	        if (mRecordsInfos == null || mRecordsInfos.size() <= 0) {
	            return 0;
	        }
	        return mRecordsInfos.size();
	    }

	    /**
	     * Returns the position itself, not the record map.
	     */
	    public Object getItem(int position) {
	        return position;
	    }

	    public long getItemId(int position) {
	        return position;
	    }

	    public View getView(int position, View convertView, ViewGroup parent) {
			// hide the load-more progress bar
			if (mMoreProgressBar != null && mMoreProgressBar.getVisibility() == View.VISIBLE) {
				mMoreProgressBar.setVisibility(View.GONE);
			}
			
	        DeviceViewHolder holder;
	        // Position comes from getCount, so it is below mRecordsInfos.size() for the list the
	        // adapter was last notified about.
	        String content = (String) mRecordsInfos.get(position).get("content");
			if (convertView == null) {   
				holder = new DeviceViewHolder();  
				Log.i(TAG, "mRecordsInfos:" + content);
				convertView = mInflater.inflate(R.layout.security_find_phone_records_havecontent_item, null);
				holder.contentTv = (TextView)convertView.findViewById(R.id.security_operate_message_tv);
				holder.resultMsgTv = (TextView)convertView.
						findViewById(R.id.security_operate_type_result_tv);
				holder.logoImageView = (ImageView)convertView.
						findViewById(R.id.security_findphone_operation_records_logo);
				holder.operateDateTv = (TextView)convertView.
						findViewById(R.id.security_operate_date_tv);
				convertView.setTag(holder);  
			} else {   
				holder = (DeviceViewHolder) convertView.getTag();  
			}
			// INVISIBLE rather than GONE keeps the content view's space in the row layout.
			if (content == null || TextUtils.isEmpty(content)) {
				holder.contentTv.setVisibility(View.INVISIBLE);
			} else {
				holder.contentTv.setVisibility(View.VISIBLE);
			}
			// The Integer values are unboxed into getResultMessage's int parameters, so records
			// must hold non-null Integers for cmdType and result.
			String resultMsg = 
					getResultMessage((Integer)mRecordsInfos.get(position).get("cmdType"), 
							(Integer)mRecordsInfos.get(position).get("result"),
							holder.logoImageView);
			// The failure colour is chosen by matching the failed string as a suffix. For example,
			// take photo with result 0 yields the label, a space and the failed text, which ends
			// with it. A null message gets the success colour.
			if (resultMsg != null && (resultMsg.endsWith(getResources().getString(R.string.security_findphone_result_execute_failed)))) {
				holder.resultMsgTv.setTextColor(
						getResources().getColor(R.color.security_find_phone_operfail_text_color));
			}
			else {
				holder.resultMsgTv.setTextColor(
						getResources().getColor(R.color.security_find_phone_opersuss_text_color));
			}
			holder.resultMsgTv.setText(resultMsg);
			String operationDate = (String) mRecordsInfos.get(position).get("execDate");
			holder.operateDateTv.setText(operationDate);
			
			// Text is only set for non-null content. A recycled row given null content keeps its
			// old text, but the INVISIBLE state set above hides it.
			if (holder.contentTv != null && content != null) {
				holder.contentTv.setText(content);
			}
			
			return convertView;
	    }
	}
	/**
	 *  Change current operation's cmdType and result to readable string 
	 *  
	 * @return the readable string, or null for an unknown cmdType
	 */
	public String getResultMessage(int cmdType, int result,ImageView resultployImage) {
		String rsult = null;
		String resultStr = null;
		// Clears the icon first so recycled rows, and command types that set no icon such as trace
		// status and trace frequency, show none.
		if (resultployImage != null) {
			resultployImage.setImageDrawable(null);
		}
		// User-friendly show
		if (result == 0) {
			Log.i(TAG, "getResultMessage cmdType = " + cmdType + " result = " + result);
			resultStr = getString(R.string.security_findphone_result_execute_failed);
		}else {
			resultStr = getString(R.string.security_findphone_result_execute_success);
		}
		if (cmdType == CMD_TYPE_TAKE_PHOTO) {
			String strType = getString(R.string.security_findphone_type_take_photo);
			String strResult = null;
			// Take photo: 10 means not supported, 1 success, anything else failed. So result 2
			// gives label plus failed, even though the default wording would have said success.
			if(result == 10){
				strResult = getString(R.string.security_findphone_result_not_support_takephoto);
			}else if (result == 1) {
				strResult = getString(R.string.security_findphone_result_execute_success);
			}else{
				Log.i(TAG, "getResultMessage cmdType = " + cmdType + " result = " + result);
				strResult = getString(R.string.security_findphone_result_execute_failed);
			}
			
			resultStr = strType + " "
					+ strResult;
			if (resultployImage != null){
				resultployImage.setImageResource(R.drawable.security_find_phone_takephone_manual);
			}
		}else if (cmdType == CMD_TYPE_SEND_MSG) {
			resultStr = getString(R.string.security_findphone_type_send_msg) + " "
					+ resultStr;
			if (resultployImage != null){
				resultployImage.setImageResource(R.drawable.security_find_phone_send_sms);
			}
		}else if (cmdType == CMD_TYPE_RING) {
			resultStr = getString(R.string.security_findphone_type_ring) + " "
					+ resultStr;
			if (resultployImage != null){
				resultployImage.setImageResource(R.drawable.security_find_phone_diabolo);
			}
		}else if (cmdType == CMD_TYPE_ENTER_GUARD) {
			String strType = getString(R.string.security_findphone_type_enter_guard);
			// Enter guard reverses the default: 0 is success, 1 guard not opened, 2 incorrect
			// password, 3 unsupported, and anything else failed.
			if (result == 0) {
				resultStr = getString(R.string.security_findphone_result_execute_success);
			}else if (result == 1) {
				resultStr = getString(R.string.security_findphone_result_guard_not_opened);
			}else if (result == 2) {
				resultStr = getString(R.string.security_findphone_result_psw_incorrect);
			}else if (result == 3) {
				resultStr = getString(R.string.security_findphone_result_nonsupport_guard);
			}else {
				Log.e(TAG, "CMD_TYPE_ENTER_GUARD result = " + result);
				resultStr = getString(R.string.security_findphone_result_execute_failed);
			}
				
			resultStr = strType + " "
					+ resultStr;
			if (resultployImage != null){
				resultployImage.setImageResource(R.drawable.security_find_phone_security_mode);
			}
		}else if (cmdType == CMD_TYPE_CLEAR_DATA) {
			resultStr = getString(R.string.security_findphone_type_clear_data) + " "
					+ resultStr;
			if (resultployImage != null){
				resultployImage.setImageResource(R.drawable.security_find_phone_clean_info);
			}
		}else if (cmdType == CMD_TYPE_SET_TRACE_STATUS) {
			resultStr = getString(R.string.security_findphone_type_set_trace_status) + " "
					+ resultStr;
		}else if (cmdType == CMD_TYPE_SET_TRACE_FREQUENCE) {
			resultStr = getString(R.string.security_findphone_type_set_trace_frequence) + " "
					+ resultStr;
		}else {
			// unknown command type
			resultStr = null;
		}
		rsult = resultStr;
		return rsult;
	}
    
	/**
	 * Every request is tagged with this activity's hashCode, and each callback compares it with
	 * the hashcode passed in, so replies meant for other screens are dropped.
	 */
	private class CallBackListener extends SyncScreenCallback {
		public CallBackListener() {
		}
		
		@Override
		public void onOperationResult(int hashcode, List result, int retCode) {
			if (FindphoneHistoryOperationActivityOld.this.hashCode() == hashcode) {
				if (result != null) {
					Log.i(TAG, "operation req result records size : " + result.size());
				}
				// Only stores the list, which may be null, and posts to mHandler; all view work
				// happens in the handler.
				mRecordsInfos = result;
				Message message = mHandler.obtainMessage();
				message.what = MSG_REFRESH_VIEW;
				message.sendToTarget();
			}
		}
		@Override
		public void onSendReqResult(int hashCode, String data, int notifyType, int retCode) {
			if (FindphoneHistoryOperationActivityOld.this.hashCode() != hashCode) {
				Log.i(TAG, "onOperationResult this hashcode is not equal return hashCode" +
						"this.hashCode() = " + FindphoneHistoryOperationActivityOld.this.hashCode() + hashCode);
				return;
			}
			if (notifyType == 9) {
				if (data != null && !TextUtils.isEmpty(data)) {
					// Only null and empty data are screened, so any other non-numeric string makes
					// Integer.parseInt throw NumberFormatException.
					mRecordsCount = Integer.parseInt(data);
				}
			}
		}
	}
}
