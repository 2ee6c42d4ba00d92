/*
 * Shows a full-screen waiting image while a one-key phone activation request runs, then sends the
 * user to a screen chosen by the outcome. onCreate loads and scales the image, posts mRunnable to
 * start the quickLogin request, and starts a 30-second Timer that reports failure if no result has
 * come by then. The request callback and the timer share resultArrived and timeEndFlag under the
 * activity's lock, so whichever takes the lock first decides the outcome and the other one does
 * nothing. Outcomes become Message codes that messageHandler handles on the main thread by showing
 * toasts and opening the next activity. onDestroy drops pending work, recycles the bitmap and
 * undoes the cooperation join made in onCreate.
 */
package com.zalrelor.android.usermgr.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.coolwind.R;
import com.zalrelor.android.cooperation.utils.CooperationProcessStatus;
import com.zalrelor.android.usermgr.model.AndroidCoolwindData;
import com.zalrelor.android.usermgr.model.AndroidLoginInfo;
import com.zalrelor.android.usermgr.model.CUserData;
import com.zalrelor.android.usermgr.model.UserManagerMsg;
import com.selrelia.android.usermgr.client.bean.IUserFiendsInfos;
import com.selrelia.android.usermgr.jar.UserMgr;
import com.selrelia.android.usermgr.jar.UserMgrCallback;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 类描述：手机激活等候界面
 */
public class PhoneActivateWaiting extends Activity {
	
	private static final String TAG = "ONEKEY";
	
	/**
	 * 激活失败设备已经使用
	 */
	private static final int ACTIVITE_FAILED_HAS_CARD = 1;
	
	/**
	 * 激活成功新注册手机号
	 */
	private static final int NEW_REGISTER_ACCOUNT = 2;
	
	/**
	 * 激活成功已有手机号
	 */
	private static final int OLD_REGISTER_ACCOUNT = 3;
	
	/**
	 * 该设备无法进行一键登录
	 */
	private static final int DEVICE_NO_SUPPORT = 4;
	
	/**
	 * 手机激活超时时间,30s
	 */
	private static final int ACTIVITE_TIME_OUT = 30 * 1000 ;
	
	/**
	 *  加载等待界面图片
	 */
	private Bitmap bitmap = null;
	
	private long mTime;
	
	/**
	 * 标识是否仍需发送激活失败消息
	 */
	private boolean flag = true;
	
	/**
	 * 手机激活超时定时器
	 */
	private Timer activiteTimer = null;
	
	/**
	 * 标识激活是否超时
	 */
	private boolean timeEndFlag = true;

