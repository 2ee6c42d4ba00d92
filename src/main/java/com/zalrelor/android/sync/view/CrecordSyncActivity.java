/*
 * Drives a call-log screen that offers a manual sync, a full backup and four recovery rows, each
 * behind an allow dialog raised by the base class. Clicks pick the action, and the base class
 * later reports the user's answer through onAllowSync or onAllowRecove. Those answers start a
 * sync, a single backup through HomeSyncController, or a CalllogRecover password dialog. Backup
 * callbacks touch no views; they post numbered messages to mHandler, which shows, updates and
 * dismisses the progress dialog and stores the result text. mDataType remembers the last recovery
 * type so that refreshSummary updates only that row when recovery ends.
 */
package com.zalrelor.android.sync.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.coolwind.R;
import com.gallavio.sync.SyncListener;
import com.zalrelor.android.pil.impl.DeviceInfoImpl;
import com.zalrelor.android.recover.RecoverCallback;
import com.zalrelor.android.recover.RecoverDataManager;
import com.zalrelor.android.recover.view.CalllogRecover;
import com.zalrelor.android.sync.provider.preferences.UserConfigurePreferences;
import com.zalrelor.android.sync.util.ConfigureUtil;
import com.zalrelor.android.sync.view.biz.HomeSyncController;
import com.zalrelor.android.sync.view.interfaces.SyncCallback;

