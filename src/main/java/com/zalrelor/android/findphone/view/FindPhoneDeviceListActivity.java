/*
 * Shows the devices bound to the signed-in account and returns the one the user taps to the
 * calling screen as the "deviceName" and "deviceId" result extras. onCreate shows a spinner,
 * starts watching connectivity and calls getDeviceListInfo, whose UserMgr callback filters the
 * devices and posts a message. The handler then runs arrangeDeviceList, which moves the local
 * device to the top, and refreshView, which creates or notifies the adapter. The static
 * mDeviceList is the state these steps share: the callback replaces it, arrangeDeviceList reorders
 * it, the adapter reads it and onDestroy clears it.
 */
package com.zalrelor.android.findphone.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.coolwind.R;
import com.zalrelor.android.pil.DeviceInfo;
import com.zalrelor.android.pil.NetworkInfo;
import com.zalrelor.android.pil.impl.DeviceInfoImpl;
import com.zalrelor.android.pil.impl.NetworkInfoImpl;
import com.zalrelor.android.sync.provider.preferences.UserInfoPreferences;
import com.zalrelor.android.sync.util.StringUitl;
import com.selrelia.android.usermgr.client.bean.IDeviceInfo;
import com.selrelia.android.usermgr.client.bean.ILoginUserInfo;
import com.selrelia.android.usermgr.jar.UserMgr;
import com.selrelia.android.usermgr.jar.UserMgrCallback;

import java.util.ArrayList;

public class FindPhoneDeviceListActivity extends BaseFindPhoneActivity implements View.OnClickListener {
	
	private static final String TAG = "FindPhoneDeviceListActivity";

	private static final String KEY_DEVICES = "deviceslist";

	private static final String KEY_SERVERID = "serverId";

	private View backButton;

	private LinearLayout networkLayout;

	private String mCurrentDeviceId;

	private String mServerId = null;

	/**
	 * Static, so it is shared by every instance of this screen; it is swapped for a new list only
	 * when the server returns at least one device.
	 */
	private static ArrayList<IDeviceInfo> mDeviceList = new ArrayList<IDeviceInfo>();

	private AlertDialog nameDlg;

	private static final int MSG_ARRANGE_DEVICE_LIST = 0;

	private static final int MSG_REFRESH_VIRE = 1;

	private DeviceListAdapter mDeviceListAdapter;

	private Button mCheckNetWorkButton;

	private BroadcastReceiver netChangeBroadcastReceiver;

	private NetworkInfo mNetworkInfo;

	private DeviceInfo mDeviceInfo;

	private ProgressDialog checkProgressDialog;

	/**
	 * IMEI of this handset, compared with each row's imei to label the row as "me" and hide its
	 * online label.
	 */
	private String mImei;

	private ListView mListView;

	private TextView mSyncTitle;

