/*
 * Shows a dialog that fetches, installs or launches an anti-theft package, and tracks progress in
 * a "downStatus" value kept in the "prefs_antitheft" preferences ("0" downloaded, "1" offer
 * download, "2" default). The constructor inspects installed packages and any cached archive to
 * seed that status. create() builds the dialog, views and worker runnables, so it must run before
 * StartUserDialog() or show(). From there StartUserDialog either installs the cached archive,
 * launches the installed app or shows the dialog. Background threads query the server and download
 * the archive, posting every UI change and result write through mhandler, while mStopDownload and
 * downloadClick link the buttons to those threads.
 */
package com.zalrelor.android.sync.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.coolwind.R;
import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.common.utils.CDataDefine;
import com.zalrelor.android.common.utils.PathUtil;
import com.zalrelor.android.sync.http.HttpFileResponse;
import com.zalrelor.android.network.http.HttpFileTransport;
import com.zalrelor.android.network.http.HttpFileTransportHelper;
import com.zalrelor.android.network.http.HttpTransport;
import com.zalrelor.android.sync.b.a;
import com.zalrelor.android.sync.b.b;
import com.zalrelor.android.sync.view.dialog.AlertDialog;

import org.json.JSONObject;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.List;

public class SafeAntiTheftDownloadDialog {
	static String tag = "SafeAntiTheftDownloadDialog";
	
	/**
	 * File name of the downloaded archive inside the download directory resolved in the
	 * constructor.
	 */
	private static String DEX_NAME = "CP_AntiTheft.apk";
	private static String APP_NAME_1 = "com.zenlalio.android.security";
	private static String APP_NAME_2 = "com.zenlalio.android.security.zalrelor";

	/**
	 * Filled by the connect runnable from the server's "url" field and read by the download
	 * runnable; empty until a query succeeds.
	 */
	String DEX_URL = "";
	Context mContext;
	private Activity mActivity;
	HttpFileTransport mHttpFile = null;

	String strDexPath = "";
	/**
	 * versionCode of the installed package or cached archive, sent to the server as "appv"; 0 when
	 * none was found.
	 */
	int mAppVer = 0;
	private String mAppName = "";

	private ProgressBar mProgressBar;
	private TextView mProcessText;
	private RelativeLayout mMenuLayout;
	private LinearLayout mProcessLayout;
	private String userid = null;
	private String sessionId = null;
	private String account = null;
	
	/**
	 * Message codes for mhandler, posted from the worker threads so the handler does the UI work.
	 */
	private final int START_DOWNLOAD_DEX = 1;
	private final int PROCESS_DOWNLOAD_DEX = 2;
	private final int SUCCESS_DOWNLOAD_DEX = 3;
	private final int FAILED_DOWNLOAD_DEX = 4;
	private final int SHOW_NET_FAIL = 5;

	
	AlertDialog mDownloadDialog;
	Runnable mDownloadRunable;
	Runnable mConnectRunable;
	Thread mDownloadThread;
	Thread mConnectThread;
	/**
	 * mSize comes from the server's "size" field; mStopDownload is set by the cancel button and
	 * polled by both workers; downloadClick records that the user pressed download, which alone
	 * lets the connect thread start a download.
	 */
	int mSize;
	boolean mStopDownload;
	boolean downloadClick = false;

