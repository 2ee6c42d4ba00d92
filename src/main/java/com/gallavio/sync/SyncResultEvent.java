package com.gallavio.sync;

/**
 * Sync progress and result event, posted on the default EventBus. AbsSyncListener reads the
 * short fields: m event code (0 begin, 1 progress, 2 end, 3 init, 4 error, 5 attachment,
 * 6 report, 35..39 counts), o business/source id, n source name, p result status, q progress,
 * x progress message, y scene, z payload, v number, B message, C time, D trigger type.
 */
public class SyncResultEvent {

    public int m;
    public String n;
    public int o;
    public int p;
    public int q;
    public String x;
    public String y;
    public Object z;
    public int v;
    public String B;
    public long C;
    public String D;

    // fields set by the media, share-contact and quick-dial senders
    public int eventCode;
    public String dataType;
    public int percent;
    public int type;
    public int progress;
    public int processState;
    public String scene;
    public String processStep;
    public String action;
    public int result;
    public String tag;
    public Object status;
    public int opt;
    public String syncName;
    public int eventType;
    public String time;
    public long timestamp;
    public String triggerType;
    public String sourceName;
    public Object report;

    // fields set by the two-way slow sync
    public int mode;
    public String syncSouceName;
    public String sence;
    public String des;
    public int current;
    public int statusCode;

    public SyncResultEvent() {
    }
}
