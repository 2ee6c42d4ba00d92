/*
 * Shows a login screen with username and password fields and submits them through a LoginAgent,
 * with routes to registration, password recovery, a one-step light registration and agreement
 * pages. onCreate reads the launching intent's style, appId and optional prefilled account, and
 * showRegister uses the style (100 to 103) and whether the appId falls in the game range to decide
 * which extra controls are visible. LoginAgent callbacks and AssistActivity results are not
 * applied to views directly but sent as messages, which onHandleMessage turns into filled fields,
 * a new handleLogin call or a localized error. A successful login finishes the activity with
 * RESULT_OK for styles 102 and 103. The static handler is replaced on each onCreate and is what
 * setAppName's callback posts to.
 */
package com.zalrelor.uac.android.api.comm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.coolwind.R;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.SDKUtils;
import com.zalrelor.uac.android.common.util.TextUtils;
import com.zalrelor.uac.android.common.ws2.LoginAgent;

/**
 * 第三方登录, 显示软键盘, 输入账号, 密码, 点击第三方按钮进行第三方登录
 * 若无第三方登录按钮, 则按钮不存在<br>
 * 
 * Description： third login activity
 */
public class LoginActivity extends HandlerActivity<LoginActivity> implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{

    private static final String TAG = "LoginActivity";

    /**
     * Message codes handled in onHandleMessage: the error message carries a result code in arg1,
     * while the login and registered messages carry a Bundle with username and password.
     */
    private static final int MSG_WHAT_LOGIN = 5;
    private static final int MSG_WHAT_ERROR = 4;
    private static final int MSG_WHAT_APPINFO = 6;
    private static final int MSG_LOGIN_SUCCESS = 7;
    private static final int MSG_WHAT_REGISTERED = 8;

    /** find password request code */
    private static final int REQ_CODE_FINDPWD = 1;
    /** register request code */
    private static final int REQ_CODE_REGISTER = 2;
    /** registerlight request code */
    private static final int REQ_CODE_REGISTERLIGHT = 3 ;

    /**
     * Passed to getlink when the agreement or privacy text is tapped.
     */
    private static final String AGREE_URL = "http://passport.example/help/agreement.html" ;
	private static final String PRIVACY_URL = "http://passport.example/help/privacy.html" ;
	
	/**
	 * Static, so it is shared by all instances and overwritten by each onCreate with a handler
	 * bound to the newest activity.
	 */
	static THandler handler = null;

    /** user name input box */
    EditText tvUsername = null;

    /** password input box */
    EditText etPassword = null;

    /** login button */
    private Button btnLogin = null;
    /** login lightly button**/
    private Button btnLoginLightly = null;

    /** error code prompt box */
    private TextView tvErrorPrompt = null;
    
	/**
	 * Third-party login toggle, visible only in style 103; checking it hides the light-login
	 * button and register link in onCheckedChanged.
	 */
	private CheckBox cbThirdLogin = null;

	/**
	 * Divider shown in styles 102 and 103 and hidden in 100 and 101.
	 */
	private ImageView ivDivideLine = null;
	
    /**
     * Prompt beside the third-party checkbox, shown together with it only in style 103.
     */
    TextView tvThirdLogin = null;
	/** forget password text */
    private TextView tvForgetPwd = null;

    /** toggle to register box */
    private TextView tvRegisterNewUser  = null;
    
    /**agree declaration*/
    private TextView tvAgreeTextView1  = null;
    
    /**
     * Holds the second agreement line (user, agreement, "and", privacy); shown in styles 102 and
     * 103.
     */
    private RelativeLayout rLayout  = null;
    
    private TextView tvAgreement  = null;
    
    private TextView tvPrivacy  = null;
    
    /**clear button*/
    Button btnClearName  = null;
    
    /**
     * Visible only while the password field has text, driven by mPwdTextWatcher.
     */
    Button btnClearPwd  = null;	
	
    /**style*/
    private int layoutType = 102;
    
    private RelativeLayout loginLayout  = null;
    
    private RelativeLayout userNameLayout = null;
    
    private RelativeLayout pwdLayout  = null;
    
    private TextView tvagreeCaluse2 = null;
    
