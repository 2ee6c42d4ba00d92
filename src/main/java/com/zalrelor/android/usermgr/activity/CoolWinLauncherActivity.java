/*
 * Shows a splash screen while background start-up work runs, then opens one next screen and closes
 * itself. onCreate sets up the splash images and starts InitiaRunable on a new thread. That
 * runnable checks the SIM state, loads settings and starts services. In its finally block it posts
 * one MSG_FORWORD_NEXT_SCREEN message to mHandler, with arg1 naming the target. The handler then
 * opens the guide page, the home screen or the cooperation dialog, and calls finish(). onDestroy
 * drops any pending message and recycles the splash bitmaps held in the two SoftReference fields.
 */
package com.zalrelor.android.usermgr.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.android.coolwind.R;
import com.zalrelor.android.cooperation.activity.CooperationDialogActivity;
import com.zalrelor.android.pil.impl.TelephoneManagerAdapter;
import com.zalrelor.android.sync.analytic.biz.AddStatistics;
import com.zalrelor.android.sync.biz.AppChannelUploader;
import com.zalrelor.android.sync.biz.MonitorWraper;
import com.zalrelor.android.sync.provider.preferences.UserInfoPreferences;
import com.zalrelor.android.sync.util.BitmapUtil;
import com.zalrelor.android.common.utils.CDataDefine;
import com.zalrelor.android.sync.view.GuidePageActivity;
import com.zalrelor.android.sync.view.HomeSyncActivity;
import com.zalrelor.android.usermgr.model.UmgrSplashImageModel;
import com.zalrelor.android.usermgr.model.UserManagerMsg;
import com.miraro.slavesdk.PushManager;
import com.gallavio.android.App;
import com.gallavio.android.AppInitializer;
import com.gallavio.android.controller.AndroidController;
import com.gallavio.android.daemon.LOG;
import com.gallavio.util.Log;
import com.selrelia.android.usermgr.client.bean.IUserFiendsInfos;
import com.selrelia.android.usermgr.jar.UserMgr;
import com.selrelia.android.usermgr.jar.UserMgrCallback;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class CoolWinLauncherActivity extends Activity {
	private ImageView mBackgroundImage;
	private ImageView mLogoImage;
	
	/**
	 * Splash background bitmap delivered by UmgrSplashImageModel; kept so uninit() can recycle it.
	 */
	private SoftReference<Bitmap> bimtap = null;
	/**
	 * Logo bitmap decoded in init(); null when decoding failed and the drawable resource was used
	 * instead.
	 */
	private SoftReference<Bitmap> logobimtap = null;

	private final String TAG = "CoolWinLauncherActivity";
	private final String PRE_APPLICATION_INFO = "pre_application_info";
	private final String PRE_FORWORD_WITCH = "pre_forword_witchv2";
	/**
	 * Only message type mHandler acts on; arg1 carries one of the three ARG_ codes below.
	 */
	private final int MSG_FORWORD_NEXT_SCREEN = 1;
	private final int ARG_FORWORD_FLIP_SCREEN = 101;
	private final int ARG_FORWORD_HOME_SCREEN = 102;
	private final int ARG_FORWORD_CARD_CHANGED = 103;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.umgr_launcher);
		// Push setup runs before init() and process(), so it is in place before the background
		// thread starts.
		PushManager.getInstance().initialize(this.getApplicationContext());
		init();
		process();
	}

	@Override
	protected void onDestroy() {
		setContentView(R.layout.common_null_layout);
		// A splash left before its delayed navigation opens no next screen.
		mHandler.removeMessages(MSG_FORWORD_NEXT_SCREEN);
		super.onDestroy();
		uninit();
	}

	private void init() {
		mLogoImage = (ImageView) findViewById(R.id.splash_logo);
		mBackgroundImage = (ImageView) findViewById(R.id.splash_background);

		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		float density = metric.density;

		UmgrSplashImageModel splashImageModel = new UmgrSplashImageModel(getApplicationContext());
		splashImageModel.getSplashImage(new UmgrSplashImageModel.OnGetSplashImageListener() {

			@Override
			public void onResult(int result, Object object) {
				// A null result or any object that is not a SoftReference falls back to the
				// bundled splash background.
				if (object != null && object instanceof SoftReference<?>) {
					@SuppressWarnings("unchecked")
					SoftReference<Bitmap> imageBp = (SoftReference<Bitmap>) object;

					if (imageBp != null && imageBp.get() != null) {
						bimtap = imageBp;
						mBackgroundImage.setImageBitmap(bimtap.get());
						// A downloaded splash image replaces the logo, so the logo is hidden
						// instead of drawn over it.
						mLogoImage.setVisibility(View.INVISIBLE);
					}else{
						mBackgroundImage
								.setImageDrawable(getApplicationContext()
										.getResources().getDrawable(R.drawable.umgr_splash_bg));
					}
				} else {
					mBackgroundImage
							.setImageDrawable(getApplicationContext()
									.getResources().getDrawable(R.drawable.umgr_splash_bg));
				}

			}
		}, density);
		
		// Fades the logo in from 10% to full opacity over one second and keeps the final state.
		AlphaAnimation logoAnimation = new AlphaAnimation(0.1f, 1);
		logoAnimation.setDuration(1000);
		logoAnimation.setFillAfter(true);
		mLogoImage.startAnimation(logoAnimation);
		Bitmap logoBitmap = BitmapUtil.readBitMap(getApplicationContext(), R.drawable.umgr_splash_logo);
		if(logoBitmap != null) {
			logobimtap = new SoftReference<Bitmap>(logoBitmap);
			mLogoImage.setImageBitmap(logobimtap.get());
		} else {
			// Fallback when decoding fails: the drawable is set as the view background, not as its
			// image bitmap.
			mLogoImage.setBackgroundDrawable(getApplicationContext().getResources().getDrawable(R.drawable.umgr_splash_logo));
		}
	}

	private void uninit() {
		if(mBackgroundImage != null) {
			mBackgroundImage.setImageBitmap(null);
			mBackgroundImage.setBackgroundDrawable(null);
			mBackgroundImage.destroyDrawingCache();
			mBackgroundImage = null;
		}
		// Recycles only a bitmap still held by the soft reference and not yet recycled, so a
		// second call does nothing harmful.
		if(bimtap != null && bimtap.get() != null && !bimtap.get().isRecycled()) {
			bimtap.get().recycle();
			bimtap = null;
		}
		if(mLogoImage != null) {
			mLogoImage.setImageBitmap(null);
			mLogoImage.setBackgroundDrawable(null);
			mLogoImage.destroyDrawingCache();
			mLogoImage = null;
		}
		if(logobimtap != null && logobimtap.get() != null && !logobimtap.get().isRecycled()) {
			logobimtap.get().recycle();
			logobimtap = null;
		}
	}

	private void process() {
		// All start-up work runs off the main thread; navigation comes back through mHandler.
		new Thread(new InitiaRunable()).start();
	}
	
	private void statisticts() {
		AddStatistics addStatistics = new AddStatistics(getApplicationContext());
		addStatistics.addPV(0, System.currentTimeMillis(), "1010000", "");
	}

	private void startGuidActivity() {
		Intent intent = new Intent(getApplicationContext(), GuidePageActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	private void startHomeActivity() {
		Intent intent = new Intent(getApplicationContext(), HomeSyncActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}
	
	private void startCooperationDialogActivity() {
		Intent mIntent = new Intent();
		mIntent.setClass(this, CooperationDialogActivity.class);
		startActivity(mIntent);
	}

	/**
	 * 偏好中未记录跳转标记时返回true，即进入引导页
	 */
	private boolean isForwordFlip() {
		String state = getSharedPreferences(PRE_APPLICATION_INFO, Context.MODE_PRIVATE).getString(PRE_FORWORD_WITCH, "");
		return TextUtils.isEmpty(state);
	}

	/**
	 * userManagerCode.xml 文件是否存在
	 */
	public boolean isUserManagerMsgFileExist() {
		boolean flag = false;
		File file = new File("/data/data/"
				+ getApplicationContext().getPackageName().toString()
				+ "/shared_prefs", "/userManagerCode.xml");
		if (file.exists()) {
			flag = true;
		}
		return flag;
	}
	
	/**
	 * usermgr_bak.xml 文件是否存在
	 */
	public boolean isUserManagerFileExist() {
		boolean flag = false;
		File file = new File("/data/data/"
				+ getApplicationContext().getPackageName().toString()
				+ "/shared_prefs", "/usermgr_bak.xml");
		if (file.exists()) {
			flag = true;
		}
		return flag;
	}

	/**
	 * Runs only for a user with a stored sessionId. It collects SIM serial numbers and passes them
	 * to UserMgr as a two-element list. On the native platform both cards are read. Otherwise only
	 * the first serial comes from TelephonyManager and the second entry stays "".
	 */
	private void process(Context context) {
		UserInfoPreferences userPrer = new UserInfoPreferences(context, "userinfo");
		String userid = userPrer.getString("sessionId", "");
		if(!TextUtils.isEmpty(userid)) {
			String sim1Number = "";
			String sim2Number = "";
			if (TelephoneManagerAdapter.isNativePlatformPhone()) {
				sim1Number = TelephoneManagerAdapter.getInstance().gSimCard1Info(context);
				sim2Number = TelephoneManagerAdapter.getInstance().gSimCard2Info(context);
			} else {
				TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				sim1Number = tel.getSimSerialNumber();
			}
			List<String> list = new ArrayList<String>();
			list.add(sim1Number);
			list.add(sim2Number);
			UserMgr.getUserMgr(context).setPhoneSimSerialNumber(context, list);
		}
	}
	
	/**
	 * Runs the start-up steps on a worker thread. Most steps run only while no SIM change is
	 * reported. Any Throwable is logged, and the finally block still posts the navigation message,
	 * so the splash moves on even after a failure.
	 */
	class InitiaRunable implements Runnable {
		public void run() {
			// Defaults used if an early step throws: guide page, and no SIM change.
			boolean isForwordFlip = true;
			long startTime = System.currentTimeMillis();
			boolean isSimChanged = false;
			try {
				isForwordFlip = isForwordFlip();
				CDataDefine.getInstance().loadServerAddress(getApplicationContext(), "");
				MonitorWraper monitorWrapper = new MonitorWraper();
				monitorWrapper.startMoitor(getApplicationContext());
				
				isSimChanged = UserMgr.getUserMgr(getApplicationContext()).isPhoneSimChanged();
				if(!isSimChanged) {
					process(getApplicationContext());
					// Asked again after process(Context) has handed the current serial numbers to
					// UserMgr; the remaining work runs only if both checks report no change.
					isSimChanged = UserMgr.getUserMgr(getApplicationContext()).isPhoneSimChanged();
					if (!isSimChanged) {
						int newPriority = Process.THREAD_PRIORITY_BACKGROUND;//LOWEST 19, MORE_FAVORABLE -1, BACKGROUND 10
						// The priority is lowered only at this point, so the SIM checks above run
						// at the thread's starting priority.
						Process.setThreadPriority(newPriority);	
						
						statisticts();
			
						if (!AndroidController.isInitialized()) {
							AppInitializer initializer = App.getInstance().getAppInitializer(getApplicationContext());
							initializer.initController();
						}
		
						if (!isUserManagerMsgFileExist()) {
							UserManagerMsg.getInstance(getApplicationContext()).saveUserManagerMsg();
						}
						
						//是否有更新个人信息
						if (!isUserManagerFileExist()) {
							UserInfoPreferences userInfoPreferences = new UserInfoPreferences(getApplicationContext(),"userinfo");
							String userid = userInfoPreferences.getString("serverId", "");
							String sesseionid = userInfoPreferences.getString("sessionId", "");
							if (!TextUtils.isEmpty(userid) && !TextUtils.isEmpty(sesseionid)) {
								// Reloads user info from the server using the stored ids, only
								// when the usermgr_bak.xml preferences file is absent and both ids
								// are non-empty.
								UserMgr.getUserMgr(getApplicationContext()).loginByUIDAndSession("0001", userid, sesseionid, new UserMgrCallback(){
									@Override
									public void actionGetNetUserInfoResult(String uid, IUserFiendsInfos reult,
											boolean isSuccessifull) {
										super.actionGetNetUserInfoResult(uid, reult, isSuccessifull);
										if (isSuccessifull) {
											Log.info(TAG, "useinfo update,read from fnbl");
										}
									}
								});
							}
						}
						
						//发布channle 到服务器
						AppChannelUploader mAppChannelUploader = new AppChannelUploader(getApplicationContext());
						mAppChannelUploader.upload();
					}
				}
			} catch (Throwable err) {
				LOG.e(TAG, "InitiaRunable error", err);
			} 
			finally {
				//SIM卡发生变化时，发送消息
				if(isSimChanged) {
					Message msg = mHandler.obtainMessage();
					msg.what = MSG_FORWORD_NEXT_SCREEN;
					msg.arg1 = ARG_FORWORD_CARD_CHANGED;
					mHandler.sendMessageDelayed(msg, 0);
				} else {
					long endTime = System.currentTimeMillis();
					long delayTime = endTime - startTime;
					// Example: work that took 400 ms gets a 1000 ms delay, while work that took
					// 1500 ms is posted with no delay. The added delay is fixed at one second, not
					// the remainder of a second.
					if (delayTime > 1000) {
						delayTime = 0;
					} else {
						delayTime = 1000;
					}
					
					Message msg = mHandler.obtainMessage();
					msg.what = MSG_FORWORD_NEXT_SCREEN;
					msg.arg1 = isForwordFlip ? ARG_FORWORD_FLIP_SCREEN : ARG_FORWORD_HOME_SCREEN;
					mHandler.sendMessageDelayed(msg, delayTime);
				}
			}
		}
	}

	/**
	 * Created when the activity is constructed on the main thread, so handleMessage runs there and
	 * may start activities.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
				case MSG_FORWORD_NEXT_SCREEN : {
					if (msg.arg1 == ARG_FORWORD_FLIP_SCREEN) {
						startGuidActivity();
					} else if(msg.arg1 == ARG_FORWORD_HOME_SCREEN) {
						startHomeActivity();
					} else if(msg.arg1 == ARG_FORWORD_CARD_CHANGED) {
						//SIM卡发生变化，进入协同对话框
						startCooperationDialogActivity();
					} else {
						// An unknown arg1 falls back to the home screen.
						startHomeActivity();
					}
					// The splash closes after starting any next screen, which is why onDestroy
					// must cancel a message still pending.
					finish();
					break;
				}
				default:
					break;
			}
		}
	};
}
