/*
 * Builds the shared device and app section of an analytics record: "common:" followed by a JSON
 * object holding the app version, system, software and hardware versions, model, device id, brand,
 * carrier and network type. Each successful build also stores the carrier and network values in
 * the "userconfig" preferences as a side effect.
 */
package com.zalrelor.android.sync.analytic.biz;

import android.content.Context;

import com.zalrelor.android.pil.impl.ApkInfoImpl;
import com.zalrelor.android.pil.impl.DeviceInfoImpl;
import com.zalrelor.android.pil.impl.NetworkInfoImpl;
import com.zalrelor.android.sync.provider.preferences.UserConfigurePreferences;
import com.gallavio.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonInfo implements Iinfo {
	private Context mContext;
	private static final String TAG = "OperationCommon";

	public CommonInfo(Context context) {
		mContext = context;
	}

	@Override
	public String getInfo() {
		String info = "";

		// Nothing can be queried without a context, so the empty string is returned.
		if (mContext == null) {
			return info;
		}

		JSONObject json = new JSONObject();
		ApkInfoImpl apkInfoImpl = new ApkInfoImpl(mContext);
		DeviceInfoImpl deviceInfoImpl = new DeviceInfoImpl(mContext);
		NetworkInfoImpl networkInfoImpl = new NetworkInfoImpl(mContext);

		try {
			json.put("appv", apkInfoImpl.getAppVersion()); // 应用版本
			json.put("sysv", deviceInfoImpl.getSystemVersion()); // 操作系统版本号
			json.put("swv", deviceInfoImpl.getDeviceSoftVersion()); // 手机软件版本号
			json.put("hwv", deviceInfoImpl.getDeviceHardwareVersion()); // 手机硬件版本号
			json.put("fm", deviceInfoImpl.getDeviceModel()); // 机型
			json.put("dv", deviceInfoImpl.getDeviceId()); // 设备ID
			json.put("m", deviceInfoImpl.getDeviceFactoryName()); // 品牌
			json.put("isp", networkInfoImpl.getIsp()); // 运营商信息
			json.put("net", networkInfoImpl.getNetworkAccess()); // 网络信息
			// Runs only after every put succeeds; a JSONException skips it and returns an empty
			// string instead of the common section.
			savePartData();
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}

		info = "common:" + json.toString();
		return info;
	}

	/**
	 * Creates its own NetworkInfoImpl, so the stored carrier and network come from a second query
	 * rather than the values just put in the JSON. If the preferences cannot be opened, it logs
	 * the error and stores nothing.
	 */
	private void savePartData() {
		UserConfigurePreferences userConfigurePreferences;
		try {
			userConfigurePreferences = new UserConfigurePreferences(mContext,
					"userconfig");
		} catch (IllegalArgumentException e) {
			Log.error(TAG, "savePartData:", e);
			return;
		}

		NetworkInfoImpl networkInfoImpl = new NetworkInfoImpl(mContext);
		userConfigurePreferences.putString("isp", networkInfoImpl.getIsp());
		userConfigurePreferences.putString("net",
				networkInfoImpl.getNetworkAccess());
	}
}
