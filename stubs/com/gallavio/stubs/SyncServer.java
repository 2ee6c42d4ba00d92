// Stand-in for the cloud sync server (127.0.0.1, port 18081 in zalrelor.properties): keeps what a backup sends, per user and source, and returns it on restore.
package com.gallavio.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Speaks the app's sync protocols:
 * <ul>
 * <li>POST .../gallavio/ds/sync/&lt;source&gt;: the item sync of the engine's SyncManager (JSON:
 * the client's N/U/D items out, statuses and the items to apply back (on a restore, and on a slow sync
 * or one without a last anchor: those the phone lacks), then the local-id to server-id mapping; a login
 * session that a joined user centre no longer knows is refused, status 401);</li>
 * <li>POST .../gallavio/ds/&lt;source&gt;: the start of a contact sync (InitCmd), answered with
 * "name=value" lines: sync type 201 (the file-based slow sync) when the phone holds none of the source's
 * items and the server holds some, or when a user's forced resync names its strategy, else 200;</li>
 * <li>POST .../gallavio/ds/file/&lt;source&gt;: that slow sync's exchange: the phone's items (if any) in,
 * the server's other items out (each with its X-GUID), then the phone's local-id to server-id mapping;</li>
 * <li>POST .../gallavio/msd/&lt;source&gt;: how many items the server holds (JSON); POST .../gallavio/msd: the same
 * for the restore screens (XML, the user and the kind in the body, and the limit the screen sets, if any), and the
 * restore preview (JSON: the stored contacts the phone's ids stand for, see preview());</li>
 * <li>POST .../gallavio/ds/pushinfo and .../privatepsw: the user's push client id and private
 * password digest, kept as sent.</li>
 * <li>POST .../gallavio/clouds?uid=..&amp;scene=..: the cloud-contact list, drawn from the user's
 * backed-up contacts: 001 starts (anchors), 101 lists name/number/guid, 102 keeps the guids the
 * phone now holds, 103 sends the vCards of the given guids; the item sync and the count of source
 * "cloudcontact" send and count the backed-up contacts that list lacks.</li>
 * <li>POST /fankui/feedback and /fankui/UserStat/userstat/SubmitFeedback.action: the feedback the screens send, kept
 * (see feedback()); the host's other posts under /fankui/ are answered and not kept.</li>
 * </ul>
 * Items are kept per user and source under the server's ids; each device's local ids map to them. The items a
 * sync deletes go to the source's recycle bin (the recovery services list and restore them).
 */
public class SyncServer {

    /** What the server holds for one user's source. */
    static final class Store {
        final Map<String, String> items = new LinkedHashMap<String, String>();
        final Map<String, Map<String, String>> luidToGuid = new HashMap<String, Map<String, String>>();
        /** The items a sync deleted (the recycle bin): server id to {item, deletion time}. */
        final Map<String, String[]> deleted = new LinkedHashMap<String, String[]>();

        Map<String, String> map(String device) {
            Map<String, String> m = luidToGuid.get(device);
            if (m == null) {
                m = new HashMap<String, String>();
                luidToGuid.put(device, m);
            }
            return m;
        }
    }

    private final HttpServer server;
    private final HttpHandler handler;
    private final Map<String, Store> stores = new HashMap<String, Store>();
    private final List<Integer> received = new ArrayList<Integer>();
    /** The last push client id and private password digest sent ("pushinfo", "privatepsw"). */
    private final Map<String, String> accountData = new HashMap<String, String>();
    private int nextId = 1;

    /** Listens on 127.0.0.1:port (0: a free port). */
    public SyncServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        handler = new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                try {
                    dispatch(ex);
                } catch (JSONException e) {
                    reply(ex, 400, "{\"status\":400,\"message\":\"" + e.getMessage() + "\"}");
                } catch (RuntimeException e) {
                    reply(ex, 500, "{\"status\":500}");
                }
            }
        };
        server.createContext("/", handler);
        server.createContext("/fankui/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                String path = ex.getRequestURI().getPath();
                if (path.endsWith("/feedback") || path.endsWith("/SubmitFeedback.action")) {
                    feedback(ex);
                } else { // the host's other reports (the launcher's app click, dots) are not feedback
                    read(ex.getRequestBody());
                    reply(ex, 200, "status=200\n");
                }
            }
        });
        server.start();
    }

    /** The running HTTP server, for other services of the sync host (e.g. the recovery stand-in) to join. */
    public HttpServer httpServer() {
        return server;
    }

    /** The user centre whose login sessions the item sync accepts; with none joined, any session. */
    private com.selrelia.android.usermgr.server.UserCentreServer userCentre;

    /** Joins the user centre: the item sync then refuses (status 401) a session it no longer knows. */
    public void setUserCentre(com.selrelia.android.usermgr.server.UserCentreServer userCentre) {
        this.userCentre = userCentre;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** How many items the server holds for a user's source. */
    public synchronized int count(String user, String source) {
        Store s = stores.get(user + "/" + source);
        return s == null ? 0 : s.items.size();
    }

    /** The stored items (their content, e.g. a vCard or the item XML) of a user's source. */
    public synchronized List<String> items(String user, String source) {
        Store s = stores.get(user + "/" + source);
        return s == null ? new ArrayList<String>() : new ArrayList<String>(s.items.values());
    }

    /** The items a sync deleted from a user's source (its recycle bin), oldest first: {server id, item, deletion time}. */
    public synchronized List<String[]> deleted(String user, String source) {
        List<String[]> out = new ArrayList<String[]>();
        for (Map.Entry<String, String[]> e : store(user, source).deleted.entrySet()) {
            out.add(new String[] {e.getKey(), e.getValue()[0], e.getValue()[1]});
        }
        return out;
    }

    /** Takes an item out of a user's recycle bin (it was brought back to the phone). */
    public synchronized void undelete(String user, String source, String guid) {
        store(user, source).deleted.remove(guid);
    }

    /** How many items each sync request brought, in order. */
    public synchronized List<Integer> receivedPerRequest() {
        return new ArrayList<Integer>(received);
    }

    /** What each feedback sent (see feedback(HttpExchange)), in order. */
    private final List<Map<String, String>> feedback = new ArrayList<Map<String, String>>();

    /** The feedback the screens sent: for each, its query and form fields (a JSON part gives its own fields, a file part its file name). */
    public synchronized List<Map<String, String>> feedback() {
        return new ArrayList<Map<String, String>>(feedback);
    }

    /**
     * The feedback service (analytics host, "/fankui/"): "/feedback?method=report&amp;ver=..&amp;uid=..&amp;type=..&amp;rid=.."
     * with multipart parts feedbackinfo and descinfo (JSON) and the log files, and "/UserStat/userstat/SubmitFeedback.action"
     * with form fields (RecordId, UserId, Commit, Email, ...). Each is kept as sent.
     */
    private void feedback(HttpExchange ex) throws IOException {
        Map<String, String> f = new LinkedHashMap<String, String>();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String body = read(ex.getRequestBody());
        try {
            for (String form : new String[] {ex.getRequestURI().getRawQuery(), type.contains("urlencoded") ? body : null}) {
                for (String kv : form == null ? new String[0] : form.split("&")) {
                    f.put(java.net.URLDecoder.decode(kv.substring(0, Math.max(0, kv.indexOf('='))), "UTF-8"),
                            java.net.URLDecoder.decode(kv.substring(kv.indexOf('=') + 1), "UTF-8"));
                }
            }
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).split(";")[0];
            for (String part : type.contains("boundary=") ? body.split(java.util.regex.Pattern.quote(boundary)) : new String[0]) {
                int head = part.indexOf("\r\n\r\n");
                if (head < 0) {
                    continue;
                }
                String headers = part.substring(0, head);
                String value = part.substring(head + 4, Math.max(head + 4, part.lastIndexOf("\r\n")));
                if (headers.contains("filename=\"")) {
                    f.put(between(headers, "name=\"", "\""), between(headers, "filename=\"", "\""));
                } else if (value.startsWith("{")) {
                    JSONObject json = new JSONObject(value);
                    for (java.util.Iterator<String> k = json.keys(); k.hasNext();) {
                        String key = k.next();
                        f.put(key, json.optString(key));
                    }
                } else {
                    f.put(between(headers, "name=\"", "\""), value);
                }
            }
        } catch (JSONException e) {
            reply(ex, 400, "status=400\n");
            return;
        }
        synchronized (this) {
            feedback.add(f);
        }
        reply(ex, 200, "status=200\n");
    }

    private void dispatch(HttpExchange ex) throws IOException, JSONException {
        String path = ex.getRequestURI().getPath();
        String body = read("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))
                ? new java.util.zip.GZIPInputStream(ex.getRequestBody()) : ex.getRequestBody());
        int i = path.indexOf("/sync/");
        if (i >= 0) {
            reply(ex, 200, sync(path.substring(i + 6), new JSONObject(body)).toString());
        } else if (path.contains("/msd/")) {
            String source = path.substring(path.lastIndexOf('/') + 1);
            String user = query(ex, "user");
            reply(ex, 200, new JSONObject().put("status", 200).put("all", count(user == null ? "" : user, source))
                    .put("add", "cloudcontact".equals(source) ? unlisted(String.valueOf(user)).size() : 0)
                    .put("upd", 0).put("del", 0).toString());
        } else if (path.endsWith("/msd") && body.startsWith("{")) {
            reply(ex, 200, preview(String.valueOf(query(ex, "uid")), new JSONObject(body)).toString());
        } else if (path.endsWith("/msd")) {
            String item = between(body, "<Content>", "</Content>");
            reply(ex, 200, "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><Message><Body><" + item + ">"
                    + count(between(body, "<UserName>", "</UserName>"), item, field(body, "Type"), field(body, "Condition"))
                    + "</" + item + "></Body></Message>");
        } else if (path.endsWith("/clouds")) {
            reply(ex, 200, clouds(query(ex, "scene"), String.valueOf(query(ex, "uid")), body));
        } else if (path.endsWith("/pushinfo") || path.endsWith("/privatepsw")) {
            synchronized (this) {
                accountData.put(path.substring(path.lastIndexOf('/') + 1), body);
            }
            reply(ex, 200, "status=200\n");
        } else if (path.endsWith("/quickdial")) {
            reply(ex, 200, quickDial(new JSONObject(body)).toString());
        } else if (path.contains("/file/")) {
            reply(ex, 200, slowSync(String.valueOf(query(ex, "user")), String.valueOf(query(ex, "device")),
                    path.substring(path.lastIndexOf('/') + 1), body, query(ex, "strategy")));
        } else {
            String user = query(ex, "user");
            Map<String, String> init = new HashMap<String, String>();
            for (String line : body.split("\r?\n")) {
                init.put(line.substring(0, Math.max(0, line.indexOf('='))), line.substring(line.indexOf('=') + 1));
            }
            // The source the init names (cgroup's init is posted to .../ds/contacts?source=cgroup).
            String source = init.containsKey("source") ? init.get("source") : path.substring(path.lastIndexOf('/') + 1);
            // A user's forced resync (its init names the chosen strategy) is a slow sync too.
            boolean slow = query(ex, "strategy") != null
                    || "0".equals(init.get("clientCount")) && count(user == null ? "" : user, source) > 0;
            reply(ex, 200, "status=200\nmessage=ok\nsyncType=" + (slow ? 201 : 200) + "\nsessionId=" + System.nanoTime()
                    + "\nserverCount=" + count(user == null ? "" : user, source) + "\nscene=init\nserverUrl=http://"
                    + ex.getRequestHeaders().getFirst("Host") + path.substring(0, path.lastIndexOf('/')) + "/file/" + source + "\n");
        }
    }

    /** The file id of each user's last quick-dial backup on the file service. */
    private final Map<String, String> quickDials = new HashMap<String, String>();

    /**
     * The quick-dial backup (JSON, bizCode 010001: the uploaded file's id, kept for the user) and restore (010002: that
     * file's address on the file service, relative, which the client joins to its file host; none before a backup).
     */
    private synchronized JSONObject quickDial(JSONObject req) throws JSONException {
        JSONObject resp = new JSONObject().put("status", "0").put("msg", "ok");
        if ("010001".equals(req.getString("bizCode"))) {
            quickDials.put(req.getString("userId"), req.getString("fileId"));
        } else if (quickDials.containsKey(req.getString("userId"))) {
            resp.put("fileurl", quickDials.get(req.getString("userId")).replaceFirst("^/", ""));
        }
        return resp;
    }

    /** How many items of a user's source meet the restore screens' limit (see matches). */
    private synchronized int count(String user, String source, String type, String condition) {
        int n = 0;
        for (String data : items(user, source)) {
            if (matches(data, type, condition)) {
                n++;
            }
        }
        return n;
    }

    /**
     * Whether an item meets a restore limit: type 1 the number (Address or Number), 2 the type (folder), 3 the date
     * range "from;to", 4 the contact's name (URL-encoded); no type takes them all.
     */
    private static boolean matches(String data, String type, String condition) {
        if (type == null) {
            return true;
        }
        String xml = vcard(data);
        String date = field(xml, "Date");
        return ("1".equals(type) && (condition.equals(field(xml, "Address")) || condition.equals(field(xml, "Number"))))
                || ("2".equals(type) && condition.equals(field(xml, "Type")))
                || ("3".equals(type) && date != null && Long.parseLong(date) >= Long.parseLong(condition.split(";")[0])
                        && Long.parseLong(date) < Long.parseLong(condition.split(";")[1]))
                || ("4".equals(type) && field(xml, "Name") != null
                        && condition.equals(java.net.URLEncoder.encode(field(xml, "Name"), StandardCharsets.UTF_8)));
    }

    /**
     * A restore's filter as the count's limit: "address&amp;EQ;" or "NUMBER&amp;EQ;" (type 1), "type&amp;EQ;" (2),
     * "DATE&amp;GE;..&amp;AND;DATE&amp;LT;.." or the same of "calldate" (3), "name&amp;EQ;" (4), each value Base64;
     * none (an empty filter) takes all.
     */
    private static String[] limit(String filter) {
        String[] terms = filter.split("&amp;");
        if (terms.length < 2) {
            return new String[2];
        }
        String key = terms[0].toLowerCase();
        String value = new String(java.util.Base64.getMimeDecoder().decode(terms[1].substring(3)), StandardCharsets.UTF_8);
        if (key.endsWith("date")) {
            return new String[] {"3", value + ";" + new String(java.util.Base64.getMimeDecoder().decode(terms[3].substring(3)),
                    StandardCharsets.UTF_8)};
        }
        return "type".equals(key) ? new String[] {"2", value} : "name".equals(key)
                ? new String[] {"4", java.net.URLEncoder.encode(value, StandardCharsets.UTF_8)} : new String[] {"1", value};
    }

    /**
     * The restore preview (JSON, strategy 030101 or 030102): for each of add, del and upd, the user's stored contacts that
     * the phone's ids sent under that key in luid stand for (name, tel, guid; no time), as a JSON array in a string.
     */
    private synchronized JSONObject preview(String user, JSONObject req) throws JSONException {
        JSONObject luid = new JSONObject(req.optString("luid").length() == 0 ? "{}" : req.getString("luid"));
        Store store = store(user, "contacts");
        JSONObject res = new JSONObject().put("status", 200);
        for (String opt : new String[] {"add", "del", "upd"}) {
            JSONArray list = new JSONArray();
            for (String id : luid.optString(opt).split(",")) {
                for (Map<String, String> map : store.luidToGuid.values()) {
                    String guid = map.get(id);
                    if (store.items.containsKey(guid)) {
                        String[] nameAndTel = nameAndTel(store.items.get(guid));
                        list.put(new JSONObject().put("name", nameAndTel[0]).put("tel", nameAndTel[1]).put("guid", guid)
                                .put("time", "").put("date", ""));
                        break;
                    }
                }
            }
            res.put(opt, list.toString());
        }
        return res;
    }

    /** The text of an element, or null when there is none. */
    private static String field(String xml, String name) {
        return xml.contains("<" + name + ">") ? between(xml, "<" + name + ">", "</" + name + ">") : null;
    }

    /**
     * One request of the slow sync. A data request (the phone's items between #ITEMS_BEGIN# and #ITEMS_END#,
     * or none) starts it over for the device: its items are kept (in place of the server's with strategy 312,
     * phone to cloud), and the reply carries the server's other items. A mapping request (a JSON list of
     * luid/guid/status between #DATA_BEGIN# and #DATA_END#) maps the items the phone added.
     */
    private synchronized String slowSync(String user, String device, String source, String body, String strategy) throws JSONException {
        Store store = store(user, source);
        Map<String, String> map = store.map(device);
        StringBuilder sb = new StringBuilder("#HEADER_BEGIN#\nstatus=200\nmessage=ok\n");
        if (!body.contains("#ITEMS_BEGIN#") && body.contains("#APPEND_BEGIN#")) {
            JSONArray pairs = body.contains("#DATA_BEGIN#")
                    ? new JSONArray(between(body, "#DATA_BEGIN#", "#DATA_END#").trim()) : new JSONArray();
            for (int i = 0; i < pairs.length(); i++) {
                if ("200".equals(pairs.getJSONObject(i).optString("status"))) {
                    map.put(pairs.getJSONObject(i).getString("luid"), pairs.getJSONObject(i).getString("guid"));
                }
            }
            return sb.append("#HEADER_END#\n").toString();
        }
        map.clear();
        if ("312".equals(strategy)) {
            store.items.clear();
        }
        if (body.contains("#ITEMS_BEGIN#")) {
            for (String item : between(body, "#ITEMS_BEGIN#", "#ITEMS_END#").split("#ITEM_END#")) {
                if (item.trim().length() > 0) {
                    String guid = "s" + (nextId++);
                    store.items.put(guid, java.util.Base64.getEncoder().encodeToString(
                            item.trim().getBytes(StandardCharsets.UTF_8)));
                    int l = item.indexOf("X-LUID:");
                    map.put(l < 0 ? guid : item.substring(l + 7).split("\r?\n")[0].trim(), guid);
                }
            }
        }
        StringBuilder items = new StringBuilder();
        int n = 0;
        for (Map.Entry<String, String> e : store.items.entrySet()) {
            if (!map.containsValue(e.getKey())) {
                items.append(withGuid(e.getValue(), e.getKey())).append("\r\n#ITEM_END#\r\n");
                n++;
            }
        }
        return sb.append("count=").append(n).append("\ntype=text/x-vcard\n#HEADER_END#\n#ITEMS_BEGIN#\n").append(items)
                .append("#ITEMS_END#\n").toString();
    }

    private synchronized String clouds(String scene, String user, String body) throws JSONException {
        if ("001".equals(scene)) {
            return new JSONObject().put("status", "200").put("synctype", "200").put("jsessionid", "c" + System.nanoTime())
                    .put("last", new JSONObject(body).optString("last", "0"))
                    .put("next", String.valueOf(System.currentTimeMillis())).toString();
        }
        if ("102".equals(scene)) {
            Map<String, String> listed = cloudList(user);
            listed.clear();
            JSONArray rows = new JSONArray(body.substring(body.indexOf('[', body.indexOf("COOL_CLOUD_STATUS_START_SYMBOL")),
                    body.lastIndexOf(']') + 1));
            for (int i = 0; i < rows.length(); i++) {
                if ("200".equals(rows.getJSONObject(i).optString("status"))) {
                    listed.put(rows.getJSONObject(i).getString("luid"), rows.getJSONObject(i).getString("guid"));
                }
            }
            return "{\"status\":\"200\"}";
        }
        Store store = stores.get(user + "/contacts");
        Map<String, String> items = store == null ? new HashMap<String, String>() : store.items;
        StringBuilder sb = new StringBuilder();
        if ("103".equals(scene)) {
            sb.append("COOL_CLOUD_DATA_GET_DETAIL_START_SYMBOL\n");
            for (String guid : new JSONObject(body).getString("guids").split(",")) {
                if (items.containsKey(guid.trim())) {
                    sb.append(cloudCard(guid.trim(), items.get(guid.trim()))).append("\nCOOL_CLOUD_DATA_SPLITER_SYMBOL\n");
                }
            }
            return sb.append("COOL_CLOUD_DATA_GET_DETAIL_END_SYMBOL\n").toString();
        }
        JSONArray list = new JSONArray();
        for (Map.Entry<String, String> e : items.entrySet()) {
            String[] nameAndTel = nameAndTel(e.getValue());
            list.put(new JSONObject().put("name", nameAndTel[0]).put("tel", nameAndTel[1]).put("purl", "").put("isprivate", "0")
                    .put("guid", e.getKey()));
        }
        return "APPEND_SPLITER_START_SYMBOL\n{\"status\":\"200\"}\nAPPEND_SPLITER_END_SYMBOL\n"
                + "COOL_CLOUD_DATA_GET_BASE_START_SYMBOL\n" + list + "\nCOOL_CLOUD_DATA_GET_BASE_END_SYMBOL\n";
    }

    /** A stored contact's name (FN, else N) and first number. */
    public static String[] nameAndTel(String data) {
        String name = "", tel = "";
        for (String line : vcard(data).split("\r?\n")) {
            String value = line.substring(line.indexOf(':') + 1);
            if (line.startsWith("FN") || (name.length() == 0 && (line.startsWith("N:") || line.startsWith("N;")))) {
                name = value.replace(';', ' ').trim();
            } else if (line.startsWith("TEL") && tel.length() == 0) {
                tel = value;
            }
        }
        return new String[] {name, tel};
    }

    /** A stored contact's vCard with its server id (X-GUID), as the slow sync sends it. */
    public static String withGuid(String data, String guid) {
        return vcard(data).trim().replaceFirst("END:VCARD", "X-GUID:" + guid + "\r\nEND:VCARD");
    }

    /** The phone's cloud-contact list (its ids to the contacts' server ids), one per user. */
    private Map<String, String> cloudList(String user) {
        return store(user, "cloudcontact").map("");
    }

    /** The store of a user's source, made on first use. */
    private Store store(String user, String source) {
        Store s = stores.get(user + "/" + source);
        if (s == null) {
            stores.put(user + "/" + source, s = new Store());
        }
        return s;
    }

    /** The user's backed-up contacts that the phone's cloud-contact list lacks. */
    private synchronized Map<String, String> unlisted(String user) {
        Map<String, String> out = new LinkedHashMap<String, String>();
        Store contacts = stores.get(user + "/contacts");
        if (contacts == null) {
            return out;
        }
        for (Map.Entry<String, String> e : contacts.items.entrySet()) {
            if (!cloudList(user).containsValue(e.getKey())) {
                out.put(e.getKey(), e.getValue());
            }
        }
        return out;
    }

    /** A backed-up contact as the cloud-contact list sends it: its vCard with its server id and (no) photo address. */
    private static String cloudCard(String guid, String data) {
        String card = vcard(data).trim();
        int end = card.lastIndexOf("END:VCARD");
        end = end < 0 ? card.length() : end;
        return card.substring(0, end) + "X-GUID:" + guid + "\r\nX-PHOTO-URL:\r\n" + card.substring(end);
    }

    /** A stored item's text, e.g. a contact's vCard (items come Base64-encoded). */
    private static String vcard(String data) {
        return new String(java.util.Base64.getMimeDecoder().decode(data), StandardCharsets.UTF_8);
    }

    private static String query(HttpExchange ex, String name) {
        String q = ex.getRequestURI().getRawQuery();
        if (q == null) return null;
        for (String kv : q.split("&")) {
            int e = kv.indexOf('=');
            if (e > 0 && kv.substring(0, e).equals(name)) {
                try {
                    return java.net.URLDecoder.decode(kv.substring(e + 1), "UTF-8");
                } catch (java.io.UnsupportedEncodingException ignore) {
                    return kv.substring(e + 1);
                }
            }
        }
        return null;
    }

    private synchronized JSONObject sync(String source, JSONObject req) throws JSONException {
        if (userCentre != null && !userCentre.knows(req.optString("session"))) {
            return new JSONObject().put("status", 401).put("message", "session expired");
        }
        String user = req.optString("user", "");
        String device = req.optString("device", "");
        Store store = store(user, source);
        Map<String, String> map = "cloudcontact".equals(source) ? cloudList(user) : store.map(device);
        JSONObject resp = new JSONObject().put("status", 200);
        JSONObject mapping = req.optJSONObject("map");
        if (mapping != null) {
            for (java.util.Iterator<String> it = mapping.keys(); it.hasNext();) {
                String luid = it.next();
                map.put(luid, mapping.getString(luid));
            }
            return resp;
        }
        int mode = req.getInt("mode");
        JSONArray in = req.optJSONArray("items");
        received.add(in == null ? 0 : in.length());
        if (mode == 203) {
            store.items.clear();
            map.clear();
        }
        // A slow sync, or one without a last anchor (the phone's first, or its sync state was reset), starts the
        // device over: its items are matched with the stored ones, and it gets the others.
        boolean fresh = (mode == 201 || (mode == 200 && req.optLong("last") == 0)) && !"cloudcontact".equals(source);
        if (fresh) {
            map.clear();
        }
        JSONArray statuses = new JSONArray();
        for (int i = 0; in != null && i < in.length(); i++) {
            JSONObject it = in.getJSONObject(i);
            String cmd = it.getString("cmd");
            String luid = it.getString("key");
            String guid = map.get(luid);
            int status;
            if ("D".equals(cmd)) {
                if (guid != null) {
                    store.deleted.put(guid, new String[] {store.items.remove(guid), String.valueOf(System.currentTimeMillis())});
                    map.remove(luid);
                }
                status = 200;
            } else {
                for (Map.Entry<String, String> e : store.items.entrySet()) {
                    if (!fresh || guid != null) {
                        break;
                    }
                    if (e.getValue().equals(it.optString("data")) && !map.containsValue(e.getKey())) {
                        guid = e.getKey();
                        map.put(luid, guid);
                    }
                }
                status = guid == null ? 201 : 200;
                if (guid == null) {
                    guid = "s" + (nextId++);
                    map.put(luid, guid);
                }
                store.items.put(guid, it.optString("data", ""));
            }
            statuses.put(new JSONObject().put("key", luid).put("status", status));
        }
        resp.put("statuses", statuses);
        JSONArray out = new JSONArray();
        if ("cloudcontact".equals(source)) {
            for (Map.Entry<String, String> e : unlisted(user).entrySet()) {
                out.put(new JSONObject().put("cmd", "N").put("key", e.getKey()).put("data", java.util.Base64.getEncoder()
                        .encodeToString(cloudCard(e.getKey(), e.getValue()).getBytes(StandardCharsets.UTF_8))));
            }
        } else if (mode == 204 || mode == 205 || fresh) {
            if (mode == 205) {
                map.clear();
            }
            // A restore's filter takes the items its count took, at most as many as it asks for.
            String[] limit = limit(req.optString("filter"));
            for (Map.Entry<String, String> e : store.items.entrySet()) {
                if (!map.containsValue(e.getKey()) && out.length() != req.optInt("count", -1)
                        && matches(e.getValue(), limit[0], limit[1])) {
                    out.put(new JSONObject().put("cmd", "N").put("key", e.getKey()).put("data", e.getValue()));
                }
            }
        }
        resp.put("items", out);
        return resp;
    }

    private static String between(String text, String from, String to) {
        int i = text.indexOf(from) + from.length();
        return text.substring(i, text.indexOf(to, i));
    }

    private static String read(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = is.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        return new String(bos.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange ex, int code, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(code, b.length);
        OutputStream os = ex.getResponseBody();
        os.write(b);
        os.close();
    }
}
