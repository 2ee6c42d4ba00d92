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
 * the client's N/U/D items out, statuses and the items to apply back, then the local-id to
 * server-id mapping);</li>
 * <li>POST .../gallavio/ds/&lt;source&gt;: the start of a contact sync (InitCmd), answered with
 * "name=value" lines; this server never asks for the file-based slow sync (sync type 200);</li>
 * <li>POST .../gallavio/msd/&lt;source&gt;: how many items the server holds (JSON);</li>
 * <li>POST .../gallavio/ds/pushinfo and .../privatepsw: the user's push client id and private
 * password digest, kept as sent.</li>
 * </ul>
 * Items are kept per user and source under the server's ids; each device's local ids map to them.
 */
public class SyncServer {

    /** What the server holds for one user's source. */
    static final class Store {
        final Map<String, String> items = new LinkedHashMap<String, String>();
        final Map<String, Map<String, String>> luidToGuid = new HashMap<String, Map<String, String>>();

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
        server.start();
    }

    /** The running HTTP server, for other services of the sync host (e.g. the recovery stand-in) to join. */
    public HttpServer httpServer() {
        return server;
    }

    /** This server's handler, for a joined service to hand on the requests that are not its own. */
    public HttpHandler handler() {
        return handler;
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

    /** How many items each sync request brought, in order. */
    public synchronized List<Integer> receivedPerRequest() {
        return new ArrayList<Integer>(received);
    }

    private void dispatch(HttpExchange ex) throws IOException, JSONException {
        String path = ex.getRequestURI().getPath();
        String body = read(ex.getRequestBody());
        int i = path.indexOf("/sync/");
        if (i >= 0) {
            reply(ex, 200, sync(path.substring(i + 6), new JSONObject(body)).toString());
        } else if (path.contains("/msd/")) {
            String source = path.substring(path.lastIndexOf('/') + 1);
            String user = query(ex, "user");
            reply(ex, 200, new JSONObject().put("status", 200).put("all", count(user == null ? "" : user, source))
                    .put("add", 0).put("upd", 0).put("del", 0).toString());
        } else if (path.endsWith("/pushinfo") || path.endsWith("/privatepsw")) {
            synchronized (this) {
                accountData.put(path.substring(path.lastIndexOf('/') + 1), body);
            }
            reply(ex, 200, "status=200\n");
        } else {
            String source = path.substring(path.lastIndexOf('/') + 1);
            String user = query(ex, "user");
            reply(ex, 200, "status=200\nmessage=ok\nsyncType=200\nsessionId=" + System.nanoTime()
                    + "\nserverCount=" + count(user == null ? "" : user, source) + "\nscene=init\n");
        }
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
        String user = req.optString("user", "");
        String device = req.optString("device", "");
        Store store = stores.get(user + "/" + source);
        if (store == null) {
            store = new Store();
            stores.put(user + "/" + source, store);
        }
        Map<String, String> map = store.map(device);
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
        JSONArray statuses = new JSONArray();
        for (int i = 0; in != null && i < in.length(); i++) {
            JSONObject it = in.getJSONObject(i);
            String cmd = it.getString("cmd");
            String luid = it.getString("key");
            String guid = map.get(luid);
            int status;
            if ("D".equals(cmd)) {
                if (guid != null) {
                    store.items.remove(guid);
                    map.remove(luid);
                }
                status = 200;
            } else {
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
        if (mode == 204 || mode == 205) {
            if (mode == 205) {
                map.clear();
            }
            for (Map.Entry<String, String> e : store.items.entrySet()) {
                if (!map.containsValue(e.getKey())) {
                    out.put(new JSONObject().put("cmd", "N").put("key", e.getKey()).put("data", e.getValue()));
                }
            }
        }
        resp.put("items", out);
        return resp;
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
