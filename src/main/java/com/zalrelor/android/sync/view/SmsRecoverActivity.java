/*
 * Shows a screen that restores backed-up SMS messages, either all at once or filtered by count,
 * phone number, date range or folder. initData builds four clickable filter rows, registers
 * CloudSyncListener and initialises SyncAgent. When the agent reports onInit, the "sms" snapshot
 * is fetched and the total count is requested. Each filter first asks for a matching count through
 * getRecoveryNum, and onGetReveryNum starts the restore only when that count is non-zero. Listener
 * callbacks post messages to mHandler, which does all view updates. Once a restore ends, the
 * default SMS app is set back to defaultSmsPackage, and the user is sent to the system chooser if
 * that fails.
 */
package com.zalrelor.android.sync.view;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Telephony;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.coolwind.R;
import com.android.internal.telephony.SmsApplication;
import com.zalrelor.android.client.SyncAgent;
import com.zalrelor.android.client.SyncConst;
import com.zalrelor.android.client.aidl.SyncSourceSnapshot;
import com.zalrelor.android.client.sync.DefaultSyncListener;
import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.netdisk.view.CustomCheckBox;
import com.zalrelor.android.sync.view.biz.HomeActivityBiz;
import com.zalrelor.android.sync.view.biz.SyncItemViewBean;
import com.zalrelor.android.sync.view.biz.SyncItemViewHolder;

