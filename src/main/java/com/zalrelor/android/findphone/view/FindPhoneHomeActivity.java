/*
 * Drives the find-phone home screen, which sends remote commands to the selected device and shows
 * its photo and operation-record counts. Clicks in onClick and dialog buttons send numbered
 * requests through sendFindPhoneReq. The results come back through the onFindPhone* and
 * onRccSwitchResult callbacks, which post messages to mHandler so that toasts, dialogs and
 * refreshes run on the handler's thread. The count fields and the first-callback flags are shared
 * between the result callbacks and refreshView, and onActivityResult resets them when the selected
 * device changes. Whether the guard is enabled is read from and written to HomeSyncController,
 * whose switch result decides whether the startup layout hides or the screen finishes.
 */
package com.zalrelor.android.findphone.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.coolwind.R;
import com.zalrelor.android.sync.biz.BitmapCache;
import com.zalrelor.android.sync.biz.SyncViewConst;
import com.zalrelor.android.sync.provider.preferences.UserConfigurePreferences;
import com.zalrelor.android.sync.provider.preferences.UserInfoPreferences;
import com.zalrelor.android.sync.view.biz.HomeSyncController;
import com.zalrelor.android.usermgr.activity.AndroidLoginScreen;
import com.gallavio.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Find phone function application main page.
 */
public class FindPhoneHomeActivity extends BaseFindPhoneActivity implements OnClickListener {	
	private static final String TAG = "FindPhoneHomeActivity";
	/** request code */
	private static final int ACTIVITY_REQ_DEVICE_LIST_VIEW = 0;
	/**
	 * Request codes passed to startActivityForResult; onActivityResult switches on them to decide
	 * which unread state to clear.
	 */
	private static final int ACTIVITY_REQ_OPERATERECORDS_VIEW = 1;
	private static final int ACTIVITY_REQ_PHOTOS_VIEW = 2;
	private static final int ACTIVITY_REQ_TRACE_VIEW = 3;
	/** Handler message */
	protected static final int HANDLER_MSG_RCC_SWITCHED_SUCCESS = 3;
	/**
	 * Handler codes start at 3 because codes 1 (show a toast of msg.obj) and 2 (refresh the view)
	 * are used as literals throughout this class.
	 */
	protected static final int HANDLER_MSG_RCC_SWITCHED_FAILED = 4;
	protected static final int HANDLER_MSG_SHOW_PROGRESS_DIALOG = 5;
	protected static final int HANDLER_MSG_SHOW_PROMPT_DIALOG = 6;
	protected static final int HANDLER_MSG_TRACEENABLE_RESULT = 7;
	protected UserConfigurePreferences userConfigure = null;
	
	/**
	 * True until the first count reply after a reset, which is taken as a baseline so that
	 * existing records and photos are not flagged as new; resetData sets all three back to true.
	 */
	boolean isFirstRecordsCallBack = true;
	boolean isFirstPhotosCallBack = true;
	boolean isFirstTraceCallBack = true;
	 /** guard status label name*/
    private String isFirstStartup = "isFindphoneFirstStartup";
    /**
     * Clear-data confirmation dialog; its buttons dismiss it through this field, and the confirm
     * button nulls it afterwards.
     */
    private Dialog deletedlg = null;
    /**
     * Cache that supplies the background bitmaps set in initBg; unInitBg releases everything it
     * holds.
     */
    private BitmapCache bc = new BitmapCache();
	/**
	 * Kept in a field so the button listeners built inside showValidDialog can dismiss the dialog
	 * they belong to.
	 */
	AlertDialog mPswValidDialog;
	
	/** title bar */
	private View mTopLayout;
	
	/** first start guard way */
	private Button mStartupButton;
	private View mStartupLayout;
	
	private Button mDeviceListButton;
	private TextView mDeviceNameTv;
	/** 
	 * first line operate 
	 */
	private View mReqTakePhotoLayout;
	private View mReqSendMsgLayout;
	/** 
	 * second line operate 
	 */
	private View mReqRingLayout;
	private View mReqEnterGuardLayout;
	/** 
	 * third line operate 
	 */
	private View mReqClearDataLayout;
	private View mReqOperateRecordLayout;
	private TextView mOperateRecordsCountTv;
	/**  
	 * guard photos list 
	 */
	private View mReqPhotoListLayout;
	private TextView mPhotoCountTv;
	/** 
	 * location trace 
	 */
	private View mReqLocationTraceLayout;
	private TextView mTraceCountTV;
	/** web management */
	private TextView mLoadWebTv;
	/** exit */
	private Button mCloseFindPhoneButton;
		
	/** guard photos list count */
	private int mPhotoCount;
	/** operate records count */
	private int mOperateRecordCount;
	/** unused */
	private int mLocationTraceCount;
	
	/** operate records un read icon */
	private ImageView mUnReadRecordsCautionIv;
	private ImageView mUnReadPhotoCautionIv;
	private ImageView mUnReadLocalTraceCautionIv;
	/** user id */
	private String mUserId;
	
	/**
	 * Set true in onResume and false in onPause; launchLocationTraceActivity starts nothing while
	 * this is false.
	 */
	private boolean isOnResume;
	/**
	 * Per-category new-item state set by count replies and cleared when the matching list screen
	 * returns; refreshView reads the unread state from HomeSyncController rather than these
	 * fields.
	 */
	private boolean isHaveNewRecords;
	private boolean isHaveNewPhotos;
	private boolean isHaveNewTrace;
	private boolean isNewRecordHaveTaken;
	private boolean isNewPhotosHaveTaken;
	private boolean isNewTraceHaveTaken;
	
