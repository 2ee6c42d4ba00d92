/*
 * Builds and holds the SDK's identity strings: a user-agent line of screen, OS, app and SDK
 * details, a per-install UID, and a channel ID read from a bundled resource and AES-encrypted.
 * setContext is the entry point. It opens the xcloud_identity preferences and then fills mUA, mUID
 * and mCID in that order. UID and encrypted CID are cached in those preferences, so they stay the
 * same across launches, while the UA is rebuilt on every setContext. The plain getters only return
 * what the last setContext stored, and the StatisticUtil map is built once and kept until destroy.
 */
package com.baidu.pcs.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.baidu.pcs.BaiduPCSLog;
import com.baidu.pcs.common.tools.AES;
import com.baidu.pcs.common.tools.MD5Util;
import com.baidu.xcloud.common.utils.StatisticUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Random;

/**
 * 生成UA或者UID
 */
public final class BaiduSDKIdentityManager {
    private static final String TAG = BaiduSDKIdentityManager.class
            .getSimpleName();
    private static final String DEFAULT_UID = "";
    private static final String SDK_Version = "2.0.1.67";
    private static final String CID_FILE_PATH = "pcs_tnconfig.ini";
    private static final String CID_FILE_PATH2 = "com/baidu/pcs/common/pcs_tnconfig.ini";
    private static final String DEFAULT_CID = "";
    private static final int DEFAULT_WIDTH = 0;
    private static final int DEFAULT_HEIGHT = 0;
    private static final String PLATFORM_IDENTITY = "a1";
    private static final String SDK_NAME = "PCS";
    private static final String PRIVATE_KEY = "YOUR_PRIVATE_KEY";
    private static final String PREFIX = "X_";
    private static final String PREFS_NAME = "xcloud_identity";
    private static final String KEY_UID = "uid";
    private static final String KEY_CID = "tnconfig";
    private static BaiduSDKIdentityManager mInstance = null;
    private String DEFAULT_PACHAGE_NAME = "com.baidu.pcs";
    private String DEFAULT_VERSION_NAME = "2.0.0.0";
    private String mUA;
    private String mUID;
    private String mCID;
    /**
     * Stays empty until setCIDForBaiduProduct receives a non-empty id, then holds that id in
     * encrypted form.
     */
    private String mCIDForBaiduProduct = "";

    /**
     * Filled at most once by getIdentityMap or setIdentityMap; only destroy sets it back to null
     * so it can be rebuilt.
     */
    private HashMap<String, String> mIdentityMap = null;
    private Context mContext = null;
    private SharedPreferences mSettings;

    /**
     * The AES password depends on mUID, so its result changes once setContext has loaded or
     * generated the UID.
     */
    private String generatePassword() {
        return PRIVATE_KEY + mUID;
    }

    /**
     * The UID is not derived from the device alone: device id, a "|" and ten random digits are
     * MD5-hashed to hex, so each generation differs and stability comes only from caching in
     * getUID. A null context yields DEFAULT_UID, and a null digest leaves the unhashed text as the
     * UID.
     */
    private String generateUID(Context context) {
        String uid = DEFAULT_UID;
        if (context != null) {
            String deviceId = getDeviceId(context);
            Random random = new Random();
            StringBuffer sb = new StringBuffer(10);
            for (int i = 0; i < 10; i++) {
                sb.append(random.nextInt(10));
            }
            uid = PREFIX + deviceId + "|" + sb.toString();
            byte[] data = MD5Util.digest(uid);
            if (data != null) {
                uid = MD5Util.toHex(data);
            }
        }

        return uid;

    }

