/*
 * Uploads and downloads files through a lazily created HttpFileTransportHelper, adding local
 * checks and optional gzip handling around each transfer. Uploads check the path first, then, if
 * gzip is on, compress into a temporary file that is deleted once the helper returns. Downloads
 * let the helper fetch the file, then, if gzip is on, rename it and decompress it in place of the
 * original. Failures are reported as the numeric codes below in HttpFileResponse.retCode. The
 * gzip, breakpoint and file-type fields are read on every call, so their setters must run before
 * the transfer they should affect.
 */
package com.zalrelor.android.network.http;

import android.content.Context;

import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.sync.http.HttpFileResponse;
import com.zalrelor.android.common.utils.GZipUtil;

import java.io.File;

public class HttpFileTransport {
	public static final String PORT_DOT = "/uploaddot";
	public static final String PORT_TEMP = "/uploadtmp";
	public static final String PORT_BREAK = "/upload_breakpoint";
	/**
	 * Values are in milliseconds: 180 * 1000 = 180000. getReadTimeOut and getConnectTimeOut return
	 * these only while no helper exists.
	 */
	public static final int READ_TIME_OUT = 180 * 1000;// 3min
	public static final int CONNECT_TIME_OUT = 180 * 1000;// 3min
	public static final int SOCKET_BUFFER_SIZE = 64 * 1024;// 64K
	public static final int MAX_DOWNLOAD_SIZE = 64 * 1024;// 64K
	public static final int TRY_MAX_UPLOAD_SIZE = 256 * 1024;// 256K

	/**
	 * Values 200, 201 and 209 sit in the HTTP status range; the local error codes below all fall
	 * between 1201 and 1224.
	 */
	public static final int HTTP_DOWNLOADING = 209;
	public static final int HTTP_UPLOADING = 201;
	public static final int HTTP_SUCCESS = 200;
	// 请求的参数异常
	public static final int HTTP_LOCAL_PATH_ERROR = 1201;
	public static final int HTTP_NET_URI_ERROR = 1202;
	public static final int HTTP_NET_WORK_ERROR = 1203;
	public static final int HTTP_GZIP_COMPRESS_ERROR = 1204; // 压缩或解压缩错误
	public static final int HTTP_FILE_ERROR = 1205; // 文件类型不对应
	public static final int HTTP_OUT_OF_FILE_SIZE = 1206; // 文件大小超过了限制
	public static final int HTTP_GET_FILE_NAME_ERROR = 1207;
	public static final int HTTP_GET_ENTITY_ERROR = 1208;
	public static final int HTTP_CREATE_URL_ERROR = 1210;

	public static final int HTTP_FILE_SIZE_IS_ZERO = 1211;
	public static final int HTTP_PROTOCAL_EXCEPTION = 1212;
	public static final int HTTP_DONWLAOD_IOEXCEPTION = 1213;
	public static final int HTTP_DONWLAOD_ILLEGALSTATE = 1214;
	public static final int HTTP_DONWLAOD_FILE_NOT_FOUND = 1215;
	public static final int HTTP_DONWLAOD_DECOMPRESS_EXCEPTION = 1216;
	public static final int HTTP_DONWLAOD_FILE_NULLPOINTER_EXCEPTION = 1217;
	public static final int HTTP_DONWLAOD_FILE_RENAME_ERROR = 1218;
	public static final int HTTP_DONWLAOD_FILE_NOT_EXIST = 1219;
	public static final int HTTP_SERVER_UNKOWN_EXCEPTION = 1220;
	/**
	 * Connection has been closed
	 */
	public static final int HTTP_CONNECTION_RESET_BY_PEER = 1221;
	public static final int HTTP_CANCEL = 1222;
	public static final int HTTP_NOT_EXIST = 1223;
	public static final int HTTP_DEFAULT_ERROR = 1224;

	private static final String TAG = "HttpFileTransport";
	/**
	 * Passed unchanged to the helper on every upload; it is 0 until setFileType is called.
	 */
	private int mFileType = 0;
	/**
	 * Forwarded to the helper on both uploads and downloads.
	 */
	private boolean mIsBreakPoint = false;
	/**
	 * When true, uploads send a compressed copy and successful downloads are decompressed.
	 */
	private boolean mIsGzip = false;

	/**
	 * Created on first use from whichever Context the caller passes, and cleared by cancel. Host,
	 * post and timeout settings live on this instance.
	 */
	private HttpFileTransportHelper mHttpFileHelper;

