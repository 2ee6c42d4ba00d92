// Stand-in for the find-phone security server (HTTP form posts, JSON replies on 127.0.0.1): secure ids, queued remote commands, reports, history.
package com.zenlalio.android.antitheft.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class SecurityServer {

    /** One protected phone: its secure id, device and owner, commands and uploads. */
    public static class Device {
        public final String secureId;
        public String devId;
        public String devName;
        public String uid;
        public String stolen = "0";
        /** The older rdc API's location trace switch ("1" on) and upload interval. */
        public String trace = "0";
        public String uprate = "60";
        public final List<Map<String, String>> commands = new ArrayList<Map<String, String>>();
        public final List<Map<String, String>> locations = new ArrayList<Map<String, String>>();
        public final List<Map<String, String>> photos = new ArrayList<Map<String, String>>();

        Device(String secureId) {
            this.secureId = secureId;
        }
    }

    private static final Map<String, String> CONTROL_TO_CMDTYPE = new HashMap<String, String>();
    static {
        CONTROL_TO_CMDTYPE.put("/control/requestlocation", "1");
        CONTROL_TO_CMDTYPE.put("/control/erasedevice", "3");
        CONTROL_TO_CMDTYPE.put("/control/sendmsg", "4");
        CONTROL_TO_CMDTYPE.put("/control/sendring", "6");
        CONTROL_TO_CMDTYPE.put("/control/capture", "7");
        CONTROL_TO_CMDTYPE.put("/rdc/requestlocation", "1");
        CONTROL_TO_CMDTYPE.put("/rdc/erasedevice", "3");
        CONTROL_TO_CMDTYPE.put("/rdc/sendmsg", "4");
        CONTROL_TO_CMDTYPE.put("/rdc/sendring", "6");
        CONTROL_TO_CMDTYPE.put("/rdc/requestphoto", "7");
    }

    private final HttpServer server;
    private final Map<String, Device> devices = new LinkedHashMap<String, Device>();
    private final Map<String, byte[]> photoData = new HashMap<String, byte[]>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final AtomicInteger ids = new AtomicInteger(1000);

    /** Listens on 127.0.0.1:port (0: a free port). */
    public SecurityServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Paths asked for so far, in order. */
    public List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<String>(requests);
        }
    }

    public synchronized Device getDevice(String secureId) {
        return devices.get(secureId);
    }

    /** A phone that turned find-phone on and is bound to uid; returns its secure id. */
    public synchronized String addDevice(String devId, String devName, String uid) {
        Device d = new Device("S" + ids.incrementAndGet());
        d.devId = devId;
        d.devName = devName;
        d.uid = uid;
        devices.put(d.secureId, d);
        return d.secureId;
    }

    /** Queues a command for the phone, as a controller would; returns its cmdid. */
    public synchronized String queueCommand(String secureId, String cmdType, String content) {
        Device d = devices.get(secureId);
        if (d == null) {
            return null;
        }
        Map<String, String> cmd = new LinkedHashMap<String, String>();
        cmd.put("cmdid", String.valueOf(ids.incrementAndGet()));
        cmd.put("cmdtype", cmdType);
        cmd.put("dataid", "");
        cmd.put("content", content == null ? "" : content);
        cmd.put("uid", d.uid == null ? "" : d.uid);
        cmd.put("token", "");
        cmd.put("create_date", String.valueOf(System.currentTimeMillis()));
        d.commands.add(cmd);
        return cmd.get("cmdid");
    }

    /** A command's result as the phone reported it, or null before it did. */
    public synchronized String getResult(String secureId, String cmdId) {
        Map<String, String> cmd = findCommand(devices.get(secureId), cmdId);
        return cmd == null ? null : cmd.get("result");
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        if (path.startsWith("/photo/")) {
            byte[] data;
            synchronized (this) {
                data = photoData.get(path.substring("/photo/".length()));
            }
            reply(exchange, data == null ? 404 : 200, data == null ? new byte[0] : data, "image/jpeg");
            return;
        }
        Map<String, String> form = parseForm(readAll(exchange.getRequestBody()));
        String body;
        synchronized (this) {
            body = answer(path, form, "http://" + exchange.getRequestHeaders().getFirst("Host"));
        }
        reply(exchange, 200, body.getBytes("UTF-8"), "application/json; charset=utf-8");
    }

    private String answer(String path, Map<String, String> f, String base) {
        if (path.startsWith("/rdc/")) {
            return answerRdc(path, f);
        }
        String secureId = f.get("secureid");
        Device d = secureId == null ? null : devices.get(secureId);
        if ("/secure/start".equals(path)) {
            Device found = null;
            for (Device x : devices.values()) {
                if (x.devId != null && x.devId.equals(f.get("devid"))) {
                    found = x;
                }
            }
            if (found == null) {
                found = new Device("S" + ids.incrementAndGet());
                devices.put(found.secureId, found);
            }
            found.devId = f.get("devid");
            found.devName = f.get("devname");
            return "{\"rtncode\":\"0\",\"rtnmsg\":\"ok\",\"secureid\":\"" + found.secureId + "\"}";
        }
        if (path.startsWith("/control/") && CONTROL_TO_CMDTYPE.containsKey(path)) {
            if (d == null) {
                return fail("unknown secureid");
            }
            String cmdId = queueCommand(secureId, CONTROL_TO_CMDTYPE.get(path), f.get("msg"));
            return "{\"rtncode\":\"0\",\"rtnmsg\":\"ok\",\"cmdid\":\"" + cmdId + "\"}";
        }
        if ("/serverinfo/getbinddevices".equals(path)) {
            StringBuilder sb = new StringBuilder();
            for (Device x : devices.values()) {
                if (x.uid != null && x.uid.equals(f.get("uid"))) {
                    sb.append(sb.length() == 0 ? "" : ",").append(obj("devid", x.devId, "devname",
                            x.devName, "secureid", x.secureId));
                }
            }
            return "{\"rtncode\":\"0\",\"devices\":[" + sb + "]}";
        }
        if (d == null) {
            return fail("unknown secureid");
        }
        if ("/secure/bind".equals(path)) {
            d.uid = f.get("uid");
            return ok();
        }
        if ("/secure/stop".equals(path)) {
            d.uid = null;
            return ok();
        }
        if ("/pull/noexeccmds".equals(path)) {
            StringBuilder sb = new StringBuilder();
            for (Map<String, String> cmd : d.commands) {
                if (!cmd.containsKey("delivered")) {
                    cmd.put("delivered", "1");
                    sb.append(sb.length() == 0 ? "" : ",").append(obj("cmdid", cmd.get("cmdid"),
                            "cmdtype", cmd.get("cmdtype"), "dataid", cmd.get("dataid"), "content",
                            cmd.get("content"), "uid", cmd.get("uid"), "token", cmd.get("token")));
                }
            }
            return "{\"rtncode\":\"0\",\"cmds\":[" + sb + "]}";
        }
        if (path.startsWith("/report/")) {
            Map<String, String> cmd = findCommand(d, f.get("cmdid"));
            if (cmd == null) {
                return fail("unknown cmdid");
            }
            cmd.put("result", f.get("status"));
            cmd.put("exec_date", String.valueOf(System.currentTimeMillis()));
            if ("/report/location".equals(path) && "0".equals(f.get("status"))) {
                d.locations.add(0, map("locationid", String.valueOf(ids.incrementAndGet()), "date",
                        now(), "time", String.valueOf(System.currentTimeMillis()), "longitude",
                        f.get("longitude"), "latitude", f.get("latitude"), "address", f.get("address"),
                        "secureid", d.secureId, "mapapi", f.get("mapapi")));
            } else if ("/report/photo".equals(path) && "0".equals(f.get("status"))) {
                String photoId = String.valueOf(ids.incrementAndGet());
                photoData.put(photoId, decodeBase64(f.get("photoinfo")));
                String url = base + "/photo/" + photoId;
                d.photos.add(0, map("photoid", photoId, "originalUrl", url, "thumbUrl", url,
                        "create_date", String.valueOf(System.currentTimeMillis())));
            }
            return ok();
        }
        if ("/serverinfo/getlocationsbyid".equals(path)) {
            return "{\"rtncode\":\"0\",\"locations\":" + array(d.locations, 0, d.locations.size()) + "}";
        }
        if ("/serverinfo/getphotocount".equals(path)) {
            return "{\"rtncode\":\"0\",\"count\":\"" + d.photos.size() + "\"}";
        }
        if ("/serverinfo/getphotosbypage".equals(path)) {
            int[] page = page(f, "page_num", "page_count", 0, d.photos.size());
            return "{\"rtncode\":\"0\",\"photos\":" + array(d.photos, page[0], page[1]) + "}";
        }
        List<Map<String, String>> executed = executed(d);
        if ("/serverinfo/getexecutedcmdcount".equals(path)) {
            return "{\"rtncode\":\"0\",\"count\":\"" + executed.size() + "\"}";
        }
        if ("/serverinfo/getexecutedcmd".equals(path)) {
            int[] page = page(f, "page_num", "page_count", 1, executed.size());
            return "{\"rtncode\":\"0\",\"cmds\":" + array(executed, page[0], page[1]) + "}";
        }
        if ("/serverinfo/setstolenstatus".equals(path)) {
            d.stolen = f.get("is_stolen");
            return ok();
        }
        if ("/pull/stolenstatus".equals(path)) {
            return "{\"rtncode\":\"0\",\"is_stolen\":\"" + d.stolen + "\"}";
        }
        return fail("unknown request " + path);
    }

    /**
     * The older rdc API, keyed by DeviceId (the phone's IMEIs joined by "-"): plain-text replies
     * ("0" done, "1" refused, or a number) and bare JSON arrays for the lists.
     */
    private String answerRdc(String path, Map<String, String> f) {
        Device d = null;
        for (Device x : devices.values()) {
            if (Arrays.asList(String.valueOf(f.get("DeviceId")).split("-")).contains(x.devId)) {
                d = x;
            }
        }
        if (d == null) {
            return path.contains("/get") ? (path.endsWith("count") || path.endsWith("status") ? "0" : "[]") : "1";
        }
        if (CONTROL_TO_CMDTYPE.containsKey(path)) {
            queueCommand(d.secureId, CONTROL_TO_CMDTYPE.get(path), f.get("Msg"));
            return "0";
        }
        if ("/rdc/verifyguard".equals(path)) {
            d.stolen = "1";
            return "0";
        }
        if ("/rdc/settracestatus".equals(path)) {
            d.trace = f.get("Status");
            return "0";
        }
        if ("/rdc/setuprate".equals(path)) {
            d.uprate = f.get("Interval");
            return "0";
        }
        if ("/rdc/gettracestatus".equals(path)) {
            return d.trace;
        }
        if ("/rdc/getphotocount".equals(path)) {
            return String.valueOf(d.photos.size());
        }
        List<Map<String, String>> executed = executed(d);
        if ("/rdc/getallmsgcount".equals(path)) {
            return String.valueOf(executed.size());
        }
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        int[] page;
        if ("/rdc/getphotosbypage".equals(path)) {
            page = page(f, "PageNum", "PageCount", 0, d.photos.size());
            for (Map<String, String> p : d.photos.subList(page[0], page[1])) {
                rows.add(map("id", p.get("photoid"), "origialUrl", p.get("originalUrl"), "thumbUrl",
                        p.get("thumbUrl"), "midUrl", p.get("thumbUrl"), "createDate", text(p.get("create_date"))));
            }
        } else if ("/rdc/getallmsg".equals(path)) {
            page = page(f, "PageNum", "PageCount", 0, executed.size());
            for (Map<String, String> c : executed.subList(page[0], page[1])) {
                // rdc records count a done command as 1
                rows.add(map("cmdId", c.get("cmdid"), "cmdType", c.get("cmdtype"), "content", c.get("content"),
                        "execDate", text(c.get("exec_date")), "result", "0".equals(c.get("result")) ? "1" : "0",
                        "readStatus", "0"));
            }
        } else if ("/rdc/getlocationsbytime".equals(path)) {
            for (Map<String, String> l : d.locations) {
                long time = Long.parseLong(l.get("time"));
                if (time >= Long.parseLong(f.get("StartTime")) && time <= Long.parseLong(f.get("EndTime"))) {
                    rows.add(map("deviceId", f.get("DeviceId"), "date", l.get("date"), "time", l.get("time"),
                            "longitude", l.get("longitude"), "latitude", l.get("latitude"), "address", l.get("address")));
                }
            }
            page = page(f, "StartIndex", "Count", -1, rows.size());
            rows = rows.subList(page[0], page[1]);
        } else {
            return "1";
        }
        return array(rows, 0, rows.size());
    }

    /** Commands the phone has reported on, newest first. */
    private static List<Map<String, String>> executed(Device d) {
        List<Map<String, String>> executed = new ArrayList<Map<String, String>>();
        for (Map<String, String> cmd : d.commands) {
            if (cmd.containsKey("result")) {
                executed.add(0, cmd);
            }
        }
        return executed;
    }

    private static Map<String, String> findCommand(Device d, String cmdId) {
        if (d != null) {
            for (Map<String, String> cmd : d.commands) {
                if (cmd.get("cmdid").equals(cmdId)) {
                    return cmd;
                }
            }
        }
        return null;
    }

    /**
     * Pages counted from first (page numbers) or, with first -1, a start index; count items a
     * page; no paging asked: everything.
     */
    private static int[] page(Map<String, String> f, String numKey, String countKey, int first, int size) {
        try {
            int num = Integer.parseInt(f.get(numKey));
            int count = Integer.parseInt(f.get(countKey));
            int from = Math.min(size, Math.max(0, first < 0 ? num : (num - first) * count));
            return new int[] {from, Math.min(size, from + count)};
        } catch (RuntimeException e) {
            return new int[] {0, size};
        }
    }

    private static String ok() {
        return "{\"rtncode\":\"0\",\"rtnmsg\":\"ok\"}";
    }

    private static String fail(String msg) {
        return "{\"rtncode\":\"1\",\"rtnmsg\":" + quote(msg) + "}";
    }

    private static Map<String, String> map(String... kv) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        }
        return m;
    }

    private static String obj(String... kv) {
        return obj(map(kv));
    }

    private static String obj(Map<String, String> m) {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, String> e : m.entrySet()) {
            if ("delivered".equals(e.getKey())) {
                continue;
            }
            sb.append(sb.length() == 1 ? "" : ",").append(quote(e.getKey())).append(':')
                    .append(quote(e.getValue()));
        }
        return sb.append('}').toString();
    }

    private static String array(List<Map<String, String>> list, int from, int to) {
        StringBuilder sb = new StringBuilder("[");
        for (int i = from; i < to; i++) {
            sb.append(i == from ? "" : ",").append(obj(list.get(i)));
        }
        return sb.append(']').toString();
    }

    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : (s == null ? "" : s).toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    private static String now() {
        return text(String.valueOf(System.currentTimeMillis()));
    }

    /** The secure API's dates are milliseconds; the rdc API shows them as text. */
    private static String text(String millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(Long.parseLong(millis)));
    }

    private static byte[] decodeBase64(String s) {
        try {
            return java.util.Base64.getDecoder().decode(s == null ? "" : s);
        } catch (IllegalArgumentException e) {
            return new byte[0];
        }
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static void reply(HttpExchange exchange, int code, byte[] body, String type)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
