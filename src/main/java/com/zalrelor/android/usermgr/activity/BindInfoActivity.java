/*
 * Collects one account identifier, checks it locally and submits a bind request through
 * CUserController. The kind of identifier comes from the integer "type" extra: email, phone
 * number, weibo login, replacement phone number or company account. onCreate sets up the single
 * input screen for that type; onClick validates the input with checkUsernameValidity and issues
 * the request, passing this activity as the screen. actionFinish receives the outcome, keyed by
 * the same request constants. A successful non-weibo request opens BindValidateCodeActivity for a
 * result, and onActivityResult closes this screen once that step reports RESULT_OK; the
 * "LauncherModule" value "1" selects another layout and blocks the back paths that return a
 * result.
 */
package com.zalrelor.android.usermgr.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.coolwind.R;
import com.zalrelor.android.common.utils.CDataDefine;
import com.zalrelor.android.cooperation.utils.CooperationProcessStatus;
import com.zalrelor.android.cooperation.utils.MatchUtils;
import com.zalrelor.android.sync.util.FileUtil;
import com.zalrelor.android.usermgr.controller.CUserController;
import com.zalrelor.android.usermgr.model.AndroidCoolwindData;
import com.zalrelor.android.usermgr.model.CUserData;
import com.zalrelor.android.usermgr.model.SuggestAdapter;
import com.gallavio.util.Base64;
import com.selrelia.android.usermgr.jar.UserMgr;
import com.selrelia.android.usermgr.jar.UserMgrCallback;

import java.util.ArrayList;
import java.util.Arrays;

