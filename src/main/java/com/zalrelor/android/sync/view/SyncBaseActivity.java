package com.zalrelor.android.sync.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.coolwind.R;
import com.zalrelor.android.client.SyncLocalAgent;
import com.zalrelor.android.client.aidl.SyncSourceSnapshot;
import com.zalrelor.android.sync.view.biz.HomeActivityBiz;
import com.zalrelor.uac.android.api.internal.Zalrelor2;

import java.util.List;

/**
 * Base of the backup and restore screens: BaseActivity's shell plus the title views, the name of
 * the source the engine is running, the account check and the dialogs these screens share.
 */
public class SyncBaseActivity extends BaseActivity {

	public static final String ACTION_UAC_LOGIN = "com.zalrelor.uac.LOGIN";
	public static final String ACTION_UAC_LOGOUT = "com.zalrelor.uac.LOGOUT";
	private static final String LOGIN_SCREEN = "com.zalrelor.android.usermgr.activity.AndroidLoginScreen";

	protected ImageView backView;
	protected TextView titleTextView;
	protected HomeActivityBiz mHomeActivityBiz;
	/** The account the screen works for, "" when nobody is logged in; see processUserAccount. */
	protected String userId = "";
	private ProgressDialog mProgressDialog;
	private BroadcastReceiver mUacReceiver;

	/**
	 * Callback of the common dialogs; each dialog calls the form that matches what it asks for.
	 */
	public static class DialogProcessCallBack {
		public void onEnsure() {
		}

		public void onEnsure(String text) {
		}

		public void onEnsure(String startDate, String endDate) {
		}

		public void onEnsure(int select) {
		}

		public void onCancel() {
		}
	}

	public interface VertifyPswCallback {
		void isPasswordOk(boolean isOk);
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		backView = (ImageView) findTitleLeftView();
		titleTextView = (TextView) findTitleMiddleView();
		mHomeActivityBiz = new HomeActivityBiz(getApplicationContext());
	}

	@Override
	protected void onDestroy() {
		hideProgressDialog();
		super.onDestroy();
	}

	/**
	 * Asks the engine through the local path that SyncAgent itself takes.
	 */
	private Object invokeEngine(String command, String sourceName) {
		Bundle bundle = new Bundle();
		bundle.putString("sourceName", sourceName);
		return new SyncLocalAgent(getApplicationContext()).invoke(command, bundle);
	}

	/**
	 * Name of the source the engine is running now, "" when it is idle.
	 */
	@SuppressWarnings("unchecked")
	public String getSyncingName() {
		List<SyncSourceSnapshot> snapshots = (List<SyncSourceSnapshot>) invokeEngine("getSyncSourceSnapshots", null);
		if (snapshots != null) {
			for (SyncSourceSnapshot sss : snapshots) {
				if ("1".equals(invokeEngine("isSynchronizing", sss.getSourceName()))) {
					return sss.getSourceName();
				}
			}
		}
		return "";
	}

	/**
	 * The "please wait" toast for a screen whose source must wait for the running one.
	 */
	public String getSyncingDes(String source) {
		return getString(R.string.zalrelor_backuping_recovering_source_please_wait,
				mHomeActivityBiz.getSourceDescriptionName(source));
	}

	/**
	 * Takes the given account, or the engine's when none is given, as the screen's userId.
	 */
	public void processUserAccount(String userId) {
		if (TextUtils.isEmpty(userId)) {
			userId = (String) invokeEngine("getUserId", null);
		}
		this.userId = userId == null ? "" : userId;
	}

	/**
	 * Without a user the cloud screens can do nothing: opens the login screen.
	 */
	public void login() {
		startActivity(new Intent().setClassName(getPackageName(), LOGIN_SCREEN));
	}

