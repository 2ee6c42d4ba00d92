/*
 * Runs the sync "more" screen, where each data source (calendar, note, bookmark, card contacts,
 * SMS, call log, photo, phone settings, APK backup) has a row with a change dot, a summary, a
 * progress bar and an auto-sync label, and a click on a row opens that source's screen. onCreate
 * calls initData, which registers the "sync_more" callback and takes the bean map from
 * HomeSyncController, then initView, which fills four name-to-view maps, then setItems, which
 * paints every row from its bean, then initUserInfo. Sync callbacks post their UI work to
 * mHandler, where the two-argument setters update both the bean and the view. onDestroy
 * unregisters the callback, resets controller state and releases the views and the head bitmap.
 */
package com.zalrelor.android.sync.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.coolwind.R;
import com.zalrelor.android.cooperation.activity.CooperationPersonalInfoActivity;
import com.zalrelor.android.cooperation.utils.BitmapUtils;
import com.zalrelor.android.netdisk.model.NetOperationImpl;
import com.zalrelor.android.pil.impl.ApkInfoImpl;
import com.zalrelor.android.pil.impl.DeviceInfoImpl;
import com.zalrelor.android.sync.analytic.biz.AddStatistics;
import com.zalrelor.android.sync.biz.HomeSyncBean;
import com.zalrelor.android.sync.biz.SyncViewConst;
import com.zalrelor.android.sync.provider.preferences.UserInfoPreferences;
import com.zalrelor.android.sync.rcc.method.AsyncHeadImageLoader;
import com.zalrelor.android.common.utils.CDataDefine;
import com.zalrelor.android.dao.configration.DbUtil;
import com.zalrelor.android.sync.view.biz.HomeSyncController;
import com.zalrelor.android.sync.view.interfaces.SyncCallback;
import com.zalrelor.android.usermgr.activity.AndroidLoginScreen;
import com.zalrelor.android.usermgr.model.AndroidCoolwindData;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;


