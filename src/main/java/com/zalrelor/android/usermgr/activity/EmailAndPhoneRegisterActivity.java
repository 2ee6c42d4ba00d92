/*
 * Runs a two-step sign-up screen that sends a verification code to an email address or phone
 * number and then checks that code before opening the password screen. Tapping the get-code button
 * checks the account format and sends a CUserController request; the result comes back through
 * actionFinish, which starts a countdown that keeps the button disabled. When the first SMS
 * broadcast arrives, the receiver registers a content observer on the SMS provider, and each later
 * change makes mHandler try to read the code into the input field. Tapping next sends a validation
 * request, and if it succeeds the next screen opens and this one finishes. The account field also
 * shows an inline validity mark whenever it loses focus.
 */
package com.zalrelor.android.usermgr.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.coolwind.R;
import com.zalrelor.android.cooperation.utils.MatchUtils;
import com.zalrelor.android.cooperation.utils.SystemUtils;
import com.zalrelor.android.common.utils.CDataDefine;
import com.zalrelor.android.usermgr.controller.CUserController;
import com.zalrelor.android.usermgr.model.CUserData;
import com.zalrelor.android.usermgr.model.SuggestAdapter;

import java.util.Arrays;

/**
 * Implements IAccountScreen so it can be passed to CUserController.request; only getActivityCode
 * and getBindContent return input here, and every other getter returns null.
 */
public class EmailAndPhoneRegisterActivity extends Activity implements View.OnClickListener,IAccountScreen {

    private Context mContext;
    private Button mWeiboLoginButton;

    private AutoCompleteTextView mEditText;
    private LinearLayout username;

    private ImageView usernameImageChecker;
    private TextView usernameCheckerDisplay;

    private EditText mEditValidate;
    private Button mBtnNext;
    private Button mBtnGetCode;

    private ProgressDialog progressDialog;

    /**
     * Holds the last code read from SMS; it stays empty until a read finds one.
     */
    private String mVerifyCode = "";
    /**
     * Set only by the buttons of the consent dialog; when the auth type is 1, the SMS observer
     * reads messages only while this is true.
     */
    private boolean mClickButton = false;
    /**
     * Seconds left before a new code may be requested; it drops by one per countdown tick and is
     * reset to 60 after each successful send.
     */
    private int mNumber = 60;//等待验证码倒计时
    private final int MSG_REFRESH_BUTTON_TO_COUNT = 1;//重发验证码
    private final int MSG_REFRESH_VALIDATE_CODE = 2;//读短信得到验证码
    private final int MSG_SHOW_VERIFY_CODE = 3;//显示验证码提示对话框
    private final int INPUT_OK = 1002;
    private final int INPUT_ID_INVALID = 1000;
    private final int INPUT_ID_EMPTY = 1001;
    private final int INPUT_ID_HOUZHUI = 1003;

    private final String ACTION_GET_SMS_CODE = "com.selrelia.android.usermgr.getsms.code";
    public final String USER_MGR_REGISTER_GET_SMS_TYPE = "register_getsms_code";//读短信类型

    /**
     * Account text captured when the get-code button was tapped; this, not the live field, is what
     * gets forwarded to the next screen.
     */
    private String mBackUpAccount;

    private SmsContentObserver mSmsObserver;

    /**
     * Dispatches through the handler given to it, so the read request is queued on mHandler and
     * handled in its handleMessage.
     */
    private class SmsContentObserver extends ContentObserver {
        private Context mContext;
        private Handler handle;

        public SmsContentObserver(Handler handler) {
            super(handler);
            this.handle = handler;
        }

