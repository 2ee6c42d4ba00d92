/*
 * Uploads, downloads and deletes files on a CFS REST service through one shared HttpHelper. Before
 * a full upload it can run a rapid-upload check that sends only the size, a name and a sampled
 * MD5, so the server can answer without receiving the body. Callers set context, tag and log
 * settings, run an initLogInstance overload, then call initUploadFile before uploadFile, or call a
 * download, thumbnail or delete method. Each operation writes timing, size and outcome into one
 * reused UploadResultBean, and reportUploadInfo posts it as JSON on a background thread. Transfers
 * retry with a growing wait, and a shared cancel flag plus the helper's own cancel stop them.
 */
package com.dalvanex.cfs;

import android.content.Context;

import com.dalvanex.cfs.HttpHelper.BadRequestException;
import com.dalvanex.cfs.HttpHelper.RestHttpException;
import com.dalvanex.cfs.exception.CfsException;
import com.dalvanex.cfs.exception.CfsHttpException;
import com.dalvanex.cfs.exception.CfsKnownException;
import com.dalvanex.cfs.exception.CfsParseException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.apache.http.HttpException;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * CFS 文件上传下载客户端
 * 1、新建CfsClient对象
 * 2、注册回调函数，用于获取文件上传下载的进度信息
 * 3、设置调用相关参数，上传文件路径，定制文件名等，文件长度
 * 4、调用相关的上传或下载函数
 * 5、循环上传、下载时需要在上传、下载结束后，调用setListener(null)将监听函数设为null
 */
public class CfsClient {

	/**
	 * Joined with VERSION as "CFSClient(Android)/2.0", this is the terminal tag sent whenever no
	 * custom tag is set, and it also fills UploadResultBean.terminal.
	 */
	private static final String TAG = "CFSClient(Android)";

	private static final String VERSION = "2.0";

	/**
	 * Resolves to "rest/2.0/upload/". Both the full upload and the rapid check append bussName to
	 * it.
	 */
	private static final String URI_UPLOAD = "rest/"+VERSION+"/upload/";

	/**
	 * Size of each of the four slices sampled for the digest of large inputs.
	 */
	private static final int PART_SLICE_SIZE = 10240; // 秒传文件MD5分片大小 10k

	/**
	 * Four slices of 10240 bytes, so the sampled buffer is 40960 bytes.
	 */
	private static final int MAX_SLICE_SIZE = PART_SLICE_SIZE * 4; // 文件总分片大小 40k

	/**
	 * 61440 bytes. Input of exactly 61440 bytes is hashed whole, while 61441 bytes or more is
	 * hashed from four sampled slices.
	 */
	private static final int MAX_UPLOAD_SLICE_SIZE = MAX_SLICE_SIZE + 20480; // 超过60K的文件按分片计算摘要

	/**
	 * Only uploadFile checks bussName against this list, through assertBussnessName. Downloads,
	 * thumbnails and deletes accept any bussName.
	 */
	private static ArrayList<String> BUSSNAMELIST = new ArrayList<String>();

	static {
		BUSSNAMELIST.add("note");
		BUSSNAMELIST.add("contact");
		BUSSNAMELIST.add("headimg");
		BUSSNAMELIST.add("coolpai");
		BUSSNAMELIST.add("cooltv");
		BUSSNAMELIST.add("tset");
		BUSSNAMELIST.add("firm");
		BUSSNAMELIST.add("security");
		BUSSNAMELIST.add("bbs");
		BUSSNAMELIST.add("groupfile"); // 群共享盘
		BUSSNAMELIST.add("coolhome"); // 家庭
		BUSSNAMELIST.add("bracelets");
		BUSSNAMELIST.add("beauchina");
		BUSSNAMELIST.add("sdcard");
	} // 所有业务名列表

	/**
	 * Static and shared by every instance. It starts null, so an initLogInstance overload must
	 * have run before any method that logs.
	 */
	static CfsLogger logger = null;

	/**
	 * True means each request resolves its host through httpHelper from "file", bussName and
	 * userId. It becomes false only when the constructor is given a host beginning with "http".
	 */
	private boolean hostbak = true;

	/**
	 * Read only when hostbak is false, where it is prefixed to the upload URI.
	 */
	private String CFSHOST = ""; // 设置的cfs服务域名

	private String userId = ""; // 用户名，获取服务器等使用

	private String accessToken = null; // 授权认证使用的参数

	private String bussName = null; // 业务名，对应的各种存储模块

	/**
	 * One helper per client, reused by every operation. Its listener, tag and context are set
	 * through this class, and it is closed after each request or attempt.
	 */
	private HttpHelper httpHelper = new HttpHelper();

	/**
	 * Held separately from the helper so uploadFile can detach progress during the rapid check and
	 * reattach it for the full upload.
	 */
	private ProgressListener listener = null;

	/**
	 * Holds what the last initUploadFile call set. uploadFile and needupload read it, and a
	 * non-null in_array selects byte mode over file-path mode.
	 */
	private UploadParamsBean uploadParamsBean = new UploadParamsBean();

	/**
	 * Reused across operations and never cleared. Any field an operation does not set, such as
	 * rapidFlg during a download, keeps its previous value when it is reported.
	 */
	private UploadResultBean uploadResultBean = new UploadResultBean();

	private ApnHelper apnhelper = null;

	private Context context = null;

	private String tag = ""; // 如果秒传入参中 终端tag或者Log级别 传入""，则上传中的终端tag组装其为默认值

	private String localDir = ""; // 如果秒传入参中 日志路径 传入""，则上传中的日志路径组装其为默认值

	private String logFileName = ""; // 如果秒传入参中 日志文件名称 传入""，则上传中的日志文件名称组装其为默认值

	/**
	 * cancel is set by uploadCancel() and set back to false when an upload is initialised or a
	 * download starts. Until then, the transfer loops stop at their first check and delete() does nothing.
	 */
	private  boolean cancel = false;

