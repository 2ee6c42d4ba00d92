package com.zalrelor.android.dao.configration;

import android.content.Context;

import com.zalrelor.android.client.SyncApplication;
import com.zalrelor.android.dao.UserConfigurePreferences;
import com.gallavio.sync.source.app.AndroidAppSyncSourceManager;
import com.gallavio.syncml.spds.DeviceConfig;

import java.util.HashMap;

/** The configuration kept in the "userconfig" preferences. */
public class AndroidConfiguration extends Configuration {

    private static AndroidConfiguration instance;

    private final Context context;
    private final UserConfigurePreferences userConfigure;
    private DeviceConfig devconf;

    public static synchronized AndroidConfiguration getInstance() {
        if (instance == null) {
            Context ctx = SyncApplication.getContext();
            instance = new AndroidConfiguration(ctx, AndroidCustomization.getInstance(),
                    AndroidAppSyncSourceManager.getInstance(ctx));
        }
        return instance;
    }

    public static synchronized void dispose() {
        instance = null;
    }

    private AndroidConfiguration(Context context, Customization customization,
            AndroidAppSyncSourceManager manager) {
        super(customization, manager);
        this.context = context;
        this.userConfigure = new UserConfigurePreferences(context, "userconfig");
    }

    @Override
    protected String loadKey(String key) {
        return userConfigure.getString(key, null);
    }

    @Override
    protected HashMap loadAllKey() {
        return new HashMap(userConfigure.getAll());
    }

    @Override
    protected void saveKey(String key, String value) {
        saveHashKey(key, value);
        userConfigure.putString(key, value);
    }

    public Context getContext() {
        return context;
    }

    @Override
    public DeviceConfig getDeviceConfig() {
        if (devconf == null) {
            devconf = new DeviceConfig();
            devconf.setMan(android.os.Build.MANUFACTURER);
            devconf.setMod(android.os.Build.MODEL);
            devconf.setSwV(android.os.Build.VERSION.RELEASE + "(" + android.os.Build.VERSION.SDK_INT + ")");
            devconf.setFwV(devconf.getSwV());
            devconf.setHwV(android.os.Build.FINGERPRINT);
            devconf.setDevID(new DeviceInfo(context).getDeviceId());
            devconf.setMaxMsgSize(128 * 1024);
            devconf.setLoSupport(true);
            devconf.setUtc(true);
            devconf.setNocSupport(true);
            devconf.setWBXML(customization.getUseWbxml());
        }
        return devconf;
    }
}