public class ZalreLorMoreActivity extends BaseSyncActivity implements View.OnClickListener, SyncCallback {
	private ImageView calendarChangeIcon,noteChangeIcon,bookmarkChangeIcon,cardChangeIcon,smsChangeIcon,calllogChangeIcon,picChangeIcon;
	private TextView calendarSummary,noteSummary,bookmarkSummary,cardContactSummary,smsSummary,calllogSummary,picSummary,phoneSettingSummary,apkSummary;
	private ProgressBar calendarProgress,noteProgress,bookmarkProgress,cardContactProgress,smsProgress,calllogProgress,picProgress;
	private TextView calendarAutoSwitch,noteAutoSwitch,bookmarkAutoSwitch,smsAutoSwitch,calllogAutoSwitch,picAutoSwitch;
	/**
	 * Keyed by the same source names as itemName and the view maps; the two-argument setters and
	 * onActivityResult write into these beans, and startActivity reads them to build screen
	 * arguments.
	 */
	private Map<String, HomeSyncBean> beanMap;
	/**
	 * Not every map holds every name: changeIconMap and progressMap have no "phone_settings" or
	 * "apk_backup", and autoSyncMap has no "cardcontact", so the setters skip those names for
	 * those parts.
	 */
	private Map<String, View> changeIconMap;
	private Map<String, View> summaryMap;
	private Map<String, View> progressMap;
	private Map<String, View> autoSyncMap;
	/**
	 * Order in which setItems refreshes the rows; names missing from a map or from beanMap are
	 * skipped by each setter.
	 */
	private String[] itemName;
	/**
	 * Contact counts read from the launching intent's extras, defaulting to 0, and forwarded
	 * unchanged to the advanced contact sync screen.
	 */
	private int clientNum;
	private int serverNum;
	private ImageView mHeadView;
	private TextView mUserNickName;
	private TextView mUserMood;
	private AndroidCoolwindData coolWinData;
	private AsyncHeadImageLoader mAsyncImageLoader = new AsyncHeadImageLoader();
	/**
	 * Holds the head bitmap currently shown, so it can be recycled when a new one replaces it and
	 * again in unintData.
	 */
	private SoftReference<Bitmap> mHeadBitmap;
	private PopupWindowManager mPopupWindowManager;
	/**
	 * Cached by isLogin once it reads a non-empty server id.
	 */
	private String mUserId;
	AddStatistics addStatistics ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setBaseContentView comes first because initView looks up rows in this layout.
		setBaseContentView(R.layout.sync_more);
		addStatistics = new AddStatistics(getApplicationContext());
		// Records a page view for this screen with a fixed code.
		addStatistics.addPV(0, System.currentTimeMillis(), "1050000", "");
		// initData must run before initView, because initView puts views into maps that initData
		// creates; reversing the two calls would fail on the first put.
		initData();
		initView();
		setItems();
		initUserInfo();
	}

	@Override
	protected void onDestroy() {
		// Swaps in an empty layout before the rows are released in unintData, so the screen no
		// longer shows the views whose drawables are cleared there.
		setContentView(R.layout.common_null_layout);
		super.onDestroy();
		unintData();
		if(mPopupWindowManager != null){
			// The popup manager created at the end of initView is dismissed here.
			mPopupWindowManager.dismissPopWnd();
		}
	}
	
	@Override protected void initView() {
		// super.initView runs first because syncTitle and syncBack, used next, are set up by the
		// base class.
		super.initView();
		syncTitle.setText(getString(R.string.type_more));
		syncBack.setOnClickListener(this);
		// The title's right image is shown and routed to onClick, where the menu button opens the
		// popup window.
		ImageView image =(ImageView)findTitleRightView();
		image.setVisibility(View.VISIBLE);
		image.setOnClickListener(this);
		calendarChangeIcon=(ImageView)findViewById(R.id.lefticon_calendar_change_flag);
		changeIconMap.put("calendar",calendarChangeIcon);
		noteChangeIcon=(ImageView)findViewById(R.id.lefticon_note_change_flag);
		changeIconMap.put("note",noteChangeIcon);
		bookmarkChangeIcon=(ImageView)findViewById(R.id.lefticon_bookmark_change_flag);
		changeIconMap.put("bookmark",bookmarkChangeIcon);
		cardChangeIcon=(ImageView)findViewById(R.id.lefticon_card_change_flag);
		changeIconMap.put("cardcontact",cardChangeIcon);
		smsChangeIcon=(ImageView)findViewById(R.id.lefticon_sms_change_flag);
		changeIconMap.put("sms",smsChangeIcon);
		calllogChangeIcon=(ImageView)findViewById(R.id.lefticon_crecord_change_flag);
		changeIconMap.put("crecord",calllogChangeIcon);
		picChangeIcon=(ImageView)findViewById(R.id.lefticon_pic_change_flag);
		changeIconMap.put("photo",picChangeIcon);
		
		calendarSummary=(TextView)findViewById(R.id.calendar_summary);
		summaryMap.put("calendar", calendarSummary);
		noteSummary=(TextView)findViewById(R.id.note_summary);
		summaryMap.put("note", noteSummary);
		bookmarkSummary=(TextView)findViewById(R.id.bookmark_summary);
		summaryMap.put("bookmark", bookmarkSummary);
		cardContactSummary=(TextView)findViewById(R.id.card_summary);
		summaryMap.put("cardcontact", cardContactSummary);
		smsSummary=(TextView)findViewById(R.id.sms_summary);
		summaryMap.put("sms", smsSummary);
		calllogSummary=(TextView)findViewById(R.id.crecord_summary);
		summaryMap.put("crecord", calllogSummary);
		picSummary=(TextView)findViewById(R.id.pic_summary);
		summaryMap.put("photo", picSummary);
		// Phone settings and APK backup have only a summary view; they get no change dot, progress
		// bar or auto-sync label.
		phoneSettingSummary = (TextView) findViewById(R.id.phone_summary);
		summaryMap.put("phone_settings", phoneSettingSummary);
		apkSummary = (TextView) findViewById(R.id.apk_summary);
		summaryMap.put("apk_backup", apkSummary);

		calendarProgress=(ProgressBar)findViewById(R.id.calendar_progress);
		progressMap.put("calendar", calendarProgress);
		noteProgress=(ProgressBar)findViewById(R.id.note_progress);
		progressMap.put("note", noteProgress);
		bookmarkProgress=(ProgressBar)findViewById(R.id.bookmark_progress);
		progressMap.put("bookmark", bookmarkProgress);
		cardContactProgress=(ProgressBar)findViewById(R.id.card_progress);
		progressMap.put("cardcontact", cardContactProgress);
		smsProgress=(ProgressBar)findViewById(R.id.sms_progress);
		progressMap.put("sms", smsProgress);
		calllogProgress=(ProgressBar)findViewById(R.id.crecord_progress);
		progressMap.put("crecord", calllogProgress);
		picProgress=(ProgressBar)findViewById(R.id.pic_progress);
		progressMap.put("photo", picProgress);
		
		calendarAutoSwitch=(TextView)findViewById(R.id.calendar_autosync_lock);
		autoSyncMap.put("calendar", calendarAutoSwitch);
		noteAutoSwitch=(TextView)findViewById(R.id.note_autosync_lock);
		autoSyncMap.put("note", noteAutoSwitch);
		bookmarkAutoSwitch=(TextView)findViewById(R.id.bookmark_autosync_lock);
		autoSyncMap.put("bookmark", bookmarkAutoSwitch);
		smsAutoSwitch=(TextView)findViewById(R.id.sms_autosync_lock);
		autoSyncMap.put("sms", smsAutoSwitch);
		calllogAutoSwitch=(TextView)findViewById(R.id.crecord_autosync_lock);
		autoSyncMap.put("crecord", calllogAutoSwitch);
		picAutoSwitch=(TextView)findViewById(R.id.pic_autosync_lock);
		autoSyncMap.put("photo", picAutoSwitch);

		mHeadView = (ImageView) findViewById(R.id.user_head_icon);
		mUserNickName = (TextView) findViewById(R.id.user_name);
		mUserMood = (TextView) findViewById(R.id.user_mood);
		// When the auth type is 1, the sync entry, the card contact row and every auto-sync label
		// are hidden; the labels stay in autoSyncMap, so setAutoSyncSwitch still sets text on them
		// while they are hidden.
		if(CDataDefine.getAuthType() == 1){
			findViewById(R.id.sync_layout).setVisibility(View.GONE);
			findViewById(R.id.card_contact_layout).setVisibility(View.GONE);
			
			findViewById(R.id.calendar_autosync_lock).setVisibility(View.GONE);
			findViewById(R.id.note_autosync_lock).setVisibility(View.GONE);
			findViewById(R.id.bookmark_autosync_lock).setVisibility(View.GONE);
			findViewById(R.id.sms_autosync_lock).setVisibility(View.GONE);
			findViewById(R.id.crecord_autosync_lock).setVisibility(View.GONE);
			findViewById(R.id.pic_autosync_lock).setVisibility(View.GONE);
		}
		ApkInfoImpl apkInfoImpl = new ApkInfoImpl(this.getApplicationContext());
		DeviceInfoImpl deviceInfoImpl = new DeviceInfoImpl(this.getApplicationContext());
		// Row visibility depends on installed packages. If the memo package is missing, the note
		// row is hidden, and the bookmark row is hidden too unless the browser package is
		// installed and the device check passes; the calendar row then takes the normal list
		// background. If the memo package is present, only a missing browser hides bookmarks, and
		// the note row takes the bottom background.
		if(!DbUtil.isInstalledPackage(this.getApplicationContext(), "com.zenlalio.android.memo")){
			findViewById(R.id.note_layout).setVisibility(View.GONE);
			if(!apkInfoImpl.isInstalledAppPackage("com.android.browser") || !deviceInfoImpl.isYulong()){
				findViewById(R.id.bookmark_layout).setVisibility(View.GONE);
				findViewById(R.id.calendar_layout).setBackgroundResource(R.drawable.common_list_white_normal_selector);
			}
		}else{
			if(!apkInfoImpl.isInstalledAppPackage("com.android.browser")){
				findViewById(R.id.bookmark_layout).setVisibility(View.GONE);
				findViewById(R.id.note_layout).setBackgroundResource(R.drawable.common_list_white_bottom_selector);
			}
		}
		DeviceInfoImpl deviceInfo = new DeviceInfoImpl(getApplicationContext());
		// The phone settings row is shown only when the device check passes and the model string
		// does not contain "5860"; otherwise it is hidden and the APK row takes the normal list
		// background.
		if(!deviceInfo.isYulongPhone() || deviceInfo.getDeviceModel().contains("5860")){
			findViewById(R.id.phone_setting_layout).setVisibility(View.GONE);
			findViewById(R.id.apk_layout).setBackgroundResource(R.drawable.common_list_white_normal_selector);
		}
		mPopupWindowManager = new PopupWindowManager(this);
		// The down menu is built once here, so showPopupWnd in onClick can open it without
		// rebuilding it.
		mPopupWindowManager.initDownMenuPopupWnd();
		
	}

    /**
     * Maps the auto-sync flag to the localized opened or closed label shown in each auto-sync
     * view.
     */
    private String convertSwitch(boolean isOpen) {

		return isOpen ? getString(R.string.opened):
			getString(R.string.closed);
	}

	@Override
	public void initUserInfo()
	{
		try {
			String sName  = null;
			coolWinData = AndroidCoolwindData.getInstance(getApplicationContext());
			if(coolWinData != null && coolWinData.getUserData() != null ) {
				coolWinData.load();
				sName = coolWinData.getUserData().strNickname; 
			}else {
				coolWinData.load();
				sName = coolWinData.getUserData().strNickname;
			}
			mUserNickName.setText(sName);
			mUserMood.setText(coolWinData.getUserData().strMood);
			setUserIcone();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing without account data; otherwise it asks the async loader for the photo URL,
	 * keyed by the account's server id, and the result comes back through onImageLoadListener.
	 */
	private void setUserIcone() {
		if(coolWinData == null || coolWinData.getUserData() == null){
			return;
		}
		String photoUrl = coolWinData.getPhoto();
		if (photoUrl != null && photoUrl != null) {
			mAsyncImageLoader.put(this, 0, 0, photoUrl, coolWinData.getServerId(), onImageLoadListener);
		}
	}

	/**
	 * Receives the head image from AsyncHeadImageLoader; only the overload with an Integer
	 * position handles the result, and the String overload ignores it.
	 */
	private AsyncHeadImageLoader.OnImageLoadListener onImageLoadListener = new AsyncHeadImageLoader.OnImageLoadListener() {
		@Override
		public void onImageLoad(String commentId, String url,
				Bitmap bitmap) {
		}
		
		@Override
		public void onImageLoad(Integer position, String url,
				Bitmap loadedBitmap) {
			// Ignores late or unusable results: a released head view, a null bitmap, or one
			// already recycled.
			if (mHeadView != null && loadedBitmap != null && !(loadedBitmap.isRecycled())) {
				loadedBitmap.setDensity((int) getResources().getDisplayMetrics().density);
				Bitmap bitmap = loadedBitmap;
				// 非正方形头像裁剪为正方形
				if (loadedBitmap.getHeight() != loadedBitmap.getWidth()) {
					int size;
					if(loadedBitmap.getHeight() > loadedBitmap.getWidth()) {
						size = loadedBitmap.getWidth();
					}else {
						size = loadedBitmap.getHeight();
					}
					
					try {
						bitmap = Bitmap.createBitmap(loadedBitmap, 0, 0, size, size, null, false);
					} catch (OutOfMemoryError e) {
						try {
							bitmap = BitmapUtils.getAcceptedScaledBitmap(loadedBitmap);
						} catch (OutOfMemoryError e2) {
						}
					}
					if (bitmap == null) {
						bitmap = loadedBitmap;
					}
				}
				mHeadView.setImageBitmap(bitmap);
				// The previous head bitmap is recycled only after the view has been given the new
				// one, so the view never draws a recycled bitmap.
				if (mHeadBitmap != null && mHeadBitmap .get() != null && !(mHeadBitmap.get().isRecycled())) {
					mHeadBitmap.get().recycle();
				}
				mHeadBitmap = new SoftReference<Bitmap>(bitmap);
				mHeadView.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * 更新各数据项的相关状态：
	 * 红点提醒/摘要/同步进度/自动同步
	 */
	private void setItems() {
		// Each setter returns quietly when the name has no view or no bean, so for example
		// "apk_backup" gets only its summary painted.
		for(int i=0;i<itemName.length;i++){
			setChangeIcon(itemName[i]);
			setSummary(itemName[i]);
			setProgress(itemName[i]);
			setAutoSyncSwitch(itemName[i]); 
		}
	}

	
	/**
	 * Paints the bar from the bean alone; a progress of 0 or less makes it INVISIBLE, which keeps
	 * its layout space, and any higher value shows it with that value.
	 */
	private void setProgress(String sourceName) {
		if (progressMap != null && progressMap.get(sourceName)!=null && beanMap != null&& beanMap.get(sourceName)!=null) {
			if(beanMap.get(sourceName).getSyncProgress() <= 0){
				progressMap.get(sourceName).setVisibility(View.INVISIBLE);
			}else{
				progressMap.get(sourceName).setVisibility(View.VISIBLE);
				((ProgressBar)progressMap.get(sourceName)).setProgress(beanMap.get(sourceName).getSyncProgress());
			}
			
		}
	}
	/**
	 * Stores the value in the bean first, so a later setItems or startActivity sees it, then
	 * updates the bar with the same 0-or-less-hides rule; onBeginSync passes 1 to show the bar and
	 * onEndSync passes -1 to hide it.
	 */
	private void setProgress(String sourceName,int iProgress) {
		if (beanMap != null && beanMap.get(sourceName)!=null) {
			beanMap.get(sourceName).setSyncProgress(iProgress);
		}
		if (progressMap != null && progressMap.get(sourceName)!=null ) {
			if(iProgress <= 0){
				progressMap.get(sourceName).setVisibility(View.INVISIBLE);
			}else{
				progressMap.get(sourceName).setVisibility(View.VISIBLE);
				((ProgressBar)progressMap.get(sourceName)).setProgress(iProgress);
			}
			
		}
	}
	/**
	 * Copies the bean's summary text into the row's summary view.
	 */
	private void setSummary(String sourceName) {
		if (summaryMap != null && summaryMap.get(sourceName)!=null && beanMap != null&& beanMap.get(sourceName)!=null) {
			((TextView)summaryMap.get(sourceName)).setText(beanMap.get(sourceName).getSumary());
		}
	}
	/**
	 * Writes the bean and the view separately, so a name with a view but no bean still gets its
	 * text shown.
	 */
	private void setSummary(String sourceName,String summary) {
		if (beanMap != null && beanMap.get(sourceName)!=null) {
			beanMap.get(sourceName).setSumary(summary);
		}
		if (summaryMap != null && summaryMap.get(sourceName)!=null ) {
			((TextView)summaryMap.get(sourceName)).setText(summary);
		}
	}
		
	
	
	/**
	 * Sets the switch's text, then its colour list (Resources caches the parsed list).
	 */
	private void setAutoSyncSwitch(String sourceName) {
		// Sets the label text from the bean's auto-sync flag and picks the open or the closed
		// colour list to match.
		if (autoSyncMap != null && autoSyncMap.get(sourceName)!=null && beanMap != null&& beanMap.get(sourceName)!=null) {
			((TextView)autoSyncMap.get(sourceName)).setText(convertSwitch(beanMap.get(sourceName).getAutoSyncEnable()));
			if(beanMap.get(sourceName).getAutoSyncEnable()){
				((TextView)autoSyncMap.get(sourceName)).setTextColor(getResources().getColorStateList(R.drawable.sync_syncitem_open_btn_color));
			}else{
				((TextView)autoSyncMap.get(sourceName)).setTextColor(getResources().getColorStateList(R.drawable.sync_syncitem_btn_color));
			}
		}
	}
	/**
	 * Stores the flag in the bean, then redraws the label with the same text and colour rule as
	 * the one-argument form.
	 */
	private void setAutoSyncSwitch(String sourceName, boolean isOpened) {
		if (beanMap != null && beanMap.get(sourceName)!=null) {
			beanMap.get(sourceName).setAutoSyncEnable(isOpened);
		}
		if (autoSyncMap != null && autoSyncMap.get(sourceName)!=null ) {
			((TextView)autoSyncMap.get(sourceName)).setText(convertSwitch(isOpened));
			if(isOpened){
				((TextView)autoSyncMap.get(sourceName)).setTextColor(getResources().getColorStateList(R.drawable.sync_syncitem_open_btn_color));
			}else{
				((TextView)autoSyncMap.get(sourceName)).setTextColor(getResources().getColorStateList(R.drawable.sync_syncitem_btn_color));
			}
		}
	}

	
	// 有红点提醒时红点标志为VISIBLE，否则为GONE
	private void setChangeIcon(String sourceName) {
		// Uses GONE rather than INVISIBLE, so a row without a pending change takes no space for
		// the dot.
		if (beanMap != null && beanMap.get(sourceName)!=null && changeIconMap != null && changeIconMap.get(sourceName)!=null) {
			if(beanMap.get(sourceName).isHasRedAlarm()){
				changeIconMap.get(sourceName).setVisibility(View.VISIBLE);
			} else {
				changeIconMap.get(sourceName).setVisibility(View.GONE);
			} 
		}
	}
	// hasAlarm为true，则红点标志为VISIBLE，否则为GONE
	private void setChangeIcon(String sourceName, boolean hasAlarm) {
		// The bean is updated even when no dot view exists, so the flag still reaches the next
		// screen through startActivity.
		if (beanMap != null && beanMap.get(sourceName)!=null) {
			beanMap.get(sourceName).setHasRedAlarm(hasAlarm);
		}
		if (changeIconMap != null && changeIconMap.get(sourceName)!=null ) {
			((ImageView)changeIconMap.get(sourceName)).setVisibility(hasAlarm?View.VISIBLE:View.GONE);
		}
	}

	/**
	 * Clears backgrounds on every view still in the map, then empties and drops the map, then
	 * clears each change-icon field directly.
	 */
	private void releaseChangeIcon() {
		if (changeIconMap != null&&changeIconMap.size()>0) {
			Iterator<Map.Entry<String, View>> iterator = changeIconMap.entrySet().iterator();
			while(iterator.hasNext()){
				iterator.next().getValue().setBackgroundDrawable(null);
			}
			changeIconMap.clear();
			changeIconMap = null;
		} 
		calendarChangeIcon.setBackgroundDrawable(null);
		calendarChangeIcon = null;
		
		noteChangeIcon.setBackgroundDrawable(null);
		noteChangeIcon = null;
				
		bookmarkChangeIcon.setBackgroundDrawable(null);
		bookmarkChangeIcon = null;
		
		cardChangeIcon.setBackgroundDrawable(null);
		cardChangeIcon = null;
		
		smsChangeIcon.setBackgroundDrawable(null);
		smsChangeIcon = null;
		
		calllogChangeIcon.setBackgroundDrawable(null);
		calllogChangeIcon = null;
		
		picChangeIcon.setBackgroundDrawable(null);
	}
	private void releaseSummary() { 
		calendarSummary.setBackgroundDrawable(null);
		calendarSummary = null;
		
		noteSummary.setBackgroundDrawable(null);
		noteSummary = null;
		
		bookmarkSummary.setBackgroundDrawable(null);
		bookmarkSummary = null;
		cardContactSummary.setBackgroundDrawable(null);
		cardContactSummary = null;
		smsSummary.setBackgroundDrawable(null);
		smsSummary = null;
		
		calllogSummary.setBackgroundDrawable(null);
		calllogSummary = null;
		
		picSummary.setBackgroundDrawable(null);
		picSummary = null;
		
		phoneSettingSummary.setBackgroundDrawable(null);
		phoneSettingSummary = null;
		
		apkSummary.setBackgroundDrawable(null);
		apkSummary = null;
	}
	/**
	 * Drops the background and indeterminate drawables of each bar; the bar fields themselves stay
	 * set.
	 */
	private void releaseProgress() {
		
		calendarProgress.setBackgroundDrawable(null);
		calendarProgress.setIndeterminateDrawable(null);
		noteProgress.setBackgroundDrawable(null);
		noteProgress.setIndeterminateDrawable(null);
		bookmarkProgress.setBackgroundDrawable(null);
		bookmarkProgress.setIndeterminateDrawable(null);
		cardContactProgress.setBackgroundDrawable(null);
		cardContactProgress.setIndeterminateDrawable(null);
		smsProgress.setBackgroundDrawable(null);
		smsProgress.setIndeterminateDrawable(null);
		calllogProgress.setBackgroundDrawable(null);
		calllogProgress.setIndeterminateDrawable(null);
		picProgress.setBackgroundDrawable(null);
		picProgress.setIndeterminateDrawable(null);
	}

	protected void initData(){
		// Base data is set up before the controller is used below through mContext.
		super.initBaseData();
		// Registers under "sync_more", the same key unintData unregisters, so sync events reach
		// this activity's callback methods.
		registerCallback("sync_more");
		beanMap=HomeSyncController.getInstance(mContext).getBeanMap();
		//更新Sync_more界面下的数据与显示内容统一
		HomeSyncController.getInstance(mContext).initMoreScreenData();
		
		changeIconMap=new HashMap<String, View>();
		
		summaryMap=new HashMap<String, View>();
		
		progressMap=new HashMap<String, View>();
		
		autoSyncMap=new HashMap<String, View>();
		
		// Nine source names shared by the maps, the setters and startActivity.
		itemName=new String[]{"calendar","note","bookmark","cardcontact","sms","crecord","photo","phone_settings", "apk_backup"};
		Intent intent = getIntent();
		// A missing intent or missing extras leave both counts at 0.
		if(intent != null){
			Bundle bd = intent.getExtras();
			if(bd != null){
				clientNum = bd.getInt("clientCount", 0);
				serverNum = bd.getInt("serverCount", 0);
			}
		}
		
	}

	private void unintData()
	{
		// The controller's state and red dots are reset, and the callback is unregistered, before
		// any view is released.
		HomeSyncController.getInstance(mContext).removeAll();
		HomeSyncController.getInstance(mContext).initRedDot();
		unregisterCallback("sync_more");
		
		// Setting the maps to null lets any runnable still queued on mHandler fall through the
		// setters' null checks instead of touching released views.
		releaseChangeIcon();
		releaseProgress();
		releaseSummary();
		
		if(summaryMap!=null){
			summaryMap.clear();
			summaryMap = null;
		}
		
		if(progressMap!=null){
			progressMap.clear();
			progressMap = null;
		}
		
		if(autoSyncMap!=null){
			autoSyncMap.clear();
			autoSyncMap = null;
			
		}
		if(mHeadView != null){
			mHeadView.setImageBitmap(null);
			mHeadView.setBackgroundDrawable(null);
			mHeadView.destroyDrawingCache();
			mHeadView = null;
		}
		// Recycles the last head bitmap shown, unless the soft reference has already been cleared
		// or the bitmap is already recycled.
		if(mHeadBitmap != null && mHeadBitmap.get() != null && !(mHeadBitmap.get().isRecycled())){
			mHeadBitmap.get().recycle();
			mHeadBitmap = null;
		}
		// Empties the loader's caches and drops the loader.
		if(mAsyncImageLoader != null){
			mAsyncImageLoader.destroyCache();
			mAsyncImageLoader.clearHeadCache();
			mAsyncImageLoader = null;
		}
	}

	/**
	 * Adds the source bean's summary, progress and alarm flag to the arguments, plus both backup
	 * and recovery summaries for id 11 and a card flag for id 3; with no bean, only the caller's
	 * arguments are passed to the controller's display manager.
	 */
	private void startActivity(String source, int sourceId, Bundle arguments) {
		if(arguments==null) 
			arguments = new Bundle();
		if (beanMap != null && beanMap.get(source) != null) {
			arguments.putString("key_summary", beanMap.get(source).getSumary());
			arguments.putInt("key_progress", beanMap.get(source).getSyncProgress());
			arguments.putBoolean("key_alarm_flag", beanMap.get(source).isHasRedAlarm());
			if (sourceId == 11) {
				arguments.putString("KEY_BACKUP_SUMMERY", beanMap.get(source).getBackupSummary());
				arguments.putString("KEY_RECOVERY_SUMMERY", beanMap.get(source).getRecoverySummary());
			}
			if (sourceId == 3) {
				arguments.putBoolean("key_card_back_flag", true);
			}
		}
		HomeSyncController.getInstance(mContext).getAndroidDisplayManager().showScreen(ZalreLorMoreActivity.this, sourceId, arguments);
	}

	private void startActivity(String source, int sourceId) {
		startActivity(source, sourceId, null);
	}

	@Override
	public void onClick(View v) {
		
		if (isLogin()) {
			switch (v.getId()) {
			case R.id.common_title_left_img:
				finishActivity();
				return;
			case R.id.common_title_right_img:
				mPopupWindowManager.showPopupWnd(v);
				return;
			case R.id.note_layout:
				addStatistics.addPV(0, System.currentTimeMillis(), "1050300", "");
				startActivity("note", 10);
				break;
			case R.id.bookmark_layout:
				addStatistics.addPV(0, System.currentTimeMillis(), "1050400", "");
				startActivity("bookmark", 12);
				break;
			case R.id.personal_layout:
				// Opens personal info with request code 109; onActivityResult closes this screen
				// when it returns RESULT_OK.
				Intent intent = new Intent(mContext, CooperationPersonalInfoActivity.class);
				intent.putExtra("fromView", "1");
				startActivityForResult(intent, 109);
				break;
			case R.id.sync_layout:
				addStatistics.addPV(0, System.currentTimeMillis(),"1050100", "");
				startActivity("auto_sync", 104);
				break;
			case R.id.advance_sync_contact_layout:
				// The advanced contact sync screen gets the counts from the launching intent and
				// forceSync set to true.
				Bundle bundle = new Bundle();
				bundle.putString("sourceName", "contacts");
				bundle.putInt("clientCount", clientNum);
				bundle.putInt("serverCount", serverNum);
				bundle.putBoolean("forceSync", true);
				startActivity("contact_adv_sync", 107,bundle);
				break;
			case R.id.recycle_layout:
				// Only opens the recovery permission dialog; the answer comes back through
				// onAllowRecove.
				allowRecoverDialog(this,0, "CONTACTS_RECOVER_ALLOW_FLAG");
				break;
			case R.id.unite_repeate_contacts_layout:
				startActivity("contact_repeate", 108);
				break;
			case R.id.calendar_layout:
				addStatistics.addPV(0, System.currentTimeMillis(),"1050200", "");
				startActivity("calendar", 2);
				break;
			case R.id.card_contact_layout:
				addStatistics.addPV(0, System.currentTimeMillis(), "1050500", "");
				startActivity("cardcontact", 3);
				break;
			case R.id.sms_layout:
				addStatistics.addPV(0, System.currentTimeMillis(), "1050600", "");
				startActivity("sms", 32);
				break;
			case R.id.crecord_layout:
				addStatistics.addPV(0, System.currentTimeMillis(),"1050700", "");
				startActivity("crecord", 64);
				break;
			case R.id.picture_layout:
				addStatistics.addPV(0, System.currentTimeMillis(), "1050800", "");
				startActivity("photo", 16);
                break;
			case R.id.phone_setting_layout:
				addStatistics.addPV(0, System.currentTimeMillis(), "1051000", "");
				startActivity("phone_settings", 11);
				break;
			case R.id.apk_layout:
				addStatistics.addPV(0, System.currentTimeMillis(), "1051100", "");
				startActivity("apk_backup", 14);
				break;
			case R.id.cloud_file_layout:
				addStatistics.addPV(0, System.currentTimeMillis(), "1051200", "");
				// The cloud file entry binds NetOperationImpl to this activity instead of going
				// through the display manager.
				NetOperationImpl.getInstance().bind(this);
				break;
			}
		} else {
			switch (v.getId()) {
			case R.id.common_title_left_img:
				finishActivity();
				return;
			default:
				Intent intent = new Intent(this, AndroidLoginScreen.class);
				startActivity(intent);
				break;
			}
		}
	}


	/**
	 * 同步进度更新回调函数
	 * 
	 * @param sourceType 数据源
	 * @param sourcename 同步过程
	 * @param progress 当前传输进度
	 * @param total 总数据容量
	 */
	@Override
	public void onSyncProgress(final String sourceType, final String sourcename, final long progress,
			final long total) {
		// The progress is cast to int and used directly as the bar value; total is not read.
		mHandler.post(new Runnable() {
			public void run() {
				setProgress(sourceType, (int)progress);
			}
		});

	}

	/**
	 * 同步结束回调函数
	 * 
	 * @param sourceType
	 *          同步的数据源
	 */
	@Override
	public void onEndSync(final String sourceType, final int result, final long endTimeMillis) {
		// The red dot is cleared in the controller on the calling thread, while the row update
		// waits for mHandler.
		HomeSyncController.getInstance(mContext).removeRedDot(sourceType);
		HomeSyncController.getInstance(mContext).initRedDot();
		
		mHandler.post(new Runnable() {
			public void run() {
				// -1 hides the bar, then the summary is built from the result and end time, and
				// the change dot is hidden.
				setProgress(sourceType, -1);
				setSummary(sourceType, HomeSyncController.getInstance(mContext).getResultSummary(sourceType, endTimeMillis, result));
				setChangeIcon(sourceType, false);
			}
		});
	}

	/**
	 * 开始同步回调函数
	 * 
	 * @param sourceType 同步的数据源
	 */
	@Override
	public void onBeginSync(final String sourceType) {
		mHandler.post(new Runnable() {
			public void run() {
				// 1 is the smallest value above 0, so the bar becomes visible, and the summary
				// shows the running state with a zero end time.
				setProgress(sourceType, 1);
				setSummary(sourceType, HomeSyncController.getInstance(mContext).getResultSummary(sourceType, 0L, SyncViewConst.SYNC_RESULT_RUNNING));
			}
		});
	}

	@Override
	public void onRefreshAutoSyncSwitch(final String sourceType, final boolean onOroff) {
		mHandler.post(new Runnable() {
			public void run() {
				// Stores and shows the new auto-sync state for that source on the handler.
				setAutoSyncSwitch(sourceType, onOroff);
			}
		});

	}

	@Override
	public void onAllowSync(boolean isOK) {
		return;
	}

	@Override
	public void onAllowRecove(boolean isOK,int sourceType) {
		// Only an accepted recovery dialog records the page view and opens contact recovery with
		// id 100.
		if (isOK) {
			addStatistics.addPV(0, System.currentTimeMillis(), "1050900", "");
			startActivity("contacts_recover", 100);
		}
	}

	@Override
	public void onAllowGuard(boolean isOK) {}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Phone settings result: a non-empty "summary" is stored and shown on the row, while
		// recoverSummary and backupSummary go only into the bean, where startActivity forwards
		// them for id 11. Missing or empty extras keep the old values.
		if (requestCode == 11 && data != null) {
			String summaryBackup = data.getStringExtra("summary");
			if(summaryBackup != null && !summaryBackup.equals("")) {
				setSummary("phone_settings", summaryBackup);
			}
			
			String  recoverSummary = data.getStringExtra("recoverSummary");
			if(recoverSummary != null && !recoverSummary.equals("") && beanMap != null&& beanMap.get("phone_settings")!=null) {
				beanMap.get("phone_settings").setRecoverySummary(recoverSummary);
			}
			String backupSummary = data.getStringExtra("backupSummary");
			if(backupSummary != null && !backupSummary.equals("") && beanMap != null&& beanMap.get("phone_settings")!=null) {
				beanMap.get("phone_settings").setBackupSummary(backupSummary);
			}
		}
		if (requestCode == 14 && data != null) {
			String summaryBackup = data.getStringExtra("summary");
			if(summaryBackup != null && !summaryBackup.equals("")){
				setSummary("apk_backup", summaryBackup);
			}
			
			String summaryRecover = data.getStringExtra("summaryRecover");
			// Both extras write to the same APK row, so when both are present the recovery summary
			// is the one left on screen.
			if(summaryRecover != null && !summaryRecover.equals("")) {
				setSummary("apk_backup", summaryRecover);
			}
			
			String recoverSummary = data.getStringExtra("recoverSummary");
			if(recoverSummary != null && !recoverSummary.equals("") && beanMap != null&& beanMap.get("apk_backup")!=null) {
				beanMap.get("apk_backup").setRecoverySummary(recoverSummary);
			}
			
			String backupSummary = data.getStringExtra("backupSummary");
			if(backupSummary != null && !backupSummary.equals("") && beanMap != null&& beanMap.get("apk_backup")!=null) {
				beanMap.get("apk_backup").setBackupSummary(backupSummary);
			}
		}
		else if(requestCode == 107 && resultCode == RESULT_OK) {
		  // A RESULT_OK from the advanced sync, duplicate contact or personal info screens (107,
		  // 108, 109) also closes this screen.
		  finishActivity();
		} 
		else if(requestCode == 108 && resultCode == RESULT_OK) {
		  finishActivity();
		} 
		else if (requestCode == 109 && resultCode == RESULT_OK) {
		  finishActivity();
		}
	}

	@Override
	protected void finishActivity() {
		// Runs the base class's finish handling, then ends the activity.
		super.finishActivity();
		finish();
	}

	@Override
	public void onContinueSync(boolean isOK) {}

	@Override
	public void onMoreScreen() {
		// Takes the controller's bean map again on the handler and repaints every row from it.
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				beanMap=HomeSyncController.getInstance(mContext).getBeanMap();
				setItems();
			}
		});
	}
	
	private boolean isLogin() {
		// Reads the server id from the "userinfo" preferences until a non-empty value has been
		// cached; an empty id counts as logged out.
		if(TextUtils.isEmpty(mUserId)) {
			mUserId = new UserInfoPreferences(mContext, "userinfo").getString("serverId", "");
		}
		
		return mUserId != null && !mUserId.equals("");
	}
}
