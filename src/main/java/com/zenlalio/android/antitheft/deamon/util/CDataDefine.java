/*
 * Builds storage paths and fallback strings from fixed defaults and the current Android storage
 * state. Both cache-directory builders search in the same order: a secondary volume reported by
 * StorageManager, then primary external storage, then a /udisk directory. They reach the hidden
 * StorageManager methods getVolumePaths and getVolumeState by reflection through two private
 * helpers. Each builder creates the chosen directory before returning it, and returns an empty
 * string when no location qualifies. getLanguage resolves a string resource by field name through
 * reflection and falls back to the key itself.
 */
package com.zenlalio.android.antitheft.deamon.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;

import com.zenlalio.android.antitheft.deamon.log.Log;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Properties;

public class CDataDefine {
	private static final String TAG = "CDataDefine";

	/**
	 * Returns defaultValue whenever key is absent from properties.
	 */
	private static String getValueFromKey(Properties properties, String key,
			String defaultValue) {
		return properties.getProperty(key, defaultValue);
	}

	/**
	 * A new, empty Properties object is passed, so "Location" is never found and the fixed default
	 * is always returned; context is not read.
	 */
	public static String getLocationAddress(Context context) {
		return getValueFromKey(new Properties(), "Location",
				"sync.vendor.example/rdc");
	}

	/**
	 * Same as getLocationAddress but keyed on "LocationIp": the empty Properties always yields the
	 * default.
	 */
	public static String getLocationIpAddress(Context context) {
		return getValueFromKey(new Properties(), "LocationIp",
				"sync.vendor.example/rdc");
	}

