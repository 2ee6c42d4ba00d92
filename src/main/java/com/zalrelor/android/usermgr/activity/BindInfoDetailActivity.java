/*
 * Shows one bound account value (an email, phone number, weibo account, company binding, or a
 * number to modify) and lets the user remove or change it. onCreate reads the value and a numeric
 * type from the launching Intent and fills in the labels for that type. A tap on delete goes one
 * of three ways: straight to an unbind request, through a password dialog first, or to
 * PasswordSettingActivity for users whose quick-login type is set. Password checks try UserMgr's
 * local check and then its network check; a successful check posts to mHandler, which issues the
 * unbind request. actionFinish handles the request's outcome, returns RESULT_OK to the caller and
 * closes the screen.
 */
package com.zalrelor.android.usermgr.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.coolwind.R;
import com.zalrelor.android.common.utils.CDataDefine;
import com.zalrelor.android.usermgr.controller.CUserController;
import com.zalrelor.android.usermgr.model.AndroidCoolwindData;
import com.zalrelor.android.usermgr.model.AndroidLoginInfo;
import com.zalrelor.android.usermgr.model.CUserData;
import com.selrelia.android.usermgr.jar.UserMgr;
import com.selrelia.android.usermgr.jar.UserMgrCallback;
import com.selrelia.android.usermgr.utils.SharedPreferencesUtils;

