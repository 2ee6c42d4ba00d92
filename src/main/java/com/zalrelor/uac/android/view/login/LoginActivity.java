/*
 * Drives a login screen that checks the typed credentials and sends them through the inherited
 * web-service API. On success it hands uid, rtkt and username to handleResultOnFinish. Launch
 * extras can pre-fill the inputs and choose the appId that is sent with every request. The
 * register link opens a non-cancelable dialog offering easy activation or manual registration, and
 * the result code of easy activation picks between finishing, a "log in directly" dialog and the
 * manual screen. Password-recovery and registration screens are started for a result, and the
 * username and password they return are written back into the inputs.
 */
package com.zalrelor.uac.android.view.login;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.android.coolwind.R;
import com.android.view.basic.dialog.AlertDialog;
import com.android.view.basic.dialog.DialogUtil;
import com.zalrelor.android.usermgr.activity.CoolWinGetPwdScreen;
import com.zalrelor.android.usermgr.activity.EmailAndPhoneRegisterActivity;
import com.zalrelor.uac.android.common.util.KVUtils;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.TextUtils;
import com.zalrelor.uac.android.common.util.ValidUtils;
import com.zalrelor.uac.android.common.ws.BasicWsApi;
import com.zalrelor.uac.android.common.ws.EasyActivateHelper;
import com.zalrelor.uac.android.common.ws.SMSHelper;
import com.zalrelor.uac.android.view.basic.AccountBasicActivity;
import com.zalrelor.uac.android.view.custom.CustomAccountInput;
import com.zalrelor.uac.android.view.custom.CustomPasswordInput;

