/*
 * A base activity for account screens that wires layout, title bar, screen orientation, a progress
 * dialog and a shared web-service client, and reports how each screen ends to whoever launched it.
 * Subclasses call the four-argument onCreate, which sets the global context, orientation, content
 * view and title bar, then builds the progress dialog that showProgress later shows or hides on
 * the main thread. handleResultOnFinish, handleErrorOnFinish and handleCancelOnFinish each notify
 * the ActivityResponse carried in the launching intent, set a result intent with an "error" code
 * and finish. dataEyeOnEvent adds common device and package fields to an event map before sending
 * it.
 */
package com.zalrelor.uac.android.view.basic;

import android.accounts.AccountAuthenticatorActivity;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.coolwind.R;
import com.android.view.basic.dialog.AlertDialog;
import com.zalrelor.uac.android.common.callback.ActivityResponse;
import com.zalrelor.uac.android.common.provider.Provider;
import com.zalrelor.uac.android.common.util.ContextUtils;
import com.zalrelor.uac.android.common.util.KVUtils;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.SystemUtils;
import com.zalrelor.uac.android.common.util.TextUtils;
import com.zalrelor.uac.android.common.util.ToastHelper;
import com.zalrelor.uac.android.common.ws.SMSHelper;
import com.zalrelor.uac.android.common.ws.WsApi;
import com.zalrelor.uac.android.service.provider.ComplexProvider;
import com.dataeye.d_2;
import com.dataeye.h;

import android.view.inputmethod.InputMethodManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Subclasses pick their layout through the onCreate overloads; the framework's own onCreate passes
 * -1 ids, so no layout or title bar is set.
 */
public class AccountBasicActivity extends AccountAuthenticatorActivity {

	private static final String TAG = "AccountBasicActivity";
	
	/**
	 * Built on first use by getWsApi and then reused for the life of the activity.
	 */
	private WsApi mWsApi = null;
	protected TextView mTitle = null; 
	RelativeLayout mBackLayout = null; 
	AlertDialog progressDialog = null;
	public Map<String, String> mapDataEye = new HashMap<String, String>();
	
    /**
     * Layout and title bar are applied only for positive ids, and title setup needs the layout's
     * views, so it runs only after setContentView.
     */
    public void onCreate (Bundle savedInstanceState, int layoutResID, int actionBarResID, int titleResID) {
    	super.onCreate(savedInstanceState);
    	d_2.a(1);
    	
        // Set first so helpers that read the global context, such as getNetworkType, see this
        // activity; each newly created screen replaces the previous one.
        ContextUtils.setContext(this); 
    	setScreenOrientation();
    	
    	if( layoutResID > 0 ) {
	        setContentView(layoutResID);
	        if (actionBarResID > 0) {
	        	onCreateTitle(actionBarResID, titleResID);
	        }
    	} 

    	// showProgress checks for null, so its calls do nothing until this point has built the
    	// dialog.
    	if (progressDialog == null) {
    		initProgressDialog();
    	}
    }

    public void onCreate (Bundle savedInstanceState, int layoutResID) {
    	onCreate(savedInstanceState, layoutResID, -1, -1);
    }

    /**
     * Without a "screenOrientation" extra, the orientation from the manifest is left untouched.
     */
    protected void setScreenOrientation () {
    	Intent intent = getIntent();
    	if (intent != null && intent.hasExtra("screenOrientation")) {
    		int orientation = KVUtils.getInt(intent, "screenOrientation", Configuration.ORIENTATION_PORTRAIT);
    		// Configuration.ORIENTATION_PORTRAIT vs ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    		// Configuration.ORIENTATION_LANDSCAPE vs ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    		setRequestedOrientation(orientation);
    	}
    }
    
