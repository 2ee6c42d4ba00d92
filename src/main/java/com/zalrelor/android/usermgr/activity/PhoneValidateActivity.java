/*
 * Shows a screen where the user types the SMS code sent to a phone number passed in the starting
 * intent, confirms the code with the user-manager service and, on success, logs in by phone and
 * opens the login screen. Each server call goes through UserMgr with a callback that fills a
 * Message and posts it to messageHandler. The handler hides the progress dialogs, shows toasts,
 * navigates, and drives a one-second countdown that keeps the resend button disabled. mNumber and
 * activitySuccess are shared by the handler and the callbacks. A broadcast receiver swaps the
 * title bar and a network-settings button as connectivity changes, and onDestroy undoes what
 * onCreate registers and joins.
 */
package com.zalrelor.android.usermgr.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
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
import android.text.Spanned;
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
import android.widget.TextView;
import android.widget.Toast;

import com.android.coolwind.R;
import com.zalrelor.android.cooperation.controller.Result;
import com.zalrelor.android.cooperation.utils.CooperationProcessStatus;
import com.zalrelor.android.usermgr.model.AndroidCoolwindData;
import com.zalrelor.android.usermgr.model.AndroidLoginInfo;
import com.zalrelor.android.usermgr.model.CUserData;
import com.zalrelor.android.usermgr.model.UserManagerMsg;
import com.gallavio.platform.NetworkStatus;
import com.selrelia.android.usermgr.client.bean.IUserFiendsInfos;
import com.selrelia.android.usermgr.jar.UserMgr;
import com.selrelia.android.usermgr.jar.UserMgrCallback;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Validates the activite code sent to the typed mobile number and logs in.
 * The user can request the activite code again after 180s.
 */
