package com.gallavio.syncml.spds;

import android.content.Context;

import java.io.IOException;

import com.gallavio.sync.SyncReport;
import com.zalrelor.android.dao.UserConfigurePreferences;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What a sync of one source has done so far, so that an interrupted sync can be told apart from
 * a finished one: its start time, whether it was interrupted, and the items received and mapped.
 * Kept in the "userconfig" preferences under "SYNC_STATUS-<source>". It is also the report of
 * the sync (server URL, URIs, times, status, message and step costs).
 */
public class SyncStatus implements SyncReport {

    private final UserConfigurePreferences prefs;
    private final String key;
    private long lastSyncStartTime;
    private boolean interrupted;
    private final Map<String, String> received = new LinkedHashMap<String, String>();
    private final Map<String, String> mappingSent = new LinkedHashMap<String, String>();
    public List<TimeCostBean> costList = new ArrayList<TimeCostBean>();
    private final String locUri;
    private String remoteUri;
    private String serverUrl;
    private long endTime;
    private int statusCode;
    private int alertedSyncMode;
    private int requestedSyncMode;
    private String message;
    private String triggerType;
    private String networkType;
    private int sentItems;
    private Throwable syncException;

    public SyncStatus(Context context, String sourceName) {
        this.prefs = new UserConfigurePreferences(context, "userconfig");
        this.key = "SYNC_STATUS-" + sourceName;
        this.locUri = sourceName;
    }

    public void load() throws IOException {
        String s = prefs.getString(key, null);
        reset();
        if (s == null) {
            return;
        }
        String[] lines = s.split("\n");
        String[] head = lines[0].split(",");
        lastSyncStartTime = Long.parseLong(head[0]);
        interrupted = "1".equals(head[1]);
        for (int i = 1; i < lines.length; i++) {
            String[] kv = lines[i].split("\t", 3);
            if (kv.length == 3) {
                ("R".equals(kv[0]) ? received : mappingSent).put(kv[1], kv[2]);
            }
        }
    }

    public void save() throws IOException {
        StringBuilder sb = new StringBuilder().append(lastSyncStartTime).append(',').append(interrupted ? "1" : "0");
        for (Map.Entry<String, String> e : received.entrySet()) {
            sb.append("\nR\t").append(e.getKey()).append('\t').append(e.getValue());
        }
        for (Map.Entry<String, String> e : mappingSent.entrySet()) {
            sb.append("\nM\t").append(e.getKey()).append('\t').append(e.getValue());
        }
        prefs.putString(key, sb.toString());
    }

    public void reset() {
        lastSyncStartTime = System.currentTimeMillis();
        interrupted = false;
        received.clear();
        mappingSent.clear();
    }

    public long getLastSyncStartTime() { return lastSyncStartTime; }
    public boolean getInterrupted() { return interrupted; }
    public void setInterrupted(boolean b) { interrupted = b; }

    /** Records an item received from the server: its guid, local key, command and status. */
    public void addReceivedItem(String guid, String luid, String cmd, int status) {
        received.put(guid, luid + "," + cmd + "," + status);
    }

    public void addMappingSent(String luid) {
        mappingSent.put(luid, "1");
    }

    public int getReceivedItemsCount() { return received.size(); }

    public long getStartTime() { return lastSyncStartTime; }
    public long getEndTime() { return endTime; }
    public void setEndTime(long t) { endTime = t; }
    public int getStatusCode() { return statusCode; }
    public void setStatusCode(int c) { statusCode = c; }
    public String getLocUri() { return locUri; }
    public String getRemoteUri() { return remoteUri; }
    public void setRemoteUri(String u) { remoteUri = u; }
    public String getServerUrl() { return serverUrl; }
    public void setServerUrl(String u) { serverUrl = u; }
    public int getAlertedSyncMode() { return alertedSyncMode; }
    public void setAlertedSyncMode(int m) { alertedSyncMode = m; }
    public int getRequestedSyncMode() { return requestedSyncMode; }
    public void setRequestedSyncMode(int m) { requestedSyncMode = m; }
    public String getMessage() { return message; }
    public void setMessage(String m) { message = m; }
    public Throwable getSyncException() { return syncException; }
    public void setSyncException(Throwable t) { syncException = t; }
    public String getTriggerType() { return triggerType; }
    public void setTriggerType(String t) { triggerType = t; }
    public String getNetworkType() { return networkType; }
    public void setNetworkType(String t) { networkType = t; }
    public int getSentItemsCount() { return sentItems; }
    public void setSentItemsCount(int n) { sentItems = n; }
    public int getReceivedAddNumber() { return received.size(); }
    public int getReceivedItemStatus(String key) {
        String v = received.get(key);
        return v == null ? -1 : Integer.parseInt(v.substring(v.lastIndexOf(',') + 1));
    }
    public int getReceivedReplaceNumber() { return 0; }
    public int getReceivedDeleteNumber() { return 0; }
    public int getSentAddNumber() { return sentItems; }
    public int getSentReplaceNumber() { return 0; }
    public int getSentDeleteNumber() { return 0; }
    public int getNumberOfReceivedItemsWithError() { return 0; }
    public int getNumberOfSentItemsWithError() { return 0; }
    public int getReceivedResumedNumber() { return 0; }
    public int getSentResumedNumber() { return 0; }
}