    /*
     * Parameters sent with the send-message and enter-guard requests
     */
    Map<String, String> mSendData = new HashMap<String, String>();
	
	
	/**
	 * Public method : handle message
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every branch here runs on the handler's thread, which is why the result callbacks
			// post messages instead of touching views directly.
			switch (msg.what) {
			/** show a toast message for find phone operation is result */
			case 1:
				showToast((String)msg.obj);
				break;
			/** refresh the page */
			case 2:
				refreshView();
				break;
			case HANDLER_MSG_RCC_SWITCHED_SUCCESS:
				handleRccSwitchSuccess();
				break;
			case HANDLER_MSG_RCC_SWITCHED_FAILED:
				handleRccSwitchFailed();
				break;
			case HANDLER_MSG_SHOW_PROGRESS_DIALOG:
				showProgressDialog(FindPhoneHomeActivity.this, (String)msg.obj);
				break;
			case HANDLER_MSG_SHOW_PROMPT_DIALOG:
				popDeleteDialog();
				break;
			case HANDLER_MSG_TRACEENABLE_RESULT:
				// msg.obj holds the boxed trace status posted by onFindPhoneTraceEnableResult,
				// where 1 means tracing is enabled.
				int status = (Integer)msg.obj;
				handleTraceEnableStatus(status);
			default:
				break;
			}
		}
	};

	/**
	 * Public method : activity is create.
	 * 
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views must be bound before initData runs, because initData sets the startup layout's
		// visibility and ends in refreshView.
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.sync_findphone_home_layout);
		initView();
		initData();
	}
	
	/**
	 * Public method : find view by id
	 * 
	 */
	@Override
	public void initView() {
		// The title's left view acts as the back button; onClick finishes the activity whether or
		// not the user is logged in.
		backButton = findTitleLeftView();
		backButton.setOnClickListener(this);
		if (syncTitle == null) {
			syncTitle = (TextView) findTitleAbsMiddleView();
		}
		syncTitle.setText(getString(R.string.findphone_safe));
		
		mStartupLayout = findViewById(R.id.findphone_first_startup_layout);
		mTopLayout = findViewById(R.id.findphone_home_top_layout_id);
		mStartupButton = (Button) findViewById(R.id.findphone_startup_btn);
		mDeviceListButton = (Button) findViewById(R.id.find_phone_device_list_button);
		mDeviceNameTv = (TextView) findViewById(R.id.findphone_device_name_tv);
		/** guard operations */
		mReqTakePhotoLayout = (LinearLayout) findViewById(R.id.req_take_photo_layout);
		mReqSendMsgLayout = (LinearLayout) findViewById(R.id.req_send_text_layout);
		
		mReqRingLayout = (LinearLayout) findViewById(R.id.req_ringing_layout);
		mReqEnterGuardLayout = (LinearLayout) findViewById(R.id.req_lock_phone_layout);
		
		mReqClearDataLayout = (LinearLayout) findViewById(R.id.req_delete_data_layout);
		
		/** guard records */
		mReqOperateRecordLayout = findViewById(R.id.findphone_operate_records_layout);
		mOperateRecordsCountTv = (TextView) findViewById(R.id.req_guard_opration_record_count_tv);
		/** guard photos list */
		mReqPhotoListLayout = findViewById(R.id.findphone_photo_list_layout);
		mPhotoCountTv = (TextView) findViewById(R.id.req_guard_photo_list_count_tv);
		/** location trace */
		mReqLocationTraceLayout = findViewById(R.id.findphone_location_trace_layout);
		mTraceCountTV = (TextView) findViewById(R.id.req_guard_location_trace_count_tv);
		
		mLoadWebTv = (TextView) findViewById(R.id.findphone_home_load_web_tv);
		// Colours the part of the link text that runs from the first "c" through the last "m"
		// inclusive. For example, in a text "go to coolwind.com" the span would cover
		// "coolwind.com".
		String info = getString(R.string.findphone_load_coolwind_web);
		SpannableString ss = new SpannableString(
				getString(R.string.findphone_load_coolwind_web));
		ss.setSpan(new ForegroundColorSpan(Color.parseColor("#0096e0")), info
				.indexOf("c"), info.lastIndexOf("m") + 1,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mLoadWebTv.setText(ss);
		
		mCloseFindPhoneButton = (Button) findViewById(R.id.findphone_close_btn);
		
		mUnReadRecordsCautionIv = (ImageView) findViewById(R.id.unread_readcords_iv);
		mUnReadPhotoCautionIv = (ImageView) findViewById(R.id.unread_photo_iv);
		mUnReadLocalTraceCautionIv = (ImageView) findViewById(R.id.unread_location_trace_iv);
		
		mStartupLayout.setOnClickListener(this);
		mStartupButton.setOnClickListener(this);
		mDeviceListButton.setOnClickListener(this);
		mReqTakePhotoLayout.setOnClickListener(this);
		mReqSendMsgLayout.setOnClickListener(this);
		mReqRingLayout.setOnClickListener(this);
		mReqEnterGuardLayout.setOnClickListener(this);
		mReqClearDataLayout.setOnClickListener(this);
		mReqOperateRecordLayout.setOnClickListener(this);
		mReqPhotoListLayout.setOnClickListener(this);
		mReqLocationTraceLayout.setOnClickListener(this);
		mCloseFindPhoneButton.setOnClickListener(this);
		mLoadWebTv.setOnClickListener(this);
	}
	
	/**
	 * Public method : data init. <pre>
	 * 1. Request the shown photo and record counts.
	 * 2. Show the startup layout if the guard is not enabled.
	 * 3. On first use of the guard, sync the guard status.
	 * 4. Register the find phone callback and refresh the view.
	 * </pre>
	 */
	public void initData() {
		/** to carry out data resets */
		resetFindPhoneShownedData(-1);
		
		// Created here so that isFirstUseGuard and handleRccSwitchSuccess have a preferences
		// object to read and write the first-use flags.
		userConfigure = new UserConfigurePreferences(this, "userconfig");
		// The startup layout is visible only while the guard (location) is disabled;
		// handleRccSwitchSuccess hides it once enabling succeeds.
		boolean isOpened = HomeSyncController.getInstance(getApplicationContext()).isLocationEnabled();
		if (!isOpened) {
			mStartupLayout.setVisibility(View.VISIBLE);
		} else {
			mStartupLayout.setVisibility(View.GONE);
		}
		// The first-use flag defaults to true until a successful switch clears it. Until then, a
		// logged-in user's current enabled state is written back to the controller once.
		if (isLogin() && isFirstUseGuard()) {
			Log.info(TAG, "First use guard sync guard status");
			HomeSyncController.getInstance(getApplicationContext()).setLocationEnabled(isOpened);
		}
		// Registered after the count requests are sent, and unregistered under the same name in
		// onDestroy.
		registerCallback("find_phone");
		
		refreshView();
	}
	
	/**
     * init background
     */
	public void initBg() {
		// Backgrounds are set on each resume and removed in onDestroy through unInitBg, so the
		// bitmaps live only while the screen exists.
		setBackGround(mStartupLayout, R.drawable.sync_findphone_bg_startguard); 
        setBackGround(mTopLayout, R.drawable.sync_findphone_bg_gurad); 
	}
	
	/**
	 * Public method : clear data and BitmapCache object
	 */
	public void unInitBg() {
		// Detaches the drawables from the views before the cache releases the bitmaps they were
		// built from.
		mStartupLayout.setBackgroundDrawable(null);
		mTopLayout.setBackgroundDrawable(null);
		bc.releaseAll();
	}
	
	/**
	 * Public method : obtain is first openning.
	 * 
	 * @return if first openning return true, not return false.
	 */
	private boolean isFirstUseGuard() {
		// Builds the preferences object on demand so this check works even if initData has not yet
		// created it.
		if (userConfigure == null) {
			userConfigure = new UserConfigurePreferences(this, "userconfig");
		} 
		// A missing key counts as a first use.
		return	userConfigure.getBoolean("isFirstUseGuard", true);
	}
	
	/**
     * set background image
     * 
     * @param view
     * @param resId
     */
    public void setBackGround(View view, int resId) {
        // getBitmap returns a holder whose get() yields the bitmap. It is called twice, once to
        // test the holder for null and once to read from it.
        Bitmap bp = null;
        if (bc.getBitmap(getResources(), resId) != null) {
            bp = bc.getBitmap(getResources(), resId).get();
        }

        // When no bitmap is available, the view keeps its current background and only an error is
        // logged.
        if (bp != null) {
            BitmapDrawable bmpDraw = new BitmapDrawable(bp);
            view.setBackgroundDrawable(bmpDraw);
        } else {
            Log.error(TAG, "setBackGround bp = null");
        }
    }
   
	/**
	 * public method : activity is on resume.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Re-applies the backgrounds, which onDestroy removes through unInitBg.
		initBg();
		isOnResume = true;
	}
	
	/**
	 * public method : activity is on pause.
	 */
	@Override
	protected void onPause() {		
		super.onPause();
		isOnResume = false;
	}

	/**
	 * Public method : activity is destroy.
	 */
	@Override
	protected void onDestroy() {
		// Stores the currently selected device id in the controller before teardown, so the
		// selection made through the device list is kept.
		super.onDestroy();
		/** sync device id */
		HomeSyncController.getInstance(getApplicationContext()).setCurrOperateDeviceId(mDeviceId);
		/** Recycling background */
		unInitBg();
		/** unregister find phone callback */
        unregisterCallback("find_phone");
		// mSendData is nulled here, so no dialog may send a message or password after this point.
		if (mSendData != null) { 
			mSendData.clear();
			mSendData = null; 
		}
	}

	/**
	 * public method :widgets click listener.
	 * 
	 * @param view
	 */
	@Override
	public void onClick(View view) {
		// Only used by the logged-out branch to open the login screen.
		Intent intent = null;
		// A logged-in user gets every action. Otherwise only back and the web link work, and any
		// other click opens the login screen.
		if (isLogin()) {
			Map<String, String> params = new HashMap<String, String>();
			// A dialog is not a shortcut around the busy check: each remote command first checks
			// isSendingCmd, and a command already in progress only produces a toast.
			switch (view.getId()) {
			case R.id.common_title_left_img:
				finish();
			
				break;
				/** first startup guard */
			case R.id.findphone_startup_btn:
				startUpGuard();
				break;
			case R.id.find_phone_device_list_button:
				launchDeviceListActivity();
				break;
			/** take photo */
			case R.id.req_take_photo_layout:
				if (!isSendingCmd()) {
					sendFindPhoneReq(0, createReqData(null)); // 紧急拍照
				} else {
					showToast(getString(R.string.find_phone_is_sending_cmd));
				}
				break;
			/** input send message */
			case R.id.req_send_text_layout:
				if (!isSendingCmd()) {
					showValidDialog(getString(R.string.findphone_caution_entry),
							getString(R.string.findphone_please_entry_caution),
							1);
				} else {
					showToast(getString(R.string.find_phone_is_sending_cmd));
				}
				break;
			/** event of what is ring state */
			case R.id.req_ringing_layout:
				// Request type 2 rings the device; the busy flag for type 2 is set here and
				// cleared when onFindPhoneReqResult receives the type-2 reply.
				if (!isSendingCmd()) {
					sendFindPhoneReq(2, createReqData(null));
					setIsSendingCmd(2, true);
				} else {
					showToast(getString(R.string.find_phone_is_sending_cmd));
				}
				break;
			/** event of what is locking */
			case R.id.req_lock_phone_layout:
				// Type 3 opens the password input dialog; the request itself is sent from that
				// dialog's confirm button.
				if (!isSendingCmd()) {
					showValidDialog(getString(R.string.findphone_guard_psw_entry),
							getString(R.string.findphone_please_entry_guard_psw),
							3);
				} else {
					showToast(getString(R.string.find_phone_is_sending_cmd));
				}
				break;
			case R.id.req_delete_data_layout:
				// Clearing data needs two confirmations: the guard password first, then the prompt
				// shown by popDeleteDialog through the handler.
				if (!isSendingCmd()) {
					/* validate the password before showing the clear data prompt */
					showPasswordDialog(FindPhoneHomeActivity.this, new CheckPswCallback() {
						@Override
						public void onPasswordOk() {
							// The password callback may not run on the handler's thread, so the
							// prompt dialog is opened by posting a message.
							Message msg = mHandler.obtainMessage();
							msg.what = HANDLER_MSG_SHOW_PROMPT_DIALOG;
							msg.sendToTarget();
						}
						@Override
						public void onPasswordError() {
							Message msg = mHandler.obtainMessage();
							msg.what = 1;
							msg.obj = getString(R.string.pwderror);
							msg.sendToTarget();
						}

						@Override
						public void onPasswordCancel() {}
					});
				} else {
					showToast(getString(R.string.find_phone_is_sending_cmd));
				}
				break;
				/** close guard */
			case R.id.findphone_close_btn:
				// Closing the guard needs the password. After the switch is requested, the
				// progress dialog stays up until the switch result arrives.
				showPasswordDialog(FindPhoneHomeActivity.this, new CheckPswCallback() {
					@Override
					public void onPasswordOk() {
						// handleRccSwitchSuccess then sees location disabled and finishes the
						// screen; on failure, handleRccSwitchFailed shows the close-failed toast.
						HomeSyncController.getInstance(getApplicationContext()).setLocationEnabled(false);
						Message msg = mHandler.obtainMessage();
						msg.what = HANDLER_MSG_SHOW_PROGRESS_DIALOG;
						msg.obj = getString(R.string.find_phone_is_operating);
						msg.sendToTarget();
					}

					@Override
					public void onPasswordError() {
						Message msg = mHandler.obtainMessage();
						msg.what = 1;
						msg.obj = getString(R.string.pwderror);
						msg.sendToTarget();
					}

					@Override
					public void onPasswordCancel() {}
				});
				break;
			case R.id.findphone_home_load_web_tv:
				launchServerPage("location");
				break;
				/** operate records */
			case R.id.findphone_operate_records_layout:
				launchOperateRecordActivity();
				break;
				/** photo list */
			case R.id.findphone_photo_list_layout:
				launchPhotoHistoryActivity();
				break;
				/** pursuit trace */
			case R.id.findphone_location_trace_layout:
				// The progress dialog is hidden in onFindPhoneTraceEnableResult, which also
				// decides which trace screen to open.
				showProgressDialog(FindPhoneHomeActivity.this, getString(R.string.findphone_is_requesting_trace_status));
				/**
				 * 	request the trace enabled status, the result is handled
				 *  in onFindPhoneTraceEnableResult
				 */
				sendFindPhoneReq(13, createReqData(null));
				break;
			default:
				break;
			}
		}else {
			// Without a logged-in user, only these two actions are allowed.
			switch (view.getId()) {
			case R.id.common_title_left_img:
				finish();
				break;
			case R.id.findphone_home_load_web_tv:
				launchServerPage("location");
				break;
			default:
				// Any other control, including the command buttons, leads to the login screen.
				intent = new Intent(this, AndroidLoginScreen.class);
				startActivity(intent);
				break;
			}
		}
	}

	/**
	 * onFindPhoneTraceEnableResult
	 */
	@Override
	public void onFindPhoneTraceEnableResult(String deviceId, int status) {
		// The progress dialog shown before request 13 is hidden whatever the status or the device.
		hideProgressDialog();
		Log.info(TAG, "onFindPhoneTraceEnableResult deviceId is " + deviceId
				+ " status is " + status);
		/** store the enabled status of the local device */
		if (deviceId.equals(mDeviceInfo.getDeviceId())) {
			// This block writes only when the stored value differs: status 1 stores isEnableTrace
			// as true, and any other status stores false.
			UserConfigurePreferences userConfigurePreferences = new UserConfigurePreferences(
					getApplicationContext(), "userconfig");
			if (status == 1) {
				if (!userConfigurePreferences.getBoolean(
						"isEnableTrace", false)) {
					userConfigurePreferences.putBoolean(
							"isEnableTrace", true);
				}
			} else {
				if (userConfigurePreferences.getBoolean(
						"isEnableTrace", false)) {
					userConfigurePreferences.putBoolean(
							"isEnableTrace", false);
				}
			}
		}

		// Only a reply for the device currently shown on this screen opens a trace screen; replies
		// for other devices update the stored preference at most.
		if (deviceId.equals(mDeviceId)) {
			Log.info(TAG, "deviceId is equals mDeviceId");
			Message msg = mHandler.obtainMessage();
			msg.what = HANDLER_MSG_TRACEENABLE_RESULT;
			msg.obj = status;
			msg.sendToTarget();
		}
	}
	
	/**
	 * rcc switch success
	 */
	private void handleRccSwitchSuccess() {
		// The enabled state read after the switch tells which way it went: enabled means the guard
		// was started, disabled means it was closed.
		boolean isLocationEnabled = HomeSyncController.getInstance(getApplicationContext()).isLocationEnabled();
		hideProgressDialog();
		// Any successful switch clears the first-startup and first-use-guard flags in the user config.
		userConfigure.putBoolean(isFirstStartup, false);
		userConfigure.putBoolean("isFirstUseGuard", false);
		// After enabling, the startup layout is hidden; after disabling, the screen closes.
		if (isLocationEnabled) {
			if (mStartupLayout.getVisibility() == View.VISIBLE) {
				mStartupLayout.setVisibility(View.GONE);
			}
		} else {
			finish();
		}
		Log.error(TAG, "handleRccSwitchSuccess()");
	}
	
	/**
	 * rcc switch failed
	 */
	public void handleRccSwitchFailed() {
		// If location is still enabled, the failed switch was a close attempt, so the toast says
		// close failed; otherwise it says open failed.
		boolean isLocationEnabled = HomeSyncController.getInstance(getApplicationContext()).isLocationEnabled();
		hideProgressDialog();
		if (isLocationEnabled) {
			showToast(getString(R.string.find_phone_close_failed));
		} else {
			showToast(getString(R.string.find_phone_open_failed));
		}
		Log.error(TAG, "rcc Switch is failed isLocaled = " + isLocationEnabled);
	}

	/**
	 * handle trace enable status
	 */
	public void handleTraceEnableStatus(int status) {
		// Runs on the handler's thread after onFindPhoneTraceEnableResult; a status of 1 opens the
		// map, and any other value opens the trace launch screen.
		launchLocationTraceActivity(status);
	}
	
	/**
	 * refresh view
	 */
	public void refreshView() {
		// The name and id of the device this app runs on, compared with the device currently shown
		// on the screen.
		String localDeviceName = mDeviceInfo.getDeviceName();
		String localDeviceId = mDeviceInfo.getDeviceId();
		
		// When the shown device is the local one, the "me" suffix is appended. Because the suffix
		// is written back into mDeviceName, later refreshes no longer match the local name and do
		// not append it twice.
		if (mDeviceName.equals(localDeviceName) &&
				mDeviceId.equals(localDeviceId)) {
			mDeviceName = mDeviceName + "(" + getString(R.string.me) + ")" ;
		}
		mDeviceNameTv.setText(mDeviceName);
		// Counts are capped for display. For example, 99 shows as "99", while 100 or 150 shows as
		// "99+".
		if (mPhotoCount < 100) {
			mPhotoCountTv.setText(""+mPhotoCount);
		} else { 
			mPhotoCountTv.setText("99+");
		}
		if (mOperateRecordCount < 100) {
			mOperateRecordsCountTv.setText(""+mOperateRecordCount);
		} else { 
			mOperateRecordsCountTv.setText("99+");
		}
		
		// These locals shadow the fields of the same name. The icons follow the unread status
		// stored in HomeSyncController (1 records, 0 photos), which onFindPhoneReqResult sets and
		// onActivityResult clears.
		boolean isHaveNewRecords = HomeSyncController.getInstance(getApplicationContext()).isHaveRccUnread(mDeviceId, 
				1);
		boolean isHaveNewPhotos = HomeSyncController.getInstance(getApplicationContext()).isHaveRccUnread(mDeviceId, 
				0);
		HomeSyncController.getInstance(getApplicationContext()).isHaveRccUnread(mDeviceId, 
				2);
		
		// Visibility is changed only when it differs from the wanted state; the unread icons use
		// GONE, not INVISIBLE.
		if (isHaveNewRecords) {
			if (mUnReadRecordsCautionIv.getVisibility() != View.VISIBLE) {
				mUnReadRecordsCautionIv.setVisibility(View.VISIBLE);
			}
		} else {
			if (mUnReadRecordsCautionIv.getVisibility() == View.VISIBLE) {
				mUnReadRecordsCautionIv.setVisibility(View.GONE);
			}
		}
		if (isHaveNewPhotos) {
			if (mUnReadPhotoCautionIv.getVisibility() != View.VISIBLE) {
				mUnReadPhotoCautionIv.setVisibility(View.VISIBLE);
			}
		} else {
			if (mUnReadPhotoCautionIv.getVisibility() == View.VISIBLE) {
				mUnReadPhotoCautionIv.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * 	public method : launch devices list.
	 */
	private void launchDeviceListActivity() {
		// Passes the current device id so the list knows the current selection; the chosen name
		// and id come back in onActivityResult.
		Intent intent = new Intent(this, FindPhoneDeviceListActivity.class);
		intent.putExtra("currentDeviceId", mDeviceId);
		startActivityForResult(intent, ACTIVITY_REQ_DEVICE_LIST_VIEW);
	}
	
	/**
	 * public method : launch photo history.
	 */
	private void launchPhotoHistoryActivity() {
		// The current count goes with the intent; on return, onActivityResult clears the photo
		// unread state (category 0).
		Intent intent = new Intent(this, PhotoHistoryActivity.class);
		intent.putExtra("photoCount", mPhotoCount);
		startActivityForResult(intent, ACTIVITY_REQ_PHOTOS_VIEW);
	}
	/**
	 * public method : launch operate records.
	 */
	private void launchOperateRecordActivity() {
		// On return, onActivityResult clears the records unread state (category 1).
		Intent intent = new Intent(this, OperationRecordActivity.class);
		intent.putExtra("recordsCount", mOperateRecordCount);
		startActivityForResult(intent, ACTIVITY_REQ_OPERATERECORDS_VIEW);
	}
	/**
	 * public method : launch device location.
	 */
	private void launchLocationTraceActivity(int isEnable) {
		// Called from the handler after an asynchronous reply, so nothing is launched while the
		// screen is paused.
		if(isOnResume){
			if (1 == isEnable) {
				Intent intent = new Intent(this, BaiduMapActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, LaunchLocationTraceActivity.class);
				startActivity(intent);
			}
		}
	}
	
	/**
	 * method : startup guard
	 */
	public void startUpGuard() {
		// Only requests the switch; the progress dialog is hidden by handleRccSwitchSuccess or
		// handleRccSwitchFailed when onRccSwitchResult reports the outcome.
		HomeSyncController.getInstance(getApplicationContext()).setLocationEnabled(true);
		showProgressDialog(FindPhoneHomeActivity.this, getString(R.string.sync_location_starting));
	}	
	/**
	 * method : obtain current device id.
	 * 
	 * @return current device id.
	 */
	public String getDeviceId_2() {
		// Returns the id of the device this app runs on, taken from mDeviceInfo, not the selected
		// mDeviceId.
		return mDeviceInfo.getDeviceId();
	}
	
	/**
	 * public method : input dialog.
	 */
	public void showValidDialog(String title, String promptText, final int type) {
		// Type 1 asks for a message to send to the device (request 1), and type 3 asks for the
		// guard password (request 3). Any other type shows the password layout with no request on
		// confirm.
		LayoutInflater inflater = LayoutInflater.from(FindPhoneHomeActivity.this);
		
		View convertView = null;
		// The default confirm label; only the message dialog replaces it.
		String enSureText = getString(R.string.ensure);
		
		if (type == 1) {
			convertView = inflater.inflate(R.layout.sync_findphone_enter_sended_msg, null);
			enSureText = getString(R.string.findphone_send_msg_ensure);
		} else if (type == 3) {
			convertView = inflater.inflate(R.layout.sync_findphone_enterguard_psw_valid, null);
			TextView promptTv = (TextView) convertView.findViewById(R.id.findphone_dialog_prompt_tv);
			promptTv.setText(promptText);
		} else {
			convertView = inflater.inflate(R.layout.sync_findphone_enterguard_psw_valid, null);
		}
		
		// Both layouts must contain an EditText with this id, because the confirm listener reads
		// it for either type.
		final EditText inputEdit = (EditText) convertView.findViewById(R.id.enter_guard_psw_edit);
		
		// Walks up to the top-level parent activity so the dialog is built on the outermost
		// activity when this one is embedded in another.
		Activity parentContext = FindPhoneHomeActivity.this;
		while (parentContext.getParent() != null) {
		    parentContext = parentContext.getParent();
		}

		AlertDialog.Builder dilog;
		// The themed constructor exists from API 11 on. If it still throws, the plain builder is
		// used instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		    try {
		        dilog = new AlertDialog.Builder(parentContext, AlertDialog.THEME_HOLO_LIGHT);
		    } catch (Throwable e) {
		        dilog = new AlertDialog.Builder(parentContext);
		    }
		} else {
		    dilog = new AlertDialog.Builder(parentContext);
		}
		// The confirm, cancel and popUpDialog steps all act on the same dialog through
		// mPswValidDialog.
		mPswValidDialog = dilog.setTitle(title).setView(convertView)
				.setPositiveButton(enSureText, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						// An empty password only shows a toast and sends nothing; an empty message
						// falls back to the field's hint text.
						String text = inputEdit.getEditableText().toString();
						
						if (TextUtils.isEmpty(text)) {
							if (type == 3) {
								showToast(getString(R.string.emptypassword));
							}  else if (type == 1) {
								// The hint text is sent as the message, so the user can confirm a
								// default message without typing.
								text = inputEdit.getHint().toString();
								InputMethodManager imm = (InputMethodManager) FindPhoneHomeActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
								// The shared map is cleared before each put, so a request carries
								// only "Msg" or only "Psw", never both.
								mSendData.clear();
								mSendData.put("Msg", text);
								sendFindPhoneReq(1, createReqData(mSendData));
								if (mPswValidDialog.isShowing()) {mPswValidDialog.dismiss();}
							}
						} else {
							InputMethodManager imm = (InputMethodManager) FindPhoneHomeActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
							
							// For type 3, the entered password goes under "Psw" with request 3;
							// for type 1, the text goes under "Msg" with request 1.
							if (type == 3) {
								mSendData.clear();
								mSendData.put("Psw", text);
								sendFindPhoneReq(3, createReqData(mSendData));
							} else if (type == 1) {
								mSendData.clear();
								mSendData.put("Msg", text);
								sendFindPhoneReq(1, createReqData(mSendData));
							}
							if (mPswValidDialog.isShowing()) {mPswValidDialog.dismiss();}
						}
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Hides the keyboard before dismissing, so it does not stay open over the
						// home screen.
						InputMethodManager imm = (InputMethodManager) FindPhoneHomeActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
						if (mPswValidDialog.isShowing()) {mPswValidDialog.dismiss();}
					}
				}).create();
		popUpDialog(mPswValidDialog);
	}
	/**
	 * pop delete dialog.
	 */
	private void popDeleteDialog() {
		// Buttons are looked up in this inflated view, which becomes the dialog's content, so
		// listeners can be attached after show().
		View deleteCoolwinView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.sync_findphone_delete_data_prompt_layout, null);
		Builder builder = null;
		// The themed Builder constructor does not exist on older platforms, so calling it there
		// raises NoSuchMethodError and the plain builder is used.
		try {
			builder = new Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		} catch (NoSuchMethodError e) {
			builder = new Builder(this);
		}
		// Unlike the input dialog, this one is built on this activity itself, not on the top-level
		// parent.
		deletedlg = builder
				.setTitle(getString(R.string.findphone_type_clear_data))
				.setView(deleteCoolwinView)
				.create();
		
		if (!deletedlg.isShowing()) {deletedlg.show();} 
		/** confirm: send the clear data request */
		Button reserverButton = (Button) deleteCoolwinView.findViewById(R.id.reserve);
		reserverButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request 4 is the clear-data command; its reply arrives in onFindPhoneReqResult
				// under case 4.
				sendFindPhoneReq(4, createReqData(null));
				if (deletedlg != null) {
					deletedlg.dismiss();
			        deletedlg = null;
					}
			}
		}); 
		Button cancelButton = (Button) deleteCoolwinView.findViewById(R.id.cancel);
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel only closes the dialog and leaves the field set; a later popDeleteDialog
				// replaces it.
				if (deletedlg != null) {
					deletedlg.cancel();
				}
			}
		});
	}
	
	/**
	 * Called when the selected device changes, so the next count replies become the new device's
	 * baseline instead of being flagged as new.
	 */
	private void resetData() {
		isFirstRecordsCallBack = true;
		isFirstPhotosCallBack = true;
		isFirstTraceCallBack = true;
	}
	/**
     * handle the results of the launched pages
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	switch (requestCode) {
		// Reads the previous device id first, so a changed selection can be detected after the
		// extras are applied.
		case ACTIVITY_REQ_DEVICE_LIST_VIEW:
			String lastDeviceId = mDeviceId;
			// Each extra replaces the current value only when present, so a missing name or id
			// keeps the old one.
			if(resultCode == RESULT_OK && data != null){
				/** switch machine */
				if (data.getStringExtra("deviceName") != null) {
					mDeviceName = data.getStringExtra("deviceName");
				}
				if (data.getStringExtra("deviceId") != null) {
					mDeviceId = data.getStringExtra("deviceId");
				}
			}
			// The comparison ignores case; for example, going from "A1" to "a1" does not reset
			// anything or re-request counts.
			if(!lastDeviceId.equalsIgnoreCase(mDeviceId)){
				/*
				 * reset handledevice counter
				 */
				resetData();
				resetFindPhoneShownedData(-1); 
			}
			break;
		// Returning from a list clears both the local new flag and the controller's unread status
		// (1 records, 0 photos, 2 trace), so refreshView hides the icon.
		case ACTIVITY_REQ_OPERATERECORDS_VIEW:
			isHaveNewRecords = false;
			isNewRecordHaveTaken = true;
			HomeSyncController.getInstance(getApplicationContext()).setRccUnreadStatus(mDeviceId, 1, false);
			break;
		case ACTIVITY_REQ_PHOTOS_VIEW:
			isHaveNewPhotos = false;
			isNewPhotosHaveTaken = true;
			HomeSyncController.getInstance(getApplicationContext()).setRccUnreadStatus(mDeviceId, 0, false);
			break;
		case ACTIVITY_REQ_TRACE_VIEW:
			isHaveNewTrace = false;
			isNewTraceHaveTaken = true;
			HomeSyncController.getInstance(getApplicationContext()).setRccUnreadStatus(mDeviceId, 2, false);
			break;

		default:
			break;
		}
		// Every returning screen, including unknown request codes, ends in a refresh posted to the
		// handler.
		Message message = mHandler.obtainMessage();
    	message.what = 2;
    	message.sendToTarget();
    }
	
    /**
	 * public method : finish on the back key.
	 */
	@Override
	public boolean onKeyDown(int keyCode,android.view.KeyEvent event) {
		// Back finishes the activity, and the key is still passed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Public method : reset find phone shown data.
	 * @param type
	 * <pre>
	 *      not used; the photo count (8) and the operate record count (9)
	 *      are always requested.
	 * </pre>
	 */
	public void resetFindPhoneShownedData(int type) {
		// The type argument is ignored; both counts (8 photos, 9 records) are always requested,
		// and their replies arrive in onFindPhoneReqResult.
		if (HomeSyncController.getInstance(getApplicationContext()) != null) {
			sendFindPhoneReq(8, createReqData(null));
			sendFindPhoneReq(9, createReqData(null));
		}
	}
	
	/**
	 * event of rcc switch result
	 */
	@Override
	public void onRccSwitchResult(int result) {
		// Only SyncViewConst.RCC_RESULT_OK counts as success; any other result code goes to the
		// failure branch.
		Message msg = mHandler.obtainMessage();
		if (result == SyncViewConst.RCC_RESULT_OK) {
			msg.what = HANDLER_MSG_RCC_SWITCHED_SUCCESS;
		} else {
			msg.what = HANDLER_MSG_RCC_SWITCHED_FAILED;
		}
		msg.sendToTarget();
	}
	
	/**
	 * event of find phone req result
	 */
	
	@Override
	public void onFindPhoneReqResult(String result, int reqType) {
		// Results for types 0 to 4 clear that type's busy flag and post a toast (code 1). Count
		// results for 8 and 9 update the fields and post a refresh (code 2); other types post an
		// empty message.
		Message msg = mHandler.obtainMessage();
		String resMsgType = null;
		switch (reqType) {
		// The toast text joins the command's name with the success or failure suffix.
		case 0:
			setIsSendingCmd(0, false);
			msg.what = 1;
			resMsgType = getString(R.string.findphone_type_take_photo);
			// Only the reply "0" counts as sent; any other reply, for example "10", or a null result
			// counts as failed.
			if (result != null && result.equals("0")) {
				msg.obj = resMsgType + getString(R.string.findphone_msg_sended_success);
			} else {
				msg.obj = resMsgType + getString(R.string.findphone_msg_sended_failed);
			}
			break;
		case 1:
			setIsSendingCmd(1, false);
			msg.what = 1;
			resMsgType = getString(R.string.findphone_type_send_msg);
			if (result != null && result.equals("0")) {
				msg.obj = resMsgType + getString(R.string.findphone_msg_sended_success);
			} else {
				msg.obj = resMsgType + getString(R.string.findphone_msg_sended_failed);
			}
			break;
		case 2:
			setIsSendingCmd(2, false);
			msg.what = 1;
			resMsgType = getString(R.string.findphone_type_ring);
			if (result != null && result.equals("0")) {
				msg.obj = resMsgType + getString(R.string.findphone_msg_sended_success);
			} else {
				msg.obj = resMsgType + getString(R.string.findphone_msg_sended_failed);
			}
			break;
		case 3:
			setIsSendingCmd(3, false);
			msg.what = 1;
			resMsgType = getString(R.string.findphone_type_enter_guard);
			if (result != null && result.equals("0")) {
				msg.obj = resMsgType + getString(R.string.findphone_msg_sended_success);
			} else {
				msg.obj = resMsgType + getString(R.string.findphone_msg_sended_failed);
			}
			break;
		case 4:
			setIsSendingCmd(4, false);
			msg.what = 1;
			resMsgType = getString(R.string.findphone_type_clear_data);
			if (result != null && result.equals("0")) {
				msg.obj = resMsgType + getString(R.string.findphone_msg_sended_success);
			} else {
				msg.obj = resMsgType + getString(R.string.findphone_msg_sended_failed);
			}
			break;
		// Photo count. After a reset, the first reply is only a baseline; a later larger count
		// marks photos unread. For example, a baseline of 5 then a reply of 7 sets category 0
		// unread in the controller.
		case 8:
			msg.what = 2;
			// A null or empty reply resets the count to 0 and clears the new flag.
			if (result != null && !TextUtils.isEmpty(result)) {
				int lastCount = mPhotoCount;
				mPhotoCount = Integer.parseInt(result);
				if (isFirstPhotosCallBack) {
					isFirstPhotosCallBack = false;
					isHaveNewPhotos = false;
				} else if (mPhotoCount > lastCount) {
					// Stores unread in the controller, which is what refreshView reads for the
					// icon; isNewPhotosHaveTaken is cleared so an equal or lower count later keeps
					// the flag.
					isHaveNewPhotos = true;
					HomeSyncController.getInstance(getApplicationContext()).setRccUnreadStatus(mDeviceId, 0, true);
					isNewPhotosHaveTaken = false;
				} else if (isNewPhotosHaveTaken) {
					isHaveNewPhotos = false;
				}
			} else {
				// An empty reply also does not count as a baseline: isFirstPhotosCallBack stays as
				// it was.
				mPhotoCount = 0;
				isHaveNewPhotos = false;
			}
			break;
		case 9:
			// Operation-record count, handled like case 8 but with category 1 in the controller.
			msg.what = 2;
			// Same rules as the photo count: first reply after a reset is the baseline, growth
			// marks unread, and an empty reply gives 0.
			if (result != null && !TextUtils.isEmpty(result)) {
				int lastCount = mOperateRecordCount;
				mOperateRecordCount = Integer.parseInt(result);
				if (isFirstRecordsCallBack) {
					isFirstRecordsCallBack = false;
					isHaveNewRecords = false;
				} else if (mOperateRecordCount > lastCount) {
					// Marks records unread in the controller, so refreshView shows the records
					// icon until OperationRecordActivity returns.
					HomeSyncController.getInstance(getApplicationContext()).setRccUnreadStatus(mDeviceId, 1, true);
					isHaveNewRecords = true;
					isNewRecordHaveTaken = false;
				} else if (isNewRecordHaveTaken) {
					isHaveNewRecords = false;
				}
			} else {
				mOperateRecordCount = 0;
				isHaveNewRecords = false;
			}
			break;
		default:
			break;
		}
		// Sent for every reqType, so even an unknown type delivers a message with what = 0, which
		// the handler ignores.
		msg.sendToTarget();
	}
	
	/**
	 * event of find phone pull result
	 */
	@Override
	public void onFindPhoneNewResult(String deviceId, int resultType) {
		// Any pull notification re-requests both counts; resultType is passed through but
		// resetFindPhoneShownedData ignores it, and deviceId is not used.
		resetFindPhoneShownedData(resultType);
	}
	
	/**
	 * method : obtain boolean is login
	 * @return boolean
	 */
	private boolean isLogin() {
		// The server id is read from preferences only while the cached id is empty; once found it
		// is reused without reading again.
		if (TextUtils.isEmpty(mUserId)) {
			mUserId = new UserInfoPreferences(mContext,
					"userinfo").getString(
					"serverId", "");
		}
		// A null or empty server id means not logged in.
		return !(mUserId == null || mUserId.equals(""));
	}
}
