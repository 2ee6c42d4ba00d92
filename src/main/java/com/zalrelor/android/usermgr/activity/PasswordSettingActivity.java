/*
 * Lets a user set a password for their account: the screen shows the account id, checks the typed
 * password locally, then sends it through UserMgr and reports the result. onCreate finds the
 * views, picks text sizes by screen density, builds the styled labels and creates the progress
 * dialog that later steps rely on. A tap on the set button goes through onClick to checkPassword,
 * which either posts a validation code or shows the dialog and calls UserMgr.setPassword. The
 * callback posts success or failure to messageHandler, which shows a toast, hides the dialog and
 * closes the screen on success.
 */
package com.zalrelor.android.usermgr.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.coolwind.R;
import com.zalrelor.android.cooperation.utils.CooperationProcessStatus;
import com.zalrelor.android.usermgr.model.AndroidCoolwindData;
import com.zalrelor.android.usermgr.model.UserManagerMsg;
import com.selrelia.android.usermgr.jar.UserMgr;
import com.selrelia.android.usermgr.jar.UserMgrCallback;

import java.util.HashMap;

/**
 * Handles clicks on the show-password box, the set button and the web button itself; the three
 * cases in onClick are told apart by view id.
 */
public class PasswordSettingActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Key used to read the user id from the map returned by UserMgr.getUserInfo when no stored
	 * user name is found.
	 */
	public static final String KEY_USERID = "userid";
	
	private TextView coolwinAccountId;
	private TextView passwordCount;
	private TextView passwordRemind;
	private EditText coolwinInputPassword;
	private CheckBox shownPassword;
	private Button setPassword;
	private Button webButton;
	/**
	 * Filled from the launching intent's "flag" extra; only the value "2" changes anything,
	 * swapping the reminder text for the set-password-first prompt.
	 */
	private String flag = "";
	private ProgressDialog setProgressDialog;
	/**
	 * Text sizes below are chosen per density in onCreate and passed to AbsoluteSizeSpan, which
	 * reads them as pixels.
	 */
	private int textminSize;
	private int textmaxSize;
	private int accountMaxSize;
	private int accountMinSize;
	/**
	 * Recycled in onDestroy if it is set and not yet recycled.
	 */
	private Bitmap bitmap = null;
	
	/**
	 * Message codes sent by checkPassword and its callback and switched on in messageHandler.
	 */
	private static final int INPUT_PASSWORD_EMPTY_FIRST = 0;
	private static final int PAWWORD_LENGTH_TOO_SHORT = 1;
	private static final int SAVE_PASSWORD_SUCCESS = 2;
	private static final int SAVE_PASSWORD_FAILED = 3;
	private static final int PASSWORD_CONTAIN_BLANK = 4;
	
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity (the main
	 * thread), so UI work for results posted from the UserMgr callback runs there.
	 */
	public Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case INPUT_PASSWORD_EMPTY_FIRST:
				Toast.makeText(PasswordSettingActivity.this, getString(R.string.emptypassword), Toast.LENGTH_SHORT).show();
				break;
			case PAWWORD_LENGTH_TOO_SHORT:
				Toast.makeText(PasswordSettingActivity.this, getString(R.string.long_password_more_safe), Toast.LENGTH_SHORT).show();
				break;
			case SAVE_PASSWORD_SUCCESS:
				if(null != setProgressDialog && setProgressDialog.isShowing()){
					setProgressDialog.hide();
				}
				// Finishing before the toast is fine because the toast uses the application
				// window, not this screen.
				finish();
				Toast.makeText(PasswordSettingActivity.this, getString(R.string.setpasswordok), Toast.LENGTH_SHORT).show();
				break;
			case SAVE_PASSWORD_FAILED:
				String temp = msg.getData().getString("Msg");
				// An empty or missing server text falls back to the generic network-failure
				// string.
				if(!TextUtils.isEmpty(temp)) {
					Toast.makeText(PasswordSettingActivity.this, temp, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(PasswordSettingActivity.this, getString(R.string.net_opeate_failed), Toast.LENGTH_SHORT).show();
				}
				if(null != setProgressDialog && setProgressDialog.isShowing()){
					setProgressDialog.hide();
				}
				break;
			case PASSWORD_CONTAIN_BLANK:
				Toast.makeText(PasswordSettingActivity.this, getString(R.string.password_contain_blank), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}  
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.umgr_password_safe_setting);
		// Paired with quit in onDestroy so the shared process status counts this screen only while
		// it exists.
		CooperationProcessStatus.getInstance(this).join("PasswordSettingActivity->onCreate");
		
		coolwinAccountId = (TextView) findViewById(R.id.coolwin_account_id);
		passwordCount = (TextView) findViewById(android.R.attr.label);
		passwordRemind = (TextView)findViewById(R.id.setpassword_remind);
		coolwinInputPassword = (EditText) findViewById(R.id.coolwin_input_password);
		shownPassword = (CheckBox) findViewById(R.id.show_password);
		setPassword = (Button) findViewById(R.id.coolwin_set_password);
		webButton = (Button)findViewById(R.id.home_web);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);	
		// Example: on a DENSITY_HIGH (240 dpi) screen the account line is drawn at 28 px; any
		// density not listed, such as low or above extra-high, takes the extra-high sizes.
		if(dm.densityDpi==DisplayMetrics.DENSITY_MEDIUM){
			textminSize = 12;
			textmaxSize = 15;
			accountMaxSize = 18;
			accountMinSize = 15;
		}else if(dm.densityDpi==DisplayMetrics.DENSITY_HIGH){
			textminSize = 18;
			textmaxSize = 21;
			accountMaxSize = 28;
			accountMinSize = 25;
		}else if(dm.densityDpi==DisplayMetrics.DENSITY_XHIGH){
			textminSize = 30;
			textmaxSize = 32;
			accountMaxSize = 38;
			accountMinSize = 35;
		}else if(dm.densityDpi==DisplayMetrics.DENSITY_TV){
			textminSize = 15;
			textmaxSize = 20;
			accountMaxSize = 33;
			accountMinSize = 30;
		}else{
			textminSize = 30;
			textmaxSize = 32;
			accountMaxSize = 38;
			accountMinSize = 35;
		}
		shownPassword.setOnClickListener(this);
		setPassword.setOnClickListener(this);
		Intent intent = this.getIntent();
		flag = intent.getStringExtra("flag");
		// Only the literal "2" matches; a missing extra gives null, and the equals call on the
		// constant still returns false.
		if ("2".equals(flag)){
			passwordRemind.setText(getString(R.string.set_password_first));
		}
		String accTemp = getString(R.string.your_zalrelor_account);
		AndroidCoolwindData manager = AndroidCoolwindData.getInstance(this);  	  
		manager.load();
		String accid = manager.getUserName();
		// The stored user name wins; the user id from UserMgr is used only when that name is empty
		// and the info map is not null.
		if(TextUtils.isEmpty(accid)) {
			  HashMap<String, String> temp = UserMgr.getUserMgr(this).getUserInfo();
			  if(temp != null)
			  accid = temp.get(KEY_USERID);
		}
		String strTemp = accTemp +  accid;
		// The label text keeps one color and the account id another, both at the larger account
		// size; span bounds come from the label's length, so they line up however long the id is.
		SpannableStringBuilder tel = new SpannableStringBuilder(strTemp);
		CharacterStyle span_1 = new ForegroundColorSpan(getResources().getColor(R.color.shown_sms_color));
		CharacterStyle span_2 = new AbsoluteSizeSpan(accountMaxSize);
		tel.setSpan(span_1, 0, accTemp.length() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tel.setSpan(span_2, 0, accTemp.length() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		CharacterStyle span_3 = new ForegroundColorSpan(getResources().getColor(R.color.sendingColor));
		CharacterStyle span_4 = new AbsoluteSizeSpan(accountMaxSize);
		tel.setSpan(span_3, accTemp.length(), (accTemp + accid).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tel.setSpan(span_4, accTemp.length(), (accTemp + accid).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		coolwinAccountId.setText(tel);
		
		String tempValue1 = getString(R.string.setpassword) + " : ";
		String tempValue2 = getString(R.string.zalrelor_password_acount);
		// The setpassword prefix plus " : " is drawn large in the label color, and the remaining
		// hint text smaller in the hint color.
		SpannableStringBuilder strBuilder = new SpannableStringBuilder(tempValue1 + tempValue2);
		CharacterStyle span_5 = new ForegroundColorSpan(getResources().getColor(R.color.shown_sms_color));
		CharacterStyle span_6 = new AbsoluteSizeSpan(accountMaxSize);
		strBuilder.setSpan(span_5, 0, tempValue1.length() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		strBuilder.setSpan(span_6, 0, tempValue1.length() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		CharacterStyle span_7 = new ForegroundColorSpan(getResources().getColor(R.color.shown_textColorHint_color));
		CharacterStyle span_8 = new AbsoluteSizeSpan(accountMinSize);
		strBuilder.setSpan(span_7, tempValue1.length(), (tempValue1 + tempValue2).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		strBuilder.setSpan(span_8, tempValue1.length(), (tempValue1 + tempValue2).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		passwordCount.setText(strBuilder); 
		
		SpannableStringBuilder spannable = new SpannableStringBuilder(getString(R.string.entercoolyun));
		CharacterStyle span = new AbsoluteSizeSpan(textminSize);
		// Fixed offsets assume the entercoolyun string has at least seven characters: the first
		// six stay small, the rest turn blue and large, and the underline starts one character
		// later, at index 7.
		spannable.setSpan(span, 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		CharacterStyle spanTwo = new ForegroundColorSpan(Color.BLUE);
		CharacterStyle spanTwoSize = new AbsoluteSizeSpan(textmaxSize);
		spannable.setSpan(spanTwo, 6, getString(R.string.entercoolyun).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable.setSpan(spanTwoSize, 6, getString(R.string.entercoolyun).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		CharacterStyle spanThree = new UnderlineSpan();
		spannable.setSpan(spanThree, 7, getString(R.string.entercoolyun).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		webButton.setText(spannable);
		webButton.setOnClickListener(this);
		setProgressDialog = new ProgressDialog(this);
		setProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		setProgressDialog.setMessage(getString(R.string.coolwin_new_password_progress_content));
		setProgressDialog.setIndeterminate(false);
		// Cancelable, so the user can close the spinner with back while the request is still
		// running.
		setProgressDialog.setCancelable(true);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id) {
		case R.id.show_password:
			if(shownPassword.isChecked()) {
				// Changing the input type moves the cursor, so focus is requested and the
				// selection is set back to the end of the text afterwards.
				coolwinInputPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			} else {
				coolwinInputPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
			}
			coolwinInputPassword.requestFocus();
			Editable editable = coolwinInputPassword.getText();
			Selection.setSelection(editable, editable.length());
			break;
		case R.id.coolwin_set_password:
			// Validation and sending both happen in checkPassword; nothing is trimmed here, so
			// spaces reach the blank check.
			String inputPassword = coolwinInputPassword.getEditableText().toString();
			checkPassword(inputPassword);
			break;
		case R.id.home_web:
			// With no app to handle the view intent, the caught exception turns into a long toast
			// instead of a crash.
			try{
				Uri bbsUri = Uri.parse("http://m.cloudservice.example");  
				Intent itent = new Intent(Intent.ACTION_VIEW, bbsUri);
				startActivity(itent);
			}catch(ActivityNotFoundException e)
			{
				e.printStackTrace();
				Toast.makeText(this, getString(R.string.not_support_browser_to_open),Toast.LENGTH_LONG).show();
			}
			break;
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The dialog is dismissed and released whether it is showing or hidden.
		if (null != setProgressDialog) {
			setProgressDialog.dismiss();
			setProgressDialog = null;
		}
		
		if(bitmap != null){
			if(!bitmap.isRecycled()){
				bitmap.recycle();
				bitmap = null;
			}
		}
		CooperationProcessStatus.getInstance(this).quit("PasswordSettingActivity->onDestroy");
	}

	/**
	 * The checks run in order, and the first one that fails posts its code: empty, then shorter
	 * than six characters, then contains a space. For example, "abc" is too short, while "abc de"
	 * is six characters long and fails on the space. Only the space character counts as blank.
	 */
	private void checkPassword(String password) {
		// The same message and bundle are captured by the callback, which is why they are final;
		// each path sends the message only once.
		final Message msg = Message.obtain();
		final Bundle bundle = new Bundle();
		if (TextUtils.isEmpty(password)) {
			msg.what = INPUT_PASSWORD_EMPTY_FIRST;
			messageHandler.sendMessage(msg);
		} else if (password.length() < 6)   {
			msg.what = PAWWORD_LENGTH_TOO_SHORT;
			messageHandler.sendMessage(msg);
		} else if (password.contains(" ")) {
			msg.what = PASSWORD_CONTAIN_BLANK;
			messageHandler.sendMessage(msg);
		} else {
			// The soft keyboard is hidden before the dialog appears so it does not cover the
			// spinner.
			if ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE) != null) {
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(getCurrentFocus()
								.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
			}
			setProgressDialog.show();
			AndroidCoolwindData manager = AndroidCoolwindData.getInstance(this);  	  
			manager.load();
			// The password is set against the server id loaded from AndroidCoolwindData, not
			// against the user name shown on screen.
			String sUserId = manager.getServerId();	
			UserMgr.getUserMgr(this).setPassword(sUserId, password,new UserMgrCallback(){
				@Override
				public void actionSetPasswordResult(String taginfo ,boolean actionid) {
					super.actionSetPasswordResult(taginfo,actionid);
					// A true actionid means success, and the quick-login type is set to "0" before
					// the success message is posted. Otherwise, taginfo is treated as a code and
					// turned into user-facing text.
					if(actionid){
						msg.what = SAVE_PASSWORD_SUCCESS;
						UserMgr.getUserMgr(PasswordSettingActivity.this).setQucikLoginType("0");
						messageHandler.sendMessage(msg);
					}else{
						bundle.putString("Msg", 
								UserManagerMsg.getInstance(PasswordSettingActivity.this)
								.getUserMsgByCode(taginfo));
						msg.what = SAVE_PASSWORD_FAILED;
						msg.setData(bundle);
						messageHandler.sendMessage(msg);
					}
				}
			});
		}
	}
}
