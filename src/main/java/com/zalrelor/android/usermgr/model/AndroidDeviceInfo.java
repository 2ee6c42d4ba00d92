/*
 * Collects device values for user requests: a language-country tag, the IMEI, the model name, an
 * "Android " plus release string and the first non-loopback IP address. One instance lives in a
 * static field. It is built from the application context on the first getInstance call and cleared
 * by dispose. initDeviceinfo fills every field at once. The getters for OS version, IP, device
 * name and language fill their field only if it is still null, so they also work when
 * initDeviceinfo never ran.
 */
package com.zalrelor.android.usermgr.model;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.gallavio.util.Log;
import com.selrelia.android.usermgr.jar.UserMgr;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AndroidDeviceInfo {
	
	private static AndroidDeviceInfo instance = null;
	private Context context = null;
	private String osversion = null;
	private String imei = null;
	private String devicetype = "MOBILE";
	private String devicename = null;
	private String clientip = null;
	private String clientlan = null;
	private static final String TAG_LOG = "AndroidDeviceInfo";
	public static final String STRING_DEFAULT_SN = "000000000000000";
	private static final String STRING_ANDROID = "Android ";
	private static final String STRING_FENGGE = "-";
	private static final String CP_SYSTEM_MANAGER = "com.zenlalio.android.server.systeminterface.SystemManager";
	
	private AndroidDeviceInfo(Context context) {
		super();
		this.context = context;
	}

	public static void dispose(){
		instance = null;
	}

	
	/**
	 * Loads CP_SYSTEM_MANAGER by name and returns null if that fails. Otherwise it builds an
	 * instance through the constructor taking a Context, calls its declared no-argument
	 * getPrivatePassword with access forced, and returns what that call gives. Any error in those
	 * steps is swallowed and yields the empty string, so a missing class (null) can be told apart
	 * from a failed call ("").
	 */
	public String getPrivatePasswrod() {
		// 反射机制判断是否存在该类
		boolean flag = true;
		Class SystemManager = null;
		try {
			SystemManager = Class.forName(CP_SYSTEM_MANAGER);
		} catch (LinkageError e) {
			flag = false;
		} catch (ClassNotFoundException e) {
			flag = false;
		}
		String privatePassword = null;
		if (flag) {
			privatePassword = "";
			try {
				Constructor constructor = SystemManager
						.getDeclaredConstructor(Context.class);
				Method method = SystemManager
						.getDeclaredMethod("getPrivatePassword");
				method.setAccessible(true);
				// 实例化SystemManager
				privatePassword = (String) method.invoke(constructor
						.newInstance(context));
			} catch (Throwable e) {

			}
		}
		return privatePassword;
	}
	
	/**
	 * Stores the application context, so a passed Activity is not held by the static field; once
	 * the instance exists, the context given on later calls is ignored.
	 */
	public static AndroidDeviceInfo getInstance(Context context){
		if (instance == null){
			instance = new AndroidDeviceInfo(context.getApplicationContext());
		}
		return instance;
	}
	
	public void initDeviceinfo(){
		Locale local = Locale.getDefault();
		// Gives a tag like "en-US"; a locale without a country gives "en-", since getCountry
		// returns an empty string.
		clientlan = local.getLanguage() + "-" +local.getCountry();
		imei = getImei();
		devicename = android.os.Build.MODEL;
		osversion = STRING_ANDROID + Build.VERSION.RELEASE;
		InetAddress inetAddress = null;
		try {    
            // Keeps the first non-loopback address in enumeration order, which may be IPv4 or
            // IPv6; the labelled break exits both loops at once.
            outer: for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        clientip = inetAddress.getHostAddress().toString();
                        break outer;
                    }
                }
            }    
        } catch (SocketException ex) {
            Log.error(TAG_LOG, "Cann't get client ip: " + ex.getMessage());
            // Leaving the IP null makes getClientip scan again on its next call.
            clientip = null;
        }
	}
	
	public String getOsversion(){
		if (osversion == null){
			osversion = STRING_ANDROID + Build.VERSION.RELEASE;
		}
		return osversion;
	}
	
	public String getImei(){
		return UserMgr.getUserMgr(context).getPhoneImei();
	}
	
	/**
	 * Appends "-" and STRING_DEFAULT_SN to the telephony device id. If getDeviceId throws, such as
	 * a SecurityException without phone-state permission, the empty string is returned; a null id
	 * gives text starting "null-".
	 */
	public static String getDeviceNo(Context context) {
		TelephonyManager telephoneManager = (TelephonyManager) context.getSystemService("phone");
		String devNo = "";
		try {
			devNo = telephoneManager.getDeviceId() + STRING_FENGGE +STRING_DEFAULT_SN;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return devNo;
	}
	
	public String getPhoneImei(Context content) {
		return UserMgr.getUserMgr(content).getPhoneImei();
	}
	
	public void setImei(String deviceid){
		imei = deviceid;
		AndroidCoolwindData coolwindData = AndroidCoolwindData.getInstance(context);
		if (coolwindData != null)
		{
			coolwindData.load();
			coolwindData.setLastDeviceId(deviceid);
		}
	}
	
	private static boolean isAllZero(String strDevice){
		String mode = "^(0)+$";
        Pattern pattern = Pattern.compile(mode);
        Matcher matcher = pattern.matcher(strDevice);
        return matcher.find(); 
	}
	
	public String getDevicetype() {
		return devicetype;
	}

	public String getClientip() {
		// Scans only while nothing is cached; a found address is then returned on every later call
		// until initDeviceinfo rescans or dispose drops the instance.
		if (clientip == null){
			InetAddress inetAddress = null;
			try {    
	            outer: for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
	                NetworkInterface intf = en.nextElement();
	                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
	                    inetAddress = enumIpAddr.nextElement();
	                    if (!inetAddress.isLoopbackAddress()) {
	                        clientip = inetAddress.getHostAddress().toString();
	                        break outer;
	                    }
	                }
	            }    
	        } catch (SocketException ex) {
	            Log.error(TAG_LOG, "Cann't get clinet ip: " + ex.getMessage());
	            clientip = null;
	        }
		}
		return clientip;
	}

	public String getDevicename() {
		if (devicename == null)
			devicename = android.os.Build.MODEL;
		return devicename;
	}

	public String getClientlan() {
		if (clientlan == null){
			Locale local = Locale.getDefault();
			clientlan = local.getLanguage() + "-" +local.getCountry();
		}
		return clientlan;
	}
	
}
