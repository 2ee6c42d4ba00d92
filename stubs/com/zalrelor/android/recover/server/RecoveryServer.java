// Stand-in for the sync server's recovery services (127.0.0.1, HTTP, on the sync stand-in's port): photo and audio restore lists and files, contact recycle bin (list, restore), app backup, phone settings.
package com.zalrelor.android.recover.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.gallavio.stubs.SyncServer;

/**
 * The photo and audio restore lists are what the picture and audio syncs backed up on the sync server (their
 * files are on the cloud disk, where those syncs upload them: fetched from the storage stand-in); the recycle bin
 * holds the contacts a sync deleted there. The record counts (/gallavio/msd) are the sync server's own.
 */
public class RecoveryServer {

    public static final String PICRESTORE = "/gallavio/NewSyncApp/SyncAppService/picrestore";
    public static final String FILES = "/recovery/file/";
    public static final String PHONESETTING = "/gallavio/SyncAppService";
    public static final String AUDIOSTORE = "/gallavio/SyncAppService/audiostore";
    public static final String APPSTORE = "/gallavio/SyncAppService/AppResStore";
    public static final String RECYCLE = "/gallavio/recycle";
    /** Where the picture sync uploads to the cloud disk (NetOperationImpl.ROOT_PATH) and the audio sync's folder there. */
    static final String DISK_ROOT = "/apps/\u9177\u4e91";
    static final String AUDIO_FOLDER = "/\u6211\u7684\u5f55\u97f3/";

    /** One app backed up by a user (app backup, alttype 201). */
    public static class StoredApp {
        public String appName;
        public String packageName;
        public String versionName;
        public String versionCode;
        public String fileSize;
        /** The download URL of its file (the socket upload's file id, reported by alttype 203); empty until then. */
        public String fileUrl = "";
    }

    private final HttpServer server;
    private final SyncServer sync;
    private final Map<String, List<StoredApp>> apps = new LinkedHashMap<String, List<StoredApp>>();
    private final Map<String, List<Map<String, String>>> settings = new LinkedHashMap<String, List<Map<String, String>>>();
    private int failDownloads;
    private String fileServer = "http://127.0.0.1:18083";

    /** Adds the recovery services to the running sync server stand-in, whose backups they read. */
    public RecoveryServer(SyncServer sync) {
        this.sync = sync;
        this.server = sync.httpServer();
        HttpHandler h = new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        };
        server.createContext(PICRESTORE, h);
        server.createContext(FILES, h);
        server.createContext(PHONESETTING, h);
        server.createContext(AUDIOSTORE, h);
        server.createContext(APPSTORE, h);
        server.createContext(RECYCLE, h);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The apps a user (serverId) has backed up. */
    public synchronized List<StoredApp> getApps(String user) {
        List<StoredApp> l = apps.get(user);
        return l == null ? new ArrayList<StoredApp>() : new ArrayList<StoredApp>(l);
    }

    /** The phone-settings backups of a user, one map (deviceid, devicetype, fileid, md5, date) per device. */
    public synchronized List<Map<String, String>> getSettings(String user) {
        List<Map<String, String>> l = settings.get(user);
        return l == null ? new ArrayList<Map<String, String>>() : new ArrayList<Map<String, String>>(l);
    }

    /** The storage stand-in's HTTP address (18083 by default): the settings backups' file ids are its paths; the pictures and recordings are on its cloud disk. */
    public synchronized void setFileServer(String url) {
        fileServer = url;
    }

