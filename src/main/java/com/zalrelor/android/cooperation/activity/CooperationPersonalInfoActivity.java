/*
 * Shows and edits the signed-in user's profile: nickname, mood text, sex, birthday, head image,
 * header background, bound email, phone and weibo accounts, bound devices and password, and runs
 * logout. Profile values are read from the shared AndroidCoolwindData object `cooldata`. Edits are
 * sent through AndroidUserInit.modifyUserdata with this activity as iCallback. Replies come back
 * through responseResult and actionFinish, which post numbered messages to mSelfHanlder so the
 * views are redrawn from a reloaded `cooldata`. Pictures go from a gallery or camera request to a
 * crop request and then to a per-user file whose name contains the server id. Logout runs a
 * password check, then a confirm dialog, then the logout call; the CUserResult registered in
 * onCreate then wipes local data and ends the process.
 */
package com.zalrelor.android.cooperation.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.coolwind.R;
import com.zalrelor.android.cooperation.utils.BitmapUtils;
import com.zalrelor.android.cooperation.utils.CooperationProcessStatus;
import com.zalrelor.android.cooperation.utils.CooperationSystemUtiles;
import com.zalrelor.android.cooperation.utils.FilePathUtils;
import com.zalrelor.android.cooperation.utils.MatchUtils;
import com.zalrelor.android.cooperation.utils.SystemUtils;
import com.zalrelor.android.netdisk.model.NetOperationImpl;
import com.zalrelor.android.sync.rcc.method.AsyncHeadImageLoader;
import com.zalrelor.android.common.utils.CDataDefine;
import com.zalrelor.android.sync.view.BaseActivity;
import com.zalrelor.android.usermgr.activity.BindInfoActivity;
import com.zalrelor.android.usermgr.activity.BindInfoDetailActivity;
import com.zalrelor.android.usermgr.activity.BindValidateCodeActivity;
import com.zalrelor.android.usermgr.activity.CoolWinGetPwdScreen;
import com.zalrelor.android.usermgr.activity.DeviceListActivity;
import com.zalrelor.android.usermgr.activity.IAccountScreen;
import com.zalrelor.android.usermgr.activity.PasswordSettingActivity;
import com.zalrelor.android.usermgr.controller.CUserController;
import com.zalrelor.android.usermgr.controller.CUserProxyListener;
import com.zalrelor.android.usermgr.controller.CUserResult;
import com.zalrelor.android.usermgr.model.AndroidCoolwindData;
import com.zalrelor.android.usermgr.model.AndroidDeviceInfo;
import com.zalrelor.android.usermgr.model.AndroidLoginInfo;
import com.zalrelor.android.usermgr.model.AndroidUserInit;
import com.zalrelor.android.usermgr.model.CUserData;
import com.zalrelor.android.usermgr.model.IUserCallback;
import com.zalrelor.android.usermgr.model.UserManagerMsg;
import com.gallavio.sync.source.media.PicturesContentProvider;
import com.gallavio.platform.NetworkStatus;
import com.selrelia.android.usermgr.client.bean.IDeviceInfo;
import com.selrelia.android.usermgr.client.bean.ILoginUserInfo;
import com.selrelia.android.usermgr.client.bean.IUserFiendsInfos;
import com.selrelia.android.usermgr.client.bean.IUserThirdInfo;
import com.selrelia.android.usermgr.jar.UserMgr;
import com.selrelia.android.usermgr.jar.UserMgrCallback;
import com.selrelia.android.usermgr.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Implements IUserCallback so AndroidUserInit can report edit results here. Implements
 * IAccountScreen so the user controller can read values from this screen. Most IAccountScreen
 * getters below return null; only getLocalPath, getUserName and getUserdata can supply data.
 */
