/*
 * Feedback screen where the user types a message, can attach three log files, and sends it through
 * a Customer service obtained from AnalyticImpl. onCreate wires the views, sets the log checkbox
 * from SD card state and creates the service. Sending runs the remote call on a new thread. That
 * thread posts a result code to messageHandler, which runs on the main thread, hides the progress
 * dialog, shows a toast and closes the screen on success. A TextWatcher keeps a live "n/200"
 * counter and trims input past 200 characters.
 */
package com.zalrelor.android.usermgr.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.DragEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.coolwind.R;
import com.zalrelor.android.sync.analytic.biz.AnalyticImpl;
import com.zalrelor.android.sync.biz.CCScheduledThreadPoolExecutor;
import com.zalrelor.android.sync.casi.Customer;
import com.zalrelor.android.sync.util.PathUtil;
import com.zalrelor.android.sync.view.BaseActivity;
import com.gallavio.platform.NetworkStatus;
import com.gallavio.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 意见反馈界面
 * */
public class CoolWinFeedBack extends BaseActivity implements View.OnClickListener {
	/**
	 * Result codes carried in Message.what; the send thread posts only FEED_BACK_SUCCESS or
	 * FEED_BACK_FAILED.
	 */
	private static final int FEED_BACK_SUCCESS = 0;
	private static final int FEED_BACK_FAILED = 1;
	private static final int UPLOAD_FILE_FAILED = 2;
	private static final String HOT_TLENUMBER = "05550123456";
	/**
	 * Stays null if getCustomerService throws; the send path then reports failure instead of
	 * calling it.
	 */
	private Customer mCustomer;
	private AnalyticImpl mAnalyticImpl;
	/**
	 * Single-thread executor handed to AnalyticImpl for its background work.
	 */
	CCScheduledThreadPoolExecutor bizExecutor;
	private EditText mContentEditText;
	@SuppressWarnings("unused")
	private long mTime;
	private Context mContext;
	private TextView inputView;
	private Button telButton;
	private CheckBox upLoadLogFile;

	private ArrayList<String> filePaths;
	private String directory = "";
	protected ImageView syncBack;
	protected TextView sendText;
	protected TextView syncTitle;

