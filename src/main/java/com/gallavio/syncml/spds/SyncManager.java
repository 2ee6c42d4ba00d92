package com.gallavio.syncml.spds;

import android.content.Context;
import android.util.Base64;

import com.gallavio.sync.SyncAnchor;
import com.gallavio.sync.SyncException;
import com.gallavio.sync.SyncItem;
import com.gallavio.sync.SyncListener;
import com.gallavio.sync.SyncManagerI;
import com.gallavio.sync.SyncSource;
import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.common.utils.CDataDefine;
import com.zalrelor.android.dao.UserInfoPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

/**
 * Runs one item-by-item sync of a source against the sync server (the engine's own protocol, in
 * JSON over HTTP POST to http://&lt;sync host&gt;/sync/&lt;remote URI&gt;):
 * <ol>
 * <li>the client sends its changes (all items in a slow or refresh-from-client sync), each as
 * {cmd N/U/D, key, data (Base64)}, with the sync mode, device, user, login session and anchors;</li>
 * <li>the server answers a status for each sent item and the items the client must apply (all of
 * them in a refresh-from-server sync), keyed by the server's id;</li>
 * <li>the client applies them and sends the mapping of its new local keys to the server ids.</li>
 * </ol>
 * The anchor's last value moves to next only when the whole sync succeeded.
 */
public class SyncManager implements SyncManagerI {

    private static final String TAG = "SyncManager";

    private final SyncConfig config;
    private final DeviceConfig deviceConfig;
    private volatile boolean cancel;
    private volatile SyncSource current;

    public SyncManager(SyncConfig config, DeviceConfig deviceConfig) {
        this.config = config;
        this.deviceConfig = deviceConfig;
    }

    public void sync(SyncSource source) throws SyncException {
        sync(source, source.getConfig().getSyncMode(), false);
    }

    public void sync(SyncSource source, boolean askServerDevInf) throws SyncException {
        sync(source, source.getConfig().getSyncMode(), askServerDevInf);
    }

    public void sync(SyncSource source, int syncMode) throws SyncException {
        sync(source, syncMode, false);
    }

    public void sync(SyncSource source, int syncMode, boolean askServerDevInf) throws SyncException {
        cancel = false;
        current = source;
        SyncAnchor anchor = source.getSyncAnchor();
        SyncMLAnchor ml = anchor instanceof SyncMLAnchor ? (SyncMLAnchor) anchor : new SyncMLAnchor();
        ml.setNext(System.currentTimeMillis());
        // The source's listener (the app's sync item) records the session's report at its end.
        SyncStatus report = new SyncStatus(source.getConfig().getContext(), source.getName());
        report.reset();
        report.setRequestedSyncMode(syncMode);
        report.setAlertedSyncMode(syncMode);
        report.setStatusCode(SyncListener.SUCCESS);
        try {
            source.beginSync(syncMode, false);
            JSONObject req = header(source, syncMode, ml);
            JSONArray out = new JSONArray();
            if (syncMode == 201 || syncMode == 203) {
                for (SyncItem i = source.getNextItem(); i != null; i = source.getNextItem()) {
                    put(out, i, "N");
                }
            } else if (syncMode == 200 || syncMode == 202) {
                for (SyncItem i = source.getNextNewItem(); i != null; i = source.getNextNewItem()) {
                    put(out, i, "N");
                }
                for (SyncItem i = source.getNextUpdatedItem(); i != null; i = source.getNextUpdatedItem()) {
                    put(out, i, "U");
                }
                for (SyncItem i = source.getNextDeletedItem(); i != null; i = source.getNextDeletedItem()) {
                    out.put(item(i, "D"));
                }
            }
            req.put("items", out);
            report.setSentItemsCount(out.length());
            checkCancel();
            JSONObject resp = post(source, req);
            int status = resp.optInt("status", 500);
            if (status != 200) {
                throw new SyncException(status == 401 ? SyncListener.INVALID_CREDENTIALS : SyncListener.SERVER_ERROR, "server status " + status + " " + resp.optString("message"));
            }
            JSONArray statuses = resp.optJSONArray("statuses");
            for (int i = 0; statuses != null && i < statuses.length(); i++) {
                JSONObject s = statuses.getJSONObject(i);
                source.setItemStatus(s.getString("key"), s.getInt("status"));
            }
            JSONArray in = resp.optJSONArray("items");
            if (in != null && in.length() > 0) {
                checkCancel();
                Vector<SyncItem> items = new Vector<SyncItem>();
                String[] guids = new String[in.length()];
                for (int i = 0; i < in.length(); i++) {
                    JSONObject o = in.getJSONObject(i);
                    char cmd = o.getString("cmd").charAt(0);
                    guids[i] = o.getString("key");
                    String luid = o.optString("luid", guids[i]);
                    SyncItem si = new SyncItem(cmd == SyncItem.STATE_NEW ? guids[i] : luid, source.getType(), cmd, null);
                    si.setOperation(cmd);
                    si.setGuid(guids[i]);
                    if (o.has("data")) {
                        si.setContent(Base64.decode(o.getString("data"), Base64.NO_WRAP));
                    }
                    items.add(si);
                }
                source.applyChanges(items);
                JSONObject map = new JSONObject();
                for (int i = 0; i < items.size(); i++) {
                    SyncItem si = items.get(i);
                    boolean ok = si.getSyncStatus() <= 0 || (si.getSyncStatus() >= 200 && si.getSyncStatus() < 300);
                    if (ok) {
                        source.setItemStatus(si.getKey(), 200);
                    }
                    if (ok && si.getState() == SyncItem.STATE_NEW && si.getKey() != null && si.getKey().length() > 0) {
                        report.addReceivedItem(guids[i], si.getKey(), "N", 200);
                        map.put(si.getKey(), guids[i]);
                    }
                }
                if (map.length() > 0) {
                    JSONObject mreq = header(source, syncMode, ml);
                    mreq.put("map", map);
                    JSONObject mresp = post(source, mreq);
                    if (mresp.optInt("status", 500) != 200) {
                        throw new SyncException(SyncListener.SERVER_RETURN_MAPPING_STATUS_ERROR, "mapping refused");
                    }
                }
            }
            ml.setLast(ml.getNext());
            source.setSyncAnchor(ml);
            source.endSync();
        } catch (SyncException e) {
            report.setStatusCode(e.getCode());
            failed(source);
            throw e;
        } catch (JSONException e) {
            report.setStatusCode(SyncListener.PARSER_JSON_ERROR);
            failed(source);
            throw new SyncException(SyncListener.PARSER_JSON_ERROR, "bad server reply: " + e.getMessage());
        } catch (IOException e) {
            report.setStatusCode(SyncListener.CONN_NOT_FOUND);
            failed(source);
            throw new SyncException(SyncListener.CONN_NOT_FOUND, "cannot reach the sync server: " + e);
        } finally {
            current = null;
            report.setEndTime(System.currentTimeMillis());
            if (source.getListener() != null) {
                source.getListener().endSession(report);
            }
        }
    }

