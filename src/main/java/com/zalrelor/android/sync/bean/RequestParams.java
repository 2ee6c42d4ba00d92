package com.zalrelor.android.sync.bean;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/** The parameters a sync request carries in its URL. */
public class RequestParams {

    public String source;
    public String scene;
    public String syncStrategy;
    public String sessionId;
    public String anchor;
    public String deviceId;
    public String userId;
    public String photoFlag;
    public String bizId;

    /** The non-null parameters as "name=value&..." (URL-encoded). */
    public String toQuery() {
        Map<String, String> m = new LinkedHashMap<String, String>();
        m.put("source", source);
        m.put("scene", scene);
        m.put("strategy", syncStrategy);
        m.put("session", sessionId);
        m.put("anchor", anchor);
        m.put("device", deviceId);
        m.put("user", userId);
        m.put("photo", photoFlag);
        m.put("biz", bizId);
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : m.entrySet()) {
            if (e.getValue() == null) continue;
            if (sb.length() > 0) sb.append('&');
            try {
                sb.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException ex) {
                sb.append(e.getKey()).append('=').append(e.getValue());
            }
        }
        return sb.toString();
    }
}
