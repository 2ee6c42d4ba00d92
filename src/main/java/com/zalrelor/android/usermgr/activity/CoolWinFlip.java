/*
 * Runs the welcome screen that comes before login or account activation: three full-screen cover
 * images sit in a flipper that the user swipes through, and a service-agreement checkbox gates the
 * login button, the activation button and the left swipe from the third image. onCreate registers
 * a result callback, counts launches in system settings, decodes the images from assets and
 * registers a connectivity receiver. It also starts a background read that may post a network-tip
 * dialog through mHandler. Activation with a SIM card and network shows a spinner, posts a
 * 30-second timeout and issues an SMS-channel request; actionFinish and the timeout message race,
 * and only the first one to arrive acts. onDestroy undoes each registration, drops pending
 * messages and recycles every decoded bitmap.
 */
package com.zalrelor.android.usermgr.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.coolwind.R;
import com.zalrelor.android.cooperation.controller.ProxyListener;
import com.zalrelor.android.cooperation.controller.Result;
import com.zalrelor.android.cooperation.utils.CooperationProcessStatus;
import com.zalrelor.android.pil.impl.TelephoneManagerAdapter;
import com.zalrelor.android.common.utils.CDataDefine;
import com.zalrelor.android.usermgr.controller.CUserController;
import com.zalrelor.android.usermgr.model.AndroidLoginInfo;
import com.zalrelor.android.usermgr.model.CUserData;
import com.zalrelor.android.usermgr.model.MyViewFlipper;
import com.gallavio.platform.NetworkStatus;
import com.selrelia.android.usermgr.jar.UserMgr;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Implements IAccountScreen so it can be passed as the screen to CUserController.request;
 * actionFinish is the only interface method that does any work here.
 */
