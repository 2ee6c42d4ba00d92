package com.zalrelor.android.dao.configration;

import java.util.Enumeration;

/** Product settings fixed at build time: the sources, their types, URIs and default modes. */
public interface Customization {

    Enumeration<Integer> getAvailableSources();

    /** The ids of the sources in the order the screens show them. */
    int[] getSourcesOrder();

    int getDefaultSourceSyncMode(int sourceId, int deviceRole);

    String getDefaultSourceUri(int sourceId);

    String getContactType();

    String getSmsType();

    String getCrecordType();

    String getBookmarkType();

    String getNoteType();

    String getNoteCType();

    String getCalendarType();

    String getPictureType();

    String getAudioType();

    boolean useBandwidthSaverContacts();

    boolean useBandwidthSaverSms();

    boolean useBandwidthSaverCrecord();

    boolean useBandwidthSaverNote();

    boolean useBandwidthSaverEvents();

    boolean useBandwidthSaverPicture();

    boolean useBandwidthSaverAudio();

    boolean isSyncDirectionVisible();

    /** Whether the login screen lets the user edit the sync server address. */
    boolean syncUriEditable();

    boolean getUseWbxml();
}