public class CrecordSyncActivity extends BaseSyncActivity implements
		View.OnClickListener, RecoverCallback,SyncCallback {
	private RelativeLayout mRcallLayout;
	private RelativeLayout mArcallbynLayout;
	private RelativeLayout mArcallbytLayout;
	private RelativeLayout mArcallbyfLayout;
	private RelativeLayout mCscrlayout;
	private RelativeLayout mAbackuplayout;
	/**
	 * Passed to CalllogRecover.showPasswordDialog; it starts true and changes only through the
	 * needCheckPassword callback.
	 */
	private boolean needCheckPassword = true;
	private TextView mCallRevocerComText;
	private TextView mCallRevocerTelText;
	private TextView mCallRevocerTimeText;
	private TextView mCalllogRevocerFolderText;
	private TextView mCalllogBackupCallText;
	/**
	 * Type code of the last launched recovery; it stays 0 until one launches, and refreshSummary
	 * has no branch for 0.
	 */
	private int mDataType;
	/**
	 * Set in onClick before the allow dialog, so that onAllowSync can tell the sync button (true)
	 * from the full backup row (false).
	 */
	private boolean isCalllogSync = false;
	/**
	 * Keeps repeated begin callbacks within one backup from posting more than one start message;
	 * onEndBackup clears it.
	 */
	private boolean isFirstShow = false;
	/**
	 * Progress dialog of a running backup, built in showBackupDialg and set to null when the
	 * finish message dismisses it.
	 */
	private AlertDialog calllogDlg;
	/**
	 * Tip text inside calllogDlg, showing first the start label and then the percentage.
	 */
	private TextView backupPercentTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.sync_calls_layout);
		super.initBaseData();
		// The source name "crecord" is used for registration, sync, the slow-sync reset and the
		// single backup or cancel calls; onDestroy unregisters the same name.
		registerCallback("crecord");
		initView();
		// Disposes any CalllogRecover instance still held; finishActivity does the same when
		// leaving.
		CalllogRecover.disposInstance();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterCallback("crecord");
	}
	@Override
	protected void initView() {
		super.initView();
		mRcallLayout = (RelativeLayout) this
				.findViewById(R.id.scrl_rcall_layout_id);
		mArcallbynLayout = (RelativeLayout) this
				.findViewById(R.id.scrl_arcallbyn_layout_id);
		mArcallbytLayout = (RelativeLayout) this
				.findViewById(R.id.scrl_arcallbyt_layout_id);
		mArcallbyfLayout = (RelativeLayout) this
				.findViewById(R.id.scrl_arcallbyf_layout_id);
		mCscrlayout = (RelativeLayout) this.findViewById(R.id.scrl_csc_layout_id);
		mAbackuplayout = (RelativeLayout) this.findViewById(R.id.ssl_allb_calllog_layout_id);
		mRcallLayout.setVisibility(View.VISIBLE);
		mArcallbynLayout.setVisibility(View.VISIBLE);
		mArcallbytLayout.setVisibility(View.VISIBLE);
		mArcallbyfLayout.setVisibility(View.VISIBLE);
		mAbackuplayout.setVisibility(View.VISIBLE);
		mCallRevocerComText = (TextView) this
				.findViewById(R.id.scrl_rcall_content_id);
		mCallRevocerTelText = (TextView) this
				.findViewById(R.id.scrl_arcallbyn_content_id);
		mCallRevocerTimeText = (TextView) this
				.findViewById(R.id.scrl_arcallbyt_content_id);
		mCalllogRevocerFolderText = (TextView) this
				.findViewById(R.id.scrl_arcallbyf_content_id);
		mCalllogBackupCallText = (TextView) this
				.findViewById(R.id.ssl_allbcalllog_content_id);
		mSyncLayout.setOnClickListener(this);
		mSyncText.setOnClickListener(this);
		mRcallLayout.setOnClickListener(this);
		mArcallbynLayout.setOnClickListener(this);
		mArcallbytLayout.setOnClickListener(this);
		mArcallbyfLayout.setOnClickListener(this);
		mCscrlayout.setOnClickListener(this);
		mAbackuplayout.setOnClickListener(this);
		syncBack.setOnClickListener(this);
		syncImage.setImageResource(R.drawable.cc_sync_icon_calllog);
		syncToast.setText(getString(R.string.type_crecord));
		syncTitle.setText(getString(R.string.type_crecord));
		
		// Each recovery row shows the stored summary for its type code; refreshSummary later
		// reloads the same rows with the same codes.
		String msg = RecoverDataManager.getInstance(this).getShowRecoverMsg(4006);
		mCallRevocerComText.setText(msg);
		msg = RecoverDataManager.getInstance(this).getShowRecoverMsg(4007);
		mCallRevocerTelText.setText(msg);
		msg = RecoverDataManager.getInstance(this).getShowRecoverMsg(4008);
		mCallRevocerTimeText.setText(msg);
		msg = RecoverDataManager.getInstance(this).getShowRecoverMsg(4009);
		mCalllogRevocerFolderText.setText(msg);
		
		msg = RecoverDataManager.getInstance(this).getCalllogBackupMsg();
		mCalllogBackupCallText.setText(msg);
		
		// When isYulongPhone returns false, the arcallbyn row is hidden, so its click case cannot
		// be reached there.
		DeviceInfoImpl deviceInfo = new DeviceInfoImpl(getApplicationContext());
		boolean isYulongPhone = deviceInfo.isYulongPhone();
		if(!isYulongPhone) {
			mArcallbynLayout.setVisibility(View.GONE);
		}
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.common_title_left_img:
			finishActivity();
			break;
		case R.id.sci_start_sync_id:
			// Sync and full backup share one allow flag; only isCalllogSync separates them later
			// in onAllowSync.
			isCalllogSync = true;
			allowSyncDialog(this,"CALLLOG_SYNC_ALLOW_FLAG");
			break;
		case R.id.ssl_allb_calllog_layout_id:
			isCalllogSync = false;
			// resetSlowSync runs before the dialog asks, so it takes effect even if the user then
			// declines.
			ConfigureUtil.getInstance().resetSlowSync(this, "crecord");
			allowSyncDialog(this,"CALLLOG_SYNC_ALLOW_FLAG");
			break;
		case R.id.scrl_rcall_layout_id:
			// Recovery rows only ask for permission here; onAllowRecove receives the answer with
			// the same type code.
			allowRecoverDialog(this, 4006,"CALLLOG_RECOVER_ALLOW_FLAG");
			break;
		case R.id.scrl_arcallbyn_layout_id:
			allowRecoverDialog(this, 4007,"CALLLOG_RECOVER_ALLOW_FLAG");
			break;
		case R.id.scrl_arcallbyt_layout_id:
			allowRecoverDialog(this, 4008,"CALLLOG_RECOVER_ALLOW_FLAG");
			break;
		case R.id.scrl_arcallbyf_layout_id:
			allowRecoverDialog(this, 4009,"CALLLOG_RECOVER_ALLOW_FLAG");
			break;
		case R.id.scrl_csc_layout_id:
			launchServerPage();
			break;
		default:
			break;
		}
	}
	private void showBackupDialg() {
		View confirmPasswordView = LayoutInflater.from(mContext).inflate(
				R.layout.sync_recover_tip, null);
		Activity parentContext = this;
		// Walks up to the outermost parent activity so the dialog is built on the top-level window
		// when this activity is hosted inside another.
		while (parentContext.getParent() != null) {
			parentContext = parentContext.getParent();
		}
		// If building with the holo light theme throws, the catch repeats the same builder without
		// the theme; in both, cancel dismisses the dialog and cancels the single crecord backup.
		try {
			calllogDlg = new AlertDialog.Builder(parentContext,
					AlertDialog.THEME_HOLO_LIGHT)
					.setTitle(mContext.getString(R.string.calllog_backup))
					.setView(confirmPasswordView)
					.setNegativeButton(mContext.getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									calllogDlg.dismiss();
									HomeSyncController.getInstance(mContext)
									.onSingleCancel("crecord");
								}
							}).create();
		} catch (Throwable e) {
			calllogDlg = new AlertDialog.Builder(parentContext)
					.setTitle(mContext.getString(R.string.calllog_backup))
					.setView(confirmPasswordView)
					.setNegativeButton(mContext.getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									calllogDlg.dismiss();
									HomeSyncController.getInstance(mContext)
									.onSingleCancel("crecord");
								}
							}).create();
		}
		// Reuses the recover tip layout: its number input is hidden, its progress bar shown, and
		// its tip text view kept for progress updates.
		confirmPasswordView.findViewById(R.id.inpunumberedit).setVisibility(
				View.GONE);
		confirmPasswordView.findViewById(R.id.contactProgressBar)
				.setVisibility(View.VISIBLE);
		backupPercentTextView = (TextView) confirmPasswordView
				.findViewById(R.id.contactTip);
		// getButton returns null before the dialog is shown, so the label is set only when the
		// button already exists.
		if (calllogDlg.getButton(DialogInterface.BUTTON_NEGATIVE) != null) {
			calllogDlg.getButton(DialogInterface.BUTTON_NEGATIVE).setText(
					R.string.cancel);
		}
		calllogDlg.setCanceledOnTouchOutside(false);
		popUpDialog(calllogDlg);
		// Cancelling with the back key is routed through the negative button, so it also cancels
		// the backup instead of only closing the dialog.
		calllogDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				calllogDlg.getButton(DialogInterface.BUTTON_NEGATIVE)
						.performClick();
			}
		});
	}

	private void launchCalllogRecoverView(int type) {
		CalllogRecover calllog = CalllogRecover.getInstance(this);
		String syncName = HomeSyncController.getInstance(mContext)
				.getSynchronizingSourceName();
		// An empty source name means nothing is syncing; otherwise a toast names the running
		// source and no recovery starts.
		if (!"".equals(syncName)) {
			HomeSyncController.getInstance(mContext)
					.getAndroidDisplayManager()
					.showToast(
							getString(R.string.is_synchronizing) + syncName
									+ getString(R.string.pleasse_wait));
			return;
		}
		// Set only after the busy check, so refreshSummary targets the row of the recovery that
		// was actually launched.
		mDataType = type;
		calllog.setRecoverType(type);
		calllog.seHomeSyncController(HomeSyncController.getInstance(mContext));
		calllog.showPasswordDialog(this, needCheckPassword);
	}

	private void launchServerPage() {
		super.launchServerPage("calllog");
	}

	@Override
	protected void finishActivity() {
		CalllogRecover.disposInstance();
		this.finish();
		super.finishActivity();
	}

	private void sync(boolean isforceSync, boolean isOn) {
		super.sync("crecord", isforceSync, isOn);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through finishActivity so the recover instance is disposed; the event
		// still reaches the base handler.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishActivity();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Refresh summary information Line to show information on the interface.
	 */

	protected void refreshSummary() {
		// Only the row of the last launched type is reloaded; for example, after a 4008 recovery
		// only mCallRevocerTimeText changes.
		if (mDataType == 4006) {
			String msg = RecoverDataManager.getInstance(this).getShowRecoverMsg(4006);
			mCallRevocerComText.setText(msg);
		} else if (mDataType == 4007) {
			String msg = RecoverDataManager.getInstance(this).getShowRecoverMsg(4007);
			mCallRevocerTelText.setText(msg);
		} else if (mDataType == 4008) {
			String msg = RecoverDataManager.getInstance(this).getShowRecoverMsg(4008);
			mCallRevocerTimeText.setText(msg);
		} else if (mDataType == 4009) {
			String msg = RecoverDataManager.getInstance(this).getShowRecoverMsg(4009);
			mCalllogRevocerFolderText.setText(msg);
		}
	}

	@Override
	public void onRecoverEnd() {
		refreshSummary();
	}

	@Override
	public void needCheckPassword(boolean flag) {
		// Lets the recovery flow decide whether the next showPasswordDialog call asks for the
		// password.
		needCheckPassword = flag;
	}

	@Override
	public void onAllowSync(boolean flag) {
		if(isCalllogSync){
			// A false flag means the user declined, and nothing runs in either branch.
			if(flag){
				String UserInfo = "userconfig";
				UserConfigurePreferences u = new UserConfigurePreferences(
						mContext, UserInfo);
				// A non-empty stored value other than "200" is overwritten with "200" before
				// syncing; an empty value is left as it is.
				String value = u.getString("SYNC_TYPE-64", "200");
				if (!TextUtils.isEmpty(value) && !value.equals("200")) {
					u.putString("SYNC_TYPE-64", "200");
				}
				// Both calls force the sync; isOn is false only while the button shows the cancel
				// sync text, and true otherwise.
				if(getString(R.string.cancel_sync).equals(mSyncText.getText()))
					sync(true, false);
				else
					sync(true, true);
			}
		}else{
			if (flag) {
				// The full backup row starts a single backup of crecord, whose progress returns
				// through the backup callbacks below.
				HomeSyncController.getInstance(mContext)
				.onSingleBackup("crecord");
			}
		}
	}

	@Override
	public void onAllowRecove(boolean flag, int type) {
		// Each known type code launches recovery for that same code when allowed; unknown codes
		// and a false flag do nothing.
		if(type==4006){
			if(flag){
				launchCalllogRecoverView(4006);
			}
		}else if(type==4007){
			if(flag){
				launchCalllogRecoverView(4007);
			}
		}else if(type==4008){
			if(flag){
				launchCalllogRecoverView(4008);
			}
		}else if(type==4009){
			if(flag){
				launchCalllogRecoverView(4009);
			}
		}
		
	}

	@Override
	public void onBackupProgress(String source, String process, long progress, long total) {
		// Only progress is forwarded: source, process and total are ignored, and progress is cast
		// to int and later shown directly as the percentage.
		Message msg = mHandler.obtainMessage();
		msg.what = 3008;
		msg.arg1 = 158;
		msg.arg2 = (int) progress;
		msg.sendToTarget();
	}

	@Override
	public void onBeginBackup(String source) {
		// Only the first begin callback posts the start message; later ones before onEndBackup
		// just set the flag again.
		if(!isFirstShow){
			Message message = mHandler.obtainMessage();
			message.what = 3007;
			message.arg1 = 0;
			message.arg2 = 0;
			message.obj=mContext.getString(R.string.calllog_backup);
			message.sendToTarget();

		}
		isFirstShow = true;
	}

	@Override
	public void onEndBackup(String source, int result, long endTimeMillis) {
		// Clears the flag first so the next backup builds a new dialog; the result code travels in
		// arg2.
		isFirstShow = false;
		Message message = mHandler.obtainMessage();
		message.what = 3009;
		message.arg1 = 1;
		message.arg2 = result;
		message.sendToTarget();

	}

	/**
	 * No action is needed for these callbacks on this screen.
	 */
	@Override
	public void onContinueSync(boolean flag) {
	}
	
	@Override
	public void onAllowGuard(boolean flag) {}

	/**
	 * Created on the activity's thread, so its messages run there and may update views; each case
	 * also checks the arg1 value its sender sets.
	 */
	protected Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// backup started
			case 3007:
				if (msg.arg1 == 0) {
					// Builds and shows the dialog, then fills its tip with the label passed in
					// obj.
					showBackupDialg();
					if (msg.obj != null) {
						String obMsg = (String) msg.obj;
						if (obMsg != null&&backupPercentTextView != null) {
							backupPercentTextView.setText(obMsg);
						}
					}
				}
				break;
			// backup progress
			case 3008:
				if (msg.arg1 == 158) {
					String msgpercent;
					if (backupPercentTextView != null) {
						// For example, arg2 of 37 shows the backup label followed by 37%.
						msgpercent = getString(R.string.calllog_backup);
						backupPercentTextView.setText(msgpercent + msg.arg2
								+ "%");
					}
				}
				break;
			// backup finished
			case 3009:
				if (msg.arg1 == 1) {
					// The dialog is dismissed and dropped so that a later backup builds a new one.
					if (calllogDlg != null) {
						calllogDlg.dismiss();
						calllogDlg = null;
					}
					String backmsg = null;
					// Any code other than SUCCESS or CANCELLED is reported as a failure; each
					// message is the last-synced time text followed by the result text.
					if (msg.arg2 == SyncListener.SUCCESS) {
						String lastSyncedString = createLastSyncedString(System
								.currentTimeMillis());
						String resultString = getString(R.string.phone_apk_backup_success);
						backmsg = lastSyncedString + resultString;
					} else if (msg.arg2 == SyncListener.CANCELLED) {
						String lastSyncedString = createLastSyncedString(System
								.currentTimeMillis());
						String resultString = getString(R.string.phone_apk_backup_cancel);
						backmsg = lastSyncedString + resultString;
					} else {
						String lastSyncedString = createLastSyncedString(System
								.currentTimeMillis());
						String resultString = getString(R.string.phone_apk_backup_failed);
						backmsg = lastSyncedString + resultString;
					}
					// Stored as well as shown, so initView shows the same message the next time
					// the screen opens.
					RecoverDataManager.getInstance(CrecordSyncActivity.this).setCalllogBackupMsg(backmsg);
					mCalllogBackupCallText.setText(backmsg);
				}
				break;
			}
		}
	};
}
