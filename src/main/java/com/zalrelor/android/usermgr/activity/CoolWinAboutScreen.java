/*
 * Shows the about screen: the installed version, a new-version marker, and rows that start an
 * update check, open the help screen or show the service article dialog. onCreate asks for no
 * title, sets the layout through BaseActivity, and initialView connects the title bar and rows to
 * onClick. A Handler and an upgrade-result receiver handle the answers to a version check: both
 * can hide the progress dialog and toast that the app is up to date, and the receiver also cancels
 * the check timer.
 */
package com.zalrelor.android.usermgr.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.coolwind.R;
import com.zalrelor.android.sync.view.BaseActivity;
import com.miraro.slavesdk.PushManager;
import com.gallavio.platform.NetworkStatus;

import java.util.Timer;

public class CoolWinAboutScreen extends BaseActivity implements View.OnClickListener {
	
	SharedPreferences mSettings;
	SharedPreferences.Editor mEditor;
	/**
	 * Message codes handled by messageHandler.
	 */
	private static final int VESION_UP_TO_DATE = 0;
	private static final int NETWORK_IS_DISCONNECT = 1;
	public final static String GET_ACTION_RESULT = "com.selrelia.android.action.UPGRADE.CHECKRESULT";
	private static final int UPGRADE_TIME_OUT = 4000;
	private Context mContext;
	private ProgressDialog messageDialog;
	private NetworkStatus networkStatus = null;
	private Timer upgradeCheckTimer = null;
	private ImageView syncBack;
	private TextView syncTitle;
			
	@Override
	protected void onDestroy() {	
		// The dialog is dismissed and cleared before super.onDestroy so its window is not left
		// attached to a destroyed activity.
		if (messageDialog != null) {
			messageDialog.dismiss();
			messageDialog=null;
		}
		
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before any content is set, so this comes before
		// super.onCreate and setBaseContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		setBaseContentView(R.layout.umgr_about);
		mContext = getApplicationContext();
		initialView();
	}
	
	private void initialView() {
		syncBack = (ImageView) findTitleLeftView();
		syncTitle = (TextView) findTitleAbsMiddleView();
		syncBack.setOnClickListener(this);
		syncTitle.setText(R.string.about_label);
		syncBack.setOnClickListener(this);
		// initial the data.
		final TextView titleView = (TextView) findViewById(R.id.coolwinversion);
		final RelativeLayout versionLayout = (RelativeLayout) findViewById(R.id.checkversion_layout);
		versionLayout.setOnClickListener(this);
		final RelativeLayout loginHelpLayout = (RelativeLayout) findViewById(R.id.coolwin_login_help_layout);
		loginHelpLayout.setOnClickListener(this);
		final RelativeLayout intimacyLayout = (RelativeLayout) findViewById(R.id.coolwin_intimacy_layout);
		intimacyLayout.setOnClickListener(this);

		String version = getVersionName(this, CoolWinAboutScreen.class);
		titleView.setText(getString(R.string.coolwin_version_is) + version);
		ImageView checkVersionResult = (ImageView)findViewById(R.id.checkversion_result);
		// The marker stays visible only when haveNewVersion is non-empty; a missing key reads as
		// "" and hides it.
		SharedPreferences sp = getSharedPreferences("floatwindow", Context.MODE_PRIVATE);
		if(sp != null){
			String newVersion = sp.getString("haveNewVersion", "");
			if(TextUtils.isEmpty(newVersion)){
				checkVersionResult.setVisibility(View.INVISIBLE);
			}
		}
		
	}

