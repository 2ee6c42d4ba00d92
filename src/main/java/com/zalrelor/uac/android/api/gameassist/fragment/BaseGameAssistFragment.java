/*
 * Base for the game assistant fragments. On attach it requires the host activity to implement
 * GetFromActivityListener, takes the web-service API, SMS helper and argument bundle from that
 * activity, and copies the app id, uid, ticket, username and activity type out of the bundle into
 * protected fields. Subclasses inflate their screens with getmXmlResourceParser, which opens a
 * compiled layout from the app's assets by name, and use the shared fields for their requests. The
 * fields are filled only in onAttach, so subclasses must not read them before the fragment is
 * attached.
 */
package com.zalrelor.uac.android.api.gameassist.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalrelor.uac.android.api.gameassist.GetFromActivityListener;
import com.zalrelor.uac.android.api.view.basic.BaseFragment;
import com.zalrelor.uac.android.api.view.basic.CustomResourceMgmt;
import com.zalrelor.uac.android.common.util.KVUtils;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.TextUtils;
import com.zalrelor.uac.android.common.ws.SMSHelper;
import com.zalrelor.uac.android.common.ws.WsApi;

import java.io.IOException;

public class BaseGameAssistFragment extends BaseFragment{
	
	/**
	 * The host activity cast to the listener interface. It supplies the API objects and the
	 * bundle, and subclasses call finishActivity on it to close the screen.
	 */
	protected GetFromActivityListener mGetObjectFromActivityListener;
	
	/**
	 * Holds the last parser opened, so a failed open hands back the previous one.
	 */
	protected XmlResourceParser mXmlResourceParser;
	
	protected WsApi mWsApi;
	protected SMSHelper mSMSHelper;
	
	protected Context mContext;
	protected AssetManager mAssetManager;
	/**
	 * Looked up once from the application context and kept across later attaches.
	 */
	protected CustomResourceMgmt crMgmt;
	
	// game assistant activity type
	protected int type = 0;
	
	protected Bundle mBundle;
	protected String appId;
	protected String uid;
	protected String tkt;
	/**
	 * Read from the bundle key "username", not "account".
	 */
	protected String account;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		try {
			mContext = activity;
			// The cast throws if the activity lacks the interface, and the catch rethrows with a
			// message that names the activity.
			mGetObjectFromActivityListener = (GetFromActivityListener) activity;
			if(crMgmt == null){
				crMgmt = CustomResourceMgmt.get(mContext.getApplicationContext());
			}
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement GetObjectFromActivityListener");
		}
		
		mWsApi = mGetObjectFromActivityListener.getWsApi();
		mSMSHelper = mGetObjectFromActivityListener.getSMSAgent();
		mBundle = mGetObjectFromActivityListener.getBundle();
		appId=KVUtils.get(mBundle, "appId");
		uid = KVUtils.get(mBundle, "uid");
		tkt = KVUtils.get(mBundle, "tkt");
		account = KVUtils.get(mBundle, "username");
		
		type = KVUtils.getInt(mBundle, "ACTIVITY_TYPE", 34);
		
		super.onAttach(activity);
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		if(savedInstanceState != null){
			LOG.d(TAG, "onCreateView Bundle : " + savedInstanceState.toString());
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	/**
	 * Layouts are the app's compiled layouts, so "uac_gameassist_upgrade" opens
	 * res/layout/uac_gameassist_upgrade.xml. On IOException the error is logged and whatever
	 * parser was opened before, or null, is returned.
	 */
	protected XmlResourceParser getmXmlResourceParser(String layoutName){
		// The asset manager is fetched on the first call and reused by later calls.
		if(mAssetManager == null){
			mAssetManager = getResources().getAssets();
		}
		try {
			mXmlResourceParser = mAssetManager.openXmlResourceParser(String.format("res/layout/%s.xml", layoutName));
		} catch (IOException e) {
			LOG.e(TAG, "Parser [mXmlFileName : " + layoutName
			        + ".xml ]+                                                           error : ", e);
		}
		return mXmlResourceParser;
	}
	
	/**
	 * Returns true only for a non-empty account that starts with "CT". A null or empty account
	 * gives false.
	 */
	public boolean isTemporaryAccount(String account){
		if(!TextUtils.isEmpty(account) && account.startsWith("CT")){
			return true;
		}
		return false;
	}
	

}
