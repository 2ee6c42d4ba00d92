/*
 * Shows the account login form, checks the user name and password locally, and starts a login
 * request whose result is handled by actionFinish. onCreate binds the views and listeners, makes
 * sure the shared AndroidController is initialized, reads the launch extras and registers an
 * AndroidLoginScreenController for this screen. The focus listener and onClick share the same
 * validation methods: the listener shows inline icons and text, and onClick shows toasts and sends
 * no request while input is invalid. One Handler runs both the keyboard-resize animation and the
 * 30-second timeout for the SMS channel request. Every click handled in onClick does nothing but
 * show a toast while the service-agreement checkbox is unchecked.
 */
package com.zalrelor.android.usermgr.activity;

import android.accounts.AccountAuthenticatorActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.coolwind.R;
import com.zalrelor.android.pil.impl.TelephoneManagerAdapter;
import com.zalrelor.android.sync.biz.MonitorWraper;
import com.zalrelor.android.sync.biz.UISyncSourceController;
import com.zalrelor.android.sync.util.BitmapUtil;
import com.zalrelor.android.common.utils.CDataDefine;
import com.zalrelor.android.sync.util.StringUitl;
import com.zalrelor.android.sync.view.ChangedSizeLayout;
import com.zalrelor.android.sync.view.HomeSyncActivity;
import com.zalrelor.android.usermgr.controller.CUserController;
import com.zalrelor.android.usermgr.model.AndroidLoginInfo;
import com.zalrelor.android.usermgr.model.CUserData;
import com.zalrelor.android.usermgr.model.SuggestAdapter;
import com.gallavio.android.App;
import com.gallavio.android.AppInitializer;
import com.gallavio.android.controller.AndroidController;
import com.gallavio.android.controller.AndroidLoginScreenController;
import com.gallavio.client.controller.AccountScreenController;
import com.zalrelor.android.dao.configration.Customization;
import com.zalrelor.android.apk.Localization;
import com.gallavio.sync.source.app.AppSyncSource;
import com.gallavio.sync.source.app.AppSyncSourceManager;
import com.gallavio.client.ui.LoginScreen;
import com.gallavio.platform.NetworkStatus;
import com.gallavio.util.Log;
import com.selrelia.android.usermgr.jar.UserMgr;

import java.lang.ref.SoftReference;
import java.util.Arrays;

/**
 * Serves as the login screen for the account controller and as the screen object passed to user
 * requests; most IAccountScreen getters here return null or the text of a field.
 */
