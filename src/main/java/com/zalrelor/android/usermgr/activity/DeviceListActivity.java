/*
 * Lists the devices bound to the user's account on one server and lets the user log other devices
 * out, with a banner shown while the network is down. actionDeviceListActivity hands the list over
 * through a static field. If that list is empty, onCreate fetches it on a background thread, keeps
 * entries with state "0" and moves this phone's entry to the top. Every UI change goes through
 * mHanlder by message code: 0 and 3 refresh, 2 opens the logout dialog, 4 shows the logout
 * spinner, 1 handles the logout result and refetches, 5 shows the banner. The result callback and
 * the network receiver are registered in onCreate and released in onDestroy.
 */
package com.zalrelor.android.usermgr.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.coolwind.R;
import com.zalrelor.android.cooperation.controller.ProxyListener;
import com.zalrelor.android.cooperation.controller.Result;
import com.zalrelor.android.cooperation.utils.MatchUtils;
import com.zalrelor.android.usermgr.model.AndroidCoolwindData;
import com.zalrelor.android.usermgr.model.AndroidDeviceInfo;
import com.zalrelor.android.usermgr.model.UserManagerMsg;
import com.gallavio.platform.NetworkStatus;
import com.selrelia.android.usermgr.client.bean.IDeviceInfo;
import com.selrelia.android.usermgr.client.bean.ILoginUserInfo;
import com.selrelia.android.usermgr.jar.UserMgr;
import com.selrelia.android.usermgr.jar.UserMgrCallback;

import java.util.ArrayList;

/**
 * 用户登录设备列表
 */
public class DeviceListActivity extends Activity implements OnClickListener {

	/**
	 * Intent extra keys; only KEY_SERVERID is written by actionDeviceListActivity, while onCreate
	 * reads both.
	 */
	private final static String KEY_SERVERID        = "serverId";
	private final static String KEY_DEVICES         = "deviceslist";
	/**
	 * Registered with ProxyListener in onCreate and removed in onDestroy; its sync callback
	 * replaces deviceList and asks the handler to refresh.
	 */
	private ControllerResults mControllerResults    = new ControllerResults();
	private ListView mListView;
	private DeviceListAdapter mDeviceListAdapter;
	private String mServerId, mImei;
	/**
	 * Static, so it outlives any one activity instance and is shared by the launcher method, both
	 * fetch callbacks, the controller callback and the adapter, which reads it on every call.
	 */
	private static ArrayList<IDeviceInfo> deviceList = new ArrayList<IDeviceInfo>();
	private ProgressDialog checkProgressDialog;
	private AlertDialog nameDlg;
	private AndroidCoolwindData cooldata;
	private BroadcastReceiver netChangeBroadcastReceiver;
	private Button mCheckNetWorkButton;
	private LinearLayout networkLayout;
	private ImageView backButton;
	
