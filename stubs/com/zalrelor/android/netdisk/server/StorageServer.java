// Stand-in for the cloud-disk storage servers (storage REST API, token service, file service and the socket upload protocol); keeps files in a local folder.
package com.zalrelor.android.netdisk.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Serves on 127.0.0.1:
 * <ul>
 * <li>HTTP: /rest/2.0/pcs/file (list, search, upload, download, batchdownload, mkdir, delete),
 * /rest/2.0/pcs/quota (info), /rest/2.0/pcs/thumbnail (generate), /xcloud/1.0/token, and the file
 * service /rest/2.0/upload/{buss} (upload, rapidupload: 404 when the content is unknown) with
 * downloads from /cfs/{buss}/{name} and delete by ?method=delsfile;</li>
 * <li>the line protocol of the socket upload: USER/230, RP/803 (data port), 801 on each data
 * connection, PUT/802, then the bytes, then 800 with the file id (its download URL under /ftp/).</li>
 * </ul>
 * Storage paths map onto the folder given at start. Run main for ports 18083 (HTTP) and 18084.
 */
public class StorageServer {

	private static final long QUOTA = 2L * 1024 * 1024 * 1024;

	private final File root;
	private HttpServer http;
	private ServerSocket control;
	private ServerSocket data;
	private final Set<String> tokens = ConcurrentHashMap.newKeySet();
	private final Map<String, String> cfsByMd5 = new ConcurrentHashMap<String, String>();
	private final Map<String, Socket> dataSockets = new ConcurrentHashMap<String, Socket>();
	private final AtomicInteger ids = new AtomicInteger(1);

	public StorageServer(File root) {
		this.root = root;
		root.mkdirs();
	}

	public static void main(String[] args) throws IOException {
		File dir = new File(args.length > 0 ? args[0] : "netdisk-store");
		StorageServer server = new StorageServer(dir);
		server.start(18083, 18084);
		System.out.println("storage server on http://127.0.0.1:" + server.getHttpPort() + ", socket upload on " + server.getControlPort());
	}

