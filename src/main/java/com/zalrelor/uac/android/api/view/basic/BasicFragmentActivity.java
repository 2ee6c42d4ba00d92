/*
 * Base activity that sets up the screen, shows progress, prompts and toasts, and ends the activity
 * with a result. Subclasses call onCreateNoTitle first; it stores the context, applies any
 * requested orientation, sets a layout chosen by the current orientation, and creates the hidden
 * progress dialog the progress helpers rely on. The UI helpers post to the main looper, so callers
 * may be on any thread. Each of the three finish paths notifies the optional ActivityResponse from
 * the "activityResponse" extra, sets a result intent whose "error" is 0, the given code or -1, and
 * calls finish. Pressing Back runs the cancel path.
 */
package com.zalrelor.uac.android.api.view.basic;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelor.uac.android.api.provider.LocalComplexProvider;
import com.zalrelor.uac.android.common.callback.ActivityResponse;
import com.zalrelor.uac.android.common.provider.Provider;
import com.zalrelor.uac.android.common.util.ContextUtils;
import com.zalrelor.uac.android.common.util.KVUtils;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.TextUtils;
import com.zalrelor.uac.android.common.util.ToastHelper;
import com.zalrelor.uac.android.common.ws.SMSHelper;
import com.zalrelor.uac.android.common.ws.WsApi;

public class BasicFragmentActivity extends FragmentActivity {
	/**
	 * Uses the runtime class name, so log lines name the concrete subclass.
	 */
	private final String TAG = this.getClass().toString();
	protected Context mContext;
	protected View mRootView;
	private WsApi mWsApi = null;
	
	public View onCreateNoTitle(Bundle savedInstanceState, String mLayouatXml) {
		ContextUtils.setContext(this);
		setScreenOrientation();
		mContext = this;
		
		// CustomResourceMgmt picks the landscape or portrait variant of the layout named by
		// mLayouatXml.
		boolean landscape = getResources().getConfiguration().orientation
				== Configuration.ORIENTATION_LANDSCAPE;
		mRootView = CustomResourceMgmt.get(this).getLayout(mLayouatXml,landscape);		
		setContentView(mRootView);
		// Created only once and kept hidden; showProgress later sets its message and shows it.
		if (progressDlg == null) {
			progressDlg = new ProgressDialog(BasicFragmentActivity.this);
			progressDlg.setCancelable(false);
			progressDlg.hide();
		}
		return null;
	}
	
	
	/**
	 * Shared by onCreateNoTitle, showProgress and onDestroy; after onDestroy it is null, so posted
	 * progress tasks do nothing.
	 */
	ProgressDialog progressDlg = null; 
	@Override
	protected void onDestroy() {
		if (null != progressDlg) { progressDlg.dismiss(); progressDlg = null; }
		super.onDestroy();
	}
	
	
	public Provider getProvider() {
		return LocalComplexProvider.get(this);
	}
	
	
	public SMSHelper getSMSAgent() {
		return SMSHelper.get(this);
	}
	

	/**
	 * Creates the WsApi lazily and caches it; synchronized so that two threads making the first
	 * call at once build only one instance.
	 */
	public synchronized WsApi getWsApi() {
		if (null == mWsApi) {
			if (null != getMainLooper())
				mWsApi = WsApi.get(this, new Handler(getMainLooper()), getProvider());
			else 
				mWsApi = WsApi.get(this, null, getProvider());				
		}
		
		return mWsApi;
	}
	

