/*
 * Binds a phone number and a new password to the current uid, then signs in with them. The code
 * button checks the phone and requests an SMS code. On success it locks the button behind a
 * 60-second countdown and waits for SMSHelper to deliver the code into the code field. Submit
 * checks all four inputs in order, calls bindPhone, and on success logs in with the phone as
 * username; a successful login shows a toast and closes the host activity. The countdown and the
 * SMS callback share the abortCountdown flag, and every view is found and dispatched by its tag
 * string.
 */
package com.zalrelor.uac.android.api.gameassist.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrelor.uac.android.api.view.basic.L10NString;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.SDKUtils;
import com.zalrelor.uac.android.common.util.TextUtils;
import com.zalrelor.uac.android.common.util.ToastHelper;
import com.zalrelor.uac.android.common.util.ValidUtils;
import com.zalrelor.uac.android.common.ws.BasicWsApi;
import com.zalrelor.uac.android.common.ws.SMSHelper;

public class GameAssistUpgradeFragement extends BaseGameAssistFragment implements View.OnClickListener{
	private static final String TAG = "GameAssistUpgradeFragement";
	private View mRootView;
	
	private TextView mHeadTv;
	private ImageView mHeadIv;
	private TextView mPhoneTipTv;
	private EditText mInputPhone;
	private TextView mCodeTipTv;
	EditText mInputCode;
	Button mCodeBtn;
	private TextView mPwdTipTv;
	private EditText mInputPwd;
	private TextView mConfirmPwdTipTv;
	private EditText mInputConfirmPwd;
	private Button mSubmit;
	
	
	/**
	 * Starts true so no countdown runs before a code is requested. A successful request sets it
	 * false, and an arriving SMS code sets it true, which makes the next tick end the countdown
	 * and restore the button.
	 */
	boolean abortCountdown = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflates from the parser of the named compiled layout instead of a resource id, so views
		// are found by tag rather than by id.
		mRootView = inflater.inflate(this.getmXmlResourceParser("uac_gameassist_upgrade"), container,false);
		initView();
		return mRootView;
	}

	private void initView() {
		// These tags must match the layout. onClick compares against the same strings for the
		// three clickable views.
		mHeadTv = (TextView) mRootView.findViewWithTag("uac_gameassist_upgrade_head_tv");
		mHeadIv = (ImageView) mRootView.findViewWithTag("uac_gameassist_upgrade_head_iv");
		mPhoneTipTv = (TextView) mRootView.findViewWithTag("uac_gameassist_upgrade_phone_tip");
		mInputPhone = (EditText) mRootView.findViewWithTag("uac_gameassist_upgrade_input_phone");
		mCodeTipTv = (TextView) mRootView.findViewWithTag("uac_gameassist_upgrade_code_tip");
		mInputCode = (EditText) mRootView.findViewWithTag("uac_gameassist_upgrade_input_code");
		mCodeBtn = (Button) mRootView.findViewWithTag("uac_gameassist_upgrade_code_bt");
		mPwdTipTv = (TextView) mRootView.findViewWithTag("uac_gameassist_upgrade_pwd_tip");
		mInputPwd = (EditText) mRootView.findViewWithTag("uac_gameassist_upgrade_input_pwd");
		mConfirmPwdTipTv = (TextView) mRootView.findViewWithTag("uac_gameassist_upgrade_confirm_pwd_tip");
		mInputConfirmPwd = (EditText) mRootView.findViewWithTag("uac_gameassist_upgrade_input_confirm_pwd");
		mSubmit = (Button) mRootView.findViewWithTag("uac_gameassist_upgrade_submit");
		
		beautyView();
		// Listeners are attached after the texts and backgrounds are set.
		mSubmit.setOnClickListener(this);
		mCodeBtn.setOnClickListener(this);
		mHeadIv.setOnClickListener(this);
	}

	private void beautyView() {
		SDKUtils.setBackground(mRootView, crMgmt.getDrawable("uac_gameassist_bg", true, 320));
		mHeadTv.setText(L10NString.getString("umgr_gameassist_upgrade"));
		mHeadIv.setImageDrawable(crMgmt.getDrawable("uac_gameassist_close", false, 320));
		mPhoneTipTv.setText(L10NString.getString("umgr_gameassist_input_phone"));
		SDKUtils.setBackground(mInputPhone, crMgmt.getDrawable("uac_gameassist_input_bg", true, 320));
		mCodeTipTv.setText(L10NString.getString("umgr_gameassist_code_tip"));
		SDKUtils.setBackground(mInputCode, crMgmt.getDrawable("uac_gameassist_input_bg", true, 320));
		SDKUtils.setBackground(mCodeBtn, crMgmt.getStatusDrawable("uac_gameassist_button_normal", "uac_gameassist_button_press", true));
		mCodeBtn.setText(L10NString.getString("umgr_gameassist_get_code"));
		mPwdTipTv.setText(L10NString.getString("umgr_gameassist_pwd_tip"));
		SDKUtils.setBackground(mInputPwd, crMgmt.getDrawable("uac_gameassist_input_bg", true, 320));
		mConfirmPwdTipTv.setText(L10NString.getString("umgr_gameassist_confirm_pwd_tip"));
		SDKUtils.setBackground(mInputConfirmPwd, crMgmt.getDrawable("uac_gameassist_input_bg", true, 320));
		SDKUtils.setBackground(mSubmit, crMgmt.getStatusDrawable("uac_gameassist_button_normal", "uac_gameassist_button_press", true));
		mSubmit.setText(L10NString.getString("umgr_gameassist_submi"));
	}
	
	/**
	 * 发送手机号请求校验码
	 */
	private void doRequestAuthCode(final String phoneNum) {
		// The reply comes through OnCommonListener, and only rcode 0 is treated as success by
		// handleRequestAuthCode.
		mWsApi.forwardPhoneGetActivateCode(phoneNum, appId,
		        new BasicWsApi.OnCommonListener() {
			        @Override
			        public void onDone(int rcode) {
			        	LOG.i(TAG, "[rcode:" + rcode + "][username:" + phoneNum + "] request authCode callback");
			        	handleRequestAuthCode(rcode);
			        }
		        });
	}

	final void handleRequestAuthCode(int rcode) {
			if (rcode == 0) {
				// Must be cleared before doCountDown, otherwise the first tick would see the flag
				// and end the countdown at once.
				abortCountdown = false;
				mCodeBtn.setClickable(false);
				// A delay of 0 shows the first value, 60, right away.
				doCountDown(60, 0);
				// The SMS listener is registered only after a successful request, and its code
				// goes through handleSMSAuthCodeCallback.
				mSMSHelper.recvAuthCode(new SMSHelper.OnRecvListener() {
					@Override
					public void onReceived(String authCode) {
						handleSMSAuthCodeCallback(authCode);
					}
				});
			} else {
				showLongToast(rcode);
			}
	}
	
	/**
	 * Each tick shows the remaining seconds and reposts itself one second later with one less. For
	 * example, 60 shows 60, 59 and so on down to 1, and at 0 the button text is restored and the
	 * button made clickable again. Posting to the main looper keeps the button updates on the UI
	 * thread.
	 */
	final void doCountDown(final int countdown, long delay) {
		// A new main-looper handler is made for every tick, so only the posted runnable carries
		// the count forward.
		Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
            	// Copied into a local because the parameter is final and the post-decrement needs
            	// a variable.
            	int count = countdown;
                if (!abortCountdown && count > 0) {
                	String countdownFormat = L10NString.getString("umgr_countdown_format");
                    // The post-decrement shows the current value, for example 60, and then
                    // schedules the next tick with 59.
                    mCodeBtn.setText(String.format(countdownFormat, count--));
                    doCountDown(count, 1 * 1000l);
                } else {
                	// Reached when the count is 0 or when abortCountdown was set by an arriving
                	// code. Either way the button text is reset and the button can be clicked
                	// again.
                	LOG.i(TAG, "[abortCountdown:" + abortCountdown + "][count:" + count + "] countdown over ...");
                	String getAuthCode = L10NString.getString("umgr_get_authcode");
                    mCodeBtn.setText(getAuthCode);
                    mCodeBtn.setClickable(true);
                }
            }
        }, delay);
	}
	
	final void handleSMSAuthCodeCallback(final String authCode) {
		// Setting the flag here makes any pending countdown tick take the reset branch.
		abortCountdown = true;
		final Handler handler = new Handler(Looper.getMainLooper());
		// Posting to the main looper runs the view updates on the UI thread whatever thread
		// delivers the code.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (TextUtils.isEmpty(authCode)) {
					LOG.w(TAG, "OnRecvListener authCode is empty, skip");
				} else {
					mInputCode.setText(authCode);
					// After the code is filled in, focus moves to the password field.
					mInputPwd.requestFocus();
				}
			}
		});
	}
	
	/**
	 * Checks run in order and the first failure shows its code. 5000 is for the phone argument,
	 * checked with the account validator. 5001 is for the code. 1003 is for either password being invalid or
	 * the two not matching.
	 */
	private void doValidateAuthCode(final String phone, String code, final String pwd, final String confirmPwd) {
		if (!ValidUtils.isAccountValid(phone)) {
			showLongToast(5000);
		} else if (!ValidUtils.isCodeValid(code)) {
			showLongToast(5001);
		} else if (!ValidUtils.isPasswordValid(pwd)) {
			showLongToast(1003);
		} else if (!ValidUtils.isPasswordValid(confirmPwd)) {
			showLongToast(1003);
		} else if (!TextUtils.equal(pwd, confirmPwd)) {
			showLongToast(1003);
		} else {
			
			// Binds the phone and password to the uid from the bundle. When rcode is 0 the same
			// phone and password are used to log in, otherwise the rcode message is shown.
			mWsApi.bindPhone(phone, code, uid, pwd, appId, new BasicWsApi.OnCommonListener() {
				public void onDone(int rcode) {
					LOG.i(TAG, "[rcode:" + rcode + "][phoneNum:" + phone + "] bindPhoneNo callback");
					if (rcode == 0) {
						doLogin(phone, pwd);
					} else {
						showLongToast(rcode);
					}
				}
			});
		}
	}
	
	protected void doLogin(String username, String password) {
		// Only rcode decides the outcome. A success shows a short toast and finishes the host
		// activity through the listener.
		mWsApi.login(username, password, appId, new BasicWsApi.OnLoginListener() {
			public void onDone(int rcode, String uid, String tkt) {
				if (rcode == 0) {
					ToastHelper.getInstance().shortToast(mContext, L10NString.getString("umgr_gameassist_tempuser_forward_succeed"));
					mGetObjectFromActivityListener.finishActivity();
				} else {
					showLongToast(rcode);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// String.valueOf turns a missing tag into "null", which matches no branch, so such a click
		// is ignored.
		String tagString = String.valueOf(v.getTag());
		if(TextUtils.equal(tagString, "uac_gameassist_upgrade_code_bt")){//获取验证码
			String phone = mInputPhone.getText().toString();
			// The phone is checked with the account validator before any request is sent, and the
			// same check runs again on submit.
			if(!ValidUtils.isAccountValid(phone)){
				showLongToast(5000);
			}else{
				doRequestAuthCode(phone);
			}
		}else if(TextUtils.equal(tagString, "uac_gameassist_upgrade_submit")){//提交
			String phone = mInputPhone.getText().toString();
			String code = mInputCode.getText().toString();
			String pwd = mInputPwd.getText().toString();
			String confirmPwd = mInputConfirmPwd.getText().toString();
			// Field text is read at click time and passed unchanged; doValidateAuthCode decides
			// which message to show.
			doValidateAuthCode(phone, code, pwd, confirmPwd);
			
		}else if(TextUtils.equal(tagString, "uac_gameassist_upgrade_head_iv")){//关闭
			mGetObjectFromActivityListener.finishActivity();
		}
		
	}

}
