package com.zalrelor.uac.android.view.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a web page (the user agreement or the privacy policy) under the given title.
 */
public class AssistActivity extends Activity {
	private static final String KEY_TITLE = "titleResId";
	private static final String KEY_URL = "url";
	private static final String KEY_APP_ID = "appId";

	public static Intent getIntent(Context context, int titleResId, String url, String appId) {
		Intent intent = new Intent(context, AssistActivity.class);
		intent.putExtra(KEY_TITLE, titleResId);
		intent.putExtra(KEY_URL, url);
		intent.putExtra(KEY_APP_ID, appId);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int title = getIntent().getIntExtra(KEY_TITLE, 0);
		if (title > 0) {
			setTitle(title);
		}
		WebView webView = new WebView(this);
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		String url = getIntent().getStringExtra(KEY_URL);
		if (url != null) {
			webView.loadUrl(url);
		}
	}
}
