/*
 * Gathers device, screen, network and package details into a statistics map and into one
 * underscore-joined agent string for upload. A per-install identifier is built once from the
 * device ID plus ten random digits, hashed, and kept in shared preferences, so later reads return
 * the stored value. The channel ID comes from the first line of a resource bundled with the
 * package and is cached on the instance. When a private key is known, the channel ID and IMEI are
 * AES-encrypted under that key concatenated with the identifier. Every instance method works from
 * the context and names given to the constructor.
 */
package com.baidu.xcloud.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.baidu.xcloud.common.log.ILogger;
import com.baidu.xcloud.common.log.LoggerFactory;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Random;

public final class StatisticUtil {

    private static final ILogger LOG_TAG = LoggerFactory.getLogger("Statistic");

    /**
     * Used both in the seed hashed into the identifier and as the leading segment of the agent
     * string.
     */
    private static final String PREFIX = "X_";

    private static final String PLATFORM_IDENTITY = "a1";

    /**
     * Returned when no resource path is set, the resource cannot be found, or the channel value
     * read is empty.
     */
    private static final String DEFAULT_CID = "1000";

    private static final String CHANNEL_FILE_PATH = "/com/baidu/pcs/common/cloud_tnconfig.ini";

    private static final String PREFS_NAME = "xcloud_identity";

    private static final String KEY_UID = "xcloud_uid";

    private Context mContext;

    private String mPrivateKey;

    /**
     * Per-instance cache of the channel ID, filled by the first file read or by setChannelID;
     * while it is non-empty the resource is not read again.
     */
    private String mChannelID;

    private String mAppName;

    private String mSdkName;

    private String mSdkVersion;

    private String mChannelFilePath;

    public StatisticUtil(Context context, String channelFile, String privateKey, String appName, String sdkName, String sdkVersion) {
        mContext = context;
        // A null channel file falls back to the default resource path.
        mChannelFilePath = channelFile != null ? channelFile : CHANNEL_FILE_PATH;
        // A null key is looked up from the SDK name; that lookup can itself return null, which
        // leaves encryption switched off in getEncryptedCID and getEncryptedIMEI.
        mPrivateKey = privateKey != null ? privateKey : getPrivateKey(sdkName);
        mAppName = appName;
        mSdkName = sdkName;
        mSdkVersion = sdkVersion;
    }

    /**
     * desc: 生成XUID
     * @param context 应用上下文
     * @return 生成的XUID
     */
    private static String generateUID(Context context) {
        // The device part is never null, because getDeviceID substitutes "0" for missing pieces.
        String devId = getDeviceID(context);

        Random rand = new Random();
        StringBuffer sb = new StringBuffer(10);
        // Ten random decimal digits make each call yield a different seed, so the identifier is
        // stable only because getXUID stores the first result.
        for(int i = 0; i < 10; ++i)
        {
            sb.append(rand.nextInt(10));
        }
        // For example, device "0-0" and digits "4821093375" give the seed "X_0-0|4821093375".
        String value = PREFIX + devId +"|" + sb.toString();

        byte[] md5 = Misc.getTextMD5(value);
        // The hex MD5 of the seed is returned; if hashing yields null, the unhashed seed is used
        // instead.
        return md5 != null ? Misc.toHex(md5) : value;
    }