import java.lang.reflect.InvocationTargetException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SmsRecoverActivity extends SyncBaseActivity implements OnClickListener{
	private static final String TAG = "SmsRecoverActivity";
	/**
	 * Message codes for mHandler.handleMessage; each listener callback picks one of these instead
	 * of touching views itself.
	 */
	private static final int MSG_REFRESH_INIT_DATA = 0;
	private static final int MSG_SHOW_TOAST = 1;
	private static final int MSG_REFRESH_SUMMARY = 2;
	private static final int MSG_SHOW_PROGRESS_DIALOG = 3;
	private static final int	MSG_HIDE_PROGRESS_DIALOG = 4;
	private static final int	MSG_UPDATE_TOTAL_NUM = 5;
	private static final int	MSG_SHOW_DIALOG = 6;
	/**
	 * Progress area; its visibility doubles as the "restore running" flag that cancel() checks.
	 */
	View							mBackupProcessLayout;
	private ProgressBar				mBackupProgressBar;
	TextView						mTotalNumPromptTv2;
	private TextView 				mBackupDefaultSummary;
	private TextView				mSyncingSummary;
	private TextView				mProgressTv;
	/** 0、1、2、3向导图标*/
	private int[]					syncItemIconResId;
	/** 0、1、2、3*/
	private String[]				syncItemName = new String[4];
	/** 对应mSyncItemMapKeys里面的值*/
	private String[]				mSyncItemDefaultSummary;
	/** 0、1、2、3代号*/
	String[]						mSyncItemMapKeys = new String[4];
	/** 显示sms恢复item的容器*/
	private LinearLayout			mSyncItemParentLayout;
	/**
	 * One bean per filter row, built by assembleItemViewData in the order of mSyncItemMapKeys.
	 */
	private List<SyncItemViewBean> mSyncItemViewBeans;
	/** 存放SyncItemViewHolder对象*/
	private Map<String, SyncItemViewHolder> mSyncItemViewMap;
	/**
	 * Created and registered once in initData, and unregistered in onDestroy.
	 */
	private CloudSyncListener		mCloudSyncListener;
	/** 管理同步数据*/
	private HomeActivityBiz			mHomeActivityBiz;
	/** 界面底部button*/
	private Button					mBottomBarButton;
	/** 用于获取同步sourceName*/
	SyncSourceSnapshot				mSyncSourceSnapshot;
	LayoutInflater					mLayoutInflater;
	/**
	 * Phone number typed in the phone-number dialog; read back in onGetReveryNum case 4 once the
	 * count arrives.
	 */
	String					mRecoverFilterByPhoneNum;
	/**
	 * Start and end of the date-range filter as epoch-millisecond strings; they keep their
	 * previous values (null at first) if date parsing fails.
	 */
	String 					mRecoverFilterByStartTime;
	String 					mRecoverFilterByEndtime;
	/**
	 * Count typed in the count dialog; case 6 of onGetReveryNum passes this, not the returned
	 * number, to setRecoveryCondition.
	 */
	long 					mRecoverNum;
	/**
	 * Fallback that closes the screen 15 seconds after the user confirms a cancel; cancelled in
	 * onDestroy.
	 */
	private Timer 			checkTimer;
	/**
	 * Total restorable count from the condition-5 query; the bottom button passes it as the amount
	 * for a full restore.
	 */
	int 					mTotalRecoverNum;
	private View			mTotalNumPromtView;
	private TextView		mTotalNumPromptTv1;
	/**
	 * Package restored as the default SMS app after a restore; filled from the "defaultSmsPackage"
	 * intent extra in onResume.
	 */
	String 					defaultSmsPackage = "";
	/**
	 * Set when the user is sent to the default-SMS chooser; onResume checks it once on return and
	 * then clears it.
	 */
	boolean 				isreset = false;
	/**
	 * Inflates the shared backup layout, then wires the views before initData, because initData
	 * adds item rows into mSyncItemParentLayout.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.zalrelor_backup_common_activity_layout);
		initView();
		initData();
	}
	/** 初始化界面*/
	private void initView() {
		// backView and titleTextView come from SyncBaseActivity and must already exist after
		// setBaseContentView.
		backView.setOnClickListener(this);
		titleTextView.setText(getString(R.string.zalrelor_name_sms));
		mLayoutInflater = LayoutInflater.from(getApplicationContext());
		mSyncItemParentLayout = (LinearLayout)findViewById(R.id.zalrelor_sync_item_parent_layout);
		initBottomBar();
		mBackupProcessLayout = findViewById(R.id.zalrelor_backup_progress_layout);
		mBackupProcessLayout.setVisibility(View.GONE);
		mBackupProgressBar = (ProgressBar)findViewById(R.id.zalrelor_backup_syncing_progressbar);
		mProgressTv = (TextView)findViewById(R.id.zalrelor_backup_syncing_process_tv);
		mSyncingSummary = (TextView)findViewById(R.id.zalrelor_backup_syncing_summary_tv);
		mSyncingSummary.setText(getString(R.string.zalrelor_is_recovering)+getString(R.string.zalrelor_name_sms));
		mBackupDefaultSummary = (TextView)findViewById(R.id.zalrelor_backup_defalt_summary_tv);
		mBackupDefaultSummary.setVisibility(View.GONE);
		mTotalNumPromtView = findViewById(R.id.zalrelor_total_count_parent_layout);
		mTotalNumPromtView.setVisibility(View.VISIBLE);
		mTotalNumPromptTv1 = (TextView)findViewById(R.id.zalrelor_revocer_total_count_prompt1);
		mTotalNumPromptTv2 = (TextView)findViewById(R.id.zalrelor_revocer_total_count_prompt2);
		mTotalNumPromptTv1.setText(R.string.zalrelor_cloud_sms_num);
	}
	/** 初始化数据*/
	private void initData() {
		// A fresh screen must not finish on the next MSG_HIDE_PROGRESS_DIALOG.
		isCancel =false;
		// The four arrays below are parallel and indexed 0 to 3; assembleItemViewData reads index
		// i from each, so all must keep the same length as mSyncItemMapKeys.
		syncItemIconResId = new int[]{-1,-1,-1,-1};
		mSyncItemMapKeys = new String[] { "recover_by_num", "recover_by_phone_num",
				"recover_by_phone_time", "recover_by_phone_folder" };
		syncItemName = new String[]{getResources().getString(R.string.zalrelor_item_recover_by_num),
				getResources().getString(R.string.zalrelor_item_recover_by_phone_num),
				getResources().getString(R.string.zalrelor_item_recover_by_time),
				getResources().getString(R.string.zalrelor_item_recover_by_folder)
		};
		mSyncItemDefaultSummary = new String[]{"","","",""};
		mSyncItemViewBeans = new ArrayList<SyncItemViewBean>();
		mSyncItemViewMap = new HashMap<String,SyncItemViewHolder>();
		// Rows are built after the arrays are filled; they are indexed, not copied, so the order
		// of keys here is the order on screen.
		assembleItemViewData();
		for(int i = 0;i < mSyncItemViewBeans.size();i++){
			addSyncItemView(mSyncItemViewBeans.get(i));
		}
		// The listener is registered before SyncAgent.init() so that its onInit callback, which
		// loads the snapshot, is not missed.
		if(mCloudSyncListener == null){
			mCloudSyncListener = new CloudSyncListener();
			mCloudSyncListener.register();

		}
		if(mHomeActivityBiz == null){
			mHomeActivityBiz = new HomeActivityBiz(getApplicationContext());
		}
		// Everything that needs mSyncSourceSnapshot waits for CloudSyncListener.onInit; until then
		// clicks return early.
		SyncAgent.getInstance(getApplicationContext()).init();
	}
	/**
	 * 添加恢复item
	 * @param bean
	 */
	public void addSyncItemView(SyncItemViewBean bean){
		// Inflates one row, hides its icon, checkbox and summary so only the name shows, and
		// stores the holder under the bean's key.
		if(bean != null){
			SyncItemViewHolder holder = new SyncItemViewHolder();
			View itemView = mLayoutInflater.inflate(R.layout.zalrelor_sync_item_view_layout, null);
			holder.itemSortParentView = itemView.findViewById(R.id.zalrelor_sync_item_sort_layout);
			holder.itemSortTextView = (TextView)itemView.findViewById(R.id.zalrelor_sync_item_sort_text);
			holder.sysncItemDriverIv = (ImageView)itemView.findViewById(R.id.zalrelor_coolsync_item_driver_line);
			holder.syncItemIconIv = (ImageView)itemView.findViewById(R.id.zalrelor_sync_item_icon_iv);
			holder.syncItemNameTv = (TextView)itemView.findViewById(R.id.zalrelor_sync_item_name_tv);
			holder.syncItemSummaryTv = (TextView)itemView.findViewById(R.id.zalrelor_sync_item_summary_tv);
			holder.syncItemProgressBar = (ProgressBar)itemView.findViewById(R.id.zalrelor_sync_item_progressbar);
			holder.autoSyncEnableCb = (CustomCheckBox)itemView.findViewById(R.id.zalrelor_sync_item_auto_on_off);
			holder.syncItemIconIv.setVisibility(View.GONE);
			View smsPromptView = itemView.findViewById(R.id.zalrelor_sync_contact_prompt_layout);
			// The prompt layout's left margin is zeroed because the icon next to it is hidden; the
			// cast assumes the parent is a RelativeLayout.
			RelativeLayout.LayoutParams itemLayoutParams = (RelativeLayout.LayoutParams)smsPromptView.getLayoutParams();
			itemLayoutParams.leftMargin = 0;
			smsPromptView.setLayoutParams(itemLayoutParams);
			String itemName = bean.getSyncItemName();
			holder.autoSyncEnableCb.setVisibility(View.GONE);
			holder.syncItemNameTv.setText(bean.getSyncItemShownName());
			holder.syncItemSummaryTv.setVisibility(View.GONE);
			// The click handler is keyed by the bean's internal name, not its display text, so the
			// dispatch in setItemViewClickListener matches mSyncItemMapKeys.
			setItemViewClickListener(itemView,itemName);
			mSyncItemParentLayout.addView(itemView);
			// A repeated key would replace the earlier holder in the map, but both rows would stay
			// on screen.
			mSyncItemViewMap.put(bean.getSyncItemName(), holder);
		}
	}
	/** 组装恢复item数据*/
	private void assembleItemViewData(){
		SyncItemViewBean bean = null;
		// i runs over mSyncItemMapKeys; with four keys this makes beans 0 to 3.
		for(int i = 0;i < mSyncItemMapKeys.length;i++){
			bean = new SyncItemViewBean();
			bean.setIconResId(syncItemIconResId[i]);
			bean.setSyncItemName(mSyncItemMapKeys[i]);
			bean.setSyncItemShownName(syncItemName[i]);
			bean.setItemDefualtSummary(mSyncItemDefaultSummary[i]);
			mSyncItemViewBeans.add(bean);
		}
	}
	/** 初始化底部button*/
	private void initBottomBar(){
		mBottomBarButton = new Button(this);
		mBottomBarButton.setText(getString(R.string.zalrelor_revocer_all));
		setBottomBarButton(mBottomBarButton);
		// One button serves two purposes: it cancels a running restore, or it starts a full
		// restore (condition 5) using mTotalRecoverNum.
		mBottomBarButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Ignored until onInit has supplied the snapshot.
				if(mSyncSourceSnapshot == null){
					return;
				}
				if(SyncAgent.getInstance(getApplicationContext()).isSynchronizing(mSyncSourceSnapshot.getSourceName())){
					SyncAgent.getInstance(getApplicationContext()).cancel(mSyncSourceSnapshot.getSourceName());
				}else{
					// With mTotalRecoverNum still 0, because the total query has not answered or
					// failed, a full restore is requested for 0 items.
					SyncAgent.getInstance(getApplicationContext()).setRecoveryCondition(mSyncSourceSnapshot.getSourceName(),
							5, mTotalRecoverNum, "", "");
					SyncAgent.getInstance(getApplicationContext()).synchronize(mSyncSourceSnapshot.getSourceName(), 1, 2, 0);
				}
			}
		});
	}
	/**
	 * 初始化,进入该页面时，获取可恢复总数，如果正在同步则显示同步进度
	 */
	public void refreshInitView(){
		// The count arrives later in onGetReveryNum case 5, which fills the total prompt; this
		// call only sends the request.
		SyncAgent.getInstance(getApplicationContext()).getRecoveryNum(mSyncSourceSnapshot.getSourceName(), 5, "", "");
		// If the agent is already restoring when the screen opens, the progress area and a cancel
		// button are shown right away.
		if(SyncAgent.getInstance(getApplicationContext()).isSynchronizing(mSyncSourceSnapshot.getSourceName())){
			mBackupProcessLayout.setVisibility(View.VISIBLE);
			mBackupDefaultSummary.setVisibility(View.GONE);
			mBottomBarButton.setText(getString(R.string.zalrelor_cancel));
		}else{
			mBackupProcessLayout.setVisibility(View.GONE);
			mBackupDefaultSummary.setVisibility(View.GONE);
			mBottomBarButton.setText(getString(R.string.zalrelor_revocer_all));
		}
	}
	/**
	 * 刷新同步过程和进度
	 * @param bundle
	 */
	public void refreshSummaryView(Bundle bundle){
		if(bundle != null){
			// The bundle comes from the listener: onBeginSync and onProgress set isSyncing true,
			// onEndSync and onError set it false.
			boolean isSyncing = bundle.getBoolean("isSyncing");
			if(isSyncing){
				mBackupProcessLayout.setVisibility(View.VISIBLE);
				mBackupDefaultSummary.setVisibility(View.GONE);
				// onProgress supplies "progress" as a long; onBeginSync does not, so it reads as
				// 0. For example, 37 sets the bar to 37 and the text to "37%", while 0 leaves the
				// bar as it was but still shows "0%".
				int num = (int)bundle.getLong("progress",0);
				if(num > 0){
					mBackupProgressBar.setProgress(num);
				}
				mProgressTv.setText(num + "%");
				mBottomBarButton.setText(getString(R.string.zalrelor_cancel));
			}else{
				mBackupProcessLayout.setVisibility(View.GONE);
				mBackupDefaultSummary.setVisibility(View.GONE);
				// The summary text is updated, but the view stays hidden in both branches.
				mBackupDefaultSummary.setText(bundle.getString("summary"));
				mBottomBarButton.setText(getString(R.string.zalrelor_revocer_all));
			}
		}
	}
	/**
	 * 设置恢复item的点击事件
	 * @param view
	 * @param itemName
	 */
	private void setItemViewClickListener(View view,final String itemName){
		if(view != null){
			view.setOnClickListener(new OnClickListener() {
				@TargetApi(Build.VERSION_CODES.KITKAT)
				@Override
				public void onClick(View view) {
					// Rejects clicks while the snapshot is missing, while this restore runs, or
					// while getSyncingName reports another source busy; otherwise it opens the
					// dialog for the clicked row.
					if(mSyncSourceSnapshot == null){
						return;
					}
					if(SyncAgent.getInstance(getApplicationContext()).isSynchronizing(mSyncSourceSnapshot.getSourceName())){
						Message msg  = mHandler.obtainMessage();
						msg.obj = getString(R.string.zalrelor_is_recovering)+getString(R.string.zalrelor_common_progress_dialog_summary_wait);
						msg.what = MSG_SHOW_TOAST;
						msg.sendToTarget();
					}else{
						// A non-empty name from the base class means another sync is active; its
						// getSyncingDes text is toasted instead of opening a dialog.
						String otherSyName = getSyncingName();
						if(!"".equals(otherSyName)){
							Message msg  = mHandler.obtainMessage();
							msg.obj = getSyncingDes(otherSyName);
							msg.what = MSG_SHOW_TOAST;
							msg.sendToTarget();
						}else{
							// Each filter only asks for a count here; the restore itself starts in
							// onGetReveryNum once the count is known, under the same condition
							// code.
							if(mSyncItemMapKeys[0].equals(itemName)){
								showNumSetDialog(new DialogProcessCallBack() {

									@Override
									public void onEnsure(String num) {
										// Long.parseLong throws on non-numeric text; nothing here
										// catches it.
										mRecoverNum = Long.parseLong(num);
										SyncAgent.getInstance(getApplicationContext()).getRecoveryNum(mSyncSourceSnapshot.getSourceName(), 6, "", "");
									}

								});
							}else if(mSyncItemMapKeys[1].equals(itemName)){//根据手机号恢复
								// Condition 4 is asked with the number as the filter; case 4 then
								// reuses mRecoverFilterByPhoneNum for the restore.
								showPhoneNumSetDialog(new DialogProcessCallBack() {
									@Override
									public void onEnsure(String phoneNum) {
										mRecoverFilterByPhoneNum = phoneNum;
										SyncAgent.getInstance(getApplicationContext()).getRecoveryNum(mSyncSourceSnapshot.getSourceName(), 4, phoneNum, "");
									}

								});
							}else if(mSyncItemMapKeys[2].equals(itemName)){//根据时间段恢复
								// Dates arrive as "yyyy-MM-dd" text and become an inclusive
								// millisecond range for condition 0.
								showDateSetDialog(new DialogProcessCallBack() {

									@Override
									public void onEnsure(String startDate,String endDate) {
										try {
											SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
											// Parsing with no time gives local midnight at the
											// start of the start day.
											Date sDate = sdf.parse(startDate);
											//结束时间取结束日期次日零点前一秒
											int year = 2014;
											int month = 12;
											int day = 1;
											// Without exactly three parts, the fixed fallback
											// values below are used as the end day.
											String[] split = endDate.split("-");
											if(split.length == 3){
												year = Integer.parseInt(split[0]);
												month = Integer.parseInt(split[1]);
												day = Integer.parseInt(split[2]);
											}
											// Calendar.MONTH is zero-based, hence month-1; adding
											// one day moves to the day after the chosen end day
											// and rolls over months and years.
											Calendar cal = Calendar.getInstance(Locale.CHINA);
											cal.set(Calendar.YEAR, year);
											cal.set(Calendar.MONTH, month-1);
											cal.set(Calendar.DAY_OF_MONTH, day);
											cal.add(Calendar.DAY_OF_MONTH, 1);
											// Formatting and parsing again drops the time of day
											// that Calendar.getInstance carried, leaving midnight
											// of the next day.
											Date ladt = sdf.parse(sdf.format(cal.getTime()));
											mRecoverFilterByStartTime =  Long.toString(sDate.getTime());
											// Subtracting 1000 ms makes the end 23:59:59 on the
											// chosen end day; for an end day D, the range ends at
											// midnight of D+1 minus one second.
											mRecoverFilterByEndtime = Long.toString(ladt.getTime()-1000);
										} catch (ParseException e) {
											Log.error(TAG, "setItemViewClickListener ParseException :", e);
										} catch (Exception e) {
											Log.error(TAG, "setItemViewClickListener Exception :", e);
										}
										// Runs even after a parse error, so the query then uses
										// whatever range was stored before.
										SyncAgent.getInstance(getApplicationContext()).getRecoveryNum(mSyncSourceSnapshot.getSourceName(), 0,
												mRecoverFilterByStartTime, mRecoverFilterByEndtime);
									}

								});
							}else if(mSyncItemMapKeys[3].equals(itemName)){//根据分类恢复
								showFolderSetDialog(new DialogProcessCallBack() {

									@Override
									public void onEnsure(int irecoveryId) {
										// The folder choice maps to a different condition code: 1
										// queries 2, 2 queries 1 and 3 queries 3, matching the
										// inbox, sent and draft cases in onGetReveryNum. Any other
										// id does nothing.
										switch (irecoveryId) {
										case 1://received
											SyncAgent.getInstance(getApplicationContext()).getRecoveryNum(mSyncSourceSnapshot.getSourceName(), 2, "", "");
											break;
										case 2://sended
											SyncAgent.getInstance(getApplicationContext()).getRecoveryNum(mSyncSourceSnapshot.getSourceName(), 1, "", "");
											break;
										case 3://draft
											SyncAgent.getInstance(getApplicationContext()).getRecoveryNum(mSyncSourceSnapshot.getSourceName(), 3, "", "");
											break;


										default:
											break;
										}

									}

								});

							}
						}
					}
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops queued messages so that pending toasts or view updates do not run against a
		// destroyed activity.
		mHandler.removeCallbacksAndMessages(null);
		if (mCloudSyncListener != null) {
			mCloudSyncListener.unRegister();
		}
		stopTimer();

	}

	@Override
	public void onClick(View v) {
		// Only the title's left image is handled; it behaves the same as the back key.
		if (v.getId() == R.id.zalrelor_common_title_left_img) {
			cancel();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and routed through cancel(), so a running restore asks for confirmation
		// before the screen closes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			cancel();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

/** 取消恢复*/
	private void cancel(){
		// The progress area's visibility is the only test for a running restore here.
		if(mBackupProcessLayout.getVisibility() == View.VISIBLE){
			showCommonDialog(getString(R.string.zalrelor_recovering),getString(R.string.zalrelor_recovery_cancel),
					getString(R.string.zalrelor_dialog_confirm), getString(R.string.zalrelor_dialog_cancel), new DialogProcessCallBack() {

				@Override
				public void onEnsure() {
				
					// Checked again because the restore may have ended while the dialog was open;
					// in that case the screen just closes.
					if(mBackupProcessLayout.getVisibility() == View.VISIBLE){
						isCancel = true;
						// isCancel makes the next MSG_HIDE_PROGRESS_DIALOG close the screen; the
						// timer closes it after 15 seconds if that message never comes.
						startTimer();
						showNoButtonProgressDialog(getString(R.string.zalrelor_phone_setting_cancel_recover), false);
					
						// The source is given as the literal "sms", not taken from the snapshot as
						// elsewhere.
						SyncAgent.getInstance(getApplicationContext()).cancel("sms"); 
					}else{
						finish();
					}
				}

				@Override
				public void onCancel() {}

			});
		}else{
			finish();
		}
	}
	/**
	 * Each call makes a new Timer and overwrites checkTimer, so stopTimer only cancels the most
	 * recent one.
	 */
	final void startTimer(){
		checkTimer = new Timer();
		// run() executes on the Timer's own thread, not through mHandler.
		checkTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				hideProgressDialog();
				SmsRecoverActivity.this.finish();
			}
		}, 15000);
	}	
	private void stopTimer(){
		// Null before any cancel was confirmed.
		if(checkTimer != null){
			checkTimer.cancel();
		}
	}
	boolean isCancel;
	private void changeSMSMode(Context context) {
		AppOpsManager manager = (AppOpsManager) context
				.getSystemService(Context.APP_OPS_SERVICE);
		try {
			ApplicationInfo applicationInfo = this.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_ACTIVITIES);
			// 反射调用setMode(op, uid, packageName, mode)，将操作15设为允许
			AppOpsManager.class.getDeclaredMethod("setMode", int.class,
					int.class, String.class, int.class).invoke(manager, 15, applicationInfo.uid,
							context.getPackageName(), AppOpsManager.MODE_ALLOWED);
		} catch (SecurityException e) {
			Log.error(TAG, "changeSMSMode", e);
		} catch (NoSuchMethodException e) {
			Log.error(TAG, "changeSMSMode", e);
		} catch (IllegalAccessException e) {
			Log.error(TAG, "changeSMSMode", e);
		} catch (IllegalArgumentException e) {
			Log.error(TAG, "changeSMSMode", e);
		} catch (InvocationTargetException e) {
			Log.error(TAG, "changeSMSMode", e);
		} catch (NameNotFoundException e) {
			Log.error(TAG, "changeSMSMode", e);
		}
	}
	/**
	 * Receives SyncAgent callbacks and turns them into mHandler messages; restore events act only
	 * when businessType is 2, while onInit and onGetReveryNum do not check it.
	 */
	class CloudSyncListener extends DefaultSyncListener{

		@Override
		public void onBeginSync(int businessType, String source) {
			// Marks the restore as started; the bundle carries no "progress", so
			// refreshSummaryView shows 0%.
			if(businessType == 2){
				Message msg = mHandler.obtainMessage();
				Bundle bundle = new Bundle();
				bundle.putBoolean("isSyncing", true);
				bundle.putString("summary", mHomeActivityBiz.getResultSummary(source,
						System.currentTimeMillis(), SyncConst.RESULT_RUNNING, false)+" 0%");
				bundle.putString("syncName", source);
				msg.setData(bundle);
				msg.what = MSG_REFRESH_SUMMARY;
				msg.sendToTarget();
			}
		}
		@Override
		public void onEndSync(int businessType, String source, int status,
				String summary, long progress) {
			if(businessType == 2){
				Message msg = mHandler.obtainMessage();
				Bundle bundle = new Bundle();
				bundle.putBoolean("isSyncing", false);
				bundle.putString("summary", mHomeActivityBiz.getResultSummary(source,
						progress, status, false));
				bundle.putString("syncName", source);
				msg.setData(bundle);
				msg.what = MSG_REFRESH_SUMMARY;
				msg.sendToTarget();
				// Three messages are queued in order: the summary refresh, hiding the dialog
				// (which also finishes the screen after a confirmed cancel), then a toast chosen
				// by status.
				msg = mHandler.obtainMessage();
				msg.what = MSG_HIDE_PROGRESS_DIALOG;
				msg.sendToTarget();
				// Only RESULT_SUCCESS and RESULT_CANCELED get their own toast; every other status
				// is reported as a failure.
				if (status == SyncConst.RESULT_SUCCESS) {
					msg = mHandler.obtainMessage();
					msg.obj = getString(R.string.zalrelor_phone_setting_recover_success);
					msg.what = MSG_SHOW_TOAST;
					msg.sendToTarget();
				} else if(status == SyncConst.RESULT_CANCELED){
					msg = mHandler.obtainMessage();
					msg.obj = getString(R.string.zalrelor_phone_setting_recover_cancel);
					msg.what = MSG_SHOW_TOAST;
					msg.sendToTarget();
				}else {
					msg = mHandler.obtainMessage();
					msg.obj = getString(R.string.zalrelor_phone_setting_recover_failed);
					msg.what = MSG_SHOW_TOAST;
					msg.sendToTarget();
				}
				// Runs for every final status, including cancel; if setting defaultSmsPackage as
				// default throws, MSG_SHOW_DIALOG asks the user to restore it through the system
				// chooser.
				try {
					SmsApplication.setDefaultApplication(defaultSmsPackage, mContext);
				} catch(Exception ex) {
					Log.error(TAG, "begin recover sms setDefaultApplication error", ex);
					msg = mHandler.obtainMessage();
					msg.what = MSG_SHOW_DIALOG;
					msg.sendToTarget();
				}
			}
		}
		@Override
		public void onError(int businessType, String source,
				int status, String summary) {
			// Same as the end path, but without the default-SMS reset; the time passed to
			// getResultSummary is the current time, not a progress value.
			if(businessType == 2){
				Message msg = mHandler.obtainMessage();
				Bundle bundle = new Bundle();
				bundle.putBoolean("isSyncing", false);
				bundle.putString("summary", mHomeActivityBiz.getResultSummary(source,
						System.currentTimeMillis(),status, false));
				bundle.putString("syncName", source);
				msg.setData(bundle);
				msg.what = MSG_REFRESH_SUMMARY;
				msg.sendToTarget();
				msg = mHandler.obtainMessage();
				msg.what = MSG_HIDE_PROGRESS_DIALOG;
				msg.sendToTarget();
				msg = mHandler.obtainMessage();
				msg.obj = getString(R.string.zalrelor_phone_setting_recover_failed);
				msg.what = MSG_SHOW_TOAST;
				msg.sendToTarget();
			}
		}
		@Override
		public void onInit(int businessType, String source) {
			try{
				// The snapshot is looked up for the fixed name "sms"; every later call uses its
				// getSourceName().
				mSyncSourceSnapshot = SyncAgent.getInstance(getApplicationContext()).getSyncSourceSnapshot("sms");
				// Only a non-null snapshot triggers refreshInitView, since that method
				// dereferences it.
				if(mSyncSourceSnapshot != null){
					Message msg = mHandler.obtainMessage();
					msg.what = MSG_REFRESH_INIT_DATA;
					msg.sendToTarget();
				}else{
					Log.error(TAG, "getSyncSourceSnapshot mSyncSourceSnapshot is null");
				}
			}catch(Exception e){
				Log.error(TAG, "getSyncSourceSnapshot exception: ", e);
			}
		}
		@Override
		public void onProgress(int businessType, String source,
				String summary, long progress) {
			if(businessType == 2){
				Message msg = mHandler.obtainMessage();
				Bundle bundle = new Bundle();
				bundle.putBoolean("isSyncing", true);
				bundle.putString("syncName", source);
				// This is the only callback that sets "progress", which refreshSummaryView casts
				// to int.
				bundle.putLong("progress", progress);
				msg.setData(bundle);
				msg.what = MSG_REFRESH_SUMMARY;
				msg.sendToTarget();
			}
		}
		@Override
		public void onGetReveryNum(int ibusiness, String source, int status,
				int number) {
				Log.info(TAG,"onGetReveryNum subBusiness = "+ ibusiness+ "source = "+source+ " result = "+status
							+" num ="+number);
				// Each case answers one earlier getRecoveryNum request by its condition code.
				// Every case needs status RESULT_SUCCESS and source "sms"; otherwise every case
				// except 5 toasts a failure. A count of 0 toasts "no data"; any other count is
				// passed back to setRecoveryCondition, and synchronize starts the restore.
				switch (ibusiness) {
				// The total is only stored and displayed here; a failure leaves mTotalRecoverNum
				// as it was and shows nothing.
				case 5://全部
					if(status == SyncConst.RESULT_SUCCESS && source.equals("sms")){
						mTotalRecoverNum = number;
						Message msg = mHandler.obtainMessage();
						msg.what = MSG_UPDATE_TOTAL_NUM;
						msg.obj =number+getString(R.string.zalrelor_item);
						msg.sendToTarget();
					}
					break;
				// Here the amount restored is the user's mRecoverNum; a user entry of 0 counts as
				// "no data", just like a returned 0.
				case 6://按条数
					if(status == SyncConst.RESULT_SUCCESS && source.equals("sms")){
						if(mRecoverNum == 0 || number == 0){
							Message  msg = mHandler.obtainMessage();
							msg.obj = getString(R.string.zalrelor_no_data_to_recovery);
							msg.what = MSG_SHOW_TOAST;
							msg.sendToTarget();
						}else{
							SyncAgent.getInstance(getApplicationContext()).setRecoveryCondition(mSyncSourceSnapshot.getSourceName(),
									6, mRecoverNum, "", "");
							SyncAgent.getInstance(getApplicationContext()).synchronize(mSyncSourceSnapshot.getSourceName(), 1, 2, 0);
						}
					}else{
						Log.error(TAG, "onGetReveryNum , source "+source+ " result "+status);
						Message  msg = mHandler.obtainMessage();
						msg.obj = getString(R.string.zalrelor_phone_setting_recover_failed);
						msg.what = MSG_SHOW_TOAST;
						msg.sendToTarget();
					}
					break;
				case 4://按手机号
					if(status == SyncConst.RESULT_SUCCESS && source.equals("sms")){
						if(number == 0){
							Message  msg = mHandler.obtainMessage();
							msg.obj = getString(R.string.zalrelor_no_data_to_recovery);
							msg.what = MSG_SHOW_TOAST;
							msg.sendToTarget();
						}else{
							// The returned count is the amount, and the phone number saved by the
							// dialog is the filter.
							SyncAgent.getInstance(getApplicationContext()).setRecoveryCondition(mSyncSourceSnapshot.getSourceName(),
									4, number, mRecoverFilterByPhoneNum, "");
							SyncAgent.getInstance(getApplicationContext()).synchronize(mSyncSourceSnapshot.getSourceName(), 1, 2, 0);
						}
					}else{
						Log.error(TAG, "onGetReveryNum , source "+source+ " result "+status);
						Message  msg = mHandler.obtainMessage();
						msg.obj = getString(R.string.zalrelor_phone_setting_recover_failed);
						msg.what = MSG_SHOW_TOAST;
						msg.sendToTarget();
					}
					break;
				// Uses the range fields set in the date dialog; the count must be non-zero before
				// the same range is sent to setRecoveryCondition.
				case 0://按时间段
					
					if(status == SyncConst.RESULT_SUCCESS && source.equals("sms")){
						if(number == 0){
							Message  msg = mHandler.obtainMessage();
							msg.obj = getString(R.string.zalrelor_no_data_to_recovery);
							msg.what = MSG_SHOW_TOAST;
							msg.sendToTarget();
						}else{
							SyncAgent.getInstance(getApplicationContext()).setRecoveryCondition(mSyncSourceSnapshot.getSourceName(),
									0, number, mRecoverFilterByStartTime, mRecoverFilterByEndtime);
							SyncAgent.getInstance(getApplicationContext()).synchronize(mSyncSourceSnapshot.getSourceName(), 1, 2, 0);
						}
					}else{
						Log.error(TAG, "onGetReveryNum , source "+source+ " result "+status);
						Message  msg = mHandler.obtainMessage();
						msg.obj = getString(R.string.zalrelor_phone_setting_recover_failed);
						msg.what = MSG_SHOW_TOAST;
						msg.sendToTarget();
					}
					break;
				// Cases 2, 1 and 3 are the folder filters; they differ only in the code passed on,
				// with no extra filter text.
				case 2://收件箱
					if(status == SyncConst.RESULT_SUCCESS && source.equals("sms")){
						if(number == 0){
							Message  msg = mHandler.obtainMessage();
							msg.obj = getString(R.string.zalrelor_no_data_to_recovery);
							msg.what = MSG_SHOW_TOAST;
							msg.sendToTarget();
						}else{
							SyncAgent.getInstance(getApplicationContext()).setRecoveryCondition(mSyncSourceSnapshot.getSourceName(),
									2, number, "", "");
							SyncAgent.getInstance(getApplicationContext()).synchronize(mSyncSourceSnapshot.getSourceName(), 1, 2, 0);
						}
					}else{
						Log.error(TAG, "onGetReveryNum , source "+source+ " result "+status);
						Message  msg = mHandler.obtainMessage();
						msg.obj = getString(R.string.zalrelor_phone_setting_recover_failed);
						msg.what = MSG_SHOW_TOAST;
						msg.sendToTarget();
					}
					break;
				case 1://已发送
					if(status == SyncConst.RESULT_SUCCESS && source.equals("sms")){
						if(number == 0){
							Message  msg = mHandler.obtainMessage();
							msg.obj = getString(R.string.zalrelor_no_data_to_recovery);
							msg.what = MSG_SHOW_TOAST;
							msg.sendToTarget();
						}else{
							SyncAgent.getInstance(getApplicationContext()).setRecoveryCondition(mSyncSourceSnapshot.getSourceName(),
									1, number, "", "");
							SyncAgent.getInstance(getApplicationContext()).synchronize(mSyncSourceSnapshot.getSourceName(), 1, 2, 0);
						}						
					}else{
						Log.error(TAG, "onGetReveryNum , source "+source+ " result "+status);
						Message  msg = mHandler.obtainMessage();
						msg.obj = getString(R.string.zalrelor_phone_setting_recover_failed);
						msg.what = MSG_SHOW_TOAST;
						msg.sendToTarget();
					}
					break;
				case 3://草稿箱
					if(status == SyncConst.RESULT_SUCCESS && source.equals("sms")){
						if(number == 0){
							Message  msg = mHandler.obtainMessage();
							msg.obj = getString(R.string.zalrelor_no_data_to_recovery);
							msg.what = MSG_SHOW_TOAST;
							msg.sendToTarget();
						}else{
							SyncAgent.getInstance(getApplicationContext()).setRecoveryCondition(mSyncSourceSnapshot.getSourceName(),
									3, number, "", "");
							SyncAgent.getInstance(getApplicationContext()).synchronize(mSyncSourceSnapshot.getSourceName(), 1, 2, 0);
						}						
					}else{
						Log.error(TAG, "onGetReveryNum , source "+source+ " result "+status);
						Message  msg = mHandler.obtainMessage();
						msg.obj = getString(R.string.zalrelor_phone_setting_recover_failed);
						msg.what = MSG_SHOW_TOAST;
						msg.sendToTarget();
					}
					break;
				default:
					break;

				}
		}
	}
	/**
	 * Created with the activity, so handleMessage runs on the thread that built it; every view
	 * change from the listener goes through here.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg){
			Bundle bundle = msg.getData();
			switch (msg.what) {
			case MSG_REFRESH_INIT_DATA:
				refreshInitView();
				break;
			case MSG_SHOW_TOAST:
				Toast.makeText(getApplicationContext(), (String)msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case MSG_REFRESH_SUMMARY:
				refreshSummaryView(bundle);
				break;
			case MSG_SHOW_PROGRESS_DIALOG:
				showProgressDialog((String)msg.obj,null);
				break;
			case MSG_HIDE_PROGRESS_DIALOG:
				hideProgressDialog();
				// After a confirmed cancel, the end of the restore closes the screen before the
				// 15-second timer would.
				if(isCancel){
					finish();
				}
				break;
			case MSG_UPDATE_TOTAL_NUM:
				mTotalNumPromptTv2.setText((String)msg.obj);
				break;
			// Sent only when resetting the default SMS app failed at the end of a restore.
			case MSG_SHOW_DIALOG:
				String title = getString(R.string.zalrelor_permission_setting);
				String msg1 = getString(R.string.zalrelor_permission_recover);
				String neutralMsg =getString(R.string.zalrelor_immediate_recover_authority);
				showCommonDialogOneButton(title, msg1, neutralMsg, new DialogProcessCallBack() {
					@Override
					public void onEnsure() {
						// isreset makes onResume check the default SMS app once the user returns
						// from the chooser.
						SmsRecoverActivity.this.isreset = true;			
						// Starts the system default-SMS chooser, suggesting defaultSmsPackage;
						// NEW_TASK is set on the flags.
						Intent intent=new Intent("android.provider.Telephony.ACTION_CHANGE_DEFAULT");
						intent.putExtra("package", defaultSmsPackage);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
				});
				
			}
		}
	};
		/**
		 * Reloads defaultSmsPackage from the launch intent; after a chooser visit (isreset),
		 * either tells the user to try again or disables SyncSmsNewActivity.
		 */
		@Override
		public void onResume() {
			super.onResume();
			Intent intent1 = getIntent();
			// An empty or missing extra keeps the previous value, which starts as "".
			if(!TextUtils.isEmpty(intent1.getStringExtra("defaultSmsPackage"))){
				defaultSmsPackage = intent1.getStringExtra("defaultSmsPackage");			
			}
			// The chooser was left without choosing defaultSmsPackage, so only a message is shown;
			// isreset is cleared so the message appears once.
			if(isreset && !Telephony.Sms.getDefaultSmsPackage(mContext).equals(defaultSmsPackage)) {
				showCommonDialogOneButton(getString(R.string.zalrelor_sweet), getString(R.string.zalrelor_permission_try),getString(R.string.zalrelor_ensure), new DialogProcessCallBack() {
					
					@Override
					public void onEnsure() {		
						
					}
				});
				this.isreset = false;
			}else if(isreset && Telephony.Sms.getDefaultSmsPackage(mContext).equals(defaultSmsPackage)) {
				ComponentName componentName = new ComponentName(mContext, SyncSmsNewActivity.class);
				PackageManager manager = mContext.getPackageManager();
				ActivityInfo activityInfo = getActivityInfo(componentName);
				if (activityInfo != null) {
					manager.setComponentEnabledSetting(componentName,
							PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
							PackageManager.DONT_KILL_APP);
				}
				this.isreset = false;
			}

		}
	/**
	 * Returns the component's ActivityInfo, or null when the lookup throws for any reason, such as
	 * the component not being found.
	 */
	private ActivityInfo getActivityInfo(ComponentName componentName) {
        PackageManager binder = getPackageManager();
        ActivityInfo activityInfo = null;
        try {
            activityInfo = binder.getActivityInfo(componentName, PackageManager.GET_META_DATA);
        } catch (Exception e) {
           
        }
        return activityInfo;
    }

}
