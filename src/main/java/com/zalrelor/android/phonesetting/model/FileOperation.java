/*
 * Packs the files of a phone-setting cache directory into one zip and uploads it, then registers
 * the upload with PhoneSettingServer; it also downloads a zip into that directory and unpacks it.
 * Uploads and downloads share one HttpFileTransport, created on first use and re-pointed with
 * setPost before each transfer. Progress and results go to a PhoneSettingCallback whose first
 * argument is 2 on every upload path and 3 on every download path. An upload that gets code 1221
 * switches the file address and tries again, up to three attempts in all, counted in mRetryCount.
 */
package com.zalrelor.android.phonesetting.model;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.zalrelor.android.phonesetting.bean.SetItem;
import com.zalrelor.android.phonesetting.controller.PhoneSettingCallback;
import com.zalrelor.android.pil.DeviceInfo;
import com.zalrelor.android.pil.NetworkInfo;
import com.zalrelor.android.pil.impl.DeviceInfoImpl;
import com.zalrelor.android.pil.impl.NetworkInfoImpl;
import com.zalrelor.android.sync.http.HttpFileResponse;
import com.zalrelor.android.network.http.HttpFileTransport;
import com.zalrelor.android.network.http.HttpFileTransportHelper;
import com.zalrelor.android.common.utils.CDataDefine;
import com.zalrelor.android.sync.util.zip.AntZip;
import com.gallavio.util.Log;

