/*
 * Base screen for the find-phone activities. onCreate installs a shared frame with a title bar and
 * a content area, may make the status bar translucent and stretch the title bar under it, records
 * screen metrics and reads the ALL_ALLOW_FLAG user setting. Subclasses then call
 * setBaseContentView to place their own layout and wire the back arrow, and use the title helpers,
 * which find views inside the shared title layout by id on each call and skip the change when a
 * view is absent. It also offers a password check that answers through PasswordCallback, one
 * reusable non-cancelable dialog, a lazily inflated network prompt and a browser launcher.
 */
package com.zenlalio.android.ui.activity.findphone;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.coolwind.R;
import com.zalrelor.android.client.SyncAgent;
import com.zalrelor.uac.android.api.internal.Zalrelor2;
import com.zenlalio.android.antitheft.deamon.dialog.AlertDialog;
import com.zenlalio.android.antitheft.deamon.log.Log;
import com.zenlalio.android.antitheft.deamon.util.SystemInterfaceReflection;
import com.zenlalio.android.antitheft.util.AlertDialogCallback;
import com.zenlalio.android.antitheft.util.PasswordCallback;

/**
 * @description Activity的基类
 */
public class BaseActivity extends Activity{
    private final String TAG = "BaseActivity";
    protected float mScreenDensity;
    protected int mScreenDensityDip;
    protected int mScreenHeight;
    protected int mScreenWidth;
    protected Context mContext;
    private TextView TopBarTextView = null;
    private ActionBar actionBar = null;
    private TextView actBarTextView = null;
    /**
     * Read once in onCreate from the user configuration under ALL_ALLOW_FLAG, defaulting to
     * "FALSE" when unset; it holds the raw string, not a boolean.
     */
    protected String allowFlag = null;
    
    private ImageView imageRightView = null;
    private View imageRightViewLayout = null;
    private ImageView imageRightTextImageView = null;
    
    /**
     * This is the only what value mHandler acts on; other messages get only the default handling.
     */
    private final int MSG_DO_NETWORKCHANGE = 0;
    private ViewStub mView;
    private Button mSetNetBtn;
    private View  contentView;
    
    protected Zalrelor2 mZalreLor2 = null;
    /**
     * Holds the one dialog shown by showAntitheftDialog; a new call dismisses a previous dialog
     * that is still showing before replacing this reference.
     */
    protected AlertDialog baseDialog = null;
    
  //app info
    protected final static String APP_ID = "YOUR_APP_ID";
    protected final static String APP_KEY = "YOUR_APP_KEY";
    
    //result codes
    protected final int FIND_PHONE_PASSWORD_RIGHT = 100;
    protected final int FIND_PHONE_PASSWORD_WRONG = 101;
    /**
     * Set as the activity result by the title-bar back arrow before back handling runs, so the
     * caller receives 102 on that path.
     */
    protected final int FIND_PHONE_RETURN_BACK    = 102;
    
    /**
     * Created during construction on the main thread and bound to its looper, so
     * doNetworkChangedReceiver and its view inflation run on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == MSG_DO_NETWORKCHANGE) { 
            	doNetworkChangedReceiver();
            }
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept in contentView so initUI can later find the network ViewStub inside it.
        contentView = View.inflate(getApplicationContext(),R.layout.security_find_phone_common_base_activity_layout,null);
        setContentView(contentView);
        // setStatusBarTransparent must run after setContentView, because it looks up the title
        // layout in the installed view tree and casts its layout params.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
        	setStatusBarTransparent();
        }
        // Metrics and mContext are set only here, so subclasses can use them only after
        // super.onCreate returns.
        initBaseActivity();   
        allowFlag = SyncAgent.getInstance(getApplicationContext()).getUserConfigurerValue("ALL_ALLOW_FLAG", "FALSE");        
    }
    
    private void initBaseActivity() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mContext = getApplicationContext();
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
        mScreenDensity = dm.density;
        mScreenDensityDip = dm.densityDpi;
    };
    
    /**
     * Converts dp to pixels and rounds by adding 0.5 before truncating. At density 3.0, 24 dp
     * gives 0.5 + 72 = 72.5, which becomes 72; at density 1.5, 48 dp also gives 72.
     */
    private static int dip2px(Context context, float f)
    {
      return (int)(0.5F + f * context.getResources().getDisplayMetrics().density);
    }
    
