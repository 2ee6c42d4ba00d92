/*
 * Holds fixed request and result code constants, a lazily created singleton that builds service
 * URLs, and static helpers that choose and create storage directories for cached files. Each URL
 * getter calls getHostValueFromKey with a service name and that service's current host index.
 * Indices 3 to 5 ask a ServerAddress object first when the network type is "2", and anything else
 * comes from the bundled properties file. The change methods rotate the host indices stored on the
 * single shared instance, so every later URL call sees the new index. The directory helpers try
 * roots in a fixed order: reflective volume scan, reflective volume path list, primary external
 * storage, then the app's internal files directory.
 */
package com.zalrelor.android.common.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;

import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.dao.UserInfoPreferences;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Properties;

/**
 * Static constants and helpers need no instance; the host-index and properties state is reached
 * through getInstance.
 */
public class CDataDefine {
	
	/**
	 * The REQ_ and RET_ groups overlap in value (REQ_LOGIN and RET_REQUESTCODE_ERROR are both 1),
	 * so a code only has meaning together with the group it was taken from.
	 */
	public static final int  RET_OK = 0;	
	public static final int RET_NETWORK_ERROR = 10001;
	public static final int RET_DEVICE_ERROR = 10002;	
	public static final int  RET_REQUESTCODE_ERROR = 1;//请求的代码错误
	public static final String httpProtocol = "http://";
	public static final String httpsProtocol = "https://";
	public static boolean bHttps = false;
	public static final int REQ_DELETE_UNVALIDATE_COMPANY_INFO = 34;
	public static final int  REQ_LOGIN = 1;	//登陆
	public static final int  REQ_LOGOUT = 2;	//注销
	public static final int  REQ_REGISTER = 3;	//注册
	public static final int  REQ_GETPASSWORD = 4;	 //取回密码
	public static final int  REQ_MODIFYPASSWORD = 5;	 //修改密码
	public static final int  REQ_GETUSERDATA = 6;		//取回用户资料
	public static final int  REQ_MODIFYUSERDATA = 7;		//修改用户资料
	public static final int REQ_ACTIVITY = 8;	//激活
	public static final int REQ_ISACTIVITY = 9;  // 是否激活
	public static final int REQ_MODIFYPRIVATEPASSWORD = 10; // 修改私密空间密码
	public static final int REQ_VERYCODE = 11;
	public static final int  RET_USERID_EXIST_ERROR = 1101;	//该用户名已经存在
	public static final int  RET_NOUSERID_ERROR = 1102;	//没有该用户
	public static final int  RET_INVALIDPASSWORD_ERROR = 1103;	//密码错误
	public static final int  RET_NOTLOGIN_ERROR = 1107;	//尚未登陆。
	public static final int  RET_REGISTER_ESNOVER_ERROR = 1106;
	//用户账号过期。
	public static final int  RET_USERIDOVERTIME_ERROR = 1105;  
	public static final int  RET_USERIDSTOPED_ERROR = 1104;	//该用户已经被临时停用。
	public static final int RET_NOT_VERY = 2048;
	public static final int RET_NOT_ACTIVE = 2049;
	public static final int REQ_BIND_EMAIL = 15;
	public static final int REQ_BIND_MOBILE = 16;
	public static final int REQ_GET_BIND_INFO = 17;
	public static final int REQ_VALIDATE_BIND_EMAIL_CODE = 18;
	public static final int REQ_VALIDATE_BIND_MOBILE_CODE = 19;
	public static final int REQ_UNBIND_MOBILE = 20;
	public static final int REQ_UPLOAD_ICON = 21;
	public static final int REQ_GET_ICON = 22;
	public static final int REQ_UNBIND_EMAIL = 23;
	public static final int REQ_REP_SEND_BIND_LINK = 24;
	public static final int REQ_GET_MOBILE_VILIDATE_CODE = 13;
	public static final int REQ_VIDATE_MOBILE_VILIDATE_CODE = 14;//验证动态口令
	public static final int RET_VERYCODE_ERROR = 1127;
	public static final int REQ_CHECK_PASSWORD = 41;
	public static final int REQ_CHECK_PASSWORD_ON_NET = 42;
	public static final int RET_REGISTER_ERROR = 1108;
	public static final int RET_OLDPWD_ERROR = 1112;
	public static final int REQ_SIM_CHANGED = 12;
	public static final int REQ_BIND_SINA_ACCOUNT = 25;
	public static final int RET_LOGIN_ESNOVER_ERROR = 1110;
	public static final int REQ_UNBIND_SINA_ACCOUNT = 26;
	public static final int REQ_SINA_COOLWIN_LOGIN = 27;
	public static final int REQ_SINA_LOGIN = 28;
	public static final int RET_NICKNAME_HAS_EXIST= 1157;
	public static final int RET_VERYCODEOVERTIME_ERROR = 1115;
	public static final int REQ_BIND_COMPANY_ID=30;
	public static final int REQ_UNBIND_COMPANY_ID=31;
	public static final int REQ_VALIDATE_BIND_COMPANY_ID=32;
	public static final int REQ_SEND_BIND_COMPANY_CODE_AGAIN=33;
	public static final int REQ_EMAIL_REGISTER = 35;
	public static final int REQ_EMAIL_REGISTER_VALIDATE = 36;
	public static final int REQ_EMAIL_REGISTER_DONE = 37;
	public static final int REQ_GET_SMS_CHANNLE = 38;
	public static final int REQ_MODIFY_BIND_PHONE = 39;
	public static final int REQ_GET_DEVICE_LIST = 40;
	public static final int RET_VERY_OK =  1114;
	/**
	 * Volatile so the unlocked null check in getInstance never sees a partly built instance.
	 */
	private static volatile CDataDefine mInstance = null;
	/**
	 * Stays null until loadProperties first runs; after that it is never replaced, even when
	 * loading failed.
	 */
	private Properties props;
	/**
	 * Overwritten in the constructor from the "Configer" property; it is appended as the last part
	 * of every host property key and decides whether ServerAddress is consulted at all.
	 */
	private String networkType = "2";
	/**
	 * Host indices start at "3", which getHostValueFromKey maps to the ServerAddress main entry
	 * when the network type is "2".
	 */
	private String syncHostType = "3";
	private String fileHostType = "3";
	private String moblieHostType = "3"; 
	/**
	 * Starts at "0", a plain properties index; changeDomainAddress only cycles it through 0, 1 and
	 * 2.
	 */
	private String domainHostType = "0";
	/**
	 * Holds the "LoadServerAddress" property read at construction; loadServerAddress does nothing
	 * unless it is "1".
	 */
	private String loadServerAdress = "0";
	private ServerAddress mServerAddress;
	/**
	 * Field initializers have already run here, so getValueFromKey triggers the first properties
	 * load and the defaults apply only when a key is absent.
	 */
	private CDataDefine() {
		networkType = getValueFromKey("Configer","2");
		loadServerAdress = getValueFromKey("LoadServerAddress", "0");
		mServerAddress = new ServerAddress();
	}
	/**
	 * Being static, it is set during class initialization, before any call to getInstance can lock
	 * on it.
	 */
	private static Object lock = new Object();
	/**
	 * Double-checked locking: the fast path returns without locking once built, and the second
	 * check inside the lock stops two threads from both constructing.
	 */
	public static CDataDefine getInstance() {
		if(mInstance != null) return mInstance;
		synchronized (lock) {
			if(mInstance == null) {
				mInstance = new CDataDefine();
			}
			return mInstance;
		}
		
	}
	/**
	 * Returns a directory ending in a separator, so callers append names directly; returns "" when
	 * no root qualifies, and the directory is created on disk before returning otherwise.
	 */
	public static String getExternalCacheDir(Context context) {
		// With "/" as separator and package com.example.app this is "/com.example.app/"; joined to
		// root "/storage/emulated/0" the result is
		// "/storage/emulated/0/Android/data/com.example.app/".
		String packageName = System.getProperty("file.separator") + context.getPackageName()+ System.getProperty("file.separator");;
		String startPath = System.getProperty("file.separator") + "Android" + System.getProperty("file.separator")
				+ "data";
		String cacheDir = null;
		File cache;
		String exDir = null;

		// First choice is a mounted, writable volume from the reflective scan, preferring
		// non-removable ones.
		exDir = getAvaliableStorage(context);
		if (exDir != null && !"".equals(exDir)) {
			cache = new File(exDir + startPath + packageName);
			cache.mkdirs();
			cacheDir = exDir + startPath + packageName;
		} else {
			// Second choice needs at least two volume paths and uses the second one unless its
			// path contains "udisk", in which case the first one is checked instead.
			String[] pathes = CDataDefine.getVolumePaths(context);
			if (pathes != null && pathes.length >= 2) {
				if (pathes[1].contains("udisk")) {
					// isSdcardMounted returns 1, 0 or -1, and only 1 counts, so an unmounted
					// volume and a reflection failure both fall through to the next choice.
					if (1 == isSdcardMounted(pathes[0], context)) {
						cacheDir = pathes[0] + startPath + packageName;
					}
				} else {
					if (1 == isSdcardMounted(pathes[1], context)) {
						cacheDir = pathes[1] + startPath + packageName;
					}
				}
			} if (cacheDir == null){
				// Third choice is the primary external storage, used only when its state is
				// exactly MEDIA_MOUNTED.
				if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				cacheDir = Environment.getExternalStorageDirectory().getPath() + startPath
						+ packageName;
				} else {
					// Last choice nests the Android/data/<package> path inside the app's internal
					// files directory.
					File filesDir = context.getFilesDir();
					String rootDir = filesDir.getAbsolutePath();
					// File.getTotalSpace exists only from API 9, so older versions check
					// isDirectory instead.
					if (Build.VERSION.SDK_INT > 8) { // FROYO is 8
						File file = null;
						if (filesDir != null && filesDir.exists() && filesDir.getTotalSpace() > 0) {
							file = filesDir;
						}
						if (file != null) {
							cacheDir = rootDir + startPath + packageName;
						}
					} else {
						File file = filesDir;
						if (file != null && file.isDirectory()) {
							cacheDir = rootDir + startPath + packageName;
						}
					}
				}
			} 
			// The directory is created only for a chosen path; an empty result is returned without
			// touching the disk.
			if (cacheDir != null) {
				cache = new File(cacheDir);
				cache.mkdirs();
			} else {
				cacheDir = "";
			}
			
		}
		return cacheDir;
	}
	
	/**
	 * Runs the same steps as getExternalCacheDir and yields the same directory for the same device
	 * state.
	 */
	public static String getExternalImageCacheDir(Context context) {
		String packageName = System.getProperty("file.separator") + context.getPackageName()+ System.getProperty("file.separator");;
		String startPath = System.getProperty("file.separator") + "Android" + System.getProperty("file.separator")
				+ "data";
		String cacheDir = null;
		File cache;
		String exDir = null;

		exDir = getAvaliableStorage(context);
		if (exDir != null && !"".equals(exDir)) {
			cache = new File(exDir + startPath + packageName);
			cache.mkdirs();
			cacheDir = exDir + startPath + packageName;
		} else {
			String[] pathes = CDataDefine.getVolumePaths(context);
			if (pathes != null && pathes.length >= 2) {
				if (pathes[1].contains("udisk")) {
					if (1 == isSdcardMounted(pathes[0], context)) {
						cacheDir = pathes[0] + startPath + packageName;
					}
				} else {
					if (1 == isSdcardMounted(pathes[1], context)) {
						cacheDir = pathes[1] + startPath + packageName;
					}
				}
			}
			if (cacheDir == null){
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					cacheDir = Environment.getExternalStorageDirectory().getPath() + startPath
							+ packageName;
				} else {
					File filesDir = context.getFilesDir();
					String rootDir = filesDir.getAbsolutePath();
					if (Build.VERSION.SDK_INT > 8) { // FROYO is 8
						File file = null;
						if (filesDir != null && filesDir.exists() && filesDir.getTotalSpace() > 0) {
							file = filesDir;
						}
						if (file != null) {
							cacheDir = rootDir + startPath + packageName;
						}
					} else {
						File file = filesDir;
						if (file != null && file.isDirectory()) {
							cacheDir = rootDir + startPath + packageName;
						}
					}
				}
			} 
			if (cacheDir != null) {
				cache = new File(cacheDir);
				cache.mkdirs();
			} else {
				cacheDir = "";
			}
			
		}
		return cacheDir;
	}
	
	/**
	 * Same root selection as getExternalCacheDir, but the directory sits at the volume root
	 * instead of under Android/data/<package>.
	 */
	public static String getExternalZalreLorAudioCacheDir(Context context) {
		// With root "/storage/emulated/0" the result is "/storage/emulated/0/Zalrelor/Audio/",
		// including the trailing separator.
		String packageName = "Zalrelor"+ System.getProperty("file.separator")+"Audio"+System.getProperty("file.separator");
		String cacheDir = null;
		File cache;
		String startPath = System.getProperty("file.separator");
		String exDir = null;
		exDir = getAvaliableStorage(context);
		if (exDir != null && !"".equals(exDir)) {
			cache = new File(exDir + startPath + packageName);
			cache.mkdirs();
			cacheDir = exDir + startPath + packageName;
		} else {
			String[] pathes = CDataDefine.getVolumePaths(context);
			if (pathes != null && pathes.length >= 2) {
				if (pathes[1].contains("udisk")) {
					if (1 == isSdcardMounted(pathes[0], context)) {
						cacheDir = pathes[0] + startPath + packageName;
					}
				} else {
					if (1 == isSdcardMounted(pathes[1], context)) {
						cacheDir = pathes[1] + startPath + packageName;
					}
				}
			}
			if (cacheDir == null){
				if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				cacheDir = Environment.getExternalStorageDirectory().getPath() + startPath
						+ packageName;
				} else {
					File filesDir = context.getFilesDir();
					String rootDir = filesDir.getAbsolutePath();
					if (Build.VERSION.SDK_INT > 8) { // FROYO is 8
						File file = null;
						if (filesDir != null && filesDir.exists() && filesDir.getTotalSpace() > 0) {
							file = filesDir;
						}
						if (file != null) {
							cacheDir = rootDir + startPath + packageName;
						}
					} else {
						File file = filesDir;
						if (file != null && file.isDirectory()) {
							cacheDir = rootDir + startPath + packageName;
						}
					}
				}
			} 
			if (cacheDir != null) {
				cache = new File(cacheDir);
				cache.mkdirs();
			} else {
				cacheDir = "";
			}
			
		}
		return cacheDir;
	}
	
	/**
	 * Same root selection as the audio helper, giving "<root>/Zalrelor/" with a trailing
	 * separator.
	 */
	public static String getExternalZalreLorDownCacheDir(Context context) {
		String packageName = "Zalrelor"+ System.getProperty("file.separator");
		String cacheDir = null;
		File cache;
		String startPath = System.getProperty("file.separator");
		String exDir = null;
		exDir = getAvaliableStorage(context);
		if (exDir != null && !"".equals(exDir)) {
			cache = new File(exDir + startPath + packageName);
			cache.mkdirs();
			cacheDir = exDir + startPath + packageName;
		} else {
			String[] pathes = CDataDefine.getVolumePaths(context);
			if (pathes != null && pathes.length >= 2) {
				if (pathes[1].contains("udisk")) {
					if (1 == isSdcardMounted(pathes[0], context)) {
						cacheDir = pathes[0] + startPath + packageName;
					}
				} else {
					if (1 == isSdcardMounted(pathes[1], context)) {
						cacheDir = pathes[1] + startPath + packageName;
					}
				}
			}
			if (cacheDir == null){
				if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				cacheDir = Environment.getExternalStorageDirectory().getPath() + startPath
						+ packageName;
				} else {
					File filesDir = context.getFilesDir();
					String rootDir = filesDir.getAbsolutePath();
					if (Build.VERSION.SDK_INT > 8) { // FROYO is 8
						File file = null;
						if (filesDir != null && filesDir.exists() && filesDir.getTotalSpace() > 0) {
							file = filesDir;
						}
						if (file != null) {
							cacheDir = rootDir + startPath + packageName;
						}
					} else {
						File file = filesDir;
						if (file != null && file.isDirectory()) {
							cacheDir = rootDir + startPath + packageName;
						}
					}
				}
			} 
			if (cacheDir != null) {
				cache = new File(cacheDir);
				cache.mkdirs();
			} else {
				cacheDir = "";
			}
			
		}
		return cacheDir;
	}
	
	/**
	 * Returns null when the context or StorageManager is missing or any reflection step fails;
	 * callers test both null and length.
	 */
	private static String[] getVolumePaths(Context context) {
		String[] storagePathList = null;
		if (context != null) {
			StorageManager storageManager = (StorageManager) context
					.getSystemService(Context.STORAGE_SERVICE);
			if (storageManager != null) {
				try {
					Method getVolumePaths = storageManager.getClass()
							.getMethod("getVolumePaths");
					// getMethod finds only public methods of the runtime StorageManager class, so
					// the call fails with NoSuchMethodException where the method is absent.
					storagePathList = (String[]) getVolumePaths
							.invoke(storageManager);
				} catch (NoSuchMethodException e) {					
					Log.error("CDataDefine", "getVolumePaths, NoSuchMethodException");
					return null;
				} catch (IllegalArgumentException e) {
					Log.error("CDataDefine", "getVolumePaths, IllegalArgumentException");
					return null;
				} catch (IllegalAccessException e) {
					Log.error("CDataDefine", "getVolumePaths, IllegalAccessException");
					return null;
				} catch (InvocationTargetException e) {
					// No return here, but the assignment above was never reached, so null is still
					// returned.
					Log.error("CDataDefine", "getVolumePaths, InvocationTargetException");
				}
			}
		}
		return storagePathList;
	}
	
	/**
	 * Asks StorageManager for the state of one path by reflection and maps it to 1 for mounted, 0
	 * for any other state and -1 for a missing manager or a reflection failure.
	 */
	private static int isSdcardMounted(String path, Context context) {
		StorageManager storageManager = (StorageManager) context
				.getSystemService(Context.STORAGE_SERVICE);
		if (storageManager != null) {
			Method getVolumeState;
			try {
				// getDeclaredMethod looks only at the runtime class itself, so a method inherited
				// from a superclass is not found; setAccessible lets a non-public one be called.
				getVolumeState = storageManager.getClass().getDeclaredMethod(
						"getVolumeState", String.class);
				getVolumeState.setAccessible(true);
				String volState = (String) getVolumeState.invoke(storageManager,
						path);
				// A null state fails equalsIgnoreCase and yields 0.
				if (Environment.MEDIA_MOUNTED.equalsIgnoreCase(volState)) {
					return 1;
				} else {
					return 0;
				}
			} catch (NoSuchMethodException e) {				
				Log.error("CDataDefine", "isSdcardMounted, NoSuchMethodException");
				return -1;
			} catch (IllegalArgumentException e) {
				Log.error("CDataDefine", "isSdcardMounted, IllegalArgumentException");
				return -1;
			} catch (IllegalAccessException e) {
				Log.error("CDataDefine", "isSdcardMounted, IllegalAccessException");
				return -1;
			} catch (InvocationTargetException e) {
				Log.error("CDataDefine", "isSdcardMounted, InvocationTargetException");
			}
		}
		return -1;
	}

	/**
	 * Returns null instead of throwing when the class cannot be loaded, after logging the name.
	 */
	public static Class<?> getClassByName(String className) {
		Class<?> clazz = null;
		try {
			clazz = Class.forName(className);
		} catch (ClassNotFoundException e) {
			Log.error(" CDataDefine getClassByName ", "ClassNotFoundException className is " + className);
		}
		return clazz;
	}

	/**
	 * Loads the bundled properties at most once; a failed load is logged and leaves an empty or
	 * partly filled set that is kept, so it is not retried.
	 */
	private Properties loadProperties() {
		if(props == null) {
			props = new Properties();
			try {
				// The resource is looked up on the class path; if it is absent the stream is null,
				// load throws, and the catch block handles it.
				InputStream in = CDataDefine.class.getResourceAsStream("/assets/zalrelor.properties");
				props.load(in);
				in.close();
			} catch (Exception e) {
				Log.error("RequestUrl", "loadProperties error!", e);
			}
		}
		return props;
	}
	/**
	 * Always loads the properties first, so props is non-null here; defValue is returned only when
	 * the key is absent, not when its value is empty.
	 */
	private String getValueFromKey(String key, String defValue) {
		String value = "";
		loadProperties();
		value = props.getProperty(key, defValue);
		return value;
	}
	
	/**
	 * Resolves a host for a service and index, trying ServerAddress first and falling back to a
	 * properties key built from service, index and network type.
	 */
	public String getHostValueFromKey(String service,String index,String defaultHost){
		String value = "";
		// ServerAddress is asked only when the network type is "2" and the index is 3, 4 or 5;
		// every other case goes straight to the properties file.
		if("2".equals(networkType)){
			if("3".equals(index)){
				value = mServerAddress.getMainSA(service);
			}else if("4".equals(index)){
				value = mServerAddress.getFirstBSA(service);
			}else if("5".equals(index)){
				value = mServerAddress.getSecondBSA(service);
			}else{
				value = "";
			}
		}
		// A null or empty ServerAddress answer also drops to the properties file, with indices 3
		// to 5 folded onto entry "0".
		if(value == null || value.equals("")){
			if("3".equals(index) || "4".equals(index) || "5".equals(index)){
				index = "0";
			}
			loadProperties();
			// Example: service "sync", index "4", network type "2", empty ServerAddress answer
			// gives key "sync02"; index "1" gives "sync12"; with network type "1" and index "3"
			// the key is "sync01".
			value = props.getProperty(service+index+networkType,defaultHost);
		}
		return value;
	}
	
	/**
	 * Rotates 0, 1, 2, 3, 4, 5 and back to 0, and any other value resets to "0"; from the starting
	 * "3", six calls return to "3". changeFileAddress and changeSyncAddress rotate the same way.
	 */
	public void changeMobileWebAddress(){
		if("0".equals(moblieHostType)){
			moblieHostType = "1";
		}else if("1".equals(moblieHostType)){
			moblieHostType = "2";
		}else if("2".equals(moblieHostType)){
			moblieHostType = "3";
		}else if("3".equals(moblieHostType)){
			moblieHostType = "4";
		}else if("4".equals(moblieHostType)){
			moblieHostType = "5";
		}else{
			moblieHostType = "0";
		}
	}
	
	public void changeFileAddress(){
		if("0".equals(fileHostType)){
			fileHostType = "1";
		}else if("1".equals(fileHostType)){
			fileHostType = "2";
		}else if("2".equals(fileHostType)){
			fileHostType = "3";
		}else if("3".equals(fileHostType)){
			fileHostType = "4";
		}else if("4".equals(fileHostType)){
			fileHostType = "5";
		}else{
			fileHostType = "0";
		}
	}
	
	public void changeSyncAddress(){
		if("0".equals(syncHostType)){
			syncHostType = "1";
		}else if("1".equals(syncHostType)){
			syncHostType = "2";
		}else if("2".equals(syncHostType)){
			syncHostType = "3";
		}else if("3".equals(syncHostType)){
			syncHostType = "4";
		}else if("4".equals(syncHostType)){
			syncHostType = "5";
		}else{
			syncHostType = "0";
		}
	}
	
	/**
	 * Domain indices cycle only through 0, 1 and 2; any other value resets to "0".
	 */
	public void changeDomainAddress(){
		if("0".equals(domainHostType)){
			domainHostType = "1";
		}else if("1".equals(domainHostType)){
			domainHostType = "2";
		}else if("2".equals(domainHostType)){
			domainHostType = "0";
		}else{
			domainHostType = "0";
		}
	}
	
	/**
	 * Stores any string as given; a value outside 0 to 5 is used in the properties key as it
	 * stands, and the next changeSyncAddress() turns it into "0".
	 */
	public void changeSyncAddress(String type){
		syncHostType = type;
	}
	
	public String getSynchostTypeIndex(){
		return syncHostType;
	}
	
	public String getDomainhostTypeIndex(){
		return domainHostType;
	}

	public String getFilehostTypeIndex(){
		return fileHostType;
	}
	
	public String getMobileWebhostTypeIndex(){
		return moblieHostType;
	}
	
	/**
	 * Delegates only when the property read at construction was "1".
	 */
	public void loadServerAddress(Context context,String accountId){
		if("1".equals(loadServerAdress)){
			mServerAddress.loadServerAddress(context, accountId);
		}
	}
	
	public String getDomainAddress(Context context){
		return httpProtocol+getHostValueFromKey("domain",getDomainhostTypeIndex(),"dns.lifeservice.example");
	}
	
	public String getSyncReportUrl(Context context){
		return httpProtocol+getHostValueFromKey("sync",getSynchostTypeIndex(),"sync.cloudservice.example")+"/gallavio/syncreport/uploadSyncResult?biziness=syncreportuploader";
	}
	public String getUserInfoUploaderUrl(Context context){
		return httpProtocol+getHostValueFromKey("sync",getSynchostTypeIndex(),"sync.cloudservice.example")+"/reportProcesser/tmpUser?tag=tmpUser";
	}
	
	/**
	 * Returns host plus path with no scheme; getSyncUrl adds the scheme on top of it.
	 */
	public String getSyncAddress(Context context){
		return getHostValueFromKey("sync",getSynchostTypeIndex(),"sync.cloudservice.example")+"/gallavio/ds";
	}
	
	public String getShareSyncAddress(Context context){
		return getHostValueFromKey("sync",getSynchostTypeIndex(),"sync.cloudservice.example")+"/gallavio/share";
	}
	
	public String getPhoneSettingAddress(Context context){
		return getHostValueFromKey("sync",getSynchostTypeIndex(),"sync.cloudservice.example")+"/gallavio/SyncAppService";
	}
	
	public String getSyncDataNumAdress(Context context){
		return getHostValueFromKey("sync",getSynchostTypeIndex(),"sync.cloudservice.example")+"/gallavio/msd";
	}
	
	/**
	 * The only builder whose scheme follows bHttps.
	 */
	public String getSyncUrl(Context context){
		String syncUrl = "";
		if (bHttps) {
			syncUrl = httpsProtocol+getSyncAddress(context);
		} else {
			syncUrl = httpProtocol+getSyncAddress(context);
		}

		return syncUrl;
	}
	
	public String getCloudContactAddress(Context context){
		return getHostValueFromKey("sync",getSynchostTypeIndex(),"sync.cloudservice.example")+"/gallavio/clouds";
	}
	/**
	 * Returns a bare host with neither scheme nor path.
	 */
	public String getFileAddress(Context context){
		return getHostValueFromKey("file",getFilehostTypeIndex(),"file.cloudservice.example");
	}
	
	public String getMobileWebAddress(Context context){
		return httpProtocol+getHostValueFromKey("m",getMobileWebhostTypeIndex(),"m.cloudservice.example");
	}

	public String getLocationAddress(Context context) {
		return getHostValueFromKey("sync",getSynchostTypeIndex(),"sync.cloudservice.example")+"/rdc";
	}
	public String getContactRecycleAddress(Context context){
		return getHostValueFromKey("sync",getSynchostTypeIndex(),"sync.cloudservice.example")+"/gallavio/recycle";
	}
	
	/**
	 * Reads the "analytics" service keys but indexes them with the sync host index, so
	 * changeSyncAddress moves this address too.
	 */
	public String getFeedbackAddress(Context context){
		return getHostValueFromKey("analytics",getSynchostTypeIndex(),"analytics.cloudservice.example")+"/fankui/";
	}
	
	public String getSyncHostAddress(Context context){
		return httpProtocol+getHostValueFromKey("sync",getSynchostTypeIndex(),"sync.cloudservice.example");
	}
	
	/**
	 * The passport host also follows the sync host index.
	 */
	public String getPassportHostAddress(Context context){
		return httpProtocol+getHostValueFromKey("passport",getSynchostTypeIndex(),"passport.cloudservice.example");
	}
	
	public String getCoolTvAddress(Context context){
		return httpProtocol+getHostValueFromKey("sync",getSynchostTypeIndex(),"sync.cloudservice.example")+"/gallavio/NewSyncApp/SyncAppService/cooltvphoto";
	}
	
	public String getApkBackupAddress(Context context){
		return httpProtocol+getHostValueFromKey("sync",getSynchostTypeIndex(),"sync.cloudservice.example")+"/gallavio/SyncAppService/AppResStore";
	}
	
	public String getContactPhotoUrl(Context context){
		return getHostValueFromKey("sync",getSynchostTypeIndex(),"sync.cloudservice.example")+"/gallavio/SyncAppService/ContactPhotoUpload";
	}
		
	public String getTimeMbackUrl(Context context){
		return getHostValueFromKey("sync",getSynchostTypeIndex(),"sync.cloudservice.example")+"/gallavio/backup/contacts";		
	}
	
	public String getTimeMrecoveryUrl(Context context){
		return getHostValueFromKey("sync",getSynchostTypeIndex(),"sync.cloudservice.example")+"/gallavio/recovery/contacts";		
	}

	public String getContactCheckPhotoUrl(Context context){
		return getHostValueFromKey("sync",getSynchostTypeIndex(),"sync.cloudservice.example")+"/gallavio/SyncAppService/CPhotoCheck";
	}
	
	public String getDownlaodContactPhotoAdress(Context context){
		return getHostValueFromKey("sync",getSynchostTypeIndex(),"sync.cloudservice.example") + "/gallavio/SyncAppService/token";
	}
	
	public String getAntiTheftAddress(Context context){
		return getHostValueFromKey("sync",getSynchostTypeIndex(),"sync.cloudservice.example")+"/getDownloadInfo";
	}
	
	/**
	 * Returned as the raw property string, unlike the numeric getters below.
	 */
	public String getDownLoadType(Context context) {
		return getValueFromKey("DownLoadType", "0");
	}
	
	/**
	 * Constant 0 with no configuration lookup.
	 */
	static public int getAuthType() {
		return 0;
	}
	
	/**
	 * Integer.valueOf throws NumberFormatException if the property holds a non-numeric value; the
	 * same holds for the other int getters.
	 */
	public int getContactPhotoDownload(){
		return Integer.valueOf(getValueFromKey("ContactPhotoDownLoadApart","1")).intValue();
	}
	
	public int getContactPhotoUpload(){
		return Integer.valueOf(getValueFromKey("ContactPhotoUploadApart","1")).intValue();
	}
	
	public int getFtpPort(){
		return Integer.valueOf(getValueFromKey("FtpPort","21")).intValue();
	}
	
	/**
	 * A key present with an empty value bypasses the getProperty default, so the empty check
	 * restores "byte".
	 */
	public String getPostEntityType(){
		String ret = getValueFromKey("postEntityType","byte");
		if(null == ret || ret.isEmpty()){
			ret = "byte";
		}
		return ret;
	}

	/**
	 * Example: cache dir "/sd/Android/data/com.example.app/", serverId "42", type "contact",
	 * fileName "a" gives "/sd/Android/data/com.example.app/slowsync/42_contact_a.txt"; only the
	 * slowsync directory is created, not the file.
	 */
	public static String getSourceFileAbsPath(Context context,String fileName,String type){
		StringBuilder sb = new StringBuilder();
		UserInfoPreferences preferences = new UserInfoPreferences(context,"userinfo");
		sb.append(getExternalCacheDir(context)).append("slowsync").append(System.getProperty("file.separator"));
		File file = new File(sb.toString());//缓存目录
		if(!file.exists()){
		    file.mkdirs();
		}
		// serverId defaults to "" when unset, giving names such as "_contact_a.txt".
		sb.append(preferences.getString("serverId", ""))
		  .append("_")
		  .append(type)
		  .append("_")
		  .append(fileName)
		  .append(".txt");
		String path = sb.toString();
		// Clearing the builder after toString does not affect the returned string.
		sb.setLength(0);
		return path;
	}
	/**
	 * Reads the same "Configer" key as networkType, parsed as an int with default 2.
	 */
	public int getUserMgrConfiger(Context context) {
		return Integer.valueOf(getValueFromKey("Configer", "2")).intValue();
	}

	/**
	 * Scans storage volumes by reflection and returns a mounted, writable root, preferring
	 * non-removable; the result can be null when nothing qualifies.
	 */
	public static String getAvaliableStorage(Context context) {
		StorageInfo mInnerSDCardInfo = null;
		StorageInfo mRemovableSDCardInfo = null;
		StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
		StorageInfo mSDCardInfo = null;
		Object[] volumes = null;
		Method getVolumeList;
		try {
			// getVolumeList and the volume getters are not part of the public StorageManager API,
			// so this relies on the platform keeping them.
			getVolumeList = StorageManager.class.getMethod("getVolumeList");
			getVolumeList.setAccessible(true);
			volumes = (Object[]) getVolumeList.invoke(storageManager);
			if (volumes != null) {
				for (Object volume : volumes) {
					Class<?> volumeClass = volume.getClass();
					String path = (String) volumeClass.getMethod("getPath").invoke(volume);
					mSDCardInfo = new StorageInfo(path);
					File file = new File(mSDCardInfo.path);
					// Volumes that are missing, not directories or not writable are skipped before
					// any state lookup.
					if (!file.exists() || !file.isDirectory() || !file.canWrite()) {
						continue;
					}
					Method isRemovable = volumeClass.getMethod("isRemovable");
					try {
						Method getVolumeState = StorageManager.class.getMethod("getVolumeState", String.class);
						// A failed state lookup is only printed, leaving the state field as
						// StorageInfo set it, and isMounted decides from that.
						mSDCardInfo.state = (String) getVolumeState.invoke(storageManager, mSDCardInfo.path);
					} catch(Exception e) {
						e.printStackTrace();
					}
					// A later qualifying volume overwrites an earlier one in the same slot, so the
					// last match of each kind wins.
					if (mSDCardInfo.isMounted()) {
						mSDCardInfo.isRemoveable = (Boolean) isRemovable.invoke(volume);
						if (mSDCardInfo.isRemoveable) {
							mRemovableSDCardInfo = mSDCardInfo;
						} else {
							mInnerSDCardInfo = mSDCardInfo;
						}
					} 
				}
			}
		} catch (NoSuchMethodException e) {
			// A reflection failure stops the scan, but volumes already stored in the two slots are
			// still used below.
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		// prefer the last mounted, writable non-removable volume
		String data = mInnerSDCardInfo != null ? mInnerSDCardInfo.path : null;
		String removablePath = mRemovableSDCardInfo != null ? mRemovableSDCardInfo.path : null;
		// Falls back to the removable path; when neither slot was filled, removablePath is null,
		// the inequality with "" holds, and null is returned, which the callers treat like "".
		if(data == null || "".equals(data)) {
            if(!"".equals(removablePath)){      
                data  = removablePath;
            }else{
                data = "";
            }
        }
		return data;
	}
	
}
