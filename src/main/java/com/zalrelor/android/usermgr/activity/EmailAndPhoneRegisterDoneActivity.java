/*
 * Collects a nickname and password for an account whose identifier arrives in the launching
 * intent, validates them, and submits a registration-completion request. Fields are checked twice.
 * Each check method sets an icon and a message when its edit box loses focus, and the whole set is
 * checked again when the next button is tapped. On submit, a CUserController is handed this
 * activity as its IAccountScreen, whose getters expose the nickname, password and account. The
 * outcome arrives in actionFinish, which dismisses the spinner and either opens the home sync
 * screen or shows the returned message. The activity joins CooperationProcessStatus on create and
 * quits it on destroy.
 */
package com.zalrelor.android.usermgr.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.coolwind.R;
import com.zalrelor.android.common.utils.CDataDefine;
import com.zalrelor.android.cooperation.utils.CooperationProcessStatus;
import com.zalrelor.android.cooperation.utils.MatchUtils;
import com.zalrelor.android.sync.view.HomeSyncActivity;
import com.zalrelor.android.usermgr.controller.CUserController;
import com.zalrelor.android.usermgr.model.AndroidCoolwindData;
import com.zalrelor.android.usermgr.model.AndroidLoginInfo;
import com.zalrelor.android.usermgr.model.CUserData;
import com.selrelia.android.usermgr.client.bean.IUserFiendsInfos;
import com.selrelia.android.usermgr.jar.UserMgr;
import com.selrelia.android.usermgr.jar.UserMgrCallback;