    /**
     * Lets the content draw under the status bar, then resizes the title bar to leave room for it.
     */
    private void setStatusBarTransparent(){
    	getWindow().getDecorView().setSystemUiVisibility(
    			View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    	
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

			RelativeLayout titleView = (RelativeLayout) findTitleView();
			RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) titleView
					.getLayoutParams();
			// The title grows to 72 dp and its inner container moves down 24 dp, so the same 48 dp
			// of bar content sits below a 24 dp band covered by the translucent status bar.
			titleParams.height = dip2px(getApplicationContext(), 72.0F);
			titleView.setLayoutParams(titleParams);
			RelativeLayout container = (RelativeLayout) titleView.findViewById(R.id.security_find_phone_header_layout_container_id);
			RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
			containerParams.topMargin = dip2px(getApplicationContext(), 24.0F);
			container.setLayoutParams(containerParams);
		} else {
			RelativeLayout titleView = (RelativeLayout) findTitleView();
			RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) titleView
					.getLayoutParams();
			// Here the bar keeps the plain 48 dp height and the container gets no top margin,
			// since no status band is drawn over it.
			titleParams.height = dip2px(getApplicationContext(), 48.0F);
			RelativeLayout container = (RelativeLayout) titleView
					.findViewById(R.id.security_find_phone_header_layout_container_id);
			RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) container
					.getLayoutParams();
			containerParams.topMargin = dip2px(getApplicationContext(), 0.0F);
			container.setLayoutParams(containerParams);
		}
	}

    @Override
    protected void onPause(){
        super.onPause();
    }
    
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
        // Clears the network button's background before teardown; the button exists only if the
        // network prompt was inflated.
        if (mSetNetBtn != null) {
            mSetNetBtn.setBackgroundDrawable(null);
        }
        super.onDestroy();
	};
	
	/**
	 * Call this after onCreate, because it looks up the content container and the title views in
	 * the frame installed there. The layout is inflated without a parent and added to fill the
	 * container; a second call adds another view on top of the first.
	 */
	public void setBaseContentView(int resId) {
	    ImageView leftView = null;
	    try {
            RelativeLayout Msview = (RelativeLayout) findViewById(R.id.security_find_phone_content_layout_id);
            RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            
            LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view  = inflater.inflate(resId, null);
	        
            Msview.addView(view,viewParams);
            
            // The back arrow sets FIND_PHONE_RETURN_BACK with an empty Intent and then runs the
            // normal back handling, which finishes the activity by default.
            leftView = (ImageView)findTitleLeftView();
            leftView.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    Intent data = new Intent();
                    BaseActivity.this.setResult(FIND_PHONE_RETURN_BACK,data);
                    BaseActivity.this.onBackPressed();
                }
            });
        } catch (NullPointerException e) {
            // A missing container or left image shows up as a NullPointerException, which is only
            // printed. The screen can be left half set up, for example with content added but no
            // back listener.
            e.printStackTrace();
        }
	}
	
	/**
	 * Returns null when the title layout is absent; otherwise returns whatever findViewById gives
	 * for the middle text id.
	 */
	public View findTitleAbsMiddleView() {
		RelativeLayout view = (RelativeLayout) findViewById(R.id.security_find_phone_common_title_layout_id);
        View middleView = null;
        if(view != null){
            middleView = view.findViewById(R.id.security_find_phone_common_abs_titile_middle_text);
        }
        return middleView;
	}
	
	/*
	 * 设置ActivityBar标题内容
	 */
	public void setActionBarTitle(int resId) {
	    
	    // The view is stored in TopBarTextView but looked up again on each call, so the title can
	    // be set any time after onCreate.
	    TopBarTextView = (TextView)findTitleAbsMiddleView();
	    if (TopBarTextView != null) {
	        TopBarTextView.setText(getResources().getString(resId));
		}
	}
	
	//自定义左侧按钮设置
	public View findTitleLeftView() {
		RelativeLayout view = (RelativeLayout) findViewById(R.id.security_find_phone_common_title_layout_id);
        View leftView = null;
        if(view != null){
            leftView = view.findViewById(R.id.security_find_phone_common_title_left_img);
        }
        return leftView;
	}
	
	//自定义右侧按钮设置
    private View findTitleRightView() {
        RelativeLayout view = (RelativeLayout) findViewById(R.id.security_find_phone_common_title_layout_id);
        View rightView = null;
        if(view != null){
            rightView = view.findViewById(R.id.security_find_phone_common_title_right_img);
        }
        return rightView;
    }

    /**
     * 设置ActionBarRight图片
     * @param drawable 图片
     */
    public void setActionBarRightIVResource(Drawable drawable) {
        // Each right-image helper repeats the lookup, so they work in any order after onCreate and
        // are skipped when the view is missing.
        imageRightView = (ImageView)findTitleRightView();
        if(imageRightView != null){
            imageRightView.setImageDrawable(drawable);
        }
    }

    /**
     * 设置ActionBarRight图点击事件监听器
     * @param listener 点击事件监听器
     */
    public void setActionBarRightIVClickListener(View.OnClickListener listener) {
        imageRightView = (ImageView)findTitleRightView();
        // A null listener is ignored here, so an existing listener is never cleared through this
        // method.
        if (listener != null  && imageRightView != null) {
            imageRightView.setOnClickListener(listener);
        }
    }
    
  //自定义右侧按钮设置
    private View findTitleRightViewText() {
        RelativeLayout view = (RelativeLayout) findViewById(R.id.security_find_phone_common_title_layout_id);
        View rightView = null;
        if(view != null){
            rightView = view.findViewById(R.id.security_find_phone_custom_bar_right_layout);
        }
        return rightView;
    }

    /**
     * 设置ActionBarRightText图片
     * @param drawable 图片
     */
	public void setActionBarRightTtxtIVResource(Drawable drawable) {
		imageRightViewLayout = findTitleRightViewText();
		imageRightViewLayout.setVisibility(View.VISIBLE);
		if (imageRightViewLayout != null) {
			imageRightTextImageView = (ImageView) imageRightViewLayout
					.findViewById(R.id.security_actionbar_right_pic_inner);
			imageRightTextImageView.setImageDrawable(drawable);
		}
	}

    /**
     * 设置ActionBarRightText图点击事件监听器
     * @param listener 点击事件监听器
     */
    public void setActionBarRightTextIVClickListener(View.OnClickListener listener) {
        imageRightViewLayout = findTitleRightViewText();
        // Unlike setActionBarRightIVClickListener, a null listener is passed through here, which
        // removes the block's click listener.
        if (imageRightViewLayout != null) {
            imageRightViewLayout.setOnClickListener(listener);
        }
    }

	/**
	 * 设置图库红点显示状态及红点图片
	 * 
	 * @param isRedHotVisibleShow
	 *            是否显示红点图片
	 */
	public void setActionBarRedHotVisible(boolean isRedHotVisibleShow) {
		
        imageRightViewLayout = findTitleRightViewText();
        imageRightViewLayout.setVisibility(View.VISIBLE);
        
        if (imageRightViewLayout != null) {
            imageRightTextImageView = (ImageView)imageRightViewLayout.findViewById(R.id.security_actionbar_right_pic_inner);
            // Chooses between the red-marked and the plain photo icon. The drawables are loaded
            // through mContext, so this needs onCreate to have run.
            if(isRedHotVisibleShow) {
                imageRightTextImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.security_find_phone_get_photo_icon_red));
            }else {
                imageRightTextImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.security_find_phone_get_photo_icon));
            }
        }
	}

	/**
     * 设置ActionBarRight不可见
     */
    public void setActionBarRightIVGone() {
        imageRightView = (ImageView)findTitleRightView();
        if(imageRightView != null){
            imageRightView.setVisibility(View.GONE);
        }
    }
    
    /**
     * 设置ActionBarRight可见
     */
    public void setActionBarRightIVVisible() {
        imageRightView = (ImageView)findTitleRightView();
        if(imageRightView != null){
            imageRightView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置ActionBarTitle是否可见
     * 
     * @param isShow
     *            ActionBarTitle是否可见
     */
    public void setActionBarTitleVisible(boolean isShow) {
        if(actionBar != null && actBarTextView != null){
            if (isShow) {
                actBarTextView.setVisibility(View.VISIBLE);
            } else {
                actBarTextView.setVisibility(View.GONE);
            }
        }
    }
    
    
    /**
     * Returns the title bar layout, or null if the installed frame lacks it.
     */
    public View findTitleView(){
        RelativeLayout view = (RelativeLayout) findViewById(R.id.security_find_phone_common_title_layout_id);
        return view;
    }
    
     /**
      * Runs when mHandler receives MSG_DO_NETWORKCHANGE, and shows the network prompt.
      */
     final void doNetworkChangedReceiver() {
         initUI();
     }

     private void initUI() {
         // mView also marks whether the stub is inflated. A ViewStub can be inflated only once, so
         // later calls skip this block and keep the existing prompt.
         if (null == mView) {
             mView = (ViewStub)contentView.findViewById(R.id.security_find_phone_viewstub_password_net_layout_id);
             mView.inflate();
             // The button is looked up in contentView after inflating, because the stub's layout
             // has taken the stub's place in the tree.
             mSetNetBtn = (Button)contentView.findViewById(R.id.security_find_phone_set_network);
             mSetNetBtn.setOnClickListener(new View.OnClickListener() {

                 @Override
                 public void onClick(View v) {
                     launchNetworkSettingActivity();
                 }
             });
         }
     }
     
     final void launchNetworkSettingActivity() {

         // A failure to open wireless settings, for example when no activity handles the action,
         // is swallowed and the prompt stays on screen.
         try {
             Intent intent = new Intent();
             intent.setAction("android.settings.WIRELESS_SETTINGS");
             
             startActivity(intent);
         } catch (Exception e) {
         }
     }
     
     /**
      * 密码判断
      */
     public void passBaseWordCheck(String inputPassString,PasswordCallback callback) {
         // Exactly one callback fires: onPasswordNull for null or empty input, otherwise
         // onPasswordRight or onPasswordWrong.
         String pswd = null;
         boolean cmpResult = false;
         Log.i(TAG, "passBaseWordCheck");
         if (inputPassString == null || TextUtils.isEmpty(inputPassString)) {
             callback.onPasswordNull();
             return;
         }
         SharedPreferences sp = null;
         // When the system interface is supported, the system check alone decides. Otherwise the
         // input must equal the "password" value in the private "config" preferences, which
         // defaults to "", so with nothing stored any non-empty input is wrong.
         if (SystemInterfaceReflection.isSysteminterfaceSupport) {
             cmpResult = SystemInterfaceReflection.validateKeyguardSecurityOrSuperPass(inputPassString);
         } else {
             sp = this.mContext.getSharedPreferences("config",Context.MODE_PRIVATE);
             pswd = sp.getString("password", "");
             if (pswd == null || TextUtils.isEmpty(inputPassString)) {
                 cmpResult = false;
             } else {
                 cmpResult = pswd.equals(inputPassString) ? true : false ;
             }
         }
         Log.i(TAG, "password is right:"+cmpResult);
         if (cmpResult) {
             callback.onPasswordRight();
         }else {
             callback.onPasswordWrong();
         }
     }
     
     /**
      * Dialog的创建
      */
     public void showAntitheftDialog(int btntype,final int postivebtn,final int negativebtn,final int neutralbtn,final AlertDialogCallback callback){
         
         // Returns without showing anything once the activity is finishing, so no dialog is
         // attached to a closing window.
         if (isFinishing()) {
             Log.i(TAG, "activity isfinishing");
             return;
         }
         if (baseDialog != null && baseDialog.isShowing()) {
             baseDialog.dismiss();
         }

         // The callback styles the builder first, then btntype picks the buttons. A value of 1
         // adds positive and negative buttons, 2 adds only a neutral button, and any other value
         // adds none, leaving the key listener as the only way the user can react.
         AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
         callback.onDialogStyle(builder);
         if (btntype == 1) {
             builder.setPositiveButton(postivebtn, new DialogInterface.OnClickListener() {
                 
                 @Override
                 public void onClick(DialogInterface dialog, int which) {
                     callback.onPositiveButton();
                 }
             });
             builder.setNegativeButton(negativebtn, new DialogInterface.OnClickListener() {
                 
                 @Override
                 public void onClick(DialogInterface dialog, int which) {
                     callback.onNegativeButton();
                 }
             });
         }
         if (btntype == 2) {
             builder.setNeutralButton(neutralbtn, new DialogInterface.OnClickListener() {
                 
                 @Override
                 public void onClick(DialogInterface dialog, int which) {
                     callback.onNeutralButton();
                 }
             });
         }
         baseDialog = builder.create();
         // Not cancelable, so back presses and outside touches don't dismiss it. The key listener,
         // attached after show, turns back presses into onKeyReturn instead.
         baseDialog.setCancelable(false);
         baseDialog.show();
         
         baseDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
             
             @Override
             public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                 boolean result = false;
                 // Every back key event is consumed, but the callback fires only on ACTION_UP, so
                 // one press calls onKeyReturn once instead of twice.
                 if (keyCode == KeyEvent.KEYCODE_BACK) {
                     result = true;
                     if (event.getAction() == KeyEvent.ACTION_UP) {
                         callback.onKeyReturn();
                     }
                 }
                 return result;
             }
         });
     }
     
     //跳转到web页面
     public void startServerPage(String url) {
         // Opens the URL in any app that handles ACTION_VIEW. NEW_TASK is set because the launch
         // goes through the application context rather than this activity. A URL that no app
         // handles is only logged.
         try {
             Uri mApaUri  = Uri.parse(url);
             Intent intent = new Intent(Intent.ACTION_VIEW,mApaUri);
             intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
             mContext.startActivity(intent);
         } catch (ActivityNotFoundException e) {
             Log.e(TAG, "launchServerPage url : " + url, e);
         }
     }
}
