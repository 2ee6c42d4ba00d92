/*
 * Collects a phone number, checks it locally, asks the UserMgr library to register it, and then
 * opens the validation screen or a login screen depending on the reply. Each step runs through
 * messageHandler. A click calls checkPhoneValidate, which posts a code. The handler shows the
 * dialog and calls activitePhoneNumber, whose callback posts a success or failure code with
 * "Number" and "Msg" in its bundle. The "LauncherModule" extra, kept in startLauncherType, decides
 * whether the title and network bars appear and is passed on to the next screen. A receiver
 * registered in onCreate and removed in onDestroy keeps those bars in step with connectivity.
 */
package com.zalrelor.android.usermgr.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.coolwind.R;
import com.zalrelor.android.cooperation.utils.CooperationProcessStatus;
import com.zalrelor.android.cooperation.utils.MatchUtils;
import com.zalrelor.android.usermgr.model.UserManagerMsg;
import com.zalrelor.android.dao.configration.AndroidConfiguration;
import com.gallavio.android.App;
import com.gallavio.android.AppInitializer;
import com.gallavio.android.controller.AndroidController;
import com.gallavio.platform.NetworkStatus;
import com.selrelia.android.usermgr.jar.UserMgr;
import com.selrelia.android.usermgr.jar.UserMgrCallback;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Handles clicks for webButton and activiteButton through onClick; setnetWork gets its own
 * anonymous listener.
 */
public class PhoneActivateActivity extends Activity  implements View.OnClickListener{
	private BroadcastReceiver netChangeBroadcastReceiver;//用来监听网络的广播接收器
	private Button webButton; //注册激活界面的立即登陆按钮
	private LinearLayout titleLinearLayout;//注册页面标题部分的布局
	private NetworkStatus networkStatus;
	private Button activiteButton; //激活按钮
	private Button setnetWork; //设置网络按钮
	private EditText phoneNumber; //手机号码输入
	private ProgressDialog registerProgressDialog; //手机号注册激活的进度条
	private AndroidConfiguration configer;
	private String startLauncherType;
	/**
	 * Values for Message.what: 0 to 2 come from checkPhoneValidate, 3 and 4 from the registration
	 * callback, and 5 from the keyboard timer.
	 */
	private static final int INPUT_PHONE_EMPTY = 0;
	private static final int INPUT_PHONE_OK = 1;
	private static final int INPUT_PHONE_INVALID = 2;
	private static final int ACTIVITE_PHONE_FAILED = 3;
	private static final int ACTIVITE_PHONE_SUCCESS = 4;
	private static final int ACTIVITE_REFRESH = 5;
	private static String REGISTRR_USER_SMS_CODE = "register_user_sms_get_index";
	//激活界面各组件的最大字体和最小字体设置
	private int textminSize,textmaxSize;
	/**
	 * Fires once. The ACTIVITE_REFRESH case cancels it so its background thread ends.
	 */
	private Timer showKeyBoardTimer =  null;;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题
		CooperationProcessStatus.getInstance(this).join("PhoneActivateActivity->onCreate");
		// Null or empty means a normal entry, which shows the title or network bar. "1" gives gray
		// link text and hides both bars.
		startLauncherType = getIntent().getStringExtra("LauncherModule");
		int layoutId =  R.layout.umgr_phone_activite;
		this.setContentView(layoutId);
		networkStatus = new NetworkStatus(this);
		DisplayMetrics dm = new DisplayMetrics();   
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// AbsoluteSizeSpan(int) takes pixels, so sizes are picked per exact density for 160, 240
		// and 320 dpi. Other densities scale the 160 dpi sizes.
		if(dm.densityDpi == 160){         //160dpi
			textminSize = 12;
			textmaxSize = 15;
		}else if(dm.densityDpi == 240){  //240dpi
			textminSize = 18;
			textmaxSize = 21;
		}else if(dm.densityDpi == 320){   //320dpi
			textminSize = 30;
			textmaxSize = 32;
		}else{
			// Example: a 213 dpi screen has density 1.33125, so the sizes become
			// (int)(12*1.33125+0.5)=16 and (int)(15*1.33125+0.5)=20 pixels.
			textminSize = (int) (12 * dm.density + 0.5f);
			textmaxSize = (int) (15 * dm.density + 0.5f);
		}
		activiteButton = (Button)findViewById(R.id.activite);
		webButton = (Button)findViewById(R.id.home_web);
		phoneNumber = (EditText)findViewById(R.id.coolwin_register_phonenumber);
		titleLinearLayout = (LinearLayout) findViewById(R.id.activity_title);
		setnetWork = (Button) findViewById(R.id.setnetwork);
		// Overrides the XML size: the button spans the screen width and is one ninth as tall, so
		// 720 px wide gives 80 px high.
		setnetWork.setLayoutParams(new FrameLayout.LayoutParams(dm.widthPixels, dm.widthPixels/9));
		