	/**
	 * mbExitNoInstall means a matching archive is on disk but not installed; isUpdate is false
	 * only when neither an install nor a kept archive exists.
	 */
	private boolean mbExitNoInstall;
	private boolean mbInstall;
	boolean isUpdate;
	private String downStatus;
	public SafeAntiTheftDownloadDialog(Context context, String userid,String sessionId,String account){
		mContext = context;

		strDexPath = PathUtil.getFileDownloadPath(mContext, DEX_NAME, 18);

		isUpdate = true;
		File file = new File(strDexPath);

		List<PackageInfo> packages = mContext.getPackageManager()
				.getInstalledPackages(0);

		
		this.userid = userid;
		this.sessionId = sessionId;
		this.account = account;

		// Only APP_NAME_2 counts here, whereas StartUserDialog also accepts APP_NAME_1.
		for (int i = 0; i < packages.size(); i++) {
			PackageInfo packageInfo = packages.get(i);
			if (packageInfo.applicationInfo.packageName.equals(APP_NAME_2)) {
				mAppVer = packageInfo.versionCode;
				mbInstall = true;
				mAppName = packageInfo.applicationInfo.packageName;
				break;
			}
		}

		// A cached archive with nothing installed is removed, so the next check sees no file and
		// treats this as a fresh install.
		if (file.exists() && !mbInstall)
			file.delete();
			
		// With nothing installed the status becomes "1" and isUpdate false in memory only;
		// preferences are neither read nor written on this path.
		if (!file.exists() && !mbInstall) {
			downStatus = "1";
			isUpdate = false;
		} else {

			SharedPreferences preference = mContext
					.getSharedPreferences("prefs_antitheft",
							android.content.Context.MODE_PRIVATE);
			
			// A kept archive newer than the installed app marks an update as pending, e.g. archive
			// versionCode 12 against installed 10 stores "1". An unreadable archive yields "0",
			// which never exceeds mAppVer.
			if (file.exists()) {
				String downAlreadyApkVersion = apkVersion(mContext, strDexPath);
				Log.info(tag, "downAlreadyApkVersion:"
						+ downAlreadyApkVersion + ";"
						+ "installed apk version:" + mAppVer);
				if (Integer.parseInt(downAlreadyApkVersion) > mAppVer) {
					SharedPreferences.Editor editor = preference.edit();
					editor.putString("downStatus", "1");
					editor.commit();
				}
			}
			
			// Falls back to "2" when nothing has been stored yet.
			downStatus = preference.getString("downStatus", "2");
		}
			
		Log.info(tag, "downStatus:" + downStatus);
	}
	
	/**
	 * Must be called before StartUserDialog or show, which rely on the dialog, the two layouts and
	 * the runnables set up here.
	 */
	public AlertDialog create(Activity activity) {

		if (activity == null) {
			Log.error(tag, "param context is null.");
		}
		mActivity = activity;

		String strTitle = mActivity
				.getString(R.string.zalrelor_safe_antitheft_title);
		AlertDialog.Builder b = new AlertDialog.Builder(activity);

		if (strTitle.length() > 0)
			b.setTitle(strTitle);

		LayoutInflater inflater = activity.getLayoutInflater();
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.zalrelor_safe_antitheft_download_layout, null);
		b.setView(layout);

		mProgressBar = (ProgressBar) layout
				.findViewById(R.id.progressBar_download);
		mProcessText = (TextView) layout.findViewById(R.id.textview_process);

		// Back is still handled: the key listener below dismisses the dialog itself.
		b.setCancelable(false);
		
		TextView txtWifiText = (TextView) layout.findViewById(R.id.tv_wifi_text);
		// The update wording is used only when a download is pending and an installed package or
		// kept archive exists.
		if (downStatus!=null && downStatus.equals("1") && isUpdate) {
			txtWifiText.setText(mContext.getResources().getString(R.string.zalrelor_safe_antitheft_update));
		} else { 
			txtWifiText.setText(mContext.getResources().getString(R.string.zalrelor_safe_antitheft_prompt));
		}
		
		mMenuLayout = (RelativeLayout) layout.findViewById(R.id.layout_download_menu);
		mProcessLayout = (LinearLayout) layout.findViewById(R.id.layout_download_progress);
		// Starts on the button menu; OnDownloadStart swaps to the progress layout.
		mMenuLayout.setVisibility(View.VISIBLE);
		mProcessLayout.setVisibility(View.GONE);
		
		if (mProgressBar != null)
			mProgressBar.setMax(100);