	/**
	 * Returns a path of the form <volume>/Android/data/<fixed folder>/ with a trailing separator,
	 * creating it with mkdirs. Example: volume paths {"/storage/sdcard0", "/storage/sdcard1"} with
	 * sdcard1 mounted give "/storage/sdcard1/Android/data/" plus the folder and a separator.
	 */
	public static String getExternalCacheDir(Context context) {
		String filePath = null;
		String packageName = "coolwind";
		String path = System.getProperty("file.separator");
		String path1 = System.getProperty("file.separator");
		// packages is separator + folder + separator, and externalStorageData is "/Android/data"
		// with no trailing separator, so volume + externalStorageData + packages has exactly one
		// separator between parts.
		String packages = new StringBuilder(String.valueOf(path1)).append(packageName)
				.append(path1).toString();
		String android = new StringBuilder(String.valueOf(path)).append("Android")
				.append(path).toString();
		String externalStorageData = new StringBuilder(String.valueOf(android))
				.append("data").toString();			
				
		String[] volumePaths = getVolumePaths(context);
		boolean isPlaceUnMounted = false;
		// Needs at least two reported volumes. Index 1 is the candidate unless its path contains
		// "udisk", in which case index 0 is checked instead. Only a result of exactly 1 selects
		// the volume; 0 (other state) and -1 (lookup failed) both leave filePath null.
		if (volumePaths != null && volumePaths.length >= 2) {
			if (volumePaths[1].contains("udisk")) {
				isPlaceUnMounted = (1 == isSdcardMounted(volumePaths[0],
						context)) ? true : false;
				if (isPlaceUnMounted) {
					String rootDir = new StringBuilder(String.valueOf(volumePaths[0])).append(externalStorageData).toString();
                    filePath = new StringBuilder(String.valueOf(rootDir)).append(packages).toString(); 
				}
			} else {
				isPlaceUnMounted = (1 == isSdcardMounted(volumePaths[1],
						context)) ? true : false;
				if (isPlaceUnMounted) {
					String rootDir = new StringBuilder(String.valueOf(volumePaths[1])).append(externalStorageData).toString();
                    filePath = new StringBuilder(String.valueOf(rootDir)).append(packages).toString(); 
				}
			}
		}
		// Fallback when no secondary volume was chosen: primary external storage if mounted,
		// otherwise the fixed /udisk directory.
		if (filePath == null) {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				String rootDir = new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory().getPath())).append(externalStorageData).toString();
                filePath = new StringBuilder(String.valueOf(rootDir)).append(packages).toString(); 
			} else {
				String udiskPath = new StringBuilder(String.valueOf(System.getProperty("file.separator"))).append("udisk").toString();
				File filePt=new File(udiskPath);
				// File.getTotalSpace exists only from API 9. Newer releases therefore require
				// /udisk to exist with nonzero capacity, while API 8 and below only require it to
				// be a directory.
				if(Build.VERSION.SDK_INT>Build.VERSION_CODES.FROYO)
				{
					if(filePt!=null && filePt.exists() && filePt.getTotalSpace()>0)
					{
						filePath = new StringBuilder(String.valueOf(udiskPath)).append(externalStorageData).toString()+ packages; 
					}
				}
				else if(filePt!=null && filePt.isDirectory())
				{
					filePath = new StringBuilder(String.valueOf(udiskPath)).append(externalStorageData).toString()+ packages; 
				}
			}
		}
		if (filePath != null) {
			File file = new File(filePath);
			// The mkdirs result is ignored, so the path is returned whether the directory was
			// created, already existed or could not be made.
			file.mkdirs();
		} else {
			// Callers get an empty string rather than null when no location is available.
			filePath = ""; 
		}	
		return filePath;
	}

	/**
	 * Uses the same search order, checks and result shape as getExternalCacheDir, so both methods
	 * resolve to the same directory.
	 */
	public static String getExternalImageCacheDir(Context context) {
		String filePath = null;
		String packageName = "coolwind";
		String path = System.getProperty("file.separator");
		String path1 = System.getProperty("file.separator");
		String packages = new StringBuilder(String.valueOf(path1)).append(
				packageName).append(path1).toString();
		String android = new StringBuilder(String.valueOf(path)).append("Android")
				.append(path).toString();
		String externalStorageData = new StringBuilder(String.valueOf(android))
				.append("data").toString();
		String[] volumePaths = getVolumePaths(context);
		boolean isPlaceUnMounted = false;
		if (volumePaths != null && volumePaths.length >= 2) {
			if (volumePaths[1].contains("udisk")) {
				isPlaceUnMounted = (1 == isSdcardMounted(volumePaths[0],
						context)) ? true : false;
				if (isPlaceUnMounted) {
					String rootDir = new StringBuilder(String.valueOf(volumePaths[0]))
							.append(externalStorageData).toString();
					filePath = new StringBuilder(String.valueOf(rootDir))
							.append(packages).toString();
				}
			} else {
				isPlaceUnMounted = (1 == isSdcardMounted(volumePaths[1],
						context)) ? true : false;
				if (isPlaceUnMounted) {
					String rootDir = new StringBuilder(String.valueOf(volumePaths[1]))
							.append(externalStorageData).toString();
					filePath = new StringBuilder(String.valueOf(rootDir))
							.append(packages).toString();
				}
			}
		}
		if (filePath == null) {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				String rootDir = new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory().getPath())).append(externalStorageData).toString();
				filePath = new StringBuilder(String.valueOf(rootDir)).append(packages).toString(); 
			} else {
				String udiskPath = new StringBuilder(String.valueOf(System.getProperty("file.separator"))).append("udisk").toString();
				File filePt = new File(udiskPath);
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
					if (filePt != null && filePt.exists()
							&& filePt.getTotalSpace() > 0) {
						filePath = new StringBuilder(String.valueOf(udiskPath)).append(externalStorageData).toString() + packages;
					}
				} else if (filePt != null && filePt.isDirectory()) {
					filePath = new StringBuilder(String.valueOf(udiskPath)).append(externalStorageData).toString() + packages;
				}
			}
		}
		if (filePath != null) {
			File file = new File(filePath);
			file.mkdirs();
		} else {
			filePath = "";
		}
		return filePath;
	}

	/**
	 * StorageManager.getVolumePaths is hidden from the public SDK, so it is called reflectively.
	 * Returns null when the service is missing or any caught reflection step fails; callers treat
	 * null as having no secondary volume.
	 */
	private static String[] getVolumePaths(Context context) {
		String[] paths = (String[]) null;
		StorageManager storageManager = (StorageManager) context
				.getSystemService(Context.STORAGE_SERVICE);

		if (storageManager == null) {
			return paths;
		}
		Method method = null;
		try {
			method = storageManager.getClass().getMethod("getVolumePaths");
			paths = (String[]) method.invoke(storageManager);
		} catch (NoSuchMethodException e1) {
			e1.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return paths;
	}
	
	/**
	 * Returns 1 when getVolumeState reports Environment.MEDIA_MOUNTED (case-insensitive), and 0
	 * for any other state, including null. Returns -1 when the service is missing or reflection
	 * fails.
	 */
	private static int isSdcardMounted(String mountPoint, Context context) {
		StorageManager storageManager = (StorageManager) context
				.getSystemService(Context.STORAGE_SERVICE);
		Method getVolumeState = null;
		String state = null;
		if (storageManager == null) {
			return -1;
		}
		try {
			getVolumeState = storageManager.getClass().getDeclaredMethod(
					"getVolumeState", String.class);
			// Lets invoke succeed even when the method found by getDeclaredMethod is not public.
			getVolumeState.setAccessible(true);
			state = (String) getVolumeState.invoke(storageManager, mountPoint);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			return -1;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return -1;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			return -1;
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			return -1;
		}

		if (Environment.MEDIA_MOUNTED.equalsIgnoreCase(state)) {
			return 1;
		} else {
			return 0;
		}
	}
	
	/**
	 * Looks up a field named key in a fixed R$string class and resolves it with context.getString.
	 * Returns key unchanged when the class or field is missing or the lookup throws; for example,
	 * a key with no matching field returns the key text itself.
	 */
	public static String getLanguage(Context context, String key) {
		// The map is created on each call, so the lookup below finds nothing and every call goes
		// through reflection.
		HashMap<String, String> languageMap = new HashMap<String, String>();
		Class targetClass = null;
		try {
			targetClass = Class.forName("com.android.coolwind.R$string");
		} catch (Exception e) {
			Log.e(TAG, "getLanguage exception" + e);
		}

		String result = languageMap.get(key);
		if (result == null) {
			if (targetClass != null) {
				try {
					Field field = targetClass.getField(key);
					if (field != null) {
						// field.get(null) reads the static int resource id, which is then resolved
						// against the resources of the passed context.
						String temp = context.getString((Integer) field
								.get((Class) null));
						if (temp != null) {
							languageMap.put(key, temp);
							result = temp;
							return result;
						}
					}
				} catch (Exception e) {
					Log.e(TAG, "getLanguage exception" + e);
				}
			}
			result = key;
		}
		return result;
	}
}
