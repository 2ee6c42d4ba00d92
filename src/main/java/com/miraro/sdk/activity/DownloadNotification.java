/*
 * Shows a dialog-style activity that offers to download an app update. It is built entirely from
 * the intent's extras and from resources looked up by name. onCreate asks showDownloadView to
 * inflate and fill the view; if that returns null the activity finishes at once, otherwise it
 * registers the package with UpgradeWindowManager, and onDestroy removes that entry again. The
 * upgrade button sends an update request bundle to SdkMainService through PushSdk and then closes
 * the activity; the later button only closes it. Backgrounds come from nine-patch images in the
 * app's assets, with solid colours used when an asset can't be opened.
 */
package com.miraro.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miraro.sdk.PushSdk;
import com.miraro.sdk.SdkMainService;
import com.miraro.utils.L10NString;
import com.miraro.utils.UpgradeWindowManager;

import java.io.IOException;
import java.io.InputStream;

public  final class DownloadNotification extends Activity
{
	/**
	 * Read from the intent only after the view was built, so they stay empty strings when onCreate
	 * finishes early, and onDestroy then removes the entry for an empty name.
	 */
	private String pkg_name = "";
	private String apk_name = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        View downView = showDownloadView(getIntent(), this);
        if(downView != null){
        	// The title feature must be requested before setContentView or Android throws; the
        	// transparent window background leaves only the view's own background visible.
        	requestWindowFeature(Window.FEATURE_NO_TITLE);
           	setContentView(downView);
        	getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        	pkg_name = getIntent().getStringExtra("packagename");
        	apk_name = getIntent().getStringExtra("ApkName");
        	// The registration made here is undone in onDestroy, which uses the same pkg_name
        	// field.
        	UpgradeWindowManager.getInstance().addUpgradeWindow(pkg_name, apk_name);
        }else{
        	finish();
        }
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		UpgradeWindowManager.getInstance().removeUpgradeWindow(pkg_name);
	}
    /**
     * Returns null when the intent or activity is null or the layout isn't found; otherwise
     * returns the inflated view with its texts filled and both buttons wired. Optional TextViews
     * that are missing are skipped, but the upgrade_now and update_later views are used without
     * null checks, so the layout must contain both.
     */
    @SuppressLint("NewApi")
	public View showDownloadView(Intent intent,final Activity context){
    	View downLoadView = null;
    	if(intent ==null || context == null){
    		return null;
    	}
    	String description = intent.getStringExtra("pkg_description");
    	String app_ver = intent.getStringExtra("new_version");
    	// size in MB, truncated to two decimal places
    	String app_size = String.valueOf(intent.getLongExtra("pkg_size", 0)/1024/1024.0f);
    	if(!TextUtils.isEmpty(app_size)){
    		// Example: a pkg_size of 5,500,000 bytes becomes 5371 after the integer division, then
    		// 5371/1024.0f gives a string starting "5.2451", which is cut to "5.24"; a short value
    		// such as "0.0" is left as is.
    		int index = app_size.indexOf(".");
    		if(index >0){
    			if(app_size.length()>index+3)
    				app_size = app_size.substring(0,index+3);
    		}
    		
    	}
    	// These shadow the fields of the same names, and the click handler below uses these locals
    	// rather than the values stored by onCreate.
    	final String pkg_name = intent.getStringExtra("packagename");
    	final String apk_name = intent.getStringExtra("ApkName");
        LayoutInflater inflater = LayoutInflater.from(context.getApplicationContext());
        // getResId returns 0 when no resource of that name exists, and that is treated as "cannot
        // show", so onCreate finishes the activity.
        int typedexId_layout = getResId(context.getApplicationContext(),"app_download_notification", "layout");
        if(typedexId_layout == 0){
        	return null;
        }
        downLoadView = inflater.inflate(typedexId_layout, null);
        if(downLoadView == null){
        	return null;
        }
        // setBackground exists only from API 16 on, hence the version branch and the NewApi
        // suppression; the solid colour is used when the asset can't be opened.
        NinePatchDrawable bg_following = getBackgroud("default/update_dialog_bg.9.png");
        if(bg_following!=null){
        	if(Build.VERSION.SDK_INT <16){
        		downLoadView.setBackgroundDrawable(bg_following);
        	}else if(Build.VERSION.SDK_INT >= 16){
    			downLoadView.setBackground(bg_following);
    		}
        }else{
        	downLoadView.setBackgroundColor(Color.parseColor("#f5f5f5"));
        }
        int res_id_title = getResId(context.getApplicationContext(),"app_update_tile", "id");
        TextView app_update_tile = (TextView) downLoadView.findViewById(res_id_title);
        if(app_update_tile != null){
        	// The title is the app name followed by a localized suffix from L10NString.
        	app_update_tile.setText(apk_name+L10NString.getInstance().getString("update_down_notification"));
        }
        int res_id_app_versionTV = getResId(context.getApplicationContext(),"app_version", "id");
        TextView app_versionTV = (TextView) downLoadView.findViewById(res_id_app_versionTV);
        if(app_versionTV != null){
        	app_versionTV.setText(L10NString.getInstance().getString("update_package_version"));
        }
        int res_id_app_version_description = getResId(context.getApplicationContext(),"app_version_content", "id");
        TextView app_version_descriptionTV = (TextView) downLoadView.findViewById(res_id_app_version_description);
        // Version and size are written only when non-empty, otherwise the layout's own text stays.
        if(app_version_descriptionTV != null && !TextUtils.isEmpty(app_ver)){
        	app_version_descriptionTV.setText(app_ver);
        }
        int res_id_app_pkgsizeTV = getResId(context.getApplicationContext(),"app_size", "id");
        TextView pkgsizeTextView = (TextView) downLoadView.findViewById(res_id_app_pkgsizeTV);
        if(pkgsizeTextView != null){
        	pkgsizeTextView.setText(L10NString.getInstance().getString("update_package_size"));
        }
        int res_id_app_size_description = getResId(context.getApplicationContext(),"app_size_content", "id");
        TextView app_size_descriptionTV = (TextView) downLoadView.findViewById(res_id_app_size_description);
        if(app_size_descriptionTV != null && !TextUtils.isEmpty(app_size)){
        	app_size_descriptionTV.setText(app_size+"M");
        }
        int res_id_app_description = getResId(context.getApplicationContext(),"app_description", "id");

		final TextView descriptionTV = (TextView) downLoadView.findViewById(res_id_app_description);
		if (descriptionTV != null) {
			descriptionTV.setText(description);
		}
		int res_id_immediate_update = getResId(context.getApplicationContext(),"immediate_update", "id");
		final TextView downInstallTV = (TextView) downLoadView.findViewById(res_id_immediate_update);
		if (downInstallTV != null) {
			downInstallTV
					.setText(L10NString.getInstance().getString("update_update_download_updatenow"));
		}
        int res_id_upgrade_now = getResId(context.getApplicationContext(),"upgrade_now", "id");
        // The upgrade_now view must be a RelativeLayout for this cast to succeed.
        final RelativeLayout downinstallButton = (RelativeLayout) downLoadView.findViewById(res_id_upgrade_now);
        NinePatchDrawable bg_upgrade_now = getBackgroud("default/update_btn_normal.9.png");
		if (bg_upgrade_now != null) {
			if(Build.VERSION.SDK_INT <16){
				downinstallButton.setBackgroundDrawable(bg_upgrade_now);
			}else if(Build.VERSION.SDK_INT >= 16){
				downinstallButton.setBackground(bg_upgrade_now);
			}
		}else{
			downinstallButton.setBackgroundColor(Color.parseColor("#51be3c"));
		}
		// On click the button first shows its pressed background, or a darker fallback colour. It
		// then sends the update action, the down_install step, the package and the app name to
		// SdkMainService and closes this activity.
		downinstallButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NinePatchDrawable bg_upgrade_now = getBackgroud("default/update_btn_pressed.9.png");
				if (bg_upgrade_now != null) {
					if(Build.VERSION.SDK_INT <16){
						downinstallButton.setBackgroundDrawable(bg_upgrade_now);
					}else if(Build.VERSION.SDK_INT >= 16){
						downinstallButton.setBackground(bg_upgrade_now);
					}
				}else{
					downinstallButton.setBackgroundColor(Color.parseColor("#378a29"));
				}
				Bundle mBundle = new Bundle();
				mBundle.putString("method", "com.android.coolpush.action.UPDATE");
				mBundle.putString("child_upgrade", "down_install");
				mBundle.putString("packagename", pkg_name);
				mBundle.putString("ApkName", apk_name);
				mBundle.putBoolean("download_show", true);
				PushSdk.startTargetService(context, SdkMainService.class, mBundle);
				DownloadNotification.this.finish();
			}
		});
		int res_id_update_later = getResId(context.getApplicationContext(),"update_later", "id");
        TextView updatelaterTV = (TextView) downLoadView.findViewById(res_id_update_later);
        updatelaterTV.setText(L10NString.getInstance().getString("update_update_download_updatelater"));
        // Closes without starting any download; onDestroy still removes the window registration.
        updatelaterTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DownloadNotification.this.finish();
			}
		});
		return downLoadView;
    }
    /**
     * Resolves a resource by name and type in the calling app's own package;
     * Resources.getIdentifier returns 0 when nothing matches.
     */
    public int getResId(Context context,String resName ,String resType)
    {
        ApplicationInfo localApplicationInfo = context.getApplicationInfo();
        int resId = context.getResources().getIdentifier(resName, resType, localApplicationInfo.packageName);
        return resId;
    }
    /**
     * Decodes an asset image and wraps it as a NinePatchDrawable using the bitmap's nine-patch
     * chunk and empty padding. It returns null when the asset can't be opened or read, and each
     * caller then falls back to a solid colour.
     */
    private NinePatchDrawable getBackgroud(String souce) {
		NinePatchDrawable drawable_nic = null;
		try {
			InputStream is = getApplicationContext().getAssets().open(souce);
			Bitmap bitmap;
			try {
				bitmap = BitmapFactory.decodeStream(is);
			} finally {
				// Closing in finally releases the stream even if decoding throws.
				is.close();
			}

			byte[] chunk = bitmap.getNinePatchChunk();

			drawable_nic = new NinePatchDrawable(getResources(), bitmap, chunk, new Rect(), null);
		} catch (IOException e) {
		}
		return drawable_nic;
	}
}
