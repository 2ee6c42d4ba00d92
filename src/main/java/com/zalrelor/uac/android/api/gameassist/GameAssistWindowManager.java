package com.zalrelor.uac.android.api.gameassist;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.zalrelor.uac.android.api.ErrInfo;
import com.zalrelor.uac.android.api.OnResultListener;
import com.zalrelor.uac.android.api.ResultFutureHandler;
import com.zalrelor.uac.android.api.invoker.TKTResolver;
import com.zalrelor.uac.android.api.view.basic.L10NString;

/**
 * The game assistant's floating button over the game's activity, at the place and transparency
 * stored in PreferenceUtil. A tap opens the assistant screen with the logged-in user's info
 * (GameAssistContentActivity, type 34).
 */
public class GameAssistWindowManager {

	private final Activity mActivity;
	private final TKTResolver mResolver;
	private final String mAppId;
	private View mSmallWindow;

	public GameAssistWindowManager(Activity activity, TKTResolver resolver, String appId, GameAssistConfig config) {
		mActivity = activity;
		mResolver = resolver;
		mAppId = appId;
	}

	public boolean isWindowShowing() {
		return mSmallWindow != null;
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
				openUserInfo();
			}
		});
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.LEFT | Gravity.TOP;
		params.x = PreferenceUtil.getInstance().getInt("LAST_LOCATION_X", 0);
		params.y = PreferenceUtil.getInstance().getInt("LAST_LOCATION_Y", 0);
		params.token = mActivity.getWindow().getDecorView().getWindowToken();
		mActivity.getWindowManager().addView(ball, params);
		mSmallWindow = ball;
	}

	public void removeSmallWindow() {
		if (mSmallWindow != null) {
			mActivity.getWindowManager().removeView(mSmallWindow);
			mSmallWindow = null;
		}
	}

	/** The assistant has no separate big window here: its screen is an activity. */
	public void removeBigWindow() {
	}

	/** Opens the assistant screen with the account the resolver answers (appId, uid, tkt, username). */
	void openUserInfo() {
		Bundle input = new Bundle();
		input.putString("appId", mAppId);
		mResolver.getTKTCached(mActivity, input, new ResultFutureHandler<Bundle>("gameassist",
				new Handler(Looper.getMainLooper()), new OnResultListener() {
					public void onResult(Bundle result) {
						Intent intent = new Intent(mActivity, GameAssistContentActivity.class);
						intent.putExtras(result);
						intent.putExtra("ACTIVITY_TYPE", 34);
						mActivity.startActivity(intent);
					}

					public void onCancel() {
					}

					public void onError(ErrInfo error) {
					}
				}));
	}
}