    /**
     * desc: 获取设备IMEI + ANDROID_ID
     * @param context 应用上下文
     * @return 设备唯一号
     */
    private static String getDeviceID(Context context) {
        String imei = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                imei = tm.getDeviceId();
            }
        } catch (Exception e) {
            // A failure to read the IMEI is logged and treated like a missing IMEI.
            LOG_TAG.w(e.getMessage());
        }

        if(TextUtils.isEmpty(imei)) {
            imei = "0";
        } else {
            // A present IMEI is reversed before use, e.g. "12345" becomes "54321".
            imei = new StringBuffer(imei).reverse().toString();
        }

        String androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if(TextUtils.isEmpty(androidID)) {
            androidID = "0";
        }

        // The result is "<imei>-<androidId>", which is "0-0" when both are unavailable.
        return imei  + "-" + androidID;
    }

    /**
     * desc: 获取特殊加密过的IMEI
     * @param privateKey 加密秘钥，为空时返回未加密的IMEI
     * @param context 应用上下文
     * @return 加密后的特殊IMEI
     */
    private static String getEncryptedIMEI(String privateKey, Context context) {
        String imei = "";
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (manager != null) {
                imei = manager.getDeviceId();
            }
        } catch (Exception e) {
            LOG_TAG.w(e.getMessage());
        }

        // An unavailable IMEI yields an empty string, and nothing is encrypted.
        if(TextUtils.isEmpty(imei)) {
            imei = "";
        } else {
            if(!TextUtils.isEmpty(privateKey)) {
                try {
                    // The key is the private key followed by the stored identifier, so this call
                    // may create and persist one; if encryption throws, the plain IMEI is
                    // returned.
                    imei =  AES.encrypt(privateKey + getXUID(context), imei);
                } catch (Exception e1) {
                    LOG_TAG.e("encrypt ChannelID error.", e1);
                }
            }
        }
        return imei;
    }

    /**
     * desc: 获取网络类型：主类型*100 + 子类型
     * @param context 应用上下文
     * @return 网络类型，无网络或context为空时返回-1
     */
    private static int getNetworkType(Context context) {
        if(context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if(info != null) {
                // For example, type 1 with subtype 0 gives 100, and type 0 with subtype 13 gives
                // 13.
                return info.getType() * 100 + info.getSubtype();
            }
        }
        // Also returned for a null context, so offline shows as "-1" in the statistics map.
        return -1;
    }

    /**
     * desc:　获取屏幕的w_h信息
     * @param context　应用上下文
     * @return　屏幕宽_高(像素)
     */
    private static String getPX(Context context) {
        StringBuffer px = new StringBuffer();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        // For example, a 1080 by 1920 display gives "1080_1920".
        return px.append(width).append("_").append(height).toString();
    }

    /**
     * desc:　获取包的版本信息
     * @param context　应用上下文
     * @param packageName 要获取版本信息的包名
     * @return　版本号信息
     */
    private static String getPackageVersion(Context context, String packageName) {
        // This fixed string is returned whenever the package lookup throws, e.g. for an unknown
        // package name.
        String version = "2.0.1.67";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            version = packageInfo.versionName;
        }catch (Exception ex){
            LOG_TAG.w("getPackageVersion error:" + ex.getMessage());
        }
        return version;
    }

    /**
     * desc:　获取加密CID秘钥
     * @param packageName 包名
     * @return　加密所用秘钥
     */
    public static String getPrivateKey(String packageName) {

        // Package names are matched case-insensitively; a null or unmatched name falls through to
        // null, meaning no encryption key.
        if("com.baidu.xcloud.message".equalsIgnoreCase(packageName) ||
                "com.baidu.xcloud.contact".equalsIgnoreCase(packageName)) {
            return "<PIM_PRIVATE_KEY>";
        } else if("com.baidu.xloud.cloudstorage".equalsIgnoreCase(packageName)) {
            return "<PCS_PRIVATE_KEY>";
        } else if("com.baidu.xcloud.gallery".equalsIgnoreCase(packageName)) {
            return "<GALLERY_PRIVATE_KEY>";
        } else if("com.baidu.xcloud.antispam".equalsIgnoreCase(packageName)) {
            return "<ANTISPAM_PRIVATE_KEY>";
        } else if("com.baidu.xcloud.appbackup".equalsIgnoreCase(packageName)) {
            return "<APPBACKUP_PRIVATE_KEY>";
        }else if("com.baidu.xcloud.album".equalsIgnoreCase(packageName)) {
            return "<ALBUM_PRIVATE_KEY>";
        } else if("com.baidu.devicesecurity".equalsIgnoreCase(packageName)) {
            return "<DEVICESECURITY_PRIVATE_KEY>";
        } else if("com.baidu.xcloud.calendarbackup".equalsIgnoreCase(packageName)) {
            return "<CALENDARBACKUP_PRIVATE_KEY>";
        } else if("com.baidu.xcloud.contactbackup".equalsIgnoreCase(packageName)) {
            return "<CONTACTBACKUP_PRIVATE_KEY>";
        }

        return null;
    }

    /**
     * desc: 获取特殊编码过的IMEI
     * @param context　应用上下文
     * @return　IMEI
     */
    private static String getSafeIMEI(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (manager != null) {
                String imei = manager.getDeviceId();
                if(!TextUtils.isEmpty(imei)) {
                    // Returns the Base64 form of the IMEI, or an empty string when it is missing
                    // or cannot be read.
                    return Base64Coder.encodeString(imei);
                }
            }
        } catch (Exception e) {
            LOG_TAG.w(e.getMessage());
        }
        return "";
    }

    /**
     * desc:　获取XUID
     * @param context  应用上下文
     * @return XUID
     */
    private static String getXUID(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // An unset key reads as the empty string, which starts the generation branch below.
        String uid = preferences.getString(KEY_UID, "");

        if (TextUtils.isEmpty(uid)) {
            //uid为空
            if (TextUtils.isEmpty(uid)) {
                uid = generateUID(context);
            }
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(KEY_UID, uid);
            // commit writes synchronously, so every later call in this or a later process returns
            // the same identifier.
            editor.commit();
        }
        return uid;
    }

    /**
     * desc:　读取channel id
     * @return channel ID
     */
    private String loadChannelIDFromFile() {
        // An empty cached value counts as not loaded, so the resource is read again.
        if (!TextUtils.isEmpty(mChannelID)) {
            return mChannelID;
        }
        mChannelID = loadChannelIDFromFile(mContext, mChannelFilePath);
        return mChannelID;
    }

    /**
     * desc:　获取channel id
     * @param context　应用上下文
     * @return channel ID
     */
    private static String loadChannelIDFromFile(Context context) {
        return loadChannelIDFromFile(context, CHANNEL_FILE_PATH);
    }

    /**
     * desc:　读取channel id
     * @param context　应用上下文
     * @param filePath 配置文件在apk压缩包中的绝对路径
     * @return channel ID，读取不到时为默认值
     */
    private static String loadChannelIDFromFile(Context context, String filePath) {
        String line = DEFAULT_CID;
        // With no path there is nothing to read, so the default channel is returned.
        if (TextUtils.isEmpty(filePath)) {
            return line;
        }
        InputStream in = null;
        BufferedReader br = null;
        try {
            in = loadRes(context, filePath);
            if(in != null) {
                br = new BufferedReader(new InputStreamReader(in));
                // Only the first line is used; an empty resource makes readLine return null, which
                // getEncryptedCID replaces with the default.
                line = br.readLine();
            }
        } catch (Exception e) {
            LOG_TAG.w("loadChannelIDFromFile error:" + e.getMessage());
        } finally {
            // Each stream is closed in its own try, so a failure closing one does not skip the
            // other.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    LOG_TAG.w("close ChannelID IO error.", e);
                }
            }
            if (br != null) {
                try {
                    br.close();
                } catch (Exception e) {
                    LOG_TAG.w("close ChannelID IO error.", e);
                }
            }
        }
        return line;
    }

    /**
     * desc:　获取绝对路径资源输入流
     * @param context　应用上下文
     * @return InputStream
     */
    private static InputStream loadRes(Context context, String resPath) {
        InputStream in = null;
        try {
            if(in == null) {
                in = context.getClass().getClassLoader().getResourceAsStream(resPath);
            }
            if(in != null) {
                return in;
            } else {
                in =  context.getClass().getClassLoader().getResourceAsStream("/" + resPath);
                return in;
            }
        }catch (Exception ex) {
            LOG_TAG.e("exception:" + ex.getMessage());
        }
        return in;
    }

    /**
     * desc: 获取加密过的CID
     * @return　加密的CID或未加密的CID
     */
    public String getEncryptedCID() {
        String channelID = loadChannelIDFromFile();
        // A null or empty channel, such as from an empty resource, becomes "1000".
        if(TextUtils.isEmpty(channelID)) {
            channelID = DEFAULT_CID;
        }

        if(!TextUtils.isEmpty(mPrivateKey)) {
            try {
                // Encrypted under the private key followed by the identifier; on failure the plain
                // channel ID is returned, so callers cannot tell from the value which form they
                // got.
                channelID = AES.encrypt(mPrivateKey + getXUID(mContext), channelID);
            } catch (Exception e) {
                LOG_TAG.e("encrypt ChannelID error.", e);
            }
        }

        return channelID;
    }

    /**
     * desc: 获取统计上传时的数据map
     * @return 统计数据
     */
    public HashMap<String, String> getStatisticMap() {
        // Entries are added in this order; an exception partway is logged and the map is returned
        // with only the entries put before it.
        HashMap map = new HashMap<String, String>();
        try {
            map.put("xcloud_px", getPX(mContext));
            map.put("xcloud_appname", mAppName);
            // The app name doubles as the package name whose version is looked up.
            map.put("xcloud_appversion", getPackageVersion(mContext, mAppName));
            map.put("xcloud_sdkname", mSdkName);
            map.put("xcloud_sdkversion", mSdkVersion);
            map.put("xcloud_model", Build.MODEL);
            map.put("xcloud_framename", mContext.getPackageName());
            map.put("xcloud_frameversion", getPackageVersion(mContext, mContext.getPackageName()));
            map.put("xcloud_swv", Build.VERSION.RELEASE);
            // The network type is stored as a decimal string, e.g. "100" or "-1".
            map.put("xcloud_network_type", ""+getNetworkType(mContext));
            map.put("wise_cuid", getXUID(mContext));
            map.put("xcloud_imei", getEncryptedIMEI(mPrivateKey, mContext));
            map.put("xcloud_channel", getEncryptedCID());
            map.put("xcloud_enc_type", "1");
        } catch (Exception e) {
            LOG_TAG.w("getStatisticMap error.", e);
        }

        return map;
    }

    /**
     * desc: 获取XUA
     * @return XUA字符串
     */
    public String getXUA() {
        StringBuffer xua = new StringBuffer();
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // The string starts as "X_<width>_<height>_a1_", e.g. "X_720_1280_a1_".
        xua.append(PREFIX).append(width).append("_").append(height).append("_").append(PLATFORM_IDENTITY).append("_");
        String osVersion = Build.VERSION.RELEASE;
        int sdkVersion = Build.VERSION.SDK_INT;
        xua.append(osVersion).append("_").append(sdkVersion).append("_");
        String version = "";
        try {
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mAppName, 0);
            // A failed lookup leaves the app version empty, but its segment is still appended.
            version = packageInfo.versionName;
        }catch (Exception e){
            LOG_TAG.w(e.getMessage());
        }

        xua.append(mAppName).append("_").append(version);
        xua.append("_").append(mSdkName).append("_").append(mSdkVersion).append("_");
        xua.append(Build.MODEL);
        try {
            String frameName = mContext.getPackageName();
            String frameVersion = mContext.getPackageManager().getPackageInfo(frameName, 0).versionName;
            // The host package segment, with its trailing underscore, is appended only when both
            // name and version are read; otherwise the string ends with the model.
            xua.append("_").append(frameName).append("_").append(frameVersion).append("_");
        }catch (Exception e){
            LOG_TAG.w("getXUA error.", e);
        }
        return xua.toString();
    }

    /**
     * desc: 获取XUID
     * @return XUID
     */
    public String getXUID() {
        // Creates and persists the identifier on first use.
        return getXUID(mContext);
    }

    /**
     * desc: 设置ChannelID
     * @param channelID channel ID
     */
    public void setChannelID(String channelID) {
        // Overrides the cached channel; a null or empty value makes the next getEncryptedCID read
        // the resource again.
        mChannelID = channelID;
    }
}
