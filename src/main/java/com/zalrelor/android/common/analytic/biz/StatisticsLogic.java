/*
 * Writes analytic entries to a per-device, per-day text file and sends stored files to a server,
 * either gzipped in a POST body or zipped through a file-upload service. statistics appends
 * entries and postDotForm reads and deletes files. Both hold the class-wide FILE_LOCK, so a file
 * is not posted while an entry is being appended. uploadFile works without that lock, on older
 * non-empty .dot files picked by UploadFileFilter. The user info given to the constructor supplies
 * the uid in post URLs and is passed into each entry.
 */
package com.zalrelor.android.common.analytic.biz;

import android.content.Context;

import com.zalrelor.android.sync.analytic.AnalyticCallback;
import com.zalrelor.android.common.analytic.bean.BaseUserInfo;
import com.zalrelor.android.common.analytic.bean.DotInfoBean;
import com.zalrelor.android.common.analytic.bean.StatisticsBizInfo;
import com.zalrelor.android.common.analytic.bean.StatisticsComInfo;
import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.common.utils.ApkInfoUtil;
import com.zalrelor.android.common.utils.CDataDefine;
import com.zalrelor.android.common.utils.DateUtil;
import com.zalrelor.android.common.utils.DeviceInfoUtil;
import com.zalrelor.android.common.utils.FileUtil;
import com.zalrelor.android.common.utils.NetworkInfoUtil;
import com.zalrelor.android.common.utils.PathUtil;
import com.zalrelor.android.common.zip.AntZip;
import com.zalrelor.android.dao.prefences.DefaultPreferences;
import com.zalrelor.android.sync.http.HttpFileResponse;
import com.zalrelor.android.network.http.HttpFileTransport;
import com.zalrelor.android.network.http.HttpTransport;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class StatisticsLogic {
	private final static String TAG = "StatisticsLogic";
	/**
	 * Static lock shared by all instances, since callers create a new StatisticsLogic for each
	 * operation.
	 */
	private final static Object FILE_LOCK = new Object();
	private final static String STRING_DOT_SUFFIX = ".dot";
	private final static String STRING_STATISTICS = "statistics/";
	private final static String STRING_GO = "\r\n";
	private final static String STRING_DOUBLE_QUTATION = "";
	private final static String STRING_LEFT_BIG_BRACKET = "{";
	private final static String STRING_RIGHT_BIG_BRACKET = "}";
	private BaseUserInfo mBaseAnalyticInfo;

	public StatisticsLogic(BaseUserInfo baseAnalyticInfo) {
		this.mBaseAnalyticInfo = baseAnalyticInfo;
		if (this.mBaseAnalyticInfo == null) {
			throw new IllegalArgumentException(
					"baseAnalyticInfo is empty! you must called setBaseAnalyticInfo method first!");
		}
	}

	public boolean statistics(Context context, DotInfoBean dotInfoBean) {
		if (dotInfoBean == null || context == null) {
			Log.error(TAG, "statistics params error: sib "+dotInfoBean+" ccsContext " + context);
			return false;
		}
		synchronized (FILE_LOCK) {
		String path = getFilePathIncludeName(context);
		boolean isFileJustNow = false;
		DefaultPreferences ccsPrefs = new DefaultPreferences(context);
		// When today's file is missing, it is created and its creation time is stored; a failed
		// create returns false without writing anything.
		if (!FileUtil.isExist(path)) {
			isFileJustNow = FileUtil.createFile(path);
			if (!isFileJustNow)
				return isFileJustNow;
			ccsPrefs.putString("statistics_file_create_time", String.valueOf(System.currentTimeMillis()));
		} 
		String oldISP = ccsPrefs.getString("isp", "");
		String newISP = NetworkInfoUtil.getIsp(context);
		String oldNet = ccsPrefs.getString("net", "");
		String newNet = NetworkInfoUtil.getNetworkAccess(context);
		// A common-info line from StatisticsComInfo comes before the entry when the file is new,
		// or when the ISP or network access type differs from the values stored under isp and net.
		if (!oldISP.equals(newISP) || !oldNet.equals(newNet) || isFileJustNow) {
			StatisticsComInfo sci = new StatisticsComInfo(context);
			writeInfo(path, sci.getInfo());
		}

		// Each call then appends one business line for the dot entry, after any common-info line.
		StatisticsBizInfo sbi = new StatisticsBizInfo(context, dotInfoBean, mBaseAnalyticInfo);
		writeInfo(path, sbi.getInfo());
		
		return true;
		}
	}

	/**
	 * Zips and uploads each older non-empty .dot file, then reports to analyticCallback. It calls
	 * onEnd(1001, 0) when every upload returned 200, and onEnd(1001, 1) when the directory path is
	 * empty or any upload failed; a null file list counts as success.
	 */
	public void uploadFile(Context ccsContext, AnalyticCallback analyticCallback) {
		boolean createZipFileResult = true;

		String path = getFilePathExcludeName(ccsContext);
		if (path == null || path.equals("")) {
			Log.error(TAG, "UPLOAD FAILED: filepath is empty");
			createZipFileResult = false;
		} else {
			File directory = new File(path);
			File[] tmpFiles = directory.listFiles(new UploadFileFilter(true));
			if (tmpFiles != null) {
				AntZip antZip = new AntZip();
				for (File fileName : tmpFiles) {
					String uploadPath = getZipFilePathIncludeName(ccsContext,
							fileName.getAbsolutePath());
					antZip.doZip(fileName, uploadPath);
					HttpFileTransport httpFileTransport = new HttpFileTransport();
					// Each file is tried up to three times, switching the file address after each
					// 1221 response; any other code stops the retries.
					HttpFileResponse res = httpFileTransport.uploadFile(ccsContext, uploadPath, CDataDefine.getInstance().getFileAddress(ccsContext));
					// 1221: the file node refused the upload, switch to the next address
					if (res.retCode == 1221) {
						CDataDefine.getInstance().changeFileAddress();
						res = httpFileTransport.uploadFile(ccsContext, uploadPath, CDataDefine.getInstance().getFileAddress(ccsContext));
						if (res.retCode == 1221) {
							CDataDefine.getInstance().changeFileAddress();
							res = httpFileTransport.uploadFile(ccsContext,
									uploadPath, CDataDefine.getInstance()
											.getFileAddress(ccsContext));
						}
					}
					// On 200, both the .dot file and its zip are removed; on failure only the zip
					// is removed, so the .dot file remains for a later attempt.
					if (res.retCode == 200) {
						fileName.delete();
						File uploadFile = new File(uploadPath);
						if (uploadFile != null && uploadFile.exists()) {
							uploadFile.delete();
						}
					} else {
						if (res.retCode != 200) {
							Log.error(TAG, "UPLOAD FAILED: retcode is: " + res.retCode + " upload file name is : " + uploadPath);
							File uploadFile = new File(uploadPath);
							if (uploadFile != null && uploadFile.exists()) {
								uploadFile.delete();
							}
						}
						createZipFileResult = false;
					}
				}
			}

			// Afterwards, every non-today zip left in the directory is deleted, clearing leftovers
			// from earlier runs.
			File[] zips = directory.listFiles(new UploadFileFilter(false));
			if (zips != null) {
				for (File file : zips) {
					file.delete();
				}
			}
		}

		if (createZipFileResult) {
			if (analyticCallback != null)
				analyticCallback.onEnd(1001, 0);
		} else {
			if (analyticCallback != null)
				analyticCallback.onEnd(1001, 1);
		}
	}

	/**
	 * Builds the path of today's file for this device and creates the statistics directory if
	 * needed; for device id X and formatted date D, the name is cc-analytics-mobile-{X}D.dot.
	 * Returns null when the base path is empty.
	 */
	private String getFilePathIncludeName(Context ccsContext) {
		String path = PathUtil.getFilePath(ccsContext, "");
		if (path == null || path.equals("")) {
			Log.error(TAG, "getZipFilePathIncludeName params error,  path is : "+path+" ccsContext is : "+ccsContext);
			return null;
		} 
		File file = new File(path + STRING_STATISTICS);
		if (file != null && !file.exists() && !file.isDirectory()) {
			file.mkdirs();
		}
		String currentDate = DateUtil.getTodayFormat();
		String di = DeviceInfoUtil.getDeviceId(ccsContext);
		String filePath = new StringBuilder().append(path).append(STRING_STATISTICS).append("cc-analytics-mobile-")
					  .append(STRING_LEFT_BIG_BRACKET).append(di).append(STRING_RIGHT_BIG_BRACKET).append(currentDate).append(STRING_DOT_SUFFIX).toString();
		return filePath;
	}

	/**
	 * generate the path of the statistics directory, creating it if needed
	 * 
	 * @param ccsContext
	 * @return path
	 */
	private String getFilePathExcludeName(Context ccsContext) {
		String path = PathUtil.getFilePath(ccsContext, "");
		if (path == null || path.equals("")) {
			Log.error(TAG, "getFilePathExcludeName path is " + path);
			return null;
		}
		File file = new File(path + STRING_STATISTICS);
		if (file != null && !file.exists() && !file.isDirectory()) {
			file.mkdirs();
		}
		String path_uploadFile = path + STRING_STATISTICS;

		return path_uploadFile;
	}

	/**
	 * generate the zip path for the given dot file path
	 * 
	 * @param ccsContext
	 * @return path
	 */
	private String getZipFilePathIncludeName(Context ccsContext,
			String dot_filePath) {
		// A path ending in .dot gets .zip in place of that suffix, so a/b{X}D.dot maps to
		// a/b{X}D.zip; any other path gets .zip appended. Null input returns an empty string.
		if (dot_filePath == null || ccsContext == null) {
			Log.error(TAG, "getZipFilePathIncludeName params error,  info is : "+dot_filePath+" ccsContext is : "+ccsContext);
			return "";
		} else {
			if (dot_filePath.endsWith(STRING_DOT_SUFFIX)) {
				dot_filePath = dot_filePath.replace(STRING_DOT_SUFFIX, ".zip");
			} else {
				dot_filePath = dot_filePath +".zip";
			}
			return dot_filePath;
		}
	}

	/**
	 * Appends info followed by CRLF, opening the file in append mode on each call; returns false
	 * on null or empty arguments or on an IOException.
	 */
	private boolean writeInfo(String path, String info) {
		if (info == null || path == null || path.equals("")) {
			Log.error(TAG, "writeInfo params error,  info is : "+info+" name is : "+path);
			return false;
		}

		FileWriter writer = null;
		try {
			writer = new FileWriter(path, true);
			BufferedWriter bw = new BufferedWriter(writer);
			bw.write(info + STRING_GO);
			bw.flush();
			writer.flush();
			bw.close();
			writer.close();
		} catch (IOException e) {
			Log.error(TAG, "writeInfo exception: ", e);
			return false;
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					Log.error(TAG, "writeInfo close exception: ", e);
				}
			}
		}
		return true;
	}
	
	/**
	 * Compresses the whole file into memory with GZIP and posts it as an octet-stream body with a
	 * gzip Content-Encoding header. Only when tryPost does not throw does it record
	 * last_postdot_time and delete the file. Any read or compression error is logged and the
	 * method returns, leaving the file in place.
	 */
	public void postDotForm(Context context,final String filePath){
		synchronized (FILE_LOCK) {
			// 将数据读入到字节数组里
			byte[] bytes = null;
			FileInputStream fileInputStream = null;
			try {
				fileInputStream = new FileInputStream(filePath);
				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				// 构建GZIP输出流，将GZIP压缩后的数据输入到输出流
				GZIPOutputStream gZIPOutputStream = new GZIPOutputStream(byteArrayOutputStream);
				// 临时缓冲区
				byte[] buffer = new byte[1024];
				int readcount = 0;
				while ((readcount = fileInputStream.read(buffer)) != -1) {
					// 每次读出的内容写入到GZIP压缩输出流
					gZIPOutputStream.write(buffer, 0, readcount);
				}
				gZIPOutputStream.close();
				byteArrayOutputStream.flush();
				bytes = byteArrayOutputStream.toByteArray();
				byteArrayOutputStream.close();
		} catch (Exception e) {
			Log.error(TAG, "postNewMessage gzip :  ", e);
			return;
		} finally {
			if (fileInputStream != null) {
				try {
					fileInputStream.close();
				} catch (IOException e) {
					Log.error(TAG, "postNewMessage close :  ", e);
				}
			}
		}
			// The URL carries the app version, the uid from the user info and the current time as
			// query parameters on the feedback address.
			String url = "http://"+CDataDefine.getInstance().getFeedbackAddress(context)+"/dotreport"+
						"?ver="+ApkInfoUtil.getAppVersion(context)+"&method=report"+"&uid="+mBaseAnalyticInfo.userId+"&time="+System.currentTimeMillis();
			
			DefaultHttpClient httpClient = null;
			HttpPost postMethod = null;
			InputStreamEntity inputStreamEntity = null;
			HttpTransport httpTransport = new HttpTransport(context, StatisticsLogic.class);
			try {
				postMethod = new HttpPost(url);
				httpClient = httpTransport.createHttpClient();
				// This sets a process-wide system property, not a setting on this client alone.
				System.setProperty("http.keepAlive", "false");
				httpTransport.setCommonParameter(httpClient);
				postMethod.setHeader("Content-Encoding", "gzip");
				httpClient.getParams().setParameter("Accept-Encoding", "gzip");
				inputStreamEntity = new InputStreamEntity(new ByteArrayInputStream(bytes),bytes.length);
				inputStreamEntity.setContentType("application/octet-stream");
				postMethod.setEntity(inputStreamEntity);
				httpTransport.tryPost(httpClient, postMethod);
				DefaultPreferences defPreferences = new DefaultPreferences(context);
				defPreferences.putLong("last_postdot_time", System.currentTimeMillis());
				Log.info(TAG, "file name is :"+filePath);
				new File(filePath).delete();
			} catch (Exception e) {
				Log.error(TAG, "postNewMessage failed :  ", e);
			}
		}
	}
}
