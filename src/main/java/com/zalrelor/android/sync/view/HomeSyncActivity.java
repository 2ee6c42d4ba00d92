/*
 * Drives the home screen for contact sync: a round sync button, a wave view, stacked color layers
 * and local and cloud contact counts. Sync callbacks from the SyncCallback interface, registered
 * through the HomeSyncController singleton, pack their data into Messages for mHandler, whose
 * switch updates the views on the activity's thread. mCurentProgress is the shared state: -1 means
 * idle and 0 to 100 means a sync is being drawn. isSynchroning reads it to gate strategy changes,
 * recoloring, guides and new syncs. A sync is drawn as two phases: "cgroup" fills 0 to 30 and
 * "contacts" fills 30 to 100, and it ends with a strategy refresh (sync, backup or recovery)
 * chosen from the counts. SharedPreferences keep the one-time guide, dialog and lottery flags.
 */
package com.zalrelor.android.sync.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.coolwind.R;
import com.gallavio.sync.SyncListener;
import com.zalrelor.android.pil.impl.DeviceInfoImpl;
import com.zalrelor.android.sync.analytic.biz.AddStatistics;
import com.zalrelor.android.sync.biz.BitmapCache;
import com.zalrelor.android.sync.biz.SyncDataNum;
import com.zalrelor.android.sync.biz.SyncViewConst;
import com.zalrelor.android.client.aidl.SyncSourceSnapshot;
import com.zalrelor.android.sync.http.HttpFileResponse;
import com.zalrelor.android.network.http.HttpFileTransport;
import com.zalrelor.android.sync.provider.preferences.UserInfoPreferences;
import com.zalrelor.android.common.utils.CDataDefine;
import com.zalrelor.android.sync.view.biz.HomeSyncController;
import com.zalrelor.android.sync.view.interfaces.SyncCallback;
import com.zalrelor.android.usermgr.activity.AndroidLoginScreen;
import com.miraro.slavesdk.PushManager;
import com.gallavio.sync.source.pim.contact.ContactManager;
import com.gallavio.util.Log;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.zenlalio.sns.lottery.protocol.opreation.LotteryOpreate;
import com.zenlalio.sns.lottery.protocol.repost.GetLotteryInfoRep;
import com.zenlalio.sns.lottery.protocol.request.GetLotteryInfoReq;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;

/**
 * this is main sync view define
 */
public class HomeSyncActivity extends BaseSyncActivity implements View.OnClickListener, Animation.AnimationListener, SyncCallback {
	private final String TAG = "HomeSyncActivity";
	//the addStatistics records the home sync activity's pv information
	AddStatistics addStatistics;
	public final String FROM_KEY = "from";
	public final String FROM_VALUE_FLIP = "flip";
	private final String DATE_FORMAT_STR = "yyyy/MM/dd HH:mm";
	/**
	 * Time of the last finished sync shown in the header. setSyncTime stores it whenever it
	 * formats a non-zero end time, and idle redraws pass it back so the date survives strategy
	 * refreshes.
	 */
	private long lastSyncTime = 0L;
	/**
	 * Sixty seconds in milliseconds. onResume asks for fresh counts only when syncDataTime is
	 * older than this; otherwise it reloads local counts.
	 */
	private final int MAX_INIT_NUM_TIME = 60 * 1000;

	/**
	 * What codes handled by mHandler. Each sender packs msg.obj as an Object array, and the
	 * matching case checks its length before casting, so an array of the wrong size is skipped.
	 */
	private final int MSG_BEGIN_SYNC = 0;
	private final int MSG_END_SYNC = 1;
	private final int MSG_PROGRESS_SYNC = 2;
	private final int MSG_SET_STRATEGY = 3;
	private final int MSG_INIT_SYNC_SOURCE = 4;
	private final int MSG_SET_RCC_SWITCH = 5;
	private final int MSG_SET_MORE_DOT = 6;
	private final int MSG_SET_CLIENT_CHANGED_DATA = 7;
	private final int MSG_SET_SERVER_CHANGED_DATA = 8;
	private final int MSG_ATTACHMENT_SYNC = 10;
	private final int MSG_SHOW_GAUID_BTN = 11;
	private final int MSG_LOTTERY = 12;
	/**
	 * SharedPreferences file shared by the guide counters, the share-dialog flag and the
	 * per-activity lottery flags.
	 */
	private final String PRE_APPLICATION_INFO = "pre_application_info";
	private final String PRE_SHARE_BTN_FLAG = "pre_share_btn_flag";
	private final String PRE_SHARE_DIALOG_FLAG = "pre_share_dialog_flag";
	private final String PRE_GUARD_BTN_FLAG = "pre_guard_btn_flag";
	private final String PRE_SYNC_BTN_FLAG = "pre_sync_btn_flag";
	
	/**
	 * Duration in milliseconds of each fade step in the color cycle built by startAlphaAnimation.
	 */
	private final int MAX_ANIMATION_TIME = 2500;

	/**
	 * Stacked color layers behind the progress circle. Only mImageBg1 gets a drawable below the
	 * isBigThanHneyComb threshold, and the ObjectAnimator fades change their alpha.
	 */
	private ImageView mImageBg0;
	private ImageView mImageBg1;
	private ImageView mImageBg2;
	private ImageView mImageBg3;
	private ImageView mImageBg4;
	private AnimatorSet mAnimatorSet;
	private BillowView mBillowView;
	private ImageView mLightImage;
	private TextView lastSyncTimeText;
	private Drawable mArrowDrawable;
	private TextView clientNumText;
	private TextView serverNumText;
	private ImageView moreViewRedDot;
	private TextView progressText;
	private View mProgressView;
	private TextView progressSymbolText;
	private View mBottomView;
	private ImageView locationImage;
	private View rccUnreadCautionlayout;
	private ScaleAnimation mToLargeAnimation;
	private ScaleAnimation mToSmallAnimation;
	private Button mLocalChangeBtn;
	private Button mServerChangeBtn;
	private ImageView mGaurdGuidView;
	private ImageView mSyncGuidView;
	/**
	 * Guide count written by the worker thread in showGuid; once it is 5 or more, later onResume
	 * calls skip that thread.
	 */
	private int mCount;
	private BitmapCache bc = new BitmapCache();

	/**
	 * Latest counts delivered by the controller. It stays null until the first count callback, and
	 * several handler cases and startMoreActivity skip their count work while it is null.
	 */
	private SyncDataNum mSyncDataNum;
	/**
	 * Whether a contacts phase follows the group phase, read when the group phase starts and ends.
	 * When false, the group phase alone fills the circle to 100.
	 */
	private boolean isSyncContact;
	/**
	 * When the last sync ended. onSyncDataNumLocal compares it against 5000 ms to decide whether a
	 * count refresh may recolor the layers.
	 */
	private long mSyncEndTime;

	private String mUserId;

	/**
	 * When onResume last requested server counts. It starts at 0, so the first resume always asks
	 * the server.
	 */
	private long syncDataTime;
	/**
	 * Set by onRedDotHomeScreen and cleared by onBeginSync. While true, setSyncTime shows the
	 * reminder text instead of a time and makes the header unclickable.
	 */
	private boolean contactRedDot;
	/**
	 * Shared progress counter and sync state: -1 is idle, 0 to 100 is syncing. The tick loops stop
	 * one past their target, so reaching 100 leaves 101 and isSynchroning turns false. Example:
	 * ticking from 98 to a target of 100 posts 99, 100, 100 and stops at 101.
	 */
	private long mCurentProgress = -1L;