	/**
	 * Uppercase lookup table used by toHexString to turn each 4-bit nibble into one character.
	 */
	private static final char hexChar [] = {'0', '1', '2', '3', '4', '5',
		'6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

	/**
	 * 构造函数
	 *
	 * @param userId 用户名
	 * @param accessToken 授权认证使用的参数
	 * @param bussName 业务名
	 */
	public CfsClient(String userId, String accessToken, String bussName) {
		// With no host given, hostbak stays true, so every request resolves its host dynamically.
		this.userId = userId;
		this.accessToken = accessToken;
		this.bussName = bussName;
	}

	/**
	 * 构造函数
	 *
	 * @param userId 用户名
	 * @param accessToken 授权认证使用的参数
	 * @param host 设置的cfs服务域名
	 * @param bussName 业务名
	 */
	public CfsClient(String userId, String accessToken, String host, String bussName) {
		this.userId = userId;
		this.accessToken = accessToken;
		this.bussName = bussName;

		// A host without a scheme prefix is ignored. CFSHOST then stays empty and dynamic host
		// lookup remains in force.
		if(host.startsWith("http")) {
			CFSHOST = host;
			hostbak = false;
		}
	}

	public void initLogInstance() {
		// The logger picks up localDir and logFileName as they are at this moment, so setLocalDir
		// and setLogFileName must run first to take effect.
		logger = CfsLogger.getInstance(CfsClient.class, this.localDir, this.logFileName);
		httpHelper.initLogInstance();
	}

	/**
	 * Same as the overload above, but passes an explicit log level to both this class's logger and
	 * the helper's.
	 */
	public void initLogInstance(int logLevel) {
		logger = CfsLogger.getInstance(CfsClient.class, this.localDir, this.logFileName, logLevel);
		httpHelper.initLogInstance(logLevel);
	}

	/**
	 * 设置监听器
	 *
	 * @param listener
	 */
	public void setListener(ProgressListener listener) {

		// The listener also goes to httpHelper so multipart posts report progress. Passing null
		// detaches both.
		if (listener != null) {

			this.listener = listener;
			httpHelper.setListener(listener);
		} else {

			this.listener = null;
			httpHelper.setListener(null);
		}
	}

	/**
	 * get context
	 *
	 * @return context
	 */
	public Context getContext() {

		return context;
	}

	/**
	 * set context
	 *
	 * @param context
	 */
	public void setContext(Context context) {

		// A null context clears only the helper's copy and leaves this.context unchanged.
		if(context!=null) {

			this.context = context;
			httpHelper.setContext(context);

			apnhelper = new ApnHelper(context);
			// The network in use is captured once, here. Every later report carries this value
			// until setContext is called again.
			uploadResultBean.apn = apnhelper.getNetWorkInfoInUse();
		} else {

			httpHelper.setContext(null);
		}
	}

	/**
	 * get tag
	 *
	 * @return tag
	 */
	public String getTag() {

		return tag;
	}

	/**
	 * set tag
	 *
	 * @param tag
	 */
	public void setTag(String tag) {

		// The same tag is sent as the request terminal tag and reported as ua.
		this.tag = tag;
		uploadResultBean.ua = tag;
	}

	/**
	 * 获取日志路径
	 *
	 * @return String localDir
	 */
	public String getLocalDir() {

		return localDir;
	}

	/**
	 * 设置日志路径 不传值, 默认传值为空
	 *
	 * @param localDir
	 */
	public void setLocalDir(String localDir) {

		// Forwarded so the helper logs to the same directory.
		this.localDir = localDir;
		httpHelper.setLocalDir(localDir);
	}

	/**
	 * 获取日志文件名称
	 *
	 * @return String logFileName
	 */
	public String getLogFileName() {

		return logFileName;
	}

	/**
	 * 设置日志文件名称 不传值, 默认传值为空
	 *
	 * @param logFileName
	 */
	public void setLogFileName(String logFileName) {

		this.logFileName = logFileName;
		httpHelper.setLogFileName(logFileName);
	}

	/**
	 * 初始化文件上传，设置文件的名字，参数
	 *
	 * @param localPath 本地文件全路径名
	 * @param params 参数
	 */
	public void initUploadFile(String localPath, ArrayList<NameValuePair> params) {

		// Clearing in_array makes uploadFile treat this as a file-path upload, even if a byte
		// array was set earlier.
		uploadParamsBean.setLocalPath(localPath);
		uploadParamsBean.setIn_array(null);
		// Both the client flag and the helper's flag are reset, so an earlier uploadCancel no
		// longer stops the new transfer or blocks delete.
		this.cancel = false;
		// setParams copies the entries into the bean's own list. The "method" and "access_token"
		// pairs that uploadFile adds later therefore never reach the caller's list.
		uploadParamsBean.setParams(params);
		uploadParamsBean.setRapidFlg(true);

		this.httpHelper.resetIsCancel();
	}

	/**
	 * 初始化文件上传，设置文件的名字，参数
	 *
	 * @param localPath 本地文件全路径名
	 * @param params 参数
	 * @param rapidFlg 是否需要额外秒传验证flg
	 */
	public void initUploadFile(String localPath, ArrayList<NameValuePair> params, boolean rapidFlg) {

		// Same as the two-argument form, except the caller chooses whether the rapid-upload check
		// runs first.
		uploadParamsBean.setLocalPath(localPath);
		uploadParamsBean.setIn_array(null);
		this.cancel = false;
		uploadParamsBean.setParams(params);
		uploadParamsBean.setRapidFlg(rapidFlg);

		this.httpHelper.resetIsCancel();
	}

	/**
	 * localPath is left as it was but is ignored, because a non-null in_array selects byte mode.
	 * fileName names the part only in the full multipart upload.
	 */
	public void initUploadFile(byte[] in_array, String fileName, ArrayList<NameValuePair> params) {

		uploadParamsBean.setIn_array(in_array);
		this.cancel = false;
		uploadParamsBean.setFileName(fileName);
		uploadParamsBean.setParams(params);
		uploadParamsBean.setRapidFlg(true);

		this.httpHelper.resetIsCancel();
	}

	/**
	 * Byte-array form that also lets the caller turn off the rapid-upload check.
	 */
	public void initUploadFile(byte[] in_array, String fileName, ArrayList<NameValuePair> params, boolean rapidFlg) {

		uploadParamsBean.setIn_array(in_array);
		this.cancel = false;
		uploadParamsBean.setFileName(fileName);
		uploadParamsBean.setParams(params);
		uploadParamsBean.setRapidFlg(rapidFlg);

		this.httpHelper.resetIsCancel();
	}

	/**
	 * 解析服务器返回的消息，构造新建文件的信息，文件id，共享url等。
	 *
	 * @param response
	 * @return
	 * @throws CfsParseException
	 */
	public CfsUploadResult parseResponse(String response) throws CfsParseException {

		// A null or empty response gives null rather than a CfsUploadResult.
		CfsUploadResult uploadResult = null;

		if (response != null && response.length() > 0)
			uploadResult = new CfsUploadResult(response);

		return uploadResult;
	}

	/**
	 * 取消上传
	 * @throws CfsHttpException
	 */
	public void uploadCancel() throws CfsHttpException {

		logger.info("user canceled uploadFile");

		// The flag is set before the helper is cancelled, so when the interrupted request returns,
		// the loop's finally block sees cancel and stops.
		this.cancel = true;

		//日志上报处理
		uploadResultBean.code = 490;
		uploadResultBean.result = "uploadFile cancel";
		uploadResultBean.endTime = System.currentTimeMillis();
		reportUploadInfo();

		httpHelper.cancel();
	}

	/**
	 * 上传已经设置的文件，返回新建文件的相关信息。
	 *
	 * @return 包含上传的文件名字，ID，访问url等信息
	 * @throws CfsException
	 */
	public String uploadFile() throws CfsException {

		// Zero retries means exactly one attempt.
		return uploadFile(0);
	}

	/**
	 * 上传已经设置的文件，返回新建文件的相关信息。
	 *
	 * @param retry 上传错误重试次数
	 * @return 包含上传的文件名字，ID，访问url等信息
	 * @throws CfsException
	 */
	public String uploadFile(int retry) throws CfsException {

		// Fails before any timing is recorded if the token or bussName is missing, or if bussName
		// is not in BUSSNAMELIST.
		assertBussnessName();

		String uri = URI_UPLOAD + bussName;

		String result = null;

		// 开始秒传日志
		this.uploadResultBean.startTime = System.currentTimeMillis();
		this.uploadResultBean.bussName = bussName;
		this.uploadResultBean.operateType = "upload";

		// An empty or missing params list is rejected here. This includes the case where
		// initUploadFile was never called or was given null.
		if (uploadParamsBean.params == null || uploadParamsBean.params.size() == 0) {
			logger.error("uploadFile bad request : params is null");
			throw new CfsException("uploadFile bad request : params is null");
		}

		// File mode requires an existing, readable, non-empty file, and byte mode a non-empty
		// array, so the digest and multipart code never see zero-length input.
		if (uploadParamsBean.in_array == null) {
			if (uploadParamsBean.localPath == null) {
				logger.error("uploadFile bad request : localPath is null");
				throw new CfsException("uploadFile bad request : localPath is null");
			}

			File file = new File(uploadParamsBean.localPath);
			if (!file.exists()) {
				logger.error("file not exists: " + uploadParamsBean.localPath);
				throw new CfsException("file not exists: " + uploadParamsBean.localPath);
			}
			else if (!file.canRead()) {
				logger.error("file can't be read: " + uploadParamsBean.localPath);
				throw new CfsException("file can't be read: " + uploadParamsBean.localPath);
			}
			else if (file.length() < 1) {
				logger.error("filesize is zero: " + uploadParamsBean.localPath);
				throw new CfsException("filesize is zero: " + uploadParamsBean.localPath);
			}

			this.uploadResultBean.filesize = file.length(); // 文件尺寸的保存
		} else {
			if (uploadParamsBean.in_array.length < 1) {
				logger.error("uploadFile bad request : arraylength is zero");
				throw new CfsException("uploadFile bad request : arraylength is zero");
			}

			this.uploadResultBean.filesize = uploadParamsBean.in_array.length; // 文件尺寸的保存
		}

		// 先进行秒传验证
		if (uploadParamsBean.isRapidFlg()) {

			// 暂时去除掉listener，防止调用needupload()方法时运算进度
			if (listener != null) {

				// Detaching progress keeps the small rapid-check post from driving the caller's
				// progress bar.
				httpHelper.setListener(null);
			}

			try {

				// Passing false keeps the helper open so this method closes it itself. A non-empty
				// result means the server already has the content, and its response is returned
				// without sending the body. An empty result, from a 404, falls through to the full
				// upload.
				result = needupload(false);

				if (result.length() > 0) {

					// 进度100
					if (listener != null) {

						try {
							// Fakes progress of 30, 70 and 100 out of 100, with 50 ms pauses, so a
							// listener still sees the upload complete after a rapid hit.
							listener.transferred(30, 100);
							Thread.sleep(50);

							listener.transferred(70, 100);
							Thread.sleep(50);

							listener.transferred(100, 100);
						} catch(InterruptedException ex) {

							logger.error("uploadFile sleep error : " + ex.getMessage(), ex.fillInStackTrace());
						}
					}

					// 结束秒传日志
					this.httpHelper.close();
					// This report carries rapidFlg "1" and the code that needupload recorded.
					reportUploadInfo();

					return result;
				}

			} catch (CfsException e) {

				// Any rapid-check failure ends the whole upload: the helper is closed, the outcome
				// is reported and the exception is rethrown with no full-upload attempt.
				this.httpHelper.close();

				// 结束秒传日志
				reportUploadInfo();

				throw e;
			}
		}

		// Marks the report as a full upload, overwriting the "1" that needupload set before its
		// 404.
		this.uploadResultBean.rapidFlg = "0"; // 未经过秒传的标志

		// 设置监听函数
		httpHelper.setListener(listener);

		// 增加上传标识
		uploadParamsBean.params.add(new BasicNameValuePair("method", "upload"));
		// 增加access_token
		uploadParamsBean.params.add(new BasicNameValuePair("access_token",
				accessToken));

		String url = "";

		// A negative retry is clamped to zero, so at least one attempt is made. For example, retry
		// = 2 gives three attempts.
		int retries = retry<0?0:retry; // 重试次数

		try {
			// A fixed host is joined directly to the URI. Otherwise the helper resolves the host
			// and builds the URL itself.
			if(!hostbak) {
				url = HttpHelper.buildURL(CFSHOST + uri, uploadParamsBean.params);
			} else {
				// 动态获取host
				url = httpHelper.buildURL(uri, uploadParamsBean.params, "file", bussName, userId);
			}

			if("" == url)
				throw new CfsException("buildURL error: " + bussName);

			// The stored URL includes the access_token query value, which reportUploadInfo masks
			// before logging or posting.
			this.uploadResultBean.request = url; // HTTP请求地址的保存

			// 增加终端标识
			if ("".equals(tag)) {
				httpHelper.setTag(TAG + "/" + VERSION);
			} else {
				httpHelper.setTag(tag);
			}
		} catch (BadRequestException e) {

			// A URL-building failure is reported with code 498 and thrown before any attempt is
			// made.
			logger.error("uploadFile error : " + e.getMessage(), e.fillInStackTrace());

			this.uploadResultBean.code = 498; // BadRequestException
			this.uploadResultBean.result = "uploadFile error : " + e.getMessage();

			// 结束秒传日志
			this.uploadResultBean.endTime = System.currentTimeMillis();
			reportUploadInfo();

			throw new CfsException("uploadFile error : " + e.getMessage(), e.fillInStackTrace());
		}

		// attempt counts up from 0 while retries counts down, so the loop runs retry + 1 times.
		// For example, retry = 2 runs attempts 0, 1 and 2, waiting 1 s before attempt 1 and 2 s
		// before attempt 2.
		for (int attempt = 0; retries >= 0; attempt++, retries--) {

			this.uploadResultBean.retry = attempt; // 当前重试次数，首次为0
			try {
				if (attempt > 0) {
					// Waits attempt seconds before the next try, and none before the first.
					Thread.sleep(1000 * attempt); // 第n次重试前等待n秒
				}

				// File mode streams localPath, while byte mode sends in_array under fileName.
				if (uploadParamsBean.in_array == null) {
					result = httpHelper.doPostMultipart(url, uploadParamsBean.localPath, null);
				} else {
					result = httpHelper.doPostMultipart(url, uploadParamsBean.in_array, uploadParamsBean.fileName, null);
				}

				// On success the loop breaks, but the finally block still closes the helper and
				// reports this attempt.
				this.uploadResultBean.code = 200; // 正常
				this.uploadResultBean.result = "success";

				// 结束秒传日志
				this.uploadResultBean.endTime = System.currentTimeMillis();

				break;
			} catch (HttpException e) {

				// Transport failure, recorded as 499. It throws only when no retries remain, and
				// otherwise the loop goes on to the next attempt.
				logger.error("uploadFile error : " + e.getMessage(), e.fillInStackTrace());

				this.uploadResultBean.code = 499; // 未知错误
				this.uploadResultBean.result = "uploadFile error : " + e.getMessage();

				// 结束秒传日志
				this.uploadResultBean.endTime = System.currentTimeMillis();

				// 最后一次尝试失败时抛出异常
				if (retries == 0) {
					throw new CfsException("uploadFile error : " + e.getMessage(), e.fillInStackTrace());
				}
			} catch (IOException e) {
				logger.error("uploadFile error : " + e.getMessage(), e.fillInStackTrace());

				this.uploadResultBean.code = 497; // IOException
				this.uploadResultBean.result = "uploadFile error : " + e.getMessage();

				// 结束秒传日志
				this.uploadResultBean.endTime = System.currentTimeMillis();

				if (retries == 0) {
					throw new CfsException("uploadFile error : " + e.getMessage(), e.fillInStackTrace());
				}
			} catch (RestHttpException e) {

				// The server's own status code and status line are recorded instead of a local
				// code.
				logger.error("uploadFile error : " + e.statusLine, e.fillInStackTrace());

				this.uploadResultBean.code = e.statusCode; // RestHttpException
				// 异常
				this.uploadResultBean.result = e.statusLine;

				// 结束秒传日志
				this.uploadResultBean.endTime = System.currentTimeMillis();

				if (retries == 0) {
					throw new CfsException("uploadFile error : " + e.statusLine, e.fillInStackTrace());
				}
			} catch (Exception e) {

				// Any other failure, including an interrupted sleep, is recorded as 496.
				logger.error("uploadFile error : " + e.getMessage(), e.fillInStackTrace());

				this.uploadResultBean.code = 496; // 可能的异常：FileNotFoundException
				this.uploadResultBean.result = "uploadFile error : " + e.getMessage();

				// 结束秒传日志
				this.uploadResultBean.endTime = System.currentTimeMillis();

				if (retries == 0) {
					throw new CfsException("uploadFile error : " + e.getMessage(), e.fillInStackTrace());
				}
			} finally {

				// 被用户取消时直接结束，不再抛出异常
				if(this.cancel) {
					// A break in finally discards any exception a catch block has just thrown, so
					// a cancelled upload returns its current result instead of throwing.
					break;
				} else if(this.uploadResultBean.code != 200 && retries != 0){

					// Logged only when this attempt failed and another attempt will follow.
					logger.error("uploadFile error retry: " + (attempt + 1));
				} 

				// Every attempt closes the helper and sends its own report, so a failed upload
				// with retries reports once per attempt.
				httpHelper.close();
				reportUploadInfo();
			}
		}

		// The server's response on success. It stays null if the loop ended through cancellation
		// before any attempt succeeded.
		return result;
	}

	/**
	 * 下载文件到本地path下basename文件
	 *
	 * @param downloadPath
	 * @param path
	 * @return 下载结果码，未执行时为-1
	 */
	public int downloadToFile(String downloadPath, String path) {

		// Single attempt with no retries.
		return downloadToFile(downloadPath, path, 0);
	}

	/**
	 * 下载文件到本地path下basename文件
	 *
	 * @param downloadPath
	 * @param path
	 * @param retry 重试次数
	 * @return 下载结果码，未执行时为-1
	 */
	public int downloadToFile(String downloadPath, String path, int retry) {

		// Stays -1 when no request is made, for example when host lookup fails or retry is
		// negative.
		int result = -1;

		logger.info("download " + downloadPath +" to " + path);

		// Both cancel flags are cleared so an earlier cancel does not stop this download.
		this.httpHelper.resetIsCancel();
		this.cancel = false;

		// downloadPath可能为相对路径，需拼接host
		if(!downloadPath.startsWith("http")) {

			// A relative path is prefixed with the dynamically resolved host. If no host is found,
			// the method returns -1 without sending a report.
			String host = httpHelper.getHostName("file", bussName, userId);
			if("".equals(host)) {

				logger.error("get host error : file---" + bussName);

				return result;
			} else {

				downloadPath = host+downloadPath;
			}
		}

		// 开始下载日志
		this.uploadResultBean.startTime = System.currentTimeMillis();
		this.uploadResultBean.bussName = bussName;
		this.uploadResultBean.operateType = "download";
		this.uploadResultBean.request = downloadPath;

		// 增加终端标识
		if ("".equals(tag)) {
			httpHelper.setTag(TAG + "/" + VERSION);
		} else {
			httpHelper.setTag(tag);
		}

		// Not clamped: a negative retry skips the loop entirely, so the method returns -1 with no
		// request and no report.
		int retries = retry; // 重试次数

		for (int attempt = 0; retries >= 0; attempt++, retries--) {

			this.uploadResultBean.retry = attempt; // 当前重试次数，首次为0
			try {
				// 首先删除可能已经存在的文件
				File tf = new File(path);
				// Any earlier file at the target is removed before each attempt, so a partial file
				// from a failed attempt is not left behind.
				if (tf.exists()) {

					tf.delete();
				}

				if (attempt > 0) {
					Thread.sleep(1000 * attempt); // 第n次重试前等待n秒
				}

				// Checked after the back-off wait, so a cancel during the wait prevents a new
				// request.
				if(this.cancel) {
					break;
				} 

				// The helper returns a status code. 401 is recorded as an invalid token, and any
				// other returned value counts as success.
				result = httpHelper.doGetToFile(downloadPath, path);

				if(result == 401) {

					this.uploadResultBean.code = 401;
					this.uploadResultBean.result = "accessToken invalid";

				} else {

					this.uploadResultBean.code = 200; // 正常
					this.uploadResultBean.result = "success";

					File file = new File(path);
					// The reported size is the length of the file actually written.
					this.uploadResultBean.filesize = file.length(); // 文件尺寸的保存
				}

				// 结束下载日志
				this.uploadResultBean.endTime = System.currentTimeMillis();

				break;
			} catch (FileNotFoundException e) {
				// A local file error, such as an unwritable target path, is recorded as 495 and
				// ends the loop at once with no retry.
				logger.error("downloadToFile error : " +e.getMessage(), e.fillInStackTrace());

				this.uploadResultBean.code = 495; // FileNotFoundException
				this.uploadResultBean.result = "downloadToFile error : " + e.getMessage();

				// 结束下载日志
				this.uploadResultBean.endTime = System.currentTimeMillis();

				break;
			} catch (HttpException e) {

				// Transport failure, recorded as 499 and retried while attempts remain.
				logger.error("downloadToFile error : " +e.getMessage(), e.fillInStackTrace());

				this.uploadResultBean.code = 499; // 未知错误
				this.uploadResultBean.result = "downloadToFile error : " + e.getMessage();

				// 结束下载日志
				this.uploadResultBean.endTime = System.currentTimeMillis();
			} catch (RestHttpException e) {

				logger.error("downloadToFile error : " + e.getMessage(), e.fillInStackTrace());

				this.uploadResultBean.code = e.statusCode; // RestHttpException
				// 异常
				this.uploadResultBean.result = e.statusLine;

				// 结束下载日志
				this.uploadResultBean.endTime = System.currentTimeMillis();

				// The server status is also returned to the caller as the result.
				result = e.statusCode;
			} catch (Exception e) {

				logger.error("downloadToFile error : " +e.getMessage(), e.fillInStackTrace());

				// Unclassified failure. result keeps whatever value it had before, either -1 or an
				// earlier attempt's status.
				this.uploadResultBean.code = 496;
				this.uploadResultBean.result = "downloadToFile error : " + e.getMessage();

				// 结束下载日志
				this.uploadResultBean.endTime = System.currentTimeMillis(); 
			} finally {

				if(this.cancel) {
					break;
				} else if(this.uploadResultBean.code != 200 && this.uploadResultBean.code != 401 && retries != 0){

					if(this.uploadResultBean.code == 400) {
						retries = 0; // 不需要重新尝试
					} else if(this.uploadResultBean.code == 404) {
						retries = 0; // 不需要重新尝试
					} else if(this.uploadResultBean.code == 403) {
						retries = 0; // 不需要重新尝试
					} else if(this.uploadResultBean.code == 495) {	
						retries = 0; // 不需要重新尝试
					} else {
						logger.error("downloadToFile error retry: " + (attempt + 1));
					}
				} 

				// 一定要关闭
				httpHelper.close();

				// Reports the outcome of every attempt, not only the last.
				reportUploadInfo();
			}
		}

		// Either the status from doGetToFile, the status of a RestHttpException, or -1.
		return result;
	}

	/*
	 *  下载文件到本地path下basename文件
	 */
	public int downloadToFile(String downloadPath, ArrayList<NameValuePair> params, String path) {

		// Single attempt with no retries.
		return downloadToFile(downloadPath, params, path, 0);
	}


	/**
	 *  下载文件到本地path下basename文件
	 *
	 * @param downloadPath 非完整路径和部分地址+参数地址
	 * @param path
	 * @param retry 重试次数
	 * @return 下载结果码，未执行时为-1
	 */
	public int downloadToFile(String downloadPath, ArrayList<NameValuePair> params, String path, int retry) {

		// Same flow as the path-only overload, except params are appended to downloadPath as query
		// parameters before the loop.
		int result = -1;

		logger.info("download " + downloadPath +" to " + path);

		this.httpHelper.resetIsCancel();
		this.cancel = false;

		// downloadPath可能为相对路径，需拼接host
		if(!downloadPath.startsWith("http")) {

			String host = httpHelper.getHostName("file", bussName, userId);
			if("".equals(host)) {

				logger.error("get host error : file---" + bussName);

				return result;
			} else {

				downloadPath = host+downloadPath;
			}
		}

		// A null params list logs an error and returns -1 with no request or report. An empty list
		// is still accepted.
		if(params != null) {

			// 开始下载日志
			this.uploadResultBean.startTime = System.currentTimeMillis();
			this.uploadResultBean.bussName = bussName;
			this.uploadResultBean.operateType = "download";
			String url;
			try {
				// URL building happens once, and every attempt reuses the result.
				url = HttpHelper.buildURL(downloadPath, params);

				this.uploadResultBean.request = url;

				// 增加终端标识
				if ("".equals(tag)) {
					httpHelper.setTag(TAG + "/" + VERSION);
				} else {
					httpHelper.setTag(tag);
				}
			} catch (BadRequestException e) {

				logger.error("downloadToFile error : " + e.getMessage(), e.fillInStackTrace());

				this.uploadResultBean.code = 498; // BadRequestException
				this.uploadResultBean.result = "downloadToFile error : " + e.getMessage();

				// 结束下载日志
				this.uploadResultBean.endTime = System.currentTimeMillis();
				reportUploadInfo();

				// A URL-building failure is reported with code 498 and returns -1 without any
				// attempt.
				return result;
			}

			int retries = retry; // 重试次数

			// Retry rules match the path-only overload: each attempt waits attempt seconds, 401
			// and success stop the loop, and 400, 403, 404 and 495 are not retried.
			for (int attempt = 0; retries >= 0; attempt++, retries--) {

				this.uploadResultBean.retry = attempt; // 当前重试次数，首次为0
				try {
					// 首先删除可能已经存在的文件
					File tf = new File(path);
					if (tf.exists()) {

						tf.delete();
					}

					if (attempt > 0) {
						Thread.sleep(1000 * attempt); // 第n次重试前等待n秒
					}

					if(this.cancel) {
						break;
					} 

					result = httpHelper.doGetToFile(url, path);

					if(result == 401) {

						this.uploadResultBean.code = 401;
						this.uploadResultBean.result = "accessToken invalid";

					} else {

						this.uploadResultBean.code = 200; // 正常
						this.uploadResultBean.result = "success";

						File file = new File(path);
						this.uploadResultBean.filesize = file.length(); // 文件尺寸的保存
					}

					// 结束下载日志
					this.uploadResultBean.endTime = System.currentTimeMillis();

					break;
				} catch (FileNotFoundException e) {
					logger.error("downloadToFile error : " +e.getMessage(), e.fillInStackTrace());

					this.uploadResultBean.code = 495; // FileNotFoundException
					this.uploadResultBean.result = "downloadToFile error : " + e.getMessage();

					// 结束下载日志
					this.uploadResultBean.endTime = System.currentTimeMillis();

					break;
				} catch (HttpException e) {

					logger.error("downloadToFile error : " +e.getMessage(), e.fillInStackTrace());

					this.uploadResultBean.code = 499; // 未知错误
					this.uploadResultBean.result = "downloadToFile error : " + e.getMessage();

					// 结束下载日志
					this.uploadResultBean.endTime = System.currentTimeMillis();
				} catch (RestHttpException e) {

					logger.error("downloadToFile error : " + e.getMessage(), e.fillInStackTrace());

					this.uploadResultBean.code = e.statusCode; // RestHttpException
					// 异常
					this.uploadResultBean.result = e.statusLine;

					// 结束下载日志
					this.uploadResultBean.endTime = System.currentTimeMillis();

					result = e.statusCode;
				} catch (Exception e) {

					logger.error("downloadToFile error : " +e.getMessage(), e.fillInStackTrace());

					this.uploadResultBean.code = 496;
					this.uploadResultBean.result = "downloadToFile error : " + e.getMessage();

					// 结束下载日志
					this.uploadResultBean.endTime = System.currentTimeMillis(); 
				} finally {

					if(this.cancel) {
						break;
					} else if(this.uploadResultBean.code != 200 && this.uploadResultBean.code != 401 && retries != 0){

						if(this.uploadResultBean.code == 400) {
							retries = 0; // 不需要重新尝试
						} else if(this.uploadResultBean.code == 404) {
							retries = 0; // 不需要重新尝试
						} else if(this.uploadResultBean.code == 403) {
							retries = 0; // 不需要重新尝试
						} else if(this.uploadResultBean.code == 495) {	
							retries = 0; // 不需要重新尝试
						} else {
							logger.error("downloadToFile error retry: " + (attempt + 1));
						}
					} 

					// 一定要关闭
					httpHelper.close();

					reportUploadInfo();
				}
			}
		} else {
			logger.error("downloadToFile error : params is null");
		}

		return result;
	}

	/*
	 *  用于获取缩略图，获取非完整路径和部分地址+参数地址
	 */
	public int thumbToFile(String downloadPath, String path, ArrayList<NameValuePair> params) {

		// Single attempt with no retries.
		return thumbToFile(downloadPath, path, params, 0);
	}


	/*
	 *  用于获取缩略图，获取非完整路径和部分地址+参数地址
	 */
	public int thumbToFile(String downloadPath, String path, ArrayList<NameValuePair> params, int retry) {

		// Same flow as the download overload with params, but params must be non-empty and the
		// report uses operateType "generate".
		int result = -1;

		logger.info("download " + downloadPath +" to " + path);

		this.httpHelper.resetIsCancel();
		this.cancel = false;

		if(!downloadPath.startsWith("http")) {

			String host = httpHelper.getHostName("file", bussName, userId);
			if("".equals(host)) {

				logger.error("get host error : file---" + bussName);

				return result;
			} else {

				downloadPath = host+downloadPath;
			}
		}

		// Both null and empty params are rejected here, logged and returned as -1 with no request.
		if(params != null && params.size() != 0) {

			// 开始生成日志
			this.uploadResultBean.startTime = System.currentTimeMillis();
			this.uploadResultBean.bussName = bussName;
			this.uploadResultBean.operateType = "generate";
			String url;
			try {

				url = HttpHelper.buildURL(downloadPath, params);

				this.uploadResultBean.request = url;

				// 增加终端标识
				if ("".equals(tag)) {
					httpHelper.setTag(TAG + "/" + VERSION);
				} else {
					httpHelper.setTag(tag);
				}
			} catch (BadRequestException e) {

				logger.error("thumbToFile error : " + e.getMessage(), e.fillInStackTrace());

				this.uploadResultBean.code = 498; // BadRequestException
				this.uploadResultBean.result = "thumbToFile error : " + e.getMessage();

				// 结束生成日志
				this.uploadResultBean.endTime = System.currentTimeMillis();
				reportUploadInfo();

				return result;
			}

			int retries = retry; // 重试次数

			// Retry rules match downloadToFile: a wait of attempt seconds before each retry, no
			// retry after success or 401, and none for 400, 403, 404 or 495.
			for (int attempt = 0; retries >= 0; attempt++, retries--) {

				this.uploadResultBean.retry = attempt; // 当前重试次数，首次为0
				try {
					// 首先删除可能已经存在的文件
					File tf = new File(path);
					if (tf.exists()) {

						tf.delete();
					}

					if (attempt > 0) {
						Thread.sleep(1000 * attempt); // 第n次重试前等待n秒
					}

					if(this.cancel) {
						break;
					} 

					result = httpHelper.doGetToFile(url, path);

					if(result == 401) {

						this.uploadResultBean.code = 401;
						this.uploadResultBean.result = "accessToken invalid";

					} else {

						this.uploadResultBean.code = 200; // 正常
						this.uploadResultBean.result = "success";

						File file = new File(path);
						this.uploadResultBean.filesize = file.length(); // 文件尺寸的保存
					}

					// 结束生成日志
					this.uploadResultBean.endTime = System.currentTimeMillis();

					break;
				} catch (FileNotFoundException e) {
					logger.error("downloadToFile error : " +e.getMessage(), e.fillInStackTrace());

					this.uploadResultBean.code = 495; // FileNotFoundException
					this.uploadResultBean.result = "thumbToFile error : " + e.getMessage();

					// 结束生成日志
					this.uploadResultBean.endTime = System.currentTimeMillis();

					break;
				} catch (HttpException e) {

					logger.error("thumbToFile error : " +e.getMessage(), e.fillInStackTrace());

					this.uploadResultBean.code = 499; // 未知错误
					this.uploadResultBean.result = "thumbToFile error : " + e.getMessage();

					// 结束生成日志
					this.uploadResultBean.endTime = System.currentTimeMillis();
				} catch (RestHttpException e) {

					logger.error("thumbToFile error : " + e.getMessage(), e.fillInStackTrace());

					this.uploadResultBean.code = e.statusCode; // RestHttpException
					// 异常
					this.uploadResultBean.result = e.statusLine;

					// 结束生成日志
					this.uploadResultBean.endTime = System.currentTimeMillis();

					result = e.statusCode;
				} catch (Exception e) {

					logger.error("thumbToFile error : " +e.getMessage(), e.fillInStackTrace());

					this.uploadResultBean.code = 496;
					this.uploadResultBean.result = "thumbToFile error : " + e.getMessage();

					// 结束生成日志
					this.uploadResultBean.endTime = System.currentTimeMillis(); 
				} finally {

					if(this.cancel) {
						break;
					} else if(this.uploadResultBean.code != 200 && this.uploadResultBean.code != 401 && retries != 0){

						if(this.uploadResultBean.code == 400) {
							retries = 0; // 不需要重新尝试
						} else if(this.uploadResultBean.code == 404) {
							retries = 0; // 不需要重新尝试
						} else if(this.uploadResultBean.code == 403) {
							retries = 0; // 不需要重新尝试
						} else if(this.uploadResultBean.code == 495) {	
							retries = 0; // 不需要重新尝试
						} else {
							logger.error("thumbToFile error retry: " + (attempt + 1));
						}
					} 

					// 一定要关闭
					httpHelper.close();

					reportUploadInfo();
				}
			}
		} else {
			logger.error("thumbToFile bad request : params is null");
		}

		return result;
	}

	/**
	 * 删除云端的文件
	 * 
	 * @param deletePath
	 * @throws CfsException
	 */
	public void delete(String deletePath) throws CfsException {

		logger.info("delete " + deletePath);

		// Deletes send no usage report and record nothing in UploadResultBean.
		if (!cancel) {
			String SCHEME = "http";

			// deletePath为相对路径时拼接host
			if(!deletePath.startsWith(SCHEME)) {

				// A relative path is resolved against the dynamic host, as in downloads. If lookup
				// fails, the method returns silently without throwing.
				String host = httpHelper.getHostName("file", bussName, userId);
				if("".equals(host)) {

					logger.error("get host error : file---" + bussName);

					return;
				} else {

					deletePath = host+deletePath;
				}
			}

			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			// The delete is a GET carrying method=delsfile and the token as query parameters.
			params.add(new BasicNameValuePair("method", "delsfile"));
			params.add(new BasicNameValuePair("access_token", accessToken));
			String xml = httpGet(deletePath, params);

			logger.info("deleteFile: " + xml);
		}
	}

	/**
	 * Maps helper failures to CFS exceptions. A transport error becomes CfsHttpException, a bad
	 * URL becomes CfsException, and a server error status becomes CfsKnownException carrying the
	 * response body. The helper is closed on every path.
	 */
	private String httpGet(String deletePath, ArrayList<NameValuePair> params) throws CfsException {

		String response = "";

		try {

			String url = HttpHelper.buildURL(deletePath, params);

			// 增加终端标识
			if ("".equals(tag)) {
				httpHelper.setTag(TAG + "/" + VERSION);
			} else {
				httpHelper.setTag(tag);
			}

			response = httpHelper.doGet(url);

		} catch (HttpException e) {

			logger.error("httpGet error : " + e.getMessage(), e.fillInStackTrace());

			throw new CfsHttpException(e.toString());

		} catch (BadRequestException e) {

			logger.error("httpGet error : " + e.getMessage(), e.fillInStackTrace());

			throw new CfsException("bad request");

		} catch (RestHttpException e) {

			logger.error("httpGet error : " + e.getMessage(), e.fillInStackTrace());

			throw new CfsKnownException(e.responseBody);
		} finally {

			this.httpHelper.close();
		}

		return response;
	}

	/**
	 * The checks run in order: token, then bussName, then membership in BUSSNAMELIST. Only null is
	 * tested, so an empty token passes.
	 */
	private void assertBussnessName() throws CfsException {
		if (accessToken == null) {
			logger.error("no access_token set");
			throw new CfsException("no access_token set");
		}
		if (bussName == null) {
			logger.error("no bussname set");
			throw new CfsException("no bussname set");
		}
		if (!BUSSNAMELIST.contains(bussName)) {
			logger.error("bussname not support : " + bussName);
			throw new CfsException("bussname not support : " + bussName);
		}
	}

	/**
	 * The public form closes the helper itself, unlike the call from uploadFile.
	 */
	public String needupload() throws CfsException {

		return needupload(true);
	}

	public String needupload(boolean isHelperClose) throws CfsException {

		// 秒传参数
		uploadResultBean.rapidFlg = "1";

		String result = null;

		//保存在本地文件里
		if (uploadParamsBean.in_array == null) {

			result = needupload(uploadParamsBean.localPath, uploadParamsBean.params, isHelperClose);
		}
		//保存在字节数组里
		else {

			result = needupload(uploadParamsBean.in_array, uploadParamsBean.params, isHelperClose);
		}

		return result;
	}

	/**
	 * Returns the server's response when it already has matching content, or an empty string on a
	 * 404, meaning a full upload is needed. Any other failure throws after recording its code.
	 */
	private String needupload(String localPath, ArrayList<NameValuePair> params, boolean isHelperClose) throws CfsException {

		String result = "";

		String uri = URI_UPLOAD + bussName;

		// 校验文件路径
		if (localPath == null || localPath.length() <= 0) {

			logger.error("needupload[file] : params[localPath] is empty");
			throw new CfsException("needupload[file] : params[localPath] is empty");
		}

		File file = new File(localPath);
		if (!file.exists()) {

			logger.error("needupload[file] File does not exsit: " + localPath);
			throw new CfsException("needupload[file] File does not exsit: " + localPath);
		} 

		// The reported size comes from the file on disk at this point.
		long fileSize = file.length();
		String fileSizeStr = fileSize + "";
		String fileName = file.getName();

		// fileSize参数
		uploadResultBean.filesize = fileSize;

		// 秒传请求参数
		ArrayList<NameValuePair> mParams = new ArrayList<NameValuePair>();
		// The caller's list is cloned, so the rapidupload method and token added here stay out of
		// uploadParamsBean.params.
		mParams = (ArrayList<NameValuePair>) params.clone();
		mParams.add(new BasicNameValuePair("method", "rapidupload"));
		// 增加access_token
		mParams.add(new BasicNameValuePair("access_token",
				accessToken));

		try {

			String url = "";
			if(!hostbak) {
				url = HttpHelper.buildURL(CFSHOST + uri, mParams);
			} else {
				// 动态获取host
				url = httpHelper.buildURL(uri, mParams, "file", bussName, userId);
			}

			this.uploadResultBean.request = url; // HTTP请求地址的保存

			// 增加终端标识
			if ("".equals(tag)) {
				httpHelper.setTag(TAG + "/" + VERSION);
			} else {
				httpHelper.setTag(tag);
			}

			//计算文件的无损md5
			String corrcectMd5 = getFileCorrectMD5(file);        		
			// The check sends three form fields (size, file name and sampled MD5) and no file
			// body.
			ArrayList<NameValuePair> mMultiParams = new ArrayList<NameValuePair> ();

			mMultiParams.add(new BasicNameValuePair("file_size", fileSizeStr));
			mMultiParams.add(new BasicNameValuePair("file_name", fileName));
			mMultiParams.add(new BasicNameValuePair("file_slice_md5", corrcectMd5));

			// 发送秒传验证请求
			result = httpHelper.doPostMultipart(url, null, mMultiParams);

			// 秒传成功
			this.uploadResultBean.code = 200; // 正常
			// Reaching here means the server answered 2xx, and its body becomes the non-empty
			// result that ends uploadFile early.
			this.uploadResultBean.result = "success";

			// 结束秒传日志
			this.uploadResultBean.endTime = System.currentTimeMillis();

		} catch (IOException e) {

			// An I/O failure during the post. A digest failure arrives as CfsException and is
			// handled below with code 496.
			this.uploadResultBean.code = 497; // IOException
			this.uploadResultBean.result = "needupload[file] error : " + e.getMessage();

			// 结束秒传日志
			this.uploadResultBean.endTime = System.currentTimeMillis();

			logger.error("needupload[file] error : " + e.getMessage(), e.fillInStackTrace());

			throw new CfsException("needupload[file] error : " + e.getMessage(), e.fillInStackTrace());
		} catch (HttpException e) {

			this.uploadResultBean.code = 499; // 未知错误
			this.uploadResultBean.result = "needupload[file] error : " + e.getMessage();

			// 结束秒传日志
			this.uploadResultBean.endTime = System.currentTimeMillis();

			logger.error("needupload[file] error : " + e.getMessage(), e.fillInStackTrace());

			throw new CfsException("needupload[file] error : " + e.getMessage(), e.fillInStackTrace());
		} catch (BadRequestException e) {

			this.uploadResultBean.code = 498; // BadRequestException
			this.uploadResultBean.result = "needupload[file] error : " + e.getMessage();

			// 结束秒传日志
			this.uploadResultBean.endTime = System.currentTimeMillis();

			logger.error("needupload[file] error : " + e.getMessage(), e.fillInStackTrace());

			throw new CfsException("needupload[file] error : " + e.getMessage(), e.fillInStackTrace());
		} catch (RestHttpException e) {

			// 404表示服务器无此文件，需要上传整个文件
			if(404 == e.statusCode) {

				// A 404 leaves code, result and endTime as they were. uploadFile then overwrites
				// rapidFlg and the full upload records its own outcome.
				result = "";

			} else {

				this.uploadResultBean.code = e.statusCode; // RestHttpException
				// 异常
				this.uploadResultBean.result = e.statusLine;

				// 结束秒传日志
				this.uploadResultBean.endTime = System.currentTimeMillis();

				logger.error("needupload[file] error : " + e.getMessage(), e.fillInStackTrace());

				throw new CfsException("needupload[file] error : " + e.getMessage(), e.fillInStackTrace());
			}
		} catch (Exception e) {

			this.uploadResultBean.code = 496;
			this.uploadResultBean.result = "needupload[file] error : " + e.getMessage();

			// 结束秒传日志
			this.uploadResultBean.endTime = System.currentTimeMillis();

			logger.error("needupload[file] error : " + e.getMessage(), e.fillInStackTrace());

			throw new CfsException("needupload[file] error : " + e.getMessage(), e.fillInStackTrace());
		} finally {

			// uploadFile passes false so it can close the helper after deciding between rapid
			// success and full upload.
			if(isHelperClose) {

				httpHelper.close();
			}
		}

		return result;
	}

	/**
	 * Byte-array version of the rapid check, with the same result rules as the file version.
	 */
	private String needupload(byte[] array, ArrayList<NameValuePair> params, boolean isHelperClose) throws CfsException {

		String result = "";

		String uri = URI_UPLOAD + bussName;

		// 校验字节数组
		if (array == null || array.length <= 0) {

			logger.error("needupload[byte] : params[byteArray] is empty");
			throw new CfsException("needupload[byte] : params[byteArray] is empty");
		} 

		int fileSize = array.length;
		String fileSizeStr = fileSize + "";
		// No name is known for raw bytes, so the current time in milliseconds is sent as
		// file_name. This differs from the fileName used by the full upload.
		String fileName = "" + System.currentTimeMillis();

		// fileSize参数
		uploadResultBean.filesize = fileSize;

		// 秒传请求参数
		ArrayList<NameValuePair> mParams = new ArrayList<NameValuePair>();
		// Cloned for the same reason as in the file version: the added pairs must not reach the
		// bean's params.
		mParams = (ArrayList<NameValuePair>) params.clone();
		mParams.add(new BasicNameValuePair("method", "rapidupload"));
		// 增加access_token
		mParams.add(new BasicNameValuePair("access_token",
				accessToken));

		try {

			String url = "";
			if(!hostbak) {
				url = HttpHelper.buildURL(CFSHOST + uri, mParams);
			} else {
				// 动态获取host
				url = httpHelper.buildURL(uri, mParams, "file", bussName, userId);
			}


			this.uploadResultBean.request = url; // HTTP请求地址的保存

			// 增加终端标识
			if ("".equals(tag)) {
				httpHelper.setTag(TAG + "/" + VERSION);
			} else {
				httpHelper.setTag(tag);
			}

			//计算字节数组的无损md5
			String corrcectMd5 = getByteCorrectMD5(array);        		
			ArrayList<NameValuePair> mMultiParams = new ArrayList<NameValuePair> ();

			mMultiParams.add(new BasicNameValuePair("file_size", fileSizeStr));
			mMultiParams.add(new BasicNameValuePair("file_name", fileName));
			mMultiParams.add(new BasicNameValuePair("file_slice_md5", corrcectMd5));

			// 发送秒传验证请求
			result = httpHelper.doPostMultipart(url, null, "", mMultiParams);

			// 秒传成功
			this.uploadResultBean.code = 200; // 正常
			this.uploadResultBean.result = "success";

			// 结束秒传日志
			this.uploadResultBean.endTime = System.currentTimeMillis();
		} catch (HttpException e) {

			this.uploadResultBean.code = 499; // 未知错误
			this.uploadResultBean.result = "needupload[byte] error : " + e.getMessage();

			// 结束秒传日志
			this.uploadResultBean.endTime = System.currentTimeMillis();

			logger.error("needupload[byte] error : " + e.getMessage(), e.fillInStackTrace());

			throw new CfsException("needupload[byte] error : " + e.getMessage(), e.fillInStackTrace());
		} catch (BadRequestException e) {

			this.uploadResultBean.code = 498; // BadRequestException
			this.uploadResultBean.result = "needupload[byte] error : " + e.getMessage();

			// 结束秒传日志
			this.uploadResultBean.endTime = System.currentTimeMillis();

			logger.error("needupload[byte] error : " + e.getMessage(), e.fillInStackTrace());

			throw new CfsException("needupload[byte] error : " + e.getMessage(), e.fillInStackTrace());
		} catch (RestHttpException e) {

			// 404表示服务器无此文件，需要上传整个文件
			if(404 == e.statusCode) {

				// As in the file version, a 404 means the server lacks the content and the caller
				// must upload it in full.
				result = "";

			} else {

				this.uploadResultBean.code = e.statusCode; // RestHttpException
				// 异常
				this.uploadResultBean.result = e.statusLine;

				// 结束秒传日志
				this.uploadResultBean.endTime = System.currentTimeMillis();

				logger.error("needupload[byte] error : " + e.getMessage(), e.fillInStackTrace());

				throw new CfsException("needupload[byte] error : " + e.getMessage(), e.fillInStackTrace());
			}
		} catch (Exception e) {

			this.uploadResultBean.code = 496;
			this.uploadResultBean.result = "needupload[byte] error : " + e.getMessage();

			// 结束秒传日志
			this.uploadResultBean.endTime = System.currentTimeMillis();

			logger.error("needupload[byte] error : " + e.getMessage(), e.fillInStackTrace());

			throw new CfsException("needupload[byte] error : " + e.getMessage(), e.fillInStackTrace());
		} finally {

			if(isHelperClose) {

				httpHelper.close();
			}
		}

		return result;
	}

	/**
	 * 文件的无损摘要生成
	 * 规则：
	 * 1、文件总字节数量不超过60k就全取模式
	 * 
	 * 2、大于60k的文件
	 * （1）开头10k（各取10k，总计40k）
	 * （2）30%处10k
	 * （3）70%处10k
	 * （4）末尾10k
	 *
	 */
	public String getFileCorrectMD5(File file) throws CfsException {

		// The hex digest is built either from the whole file or from four 10240-byte slices,
		// depending on size.
		String md5 = "";

		MessageDigest messageDigest = null;
		RandomAccessFile raf = null;
		try {
			messageDigest = MessageDigest.getInstance("MD5");
			raf = new RandomAccessFile(file, "r");
			long fileLength = raf.length();

			// Only files longer than 61440 bytes are sampled, so each slice fits within the file.
			if (fileLength > MAX_UPLOAD_SLICE_SIZE) { // 大文件通过分片形成文件唯一摘要
				// Slices are placed back to back: start at 0, 30% at 10240, 70% at 20480 and end
				// at 30720. Only this 40960-byte buffer is hashed.
				byte[] buffer = new byte[MAX_SLICE_SIZE];

				//开始位置
				raf.read(buffer, 0, PART_SLICE_SIZE);

				//30%开始的10K
				long offset = (long) Math.floor((double) (3 * fileLength) / 10.0D);
				// Example: for a 100000-byte file, slices start at 0, 30000, 70000 and 89760
				// (100000 − 10240). For 61441 bytes they start at 0, 18432, 43008 and 51201, so
				// the last two overlap.
				raf.seek(offset);
				raf.read(buffer, PART_SLICE_SIZE, PART_SLICE_SIZE);

				//70%开始的10K
				offset = (long) Math.floor((double) (7 * fileLength) / 10.0D);
				raf.seek(offset);
				raf.read(buffer, PART_SLICE_SIZE * 2, PART_SLICE_SIZE);

				//文件末尾10K
				offset = fileLength - PART_SLICE_SIZE;
				raf.seek(offset);
				raf.read(buffer, PART_SLICE_SIZE * 3, PART_SLICE_SIZE);

				// The digest covers only the sampled bytes, so two files that differ only outside
				// the slices get the same value.
				messageDigest.update(buffer);

			} else { // 小文件整体形成文件唯一摘要
				// Small files are read whole in one call. For an empty file nothing is fed to the
				// digest.
				byte[] buffer = new byte[(int)fileLength];

				// 整个文件进行读取
				if (raf.read(buffer, 0, (int) fileLength) > 0) {

					messageDigest.update(buffer);
				}
			} 

			//返回MD5值
			md5 = toHexString(messageDigest.digest());
		} catch (FileNotFoundException e) {
			logger.error("getFileCorrectMD5 Error: " + e.getMessage(), e.fillInStackTrace());
			throw new CfsException("getFileCorrectMD5 Error: " + e.getMessage(), e.fillInStackTrace());
		} catch (IOException e) {
			logger.error("getFileCorrectMD5 Error: " + e.getMessage(), e.fillInStackTrace());
			throw new CfsException("getFileCorrectMD5 Error: " + e.getMessage(), e.fillInStackTrace());
		} catch (NoSuchAlgorithmException e) {
			logger.error("getFileCorrectMD5 Error: " + e.getMessage(), e.fillInStackTrace());
			throw new CfsException("getFileCorrectMD5 Error: " + e.getMessage(), e.fillInStackTrace());
		} finally {
			// The file is closed on every path, and a failure to close is only logged.
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException e) {
					logger.error("getFileCorrectMD5 Error: " + e.getMessage(), e.fillInStackTrace());
				}
			}
		}

