package com.zalrelor.android.sync.protocol;

import com.gallavio.sync.SyncSource;
import com.zalrelor.android.dao.UserInfoPreferences;
import com.zalrelor.android.dao.configration.DeviceInfo;
import com.zalrelor.android.sync.bean.InitResponseBean;
import com.zalrelor.android.sync.bean.RequestParams;
import com.zalrelor.android.sync.bean.SyncHead;
import com.zalrelor.android.sync.bean.SyncParams;

/** Builds the append blocks and URLs of the slow-sync requests. */
public class MessageBuilder {

    /** The block appended to a data file: the session, the new anchor and the photo flag. */
    public String buildAppendInfo(String handlerId, String serverAnchor, String photoFlag) {
        return "sessionId=" + handlerId + "\r\nanchor=" + serverAnchor + "\r\nphoto=" + photoFlag;
    }

    public String buildAppendInfoBeforeMapping(String handlerId, String serverAnchor) {
        return "sessionId=" + handlerId + "\r\nanchor=" + serverAnchor;
    }

    /** The parameters of the next request of a started session. */
    public RequestParams createParams(InitResponseBean bean) {
        return fill(new RequestParams(), bean);
    }

    private static <T extends RequestParams> T fill(T p, InitResponseBean bean) {
        p.source = bean.sessionInfo.source;
        p.scene = bean.sessionInfo.scene;
        p.syncStrategy = bean.sessionInfo.syncStrategy;
        p.sessionId = bean.sessionId;
        p.deviceId = bean.sessionInfo.deviceId;
        p.userId = bean.sessionInfo.userId;
        return p;
    }

    /** The parameters of a request about a source outside a session (e.g. its server count). */
    public SyncParams createParams(SyncSource source) {
        SyncParams p = new SyncParams();
        p.source = source.getName();
        p.deviceId = new DeviceInfo(source.getConfig().getContext()).getDeviceId();
        p.userId = new UserInfoPreferences(source.getConfig().getContext(), "userinfo").getString("serverId", "");
        return p;
    }

    public SyncParams buildParams(InitResponseBean bean) {
        return fill(new SyncParams(), bean);
    }

    public String buildUrl(String url, RequestParams params) {
        String q = params == null ? "" : params.toQuery();
        return q.length() == 0 ? url : url + (url.indexOf('?') < 0 ? "?" : "&") + q;
    }

    public String buildUrl(String url, RequestParams params, String photoFlag) {
        return buildUrlWithPhotoFlag(url, params, photoFlag);
    }

    public String buildUrlWithPhotoFlag(String url, RequestParams params, String photoFlag) {
        params.photoFlag = photoFlag;
        return buildUrl(url, params);
    }

    public SyncHead build(InitResponseBean bean) {
        return fill(new SyncHead(), bean);
    }

    public String build(String baseUrl, SyncHead head) {
        return buildUrl(baseUrl, head);
    }

    public String build(String baseUrl, SyncHead head, String photoFlag) {
        return buildUrlWithPhotoFlag(baseUrl, head, photoFlag);
    }
}
