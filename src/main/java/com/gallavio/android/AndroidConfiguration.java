/*
 * Stores configuration as key/value strings in a UserConfigurePreferences store named
 * "userconfig", serving the superclass Configuration's load and save paths through loadKey,
 * loadAllKey and saveKey. Byte arrays pass through the same string store as Base64 text. It also
 * builds and caches the device description used for sync: manufacturer, model, versions, device id
 * and message size limit. During version migration it adjusts stored settings before handing over
 * to the superclass.
 */
package com.gallavio.android;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.zalrelor.android.pil.impl.DeviceInfoImpl;
import com.zalrelor.android.sync.provider.preferences.UserConfigurePreferences;
import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.customization.Customization;
import com.gallavio.client.source.AppSyncSourceManager;
import com.gallavio.syncml.spds.DeviceConfig;
import com.gallavio.util.Base64;

import java.util.HashMap;

/**
 * This class manages Cool Cloud configuration
 */
public class AndroidConfiguration extends Configuration {
    private static final String TAG_LOG = "AndroidConfiguration";

    public static final String KEY_GALLAVIO_PREFERENCES = "fnblPref";

    protected SharedPreferences settings;

    protected SharedPreferences.Editor editor;

    private static AndroidConfiguration instance = null;
    
    protected UserConfigurePreferences userConfigure;

    private Context context;

    private DeviceConfig devconf;

    /**
     * Each call builds a fresh instance and overwrites the static reference, so callers holding an
     * earlier object keep a separate one.
     */
    public static AndroidConfiguration getInstance(Context context, Customization customization,
            AppSyncSourceManager appSyncSourceManager) {
        instance = new AndroidConfiguration(context, customization, appSyncSourceManager);
        return instance;
    }

    /**
     * Clears only the static reference; objects already handed out are untouched.
     */
    public static void dispose() {
        instance = null;
    }

    private AndroidConfiguration(Context context, Customization customization,
            AppSyncSourceManager appSyncSourceManager) {
        super(customization, appSyncSourceManager);
        this.context = context;
        userConfigure = new UserConfigurePreferences(context, "userconfig");
    }

    @Override
    protected String loadKey(String key) {
        // Passes null as the second argument to the two-argument overload; loadByteArrayKey treats
        // a null result as an absent key.
        return loadKey(key, null);
    }

    @Override
    protected  HashMap loadAllKey() {
        // The result of getAll is cast to HashMap, so it must really be a HashMap or a
        // ClassCastException follows.
        return (HashMap) userConfigure.getAll();
    }

    @Override
    protected void saveKey(String key, String value) {
        // Writes go both to the superclass through saveHashKey and to the persistent store,
        // keeping the two copies in step.
        saveHashKey(key,value);
        userConfigure.putString(key, value);
    }

    /*
     * (non-Javadoc)
     * @see com.gallavio.client.configuration.Configuration#saveByteArrayKey(java.lang.String, byte[])
     */
    @Override
    public void saveByteArrayKey(String key, byte[] value) {
        // Example: the bytes {1,2,3} are stored as the text "AQID" and decoded back by
        // loadByteArrayKey.
        String b64 = new String(Base64.encode(value));
        saveKey(key, b64);
    }

    /*
     * (non-Javadoc)
     * @see com.gallavio.client.configuration.Configuration#loadByteArrayKey(java.lang.String, byte[])
     */
    @Override
    public byte[] loadByteArrayKey(String key, byte[] defaultValue) {
        String b64 = null;
        b64 = loadKey(key);
        // A null string means the key has no stored value, so the caller's default is returned
        // instead of decoding.
        if (b64 != null) {
            return Base64.decode(b64);
        } else {
            return defaultValue;
        }
    }

    @Override
    public boolean commit() {
        // Values reach the store during saveKey, and commit does no work of its own and always
        // reports success.
        return true;
    }
    
    protected String getDeviceId() {
        // The id is the customization's prefix followed by the platform device id; String.valueOf
        // turns a null prefix into the text "null", and the cast requires an AndroidCustomization.
        StringBuilder sb = new StringBuilder(
            String.valueOf(((AndroidCustomization)customization).getDeviceIdPrefix())
        );
        
        DeviceInfoImpl dinfo = new DeviceInfoImpl(context);

        sb.append(dinfo.getDeviceId());

        return sb.toString();
    }
    
    @Override
    public DeviceConfig getDeviceConfig() {
        // Built once and cached in devconf, so later calls return the same object and Build values
        // are read only on the first call.
        if(devconf != null) {
            return devconf;
        } else {
            devconf = new DeviceConfig();
            devconf.setMan  (android.os.Build.MANUFACTURER);
            devconf.setMod  (android.os.Build.MODEL);
            // Example: release "4.1" on SDK level 16 gives "4.1(16)", which is then reused as the
            // firmware version.
            devconf.setSwV  (new StringBuilder().append(android.os.Build.VERSION.RELEASE).append("(").append(android.os.Build.VERSION.SDK_INT).append(")").toString());
            devconf.setFwV  (devconf.getSwV());
            devconf.setHwV  (android.os.Build.FINGERPRINT);
            devconf.setDevID(getDeviceId());
            // Levels above 15 get 128 KB (131072 bytes); level 15 and below get 64 KB (65536
            // bytes).
            if (android.os.Build.VERSION.SDK_INT>15) {
                devconf.setMaxMsgSize(128 * 1024);  // 128K
            } else {
                devconf.setMaxMsgSize(64 * 1024);
            }

            devconf.setLoSupport(true);
            
            devconf.setUtc(true);
            devconf.setNocSupport(true);
            
            devconf.setWBXML(customization.getUseWbxml());
        
            return devconf;
        }
    }

    /*
     * (non-Javadoc)
     * @see com.gallavio.client.configuration.Configuration#getUserAgent()
     */
    @Override
    protected String getUserAgent() {
        StringBuffer userAgent = new StringBuffer(((AndroidCustomization)customization).getUserAgentName());
        userAgent.append(" ");
        userAgent.append(BuildInfo.VERSION);
        return userAgent.toString();
    }
    
    @Override
    protected void migrateConfig() {
        // These steps run before the superclass migration: version "6" triggers both branches,
        // "10" only the auto-sync one, "11" neither; parseInt throws NumberFormatException on a
        // non-numeric version.
        if ("6".equals(version)) {
            setForceServerCapsRequest(true);
        }
           
        if (Integer.parseInt(version) < 11) {
            // Follow the system master auto-sync setting
            boolean autoSync = ContentResolver.getMasterSyncAutomatically();
            setC2SPushEnabled(autoSync);
        }
        
        super.migrateConfig();
    }

    @Override
    public void setSyncUrl(String syncUrl) {
        // Only a changed URL marks the account dirty and is persisted under "SYNC_URL"; a null
        // argument throws NullPointerException at equals.
        if (!syncUrl.equals(this.syncUrl)) {
            dirtyAccount = true;
            this.syncUrl = syncUrl;
            userConfigure.putString("SYNC_URL", this.syncUrl);
        }
    }
}
