/*
 * Login screen that reads a user name and password, checks them on the device, and then starts a
 * login request through CUserController. When it is opened after a SIM change, it instead checks
 * the password locally and then over the network. onCreate reads the launch action and the
 * "telNumber" and "LauncherModule" extras, and these decide where the back key, the get-password
 * link and a successful login lead. Focus listeners show inline hints; the login button repeats
 * the same checks and shows one toast for the first failing rule. Results arrive in actionFinish
 * or mHandler, and isDestroyAll decides whether onDestroy notifies the AndroidUserInit callback.
 */
package com.zalrelor.android.usermgr.activity;

import android.accounts.AccountAuthenticatorActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.coolwind.R;
import com.zalrelor.android.common.utils.CDataDefine;
import com.zalrelor.android.cooperation.utils.CooperationProcessStatus;
import com.zalrelor.android.cooperation.utils.MatchUtils;
import com.zalrelor.android.sync.view.HomeSyncActivity;
import com.zalrelor.android.usermgr.controller.CUserController;
import com.zalrelor.android.usermgr.model.AndroidDeviceInfo;
import com.zalrelor.android.usermgr.model.AndroidLoginInfo;
import com.zalrelor.android.usermgr.model.AndroidUserInit;
import com.zalrelor.android.usermgr.model.CUserData;
import com.zalrelor.android.usermgr.model.PushClientWrapper;
import com.zalrelor.android.usermgr.model.SuggestAdapter;
import com.zalrelor.android.dao.configration.AndroidConfiguration;
import com.gallavio.android.App;
import com.gallavio.android.AppInitializer;
import com.gallavio.android.controller.AndroidController;
import com.selrelia.android.usermgr.jar.UserMgr;
import com.selrelia.android.usermgr.jar.UserMgrCallback;

import java.util.ArrayList;
import java.util.Arrays;

