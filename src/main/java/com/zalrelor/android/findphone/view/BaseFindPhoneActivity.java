/*
 * Base activity for find-phone screens. init caches the device name and id in static fields shared
 * by every instance and prepares a progress dialog. Subclasses send commands through
 * HomeSyncController, which also raises the sending flag, and tag request maps with target and
 * sender ids. showPasswordDialog gates actions behind a password: it debounces taps, opens the
 * password-setting screen when isHasSetPassword is false, and otherwise shows an input dialog on
 * the UI thread. checkPassword then verifies locally first, falls back to the server, and reports
 * the outcome through CheckPswCallback.
 */
package com.zalrelor.android.findphone.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.coolwind.R;
import com.zalrelor.android.pil.DeviceInfo;
import com.zalrelor.android.pil.impl.DeviceInfoImpl;
import com.zalrelor.android.sync.provider.preferences.UserInfoPreferences;
import com.zalrelor.android.sync.view.BaseSyncActivity;
import com.zalrelor.android.sync.view.biz.HomeSyncController;
import com.zalrelor.android.usermgr.activity.PasswordSettingActivity;
import com.selrelia.android.usermgr.jar.UserMgr;
import com.selrelia.android.usermgr.jar.UserMgrCallback;

import java.util.HashMap;
import java.util.Map;

public class BaseFindPhoneActivity extends BaseSyncActivity {
	protected DeviceInfo mDeviceInfo;
	/**
	 * These are static, so the first instance to run init fills them and later instances reuse
	 * those values because of the null checks.
	 */
	protected static String mDeviceName;
	protected static String mDeviceId;
	protected static final String ACTION_HAVA_UNREAD_MSG = "findphone.newmsg.UNREAD_MSG";
	protected View backButton;
	protected TextView rightTextButton;
	protected ImageView rightButton;

	/**
	 * Only sendFindPhoneReq in this class sets it, and it is one boolean for all commands.
	 */
	protected boolean mIsSendingCmd;
	protected static final int HANDLER_MSG_SHOW_TOAST = 1;
	protected static final int HANDLER_MSG_REFRESH_VIEW = 2;
	private ProgressDialog mProgressDialog;
	private long clickTime = 0;
	private int nCount = 0;

	private Handler mHandler = new Handler() {

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}
	
	public void init(){
		mDeviceInfo = new DeviceInfoImpl(this);
		if(mDeviceName == null) {
			mDeviceName = mDeviceInfo.getDeviceName();
		}
		if(mDeviceId == null) {
			mDeviceId = mDeviceInfo.getDeviceId();
		}
		mProgressDialog = new ProgressDialog(this);
	}

	public void sendFindPhoneReq(int cmd, Map data) {
		// Commands 0 through 4 raise the sending flag before dispatch. Any other code, for example
		// 5, is sent with the flag left as it was.
		if(cmd == 0 || cmd == 1
				|| cmd == 2 || cmd == 3
				|| cmd == 4) {
			setIsSendingCmd(cmd, true);
		}
		HomeSyncController.getInstance(this).sendFindPhoneReq(cmd, data);
	}
	