	/**
	 * Synchronous upload that returns the helper's response, or a local one when a check fails.
	 * For example, an empty path gives 1201, and a path naming a directory gives 1223.
	 */
	public HttpFileResponse uploadFile(Context conext, String filePath, String sessionId) {
		HttpFileResponse fileResponse = null;
		if (filePath == null || filePath.equals("")) {
			fileResponse = new HttpFileResponse();
			fileResponse.retCode = HTTP_LOCAL_PATH_ERROR;
			Log.error(TAG, "uploadFile filePath is : " + filePath);
			return fileResponse;
		}
		File file = new File(filePath);
		if (!file.exists() || !file.isFile()) {
			fileResponse = new HttpFileResponse();
			fileResponse.retCode = HTTP_NOT_EXIST;
			Log.error(TAG, "uploadFile File is not exist or is not a file , filePath is" + filePath);
			return fileResponse;
		}
		String realFilePath = filePath;
		File gzipFile = null;
		if (mHttpFileHelper == null) {
			mHttpFileHelper = new HttpFileTransportHelper(conext);
		}
		if (mIsGzip) {
			try {
				// The second argument is passed as false; a compression failure stops the upload
				// with 1204 before anything is sent.
				gzipFile = GZipUtil.compress(filePath, false);
			} catch (Exception e) {
				fileResponse = new HttpFileResponse();
				fileResponse.retCode = HTTP_GZIP_COMPRESS_ERROR;
				Log.error(TAG, "uploadFile compress eroor filePath is : " + filePath,e);
				return fileResponse;
			}
			realFilePath = gzipFile.getAbsolutePath();
			fileResponse = mHttpFileHelper.uploadFile(realFilePath, null, mIsBreakPoint, mFileType, sessionId);
			// The compressed copy is removed as soon as the helper call returns, whatever its
			// result; the source file is left in place.
			if (gzipFile != null && gzipFile.exists()) {
				gzipFile.delete();
			}
		}else{
			fileResponse = mHttpFileHelper.uploadFile(realFilePath, null, mIsBreakPoint, mFileType, sessionId);
		}
		
		return fileResponse;
	}

	/**
	 * Same flow as the synchronous upload, except that results go to fileCallback. If the callback
	 * is null, local failures are only logged.
	 */
	public void uploadFile(Context conext, String filePath, String sessionId, HttpFileTransportHelper.UploadFileCallback fileCallback) {
		if (filePath == null || filePath.equals("")) {
			HttpFileResponse fileResponse = new HttpFileResponse();
			fileResponse.retCode = HTTP_LOCAL_PATH_ERROR;
			if (fileCallback != null) {
				fileCallback.uploadFileCallback(fileResponse);
			}
			Log.error(TAG, "uploadFile filePath is : " + filePath);
			return;
		}
		File file = new File(filePath);
		if (!file.exists() || !file.isFile()) {
			HttpFileResponse fileResponse = new HttpFileResponse();
			fileResponse.retCode = HTTP_NOT_EXIST;
			if (fileCallback != null) {
				fileCallback.uploadFileCallback(fileResponse);
			}
			Log.error(TAG, "uploadFile File is not exist or is not a file , filePath is" + filePath);
			return;
		}
		String realFilePath = filePath;
		File gzipFile = null;
		if (mHttpFileHelper == null) {
			mHttpFileHelper = new HttpFileTransportHelper(conext);
		}
		if (mIsGzip) {
			try {
				gzipFile = GZipUtil.compress(filePath, false);
			} catch (Exception e) {
				HttpFileResponse fileResponse = new HttpFileResponse();
				fileResponse.retCode = HTTP_GZIP_COMPRESS_ERROR;
				if (fileCallback != null) {
					fileCallback.uploadFileCallback(fileResponse);
				}
				Log.error(TAG, "uploadFile compress eroor filePath is : " + filePath, e);
				return;
			}
			realFilePath = gzipFile.getAbsolutePath();
			// The temporary .gz file is deleted right after this call returns.
			mHttpFileHelper.uploadFile(realFilePath, fileCallback, mIsBreakPoint, mFileType, sessionId);
			if (gzipFile != null && gzipFile.exists()) {
				gzipFile.delete();
			}
		}else{
			mHttpFileHelper.uploadFile(realFilePath, fileCallback, mIsBreakPoint, mFileType, sessionId);
		}
	}

