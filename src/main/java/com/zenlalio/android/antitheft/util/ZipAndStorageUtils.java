package com.zenlalio.android.antitheft.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;

import com.zenlalio.android.antitheft.deamon.log.FileAppender;
import com.zenlalio.android.antitheft.deamon.log.Log;
import com.zenlalio.android.antitheft.deamon.log.MultipleAppender;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.Character.UnicodeBlock;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class ZipAndStorageUtils {

    private static boolean isEmpty(byte[] data)
    {
      return (data == null) || (data.length <= 0);
    }
	
    /**
     * Returns null for null or empty input, and on any IOException, including input that is not
     * gzip data. Partial output is discarded on failure.
     */
    public static byte[] ungzipBytes(byte[] data)
    {
      byte[] result = null;
      if (isEmpty(data)) {
    	Log.e("ZipUtils", "data is empty while ungziping");
      } else{
    	byte[] buf = new byte[1024];
    	  
        ByteArrayInputStream bais = new ByteArrayInputStream(data);  
        ByteArrayOutputStream baos = new ByteArrayOutputStream();  
        GZIPInputStream gzin = null;
        try {
        	int len;
			gzin = new GZIPInputStream(bais);
			while((len = gzin.read(buf)) > 0) {
				baos.write(buf, 0, len);
			}	        
			result = baos.toByteArray();
		} catch (IOException e) {
			Log.e("ZipUtils", "ungzip failed(IOException)", e);
		} finally {
			if(gzin != null){
				try {
					gzin.close();
				} catch (Exception ex3) {
					Log.e("ZipUtils", "close GZIPInputStream failed(Exception)", ex3);
				}
			}
			if(bais != null){
				try {
					bais.close();
				} catch (Exception ex2) {
					Log.e("ZipUtils", "close ByteArrayInputStream failed(Exception)", ex2);
				}
			}
			if(baos != null){
				try {
					baos.close();
				} catch (Exception ex) {
					Log.e("ZipUtils", "close ByteArrayOutputStream failed(Exception)", ex);
				}
			}
		} 
      }
	      return result;
	}

    /**
     * Whitespace and Unicode punctuation (\p{P}) are removed first. The method returns true if any
     * remaining char is neither a letter or digit nor in the blocks accepted by
     * isCjkOrPunctuation. For example, "a+b" gives true because '+' is a math symbol, while "a,b"
     * gives false. Offending chars are also printed to standard output, and a null string throws.
     */
    public static boolean hasSymbolChars(String str){

        Matcher m = Pattern.compile("\\s*|\t*|\r*|\n*").matcher(str);
        str = m.replaceAll("");

        m = Pattern.compile("\\p{P}").matcher(str); // 去除标点符号
        str = m.replaceAll("").trim();

        char c[] = str.toCharArray();

        float all_num = c.length;//全部字符数
        float punctuate_num = 0;//特殊符号数
        for (int i = 0; i < c.length; ++i) {
            if (!Character.isLetterOrDigit(c[i]) && !isCjkOrPunctuation(c[i])) {
                System.out.print(c[i]);
                ++punctuate_num;
            }
        }
        if (punctuate_num > 0) {
            return true;
        }

        return false;
    }
    
	/**
	 * Works per UTF-16 char, so supplementary characters are judged by their surrogate halves and
	 * fall outside these blocks.
	 */
	public static boolean isCjkOrPunctuation(char c) {
		UnicodeBlock ub = UnicodeBlock.of(c);

        if (ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || ub == UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || ub == UnicodeBlock.GENERAL_PUNCTUATION
                || ub == UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || ub == UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS) {
            return true;
        }

        return false;
    }

    private static String readProperty(Properties prop, String key, String defVal) {
        return prop.getProperty(key, defVal);
    }
    
    /**
     * Nothing is loaded into prop, so this always returns the default, as does getLocationIp.
     */
    public static String getLocation(Context context) {
        Properties prop = new Properties();
        String fileName = "Location";
        return readProperty(prop, fileName, "sync.service.example/rdc");
    }
    
    public static String getLocationIp(Context context) {
        Properties prop = new Properties();
        String fileName = "LocationIp";
        return readProperty(prop, fileName, "sync.service.example/rdc");
    }
    
    public static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)){
            return true;
        }
        return false;
    }
    
    /**
     * 获取SDCard存储基目录路径
     */
    public static String getCoolwindStorageDir(Context context) {
        // Order of choice: with two or more volumes, the first volume is used if the second
        // contains "udisk", otherwise the second, and either only when mounted. Next comes primary
        // external storage, then /udisk. The result ends in /Android/data/coolwind/, or is empty
        // when no storage qualifies.
        String path;
        String sysPath = System.getProperty("file.separator") + "coolwind" +  System.getProperty("file.separator");

        String android_data = System.getProperty("file.separator") + "Android" + System.getProperty("file.separator") + "data";

        path = null;
        String[] storagePaths = getVolumePaths(context);
        String volumePath1 = null;
        String volumePath2 = null;

        if (storagePaths != null && storagePaths.length >= 2){
            volumePath1 = storagePaths[0];
            volumePath2 = storagePaths[1];

            if (volumePath2.contains("udisk")){
                if (1 == isVolumeMounted(volumePath1, context)){
                    path = volumePath1 + android_data + sysPath;
                }
            }
            else {
                if (1 == isVolumeMounted(volumePath2, context)){
                    path = volumePath2 + android_data + sysPath;
                }
            }
        }

        if (path == null){
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                path = Environment.getExternalStorageDirectory().getPath() + android_data + sysPath;
            }else {

                String sdcard = System.getProperty("file.separator") + "udisk";
                File file = new File(sdcard);
                boolean isExist = false;

                // File.getTotalSpace exists only from API 9, so older releases just check
                // isDirectory.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO){
                    if (file != null && file.exists()){
                        long space = file.getTotalSpace();
                        if(space > 0){
                            isExist = true;
                        }
                    }
                }else {
                    if(file != null && file.isDirectory()){
                        isExist = true;
                    }
                }

                if (isExist){
                    path = sdcard + android_data + sysPath;
                }
            }
        }

        // The mkdirs result is not checked, so the returned directory may not exist.
        if (path != null){
            File file = new File(path);
            file.mkdirs();
        }else{
            path = "";
        }
        return path;
    }

    /**
     * getVolumePaths is a hidden StorageManager method reached by reflection. Returns null when it
     * is absent or the call fails.
     */
    private static String[] getVolumePaths(Context context){
        String[] storagePaths = null;
        StorageManager mStorageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        if (mStorageManager != null){
            Method getVolumePathsMethod = null;
            try {
                getVolumePathsMethod = mStorageManager.getClass().getMethod("getVolumePaths");
                storagePaths = (String[]) getVolumePathsMethod.invoke(mStorageManager);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return storagePaths;
    }

    /**
     * Returns 1 when mounted, 0 for any other state, and -1 when the service or the hidden method
     * is unavailable.
     */
    private static int isVolumeMounted(String volumeName, Context context){

        int ret = -1 ;

        StorageManager mStorageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);

        if (mStorageManager != null){
            try {
                Method getVolumeStateMethod = mStorageManager.getClass().getDeclaredMethod("getVolumeState",
                        String.class);
                getVolumeStateMethod.setAccessible(true);
                String state = (String) getVolumeStateMethod.invoke(mStorageManager, volumeName);
                if (Environment.MEDIA_MOUNTED.equalsIgnoreCase(state)) {
                    ret = 1 ;
                }
                else{
                    ret = 0 ;
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }
	
	/**
	 * 获取SDCard存储基目录路径
	 */
	public static String getCoolwindStorageDirAlt(Context context) {
		// Same selection and result as getCoolwindStorageDir.
		String path = null;
		String sysPath = System.getProperty("file.separator") + "coolwind"
				+ System.getProperty("file.separator");
	
		String android_data = System.getProperty("file.separator") + "Android" + System.getProperty("file.separator") + "data";

		path = null;
		String[] storagePaths = getVolumePaths(context);
		String volumePath1 = null;
		String volumePath2 = null;

		if (storagePaths != null && storagePaths.length >= 2){
			volumePath1 = storagePaths[0];
			volumePath2 = storagePaths[1];
			
			if (volumePath2.contains("udisk")){
				if (1 == isVolumeMounted(volumePath1, context)){
					path = volumePath1 + android_data + sysPath;
				}
			}
			else {
				if (1 == isVolumeMounted(volumePath2, context)){
					path = volumePath2 + android_data + sysPath;
				}
			}
		}
		
		if (path == null){
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				path = Environment.getExternalStorageDirectory().getPath() + android_data + sysPath;
			}
			else {

				String sdcard = System.getProperty("file.separator") + "udisk";
				File file = new File(sdcard);
				boolean isExist = false;
				
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO){

					if (file != null && file.exists()) {

						long space = file.getTotalSpace();

						if(space > 0){
							isExist = true;
						}
					}
				}
				else {
					if(file != null && file.isDirectory()){
						isExist = true;
					}
				}
				
				if (isExist){
					path = sdcard + android_data + sysPath;
				}
			}
		}

		if (path != null){
			File file = new File(path);
			file.mkdirs();
		} else {
			path = "";
		}
		return path;
	}

    /**
     * Same volume selection as getCoolwindStorageDir, with the package name as the final
     * directory.
     */
    public static String getAppStorageDir(Context context, String id) {
        String path;
        String sysPath =  System.getProperty("file.separator") + context.getPackageName() + System.getProperty("file.separator");

        String android_data = System.getProperty("file.separator") + "Android" + System.getProperty("file.separator") + "data";

        path = null;
        String[] storagePaths = getVolumePaths(context);
        String volumePath1 = null;
        String volumePath2 = null;

        if (storagePaths != null && storagePaths.length >= 2){
            volumePath1 = storagePaths[0];
            volumePath2 = storagePaths[1];

            if (volumePath2.contains("udisk")){
                if (1 == isVolumeMounted(volumePath1, context)){
                    path = volumePath1 + android_data + sysPath;
                }
            }
            else {
                if (1 == isVolumeMounted(volumePath2, context)){
                    path = volumePath2 + android_data + sysPath;
                }
            }
        }

        if (path == null){

            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                path = Environment.getExternalStorageDirectory().getPath() + android_data + sysPath;
            }
            else {

                String sdcard = System.getProperty("file.separator") + "udisk";
                File file = new File(sdcard);
                boolean isExist = false;

                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO){
                    if (file != null && file.exists()){
                        long space = file.getTotalSpace();
                        if(space > 0){
                            isExist = true;
                        }
                    }
                }else {
                    if(file != null && file.isDirectory()){
                        isExist = true;
                    }
                }

                if (isExist){
                    path = sdcard + android_data + sysPath;
                }
            }
        }

        // The id is appended only when a storage path was found; otherwise the fallback below
        // applies.
        if (id != null && path != null){
            path = path + System.getProperty("file.separator") + id + System.getProperty("file.separator");
        }

        if (path != null){
            File file = new File(path);
            file.mkdirs();
        }else{

            // Both branches build the relative path data/android/<package>/ and differ only in
            // where the separator comes from.
            if (context.getPackageName().equalsIgnoreCase("com.zenlalio.android.antitheft.deamon")){
                path = "data/android" + "/" + context.getPackageName() + "/" ;
            }
            else {
                path = "data/android" + System.getProperty("file.separator") + context.getPackageName() + System.getProperty("file.separator");
            }
        }
        return path;
    }
	
    /**
     * The log file "antitheft" goes in the app storage directory and is capped at 1 MB. The
     * content-type flag is the inverse of the external-storage mount state.
     */
    public static void initLogging(Context context) {
        MultipleAppender multipleAppender = new MultipleAppender();
        boolean isExternal = isExternalStorageMounted();
        String path = ZipAndStorageUtils.getAppStorageDir(context, null);
        FileAppender fileAppender = new FileAppender(path, "antitheft");
        fileAppender.setLogContentType(!isExternal);
        fileAppender.setMaxFileSize(1024 * 1024 );
        multipleAppender.addAppender(fileAppender);
        Log.initLog(multipleAppender, 2);
    }
    /**
     * A new formatter per call, since SimpleDateFormat is not thread-safe. Uses the default time
     * zone with minute precision.
     */
    public static String formatTime(long timeStamp){
        SimpleDateFormat format =new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return format.format(new Date(timeStamp));
    }
}
