/*
 * Records one user action as an XML <action> element built from the caller's map, the installed
 * version of the named package, the active network's name and the client version. When the network
 * is disabled, the element is appended as one line to a local log file. When it is enabled, any
 * queued lines are appended after it, the whole batch is wrapped in <selrelia>, encoded and sent.
 * The log file is deleted once a non-null response comes back.
 */
package com.miraro.sdk.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.miraro.logger.Logger;
import com.miraro.utils.AssetsUtil;
import com.miraro.utils.NetworkInfoManager;
import com.miraro.utils.StringUtils;
import com.miraro.utils.SystemUtils;

import download.exceptions.NFSException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * 
 * @Description: 上报用户行为操作
 *
 */
public final class ReportActionOperate extends INetOperate {

	/**
	 * Appended to SERVER_URL in operate to form the address passed to getResponse.
	 */
	public static String SUB_URL = "clientStateAction?p=";
	public static String SERVER_URL = AssetsUtil.getString("UPDATE_URL", "http://upgrade.vendor.example/AppUpdateServer/");

	/**
	 * Keeps the context that operate uses for package, connectivity and header lookups, then runs
	 * the inherited initNetFramework.
	 */
	public ReportActionOperate(Context context) {
		mContext = context;
		initNetFramework();
	}

	@Override
	public void operate(Object object, UpgradeCallback upgradecallback) {
		// The header is encoded once and sent with the upload; the codes passed to getHeaderStr
		// are used as they stand.
		String headStr = StringUtils.enCode(SystemUtils.getHeaderStr(mContext, "0701", "0005", "", ""));

		// The argument must be a HashMap<String, String>, or the cast throws ClassCastException.
		// Keys PN, DIS, K, V and D are read; a missing key is appended as the text "null".
		HashMap<String, String> tempInfo = (HashMap<String, String>) object;
		HashMap<String, String> actionInfo = new HashMap<String, String>(tempInfo);
		String packName = actionInfo.get("PN");
		String srcVer = "";
		// If the package is not installed, srcVer stays empty and the record is still built.
		try {
			PackageInfo packageInfos = mContext.getPackageManager().getPackageInfo(packName,
					PackageManager.GET_ACTIVITIES);
			srcVer = packageInfos.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Logger.info("ReportActionOperate operate()-->NameNotFoundException: " + e.getMessage());
		}
		// 网络类型
		String apnName = "";
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();

		// With no active network apnName stays empty; otherwise the extra info is used, falling
		// back to the type name when that is empty.
		if (ni != null) {
			apnName = ni.getExtraInfo();
			if (TextUtils.isEmpty(apnName)) {
				apnName = ni.getTypeName();
			}
		}
		String clver = SystemUtils.getSoftwareVer(mContext);
		// Example: PN "com.a", DIS "2", K "open", V "1" and D "x" give name="com.a" disver="2"
		// key="open" value="1" des="x", with srcver, network and clver filled in from the lookups
		// above.
		StringBuffer sb = new StringBuffer();
		sb.append("<action ");
		sb.append("name=" + "\"" + packName + "\"");
		sb.append(" srcver=" + "\"" + srcVer + "\"");
		sb.append(" disver=" + "\"" + actionInfo.get("DIS") + "\"");
		sb.append(" key=" + "\"" + actionInfo.get("K") + "\"");
		sb.append(" value=" + "\"" + actionInfo.get("V") + "\"");
		sb.append(" network=" + "\"" + apnName + "\"");
		sb.append(" clver=" + "\"" + clver + "\"");
		sb.append(" des=" + "\"" + actionInfo.get("D") + "\"" + ">");
		sb.append("</action>");

		// 存储位置
		File file = new File("/mnt/sdcard/android/.log/actionInfo.dll");
		// Without external storage, the same relative log path is used under the internal storage
		// root.
		if (!SystemUtils.isSDExist()) {
			// 无SD卡时使用内置存储
			file = new File("/udisk/android/.log/actionInfo.dll");
		}
		// 网络不通本地输出
		if (!NetworkInfoManager.getInstance(mContext).isNetworkEnabled()) {
			// 日志文件不存在
			if (!file.exists()) {
				// 目录不存在
				new File(file.getParent()).mkdirs();
				// If createNewFile fails, the error is only logged, and the append below may still
				// throw.
				try {
					// 文件不存在
					file.createNewFile();
				} catch (IOException e) {
					Logger.info("ReportActionOperate operate()-->IOException: " + e.getMessage());
				}
			}
			FileOutputStream fos = null;
			try {
				// Opens in append mode. Each record is written as one line ending in a newline, so
				// the upload branch can read records back one line at a time.
				fos = new FileOutputStream(file, true);
				byte[] content = sb.toString().getBytes();
				fos.write(content);
				fos.write("\n".getBytes());
				// Returns after a successful write. On IOException the record is dropped, and the
				// method ends after the finally block.
				return;
			} catch (IOException e) {
				// 写入失败时放弃本条记录
			} finally {
				try {
					if (fos != null) {
						fos.close();
						fos = null;
					}
				} catch (IOException e) {
					Logger.info("ReportActionOperate operate()-->IOException: " + e.getMessage());
				}
			}

		} else {
			// 存在日志则添加
			if (file.exists()) {
				InputStreamReader isr = null;
				BufferedReader bre = null;
				try {
					// Queued lines are appended straight after the new element, and empty lines
					// are skipped. For example, a file holding lines A and B gives the new element
					// followed by A and B.
					isr = new InputStreamReader(new FileInputStream(file), "utf-8");
					bre = new BufferedReader(isr);
					String linecontent = bre.readLine();
					while (linecontent != null) {
						if (!TextUtils.isEmpty(linecontent)) {
							sb.append(linecontent);
						}
						linecontent = bre.readLine();
					}
				} catch (IOException e) {
					// 读取失败时仅上报已读取的内容
				} finally {
					try {
						if (isr != null) {
							isr.close();
							isr = null;
						}
					} catch (IOException e) {
						Logger.info("ReportActionOperate operate()-->IOException: " + e.getMessage());
					}
				}
			}
			// 用户行为日志请求上传
			StringBuffer requestXml = new StringBuffer();
			// The current element and all queued elements share one <selrelia> root before
			// encoding.
			requestXml.append("<selrelia>");
			requestXml.append(sb.toString());
			requestXml.append("</selrelia>");
			String requestText = StringUtils.enCode(requestXml.toString());
			try {
				// The log file is removed only when a response object is returned. On a null
				// response or a caught exception, the queued lines stay in the file for the next
				// upload.
				Object response = getResponse(SERVER_URL + SUB_URL, headStr, requestText);
				if (response != null) {
					file.delete();
				}
			} catch (NFSException e) {
				Logger.info("ReportActionOperate operate()-->NFSException: " + e.getMessage());
			} catch (UpgradeException e) {
				Logger.info("ReportActionOperate operate()-->UpgradeException: " + e.getMessage());
			}
		}
	}
}
