package com.zalrelor.android.sync.protocol;

import com.zalrelor.android.sync.bean.InitResponseBean;
import com.zalrelor.android.sync.bean.RequestParams;
import com.zalrelor.android.sync.business.SlowSyncReport;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the replies of the slow-sync (file) protocol. A reply is a header block of "name=value"
 * lines (status, message, count, type), then optionally an items block (each item followed by
 * ITEM_END; "U " before an item marks an update) and a data block of mappings, one
 * "localId ITEM_SEPARATOR serverId" a line. The request data files use the same markers.
 */
public class ResponseParser {

    public static final String HEADER_START = "#HEADER_BEGIN#";
    public static final String HEADER_END = "#HEADER_END#";
    public static final String ITEMS_BEGIN = "#ITEMS_BEGIN#\r\n";
    public static final String ITEMS_END = "#ITEMS_END#\r\n";
    public static final String ITEM_END = "#ITEM_END#\r\n";
    public static final String ITEM_SEPARATOR = "#;#";
    public static final String APPEND_BEGIN = "#APPEND_BEGIN#";
    public static final String APPEND_END = "#APPEND_END#";
    public static final String DATA_BEGIN = "#DATA_BEGIN#";
    public static final String DATA_END = "#DATA_END#";
    public static final String openTag = "#DATA_BEGIN#";
    public static final String closeTag = "#DATA_END#";
    /** Items are handed to the listener in batches of this size, between a begin (0) and a commit (2); each batch is phase 1. */
    private static final int BATCH = 50;

    private final SlowSyncReport report;

    private ResponseParser(SlowSyncReport report) {
        this.report = report;
    }

    public static ResponseParser getInstance(SlowSyncReport report) {
        return new ResponseParser(report);
    }

    public static ResponseParser forStatus(SlowSyncReport report) {
        return new ResponseParser(report);
    }

    public static ResponseParser newInstance(SlowSyncReport report) {
        return new ResponseParser(report);
    }

    /** Reads "name=value" lines into a map. */
    public static Map<String, String> parseFields(String text) {
        Map<String, String> m = new HashMap<String, String>();
        for (String line : text.split("\r\n|\n")) {
            int i = line.indexOf('=');
            if (i > 0) m.put(line.substring(0, i).trim(), line.substring(i + 1).trim());
        }
        return m;
    }

    private static int toInt(String s, int def) {
        try {
            return s == null ? def : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** Reads the server's answer to the start of a sync. */
    public InitResponseBean parseInit(String resp, RequestParams params) {
        Map<String, String> m = parseFields(resp);
        InitResponseBean b = new InitResponseBean();
        b.status = m.get("status");
        b.message = m.get("message");
        b.syncType = toInt(m.get("syncType"), 200);
        b.sessionId = m.get("sessionId");
        b.handlerId = b.sessionId;
        b.appendParam = b.sessionId;
        b.next = b.sessionId;
        b.initInfo = b.sessionId;
        b.serverCount = toInt(m.get("serverCount"), 0);
        b.cgroupServerCount = toInt(m.get("cgroupServerCount"), 0);
        b.receiverNums = b.serverCount;
        b.receiverCount = b.serverCount;
        b.dataFlag = toInt(m.get("dataFlag"), 1);
        String url = m.get("serverUrl");
        b.serverUrl = b.baseUrl = b.url = b.syncUrl = b.respUri = url;
        if (params != null) {
            b.sessionInfo.source = params.source;
            b.sessionInfo.deviceId = params.deviceId;
            b.sessionInfo.userId = params.userId;
        }
        b.sessionInfo.sessionId = b.sessionId;
        b.sessionInfo.scene = m.get("scene");
        b.sessionInfo.syncStrategy = b.sessionInfo.scene;
        return b;
    }

    /** Reads a reply and hands its parts to the listener, typed by the header's type (else by scene). */
    public void parse(String scene, InputStream is, ResponseListener listener) throws IOException {
        String type = scene;
        BufferedReader r = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        StringBuilder header = new StringBuilder();
        List<String> adds = new ArrayList<String>();
        List<String> updates = new ArrayList<String>();
        Map<String, String> mappings = new HashMap<String, String>();
        String block = null;
        StringBuilder item = new StringBuilder();
        int addBatches = 0;
        int updateBatches = 0;
        String line;
        while ((line = r.readLine()) != null) {
            String t = line.trim();
            if (t.equals(HEADER_START) || t.equals(ITEMS_BEGIN.trim()) || t.equals(DATA_BEGIN)) {
                block = t;
            } else if (t.equals(HEADER_END)) {
                Map<String, String> h = parseFields(header.toString());
                listener.onStatus(h.get("status"), h.get("message"), h.get("count"));
                type = h.containsKey("type") ? h.get("type") : type;
                block = null;
            } else if (t.equals(ITEMS_END.trim()) || t.equals(DATA_END)) {
                block = null;
            } else if (ITEMS_BEGIN.trim().equals(block)) {
                if (t.equals(ITEM_END.trim())) {
                    String it = item.toString();
                    if (it.startsWith("U ")) {
                        updates.add(it.substring(2));
                        if (updates.size() >= BATCH) {
                            if (updateBatches++ == 0) listener.onUpdateData(0, type, new ArrayList<String>());
                            listener.onUpdateData(1, type, updates);
                            updates = new ArrayList<String>();
                        }
                    } else {
                        adds.add(it);
                        if (adds.size() >= BATCH) {
                            if (addBatches++ == 0) listener.onAddData(0, type, new ArrayList<String>());
                            listener.onAddData(1, type, adds);
                            adds = new ArrayList<String>();
                        }
                    }
                    item.setLength(0);
                } else {
                    item.append(line).append("\r\n");
                }
            } else if (DATA_BEGIN.equals(block)) {
                int i = line.indexOf(ITEM_SEPARATOR);
                if (i > 0) mappings.put(line.substring(0, i), line.substring(i + ITEM_SEPARATOR.length()));
            } else if (HEADER_START.equals(block)) {
                header.append(line).append('\n');
            }
        }
        if (addBatches > 0 || !adds.isEmpty()) {
            if (addBatches == 0) listener.onAddData(0, type, new ArrayList<String>());
            if (!adds.isEmpty()) listener.onAddData(1, type, adds);
            listener.onAddData(2, type, new ArrayList<String>());
        }
        if (updateBatches > 0 || !updates.isEmpty()) {
            if (updateBatches == 0) listener.onUpdateData(0, type, new ArrayList<String>());
            if (!updates.isEmpty()) listener.onUpdateData(1, type, updates);
            listener.onUpdateData(2, type, new ArrayList<String>());
        }
        if (!mappings.isEmpty()) {
            listener.onMappings(mappings);
        }
    }
}
