/*
 * Answers DeviceInfo queries from android.os.Build, TelephonyManager, StatFs, ActivityManager and
 * Locale, and through reflection into vendor classes. It also adds CPU and memory helpers that
 * scale work sizes. Several getters substitute a fixed fallback string when the Build field is
 * null or empty. Both identifier methods first try the dual-slot lookup through
 * FindphoneClassProxyUtil and fall back to TelephonyManager on any Throwable. Vendor checks
 * combine Build.MANUFACTURER and BRAND comparisons with Class.forName probes, and
 * isNativePlatformPhone decides how getCurrentCardNum counts SIMs. CPU usage needs two
 * getcurrentCpuInfo() snapshots taken apart in time and passed to the two-argument overload;
 * getCurrentSleepTime turns that percentage into a delay.
 */
package com.zenlalio.android.antitheft.deamon.device;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zenlalio.android.antitheft.deamon.util.FindphoneClassProxyUtil;
import com.zalrelor.android.common.utils.YLClassProxyUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceInfoImpl implements DeviceInfo {
	private static final  String STRING_ANDROID = "Android ";
	private static final  String STRING_FENGGE = "-";
	/**
	 * Fifteen-zero placeholder for an identifier slot that came back empty; isAllZero treats it as
	 * absent.
	 */
	private static final  String STRING_DEFAULT_SN = "000000000000000";
	private static final  String DOUBLE_QUOTATION = "";
	private static final String TAG_YULONG = "yulong";
	private static final String TAG_COOLPAD = "coolpad";
	/**
	 * Only whether these classes load matters; isNativePlatformPhone never calls into them.
	 */
	private static final String CP_PHONE_MODE_MANAGER      = "com.zenlalio.android.internal.telephony.PhoneModeManager";
	private static final String CP_TELEPHONY_MANAGER       = "com.zenlalio.android.telephony.CPTelephonyManager";	
	private Context mContext;
	
	/**
	 * Cumulative counters from the aggregate line of /proc/stat, in column order. Only the
	 * difference between two snapshots is meaningful.
	 */
	public static class CpuInfo {
		long user;
		long nice;
		long system;
		long idle;
		long iowait;
		long irq;
		long softirq;
		long stealstolen;
		long guest;
	}
	
	public DeviceInfoImpl(Context context) {
		this.mContext = context;
	}

	@Override
	public String getDeviceFactoryName() {
		String factoryName = Build.MANUFACTURER;
		if (factoryName == null || factoryName.equals(DOUBLE_QUOTATION)) {
			factoryName = "unkown";
		}
		return factoryName;
	}

	@Override
	public String getDeviceId() {
		// Returns "slot1-slot2" with an empty slot replaced by the placeholder, and null when both
		// slots are all zeros. If the proxy throws, it uses the single TelephonyManager id
		// followed by the placeholder. In that case it returns null if the id is empty, all zeros
		// or denied by a SecurityException.
		String deviceNo = null;
		try {
			String imei1 = FindphoneClassProxyUtil
					.CPTelephonyManager_getDualDeviceId(mContext, 1);
			String imei2 = FindphoneClassProxyUtil
					.CPTelephonyManager_getDualDeviceId(mContext, 2);
			if (TextUtils.isEmpty(imei1)) {
				imei1 = STRING_DEFAULT_SN;
			}
			if (TextUtils.isEmpty(imei2)) {
				imei2 = STRING_DEFAULT_SN;
			}
			// Keeps the pair when at least one slot is non-zero; for example,
			// "123-000000000000000" survives.
			if (!isAllZero(imei1) || !isAllZero(imei2)) {
				deviceNo = imei1 + STRING_FENGGE + imei2;
			}
		} catch (Throwable t) {
			TelephonyManager telMgr = (TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = null;
			try {
				imei = telMgr.getDeviceId();
			} catch (SecurityException e) {
				e.printStackTrace();
			}
			if (!TextUtils.isEmpty(imei)) {
				if (!isAllZero(imei)) {
					deviceNo = imei + STRING_FENGGE + STRING_DEFAULT_SN;
				}
			}
		}
		return deviceNo;
	}

	@Override
	public String getDeviceModel() {
		String deviceModel = Build.MODEL;
		if (deviceModel == null || deviceModel.equals(DOUBLE_QUOTATION)) {
			deviceModel = "unkown";
		}
		return deviceModel;
	}
	
	@Override
	public String getDeviceHardwareVersion() {
		String deviceHardware = Build.HARDWARE;
		if (deviceHardware == null || deviceHardware.equals(DOUBLE_QUOTATION)) {
			deviceHardware = "unkown";
		}
		return deviceHardware;
	}
	
	@Override
	public String getDeviceSoftVersion() {
		String deviceSoft = Build.DISPLAY;
		if (deviceSoft == null || deviceSoft.equals(DOUBLE_QUOTATION)) {
			deviceSoft = "unkown";
		}
		return deviceSoft;
	}

	@Override
	public String getSystemVersion() {
		return STRING_ANDROID + Build.VERSION.RELEASE;
	}

	@Override
	public long getSDAvailableBlocks() {
		long availableBlocks = 0;
		try {
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())) {
				File pathFile = Environment.getExternalStorageDirectory();
				StatFs stat = new StatFs(pathFile.getPath());
				// The cast widens before multiplying. For example, 1,000,000 blocks × 4096 bytes =
				// 4,096,000,000, which exceeds int range. The result is in bytes, or 0 when
				// storage is unmounted or any exception occurs.
				availableBlocks = (long) stat.getAvailableBlocks()
						* stat.getBlockSize();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return availableBlocks;
	}

	@Override
	public boolean isNativePlatformPhone() {
		Class clazzPmm = null;
		Class clazzPhone = null;
		// A missing or unlinkable class is swallowed and only leaves the reference null.
		try {
			clazzPmm = Class.forName(CP_PHONE_MODE_MANAGER);
		} catch (LinkageError e) {
		} catch (ClassNotFoundException e) {
		}
		try {
			clazzPhone = Class.forName(CP_TELEPHONY_MANAGER);
		} catch (LinkageError e) {
		} catch (ClassNotFoundException e) {
		}

		// True only when the manufacturer matches either constant, both classes loaded, and the
		// exterior-cooperation flag is false.
		if ((!Build.MANUFACTURER.equalsIgnoreCase(TAG_YULONG) && (!Build.MANUFACTURER
				.equalsIgnoreCase(TAG_COOLPAD)))
				|| clazzPmm == null
				|| clazzPhone == null
				|| isExteriorCooperationTextProduct()) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Stricter than isYulongPhone: the manufacturer must match TAG_YULONG and the brand must match
	 * TAG_COOLPAD.
	 */
	public boolean isYulong() {
		if (Build.MANUFACTURER.equalsIgnoreCase(TAG_YULONG)
				&& Build.BRAND.equalsIgnoreCase(TAG_COOLPAD)) {
			return true;
		}
		return false;
	}
	
	@Override
	public boolean isYulongPhone() {
		// The manufacturer may match either constant, but the brand must match TAG_COOLPAD.
		return ((Build.MANUFACTURER.equalsIgnoreCase(TAG_YULONG) || Build.MANUFACTURER
				.equalsIgnoreCase(TAG_COOLPAD)) && Build.BRAND
				.equalsIgnoreCase(TAG_COOLPAD));
	}
	
	public  boolean isExteriorCooperationTextProduct() {
		// Reads the "ex_coop_product" flag through a static getBooleanValue(String) found by
		// reflection. It returns false on non-matching phones, on any caught reflective failure,
		// or when the value is null.
		Boolean need_exterior_cooperation = false;
		Object value = null;
		boolean isCalledSuccess = false;

		if (isYulongPhone()) {
			try {
				String methodName = "getBooleanValue";
				Class clazz = Class
						.forName("com.zenlalio.android.feature.FeatureConfig");
				Method method = clazz.getMethod(methodName, String.class);
				value = method.invoke(clazz, new String("ex_coop_product"));
				isCalledSuccess = true;
			} catch (LinkageError e) {
			} catch (ClassNotFoundException e) {
			} catch (NoSuchMethodException e1) {
			} catch (IllegalArgumentException e1) {
			} catch (IllegalAccessException e1) {
			} catch (InvocationTargetException e1) {
			}
		}
		if (!isCalledSuccess || value == null) {
			return need_exterior_cooperation;
		}
		need_exterior_cooperation = (Boolean) value;
		return need_exterior_cooperation;
	}
	
	@Override
	public String isSupportmultiple_birthday() {
		Object value = null;
		// Returns the feature value cast to String, or "0" on other phones or when the value is
		// null.
		if (isYulongPhone()) {
			value = YLClassProxyUtil
					.FeatureConfig_getValue("contacts_multiple_birthday");
			if (value != null) {
				return (String) value;
			}
		}
		return "0";
	}
	
	private static String getDeviceNo(Context context) {
		String deviceNo = null;
		TelephonyManager telMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Appends the placeholder as the second half; if getDeviceId throws, or the result is null
		// or empty, it returns "unkown".
		try {
			deviceNo = telMgr.getDeviceId() + STRING_FENGGE
					+ STRING_DEFAULT_SN;
		} catch (Exception e) {
			deviceNo = "unkown";
			e.printStackTrace();
		}
		if (deviceNo == null || deviceNo.equals(DOUBLE_QUOTATION)) {
			deviceNo = "unkown";
		}
		return deviceNo;
	}
	
	
	/**
	 * True only for input made entirely of '0' characters: "000" gives true, "0a0" gives false,
	 * and null gives false.
	 */
	private static boolean isAllZero(String imei) {
		boolean isAllZero = false;
		if (imei == null) {
			return isAllZero;
		}
		String regex = "^(0)+$";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(imei);
		isAllZero = matcher.find();
		return isAllZero;
	}

	// Reads the aggregate cpu counters from the first line of /proc/stat
	public DeviceInfoImpl.CpuInfo getcurrentCpuInfo() {
		// If the file cannot be read, the counters stay 0, so two failed snapshots give a total
		// delta of 0 and a usage of 0.
		CpuInfo cpuinfo = new CpuInfo();
		try {
			FileReader fr = new FileReader("/proc/stat");
			BufferedReader br = new BufferedReader(fr, 8192);

			String line = br.readLine();
			// The first line begins with the "cpu" label, so index 0 is skipped and indexes 1 to 9
			// map to the nine counters.
			String[] cpuinfoarr = line.split("\\s+");
			cpuinfo.user = Long.valueOf(cpuinfoarr[1]);
			cpuinfo.nice = Long.valueOf(cpuinfoarr[2]);
			cpuinfo.system = Long.valueOf(cpuinfoarr[3]);
			cpuinfo.idle = Long.valueOf(cpuinfoarr[4]);
			cpuinfo.iowait = Long.valueOf(cpuinfoarr[5]);
			cpuinfo.irq = Long.valueOf(cpuinfoarr[6]);
			cpuinfo.softirq = Long.valueOf(cpuinfoarr[7]);
			cpuinfo.stealstolen = Long.valueOf(cpuinfoarr[8]);
			cpuinfo.guest = Long.valueOf(cpuinfoarr[9]);

			br.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return cpuinfo;
	}

	public int getcurrentCpuInfo(DeviceInfoImpl.CpuInfo cpuinfo1,
			DeviceInfoImpl.CpuInfo cpuinfo2) {
		// Usage is the busy delta divided by the total delta. For example, totals 1000 and 1200
		// with idle 800 and 850 give a total of 200 and an idle delta of 50. That yields
		// 100*(200-50)/200 = 75. Equal totals return 0 instead of dividing by zero.
		long total1 = cpuinfo1.user + cpuinfo1.nice + cpuinfo1.system
				+ cpuinfo1.idle + cpuinfo1.iowait + cpuinfo1.irq
				+ cpuinfo1.softirq + cpuinfo1.stealstolen + cpuinfo1.guest;
		long idle1 = cpuinfo1.idle;

		long total2 = cpuinfo2.user + cpuinfo2.nice + cpuinfo2.system
				+ cpuinfo2.idle + cpuinfo2.iowait + cpuinfo2.irq
				+ cpuinfo2.softirq + cpuinfo2.stealstolen + cpuinfo2.guest;
		long idle2 = cpuinfo2.idle;

		long total = total2 - total1;
		int cpuusagerate = 0;
		if (total != 0) {
			cpuusagerate = (int) (100 * (total - (idle2 - idle1)) / total);
		}
		return cpuusagerate;
	}

	public int getCurrentSleepTime(int cpurate) {
		// Up to 30 gives 0; 31–40 gives the rate itself; 41–50 gives twice the rate; 51–60 gives
		// three times. 61–100 gives four times, so 75 becomes 300. Anything above 100 gives 400,
		// and negatives fall into the first branch.
		int sleep = 0;
		if (cpurate <= 30) {
			sleep = 0;
		} else if ((cpurate > 30) && (cpurate <= 40)) {
			sleep = cpurate * 1;
		} else if ((cpurate > 40) && (cpurate <= 50)) {
			sleep = cpurate * 2;
		} else if ((cpurate > 50) && (cpurate <= 60)) {
			sleep = cpurate * 3;
		} else if ((cpurate > 60) && (cpurate <= 100)) {
			sleep = cpurate * 4;
		} else {
			sleep = 400;
		}
		return sleep;
	}

	public long getAvailMemory() {

		ActivityManager am = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Converts available bytes to whole megabytes with truncating division; for example,
		// 209,715,199 bytes gives 199.
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		return mi.availMem / 1024 / 1024;
	}

	public int getCurrentContactStep() {
		// The step is 450, dropping to 400 when available memory is under 200 MB.
		int step = 450;
		long inavail = getAvailMemory();
		if (inavail < 200) {
			step = 400;
		}
		return step;
	}

	public int getCurrentCalendarStep() {
		// Under 100 MB gives 100, and 101–199 gives 150. Everything else gives 200, including
		// exactly 100.
		int step = 200;
		long inavail = getAvailMemory();
		if (inavail < 100) {
			step = 100;
		} else if (inavail > 100 && inavail < 200) {
			step = 150;
		}

		return step;
	}

	public int getCurrentBookmarkStep() {
		// Under 100 MB gives 200, and 101–199 gives 250. Everything else gives 300, including
		// exactly 100.
		int step = 300;
		long inavail = getAvailMemory();
		if (inavail < 100) {
			step = 200;
		} else if (inavail > 100 && inavail < 200) {
			step = 250;
		}

		return step;
	}

	public String getImeiFromeUserMgr() {
		// Follows the same steps as getDeviceId and gives the same result for the same device
		// state.
		String deviceNo = null;
		try {
			String imei1 = FindphoneClassProxyUtil
					.CPTelephonyManager_getDualDeviceId(mContext, 1);
			String imei2 = FindphoneClassProxyUtil
					.CPTelephonyManager_getDualDeviceId(mContext, 2);
			if (TextUtils.isEmpty(imei1)) {
				imei1 = STRING_DEFAULT_SN;
			}
			if (TextUtils.isEmpty(imei2)) {
				imei2 = STRING_DEFAULT_SN;
			}
			if (!isAllZero(imei1) || !isAllZero(imei2)) {
				deviceNo = imei1 + STRING_FENGGE + imei2;
			}
		} catch (Throwable t) {
			TelephonyManager telMgr = (TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = null;
			try {
				imei = telMgr.getDeviceId();
			} catch (SecurityException e) {
				e.printStackTrace();
			}
			if (!TextUtils.isEmpty(imei)) {
				if (!isAllZero(imei)) {
					deviceNo = imei + STRING_FENGGE + STRING_DEFAULT_SN;
				}
			}
		}

		return deviceNo;
	}

	// 获得当前有效SIM卡数量
	public int getCurrentCardNum() {
		// On the native platform the count comes from YLClassProxyUtil. Otherwise it is 1 when
		// hasIccCard is true, and 0 when the card is absent or no TelephonyManager is available.
		int resultNum = 0;
		if (isNativePlatformPhone()) {
			resultNum = YLClassProxyUtil.PhoneModeManager_getValidCardNum(mContext);
		} else {
			TelephonyManager telManager = (TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (telManager != null) {
				if (telManager.hasIccCard()) {
					resultNum = 1;
				} else {
					resultNum = 0;
				}
			}
		}
		return resultNum;
	}
	
	public String getOSVersion() {
		// Produces "Android:" followed by the release, or "Android:default" when the release is
		// empty.
		String osVersion = Build.VERSION.RELEASE;
		if (TextUtils.isEmpty(osVersion)) {
			osVersion = "Android" + ":" + "default";
		} else {
			osVersion = "Android" + ":" + osVersion;
		}

		return osVersion;
	}
	
	public String getDeviceType() {
		String deviceType = Build.DEVICE;
		if (TextUtils.isEmpty(deviceType)) {
			deviceType = "Android" + ":" + "device";
		}
		return deviceType;
	}
	
	public String getDeviceName() {
		String deviceName = Build.MODEL;
		if (TextUtils.isEmpty(deviceName)) {
			deviceName = "Android" + ":" + "terminal";
		}

		return deviceName;
	}
	
	public String getLocalLanguage() {
		// Country comes before language, giving for example "US-en"; an empty country yields
		// "-en".
		Locale loc = Locale.getDefault();
		String country = loc.getCountry();
		String language = loc.getLanguage();
		return country + "-" + language;
	}
}