	/**
	 * After the helper download, gzip post-processing runs only when retCode is 200. For example,
	 * if the helper returns a.txt, it is renamed to a.txt.gz and decompressed. filePath then
	 * points to the decompressed file, and loadSize and totalSize both become its length.
	 */
	public HttpFileResponse downloadFile(Context conext, String fileId, String filePath) {
		HttpFileResponse result = null;
		if (mHttpFileHelper == null) {
			mHttpFileHelper = new HttpFileTransportHelper(conext);
		}
		result = mHttpFileHelper.downloadFile(fileId, filePath, null, mIsBreakPoint);
		if (mIsGzip == true) {
			try {
				// Non-200 results are returned with their code unchanged; they are only logged.
				if (result != null && result.retCode == 200) {
					File originalFile = new File(result.filePath);
					File gzipFile = new File(result.filePath + ".gz");
					if(originalFile != null && originalFile.exists()){
						// The rename adds a .gz suffix before decompression; if the rename fails,
						// retCode becomes 1218.
						if(originalFile.renameTo(gzipFile)){
							File targetFile = GZipUtil.decompress(gzipFile);
							result.filePath = targetFile.getAbsolutePath();
							result.loadSize = targetFile.length();
							result.totalSize = targetFile.length();
							result.retCode = 200;
						}else{
							result.retCode = HTTP_DONWLAOD_FILE_RENAME_ERROR;
							Log.error(TAG, "downloadFile error " + "server retCode: " + result.retCode + " filePath: "+result.filePath);
						}
					}else{
						result.retCode = HTTP_DONWLAOD_FILE_NOT_EXIST;
						Log.error(TAG, "downloadFile error " + "server retCode: " + result.retCode + " filePath: "+result.filePath);
					}
				} else {
					Log.error(TAG, "downloadFile error " + "server retCode: " + result.retCode + " filePath: "+result.filePath);
				}
			} catch (Exception e) {
				// Any exception raised while renaming or decompressing becomes 1216, replacing the
				// 200.
				result.retCode = HTTP_DONWLAOD_DECOMPRESS_EXCEPTION;
				Log.error(TAG, "downloadFile error " + "server retCode: " + result.retCode + " filePath: "+result.filePath,e);
			}
		}
		return result;
	}

	/**
	 * The helper receives the callback too, and this method then calls it once more with the
	 * post-processed result. That result includes the decompressed path and sizes when gzip is on.
	 */
	public void downloadFile(Context conext, String fileId, String filePath, final HttpFileTransportHelper.DownloadFileCallback fileCallback) {
		if (mHttpFileHelper == null) {
			mHttpFileHelper = new HttpFileTransportHelper(conext);
		}
		final HttpFileResponse result = mHttpFileHelper.downloadFile(fileId, filePath, fileCallback, mIsBreakPoint);
		if (mIsGzip == true) {
			try {
				if (result != null && result.retCode == 200) {
					File originalFile = new File(result.filePath);
					File gzipFile = new File(result.filePath + ".gz");
					if(originalFile != null && originalFile.exists()){
						if(originalFile.renameTo(gzipFile)){
							File targetFile = GZipUtil.decompress(gzipFile);
							result.filePath = targetFile.getAbsolutePath();
							result.loadSize = targetFile.length();
							result.totalSize = targetFile.length();
							result.retCode = 200;
						}else{
							result.retCode = HTTP_DONWLAOD_FILE_RENAME_ERROR;
							Log.error(TAG, "downloadFile error " + "server retCode: " + result.retCode + " filePath: "+result.filePath);
						}
					}else{
						result.retCode = HTTP_DONWLAOD_FILE_NOT_EXIST;
						Log.error(TAG, "downloadFile error " + "server retCode: " + result.retCode + " filePath: "+result.filePath);
					}
				} else {
					Log.error(TAG, "downloadFile error " + "server retCode: " + result.retCode + " filePath: "+result.filePath);
				}
			} catch (Exception e) {
				result.retCode = HTTP_DONWLAOD_DECOMPRESS_EXCEPTION;
				Log.error(TAG, "downloadFile error " + "server retCode: " + result.retCode + " filePath: "+result.filePath,e);
			}
		}
		if (fileCallback != null) {
			fileCallback.downloadFileCallback(result);
		}
	}

