package com.zalrelor.android.sync.protocal;

import android.content.Context;
import android.net.Uri;

import com.zalrelor.android.pil.impl.ApkInfoImpl;
import com.zalrelor.android.pil.impl.DeviceInfoImpl;
import com.zalrelor.android.sync.bean.Header;
import com.zalrelor.android.sync.provider.preferences.UserInfoPreferences;
import com.gallavio.sync.SyncSource;

/** Builds the header of a request about a source and the request URL that carries it. */
public class SlowSyncFormatter {

    public Header formatHeader(SyncSource source) {
        Context ctx = source.getConfig().getContext();
        UserInfoPreferences userInfo = new UserInfoPreferences(ctx, "userinfo");
        Header header = new Header();
        header.user = userInfo.getString("serverId", "");
        header.sessionId = userInfo.getString("sessionId", "");
        header.source = source.getName();
        header.deviceId = new DeviceInfoImpl(ctx).getDeviceId();
        header.appVersion = new ApkInfoImpl(ctx).getAppVersion();
        return header;
    }

    public String formatUrl(String baseUrl, Header header) {
        return baseUrl + "?user=" + Uri.encode(header.user) + "&sid=" + Uri.encode(header.sessionId)
                + "&src=" + Uri.encode(header.source) + "&devid=" + Uri.encode(header.deviceId)
                + "&appv=" + Uri.encode(header.appVersion) + "&scene=" + Uri.encode(header.scene);
    }
}