	/**
	 * 自定义handler,处理消息:1.整理设备列表消息 2.刷新设备列表消息
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ARRANGE_DEVICE_LIST:
				arrangeDeviceList();
				break;
			case MSG_REFRESH_VIRE:
				// The adapter is made on the first refresh, so the list stays empty until the
				// device list has been fetched and arranged.
				if (mDeviceListAdapter == null) {
					mDeviceListAdapter = new DeviceListAdapter(
							FindPhoneDeviceListActivity.this);
					mListView.setAdapter(mDeviceListAdapter);
				}
				mDeviceListAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, hence before
		// setBaseContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.sync_findphone_devicelist_layout);

		backButton = findTitleLeftView();
		backButton.setOnClickListener(this);

		// The title view is looked up only if the base activity has not already set it.
		if (syncTitle == null) {
			syncTitle = (TextView) findTitleAbsMiddleView();
		}
		syncTitle.setText(getString(R.string.find_phone_device_list_title));

		this.networkLayout = (LinearLayout) findViewById(R.id.network);
		networkLayout.setBackgroundResource(R.drawable.bg_net);

		mCheckNetWorkButton = (Button) findViewById(R.id.checknet);
		mCheckNetWorkButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent settingsIntent = new Intent();
				// Opens the system wireless settings screen from the network banner.
				settingsIntent.setAction("android.settings.WIRELESS_SETTINGS");
				FindPhoneDeviceListActivity.this.startActivity(settingsIntent);
			}
		});

		UserInfoPreferences mUserInfo = new UserInfoPreferences(this,
				"userinfo");
		mServerId = mUserInfo.getString("serverId", null);

		mListView = (ListView) findViewById(R.id.listview);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Log.d(TAG, "onItemClick paramView =" + view);
			}
		});

		Intent intent = getIntent();
		// Id of the device picked earlier; the row whose imei equals it gets its radio button
		// checked.
		mCurrentDeviceId = intent.getStringExtra("currentDeviceId");

		checkProgressDialog = new ProgressDialog(this);
		checkProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		checkProgressDialog.setMessage(getString(R.string.on_getdevice_list));
		checkProgressDialog.setIndeterminate(false);
		// Back cancels the spinner but a touch outside it does not; otherwise it stays up until
		// arrangeDeviceList dismisses it.
		checkProgressDialog.setCancelable(true);
		checkProgressDialog.setCanceledOnTouchOutside(false);
		checkProgressDialog.show();

		registerNetChangeBroadcastReceiver();
		mNetworkInfo = new NetworkInfoImpl(this);
		mDeviceInfo = new DeviceInfoImpl(this);
		mImei = mDeviceInfo.getImeiFromeUserMgr();

		getDeviceListInfo();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_title_left_img: {
			finish();
			break;
		}
		default:
			break;
		}
	}

	protected void onResume() {
		super.onResume();
	}

	protected void onDestroy() {
		super.onDestroy();
		// One unregisterReceiver call removes every filter registered for the receiver, so both
		// registrations made in registerNetChangeBroadcastReceiver go away together.
		unregisterNetChangeBroadcastreceiver();
		if (checkProgressDialog != null && checkProgressDialog.isShowing()) {
			checkProgressDialog.dismiss();
			checkProgressDialog = null;
		}
		if (mDeviceList != null) {
			mDeviceList.clear();
			mDeviceList = null;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen, and the key is still passed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void registerNetChangeBroadcastReceiver() {
		netChangeBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The network banner is hidden while a network is available and shown when it is
				// not.
				if (mNetworkInfo.isAvalible()) {					
					networkLayout.setVisibility(View.GONE);
				} else {
					networkLayout.setVisibility(View.VISIBLE);
				}
			}
		};

		registerReceiver(netChangeBroadcastReceiver, new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION));
		registerReceiver(netChangeBroadcastReceiver, new IntentFilter(
				WifiManager.NETWORK_STATE_CHANGED_ACTION));
	}

	private void unregisterNetChangeBroadcastreceiver() {
		unregisterReceiver(netChangeBroadcastReceiver);
	}

	public void refreshView() {
		Message message = this.mHandler.obtainMessage();
		message.what = MSG_REFRESH_VIRE;
		this.mHandler.sendMessage(message);
	}

	/**
	 * Reads the server id again from the "userinfo" preferences and asks UserMgr for the bound
	 * devices; the answer comes back only through actionGetUserBindDevices.
	 */
	public void getDeviceListInfo() {

		UserInfoPreferences mUserInfo = new UserInfoPreferences(this,
				"userinfo");
		String strServerId = mUserInfo.getString(
				"serverId", null);

		UserMgr userMgr = UserMgr.getUserMgr(FindPhoneDeviceListActivity.this);
		userMgr.getDeviceList(strServerId, new UserMgrCallback() {

			@Override
			public void actionGetUserBindDevices(ILoginUserInfo userInfo) {

				if (userInfo != null) {
					Bundle mBundle = new Bundle();
					ArrayList<com.selrelia.android.usermgr.client.bean.IDeviceInfo> sDeviceList = new ArrayList<com.selrelia.android.usermgr.client.bean.IDeviceInfo>();
					ArrayList<com.selrelia.android.usermgr.client.bean.IDeviceInfo> devieceList = userInfo
							.getUserBindDeviceInfos();

					// A null user info or an empty device list leaves the list as it is, but a
					// message is still posted so the list is arranged and refreshed.
					if (devieceList != null && devieceList.size() > 0) {
						for (IDeviceInfo devicetemp : devieceList) {
							// Keeps only devices whose state is the string "0"; any other or null
							// state is dropped.
							if ("0".equals(devicetemp.state)) {
								sDeviceList.add(devicetemp);
							}
						}
						mDeviceList = sDeviceList;
					}
				}
				// Posted on every callback, so the spinner is dismissed even when nothing came
				// back.
				Message message = mHandler.obtainMessage();
				message.what = MSG_ARRANGE_DEVICE_LIST;
				message.obj = getString(R.string.server_operation_sucess);
				message.sendToTarget();
			}
		});
	}

