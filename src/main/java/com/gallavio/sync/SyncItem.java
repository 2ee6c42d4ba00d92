package com.gallavio.sync;

import com.gallavio.common.codec.model.common.TypifiedPluralProperty;
import com.gallavio.common.codec.model.contact.Customdayreminder;

/**
 * One item exchanged with the server: a key, a state (new, updated, deleted) and its content.
 */
public class SyncItem {

    public static final char STATE_NEW = 'N';
    public static final char STATE_UPDATED = 'U';
    public static final char STATE_DELETED = 'D';
    public static final char STATE_UNDEF = ' ';

    private String key;
    private String type;
    private char state;
    private String parent;
    private byte[] content;
    private int syncStatus = -1;
    private char operation = STATE_UNDEF;
    private String retryMark;
    private String guid;
    private String photoUrl;
    private TypifiedPluralProperty photo;
    private Customdayreminder birthdayReminder;
    private Customdayreminder anniversaryReminder;
    private long cloudContactTime;

    public SyncItem(String key) {
        this(key, null, STATE_NEW, null);
    }

    public SyncItem(String key, String type, char state, String parent) {
        this.key = key;
        this.type = type;
        this.state = state;
        this.parent = parent;
    }

    public SyncItem(SyncItem that) {
        this(that.key, that.type, that.state, that.parent);
        this.content = that.content;
        this.syncStatus = that.syncStatus;
        this.operation = that.operation;
        this.retryMark = that.retryMark;
        this.guid = that.guid;
        this.photoUrl = that.photoUrl;
        this.photo = that.photo;
        this.birthdayReminder = that.birthdayReminder;
        this.anniversaryReminder = that.anniversaryReminder;
        this.cloudContactTime = that.cloudContactTime;
    }

    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public char getState() { return state; }
    public void setState(char state) { this.state = state; }
    public String getParent() { return parent; }
    public void setParent(String parent) { this.parent = parent; }
    public byte[] getContent() { return content; }
    public void setContent(byte[] content) { this.content = content; }
    public byte[] getData() { return content; }
    public void setData(byte[] data) { this.content = data; }
    public int getSyncStatus() { return syncStatus; }
    public void setSyncStatus(int status) { this.syncStatus = status; }
    public int getStatus() { return syncStatus; }
    public void setStatus(int status) { this.syncStatus = status; }
    /** The command the server sent for this item; the state when none was set. */
    public char getOperation() { return operation == STATE_UNDEF ? state : operation; }
    public void setOperation(char operation) { this.operation = operation; }
    public String getRetryMark() { return retryMark; }
    public void setRetryMark(String retryMark) { this.retryMark = retryMark; }
    public String getGuid() { return guid; }
    public void setGuid(String guid) { this.guid = guid; }
    public String getPhotoUrl() { return photoUrl; }
    public void setPhotoUrl(String photoUrl) { this.photoUrl = photoUrl; }
    public TypifiedPluralProperty getPhoto() { return photo; }
    public void setPhoto(TypifiedPluralProperty photo) { this.photo = photo; }
    public Customdayreminder getBirthdayReminder() { return birthdayReminder; }
    public void setBirthdayReminder(Customdayreminder r) { this.birthdayReminder = r; }
    public Customdayreminder getAnniversaryReminder() { return anniversaryReminder; }
    public void setAnniversaryReminder(Customdayreminder r) { this.anniversaryReminder = r; }
    public long getCloudContactTime() { return cloudContactTime; }
    public void setCloudContactTime(long t) { this.cloudContactTime = t; }
}
