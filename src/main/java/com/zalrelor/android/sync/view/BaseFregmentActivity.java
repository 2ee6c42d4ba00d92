/*
 * Serves as a base activity for the sync screens. onCreate measures the display, inflates a shared
 * frame with a title bar, a content area, a bottom bar and a hidden stub, and on API 19 and up
 * draws under a translucent status bar. Subclasses fill the frame with setBaseContentView and
 * setTitle, reach title children through the findTitle lookups, and place one or two buttons with
 * setBottomBarButton. mHandler routes messages to initUI, which inflates the stub and wires its
 * two buttons once. onPause and onResume report to MobclickAgent, and popUpDialog swaps an
 * AlertDialog's internal button handler before showing it.
 */
package com.zalrelor.android.sync.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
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

public class BaseFregmentActivity extends FragmentActivity{
	/**
	 * Stays null until initUI inflates the stub, and its non-null value is what stops the stub
	 * from being inflated twice.
	 */
	private ViewStub mView;
	private final String STRING_TYPE = "type";
	private final String STRING_PUSH_PASSWORD_SET = "password_set_push";
	
	/**
	 * These are the what codes mHandler dispatches: 0 builds the stub UI, and 1 also expects an
	 * Intent in obj.
	 */
	private final int MSG_DO_NETWORKCHANGE = 0;
	private final int MSG_DO_PASSWORD_SET = 1;
	
	protected Context mContext;
	
	protected float mScreenDensity; //当前屏幕的像素密度, 比率	

	protected int mScreenDensityDip;//当前屏幕的像素密度分辨率
	
	/**
	 * Display width and height in pixels, set in onCreate; the two-button bottom bar takes its
	 * button widths from mScreenWidth.
	 */
	protected int mScreenWidth;
	
	protected int mScreenHeight;
	
