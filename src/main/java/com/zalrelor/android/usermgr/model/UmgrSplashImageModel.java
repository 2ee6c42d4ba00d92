/*
 * Picks the splash picture: a downloaded image cached in one file while the current time lies
 * inside a start/end window kept in shared preferences, otherwise a bundled drawable. Choosing the
 * drawable also starts a background request for new image data. That request sends app and device
 * details as a gzip-compressed, Base64, URL-encoded query and parses a JSON reply. It downloads
 * the image to the same cache path and stores the window only after a successful download, so the
 * cached image shows on later calls. The cache path and the two preference keys are the state
 * shared between display and refresh.
 */
package com.zalrelor.android.usermgr.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.android.coolwind.R;
import com.zalrelor.android.pil.impl.ApkInfoImpl;
import com.zalrelor.android.pil.impl.DeviceInfoImpl;
import com.zalrelor.android.pil.impl.NetworkInfoImpl;
import com.zalrelor.android.sync.http.HttpFileResponse;
import com.zalrelor.android.network.http.HttpFileTransport;
import com.zalrelor.android.network.http.HttpTransport;
import com.zalrelor.android.sync.provider.preferences.UserInfoPreferences;
import com.zalrelor.android.sync.util.BitmapUtil;
import com.zalrelor.android.common.utils.CDataDefine;
import com.zalrelor.android.sync.util.FileUtil;
import com.zalrelor.android.sync.util.GZipUtil;
import com.zalrelor.android.sync.util.UrlEncoder;
import com.gallavio.util.Base64;
import com.gallavio.util.Log;

import java.io.File;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONObject;

public class UmgrSplashImageModel {

	private final String TAG = "UmgrSplashImageModel";
	private final String URL = "http://weather.vendor.example/1010/3.0/?p=";
	private final String PRE_APPLICATION_INFO = "pre_application_info";
	/**
	 * Start and end of the display window in epoch milliseconds, written by requestServer and read
	 * by isExpired.
	 */
	private final String KEY_SPLASH_IMAGE_ST = "key_splash_image_st";
	private final String KEY_SPLASH_IMAGE_ET = "key_splash_image_et";

	private final int DEFAULT_IMAGE = 1; // 默认图
	private final int DOWNLOAD_IMAGE = 2; // 下载图
	private Context mContext;
	private String mPath;

	public UmgrSplashImageModel(Context context) {
		mContext = context;
		// Each download overwrites this one file, which is also hashed and sent as ImgId.
		mPath = CDataDefine.getExternalImageCacheDir(mContext)
				+ System.getProperty("file.separator") + "splash" + ".bak";
	}

	/**
	 * Reads the bitmap on the caller's thread and always reports code -1; obj is a SoftReference
	 * to the bitmap or the drawable resource id. The density float is truncated to an int, so 1.5
	 * becomes 1.
	 */
	public void getSplashImage(OnGetSplashImageListener listener, float density) {

		int result = -1;
		Bitmap bitmap = null;
		try {
			int imageState = showWitchImage();
			if (imageState == DOWNLOAD_IMAGE) {
				bitmap = BitmapUtil.readBitMapfromPath(mContext, mPath,
						(int) density);
			} else {
				// 耗时操作，新开线程去处理
				requestServerAsync();
			}
		} catch (Throwable t) {
			Log.error(TAG, "getSplashImage error!", t);
		} finally {
			// 避免空指针的处理
			if (bitmap == null) {
				if (listener != null) {
					listener.onResult(result,
							R.drawable.splash_bg_selector);
				}
			} else {
				if (listener != null) {
					listener.onResult(result,
							new SoftReference<Bitmap>(bitmap));
				}
			}
		}
	}

	private int showWitchImage() {

		int flag = DEFAULT_IMAGE;
		if (isExpired()) {
			Log.info(TAG, "time expired, so show default image!");
		} else {// 此时间段应该显示服务器端下载的图片，如果图片本地没能存上，依旧显示默认图片
			File file = new File(mPath);

			// An empty or missing file inside a valid window still falls back to the default
			// image.
			if (file == null || !file.exists() || file.length() == 0) {
				Log.info(TAG,
						"time not expired, but file not exist!, so show default image!");
			} else {
				flag = DOWNLOAD_IMAGE;
			}
		}
		return flag;
	}