    // 读取渠道号CID，加密后缓存
    private String getCID(Context context) {
        // A cache hit is returned as stored, already encrypted; only a miss reads the resource,
        // encrypts it and writes it back.
        String cid = null;
        if (mSettings != null) {
            cid = mSettings.getString(KEY_CID, DEFAULT_CID);
        }
        if (TextUtils.isEmpty(cid)) {
            InputStream in = null;
            BufferedReader reader = null;
            try {
                in = BaiduSDKIdentityManager.this.getClass().getResourceAsStream(CID_FILE_PATH);
                if (in == null) {
                    in = getClass().getClassLoader().getResourceAsStream(CID_FILE_PATH2);
                }
                if (in == null) {
                    in = getClass().getClassLoader().getResourceAsStream("/" + CID_FILE_PATH2);
                }
                // When all three lookups fail, in is null and this line throws. The catch below
                // absorbs it, cid stays null, nothing is cached and DEFAULT_CID is returned.
                reader = new BufferedReader(new InputStreamReader(in));
                // Only the first line counts; an empty resource gives null here.
                cid = reader.readLine();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            try {
                if (!TextUtils.isEmpty(cid)) {
                    cid = AES.encrypt(generatePassword(), cid);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (cid != null && mSettings != null) {
                SharedPreferences.Editor editor = mSettings.edit();
                editor.putString(KEY_CID, cid);
                editor.commit();
            }

        }
        return cid == null ? DEFAULT_CID : cid;
    }

    /**
     * Joins the telephony device id, reversed, with the Android ID using "-". For example "12345"
     * and "abc" give "54321-abc"; each missing part becomes "0", so with neither present the
     * result is "0-0".
     */
    private String getDeviceId(Context context) {
        String devId = null;
        String androidId = null;
        try {
            TelephonyManager telephonyManager = null;
            if (context != null) {
                telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            }
            if (telephonyManager != null) {
                devId = telephonyManager.getDeviceId();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        devId = TextUtils.isEmpty(devId) ? "0" : (new StringBuffer(devId)).reverse().toString();
        if (context != null) {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        androidId = TextUtils.isEmpty(androidId) ? "0" : androidId;

        return devId + "-" + androidId;
    }

    /**
     * The single shared instance is created lazily on first call; the private constructor leaves
     * this as the only way to obtain one.
     */
    public static BaiduSDKIdentityManager getInstance() {

        if (mInstance == null) {
            mInstance = new BaiduSDKIdentityManager();
        }
        return mInstance;
    }

    private BaiduSDKIdentityManager() {
    }

    // 用于设备信息统计 屏幕宽度_屏幕高度_BSY系统编号
    private String getUA(Context context) {
        int sceenWidth = DEFAULT_WIDTH;
        int sceenHeight = DEFAULT_HEIGHT;
        StringBuffer mSBUA = new StringBuffer();
        if (context != null) {
            DisplayMetrics dMetrics = context.getResources().getDisplayMetrics();
            sceenWidth = dMetrics.widthPixels;
            sceenHeight = dMetrics.heightPixels;
        }
        mSBUA.append(PREFIX).append(sceenWidth).append("_").append(sceenHeight).append("_").append(PLATFORM_IDENTITY)
                .append("_").append(android.os.Build.VERSION.RELEASE).append("_").append(android.os.Build.VERSION.SDK_INT).append("_");

        String packageName = DEFAULT_PACHAGE_NAME;
        String versionName = DEFAULT_VERSION_NAME;
        if (context != null) {
            packageName = context.getPackageName();
            try {
                // If the package is not found, versionName keeps DEFAULT_VERSION_NAME.
                versionName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        mSBUA.append(packageName).append("_").append(versionName).append("_").append(SDK_NAME).append("_").append(SDK_Version).append("_")
                .append(android.os.Build.MODEL);

        return mSBUA.toString();
    }

    /**
     * Without preferences (setContext not yet run) nothing is cached, so each call generates a new
     * random UID.
     */
    private String getUID(Context context) {
        String uID = null;
        if (mSettings != null) {
            uID = mSettings.getString(KEY_UID, DEFAULT_UID);
        }

        if (TextUtils.isEmpty(uID)) {
            uID = generateUID(context);
            if (mSettings != null && uID != null) {
                SharedPreferences.Editor editor = mSettings.edit();
                editor.putString(KEY_UID, uID);
                editor.commit();
            }
        }
        return uID;
    }

    /**
     * mUA, mUID, mCID and mSettings are kept. The next getIdentityMap or setIdentityMap with a
     * context rebuilds the map.
     */
    public void destroy() {
        mIdentityMap = null;
        mContext = null;
    }

    public String getCID() {
        return mCID;
    }

    public String getCIDForBaiduProduct() {
        return mCIDForBaiduProduct;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Each call reruns setContext, refreshing UA, UID and CID. A map that already exists is
     * returned even when context is null, and null comes back when there is no map and no context.
     */
    public HashMap<String, String> getIdentityMap(Context context) {
        setContext(context);
        HashMap<String, String> map = null;
        if (mIdentityMap == null && context != null) {
            map = new StatisticUtil(context, "/com/baidu/pcs/common/cloud_tnconfig.ini", "YOUR_STATISTIC_KEY", DEFAULT_PACHAGE_NAME,
                    DEFAULT_PACHAGE_NAME, SDK_Version).getStatisticMap();
            mIdentityMap = map;
        } else if (mIdentityMap == null && context == null) {
            BaiduPCSLog.e(TAG, "getIdentityMap failed,because context is null");
        }
        return mIdentityMap;
    }

    public String getUA() {
        return mUA;
    }

    public String getUID() {
        return mUID;
    }

    /**
     * Encrypts with the current mUID, so calling this before setContext gives a value keyed
     * differently from later calls. An empty or null id leaves the previous value unchanged.
     */
    public void setCIDForBaiduProduct(String cid) {
        if (!TextUtils.isEmpty(cid)) {
            mCIDForBaiduProduct = AES.encrypt(generatePassword(), cid);
        }

    }

    public void setContext(Context context) {
        if (context != null) {
            this.mContext = context;
            mSettings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            mUA = getUA(context);
            mUID = getUID(context);
            // This must follow getUID: getCID encrypts with generatePassword, which reads the mUID
            // assigned just above.
            mCID = getCID(context);
        } else {
            BaiduPCSLog.e(TAG, "context is null");
        }
    }

    /**
     * Same as getIdentityMap but returns nothing; a map that already exists is not replaced.
     */
    public void setIdentityMap(Context context) {
        setContext(context);
        if (mIdentityMap == null && context != null) {
            mIdentityMap = new StatisticUtil(context, "/com/baidu/pcs/common/cloud_tnconfig.ini", "YOUR_STATISTIC_KEY", DEFAULT_PACHAGE_NAME,
                    DEFAULT_PACHAGE_NAME, SDK_Version).getStatisticMap();
        } else if (mIdentityMap == null && context == null) {
            BaiduPCSLog.e(TAG, "setIdentityMap failed,because context is null");
        }
    }
}
