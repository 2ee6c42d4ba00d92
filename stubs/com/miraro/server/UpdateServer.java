// Stand-in for the update server (app version check, Base64-wrapped XML), the lottery platform (active lottery as JSON) and the mobile pages' login address (getloginurl), one HTTP server on 127.0.0.1.
package com.miraro.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateServer {

    /** A published version of an application. */
    public static final class Release {
        final String version;
        final long size;
        final String description;
        final String url;

        public Release(String version, long size, String description, String url) {
            this.version = version;
            this.size = size;
            this.description = description;
            this.url = url;
        }
    }

    private final HttpServer server;
    private final Map<String, Release> releases = new HashMap<String, Release>();
    private volatile JSONObject lottery;

    /** Listens on 127.0.0.1:port (0: a free port). */
    public UpdateServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/AppUpdateServer/checkUpdateAction", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                checkUpdate(ex);
            }
        });
        server.createContext("/LotteryPlatformServer/adv/getActiveInfoForJson", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                lotteryInfo(ex);
            }
        });
        server.createContext("/api/rest/getloginurl", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                loginUrl(ex);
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

    /** Publishes the newest version of the application appAlias (its package name). */
    public synchronized void publish(String appAlias, Release release) {
        releases.put(appAlias, release);
    }

    /** Sets the running lottery (null: none); weburl gets the device's query appended by the client. */
    public void setLottery(String activeId, String webUrl, String bgUrl, String iconUrl, String content) {
        if (activeId == null) {
            lottery = null;
            return;
        }
        try {
            JSONObject data = new JSONObject();
            data.put("activeid", activeId);
            data.put("weburl", webUrl);
            data.put("bgurl", bgUrl);
            data.put("bgurlyun", bgUrl);
            data.put("icon", iconUrl);
            data.put("content", content);
            data.put("md5", "");
            lottery = data;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private void checkUpdate(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        String p = null;
        for (String kv : (query == null ? "" : query).split("&")) {
            if (kv.startsWith("p=")) {
                p = URLDecoder.decode(kv.substring(2), "UTF-8");
            }
        }
        Map<String, String> params = new HashMap<String, String>();
        try {
            String plain = new String(Base64.getMimeDecoder().decode(p), StandardCharsets.UTF_8);
            for (String kv : plain.split("&")) {
                int eq = kv.indexOf('=');
                if (eq > 0) {
                    params.put(kv.substring(0, eq), kv.substring(eq + 1));
                }
            }
        } catch (RuntimeException e) {
            reply(ex, 400, "bad request");
            return;
        }
        String alias = params.get("appAlias");
        Release release;
        synchronized (this) {
            release = alias == null ? null : releases.get(alias);
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><selrelia>");
        if (release != null && compare(release.version, params.get("swv")) > 0) {
            xml.append("<CHECKE_UPDATE_RESULT>1</CHECKE_UPDATE_RESULT><APP_UPDATE>")
                    .append("<SRCVERSION>").append(esc(params.get("swv"))).append("</SRCVERSION>")
                    .append("<DSTVERSION>").append(esc(release.version)).append("</DSTVERSION>")
                    .append("<DESCRIPTION>").append(esc(release.description)).append("</DESCRIPTION>")
                    .append("<DOWNLOADURL>").append(esc(release.url)).append("</DOWNLOADURL>")
                    .append("<SIZE>").append(release.size).append("</SIZE>")
                    .append("</APP_UPDATE>");
        } else {
            xml.append("<CHECKE_UPDATE_RESULT>0</CHECKE_UPDATE_RESULT>");
        }
        xml.append("</selrelia>");
        reply(ex, 200, Base64.getEncoder().encodeToString(xml.toString().getBytes(StandardCharsets.UTF_8)));
    }

    private void lotteryInfo(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            body.write(buf, 0, n);
        }
        try {
            JSONObject req = new JSONObject(new String(body.toByteArray(), StandardCharsets.UTF_8));
            JSONObject rep = new JSONObject();
            JSONObject data = lottery;
            if (req.optString("appid").length() == 0) {
                rep.put("code", "2");
            } else if (data == null) {
                rep.put("code", "1");
            } else {
                rep.put("code", "0");
                rep.put("data", data);
            }
            reply(ex, 200, rep.toString());
        } catch (JSONException e) {
            reply(ex, 400, "bad request");
        }
    }

    /** The mobile pages' address of a user's data of one kind (business), which the sync screens open in a browser. */
    private void loginUrl(HttpExchange ex) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        for (String kv : String.valueOf(ex.getRequestURI().getRawQuery()).split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) {
                params.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
            }
        }
        reply(ex, 200, "http://" + ex.getRequestHeaders().getFirst("Host") + "/cloud/" + params.get("business") + "?userid="
                + URLEncoder.encode(params.get("userid"), "UTF-8"));
    }

    private static void reply(HttpExchange ex, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Compares dotted version names number by number. */
    static int compare(String a, String b) {
        String[] pa = a == null ? new String[0] : a.split("\\D+");
        String[] pb = b == null ? new String[0] : b.split("\\D+");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            long x = i < pa.length && pa[i].length() > 0 ? Long.parseLong(pa[i]) : 0;
            long y = i < pb.length && pb[i].length() > 0 ? Long.parseLong(pb[i]) : 0;
            if (x != y) {
                return x > y ? 1 : -1;
            }
        }
        return 0;
    }

    /** Runs the stand-in: java com.miraro.server.UpdateServer [port] (default 18087). */
    public static void main(String[] args) throws Exception {
        UpdateServer server = new UpdateServer(args.length > 0 ? Integer.parseInt(args[0]) : 18087);
        System.out.println("update/lottery server on 127.0.0.1:" + server.getPort());
        Thread.currentThread().join();
    }
}