public class PhoneValidateActivity extends Activity implements
		View.OnClickListener {
	/**
	 * Countdown length in seconds, and the value the countdown is reset to when it ends or after a
	 * successful resend.
	 */
	private static final int NUMBER_180 = 180;
	private static final String SECOND_STRING = "s";
	/**
	 * Message codes handled by messageHandler: ACTIVITE_BEGIN is one countdown tick, and the other
	 * four carry results posted from server callbacks.
	 */
	private static final int ACTIVITE_BEGIN = 0;
	private static final int ACTIVITE_FAILED = 1;
	private static final int LOGIN_SUCCESS = 2;
	private static final int LOGIN_FAILED = 3;
	private static final int GET_ACTIVITE_CODE_RESULT = 4;
	private Button webButton = null;
	private Button validateButton = null;
	private Button sendAgain = null;
	private Button backButton = null;
	private Button sendTimerButton = null;
	private EditText activiteCodeEdit = null;
	private TextView smsSendView = null;

	private BroadcastReceiver netChangeBroadcastReceiver = null;

	/**
	 * Pixel sizes for AbsoluteSizeSpan, chosen in onCreate from the screen density.
	 */
	private int textmaxSize;
	private int textminSize;
	/**
	 * Seconds left on the countdown; each ACTIVITE_BEGIN message decrements it, and the value is
	 * shown on sendTimerButton with the "s" suffix.
	 */
	private int mNumber = NUMBER_180;
	/**
	 * Written by the resend callback and cleared by a failed code check; GET_ACTIVITE_CODE_RESULT
	 * restarts the countdown only while it is true.
	 */
	private boolean activitySuccess = true;
	private String number;
	/**
	 * Taken from the "LauncherModule" extra: "1" selects alternative colours, any non-empty value
	 * hides both the title bar and the network button, and it is passed on to every activity this
	 * screen starts.
	 */
	private String startLauncherType;
	private Timer showKeyBoardTimer = null;
	private NetControllerResults mControllerResults = new NetControllerResults();
	private NetworkStatus networkStatus = null;
	private LinearLayout titleLinearLayout = null;
	private Button setnetWork = null;

	/**
	 * Created on first use, then reused: the first dialog spins while the code is checked, the
	 * second while a new code is requested; the handler hides them and onDestroy dismisses them.
	 */
	private ProgressDialog registerProgressDialog = null;
	private ProgressDialog activiteProgressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, otherwise Android throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Intent intent = getIntent();
		// If the "Number" extra is missing this is null, and the concatenation below then shows
		// the text "null" in the tip.
		number = intent.getStringExtra("Number");
		startLauncherType = intent
				.getStringExtra("LauncherModule");
		// Joined here and quit in onDestroy, so the two calls always come in pairs over the
		// activity's life.
		CooperationProcessStatus.getInstance(PhoneValidateActivity.this).join(
				"PhoneValidateActivity->onCreate");
		setContentView(R.layout.umgr_coolwin_activite_code_validate);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// AbsoluteSizeSpan(int) takes pixels, so sizes are chosen per density bucket: 160, 240 or
		// 320 dpi. Other densities scale the 160 dpi sizes.
		if (dm.densityDpi == 160) {
			textminSize = 12;
			textmaxSize = 15;
		} else if (dm.densityDpi == 240) {
			textminSize = 18;
			textmaxSize = 21;
		} else if (dm.densityDpi == 320) {
			textminSize = 30;
			textmaxSize = 32;
		} else {
			// Example: a density of 3.0 gives 36 px for small text and 45 px for large text.
			textminSize = Math.round(12 * dm.density);
			textmaxSize = Math.round(15 * dm.density);
		}
		networkStatus = new NetworkStatus(this);
		webButton = (Button) findViewById(R.id.home_web);
		validateButton = (Button) findViewById(R.id.validate);
		sendAgain = (Button) findViewById(R.id.send_again);
		sendTimerButton = (Button) findViewById(R.id.send_timer);
		backButton = (Button) findViewById(R.id.title_back);
		titleLinearLayout = (LinearLayout) findViewById(R.id.activity_code_title);
		setnetWork = (Button) findViewById(R.id.setnetwork);
		// Height is one ninth of the screen width; on a 1080 px wide screen the button is 1080 ×
		// 120 px.
		setnetWork.setLayoutParams(new FrameLayout.LayoutParams(
				dm.widthPixels, dm.widthPixels / 9));
		activiteCodeEdit = (EditText) findViewById(R.id.coolwin_register_id_edittext);
		smsSendView = (TextView) findViewById(R.id.smssend_tip);
		// The timer button is only a label: it stays disabled and shows the seconds left, starting
		// at "180s" until the first tick.
		sendTimerButton.setEnabled(false);
		sendTimerButton.setText(mNumber + SECOND_STRING);
		String telTip1 = getString(R.string.to_your_phone);
		String telTip2 = number;
		String telTip3 = getString(R.string.send_one_smsmessage);
		// The tip is three joined parts, and the spans below use the part lengths as boundaries;
		// with a 5-char prefix and an 11-digit number, the number's spans cover index 5 to 16.
		String telTip4 = telTip1 + telTip2 + telTip3;
		SpannableStringBuilder smsSpannable = new SpannableStringBuilder(
				telTip4);
		CharacterStyle smsSpan_1 = new ForegroundColorSpan(getResources()
				.getColor(R.color.shown_sms_color));// 获得第一种字的颜色
		CharacterStyle smsSpan_2 = new AbsoluteSizeSpan(textmaxSize);// 获得字的大小
		smsSpannable.setSpan(smsSpan_1, 0, telTip1.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);// 就取第一款的字数
		smsSpannable.setSpan(smsSpan_2, 0, telTip1.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);// 就取第一款的字数
		// With launcher type "1" the phone number gets a fixed colour; otherwise the colour comes
		// from a resource.
		if (!TextUtils.isEmpty(startLauncherType)
				&& startLauncherType.equals("1")) {
			CharacterStyle smsSpan_3 = new ForegroundColorSpan(
					Color.parseColor("#73bb00"));// 获得第二种字的颜色
			smsSpannable.setSpan(smsSpan_3, telTip1.length(), (telTip1 + telTip2)
					.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);// 就取第二款的字数
		} else {
			CharacterStyle smsSpan_3 = new ForegroundColorSpan(getResources()
					.getColor(R.color.shown_telnumber_color));// 获得第二种字的颜色
			smsSpannable.setSpan(smsSpan_3, telTip1.length(), (telTip1 + telTip2)
					.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);// 就取第二款的字数
		}
		CharacterStyle smsSpan_4 = new AbsoluteSizeSpan(textmaxSize);// 获得字的大小
		smsSpannable.setSpan(smsSpan_4, telTip1.length(), (telTip1 + telTip2)
				.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);// 就取第二款的字数
		CharacterStyle smsSpan_5 = new ForegroundColorSpan(getResources()
				.getColor(R.color.shown_sms_color));// 获得第三种字的颜色
		CharacterStyle smsSpan_6 = new AbsoluteSizeSpan(textmaxSize);// 获得字的大小
		smsSpannable.setSpan(smsSpan_5, (telTip1 + telTip2).length(),
				telTip4.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);// 就取第三款的字数
		smsSpannable.setSpan(smsSpan_6, (telTip1 + telTip2).length(),
				telTip4.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);// 就取第三款的字数
		smsSendView.setText(smsSpannable);
		SpannableStringBuilder spannable = new SpannableStringBuilder(
				getString(R.string.entercoolyun));
		CharacterStyle span_3 = new AbsoluteSizeSpan(textminSize);// 获得字的大小
		// Chars 0 to 6 get the small size; from 6 to the end the text is larger and coloured, and
		// the underline starts at 7. The resource string must therefore be at least 7 chars long,
		// or setSpan throws IndexOutOfBoundsException.
		spannable.setSpan(span_3, 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		if (!TextUtils.isEmpty(startLauncherType)
				&& startLauncherType.equals("1")) {
			CharacterStyle span_2 = new ForegroundColorSpan(
					Color.parseColor("#868b8f"));// 获得字的颜色
			spannable.setSpan(span_2, 6, getString(R.string.entercoolyun)
					.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			CharacterStyle span_2 = new ForegroundColorSpan(Color.BLUE);// 获得字的颜色
			spannable.setSpan(span_2, 6, getString(R.string.entercoolyun)
					.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		CharacterStyle span_4 = new AbsoluteSizeSpan(textmaxSize);// 获得字的大小
		spannable.setSpan(span_4, 6, getString(R.string.entercoolyun).length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		CharacterStyle span_5 = new UnderlineSpan();// 获得字的下划线
		spannable.setSpan(span_5, 7, getString(R.string.entercoolyun).length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		webButton.setText(spannable);
		webButton.setOnClickListener(this);
		validateButton.setOnClickListener(this);
		sendAgain.setOnClickListener(this);
		backButton.setOnClickListener(this);
		// Only when there is no launcher type does the screen react to connectivity: the title bar
		// shows when connected, the settings button when not. The receiver below keeps applying
		// the same rule.
		if (TextUtils.isEmpty(startLauncherType)) {
			if (networkStatus.isConnected()) {
				titleLinearLayout.setVisibility(View.VISIBLE);
				setnetWork.setVisibility(View.GONE);
			} else {
				setnetWork.setVisibility(View.VISIBLE);
				titleLinearLayout.setVisibility(View.GONE);
			}
		} else {
			setnetWork.setVisibility(View.GONE);
			titleLinearLayout.setVisibility(View.GONE);
		}
		// Opens the system wireless settings, so the user can connect and the receiver can bring
		// the title bar back.
		setnetWork.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(Settings.ACTION_WIRELESS_SETTINGS);
				startActivity(intent);
			}
		});
		registerNetChangeBroadcastReceiver();
		// After 500 ms, a one-shot task focuses the code field, moves the cursor to the end of the
		// text and asks the input method to show the soft keyboard.
		showKeyBoardTimer = new Timer();
		showKeyBoardTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// the views are touched on the main thread only
				runOnUiThread(new Runnable() {
					public void run() {
						activiteCodeEdit.requestFocus();
						CharSequence text = activiteCodeEdit.getText();
						Selection.setSelection((Spannable) text,
								activiteCodeEdit.getText().length());
						((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
								.showSoftInput(activiteCodeEdit, 0);
					}
				});
				showKeyBoardTimer.cancel();
			}
		}, 500);
		// Starts the countdown at once. The first tick shows 179, and each later tick comes one
		// second after the one before.
		Message msg = Message.obtain();
		msg.what = ACTIVITE_BEGIN;
		messageHandler.sendMessage(msg);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back does the same as the title back button: it returns to PhoneActivateActivity with
		// the launcher type and finishes this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(PhoneValidateActivity.this,
					PhoneActivateActivity.class);
			intent.putExtra("LauncherModule", startLauncherType);
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Handles both the connectivity and Wi-Fi state broadcasts. It checks the network again on
	 * each broadcast and changes views only when startLauncherType is empty.
	 */
	private void registerNetChangeBroadcastReceiver() {
		netChangeBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (TextUtils.isEmpty(startLauncherType)) {
					NetworkStatus networkStatus = new NetworkStatus(context
							.getApplicationContext());
					if (networkStatus.isConnected()) {
						titleLinearLayout.setVisibility(View.VISIBLE);
						setnetWork.setVisibility(View.GONE);
					} else {
						titleLinearLayout.setVisibility(View.GONE);
						setnetWork.setVisibility(View.VISIBLE);
					}
				}
			}
		};
		registerReceiver(netChangeBroadcastReceiver, new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION));
		registerReceiver(netChangeBroadcastReceiver, new IntentFilter(
				WifiManager.NETWORK_STATE_CHANGED_ACTION));
	}

	/**
	 * Must pair with the registration in onCreate; it runs from onDestroy.
	 */
	private void unregisterNetChangeBroadcastreceiver() {
		unregisterReceiver(netChangeBroadcastReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dialogs are dismissed here whether showing or hidden.
		messageHandler.removeMessages(ACTIVITE_BEGIN);
		if (registerProgressDialog != null) {
			registerProgressDialog.dismiss();
			registerProgressDialog = null;
		}
		if (activiteProgressDialog != null) {
			activiteProgressDialog.dismiss();
			activiteProgressDialog = null;
		}
		unregisterNetChangeBroadcastreceiver();
		CooperationProcessStatus.getInstance(this).quit(
				"PhoneValidateActivity->onDestroy");
	}

	/**
	 * Runs handleMessage on the thread that created the activity. The server callbacks get their
	 * messages from obtainMessage, so sendToTarget delivers them here.
	 */
	public Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The code check failed: clear the input and show the server's mapped message, or a
			// generic network-failure text when that is empty. activitySuccess is cleared, so a
			// later resend result restarts the countdown only if its own callback sets the flag
			// again.
			case ACTIVITE_FAILED:
			if(registerProgressDialog != null && registerProgressDialog.isShowing()){
				registerProgressDialog.hide();
			}
				activitySuccess = false;
				activiteCodeEdit.setText("");
				String failedmsg = msg.getData().getString("Msg");
				if(!TextUtils.isEmpty(failedmsg)){
					Toast.makeText(PhoneValidateActivity.this, failedmsg, Toast.LENGTH_LONG)
					.show();
				}else{
					Toast.makeText(PhoneValidateActivity.this, getString(R.string.net_opeate_failed), Toast.LENGTH_LONG)
					.show();
				}
				break;
			// Starts the profile refresh as an asynchronous request, then opens the login screen
			// in quick-login mode and finishes. The refresh result arrives later and is written to
			// the shared data object, not to this screen.
			case LOGIN_SUCCESS:
			if(registerProgressDialog != null && registerProgressDialog.isShowing()){
				registerProgressDialog.hide();
			}
				Toast.makeText(PhoneValidateActivity.this,getString(R.string.checksuccess),Toast.LENGTH_LONG).show();
				updateLocalDataFromServer();
				Intent intent = new Intent(PhoneValidateActivity.this,
						AndroidLoginScreenEx.class);
				intent.putExtra("type", "quickLogin");
				intent.putExtra("LauncherModule", startLauncherType);
				startActivity(intent);
				finish();
				break;
			case LOGIN_FAILED:
			if(registerProgressDialog != null && registerProgressDialog.isShowing()){
				registerProgressDialog.hide();
			}
				Bundle loginfailedData = msg.getData();
				Toast.makeText(PhoneValidateActivity.this,
						loginfailedData.getString("Msg"),
						Toast.LENGTH_LONG).show();
				break;
			// Result of a resend request. The server message is always shown, but the 180-second
			// countdown restarts only when activitySuccess is true.
			case GET_ACTIVITE_CODE_RESULT:
			if(activiteProgressDialog != null && activiteProgressDialog.isShowing()){
				activiteProgressDialog.hide();	
			}
				Bundle getActiviteSucess = msg.getData();
				Toast.makeText(PhoneValidateActivity.this,
						getActiviteSucess.getString("Msg"),
						Toast.LENGTH_LONG).show();
				if (activitySuccess) {
					sendAgain.setEnabled(true);
					mNumber = NUMBER_180;
					sendTimerButton.setText(mNumber + SECOND_STRING);
					Message msgdata = Message.obtain();
					msgdata.what = ACTIVITE_BEGIN;
					messageHandler.sendMessage(msgdata);
				}
				break;
			// Countdown trace: 180 becomes 179 at once, then one step per second until the tick
			// that reaches 0. That tick re-enables resend and puts "180s" back on the label, about
			// 179 seconds after the start.
			case ACTIVITE_BEGIN:
				mNumber--;
				sendTimerButton.setText(mNumber + SECOND_STRING);
				if (mNumber > 0) {
					sendAgain.setEnabled(false);
					Message message = Message.obtain();
					message.what = ACTIVITE_BEGIN;
					messageHandler.sendMessageDelayed(message, 1000);
				} else {
					sendAgain.setEnabled(true);
					mNumber = NUMBER_180;
					sendTimerButton.setText(mNumber + SECOND_STRING);
				}
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			Intent intent = new Intent(PhoneValidateActivity.this,
					PhoneActivateActivity.class);
			intent.putExtra("LauncherModule", startLauncherType);
			startActivity(intent);
			this.finish();
			break;
		// An empty or whitespace-only code is rejected before any server call, though the
		// untrimmed text is what gets sent.
		case R.id.validate:
			if (TextUtils.isEmpty(activiteCodeEdit.getEditableText().toString()
					.trim())) {
				Toast.makeText(PhoneValidateActivity.this,
						getString(R.string.validate_code_is_empty),
						Toast.LENGTH_LONG).show();
				return;
			}
			if(registerProgressDialog == null){
				registerProgressDialog = new ProgressDialog(PhoneValidateActivity.this);
				registerProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				registerProgressDialog.setMessage(getString(R.string.on_validate_code));
				registerProgressDialog.setIndeterminate(false);
				registerProgressDialog.setCancelable(false);
			}
			registerProgressDialog.show();
			getActiviteCodeToLogin();
			break;
		// Asks the server to send a fresh code; the countdown state is updated only when
		// GET_ACTIVITE_CODE_RESULT arrives.
		case R.id.send_again:
			if(activiteProgressDialog == null) {
				activiteProgressDialog = new ProgressDialog(PhoneValidateActivity.this);
				activiteProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				activiteProgressDialog.setMessage(getString(R.string.get_validate_code));
				activiteProgressDialog.setIndeterminate(false);
				activiteProgressDialog.setCancelable(false);
			}
			activiteProgressDialog.show();
			activitePhoneNumber();
			break;
		// Opens the web page in whatever app handles ACTION_VIEW; if none exists, the exception is
		// caught and a toast explains that no browser is available.
		case R.id.home_web:
			try {
				Uri bbsUri = Uri.parse("http://m.portal.example");
				Intent itent = new Intent(Intent.ACTION_VIEW, bbsUri);
				startActivity(itent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
				Toast.makeText(PhoneValidateActivity.this,
						getString(R.string.not_support_browser_to_open),
						Toast.LENGTH_LONG).show();
			}
			break;
		}
	}

	// check the activite code, then quick login by phone
	void getActiviteCodeToLogin() {
		// Two chained requests: quick login starts only after conCellCode succeeds. The single
		// Message obtained here is filled and sent exactly once, on whichever branch ends the
		// chain.
		final String telNumber = number;
		String activiteCode = activiteCodeEdit.getEditableText().toString();
		UserMgr.getUserMgr(PhoneValidateActivity.this).conCellCode(telNumber,
				activiteCode, new UserMgrCallback() {
					@Override
					public void actionConCellCodeResult(String jsonResult,
							boolean isSuccess) {
						super.actionConCellCodeResult(jsonResult, isSuccess);
						final Message msg = messageHandler.obtainMessage();
						if (isSuccess) {
							UserMgr.getUserMgr(PhoneValidateActivity.this)
									.quickLoginByPhone(
											"0001",
											telNumber, new UserMgrCallback() {

												@Override
												public void actionQuickLoginByPhoneResult(
														String userId,
														String jsonResult,
														boolean isSuccess) {
													super.actionQuickLoginByPhoneResult(
															userId, jsonResult,
															isSuccess);
													if (isSuccess) {
														// On login success, the quick-login type for userId
														// and the login info are both saved before the
														// message is posted, so they are in place by the
														// time the handler opens the login screen.
														UserMgr.getUserMgr(
																PhoneValidateActivity.this)
																.setQucikLoginType(
																		userId);
														AndroidLoginInfo
																.getInstance(
																		PhoneValidateActivity.this)
																.saveLoginInfoData();
														msg.what = LOGIN_SUCCESS;
														msg.sendToTarget();
													} else {
														msg.what = LOGIN_FAILED;
														Bundle bundle = new Bundle();
														// The JSON result is turned into a readable message
														// by UserManagerMsg; the handler shows it as the
														// failure toast.
														bundle.putString("Msg",UserManagerMsg.getInstance(PhoneValidateActivity.this).getUserMsgByCode(jsonResult));
														msg.setData(bundle);
														msg.sendToTarget();
													}
												}
											});
						} else {
							msg.what = ACTIVITE_FAILED;
							Bundle bundle = new Bundle();
							bundle.putString("Msg",UserManagerMsg.getInstance(PhoneValidateActivity.this).getUserMsgByCode(jsonResult));
							msg.setData(bundle);
							msg.sendToTarget();
						}
					}

				});

	}

	void activitePhoneNumber() {
		// Requests a new code for the same number, with an empty second argument. The callback
		// sets activitySuccess before posting, so the handler reads the new value when it decides
		// whether to restart the countdown.
		UserMgr.getUserMgr(PhoneValidateActivity.this).registerCell(number,
				"", new UserMgrCallback() {

					@Override
					public void actionRegisterCellResult(String jsonResult,
							boolean isSuccess) {
						super.actionRegisterCellResult(jsonResult, isSuccess);
						Message msg = messageHandler.obtainMessage();
						if (isSuccess) {
							activitySuccess = true;
						} else {
							activitySuccess = false;
						}
						msg.what = GET_ACTIVITE_CODE_RESULT;
						Bundle bundle = new Bundle();
						bundle.putString("Number", number);
						bundle.putString("Msg",UserManagerMsg.getInstance(PhoneValidateActivity.this).getUserMsgByCode(jsonResult));
						msg.setData(bundle);
						msg.sendToTarget();
					}

				});
	}

	/**
	 * Loads the stored data, then fetches the profile by the stored server id. Only when the call
	 * succeeds with a non-null info are nine profile fields copied into the user data and saved;
	 * otherwise the store is left as loaded.
	 */
	private void updateLocalDataFromServer() {
		final AndroidCoolwindData coolwindata = AndroidCoolwindData.getInstance(PhoneValidateActivity.this);// 保存本地数据
		coolwindata.load();
		final CUserData userdata = coolwindata.getUserData();
		UserMgr.getUserMgr(PhoneValidateActivity.this).getUserNetInfo(
				coolwindata.getServerId(), new UserMgrCallback() {

					@Override
					public void actionGetNetUserInfoResult(String jsonResult,
							IUserFiendsInfos info, boolean isSuccess) {
						super.actionGetNetUserInfoResult(jsonResult, info,
								isSuccess);
						if (isSuccess && null != info) {
							userdata.strAddress = info.getAdress();
							userdata.strBirthday = info.getBirthday();
							userdata.strPostcode = info.getPostCode();
							userdata.strCitycode = info.getCity();
							userdata.strMobile = info.getPhoneNumber();
							userdata.strNickname = info.getUserCyNickName();
							userdata.strSex = info.getUserSex();
							userdata.strMood = info.getUserMood();
							userdata.strEmail = info.getEmail();
							coolwindata.setUserData(userdata);
							coolwindata.save();
						}
					}
				});
	}

	/**
	 * When the callback reports result 0, it fills the code field on the UI thread and clicks
	 * validate. That runs the same empty check and check-then-login chain as a tap, and the null
	 * checks skip views that are not set.
	 */
	private class NetControllerResults extends Result {
		@Override
		public void autoCompleteValidateCode(int result, final String code) {
			if (result == 0) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (activiteCodeEdit != null)
							activiteCodeEdit.setText(code);

						if (validateButton != null)
							validateButton.performClick();
					}

				});
			}
		}
	}
}
