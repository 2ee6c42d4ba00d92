/*
 * Base screen that supplies a shared layout with a title bar, a content area, a bottom button bar
 * and a lazily inflated network/password prompt, which subclasses fill through setBaseContentView,
 * setTitle and setBottomBarButton. onCreate installs the base layout first, then reads screen
 * metrics and, on API 19 and up, makes the status bar translucent and enlarges the title bar. The
 * lookup helpers search inside that layout, so they rely on onCreate having run. Activity starts
 * and finishes through this class get a custom animation pair, and pause/resume are reported to
 * MobclickAgent. Dialogs passed to popUpDialog have their button clicks routed through
 * ButtonHandler by reflection.
 */
package com.zalrelor.android.sync.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.android.coolwind.R;
import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.common.utils.DensityUtil;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

public class BaseActivity extends Activity {

	/**
	 * Set in initBaseActivity to the application context, so it holds the application rather than
	 * this activity.
	 */
	public Context mContext;
	/**
	 * These four are filled once in onCreate from the default display; width and height are in
	 * pixels, and density is a scale factor such as 3.0 alongside a densityDpi such as 480.
	 */
	protected int mScreenWidth;
	protected int mScreenHeight;
	protected float mScreenDensity;
	protected int mScreenDensityDip;
    /**
     * Doubles as the once-only flag for initUI: it stays null until the prompt stub has been
     * inflated.
     */
    private ViewStub mView;
    private View contentView;
    /**
     * Both buttons stay null until initUI inflates the prompt, which is why onDestroy checks them.
     */
    private Button mSetNetBtn;
    private Button mSetPasswordBtn;
    
	/**
	 * Extra key read from the intent passed to doSetPassword.
	 */
	private final String STRING_TYPE = "type";
	/**
	 * Message codes dispatched by mHandler; MSG_DO_PASSWORD_SET carries an Intent in msg.obj.
	 */
	private final int MSG_DO_NETWORKCHANGE = 0x00;
	private final int MSG_DO_PASSWORD_SET = 0x01;
	