public class BindInfoActivity extends Activity implements
		IAccountScreen, View.OnClickListener {
	/**
	 * Result extra key; every exit path in this activity that sets a result puts 0 under it.
	 */
	public static final String KEY_RESULT = "result";
	private static final String TYPE_KEY = "type";
	private static final String TYPE_SUB_TYPE = "sub_type";
	private static final String TYPE_CONTENT = "content";
	
	/**
	 * Besides the values in the trailing note, onCreate and onClick also handle 4, which replaces
	 * the bound phone number, and 5, a company account; any other value shows an unconfigured
	 * screen, and checkUsernameValidity then rejects non-empty input.
	 */
	private int type;  			// 绑定id类型 1 邮箱 2 电话 3 新浪微博
	private ProgressDialog checkProgressDialog; //验证码加载提示
	private boolean isRefresh;	//是否刷新绑定列表
	private Button mNextButton; //下一步
	private Button mSkipButton; //跳过
	private TextView mTip;
	/**
	 * getStringExtra returns null when the extra is absent, so every test of this field goes
	 * through TextUtils.isEmpty before equals.
	 */
	private String launcherType = "";
	private int wifiState = 0;
	
	private AutoCompleteTextView mBindContentText;
	private EditText mBindContentTextEx;
	private View mBindContentLine;

	/**
	 * Custom toast built once in onCreate and reused by onClick: only toastView's text changes
	 * between messages, and mLinearLayout is set as its view before each show.
	 */
	private Toast toast;
	private TextView toastView;
	LinearLayout mLinearLayout;
	private long mTime;

	private ImageView backButton;
	
	private View weiboTitleLayout;
	/**
	 * Counts cancelled weibo bind attempts. It is only allocated for type 3, so for other types it
	 * stays null and the null checks skip it.
	 */
	private ArrayList<Integer> backs;
	/**
	 * Broadcast action that carries the weibo user name and encoded password after the bind
	 * succeeds.
	 */
	private static String SINALOGIN_ACTION = "android.intent.action.setup_wizard.SINA_LOGIN";
	/**
	 * Loaded only for type 4, so the already-bound check in checkUsernameValidity can fire only
	 * there.
	 */
	private AndroidCoolwindData cooldata;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Intent intent = getIntent();

		type = intent.getIntExtra(TYPE_KEY, 0);
		launcherType = intent.getStringExtra("LauncherModule");
		wifiState = intent.getIntExtra("wifiState", 0);
		// "1" means the screen was opened from the launcher shortcut; that mode uses its own
		// layout and, further down, keeps the result-returning back paths off.
		if(!TextUtils.isEmpty(launcherType) && launcherType.equals("1")){
			//设置显示的View
			setContentView(R.layout.umgr_start_bind_info_screen);
		}else{
			//设置显示的View
			setContentView(R.layout.umgr_bind_info_screen);
		}
		// Paired with the quit call in onDestroy, which passes the matching tag.
		CooperationProcessStatus.getInstance(this).join("BindInfoActivity->onCreate");
		//编辑栏 并设置检测邮箱自动补全功能
		mBindContentText = (AutoCompleteTextView) findViewById(R.id.bindcontent);
		
		mBindContentTextEx = (EditText) findViewById(R.id.exbindcontent);
		mBindContentLine = findViewById(R.id.exbindcontent_line);
		//下一步 和 跳过按钮
		mNextButton = (Button) findViewById(R.id.next);
		mSkipButton = (Button) findViewById(R.id.skip);
		//标题文本 暂时没有标题文字
		mTip = (TextView) findViewById(R.id.bind_weibo_tip);
		
		//weibo Title's Layout
		weiboTitleLayout = findViewById(R.id.bind_weibo_layout);
		// 设置不同的状态 主要是标题和输入法类型 还有邮箱自动补全功能
		if (type == 1) {//email 
			mBindContentText.setAdapter(new SuggestAdapter(this, R.layout.umgr_auto_list_item));
			((TextView) findViewById(R.id.cooperation_activity_title)).setText(R.string.bind_email_title);
			mBindContentText.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			mBindContentText.setHint(getString(R.string.input_bind_email));
			mBindContentTextEx.setVisibility(View.GONE);
			mBindContentLine.setVisibility(View.GONE);
			findViewById(R.id.bind_weibo_icon).setVisibility(View.GONE);
		} else if (type == 2) {//phone
			((TextView) findViewById(R.id.cooperation_activity_title)).setText(R.string.bind_phone_title);
			mTip.setText(this.getString(R.string.bind_telephone_for_friend));
			mBindContentText.setRawInputType(Configuration.KEYBOARD_12KEY);
			mBindContentText.setHint(getString(R.string.input_bind_phone));
			mBindContentTextEx.setVisibility(View.GONE);
			mBindContentLine.setVisibility(View.GONE);
			findViewById(R.id.bind_weibo_icon).setVisibility(View.GONE);
		} else if (type == 3) { //weibo
			mBindContentText.setAdapter(new SuggestAdapter(this, R.layout.umgr_auto_list_item));
			((TextView) findViewById(R.id.cooperation_activity_title)).setText(R.string.weibo_bind_title);
			if(!TextUtils.isEmpty(launcherType) && launcherType.equals("1")){//系统桌面快捷方式
				weiboTitleLayout.setVisibility(View.GONE);
				// In shortcut mode the skip button gets a listener that does nothing; no other
				// code gives mSkipButton a listener.
				mSkipButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						return;
					}
				});
			}
			mBindContentText.setHint(getString(R.string.weibo_input_bind_username));
			mBindContentTextEx.setVisibility(View.VISIBLE);
			mBindContentLine.setVisibility(View.VISIBLE);
			mBindContentText.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			mBindContentTextEx.setHint(getString(R.string.weibo_input_bind_password));
			mNextButton.setText(getString(R.string.weibo_bind_btn));
			mTip.setText(getString(R.string.weibo_bind_title));
			findViewById(R.id.bind_weibo_icon).setVisibility(View.VISIBLE);
			// Must exist before the first cancel of the weibo dialog, because the cancel listener
			// only records cancellations into a non-null list.
			backs = new ArrayList<Integer>();
		} else if (type == 4) {//phone 这里是用来修改绑定手机
			((TextView) findViewById(R.id.cooperation_activity_title)).setText(R.string.modify_delete_bind_number);
			mTip.setText(this.getString(R.string.modify_telephone_tip));
			mBindContentText.setRawInputType(Configuration.KEYBOARD_12KEY);
			mBindContentText.setHint(getString(R.string.input_bind_phone));
			mBindContentTextEx.setVisibility(View.GONE);
			mBindContentLine.setVisibility(View.GONE);
			findViewById(R.id.bind_weibo_icon).setVisibility(View.GONE);
			// loadEx runs before any click so that getBindMobileNumber can be compared with the
			// typed number during validation.
			cooldata = AndroidCoolwindData.getInstance(this);
			cooldata.loadEx();
		}else if(type == 5){
			mBindContentText.setAdapter(new SuggestAdapter(this, R.layout.umgr_auto_list_item));
			((TextView) findViewById(R.id.cooperation_activity_title)).setText(R.string.bind_company_title);
			mTip.setText(this.getString(R.string.bind_company_id));
			mBindContentText.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			mBindContentText.setHint(getString(R.string.input_bind_company));
			mBindContentTextEx.setVisibility(View.GONE);
			mBindContentLine.setVisibility(View.GONE);
			findViewById(R.id.bind_weibo_icon).setVisibility(View.GONE);
		}
		//设置按钮监听
		mNextButton.setOnClickListener(this);

		// 请求过程中显示的进度对话框
		checkProgressDialog = new ProgressDialog(this);
		// One dialog serves every request of this screen; setCancelable(false) keeps the back key
		// from dismissing it while a request runs.
		checkProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		checkProgressDialog.setMessage(getString(R.string.get_validate_code));
		checkProgressDialog.setIndeterminate(false);
		checkProgressDialog.setCancelable(false);
		
		//申请toast 提示语，
		toast = new Toast(getApplicationContext());
		mLinearLayout = new LinearLayout(getApplicationContext());
		mLinearLayout.setBackgroundResource(android.R.drawable.toast_frame);
		toastView = new TextView(getApplicationContext());
		toastView.setTextColor(Color.WHITE);
        mLinearLayout.addView(toastView);
        
		backButton = (ImageView) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		// Releases what onCreate and onClick allocated, then leaves the cooperation status with
		// the tag that matches the join.
		if(backs != null){
			backs.clear();
			backs = null;
		}
		if (checkProgressDialog != null) {
			checkProgressDialog.dismiss();
			checkProgressDialog = null;
		}		
		CooperationProcessStatus.getInstance(this).quit("BindInfoActivity->onDestroy");
		super.onDestroy();
	}

	/**
	 * 设置标题上返回功能 设置两个 一个使用软件返回键 另一个使用标题上控件返回
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Outside shortcut mode, the back key returns result 0 and finishes; the event is still
		// passed to super either way.
		if(TextUtils.isEmpty(launcherType) || !launcherType.equals("1")){
    		if (keyCode == KeyEvent.KEYCODE_BACK) {
    			Intent intent = new Intent();
    			intent.putExtra(KEY_RESULT, 0);
    			setResult(RESULT_OK, intent);
    			finish();
    		}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void actionFinish(int req, int iCode, String msg) {
		// Each branch handles one request constant that onClick can send. On a nonzero iCode it
		// hides the dialog and toasts msg; on zero it opens the validation-code screen with a
		// request code that onActivityResult recognises.
		if (req == CDataDefine.REQ_BIND_EMAIL) {
			if (iCode != 0) {
				if (checkProgressDialog != null && checkProgressDialog.isShowing()) {
					try{
						// hide rather than dismiss keeps the dialog reusable for the next tap; an
						// IllegalArgumentException is only printed, so the error toast still
						// appears.
						checkProgressDialog.hide();
					}catch(IllegalArgumentException iae){
						iae.printStackTrace();
					}
				}
				isRefresh = false;
				Toast.makeText(getBaseContext(), msg, Toast.LENGTH_LONG).show();
			} else {//如果成功 则跳转到BindValidateCodeActivity 验证码页 并加载数据过去
				if (checkProgressDialog != null && checkProgressDialog.isShowing()) {
					checkProgressDialog.hide();
				}
				isRefresh = true;
				// Passes the type, sub type 1 and the entered address to the validation screen;
				// request code 1 leads back to onActivityResult, which closes this screen on
				// RESULT_OK.
				Intent intent = new Intent(this, BindValidateCodeActivity.class);
				intent.putExtra(TYPE_KEY, type);
				intent.putExtra(TYPE_SUB_TYPE, 1);
				intent.putExtra(TYPE_CONTENT, mBindContentText.getText().toString());
				
				startActivityForResult(intent, 1);
			}
		} else if (req == CDataDefine.REQ_BIND_MOBILE) {
			if (iCode != 0) {
				if (checkProgressDialog != null && checkProgressDialog.isShowing()) {
					try{
						checkProgressDialog.hide();
					}catch(IllegalArgumentException iae){
						iae.printStackTrace();
					}
				}
				isRefresh = false;
				Toast.makeText(getBaseContext(), msg, Toast.LENGTH_LONG).show();

			} else {//如果成功 则跳转到BindValidateCodeActivity 验证码页 并加载数据过去
				if (checkProgressDialog != null && checkProgressDialog.isShowing()) {
					checkProgressDialog.hide();
				}
				isRefresh = true;
				// Same hand-off as the email branch but with request code 2, which
				// onActivityResult also accepts.
				Intent intent = new Intent(this, BindValidateCodeActivity.class);
				intent.putExtra(TYPE_KEY, type);
				intent.putExtra(TYPE_SUB_TYPE, 1);
				intent.putExtra(TYPE_CONTENT, mBindContentText.getText().toString());
				
				startActivityForResult(intent, 2);
			}
		}else if(req == CDataDefine.REQ_BIND_SINA_ACCOUNT){
			// Skipped while finishing, so a late result cannot show toasts or call finish again on
			// a closing screen.
			if(!this.isFinishing()){
				if (checkProgressDialog != null && checkProgressDialog.isShowing()) {
					try{
					checkProgressDialog.hide();
					}catch(IllegalArgumentException iae){
						iae.printStackTrace();
					}
				}
				
				boolean canBind = true;
				// Each cancelled attempt left one entry in backs; this result consumes one entry
				// and is ignored. For example, after two cancels the next two weibo results are
				// dropped and the third is handled.
				if(backs != null && backs.size() != 0){
					canBind = false;
					backs.remove(0);
				}
				if (canBind){
					if(iCode != 0){
						isRefresh = false;
						// An empty server message falls back to the generic weibo failure text.
						if(TextUtils.isEmpty(msg)){
							Toast.makeText(getBaseContext(), getString(R.string.weibo_bind_failed), Toast.LENGTH_LONG).show();
						}else{
							Toast.makeText(getBaseContext(), msg, Toast.LENGTH_LONG).show();
						}
					}else{
						// The password is read from the second field and Base64-encoded before it
						// goes into the broadcast; the user name is lowercased to match what
						// validation checked.
						String content = mBindContentTextEx.getEditableText().toString();
						String str = new String(Base64.encode(content.getBytes()));
						
						Intent brIntent = new Intent(SINALOGIN_ACTION);
						brIntent.putExtra("userName", mBindContentText.getText().toString().toLowerCase());
						brIntent.putExtra("passWord", str);
						this.sendBroadcast(brIntent);
						// Starts the status post right after the broadcast, using the same
						// lowercased name and the raw password.
						pushIntroudceToSina();
						isRefresh = true;
						//default | home screen shortcut
						if(TextUtils.isEmpty(launcherType) || !launcherType.equals("1")){
							if(!this.isFinishing()){
								Intent intent = new Intent();
								intent.putExtra(KEY_RESULT, 0);
								intent.putExtra(TYPE_CONTENT, mBindContentText.getText().toString());
								setResult(RESULT_OK, intent);
								finish();
							}
						}
					}	
					
				}
			}
		}else if (req == CDataDefine.REQ_MODIFY_BIND_PHONE) {
			if (iCode != 0) {
				if (checkProgressDialog != null && checkProgressDialog.isShowing()) {
					try{
						checkProgressDialog.hide();
					}catch(IllegalArgumentException iae){
						iae.printStackTrace();
					}
				}
				isRefresh = false;
				Toast.makeText(getBaseContext(), msg, Toast.LENGTH_LONG).show();
			} else {//如果成功 则跳转到BindValidateCodeActivity 验证码页 并加载数据过去
				if (checkProgressDialog != null && checkProgressDialog.isShowing()) {
					checkProgressDialog.hide();
				}
				isRefresh = true;
				Intent intent = new Intent(this, BindValidateCodeActivity.class);
				intent.putExtra(TYPE_KEY, type);
				// Sub type 2 and request code 4 distinguish a phone replacement from a first phone
				// bind, which uses sub type 1 and code 2.
				intent.putExtra(TYPE_SUB_TYPE, 2);
				intent.putExtra(TYPE_CONTENT, mBindContentText.getText().toString());
				
				startActivityForResult(intent, 4);
			}
		}else if(req == CDataDefine.REQ_BIND_COMPANY_ID){
			if (iCode != 0) {
				if (checkProgressDialog != null && checkProgressDialog.isShowing()) {
					try{
						checkProgressDialog.hide();
					}catch(IllegalArgumentException iae){
						iae.printStackTrace();
					}
				}
				isRefresh = false;
				Toast.makeText(getBaseContext(), msg, Toast.LENGTH_LONG).show();
			} else {//如果成功 则跳转到BindValidateCodeActivity 验证码页 并加载数据过去
				if (checkProgressDialog != null && checkProgressDialog.isShowing()) {
					checkProgressDialog.hide();
				}
				isRefresh = true;
				Intent intent = new Intent(this, BindValidateCodeActivity.class);
				intent.putExtra(TYPE_KEY, type);
				intent.putExtra(TYPE_SUB_TYPE, 1);
				intent.putExtra(TYPE_CONTENT, mBindContentText.getText().toString());
				
				// The company flow reuses sub type 1 and request code 1, the same values as the
				// email flow.
				startActivityForResult(intent, 1);
			}
		}
	}	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		 // Codes 1, 2 and 4 are the validation screens started from actionFinish; any other code
		 // or result leaves this screen open.
		 if (resultCode == RESULT_OK) {
	            switch (requestCode) {
	            case 1:
	            case 2:
	            case 4:
		        	Intent intent = new Intent();
					intent.putExtra(KEY_RESULT, 0);
					setResult(RESULT_OK, intent);
					finish();
					break;
	            }
		 }
	}
	
	private void pushIntroudceToSina(){
		// Copies the bundled picture to a local path and posts it with the recommendation text
		// through UserMgr; the callback only forwards to its super method.
		String path = FileUtil.copyPushPictureToLocalPath(this, "dalvanex_introudce.jpg");
        String info = this.getString(R.string.cooperation_sms_reccomend_info);
        UserMgr.getUserMgr(this).bindSinaAccountPushStatus("0001", mBindContentText.getText().toString().toLowerCase(),mBindContentTextEx.getText().toString(), info, path, new UserMgrCallback(){
			@Override
			public void actionPushSinaWeiboStatusResult(String appid,boolean bret){
				super.actionPushSinaWeiboStatusResult(appid, bret);
			}
        });
	}

	@Override
	public String getActivityEx() {
		return null;
	}

	@Override
	public String getActivityCode() {
		return null;
	}

	@Override
	public String getActivityType() {
		return null;
	}

	/**
	 * request receives this activity as the screen, and the getters expose the inputs: bind
	 * content and user name both read the first field, the password reads the second, and every
	 * other getter here returns null.
	 */
	@Override
	public String getBindContent() {
		return mBindContentText.getText().toString();
	}

	@Override
	public String getLocalPath() {
		return null;
	}

	@Override
	public String getNewPassWord() {
		return null;
	}

	@Override
	public String getPassWord() {
		return mBindContentTextEx.getText().toString();
	}

	@Override
	public String getRegisterType() {
		return null;
	}

	@Override
	public String getUserName() {
		return mBindContentText.getText().toString();
	}

	@Override
	public CUserData getUserdata() {
		return null;
	}

	@Override
	public String getVidateCode() {
		return null;
	}

	@Override
	public String getSession() {
		return null;
	}
	
	@Override
	public void onClick(View v) {
		// Dispatches by view id between the title back button and the next button, the two views
		// that get this listener.
		switch (v.getId()) {
		case R.id.btn_back:
    		// Same rule as onKeyDown: in shortcut mode the title back button does nothing.
    		if(TextUtils.isEmpty(launcherType) || !launcherType.equals("1")){
	           	Intent intent = new Intent();
	    		intent.putExtra(KEY_RESULT, 0);
	    		setResult(RESULT_OK, intent);
	    		finish();
    		}
			break;
		case R.id.next:
			mTime = System.currentTimeMillis();
			
			// checkUsernameValidity is evaluated afresh in each else-if, so it may run up to three
			// times per tap; each failure shows a type-specific toast and returns before any
			// request is sent.
			if(checkUsernameValidity(type) == -1){
				if(type == 1){         //邮箱
					toastView.setText(this.getString(R.string.cooperation_email_address_empty));
				}else if(type == 2 || type == 4){//手机
					toastView.setText(this.getString(R.string.cooperation_phone_number_empty));
				}else if(type == 3){//微博
					toastView.setText(this.getString(R.string.cooperation_weibo_address_empty));
				}else if(type == 5){//企业账号
					toastView.setText(this.getString(R.string.cooperation_company_id_empty));
				}
				toast.setView(mLinearLayout);
		        toast.setDuration(Toast.LENGTH_LONG);
		        toast.show();
				return;
			} else if (checkUsernameValidity(type) == 1) {
				if(type == 1){         //邮箱
					toastView.setText(this.getString(R.string.cooperation_email_address_invalid));
				}else if(type == 2 || type == 4){//手机
					toastView.setText(this.getString(R.string.cooperation_phone_number_invalid));
				}else if(type == 3){//微博
					toastView.setText(this.getString(R.string.cooperation_weibo_address_invalid));
				}else if(type == 5){//企业账号
					toastView.setText(this.getString(R.string.cooperation_company_id_invalid));
				}
				toast.setView(mLinearLayout);
		        toast.setDuration(Toast.LENGTH_LONG);
		        toast.show();
				return;
			} else if (checkUsernameValidity(type) == 2) {//如果是已绑定 的 号码 这个只会在修改绑定手机时发生
				if(type == 4){
				toastView.setText(this.getString(R.string.cooperation_phone_binded));
				toast.setView(mLinearLayout);
		        toast.setDuration(Toast.LENGTH_LONG);
		        toast.show();
				}
				return;
			}

			// A new controller is built for each tap, and its handler is allocated before request
			// is called.
			CUserController loginCtroller = new CUserController(getApplicationContext());
			loginCtroller.allocHandler();
			if (type == 1) {
				checkProgressDialog.show();//显示进度对话框
				loginCtroller.request(this,	CDataDefine.REQ_BIND_EMAIL);
			} else if(type == 2) {
				checkProgressDialog.show();//显示进度对话框
				loginCtroller.request(this,	CDataDefine.REQ_BIND_MOBILE);
			}else if(type == 3){
				
				// The weibo flow alone needs a password, so an empty second field stops the
				// request before the dialog is shown.
				String password = mBindContentTextEx.getText().toString();
				if(TextUtils.isEmpty(password)){
					toastView.setText(getString(R.string.weibo_imput_password_empty));
					toast.setView(mLinearLayout);
					toast.setDuration(Toast.LENGTH_LONG);
					toast.show();
					return;
				}
				
				// Replaces the loading text for this flow; the type never changes within one
				// activity, so the message does not need restoring.
				checkProgressDialog.setMessage(getString(R.string.coolwin_binding_sina_account));
				checkProgressDialog.show();
				loginCtroller.request(this, CDataDefine.REQ_BIND_SINA_ACCOUNT);
				// The listener is installed after show and request; each cancel adds one entry to
				// backs, and actionFinish later drops one sina result per entry.
				checkProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){

					@Override
					public void onCancel(DialogInterface dialog) {
						if(backs != null){
							backs.add(0);
						}
					}
					
				});
			}else if(type == 4){
				checkProgressDialog.show();//显示进度对话框
				loginCtroller.request(this,	CDataDefine.REQ_MODIFY_BIND_PHONE);
			}else if(type == 5){
				checkProgressDialog.show();//显示进度对话框
				loginCtroller.request(this,	CDataDefine.REQ_BIND_COMPANY_ID);
			}
		}
	}

	/**
	 * Returns -1 for empty input, 1 for invalid, 2 when a type 4 number equals the currently bound
	 * one, and 0 when accepted; the input is lowercased before every test.
	 */
	private int checkUsernameValidity(int type) {
		int invalid = 0;
		String username = mBindContentText.getText().toString().toLowerCase();
		/*
		 * return<br> 
		 * < 0   输入为空 <br>
		 * = 1   输入项不合法 <br>
		 * = 2 输入的手机号码是已绑定的
		 */
		if(username == null || username.length() == 0) {
			invalid = -1;
		} else {
			if (type == 1) { // email
				if (MatchUtils.isEmail(username))
					invalid = 0;
				else
					invalid = 1;

				if (invalid == 0) {
					String strAddress = username.substring(username.indexOf('@')+1);
					String cut = strAddress.substring(0,strAddress.indexOf('.'));
					
					if(cut.equalsIgnoreCase("yahoo")){
						if(!strAddress.equalsIgnoreCase("yahoo.cn") && !strAddress.equalsIgnoreCase("yahoo.com.cn"))
							invalid = 1;
					}else if(cut.equalsIgnoreCase("sina")){
						if(!strAddress.equalsIgnoreCase("sina.cn") && !strAddress.equalsIgnoreCase("sina.com"))
							invalid = 1;
					}else if(cut.equalsIgnoreCase("189")){
						if(!strAddress.equalsIgnoreCase("189.cn"))
							invalid = 1;
					}else if(cut.equalsIgnoreCase("wo")){
						if(!strAddress.equalsIgnoreCase("wo.com.cn"))
							invalid = 1;
					}else if(cut.equalsIgnoreCase("yeah")){
						if(!strAddress.equalsIgnoreCase("yeah.net"))
							invalid = 1;
					}else{
						String[] list = getResources().getStringArray(R.array.username_suggestion_list);
						if(Arrays.asList(list).contains(cut)){
							if(!strAddress.substring(strAddress.indexOf('.')+1).equalsIgnoreCase("com"))
								invalid = 1;
						}
					}
				}

			}else if(type == 2 || type == 4){ //phone
				// The bound-number test comes before the format test, so a match returns 2 even if
				// the number would also pass isPhone.
				if(cooldata != null && cooldata.getBindMobileNumber() != null && cooldata.getBindMobileNumber().equals(username))
					invalid = 2;
				else{
					if (!MatchUtils.isPhone(username))
						invalid = 1;
					else
						invalid = 0;
				}
			}else if(type == 3){//weibo
				// A weibo login is accepted if it is shaped like either an email address or a
				// phone number.
				if(MatchUtils.isEmail(username) || MatchUtils.isPhone(username))
					invalid = 0;
				else
					invalid = 1;
			}else if(type == 5){//company account
				// Company accounts are validated with the same email-or-phone rule as weibo
				// logins.
				if(MatchUtils.isEmail(username) || MatchUtils.isPhone(username))
					invalid = 0;
				else
					invalid = 1;
			}else{
				// Any type other than 1 to 5 treats non-empty input as invalid.
				invalid = 1;
			}
		}

		return invalid;
	}
}
