package com.zenlalio.android.ui.activity.findphone;

import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.android.coolwind.R;
import com.zenlalio.android.antitheft.deamon.dialog.AlertDialog;
import com.zenlalio.android.antitheft.deamon.log.Log;
import com.zenlalio.android.antitheft.deamon.relative.GuardBusiness;
import com.zenlalio.android.antitheft.deamon.util.FindphoneClassProxyUtil;
import com.zenlalio.android.antitheft.deamon.util.SystemInterfaceReflection;
import com.zenlalio.android.antitheft.util.SystemPropertiesUtil;

import java.util.ArrayList;

/**
 * Screen for turning on family guard. It stores a guard contact number, optionally texts that
 * contact, and then opens the device binding list.
 */
public class FindphoneRelativeAddNumActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String TAG = "FindphoneRelativeAddNumActivity";
	private String SENT_SMS_ACTION = "SENT_SMS_ACTION";
	private String DELIVERED_SMS_ACTION = "DELIVERED_SMS_ACTION";
	private EditText friendsNum = null;
	private CheckBox checkBox = null;
	private boolean isCheckBoxChecked = false;
	Context mContext;
	public static final String  KEY_DEFAULT_TEL ="defaultTel";
	public static String SELECT_SINGLE_CONTACT = "com.zenlalio.android.contacts.action.SELECTSINGLECONTACTS";
	/**
	 * Counts sendSMS calls since the last confirm. Only the call made while it is 0 actually
	 * sends.
	 */
	private int SMSnum = 0;
	private AlertDialog skipAlertDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.security_find_phone_relative_friends_guard_open);
		setActionBarTitle(R.string.security_title_open_guard);
		mContext = getApplicationContext();

		friendsNum = (EditText) findViewById(R.id.security_find_phone_relative_guard_edit);
		checkBox = (CheckBox) findViewById(R.id.security_find_phone_relative_switcher);
		isCheckBoxChecked = false;
	}

	/**
	 * Back clears the guard info through GuardBusiness before closing, and the key event is
	 * consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			GuardBusiness.clearGuardInfo(mContext);
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.security_find_phone_relative_guard_btn) {
			launchLocalContact();

		} else if (v.getId() == R.id.security_find_phone_relative_confirm) {
			String friendsNumString = friendsNum.getText().toString();
			if (!GuardBusiness.isPhoneNumberValidate(friendsNumString)
					|| TextUtils.isEmpty(friendsNumString)
					|| friendsNumString == null) {
				
				Toast.makeText(mContext,
						R.string.security_find_phone_relative_phone_toast,
						Toast.LENGTH_SHORT).show();
			} else {
				// Reset so that sendSMS sends exactly once for this confirm.
				SMSnum = 0;
				// Order matters here. The boot password and anti-theft mode are enabled and the
				// contact and guard text are saved before the friend is texted and binding opens.
				SystemInterfaceReflection.setRebootPassEnable(true);// 设置开机验证密码
				// This is the same property value the skip dialog sets.
				SystemPropertiesUtil.set("persist.sys.fangdaomode", "1");
				GuardBusiness.writeGuardContact(friendsNumString, "", "", mContext);
				GuardBusiness.writeGuardContent(mContext.getResources().getString(R.string.security_find_phone_relative_guard_sms),mContext);
				if (isCheckBoxChecked == true) {
					sendSMS(friendsNumString, getSmsContant());
				}
				// 在设置开通家人守护后跳转去绑定页面
				String uid = FindphoneClassProxyUtil.getSharedStringPrefValue(mContext, "cooluac_open_id");
				String sid = FindphoneClassProxyUtil.getSharedStringPrefValue(mContext, "cooluac_session_id");
				// uid and sid are read from shared preferences and passed with is_setting_start
				// false. The skip dialog builds the same bundle.
				Intent intent = new Intent(this, BindDeviceListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("uid", uid);
				bundle.putString("sid", sid);
				bundle.putBoolean("is_setting_start", false);
				intent.putExtras(bundle);
				startActivity(intent);
				// Finishing keeps back from the binding list from returning here.
				finish();
			}
		} else if (v.getId() == R.id.security_find_phone_relative_skip) {
			//显示跳过提示
			showSkipAlertDialog();
		} else if (v.getId() == R.id.security_find_phone_relative_switcher) {
			if (checkBox.isChecked()) {
				isCheckBoxChecked = true;
			} else {
				isCheckBoxChecked = false;
			}
		}
	}

	/**
	 * onActivityResult only accepts request code 1. If no contact picker exists, the exception is
	 * logged and the user sees nothing.
	 */
	private void launchLocalContact() {
		try {
			Intent intent = new Intent(SELECT_SINGLE_CONTACT);
			startActivityForResult(intent, 1);
		} catch (Exception exception) {
			Log.e(TAG, "start activity exception, ", exception);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (1 != requestCode) {
			return;
		}

		// Keeps only the digits and, if more than 11 remain, the last 11. For example, "+86 138
		// 0013 8000" becomes "8613800138000" and then "13800138000". A cancelled pick leaves the
		// field unchanged.
		if (RESULT_OK == resultCode) {
			String number = data.getExtras().getString(KEY_DEFAULT_TEL);
			number = number.replaceAll("\\D", "");
			if (number.length()>11)
					number = number.trim().substring(number.length()-11, number.length());
			friendsNum.setText(number);
		}
	}

	/**
	 * Sends only when SMSnum is 0 and increments it either way, so repeat calls before the next
	 * confirm are dropped.
	 */
	private void sendSMS(String phoneNumber, String message) {
		if (SMSnum == 0) {
			// SMS发送成功和送达回执
			PendingIntent mSendPI = PendingIntent.getBroadcast(this, 0,
					new Intent(SENT_SMS_ACTION), 0);
			PendingIntent mDeliverPI = PendingIntent.getBroadcast(this, 0,
					new Intent(DELIVERED_SMS_ACTION), 0);
			SmsManager mSmsManager = SmsManager.getDefault();
			// Text over 70 characters goes out as one multipart message, with the same sent intent
			// for every part and no delivery reports.
			if (message.length() > 70) {
				ArrayList<String> msgs = mSmsManager.divideMessage(message);
				ArrayList<PendingIntent> sentPIList = new ArrayList<PendingIntent>();
				for (int i = 0; i < msgs.size(); i++) {
					sentPIList.add(mSendPI);
				}
				mSmsManager.sendMultipartTextMessage(phoneNumber, null, msgs,
						sentPIList, null);
			} else {
				Log.i(TAG, "SMS1=" + SMSnum);
				mSmsManager.sendTextMessage(phoneNumber, null, message, mSendPI,
						mDeliverPI);
			}
		}
		SMSnum++;
	}
	
	/**
	 * Joins the help strings with CRLF between lines and none after the last one.
	 */
	private String getSmsContant() {
		StringBuffer smsMsg = new StringBuffer();
		smsMsg.append(mContext.getResources().getString(
				R.string.security_find_phone_guard_help4)).append("\r\n");
		smsMsg.append(
				mContext.getResources().getString(
						R.string.security_find_phone_guard_help5)).append(
				"\r\n").append(
				mContext.getResources().getString(
						R.string.security_find_phone_guard_help5_1)).append(
				"\r\n").append(
				mContext.getResources().getString(
						R.string.security_find_phone_guard_help5_2)).append(
				"\r\n").append(
				mContext.getResources().getString(
						R.string.security_find_phone_guard_help5_3)).append(
				"\r\n").append(
				mContext.getResources().getString(
						R.string.security_find_phone_guard_help5_4)).append(
				"\r\n").append(
				mContext.getResources().getString(
						R.string.security_find_phone_guard_help5_5)).append(
				"\r\n").append(
				mContext.getResources().getString(
						R.string.security_find_phone_guard_help5_6)).append(
				"\r\n").append(
				mContext.getResources().getString(
						R.string.security_find_phone_guard_help5_7));
		return smsMsg.toString();
	}
	/**
	 * 显示确认提示框
	 */
	private void showSkipAlertDialog() {
		// On the skip path, confirming sets anti-theft mode and opens binding. Unlike confirm, it
		// neither enables the boot password nor stores a guard contact.
		AlertDialog.Builder builder = new AlertDialog.Builder(FindphoneRelativeAddNumActivity.this);
		builder.setTitle(getString(R.string.security_devicelocalizer_message_warning));
		LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
		View view = inflater.inflate(R.layout.security_findphone_guard_add_num_skip_alert_view, null);
		builder.setPositiveButton(getString(R.string.security_devicelocalizer_message_ok) , new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//跳过家人守护，直接进入绑定解绑页面
				SystemPropertiesUtil.set("persist.sys.fangdaomode", "1");
				String uid = FindphoneClassProxyUtil.getSharedStringPrefValue(mContext, "cooluac_open_id");
				String sid = FindphoneClassProxyUtil.getSharedStringPrefValue(mContext, "cooluac_session_id");
				Intent intent = new Intent(FindphoneRelativeAddNumActivity.this, BindDeviceListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("uid", uid);
				bundle.putString("sid", sid);
				bundle.putBoolean("is_setting_start", false);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			}
		}).setNegativeButton(getString(R.string.security_cancel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.setView(view);
		skipAlertDialog = builder.create();
		// Back and outside touches don't close the dialog, only its buttons do, and cancel just
		// closes it.
		skipAlertDialog.setCancelable(false);
		skipAlertDialog.show();
	}

}
