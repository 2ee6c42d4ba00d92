/*
 * Shows a screen for restoring crecord data from the cloud through SyncAgent. It offers four
 * filtered recovery rows, plus a bottom button that either recovers everything or cancels a
 * running job. onCreate builds the views, registers CloudSyncListener and calls SyncAgent init;
 * the listener's onInit loads the source snapshot and posts a refresh that asks for the cloud
 * total. A row tap opens a dialog whose confirm only requests a count, and the matching case in
 * onGetReveryNum sets the recovery condition and calls synchronize. Listener callbacks change
 * views only by posting messages to mHandler, while cancel() and a 15-second timer close the
 * screen as a recovery stops.
 */
package com.zalrelor.android.sync.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.zalrelor.android.client.SyncAgent;
import com.zalrelor.android.client.SyncConst;
import com.zalrelor.android.client.aidl.SyncSourceSnapshot;
import com.zalrelor.android.client.sync.DefaultSyncListener;
import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.netdisk.view.CustomCheckBox;
import com.zalrelor.android.sync.view.biz.HomeActivityBiz;
import com.zalrelor.android.sync.view.biz.SyncItemViewBean;
import com.zalrelor.android.sync.view.biz.SyncItemViewHolder;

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

/**
 * Holds state that the click handlers write and the listener reads later: the filters chosen in
 * dialogs, the typed count and the cloud total, all used when a count answer arrives in
 * onGetReveryNum.
 */
public class CrecordRecoverActivity extends SyncBaseActivity implements OnClickListener {

	private static final String TAG = "CrecordRecoverActivity";

	/**
	 * At each index i these four arrays describe one row. initData replaces the size-four
	 * placeholders, and assembleItemViewData reads them by that shared index, so every array must
	 * be at least as long as mSyncItemMapKeys.
	 */
	private String[] syncItemName = new String[4];

	/**
	 * The keys identify rows. addSyncItemView stores each holder under its key, and the row click
	 * handler compares the tapped key with indexes 0 to 3 to choose the dialog, so reordering
	 * these keys changes which dialog each row opens.
	 */
	String[] mSyncItemMapKeys = new String[4];

	private int[] syncItemIconResId = new int[4];

	private String[] mSyncItemDefaultSummary = new String[4];
	/**
	 * Filled by assembleItemViewData, which appends without clearing, so running initData a second
	 * time would add a second set of four rows.
	 */
	private List<SyncItemViewBean> mSyncItemViewBeans = new ArrayList<SyncItemViewBean>();

	LayoutInflater mLayoutInflater;
	private LinearLayout mSyncItemParentLayout;

	View mBackupProcessLayout;
	private ProgressBar mBackupProgressBar;
	private TextView mProgressTv;
	private TextView mSyncingSummary;
	private TextView mBackupDefaultSummary;
	private Button mBottomBarButton;

	private CloudSyncListener mCloudSyncListener;
	/**
	 * Stays null until onInit fills it. Every click handler and refreshInitView read its source
	 * name. The click handlers ignore taps until it is set, and refreshInitView runs only after
	 * onInit has set it.
	 */
	SyncSourceSnapshot mSyncSourceSnapshot = null;

	private HomeActivityBiz mHomeActivityBiz;

	/**
	 * These filters outlive their dialog because onGetReveryNum passes them to
	 * setRecoveryCondition for types 13 and 14; the two time fields hold epoch milliseconds as
	 * decimal strings.
	 */
	String mRecoverFilterByPhoneNum;
	String mRecoverFilterByStartTime;
	String mRecoverFilterByEndtime;

	/**
	 * mRecoverNum is the count typed in the number dialog and is what type 15 recovers.
	 * mTotalRecoverNum is the cloud total stored by type 12 and read by the bottom button; it
	 * stays 0 until that answer arrives.
	 */
	long mRecoverNum = 0;
	int mTotalRecoverNum = 0;

	private View mTotalNumPromtView;
	private TextView mTotalNumPromptTv1;
	TextView mTotalNumPromptTv2;

