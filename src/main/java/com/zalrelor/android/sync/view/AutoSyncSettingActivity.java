/*
 * Screen of on/off switches that turn automatic sync on or off for seven data sources. onCreate
 * sets the layout, then initView binds each SlipButton to shared bitmaps and to this activity as
 * listener, then initData reads each source's stored state from HomeSyncController. A flip arrives
 * in onSwitched, which maps the view id to a source key and calls enableAutoSync; turning a source
 * on also starts a sync at once if the network is up. The source keys in initData and onSwitched
 * must stay identical, or a switch shows one setting and writes another.
 */
package com.zalrelor.android.sync.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.android.coolwind.R;
import com.zalrelor.android.pil.NetworkInfo;
import com.zalrelor.android.pil.impl.ApkInfoImpl;
import com.zalrelor.android.pil.impl.NetworkInfoImpl;
import com.zalrelor.android.dao.configration.DbUtil;
import com.zalrelor.android.sync.view.biz.HomeSyncController;

/**
 * Listens both for taps on the back image and for switch changes from the SlipButtons.
 */
public class AutoSyncSettingActivity extends BaseSyncActivity implements View.OnClickListener, SlipButton.OnSwitchListener {
	private Context mContext;

	private SlipButton contactSwitch;
	private SlipButton calendarSwitch;
	private SlipButton smsSwitch;
	private SlipButton bookmarkSwitch;
	private SlipButton noteSwitch;
	private SlipButton crecordSwitch;
	private SlipButton picSwitch;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because initView looks up the switches with
        // findViewById.
        setBaseContentView(R.layout.sync_auto_sync_setting);
        mContext = this.getApplicationContext();
        initView();
        // Runs after initView, since it sets states on switches that initView assigns.
        initData();
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unitView();
	}

    /**
     * Called from onDestroy so that each of the seven switches gives up the resources set up for
     * it in initView.
     */
    protected void unitView() {
    	contactSwitch.destroyResources();
    	calendarSwitch.destroyResources();
    	smsSwitch.destroyResources();
    	bookmarkSwitch.destroyResources();
    	noteSwitch.destroyResources();
    	crecordSwitch.destroyResources();
    	picSwitch.destroyResources();
	}
    
	protected void initView() {
		super.initView();
		syncBack.setOnClickListener(this);
		syncTitle.setText(R.string.auto_sync_setting);

		// The four bitmaps are decoded once and shared by all seven switches rather than decoded
		// per switch.
		Bitmap p_switch_on_Bkg = BitmapFactory.decodeResource(getResources(), R.drawable.sync_bg_switch_on);
		Bitmap p_switch_off_Bkg = BitmapFactory.decodeResource(getResources(), R.drawable.sync_bg_switch_off);
		Bitmap p_slip_Btn_on = BitmapFactory.decodeResource(getResources(), R.drawable.sync_btn_switch);
		Bitmap p_slip_Btn_off = BitmapFactory.decodeResource(getResources(), R.drawable.sync_btn_switch_off);
		
		contactSwitch = (SlipButton) findViewById(R.id.contact_autoswitch_btn);
		contactSwitch.setBitmapResource(p_switch_on_Bkg, p_switch_off_Bkg, p_slip_Btn_on, p_slip_Btn_off);
		contactSwitch.setOnSwitchListener(this);

		calendarSwitch = (SlipButton) findViewById(R.id.calendar_autoswitch_btn);
		calendarSwitch.setBitmapResource(p_switch_on_Bkg, p_switch_off_Bkg, p_slip_Btn_on, p_slip_Btn_off);
		calendarSwitch.setOnSwitchListener(this);
		
		smsSwitch = (SlipButton) findViewById(R.id.sms_autoswitch_btn);
		smsSwitch.setBitmapResource(p_switch_on_Bkg, p_switch_off_Bkg, p_slip_Btn_on, p_slip_Btn_off);
		smsSwitch.setOnSwitchListener(this);

		bookmarkSwitch = (SlipButton) findViewById(R.id.bookmark_autoswitch_btn);
		bookmarkSwitch.setBitmapResource(p_switch_on_Bkg, p_switch_off_Bkg, p_slip_Btn_on, p_slip_Btn_off);
		bookmarkSwitch.setOnSwitchListener(this);

		noteSwitch = (SlipButton) findViewById(R.id.note_autoswitch_btn);
		noteSwitch.setBitmapResource(p_switch_on_Bkg, p_switch_off_Bkg, p_slip_Btn_on, p_slip_Btn_off);
		noteSwitch.setOnSwitchListener(this);

		crecordSwitch = (SlipButton) findViewById(R.id.crecord_autoswitch_btn);
		crecordSwitch.setBitmapResource(p_switch_on_Bkg, p_switch_off_Bkg, p_slip_Btn_on, p_slip_Btn_off);
		crecordSwitch.setOnSwitchListener(this);

		picSwitch = (SlipButton) findViewById(R.id.pic_autoswitch_btn);
		picSwitch.setBitmapResource(p_switch_on_Bkg, p_switch_off_Bkg, p_slip_Btn_on, p_slip_Btn_off);
		picSwitch.setOnSwitchListener(this);
		
		// The note row is hidden when the given package is not installed; the switch is still
		// bound and still gets its state in initData.
		if(!DbUtil.isInstalledPackage(getApplicationContext(), "com.zenlalio.android.memo")){
			findViewById(R.id.note_layout).setVisibility(View.GONE);
		}
				
		//判断浏览器是否安装
		if(!new ApkInfoImpl(getApplicationContext()).isInstalledAppPackage("com.android.browser") ||
			"com.zalrelor.android.sync".equals(mContext.getPackageName())){
			// The bookmark row is hidden when the browser package is missing or when this app runs
			// under the sync package name.
			findViewById(R.id.bookmark_layout).setVisibility(View.GONE);
		}
	}

	protected void initData() {
		// Each state comes from the controller keyed by source name; the picture switch uses the
		// key "photo", which onSwitched must match.
		contactSwitch.setSwitchState(isAutoSyncEnable("contacts"));
		calendarSwitch.setSwitchState(isAutoSyncEnable("calendar"));
		smsSwitch.setSwitchState(isAutoSyncEnable("sms"));
		bookmarkSwitch.setSwitchState(isAutoSyncEnable("bookmark"));
		noteSwitch.setSwitchState(isAutoSyncEnable("note"));
		crecordSwitch.setSwitchState(isAutoSyncEnable("crecord"));
		picSwitch.setSwitchState(isAutoSyncEnable("photo"));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.common_title_left_img:
			finishActivity();
			break;
		default:
			break;
		}

	}

	/**
	 * Stores the new setting through the controller first; only enabling triggers sync, so turning
	 * a source off does not stop a sync already running.
	 */
	private void enableAutoSync(String syncSource, boolean enabled) {
		HomeSyncController.getInstance(mContext).enableAutoSync(syncSource, enabled);
		if (enabled) {
			sync(syncSource);
		}
	}

	private boolean isAutoSyncEnable(String syncSource) {
		return HomeSyncController.getInstance(mContext).isAutoSyncEnable(syncSource);
	}

	@Override
	protected void finishActivity() {
		super.finishActivity();
		finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Back closes through finishActivity, and the key is still passed on to the superclass
		// afterwards.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finishActivity();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onSwitched(boolean switchState, View view) {
		switch (view.getId()) {
		case R.id.contact_autoswitch_btn:
			enableAutoSync("contacts", switchState);
			break;
		case R.id.calendar_autoswitch_btn:
			enableAutoSync("calendar", switchState);
			break;
		case R.id.note_autoswitch_btn:
			enableAutoSync("note", switchState);
			break;
		case R.id.bookmark_autoswitch_btn:
			enableAutoSync("bookmark", switchState);
			break;
		case R.id.sms_autoswitch_btn:
			enableAutoSync("sms", switchState);
			break;
		case R.id.crecord_autoswitch_btn:
			enableAutoSync("crecord", switchState);
			break;
		case R.id.pic_autoswitch_btn:
			enableAutoSync("photo", switchState);
			break;
		default:
			break;
		}
	}

	/**
	 * Does nothing if that source is already synchronizing; with no network it only shows a toast,
	 * otherwise it hands the source to the controller's sync queue.
	 */
	private void sync(String sourceName) {
		if (!HomeSyncController.getInstance(mContext).isSynchronizing(sourceName)) {
			NetworkInfo net = new NetworkInfoImpl(mContext);
			if (!net.isAvalible()) {
				showToast(mContext.getString(R.string.message_no_signal));
			} else {
				HomeSyncController.getInstance(mContext).onPushSyncQueue(mContext, sourceName, false);
			}
		}
	}
}
