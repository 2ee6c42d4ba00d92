package com.zalrelor.uac.android.api.comm;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.RotateAnimation;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.coolwind.R;
import com.zalrelor.uac.android.common.callback.ActivityResponse;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.SDKUtils;
import com.zalrelor.uac.android.common.util.SystemUtils;
import com.zalrelor.uac.android.common.util.TimeUtils;

public class AssistActivity extends Activity {

    private static final String TAG = "AssistActivity";

    /**
     * Paths appended unencoded under the passport host; the register and find-password paths keep
     * their trailing slash.
     */
    private static final String WAP_LOGIN = "wap/login";
    private static final String WAP_SHOWUSERINFO = "wap/show_user_info";
    private static final String WAP_REGISTER = "mobile/register/";
    private static final String WAP_FINDPWD = "mobile/findpwd/";
    private Context mContext;
    /**
     * Assigned in initView and used by createView, so initView has to run before any request
     * branch loads a page.
     */
    private WebView mWebView;
    private CustomResourceMgmt mCustomResourceMgmt;

    /**
     * Builds the launch intent with FLAG_ACTIVITY_NEW_TASK so a non-activity context can start it.
     * Callers still add "requestCode" and the extras that branch reads. This static overload is
     * separate from the no-argument Activity.getIntent() used inside the instance methods.
     */
    public static Intent getIntent(Context context) {

        Intent intent = new Intent(context, AssistActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * The orientation extra is applied only when present; otherwise the activity keeps its
     * declared or default orientation, and the 0 fallback is never reached because hasExtra is
     * checked first.
     */
    protected void setScreenOrientation() {

        if (getIntent().hasExtra("screenOrientation")) {
            int orientation = getIntent().getIntExtra("screenOrientation", 0);
            setRequestedOrientation(orientation);
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LOG.d(TAG, "on create ...");
        setScreenOrientation();
        // Creation time, used only to log how many milliseconds pass before each navigation is
        // intercepted.
        startMillis = System.currentTimeMillis();
        mContext = this;
        // The launching intent must carry extras: bundle is dereferenced on the next line, outside
        // the try that reports failures.
        Bundle bundle = getIntent().getExtras();
        // A missing requestCode reads as -1, which no branch matches, so it ends in the
        // unsupported-code path reporting 4011.
        int requestCode = bundle.getInt("requestCode", -1);

        mCustomResourceMgmt = CustomResourceMgmt.getInstance(mContext);
        // The layout variant follows the current configuration, landscape or not.
        final View head = mCustomResourceMgmt.getLayout("uac_other_assist", getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);

        setContentView(head);
        // setStatusBarTransparent expects the root's first child to be the header group it
        // resizes.
        setStatusBarTransparent((ViewGroup) head);

        initView();

        // Any exception while building a URL or loading it reports -1 and finishes instead of
        // leaving a blank page open.
        try {
            // Token login: the login page gets response_type=token plus app id, app key and device
            // data.
            if (100 == requestCode) { // login, token response
                String appId = bundle.getString("appId");
                String devId = SystemUtils.getDeviceId(this);
                String type = SystemUtils.getDeviceType();
                String model = SystemUtils.getDeviceModel();
                String tm = TimeUtils.nowTime();
                String netype = SystemUtils.getNetworkType(this);
                String appKey = bundle.getString("appKey");
                Uri.Builder builder = new Uri.Builder();
                // The callback value must start with the same prefix shouldOverrideUrlLoading
                // checks. A callback that does not match would just be loaded in the WebView, and
                // nothing would be reported.
                builder.scheme("https").authority("passport.sso.example");
                builder.appendEncodedPath(WAP_LOGIN);
                builder.appendQueryParameter("response_type", "token");
                builder.appendQueryParameter("appid", appId);
                builder.appendQueryParameter("appkey", appKey);
                builder.appendQueryParameter("callback", "auth://auth.sso.example");
                builder.appendQueryParameter("cache", "1");
                builder.appendQueryParameter("titleback", "1");
                builder.appendQueryParameter("clientype", type);
                builder.appendQueryParameter("devid", devId);
                builder.appendQueryParameter("devmodel", model);
                builder.appendQueryParameter("netype", netype);
                builder.appendQueryParameter("pv", "1");
                builder.appendQueryParameter("titlebar", "0");
                builder.appendQueryParameter("tm", tm);

                createView(this, builder.toString());
            } else if (105 == requestCode) { // login, code response
                String appId = bundle.getString("appId");
                String devId = SystemUtils.getDeviceId(this);
                String type = SystemUtils.getDeviceType();
                String model = SystemUtils.getDeviceModel();
                String tm = TimeUtils.nowTime();
                String netype = SystemUtils.getNetworkType(this);
                String appKey = bundle.getString("appKey");
                Uri.Builder builder = new Uri.Builder();
                builder.scheme("https").authority("passport.sso.example");
                builder.appendEncodedPath(WAP_LOGIN);
                builder.appendQueryParameter("response_type", "code");
                builder.appendQueryParameter("appid", appId);
                builder.appendQueryParameter("appkey", appKey);
                builder.appendQueryParameter("callback", "auth://auth.sso.example");
                builder.appendQueryParameter("cache", "1");
                builder.appendQueryParameter("titleback", "1");
                builder.appendQueryParameter("clientype", type);
                builder.appendQueryParameter("devid", devId);
                builder.appendQueryParameter("devmodel", model);
                builder.appendQueryParameter("netype", netype);
                builder.appendQueryParameter("pv", "1");
                builder.appendQueryParameter("titlebar", "0");
                builder.appendQueryParameter("tm", tm);

                createView(this, builder.toString());
            } else if (106 == requestCode) { // switch account, code response
                String appId = bundle.getString("appId");
                String devId = SystemUtils.getDeviceId(this);
                String type = SystemUtils.getDeviceType();
                String model = SystemUtils.getDeviceModel();
                String tm = TimeUtils.nowTime();
                String netype = SystemUtils.getNetworkType(this);
                String appKey = bundle.getString("appKey");
                Uri.Builder builder = new Uri.Builder();
                builder.scheme("https").authority("passport.sso.example");
                builder.appendEncodedPath(WAP_LOGIN);
                builder.appendQueryParameter("response_type", "code");
                builder.appendQueryParameter("appid", appId);
                builder.appendQueryParameter("appkey", appKey);
                builder.appendQueryParameter("callback", "auth://auth.sso.example");
                builder.appendQueryParameter("switch", "1");
                builder.appendQueryParameter("cache", "1");
                builder.appendQueryParameter("titleback", "1");
                builder.appendQueryParameter("titlebar", "0");
                builder.appendQueryParameter("clientype", type);
                builder.appendQueryParameter("devid", devId);
                builder.appendQueryParameter("devmodel", model);
                builder.appendQueryParameter("netype", netype);
                builder.appendQueryParameter("pv", "1");
                builder.appendQueryParameter("tm", tm);

                createView(this, builder.toString());

            } else if (102 == requestCode) { // show user info
                String appId = bundle.getString("appId");
                String openId = bundle.getString("openId");
                String accessToken = bundle.getString("accessToken");
                String devId = SystemUtils.getDeviceId(this);
                String type = SystemUtils.getDeviceType();
                String model = SystemUtils.getDeviceModel();
                String tm = TimeUtils.nowTime();
                String netype = SystemUtils.getNetworkType(this);
                Uri.Builder builder = new Uri.Builder();
                builder.scheme("https").authority("passport.sso.example");
                builder.appendEncodedPath(WAP_SHOWUSERINFO);
                builder.appendQueryParameter("appid", appId);
                builder.appendQueryParameter("openid", openId);
                builder.appendQueryParameter("access_token", accessToken);
                builder.appendQueryParameter("callback", "auth://auth.sso.example");
                builder.appendQueryParameter("cache", "1");
                builder.appendQueryParameter("titleback", "1");
                builder.appendQueryParameter("clientype", type);
                builder.appendQueryParameter("devid", devId);
                builder.appendQueryParameter("devmodel", model);
                builder.appendQueryParameter("netype", netype);
                builder.appendQueryParameter("pv", "1");
                builder.appendQueryParameter("titlebar", "0");
                builder.appendQueryParameter("tm", tm);

                createView(this, builder.toString());
            } else if (116 == requestCode) { // register
                String appId = bundle.getString("appId");
                String devId = SystemUtils.getDeviceId(this);
                String type = SystemUtils.getDeviceType();
                String model = SystemUtils.getDeviceModel();
                String tm = TimeUtils.nowTime();
                String netype = SystemUtils.getNetworkType(this);
                String appKey = bundle.getString("appKey");
                Uri.Builder builder = new Uri.Builder();
                builder.scheme("https").authority("passport.sso.example");
                builder.appendEncodedPath(WAP_REGISTER);
                builder.appendQueryParameter("response_type", "token");
                builder.appendQueryParameter("appid", appId);
                builder.appendQueryParameter("appkey", appKey);
                builder.appendQueryParameter("callback", "auth://auth.sso.example");
                builder.appendQueryParameter("cache", "1");
                builder.appendQueryParameter("titleback", "1");
                builder.appendQueryParameter("clientype", type);
                builder.appendQueryParameter("devid", devId);
                builder.appendQueryParameter("devmodel", model);
                builder.appendQueryParameter("netype", netype);
                builder.appendQueryParameter("pv", "1");
                builder.appendQueryParameter("titlebar", "0");
                builder.appendQueryParameter("tm", tm);

                LOG.i(TAG, "REQ_CODE_REGISTER url : " + builder.toString());

                createView(this, builder.toString());
            } else if (117 == requestCode) { // find password
                String appId = bundle.getString("appId");
                String devId = SystemUtils.getDeviceId(this);
                String type = SystemUtils.getDeviceType();
                String model = SystemUtils.getDeviceModel();
                String tm = TimeUtils.nowTime();
                String netype = SystemUtils.getNetworkType(this);
                String appKey = bundle.getString("appKey");
                Uri.Builder builder = new Uri.Builder();
                builder.scheme("https").authority("passport.sso.example");
                builder.appendEncodedPath(WAP_FINDPWD);
                builder.appendQueryParameter("response_type", "token");
                builder.appendQueryParameter("appid", appId);
                builder.appendQueryParameter("appkey", appKey);
                builder.appendQueryParameter("callback", "auth://auth.sso.example");
                builder.appendQueryParameter("cache", "1");
                builder.appendQueryParameter("titleback", "1");
                builder.appendQueryParameter("clientype", type);
                builder.appendQueryParameter("devid", devId);
                builder.appendQueryParameter("devmodel", model);
                builder.appendQueryParameter("netype", netype);
                builder.appendQueryParameter("pv", "1");
                builder.appendQueryParameter("tm", tm);
                builder.appendQueryParameter("titlebar", "0");

                LOG.i(TAG, "REQ_CODE_FINDPWD url : " + builder.toString());

                createView(this, builder.toString());
            } else if (115 == requestCode) { // load the given url
                String url = getIntent().getExtras().getString("url");
                createView(this, url);
            } else {
                LOG.e(TAG, "[requestCode:" + requestCode + "][input:" + bundle +
                        "] request code unsupported");
                onError(4011, null);
                finish();
            }
        } catch (Exception e) {
            LOG.e(TAG, "[requestCode:" + requestCode + "][input:" + bundle + "] url failed(Exception)", e);
            onError(-1, null);
            finish();
        }
        LOG.i(TAG, "[input:" + bundle + "] on create done ...");
    }

    private void initView() {
        // The title text comes from the localized string table by key; the header id is passed so
        // initTitle can find and style it.
        initTitle(L10NString.getInstance().getString("umgr_title_login"), R.id.umgr_assist_header);
        mWebView = (WebView) findViewById(R.id.uac_assist_webview);
    }

    private TextView tvTitle = null;
    private ImageView ivBack = null;
    private ImageView ivDivideLine = null;
    private RelativeLayout headerLayout = null;

    /**
     * Finds the header views by fixed ids and styles them with drawables from CustomResourceMgmt.
     * The back arrow reports a cancel and finishes, just like the hardware back key. The title is
     * set only when non-empty, so the layout's own text stays otherwise.
     */
    protected void initTitle(String title, int id_header) {
        headerLayout = (RelativeLayout) findViewById(id_header);
        tvTitle = (TextView) findViewById(R.id.umgr_title_middle_name);
        ivBack = (ImageView) findViewById(R.id.umgr_title_back);
        ivDivideLine = (ImageView) findViewById(R.id.umgr_title_divideline);

        SDKUtils.setBackground(headerLayout, mCustomResourceMgmt.getDrawable("uac_title_bg_new", true));
        SDKUtils.setBackground(ivDivideLine, mCustomResourceMgmt.getDrawable("uac_title_divideline_new", false));
        ivBack.setImageDrawable(mCustomResourceMgmt.getDrawable("uac_title_back_new", false));
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancel();
                finish();
            }
        });

        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }
    }

    /**
     * Back always reports a cancel and finishes, so it never steps back through WebView history.
     * The event is still passed on to super rather than consumed.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            onCancel();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    long startMillis = 0;

    /**
     * From KitKat on, lets content draw under a translucent status bar, then makes room for it.
     * The header becomes 72dp tall, and the back and title containers get a 24dp top margin. The
     * divide line is hidden. On older versions, and when the root has no first child, nothing
     * changes.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setStatusBarTransparent(ViewGroup viewGroup) {
        ViewGroup linearLayout = (ViewGroup) viewGroup.getChildAt(0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (linearLayout != null) {
                ViewGroup.LayoutParams layoutParams = linearLayout.getLayoutParams();
                layoutParams.height = dip2px(getApplicationContext(), 72);
                linearLayout.setLayoutParams(layoutParams);

                RelativeLayout relativeLayout_back = (RelativeLayout) findViewById(R.id.umgr_title_back_layout);
                RelativeLayout.LayoutParams layoutParams_back = (RelativeLayout.LayoutParams) relativeLayout_back.getLayoutParams();
                layoutParams_back.topMargin = dip2px(getApplicationContext(), 24);
                relativeLayout_back.setLayoutParams(layoutParams_back);

                ImageView imageView_line = (ImageView) findViewById(R.id.umgr_title_divideline);
                imageView_line.setVisibility(View.INVISIBLE);

                RelativeLayout relativeLayout_title  = (RelativeLayout) findViewById(R.id.umgr_title_tv_layout);
                RelativeLayout.LayoutParams layoutParams_title  = (RelativeLayout.LayoutParams) relativeLayout_title.getLayoutParams();
                layoutParams_title.topMargin = dip2px(getApplicationContext(), 24);
                relativeLayout_title.setLayoutParams(layoutParams_title);
            }
        }
    }
    /**
     * Converts dp to pixels, rounding to nearest. For example, 24dp at density 3.0 gives
     * 24*3+0.5=72.5, cast to 72. 72dp at density 1.5 gives 108.5, cast to 108.
     */
    private  int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
    /**
     * Loading-indicator state, stopped and cleared both when a page finishes and in onDestroy;
     * null means there is nothing to stop.
     */
    RotateAnimation animation;
    ImageView mImageView = null;

    protected void onDestroy() {
        if (animation != null) {
            animation.cancel();
            animation = null;
        }
        if (mImageView != null) {
            mImageView.setVisibility(View.GONE);
            mImageView = null;
        }
        super.onDestroy();
    }

    /**
     * Applies the WebView settings, installs the client that intercepts navigation, then loads
     * url; the download listener is attached after loading starts.
     */
    private void createView(Context context, final String url) {
        setWebViewAttributes(mWebView);
        mWebView.setWebViewClient(new WebViewClient() {
            // Always returns true, so the WebView never follows a link on its own: the callback
            // URL is consumed here and every other URL is loaded explicitly through view.loadUrl.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LOG.i(TAG, "[millis:" + (System.currentTimeMillis() - startMillis) + "] should override url loading ...");

                if (url.startsWith("auth://auth.sso.example")) {
                    // Missing or non-numeric parameters read as 0 through getInt, which counts as
                    // no error, no cancel and success.
                    int errorCode = getInt(url, "errorcode");
                    int userCancel = getInt(url, "usercancel");
                    int rtnCode = getInt(url, "rtncode");
                    // Checks run in this order: a positive errorcode, then a positive usercancel,
                    // then any non-zero rtncode, negative included. For example,
                    // "callback?errorcode=0&rtncode=-2" gives 0, 0 and -2, so onError(-2) is
                    // reported. A negative errorcode falls through to the later checks.
                    if (errorCode > 0) {
                        onError(errorCode, null);
                        AssistActivity.this.finish();
                    } else if (userCancel > 0) { // usercancel
                        onCancel();
                        AssistActivity.this.finish();
                    } else if (rtnCode != 0) { // rtncode
                        onError(rtnCode, null);
                        AssistActivity.this.finish();
                    } else {
                        // Only a callback with no error, cancel or rtncode reaches the result
                        // path.
                        handleLoginCallback(url);
                    }
                } else {
                    view.loadUrl(url);
                }
                return true;
            }

            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError e) {
                // No error or cancel is reported here, so the activity stays open after the load
                // is cancelled.
                LOG.w(TAG, "[error:" + e + "] on received ssl error ...");
                // the default handling cancels the load
                super.onReceivedSslError(view, handler, e);
            }

            // Every load error reports the fixed code 3000 whatever WebView's own errorCode is,
            // then ends the activity.
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                LOG.e(TAG, "[errorCode:" + errorCode + "][description:" + description +
                        "][failingUrl:" + failingUrl + "] on received error ...");
                onError(3000, null);
                AssistActivity.this.finish();
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                LOG.d(TAG, "[url:" + url + "] on page finished ...");
                view.getSettings().setBlockNetworkImage(false);
                if (animation != null) {
                    animation.cancel();
                    animation = null;
                }
                if (mImageView != null) {
                    mImageView.setVisibility(View.GONE);
                    mImageView.clearAnimation();
                    mImageView = null;
                }
                super.onPageFinished(view, url);
            }

        });
        // A default chrome client, so page dialogs and progress get WebView's standard handling.
        mWebView.setWebChromeClient(new WebChromeClient());
        LOG.i(TAG, "[url:" + url + "] load url ...");
        mWebView.loadUrl(url);

        // Downloads are handed to whichever app handles ACTION_VIEW for the URL; NEW_TASK is added
        // for that launch.
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri uri = Uri.parse(url);
                intent.setData(uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }

        });
    }

    /**
     * Every path finishes the activity. A Throwable while reading the callback reports -1;
     * otherwise the Bundle goes to onResult.
     */
    final void handleLoginCallback(String url) {
        Bundle bundle;
        try {
            bundle = toBundle(url);
        } catch (Throwable e) {
            LOG.e(TAG, "url to bundle failed(Throwable)", e);
            onError(-1, null);
            AssistActivity.this.finish();
            return;
        }
        onResult(bundle);
        AssistActivity.this.finish();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setWebViewAttributes(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setBlockNetworkImage(true);
    }

    /**
     * Copies callback query values into a Bundle under the names callers read: ownid→thirdId,
     * openid→openId, access_token→accessToken, refresh_token→refreshToken, and authcode or
     * code→authCode. Empty values are left out, so absent keys stay unset rather than empty.
     */
    private Bundle toBundle(String url) {
        Bundle bundle = new Bundle();
        String externOpenId = getString(url, "ownid");
        if (!TextUtils.isEmpty(externOpenId)) bundle.putString("thirdId", externOpenId);

        String srcHash = getString(url, "src_hash");
        if (!TextUtils.isEmpty(srcHash)) bundle.putString("src_hash", srcHash);

        String openId = getString(url, "openid");
        if (!TextUtils.isEmpty(openId)) bundle.putString("openId", openId);
        String accessToken = getString(url, "access_token");
        if (!TextUtils.isEmpty(accessToken)) bundle.putString("accessToken", accessToken);

        String refreshToken = getString(url, "refresh_token");
        if (!TextUtils.isEmpty(refreshToken)) bundle.putString("refreshToken", refreshToken);

        long expiresIn = getLong(url, "expires_in");
        // The raw expires_in number is stored unchanged under expireTimeMillis, and only when
        // positive; 0, missing or unparsable values are skipped.
        if (expiresIn > 0) bundle.putLong("expireTimeMillis", expiresIn);

        String accountAuthCode = getString(url, "authcode");
        if (!TextUtils.isEmpty(accountAuthCode)) bundle.putString("authCode", accountAuthCode);
        // code is read after authcode, so when both are present code wins: "x?authcode=A&code=B"
        // yields authCode "B".
        accountAuthCode = getString(url, "code");
        if (!TextUtils.isEmpty(accountAuthCode)) bundle.putString("authCode", accountAuthCode);
        return bundle;
    }

    /**
     * Returns 0 when the key is missing, empty or not a valid long, so callers cannot tell an
     * explicit 0 from absence.
     */
    public long getLong(String url, String key) {
        long l = 0;
        String sl = getString(url, key);
        if (!TextUtils.isEmpty(sl)) {
            try {
                l = Long.parseLong(sl);
            } catch (NumberFormatException e) {
                LOG.e(TAG, "[url:" + url + "][key:" + key + "] parse long failed(NumberFormatException)", e);
            }
        }
        return l;
    }

    /**
     * Same as getLong but for int: missing, empty or unparsable values give 0. Values beyond the
     * int range also fail to parse and give 0.
     */
    public int getInt(String url, String key) {
        int l = 0;
        String si = getString(url, key);
        if (!TextUtils.isEmpty(si)) {
            try {
                l = Integer.parseInt(si);
            } catch (NumberFormatException e) {
                LOG.e(TAG, "[url:" + url + "][key:" + key + "] parse int failed(NumberFormatException)", e);
            }
        }
        return l;
    }

    /**
     * Accepts a match of key= only at index 0 or right after ?, & or #, so "code" is not found
     * inside "authcode=". For "x?authcode=A&code=B", the first "code=" at index 6 follows 'h' and
     * is skipped. The next one, at 13, follows '&', so the value starts at 18 and runs to the end,
     * giving "B". Values end at the next & and are not URL-decoded. A missing key gives "".
     */
    public String getString(String url, String key) {
        String string = "";
        String prefix = key + "=";
        int pos = url.indexOf(prefix);
        while (pos > 0 && "?&#".indexOf(url.charAt(pos - 1)) < 0) {
            pos = url.indexOf(prefix, pos + 1);
        }
        if (pos >= 0) {
            int pos2 = pos + prefix.length();
            int pos3 = url.indexOf("&", pos2);
            if (pos3 >= pos2) {
                string = url.substring(pos2, pos3);
            } else {
                string = url.substring(pos2);
            }
        }
        return string;
    }

    /**
     * The response is read from the launching intent on every call; when the extra is absent the
     * result is dropped and the activity still finishes.
     */
    private void onResult(Bundle bundle) {
        ActivityResponse response = (ActivityResponse)
                getIntent().getParcelableExtra("activityResponse");
        if (null != response) response.onResult(bundle);
    }

    /**
     * In this class msg is always null. The codes are -1 for local failures, 3000 for page load
     * errors, 4011 for unknown request codes, or the callback's own errorcode or rtncode.
     */
    final void onError(int code, String msg) {
        ActivityResponse response = (ActivityResponse)
                getIntent().getParcelableExtra("activityResponse");
        if (null != response) response.onError(code, msg);
    }

    /**
     * Used by the back key, the title back arrow and a callback with a positive usercancel; it
     * does nothing when no response was passed.
     */
    final void onCancel() {
        ActivityResponse response = (ActivityResponse)
                getIntent().getParcelableExtra("activityResponse");
        if (null != response) response.onCancel();
    }
}
