/*
 * Builds a list of the user-installed (non-system) apps with icon bytes, signature MD5 and APK
 * size. It sends that list to the backup server in a 201 request, which returns a flag per package
 * ("0", "stored" or "upload"), then uploads APK files one at a time over FTP on a worker thread,
 * sending a 203 message per app and AppReportUploader records along the way. The list flow fills
 * data in getApkDataRunable and walks it in uploadloadApk after startUploadThread; the one-key
 * flow in oneKeyBackup gathers, requests and uploads on its own thread. Both flows share the
 * single instance's transporter, FTP addresses, mFileId and uploadNum, and call the registered
 * Listener objects from background threads. The list upload needs getApkDataRunable to have
 * finished first, since its 201 reply supplies the flags and FTP addresses the upload uses.
 */
package com.zalrelor.android.sync.view.biz;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.zalrelor.android.apk.ApkMd5;
import com.zalrelor.android.apk.AppInfoAppendBean;
import com.zalrelor.android.apk.AppInfoManager;
import com.zalrelor.android.apk.AppReportUploader;
import com.zalrelor.android.apk.GetBackupReqRespose;
import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.common.utils.BitmapUtil;
import com.zalrelor.android.common.utils.CDataDefine;
import com.zalrelor.android.dao.UserInfoPreferences;
import com.zalrelor.android.neteye.ftp.Constants;
import com.zalrelor.android.neteye.ftp.Transporter;
import com.zalrelor.android.neteye.ftp.TransporterFactory;
import com.zalrelor.android.network.http.HttpTransport;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 备份页面的数据模型
 */
public final class ApkBackupModel implements Transporter.StatListener {
	private static final String TAG_LOG = "ApkBackupModel";
	/**
	 * 唯一实例
	 */
	private static ApkBackupModel instance = null;
	/**
	 * Set by startUploadThread, getApkDataRunable, oneKeystartUploadThread and getApkData, and
	 * read by the worker threads for package queries, HTTP requests and preferences; it stays null
	 * until one of them has run.
	 */
	Context mContext;
	/**
	 * 数据观察者
	 */
	List<Listener> listeners = new CopyOnWriteArrayList<Listener>();

	/**
	 * android数据源，用于上传的数据
	 */
	public List<AppInfoAppendBean> data = new ArrayList<AppInfoAppendBean>();
	/**
	 * 用于201接口数据源，是所有android数据
	 */
	List<AppInfoAppendBean> backupReqData = new ArrayList<AppInfoAppendBean>();
	/**
	 * 201接口返回数据
	 */
	List<AppInfoAppendBean> BackupReqReturnData = new ArrayList<AppInfoAppendBean>();
	/**
	 * android系统中获取的所有应用的数据
	 */
	public List<PackageInfo> packagesData = new ArrayList<PackageInfo>();

	// ///////////////////////////////////////一键同步/////////////////////////////////
	/**
	 *一键备份源
	 */
	public List<AppInfoAppendBean> oneKeyBackupData = new ArrayList<AppInfoAppendBean>();

	/**
	 * Copy of oneKeyBackupData sent with the one-key 201 request; after setUploadDataList both
	 * fields name the same list, and the 201 runnable sets this field to null when the request
	 * throws, which oneKeyTask treats as a reason to stop.
	 */
	private List<AppInfoAppendBean> oneKeyBackupReqData = new ArrayList<AppInfoAppendBean>();

	/**
	 * Per-package flag list parsed from the one-key 201 reply, matched against oneKeyBackupData by
	 * package name in getApkData.
	 */
	private List<AppInfoAppendBean> oneKeyBackupReqReturnData = new ArrayList<AppInfoAppendBean>();
	// ///////////////////////////////////////一键同步/////////////////////////////////
	// 201接口返回的FTP信息
	public String ftpIp = "";
	/**
	 * ftpIp and ftpIp1 together form the server list passed to transporter.login; every 201 reply
	 * in either flow overwrites them, including one whose status is not 200.
	 */
	public String ftpIp1 = "";
	public String version = "";
	/**
	 * Stored from the 201 reply; backupResquestMesRunable files its success report only when both
	 * are non-empty, while putFile logs in with a fixed user name and an empty password rather
	 * than these.
	 */
	public String ftpUsername = "";
	public String ftpPwd = "";

	// 当前线程是否在工作
	public boolean isSeviceRunning = false;
	// 当前activity 是否可见
	public boolean isActivityrunning = false;

	// 用于上传线程的锁
	private final Object uploadLock = new Object();
	/**
	 * Held by oneKeyTask for its whole run, the one-key counterpart of uploadLock.
	 */
	private final Object oneKeyUploadLock = new Object();
	// 上传线程
	private uploadloadApk mthread = null;
	/**
	 * Non-null while a one-key run is active; oneKeystartUploadThread starts a thread only when it
	 * is null, and oneKeystopUploadThread clears it.
	 */
	private oneKeyBackup mOneKeyThread = null;
	// FTP传输
	Transporter transporter = null;
	// 返回的文件ID
	String mFileId = "";
	// 用于判断上传线程是否全部结束
	private int uploadNum = 0;
	// 停止上传的消息
	private static final int MESSAGE_STOP_UPLOAD = 0;

	/**
	 * totalNum and failNum are filled by checkIsBackFinishEx when the list upload ends and zeroed
	 * by DestroyModel; failNum counts only items flagged upload that finished with an empty
	 * download path.
	 */
	public int totalNum = 0;
	public int failNum = 0;
	// 数据模型统计类
	AppReportUploader report = null;

	/**
	 * Single-thread scheduler that sends the per-app 203 messages one after another; DestroyModel
	 * shuts it down and uploadSingleApkMes creates a new one on next use.
	 */
	private ScheduledExecutorService executor = null;