public class AndroidLoginScreen extends AccountAuthenticatorActivity implements
		View.OnClickListener, LoginScreen, IAccountScreen {

	private final String TAG_LOG = "AndroidLoginScreen";
	/**
	 * Intent action that marks a launch from another app; when it matches, a successful login only
	 * finishes this activity instead of opening HomeSyncActivity.
	 */
	private final String ACTION_THIRD_LAUNCH = "android.intent.action.zalrelor.login";
	private boolean isThirdAppLaunch = false;

	private Context mContext;

	private AppSyncSource configSource;

	private ProgressDialog progressDialog;

	/**
	 * Result codes of checkUsernameValidity; INPUT_ID_HOUZHUI is returned for a well-formed email
	 * whose domain suffix is rejected for a recognised provider.
	 */
	private final int INPUT_OK = 1002;
	private final int INPUT_ID_INVALID = 1000;
	private final int INPUT_ID_EMPTY = 1001;
	private final int INPUT_ID_HOUZHUI = 1003;

	/**
	 * Result codes of checkPwdValidity; a length from PWDMINLENGTH to PWDMAXLENGTH inclusive is
	 * accepted.
	 */
	private final int INPUT_PASSWORD_LENGTH_LESS = 101;
	private final int INPUT_PASSWORD_LENGTH_MORE = 102;
	private final int INPUT_PASSWORD_EMPTY = 99;
	private final int INPUT_PASSWORD_OK = 100;
	private final int PWDMINLENGTH = 6;
	private final int PWDMAXLENGTH = 16;

	private AutoCompleteTextView userNameField;
	private EditText pwdField;

	private Button loginButton;
	private View weiboLoginView;
	private Button registerBtn;
	private TextView getPwdButton;

	/** Image shows the display whether the value is valid. */
	private ImageView usernameImageChecker;
	private ImageView passwordImageChecker;
	/** TextViews to display checker text tip. */
	private TextView passwordCheckerDisplay;
	private TextView usernameCheckerDisplay;

	private Toast toast;

	private TextView toastView;
	LinearLayout mLinearLayout;
	private String serverid = "";
	private String sessionId = "";

	/**
	 * When launched with a non-empty "telNumber" extra, the user name is fixed to this number and
	 * it is forwarded to the get-password screen.
	 */
	private String telNumber = "";
	/**
	 * Only the value "simChangedType" has an effect: it is forwarded as "fromtype" to the
	 * get-password screen.
	 */
	private String launcherType = "";
	/**
	 * Cleared while a login click is being validated and set back to true when that click's
	 * handling ends.
	 */
	private boolean flag = true;
	private Localization localization;

	private AndroidLoginScreenController controller;

	private ProgressDialog messageDialog;

	/** Loading login logo image. */
	private SoftReference<Bitmap> mLoginLogoBitmap;

	/**
	 * clickTime and nCount together drop a second login tap that comes within one second of the
	 * tap that was processed.
	 */
	private long clickTime = 0;
	private int nCount = 0;

	private ChangedSizeLayout mLoginView;
	/**
	 * Message codes for mHandler; SIZE_CHANGED carries a scroll offset in arg1, and
	 * GET_SMS_ADDRESS_TIMEOUT fires when the SMS channel request takes too long.
	 */
	private final int SIZE_CHANGED = 0;
	private ImageView mIconImageView;
	private ImageView mBgView;
	private View mPasswordView;
	private ImageView mWeiboView;

	private final int GET_SMS_ADDRESS_TIMEOUT = 1;
	private NetworkStatus networkStatus = null;
	
	private AppSyncSourceManager appSyncSourceManager;
	private Customization customization;
	
	/**
	 * Mirrors the service-agreement checkbox and starts as true, so the buttons work until the
	 * user unchecks the box.
	 */
	private boolean isAgree;
	
	private CheckBox isAgreeService;

	@Override
	public void onCreate(Bundle icicle) {
		// remove title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(icicle);
		// The no-title feature is requested before setContentView because window features can't be
		// changed once content has been set.
		setContentView(R.layout.umgr_loginscreen);
		Intent intent=getIntent();
		mContext = getApplicationContext();
		networkStatus = new NetworkStatus(mContext);

		userNameField = (AutoCompleteTextView) findViewById(R.id.coolwin_username);
		pwdField = (EditText) findViewById(R.id.coolwin_password);
		loginButton = (Button) findViewById(R.id.coolwin_login_button);
		weiboLoginView = findViewById(R.id.weibo_login_layout_id);
		getPwdButton = (TextView) findViewById(R.id.coolwin_login_screen_getpassword);
		registerBtn = (Button) findViewById(R.id.coolwin_login_screen_register);

		usernameImageChecker = (ImageView) findViewById(R.id.coolwin_login_id_checker);
		passwordImageChecker = (ImageView) findViewById(R.id.coolwin_login_pwd_checker);
		passwordCheckerDisplay = (TextView) findViewById(R.id.coolwin_login_pwd_checker_toast);
		usernameCheckerDisplay = (TextView) findViewById(R.id.coolwin_login_id_checker_toast);
		// A single custom toast is built here and reused by every validation message in onClick: a
		// LinearLayout with the system toast frame holding one white TextView.
		toast = new Toast(getApplicationContext());

		mLinearLayout = new LinearLayout(getApplicationContext());
		toastView = new TextView(getApplicationContext());

		mIconImageView = (ImageView) findViewById(R.id.zalrelor_picture);
		mBgView = (ImageView) findViewById(R.id.login_bg_id);
		mLoginView = (ChangedSizeLayout) findViewById(R.id.sync_login_view_id);
		mPasswordView = findViewById(R.id.usernmae_password_layout_id);
		mWeiboView = (ImageView) findViewById(R.id.weibo_icon_id);

		mLinearLayout.setBackgroundResource(android.R.drawable.toast_frame);
		toastView.setTextColor(Color.WHITE);
		mLinearLayout.addView(toastView);
		
		TextView otherRegister=(TextView) findViewById(R.id.other_ways_register);
		otherRegister.setOnClickListener(this);
		
		weiboLoginView.setOnClickListener(this);

		getPwdButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		registerBtn.setOnClickListener(this);

		userNameField.setAdapter(new SuggestAdapter(
				getApplicationContext(), R.layout.umgr_auto_list_item));
		
		userNameField.setOnFocusChangeListener(new ViewOnFocueChangeListener());
		// On the keyboard's Next action, focus moves to the password field with the cursor at its
		// end; returning false leaves the default action handling in place.
		userNameField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					pwdField.requestFocus();
					Selection.setSelection(pwdField.getText(),
							pwdField.getText().length());
				}
				return false;
			}
		});
		mLoginView.setSizeChangedListener(new ChangedSizeLayout.LayoutSizeChanged() {
			@Override
			public void onSizeChanged(int w, int h, int oldw, int oldh) {
				// The first layout pass has oldh 0 and is skipped. Example: the keyboard shrinks
				// the layout from 1200 to 900 px, so arg1 = 300 / 1.5 = 200; when the keyboard
				// closes, 900 to 1200 gives -200.
				if (oldh != 0) {
					Message msg = mHandler.obtainMessage();
					msg.what = SIZE_CHANGED;
					msg.arg1 = (int) ((oldh - h) / 1.5);
					msg.sendToTarget();
				}
			}
		});
		
		isAgree = true;
		isAgreeService = (CheckBox) findViewById(R.id.coolwind_service_agree);
		isAgreeService.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				isAgree = isChecked;
			}
		});
		
		// If decoding the logo fails, the same drawable is set as the background instead, so the
		// icon still shows.
		Bitmap logoBitmap = BitmapUtil.readBitMap(getApplicationContext(),
				R.drawable.umgr_login_screen_icon);
		if (logoBitmap != null) {
			mLoginLogoBitmap = new SoftReference<Bitmap>(logoBitmap);
			mIconImageView.setImageBitmap(mLoginLogoBitmap.get());
		} else {
			mIconImageView.setBackgroundDrawable(getApplicationContext()
					.getResources().getDrawable(R.drawable.umgr_login_screen_icon));
		}

		// The shared controller must exist before its customization, localization and source
		// manager are read below, so it is initialized on demand.
		if (!AndroidController.isInitialized()){
			AppInitializer initializer =  App.getInstance().getAppInitializer(mContext);
			initializer.initController();
		}
		customization=AndroidController.getInstance().getCustomization();
		localization=AndroidController.getInstance().getLocalization();
		appSyncSourceManager = AndroidController.getInstance().getAppSyncSourceManager();
		if (intent != null) {
			telNumber = intent.getStringExtra("telNumber");
			launcherType = intent.getStringExtra("LauncherModule");
		}

		// 判断是否是变化之后的情况下绑定
		if (!TextUtils.isEmpty(telNumber)) {
			// With a fixed phone number, removing the key listener makes the user name read-only,
			// and the register, Weibo and other-register entries are hidden.
			userNameField.setText(telNumber);
			userNameField.setKeyListener(null);
			pwdField.requestFocus();
			registerBtn.setVisibility(View.GONE);
			weiboLoginView.setVisibility(View.GONE);
			otherRegister.setVisibility(View.INVISIBLE);
		}
		if(intent!=null && ACTION_THIRD_LAUNCH.equals(intent.getAction())){
			isThirdAppLaunch = true;
		}else{
			isThirdAppLaunch = false;
		}

		controller = new AndroidLoginScreenController(AndroidController.getInstance(),
				this, mContext);

		AndroidController.getInstance().setLoginScreenController(controller);

		// When the launch Intent carries a username (and password), the screen is prefilled
		// through initScreen with the sync URL built from the configured sync address.
		if (intent != null && intent.getExtras() != null
				&& intent.getExtras().containsKey("username")) {
			Bundle extras = intent.getExtras();
			String syncUrl = "http://"
					+ CDataDefine.getInstance().getSyncAddress(mContext);

			String username = extras.getString("username");
			String password = extras.getString("password");

			controller.initScreen(syncUrl, username, password);
		} else {
			controller.initScreen();
		}

		// Registration of the source controller needs appSyncSourceManager, which is read above
		// only after the controller is initialized.
		initialize(controller);
	}

	@Override
	protected void onDestroy() {

		// Each drawable background and cache is released and its view reference set to null, so
		// that a later step never touches these views again.
		if (loginButton != null) {
			loginButton.getBackground().setCallback(null);
			loginButton.setBackgroundDrawable(null);
			loginButton.destroyDrawingCache();

			loginButton = null;
		}
		if (mIconImageView != null) {
			mIconImageView.setBackgroundDrawable(null);
			mIconImageView.destroyDrawingCache();

			mIconImageView = null;
		}
		if (mLoginView != null) {
			mLoginView.setBackgroundDrawable(null);
			mLoginView.destroyDrawingCache();

			mLoginView = null;
		}
		if (messageDialog != null) {
			messageDialog.dismiss();
			messageDialog = null;
		}
		// Removing the pending timeout keeps the handler from showing a toast and starting the
		// register activity after this screen is gone.
		mHandler.removeMessages(GET_SMS_ADDRESS_TIMEOUT);
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (mBgView != null) {
			mBgView.setImageBitmap(null);
			mBgView.setBackgroundDrawable(null);
			mBgView.destroyDrawingCache();

			mBgView = null;
		}

		if (mIconImageView != null) {
			mIconImageView.setImageBitmap(null);
			mIconImageView.setBackgroundDrawable(null);
			mIconImageView.destroyDrawingCache();

			mIconImageView = null;
		}
		if (mLoginLogoBitmap != null && mLoginLogoBitmap.get() != null
				&& !mLoginLogoBitmap.get().isRecycled()) {
			mLoginLogoBitmap.get().recycle();
			mLoginLogoBitmap = null;
		}

		if (mPasswordView != null) {
			mPasswordView.setBackgroundDrawable(null);
			mPasswordView.destroyDrawingCache();

			mPasswordView = null;
		}
		if (registerBtn != null) {
			registerBtn.setBackgroundDrawable(null);
			registerBtn.destroyDrawingCache();
			
			registerBtn = null;
		}
		if (mWeiboView != null) {
			mWeiboView.setBackgroundDrawable(null);
			mWeiboView.setImageBitmap(null);
			mWeiboView.destroyDrawingCache();
			
			mWeiboView = null;
		}
		// Swapping in an empty layout detaches the login view hierarchy before the superclass
		// finishes destruction.
		setContentView(R.layout.common_null_layout);
		super.onDestroy();
	}

	public void initialize(AccountScreenController ctr) {
		// Fetches the source registered under id 65; if none exists, nothing is registered.
		configSource = appSyncSourceManager.getSource(65);

		if (configSource != null) {
			if (Log.isLoggable(Log.TRACE)) {
				Log.debug(TAG_LOG, "Registering source controller");
			}
			// Register the source to receive notifications, create the
			// controller if necessary
			UISyncSourceController sc = configSource.getUISyncSourceController();
			// An existing UISyncSourceController on the source is reused; one is created only when
			// the source has none.
			if (sc == null) {
				sc = new UISyncSourceController(customization, localization,
						appSyncSourceManager, ctr.getController(), configSource);
			}
			configSource.setUISyncSourceController(sc);
			// Setting the controller as the sync source's listener lets it receive that source's
			// notifications.
			configSource.getSyncSource().setListener(sc);
		}
	}

	/**
	 * Save and cancel controls are not used on this screen, so these interface methods do nothing.
	 */
	public void disableSave() {
	}

	public void enableSave() {
	}

	public void enableCancel() {

	}

	public void disableCancel() {

	}

	/**
	 * Built the same way as the URL passed to initScreen in onCreate, from the current configured
	 * sync address.
	 */
	public String getSyncUrl() {
		return "http://"+ CDataDefine.getInstance().getSyncAddress(mContext);
	}

	public void setSyncUrl(String url) {

	}

	public String getUsername() {
		return userNameField.getText().toString();
	}

	public void setUsername(String username) {

	}

	public String getPassword() {
		return pwdField.getText().toString();
	}

	public void setPassword(String pwd) {

	}

	public void addShowPasswordField(boolean showOnScreen) {

	}
	
	public Object getUiScreen() {
		return this;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}

	public void onClick(View v) {
		// Every case first checks isAgree; if the agreement box is unchecked it only shows the
		// service toast.
		final int id = v.getId();
		switch (id) {
		case R.id.other_ways_register:
			if(isAgree){
				Intent intent =  new Intent();
				intent.setClass(AndroidLoginScreen.this, EmailAndPhoneRegisterActivity.class);
				startActivity(intent);
			}else{
				Toast.makeText(mContext, R.string.toast_coolwin_service, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.coolwin_login_screen_getpassword:
			if(isAgree){
				Intent getpasswordIntent = new Intent(getApplicationContext(),
						CoolWinGetPwdScreen.class);
				if (!TextUtils.isEmpty(telNumber)) {
					getpasswordIntent.putExtra("flag", telNumber);
				}

				if ("simChangedType".equals(launcherType)) {
					getpasswordIntent.putExtra("fromtype", "simChangedType");
				}
				getpasswordIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(getpasswordIntent);
			}else{
				Toast.makeText(mContext, R.string.toast_coolwin_service, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.coolwin_login_button:
			if(isAgree){
				// Example: taps at 0 ms and 400 ms. The first resets nCount to 0, raises it to 1,
				// records clickTime and runs the checks; the second raises nCount to 2 and is
				// dropped, with nCount reset to 0.
				if (System.currentTimeMillis() - clickTime > 1000) {
					nCount = 0;
				}
				nCount++;
				if (1 == nCount) {
					clickTime = System.currentTimeMillis();
					if (flag) {
						flag = false;
						// Each username failure puts focus and the cursor at the end of the field,
						// hides the inline checker, and shows the matching message in the shared
						// toast.
						int ret = checkUsernameValidity();
						if (ret == INPUT_ID_INVALID) {
							userNameField.requestFocus();
							Selection.setSelection(userNameField.getText(),
									userNameField.getText().length());
							usernameImageChecker.setVisibility(View.INVISIBLE);
							usernameCheckerDisplay.setVisibility(View.INVISIBLE);
							toastView
									.setText(getString(R.string.invalid_username));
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
							toastView.setText(getString(R.string.input_username));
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
							// The password is checked only after the user name passes, so at most
							// one toast is shown per click.
							int retPwd = checkPwdValidity();
							if (retPwd == INPUT_PASSWORD_OK) {
								try {
									// Any failure while hiding the soft keyboard is swallowed, for
									// example when no view has focus, so the login still proceeds.
									InputMethodManager imm = (InputMethodManager) getSystemService(
											Context.INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(
											getCurrentFocus()
													.getWindowToken(),
											InputMethodManager.HIDE_NOT_ALWAYS);
								} catch (Exception e) {
								}

								// The wait dialog is created once and reused; the holo light theme
								// is tried on API 11 and above, with a fallback to the default
								// constructor if that throws.
								if (messageDialog == null) {
									if (Build.VERSION.SDK_INT >= 11) {
										try {
											messageDialog = new ProgressDialog(
													this,
													ProgressDialog.THEME_HOLO_LIGHT);
										} catch (Throwable e) {
											messageDialog = new ProgressDialog(
													this);
										}
									} else {
										messageDialog = new ProgressDialog(this);
									}
									messageDialog
											.setMessage(getString(R.string.login_waitting));
								}
								// Showing a dialog on an activity that is finishing is avoided.
								if (!this.isFinishing())
									messageDialog.show();
								// A new CUserController is created for each attempt and given this
								// screen with the login request code; actionFinish below branches
								// on the same request codes.
								CUserController loginCtroller = new CUserController(
										mContext);
								loginCtroller.allocHandler();
								loginCtroller.request(this, CDataDefine.REQ_LOGIN);
							}
							if (retPwd == INPUT_PASSWORD_EMPTY) {
								pwdField.requestFocus();
								Selection.setSelection(pwdField.getText(),
										pwdField.getText().length());
								passwordImageChecker.setVisibility(View.INVISIBLE);
								passwordCheckerDisplay.setVisibility(View.INVISIBLE);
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
								passwordCheckerDisplay.setVisibility(View.INVISIBLE);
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
								passwordCheckerDisplay.setVisibility(View.INVISIBLE);
								toastView.setText(getString(R.string.password_more));
								toast.setView(mLinearLayout);
								toast.setDuration(Toast.LENGTH_LONG);
								toast.show();
							}
						}
					}
					flag = true;
				} else {
					nCount = 0;
				}
			}else{
				Toast.makeText(mContext, R.string.toast_coolwin_service, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.coolwin_login_screen_register:
			if(isAgree){
				// Starts the register flow, which depends on SIM presence and network state.
				activiteDalvanexAccount();
			}else{
				Toast.makeText(mContext, R.string.toast_coolwin_service, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.weibo_login_layout_id:
			if(isAgree){
				Intent intent = new Intent();
				intent.putExtra("type", 2);
				// This screen is handed to CoolWinWeiboLoginScreen statically before it starts,
				// and "type" 2 goes in the Intent.
				CoolWinWeiboLoginScreen.setWinLoginScreenContext(this);
				intent.setClass(AndroidLoginScreen.this, CoolWinWeiboLoginScreen.class);
				startActivity(intent);
			}else{
				Toast.makeText(mContext, R.string.toast_coolwin_service, Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	@Override
	public void actionFinish(int req, int iCode, String retMsg) {
		// Result of the SMS channel request started by getSmsChannleAddress; all other request
		// codes are treated as login results.
		if(req == CDataDefine.REQ_GET_SMS_CHANNLE){
			// If the timeout message is no longer pending, the timeout has already fired and
			// navigated away, so a late reply is ignored.
			if (!mHandler.hasMessages(GET_SMS_ADDRESS_TIMEOUT)) {
				return;
			}
			mHandler.removeMessages(GET_SMS_ADDRESS_TIMEOUT);
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// On success the phone-activation waiting screen opens; on failure the same toast and
			// register screen as the timeout are shown.
			if (iCode == 0) {
				Intent intent = new Intent();
				intent.setClass(mContext, PhoneActivateWaiting.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} else {
				Toast.makeText(mContext, getString(R.string.get_sms_fail),
						Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setClass(mContext, EmailAndPhoneRegisterActivity.class);
				startActivity(intent);
			}
		}else if (iCode == 0) {  //登录接口
			if (messageDialog != null && messageDialog.isShowing()) {
				messageDialog.hide();
			}
			
			MonitorWraper monitorWraper = new MonitorWraper();
			monitorWraper.RegisterLogin(mContext);
			
			// A launch from another app just finishes, returning control to the caller; a normal
			// launch resets the phone SIM status and opens HomeSyncActivity.
			if (isThirdAppLaunch) {
				finish();
			}else{
				UserMgr.getUserMgr(getApplicationContext()).restPhoneSimStatus(getApplicationContext());
				Intent intent = new Intent(this, HomeSyncActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
			}
		}		else {
			// Login failure: the dialog is hidden and the message from the request is shown as it
			// was received.
			if (messageDialog != null && messageDialog.isShowing()) {
				messageDialog.hide();
			}
			Toast.makeText(mContext, retMsg, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void actionFinish(int req, int iCode, String retMsg, Bundle retData) {
		// Same outcome handling as the three-argument form, but on success the server id and
		// session are first stored from retData for getUserId_2 and getSessionId.
		if (iCode == 0) { // 登录接口
			if (messageDialog != null && messageDialog.isShowing()) {
				messageDialog.hide();
			}
			serverid = retData.getString("serverid");
			sessionId = retData.getString("session");

			MonitorWraper monitorWraper = new MonitorWraper();
			monitorWraper.RegisterLogin(mContext);
			if (isThirdAppLaunch) {
				finish();
			}else{
				UserMgr.getUserMgr(getApplicationContext()).restPhoneSimStatus(getApplicationContext());
				Intent intent = new Intent(this, HomeSyncActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
			}
			
		} else {
			if (messageDialog != null && messageDialog.isShowing()) {
				messageDialog.hide();
			}
			Toast.makeText(mContext, retMsg, Toast.LENGTH_SHORT).show();
		}
	}

	public String getUserId_2() {
		return serverid;
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getValidContent() {
		return null;
	}

	public String getBindContent() {
		return null;
	}

	public void checkSucceeded() {
	}
	

	public void checkFailed() {

	}

	/**
	 * With at least one SIM card and a network connection the SMS channel address is requested;
	 * with no SIM and a network the phone activation screen opens; with no network only a flag is
	 * saved or a toast is shown.
	 */
	void activiteDalvanexAccount() {

		String downLoadtype = CDataDefine.getInstance().getDownLoadType(mContext);
		UserMgr.getUserMgr(mContext).setUserMgrDownLoadType(downLoadtype);
		if (TelephoneManagerAdapter.getInstance().getCurrentCardNum(mContext) > 0) {
			if (networkStatus.isConnected()) {
				getSmsChannleAddress();
			} else {
				// Saves the offline action flag with the value "0" when a SIM is present but the
				// network is down.
				AndroidLoginInfo.getInstance(mContext).saveOffLineActionFlag("0");
			}
		} else {
			if (networkStatus.isConnected()) {
				Intent intent = new Intent();
				intent.setClass(mContext, PhoneActivateActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(mContext,
						getString(R.string.check_your_phone_is_ok),
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Shows a non-cancelable spinner and arms the 30-second timeout before sending the request, so
	 * the timeout is pending when actionFinish checks for it.
	 */
	private void getSmsChannleAddress() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(getString(R.string.get_sms_process));
		progressDialog.show();
		// 30 * 1000 ms; when it fires, mHandler dismisses the spinner and falls back to the
		// register screen.
		mHandler.sendEmptyMessageDelayed(GET_SMS_ADDRESS_TIMEOUT, 30*1000);

		CUserController loginCtroller = new CUserController(mContext);
		loginCtroller.allocHandler();
		loginCtroller.request(this, CDataDefine.REQ_GET_SMS_CHANNLE);
	}

	private int checkUsernameValidity() {
		// The name is lowercased first, then classified as an email with domain rules, as a phone
		// number, or as invalid; empty input gives INPUT_ID_EMPTY.
		int validtyOfUsername = INPUT_ID_INVALID;
		String username = userNameField.getText().toString().toLowerCase();
		if (username != null && username.length() != 0) {
			boolean result = StringUitl.isEmail(username);
			if (result) {
				validtyOfUsername = INPUT_OK;
				String string = username.substring(username.indexOf('@') + 1);
				String checkString = string.substring(0, string.indexOf('.'));
				if (checkString.equalsIgnoreCase("yahoo")) {
					if (!string.equalsIgnoreCase("yahoo.cn")
							&& !string.equalsIgnoreCase("yahoo.com.cn")) {
						validtyOfUsername = INPUT_ID_HOUZHUI;
					}
				} else if (checkString.equalsIgnoreCase("sina")) {
					if (!string.equalsIgnoreCase("sina.cn")
							&& !string.equalsIgnoreCase("sina.com")) {
						validtyOfUsername = INPUT_ID_HOUZHUI;
					}
				} else if (checkString.equalsIgnoreCase("189")) {
					if (!string.equalsIgnoreCase("189.cn")) {
						validtyOfUsername = INPUT_ID_HOUZHUI;
					}
				} else if (checkString.equalsIgnoreCase("wo")) {
					if (!string.equalsIgnoreCase("wo.com.cn")) {
						validtyOfUsername = INPUT_ID_HOUZHUI;
					}
				} else if (checkString.equalsIgnoreCase("yeah")) {
					if (!string.equalsIgnoreCase("yeah.net")) {
						validtyOfUsername = INPUT_ID_HOUZHUI;
					}
				} else {
					String[] suggestionString = mContext.getResources().getStringArray(R.array.username_suggestion_list);
					if (Arrays.asList(suggestionString).contains(checkString)
							&& !string.substring(string.indexOf('.') + 1).equalsIgnoreCase("com")) {
						validtyOfUsername = INPUT_ID_HOUZHUI;
					}
				}
			}
			// A name that is not an email is accepted only if StringUitl.isPhone matches it.
			if (!result) {
				if (StringUitl.isPhone(username)) {
					validtyOfUsername = INPUT_OK;
				} else {
					validtyOfUsername = INPUT_ID_INVALID;
				}
			}
		} else {
			validtyOfUsername = INPUT_ID_EMPTY;
		}
		return validtyOfUsername;
	}

	private int checkPwdValidity() {
		String pwdString = pwdField.getText().toString();
		int ret;
		if (pwdString != null && pwdString.length() != 0) {
			// Example: 5 characters gives INPUT_PASSWORD_LENGTH_LESS, 17 gives
			// INPUT_PASSWORD_LENGTH_MORE, and 6 to 16 gives INPUT_PASSWORD_OK.
			if (pwdString.length() < PWDMINLENGTH) {
				ret = INPUT_PASSWORD_LENGTH_LESS;
			} else if (pwdString.length() > PWDMAXLENGTH) {
				ret = INPUT_PASSWORD_LENGTH_MORE;
			} else {
				ret = INPUT_PASSWORD_OK;
			}
		} else {
			ret = INPUT_PASSWORD_EMPTY;
		}
		return ret;
	}

	private void setDisplayToastText(final TextView displayTextView,
			String displayText) {
		displayTextView.setText(displayText);
	}

	public String getUserName() {
		return userNameField.getText().toString();
	}

	public String getPassWord() {
		return pwdField.getText().toString();
	}

	public String getNewPassWord() {
		return pwdField.getText().toString();
	}

	@Override
	public CUserData getUserdata() {
		return null;
	}

	@Override
	public String getActivityType() {
		return null;
	}

	@Override
	public String getActivityCode() {
		return null;
	}

	@Override
	public String getSession() {
		return null;
	}

	@Override
	public String getActivityEx() {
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
	public String getLocalPath() {
		return null;
	}

	class ViewOnFocueChangeListener implements View.OnFocusChangeListener {
		/**
		 * Validation runs when a field loses focus and shows an icon and text next to it;
		 * regaining focus hides them again.
		 */
		public void onFocusChange(View v, boolean hasFocus) {
			int Id = v.getId();
			switch (Id) {
			case R.id.coolwin_username:
				if (!hasFocus) {
					int ret = checkUsernameValidity();
					usernameCheckerDisplay.setVisibility(View.VISIBLE);
					usernameImageChecker.setVisibility(View.VISIBLE);
					switch (ret) {
					case INPUT_ID_INVALID:
						usernameImageChecker
								.setBackgroundResource(R.drawable.cc_login_ic_error);
						setDisplayToastText(usernameCheckerDisplay,
								getString(R.string.invalid_username));
						break;
					case INPUT_ID_EMPTY:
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
			case R.id.coolwin_password:
			case R.id.password:
				if (!hasFocus) {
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
				} else {
					passwordCheckerDisplay.setVisibility(View.INVISIBLE);
					passwordImageChecker.setVisibility(View.INVISIBLE);
				}
				break;
			}
		}
	}

	// Moves the logo and the login view when the layout size changes, and handles the SMS address timeout
	private Handler mHandler = new Handler() {
		// SIZE_CHANGED arg1 is positive when the layout shrinks and negative when it grows back.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SIZE_CHANGED:
					// Example: arg1 200 animates the logo from 0 up to -200 px and scrolls the
					// login view by 200; arg1 -200 animates it from -200 back to 0 and scrolls
					// back by 200.
					if (msg.arg1 > 0) {
						moveIcon(0, 0, 0, -msg.arg1);
					} else {
						moveIcon(0, 0, msg.arg1, 0);
					}
					moveView(mLoginView, 0, 0, 0,msg.arg1);
				break;
			// Runs only if actionFinish has not removed the message first; it dismisses the
			// spinner, shows the failure toast and opens the register screen.
			case GET_SMS_ADDRESS_TIMEOUT:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Toast.makeText(mContext, getString(R.string.get_sms_fail), Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setClass(mContext, EmailAndPhoneRegisterActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};
	private void moveView(final ChangedSizeLayout view, float fromXDelta,
			float toXDelta, float fromYDelta, float toYDelta) {
		// Only the target deltas are used, as a relative scroll of the view's content; the from
		// values are ignored.
		view.scrollBy((int) toXDelta, (int) toYDelta);

	}

	private void moveIcon(float fromXDelta, float toXDelta, float fromYDelta,
			float toYDelta) {
		// The bounce animation lasts 500 ms, and fill-after keeps the logo at the end position
		// until the next animation.
		TranslateAnimation ta = new TranslateAnimation(fromXDelta, toXDelta,
				fromYDelta, toYDelta);
		ta.setDuration(500);
		// 设置动画保持动画结束的状态
		ta.setFillAfter(true);
		ta.setInterpolator(new BounceInterpolator());
		mIconImageView.startAnimation(ta);
	}
}