    /**
     * True only when the extra exists and equals ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE; a
     * missing intent or extra gives false.
     */
    protected boolean getScreenOrientation(){
    	Intent intent = getIntent();
    	boolean getLandscape;
    	if (intent != null && intent.hasExtra("screenOrientation")) {
    		int orientation = KVUtils.getInt(intent, "screenOrientation", Configuration.ORIENTATION_PORTRAIT);
    		if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
    			getLandscape = true;
    		} else {
    			getLandscape = false;
    		}
    	} else {
    		getLandscape = false;
    	}
    	return getLandscape;
    }
    
    /**
     * The back and title views are found by fixed ids whatever actionBarResID is, so every layout
     * that passes a title bar must contain them.
     */
    protected void onCreateTitle (int actionBarResID, int titelResID) {
    	mTitle = (TextView) findViewById(R.id.umgr_title_middle_name); 
    	mBackLayout = (RelativeLayout) findViewById(R.id.umgr_title_back_layout);     	
    	mBackLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The caller is told about the cancel and the activity finishes before the soft
				// keyboard is hidden from the back area's window.
				handleCancelOnFinish();
				((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(mBackLayout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 

			}
		});
    	setStatusBarTransparent(actionBarResID);  	
    	// A title id of zero or less keeps whatever text the layout already holds.
    	if( titelResID > 0 ){
    		mTitle.setText(titelResID);
    	}
    }    

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if( KeyEvent.KEYCODE_BACK == keyCode ){
	    	// Only the first event of a held key counts, so auto-repeat does not report the cancel
	    	// more than once; the key still goes on to the framework.
	    	if( event.getRepeatCount() == 0 ){  
	    		handleCancelOnFinish();      		
	    	}               
    	}   
    	return super.onKeyDown(keyCode, event);
	}

	@Override
	@Deprecated
    protected void onCreate (Bundle savedInstanceState) {
        onCreate(savedInstanceState, -1, -1, -1);
    }
    
    @Override
    protected void onDestroy() {
		// Nulling the dialog makes any showProgress runnable still queued after destruction do
		// nothing.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
        super.onDestroy();
    }
    
    public Provider getProvider () {
    	return ComplexProvider.get(this);
    }
    
    public SMSHelper getSMSAgent () {
    	return SMSHelper.get(this);
    }
    
    /**
     * Synchronized so two threads calling at the same time create one client; it gets a
     * main-looper Handler when a looper exists, otherwise null.
     */
    public synchronized WsApi getWsApi () {
    	if (mWsApi == null) {
    		if (getMainLooper() != null) {
    			mWsApi = WsApi.get(this, new Handler(getMainLooper()), getProvider());
    		} 
    		else {
    			mWsApi = WsApi.get(this, null, getProvider());
    		}
    	}
    	return mWsApi;
    }
    
    public void showPrompt(final TextView view, final int error) {
        // Posted to the main looper so worker threads can call it; the error code is mapped to a
        // string through PromptResource.
        new Handler(getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (view != null) {
	                view.setText(PromptResource.getResId(error));
	            }
			}
		});
    }
    
    public void showProgress (final boolean needShow, final int messageid) {
        new Handler(getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// A dialog that is already showing keeps its current message; only a hidden dialog
				// gets the new text before it appears.
				if (needShow) {
					if (progressDialog != null) {
						if (!progressDialog.isShowing()) {
							progressDialog.setMessage(getResources().getString(messageid));
							progressDialog.show();
						} 
					} 
				} 
				else {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}
			}
		});
    }
    
    private void initProgressDialog () {
		if (progressDialog == null) {
			// Not cancelable, so the user cannot close it while work runs; it stays hidden until
			// showProgress asks for it.
			progressDialog = (new AlertDialog.Builder(this, 4)).create();
			progressDialog.setCancelable(false);
			progressDialog.hide();
		}
    }
    
    public void showProgress(final boolean needShow) {
    	showProgress(needShow, R.string.umgr_please_holdon);
    }
    
    public void showToastShort (int messageId) {
    	showToast(messageId, Toast.LENGTH_SHORT);
    }
    
    public void showToastLonger (int messageId) {
    	showToast(messageId, Toast.LENGTH_LONG);
    }
    
    /**
     * A zero or negative id falls back to the fail string; for example, messageId 0 becomes
     * R.string.umgr_rcode_fail.
     */
    public void showToast (int messageId, int duration) {
    	if (messageId <= 0) {
    		messageId = R.string.umgr_rcode_fail;
    	}
    	String message = null;
    	try {
    		message = getString(messageId);
    	} catch (Resources.NotFoundException e) {
    		LOG.e(TAG, "[resId:" + messageId + "] get string failed(NotFoundException)", e);
    	}
		try {
			if (!TextUtils.isEmpty(message)) {
				ToastHelper.getInstance().shortOrLongToast(this, message, duration);
				return;
			}
			// Reached when the lookup threw or gave an empty text, so the fail string is shown by
			// id instead.
			messageId = R.string.umgr_rcode_fail;
			ToastHelper.getInstance().shortOrLongToast(this, messageId, duration);
		} catch (Resources.NotFoundException e) {
			LOG.e(TAG, "[resId:" + messageId + "] show toast failed(NotFoundException)", e);
		}
    }
    
    @SuppressLint("NewApi")
	private void setStatusBarTransparent(int actionBarResID) {// 设置透明状态栏
    	ViewGroup statusBar = (ViewGroup) findViewById(actionBarResID);
    	// From API 19 on, content is laid out under a translucent status bar, so the bar's view is
    	// made taller and its icons are pushed down.
    	if (Build.VERSION.SDK_INT >= 19) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			if (statusBar != null) { // 防止没有查找到actionBarResID时空指针异常
			ViewGroup.LayoutParams params = statusBar.getLayoutParams();
			// On a screen with density 2.0 the bar becomes 144 px high (72 × 2 + 0.5, truncated),
			// and both top margins below become 48 px.
			params.height = dip2px(72.0f);
			statusBar.setLayoutParams(params);
			//手动调整图标和标题的topMargin
			RelativeLayout icBack = (RelativeLayout) findViewById(R.id.umgr_title_back_layout);
			RelativeLayout.LayoutParams icLlp = (RelativeLayout.LayoutParams) icBack.getLayoutParams();
			icLlp.topMargin = dip2px(24.0f);
			icBack.setLayoutParams(icLlp);
			RelativeLayout titleText = (RelativeLayout) findViewById(R.id.umgr_title_tv_layout);
			RelativeLayout.LayoutParams titleLlp = (RelativeLayout.LayoutParams) titleText.getLayoutParams();
			titleLlp.topMargin = dip2px(24.0f);
			titleText.setLayoutParams(titleLlp);
			}
        }
    }

    private int dip2px(float val) {// 转换像素
    	DisplayMetrics dm = this.getResources().getDisplayMetrics();
    	// Adding 0.5 before the cast rounds to the nearest pixel; with density 1.5, 24 dp gives
    	// 36.5, which truncates to 36.
    	int px = (int) (dm.density * val + 0.5f);
    	return px;
    }

    /**
     * The caller hears about it twice: through the parcelled "activityResponse" callback and
     * through onActivityResult, where "error" is 0 next to the bundle's values.
     */
    public void handleResultOnFinish (Bundle bundle) {
    	LOG.i(TAG, "[result:" + bundle + "] handle result on finish ...");
    	ActivityResponse activityResponse = (ActivityResponse) getIntent().getParcelableExtra("activityResponse");
    	if (activityResponse != null) {
  	    	activityResponse.onResult(bundle);
  	    }
  	    Intent intent = new Intent();
   	    KVUtils.put(intent, bundle);
   	    KVUtils.put(intent, "error", 0);
  	    
  	    setResult(RESULT_OK, intent);
   	    finish();
    }
    
    /**
     * Errors also come back as RESULT_OK, so callers tell them apart by the "error" extra and the
     * message.
     */
    protected void handleErrorOnFinish (int error, String message) {
    	LOG.i(TAG, "[error:" + error + "][message:" + message + "] handle error on finish ...");
    	ActivityResponse activityResponse = (ActivityResponse) getIntent().getParcelableExtra("activityResponse");
    	if (activityResponse != null) {
  	    	activityResponse.onError(error, message);
  	    }
  	    Intent intent = new Intent();
   	    KVUtils.put(intent, "error", error);
   	    KVUtils.put(intent, "message", message);
  	    
  	    setResult(RESULT_OK, intent);
   	    finish();
    }
    
    /**
     * Cancels are the only ending that returns RESULT_CANCELED, with "error" set to -1.
     */
    protected void handleCancelOnFinish () {
   	    LOG.i(TAG, "handle cancel on finish ...");
   	    ActivityResponse activityResponse = (ActivityResponse) getIntent().getParcelableExtra("activityResponse");
   	    if (activityResponse != null) {
 	    	activityResponse.onCancel();
 	    }
   	    Intent intent = new Intent();
   	    KVUtils.put(intent, "error", -1);
  	    
  	    setResult(RESULT_CANCELED, intent);
   	    finish();
    }
    
    /**
     * Any Throwable from the builder is logged and null is returned, so callers must check the
     * result.
     */
    protected AlertDialog.Builder buildAlertDialog(Context context) { 	
    	AlertDialog.Builder builder = null;
    	try {
    		builder = new AlertDialog.Builder(context, 5);
    	} catch (Throwable e) {
			LOG.w(TAG, "build alert dialog failed(Throwable): " + e.getMessage());
    	}    	
    	return builder;
    }
    