    private TextView tvCaluseAnd = null;
    /**
     * Set only when the app-info callback returns rcode 0 with a non-null bundle; stays null
     * otherwise.
     */
    Bundle appInfo = null;
  
    /**
     * Time of the last click and the number of clicks within one second, used by onClick to drop
     * rapid repeat taps.
     */
    private long clickTime = 0;
	private int nCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setScreenOrientation();
		// A missing extra defaults to 0, so the layout is requested with true unless the caller
		// passed a non-zero orientation.
		int screenOrientation = getIntent().getIntExtra("screenOrientation", 0);
		View layout = CustomResourceMgmt.getInstance(getApplicationContext()).getLayout("uac_other_login",screenOrientation == 0);
		LOG.d(TAG, "on create ...");
		setContentView(layout); 
		
		initTitle(L10NString.getInstance().getString("umgr_title_login"),R.id.umgr_login_header);
		
		this.loginLayout = (RelativeLayout) findViewById(R.id.uac_other_login_layout);
		
		this.userNameLayout = (RelativeLayout) findViewById(R.id.umgr_username_layout);
		this.tvUsername = (EditText) findViewById(R.id.umgr_username);
		
		this.pwdLayout = (RelativeLayout) findViewById(R.id.umgr_password_layout);
		this.etPassword = (EditText) findViewById(R.id.umgr_password);
		LOG.d(TAG, "etPassword class :" + String.valueOf(etPassword.getClass()));
		
		this.tvForgetPwd = (TextView) findViewById(R.id.umgr_forget_password);
		
		this.tvThirdLogin = (TextView) findViewById(R.id.uac_thirdlogin_use_third_prompt);
		
		this.btnLogin = (Button) findViewById(R.id.umgr_login);
		this.btnLoginLightly = (Button) findViewById(R.id.umgr_login_lightly);
		this.tvErrorPrompt = (TextView) findViewById(R.id.umgr_login_error_prompt);
		
		this.tvRegisterNewUser = (TextView) findViewById(R.id.umgr_register_new_user);
		
		//layout 2
		this.tvAgreeTextView1 = (TextView) findViewById(R.id.umgr_agree_clause_1);
		this.rLayout = (RelativeLayout) findViewById(R.id.umgr_agree_clause_2_layout);
		this.tvagreeCaluse2 = (TextView) findViewById(R.id.umgr_agree_clause_2_user);
		this.tvAgreement = (TextView) findViewById(R.id.umgr_agree_clause_2_agreement);
		this.tvCaluseAnd = (TextView) findViewById(R.id.umgr_agree_clause_2_and);
		this.tvPrivacy = (TextView) findViewById(R.id.umgr_agree_clause_2_privacy);
		
		this.btnClearName = (Button) findViewById(R.id.umgr_username_clear_btn);
		this.btnClearPwd = (Button) findViewById(R.id.umgr_password_clear_btn);
		//CheckBox
		this.cbThirdLogin = (CheckBox) findViewById(R.id.uac_thirdlogin_use_third);
		this.ivDivideLine = (ImageView) findViewById(R.id.umgr_register_divideline);

		// initView styles the views looked up above, so it has to run after every findViewById.
		initView();
		
		// The text watchers are attached before setAccountInfo runs, so prefilled text fires
		// afterTextChanged and makes the clear buttons appear.
		this.tvUsername.setOnClickListener(this);
		this.tvUsername.addTextChangedListener(this.mNameTextWatcher);
		this.etPassword.setOnClickListener(this);
		this.etPassword.addTextChangedListener(this.mPwdTextWatcher);
		this.tvForgetPwd.setOnClickListener(this);
		this.btnLogin.setOnClickListener(this);
		this.btnLoginLightly.setOnClickListener(this);
		this.tvRegisterNewUser.setOnClickListener(this);
		this.tvAgreement.setOnClickListener(this) ;
		this.tvPrivacy.setOnClickListener(this);
		this.btnClearName.setOnClickListener(this);
		this.btnClearPwd.setOnClickListener(this);
		this.cbThirdLogin.setOnCheckedChangeListener(this);
		
		// Must be set before the LoginAgent calls below, because their callbacks reply through
		// sendMessage and handler.post.
		handler = new THandler(this);
		super.setHandler(handler);
		