	/**
	 * 整理设备列表
	 */
	public void arrangeDeviceList() {
		DeviceInfo localDeviceInfo = new DeviceInfoImpl(
				FindPhoneDeviceListActivity.this);

		// Local copy of the IMEI that shadows the field, read again from DeviceInfoImpl.
		String mImei = localDeviceInfo.getImeiFromeUserMgr();

		String device ;
		String date ;
		String deviceName;
		ArrayList<IDeviceInfo> mExtDeviceList = mDeviceList;
		if (mExtDeviceList != null && mExtDeviceList.size() > 0) {
			for (int i = 0; i < mExtDeviceList.size(); i++) {
				// Only the first match is moved. Example: for rows [A, B, C] where C's imei equals
				// this handset's, the imei, bindDate and deviceName of C and A are exchanged, so
				// row 0 shows C's values and row 2 shows A's; the objects themselves stay in
				// place.
				if (mExtDeviceList.get(i).imei != null && mExtDeviceList.get(i).imei.equals(mImei)) {
					device = mExtDeviceList.get(i).imei;
					date = mExtDeviceList.get(i).bindDate;
					deviceName = mExtDeviceList.get(i).deviceName;
					mExtDeviceList.get(i).imei = mExtDeviceList.get(0).imei;
					mExtDeviceList.get(i).bindDate = mExtDeviceList.get(0).bindDate;
					mExtDeviceList.get(i).deviceName = mExtDeviceList.get(0).deviceName;
					mExtDeviceList.get(0).imei = device;
					mExtDeviceList.get(0).bindDate = date;
					mExtDeviceList.get(0).deviceName = deviceName;
					break;
				}
			}

		}
		this.refreshView();
		if (checkProgressDialog != null && checkProgressDialog.isShowing()) {
			checkProgressDialog.dismiss();
		}
	}

	/**
	 * Row 0 is a fixed header; row n shows mDeviceList entry n-1.
	 */
	private class DeviceListAdapter extends BaseAdapter {

		private Context context;

		private LayoutInflater mInflater;
		