	/**
	 * Same steps and codes as the synchronous uploadFile, but sessionId comes before filePath in
	 * the parameter list. The image-extension check that follows does not change any value.
	 */
	public HttpFileResponse uploadMemoFile(Context conext, String sessionId, String filePath) {
		HttpFileResponse fileResponse = null;
		if (filePath == null || filePath.equals("")) {
			fileResponse = new HttpFileResponse();
			fileResponse.retCode = HTTP_LOCAL_PATH_ERROR;
			Log.error(TAG, "uploadFile filePath is : " + filePath);
			return fileResponse;
		}
		File file = new File(filePath);
		if (!file.exists() || !file.isFile()) {
			fileResponse = new HttpFileResponse();
			fileResponse.retCode = HTTP_NOT_EXIST;
			Log.error(TAG, "uploadFile File is not exist or is not a file , filePath is" + filePath);
			return fileResponse;
		}

		String realFilePath = filePath;
		File gzipFile = null;
		// image files get no special handling
		if(filePath.endsWith(".png") || filePath.endsWith(".PNG") || filePath.endsWith(".jpg") || filePath.endsWith(".jpeg")
				|| filePath.endsWith(".JPG") || filePath.endsWith(".JPEG")){
		}
		if (mHttpFileHelper == null) {
			mHttpFileHelper = new HttpFileTransportHelper(conext);
		}
		if (mIsGzip) {
			
				try {
					gzipFile = GZipUtil.compress(realFilePath, false);
				} catch (Exception e) {
					fileResponse = new HttpFileResponse();
					fileResponse.retCode = HTTP_GZIP_COMPRESS_ERROR;
					Log.error(TAG, "uploadFile compress eroor filePath is : " + filePath,e);
					return fileResponse;
				}
				realFilePath = gzipFile.getAbsolutePath();
				fileResponse = mHttpFileHelper.uploadFile(realFilePath, null, mIsBreakPoint, mFileType, sessionId);
				if (gzipFile != null && gzipFile.exists()) {
					gzipFile.delete();
				}		
		}else{
			fileResponse = mHttpFileHelper.uploadFile(realFilePath, null, mIsBreakPoint, mFileType, sessionId);
		}
		return fileResponse;
	}

	/**
	 * Delegates entirely to the synchronous downloadFile, so the same gzip post-processing and
	 * codes apply.
	 */
	public HttpFileResponse downloadMemoFile(Context conext, String fileId, String filePath) {
		HttpFileResponse result = null;
		result = downloadFile(conext, fileId, filePath);
		return result;
	}

	/**
	 * Creates the helper if needed so the value has an instance to be stored on.
	 */
	public void setPost(Context conext, String post) {
		if (mHttpFileHelper == null) {
			mHttpFileHelper = new HttpFileTransportHelper(conext);
		}
		mHttpFileHelper.setPost(post);
	}

	public void setHost(Context conext, String host) {
		if (mHttpFileHelper == null) {
			mHttpFileHelper = new HttpFileTransportHelper(conext);
		}
		mHttpFileHelper.setHost(host);
	}

	public void setBreakPoint(boolean isBreakPpint) {
		mIsBreakPoint = isBreakPpint;
	}

	public void setGzip(boolean isGzip) {
		mIsGzip = isGzip;
	}

	public void setFileType(int fileType) {
		mFileType = fileType;
	}

	/**
	 * Drops the helper after cancelling it. The next call builds a new one, which does not receive
	 * host, post or timeout values set on the old instance.
	 */
	public void cancel() {
		if (mHttpFileHelper != null) {
			mHttpFileHelper.cancel();
			mHttpFileHelper = null;
		}
	}
	
	/**
	 * Returns the helper's value once one exists; otherwise it returns the 180000 ms default.
	 */
	public int getReadTimeOut(){
		if (mHttpFileHelper != null) {
			return mHttpFileHelper.getReadTimeOut();
		}
		return READ_TIME_OUT;
	}
	
	/**
	 * Like setHost, this builds the helper when absent so the timeout is not lost.
	 */
	public void setReadTimeOut(Context context,int readTimeOut){
		if (mHttpFileHelper == null) {
			mHttpFileHelper = new HttpFileTransportHelper(context);
		}
		mHttpFileHelper.setReadTimeOut(readTimeOut);
	}
	
	public int getConnectTimeOut(){
		if (mHttpFileHelper != null) {
			return mHttpFileHelper.getConnectTimeOut();
		}
		return CONNECT_TIME_OUT;
	}
	
	public void setConnectTimeOut(Context context,int connectTimeOut){
		if (mHttpFileHelper == null) {
			mHttpFileHelper = new HttpFileTransportHelper(context);
		}
		mHttpFileHelper.setConnectTimeOut(connectTimeOut);
	}

}