    /**
     * Stands in for the dialog's own button handler, so a click message reaches the listener
     * stored in msg.obj together with the dialog.
     */
    class ButtonHandler extends Handler {
        /**
         * Weak so the handler does not keep the dialog alive; get() can return null once the
         * dialog has been collected, and the listener then receives null.
         */
        private WeakReference<DialogInterface> mDialog;
        public ButtonHandler(DialogInterface dialog) {
            mDialog = new WeakReference<DialogInterface>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only the three dialog button codes are handled, and for them msg.obj must be a
            // DialogInterface.OnClickListener or the cast throws; other codes are ignored.
            switch (msg.what) {

              case DialogInterface.BUTTON_POSITIVE:
              case DialogInterface.BUTTON_NEGATIVE:
              case DialogInterface.BUTTON_NEUTRAL:
                ((DialogInterface.OnClickListener) msg.obj).onClick(mDialog.get(), msg.what);
                break;
            }
        }
    }

	
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Kept in contentView so initUI can later find the ViewStub inside this same tree.
		contentView = View.inflate(this.getApplicationContext(), R.layout.zalrelor_common_base_activity_layout, null);
		setContentView(contentView);
		// Runs after setContentView because setStatusBarTransparent looks up the title view in the
		// installed layout.
		initBaseActivity();
		setStatusBarTransparent();
	}
	
	private void initBaseActivity() {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		mContext = getApplicationContext();
		mScreenWidth = displayMetrics.widthPixels;
		mScreenHeight = displayMetrics.heightPixels;
		mScreenDensity = displayMetrics.density;
		mScreenDensityDip = displayMetrics.densityDpi;
	}

	private void setStatusBarTransparent(){
		int current = Build.VERSION.SDK_INT;
		if (current < 19) { // translucent status bar needs KitKat (API 19) or later
			return;
		}
			
		View decorView = getWindow().getDecorView();
		// Lets the layout extend up under the status bar while keeping insets stable; combined
		// with the translucent flag, the title bar now starts at the top edge of the screen.
		int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
		decorView.setSystemUiVisibility(option);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		
		// Requires the title view to be a RelativeLayout whose parent gives it
		// RelativeLayout.LayoutParams; otherwise the casts throw during onCreate.
		RelativeLayout titleView = (RelativeLayout) findTitleView();
		ViewGroup.LayoutParams params = titleView.getLayoutParams();
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) params;
		// The title bar is raised to 72 dp and its inner container pushed down 24 dp, moving the
		// title content down from the top edge that now lies under the status bar.
		lp.height = DensityUtil.dip2px(getApplicationContext(), 72);
		titleView.setLayoutParams(lp);
		RelativeLayout contrainer = (RelativeLayout) titleView.findViewById(R.id.zalrelor_header_layout_container_id);
		RelativeLayout.LayoutParams cl = (RelativeLayout.LayoutParams) contrainer.getLayoutParams();
		cl.topMargin = DensityUtil.dip2px(getApplicationContext(), 24);
		contrainer.setLayoutParams(cl);
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with MobclickAgent.onResume below so each visible period of this activity is
		// reported.
		MobclickAgent.onPause(this); 
	}
	
	@Override
	protected void onResume(){
        super.onResume();        
        MobclickAgent.onResume(this);          
	}
	
	@Override
	public void startActivity(Intent intent){
		super.startActivity(intent);
		// Every start made through this activity, including the ones in
		// launchNetworkSettingActivity and launchWebDownloadActivity, gets this animation pair.
		overridePendingTransition(R.anim.zalrelor_cc_push_left_in_new, R.anim.zalrelor_cc_push_left_out_new);
	}
	
	@Override
	public void finish(){
		super.finish();
		overridePendingTransition(R.anim.zalrelor_cc_push_left_in_new, R.anim.zalrelor_cc_push_left_out_new);
	}
	
	public void finishHome(){
		// Calls the Activity finish directly, skipping the animation that the finish override
		// adds.
		super.finish();
	}
	
	@Override
	protected void onDestroy(){
		// Background drawables are dropped before super.onDestroy; the null checks cover screens
		// where initUI never ran.
		if(mSetNetBtn!= null){
			mSetNetBtn.setBackgroundDrawable(null);
		}
		if(mSetPasswordBtn!= null){
			mSetPasswordBtn.setBackgroundDrawable(null);
		}
		super.onDestroy();
	}
	
	/**
	 * Always returns false in this class and ignores classname.
	 */
	protected boolean launchActivity(String classname){
		return false;
	}
	
	public void setBaseContentView(int resId) {
		try {
			// If the container id is absent, container is null, addView throws, and the catch
			// below prints the trace, so the view is not added.
			RelativeLayout container = (RelativeLayout) findViewById(R.id.zalrelor_content_layout_id);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with no root, so the layout's own root params are ignored and the
			// fill-parent params above apply; each call appends another child.
			View view = inflater.inflate(resId, null);
			container.addView(view, params);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setTitle(int resId) {
		try {
			// Hides the built-in title bar and shows the inflated custom title in a separate
			// container; repeated calls stack more title views there.
			RelativeLayout nav = (RelativeLayout) findViewById(R.id.zalrelor_common_title_layout_id);
			nav.setVisibility(View.GONE);
			RelativeLayout container = (RelativeLayout) findViewById(R.id.zalrelor_title_container_layout_id);
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(resId, null);
			view.setVisibility(View.VISIBLE);
			container.addView(view);
			container.setVisibility(View.VISIBLE);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
	
	public View findTitleLeftView(){
		View lView = null;
		// Every find method below follows this pattern and returns null when either the title
		// layout or the child is missing.
		RelativeLayout nav = (RelativeLayout) findViewById(R.id.zalrelor_common_title_layout_id);
		if(nav != null)
			lView = nav.findViewById(R.id.zalrelor_common_title_left_img);
		return lView;
	}
	
	public View findTitleMiddleView(){
		View lView = null;
		RelativeLayout nav = (RelativeLayout) findViewById(R.id.zalrelor_common_title_layout_id);
		if(nav != null)
			lView = nav.findViewById(R.id.zalrelor_common_titile_middle_text);
		return lView;
	}
	
	public View findTitleAbsMiddleView(){
		View lView = null;
		RelativeLayout nav = (RelativeLayout) findViewById(R.id.zalrelor_common_title_layout_id);
		if(nav != null)
			lView = nav.findViewById(R.id.zalrelor_common_abs_titile_middle_text);
		return lView;
	}
	
	public View findTitleAbsMiddleRightView(){
		View lView = null;
		RelativeLayout nav = (RelativeLayout) findViewById(R.id.zalrelor_common_title_layout_id);
		if(nav != null)
			lView = nav.findViewById(R.id.zalrelor_common_abs_titile_middleright_text);
		return lView;
	}
	
	public View findTitleMiddleRightView(){
		View lView = null;
		RelativeLayout nav = (RelativeLayout) findViewById(R.id.zalrelor_common_title_layout_id);
		if(nav != null)
			lView = nav.findViewById(R.id.zalrelor_common_title_mddle_right_img);
		return lView;
	}
	
	public View findTitleMiddleRightTextView(){
		View lView = null;
		RelativeLayout nav = (RelativeLayout) findViewById(R.id.zalrelor_common_title_layout_id);
		if(nav != null)
			lView = nav.findViewById(R.id.zalrelor_common_title_mddle_right_text);
		return lView;
	}
	
	public View findTitleRightView(){
		View lView = null;
		RelativeLayout nav = (RelativeLayout) findViewById(R.id.zalrelor_common_title_layout_id);
		if(nav != null)
			lView = nav.findViewById(R.id.zalrelor_common_title_right_img);
		return lView;
	}
	
	public View findTitleRightTextView(){
		View lView = null;
		RelativeLayout nav = (RelativeLayout) findViewById(R.id.zalrelor_common_title_layout_id);
		if(nav != null)
			lView = nav.findViewById(R.id.zalrelor_common_title_right_text);
		return lView;
	}

	public View findTitleView(){
		// Returns the same title layout that setStatusBarTransparent resizes.
		return (RelativeLayout) findViewById(R.id.zalrelor_common_title_layout_id);
	}

	public View findTitleRightViewLine(){
		View lView = null;
		RelativeLayout nav = (RelativeLayout) findViewById(R.id.zalrelor_common_title_layout_id);
		if(nav != null)
			lView = nav.findViewById(R.id.zalrelor_right_line);
		return lView;
	}

	public View findTileRightTextImageView(){
		View lView = null;
		RelativeLayout nav = (RelativeLayout) findViewById(R.id.zalrelor_common_title_layout_id);
		if(nav != null)
			lView = nav.findViewById(R.id.zalrelor_title_right_layout);
		return lView;
	}
	
	/**
	 * Shows the bottom bar and returns the inner container that setBottomBarButton adds buttons
	 * into.
	 */
	public RelativeLayout findBottomBarContainer() {
		RelativeLayout nav = (RelativeLayout) findViewById(R.id.zalrelor_common_bottom_bar_layout_id);
		nav.setVisibility(View.VISIBLE);
		RelativeLayout contrainer = null;
		if (nav != null) {
			nav.setVisibility(View.VISIBLE);
			contrainer = (RelativeLayout) nav
					.findViewById(R.id.zalrelor_common_bottom_bar_container);
		}
		return contrainer;
	}

	public void disposeAll() {
	}
	
	/**
	 * Reached through mHandler on MSG_DO_NETWORKCHANGE; shows the network/password prompt.
	 */
	final void doNetworkChangedReceiver(){
		initUI();
	}
	
	/**
	 * Shows the prompt only when an intent is given; a null msg.obj does nothing.
	 */
	final void doSetPassword(Intent intent){
        if(intent != null){
        	initUI();
        	intent.getStringExtra(STRING_TYPE);
        }
	}

	private void initUI(){
		// A ViewStub can be inflated once, after which it leaves the view tree, so the mView check
		// keeps this block to a single run.
		if(mView == null){
	    	mView = (ViewStub)contentView.findViewById(R.id.zalrelor_viewstub_password_net_layout_id);
		    mView.inflate();
		    // Looked up through contentView because the stub's inflated layout now sits in its
		    // place there.
		    mSetNetBtn  = (Button)contentView.findViewById(R.id.zalrelor_set_network);
		    mSetNetBtn.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View view) {
					//transferToNetwork
					launchNetworkSettingActivity();
				}});
		    mSetPasswordBtn = (Button)contentView.findViewById(R.id.zalrelor_set_password);
		    mSetPasswordBtn.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View view) {
					//TransferToSetPassword
					launchPasswordSettingActivity();
				}
		    	
		    });
		}
	}
	
	/**
	 * Styles one button and centers it in the bottom bar at full width less 16 dp on each side.
	 */
	public void setBottomBarButton(Button button) {
		if (button != null) {
			button.setBackgroundResource(R.drawable.zalrelor_common_base_btn_selector);
			button.setTextColor(getResources().getColorStateList(R.drawable.zalrelor_comon_btn_text_color));
			ViewGroup viewGroup = findBottomBarContainer();
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.leftMargin = DensityUtil.dip2px(getApplicationContext(), 16);
			layoutParams.rightMargin = DensityUtil.dip2px(getApplicationContext(), 16);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			viewGroup.addView(button, layoutParams);
			
		}
	}
	
	
	/**
	 * Two buttons split the bar into equal halves: with mScreenWidth 1080 and paddingSize 48, each
	 * is (1080 − 144) / 2 = 468 px wide, and 48 + 468 + 24 on the left plus 24 + 468 + 48 on the
	 * right fill 1080.
	 */
	public void setBottomBarButton(Button leftButton, Button rightButton) {
		if (leftButton != null && rightButton != null) {
			leftButton.setBackgroundResource(R.drawable.zalrelor_common_base_btn_selector);
			leftButton.setTextColor(getResources().getColorStateList(R.drawable.zalrelor_comon_btn_text_color));
			// The fixed ids 1 and 2 are not used for placement, which comes from the ALIGN_PARENT
			// rules.
			leftButton.setId(1);
			ViewGroup viewGroup = findBottomBarContainer();
			int paddingSize = DensityUtil.dip2px(BaseActivity.this, (float) 16);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					(mScreenWidth - paddingSize * 3) / 2,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.leftMargin = paddingSize;
			layoutParams.rightMargin = paddingSize / 2;
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			viewGroup.addView(leftButton, layoutParams);
			rightButton.setBackgroundResource(R.drawable.zalrelor_common_base_btn_selector);
			rightButton.setTextColor(getResources().getColorStateList(R.drawable.zalrelor_comon_btn_text_color));
			rightButton.setId(2);
			layoutParams = new RelativeLayout.LayoutParams(
					(mScreenWidth - paddingSize * 3) / 2,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.rightMargin = paddingSize;
			layoutParams.leftMargin = paddingSize / 2;
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			viewGroup.addView(rightButton, layoutParams);
			
		} else {
			// With exactly one button, the single-button layout is used; with both null nothing is
			// added.
			if (leftButton != null && rightButton == null) {
				setBottomBarButton(leftButton);
			} else if (leftButton == null && rightButton != null){
				setBottomBarButton(rightButton);
			}
		}

	}
	
	// Dispatches network-change and password-set messages.
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			// This handler is bound to the looper of the thread that builds the activity, so both
			// actions run there.
			switch(msg.what){
			case MSG_DO_NETWORKCHANGE:
				doNetworkChangedReceiver();
				break;
			case MSG_DO_PASSWORD_SET:
				Intent avatarIntent = (Intent)msg.obj;
				doSetPassword(avatarIntent);
				break;
			}
		}
	};
    
	protected void launchNetworkSettingActivity(){
		try{
			try{
			// If opening wireless settings throws, accessibility settings is tried next; if that
			// also fails, the error is logged and nothing opens.
			startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
		    }catch(Throwable e){
		    	try{
				startActivity(
						new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
		    	}catch(Throwable ex){
		    		Log.error("", "Throwable: ", ex);
		    	}
		    }
			// Runs after either attempt, even when both failed; any exception here is swallowed by
			// the outer catch.
			overridePendingTransition(R.anim.zalrelor_cc_push_left_in_new, R.anim.zalrelor_cc_push_left_out_new);
		}catch(Exception e){
		}
	}

	final void launchPasswordSettingActivity(){
	}
	
	protected void launchWebDownloadActivity(String url){
		// The intent gets FLAG_ACTIVITY_NEW_TASK and goes through the startActivity override, so
		// the animation pair applies.
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		if(intent != null){
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}
	/**
	 * Shows the dialog after replacing its internal button handler with a ButtonHandler.
	 * @param dialog the dialog to show
	 */
	public void popUpDialog(AlertDialog dialog){
        // Reads AlertDialog's private mAlert, then that object's private mHandler, and swaps in a
        // ButtonHandler. If either field is absent, NoSuchFieldException is printed and the dialog
        // keeps its stock handler.
        try {
            //   获得mAlert变量的Field
            Field field = dialog.getClass().getDeclaredField("mAlert");
            field.setAccessible(true);
            //   获得mAlert变量
            Object obj = field.get(dialog);
            //   获得mHandler变量
            field = obj.getClass().getDeclaredField("mHandler");
            //   设置mHandler可访问
            field.setAccessible(true);
            //   将mHandler替换掉
            field.set(obj, new ButtonHandler(dialog));
        } catch (SecurityException e) {
                e.printStackTrace();
        } catch (NoSuchFieldException e) {
                e.printStackTrace();
        } catch (IllegalArgumentException e) {
                e.printStackTrace();
        } catch (IllegalAccessException e) {
                e.printStackTrace();
        }
        // Shown whether or not the handler swap succeeded.
        dialog.show();
	}


}
