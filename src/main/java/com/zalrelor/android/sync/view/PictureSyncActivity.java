/*
 * Photo sync settings screen. It loads the saved network choice and compression flag from the
 * "userconfig" preferences, shows them as a radio pair and a switch, and starts photo syncs
 * through the base class. onCreate must run initBaseData before initView, because initView reads
 * selected, isZoom and userConfigure. onClick dispatches clicks by view id. Network choices are
 * written straight to preferences and may open the allow-sync dialog, whose answer comes back
 * through onAllowSync. The "photo" callback registered in onCreate is unregistered in onDestroy.
 */
package com.zalrelor.android.sync.view;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.coolwind.R;
import com.zalrelor.android.pil.NetworkInfo;
import com.zalrelor.android.pil.impl.DeviceInfoImpl;
import com.zalrelor.android.pil.impl.NetworkInfoImpl;
import com.zalrelor.android.photorecover.ui.ImageGridActivity;
import com.zalrelor.android.photorecover.ui.TaskListActivity;
import com.zalrelor.android.sync.provider.preferences.UserConfigurePreferences;
import com.zalrelor.android.sync.view.biz.HomeSyncController;
import com.zalrelor.android.sync.view.interfaces.SyncCallback;

public class PictureSyncActivity extends BaseSyncActivity implements View.OnClickListener, SyncCallback {
	