		//设置激活页面立即登录按钮的部分文字的大小
		String language = Locale.getDefault().getLanguage();
		// Length of the small-text prefix of R.string.entercoolyun. It is 7 for English and 6 for
		// Chinese and every other language. The string must be longer than pos or setSpan throws
		// IndexOutOfBoundsException.
		int pos = 6;
		if(language.equals("zh")){
			pos  = 6;
		}else if(language.equals("en")){
			pos = 7;
		}
		SpannableStringBuilder ssBuilder = new SpannableStringBuilder(getString(R.string.entercoolyun));
		//设置部分内容的字体  Android要自己用setSpan实现 
		CharacterStyle css = new AbsoluteSizeSpan(textminSize);
		// Spans: [0,pos) gets the small size; [pos,end) gets a color and the large size;
		// [pos+1,end) is underlined. With a 10-character English string, chars 0-6 are small, 7-9
		// are large and colored, and only 8-9 are underlined.
		ssBuilder.setSpan(css, 0, pos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		if(!TextUtils.isEmpty(startLauncherType) && startLauncherType.equals("1")){
			css = new ForegroundColorSpan(Color.parseColor("#868b8f"));
			ssBuilder.setSpan(css, pos , getString(R.string.entercoolyun).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}else{
			css = new ForegroundColorSpan(Color.BLUE);
	        ssBuilder.setSpan(css, pos , getString(R.string.entercoolyun).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
        CharacterStyle cs= new AbsoluteSizeSpan(textmaxSize);
        ssBuilder.setSpan(cs, pos , getString(R.string.entercoolyun).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        UnderlineSpan um = new UnderlineSpan();
        ssBuilder.setSpan(um, pos+1 , getString(R.string.entercoolyun).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        webButton.setText(ssBuilder);
		//给登录注册激活按钮添加监听
		webButton.setOnClickListener(this);
		activiteButton.setOnClickListener(this);
		// Built once and reused for each attempt. Because it is not cancelable, the back key
		// cannot close it while a request is pending.
		registerProgressDialog = new ProgressDialog(this);
		registerProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		registerProgressDialog.setMessage(getString(R.string.get_validate_code));
		registerProgressDialog.setIndeterminate(false);
		registerProgressDialog.setCancelable(false);
		registerProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
        });
		// Sets the initial state. The broadcast receiver applies the same rule again on each
		// connectivity change.
		if(TextUtils.isEmpty(startLauncherType)){
			if(networkStatus.isConnected()){   //  判断是否有网络 ，有就显示标题部分布局  隐藏设置网络部分布局  
				titleLinearLayout.setVisibility(View.VISIBLE);
				setnetWork.setVisibility(View.GONE);
			}else {   //没有网络 显示设置网络布局  隐藏标题部分布局
				setnetWork.setVisibility(View.VISIBLE);
				titleLinearLayout.setVisibility(View.GONE);
			}
		}else {
			setnetWork.setVisibility(View.GONE);
			titleLinearLayout.setVisibility(View.GONE);
		}
		setnetWork.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();						
				intent.setAction(Settings.ACTION_WIRELESS_SETTINGS); //直接调用系统的网络设置界面
				startActivity(intent);						
			}
		});
		registerNetChangeBroadcastReceiver();    //注册网络监听广播
		//进入页面时  弹出软键盘的Timer
		showKeyBoardTimer = new Timer();
		// The task runs on the Timer's thread after 500 ms, so it only posts ACTIVITE_REFRESH and
		// leaves view work to the handler.
		showKeyBoardTimer.schedule(new TimerTask(){
			@Override
			public void run() {
				Message msg = Message.obtain();
				msg.what = ACTIVITE_REFRESH;
				messageHandler.sendMessage(msg);
			}
		},500);
		// The controller is initialized on demand here before its configuration is read.
		if (!AndroidController.isInitialized()) {
			AppInitializer initializer =App.getInstance().getAppInitializer(this);
			initializer.initController();
		}
	    final AndroidController controller = AndroidController.getInstance();	
	    configer = (AndroidConfiguration) controller.getConfiguration();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On back, a normal entry first opens AndroidLoginScreen. The activity finishes in every
		// case, and the key is still passed to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {			
			if (TextUtils.isEmpty(startLauncherType)) { //普通机进入的话会退时跳转到登录界面
				Intent intent = new Intent(this, AndroidLoginScreen.class);;
				this.startActivity(intent);				
			} else if (startLauncherType.equals("1")) {
				
			}
			this.finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// unregister related listeners
		if (registerProgressDialog != null) {
			registerProgressDialog.dismiss();
			registerProgressDialog = null;
		}
		unregisterNetChangeBroadcastreceiver();
		CooperationProcessStatus.getInstance(this).quit("PhoneActivateActivity->onDestroy");
	}
	/**
	 * Created on the main thread during construction, so every case below runs on the UI thread
	 * whichever thread posted the message.
	 */
	public Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INPUT_PHONE_EMPTY:
				Toast.makeText(PhoneActivateActivity.this, PhoneActivateActivity.this.getString(R.string.askphonenumber),
						Toast.LENGTH_LONG).show();
		    	// Focus goes back to the field with the caret at the end so the user can correct
		    	// the number.
		    	phoneNumber.requestFocus();
		    	Selection.setSelection(phoneNumber.getText(), phoneNumber.getText().length());
				break;
			case INPUT_PHONE_INVALID:
				Toast.makeText(PhoneActivateActivity.this,
						PhoneActivateActivity.this.getString(R.string.invalid_phonenumber), Toast.LENGTH_LONG).show();
		    	phoneNumber.requestFocus();
		    	Selection.setSelection(phoneNumber.getText(), phoneNumber.getText().length());
				break;
			case INPUT_PHONE_OK:
				// Shown before the asynchronous request. It stays up until a success or failure
				// message hides it.
				registerProgressDialog.show();
				activitePhoneNumber();
				break;
			case ACTIVITE_PHONE_SUCCESS:{
				if (registerProgressDialog != null &&  registerProgressDialog.isShowing()) {
					// The dialog is hidden rather than dismissed, so the field stays non-null.
					// onDestroy dismisses it whether or not it is still showing.
					registerProgressDialog.hide();
				}
		    	// The number checked here is passed on so the validation screen can use it.
		    	// Finishing keeps the back key from returning to this screen.
		    	Bundle data2 = msg.getData();
				Intent intent = new Intent(PhoneActivateActivity.this, PhoneValidateActivity.class);
				intent.putExtra("Number", data2.getString("Number"));
				intent.putExtra("LauncherModule", startLauncherType);
				PhoneActivateActivity.this.startActivity(intent);
				PhoneActivateActivity.this.finish();
				break;
			}
			case ACTIVITE_PHONE_FAILED: {
				if (registerProgressDialog != null && registerProgressDialog.isShowing()) {
					registerProgressDialog.hide();
				}
				Bundle data = msg.getData();
				String msgInfo = data.getString("Msg");
				// Only the two messages for an already registered or otherwise bound number open
				// AndroidLoginScreenEx with the number filled in. Any other non-empty message
				// shows a retry toast, and an empty or null "Msg" shows nothing.
				if (!TextUtils.isEmpty(msgInfo)) {
					if (msgInfo.equals(PhoneActivateActivity.this.getString(R.string.registered_by_phonenumber))
							|| msgInfo.equals(PhoneActivateActivity.this.getString(R.string.userManagerPhoneBindOther))) {
						Intent intent = new Intent(PhoneActivateActivity.this, AndroidLoginScreenEx.class);
						intent.putExtra("telNumber", data.getString("Number"));
						intent.putExtra("LauncherModule", startLauncherType);
						PhoneActivateActivity.this.startActivity(intent);
						PhoneActivateActivity.this.finish();
						Toast.makeText(PhoneActivateActivity.this, msgInfo, Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(PhoneActivateActivity.this,
								PhoneActivateActivity.this.getString(R.string.please_activity_again), Toast.LENGTH_LONG)
								.show();
					}
				}
				break;
			}
			case ACTIVITE_REFRESH: {
				// Runs once from the timer: it focuses the field, moves the caret to the end and
				// asks the input method to show the keyboard.
				PhoneActivateActivity.this.phoneNumber.requestFocus();
				Selection.setSelection(phoneNumber.getText(), phoneNumber.getText().length());
				InputMethodManager m = (InputMethodManager) 
						getSystemService(Context.INPUT_METHOD_SERVICE);  
				m.showSoftInput(phoneNumber, 0);  
				// The task has already run, so cancel only ends the timer thread.
				showKeyBoardTimer.cancel();
				break;
			}
			default:
				break;
			}
		}
	};
	
	@Override
	public void onClick(View v) { 
		switch (v.getId()) {
		case R.id.home_web:
			try {
				Uri BBSUri = Uri.parse("http://m.cloudportal.example");
				Intent itent = new Intent(Intent.ACTION_VIEW,BBSUri);
				startActivity(itent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
				Toast.makeText(PhoneActivateActivity.this,
						PhoneActivateActivity.this.getString(R.string.not_support_browser_to_open), Toast.LENGTH_LONG)
						.show();
			}
			break;
		case R.id.activite: //激活按钮
			checkPhoneValidate();
			break;
		}
	}
	//检测输入的手机号是否有效
	private void checkPhoneValidate(){
		// The same toLowerCase conversion is used in activitePhoneNumber, so the text that was
		// checked is the text that gets sent.
		String number = phoneNumber.getEditableText().toString().toLowerCase();
		final int flag  ;
		if (TextUtils.isEmpty(number)) {
			flag = INPUT_PHONE_EMPTY;
		}else {
			boolean result = MatchUtils.isPhone(number);
			if (result) {
				flag = INPUT_PHONE_OK;
			}else {
				flag = INPUT_PHONE_INVALID;
			}
		}
		// obtainMessage sets messageHandler as the target, so sendToTarget queues the flag for
		// handleMessage instead of acting here.
		Message msg = messageHandler.obtainMessage();
		msg.what = flag;
		msg.sendToTarget(); 
	}
	//激活
	private void activitePhoneNumber(){
		final String telNumber = phoneNumber.getEditableText().toString().toLowerCase();
		// Reads the field again at send time. The callback's thread is not fixed here, so the
		// result only goes out as a message.
		UserMgr.getUserMgr(this).registerCell(telNumber, getString(R.string.register_user_sms_get_index),new UserMgrCallback() {
            @Override
            public void actionRegisterCellResult(String resultCode, boolean isSucces) {
                super.actionRegisterCellResult(resultCode, isSucces);
                final int flag;
    			if (isSucces) {
					flag = ACTIVITE_PHONE_SUCCESS;
				}else {
					flag = ACTIVITE_PHONE_FAILED;
				}
    			Message message = messageHandler.obtainMessage();
				Bundle data = new Bundle();
				data.putString("Number", telNumber);
				// The reply code is turned into display text. The failure case compares this text
				// with string resources, so this mapping decides whether a login redirect happens.
				data.putString("Msg", UserManagerMsg.getInstance(PhoneActivateActivity.this).getUserMsgByCode(resultCode));
				message.setData(data);
				message.what = flag;
				message.sendToTarget();
            }
        });
	}
	//注册激活的网络监听
	private void registerNetChangeBroadcastReceiver() {
		netChangeBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Uses a fresh status object built from the application context on each broadcast.
				NetworkStatus networkStatus = new NetworkStatus(context.getApplicationContext());
				// When a launcher type is set, broadcasts change nothing and both bars stay
				// hidden.
				if (TextUtils.isEmpty(startLauncherType)) {
					if(networkStatus.isConnected()){  //有网络显示注册界面部分内容 隐藏无网络布局
						titleLinearLayout.setVisibility(View.VISIBLE);
						PhoneActivateActivity.this.setnetWork.setVisibility(View.GONE);
					}else{
						titleLinearLayout.setVisibility(View.GONE);
						PhoneActivateActivity.this.setnetWork.setVisibility(View.VISIBLE);	
					}
				}
				
			}
		};
		IntentFilter filter = new IntentFilter();
		// Listens for general connectivity changes and Wi-Fi network state changes.
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		registerReceiver(netChangeBroadcastReceiver, filter);
	}
	private void unregisterNetChangeBroadcastreceiver() {
		// Must be paired with the single registration in registerNetChangeBroadcastReceiver. A
		// second call would throw IllegalArgumentException.
		unregisterReceiver(netChangeBroadcastReceiver);
	}
	
}
