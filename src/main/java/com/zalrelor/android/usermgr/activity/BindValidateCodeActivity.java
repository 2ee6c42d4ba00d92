/*
 * Lets the user confirm or drop a pending binding by typing a verification code, and limits
 * resending that code with a 180-second countdown on the resend button. onCreate reads type,
 * sub_type and content from the launching intent and picks titles and labels by type. Each button
 * click builds a CUserController and sends a request code chosen from mType, passing this activity
 * as the IAccountScreen that supplies the typed code and bound content. actionFinish then
 * dismisses the spinner and either toasts the error, restarts the countdown after a resend, or
 * sets a result and finishes. A receiver registered in onCreate and unregistered in onDestroy
 * closes the screen when an activation broadcast arrives.
 */
package com.zalrelor.android.usermgr.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.coolwind.R;
import com.zalrelor.android.common.utils.CDataDefine;
import com.zalrelor.android.cooperation.controller.Result;
import com.zalrelor.android.usermgr.controller.CUserController;
import com.zalrelor.android.usermgr.model.AndroidCoolwindData;
import com.zalrelor.android.usermgr.model.CUserData;

public class BindValidateCodeActivity extends Activity implements View.OnClickListener,IAccountScreen{
	
	
	/**
	 * Action the activation receiver listens for; registerActiviteBroadcastReceiver builds its
	 * IntentFilter from this value.
	 */
	private static String BIND_EMAIL_PHONE_ACTION = "com.selrelia.android.usermgr.INFO_MODIFY";
	
	/**
	 * Picks the request codes and labels throughout: 1 uses the email requests, 4 the phone-modify
	 * flow, 5 the company requests, and any other value, including -1 when the extra is absent,
	 * the mobile requests.
	 */
	private int mType;
	/**
	 * When 1 or 2, onCreate starts the resend countdown at once; any other value leaves resend
	 * enabled.
	 */
	private int mSubType;
	private String mContent;

	private Button mSendAgain;
	private EditText mEditText;

	/**
	 * Seconds left before a resend is allowed; 0 means idle, and the sendagain click acts only
	 * when this is exactly 0.
	 */
	private int mNumber = 0;
	private long mTime;
	private boolean isRefresh;
	
	private BroadcastReceiver setActiviteBroadcastReceiver;

	private LinearLayout bindcontentlayout;
	private static final String TYPE_KEY = "type";
	private static final String TYPE_SUB_TYPE = "sub_type";
	private static final String TYPE_CONTENT = "content";
	
	
	private ControllerResults mControllerResults = new ControllerResults();

	private AndroidCoolwindData cooldata;
	/**
	 * Puts no sub_type extra, so a screen opened through this helper reads -1 and starts with
	 * resend enabled and no countdown.
	 */
	public static void actionBindValidateCodeActivity(Context context,
			int type, String content) {
		Intent i = new Intent(context, BindValidateCodeActivity.class);
		i.putExtra(TYPE_KEY, type);
		i.putExtra(TYPE_CONTENT, content);
		context.startActivity(i);
	}