	/**
	 * Follows the account centre's login and logout while the screen lives.
	 */
	public void registerUacBroadcastReceiver() {
		if (mUacReceiver == null) {
			mUacReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					processUserAccount(ACTION_UAC_LOGIN.equals(intent.getAction()) ? intent.getStringExtra("uid") : "");
				}
			};
			IntentFilter filter = new IntentFilter(ACTION_UAC_LOGIN);
			filter.addAction(ACTION_UAC_LOGOUT);
			registerReceiver(mUacReceiver, filter);
		}
	}

	public void unregisterUacBroadcastReceiver() {
		if (mUacReceiver != null) {
			unregisterReceiver(mUacReceiver);
			mUacReceiver = null;
		}
	}

	/**
	 * With a callback the dialog can be cancelled, and cancelling calls its onCancel.
	 */
	public void showProgressDialog(String message, final DialogProcessCallBack callback) {
		hideProgressDialog();
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(message);
		mProgressDialog.setCancelable(callback != null);
		if (callback != null) {
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					callback.onCancel();
				}
			});
		}
		mProgressDialog.show();
	}

	public void showNoButtonProgressDialog(String message, boolean cancelable) {
		hideProgressDialog();
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(message);
		mProgressDialog.setCancelable(cancelable);
		mProgressDialog.show();
	}

	public void hideProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	public boolean isProgressDialogShowing() {
		return mProgressDialog != null && mProgressDialog.isShowing();
	}

	public void showCommonDialog(String title, String message, String ensure, String cancel,
			final DialogProcessCallBack callback) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(message)
				.setPositiveButton(ensure, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (callback != null) {
							callback.onEnsure();
						}
					}
				}).setNegativeButton(cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (callback != null) {
							callback.onCancel();
						}
					}
				}).show();
	}

	public void showCommonDialogOneButton(String title, String message, String button,
			final DialogProcessCallBack callback) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(message)
				.setNeutralButton(button, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (callback != null) {
							callback.onEnsure();
						}
					}
				}).show();
	}

	public void showDownloadDialog(String version, String title, String size, String description,
			DialogProcessCallBack callback) {
		String message = getString(R.string.zalrelor_app_update_yes_version) + version + "\n"
				+ getString(R.string.zalrelor_app_update_yes_size) + size + "\n" + description;
		showCommonDialog(TextUtils.isEmpty(title) ? getString(R.string.zalrelor_app_update_yes_tips) : title,
				message, getString(R.string.zalrelor_app_update_yes_btn_ok_msg),
				getString(R.string.zalrelor_app_update_yes_btn_cancel_msg), callback);
	}

	/**
	 * Asks for the account password and checks it with the account centre off the main thread.
	 */
	public void showPasswordDialog(String title, final VertifyPswCallback callback) {
		final EditText input = new EditText(this);
		input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		input.setHint(R.string.zalrelor_please_enter_coolwind_psw);
		new AlertDialog.Builder(this).setTitle(title).setView(input)
				.setPositiveButton(R.string.zalrelor_dialog_confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						final String password = input.getText().toString();
						if (TextUtils.isEmpty(password)) {
							Toast.makeText(SyncBaseActivity.this, R.string.zalrelor_psw_can_not_be_null, Toast.LENGTH_SHORT).show();
							return;
						}
						new Thread(new Runnable() {
							@Override
							public void run() {
								final int error = checkPassword(password);
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (error != 0) {
											Toast.makeText(SyncBaseActivity.this, error, Toast.LENGTH_SHORT).show();
										}
										callback.isPasswordOk(error == 0);
									}
								});
							}
						}).start();
					}
				}).setNegativeButton(R.string.zalrelor_dialog_cancel, null).show();
	}

	/** 0 when the password is right, else the id of the message that says why not. */
	private int checkPassword(String password) {
		try {
			String appId = getString(R.string.app_id);
			return mHomeActivityBiz.vertifyPassword(Zalrelor2.get(getApplicationContext(), appId), password,
					appId, (String) invokeEngine("getUserNickName", null), (String) invokeEngine("getUserId", null))
					? 0 : R.string.zalrelor_psw_is_not_right;
		} catch (Exception e) {
			return R.string.umgr_rcode_fail;
		}
	}

	public void showNumSetDialog(DialogProcessCallBack callback) {
		showInputDialog(getString(R.string.zalrelor_item_recover_by_num), InputType.TYPE_CLASS_NUMBER, callback);
	}

	public void showPhoneNumSetDialog(DialogProcessCallBack callback) {
		showInputDialog(getString(R.string.zalrelor_please_enter_specifyed_phone_num), InputType.TYPE_CLASS_PHONE, callback);
	}

	private void showInputDialog(String title, int inputType, final DialogProcessCallBack callback) {
		final EditText input = new EditText(this);
		input.setInputType(inputType);
		new AlertDialog.Builder(this).setTitle(title).setView(input)
				.setPositiveButton(R.string.zalrelor_dialog_confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (input.getText().length() > 0) {
							callback.onEnsure(input.getText().toString());
						}
					}
				}).setNegativeButton(R.string.zalrelor_dialog_cancel, null).show();
	}

	/**
	 * Start and end day, each given as yyyy-MM-dd.
	 */
	public void showDateSetDialog(final DialogProcessCallBack callback) {
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		final DatePicker start = new DatePicker(this);
		final DatePicker end = new DatePicker(this);
		layout.addView(start);
		layout.addView(end);
		new AlertDialog.Builder(this).setTitle(R.string.zalrelor_item_recover_by_time).setView(layout)
				.setPositiveButton(R.string.zalrelor_dialog_confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.onEnsure(dayText(start), dayText(end));
					}
				}).setNegativeButton(R.string.zalrelor_dialog_cancel, null).show();
	}

	private static String dayText(DatePicker picker) {
		return String.format("%04d-%02d-%02d", picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth());
	}

	/**
	 * SMS folders: 1 inbox, 2 sent, 3 drafts.
	 */
	public void showFolderSetDialog(DialogProcessCallBack callback) {
		showChoiceDialog(new int[] { R.string.zalrelor_sms_inbox_folder, R.string.zalrelor_sms_sended_folder,
				R.string.zalrelor_sms_drafts_folder }, new int[] { 1, 2, 3 }, callback);
	}

	/**
	 * Call log folders: 5 dialled, 6 received, 7 missed, 4 temporary.
	 */
	public void showCallLogFolderSetDialog(DialogProcessCallBack callback) {
		showChoiceDialog(new int[] { R.string.zalrelor_crecord_dialed_calllog, R.string.zalrelor_crecord_received_calllog,
				R.string.zalrelor_crecord_missed_calllog, R.string.zalrelor_crecord_temporary_calllog },
				new int[] { 5, 6, 7, 4 }, callback);
	}

	private void showChoiceDialog(int[] labels, final int[] values, final DialogProcessCallBack callback) {
		String[] items = new String[labels.length];
		for (int i = 0; i < labels.length; i++) {
			items[i] = getString(labels[i]);
		}
		new AlertDialog.Builder(this).setTitle(R.string.zalrelor_item_recover_by_folder)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.onEnsure(values[which]);
					}
				}).show();
	}
}
