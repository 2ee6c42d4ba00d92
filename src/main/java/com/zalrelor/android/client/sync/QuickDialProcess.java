/*
 * Runs quick-dial backup and recovery on background threads through one process-wide instance.
 * Backup asks QuickDialBackupRecovery to export files into its directory, zips them, uploads the
 * zip with CfsClient, then posts the returned md5 and path to the sync service. Recovery asks the
 * same service for a file URL, downloads and unzips into that directory, then has
 * QuickDialBackupRecovery restore from it. Each run posts SyncResultEvents (eventType 0 at start,
 * 1 for progress, 2 at the end) and stores a finish time in user preferences. The threads share
 * mProgress, mOpt, isCancel and the lazily built CFS and HTTP clients, which cancel() aborts from
 * another thread.
 */
package com.zalrelor.android.client.sync;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.android.account.info.storage.UserInfoStorage;
import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.common.utils.ApkInfoUtil;
import com.zalrelor.android.common.utils.CDataDefine;
import com.zalrelor.android.common.utils.DateUtil;
import com.zalrelor.android.common.utils.DeviceInfoUtil;
import com.zalrelor.android.common.utils.FileUtil;
import com.zalrelor.android.common.utils.PathUtil;
import com.zalrelor.android.common.zip.AntZip;
import com.zalrelor.android.dao.UserConfigurePreferences;
import com.zalrelor.android.network.http.HttpTransport;
import com.dalvanex.cfs.CfsClient;
import com.dalvanex.cfs.CfsUploadResult;
import com.dalvanex.cfs.ProgressListener;
import com.dalvanex.cfs.exception.CfsException;
import com.gallavio.android.daemon.RunNoThrowable;
import com.gallavio.sync.SyncListener;
import com.gallavio.sync.SyncResultEvent;
import com.gallavio.sync.phonesetting.model.DownloadFileFilter;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class QuickDialProcess {
	private final String TAG = "QuickDialProcess";

	// quick dial backup recovery
	private final String sevlUrl = "/gallavio/NewSyncApp/SyncAppService/quickdial";
	/**
	 * Preference keys under which saveSummary stores the finish time of a run, written together
	 * with the plain "quikdail" key.
	 */
	public static final String KEY_QUICK_DIAL_BACKUP_SUMMERY = "KEY_QUICK_DIAL_BACKUP_SUMMERY";
	public static final String KEY_QUICK_DIAL_RECOVERY_SUMMERY = "KEY_QUICK_DIAL_RECOVERY_SUMMERY";

	/**
	 * Created lazily on the worker thread by the first backup or recovery, then kept for the life
	 * of the instance.
	 */
	QuickDialBackupRecovery mQdbr;
	/**
	 * Built or rebuilt by initCsfClient; cancel() reads it from its own thread to abort an upload.
	 */
	CfsClient mCfsClient;
	/**
	 * Uid and session the current mCfsClient was built with, compared on every initCsfClient call
	 * to decide whether to rebuild.
	 */
	private String mCfsUid;
	private String mCfsSession;
	HttpTransport mHttpTransport;

	/**
	 * Volatile because the worker threads and the transfer listener write it while callers read
	 * it; -1 means idle, 0 means just started, and 0..100 is the last transfer percent.
	 */
	volatile int mProgress = -1;
	/**
	 * 1 while backing up, 2 while recovering; the progress listener copies it into each progress
	 * event.
	 */
	int mOpt;
	/**
	 * Set by cancel() and reset at the start of each run; it only changes the reported result
	 * code, it does not stop the steps itself.
	 */
	boolean isCancel = false;

	private Thread mThread;

	private ArrayList<NameValuePair> mParams;

	private UserConfigurePreferences mUcp;

	private QuickDialProcess() {
	}

	/**
	 * Holder idiom: the instance is created on first getInstance() call, and class loading makes
	 * that creation happen once.
	 */
	private static class InstanceHolder {
		private static final QuickDialProcess mInstance = new QuickDialProcess();
	}

	public static QuickDialProcess getInstance() {
		return InstanceHolder.mInstance;
	}

	/**
	 * mProgress is set to 0 before the thread starts so isRunning() already returns true when this
	 * method returns.
	 */
	public void backup(final Context context) {
		mProgress = 0;
		mThread = new Thread(new RunNoThrowable() {
			@Override
			public void rundo() {
				mProgress = 0;
				isCancel = false;
				mOpt = 1;
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

				// Start event, eventType 0, posted before any work so listeners can show the run
				// as begun.
				SyncResultEvent restEvent = new SyncResultEvent();
				restEvent.opt = 1;
				restEvent.syncName = "quikdail";
				restEvent.eventType = 0;
				EventBus.getDefault().post(restEvent);

				if (mQdbr == null)
					mQdbr = new QuickDialBackupRecovery(context);

				// Mode 0 exports the dial data; a ret of 0 means the export succeeded, and any
				// other value is passed through as the final result.
				mQdbr.exe(0, new QuickDialBackupRecovery.QuickDialListener() {

					@Override
					public void onResult(final int ret) {

						// Zipping and uploading run on a separate thread.
						new Thread(new RunNoThrowable() {
							@Override
							public void rundo() {
								int result = 0;
								String time = null;
								File[] files = null;
								try {
									// Result codes on this path: 1 server rejected, 2 upload
									// returned nothing, 3 zip empty or missing, 4 no exported
									// files, 5 no directory, 6 exception, otherwise the export's
									// own ret.
									if (ret == 0) {

										String dirctory = mQdbr
												.getQuikDialDirctory(context);
										if (dirctory != null) {
											files = new File(dirctory)
													.listFiles();
											if (files != null
													&& files.length > 0) {
												AntZip antZip = new AntZip();
												String zipName = getZipFileName(context);
												File zipFile = new File(zipName);
												// If the zip's parent directory does not exist this
												// throws IOException, which lands in the catch below
												// and gives result 6.
												zipFile.createNewFile();
												antZip.doZip(files, zipName);
												if (zipFile.exists()
														&& zipFile.length() > 0) {
													CfsUploadResult result2 = uploadFile(
															context, zipName);
													if (result2 != null) {
														QuickDialBean qdb = postFileInfo(
																context,
																result2.getMd5(),
																result2.getPath());
														// The service reports acceptance with status "0";
														// any other status keeps the server message in the
														// log and gives result 1.
														if ("0"
																.equals(qdb.status)) {
															result = SyncListener.SUCCESS;
														} else {
															Log.error(
																	TAG,
																	"quick dial backup failed, server return status is: "
																			+ qdb.status
																			+ " msg is: "
																			+ qdb.msg);
															result = 1;
														}
													} else {
														Log.error(TAG,
																"CfsUploadResult is null!");
														result = 2;
													}
												} else {
													Log.error(TAG,
															"CfsUploadResult zip file is not exist!");
													result = 3;
												}
											} else {
												Log.error(TAG,
														"CfsUploadResult no bakup file!");
												result = 4;
											}
										} else {
											Log.error(TAG,
													"CfsUploadResult file dir is path!");
											result = 5;
										}
									} else {
										Log.error(TAG,
												"CfsUploadResult backup file error!");
										result = ret;
									}
								} catch (Exception e) {
									Log.error(TAG, "backup Exception is: ", e);
									result = 6;
								} finally {
									// Exported source files are deleted in every outcome,
									// including exceptions, so the next export starts from an
									// empty directory.
									if (files != null) {
										try {
											for (int i = 0; i < files.length; i++) {
												files[i].delete();
											}
										} catch (Exception e2) {
											Log.error(TAG,
													"delete File error!");
										}
									}

									// A cancel only overrides a failed result: for example a
									// cancel during upload makes uploadFile return null, giving
									// result 2, which becomes CANCELLED here.
									if (result == SyncListener.SUCCESS) {
										time = DateUtil.getCurrentFormat();
									} else {
										if (isCancel) {
											time = DateUtil.getCurrentFormat();
											result = SyncListener.CANCELLED;
										} else {
											time = DateUtil.getCurrentFormat();
										}
									}

									// The finish time is saved whether the run succeeded or not.
									saveSummary(context, "quikdail", time);
									saveSummary(context, KEY_QUICK_DIAL_BACKUP_SUMMERY,
											time);

									Log.info(TAG, "backup onResult, onEndSync, result:" + result);

									SyncResultEvent quickResult = new SyncResultEvent();
									quickResult.opt = 1;
									quickResult.syncName = "quikdail";
									quickResult.eventType = 2;
									quickResult.result = result;
									quickResult.time = time;
									quickResult.timestamp = System.currentTimeMillis();
									EventBus.getDefault().post(quickResult);
									// Reset after the end event is posted, so isRunning() stays
									// true until listeners have been told the result.
									mProgress = -1;
								}
							}
						}).start();
					}
				});
			}
		});

		mThread.start();
	}

	/**
	 * Runs like backup() but in reverse: query the service, download and unzip, then restore with
	 * mode 1 of QuickDialBackupRecovery.
	 */
	public void recovery(final Context context) {
		mProgress = 0;
		mThread = new Thread(new RunNoThrowable() {
			@Override
			public void rundo() {
				mProgress = 0;
				isCancel = false;
				mOpt = 2;
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

				SyncResultEvent restEvent = new SyncResultEvent();
				restEvent.opt = 2;
				restEvent.syncName = "quikdail";
				restEvent.eventType = 0;
				EventBus.getDefault().post(restEvent);

				try {
					if (mQdbr == null)
						mQdbr = new QuickDialBackupRecovery(context);
					// A reply that is not valid JSON, or lacks status or msg, throws here and ends
					// in the catch with result 3.
					QuickDialBean qdb = getFileInfo(context);
					boolean bl = "0".equals(qdb.status);
					// Status "0" with no file URL means the server holds no backup; this is
					// reported as success, or CANCELLED, without downloading anything.
					if (bl
							&& (qdb.fileUrl == null || "".equals(qdb.fileUrl))) {
						int result = 0;
						String time = null;
						if (isCancel) {
							time = DateUtil.getCurrentFormat();
							result = SyncListener.CANCELLED;
						} else {
							time = DateUtil.getCurrentFormat();
							result = SyncListener.SUCCESS;
						}

						saveSummary(context, "quikdail", time);
						saveSummary(context, KEY_QUICK_DIAL_RECOVERY_SUMMERY,
								time);
						mProgress = -1;

						// Send to notification of results.
						restEvent.opt = 2;
						restEvent.syncName = "quikdail";
						restEvent.eventType = 2;
						restEvent.timestamp = System.currentTimeMillis();
						restEvent.result = result;
						restEvent.time = time;
						EventBus.getDefault().post(restEvent);
						return;
					}

					// Download and unzip the backup, then restore it.
					String zipFileName = getZipFileName(context);
					// The archive is saved to the zip path and unpacked into the export directory,
					// which mode 1 then reads.
					int ret = downloadFile(context, qdb.fileUrl, zipFileName,
							mQdbr.getQuikDialDirctory(context));
					if (ret == 0) {
						// Restore runs only after a download result of 0.
						mQdbr.exe(1, new QuickDialBackupRecovery.QuickDialListener() {
							@Override
							public void onResult(int result) {
								Log.info(TAG,
										"recovery onResult, result: " + result);

								int status = 0;
								String time = null;
								// Restore result 0 becomes SUCCESS; any other value is reported as
								// is unless a cancel turned it into CANCELLED.
								if (result == 0) {
									status = SyncListener.SUCCESS;
									time = DateUtil.getCurrentFormat();
								} else {
									if (isCancel) {
										status = SyncListener.CANCELLED;
										time = DateUtil.getCurrentFormat();
									} else {
										status = result;
										time = DateUtil.getCurrentFormat();
									}
								}

								Log.info(TAG,
										"recovery onResult, onEndSync: " + status);
								saveSummary(context, "quikdail", time);
								saveSummary(context,
										KEY_QUICK_DIAL_RECOVERY_SUMMERY, time);
								mProgress = -1;

								SyncResultEvent quickResult = new SyncResultEvent();
								quickResult.opt = 2;
								quickResult.syncName = "quikdail";
								quickResult.eventType = 2;
								quickResult.timestamp = System.currentTimeMillis();
								quickResult.time = time;
								quickResult.result = status;
								EventBus.getDefault().post(quickResult);
							}
						});
					} else {
						// Any non-zero download result is reported as 2, or CANCELLED if cancel()
						// was called.
						Log.error(TAG, "recovery Exception: ret" + ret);
						int result = 0;
						String time = null;

						if (isCancel) {
							result = SyncListener.CANCELLED;
							time = DateUtil.getCurrentFormat();
						} else {
							time = DateUtil.getCurrentFormat();
							result = 2;
						}

						saveSummary(context, "quikdail", time);
						saveSummary(context, KEY_QUICK_DIAL_RECOVERY_SUMMERY,
								time);
						mProgress = -1;

						Log.info(TAG, "recovery onResult, onEndSync: " + result);
						restEvent = new SyncResultEvent();
						restEvent.opt = 2;
						restEvent.syncName = "quikdail";
						restEvent.eventType = 2;
						restEvent.timestamp = System.currentTimeMillis();
						restEvent.result = result;
						restEvent.time = time;
						EventBus.getDefault().post(restEvent);
					}
				} catch (Exception e) {
					// Exceptions from the query, parse or download end here with result 3, or
					// CANCELLED.
					Log.error(TAG, "recovery Exception: ", e);
					int result = 0;
					String time = null;

					if (isCancel) {
						result = SyncListener.CANCELLED;
						time = DateUtil.getCurrentFormat();
					} else {
						time = DateUtil.getCurrentFormat();
						result = 3;
					}

					saveSummary(context, "quikdail", time);
					saveSummary(context, KEY_QUICK_DIAL_RECOVERY_SUMMERY,
							time);
					mProgress = -1;

					restEvent.opt = 2;
					restEvent.syncName = "quikdail";
					restEvent.eventType = 2;
					restEvent.timestamp = System.currentTimeMillis();
					restEvent.result = result;
					restEvent.time = time;
					EventBus.getDefault().post(restEvent);
				}
			}
		});

		mThread.start();
	}

	/**
	 * Sets the flag and broadcasts -1 through QuickDialBackupRecovery at once, then aborts the CFS
	 * upload and HTTP request on a separate thread so the caller is not held by them.
	 */
	public void cancel() {
		isCancel = true;
		if (mQdbr != null)
			mQdbr.sendQuickDialBroadcast(-1);
		new Thread(new RunNoThrowable() {
			@Override
			public void rundo() {
				try {
					if (mCfsClient != null)
						mCfsClient.uploadCancel();
				} catch (Exception e) {
					Log.error(TAG, "CfsHttpException e", e);
				}

				try {
					if (mHttpTransport != null) {
						mHttpTransport.cancel();
						// Clearing the field makes the next getHttpClient call build a new
						// transport instead of reusing the cancelled one.
						mHttpTransport = null;
					}
				} catch (Exception e) {
					Log.error(TAG, "HttpTransport e", e);
				}
			}
		}).start();

	}

	public int getProgress() {
		return mProgress;
	}

	/**
	 * True from the moment backup() or recovery() is called until its end event is posted.
	 */
	public boolean isRunning() {
		return mProgress != -1 ? true : false;
	}

	public int getOpt() {
		return mOpt;
	}

	/**
	 * Builds or reuses the client, registers the zip with the uid parameter list, and wraps the
	 * raw upload response; a null response yields null, which backup() reports as result 2.
	 */
	final CfsUploadResult uploadFile(Context context, String path)
			throws CfsException {

		ArrayList<NameValuePair> map = initCsfClient(context);
		mCfsClient.initUploadFile(path, map, true);
		String uploadResponse = mCfsClient
				.uploadFile(3);
		return (uploadResponse != null) ? new CfsUploadResult(uploadResponse)
				: null;
	}

	/**
	 * A download result of 0 unpacks each file in dirPath accepted by DownloadFileFilter and then
	 * deletes it; a result of -1 only deletes those files; other values leave the directory
	 * untouched.
	 */
	final int downloadFile(Context context, String fileUrl, String savePath,
			String dirPath) {
		int ret = -1;
		initCsfClient(context);
		ret = mCfsClient.downloadToFile(fileUrl, savePath,
				3);
		if (ret == 0) {
			Log.info(TAG, "download success!");
			File[] files = new File(dirPath)
					.listFiles(new DownloadFileFilter());
			if (files != null && files.length > 0) {
				AntZip antZip = new AntZip();
				for (File file : files) {
					antZip.unZip(file, dirPath);
					FileUtil.deleteFile(file.getAbsolutePath());
				}
			}
		}

		if (ret == -1) {
			Log.error(TAG, " download failed ret is: " + ret);
			File[] files = new File(dirPath)
					.listFiles(new DownloadFileFilter());
			if (files != null && files.length > 0) {
				for (File file : files) {
					FileUtil.deleteFile(file.getAbsolutePath());
				}
			}
		}

		return ret;
	}

	/**
	 * The client is rebuilt whenever the stored uid or session id differs from the values it was
	 * created with.
	 */
	private ArrayList<NameValuePair> initCsfClient(final Context context) {
		// Both values are read fresh on every call and default to "" when not stored.
		String serid = UserInfoStorage.getInstance().getString(context, "sessionId", "");
		String uid = UserInfoStorage.getInstance().getString(context, "serverId", "");
		// The client is reused while uid and session are unchanged; a new login, for example,
		// changes the session and forces a new client, params and listener.
		if (mCfsClient == null || !TextUtils.equals(uid, mCfsUid)
				|| !TextUtils.equals(serid, mCfsSession)) {
			mCfsUid = uid;
			mCfsSession = serid;
			// Tag format, e.g. "ZalreLor/5.0(Android 9;ModelX;<deviceId>;<fingerprint>)".
			StringBuffer UA = new StringBuffer();

			UA.append("ZalreLor/" + ApkInfoUtil.getAppVersion(context));
			UA.append("(");
			UA.append("Android " + android.os.Build.VERSION.RELEASE);
			UA.append(";");
			UA.append(android.os.Build.MODEL);
			UA.append(";");
			UA.append(DeviceInfoUtil.getDeviceId(context));
			UA.append(";");
			UA.append(android.os.Build.FINGERPRINT);
			UA.append(")");

			mCfsClient = new CfsClient(uid, serid, "tset");

			mCfsClient.setContext(context);
			mCfsClient.setTag(UA.toString());
			String fileRoot = PathUtil.getFilePath(context, "");
			mCfsClient.setLocalDir(fileRoot);
			mCfsClient.setLogFileName("cfslog");
			mCfsClient.initLogInstance(3);

			// Rebuilt together with the client so the uid sent with uploads always matches the one
			// the client was built with.
			mParams = new ArrayList<NameValuePair>();
			mParams.add(new BasicNameValuePair("uid", uid));
			// One event object is reused and reposted for every progress callback of this client.
			final SyncResultEvent restEvent = new SyncResultEvent();
			mCfsClient.setListener(new ProgressListener() {
				@Override
				public void transferred(long num, long total) {
					// Skips updates with an unknown total, which would otherwise divide by zero.
					if (total == 0)
						return;

					// mOpt is read at callback time, so the same listener labels progress
					// correctly for both backup and recovery.
					restEvent.opt = mOpt;
					restEvent.syncName = "quikdail";
					restEvent.eventType = 1;
					// Computed in long before the cast, e.g. 512 of 2048 bytes gives 51200 / 2048
					// = 25.
					restEvent.progress = (int) ((num * 100) / total);
					mProgress = restEvent.progress;
					EventBus.getDefault().post(restEvent);
				}
			});
		}
		return mParams;
	}

	/**
	 * Reports an uploaded file with bizCode 010001, its md5 and path; the host comes from
	 * CDataDefine with "sync.dalvanex.com" passed as the fallback value.
	 */
	final QuickDialBean postFileInfo(final Context context, String md5,
			String path) throws Exception {

		HttpTransport ht = getHttpClient(context);
		String xml = formatFileInfo(context, md5, path);
		Log.info(TAG, "postFileInfo: fileMd5 is: " + md5 + " fileId is: " + path);
		String result = ht.post(xml, getUrl(context), CDataDefine.getInstance()
				.getHostValueFromKey("sync",
						CDataDefine.getInstance().getSynchostTypeIndex(),
						"sync.dalvanex.com"), "sync");
		Log.info(TAG, "postFileInfo: " + result);
		return parserFileInfo(result);
	}

	/**
	 * Queries the stored backup with bizCode 010002; the returned fileurl is what recovery()
	 * downloads.
	 */
	final QuickDialBean getFileInfo(final Context context) throws Exception {
		HttpTransport ht = getHttpClient(context.getApplicationContext());
		String xml = formatFileInfo(context);
		Log.info(TAG, "getFileInfo");
		String result = ht.post(xml, getUrl(context), CDataDefine.getInstance()
				.getHostValueFromKey("sync",
						CDataDefine.getInstance().getSynchostTypeIndex(),
						"sync.dalvanex.com"), "sync");
		Log.info(TAG, "getFileInfo: " + result);
		return parserFileInfo(result);
	}

	/**
	 * Builds the JSON body sent as the request text: account, session and device fields, plus the
	 * file md5 and id.
	 */
	private String formatFileInfo(final Context context, String md5, String id)
			throws JSONException {
		String sessionid = UserInfoStorage.getInstance().getString(context, "sessionId", "");
		String uid = UserInfoStorage.getInstance().getString(context, "serverId", "");

		JSONObject json = new JSONObject();
		json.put("userId", uid);
		json.put("sessionid", sessionid);
		json.put("proVer", "1.0");
		json.put("bizCode", "010001");
		json.put("deviceId", DeviceInfoUtil.getDeviceId(context));
		json.put("deviceModel", DeviceInfoUtil.getDeviceModel());
		json.put("fileMd5", md5);
		json.put("fileId", id);
		return json.toString();
	}

	/**
	 * Same fields as the upload report but without the file md5 and id, as the query has no file
	 * yet.
	 */
	private String formatFileInfo(final Context context) throws JSONException {
		String sessionid = UserInfoStorage.getInstance().getString(context, "sessionId", "");
		String uid = UserInfoStorage.getInstance().getString(context, "serverId", "");

		JSONObject json = new JSONObject();
		json.put("userId", uid);
		json.put("sessionid", sessionid);
		json.put("proVer", "1.0");
		json.put("bizCode", "010002");
		json.put("deviceId", DeviceInfoUtil.getDeviceId(context));
		json.put("deviceModel", DeviceInfoUtil.getDeviceModel());
		return json.toString();
	}

	/**
	 * status and msg are required and throw JSONException when absent; fileurl is optional and
	 * stays null when missing, which recovery() treats as no backup.
	 */
	private QuickDialBean parserFileInfo(String result) throws JSONException {
		JSONObject json = new JSONObject(result);
		String status = json.getString("status");
		String msg = json.getString("msg");
		QuickDialBean qdb = new QuickDialBean();
		qdb.status = status;
		qdb.msg = msg;
		try {
			String fileUrl = json.getString("fileurl");
			qdb.fileUrl = fileUrl;
		} catch (Exception e) {
		}
		return qdb;
	}

	/**
	 * One transport is shared by all requests until cancel() clears it; the serviceid header is
	 * added again on every call.
	 */
	private HttpTransport getHttpClient(Context context) {
		if (mHttpTransport == null) {
			mHttpTransport = new HttpTransport(context, QuickDialProcess.class);
		}

		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("serviceid", "1003");
		mHttpTransport.addHeaders(headers);
		return mHttpTransport;
	}

	/**
	 * Parsed service reply: status "0" means success, msg is the server text, fileUrl may be null.
	 */
	class QuickDialBean {
		String status;
		String msg;
		String fileUrl;
	}

	/**
	 * Builds a path ending in "quikdial/quikdial.zip" under the external cache dir; nothing is
	 * inserted between the cache dir and "quikdial", so that dir string must end with a separator.
	 */
	final String getZipFileName(Context context) {
		StringBuilder sb = new StringBuilder();
		sb.append(CDataDefine.getExternalCacheDir(context));
		sb.append("quikdial");
		sb.append(File.separator);
		sb.append("quikdial.zip");
		return sb.toString();
	}

	/**
	 * Reads the auto-backup flag from the "userconfig" preferences, defaulting to false when it
	 * was never set.
	 */
	public boolean getAutoBackupSwitch(Context context) {
		if (mUcp == null)
			mUcp = new UserConfigurePreferences(context, "userconfig");
		return mUcp.getBoolean(
				"quikdail_autosyncswitch", false);
	}

	public void setAutoBackupSwitch(Context context, boolean bl) {
		if (mUcp == null)
			mUcp = new UserConfigurePreferences(context, "userconfig");
		mUcp.putBoolean("quikdail_autosyncswitch",
				bl);
	}

	/**
	 * Stores the formatted time under the given key; backup and recovery call it with both
	 * "quikdail" and their own summary key.
	 */
	final void saveSummary(Context context, String tag, String time) {
		if (mUcp == null)
			mUcp = new UserConfigurePreferences(context, "userconfig");
		mUcp.putString(tag, time);
	}

	/**
	 * Returns the time saved by saveSummary, or defaultVal when none is stored.
	 */
	public String getSummary(Context context, String tag, String defaultVal) {
		if (mUcp == null)
			mUcp = new UserConfigurePreferences(context, "userconfig");
		return mUcp.getString(tag, defaultVal);
	}

	/**
	 * The sync host from CDataDefine followed by the quick-dial service path.
	 */
	private String getUrl(Context context) {
		StringBuilder sb = new StringBuilder();
		sb.append(CDataDefine.getInstance().getSyncHostAddress(context));
		sb.append(sevlUrl);
		return sb.toString();
	}
}
