/*
 * Static helpers used across the daemon: gzip decoding, a check for unreadable characters in text,
 * coordinate validation, and storage-path resolution that also feeds logging setup. The path
 * builders share two reflective helpers over StorageManager's hidden getVolumePaths and
 * getVolumeState, and each creates the directory it returns. initlog is the entry point for
 * logging. It calls intLogAppender at most once per recognized log name; that method resolves a
 * directory with getFilePath and passes a size-capped FileAppender to Log.initLog. The two static
 * flags are the only shared state.
 */
package com.zenlalio.android.antitheft.deamon.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import com.zenlalio.android.antitheft.deamon.log.FileAppender;
import com.zenlalio.android.antitheft.deamon.log.Log;
import com.zenlalio.android.antitheft.deamon.log.MultipleAppender;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class CommonUtil {
    /**
     * Inclusive latitude and longitude bounds that checkLocationValid tests against.
     */
    private static final int RIGHT_LATITIUDE = 90;
    private static final int RIGHT_LONGTITUDE = 180;
    private static final int LEFT_LATITIUDE = -90;
    private static final int LEFT_LONGTITUDE = -180;
    /**
     * Set once intLogAppender returns for the daemon log name and the main log name respectively.
     * They keep initlog from installing a second appender for the same name while the process
     * lives.
     */
    private static boolean isHaveInitedDeamonLog = false;
    private static boolean isHaveInitedLog = false;

    /**
     * Null and zero-length arrays both count as empty.
     */
    private static boolean isEmpty(byte[] data) {
        if ((data == null) || (data.length <= 0)) {
            return true;
        }

        return false;
    }

    /**
     * Decompresses a complete gzip byte array into memory in 1 KB reads. Returns null for null or
     * empty input, and also when the data is not valid gzip or ends early; the IOException is
     * logged, not thrown.
     */
    public static byte[] ungz(byte[] bytes) {
        byte[] data = null;
        if (!isEmpty(bytes)) {
            ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            GZIPInputStream gzip = null;
            try {
                gzip = new GZIPInputStream(bais);
                byte[] buf = new byte[1024];
                int num = -1;
                // The loop ends on -1 at end of stream; otherwise read on a non-empty buffer
                // returns at least one byte.
                while ((num = gzip.read(buf)) > 0) {
                    baos.write(buf, 0, num);
                }
                data = baos.toByteArray();
            } catch (IOException e) {
                Log.e("ZipUtils", "ungzip failed(IOException)", e);
            } finally {
                if (gzip != null) {
                    try {
                        gzip.close();
                    } catch (Exception e) {
                        Log.e("ZipUtils",
                                "close GZIPInputStream failed(Exception)", e);
                    }
                }
                if (bais != null) {
                    try {
                        bais.close();
                    } catch (Exception e) {
                        Log.e("ZipUtils",
                                "close ByteArrayInputStream failed(Exception)",
                                e);
                    }
                }
                if (baos != null) {
                    try {
                        baos.close();
                    } catch (Exception e) {
                        Log.e("ZipUtils",
                                "close ByteArrayOutputStream failed(Exception)",
                                e);
                    }
                }
            }
        } else {
            Log.e("ZipUtils", "data is empty while ungziping");
        }
        return data;
    }

    /**
     * Returns true when any character left after removing whitespace and Unicode punctuation
     * (\p{P}) is neither a letter or digit nor in a block isChinese accepts. Example: "ab$" keeps
     * "$" (a currency symbol, not \p{P}), so count is 1 and 1/3 > 0 gives true; "a, b" becomes
     * "ab" and gives false. Input that is empty after stripping gives 0/0 = NaN, which fails the >
     * 0 test, so it returns false.
     */
    public static boolean isMessyCode(String str) {
        // Each alternative can also match the empty string; replacing those empty matches with ""
        // changes nothing, so the net effect is that all whitespace is removed.
        Pattern pt = Pattern.compile("\\s*|\t*|\r*|\n*");
        Matcher m = pt.matcher(str);
        String after = m.replaceAll("");
        String temp = after.replaceAll("\\p{P}", "");
        char[] ch = temp.trim().toCharArray();
        float chLength = ch.length;

        float count = 0.0F;

        for (int i = 0; i < ch.length; i++) {
            char c = ch[i];
            if ((!Character.isLetterOrDigit(c)) && (!isChinese(c))) {
                count += 1.0F;
                // Each rejected character is also written to standard output.
                System.out.print(c);
            }

        }

        // Only whether count is nonzero matters, because any positive ratio returns true.
        float result = count / chLength;
        if (result > 0.0F) {
            return true;
        }

        return false;
    }

    /**
     * Accepts CJK ideographs plus the General Punctuation, CJK Symbols and Punctuation, and
     * Halfwidth and Fullwidth Forms blocks. Some non-Chinese symbols therefore pass too, such as
     * the em dash or fullwidth Latin letters.
     */
    public static boolean isChinese(char c) {
        Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
        if ((ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS)
                || (ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS)
                || (ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A)
                || (ub == Character.UnicodeBlock.GENERAL_PUNCTUATION)
                || (ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION)
                || (ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS)) {
            return true;
        }

        return false;
    }

    private static String getValueFromKey(Properties properties, String key,
            String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }

    /**
     * The Properties object is new and empty, so the fixed default is always returned; context is
     * not read.
     */
    public static String getLocationAddress(Context context) {
        Properties properties = new Properties();

        return getValueFromKey(properties, "Location", "sync.vendor.example/rdc");
    }

    /**
     * Same pattern as getLocationAddress: "LocationIp" is never present, so the default is
     * returned.
     */
    public static String getLocationIpAddress(Context context) {
        Properties properties = new Properties();

        return getValueFromKey(properties, "LocationIp",
                "sync.vendor.example/rdc");
    }

    /**
     * Compares the primary external storage state with the literal "mounted", which is the value
     * of Environment.MEDIA_MOUNTED.
     */
    public static boolean isSDCardMounted() {
        return Environment.getExternalStorageState().equals("mounted");
    }

    /* Prefers a mounted secondary volume, then the primary external storage,
     * then /udisk; returns "" when none is available. */
    public static String getExternalImageCacheDir(Context context) {
        // The result has the form <volume>/Android/data/<fixed folder>/ with a trailing separator.
        // Example: volumes {"/storage/sdcard0", "/mnt/udisk"} put the udisk path at index 1, so
        // index 0 is checked; if it is mounted, "/storage/sdcard0/Android/data/" + folder + "/" is
        // created and returned.
        String filePath = null;
        String packageName = "coolwind";
        String path = System.getProperty("file.separator");
        String path1 = System.getProperty("file.separator");
        String packages = new StringBuilder(String.valueOf(path1)).append(
                packageName).append(path1).toString();
        String android = new StringBuilder(String.valueOf(path)).append(
                "Android").append(path).toString();
        String externalStorageData = new StringBuilder(String.valueOf(android))
                .append("data").toString();

        String[] volumePaths = getVolumePaths(context);
        boolean isPlaceUnMounted = false;
        // Requires at least two reported volumes. Only a result of exactly 1 from isSdcardMounted
        // selects a volume; 0 and -1 both leave filePath null for the fallbacks below.
        if ((volumePaths != null) && (volumePaths.length >= 2)) {
            if (volumePaths[1].contains("udisk")) {
                isPlaceUnMounted = (1 == isSdcardMounted(volumePaths[0],
                        context)) ? true : false;
                if (isPlaceUnMounted) {
                    String rootDir = new StringBuilder(
                            String.valueOf(volumePaths[0]))
                            .append(externalStorageData).toString();
                    filePath = new StringBuilder(String.valueOf(rootDir))
                            .append(packages).toString();
                }
            } else {
                isPlaceUnMounted = (1 == isSdcardMounted(volumePaths[1],
                        context)) ? true : false;
                if (isPlaceUnMounted) {
                    String rootDir = new StringBuilder(
                            String.valueOf(volumePaths[1]))
                            .append(externalStorageData).toString();
                    filePath = new StringBuilder(String.valueOf(rootDir))
                            .append(packages).toString();
                }
            }
        }
        if (filePath == null) {
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                String rootDir = new StringBuilder(
                        String.valueOf(Environment
                                .getExternalStorageDirectory().getPath()))
                        .append(externalStorageData).toString();
                filePath = new StringBuilder(String.valueOf(rootDir)).append(
                        packages).toString();
            } else {
                String udiskPath = new StringBuilder(String.valueOf(System
                        .getProperty("file.separator"))).append("udisk")
                        .toString();
                File filePt = new File(udiskPath);
                // File.getTotalSpace is available only from API 9. Newer releases therefore check
                // existence and capacity, and older ones only check that /udisk is a directory.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
                    if ((filePt != null) && (filePt.exists())
                            && (filePt.getTotalSpace() > 0L)) {
                        filePath = new StringBuilder(String.valueOf(udiskPath))
                                .append(externalStorageData).toString()
                                + packages;
                    }
                } else if ((filePt != null) && (filePt.isDirectory())) {
                    filePath = new StringBuilder(String.valueOf(udiskPath))
                            .append(externalStorageData).toString()
                            + packages;
                }
            }
        }
        if (filePath != null) {
            File file = new File(filePath);
            // The boolean from mkdirs is not checked, so the path is returned whether or not the
            // directory could be created.
            file.mkdirs();
        } else {
            filePath = "";
        }
        return filePath;
    }

    /**
     * Reflective call to the hidden getVolumePaths. Returns null when the storage service is
     * missing or any caught reflection step fails, and callers then skip secondary volumes.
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
     * Tri-state result: 1 when the reported state equals MEDIA_MOUNTED ignoring case, 0 for any
     * other or null state, and -1 when the service is absent or reflection fails.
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
                    "getVolumeState", new Class[] { String.class });
            // Allows invoke to proceed even if the declared method is not public.
            getVolumeState.setAccessible(true);
            state = (String) getVolumeState.invoke(storageManager,
                    new Object[] { mountPoint });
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
        }
        return 0;
    }

    /**
     * Repeats getExternalImageCacheDir step for step: same volume rule, same /udisk fallback, same
     * trailing-separator path, same empty-string result when nothing qualifies.
     */
    public static String getExternalCacheDir(Context context) {
        String filePath = null;
        String packageName = "coolwind";
        String path = System.getProperty("file.separator");
        String path1 = System.getProperty("file.separator");
        String packages = new StringBuilder(String.valueOf(path1)).append(
                packageName).append(path1).toString();
        String android = new StringBuilder(String.valueOf(path)).append(
                "Android").append(path).toString();
        String externalStorageData = new StringBuilder(String.valueOf(android))
                .append("data").toString();

        String[] volumePaths = getVolumePaths(context);
        boolean isPlaceUnMounted = false;
        if ((volumePaths != null) && (volumePaths.length >= 2)) {
            if (volumePaths[1].contains("udisk")) {
                isPlaceUnMounted = (1 == isSdcardMounted(volumePaths[0],
                        context)) ? true : false;
                if (isPlaceUnMounted) {
                    String rootDir = new StringBuilder(
                            String.valueOf(volumePaths[0]))
                            .append(externalStorageData).toString();
                    filePath = new StringBuilder(String.valueOf(rootDir))
                            .append(packages).toString();
                }
            } else {
                isPlaceUnMounted = (1 == isSdcardMounted(volumePaths[1],
                        context)) ? true : false;
                if (isPlaceUnMounted) {
                    String rootDir = new StringBuilder(
                            String.valueOf(volumePaths[1]))
                            .append(externalStorageData).toString();
                    filePath = new StringBuilder(String.valueOf(rootDir))
                            .append(packages).toString();
                }
            }
        }
        if (filePath == null) {
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                String rootDir = new StringBuilder(
                        String.valueOf(Environment
                                .getExternalStorageDirectory().getPath()))
                        .append(externalStorageData).toString();
                filePath = new StringBuilder(String.valueOf(rootDir)).append(
                        packages).toString();
            } else {
                String udiskPath = new StringBuilder(String.valueOf(System
                        .getProperty("file.separator"))).append("udisk")
                        .toString();
                File filePt = new File(udiskPath);
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
                    if ((filePt != null) && (filePt.exists())
                            && (filePt.getTotalSpace() > 0L)) {
                        filePath = new StringBuilder(String.valueOf(udiskPath))
                                .append(externalStorageData).toString()
                                + packages;
                    }
                } else if ((filePt != null) && (filePt.isDirectory())) {
                    filePath = new StringBuilder(String.valueOf(udiskPath))
                            .append(externalStorageData).toString()
                            + packages;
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
     * Unlike the cache builders, checks primary external storage first, then a mounted secondary
     * volume, then the app's internal files directory. It uses the calling package's name rather
     * than a fixed folder. Example: primary storage mounted at /storage/emulated/0 for package
     * com.example.app with childPath null gives
     * "/storage/emulated/0/Android/data/com.example.app/".
     */
    public static String getFilePath(Context context, String childPath) {
        String filePath = null;
        String packagePath = System.getProperty("file.separator")
                + context.getPackageName() + System.getProperty("file.separator");

        String rootPath = System.getProperty("file.separator") + "Android"
                + System.getProperty("file.separator") + "data";
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            filePath = Environment.getExternalStorageDirectory().getPath()
                    + rootPath + packagePath;
        }
        // Reached only when primary external storage is not mounted; volume selection follows the
        // same udisk rule as the cache builders.
        if (filePath == null) {
            String[] volumePaths = getVolumePaths(context);
            boolean isPlaceUnMounted = false;
            if ((volumePaths != null) && (volumePaths.length >= 2)) {
                if (volumePaths[1].contains("udisk")) {
                    isPlaceUnMounted = (1 == isSdcardMounted(volumePaths[0],
                            context)) ? true : false;
                    if (isPlaceUnMounted)
                        filePath = volumePaths[0] + rootPath + packagePath;
                } else {
                    isPlaceUnMounted = (1 == isSdcardMounted(volumePaths[1],
                            context)) ? true : false;
                    if (isPlaceUnMounted) {
                        filePath = volumePaths[1] + rootPath + packagePath;
                    }
                }
            }
        }
        // As a last resort, /Android/data/<package>/ is nested under the internal files directory.
        // The API 9 split is there because File.getTotalSpace does not exist below it.
        if (filePath == null) {
            File filesDir = context.getFilesDir();
            String writeFilePath = filesDir.getAbsolutePath();
            if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
                if ((filesDir != null) && (filesDir.exists())
                        && (filesDir.getTotalSpace() > 0L)) {
                    filePath = writeFilePath + rootPath + packagePath;
                }
            } else if ((filesDir != null) && (filesDir.isDirectory())) {
                filePath = writeFilePath + rootPath + packagePath;
            }
        }
        // childPath is placed between two separators, so the returned path keeps a trailing
        // separator.
        if (childPath != null) {
            filePath = filePath + System.getProperty("file.separator")
                    + childPath + System.getProperty("file.separator");
        }
        // When every location failed, a relative path under data/android is returned and nothing
        // is created. One fixed package name takes the first branch (matched case-insensitively);
        // all others take the second.
        if (filePath != null) {
            File files = new File(filePath);
            files.mkdirs();
        } else if (context.getPackageName().equalsIgnoreCase(
                "com.zenlalio.android.antitheft.deamon")) {
            filePath = "data/android/" + context.getPackageName() + "/";
        } else {
            filePath = "data/android" + System.getProperty("file.separator")
                    + context.getPackageName()
                    + System.getProperty("file.separator");
        }
        return filePath;
    }

    /**
     * Installs an appender only for the names "antitheft_deamon" and "antitheft", each once per
     * process. Any other name, including null, does nothing, and repeat calls with the same name
     * are ignored, including any new maxFileSize.
     */
    public static void initlog(Context context, String fileName,
            long maxFileSize) {
        if ("antitheft_deamon".equals(fileName)) {
            if (!isHaveInitedDeamonLog) {
                intLogAppender(context, fileName, maxFileSize);
                isHaveInitedDeamonLog = true;
            }
        } else if (("antitheft".equals(fileName)) && (!isHaveInitedLog)) {
            intLogAppender(context, fileName, maxFileSize);
            isHaveInitedLog = true;
        }
    }

    /**
     * Puts one FileAppender, rooted at getFilePath(context, null), into a MultipleAppender and
     * passes that to Log.initLog. A null or empty fileName would fall back to "antitheft", but
     * initlog only ever passes one of its two fixed names.
     */
    private static void intLogAppender(Context context, String fileName,
            long maxFileSize) {
        MultipleAppender multipleAppender = new MultipleAppender();
        FileAppender fileAppender;
        String appenderName = TextUtils.isEmpty(fileName) ? "antitheft"
                : fileName;

        boolean isSDCardMounted = isSDCardMounted();
        String rootPath = getFilePath(context, null);

        fileAppender = new FileAppender(rootPath, appenderName);
        // Receives true when primary external storage is not mounted, which is also when
        // getFilePath has moved away from it.
        fileAppender.setLogContentType(!isSDCardMounted);
        // Caps the file size at 1036288 bytes, and negative values are also set to the cap.
        // Examples: 2000000 becomes 1036288, -1 becomes 1036288, 500000 stays 500000, and 0 stays
        // 0.
        if ((maxFileSize > 1036288L) || (maxFileSize < 0L)) {
            maxFileSize = 1036288L;
        }
        fileAppender.setMaxFileSize(maxFileSize);

        multipleAppender.addAppender(fileAppender);
        Log.initLog(multipleAppender, 2);

        Log.i("CommonUtil", "log init success,log directory = " + rootPath);
    }

    /**
     * Accepts latitude in [-90, 90] and longitude in [-180, 180]. Any value within 1e-6 of zero,
     * for either coordinate, is rejected, so (0, 0) fails.
     */
    public static boolean checkLocationValid(double latitude, double longitude) {
        // Example: (39.9, 116.4) passes. (45.0, 0.0000005) fails because the longitude lies inside
        // the ±1e-6 band, and (91, 10) fails the latitude bound.
        if ((latitude < LEFT_LATITIUDE) || (latitude > RIGHT_LATITIUDE)
                || (longitude < LEFT_LONGTITUDE) || (longitude > RIGHT_LONGTITUDE)
                || ((longitude > -1.0E-006D) && (longitude < 1.0E-006D))
                || ((latitude > -1.0E-006D) && (latitude < 1.0E-006D))) {
            return false;
        }

        return true;
    }
}
