/*
 * Runs the screen where a user sets a new password with an SMS verification code. onCreate
 * registers mReceiver for incoming SMS broadcasts. The first broadcast installs SmsContentObserver
 * on the SMS provider and unregisters the receiver. Observer changes post
 * MSG_REFRESH_VALIDATE_CODE to messageHandler, which reads a code and fills the input field.
 * Separately, a 15-second timer on a single-thread scheduler reveals the code input, and the
 * NetControllerResults callback can deliver a code that stops that timer. Submitting validates the
 * inputs and calls UserMgr.setPwdCode, whose outcome also comes back through messageHandler.
 */
package com.zalrelor.android.usermgr.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.coolwind.R;
import com.zalrelor.android.cooperation.controller.ProxyListener;
import com.zalrelor.android.cooperation.controller.Result;
import com.zalrelor.android.cooperation.utils.CooperationProcessStatus;
import com.zalrelor.android.cooperation.utils.SystemUtils;
import com.zalrelor.android.common.utils.CDataDefine;
import com.zalrelor.android.usermgr.model.AndroidLoginInfo;
import com.zalrelor.android.usermgr.model.UserManagerMsg;
import com.selrelia.android.usermgr.jar.UserMgr;
import com.selrelia.android.usermgr.jar.UserMgrCallback;

