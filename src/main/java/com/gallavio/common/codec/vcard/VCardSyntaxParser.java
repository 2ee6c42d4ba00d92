package com.gallavio.common.codec.vcard;

import com.gallavio.common.codec.model.common.ParseException;
import com.gallavio.common.codec.model.common.Token;
import com.gallavio.common.codec.util.ParamList;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads one vCard (2.1 or 3.0) and hands each property to the listener. Folded lines are joined;
 * values keep their encoding, which the listener decodes.
 */
public class VCardSyntaxParser {

    private final InputStream is;
    private AbstractVCardSyntaxParserListener listener;

    public VCardSyntaxParser(InputStream is) {
        this.is = is;
    }

    public void setListener(AbstractVCardSyntaxParserListener listener) {
        this.listener = listener;
    }

    public void parse() throws ParseException {
        List<String> lines;
        try {
            lines = readLines();
        } catch (IOException e) {
            throw new ParseException(e.getMessage());
        }
        boolean begun = false;
        for (String line : lines) {
            int colon = indexOfUnquoted(line, ':');
            if (colon < 0) {
                continue;
            }
            String head = line.substring(0, colon);
            String value = line.substring(colon + 1);
            String[] parts = head.split(";");
            String name = parts[0];
            Token group = null;
            int dot = name.indexOf('.');
            if (dot > 0) {
                group = new Token(name.substring(0, dot));
                name = name.substring(dot + 1);
            }
            name = name.toUpperCase();
            if ("BEGIN".equals(name)) {
                begun = true;
                if (listener != null) listener.start();
                continue;
            }
            if (!begun) {
                throw new ParseException("vCard does not begin with BEGIN:VCARD");
            }
            if ("END".equals(name)) {
                if (listener != null) listener.end();
                return;
            }
            if ("VERSION".equals(name) || listener == null) {
                continue;
            }
            ParamList params = new ParamList();
            for (int i = 1; i < parts.length; i++) {
                int eq = parts[i].indexOf('=');
                if (eq < 0) {
                    String p = parts[i].toUpperCase();
                    if ("QUOTED-PRINTABLE".equals(p) || "BASE64".equals(p) || "B".equals(p)) {
                        params.add("ENCODING", p);
                    } else {
                        params.add("TYPE", parts[i]);
                    }
                } else {
                    params.add(parts[i].substring(0, eq), parts[i].substring(eq + 1));
                }
            }
            if (name.startsWith("X-")) {
                listener.addExtension(name, value, params, group);
            } else if ("NOTE".equals(name)) {
                listener.setNote(value, params, group);
            } else {
                listener.addProperty(name, value, params, group);
            }
        }
        if (!begun) {
            throw new ParseException("empty vCard");
        }
    }

    private static int indexOfUnquoted(String s, char c) {
        boolean q = false;
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch == '"') q = !q;
            else if (ch == c && !q) return i;
        }
        return -1;
    }

    private List<String> readLines() throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = is.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        String text = new String(bos.toByteArray(), "UTF-8");
        String[] raw = text.split("\r\n|\n|\r");
        List<String> out = new ArrayList<String>();
        StringBuilder cur = null;
        boolean qpSoftBreak = false;
        for (String l : raw) {
            if (cur != null && (qpSoftBreak || l.startsWith(" ") || l.startsWith("\t"))) {
                cur.append(qpSoftBreak ? l : l.substring(1));
            } else {
                if (cur != null) out.add(cur.toString());
                cur = new StringBuilder(l);
            }
            qpSoftBreak = cur.toString().toUpperCase().contains("QUOTED-PRINTABLE") && l.endsWith("=");
            if (qpSoftBreak) cur.setLength(cur.length() - 1);
        }
        if (cur != null && cur.length() > 0) out.add(cur.toString());
        return out;
    }
}
