package com.zalrelor.android.dao.configration;

import java.util.Enumeration;
import java.util.Vector;

/** The Android product's customization. */
public class AndroidCustomization implements Customization {

    /** Sources set up at start: contacts, contact groups, SMS, call log, bookmarks, notes, calendar, photos, audio, SIM contacts, cloud contacts. */
    private static final int[] SOURCES = {1, 8, 32, 64, 12, 10, 2, 16, 48, 3, 5};

    private static AndroidCustomization instance;

    public static synchronized AndroidCustomization getInstance() {
        if (instance == null) {
            instance = new AndroidCustomization();
        }
        return instance;
    }

    protected AndroidCustomization() {
    }

    public Enumeration<Integer> getAvailableSources() {
        Vector<Integer> v = new Vector<Integer>();
        for (int id : SOURCES) {
            v.add(id);
        }
        return v.elements();
    }

    public int[] getSourcesOrder() {
        return SOURCES.clone();
    }

    /** Two-way sync (200) for every source. */
    public int getDefaultSourceSyncMode(int sourceId, int deviceRole) {
        return 200;
    }

    /** The server-side name of a source: its local name. */
    public String getDefaultSourceUri(int sourceId) {
        String name = ConfigureUtil.getInstance().getSourceNameById(String.valueOf(sourceId));
        return name == null || name.length() == 0 ? String.valueOf(sourceId) : name;
    }

    public String getContactType() { return "text/x-vcard"; }
    public String getSmsType() { return "text/sms-xml"; }
    public String getCrecordType() { return "text/crecord-xml"; }
    public String getBookmarkType() { return "text/bookmark-xml"; }
    public String getNoteType() { return "text/note-xml"; }
    public String getNoteCType() { return "text/notec-xml"; }
    public String getCalendarType() { return "text/x-vcalendar"; }
    public String getPictureType() { return "text/photo-xml"; }
    public String getAudioType() { return "text/audio-xml"; }
    public boolean useBandwidthSaverContacts() { return false; }
    public boolean useBandwidthSaverSms() { return false; }
    public boolean useBandwidthSaverCrecord() { return false; }
    public boolean useBandwidthSaverNote() { return false; }
    public boolean useBandwidthSaverEvents() { return false; }
    public boolean useBandwidthSaverPicture() { return true; }
    public boolean useBandwidthSaverAudio() { return true; }
    public boolean isSyncDirectionVisible() { return false; }
    public boolean syncUriEditable() { return false; }
    public boolean getUseWbxml() { return false; }
}
