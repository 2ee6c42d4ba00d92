package com.zalrelor.android.usermgr.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.coolwind.R;
import com.zalrelor.android.common.utils.CDataDefine;
import com.zalrelor.android.usermgr.controller.CUserController;
import com.zalrelor.android.usermgr.model.CUserData;

/**
 * Login with a Sina weibo account tied to a user-centre account (CUserController, account type
 * "sina"). On success the login screen that opened this one is closed too.
 */
public class CoolWinWeiboLoginScreen extends Activity implements IAccountScreen, View.OnClickListener {
	private static Context sLoginScreen;
	private EditText mUserName;
	private EditText mPassword;

	/** The login screen to close once the weibo login succeeds. */
	public static void setWinLoginScreenContext(Context context) {
		sLoginScreen = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.umgr_weibo_loginscreen);
		mUserName = (EditText) findViewById(R.id.coolwin_username);
		mPassword = (EditText) findViewById(R.id.coolwin_password);
		((Button) findViewById(R.id.coolwin_login_button)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (TextUtils.isEmpty(getUserName())) {
			Toast.makeText(this, R.string.weibo_input_bind_username, Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(getPassWord())) {
			Toast.makeText(this, R.string.weibo_imput_password_empty, Toast.LENGTH_SHORT).show();
		} else {
			CUserController controller = new CUserController(this);
			controller.setAccountType("sina");
			controller.allocHandler();
			controller.request(this, CDataDefine.REQ_LOGIN);
		}
	}

	@Override
	public void actionFinish(int req, int iCode, String retMsg) {
		if (iCode == 0) {
			if (sLoginScreen instanceof Activity) {
				((Activity) sLoginScreen).finish();
			}
			sLoginScreen = null;
			finish();
		} else {
			Toast.makeText(this, retMsg, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public String getUserName() {
		return mUserName.getText().toString().trim();
	}

	@Override
	public String getPassWord() {
		return mPassword.getText().toString();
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
		return null;
	}

	@Override
	public String getLocalPath() {
		return null;
	}
}