	public void showProgressDialog(Context context, String message) {
		// onDestroy can null the dialog, so it is rebuilt here. If the dialog is already showing,
		// only its message changes and it is not shown twice.
		if(mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
		}
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setMessage(message);
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setCancelable(true);
		if(!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}
	
	public void hideProgressDialog() {
		if(mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
	
	/**
	 * A non-null map is modified in place and returned. DeviceId comes from the static field,
	 * which subclasses may have changed, while Sender is always read fresh from this activity's
	 * DeviceInfo. Both keys overwrite any existing entries.
	 */
	public Map createReqData(Map<String,String> data) {
		if(data == null) {
			data = new HashMap<String,String>();
		}
		data.put("DeviceId", mDeviceId);
		data.put("Sender", mDeviceInfo.getDeviceId());
		return data;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A dialog that exists but is not showing keeps its reference.
		if(mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		if (passwordVidateDlg!=null&&passwordVidateDlg.isShowing()) {
			passwordVidateDlg.dismiss();
			passwordVidateDlg = null;
		}
		if (passwordProgress!=null&&passwordProgress.isShowing()) {
			passwordProgress.dismiss();
			passwordProgress = null;
		}
	}
	

	private AlertDialog passwordVidateDlg;
	private EditText inuptNumber;
	public void showPasswordDialog(final Context context,final CheckPswCallback cri) {
		
		// Tap debounce. The first tap finds clickTime far in the past, so nCount resets to 0 and
		// then rises to 1, and the tap proceeds. A tap 500 ms later pushes nCount to 2, which
		// resets it to 0 and returns. A tap at 700 ms sees clickTime unchanged, so nCount goes 0
		// to 1 and proceeds.
		if (System.currentTimeMillis() - clickTime > 1000 ){
			nCount = 0;
		}
		nCount++;
		if ( 1 != nCount) {
			nCount = 0;
			return;
		}
		clickTime = System.currentTimeMillis();
		// This returns true here; subclasses can override it to skip the dialog.
		if(!isCredentiaCheckPending()) {
			return;
		}
		// When no password counts as set, PasswordSettingActivity is started with request code 1
		// and no callback method is called.
		if(!isHasSetPassword()){
			Intent intent = new Intent(context, PasswordSettingActivity.class);
			((Activity) context).startActivityForResult(intent, 1);
			return;
		}
		if(!(context instanceof Activity)) {
			return;
		}
		

		((Activity) context).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				
				LayoutInflater inflater = LayoutInflater.from(context);
				View layout = inflater.inflate(
						R.layout.umgr_password_vidate_layout, null);
				// The dialog is attached to the outermost parent activity rather than to a child
				// activity.
				Activity topActivity = (Activity) context;
				while (topActivity.getParent() != null) { 
					topActivity = topActivity.getParent();   
				}  
				
				// If building with the holo-light theme throws anything, the catch block builds
				// the same dialog with the default theme.
				try {
					passwordVidateDlg = new Builder(topActivity, AlertDialog.THEME_HOLO_LIGHT)
							.setTitle(context.getString(R.string.input_password_tip))
							.setView(layout)
							.setPositiveButton(context.getString(R.string.ensure),
									new OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int whichButton) {

											// inuptNumber is assigned after create, but before any
											// button can be clicked, so this reads the field at
											// click time.
											String vidate = inuptNumber.getEditableText()
													.toString();
											checkPassword(vidate, context, cri);
										}

									})
							.setNegativeButton(context.getString(R.string.cancel),
									new OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											passwordVidateDlg.dismiss();
											cri.onPasswordCancel();
										}
									}).create();
				} catch (Throwable e) {

					passwordVidateDlg = new Builder(topActivity)
							.setTitle(context.getString(R.string.input_password_tip))
							.setView(layout)
							.setPositiveButton(context.getString(R.string.ensure),
									new OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int whichButton) {

											String vidate = inuptNumber.getEditableText()
													.toString();
											checkPassword(vidate, context, cri);
										}

									})
							.setNegativeButton(context.getString(R.string.cancel),
									new OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											passwordVidateDlg.dismiss();
											cri.onPasswordCancel();
										}
									}).create();

				}

				inuptNumber = (EditText) layout.findViewById(R.id.password);
				inuptNumber.setHint(context.getString(R.string.input_password));
		
				// The dialog is shown only when the top activity is not finishing. The listeners
				// below are attached either way.
				if (!topActivity.isFinishing()) {
					popUpDialog(passwordVidateDlg);
				}
				passwordVidateDlg.setCanceledOnTouchOutside(false);
				// Back-press cancel is routed through the negative button, so it dismisses the
				// dialog and calls onPasswordCancel.
				passwordVidateDlg.setOnCancelListener(new OnCancelListener() { 
					@Override
					public void onCancel(DialogInterface dialog) {
						passwordVidateDlg.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
					} 
				}); 
			}
		});
	}
	private ProgressDialog passwordProgress;
	private void checkPassword(final String vidate, final Context context,final CheckPswCallback cri) {

		// Empty or null input only shows a toast and calls no callback.
		if(TextUtils.isEmpty(vidate)){
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					
					Toast.makeText(context, context.getString(R.string.emptypassword), Toast.LENGTH_LONG).show();
				}
			});
			
			return;
		}
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				// The progress dialog is built on the password dialog's context so it appears over
				// it.
				passwordProgress = new ProgressDialog(passwordVidateDlg.getContext());
				passwordProgress.setMessage(context.getString(R.string.checkingpassword));
				passwordProgress.show();
			}
		});	
			// The local check runs first; the server check runs only when the local check fails.
			// Progress dismissal goes through passwordProgressDismiss, which posts to the UI
			// thread, so it can run from whichever thread delivers the callback.
			UserMgr.getUserMgr(context).checkPassword(vidate,
					new UserMgrCallback() {
						@Override
						public void actionCheckPassword(final boolean bPass) {
							// On success the keyboard is hidden and both dialogs are closed before
							// onPasswordOk.
							if (bPass) {
								InputMethodManager imm = (InputMethodManager)
										getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(inuptNumber.getWindowToken(), 0);
								passwordProgressDismiss(context);
								passwordVidateDlg.dismiss();
								cri.onPasswordOk();
							} else {
								// local check failed, verify against the server
								UserInfoPreferences preferences = new UserInfoPreferences(context, "userinfo"); 
								// The server id comes from the "userinfo" preferences, and is
								// empty when absent.
								String userId = preferences.getString("serverId", "");
								UserMgr.getUserMgr(context).checkNetPassword("0001", userId, vidate, new UserMgrCallback(){
									@Override
									public void checkNetPwdResult(String result) {
										super.checkNetPwdResult(result);
										// Only the exact reply "0" passes. A null, empty or any
										// other reply calls onPasswordError and leaves the
										// password dialog as it is.
										if(TextUtils.isEmpty(result) || !result.equals("0")){
											passwordProgressDismiss(context);
											cri.onPasswordError();
											return;
											
										}else{
											passwordProgressDismiss(context);
											passwordVidateDlg.dismiss();
											cri.onPasswordOk();
										}
									}
								});
							}
						}
					});

	}

	/**
	 * The dismissal is posted to the UI thread and is null-safe, so it is harmless if the progress
	 * dialog was never shown.
	 */
	private void passwordProgressDismiss(final Context context) {
		((Activity) context).runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				if (passwordProgress!=null &&passwordProgress.isShowing()) {
					passwordProgress.dismiss();
				}
			}
		});	
	}
	
	/**
	 * cmd is ignored; the flag covers every command.
	 */
	protected void setIsSendingCmd(int cmd, boolean isSending) {
		mIsSendingCmd = isSending;
	}
	
	protected boolean isSendingCmd() {
		return mIsSendingCmd;
	}
	/**
	 * onPasswordOk follows a local or server success, onPasswordError follows a server rejection,
	 * and onPasswordCancel comes from the negative button or a cancel. Empty input calls none of
	 * them.
	 */
	public interface CheckPswCallback {
		public abstract void onPasswordOk();
		public abstract void onPasswordError();
		public abstract void onPasswordCancel();
	}
	public boolean isCredentiaCheckPending() {
		return true;
	}
	/**
	 * This returns true when the quick-login type is empty or "0". Any other value, for example
	 * "1", returns false, which sends showPasswordDialog to the setting screen.
	 */
	public boolean isHasSetPassword() {		
		String type = UserMgr.getUserMgr(this).getQuickLoginType();
		boolean ifHasSetPassword = false;
		if (TextUtils.isEmpty(type)||"0".equals(type)) {
			ifHasSetPassword = true;
		}
		return ifHasSetPassword;
	}

}
