/*
 * Lists cloud images of phone settings, restores the one the user picks, and reports progress and
 * outcome. A background task loads the device list through PhoneSettingController, then posts
 * handler messages that show a spinner, a "no data" text, a refresh button or the list. The
 * adapter reads the shared mPhoneSettingData. A row's button starts a download whose PhoneSetting
 * callback posts progress and results back to the main-thread handler, which shows, updates and
 * dismisses a progress dialog and a cancel-confirmation dialog. On success it launches
 * PhoneSettingProgressActivity for a result, and it finishes once that result names success or
 * failure.
 */
package com.zalrelor.android.phonesetting.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.coolwind.R;
import com.zalrelor.android.phonesetting.bean.SetItem;
import com.zalrelor.android.phonesetting.controller.PhoneSettingCallback;
import com.zalrelor.android.phonesetting.controller.PhoneSettingController;
import com.zalrelor.android.pil.NetworkInfo;
import com.zalrelor.android.pil.impl.NetworkInfoImpl;
import com.zalrelor.android.sync.provider.preferences.UserConfigurePreferences;
import com.zalrelor.android.sync.util.DateUtil;
import com.zalrelor.android.sync.view.BaseActivity;

import java.util.List;

/**
 * 云镜像恢复界面
 */
public class PhoneSettingRecoverActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Message codes for mHandler; worker-thread code, such as initData and the PhoneSetting
	 * callbacks, posts these instead of touching views directly.
	 */
	private static final int MSG_REFRESH_LIST = 0;
	private static final int MSG_SHOW_TOAST = 1;
	private static final int MSG_SHOW_PROGRESSDIALOG = 2;
	private static final int MSG_DISMISS_PROGRESSDIALOG = 3;
	private static final int MSG_NO_RECOVER_DATA = 4;
	private static final int MSG_CHANGE_PERSENT = 5;
	private static final int MSG_REFRESH_RECOVER_DATA = 6;
	private static final int MSG_DISMISS_ALL = 7;
	private static final int MSG_DISMISS_IFCANCELDIALOG = 8;
	/**
	 * Request code that onActivityResult matches when PhoneSettingProgressActivity returns.
	 */
	private static final int REQUEST_LAUNCH_PROGRESS_ACTIVITY = 0;

	private UserConfigurePreferences mUcp;
	/**
	 * Callback passed to every downloadFile call; it is created lazily in initData, so it exists
	 * before any row button can be tapped.
	 */
	private PhoneSetting mPhoneSetting;
	/**
	 * Written by initData on the background thread and read by the adapter and click listeners on
	 * the main thread; null means the load failed, and an empty list means there is no backup.
	 */
	private List<SetItem> mPhoneSettingData;
	private ListView mListView;
	private RecoverAdapter mRecoverAdapter; // 恢复列表适配器
	private TextView mTipText;
	private TextView mProgressText;
	private LinearLayout mProgressLayout, mRefreshLayout;
	private ProgressBar mProgressBar;
	/**
	 * Set when a download starts or its size arrives, and folded into the progress text built in
	 * showProgressDialog and MSG_CHANGE_PERSENT.
	 */
	private String mRecoverDeviceName, mFileSize;
	private TextView mPersentText;
	/**
	 * Is false after a row's restore tap and true once the user confirms cancel; onResult reads it
	 * to tell a cancelled download from a failed one when result is 0.
	 */
	private Boolean mBIsCancelOnClick;
    private AlertDialog mIfCancelDialog;
    /**
     * Built once and reused across downloads until dismissProgressDialog nulls it, which forces
     * the next show to rebuild it and rebind mPersentText.
     */
    private AlertDialog mUploadAlertDlg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setBaseContentView(R.layout.sync_phonesetting_recover_layout);
		initUI();
		ProgressAsyncTask asyncTask = new ProgressAsyncTask();
		asyncTask.execute();
	}

	@Override
	protected void onDestroy() {
		// Stops any running transfer and releases the controller's threads, then drops the list so
		// the adapter reports zero rows.
		super.onDestroy();
		PhoneSettingController.getInstance().shutDown();
		PhoneSettingController.getInstance().clearThreadPool();
		if (mPhoneSettingData != null) {
			mPhoneSettingData.clear();
			mPhoneSettingData = null;
		}
	}

	/**
	 * 初始化界面
	 */
	private void initUI() {
		// 左边图片
		ImageView imgBack = (ImageView) super.findTitleLeftView();
		imgBack.setOnClickListener(this);
		TextView titleText = (TextView) super.findTitleAbsMiddleView();
		titleText.setOnClickListener(this);
		titleText.setText(this.getString(R.string.phone_setting_recover_list));
		mProgressText = (TextView) this.findViewById(R.id.progress_text);
		mProgressBar = (ProgressBar) this
				.findViewById(R.id.loading_progress_dialog);
		mProgressLayout = (LinearLayout) this
				.findViewById(R.id.loading_progress_dialog_layout);
		mListView = (ListView) this
				.findViewById(R.id.phone_setting_devicelist_list);
		mRefreshLayout = (LinearLayout) this.findViewById(R.id.refresh_layout_id);
		Button refreshBtn = (Button) this.findViewById(R.id.refresh_btn);
		refreshBtn.setOnClickListener(this);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Created only once, so downloads started later share a single callback instance.
		if (mPhoneSetting == null) {
			mPhoneSetting = new PhoneSetting();
		}
		// PhoneSettingData接口获取数据
		mPhoneSettingData = PhoneSettingController.getInstance()
				.getRecoverDeviceListSync(this);

		// Failed load: MSG_REFRESH_RECOVER_DATA with true hides the spinner and shows the refresh
		// button.
		if (mPhoneSettingData == null) {
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_REFRESH_RECOVER_DATA;
			msg.obj = true;
			msg.sendToTarget();
		} else if (mPhoneSettingData.size() == 0) {
			// Empty list: the progress layout stays but its bar is hidden and the "no recover
			// data" text is shown.
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_NO_RECOVER_DATA;
			msg.obj = this.getString(R.string.phone_setting_no_recover_data);
			msg.sendToTarget();
		} else {
			// Data present: both overlays are hidden so the list, filled by onPostExecute, is
			// visible.
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_DISMISS_ALL;
			msg.sendToTarget();
		}
	}

	/**
	 * 更新列表
	 */
	private void refreshList() {
		// The adapter reads mPhoneSettingData live, so after the first call a data-change
		// notification is enough to pick up a reloaded list.
		if (mRecoverAdapter == null) {
			mRecoverAdapter = new RecoverAdapter(this);
			mListView.setAdapter(mRecoverAdapter);
		} else {
			mRecoverAdapter.notifyDataSetChanged();
		}
	}

	private void showProgressDialog() {
            // The dialog and its view are built only when none exists; later calls just reset the
            // text to 0% and show it again.
            if (mUploadAlertDlg == null) {
                View uploadProgressView = LayoutInflater
                        .from(this)
                        .inflate(R.layout.sync_recover_tip,
                                null);
                // If the two-argument builder throws, the catch block builds the same dialog with
                // the one-argument constructor.
                try {
                    mUploadAlertDlg = new AlertDialog.Builder(this,3)
                            .setTitle(getString(R.string.phone_setting_setting_download))
                            .setView(uploadProgressView)
                            .setNegativeButton(
                                    getString(R.string.phone_setting_cancel_recover),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int whichButton) {
                                            try {
                                                // Looks up mShowing on the superclass of the
                                                // dialog's runtime class; dismissProgressDialog sets
                                                // it back to true before it dismisses.
                                                java.lang.reflect.Field field = dialog.getClass()
                                                        .getSuperclass().getDeclaredField(
                                                                "mShowing");
                                                field.setAccessible(true);
                                                // 将mShowing变量设为false，使按钮点击后对话框不关闭
                                                field.set(dialog, false);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            // The cancel button never stops the download itself;
                                            // only the positive button of the confirmation dialog
                                            // does.
                                            showIfCancelDialog();

                                        }
                                    }).create();
                } catch (Throwable e) {
                    mUploadAlertDlg = new AlertDialog.Builder(
                            this)
                            .setTitle(
                                    getString(R.string.phone_setting_setting_download))
                            .setView(uploadProgressView).setNegativeButton(
                                    getString(R.string.phone_setting_cancel_recover),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int whichButton) {
                                            try {
                                                java.lang.reflect.Field field = dialog.getClass()
                                                        .getSuperclass().getDeclaredField(
                                                                "mShowing");
                                                field.setAccessible(true);
                                                // 将mShowing变量设为false，使按钮点击后对话框不关闭
                                                field.set(dialog, false);
                                            } catch (Exception e1) {
                                                e1.printStackTrace();
                                            }
                                            showIfCancelDialog();

                                        }
                                    }).create();
                }
                // The shared sync_recover_tip layout has an input box that this dialog does not
                // use, so it is hidden.
                EditText inuptNumber = (EditText) uploadProgressView
                        .findViewById(R.id.inpunumberedit);
                inuptNumber.setVisibility(View.GONE);
                mPersentText = (TextView) uploadProgressView
                        .findViewById(R.id.contactTip);
                // Example: for device "X", the tip reads the downloading prefix, "X", the
                // setting-info text, a line break, then the percent label and "0%".
                String tip = getString(R.string.phone_setting_is_downloading_ex)
                        + mRecoverDeviceName
                        + getString(R.string.phone_setting_setting_info)
                        + "\r\n"
                        + getString(R.string.phone_setting_download_persent) + "0%";
                mPersentText.setText(tip);
                mUploadAlertDlg.setCanceledOnTouchOutside(false);
                // Back pressed while downloading opens the cancel confirmation, but only when it
                // is not already showing, so repeated presses do not stack it.
                mUploadAlertDlg.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK
                                && (mIfCancelDialog == null || !mIfCancelDialog.isShowing())) {
                            showIfCancelDialog();
                        }
                        // Returns false, so this listener does not consume the key event.
                        return false;
                    }
                });

            }
            // Shows only while the activity is not finishing and the percent text is bound; the
            // text is reset because a reused dialog still holds the last percentage.
            if (mUploadAlertDlg != null && !mUploadAlertDlg.isShowing()&&this != null&&!isFinishing()&&mPersentText!=null) {

                String tip = getString(R.string.phone_setting_is_downloading_ex)
                        + mRecoverDeviceName
                        + getString(R.string.phone_setting_setting_info)
                        + "\r\n"
                        + getString(R.string.phone_setting_download_persent) + "0%";
                mPersentText.setText(tip);
                mUploadAlertDlg.show();
            }

	}

	private void dismissProgressDialog() {
		// The flag must be true again before dismiss, or the dialog cleared by the cancel button's
		// handler would not close.
		if (mUploadAlertDlg != null) {
		    try {
                java.lang.reflect.Field field= mUploadAlertDlg.getClass().getSuperclass().getDeclaredField("mShowing");
                field.setAccessible(true);
                // 将mShowing变量恢复为true，使dismiss能真正关闭对话框
                field.set(mUploadAlertDlg, true);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // The reference is cleared only when the dialog was really dismissed, so a finishing
            // activity keeps it.
            if(this != null&&!isFinishing()){
                mUploadAlertDlg.dismiss();
                mUploadAlertDlg = null;
            }

		}
	}
	private void showIfCancelDialog() {
        // Built once per activity: dismissIfCancelDialog never nulls it, so later calls only show
        // the same dialog.
        if (mIfCancelDialog == null) {
            View uploadProgressView = LayoutInflater
                    .from(this)
                    .inflate(R.layout.sync_recover_tip,
                            null);
            // As with the progress dialog, the one-argument builder in the catch block is used if
            // this constructor throws.
            try {
                mIfCancelDialog = new AlertDialog.Builder(this,3)
                        .setTitle(getString(R.string.rename_tip_title))
                        .setView(uploadProgressView)
                        .setPositiveButton(getString(R.string.ensure),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        // Set before shutDown so that a later onResult with result
                                        // 0 is recorded as a cancel, not a failure.
                                        mBIsCancelOnClick = true;
                                        // 取消恢复
                                        PhoneSettingController.getInstance().shutDown();
                                        if (PhoneSettingRecoverActivity.this != null&&!isFinishing()) {
                                            mIfCancelDialog.dismiss();
                                        }

                                        // Closes the progress dialog right away instead of waiting
                                        // for the controller's result message.
                                        dismissProgressDialog();

                                    }
                                })
                        .setNegativeButton(getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        // The negative button only closes the confirmation; the
                                        // download and its progress dialog carry on.
                                        if (PhoneSettingRecoverActivity.this != null&&!isFinishing()) {
                                            mIfCancelDialog.dismiss();
                                        }

                                    }
                                }).create();
            } catch (Throwable e) {
                // Same dialog as in the try block, built without the theme argument.
                mIfCancelDialog = new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.rename_tip_title))
                        .setView(uploadProgressView)
                        .setPositiveButton(getString(R.string.ensure),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        mBIsCancelOnClick = true;
                                        // 取消恢复
                                        PhoneSettingController.getInstance().shutDown();

                                        if (PhoneSettingRecoverActivity.this != null&&!isFinishing()) {
                                            mIfCancelDialog.dismiss();
                                        }

                                        dismissProgressDialog();

                                    }
                                })
                        .setNegativeButton(getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        if (PhoneSettingRecoverActivity.this != null&&!isFinishing()) {
                                            mIfCancelDialog.dismiss();
                                        }
                                    }
                                }).create();
            }

            // The shared tip layout is stripped to its text: both the input box and the progress
            // bar are hidden.
            EditText inuptNumber = (EditText) uploadProgressView
                    .findViewById(R.id.inpunumberedit);
            inuptNumber.setVisibility(View.GONE);

            ProgressBar pb = (ProgressBar) uploadProgressView
                    .findViewById(R.id.contactProgressBar);
            pb.setVisibility(View.GONE);
            // Bound only on the first build, which is the only one that happens here, so the text
            // stays the cancel question.
            if (mTipText == null) {

                mTipText = (TextView) uploadProgressView
                        .findViewById(R.id.contactTip);
            }
            String tip = getString(R.string.phone_setting_recover_is_cancel);
            mTipText.setText(tip);
            mIfCancelDialog.setCanceledOnTouchOutside(false);


        }
        // Shown only while the activity is not finishing and the dialog is not already up.
        if (mIfCancelDialog != null
                && !mIfCancelDialog.isShowing()&&this != null&&!isFinishing()) {
            mIfCancelDialog.show();
        }

	}

    private void dismissIfCancelDialog() {

        // Safe to call when the dialog was never built or is already hidden; finishActivity and
        // onResult both call it.
        if(this != null&&!isFinishing()){
            if (mIfCancelDialog != null) {
                if (mIfCancelDialog.isShowing()) {
                    mIfCancelDialog.dismiss();
                }
            }
        }

	}
	/**
	 * Created during activity construction on the main thread, so every message is handled there
	 * and view changes from worker callbacks are made on the main thread.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_REFRESH_LIST:
				refreshList();
				break;
			case MSG_SHOW_TOAST:
				// A null text is ignored, so a message without obj shows no toast.
				String message = (String) msg.obj;
				if (message != null) {
					Toast.makeText(PhoneSettingRecoverActivity.this, message,
							Toast.LENGTH_SHORT).show();
				}
				break;
			case MSG_SHOW_PROGRESSDIALOG:
				showProgressDialog();
				break;
			case MSG_DISMISS_PROGRESSDIALOG:
				dismissProgressDialog();
				break;
			case MSG_NO_RECOVER_DATA:
				// Reuses the spinner layout as a message area: the layout is visible, its bar is
				// hidden, and the text holds msg.obj.
				String log = (String) msg.obj;
				if (mProgressLayout != null && mProgressBar != null) {
					mProgressLayout.setVisibility(View.VISIBLE);
					mProgressBar.setVisibility(View.GONE);
				}
				if (mRefreshLayout != null) {
					mRefreshLayout.setVisibility(View.GONE);
				}
				if (mProgressText != null) {
					mProgressText.setText(log);
				}
				break;
			case MSG_CHANGE_PERSENT:
				// Example: with mFileSize "12" and percent 40, the text ends in "(12M)", a line
				// break, the percent label and "40%"; with an empty size the "(…M)" part is left
				// out.
				Integer percent = (Integer) msg.obj;
				if (mPersentText != null) {
					String tip = "";
					if (TextUtils.isEmpty(mFileSize)) {
						tip = getString(R.string.phone_setting_is_downloading_ex)
								+ mRecoverDeviceName
								+ getString(R.string.phone_setting_setting_info)
								+ "\r\n"
								+ getString(R.string.phone_setting_download_persent)
								+ percent + "%";
					} else {
						tip = getString(R.string.phone_setting_is_downloading_ex)
								+ mRecoverDeviceName
								+ getString(R.string.phone_setting_setting_info)
								+ "("
								+ mFileSize
								+ "M)"
								+ "\r\n"
								+ getString(R.string.phone_setting_download_persent)
								+ percent + "%";
					}
					mPersentText.setText(tip);
				}
				break;
			case MSG_REFRESH_RECOVER_DATA:
				// true shows only the refresh button (load failed); false shows the spinner with
				// "refreshing" text while a reload runs.
				Boolean refresh = (Boolean) msg.obj;
				if (refresh) {
					if (mProgressLayout != null) {
						mProgressLayout.setVisibility(View.GONE);
					}
					if (mRefreshLayout != null) {
						mRefreshLayout.setVisibility(View.VISIBLE);
					}
				} else {
					if (mProgressLayout != null && mProgressBar != null
							&& mProgressText != null) {
						mProgressLayout.setVisibility(View.VISIBLE);
						mProgressBar.setVisibility(View.VISIBLE);
						mProgressText
								.setText(getString(R.string.phone_setting_is_refreshing));
					}
					if (mRefreshLayout != null) {
						mRefreshLayout.setVisibility(View.GONE);
					}
				}
				break;

			// Sent when data loaded; the list underneath becomes visible.
			case MSG_DISMISS_ALL:
				if (mProgressLayout != null) {
					mProgressLayout.setVisibility(View.GONE);
				}
				if (mRefreshLayout != null) {
					mRefreshLayout.setVisibility(View.GONE);
				}
				break;
			// Sent from onResult on success so the confirmation does not stay over the next
			// screen.
			case MSG_DISMISS_IFCANCELDIALOG:
				dismissIfCancelDialog();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 云镜像恢复列表适配器
	 */
	class RecoverAdapter extends BaseAdapter {
		/**
		 * Single holder field overwritten by each getView call; it is only valid for the row being
		 * bound at that moment.
		 */
		private Context mContext;
		private RecoverHolder recoverHolder;

		public RecoverAdapter(Context context) {
			mContext = context;
		}

		public int getCount() {
			// Zero rows when the data is null, so the list stays empty after a failed load or
			// after onDestroy.
			return mPhoneSettingData != null ? mPhoneSettingData.size() : 0;
		}

		public Object getItem(int position) {
			// Callers must pass a position below getCount; a null list would throw here.
			return mPhoneSettingData.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled: the listener and holder are created only on inflation, and all
		 * per-row data is bound below on every call.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View myView = convertView;
			if (myView == null) {
				// Inflating a new row creates a new holder, stored as the view's tag so that
				// recycled rows can fetch it again.
				recoverHolder = new RecoverHolder();
				myView = View.inflate(mContext,
						R.layout.sync_phonesetting_recover_item, null);
				recoverHolder.deviceNameText = (TextView) myView
						.findViewById(R.id.device_name);
				recoverHolder.timeText = (TextView) myView
						.findViewById(R.id.updata_time);
				recoverHolder.meidText = (TextView) myView
						.findViewById(R.id.phone_setting_meid);
				recoverHolder.imeiText = (TextView) myView
						.findViewById(R.id.phone_setting_imei);
				recoverHolder.recoverBtn = (Button) myView
						.findViewById(android.R.attr.theme);
				recoverHolder.descriptionText = (TextView) myView
						.findViewById(R.id.description);
				recoverHolder.localText = (TextView) myView
						.findViewById(R.id.phone_setting_is_loacal);
				// Network availability is checked at click time, so a connection that drops after
				// binding is still caught.
				final NetworkInfo networkInfo = new NetworkInfoImpl(mContext);
				recoverHolder.recoverBtn
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View view) {
								if (!networkInfo.isAvalible()) {
									Message msg = mHandler.obtainMessage();
									msg.what = MSG_SHOW_TOAST;
									msg.obj = PhoneSettingRecoverActivity.this
											.getString(R.string.net_opeate_failed);
									msg.sendToTarget();
									return;
								}
								// Reset so that a failure result of this download is not taken for
								// a cancel by an earlier confirmation.
								mBIsCancelOnClick = false;
								// 按钮的id即其所在的列表位置
								mRecoverDeviceName = mPhoneSettingData.get(
										view.getId()).getDeviceType();
								// The file URL comes from the row whose position is stored as the
								// button id, and progress arrives through mPhoneSetting.
								PhoneSettingController
										.getInstance()
										.downloadFile(
												PhoneSettingRecoverActivity.this,
												mPhoneSetting,
												mPhoneSettingData.get(
														view.getId())
														.getFileurl());
							}
						});
				// The tag lets the else branch reuse views without repeating the findViewById
				// lookups.
				myView.setTag(recoverHolder);
			} else {
				recoverHolder = (RecoverHolder) myView.getTag();
			}

			if (recoverHolder != null) {
				// Updated on every bind, so a recycled row's listener reads its current position
				// rather than the one it was inflated for.
				recoverHolder.recoverBtn.setId(position);
				// The description header appears only above the first row.
				if (position == 0) {
					recoverHolder.descriptionText.setVisibility(View.VISIBLE);
				} else {
					recoverHolder.descriptionText.setVisibility(View.GONE);
				}

				// The "this phone" marker is tied to the device name: with no name both are
				// hidden.
				String deviceType = mPhoneSettingData.get(position)
						.getDeviceType();
				if (!TextUtils.isEmpty(deviceType)) {
					recoverHolder.deviceNameText.setText(deviceType);
					recoverHolder.deviceNameText.setVisibility(View.VISIBLE);
					if (mPhoneSettingData.get(position).getIshisPhone()) {
						recoverHolder.localText.setText("("
								+ PhoneSettingRecoverActivity.this
										.getString(R.string.phone_setting_this_phone)
								+ ")");
						recoverHolder.localText.setVisibility(View.VISIBLE);
					} else {
						recoverHolder.localText.setVisibility(View.GONE);
					}
				} else {
					recoverHolder.deviceNameText.setVisibility(View.GONE);
					recoverHolder.localText.setVisibility(View.GONE);
				}

				// The date must be a decimal number string, since it goes through Long.parseLong
				// before formatting; an empty date hides the line.
				String time = mPhoneSettingData.get(position).getDate();
				if (!TextUtils.isEmpty(time)) {
					recoverHolder.timeText.setText(DateUtil
							.getCurrentFormat(Long.parseLong(time))
							+ PhoneSettingRecoverActivity.this
									.getString(R.string.phone_setting_update_success));
					recoverHolder.timeText.setVisibility(View.VISIBLE);
				} else {
					recoverHolder.timeText.setVisibility(View.GONE);
				}

				// 设备ID格式为 "MEID-IMEI"
				String imeiAndMeid = mPhoneSettingData.get(position)
						.getDeviceID();
				// Example: "A1-B2" gives index 2, meid "A1", imei "B2"; "A-B-C" splits at the
				// first dash, giving meid "A" and imei "B-C".
				String imei = null, meid = null;
				if (imeiAndMeid != null) {
					int index = imeiAndMeid.indexOf("-");
					// A missing dash (-1) or a leading one (0) leaves both values null, so both
					// lines are hidden.
					if (index > 0) {
						imei = imeiAndMeid.substring(index + 1);
						meid = imeiAndMeid.substring(0, index);
					}
				}
				if (!TextUtils.isEmpty(imei)) {
					recoverHolder.imeiText.setText("IMEI: " + imei);
					recoverHolder.imeiText.setVisibility(View.VISIBLE);
				} else {
					recoverHolder.imeiText.setVisibility(View.GONE);
				}
				if (!TextUtils.isEmpty(meid)) {
					recoverHolder.meidText.setText("MEID: " + meid);
					recoverHolder.meidText.setVisibility(View.VISIBLE);
				} else {
					recoverHolder.meidText.setVisibility(View.GONE);
				}
			}

			return myView;
		}
	}

	/**
	 * Holds a row's views between recycles; recoverBtn also carries the row position as its id.
	 */
	static class RecoverHolder {
		TextView deviceNameText;
		TextView timeText;
		TextView meidText;
		TextView imeiText;
		TextView descriptionText;
		TextView localText;
		Button recoverBtn;
	}

	/**
	 * Runs initData off the main thread, then binds the adapter on the main thread.
	 */
	class ProgressAsyncTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			initData();
			return null;
		}

		protected void onPostExecute(Void result) {
			// initData has already set mPhoneSettingData, so the adapter sees the new list whether
			// it is created or just notified.
			refreshList();
			super.onPostExecute(result);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_title_left_img:
			// Leaving by the back arrow still reports RESULT_OK, with an empty result string.
			finishActivity(true, "");
			break;
		case R.id.refresh_btn:
			// Shows the spinner with "refreshing" text before the reload, which replaces it when
			// it finishes.
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_REFRESH_RECOVER_DATA;
			msg.obj = false;
			msg.sendToTarget();
			// A new task is needed for every reload, because an AsyncTask can be executed only
			// once.
			ProgressAsyncTask asyncTask = new ProgressAsyncTask();
			asyncTask.execute();
			break;
		default:
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sets the result and starts finishing; the event is still passed on to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishActivity(true, "");
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other result codes, or results that contain neither the success nor the failure text,
		// leave this screen open.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_LAUNCH_PROGRESS_ACTIVITY:
				if (data != null) {
					String result = data.getStringExtra("result");
					if (result != null) {
						// Substring matching lets extra text, such as a time, appear around the
						// success or failure phrase.
						if (result
								.contains(PhoneSettingRecoverActivity.this
										.getString(R.string.phone_setting_recover_success))
								|| result
										.contains(PhoneSettingRecoverActivity.this
												.getString(R.string.phone_setting_recover_failed))) {
							finishActivity(true, result);
						}
					}
				}

				break;

			default:
				break;
			}
		}
	}

	/**
	 * With callback true the result string is returned to the caller inside a RESULT_OK intent
	 * under "result".
	 */
	private void finishActivity(boolean callback, String result) {
		// Guard keeps a second call, for example back pressed after a result, from overwriting the
		// result or dismissing twice.
		if (!isFinishing()) {
			if (callback) {
				Intent it = new Intent();
				it.putExtra("result", result);
				setResult(RESULT_OK, it);
			}
			// Both dialogs are closed before finish so no dialog outlives the activity.
			dismissProgressDialog();
			dismissIfCancelDialog();
			finish();
		}
	}

	/**
	 * Preferences are opened lazily under the "userconfig" name and reused for later writes.
	 */
	private void saveSummary(String key, String summary) {
		if (mUcp == null) {
			mUcp = new UserConfigurePreferences(this, "userconfig");
		}
		// The same summary is stored under two keys by every caller in onResult.
		mUcp.putString(key, summary);
	}

	/**
	 * 云镜像恢复操作回调方法
	 */
	class PhoneSetting extends PhoneSettingCallback {

		@Override
		public void OnProgress(int operationType, String dataType, int progress,
				int result) {
			// Only operation type 3 is handled; other types are ignored.
			if (operationType == 3) {
				Message msg = mHandler.obtainMessage();
				msg.obj = Integer.valueOf(progress);
				msg.what = MSG_CHANGE_PERSENT;
				msg.sendToTarget();
			}

		}

		@Override
		public void onFileSize(int operationType, String fileSize) {
			if (operationType == 3) {
				// Stored before the message, so MSG_CHANGE_PERSENT already includes the size when
				// it redraws the text at 0%.
				mFileSize = fileSize;
				Message msg = mHandler.obtainMessage();
				msg.obj = Integer.valueOf(0);
				msg.what = MSG_CHANGE_PERSENT;
				msg.sendToTarget();
			}

		}

		@Override
		public void onResult(int operationType, int result) {
			// Summary is the current time text followed by the failure or cancel text.
			String time;
			String rt;
			switch (operationType) {
			case 3:
				// 1 closes both dialogs and opens the progress activity; its returned result
				// decides in onActivityResult whether this screen finishes.
				if (result == 1) {
					Message msg = mHandler.obtainMessage();
					msg.what = MSG_DISMISS_PROGRESSDIALOG;
					msg.sendToTarget();
					
					Message msgCancelDialog = mHandler.obtainMessage();
					msgCancelDialog.what = MSG_DISMISS_IFCANCELDIALOG;
					msgCancelDialog.sendToTarget();

					// SRC_FROM 1 is passed to the progress activity, which can read it from the
					// intent extras.
					Intent it = new Intent(PhoneSettingRecoverActivity.this,
							PhoneSettingProgressActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("SRC_FROM", 1);
					it.putExtras(bundle);
					startActivityForResult(it,
							REQUEST_LAUNCH_PROGRESS_ACTIVITY);
				} else if (result == 0) {
					// 0 after no cancel confirmation counts as a failure (summary, dialog closed,
					// error toast); after a confirmed cancel it is recorded as a cancel and no
					// toast is shown.
					if (!mBIsCancelOnClick) {
						time = DateUtil.getCurrentFormat();
						rt = time
								+ PhoneSettingRecoverActivity.this
										.getString(R.string.phone_setting_recover_failed);
						saveSummary("KEY_RECOVERY_SUMMERY", rt);
						saveSummary("phone_settings", rt);
						Message msg = mHandler.obtainMessage();
						msg.what = MSG_DISMISS_PROGRESSDIALOG;
						msg.sendToTarget();
						
						Message msgToast = mHandler.obtainMessage();
						msgToast.what = MSG_SHOW_TOAST;
						msgToast.obj = PhoneSettingRecoverActivity.this
								.getString(R.string.phone_setting_download_error);
						msgToast.sendToTarget();
					} else {
						time = DateUtil.getCurrentFormat();
						rt = time
								+ PhoneSettingRecoverActivity.this
										.getString(R.string.phone_setting_recover_cancel);
						saveSummary("KEY_RECOVERY_SUMMERY", rt);
						saveSummary("phone_settings", rt);
						Message msg = mHandler.obtainMessage();
						msg.what = MSG_DISMISS_PROGRESSDIALOG;
						msg.sendToTarget();
					}

				} else if (result == -1) {
					// -1 is recorded as a cancel whatever mBIsCancelOnClick holds, and the dialog
					// is closed.
					time = DateUtil.getCurrentFormat();
					rt = time
							+ PhoneSettingRecoverActivity.this
									.getString(R.string.phone_setting_recover_cancel);
					saveSummary("KEY_RECOVERY_SUMMERY", rt);
					saveSummary("phone_settings", rt);
					Message msg = mHandler.obtainMessage();
					msg.what = MSG_DISMISS_PROGRESSDIALOG;
					msg.sendToTarget();
				} else if (result == 3) {
					// 3 shows the progress dialog; the size is set to "0", so until onFileSize
					// arrives the progress text shows "(0M)" rather than leaving out the size.
					mFileSize = "0";
					Message msg = mHandler.obtainMessage();
					msg.what = MSG_SHOW_PROGRESSDIALOG;
					msg.sendToTarget();
				}
				break;
			default:
				break;
			}
		}

	}

}