	private boolean isExpired() {
		SharedPreferences preferences = mContext.getSharedPreferences(
				PRE_APPLICATION_INFO, Context.MODE_PRIVATE);

		// With nothing stored both bounds are 0: now >= 0 holds but now <= 0 fails, so it counts
		// as expired. Both bounds are inclusive.
		long st = preferences.getLong(KEY_SPLASH_IMAGE_ST, 0);
		long et = preferences.getLong(KEY_SPLASH_IMAGE_ET, 0);
		long nowTime = System.currentTimeMillis();

		if (nowTime >= st && nowTime <= et) {
			return false;
		}
		return true;
	}

	/**
	 * 开启子线程，向服务器请求图片资源
	 */
	public void requestServerAsync() {
		// Each call starts a new unmanaged thread, and the result code of requestServer is
		// dropped.
		new Thread(new Runnable() {
			@Override
			public void run() {
				requestServer();
			}
		}).start();
	}

	/**
	 * 向服务器请求图片资源，并更新SharedPreferences内的值
	 * 
	 * @return
	 */
	private int requestServer() {
		// Returns -1 on a post failure or a non-"0" rtnCode, -2 on an empty url, else the HTTP
		// status of the download.
		int ret = -1;
		String url = formatUrl();

		HttpTransport ht = new HttpTransport(mContext,
				UmgrSplashImageModel.class);
		String content;
		try {
			ht.setIsContentGzip(false);
			content = ht.post(TAG, url, CDataDefine.getInstance()
					.getHostValueFromKey("weather",
							CDataDefine.getInstance().getSynchostTypeIndex(),
							"weather.vendor.example"), "weather");
		} catch (Exception e) {
			Log.error(TAG, "UmgrSplashImageModel failed, ", e);
			return ret;
		}

		// On parse failure the map is empty or partial, so a missing rtnCode makes the equals
		// check fail and -1 is returned.
		HashMap<String, String> contentInfo = parseContent(content);

		if ("0".equals(contentInfo.get("rtnCode"))) {
			String download = contentInfo.get("url");
			// 暂时不判断id的问题

			if (download == null || download.equals("")) {
				Log.error(TAG, "downurl is empty!");
				return -2;
			}

			// 开始下载图片资源
			HttpFileTransport hf = new HttpFileTransport();
			// Writes straight into the cache path used by getSplashImage.
			HttpFileResponse hfr = hf.downloadFile(mContext, mPath, download);

			if (hfr.retCode != HttpURLConnection.HTTP_OK) {
				ret = hfr.retCode;
				Log.error(TAG,
						"HttpFileTransport download error retCode is: "
								+ hfr.retCode);
			} else {
				ret = HttpURLConnection.HTTP_OK;
				String st = contentInfo.get("st");
				String et = contentInfo.get("et");

				// Missing or bad times become 0; an end time of 0 makes isExpired report true, so
				// the new image never shows.
				long lSt = StringTimeToLong(st);
				long lEt = StringTimeToLong(et);

				// 将数据写入SharedPreferences
				SharedPreferences preferences = mContext
						.getSharedPreferences(PRE_APPLICATION_INFO,
								Context.MODE_PRIVATE);
				SharedPreferences.Editor preferEditor = preferences.edit();
				preferEditor.putLong(KEY_SPLASH_IMAGE_ST, lSt);
				preferEditor.putLong(KEY_SPLASH_IMAGE_ET, lEt);
				// commit writes synchronously, which is acceptable on this worker thread.
				preferEditor.commit();
			}
		}

		return ret;
	}

	/**
	 * String类型转换成long
	 * 
	 * @param time
	 * @return
	 */
	private long StringTimeToLong(String time) {
		// Null or empty input returns 0 without parsing.
		long value = 0;
		if (time == null || time.equals("")) {
			return value;
		}
		try {
			// "123" gives 123; "12.5" throws NumberFormatException, which is swallowed and leaves
			// 0.
			value = Long.valueOf(time);
		} catch (Exception e) {
		}
		return value;
	}