        /**
         * 短信状态改变
         */
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Any change under the SMS provider posts a read, including changes unrelated to the
            // code; with auth type 1 this waits for consent, and any other auth type reads without
            // asking.
            if (mClickButton || CDataDefine.getAuthType() != 1) {//已同意读取短信或无需确认
                handle.sendEmptyMessage(MSG_REFRESH_VALIDATE_CODE);
            }
        }
    }

    /**
     * Built with the no-argument Handler constructor during field initialisation, so its messages
     * run on the looper of the thread that creates the activity, where the views are touched.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case MSG_REFRESH_BUTTON_TO_COUNT:
                // Dropping any pending tick before scheduling the next keeps a single tick chain
                // alive. When actionFinish restarts the countdown while a delayed tick is still
                // queued, the immediate tick removes that old one, so the count never falls twice
                // per second.
                mHandler.removeMessages(MSG_REFRESH_BUTTON_TO_COUNT);
                mNumber--;
                mBtnGetCode.setText(mNumber + "s");
                // Starting from 60, the first tick shows 59s and every later tick arrives one
                // second after the one before it. The tick that takes the count from 1 to 0 shows
                // 0s and then re-enables the button with the retry label.
                if (mNumber > 0) {
                    Message message = Message.obtain();
                    message.what = MSG_REFRESH_BUTTON_TO_COUNT;
                    mHandler.sendMessageDelayed(message, 1000);
                } else {
                    mBtnGetCode.setEnabled(true);
                    mBtnGetCode.setText(getString(R.string.retrive_get));
                }

                break;
            case MSG_REFRESH_VALIDATE_CODE://收到短信读取验证码
                // When a code is found, setting the count to 0 makes the next tick fall into the
                // else branch, which re-enables the button at once.
                mVerifyCode = SystemUtils.getSmsVerifyCode(mContext, getString(R.string.validate_sms_text));
                if(!TextUtils.isEmpty(mVerifyCode)){
                    mNumber = 0;
                    mEditValidate.setText(mVerifyCode);
                }
                break;
            case MSG_SHOW_VERIFY_CODE:
                showVerifyDialog();
                break;
            }

        };
    };

    /**
     * Serves only as a one-shot trigger: the first matching broadcast registers the SMS observer,
     * including descendant URIs, and then the receiver removes itself.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The null check stops a second observer from being registered when the broadcast is
            // delivered again.
            if (mSmsObserver == null) {
                mSmsObserver = new SmsContentObserver(mHandler);
                context.getContentResolver().registerContentObserver(
                        Uri.parse("content://sms/"), true, mSmsObserver);
            }

            if (mReceiver != null) {
                // unregisterReceiver throws IllegalArgumentException when the receiver is not
                // registered; onDestroy and actionFinish also unregister it, so each of these
                // calls catches the exception.
                try {
                    EmailAndPhoneRegisterActivity.this.unregisterReceiver(mReceiver);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.umgr_email_and_phone_register_screen);

        mContext = getApplicationContext();

        // Listens for the system SMS-received action plus a second action; the maximum priority
        // puts this receiver as early as possible among ordered receivers.
        IntentFilter filter = new IntentFilter(
                "android.provider.Telephony.SMS_RECEIVED");

        filter.addAction("com.zenlalio.mms.NEW_MESSAGE_EXTERNAL");
        filter.setPriority(Integer.MAX_VALUE);

        registerReceiver(mReceiver, filter);
        
        intiViews();

    }

    /**
     * Looks up the views, attaches listeners, and prepares one non-cancelable spinner dialog,
     * which is shown for each request and dismissed only in actionFinish.
     */
    private void intiViews() {
        username = (LinearLayout) findViewById(R.id.username);
        username.setOnClickListener(this);
        mEditText = (AutoCompleteTextView) findViewById(R.id.coolwin_username);
        // SuggestAdapter supplies the drop-down completions for the account field.
        mEditText.setAdapter(new SuggestAdapter(
                    this, R.layout.umgr_auto_list_item));
        mEditText.setOnFocusChangeListener(new ViewOnFocueChangeListener());
        usernameImageChecker = (ImageView) findViewById(R.id.coolwin_login_id_checker);
        usernameCheckerDisplay = (TextView) findViewById(R.id.coolwin_login_id_checker_toast);

        mEditValidate = (EditText) findViewById(R.id.input_validate_code);
        mBtnNext = (Button) findViewById(R.id.next_button);
        mBtnNext.setOnClickListener(this);
        
        mBtnGetCode = (Button) findViewById(R.id.btn_get_code);
        mBtnGetCode.setOnClickListener(this);

        mWeiboLoginButton = (Button) findViewById(R.id.coolwin_login_screen_weibo_login);
        mWeiboLoginButton.setOnClickListener(this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
			unregisterReceiver(mReceiver);			
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		if (mSmsObserver != null) {
			getContentResolver().unregisterContentObserver(mSmsObserver);
			mSmsObserver = null;
		}
		mHandler.removeMessages(MSG_REFRESH_BUTTON_TO_COUNT);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.next_button:
            // Checks run in order: both fields must be non-empty, the code must be numeric, and
            // the account must be an email address or a phone number; each failure shows its own
            // toast and sends no request.
            if (mEditValidate == null || TextUtils.isEmpty(mEditValidate.getText())
                    || mEditText == null || TextUtils.isEmpty(mEditText.getText())) {
                Toast.makeText(mContext, getString(R.string.validate_or_account_error), Toast.LENGTH_SHORT).show();
            } else {
                String validate = mEditValidate.getText().toString();
                String account = mEditText.getText().toString();
                if (!MatchUtils.isNumber(validate)) {
                    Toast.makeText(mContext, getString(R.string.validate_code_error), Toast.LENGTH_SHORT).show();
                } else if (!MatchUtils.isEmail(account) && !MatchUtils.isPhone(account)) {
                    Toast.makeText(mContext, getString(R.string.pls_input_account), Toast.LENGTH_SHORT).show();
                } else {
                    progressDialog.setMessage(getString(R.string.on_validate_code));
                    progressDialog.show();
                    CUserController loginCtroller = new CUserController(getApplicationContext());
                    loginCtroller.allocHandler();
                    // The validation request is passed this screen, whose getActivityCode and
                    // getBindContent return the typed code and account.
                    loginCtroller.request(this, CDataDefine.REQ_EMAIL_REGISTER_VALIDATE);
                }
            }
            break;
        //验证码获取
        case R.id.btn_get_code:
            if (mEditText != null && !TextUtils.isEmpty(mEditText.getText())) {
                // With auth type 1 the consent dialog is queued, but the code request below goes
                // out whatever the user answers.
                if (CDataDefine.getAuthType() == 1) {
                    mHandler.sendEmptyMessage(MSG_SHOW_VERIFY_CODE);
                }

                mBackUpAccount = mEditText.getText().toString();
                getValitdatCode(mEditText.getText().toString());

            } else {
                Toast.makeText(mContext,
                        getString(R.string.pls_input_account), Toast.LENGTH_SHORT).show();
            }
            break;
        case R.id.username:
            // Tapping the surrounding row forwards focus to the text field and opens the soft
            // keyboard on it.
            mEditText.performClick();
            mEditText.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(mEditText, 0);
            break;
        case R.id.coolwin_login_screen_weibo_login:
            // Opens CoolWinWeiboLoginScreen with type 2 and an empty LauncherModule extra, after
            // handing it this activity through its static setter.
            Intent intent_weibo = new Intent();
            intent_weibo.putExtra("type", 2);
            CoolWinWeiboLoginScreen.setWinLoginScreenContext(this);
            intent_weibo.setClass(this, CoolWinWeiboLoginScreen.class);
            intent_weibo.putExtra("LauncherModule","");
            startActivity(intent_weibo);
            break;
        }
    }

    /**
     * 获取验证码
     * @param account
     */
    private void getValitdatCode(String account) {
        //verify
        if (!MatchUtils.isEmail(account) && !MatchUtils.isPhone(account)) {
            // Repeats the format check because this method receives the raw field text; only email
            // or phone input leads to a REQ_EMAIL_REGISTER request.
            Toast.makeText(mContext, getString(R.string.invalid_username),
                    Toast.LENGTH_SHORT).show();
        } else {
            progressDialog.setMessage(getString(R.string.on_loading));
            progressDialog.show();
            CUserController loginCtroller = new CUserController(getApplicationContext());
            loginCtroller.allocHandler();
            loginCtroller.request(this, CDataDefine.REQ_EMAIL_REGISTER);
        }
    }

    private void LaunchInputPassWordActivity() {
        Intent intent = new Intent();
        // Forwards mBackUpAccount, so edits made to the field after tapping get-code are not
        // passed on.
        intent.setClass(this, EmailAndPhoneRegisterDoneActivity.class);
        intent.putExtra("launchType", "emailRegister");

        intent.putExtra("account", mBackUpAccount);
        startActivity(intent);
    }

    @Override
    public void actionFinish(int req, int iCode, String retMsg) {
        // Both request types first dismiss the spinner; on failure a toast appears only when the
        // returned message is non-empty, and an empty message gives no feedback.
        if (req == CDataDefine.REQ_EMAIL_REGISTER) {//获取验证码
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            if (iCode == 0) {
                Toast.makeText(getBaseContext(), getString(R.string.validate_code_has_sent), Toast.LENGTH_LONG).show();
                // Resetting to 60 and sending an immediate tick makes the button show 59s straight
                // away, while it is disabled below.
                mNumber = 60;
                Message message = mHandler
                        .obtainMessage();
                message.what = MSG_REFRESH_BUTTON_TO_COUNT;
                message.sendToTarget();
                mBtnGetCode.setEnabled(false);
            } else {
                if (!TextUtils.isEmpty(retMsg)) {
                    Toast.makeText(getBaseContext(), retMsg, Toast.LENGTH_LONG).show();
                }
            }
        } else if (req == CDataDefine.REQ_EMAIL_REGISTER_VALIDATE) {//验证验证码
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            if (iCode == 0) {
                try {
                    // Removes the receiver before leaving; finish() takes this screen out of the
                    // back stack so Back does not return to it.
                    unregisterReceiver(mReceiver);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                LaunchInputPassWordActivity();
                finish();
            } else {
                if (!TextUtils.isEmpty(retMsg)) {
                    Toast.makeText(getBaseContext(), retMsg, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    // check the validation of the username which being input by user
    private int checkUsernameValidity() {
        int validtyOfUsername = INPUT_ID_INVALID;
        String username = mEditText.getText().toString().toLowerCase();
        if (username == null || username.length() == 0) {
            Log.e("CoolWinRegister", getString(R.string.input_username));
            validtyOfUsername = INPUT_ID_EMPTY;
        } else {
            boolean result = MatchUtils.isEmail(username);
            if (result) {
                validtyOfUsername = INPUT_OK;
                // find the houzhui
                String string = username.substring(username.indexOf('@') + 1);
                String checkString = string.substring(0, string.indexOf('.'));
                // check yahoo
                if (checkString.equalsIgnoreCase("yahoo")) {
                    if (!(string.equalsIgnoreCase("yahoo.cn") || string.equalsIgnoreCase("yahoo.com.cn"))) {
                        validtyOfUsername = INPUT_ID_HOUZHUI;
                    }
                } else if (checkString.equalsIgnoreCase("sina")) {
                    if (!(string.equalsIgnoreCase("sina.cn") || string.equalsIgnoreCase("sina.com"))) {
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
                    String[] suggestionString = getResources()
                            .getStringArray(R.array.username_suggestion_list);
                    // Arrays.binarySearch relies on the resource array being sorted. A label found
                    // in it passes only when the rest of the domain is exactly "com"; in the
                    // example above, "org" gives INPUT_ID_HOUZHUI.
                    if (Arrays.binarySearch(suggestionString, checkString) >= 0
                            && !(string.substring(string.indexOf('.') + 1)
                                    .equalsIgnoreCase("com"))) {
                        validtyOfUsername = INPUT_ID_HOUZHUI;
                    }
                }

            }
            // Input that is not an email falls back to the phone check, which decides between OK
            // and invalid.
            if (!result) {
                if (MatchUtils.isPhone(username)) {
                    validtyOfUsername = INPUT_OK;
                } else {
                    validtyOfUsername = INPUT_ID_INVALID;
                }
            }
        }
        return validtyOfUsername;
    }

    class ViewOnFocueChangeListener implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Losing focus shows the mark and the message for the current result, while gaining
            // focus hides both, so a result appears only after the user leaves the field.
            int Id = v.getId();
            switch (Id) {
            case R.id.coolwin_username:
                if (!hasFocus) {
                    int ret = checkUsernameValidity();
                    usernameCheckerDisplay.setVisibility(View.VISIBLE);
                    usernameImageChecker.setVisibility(View.VISIBLE);
                    switch (ret) {
                    case INPUT_ID_EMPTY:
                    case INPUT_ID_INVALID:
                        usernameImageChecker
                                .setBackgroundResource(R.drawable.cc_login_ic_error);
                        setDisplayToastText(
                                usernameCheckerDisplay,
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
            default:
                break;
            }
        }
    }

    /**
     * Only sets the text; the caller controls visibility.
     */
    private void setDisplayToastText(TextView textView, String string) {
        TextView displayTextView = textView;
        displayTextView.setText(string);
    }

    @Override
    public String getUserName() {
        return null;
    }

    @Override
    public String getPassWord() {
        return null;
    }

    @Override
    public String getNewPassWord() {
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

    @Override
    public String getActivityCode() {
        // Supplies the typed code for the validation request, or null before the views exist.
        return mEditValidate != null ? mEditValidate.getText().toString() : null;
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
    public String getBindContent() {
        // Supplies the typed account for the controller, or null before the views exist.
        return mEditText != null ? mEditText.getText().toString() : null;
    }

    @Override
    public String getLocalPath() {
        return null;
    }

    /**
     * Falls back to the plain builder when the themed constructor is missing. Only the two buttons
     * change mClickButton, so dismissing the dialog any other way keeps its earlier value.
     */
    private void showVerifyDialog() {
         AlertDialog.Builder builder;
         try {
             builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
         } catch (NoSuchMethodError e) {
             // themed constructor not available on this platform
             builder = new AlertDialog.Builder(this);
         }

        builder.setTitle(getString(R.string.rename_tip_title))
                .setMessage(getString(R.string.agree_read_sms))
                .setPositiveButton(R.string.agree,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                mClickButton = true;
                            }
                        })
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                mClickButton = false;
                            }
                        }).create().show();
    }
}