	/** Port 0 picks free ports. */
	public void start(int httpPort, int controlPort) throws IOException {
		InetAddress local = InetAddress.getByName("127.0.0.1");
		http = HttpServer.create(new InetSocketAddress(local, httpPort), 0);
		http.createContext("/rest/2.0/pcs/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				handlePcs(ex);
			}
		});
		http.createContext("/xcloud/1.0/token", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				handleToken(ex);
			}
		});
		http.createContext("/rest/2.0/upload/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				handleCfsUpload(ex);
			}
		});
		http.createContext("/ftp/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				handleCfsFile(ex);
			}
		});
		http.createContext("/cfs/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				handleCfsFile(ex);
			}
		});
		http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		http.start();
		control = new ServerSocket(controlPort, 50, local);
		data = new ServerSocket(0, 50, local);
		thread(new Runnable() {
			public void run() {
				acceptControl();
			}
		});
		thread(new Runnable() {
			public void run() {
				acceptData();
			}
		});
	}

	public void stop() {
		if (http != null) {
			http.stop(0);
		}
		close(control);
		close(data);
		for (Socket s : dataSockets.values()) {
			close(s);
		}
	}

	public int getHttpPort() {
		return http.getAddress().getPort();
	}

	public int getControlPort() {
		return control.getLocalPort();
	}

	/** The stored copy of a storage path (or of a file-service or socket upload). */
	public File fileOf(String path) {
		return new File(root, path);
	}

	private static void thread(Runnable r) {
		Thread t = new Thread(r, "storage-server");
		t.setDaemon(true);
		t.start();
	}

	private static void close(java.io.Closeable c) {
		try {
			if (c != null) {
				c.close();
			}
		} catch (IOException e) {
			// closing anyway
		}
	}

	// ---------------------------------------------------------------- storage REST

	private void handlePcs(HttpExchange ex) throws IOException {
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		String service = ex.getRequestURI().getPath().substring("/rest/2.0/pcs/".length());
		String method = q.get("method");
		try {
			if (!tokens.contains(q.get("access_token"))) {
				error(ex, 401, 110, "Access token invalid or no longer valid");
				return;
			}
			if ("quota".equals(service) && "info".equals(method)) {
				json(ex, 200, "{\"quota\":" + QUOTA + ",\"used\":" + used(fileOf("/")) + "}");
			} else if ("thumbnail".equals(service) && "generate".equals(method)) {
				File f = fileOf(q.get("path"));
				if (!f.isFile()) {
					error(ex, 404, 31066, "file does not exist");
				} else {
					send(ex, 200, "image/jpeg", readFile(f));
				}
			} else if ("file".equals(service)) {
				handleFile(ex, method, q);
			} else {
				error(ex, 400, 3, "unsupported method");
			}
		} catch (RuntimeException e) {
			error(ex, 500, 31024, String.valueOf(e.getMessage()));
		}
	}

	private void handleFile(HttpExchange ex, String method, Map<String, String> q) throws IOException {
		String path = q.get("path");
		File f = path == null ? null : fileOf(path);
		if ("list".equals(method)) {
			if (f == null || !f.isDirectory()) {
				if (f != null && !f.exists() && isRootApp(path)) {
					f.mkdirs();
				} else {
					error(ex, 404, 31066, "file does not exist");
					return;
				}
			}
			StringBuilder sb = new StringBuilder("{\"list\":[");
			File[] children = f.listFiles();
			boolean first = true;
			for (int i = 0; children != null && i < children.length; i++) {
				sb.append(first ? "" : ",").append(meta(path, children[i]));
				first = false;
			}
			json(ex, 200, sb.append("]}").toString());
		} else if ("search".equals(method)) {
			String wd = q.get("wd") == null ? "" : q.get("wd").toLowerCase();
			List<String> found = new ArrayList<String>();
			search(path, f, wd, "1".equals(q.get("re")), found);
			StringBuilder sb = new StringBuilder("{\"list\":[");
			for (int i = 0; i < found.size(); i++) {
				sb.append(i == 0 ? "" : ",").append(found.get(i));
			}
			json(ex, 200, sb.append("]}").toString());
		} else if ("upload".equals(method)) {
			byte[] body = readAll(ex.getRequestBody());
			if (f.exists() && "newcopy".equals(q.get("ondup"))) {
				path = freeName(path);
				f = fileOf(path);
			}
			f.getParentFile().mkdirs();
			writeFile(f, body);
			json(ex, 200, meta(parentOf(path), f));
		} else if ("mkdir".equals(method)) {
			if (f.exists()) {
				error(ex, 400, 31061, "file already exists");
			} else {
				f.mkdirs();
				json(ex, 200, meta(parentOf(path), f));
			}
		} else if ("delete".equals(method)) {
			if (!f.exists()) {
				error(ex, 404, 31066, "file does not exist");
			} else {
				delete(f);
				json(ex, 200, "{\"request_id\":" + ids.incrementAndGet() + "}");
			}
		} else if ("download".equals(method)) {
			if (f == null || !f.isFile()) {
				error(ex, 404, 31066, "file does not exist");
			} else {
				send(ex, 200, "application/octet-stream", readFile(f));
			}
		} else if ("batchdownload".equals(method)) {
			ByteArrayOutputStream zipped = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(zipped);
			for (String p : q.get("paths").split("\n")) {
				File one = fileOf(p);
				if (one.isFile()) {
					zip.putNextEntry(new ZipEntry(one.getName()));
					zip.write(readFile(one));
					zip.closeEntry();
				}
			}
			zip.close();
			send(ex, 200, "application/zip", zipped.toByteArray());
		} else {
			error(ex, 400, 3, "unsupported method");
		}
	}

	private static boolean isRootApp(String path) {
		return path.startsWith("/apps/");
	}

	private static String parentOf(String path) {
		int i = path.lastIndexOf('/');
		return i <= 0 ? "/" : path.substring(0, i);
	}

	private String freeName(String path) {
		int slash = path.lastIndexOf('/');
		int dot = path.lastIndexOf('.');
		String base = dot > slash ? path.substring(0, dot) : path;
		String ext = dot > slash ? path.substring(dot) : "";
		for (int n = 1;; n++) {
			String candidate = base + "(" + n + ")" + ext;
			if (!fileOf(candidate).exists()) {
				return candidate;
			}
		}
	}

	private void search(String path, File dir, String wd, boolean recursive, List<String> found) throws IOException {
		File[] children = dir == null ? null : dir.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			File c = children[i];
			if (c.getName().toLowerCase().contains(wd)) {
				found.add(meta(path, c));
			}
			if (recursive && c.isDirectory()) {
				search(path + "/" + c.getName(), c, wd, true, found);
			}
		}
	}

	private String meta(String parent, File f) throws IOException {
		String path = (parent.endsWith("/") ? parent : parent + "/") + f.getName();
		long seconds = f.lastModified() / 1000;
		boolean hasSubDir = false;
		File[] children = f.isDirectory() ? f.listFiles() : null;
		for (int i = 0; children != null && i < children.length; i++) {
			hasSubDir |= children[i].isDirectory();
		}
		return "{\"path\":" + quote(path) + ",\"size\":" + (f.isFile() ? f.length() : 0) + ",\"ctime\":" + seconds
				+ ",\"mtime\":" + seconds + ",\"isdir\":" + (f.isDirectory() ? 1 : 0) + ",\"ifhassubdir\":"
				+ (hasSubDir ? 1 : 0) + ",\"md5\":" + quote(f.isFile() ? md5(readFile(f)) : "") + "}";
	}

	private long used(File f) {
		if (f.isFile()) {
			return f.length();
		}
		long sum = 0;
		File[] children = f.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			sum += used(children[i]);
		}
		return sum;
	}

	private static void delete(File f) {
		File[] children = f.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		f.delete();
	}

	// ---------------------------------------------------------------- token service

	private void handleToken(HttpExchange ex) throws IOException {
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		if (!"client_credentials".equals(q.get("grant_type")) || q.get("devid") == null || q.get("devid").length() == 0) {
			json(ex, 400, "{\"error\":\"invalid_request\"}");
			return;
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.add(token);
		json(ex, 200, "{\"access_token\":\"" + token + "\",\"expires_in\":2592000,\"refresh_token\":\""
				+ UUID.randomUUID().toString().replace("-", "") + "\"}");
	}

	// ---------------------------------------------------------------- file service

	private void handleCfsUpload(HttpExchange ex) throws IOException {
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		String buss = ex.getRequestURI().getPath().substring("/rest/2.0/upload/".length());
		if (q.get("access_token") == null || q.get("access_token").length() == 0) {
			error(ex, 401, 110, "no access_token");
			return;
		}
		Map<String, byte[]> parts = multipart(ex);
		if ("rapidupload".equals(q.get("method"))) {
			String md5 = str(parts.get("file_slice_md5")).toLowerCase();
			String stored = cfsByMd5.get(md5);
			if (stored == null) {
				error(ex, 404, 404, "file not found, upload it");
			} else {
				json(ex, 200, cfsResult(ex, stored));
			}
		} else if ("upload".equals(q.get("method")) && parts.containsKey("file")) {
			String name = str(parts.get("file.name"));
			String stored = "/cfs/" + buss + "/" + ids.incrementAndGet() + "_" + name;
			byte[] content = parts.get("file");
			File f = fileOf(stored);
			f.getParentFile().mkdirs();
			writeFile(f, content);
			cfsByMd5.put(sliceMd5(content), stored);
			json(ex, 200, cfsResult(ex, stored));
		} else {
			error(ex, 400, 400, "bad request");
		}
	}

	private String cfsResult(HttpExchange ex, String stored) throws IOException {
		File f = fileOf(stored);
		return "{\"path\":" + quote(stored) + ",\"md5\":" + quote(md5(readFile(f))) + ",\"size\":" + f.length()
				+ ",\"downurl\":" + quote("http://127.0.0.1:" + getHttpPort() + stored) + "}";
	}

	private void handleCfsFile(HttpExchange ex) throws IOException {
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		File f = fileOf(ex.getRequestURI().getPath());
		if (!f.isFile()) {
			error(ex, 404, 404, "not found");
		} else if ("delsfile".equals(q.get("method"))) {
			f.delete();
			json(ex, 200, "{\"result\":\"ok\"}");
		} else {
			send(ex, 200, "application/octet-stream", readFile(f));
		}
	}

	/** The file service's content key: whole content up to 60 KB, else four 10 KB samples. */
	static String sliceMd5(byte[] c) {
		if (c.length <= 61440) {
			return md5(c);
		}
		byte[] buf = new byte[40960];
		long len = c.length;
		long[] offsets = {0, (long) Math.floor(3 * len / 10.0), (long) Math.floor(7 * len / 10.0), len - 10240};
		for (int i = 0; i < 4; i++) {
			System.arraycopy(c, (int) offsets[i], buf, i * 10240, 10240);
		}
		return md5(buf);
	}

	// ---------------------------------------------------------------- socket upload

	private void acceptData() {
		while (!data.isClosed()) {
			try {
				Socket s = data.accept();
				String id = String.valueOf(ids.incrementAndGet());
				dataSockets.put(id, s);
				PrintWriter w = new PrintWriter(new java.io.OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8), true);
				w.println("801 " + id);
			} catch (IOException e) {
				return;
			}
		}
	}

	private void acceptControl() {
		while (!control.isClosed()) {
			try {
				final Socket s = control.accept();
				thread(new Runnable() {
					public void run() {
						serveControl(s);
					}
				});
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serveControl(Socket s) {
		try {
			BufferedReader r = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			final PrintWriter w = new PrintWriter(new java.io.OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8), true);
			String user = null;
			String line;
			while ((line = r.readLine()) != null) {
				if (line.startsWith("USER ")) {
					user = line.substring(5).split("#")[0];
					w.println(user.length() > 0 ? "230 login ok" : "530 login failed");
				} else if (line.equals("RP")) {
					w.println(user == null ? "530 not logged in" : "803 " + data.getLocalPort());
				} else if (line.startsWith("PUT ")) {
					// appsync#uid#filetag#0#size#urlencodedName#md5#socketId#
					String[] f = line.substring(4).split("#");
					final Socket ds = f.length > 7 ? dataSockets.remove(f[7]) : null;
					if (user == null || ds == null) {
						w.println("550 bad put");
						continue;
					}
					final String socketId = f[7];
					final long size = Long.parseLong(f[4]);
					final File target = fileOf("/ftp/" + f[1] + "/" + f[2] + "/" + URLDecoder.decode(f[5], "UTF-8"));
					// the file id names the HTTP download of the stored copy
					final String id = "http://127.0.0.1:" + getHttpPort() + "/ftp/" + f[1] + "/" + f[2] + "/" + f[5];
					w.println("802 " + socketId);
					thread(new Runnable() {
						public void run() {
							receive(ds, size, target, id, socketId, w);
						}
					});
				}
			}
		} catch (IOException e) {
			// client gone
		} finally {
			close(s);
		}
	}

	private void receive(Socket ds, long size, File target, String id, String socketId, PrintWriter w) {
		try {
			target.getParentFile().mkdirs();
			InputStream in = ds.getInputStream();
			OutputStream out = new FileOutputStream(target);
			byte[] buf = new byte[8192];
			long got = 0;
			int n;
			while (got < size && (n = in.read(buf, 0, (int) Math.min(buf.length, size - got))) > 0) {
				out.write(buf, 0, n);
				got += n;
			}
			out.close();
			synchronized (w) {
				w.println(got == size ? "800 " + id + " " + socketId : "500 short upload");
			}
		} catch (IOException e) {
			synchronized (w) {
				w.println("500 upload failed");
			}
		} finally {
			close(ds);
		}
	}

	// ---------------------------------------------------------------- helpers

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0) {
					q.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
				}
			}
		}
		return q;
	}

	/** Form fields by name; a file part is under "file" with its name under "file.name". */
	private static Map<String, byte[]> multipart(HttpExchange ex) throws IOException {
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		byte[] body = readAll(ex.getRequestBody());
		if (type == null || !type.contains("boundary=")) {
			return parts;
		}
		byte[] delim = ("--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length + 2;
			int next = indexOf(body, delim, start);
			if (next < 0 || start >= body.length) {
				break;
			}
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
			byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, next - 2);
			String name = between(headers, "name=\"", "\"");
			parts.put(name, content);
			String fileName = between(headers, "filename=\"", "\"");
			if (fileName != null) {
				parts.put(name + ".name", fileName.getBytes(StandardCharsets.UTF_8));
			}
			pos = next;
		}
		return parts;
	}

	private static String between(String s, String a, String b) {
		int i = s.indexOf(a);
		if (i < 0) {
			return null;
		}
		i += a.length();
		return s.substring(i, s.indexOf(b, i));
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static String str(byte[] b) {
		return b == null ? "" : new String(b, StandardCharsets.UTF_8);
	}

	static String md5(byte[] data) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String quote(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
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

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	private static byte[] readFile(File f) throws IOException {
		return readAll(new FileInputStream(f));
	}

	private static void writeFile(File f, byte[] data) throws IOException {
		OutputStream out = new FileOutputStream(f);
		out.write(data);
		out.close();
	}

	private static void error(HttpExchange ex, int status, int code, String msg) throws IOException {
		json(ex, status, "{\"error_code\":" + code + ",\"error_msg\":" + quote(msg) + "}");
	}

	private static void json(HttpExchange ex, int status, String body) throws IOException {
		send(ex, status, "application/json;charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
