/*
 * Builds the expanded floating panel of a game assistant, with forum, info, message and gift
 * entries and two arrows, all found by tag in a layout read from the app's assets. The constructor
 * starts a background login through the resolver and then inflates and configures the view. The
 * login callback replaces mInput with its result and keeps any URL keys that configGameAssist
 * stored there earlier. Clicks are refused until that callback has set isReady and the bundle
 * holds uid, tkt and username. Touches outside the panel, and every accepted click, call the
 * registered listener with (-1, -1).
 */
package com.zalrelor.uac.android.api.gameassist;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrelor.uac.android.api.ErrInfo;
import com.zalrelor.uac.android.api.OnResultListener;
import com.zalrelor.uac.android.api.invoker.TKTResolver;
import com.zalrelor.uac.android.view.login.AssistActivity;
import com.zalrelor.uac.android.api.view.basic.CustomResourceMgmt;
import com.zalrelor.uac.android.api.view.basic.L10NString;
import com.zalrelor.uac.android.api.view.basic.PromptResource;
import com.zalrelor.uac.android.common.util.Executor;
import com.zalrelor.uac.android.common.util.KVUtils;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.SDKUtils;
import com.zalrelor.uac.android.common.util.TextUtils;
import com.zalrelor.uac.android.common.util.ToastHelper;

public class FloatWindowBigView extends LinearLayout implements View.OnClickListener {

	private static final String TAG = "FloatWindowBigView";
	Context mContext;
	private View rootView;
	private ImageView forum_iv, info_iv, gift_iv, message_iv;
	private TextView forum_tv, info_tv, gift_tv, message_tv;
	private RelativeLayout forum_ly, info_ly, gift_ly, message_ly;
	private ImageView mLeftArrow, mRightArrow;
	private OnFloatWindowTouchEvent mOnFloatWindowTouchEvent;
	/**
	 * Measured once at the end of initView with unspecified specs, so they hold the size the
	 * content asks for, not a size set by a parent.
	 */
	int viewWidth, viewHeight;
	private AssetManager mAssetManager;
	private XmlResourceParser mXmlResourceParser = null;
	/**
	 * Written by configGameAssist and by the login callback, and read by the click handlers and by
	 * checkLogin.
	 */
	Bundle mInput;
	/**
	 * Set only in onResult, so after a login error or cancel it stays false and every click shows
	 * the loading toast.
	 */
	boolean isReady = false;
	String appId;
	TKTResolver resolver;
	private GameAssistConfig mGameAssistConfig;
    private CustomResourceMgmt mCustomResourceMgmt;

	public FloatWindowBigView(Context context,  final TKTResolver resolver, final String appId, GameAssistConfig config) {
		super(context);
		this.appId = appId;
		this.mContext = context;
		this.resolver = resolver;
		this.mGameAssistConfig = config;
        mCustomResourceMgmt = CustomResourceMgmt.get(mContext);
		// The login runs on another thread, so its callback may arrive before or after
		// configGameAssist; the URL keys survive either way, through putAll in the callback or
		// because configGameAssist writes into the result bundle.
		getUserInfo();
		initView();
		setAnimator();
	}