	/**
	 * 标识是否已收到激活结果
	 */
	private boolean resultArrived = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.umgr_phone_activite_waiting);

		// Paired with the quit call in onDestroy, so each created instance joins once and quits
		// once.
		CooperationProcessStatus.getInstance(this).join("PhoneActivateWaiting->onCreate");
		
		// The screen height and width read here are the target size for scaling the waiting image
		// below.
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int screenHight = wm.getDefaultDisplay().getHeight();
		int  screenWight =  wm.getDefaultDisplay().getWidth();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		InputStream is = null;
		// If the asset cannot be opened, the error is only printed and is stays null, so the close
		// step further down is skipped.
		try {
			is = getAssets().open("xhdpi_img_waiting.jpg");
		} catch (IOException e) {
			e.printStackTrace();
		} 

		// Out-of-memory and runtime errors are caught so the screen still opens; bitmap then keeps
		// the last value assigned to it, which may be null.
		try {
			bitmap = BitmapFactory.decodeStream(is);
			// The asset is used as-is only at 320 dpi; any other density scales it to the full
			// width and the height minus 38 pixels, e.g. a 480x800 screen gives a 480x762 bitmap.
			if (dm.densityDpi != 320) {
				bitmap = compressBitmapBySize(bitmap, screenHight - 38, screenWight);
			}
		} catch (OutOfMemoryError oome) {
			oome.printStackTrace();
		} catch (RuntimeException re) {
			re.printStackTrace();
		}

		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		((ImageView) findViewById(R.id.activite_waiting)).
				   setImageBitmap(bitmap);

		flag = true;
		// Posting to the main-thread handler runs the quickLogin call after onCreate returns, not
		// inside it.
		messageHandler.post(mRunnable);
		
		timeEndFlag = true;
		activiteTimer = new Timer();
		// Runs once on the Timer's own thread, so it hands the failure to messageHandler instead
		// of touching the UI.
		activiteTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				// If the callback has already set resultArrived, the timeout is ignored; otherwise
				// clearing timeEndFlag makes any later callback skip its result.
				synchronized (PhoneActivateWaiting.this) {
					if (resultArrived) {
						return;
					}
					timeEndFlag = false;
				}
				Message msg = Message.obtain();
				msg.what = ACTIVITE_FAILED_HAS_CARD;
				Bundle bundle = new Bundle();
				bundle.putString("Msg", getString(R.string.net_opeate_failed));
				msg.setData(bundle);
				messageHandler.sendMessage(msg);
				activiteTimer.cancel();
			}
		}, ACTIVITE_TIME_OUT);
	}
	
	/**
	 * Setting the field to null after recycling makes repeated calls do nothing.
	 */
	protected void destroyBitmap() {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
	}
	
	/**
	 * 
	 * 函数描述：bitmap压缩
	 * 
	 * 输入参数：
	 * @param oldBitmap 压缩前的bitmap
	 * @param hight  bitmap的新高
	 * @param width  bitmap的新宽
	 * @return bitmap 压缩后的bitmap
	 * 
	 */
	private Bitmap compressBitmapBySize(final Bitmap oldBitmap, int hight, int width) {
		// extractThumbnail takes width before height. The source bitmap is recycled here unless it
		// is the one returned, so callers must use only the returned bitmap.
		Bitmap reduceBitmap = ThumbnailUtils.extractThumbnail(oldBitmap, width, hight);
		if (oldBitmap != null && oldBitmap != reduceBitmap && !oldBitmap.isRecycled()) {
			oldBitmap.recycle();
		}
		return reduceBitmap;
	}
	
	private Runnable mRunnable = new Runnable() {
		
		@Override
		public void run() {
			UserMgr.getUserMgr(PhoneActivateWaiting.this).
			quickLogin("0001",new UserMgrCallback(){

				@Override
				public void acitonQuickLoginResult(String type, String message,
						String phone, boolean result) {
					super.acitonQuickLoginResult(type, message, phone, result);
					// The code in message is turned into display text, which is logged and shown
					// when the device is unsupported; the generic failure branch puts the raw
					// message in its bundle.
					String userManagerMsg = UserManagerMsg.getInstance(PhoneActivateWaiting.this).getUserMsgByCode(message);
					Log.i(TAG, "the activite result is " + result +
							" \r\n the type is " + type +
							" \r\nthe phone is " + phone +
							"\r\n the message is " + userManagerMsg);

					UserMgr.getUserMgr(PhoneActivateWaiting.this).setQucikLoginType(type);

					// 取消激活超时定时器
					if(activiteTimer != null) {
						// Cancelling stops a timeout that has not fired yet; if it has already
						// fired, the lock check below discards this result.
						activiteTimer.cancel();
					}
					
					boolean inTime;
					// Takes the same lock as the timer task, so marking the result as arrived and
					// reading whether time ran out happen as one step.
					synchronized (PhoneActivateWaiting.this) {
						resultArrived = true;
						inTime = timeEndFlag;
					}
					// 激活未超时时才处理激活结果
					if(inTime) {
						if(result) {
							// With a successful result, types "1" and "2" both go to
							// NEW_REGISTER_ACCOUNT, "0" goes to the login screen, and any other
							// type counts as failure.
							if("1".equals(type) || "2".equals(type)) {//激活成功新注册手机号
								Message msg = Message.obtain();
								msg.what = NEW_REGISTER_ACCOUNT;
								messageHandler.sendMessage(msg);
							
							} else if("0".equals(type)) {//激活成功已有手机号
								
								// This branch opens the login screen with the phone number and
								// closes itself directly; the OLD_REGISTER_ACCOUNT message sent
								// after it only shows a toast.
								Intent intent = new Intent(PhoneActivateWaiting.this, AndroidLoginScreenEx.class);
								// 传递电话号码到登录界面
								intent.putExtra("telNumber", phone);
								startActivity(intent);
								finish();
								overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
								
								Message msg = Message.obtain();
								msg.what = OLD_REGISTER_ACCOUNT;
								messageHandler.sendMessage(msg);
							} else {
								Message msg = Message.obtain();
								msg.what = ACTIVITE_FAILED_HAS_CARD;
								Bundle bundle = new Bundle();
								bundle.putString("Msg", message);
								msg.setData(bundle);
								messageHandler.sendMessage(msg);
							}
						} else {
							if("3".equals(type)) {//该设备无法进行一键登录
								Message msg = Message.obtain();
								msg.what = DEVICE_NO_SUPPORT;
								Bundle bundle = new Bundle();
								bundle.putString("Msg", userManagerMsg);
								msg.setData(bundle);
								messageHandler.sendMessage(msg);
							} else {
								// flag limits this generic failure message to the first such
								// result; later ones only keep flag false.
								if (flag) {
									Message msg = Message.obtain();
									msg.what = ACTIVITE_FAILED_HAS_CARD;
									messageHandler.sendMessage(msg);
								}
								flag = false;
							}
						}
					}
				}
			});
		}
	};
	
	/**
	 * Every case except OLD_REGISTER_ACCOUNT ends by starting another activity and finishing this
	 * one.
	 */
	public Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case ACTIVITE_FAILED_HAS_CARD://激活失败
				
				msg.getData();
				// The toast always uses the fixed retry text, whatever the message bundle holds.
				Toast.makeText(PhoneActivateWaiting.this, 
						       PhoneActivateWaiting.this.getString(R.string.activite_failed_do_again), 
						       Toast.LENGTH_SHORT).show();
				Intent intent = new Intent ();
				intent.setClass(PhoneActivateWaiting.this, PhoneActivateActivity.class);
				startActivity(intent);
				finish();
				break;
			
			case NEW_REGISTER_ACCOUNT://激活成功新注册手机号
				
				// The profile refresh finishes in its own callback, so the login info is saved and
				// the next screen opens without waiting for it.
				updateLocalDataFromServer();
				
				AndroidLoginInfo.getInstance(PhoneActivateWaiting.this).saveLoginInfoData();
				
				// 激活成功，显示登陆界面，帮用户快速登陆
				Intent mainIntent = new Intent(PhoneActivateWaiting.this,AndroidLoginScreenEx.class);
				// The "type" extra tells the login screen to continue with quick login.
				mainIntent.putExtra ("type", "quickLogin");
				startActivity(mainIntent);
				finish();
                break;
				
			case OLD_REGISTER_ACCOUNT://激活成功已有手机号
				
				Toast.makeText(PhoneActivateWaiting.this,
                            PhoneActivateWaiting.this.getString(R.string.the_phonenumber_has_registered),
                            Toast.LENGTH_LONG).show();
				
				break;
			case DEVICE_NO_SUPPORT: //该设备无法进行一键登录
				
				// Holds the display text built from the server's message code in the callback.
				Bundle bundleC = msg.getData();
				Toast.makeText(PhoneActivateWaiting.this, 
						       bundleC.getString("Msg"), 
						       Toast.LENGTH_SHORT).show();
				Intent filpIntent = new Intent(PhoneActivateWaiting.this, AndroidLoginScreen.class);
				startActivity(filpIntent);
				PhoneActivateWaiting.this.finish();
				
				break;
			default:
				break;
			}
		} // end of handleMessage
	};
	
	
	/**
	 * Loads the cached account data, asks the server for this account's profile by server id, and
	 * on a successful non-null reply copies nine profile fields into the cached user data and
	 * saves it. A failed or empty reply leaves the stored data unchanged.
	 */
	private void updateLocalDataFromServer() {
		final AndroidCoolwindData coolwindata = AndroidCoolwindData
				.getInstance(this);
		coolwindata.load();
		final CUserData userdata = coolwindata.getUserData();
		
		UserMgr.getUserMgr(this).getUserNetInfo(coolwindata.getServerId(), new UserMgrCallback(){

			@Override
            public void actionGetNetUserInfoResult(String message, IUserFiendsInfos userFiendsInfos, boolean boolValue) {
	            super.actionGetNetUserInfoResult(message, userFiendsInfos, boolValue);
	            
	            if(boolValue) {
	            	if(userFiendsInfos != null) {
	            		userdata.strAddress = userFiendsInfos.getAdress();
	            		userdata.strBirthday = userFiendsInfos.getBirthday();
	            		userdata.strPostcode = userFiendsInfos.getPostCode();
	            		userdata.strCitycode = userFiendsInfos.getCity();
	            		
	            		userdata.strMobile = userFiendsInfos.getPhoneNumber();
	            		userdata.strNickname = userFiendsInfos.getUserCyNickName();
	            		userdata.strSex = userFiendsInfos.getUserSex();
	            		userdata.strMood = userFiendsInfos.getUserMood();
	            		userdata.strEmail = userFiendsInfos.getEmail();
	            		
	            		coolwindata.setUserData(userdata);
	            		coolwindata.save();
	            	}
	            }
            }
			
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 激活过程中屏蔽返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key never reaches the superclass handler, so the screen cannot be left
			// while activation runs.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This removes mRunnable only if it has not run yet, and stops the timeout if it is still
		// pending, so neither can start work after the screen is gone.
		messageHandler.removeCallbacks(mRunnable);
		if (activiteTimer != null) {
			activiteTimer.cancel();
		}
		destroyBitmap();

		// Matches the join made in onCreate.
		CooperationProcessStatus.getInstance(this).quit("PhoneActivateWaiting->onDestroy");
	}
}