	private RelativeLayout mWusLayout = null;
	private RelativeLayout m3gupLayout = null;
	private ImageView mWusImage = null;
	private ImageView m3gupImage = null;
	private RelativeLayout mPcuLayout = null;
	private RelativeLayout mCsclayout = null;
	private SlipButton mCompBtn = null;
	private View mPicRecoverView;
	/**
	 * 0 means the "wifi" option and 1 the "3g" option, derived from the "photo_net" preference in
	 * initBaseData.
	 */
	private int selected = 0;//0 Wus 1 3gup
	/**
	 * Holds the stored "photo_zoom" value only at start-up; later switch toggles are written to
	 * preferences, not to this field.
	 */
	private boolean isZoom = false; //图片是否压缩
	private UserConfigurePreferences userConfigure;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.sync_picture_layout);
		// Must run before initView: it fills userConfigure, selected and isZoom, which initView
		// reads and which the switch listener writes through.
		initBaseData();
		// Paired with the unregister in onDestroy under the same "photo" key.
		registerCallback("photo");
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterCallback("photo");
	}

	@Override
	protected void initView() {
		super.initView();
		mWusLayout = (RelativeLayout) findViewById(R.id.spl_wus_layout_id);
		m3gupLayout = (RelativeLayout) findViewById(R.id.spl_3gup_layout_id);
		mWusImage = (ImageView) findViewById(R.id.spl_wus_image);
		m3gupImage = (ImageView) findViewById(R.id.spl_3gup_image);
		mPcuLayout = (RelativeLayout) findViewById(R.id.spl_pcu_layout_id);
		mCsclayout = (RelativeLayout) findViewById(R.id.spl_csc_layout_id);
		mCompBtn = (SlipButton) findViewById(R.id.spl_slipbtn_id);
		// mPicRecoverView opens the in-app photo grid, while recoverPhotoLook below opens the
		// system gallery instead.
		mPicRecoverView = (RelativeLayout) findViewById(R.id.spl_pr_layout_id);
		RelativeLayout recoverPhotoLook = (RelativeLayout) findViewById(R.id.spl_rppl_layout_id);
		recoverPhotoLook.setOnClickListener(this);
		ImageView rightTitileImage = (ImageView) findTitleRightView();
		rightTitileImage.setVisibility(View.VISIBLE);
		rightTitileImage.setOnClickListener(this);
		rightTitileImage.setImageResource(R.drawable.sync_transport_list_icon);
		mSyncLayout.setOnClickListener(this);
		mSyncText.setOnClickListener(this);
		mWusLayout.setOnClickListener(this);
		m3gupLayout.setOnClickListener(this);
		mPcuLayout.setOnClickListener(this);
		mCsclayout.setOnClickListener(this);
		syncBack.setOnClickListener(this);
		mCompBtn.setOnClickListener(this);
		mPicRecoverView.setOnClickListener(this);
		syncImage.setImageResource(R.drawable.sync_backup_photo);
		syncToast.setText(getString(R.string.type_picture));
		syncTitle.setText(getString(R.string.type_picture));
		mCompBtn.setImageResource(R.drawable.sync_bg_switch_on, R.drawable.sync_bg_switch_off, R.drawable.sync_btn_switch, R.drawable.sync_btn_switch_off);
		mCompBtn.setOnSwitchListener(new SlipButton.OnSwitchListener() {
			
			@Override
			public void onSwitched(boolean isSwitchOn, View view) {
				// Each toggle is saved at once, so the choice persists without isZoom being
				// updated.
				userConfigure.putBoolean("photo_zoom", isSwitchOn);
			}
		});
		// selected=0, the default for a missing preference, lights the Wi-Fi radio; any other
		// value lights the "3g" one.
		if(0 == selected){
			mWusImage.setImageResource(R.drawable.common_yl_btn_radio_on);
			m3gupImage.setImageResource(R.drawable.common_yl_btn_radio_off);
		}else{
			mWusImage.setImageResource(R.drawable.common_yl_btn_radio_off);
			m3gupImage.setImageResource(R.drawable.common_yl_btn_radio_on);
		}
		// The initial switch position comes from the stored "photo_zoom" value, which is false
		// when absent.
		mCompBtn.setSwitchState(isZoom);
		DeviceInfoImpl deviceInfo = new DeviceInfoImpl(getApplicationContext());
		//非宇龙手机隐藏查看相册入口
		if(!deviceInfo.isYulongPhone()){
			recoverPhotoLook.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void initBaseData() {
		super.initBaseData();
		// mContext is used later for the sync controller, the network check and the launched
		// intents.
		mContext = getApplicationContext();
		userConfigure = new UserConfigurePreferences(getApplicationContext(), "userconfig");
		// Any stored value other than "wifi", compared case-insensitively, selects the second
		// option. For example, "3g" gives selected=1, while a missing key falls back to "wifi" and
		// gives 0.
		String netString = userConfigure.getString("photo_net", "wifi");
		if(netString.equalsIgnoreCase("wifi")){
			selected = 0;
		}else{
			selected = 1;
		}
		isZoom = userConfigure.getBoolean("photo_zoom", false);
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.common_title_left_img:
			finishActivity();
			break;
		case R.id.common_title_right_img:
			startTaskListActviity();
			break;
		case R.id.sci_start_sync_id:
			// The flag key names the allow prompt, and the user's answer arrives in onAllowSync.
			allowSyncDialog(this, "PICTURE_SYNC_ALLOW_FLAG");
			break;
		case R.id.spl_pr_layout_id://图片恢复
			startImageGridActivity();
			break;
		case R.id.spl_rppl_layout_id:
			startScan();
			break;
		case R.id.spl_csc_layout_id:
			launchServerPage();
			break;
		case R.id.spl_wus_layout_id:
		{
			// While another source is syncing (non-empty name), this shows a toast naming it and
			// returns before touching the radios or preferences.
			String synchronizingSourceName = HomeSyncController.getInstance(mContext).getSynchronizingSourceName();
            if (!"".equals(synchronizingSourceName)) {
            	HomeSyncController.getInstance(mContext).getAndroidDisplayManager().showToast(getString(R.string.is_synchronizing) +
            			synchronizingSourceName + getString(R.string.pleasse_wait));
                return;
            }
			mWusImage.setImageResource(R.drawable.common_yl_btn_radio_on);
			m3gupImage.setImageResource(R.drawable.common_yl_btn_radio_off);
			userConfigure.putString("photo_net", "wifi");
			// Choosing Wi-Fi always saves the preference, but offers to sync now only when Wi-Fi
			// is already connected.
			NetworkInfo net = new NetworkInfoImpl(mContext);
			if(net.isWiFiConnected()){
				allowSyncDialog(this, "PICTURE_SYNC_ALLOW_FLAG");
			}
			break;
		}
		case R.id.spl_3gup_layout_id:
		{
			String synchronizingSourceName = HomeSyncController.getInstance(mContext).getSynchronizingSourceName();
            if (!"".equals(synchronizingSourceName)) {
            	HomeSyncController.getInstance(mContext).getAndroidDisplayManager().showToast(getString(R.string.is_synchronizing) +
            			synchronizingSourceName + getString(R.string.pleasse_wait)); 
                return;
            }
			m3gupImage.setImageResource(R.drawable.common_yl_btn_radio_on);
			mWusImage.setImageResource(R.drawable.common_yl_btn_radio_off);
			// Choosing the mobile network forces compression on, in both the switch UI and
			// "photo_zoom", and always offers the sync prompt.
			mCompBtn.updateSwitchState(true);
			userConfigure.putString("photo_net", "3g");
			userConfigure.putBoolean("photo_zoom", true);
			allowSyncDialog(this, "PICTURE_SYNC_ALLOW_FLAG");
			break;
		}
		default:
		}
	}

	private void launchServerPage() {
		super.launchServerPage("picture");
	}

	@Override
	protected void finishActivity() {
		super.finishActivity();
		finish();
	}

	private void sync(boolean isforceSync, boolean autoSync) {
		// Fixes the sync type to "photo" for the base implementation.
		super.sync("photo", isforceSync, autoSync);
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		// Back runs the same finish path as the title's left button before default key handling.
		if (KeyEvent.KEYCODE_BACK == keycode) {
			finishActivity();
		}
		return super.onKeyDown(keycode, event);
	}

	@Override
	public void onAllowSync(boolean allow) {
		if (allow) {
			// The sync button's current label picks the mode. If it reads the cancel_sync text,
			// the sync starts with autoSync false; otherwise autoSync is true. Both calls pass
			// isforceSync true, and a refusal (allow false) does nothing.
			if (getString(R.string.cancel_sync).equals(mSyncText.getText())) {//取消同步
				sync(true, false);
			} else {//同步
				sync(true, true);
			}
		}
	}

	/**
	 * Left empty: this screen reacts only to the allow-sync prompt among the SyncCallback events.
	 */
	@Override
	public void onAllowGuard(boolean allow) {
		
	}
	
	@Override
	public void onAllowRecove(boolean allow, int recoveryType) {
		
	}
	
	@Override
	public void onContinueSync(boolean allow) {
	}
	
	private void startImageGridActivity() {
		Intent intent = new Intent(mContext, ImageGridActivity.class);
		// SINGLE_TOP reuses the grid if it is already on top instead of stacking a copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	private void startTaskListActviity() {
		Intent it = new Intent(mContext, TaskListActivity.class);
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(it);
	}
	/**
	 * 打开系统相册
	 */
	private void startScan() {
		// Any failure, such as no app handling the intent, is swallowed, so the click simply does
		// nothing.
		try {
			// Up to Honeycomb the external image store is opened directly by URI; later versions
			// show a chooser over apps in the gallery category.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB) {
				Intent intent = new Intent(Intent.ACTION_VIEW, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivity(intent);
			} else {
				Intent intent = new Intent(Intent.ACTION_MAIN, null);
				intent.addCategory(Intent.CATEGORY_APP_GALLERY);
				Intent pickIntent = Intent.createChooser(intent, "Gallery");
				startActivity(pickIntent);
			}
		} catch (Throwable e) {
			// Can't start gallery
		}
	}

}