public class EmailAndPhoneRegisterDoneActivity extends Activity implements
		View.OnClickListener, IAccountScreen {

	private EditText mEditNickName;
	private EditText mEditPassword;
	private EditText mEditComfirmPassword;
	private String nickName;
	private String confirmPassWord;
	private String passWord;
	private Button mBtnNext;
	/**
	 * Password length must fall in 6..16 inclusive: 6 and 16 characters pass, 5 and 17 fail, both
	 * in onClick and in checkInputPassword.
	 */
	private final int PWDMINLENGTH = 6;
	private final int PWDMAXLENGTH = 16;
	/**
	 * Overwritten in onCreate by the launchType extra, so it is null if the extra is absent; then
	 * neither launch-type branch in actionFinish matches, and a successful result leaves this
	 * screen open.
	 */
	private String mLaunchType = "";
	private final String TYPE_QUICK_LOG = "quickLogin";
	private final String TYPE_EMAIL_REGISTER = "emailRegister";
	private ProgressDialog progressDialog;
	private boolean flag = true;
	/**
	 * Result codes of the check methods, compared only among themselves in the focus listener's
	 * switches, so they only need to be distinct from one another.
	 */
	private final int INPUT_OK = 1000;
	private final int INPUT_EMPTY = 1001;
	private final int INPUT_NICK_NAME_ALL_NUMBER = 10002;
	private final int INPUT_NICK_NAME_INVALID = 10003;
	private final int INPUT_PASSWORD_TOO_SHORT = 1004;
	private final int INPUT_PASSWORD_TOO_LONG = 1005;
	private final int INPUT_PASSWORD_CONTAINS_EMPTY = 1006;
	private final int INPUT_PASSWORD_NOT_SAME = 1007;
	/**
	 * Account identifier from the account extra, handed back through getBindContent.
	 */
	private String userAccount;
	private Context mContext;
	private RelativeLayout headLayout;

	/**
	 * Check label and icon pairs, one per field, shown or hidden by the focus listener.
	 */
	private TextView nickNameCheckTxt;
	private ImageView nickNameCheckImg;
	private TextView passWordCheckTxt;
	private ImageView passWordCheckImg;
	private TextView confirmPassWordCheckTxt;
	private ImageView confirmPassWordCheckImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		// Must come before setContentView, because Android rejects window feature requests once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.umgr_email_and_phone_register_done_screen);
		
		// Registered under this exact name; onDestroy quits with the same string, so both must
		// change together.
		CooperationProcessStatus.getInstance(this).join("EmailAndPhoneRegisterDoneActivity");
		
		mContext = this.getApplicationContext();
		Intent intent = getIntent();
		userAccount = intent.getStringExtra("account");
		mLaunchType = intent.getStringExtra("launchType");
		intiViews();
	}

	private void intiViews() {
		headLayout = (RelativeLayout)findViewById(R.id.cooperation_relative_layout);
		// The cooperation header in the shared layout stays hidden on this screen.
		headLayout.setVisibility(View.GONE);

		mEditNickName = (EditText) findViewById(R.id.nick_name_edit);
		// A separate listener instance for each field; it reports a field's check result only
		// after focus leaves it.
		mEditNickName.setOnFocusChangeListener(new ViewOnFocueChangeListener());

		nickNameCheckTxt = (TextView) findViewById(R.id.nick_name_check_text);
		nickNameCheckImg = (ImageView) findViewById(R.id.nick_name_check_img);

		mEditPassword = (EditText) findViewById(R.id.password_edit);
		mEditPassword.setOnFocusChangeListener(new ViewOnFocueChangeListener());

		passWordCheckTxt = (TextView) findViewById(R.id.password_check_text);
		passWordCheckImg = (ImageView) findViewById(R.id.password_check_img);

		mEditComfirmPassword = (EditText) findViewById(R.id.confirm_password_edit);
		mEditComfirmPassword.setOnFocusChangeListener(new ViewOnFocueChangeListener());

		confirmPassWordCheckTxt = (TextView) findViewById(R.id.confirm_password_check_text);
		confirmPassWordCheckImg = (ImageView) findViewById(R.id.confirm_password_check_img);

		mBtnNext = (Button) findViewById(R.id.next_button);
		mBtnNext.setOnClickListener(this);

		// Not cancelable, so the spinner stays until actionFinish dismisses it for the
		// register-done request.
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CooperationProcessStatus.getInstance(this).quit("EmailAndPhoneRegisterDoneActivity");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next_button:
			// The first failing rule shows its toast and returns, so the order decides which
			// single error is shown. Example: nickname "tom" with password and confirmation both
			// "abc12" passes the nickname and match checks, then stops at the length rule because
			// 5 is below 6.
			nickName=mEditNickName.getText().toString();
			String passWord=mEditPassword.getText().toString();
			String passWordConfirm=mEditComfirmPassword.getText().toString();
			
			
			if (TextUtils.isEmpty(nickName)) {
				Toast.makeText(this, getString(R.string.cooperation_nick_name_is_not_null), Toast.LENGTH_SHORT).show();
				return ;
			}
			
			if(MatchUtils.isNumber(nickName))
			{
				Toast.makeText(this, getString(R.string.check_the_nickname_number), Toast.LENGTH_SHORT).show();
				return ;
			}
			
			
			 if (!MatchUtils.isNickNameValid(nickName)) {
					Toast.makeText(this, getString(R.string.please_check_the_nickname), Toast.LENGTH_SHORT).show();
					return ;
				}
			 
			if (TextUtils.isEmpty(passWord)||TextUtils.isEmpty(passWordConfirm)) {
				Toast.makeText(this, getString(R.string.password_empty_error), Toast.LENGTH_SHORT).show();
				return ;
			}
			
			// Mismatch is checked before length, so "abc" against "abcd" reports the confirmation
			// error, not a short password.
			if (!passWord.equals(passWordConfirm)) {
				Toast.makeText(this, getString(R.string.confirm_password_error), Toast.LENGTH_SHORT).show();
				
				return ;
			}
			
			if(passWord.length()<PWDMINLENGTH)
			{
				Toast.makeText(this, getString(R.string.password_length_too_short), Toast.LENGTH_SHORT).show();
				return ;
			}
			
			if(passWord.length()>PWDMAXLENGTH)
			{
				Toast.makeText(this, getString(R.string.password_length_too_long), Toast.LENGTH_SHORT).show();
				return ;
			}
			 
			// A password such as "secret 12" (9 characters) passes both length checks and is
			// rejected here for its space.
			if(passWord.contains(" "))
			{
				Toast.makeText(this, getString(R.string.password_contain_empty_str), Toast.LENGTH_SHORT).show();
				return ; 	
			}
			 
			 
				progressDialog.setMessage(getString(R.string.on_loading));
				progressDialog.show();
				// The controller gets the application context; allocHandler is called before
				// request, which receives this activity as the IAccountScreen it works with.
				CUserController loginCtroller = new CUserController(
						this.getApplicationContext());
				loginCtroller.allocHandler();
				loginCtroller.request(this, CDataDefine.REQ_EMAIL_REGISTER_DONE);
			break;

		default:
			break;
		}
	}

	/**
	 * @param tv
	 * @param msg
	 */
	private void setDisplayToastText(TextView tv, String msg) {
		// Only sets the label's text; the name notwithstanding, no toast is shown.
		tv.setText(msg);
	}

	/**
	 * Same nickname rules and order as onClick, but returns a code for the focus listener instead
	 * of showing a toast; for example "12345" yields INPUT_NICK_NAME_ALL_NUMBER.
	 */
	private int checkInputNickName() {
		String userName = mEditNickName.getText().toString();
		int ret = 0;
		if (TextUtils.isEmpty(userName)) {
			ret = INPUT_EMPTY;
		} else if (MatchUtils.isNumber(userName)) {
			ret = INPUT_NICK_NAME_ALL_NUMBER;
		} else if (!MatchUtils.isNickNameValid(userName)) {
			ret = INPUT_NICK_NAME_INVALID;
		} else {
			ret = INPUT_OK;
		}
		return ret;
	}

	/**
	 * Checks the password alone: empty, then too short, too long, then a space. Unlike onClick, it
	 * does not compare it with the confirmation.
	 */
	private int checkInputPassword() {
		String password = mEditPassword.getText().toString();
		int ret = 0;
		if (password.length() == 0) {
			ret = INPUT_EMPTY;
		} else if (password.length() < PWDMINLENGTH) {
			ret = INPUT_PASSWORD_TOO_SHORT;
		} else if (password.length() > PWDMAXLENGTH) {
			ret = INPUT_PASSWORD_TOO_LONG;
		} else if (password.contains(" ")) { // 输入密码时禁止输入空格
			ret = INPUT_PASSWORD_CONTAINS_EMPTY;
		} else {
			ret = INPUT_OK;
		}
		return ret;
	}

	/**
	 * Checks only whether the confirmation is empty and whether it equals the password field;
	 * length rules are left to the password field.
	 */
	private int checkInputPasswordAgain() {
		String password = mEditPassword.getText().toString();
		String comfirmPassword = mEditComfirmPassword.getText().toString();
		int ret = 0;
		if (comfirmPassword.length() == 0) {
			ret = INPUT_EMPTY;
		} else if (!comfirmPassword.equals(password)) {
			ret = INPUT_PASSWORD_NOT_SAME;
		} else {
			ret = INPUT_OK;
		}
		return ret;
	}

	/**
	 * 刷新本地数据
	 */
	private void updateLocalDataFromServer() {
		// Loads the stored account data, then asks UserMgr for the server profile of the stored
		// server id. The callback copies each profile field into that same CUserData and saves it
		// only when the result succeeded and the info is non-null; otherwise the loaded data is
		// left unsaved.
		final AndroidCoolwindData coolwindata = AndroidCoolwindData
				.getInstance(this);
		coolwindata.load();
		final CUserData userdata = coolwindata.getUserData();

		UserMgr.getUserMgr(this).getUserNetInfo(coolwindata.getServerId(),
				new UserMgrCallback() {

					@Override
					public void actionGetNetUserInfoResult(String messageId,
							IUserFiendsInfos friendsInfos, boolean result) {
						super.actionGetNetUserInfoResult(messageId,
								friendsInfos, result);
						if (result && friendsInfos != null) {
							userdata.strAddress = friendsInfos.getAdress();
							userdata.strBirthday = friendsInfos.getBirthday();
							userdata.strPostcode = friendsInfos.getPostCode();
							userdata.strCitycode = friendsInfos.getCity();
							userdata.strMobile = friendsInfos.getPhoneNumber();
							userdata.strNickname = friendsInfos
									.getUserCyNickName();
							userdata.strSex = friendsInfos.getUserSex();
							userdata.strMood = friendsInfos.getUserMood();
							userdata.strEmail = friendsInfos.getEmail();
							coolwindata.setUserData(userdata);
							coolwindata.save();
						}

					}
				});
	}

	/**
	 * NEW_TASK with SINGLE_TOP opens the home sync screen without stacking a second copy if it is
	 * already on top, and finishing here keeps back navigation from returning to this form.
	 */
	private void launchHome() {
		Intent intent = new Intent();
		intent.setClass(EmailAndPhoneRegisterDoneActivity.this, HomeSyncActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		EmailAndPhoneRegisterDoneActivity.this.finish();
	}

	@Override
	public void actionFinish(int req, int iCode, String retMsg) {
		// Results for any other request code are ignored, including the spinner.
		if (req == CDataDefine.REQ_EMAIL_REGISTER_DONE) {
			if (null != progressDialog && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			// Zero means success. Email registration saves the login info before going home, quick
			// login goes home without saving, and any other launch type stays here.
			if (iCode == 0) {
				if (TYPE_EMAIL_REGISTER.equals(mLaunchType)) {
					AndroidLoginInfo.getInstance(this).saveLoginInfoData();

					Intent intent = new Intent();
					intent.setClass(EmailAndPhoneRegisterDoneActivity.this, HomeSyncActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
					EmailAndPhoneRegisterDoneActivity.this.finish();
				} else if (TYPE_QUICK_LOG.equals(mLaunchType)) {
					launchHome();
				}
			} else {
				// On failure the returned message is shown; nothing appears if it is empty or
				// null.
				if (!TextUtils.isEmpty(retMsg)) {
					Toast.makeText(EmailAndPhoneRegisterDoneActivity.this
							.getBaseContext(), retMsg, Toast.LENGTH_LONG)
							.show();
				}
			}
		}
	}

	@Override
	public String getUserName() {
		// Null only before onCreate has bound the views.
		return mEditNickName != null ? mEditNickName.getText().toString() : null;
	}

	@Override
	public String getPassWord() {
		return mEditPassword != null ? mEditPassword.getText().toString() : null;
	}

	/**
	 * Apart from the nickname, password and account, this screen has nothing to supply, so these
	 * getters return null.
	 */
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
	public String getBindContent() {
		// An empty account extra is reported as null, the same as a missing one.
		return !TextUtils.isEmpty(userAccount) ? userAccount : null;
	}

	@Override
	public String getLocalPath() {
		return null;
	}

	/**
	 * Shared by all three fields, with the view id choosing the branch. Losing focus runs that
	 * field's check and shows its icon and message; gaining focus hides them again.
	 */
	class ViewOnFocueChangeListener implements View.OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			int Id = v.getId();
			int ret = 0;
			switch (Id) {
			case R.id.nick_name:
			case R.id.nick_name_edit:
				if (!hasFocus) {
					ret = checkInputNickName();
					nickNameCheckTxt.setVisibility(View.VISIBLE);
					nickNameCheckImg.setVisibility(View.VISIBLE);
					switch (ret) {
					case INPUT_OK:
						nickNameCheckImg
								.setBackgroundResource(R.drawable.cc_login_ic_right);
						// An empty message on success clears any earlier error text left on the
						// label.
						setDisplayToastText(nickNameCheckTxt, "");
						break;
					case INPUT_EMPTY:
						nickNameCheckImg
								.setBackgroundResource(R.drawable.cc_login_ic_error);
						setDisplayToastText(nickNameCheckTxt, EmailAndPhoneRegisterDoneActivity.this.getString(
								R.string.cooperation_nick_name_is_not_null));
						break;
					case INPUT_NICK_NAME_ALL_NUMBER:
						nickNameCheckImg
								.setBackgroundResource(R.drawable.cc_login_ic_error);
						setDisplayToastText(nickNameCheckTxt, EmailAndPhoneRegisterDoneActivity.this.getString(
								R.string.check_the_nickname_number));
						break;
					case INPUT_NICK_NAME_INVALID:
						nickNameCheckImg.setBackgroundResource(R.drawable.cc_login_ic_error);
						setDisplayToastText(nickNameCheckTxt, EmailAndPhoneRegisterDoneActivity.this.getString(
								R.string.nick_name_invalid_format));
						break;
					default:
						break;
					}
				} else {
					nickNameCheckImg.setVisibility(View.INVISIBLE);
					nickNameCheckTxt.setVisibility(View.INVISIBLE);
				}
				break;

			case R.id.password:
			case R.id.password_edit:
				if (!hasFocus) {
					ret = checkInputPassword();
					passWordCheckTxt.setVisibility(View.VISIBLE);
					passWordCheckImg.setVisibility(View.VISIBLE);
					switch (ret) {
					case INPUT_OK:
						passWordCheckImg
								.setBackgroundResource(R.drawable.cc_login_ic_right);
						setDisplayToastText(passWordCheckTxt, "");
						break;
					case INPUT_EMPTY:
						passWordCheckImg
								.setBackgroundResource(R.drawable.cc_login_ic_error);
						setDisplayToastText(passWordCheckTxt, EmailAndPhoneRegisterDoneActivity.this.getString(
								R.string.emptypassword));
						break;
					case INPUT_PASSWORD_TOO_SHORT:
						passWordCheckImg
								.setBackgroundResource(R.drawable.cc_login_ic_error);
						setDisplayToastText(passWordCheckTxt, EmailAndPhoneRegisterDoneActivity.this.getString(
								R.string.password_less));
						break;
					case INPUT_PASSWORD_TOO_LONG:
						passWordCheckImg
								.setBackgroundResource(R.drawable.cc_login_ic_error);
						setDisplayToastText(passWordCheckTxt, EmailAndPhoneRegisterDoneActivity.this.getString(
								R.string.password_more));
						break;
					case INPUT_PASSWORD_CONTAINS_EMPTY:
						passWordCheckImg
						.setBackgroundResource(R.drawable.cc_login_ic_error);
						setDisplayToastText(passWordCheckTxt, EmailAndPhoneRegisterDoneActivity.this.getString(
								R.string.password_invalid_format));
						break;

					default:
						break;
					}
				} else {
					passWordCheckTxt.setVisibility(View.INVISIBLE);
					passWordCheckImg.setVisibility(View.INVISIBLE);
				}
				break;

			case R.id.confirm_password:
			case R.id.confirm_password_edit:
				if (!hasFocus) {
					// Runs only when this field loses focus, so editing the password afterwards
					// does not refresh this result.
					ret = checkInputPasswordAgain();
					confirmPassWordCheckTxt.setVisibility(View.VISIBLE);
					confirmPassWordCheckImg.setVisibility(View.VISIBLE);
					switch (ret) {
					case INPUT_OK:
						confirmPassWordCheckImg
								.setBackgroundResource(R.drawable.cc_login_ic_right);
						setDisplayToastText(confirmPassWordCheckTxt, "");
						break;
					case INPUT_EMPTY:
						confirmPassWordCheckImg
								.setBackgroundResource(R.drawable.cc_login_ic_error);
						setDisplayToastText(confirmPassWordCheckTxt, EmailAndPhoneRegisterDoneActivity.this.getString(
								R.string.emptypassword));
						break;
					case INPUT_PASSWORD_NOT_SAME:
						confirmPassWordCheckImg
								.setBackgroundResource(R.drawable.cc_login_ic_error);
						setDisplayToastText(confirmPassWordCheckTxt, EmailAndPhoneRegisterDoneActivity.this.getString(
								R.string.confirm_password_error));
						break;

					default:
						break;
					}
				} else {
					confirmPassWordCheckTxt.setVisibility(View.INVISIBLE);
					confirmPassWordCheckImg.setVisibility(View.INVISIBLE);
				}
				break;

			default:
				break;
			}
		}
	}

}
