/*
 * Holds the shared state for restoring user apps from a server backup. It fetches the list of
 * recoverable packages, downloads and installs the checked ones, and reports results to registered
 * listeners. getApkDataRunable fills `data` on a background thread from the server reply.
 * downloadApkRunable then walks `data`, downloads each checked entry and appends one result code
 * per finished entry to installStatus. downloadEndRresh sends the final success or failure
 * callback once that list's size matches the checked count. stopDownloadApk sets a flag that the
 * download loop and its callbacks read, and fetch and download outcomes are also sent as timed
 * reports through AppReportUploader.
 */
package com.zalrelor.android.sync.view.biz;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.android.coolwind.R;
import com.zalrelor.android.apk.ApkMd5;
import com.zalrelor.android.apk.AppInfoAppendBean;
import com.zalrelor.android.apk.AppInfoManager;
import com.zalrelor.android.apk.AppReportUploader;
import com.zalrelor.android.apk.AppVersionCompare;
import com.zalrelor.android.apk.GetAppInfoResponse;
import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.common.utils.ApkInfoUtil;
import com.zalrelor.android.common.utils.BitmapUtil;
import com.zalrelor.android.common.utils.CDataDefine;
import com.zalrelor.android.common.utils.StringUtil;
import com.zalrelor.android.sync.http.HttpFileResponse;
import com.zalrelor.android.network.http.HttpFileTransport;
import com.zalrelor.android.network.http.HttpFileTransportHelper;
import com.zalrelor.android.network.http.HttpTransport;
import com.zalrelor.android.sync.view.ApkRecoverActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ApkRecoverModel {
    private static final String TAG_LOG = "ApkRecoverModel";
	/**
	 * The single shared model, created on the first getInstance call and kept for the process.
	 */
	private static ApkRecoverModel instance = null;
	Context mContext;
	AppReportUploader report = null;
	
	/**
	 * A copy-on-write list, so background threads can iterate listeners while the UI adds or
	 * removes them without a ConcurrentModificationException.
	 */
	List<Listener> listeners = new CopyOnWriteArrayList<Listener>();
	/**
	 * Recoverable entries from the server. A reply with index "0" replaces the contents and later
	 * pages are appended. The download loop reads this list.
	 */
	public List<AppInfoAppendBean> data = new ArrayList<AppInfoAppendBean>();
	/**
	 * Installed user apps collected by GetLoalApkMessage.
	 */
	private List<AppInfoAppendBean> localData = new ArrayList<AppInfoAppendBean>();
	/**
	 * Entries sent to the server by delApkDataRunable.
	 */
	public List<AppInfoAppendBean> deleteData = new ArrayList<AppInfoAppendBean>();
	public List<PackageInfo> packagesData = new ArrayList<PackageInfo>();
	public String ftpIp = "";
	public String ftpUsername = "";
	public String ftpPwd = "";
	/**
	 * These three values are copied as strings from the last successful fetch reply.
	 */
	public String total = "";
	public String index = "";
	public String num = "";
	/**
	 * Page index passed to the last fetch or delete call. After a fetch, "0" or "1" decides which
	 * callback is sent.
	 */
	String mIndex = "0";
	/**
	 * Held by the download thread for its whole loop, so loops started by separate
	 * downloadApkRunable calls run one after another.
	 */
	final Object uploadLock = new Object();
	public boolean isSeviceRunning = false;
	public boolean stopDownload = false;
	/**
	 * One result code per finished checked entry: 1 means installed or already downloaded, 2 means
	 * downloaded but the automatic install failed, 0 means the download failed.
	 */
	ArrayList<Integer> installStatus = new ArrayList<Integer>();
	/**
	 * One transport, created lazily and reused across entries, so a stop request can cancel the
	 * current transfer.
	 */
	HttpFileTransport httpFile = null;
	private ApkRecoverModel() {
		
	}

	public static ApkRecoverModel getInstance() {
		if (instance == null) {
			Log.debug(TAG_LOG, "Creating new ApkRecoverModel");
			instance = new ApkRecoverModel();
		}
		return instance;
	}

	/**
	 * getModelApkDataCallback codes used here: 0 for a successful first page, 5 for a successful
	 * page "1", 1 for a failed fetch, 4 for download progress or a per-entry result, and 6 for a
	 * successful delete.
	 */
	public interface Listener {
		void getModelApkDataCallback(ApkRecoverModel apkRecoverModel,
				int arg);

		void updateDownloadApkSuccessCallback(ApkRecoverModel apkRecoverModel,
				int num, int total);

		void updateDownloadApkFailedCallback(ApkRecoverModel apkRecoverModel,
				int num, int total);
	}
	
	public void addListener(Listener listener) {
		listeners.add(listener);
	}
	
	public void removeListener(Listener listener) {
		listeners.remove(listener);
	}
	
	/**
	 * Starts a thread that downloads every checked entry of `data` into the app's external apk
	 * cache folder. Each download callback updates the entry's status text, records a result code
	 * and notifies listeners.
	 */
	public void downloadApkRunable(Context context) {
		this.mContext = context;
		new Thread(new Runnable() {
			// set by the download callback to stop the remaining downloads
			boolean endLoop = false;

			@Override
			public void run() {
				if (null != data) {
					int size = data.size();
					isSeviceRunning = true;
					// savePath is the relative folder handed to downloadFile. path is the same
					// folder under external storage and is used only to create it.
					String savePath = CDataDefine.getExternalImageCacheDir(mContext) + "apk/";
					String path = Environment.getExternalStorageDirectory().getPath() + savePath;
					File file = new File(path);
					if (!file.exists()) {
						file.mkdirs();
						Log.info(TAG_LOG, "path is :" + path);
					}
					synchronized (uploadLock) {
						for (int i = 0; i < size; i++) {
							// endLoop is set when a callback sees a stop request. It is checked
							// before starting the next entry.
							if (endLoop) {
								Log.info(TAG_LOG, "end loop~");
								return;
							}
							// Clearing stopDownload here lets the next run start normally after a
							// stop.
							if (stopDownload) {
								Log.info(TAG_LOG, "StopDownload 1");
								if (httpFile != null) {
									httpFile.cancel();
								}
								stopDownload = false;
								isSeviceRunning = false;
								return;
							}
							if (httpFile == null) {
								httpFile = new HttpFileTransport();
							}
							// The size was read before the loop, so this guard skips indexes that
							// no longer exist if `data` shrank meanwhile.
							if (i < data.size()) {
								// A progress of 100 marks an entry finished in an earlier run. It
								// is counted as success (code 1) without downloading again, but
								// only if it is checked.
								if (null != data.get(i) && 100 == data.get(i).getHasDownloadSize()) {
									data.get(i).setAppStatus("0");
									if (data.get(i).getApkIsChecked()) {
										installStatus.add(Integer.parseInt("1"));
										downloadEndRresh();
									}
								} else {
									if (data.get(i).getApkIsChecked()) {
										final AppInfoAppendBean bean = data.get(i);
										bean.setApkDownloadStatus("");
										String Fileurl = StringUtil.replaceBlank(bean.getFileUrl());
										Log.info(TAG_LOG, "the num " + Integer.toString(i) + "recover Fileurl:" + Fileurl);
										// Captured per entry so each report covers only this
										// entry's transfer.
										final long startTime = System.currentTimeMillis(); 
										httpFile.downloadFile(mContext, savePath, Fileurl, new HttpFileTransportHelper.DownloadFileCallback() {

											@Override
											public void downloadFileCallback(HttpFileResponse response) {
												// A stop seen inside a callback cancels the transfer
												// and sets endLoop so no further entries start.
												if (stopDownload) {
													Log.info(TAG_LOG, "StopDownload 2");
													if (httpFile != null) {
														httpFile.cancel();
													}
													stopDownload = false;
													isSeviceRunning = false;
													endLoop = true;
												} else {
													// retCode 200 is the final reply, 209 is a progress
													// update, and any other code is a failure.
													if (response.retCode == 200) {
														long destdownLoadSize = response.loadSize;
														Log.info(TAG_LOG, "destdownLoadSize:" + Long.toString(response.loadSize));
														long srcDownloadSize = bean.getApkSizeData();
														Log.info(TAG_LOG, "srcDownloadSize: " + Long.toString(bean.getApkSizeData()));
														// Any positive loaded size counts as a finished
														// download. A 200 reply with zero bytes is recorded
														// as code 0.
														if (destdownLoadSize > 0) {
															Log.info(TAG_LOG, "download finished");
															bean.setApkDownloadStatus("100%");
															for (Listener listener : listeners) {
																listener.getModelApkDataCallback(ApkRecoverModel.this, 4);
															}
															bean.setApkDownloadStatus(mContext
																	.getString(R.string.zalrelor_app_download_success));
															bean.setWaitDownloadStauts("");
															String filePath = response.filePath;
															Log.info(TAG_LOG, "begin install the filePath is:" + filePath);
															bean.setFtpDownloadPath(filePath);
															// A successful silent install records code 1 and
															// sends a syncMode 500 report. A failed one records
															// code 2 and shows the installing text, leaving the
															// user to install it.
															if (ApkInfoUtil.installApkPackage(filePath)) {
																bean.setWaitDownloadStauts("");
																bean.setApkDownloadStatus(mContext
																		.getString(R.string.zalrelor_app_install_success));
																installStatus.add(Integer.parseInt("1"));
																Log.info(TAG_LOG, "this apk auto install sucess");
																bean.setApkInstallSuccess(mContext
																		.getString(R.string.zalrelor_app_install_success));
																report = new AppReportUploader(mContext);
																report.message.startTime = startTime;
																report.message.endTime = System.currentTimeMillis();
																report.message.statusCode = 0;
																report.message.syncMode = 500;
																report.message.message = "auto install sucess";
																report.upload(report.message);
															} else {
																bean.setWaitDownloadStauts("");
																bean.setApkDownloadStatus(mContext
																		.getString(R.string.zalrelor_installing_app));
																installStatus.add(Integer.parseInt("2"));
																Log.info(TAG_LOG, "this apk auto install failed");
																bean.setApkInstallSuccess(mContext
																		.getString(R.string.zalrelor_app_install_failed));
															}
															// Called after the code is recorded, so the
															// completion check counts this entry.
															downloadEndRresh();
															for (Listener listener : listeners) {
																listener.getModelApkDataCallback(ApkRecoverModel.this, 4);
															}
															// This syncMode 400 report is sent for every
															// completed download, whatever the install result.
															report = new AppReportUploader(mContext);
															report.message.startTime = startTime;
															report.message.endTime = System.currentTimeMillis();
															report.message.statusCode = 0;
															report.message.syncMode = 400;
															report.message.message = "sucess";
															report.upload(report.message);
														} else {
															installStatus.add(Integer.parseInt("0"));
															bean.setHasDownLoadSize(0);
															bean.setApkDownloadStatus(mContext
																	.getString(R.string.zalrelor_app_download_failed));
															bean.setWaitDownloadStauts("");
															for (Listener listener : listeners) {
																listener.getModelApkDataCallback(ApkRecoverModel.this, 4);
															}
															downloadEndRresh();
														}
													} else if (response.retCode == 209) {
														// Percentage is loadSize*100/totalSize using longs;
														// multiplying first keeps integer precision. For
														// example, 3,000,000 of 12,000,000 bytes gives 25%.
														// A zero total skips the update to avoid dividing by
														// zero.
														long hasDownLoadSize = 0;
														if (0 != response.totalSize) {
															hasDownLoadSize = (response.loadSize*100)/response.totalSize;
															bean.setHasDownLoadSize(hasDownLoadSize);
															bean.setWaitDownloadStauts("");
															bean.setApkDownloadStatus(hasDownLoadSize + "%");
															for (Listener listener : listeners) {
																listener.getModelApkDataCallback(ApkRecoverModel.this, 4);
															}
														}
													} else {
														// On failure the entry records code 0, its progress
														// resets so it is downloaded again next time, and a
														// syncMode 401 report carries the retCode.
														installStatus.add(Integer.parseInt("0"));
														bean.setHasDownLoadSize(0);
														bean.setApkDownloadStatus(mContext
																.getString(R.string.zalrelor_app_download_failed));
														for (Listener listener : listeners) {
															listener.getModelApkDataCallback(ApkRecoverModel.this, 4);
														}
														Log.error(TAG_LOG, "the download failed error code is " + response.retCode);
														report = new AppReportUploader(mContext);
														report.message.startTime = startTime;
														report.message.endTime = System.currentTimeMillis();
														report.message.statusCode = response.retCode;
														report.message.syncMode = 401;
														report.message.message = "http download faile and retCode"
																								+ "is " + String.valueOf(response.retCode);
														report.upload(report.message);
														downloadEndRresh();
													}
												}
											}

										});
									}
								}
							}
						}
					}
				}

			}
		}).start();

	}

	/*
	 * download end refush all listenr
	 */
	final void downloadEndRresh() {
		// Acts only when every checked entry has a code. It counts codes equal to 1 and sends the
		// success callback if all are 1, otherwise the failure callback with (successes, total).
		// For example, [1,2,1] gives failure with (2,3), and [1,1,1] gives success with (3,3). It
		// then clears installStatus so the next run counts from zero.
		Log.info(TAG_LOG, "downloadEndRresh call");
		if (isDwnloadEnd())  {
			int num = 0;
			for (int i = 0; i < installStatus.size(); i++) {
				if (installStatus.get(i).toString().equals("1")) {
					num++;
				}
			}
			if (num == installStatus.size()) {
				Log.info(TAG_LOG, "install all sucess");
				for (Listener listener : listeners) {
					listener.updateDownloadApkSuccessCallback(ApkRecoverModel.this, num, installStatus.size());
				}
			} else {
				Log.info(TAG_LOG, "install some failed");
				for (Listener listener : listeners) {
					listener.updateDownloadApkFailedCallback(ApkRecoverModel.this, num, installStatus.size());
				}
			}
			isSeviceRunning = false;
			destroyData();
		} else {
			Log.info(TAG_LOG, "the need download num is false");
		}
	}
	
	/**
	 * Counts checked entries in `data` and returns true only when installStatus holds exactly that
	 * many codes.
	 */
	private boolean isDwnloadEnd() {
		boolean flag = false;
		int recovoerCount = 0;
		if (data != null) {
			for (int i = 0; i < data.size(); i++) {
				if (data.get(i).getApkIsChecked()) {
					recovoerCount++;
				}
			}
		}
		if (installStatus.size() == recovoerCount) {
			Log.info(TAG_LOG, "installstatus1:" + String.valueOf(installStatus.size()));
			Log.info(TAG_LOG, "recovoerCount1:" + String.valueOf(recovoerCount));
			flag = true;
		} else {
			Log.info(TAG_LOG, "installstatus2:" + String.valueOf(installStatus.size()));
			Log.info(TAG_LOG, "recovoerCount2:" + String.valueOf(recovoerCount));
		}
		return flag;
	}
	/**
	 * On a background thread, collects the installed non-system apps, sends them with apkIndex to
	 * the server, and merges the returned recoverable list into `data`.
	 */
	public void getApkDataRunable(Context context, String apkIndex){
		this.mContext = context;
		this.mIndex = apkIndex;
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<AppInfoAppendBean> data = new ArrayList<AppInfoAppendBean>();
				List<PackageInfo> packages = mContext.getPackageManager()
						.getInstalledPackages(0);
				for (PackageInfo pack : packages) {
					// A clear FLAG_SYSTEM bit selects user-installed apps only.
					if ((ApplicationInfo.FLAG_SYSTEM & pack.applicationInfo.flags) == 0) {
						AppInfoAppendBean bean = new AppInfoAppendBean();		
						String appName = pack.applicationInfo.loadLabel(mContext.getPackageManager()).toString();
						String sourceDir = pack.applicationInfo.sourceDir;
						bean.setVersionCode(String.valueOf(pack.versionCode));
						Log.info(TAG_LOG, appName + " versionName is " + pack.versionName + " versionCode is:" + bean.getVersionCode());
						bean.setAppName(appName);
						bean.setAppVersion(pack.versionName);
						Bitmap bitmap = BitmapUtil.drawableToBitmap(pack.applicationInfo
								.loadIcon(mContext.getPackageManager()));
						bean.setApkDrawable(BitmapUtil.bitmap2Bytes(bitmap));
						bean.setApkIsChecked(true);
						bean.setApkPath(sourceDir);
						bean.setPackageClass(pack.packageName);
						bean.setApkMd5(ApkMd5.getSignMD5(mContext, pack.packageName));
						// Size is the byte length of the installed APK file at sourceDir.
						bean.setApkSizeData(new File(sourceDir).length());
						bean.setApkSize(Formatter.formatFileSize(mContext,
								new File(sourceDir).length()));
						// The bitmap is recycled once its bytes are stored in the bean.
						if (null != bitmap && !bitmap.isRecycled()) {
							bitmap.recycle();
						}
						data.add(bean);
					}
				}
				// The request body is built from the local app list and the page index.
				String message = AppInfoManager.getInstance(mContext)
						.getRecoverDataProtoclEx(data, mIndex);
				Log.info(TAG_LOG, "205 message: " + message);
				String exMess = "";
				int retryCount = 0;
				boolean successFlag = false;
				String errorMessage = "";
				String returnStatus = "";
				long startTime = System.currentTimeMillis();
				// Exceptions retry while retryCount is at most 1. Counts go 0 to 1, then 1 to 2,
				// then the third failure breaks, so there are at most three attempts. A non-200
				// status breaks at once with successFlag false.
				while (true) {
					HttpTransport httpTransport = new HttpTransport(mContext,
							ApkRecoverActivity.class);
					try {
						exMess = httpTransport.getRecoverDataFromServer(message);
						GetAppInfoResponse resp = new GetAppInfoResponse(exMess);
						resp.decode();
						returnStatus = resp.getStatus();
						if (resp.getStatus().equals("200")) {
							total = resp.getTotal();
							Log.info(TAG_LOG, "recover totalNum:" + total);
							index = resp.getIndex();
							num = resp.getNum();
							Log.info(TAG_LOG, "this num:" + num);
							ArrayList<AppInfoAppendBean> tempList = resp.parseRecoverApkList(mContext);
							// Server entries all get the same placeholder icon, encoded once and
							// shared as one byte array.
							Bitmap bitmap = BitmapUtil.drawableToBitmap(mContext.getResources()
									.getDrawable(R.drawable.zalrelor_ic_phone_app));
							byte[] bytes = BitmapUtil.bitmap2Bytes(bitmap);
							for (int k = 0; k < tempList.size();k++) {
								tempList.get(k).setApkDrawable(bytes);
							}
							if (null != bitmap && !bitmap.isRecycled()) {
								bitmap.recycle();
							}
							int size = ApkRecoverModel.this.data.size();
							// Index "0" marks the first page, so earlier entries are removed
							// before appending. Other pages append to what is there.
							if (index.equals("0")) {
								for (;size > 0; size--) {
									ApkRecoverModel.this.data.remove(0);
								}
							}
							for (int i = 0; i < tempList.size(); i++) {
								AppInfoAppendBean bean = new AppInfoAppendBean();
								bean = tempList.get(i);
								ApkRecoverModel.this.data.add(bean);
							}
							// Swaps adjacent entries only when "false" precedes "true", moving
							// downloadable entries to the front and otherwise keeping their order.
							// For example, [false,true,false,true] becomes
							// [true,true,false,false].
							for (int i = 1; i < ApkRecoverModel.this.data.size(); i++) {
								for (int j = 0; j < ApkRecoverModel.this.data.size() - i; j++) {
									if (ApkRecoverModel.this.data.get(j).getDownload().equals("false")
											&& ApkRecoverModel.this.data.get(j + 1).getDownload().equals("true")) {
										AppInfoAppendBean tempbean = ApkRecoverModel.this.data.get(j);
										ApkRecoverModel.this.data.set(j, ApkRecoverModel.this.data.get(j + 1));
										ApkRecoverModel.this.data.set(j + 1, tempbean);
									}
								}
							}
							// Built only for the log line below.
							String tempLog = "";
							for (int i = 0; i < ApkRecoverModel.this.data.size();i++) {
								tempLog += (ApkRecoverModel.this.data.get(i).getApkSizeData() + " @"
										+ ApkRecoverModel.this.data.get(i).getDownload() + " @" + ApkRecoverModel.this.data
									.get(i).getIsCoolmartFlag() + " @" + ApkRecoverModel.this.data
									.get(i).getPackageClass() + " @" + ApkRecoverModel.this.data.get(i).getAppName() + " @"
									+ ApkRecoverModel.this.data.get(i).getFileUrl() + " @" + ApkRecoverModel.this.data.get(i)
									.getDrawableUrl() + "/n");
							}
							successFlag = true;
							Log.info(TAG_LOG, "206 message return " + tempLog);
						} else {
							successFlag = false;
							Log.info(TAG_LOG, "206 message return error the status is " + resp.getStatus());
						}
					} catch (Exception ex) {
						if (retryCount <= 1) {
							retryCount++;
							Log.error(TAG_LOG, "206 message excetption is " + ex.getMessage()
									+ "and the exception messge is " + exMess);
							errorMessage = ex.getMessage();
							continue;
						}
					}
					break;
				}
				if (successFlag) {
					// For page "0", entries with an empty file URL are dropped, since the download
					// loop needs a URL. Listeners then get code 0 and a syncMode 206 report is
					// sent. Page "1" only gets code 5.
					if (mIndex.equals("0")) {
						for (int i = 0; i < ApkRecoverModel.this.data.size();) {
							if (TextUtils.isEmpty(ApkRecoverModel.this.data.get(i).getFileUrl())) {
								ApkRecoverModel.this.data.remove(i);
							} else {
								i++;
							}
						}
						for (Listener listener : listeners) {
							listener.getModelApkDataCallback(ApkRecoverModel.this, 0);
						}
						report = new AppReportUploader(mContext);
						report.message.startTime = startTime;
						report.message.endTime = System.currentTimeMillis();
						report.message.statusCode = 0;
						report.message.syncMode = 206;
						report.message.message = "sucess";
						report.upload(report.message);
					} else if (mIndex.equals("1")) {
						for (Listener listener : listeners) {
							listener.getModelApkDataCallback(ApkRecoverModel.this, 5);
						}
					}
				} else {
					// Reached on a non-200 status or after three exceptions. The report carries
					// the last status and exception message with code 2071.
					for (Listener listener : listeners) {
						listener.getModelApkDataCallback(ApkRecoverModel.this, 1);
					}
					report = new AppReportUploader(mContext);
					report.message.startTime = startTime;
					report.message.endTime = System.currentTimeMillis();
					report.message.statusCode = 2071;
					report.message.syncMode = 207;
					report.message.message = " status is " + returnStatus + " server return error if has exception is " + errorMessage;
					report.upload(report.message);
				}
			}
		}).start();
	}
	
	/**
	 * Only sets the flags. The download loop or the active callback does the cancelling and then
	 * clears stopDownload again.
	 */
	public void stopDownloadApk(Context context) {
		Log.info(TAG_LOG, "stopDownloadApk called");
		ApkRecoverModel.this.stopDownload = true;
		ApkRecoverModel.this.isSeviceRunning = false;
	}
	
	/**
	 * Clears only the result codes; `data` keeps its entries.
	 */
	public void destroyData() {
		Log.info(TAG_LOG, "destroyData() called");
		if (null != ApkRecoverModel.this.installStatus) {
			ApkRecoverModel.this.installStatus.clear();
		}
		Log.info(TAG_LOG, "installStatus size is " + ApkRecoverModel.this.installStatus.size());
	}
	
	/**
	 * Number of entries that have finished in the current run.
	 */
	public int getInstallNum() {
		return installStatus.size();
	}
	
	/**
	 * On a background thread, sends deleteData with apkIndex using the same three-attempt retry.
	 * Listeners get code 6 only on status 200; other replies and repeated exceptions are only
	 * logged.
	 */
	public void delApkDataRunable(Context context, String apkIndex){
		this.mContext = context;
		this.mIndex = apkIndex;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String message = AppInfoManager.getInstance(mContext).getRecoverDataDelProtocl(deleteData, mIndex);
				Log.info(TAG_LOG, "207 message: " + message);
				String exMess = "";
				int retryCount = 0;
				while (true) {
					HttpTransport httpTransport = new HttpTransport(mContext, ApkRecoverActivity.class);
					try {
						exMess = httpTransport.getRecoverDataFromServer(message);
						GetAppInfoResponse resp = new GetAppInfoResponse(exMess);
						resp.decode();
						String tempLog = resp.toString();
						if (resp.getStatus().equals("200")) {
							Log.info(TAG_LOG, "208 message return success " + tempLog);
							for (Listener listener : listeners) {
								listener.getModelApkDataCallback(ApkRecoverModel.this, 6);
							}
						} else {
							Log.info(TAG_LOG, "208 message return faile " + tempLog);
						}
					} catch (Exception ex) {
						if (retryCount <= 1) {
							Log.error(TAG_LOG, "207 message excetption is " + ex.getMessage()
									+ "and the exception messge is " + exMess);
							retryCount++;
							continue;
						}
					}
					break;
				}
			}
		}).start();
	}
	
    /**
     * Refills localData with installed user apps that have both a label and a versionName. It uses
     * mContext, so one of the Runable methods must have set it first.
     */
    public void GetLoalApkMessage() {
    	int number = localData.size();
        for (; number > 0; number--) {
        	localData.remove(0);
        }  
    	List<PackageInfo> packages = mContext.getPackageManager()
    			.getInstalledPackages(0);	
        for (PackageInfo pack : packages) {
            if ((ApplicationInfo.FLAG_SYSTEM & pack.applicationInfo.flags) == 0) {
                AppInfoAppendBean bean = new AppInfoAppendBean();
                String appName = pack.applicationInfo.
                        loadLabel(mContext.getPackageManager()).toString();
                bean.setAppName(appName);
                bean.setApkPath(pack.applicationInfo.sourceDir);
                bean.setAppVersion(pack.versionName);
                bean.setPackageClass(pack.packageName);
                if (appName != null && pack.versionName != null) {
                	localData.add(bean);
                }              
            }
        }
    }
    
    /**
     * Logs the sizes of data and localData.
     */
    public void filterData(){
    	AppVersionCompare apk = new AppVersionCompare();
		if (apk != null) {
			Log.info(TAG_LOG, "data.size:" + data.size());
			Log.info(TAG_LOG, "localdata.size:" + localData.size());
			if (data.size() > 0 && localData.size() > 0 ) {
			}
		}
    }
}