	/**
	 * The layout is inflated from the app's compiled layout file rather than through R. The parser
	 * is closed in finally whether inflation succeeds or fails.
	 */
	private void initView() {
		try {
			mAssetManager = getResources().getAssets();
			mXmlResourceParser = mAssetManager
					.openXmlResourceParser("res/layout/uac_gameassist_float_big.xml");
			rootView = LayoutInflater.from(mContext).inflate(
					mXmlResourceParser, this);
		} catch (Exception e) {
			LOG.e(TAG, "init Big Float View error : ", e);
		} finally {
			if (mXmlResourceParser != null) {
				mXmlResourceParser.close();
				mXmlResourceParser = null;
			}
		}

		forum_ly = (RelativeLayout) rootView
				.findViewWithTag("uac_float_big_forum_ly");
		forum_iv = (ImageView) rootView
				.findViewWithTag("uac_float_big_forum_iv");
		forum_tv = (TextView) rootView.findViewWithTag("uac_float_big_forum_tv");
		SDKUtils.setBackground(forum_iv, mCustomResourceMgmt.getDrawable("uac_gameassist_forum", false, 320));
		forum_tv.setText(L10NString.getString("umgr_gameassist_forum"));

		info_ly = (RelativeLayout) rootView
				.findViewWithTag("uac_float_big_info_ly");
		info_iv = (ImageView) rootView.findViewWithTag("uac_float_big_info_iv");
		info_tv = (TextView) rootView.findViewWithTag("uac_float_big_info_tv");
		SDKUtils.setBackground(info_iv, mCustomResourceMgmt.getDrawable("uac_gameassist_info", false, 320));
		info_tv.setText(L10NString.getString("umgr_gameassist_info"));

		message_ly = (RelativeLayout) rootView
				.findViewWithTag("uac_float_big_message_ly");
		message_iv = (ImageView) rootView
				.findViewWithTag("uac_float_big_message_iv");
		message_tv = (TextView) rootView.findViewWithTag("uac_float_big_message_tv");
		SDKUtils.setBackground(message_iv, mCustomResourceMgmt.getDrawable("uac_gameassist_message", false, 320));
		message_tv.setText(L10NString.getString("umgr_gameassist_message"));
		
		gift_ly = (RelativeLayout) rootView
				.findViewWithTag("uac_float_big_gift_ly");
		gift_iv = (ImageView) rootView.findViewWithTag("uac_float_big_gift_iv");
		gift_tv = (TextView) rootView.findViewWithTag("uac_float_big_gift_tv");
		SDKUtils.setBackground(gift_iv, mCustomResourceMgmt.getDrawable("uac_gameassist_gift", false, 320));
		gift_tv.setText(L10NString.getString("umgr_gameassist_gift"));

		mLeftArrow = (ImageView) rootView
				.findViewWithTag("uac_float_big_arrow_left_iv");
		mRightArrow = (ImageView) rootView
				.findViewWithTag("uac_float_big_arrow_right_iv");
		mRightArrow.setImageDrawable(mCustomResourceMgmt.getDrawable("uac_gameassist_close_arror_right", false, 320));
		mLeftArrow.setImageDrawable(mCustomResourceMgmt.getDrawable("uac_gameassist_close_arror_left", false, 320));
		// Only the left arrow shows at first; changeBg swaps which arrow is visible.
		mRightArrow.setVisibility(View.GONE);

		forum_ly.setOnClickListener(this);
		info_ly.setOnClickListener(this);
		message_ly.setOnClickListener(this);
		gift_ly.setOnClickListener(this);
		
		// Without a config all four entries stay visible and no custom URLs are stored, so the
		// forum entry uses the default address.
		if (mGameAssistConfig != null ) {
			configGameAssist();
		}

		this.invalidate();
		rootView.measure(View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
				.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		viewWidth = rootView.getMeasuredWidth();
		viewHeight = rootView.getMeasuredHeight();
		LOG.i(TAG, " rootView Width : " + viewWidth + "Height : " + viewHeight);
	}

	private void setAnimator() {

	}

	private void configGameAssist() {
		if (mGameAssistConfig.isHideForum()) {
			forum_ly.setVisibility(View.GONE);
		}
		
		if (mGameAssistConfig.isHideInfo()) {
			info_ly.setVisibility(View.GONE);
		}
		
		if (mGameAssistConfig.isHideGift()) {
			gift_ly.setVisibility(View.GONE);
		}
		
		if (mGameAssistConfig.isHideMessage()) {
			message_ly.setVisibility(View.GONE);
		}
		
		// mInput is non-null here if the login callback has already run.
		if (mInput == null) {
			mInput = new Bundle();
		}
		// Empty URLs are left out, so startForm sees no forum_url and falls back to its built-in
		// address.
		if(!TextUtils.isEmpty(mGameAssistConfig.getmGameForumUrl())) {
			KVUtils.put(mInput, "forum_url", mGameAssistConfig.getmGameForumUrl());
		}
		
		if(!TextUtils.isEmpty(mGameAssistConfig.getmGameMessageUrl())) {
			KVUtils.put(mInput, "message_url", mGameAssistConfig.getmGameMessageUrl());
		}
		
	}

	public void setOnTouchEventBig(OnFloatWindowTouchEvent onTouchEventBig) {
		LOG.d(TAG, "touch the View out of the Big Float View");
		mOnFloatWindowTouchEvent = onTouchEventBig;
	}

	/**
	 * Returning false leaves touches with the children, so the four entries still receive their
	 * clicks.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches inside rootView return false and are ignored here; touches outside go to the
		// listener, which must already be set through setOnTouchEventBig.
		if (inRangeOfView(rootView, event)) {
			LOG.d(TAG, "touch the View in of the Big Float View");
			return false;
		} else {
			mOnFloatWindowTouchEvent.onTouchEventBig(-1, -1);
		}
		return true;
	}

	private void getUserInfo() {
		final Bundle bundle = new Bundle();
		final String prefix = "[2.0.0][login][appId:" + appId + "][input:"
				+ bundle + "]";
		Executor.execute(new Executor.RunNoThrowable(prefix) {
			@Override
			public void rundo() {
				try {
					// KVUtils.put returns the bundle it filled, so tktBundle is the same object as
					// bundle.
					Bundle tktBundle = KVUtils.put(bundle, "appId", appId);
					resolver.login(mContext, tktBundle,
							new OnResultListener() {
								@Override
								public void onResult(Bundle result) {
									// The result is merged into rather than replaced by old data,
									// so keys present in both keep the result's values.
									if (mInput != null && result != null) {
										result.putAll(mInput);
									}
									mInput = result;
									isReady = true;
									// The app id is written after the merge, so it overrides any
									// appId that came back in the result.
									KVUtils.put(result, "appId", appId);
									if (checkLogin()) {
										LOG.d(
												TAG,
												prefix
														+ " login succeed : mInput "
														+ mInput.toString());
									} else {	
										ToastHelper.getInstance().shortToast(mContext, L10NString.getString("umgr_rcode_user_unlogined"));
									}
								}

								@Override
								public void onError(ErrInfo ei) {
									ToastHelper.getInstance().shortToast(mContext, PromptResource.getResId(ei.getError()));
									LOG.i(TAG, prefix + " login error : "
											+ ei.toString());
								}

								@Override
								public void onCancel() {
									LOG.i(TAG, prefix + " login cancel");
								}
							});
				} catch (Throwable t) {
					LOG.e(TAG, prefix + " login failed(Throwable)", t);
				}
			}
		});
	}

	/**
	 * Compares raw screen coordinates with the view's on-screen box, edges included; for a view at
	 * (100, 200) and 300 wide, raw x 400 is inside and 401 is outside.
	 */
	private boolean inRangeOfView(View view, MotionEvent ev) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		int x = location[0];
		int y = location[1];

		if (ev.getRawX() < x || ev.getRawX() > (x + view.getWidth())
				|| ev.getRawY() < y || ev.getRawY() > (y + view.getHeight())) {
			return false;
		}
		return true;
	}