	/**
	 * 打开网络连接设备列表界面
	 */
	public static void actionDeviceListActivity(Context context,String serverId, ArrayList<IDeviceInfo> deviceList ){
		
		// The server id travels as an extra, but the list is handed over by reference through the
		// static field, not through the intent.
		Intent intent   = new Intent(context,DeviceListActivity.class);
		intent.putExtra(KEY_SERVERID,serverId);
		DeviceListActivity.deviceList = deviceList;
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android refuses window features once content has
		// been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.umgr_settings_screen);
				
		TextView titleTabText = (TextView) findViewById(R.id.cooperation_activity_title);
		titleTabText.setText(R.string.phone_login_manager);
		
		backButton = (ImageView) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
				
		networkLayout       = (LinearLayout) findViewById(R.id.network);
		networkLayout.setBackgroundResource(R.drawable.bg_net);
		
		mCheckNetWorkButton = (Button)findViewById(R.id.checknet);
		// Opens the system wireless settings so the user can reconnect from the banner.
		mCheckNetWorkButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setAction(Settings.ACTION_WIRELESS_SETTINGS);
				startActivity(intent);		
			}
		});
		
		mServerId   = getIntent().getStringExtra(KEY_SERVERID);
		// 未通过Intent传入列表时保留静态列表
		ArrayList<IDeviceInfo> extraDevices = getIntent().getParcelableArrayListExtra(KEY_DEVICES);
		// A list passed in the intent wins; otherwise the static list is kept, and a null list
		// becomes empty so the size checks below can't fail.
		if (extraDevices != null) {
			deviceList = extraDevices;
		} else if (deviceList == null) {
			deviceList = new ArrayList<IDeviceInfo>();
		}
		
		mListView =  (ListView)findViewById(R.id.listview);
		mDeviceListAdapter = new DeviceListAdapter(this);
		mListView.setAdapter(mDeviceListAdapter);
		
    	// Built here but shown only when a fetch starts or message 4 arrives; it is cancelable, so
    	// the user can hide it while a request is still running.
    	checkProgressDialog = new ProgressDialog(this);
		checkProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		checkProgressDialog.setMessage(getString(R.string.on_getdevice_list));
		checkProgressDialog.setIndeterminate(false);
		checkProgressDialog.setCancelable(true);
		ProxyListener.getIns().addResultCallback(mControllerResults);
		
        //注册网络变化的广播接收器
        registerNetChangeBroadcastReceiver();
		// This phone's IMEI is used to move its own entry to the top, label it as "me" and hide
		// its logout button.
		AndroidDeviceInfo  deviceinfo = AndroidDeviceInfo.getInstance(this); 
		cooldata = AndroidCoolwindData.getInstance(getApplicationContext());
		cooldata.load();
		mImei = deviceinfo.getImei();
		// Only an empty list triggers a fetch; a non-empty list from the launcher is shown as
		// given, with no state filter and no reordering.
		if(deviceList.size() == 0){
			checkProgressDialog.show();
			new Thread(){
				public void run() {
					// The thread only issues the request; the callback body is posted with
					// runOnUiThread, so this path changes deviceList on the UI thread.
					Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
					UserMgr.getUserMgr(getApplicationContext()).getDeviceList(mServerId,new UserMgrCallback(){
						@Override
						public void actionGetUserBindDevices(final ILoginUserInfo userInfo) {
							runOnUiThread(new Runnable() { public void run() {
							if (userInfo != null) {
								ArrayList<IDeviceInfo> devieceList = userInfo.getUserBindDeviceInfos();
								if (devieceList != null && devieceList.size() > 0) {
									// The old list is cleared only when the server returned a
									// non-empty list, and only entries whose state equals "0" are
									// kept; with states "0","1","0" two entries remain.
									deviceList.clear();
									for(IDeviceInfo devicetemp : devieceList){
										if( String.valueOf(0).equals(devicetemp.state)){
											deviceList.add(devicetemp);
										}
									}
									// Swaps just imei, bindDate and deviceName between this
									// phone's entry and index 0; state and any other fields stay
									// where they were. With this phone at index 2, entries 0 and 2
									// exchange those three fields, and at index 0 the swap changes
									// nothing.
									for (int i=0; i<deviceList.size(); i++) {
										if (deviceList.get(i).imei.equals(mImei)) {											
											String device = deviceList.get(i).imei;
											String date = deviceList.get(i).bindDate;
											String deviceName = deviceList.get(i).deviceName;
											
											deviceList.get(i).imei = deviceList.get(0).imei;
											deviceList.get(i).bindDate = deviceList.get(0).bindDate;
											deviceList.get(i).deviceName = deviceList.get(0).deviceName;											
											
											deviceList.get(0).imei = device;
											deviceList.get(0).bindDate = date;
											deviceList.get(0).deviceName = deviceName;
											break;
										}
									}
										
									// If filtering removed every entry, only the spinner is
									// dismissed and no refresh message is sent.
									if (deviceList.size() > 0) {
										Message message = mHanlder.obtainMessage();
										message.what = 0;
										mHanlder.sendMessage(message);
									} else {
										
										//关闭进度框
										runOnUiThread(new Runnable(){
											@Override
											public void run() {
												if (checkProgressDialog != null && checkProgressDialog.isShowing()) {
													checkProgressDialog.dismiss();
												}											
											}
										});
									}
								}else {
									//获取失败提示
									runOnUiThread(new Runnable(){
										@Override
										public void run() {
											if (checkProgressDialog != null && checkProgressDialog.isShowing()) {
												checkProgressDialog.dismiss();
											}
											Toast.makeText(DeviceListActivity.this, R.string.fetch_error, Toast.LENGTH_SHORT).show();
										}
									});
								}
							} else {
								//获取失败提示
								runOnUiThread(new Runnable(){
									@Override
									public void run() {
										if (checkProgressDialog != null && checkProgressDialog.isShowing()) {
											checkProgressDialog.dismiss();
										}
										Toast.makeText(DeviceListActivity.this, R.string.fetch_error, Toast.LENGTH_SHORT).show();
									}
								});
							}
							}});
						}
					});
				};
			}.start();
		}
		
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		switch(id){
		// The back icon sets the same result as the back key handling in onKeyDown, then finishes.
		case R.id.btn_back:
			Intent intent = new Intent();
			intent.putExtra("result",0);
			// Callers receive "result" = 0.
			setResult(RESULT_OK, intent);
			finish();
			break;
			default:
		}
		
		
	}

	protected void onResume() {
		super.onResume();

	 
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the two registrations made in onCreate, then dismisses any open dialog so no
		// window stays attached to the finished activity.
		ProxyListener.getIns().removeResultCallback(mControllerResults);
		unregisterNetChangeBroadcastreceiver();
		
		if (checkProgressDialog != null && checkProgressDialog.isShowing()) {
			checkProgressDialog.dismiss();
		}
		if (nameDlg != null && nameDlg.isShowing()) {
			nameDlg.dismiss();
		}
		
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key sets RESULT_OK with "result" = 0 before finishing, as the back icon does.
		if(keyCode ==KeyEvent.KEYCODE_BACK){
			Intent intent = new Intent();
			intent.putExtra("result",0);
			setResult(RESULT_OK, intent);
			finish();
			
			
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * syncDeviceListCallback replaces the static list with the controller's list as given, with no
	 * state filter or reordering, and posts message 0 to refresh the view.
	 */
	protected class ControllerResults extends Result {
	 
		public void syncDeviceListCallback(ArrayList<IDeviceInfo> devicelist){
			DeviceListActivity.deviceList  = devicelist;
			Message message = mHanlder.obtainMessage();
			message.what = 0;
			message.sendToTarget();
		}
	}
	
	/**
	 * Created with the no-argument constructor during construction on the main thread, so messages
	 * from worker callbacks are handled on the UI thread.
	 */
	private Handler mHanlder = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 0:
					if (checkProgressDialog != null && checkProgressDialog.isShowing()) {
						checkProgressDialog.dismiss();
					}
					mDeviceListAdapter.notifyDataSetChanged();
					break;

				case 1: {
					// arg1 is 1 when actionStopOrActiveDevices reported opstatus true, and 0
					// otherwise.
					boolean result = false;
					if (msg.arg1 == 1) {
						result = true;
					}
					if (result) {
						//重新获取设备列表，更新UI
						UserMgr.getUserMgr(DeviceListActivity.this).getDeviceList(mServerId,new UserMgrCallback(){
							@Override
							public void actionGetUserBindDevices(final ILoginUserInfo loginUserInfo) {
								runOnUiThread(new Runnable() { public void run() {
								if (loginUserInfo != null) {
									ArrayList<IDeviceInfo> devieceList = loginUserInfo.getUserBindDeviceInfos();
									if (devieceList != null && devieceList.size() > 0) {
										deviceList.clear();
										for(IDeviceInfo devicetemp : devieceList){
											if( String.valueOf(0).equals(devicetemp.state)){
												deviceList.add(devicetemp);
											}
										}
										for (int i=0; i<deviceList.size(); i++) {
											if (deviceList.get(i).imei.equals(mImei)) {											
												String device = deviceList.get(i).imei;
												String date = deviceList.get(i).bindDate;
												String deviceName = deviceList.get(i).deviceName;
												
												deviceList.get(i).imei = deviceList.get(0).imei;
												deviceList.get(i).bindDate = deviceList.get(0).bindDate;
												deviceList.get(i).deviceName = deviceList.get(0).deviceName;											
												
												deviceList.get(0).imei = device;
												deviceList.get(0).bindDate = date;
												deviceList.get(0).deviceName = deviceName;
												break;
											}
										}
											
										if (deviceList.size() > 0) {
											Message message = mHanlder.obtainMessage();
											message.what = 0;
											mHanlder.sendMessage(message);
										} else {
											// Reached when every entry was filtered out; the
											// refresh leaves only the header row.
											mDeviceListAdapter.notifyDataSetChanged();
										}
									}
								}
								}});
							}
						});
					} else {
						// obj holds the text UserManagerMsg mapped from the server's result code.
						String reason = (String) msg.obj;
						Toast.makeText(DeviceListActivity.this, reason, Toast.LENGTH_SHORT).show();
					}
					// The spinner is dismissed at once, even while the refetch runs; that refetch
					// later sends message 0 to refresh.
					if (checkProgressDialog != null && checkProgressDialog.isShowing()) {
						checkProgressDialog.dismiss();
					}					
				}
				break;
				case 2:{
					// obj[0] is the device name shown in the prompt; obj[1] is the full imei
					// string sent to stropOrActiveDevice.
					final String[] obj = (String[]) msg.obj;
					View nicknameView = LayoutInflater.from(DeviceListActivity.this).inflate(R.layout.umgr_device_logout_dialog, null);		
					TextView toastView  = (TextView)nicknameView.findViewById(R.id.texttoast);
					toastView.setText(getString(R.string.sure_logout)+obj[0]+getString(R.string.sure_logout_query));
					TextView checkText = (TextView)nicknameView.findViewById(R.id.texttoast1);
					final CheckBox isResetDataBox = (CheckBox)nicknameView.findViewById(R.id.checkbox);
					// Black text goes with the holo light theme; if the themed Builder constructor
					// is missing at runtime, the default builder is used with white text.
					int fontColor = 0xFF000000;
					AlertDialog.Builder builder;
					try{
						builder = new AlertDialog.Builder(DeviceListActivity.this,AlertDialog.THEME_HOLO_LIGHT);
					} catch(NoSuchMethodError e){
						builder = new AlertDialog.Builder(DeviceListActivity.this);
						fontColor = 0xffffffff;
					}
			    	
					if(toastView != null){
						toastView.setTextColor(fontColor);
					}
					if(checkText != null){
						checkText.setTextColor(fontColor);
					}
					builder.setTitle(R.string.cancelrecovertip)
					.setView(nicknameView)
					.setPositiveButton(getString(R.string.ensure), 
							new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							//请求数据
							ConnectivityManager connectivityManager = (ConnectivityManager) DeviceListActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE);
							NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
							// The request is made only when an active network is available;
							// otherwise message 5 shows the banner.
							if(activeNetInfo != null && activeNetInfo.isAvailable()){
								// Message 4 switches the spinner text to the logout message and
								// shows it before the request starts.
								Message message = mHanlder.obtainMessage();
								message.what = 4;
								message.sendToTarget();
								// Sends type "3" when the reset-data box is checked and "4"
								// otherwise.
								String type = "4";
								if(isResetDataBox.isChecked()){
									type = "3";
								}
								UserMgr.getUserMgr(DeviceListActivity.this).stropOrActiveDevice(cooldata.getServerId(), obj[1], type, new UserMgrCallback(){
									
									@Override
									public void actionStopOrActiveDevices(String result, boolean opstatus) {
										// This callback can come from any thread, so it reports
										// through message 1 for the handler to process on the UI
										// thread.
										Message message = mHanlder.obtainMessage();
										message.what = 1;
										message.arg1 = opstatus ? 1 : 0;
										message.obj = UserManagerMsg.getInstance(DeviceListActivity.this).getUserMsgByCode(result);										
										message.sendToTarget();
										
									}
								});
							}else{
								Message netMessage = mHanlder.obtainMessage();
								netMessage.what = 5;
								netMessage.sendToTarget();
							}
		                	
						}
					})
					.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							
						}
					});
					nameDlg = builder.create();
					nameDlg.show();
				}
				break;
				// Does the same as case 0; no code here sends message 3.
				case 3:
					if (checkProgressDialog != null && checkProgressDialog.isShowing()) {
						checkProgressDialog.dismiss();
					}
					mDeviceListAdapter.notifyDataSetChanged();
					break;
				case 4:
					if (checkProgressDialog != null) {
						checkProgressDialog.setMessage(getString(R.string.on_logout));
						checkProgressDialog.show();
					}
					break;
				// Shows the network banner; the network receiver hides it again once a connection
				// is reported.
				case 5:{
					networkLayout.setVisibility(View.VISIBLE);
				}
				break;
			}
		};
	};


	private class DeviceListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		DeviceListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// One extra row for the header at position 0, so the device at position p is
			// deviceList index p-1.
			return deviceList.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than a device.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// convertView is never reused; every row is inflated fresh, and the header row always
			// shows the same two texts.
			if(position == 0){
				convertView = mInflater.inflate(R.layout.umgr_device_fix_item, null);
				TextView tip =(TextView)convertView.findViewById(R.id.tip);
				TextView tipsecurity =(TextView)convertView.findViewById(R.id.tipsecurity);
				
				tip.setText(R.string.login_device_list);
				tipsecurity.setText(R.string.login_device_tip);
			}else if(deviceList.size() >0){
				final IDeviceInfo deviceInfo = deviceList.get(position-1);
				String imeiAndMeid = deviceInfo.imei;
				String imei = null;
				String meid = null;
				// 格式为 "MEID-IMEI"
				if (imeiAndMeid != null) {
					// The imei field is split at its first hyphen, so "ABC-123" gives meid "ABC"
					// and imei "123". With no hyphen, or a hyphen at index 0, both stay null.
					int index = imeiAndMeid.indexOf("-");
					if (index > 0) {
						imei = imeiAndMeid.substring(index + 1);
						meid = imeiAndMeid.substring(0, index);
					}
				}
				// The two-line layout is used only when the IMEI part is non-empty and
				// MatchUtils.isZero rejects it; otherwise a one-line layout shows the MEID or a
				// fixed placeholder.
				if (!TextUtils.isEmpty(imei) && !MatchUtils.isZero(imei)) {
					convertView = mInflater.inflate(R.layout.umgr_device_list_item_ex, null);
					((TextView)convertView.findViewById(R.id.imei)).setText("IMEI:"+imei);
				    ((TextView)convertView.findViewById(R.id.meid)).setText("MEID:"+meid);
				} else {
					convertView = mInflater.inflate(R.layout.umgr_device_list_item, null);
					if (!TextUtils.isEmpty(meid)) {
						((TextView)convertView.findViewById(R.id.imei)).setText("MEID:"+meid);
					} else {
						((TextView)convertView.findViewById(R.id.imei)).setText("MEID:0000000000000000");
					}
				}
				TextView mName = (TextView)convertView.findViewById(R.id.name);
				TextView mContentView = (TextView)convertView.findViewById(R.id.date);
				TextView mDateView = (TextView)convertView.findViewById(R.id.me);
				Button   mArrowIcon = (Button)convertView.findViewById(R.id.onoff);
				// The button posts message 2 with the device name and full imei string, which
				// opens the confirmation dialog.
				mArrowIcon.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						Message message = mHanlder.obtainMessage();
						message.what = 2;
						message.obj = new String[]{deviceInfo.deviceName, deviceInfo.imei};
						message.sendToTarget();
					}
				});
				// This phone's own row hides the button; for other devices the label depends on
				// state, where "0" gets device_bind_off and any other value gets on.
				if (deviceInfo.imei.equals(mImei)) {
					mArrowIcon.setVisibility(View.INVISIBLE);
				} else {
					mArrowIcon.setVisibility(View.VISIBLE);
					if (String.valueOf(0).equalsIgnoreCase(deviceInfo.state)) {
						mArrowIcon.setText(R.string.device_bind_off);
					} else {
						mArrowIcon.setText(R.string.on);
					}
				}
				
				mName.setText(deviceInfo.deviceName);
				
				//只保留日期部分
				String date = deviceInfo.bindDate;
				if (date != null) {
					// Keeps the text before the first space, so "X Y" shows as "X"; with no space,
					// or a space at index 0, the text is kept whole.
					int index = date.indexOf(" ");
					if (index > 0) {
						date = date.substring(0, index);
					}
				}
				mContentView.setText(getString(R.string.login_time)+":"+date);
				mDateView.setText(deviceInfo.imei.equals(mImei) ? getString(R.string.me): "");
			}
			
			return convertView;
		}
		
	}
	
    /** 
	* 方法描述：注册网络变化的广播接收器 
	*  
	*/  
		private void registerNetChangeBroadcastReceiver() {  
		// On every connectivity or Wi-Fi state broadcast, NetworkStatus.isConnected decides
		// whether the banner is hidden or shown.
		netChangeBroadcastReceiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				// 接收网络状态已经改变的广播  
                final NetworkStatus network = new NetworkStatus(context
						.getApplicationContext());
                boolean netConnected = network.isConnected();
                if (netConnected) {
                    networkLayout.setVisibility(View.GONE);
                } else {
                    networkLayout.setVisibility(View.VISIBLE);
                }
			}
		};
		// One receiver is registered with two filters; the single unregisterReceiver call in
		// onDestroy removes it for both.
		registerReceiver(netChangeBroadcastReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
		registerReceiver(netChangeBroadcastReceiver, new IntentFilter("android.net.wifi.STATE_CHANGE"));
	}  
	
	/**
	 * 注销网络变化的广播接收器
	 */
	private void unregisterNetChangeBroadcastreceiver() {
		unregisterReceiver(netChangeBroadcastReceiver);
	}
}