	/**
	 * What codes for mHandler; each value selects one branch in handleMessage.
	 */
	private static final int MSG_REFRESH_INIT_DATA = 0;
	private static final int MSG_SHOW_TOAST = 0x01;
	private static final int MSG_REFRESH_SUMMARY = 0x02;
	private static final int MSG_SHOW_PROGRESS_DIALOG = 0x03;
	private static final int MSG_HIDE_PROGRESS_DIALOG = 0x04;
	private static final int MSG_UPDATE_TOTAL_NUM = 0x05;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.zalrelor_backup_common_activity_layout);

		// initView must run before initData, because addSyncItemView uses mLayoutInflater and
		// mSyncItemParentLayout, and both are assigned in initView.
		initView();
		initData();
	}

	private void initView() {
		backView.setOnClickListener(this);
		titleTextView.setText(getString(R.string.zalrelor_name_crecord));

		mLayoutInflater = LayoutInflater.from(getApplicationContext());
		mSyncItemParentLayout = (LinearLayout) this.findViewById(R.id.zalrelor_sync_item_parent_layout);

		// The button is created here so that refreshInitView and refreshSummaryView always find it
		// when they set its text.
		initBottomBar();

		mBackupProcessLayout = this.findViewById(R.id.zalrelor_backup_progress_layout);
		// Starting hidden matters beyond looks: cancel() treats this layout's visibility as the
		// sign that a recovery is running.
		mBackupProcessLayout.setVisibility(View.GONE);

		mBackupProgressBar = (ProgressBar) this.findViewById(R.id.zalrelor_backup_syncing_progressbar);
		mProgressTv = (TextView) this.findViewById(R.id.zalrelor_backup_syncing_process_tv);
		mSyncingSummary = (TextView) this.findViewById(R.id.zalrelor_backup_syncing_summary_tv);
		// This summary is fixed text built once from two strings; later progress updates change
		// only the bar and the percent label.
		mSyncingSummary.setText(getString(R.string.zalrelor_is_recovering) + getString(R.string.zalrelor_name_crecord));
		mBackupDefaultSummary = (TextView) this.findViewById(R.id.zalrelor_backup_defalt_summary_tv);
		// The default summary stays hidden in every branch of this class, although
		// refreshSummaryView still updates its text.
		mBackupDefaultSummary.setVisibility(View.GONE);

		mTotalNumPromtView = this.findViewById(R.id.zalrelor_total_count_parent_layout);
		// The total-count area is visible from the start, but its second text stays empty until
		// the type 12 answer fills it.
		mTotalNumPromtView.setVisibility(View.VISIBLE);
		mTotalNumPromptTv1 = (TextView) this.findViewById(R.id.zalrelor_revocer_total_count_prompt1);
		mTotalNumPromptTv2 = (TextView) this.findViewById(R.id.zalrelor_revocer_total_count_prompt2);

		mTotalNumPromptTv1.setText(R.string.zalrelor_cloud_crecord_num);
	}

	private void initData() {

		syncItemIconResId = new int[] { -1, -1, -1, -1 };
		mSyncItemMapKeys = new String[] { "recover_by_num", "recover_by_phone_num", "recover_by_phone_time",
				"recover_by_phone_folder" };
		syncItemName = new String[] { this.getResources().getString(R.string.zalrelor_item_recover_by_num),
				this.getResources().getString(R.string.zalrelor_item_recover_by_phone_num),
				this.getResources().getString(R.string.zalrelor_item_recover_by_time),
				this.getResources().getString(R.string.zalrelor_item_recover_by_folder) };

		mSyncItemDefaultSummary = new String[] { "", "", "", "" };
		// The beans must exist before the loop below turns each one into a row.
		assembleItemViewData();

		for (int i = 0; i < mSyncItemViewBeans.size(); i++) {
			addSyncItemView(mSyncItemViewBeans.get(i));
		}

		// The null check keeps one registered listener per activity; onDestroy unregisters it.
		if (mCloudSyncListener == null) {
			mCloudSyncListener = new CloudSyncListener();
			mCloudSyncListener.register();
		}

		if (mHomeActivityBiz == null) {
			mHomeActivityBiz = new HomeActivityBiz(getApplicationContext());
		}

		// Runs after the listener is registered. The listener's onInit is what fills
		// mSyncSourceSnapshot, so no row or button click does anything before that.
		SyncAgent.getInstance(getApplicationContext()).init();

	}

	/**
	 * Inflates one row for bean, hides its icon, checkbox and summary, wires its click handler by
	 * the bean's key and records the holder in mSyncItemViewMap; a null bean adds nothing.
	 */
	public void addSyncItemView(SyncItemViewBean bean) {
		if (bean == null) {
			return;
		}

		SyncItemViewHolder holder = new SyncItemViewHolder();
		// Inflated with no parent, so the row is attached only once, by the addView below.
		View syncItemView = mLayoutInflater.inflate(R.layout.zalrelor_sync_item_view_layout, null);
		holder.itemSortParentView = syncItemView.findViewById(R.id.zalrelor_sync_item_sort_layout);
		holder.itemSortTextView = (TextView) syncItemView.findViewById(R.id.zalrelor_sync_item_sort_text);

		holder.sysncItemDriverIv = (ImageView) syncItemView.findViewById(R.id.zalrelor_coolsync_item_driver_line);
		holder.syncItemIconIv = (ImageView) syncItemView.findViewById(R.id.zalrelor_sync_item_icon_iv);
		holder.syncItemNameTv = (TextView) syncItemView.findViewById(R.id.zalrelor_sync_item_name_tv);
		holder.syncItemSummaryTv = (TextView) syncItemView.findViewById(R.id.zalrelor_sync_item_summary_tv);
		holder.syncItemProgressBar = (ProgressBar) syncItemView.findViewById(R.id.zalrelor_sync_item_progressbar);
		holder.autoSyncEnableCb = (CustomCheckBox) syncItemView.findViewById(R.id.zalrelor_sync_item_auto_on_off);

		holder.syncItemIconIv.setVisibility(View.GONE);
		View promptLayout = syncItemView.findViewById(R.id.zalrelor_sync_contact_prompt_layout);
		// With the icon hidden, the prompt area is moved flush left. The cast requires this view's
		// parent in the row layout to be a RelativeLayout; otherwise it throws ClassCastException.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) promptLayout.getLayoutParams();
		layoutParams.leftMargin = 0;
		promptLayout.setLayoutParams(layoutParams);

		String identify = bean.getSyncItemName();
		holder.autoSyncEnableCb.setVisibility(View.GONE);
		holder.syncItemNameTv.setText(bean.getSyncItemShownName());
		holder.syncItemSummaryTv.setVisibility(View.GONE);
		setItemViewClickListener(syncItemView, identify);

		mSyncItemParentLayout.addView(syncItemView);
		// Keyed by the bean's name; a duplicate key would replace the earlier holder while both
		// rows stay on screen.
		mSyncItemViewMap.put(bean.getSyncItemName(), holder);
	}

	/**
	 * Declared after addSyncItemView, but as a field initializer it is created before onCreate
	 * runs, so the put above never sees null.
	 */
	private Map<String, SyncItemViewHolder> mSyncItemViewMap = new HashMap<String, SyncItemViewHolder>();

	private void assembleItemViewData() {
		SyncItemViewBean bean;
		// The bound comes from the keys array; a shorter name, icon or summary array would throw
		// ArrayIndexOutOfBoundsException here.
		for (int i = 0; i < mSyncItemMapKeys.length; i++) {
			bean = new SyncItemViewBean();
			bean.setIconResId(syncItemIconResId[i]);
			bean.setSyncItemName(mSyncItemMapKeys[i]);
			bean.setSyncItemShownName(syncItemName[i]);
			bean.setItemDefualtSummary(mSyncItemDefaultSummary[i]);

			mSyncItemViewBeans.add(bean);
		}
	}

	private void initBottomBar() {
		mBottomBarButton = new Button(this);
		mBottomBarButton.setText(getString(R.string.zalrelor_revocer_all));
		setBottomBarButton(mBottomBarButton);
		// The same button toggles: while this source is synchronizing it cancels, and otherwise it
		// starts a full recovery.
		mBottomBarButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps that come before onInit has supplied the snapshot are ignored.
				if (mSyncSourceSnapshot == null) {
					return;
				}
				if (SyncAgent.getInstance(getApplicationContext()).isSynchronizing(mSyncSourceSnapshot.getSourceName())) {

					SyncAgent.getInstance(getApplicationContext()).cancel(mSyncSourceSnapshot.getSourceName());
				} else {

					// Type 12 is the same type refreshInitView queries for the total, and
					// mTotalRecoverNum is whatever that answer last stored, or 0 if none has
					// arrived yet.
					SyncAgent.getInstance(getApplicationContext()).setRecoveryCondition(mSyncSourceSnapshot.getSourceName(), 12, mTotalRecoverNum, "", "");
					SyncAgent.getInstance(getApplicationContext()).synchronize(mSyncSourceSnapshot.getSourceName(), 1, 2,
							0L);

				}
			}
		});
	}

	/**
	 * Every view change coming from listener callbacks passes through here. The no-argument
	 * Handler binds to the looper of the thread that creates the activity, the main thread, so
	 * messages run there in the order they were sent.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Bundle bundle = msg.getData();
			switch (msg.what) {
			case MSG_REFRESH_INIT_DATA:
				refreshInitView();
				break;
			case MSG_SHOW_TOAST:
				Context context = getApplicationContext();
				Toast
						.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT)
						.show();

				break;
			case MSG_REFRESH_SUMMARY:
				refreshSummaryView(bundle);
				break;
			case MSG_SHOW_PROGRESS_DIALOG:

				showProgressDialog((String) msg.obj, null);

				break;
			case MSG_HIDE_PROGRESS_DIALOG:
				// isCancel is set only when the user confirmed stopping in cancel(). So the end or
				// error of a cancelled recovery closes the screen instead of only hiding the
				// dialog.
				if (isCancel) {
					finish();
				}
				hideProgressDialog();

				break;
			case MSG_UPDATE_TOTAL_NUM:
				// obj is the count already joined with the item unit, for example "37" plus the
				// zalrelor_item string.
				mTotalNumPromptTv2.setText((String) msg.obj);

				break;
			default:
				break;
			}
		};
	};

	/**
	 * Called only from MSG_REFRESH_INIT_DATA, which onInit posts after getting a non-null
	 * snapshot. The button text and progress area follow the current state, so a screen opened
	 * during a running recovery shows cancel.
	 */
	public void refreshInitView() {

		// query the total count of cloud records, answered through onGetReveryNum type 12
		SyncAgent.getInstance(getApplicationContext()).getRecoveryNum(mSyncSourceSnapshot.getSourceName(), 12, "", "");

		boolean isSyncing = SyncAgent.getInstance(getApplicationContext()).isSynchronizing(mSyncSourceSnapshot.getSourceName());
		if (isSyncing) {
			mBackupProcessLayout.setVisibility(View.VISIBLE);
			mBackupDefaultSummary.setVisibility(View.GONE);
			mBottomBarButton.setText(getString(R.string.zalrelor_cancel));
		} else {
			mBackupProcessLayout.setVisibility(View.GONE);
			mBackupDefaultSummary.setVisibility(View.GONE);
			mBottomBarButton.setText(getString(R.string.zalrelor_revocer_all));

		}

	}

	public void refreshSummaryView(Bundle bundle) {
		if (bundle == null) {
			return;
		} else {
			// Bundles come from CloudSyncListener; isSyncing chooses between showing live progress
			// and the idle state.
			boolean isSyncing = bundle.getBoolean("isSyncing");
			if (isSyncing) {
				mBackupProcessLayout.setVisibility(View.VISIBLE);
				mBackupDefaultSummary.setVisibility(View.GONE);

				// The long progress is cast to int and is not clamped here. A missing key gives 0,
				// which leaves the bar where it was but writes "0%"; progress 37 sets the bar to
				// 37 and the label to "37%".
				int process = (int) bundle.getLong("progress", 0);
				if (process > 0) {
					mBackupProgressBar.setProgress(process);
				}
				String processTx = process + "%";
				mProgressTv.setText(processTx);
				mBottomBarButton.setText(getString(R.string.zalrelor_cancel));

			} else {
				mBackupProcessLayout.setVisibility(View.GONE);
				mBackupDefaultSummary.setVisibility(View.GONE);
				// The summary text is stored even though the view stays hidden.
				mBackupDefaultSummary.setText(bundle.getString("summary"));
				mBottomBarButton.setText(getString(R.string.zalrelor_revocer_all));

			}

		}
	}

	/**
	 * Each row click passes three gates before any dialog opens: a snapshot must exist, this
	 * source must not be synchronizing, and getSyncingName must report no other running source;
	 * otherwise a toast explains why. A dialog's confirm only asks SyncAgent for a count with a
	 * row-specific type, and the recovery itself starts in the matching case of onGetReveryNum.
	 */
	private void setItemViewClickListener(View itemView, final String itemName) {
		if (itemView != null) {
			itemView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					if (mSyncSourceSnapshot == null) {
						return;
					}
					if (SyncAgent.getInstance(getApplicationContext()).isSynchronizing(mSyncSourceSnapshot.getSourceName())) {
						Message msg = mHandler.obtainMessage();
						msg.obj = getString(R.string.zalrelor_is_recovering) + getString(R.string.zalrelor_common_progress_dialog_summary_wait);
						msg.what = MSG_SHOW_TOAST;
						msg.sendToTarget();
					} else {

						String syncingName = getSyncingName();
						if (!"".equals(syncingName)) {
							Message msg = mHandler.obtainMessage();
							msg.obj = getSyncingDes(syncingName);
							msg.what = MSG_SHOW_TOAST;
							msg.sendToTarget();
						} else {

							if (mSyncItemMapKeys[0].equals(itemName)) {
								showNumSetDialog(new DialogProcessCallBack() {
									@Override
									public void onEnsure(String text) {
										// Type 15 later checks both this typed value and the cloud
										// count against zero before recovering.
										mRecoverNum = Long.parseLong(text);
										SyncAgent.getInstance(getApplicationContext()).getRecoveryNum(mSyncSourceSnapshot.getSourceName(), 15, "", "");

									}

								});

							} else if (mSyncItemMapKeys[1].equals(itemName)) {
								showPhoneNumSetDialog(new DialogProcessCallBack() {
									@Override
									public void onEnsure(String phoneNum) {
										// Saved so that the type 13 case of onGetReveryNum can
										// pass the same number to setRecoveryCondition.
										mRecoverFilterByPhoneNum = phoneNum;
										SyncAgent.getInstance(getApplicationContext()).getRecoveryNum(mSyncSourceSnapshot.getSourceName(), 13,
												phoneNum, "");

									}

								});
							} else if (mSyncItemMapKeys[2].equals(itemName)) {
								showDateSetDialog(new DialogProcessCallBack() {
									@Override
									public void onEnsure(String startDateText, String endDateText) {
										// The start is parsed as midnight of its day, while the
										// end is pushed to the last second of its day so that the
										// range covers the whole end date.
										SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
										try {

											Date startDate = sdf.parse(startDateText);

											int year = 2014;
											int month = 12;
											int day = 1;
											String[] split = endDateText.split("-");
											if (split.length == 3) {
												year = Integer.parseInt(split[0]);

												month = Integer.parseInt(split[1]);

												day = Integer.parseInt(split[2]);
											}
											
											Calendar calendar = Calendar.getInstance(Locale.CHINA);
											calendar.set(Calendar.YEAR, year);

											// Calendar months are zero-based, so the typed month
											// is reduced by one.
											calendar.set(Calendar.MONTH, month - 1);

											calendar.set(Calendar.DATE, day);

											// Adding one day rolls over month and year ends, so
											// the last day of a month becomes the 1st of the next.
											calendar.add(Calendar.DATE, 1);

											// Formatting and reparsing drops the time of day,
											// giving midnight of the following day. Subtracting
											// 1000 ms below then yields 23:59:59 of the chosen end
											// day: an end on the 12th becomes 00:00 on the 13th,
											// then 23:59:59 on the 12th.
											Date endDate = sdf.parse(sdf.format(calendar.getTime()));
											
											mRecoverFilterByStartTime = Long.toString(startDate.getTime());
											mRecoverFilterByEndtime = Long.toString(endDate.getTime() - 1000);
											
										} catch (ParseException e) {
											Log.error(TAG, "setItemViewClickListener ParseException :", e);

										} catch (Exception e) {
											Log.error(TAG, "setItemViewClickListener Exception :", e);
										}

										SyncAgent.getInstance(getApplicationContext()).getRecoveryNum(mSyncSourceSnapshot.getSourceName(), 14,
												mRecoverFilterByStartTime, mRecoverFilterByEndtime);
									}

								});
							} else if (mSyncItemMapKeys[3].equals(itemName)) {
								showCallLogFolderSetDialog(new DialogProcessCallBack() {

									@Override
									public void onEnsure(int select) {
										// Dialog selections 5, 6, 7 and 4 map to count types 1, 9,
										// 10 and 11; any other selection sends no request.
										switch (select) {
										case 5:

											SyncAgent.getInstance(getApplicationContext()).getRecoveryNum(mSyncSourceSnapshot.getSourceName(), 1, "",
													"");
											break;
										case 6:
											SyncAgent.getInstance(getApplicationContext()).getRecoveryNum(mSyncSourceSnapshot.getSourceName(), 9, "",
													"");
											break;
										case 7:
											SyncAgent.getInstance(getApplicationContext()).getRecoveryNum(mSyncSourceSnapshot.getSourceName(), 10, "",
													"");
											break;
										case 4:
											SyncAgent.getInstance(getApplicationContext()).getRecoveryNum(mSyncSourceSnapshot.getSourceName(), 11, "",
													"");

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
		// Pending messages are dropped so that none of them updates views after destruction. The
		// timer is stopped so that its 15-second task cannot call finish afterwards.
		mHandler.removeCallbacksAndMessages(null);
		if (mCloudSyncListener != null) {
			mCloudSyncListener.unRegister();
		}
		stopTimer();
	}

	@Override
	public void onClick(View v) {
		// Only the title's back image is handled here, and it follows the same path as the
		// hardware back key.
		switch (v.getId()) {
		case R.id.zalrelor_common_title_left_img:
			cancel();
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			cancel();
			return true;
		}
		// Back is handled by cancel(); other keys go to super.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Set only by the confirm path in cancel(), and read when MSG_HIDE_PROGRESS_DIALOG arrives.
	 */
	boolean isCancel = false;

	/**
	 * With no recovery showing, back simply finishes; while the progress area is visible, it first
	 * asks for confirmation.
	 */
	private void cancel() {

		if (mBackupProcessLayout.getVisibility() == View.VISIBLE) {
			showCommonDialog(getString(R.string.zalrelor_recovering), getString(R.string.zalrelor_recovery_cancel), getString(R.string.zalrelor_dialog_confirm),
					getString(R.string.zalrelor_dialog_cancel), new DialogProcessCallBack() {

						@Override
						public void onEnsure() {

							// Checked again because the recovery may have ended while the dialog
							// was open, in which case confirming just closes the screen.
							if (mBackupProcessLayout.getVisibility() == View.VISIBLE) {
								isCancel = true;
								// The timer is a fallback: if no end or error callback arrives to
								// hide the dialog and finish, the screen closes after 15 seconds
								// anyway.
								startTimer();
								showNoButtonProgressDialog(getString(R.string.zalrelor_phone_setting_cancel_recover), false);
								// Cancels by the literal source name, the same one onInit uses to
								// fetch the snapshot.
								SyncAgent.getInstance(getApplicationContext()).cancel("crecord");
							} else {
								finish();
							}
						}

						@Override
						public void onCancel() {

						}

					});
		} else {
			finish();
		}
	}

	Timer checkTimer;

	final void startTimer() {
		checkTimer = new Timer();
		// The task runs on the Timer's own thread 15000 ms, that is 15 s, after scheduling;
		// stopTimer in onDestroy cancels it.
		checkTimer.schedule(new TimerTask() {
			public void run() {

				hideProgressDialog();
				finish();
			}
		}, 15000);
	}

	private void stopTimer() {
		if (checkTimer != null) {
			checkTimer.cancel();
		}
	}

	/**
	 * The syncing callbacks react only to businessId 2, while onInit and onGetReveryNum do not
	 * check it.
	 */
	class CloudSyncListener extends DefaultSyncListener {

		@Override
		public void onBeginSync(int businessId, String source) {
			if (businessId == 2) {
				Message msg = mHandler.obtainMessage();
				Bundle bundle = new Bundle();
				bundle.putBoolean("isSyncing", true);

				// With isSyncing true, refreshSummaryView reads only progress. Progress is absent
				// here and defaults to 0, so the label shows 0%, and this summary is not read by
				// that branch.
				String summary = mHomeActivityBiz.getResultSummary(source, System.currentTimeMillis(), SyncConst.RESULT_RUNNING, false);

				bundle.putString("summary", summary + " 0%");
				bundle.putString("syncName", source);
				msg.setData(bundle);
				msg.what = MSG_REFRESH_SUMMARY;
				msg.sendToTarget();
			}
		}

		@Override
		public void onEndSync(int businessId, String source, int result, String errorMsg, long time) {
			if (businessId == 2) {
				// Three messages go out in order. The summary refresh hides the progress area, the
				// hide message closes the dialog or finishes after a confirmed cancel, and one
				// toast reports success, cancellation or failure.
				Message msg = mHandler.obtainMessage();
				Bundle bundle = new Bundle();
				bundle.putBoolean("isSyncing", false);
				String summary = mHomeActivityBiz.getResultSummary(source, time, result, false);
				bundle.putString("summary", summary);
				bundle.putString("syncName", source);
				msg.setData(bundle);
				msg.what = MSG_REFRESH_SUMMARY;
				msg.sendToTarget();

				Message msgHide = mHandler.obtainMessage();
				msgHide.what = MSG_HIDE_PROGRESS_DIALOG;
				msgHide.sendToTarget();
				if (result == SyncConst.RESULT_SUCCESS) {
					Message msgToast = mHandler.obtainMessage();
					msgToast.obj = getString(R.string.zalrelor_phone_setting_recover_success);
					msgToast.what = MSG_SHOW_TOAST;
					msgToast.sendToTarget();
				} else if (result == SyncConst.RESULT_CANCELED) {
					Message msgToast = mHandler.obtainMessage();
					msgToast.obj = getString(R.string.zalrelor_phone_setting_recover_cancel);
					msgToast.what = MSG_SHOW_TOAST;
					msgToast.sendToTarget();
				} else {

					Message msgToast = mHandler.obtainMessage();
					msgToast.obj = getString(R.string.zalrelor_phone_setting_recover_failed);
					msgToast.what = MSG_SHOW_TOAST;
					msgToast.sendToTarget();
				}

			}
		}

		@Override
		public void onError(int businessId, String source, int errCode, String errMsg) {
			if (businessId == 2) {
				Message msg = mHandler.obtainMessage();
				Bundle bundle = new Bundle();
				// isSyncing is reported as false here, so refreshSummaryView hides the progress
				// area.
				bundle.putBoolean("isSyncing", false);
				// The error code is passed where getResultSummary takes a result code.
				String summary = mHomeActivityBiz.getResultSummary(source, System.currentTimeMillis(), errCode, false);
				bundle.putString("summary", summary);
				bundle.putString("syncName", source);
				msg.setData(bundle);
				msg.what = MSG_REFRESH_SUMMARY;
				msg.sendToTarget();

				Message msgHide = mHandler.obtainMessage();
				msgHide.what = MSG_HIDE_PROGRESS_DIALOG;
				msgHide.sendToTarget();

				Message msgToast = mHandler.obtainMessage();
				msgToast.obj = getString(R.string.zalrelor_phone_setting_recover_failed);
				msgToast.what = MSG_SHOW_TOAST;
				msgToast.sendToTarget();

			}
		}

		@Override
		public void onInit(int businessId, String source) {
			// The snapshot is always looked up for "crecord", whatever businessId and source say.
			// Only a non-null result triggers refreshInitView, which is why that method can read
			// it without a check.
			mSyncSourceSnapshot = SyncAgent.getInstance(getApplicationContext()).getSyncSourceSnapshot("crecord");

			if (mSyncSourceSnapshot != null) {
				Message msg = mHandler.obtainMessage();
				msg.what = MSG_REFRESH_INIT_DATA;
				msg.sendToTarget();

			} else {
				Log.error(TAG, "getSyncSourceSnapshot mSyncSourceSnapshot is null");
			}
		}

		@Override
		public void onProgress(int businessId, String source, String totalData, long progress) {

			// Only progress is sent; refreshSummaryView converts it to int and shows it as a
			// percentage.
			if (businessId == 2) {
				Message msg = mHandler.obtainMessage();
				Bundle bundle = new Bundle();
				bundle.putBoolean("isSyncing", true);
				bundle.putString("syncName", source);
				bundle.putLong("progress", progress);
				msg.setData(bundle);
				msg.what = MSG_REFRESH_SUMMARY;
				msg.sendToTarget();
			}
		}

		/**
		 * Each count answer for a request type follows the same pattern on success for "crecord".
		 * If num is 0, it toasts that there is nothing to recover; otherwise it sets the recovery
		 * condition with that same type and count, then calls synchronize. A failure or another
		 * source toasts a failure. Type 12 only records the total and updates the label, ignoring
		 * failure. Type 15 recovers mRecoverNum rather than num: for example, 50 typed against 200
		 * in the cloud recovers 50.
		 */
		@Override
		public void onGetReveryNum(int opType, String source, int result, int num) {

			Log.info(TAG, "onGetReveryNum business = " + opType + "source = " + source + " result = " + result + " num ="
					+ num);

			switch (opType) {
			case 1: {
				if (result == SyncConst.RESULT_SUCCESS && source.equals("crecord")) {
					if (num == 0) {
						Message msg = mHandler.obtainMessage();
						msg.obj = getString(R.string.zalrelor_no_data_to_recovery);
						msg.what = MSG_SHOW_TOAST;
						msg.sendToTarget();
					} else {
						SyncAgent.getInstance(getApplicationContext()).setRecoveryCondition(mSyncSourceSnapshot.getSourceName(), 1, num, "", "");

						SyncAgent.getInstance(getApplicationContext()).synchronize(mSyncSourceSnapshot.getSourceName(), 1, 2,
								0L);
					}
				} else {
					Log.error(TAG, "onGetReveryNum , source " + source + " result " + result);
					Message msgToast = mHandler.obtainMessage();
					msgToast.obj = getString(R.string.zalrelor_phone_setting_recover_failed);
					msgToast.what = MSG_SHOW_TOAST;
					msgToast.sendToTarget();
				}
			}

				break;
			case 8: {
				if (result == SyncConst.RESULT_SUCCESS && source.equals("crecord")) {
					if (num == 0) {
						Message msg = mHandler.obtainMessage();
						msg.obj = getString(R.string.zalrelor_no_data_to_recovery);
						msg.what = MSG_SHOW_TOAST;
						msg.sendToTarget();
					} else {
						SyncAgent.getInstance(getApplicationContext()).setRecoveryCondition(mSyncSourceSnapshot.getSourceName(), 8, num, "", "");

						SyncAgent.getInstance(getApplicationContext()).synchronize(mSyncSourceSnapshot.getSourceName(), 1, 2,
								0L);
					}
				} else {
					Log.error(TAG, "onGetReveryNum , source " + source + " result " + result);
					Message msgToast = mHandler.obtainMessage();
					msgToast.obj = getString(R.string.zalrelor_phone_setting_recover_failed);
					msgToast.what = MSG_SHOW_TOAST;
					msgToast.sendToTarget();
				}
			}
				break;
			case 9: {
				if (result == SyncConst.RESULT_SUCCESS && source.equals("crecord")) {
					if (num == 0) {
						Message msg = mHandler.obtainMessage();
						msg.obj = getString(R.string.zalrelor_no_data_to_recovery);
						msg.what = MSG_SHOW_TOAST;
						msg.sendToTarget();
					} else {
						SyncAgent.getInstance(getApplicationContext()).setRecoveryCondition(mSyncSourceSnapshot.getSourceName(), 9, num, "", "");

						SyncAgent.getInstance(getApplicationContext()).synchronize(mSyncSourceSnapshot.getSourceName(), 1, 2,
								0L);
					}
				} else {
					Log.error(TAG, "onGetReveryNum , source " + source + " result " + result);
					Message msgToast = mHandler.obtainMessage();
					msgToast.obj = getString(R.string.zalrelor_phone_setting_recover_failed);
					msgToast.what = MSG_SHOW_TOAST;
					msgToast.sendToTarget();
				}
			}
				break;
			case 10: {
				if (result == SyncConst.RESULT_SUCCESS && source.equals("crecord")) {
					if (num == 0) {
						Message msg = mHandler.obtainMessage();
						msg.obj = getString(R.string.zalrelor_no_data_to_recovery);
						msg.what = MSG_SHOW_TOAST;
						msg.sendToTarget();
					} else {
						SyncAgent.getInstance(getApplicationContext()).setRecoveryCondition(mSyncSourceSnapshot.getSourceName(), 10, num, "", "");

						SyncAgent.getInstance(getApplicationContext()).synchronize(mSyncSourceSnapshot.getSourceName(), 1, 2,
								0L);
					}
				} else {
					Log.error(TAG, "onGetReveryNum , source " + source + " result " + result);
					Message msgToast = mHandler.obtainMessage();
					msgToast.obj = getString(R.string.zalrelor_phone_setting_recover_failed);
					msgToast.what = MSG_SHOW_TOAST;
					msgToast.sendToTarget();
				}
			}
				break;
			case 11: {
				if (result == SyncConst.RESULT_SUCCESS && source.equals("crecord")) {
					if (num == 0) {
						Message msg = mHandler.obtainMessage();
						msg.obj = getString(R.string.zalrelor_no_data_to_recovery);
						msg.what = MSG_SHOW_TOAST;
						msg.sendToTarget();
					} else {
						SyncAgent.getInstance(getApplicationContext()).setRecoveryCondition(mSyncSourceSnapshot.getSourceName(), 11, num, "", "");

						SyncAgent.getInstance(getApplicationContext()).synchronize(mSyncSourceSnapshot.getSourceName(), 1, 2,
								0L);
					}
				} else {
					Log.error(TAG, "onGetReveryNum , source " + source + " result " + result);
					Message msgToast = mHandler.obtainMessage();
					msgToast.obj = getString(R.string.zalrelor_phone_setting_recover_failed);
					msgToast.what = MSG_SHOW_TOAST;
					msgToast.sendToTarget();
				}
			}
				break;

			case 12: {
				if (result == SyncConst.RESULT_SUCCESS && source.equals("crecord")) {
					// Stored before the label update, so the bottom button sends the latest total.
					mTotalRecoverNum = num;
					Message msg = mHandler.obtainMessage();
					msg.what = MSG_UPDATE_TOTAL_NUM;
					msg.obj = num + getString(R.string.zalrelor_item);
					msg.sendToTarget();
				}
			}
				break;
			case 13: {
				if (result == SyncConst.RESULT_SUCCESS && source.equals("crecord")) {
					if (num == 0) {
						Message msg = mHandler.obtainMessage();
						msg.obj = getString(R.string.zalrelor_no_data_to_recovery);
						msg.what = MSG_SHOW_TOAST;
						msg.sendToTarget();
					} else {

						// The phone filter was saved when its dialog was confirmed.
						SyncAgent.getInstance(getApplicationContext()).setRecoveryCondition(mSyncSourceSnapshot.getSourceName(), 13, num,
								mRecoverFilterByPhoneNum, "");

						SyncAgent.getInstance(getApplicationContext()).synchronize(mSyncSourceSnapshot.getSourceName(), 1, 2,
								0L);
					}
				} else {
					Log.error(TAG, "onGetReveryNum , source " + source + " result " + result);
					Message msgToast = mHandler.obtainMessage();
					msgToast.obj = getString(R.string.zalrelor_phone_setting_recover_failed);
					msgToast.what = MSG_SHOW_TOAST;
					msgToast.sendToTarget();
				}
			}
				break;
			case 14: {
				if (result == SyncConst.RESULT_SUCCESS && source.equals("crecord")) {
					if (num == 0) {
						Message msg = mHandler.obtainMessage();
						msg.obj = getString(R.string.zalrelor_no_data_to_recovery);
						msg.what = MSG_SHOW_TOAST;
						msg.sendToTarget();
					} else {

						// Both bounds are the millisecond strings computed in the date dialog.
						SyncAgent.getInstance(getApplicationContext()).setRecoveryCondition(mSyncSourceSnapshot.getSourceName(), 14, num,
								mRecoverFilterByStartTime, mRecoverFilterByEndtime);

						SyncAgent.getInstance(getApplicationContext()).synchronize(mSyncSourceSnapshot.getSourceName(), 1, 2,
								0L);
					}
				} else {
					Log.error(TAG, "onGetReveryNum , source " + source + " result " + result);
					Message msgToast = mHandler.obtainMessage();
					msgToast.obj = getString(R.string.zalrelor_phone_setting_recover_failed);
					msgToast.what = MSG_SHOW_TOAST;
					msgToast.sendToTarget();
				}
			}

				break;
			case 15: {
				if (result == SyncConst.RESULT_SUCCESS && source.equals("crecord")) {
					// Either zero stops the recovery: no typed amount, or nothing in the cloud.
					if (mRecoverNum == 0 || num == 0) {
						Message msg = mHandler.obtainMessage();
						msg.obj = getString(R.string.zalrelor_no_data_to_recovery);
						msg.what = MSG_SHOW_TOAST;
						msg.sendToTarget();
					} else {

						SyncAgent.getInstance(getApplicationContext()).setRecoveryCondition(mSyncSourceSnapshot.getSourceName(), 15, mRecoverNum, "", "");

						SyncAgent.getInstance(getApplicationContext()).synchronize(mSyncSourceSnapshot.getSourceName(), 1, 2,
								0L);
					}
				} else {
					Log.error(TAG, "onGetReveryNum , source " + source + " result " + result);
					Message msgToast = mHandler.obtainMessage();
					msgToast.obj = getString(R.string.zalrelor_phone_setting_recover_failed);
					msgToast.what = MSG_SHOW_TOAST;
					msgToast.sendToTarget();
				}
			}
				break;
			default:
				break;
			}

		}

	}
}
