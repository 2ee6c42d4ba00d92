// Stand-in for the push server (XMPP on 127.0.0.1): stream setup, non-SASL login (XEP-0078), whitespace and IQ heartbeats, pushing notification IQs to a logged-in user and collecting their confirmations.
package com.zalrelor.push.server;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class PushServer {

    private final ServerSocket serverSocket;
    private final Map<String, String> accounts = new HashMap<String, String>();
    private final List<Session> sessions = new CopyOnWriteArrayList<Session>();
    private final List<Map<String, String>> confirmations = new ArrayList<Map<String, String>>();
    private final AtomicInteger heartbeats = new AtomicInteger();
    private final AtomicInteger ids = new AtomicInteger();
    private volatile boolean running = true;

    /** Listens on 127.0.0.1:port (0: a free port). */
    public PushServer(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(new Runnable() {
            public void run() {
                acceptLoop();
            }
        }, "PushServer");
        t.setDaemon(true);
        t.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** Allows username to log in with password (the user's session id). With no account added, any non-empty pair logs in. */
    public synchronized void addAccount(String username, String password) {
        accounts.put(username, password);
    }

    public boolean isOnline(String username) {
        for (Session s : sessions) {
            if (username.equals(s.user)) {
                return true;
            }
        }
        return false;
    }

    /** Heartbeats received so far: whitespace keep-alives and heartbeat IQs. */
    public int getHeartbeats() {
        return heartbeats.get();
    }

    /** Pushes a notification to every session of username; returns its pushId, or null when the user is not online. */
    public String push(String username, Map<String, String> fields) throws IOException {
        String pushId = "p" + ids.incrementAndGet();
        StringBuilder xml = new StringBuilder("<notification xmlns=\"coolpad:iq:notification\">");
        xml.append("<pushId>").append(pushId).append("</pushId>");
        for (Map.Entry<String, String> e : fields.entrySet()) {
            xml.append('<').append(e.getKey()).append('>').append(escape(e.getValue())).append("</").append(e.getKey()).append('>');
        }
        xml.append("</notification>");
        boolean sent = false;
        for (Session s : sessions) {
            if (username.equals(s.user)) {
                s.send("<iq type=\"set\" id=\"push" + ids.incrementAndGet() + "\" to=\"" + escape(s.jid) + "\">" + xml + "</iq>");
                sent = true;
            }
        }
        return sent ? pushId : null;
    }

    /** Waits up to timeoutMillis for the client's confirmation of pushId; returns its fields or null. */
    public Map<String, String> awaitConfirmation(String pushId, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        synchronized (confirmations) {
            while (true) {
                for (Map<String, String> c : confirmations) {
                    if (pushId.equals(c.get("pushId"))) {
                        return c;
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                confirmations.wait(left);
            }
        }
    }

    public void stop() {
        running = false;
        try {
            serverSocket.close();
        } catch (IOException e) {
        }
        for (Session s : sessions) {
            s.close();
        }
    }

    private void acceptLoop() {
        while (running) {
            try {
                final Session s = new Session(serverSocket.accept());
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        s.serve();
                    }
                }, "PushServer-session");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private synchronized boolean checkAccount(String username, String password) {
        if (username == null || password == null || username.length() == 0 || password.length() == 0) {
            return false;
        }
        return accounts.isEmpty() || password.equals(accounts.get(username));
    }

    static String escape(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** One parsed XML element. */
    static final class Element {
        final String name;
        final Map<String, String> attrs = new LinkedHashMap<String, String>();
        final List<Element> children = new ArrayList<Element>();
        final StringBuilder text = new StringBuilder();

        Element(String name) {
            this.name = name;
        }

        Element child(String n) {
            for (Element c : children) {
                if (c.name.equals(n)) {
                    return c;
                }
            }
            return null;
        }

        String childText(String n) {
            Element c = child(n);
            return c == null ? null : c.text.toString();
        }
    }

    private final class Session {
        private final Socket socket;
        private final Reader in;
        private final Writer out;
        private final String streamId = "s" + ids.incrementAndGet();
        private int pushback = -1;
        volatile String user;
        volatile String jid;

        Session(Socket socket) throws IOException {
            this.socket = socket;
            this.in = new InputStreamReader(socket.getInputStream(), "UTF-8");
            this.out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
        }

        synchronized void send(String xml) throws IOException {
            out.write(xml);
            out.flush();
        }

        void close() {
            sessions.remove(this);
            try {
                socket.close();
            } catch (IOException e) {
            }
        }

        void serve() {
            try {
                Element stream = readStartTag();
                if (stream == null) {
                    return;
                }
                send("<?xml version='1.0' encoding='UTF-8'?><stream:stream xmlns=\"jabber:client\""
                        + " xmlns:stream=\"http://etherx.jabber.org/streams\" id=\"" + streamId + "\" from=\""
                        + escape(stream.attrs.get("to")) + "\" version=\"1.0\"><stream:features></stream:features>");
                sessions.add(this);
                Element e;
                while ((e = readStanza()) != null) {
                    handle(e, stream.attrs.get("to"));
                }
                send("</stream:stream>");
            } catch (IOException e) {
            } finally {
                close();
            }
        }

        private void handle(Element e, String domain) throws IOException {
            if (!"iq".equals(e.name)) {
                return;
            }
            String id = e.attrs.get("id");
            String type = e.attrs.get("type");
            Element q = e.children.isEmpty() ? null : e.children.get(0);
            String ns = q == null ? null : q.attrs.get("xmlns");
            if ("result".equals(type) || "error".equals(type)) {
                return;
            }
            if ("jabber:iq:auth".equals(ns) && "get".equals(type)) {
                send("<iq type=\"result\" id=\"" + escape(id) + "\"><query xmlns=\"jabber:iq:auth\"><username>"
                        + escape(q.childText("username")) + "</username><password/><resource/></query></iq>");
            } else if ("jabber:iq:auth".equals(ns)) {
                String username = q.childText("username");
                if (checkAccount(username, q.childText("password"))) {
                    user = username;
                    jid = username + "@" + domain + "/" + q.childText("resource");
                    send("<iq type=\"result\" id=\"" + escape(id) + "\"/>");
                } else {
                    send("<iq type=\"error\" id=\"" + escape(id) + "\"><error code=\"401\" type=\"auth\">"
                            + "<not-authorized xmlns=\"urn:ietf:params:xml:ns:xmpp-stanzas\"/></error></iq>");
                }
            } else if (user == null) {
                send("<iq type=\"error\" id=\"" + escape(id) + "\"><error code=\"401\" type=\"auth\">"
                        + "<not-authorized xmlns=\"urn:ietf:params:xml:ns:xmpp-stanzas\"/></error></iq>");
            } else {
                if ("jabber:iq:heartbeat".equals(ns)) {
                    heartbeats.incrementAndGet();
                } else if (q != null && "confirm".equals(q.name)) {
                    Map<String, String> c = new HashMap<String, String>();
                    for (Element f : q.children) {
                        c.put(f.name, f.text.toString());
                    }
                    c.put("user", user);
                    synchronized (confirmations) {
                        confirmations.add(c);
                        confirmations.notifyAll();
                    }
                }
                send("<iq type=\"result\" id=\"" + escape(id) + "\"/>");
            }
        }

        private int read() throws IOException {
            if (pushback >= 0) {
                int c = pushback;
                pushback = -1;
                return c;
            }
            return in.read();
        }

        /** Reads the stream's opening tag (skipping an XML declaration). */
        private Element readStartTag() throws IOException {
            while (true) {
                int c = skipSpace();
                if (c != '<') {
                    return null;
                }
                c = read();
                if (c == '?') {
                    while ((c = read()) != '>' && c >= 0) {
                    }
                    continue;
                }
                pushback = c;
                return parseTag();
            }
        }

        private boolean lastSelfClosed;

        /** Parses name and attributes after '<'; lastSelfClosed tells whether it was an empty tag. */
        private Element parseTag() throws IOException {
            StringBuilder sb = new StringBuilder();
            int c;
            while ((c = read()) >= 0 && c != '>') {
                sb.append((char) c);
            }
            if (c < 0) {
                return null;
            }
            String tag = sb.toString().trim();
            lastSelfClosed = tag.endsWith("/");
            if (lastSelfClosed) {
                tag = tag.substring(0, tag.length() - 1).trim();
            }
            int sp = 0;
            while (sp < tag.length() && !Character.isWhitespace(tag.charAt(sp))) {
                sp++;
            }
            Element e = new Element(tag.substring(0, sp));
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("([\\w:.-]+)\\s*=\\s*(\"([^\"]*)\"|'([^']*)')")
                    .matcher(tag.substring(sp));
            while (m.find()) {
                e.attrs.put(m.group(1), unescape(m.group(3) != null ? m.group(3) : m.group(4)));
            }
            return e;
        }

        private int skipSpace() throws IOException {
            int c;
            while ((c = read()) >= 0 && Character.isWhitespace(c)) {
                if (user != null) {
                    heartbeats.incrementAndGet();
                }
            }
            return c;
        }

        /** Reads one top-level stanza; null at the end of the stream. */
        private Element readStanza() throws IOException {
            int c = skipSpace();
            if (c != '<') {
                return null;
            }
            c = read();
            if (c == '/') {
                return null;
            }
            pushback = c;
            return readElementBody();
        }

        private Element readElementBody() throws IOException {
            Element e = parseTag();
            if (e == null || lastSelfClosed) {
                return e;
            }
            while (true) {
                StringBuilder text = new StringBuilder();
                int c;
                while ((c = read()) >= 0 && c != '<') {
                    text.append((char) c);
                }
                if (c < 0) {
                    throw new IOException("stream ended inside <" + e.name + ">");
                }
                e.text.append(unescape(text.toString()));
                c = read();
                if (c == '/') {
                    while ((c = read()) >= 0 && c != '>') {
                    }
                    return e;
                }
                pushback = c;
                Element child = readElementBody();
                if (child == null) {
                    throw new IOException("stream ended inside <" + e.name + ">");
                }
                e.children.add(child);
            }
        }
    }

    static String unescape(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }

    /** Runs the stand-in: java com.zalrelor.push.server.PushServer [port] (default 18086). */
    public static void main(String[] args) throws Exception {
        PushServer server = new PushServer(args.length > 0 ? Integer.parseInt(args[0]) : 18086);
        System.out.println("push server on 127.0.0.1:" + server.getPort());
        Thread.currentThread().join();
    }
}
