/*
 * Asks the user to confirm their password and then logs out, logs in again or checks the password,
 * choosing which from the launching intent's action. onCreate reads the intent extras and calls
 * initialize, which inflates the password view and picks one of three paths. A requestCode of
 * "unbind" shows an unbind confirmation. If isTemporaryAccount accepts the stored RTKT user, the
 * saved password is used without asking. Otherwise a non-cancelable password dialog is shown, and
 * its OK handler calls doLogout, doRelogin or doAuthenticate. Each of those calls the web service
 * asynchronously and finishes with a result on code 0; on failure it shows the error inline or as
 * a toast.
 */
package com.zalrelor.uac.android.view.login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.coolwind.R;
import com.android.view.basic.dialog.AlertDialog;
import com.android.view.basic.dialog.DialogUtil;
import com.zalrelor.android.usermgr.activity.CoolWinGetPwdScreen;
import com.zalrelor.uac.android.common.provider.RTKTEntity;
import com.zalrelor.uac.android.common.util.KVUtils;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.TextUtils;
import com.zalrelor.uac.android.common.util.ToastHelper;
import com.zalrelor.uac.android.common.ws.BasicWsApi;
import com.zalrelor.uac.android.view.basic.BasicActivity;
import com.zalrelor.uac.android.view.basic.PromptResource;
import com.zalrelor.uac.android.view.custom.CustomPasswordInput;

/**
 * 用户验证密码，用于用户注销、重新登录及验证密码
 */
public class AuthenticateActivity extends BasicActivity {
	private static final String TAG = "AuthenticateActivity";

	/**
	 * Set in onCreate so the web-service callbacks can show toasts against this activity.
	 */
	Context mContext;

	private View mView = null;
	private TextView mFindpwd = null;
	private TextView mAccount = null;

	private CustomPasswordInput mInputPassword = null;
	TextView mErrorPrompt = null;
	/**
	 * Hidden until getCurrentapp's callback gets app info, and only shown for actions other than
	 * logout.
	 */
	TextView mCrrentApp = null;//当前应用
	