		mDownloadDialog = b.create();

		// Replace the dialog's internal button handler so button clicks do not auto-dismiss it
		try {
			// Reaches the private "mAlert" object and then its "mHandler" by reflection; if either
			// field is absent the exception is only logged and the dialog keeps its own button
			// handling.
			Field field = mDownloadDialog.getClass().getDeclaredField("mAlert");
			field.setAccessible(true);
			Object obj = field.get(mDownloadDialog);

			field = obj.getClass().getDeclaredField("mHandler");
			field.setAccessible(true);

			field.set(obj, new ButtonHandler(mDownloadDialog));
		} catch (Exception e) {
			Log.info(tag, e.getMessage());
		}

		// Created before init() because the download runnable calls this transport.
		mHttpFile = new HttpFileTransport();

		init();

		mDownloadDialog.setOnKeyListener(new Dialog.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				boolean ret = false;

				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (mDownloadDialog != null && mDownloadDialog.isShowing())
						mDownloadDialog.dismiss();

					// Returning true consumes the back key so it is not handled again by the
					// dialog.
					ret = true;
				}

				return ret;
			}
		});

		return mDownloadDialog;
	}
	
	public void StartUserDialog(){
		SharedPreferences preference = mContext.getSharedPreferences("prefs_antitheft", android.content.Context.MODE_PRIVATE);
		// Re-reads the stored status, so any value the constructor set only in memory is replaced
		// by the stored one or "2".
		downStatus = preference.getString("downStatus", "2");
		
		mbExitNoInstall = false;
		mbInstall = false;

		try {
			List<PackageInfo> packages = mActivity.getPackageManager().getInstalledPackages(0);
			for (int i = 0; i < packages.size(); i++) {
				PackageInfo packageInfo = packages.get(i);
				// Either package name counts as installed; the one found in mAppName later picks
				// the launch path in StartApkActivity.
				if (packageInfo.applicationInfo.packageName.equals(APP_NAME_1) || packageInfo.applicationInfo.packageName.equals(APP_NAME_2)) {
					mAppVer = packageInfo.versionCode;
					mbInstall = true;
					mAppName = packageInfo.applicationInfo.packageName;
					break;
				}
			}

			// A kept archive counts only when its own package name is APP_NAME_2.
			if (!mbInstall && (new File(strDexPath).exists())) {
				PackageInfo packageInfo = mContext.getPackageManager().getPackageArchiveInfo(strDexPath, 1);
				if (packageInfo != null
						&& packageInfo.applicationInfo.packageName
								.equals(APP_NAME_2)) {
					mAppVer = packageInfo.versionCode;
					mAppName = packageInfo.applicationInfo.packageName;
					mbExitNoInstall = true;
				}
			}

			// With APP_NAME_1 installed the status is forced to "0", so it is launched rather than
			// downloaded.
			if (mAppName.equals(APP_NAME_1))
				downStatus = "0";

			mMenuLayout.setVisibility(View.VISIBLE);
			mProcessLayout.setVisibility(View.GONE);
			downloadClick = false;
			// Download sets downloadClick and starts the connect thread, unless one is already
			// running; the connect thread then starts the actual download.
			mDownloadDialog.setButton(AlertDialog.BUTTON_POSITIVE, mActivity.getString(R.string.zalrelor_safe_antitheft_download), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					downloadClick = true;
					if (mConnectThread == null || !mConnectThread.isAlive()) {
						mConnectThread = new Thread(mConnectRunable);
						mConnectThread.start();
					}
				}
			});
			
			Button btn = mDownloadDialog.getButton(AlertDialog.BUTTON_POSITIVE);
			if (btn != null)
				btn.setText(R.string.zalrelor_safe_antitheft_download);
			
			// Return home: for an update it stores "1" so the dialog is offered again next time,
			// and launches the installed app.
			mDownloadDialog.setButton(AlertDialog.BUTTON_NEGATIVE, mActivity.getString(R.string.zalrelor_safe_antitheft_return_home), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					if (mDownloadDialog != null) {
						if (isUpdate) {
							SharedPreferences preference = mContext.getSharedPreferences("prefs_antitheft", android.content.Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = preference.edit();
							editor.putString("downStatus", "1");
							editor.commit();
							
							StartApkActivity();
						}
						mDownloadDialog.dismiss();
					}
				}
			});
			
			btn = mDownloadDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
			if (btn != null)
				btn.setVisibility(View.VISIBLE);

			// Example: archive kept but not installed with status "0" installs it. The connect
			// thread started alongside only refreshes the stored status, because downloadClick was
			// reset to false above. Status "1", or no install at all, shows the dialog; "2"
			// launches directly.
			if (mbExitNoInstall && downStatus.equals("0")) {
				StartInstalApk();
				if (mConnectThread == null || !mConnectThread.isAlive()) {
					mConnectThread = new Thread(mConnectRunable);
					mConnectThread.start();
				}
			} else if (mbInstall && downStatus.equals("0")) {
				StartApkActivity();
				if (mConnectThread == null || !mConnectThread.isAlive()) {
					mConnectThread = new Thread(mConnectRunable);
					mConnectThread.start();
				}
			} else if (downStatus.equals("1") || !isUpdate) {
				mDownloadDialog.show();
			} else if (downStatus.equals("2")) {
				StartApkActivity();
				if (mConnectThread == null || !mConnectThread.isAlive()) {
					mConnectThread = new Thread(mConnectRunable);
					mConnectThread.start();
				}
			}
		} catch (Exception e) {
			// On any failure the version is reset to 0, so the server query that follows treats
			// the device as having nothing installed, and the dialog is shown.
			Log.info(tag, "" + e.getMessage());
			mAppVer = 0;
			mDownloadDialog.show();
		}
		
	
		
	}

	/**
	 * Runs on the handler thread; the toast appears only while the dialog is visible, but the
	 * dialog is dismissed either way.
	 */
	final void OnShowNetFail() {
		if (mActivity != null && mDownloadDialog.isShowing()) {
			String errorMsg = mActivity.getString(R.string.zalrelor_internet_failed);
			if (errorMsg.length() > 0)
				Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
		}
		if (mDownloadDialog != null)
			mDownloadDialog.dismiss();
	}
	
	/**
	 * Opens the installer only if the dialog is still showing; otherwise the archive stays on disk
	 * for the next StartUserDialog.
	 */
	final void OnDownloadSuccess(){
		if (mDownloadDialog != null && mDownloadDialog.isShowing()) {
			StartInstalApk();
			mDownloadDialog.dismiss();
		}
	}
	
	/**
	 * Swaps the menu for the progress view at 0%, hides the return button and turns the positive
	 * button into cancel.
	 */
	final void OnDownloadStart(){
		OnDownloadProcess(0);
		if (mMenuLayout != null)
			mMenuLayout.setVisibility(View.GONE);
		if (mProcessLayout != null)
			mProcessLayout.setVisibility(View.VISIBLE);

		if (mDownloadDialog != null) {
			Button btn = mDownloadDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
			if (btn != null)
				btn.setVisibility(View.GONE);
			mDownloadDialog.setButton(AlertDialog.BUTTON_POSITIVE, mActivity.getString(R.string.zalrelor_safe_antitheft_cancle_download),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// The download callback checks this flag on its next progress report
							// and cancels the transfer; the connect thread checks it after its
							// query.
							mStopDownload = true;

							if (mDownloadDialog != null)
								mDownloadDialog.dismiss();
						}
					});

			btn = mDownloadDialog.getButton(AlertDialog.BUTTON_POSITIVE);
			if (btn != null)
				btn.setText(R.string.zalrelor_safe_antitheft_cancle_download);
		}
	}
	
	/**
	 * process is a percentage 0 to 100; e.g. 45 shows the progress prefix followed by "45%".
	 */
	final void OnDownloadProcess(int process){
		if (mProgressBar != null)
			mProgressBar.setProgress(process);
		if (mProcessText != null) {
			String process_str = mActivity.getString(R.string.zalrelor_safe_antitheft_process) + String.valueOf(process) + "%";
			mProcessText.setText(process_str);
		}
	}
	
	final void OnDownloadFail(){
		// Removes the partial archive so later checks do not take it for a complete download.
		File file = new File(strDexPath);
		if (file.exists())
			file.delete();

		if (mActivity != null && mDownloadDialog.isShowing()) {
			String errorMsg = mActivity.getString(R.string.zalrelor_safe_antitheft_download_fail);
			if (errorMsg.length() > 0)
				Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
		}
		if (mDownloadDialog != null)
			mDownloadDialog.dismiss();
	}

	/**
	 * Returns "0" when the archive cannot be parsed, which keeps Integer.parseInt in the
	 * constructor from failing.
	 */
	private String apkVersion(Context context, String path) {
		PackageManager pm = context.getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(path,
				PackageManager.GET_ACTIVITIES);
		if (info == null)
			return "0";
		Log.info(tag, "already download apk version:" + info.versionCode);
		return info.versionCode + "";
	}

	/**
	 * Called from worker threads; posts to mhandler so the toast and dismiss run on the handler's
	 * thread.
	 */
	final void OnNetFail() {
		if (mhandler != null)
			mhandler.sendEmptyMessage(SHOW_NET_FAIL);
	}

	/**
	 * The version is sent only when APP_NAME_2 is the known package; e.g. APP_NAME_1 at version 30
	 * sends appv=0. mAppName is then set to APP_NAME_2, so a later StartApkActivity takes the
	 * APP_NAME_2 branch.
	 */
	final String GetUrl(int appVer) {
		
		if (mAppName == null || !mAppName.equals(APP_NAME_2))
			appVer = 0;
	
		
		mAppName = APP_NAME_2;
		
		String getUrl = "http://" + CDataDefine.getInstance().getAntiTheftAddress(mContext)
				+ "/getInfo?appname=" + APP_NAME_2
				+ "&appv=" + String.valueOf(appVer)
				+ "&device=" + android.os.Build.DEVICE
				+ "&phonever=" + android.os.Build.PRODUCT;
		// Spaces are stripped from the whole URL, including any in the device or product values.
		getUrl = getUrl.replace(" ", "");
		return getUrl;
	}

	/**
	 * Delivers button clicks straight to their listener and does nothing else; the dialog is held
	 * weakly so the handler does not keep it alive, and a collected dialog reaches the listener as
	 * null.
	 */
	class ButtonHandler extends Handler {
		private WeakReference<DialogInterface> mDialog;

		// Constructor
		public ButtonHandler(DialogInterface dialog) {
			mDialog = new WeakReference<DialogInterface>(dialog);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DialogInterface.BUTTON_POSITIVE:
			case DialogInterface.BUTTON_NEGATIVE:
			case DialogInterface.BUTTON_NEUTRAL:
				((DialogInterface.OnClickListener) msg.obj).onClick(
						mDialog.get(), msg.what);
				break;
			}
		}
	}

	/**
	 * Hands the archive to whatever handles the package-archive MIME type; nothing happens without
	 * an activity.
	 */
	private void StartInstalApk() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(strDexPath)),
				"application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if(mActivity != null){
			mActivity.startActivity(intent);
		}
	}
	
	/**
	 * Checks only that an active network exists, not that it is connected.
	 */
	private boolean isNetWorkAvail() {
		ConnectivityManager connectivity = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = connectivity.getActiveNetworkInfo();
		if (netInfo != null) {
			return true;
		}

		return false;
	}

	/**
	 * Without a network it only shows a toast. Otherwise the guard status comes from b.b() when
	 * a.a() is true, or else from a local "pref.txt" read through a that must contain
	 * "guardStatus:1".
	 */
	final void StartApkActivity() {
		if (!isNetWorkAvail()) {
			Toast.makeText(
					mContext,
					mContext.getResources().getString(
							R.string.zalrelor_internet_failed),
					Toast.LENGTH_LONG).show();
		} else {
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			boolean isGuardStart = false;

			if (a.a()) {
				b.a();
				isGuardStart = b.b();
			} else {
				String strLocal = a.a(a.b(mContext) + "pref.txt");
				if (strLocal != null && !TextUtils.isEmpty(strLocal)
						&& strLocal.contains("guardStatus:1")) {
					isGuardStart = true;
				}
			}

			Log.info(tag, "StartApkActivity isGuardStart = " + isGuardStart);
			// APP_NAME_1 gets the "isHavePass" extra; APP_NAME_2 gets the user id, session id and
			// account. For any other mAppName the intent has no action, and any failure to start
			// is caught and logged below.
			if (mAppName.equals(APP_NAME_1)) {
				Log.info(tag, "StartApkActivity start coolmanager antitheft");
				if (isGuardStart) {
					intent.putExtra("isHavePass", true);
					intent.setAction("com.zenlalio.android.ui.activity.findphone.FINDPHONEGUARDALREADY");
				} else {
					intent.putExtra("isHavePass", true);
					intent.setAction("com.zenlalio.android.ui.activity.findphone.FINDPHONENOOPENGUIDE");
				}
			} else if (mAppName.equals(APP_NAME_2)) {
				Log.info(tag, "StartApkActivity start dalvanex antitheft");
				intent.putExtra("uid", userid);
				intent.putExtra("sid", sessionId);
				intent.putExtra("account", account);
				Log.info(tag, "StartApkActivity isGuardStart = " + isGuardStart);
				if (isGuardStart) {
					intent.setAction("com.zenlalio.android.ui.activity.findphone.zalrelor.FINDPHONEGUARDALREADY");
				} else {
					intent.setAction("com.zenlalio.android.ui.activity.findphone.zalrelor.FINDPHONENOOPENGUIDE");
				}
			}
			try{
				if(mActivity != null){
					mActivity.startActivity(intent);
				}
			}catch(Throwable e){
				Log.error(tag, "StartApkActivity exception :", e);
			}
		}
	}
	
	/**
	 * Built during construction with that thread's looper, so the object must be created on a
	 * looper thread, normally the UI thread, for these view updates to be legal.
	 */
	Handler mhandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			SharedPreferences preference = mContext.getSharedPreferences("prefs_antitheft", android.content.Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preference.edit();
			switch (msg.what) {
			case START_DOWNLOAD_DEX:
				OnDownloadStart();
				break;
			case PROCESS_DOWNLOAD_DEX:
				OnDownloadProcess(msg.arg1);
				break;
			case SUCCESS_DOWNLOAD_DEX:
				OnDownloadSuccess();
				// "0" makes the next StartUserDialog install the kept archive or launch the app
				// instead of offering a download.
				editor.putString("downStatus", "0");
				Log.info(tag, "SUCCESS_DOWNLOAD_DEX");				
				editor.commit();				
				break;
			case FAILED_DOWNLOAD_DEX:
				OnDownloadFail();
				// "1" makes the dialog offer the download again next time.
				editor.putString("downStatus", "1");
				editor.commit();				
				break;
			case SHOW_NET_FAIL:
				OnShowNetFail();
				break;
			default:
				break;
			}
		}
	};

	private void init() {
		
		// The callback reports 200 when finished, 209 for progress and anything else as failure,
		// each turned into a handler message.
		mDownloadRunable = new Runnable() {
			@Override
			public void run() {
				mStopDownload = false;

				mhandler.sendEmptyMessage(START_DOWNLOAD_DEX);

				mHttpFile.downloadFile(mContext,
						strDexPath, DEX_URL,
						new HttpFileTransportHelper.DownloadFileCallback() {
							@Override
							public void downloadFileCallback(
									HttpFileResponse resp) {
								if (resp.retCode == 200) {
									mhandler.sendEmptyMessage(SUCCESS_DOWNLOAD_DEX);
								} else if (resp.retCode == 209) {
									// Skipped when the total is unknown (0), which avoids dividing
									// by zero. The product is computed in long, so large files
									// cannot overflow int. Example: 3,000,000 of 6,000,000 bytes
									// gives 50.
									if (0 != resp.totalSize) {
										long process = ((long) resp.loadSize * 100)
												/ resp.totalSize;
										Message msg = mhandler.obtainMessage();
										msg.what = PROCESS_DOWNLOAD_DEX;
										msg.arg1 = (int) process;
										mhandler.sendMessage(msg);
									}
									if (mStopDownload)
										mHttpFile.cancel();
								} else {
									mhandler.sendEmptyMessage(FAILED_DOWNLOAD_DEX);
								}
							}
						});
			}
		};

		// Asks the server for the archive URL and size. A JSON reply with status 1 supplies "url"
		// and "size", status 0 carries a "message" and is reported as failure, and other statuses
		// do nothing.
		mConnectRunable = new Runnable() {
			@Override
			public void run() {
				mStopDownload = false;
				HttpTransport mHttp = new HttpTransport(mContext, SafeAntiTheftDownloadDialog.class);
				String ret = null;
				try {

					// Sent before the query so the progress view shows 0% while the server
					// answers.
					mhandler.sendEmptyMessage(START_DOWNLOAD_DEX);

					String strURL = GetUrl(mAppVer);

					ret = mHttp.get(strURL);

					if (!mStopDownload && ret != null && ret.length() > 0) {
						JSONObject object = new JSONObject(ret);
						int status = object.getInt("status");
						if (status == 1) {
							DEX_URL = object.getString("url");
							String strSize = object.getString("size");
							// An empty size counts as 0, which blocks the download below.
							if (strSize.length() > 0)
								mSize = Integer.parseInt(strSize);
							else
								mSize = 0;

							// "1" is stored before downloading so an interrupted download is
							// offered again.
							if (DEX_URL.length() > 0 && mSize > 0) {
								
								SharedPreferences preference = mContext.getSharedPreferences("prefs_antitheft", android.content.Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = preference.edit();
								editor.putString("downStatus", "1");
								editor.commit();

								// Only a real button press starts the download; automatic queries
								// from StartUserDialog stop here.
								if (downloadClick && (mDownloadThread == null || !mDownloadThread.isAlive())) {
									mDownloadThread = new Thread(mDownloadRunable);
									mDownloadThread.start();
								}
							}
						} else if (status == 0) {
							String errInfo = object.getString("message");
							Log.info(tag, errInfo);
							if (mhandler != null)
								mhandler.sendEmptyMessage(FAILED_DOWNLOAD_DEX);
						}
					} else if (!mStopDownload) {
						OnNetFail();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.info(tag, e.getMessage());
					// 通知链接失败
					if (!mStopDownload)
						OnNetFail();
				}
			}
		};
	}
	
	/**
	 * true re-runs the full decision in StartUserDialog and false dismisses; nothing happens
	 * before create() has built the dialog.
	 */
	public void show(Boolean type){
		if(mDownloadDialog != null){
			if(type){
				StartUserDialog();
			}else{
				mDownloadDialog.dismiss();
			}
		}
	}
	
	/**
	 * True only when the active network is Wi-Fi; a missing network gives false.
	 */
	private boolean isWifi(Context mContext) {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(mContext.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.getType() == cm.TYPE_WIFI) {
            return true;
        }
        
        return false;
    }
		
}