    /** The next n file downloads fail (HTTP 503), as a busy file server would. */
    public synchronized void failNextDownloads(int n) {
        failDownloads = n;
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String base = "http://127.0.0.1:" + getPort();
        try {
            if (path.startsWith(FILES)) {
                // FILES[thumb/]<source>/<user><the phone's path>
                String key = path.substring(FILES.length());
                boolean thumb = key.startsWith("thumb/");
                String[] parts = (thumb ? key.substring(6) : key).split("/", 3);
                synchronized (this) {
                    if (!thumb && failDownloads > 0) {
                        failDownloads--;
                        reply(ex, 503, "busy".getBytes("UTF-8"), "text/plain");
                        return;
                    }
                }
                JSONObject item = backedUp(parts[1], parts[0]).get("/" + parts[2]);
                byte[] data = item == null ? null : fromCloudDisk(DISK_ROOT + ("audio".equals(parts[0]) ? AUDIO_FOLDER : "/")
                        + parts[2].substring(parts[2].lastIndexOf('/') + 1));
                reply(ex, data == null ? 404 : 200, data == null ? new byte[0] : data, "application/octet-stream");
                return;
            }
            String body = readBody(ex);
            String answer;
            synchronized (this) {
                if (path.startsWith(AUDIOSTORE)) {
                    answer = picRestore(new JSONObject(body), base);
                } else if (path.startsWith(APPSTORE)) {
                    answer = appStore(body);
                } else if (path.startsWith(PHONESETTING)) {
                    answer = phoneSetting(body);
                } else if (path.startsWith(RECYCLE)) {
                    Map<String, String> q = query(ex.getRequestURI().getRawQuery());
                    answer = "402".equals(q.get("scene")) ? recycleBin(q, new JSONObject(body)) : restore(q, body);
                } else {
                    answer = picRestore(new JSONObject(body), base);
                }
            }
            reply(ex, 200, answer.getBytes("UTF-8"), answer.startsWith("{") ? "application/json; charset=utf-8" : "text/xml; charset=utf-8");
        } catch (Exception e) {
            reply(ex, 500, String.valueOf(e).getBytes("UTF-8"), "text/plain");
        }
    }

    /** bizCode 010001: one page of photos from startIndex; 010002: the count; 010003: one photo by path (02xxxx: the same for audio). */
    private String picRestore(JSONObject req, String base) throws Exception {
        String biz = req.optString("bizCode");
        boolean audio = biz.startsWith("02");
        Map<String, JSONObject> photos = backedUp(req.optString("uid"), audio ? "audio" : "photo");
        if (audio) {
            biz = "01" + biz.substring(2);
        }
        JSONObject res = new JSONObject();
        res.put("status", "0");
        res.put("message", "ok");
        res.put("bizCode", req.optString("bizCode"));
        res.put("proVer", req.optString("proVer"));
        res.put("source", req.optString("source"));
        res.put("count", String.valueOf(photos.size()));
        JSONArray data = new JSONArray();
        String key = (audio ? "audio/" : "photo/") + req.optString("uid");
        for (JSONObject p : photos.values()) {
            p.put("thumbnailUrl", base + FILES + "thumb/" + key + p.getString("path")).put("orignalUrl", base + FILES + key + p.getString("path"));
        }
        if ("010001".equals(biz)) {
            int start = Integer.parseInt(req.optString("startIndex", "0"));
            List<JSONObject> all = new ArrayList<JSONObject>(photos.values());
            for (int i = start; i < all.size(); i++) {
                data.put(all.get(i));
            }
            res.put("nextIndex", "-1");
        } else if ("010003".equals(biz)) {
            JSONObject p = photos.get(req.optString("path"));
            if (p == null) {
                res.put("status", "1");
                res.put("message", "no such photo");
            } else {
                p.remove("path");
                data.put(p);
            }
        } else if (!"010002".equals(biz)) {
            res.put("status", "1");
            res.put("message", "unknown bizCode " + biz);
        }
        res.put("data", data);
        return res.toString();
    }

    /**
     * A user's backed-up pictures (source photo) or recordings (audio) by their path on the phone, each as the
     * restore lists it (in path order): the recording's name without its type, and the type (e.g. amr) as mineType.
     */
    private Map<String, JSONObject> backedUp(String user, String source) throws Exception {
        Map<String, JSONObject> out = new java.util.TreeMap<String, JSONObject>();
        for (String item : sync.items(user, source)) {
            String xml = unBase64(item);
            String name = tag(xml, "display_name");
            int dot = name.lastIndexOf('.');
            boolean audio = "audio".equals(source);
            JSONObject o = new JSONObject();
            o.put("displayName", audio && dot > 0 ? name.substring(0, dot) : name);
            o.put("mineType", audio ? name.substring(dot + 1) : tag(xml, "mime_type"));
            o.put("size", tag(xml, "size"));
            o.put("name", tag(xml, "title"));
            o.put("createTime", tag(xml, "create_date"));
            o.put("lastModifiedTime", tag(xml, "modified_date"));
            o.put("path", tag(xml, "path"));
            out.put(tag(xml, "path"), o);
        }
        return out;
    }