    private static void failed(SyncSource source) {
        try {
            source.syncFailed();
        } catch (RuntimeException e) {
            Log.error(TAG, "syncFailed", e);
        }
    }

    private void checkCancel() {
        if (cancel) {
            throw new SyncException(SyncListener.CANCELLED, "sync cancelled");
        }
    }

    public void cancel() {
        cancel = true;
        SyncSource s = current;
        if (s != null) {
            s.cancel();
        }
    }

    private JSONObject header(SyncSource source, int mode, SyncMLAnchor anchor) throws JSONException {
        Context ctx = source.getConfig().getContext();
        JSONObject o = new JSONObject();
        o.put("source", source.getName());
        o.put("type", source.getType());
        o.put("mode", mode);
        o.put("last", anchor.getLast());
        o.put("next", anchor.getNext());
        o.put("device", deviceConfig == null || deviceConfig.getDevID() == null ? "0" : deviceConfig.getDevID());
        String user = ctx == null ? "" : new UserInfoPreferences(ctx, "userinfo").getString("serverId", "");
        o.put("user", user);
        o.put("session", ctx == null ? "" : new UserInfoPreferences(ctx, "userinfo").getString("sessionId", ""));
        if (source.getFilter() != null && source.getFilter().getRecoverFilter() != null) {
            o.put("filter", source.getFilter().getRecoverFilter().getData());
            o.put("count", source.getConfig().getRecoverCount());
        }
        return o;
    }

    /** Adds an item to send; one whose content could not be read (retry mark "-1") waits for the next sync. */
    private static void put(JSONArray out, SyncItem i, String cmd) throws JSONException {
        if (!"-1".equals(i.getRetryMark())) {
            out.put(item(i, cmd));
        }
    }

    private static JSONObject item(SyncItem i, String cmd) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("cmd", cmd);
        o.put("key", i.getKey());
        if (i.getContent() != null) {
            o.put("data", Base64.encodeToString(i.getContent(), Base64.NO_WRAP));
        }
        return o;
    }

    private String url(SyncSource source) {
        String base = config == null ? null : config.getSyncUrl();
        if (base == null || base.length() == 0) {
            base = "http://" + CDataDefine.getInstance().getSyncAddress(source.getConfig().getContext()) + "/sync";
        }
        return base + "/" + source.getSourceUri();
    }

    private JSONObject post(SyncSource source, JSONObject body) throws IOException, JSONException {
        HttpURLConnection c = (HttpURLConnection) new URL(url(source)).openConnection();
        try {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setConnectTimeout(15000);
            c.setReadTimeout(60000);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            byte[] b = body.toString().getBytes("UTF-8");
            c.setFixedLengthStreamingMode(b.length);
            OutputStream os = c.getOutputStream();
            os.write(b);
            os.close();
            InputStream is = c.getResponseCode() >= 400 ? c.getErrorStream() : c.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while (is != null && (n = is.read(buf)) > 0) {
                bos.write(buf, 0, n);
            }
            String text = new String(bos.toByteArray(), "UTF-8");
            if (text.length() == 0) {
                return new JSONObject().put("status", c.getResponseCode());
            }
            return new JSONObject(text);
        } finally {
            c.disconnect();
        }
    }
}
