/*
 * Shows an about screen with the app version and rows that open the intimacy and help screens, run
 * an update check, or close the activity from the title's left image. Each tap on the check row
 * with a network available starts a worker thread that prepares its own Looper, registers it in
 * mUpdateLoopers, calls UpdateAgent.checkUpdate and then loops. The listener's return code picks a
 * download dialog, an informational dialog, a network toast or a log line. onDestroy clears
 * messageHandler's queue and quits every registered Looper under the same lock the workers
 * register with.
 */
package com.zalrelor.android.sync.view;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import com.android.coolwind.R;
import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.common.utils.NetworkInfoUtil;
import com.zalrelor.android.sync.view.biz.HomeActivityBiz;
import com.miraro.model.data.UpdateResponse;
import com.miraro.sdk.update.UpdateListener;
import com.miraro.slavesdk.UpdateAgent;

public class AboutActivity extends SyncBaseActivity implements
		android.view.View.OnClickListener {
	public static final String GET_ACTION_RESULT = "com.selrelia.android.action.UPGRADE.CHECKRESULT";

	/**
	 * Values for msg.what in messages sent to messageHandler.
	 */
	private static final int NETWORK_IS_DISCONNECT = 1;

	private static final int OPEN_URL_ERROR = 2;

	private Context mContext;

	SharedPreferences mSettings;
	SharedPreferences.Editor mEditor;

	private ImageView syncBack;
	private TextView syncTitle;

	// Loopers of the update worker threads, quit when the activity is destroyed.
	private final List<Looper> mUpdateLoopers = new ArrayList<Looper>();
	/**
	 * Set under the mUpdateLoopers lock in onDestroy; a worker that checks it after that point
	 * exits before looping.
	 */
	private boolean mDestroyed;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops queued toast messages so none shows after the activity is gone.
		messageHandler.removeCallbacksAndMessages(null);
		// The shared lock means either the worker's Looper is already in the list and is quit
		// here, or the worker sees mDestroyed and returns before loop().
		synchronized (mUpdateLoopers) {
			mDestroyed = true;
			for (Looper looper : mUpdateLoopers) {
				// quit ends that worker's Looper.loop(), so its run() returns and the thread
				// finishes.
				looper.quit();
			}
			mUpdateLoopers.clear();
		}
	}

	/**
	 * Built with no Looper argument while the activity is constructed, so it binds to the Looper
	 * of the constructing thread; worker threads send it messages to show toasts on that thread.
	 */
	public Handler messageHandler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
			case NETWORK_IS_DISCONNECT:
				Toast toast = Toast.makeText(
						AboutActivity.this,
						AboutActivity.this
								.getString(R.string.zalrelor_internet_failed),
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Kept ahead of setting the content view, because Android rejects window features
		// requested after content has been set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.setBaseContentView(R.layout.zalrelor_about_layout);
		mContext = getApplicationContext();
		
		initialView();
	}

	private void initialView() {

		syncBack = (ImageView) this.findTitleLeftView();
		syncTitle = (TextView) this.findTitleAbsMiddleView();
		

		syncBack.setOnClickListener(this);

		syncTitle.setText(getString(R.string.zalrelor_about_label));

		syncBack.setOnClickListener(this);

		TextView versionView = (TextView) findViewById(R.id.coolwinversion);

		RelativeLayout checkver = (RelativeLayout) findViewById(R.id.checkversion_layout);
		checkver.setOnClickListener(this);

		RelativeLayout login_help = (RelativeLayout) findViewById(R.id.zalrelor_login_help_layout);
		login_help.setOnClickListener(this);
		
		RelativeLayout cool_intimacy = (RelativeLayout) findViewById(R.id.zalrelor_intimacy_layout);
		cool_intimacy.setOnClickListener(this);

		// Version Name
		String versionName = getVersionName(this, AboutActivity.class);
		// If getVersionName returns null, string concatenation shows the text null after the
		// label.
		versionView.setText(getString(R.string.zalrelor_version_is)
				+ versionName);
		ImageView checkver_result = (ImageView) findViewById(R.id.checkversion_result);
		mHomeActivityBiz = new HomeActivityBiz(getApplication());

		// Show the new-version marker only when the guide should be shown
		if (mHomeActivityBiz != null) {
			if (mHomeActivityBiz.isShowVersionGuide()) {
				checkver_result.setVisibility(View.VISIBLE);
			}else{
				checkver_result.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Static, so it works with any Context; any exception during the lookup, such as the package
	 * not being found, makes it return null.
	 */
	public static String getVersionName(Context context,
			Class<?> clazz) {
		try {
			// The component is used only for its package name, so the result is the version of the
			// package that owns clazz.
			ComponentName componentName = new ComponentName(context,
					clazz);
			PackageInfo packageInfo = context.getPackageManager()
			.getPackageInfo(componentName.getPackageName(), 0);
					return packageInfo.versionName;
		} catch (Exception ex) {
		}

		return null;
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();

		if (id == R.id.zalrelor_intimacy_layout) {
				
				Intent intimacy = new Intent();
				intimacy.setClass(AboutActivity.this, ZalrelorIntimacyActivity.class);
				startActivity(intimacy);
				overridePendingTransition(R.anim.zalrelor_cc_push_left_in_new,
						R.anim.zalrelor_cc_push_left_out_new);
				
		} else if (id == R.id.checkversion_layout) {

			// Offline, only the toast message is queued and no worker thread starts.
			if (!NetworkInfoUtil.isAvalible(getApplicationContext())) {
				Message msg = Message.obtain();
				msg.what = NETWORK_IS_DISCONNECT;
				messageHandler.sendMessage(msg);
				return;
			}

			// Each tap on this row with a network available starts its own thread and Looper, all
			// tracked in mUpdateLoopers.
			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {
					// Gives the worker thread its own message queue, so anything posted to the
					// current thread's Looper during the check has somewhere to run; loop() then
					// blocks this thread dispatching it until the activity is destroyed.
					Looper.prepare();
					synchronized (mUpdateLoopers) {
						// Returning here skips both checkUpdate and loop(), so a thread that
						// starts after destruction ends at once.
						if (mDestroyed) {
							return;
						}
						mUpdateLoopers.add(Looper.myLooper());
					}
					try {
						UpdateAgent.getInstance().checkUpdate(getApplicationContext(),
								true, new UpdateListener() {
							
							@Override
							public void onUpdateReturned(final int retCode, final UpdateResponse response) {
								// retCode 0 opens the download dialog with the version, an empty
								// second field, the size turned into text by concatenation, and
								// the description.
								if (retCode == 0) {
									showDownloadDialog(response.getVersion(), "", response.getSize()+"",response.getDescription(), new DialogProcessCallBack() {
										
										@Override
										public void onEnsure() {
											UpdateAgent.getInstance().download(
													getApplicationContext());
											
										}
										
										@Override
										public void onCancel() {
											 // Cancelling marks this response's version as
											 // ignored.
											 UpdateAgent.getInstance().ignoreUpdate(getApplicationContext(), response.getVersion());
											
										}
									});
								} else if (retCode == 1) {
									// retCode 1 opens an informational dialog whose confirm button
									// calls launchOfficial.
									showCommonDialog(getString(R.string.zalrelor_app_update_no_tips), getString(R.string.zalrelor_app_update_no_content_message), getString(R.string.zalrelor_app_update_no_btn_msg), getString(R.string.zalrelor_dialog_cancel), new DialogProcessCallBack() {
										
										@Override
										public void onEnsure() {
											try {
												UpdateAgent.getInstance().launchOfficial(getApplicationContext());
											} catch (Exception e) {
												// A failure in launchOfficial becomes an
												// OPEN_URL_ERROR message instead of propagating.
												Message msg = Message.obtain();
												msg.what = OPEN_URL_ERROR;
												messageHandler.sendMessage(msg);
											}								
										}

										
									});

								} else if (retCode == 2) {
									// retCode 2 shows the same network toast as the offline check.
									Message msg = Message.obtain();
									msg.what = NETWORK_IS_DISCONNECT;
									messageHandler.sendMessage(msg);
								} else {
									// Any other code is only logged.
									Log.error("AboutActivity", "checkUpdate error retcode is: " + retCode);
								}
							}
						});
					} catch (Throwable e) {
						// Catching Throwable lets a failed check still reach Looper.loop(), so the
						// thread stays registered until onDestroy quits it.
						Log.error("AboutActivity", " run Throwable: ", e);
					}
					Looper.loop();
				}
			});
			thread.start();
			
		} else if (id == R.id.zalrelor_login_help_layout) {
			Intent intent = new Intent();
			intent.setClass(AboutActivity.this, ZalrelorHelpActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.zalrelor_cc_push_left_in_new,
					R.anim.zalrelor_cc_push_left_out_new);

		} else if (id == R.id.zalrelor_common_title_left_img) {
			// The title's left image closes the screen.
			AboutActivity.this.finish();

		}
	}
}