    /** A file's bytes on the cloud disk (the storage stand-in at the file server's address), or null. */
    private byte[] fromCloudDisk(String path) throws IOException {
        try {
            String token = new JSONObject(new String(get(fileServer + "/xcloud/1.0/token?grant_type=client_credentials&devid=recovery"),
                    "UTF-8")).getString("access_token");
            return get(fileServer + "/rest/2.0/pcs/file?method=download&access_token=" + token + "&path="
                    + java.net.URLEncoder.encode(path, "UTF-8"));
        } catch (java.io.FileNotFoundException e) {
            return null;
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
    }

    private static byte[] get(String url) throws IOException {
        try (InputStream in = new java.net.URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** alttype 201: back up the listed apps (fields Base64); 203: record the uploaded files (path: file id);
     *  205: list the user's apps (index 0: the first ten, else the rest), download "false" for those the phone lists as installed. */
    private String appStore(String xml) throws Exception {
        String user = tag(xml, "usersid");
        String alt = tag(xml, "alttype");
        List<StoredApp> mine = apps.get(user);
        if (mine == null) {
            mine = new ArrayList<StoredApp>();
            apps.put(user, mine);
        }
        JSONArray in = new JSONArray(tag(xml, "jsondata").length() == 0 ? "[]" : tag(xml, "jsondata"));
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><appsxml><status>200</status>");
        if ("201".equals(alt)) {
            JSONArray out = new JSONArray();
            for (int i = 0; i < in.length(); i++) {
                JSONObject o = in.getJSONObject(i);
                StoredApp a = new StoredApp();
                a.appName = unBase64(o.optString("appName"));
                a.packageName = unBase64(o.optString("packageName"));
                a.versionName = unBase64(o.optString("versionName"));
                a.versionCode = unBase64(o.optString("versionCode"));
                a.fileSize = o.optString("fileSize", "0");
                StoredApp old = null;
                for (StoredApp x : mine) {
                    if (x.packageName.equals(a.packageName)) {
                        old = x;
                    }
                }
                JSONObject r = new JSONObject();
                r.put("appName", a.appName);
                r.put("packageName", a.packageName);
                boolean stored = old != null && old.fileUrl.length() > 0;
                r.put("successful", stored ? "stored" : "upload");
                out.put(r);
                if (stored) {
                    a.fileUrl = old.fileUrl;
                }
                if (old != null) {
                    mine.remove(old);
                }
                mine.add(a);
            }
            sb.append("<ftp1>127.0.0.1</ftp1><ftp2>127.0.0.1</ftp2><version>2.0</version>");
            sb.append("<ftpusername>").append(user).append("</ftpusername><ftppwd>-</ftppwd>");
            sb.append("<jsondata><![CDATA[").append(out.toString()).append("]]></jsondata>");
        } else if ("203".equals(alt)) {
            for (int i = 0; i < in.length(); i++) {
                for (StoredApp a : mine) {
                    if (a.packageName.equals(in.getJSONObject(i).optString("packageName"))) {
                        a.fileUrl = in.getJSONObject(i).optString("path");
                    }
                }
            }
        } else if ("205".equals(alt)) {
            List<String> installed = new ArrayList<String>();
            for (int i = 0; i < in.length(); i++) {
                installed.add(in.getJSONObject(i).optString("packageName"));
            }
            String index = tag(xml, "index");
            JSONArray out = new JSONArray();
            for (StoredApp a : "0".equals(index) ? mine.subList(0, Math.min(10, mine.size())) : mine.subList(Math.min(10, mine.size()), mine.size())) {
                JSONObject info = new JSONObject();
                info.put("versionName", a.versionName);
                info.put("packageName", a.packageName);
                info.put("fileUrl", a.fileUrl);
                info.put("fileSize", a.fileSize);
                JSONObject r = new JSONObject();
                r.put("appName", a.appName);
                r.put("download", String.valueOf(!installed.contains(a.packageName)));
                r.put("appInfo", info.toString());
                out.put(r);
            }
            sb.append("<total>").append(mine.size()).append("</total><index>").append(index).append("</index><num>").append(out.length()).append("</num>");
            sb.append("<json_recover_file><![CDATA[").append(out.toString()).append("]]></json_recover_file>");
        } else {
            sb.setLength(0);
            sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><appsxml><status>400</status>");
        }
        return sb.append("</appsxml>").toString();
    }

    /** alttype 201: store one device's settings backup (Items); 208: list the user's backups by device, with each file's download URL. */
    private String phoneSetting(String xml) {
        String user = tag(xml, "usersid");
        String alt = tag(xml, "alttype");
        List<Map<String, String>> mine = settings.get(user);
        if (mine == null) {
            mine = new ArrayList<Map<String, String>>();
            settings.put(user, mine);
        }
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><SetItems><xmlType>text/setitems-xml</xmlType>");
        if ("201".equals(alt)) {
            Map<String, String> item = new LinkedHashMap<String, String>();
            for (String t : new String[] {"DeviceID", "DeviceType", "FileID", "MD5"}) {
                item.put(t.toLowerCase(), tag(xml, t));
            }
            item.put("date", String.valueOf(System.currentTimeMillis()));
            Map<String, String> old = null;
            for (Map<String, String> x : mine) {
                if (x.get("deviceid").equals(item.get("deviceid"))) {
                    old = x;
                }
            }
            if (old != null) {
                mine.remove(old);
            }
            mine.add(item);
            sb.append("<status>200</status>");
        } else if ("208".equals(alt)) {
            sb.append("<status>200</status>");
            for (Map<String, String> x : mine) {
                sb.append("<Items>");
                for (Map.Entry<String, String> e : x.entrySet()) {
                    sb.append('<').append(e.getKey()).append('>').append(e.getValue()).append("</").append(e.getKey()).append('>');
                }
                sb.append("<fileurl>").append(fileServer).append(x.get("fileid")).append("</fileurl><br>1</br></Items>");
            }
        } else {
            sb.append("<status>400</status>");
        }
        return sb.append("</SetItems>").toString();
    }

    /** scene 502: the asked deleted contacts as vCards (strategy 020202: condition lists guids; 020201: all; 020203: those deleted
     *  within the condition's ranges "start-end," less the except guids), taken out of the bin;
     *  503: the phone's mapping of them, acknowledged. Replies in the slow-sync file format. */
    private String restore(Map<String, String> q, String body) throws Exception {
        StringBuilder items = new StringBuilder();
        int n = 0;
        if ("502".equals(q.get("scene"))) {
            JSONObject req = new JSONObject(body);
            List<String> guids = java.util.Arrays.asList(req.optString("condition").split(","));
            for (String[] c : sync.deleted(q.get("uid"), "contacts")) {
                if ("020201".equals(req.optString("strategy")) || guids.contains(c[0]) || ("020203".equals(req.optString("strategy"))
                        && deletedWithin(c[2], guids) && !java.util.Arrays.asList(req.optString("except").split(",")).contains(c[0]))) {
                    items.append(SyncServer.withGuid(c[1], c[0])).append("\r\n#ITEM_END#\r\n");
                    sync.undelete(q.get("uid"), "contacts", c[0]);
                    n++;
                }
            }
        } else if (!"503".equals(q.get("scene"))) {
            return "#HEADER_BEGIN#\r\nstatus=400\r\nmessage=scene " + q.get("scene") + "\r\n#HEADER_END#\r\n";
        }
        return "#HEADER_BEGIN#\r\nstatus=200\r\nmessage=ok\r\ncount=" + n + "\r\ntype=text/x-vcard\r\n#HEADER_END#\r\n"
                + (n == 0 ? "" : "#ITEMS_BEGIN#\r\n" + items + "#ITEMS_END#\r\n");
    }

    /** Whether a deletion time falls in one of the ranges "start-end" (the end to the close of its minute). */
    private static boolean deletedWithin(String time, List<String> ranges) {
        for (String r : ranges) {
            String[] se = r.split("-");
            if (se.length == 2 && Long.parseLong(time) >= Long.parseLong(se[0]) && Long.parseLong(time) < Long.parseLong(se[1]) + 60000) {
                return true;
            }
        }
        return false;
    }

    /** scene 402: the deleted contacts of the user (uid), grouped by deletion day (summary), filtered by tel or name. */
    private String recycleBin(Map<String, String> q, JSONObject req) throws Exception {
        JSONObject res = new JSONObject();
        JSONObject header = new JSONObject();
        header.put("version", "2");
        header.put("source", q.containsKey("src") ? q.get("src") : "contacts");
        header.put("sence", q.get("scene"));
        JSONObject body = new JSONObject();
        body.put("status", "200");
        body.put("message", "ok");
        body.put("strategy", req.optString("strategy"));
        JSONArray data = new JSONArray();
        Map<String, Integer> perDay = new LinkedHashMap<String, Integer>();
        if ("402".equals(q.get("scene"))) {
            String strategy = req.optString("strategy");
            String cond = req.optString("condition");
            for (String[] c : sync.deleted(q.get("uid"), "contacts")) {
                String[] nameAndTel = SyncServer.nameAndTel(c[1]);
                String name = nameAndTel[0], tel = nameAndTel[1];
                if (("020102".equals(strategy) && !tel.contains(cond)) || ("020103".equals(strategy) && !name.contains(cond))
                        || ("020104".equals(strategy) && !tel.contains(cond) && !name.contains(cond))) {
                    continue;
                }
                String day = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(new java.util.Date(Long.parseLong(c[2])));
                JSONObject o = new JSONObject();
                o.put("delTime", c[2]);
                o.put("guid", c[0]);
                o.put("tel", tel);
                o.put("name", name);
                o.put("delDate", day);
                data.put(o);
                perDay.put(day, perDay.containsKey(day) ? perDay.get(day) + 1 : 1);
            }
        } else {
            body.put("status", "400");
            body.put("message", "scene " + q.get("scene") + " is not served by this stand-in");
        }
        JSONArray summary = new JSONArray();
        for (Map.Entry<String, Integer> e : perDay.entrySet()) {
            JSONObject o = new JSONObject();
            o.put("delDate", e.getKey());
            o.put("delCnt", String.valueOf(e.getValue()));
            summary.put(o);
        }
        body.put("summary", summary);
        body.put("data", data);
        res.put("header", header);
        res.put("body", body);
        return res.toString();
    }

    static Map<String, String> query(String raw) throws IOException {
        Map<String, String> m = new LinkedHashMap<String, String>();
        if (raw != null) {
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) {
                    m.put(java.net.URLDecoder.decode(kv.substring(0, i), "UTF-8"), java.net.URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
                }
            }
        }
        return m;
    }

    /** The text of the first element named name (CDATA unwrapped), or "". */
    static String tag(String xml, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("<" + name + ">(.*?)</" + name + ">",
                java.util.regex.Pattern.DOTALL | java.util.regex.Pattern.CASE_INSENSITIVE).matcher(xml);
        if (!m.find()) {
            return "";
        }
        String v = m.group(1).trim();
        if (v.startsWith("<![CDATA[") && v.endsWith("]]>")) {
            v = v.substring(9, v.length() - 3);
        }
        return v;
    }

    static String unBase64(String s) {
        try {
            return new String(java.util.Base64.getMimeDecoder().decode(s), "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static String readBody(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        String enc = ex.getRequestHeaders().getFirst("Content-Encoding");
        if ("gzip".equals(enc)) {
            in = new GZIPInputStream(in);
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        return bos.toString("UTF-8");
    }

    static void reply(HttpExchange ex, int code, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }
}