public class CoolWinFlip extends Activity implements
		GestureDetector.OnGestureListener, IAccountScreen {
	private TextView serviceIntro;

	private TextView mOtherLogin;
	private Button setnetWork;

	private CheckBox isAgreeService;

	/**
	 * Starts from the auth type in onCreate, then follows the checkbox; login, activation and the
	 * left swipe on the third image all check it.
	 */
	private boolean isAgree = false;

	private NetworkStatus networkStatus;

	private LinearLayout underView;
	private BroadcastReceiver netChangeBroadcastReceiver;

	private ProgressDialog progressDialog;
	protected final int LPI_MOVEHEIGHT = 105;
	protected final int MPI_MOVEHEIGHT = 203;
	protected final int XPI_MOVEHEIGHT = 303;
	/**
	 * Settings.System key whose value onCreate increments by one on every creation.
	 */
	protected final String CHECK_LOGIN_COUNT_KEY = "check_login_count_key";

	private MyViewFlipper flipper;

	/**
	 * Compared with getDisplayedChild in onDown and onFling; showNext is skipped when the
	 * displayed index equals this value.
	 */
	private final int NUMBER = 3;

	/**
	 * Horizontal distance in pixels, measured as start x minus end x: above 80 shows the next
	 * page, below -80 the previous one. Example: a drag from x 300 to x 150 gives 150, so the next
	 * page shows.
	 */
	private final int RIGHTOFFSET = 80;
	private final int LEFTOFFSET = -80;

	private Button login;
	private Button setActivity;

	private GestureDetector detector;

	/**
	 * Overwritten with the display width in onCreate; addImageViewFromAsset reads it to choose the
	 * scale type.
	 */
	private int screenWidth = 480;

	/**
	 * Holds every bitmap given to an ImageView so that destroyBitmap can recycle them; it is null
	 * after destroyBitmap runs.
	 */
	private ArrayList<Bitmap> btimaps = new ArrayList<Bitmap>();

	/**
	 * Added to ProxyListener in onCreate and removed in onDestroy, so other components can finish
	 * this activity while it is alive.
	 */
	private Result controllerResult = new ControllerResult();

	/**
	 * what codes for mHandler; the background thread in onCreate posts the literal 0, which
	 * matches NET_TIP_AGAIN.
	 */
	private final int NET_TIP_AGAIN = 0;
	private final int GET_SMS_ADDRESS_TIMEOUT = 1;

	@Override
	protected void onDestroy() {
		if (controllerResult != null) {
			ProxyListener.getIns().removeResultCallback(controllerResult);
		}

		unregisterNetChangeBroadcastreceiver();
		// Dropping pending messages stops a queued timeout or network tip from showing a toast, a
		// dialog or a new activity after destruction.
		mHandler.removeCallbacksAndMessages(null);
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		destroyBitmap();
		super.onDestroy();
		
		// Leaves the cooperation status under the same tag that onCreate joined with.
		CooperationProcessStatus.getInstance(this).quit("CoolWinFlip");
	}

	/**
	 * Recycles each non-null bitmap that is not already recycled, then clears the list and sets it
	 * to null, so no image may be added after this runs.
	 */
	protected void destroyBitmap() {
		if (btimaps != null) {
			for (Bitmap bitmap : btimaps) {
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
		}
		if (btimaps != null) {
			btimaps.clear();
			btimaps = null;
		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.umgr_flip);
		CooperationProcessStatus.getInstance(this).join("CoolWinFlip");
		if (controllerResult != null) {
			ProxyListener.getIns().addResultCallback(controllerResult);
		}

		// Reads the counter with a default of 0 and writes it back plus one, so the first creation
		// stores 1.
		long checkCount = Settings.System.getLong(this.getContentResolver(),
				CHECK_LOGIN_COUNT_KEY, 0) + 1;
		Settings.System.putLong(this.getContentResolver(),
				CHECK_LOGIN_COUNT_KEY, checkCount);

		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);

		int screenHight = wm.getDefaultDisplay().getHeight();
		int screenWight = wm.getDefaultDisplay().getWidth();
		screenWidth = screenWight;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		networkStatus = new NetworkStatus(this);

		setnetWork = (Button) findViewById(R.id.setnetwork);
		// The network button spans the full width and is one ninth as tall: a 1080 px wide display
		// gives 1080 x 120.
		setnetWork
				.setLayoutParams(new FrameLayout.LayoutParams(dm.widthPixels,
						dm.widthPixels / 9));

		mOtherLogin = (TextView) findViewById(R.id.other_ways_login);
		mOtherLogin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// With no connection the click does nothing; otherwise it opens the email and
				// phone registration screen.
				if (networkStatus == null || !networkStatus.isConnected()) {

				} else {
					Intent intent = new Intent();
					intent.setClass(CoolWinFlip.this,
							EmailAndPhoneRegisterActivity.class);
					startActivity(intent);
				}
			}
		});

		// Only auth type 1 makes the user tick the agreement box; every other value starts with
		// agreement already given.
		if (CDataDefine.getAuthType() == 1) {
			isAgree = false;
		} else {
			isAgree = true;
		}

		login = (Button) findViewById(R.id.login);
		login.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the login screen and finishes this one, so Back does not return here.
				if (isAgree) {
					Intent intent = new Intent(CoolWinFlip.this,
							AndroidLoginScreen.class);
					startActivity(intent);
					finish();
				} else {
					Toast.makeText(CoolWinFlip.this,
							R.string.toast_coolwin_service, Toast.LENGTH_SHORT)
							.show();
				}
			}

		});

		setActivity = (Button) findViewById(R.id.set_activity);
		setActivity.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isAgree) {
					activiteDalvanexAccount();
				} else {
					Toast.makeText(CoolWinFlip.this,
							R.string.toast_coolwin_service, Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		serviceIntro = (TextView) this.findViewById(R.id.coolwind_service_intro);
		SpannableStringBuilder spannable = new SpannableStringBuilder(
				this.getString(R.string.agree_with_coolwin_service));

		// Colour and underline cover the string from index 6 to its end. A string shorter than 6
		// characters makes setSpan throw; that exception is caught and the text stays unstyled.
		int pos = 6;
		try {
			CharacterStyle span_2 = new ForegroundColorSpan(Color
					.parseColor("#0099e5"));
			spannable.setSpan(span_2, pos, this.getString(
					R.string.agree_with_coolwin_service).length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			CharacterStyle span_5 = new UnderlineSpan();
			spannable.setSpan(span_5, pos, this.getString(
					R.string.agree_with_coolwin_service).length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} catch (IndexOutOfBoundsException e1) {

		} catch (Exception e2) {

		}
		serviceIntro.setText(spannable);
		serviceIntro.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Builder builder;

				// Uses the themed Builder constructor and falls back to the plain one where the
				// platform lacks that constructor.
				try {
					builder = new AlertDialog.Builder(CoolWinFlip.this,
							AlertDialog.THEME_HOLO_LIGHT);
				} catch (NoSuchMethodError e) {
					builder = new AlertDialog.Builder(CoolWinFlip.this);
				}
				Dialog dlg = builder
						.setTitle(getString(R.string.servicearticle))
						.setMessage(
								CoolWinFlip.this.getString(R.string.coolwin_intimacy_data))
						.setPositiveButton(getString(R.string.ensure),
								new DialogInterface.OnClickListener() {
									// An empty listener: pressing the button only closes the
									// dialog.
									public void onClick(DialogInterface dialog,
											int whichButton) {
									}
								}).create();
				dlg.show();
			}
		});

		isAgreeService = (CheckBox) findViewById(R.id.coolwind_service_agree);
		if (isAgree) {
			isAgreeService.setChecked(true);
		} else
			isAgreeService.setChecked(false);

		isAgreeService.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				isAgree = isChecked;
			}

		});

		// The button shows only when offline at creation; the receiver registered below keeps this
		// up to date afterwards.
		if (networkStatus.isConnected()) {
			setnetWork.setVisibility(View.GONE);
		} else {
			setnetWork.setVisibility(View.VISIBLE);
		}
		setnetWork.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.setAction(Settings.ACTION_WIRELESS_SETTINGS);
				startActivity(intent);

			}
		});

		detector = new GestureDetector(this);

		flipper = (MyViewFlipper) findViewById(R.id.ViewFlipper01);
		boolean flag = false;
		// flag chooses downscaling in addImageViewFromAsset. It is true for densities other than
		// xhdpi and xxhdpi, but 240 dpi with a height of at least 960, and TV density, set it back
		// to false. Example: 240 dpi and 800 px tall downscales, while 240 dpi and 1280 px tall
		// does not.
		if (dm.densityDpi != DisplayMetrics.DENSITY_XHIGH
				&& dm.densityDpi != DisplayMetrics.DENSITY_XXHIGH) {
			flag = true;
		}

		if (dm.densityDpi == 240 && screenHight >= 960) {
			flag = false;
		}

		if (dm.densityDpi == DisplayMetrics.DENSITY_TV) {
			flag = false;
		}

		// The target height is the screen height minus 38 px, or minus 62 px at the default
		// density. Example: 1280 − 38 = 1242.
		if (dm.densityDpi != DisplayMetrics.DENSITY_DEFAULT) {
			flipper.addView(addImageViewFromAsset("xhdpi_coverflow01.jpg",
					screenHight - 38, screenWight, flag));
			flipper.addView(addImageViewFromAsset("xhdpi_coverflow02.jpg",
					screenHight - 38, screenWight, flag));
			flipper.addView(addImageViewFromAsset("xhdpi_coverflow03.jpg",
					screenHight - 38, screenWight, flag));

		} else {

			flipper.addView(addImageViewFromAsset("xhdpi_coverflow01.jpg",
					screenHight - 62, screenWight, flag));
			flipper.addView(addImageViewFromAsset("xhdpi_coverflow02.jpg",
					screenHight - 62, screenWight, flag));
			flipper.addView(addImageViewFromAsset("xhdpi_coverflow03.jpg",
					screenHight - 62, screenWight, flag));

		}

		underView = (LinearLayout) findViewById(R.id.filp_under_btns);

		Intent intent = getIntent();
		int where = intent.getIntExtra("where", 0);
		// A "where" extra of 1 hides the network button and the bottom buttons and asks the
		// flipper for child 3.
		if (where == 1) {
			setnetWork.setVisibility(View.GONE);
			underView.setVisibility(View.GONE);
			flipper.setDisplayedChild(3);
		}
		registerNetChangeBroadcastReceiver();
		// Reads the preference off the main thread and, if it is still true, posts code 0 to
		// mHandler. The handler reads it again and also checks the auth type before it shows
		// anything.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
				SharedPreferences settings = getSharedPreferences(
						"coolwin_loginInfo", Context.MODE_PRIVATE
								| Context.MODE_MULTI_PROCESS);
				boolean netTipShow = settings.getBoolean("NET_TIP_AGAIN", true);
				if (netTipShow) {
					mHandler.sendEmptyMessage(0);
				}
			}
		}).start();

	}

	/**
	 * An intent with where == 1 finishes this instance and starts a new one with the same extra,
	 * so onCreate runs its where branch on a fresh instance.
	 */
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			int where = intent.getIntExtra("where", 0);
			if (where == 1) {
				finish();
				Intent it = new Intent(CoolWinFlip.this, CoolWinFlip.class);
				it.putExtra("where", 1);
				startActivity(it);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
   }

	/**
	 * Opens the asset and decodes it twice from one stream: the first pass reads only the bounds,
	 * the second decodes pixels. An open failure, an OutOfMemoryError or a RuntimeException is
	 * logged and the bitmap may stay null; the ImageView still gets created, and null is added to
	 * btimaps, which destroyBitmap skips.
	 */
	private View addImageViewFromAsset(String path, int hight, int width,
			boolean flag) {
		InputStream is = null;
		try {
			is = getAssets().open(path);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(is, null, options);
			int oriWidth = options.outWidth;
			int oriHeight = options.outHeight;

			BitmapFactory.Options newOpts = new BitmapFactory.Options();
			newOpts.outWidth = oriWidth;
			newOpts.outHeight = oriHeight;
			newOpts.inJustDecodeBounds = false;

			bitmap = BitmapFactory.decodeStream(is, null, newOpts);
			if (flag) {
				bitmap = compressBitmapBySize(bitmap, hight, width);
			}

		} catch (OutOfMemoryError oome) {
			oome.printStackTrace();
		} catch (RuntimeException re) {
			re.printStackTrace();
		}

		// The stream is closed whatever the decode did.
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		ImageView Iv = new ImageView(getApplicationContext());
		// Widths of 720 px or more crop to fill the view; narrower screens stretch the image to
		// the view with FIT_XY.
		if (screenWidth >= 720) {
			Iv.setScaleType(ScaleType.CENTER_CROP);
		} else {
			Iv.setScaleType(ScaleType.FIT_XY);
		}

		Iv.setImageBitmap(bitmap);
		btimaps.add(bitmap);
		return Iv;
	}

	/**
	 * The source bitmap is recycled once the thumbnail exists, unless it is the one returned, so
	 * callers must keep only the returned bitmap.
	 */
	private Bitmap compressBitmapBySize(Bitmap oldBitmap, int hight, int width) {
		// extractThumbnail takes width before height; it scales the image and centre-crops it to
		// exactly that size.
		Bitmap reduceBitmap = ThumbnailUtils.extractThumbnail(oldBitmap, width,
				hight);
		if (oldBitmap != null && oldBitmap != reduceBitmap && !oldBitmap.isRecycled()) {
			oldBitmap.recycle();
		}
		return reduceBitmap;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Sends every touch to the detector, which calls onDown and onFling; the detector's result
		// becomes this method's return value.
		return detector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {

		// Returns true only when the flipper shows index 2 or NUMBER; for a down event this
		// becomes onTouchEvent's return value.
		if (flipper.getDisplayedChild() == 2
				|| flipper.getDisplayedChild() == NUMBER) {
			return true;
		} else {

			return false;
		}
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		boolean bRet = false;
		if (e1.getX() - e2.getX() > RIGHTOFFSET) {
			// On the third image a left swipe starts activation if the user agreed and ends there.
			// Otherwise it shows a toast and falls through to advance like any other page.
			if (flipper.getDisplayedChild() == 2) {
				if (isAgree) {
					activiteDalvanexAccount();
					return true;
				} else
					Toast.makeText(this, R.string.toast_coolwin_service,
							Toast.LENGTH_SHORT).show();
			}
			if (flipper.getDisplayedChild() != NUMBER) {
				flipper.setInAnimation(AnimationUtils.loadAnimation(this,
						R.anim.push_left_in));
				flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
						R.anim.push_left_out));
				flipper.showNext();
			}
			bRet = true;

		} else if ((e1.getX() - e2.getX()) < LEFTOFFSET) {
			// On the first page a right swipe is not consumed; on any later page it steps back
			// with the right-push animations.
			if (flipper.getDisplayedChild() == 0) {
				bRet = false;
			} else {
				flipper.setInAnimation(AnimationUtils.loadAnimation(this,
						R.anim.push_right_in));
				flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
						R.anim.push_right_out));
				flipper.showPrevious();
				bRet = true;
			}
		}

		return bRet;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {

		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The spinner cannot be cancelled, and the 30-second timeout is posted before the request.
	 * actionFinish acts only while that timeout is still queued, so a reply that arrives after the
	 * timeout is ignored.
	 */
	private void getSmsChannleAddress() {

		progressDialog = new ProgressDialog(this);
		progressDialog
				.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(getString(R.string.get_sms_process));
		progressDialog.show();

		mHandler.sendEmptyMessageDelayed(GET_SMS_ADDRESS_TIMEOUT, 30 * 1000);
		CUserController loginCtroller = new CUserController(
				getApplicationContext());
		loginCtroller.allocHandler();
		loginCtroller.request(this, CDataDefine.REQ_GET_SMS_CHANNLE);
	}

	/* 激活云账号 */
	void activiteDalvanexAccount() {

		// The download type goes to UserMgr before any branch runs, so every path below sets it.
		String downLoadtype = CDataDefine.getInstance().getDownLoadType(
				CoolWinFlip.this);
		UserMgr.getUserMgr(CoolWinFlip.this).setUserMgrDownLoadType(
				downLoadtype);

		// 获取SIM卡信息
		if (TelephoneManagerAdapter.getInstance().getCurrentCardNum(
				CoolWinFlip.this) > 0) {
			if (!networkStatus.isConnected()) {
				AndroidLoginInfo.getInstance(CoolWinFlip.this)
						.saveOffLineActionFlag("0");
			} else {
				getSmsChannleAddress();
			}
		} else {
			if (networkStatus.isConnected()) {
				Intent intent = new Intent();
				intent.setClass(CoolWinFlip.this, PhoneActivateActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(CoolWinFlip.this,
						CoolWinFlip.this.getString(R.string.check_your_phone_is_ok), Toast.LENGTH_LONG)
						.show();
			}
		}

	}

	/**
	 * Description: <br>
	 * (网络改变监听)
	 */
	private void registerNetChangeBroadcastReceiver() {

		// On a connectivity or Wi-Fi state broadcast, builds a fresh NetworkStatus and shows the
		// network button only when disconnected.
		netChangeBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				NetworkStatus networkStatus = new NetworkStatus(context
						.getApplicationContext());
				if (networkStatus.isConnected()) {
					setnetWork.setVisibility(View.GONE);
				} else {
					setnetWork.setVisibility(View.VISIBLE);
				}
			}
		};

		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction("android.net.wifi.STATE_CHANGE");
		registerReceiver(netChangeBroadcastReceiver, filter);
	}

	private void unregisterNetChangeBroadcastreceiver() {
		// Pairs with the registration at the end of onCreate and is called from onDestroy.
		unregisterReceiver(netChangeBroadcastReceiver);
	}

	/**
	 * This screen supplies no account data, so this getter and the others below return null.
	 */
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
	public void actionFinish(int req, int iCode, String ret) {

		// A queued timeout marks the SMS request as still pending. Any other request code, or a
		// reply after the timeout fired, is ignored. A code of 0 opens the waiting screen; any
		// other code shows a toast and opens registration.
		if (req == CDataDefine.REQ_GET_SMS_CHANNLE && mHandler.hasMessages(GET_SMS_ADDRESS_TIMEOUT)) {
			mHandler.removeMessages(GET_SMS_ADDRESS_TIMEOUT);
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			if (iCode == 0) {
				Intent intent = new Intent();
				intent.setClass(CoolWinFlip.this, PhoneActivateWaiting.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			} else {
				Toast.makeText(this, getString(R.string.get_sms_fail),
						Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setClass(CoolWinFlip.this,
						EmailAndPhoneRegisterActivity.class);
				startActivity(intent);
			}
		}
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

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so
	 * messages posted from the background thread are handled on the main thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			// Fires when no SMS-channel reply came within 30 seconds: it closes the spinner and
			// falls back to email and phone registration.
			case GET_SMS_ADDRESS_TIMEOUT:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Toast.makeText(CoolWinFlip.this,
						getString(R.string.get_sms_fail), Toast.LENGTH_SHORT)
						.show();
				Intent intent = new Intent();
				intent.setClass(CoolWinFlip.this,
						EmailAndPhoneRegisterActivity.class);
				startActivity(intent);
				break;
			case NET_TIP_AGAIN:
				SharedPreferences settings = getSharedPreferences(
						"coolwin_loginInfo", Context.MODE_PRIVATE
								| Context.MODE_MULTI_PROCESS);
				boolean netTipShow = settings.getBoolean("NET_TIP_AGAIN", true);
				// Shown only for auth type 1 while the preference is true. Agree with the box
				// ticked stores false so that later launches skip the tip; Exit finishes the
				// activity.
				if (CDataDefine.getAuthType() == 1
						&& netTipShow) {

					LayoutInflater logLayoutInflater = LayoutInflater.from(CoolWinFlip.this);
					View mAuthReminderView = logLayoutInflater.inflate(
							R.layout.umgr_auth_item, null);
					final CheckBox confirmCheckBox = (CheckBox) mAuthReminderView
							.findViewById(R.id.remindcheckbox);
					final TextView confirmTextView = (TextView) mAuthReminderView
							.findViewById(R.id.authtip);
					confirmTextView.setText(R.string.net_tip);
					Builder builder;
					try {
						builder = new AlertDialog.Builder(CoolWinFlip.this,
								AlertDialog.THEME_HOLO_LIGHT);
					} catch (NoSuchMethodError e) {
						builder = new AlertDialog.Builder(CoolWinFlip.this);
					}
					builder.setView(mAuthReminderView);
					builder.setTitle(R.string.zalrelor);
					builder.setIcon(android.R.drawable.ic_dialog_alert);

					builder.setPositiveButton(getString(R.string.agree),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									if (confirmCheckBox.isChecked()) {
										SharedPreferences settings = getSharedPreferences(
												"coolwin_loginInfo",
												Context.MODE_PRIVATE
														| Context.MODE_MULTI_PROCESS);
										SharedPreferences.Editor edit = settings
												.edit();
										edit.putBoolean("NET_TIP_AGAIN", false);
										edit.commit();
									}
								}
							});
					builder.setNegativeButton(getString(R.string.exit),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									finish();
								}
							});
					builder.create();
					builder.show();

				}
				break;
			}
		}
	};

	/**
	 * finishActivity closes this screen only when the name equals "CoolWinFlip";
	 * finishLaunchActivityCallback closes it unconditionally.
	 */
	class ControllerResult extends Result {

		@Override
		public void finishActivity(String mActivityName) {
			if (mActivityName != null && "CoolWinFlip".equals(mActivityName)) {
				CoolWinFlip.this.finish();
			}
		}

		@Override
		public void finishLaunchActivityCallback() {
			CoolWinFlip.this.finish();
		}

	}

}