	/**
	 * The inflated frame, in which initUI searches for the stub and its buttons.
	 */
	private View contentView;
	private Button mSetNetBtn;
	private Button mSetPasswordBtn;
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Intent intent;
			switch(msg.what) {
			case MSG_DO_NETWORKCHANGE:
				doNetworkChangedReceiver();
				break;
			case MSG_DO_PASSWORD_SET:
				// The sender must put an Intent or null in obj, because any other type fails this
				// cast.
				intent = (Intent) msg.obj;
				doSetPassword(intent);
				break;
			default:
				break;
				
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		mScreenWidth = displayMetrics.widthPixels;
		mScreenHeight = displayMetrics.heightPixels;
		mScreenDensity = displayMetrics.density;
		mScreenDensityDip = displayMetrics.densityDpi;
		// The frame is inflated with the application context and no parent, then set as the whole
		// content view.
		contentView = View.inflate(getApplicationContext(), R.layout.zalrelor_common_base_activity_layout, null);
		setContentView(contentView);
		// This must run after setContentView, because it looks up the title bar inside the
		// inflated frame.
		setStatusBarTransparent();
		mContext = getApplicationContext();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onDestroy() {
		// The buttons exist only after initUI has inflated the stub, hence the null checks;
		// clearing the backgrounds detaches their drawables from the views before teardown.
		if (mSetNetBtn != null) {
			mSetNetBtn.setBackgroundDrawable(null);
		}
		
		if (mSetPasswordBtn != null) {
			mSetPasswordBtn.setBackgroundDrawable(null);
		}
		super.onDestroy();
	}
	
	@Override
	public void finish() {
		super.finish();
		// The push animation is requested after super.finish so it applies to this closing
		// transition.
		this.overridePendingTransition(R.anim.zalrelor_cc_push_left_in_new, R.anim.zalrelor_cc_push_left_out_new);
	}
	
	/**
	 * The layout is inflated and added to fill the content container. If that container id is not
	 * in the current layout, the NullPointerException is printed and nothing is added.
	 */
	public void setBaseContentView(int layoutResID) {
		try {
			RelativeLayout container = 
					(RelativeLayout) findViewById(R.id.zalrelor_content_layout_id);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			LayoutInflater inflater = (LayoutInflater) getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			container.addView(inflater.inflate(layoutResID, null), params);
		} catch(NullPointerException e) {
			e.printStackTrace();
		}
	}
	
	private void setStatusBarTransparent() {
		if (Build.VERSION.SDK_INT >= 19) {
			// On API 19 and up the layout may extend under the status bar, so the next steps grow
			// the title bar and move its header down.
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE|
					View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN); 
			
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			RelativeLayout containerView = 
					(RelativeLayout) findTitleView();
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) containerView.getLayoutParams();
			// The title bar grows to 72dp and its inner header gets a 24dp top margin, so the
			// header sits below the translucent status bar.
			lp.height = DensityUtil.dip2px(getApplicationContext(), 72);
			containerView.setLayoutParams(lp);
			
			RelativeLayout actualContainerView = 
					(RelativeLayout) containerView.findViewById(R.id.zalrelor_header_layout_container_id);
			
			ViewGroup.LayoutParams lp1 = actualContainerView.getLayoutParams();
			RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) lp1;
			params1.topMargin = DensityUtil.dip2px(getApplicationContext(), 24);
			actualContainerView.setLayoutParams(params1);
		}
	}
	
	@Override
	public void setTitle(int layoutId) {
		try {
			View v = findViewById(R.id.zalrelor_common_title_layout_id);
			RelativeLayout ll = (RelativeLayout) v;
			ll.setVisibility(View.GONE);
			ll = (RelativeLayout) findViewById(R.id.zalrelor_title_container_layout_id);
			LayoutInflater inflater = (LayoutInflater) getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			View content = inflater.inflate(layoutId, null);
			content.setVisibility(View.VISIBLE);
			ll.addView(content);
			ll.setVisibility(View.VISIBLE);
		} catch(NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each lookup like this one searches the stock title bar for one child id and returns null
	 * when the bar or the child is absent.
	 */
	public View findTitleLeftView() {
		View leftView = null;
		View v = findViewById(R.id.zalrelor_common_title_layout_id);
		RelativeLayout ll = (RelativeLayout) v;
		if (ll != null) {
			leftView = ll.findViewById(R.id.zalrelor_common_title_left_img);
		}
		return leftView;
	}
	
	public View findTitleMiddleView() {
		View middleView = null;
		View v = findViewById(R.id.zalrelor_common_title_layout_id);
		RelativeLayout ll = (RelativeLayout) v;
		if (ll != null) {
			middleView = ll.findViewById(R.id.zalrelor_common_titile_middle_text);
		}
		return middleView;
	}
	
	public View findTitleAbsMiddleView() {
		View middleView = null;
		View v = findViewById(R.id.zalrelor_common_title_layout_id);
		RelativeLayout ll = (RelativeLayout) v;
		if (ll != null) {
			middleView = ll.findViewById(R.id.zalrelor_common_abs_titile_middle_text);
		}
		return middleView;
	}
	
	public View findTitleAbsMiddleRightView() {
		View middleView = null;
		View v = findViewById(R.id.zalrelor_common_title_layout_id);
		RelativeLayout ll = (RelativeLayout) v;
		if (ll != null) {
			middleView = ll.findViewById(R.id.zalrelor_common_abs_titile_middleright_text);
		}
		return middleView;
	}
	
	public View findTitleMiddleRightView() {
		View middleView = null;
		View v = findViewById(R.id.zalrelor_common_title_layout_id);
		RelativeLayout ll = (RelativeLayout) v;
		if (ll != null) {
			middleView = ll.findViewById(R.id.zalrelor_common_title_mddle_right_img);
		}
		return middleView;
	}
	
	public View findTitleMiddleRightTextView() {
		View middleView = null;
		View v = findViewById(R.id.zalrelor_common_title_layout_id);
		RelativeLayout ll = (RelativeLayout) v;
		if (ll != null) {
			middleView = ll.findViewById(R.id.zalrelor_common_title_mddle_right_text);
		}
		return middleView;
	}
	
	public View findTitleRightView() {
		View rightView = null;
		View v = findViewById(R.id.zalrelor_common_title_layout_id);
		RelativeLayout ll = (RelativeLayout) v;
		if (ll != null) {
			rightView = ll.findViewById(R.id.zalrelor_common_title_right_img);
		}
		return rightView;
	}
	
	public View findTitleRightTextView() {
		View rightView = null;
		View v = findViewById(R.id.zalrelor_common_title_layout_id);
		RelativeLayout ll = (RelativeLayout) v;
		if (ll != null) {
			rightView = ll.findViewById(R.id.zalrelor_common_title_right_text);
		}
		return rightView;
	}
	
	/**
	 * Returns the stock title bar itself, or null if the layout lacks it; setStatusBarTransparent
	 * relies on it being present.
	 */
	public View findTitleView() {
		View v = findViewById(R.id.zalrelor_common_title_layout_id);
		RelativeLayout ll = (RelativeLayout) v;
		return ll;
	}
	
	public View findTitleRightViewLine() {
		View rightView = null;
		View v = findViewById(R.id.zalrelor_common_title_layout_id);
		RelativeLayout ll = (RelativeLayout) v;
		if (ll != null) {
			rightView = ll.findViewById(R.id.zalrelor_right_line);
		}
		return rightView;
	}
	
	/**
	 * Makes the bottom bar visible and returns its inner container, which is where buttons are
	 * added.
	 */
	public RelativeLayout findBottomBarContainer() {
		RelativeLayout container = null;
		container = (RelativeLayout) findViewById(R.id.zalrelor_common_bottom_bar_layout_id);
		container.setVisibility(View.VISIBLE);
		if (container != null) {
			container.setVisibility(View.VISIBLE);
			container = (RelativeLayout) container.findViewById(R.id.zalrelor_common_bottom_bar_container);
		}
		return container;
	}
	
	/**
	 * Styles one button and centres it across the bar with 16dp side margins.
	 */
	public void setBottomBarButton(Button btn) {
		if (btn != null) {
			btn.setBackgroundResource(R.drawable.zalrelor_common_base_btn_selector);
			btn.setTextColor(getResources().getColorStateList(R.drawable.zalrelor_comon_btn_text_color));
			RelativeLayout container = findBottomBarContainer();
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = DensityUtil.dip2px(getApplicationContext(), 16);
			params.rightMargin = DensityUtil.dip2px(getApplicationContext(), 16);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			container.addView(btn, params);
		}
	}
	
	/**
	 * Splits the bar into two equal halves. With mScreenWidth 1080 and a 16dp margin of 48px, each
	 * button is (1080 - 144) / 2 = 468px wide. Margins of 48 + 24 on the left button and 24 + 48
	 * on the right add up to the full 1080.
	 */
	public void setBottomBarButton(Button btn1, Button btn2) {
		if (btn1 != null && btn2 != null) {
			btn1.setBackgroundResource(R.drawable.zalrelor_common_base_btn_selector);
			btn1.setTextColor(getResources().getColorStateList(R.drawable.zalrelor_comon_btn_text_color));
			btn1.setId(0x1);
			RelativeLayout container = findBottomBarContainer();
			int paddingMargin = DensityUtil.dip2px(this, 16);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					(mScreenWidth - paddingMargin * 3) / 2, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = paddingMargin;
			params.rightMargin = paddingMargin / 2;
			// -1 is RelativeLayout.TRUE, so these rules pin btn1 to the left edge and centre it
			// vertically.
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
			params.addRule(RelativeLayout.CENTER_VERTICAL, -1);
			container.addView(btn1, params);
			
			btn2.setBackgroundResource(R.drawable.zalrelor_common_base_btn_selector);
			btn2.setTextColor(getResources().getColorStateList(R.drawable.zalrelor_comon_btn_text_color));
			btn2.setId(0x2);
			params = new RelativeLayout.LayoutParams(
					(mScreenWidth - paddingMargin * 3) / 2, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.rightMargin = paddingMargin;
			params.leftMargin = paddingMargin / 2;
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
			params.addRule(RelativeLayout.CENTER_VERTICAL, -1);
			container.addView(btn2, params);
		} else if (btn1 != null && btn2 == null) {
			setBottomBarButton(btn1);
		} else if (btn1 == null && btn2 != null) {
			setBottomBarButton(btn2);
		}
	}
	
	final void doNetworkChangedReceiver() {
		initUI();
	}
	
	final void doSetPassword(Intent intent) {
		// A null Intent is ignored and the stub stays hidden.
		if(intent != null) {
			initUI();//ViewStub show
			intent.getStringExtra(STRING_TYPE);
		}
	}
	
	/**
	 * ViewStub.inflate replaces the stub in the hierarchy, so it can run only once, and the mView
	 * guard makes later calls do nothing. The buttons are looked up only after inflation because
	 * they live in the stub's layout.
	 */
	private void initUI() {
		if(mView == null) {
			mView = (ViewStub) contentView.findViewById(R.id.zalrelor_viewstub_password_net_layout_id);
			mView.inflate();
			mSetNetBtn = (Button) contentView.findViewById(R.id.zalrelor_set_network);
			mSetNetBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					//跳转到网络设置界面
					launchNetworkSettingActivity();
				}
			});
			
			mSetPasswordBtn = (Button) contentView.findViewById(R.id.zalrelor_set_password);
			mSetPasswordBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					launchPasswordSettingActivity();
				}
			});
		}
	}
	
	/**
	 * Opens the wireless settings screen and falls back to accessibility settings if that start
	 * throws. A failure of both is logged, and the push transition is requested either way.
	 */
	final void launchNetworkSettingActivity() {
		Intent networkIntent = null;
		try{
			 try {
		            networkIntent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
		            startActivity(networkIntent);
		        } catch (Throwable ignored) {
		            try{
		                networkIntent = new Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS);
		                startActivity(networkIntent);
		            } catch(Throwable e){
		                Log.error("", "Throwable: ", e);
		            }
		        }
			 this.overridePendingTransition(R.anim.zalrelor_cc_push_left_in_new, R.anim.zalrelor_cc_push_left_out_new);
		}catch(Exception e){}
	}
	final void launchPasswordSettingActivity() {
	}
	
	protected boolean launchActivity(String action) {
		return false;
	}
	
	/**
	 * Opens the URL in whatever app handles ACTION_VIEW, in a new task.
	 */
	protected void launchWebDownloadActivity(String url) {
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW,uri);
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			this.overridePendingTransition(R.anim.zalrelor_cc_push_left_in_new, R.anim.zalrelor_cc_push_left_out_new);
		}
		
	}
	
	/**
	 * Replaces the dialog's internal button handler. A button message's obj is taken as the
	 * OnClickListener and called with the dialog and the button code. Any other what value is
	 * dropped, so this handler never closes the dialog itself. The dialog is held weakly, so the
	 * listener may receive null once it has been collected.
	 */
	class ButtonHandler extends Handler {
    	
        private WeakReference<DialogInterface> mDialog;

        public ButtonHandler(DialogInterface dialog) {

            mDialog = new WeakReference<DialogInterface>(dialog);
        }

        @Override
        public void handleMessage(Message msg) { 
            switch (msg.what) {
                case DialogInterface.BUTTON_NEGATIVE:
                case DialogInterface.BUTTON_NEUTRAL:
                case DialogInterface.BUTTON_POSITIVE:
                    ((DialogInterface.OnClickListener) msg.obj).onClick(mDialog.get(),msg.what);
                    break;
            }
        }
    }
	
	public void disposeAll() {
	}
	
	/**
	 * Reaches the dialog's private mAlert controller and sets its mHandler field to a
	 * ButtonHandler before showing it. If a field is missing or inaccessible, the exception is
	 * printed and the dialog is still shown with its default handler.
	 */
	public void popUpDialog(AlertDialog mAlertDialog) {
        // swap the dialog controller's button handler via reflection
        try {
            Field field = mAlertDialog.getClass().getDeclaredField("mAlert");

            field.setAccessible(true);

            Object obj = field.get(mAlertDialog);

            field = obj.getClass().getDeclaredField("mHandler");

            field.setAccessible(true);
            
            field.set(obj, new ButtonHandler(mAlertDialog));
            
        } catch (SecurityException e) {

            e.printStackTrace();

        } catch (NoSuchFieldException e) {

            e.printStackTrace();

        } catch (IllegalArgumentException e) {

            e.printStackTrace();

        } catch (IllegalAccessException e) {

            e.printStackTrace();

        }
        mAlertDialog.show();
    }
}