public class CooperationPersonalInfoActivity extends BaseActivity implements
		View.OnClickListener, IUserCallback ,IAccountScreen{

	/**
	 * Application context, set in onCreate. Toasts, string lookups and UserMgr calls made from
	 * background callbacks use it rather than the activity.
	 */
	private Context mContext;

	private RelativeLayout mBackgroundLayout;

	private TextView mUserID;

	private TextView mUserTitle;

	private TextView mNickName;

	private TextView mItemNickName;

	private TextView mScoreText;

	private TextView mMood;

	private TextView mSex;

	private TextView mBirthDay;

	private TextView mBindEmail;

	private TextView mBindTel;

	private TextView mBindSinaWeibo;

	/**
	 * Change-password dialog built by showChangePasswordDialog. requestData uses its context for
	 * the password spinner, and responseResult dismisses it on a type 5 success, so it has to
	 * exist before a password request is sent.
	 */
	private AlertDialog passwordDlg;

	/**
	 * Password prompt shown before logout. Both the local-check and server-check callbacks dismiss
	 * it once the password is accepted.
	 */
	private AlertDialog passwordVidateDlg;

	private RelativeLayout personalInfoLayout;

	/**
	 * Spinner shown while the typed logout password is checked. Handler message 8 hides it, a
	 * failed server check hides it, and onDestroy dismisses it.
	 */
	private ProgressDialog progressDialog;

	private TextView mSchool;

	private TextView mForgetPasswordText;

	private ImageView mImgHead;

	/**
	 * Bitmap currently shown in mImgHead that this screen owns. Every replacement first clears the
	 * view and then recycles the old bitmap.
	 */
	private Bitmap iconBitmap;

	private String sex;

	private String birthday;

	private String nickName;

	private String mood;

	private String mUserCid;

	private String signature;

	/**
	 * Holds the "from" extra of the start intent, or -1 when the caller gave none.
	 */
	private int mFrom;

	private long mTime;

	/**
	 * Shared profile store. load() rereads it on the UI thread, while loadEx() is called from
	 * background threads just before message 15 redraws the screen.
	 */
	private AndroidCoolwindData cooldata;

	private Button btnEditNickName;

	private TextView isBindSinaWeboTextView;

	private TextView isBindEmailTextView;

	private TextView isBindTelphoneTextView;

	private TextView mBindDeviceNum;

	private ProgressDialog deleteProgressDialog;

	private ProgressDialog setProgressDialog;

	/**
	 * True when the quick-login type is neither empty nor "0". In that case the logout prompt sets
	 * a new password instead of verifying the old one.
	 */
	private boolean setPasswordflag;

	/**
	 * These codes select a branch in requestData and tag mOperationCode. They are never passed to
	 * startActivityForResult, so sharing the values 1 and 2 with the bind screens' literal request
	 * codes causes no clash in onActivityResult.
	 */
	private final int REQUEST_CODE_SEX 																		= 0;

	private final int REQUEST_CODE_BIRTHDAY 																= 1;

	private final int REQUEST_CODE_PASSWORD 																= 2;

	private final int REQUEST_CODE_MODIFY_NICKNAME 												= 9;

	private final int REQUEST_CODE_MODIFY_SCHOOL 													= 11;

	private final int REQUEST_CODE_MODIFY_COMMPANY 												= 12;

	private final int REQUEST_CODE_MODIFY_MOOD 														= 13;

	private final int REQUEST_UPDATE_DEVICES_MANAGER 											= 14;

	/**
	 * Gallery pick for the head image. onActivityResult resolves the picked row to a file path and
	 * sends it to the square crop that returns under CHANGE_HEADER_2.
	 */
	private final int REQUEST_CODE_ATTACH_IMAGE_FOR_HEADER 								= 21;// 修改图像代码

	/**
	 * Gallery pick for the header background. The picked URI is cropped directly, and the crop
	 * returns under REQUEST_CODE_CROP_HEADER_BACKGROUND.
	 */
	private int REQUEST_CODE_ATTACH_IMAGE_FOR_HEADER_BACKGROUND 					= 22;

	/**
	 * Camera capture for the header background. The photo is written to mHeaderBackgroundFile and
	 * cropped from there.
	 */
	private final int REQUEST_CODE_ATTACH_CAMERA_FOR_HEADER_BACKGROUND 		= 23;

	/**
	 * Result code of both background crops, gallery and camera. Its handler saves or locates the
	 * cropped file and posts MSG_UPLOAD_BG_SUCESS.
	 */
	private final int REQUEST_CODE_CROP_HEADER_BACKGROUND 										= 24;

	/**
	 * Intent extra keys. They carry values only from the edit dialogs into requestData, not
	 * between activities.
	 */
	private final String NICKNAME 																					= "nickname";

	private final String MOOD 																							= "mood";

	private final String BIRTHDAY 																					= "birthday";

	private final String SEX 																							= "sex";

	private final String SCHOOL 																						= "school";

	private final String COMMPANY 																					= "commpany";

	private final String OLDPASS 																					= "oldpass";

	private final String NEWPASS 																					= "newpass";

	/**
	 * Spinner for profile edits and head uploads. initView builds a default one for sex and
	 * birthday edits. requestData replaces it with a new dialog on the password, school, company,
	 * nickname and mood paths, so later hide calls act on the latest instance.
	 */
	private ProgressDialog mProgressDialog 																				= null;
	
	/**
	 * Half the display width in pixels, set in onCreate before initView runs. The header
	 * background crop sizes in onActivityResult are derived from it; for example, a 720-pixel-wide
	 * display gives 360.
	 */
	private int destWidth; 

	/**
	 * Id for the legacy showDialog path in onCreateDialog. It shares the value 1 with
	 * REQUEST_CODE_BIRTHDAY, but the two are used in separate places.
	 */
	private final int DATE_PICKER_DIALOG_ID 																= 1;

	public final String KEY_RESULT 																				= "result";

	/**
	 * Birthday shown in the picker, with a 1-based month. These starting values are overwritten by
	 * initData with the stored birthday or with today's date.
	 */
	private int mMonth 																														= 11;

	private int mDay 																															= 1;

	private int mYear 																														= 2012;

	/**
	 * Records which profile edit was sent last. It is set right before each requestData call so
	 * responseResult type 7 can choose the failure message.
	 */
	private int mOperationCode;

	/**
	 * Result codes returned by checkPwdValidity, checkSame, checkComf and checkPwd. INPUT_OK must
	 * stay 0, because checkPassword chains its checks with == 0 tests.
	 */
	private final int INPUT_OK 																						= 0;

	private final int INPUT_PASSWORD_LENGTH_LESS 													= 3;

	private final int INPUT_PASSWORD_LENGTH_MORE 													= 4;

	private final int INPUT_PASSWORD_FLUSH 																= 5;

	private final int INPUT_PASSWORD_EMPTY_FIRST 													= 6;

	private final int INPUT_OLD_PASSWORD_EMPTY_FIRST 											= 7;

	private final int INPUT_NEW_PASSWORD_EMPTY_NEXT 												= 8;

	private final int INPUT_CONFIRM_PASSWORD_EMPTY 												= 9;

	/**
	 * Strength classes returned by checkPwd. The new-password focus listener shows one red star
	 * for NUMBER, two for CHAR, three for NUMBERCHAR and four for ALL.
	 */
	private final int INPUT_PASSWORD_NUMBER 																= 10;

	private final int INPUT_PASSWORD_NUMBERCHAR 														= 11;

	private final int INPUT_PASSWORD_CHAR 																	= 12;

	private final int INPUT_PASSWORD_ALL 																	= 13;

	private final int INPUT_PASSWORD_SAME 																	= 14;
	
	private final int INPUT_PASSWORD_CONTAINS_BLANK 												= 15;
	
	/**
	 * Bound devices whose state is "0". deviceListRunnable's callback fills it, deviceManager
	 * reorders its field values, and the list is passed to DeviceListActivity.
	 */
	private ArrayList<IDeviceInfo> deviceList 																		= new ArrayList<IDeviceInfo>();

	/**
	 * Set by a Back key press in the birthday picker. onDateSet then drops the next date it
	 * receives and clears the flag.
	 */
	private boolean isCanceledKeyDown																							= false;

	/**
	 * Click debounce counter. It works with clickTime, the time of the last click that onClick
	 * handled.
	 */
	private int nCount = 0;
	
	private long clickTime = 0;

	// request code of the header photo taken by camera
	private final int CHANGE_HEADER_1 = 19;

	// request code of the cropped header photo
	private final int CHANGE_HEADER_2 = 20;

	/**
	 * Handles only message 8, which is posted once the logout password passes the local or server
	 * check. It hides the check spinner, builds deleteProgressDialog and opens the confirm dialog.
	 * logout() later shows deleteProgressDialog, so it has to be built here first.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 8:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.hide();
				}
				deleteProgressDialog = new ProgressDialog(CooperationPersonalInfoActivity.this);
				deleteProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				deleteProgressDialog.setMessage(getString(R.string.logout_sending));
				deleteProgressDialog.setIndeterminate(false);
				deleteProgressDialog.setCancelable(false);
				popDeleteDialog();
				break;
			default:
				break;
			}
		}
	};

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// After a Back press, isCanceledKeyDown is set and the date delivered next is
			// discarded. The flag is reset on every call, so the next real pick is honoured.
			if (!isCanceledKeyDown) {
				mYear = year;
				// monthOfYear is 0-based, and % 12 + 1 maps it to 1 to 12. For example, year 1990,
				// picker month 2 and day 7 send "1990-3-7", with no zero padding.
				mMonth = monthOfYear % 12 + 1;
				mDay = dayOfMonth;
				Intent intent = new Intent();
				intent.putExtra(BIRTHDAY, String.valueOf(mYear) + "-" + String.valueOf(mMonth) + "-"
						+ String.valueOf(mDay));
				// mOperationCode is set before requestData so that a failure reply in
				// responseResult is matched to the birthday edit.
				mOperationCode = REQUEST_CODE_BIRTHDAY;
				requestData(REQUEST_CODE_BIRTHDAY, intent);
			}
			isCanceledKeyDown = false;
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this.getApplicationContext();
		setContentView(R.layout.umgr_personal_info_layout);

		// The result callback is registered before any other setup, so a logout reported while the
		// screen is open reaches userProxyListener. onDestroy removes the same object.
		CUserProxyListener.getIns().addResultCallback(this.userProxyListener);

		// destWidth must be set before initView, because the background crop sizes computed later
		// in onActivityResult depend on it.
		destWidth = getWindowManager().getDefaultDisplay().getWidth()/2;
		initView();
		// Message 1 starts the score request on a background thread. It is posted rather than
		// called, so it runs after onCreate returns and after the views are bound.
		mHandler.sendEmptyMessage(1);
		// join here pairs with quit in onDestroy, and both use the same activity name.
		CooperationProcessStatus.getInstance(this).join("CooperationPersonalInfoActivity");
	}

	private void initView() {
		// initBackImage has to run first: it assigns mImgHead and mBgImageView, which the listener
		// wiring below and the posted background message use.
		initBackImage();
		// The background image is loaded by a posted message, so setBackgroundPhoto runs after
		// initView and onCreate have finished.
		mHandler.sendEmptyMessage(MSG_GET_USER_BACKROUND_PIC);

		LinearLayout editNickLayout = (LinearLayout) findViewById(R.id.detai_nickname_layout);
		btnEditNickName = (Button) findViewById(R.id.edit_nickname_btn);
		isBindEmailTextView = (TextView) findViewById(R.id.bind_content_email_extra);
		isBindTelphoneTextView = (TextView) findViewById(R.id.bind_content_phone_extra);
		isBindSinaWeboTextView = (TextView) findViewById(R.id.bind_content_weibo_extra);
		RelativeLayout moodLayout = (RelativeLayout) findViewById(R.id.autograph_layout);
		RelativeLayout sexLayout = (RelativeLayout) findViewById(R.id.male_or_female_linearlayout);

		RelativeLayout birthdayLayout = (RelativeLayout) findViewById(R.id.birthday_layout);
		RelativeLayout bindEmailLayout = (RelativeLayout) findViewById(R.id.bind_email_layout);
		RelativeLayout bindTelLayout = (RelativeLayout) findViewById(R.id.bind_phone_layout);
		RelativeLayout sinaWeiboLayout = (RelativeLayout) findViewById(R.id.bind_sina_layout);
		RelativeLayout deviceManagerLayout = (RelativeLayout) findViewById(R.id.devices_manager_layout);

		RelativeLayout passwordLayout = (RelativeLayout) findViewById(R.id.password_setting_layout);
		RelativeLayout logout_layout = (RelativeLayout) findViewById(R.id.logout_layout);
		RelativeLayout nickName_layout =(RelativeLayout)findViewById(R.id.nickname_layout);

		personalInfoLayout = (RelativeLayout) findViewById(R.id.personal_info_layout);
		personalInfoLayout.setVisibility(View.VISIBLE);

		mUserID = (TextView) findViewById(R.id.user_id_content);
		mItemNickName = (TextView) findViewById(R.id.nickname_content);

		mScoreText = (TextView) findViewById(R.id.score_content);
		mMood = (TextView) findViewById(R.id.autograph_content);
		mSex = (TextView) findViewById(R.id.text_male_or_female_content);
		mBirthDay = (TextView) findViewById(R.id.birthday_content);
		mBindEmail = (TextView) findViewById(R.id.bind_content_email);
		mBindTel = (TextView) findViewById(R.id.bind_content_phone);
		mBindSinaWeibo = (TextView) findViewById(R.id.bind_content_weibo);
		mBindDeviceNum = (TextView) findViewById(R.id.devices_text_content);

		editNickLayout.setOnClickListener(this);
		btnEditNickName.setOnClickListener(this);
		mImgHead.setOnClickListener(this);
		moodLayout.setOnClickListener(this);
		sexLayout.setOnClickListener(this);
		birthdayLayout.setOnClickListener(this);
		passwordLayout.setOnClickListener(this);
		bindEmailLayout.setOnClickListener(this);
		bindTelLayout.setOnClickListener(this);
		sinaWeiboLayout.setOnClickListener(this);
		deviceManagerLayout.setOnClickListener(this);
		nickName_layout.setOnClickListener(this);
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The logout row is shown and clickable only when the caller passed fromView "1".
		// Otherwise it is hidden and never gets a listener.
		if (null != bundle && (bundle.getString("fromView") !=  null) && "1".equals(bundle.getString("fromView"))) {
			logout_layout.setVisibility(View.VISIBLE);
			logout_layout.setOnClickListener(this);
		} else {
			logout_layout.setVisibility(View.GONE);
		}
		
		mFrom = intent.getIntExtra("from", -1);

		// Default edit spinner. It is not cancelable, so it stays up until a reply hides it or the
		// screen is destroyed.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setCancelable(false);
		
		// deleteDialog is the dialog that dispossDialog cancels or relabels. It is separate from
		// deleteProgressDialog, which is the one logout shows.
		deleteDialog = new ProgressDialog(this);
		deleteDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		deleteDialog.setMessage(getString(R.string.logout_sending));
		deleteDialog.setIndeterminate(false);
		deleteDialog.setCancelable(false);
		
		// initData runs last because it writes into every text view bound above.
		initData(true);

	}

	private void initBackImage() {
		ImageView coolwinHeaderImage = (ImageView) findViewById(R.id.cooperation_header_coolwin);
		coolwinHeaderImage.setVisibility(View.GONE);

		ImageView newGroupImage = (ImageView) findViewById(R.id.new_group_layout);
		newGroupImage.setVisibility(View.GONE);

		TextView title = (TextView) findViewById(R.id.cooperation_activity_title);
		title.setText(R.string.my_profile);

		mBackgroundLayout = (RelativeLayout) findViewById(R.id.header_bg_id);
		mBackgroundLayout.setOnClickListener(this);

		mNickName = (TextView) findViewById(R.id.name);
		mUserTitle = (TextView) findViewById(R.id.user_score_title);
		RelativeLayout headerView = (RelativeLayout) findViewById(R.id.setting_head_layout);
		
		WindowManager wm = this.getWindowManager();
		wm.getDefaultDisplay();
		// This local destWidth has the same value as the field. The header height is half the
		// display width plus 48 dp, so a 720-pixel display at density 2 gives 360 + 96 = 456
		// pixels.
		int destWidth = getWindowManager().getDefaultDisplay().getWidth()/2;
		float destity = getResources().getDisplayMetrics().density;
		float destHeight = destWidth + 48 * destity;
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, (int) destHeight);
		headerView.setLayoutParams(layoutParams);
		
		mBgImageView = (ImageView) findViewById(R.id.setting_header_img);

		mImgHead = (ImageView) findViewById(R.id.user_head_icon);
		mImgHead.setOnClickListener(this);

		mNickName.setOnClickListener(this);
	}

	private void initData(boolean bFirst) {
		try {
			cooldata = AndroidCoolwindData.getInstance(this);
			this.mUserCid = this.cooldata.getCompanyId();
			if (this.cooldata != null && this.cooldata.getUserData() != null) {
				// Without a stored nickname, the user name is used up to its first @, so "ab@cd"
				// shows "ab" and a name with no @ is shown whole. An empty user name leaves
				// nickName as it was.
				if(!TextUtils.isEmpty(this.cooldata.getUserData().strNickname)){
					this.nickName = this.cooldata.getUserData().strNickname;
				} else {
					String username = this.cooldata.getUserName();
					if(!TextUtils.isEmpty(username)){
						int at = username.indexOf("@");
						if(at == -1){
							this.nickName = username;
						}else{
							this.nickName = username.substring(0, at);
						}
					}
				}
				this.mNickName.setText(this.nickName);
				this.mItemNickName.setText(this.nickName);
				this.mUserID.setText(this.cooldata.getServerId());
				this.mood = this.cooldata.getUserData().strMood;
				if (!TextUtils.isEmpty(this.mood)) {
					this.mMood.setText(this.mood);
				} else {
					this.mMood.setText(R.string.no_autograph);
				}
				this.sex = this.cooldata.getUserData().strSex;
				// Only the codes "1" and "2" are shown, as man and woman. Any other value,
				// including null, hides the sex text.
				if ("1".equals(this.sex)) {
					this.mSex.setVisibility(View.VISIBLE);
					this.mSex.setText(getString(R.string.cooperation_man));
				} else if ("2".equals(this.sex)) {
					this.mSex.setVisibility(View.VISIBLE);
					this.mSex.setText(getString(R.string.cooperation_woman));
				} else {
					this.mSex.setVisibility(View.GONE);
				}
				this.birthday = this.cooldata.getUserData().strBirthday;
				if (!TextUtils.isEmpty(this.birthday)) {
					this.mBirthDay.setVisibility(View.VISIBLE);
					this.mBirthDay.setText(this.birthday);
				}else{
					this.mBirthDay.setVisibility(View.GONE);
				}

				// With no stored birthday, the picker opens at today's date, using Calendar's
				// 0-based month plus one.
				if (TextUtils.isEmpty(this.birthday)) {
					Calendar calendar = Calendar.getInstance();
					mYear = calendar.get(Calendar.YEAR);
					// mMonth is 1-based, Calendar.MONTH is 0-based
					mMonth = calendar.get(Calendar.MONTH) + 1;
					mDay = calendar.get(Calendar.DAY_OF_MONTH);
				} else {
					// A stored "1990-3-7" splits into year 1990, month 3 and day 7. An empty part
					// falls back to year 0, month 1 or day 0. Any part that is not a number resets
					// all three to those fallbacks.
					try{
						String tmp = birthday.split("-")[0];
						if(!TextUtils.isEmpty(tmp)){
							this.mYear = Integer.parseInt(tmp);
						}else{
							this.mYear = 0;
						}
						
						 tmp = birthday.split("-")[1];
						if(!TextUtils.isEmpty(tmp)){
							this.mMonth = Integer.parseInt(tmp);
						}else{
							this.mMonth = 1;
						}
						tmp = birthday.split("-")[2];
						if(!TextUtils.isEmpty(tmp)){
							this.mDay = Integer.parseInt(tmp);
						}else{
							this.mDay = 0;
						}
					}catch(NumberFormatException e1){
						this.mYear = 0;
						this.mMonth = 1;
						this.mDay = 0;
					}
					
				}
				refreshBindContent();
		
				// request the personal info
				CUserController loginCtroller = new CUserController(this);
				// allocHandler is called before request. Request 17 asks for the personal info,
				// and a successful type 17 reply in responseResult or actionFinish posts message 4
				// to redraw the binding rows.
				loginCtroller.allocHandler();
				loginCtroller.request(this, 17);
				
				setHeadIcon();
				// Fetches the device list on its own thread. Its callback refills deviceList and
				// posts message 1 to show the count.
				new Thread(new deviceListRunnable()).start();
				// Only the first call fetches the network user info. Its callback reloads cooldata
				// and posts message 15, which calls initData(false), so the fetch is not repeated.
				if(bFirst){
					new Thread(){
						public void run() {
							UserMgr.getUserMgr(mContext).getUserNetInfo(cooldata.getServerId(),new UserMgrCallback(){

								@Override
								public void actionGetNetUserInfoResult(String message,IUserFiendsInfos infos, boolean result) {
									super.actionGetNetUserInfoResult(message, infos, result);
									cooldata.loadEx();
									mSelfHanlder.sendEmptyMessage(15);
								}

							});	
						};
					}.start();
				}
			} else {
				// With no user data loaded yet, cooldata is reloaded off the UI thread and message
				// 15 runs initData(false) once. If the data is still missing then, nothing more is
				// fetched.
				if(bFirst){
					new Thread(new Runnable() {
						@Override
						public void run() {
							cooldata.loadEx();
							mSelfHanlder.sendEmptyMessage(15);
						}	
					}).start();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	protected void onResume() {
		super.onResume();
		// Clearing the counter lets the first tap after returning to this screen count, even if it
		// lands within a second of the tap that left it.
		nCount = 0;
	}
	

	public void onClick(View v) {
		// A click more than a second after the last handled one resets the counter. A click is
		// handled only when it brings nCount to 1, and only then is clickTime restamped. A second
		// tap within that second makes nCount 2, so it is dropped and the counter goes back to 0;
		// a third quick tap is therefore handled again.
		if (System.currentTimeMillis() - clickTime > 1000) {
			nCount=0;
		}
		nCount++;
		if(1 == nCount){
			clickTime = System.currentTimeMillis();
			switch (v.getId()) {
			// The header name, both nickname rows and the edit button all open the same nickname
			// editor.
			case R.id.name:
			case R.id.detai_nickname_layout:
			case R.id.edit_nickname_btn:
			case R.id.nickname_layout:
				editNickNameInfo();
				break;
			case R.id.user_head_icon:
			case R.id.head_image:
				mTime = System.currentTimeMillis();
				showPictureSelectDialog();
				break;
			case R.id.autograph_layout:
				editMoodInfo();
				break;
			case R.id.male_or_female_linearlayout:
				showSexDialog();
				break;
			case R.id.birthday_layout:
				mTime = System.currentTimeMillis();
				showDatePickerDialog();
				break;
			case R.id.bind_phone_layout:
				mTime = System.currentTimeMillis();
				bindTel();
				break;
			case R.id.bind_email_layout:
				mTime = System.currentTimeMillis();
				bindEmail();
				break;
			case R.id.bind_sina_layout:
				mTime = System.currentTimeMillis();
				bindSinaWeibo();
				break;
			case R.id.devices_manager_layout:
				mTime = System.currentTimeMillis();
				deviceManager();
				break;
			case R.id.password_setting_layout:
				mTime = System.currentTimeMillis();
				showChangePasswordDialog();
				break;
			case R.id.header_bg_id:
				showBackgroundPictureSelectDialog();
				break;
			case R.id.logout_layout:
				// Skips building the password prompt on a screen that is already closing.
				if(!isFinishing()){
					passwordValidate();
				}
				break;
			}
		} else {
			nCount = 0;
		}
	}

	private void passwordValidate() {

		LayoutInflater factory = LayoutInflater.from(this);
		final View confirmPasswordView = factory.inflate(R.layout.umgr_password_vidate_layout, null);
		// An empty type or "0" means a normal account whose password is verified. Any other type
		// means a quick-login account, for which the typed text becomes a new password.
		String type = UserMgr.getUserMgr(this).getQuickLoginType();
		if (TextUtils.isEmpty(type) || "0".equals(type)) {
			setPasswordflag = false;
		} else { 
			setPasswordflag = true;
		}
		AlertDialog.Builder builder = null;
		try {
			AndroidDeviceInfo deviceinfo = AndroidDeviceInfo.getInstance(this);
			// Device names containing "9970" get the default-theme builder, and the rest use the
			// light theme. If the two-argument constructor is missing at run time, the plain
			// builder is used.
			if (!TextUtils.isEmpty(deviceinfo.getDevicename()) && deviceinfo.getDevicename().contains("9970")) {
				builder = new AlertDialog.Builder(this);
			}else{
				builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
			}
		} catch (NoSuchMethodError e) {
			builder = new AlertDialog.Builder(this);
		}
		passwordVidateDlg = builder.setTitle(this.getString(R.string.input_password_tip)).setView(confirmPasswordView)

		.setPositiveButton(this.getString(R.string.ensure), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				// inuptNumber is assigned after create() below. This handler reads it only when
				// the button is pressed, and by then it is set.
				imm.hideSoftInputFromWindow(inuptNumber.getWindowToken(),0);
				final String password = inuptNumber.getEditableText().toString();
				if (TextUtils.isEmpty(password)) {
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(CooperationPersonalInfoActivity.this,
									CooperationPersonalInfoActivity.this.getString(R.string.emptypassword), Toast.LENGTH_LONG)
									.show();
						}
					});
				} else if (setPasswordflag) {
					// setPassword validates the text and sends it. On success, its message 11
					// opens the same logout confirmation as a verified password.
					setPassword(password);
				} else {
					// The spinner is built on the prompt's own context, and is shown only if the
					// activity is not finishing.
					progressDialog = new ProgressDialog(passwordVidateDlg.getContext());
					progressDialog.setMessage(CooperationPersonalInfoActivity.this.getString(R.string.checking));
					if(!isFinishing()){
						progressDialog.show();
					}
					UserMgr.getUserMgr(CooperationPersonalInfoActivity.this).checkPassword(password, new UserMgrCallback() {
						// A local match opens the logout confirmation through message 8. A local
						// mismatch is not final: the password is checked against the server next.
						public void actionCheckPassword(boolean result) {
							if (result) {
								Message msg = handler.obtainMessage();
								msg.what = 8;
								handler.sendMessage(msg);							
								passwordVidateDlg.dismiss();
							} else {
								checkPasswordOnNet(password);
							}
						}
					});
				}

			}
		}).setNegativeButton(this.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(inuptNumber.getWindowToken(),0);
				passwordVidateDlg.dismiss();
			}
		}).create();
		// These fields are assigned after the dialog is created but before popUpDialog shows it,
		// so both button handlers and the listeners below see them.
		inuptNumber = (EditText) confirmPasswordView.findViewById(R.id.password);
		passwordTextview = (TextView) confirmPasswordView.findViewById(R.id.passwordTextview);
		mForgetPasswordText = (TextView) confirmPasswordView.findViewById(R.id.coolwin_login_screen_getpassword);
		passwordLayout = (LinearLayout) confirmPasswordView.findViewById(R.id.showpasswordLayout);
		
		passwordLayout.setVisibility(View.VISIBLE);
		
		passwordCheckBox = (CheckBox) confirmPasswordView.findViewById(R.id.show_password);
		
		String passwordTip = null;
		// Set mode shows the show-password checkbox and hides the forgot link, and verify mode
		// does the reverse. The checkbox and its label are INVISIBLE rather than GONE in verify
		// mode, so they keep their space in the layout.
		if (setPasswordflag) {
			inuptNumber.setHint(this.getString(R.string.set_password));
			passwordTip = this.getString(R.string.set_password_for_safe);
			confirmPasswordView.findViewById(R.id.show_password_text).setVisibility(View.VISIBLE);
			passwordCheckBox.setVisibility(View.VISIBLE);
			mForgetPasswordText.setVisibility(View.GONE);
		} else {
			inuptNumber.setHint(this.getString(R.string.input_password));
			passwordTip = this.getString(R.string.input_password_for_safe);
			confirmPasswordView.findViewById(R.id.show_password_text).setVisibility(View.INVISIBLE);
			passwordCheckBox.setVisibility(View.INVISIBLE);
			mForgetPasswordText.setVisibility(View.VISIBLE);
		}

		// Closes the prompt, then opens password recovery with the saved user name as "flag" and
		// "userinfo" as "fromtype".
		mForgetPasswordText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(passwordVidateDlg != null && passwordVidateDlg.isShowing()){
					passwordVidateDlg.dismiss();
				}
				String userName = AndroidLoginInfo.getInstance(mContext).getUserName();
				Intent intent = new Intent();
				intent.setClass(CooperationPersonalInfoActivity.this, CoolWinGetPwdScreen.class);
				intent.putExtra("flag", userName);
				intent.putExtra("fromtype", "userinfo");
				startActivity(intent);
			}
		});

		passwordCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (passwordCheckBox.isChecked()) {
					// After the input type changes, focus is requested and the cursor is put back
					// at the end of the text, so typing continues after the last character.
					inuptNumber.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					inuptNumber.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				inuptNumber.requestFocus();
				Selection.setSelection(inuptNumber.getText(), inuptNumber.getText().length());
			}
		});

		passwordTextview.setText(passwordTip);
		popUpDialog(passwordVidateDlg);
	}

	private EditText inuptNumber;

	private TextView passwordTextview;

	private LinearLayout passwordLayout;

	private CheckBox passwordCheckBox;

	private void checkPasswordOnNet(String password) {
		String userId = AndroidLoginInfo.getInstance(this).getServerId();
		// This server check runs only after a local mismatch. A reply of exactly "0" follows the
		// same path as a local match. Any other reply, including an empty one, hides the spinner
		// and shows an error on the UI thread, and leaves the prompt open.
		UserMgr.getUserMgr(this).checkNetPassword("0001", userId, password, new UserMgrCallback() {
			@Override
			public void checkNetPwdResult(String message) {
				super.checkNetPwdResult(message);
				if (!TextUtils.isEmpty(message) && message.equals("0")) {
					Message msg = handler.obtainMessage();
					msg.what = 8;
					handler.sendMessage(msg);							
					passwordVidateDlg.dismiss();
				} else {
					runOnUiThread(new Runnable() {
						public void run() {
							if (progressDialog != null && progressDialog.isShowing()) {
								progressDialog.hide();
							}
							Toast.makeText(CooperationPersonalInfoActivity.this,
									CooperationPersonalInfoActivity.this.getString(R.string.server_password_error_failed),
									Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		});
	}

	private void showPictureSelectDialog() {
		AlertDialog.Builder builder = null;
		try{
			builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		}catch (NoSuchMethodError e) {
			builder = new AlertDialog.Builder(this);
		}
		AlertDialog mAlertDialog = builder.setTitle(getString(R.string.modify_icon))
				.setItems(new String[] { getString(R.string.select_from_photo), getString(R.string.select_from_camera) },
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Item 0 opens the gallery and item 1 opens the camera, and both
								// lead to the same square crop.
								if (which == 0) {
									selectImage();
								} else {
									takeCamera();
								}
							}
						}).create();
		mAlertDialog.show();
	}

	private void showBackgroundPictureSelectDialog() {
		AlertDialog.Builder builder = null;
		try{
			builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)	;
		}catch (NoSuchMethodError e) {
			builder = new AlertDialog.Builder(this);
		}
		AlertDialog mAlertDialog = builder.setTitle(getString(R.string.cooperation_replace_background))
				.setItems(new String[] { getString(R.string.select_from_photo), getString(R.string.select_from_camera) },
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if (which == 1) {
									// The camera writes to the "...bak.jpg" name. The crop writes
									// to cooperation_header_big_<serverId>.jpg, which is the name
									// setBackgroundPhoto reads, so the crop's source and output
									// are different files.
									String filename = HEARDER_BG_NAME + cooldata.getServerId() + "bak.jpg";
									String cameraDir = FilePathUtils.getHomeBackgroundFileSavePath(getApplicationContext());
									File fileCamera = new File(cameraDir, filename);
									mHeaderBackgroundFile = fileCamera;
									Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
									
									Uri photoUri = Uri.fromFile(fileCamera);
									cameraIntent.putExtra("orientation", 270);
									cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
									startActivityForResult(cameraIntent,
											REQUEST_CODE_ATTACH_CAMERA_FOR_HEADER_BACKGROUND);
								} else {
									// If no app can pick an image, the ActivityNotFoundException
									// is swallowed and nothing happens.
									try {
										Intent photoStoreIntent = new Intent(Intent.ACTION_PICK);
										photoStoreIntent.setType("image/*");
										startActivityForResult(photoStoreIntent,
												REQUEST_CODE_ATTACH_IMAGE_FOR_HEADER_BACKGROUND);
									} catch (ActivityNotFoundException e) {

									}
								}
							}
						}).create();
		mAlertDialog.show();
	}

	private void selectImage() {
		Intent photoStoreIntent = new Intent(Intent.ACTION_PICK);
		photoStoreIntent.setType("image/*");
		// The result comes back in onActivityResult as a content URI, which is turned into a file
		// path before the crop.
		startActivityForResult(photoStoreIntent, REQUEST_CODE_ATTACH_IMAGE_FOR_HEADER);
	}

	private File mCapture;

	private void takeCamera() {
		String cameraDir = FilePathUtils.getCameraPhotoPath(getBaseContext());
		File fileCamera = new File(cameraDir);
		// mCapture holds the output file, and onActivityResult for CHANGE_HEADER_1 crops it only
		// if it exists. The result intent is not read for the photo.
		mCapture = fileCamera;
		Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		Uri photoUri = Uri.fromFile(fileCamera);
		cameraIntent.putExtra("orientation", 270);
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		startActivityForResult(cameraIntent, CHANGE_HEADER_1);
	}

	public void finishResult() {

	}

	public void responseResult(int type, int rCode) {
		// Every reply hides the edit spinner first, unless the screen is finishing, before it is
		// handled by type.
		if(!isFinishing() && null != mProgressDialog){
			mProgressDialog.hide();
		}
		// 5: modify password
		if (type == 5) {
			if (rCode == 0) {
				Toast.makeText(getBaseContext(), getString(R.string.modifypasswordok), Toast.LENGTH_LONG).show();
				if(!isFinishing()){
					passwordDlg.dismiss();
				}
			} else if (rCode == 1112) {
				Toast.makeText(getBaseContext(), getString(R.string.passworderrormodifyerror), Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(getBaseContext(), getString(R.string.modifypassworderror), Toast.LENGTH_LONG).show();
			}
		// 7: modify personal info
		} else if (type == 7) {

			String operationType = "";

			if (this.mOperationCode == REQUEST_CODE_SEX) {
				operationType = "10203";
			} else if (this.mOperationCode == REQUEST_CODE_BIRTHDAY) {
				operationType = "10204";
			} else if (this.mOperationCode == REQUEST_CODE_MODIFY_COMMPANY) {
				operationType = "10219";
			} else if (this.mOperationCode == REQUEST_CODE_MODIFY_SCHOOL) {
				operationType = "10218";
			} else if (this.mOperationCode == REQUEST_CODE_MODIFY_MOOD) {
				operationType = "";
			} else if (this.mOperationCode == REQUEST_CODE_MODIFY_NICKNAME) {
				operationType = "";
			}

			if (!operationType.equals("")) {
			}

			// On success the open edit dialog is dismissed if it is still showing, and message 3
			// reloads cooldata into the views.
			if (rCode == 0) {
				if (!isFinishing() && null != modifySchoolInfoDlg && modifySchoolInfoDlg.isShowing()) {
					modifySchoolInfoDlg.dismiss();
				}
				
				// refresh the displayed user info
				Message message = this.mSelfHanlder.obtainMessage();
				message.what = 3;
				message.sendToTarget();
			} else {

				String msg = getString(R.string.modifynameerror);

				// Only nickname and mood failures look up a server message by code. Other edits
				// show the generic text, and an empty lookup result shows no toast at all.
				if (mOperationCode == REQUEST_CODE_MODIFY_NICKNAME || mOperationCode == REQUEST_CODE_MODIFY_MOOD) {
					msg = UserManagerMsg.getInstance(this).getUserMsgByCode(String.valueOf(rCode));
				}
				if (!TextUtils.isEmpty(msg)) {
					Toast.makeText(getBaseContext(), msg, Toast.LENGTH_LONG).show();
				}
			}

		// 17: get personal info
		} else if (type == 17) {

			if (rCode == 0) {
				// refresh the bind content
				Message message = this.mSelfHanlder.obtainMessage();
				message.what = 4;
				message.sendToTarget();
			}

		// 2: logout
		} else if (type == 2 && rCode != 0) {
			if (null != deleteProgressDialog) {
				deleteProgressDialog.cancel();
			}
			Toast.makeText(mContext,mContext.getString(R.string.message_logout_error) ,Toast.LENGTH_LONG).show();
		}
	}


	private void deleteSyncRecordFile() {
		// The sync record path is built by appending to the external image cache directory string.
		// A file that does not exist is skipped.
		String fileName = CDataDefine.getExternalImageCacheDir(this) + "SyncDataRecord/syncRecord.txt";
		File file = new File(fileName);

		if (file.exists()) {
			file.delete();
		}
	}
	private void deleteLocaltionFile() {

		// Removes two shared-preference XML files by their fixed path under the app's data
		// directory. Each file is deleted only if it exists.
		File file = new File("/data/data/" + this.getPackageName().toString() + "/shared_prefs", "/AllowSetting.xml");
		if (file.exists()) {
			file.delete();
		}

		File fileFriend = new File("/data/data/" + this.getPackageName().toString() + "/shared_prefs",
				"/FriendSetting.xml");
		if (fileFriend.exists()) {
			fileFriend.delete();
		}
	}

	private void deleteCatchdata() {
		try {
			// Drops the listed local databases, then resets the shared profile store. An exception
			// is logged and stops the remaining steps.
			this.deleteDatabase("gallavio.db");
			this.deleteDatabase("historyrecord.db");
			this.deleteDatabase("coolcloudcoperation.db");
			this.deleteDatabase("cooperation.db");
			this.deleteDatabase("fileserver.db");
			this.deleteDatabase("Icm_Upgrade.db");
			
			AndroidCoolwindData coolwindata = AndroidCoolwindData.getInstance(this);
			coolwindata.reset();
		} catch (Exception e) {
			Log.e("deleteCatchdata", "clear catch data error:" + e.getMessage());
		}
	}

	private void deleteViewCacheData() {
		// Empties the web view cache folder, then deletes the database files whose names start
		// with "webview". Both use fixed absolute paths, and subfolders of the cache are not
		// entered.
		String webviewCacheFilePath = "/data/data/com.android.coolwind/cache/webviewCache/";
		File webviewCachefile = new File(webviewCacheFilePath);

		if (webviewCachefile.exists()) {
			File[] fileArray = webviewCachefile.listFiles();
			if (fileArray != null) {
				for (int i = 0; i < fileArray.length; i++) {
					fileArray[i].delete();
				}
			}
		}

		String viewDatabaseFilePath = "/data/data/com.android.coolwind/databases/";
		File viewDatafile = new File(viewDatabaseFilePath);

		if (viewDatafile.exists()) {
			File[] fileArray = viewDatafile.listFiles();
			if (fileArray != null) {
				for (int i = 0; i < fileArray.length; i++) {
					if (fileArray[i].getName().startsWith("webview")) {
						fileArray[i].delete();
					}
				}
			}
		}
	}

	private void showSexDialog() {
		int defaultSelect = -1;
		String sex = null;
		if (cooldata != null && cooldata.getUserData() != null) {
			sex = cooldata.getUserData().strSex;
		}
		
		// The stored code picks the preselected item: "1" selects item 0 and "2" selects item 1.
		// An empty or unknown value leaves nothing selected (-1).
		if(TextUtils.isEmpty(sex)){
			defaultSelect = -1;
		}
		else if ("1".equals(sex)) {
			defaultSelect = 0;
		} else if ("2".equals(sex)) {
			defaultSelect = 1;
		}
		
		AlertDialog.Builder builder = null;
		try{
			builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		}catch (NoSuchMethodError e) {
			builder = new AlertDialog.Builder(this);
		}
		builder.setTitle(R.string.modify_gender);
		builder.setSingleChoiceItems(R.array.array_sex, defaultSelect, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				// The item index plus one is the stored code, so tapping the second item (which =
				// 1) sends "2". The dialog closes as soon as an item is tapped.
				intent.putExtra(SEX, String.valueOf(which + 1));
				mOperationCode = REQUEST_CODE_SEX;
				requestData(REQUEST_CODE_SEX, intent);
				dialog.cancel();
			}
		});

		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		builder.create();
		builder.show();
	}

	protected void requestData(int requestCode, Intent data) {
		// Each branch builds a CUserData copied from cooldata with only the edited field replaced,
		// plus a type number for that edit: nickname 1, mood 2, sex 3, birthday 4, school 5,
		// company 6. Each branch sets iCallback to this so the reply reaches responseResult. A
		// null intent sends nothing.
		if (requestCode == REQUEST_CODE_SEX) {
			if (data != null) {
				String result = data.getExtras().getString(SEX);
				AndroidUserInit userinit = AndroidUserInit.getInstance(mContext);
				userinit.iCallback = this;
				CUserData userdasta = new CUserData();
				userdasta.type = 3;
				// The sex and birthday branches copy mood, birthday, sex, nickname and school.
				// They do not copy the company field.
				userdasta.strMood = this.cooldata.getUserData().strMood;
				userdasta.strBirthday = this.cooldata.getUserData().strBirthday;
				userdasta.strSex = result;
				userdasta.strNickname = this.cooldata.getUserData().strNickname;
				userdasta.strSchool = this.cooldata.getUserData().strSchool;
				userinit.modifyUserdata(userdasta);
				mProgressDialog.setMessage(mContext.getString(R.string.mody_sex_working));
				if(!isFinishing()){
					mProgressDialog.show();
				}
			}

		} else if (requestCode == REQUEST_CODE_BIRTHDAY) {
			if (data != null) {
				String result = data.getExtras().getString(BIRTHDAY);
				AndroidUserInit userinit = AndroidUserInit.getInstance(mContext);
				userinit.iCallback = this;
				CUserData userdasta = new CUserData();
				userdasta.type = 4;
				userdasta.strMood = this.cooldata.getUserData().strMood;
				userdasta.strBirthday = result;
				userdasta.strSex = this.cooldata.getUserData().strSex;
				userdasta.strNickname = this.cooldata.getUserData().strNickname;
				userdasta.strSchool = this.cooldata.getUserData().strSchool;
				userinit.modifyUserdata(userdasta);
				mProgressDialog.setMessage(getString(R.string.mody_birthday_working));
				if(!isFinishing()){
					mProgressDialog.show();
				}
			}
		} else if (requestCode == REQUEST_CODE_PASSWORD) {
			if (data != null) {
				String oldpass = data.getExtras().getString(OLDPASS);
				String newpass = data.getExtras().getString(NEWPASS);
				AndroidUserInit userinit = AndroidUserInit.getInstance(this);
				userinit.iCallback = this;
				// modifyPassword takes the new password first and the old one second.
				userinit.modifyPassword(newpass, oldpass);
				// The spinner is built on passwordDlg's context, so showChangePasswordDialog must
				// already have created passwordDlg when this branch runs.
				mProgressDialog = new ProgressDialog(passwordDlg.getContext());
				mProgressDialog.setMessage(this.mContext.getString(R.string.alert_modifypassword_running));
				mProgressDialog.setCancelable(false);
				if(!isFinishing()){
					mProgressDialog.show();
				}
			}
		} else if (requestCode == REQUEST_CODE_MODIFY_SCHOOL) {
			if (data != null) {
				String result = data.getExtras().getString(SCHOOL);
				AndroidUserInit userinit = AndroidUserInit.getInstance(mContext);
				userinit.iCallback = this;
				CUserData userdata = new CUserData();
				userdata.type = 5;
				userdata.strMood = this.cooldata.getUserData().strMood;
				userdata.strBirthday = this.cooldata.getUserData().strBirthday;
				userdata.strSex = this.cooldata.getUserData().strSex;
				userdata.strNickname = this.cooldata.getUserData().strNickname;
				userdata.strSchool = result;
				userinit.modifyUserdata(userdata);
				// The school, company, nickname and mood branches all build their spinner from
				// modifySchoolInfoDlg. Each of those editors stores its dialog in that one shared
				// field before it can call here.
				mProgressDialog = new ProgressDialog(modifySchoolInfoDlg.getContext());
				mProgressDialog.setMessage(getString(R.string.cooperation_school_info_modify));
				if(!isFinishing()){
					mProgressDialog.show();
				}
			}
		} else if (requestCode == REQUEST_CODE_MODIFY_COMMPANY) {
			if (data != null) {
				String result = data.getExtras().getString(COMMPANY);
				AndroidUserInit userinit = AndroidUserInit.getInstance(this);
				userinit.iCallback = this;
				CUserData userdata = new CUserData();
				userdata.type = 6;
				userdata.strMood = this.cooldata.getUserData().strMood;
				userdata.strBirthday = this.cooldata.getUserData().strBirthday;
				userdata.strSex = this.cooldata.getUserData().strSex;
				userdata.strNickname = this.cooldata.getUserData().strNickname;
				// The company, nickname and mood branches copy the company field but not the
				// school field.
				userdata.strCommpany = result;
				userinit.modifyUserdata(userdata);
				mProgressDialog = new ProgressDialog(modifySchoolInfoDlg.getContext());
				mProgressDialog.setMessage(getString(R.string.cooperation_commpany_info_modify));
				if(!isFinishing()){
					mProgressDialog.show();
				}
			}
		} else if (requestCode == REQUEST_CODE_MODIFY_NICKNAME) {
			if (data != null) {
				String result = data.getExtras().getString(NICKNAME);
				AndroidUserInit userinit = AndroidUserInit.getInstance(this);
				userinit.iCallback = this;
				CUserData userdata = new CUserData();
				userdata.type = 1;
				userdata.strMood = this.cooldata.getUserData().strMood;
				userdata.strBirthday = this.cooldata.getUserData().strBirthday;
				userdata.strSex = this.cooldata.getUserData().strSex;
				userdata.strNickname = result;
				userdata.strCommpany = this.cooldata.getUserData().strCommpany;
				userinit.modifyUserdata(userdata);
				mProgressDialog = new ProgressDialog(modifySchoolInfoDlg.getContext());
				mProgressDialog.setMessage(getString(R.string.alert_modifyName_running));
				if(!isFinishing()){
					mProgressDialog.show();
				}
			}
		} else if (requestCode == REQUEST_CODE_MODIFY_MOOD) {
			if (data != null) {
				String mood = data.getExtras().getString(MOOD);
				AndroidUserInit userinit = AndroidUserInit.getInstance(this);
				userinit.iCallback = this;
				CUserData userdata = new CUserData();
				userdata.type = 2;
				userdata.strMood = mood;
				userdata.strBirthday = this.cooldata.getUserData().strBirthday;
				userdata.strSex = this.cooldata.getUserData().strSex;
				userdata.strNickname = this.cooldata.getUserData().strNickname;
				userdata.strCommpany = this.cooldata.getUserData().strCommpany;
				userinit.modifyUserdata(userdata);
				mProgressDialog = new ProgressDialog(modifySchoolInfoDlg.getContext());
				mProgressDialog.setMessage(getString(R.string.mody_sinature_working));
				if(!isFinishing()){
					mProgressDialog.show();
				}
			}
		}
	}

	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DATE_PICKER_DIALOG_ID:
			// mMonth is raised to at least 1 before the 0-based picker month is computed, so a
			// stored month of 0 opens January; month 3 becomes picker index 2.
			if (mMonth <= 0) {
				mMonth = 1;
			}
			dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth - 1, mDay);
			dialog.setTitle(R.string.alert_dialog_title_birthday);
			break;
		default:
			break;
		}
		return dialog;
	}

	private void showDatePickerDialog() {

		if (mMonth <= 0) {
			mMonth = 1;
		}
		DatePickerDialog mDialog=null;
		try{
			// The light theme is used where the four-argument constructor exists. Otherwise the
			// plain constructor is used, with the same listener and date.
			mDialog = new DatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, mDateSetListener, mYear, mMonth - 1, mDay);
		}catch (NoSuchMethodError e) {
			mDialog=new DatePickerDialog(this, mDateSetListener, mYear, mMonth - 1, mDay);		
		}
		mDialog.setTitle(R.string.alert_dialog_title_birthday);	
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Only marks that Back was pressed. Returning false lets the dialog still handle
				// the key and close.
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
						&& event.getAction() == KeyEvent.ACTION_DOWN)
					isCanceledKeyDown = true;
				return false;
			}
		});
		mDialog.show();
		// The view tree exists only after show(). The DatePicker is found by a depth-first search,
		// and its first child group is passed on so the spinner texts can be reformatted.
		DatePicker dp = findDatePicker((ViewGroup) mDialog.getWindow().getDecorView());
		if (dp != null) {
			SetNumberPickerTxt((ViewGroup)dp.getChildAt(0));
		}

	}

	private DatePicker findDatePicker(ViewGroup group) {
		if (group != null) {
			// Depth-first: the first DatePicker found in child order is returned. Null means the
			// group held none.
			for (int i = 0, j = group.getChildCount(); i < j; i++) {
				View child = group.getChildAt(i);
				if (child instanceof DatePicker) {
					return (DatePicker) child;
				} else if (child instanceof ViewGroup) {
					DatePicker result = findDatePicker((ViewGroup) child);
					if (result != null)
						return result;
				}
			}
		}
		return null;
	}

	/**
	 * 找到日期选择器内部的NumberPicker
	 * 
	 * @param dp
	 */
	public List<NumberPicker> findNumberPicker(ViewGroup dp) {
		List<NumberPicker> NumberPickerList = new ArrayList<NumberPicker>();
		if (dp != null) {
			// Direct NumberPicker children are collected. The first nested LinearLayout that
			// yields any pickers returns its own list at once, and pickers gathered at this level
			// are not included. Only LinearLayout children are searched deeper.
			for (int i = 0; i < dp.getChildCount(); i++) {
				View child = dp.getChildAt(i);
				if (child instanceof NumberPicker) {
					NumberPickerList.add((NumberPicker) child);
				} else if (child instanceof LinearLayout) {
					List<NumberPicker> list = findNumberPicker((ViewGroup) child);
					if (list.size() > 0) {
						return list;
					}
				}
			}
		}
		return NumberPickerList;
	}

	/**
	 * 获取日期选择器NumberPicker内部的内容
	 * 
	 * @param np
	 * @return
	 */
	public EditText findEditText(NumberPicker np) {
		if (np != null) {
			// Returns the first EditText child of the picker, or null if it has none.
			for (int i = 0; i < np.getChildCount(); i++) {
				View child = np.getChildAt(i);
				if (child instanceof EditText) {
					return (EditText) child;
				}
			}
		}
		return null;
	}

	/**
	 * 设置日期选择器NumberPicker内部内容
	 * 
	 * @param dp
	 */
	public void SetNumberPickerTxt(ViewGroup dp) {
		List<NumberPicker> nbList = findNumberPicker(dp);
		if (nbList != null) {
			for (int i = 0; i < nbList.size(); i++) {
				NumberPicker nbTmp = nbList.get(i);
				EditText edTxt = findEditText(nbTmp);
				String textTemp = edTxt.getEditableText().toString();
				// A value that ends with the calendar_month text loses only its last character.
				// The suffix is therefore fully removed only when that string is one character
				// long.
				if(textTemp.endsWith(getString(R.string.calendar_month))){
					textTemp = textTemp.substring(0, textTemp.length()-1);
				}
				edTxt.setEnabled(true);
				edTxt.setGravity(Gravity.CENTER);
				edTxt.setTextSize(20/*sp*/);
				edTxt.setText(textTemp);
			}
		}
	}

	private void showChangePasswordDialog() {
		String quickType = UserMgr.getUserMgr(mContext).getQuickLoginType();
		final NetworkStatus networkStatus = new NetworkStatus(mContext);
		// Quick-login accounts are sent to PasswordSettingActivity with flag "2" instead of
		// getting the three-field dialog, because they have no old password to type.
		if (!TextUtils.isEmpty(quickType) && !"0".equals(quickType)) {
			Intent intent = new Intent(mContext, PasswordSettingActivity.class);
			intent.putExtra("flag", "2");
			startActivity(intent);
		} else {
			LayoutInflater factory = LayoutInflater.from(mContext);
			final View passwordView = factory.inflate(R.layout.umgr_password_dialog_layout, null);
			final EditText oldpwdeditText = (EditText) passwordView.findViewById(R.id.coolwin_oldpwd_edittext);
			final EditText newpwdeditText = (EditText) passwordView.findViewById(R.id.coolwin_newpwd_edittext);
			final EditText comfirpwdeditText = (EditText) passwordView.findViewById(R.id.coolwin_ensurepwd_edittext);
			TextView oldpwdCheckerDisplay = (TextView) passwordView.findViewById(R.id.coolwin_oldpwd_checker_toast);
			TextView newpwdCheckerDisplay = (TextView) passwordView.findViewById(R.id.coolwin_newpwd_checker_toast);
			TextView ensurepwdCheckerDisplay = (TextView) passwordView.findViewById(R.id.coolwin_ensurepwd_checker_toast);
			ImageView passwordSecurityStarLevleOne = (ImageView) passwordView.findViewById(R.id.coolwin_newpwd_security_one);
			ImageView passwordSecurityStarLevleTwo = (ImageView) passwordView.findViewById(R.id.coolwin_newpwd_security_two);
			ImageView passwordSecurityStarLevleThree = (ImageView) passwordView.findViewById(R.id.coolwin_newpwd_security_three);
			ImageView passwordSecurityStarLevleFour = (ImageView) passwordView.findViewById(R.id.coolwin_newpwd_security_four);
			ImageView passwordSecurityStarLevleFive = (ImageView) passwordView.findViewById(R.id.coolwin_newpwd_security_five);
			// black text on the light theme, white text on the old default theme
			int fontColor = 0xFF000000;
			AlertDialog.Builder builder = null;
			try{
				builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
			}catch (NoSuchMethodError e) {
				builder = new AlertDialog.Builder(this);
				fontColor = 0xFFFFFFFF;
			}
			passwordDlg = builder.setTitle(mContext.getString(R.string.changepwd)).setView(passwordView)
					.setPositiveButton(mContext.getString(R.string.ensure), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							Intent intent = new Intent();
							String oldpass = oldpwdeditText.getText().toString();
							String newpass = newpwdeditText.getText().toString();
							String comfirpass = comfirpwdeditText.getText().toString();
							// The request is sent only when checkPassword passes. The no-network
							// toast is checked separately and shows even when the fields were
							// rejected.
							if (checkPassword(oldpass, newpass, comfirpass)) {
								intent.putExtra(OLDPASS, oldpass);
								intent.putExtra(NEWPASS, newpass);
								requestData(REQUEST_CODE_PASSWORD, intent);
							}
							if (!networkStatus.isConnected()) {
								Toast.makeText(mContext, mContext.getString(R.string.message_no_signal),
										Toast.LENGTH_LONG).show();
							}
						}
					}).setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					}).create();
			oldpwdCheckerDisplay.setTextColor(fontColor);
			newpwdCheckerDisplay.setTextColor(fontColor);
			ensurepwdCheckerDisplay.setTextColor(fontColor);
			popUpDialog(passwordDlg);
			// The 400 ms delay lets the dialog finish showing before focus moves to the
			// old-password field and the keyboard is requested.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					oldpwdeditText.requestFocus();
					InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(oldpwdeditText, 0);
				}
			}, 400);
			// Each field's listener gets the fields it compares: the old field alone; the new
			// field against the old one, plus the five star views; the confirm field against the
			// new one.
			oldpwdeditText.setOnFocusChangeListener(new ViewOnFocueChangeListener(oldpwdeditText, oldpwdCheckerDisplay));
			newpwdeditText.setOnFocusChangeListener(new ViewOnFocueChangeListener(oldpwdeditText, newpwdeditText,
					newpwdCheckerDisplay, passwordSecurityStarLevleOne, passwordSecurityStarLevleTwo,
					passwordSecurityStarLevleThree, passwordSecurityStarLevleFour, passwordSecurityStarLevleFive));
			comfirpwdeditText.setOnFocusChangeListener(new ViewOnFocueChangeListener(newpwdeditText, comfirpwdeditText,
					ensurepwdCheckerDisplay));
		}
	}

	/**
	 * One listener class serves all three password fields. onFocusChange switches on the view id,
	 * so the constructor arguments must match the field the listener is attached to. mEditText and
	 * mEditText2 mean different fields for each case.
	 */
	class ViewOnFocueChangeListener implements View.OnFocusChangeListener {

		private EditText mEditText;

		private EditText mEditText2;

		private TextView mTextView;

		private ImageView passwordSecurityStarLevleOne;

		private ImageView passwordSecurityStarLevleTwo;

		private ImageView passwordSecurityStarLevleThree;

		private ImageView passwordSecurityStarLevleFour;

		private ImageView passwordSecurityStarLevleFive;

		public ViewOnFocueChangeListener(EditText editText, TextView textView) {
			this.mEditText = editText;
			this.mTextView = textView;
		}

		public ViewOnFocueChangeListener(EditText editText, EditText editText2, TextView textView) {
			this.mEditText = editText;
			this.mEditText2 = editText2;
			this.mTextView = textView;
		}

		public ViewOnFocueChangeListener(EditText editText, EditText editText2, TextView textView,
				ImageView passwordSecurityStarLevleOne, ImageView passwordSecurityStarLevleTwo,
				ImageView passwordSecurityStarLevleThree, ImageView passwordSecurityStarLevleFour,
				ImageView passwordSecurityStarLevleFive) {
			this.mEditText = editText;
			this.mEditText2 = editText2;
			this.mTextView = textView;
			this.passwordSecurityStarLevleOne = passwordSecurityStarLevleOne;
			this.passwordSecurityStarLevleTwo = passwordSecurityStarLevleTwo;
			this.passwordSecurityStarLevleThree = passwordSecurityStarLevleThree;
			this.passwordSecurityStarLevleFour = passwordSecurityStarLevleFour;
			this.passwordSecurityStarLevleFive = passwordSecurityStarLevleFive;
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			int Id = v.getId();
			switch (Id) {
			case R.id.coolwin_newpwd_edittext:
				// When the field loses focus, the hint line is shown with a verdict. While the
				// field has focus, the code below the if hides the line.
				if (!hasFocus) {
					mTextView.setVisibility(View.VISIBLE);
					// The new password (mEditText2) is checked for validity first. Only a valid
					// one is compared with the old password (mEditText) and then rated.
					int ret = checkPwdValidity(mEditText2.getText().toString());
					switch (ret) {
					case INPUT_PASSWORD_EMPTY_FIRST:
					case INPUT_OLD_PASSWORD_EMPTY_FIRST:
					case INPUT_NEW_PASSWORD_EMPTY_NEXT:
					case INPUT_CONFIRM_PASSWORD_EMPTY:
						setDisplayToastText(mTextView, mContext.getString(R.string.input_password));
						break;
					case INPUT_PASSWORD_LENGTH_LESS:
						setDisplayToastText(mTextView, mContext.getString(R.string.password_less));
						break;
					case INPUT_PASSWORD_LENGTH_MORE:
						setDisplayToastText(mTextView, mContext.getString(R.string.password_more));
						break;
					case INPUT_OK:
						// A new password equal to the old one is reported, and the stars are left
						// untouched.
						if (checkSame(mEditText.getText().toString(), mEditText2.getText().toString()) == INPUT_PASSWORD_SAME) {
							setDisplayToastText(mTextView, mContext.getString(R.string.two_password_same));
							break;
						}
						setDisplayToastText(mTextView, mContext.getString(R.string.write_username));
						// "123456" rates NUMBER (one star), "abcdef" rates CHAR (two), "abc123"
						// rates NUMBERCHAR (three) and "abc12@" rates ALL (four). INPUT_OK, for
						// example from "abc_def", matches no case here and leaves the stars as
						// they were.
						int security = checkPwd(mEditText2.getText().toString());
						switch (security) {
						case INPUT_PASSWORD_NUMBER:
							passwordSecurityStarLevleOne.setBackgroundResource(R.drawable.umgr_red_star);
							passwordSecurityStarLevleTwo.setBackgroundResource(R.drawable.umgr_empty_star);
							passwordSecurityStarLevleThree.setBackgroundResource(R.drawable.umgr_empty_star);
							passwordSecurityStarLevleFour.setBackgroundResource(R.drawable.umgr_empty_star);
							passwordSecurityStarLevleFive.setBackgroundResource(R.drawable.umgr_empty_star);
							break;
						case INPUT_PASSWORD_NUMBERCHAR:
							passwordSecurityStarLevleOne.setBackgroundResource(R.drawable.umgr_red_star);
							passwordSecurityStarLevleTwo.setBackgroundResource(R.drawable.umgr_red_star);
							passwordSecurityStarLevleThree.setBackgroundResource(R.drawable.umgr_red_star);
							passwordSecurityStarLevleFour.setBackgroundResource(R.drawable.umgr_empty_star);
							passwordSecurityStarLevleFive.setBackgroundResource(R.drawable.umgr_empty_star);
							break;
						case INPUT_PASSWORD_CHAR:
							passwordSecurityStarLevleOne.setBackgroundResource(R.drawable.umgr_red_star);
							passwordSecurityStarLevleTwo.setBackgroundResource(R.drawable.umgr_red_star);
							passwordSecurityStarLevleThree.setBackgroundResource(R.drawable.umgr_empty_star);
							passwordSecurityStarLevleFour.setBackgroundResource(R.drawable.umgr_empty_star);
							passwordSecurityStarLevleFive.setBackgroundResource(R.drawable.umgr_empty_star);
							break;
						case INPUT_PASSWORD_ALL:
							passwordSecurityStarLevleOne.setBackgroundResource(R.drawable.umgr_red_star);
							passwordSecurityStarLevleTwo.setBackgroundResource(R.drawable.umgr_red_star);
							passwordSecurityStarLevleThree.setBackgroundResource(R.drawable.umgr_red_star);
							passwordSecurityStarLevleFour.setBackgroundResource(R.drawable.umgr_red_star);
							passwordSecurityStarLevleFive.setBackgroundResource(R.drawable.umgr_empty_star);
							break;
						}
						break;
					case INPUT_PASSWORD_CONTAINS_BLANK:
						setDisplayToastText(mTextView, mContext.getString(R.string.contain_blank_not_allow));
						break;
					}
					break;
				}
				mTextView.setVisibility(View.INVISIBLE);
				break;
			case R.id.coolwin_ensurepwd_edittext:
				if (!hasFocus) {
					mTextView.setVisibility(View.VISIBLE);
					// Compares the new password (mEditText) with the confirmation (mEditText2);
					// only equality and emptiness are checked here.
					int ret = checkComf(mEditText.getText().toString(), mEditText2.getText().toString());
					switch (ret) {
					case INPUT_PASSWORD_FLUSH:
						setDisplayToastText(mTextView, mContext.getString(R.string.tow_password_conflit));
						break;
					case INPUT_OLD_PASSWORD_EMPTY_FIRST:
					case INPUT_NEW_PASSWORD_EMPTY_NEXT:
					case INPUT_CONFIRM_PASSWORD_EMPTY:
						setDisplayToastText(mTextView, mContext.getString(R.string.input_password));
						break;
					case INPUT_OK:
						setDisplayToastText(mTextView, mContext.getString(R.string.password_verify));
						break;
					case INPUT_PASSWORD_CONTAINS_BLANK:
						setDisplayToastText(mTextView, mContext.getString(R.string.contain_blank_not_allow));
						break;
					}
					break;
				}
				mTextView.setVisibility(View.INVISIBLE);
				break;
			case R.id.coolwin_oldpwd_edittext:
				if (!hasFocus) {
					mTextView.setVisibility(View.VISIBLE);
					// Only the old password's own validity is checked; it is not compared with
					// anything.
					int ret = checkPwdValidity(mEditText.getText().toString());
					switch (ret) {
					case INPUT_OK:
						setDisplayToastText(mTextView, mContext.getString(R.string.write_username));
						break;
					case INPUT_PASSWORD_LENGTH_LESS:
						setDisplayToastText(mTextView, mContext.getString(R.string.password_less));
						break;
					case INPUT_PASSWORD_LENGTH_MORE:
						setDisplayToastText(mTextView, mContext.getString(R.string.password_more));
						break;
					case INPUT_PASSWORD_CONTAINS_BLANK:
						setDisplayToastText(mTextView, mContext.getString(R.string.password_contain_blank));
						break;
					case INPUT_PASSWORD_EMPTY_FIRST:
					case INPUT_OLD_PASSWORD_EMPTY_FIRST:
					case INPUT_NEW_PASSWORD_EMPTY_NEXT:
					case INPUT_CONFIRM_PASSWORD_EMPTY:
						setDisplayToastText(mTextView, mContext.getString(R.string.input_password));
						break;
					}
					break;
				}
				mTextView.setVisibility(View.INVISIBLE);
				break;
			}

		}

	}

	private boolean checkPassword(String oldPassword, String firstPassword, String confirmPassword) {
		// Empty fields get their own messages first, in order: old, new, confirmation.
		if (TextUtils.isEmpty(oldPassword)) {
			Toast.makeText(getBaseContext(), getString(R.string.oldpassword_is_empty), Toast.LENGTH_LONG).show();
			return false;
		} else if (TextUtils.isEmpty(firstPassword)) {
			Toast.makeText(getBaseContext(), getString(R.string.newpassword_is_empty), Toast.LENGTH_LONG).show();
			return false;
		} else if (TextUtils.isEmpty(confirmPassword)) {
			Toast.makeText(getBaseContext(), getString(R.string.confirmpassword_is_empty), Toast.LENGTH_LONG).show();
			return false;
		}
		// The checks run in order: old validity, new validity, confirmation validity, new differs
		// from old, confirmation equals new. The first non-zero code stops the chain; for example,
		// old "abc123" with new "abc123" stops at checkSame with INPUT_PASSWORD_SAME.
		int checkSuccess = checkPwdValidity(oldPassword);
		if (checkSuccess == 0) {
			checkSuccess = checkPwdValidity(firstPassword);
		}
		if (checkSuccess == 0) {
			checkSuccess = checkPwdValidity(confirmPassword);
		}
		if (checkSuccess == 0) {
			checkSuccess = checkSame(oldPassword, firstPassword);
		}
		if (checkSuccess == 0) {
			checkSuccess = checkComf(firstPassword, confirmPassword);
		}
		if (checkSuccess == INPUT_PASSWORD_FLUSH) {
			Toast.makeText(getBaseContext(), getString(R.string.tow_password_conflit), Toast.LENGTH_LONG).show();
			return false;
		} else if (checkSuccess == INPUT_PASSWORD_SAME) {
			Toast.makeText(getBaseContext(), getString(R.string.two_password_same), Toast.LENGTH_LONG).show();
			return false;
		} else if (checkSuccess == INPUT_PASSWORD_LENGTH_LESS) {
			Toast.makeText(getBaseContext(), getString(R.string.password_less), Toast.LENGTH_LONG).show();
			return false;
		} else if (checkSuccess == INPUT_PASSWORD_LENGTH_MORE) {
			Toast.makeText(getBaseContext(), getString(R.string.password_more), Toast.LENGTH_LONG).show();
			return false;
		} else if (checkSuccess == INPUT_PASSWORD_CONTAINS_BLANK) {
			Toast.makeText(getBaseContext(), getString(R.string.password_contain_blank), Toast.LENGTH_LONG).show();
			return false;
		}
		// After empty fields are rejected, every code the chain can return is toasted above. So
		// true means every check returned INPUT_OK.
		return checkSuccess == INPUT_OK;
	}

	private int checkPwdValidity(String strPassword) {
		// The rules are: not empty, 6 to 16 characters inclusive, no space. They are tested in
		// that order, so the 5-character "ab cd" reports LENGTH_LESS, not the blank. Only the
		// space character counts as a blank.
		final int MIN_LENGTH = 6;
		final int MAX_LENGTH = 16;

		int ret = INPUT_OK;

		if ((strPassword == null) || (strPassword.length() == 0))
			ret = INPUT_PASSWORD_EMPTY_FIRST;
		else if (strPassword.length() < MIN_LENGTH) {
			ret = INPUT_PASSWORD_LENGTH_LESS;
		} else if (strPassword.length() > MAX_LENGTH)
			ret = INPUT_PASSWORD_LENGTH_MORE;
		else if (strPassword.contains(" ")) {
			ret = INPUT_PASSWORD_CONTAINS_BLANK;
		}
		return ret;
	}

	private void setDisplayToastText(TextView displayTextView, String text) {
		displayTextView.setText(text);
	}

	private int checkSame(String pwdString, String pwdStringcom) {
		int ret = INPUT_OK;

		// Equal strings return INPUT_PASSWORD_SAME, which the callers treat as a failure: the new
		// password may not repeat the old one.
		if (pwdString.equals(pwdStringcom)) {
			ret = INPUT_PASSWORD_SAME;
		}
		return ret;
	}

	private int checkPwd(String pwdString) {
		int ret = INPUT_OK;

		// 数字
		String modeOne = "[0-9]+";
		// 字母
		String modeTwo = "[a-zA-Z]+";
		// 数字、下划线、字母
		String modeThree = "[a-zA-Z_0-9]+";
		// 数字、下划线、字母、符号
		String modeFour = "\\w+([-+.]\\w+)*";
		// 符号
		String modeFive = "[-._@]";

		// find() looks for a match anywhere in the string. So each flag says whether the string
		// contains such a run, not that the whole string consists of it.
		boolean flagOne = Pattern.compile(modeOne).matcher(pwdString).find();
		boolean flagTwo = Pattern.compile(modeTwo).matcher(pwdString).find();
		boolean flagThree = Pattern.compile(modeThree).matcher(pwdString).find();
		boolean flagFour = Pattern.compile(modeFour).matcher(pwdString).find();
		boolean flagFive = Pattern.compile(modeFive).matcher(pwdString).find();
		// 数字、字母

		if (flagFour && flagThree && flagTwo && flagOne && !flagFive) {
			ret = INPUT_PASSWORD_NUMBERCHAR;
		}
		if (flagOne && !flagTwo && flagThree && flagFour && !flagFive)
			ret = INPUT_PASSWORD_NUMBER;
		if (!flagOne && flagTwo && flagThree && flagFour && !flagFive)
			ret = INPUT_PASSWORD_CHAR;
		// 字母、数字、符号
		if (flagFour && flagThree && flagTwo && flagOne && flagFive)
			ret = INPUT_PASSWORD_ALL;
		return ret;
	}

	private int checkComf(String pwdString, String pwdStringcom) {
		int ret = INPUT_OK;

		// An empty first value is reported before an empty confirmation. Only two non-empty
		// strings are compared.
		if (TextUtils.isEmpty(pwdString))
			ret = INPUT_NEW_PASSWORD_EMPTY_NEXT;
		else if (TextUtils.isEmpty(pwdStringcom))
			ret = INPUT_CONFIRM_PASSWORD_EMPTY;
		else if (pwdString.equals(pwdStringcom)) {
			ret = INPUT_OK;
		} else {
			ret = INPUT_PASSWORD_FLUSH;
		}
		return ret;
	}

	private void bindEmail() {

		String quickType = UserMgr.getUserMgr(mContext).getQuickLoginType();
		// Quick-login accounts are sent to set a password first, in PasswordSettingActivity with
		// flag "2".
		if (TextUtils.isEmpty(quickType) || "0".equals(quickType)) {
			String address = cooldata.getBindEmailAddreess();
			// With no address, the bind screen opens with the user name. A bound address with
			// activity flag "1" opens the detail screen; otherwise it opens code validation. All
			// three use request code 1, which refreshes the rows on OK or cancel.
			if (TextUtils.isEmpty(address)) {
				Intent intent = new Intent(mContext, BindInfoActivity.class);
				intent.putExtra("content", this.cooldata.getUserName());
				intent.putExtra("type", 1);
				startActivityForResult(intent, 1);

			} else {
				if (String.valueOf(1).equals(cooldata.isBindEmailActivity())) {
					Intent intent = new Intent(mContext, BindInfoDetailActivity.class);
					intent.putExtra("content", address);
					intent.putExtra("type", 1);
					startActivityForResult(intent, 1);

				} else {
					Intent intent = new Intent(mContext, BindValidateCodeActivity.class);
					intent.putExtra("type", 1);
					intent.putExtra("content", address);
					startActivityForResult(intent, 1);
				}
			}
		} else {
			Intent intent = new Intent(mContext, PasswordSettingActivity.class);
			intent.putExtra("flag", "2");
			startActivity(intent);
		}
	}

	private void bindTel() {
		String mobile = cooldata.getBindMobileNumber();
		// This row has no quick-login check. With no number, the bind screen is opened with
		// startActivity, so no result comes back. A bound number opens the detail screen as type 4
		// when active, or the validation screen as type 2 otherwise, both with request code 2.
		if (TextUtils.isEmpty(mobile)) {
			Intent intent = new Intent(mContext, BindInfoActivity.class);
			intent.putExtra("content", this.cooldata.getUserName());
			intent.putExtra("type", 2);
			startActivity(intent);

		} else {
			if (String.valueOf(1).equals(cooldata.isBindMobileActivity())) {
				Intent intent = new Intent(mContext, BindInfoDetailActivity.class);
				intent.putExtra("content", mobile);
				intent.putExtra("type", 4);
				startActivityForResult(intent, 2);

			} else {
				Intent intent = new Intent(mContext, BindValidateCodeActivity.class);
				intent.putExtra("type", 2);
				intent.putExtra("content", mobile);
				startActivityForResult(intent, 2);
			}
		}
	}

	private void bindSinaWeibo() {

		String quickType = UserMgr.getUserMgr(mContext).getQuickLoginType();
		if (TextUtils.isEmpty(quickType) || "0".equals(quickType)) {
			String isActivity = cooldata.isActivity;
			// Weibo binding needs cooldata.isActivity to equal "1"; any other value, including
			// null, only shows a toast.
			if (isActivity == null || !(isActivity.equals("1"))) {
				Toast.makeText(mContext, mContext.getString(R.string.weibo_unable_bind), Toast.LENGTH_LONG).show();
				return;
			}

			String sinaAddress = cooldata.getBindSinaAddress();
			// Both paths use request code 3. On OK, onActivityResult stores the returned "content"
			// as the bound address and saves it before redrawing.
			if (TextUtils.isEmpty(sinaAddress)) {
				Intent intent = new Intent(mContext, BindInfoActivity.class);
				intent.putExtra("content", this.cooldata.getUserName());
				intent.putExtra("type", 3);
				startActivityForResult(intent, 3);
			} else {
				Intent intent = new Intent(mContext, BindInfoDetailActivity.class);
				intent.putExtra("content", sinaAddress);
				intent.putExtra("type", 3);
				startActivityForResult(intent, 3);
			}
		} else {

			Intent intent = new Intent(mContext, PasswordSettingActivity.class);
			intent.putExtra("flag", "2");
			startActivity(intent);

		}

	}

	private void bindCompanyID() {

		String quickType = UserMgr.getUserMgr(mContext).getQuickLoginType();
		// Same three-way choice as bindEmail, with type 5 and the company id as content, and
		// request code 1.
		if (TextUtils.isEmpty(quickType) || "0".equals(quickType)) {
			String companyID = cooldata.getBindCompany();
			if (TextUtils.isEmpty(companyID)) {
				Intent intent = new Intent(mContext, BindInfoActivity.class);
				intent.putExtra("content", this.cooldata.getUserName());
				intent.putExtra("type", 5);
				startActivityForResult(intent, 1);

			} else {
				if (String.valueOf(1).equals(cooldata.isBindCompanyActivity())) {
					Intent intent = new Intent(mContext, BindInfoDetailActivity.class);
					intent.putExtra("content", companyID);
					intent.putExtra("type", 5);
					startActivityForResult(intent, 1);

				} else {
					Intent intent = new Intent(mContext, BindValidateCodeActivity.class);
					intent.putExtra("type", 5);
					intent.putExtra("content", companyID);
					startActivityForResult(intent, 1);
				}
			}
		} else {
			Intent intent = new Intent(mContext, PasswordSettingActivity.class);
			intent.putExtra("flag", "2");
			startActivity(intent);
		}
	}

	private void deviceManager() {
		AndroidDeviceInfo deviceinfo = AndroidDeviceInfo.getInstance(mContext);
		String mImei = deviceinfo.getImei();
		// Moves the entry whose IMEI matches this device to index 0. It does this by swapping
		// field values with entry 0, not by reordering the list, so [A, B, C] with this device C
		// becomes [C, B, A]. With no match, the list is left as it is.
		if (deviceList != null && deviceList.size() > 0) {
			for (int i = 0; i < deviceList.size(); i++) {
				if (deviceList.get(i).imei.equals(mImei)) {

					String device = deviceList.get(i).imei;
					String date = deviceList.get(i).bindDate;
					String deviceName = deviceList.get(i).deviceName;

					deviceList.get(i).imei = deviceList.get(0).imei;
					deviceList.get(i).bindDate = deviceList.get(0).bindDate;
					deviceList.get(i).deviceName = deviceList.get(0).deviceName;

					deviceList.get(0).imei = device;
					deviceList.get(0).bindDate = date;
					deviceList.get(0).deviceName = deviceName;
					break;
				}
			}
		}
		Intent intent = new Intent(this, DeviceListActivity.class);
		Bundle extras = new Bundle();
		extras.putString("serverId", cooldata.getServerId());
		extras.putParcelableArrayList("deviceslist", deviceList);
		intent.putExtras(extras);
		// The result comes back as REQUEST_UPDATE_DEVICES_MANAGER, which reloads the profile and
		// redraws via message 15.
		startActivityForResult(intent, REQUEST_UPDATE_DEVICES_MANAGER);
	}

	private void schoolInfo() {

		LayoutInflater factory = LayoutInflater.from(this);

		final View textEntryView = factory.inflate(R.layout.umgr_school_dialog_view_layout, null);

		final EditText editText = (EditText) textEntryView.findViewById(R.id.schooledit);

		AlertDialog.Builder builder = null;
		try{
			builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		}catch (NoSuchMethodError e) {
			builder = new AlertDialog.Builder(this);
		}	
		// The dialog is stored in modifySchoolInfoDlg, which requestData uses for the spinner's
		// context and responseResult dismisses on success.
		modifySchoolInfoDlg = builder.setTitle(getString(R.string.cooperation_school_title)).setView(textEntryView)
				.setPositiveButton(getString(R.string.ensure), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogIntterface, int which) {

						String school = editText.getText().toString().trim();
						Intent intent = new Intent();
						intent.putExtra(SCHOOL, school);
						mOperationCode = REQUEST_CODE_MODIFY_SCHOOL;
						requestData(REQUEST_CODE_MODIFY_SCHOOL, intent);

					}
				}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).create();

		editText.setText(cooldata.getUserData().strSchool);
		popUpDialog(modifySchoolInfoDlg);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				editText.requestFocus();
				InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(editText, 0);
			}
		}, 400);
	}

	private void editMoodInfo() {

		LayoutInflater factory = LayoutInflater.from(this);

		final View textEntryView = factory.inflate(R.layout.umgr_school_dialog_view_layout, null);

		final EditText editText = (EditText) textEntryView.findViewById(R.id.schooledit);
		final TextView toastView = (TextView) textEntryView.findViewById(R.id.texttoast);

		AlertDialog.Builder builder = null;
		try {
			AndroidDeviceInfo deviceinfo = AndroidDeviceInfo.getInstance(this);
			if (!TextUtils.isEmpty(deviceinfo.getDevicename()) && deviceinfo.getDevicename().contains("9970")) {
				builder = new AlertDialog.Builder(this);
			}else{
				builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
			}
		} catch (NoSuchMethodError e) {
			builder = new AlertDialog.Builder(this);
		}

		modifySchoolInfoDlg = builder.setTitle(getString(R.string.mody_sinature)).setView(textEntryView)
				.setPositiveButton(getString(R.string.ensure), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogIntterface, int which) {

						// The text is trimmed and may be empty. An empty mood is sent as is, and
						// the screen then shows the no-autograph text.
						String newMood = editText.getText().toString().trim();
						Intent intent = new Intent();
						intent.putExtra(MOOD, newMood);
						mOperationCode = REQUEST_CODE_MODIFY_MOOD;
						requestData(REQUEST_CODE_MODIFY_MOOD, intent);
					}
				}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).create();

		if (cooldata.getUserData() != null && cooldata.getUserData().strMood != null) {
			editText.setText(cooldata.getUserData().strMood);
		}

		// Mood text is capped at 64 characters as it is typed or pasted.
		editText.setFilters(new InputFilter[] { getEditTextInputFilter(64) });
		toastView.setText(getString(R.string.write_a_mood));
		editText.setHint(getString(R.string.input_your_sinature));
		popUpDialog(modifySchoolInfoDlg);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				editText.requestFocus();
				InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(editText, 0);
			}
		}, 400);
	}

	private void editNickNameInfo() {

		LayoutInflater factory = LayoutInflater.from(this);

		final View textEntryView = factory.inflate(R.layout.umgr_school_dialog_view_layout, null);

		final EditText editText = (EditText) textEntryView.findViewById(R.id.schooledit);
		final TextView toastView = (TextView) textEntryView.findViewById(R.id.texttoast);

		AlertDialog.Builder builder = null;
		try {
			AndroidDeviceInfo deviceinfo = AndroidDeviceInfo.getInstance(this);
			if (!TextUtils.isEmpty(deviceinfo.getDevicename()) && deviceinfo.getDevicename().contains("9970")) {
				builder = new AlertDialog.Builder(this);
			}else{
				builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
			}
		} catch (NoSuchMethodError e) {
			builder = new AlertDialog.Builder(this);
		}

		modifySchoolInfoDlg = builder.setTitle(getString(R.string.nickname2)).setView(textEntryView)
				.setPositiveButton(getString(R.string.ensure), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogIntterface, int which) {

						String nickName = editText.getText().toString().trim();
						// The order is: not empty, not all digits (MatchUtils.isNumber), then
						// MatchUtils.isNickNameValid. Only a name that passes all three is sent.
						if (TextUtils.isEmpty(nickName)) {
							Toast.makeText(CooperationPersonalInfoActivity.this, CooperationPersonalInfoActivity.this.getString(R.string.cooperation_nick_name_is_not_null),
									Toast.LENGTH_SHORT).show();
						} else if (MatchUtils.isNumber(nickName)) {
							Toast.makeText(CooperationPersonalInfoActivity.this,
									CooperationPersonalInfoActivity.this.getString(R.string.check_the_nickname_number), Toast.LENGTH_SHORT)
									.show();
						} else if (!MatchUtils.isNickNameValid(nickName)) {
							Toast.makeText(
									CooperationPersonalInfoActivity.this,
									CooperationPersonalInfoActivity.this
											.getString(R.string.please_check_the_nickname), Toast.LENGTH_SHORT)
									.show();
						} else {
							Intent intent = new Intent();
							intent.putExtra(NICKNAME, nickName);
							mOperationCode = REQUEST_CODE_MODIFY_NICKNAME;
							requestData(REQUEST_CODE_MODIFY_NICKNAME, intent);
						}
					}
				}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).create();

		if (cooldata.getUserData() != null && cooldata.getUserData().strNickname != null) {
			editText.setText(cooldata.getUserData().strNickname);
		}

		// Nickname text is capped at 32 characters; company text below is capped at 128.
		editText.setFilters(new InputFilter[] { getEditTextInputFilter(32) });
		toastView.setText(getString(R.string.please_set_your_nickname));
		editText.setHint(getString(R.string.cooperation_input_nickname));
		popUpDialog(modifySchoolInfoDlg);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				editText.requestFocus();
				InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(editText, 0);
			}
		}, 400);
	}

	private void commpanyInfo() {

		LayoutInflater factory = LayoutInflater.from(this);

		final View textEntryView = factory.inflate(R.layout.umgr_school_dialog_view_layout, null);

		final EditText editText = (EditText) textEntryView.findViewById(R.id.schooledit);
		final TextView toastView = (TextView) textEntryView.findViewById(R.id.texttoast);

		AlertDialog.Builder builder = null;
		try {
			AndroidDeviceInfo deviceinfo = AndroidDeviceInfo.getInstance(this);
			if (!TextUtils.isEmpty(deviceinfo.getDevicename()) && deviceinfo.getDevicename().contains("9970")) {
				builder = new AlertDialog.Builder(this);
			}else{
				builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
			}
		} catch (NoSuchMethodError e) {
			builder = new AlertDialog.Builder(this);
		}
		modifySchoolInfoDlg = builder.setTitle(getString(R.string.cooperation_commpany_title)).setView(textEntryView)
				.setPositiveButton(getString(R.string.ensure), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogIntterface, int which) {

						String commpany = editText.getText().toString().trim();
						Intent intent = new Intent();
						intent.putExtra(COMMPANY, commpany);
						mOperationCode = REQUEST_CODE_MODIFY_COMMPANY;
						requestData(REQUEST_CODE_MODIFY_COMMPANY, intent);
					}
				}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).create();

		editText.setFilters(new InputFilter[] { getEditTextInputFilter(128) });
		editText.setText(cooldata.getUserData().strCommpany);
		toastView.setText(getString(R.string.cooperation_commpany_message));
		editText.setHint(getString(R.string.cooperation_commpany_hint));
		popUpDialog(modifySchoolInfoDlg);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				editText.requestFocus();
				InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(editText, 0);
			}
		}, 400);
	}

	public InputFilter getEditTextInputFilter(int max) {
		// LengthFilter truncates input that would exceed max characters.
		return new InputFilter.LengthFilter(max);
	}

	private AlertDialog modifySchoolInfoDlg;

	/**
	 * Message codes for mHandler. They are separate from mSelfHanlder's codes, even where the
	 * numbers overlap.
	 */
	private final int MSG_GET_USER_SOCRE_INFO = 1;
	
	private final int MSG_REFRESH_USER_SCORE = 2;

	private final int MSG_UPLOAD_BG_SUCESS = 3;

	private final int MSG_GET_USER_BACKROUND_PIC = 4;

	private final int MSG_HIDE_PROGRESS = 5;

	private final int MSG_TOAST = 6;

	private File mHeaderFile;

	private File mHeaderBackgroundFile;

	private ImageView mBgImageView;

	/**
	 * Bitmap currently drawn as the header background. It is recycled only after the view stops
	 * using it.
	 */
	private Bitmap mBgBitmap;
	// main ui handler
	protected Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_GET_USER_SOCRE_INFO: {
				final String serverId = cooldata.getServerId();
				// The score request runs on a new thread. Its callback builds a map and posts
				// MSG_REFRESH_USER_SCORE, so the views are changed only in handleMessage.
				new Thread(new Runnable() {

					@Override
					public void run() {
						UserMgr.getUserMgr(mContext).getUserScoreInfo("0001", serverId, "0",
								new UserMgrCallback() {
									@Override
									public void actionGetUserScoreInfoResult(String message, String score,
											String title, boolean result) {
										if (result) {
											HashMap<String, String> map = new HashMap<String, String>();
											map.put("score", score);
											map.put("title", title);
											Message msg = mHandler.obtainMessage();
											msg.what = MSG_REFRESH_USER_SCORE;
											msg.obj = map;
											msg.sendToTarget();
										} else {
											// On failure, the same placeholder string is shown for
											// both score and title.
											HashMap<String, String> map = new HashMap<String, String>();
											map.put("score", getString(R.string.jion_group_notifi_message_null));
											map.put("title", getString(R.string.jion_group_notifi_message_null));
											Message msg = mHandler.obtainMessage();
											msg.what = MSG_REFRESH_USER_SCORE;
											msg.obj = map;
											msg.sendToTarget();
										}
									}
								});
					}
				}).start();
				break;
			}
			case MSG_REFRESH_USER_SCORE: {
				HashMap<String, String> map = (HashMap<String, String>) msg.obj;
				if (map != null) {
					String s = map.get("score");
					String title = map.get("title");
					mScoreText.setText(s);
					mUserTitle.setVisibility(View.VISIBLE);
					// The title text is the user_title prefix followed by the returned title.
					mUserTitle.setText(getString(R.string.user_title) + title);

				}
				break;
			}
			case MSG_UPLOAD_BG_SUCESS:
				// Shows the background saved by a crop: a thumbnail of mHeaderBackgroundFile, or
				// the bundled image if the file is missing or fails to decode. No upload happens
				// in this case.
				if (mBgImageView != null) {
					File file = new File(mHeaderBackgroundFile.getAbsolutePath());  
					Bitmap tmpBitmap = null;
					if (file != null && file.exists()) {
						tmpBitmap = BitmapUtils.getShareThumb(CooperationPersonalInfoActivity.this, mHeaderBackgroundFile.getAbsolutePath());
					} 
					if(tmpBitmap==null){
						tmpBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.umgr_person_info_top_bg);	
					}
					if (tmpBitmap != null && !tmpBitmap.isRecycled()) {
						tmpBitmap.setDensity((int)getResources().getDisplayMetrics().density);
						// The view's drawable is cleared before the old mBgBitmap is recycled, so
						// the view never draws a recycled bitmap.
						mBgImageView.setBackgroundDrawable(null);
						if (mBgBitmap != null && !mBgBitmap.isRecycled()) {
							BitmapUtils.recycle(mBgBitmap);
						}
						mBgImageView.setBackgroundDrawable(new BitmapDrawable(tmpBitmap));
						mBgBitmap = tmpBitmap;
					} else {
						mBgImageView.setBackgroundResource(R.drawable.umgr_person_info_top_bg);
					}
				}
				break;
			case MSG_GET_USER_BACKROUND_PIC:
				setBackgroundPhoto();
				break;
			case MSG_HIDE_PROGRESS:
				if(mProgressDialog != null && mProgressDialog.isShowing()){
					// hide() can throw IllegalArgumentException; it is caught and printed, so the
					// message loop continues.
					try{
						mProgressDialog.hide();
					}catch(IllegalArgumentException iae){
						iae.printStackTrace();
					}
				}
				break;
			case MSG_TOAST: {
				String toast = (String) msg.obj;
				if (!TextUtils.isEmpty(toast)) {
					Toast.makeText(CooperationPersonalInfoActivity.this, toast, Toast.LENGTH_SHORT).show();
				}
				break;
			}
			default:
				break;
			}
		}
	};

	@Override
	public void actionFinish(int req, int iCode, String retMsg) {
		
		// Requests 17, 18 and 25 redraw the binding rows on success. Request 21 is the head
		// upload: it hides the spinner in both outcomes and toasts the returned text, except that
		// an empty text on failure shows nothing.
		if (req == 18 || req == 17 || req == 25) {
			if (iCode == 0) {
				// refresh the bind content
				Message mesage = mSelfHanlder.obtainMessage();
				mesage.what = 4;
				mesage.sendToTarget();
			}
		// 21: upload head image
		} else if (req == 21) {
			if (iCode == 0) {
				if(mProgressDialog != null && mProgressDialog.isShowing()){
					try{
						mProgressDialog.hide();
					}catch(IllegalArgumentException iae){
						iae.printStackTrace();
					}
				}
				Toast.makeText(getBaseContext(), retMsg, Toast.LENGTH_LONG).show();
				Message mesage = mSelfHanlder.obtainMessage();
				mesage.what = 16;
				mesage.sendToTarget();
			} else {
				if(mProgressDialog != null && mProgressDialog.isShowing()){
					try{
						mProgressDialog.hide();
					}catch(IllegalArgumentException iae){
						iae.printStackTrace();
					}
				}
				if (!TextUtils.isEmpty(retMsg)) {
					Toast.makeText(getBaseContext(), retMsg, Toast.LENGTH_LONG).show();					
				}
			}
		} 

	}

	public String getActivity() {
		return null;
	}

	public String getActivityCode() {
		return null;
	}

	public String getActivityEx() {
		return null;
	}

	public String getActivityType() {
		return null;
	}

	public String getBindContent() {
		return null;
	}

	public String getLocalPath() {

		// This is the head image file set in onActivityResult just before request 21 is made with
		// this screen. It is null until a head image has been saved.
		if(mHeaderFile != null){
			return mHeaderFile.getAbsolutePath();
		}
		return null;
	}

	public String getNewPassWord() {

		return null;
	}

	public String getPassWord() {

		return null;
	}

	public String getRegisterType() {
		return null;
	}

	public String getSession() {

		return null;
	}

	public String getUserName() {

		// Both getters read the shared cooldata, so they reflect the last load() or loadEx().
		return this.cooldata.getUserName();
	}

	public CUserData getUserdata() {

		return this.cooldata.getUserData();
	}

	public String getVidateCode() {

		return null;
	}

	private class deviceListRunnable implements Runnable {

		public deviceListRunnable() {
		}

		public void run() {
			// Runs at background thread priority, because only the device count depends on it.
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			UserMgr.getUserMgr(getApplicationContext()).getDeviceList(cooldata.getServerId(),
					new UserMgrCallback() {

						public void actionGetUserBindDevices(ILoginUserInfo info) {
							if (info != null) {
								ArrayList<IDeviceInfo> devieceList = info.getUserBindDeviceInfos();
								// A null or empty reply leaves deviceList and the shown count
								// unchanged. Otherwise the list is cleared, refilled with state
								// "0" entries only, and message 1 shows its new size.
								if (devieceList != null && devieceList.size() > 0) {
									deviceList.clear();
									for (IDeviceInfo devicetemp : devieceList) {
										if("0".equals(devicetemp.state) ){
											deviceList.add(devicetemp);
										}
									}
									// show the device count
									Message messge = mSelfHanlder.obtainMessage();
									messge.what = 1;
									messge.sendToTarget();
								}
							}

						}
					});
		}
	}

	private void refreshBindContent() {
		// cooldata is reloaded first, so rows changed by a bind screen show the saved values.
		this.cooldata.load();
		String email = cooldata.getBindEmailAddreess();
		// A bound email or phone shows its value and a badge: "bind" when the activity flag is
		// "1", "unvalidated" otherwise. A bound weibo always shows "bind". An empty value shows
		// the unbind text and hides the badge.
		if (!TextUtils.isEmpty(email)) {
			isBindEmailTextView.setVisibility(View.VISIBLE);
			if ("1".equals(this.cooldata.isBindEmailActivity())) {
				isBindEmailTextView.setTextColor(getResources().getColor(R.color.bind_color));
				isBindEmailTextView.setText(R.string.bind);
			} else {
				isBindEmailTextView.setTextColor(getResources().getColor(R.color.unbind_color));
				isBindEmailTextView.setText(R.string.unvalidatex);
			}
			this.mBindEmail.setTextColor(getResources().getColor(R.color.bind_content_color));
			this.mBindEmail.setText(email);
		} else {
			isBindEmailTextView.setVisibility(View.GONE);
			this.mBindEmail.setTextColor(getResources().getColor(R.color.unbind_color));
			this.mBindEmail.setText(R.string.unbind);
		}

		String bindTel = cooldata.getBindMobileNumber();
		if (!TextUtils.isEmpty(bindTel)) {
			isBindTelphoneTextView.setVisibility(View.VISIBLE);
			if (String.valueOf(1).equals(cooldata.isBindMobileActivity())) {
				isBindTelphoneTextView.setTextColor(getResources().getColor(R.color.bind_color));
				isBindTelphoneTextView.setText(R.string.bind);
			} else {
				isBindTelphoneTextView.setTextColor(getResources().getColor(R.color.unbind_color));
				isBindTelphoneTextView.setText(R.string.unvalidatex);
			}
			this.mBindTel.setTextColor(getResources().getColor(R.color.bind_content_color));
			this.mBindTel.setText(bindTel);
		} else {
			isBindTelphoneTextView.setVisibility(View.GONE);
			this.mBindTel.setTextColor(getResources().getColor(R.color.unbind_color));
			this.mBindTel.setText(R.string.unbind);
		}

		String bindSinaWeibo = cooldata.getBindSinaAddress();
		if (!TextUtils.isEmpty(bindSinaWeibo)) {
			isBindSinaWeboTextView.setVisibility(View.VISIBLE);
			isBindSinaWeboTextView.setTextColor(getResources().getColor(R.color.bind_color));
			isBindSinaWeboTextView.setText(R.string.bind);
			this.mBindSinaWeibo.setTextColor(getResources().getColor(R.color.bind_content_color));
			this.mBindSinaWeibo.setText(bindSinaWeibo);
		} else {
			isBindSinaWeboTextView.setVisibility(View.GONE);
			this.mBindSinaWeibo.setTextColor(getResources().getColor(R.color.unbind_color));
			this.mBindSinaWeibo.setText(R.string.unbind);
		}
	}

	private void setPassword(final String password) {

		// One Message is obtained up front and sent exactly once, on whichever path runs; the
		// Bundle is attached only on failure.
		final Message msg = mSelfHanlder.obtainMessage();
		final Bundle b = new Bundle();
		// These are the same checks as the logout prompt's: empty gives message 9, under six
		// characters gives 10, a space gives 13. There is no upper length limit here.
		if (TextUtils.isEmpty(password)) {
			msg.what = 9;
			mSelfHanlder.sendMessage(msg);
		} else if (password.length() < 6) {
			msg.what = 10;
			mSelfHanlder.sendMessage(msg);
		} else if (password.contains(" ")) {
			msg.what = 13;
			mSelfHanlder.sendMessage(msg);
		} else {
			// Hides the keyboard for the focused view; any exception, such as having no focused
			// view, is ignored.
			try {
				InputMethodManager input = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (input != null) {
					input.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			} catch (Exception e) {

			}
			// The spinner is built once and reused by later attempts. It can be cancelled, unlike
			// the edit spinner.
			if (setProgressDialog == null) {
				setProgressDialog = new ProgressDialog(this);
				setProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				setProgressDialog.setMessage(mContext.getString(R.string.coolwin_new_password_progress_content));
				setProgressDialog.setIndeterminate(false);
				setProgressDialog.setCancelable(true);
			}
			setProgressDialog.show();
			AndroidCoolwindData coolwinData = AndroidCoolwindData.getInstance(mContext);
			coolwinData.load();
			String userId = coolwinData.getServerId();
			UserMgr.getUserMgr(mContext).setPassword(userId, password, new UserMgrCallback() {
				@Override
				public void actionSetPasswordResult(String message, boolean result) {
					super.actionSetPasswordResult(message, result);
					if (result) {
						msg.what = 11;
						// On success, the quick-login type becomes "0", so the next logout prompt
						// verifies the password instead of setting one. Message 11 then opens the
						// logout confirmation.
						UserMgr.getUserMgr(mContext).setQucikLoginType("0");
						mSelfHanlder.sendMessage(msg);
					} else {
						b.putString("Msg", UserManagerMsg.getInstance(mContext).getUserMsgByCode(message));
						msg.what = 12;
						msg.setData(b);
						mSelfHanlder.sendMessage(msg);
					}
				}
			});
		}
	}

	public void dispossDialog(int type, String showmsg) {
		// Type 1 cancels both logout dialogs and toasts a non-empty message. Any other type only
		// changes the text of deleteDialog, posted through mHandler so it runs on the UI thread.
		if (type == 1) {
			if (deleteDialog != null) {
				deleteDialog.cancel();
			}
			if (deletedlg != null) {
				deletedlg.cancel();
			}
			if (!TextUtils.isEmpty(showmsg)) {
				Toast.makeText(getBaseContext(), showmsg, Toast.LENGTH_LONG).show();
			}
		} else {
			mHandler.post(new ShowmsgRunable(showmsg));
		}
	}

	private class ShowmsgRunable implements Runnable {

		private String showmsg = null;

		public ShowmsgRunable(String msg) {
			showmsg = msg;
		}

		@Override
		public void run() {
			// A null message leaves the dialog text unchanged.
			if (showmsg != null) {
				if (deleteDialog != null) {
					deleteDialog.setMessage(showmsg);
				}
			}
		}
	}
	
	private void setHeadIcon(){
		if (cooldata != null && cooldata.getUserData() != null){

			// Loads cooldata's photo through the async loader, keyed by server id.
			// onImageLoadListener puts it in mImgHead without storing it as iconBitmap.
			String remotePath = cooldata.getPhoto();
			if (remotePath != null && remotePath!=null) {
				mAsyncImageLoader.put(this, 0, 0, remotePath,cooldata.getServerId(), onImageLoadListener);
			}
		}
	}
	
	private AsyncHeadImageLoader mAsyncImageLoader = new AsyncHeadImageLoader(); 


	AsyncHeadImageLoader.OnImageLoadListener onImageLoadListener = new AsyncHeadImageLoader.OnImageLoadListener() {

		@Override
		public void onImageLoad(Integer position, String url, Bitmap bitmap) {
			// Ignores a null or recycled bitmap. The view keeps its current image.
			if (mImgHead != null && bitmap != null && !bitmap.isRecycled()) {
				bitmap.setDensity((int)getResources().getDisplayMetrics().density);
				mImgHead.setImageBitmap(bitmap);
			}
		}

		@Override
		public void onImageLoad(String position, String url, Bitmap drawable) {
		}

	};
	
	AsyncHeadImageLoader.OnImageLoadListener onHeadImageLoadListener = new AsyncHeadImageLoader.OnImageLoadListener() {

		@Override
		public void onImageLoad(Integer position, String url, Bitmap bitmap) {
			// Same as onImageLoadListener, but it also records the bitmap as iconBitmap, so later
			// swaps and onDestroy recycle it, and it makes mImgHead visible.
			if (mImgHead != null && bitmap != null && !bitmap.isRecycled()) {
				bitmap.setDensity((int)getResources().getDisplayMetrics().density);
				mImgHead.setImageBitmap(bitmap);
				iconBitmap = bitmap;
				mImgHead.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onImageLoad(String position, String url, Bitmap drawable) {
		}

	};
	
	/**
	 * Mirrors onCreate: the logout callback registered there is removed here. The head bitmap is
	 * detached from the view before it is recycled. The progress dialogs that requests only hide
	 * are dismissed and cleared whether or not they are showing.
	 */
	protected void onDestroy() {
		super.onDestroy();
		if(mAsyncImageLoader != null){
			mAsyncImageLoader.destroyCache();
		}
		if(deleteDialog != null){
			deleteDialog.dismiss();
			deleteDialog = null;
		}
		if(mProgressDialog != null){
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		if(progressDialog != null){
			progressDialog.dismiss();
			progressDialog = null;
		}
		if(setProgressDialog != null){
			setProgressDialog.dismiss();
			setProgressDialog = null;
		}
		if(iconBitmap != null){
			if(mImgHead != null){
				mImgHead.setImageBitmap(null);
				mImgHead = null;
			}
			// recycle runs only after mImgHead has been cleared, when the view exists, so the view
			// is not left holding a recycled bitmap.
			iconBitmap.recycle();
			iconBitmap = null;
			
		}
		if (deviceList != null) {
			deviceList.clear();
		}
		CUserProxyListener.getIns().removeResultCallback( this.userProxyListener);
		
		AndroidUserInit.disPos();
		
		// quit pairs with the join in onCreate under the same name.
		CooperationProcessStatus.getInstance(this).quit("CooperationPersonalInfoActivity");
	}
	
	private ProgressDialog deleteDialog 	= null;
	
	/**
	 * The logout confirm dialog from popDeleteDialog. logout() dismisses it and clears the field;
	 * dispossDialog type 1 cancels it.
	 */
	private Dialog deletedlg = null;
	
	private void popDeleteDialog() {

		// The confirm dialog is reached only from the message 8 and 11 handlers, which build
		// deleteProgressDialog first. The reserve button runs logout; cancel only closes the
		// dialog.
		LayoutInflater factory = LayoutInflater.from(mContext.getApplicationContext());
		final View deletecoolwinView = factory.inflate(R.layout.umgr_delete_dialog_layout, null);
		AlertDialog.Builder builder = null;
		try{
			builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		}catch (NoSuchMethodError e) {
			builder = new AlertDialog.Builder(this);
		}
		deletedlg = builder.setTitle(mContext.getString(R.string.deletecoolwin)).setView(deletecoolwinView).create();
		// The buttons are looked up after show(). They belong to the inflated view passed to
		// setView, so they are found either way.
		deletedlg.show();

		Button reserverButton = (Button) deletecoolwinView.findViewById(R.id.reserve);
		reserverButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				logout();
			}
		});

		Button cancelButton = (Button) deletecoolwinView.findViewById(R.id.cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (deletedlg != null) {
					deletedlg.cancel();
				}
			}
		});

	}
	
	private void logout() {
		if (null != deletedlg) {
			deletedlg.dismiss();
			deletedlg = null;
		}
		// The callback is set before logout, so a failed logout comes back to responseResult type
		// 2. deleteProgressDialog was built by the handler that opened the confirm dialog.
		try {
			AndroidUserInit androidInit = AndroidUserInit.getInstance(mContext.getApplicationContext());
			androidInit.iCallback = this;
			deleteProgressDialog.show();
			androidInit.logout();

		} catch (Exception e) {
			e.getMessage();
		}
	}
	
	private void deleteCatchdata(Context context) {
		try {
			// Same clean-up as deleteCatchdata(), but using the given context, and exceptions are
			// dropped without logging.
			context.deleteDatabase("gallavio.db");
			context.deleteDatabase("historyrecord.db");
			context.deleteDatabase("coolcloudcoperation.db");
			context.deleteDatabase("cooperation.db");
			context.deleteDatabase("fileserver.db");
			context.deleteDatabase("Icm_Upgrade.db");
			AndroidCoolwindData coolwindata = AndroidCoolwindData.getInstance(context);
			coolwindata.reset();
		} catch (Exception e) {
		}
	}
	
	private final CUserResult userProxyListener = new CUserResult() {
		
		@Override
		public void onLogoutCallback(final Context context,String appCode) {
			
			// Marks sync as off in system settings and flags the store as logging out before any
			// local data is removed.
			Settings.System.putString(getContentResolver(), "android.sync.status", "0");
			
			AndroidCoolwindData.getInstance(CooperationPersonalInfoActivity.this).setLogOuting(true);	
			
			// Local clean-up order: web view caches, databases and the profile store, two
			// preference files, then the sync record file.
			deleteViewCacheData();
			
			deleteCatchdata();
			
			deleteLocaltionFile();
			
			deleteSyncRecordFile();
			
			SystemUtils.showNum(getApplicationContext(),0);
			
			// Three preference sets are cleared with commit, which writes them synchronously
			// before the process is ended below.
			SharedPreferences mHistorySettings = mContext
					.getSharedPreferences("coolwin_associate_history_first", 0);
			SharedPreferences.Editor mHistoryEditor = mHistorySettings.edit();
			mHistoryEditor.clear();
			mHistoryEditor.commit();
			SharedPreferences sp = mContext.getSharedPreferences("ShakeState", 0);
			SharedPreferences.Editor edit = sp.edit();
			edit.clear();
			edit.commit();
			SharedPreferences colorSettings = mContext.getSharedPreferences("colorsettings", 0);
			SharedPreferences.Editor colorSettingsEditor = colorSettings.edit();
			colorSettingsEditor.clear();
			colorSettingsEditor.commit();
			LogUtils.v("devuser", "logout success!");
			// Network-side logout and removal of the app's files happen before the UI steps, on
			// whatever thread delivered this callback.
			NetOperationImpl.getInstance().logout(mContext);
			
			FilePathUtils.delAllFileBy(CooperationPersonalInfoActivity.this);
		
			runOnUiThread(new Runnable() {
				// On the UI thread, in this order: dismiss the spinner, set RESULT_OK, finish, and
				// then end the process. Ending the process comes last, after the result and finish
				// have been issued.
				public void run() {
					if (null != deleteProgressDialog && (deleteProgressDialog.isShowing()) && !isFinishing()) {
						deleteProgressDialog.dismiss();
					}
					setResult(RESULT_OK );
					CooperationPersonalInfoActivity.this.finish();
					SystemUtils.finalkillApplicationProcess(context);
				}
			});

		}
		
		@Override
		public void onUserinfoChangeCallback(Context context, String appCode,
				HashMap<String, String> useinfo) {
			
		}
		
		@Override
		public void onLoginCallback(Context context, String appCode, int retcode,
				HashMap<String, String> useinfo) {
			
		}
	};
	
	/**
	 * Pager adapter over a fixed list of views. Each page's key object is the view itself.
	 */
	class MyPagerAdapter extends PagerAdapter {
		public List<View> mListViews;

		public MyPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		/**
		 * @see android.support.v4.view.PagerAdapter#destroyItem(android.view.View, int, java.lang.Object)
		 */
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mListViews.get(position));
		}

		/**
		 * @see android.support.v4.view.PagerAdapter#finishUpdate(android.view.View)
		 */
		public void finishUpdate(View container) {
		}

		/**
		 * @see android.support.v4.view.PagerAdapter#getCount()
		 */
		public int getCount() {
			return mListViews.size();
		}

		/**
		 * @see android.support.v4.view.PagerAdapter#instantiateItem(android.view.View, int)
		 */
		public Object instantiateItem(View container, int position) {
			 ((ViewPager) container).addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		/**
		 * @see android.support.v4.view.PagerAdapter#isViewFromObject(android.view.View, java.lang.Object)
		 */
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * @see android.support.v4.view.PagerAdapter#restoreState(android.os.Parcelable, java.lang.ClassLoader)
		 */
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		/**
		 * @see android.support.v4.view.PagerAdapter#saveState()
		 */
		public Parcelable saveState() {
			return null;
		}

		/**
		 * @see android.support.v4.view.PagerAdapter#startUpdate(android.view.View)
		 */
		public void startUpdate(View container) {
		}

	}
	
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_CANCELED and RESULT_OK are acted on. Cancelled email and phone bind screens
		// (codes 1 and 2) still redraw the binding rows.
		if (resultCode == RESULT_CANCELED) {
			// 1: bind email, 2: bind telephone
			if (requestCode == 1 || requestCode == 2) {
					refreshBindContent();
			}
		} else if (resultCode == RESULT_OK) {
			// 3: bind sina weibo
			if (requestCode == 3) {
				if (null != data) {
					// A missing intent skips the save, but the rows are still redrawn from
					// cooldata.
					String bindAddress = data.getStringExtra("content");
					cooldata.setBindSinaAddress(bindAddress);
					cooldata.save();
				}				
				refreshBindContent();
			} else if(requestCode == 1 || requestCode == 2) {
				refreshBindContent();
			} else if (requestCode == CHANGE_HEADER_1) {
				// Crops the camera photo to a square. Device names containing any of the listed
				// substrings get a 255-pixel crop returned inline as the "data" extra. Other
				// devices get 720 pixels written to cooperation_header_<serverId>.jpg in the head
				// folder.
				if (mCapture != null && mCapture.exists()) {
					Intent photoCameraIntent = new Intent("com.android.camera.action.CROP");
					photoCameraIntent.setDataAndType(Uri.fromFile(mCapture), "image/*");
					photoCameraIntent.putExtra("crop", true);
					photoCameraIntent.putExtra("aspectX", 1);
					photoCameraIntent.putExtra("aspectY", 1);
					photoCameraIntent.putExtra("scale", true);
					photoCameraIntent.putExtra("scaleUpIfNeeded", true);
					photoCameraIntent.putExtra("outputFormat", "JPEG");
					AndroidDeviceInfo deviceinfo = AndroidDeviceInfo.getInstance(this);
					if (!TextUtils.isEmpty(deviceinfo.getDevicename()) && (deviceinfo.getDevicename().contains("9070") ||
																deviceinfo.getDevicename().contains("5895") ||
																deviceinfo.getDevicename().contains("5879") ||
																deviceinfo.getDevicename().contains("7295"))) {
						photoCameraIntent.putExtra("outputX", 255);
						photoCameraIntent.putExtra("outputY", 255);
						photoCameraIntent.putExtra("return-data", true);
					} else {
						photoCameraIntent.putExtra("outputX", 720);
						photoCameraIntent.putExtra("outputY", 720);
						photoCameraIntent.putExtra("return-data", false);
						String headerName = HEARDER_HEAD_NAME + cooldata.getServerId() + ".jpg";
						String pictureDir = FilePathUtils.getHomeHeadSavePath(this);
						photoCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(pictureDir, headerName)));
					}
					startActivityForResult(photoCameraIntent, CHANGE_HEADER_2);
				}
			} else if (requestCode == REQUEST_CODE_ATTACH_IMAGE_FOR_HEADER) {
				// mCapture is cleared, so an earlier camera file is not cropped when the picked
				// image cannot be resolved to a path.
				mCapture = null;
				Uri originalUri = data.getData();
				if (originalUri != null) {
					// The picked URI is turned into a file path in two queries: first its _id,
					// then the _data column of that row in PicturesContentProvider's media table.
					// For example, _id 42 gives the where clause "_id=42".
					String[] proj = { "_id" };
					Cursor cursor = null;
					int dataId = -1;
					try {
						cursor = getContentResolver().query(originalUri, proj, null, null, null);
						if (cursor != null && cursor.moveToFirst()) {
							dataId = cursor.getInt(cursor.getColumnIndex("_id"));
						}
					} finally {
						if (cursor != null) {
							cursor.close();
						}
					}
					// dataId stays -1 when the first query returns no row, and then the second
					// query is skipped.
					if (dataId > 0) {
						StringBuffer whereClause = new StringBuffer();
						whereClause.append("_id").append("=").append(dataId);
						try {
							cursor = getContentResolver().query(PicturesContentProvider.MEDIA_PROVIDER_EXT_URI, null,
									whereClause.toString(), null, null);
							if (cursor != null && cursor.moveToFirst()) {
								String path = cursor.getString(cursor.getColumnIndex("_data"));
								if (!TextUtils.isEmpty(path)) {
									mCapture = new File(path);
								}
							}
						} finally {
							if (cursor != null) {
								cursor.close();
							}
						}
					}
					// The crop runs only when the resolved file exists, with the same per-device
					// sizes as the camera branch.
					if (mCapture != null && mCapture.exists()) {
						Intent photoCameraIntent = new Intent("com.android.camera.action.CROP");
						photoCameraIntent.setDataAndType(Uri.fromFile(mCapture), "image/*");
						photoCameraIntent.putExtra("crop", true);
						photoCameraIntent.putExtra("aspectX", 1);
						photoCameraIntent.putExtra("aspectY", 1);
						photoCameraIntent.putExtra("scale", true);
						photoCameraIntent.putExtra("scaleUpIfNeeded", true);
						photoCameraIntent.putExtra("outputFormat", "JPEG");
						AndroidDeviceInfo deviceinfo = AndroidDeviceInfo.getInstance(this);
						if (!TextUtils.isEmpty(deviceinfo.getDevicename()) && (deviceinfo.getDevicename().contains("9070") ||
																	deviceinfo.getDevicename().contains("5895") ||
																	deviceinfo.getDevicename().contains("5879") ||
																	deviceinfo.getDevicename().contains("7295"))) {
							photoCameraIntent.putExtra("outputX", 255);
							photoCameraIntent.putExtra("outputY", 255);
							photoCameraIntent.putExtra("return-data", true);
						} else {
							photoCameraIntent.putExtra("outputX", 720);
							photoCameraIntent.putExtra("outputY", 720);
							photoCameraIntent.putExtra("return-data", false);
							String headerName = HEARDER_HEAD_NAME + cooldata.getServerId() + ".jpg";
							String pictureDir = FilePathUtils.getHomeHeadSavePath(this);
							photoCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(pictureDir, headerName)));
						}
						startActivityForResult(photoCameraIntent, CHANGE_HEADER_2);
					}
				}
			} else if (requestCode == CHANGE_HEADER_2) {
				if (data != null) {
					// An inline bitmap is compressed into the head file. Without one, the crop is
					// taken to have written that file itself. Either way, mHeaderFile names
					// cooperation_header_<serverId>.jpg before request 21 is made.
					mProgressDialog.setMessage(getString(R.string.on_uploading_icon));
					if (!isFinishing()) {
						mProgressDialog.show();
					}
					Bitmap addr = (Bitmap) data.getParcelableExtra("data");
					String headerName = HEARDER_HEAD_NAME + cooldata.getServerId() + ".jpg";
					String pictureDir = FilePathUtils.getHomeHeadSavePath(this);
					if (addr != null) {
						try {
							CooperationSystemUtiles.saveFileCompress(addr, pictureDir, headerName);
							mHeaderFile = new File(pictureDir, headerName);
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else {
						mHeaderFile = new File(pictureDir, headerName);
					}
					// upload the head image
					CUserController loginCtroller = new CUserController(getApplicationContext());
					loginCtroller.allocHandler();
					loginCtroller.request(this, 21);
					// show the new head image
					Message message = mSelfHanlder.obtainMessage();
					message.what = 2;
					message.sendToTarget();
				}
			} else if (requestCode == REQUEST_UPDATE_DEVICES_MANAGER) {
				// Devices may have changed, so the profile is reloaded and message 15 redraws the
				// screen without a new network fetch.
				cooldata.loadEx();
				mSelfHanlder.sendEmptyMessage(15);
			} else if (requestCode == REQUEST_CODE_ATTACH_IMAGE_FOR_HEADER_BACKGROUND) {
				Uri originalUri = data.getData();
				AndroidDeviceInfo deviceinfo = AndroidDeviceInfo.getInstance(this);
				Intent photoCameraIntent = new Intent("com.android.camera.action.CROP");
				// The gallery URI is cropped directly, with aspect set equal to the output size,
				// so the crop box has the header's proportions.
				photoCameraIntent.setDataAndType(originalUri, "image/*");
				photoCameraIntent.putExtra("crop", true);
				photoCameraIntent.putExtra("scale", true);
				photoCameraIntent.putExtra("scaleUpIfNeeded", true);
				if (!TextUtils.isEmpty(deviceinfo.getDevicename()) && (deviceinfo.getDevicename().contains("9070") || 
															deviceinfo.getDevicename().contains("5895") ||
															deviceinfo.getDevicename().contains("5879")	||
															deviceinfo.getDevicename().contains("7295") ||
															deviceinfo.getDevicename().contains("5219"))) {
					// Listed devices get a smaller crop returned inline. For destWidth 540 at
					// density 3: 1080 / 3 = 360 wide and 180 + 144 = 324 high, and 360 × 324 =
					// 116640 is over 65025, so both are scaled by 0.8 to 288 × 259.
					float desw = (destWidth * 2) / 3;
					float desh = ((destWidth)/3) + 48 * getResources().getDisplayMetrics().density;
					if(desw*desh > 65025){
						desw = (float) (desw * 0.8);
						desh = (float) (desh * 0.8);
					}
					photoCameraIntent.putExtra("outputX", (int) desw);
					photoCameraIntent.putExtra("outputY", (int) desh);
					photoCameraIntent.putExtra("aspectX", (int) desw);
					photoCameraIntent.putExtra("aspectY", (int) desh);
					photoCameraIntent.putExtra("return-data", true);
				} else {
					// Other devices crop to the full display width by half the width plus 48 dp,
					// so destWidth 540 at density 3 gives 1080 × 684, written to the background
					// file.
					float desw = destWidth * 2;
					float desh = destWidth + 48 * getResources().getDisplayMetrics().density;
					photoCameraIntent.putExtra("outputX", (int) desw);
					photoCameraIntent.putExtra("outputY", (int) desh);
					photoCameraIntent.putExtra("aspectX", (int) desw);
					photoCameraIntent.putExtra("aspectY", (int) desh);
					photoCameraIntent.putExtra("return-data", false);

					/* 保存输出到文件 */
					String headerName = "cooperation_header_big_" + cooldata.getServerId() + ".jpg";
					String pictureDir = FilePathUtils.getHomeBackgroundFileSavePath(this);
					photoCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(pictureDir, headerName)));
				}
				startActivityForResult(photoCameraIntent, REQUEST_CODE_CROP_HEADER_BACKGROUND);
			} else if (requestCode == REQUEST_CODE_ATTACH_CAMERA_FOR_HEADER_BACKGROUND) {
				// Cropping happens only if the camera actually wrote the bak file; otherwise the
				// result is ignored.
				if (mHeaderBackgroundFile != null && mHeaderBackgroundFile.exists()) {
					AndroidDeviceInfo deviceinfo = AndroidDeviceInfo.getInstance(this);
					Intent photoCameraIntent = new Intent("com.android.camera.action.CROP");
					photoCameraIntent.setDataAndType(Uri.fromFile(mHeaderBackgroundFile), "image/*");
					photoCameraIntent.putExtra("crop", true);
					photoCameraIntent.putExtra("scale", true);
					photoCameraIntent.putExtra("scaleUpIfNeeded", true);
					if (!TextUtils.isEmpty(deviceinfo.getDevicename()) && (deviceinfo.getDevicename().contains("9070") || 
																deviceinfo.getDevicename().contains("5895") ||
																deviceinfo.getDevicename().contains("5879")	||
																deviceinfo.getDevicename().contains("7295") ||
																deviceinfo.getDevicename().contains("5219"))) {
						// Same small inline crop as the gallery branch; destWidth 360 at density 2
						// gives 240 × 216, whose product 51840 stays under 65025, so it is not
						// scaled.
						float desw = (destWidth * 2) / 3;
						float desh = ((destWidth)/3) + 48 * getResources().getDisplayMetrics().density;
						if(desw*desh > 65025){
							desw = (float) (desw * 0.8);
							desh = (float) (desh * 0.8);
						}
						photoCameraIntent.putExtra("outputX", (int) desw);
						photoCameraIntent.putExtra("outputY", (int) desh);
						photoCameraIntent.putExtra("aspectX", (int)desw);
						photoCameraIntent.putExtra("aspectY", (int)desh); 
						photoCameraIntent.putExtra("return-data", true);
					} else {
						// The crop box is the full screen width by half the width plus 48 dp, the
						// same box initBackImage gives the header, so 720 pixels at density 2 gives
						// 720 × 456. The crop writes to the same background file as the gallery path.
						float desw = destWidth * 2;
						float desh = destWidth + 48 * getResources().getDisplayMetrics().density;
						photoCameraIntent.putExtra("outputX", (int) desw);
						photoCameraIntent.putExtra("outputY", (int) desh);
						photoCameraIntent.putExtra("aspectX", (int)desw);
						photoCameraIntent.putExtra("aspectY", (int)desh); 
						photoCameraIntent.putExtra("return-data", false);

						/* 保存输出到文件 */
						String headerName = "cooperation_header_big_" + cooldata.getServerId() + ".jpg";
						String pictureDir = FilePathUtils.getHomeBackgroundFileSavePath(this);
						photoCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(pictureDir, headerName)));
					}
					startActivityForResult(photoCameraIntent, REQUEST_CODE_CROP_HEADER_BACKGROUND);
				}
			} else if (requestCode == REQUEST_CODE_CROP_HEADER_BACKGROUND) {
				// Same save-or-locate step as the head crop: an inline bitmap is compressed into
				// the file, otherwise the crop's own output file is used. MSG_UPLOAD_BG_SUCESS
				// then shows it.
				Bitmap addr = (Bitmap) data.getParcelableExtra("data");
				String headerName = "cooperation_header_big_" + cooldata.getServerId() + ".jpg";
				String pictureDir = FilePathUtils.getHomeBackgroundFileSavePath(this);
				if (addr != null) {
					try {
						CooperationSystemUtiles.saveFileCompress(addr, pictureDir, headerName);
						mHeaderBackgroundFile = new File(pictureDir, headerName);
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					mHeaderBackgroundFile = new File(pictureDir, headerName);
				}
				Message message = mHandler.obtainMessage();
				message.what = MSG_UPLOAD_BG_SUCESS;
				message.sendToTarget();
			}
		}
			
	}

	/**
	 * File names are this prefix plus the server id plus ".jpg".
	 */
	private String HEARDER_HEAD_NAME	=	"cooperation_header_";
	
	/**
	 * Background prefix. Cropped backgrounds end in "<serverId>.jpg", and raw camera shots end in
	 * "<serverId>bak.jpg".
	 */
	private final String HEARDER_BG_NAME = "cooperation_header_big_";
	
	/**
	 * Message codes: 0 head stream, 1 device count, 2 head file, 3 profile refresh, 4 binding
	 * refresh, 5 weibo lookup, 8 and 11 logout confirmation, 9, 10, 12 and 13 password-set
	 * messages, 15 initData(false). Other codes fall to default and do nothing.
	 */
	private Handler mSelfHanlder = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// head image stream loaded
			case 0:
				if (msg.obj != null) {
					InputStream in = (InputStream) msg.obj;
					if (in != null) {
						Bitmap temp = null;
						try {
							temp = BitmapUtils.decodeStream(in);
							if (temp != null) {
								if (iconBitmap != null && !iconBitmap.isRecycled()) {
									mImgHead.setImageBitmap(null);
									iconBitmap.recycle();
									iconBitmap = null;
								}
								iconBitmap = temp;
								if (iconBitmap != null && !iconBitmap.isRecycled()) {
									mImgHead.setImageBitmap(iconBitmap);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (temp != null) {
								try {
									if (!temp.isRecycled()) {
										temp.recycle();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
				break;
			// device list loaded
			case 1: {
				// Shows the number of bound devices whose state is "0", as filtered by
				// deviceListRunnable.
				int size = deviceList.size();
				mBindDeviceNum.setText(String.valueOf(size));
				break;
			}
			// show the new head image
			case 2:
				if (mHeaderFile != null) {
					// A failed decode keeps the current iconBitmap. The old bitmap is cleared from
					// the view and recycled only when a new one is ready.
					Bitmap tmpBitmap = BitmapUtils.getShareThumb(CooperationPersonalInfoActivity.this, mHeaderFile.getAbsolutePath());
					if (tmpBitmap != null) {
						if (iconBitmap != null && !iconBitmap.isRecycled()) {
							mImgHead.setImageBitmap(null);
							iconBitmap.recycle();
							iconBitmap = null;
						}
						iconBitmap = tmpBitmap;
					}
				}
				if (iconBitmap != null && !iconBitmap.isRecycled() && mImgHead != null) {
					mImgHead.setImageBitmap(iconBitmap);
				}
				break;
			// refresh the displayed user info
			case 3:
				// An empty nickname keeps the one already shown, and an empty birthday leaves the
				// birthday row as it was.
				cooldata.load();
				nickName = cooldata.getUserData().strNickname;
				if (!TextUtils.isEmpty(nickName)) {
					mNickName.setText(nickName);
					mItemNickName.setText(nickName);
				}
				mood = cooldata.getUserData().strMood;
				if (!TextUtils.isEmpty(mood)) {
					mMood.setText(mood);
				} else {
					mMood.setText(R.string.no_autograph);
				}
				sex = cooldata.getUserData().strSex;
				if ("1".equals(sex)) {
					mSex.setVisibility(View.VISIBLE);
					mSex.setText(getString(R.string.cooperation_man));
				} else if ("2".equals(sex)) {
					mSex.setVisibility(View.VISIBLE);
					mSex.setText(getString(R.string.cooperation_woman));
				} else {
					mSex.setVisibility(View.GONE);
				}
				birthday = cooldata.getUserData().strBirthday;
				if (!TextUtils.isEmpty(birthday)) {
					mBirthDay.setVisibility(View.VISIBLE);
					mBirthDay.setText(birthday);
				}
				break;
			// refresh the bind content
			case 4:
				refreshBindContent();
				break;
			// load the bound third party accounts
			case 5:
				UserMgr.getUserMgr(CooperationPersonalInfoActivity.this).getUserThirdAccount(
						cooldata.getServerId(), new UserMgrCallback() {

							@Override
							public void actionGetThirdAccountResult(String message,
									boolean result, ILoginUserInfo info) {
								if (result) {
									// The first third-party entry of type "0" supplies the bound
									// weibo name. If there is none, the address is cleared.
									// Message 4 then redraws; a failed lookup changes nothing.
									boolean isExist = false;
									if (info != null && info.getUerThirdInfos() != null) {
										for (IUserThirdInfo ui : info.getUerThirdInfos()) {
											if ("0".equals(ui.type)) {
												isExist = true;
												cooldata.setBindSinaAddress(ui.thirdUserName);
												break;
											}
										}
									}
									if (!isExist) {
										cooldata.setBindSinaAddress("");
									}
									Message messge = mSelfHanlder.obtainMessage();
									messge.what = 4;
									messge.sendToTarget();
								}
							}
						});
				break;
			// Message 8 falls through to 11. Both hide the set-password spinner, build
			// deleteProgressDialog and open the logout confirmation.
			case 8:
			// password set
			case 11:
				if (null != setProgressDialog
						&& setProgressDialog.isShowing()) {
					setProgressDialog.hide();
				}
				deleteProgressDialog = new ProgressDialog(CooperationPersonalInfoActivity.this);
				deleteProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				deleteProgressDialog.setMessage(mContext.getString(R.string.logout_sending));
				deleteProgressDialog.setIndeterminate(false);
				deleteProgressDialog.setCancelable(false);
				popDeleteDialog();
				break;
			case 9:
				Toast.makeText(mContext, mContext.getString(R.string.emptypassword), Toast.LENGTH_SHORT).show();
				break;
			case 10:
				Toast.makeText(mContext, mContext.getString(R.string.long_password_more_safe), Toast.LENGTH_SHORT).show();
				break;
			// setting the password failed
			case 12: {
				// Uses the server text stored under "Msg" when present, otherwise the generic
				// network failure text, then hides the spinner.
				String tipMsg = msg.getData().getString("Msg");
				if (!TextUtils.isEmpty(tipMsg)) {
					Toast.makeText(mContext, tipMsg, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mContext, mContext.getString(R.string.net_opeate_failed), Toast.LENGTH_SHORT).show();
				}
				if (null != setProgressDialog && setProgressDialog.isShowing()) {
					setProgressDialog.hide();
				}
				break;
			}
			case 13:
				Toast.makeText(mContext,
						mContext.getString(R.string.password_contain_blank),
						Toast.LENGTH_SHORT).show();
				break;
			// reload the user info
			case 15:
				// initData(false) redraws from cooldata without starting the network user-info
				// fetch again.
				initData(false);
				break;
			default:
				break;
			}
			
		}
	};
	
	/**
	 * Looks for cooperation_header_big_<serverId>.jpg in the background directory. A missing file or a failed decode
	 * shows the bundled background. A decoded file replaces and recycles the previous mBgBitmap
	 * the same way MSG_UPLOAD_BG_SUCESS does.
	 */
	private void setBackgroundPhoto() {

		String path =  FilePathUtils.getHomeBackgroundFileSavePath(getApplicationContext());
		File file = new File(path, HEARDER_BG_NAME + cooldata.getServerId() + ".jpg");
		Bitmap tmpBitmap = null;
		if (file != null && file.exists()) {
			// mHeaderBackgroundFile is set only when the file exists, so a later
			// MSG_UPLOAD_BG_SUCESS can find it.
			mHeaderBackgroundFile = file;
			// The whole file is decoded here, whereas MSG_UPLOAD_BG_SUCESS decodes a share
			// thumbnail of the same file.
			tmpBitmap = BitmapUtils.decodeFile(mHeaderBackgroundFile.getAbsolutePath());
		} 

		if (tmpBitmap != null && !tmpBitmap.isRecycled()) {
			tmpBitmap.setDensity((int)getResources().getDisplayMetrics().density);
			mBgImageView.setBackgroundDrawable(null);
			if (mBgBitmap != null && !mBgBitmap.isRecycled()) {
				BitmapUtils.recycle(mBgBitmap);
			}
			mBgImageView.setBackgroundDrawable(new BitmapDrawable(tmpBitmap));
			mBgBitmap = tmpBitmap;
		} else {
			mBgImageView.setBackgroundResource(R.drawable.umgr_person_info_top_bg);
		}
	}
	
}