import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class CoolWinSetNewPwdScreen extends Activity implements
		View.OnClickListener {
	/**
	 * Message codes dispatched by messageHandler's switch, so each value must stay distinct.
	 */
	private static final int MSG_SHOW_VERIFY_CODE = 9;
	private static final int MSG_REFRESH_VALIDATE_CODE = 8;
	private static final int SCROLL_VIEW_UP = 7;
	private static final int PASSWORD_NOT_SAME = 6;
	private static final int PASSWORD_CONTAIN_BLANK = 5;
	private static final int SAVE_PASSWORD_FAILED = 4;
	private static final int SAVE_PASSWORD_SUCCESS = 3;
	private static final int PAWWORD_LENGTH_TOO_SHORT = 2;
	private static final int INPUT_CODE_EMPTY_FIRST = 1;
	private static final int INPUT_PASSWORD_EMPTY_FIRST = 0;
	
	/**
	 * Delay in seconds, used by pressGetCode, after which the code input is shown even if no code
	 * has arrived.
	 */
	private static final int GETTING_CODE_TIME = 15;
	
	/**
	 * Scroll offsets in pixels for 160, 240 and 320 dpi screens; onCreate scales XPI_MOVEHEIGHT
	 * linearly for any other density.
	 */
	protected static final int LPI_MOVEHEIGHT = 105;
	protected static final int MPI_MOVEHEIGHT = 203;
	protected static final int XPI_MOVEHEIGHT = 303;
	
	
	/**
	 * Pixel text sizes for the web button label spans, chosen in onCreate from the screen density.
	 */
	private int textminSize;
	private int textmaxSize;
	//移动的距离单位为px
	private int moveheight = MPI_MOVEHEIGHT;	
	
	private ProgressDialog setProgressDialog;

	/**
	 * Set by the timer task once GETTING_CODE_TIME passes; after that, a code from
	 * autoCompleteValidateCode enables the submit button but no longer changes the layouts or the
	 * code field.
	 */
	private boolean exceedDefaultTime = false;
	private LinearLayout getCodeLayout;
	private LinearLayout inputCodeLayout;
	private Button webButton;
	private Button setPasswordButton;
	private Button cancelPasswordButton;
	private EditText inputCodeEdit;
	private EditText setPasswordEdit;
	private EditText setPasswordAgainEdit;
	
	/**
	 * When true, onClick swaps the roles of the two buttons: cancel submits and set closes the
	 * screen.
	 */
	private boolean is9970 = false; 
	private String validCode = "";
	private TextView validText;
	
	private ScrollView scrollView;
	
	private String telNumber = "";
	/**
	 * Runs the one-shot reveal task. autoCompleteValidateCode shuts it down when a code arrives;
	 * otherwise onDestroy shuts it down.
	 */
	private ScheduledExecutorService exec = null;
	
	private final String ACTION_GET_SMS_CODE = "com.selrelia.android.usermgr.getsms.code";
	public final String USER_MGR_MODIFY_PWD_SMS_TYPE = "modify_pwd_getsms_code";

	/**
	 * Last code read from the SMS store by MSG_REFRESH_VALIDATE_CODE; empty until a read finds
	 * one.
	 */
	private String mVerifyCode = "";
	/**
	 * Registered with ProxyListener in onCreate and removed in onDestroy, so it only gets results
	 * while this screen exists.
	 */
	private NetControllerResults  mControllerResults = new NetControllerResults();

	
	//用户是否点了同意按钮，在协作流程中需要弹框询问用户是否读取短信验证码
	private boolean mClickButton = false;

	/**
	 * Stays null until the first SMS broadcast reaches mReceiver, which is why onDestroy checks it
	 * before unregistering.
	 */
	private SmsContentObserver m_Smsobserver = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.umgr_setnewpwdscreen);
		CooperationProcessStatus.getInstance(this).join("CoolWinSetNewPwdScreen->onCreate");
		// The number is passed to setPwdCode and forwarded to the login screen after success.
		telNumber = this.getIntent().getStringExtra("telNumber");
		
        // Listens for the platform SMS action plus a second action, with the highest filter
        // priority.
        IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        filter.addAction("com.zenlalio.mms.NEW_MESSAGE_EXTERNAL");
        filter.setPriority(Integer.MAX_VALUE);
        registerReceiver(mReceiver, filter);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Densities other than 160, 240 and 320 fall to the last branch. For example, at 480 dpi
		// it gives moveheight 303*480/320 = 454, textminSize 45 and textmaxSize 48.
		if(dm.densityDpi == 160){//小分辨率
			moveheight = LPI_MOVEHEIGHT;
			textminSize = 12;
			textmaxSize = 15;
		} else if(dm.densityDpi == 240) {//中分辨率
			moveheight = MPI_MOVEHEIGHT;
			textminSize = 18;
			textmaxSize = 21;
		} else if(dm.densityDpi == 320) {//大分辨率
			moveheight = XPI_MOVEHEIGHT;
			textminSize = 30;
			textmaxSize = 32;
		} else {
			// Multiplying before the integer division keeps precision that dividing first would
			// lose.
			moveheight = XPI_MOVEHEIGHT * dm.densityDpi / 320;
			textminSize = 30 * dm.densityDpi / 320;
			textmaxSize = 32 * dm.densityDpi / 320;
		}
		
		
		webButton = (Button) this.findViewById(R.id.home_web);
		setPasswordButton = (Button) this.findViewById(R.id.set_password_button);
		cancelPasswordButton = (Button) this.findViewById(R.id.cancel_password_button);
		getCodeLayout = (LinearLayout) this.findViewById(R.id.get_checking_layout);
		inputCodeLayout = (LinearLayout) this.findViewById(R.id.input_code_layout);
		validText = (TextView) this.findViewById(R.id.valid_success);
		
		setPasswordEdit = (EditText) this.findViewById(R.id.coolwin_password);
		setPasswordAgainEdit = (EditText) this.findViewById(R.id.coolwin_password_again);
		inputCodeEdit = (EditText) this.findViewById(R.id.edit_code);
		scrollView = (ScrollView) this.findViewById(R.id.scrollview);
		
		// Label styling: the first pos characters get the small size, everything from pos is blue,
		// and from pos+1 the text is larger and underlined.
		SpannableStringBuilder spannable = new SpannableStringBuilder(getString(R.string.entercoolyun));
		
		//当EditText获得焦点或失去焦点时，ScrollView上下左右滚动
		setPasswordEdit.setOnFocusChangeListener(new ViewOnFocueChangeListener());
		setPasswordAgainEdit.setOnFocusChangeListener(new ViewOnFocueChangeListener());
		
		//判定手机的语言，中文和英文看到的效果是不太一样的
		String language = Locale.getDefault().getLanguage();
		// Split index in the label: 7 for English, 6 for Chinese and for every other language.
		int pos = 6;
		
		if (language.equals("zh")) {// 中文
			pos = 6;
		} else if (language.equals("en")) {// 英文
			pos = 7;
		}
		CharacterStyle span_3 = new AbsoluteSizeSpan(textminSize);
		spannable.setSpan(span_3, 0, pos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		CharacterStyle span_2 = new ForegroundColorSpan(Color.BLUE);
		CharacterStyle span_4 = new AbsoluteSizeSpan(textmaxSize);
		// The color span starts at pos while the size and underline spans start at pos+1, so the
		// character at pos is blue but keeps the default size.
		spannable.setSpan(span_2, pos, getString(R.string.entercoolyun).length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable.setSpan(span_4, pos + 1, getString(R.string.entercoolyun).length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		//添加下划线
		CharacterStyle span_5 = new UnderlineSpan();
		spannable.setSpan(span_5, pos + 1,
				getString(R.string.entercoolyun).length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		webButton.setText(spannable);
		webButton.setOnClickListener(this);
		setPasswordButton.setOnClickListener(this);
		cancelPasswordButton.setOnClickListener(this);
		
		// The code input and submit button stay hidden or disabled until the timer, an auto-filled
		// code or an SMS read reveals them.
		inputCodeLayout.setVisibility(View.GONE);
		validText.setVisibility(View.GONE);
		//设置新密码按钮默认不可用
		setPasswordButton.setEnabled(false);
		
		
		// Built once and reused: checkPassword shows it, and the save result cases in
		// messageHandler hide it.
		setProgressDialog = new ProgressDialog(CoolWinSetNewPwdScreen.this);
		setProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		setProgressDialog.setMessage(getString(R.string.coolwin_new_password_progress_content));
		setProgressDialog.setIndeterminate(false);
		setProgressDialog.setCancelable(true);
		// The scheduler must exist before pressGetCode, which does nothing while exec is null.
		exec = Executors.newSingleThreadScheduledExecutor();
		pressGetCode();
		
		//初始化一个结果回调用于监听获得的短信验证码
		ProxyListener.getIns().addResultCallback(mControllerResults);
		
		// With auth type 1, the user is first asked for consent; SmsContentObserver reads SMS only
		// after consent or when the auth type is not 1.
		if(CDataDefine.getAuthType() == 1){
		    if(messageHandler != null) {
		        messageHandler.sendEmptyMessage(MSG_SHOW_VERIFY_CODE);
		    }
		}
		
		// SCROLL_VIEW_UP scrolls to moveheight one second after creation.
		messageHandler.sendEmptyMessageDelayed(SCROLL_VIEW_UP,1000);
	}

	
	protected void onDestroy() {
		// A dialog left showing or hidden when the activity is destroyed leaks its window, so it
		// is dismissed first.
		if (setProgressDialog != null) {
			setProgressDialog.dismiss();
			setProgressDialog = null;
		}
		
		// Pairs with the join in onCreate.
		CooperationProcessStatus.getInstance(this).quit("CoolWinSetNewPwdScreen->onDestroy");
		
		if(exec != null) {
			exec.shutdown();
		}
		ProxyListener.getIns().removeResultCallback(mControllerResults);
		
		// mReceiver may already have unregistered itself after the first SMS broadcast, so the
		// exception a second unregister throws is ignored.
		try {
		    unregisterReceiver(mReceiver);
		} catch (Exception e) {
		    //doing nothing
		}
		// An observer exists only if an SMS broadcast arrived while the screen was open.
		if (m_Smsobserver != null) {
			getContentResolver().unregisterContentObserver(m_Smsobserver);
			m_Smsobserver = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and then still passes the event on to the default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_web:
			try {
				// If no installed app handles ACTION_VIEW for this address, a toast reports that
				// no browser can open it.
				Uri bbsUri = Uri.parse("http://m.portal.example");
				Intent itent = new Intent(Intent.ACTION_VIEW, bbsUri);
				startActivity(itent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
				Toast.makeText(this, getString(R.string.not_support_browser_to_open), Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.cancel_password_button:
			// is9970 decides which of the two buttons submits the form.
			if(is9970) {
				checkPassword(setPasswordEdit.getEditableText().toString(), setPasswordAgainEdit.getEditableText().toString(),
						inputCodeEdit.getEditableText().toString());
			} else {
				finish();
			}
			break;
		case R.id.set_password_button:
			if (is9970) {
				finish();
			} else {
				checkPassword(setPasswordEdit.getEditableText().toString(), setPasswordAgainEdit.getEditableText().toString(),
						inputCodeEdit.getEditableText().toString());
			}
			break;
		}
		
	}

	
	/**
	 * Created as a field of the activity, so it handles messages on the thread that built the
	 * activity. The scheduler task and the UserMgr callback send their results here instead of
	 * touching views directly.
	 */
	public Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INPUT_PASSWORD_EMPTY_FIRST:
				Toast.makeText(getApplicationContext(), getString(R.string.emptypassword), Toast.LENGTH_SHORT).show();
				break;
			case INPUT_CODE_EMPTY_FIRST:
				Toast.makeText(getApplicationContext(),
						getString(R.string.checkcodeisnotnull),  Toast.LENGTH_SHORT)
						.show();
				break;
			case PAWWORD_LENGTH_TOO_SHORT:
				Toast.makeText(CoolWinSetNewPwdScreen.this, getString(R.string.long_password_more_safe), Toast.LENGTH_SHORT).show();
				break;
			// Hides the progress dialog and finishes. With no session id it opens the login screen
			// with telNumber; otherwise it broadcasts so the waiting login screen learns the
			// password was set.
			case SAVE_PASSWORD_SUCCESS:
				if (setProgressDialog != null && setProgressDialog.isShowing()) {
					setProgressDialog.hide();
				}
				CoolWinSetNewPwdScreen.this.finish();
				String session = AndroidLoginInfo.getInstance(CoolWinSetNewPwdScreen.this).getSessionId();
				if(TextUtils.isEmpty(session)) {
					Intent intent = new Intent(CoolWinSetNewPwdScreen.this, AndroidLoginScreenEx.class);
					intent.putExtra("telNumber", telNumber);
					CoolWinSetNewPwdScreen.this.startActivity(intent);
				} else {
					//通知登录界面 密码返回成功
					Intent passwordIntent = new Intent("com.selrelia.android.usermgr.SET_NEWPASSWORD_BY_CODE");
					sendBroadcast(passwordIntent);
				}
				Toast.makeText(CoolWinSetNewPwdScreen.this, getString(R.string.setpasswordok), Toast.LENGTH_SHORT).show();
				break;
			case SAVE_PASSWORD_FAILED:
				// Reads the text that checkPassword stored under "Msg". If that is empty, it falls
				// back to a generic network failure message.
				String tipMsg = msg.getData().getString("Msg");
				if(!TextUtils.isEmpty(tipMsg)) {
					Toast.makeText(CoolWinSetNewPwdScreen.this, tipMsg, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(CoolWinSetNewPwdScreen.this, getString(R.string.net_opeate_failed), Toast.LENGTH_SHORT).show();
				}
				if (setProgressDialog != null && setProgressDialog.isShowing()) {
					setProgressDialog.hide();
				}
				break;
			case PASSWORD_CONTAIN_BLANK:
				Toast.makeText(CoolWinSetNewPwdScreen.this, getString(R.string.password_contain_blank), Toast.LENGTH_SHORT).show();
				break;
			case PASSWORD_NOT_SAME:
				Toast.makeText(CoolWinSetNewPwdScreen.this,	getString(R.string.tow_password_conflit), Toast.LENGTH_SHORT).show();
				break;
			case SCROLL_VIEW_UP:
				if (scrollView != null)
					scrollView.smoothScrollTo(0, moveheight);
				break;
			case MSG_REFRESH_VALIDATE_CODE:
				// Reads the newest code from the SMS store. Only a non-empty result enables
				// submit, swaps the layouts and fills the field; an empty one leaves the screen
				// unchanged.
				mVerifyCode = SystemUtils.getSmsVerifyCode(getApplicationContext(),
				        getString(R.string.set_new_password_get_index));
				if(!TextUtils.isEmpty(mVerifyCode)) {
					setPasswordButton.setEnabled(true);
					getCodeLayout.setVisibility(View.GONE);
					inputCodeLayout.setVisibility(View.VISIBLE);
					inputCodeEdit.setText(mVerifyCode);
				}
				break;
			case MSG_SHOW_VERIFY_CODE:
			    showVerifyDialog();
			    break;
			default:
				break;
			}
		}
	};


	/**
	 * Schedules a single reveal after GETTING_CODE_TIME seconds; each call adds another one-shot
	 * task.
	 */
	public void pressGetCode(){
		if(exec != null) {
			exec.schedule(new getCodeRunable(),GETTING_CODE_TIME, TimeUnit.SECONDS);
		}
	}
	/**
	 * Runs on the scheduler thread: it sets the flag there and posts the view changes to the UI
	 * thread.
	 */
	private class getCodeRunable implements Runnable {
		@Override
		public void run() {
				exceedDefaultTime = true;
				runOnUiThread(new Runnable() {
					public void run() {
						getCodeLayout.setVisibility(View.GONE);
						inputCodeLayout.setVisibility(View.VISIBLE);
						setPasswordButton.setEnabled(true);
					}
				});
		}
	}
	
	
	/**
	 * 校验密码
	 */
	private void checkPassword(final String psw,final  String pswSureNew, final String code) {
		// Checks run in this order: empty, blank, mismatch, length under 6, empty code, and the
		// first failure posts its message and stops. For example, "abc 12" twice yields
		// PASSWORD_CONTAIN_BLANK, "abc12" twice yields PAWWORD_LENGTH_TOO_SHORT, and "abcdef" with
		// "abcdeg" yields PASSWORD_NOT_SAME.
		final Message msg = Message.obtain();
		if (TextUtils.isEmpty(psw) || TextUtils.isEmpty(pswSureNew)) {
			msg.what = INPUT_PASSWORD_EMPTY_FIRST;
			messageHandler.sendMessage(msg);
		} else {
			if (psw.contains(" ") || pswSureNew.contains(" ")) {
				msg.what = PASSWORD_CONTAIN_BLANK;//密码不能含有空格
				messageHandler.sendMessage(msg);
			} else if (psw.equals(pswSureNew) == false) {
				msg.what = PASSWORD_NOT_SAME;
				messageHandler.sendMessage(msg);
			} else if (psw.length() < 6 || pswSureNew.length() < 6) {
				msg.what = PAWWORD_LENGTH_TOO_SHORT;
				messageHandler.sendMessage(msg);
			} else {
				if (TextUtils.isEmpty(code)) {
					msg.what = INPUT_CODE_EMPTY_FIRST;
					messageHandler.sendMessage(msg);
				} else {
					// Shows the spinner only if it is not already visible, so repeated taps do not
					// stack dialogs.
					if (setProgressDialog != null && setProgressDialog.isShowing() == false) {setProgressDialog.show();}
					// The same Message obtained above carries the result. On failure, resultStr is
					// mapped to a user-facing text through UserManagerMsg and put in the bundle
					// under "Msg".
					UserMgr.getUserMgr(getApplicationContext()).setPwdCode(telNumber,pswSureNew,code, new UserMgrCallback(){
						public void actionSetPwdCodeResult(final String resultStr,final  boolean success) {
							super.actionSetPwdCodeResult(resultStr, success);
							if (success) {//设置密码成功
								msg.what = SAVE_PASSWORD_SUCCESS;
								messageHandler.sendMessage(msg);
							} else {
								Bundle bundle = new Bundle();
								bundle.putString("Msg",UserManagerMsg.getInstance(getApplicationContext()).getUserMsgByCode(resultStr));
								msg.setData(bundle);
								msg.what = SAVE_PASSWORD_FAILED;
								messageHandler.sendMessage(msg);
							}
						}
					});
				}
			}
		}
	}
	

	/**
	 * Receives verification codes delivered through the cooperation layer's ProxyListener.
	 */
	private class NetControllerResults extends Result {

		//短信验证码自动填充结果
		public void autoCompleteValidateCode(int errorCode, final String code) {
			// Only errorCode 0 is acted on. shutdownNow cancels the pending reveal task, and the
			// field is filled only if that task had not already run.
			if (errorCode == 0) {
				if (exec != null) {
					exec.shutdownNow();
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setPasswordButton.setEnabled(true);
						if (!exceedDefaultTime) {
							validCode = code;
							getCodeLayout.setVisibility(View.GONE);
							inputCodeLayout.setVisibility(View.VISIBLE);
							inputCodeEdit.setText(code);
						}
					}
				});
			}
		}

	}
	
	/**
	 * When either password field loses focus, the scroll view moves back to moveheight; gaining
	 * focus and other views are ignored.
	 */
	class  ViewOnFocueChangeListener implements View.OnFocusChangeListener{
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			
			int Id = v.getId();
			switch (Id) {
			case R.id.coolwin_password:
			case R.id.coolwin_password_again:
				if (hasFocus == false){ if (scrollView != null)
					scrollView.smoothScrollTo(0, moveheight);}
				break;
			default:
				break;
			}
		} 
	}
    /**
     * 监听短信
     */
    private class SmsContentObserver extends ContentObserver {
        private Context mContext;
        private Handler handle;

        /**
         * The handler serves both as the ContentObserver's delivery handler and as the target for
         * the refresh message.
         */
        public SmsContentObserver( Handler handle) {
            super(handle);
            this.handle = handle;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Ignores the change unless the user agreed in showVerifyDialog or the auth type is
            // not 1.
            if(mClickButton || CDataDefine.getAuthType() != 1) {
                handle.sendEmptyMessage(MSG_REFRESH_VALIDATE_CODE);
            }
        }
    }

    /**
     * Uses the themed builder and falls back to the plain one where the two-argument constructor
     * is missing. Agree sets mClickButton to true and cancel sets it to false; closing the dialog
     * any other way leaves it unchanged.
     */
    private void showVerifyDialog() {
        AlertDialog.Builder builder;
        try {
            builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        } catch (NoSuchMethodError e) {
            builder = new AlertDialog.Builder(this);
        }
        builder.setTitle(this.getString(R.string.rename_tip_title)).setMessage(getString(R.string.agree_read_sms))
                .setPositiveButton(R.string.agree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mClickButton = true;
                    }

                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mClickButton = false;
                    }
                }).create().show();
    }

    //收到短信后开始监听短信数据库
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            m_Smsobserver = new SmsContentObserver(messageHandler);
            context.getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, m_Smsobserver);
            if (mReceiver != null) {
                try {
                    unregisterReceiver(mReceiver);
                } catch (IllegalArgumentException e) {
                }
            }
        }
        
    };
}
