package com.zenlalio.android.ui.activity.findphone;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.android.coolwind.R;
import com.zenlalio.android.antitheft.deamon.log.Log;
import com.zenlalio.android.antitheft.deamon.relative.GuardBusiness;
import com.zenlalio.android.antitheft.deamon.util.SystemInterfaceReflection;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Screen for sending a remote command by SMS to another phone. The checkboxes pick the command,
 * and the send button texts it to the typed number.
 */
public class FindphoneRelativeActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String TAG = "FindphoneRelativeActivity";
	private EditText phoneNumeEditText = null;
	private EditText passEditText = null;
	/**
	 * Each flag mirrors its checkbox and changes only in onClick, so every flag starts false
	 * whatever state the layout gives the boxes.
	 */
	private boolean isDestoryData = false;
	private boolean isCallDivert = false;
	private boolean isCallDivertClose = false;
	private boolean isForwardSms = false;
	private boolean isForwardSmsClose = false;
	private boolean isLockCard = false;
	private boolean isLockPhone = false;
	private boolean isGuardClose = false;
	private CheckBox destoryDataCheckBox = null;
	private CheckBox callDivertCheckBox = null;
	private CheckBox callDivertCloseCheckBox = null;
	private CheckBox forwardSmsCheckBox = null;
	private CheckBox forwardSmsCloseCheckBox = null;
	private CheckBox lockCardCheckBox = null;
	private CheckBox lockPhoneCheckBox = null;
	private CheckBox guardCloseCheckBox = null;
	private Context mContext;
	/**
	 * A receiver must listen for these same actions to get the sent and delivered results.
	 */
	private String SENT_SMS_ACTION = "SENT_SMS_ACTION";
	private String DELIVERED_SMS_ACTION = "DELIVERED_SMS_ACTION";
	private boolean mIsPassRight = false;
	private String smsContent = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.security_find_phone_relative_activity_layout);
		setActionBarTitle(R.string.security_findphone);
		mContext = getApplicationContext();

		phoneNumeEditText = (EditText) findViewById(R.id.security_find_phone_relative_activity_phonenum);
		passEditText = (EditText) findViewById(R.id.security_find_phone_relative_activity_password);

		destoryDataCheckBox = (CheckBox) findViewById(R.id.security_find_phone_relative_switcher_tip1);
		callDivertCheckBox = (CheckBox) findViewById(R.id.security_find_phone_relative_switcher_tip2);
		callDivertCloseCheckBox = (CheckBox) findViewById(R.id.security_find_phone_relative_switcher_tip3);
		forwardSmsCheckBox = (CheckBox) findViewById(R.id.security_find_phone_relative_switcher_tip4);
		forwardSmsCloseCheckBox = (CheckBox) findViewById(R.id.security_find_phone_relative_switcher_tip5);
		lockCardCheckBox = (CheckBox) findViewById(R.id.security_find_phone_relative_switcher_tip6);
		lockPhoneCheckBox = (CheckBox) findViewById(R.id.security_find_phone_relative_switcher_tip7);
		guardCloseCheckBox = (CheckBox) findViewById(R.id.security_find_phone_relative_switcher_tip8);

		smsContent = null;
	}

	@Override
	public void onClick(View v) {

		// Each branch copies the clicked box's new checked state into its flag.
		if (v.getId() == R.id.security_find_phone_relative_switcher_tip1) {
			if (destoryDataCheckBox.isChecked()) {
				isDestoryData = true;
			} else {
				isDestoryData = false;
			}
		} else if (v.getId() == R.id.security_find_phone_relative_switcher_tip2) {
			if (callDivertCheckBox.isChecked()) {
				isCallDivert = true;
			} else {
				isCallDivert = false;
			}
		} else if (v.getId() == R.id.security_find_phone_relative_switcher_tip3) {
			if (callDivertCloseCheckBox.isChecked()) {
				isCallDivertClose = true;
			} else {
				isCallDivertClose = false;
			}
		} else if (v.getId() == R.id.security_find_phone_relative_switcher_tip4) {
			if (forwardSmsCheckBox.isChecked()) {
				isForwardSms = true;
			} else {
				isForwardSms = false;
			}
		} else if (v.getId() == R.id.security_find_phone_relative_switcher_tip5) {
			if (forwardSmsCloseCheckBox.isChecked()) {
				isForwardSmsClose = true;
			} else {
				isForwardSmsClose = false;
			}
		} else if (v.getId() == R.id.security_find_phone_relative_switcher_tip6) {
			if (lockCardCheckBox.isChecked()) {
				isLockCard = true;
			} else {
				isLockCard = false;
			}
		} else if (v.getId() == R.id.security_find_phone_relative_switcher_tip7) {
			if (lockPhoneCheckBox.isChecked()) {
				isLockPhone = true;
			} else {
				isLockPhone = false;
			}
		} else if (v.getId() == R.id.security_find_phone_relative_switcher_tip8) {
			if (guardCloseCheckBox.isChecked()) {
				isGuardClose = true;
			} else {
				isGuardClose = false;
			}
		} else if (v.getId() == R.id.security_find_phone_relative_activity_sendsms_bt) {
			// Reloads the stored guard info first, because two of the commands append
			// GuardBusiness.mGuardNum1.
			GuardBusiness.readGuardInfo(mContext);
			String phoneNumString = phoneNumeEditText.getText().toString();

			if (TextUtils.isEmpty(phoneNumString) || 
					phoneNumString == null ||
					!GuardBusiness.isPhoneNumberValidate(phoneNumString)) {
				Toast.makeText(
						mContext,
						R.string.security_find_phone_relative_phonenum_wrong_toast,
						Toast.LENGTH_SHORT).show();
			} else {
				// Only one command goes out per press. When several boxes are checked, the first
				// in this order wins: with lock card and lock phone both checked, only the lock
				// card text is sent.
				if (isDestoryData) {
					smsContent = "防盗销毁资料";
				} else if (isCallDivert) {
					smsContent = "防盗呼转" + GuardBusiness.mGuardNum1;
				} else if (isCallDivertClose) {
					smsContent = "防盗停止呼转";
				} else if (isForwardSms) {
					smsContent = "防盗转发短信" + GuardBusiness.mGuardNum1;
				} else if (isForwardSmsClose) {
					smsContent = "防盗停止转发短信";
				} else if (isLockCard) {
					smsContent = "防盗锁卡";
				} else if (isLockPhone) {
					smsContent = "防盗锁机";
				} else if (isGuardClose) {
					smsContent = "防盗取消";
				} else {
					// With no box checked, smsContent stays null, which leads to the
					// empty-instruction toast below.
					smsContent = null;
				}

				if (TextUtils.isEmpty(smsContent) || smsContent == null) {
					Toast.makeText(
							mContext,
							R.string.security_find_phone_relative_instruction_null,
							Toast.LENGTH_SHORT).show();
				} else {
					sendMsg(mContext,phoneNumString, smsContent);
				}
			}
		}
	}

	/**
	 * Checks the input against the keyguard or super password when the reflection interface is
	 * supported. Otherwise it compares it with "password" in the private "config" preferences. The
	 * result is stored in mIsPassRight as well as returned, and empty or null input returns false
	 * with a toast.
	 */
	private boolean passwrodCheck(String inputPassString) {
		Log.i(TAG, "inputPassString:" + inputPassString);
		if (inputPassString == null || TextUtils.isEmpty(inputPassString)) {
			Toast.makeText(mContext,
					getString(R.string.security_toast_inputpass_null),
					Toast.LENGTH_LONG).show();
			return false;

		} else {
			if (SystemInterfaceReflection.isSysteminterfaceSupport) {

				mIsPassRight = SystemInterfaceReflection.validateKeyguardSecurityOrSuperPass(inputPassString);

			} else {

				SharedPreferences sharedPreferences = mContext
						.getSharedPreferences("config", Context.MODE_PRIVATE);
				String passString = sharedPreferences.getString("password", "");
				// A missing stored value reads as "", so the equals check below fails for any
				// non-empty input.
				if (passString == null || TextUtils.isEmpty(inputPassString)) {
					mIsPassRight = false;
				} else {
					if (passString.equals(inputPassString)) {
						mIsPassRight = true;

					} else {
						mIsPassRight = false;

					}
				}
			}
			Log.i(TAG, "password is right:" + mIsPassRight);
			return mIsPassRight;
		}
	}

	/**
	 * Sends message to phoneNumber with sent and delivery broadcasts attached.
	 */
	public void sendMsg(Context context, String phoneNumber, String message)
	{
		//SMS发送成功和送达回执
		Intent sentMsgIntent = new Intent(SENT_SMS_ACTION);
		// The request code is the current time cut to an int, so each send gets its own
		// PendingIntent rather than sharing one keyed on the action and code 0.
		PendingIntent mSendPI = PendingIntent.getBroadcast(context, (int) Calendar.getInstance().getTimeInMillis(), sentMsgIntent, 0);
		Intent deliverMessageIntent = new Intent(DELIVERED_SMS_ACTION);
		PendingIntent mDeliverPI = PendingIntent.getBroadcast(context, 0, deliverMessageIntent, 0);
		SmsManager mSmsManager = SmsManager.getDefault();
		// One SMS holds 70 characters in UCS-2, which the Chinese command text needs. Longer text
		// is split, and each part is sent as a separate message with the same pending intents.
		if (message.length() > 70) {
			ArrayList<String> msgs = mSmsManager.divideMessage(message);
			for (String msg : msgs) {
				mSmsManager.sendTextMessage(phoneNumber, null, msg, mSendPI, mDeliverPI);
			}
		} else {
			mSmsManager.sendTextMessage(phoneNumber, null, message, mSendPI, mDeliverPI);
		}
	}
}
