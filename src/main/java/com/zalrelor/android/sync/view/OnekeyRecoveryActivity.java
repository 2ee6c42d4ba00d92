/*
 * Lets the user pick which kinds of data to restore from the cloud and runs those restores with
 * per-item progress. The candidate items are contacts, calendar, notes, bookmarks, quick dial, SMS
 * and call records, filtered by device type, SDK level and installed packages. After a password
 * check, startSync hands each checked item to SyncAgent or QuickDialProcess; SMS and call records
 * first ask for a recovery count and are started from onGetReveryNum. CloudSyncListener callbacks
 * post bundles to mHandler, whose refreshSummary updates the rows; a row's checkbox stays checked
 * until its restore ends, so zero checked items means the whole run is over. Cancel confirms with
 * a dialog, stops the checked items and closes the screen once they finish or 30 seconds pass.
 */
package com.zalrelor.android.sync.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.coolwind.R;
import com.gallavio.sync.SyncListener;
import com.zalrelor.android.client.SyncAgent;
import com.zalrelor.android.client.sync.DefaultSyncListener;
import com.zalrelor.android.client.sync.QuickDialProcess;
import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.common.utils.DeviceInfoUtil;
import com.zalrelor.android.dao.configration.DbUtil;
import com.zalrelor.android.netdisk.view.CustomCheckBox;
import com.zalrelor.android.sync.view.biz.HomeActivityBiz;
import com.zalrelor.android.sync.view.biz.SyncItemViewBean;
import com.zalrelor.android.sync.view.component.PartialScrollView;
import com.gallavio.sync.phonesetting.controller.PhoneSettingController;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class OnekeyRecoveryActivity extends SyncBaseActivity  implements
 PartialScrollView.IPartialScrollViewAdapter{
	private final static String TAG = "OnekeyRecoveryActivity";
	/**
	 * Message codes for mHandler: a row refresh carries its data in a Bundle, while a toast
	 * carries its text in msg.obj.
	 */
	private final int MSG_REFRESH_SUMMARY = 0;
	private final int MSG_SHOW_TOAST = 1;
	/**
	 * Time-window codes stored in mSmsTimeFlag and mCrecordTimeFlag and turned into a start time
	 * by getStartTime.
	 */
	private final int WEEK_1 = 0;
	private final int MONTH_1 = 1;
	private final int MONTH_3 = 2;
	LayoutInflater mLayoutInflater;
	/**
	 * Display names, kept parallel to mSyncItemMapKeys: assembleItemViewData pairs them by index,
	 * so any removal must happen in both lists.
	 */
	List<String> syncItemName = new ArrayList<String>();

	private List<String> mSyncItemMapKeys = new ArrayList<String>();
	private List<SyncItemViewBean> mSyncItemViewBeans = new ArrayList<SyncItemViewBean>();
	/**
	 * Row views keyed by item key ("sms", "contacts", ...). The listener's source names are looked
	 * up here, and every selection count walks this map.
	 */
	Map<String, ViewHolder> mSyncItemViewMap = new HashMap<String, ViewHolder>();
	private boolean isInitilized = false;
	private LinearLayout mSyncItemParentLayout;
	private ScrollView mScrollview;
	Button mBottomRecovery;
	Button mBottomCancle;
	RelativeLayout mRightView;
	ImageView mAllImage;
	TextView mAllText;
	private CloudSyncListener mCloudSyncListener;
	/**
	 * Both default to 0 (WEEK_1), matching the week button each radio group checks when its row is
	 * built.
	 */
	int mSmsTimeFlag = 0;
	int mCrecordTimeFlag = 0;
	/**
	 * Cleared by any failure, error or stopSync; refreshSummary shows the success toast only if it
	 * is still true when the run ends.
	 */
	private boolean mIsSucess = true;
	private RadioGroup mSmsRadioGroup;
	private RadioGroup mCrecordRadioGroup;

	/**
	 * Created with the no-argument constructor while the activity is built, so it is bound to that
	 * thread's looper, the main thread; listener callbacks use it to get UI work onto that thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REFRESH_SUMMARY: {
				// Missing keys fall back to Bundle defaults: "summary" null, "progress" 0 and
				// "isSyncing" false.
				Bundle data = msg.getData();
				String syncName = data.getString("syncName");
				String summary = data.getString("summary");
				long progress = data.getLong("progress");
				boolean isSyncing = data.getBoolean("isSyncing");
				refreshSummary(syncName, summary, isSyncing, progress);
				break;
			}
			case MSG_SHOW_TOAST:
				Toast.makeText(getApplicationContext(), (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The view lookups in initView need the inflated layout, and initData adds rows into
		// mSyncItemParentLayout and reads mRightView, so the three calls must keep this order.
		setBaseContentView(R.layout.zalrelor_onekey_recovery_scrollview_layout);
		initView();
		initData();
		registerUacBroadcastReceiver();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the sync listener and drops queued handler messages, so no refresh reaches
		// the destroyed views.
		unintData();
		unregisterUacBroadcastReceiver();
		stopTimer();
	}
	
	private Timer checkTimer;
	
	/**
	 * Closes the screen 30000 ms after a confirmed cancel even if the stopped restores never
	 * report an end; TimerTask runs on the Timer's own thread.
	 */
	final  void startTimer() {
		checkTimer = new Timer();
		checkTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				hideProgressDialog();
				finish();
			}
		}, 30000);
		
	}
	
	private void stopTimer() {
		if (checkTimer != null) {
			checkTimer.cancel();
		}
	}
	
	private void initView() {
		initHeaderView();
		initBodyView();
	}
	
	 final void changeSelectView() {
		// The header tag tells which action the next tap performs: "all" checks every row,
		// "cancel" unchecks every row, and each branch flips the tag and icon for the next tap.
		if ("all".equals(mRightView.getTag())) {
			mRightView.setTag("cancel");
			mAllText.setText(R.string.zalrelor_netdisk_actionbar_text_3);
			mAllImage.setImageResource(R.drawable.zalrelor_ic_cancel_all);
			selectAll();
		} else {
			mRightView.setTag("all");
			mAllText.setText(R.string.zalrelor_netdisk_actionbar_text_2);
			mAllImage.setImageResource(R.drawable.zalrelor_ic_select_all);
			unselectAll();
		}
		
	}
	private void initHeaderView() {
		mRightView = (RelativeLayout) findTileRightTextImageView();
		mRightView.setVisibility(View.VISIBLE);
		mAllImage = (ImageView) mRightView.findViewById(R.id.zalrelor_title_right_textview_top_image);
		mAllText = (TextView) mRightView.findViewById(R.id.zalrelor_title_right_textview);
		// Every row starts checked, so the header opens in its "cancel" (uncheck all) state.
		mAllImage.setImageResource(R.drawable.zalrelor_ic_cancel_all);
		mRightView.setTag("cancel");
		mAllText.setText(R.string.zalrelor_netdisk_actionbar_text_3);
		mRightView.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				changeSelectView();
			}
		});
		backView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cancel();
			}
		});		
		titleTextView.setText(getString(R.string.zalrelor_contact_one_key_recover));
	}
	
	final void cancel() {
		// The run counts as active if the base class reports a syncing name, quick dial is
		// restoring, or a checked row shows progress above zero; only then is confirmation asked,
		// otherwise the screen closes at once.
		if (!"".equals(getSyncingName()) || QuickDialProcess.getInstance().isRunning() || isRunning()) {
			showCommonDialog(getString(R.string.zalrelor_recovering), getString(R.string.zalrelor_onekey_recovery_cancle),
					getString(R.string.zalrelor_dialog_confirm), getString(R.string.zalrelor_dialog_cancel),  new DialogProcessCallBack() {
						
						@Override
						public void onEnsure() {
							// On confirm, the modal dialog stays up until refreshSummary sees the
							// run end and finishes the activity, or until the timer does.
							showNoButtonProgressDialog(getString(R.string.zalrelor_phone_setting_cancel_recover), false);
							startTimer();
							stopSync();
						}
						
						@Override
						public void onCancel() {
						}
					});
		} else {
			finish();
		}
	}
	
	private void initBodyView() {
		mLayoutInflater = LayoutInflater.from(getApplicationContext());
		mSyncItemParentLayout = (LinearLayout) findViewById(R.id.zalrelor_sync_item_parent_layout);
		// Climbs the parent chain to the nearest ScrollView; if none exists, mScrollview ends up
		// null and isReadyForPull returns false.
		ViewParent scrollParent = mSyncItemParentLayout.getParent();
		while (scrollParent != null && !(scrollParent instanceof ScrollView)) {
			scrollParent = scrollParent.getParent();
		}
		mScrollview = (ScrollView) scrollParent;

		// Both bottom buttons go into the bar up front and swap visibility: recover is shown while
		// idle, cancel while a run is in progress.
		mBottomRecovery = new Button(this);
		mBottomRecovery.setText(getString(R.string.zalrelor_onekey_recovery_immediately));
		setBottomBarButton(mBottomRecovery);
		mBottomRecovery.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (getItemSelectedCount() == 0) {
					Toast.makeText(getApplicationContext(), getString(R.string.zalrelor_onekey_select_oneitem), Toast.LENGTH_SHORT).show();
                } else {
                	showPasswordDialog(getString(R.string.zalrelor_contact_one_key_recover), new VertifyPswCallback() {

    					@Override
    					public void isPasswordOk(boolean checkResult) {
    						if (checkResult) {
    							// Runs on the UI thread because the password callback's thread is
    							// not guaranteed here; the button swap must happen before
    							// startSync, whose callbacks may restore it.
    							runOnUiThread(new Runnable() {
    								public void run() {
    									mBottomRecovery.setVisibility(View.GONE);
    									mBottomCancle.setVisibility(View.VISIBLE);
    									startSync();
    								}
    							});
    						}
    					}
    				});
                }
			}
		});
		
		mBottomCancle = new Button(this);
		mBottomCancle.setText(getString(R.string.zalrelor_button_cancel_text));
		setBottomBarButton(mBottomCancle);
		mBottomCancle.setVisibility(View.GONE);
		mBottomCancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
	}

	private void initData() {
		mSyncItemMapKeys.add("contacts");
		mSyncItemMapKeys.add("calendar");
		mSyncItemMapKeys.add("note");
		mSyncItemMapKeys.add("bookmark");
		mSyncItemMapKeys.add("quikdail");
		mSyncItemMapKeys.add("sms");
		mSyncItemMapKeys.add("crecord");


		syncItemName.add(getResources().getString(R.string.zalrelor_name_contacts));
		syncItemName.add(getResources().getString(R.string.zalrelor_name_calendar));
		syncItemName.add(getResources().getString(R.string.zalrelor_name_notes));
		syncItemName.add(getResources().getString(R.string.zalrelor_name_bookmark));
		syncItemName.add(getResources().getString(R.string.zalrelor_onekey_recovery_quickdial));
		syncItemName.add(getResources().getString(R.string.zalrelor_name_sms));
		syncItemName.add(getResources().getString(R.string.zalrelor_name_crecord));

		// Devices where isYulongPhone is false lose notes, bookmarks and quick dial, and from SDK
		// 19 onward they also lose SMS. Removing an absent entry does nothing, so the package
		// checks below may repeat these removals.
		if (!DeviceInfoUtil.isYulongPhone()) {
			mSyncItemMapKeys.remove("note");
			mSyncItemMapKeys.remove("bookmark");
			mSyncItemMapKeys.remove("quikdail");
			syncItemName.remove(getResources().getString(R.string.zalrelor_name_notes));
			syncItemName.remove(getResources().getString(R.string.zalrelor_name_bookmark));
			syncItemName.remove(getResources().getString(R.string.zalrelor_onekey_recovery_quickdial));
			if (android.os.Build.VERSION.SDK_INT >= 19) {
				mSyncItemMapKeys.remove("sms");
				syncItemName.remove(getResources().getString(R.string.zalrelor_name_sms));
			}
		}

		// Each item stays only if its related package is installed.
		if (!DbUtil.isInstalledPackage(getApplicationContext(), "com.zenlalio.android.quickdial")){
			mSyncItemMapKeys.remove("quikdail");
			syncItemName.remove(getResources().getString(R.string.zalrelor_onekey_recovery_quickdial));
		}

		if (!DbUtil.isInstalledPackage(getApplicationContext(), "com.android.browser")) {
			mSyncItemMapKeys.remove("bookmark");
			syncItemName.remove(getResources().getString(R.string.zalrelor_name_bookmark));
		}

		if (!DbUtil.isInstalledPackage(getApplicationContext(), "com.zenlalio.android.memo")) {
			mSyncItemMapKeys.remove("note");
			syncItemName.remove(getResources().getString(R.string.zalrelor_name_notes));
		}

		// Beans are built from the filtered lists, and one row view is inflated per bean in list
		// order.
		assembleItemViewData();
		for (int i = 0; i < mSyncItemViewBeans.size(); i++) {
			addSyncItemView(mSyncItemViewBeans.get(i));
		}

		// Registered once; unintData unregisters it in onDestroy.
		if (mCloudSyncListener == null) {
			mCloudSyncListener = new CloudSyncListener();
			mCloudSyncListener.register();
		}

		if (mHomeActivityBiz == null) {
			mHomeActivityBiz = new HomeActivityBiz(getApplicationContext());
		}

		// SyncAgent is initialised after the listener is registered.
		SyncAgent.getInstance(getApplicationContext()).init();
	}

	private void selectAll() {
		if (mSyncItemViewBeans != null) {
			for (SyncItemViewBean bean : mSyncItemViewBeans) {
				// Assumes every bean has a row in mSyncItemViewMap, which addSyncItemView
				// guarantees by adding one per bean.
				ViewHolder holder = mSyncItemViewMap.get(bean.getSyncItemName());
				holder.autoSyncEnableCb.setChecked(true);
			}
		}
	}

	private void unselectAll() {
		if (mSyncItemViewBeans != null) {
			for (SyncItemViewBean bean : mSyncItemViewBeans) {
				ViewHolder holder = mSyncItemViewMap.get(bean.getSyncItemName());
				holder.autoSyncEnableCb.setChecked(false);
			}
		}
	}


	private void assembleItemViewData() {
		if (mSyncItemMapKeys != null && syncItemName != null) {
			// Pairs key i with name i, so both lists must have the same length and order; with 7
			// keys and 7 names, bean 0 gets "contacts" and the contacts display name.
			for (int i = 0; i < mSyncItemMapKeys.size(); ++i) {
				SyncItemViewBean bean = new SyncItemViewBean();
				bean.setSyncItemName(mSyncItemMapKeys.get(i));
				bean.setSyncItemShownName(syncItemName.get(i));
				mSyncItemViewBeans.add(bean);
			}
		}
	}

	/**
	 * Inflates one row, fills a ViewHolder and registers it under the item key. The checkbox is
	 * checked before its listener is attached, so the initial check does not touch the header.
	 */
	public void addSyncItemView(final SyncItemViewBean bean) {
		if (bean != null) {
			ViewHolder viewHolder = new ViewHolder();
			View convertView = mLayoutInflater.inflate(R.layout.zalrelor_onekey_recovery_item_view_layout, null);
			viewHolder.syncItemNameTv = (TextView) convertView.findViewById(R.id.zalrelor_sync_item_name_tv);
			viewHolder.syncItemProgressBar = (ProgressBar) convertView.findViewById(R.id.zalrelor_sync_item_progressbar);
			viewHolder.autoSyncEnableCb = (CustomCheckBox) convertView.findViewById(R.id.zalrelor_sync_item_auto_on_off);
			viewHolder.intervalRadiogroup = (LinearLayout) convertView.findViewById(R.id.message_time_interval);
			viewHolder.syncItemSummaryTv = (TextView) convertView.findViewById(R.id.zalrelor_sync_item_summary_tv);

			viewHolder.syncItemNameTv.setText(bean.getSyncItemShownName());
			viewHolder.autoSyncEnableCb.setContentDescription(bean.getSyncItemShownName());
			viewHolder.syncItemSummaryTv.setText("");

			// Only a row keyed "phone_setting" gets an initial progress state, visible while
			// PhoneSettingController's progress is not -1.
			if ("phone_setting".equals(bean.getSyncItemName())) {
				if (PhoneSettingController.getInstance().getmProgress() != -1) {
					viewHolder.syncItemProgressBar.setVisibility(View.VISIBLE);
				} else {
					viewHolder.syncItemProgressBar.setVisibility(View.GONE);
				}
			}
			setItemViewClickListener(convertView, bean.getSyncItemName());
			mSyncItemParentLayout.addView(convertView);
			viewHolder.autoSyncEnableCb.setChecked(true);
			viewHolder.autoSyncEnableCb.setOnCheckedChangeListener(new CustomCheckBox.OnCheckedChangeListener() {
 				
				@Override
				public void onCheckedChanged(CustomCheckBox buttonView, boolean isChecked) {
					// Keeps the header in step with the rows: with all items checked it offers
					// uncheck-all, otherwise check-all. With 5 rows and 4 checked, the tag becomes
					// "all".
					if (getItemSelectedCount() == syncItemName.size()) {
 						mRightView.setTag("cancel");
						mAllText.setText(R.string.zalrelor_netdisk_actionbar_text_3);
						mAllImage.setImageResource(R.drawable.zalrelor_ic_cancel_all);
					} else {
						mRightView.setTag("all");
						mAllText.setText(R.string.zalrelor_netdisk_actionbar_text_2);
						mAllImage.setImageResource(R.drawable.zalrelor_ic_select_all);
					}
				}
			});
			mSyncItemViewMap.put(bean.getSyncItemName(), viewHolder);
			// The SMS and call-record rows own a radio group for their time window, and both
			// default to one week; only these two rows read their group's choice later.
			if ("sms".equals(bean.getSyncItemName())) {
				mSmsRadioGroup = (RadioGroup) convertView.findViewById(R.id.message_time_interval_radiogroup);
				mSmsRadioGroup.check(R.id.time_interval_week);
				mSmsRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (group.getCheckedRadioButtonId() == R.id.time_interval_week)  {
							mSmsTimeFlag = WEEK_1;
							Log.info("NAME_SMS one week");
						} else if (group.getCheckedRadioButtonId() == R.id.time_interval_mounth) {
							mSmsTimeFlag = MONTH_1;
							Log.info("NAME_SMS one mounth");
						} else if (group.getCheckedRadioButtonId() == R.id.time_interval_quarter) {
							mSmsTimeFlag = MONTH_3;
							Log.info("NAME_SMS one quarter");
						}
					}
				});
				
			} else if ("crecord".equals(bean.getSyncItemName())) {
				mCrecordRadioGroup = (RadioGroup) convertView.findViewById(R.id.message_time_interval_radiogroup);
				mCrecordRadioGroup.check(R.id.time_interval_week);
				mCrecordRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (group.getCheckedRadioButtonId() == R.id.time_interval_week)  {
							mCrecordTimeFlag = WEEK_1;
							Log.info("NAME_CRECORD one week");
						} else if (group.getCheckedRadioButtonId() == R.id.time_interval_mounth) {
							mCrecordTimeFlag = MONTH_1;
							Log.info("NAME_CRECORD one mounth");
						} else if (group.getCheckedRadioButtonId() == R.id.time_interval_quarter) {
							mCrecordTimeFlag = MONTH_3;
							Log.info("NAME_CRECORD one quarter");
						}
					}
				});
			}
		}

	}

	private void setItemViewClickListener(final View itemView, final String itemName) {
		if (itemView != null) {
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Rows are locked while a restore runs; a tap then only shows a toast.
					if (!"".equals(getSyncingName()) || QuickDialProcess.getInstance().isRunning()) {
						Toast.makeText(getApplicationContext(), getString(R.string.zalrelor_recovering), Toast.LENGTH_SHORT).show();
					} else {
						// For SMS and call records, a tap also shows or hides the time-window
						// panel before toggling the checkbox.
						if ("sms".equals(itemName)) {
							if (itemView.findViewById(R.id.message_time_interval).getVisibility() == View.VISIBLE) {
								itemView.findViewById(R.id.message_time_interval).setVisibility(View.GONE);
							} else {
								itemView.findViewById(R.id.message_time_interval).setVisibility(View.VISIBLE);
							}
						}
						if ("crecord".equals(itemName)) {
							if (itemView.findViewById(R.id.message_time_interval).getVisibility() == View.VISIBLE) {
								itemView.findViewById(R.id.message_time_interval).setVisibility(View.GONE);
							} else {
								itemView.findViewById(R.id.message_time_interval).setVisibility(View.VISIBLE);
							}
						}
						 // Toggling the checkbox fires its change listener, which updates the
						 // header.
						 ViewHolder holder = mSyncItemViewMap.get(itemName);
						 holder.autoSyncEnableCb.setChecked(!holder.autoSyncEnableCb.isChecked());
					}
				}
			});
		}
	}

	private void unintData() {
		if (mCloudSyncListener != null) {
			mCloudSyncListener.unRegister();
		}

		if (mHandler != null) {
			// A null token removes all pending callbacks and messages, including the 500 ms
			// delayed end-of-sync refreshes.
			mHandler.removeCallbacksAndMessages(null);
		}
		if (syncItemName != null) {
			syncItemName.clear();
		}
		
		if (mSyncItemMapKeys != null) {
			mSyncItemMapKeys.clear();
		}
		

		if (mSyncItemViewBeans != null) {
			mSyncItemViewBeans.clear();
		}

		if (mSyncItemViewMap != null) {
			mSyncItemViewMap.clear();
		}

	}

	/**
	 * Views of one item row, stored in mSyncItemViewMap; the checkbox doubles as the marker that
	 * the item is still pending in a run.
	 */
	class ViewHolder {
		public TextView syncItemNameTv;
		public TextView syncItemSummaryTv;
		public ProgressBar syncItemProgressBar;
		public CustomCheckBox autoSyncEnableCb;
		public LinearLayout intervalRadiogroup;
	}

	/**
	 * Turns sync callbacks into handler messages. The "cgroup" source (contact groups) is always
	 * shown on the "contacts" row.
	 */
	class CloudSyncListener extends DefaultSyncListener {

		@Override
		public void onBeginSync(int subBusiness, String source) {
			Log.info(TAG, "onBeginSync called");
			// Contact groups start the contacts bar at 0, and every other source starts at 30.
			long progress = "cgroup".equals(source) ? 0 : 30;
			String syncName = "cgroup".equals(source) ? "contacts" : source;
			Message msg = mHandler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putBoolean("isSyncing", true);
			bundle.putLong("progress", progress);
			bundle.putString("syncName", syncName);
			msg.setData(bundle);
			msg.what = MSG_REFRESH_SUMMARY;
			msg.sendToTarget();
		}

		@Override
		public void onEndSync(int subBusiness, String source, int result, String msg, long code) {
			Log.info(TAG, "onEndSync called the result is:" + String.valueOf(result));
			// A successful contact-group phase is skipped, since contacts follow on the same row
			// and will report their own end.
			if (result == SyncListener.SUCCESS && "cgroup".equals(source)) {
				return;
			}

			String syncName = "cgroup".equals(source) ? "contacts" : source;
			Message resultmsg = mHandler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putBoolean("isSyncing", false);
			// Results SUCCESS and 4 both get a summary from mHomeActivityBiz; any other result
			// marks the run as failed and shows the generic failure text.
			if (result == SyncListener.SUCCESS) {
				bundle.putString("summary", mHomeActivityBiz.getResultSummary(source, code, result, true));
			} else if (result == 4) {
				bundle.putString("summary", mHomeActivityBiz.getResultSummary(source, code, result, true));
			} else {
				mIsSucess = false;
				bundle.putString("summary", getString(R.string.zalrelor_recoverfailed));
			}

			bundle.putString("syncName", syncName);
			resultmsg.setData(bundle);
			resultmsg.what = MSG_REFRESH_SUMMARY;
			// Sent 500 ms later, so any progress messages already in the queue for this row are
			// handled first and cannot bring its bar back.
			mHandler.sendMessageDelayed(resultmsg, 500);

			// Result 177 also shows the zalrelor_internet_failed string as a toast, right away
			// rather than after the delay.
			if (177 == result) {
				resultmsg = mHandler.obtainMessage();
				resultmsg.obj = getString(R.string.zalrelor_internet_failed);
				resultmsg.what = MSG_SHOW_TOAST;
				resultmsg.sendToTarget();
			}
		}

		@Override
		public void onError(int subBusiness, String source, int errorCode, String msg) {
			Log.info(TAG, "onError called");
			// Errors end the row the same way as a failed result: no progress, failure summary,
			// and no success toast at the end of the run.
			mIsSucess = false;
			String syncName = "cgroup".equals(source) ? "contacts" : source;
			Message resultmsg = mHandler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putBoolean("isSyncing", false);
			bundle.putString("summary", getString(R.string.zalrelor_recoverfailed));
			bundle.putString("syncName", syncName);
			resultmsg.setData(bundle);
			resultmsg.what = MSG_REFRESH_SUMMARY;
			resultmsg.sendToTarget();
		}

		@Override
		public void onInit(int subBusiness, String source) {
			Log.info(TAG, "onInit called");
			// Runs processUserAccount("") only for the first onInit this activity receives.
			if (!isInitilized) {
				isInitilized = true;
				processUserAccount("");
			}
		}
		@Override
		public void onProgress(int subBusiness, String source, String msg, long code) {
			long progress = 1;
			Log.info(TAG, "onProgress called");
			// contact groups fill the first 30% of the contacts bar, contacts the remaining 70%
			if ("cgroup".equals(source)) {
				// The contacts row's scale is split: contact groups map to 0-30 and contacts to
				// 30-100. Examples: cgroup code 50 gives 15, contacts code 40 gives 30 + 28 = 58,
				// and contacts code 100 gives 100.
				progress = code * 30 / 100;
			} else if ("contacts".equals(source)) {
				progress = 30 + 70 * code / 100;
				if (progress >= 100 && code < 100) {
					progress = code;
				}
			} else {
				progress = code;
			}

			// Clamps so the bar never goes past 100.
			if (progress > 100) {
				progress = 100;
			}
			String syncName = "cgroup".equals(source) ? "contacts" : source;
			Message msg2 = mHandler.obtainMessage();
			Bundle bundle = new Bundle();

			bundle.putBoolean("isSyncing", true);
			bundle.putLong("progress", progress);
			bundle.putString("syncName", syncName);
			msg2.setData(bundle);
			msg2.what = MSG_REFRESH_SUMMARY;
			msg2.sendToTarget();
		}

		@Override
		public void onGetReveryNum(int subBusiness, String source, int result, int numInt) {
			Log.info(TAG, "onGetReveryNum subBusiness = " + subBusiness + "source = " + source + " result = " + result
					+ " num =" + numInt);
			switch (subBusiness) {
			case 0:
				if (result == SyncListener.SUCCESS &&
						source.equals("sms")) {
					SyncAgent.getInstance(getApplicationContext()).setRecoveryCondition(source, 0,
							numInt, getStartTime(mSmsTimeFlag), getEndTime());
					SyncAgent.getInstance(getApplicationContext()).synchronize(source, 6, 2, 0L);
				}
				break;
			case 14:
				if (result == SyncListener.SUCCESS &&
						source.equals("crecord")) {
					SyncAgent.getInstance(getApplicationContext()).setRecoveryCondition(source,
							14,
							numInt, getStartTime(mCrecordTimeFlag), getEndTime());
					SyncAgent.getInstance(getApplicationContext()).synchronize(source,
							6, 2, 0L);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Starts every checked item, resets the success flag and locks the checkboxes. Each item is
	 * wrapped in its own try, so one failing start is logged and the rest still run.
	 */
	protected void startSync() {
		mIsSucess = true;
		if (mSyncItemMapKeys != null
				&& mSyncItemMapKeys.size() > 0) {
			setClickableAll(false);
			for (int i = 0; i < mSyncItemMapKeys.size(); i++) {
				ViewHolder holder = mSyncItemViewMap.get(mSyncItemMapKeys.get(i));

				if (holder != null) {
					try {
						if (holder.autoSyncEnableCb.isChecked()) {
							if ("contacts".equals(mSyncItemMapKeys.get(i))
									|| "calendar".equals(mSyncItemMapKeys.get(i))
									|| "bookmark".equals(mSyncItemMapKeys.get(i))
									|| "note".equals(mSyncItemMapKeys.get(i))) {
								// Contacts, calendar, bookmarks and notes first get
								// "sync_strategy_<key>" set to "332". Contacts and calendar then
								// synchronize with code 8, while bookmarks and notes use 6.
								SyncAgent.getInstance(getApplicationContext())
										.setUserConfigurerValue("sync_strategy_" + mSyncItemMapKeys.get(i), "332");
								if ("contacts".equals(mSyncItemMapKeys.get(i))
										|| "calendar".equals(mSyncItemMapKeys.get(i))) {
									SyncAgent.getInstance(getApplicationContext()).synchronize(mSyncItemMapKeys.get(i), 8, 0, 0l);
									Log.info(TAG, "onekey recovery user choice!");
								} else {
									SyncAgent.getInstance(getApplicationContext()).synchronize(mSyncItemMapKeys.get(i), 6, 0, 0l);
								}
							} else if ("crecord".equals(mSyncItemMapKeys.get(i))) {
								// Call records and SMS only request a count here, over the window
								// from their radio group up to today; the listener starts the
								// actual restore.
								SyncAgent.getInstance(getApplicationContext()).getRecoveryNum("crecord",
										14, getStartTime(mCrecordTimeFlag), getEndTime());
							}  else if ("sms".equals(mSyncItemMapKeys.get(i))) {
								SyncAgent.getInstance(getApplicationContext()).getRecoveryNum("sms",
										0, getStartTime(mSmsTimeFlag), getEndTime());
							} else if ("quikdail".equals(mSyncItemMapKeys.get(i))) {
								QuickDialProcess.getInstance().recovery(getApplicationContext());
							}
						}
					} catch (Exception e) {
						Log.error(TAG, "startSync Exception: " + e.getMessage());
					}
				}
			}
		}
	}

	/**
	 * Returns local midnight of the day that is one week, one month or three months before today,
	 * as epoch milliseconds in a String; unknown codes fall back to one week. Formatting to
	 * yyyy-MM-dd and parsing back drops the time of day.
	 */
	private String getStartTime(int type) {
	    Calendar cal = Calendar.getInstance();
	    cal.setTime(new Date());
	    if (type == WEEK_1) {
		    cal.add(Calendar.WEEK_OF_MONTH, -1);
	    } else if (type == MONTH_1) {
	    	cal.add(Calendar.MONTH, -1);
	    } else if (type == MONTH_3) {
	    	cal.add(Calendar.MONTH, -3);
	    } else {
	    	cal.add(Calendar.WEEK_OF_MONTH, -1);
	    }

	    // truncate to the start of the day
	    SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	    String time = null;
	    try {
			time = String.valueOf(mSimpleDateFormat.parse(mSimpleDateFormat.format(cal.getTime())).getTime());
		} catch (ParseException e) {
			// If parsing fails, the current time is used instead of midnight.
			time = String.valueOf(System.currentTimeMillis());
		}
	    return time;
	}

	/**
	 * Returns local midnight of today as epoch milliseconds, so the window ends at the start of
	 * today, not at the current moment.
	 */
	private String getEndTime() {
	 	Calendar calendar = Calendar.getInstance();
 	    calendar.setTime(new Date());
 	    SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
 	    String time = null;
 	    try {
 			time = String.valueOf(mSimpleDateFormat.parse(mSimpleDateFormat.format(calendar.getTime())).getTime());
 		} catch (ParseException e) {
 			time = String.valueOf(System.currentTimeMillis());
 		}
 	    return time;
	}

	/**
	 * Cancels every checked item in SyncAgent and unchecks it; clearing mIsSucess keeps the
	 * success toast from appearing when the run ends.
	 */
	public void stopSync() {
		Log.info(TAG, "stopSync called");
		mIsSucess = false;
		if (mSyncItemMapKeys != null
				&& mSyncItemMapKeys.size() > 0) {
			for (int i = 0; i < mSyncItemMapKeys.size(); i++) {
				ViewHolder holder = mSyncItemViewMap.get(mSyncItemMapKeys.get(i));
				
				if (holder != null) {
					try {
						Log.info(TAG, "onCheckedChanged getSourceName = " + mSyncItemMapKeys.get(i));
						if (holder.autoSyncEnableCb.isChecked()) {
							SyncAgent.getInstance(getApplicationContext()).cancel(mSyncItemMapKeys.get(i));
							holder.autoSyncEnableCb.setChecked(false);
						}
					} catch (Exception e) {
						Log.error(TAG, "stopSync Exception: " + e.getMessage());
					}
				}
			}
		}
	}
	
	/**
	 * Runs on the handler's thread. While syncing it locks the header, shows progress and hides
	 * both time-window panels; when an item ends it shows the summary and unchecks the row.
	 */
	public void refreshSummary(String syncName, String summary, boolean isSyncing, long progress) {
		ViewHolder holder = mSyncItemViewMap.get(syncName);
		if (holder != null) {
			if (isSyncing) {
				mRightView.setClickable(false);
				if (holder.syncItemProgressBar.getVisibility() != View.VISIBLE) {
					holder.syncItemProgressBar.setVisibility(View.VISIBLE);
				}

				holder.syncItemProgressBar.setProgress((int) progress);
				holder.syncItemSummaryTv.setVisibility(View.GONE);
				// Reuses holder for the SMS and call-record rows; the item row was already updated
				// above.
				holder = mSyncItemViewMap.get("sms");
				if (holder != null) {
					holder.intervalRadiogroup.setVisibility(View.GONE);
				}
				
				holder = mSyncItemViewMap.get("crecord");
				holder.intervalRadiogroup.setVisibility(View.GONE);
			} else {
				if (summary == null || summary.equals("")) {
					holder.syncItemSummaryTv.setVisibility(View.GONE);
				} else {
					holder.syncItemSummaryTv.setVisibility(View.VISIBLE);
					holder.syncItemSummaryTv.setText(summary);
				}
				
				holder.syncItemProgressBar.setVisibility(View.GONE);
				// Unchecking the finished row is what lets getItemSelectedCount reach zero once
				// every item has ended.
				holder.autoSyncEnableCb.setChecked(false);
				if ("sms".equals(syncName) && holder.intervalRadiogroup.getVisibility() == View.VISIBLE) {
					holder.intervalRadiogroup.setVisibility(View.GONE);
				}

				if ("crecord".equals(syncName) && holder.intervalRadiogroup.getVisibility() == View.VISIBLE) {
					holder.intervalRadiogroup.setVisibility(View.GONE);
				}
				// The run is over only when nothing is syncing, quick dial is idle and no row is
				// still checked. The screen then resets to idle: header set to check-all, recover
				// button shown again.
				if ("".equals(getSyncingName()) && !QuickDialProcess.getInstance().isRunning() && getItemSelectedCount() == 0) {
					mRightView.setClickable(true);
					if (mIsSucess) {
						Toast.makeText(getApplicationContext(),
								getString(R.string.zalrelor_onekey_recovery_success),
								Toast.LENGTH_SHORT).show();
					}
					mRightView.setTag("all");
					mAllText.setText(R.string.zalrelor_netdisk_actionbar_text_2);
					mAllImage.setImageResource(R.drawable.zalrelor_ic_select_all);
					mBottomRecovery.setVisibility(View.VISIBLE);
					mBottomCancle.setVisibility(View.GONE);
					// A showing progress dialog means cancel was confirmed, so the screen closes
					// once the stopped items have ended.
					if (isProgressDialogShowing()) {
						hideProgressDialog();
						finish();
					}
					
				}
			}
		}
	}

	@Override
	public boolean isReadyForPull() {
		return mScrollview != null && mScrollview.getScrollY() <= 0;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through the same confirm-or-finish path as the title's back view, and the
		// event is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			cancel();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Counts checked rows across all entries in mSyncItemViewMap; both the header state and the
	 * end-of-run check depend on this count.
	 */
	final int getItemSelectedCount() {
		int count = 0;
		for (Map.Entry<String, ViewHolder> entry : mSyncItemViewMap.entrySet()) {
			ViewHolder holder = entry.getValue();
			count = holder.autoSyncEnableCb.isChecked() ? count+1 : count;
		}
		return count;
	}
	
	private boolean isRunning() {
		for (Map.Entry<String, ViewHolder> entry : mSyncItemViewMap.entrySet()) {
			ViewHolder holder = entry.getValue();
			// A row counts as running only if it is checked, its bar is visible and its progress
			// is above zero.
			if (holder.autoSyncEnableCb.isChecked() && holder.syncItemProgressBar.getVisibility() == View.VISIBLE) {
				if (holder.syncItemProgressBar.getProgress() > 0) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Only the checkboxes are changed; row taps are blocked separately in
	 * setItemViewClickListener.
	 */
	private void setClickableAll(Boolean isClickable) {
		for (Map.Entry<String, ViewHolder> entry : mSyncItemViewMap.entrySet()) {
			ViewHolder holder = entry.getValue();
			holder.autoSyncEnableCb.setClickable(isClickable);
		}
	}
}