	/**
	 * Built with no explicit Looper, so handleMessage runs on the thread that created the
	 * activity. The callbacks below route their view updates through it as messages.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_BEGIN_SYNC:
				// Switches the header to the in-progress wording before the circle is redrawn.
				setSyncTime(1, 0L);
				Object[] obs = (Object[]) msg.obj;
				if (obs != null && obs.length == 2) {
					String sourceName = (String) obs[0];
					Long progress = (Long) obs[1];
					// changeAnimation chooses between progress drawing and the idle state by
					// isSynchroning, not by this message.
					changeAnimation(sourceName, progress, null);
				}
				break;
			case MSG_END_SYNC:
				Object[] eobs = (Object[]) msg.obj;
				if (eobs != null && eobs.length == 2) {
					String source = (String) eobs[0];
					long timeMills = (Long) eobs[1];
					// arg1 carries the sync result and the second element carries the end time in
					// milliseconds.
					setEndSyncView(source, msg.arg1, timeMills);
				}
				break;
			case MSG_PROGRESS_SYNC:
				Object[] pObs = (Object[]) msg.obj;
				if (pObs != null && pObs.length == 2) {
					String sourceName = (String) pObs[0];
					Long progress = (Long) pObs[1];
					setSyncProgress(progress, sourceName, "");
				}
				break;
			case MSG_SET_STRATEGY:
				if (mSyncDataNum != null) {
					// arg1 becomes setStrategy's called value: 2 allows a layer recolor, 1
					// refreshes text only.
					setStrategy(mSyncDataNum, msg.arg1);
				}
				break;
			case MSG_INIT_SYNC_SOURCE:
				Object[] intObs = (Object[]) msg.obj;
				if (intObs != null && intObs.length == 4) {
					String sourceName = (String) intObs[0];
					long time = (Long) intObs[1];
					Long progress = (Long) intObs[2];
					boolean isShowProgress = (Boolean) intObs[3];
					// The fourth element is true only when the snapshot had progress above 0. Then
					// the circle resumes drawing; otherwise the header shows the idle text for the
					// stored time.
					if (isShowProgress) {
						changeAnimation(sourceName, progress, null);
						setSyncTime(1, time);
					} else {
						setSyncTime(0, time);
					}
				}
				break;
			case MSG_SET_RCC_SWITCH:
				setFindSwitch();
				break;
			case MSG_SET_MORE_DOT:
				if (mSyncDataNum != null) {
					// The called value 3 refreshes counts and text without recoloring. arg2 is the
					// flag for the more-menu dot.
					setStrategy(mSyncDataNum, 3);
				}
				setMoreDot(msg.arg2);
				break;
			case MSG_SET_CLIENT_CHANGED_DATA:
				if (msg.obj != null) {
					// obj arrives already padded by convertNum in onClientDataChanged; a null obj
					// hides the count.
					clientNumText.setText((String) msg.obj);
					clientNumText.setVisibility(View.VISIBLE);
				} else {
					clientNumText.setVisibility(View.GONE);
				}
				break;
			case MSG_SET_SERVER_CHANGED_DATA:
				if (msg.obj != null) {
					serverNumText.setText("" + msg.obj);
					serverNumText.setVisibility(View.VISIBLE);
				} else {
					serverNumText.setVisibility(View.GONE);
				}
				break;
			case MSG_ATTACHMENT_SYNC:
				Object[] attObs = (Object[]) msg.obj;
				if (attObs != null && attObs.length == 2) {
					String sourceName = (String) attObs[0];
					Long progress = (Long) attObs[1];
					// Same drawing as a progress tick, but the header shows the photo-processing
					// text.
					setSyncProgress(progress, sourceName, getString(R.string.processing_contact_photo));
				}
				break;
			case MSG_SHOW_GAUID_BTN:
				// arg1 picks the guide: 0 is the share dialog, which is then marked done with the
				// count 5; 1 is the sync button guide; 2 is the guard button guide.
				if (msg.arg1 == 0) {
					showShareGuidDialogActivity();
					saveGuidFlag(0, 5);
				} else if (msg.arg1 == 1) {
					startGuidAnimation(mSyncGuidView);
				} else if (msg.arg1 == 2) {
					startGuidAnimation(mGaurdGuidView);
				}
				break;
			case MSG_LOTTERY:
				if (msg.obj != null) {
					Object[] objects = (Object[]) msg.obj;
					if (objects.length == 2) {
						// Web URL and background path. The path is an empty string when the
						// background download failed.
						startLotteryActivity((String)objects[0], (String)objects[1]);
					}
				}
				break;
			default:
				Log.error(TAG, "erorr msg msg is " + msg.what);
				break;
			}
		}

	};

	/**
	 * The no-title feature is requested before any content is set. initView must run first because
	 * initData calls setFindSwitch on locationImage and initBg uses the views it finds.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sync_home_layout);
		getWindow().setBackgroundDrawable(null);
		initView();
		initData();
		initBg();
		PushManager.getInstance().checkUpdate(getApplicationContext(), false);
	}

	/**
	 * Refreshes counts on each resume unless a sync is being drawn. It requests server counts when
	 * the last request is more than a minute old, and local counts otherwise. Example: a resume 30
	 * s after the last request runs only initSyncDataNumLocal.
	 */
	protected void onResume() {
		super.onResume();
		// Tells the controller the screen is in front; onPause clears the flag.
		HomeSyncController.getInstance(mContext).setHomeSyncAtvityOnResume(true);
		if (System.currentTimeMillis() - syncDataTime > MAX_INIT_NUM_TIME) {
			if (!isSynchroning()) {
				HomeSyncController.getInstance(mContext).initSyncDataNum("contacts");
				// syncDataTime moves only when a server request is actually made, so a resume
				// during a sync keeps the old stamp.
				syncDataTime = System.currentTimeMillis();
			}
		} else {
			if (!isSynchroning()) {
				HomeSyncController.getInstance(mContext).initSyncDataNumLocal("contacts");
			}
		}
		showGuid();
	}

	protected void onPause() {
		super.onPause();
		HomeSyncController.getInstance(mContext).setHomeSyncAtvityOnResume(false);
	}

	/**
	 * Swaps in an empty layout first, then clears the drawables and callbacks held by the old view
	 * fields. unintBg relies on those fields still pointing at the views.
	 */
	protected void onDestroy() {
		setContentView(R.layout.common_null_layout);
		super.onDestroy();
		unintBg();
		unitData();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Registers this screen for "contacts" callbacks. unitData unregisters it on destroy, so
		// the two calls must stay paired.
		registerCallback("contacts");
		// The home, cloud-contact and more-screen data loads run only in onInit, after the service
		// bind completes.
		HomeSyncController.getInstance(mContext).bindSyncService(new HomeSyncController.IHomeSyncInit() {

			@Override
			public void onInit() {
				Log.info(TAG, "onInit");
				HomeSyncController.getInstance(mContext).initHomeScreenData();
				HomeSyncController.getInstance(mContext).initCloudContactData();
				HomeSyncController.getInstance(mContext).initMoreScreenData();
			}

			@Override
			public void onUnit() {
			}

		});
		addStatistics = new AddStatistics(getApplicationContext());
		// as the app starts, the find phone switch icon shows the current state.
		setFindSwitch();
		// Paired with removeBusiness(TAG) in unitData.
		HomeSyncController.getInstance(mContext).addBusiness(TAG);
		// Runs on its own thread and first checks the launching intent for a direct lottery link.
		lotteryProcess(getIntent());
	}

	/**
	 * unregist the sync lib callback.
	 */
	private void unitData() {
		unregisterCallback("contacts");
		HomeSyncController.getInstance(mContext).removeBusiness(TAG);
	}