public class LoginActivity extends AccountBasicActivity implements
		View.OnClickListener {
	private final static String TAG = "LoginActivity";

	TextView mErrorPrompt = null;
	CustomAccountInput mInputAccount;
	CustomPasswordInput mInputPassword;
	private Button mLogin = null;
	private TextView mFindpwd = null;
	private TextView mRegister = null;

	/**
	 * Read once in onCreate, defaulting to "1000000" when the intent lacks it. It is then
	 * forwarded to login, easy activation and both child screens.
	 */
	String appId;

	/**
	 * These are the only request codes onActivityResult acts on; any other code goes straight to
	 * the superclass.
	 */
	private static final int REQ_CODE_FINDPWD = 100;
	private static final int REQ_CODE_REGISTER = 101;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		LOG.d(TAG, "on create ...");

		super.onCreate(savedInstanceState, R.layout.uac_login,
				R.id.umgr_login_header, R.string.umgr_title_login);

		// bind view
		initView();

		appId = KVUtils.get(getIntent(), "appId", "1000000");
		String account = KVUtils.get(getIntent(), "username");
		String password = KVUtils.get(getIntent(), "password");
		// setAccountInfo writes into the views bound by initView, so it must run after it; run
		// earlier, mInputAccount would still be null.
		setAccountInfo(account, password);

		LOG.i(TAG, "[account:" + account + "][password:...[appId:" + appId
				+ "] on create done ...");
	}

	private void initView() {
		mInputAccount = (CustomAccountInput) findViewById(R.id.umgr_login_input_username);
		mInputPassword = (CustomPasswordInput) findViewById(R.id.umgr_login_input_password);
		mRegister = (TextView) findViewById(R.id.umgr_login_register);
		mFindpwd = (TextView) findViewById(R.id.umgr_login_findpwd);

		mErrorPrompt = (TextView) findViewById(R.id.umgr_login_error_prompt);
		mLogin = (Button) findViewById(R.id.umgr_login_submit);

		// add listener
		mFindpwd.setOnClickListener(this);
		mLogin.setOnClickListener(this);
		mRegister.setOnClickListener(this);
	}

	/**
	 * Dispatches on view id; only the three views given this listener in initView can reach a
	 * case.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.umgr_login_register:
			doRegister();
			break;
		case R.id.umgr_login_findpwd:
			doFindpwd();
			break;
		case R.id.umgr_login_submit:
			doLogin();
			break;
		default:
			break;
		}
	}

	/** Login with edit params */
	private void doLogin() {
		String account = mInputAccount.getText().toString();
		String password = mInputPassword.getText().toString();

		// Checks run in order, so an invalid account shows prompt 5000 even when the password is
		// also invalid; only the first failing check is reported.
		if (!ValidUtils.isAccountValid(account)) {
			showPrompt(mErrorPrompt, 5000);
		} else if (!ValidUtils.isPasswordValid(password)) {
			showPrompt(mErrorPrompt, 1003);
		} else {
			// The keyboard is hidden through the account field's window token before the request
			// starts.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mInputAccount.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);

			// do login
			doLoginWithParams(account, password);
		}
	}

	/**
	 * Pre-fills only when an account is supplied, so a password without an account is ignored. A
	 * pre-filled account field also stops taking focus in touch mode.
	 */
	private void setAccountInfo(String account, String password) {
		if (!TextUtils.empty(account)) {
			mInputAccount.setText(account);
			mInputAccount.setFocusableInTouchMode(false);

			if (!TextUtils.empty(password)) {
				mInputPassword.setText(password);
			}
		}
	}

	/** Login with special params */
	private void doLoginWithParams(final String account, final String password) {
		// Repeats doLogin's checks, so values that did not come from the inputs are validated too.
		if (!ValidUtils.isAccountValid(account)) {
			showPrompt(mErrorPrompt, 5000);
		} else if (!ValidUtils.isPasswordValid(password)) {
			showPrompt(mErrorPrompt, 1003);
		} else {
			// start login
			// dataeye
			mapDataEye.clear();
			mapDataEye.put("account", account);
			if (ValidUtils.isTemporaryAccount(account)) {
				mapDataEye.put("isTmp", "yes");
			} else {
				mapDataEye.put("isTmp", "no");
			}
			dataEyeOnEvent("Login", mapDataEye);

			// Paired with showProgress(false), which is the first step of the callback on both the
			// success and the failure path.
			showProgress(true);
			getWsApi().login(account, password, appId,
					new BasicWsApi.OnLoginListener() {
						public void onDone(int code, String uid, String rtkt) {
							LOG.i(TAG, "[account:" + account
									+ "][password:...][appId:" + appId
									+ "] login callback(" + code + "," + uid
									+ ",...)");
							showProgress(false);

							// Code 0 is the only success. Any other code is logged as "rcode" and
							// passed unchanged to showPrompt.
							if (code == 0) {
								// DataEye login success
								mapDataEye.clear();
								mapDataEye.put("account", account);
								dataEyeOnEvent("LoginSucceed", mapDataEye);

								// The result carries the account exactly as it was entered.
								Bundle data = new Bundle();
								KVUtils.put(data, "uid", uid);
								KVUtils.put(data, "rtkt", rtkt);
								KVUtils.put(data, "username", account);
								handleResultOnFinish(data);
							} else {
								// DataEye login failed
								mapDataEye.clear();
								mapDataEye.put("account", account);
								mapDataEye.put("rcode", "" + code);
								dataEyeOnEvent("LoginFail", mapDataEye);
								showPrompt(mErrorPrompt, code);
							}
						}
					});
		}
	}

	private void doFindpwd() {
		// The currently typed account is handed to CoolWinGetPwdScreen as "username", even if it is
		// empty or invalid.
		String account = mInputAccount.getText().toString();
		// A failure to start the screen is logged and swallowed, and the login screen stays as it
		// is.
		try {
			Intent intent = new Intent(this, CoolWinGetPwdScreen.class);
			KVUtils.put(intent, "appId", appId);
			KVUtils.put(intent, "username", account);

			startActivityForResult(intent, REQ_CODE_FINDPWD);
		} catch (Exception e) {
			LOG.e(TAG, "[appId:" + appId + "][reqeustCode:"
					+ REQ_CODE_FINDPWD + "] start findpwd activity failed(Exception)", e);
		}
	}

	private void doRegister() {
		// DataEye
		mapDataEye.clear();
		mapDataEye.put("from", "loginActivity");
		dataEyeOnEvent("ClickRegister", mapDataEye);

		// Because the dialog is non-cancelable, the user must pick a button. Both choices dismiss
		// it and use REQ_CODE_REGISTER.
		AlertDialog.Builder clause = buildAlertDialog(this);
		clause.setTitle(R.string.umgr_title_activate);
		clause.setMessage(R.string.umgr_activate_clause);
		clause.setNegativeButton(R.string.uac_dialog_other,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						doRegisterManually(REQ_CODE_REGISTER);
					}
				});
		clause.setPositiveButton(R.string.uac_dialog_activate,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						doEasyActivate(REQ_CODE_REGISTER);
					}
				});
		clause.setCancelable(false);
		DialogUtil.showPopupDialog(clause.create());
	}

	/** Manually register a new account. */
	final void doRegisterManually(int requestCode) {
		// Catches Throwable, so any failure to start the screen is only logged.
		try {
			Intent intent = new Intent(this, EmailAndPhoneRegisterActivity.class);
			KVUtils.put(intent, "appId", appId);

			startActivityForResult(intent, requestCode);
		} catch (Throwable e) {
			LOG.e(TAG, "[appId:" + appId + "][reqeustCode:"
					+ requestCode + "] start register activity failed(Exception)", e);
		}
	}

	/** Easy-activate an account. */
	final void doEasyActivate(final int type) {
		// The type argument only matters in the 1002 branch, where it becomes the request code for
		// manual registration. The generic failure branch always uses REQ_CODE_REGISTER.
		SMSHelper sms = SMSHelper.get(this);
		showProgress(true);

		// dataeye
		mapDataEye.clear();
		dataEyeOnEvent("EasyRegister", mapDataEye);

		// The helper receives the SMS helper, the web-service API and a Handler on the main
		// looper; execute() starts the flow and onDone reports the outcome.
		EasyActivateHelper.get(this, appId, sms, getWsApi(), new Handler(
				getMainLooper()), new BasicWsApi.OnActivateListener() {
			public void onDone(int code, String username, String uid, String rtkt) {
				LOG.i(TAG, "[appId:" + appId + "] activate callback("
						+ code + "," + username + "," + uid + ",...)");
				showProgress(false);

				// There are three outcomes. 0 finishes with the returned credentials; 1002 opens
				// the dialog with the returned username; any other code records "rcode" and opens
				// manual registration.
				if (code == 0) {
					// DataEye
					mapDataEye.clear();
					dataEyeOnEvent("EasyRegisterSucceed", mapDataEye);

					// Success
					Bundle data = new Bundle();
					KVUtils.put(data, "uid", uid);
					KVUtils.put(data, "rtkt", rtkt);
					KVUtils.put(data, "username", username);
					handleResultOnFinish(data);
				} else if (1002 == code) {
					// DataEye
					mapDataEye.clear();
					dataEyeOnEvent("EasyRegisterPresent", mapDataEye);

					handlePhonePresent4Activate(username, type);
				} else {
					// DataEye
					mapDataEye.clear();
					mapDataEye.put("rcode", "" + code);
					dataEyeOnEvent("mEventIdEasyRegisterFail", mapDataEye);

					// Failed
					doRegisterManually(REQ_CODE_REGISTER);
				}
			}
		}).execute();
	}

	final void handlePhonePresent4Activate(final String phone, final int type) {
		String ucPhone = phone;
		// A null or empty phone becomes "", so the formatted message shows a blank instead of
		// "null". fphone is a final copy for the listener.
		if (TextUtils.empty(ucPhone)) {
			ucPhone = "";
		}
		final String fphone = ucPhone;

		AlertDialog.Builder present = buildAlertDialog(this);
		present.setTitle(R.string.umgr_title_activate);
		present.setMessage(String.format(
				getString(R.string.umgr_activate_phone_present_format), ucPhone));
		present.setNegativeButton(R.string.uac_dialog_other,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						doRegisterManually(type);
					}
				});
		present.setPositiveButton(R.string.umgr_login_directly,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// This only puts the phone into the account field. The password is left as
						// it was and no login is sent, so the user must still submit.
						mInputAccount.setText(fphone);
					}
				});
		present.setCancelable(false);
		DialogUtil.showPopupDialog(present.create());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		LOG.i(TAG, "[requestCode:" + requestCode
				+ "] on activity result(" + resultCode + "," + data + "]");

		// Only results from the two child screens with RESULT_OK and a non-null intent are
		// handled; super is called in every case.
		if (REQ_CODE_FINDPWD == requestCode || REQ_CODE_REGISTER == requestCode) {
			if (Activity.RESULT_OK == resultCode && null != data) {
				handlerActivityResult(data.getExtras());
			}

			LOG.w(TAG, "[requestCode:" + requestCode
					+ "] request code dismatch("
					+ (REQ_CODE_FINDPWD + "," + REQ_CODE_REGISTER) + ")");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void handlerActivityResult(final Bundle data) {
		if (null != data) {
			// The update is posted to the main looper rather than run inline. Both fields change
			// only when username and password are both non-empty; for example, a result with only
			// a username leaves the inputs untouched.
			new Handler(getMainLooper()).post(new Runnable() {
				public void run() {
					String account = KVUtils.get(data, "username");
					String password = KVUtils.get(data, "password");

					if (!TextUtils.empty(account) && !TextUtils.empty(password)) {
						mInputAccount.setText(account);
						mInputPassword.setText(password);
					}
				}
			});
		}
	}
}