	/**
	 * Only the presence of the three keys is checked, not their values.
	 */
	final boolean checkLogin() {
		return mInput != null
				&& mInput.containsKey("uid")
				&& mInput.containsKey("tkt")
				&& mInput.containsKey("username");
	}

	@Override
	public void onClick(View v) {
		if(!isReady) {
			ToastHelper.getInstance().shortToast(mContext, L10NString.getString("uac_gameassist_loading"));
			return;
		}
		if(!checkLogin()) {
			ToastHelper.getInstance().shortToast(mContext, L10NString.getString("umgr_rcode_user_unlogined"));
			return;
		}
		// A view without a tag gives "null", which matches no branch, yet the listener below is
		// still called.
		String tag = String.valueOf(v.getTag());
			if (TextUtils.equal(tag, "uac_float_big_message_ly")) {
				// messages are not available yet
				ToastHelper.getInstance().shortToast(mContext, L10NString.getString("umgr_gameassist_developing"));
			} else if (TextUtils.equal(tag, "uac_float_big_forum_ly")) {
				startForm();
			} else if (TextUtils.equal(tag, "uac_float_big_info_ly")) {
				stratInfo();
			} else if (TextUtils.equal(tag, "uac_float_big_gift_ly")) {
				ToastHelper.getInstance().shortToast(mContext, L10NString.getString("umgr_gameassist_developing"));
			}
			// Every click that passes both checks closes the panel through the listener, whichever
			// entry was tapped.
			mOnFloatWindowTouchEvent.onTouchEventBig(-1, -1);
		
	}

	private void stratInfo() {
		Intent intent = new Intent(mContext, GameAssistContentActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// All of mInput, including uid and tkt, is copied into the intent extras.
		KVUtils.put(intent, mInput);
		// A username that starts with "CT" gets ACTIVITY_TYPE 39; any other username gets 34.
		if (isTemporaryAccount(KVUtils.get(mInput, "username"))) {
			KVUtils.put(intent, "ACTIVITY_TYPE", 39);
		} else {
			KVUtils.put(intent, "ACTIVITY_TYPE", 34);
		}
		mContext.startActivity(intent);
	}

	private void startForm() {
		Intent intent = new Intent(mContext, AssistActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		String forumUrl = KVUtils.get(mInput, "forum_url");
		boolean result = isUrlValid(forumUrl);
		String url = null;
		// A missing or non-http(s) forum_url falls back to the built-in address; for example,
		// appId "A1" with no uid gives "...appid=A1&uid=".
		if (!result) {
			url = String.format("http://openapi.example/oauth2/gamebbs?appid=%s&uid=%s", appId,KVUtils.get(mInput, "uid") == null? "":KVUtils.get(mInput, "uid"));
		} else {
			url = forumUrl;
		}
		KVUtils.put(intent, "url", url);
		mContext.startActivity(intent);
	}

	public boolean isTemporaryAccount(String account) {
		// The check is case-sensitive: "CT123" counts as temporary and "ct123" does not.
		return !TextUtils.isEmpty(account) && account.startsWith("CT");
	}

	private static boolean isUrlValid(String url) {
		if (!TextUtils.empty(url)) {
			// Only http and https URLs are accepted; a value such as an ftp address makes
			// startForm use the default.
			if (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * true shows the left arrow with the left background, false shows the right arrow with the
	 * right background, and the other arrow is hidden each time.
	 */
	public void changeBg(boolean isLeft) {
		if (isLeft) {
			mRightArrow.setVisibility(View.GONE);
			mLeftArrow.setVisibility(View.VISIBLE);
			SDKUtils.setBackground(rootView, mCustomResourceMgmt.getDrawable("uac_gameassist_left_bg", true, 320));
		} else {
			mLeftArrow.setVisibility(View.GONE);
			mRightArrow.setVisibility(View.VISIBLE);
			SDKUtils.setBackground(rootView, mCustomResourceMgmt.getDrawable("uac_gameassist_right_bg", true, 320));
		}
	}
}