	/**
	 * 收到停止上传的消息时取消FTP传输
	 */
	public Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the Looper of the thread that first called getInstance, because the
			// no-argument Handler binds there, so that thread must have a Looper; terminate()
			// posts MESSAGE_STOP_UPLOAD so the FTP cancel runs here and not on the upload thread
			// being interrupted.
			switch (msg.what) {
			case MESSAGE_STOP_UPLOAD:
				transporter.cancel();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 获取该实例
	 * 
	 * @return 该实例
	 */
	public static ApkBackupModel getInstance() {
		// Creates the one shared model on first use; every flow and listener works through this
		// instance, so the fields carry state from one run to the next.
		if (instance == null) {
			Log.debug(TAG_LOG, "Creating new ApkBackupModel");
			instance = new ApkBackupModel();
		}
		return instance;
	}

	/**
	 * 构造函数 初始化transporter,给transporter添加本地状态监听者，创建定时任务
	 */
	private ApkBackupModel() {
		// One FTP transporter serves every file of both flows; the model registers itself as a
		// status listener, but its own onLogin and onError do nothing, the real handling being in
		// the per-file listeners that putFile adds.
		transporter = TransporterFactory.newInstance().newFTPTransporter();
		transporter.addStatListener(this);
		executor = Executors.newSingleThreadScheduledExecutor();
	}

	/**
	 * 往数据模型中加入一个监听者
	 * 
	 * 
	 * @param observer
	 *            一个Listener
	 */
	public void addListener(Listener observer) {
		listeners.add(observer);
	}

	/**
	 * 从数据模型中删除一个监听者
	 * 
	 * @param observer
	 *            一个listener
	 */
	public void removeListener(Listener observer) {
		listeners.remove(observer);
	}

	/**
	 * Called from stopFtp; already queued 203 messages still run after shutdown, the field is
	 * nulled so uploadSingleApkMes builds a fresh executor next time, and the counters reset for
	 * the next run.
	 */
	private void DestroyModel() {
		if (executor != null) {
			executor.shutdown();
			executor = null;
		}
		totalNum = 0;
		failNum = 0;
	}

	/**
	 * 开启一个线程用于上传
	 */
	public void startUploadThread(Context context) {
		mContext = context;
		// Only one list upload thread runs at a time; a call while mthread is set only updates
		// mContext. mthread is cleared by stopUploadThread, which checkIsBackFinishEx calls once
		// every item has been handled.
		if (mthread == null) {
			isSeviceRunning = true;
			mthread = new uploadloadApk();
			mthread.start();
		}
	}

	/**
	 * 关闭上传线程
	 */
	public void stopUploadThread() {

		// terminate() flags and interrupts the thread, posts the FTP cancel and clears data;
		// mthread is nulled in every case so the next startUploadThread can create a new thread.
		if (mthread != null) {
			mthread.terminate();
		}
		mthread = null;
	}

	/**
	 * 开启一个线程用于从安卓系统中获取数据
	 * 
	 * @param context
	 *            上下文
	 */
	public void getApkDataRunable(Context context) {
		Log.info(TAG_LOG, "getApkDataRunable called");
		mContext = context;
		// Everything below runs on a new thread, so listeners get the getModelApkData callbacks
		// off the caller's thread; data is rebuilt in place, matched against the 201 reply and
		// then reordered.
		new Thread(new Runnable() {

			@SuppressLint("NewApi")
			public void run() {
				{
					// Empties data by removing the head item once per element, keeping the same
					// list object that uploadloadApk and the listeners read.
					for (int i = data.size(); i > 0; i--) {
						data.remove(0);
					}
					// 得到PackageManager对象
					PackageManager pm = mContext.getPackageManager();
					// 得到系统安装的所有程序包的PackageInfo对象
					List<PackageInfo> packages = pm.getInstalledPackages(0);

					// 遍历每个程序包
					for (PackageInfo pi : packages) {
						// 过滤系统程序
						// 如果该PackageInfo表示的是一个系统程序，则忽略它
						if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
							AppInfoAppendBean item = new AppInfoAppendBean();

							// 得到包名所对应的应用程序的名字
							String app_name = pi.applicationInfo.loadLabel(mContext.getPackageManager()).toString();
							// 得到应用的安装包路径
							String app_path = pi.applicationInfo.sourceDir;

							item.setAppName(app_name);
							// A missing or empty versionName is replaced by "1.0", so no item
							// carries a null or empty version.
							if (pi.versionName != null && !pi.versionName.isEmpty()) {
								item.setAppVersion(pi.versionName);
							} else {
								// 为空的话置为1.0
								item.setAppVersion("1.0");
							}

							item.setVersionCode(String.valueOf(pi.versionCode));
							Log.info(TAG_LOG, item.getAppName() + " versionName is " + item.getAppVersion() + " versionCode is " + item.getVersionCode());

							// The icon is flattened into a byte array for the bean, and the
							// temporary bitmap is recycled further down; the bean keeps only the
							// bytes.
							Bitmap bit = BitmapUtil.drawableToBitmap(pi.applicationInfo.loadIcon(mContext.getPackageManager()));
							byte[] drawable = BitmapUtil.bitmap2Bytes(bit);
							item.setApkDrawable(drawable);

							item.setApkIsChecked(true);
							item.setApkPath(app_path);
							item.setPackageClass(pi.packageName);

							// Signature MD5 of the installed package, plus the APK size as a raw
							// byte count and as a locale-formatted string for display, both read
							// from sourceDir.
							item.setApkMd5(ApkMd5.getSignMD5(mContext, pi.packageName));
							item.setApkSizeData(new File(app_path).length());
							item.setApkSize(Formatter.formatFileSize(mContext, new File(app_path).length()));

							if (bit != null && !bit.isRecycled()) {
								bit.recycle();
							}
							data.add(item);
						}
					}// end for
					// 201接口请求线程
					backupResquestMesRunable runable = new backupResquestMesRunable();
					// The 201 request gets its own copy of data, so the reordering of data below
					// does not change the list being serialized; setUploadDataList assigns
					// backupReqData again to that same copy.
					backupReqData = new ArrayList<AppInfoAppendBean>(data);
					runable.setUploadDataList(backupReqData);
					Thread backupReqThread = new Thread(runable);
					backupReqThread.start();
					// run() holds the runnable's monitor for its whole body. If the request thread
					// takes it first, this block waits until the request ends. If this thread
					// takes it first, wait releases the monitor and returns after 1000 ms because
					// nothing here calls notify; it then continues as soon as it regains the
					// monitor, which can be before the request has run.
					synchronized (runable) {
						try {
							// 等待线程执行完成，最多1秒
							runable.wait(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// BackupReqReturnData is null only after the 201 runnable saw a non-200 status
					// or an exception; it starts as an empty list and otherwise holds the last
					// parsed reply.
					if (BackupReqReturnData == null) {
						for (Listener listener : listeners) {
							listener.getModelApkDataFaileCallback(ApkBackupModel.this);
						}
					} else if (data != null && backupReqData != null) {
						// backupReqData is a copy of data, so both sizes match; with no local apps
						// the merge and sorting are skipped, but listeners still get the success
						// callback below.
						if (data.size() > 0 && backupReqData.size() > 0) {
							// 将请求回来的数据和安卓中的数据进行绑定
							if (BackupReqReturnData != null) {
								// For each reply entry and each local item with the same package
								// name, the item takes the reply's flag when that flag is "0",
								// "stored" or "upload"; any other reply value, or an item missing
								// from the reply, leaves the item's flag as it was.
								for (int j = 0; j < BackupReqReturnData.size(); j++) {
									for (int i = 0; i < data.size(); i++) {
										// 包名相同时，按返回的iscoolmartFlag标志更新条目
										if (data.get(i).getPackageClass().equals(BackupReqReturnData.get(j).getPackageClass()) && BackupReqReturnData.get(j).getIsCoolmartFlag().equals("0")) {
											data.get(i).setIsCoolmartFlag("0");
										} else if (data.get(i).getPackageClass().equals(BackupReqReturnData.get(j).getPackageClass()) && BackupReqReturnData.get(j).getIsCoolmartFlag()
												.equals("stored")) {
											data.get(i).setIsCoolmartFlag("stored");
										} else if (data.get(i).getPackageClass().equals(BackupReqReturnData.get(j).getPackageClass()) && BackupReqReturnData.get(j).getIsCoolmartFlag()
												.equals("upload")) {
											data.get(i).setIsCoolmartFlag("upload");
										}
									}
								}
							}

							// Two bubble passes order the list. The first carries "upload" items
							// past "0" and "stored" neighbours, and the second carries "stored"
							// past "0" and "upload". Trace [upload, 0, stored]: after the first
							// pass it is [0, stored, upload], after the second [0, upload,
							// stored], so items end up as "0", then "upload", then "stored".
							if (data != null) {
								// 将标志为upload的app后移,冒泡算法进行排序
								for (int i = 1; i < data.size(); i++) {
									for (int j = 0; j < data.size() - i; j++) {
										if (data.get(j).getIsCoolmartFlag().equals("upload")) {
											if (data.get(j + 1).getIsCoolmartFlag().equals("0") || data.get(j + 1).getIsCoolmartFlag().equals("stored")) {
												AppInfoAppendBean tmpObj = data.get(j);
												data.set(j, data.get(j + 1));
												data.set(j + 1, tmpObj);
											}
										}
									}
								}
							}

							if (data != null) {
								// 将标志为stored的app后移,冒泡算法进行排序
								for (int i = 1; i < data.size(); i++) {
									for (int j = 0; j < data.size() - i; j++) {
										if (data.get(j).getIsCoolmartFlag().equals("stored")) {
											if (data.get(j + 1).getIsCoolmartFlag().equals("0") || data.get(j + 1).getIsCoolmartFlag().equals("upload")) {
												AppInfoAppendBean tmpObj = data.get(j);
												data.set(j, data.get(j + 1));
												data.set(j + 1, tmpObj);
											}
										}
									}
								}
							}
						}

						// Listeners read data in this order, which is also the order uploadloadApk
						// later walks.
						for (Listener listener : listeners) {
							listener.getModelApkDataCallback(ApkBackupModel.this);
						}

					} else {
						Log.error(TAG_LOG, "the data or backupReqData is null");
					}

				}
			}
		}).start();
	}

	/**
	 * 检查备份是否结束
	 */
	private void checkIsBackFinishEx() {
		// Called after each item is handled, and once up front for an empty list; it acts only
		// when uploadNum has reached data.size(). Example: 5 items, 2 flagged upload, one of those
		// with an empty download path, gives totalNum 5, failNum 1 and the failed callback.
		Log.info(TAG_LOG, "checkIsBackFinishEx() called");
		Log.info(TAG_LOG, "uploadnum:" + String.valueOf(uploadNum));
		Log.info(TAG_LOG, "data.size:" + String.valueOf(data.size()));

		if (uploadNum == data.size()) {
			totalNum = uploadNum;
			failNum = 0;
			boolean checkUpload = true;
			for (int i = 0; i < data.size(); i++) {
				if ("upload".equals(data.get(i).getIsCoolmartFlag())) {
					if (TextUtils.isEmpty(data.get(i).getFtpDownloadPath())) {
						checkUpload = false;
						Log.error(TAG_LOG, "fileid is null the data is " + data.get(i).getFileUrl());
						Log.error(TAG_LOG, "fileid is null the data is " + data.get(i).getAppName());
						Log.error(TAG_LOG, "fileid is null the data is " + data.get(i).getAppInfo());
						failNum++;
					}
				}
			}

			if (checkUpload) {
				Log.info(TAG_LOG, "ftp upload all sucess!");
				for (Listener listener : listeners) {
					listener.updateUploadApkSuccessCallback(ApkBackupModel.this);
				}
			} else {
				Log.info(TAG_LOG, "ftp upload some failed!");
				Log.info(TAG_LOG, "total num:" + String.valueOf(totalNum));
				Log.info(TAG_LOG, "failNum num:" + String.valueOf(failNum));
				for (Listener listener : listeners) {
					listener.updateUploadApkFailedCallback(ApkBackupModel.this);
				}
			}
			// This runs on the upload thread itself, so terminate flags and interrupts the current
			// thread and clears data; taskbody's loop then ends because i is no longer below
			// data.size(), and run() calls cleanup to cancel the transporter.
			stopUploadThread();
			isSeviceRunning = false;
		}
	}

	/**
	 * 通过203接口上报单个apk的信息
	 * 
	 */
	private class backupUploadSingleRunable implements Runnable {
		/**
		 * The 203 builder takes a list, so the single bean is wrapped in singleList, which stays
		 * empty for a null bean.
		 */
		public AppInfoAppendBean singleData = new AppInfoAppendBean();
		public List<AppInfoAppendBean> singleList = new ArrayList<AppInfoAppendBean>();

		public backupUploadSingleRunable(AppInfoAppendBean data) {
			singleData = data;
			if (singleData != null) {
				singleList.add(singleData);
			}

		}

		public void run() {
			// Builds the 203 message for this one app and posts it over HTTP; the reply status
			// only decides which line is logged, nothing is retried, and any exception, including
			// a failure to decode the reply, is caught and logged.
			String connectBind = AppInfoManager.getInstance(mContext).getAppBackupProtocl(singleList);
			Log.info(TAG_LOG, "203 message: " + connectBind);
			String result = null;
			HttpTransport httptrans = new HttpTransport(mContext.getApplicationContext(), ApkBackupModel.class);
			try {
				result = httptrans.sentCommonDataToServer(connectBind);

				if (result != null) {
					// parse result
					GetBackupReqRespose reqResult = new GetBackupReqRespose(result);
					reqResult.decode();
					if (!reqResult.getStatus().equals("200")) {
						Log.error(TAG_LOG, "204 message failed");
					} else {
						Log.info(TAG_LOG, "204 return sucess");
					}
				}
			} catch (Exception e) {
				Log.error(TAG_LOG, "204 failed Exception is " + e.getMessage() + "and the return exception message is " + result);
			}
		}
	}

	/**
	 * 用于实现201接口，请求的数据源为backupReqData
	 */
	class backupResquestMesRunable implements Runnable {
		/**
		 * Last raw reply, kept so the catch block can log it when decoding fails.
		 */
		String exceptionMes = null;

		void setUploadDataList(List<AppInfoAppendBean> list) {
			// Replaces the outer backupReqData field rather than storing the list in the runnable,
			// so run() serializes whatever that field holds when it executes.
			backupReqData = list;
		}

		public void run() {
			// The whole request runs under this runnable's monitor, which is the monitor
			// getApkDataRunable's wait block contends for.
			synchronized (this) {
				String connectBind = AppInfoManager.getInstance(mContext).getBackupResProtocl(backupReqData);// 拼接的json串
				Log.info(TAG_LOG, "201 message send:" + connectBind);
				// Strips CR and LF characters (the regex \r|\n) so the JSON body is sent as a
				// single line.
				connectBind = connectBind.replaceAll("\r|\n", "");
				// Start time shared by every report this request files.
				long startReportTime = System.currentTimeMillis();
				HttpTransport httptrans = new HttpTransport(mContext, ApkBackupModel.class);
				try {
					String result = httptrans.sentCommonDataToServer(connectBind);
					exceptionMes = result;
					Log.info(TAG_LOG, "ReturnMes: " + result);

					GetBackupReqRespose reqResult = new GetBackupReqRespose(result);
					reqResult.decode();
					// 解析返回的iscoolmart标志
					BackupReqReturnData = reqResult.parseAppendJsonData(mContext);
					// The FTP fields are written before the status is checked, so even a non-200
					// reply replaces the addresses that later uploads log in to.
					ftpIp = reqResult.getFtp1();
					ftpIp1 = reqResult.getFtp2();
					version = reqResult.getVersion();
					ftpUsername = reqResult.getFtpUserName();
					ftpPwd = reqResult.getFtpPwd();
					String status = reqResult.getStatus();
					// A non-200 status is reported with code 2031 and sync mode 203. The return
					// data is then nulled so getApkDataRunable gives listeners the failure
					// callback.
					if (!status.equals("200")) {
						report = new AppReportUploader(mContext);
						report.message.startTime = startReportTime;
						report.message.endTime = System.currentTimeMillis();
						report.message.statusCode = 2031;
						report.message.syncMode = 203;
						report.message.message = " status is " + status + " server return error";
						report.upload(report.message);
						BackupReqReturnData = null;
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.error(TAG_LOG, "202 message return failed and the Exception message is:" + e.getMessage() + " and the return message is " + exceptionMes);
					report = new AppReportUploader(mContext);
					report.message.startTime = startReportTime;
					report.message.endTime = System.currentTimeMillis();
					report.message.statusCode = 2031;
					report.message.syncMode = 203;
					report.message.message = "pase exception is " + e.getMessage();
					report.upload(report.message);
					BackupReqReturnData = null;
					return;
				}
				// A success record (code 0, mode 202) is sent only when the reply was 200 and
				// carried both an FTP user name and a password.
				if (BackupReqReturnData != null && !ftpUsername.equals("") && !ftpPwd.equals("")) {
					Log.info(TAG_LOG, "202 message return,ftpIp:" + ftpIp + " ftpIp1:" + ftpIp1 + " version:" + version + " ftpUsername:" + ftpUsername);
					report = new AppReportUploader(mContext);
					report.message.startTime = startReportTime;
					report.message.endTime = System.currentTimeMillis();
					report.message.statusCode = 0;
					report.message.syncMode = 202;
					report.message.message = "sucess";
					report.upload(report.message);
				}
			}
		}
	}

	/**
	 * 上传线程
	 *
	 */
	public class uploadloadApk extends Thread {
		/**
		 * Set to true only by terminate(), so here it means a stop was requested; taskbody checks
		 * it before each item.
		 */
		private boolean running = false;
		final File extDir = Environment.getExternalStorageDirectory();
		/**
		 * Start time for the current item's report; set just before each FTP upload and read by
		 * onDone, while flag-"0" items reuse the previous value, which is 0 before any FTP item.
		 */
		long startReport = 0;

		@Override
		public final void run() {
			// When a stop was requested, an interrupt or any other throwable ends the thread after
			// cancelling the transfer; without a stop request, an interrupt is swallowed and other
			// throwables propagate.
			try {
				taskbody();
			} catch (InterruptedException e) {
				if (running) {
					cleanup();
				}
				return;
			} catch (Throwable t) {
				if (!running)
					throw t;
				cleanup();
				return;
			}
			// After a normal finish the transporter is cancelled only if terminate() ran, which is
			// the usual case because checkIsBackFinishEx stops the thread on the last item.
			if (!running) {
				return;
			}
			cleanup();
		}

		/**
		 * 任务体，实现是将data遍历，做文件上传操作
		 * 
		 * @throws InterruptedException
		 */
		protected void taskbody() throws InterruptedException {
			Log.info(TAG_LOG, "taskbody()called");
			if (data == null) {
				Log.error(TAG_LOG, "data is null");
			} else {
				// uploadNum counts handled items, successful or failed, and is compared with
				// data.size() by checkIsBackFinishEx; the one-key flow shares and resets the same
				// counter.
				uploadNum = 0;
				// An empty list finishes at once: checkIsBackFinishEx sees 0 == 0 and reports
				// success with totalNum 0.
				if (data.isEmpty()) {
					checkIsBackFinishEx();
				}
				// The lock serializes whole runs, so a second upload thread would wait here until
				// the first has gone through every item.
				synchronized (uploadLock) {
					for (int i = 0; i < data.size(); i++) {
						if (running) {
							return;
						}

						// data can be cleared by terminate() from another thread, so the index is
						// checked again before reading.
						if (i >= data.size()) {
							return;
						}
						final AppInfoAppendBean bean = data.get(i);
						// Flag-"0" items need no file transfer: they are marked done at 100 at
						// once, reported with mode 300 and sent as a 203 message. Every other
						// flag, "stored" included, takes the FTP branch.
						if (data.get(i).getIsCoolmartFlag().equals("0")) {
							data.get(i).setAppStatus("0");
							uploadNum++;
							for (Listener listener : listeners) {
								// 更新进度条
								listener.updateListViewCallback(ApkBackupModel.this, i, 100);
							}
							for (Listener listener : listeners) {
								listener.uploadApkSucessCallback(ApkBackupModel.this, i);
							}

							report = new AppReportUploader(mContext);
							report.message.startTime = startReport;
							report.message.endTime = System.currentTimeMillis();
							report.message.statusCode = 0;
							report.message.syncMode = 300;
							report.message.message = "upload 0 flow sucess";
							report.upload(report.message);

							uploadSingleApkMes(bean);
							checkIsBackFinishEx();
						} else {
							// 上传信息获取
							UserInfoPreferences sp = new UserInfoPreferences(mContext, "userinfo");
							String sessionId = sp.getString("sessionId", "");
							Log.info(TAG_LOG, "sessionId is empty:" + TextUtils.isEmpty(sessionId));
							String userId = sp.getString("serverId", "");
							Log.info(TAG_LOG, "userId:" + userId);
							if (transporter == null) {
								transporter = TransporterFactory.newInstance().newFTPTransporter();
								transporter.addStatListener((Transporter.StatListener) this);
							}
							// 执行上传操作
							try {
								
								// mFileId is reset so a file id left from the previous item cannot
								// be attached to this one.
								startReport = System.currentTimeMillis();
								mFileId = "";
								putFile(userId, sessionId, bean.getApkPath(), i);
							} catch (InterruptedException e) {
								throw e;
							} catch (Exception e) {
								e.printStackTrace();
								Log.error(TAG_LOG, "putFile exception" + e);
								for (Listener listener : listeners) {
									listener.updateApkUploadFailedCallback(ApkBackupModel.this, i);
								}

							}
							// mFileId is written by onDone of the transfer, which runs before
							// putFile returns; it stays empty when the login failed.
							if (mFileId != null) {
								Log.info(TAG_LOG, "[mFileId is:" + mFileId);
								// An empty id is stored as well; checkIsBackFinishEx counts an
								// upload-flagged item with an empty path as failed.
								bean.setFtpDownloadPath(mFileId);
								data.get(i).setFtpDownloadPath(mFileId);
							} else {
								Log.error(TAG_LOG, "return fileId is null");
								for (Listener listener : listeners) {
									listener.updateApkUploadFailedCallback(ApkBackupModel.this, i);
								}
							}

							// The FTP session is closed after every file, so the next putFile logs
							// in again.
							transporter.close();
							// data may have been cleared by terminate() during the transfer.
							if (i < data.size()) {
								data.get(i).setAppStatus("0");
							}

							// The 203 message goes out for every FTP item, whether or not its
							// upload succeeded.
							uploadSingleApkMes(bean);

							uploadNum++;
							checkIsBackFinishEx();
						}
					}// end for
				}// end sync
			}// endelse
		}

		/**
		 * 销毁本类
		 */
		protected void cleanup() {
			// Cancels any transfer in progress on the shared transporter.
			transporter.cancel();
		}

		/**
		 * 终止该上传
		 * 包括transporter的停止，和发送message让handler调用cancel方法 跟FTP服务器断开连接
		 */
		public void terminate() {
			// The flag is set before the interrupt so that, once the wait in putFile throws, both
			// the loop and run() see a stop request; the cancel goes through messageHandler, and
			// clearing data ends the loop's index checks.
			running = true;
			super.interrupt();
			Message msg = messageHandler.obtainMessage();
			msg.what = ApkBackupModel.MESSAGE_STOP_UPLOAD;
			msg.sendToTarget();
			data.clear();
		}

		/**
		 * Uploads one file synchronously: it registers a listener for this file, starts a login to
		 * both 201 addresses, then blocks until the listener signals. On login the file is put
		 * with a TransListener whose onDone stores the returned id in mFileId, shows 100 and files
		 * a mode-300 report; a refused put or an FTP error marks the item failed and also wakes
		 * the thread.
		 */
		public void putFile(final String userId, final String sessionId, final String filePath, final int index) throws Exception {

			final Object sync_lock = new Object();

			// Each call adds a new listener to the shared transporter and this method does not
			// remove it, so active turns false when the wait ends and that listener then ignores
			// events meant for later files.
			final AtomicBoolean active = new AtomicBoolean(true);
			transporter.addStatListener(new Transporter.StatListener() {

				@Override
				public void onLogin(boolean success) {
					if (!active.get()) {
						return;
					}

					boolean isTransporter = transporter.putFile(userId, sessionId, filePath, new Transporter.TransListener() {

						public void onDone(int rcode, String fileUrl, String fileId) {
							try {
								Log.info(TAG_LOG, "[rcode:" + rcode + "][fileUrl:" + fileUrl + "][fileId:" + fileId + "] done ...");
								if (listeners != null) {
									for (Listener listener : listeners) {
										// 更新进度条
										listener.updateListViewCallback(ApkBackupModel.this, index, 100);
									}

								}
								mFileId = fileId;
								Log.info(TAG_LOG, "[mFileId is:" + mFileId);
								report = new AppReportUploader(mContext);
								report.message.startTime = startReport;
								report.message.endTime = System.currentTimeMillis();
								report.message.statusCode = 0;
								report.message.syncMode = 300;
								report.message.message = "upload sucess";
								report.upload(report.message);

							} finally {
								// notify sits in finally so putFile wakes even if the logging or
								// report above throws.
								synchronized (sync_lock) {
									sync_lock.notify();
								}
							}

						}

						public void onTransfer(long done, long total) {
							// Whole-number percentage by integer division: 3,000,000 of 12,000,000
							// bytes gives 100 * 3,000,000 / 12,000,000 = 25.
							long doneProgress = 100 * done / total;
							// 更新进度条
							if (listeners != null) {
								for (Listener listener : listeners) {

									listener.updateListViewCallback(ApkBackupModel.this, index, doneProgress);
								}
							}
						}
					});

					// A refused put is reported as code 100, mode 301, and notifies sync_lock
					// itself, so the wait in putFile ends without a transfer having started.
					if (!isTransporter) {
						Log.info(TAG_LOG, "[error is other][transporter putFile is false]");
						transporter.close();
						for (Listener listener : listeners) {
							listener.updateApkUploadFailedCallback(ApkBackupModel.this, index);
						}

						
						report = new AppReportUploader(mContext);
						report.message.startTime = System.currentTimeMillis();
						report.message.endTime = System.currentTimeMillis();
						report.message.statusCode = 100;
						report.message.syncMode = 301;
						report.message.message = "putfile error";
						report.upload(report.message);
						synchronized (sync_lock) {
							sync_lock.notify();
						}
					}
				}

				public void onError(int code) {
					if (!active.get()) {
						return;
					}
					try {
						// FTP_ERR_ABORT is only logged; any other code closes the session and
						// marks the item failed. Both cases are reported with mode 301 and the
						// code as status.
						if (code == Constants.FTP_ERR_ABORT) {
							Log.info(TAG_LOG, "[error is : FTP_ERR_ABORT]");

						} else {
							Log.info(TAG_LOG, "[error is other]" + String.valueOf(code));
							transporter.close();
							for (Listener listener : listeners) {
								listener.updateApkUploadFailedCallback(ApkBackupModel.this, index);
							}

						}
						report = new AppReportUploader(mContext);
						report.message.startTime = System.currentTimeMillis();
						report.message.endTime = System.currentTimeMillis();
						report.message.statusCode = code;
						report.message.syncMode = 301;
						report.message.message = "FTP upload error";
						report.upload(report.message);
					} finally {
						synchronized (sync_lock) {
							sync_lock.notify();
						}
					}
				}
			});

			// The two addresses come from the last 201 response; the port is FtpPort in zalrelor.properties (21 by default).
			String[] server = { ftpIp, ftpIp1 };
			transporter.login(server, CDataDefine.getInstance().getFtpPort(), "fileupload2", "");

			synchronized (sync_lock) {
				// Blocks the upload thread until this file's listener (done, error or refused
				// transfer) calls notify on sync_lock, or until terminate() interrupts it with an
				// InterruptedException; the wait has no timeout.
				try {
					sync_lock.wait();
				} finally {
					// Reached after a notify or an interrupt; from here on this call's listener
					// ignores further events.
					active.set(false);
				}
			}
		}

	}

	/**
	 * 观察者
	 */
	public interface Listener {
		/**
		 * 获取本地应用数据成功的回调函数接口
		 * 
		 * @param model
		 *            数据模型类
		 */
		void getModelApkDataCallback(ApkBackupModel model);

		/**
		 * 获取本地应用数据失败的回调函数接口
		 * 
		 * @param model
		 *            数据模型类
		 */
		void getModelApkDataFaileCallback(ApkBackupModel model);

		/**
		 * 上传本地应用失败的回调函数接口
		 */
		void updateUploadLocalAppFailed(ApkBackupModel model);

		/**
		 * 某一个apk上传失败的回调函数接口
		 * 
		 * @param model
		 *            数据模型类
		 * @param index
		 *            apk序号
		 */
		void updateApkUploadFailedCallback(ApkBackupModel model, int index);

		/**
		 * 上传apk成功的回调函数接口
		 * 
		 * @param model
		 *            数据模型类
		 */
		void updateUploadApkSuccessCallback(ApkBackupModel model);

		/**
		 * 上传apk失败的回调函数接口
		 * 
		 * @param model
		 *            数据模型操作类
		 */
		void updateUploadApkFailedCallback(ApkBackupModel model);

		/**
		 * 用于ftp上传过程中的上传进度反馈
		 * 
		 * @param model
		 *            数据模型
		 * @param index
		 *            当前开始的序号，用于更新单一的listview
		 * @param uploadProgress
		 *            进度
		 */
		void updateListViewCallback(ApkBackupModel model, int index, long uploadProgress);

		/**
		 * 上传某一个ApK成功的回调函数接口
		 * 
		 * @param model
		 *            数据操作模型
		 * @param index
		 *            apk序号
		 */
		void uploadApkSucessCallback(ApkBackupModel model, int index);

		/**
		 *一键备份
		 * 通知进度条
		 * @param model
		 *            数据操作模型
		 * @param progress
		 *            进度
		 */
		public void uploadProgressbarCallback(ApkBackupModel model, long progress);
	}

	// /////////////////////////////////////////////////////////////////一键备份/////////////////////////////////////
	/**
	 * 上报单个apk的信息
	 * @param data
	 *            装载有单个apk的数据
	 */
	private void uploadSingleApkMes(AppInfoAppendBean data) {
		// Queues a 203 message for one app on the report executor with zero delay, so messages go
		// out in call order on one background thread and the upload thread does not wait for the
		// HTTP reply.
		Log.info(TAG_LOG, "uploadSingleApkMes called");
		Log.info(TAG_LOG, "signleData is" + data.toString());
		backupUploadSingleRunable upLoadSingleRunable = new backupUploadSingleRunable(data);
		if (executor == null) {
			executor = Executors.newSingleThreadScheduledExecutor();
		}
		executor.schedule(upLoadSingleRunable, 0, TimeUnit.SECONDS);
	}

	/**
	 * Stops the list upload thread and the report executor and zeroes the counters; the one-key
	 * thread is not stopped here, which takes oneKeystopUploadThread.
	 */
	public void stopFtp(Context mContext) {
		Log.info(TAG_LOG, "stop called");
		isSeviceRunning = false;
		stopUploadThread();
		DestroyModel();
	}

	/**
	 * Required by Transporter.StatListener; both do nothing, and per-file handling lives in the
	 * listeners added by putFile.
	 */
	@Override
	public void onError(int code) {
	}

	@Override
	public void onLogin(boolean success) {
	}

	/**
	 *一键备份
	 * 开启上传线程，同步方式
	 * @param context
	 *            上下文
	 */
	public void oneKeystartUploadThread(Context context) {
		mContext = context;
		// As with startUploadThread, only one one-key thread runs; isSeviceRunning is set here and
		// cleared by oneKeyBackup.terminate().
		if (mOneKeyThread == null) {
			isSeviceRunning = true;
			mOneKeyThread = new oneKeyBackup();
			mOneKeyThread.start();
		}
	}

	/**
	 *一键备份
	 * 关闭一键同步的上传线程
	 */
	public void oneKeystopUploadThread() {
		// Also called by the one-key thread on itself when its work ends.
		if (mOneKeyThread != null) {
			mOneKeyThread.terminate();
		}
		mOneKeyThread = null;
	}

	/**
	 *一键备份
	 * 一键备份线程
	 * 
	 */
	public class oneKeyBackup extends Thread {
		/**
		 * As in uploadloadApk, true means terminate() asked the thread to stop.
		 */
		private boolean running = false;
		final File extDir = Environment.getExternalStorageDirectory();

		@Override
		public final void run() {
			// Same exit handling as uploadloadApk.run: cleanup follows only a stop request.
			try {
				oneKeyTask();
			} catch (InterruptedException e) {
				if (running) {
					cleanup();
				}
				return;
			} catch (Throwable t) {
				if (!running)
					throw t;
				cleanup();
				return;
			}
			if (!running) {
				return;
			}
			cleanup();
		}

		/**
		 * 一键备份执行体
		 * 
		 * @throws InterruptedException
		 */
		protected void oneKeyTask() throws InterruptedException {
			Log.info(TAG_LOG, "oneKeyTask()called");
			// Gathers the local apps and runs the one-key 201 request on this thread before
			// anything is uploaded; a null oneKeyBackupReqData means that request threw, so this
			// run has no FTP addresses.
			getApkData(mContext);
			if (oneKeyBackupReqData == null) {
				Log.error(TAG_LOG, "oneKeyBackupReqData is null");
				return;
			}
			// Counted after getApkData has removed the apps the reply marked stored, so allAppNum
			// excludes them.
			int allAppNum = oneKeyBackupData.size();// 本地apk数量
			uploadNum = 0;
			synchronized (oneKeyUploadLock) {
				// successNum counts flag-"0" apps reported by 203 plus files whose upload set
				// mFileId.
				int successNum = 0;
				// 标志为0的数据只上报单个apk信息
				for (int i = 0; i < oneKeyBackupData.size(); i++) {
					if (running) {
						return;
					}

					final AppInfoAppendBean singleBean = oneKeyBackupData.get(i);
					if (oneKeyBackupData.get(i).getIsCoolmartFlag().equals("0")) {
						uploadSingleApkMes(singleBean);
						successNum++;
					}
				}
				// 移除标志为0的数据
				for (int i = 0; i < oneKeyBackupData.size(); i++) {
					if (oneKeyBackupData.get(i).getIsCoolmartFlag().equals("0")) {
						// Removing while walking forward needs the i-- so that the element shifted
						// into slot i is checked too; for example [0, 0, upload] becomes [upload]
						// instead of keeping the second "0".
						oneKeyBackupData.remove(i);
						i--;
					}
				}

				// 进度条通知
				for (Listener listener : listeners) {
					listener.uploadProgressbarCallback(ApkBackupModel.this, 70);

				}

				// The bar stands at 70 after the flag-"0" phase; the remaining 30 points are
				// shared by the files to upload, and with none left it is set to 100.
				int uploadNumApk = oneKeyBackupData.size();
				Log.info(TAG_LOG, "uploadNumApk:" + uploadNumApk);
				long progress = 70;
				if (uploadNumApk == 0) {
					progress = 100;
				}

				// 上传信息获取
				UserInfoPreferences sp = new UserInfoPreferences(mContext, "userinfo");
				String sessionId = sp.getString("sessionId", "");
				Log.info(TAG_LOG, "sessionId is empty:" + TextUtils.isEmpty(sessionId));
				String userId = sp.getString("serverId", "");
				Log.info(TAG_LOG, "userId:" + userId);

				for (int i = 0; i < oneKeyBackupData.size(); i++) {
					Log.info(TAG_LOG, "appinfoName:" + oneKeyBackupData.get(i).getAppName());
				}
				// 其余数据通过FTP上传文件
				for (int i = 0; i < oneKeyBackupData.size(); i++) {
					if (running) {
						return;
					}

					final AppInfoAppendBean bean = oneKeyBackupData.get(i);
					Log.info(TAG_LOG, "appinfoName:" + bean.getAppName() + " " + bean.getApkPath());
					if (transporter == null) {
						transporter = TransporterFactory.newInstance().newFTPTransporter();
						transporter.addStatListener((Transporter.StatListener) this);
					}
					try {
						// Reset to null so a file whose onDone never ran counts as failed; a null
						// fileId passed to onDone has the same effect.
						mFileId = null;
						putFile(userId, sessionId, bean.getApkPath(), i);
					} catch (InterruptedException e) {
						throw e;
					} catch (Exception e) {
						e.printStackTrace();
						Log.error(TAG_LOG, "putFile exception" + e);
					}
					if (mFileId != null) {
						Log.info(TAG_LOG, "[mFileId is:" + mFileId);
						bean.setFtpDownloadPath(mFileId);
						successNum++;
						// Integer share of the last 30 points: with 4 files each success adds 30 /
						// 4 = 7, reaching 98 before the final 100 call; with more than 30 files
						// the share is 0 and the bar stays at 70 until then.
						progress += 30 / uploadNumApk;
						Log.info(TAG_LOG, "uploadNumApk:" + uploadNumApk);
						// 进度条通知
						for (Listener listener : listeners) {
							listener.uploadProgressbarCallback(ApkBackupModel.this, progress);

						}
					} else {
						Log.error(TAG_LOG, "return fileId is null");
					}

					// The session is closed after each file, successful or not, and the 203
					// message is sent either way.
					transporter.close();

					uploadSingleApkMes(bean);
				}

				// 进度条通知
				for (Listener listener : listeners) {
					listener.uploadProgressbarCallback(ApkBackupModel.this, 100);

				}
				int failApkNum = allAppNum - successNum;

				// The thread stops itself: terminate() clears isSeviceRunning, sets running,
				// interrupts this thread, cancels the transporter on another thread and clears
				// data, the list-flow data and not oneKeyBackupData; run() then calls cleanup.
				oneKeystopUploadThread();
			}// endLock
		}

		/**
		 * 销毁本类
		 */
		protected void cleanup() {
			transporter.cancel();
		}

		/**
		 * 终止一键备份，在新线程中取消传输并清空data
		 */
		public void terminate() {
			isSeviceRunning = false;
			running = true;
			super.interrupt();
			// The cancel runs on a separate thread, so this call does not wait for the
			// transporter.
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					transporter.cancel();

				}
			});

			t.start();

			data.clear();
		}

		/**
		 * 文件上传
		 * 
		 * @param userId
		 *            用户id
		 * @param sessionId
		 *            用户session串
		 * @param filePath
		 *            路径
		 * @param index
		 *            当前操作的apk序号
		 * @throws Exception
		 */
		public void putFile(final String userId, final String sessionId, final String filePath, final int index) throws Exception {

			// Same login, put and wait sequence as the list flow's putFile, but without listener
			// progress or reports: onDone only stores the file id, and a refused put or an FTP
			// error just wakes the waiting thread.
			final Object sync_lock = new Object();

			final AtomicBoolean active = new AtomicBoolean(true);
			transporter.addStatListener(new Transporter.StatListener() {

				@Override
				public void onLogin(boolean success) {
					if (!active.get()) {
						return;
					}

					boolean isTransporter = transporter.putFile(userId, sessionId, filePath, new Transporter.TransListener() {

						public void onDone(int rcode, String fileUrl, String fileId) {
							try {
								Log.info(TAG_LOG, "[rcode:" + rcode + "][fileUrl:" + fileUrl + "][fileId:" + fileId + "] done ...");
								
								mFileId = fileId;
								Log.info(TAG_LOG, "[mFileId is:" + mFileId);

							} finally {
								synchronized (sync_lock) {
									sync_lock.notify();
								}
							}

						}

						public void onTransfer(long done, long total) {
							long doneProgress = 100 * done / total;
						}
					});
					if (!isTransporter) {
						synchronized (sync_lock) {
							sync_lock.notify();
						}
					}

				}

				public void onError(int code) {
					if (!active.get()) {
						return;
					}
					try {
						// Only non-abort errors close the session here; both kinds wake the
						// waiting thread, and mFileId stays null so oneKeyTask counts the file as
						// failed.
						if (code == Constants.FTP_ERR_ABORT) {
							Log.info(TAG_LOG, "[error is : FTP_ERR_ABORT]");
						} else {
							Log.info(TAG_LOG, "[error is other]" + String.valueOf(code));

							transporter.close();
						}

					} finally {
						synchronized (sync_lock) {
							sync_lock.notify();
						}
					}
				}
			});

			// The two addresses come from the last 201 response; the port is FtpPort in zalrelor.properties (21 by default).
			String[] server = { ftpIp, ftpIp1 };
			transporter.login(server, CDataDefine.getInstance().getFtpPort(), "fileupload2", "");

			synchronized (sync_lock) {
				try {
					// Untimed wait, ended by a listener's notify or by terminate's interrupt.
					sync_lock.wait();
				} finally {
					active.set(false);
				}
			}
		}

	}

	/**
	 *一键备份
	 * 安卓系统数据源
	 * 
	 * @param context
	 *            上下文
	 */
	@SuppressLint("NewApi")
	public void getApkData(Context context) {
		// Synchronous one-key counterpart of getApkDataRunable, run on the one-key thread. It
		// rebuilds oneKeyBackupData from the installed non-system packages, sends the 201 request,
		// then drops apps the reply marks stored and moves upload apps behind flag-"0" apps.
		// Progress goes to 10 once apps are found, and the 201 runnable adds 20 and 30.
		Log.info(TAG_LOG, "getApkData called");
		mContext = context;
		// Empties oneKeyBackupData by removing the head item once per element.
		for (int i = oneKeyBackupData.size(); i > 0; i--) {
			oneKeyBackupData.remove(0);
		}
		// 得到PackageManager对象
		PackageManager pm = mContext.getPackageManager();
		// 得到系统安装的所有程序包的PackageInfo对象
		List<PackageInfo> packages = pm.getInstalledPackages(0);

		// 遍历每个程序包
		for (PackageInfo pi : packages) {
			// 过滤系统程序
			// 如果该PackageInfo表示的是一个系统程序，则忽略它
			if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				AppInfoAppendBean item = new AppInfoAppendBean();

				// 得到包名所对应的应用程序的名字
				String app_name = pi.applicationInfo.loadLabel(mContext.getPackageManager()).toString();
				// 得到应用的安装包路径
				String app_path = pi.applicationInfo.sourceDir;

				item.setAppName(app_name);

				if (pi.versionName != null && !pi.versionName.isEmpty()) {
					item.setAppVersion(pi.versionName);
				} else {
					// 为空的话置为1.0
					item.setAppVersion("1.0");
				}
				Log.info(TAG_LOG, item.getAppName() + " versionName is " + item.getAppVersion());
				item.setVersionCode(String.valueOf(pi.versionCode));
				Log.info(TAG_LOG, item.getAppName() + " versionCode is " + item.getVersionCode());

				// 应用图标
				Bitmap bit = BitmapUtil.drawableToBitmap(pi.applicationInfo.loadIcon(mContext.getPackageManager()));
				byte[] drawable = BitmapUtil.bitmap2Bytes(bit);
				item.setApkDrawable(drawable);

				item.setApkIsChecked(true);
				item.setApkPath(app_path);
				item.setPackageClass(pi.packageName);

				item.setApkMd5(ApkMd5.getSignMD5(mContext, pi.packageName));
				item.setApkSizeData(new File(app_path).length());
				item.setApkSize(Formatter.formatFileSize(mContext, new File(app_path).length()));
				if (bit != null && !bit.isRecycled()) {
					bit.recycle();
				}
				oneKeyBackupData.add(item);
			}
		}

		// 10 is signalled only when at least one user app was found.
		if (oneKeyBackupData.size() > 0) {
			// 进度条通知
			for (Listener listener : listeners) {
				listener.uploadProgressbarCallback(ApkBackupModel.this, 10);

			}
		}

		onKeyBackupResquestMesRunable runable = new onKeyBackupResquestMesRunable();

		// After setUploadDataList, oneKeyBackupData and oneKeyBackupReqData name this same copied
		// list, so the removals and swaps below change both.
		oneKeyBackupReqData = new ArrayList<AppInfoAppendBean>(oneKeyBackupData);
		runable.setUploadDataList(oneKeyBackupReqData);

		Thread backupReqThread = new Thread(runable);
		backupReqThread.start();
		// Same monitor handshake as in getApkDataRunable: the runnable holds its own monitor while
		// the request runs, and with no notify this wait times out after 1000 ms.
		synchronized (runable) {
			try {
				runable.wait(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		// Runs whether or not the 201 reply parsed (a failed request has nulled
		// oneKeyBackupReqData). Without returned data, the flags are not updated, but "stored"
		// removal and sorting still apply.
		if (oneKeyBackupData == null || oneKeyBackupReqData == null) {
			Log.error(TAG_LOG, "the oneKeyBackupData or oneKeyBackupReqData is null");
		} else {
			// Both names refer to one list here, so the two size checks agree.
			if (oneKeyBackupData.size() > 0 && oneKeyBackupReqData.size() > 0) {
				// 将请求回来的数据和安卓中的数据进行绑定
				if (oneKeyBackupReqReturnData != null) {
					// Flag merge by package name as in getApkDataRunable; reply values other than
					// "0", "stored" and "upload" leave the local flag unchanged.
					for (int j = 0; j < oneKeyBackupReqReturnData.size(); j++) {
						for (int i = 0; i < oneKeyBackupData.size(); i++) {
							// 包名相同时，按返回的iscoolmartFlag标志更新条目
							if (oneKeyBackupData.get(i).getPackageClass().equals(oneKeyBackupReqReturnData.get(j).getPackageClass())
									&& oneKeyBackupReqReturnData.get(j).getIsCoolmartFlag().equals("0")) {
								oneKeyBackupData.get(i).setIsCoolmartFlag("0");
							} else if (oneKeyBackupData.get(i).getPackageClass().equals(oneKeyBackupReqReturnData.get(j).getPackageClass())
									&& oneKeyBackupReqReturnData.get(j).getIsCoolmartFlag().equals("stored")) {
								oneKeyBackupData.get(i).setIsCoolmartFlag("stored");
							} else if (oneKeyBackupData.get(i).getPackageClass().equals(oneKeyBackupReqReturnData.get(j).getPackageClass())
									&& oneKeyBackupReqReturnData.get(j).getIsCoolmartFlag().equals("upload")) {
								oneKeyBackupData.get(i).setIsCoolmartFlag("upload");
							}
						}
					}

				}

				if (oneKeyBackupData != null) {
					// 清除标志为stored的数据
					for (int i = 0; i < oneKeyBackupData.size(); i++) {
						if (oneKeyBackupData.get(i).getIsCoolmartFlag().equals("stored")) {
							// Stored apps are dropped from the one-key list outright; the i--
							// rechecks the slot the next element moves into.
							oneKeyBackupData.remove(i);
							i--;
						}
					}

				}

				// One bubble pass carries "upload" items past "0" items, for example [upload, 0,
				// 0] becomes [0, 0, upload]; an item with any other flag stops an upload item from
				// passing it.
				if (oneKeyBackupData != null) {
					// 将标志为upload的app后移,冒泡算法进行排序
					for (int i = 1; i < oneKeyBackupData.size(); i++) {
						for (int j = 0; j < oneKeyBackupData.size() - i; j++) {
							if (oneKeyBackupData.get(j).getIsCoolmartFlag().equals("upload")) {
								if (oneKeyBackupData.get(j + 1).getIsCoolmartFlag().equals("0")) {
									AppInfoAppendBean tmpObj = oneKeyBackupData.get(j);
									oneKeyBackupData.set(j, oneKeyBackupData.get(j + 1));
									oneKeyBackupData.set(j + 1, tmpObj);
								}
							}
						}
					}

				}
			}

			for (int i = 0; i < oneKeyBackupData.size(); i++) {
				Log.info(TAG_LOG, oneKeyBackupData.get(i).getAppName() + "   " + oneKeyBackupData.get(i).getIsCoolmartFlag());
			}

		}

	}

	/**
	 *一键备份
	 * 用于实现201接口，请求的数据源为安卓系统中的所有数据
	 * 
	 * 
	 */
	class onKeyBackupResquestMesRunable implements Runnable {
		String exceptionMes = null;

		void setUploadDataList(List<AppInfoAppendBean> list) {
			// Points the outer oneKeyBackupData field at the given list, which is what run()
			// serializes and what getApkData goes on to filter.
			oneKeyBackupData = list;
		}

		public void run() {
			// Held for the whole request; getApkData's synchronized wait contends for this
			// monitor.
			synchronized (this) {
				String connectBind = AppInfoManager.getInstance(mContext).getBackupResProtocl(oneKeyBackupData);// 拼接的json串
				Log.info(TAG_LOG, "201 message send:" + connectBind);
				HttpTransport httptrans = new HttpTransport(mContext, ApkBackupModel.class);
				try {
					String result = httptrans.sentCommonDataToServer(connectBind);
					exceptionMes = result;

					// 进度条通知
					for (Listener listener : listeners) {
						// 20 is signalled as soon as the server answers, before the reply is
						// decoded.
						listener.uploadProgressbarCallback(ApkBackupModel.this, 20);

					}

					GetBackupReqRespose reqResult = new GetBackupReqRespose(result);
					reqResult.decode();
					// 解析返回的iscoolmart标志
					oneKeyBackupReqReturnData = reqResult.parseAppendJsonData(mContext);
					if (oneKeyBackupReqReturnData == null) {
						Log.error(TAG_LOG, "202 message return failed");
					}

					ftpIp = reqResult.getFtp1();
					ftpIp1 = reqResult.getFtp2();
					version = reqResult.getVersion();
					ftpUsername = reqResult.getFtpUserName();
					ftpPwd = reqResult.getFtpPwd();
				} catch (Exception e) {
					e.printStackTrace();
					Log.error(TAG_LOG, "202 message return failed and the Exception message is:" + e.getMessage() + " and the return message is " + exceptionMes);
					// Without the reply there are no FTP addresses for this run: oneKeyTask stops at
					// its null check instead of uploading to an earlier run's servers.
					oneKeyBackupReqData = null;
				}

				// 30 is signalled only when flag data came back; with a null reply the bar stays
				// at 20 and getApkData skips the flag merge.
				if (oneKeyBackupReqReturnData != null) {
					// 进度条通知
					Log.info(TAG_LOG, "202 message return,ftpIp:" + ftpIp + " ftpIp1:" + ftpIp1 + " version:" + version + " ftpUsername:" + ftpUsername);

					for (Listener listener : listeners) {
						listener.uploadProgressbarCallback(ApkBackupModel.this, 30);

					}

				}

			}
		}
	}
	// /////////////////////////////////////////////////////////////////一键备份/////////////////////////////////////

}
