/*
 * Shows the signed-in user's profile: nickname, phone and avatar, with actions to close, switch
 * account or open a password page. onCreateView inflates the layout by name, finds views by tag
 * and applies texts and drawables. getUserInfo then shows a cached avatar from disk if one exists
 * and requests basic info with the uid, ticket and app id. On success dealUser stores the nickname
 * and phone, downloads the avatar only when no cached path was found, and runs beautyView again so
 * the new values appear. localPhoto carries the cache result from getUserInfo to dealUser.
 */
package com.zalrelor.uac.android.api.gameassist.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrelor.uac.android.api.gameassist.GameAssistApi;
import com.zalrelor.uac.android.view.login.AssistActivity;
import com.zalrelor.uac.android.api.view.basic.L10NString;
import com.zalrelor.uac.android.common.util.KVUtils;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.PhotoUtil;
import com.zalrelor.uac.android.common.util.SDKUtils;
import com.zalrelor.uac.android.common.util.TextUtils;
import com.zalrelor.uac.android.common.ws.BasicWsApi;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class GameAssistUserInfoFragement extends BaseGameAssistFragment implements View.OnClickListener{
	private static final String TAG = "GameAssistUserInfoFragement";

	private TextView mHeadTv;
	private TextView mUserTv;
	private ImageView mHeadIv;
	private TextView mAccountTipTv;
	private TextView mPhoneTv;
	private TextView mPhoneTipTv;
	private TextView mPwdTipTv;
	private TextView mUrlTipTv;
	private TextView mUrlTv;
	private Button mSwitchUserBt;
	
	private View mRootView;
	ImageView mPhotoIv;
	
	/**
	 * Both stay null until the info request succeeds, so the first beautyView call leaves the
	 * layout's own text.
	 */
	private String phone;
	private String nickname;
	
	/**
	 * Cache path for the uid's avatar. A non-empty value means the photo is already on disk and no
	 * download is made.
	 */
	private String localPhoto;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mRootView = inflater.inflate(this.getmXmlResourceParser("uac_gameassist_userinfo"), container,false);
		initView();
		getUserInfo();
		return mRootView;
	}
	
	private void beautyView() {
		if(!TextUtils.isEmpty(nickname)){
			mUserTv.setText(nickname);
		}
		
		if(!TextUtils.isEmpty(phone)){
			// The phone number is passed as a format argument to the localized string.
			mPhoneTv.setText(L10NString.getString("umgr_gameassist_phone",phone));
		}
		
		mHeadTv.setText(L10NString.getString("umgr_gameassist_info"));
		mHeadIv.setImageDrawable(crMgmt.getDrawable("uac_gameassist_close", false,320));
		mAccountTipTv.setText(L10NString.getString("umgr_gameassist_account_tip"));
		mPhoneTipTv.setText(L10NString.getString("umgr_gameassist_phone_tip"));
		mPwdTipTv.setText(L10NString.getString("umgr_gameassist_pwd_manage_tip"));
		mUrlTipTv.setText(L10NString.getString("umgr_gameassist_pwd_url_tip"));
		mUrlTv.setText(L10NString.getString("umgr_gameassist_pwd_url"));
		
		mSwitchUserBt.setText(L10NString.getString("umgr_gameassist_switch_account"));
		SDKUtils.setBackground(mRootView, crMgmt.getDrawable("uac_gameassist_bg", true,320));
		SDKUtils.setBackground(mSwitchUserBt, crMgmt.getStatusDrawable("uac_gameassist_button_normal", "uac_gameassist_button_press", true));
	}


	private void initView() {
		mHeadTv = (TextView) mRootView.findViewWithTag("uac_gameassist_info_tv");
		mHeadIv = (ImageView) mRootView.findViewWithTag("uac_gameassist_info_iv");
		mPhotoIv = (ImageView) mRootView.findViewWithTag("uac_gameassist_info_photo_iv");
		mUserTv = (TextView) mRootView.findViewWithTag("uac_gameassist_info_username");
		mAccountTipTv = (TextView) mRootView.findViewWithTag("uac_gameassist_account_tip");
		mPhoneTv = (TextView) mRootView.findViewWithTag("uac_gameassist_info_phone");
		mPhoneTipTv = (TextView) mRootView.findViewWithTag("uac_gameassist_info_phone_tip");
		mPwdTipTv = (TextView) mRootView.findViewWithTag("uac_gameassist_pwd_tip");
		mUrlTipTv = (TextView) mRootView.findViewWithTag("uac_gameassist_info_pwd_tip");
		mUrlTv = (TextView) mRootView.findViewWithTag("uac_gameassist_info_pwd_url");
		// Sets the paint flags so the password-page link is drawn underlined.
		mUrlTv.getPaint().setFlags(android.graphics.Paint.UNDERLINE_TEXT_FLAG);
		mSwitchUserBt = (Button) mRootView.findViewWithTag("uac_gameassist_info_switch_user");
		
		
		beautyView();
		mHeadIv.setOnClickListener(this);
		mSwitchUserBt.setOnClickListener(this);
		mUrlTv.setOnClickListener(this);
	}
	
	private void getUserInfo() {
		// The cache lookup is keyed by uid, which comes from the bundle in onAttach.
		localPhoto = PhotoUtil.getCacheFilepath(uid);
		
		if(!TextUtils.isEmpty(localPhoto)){
			Bitmap photo = this.getLoacalBitmap(localPhoto);
			// A null bitmap, from a missing or undecodable file, leaves the default image in
			// place.
			if(photo != null){
				mPhotoIv.setImageBitmap(photo);
			}
		}
		
		// The reply arrives through OnBundleListener. rcode 0 hands the bundle to dealUser, and
		// any other code shows its message.
		mWsApi.getBasicUserInfo(uid, tkt, appId, new BasicWsApi.OnBundleListener() {
			
			@Override
			public void onDone(int rcode, Bundle bundle) {
				LOG.d(TAG , "getBasicUserInfo bundle : " + bundle);
				if(rcode == 0){
					dealUser(bundle);
				}else{
					showLongToast(rcode);
				}
			}

		});
	}
	
	
	final void dealUser(Bundle data) {
		// Reads the keys "nickname" and "phone". Missing keys leave empty values that beautyView
		// skips.
		nickname = KVUtils.get(data, "nickname");
		phone = KVUtils.get(data, "phone");
		
		if(TextUtils.isEmpty(localPhoto)){
			String headimage = KVUtils.get(data, "headimage");
			if(TextUtils.isEmpty(localPhoto)){
				doGetUserLogo(headimage);
			}
		}
		
		// Running beautyView again also reapplies the static texts and backgrounds, alongside the
		// new nickname and phone.
		beautyView();
	}
	
	
	private void doGetUserLogo(String headimage) {
		// The image is set only when rcode is 0, the path is non-empty and the file decodes; the
		// other cases show the rcode message.
		mWsApi.getUserLogo(uid, headimage, new BasicWsApi.OnGetUserLogoListener() {
			@Override
			public void onDone(int rcode, String filepath) {
				if(rcode == 0 && !TextUtils.isEmpty(filepath)){
					Bitmap photo = getLoacalBitmap(filepath);
					if(photo != null){
						mPhotoIv.setImageBitmap(photo);
					}
				}else{
					showLongToast(rcode);
				}
			}
		});
	}
	
	/**
	 * Returns null when the file is missing or BitmapFactory cannot decode it. The stream is
	 * closed in finally in every case.
	 */
	final Bitmap getLoacalBitmap(String url) {
		Bitmap bitmap = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(url);
			bitmap = BitmapFactory.decodeStream(fis);
		} catch (FileNotFoundException e) {
			LOG.e(TAG, "getLoacalBitmap error ", e);
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					LOG.e(TAG, "getLoacalBitmap close error ", e);
				}
			}
		}
		return bitmap;
	}

	@Override
	public void onClick(View v) {
		String tagString = String.valueOf(v.getTag());
		if(TextUtils.equal(tagString, "uac_gameassist_info_iv")){
			mGetObjectFromActivityListener.finishActivity();
		}else if(TextUtils.equal(tagString, "uac_gameassist_info_switch_user")){
			// Switching account is handed to GameAssistApi with the fragment's context.
			GameAssistApi.noticeSwitchAccountListen(mContext);
		}else if(TextUtils.equal(tagString, "uac_gameassist_info_pwd_url")){
			// Opens AssistActivity in a new task and passes the page address under the key "url".
			Intent it = new Intent(mContext, AssistActivity.class);
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			KVUtils.put(it, "url", "https://account.example/");
			mContext.startActivity(it);
		}
		
	}
}