// 增加启动activity的动画效果
    @Override
	public void startActivityForResult(Intent intent, int requestCode) {
		// Every start and every finish plays the same slide animation, so subclasses need not set
		// transitions themselves.
		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.uac_activity_left_in,R.anim.uac_activity_left_out);
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.uac_activity_left_in,R.anim.uac_activity_left_out);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.uac_activity_left_in,R.anim.uac_activity_left_out);
	}
	
// 禁止字体随系统变大
	@Override
	public Resources getResources() {
		// Default values are written into the shared resources on each call, which resets the font
		// scale to 1 so text ignores the system font size.
		Resources resources = super.getResources();
		Configuration configuration = new Configuration();
		configuration.setToDefaults();
		resources.updateConfiguration(configuration, resources.getDisplayMetrics());
		return resources;
	} 	
	
	@Override
	protected void onResume() {
		super.onResume();
		d_2.a(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		d_2.b(this);
	}

	/**
	 * The caller's map is filled in place, and any existing values under these keys are
	 * overwritten; uid falls back to "unknown" and appId to "1000000" when the intent lacks them.
	 */
	public void dataEyeOnEvent(String stringEvent, Map<String, String> map) {
		String appId = KVUtils.get(getIntent(), "appId", "1000000");
		map.put("uid",KVUtils.get(getIntent(), "uid", "unknown"));
		map.put("appId",appId);
		map.put("devmodel", getDeviceModel());
		map.put("netype", getNetworkType());
		map.put("pkgname", getpkgName());
		map.put("pkgversion", getAppVersion());
		h.a(stringEvent,map);
	} 
	
	public String getAppVersion(){
    	String pkgVersion ="unknown";
    	PackageManager pm = getPackageManager();
    	PackageInfo pi;
    	try {
    		// Returns the version name of the running package; if the package cannot be found, the
    		// result stays "unknown".
    		pi = pm.getPackageInfo(getPackageName(), 0);
    		pkgVersion = pi.versionName;
    	} catch (NameNotFoundException e) {
    	}
    	return pkgVersion;
    }
	
	protected String getpkgName(){
		return getPackageName();
	}
	
	protected String getDeviceModel() {
		// An empty or null model becomes "unknown", so the event map always gets text for this
		// key.
		String deviceModel = SystemUtils.getDeviceModel();
		return TextUtils.isEmpty(deviceModel) ? "unknown" : deviceModel;
	}
	
	protected String getNetworkType() {
		// Uses the global context set in onCreate rather than this activity, and an empty type
		// becomes "unknown".
		String networkType = SystemUtils.getNetworkType(ContextUtils.getContext());
		return TextUtils.isEmpty(networkType) ? "unknown" : networkType;
	}

}