	private ProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.umgr_bind_validate_code_screen);
		
		// Registered first so an activation broadcast received while the screen is open finishes
		// it; onDestroy unregisters the same receiver.
		registerActiviteBroadcastReceiver();
		
		mContent = getIntent().getStringExtra(TYPE_CONTENT);
		mType = getIntent().getIntExtra(TYPE_KEY, -1);
		mSubType = getIntent().getIntExtra(TYPE_SUB_TYPE, -1);
		mEditText = (EditText) findViewById(R.id.bindcontent);
		mEditText.setSingleLine(true);
		mSendAgain = (Button) findViewById(R.id.sendagain);
		
		// Asks for a numeric keyboard for the code field.
		mEditText.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		

		
		findViewById(R.id.sendagain).setOnClickListener(this);
		findViewById(R.id.validate).setOnClickListener(this);
		findViewById(R.id.delete).setOnClickListener(this);
		
		((TextView) findViewById(R.id.bindinfo)).setText(mContent);
		((TextView) findViewById(R.id.bindinfo_state))
				.setText(getString(R.string.unvalidatex));
		
		ImageView backButton = (ImageView) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		
		bindcontentlayout = (LinearLayout)findViewById(R.id.bindcontentlayout);
		// One spinner is reused for every request; it is not cancelable, so the user waits until
		// actionFinish dismisses it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);
		bindcontentlayout.setOnClickListener(this);
		bindcontentlayout.setClickable(true);
		if(mType == 1){
			((TextView) findViewById(R.id.cooperation_activity_title))
			.setText(R.string.bind_email_title);
		}else if(mType == 4){
			// Only type 4 loads the stored account data; the type 4 delete click reads the user
			// name from cooldata, which stays null for other types.
			cooldata = AndroidCoolwindData.getInstance(this);
			cooldata.loadEx();
			((TextView) findViewById(R.id.cooperation_activity_title))
			.setText(R.string.modify_delete_bind_number);
			((Button) findViewById(R.id.delete)).setText(R.string.modify_delete_number);
			((TextView) findViewById(R.id.tip)).setText(R.string.modify_phone_code_tip);
		}else if(mType == 5){
			((TextView) findViewById(R.id.cooperation_activity_title))
			.setText(R.string.bind_company_title);
			((Button) findViewById(R.id.delete)).setText(R.string.delete_bind_company);
		}else{
			((TextView) findViewById(R.id.cooperation_activity_title))
			.setText(R.string.bind_phone_title);
			((Button) findViewById(R.id.delete)).setText(R.string.delete_bind_number);
			((TextView) findViewById(R.id.tip)).setText(R.string.bind_phone_code_tip);
		}
		// Sub types 1 and 2 start the button at "180s", disabled, with the first tick posted one
		// second later; both branches do the same thing.
		if (mSubType == 1) {
			mNumber = 3 * 60;
			mSendAgain.setText(mNumber+"s");
			mSendAgain.setEnabled(false);
			Message message = Message.obtain();
			message.what = 1;
			messageHandler.sendMessageDelayed(message, 1000);
		} else if (mSubType == 2) {
			mNumber = 3 * 60;
			mSendAgain.setText(mNumber+"s");
			mSendAgain.setEnabled(false);
			Message message = Message.obtain();
			message.what = 1;
			messageHandler.sendMessageDelayed(message, 1000);
		} else {
			mSendAgain.setText(R.string.retrive_get);
			mSendAgain.setEnabled(true);
		}
		
	}
	/**
	 * The receiver updates the shared account data through the application context, then closes
	 * this screen.
	 */
	private void registerActiviteBroadcastReceiver(){
		setActiviteBroadcastReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				String type = intent.getStringExtra("type");
				// Only the "bind_email_phone_active" type counts; it stores "1" as the bind
				// activation flag and saves before the screen closes.
				if(!TextUtils.isEmpty(type) && "bind_email_phone_active".equals(type)){
					AndroidCoolwindData coolwindata = AndroidCoolwindData.getInstance(context.getApplicationContext());
                    coolwindata.setIsActivityBindEmail("1");
                    coolwindata.save();
				// When the screen is already finishing, the toast and the second finish are
				// skipped.
				if (!isFinishing()) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(BindValidateCodeActivity.this,
									getString(R.string.server_user_account_has_activity), Toast.LENGTH_LONG).show();
						}
					});
					finish();
				}
			}
		}
	}; 
		registerReceiver(setActiviteBroadcastReceiver,
					new IntentFilter(BIND_EMAIL_PHONE_ACTION));
		
	}
	
	private void unregisterSetActiviteBroadcastreceiver(){
		unregisterReceiver(setActiviteBroadcastReceiver);
	}
	
	// Counts the resend button down once per second.
	public Handler messageHandler = new Handler() {
		// Removes any other pending tick so only one chain runs, then counts down and reposts.
		// Starting at 180, the button shows 179s, 178s and so on; after 180 ticks mNumber is 0,
		// the button is enabled again and shows the retrieve label.
		public void handleMessage(Message message) {
			messageHandler.removeMessages(1);
			mNumber--;
			mSendAgain.setText(mNumber+"s");
			if (mNumber > 0) {
				message = Message.obtain();
				message.what = 1;
				messageHandler.sendMessageDelayed(message, 1000);
			} else{
				mSendAgain.setEnabled(true);
				mSendAgain.setText(getString(R.string.retrive_get));
			}
				
		}
	};
	@Override
	protected void onResume() {
		super.onResume();
	}


	@Override
	protected void onDestroy() {
		// Removing what=1 messages stops the countdown from touching the button after destruction.
		super.onDestroy();
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		unregisterSetActiviteBroadcastreceiver();
		messageHandler.removeMessages(1);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		CUserController loginCtroller;
		switch (v.getId()) {
		case R.id.btn_back:
			intent = new Intent();
			// Every exit path returns RESULT_OK with result 0, so the caller cannot tell success
			// from a back press by this extra.
			intent.putExtra("result", 0);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.bindcontentlayout:
			// A tap anywhere in the content row focuses the field, moves the cursor to the end and
			// opens the keyboard.
			mEditText.requestFocus(); 
			Selection.setSelection(mEditText.getText(), mEditText.getText().length()); 
			
			InputMethodManager inputMan = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMan.showSoftInput(mEditText, 0);
			
			break;
		case R.id.delete:
			loginCtroller = new CUserController(getApplicationContext());
			loginCtroller.allocHandler();
			if(mType == 1){
				progressDialog.setMessage(getString(R.string.on_delete_bind));
				progressDialog.show();
				loginCtroller.request(this,CDataDefine.REQ_UNBIND_EMAIL);
			}else if(mType == 4){
				// Type 4 sends no request here: it opens BindInfoActivity with the stored user
				// name and type 4, then closes.
				intent = new Intent(BindValidateCodeActivity.this,BindInfoActivity.class);
				intent.putExtra(TYPE_CONTENT, cooldata
					   .getUserName());
				intent.putExtra(TYPE_KEY,4);
				startActivity(intent);
				finish();
			}else if(mType == 5){
				progressDialog.setMessage(getString(R.string.on_delete_bind));
				progressDialog.show();
				loginCtroller.request(this,CDataDefine.REQ_DELETE_UNVALIDATE_COMPANY_INFO);
			}else{
				progressDialog.setMessage(getString(R.string.on_delete_bind));
				progressDialog.show();
				loginCtroller.request(this,CDataDefine.REQ_UNBIND_MOBILE);
			}
			break;
		case R.id.validate:
			// An empty field only shows a toast, and no request is sent.
			if (mEditText.getText() != null && mEditText.getText().length() > 0) {
				
				// hide the softinput
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
				
				progressDialog.setMessage(getString(R.string.on_validate_code));
				progressDialog.show();
				loginCtroller = new CUserController(getApplicationContext());
				loginCtroller.allocHandler();
				if(mType == 1){
					loginCtroller.request(this,CDataDefine.REQ_VALIDATE_BIND_EMAIL_CODE);
				}else if(mType == 5){
					loginCtroller.request(this,CDataDefine.REQ_VALIDATE_BIND_COMPANY_ID);
				}else{
					loginCtroller.request(this,CDataDefine.REQ_VALIDATE_BIND_MOBILE_CODE);
				}
			} else
				Toast.makeText(this.getBaseContext(),
						R.string.checkcodeisnotnull, Toast.LENGTH_LONG).show();
			break;
		case R.id.sendagain:
			// Taps while the countdown runs are ignored; a new countdown starts only when
			// actionFinish sees a successful resend.
			if (mNumber == 0) {
                   progressDialog.setMessage(getString(R.string.get_validate_code));
			       progressDialog.show();
		        	loginCtroller = new CUserController(getApplicationContext());
		        	loginCtroller.allocHandler();
					if(mType == 1){
					    loginCtroller.request(this,CDataDefine.REQ_REP_SEND_BIND_LINK);
					}else if(mType == 4){
						loginCtroller.request(this,CDataDefine.REQ_MODIFY_BIND_PHONE);
					}else if(mType == 5){
						loginCtroller.request(this,CDataDefine.REQ_SEND_BIND_COMPANY_CODE_AGAIN);
					}else{
						loginCtroller.request(this,CDataDefine.REQ_BIND_MOBILE);
					}
			}
				
			
			
			break;

		}

	}
	
	/**
	 * The back key returns the same result as the back button and finishes, then still passes the
	 * key to super.
	 */
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        if (keyCode == KeyEvent.KEYCODE_BACK){  
        	  Intent intent = new Intent();
              intent.putExtra("result", 0);
              setResult(RESULT_OK, intent);
              finish();
        }  
        return super.onKeyDown(keyCode, event);  
    }

	/**
	 * req names the finished request; code 0 means success, and any other code toasts err and
	 * keeps the screen open. Successful validations and unbinds set the result and finish, while
	 * successful resends of the link, mobile code, phone change or company code restart the
	 * 180-second countdown instead.
	 */
	@Override
	public void actionFinish(int req, int code, String err) {
		
		if (req == CDataDefine.REQ_VALIDATE_BIND_EMAIL_CODE) {
			if (code != 0) {
				if(progressDialog!=null&&progressDialog.isShowing()){progressDialog.dismiss();}
				Toast.makeText(this.getBaseContext(), err, Toast.LENGTH_LONG).show();
			} else {
				if(progressDialog!=null&&progressDialog.isShowing()){progressDialog.dismiss();}
				Toast.makeText(this.getBaseContext(),getString(R.string.checksuccess), Toast.LENGTH_LONG).show();
				Intent intent = new Intent();
				intent.putExtra("result", 0);
				setResult(RESULT_OK, intent);
				this.finish();
			}

		} else if (req == CDataDefine.REQ_VALIDATE_BIND_MOBILE_CODE) {
			if (code != 0) {
				if(progressDialog!=null&&progressDialog.isShowing()){progressDialog.dismiss();}
				Toast.makeText(this.getBaseContext(), err, Toast.LENGTH_LONG).show();
			} else {
				if(progressDialog!=null&&progressDialog.isShowing()){progressDialog.dismiss();}
				Toast.makeText(this.getBaseContext(),getString(R.string.checksuccess), Toast.LENGTH_LONG).show();
				Intent intent = new Intent();
				intent.putExtra("result", 0);
				setResult(RESULT_OK, intent);
				this.finish();
			}

		} else if (req == CDataDefine.REQ_REP_SEND_BIND_LINK) {
			if (code != 0) {
				if(progressDialog!=null&&progressDialog.isShowing()){progressDialog.dismiss();}
				// isRefresh records whether the last resend or unbind succeeded.
				isRefresh = false;
				Toast.makeText(this.getBaseContext(), err, Toast.LENGTH_LONG).show();
			} else {
				isRefresh = true;
				mNumber = 3 * 60;
				if(progressDialog!=null&&progressDialog.isShowing()){progressDialog.dismiss();}
				mSendAgain.setText(mNumber+"s");
				mSendAgain.setEnabled(false);
				Message message = Message.obtain();
				message.what = 1;
				messageHandler.sendMessageDelayed(message, 1000);
				
			}
			
		}else if (req == CDataDefine.REQ_BIND_MOBILE) {
			if (code != 0) {
				if(progressDialog!=null&&progressDialog.isShowing()){progressDialog.dismiss();}
				isRefresh = false;
				Toast.makeText(this.getBaseContext(), err, Toast.LENGTH_LONG).show();
			} else {
				isRefresh = true;
				mNumber = 3 * 60;
				if(progressDialog!=null&&progressDialog.isShowing()){progressDialog.dismiss();}
				mSendAgain.setText(mNumber+"s");
				mSendAgain.setEnabled(false);
				Message message = Message.obtain();
				message.what = 1;
				messageHandler.sendMessageDelayed(message, 1000);
				
			}
			
		}else if(req == CDataDefine.REQ_MODIFY_BIND_PHONE){
			if (code != 0) {
				if(progressDialog!=null&&progressDialog.isShowing()){progressDialog.dismiss();}
				isRefresh = false;
				Toast.makeText(this.getBaseContext(), err, Toast.LENGTH_LONG).show();
			} else {
				isRefresh = true;
				mNumber = 3 * 60;
				if(progressDialog!=null&&progressDialog.isShowing()){progressDialog.dismiss();}
				mSendAgain.setText(mNumber+"s");
				mSendAgain.setEnabled(false);
				Message message = Message.obtain();
				message.what = 1;
				messageHandler.sendMessageDelayed(message, 1000);
				
			}
		}else if(req == CDataDefine.REQ_SEND_BIND_COMPANY_CODE_AGAIN){
			if (code != 0) {
				if(progressDialog!=null&&progressDialog.isShowing()){progressDialog.dismiss();}
				isRefresh = false;
				Toast.makeText(this.getBaseContext(), err, Toast.LENGTH_LONG).show();
			} else {
				isRefresh = true;
				mNumber = 3 * 60;
				if(progressDialog!=null&&progressDialog.isShowing()){progressDialog.dismiss();}
				mSendAgain.setText(mNumber+"s");
				mSendAgain.setEnabled(false);
				Message message = Message.obtain();
				message.what = 1;
				messageHandler.sendMessageDelayed(message, 1000);
				
			}
		}else if (req == CDataDefine.REQ_UNBIND_MOBILE || req == CDataDefine.REQ_UNBIND_EMAIL) {
			if (code != 0) {
				if(progressDialog!=null&&progressDialog.isShowing()){progressDialog.dismiss();}
				isRefresh = false;
				Toast.makeText(this.getBaseContext(), err, Toast.LENGTH_LONG).show();
			} else {
				isRefresh = true;
				mNumber = 3 * 60;
				if(progressDialog!=null&&progressDialog.isShowing()){progressDialog.dismiss();}
				Toast.makeText(this.getBaseContext(), getString(R.string.delete_bind_sucess), Toast.LENGTH_LONG).show();
				Intent intent = new Intent();
				intent.putExtra("result", 0);
				setResult(RESULT_OK, intent);
				this.finish();
			}
			
		}else if(req == CDataDefine.REQ_VALIDATE_BIND_COMPANY_ID){
			if (code != 0) {
				if(progressDialog!=null&&progressDialog.isShowing()){progressDialog.dismiss();}
				Toast.makeText(this.getBaseContext(), err, Toast.LENGTH_LONG).show();
			} else {
				if(progressDialog!=null&&progressDialog.isShowing()){progressDialog.dismiss();}
				Toast.makeText(this.getBaseContext(), getString(R.string.checksuccess), Toast.LENGTH_LONG).show();
				Intent intent = new Intent();
				intent.putExtra("result", 0);
				setResult(RESULT_OK, intent);
				this.finish();
			}
		}else if(req == CDataDefine.REQ_DELETE_UNVALIDATE_COMPANY_INFO){
			// A successful company info delete closes the screen without a toast.
			if (code != 0) {
				if(progressDialog!=null&&progressDialog.isShowing()){progressDialog.dismiss();}
				Toast.makeText(this.getBaseContext(), err, Toast.LENGTH_LONG).show();
			} else {
				if(progressDialog!=null&&progressDialog.isShowing()){progressDialog.dismiss();}
				Intent intent = new Intent();
				intent.putExtra("result", 0);
				setResult(RESULT_OK, intent);
				this.finish();
			}
		}
	}
	
	/**
	 * IAccountScreen getters this screen has no value for return null.
	 */
	@Override
	public String getActivityEx() {
		return null;
	}

	@Override
	public String getActivityCode() {
		// Read when the getter is called, so the result matches whatever the field holds at that
		// moment.
		return mEditText.getText().toString();
	}

	@Override
	public String getActivityType() {
		return null;
	}

	@Override
	public String getBindContent() {
		// The content extra from the launching intent, also shown in the bindinfo label.
		return mContent;
	}

	@Override
	public String getNewPassWord() {
		return null;
	}

	@Override
	public String getPassWord() {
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
	public String getUserName() {
		// Reloads the shared account data on every call and returns its stored user name.
		AndroidCoolwindData cooldata = AndroidCoolwindData.getInstance(getApplicationContext());
		cooldata.load();
		return cooldata.getUserName();
	}

	@Override
	public CUserData getUserdata() {
		return null;
	}

	@Override
	public String getVidateCode() {
		return null;
	}
	/**
	 * When a code arrives with iWhat 1, it is written into the code field through runOnUiThread,
	 * so the view is updated on the main thread from any calling thread.
	 */
	private class ControllerResults extends Result{
		@Override
		public void autoCompleteValidateCode(int iWhat,final String code) {
			if(iWhat == 1){
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mEditText.setText(code);
					}
				});
				
			}
		}
	}
	@Override
	public String getLocalPath() {
		return null;
	}

	
}
