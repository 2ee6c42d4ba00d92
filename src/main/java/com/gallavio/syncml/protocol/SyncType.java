package com.gallavio.syncml.protocol;

/** The sync types a data store supports. */
public class SyncType {
    public static final SyncType TWO_WAY = new SyncType(1);
    public static final SyncType SLOW = new SyncType(2);
    public static final SyncType SERVER_ALERTED = new SyncType(7);

    private final int type;

    public SyncType(int type) {
        this.type = type;
    }

    public int getType() { return type; }
}
