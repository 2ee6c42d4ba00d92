/*
 * Shows a web page inside a fragment with a header that has a title and a close button.
 * onCreateView inflates the layout, runs initView to set up the header, then loads the http or
 * https URL passed under KEY_URL. If that URL is missing or invalid, it loads a forum URL built
 * from the app id and user id instead. createView sets up the WebView so JavaScript runs, links
 * open in the same view, images wait until the first page finishes, and downloads go to another
 * app through a VIEW intent. initView and createView both find their views by tag in mRootView, so
 * they must run after the inflate.
 */
package com.zalrelor.uac.android.api.gameassist.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrelor.uac.android.api.view.basic.L10NString;
import com.zalrelor.uac.android.common.util.KVUtils;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.SDKUtils;
import com.zalrelor.uac.android.common.util.TextUtils;

public class GameAssistWebFragement extends BaseGameAssistFragment {
	public static final String KEY_URL = "url";

	private static final String TAG = "GameAssistWebFragement";
	private View mRootView;	
	private WebView webView;
	private String mUrl;
	private TextView mHeadTv;
	private ImageView mHeadIv;
	long mStartMillis = 0;
	
	/**
	 * Format template whose two %s slots are filled in order with appId, then uid.
	 */
	private static String mContantUrl = "http://openapi.gameforum.example/oauth2/gamebbs?appid=%s&uid=%s";
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mRootView = inflater.inflate(getmXmlResourceParser("uac_gameassist_web"), container, false);
		initView();
		
		 mUrl = KVUtils.get(mBundle, KEY_URL);
		if (isUrlValid(mUrl)) {
			createView(mContext, mUrl);
		} else {
			String url = String.format(mContantUrl, appId, uid);
			createView(mContext, url);
		}
		return mRootView;
	}
	
	private void initView() {
		mHeadTv = (TextView) mRootView.findViewWithTag("uac_gameassist_web_head_tv");
		mHeadIv = (ImageView) mRootView.findViewWithTag("uac_gameassist_web_head_iv");		
		// Closing the page finishes the whole hosting activity through the listener, not just this
		// fragment.
		mHeadIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mGetObjectFromActivityListener.finishActivity();
			}
		});
		mHeadTv.setText(L10NString.getString("umgr_gameassist_forum"));
		mHeadIv.setImageDrawable(crMgmt.getDrawable("uac_gameassist_close", false, DisplayMetrics.DENSITY_XHIGH));
		SDKUtils.setBackground(mRootView, crMgmt.getDrawable("uac_gameassist_bg", true, DisplayMetrics.DENSITY_XHIGH));
	}
	
	private static boolean isUrlValid(String url) {
		return !TextUtils.empty(url) && (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url));
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void setWebViewAttributes(WebView v) {
		WebSettings s = v.getSettings();
		s.setJavaScriptEnabled(true);
		// Network images stay blocked until onPageFinished turns them back on, so page text can
		// render before images download.
		s.setBlockNetworkImage(true);
	}
	
	private void createView(Context context, String url) {
		webView = (WebView) mRootView.findViewWithTag("uac_gameassist_webview");
		setWebViewAttributes(webView);
		
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LOG.i(TAG, "[url:" + url + "][millis:" + (System.currentTimeMillis() - mStartMillis) 
						+ "] should override url loading ..."); 
				view.loadUrl(url);
				return true;
			}
			
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				LOG.w(TAG, "[error:" + error + "] on received ssl error ...");
				// default handling cancels the load
				super.onReceivedSslError(view, handler, error);
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				LOG.e(TAG, "[errorCode:" + errorCode + "][description:" + description 
						+ "][failingUrl:" + failingUrl + "] on received error ...");
				// Reports the fixed code 3000 through callbackError before the default error
				// handling runs.
				callbackError(3000, "on received error");
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				LOG.d(TAG, "[url:" + url + "][millis:" + (System.currentTimeMillis() - mStartMillis) 
						+ "] on page finished ..."); 
				// The change is made on the WebView's shared settings, so later pages load images
				// immediately.
				view.getSettings().setBlockNetworkImage(false);
				super.onPageFinished(view, url);
			}
		});
		
		webView.setWebChromeClient(new WebChromeClient());
		
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, 
					String mimetype, long contentLength) {				
				// Hands the download URL to whatever app handles ACTION_VIEW; catching Throwable
				// means a missing handler, such as ActivityNotFoundException, is only logged.
				try {
					Uri uri = Uri.parse(url);  
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
					LOG.i(TAG, "[url:" + url + "] start download ..."); 
				} catch (Throwable t) {
					LOG.e(TAG, "[url:" + url + "] start download failed(Throwable): " + t.getMessage());
				}
			}
		});
		
		LOG.i(TAG, "[url:" + url + "] load url ...");
		webView.loadUrl(url);
	}

	final void callbackError(int errorCode, String errorMsg) {
	}
}