public class CoolWinLoginScreen extends AccountAuthenticatorActivity implements
		View.OnClickListener, IAccountScreen {
	/**
	 * Text sizes chosen per screen density in onCreate, alongside moveheight.
	 */
	private int textminSize;
	private int textmaxSize;
	protected static final int UP_MSG_USERNAME = 1;
	protected static final int UP_MSG_USERNAME_TRUE = 2;
	protected static final int UP_MSG_USERNAME_FALSE = 3;
	/**
	 * Result codes of checkUsernameValidity; INPUT_ID_HOUZHUI marks an email address whose domain
	 * starts with a recognised provider name but does not end with the suffix accepted for it.
	 */
	private final static int INPUT_ID_INVALID = 1000;
	private final static int INPUT_ID_EMPTY = 1001;
	private final static int INPUT_OK = 1002;
	private final static int INPUT_ID_HOUZHUI = 1003;
	/**
	 * Result codes of checkPwdValidity; the length must lie between PWDMINLENGTH and PWDMAXLENGTH
	 * inclusive, so 6 and 16 characters pass while 5 and 17 fail.
	 */
	private final static int INPUT_PASSWORD_EMPTY = 99;
	private final static int INPUT_PASSWORD_OK = 100;
	private final static int INPUT_PASSWORD_LENGTH_LESS = 101;
	private final static int INPUT_PASSWORD_LENGTH_MORE = 102;
	private static final int PWDMINLENGTH = 6;
	private static final int PWDMAXLENGTH = 16;
	/**
	 * Scroll offsets used at exactly 160, 240 and 320 dpi; any other density scales the 320 dpi
	 * value in onCreate.
	 */
	protected static final int LPI_MOVEHEIGHT = 105;
	protected static final int MPI_MOVEHEIGHT = 203;
	protected static final int XPI_MOVEHEIGHT = 303;
	/**
	 * Default offset, kept only until onCreate picks one from the display density.
	 */
	private int moveheight = MPI_MOVEHEIGHT;
	private Button loginButton;
	private Button regiserButton;
	private TextView getPwdButton;
	private TextView passwordCheckerDisplay;
	private TextView usernameCheckerDisplay;
	private Toast toast;
	private TextView toastView;
	LinearLayout mLinearLayout;
	/**
	 * Longest device id kept by backdoorDeviceid; longer input is cut to this many characters.
	 */
	public static final int IMEI_LENGTH = 32;

	private ProgressDialog loginProgressDialog;
	private AutoCompleteTextView userNameField;
	private EditText pwdField;
	/**
	 * Stays true unless a login succeeds or the SIM-change password check answers; while true,
	 * onDestroy calls finishResult on the shared AndroidUserInit callback.
	 */
	private boolean isDestroyAll = true;
	private ScrollView scrollView;
	private ImageView passwordImageChecker;
	private ImageView usernameImageChecker;
	/**
	 * Cleared while one login click is being checked and set back at the end of the same click.
	 */
	private boolean flag = true;
	private LinearLayout username;
	private LinearLayout password;
	/**
	 * Bitmaps that onDestroy recycles before dropping the list.
	 */
	ArrayList<Bitmap> btimaps = new ArrayList<Bitmap>();
	public static final String USERNAME = "username";
	public static final String TYPE = "type";
	/**
	 * Prefilled user name from the "telNumber" extra; it is also passed on as the "flag" extra
	 * when opening the get-password screen.
	 */
	private String telNumber = "";
	/**
	 * Value of the "LauncherModule" extra: "1" hides the get-password link and skips opening
	 * CoolWinFlip on back, while SIM_CHANGED_TYPE sends login through checkUserPassword.
	 */
	private String launcherType = "";

	/**
	 * An intent with this action marks a launch from another app; after a successful login such a
	 * launch just finishes instead of opening HomeSyncActivity.
	 */
	private final String ACTION_THIRD_LAUNCH = "android.intent.action.zalrelor.login";
	private boolean isThirdAppLaunch = false;
	private AndroidConfiguration configer;

	/**
	 * launcherType value for a screen opened after a SIM change; that path keeps this screen in
	 * the back stack.
	 */
	private final String SIM_CHANGED_TYPE = "simChangedType";

	/**
	 * Any key first scrolls the form back to the top. On back, an empty or unknown launcherType
	 * opens CoolWinFlip and finishes. SIM_CHANGED_TYPE returns the default handling at once
	 * without finishing here. "1" finishes without opening anything.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (scrollView != null) {
			scrollView.smoothScrollTo(0, 0);
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (TextUtils.isEmpty(launcherType) || !launcherType.equals("1")) {
				if (SIM_CHANGED_TYPE.equals(launcherType)) {
					return super.onKeyDown(keyCode, event);
				}
				Intent intent = new Intent(CoolWinLoginScreen.this,
						CoolWinFlip.class);
				startActivity(intent);
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Releases what this screen holds. finishResult is only sent if no login result cleared
		// isDestroyAll.
		super.onDestroy();
		if (isDestroyAll) {
			AndroidUserInit userinit = AndroidUserInit
					.getInstance(getApplicationContext());
			if (userinit.iCallback != null) {
				userinit.iCallback.finishResult();
			}
		}
		if (loginProgressDialog != null) {
			loginProgressDialog.dismiss();
			loginProgressDialog = null;
		}
		// Recycle each bitmap that is not recycled yet, then clear and drop the list.
		for (Bitmap back : btimaps) {
			if (back != null) {
				if (!back.isRecycled()) {
					back.recycle();
				}
			}
		}
		if (btimaps != null) {
			btimaps.clear();
			btimaps = null;
		}
		// Pairs with the join in onCreate so the cooperation status sees this screen leave.
		CooperationProcessStatus.getInstance(this).quit(
				"CoolWinLoginScreen->onDestroy");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Reads the launch extras, picks sizes from the display density, wires the listeners and
		// makes sure the shared controller exists before reading its configuration.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Intent intent = this.getIntent();
		if (intent != null && ACTION_THIRD_LAUNCH.equals(intent.getAction())) {
			isThirdAppLaunch = true;
		} else {
			isThirdAppLaunch = false;
		}
		telNumber = intent.getStringExtra("telNumber");
		launcherType = intent.getStringExtra("LauncherModule");

		// Registered here and released by the quit in onDestroy; the two calls must stay paired.
		CooperationProcessStatus.getInstance(this).join(
				"CoolWinLoginScreen->onCreate");

		// The layout must be set before initView, because every findViewById there depends on it.
		setContentView(R.layout.umgr_loginscreen);
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Exact matches cover the 160, 240 and 320 dpi buckets. For any other density the 320 dpi
		// values are scaled with integer division: at 480 dpi, moveheight = 480*303/320 = 454,
		// textminSize = 45 and textmaxSize = 48.
		if (dm.densityDpi == 160) {
			moveheight = LPI_MOVEHEIGHT;
			textminSize = 12;
			textmaxSize = 15;

		} else if (dm.densityDpi == 240) {
			moveheight = MPI_MOVEHEIGHT;
			textminSize = 18;
			textmaxSize = 21;

		} else if (dm.densityDpi == 320) {
			moveheight = XPI_MOVEHEIGHT;
			textminSize = 30;
			textmaxSize = 32;

		} else {
			moveheight = dm.densityDpi * XPI_MOVEHEIGHT / 320;
			textminSize = dm.densityDpi * 30 / 320;
			textmaxSize = dm.densityDpi * 32 / 320;
		}
		initView();
		userNameField.setOnClickListener(this);
		username.setOnClickListener(this);
		password.setOnClickListener(this);
		regiserButton.setOnClickListener(this);
		getPwdButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		// One listener class serves both fields; it tells them apart by view id.
		userNameField.setOnFocusChangeListener(new ViewOnFocueChangeListener());
		pwdField.setOnFocusChangeListener(new ViewOnFocueChangeListener());
		// The keyboard's "next" action moves focus to the password and puts the cursor at its end;
		// returning false leaves the default editor handling in place.
		userNameField
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_NEXT) {
							pwdField.requestFocus();
							Selection.setSelection(pwdField.getText(),
									pwdField.getText().length());

						}
						return false;
					}
				});

		// With a prefilled number only the password is left to type, so focus goes straight to it.
		if (!TextUtils.isEmpty(telNumber)) {
			userNameField.setText(telNumber);
			pwdField.requestFocus();
			Selection.setSelection(pwdField.getText(),
					pwdField.getText().length());
		}
		// The controller is created on demand, so this screen also works when it is the first part
		// of the app to run.
		if (!AndroidController.isInitialized()) {
			AppInitializer initializer = App.getInstance().getAppInitializer(this);
			initializer.initController();
		}
		AndroidController controller = AndroidController.getInstance();
		configer = (AndroidConfiguration) controller.getConfiguration();

	}

	/**
	 * Looks up the views and builds a spinner dialog that the user can cancel. It also builds one
	 * reusable toast whose view is a white TextView on the system toast frame; every error message
	 * later reuses it by changing toastView's text.
	 */
	private void initView() {
		getResources().getDrawable(R.drawable.cc_login_ic_error);

		username = (LinearLayout) findViewById(R.id.username);
		password = (LinearLayout) findViewById(R.id.password);
		usernameImageChecker = (ImageView) findViewById(R.id.coolwin_login_id_checker);
		passwordImageChecker = (ImageView) findViewById(R.id.coolwin_login_pwd_checker);

		userNameField = (AutoCompleteTextView) findViewById(R.id.coolwin_username);
		// Completions for the user name come from SuggestAdapter with its own row layout.
		userNameField
				.setAdapter(new SuggestAdapter(this, R.layout.umgr_auto_list_item));
		pwdField = (EditText) findViewById(R.id.coolwin_password);
		passwordCheckerDisplay = (TextView) findViewById(R.id.coolwin_login_pwd_checker_toast);
		usernameCheckerDisplay = (TextView) findViewById(R.id.coolwin_login_id_checker_toast);
		regiserButton = (Button) findViewById(R.id.coolwin_login_screen_register);
		getPwdButton = (TextView) findViewById(R.id.coolwin_login_screen_getpassword);
		loginButton = (Button) findViewById(R.id.coolwin_login_button);
		loginProgressDialog = new ProgressDialog(this);
		loginProgressDialog
				.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loginProgressDialog.setMessage(getString(R.string.login_waitting));
		loginProgressDialog.setIndeterminate(false);
		loginProgressDialog.setCancelable(true);
		scrollView = (ScrollView) findViewById(R.id.scrollview);

		toast = new Toast(this.getApplicationContext());
		mLinearLayout = new LinearLayout(this.getApplicationContext());
		mLinearLayout
				.setBackgroundResource(android.R.drawable.toast_frame);
		toastView = new TextView(this.getApplicationContext());
		toastView.setTextColor(Color.WHITE);
		mLinearLayout.addView(toastView);

		// Launcher type "1" hides the get-password link; every other value shows it.
		if (!TextUtils.isEmpty(launcherType) && launcherType.equals("1")) {
			getPwdButton.setVisibility(View.GONE);
		} else {
			getPwdButton.setVisibility(View.VISIBLE);
		}

	}

	// A user name of the form "@deviceid@<imei>" overrides the device IMEI
	private void backdoorDeviceid() {
		// Only names that start with the prefix are touched. The rest, cut to IMEI_LENGTH
		// characters, goes to AndroidDeviceInfo and UserMgr, and the field is then cleared, so the
		// login check that follows stops on an empty user name. A bare "@deviceid@" only clears
		// the field.
		String deviceindex = "@deviceid@";
		String username = userNameField.getText().toString();
		if (TextUtils.isEmpty(username)) {
			return;
		}
		if (username.indexOf(deviceindex, 0) == 0) {
			username = username.substring(deviceindex.length());
			if (TextUtils.isEmpty(username)) {
				userNameField.setText("");
				return;
			}
			if (username.length() > IMEI_LENGTH) {
				username = username.substring(0, IMEI_LENGTH);
			}
			if(!TextUtils.isEmpty(username)){
			    AndroidDeviceInfo devinfo = AndroidDeviceInfo
				        .getInstance(getApplicationContext());
			    devinfo.setImei(username);
			    // 后台设置手机imei
			    UserMgr.getUserMgr(this).setPhoneImei(username);
			}
			userNameField.setText("");
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping a whole row forwards the tap and focus to its field and opens the soft keyboard
		// for it.
		case R.id.username:
			userNameField.performClick();
			userNameField.requestFocus();
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(userNameField, 0);
			break;
		case R.id.password:
			pwdField.performClick();
			pwdField.requestFocus();
			InputMethodManager password = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			password.showSoftInput(pwdField, 0);
			break;
		// Tapping the user name field scrolls the form up by the density-based moveheight.
		case R.id.coolwin_username:
			if (scrollView != null) {
				scrollView.smoothScrollTo(0, moveheight);
			}
			break;
		case R.id.coolwin_login_screen_getpassword:
				Intent getPwdIntent = new Intent();
				if (!TextUtils.isEmpty(telNumber)) {
					getPwdIntent.putExtra("flag", telNumber);
				}
				// After a SIM change the login screen stays underneath the get-password screen;
				// otherwise it finishes.
				if (SIM_CHANGED_TYPE.equals(launcherType)) {
					getPwdIntent.putExtra("fromtype", SIM_CHANGED_TYPE);
					getPwdIntent.setClass(this, CoolWinGetPwdScreen.class);
					startActivity(getPwdIntent);
				} else {
					getPwdIntent.setClass(this, CoolWinGetPwdScreen.class);
					startActivity(getPwdIntent);
					finish();
				}
			break;
		case R.id.coolwin_login_help_button: 
			Intent helpIntent = new Intent();
			helpIntent.setClass(this, CoolWinHelpActivity.class);
			helpIntent.putExtra("LauncherModule", launcherType);
			startActivity(helpIntent);
			break;
		// A click more than 1000 ms after the last accepted one is accepted and restarts the
		// window. A click inside the window pushes nCount to 2 and is dropped, which resets nCount
		// to 0.
		case R.id.coolwin_login_button:
		case R.id.coolwin_quick_login_button:
			if (System.currentTimeMillis() - clickTime > 1000) {
				nCount = 0;
			}
			nCount = nCount + 1;
			if (1 == nCount) {
				clickTime = System.currentTimeMillis();
				if (flag) {
					flag = false;
					// Runs before validation so that a device-id name, which is cleared, ends at
					// the empty-name toast instead of being sent.
					backdoorDeviceid();
					// The user name is checked first, and the password only when the name is
					// INPUT_OK, so at most one toast appears per click.
					int ret = checkUsernameValidity();
					if (ret == INPUT_ID_INVALID) {
						userNameField.requestFocus();
						Selection.setSelection(userNameField.getText(),
								userNameField.getText().length());
						usernameImageChecker.setVisibility(View.INVISIBLE);
						usernameCheckerDisplay.setVisibility(View.INVISIBLE);
						toastView.setText(getString(R.string.invalid_username));
						toast.setView(mLinearLayout);
						toast.setDuration(Toast.LENGTH_LONG);
						toast.show();
					}
					if (ret == INPUT_ID_EMPTY) {
						userNameField.requestFocus();
						Selection.setSelection(userNameField.getText(),
								userNameField.getText().length());
						usernameImageChecker.setVisibility(View.INVISIBLE);
						usernameCheckerDisplay.setVisibility(View.INVISIBLE);
						toastView
								.setText(getString(R.string.input_username));
						toast.setView(mLinearLayout);
						toast.setDuration(Toast.LENGTH_LONG);
						toast.show();
					}
					if (ret == INPUT_ID_HOUZHUI) {
						userNameField.requestFocus();
						Selection.setSelection(userNameField.getText(),
								userNameField.getText().length());
						usernameImageChecker.setVisibility(View.INVISIBLE);
						usernameCheckerDisplay.setVisibility(View.INVISIBLE);
						toastView.setText(getString(R.string.error_email));
						toast.setView(mLinearLayout);
						toast.setDuration(Toast.LENGTH_LONG);
						toast.show();
					}
					if (ret == INPUT_OK) {

						int retPwd = checkPwdValidity();

						if (retPwd == INPUT_PASSWORD_OK) {
							// Any exception here, for example when no view has focus, is ignored
							// so the login still goes ahead.
							try {
								InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(
										getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
							} catch (Exception e) {
							}

							loginProgressDialog.show();
							
							// The push client is told about the entered user name before any login
							// request is made.
							PushClientWrapper.sendPushclientUsernameOldLoginOut(this.getApplicationContext(), userNameField.getText().toString());

							CUserController loginCtroller = new CUserController(
									getApplicationContext());
							// allocHandler is called before request. In the SIM-change case the
							// controller request is not sent, and the password check reports
							// through mHandler instead.
							loginCtroller.allocHandler();
							if (SIM_CHANGED_TYPE.equals(launcherType)) {
								checkUserPassword(pwdField.getText().toString());
							} else {
								loginCtroller.request(this, CDataDefine.REQ_LOGIN);
							}
						}
						if (retPwd == INPUT_PASSWORD_EMPTY) {
							pwdField.requestFocus();
							Selection.setSelection(pwdField.getText(),
									pwdField.getText().length());
							passwordImageChecker.setVisibility(View.INVISIBLE);
							passwordCheckerDisplay
									.setVisibility(View.INVISIBLE);
							toastView.setText(getString(R.string.input_password));
							toast.setView(mLinearLayout);
							toast.setDuration(Toast.LENGTH_LONG);
							toast.show();
						}
						if (retPwd == INPUT_PASSWORD_LENGTH_LESS) {
							pwdField.requestFocus();
							Selection.setSelection(pwdField.getText(),
									pwdField.getText().length());
							passwordImageChecker.setVisibility(View.INVISIBLE);
							passwordCheckerDisplay
									.setVisibility(View.INVISIBLE);
							toastView.setText(getString(R.string.password_less));
							toast.setView(mLinearLayout);
							toast.setDuration(Toast.LENGTH_LONG);
							toast.show();
						}
						if (retPwd == INPUT_PASSWORD_LENGTH_MORE) {
							pwdField.requestFocus();
							Selection.setSelection(pwdField.getText(),
									pwdField.getText().length());
							passwordImageChecker.setVisibility(View.INVISIBLE);
							passwordCheckerDisplay
									.setVisibility(View.INVISIBLE);
							toastView.setText(getString(R.string.password_more));
							toast.setView(mLinearLayout);
							toast.setDuration(Toast.LENGTH_LONG);
							toast.show();
						}

					}
				}
				// Re-enabled here whatever the outcome, because the request itself finishes later
				// and separately.
				flag = true;
			} else {
				nCount = 0;
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result for request code 0 closes this screen.
		if (RESULT_OK == resultCode) {
			if (requestCode == 0) {
				finish();
			}
		}
	}

	private int checkUsernameValidity() {

		String username = userNameField.getText().toString().toLowerCase();
		int validtyOfUsername = INPUT_ID_INVALID;
		if (username == null || username.length() == 0) {
			Log.e("CoolWinRegister", getString(R.string.input_username));
			validtyOfUsername = INPUT_ID_EMPTY;
			return validtyOfUsername;
		}
		boolean result = MatchUtils.isEmail(username);
		if (result) {
			validtyOfUsername = INPUT_OK;
			// The domain is everything after the first '@', and str is its label before the first
			// dot.
			String houzhui = username.substring(username.indexOf('@') + 1);
			String str = houzhui.substring(0, houzhui.indexOf('.'));
			if (str.equalsIgnoreCase("yahoo")) {
				if (!(houzhui.equalsIgnoreCase("yahoo.cn") || houzhui
						.equalsIgnoreCase("yahoo.com.cn"))) {
					validtyOfUsername = INPUT_ID_HOUZHUI;

				}

			} else if (str.equalsIgnoreCase("sina")) {
				if (!(houzhui.equalsIgnoreCase("sina.cn") || houzhui
						.equalsIgnoreCase("sina.com"))) {
					validtyOfUsername = INPUT_ID_HOUZHUI;

				}
			} else if (str.equalsIgnoreCase("189")) {
				if (!houzhui.equalsIgnoreCase("189.cn")) {
					validtyOfUsername = INPUT_ID_HOUZHUI;

				}
			} else if (str.equalsIgnoreCase("wo")) {
				if (!houzhui.equalsIgnoreCase("wo.com.cn")) {
					validtyOfUsername = INPUT_ID_HOUZHUI;

				}
			} else if (str.equalsIgnoreCase("yeah")) {
				if (!houzhui.equalsIgnoreCase("yeah.net")) {
					validtyOfUsername = INPUT_ID_HOUZHUI;

				}
			} else {
				String[] suggestionString = this.getResources()
						.getStringArray(R.array.username_suggestion_list);
				if (Arrays.asList(suggestionString).contains(str)) {
					String houzhuifu = houzhui.substring(houzhui.indexOf('.') + 1);
					if (!houzhuifu.equalsIgnoreCase("com")) {
						validtyOfUsername = INPUT_ID_HOUZHUI;

					}
				}
			}
		}
		// A name that is not an email is judged only by the phone pattern.
		if (!result) {
			boolean isPhone = MatchUtils.isPhone(username);
			validtyOfUsername = isPhone ? INPUT_OK : INPUT_ID_INVALID;
		}
		return validtyOfUsername;
	}

	

	/**
	 * Only the length is checked, in the order empty, too short, too long; the characters
	 * themselves are not checked.
	 */
	private int checkPwdValidity() {

		String pwdString = pwdField.getText().toString();
		int ret = INPUT_PASSWORD_EMPTY;
		if (pwdString == null || pwdString.length() == 0) {
			ret = INPUT_PASSWORD_EMPTY;
			return ret;
		}
		if (pwdString.length() < PWDMINLENGTH) {
			ret = INPUT_PASSWORD_LENGTH_LESS;
			return ret;
		}
		if (pwdString.length() > PWDMAXLENGTH) {
			ret = INPUT_PASSWORD_LENGTH_MORE;
			return ret;
		}
		ret = INPUT_PASSWORD_OK;
		return ret;
	}

	@Override
	public void actionFinish(int req, int iCode, String retMsg) {
		if ((null != loginProgressDialog) && loginProgressDialog.isShowing()) {
			loginProgressDialog.hide();
		}
		// On success, clearing isDestroyAll keeps onDestroy from calling finishResult. A launch
		// from another app finishes back to it; any other launch opens HomeSyncActivity at index 0
		// with NEW_TASK and SINGLE_TOP.
		if (iCode == 0) {
			Log.i("CoolWinLoginScreen", "the userName is: "
					+ AndroidLoginInfo.getInstance(getApplicationContext())
							.getUserName() + "\n");
			Log.i("CoolWinLoginScreen", "the serverId is: "
					+ AndroidLoginInfo.getInstance(getApplicationContext())
							.getServerId() + "\n");
			if ((null != loginProgressDialog) && loginProgressDialog.isShowing()) {
				loginProgressDialog.hide();
			}
			
			isDestroyAll = false;
			if (isThirdAppLaunch) {
				finish();
			} else { // 非第三方应用启动登录页面
				Intent intent = new Intent(getApplicationContext(), HomeSyncActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("index", 0);
				startActivity(intent);
				finish();
			}
		} else if( iCode == 1105 || iCode == 1104){//登录处理中
        }else if (iCode == 1102) {//用户不存在
			// Errors about the account put focus and the cursor in the user name field, and errors
			// about the password put them in the password field, each with its own toast.
			usernameImageChecker.setVisibility(View.INVISIBLE);
			usernameCheckerDisplay.setVisibility(View.INVISIBLE);
			userNameField.requestFocus();
			Selection.setSelection(userNameField.getText(), userNameField
					.getText().length());
			toastView.setText(getString(R.string.nofindaccount));
			toast.setView(mLinearLayout);
			toast.setDuration(Toast.LENGTH_LONG);
			toast.show();

		} else if (iCode == 1110) {
			//登录超过限制 
			usernameImageChecker.setVisibility(View.INVISIBLE);
			usernameCheckerDisplay.setVisibility(View.INVISIBLE);
			userNameField.requestFocus();
			Selection.setSelection(userNameField.getText(), userNameField
					.getText().length());
			toastView.setText(getString(R.string.logintoomuch));
			toast.setView(mLinearLayout);
			toast.setDuration(Toast.LENGTH_LONG);
			toast.show();

		} else if (iCode == 1112) {//旧密码错误 
			passwordImageChecker.setVisibility(View.INVISIBLE);
			passwordCheckerDisplay.setVisibility(View.INVISIBLE);
			pwdField.requestFocus();
			Selection.setSelection(pwdField.getText(), pwdField.getText()
					.length());
			toastView.setText(getString(R.string.oldpwderror));
			toast.setView(mLinearLayout);
			toast.setDuration(Toast.LENGTH_LONG);
			toast.show();

		} else if (iCode == 1103) {//输入密码错误 
			passwordImageChecker.setVisibility(View.INVISIBLE);
			passwordCheckerDisplay.setVisibility(View.INVISIBLE);
			pwdField.requestFocus();
			Selection.setSelection(pwdField.getText(), pwdField.getText()
					.length());
			toastView.setText(getString(R.string.pwderror));
			toast.setView(mLinearLayout);
			toast.setDuration(Toast.LENGTH_LONG);
			toast.show();

		} else {//其他错误
			// Any code without its own branch shows the message text that came with it.
			usernameImageChecker.setVisibility(View.INVISIBLE);
			usernameCheckerDisplay.setVisibility(View.INVISIBLE);
			toastView.setText(retMsg);
			toast.setView(mLinearLayout);
			toast.setDuration(Toast.LENGTH_LONG);
			toast.show();
			userNameField.requestFocus();
			Selection.setSelection(userNameField.getText(), userNameField
					.getText().length());
		}

	}

	@Override
	public String getPassWord() {
		// Returned as typed, unlike getUserName, which lower-cases to match the validation.
		return pwdField.getText().toString();
	}

	@Override
	public String getUserName() {
		return userNameField.getText().toString().toLowerCase();
	}

	/**
	 * This screen supplies only the user name and password; the other IAccountScreen getters below
	 * return null.
	 */
	@Override
	public String getNewPassWord() {

		return null;
	}

	public String getUserId_2() {

		return null;
	}

	@Override
	public CUserData getUserdata() {

		return null;
	}

	@Override
	public String getActivityType() {

		return null;
	}

	public String getActivity() {

		return null;
	}

	@Override
	public String getActivityCode() {

		return null;
	}

	@Override
	public String getActivityEx() {

		return null;
	}

	private void setDisplayToastText(TextView textView, String str) {
		TextView display = textView;

		display.setText(str);

	}

	/**
	 * When a field loses focus it is validated and an icon and text appear beside it; when it
	 * gains focus that hint is hidden.
	 */
	class ViewOnFocueChangeListener implements View.OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			switch (v.getId()) {
			case R.id.coolwin_username:
				// A user name that loses focus also scrolls the form by moveheight.
				if ((!hasFocus) && scrollView != null) {
					scrollView.smoothScrollTo(0, moveheight);
				}
				if (!hasFocus) {
					int ret = checkUsernameValidity();
					usernameCheckerDisplay.setVisibility(View.VISIBLE);
					usernameImageChecker.setVisibility(View.VISIBLE);
					switch (ret) {
					// An empty name shows the same text as an invalid one here, while the login
					// button uses a separate empty-name message.
					case INPUT_ID_EMPTY:
						usernameImageChecker
								.setBackgroundResource(R.drawable.cc_login_ic_error);
						setDisplayToastText(usernameCheckerDisplay,
								getString(R.string.invalid_username));
						break;
					case INPUT_ID_INVALID:
						usernameImageChecker
								.setBackgroundResource(R.drawable.cc_login_ic_error);
						setDisplayToastText(usernameCheckerDisplay,
								getString(R.string.invalid_username));
						break;
					case INPUT_OK:
						usernameImageChecker
								.setBackgroundResource(R.drawable.cc_login_ic_right);
						setDisplayToastText(usernameCheckerDisplay,
								getString(R.string.write_username));
						break;
					case INPUT_ID_HOUZHUI:
						usernameImageChecker
								.setBackgroundResource(R.drawable.cc_login_ic_error);
						setDisplayToastText(usernameCheckerDisplay,
								getString(R.string.error_email));
						break;
					}
				} else {
					usernameImageChecker.setVisibility(View.INVISIBLE);
					usernameCheckerDisplay.setVisibility(View.INVISIBLE);

				}
				break;
			case R.id.password:
			case R.id.coolwin_password:
				if (hasFocus) {
					passwordCheckerDisplay.setVisibility(View.INVISIBLE);
					passwordImageChecker.setVisibility(View.INVISIBLE);
				} else {
					passwordCheckerDisplay.setVisibility(View.VISIBLE);
					passwordImageChecker.setVisibility(View.VISIBLE);
					int retPwd = checkPwdValidity();
					if (retPwd == INPUT_PASSWORD_OK) {
						passwordImageChecker
								.setBackgroundResource(R.drawable.cc_login_ic_right);
						setDisplayToastText(passwordCheckerDisplay,
								getString(R.string.write_username));
					} else if (retPwd == INPUT_PASSWORD_EMPTY) {
						passwordImageChecker
								.setBackgroundResource(R.drawable.cc_login_ic_error);
						setDisplayToastText(passwordCheckerDisplay,
								getString(R.string.emptypassword));
					} else if (retPwd == INPUT_PASSWORD_LENGTH_LESS) {
						passwordImageChecker
								.setBackgroundResource(R.drawable.cc_login_ic_error);
						setDisplayToastText(passwordCheckerDisplay,
								getString(R.string.password_less));
					} else if (retPwd == INPUT_PASSWORD_LENGTH_MORE) {
						passwordImageChecker
								.setBackgroundResource(R.drawable.cc_login_ic_error);
						setDisplayToastText(passwordCheckerDisplay,
								getString(R.string.password_more));
					}
				}

				break;

			}
		}
	}

	/**
	 * Window start and click counter for the 1000 ms click filter in onClick.
	 */
	private long clickTime = 0; // 记录第一次点击的时间
	private int nCount = 0;

	@Override
	public String getSession() {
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
	public String getBindContent() {
		return null;
	}

	@Override
	public String getLocalPath() {
		return null;
	}
	
	/**
	 * Message codes for mHandler: the password was accepted, or it was rejected.
	 */
	private final int MSG_CHECK_PASSWORD_CALLBACK = 1;
	private final int MSG_CHECK_PASSWORD_ERROR = 2;
	
	/**
	 * The password is checked on the device first. Only if that fails is it checked over the
	 * network with the stored server id. Either result is posted to mHandler, so the UI work runs
	 * on the thread that created this activity.
	 */
	private void checkUserPassword(final String password) {
		UserMgr.getUserMgr(this).checkPassword(password, new UserMgrCallback() {
			@Override
			public void actionCheckPassword(boolean ret) {
				if(ret) {
					mHandler.sendEmptyMessage(MSG_CHECK_PASSWORD_CALLBACK);
				} else {
					checkPasswordOnNet(password);
				}
			}
		});
	}
	
	private void checkPasswordOnNet(final String password) {
		String userId = AndroidLoginInfo.getInstance(this).getServerId();
		UserMgr.getUserMgr(this).checkNetPassword("0001", userId, password, new UserMgrCallback() {
			@Override
			public void checkNetPwdResult(String result) {
				super.checkNetPwdResult(result);
				// Only the exact result "0" counts as accepted; a null, empty or any other result
				// is treated as an error.
				if(!TextUtils.isEmpty(result) && result.equals("0")) {
					mHandler.sendEmptyMessage(MSG_CHECK_PASSWORD_CALLBACK);
				} else {
					mHandler.sendEmptyMessage(MSG_CHECK_PASSWORD_ERROR);
				}
			}
		});
	}
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// On acceptance HomeSyncActivity opens in a new task, this screen finishes, and then
			// the phone's SIM status is reset through UserMgr.
			case MSG_CHECK_PASSWORD_CALLBACK:
				if ((null != loginProgressDialog) && loginProgressDialog.isShowing()) {
					loginProgressDialog.hide();
				}
				isDestroyAll = false;
				Intent intent = new Intent(CoolWinLoginScreen.this, HomeSyncActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
				UserMgr.getUserMgr(CoolWinLoginScreen.this.getApplicationContext()).restPhoneSimStatus(CoolWinLoginScreen.this.getApplicationContext());
				break;
			// On rejection the screen stays open for another try. isDestroyAll is cleared here
			// too, so leaving afterwards does not call finishResult.
			case MSG_CHECK_PASSWORD_ERROR:
				if ((null != loginProgressDialog) && loginProgressDialog.isShowing()) {
					loginProgressDialog.hide();
				}
				isDestroyAll = false;
				Toast.makeText(CoolWinLoginScreen.this, getString(R.string.server_password_error_failed), Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
	};

}