		if (null == this.getIntent()) {
			LOG.i(TAG, "input intent is null, will init");
			initDefaultIntent();
		}else{
		    // Style 102 is the default when the intent has no style extra; it decides both
		    // visibility in showRegister and whether handleLoginSuccess finishes.
		    layoutType = this.getIntent().getIntExtra("style", 102);
		}
		String appId = this.getIntent().getStringExtra("appId");
		String username = this.getIntent().getStringExtra("username");
		String password = this.getIntent().getStringExtra("password");
		String appName = this.getIntent().getStringExtra("appName");
		
		showRegister(layoutType, appId);
		setAppName(appId);
		setAccountInfo(username, password);
		
		// The password is never written to the log; a non-empty one appears as asterisks.
		LOG.i(TAG, "[appId:" + appId + "][username:" + username + "[password:" + (TextUtils.isEmpty(password) ? "" : "******") + "][appName:" + appName + "] on create done ...");
	}

    /**
     * Applies drawables from CustomResourceMgmt and localized text from L10NString to the views;
     * both input rows share the same input background.
     */
    private void initView(){
        
        CustomResourceMgmt resMgmt = CustomResourceMgmt.getInstance(getApplicationContext());
        L10NString l10nString = L10NString.getInstance();
        SDKUtils.setBackground(userNameLayout, resMgmt.getDrawable("uac_input", true));
        
        tvUsername.setHint(l10nString.getString("umgr_please_input_username"));
        tvUsername.requestFocus();
        SDKUtils.setBackground(btnClearName, resMgmt.getDrawable("uac_delete", false));
        
        SDKUtils.setBackground(pwdLayout, resMgmt.getDrawable("uac_input", true));
        
        etPassword.setHint(l10nString.getString("umgr_please_input_password"));
        SDKUtils.setBackground(btnClearPwd, resMgmt.getDrawable("uac_delete", false));
        SDKUtils.setBackground(cbThirdLogin, resMgmt.getStatusDrawable("uac_checkbg_unchecked", "uac_checkbg_checked", false));
        
        tvRegisterNewUser.setText(l10nString.getString("umgr_whether_register_ornot"));
        tvForgetPwd.setText(l10nString.getString("umgr_whether_forget_password_ornot"));
        tvForgetPwd.requestFocus();
        
        SDKUtils.setBackground(btnLogin, resMgmt.getStatusDrawable("uac_btn_green_normal_new", "uac_btn_green_pressed_new", true));
        btnLogin.setTextColor(resMgmt.createSelector("#868b8f", "#ffffff"));
        btnLogin.setText(l10nString.getString("umgr_login"));
        
        SDKUtils.setBackground(btnLoginLightly, resMgmt.getStatusDrawable("uac_btn_gray_normal_new", "uac_btn_gray_pressed_new", true));
        btnLoginLightly.setTextColor(resMgmt.createSelector("#868b8f", "#000000"));
        btnLoginLightly.setText(l10nString.getString("umgr_login_lightly"));
        
        tvAgreeTextView1.setText(l10nString.getString("umgr_login_agree_clause_1"));
        tvagreeCaluse2.setText(l10nString.getString("umgr_agree_clause_2_user"));
        tvAgreement.setText(l10nString.getString("umgr_agree_clause_2_agreement"));
        SDKUtils.setBackground(tvAgreement, resMgmt.getDrawable("uac_underline", true));
        tvCaluseAnd.setText(l10nString.getString("umgr_agree_clause_2_and"));
        tvPrivacy.setText(l10nString.getString("umgr_agree_clause_2_privacy"));
        SDKUtils.setBackground(tvPrivacy, resMgmt.getDrawable("uac_underline", true));
        
    }
    /***
     * 处理其他异步操作返回的消息
     */
	@Override
    public void onHandleMessage(Message msg) {
        // Runs on the handler, so results from asynchronous callbacks reach the views only through
        // this switch.
        switch (msg.what) {
            case MSG_WHAT_ERROR:
                // The result code in arg1 is mapped by StringResource to a string key, then
                // L10NString gives the text shown in the error prompt.
                tvErrorPrompt.setText(L10NString.getInstance().getString(StringResource.getKeyByRcode(msg.arg1)));
                break;

            case MSG_WHAT_LOGIN:
                // Comes from onActivityResult after AssistActivity returns credentials; the fields
                // are filled first so the user sees what is being submitted.
                Bundle accountInfo = msg.getData();
                String username = accountInfo.getString("username");
                String password = accountInfo.getString("password");
                // set account information to login view
                setAccountInfo(username, password);
                // handler actual login procedure
                handleLogin(username, password);
                break;
                
            case MSG_WHAT_APPINFO:
                Bundle result = msg.getData();
                String appName = result.getString("appName") ;
                
                if(!TextUtils.isEmpty(appName)){
                	
                }
                break;
            // Sent by the login callback when rcode is 0.
            case MSG_LOGIN_SUCCESS:
                handleLoginSuccess();
            	break;
            // Sent after a light registration succeeds, carrying the new username and password.
            case MSG_WHAT_REGISTERED:
                handleRegistSuccess(msg.getData());
                break;
            default:
                break;
        }
        // The base class still receives every message after the local handling.
        super.onHandleMessage(msg);
    }
	
	/**
	 * Puts the credentials from a light registration into both fields and logs in with them at
	 * once; unlike setAccountInfo, it sets the password even if the username is empty.
	 */
	private void handleRegistSuccess(Bundle data){
	    String username = data.getString("username");
	    String password = data.getString("password");
	    tvUsername.setText(username);
	    etPassword.setText(password);
	    handleLogin(username,password);
	}
	
    @Override
    public void onClick(View view) {
        // A gap over one second starts a new burst. Taps at 0 ms and 500 ms: the first acts (count
        // 1), the second gives count 2, is ignored and resets to 0; a third at 900 ms is still in
        // the burst but counts 1 again and acts.
        if(System.currentTimeMillis() - clickTime > 1000) {
			nCount = 0;
		}
		clickTime = System.currentTimeMillis();
		++nCount;
		if(nCount == 1) {	//为1，表示是新事件的开始
			// Each clickable view was registered in onCreate; the two input fields also reach this
			// switch but fall through to default.
			switch (view.getId()) {
	            case R.id.umgr_username_clear_btn:
	                tvUsername.setText("");
	                break;
	                
	            case R.id.umgr_password_clear_btn:
	                etPassword.setText("");
	                break;
	                
	            case R.id.umgr_register_new_user:
	                startRegisterActivity();
	                break;
	
	            case R.id.umgr_forget_password:
	                startFindPwdActivity();
	                break;
	
	            case R.id.umgr_login:
	                doLogin();
	                break;
	            case R.id.umgr_login_lightly:
	            	startRegisterLightActivity();
	            	break;
	            case R.id.umgr_agree_clause_2_agreement:
	            	getlink(AGREE_URL);
            	  	break;
	            case R.id.umgr_agree_clause_2_privacy:
	            	getlink(PRIVACY_URL);
            	  	break;
	            default:
	                break;
	        }
		}
		else {
			nCount = 0;
		}
    }

    
    /**
     * Only styles 102 and 103 end the screen after login; styles 100, 101 and any other value
     * leave it open.
     */
    private void handleLoginSuccess() {
    	switch (layoutType) {
		case 102:
			this.finishView(Activity.RESULT_OK);
			break;
		case 103:
            this.finishView(Activity.RESULT_OK);
            break;
        default:
            break;
		}
    }
    /**
     * init default intent while the current activity is started with null
     * intent
     */
    private void initDefaultIntent() {
    }

    /**
     * do login
     */
    private void doLogin() {
        // Reads both fields before validation; a failed check sends a fixed error code (5000 for
        // the username, 5002 for the password) through the same error path as server failures.
        String tempUsername = new String(tvUsername.getText().toString());
        String tempPassword = new String(etPassword.getText().toString());
        if (false == isUsernameValid(tempUsername)) {
            sendMessage(MSG_WHAT_ERROR, 5000);
        } else if (false == isPwdValid(tempPassword)) {
            sendMessage(MSG_WHAT_ERROR, 5002);
        } else {
            handleLogin(tempUsername, tempPassword);
        }
    }

    /**
     * set the account information to login view, please note that the password
     * is only set when the username is not empty.
     * 
     * @param username
     *            user's cloudId
     * @param password
     *            user's password
     */
    private void setAccountInfo(String username, String password) {
        // The password is applied only when a username is present, so a password without a
        // username is ignored.
        if (!TextUtils.isEmpty(username)) {
            tvUsername.setText(username);
            if (!TextUtils.isEmpty(password)) {
                etPassword.setText(password);
                // For an account that isTemporaryAccount accepts, the password is shown in plain
                // text instead of masked, and postInvalidate redraws the field.
                if (isTemporaryAccount(username)) {
                    etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    etPassword.postInvalidate();
                }
            }
        }
    }

    /**
     * fetch the app information specified by current appId
     * 
     * @param appId
     *            app Id
     */
    private void setAppName(final String appId) {
        // An empty appId skips the LoginAgent request and only logs a warning.
        if (!TextUtils.isEmpty(appId)) {
            getLoginAgent().getAppInfo(appId, new LoginAgent.OnAppInfoListener() {

                @Override
                public void onAppInfo(int rcode, String appId, Bundle bundle) {
                    LOG.i(TAG, "[rcode:" + rcode + "][appId:" + appId + "] get app info callback");
                    // Any non-zero rcode or null bundle leaves appInfo unchanged.
                    if ((0 == rcode) && (bundle != null)) {
                        appInfo = bundle;
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                if (isActivityShown()) {
                                }
                            }
                        });
                    }
                }
            });
        } else {
            LOG.w(TAG, "appId is empty while set app name");
        }
    }

    /**
     * perform login
     * 
     * @param username
     *            user's cloudId
     * @param password
     *            user's password
     */
    private void handleLogin(String username, String password) {
    	// The appId is read from the launching intent on every call, so all login attempts in this
    	// activity use the same appId.
    	String appId = this.getIntent().getStringExtra("appId") ;
    	// The progress indicator stays on until the callback turns it off, whether login succeeds
    	// or fails.
    	showProgress(true);
        getLoginAgent().login(username, password, appId, new LoginAgent.OnLoginListener() {
            
            @Override
            public void onLogin(int rcode, String uid, String sessionId) {
                LOG.i(TAG, "[rcode:" + rcode + "][uid:" + uid + "][sessionId:" + (TextUtils.isEmpty(sessionId) ? "" : "******") + "] login callback");
                showProgress(false);
                // rcode 0 means success; any other value is shown to the user as the error text
                // for that code.
                if (rcode == 0) {
                    sendMessage(MSG_LOGIN_SUCCESS);
                } else {
                    sendMessage(MSG_WHAT_ERROR, rcode);
                }
            }
        });
    }
    
    /**
     * start find password activity by activity for result with requestCode 1,
     * and log the error message if occur exception
     */
	private void startFindPwdActivity() {
    	// Passes appId and, if present, the screen orientation to AssistActivity, with requestCode
    	// extra 117; its result returns through onActivityResult under REQ_CODE_FINDPWD.
    	String appId = this.getIntent().getStringExtra("appId") ;
        try {
            Intent intent = new Intent(this, AssistActivity.class);
            if (getIntent().hasExtra("screenOrientation")) {
				intent.putExtra("screenOrientation",
						getIntent().getIntExtra("screenOrientation", 0));
			}
            intent.putExtra("requestCode",117);
            intent.putExtra("appId", appId);
            startActivityForResult(intent, REQ_CODE_FINDPWD);
        } catch (Exception e) {
            LOG.e(TAG, "[appId:" + appId + "][reqeustCode:" + REQ_CODE_FINDPWD
                    + "] start findpwd activity failed(Exception)", e);
        }
    }

    /**
     * start register activity by activity for result with requestCode 2, and
     * log the error message if occur exception
     */
    private void startRegisterActivity() {
    	// Same launch as password recovery but with requestCode extra 116 and result code
    	// REQ_CODE_REGISTER.
    	String appId = this.getIntent().getStringExtra("appId") ;
    	try {
            Intent intent = new Intent(this, AssistActivity.class);
            intent.putExtra("requestCode",116);
            if (getIntent().hasExtra("screenOrientation")) {
				intent.putExtra("screenOrientation",
						getIntent().getIntExtra("screenOrientation", 0));
			}
            intent.putExtra("appId", appId);
            startActivityForResult(intent, REQ_CODE_REGISTER);
        } catch (Exception e) {
            LOG.e(TAG, "[appId:" + appId + "][reqeustCode:" + REQ_CODE_REGISTER
                    + "] start register activity failed(Exception)", e);
        }
    }

    /**
     * register lightly for the current appId, and log the error message if
     * occur exception
     */
    private void startRegisterLightActivity(){
    	// No new screen is opened here: the agent registers an account for the appId and the
    	// result comes back through the callback.
    	String appId = this.getIntent().getStringExtra("appId") ;
    	try {
            // Progress is cleared in the callback; if registerLightly throws, the catch block only
            // logs and the progress is left showing.
            showProgress(true);
    		getLoginAgent().registerLightly(appId,new LoginAgent.OnRegisterListener() {

				@Override
				public void onRegister(int rcode, String username,
						String password) {
					LOG.i(TAG, "[rcode:" + rcode + "][user:" + username + "][pwd:" + (TextUtils.isEmpty(password) ? "" : "******")
			                + "] register lightly callback");
					showProgress(false);
					// On success the new credentials go to MSG_WHAT_REGISTERED, which fills the
					// fields and starts handleLogin.
					if(rcode == 0){
						Bundle bundle = new Bundle();
						bundle.putString("username", username);
						bundle.putString("password", password);
						sendMessage(MSG_WHAT_REGISTERED, bundle);
					}else{
						sendMessage(MSG_WHAT_ERROR, rcode);
					}
				}
			});
            
        } catch (Exception e) {
            LOG.e(TAG, "[appId:" + appId + "][reqeustCode:" + REQ_CODE_REGISTERLIGHT
                    + "] start register light activity failed(Exception)", e);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LOG.i(TAG, "[requestCode:" + requestCode + "][resultCode:" + resultCode + "[data:" + data
                + "] on activity result ...");
        // Only the three request codes of this class are handled; other codes are logged and
        // passed to the base class.
        if ((REQ_CODE_FINDPWD == requestCode) || (REQ_CODE_REGISTER == requestCode) || (REQ_CODE_REGISTERLIGHT == requestCode)) {
            // Result code 110 means AssistActivity returned credentials; other result codes for
            // these requests cause no action here.
            if (110 == resultCode) {
                String username = data.getStringExtra("username");
                String password = data.getStringExtra("password");
                Bundle bundle = new Bundle();
                bundle.putString("username", username);
                bundle.putString("password", password);
                sendMessage(MSG_WHAT_LOGIN, bundle);
            }
        } else {
            LOG.w(TAG, "[requestCode:" + requestCode + "] request code dismatch(1,2,3)");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Returns true only for a numeric appId from 5000000 up to but not including 6000000. Example:
     * "5000001" gives true and "6000000" gives false; null or non-numeric text makes parseInt
     * throw, which is caught and gives false.
     */
    private boolean isGame(String appId) {
        boolean isGame = false;
        try {
            int appIdInt = Integer.parseInt(appId);
            if(appIdInt >= 5000000 && appIdInt < 6000000){
                isGame = true;
            }
        } catch (Exception e) {
            isGame = false;
        }
        return isGame;
    }
    
    /**
     * Styles 100 and 101 hide all extras and leave only login and recovery. Style 102 shows the
     * agreement, divider and register link, and 103 adds the third-party controls. Light login is
     * shown only for a game appId. Any other style keeps the layout's own visibility.
     */
    private void showRegister(int type, String appId) {
    	switch (type) {
		case 100:
			tvThirdLogin.setVisibility(View.INVISIBLE);
			ivDivideLine.setVisibility(View.INVISIBLE);
			cbThirdLogin.setVisibility(View.INVISIBLE);
			btnLoginLightly.setVisibility(View.INVISIBLE);
			tvRegisterNewUser.setVisibility(View.INVISIBLE);
			tvAgreeTextView1.setVisibility(View.INVISIBLE);
			rLayout.setVisibility(View.INVISIBLE);
			break;
		case 101:
			tvThirdLogin.setVisibility(View.INVISIBLE);
			ivDivideLine.setVisibility(View.INVISIBLE);
			cbThirdLogin.setVisibility(View.INVISIBLE);
			btnLoginLightly.setVisibility(View.INVISIBLE);
			tvRegisterNewUser.setVisibility(View.INVISIBLE);
			tvAgreeTextView1.setVisibility(View.INVISIBLE);
			rLayout.setVisibility(View.INVISIBLE);
			break;
		case 102:
		    tvAgreeTextView1.setVisibility(View.VISIBLE);
            rLayout.setVisibility(View.VISIBLE);
			cbThirdLogin.setVisibility(View.INVISIBLE);
			tvThirdLogin.setVisibility(View.INVISIBLE);
			ivDivideLine.setVisibility(View.VISIBLE);
			tvRegisterNewUser.setVisibility(View.VISIBLE);
			// GONE rather than INVISIBLE, so a non-game app does not leave an empty gap where the
			// light-login button would be.
			if(isGame(appId)){
			    btnLoginLightly.setVisibility(View.VISIBLE);
			}else{
			    btnLoginLightly.setVisibility(View.GONE);
			}
			break;
		case 103:
			tvAgreeTextView1.setVisibility(View.VISIBLE);
			rLayout.setVisibility(View.VISIBLE);
			cbThirdLogin.setVisibility(View.VISIBLE);
			tvThirdLogin.setVisibility(View.VISIBLE);
			ivDivideLine.setVisibility(View.VISIBLE);
			tvRegisterNewUser.setVisibility(View.VISIBLE);
			if(isGame(appId)){
                btnLoginLightly.setVisibility(View.VISIBLE);
            }else{
                btnLoginLightly.setVisibility(View.GONE);
            }
			break;
		default:
			break;
		}
	}
	
	/**
	 * Shows the username clear button only while the field has text; it checks the view's current
	 * text rather than the Editable passed in.
	 */
	TextWatcher mNameTextWatcher = new TextWatcher() {  
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {  
        }
          
        @Override  
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {  
        } 
          
        @Override  
        public void afterTextChanged(Editable s) {
        	if(android.text.TextUtils.isEmpty(tvUsername.getText().toString())){
        		btnClearName.setVisibility(View.INVISIBLE);
        	}else{
        		btnClearName.setVisibility(View.VISIBLE);
        	}
        }
    };  
    
    /**
     * Same rule for the password field and its clear button.
     */
    TextWatcher mPwdTextWatcher = new TextWatcher() {  
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {  
        }
          
        @Override  
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {  
        } 
          
        @Override  
        public void afterTextChanged(Editable s) {
        	if(android.text.TextUtils.isEmpty(etPassword.getText().toString())){
        		btnClearPwd.setVisibility(View.INVISIBLE);
        	}else{
        		btnClearPwd.setVisibility(View.VISIBLE);
        	}
        }
    };

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.uac_thirdlogin_use_third:
			// Checking the third-party box hides light login and register. Unchecking shows register
			// again, and light login only for a game app, as showRegister does.
			if(cbThirdLogin.isChecked()){
				btnLoginLightly.setVisibility(View.INVISIBLE);
				tvRegisterNewUser.setVisibility(View.INVISIBLE);
			}else{
				if(isGame(getIntent().getStringExtra("appId"))){
					btnLoginLightly.setVisibility(View.VISIBLE);
				}else{
					btnLoginLightly.setVisibility(View.GONE);
				}
				tvRegisterNewUser.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
	}
	
	//打开协议页面
	private void getlink(String url){
		// An empty url is logged and nothing is opened.
		if (TextUtils.isEmpty(url)) {
			LOG.e(TAG, "The url is url:" + url);
            return;
		}
		
		try {
        	Intent intent = new Intent(this, AssistActivity.class);
			if (getIntent().hasExtra("screenOrientation")) {
				intent.putExtra("screenOrientation", getIntent().getIntExtra("screenOrientation", 0));
			}
			// Opened with startActivity rather than for a result, so closing the page does not
			// reach onActivityResult; requestCode extra 115 with the url is what AssistActivity
			// receives.
			intent.putExtra("requestCode", 115);
			intent.putExtra("url", url);
            startActivity(intent);
        }catch (Exception e) {
        	LOG.e(TAG, "Get view error! url=" + url + " and error=" + e.getMessage());
        }
	}
}
