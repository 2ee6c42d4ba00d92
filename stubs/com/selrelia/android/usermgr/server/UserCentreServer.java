// Stand-in for the user centre (sign-in service): HTTP POST of Base64(gzip(XML)) messages on 127.0.0.1, one operation per ProtocolCode; and the account-password check (check_pwd, JSON) of the find-phone screens.
// With no SMS network behind it, a device's quick login right after its SMS-channel request activates it under a number of the stand-in's own.
package com.selrelia.android.usermgr.server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class UserCentreServer {
    public static final String PATH = "/UserManage/usermgrnewprofilter/";
    /** The account-password check of the find-phone screens (JSON: openid, access_token, pwd as MD5). */
    private static final String CHECK_PWD_PATH = "/uac/api/user/check_pwd";

    /** One account: its server id, name (phone or e-mail), MD5 password, profile and bindings. */
    public static class Account {
        public final String serverId;
        public final String name;
        public String password;
        public String activated = "1";
        public final Map<String, String> profile = new LinkedHashMap<String, String>();
        public String bindEmail = "", emailActive = "0", bindTel = "", telActive = "0", bindCompany = "";
        public String registerType = "";
        public final Map<String, String> thirdParties = new LinkedHashMap<String, String>();
        public final Map<String, String[]> devices = new LinkedHashMap<String, String[]>();
        public int logins;

        Account(String serverId, String name) {
            this.serverId = serverId;
            this.name = name;
        }
    }

    private final HttpServer server;
    private final Map<String, Account> byName = new LinkedHashMap<String, Account>();
    private final Map<String, Account> byId = new HashMap<String, Account>();
    private final Map<String, String> sessions = new HashMap<String, String>();
    /** Codes "sent" by SMS or e-mail, by the address they went to. */
    private final Map<String, String> codes = new HashMap<String, String>();
    private final Map<String, Boolean> verified = new HashMap<String, Boolean>();
    /** What a pending binding code binds: "1" e-mail, "2" phone, "3" company. */
    private final Map<String, String> bindKinds = new HashMap<String, String>();
    /** Devices that asked for the SMS channel, and the number each activated device was given. */
    private final Set<String> activating = new HashSet<String>();
    private final Map<String, String> deviceNumbers = new HashMap<String, String>();
    private final AtomicInteger ids = new AtomicInteger(10000);
    private final Random random = new Random();
    private String smsChannel = "10690000";

    /** Listens on 127.0.0.1:port (0: a free port). */
    public UserCentreServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext(PATH, new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                byte[] out;
                try {
                    out = encode(answer(decode(readAll(ex.getRequestBody()))));
                } catch (Exception e) {
                    out = encode(reply("", "1107", new StringBuilder()));
                }
                ex.sendResponseHeaders(200, out.length);
                OutputStream os = ex.getResponseBody();
                os.write(out);
                os.close();
            }
        });
        server.createContext(CHECK_PWD_PATH, new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                String rtn;
                try {
                    rtn = checkPwd(new org.json.JSONObject(new String(readAll(ex.getRequestBody()), "UTF-8")));
                } catch (org.json.JSONException e) {
                    rtn = "1107";
                }
                byte[] out = ("{\"rtncode\":\"" + rtn + "\"}").getBytes("UTF-8");
                ex.sendResponseHeaders(200, out.length);
                OutputStream os = ex.getResponseBody();
                os.write(out);
                os.close();
            }
        });
    }

    /** "0" when pwd is the MD5 of the password of the account named by openid (or by the access token's session). */
    private synchronized String checkPwd(org.json.JSONObject req) {
        Account a = byId.get(req.optString("openid"));
        if (a == null && sessions.containsKey(req.optString("access_token"))) {
            a = byId.get(sessions.get(req.optString("access_token")));
        }
        if (a == null) {
            return "1102";
        }
        return a.password != null && a.password.equalsIgnoreCase(req.optString("pwd")) ? "0" : "1103";
    }

    /** Whether a session a login gave is still open (not logged out); the sync stand-in asks this. */
    public synchronized boolean knows(String session) {
        return sessions.containsKey(session);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort() + PATH;
    }

    /** The last code sent to a phone number or e-mail address, or null. */
    public synchronized String lastCode(String address) {
        return codes.get(address);
    }

    public synchronized Account account(String name) {
        return byName.get(name);
    }

    public void setSmsChannel(String number) {
        smsChannel = number;
    }

    // ------------------------------------------------------------------ wire

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) > 0) {
            buf.write(b, 0, n);
        }
        return buf.toByteArray();
    }

    private static Document decode(byte[] body) throws Exception {
        byte[] zipped = Base64.getMimeDecoder().decode(new String(body, "UTF-8").trim());
        byte[] xml = readAll(new GZIPInputStream(new ByteArrayInputStream(zipped)));
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setExpandEntityReferences(false);
        return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
    }

    private static byte[] encode(String xml) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        GZIPOutputStream gz = new GZIPOutputStream(buf);
        gz.write(xml.getBytes("UTF-8"));
        gz.close();
        return Base64.getEncoder().encode(buf.toByteArray());
    }

    private static Element child(Element parent, String name) {
        NodeList l = parent.getElementsByTagName(name);
        return l.getLength() == 0 ? null : (Element) l.item(0);
    }

    /** Text of the first element of that name under the parent, "" if none. */
    private static String text(Element parent, String name) {
        Element e = parent == null ? null : child(parent, name);
        return e == null ? "" : e.getTextContent().trim();
    }

    private static void field(StringBuilder sb, String name, String value) {
        sb.append('<').append(name).append('>');
        if (value != null && value.length() > 0) {
            sb.append("<![CDATA[").append(value).append("]]>");
        }
        sb.append("</").append(name).append(">\n");
    }

    private static String reply(String session, String rtn, StringBuilder body) {
        StringBuilder sb = new StringBuilder("<Message>\n<Header>\n");
        field(sb, "PacketType", "1");
        field(sb, "Session", session);
        sb.append("</Header>\n<Body>\n");
        field(sb, "RtnCode", rtn);
        sb.append(body).append("</Body>\n</Message>\n");
        return sb.toString();
    }

    // ------------------------------------------------------------------ operations

    private String newCode(String address) {
        String code = String.valueOf(100000 + random.nextInt(900000));
        codes.put(address, code);
        System.out.println("UserCentreServer: code " + code + " sent to " + address);
        return code;
    }

    private boolean checkCode(String address, String code) {
        String c = codes.get(address);
        if (c != null && c.equals(code)) {
            codes.remove(address);
            return true;
        }
        return false;
    }

    private Account create(String name, String password) {
        Account a = new Account(String.valueOf(ids.incrementAndGet()), name);
        a.password = password;
        a.profile.put("NickName", name);
        if (name.indexOf('@') >= 0) {
            a.bindEmail = name;
            a.emailActive = "1";
        } else {
            a.bindTel = name;
            a.telActive = "1";
        }
        byName.put(name, a);
        byId.put(a.serverId, a);
        return a;
    }

    private String login(Account a, Element header) {
        String session = UUID.randomUUID().toString().replace("-", "");
        sessions.put(session, a.serverId);
        a.logins++;
        String dev = text(header, "DeviceId");
        a.devices.put(dev, new String[] {text(header, "DeviceName"), "0",
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())});
        return session;
    }

    private void loginFields(StringBuilder b, Account a, String sessionTag, String session) {
        field(b, "UserID", a.serverId);
        field(b, "UserName", a.name);
        field(b, sessionTag, session);
        field(b, "IsActivate", a.activated);
        field(b, "IsStop", "0");
        field(b, "RemainTime", "");
        field(b, "IsFirstLogin", a.logins == 1 ? "1" : "0");
        field(b, "Time", String.valueOf(System.currentTimeMillis()));
        field(b, "IsNewUser", a.logins == 1 ? "1" : "0");
        field(b, "Times", String.valueOf(a.logins));
    }

    private void userXml(StringBuilder b, Account a) {
        b.append("<User>\n");
        field(b, "UserID", a.serverId);
        field(b, "UserName", a.name);
        for (Map.Entry<String, String> e : a.profile.entrySet()) {
            field(b, e.getKey(), e.getValue());
        }
        field(b, "BindEmail", a.bindEmail);
        field(b, "EmailActive", a.emailActive);
        field(b, "BindPhoneNum", a.bindTel);
        field(b, "PhoneActive", a.telActive);
        field(b, "ActivateType", a.activated);
        b.append("</User>\n");
    }

    private Account bySession(Element header) {
        String id = sessions.get(text(header, "Session"));
        return id == null ? null : byId.get(id);
    }

    private synchronized String answer(Document doc) {
        Element root = doc.getDocumentElement();
        Element header = child(root, "Header");
        Element body = child(root, "Body");
        String code = text(header, "ProtocolCode");
        String session = text(header, "Session");
        StringBuilder b = new StringBuilder();
        Account me = bySession(header);
        String rtn = "0";
        if (code.equals("0002")) { // register
            String name = text(body, "UserID");
            if (name.length() == 0 || text(body, "Password").length() == 0) {
                rtn = "1125";
            } else if (byName.containsKey(name)) {
                rtn = "1101";
            } else {
                Account a = create(name, text(body, "Password"));
                a.registerType = text(body, "RegisterType");
                if (text(body, "NickName").length() > 0) {
                    a.profile.put("NickName", text(body, "NickName"));
                }
                field(b, "UserID", a.serverId);
            }
        } else if (code.equals("0003")) { // login
            Account a = byName.get(text(body, "UserID"));
            if (text(body, "UserID").length() == 0) {
                rtn = "1125";
            } else if (a == null) {
                rtn = "1102";
            } else if (a.password == null || !a.password.equalsIgnoreCase(text(body, "Password"))) {
                rtn = "1103";
            } else {
                session = login(a, header);
                loginFields(b, a, "Session", session);
            }
        } else if (code.equals("0014")) { // quick login by a checked phone number, or by a device being activated
            String phone = text(body, "UserID");
            boolean device = activating.remove(phone);
            Account a = byName.get(device ? deviceNumbers.get(phone) : phone);
            if (!device && !Boolean.TRUE.equals(verified.remove(phone))) {
                rtn = "1133";
            } else {
                if (a == null && device) {
                    deviceNumbers.put(phone, "1" + String.format("%010d", ids.incrementAndGet()));
                }
                if (a == null) {
                    a = create(device ? deviceNumbers.get(phone) : phone, null);
                }
                session = login(a, header);
                b.append("<LoginBean>\n");
                loginFields(b, a, "LoginSession", session);
                b.append("</LoginBean>\n");
            }
        } else if (code.equals("0032")) { // login with a bound third-party account
            Account a = null;
            for (Account x : byName.values()) {
                if (x.thirdParties.containsKey(text(body, "ThirdPartyUserName"))) {
                    a = x;
                }
            }
            if (a == null) {
                rtn = "1102";
            } else {
                session = login(a, header);
                loginFields(b, a, "SessionId", session);
            }
        } else if (code.equals("0012") || code.equals("0028") || code.equals("0025")
                || code.equals("0016")) { // send a code to an address or account
            String to = code.equals("0028") ? text(body, "UserName") : text(body, "UserID");
            if (to.length() == 0) {
                rtn = "1125";
            } else if (code.equals("0016") && !byName.containsKey(to)) {
                rtn = "1102";
            } else {
                newCode(to);
            }
        } else if (code.equals("0013")) { // check a code sent to an address
            String to = text(body, "UserId");
            if (checkCode(to, text(body, "AuthCode"))) {
                verified.put(to, Boolean.TRUE);
            } else {
                rtn = "1133";
            }
        } else if (code.equals("0017")) { // new password by reset code
            Account a = byName.get(text(body, "UserID"));
            if (a == null) {
                rtn = "1102";
            } else if (!checkCode(a.name, text(body, "LinkCode"))) {
                rtn = "1133";
            } else {
                a.password = text(body, "NewPassword");
            }
        } else if (code.equals("0029")) { // activate
            Account a = byName.get(text(body, "UserID"));
            if (a == null) {
                rtn = "1102";
            } else {
                a.activated = "1";
            }
        } else if (code.equals("0015")) { // user ids for accounts
            NodeList items = body.getElementsByTagName("Item");
            for (int i = 0; i < items.getLength(); i++) {
                Element it = (Element) items.item(i);
                Account a = byName.get(text(it, "Account"));
                if (a == null) {
                    a = create(text(it, "Account"), null);
                }
                b.append("<Item>\n");
                field(b, "Account", a.name);
                field(b, "Type", text(it, "Type"));
                field(b, "UserID", a.serverId);
                b.append("</Item>\n");
            }
        } else if (code.equals("0034")) { // the SMS channel; the device's activation text goes there
            activating.add(text(header, "DeviceId"));
            field(b, "SmsNum", smsChannel);
        } else if (me == null) {
            rtn = code.length() == 0 ? "0001" : "1107"; // every other operation needs a session
        } else if (code.equals("0004")) { // logout
            sessions.remove(session);
            session = "";
        } else if (code.equals("0005") || code.equals("0007")) { // profile, relogin by session
            Account a = byId.get(text(body, "UserID"));
            if (a == null) {
                rtn = "1102";
            } else {
                field(b, "UserID", a.serverId);
                if (code.equals("0007")) {
                    b.append("<LoginBean>\n");
                    loginFields(b, a, "LoginSession", session);
                    b.append("</LoginBean>\n");
                }
                userXml(b, a);
            }
        } else if (code.equals("0006")) { // change profile fields
            Element user = child(body, "User");
            NodeList l = user == null ? null : user.getChildNodes();
            for (int i = 0; l != null && i < l.getLength(); i++) {
                Node n = l.item(i);
                String v = n.getTextContent().trim();
                if (n instanceof Element && v.length() > 0 && !n.getNodeName().equals("UserID")) {
                    me.profile.put(n.getNodeName(), v);
                }
            }
        } else if (code.equals("0021")) {
            me.profile.put("IconUrl", text(body, "IconUrl"));
        } else if (code.equals("0019")) { // change password
            if (!me.password.equalsIgnoreCase(text(body, "OldPassword"))) {
                rtn = "1112";
            } else {
                me.password = text(body, "NewPassword");
            }
        } else if (code.equals("0018")) { // first password of a quick-login account
            me.password = text(body, "PassWord");
            if (text(body, "NickName").length() > 0) {
                me.profile.put("NickName", text(body, "NickName"));
            }
        } else if (code.equals("0020")) { // check password
            rtn = me.password != null && me.password.equalsIgnoreCase(text(body, "Passwords")) ? "0" : "1103";
        } else if (code.equals("0008")) {
            field(b, "UserID", me.serverId);
            field(b, "EmailActive", me.emailActive);
            field(b, "PhoneNum", me.bindTel);
            field(b, "PhoneActive", me.telActive);
            field(b, "RegisterType", me.registerType);
            field(b, "CompanyEmail", me.bindCompany);
        } else if (code.equals("0009")) {
            field(b, "UserID", me.serverId);
            for (Map.Entry<String, String> e : me.thirdParties.entrySet()) {
                b.append("<Item>\n");
                field(b, "ThirdPartyType", e.getValue());
                field(b, "ThirdPartyUserName", e.getKey());
                b.append("</Item>\n");
            }
        } else if (code.equals("0031")) { // tie or untie a third-party account
            if ("1".equals(text(body, "HandleType"))) {
                rtn = me.thirdParties.remove(text(body, "ThirdPartyUserName")) == null ? "1136" : "0";
            } else {
                me.thirdParties.put(text(body, "ThirdPartyUserName"), text(body, "ThirdPartyType"));
            }
        } else if (code.equals("0022") || code.equals("0026") || code.equals("0030")) { // bind: send a code
            String to = code.equals("0022") ? text(body, "UserEmail")
                    : code.equals("0026") ? text(body, "PhoneNumber") : text(body, "UserID");
            if (to.length() == 0) {
                rtn = "1125";
            } else {
                newCode(to);
                bindKinds.put(to, code.equals("0022") ? "1" : code.equals("0026") ? "2" : "3");
            }
        } else if (code.equals("0027")) { // replace the bound phone
            if (!me.bindTel.equals(text(body, "OldPhoneNumber"))) {
                rtn = "1135";
            } else {
                newCode(text(body, "NewPhoneNumber"));
                bindKinds.put(text(body, "NewPhoneNumber"), "2");
            }
        } else if (code.equals("0024")) { // confirm a binding with its code
            String to = text(body, "Password");
            String kind = bindKinds.get(to);
            if (kind == null || !checkCode(to, text(body, "AuthCode"))) {
                rtn = "1133";
            } else if (kind.equals("2")) {
                me.bindTel = to;
                me.telActive = "1";
            } else if (kind.equals("1")) {
                me.bindEmail = to;
                me.emailActive = "1";
            } else {
                me.bindCompany = to;
            }
        } else if (code.equals("0023")) { // unbind
            String kind = text(body, "AccountType");
            if ("1".equals(kind)) {
                me.bindEmail = "";
                me.emailActive = "0";
            } else if ("2".equals(kind)) {
                me.bindTel = "";
                me.telActive = "0";
            } else {
                me.bindCompany = "";
            }
        } else if (code.equals("0010")) { // devices
            field(b, "UserID", me.serverId);
            String current = text(header, "DeviceId");
            for (Map.Entry<String, String[]> e : me.devices.entrySet()) {
                b.append("<Device>\n");
                field(b, "DeviceId", e.getKey());
                field(b, "DeviceName", e.getValue()[0]);
                field(b, "MyDevice", e.getKey().equals(current) ? "1" : "0");
                field(b, "HasStopped", e.getValue()[1]);
                field(b, "BindDate", e.getValue()[2]);
                b.append("</Device>\n");
            }
        } else if (code.equals("0011")) { // stop a device
            String[] d = me.devices.get(text(body, "DeviceId"));
            if (d == null) {
                rtn = "1146";
            } else {
                d[1] = "1";
            }
        } else if (code.equals("0035")) {
            field(b, "UserID", me.serverId);
            field(b, "Score", String.valueOf(me.logins));
            // the title the score has earned: one level per ten logins
            field(b, "Title", "Level " + (1 + me.logins / 10));
        } else if (code.equals("0033")) {
            rtn = me.thirdParties.isEmpty() ? "1125" : "0";
        } else {
            rtn = "0001";
        }
        return reply(session, rtn, b);
    }

    /** Runs the stand-in on the given port (default 18082) until killed. */
    public static void main(String[] args) throws IOException {
        UserCentreServer s = new UserCentreServer(args.length > 0 ? Integer.parseInt(args[0]) : 18082);
        s.start();
        System.out.println("user centre on " + s.getUrl());
    }
}