	/**
	 * Drives the counter under the edit field and enforces the 200-character cap on every edit.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {
		private static final int MAX_NUM = 200;
		private static final String TAG_NUM = "/" + MAX_NUM;
		private int editEnd;// 记录光标
		private int editStart;
		private CharSequence temp;

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Both branches give the same format, e.g. five characters shows "5/200" and an empty
			// field shows "0/200".
			int number = s.length();
			if (number != 0) {
				String inputCount = String.valueOf(s.length()) + TAG_NUM;
				inputView.setText(inputCount);
			} else {
				inputView.setText("0" + TAG_NUM);
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			temp = s;
			mContentEditText.setTextColor(Color.BLACK);
		}

		public void afterTextChanged(Editable s) {
			editStart = mContentEditText.getSelectionStart();
			editEnd = mContentEditText.getSelectionEnd();
			// Past the cap, this removes the range from one character before the selection start
			// to the selection end, writes the text back and puts the cursor at the saved start;
			// with the cursor at 150 it removes the character at 149.
			if (temp.length() > MAX_NUM) {
				Toast.makeText(
						CoolWinFeedBack.this,
						CoolWinFeedBack.this
								.getString(R.string.calendar_share_input_max),
						Toast.LENGTH_SHORT).show();
				s.delete(editStart - 1, editEnd);
				int tempSelection = editStart;
				mContentEditText.setText(s);
				mContentEditText.setSelection(tempSelection);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes before
		// super.onCreate and setBaseContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		this.setBaseContentView(R.layout.umgr_feedback);
		mContext = getApplicationContext();
		mContentEditText = (EditText) findViewById(R.id.beedbackcontent);
		inputView = (TextView) findViewById(R.id.inputnumber);
		telButton = (Button) findViewById(R.id.dialtel);
		upLoadLogFile = (CheckBox) findViewById(R.id.log);
		// Title bar views supplied by BaseActivity; onClick tells them apart by their view ids.
		syncBack = (ImageView) findTitleLeftView();
		sendText = (TextView) findTitleRightTextView();
		syncTitle = (TextView) findTitleAbsMiddleView();
		
		syncBack.setOnClickListener(this);
		sendText.setOnClickListener(this);
		syncTitle.setText(getString(R.string.coolwin_feedback));
		sendText.setText(getString(R.string.cooperation_send));
		
		sendText.setVisibility(View.VISIBLE);
		mContentEditText.addTextChangedListener(mTextWatcher);
		telButton.setOnClickListener(this);
		
		// Returning true consumes every drag event, so nothing can be dropped into the field; the
		// Throwable catch keeps onCreate going where the drag API is unavailable.
		try {
			// 拦截拖放事件；系统不支持时忽略
			mContentEditText.setOnDragListener(new View.OnDragListener() {
				@Override
				public boolean onDrag(View view, DragEvent event) {
					return true;
				}
			});
		} catch (Throwable e) {
			Log.error(e.getMessage());
		}
		upLoadLogFile
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// A log upload needs external storage, so the box is forced back off when no SD
				// card is mounted.
				if (!PathUtil.isSDCardMounted()) {
					Toast.makeText(CoolWinFeedBack.this,
							
							CoolWinFeedBack.this
							
									.getString(R.string.this_no_sdcard),
							
							Toast.LENGTH_SHORT).show();
					
					upLoadLogFile.setChecked(false);
				}
			}
		});
		// Pre-checks the box only when storage is present; otherwise it starts unchecked.
		if (PathUtil.isSDCardMounted()) {
			upLoadLogFile.setChecked(true);
		}

		// 业务处理层
		if (mAnalyticImpl == null) {
			bizExecutor = new CCScheduledThreadPoolExecutor(1);
			mAnalyticImpl = new AnalyticImpl(mContext, bizExecutor);

			try {
				mCustomer = mAnalyticImpl.getCustomerService();
			} catch (RemoteException e) {
				Log.error(e.getMessage());
			}
		}

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.common_title_left_img:
			
			this.finish();
			break;
		case R.id.common_title_right_text:
			// Whitespace-only text counts as empty and is rejected before any network check.
			if (mContentEditText.getText().toString().trim().equals("")) {
				Toast.makeText(this,
						getString(R.string.coolwin_feedback_is_null),
						Toast.LENGTH_SHORT).show();
				return;
			}
			NetworkStatus networkStatus = new NetworkStatus(this);
			if (!networkStatus.isConnected()) {
				Toast.makeText(this, getString(R.string.message_no_signal),
						Toast.LENGTH_LONG).show();
				return;
			}
			// Shown before the worker starts; only messageHandler hides it, once a result arrives.
			messageDialog = new ProgressDialog(this);
			messageDialog.setMessage(this.getString(R.string.pass_sending));
			messageDialog.show();
			new Thread(new Runnable() {

				@Override
				public void run() {

					// Left empty when the box is unchecked, so the feedback is sent with no
					// attachments.
					List<String> files = new ArrayList<String>();
					// All three log paths share one base from PathUtil. For example, base +
					// "gallavio.txt".
					String pathString = PathUtil.getFilePath(mContext, "");
					String syncPath=pathString + "gallavio.txt";
					String dePath=pathString + "daemon.txt";
					String sharePath=pathString + "cooperation.log";

					if (upLoadLogFile.isChecked()) {
						files.add(syncPath);
						files.add(dePath);
						files.add(sharePath);
					}
					
					boolean result = false;
					// A RemoteException or a null mCustomer leaves result false, which is reported
					// as FEED_BACK_FAILED.
					try {
						result = mCustomer != null && mCustomer.feedback(mContentEditText.getText()
								.toString(), files);
					} catch (RemoteException e1) {

					}

					// Message.obtain takes a message from the shared pool; sending it through
					// messageHandler moves the result back to the UI thread.
					Message msg = Message.obtain();
					if (result) {
						msg.what = FEED_BACK_SUCCESS;
					} else {
						msg.what = FEED_BACK_FAILED;
					}

					messageHandler.sendMessage(msg);
				}
			})
					.start();
			break;
		case R.id.dialtel:// 拨打电话
			Intent myIntent = new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel:" + HOT_TLENUMBER));
			// Starts the dialer in a new task, separate from this screen's back stack.
			myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(myIntent);
			break;
		// Shows an explanation of the log upload; builds a Holo Light dialog first and falls back
		// to a default-themed builder if that throws. Its button only closes the dialog.
		case R.id.uploadFile:
			try {
				Dialog dlg = new AlertDialog.Builder(this,
						AlertDialog.THEME_HOLO_LIGHT)
						.setTitle(
								getString(R.string.coolwin_uploadlog_introudce))
						.setMessage(
								getString(R.string.coolwin_uploadlog_content))
						.setPositiveButton(getString(R.string.ensure),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
									}
								}).create();
				dlg.show();
			} catch (Throwable e) {
				Dialog dlg = new AlertDialog.Builder(this)
						.setTitle(
								getString(R.string.coolwin_uploadlog_introudce))
						.setMessage(
								getString(R.string.coolwin_uploadlog_content))
						.setPositiveButton(getString(R.string.ensure),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
									}
								}).create();
				dlg.show();
			}
			break;
		default:
			break;

		}
	}

	private ProgressDialog messageDialog;
	/**
	 * Created during field initialisation on the main thread, so handleMessage runs there and may
	 * touch views.
	 */
	public Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FEED_BACK_SUCCESS:
				if (messageDialog != null && messageDialog.isShowing()) {
					messageDialog.hide();
				}
				Toast.makeText(CoolWinFeedBack.this,
						getString(R.string.coolwin_feedback_success),
						Toast.LENGTH_SHORT).show();
				// Only success closes the screen; after a failure the typed text stays in place
				// for another attempt.
				CoolWinFeedBack.this.finish();
				break;
			case FEED_BACK_FAILED:
				if (messageDialog != null && messageDialog.isShowing()) {
					messageDialog.hide();
				}
				Toast.makeText(CoolWinFeedBack.this,
						getString(R.string.coolwin_feedback_failed),
						Toast.LENGTH_SHORT).show();
				break;
			case UPLOAD_FILE_FAILED:
				if (messageDialog != null && messageDialog.isShowing()) {
					messageDialog.hide();
				}
				Toast.makeText(CoolWinFeedBack.this,
						getString(R.string.upload_file_failed),
						Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	@Override
	protected void onDestroy() {
		// Dismissing here rather than hiding releases the dialog's window along with the activity.
		if (messageDialog != null) {
			messageDialog.dismiss();
			messageDialog = null;
		}
		super.onDestroy();
	}

}