	// 临时账户信息
	private RTKTEntity mRTKTEntity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		LOG.d(TAG, "on create ...");
		super.onCreate(savedInstanceState, -1, -1, -1);
		mContext = this;
		String action = getInputAction();
		String appId  = KVUtils.get(getIntent(), "appId");
		String account = KVUtils.get(getIntent(), "username");
		String uid = KVUtils.get(getIntent(), "uid");
		String rtkt = KVUtils.get(getIntent(), "rtkt");
		initialize(account);
		// A non-empty ticket is logged as "***" and an empty one as "", so the ticket value never
		// reaches the log.
		LOG.i(TAG, "[action:" + action + "][appId:" + appId 
				+ "][account:" + account + "][uid:" + uid + "][rtkt:" + (TextUtils.empty(rtkt) ? "" : "***")
				+ "] on create done ...");
	}

	/**
	 * The views must be bound before getCurrentapp and the dialogs run, because their callbacks
	 * write to mCrrentApp, mErrorPrompt and mInputPassword.
	 */
	public void initialize(String account) {
		mView = LayoutInflater.from(this).inflate(R.layout.uac_authenticate, null);
		mCrrentApp = (TextView) mView.findViewById(R.id.uac_authenticate_currentapp);
		mAccount = (TextView) mView.findViewById(R.id.uac_authenticate_account);
		mInputPassword = (CustomPasswordInput) mView.findViewById(R.id.uac_authenticate_layout);
		mInputPassword.setHint(R.string.umgr_please_input_password);//hint，提示用户输入密码
		mFindpwd = (TextView) mView.findViewById(R.id.uac_authenticate_findpwd);
		mErrorPrompt = (TextView) mView.findViewById(R.id.uac_authenticate_error_prompt);
		// A missing username extra is shown as "unknown" in the prompt text.
		account = (account == null) ? "unknown" : account;
		mAccount.setText(getString(R.string.uac_logout_prompty_body, account));
		mFindpwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doFindpwd();
			}
		});
		getCurrentapp();//获取当前应用信息
		AlertDialog.Builder builder = buildAlertDialog(AuthenticateActivity.this);
		// With no stored entity, user and pwd stay "", and that empty user is what
		// isTemporaryAccount receives.
		mRTKTEntity = getProvider().getRTKT();
		String user = "";
		String pwd ="";
		if(mRTKTEntity!=null){
			user = mRTKTEntity.getUser();
			pwd = mRTKTEntity.getPwd();
		}
		String requestCode = KVUtils.get(getIntent(), "requestCode");
		// The unbind request is checked first, so it wins over the temporary-account path whatever
		// the action is.
		if (TextUtils.equal(requestCode, "unbind")){
			//直接创建解绑弹框
			createUnbindDialog(pwd);
		} else if (isTemporaryAccount(user)) {
			//临时账号直接使用保存的密码进行验证
			String inputAction = getInputAction();
			// A temporary account with no saved password cannot be verified silently, so it gets a
			// toast and an error finish with 1003, the same code used for empty input in
			// handleClickOKEvent.
			if (!TextUtils.empty(pwd)) {
				if (TextUtils.equal(inputAction, "com.zalrelor.uac.LOGOUT")) {
					//提示临时账号注销
					createPromDialog(pwd);
				} else if (TextUtils.equal(inputAction, "com.zalrelor.uac.LOGIN")) {
					//临时账号不输入密码直接登录 relogin操作传入null
					doRelogin(null, pwd);
				} else if (TextUtils.equal(inputAction, "com.zalrelor.uac.AUTHENTICATE")) {
					//验证密码
					doAuthenticate(null, pwd);
				}
			} else {
				ToastHelper.getInstance().shortToast(mContext, PromptResource.getResId(1003));
				handleErrorOnFinish(1003, null);
			}
		} else {
			// Only this branch shows the inflated mView, so only ordinary accounts type a
			// password.
			builder.setTitle(R.string.umgr_title_authenticate).setView(mView);
			builder.setNegativeButton(R.string.uac_dialog_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
					handleCancelOnFinish();
				}
			});
			builder.setPositiveButton(R.string.uac_dialog_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// handleClickOKEvent dismisses the dialog only after a request succeeds, so a
					// wrong password leaves it open for another try.
					handleClickOKEvent(dialog);
				}
			});
			// Not cancelable, so leaving this dialog goes through Cancel and handleCancelOnFinish.
			builder.setCancelable(false);
			DialogUtil.showPopupDialog(builder.create());
		}
	}
	/**
	 * Confirming clears the stored RTKT entity before finishing with a null result. There is only
	 * an OK button, so the user must accept.
	 */
	private void createUnbindDialog(String pwd){
		AlertDialog.Builder builder = buildAlertDialog(this);
		builder.setTitle(R.string.umgr_unbind_logout_tip);
		builder.setMessage(R.string.umgr_unbind_logout_msg);
		builder.setPositiveButton(R.string.uac_dialog_ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				getProvider().clearRTKT();
				dialog.dismiss();
				handleResultOnFinish(null);
			}
		});
		builder.setCancelable(false);
		DialogUtil.showPopupDialog(builder.create());
	}
	/**
	 * Hides the app label first, then asks the service for info on the intent's appId, falling
	 * back to "1010001" when the extra is absent.
	 */
	private void getCurrentapp() {
		final String inputAction = getInputAction();
		mCrrentApp.setVisibility(View.GONE);
		String appId = KVUtils.get(getIntent(), "appId", "1010001");
		getWsApi().getAppInfo(appId, new BasicWsApi.OnBundleListener() {
			@Override
			public void onDone(int code, Bundle result) {
				//非注销操作时显示当前应用名称
				if (code == 0 
						&& result != null 
						&& !TextUtils.equal(inputAction, "com.zalrelor.uac.LOGOUT")
						&& mCrrentApp != null){
					// When the result has no "appname", the cloud-sync app name resource is used.
					String appName = KVUtils.get(result, "appname",getString(R.string.cloudsync_app_name));
					String content = getString(R.string.uac_logout_currentapp,appName);
					mCrrentApp.setText(content);
					mCrrentApp.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	/**
	 * OK finishes with a bundle whose "type" is 19 and does not log out. The "continue" button
	 * logs out with the saved password, using isTemp true so a failure only toasts.
	 */
	private void createPromDialog( final String pwd) {
		AlertDialog.Builder builder = buildAlertDialog(this);
		builder.setTitle(R.string.umgr_temp_logout_title);
		builder.setMessage(R.string.umgr_temp_logout_message);
		builder.setPositiveButton(R.string.uac_dialog_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Bundle msg = new Bundle();
				KVUtils.put(msg, "type", 19);
				handleResultOnFinish(msg);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(R.string.umgr_temp_logout_continue,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				doLogout(dialog, true, pwd);
			}
		});
		builder.setCancelable(false);
		DialogUtil.showPopupDialog(builder.create());
	}
	/**
	 * An empty password shows prompt 1003 in mErrorPrompt and sends nothing. An action other than
	 * the three known ones shows prompt 1.
	 */
	final void handleClickOKEvent(DialogInterface dialog) {
		String password = mInputPassword.getText().toString();
		String inputAction = getInputAction();
		if (TextUtils.empty(password)) {
			showPrompt(mErrorPrompt, 1003);
		} else if (TextUtils.equal(inputAction, "com.zalrelor.uac.LOGOUT")) {
			doLogout(dialog, false, password);
		} else if (TextUtils.equal(inputAction, "com.zalrelor.uac.LOGIN")) {
			doRelogin(dialog, password);
		} else if (TextUtils.equal(inputAction, "com.zalrelor.uac.AUTHENTICATE")) {
			doAuthenticate(dialog, password);
		} else {
			showPrompt(mErrorPrompt, 1);
		}
	}

	/**
	 * dialog is null only on the temporary-account path. There a failure toasts and finishes with
	 * the error code, while with a dialog the error is shown inline and the activity stays open.
	 */
	private void doAuthenticate(final DialogInterface dialog, String password) {
		final String uid = KVUtils.get(getIntent(), "uid");
		final String account = KVUtils.get(getIntent(), "username");
		final String appId = KVUtils.get(getIntent(), "appId");
		showProgress(true);
		getWsApi().checkPassword(uid, account, password, appId, new BasicWsApi.OnCommonListener() {
			@Override
			public void onDone(int code) {
				showProgress(false);
				LOG.i(TAG, "[uid:" + uid + "][account:" + account 
						+ "][appId:" + appId + "] check password callback(" + code + ")");
				if (code == 0) {
					if (dialog != null) {
						dialog.dismiss();
					}
					handleResultOnFinish(null);
				} else if (dialog == null) {
					ToastHelper.getInstance().shortToast(mContext, PromptResource.getResId(code));
					handleErrorOnFinish(code, null);
				} else {
					showPrompt(mErrorPrompt, code);
				}
			}
		});
	}

	/**
	 * The "rtkt" intent extra is sent as the ticket. On failure the temporary path only toasts
	 * and, unlike the other two requests, does not finish the activity.
	 */
	final void doLogout(final DialogInterface dialog, final boolean isTemp, String password) {
		final String uid = KVUtils.get(getIntent(), "uid");
		final String tkt = KVUtils.get(getIntent(), "rtkt");
		final String appId = KVUtils.get(getIntent(), "appId");
		showProgress(true);
		getWsApi().logout(uid, tkt, password, appId, new BasicWsApi.OnCommonListener() {
			@Override
			public void onDone(int code) {
				showProgress(false);
				LOG.i(TAG, "[uid:" + uid + "][tkt:" + (TextUtils.empty(tkt) ? "" : "***") 
						+ "][appId:" + appId + "] logout callback(" + code + ")");
				// On success the dialog that started the logout is dismissed, either the password
				// dialog or the temporary-logout prompt.
				if (code == 0) {
					if (dialog != null) {
						dialog.dismiss();
					}
					handleResultOnFinish(null);
				} else if (isTemp) {
					ToastHelper.getInstance().shortToast(mContext, PromptResource.getResId(code));
				} else {
					showPrompt(mErrorPrompt, code);
				}
			}
		});
	}

	/**
	 * On success the caller receives uid, the new rtkt from the service and username, so it can
	 * replace its ticket.
	 */
	private void doRelogin(final DialogInterface dialog, String password) {
		final String account = KVUtils.get(getIntent(), "username");
		final String uid = KVUtils.get(getIntent(), "uid");
		final String appId = KVUtils.get(getIntent(), "appId");
		showProgress(true);
		getWsApi().relogin(account, uid, password, appId, new BasicWsApi.OnReloginListener() {
			@Override
			public void onDone(int code, String rtkt) {
				showProgress(false);
				LOG.i(TAG, "[account:" + account + "][uid:" + uid 
						+ "][appId:" + appId + "] relogin callback(" + code + ","
						+ (TextUtils.empty(rtkt) ? "" : "***") + ")");
				if (code == 0) {
					if (dialog != null) {
						dialog.dismiss();
					}
					// The returned ticket goes back only in this result bundle; it is not written
					// to the provider here.
					Bundle msg = new Bundle();
					KVUtils.put(msg, "uid", uid);
					KVUtils.put(msg, "rtkt", rtkt);
					KVUtils.put(msg, "username", account);
					handleResultOnFinish(msg);
				} else if (dialog == null) {
					ToastHelper.getInstance().shortToast(mContext, PromptResource.getResId(code));
					handleErrorOnFinish(code, null);
				} else {
					showPrompt(mErrorPrompt, code);
				}
			}
		});
	}

	/**
	 * Opens the password-recovery screen in a new task with single-top. Any Throwable is only
	 * logged, and the password dialog stays up.
	 */
	final void doFindpwd() {
		try {
			Intent intent = new Intent(this, CoolWinGetPwdScreen.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		} catch (Throwable e) {
			LOG.e(TAG, "start findpwd activity failed(Exception)", e);
		}
	}

	/**
	 * The intent's action selects logout, login or authenticate. "" is returned only when there is
	 * no intent at all.
	 */
	private String getInputAction() {
		Intent intent = getIntent();
		return ((intent != null) ? intent.getAction() : "");
	}
}
