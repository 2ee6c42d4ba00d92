/*
 * Records analytics events as text lines in a per-device, per-day ".dot" file under a
 * "statistics/" directory, then sends those files to a server. statistics() builds the file name,
 * creates the file if needed, and appends a common-info block whenever the file is new or the ISP
 * or network values stored under "userconfig" differ from the current ones; it then appends one
 * business line. uploadFile() zips each listed file, uploads it (switching the CDataDefine file
 * address on code 1221), deletes sent files and reports through the callback. postDotForm() gzips
 * one file in memory, posts it to the feedback address and deletes it.
 */
package com.zalrelor.android.sync.analytic.biz;

import android.content.Context;

import com.zalrelor.android.configurer.Configurer;
import com.zalrelor.android.pil.impl.ApkInfoImpl;
import com.zalrelor.android.pil.impl.DeviceInfoImpl;
import com.zalrelor.android.pil.impl.NetworkInfoImpl;
import com.zalrelor.android.sync.analytic.AnalyticCallback;
import com.zalrelor.android.common.analytic.biz.UploadFileFilter;
import com.zalrelor.android.sync.casi.DotInfoBean;
import com.zalrelor.android.sync.http.HttpFileResponse;
import com.zalrelor.android.network.http.HttpFileTransport;
import com.zalrelor.android.network.http.HttpTransport;
import com.zalrelor.android.sync.provider.preferences.UserConfigurePreferences;
import com.zalrelor.android.common.utils.CDataDefine;
import com.zalrelor.android.sync.util.DateUtil;
import com.zalrelor.android.sync.util.FileUtil;
import com.zalrelor.android.sync.util.PathUtil;
import com.zalrelor.android.sync.util.zip.AntZip;
import com.gallavio.util.Log;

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
	
	private static final String STRING_STATISTICS = "statistics/";
	
	private static final String STRING_DOUBLE_QUTATION = "";
	
	private static final String STRING_DOT_SUFFIX = ".dot";
	
	private static final String STRING_LEFT_BIG_BRACKET = "{";
	
	private static final String STRING_RIGHT_BIG_BRACKET = "}";
	
	/**
	 * writeInfo appends this after every record, so each call adds exactly one CRLF-terminated
	 * line.
	 */
	private static final String STRING_GO = "\r\n";
	
	/**
	 * Save the dot log
	 * @param ccsContext context
	 * @param sib The statistic data
	 * @return Return whether save success
	 */
	public boolean statistics(Context ccsContext, DotInfoBean sib) {
		boolean isSuccess = true;
		if (sib == null || ccsContext == null) {
			isSuccess = false;
			Log.error(TAG, "statistics params error: sib " + sib + " ccsContext " + ccsContext);
			return isSuccess;
		}
		
		// The name contains today's date, so the first call on a new day creates a new file and
		// therefore writes a fresh common-info block.
		String fileName = getFilePathIncludeName(ccsContext);
		
		boolean isFileCreated = false;
		
		UserConfigurePreferences ucp = null;
		try {
			// If the preferences cannot be built, the method returns false before touching the
			// file.
			ucp = new UserConfigurePreferences(ccsContext, "userconfig");
		} catch (IllegalArgumentException e) {
			Log.error(TAG, "savePartData:", e);
			return false;
		}
		
		//Judge whether the file has been created
		if (!FileUtil.isExist(fileName)) {
			// The creation time is stored only when the file is newly created, not on later
			// appends to an existing file.
			isFileCreated = FileUtil.createFile(fileName);
			if (!isFileCreated) {
				return isFileCreated;
			}
			isFileCreated = true;
			//Save file creartion time
			ucp.putString("statistics_file_create_time", String.valueOf(System.currentTimeMillis()));
		}
		
		NetworkInfoImpl networkInfoImpl = new NetworkInfoImpl(ccsContext);
		String isp = ucp.getString("isp", "");
		String tempIsp = networkInfoImpl.getIsp();
		String net = ucp.getString("net", "");
		String tempNet = networkInfoImpl.getNetworkAccess();
		
		// A new file always gets the common block first, so every file starts with general info
		// before any business line.
		if (!isp.equals(tempIsp) || !net.equals(tempNet) || isFileCreated) {//If network condition changed or credted a new file, write the general info
			CommonInfo ci = new CommonInfo(ccsContext);
			String saveInfo = ci.getInfo();
			//save the general info to the file
			writeInfo(fileName, saveInfo);
		}
		
		// The business line is written after any common block, so it follows the general info it
		// belongs to.
		BusinessInfo bi = new BusinessInfo(ccsContext, sib);
		String info = bi.getInfo();
		//save business param to file
		writeInfo(fileName, info);
		
		return isSuccess;
	}
	
	/**
	 * Uplaod the statistic record file
	 * @param ccsContext context
	 */
	public void uploadFile(Context ccsContext, AnalyticCallback callback) {
		// This also creates the statistics directory when it is missing; an empty base path yields
		// null and takes the failure branch below.
		String filePath = getFilePathExcludeName(ccsContext);
		boolean isSuccess = true;
		if (filePath != null && !filePath.equals("")) {
			//Get the all of dot file
			File statisticsFile = new File(filePath);
			// listFiles returns null when the directory cannot be read, and then no file is zipped
			// or uploaded.
			File[] dotFiles = statisticsFile.listFiles(new UploadFileFilter(true));
			if (dotFiles != null) {
				AntZip zip = new AntZip();
				for (File dotFile : dotFiles) {
					// The zip sits beside its source, e.g. ".../statistics/x.dot" becomes
					// ".../statistics/x.zip".
					String zipAbsFileName = getZipFilePathIncludeName(ccsContext, dotFile.getAbsolutePath());
					//convert dot file to zip file.
					zip.doZip(dotFile, zipAbsFileName);
					HttpFileTransport hft = new HttpFileTransport();
					//upload zip file
					HttpFileResponse hfr = hft.uploadFile(ccsContext, zipAbsFileName, CDataDefine.getInstance().getFileAddress(ccsContext));
					//On return code 1221, switch the file address and retry up to two times
					if (hfr.retCode == 1221) {
						// The address is read from CDataDefine again after each switch so the
						// retry uses the new one, which gives at most three attempts per file.
						CDataDefine.getInstance().changeFileAddress();
						hfr = hft.uploadFile(ccsContext, zipAbsFileName, CDataDefine.getInstance().getFileAddress(ccsContext));
						if (hfr.retCode == 1221) {
							CDataDefine.getInstance().changeFileAddress();
							hfr = hft.uploadFile(ccsContext, zipAbsFileName, CDataDefine.getInstance().getFileAddress(ccsContext));
						}
					}
					// Only a 200 deletes the dot file; on any other code the dot file is kept so a
					// later upload sends it again, while its zip is removed either way.
					if (hfr.retCode == 200) {
						//Uplaod succeed then delete the dot file and zip file
						dotFile.delete();
						File zipfile = new File(zipAbsFileName);
						if (zipfile != null && zipfile.exists()) { 
							zipfile.delete();
						}
					} else if (hfr.retCode != 200){
						Log.error(TAG, "UPLOAD FAILED: retcode is: " + hfr.retCode + " upload file name is : " + zipAbsFileName);
						File zipfile = new File(zipAbsFileName);
						if (zipfile != null && zipfile.exists()) { 
							zipfile.delete();
						}
						// One failed file marks the whole run as failed, but the loop still goes
						// on to the remaining files.
						isSuccess = false;
					}
				}
			}
			// A second listing with the opposite filter flag deletes every file that filter
			// matches, so leftovers do not pile up between runs.
			File[] zipFiles = statisticsFile.listFiles(new UploadFileFilter(false));
			if (zipFiles != null) {
				for (File zf : zipFiles) {
					zf.delete();
				}
			}
		} else {
			//If some exception, set the result fail
			Log.error(TAG, "UPLOAD FAILED: filepath is empty");
			isSuccess = false;
		}
		//Callback
		if (isSuccess) {
			if (callback != null) {
				callback.onEnd(1001, 0);
			}
		} else {
			if (callback != null) {
				callback.onEnd(1001, 1);
			}
		}
	}
	
	/**
	 * Generate the statistic dot fle
	 * @param ccsContext context
	 * @return file path and name
	 */
	private String getFilePathIncludeName(Context ccsContext) {
		String result = null;
		// A null or empty base path makes this method return null instead of a file name.
		String path = PathUtil.getFilePath(ccsContext, "");
		if (path == null || path.equals("")) {
			Log.error(TAG, "getZipFilePathIncludeName params error, "
					+ " path is : " + path
					+ " ccsContext is : " + ccsContext);
			return result;
		}
		File file = new File(path + STRING_STATISTICS);
		if (file != null) {
			if (!file.exists()) {
				if (!file.isDirectory()) {
					// The directory has to exist before FileUtil.createFile is called on a file
					// inside it.
					file.mkdirs();
				}
			}
		}
		String time = DateUtil.getTodayFormat();
		DeviceInfoImpl deviceInfoImpl = new DeviceInfoImpl(ccsContext);
        String did = deviceInfoImpl.getDeviceId();
		// Example: base "/data/app/", device id "abc" and date string D give
		// "/data/app/statistics/cc-analytics-mobile-{abc}D.dot".
		result = path + STRING_STATISTICS + "cc-analytics-mobile-" + STRING_LEFT_BIG_BRACKET + did + STRING_RIGHT_BIG_BRACKET + time + STRING_DOT_SUFFIX;
		
		return result;
	}
	
	/**
	 * Get the statistic file dir
	 * @param ccsContext context
	 * @return file path 
	 */
	private String getFilePathExcludeName(Context ccsContext) {
		String result = null;
		String path = PathUtil.getFilePath(ccsContext, "");
		if (path == null || path.equals("")) {
			Log.error(TAG, "getFilePathExcludeName path is " + path);
			return result;
		}
		File file = new File(path + STRING_STATISTICS);
		if (file != null) {
			if (!file.exists()) {
				if (!file.isDirectory()) {
					file.mkdirs();
				}
			}
		}
		// Callers use this directory both to list dot files and to clean up leftover zips.
		result = path + STRING_STATISTICS;
		return result;
	}
	
	/**
	 * Get the Zip file path
	 * @param ccsContext context
	 * @param info File path and name
	 * @return return file path
	 */
	private String getZipFilePathIncludeName(Context ccsContext, String info) {
		String result = STRING_DOUBLE_QUTATION;
		if (info == null || ccsContext == null) {
			Log.error(TAG, "getZipFilePathIncludeName params error, "
					+ " info is : " + info
					+ " ccsContext is : " + ccsContext);
			return result;
		}
		// Example: "x.dot" becomes "x.zip", while a name without the suffix, such as "x", becomes
		// "x.zip" by appending.
		if (info.endsWith(STRING_DOT_SUFFIX)) {
			result = info.replace(STRING_DOT_SUFFIX, ".zip");
		} else{
			result = info + ".zip";
		}
		return result;
	}

	/**
	 * Save the info
	 * @param name Dot file path and name
	 * @param info Info string
	 * @return Return whether the statistic is save success
	 */
	private boolean writeInfo(String name, String info) {
		boolean result = true;
		if (info == null || name == null || name.equals("")) {
			Log.error(TAG, "writeInfo params error, "
					+ " info is : " + info
					+ " name is : " + name);
			return false;
		}
		BufferedWriter bfWriter = null;
		try {
			// Append mode adds to the end of an existing file and creates the file if it is
			// absent, so records from earlier calls are kept.
			FileWriter fWriter = new FileWriter(name, true);
			bfWriter = new BufferedWriter(fWriter);
			bfWriter.write(info + STRING_GO);
			bfWriter.flush();
			fWriter.flush();
			bfWriter.close();
			fWriter.close();
		} catch (IOException e) {
			result = false;
			Log.error(TAG, "writeInfo exception: ", e);
		} finally {
			if (bfWriter != null) {
				try {
					// Closing a BufferedWriter that is already closed has no effect, so this
					// second close matters only when an exception skipped the first one.
					bfWriter.close();
				} catch (IOException e) {
					Log.error(TAG, "writeInfo close exception: ", e);
				}
			}
		}
		return result;
	}
	
	/**
	 * Reads the whole file into a gzip-compressed byte array in memory, then posts that array as
	 * the request body.
	 */
	public void postDotForm(Context context, String filePath) {
		
		byte[] result = null;
		FileInputStream fin = null;
		
		try {
                	//创建输入流
                	fin=new FileInputStream(filePath);
                	//创建输出流
                	ByteArrayOutputStream byteOut=new ByteArrayOutputStream();
                	GZIPOutputStream gzOut=new GZIPOutputStream(byteOut);
                	
                	//创建缓存
                	byte[] buf=new byte[1024];
                	// Chunks of up to 1024 bytes are copied until read returns -1 at end of file.
                	int num;
                	//开始循环写，每次1024个字节
                	while((num=fin.read(buf))!=-1){
                	  //写到压缩包中。(源，开始，大小)
                	  gzOut.write(buf, 0, num);   
                	}
                	fin.close();
                	//关闭流
                	gzOut.close();
                	//将数据刷到压缩包中
                	byteOut.flush();
                	//将之变成byte[]类型
                	result = byteOut.toByteArray();
                	//关闭流
                	byteOut.close();
                	                   
		} catch (Exception e) {
			Log.error(TAG, "postNewMessage gzip :  ", e);
		} finally {
			if (fin != null) {
				try {
					fin.close();
				} catch (IOException e) {
					Log.error(TAG, "postNewMessage close :  ", e);
				}
			}
		}
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append("http://");
		sBuffer.append(CDataDefine.getInstance().getFeedbackAddress(context));
		sBuffer.append("/dotreport");
		sBuffer.append("?ver=");
		sBuffer.append(new ApkInfoImpl(context).getAppVersion());
		sBuffer.append("&method=");
		sBuffer.append("report");
		sBuffer.append("&uid=");
		sBuffer.append(new Configurer(context).getServerId());
		sBuffer.append("&time=");
		sBuffer.append(System.currentTimeMillis());
		
		HttpTransport ht = new HttpTransport(context, CustomerLogic.class);
		try {
			HttpPost post = new HttpPost(sBuffer.toString());
			DefaultHttpClient httpClient = ht.createHttpClient();
			// This is a JVM-wide system property, so it disables HTTP keep-alive for every
			// connection in the process, not just this one.
			System.setProperty("http.keepAlive", "false");
			ht.setCommonParameter(httpClient);
			// The header tells the server that the body is gzip data, matching how result was
			// built above.
			post.setHeader("Content-Encoding", "gzip");
			httpClient.getParams().setParameter("Accept-Encoding", "gzip");
			InputStreamEntity reqEntity;
			// If compression failed, result is null and result.length throws; the catch below logs
			// it and the file is not deleted.
			reqEntity = new InputStreamEntity(new ByteArrayInputStream(result),
					result.length);
			reqEntity.setContentType("application/octet-stream");
			post.setEntity(reqEntity);
			ht.tryPost(httpClient, post);
			
			// The timestamp is stored and the file deleted only when tryPost returns without
			// throwing.
			UserConfigurePreferences userConfigurePreferences = new UserConfigurePreferences(
					context, "userconfig");
			userConfigurePreferences.putLong(
					"last_postdot_time", System.currentTimeMillis());
			Log.info(TAG, "file name is :"+filePath);
			new File(filePath).delete();
			
		} catch (Exception e) {
			Log.error(TAG, "postNewMessage failed :  ", e);
		}
		
	}
}