		return md5;
	}

	/**
	 * Same sampling rules as getFileCorrectMD5, applied to an in-memory array, so identical bytes
	 * from a file and from an array produce the same value.
	 */
	public String getByteCorrectMD5(byte[] array) throws CfsException {

		String md5 = "";
		MessageDigest messageDigest = null;

		try
		{
			messageDigest = MessageDigest.getInstance("MD5");

			int length = array.length;
			byte[] buffer = null;

			// Example: for a 100000-byte array, slices are copied from 0, 30000, 70000 and 89760
			// into the 40960-byte buffer.
			if (length > MAX_UPLOAD_SLICE_SIZE) { // 大数组通过分片形成唯一摘要
				buffer = new byte[MAX_SLICE_SIZE];

				//30%开始的10K
				int offset = (int) Math.floor((double) (3 * length) / 10.0D);

				//70%开始的10K
				int offset2 = (int) Math.floor((double) (7 * length) / 10.0D);

				//开始位置
				System.arraycopy(array, 0, buffer, 0, PART_SLICE_SIZE);

				//30附近10K
				System.arraycopy(array, offset, buffer, PART_SLICE_SIZE, PART_SLICE_SIZE);

				//70附近10K
				System.arraycopy(array, offset2, buffer, PART_SLICE_SIZE * 2, PART_SLICE_SIZE);

				//末尾10K
				offset = length - PART_SLICE_SIZE;    
				// The last slice always ends exactly at the array's end.
				System.arraycopy(array, offset, buffer, PART_SLICE_SIZE * 3, PART_SLICE_SIZE);

				messageDigest.update(buffer);
			} else { // 小数组整体形成唯一摘要

				// 整个字节数组进行读取
				messageDigest.update(array);
			} 

			//返回MD5值
			md5 = toHexString(messageDigest.digest());
		}
		catch (NoSuchAlgorithmException e) {
			logger.error("getByteCorrectMD5 Error: " + e.getMessage(), e.fillInStackTrace());
			throw new CfsException("getByteCorrectMD5 Error: " + e.getMessage(), e.fillInStackTrace());
		}

		return md5;
	}

	/**
	 * 返回字节流的md5摘要字符串（16进制）
	 * 
	 * @param bt
	 * @return
	 */
	private String toHexString(byte[] bt) {

		// Each byte becomes two uppercase hex characters, high nibble first. For example 0x3C
		// gives "3C", so a 16-byte MD5 becomes 32 characters.
		StringBuilder sb = new StringBuilder(bt.length * 2);

		for (int i = 0; i < bt.length; i++) {
			sb.append(hexChar[(bt[i] & 0xf0) >>> 4]);
			sb.append(hexChar[(bt[i] & 0x0f) >>> 0]);
		}

		return sb.toString();
	}

	/**
	 * 封装秒传相关参数
	 */
	private class UploadParamsBean {

		/**
		 * When false, uploadFile skips needupload and goes straight to the full upload.
		 */
		private boolean rapidFlg = true; // 秒传标识 true 进行秒传: false 不进行秒传

		private ArrayList<NameValuePair> params = null; // 请求参数

		private String localPath = ""; // 文件路径

		/**
		 * When non-null, byte mode is selected everywhere. initUploadFile with a path clears it.
		 */
		private byte[] in_array = null;

		private String fileName = ""; // 文件名

		public boolean isRapidFlg() {
			return rapidFlg;
		}

		public void setRapidFlg(boolean rapidFlg) {
			this.rapidFlg = rapidFlg;
		}

		/**
		 * Reuses and clears the bean's own list rather than keeping the caller's. A null argument
		 * leaves an empty list, which uploadFile rejects.
		 */
		public void setParams(ArrayList<NameValuePair> params) {

			if (this.params == null)
				this.params = new ArrayList<NameValuePair>();
			else
				this.params.clear();
			if (params != null) {
				for (NameValuePair nameValuePair : params) {
					this.params.add(nameValuePair);
				}
			}
		}

		public void setLocalPath(String localPath) {
			this.localPath = localPath;
		}

		public void setIn_array(byte[] in_array) {
			this.in_array = in_array;
		}

		public void setFileName(String fileName) {
			this.fileName = fileName;
		}


	}

	/**
	 * 封装上传结果返回值相关参数
	 */
	private class UploadResultBean {

		/**
		 * 200 means success and 401 an invalid token. 490 marks a cancel, 495 to 499 mark local
		 * failures, and other values are the server's status.
		 */
		public int code = -1; // 上传返回码 200 标识成功

		public long startTime = 0; // 开始时间

		public long endTime = 0; // 上传完成时间

		public long filesize = 0; // 文件大小，单位byte

		public String operateType = ""; // 接口操作类型

		public String rapidFlg = "0"; // 秒传标识 0 未启动秒传: 1 启动秒传

		public String bussName = ""; // 业务名

		public String result = ""; // 返回值信息

		/**
		 * Holds the index of the last attempt, 0 for the first.
		 */
		public int retry = -1; // 重试次数

		/**
		 * Fixed at the default tag. A custom tag is reported separately as ua.
		 */
		public String terminal = TAG + "/" + VERSION; // 协议版本

		public String request = ""; // HTTP请求地址 

		public String ua = ""; // 终端标识

		public String apn = ""; // 网络接入信息

		/**
		 * Builds the report object. The result field is sent under the key "message", and any JSON
		 * failure is logged and yields an empty string.
		 */
		public String toJsonStr() {

			String jsonStr = "";

			JSONObject jsonObject = null;

			try {

				jsonObject = new JSONObject();

				jsonObject.put("code", this.code); // 返回码
				jsonObject.put("startTime", this.startTime); // 开始时间
				jsonObject.put("endTime", this.endTime); // 结束时间
				jsonObject.put("filesize", this.filesize); // 文件大小
				jsonObject.put("operateType", this.operateType); // 操作类型
				jsonObject.put("rapidFlg", this.rapidFlg); // 是否进行了秒传
				jsonObject.put("bussName", this.bussName); // 业务类型(请求方定义)
				jsonObject.put("message", this.result); //  返回值信息
				jsonObject.put("terminal", this.terminal); // 版本号
				jsonObject.put("retry", this.retry); // 重试次数
				jsonObject.put("request", this.request); // HTTP请求地址
				jsonObject.put("ua", this.ua); // 终端标识
				jsonObject.put("apn", this.apn); // 网络接入信息

				// 转成Json字符串
				jsonStr = jsonObject.toString();
			} catch (JSONException e) {

				logger.error("UploadResultBean.toJsonStr JSONException: " + e.getMessage(), e.fillInStackTrace());
			} catch (Exception e) {

				logger.error("UploadResultBean.toJsonStr Exception: " + e.getMessage(), e.fillInStackTrace());
			} 

			return jsonStr;
		}
	}    

	private void reportUploadInfo() {

		// The JSON is built on the caller's thread, so later changes to the shared bean cannot
		// alter this report.
		final String json = this.uploadResultBean.toJsonStr();

		if(json != "") {

			// 日志及上报中隐去access_token
			final String report = json.replaceAll("access_token=[^&\"]*", "access_token=***");
			// Everything after "access_token=" up to the next & or double quote is replaced by
			// ***, so the token is hidden in both the log line and the posted report.
			logger.debug("uploadInfo: " + report);

			// A separate thread with its own helper and no listener keeps reporting from blocking
			// the caller or disturbing the shared helper. Failures are only logged.
			new Thread(){

				public void run() {

					HttpHelper help = new HttpHelper();
					help.setListener(null);
					try
					{
						// Posts the masked JSON as the request body to a fixed report endpoint.
						help.doPostStream("http://sync.cfs-report.example/reportProcesser/fileReportUpload", report);
					} catch (RestHttpException e) {

						logger.error("reportUploadInfo Error: " + e.statusLine, e.fillInStackTrace());
					} catch (HttpException e) {

						logger.error("reportUploadInfo Error: " + e.getMessage(), e.fillInStackTrace());
					} catch (UnsupportedEncodingException e) {

						logger.error("reportUploadInfo Error: " + e.getMessage(), e.fillInStackTrace());
					} catch (Exception e) {

						logger.error("reportUploadInfo Error: " + e.getMessage(), e.fillInStackTrace());
					} finally {
						// The report helper is closed whether or not the post succeeds.
						help.close();
					}
				}
			}.start();
		}
	}
}
