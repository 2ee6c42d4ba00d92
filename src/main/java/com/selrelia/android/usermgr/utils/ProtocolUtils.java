package com.selrelia.android.usermgr.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;

import com.selrelia.android.usermgr.protocol.Header;
import com.selrelia.android.usermgr.protocol.MessageEx;
import com.zenlalio.android.antitheft.deamon.device.DeviceInfoImpl;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Builds the request header and the encoded request text of the user-centre protocol.
 */
public class ProtocolUtils {
	public static final String PROTOCOL_VERSION = "1.0";
	/** PacketType of a request. */
	public static final String PACKET_REQUEST = "0";

	/**
	 * A header filled with this device's values; each map entry (key = header element name, such
	 * as "ProtocolCode" or "Session") sets that element.
	 */
	public static Header getHeader(Context context, Map<String, Object> map) {
		Header header = new Header();
		header.mProtocolVersion = PROTOCOL_VERSION;
		header.mOSVersion = Build.VERSION.RELEASE;
		header.mDeviceId = getDeviceId(context);
		header.mPacketType = PACKET_REQUEST;
		header.mDeviceType = Build.MODEL;
		header.mDeviceName = Build.DEVICE;
		header.mClientLan = java.util.Locale.getDefault().toString();
		header.mAppVersion = getAppVersion(context);
		if (map != null) {
			for (Map.Entry<String, Object> e : map.entrySet()) {
				try {
					Field f = Header.class.getField("m" + e.getKey());
					f.set(header, e.getValue() == null ? null : String.valueOf(e.getValue()));
				} catch (NoSuchFieldException ex) {
					LogUtils.e("ProtocolUtils", "no header element " + e.getKey());
				} catch (IllegalAccessException ex) {
					// public fields only
				}
			}
		}
		return header;
	}

	/** The request text (Base64 of gzipped XML) of a bean whose header is set. */
	public static String getMessage(Context context, MessageEx bean) {
		return bean.getMessage(0);
	}

	/** The kept IMEI, else the phone's IMEIs as the find-phone joins them, else the Android id. */
	public static String getDeviceId(Context context) {
		String id = SharedPreferencesUtils.getExtend1(context);
		if (id == null || id.length() == 0) {
			id = new DeviceInfoImpl(context).getImeiFromeUserMgr();
		}
		if (id == null || id.length() == 0) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return id == null ? "" : id;
	}

	private static String getAppVersion(Context context) {
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return pi.versionName;
		} catch (Exception e) {
			return "";
		}
	}
}