	/**
	 * 格式化url链接
	 * 
	 * @return
	 */
	private String formatUrl() {

		// The hash of the cached file is sent as ImgId.
		String md5 = FileUtil.getFileMD5(mPath);

		ApkInfoImpl apkInfoImpl = new ApkInfoImpl(mContext);
		DeviceInfoImpl deviceInfoImpl = new DeviceInfoImpl(mContext);
		NetworkInfoImpl networkInfoImpl = new NetworkInfoImpl(mContext);

		UserInfoPreferences preferences = null;
		preferences = new UserInfoPreferences(mContext, "userinfo");

		// 唯一标识一个用户
		String uid = preferences.getString("serverId", "");
		if (uid == null || "".equals(uid)) {
			uid = deviceInfoImpl.getDeviceId(); // 未登陆，则取设备id
		}

		StringBuilder sb = new StringBuilder();
		sb.append("ClientVer=")
				.append(convertNullToEmpty(apkInfoImpl.getAppVersion()))
				.append("&").append("Uid=").append(convertNullToEmpty(uid))
				.append("&").append("Brand=")
				.append(deviceInfoImpl.getDeviceModel()).append("&")
				.append("DevName=")
				.append(convertNullToEmpty(deviceInfoImpl.getDeviceName()))
				.append("&").append("DevNo=")
				.append(convertNullToEmpty(deviceInfoImpl.getDeviceId()))
				.append("&").append("OSVer=")
				.append(convertNullToEmpty(deviceInfoImpl.getOSVersion()))
				.append("&").append("SoftVer=")
				.append(convertNullToEmpty(deviceInfoImpl.getSystemVersion()))
				.append("&").append("NetType=")
				.append(convertNullToEmpty(networkInfoImpl.getNetworkAccess()))
				.append("&").append("Operator=")
				.append(convertNullToEmpty(networkInfoImpl.getNetworkAccess()))
				.append("&")
				.append("IsAll=")
				.append("0")
				.append("&")
				// 返回城市大数据的标记，没用，取0
				.append("ProcCode=")
				.append("2010")
				.append("&")
				// 欢迎图加载
				.append("Lan=")
				.append("CH")
				.append("&")
				.append("Reso=")
				.append("720,1280")
				.append("&").append("ImgId=")
				.append(convertNullToEmpty(md5)).append("&")
				.append("AppType=").append("2");

		// ajust gzip and base64 in encode.
		String encodeurl = null;
		try {

			// The query is gzip-compressed, then Base64-encoded, then URL-encoded so it can sit in
			// one query parameter; getBytes uses the platform default charset.
			byte[] base64 = Base64.encode(GZipUtil.compress(sb.toString()
					.getBytes()));

			encodeurl = UrlEncoder.encode(new String(base64), "UTF-8");
		} catch (Exception e1) {
			Log.error(TAG, "ENCODE ERROR !", e1);
		}
		return URL + encodeurl;
	}

	/**
	 * 解析json内容
	 * 
	 * @param content
	 * @return
	 */
	private HashMap<String, String> parseContent(String content) {
		HashMap<String, String> maps = new HashMap<String, String>();
		try {
			// getString throws when a key is absent, so the keys after it are skipped while the
			// ones before it stay in the map.
			JSONObject jo = new JSONObject(content);
			maps.put("rtnCode", exceptNull(jo.getString("rtnCode")));
			maps.put("rtnMsg", exceptNull(jo.getString("rtnMsg")));
			maps.put("serverDate", exceptNull(jo.getString("serverDate")));
			maps.put("url", exceptNull(jo.getString("url")));
			maps.put("id", exceptNull(jo.getString("id")));
			maps.put("st", exceptNull(jo.getString("st")));
			maps.put("et", exceptNull(jo.getString("et")));
		} catch (Exception e) {
			Log.error(TAG, "Exception content is : " + content, e);
		}

		return maps;
	}

	private String exceptNull(String param) {
		return param == null ? "" : param;
	}

	private String convertNullToEmpty(String param) {
		return param == null ? "" : param;
	}

	/**
	 * SplashImage的回调接口
	 */
	public interface OnGetSplashImageListener {
		/**
		 * 如果为失败，则obj为资源型，反之软引用对象
		 * 
		 * @param code
		 * @param obj
		 */
		public void onResult(int code, Object obj);
	}
}