import java.io.File;
import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileOperation {
	private static final String TAG = "FileOperation";
	private static final String PHONE_SETTING = "phone_setting";
	private static final String STRING_ZIP_SUFFIX = ".zip";
	/**
	 * Makes a second uploadFile call return at once while one is in progress; it is cleared on
	 * every exit from uploadFile and in the final branches of the upload callback.
	 */
	private boolean isUplaoding = false;
	private HttpFileTransport mHttpFileTransport;;
    /**
     * Lets the download size be reported only on the first progress callback of each download.
     */
    private boolean isFirst;
	/**
	 * Builds the cache path by joining the external cache dir and the folder name, and creates the
	 * folder and any parents when missing.
	 */
	public String getPhoneSettingDirctory(Context context) {
		String filePath = CDataDefine.getExternalCacheDir(context)
				+ PHONE_SETTING;
		File f = new File(filePath);
		if (f != null && !f.exists()) {
			f.mkdirs();
		}
		return filePath;
	}

	/**
	 * Cancels whatever transfer the shared transport is running; it does nothing before the first
	 * transfer.
	 */
	public void shutdown() {
		if (mHttpFileTransport != null) {
			mHttpFileTransport.cancel();
		}
	}

	public void uploadFile(final Context context,
			final PhoneSettingCallback operResult) {
		// Only one upload runs at a time, so a repeated call is dropped without any callback.
		if (isUplaoding) {
			return;
		}
		isUplaoding = true;
		NetworkInfo ninfo = new NetworkInfoImpl(context);
		if (!ninfo.isAvalible()) {
			if (operResult != null) {
			    Log.error(TAG, "phoneSetting uploadFile !NetworkUtils.isAvalible(context)");
				operResult.onResult(2, 0);
			}
			isUplaoding = false;
			return;
		}
		if (operResult != null) {
			// Result 3 is sent before any work starts, once the network check has passed.
			operResult.onResult(2, 3);
		}

		String filePath = getPhoneSettingDirctory(context);
		if (filePath != null) {
			File f = new File(filePath);
			// The directory is listed before zipping, and the zip is written into this same
			// directory, so the new archive is not in files and is deleted on its own later.
			final File[] files = f.listFiles();
			if (files != null && files.length > 0) {
				AntZip zip = new AntZip();
				final String absfileName = getZipFileName(context);
				zip.doZip(files, absfileName);
				File tempFile = new File(absfileName);
				if (operResult != null && tempFile != null) {
					DecimalFormat df = new DecimalFormat("###.##");
					// Size in MB with at most two decimals, e.g. 1572864 bytes / 1048576 = 1.5,
					// sent as "1.5".
					String size = df.format(tempFile.length() * 1.0 / (1024 * 1024));
					operResult.onFileSize(2, size);
				}
				// The transport is kept across calls, but the endpoint is set again each time
				// because downloadFile uses the same object.
				if (mHttpFileTransport == null) {
					mHttpFileTransport = new HttpFileTransport();
					mHttpFileTransport.setPost(context, "/upload_breakpoint");
				} else {
					mHttpFileTransport.setPost(context, "/upload_breakpoint");
				}
				
				mHttpFileTransport.setGzip(false);
				// Reset so counts from an earlier upload cannot trigger the retries below.
				mRetryCount = 0;
				upload(context, absfileName, CDataDefine.getInstance()
						.getFileAddress(context), new RetryListener() {

					@Override
					public void onRetry() {
						mRetryCount++;
					}

				}, operResult, files);
				// A 1221 reply on the first attempt raises the count to 1; the address is switched
				// and a second attempt is made, again with a listener. These checks only see an
				// increment made before upload returns.
				if (mRetryCount == 1) {
					// try again
					CDataDefine.getInstance().changeFileAddress();
    				upload(context, absfileName, CDataDefine.getInstance()
							.getFileAddress(context), new RetryListener() {

						@Override
						public void onRetry() {
							mRetryCount++;
						}

					}, operResult, files);
				}
				// The third attempt passes a null listener, so a 1221 reply then falls into the
				// failure branch of the callback.
				if (mRetryCount == 2) {
					CDataDefine.getInstance().changeFileAddress();
    				upload(context, absfileName, CDataDefine.getInstance()
							.getFileAddress(context), null, operResult, files);
				}
			} else {
				if (operResult != null) {
				    Log.error(TAG, "phoneSetting uploadFile no file");
					operResult.onResult(2, 0);
				}
			}
		} else {
			if (operResult != null) {
			    Log.error(TAG, "phoneSetting uploadFile filePath is null");
				operResult.onResult(2, 0);
			}
		}
		isUplaoding = false;
	}

	/**
	 * Number of 1221 replies received during the current uploadFile call.
	 */
	private int mRetryCount = 0;

	/**
	 * Starts one transfer of the zip to realAddress. Reply 200 registers the file, 201 reports
	 * progress, and 1221 with a listener asks for a retry. Any other reply deletes the sources and
	 * the zip, then reports failure.
	 */
	public void upload(final Context context, final String absfileName,
			String realAddress, final RetryListener retry,
			final PhoneSettingCallback operResult, final File[] files) {

		mHttpFileTransport.uploadFile(context, absfileName, realAddress,
				new HttpFileTransportHelper.UploadFileCallback() {

					@Override
					public void uploadFileCallback(HttpFileResponse hfb) {
						// On success a SetItem is built from the device and the server reply, and
						// PhoneSettingServer sends the final result; this callback sends no
						// onResult itself.
						if (hfb.retCode == 200) {
							SetItem mSetItem = new SetItem();
							DeviceInfo deviceinfo = new DeviceInfoImpl(context);
							mSetItem.setDeviceID(deviceinfo.getDeviceId());
							if (!TextUtils.isEmpty(Build.MODEL)) {
								mSetItem.setDeviceType(Build.MODEL);
							}
							// Both values come from the first object of the JSON array reply; each
							// is "" if the reply cannot be read.
							mSetItem.setVerificationcode(getMd5(hfb.retData));
							mSetItem.setFileid(getFileId(hfb.retData));
							long time = System.currentTimeMillis();
							mSetItem.setDate("" + time);
							PhoneSettingServer pss = new PhoneSettingServer();
							pss.postDataAfterUpload(context, mSetItem,
									operResult);
							// Source files and the zip are removed only after the registration
							// call returns.
							for (File f : files) {
								deleteFile(f);
							}
							File tempFile = new File(absfileName);
							if (tempFile != null && tempFile.exists()) {
								deleteFile(tempFile);
							}
							isUplaoding = false;
						} else if (hfb.retCode == 201) {
							if (operResult != null) {
								if (operResult != null && hfb.totalSize != 0) {
									operResult.OnProgress(
											2,
											"",
											(int) (hfb.loadSize * 100.0 / hfb.totalSize),
											2);
								}
							}
						} else if (retry != null
								&& hfb.retCode == 1221) {
							retry.onRetry();
						} else {
							for (File f : files) {
								deleteFile(f);
							}
							File tempFile = new File(absfileName);
							if (tempFile != null && tempFile.exists()) {
								deleteFile(tempFile);
							}
							if (operResult != null) {
							    // 1222 is reported as -1, separately from the other failures,
							    // which report 0.
							    if (hfb.retCode == 1222) {
				                    operResult.onResult(2, -1);
				                } else {
    								operResult.onResult(2, 0);
				                }
							}
							isUplaoding = false;
						}
					}
				});
	}

	/**
	 * Clears the cache directory, downloads fileUrl into the zip path, and on reply 200 unpacks
	 * each file the DownloadFileFilter accepts into the directory. Progress comes with reply 209
	 * and failure with any other code.
	 */
	public void downloadFile(final Context context,
			final PhoneSettingCallback operResult, String fileUrl) {
		NetworkInfo ninfo = new NetworkInfoImpl(context);
		if (!ninfo.isAvalible()) {
			if (operResult != null) {
				operResult.onResult(3, 0);
			}
			return;
		}
		if (operResult != null) {
			operResult.onResult(3, 3);
		}
		final String filePath = getPhoneSettingDirctory(context);
		isFirst = true;
		if (filePath != null) {
			File f = new File(filePath);
			File[] files = f.listFiles();
			// Old contents are removed first so the unpacked files are the only ones left in the
			// directory.
			if (files != null && files.length > 0) {
				for (File ft : files) {
					deleteFile(ft);
				}
			}
			final String fileName = getZipFileName(context);
			if (mHttpFileTransport == null) {
				mHttpFileTransport = new HttpFileTransport();
				mHttpFileTransport.setPost(context, "/upload_breakpoint");
			} else {
				mHttpFileTransport.setPost(context, "/upload_breakpoint");
			}
			mHttpFileTransport.setGzip(false);
			mHttpFileTransport.downloadFile(context,
					fileName,
					fileUrl,
					new HttpFileTransportHelper.DownloadFileCallback() {

						@Override
						public void downloadFileCallback(HttpFileResponse hfb) {
							if (hfb.retCode == 200) {
								File f = new File(filePath);
								final File[] files = f.listFiles(new DownloadFileFilter());
								if (files != null && files.length > 0) {
									AntZip zip = new AntZip();
									for (File ft : files) {
										// Each accepted archive is unpacked into the directory and
										// then deleted.
										zip.unZip(ft, filePath);
										deleteFile(ft);
									}
								}
								if (operResult != null) {
									operResult.onResult(3, 1);
								}
							} else if (hfb.retCode == 209) {
								if (operResult != null) {
									if (operResult != null && hfb.totalSize != 0) {
										operResult.OnProgress(
												3,
												"",
												(int) (hfb.loadSize * 100.0 / hfb.totalSize),
												2);
										if (isFirst) {
										    isFirst = false;
										    DecimalFormat df = new DecimalFormat("###.##");
                                            String size = df.format(hfb.totalSize * 1.0 / (1024 * 1024));
										    operResult.onFileSize(3, size);
										}
									}
								}
							} else {
							    android.util.Log.e(TAG, "  download failed");
								// On failure only the files the filter accepts are removed before
								// the result is reported.
								File f = new File(filePath);
								File[] files = f.listFiles(new DownloadFileFilter());
								if (files != null && files.length > 0) {
									for (File ft : files) {
										deleteFile(ft);
									}
								}
								if (operResult != null) {
									if (hfb.retCode == 1222) {
										operResult.onResult(3, -1);
									} else {
										operResult.onResult(3, 0);
									}
								}
							}
						}
					});
		}
	}

	/**
	 * For a directory with entries it removes every entry, recursing into subdirectories, but
	 * keeps the directory itself. A plain file or an empty directory is deleted. Returns 0 for a
	 * non-null argument and -1 for null or when an exception is caught.
	 */
	public int deleteFile(File filePath) {
		int result = -1;
		try {
			if (null != filePath) {
				File[] filenames = filePath.listFiles();
				if (filenames != null && filenames.length > 0) {
					for (File tempFile : filenames) {
						if (tempFile.isDirectory()) {
							DelDirectory(tempFile);
							tempFile.delete();
						} else {
							tempFile.delete();
						}
					}
				} else {
					filePath.delete();
				}
				result = 0;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * The zip lives inside the phone_setting folder under the fixed name phone_setting.zip, so
	 * each upload or download reuses the same path.
	 */
	private String getZipFileName(Context context) {
		return CDataDefine.getExternalCacheDir(context) + PHONE_SETTING
				+ File.separator + PHONE_SETTING + STRING_ZIP_SUFFIX;
	}

	private String getFileUrl(Context context, String fileId, String url) {
		if (TextUtils.isEmpty(fileId) || context == null) {
			return "";
		}
		String fileUrl = "";
		if (TextUtils.isEmpty(url)) {
			return "";
		}
		fileUrl = "http://"
				+ url + "/1/download.php?" + "down=1&" + "fileId=" + fileId
				+ "&fileType=original&internal=0";
		return fileUrl;
	}

	/**
	 * Empties dm depth first. A non-empty dm is not deleted here, so callers delete it after the
	 * call, as deleteFile does.
	 */
	private void DelDirectory(File dm) {
		File[] filenames = dm.listFiles();
		if (filenames != null && filenames.length > 0) {
			for (File tempFile : filenames) {
				if (tempFile.isDirectory()) {
					DelDirectory(tempFile);
					tempFile.delete();
				} else {
					tempFile.delete();
				}
			}
		} else {
			dm.delete();
		}
	}

	/**
	 * Called by upload when a 1221 reply arrives, so uploadFile can decide whether to switch
	 * address and try again.
	 */
	public interface RetryListener {
		void onRetry();
	}

	/**
	 * Reads "id" from the first element of a JSON array; an empty array, a missing key or bad JSON
	 * yields "".
	 */
	private String getFileId(String content) {
		String result = "";
		JSONArray obj;
		try {
			obj = new JSONArray(content.toString());
			if (obj.length() > 0) {
				JSONObject jb = obj.getJSONObject(0);
				result = jb.getString("id");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Same as getFileId but reads the "md5" key.
	 */
	private String getMd5(String content) {
		String result = "";
		JSONArray obj;
		try {
			obj = new JSONArray(content.toString());
			if (obj.length() > 0) {
				JSONObject jb = obj.getJSONObject(0);
				result = jb.getString("md5");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}
