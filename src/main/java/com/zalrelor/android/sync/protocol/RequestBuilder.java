package com.zalrelor.android.sync.protocol;

import com.gallavio.sync.SyncSource;
import com.gallavio.sync.TrackableSyncSource;
import com.zalrelor.android.dao.UserInfoPreferences;
import com.zalrelor.android.dao.configration.DeviceInfo;
import com.zalrelor.android.sync.bean.InitParam;
import com.zalrelor.android.sync.bean.RequestParams;

/** Builds the requests that start a slow sync and ask for the server's items. */
public class RequestBuilder extends MessageBuilder {

    /** The parameters of the request that starts a sync of a source. */
    public RequestParams createInitParams(SyncSource source, String exSourceName) {
        RequestParams p = new RequestParams();
        p.source = exSourceName != null ? exSourceName : source.getName();
        p.scene = "init";
        p.deviceId = new DeviceInfo(source.getConfig().getContext()).getDeviceId();
        p.userId = new UserInfoPreferences(source.getConfig().getContext(), "userinfo").getString("serverId", "");
        return p;
    }

    /** The body of the start request: the new anchor, the session and the local item count. */
    public String buildInitBody(InitParam param, SyncSource source) {
        int count = 0;
        try {
            count = source instanceof TrackableSyncSource ? ((TrackableSyncSource) source).getAllItemsCount() : 0;
        } catch (RuntimeException e) {
            count = 0;
        }
        return "anchor=" + param.anchor + "\nsessionId=" + (param.sessionId == null ? "" : param.sessionId)
                + "\nsource=" + source.getName() + "\nclientCount=" + count + "\n";
    }

    /** The body asking the server for the items of a session. */
    public String buildBody(String contentType, String sessionId, String anchor) {
        return "type=" + contentType + "\nsessionId=" + sessionId + "\nanchor=" + anchor + "\n";
    }
}