	public void showPrompt(final TextView tv, final int rcode) {
		new Handler(getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// A null view is ignored; the text comes from PromptResource's mapping of the
				// code.
				if (null != tv) tv.setText(PromptResource.getResId(rcode));
			}
		});
	}
	
	
	public void showProgress(final boolean ifShow, final String resid) {
		new Handler(getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// Shows the dialog only when hidden and dismisses it only when showing; a second
				// show call while visible keeps the earlier message.
				if (ifShow) {
					if (null != progressDlg && !progressDlg.isShowing()) {
						progressDlg.setMessage(L10NString.getString(resid));
						progressDlg.show();
					}
				}
				else {
					if (null != progressDlg && progressDlg.isShowing()) {
						progressDlg.dismiss();
					}
				}
			}
		});
	}
	
	public void showProgress(final boolean ifShow) {
		showProgress(ifShow, "umgr_please_holdon");
	}
	
	public void showShortToast(int rcode) {
		showToast(StringResource.getKeyByRcode(rcode), Toast.LENGTH_SHORT);
	}
	
	public void showLongToast(int rcode) {
		showToast(StringResource.getKeyByRcode(rcode), Toast.LENGTH_LONG);
	}
	
	public void showToast(String resid, int which) {
		String string = null;
		// An empty key falls back to the generic failure string "umgr_rcode_fail".
		if (TextUtils.empty(resid))
			resid = "umgr_rcode_fail";
		
		// If the lookup fails, string stays null and the check below shows no toast.
		try { string = L10NString.getString(resid); } 
		catch (Resources.NotFoundException e) { LOG.e(TAG, "[resId:" + resid + "] get string failed(NotFoundException)", e); }
		
		try {
			if (!TextUtils.empty(string))
				ToastHelper.getInstance().shortOrLongToast(BasicFragmentActivity.this, string, which);
		} catch (Resources.NotFoundException e) { LOG.e(TAG, "[resId:" + resid + "] show toast failed(NotFoundException)", e); }
	}
	
	
	private void setScreenOrientation() {
		Intent i = getIntent();
		if (null == i)
			return;
		
		// Changes orientation only when the extra is present, with portrait passed to KVUtils as
		// the default.
		if (i.hasExtra("screenOrientation"))
			setRequestedOrientation(KVUtils.getInt(i, "screenOrientation", 
					ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
	}
	
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The repeat-count check means a held Back key triggers cancel once; super still handles
		// the key afterwards.
		if (KeyEvent.KEYCODE_BACK == keyCode && event.getRepeatCount() == 0) {
			handleCancelOnFinish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	public void handleResultOnFinish(Bundle result) {
		LOG.i(TAG, "[result:" + result + "] handle result on finish ...");
		
		// The caller's callback runs before the result intent is set and the activity finishes.
		ActivityResponse resp = getIntent().getParcelableExtra("activityResponse");
		if (null != resp) resp.onResult(result);
				
		Intent i = new Intent();
		KVUtils.put(i, result);
		// Written after the result keys, so "error" is 0 even if the result bundle had its own
		// "error" entry.
		KVUtils.put(i, "error", 0);
		
		setResult(Activity.RESULT_OK, i);
		
		finish();
	}
	
	
	public void handleErrorOnFinish(int error, String errMsg) {
		LOG.i(TAG, "[error:" + error + "][message:" + errMsg + "] handle error on finish ...");
		
		ActivityResponse resp = getIntent().getParcelableExtra("activityResponse");
		if (null != resp) resp.onError(error, errMsg);
		
		Intent i = new Intent();
		KVUtils.put(i, "error", error);
		KVUtils.put(i, "message", errMsg);
		// Errors still return RESULT_OK; callers tell them apart by the "error" and "message"
		// extras.
		setResult(Activity.RESULT_OK, i);
		
		finish();
	}
	
	
	public void handleCancelOnFinish() {
		LOG.i(TAG, "handle cancel on finish ...");
		
		ActivityResponse resp = getIntent().getParcelableExtra("activityResponse");
		if (null != resp) resp.onCancel();
				
		Intent i = new Intent();
		// Cancel is the only path that returns RESULT_CANCELED, with "error" set to -1.
		KVUtils.put(i, "error", -1);
		setResult(Activity.RESULT_CANCELED, i);

		finish();
	}
	
}