public class BindInfoDetailActivity extends Activity implements View.OnClickListener, IAccountScreen{
	private static final String TYPE_CONTENT = "content";
	private static final String TYPE_TYPE = "type";
	/**
	 * Both come from the launching Intent; type (1 to 5) picks the labels in onCreate and the
	 * delete path in onClick. content is the bound value shown on screen and is also returned by
	 * getBindContent.
	 */
	private String content;
	private int type;
	private ImageView backButton;
	private Button mDeleteButton;
	private ProgressDialog progressDialog;
	private long mTime;
	private EditText inuptNumber;
	private String userId;
	private String loginType;
	private AndroidCoolwindData cooldata;
	private ProgressDialog setProgressDialog;
	/**
	 * what codes for mHandler; mUnBindMsgType holds one of them while a password dialog is open.
	 */
	private final int MSG_UNBIND_EMAIL = 1;
	private final int MSG_UNBIND_COMPANY = 2;
	/**
	 * Created when the activity is constructed, so it is bound to the main thread's looper, and
	 * the doUnbind methods it calls can show progressDialog even when a password callback arrives
	 * on another thread.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what) {
			case MSG_UNBIND_EMAIL: {
				doUnbindEmail();
			}
				break;
			case MSG_UNBIND_COMPANY: {
				doUnbindCompany();
			}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Stays -1 until passwordValidateForEmail sets it; with -1, a posted message matches no case
	 * and does nothing.
	 */
	private int mUnBindMsgType = -1;
	private String bCompEmail;
	public final String MSHOWING = "mShowing";
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.umgr_bind_info_detail_screen);
        mDeleteButton = (Button)findViewById(R.id.delete);
        content = this.getIntent().getStringExtra(TYPE_CONTENT);
        // A missing extra gives 0, which matches no branch below, so the screen stays without
        // listeners.
        type = this.getIntent().getIntExtra(TYPE_TYPE, 0);
        
        loginType = SharedPreferencesUtils.getUserRegisterType(this);
        // userId is compared with content in onClick to decide whether the bound value is the
        // login account itself.
        userId = SharedPreferencesUtils.getUserData(this).mUserId;
        bCompEmail = SharedPreferencesUtils.getBindInfo(BindInfoDetailActivity.this).mUserBindCompany;
        
        // Only the string resources differ between branches: 1 email, 2 phone, 3 weibo, 4 modify
        // number, 5 company.
        if (type == 1) {
        	((TextView)findViewById(R.id.cooperation_activity_title)).setText(R.string.bind_email_title);
        	((TextView)findViewById(R.id.tip)).setText(R.string.email_donot_delete_bind);
        	mDeleteButton.setText(R.string.delete_bind_email);
        } else if(type == 2) {
        	((TextView)findViewById(R.id.tip)).setText(R.string.phone_donot_delete_bind);
        	((TextView)findViewById(R.id.cooperation_activity_title)).setText(R.string.bind_phone_title);
        	mDeleteButton.setText(R.string.delete_bind_number);
        } else if(type == 3) {
        	((TextView)findViewById(R.id.tip)).setText(R.string.weibo_donot_delete_bind);
        	((TextView)findViewById(R.id.cooperation_activity_title)).setText(R.string.weibo_bind_title);
        	mDeleteButton.setText(R.string.delete_bind_weibo);
		} else if(type == 4) {
			// cooldata is loaded only for type 4, and only passwordValidate reads it, which only
			// the type 4 path calls.
			cooldata = AndroidCoolwindData.getInstance(this);
			cooldata.loadEx();
        	((TextView)findViewById(R.id.tip)).setText(R.string.modify_delete_bind_number);
        	((TextView)findViewById(R.id.cooperation_activity_title)).setText(R.string.modify_delete_bind_number);
        	mDeleteButton.setText(R.string.modify_delete_bind_number);
		} else if (type == 5) {
			((TextView)findViewById(R.id.cooperation_activity_title)).setText(R.string.bind_company_title);
        	((TextView)findViewById(R.id.tip)).setText(R.string.email_donot_delete_bind);
        	mDeleteButton.setText(R.string.delete_bind_company);
		} else {
        	// Returning here skips wiring the buttons and creating progressDialog, so the back and
        	// delete buttons do nothing for an unknown type.
        	return;
        }
        ((TextView)findViewById(R.id.bindinfo)).setText(content);
        mDeleteButton.setOnClickListener(this);
        backButton = (ImageView)findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        
        // One non-cancelable spinner serves every unbind request: it is shown before each request
        // and dismissed in actionFinish or onDestroy.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        
    }
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing a dialog that is still showing prevents Android from reporting a leaked
		// window when the activity goes away.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:{
			finish();
			break;
		}
		case R.id.delete:{
			mTime=System.currentTimeMillis();
			// Type 1 asks for a password only when the email differs from userId or userId is
			// empty. If the email equals the login id, it falls through to the direct request
			// below.
			if (type == 1) {
				if (TextUtils.isEmpty(userId)||!userId.equals(content)) {
					passwordValidateForEmail(23);
					break;
				}
			} else if (type == 2 || type == 3) {
				// phone and weibo bindings are removed without a password check
			} else if(type == 4) {
				// If the number being modified is the login id itself, the user gets a toast and
				// nothing else happens. Otherwise the password is checked before BindInfoActivity
				// opens.
				if (!TextUtils.isEmpty(userId)&&userId.equals(content)) {
					Toast.makeText(this, this.getString(R.string.phone_donot_delete_bind), Toast.LENGTH_SHORT).show();
        			break;
				}				
        		passwordValidate();
        		break;
			}else if(type == 5) {
				// Company unbinding always needs a password; 31 maps to MSG_UNBIND_COMPANY inside
				// passwordValidateForEmail.
				passwordValidateForEmail(31);
				break;
			}
			
			// Reached only by type 2, type 3, and type 1 when the email equals userId. Each case
			// sends its own unbind request code; type 4 never gets here.
			CUserController loginCtroller = new CUserController(getApplicationContext());
			loginCtroller.allocHandler();
			progressDialog.setMessage(getString(R.string.on_delete_bind));
			progressDialog.show();
			if (type == 1) {
				loginCtroller.request(this, CDataDefine.REQ_UNBIND_EMAIL);
			} else if(type == 2) {
				loginCtroller.request(this, CDataDefine.REQ_UNBIND_MOBILE);
			} else if(type == 3) {
				loginCtroller.request(this, CDataDefine.REQ_UNBIND_SINA_ACCOUNT);
			} else if(type == 5) {
				loginCtroller.request(this, CDataDefine.REQ_UNBIND_COMPANY_ID);
			}
			break;
		}
		default:
			break;
	}
}
	
	private void passwordValidateForEmail(int deleteType) {
		// Any non-empty value other than "0" sends the user to PasswordSettingActivity with flag
		// "2" instead of the dialog. mUnBindMsgType is then left unchanged and no unbind is
		// started from here.
		String quickLoginInfo = UserMgr.getUserMgr(this).getQuickLoginType();
		if(!TextUtils.isEmpty(quickLoginInfo) && !"0".equals(quickLoginInfo)){
			Intent intent = new Intent(this,PasswordSettingActivity.class);
			intent.putExtra("flag", "2");
			startActivity(intent);
		}else{
			// Turns the caller's code into a handler message, e.g. 23 gives MSG_UNBIND_EMAIL (1),
			// which later runs doUnbindEmail. Any other code leaves the previous value in place.
			if (deleteType == 23) {
				mUnBindMsgType = MSG_UNBIND_EMAIL;
			} else if (deleteType == 31) {
				mUnBindMsgType = MSG_UNBIND_COMPANY;
			}
			
			LayoutInflater factory = LayoutInflater.from(this);
			View view = factory.inflate(R.layout.umgr_password_vidate_layout, null);
			int color = Color.BLACK;
			AlertDialog.Builder builder = null;
			// fall back to the plain builder where the themed constructor is missing
			try {
				builder = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
			} catch (NoSuchMethodError e) {
				builder = new AlertDialog.Builder(this);
				// The label color depends on which builder succeeded: black with the holo light
				// theme, white with the plain builder.
				color = Color.WHITE;
			}

			AlertDialog.Builder alert_builder = builder
					.setTitle(getString(R.string.input_password_tip))
					.setView(view)
					.setPositiveButton(getString(R.string.ensure),
							new AlertDialog.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 
									imm.hideSoftInputFromWindow(inuptNumber.getWindowToken(), 0);
									// inuptNumber is only assigned after the dialog is shown, but
									// this listener runs on a button tap, so by then it refers to
									// this dialog's field.
									final String inputPsw = inuptNumber.getEditableText().toString();
									if (TextUtils.isEmpty(inputPsw)) {
										runOnUiThread(new Runnable() {		
											@Override
											public void run() {
												Toast.makeText(BindInfoDetailActivity.this, getString(R.string.emptypassword),  
														Toast.LENGTH_LONG).show();
											}
										});
									} else {								
										setProgressDialog = new ProgressDialog(BindInfoDetailActivity.this);
										setProgressDialog.setMessage(getString(R.string.checking));
										setProgressDialog.setCancelable(false);
										setProgressDialog.show();
										// The local check runs first; the network check runs only
										// when the local one returns false.
										UserMgr.getUserMgr(BindInfoDetailActivity.this).checkPassword(inputPsw, new UserMgrCallback() {						
											@Override
											public void actionCheckPassword(boolean isPassword) {
												if (isPassword) {
													if (setProgressDialog != null && setProgressDialog.isShowing()) {
														setProgressDialog.cancel();
														setProgressDialog.dismiss();
													}
													// Sent through mHandler so that the unbind runs on
													// the main thread, whatever thread delivers this
													// callback.
													Message message = mHandler.obtainMessage();
													message.what = mUnBindMsgType;
													message.sendToTarget();
												} else {
													String serviceId = AndroidLoginInfo.getInstance(BindInfoDetailActivity.this).getServerId();	
													// The spinner stays up until this callback arrives,
													// so both outcomes dismiss it first.
													UserMgr.getUserMgr(BindInfoDetailActivity.this).checkNetPassword("0001", serviceId, inputPsw, new UserMgrCallback() {				
														@Override
														public void checkNetPwdResult(String result) {
															if (setProgressDialog != null && setProgressDialog.isShowing()) {
																setProgressDialog.cancel();
																setProgressDialog.dismiss();
															}
															// Only the exact string "0" counts as a correct
															// password; null, empty or any other code shows the
															// pwderror toast.
															if (!TextUtils.isEmpty(result) && "0".equals(result)) {															
																Message message = mHandler.obtainMessage();
																message.what = mUnBindMsgType;
																message.sendToTarget();
															} else {
																runOnUiThread(new Runnable() {	
																	@Override
																	public void run() {
																		Toast.makeText(BindInfoDetailActivity.this, getString(R.string.pwderror),  
																				Toast.LENGTH_LONG).show();
																	}
																});
															}
														}
													});
												}
											}
										});
									}
								}
							})
					// 取消
					.setNegativeButton(getString(R.string.cancel),
							new AlertDialog.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

									InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 
									imm.hideSoftInputFromWindow(inuptNumber.getWindowToken(), 0);
									// Dismissing here is needed because the dialog is
									// non-cancelable and would stay open otherwise.
									passwordVidateDlg.dismiss();
								}
							});
			passwordVidateDlg = alert_builder.create();
			passwordVidateDlg.setOnKeyListener(new DialogInterface.OnKeyListener() {						
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Returning false lets the dialog handle the key itself; with
					// setCancelable(false), the back key does not close it.
					if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
					}
					return false;
				}
			});
			passwordVidateDlg.setCancelable(false);
			passwordVidateDlg.show();
			// Looked up after show(), and kept in a field so the button listeners can read and
			// hide the keyboard for this field.
			inuptNumber = (EditText)view.findViewById(R.id.password);
			TextView passwordTextview = (TextView)view.findViewById(R.id.passwordTextview);			
			passwordTextview.setTextColor(color);
			TextView mForgetPasswordText = (TextView)view.findViewById(R.id.coolwin_login_screen_getpassword);
			LinearLayout mShowpasswordLayout = (LinearLayout)view.findViewById(R.id.showpasswordLayout);
			// The layout's show-password, show-password label and forget-password controls are
			// hidden, leaving only the password field and its label.
			mShowpasswordLayout.setVisibility(View.GONE);
			CheckBox mShowPasswordCheckbox = (CheckBox)view.findViewById(R.id.show_password);
			inuptNumber.setHint(getString(R.string.input_password));
			String str = getString(R.string.input_password_for_safe);
			passwordTextview.setText(str);
			view.findViewById(R.id.show_password_text).setVisibility(View.GONE);
			mShowPasswordCheckbox.setVisibility(View.GONE);
			mForgetPasswordText.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Has the same effect as the direct type 1 path in onClick, but runs after the password check
	 * has passed.
	 */
	private void doUnbindEmail() {
		CUserController loginCtroller1 = new CUserController(getApplicationContext());
		loginCtroller1.allocHandler();
		progressDialog.setMessage(getString(R.string.on_delete_bind));
		progressDialog.show();
		loginCtroller1.request(this, CDataDefine.REQ_UNBIND_EMAIL);
	}
	
	private void doUnbindCompany() {
		CUserController loginCtroller = new CUserController(getApplicationContext());
		loginCtroller.allocHandler();
		progressDialog.setMessage(getString(R.string.on_delete_bind));
		progressDialog.show();
		loginCtroller.request(this, CDataDefine.REQ_UNBIND_COMPANY_ID);
	}
	
	/**
	 * Works like passwordValidateForEmail, but a passed check opens BindInfoActivity with type 4
	 * and the loaded user name instead of posting an unbind message.
	 */
	private void passwordValidate() {
		String quickLoginInfo = UserMgr.getUserMgr(this).getQuickLoginType();
		if(!TextUtils.isEmpty(quickLoginInfo) && !"0".equals(quickLoginInfo)){
			//能够快捷登录的用户不需要验证密码
			Intent intent = new Intent(this,PasswordSettingActivity.class);
			intent.putExtra("flag", "2");
			startActivity(intent);
		}else{
			LayoutInflater factory = LayoutInflater.from(this);
			View view = factory.inflate(R.layout.umgr_password_vidate_layout, null);
			int color = Color.BLACK;
			AlertDialog.Builder builder = null;
			// fall back to the plain builder where the themed constructor is missing
			try {
				builder = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
			} catch (NoSuchMethodError e) {
				builder = new AlertDialog.Builder(this);
				color = Color.WHITE;
			}

			AlertDialog.Builder alert_builder = builder
					.setTitle(getString(R.string.input_password_tip))
					.setView(view)
					.setPositiveButton(getString(R.string.ensure),
							new AlertDialog.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 
									imm.hideSoftInputFromWindow(inuptNumber.getWindowToken(), 0);
									final String inputPsw = inuptNumber.getEditableText().toString();
									if (TextUtils.isEmpty(inputPsw)) {
										runOnUiThread(new Runnable() {		
											@Override
											public void run() {
												Toast.makeText(BindInfoDetailActivity.this, getString(R.string.emptypassword),  
														Toast.LENGTH_LONG).show();
											}
										});
									} else {								
										setProgressDialog = new ProgressDialog(BindInfoDetailActivity.this);
										setProgressDialog.setMessage(getString(R.string.checking));
										setProgressDialog.setCancelable(false);
										setProgressDialog.show();
										UserMgr.getUserMgr(BindInfoDetailActivity.this).checkPassword(inputPsw, new UserMgrCallback() {						
											@Override
											public void actionCheckPassword(boolean isPassword) {
												if (isPassword) {
													if (setProgressDialog != null && setProgressDialog.isShowing()) {
														setProgressDialog.cancel();
														setProgressDialog.dismiss();
													}
													// After a local pass, this screen starts
													// BindInfoActivity and finishes at once, so it does
													// not get a result back.
													Intent intent = new Intent(BindInfoDetailActivity.this, BindInfoActivity.class);
				        							intent.putExtra(TYPE_CONTENT, cooldata.getUserName());
				        							intent.putExtra(TYPE_TYPE, 4);
				        							startActivity(intent);
				        							finish();
												} else {
													String serviceId = AndroidLoginInfo.getInstance(BindInfoDetailActivity.this).getServerId();	
													UserMgr.getUserMgr(BindInfoDetailActivity.this).checkNetPassword("0001", serviceId, inputPsw, new UserMgrCallback() {				
														@Override
														public void checkNetPwdResult(String result) {
															if (setProgressDialog != null && setProgressDialog.isShowing()) {
																setProgressDialog.cancel();
																setProgressDialog.dismiss();
															}
															if (!TextUtils.isEmpty(result) && "0".equals(result)) {															
																// After a network pass, this screen stays open and
																// waits: request code 4 brings the result back to
																// onActivityResult.
																Intent intent = new Intent(BindInfoDetailActivity.this, BindInfoActivity.class);
					        									intent.putExtra(TYPE_CONTENT, cooldata.getUserName());
					        									intent.putExtra(TYPE_TYPE, 4);
					        									startActivityForResult(intent,4);
															} else {
																runOnUiThread(new Runnable() {	
																	@Override
																	public void run() {
																		Toast.makeText(BindInfoDetailActivity.this, getString(R.string.pwderror),  
																				Toast.LENGTH_LONG).show();
																	}
																});
															}
														}
													});
												}
											}
										});
									}
								}
							})
					// 取消
					.setNegativeButton(getString(R.string.cancel),
							new AlertDialog.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

									InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 
									imm.hideSoftInputFromWindow(inuptNumber.getWindowToken(), 0);
									passwordVidateDlg.dismiss();
								}
							});
			passwordVidateDlg = alert_builder.create();
			passwordVidateDlg.setOnKeyListener(new DialogInterface.OnKeyListener() {						
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
					}
					return false;
				}
			});
			passwordVidateDlg.setCancelable(false);
			passwordVidateDlg.show();
			inuptNumber = (EditText)view.findViewById(R.id.password);
			TextView passwordTextview = (TextView)view.findViewById(R.id.passwordTextview);			
			passwordTextview.setTextColor(color);
			TextView mForgetPasswordText = (TextView)view.findViewById(R.id.coolwin_login_screen_getpassword);
			LinearLayout mShowpasswordLayout = (LinearLayout)view.findViewById(R.id.showpasswordLayout);
			mShowpasswordLayout.setVisibility(View.GONE);
			CheckBox mShowPasswordCheckbox = (CheckBox)view.findViewById(R.id.show_password);
			inuptNumber.setHint(getString(R.string.input_password));
			String str = getString(R.string.input_password_for_safe);
			passwordTextview.setText(str);
			view.findViewById(R.id.show_password_text).setVisibility(View.GONE);
			mShowPasswordCheckbox.setVisibility(View.GONE);
			mForgetPasswordText.setVisibility(View.GONE);
		}
	}
	
	private AlertDialog passwordVidateDlg = null;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Ignores anything but RESULT_OK, so a cancelled modification leaves this screen open.
		if( resultCode != RESULT_OK ) return;
		// Passes the success back to this screen's own caller with result 0, then closes.
		if( requestCode == 4) {
			Intent intent = new Intent();
			intent.putExtra("result", 0);
			setResult(RESULT_OK, intent);
			finish();
		}
	}


	@Override
	public void actionFinish(int req, int iCode, String retMsg) {
		// Handles only the four unbind request codes this screen sends; completions for any other
		// request are ignored.
		if (req == CDataDefine.REQ_UNBIND_EMAIL||req == CDataDefine.REQ_UNBIND_MOBILE 
				|| req == CDataDefine.REQ_UNBIND_SINA_ACCOUNT || req == CDataDefine.REQ_UNBIND_COMPANY_ID) {
			// A non-zero code means failure: the server's retMsg is shown and the screen stays
			// open so the user can retry.
			if (iCode != 0) {// failed
				if (progressDialog != null && progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				Toast.makeText(getBaseContext(), retMsg, Toast.LENGTH_LONG).show();
			} else {
				if (progressDialog != null && progressDialog.isShowing()){
					progressDialog.dismiss();
				}		
				// On success the caller gets result 0 and an empty content value, showing that the
				// binding has been removed.
				Intent intent = new Intent();
				intent.putExtra("result", 0);
				intent.putExtra(TYPE_CONTENT, "");
				setResult(RESULT_OK, intent);
				Toast.makeText(getBaseContext(), getString(R.string.delete_bind_sucess), Toast.LENGTH_LONG).show();
				finish();
			}
		}
	}
	/**
	 * Only getBindContent supplies data; this and the other IAccountScreen getters return null.
	 */
	@Override
	public CUserData getUserdata() {
		return null;
	}
	@Override
	public String getActivityCode() {
		return null;
	}
	@Override
	public String getUserName() {
		return null;
	}
	@Override
	public String getActivityType() {
		return null;
	}
	@Override
	public String getVidateCode() {
		return null;
	}
	@Override
	public String getRegisterType() {
		return null;
	}
	@Override
	public String getSession() {
		return null;
	}
	@Override
	public String getPassWord() {
		return null;
	}
	@Override
	public String getActivityEx() {
		return null;
	}
	@Override
	public String getNewPassWord() {
		return null;
	}
	@Override
	public String getLocalPath() {
		return null;
	}
	/**
	 * Gives the displayed bound value to whoever reads this screen as an IAccountScreen.
	 */
	@Override
	public String getBindContent() {
		return content;
	}

}