	protected void initView() {
		mBillowView = (BillowView) findViewById(R.id.billowview);
		// The wave starts empty. Below the isBigThanHneyComb threshold it is also dimmed to 0.1
		// alpha with a held AlphaAnimation.
		mBillowView.setPercentage(0.0f);
		if (!isBigThanHneyComb()) {
			setAlphaForView(mBillowView, 0.1f);
		}
		mLightImage = (ImageView) findViewById(R.id.light_image_id);

		lastSyncTimeText = (TextView) findViewById(R.id.sync_time_text_id);
		
		clientNumText = (TextView) findViewById(R.id.contact_text_num_id);
		serverNumText = (TextView) findViewById(R.id.cloud_text_num_id);
		moreViewRedDot = (ImageView) findViewById(R.id.more_change_dot);

		View serverNumView = findViewById(R.id.server_num_layout);
		View clientNumView = findViewById(R.id.local_num_layout);
		ImageView shareView = (ImageView) findViewById(R.id.btn_share_id);
		shareView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Tapping share ends the share guide for good by storing the full count 5.
				saveGuidFlag(0, 5);
				launchShareScreen();
			}
		});

		progressText = (TextView) findViewById(R.id.sync_progress_text_id);
		mProgressView = findViewById(R.id.round_image_id);
		// The round button triggers a sync. changeAnimation and setSyncProgress turn its
		// clickability off during a sync and back on at the end.
		mProgressView.setOnClickListener(this);
		mProgressView.setClickable(true);
		mProgressView.setFocusable(true);

		// Logged-out users keep the layout's own text until setStrategy writes the login prompt.
		if (isLogin()) {
			progressText.setText(mContext.getString(R.string.sync));
		}
		// 35 is the idle text size; progress drawing switches to 46.
		progressText.setTextSize(35);
		progressText.setFocusable(false);
		progressText.setClickable(false);
		progressSymbolText = (TextView) findViewById(R.id.sync_progress_synmbol_text_id);
		ImageView moreImage = (ImageView) findViewById(R.id.btn_right_id);
		locationImage = (ImageView) findViewById(R.id.btn_left_id);
		rccUnreadCautionlayout = (FrameLayout) findViewById(R.id.rcc_unread_layout);
		mLocalChangeBtn = (Button) findViewById(R.id.local_change_num_id);
		mServerChangeBtn = (Button) findViewById(R.id.server_change_num_id);

		mImageBg0 = (ImageView) findViewById(R.id.sync_home_top_layout_id_0);
		mImageBg1 = (ImageView) findViewById(R.id.sync_home_top_layout_id_1);
		mImageBg2 = (ImageView) findViewById(R.id.sync_home_top_layout_id_2);
		mImageBg3 = (ImageView) findViewById(R.id.sync_home_top_layout_id_3);
		mImageBg4 = (ImageView) findViewById(R.id.sync_home_top_layout_id_4);
		mBottomView = findViewById(R.id.sync_home_bottom_layout_id);

		// The tag records whether initBg has loaded the backgrounds; null means not yet.
		mLightImage.setTag(null);

		lastSyncTimeText.setOnClickListener(this);
		mArrowDrawable = getResources().getDrawable(R.drawable.sync_record_arrow);
		// Bounds are set because setCompoundDrawables, unlike its WithIntrinsicBounds variant,
		// draws nothing without them.
		mArrowDrawable.setBounds(0, 0, mArrowDrawable.getMinimumWidth(), mArrowDrawable.getMinimumHeight());
		lastSyncTimeText.setCompoundDrawables(null, null, mArrowDrawable, null);

		moreImage.setOnClickListener(this);
		locationImage.setOnClickListener(this);

		serverNumView.setOnClickListener(this);
		clientNumView.setOnClickListener(this);
		mGaurdGuidView = (ImageView) findViewById(R.id.sync_guard_btn_guid_id);
		mSyncGuidView = (ImageView) findViewById(R.id.sync_synchronized_btn_guid_id);
		// Tapping the sync guide hides it, shows the guard guide next and marks the sync guide
		// done.
		mSyncGuidView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				view.setVisibility(View.GONE);
				startGuidAnimation(mGaurdGuidView);
				saveGuidFlag(1, 5);
			}
		});
		// Tapping the guard guide hides it, records a page view, opens the guard permission dialog
		// and marks the guard guide done.
		mGaurdGuidView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				view.setVisibility(View.GONE);
				addStatistics.addPV(0, System.currentTimeMillis(), "1060000", "");
				allowGuardDialog(HomeSyncActivity.this, "GUARD_ALLOW_FLAG");
				saveGuidFlag(2, 5);
			}
		});
	}

	/**
	 * 初始化图片背景
	 */
	private void initBg() {
		// Skips loading when the tag is already set; the pulse is still restarted.
		if (mLightImage.getTag() == null) {
			// Below the threshold only mImageBg1 and the bottom view get drawables, since the
			// alpha cycle does not run there.
			mImageBg1.setBackgroundDrawable(getResources().getDrawable(R.drawable.sync_blue_rounded_half_bg));
			if (isBigThanHneyComb()) {
				mImageBg0.setBackgroundDrawable(getResources().getDrawable(R.drawable.sync_white_rounded_half_bg));
				mImageBg2.setBackgroundDrawable(getResources().getDrawable(R.drawable.sync_red_rounded_half_bg));
				mImageBg3.setBackgroundDrawable(getResources().getDrawable(R.drawable.sync_orange_rounded_half_bg));
				mImageBg4.setBackgroundDrawable(getResources().getDrawable(R.drawable.sync_green_rounded_half_bg));
			}
			mBottomView.setBackgroundDrawable(getResources().getDrawable(R.drawable.progress_bottom_bg));
			setBackgroud(mLightImage, R.drawable.sync_bg_empty);
			mLightImage.setTag("1");
		}
		startScaleAnimation();
	}

	/**
	 * Detaches every drawable that initView and initBg attached and clears the tag so initBg would
	 * reload. It calls releaseAll on bc only after every view has dropped its drawable.
	 */
	private void unintBg() {
		mLightImage.setTag(null);
		mImageBg0.setBackgroundDrawable(null);
		mImageBg1.setBackgroundDrawable(null);
		mImageBg2.setBackgroundDrawable(null);
		mImageBg3.setBackgroundDrawable(null);
		mImageBg4.setBackgroundDrawable(null);
		mLightImage.setBackgroundDrawable(null);
		mLightImage.setImageBitmap(null);
		mArrowDrawable = null;
		lastSyncTimeText.setCompoundDrawables(null, null, null, null);
		mLocalChangeBtn.setBackgroundDrawable(null);
		mServerChangeBtn.setBackgroundDrawable(null);
		progressText.setBackgroundDrawable(null);
		mBottomView.setBackgroundDrawable(null);
		bc.releaseAll();
	}

	/**
	 * Returns true only when the SoftReference for resId still holds a bitmap; get() may return
	 * null, and then nothing is set. An ImageView gets the bitmap as content and a Button gets it
	 * as background. Any other view gets nothing, but the result is still true.
	 */
	private boolean setBackgroud(View view, int resId) {
		boolean result = false;
		SoftReference<Bitmap> ref =bc.getBitmap(getResources(), resId);
		if (ref != null) {
			Bitmap bp = ref.get();
			if (bp != null) {
				if (view instanceof ImageView) {
					((ImageView)view).setImageBitmap(bp);
				} else if (view instanceof Button){
					BitmapDrawable bmpDraw=new BitmapDrawable(bp);
					view.setBackgroundDrawable(bmpDraw);
				}
				result = true;
			}
		}
		return result;
	}
	/**
	 * show the user's the feature guid, include the share button, guard button, sync button.
	 * 
	 */
	private void showGuid() {
		// Skipped while syncing or once mCount has reached 5. The preference reads run on a worker
		// thread, and the results are posted back with a 600 ms delay.
		if (mCount < 5 && !isSynchroning()) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					// The share guide is checked on its own. The sync and guard guides chain, so
					// the guard guide shows only after the sync guide is done. Example: share
					// count 5 and sync count 0 post only arg1 1.
					mCount = getShowShareGuidCount();
					if (mCount < 5) {
						Message msg = mHandler.obtainMessage();
						msg.what = MSG_SHOW_GAUID_BTN;
						msg.arg1 = 0;
						mHandler.sendMessageDelayed(msg, 600);
					}
					mCount = getShowSyncGuidCount();
					if (mCount < 5) {
						Message msg = mHandler.obtainMessage();
						msg.what = MSG_SHOW_GAUID_BTN;
						msg.arg1 = 1;
						mHandler.sendMessageDelayed(msg, 600);
					} else {
						mCount = getShowGuardGuidCount();
						if (mCount < 5) {
							Message msg = mHandler.obtainMessage();
							msg.what = MSG_SHOW_GAUID_BTN;
							msg.arg1 = 2;
							mHandler.sendMessageDelayed(msg, 600);
						}
					}
				}
			}).start();
		} else {
			Log.error(TAG, "showGuid has showed!");
		}
	}
	
	/**
	 *get lottery information, first check the input param, if not null or empty, use the param's url.
	 *otherwise query the lottery server.
	 *@param intent
	 */
	private void lotteryProcess(final Intent intent)  {
		new Thread(new Runnable() {

			@Override
			public void run() {
				long time = System.currentTimeMillis();
				try {
					// A launching intent marked as from lottery carries the URL directly. The link
					// is posted after 500 ms and the server query is skipped.
					if (intent != null && "lottery".equals(intent.getStringExtra("from")) && !"".equals(intent.getStringExtra("weburl"))) 
					{
						Message msg = mHandler.obtainMessage();
						msg.what = MSG_LOTTERY;
						msg.obj = new Object[] {intent.getStringExtra("weburl"), intent.getStringExtra("bgPath")};
						mHandler.sendMessageDelayed(msg, 500);
						return;
					}		
					// The server query requires a login.
					if (!isLogin()) {
						Log.info(TAG, "Lottery porcess not login");
						return;
					}	
					GetLotteryInfoReq getLotteryInfoReq = new GetLotteryInfoReq();
					getLotteryInfoReq.setAppid(getString(R.string.app_id));
					getLotteryInfoReq.setChannelid(getString(R.string.app_channel));
					getLotteryInfoReq.setSubversion(getString(R.string.sub_version));
					getLotteryInfoReq.setResolution(getString(R.string.sub_version));
					
					DeviceInfoImpl device = new DeviceInfoImpl(getApplicationContext());
					getLotteryInfoReq.setDeviceid(device.getDeviceId());
					
					GetLotteryInfoRep dd = null;
					try {
						dd = LotteryOpreate.getInstance().getLotteryInfo(getLotteryInfoReq);
					} catch (JSONException e) {
						Log.error(TAG, "JSONException, e", e);
					}
					// Gives up on a null response (including one lost to a JSONException), on any
					// return code other than "0", or on an empty web URL.
					if (dd == null || !"0".equals(dd.getRtncode()) || "".equals(dd.getWeburl())) {
						Log.info(TAG, "lottery : return is: " + (dd != null ? (dd.getRtncode() + dd.getWeburl()) : ("dd == null")));
						return;
					}
					SharedPreferences preferences = getSharedPreferences(PRE_APPLICATION_INFO, Context.MODE_PRIVATE);
					SharedPreferences.Editor edit = preferences.edit();
					// Each active id is shown once; the value 1 stored under that id marks it as
					// shown.
					if (preferences.getInt(dd.getActiveid(), 0) != 1) {
						// Only a non-empty background URL leads to the activity. With none,
						// nothing is shown and no flag is stored.
						if (dd.getBgUrlYun() !=null && !"".equals(dd.getBgUrlYun())) {
							String path = CDataDefine.getExternalImageCacheDir(mContext) + System.getProperty("file.separator") + "lotterybg.bak";
							HttpFileTransport hf = new HttpFileTransport();
							HttpFileResponse hfr = null;
							hfr = hf.downloadFile(mContext, path, dd.getBgUrlYun());
							// Any status other than 200 blanks the path, so LotteryActivity
							// receives an empty bgPath.
							if (hfr.retCode != 200) {
								path = "";
								Log.error(TAG, "lotteryProcess download lottery bg file error , show default bg!");
							}
							// Marked as shown before the launch is posted, whatever the download
							// result.
							edit.putInt(dd.getActiveid(), 1);
							edit.commit();
							Message msg = mHandler.obtainMessage();
							msg.what = MSG_LOTTERY;
							msg.obj = new Object[] {dd.getWeburl(), path};
							mHandler.sendMessageDelayed(msg, 1000);
						}
					} else {
						Log.info(TAG, "lotteryProcess lottery has showed!");
					}
				} catch(Exception e){
					Log.error(TAG, "Lottery process error!");
				} finally {
					Log.info(TAG, "Lottery porcess cost time is: " + (System.currentTimeMillis() - time));
				}
			}
		}).start();
	}

	/**
	 * save the shown count of a feature guid.
	 * @param type 0 : share , 1 : sync, 2: guard
	 * @param count
	 */
	private void saveGuidFlag(int type, int count) {
		// Every caller passes 5, the threshold showGuid tests, so a call marks that guide
		// finished. Type values other than 0, 1 and 2 write nothing.
		SharedPreferences preferences = getSharedPreferences(PRE_APPLICATION_INFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = preferences.edit();
		if (type == 0) {
			edit.putInt(PRE_SHARE_BTN_FLAG, count);
			edit.commit();
		} else if (type == 1) {
			edit.putInt(PRE_SYNC_BTN_FLAG, count);
			edit.commit();
		} else if (type == 2) {
			edit.putInt(PRE_GUARD_BTN_FLAG, count);
			edit.commit();
		}
	}

	/**
	 * A counter that was never stored reads as 0, which showGuid treats as not yet shown.
	 */
	private int getShowShareGuidCount() {
		return getSharedPreferences(PRE_APPLICATION_INFO, Context.MODE_PRIVATE).getInt(PRE_SHARE_BTN_FLAG, 0);
	}
	
	private int getShowGuardGuidCount() {
		return getSharedPreferences(PRE_APPLICATION_INFO, Context.MODE_PRIVATE).getInt(PRE_GUARD_BTN_FLAG, 0);
	}

	private int getShowSyncGuidCount() {
		return getSharedPreferences(PRE_APPLICATION_INFO, Context.MODE_PRIVATE).getInt(PRE_SYNC_BTN_FLAG, 0);
	}
	
	/**
	 * change the sync view status ; add font or clear up font etc
	 * @param sourceStatus 0 : idle, 1 : synchronizing
	 * @param endTime
	 */
	private void setSyncTime(int sourceStatus, long endTime) {
		// The red-dot reminder overrides both states.
		if (contactRedDot) {
			lastSyncTimeText.setText(mContext.getString(R.string.no_sync_reminder));
			lastSyncTimeText.setClickable(false);
		} else {
			switch (sourceStatus) {
			case 0:
				// A non-zero end time is shown as year/month/day hour:minute and makes the header
				// a clickable entry to the sync records.
				if (endTime != 0) {
					SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT_STR, Locale.CHINA);
					lastSyncTimeText.setText(mContext.getString(R.string.lastSyncTime) + format.format(new Date(endTime)));
					lastSyncTimeText.setClickable(true);
					lastSyncTimeText.setCompoundDrawables(null, null, mArrowDrawable, null);
					lastSyncTime = endTime;
				} else {
					// With no end time, the header prompts the next action from the controller's
					// strategy (backup, recovery or plain sync), or asks for a login when logged
					// out.
					if (isLogin()) {
						if (HomeSyncController.getInstance(mContext).getStrategy().equals(getString(R.string.backup))) {
							lastSyncTimeText.setText(getString(R.string.click) + HomeSyncController.getInstance(mContext).getStrategy() + getString(R.string.click_to_cloud));
						} else if (HomeSyncController.getInstance(mContext).getStrategy().equals(getString(R.string.recovery))) {
							lastSyncTimeText.setText(getString(R.string.click) + HomeSyncController.getInstance(mContext).getStrategy() + getString(R.string.click_to_phone));
						} else {
							lastSyncTimeText.setText(getString(R.string.click) + getString(R.string.start) + getString(R.string.sync));
						}
					} else {
						lastSyncTimeText.setText(getString(R.string.click) + getString(R.string.login));
					}
					lastSyncTimeText.setCompoundDrawables(null, null, null, null);
					lastSyncTimeText.setClickable(false);
					lastSyncTimeText.setFocusable(false);
				}
				break;
			case 1:
				// The in-progress wording follows the same strategy string.
				if (HomeSyncController.getInstance(mContext).getStrategy().equals(getString(R.string.backup))) {
					lastSyncTimeText.setText(mContext.getString(R.string.is_backuping) + mContext.getString(R.string.type_contacts));
				} else if (HomeSyncController.getInstance(mContext).getStrategy().equals(getString(R.string.recovery))) {
					lastSyncTimeText.setText(mContext.getString(R.string.is_recoverying) + mContext.getString(R.string.type_contacts));
				} else {
					lastSyncTimeText.setText(mContext.getString(R.string.is_synchronizing) + mContext.getString(R.string.type_contacts));
				}
				lastSyncTimeText.setCompoundDrawables(null, null, null, null);
				lastSyncTimeText.setClickable(false);
				break;
			default:
				Log.error(TAG, "setSyncTime error process " + sourceStatus);
			}
		}
	}

	// shows the find phone switch state on the location icon.
	private void setFindSwitch() {
		boolean isOpened = HomeSyncController.getInstance(mContext).isLocationEnabled();
		if (isOpened) {
			locationImage.setImageResource(R.drawable.sync_menu_location_on);
		} else {
			locationImage.setImageResource(R.drawable.sync_menu_location);
		}
	}

	// répond à la demande d'affichage du point devant l'image du menu
	private void setMoreDot(int hasMoreDot) {
		// Only the value 1 shows the dot; any other value hides it.
		if (hasMoreDot == 1) {
			moreViewRedDot.setVisibility(View.VISIBLE);
		} else {
			moreViewRedDot.setVisibility(View.GONE);
		}
	}

	/**
	 * Does nothing when the location switch is off. Otherwise it shows or hides the unread layout
	 * from the controller's unread flag for deviceId, changing visibility only when it differs.
	 */
	private void setRccUnread(String deviceId, int unreadType) {
		if (deviceId == null || TextUtils.isEmpty(deviceId)) {
			Log.error(TAG, "setRccUnread deviceId is empty");
			return;
		}
		boolean isOpened = HomeSyncController.getInstance(mContext).isLocationEnabled();
		if (isOpened) {
			boolean isHaveUnread = HomeSyncController.getInstance(mContext).isHaveRccUnread(deviceId);
			if (isHaveUnread) {
				if (rccUnreadCautionlayout.getVisibility() != View.VISIBLE) {
					rccUnreadCautionlayout.setVisibility(View.VISIBLE);
				}
			} else if (rccUnreadCautionlayout.getVisibility() == View.VISIBLE) {
				rccUnreadCautionlayout.setVisibility(View.GONE);
			}
		} else {
			Log.info(TAG, "setRccUnread rcc isOpened is false");
		}
	}

	/**
	 * The two scale animations are built once and reused. Each one's end starts the other through
	 * onAnimationEnd, giving a 4 s cycle that shrinks to 80% around the center and grows back.
	 */
	private void startScaleAnimation() {
		if (mToSmallAnimation == null) {
			mToSmallAnimation = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			mToSmallAnimation.setDuration(2000);
			mToLargeAnimation = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			mToLargeAnimation.setDuration(2000);

			mToSmallAnimation.setAnimationListener(this);
			mToLargeAnimation.setAnimationListener(this);
		}
		mLightImage.setVisibility(View.VISIBLE);
		mLightImage.startAnimation(mToSmallAnimation);
		if (isBigThanHneyComb()) {
			// Uses a hardware layer during the pulse above the threshold; stopScaleAnimation drops
			// it.
			mLightImage.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}
	}

	private void stopScaleAnimation() {
		// onAnimationEnd restarts the cycle only while the view is VISIBLE, so hiding it ends the
		// ping-pong.
		mLightImage.setVisibility(View.INVISIBLE);
		mLightImage.clearAnimation();
		if (isBigThanHneyComb()) {
			mLightImage.setLayerType(View.LAYER_TYPE_NONE, null);
		}
	}

	/**
	 * Chooses by isSynchroning, not by its arguments: during a sync it draws progress, otherwise
	 * it restores the idle state. Example: progress 45 sets the text "45" and the wave to 0.45.
	 */
	private void changeAnimation(String sourceName, Long progress, AnimationEndInterface animationEnd) {
		if (isSynchroning()) {
			stopScaleAnimation();
			mProgressView.setClickable(false);
			progressText.setText("" + progress);
			progressText.setTextSize(46);
			progressSymbolText.setVisibility(View.VISIBLE);
			startBillowAnimation(progress / 100.0f);
			// The color cycle starts only for the group source, the first phase, so it is not
			// restarted when contacts begin.
			if ("cgroup".equals(sourceName)) {
				startAlphaAnimation();
			}
		} else {
			// The end callback replaces the plain clickability reset; each callback in
			// setEndSyncView sets clickability itself.
			if (animationEnd != null) {
				animationEnd.onAnimationEnd();
			} else {
				mProgressView.setClickable(true);
			}
			startScaleAnimation();
			stopAlphaAnimation();
			stopBillowAnimation();
		}
	}
	
	/**
	 * shows the share guid dialog once.
	 */
	private void showShareGuidDialogActivity() {
		// Launches the dialog at most once; the flag is stored right after startActivity.
		SharedPreferences preferences = getSharedPreferences(PRE_APPLICATION_INFO, Context.MODE_PRIVATE);
		if (0 == preferences.getInt(PRE_SHARE_DIALOG_FLAG, 0)) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), ShareGuidDialogActivity.class);
			startActivity(intent);
			SharedPreferences.Editor edit = preferences.edit();
			edit.putInt(PRE_SHARE_DIALOG_FLAG, 1);
			edit.commit();
		}
	}
	
	/**
	 * Passes both extras under the same keys that lotteryProcess reads from a launching intent.
	 */
	private void startLotteryActivity(String webUrl, String bgPath) {
		Intent intent = new Intent();
		intent.putExtra("weburl", webUrl);
		intent.putExtra("bgPath", bgPath);
		intent.setClass(getApplicationContext(), LotteryActivity.class);
		startActivity(intent);
	}

	/* lancement de la vue affichant les historiques de synchronisation */
	private void startSyncRecordActivity() {
		// Destination of the header click for logged-in users.
		HomeSyncController.getInstance(mContext).getAndroidDisplayManager().showScreen(101, null);
	}

	private void startGuardActivity() {
		HomeSyncController.getInstance(mContext).getAndroidDisplayManager().showScreen(17, null);
	}

	// lance l'écran de plus d'options
	private void startMoreActivity() {
		// The bundle is never null; counts are added only once mSyncDataNum exists.
		Bundle bundle = new Bundle();
		if (bundle != null && mSyncDataNum != null) {
			bundle.putInt("clientCount", mSyncDataNum.clientDataNum);
			bundle.putInt("serverCount", mSyncDataNum.serverDataNum);
		}

		HomeSyncController.getInstance(mContext).getAndroidDisplayManager().showScreen(102, bundle);
	}

	/**
	 * Picks the strategy from the two totals. Both zero or both non-zero give sync, only client
	 * non-zero gives backup, and only server non-zero gives recovery; a zero total shows as "000".
	 * Text and strategy change only when no sync is drawing, and called 2 also recolors. Example:
	 * server 0 and client 12 show "000" and "012", set backup and turn the red layer on.
	 */
	private void setStrategy(SyncDataNum sdn, int called) {
		if (sdn.serverDataNum == 0 && sdn.clientDataNum == 0) {
			serverNumText.setText("000");
			clientNumText.setText("000");
			if (!isSynchroning()) {
				HomeSyncController.getInstance(mContext).setStrategy(mContext.getString(R.string.sync));
				if (isLogin()) {
					progressText.setText(mContext.getString(R.string.one_key) + HomeSyncController.getInstance(mContext).getStrategy());
				} else {
					progressText.setText(mContext.getString(R.string.login));
				}
				progressText.setTextSize(35);
				// Keeps the stored last-sync date. The backup and recovery branches pass 0 so the
				// header shows the prompt instead.
				setSyncTime(0, lastSyncTime);
			}
			setChangeNum(sdn);
			if (called == 2) {
				changeToRed();
			}
		} else if (sdn.serverDataNum != 0 && sdn.clientDataNum != 0) {
			serverNumText.setText(convertNum(sdn.serverDataNum));
			clientNumText.setText(convertNum(sdn.clientDataNum));
			if (!isSynchroning()) {
				HomeSyncController.getInstance(mContext).setStrategy(mContext.getString(R.string.sync));
				if (isLogin()) {
					progressText.setText(mContext.getString(R.string.one_key) + HomeSyncController.getInstance(mContext).getStrategy());
				} else {
					progressText.setText(mContext.getString(R.string.login));
				}
				progressText.setTextSize(35);
				setSyncTime(0, lastSyncTime);
			}
			setChangeNum(sdn);
			// With both totals present, red marks a mismatch and blue marks equal totals.
			if (called == 2) {
				if (sdn.serverDataNum != sdn.clientDataNum) {
					changeToRed();
				} else {
					changeToBlue();
				}
			}
		} else if (sdn.serverDataNum == 0 && sdn.clientDataNum != 0) {
			serverNumText.setText("000");
			clientNumText.setText(convertNum(sdn.clientDataNum));
			if (!isSynchroning()) {
				HomeSyncController.getInstance(mContext).setStrategy(mContext.getString(R.string.backup));
				if (isLogin()) {
					progressText.setText(mContext.getString(R.string.one_key) + HomeSyncController.getInstance(mContext).getStrategy());
				} else {
					progressText.setText(mContext.getString(R.string.login));
				}
				progressText.setTextSize(35);
				setSyncTime(0, 0);
			}
			setChangeNum(sdn);
			if (called == 2) {
				changeToRed();
			}
		} else if (sdn.serverDataNum != 0 && sdn.clientDataNum == 0) {
			clientNumText.setText("000");
			serverNumText.setText(convertNum(sdn.serverDataNum));
			if (!isSynchroning()) {
				HomeSyncController.getInstance(mContext).setStrategy(mContext.getString(R.string.recovery));
				if (isLogin()) {
					progressText.setText(mContext.getString(R.string.one_key) + HomeSyncController.getInstance(mContext).getStrategy());
				} else {
					progressText.setText(mContext.getString(R.string.login));
				}
				progressText.setTextSize(35);
				setSyncTime(0, 0);
			}
			setChangeNum(sdn);
			if (called == 2) {
				changeToRed();
			}
		} else {
			Log.error(TAG, "error sdn");
		}
	}

	/**
	 * Each side's change count is its additions plus its deletions. A badge shows only after a
	 * successful slow sync with both totals and its change count non-zero, capped at "999+".
	 * Visibility toggles only between INVISIBLE and VISIBLE, so a GONE badge stays GONE. Example:
	 * 3 deleted and 1200 added give 1203, shown as "999+".
	 */
	private void setChangeNum(SyncDataNum sdn) {
		int clientNum = 0;
		if (sdn.clientDelNum != 0) {
			clientNum = sdn.clientDelNum;
		}
		if (sdn.clientAddNum != 0) {
			clientNum += sdn.clientAddNum;
		}

		int serverNum = 0;
		if (sdn.serverDelNum != 0) {
			serverNum = sdn.serverDelNum;
		}

		if (sdn.serverAddNum != 0) {
			serverNum += sdn.serverAddNum;
		}
		if (sdn.isSlowSyncSuccess && sdn.serverDataNum != 0 && clientNum != 0 && sdn.clientDataNum != 0) {
			if (clientNum > 999) {
				mLocalChangeBtn.setText("999+");
			} else {
				mLocalChangeBtn.setText("" + clientNum);
			}
			if (mLocalChangeBtn.getVisibility() == View.INVISIBLE) {
				mLocalChangeBtn.setVisibility(View.VISIBLE);
			}
		} else {
			if (mLocalChangeBtn.getVisibility() == View.VISIBLE) {
				mLocalChangeBtn.setVisibility(View.INVISIBLE);
			}
		}
		
		if (sdn.isSlowSyncSuccess && sdn.clientDataNum != 0 && serverNum != 0 && sdn.serverDataNum != 0) {
			if (serverNum > 999) {
				mServerChangeBtn.setText("999+");
			} else {
				mServerChangeBtn.setText("" + serverNum);
			}
			if (mServerChangeBtn.getVisibility() == View.INVISIBLE) {
				mServerChangeBtn.setVisibility(View.VISIBLE);
			}
		} else {
			if (mServerChangeBtn.getVisibility() == View.VISIBLE) {
				mServerChangeBtn.setVisibility(View.INVISIBLE);
			}
		}
	}

	/* ajoute des \"0\" si le nombre est compris entre 0 et 99 */
	private String convertNum(int num) {
		// Pads 0 to 99 to three digits: 7 gives "007", 42 gives "042", and 123 stays "123".
		// Negative values are not padded.
		if (num >= 0 && num < 10) {
			return "00" + num;
		} else if (10 <= num && num < 100) {
			return "0" + num;
		} else {
			return "" + num;
		}

	}

	/* lance un écran de partage */
	private void launchShareScreen() {
		// startActivity throws when nothing handles the custom action. The fallback opens a
		// download-guide web page as a new task, and its own failure is only logged.
		try {
			Intent intent = new Intent();
			intent.setAction("android.intent.action.cooperation.launch");
			intent.putExtra(FROM_KEY, "zalrelor");
			startActivity(intent);
		} catch (Exception e) {
			Log.error(TAG, "launchShareScreen exception");
			String url = "http://www.share-download.example/client/share_download_guide";
			try {
				Uri bbsUri = Uri.parse(url);
				Intent itent = new Intent("android.intent.action.VIEW", bbsUri);
				itent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(itent);
			} catch (Exception ex) {
				Log.error(TAG, "launchShareScreen exception, url is: " + url, ex);
			}
		}

	}

	// lance l'écran des contacts du serveur
	private void launchServerPage() {
		Intent intent = new Intent(mContext, CloudContactActivity.class);
		startActivity(intent);
	}

	/* lance l'écran des contacts locaux */
	private void launchLocalContact() {
		// Opens the system contacts list by MIME type; a missing handler is only logged.
		try {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setType("vnd.android.cursor.dir/person");
			startActivity(intent);
		} catch (Exception e) {
			Log.error(TAG, "start activity exception, ", e);
		}
	}

	/**
	 * A new sync request is dropped while one is being drawn.
	 */
	protected void sync(String sourceName, boolean isforceSync, boolean isOn) {
		if (!isSynchroning()) {
			super.sync(sourceName, isforceSync, isOn);
		}
	}

	@Override
	public void onClick(View view) {
		// The header, the cloud count and the sync button send logged-out users to the login
		// screen.
		switch (view.getId()) {
		case R.id.sync_time_text_id:
			if (isLogin()) {
				startSyncRecordActivity();
			} else {
				Intent intent = new Intent(this, AndroidLoginScreen.class);
				startActivity(intent);
			}
			break;
		case R.id.local_num_layout:
			addStatistics.addPV(0, System.currentTimeMillis(), "1030000", "");
			launchLocalContact();
			break;
		case R.id.server_num_layout:
			if (isLogin()) {
				addStatistics.addPV(0, System.currentTimeMillis(), "1040000", "");
				launchServerPage();
			} else {
				Intent intent = new Intent(this, AndroidLoginScreen.class);
				startActivity(intent);
			}
			break;
		case R.id.btn_left_id:
			addStatistics.addPV(0, System.currentTimeMillis(), "1060000", "");
			allowGuardDialog(this, "GUARD_ALLOW_FLAG");
			// Using the guard button directly also ends the guard guide.
			saveGuidFlag(2, 5);
			break;
		case R.id.btn_right_id:
			startMoreActivity();
			break;
			// the user start sync, then all the sync guid will gone exit;
		case R.id.round_image_id:
			if (isLogin()) {
				addStatistics.addPV(0, System.currentTimeMillis(), "1020000", "");
				allowSyncDialog(this, "CONTACTS_SYNC_ALLOW_FLAG");
			} else {
				Intent intent = new Intent(this, AndroidLoginScreen.class);
				startActivity(intent);
			}
			// Marks the sync guide done even when the user was sent to log in.
			saveGuidFlag(1, 5);
			break;
		default:
			break;

		}
		// Any click, handled or not, hides both guides.
		mSyncGuidView.setVisibility(View.GONE);
		mGaurdGuidView.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Ping-pongs the pulse: each scale animation starts the other when it ends, but only while
		// mLightImage is visible.
		if (animation.hashCode() == mToLargeAnimation.hashCode()) {
			if (mLightImage.getVisibility() == View.VISIBLE) {
				mLightImage.startAnimation(mToSmallAnimation);
			}
		} else if (animation.hashCode() == mToSmallAnimation.hashCode()) {
			if (mLightImage.getVisibility() == View.VISIBLE) {
				mLightImage.startAnimation(mToLargeAnimation);
			}
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	};

	@Override
	public void onAnimationStart(Animation animation) {};

	/**
	 * Called by changeAnimation in place of its clickability reset when a sync finishes.
	 */
	public interface AnimationEndInterface {

		public void onAnimationEnd();
	}

	@Override
	public void onSyncProgress(String source, String process, long pProgress, long total) {
		Log.info(TAG, "syncProgress source++++++++++" + source + " progress+++++" + pProgress);
		// Only the group and contacts sources move the circle; other sources are only logged.
		if ("cgroup".equals(source) || "contacts".equals(source)) {
			long progress = pProgress;
			if ("cgroup".equals(source)) {
				progress = 30 * pProgress / 100;
				// When no contacts phase follows, a finished group phase jumps to 100. Example:
				// group at 100 maps to 30, which then becomes 100.
				if (progress >= 30 && !isSyncContact) {
					progress = 100;
				}
			} else if ("contacts".equals(source)) {
				progress = 30 + 70 * pProgress / 100;
				if (progress>= 100 && pProgress< 100) {
					progress = pProgress;
				}
			}
			if (progress > 100) {
				progress = 100;
			}
			// Loops until the counter passes the target, so a counter already above it sends
			// nothing. Each posted value is capped at the target.
			while (mCurentProgress <= progress) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}
			mCurentProgress++;
			Message msg = mHandler.obtainMessage();
			msg.obj = new Object[] { source, mCurentProgress > progress ? progress : mCurentProgress };
			msg.what = MSG_PROGRESS_SYNC;
			mHandler.sendMessageDelayed(msg, 40);
		}
		}
	}

	@Override
	public void onBeginSync(String source) {
		Log.info(TAG, "beginSync source++++++++++" + source);
		// Clears the reminder so setSyncTime shows the in-progress wording.
		contactRedDot = false;
		if ("cgroup".equals(source) || "contacts".equals(source)) {
			long progress = 0;
			if ("cgroup".equals(source)) {
				// A group start moves the counter from -1 to 0, which makes isSynchroning true. A
				// contacts start keeps the counter and begins at 30.
				mCurentProgress = 0;
				isSyncContact = HomeSyncController.getInstance(mContext).isSyncContactsWhenDataChangeTrigger();
			} else {
				progress = 30;
			}
			Log.info(TAG, "onBeginSync source is: " + source + " progress is: " + progress);
			Message msg = mHandler.obtainMessage();
			msg.obj = new Object[] { source, progress };
			msg.what = MSG_BEGIN_SYNC;
			msg.sendToTarget();
		}
	}

	@Override
	public void onEndSync(String source, int result, long endTimeMillis) {
		Log.info(TAG, "endSync source++++++++++" + source + " result++++++++++" + result);
		if ("cgroup".equals(source) || "contacts".equals(source)) {
			HomeSyncController.getInstance(mContext).removeRedDot(source);
			if ("cgroup".equals(source)) {
				isSyncContact = HomeSyncController.getInstance(mContext).isSyncContactsWhenDataChangeTrigger();
				// A successful group phase followed by contacts leaves the counter untouched so
				// the bar continues; otherwise the sync ends here.
				if (!isSyncContact || result != SyncListener.SUCCESS) {
					// Reset to -1 before MSG_END_SYNC is posted, so changeAnimation in the handler
					// sees the idle state and runs the end callback.
					mCurentProgress = -1;
					// Stamps the end time; onSyncDataNumLocal uses it to skip recoloring within 5
					// s.
					mSyncEndTime = System.currentTimeMillis();
					Message msg = mHandler.obtainMessage();
					msg.what = MSG_SET_STRATEGY;
					msg.arg1 = 2;
					msg.sendToTarget();
					HomeSyncController.getInstance(mContext).initRedDot();
				}
			} else if ("contacts".equals(source)) {
				mCurentProgress = -1;
				mSyncEndTime = System.currentTimeMillis();
				// The contacts end requests fresh counts, and their callback runs setStrategy.
				HomeSyncController.getInstance(mContext).initSyncDataNum(source);
				HomeSyncController.getInstance(mContext).initRedDot();
			}
			// Sent for both sources, even when the counter was left running. setEndSyncView then
			// does nothing for a successful group phase that contacts will follow.
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_END_SYNC;
			msg.obj = new Object[] { source, endTimeMillis };
			msg.arg1 = result;
			msg.sendToTarget();
		}
	}

	@Override
	public void onSyncAttachment(int business, String source, int result, long progress) {
		// Clamped to 100. A value of 0 restarts the counter, so each attachment pass draws from
		// the start.
		if (progress > 100 ) {
			progress = 100;
		} else if (progress == 0) {
			mCurentProgress = 0;
		}
		while (mCurentProgress <= progress) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}
			mCurentProgress++;
			Message msg = mHandler.obtainMessage();
			msg.obj = new Object[] { source, mCurentProgress > progress ? progress : mCurentProgress };
			msg.what = MSG_ATTACHMENT_SYNC;
			mHandler.sendMessageDelayed(msg, 40);
		}
	}

	@Override
	public void onSyncDataNumLocal(SyncDataNum sdn) {
		mSyncDataNum = sdn;
		Message msg = mHandler.obtainMessage();
		msg.what = MSG_SET_STRATEGY;
		// Example: counts arriving 3 s after a sync ended refresh the text only (arg1 1); counts
		// arriving after 6 s also recolor (arg1 2).
		if (System.currentTimeMillis() - mSyncEndTime > 5000) {
			msg.arg1 = 2;
		} else {
			msg.arg1 = 1;
		}
		msg.sendToTarget();
	}

	@Override
	public void onSyncDataNumServer(SyncDataNum sdn) {
		// A serverResult of -1 is ignored, keeping the previous counts.
		if (sdn.serverResult != -1) {
			mSyncDataNum = sdn;
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_SET_STRATEGY;
			msg.arg1 = 2;
			msg.sendToTarget();
		}
	}

	@Override
	public void onInitSingleSource(SyncSourceSnapshot sss) {
		// Applies the same 0 to 30 and 30 to 100 mapping as onSyncProgress to a snapshot, so a
		// screen opened mid-sync resumes at the right place.
		long maxProgress = 100L;
		if (sss != null) {
			long progress = sss.getProgress();
			if (progress > 0L) {
				if ("cgroup".equals(sss.getSourceName())) {
					progress = sss.getProgress() * 30 / 100;
					if (progress >= 30 && !isSyncContact) {
						progress = 100;
					}
				} else if ("contacts".equals(sss.getSourceName())) {
					progress = sss.getProgress() * 70 / 100 + 30;
					if (progress >= 100 && sss.getProgress() < 100) {
						progress = sss.getProgress();
					}
				}
				if (progress > 100) {
					progress = 100;
				}
			}
			Log.info(TAG, "initSingleSource sourceName is : " + sss.getSourceName() + " progress is: " + progress);
			// Adopts the snapshot value only when the counter is idle or at 0, so later ticks
			// continue from it instead of restarting. Example: a contacts snapshot at 40 gives 58,
			// and the counter becomes 58.
			if ((mCurentProgress == 0 || mCurentProgress == -1) && progress != 0) {
				mCurentProgress = progress;
			}
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_INIT_SYNC_SOURCE;
			// Progress is capped at 100, and the show flag is true only above 0.
			msg.obj = new Object[] { sss.getSourceName(), sss.getLastSyncTime(), progress > maxProgress ? maxProgress : progress, progress > 0 ? true : false };
			msg.sendToTarget();
		}
	}

	@Override
	public void onClientDataChanged(int business, String source, String cmd, int number) {
		// Ignored until counts exist. An "Add" shows the padded number 300 ms later.
		if (mSyncDataNum != null) {
			if ("Add".equals(cmd)) {
				Message msg = new Message();
				msg.what = MSG_SET_CLIENT_CHANGED_DATA;
				msg.obj = convertNum(number);
				mHandler.sendMessageDelayed(msg, 300);
			} else if ("del".equals(cmd)) {
			}
		}
	}

	@Override
	public void onServerDataChanged(int business, String source, String cmd, int number) {
		Log.info(TAG, "serverDataChanged business " + business + " business " + business + " cmd : " + cmd + " number " + number);
	}

	@Override
	public void onRedDotHomeScreen(boolean contact, boolean more) {
		Log.info(TAG, "redDotHomeScreen contact : " + contact + " more : " + more);
		// Dropped while syncing, so the reminder cannot replace the progress text.
		if (!isSynchroning()) {
			contactRedDot = contact;
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_SET_MORE_DOT;
			msg.arg1 = contact ? 1: 0;
			msg.arg2 = more ? 1: 0;
			msg.sendToTarget();
		}
	}

	@Override
	public void onLogout() {
		if (!isFinishing()) {
			finish();
		}
	}

	@Override
	public void onRccSwitchResult(int result) {
		// Only RCC_RESULT_OK refreshes the location icon.
		if (SyncViewConst.RCC_RESULT_OK == result) {
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_SET_RCC_SWITCH;
			msg.sendToTarget();
		}
	}

	@Override
	public void onFindPhoneNewResult(final String deviceId, final int resultType) {
		// Posted so the view change runs on the handler's thread.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				setRccUnread(deviceId, resultType);
			}
		});
	}

	@Override
	public void onAllowSync(boolean flag) {
		// A refused permission does nothing. With zero local contacts, including when counting
		// failed, the user is asked to confirm before the sync starts.
		if (flag) {
			ContactManager contactManager = new ContactManager(mContext);
			int size = 0;
			try {
				size = contactManager.getAllCount();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (size == 0) {
				allowContinueSyncDialog(this, "contacts");
			} else {
				sync("contacts", false, true);
			}
		}
	}

	@Override
	public void onAllowRecove(boolean flag, int type) {
	}
	
	@Override
	public void onAllowGuard(boolean flag) {
		// The guard screen opens only when permission was granted.
		if (flag) {
			startGuardActivity();
		}
	}
	
	/**
	 * set the sync progress and the sync progress view
	 * @param progress
	 * @param source
	 * @param desInfo
	 */
	private void setSyncProgress(Long progress, String source, String desInfo) {
		// An empty or null source is only logged. The header switches to the in-progress wording
		// only when isSynchroning is false, and a non-empty desInfo then overwrites it. Example:
		// progress 37 shows "37" and sets the wave to 0.37.
		if (source == null || source.equals("")) {
			Log.error(TAG, "setSyncProgress param invalide: source " + source + " paramProgress is: " + progress);
		} else {
			if (!isSynchroning()) {
				setSyncTime(1, 0L);
			}
			mProgressView.setClickable(false);
			progressText.setText("" + progress);
			progressText.setTextSize(46);
			if (desInfo != null && !desInfo.equals("")) {
				lastSyncTimeText.setText(desInfo);
			}
			startBillowAnimation(progress / 100.0f);
		}
	}

	/**
	 * reset the sync progress view
	 * @param source
	 * @param result
	 * @param endTimeMillis
	 */
	private void setEndSyncView(String source, final int result, final long endTimeMillis) {
		// A successful group phase ends the sync only when no contacts phase follows; a failed one
		// always ends it. The contacts end shows its own end time, while the group end keeps
		// lastSyncTime. Each path restores the idle text through changeAnimation's end callback.
		if (source == null || source.equals("")) {
			Log.error(TAG, "setEndSyncView param invalide: source " + source);
		} else {
			if ("cgroup".equals(source)) {
				if (result == SyncListener.SUCCESS) {
					if (!isSyncContact) {
						changeAnimation(source, 0L, new AnimationEndInterface() {
							
							@Override
							public void onAnimationEnd() {
								if (result == SyncListener.SUCCESS) {
									HomeSyncController.getInstance(mContext).setStrategy(mContext.getString(R.string.sync));
								}
								setSyncTime(0, lastSyncTime);
								mProgressView.setClickable(true);
								progressText.setTextSize(35);
								if (isLogin()) {
									progressText.setText(mContext.getString(R.string.one_key) + HomeSyncController.getInstance(mContext).getStrategy());
								} else {
									progressText.setText(mContext.getString(R.string.login));
								}
								progressSymbolText.setVisibility(View.GONE);
							}
						});
						Log.info(TAG, "can not sync contact");
					}
				} else {
					changeAnimation(source, 0L, new AnimationEndInterface() {

						@Override
						public void onAnimationEnd() {
							setSyncTime(0, lastSyncTime);
							mProgressView.setClickable(true);
							progressText.setTextSize(35);
							if (isLogin()) {
								progressText.setText(mContext.getString(R.string.one_key) + HomeSyncController.getInstance(mContext).getStrategy());
							} else {
								progressText.setText(mContext.getString(R.string.login));
							}
							progressSymbolText.setVisibility(View.GONE);
						}
					});
				}
			} else {
				changeAnimation(source, 0L, new AnimationEndInterface() {

					@Override
					public void onAnimationEnd() {
						if (result == SyncListener.SUCCESS) {
							HomeSyncController.getInstance(mContext).setStrategy(mContext.getString(R.string.sync));
						}
						setSyncTime(0, endTimeMillis);
						mProgressView.setClickable(true);
						progressText.setTextSize(35);
						if (isLogin()) {
							progressText.setText(mContext.getString(R.string.one_key) + HomeSyncController.getInstance(mContext).getStrategy());
						} else {
							progressText.setText(mContext.getString(R.string.login));
						}
						progressSymbolText.setVisibility(View.GONE);
					}
				});
			}
		}
	}

	/**
	 * fetch the user's userid from the userinfo preferences, as the userid is not null, the user is login.
	 * @return isLogin
	 */
	private boolean isLogin() {

		// The user id is read once and cached; once non-empty, the preference is not read again
		// for this screen.
		if (TextUtils.isEmpty(mUserId)) {
			mUserId = new UserInfoPreferences(mContext, "userinfo").getString("serverId", "");
		}
		return (mUserId != null && !mUserId.equals(""));
	}

	@Override
	public void onContinueSync(boolean flag) {
		// A true flag starts the contacts sync through the override that drops requests while
		// syncing.
		if (flag) {
			sync("contacts", false, true);
		}
	}

	/**
	 * Runs only above the threshold and plays the fades one after another; each fade with a
	 * listener recolors the progress text when it starts. Both orders last 15000 ms: six 2500 ms
	 * steps when totals differ, or the same six plus two zero-length mImageBg2 steps without
	 * listeners when totals match.
	 */
	private void startAlphaAnimation() {
		if (isBigThanHneyComb()) {
			mAnimatorSet = new AnimatorSet();
			// mImageBg1,mImageBg2
			ObjectAnimator fadeOut2;
			ObjectAnimator fadeIn2;
			// Mismatched totals start on mImageBg2 and its color; matching totals keep mImageBg2
			// hidden.
			if (mSyncDataNum != null && mSyncDataNum.serverDataNum != mSyncDataNum.clientDataNum) {
				fadeOut2 = createFade(mImageBg2, 1.0f, 1.0f, 0, "#d74611", true);
				fadeIn2 = createFade(mImageBg2, 1.0f, 0.5f, MAX_ANIMATION_TIME, "#d74611", true);
			} else {
				fadeOut2 = createFade(mImageBg2, 0.0f, 0.0f, 0, "#d74611", false);
				fadeIn2 = createFade(mImageBg2, 0.0f, 0.3f, 0, "#d74611", false);
			}
			ObjectAnimator fadeIn1 = createFade(mImageBg1, 1.0f, 0.5f, MAX_ANIMATION_TIME, "#1a91e5", true);
			// mImageBg3
			ObjectAnimator fadeOut3 = createFade(mImageBg3, 0.1f, 1.0f, MAX_ANIMATION_TIME, "#da8a00", true);
			ObjectAnimator fadeIn3 = createFade(mImageBg3, 1.0f, 0.5f, MAX_ANIMATION_TIME, "#da8a00", true);
			// mImageBg4
			ObjectAnimator fadeOut4 = createFade(mImageBg4, 0.1f, 1.0f, MAX_ANIMATION_TIME, "#209908", true);
			ObjectAnimator fadeIn4 = createFade(mImageBg4, 1.0f, 0.5f, MAX_ANIMATION_TIME, "#209908", true);
			// mImageBg1
			ObjectAnimator fadeOut1 = createFade(mImageBg1, 0.1f, 1.0f, MAX_ANIMATION_TIME, "#1a91e5", true);
			mAnimatorSet.setTarget(this);
			if (mSyncDataNum != null && mSyncDataNum.serverDataNum != mSyncDataNum.clientDataNum) {
				mAnimatorSet.playSequentially(fadeIn2, fadeOut3, fadeIn3, fadeOut4, fadeIn4, fadeOut1);
			} else {
				mAnimatorSet.playSequentially(fadeIn1, fadeOut2, fadeIn2, fadeOut3, fadeIn3, fadeOut4, fadeIn4, fadeOut1);
			}
			mAnimatorSet.start();
		}
	}

	/**
	 * Skipped while syncing and below the threshold. It cancels the cycle, hides three layers at
	 * once and shows mImageBg2 fully, whose listener also sets the text to its color.
	 */
	private void changeToRed() {
		if (!isSynchroning() && isBigThanHneyComb()) {
			stopAlphaAnimation();
			ObjectAnimator fade3 = createFade(mImageBg3, 0.0f, 0.0f, 0, "#da8a00", false);
			fade3.start();
			ObjectAnimator fade4 = createFade(mImageBg4, 0.0f, 0.0f, 0, "#209908", false);
			fade4.start();
			ObjectAnimator fade1 = createFade(mImageBg1, 0.0f, 0.0f, 0, "#1a91e5", false);
			fade1.start();
			ObjectAnimator fade2 = createFade(mImageBg2, 0.0f, 1.0f, 0, "#d74611", true);
			fade2.start();
		}
	}
	
	/**
	 * The mirror of changeToRed, with mImageBg1 as the layer shown.
	 */
	private void changeToBlue() {
		if (!isSynchroning() && isBigThanHneyComb()) {
			stopAlphaAnimation();
			ObjectAnimator fade3 = createFade(mImageBg3, 0.0f, 0.0f, 0, "#da8a00", false);
			fade3.start();
			ObjectAnimator fade4 = createFade(mImageBg4, 0.0f, 0.0f, 0, "#209908", false);
			fade4.start();
			ObjectAnimator fade2 = createFade(mImageBg2, 0.0f, 0.0f, 0, "#d74611", false);
			fade2.start();
			ObjectAnimator fade1 = createFade(mImageBg1, 0.0f, 1.0f, 0, "#1a91e5", true);
			fade1.start();
		}
	}

	/**
	 * Runs when a fade carrying mImageBg4's color ends. It hides mImageBg2 and mImageBg3 at once
	 * and fades mImageBg4 from 0.5 to 0 over 1 s, leaving mImageBg1.
	 */
	private void dismissColorExceptBlue() {
		ObjectAnimator fade3 = createFade(mImageBg3, 0.0f, 0.0f, 0, "#da8a00", false);
		fade3.start();
		ObjectAnimator fade4 = createFade(mImageBg4, 0.5f, 0.0f, 1000, "#209908", false);
		fade4.start();
		ObjectAnimator fade2 = createFade(mImageBg2, 0.0f, 0.0f, 0, "#d74611", false);
		fade2.start();
	}

	private void stopAlphaAnimation() {
		// mAnimatorSet stays null until the first startAlphaAnimation.
		if (isBigThanHneyComb() && mAnimatorSet != null) {
			mAnimatorSet.cancel();
		}
	}

	/**
	 * Takes a fraction: 0.0 is empty and 1.0 is full.
	 */
	private void startBillowAnimation(float progress) {
		mBillowView.start();
		mBillowView.setPercentage(progress);
	}

	private void stopBillowAnimation() {
		if (mBillowView != null) {
			mBillowView.stop();
		}
	}

	private boolean isBigThanHneyComb() {
		// The comparison is strict, so API level 11 itself counts as old.
		return Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB;
	}

	// 该各位是用来渐变颜色
	private ObjectAnimator createFade(final View image, float from, float to, long time, final String textColor, boolean isAddListener) {
		return createFade(image, from, to, time, 0, textColor, isAddListener);
	}

	/**
	 * A repeatCount of 0 plays the fade once. With a listener, the view gets a hardware layer
	 * during the fade and the text colors change at its start. On end, a textColor equal to
	 * mImageBg4's color string chains dismissColorExceptBlue.
	 */
	private ObjectAnimator createFade(final View image, float from, float to, long time, int repeatCount, final String textColor, boolean isAddListener) {
		ObjectAnimator fade = ObjectAnimator.ofFloat(image, "alpha", from, to);
		fade.setDuration(time);
		fade.setRepeatCount(repeatCount);
		if (isAddListener) {
		fade.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationCancel(Animator animator) {

			}

			@Override
			public void onAnimationEnd(Animator animator) {
				if (isBigThanHneyComb()) {
					image.setLayerType(View.LAYER_TYPE_NONE, null);
				}
				if ("#209908".equals(textColor)) {
					dismissColorExceptBlue();
				}
			}

			@Override
			public void onAnimationRepeat(Animator animator) {

			}

			@Override
			public void onAnimationStart(Animator animator) {
				if (isBigThanHneyComb()) {
					image.setLayerType(View.LAYER_TYPE_HARDWARE, null);
				}
				progressText.setTextColor(Color.parseColor(textColor));
				progressSymbolText.setTextColor(Color.parseColor(textColor));
			}

		});
		}
		return fade;
	}

	/**
	 * -1 means idle. 101, left after ticking past 100, also reads as not syncing.
	 */
	private boolean isSynchroning() {
		return mCurentProgress >= 0 && mCurentProgress <= 100;
	}
	
	private void setAlphaForView(View v, float alpha) {
		// The same alpha at both ends, zero duration and fillAfter hold the view at that alpha.
		AlphaAnimation animation = new AlphaAnimation(alpha, alpha);
		animation.setDuration(0);
		animation.setFillAfter(true);
		v.startAnimation(animation);
	}

	/**
	 * Makes the guide visible, then fades it from 0 to 1 over 800 ms.
	 */
	private void startGuidAnimation(View view) {
		view.setVisibility(View.VISIBLE);
		AnimatorSet animatorSet = new AnimatorSet();
		ObjectAnimator fadeIn = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f);
		fadeIn.setDuration(800);
		animatorSet.play(fadeIn);
		animatorSet.start();
	}
	
}
