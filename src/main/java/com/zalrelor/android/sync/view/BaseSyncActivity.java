/*
 * Base screen for sync pages that registers itself with the HomeSyncController singleton, keeps
 * only the sync events whose source matches the observer name set in registerCallback, and turns
 * them into messages on mHandler, which updates the progress bar, summary text and alarm icon on
 * the handler's thread. initBaseData has to run before initView so that the summary, progress and
 * flags taken from the launching intent are ready when the views are filled. Background work
 * reports back only through mHandler messages: starting or cancelling a single-source sync on the
 * app's thread pool, and fetching a server page address on a new thread. The three authorization
 * dialogs check a remembered per-key choice in the "userconfig" preferences when the auth type is
 * 1, and grant at once otherwise.
 */
package com.zalrelor.android.sync.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.coolwind.R;
import com.zalrelor.android.pil.NetworkInfo;
import com.zalrelor.android.pil.impl.NetworkInfoImpl;
import com.zalrelor.android.sync.biz.SyncDataNum;
import com.zalrelor.android.sync.biz.SyncScreenCallback;
import com.zalrelor.android.sync.biz.SyncViewConst;
import com.zalrelor.android.client.aidl.SyncSourceSnapshot;
import com.zalrelor.android.sync.casi.TraceLocationInfoBeans;
import com.zalrelor.android.network.http.HttpTransport;
import com.zalrelor.android.sync.provider.preferences.UserConfigurePreferences;
import com.zalrelor.android.sync.provider.preferences.UserInfoPreferences;
import com.zalrelor.android.common.utils.CDataDefine;
import com.zalrelor.android.sync.view.biz.HomeSyncController;
import com.zalrelor.android.sync.view.interfaces.Screen;
import com.zalrelor.android.sync.view.interfaces.SyncCallback;
import com.zalrelor.android.usermgr.activity.CoolWinProblem;
import com.gallavio.android.App;
import com.gallavio.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class BaseSyncActivity extends BaseActivity implements SyncScreenCallback, Screen{
	
	public static final String TIME_1_FORMAT = "yyyy-MM-dd HH:mm";
	
	private final String TAG = "BaseSyncActivity";
	
	/**
	 * Message codes for mHandler; each value has to stay distinct, because handleMessage switches
	 * on them and a repeated case label does not compile.
	 */
	protected final int MSG_USER_DATA_CHANGED = 4;
	
	protected final int MSG_SYNC_VIEW_ITEM = 2001;
	
	protected final int MSG_ALARM_FLAG = 2002;
	
	protected final int MSG_UPDATE_PROGRESS = 3001;
	
	protected final int MSG_UPDATE_SUMMARY = 3002;
	
	protected final int MSG_SHOWTOAST = 3004;
	
	protected final int MSG_CHANGE_FLAG = 3005;
	
	protected final int MSG_BEGIN_BACKUP = 3007;
	
	protected final int MSG_BACKUPING = 3008;

	protected final int MSG_BACKUP_END = 3009;
	
	protected final int MSG_LOAD_CONTACT_NUM_AUTH = 3010;
	
	protected final int MSG_SHOW_TOAST = 3011;
	
	protected final int MSG_SHOW_PROGRESS = 3012;
	
	protected final int MSG_DISMISS_PROGRESS = 3013;
	
	protected final int MSG_LAUCHER_WEB = 3014;
	
	/**
	 * Business type strings; launchServerPage compares its type against CALENDAR to decide whether
	 * to add timezone and start-date parameters.
	 */
	protected final String CONTACT = "contact";
	
	protected final String CALENDAR = "calendar";
	
	protected final String BOOKMARK = "bookmark";
	
	protected final String NOTE = "note";
	
	protected final String PICTURE = "picture";
	
	protected final String SMS = "sms";
	
	protected final String CALLLOG = "calllog";
	
	protected final String LOCATION = "location";
	
	//同步开关标识位
	public final String  CONTACTS_SYNC_ALLOW_FLAG		="CONTACTS_SYNC_ALLOW_FLAG";
	public final String  BOOKMARK_SYNC_ALLOW_FLAG		="BOOKMARK_SYNC_ALLOW_FLAG";
	public final String  CALENDAR_SYNC_ALLOW_FLAG		="CALENDAR_SYNC_ALLOW_FLAG";
	public final String  SMS_SYNC_ALLOW_FLAG			="SMS_SYNC_ALLOW_FLAG";
	
	public final String  SMS_RECOVER_ALLOW_FLAG			="SMS_RECOVER_ALLOW_FLAG";
	public final String  CONTACTS_RECOVER_ALLOW_FLAG	="CONTACTS_RECOVER_ALLOW_FLAG";
	public final String  CALLLOG_RECOVER_ALLOW_FLAG		="CALLLOG_RECOVER_ALLOW_FLAG";
	
	public final String  PICTURE_SYNC_ALLOW_FLAG		="PICTURE_SYNC_ALLOW_FLAG";
	public final String  NOTE_SYNC_ALLOW_FLAG			="NOTE_SYNC_ALLOW_FLAG";
	
	public final String  CALLLOG_SYNC_ALLOW_FLAG		="CALLLOG_SYNC_ALLOW_FLAG";
	
	public final String  GUARD_ALLOW_FLAG				= "GUARD_ALLOW_FLAG";
	
	
    protected ImageView syncImage;
	
	protected ImageView syncBack;
	
	protected TextView syncTitle;
	
	protected TextView syncContentText;
	
	protected TextView syncToast;
	
	protected ProgressBar mProgressBar;
	
	protected LinearLayout mSyncLayout;
	
	protected TextView mSyncText;
	
	protected ImageView mSyncAlarm;
	
	/**
	 * Initial screen state filled by initBaseData from intent extras; mInitProgress stays -1 when
	 * no progress was passed, and initView treats any negative value as the idle state.
	 */
	protected String mInitSummary;
	
	protected int mInitProgress = -1;
	
	protected boolean mInitAlarmFlag = false;
	
	protected boolean mCardSourceFlag = false;
	
	/**
	 * Created lazily by the first showProgressDialog call and reused after that, so its cancel
	 * listener is attached only once.
	 */
	protected ProgressDialog mProgressDialog;
	
	/**
	 * Source name this screen listens to; "sync_more" accepts events from every source, and
	 * "contacts" also accepts events from "cgroup".
	 */
	private String observer = "";
	
	/**
	 * Written by the progress dialog's cancel listener on the UI thread and read by the
	 * launchServerPage worker after its request returns.
	 */
	private boolean isCancel;
	
	/**
	 * Shared by all three auth dialogs; each call replaces these views, so a positive button reads
	 * the checkbox of whichever dialog was built last.
	 */
	private CheckBox confirmCheckBox;
	private TextView authTipView;
	private UserConfigurePreferences userConfig;
	private long statisticsTime;
	
	/**
	 * Kept in a field only for the sync auth dialog, so that onDestroy can dismiss it if it is
	 * still showing.
	 */
	private AlertDialog mContactAuthDialog = null;
	
	protected void initUserInfo() {
	}

	/**
	 * Dismisses a still-showing sync auth dialog so it is not left attached to a window that is
	 * going away; the guard and recover dialogs are not tracked here.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mContactAuthDialog != null && (mContactAuthDialog.isShowing())){
			mContactAuthDialog.dismiss();
			mContactAuthDialog = null;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * The observer is stored before registering, so the filter in onBeginSync, onSyncProgress and
	 * onEndSync already has the right name when the first event arrives.
	 */
	protected void registerCallback(String observer){
		this.observer = observer;
		HomeSyncController.getInstance(mContext).registerScreenCallback(this);
	}
	
	/**
	 * The observer argument is not used; the instance is removed by reference.
	 */
	protected void unregisterCallback(String observer){
		HomeSyncController.getInstance(mContext).unregisterScreenCallback(this);
	}
	
	/**
	 * With no intent or no extras the defaults stay in place: null summary, progress -1 and both
	 * flags false.
	 */
	protected void initBaseData(){
		Intent intent = getIntent();
		if (null != intent) {
			Bundle bd = intent.getExtras();
			if (null != bd) {
				mInitSummary = bd.getString("key_summary");
				mInitProgress = bd.getInt("key_progress", -1);
				mInitAlarmFlag = bd.getBoolean("key_alarm_flag", false);
				mCardSourceFlag = bd.getBoolean("key_card_back_flag", false);
			}
		}
	}

	/**
	 * Every sync-item view is looked up inside mSyncLayout; if the layout has no sci_layout_id,
	 * those fields stay null, and the handler null-checks them before use.
	 */
	protected void initView(){
		mSyncLayout = (LinearLayout)findViewById(R.id.sci_layout_id);
		mSyncText = (TextView)findViewById(R.id.sci_start_sync_id);

		syncBack = (ImageView)findTitleLeftView();
		syncTitle = (TextView)findTitleAbsMiddleView();
		
		if(mSyncLayout != null){
			mProgressBar = (ProgressBar)mSyncLayout.findViewById(R.id.progress);
			syncContentText = (TextView)mSyncLayout.findViewById(R.id.summary);
			syncToast = (TextView)mSyncLayout.findViewById(R.id.toast);
			syncImage = (ImageView)mSyncLayout.findViewById(R.id.lefticon);
			ImageView syncArrow = (ImageView)mSyncLayout.findViewById(R.id.sci_arrow_id);
			syncContentText.setTextColor(Color.parseColor("#9a9a9a"));
			syncToast.setTextColor(Color.parseColor("#383838"));
			mSyncAlarm = (ImageView)mSyncLayout.findViewById(R.id.lefticon_change_flag);
			mSyncLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.sync_list_normal));
			syncArrow.setVisibility(View.INVISIBLE);
			syncContentText.setText(mInitSummary);
			// A non-negative initial progress means a sync is already running. For example,
			// key_progress 30 shows the bar at 30 and sets the button to cancel_sync, or to
			// cancel_backup when the card flag is set.
			if(mInitProgress >=0){
				mProgressBar.setProgress(mInitProgress);
				mProgressBar.setVisibility(View.VISIBLE);
				if(mSyncText != null){
					if(mCardSourceFlag){
						mSyncText.setText(getString(R.string.cancel_backup));
					} else {
						mSyncText.setText(getString(R.string.cancel_sync));
					}
				}
			}else{
				// Idle branch: the bar keeps its layout visibility and the button offers to start
				// a sync or backup.
				mProgressBar.setProgress(4);
				if(mSyncText != null){
					if(mCardSourceFlag){
						mSyncText.setText(getString(R.string.immediatelybackup));
					} else {
						mSyncText.setText(getString(R.string.immediatelysync));
					}
				}
			}
			// The alarm icon reflects key_alarm_flag until an MSG_ALARM_FLAG message changes it.
			if(mInitAlarmFlag){
				mSyncAlarm.setVisibility(View.VISIBLE);
			}else{
				mSyncAlarm.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	protected void finishRegisterActivity(){
		HomeSyncController.getInstance(mContext).notifyHomeActivityFinished();
	}
	
	protected void finishActivity(){
		finish();
	}
	
	@Override
	public Object getUiScreen() {
		return this;
	}

	@Override
	public void onBeginSync(String source) {
		if(observer != null && (observer.equals(source)
		  ||("cgroup".equals(source) && "contacts".equals(observer))
		  ||"sync_more".equals(observer))){
			// Going through mHandler means the view changes run on the thread the handler was
			// created on, whatever thread calls this callback.
			Message message = mHandler.obtainMessage();
			message.what = MSG_SYNC_VIEW_ITEM;
			message.arg1 = 0;
			message.arg2 = 0;
			message.obj = HomeSyncController.getInstance(mContext).getResultSummary(source,0L,SyncViewConst.SYNC_RESULT_RUNNING);
			message.sendToTarget();
		}else{
			Log.error(TAG,"onSyncProgress SOURCE :"+source+" observer "+observer);
		}
	}
	
	@Override
	public void onAdvResult(Bitmap bitmap, String url) {
	}

	@Override
	public void onBackupProgress(String source, String process, long count,long total) {
	}

	@Override
	public void onBeginBackup(String source) {
	}

	@Override
	public void onBeginRecycle(String source) {
	}

	@Override
	public void onEndBackup(String source, int result, long cost) {
	}

	@Override
	public void onEndRecycle(String source, int result) {
	}

	@Override
	public void onSyncProgress(String source, String process, long count, long total) {
		if(observer != null && (observer.equals(source)
		  ||("cgroup".equals(source) && "contacts".equals(observer))
		  ||"sync_more".equals(observer))){
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_SYNC_VIEW_ITEM;
			msg.arg1 = 158;
			msg.arg2 = (int)count;
			msg.sendToTarget();
		}else{
			Log.error(TAG,"onSyncProgress SOURCE :"+source+" observer "+observer);
		}
	}

	@Override
	public void onEndSync(String source, int result, long cost) {
		if(observer != null && (observer.equals(source)
		  ||("cgroup".equals(source) && "contacts".equals(observer))
		  ||"sync_more".equals(observer))){
			Message message = mHandler.obtainMessage();
			message.what = MSG_SYNC_VIEW_ITEM;
			message.arg1 = 1;
			message.arg2 = -1;
			message.obj = HomeSyncController.getInstance(mContext).getResultSummary(source,cost,result);
			message.sendToTarget();
			HomeSyncController.getInstance(mContext).removeRedDot(source);
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_ALARM_FLAG;
			msg.arg1 = 0;
			msg.sendToTarget();
		}else{
			Log.error(TAG,"onEndSync SOURCE :"+source+" observer "+observer);
		}
	}
	
	@Override
	public void onRefreshAutoSyncSwitch(String source, boolean onoff) {
	}

	@Override
	public void onShowToast(Object object) {
		showToast(object);
	}

	/**
	 * Shorthand that calls the full overload with chooserFromUserConfig false.
	 */
	protected void sync(final String sourceName , final boolean isforceSync,final boolean isOn){
		sync(sourceName, isforceSync, isOn, false);
	}
	
	/**
	 * A start request (isOn true) is refused with a toast while the controller reports another
	 * source as synchronizing, meaning a non-empty name. Cancel requests skip this check. The
	 * remaining work runs on the app's scheduled pool at background priority.
	 */
	protected void sync(final String sourceName , final boolean isforceSync ,final boolean isOn,final boolean chooserFromUserConfig){
		String synchronizingName = HomeSyncController.getInstance(mContext).getSynchronizingSourceName();
		if(isOn && !"".equals(synchronizingName)){
			showToast(getString(R.string.is_synchronizing)+ synchronizingName +getString(R.string.pleasse_wait));
			return ;
		}
		App.getInstance().getCCScheduledThreadPoolExecutor().execute(new Runnable(){
			@Override
			public void run() {
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
				if(isOn){
					// The network is checked before onSingleSync; with no network only the
					// no-signal toast is shown and no sync starts.
					NetworkInfo net = new NetworkInfoImpl(mContext);
					if(!net.isAvalible()){
						showToast(mContext.getString(R.string.message_no_signal));
					}else{
						HomeSyncController.getInstance(mContext).onSingleSync(mContext, sourceName, chooserFromUserConfig);
						// For contacts and cgroup, a manual start also turns on auto sync for that
						// source.
						if("contacts".equals(sourceName)||"cgroup".equals(sourceName)){
							HomeSyncController.getInstance(mContext).enableAutoSync(sourceName, true);
						}
					}
				}else{
					HomeSyncController.getInstance(mContext).onSingleCancel(sourceName);
				}
			}
		});
	}
	
	@Override
	public void onRccSwitchResult(int result){
		
	}
	
	@Override
	public void onLogout(){
		
	}

	@Override
	public void onSyncDataNumLocal(SyncDataNum sdn) {
		
	}

	@Override
	public void onHomeSyncScreenFinish() {
		finishActivity();
	}

	@Override
	public void onSyncDataNumServer(SyncDataNum sdn) {
	}

	@Override
	public void onAlarm() {
		
	}

	@Override
	public void onInitSingleSource(SyncSourceSnapshot sss) {
		
	}

	@Override
	public void onSyncAttachment(int stateType,String source,int totalNum,long count) {
		
	}

	@Override
	public void onClientDataChanged(int syncTask , String source,String operationType,int changsNum) {
		
	}

	@Override
	public void onServerDataChanged(int syncTask , String source,String operationType,int changsNum) {
		
	}
	
	@Override
	public void onFindPhoneReqResult(String deviceId, int result) {
		
	}
	
	@Override
	public void onFindPhoneNewResult(String deviceId, int result) {
		
	}

	@Override
	public void onMoreScreen() {

	}

	@Override
	public void onFindPhoneTraceEnableResult(String deviceId, int result) {
	}
	
	@Override
	public void onFindPhoneTraceLocationResult(List<TraceLocationInfoBeans> beans) {

	}

	@Override
	public void onRedDotHomeScreen(boolean getContact, boolean getMore) {
		
	}

	@Override
	public void onLocationResult(int method, Map info) {
		
	}

	@Override
	public void onFindPhonePhotoHistoryResult(List<Map> bitmapInfo) {
		
	}

	@Override
	public void onFindPhoneReqShownedResult(String deviceId, int result) {
		
	}
	
	@Override
	public void onFindPhoneOperationRecordResult(List<Map> records){
		
	}

	@Override
	public void onEndCloudContact() {
		
	}
	
	/**
	 * Posts MSG_SHOW_PROGRESS, reads serverId and sessionId from the "userinfo" preferences, and
	 * posts a request for a login page address. Every path that gets past the first message also
	 * posts MSG_DISMISS_PROGRESS. A non-empty response is handed to MSG_LAUCHER_WEB, which opens
	 * it through the display manager.
	 */
	public void launchServerPage(final String type) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = mHandler.obtainMessage();
				msg.what = MSG_SHOW_PROGRESS;
				msg.sendToTarget();
				// Cleared before the request so that a cancel from an earlier call does not drop
				// this result.
				isCancel = false;
					UserInfoPreferences userInfoPreferences = new UserInfoPreferences(BaseSyncActivity.this.getApplicationContext(),
							"userinfo");
					String userId = userInfoPreferences.getString("serverId", "");
					String session = userInfoPreferences.getString("sessionId", "");
					String calendar = "";
					// Without a server id no request is made: a toast is posted and the dialog
					// dismissed.
					if (userId == null || userId.equals("")) {
						Message msg1 = mHandler.obtainMessage();
						msg1.what = MSG_SHOW_TOAST;
						msg1.obj = "userid is invalide!";
						msg1.sendToTarget();
						Message msgDismiss = mHandler.obtainMessage();
						msgDismiss.what = MSG_DISMISS_PROGRESS;
						msgDismiss.sendToTarget();
						Log.error(TAG, "launchServerPage userId is empty");
						return;
					}
					// For calendar the timezone value is TimeZone.getOffset for now, in
					// milliseconds, so a zone eight hours ahead of UTC gives timezone=28800000,
					// and start is today's date in yyyyMMdd.
					if (CALENDAR.equals(type)) {
						calendar = "&timezone=" + TimeZone.getDefault().getOffset(System.currentTimeMillis()) + "&start="
								+ formatDate(System.currentTimeMillis(), "yyyyMMdd");
					}
					HttpTransport ht = new HttpTransport(mContext, BaseSyncActivity.class);
					String url = "https://m.cloudsync.example/api/rest/getloginurl?" + "business=" + type + "&userid=" + userId + "&usersession=" + session + calendar;
					// the session is kept out of the log output
					String logUrl = url.replace("&usersession=" + session, "");
					String content = null;
					// Any exception from the post is logged with the session-free URL, and content
					// stays null, which leads to the "get url error!" toast below.
					try {
						Log.info(TAG, "launchServerPage request url start*************");
						content = ht.post("", url,
								CDataDefine.getInstance().getHostValueFromKey("m", CDataDefine.getInstance().getMobileWebhostTypeIndex(),
										"sync.cloudsync.example"), "m");
						Log.info(TAG, "launchServerPage request url end*************");
					} catch (Exception e) {
						Log.error(TAG, "post" + " error url is: " + logUrl, e);
					}
					// If the user backed out of the progress dialog while the request ran, the
					// response is dropped and only the dismiss message is sent.
					if (isCancel) {
						Log.error(TAG, "ProgressDialog has canceled!");

						Message msg2 = mHandler.obtainMessage();
						msg2.what = MSG_DISMISS_PROGRESS;
						msg2.sendToTarget();

						return;
					} else {

						Message msg2 = mHandler.obtainMessage();
						msg2.what = MSG_DISMISS_PROGRESS;
						msg2.sendToTarget();

						if (content == null || content.equals("")) {
							Message msg3 = mHandler.obtainMessage();
							msg3.what = MSG_SHOW_TOAST;
							msg3.obj = "get url error!";
							msg3.sendToTarget();

							Log.error(TAG, "get url error!" + " post url is: " + logUrl);

						} else {
							Message msg4 = mHandler.obtainMessage();
							msg4.what = MSG_LAUCHER_WEB;
							msg4.obj = content;
							msg4.sendToTarget();
						}
					}

				
			}
		}).start();
	}

	/**
	 * Uses a new SimpleDateFormat on each call, in the default locale and timezone;
	 * SimpleDateFormat instances are not thread-safe, and this method is called from the
	 * launchServerPage worker thread.
	 */
	public String formatDate(long time, String millstype) {
		Date now = new Date(time);
		SimpleDateFormat f = new SimpleDateFormat(millstype);
		String startdate = f.format(now);
		return startdate;
	}

	/**
	 * Null is ignored; any non-null object that is not a String throws ClassCastException at the
	 * cast.
	 */
	protected void showToast(Object object) {
		if(object != null){
			HomeSyncController.getInstance(mContext).getAndroidDisplayManager().showToast((String)object);
		}
	}
	
	/**
	 * From HONEYCOMB on, the holo light themed constructor is tried, and any Throwable falls back
	 * to the plain one. The dialog can be cancelled with back but not by touching outside, and
	 * cancelling sets isCancel for launchServerPage. The message is set again on every show.
	 */
	protected void showProgressDialog(){
		if(mProgressDialog == null){
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
        		try {
        			mProgressDialog = new ProgressDialog(BaseSyncActivity.this,ProgressDialog.THEME_HOLO_LIGHT);
				} catch (Throwable e) {
					mProgressDialog = new ProgressDialog(BaseSyncActivity.this);
				}
        	}else{
        		mProgressDialog = new ProgressDialog(BaseSyncActivity.this);
        	}
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setCancelable(true);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					isCancel = true;
				}
			});
		}
		mProgressDialog.setMessage(getString(R.string.contact_recycle_load_wait));
		mProgressDialog.show();
	}
	
	/**
	 * Safe to call before any dialog has been created; it does nothing then.
	 */
	protected void dismissProgressDialog(){
		if(mProgressDialog != null){
			mProgressDialog.dismiss();
		}
	}
	

	/**
	 * Built when the activity instance is constructed, so it is bound to that thread's looper;
	 * every view update in this class goes through it.
	 */
	protected Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SYNC_VIEW_ITEM:{
				// arg1: 0 sync started, 1 sync finished, anything else is a progress update
				if(msg.arg1 == 0){
					if(mProgressBar != null){
						mProgressBar.setVisibility(View.VISIBLE);
						mProgressBar.setProgress(0);
					}
					if(mSyncText != null){
						if(mCardSourceFlag){
							mSyncText.setText(getString(R.string.cancel_backup));
						} else {
							mSyncText.setText(getString(R.string.cancel_sync));
						}
					}
					if(msg.obj != null){
						String obMsg = (String)msg.obj;
						if(obMsg != null && syncContentText != null){
							syncContentText.setText(obMsg);
						}
					}
					
				}else if(msg.arg1 == 1){
					if(mProgressBar != null){
						mProgressBar.setVisibility(View.INVISIBLE);
					}
					if(mSyncText != null){
						if(mCardSourceFlag){
							mSyncText.setText(getString(R.string.immediatelybackup));
						} else {
							mSyncText.setText(getString(R.string.immediatelysync));
						}
					}
					
					if(msg.obj != null){
						String obMsg = (String)msg.obj;
						if(obMsg != null && syncContentText != null){
							syncContentText.setText(obMsg);
						}
					}
					
				}else{
					if(mProgressBar != null){
						mProgressBar.setVisibility(View.VISIBLE);
						mProgressBar.setProgress(msg.arg2);
					}
				}
				break;
			}
			// arg1 1 shows the alarm icon; any other value hides it.
			case MSG_ALARM_FLAG:{
				if(mSyncAlarm != null){
					if(msg.arg1 == 1){
						mSyncAlarm.setVisibility(View.VISIBLE);
					}else{
						mSyncAlarm.setVisibility(View.INVISIBLE);
					}
				}
				break;
			}case MSG_USER_DATA_CHANGED:{
				initUserInfo();
				break;
			}
			// Posted by onLoadDataNum, carrying the callback in obj and the preference key in the
			// bundle under "auth_key".
			case MSG_LOAD_CONTACT_NUM_AUTH:{
				if(msg.obj != null){
					SyncCallback syncCallback = (SyncCallback) msg.obj;
					String key = msg.getData().getString("auth_key");
					allowSyncDialog(syncCallback,key);
				}
				break;
			}case MSG_SHOW_TOAST:{
				if(msg.obj != null){
					String message = (String) msg.obj;
					Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
				}
				break;
			}case MSG_SHOW_PROGRESS:{
				showProgressDialog();
				break;
			}case MSG_DISMISS_PROGRESS:{
				dismissProgressDialog();
				break;
			}case MSG_LAUCHER_WEB:{
				if(msg.obj != null){
					String message = (String) msg.obj;
					HomeSyncController.getInstance(mContext).getAndroidDisplayManager().showServerPage(message);
				}
				break;
			}default:
				break;

			}
		}

	};

	/**
	 * Three outcomes. When the auth type is not 1, or the key is already stored as true,
	 * onAllowSync(true) is called at once. Otherwise a dialog asks: agree calls true and stores
	 * the key when the checkbox is ticked, so later calls skip the dialog; exit or back calls
	 * false.
	 */
	public void allowSyncDialog(final SyncCallback syncCallback, final String key) {
		userConfig = new UserConfigurePreferences(getApplicationContext(),
				"userconfig");
		AlertDialog.Builder builder = null;
		
		// auth type 1: ask the user unless the choice was remembered
		if(CDataDefine.getAuthType() == 1 ){
			if(!userConfig.getBoolean(key, false)){
			     
				// The two-argument builder constructor is missing on older platforms, so
				// NoSuchMethodError falls back to the plain builder.
				try {
					 builder = new AlertDialog.Builder(BaseSyncActivity.this,ProgressDialog.THEME_HOLO_LIGHT);
				} catch (NoSuchMethodError e) {
					 builder = new AlertDialog.Builder(BaseSyncActivity.this);
				}
				
			    View confirmView = LayoutInflater.from(mContext).inflate(R.layout.sync_base_auth_item, null);
				confirmCheckBox = (CheckBox)confirmView.findViewById(R.id.remindcheckbox);
				authTipView = (TextView)confirmView.findViewById(R.id.authtip);
				authTipView.setText(R.string.auth_sync_tip);
				
				builder.setView(confirmView);
				
				builder.setTitle(R.string.zalrelor);
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setPositiveButton(getString(R.string.agree), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						 if (confirmCheckBox.isChecked()) {
							 userConfig.putBoolean(key, true);
						    }
						     syncCallback.onAllowSync(true);
					}
				});
				builder.setNegativeButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						 syncCallback.onAllowSync(false);
					}
				});
				mContactAuthDialog = builder.create();
				mContactAuthDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						syncCallback.onAllowSync(false);
					}
				});
				// The dialog is shown only while the home sync screen is resumed; if it is not,
				// the dialog is built but not shown, and the callback is not called.
				boolean isHomeOnResume = HomeSyncController.getInstance(mContext).isHomeSyncAtvityOnResume();
				if(!mContactAuthDialog.isShowing() && isHomeOnResume){
					mContactAuthDialog.setCanceledOnTouchOutside(false);
					mContactAuthDialog.show();
				}
			   }
			else{
				syncCallback.onAllowSync(true);
			 }
		   }
		else{
			syncCallback.onAllowSync(true);
		    }
	}
	
	/**
	 * Asks the user to allow the location guard unless the choice was remembered.
	 */
	public void allowGuardDialog(final SyncCallback syncCallback, final String key){
		
		userConfig = new UserConfigurePreferences(getApplicationContext(),"userconfig");
		
		if(CDataDefine.getAuthType() == 1 ){
			
			if(!userConfig.getBoolean(key, false)){
			
			View confirmView = LayoutInflater.from(mContext).inflate(R.layout.sync_base_auth_item, null);
			confirmCheckBox = (CheckBox)confirmView.findViewById(R.id.remindcheckbox);
			authTipView = (TextView)confirmView.findViewById(R.id.authtip);
			authTipView.setText(R.string.auth_location_tip);
			
			AlertDialog.Builder alertDialog = null;
			try {
				alertDialog = new AlertDialog.Builder(BaseSyncActivity.this,
						ProgressDialog.THEME_HOLO_LIGHT);
			} catch (NoSuchMethodError e) {
				alertDialog = new AlertDialog.Builder(BaseSyncActivity.this);
			}

			alertDialog.setView(confirmView);
			
			alertDialog.setTitle(R.string.zalrelor);
			alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
			alertDialog.setPositiveButton(getString(R.string.agree), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(confirmCheckBox.isChecked()){
						userConfig.putBoolean(key, true);
					}
						syncCallback.onAllowGuard(true);
				}
			});
			alertDialog.setNegativeButton(getString(R.string.exit), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					syncCallback.onAllowGuard(false);
				}
			});
			AlertDialog confirmDialog = alertDialog.create();
			confirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					syncCallback.onAllowGuard(false);
				}
			});
			confirmDialog.setCanceledOnTouchOutside(false);
			confirmDialog.show();
		    }
			else{
				syncCallback.onAllowGuard(true);
			}
		 }
		else{
			syncCallback.onAllowGuard(true);
		}
	}
	

	/**
	 * Same remembered-choice flow as the other auth dialogs; type is passed unchanged to every
	 * onAllowRecove call, so the caller can tell which recovery was answered.
	 */
	public void allowRecoverDialog(final SyncCallback syncCallback, final int type,
			final String key) {
		
		userConfig = new UserConfigurePreferences(getApplicationContext(),"userconfig");
		
		if(CDataDefine.getAuthType() == 1 ){
			
		if (!userConfig.getBoolean(key, false)) {
			AlertDialog.Builder alertDialog = null;
			try {
				alertDialog = new AlertDialog.Builder(BaseSyncActivity.this,ProgressDialog.THEME_HOLO_LIGHT);
			}catch (NoSuchMethodError e) {
				alertDialog = new AlertDialog.Builder(BaseSyncActivity.this);
			}
			View confirmView = LayoutInflater.from(mContext).inflate(R.layout.sync_base_auth_item, null);
			confirmCheckBox = (CheckBox)confirmView.findViewById(R.id.remindcheckbox);
			authTipView = (TextView)confirmView.findViewById(R.id.authtip);
			authTipView.setText(R.string.auth_recover_tip);
			
			alertDialog.setView(confirmView);
			
			alertDialog.setTitle(R.string.zalrelor);
			alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
			alertDialog.setPositiveButton(getString(R.string.agree), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(confirmCheckBox.isChecked()){
						userConfig.putBoolean(key, true);
					}
					syncCallback.onAllowRecove(true, type);
				}
			});
			alertDialog.setNegativeButton(getString(R.string.exit), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					syncCallback.onAllowRecove(false, type);
				}
			});
			AlertDialog recoverAuthDialog = alertDialog.create();
			recoverAuthDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					syncCallback.onAllowRecove(false, type);
				}
			});
			recoverAuthDialog.setCanceledOnTouchOutside(false);
			recoverAuthDialog.show();
		  }
		else{
			syncCallback.onAllowRecove(true, type);
		  }
		}
		else{
			syncCallback.onAllowRecove(true, type);
		    }
	}
	
	/**
	 * Formats the given time as yyyy-MM-dd HH:mm.
	 */
	public String createLastSyncedString(long date){
		String last_synced;
		String synced_prefix;

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		last_synced = sdf.format(new Date(date));
		
		synced_prefix  =last_synced ;
		return synced_prefix.toString();
	}

	/**
	 * Always shows the dialog, with no remembered choice. Only contacts and calendar, matched
	 * ignoring case, get a guide message; other sources get the title alone, and a null source
	 * throws at equalsIgnoreCase. Choosing the guide reports false and then opens the help screen
	 * with extra "where" set to 1.
	 */
	public void allowContinueSyncDialog(final SyncCallback syncCallback, final String source) {

		AlertDialog.Builder alertDialog;
		try {
			alertDialog = new AlertDialog.Builder(BaseSyncActivity.this,
					ProgressDialog.THEME_HOLO_LIGHT);
		} catch (NoSuchMethodError e) {
			alertDialog = new AlertDialog.Builder(BaseSyncActivity.this);
		}

		alertDialog.setTitle(R.string.sweet_hints);
		if (source.equalsIgnoreCase("contacts")) {
			alertDialog.setMessage(R.string.contact_guid);
		
		} else if (source.equalsIgnoreCase("calendar")) {
			alertDialog.setMessage(R.string.calendar_guid);
		}
		
		alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
		alertDialog.setPositiveButton(getString(R.string.continue_sync),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						syncCallback.onContinueSync(true);
					}
				});
		alertDialog.setNegativeButton(getString(R.string.view_guid),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						syncCallback.onContinueSync(false);
						Intent intent = new Intent();
						intent.putExtra("where", 1);
						intent.setClass(BaseSyncActivity.this,
								CoolWinProblem.class);
						startActivity(intent);
					}
				});
		AlertDialog confirmDialog = alertDialog.create();
		confirmDialog.setCanceledOnTouchOutside(false);
		confirmDialog.show();
	}

	@Override
	public void onLoadDataNum(SyncCallback syncCallback,String key) {
		Message msg = mHandler.obtainMessage();
		msg.what = MSG_LOAD_CONTACT_NUM_AUTH;
		msg.obj = syncCallback;
		Bundle bundle = new Bundle();
		bundle.putString("auth_key", key);
		msg.setData(bundle);
		msg.sendToTarget();
	}
	
}
