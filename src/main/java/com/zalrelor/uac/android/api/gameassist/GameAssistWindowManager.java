package com.zalrelor.uac.android.api.gameassist;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.zalrelor.uac.android.api.invoker.TKTResolver;
import com.zalrelor.uac.android.api.view.basic.L10NString;
import com.zalrelor.uac.android.common.util.ContextUtils;

/**
 * The game assistant's float windows over the game's activity: a small button, at the place and
 * transparency stored in PreferenceUtil, that opens the big window (FloatWindowBigView: forum,
 * the user's info, messages, gifts); the big window closes when used or touched outside.
 */
public class GameAssistWindowManager {

	private final Activity mActivity;
	private final TKTResolver mResolver;
	private final String mAppId;
	private final GameAssistConfig mConfig;
	View mSmallWindow;
	FloatWindowBigView mBigWindow;

	public GameAssistWindowManager(Activity activity, TKTResolver resolver, String appId, GameAssistConfig config) {
		mActivity = activity;
		mResolver = resolver;
		mAppId = appId;
		mConfig = config;
		ContextUtils.setContext(activity.getApplicationContext());
	}

	public boolean isWindowShowing() {
		return mSmallWindow != null || mBigWindow != null;
	}

	public void createSmallWindow() {
		if (mSmallWindow != null) {
			return;
		}
		Button ball = new Button(mActivity);
		ball.setText(L10NString.getString("umgr_gameassist_info"));
		ball.getBackground().setAlpha(PreferenceUtil.getInstance().getInt("SMALL_FLOAT_TRANSPARENCY", 255));
		ball.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createBigWindow();
			}
		});
		WindowManager.LayoutParams params = params(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		params.x = PreferenceUtil.getInstance().getInt("LAST_LOCATION_X", 0);
		params.y = PreferenceUtil.getInstance().getInt("LAST_LOCATION_Y", 0);
		mActivity.getWindowManager().addView(ball, params);
		mSmallWindow = ball;
	}

	public void removeSmallWindow() {
		if (mSmallWindow != null) {
			mActivity.getWindowManager().removeView(mSmallWindow);
			mSmallWindow = null;
		}
	}

	void createBigWindow() {
		if (mBigWindow != null) {
			return;
		}
		FloatWindowBigView big = new FloatWindowBigView(mActivity, mResolver, mAppId, mConfig);
		big.setOnTouchEventBig(new OnFloatWindowTouchEvent() {
			public void onTouchEventBig(int x, int y) {
				removeBigWindow();
			}
		});
		mActivity.getWindowManager().addView(big, params(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH));
		mBigWindow = big;
	}

	public void removeBigWindow() {
		if (mBigWindow != null) {
			mActivity.getWindowManager().removeView(mBigWindow);
			mBigWindow = null;
		}
	}

	private WindowManager.LayoutParams params(int flags) {
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION_PANEL, flags, PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.LEFT | Gravity.TOP;
		params.token = mActivity.getWindow().getDecorView().getWindowToken();
		return params;
	}
}