		DeviceListAdapter(Context context) {
			this.context = context;
			mInflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			// One more than the list size for the header, e.g. 3 devices give 4 rows; with no list
			// only the header shows.
			return mDeviceList != null ? mDeviceList.size() + 1 : 1;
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

			if (position == 0) {
				// Every row is inflated fresh; convertView is not reused.
				convertView = mInflater.inflate(
						R.layout.sync_findphone_device_fix_item, null);
				TextView tip = (TextView) convertView.findViewById(R.id.tip);
				TextView tipsecurity = (TextView) convertView
						.findViewById(R.id.tipsecurity);
				tip.setText(R.string.login_device_list);
				tipsecurity.setText(R.string.login_device_tip);
			} else {				
				if (mDeviceList.size() > 0) {
					final IDeviceInfo deviceInfo = mDeviceList.get(position - 1);
					String imeiAndMeid = deviceInfo.imei;
					String imei = null;
					String meid = null;
					if (imeiAndMeid != null) {
						// Splits "X-Y" into meid "X" and imei "Y". With no hyphen, or a hyphen in
						// the first position, both stay null.
						int index = imeiAndMeid.indexOf("-");
						if (index > 0) {
							imei = imeiAndMeid.substring(index + 1);
							meid = imeiAndMeid.substring(0, index);
						}
					}
					// A non-empty imei that StringUitl.isAllZero does not reject uses the extended
					// layout showing both IMEI and MEID; any other value uses the plain layout
					// showing only the MEID.
					if (!TextUtils.isEmpty(imei)&& !StringUitl.isAllZero(imei)) {
						convertView = mInflater.inflate(R.layout.sync_findphone_device_list_item_ex, null);
						
						((TextView) convertView.findViewById(R.id.imei))
							.setText("IMEI:" + imei);

						((TextView) convertView.findViewById(R.id.meid))
							.setText("MEID:" + meid);
					} else {
						convertView = mInflater.inflate(R.layout.sync_findphone_device_list_item, null);
						
						if (!TextUtils.isEmpty(meid)) {
							((TextView) convertView.findViewById(R.id.imei))
								.setText("MEID:" + meid);
						} else {
							((TextView) convertView.findViewById(R.id.imei))
								.setText("MEID:0000000000000000");
						}
					}
					
					TextView mName = (TextView) convertView.findViewById(R.id.name);
					TextView mContentView = (TextView) convertView.findViewById(R.id.date);
					TextView mDateView = (TextView) convertView.findViewById(R.id.me);
					Button mArrowIcon = (Button) convertView.findViewById(R.id.onoff);
					mArrowIcon.setVisibility(View.GONE);
					TextView isOnlineTv = (TextView) convertView.findViewById(R.id.isOnlineTv);
					isOnlineTv.setVisibility(View.VISIBLE);

					String isDeviceOnline = deviceInfo.type;
					// The online label is hidden on this handset's own row and shown on every
					// other row.
					if (deviceInfo.imei != null && deviceInfo.imei.equals(mImei)) {					
						isOnlineTv.setVisibility(View.GONE);
					} else {					
						isOnlineTv.setVisibility(View.VISIBLE);
					}
					// Only a type of "1", ignoring case, counts as online in green; null or
					// anything else shows offline in gray.
					if (isDeviceOnline != null
							&& isDeviceOnline.equalsIgnoreCase("1")) {
						isOnlineTv
								.setText(context
										.getString(R.string.findphone_device_is_online));
						isOnlineTv.setTextColor(Color.GREEN);
					} else {
						isOnlineTv
								.setText(context
										.getString(R.string.findphone_device_is_offline));
						isOnlineTv.setTextColor(Color.GRAY);
					}

					final RadioButton radioButton = (RadioButton) convertView
							.findViewById(R.id.findphone_device_selected_radiobtn);
					if (deviceInfo.imei != null && deviceInfo.imei.equals(mCurrentDeviceId)) {
						radioButton.setChecked(true);
					} else {
						radioButton.setChecked(false);
					}
					mName.setText(deviceInfo.deviceName);
					String date = deviceInfo.bindDate;
					// Keeps the part of bindDate before its first space, e.g. "abc def" gives
					// "abc"; a value without a space, or starting with one, is shown whole.
					if (date != null) {
						int index = date.indexOf(" ");
						if (index > 0) {
							date = date.substring(0, index);
						}
					}
					mContentView.setText(getString(R.string.login_time) + ":"
							+ date);
					mDateView
							.setText(deviceInfo.imei != null && deviceInfo.imei.equals(mImei) ? getString(R.string.me) : "");

					// Tapping a row returns its name and full imei string, hyphen included, as the
					// result and closes the screen.
					convertView.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							radioButton.setChecked(true);
							notifyDataSetChanged();
							String deviceName = deviceInfo.deviceName;
							String deviceId = deviceInfo.imei;
							Intent result = new Intent();
							result.putExtra("deviceName", deviceName);
							result.putExtra("deviceId", deviceId);
							setResult(Activity.RESULT_OK, result);
							finish();
						}
					});
				}
			}

			return convertView;
		}
	}
}