	/**
	 * Builds a ComponentName from context and cls only to get its package name, then returns that
	 * package's versionName; it returns null if the package manager does not find the package.
	 */
	public static String getVersionName(Context context, Class cls) {
		String s = null;
		try {
			ComponentName comp = new ComponentName(context, cls);
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(
					comp.getPackageName(), 0);
			s = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return s;
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		
		switch (id) {

			case R.id.common_title_left_img:{
				this.finish();
				break;
			}
			case R.id.checkversion_layout: {
				// The update check runs in PushManager with true as the second argument; this
				// click does nothing with the result.
				PushManager.getInstance().checkUpdate(getApplicationContext(),
						true);
				break;
			}
			case R.id.coolwin_login_help_layout: {
				Intent helpIntent = new Intent();
				helpIntent.setClass(this, CoolWinHelpActivity.class);
				startActivity(helpIntent);
				break;
			}
			case R.id.coolwin_intimacy_layout: {
				Dialog dlg;
				// Tries the Holo Light themed builder first; if it throws anything, the same
				// title, message and OK button are built with the default builder. The OK listener
				// is empty, so the button only closes the dialog.
				try {
					dlg = new android.app.AlertDialog.Builder(this,
							android.app.AlertDialog.THEME_HOLO_LIGHT) 
							.setTitle(getString(R.string.servicearticle))
							.setMessage(getString(R.string.coolwin_intimacy_data))
							.setPositiveButton(getString(R.string.ensure),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int whichButton) {
										}
									}).create();
					dlg.show();
				} catch (Throwable e) {
					dlg = new AlertDialog.Builder(this)
					.setTitle(getString(R.string.servicearticle))
					.setMessage(getString(R.string.coolwin_intimacy_data))
					.setPositiveButton(getString(R.string.ensure),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
					dlg.show();
				}

				break;
			}

			default:
				break;
		}

	}
	
	public Handler messageHandler = new Handler() {
		public void handleMessage(Message message) {
			switch (message.what) {
			case NETWORK_IS_DISCONNECT:
				Toast neterror= Toast.makeText(
						CoolWinAboutScreen.this,
						CoolWinAboutScreen.this
								.getString(R.string.networkstatuserror), Toast.LENGTH_SHORT);
				neterror.setGravity(Gravity.CENTER, 0, 0);
				neterror.show();
                break;
            case VESION_UP_TO_DATE:
            	// The dialog is hidden only while the activity is not finishing, but the toast is
            	// shown in either case.
            	if (CoolWinAboutScreen.this != null && !CoolWinAboutScreen.this.isFinishing()) {
					messageDialog.hide();
				}
            	Toast.makeText(
    					CoolWinAboutScreen.this,
    					CoolWinAboutScreen.this
    							.getString(R.string.coolwin_version_is_up_to_date),
    							Toast.LENGTH_SHORT).show();
                break;
                default:
                    break;
            }
		}
	};
	
	BroadcastReceiver upgradeReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			 // Results for the GET_ACTION_RESULT action are used only for package
			 // "com.android.coolwind": the dialog is hidden, the up-to-date toast appears when
			 // check_result is false (its default), and the check timer is cancelled. Any other
			 // action also shows the up-to-date toast.
			 if(intent.getAction().equalsIgnoreCase(GET_ACTION_RESULT)){
				  String packName = intent.getStringExtra("PackageName");
				  if (!TextUtils.isEmpty(packName)) {
					if(packName.equals("com.android.coolwind")){
						if (CoolWinAboutScreen.this != null && !CoolWinAboutScreen.this.isFinishing()) {
							if(messageDialog!=null&&messageDialog.isShowing()){
								messageDialog.hide();
							}
						}
						boolean isNew = intent.getBooleanExtra("check_result", false);
							if (!isNew) {
								Toast.makeText(
										CoolWinAboutScreen.this,
										CoolWinAboutScreen.this
												.getString(R.string.coolwin_version_is_up_to_date),
										Toast.LENGTH_SHORT).show();
							}
							if (upgradeCheckTimer!=null) {
								upgradeCheckTimer.cancel();
							}
					}
				}
			  } else {
					Toast.makeText(
							CoolWinAboutScreen.this,
							CoolWinAboutScreen.this
									.getString(R.string.coolwin_version_is_up_to_date),
									Toast.LENGTH_SHORT).show();
			  }
		}
		
	};
}
