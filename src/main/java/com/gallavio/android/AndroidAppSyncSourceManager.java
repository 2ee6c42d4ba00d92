/*
 * Builds and wires the sync sources for an Android client. setupSource maps a numeric source id to
 * one builder per data type. Most builders create an app sync source with its id, content
 * authority, provider URI, UI position and bandwidth-saver flag. They then build a SourceConfig
 * with encoding "none", the customization's default sync mode and a fresh SyncMLAnchor, wrap it in
 * an app-level config that is loaded and attached, add a change tracker and a type-specific sync
 * source, and save the config if it is dirty. One instance is shared through getInstance until
 * dispose clears it.
 */
package com.gallavio.android;

import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;

import com.zalrelor.android.cooltv.sync.TvPhotoSyncSource;
import com.zalrelor.android.cooltv.sync.TvPhotoTracker;
import com.zalrelor.android.pil.impl.ApkInfoImpl;
import com.zalrelor.android.common.utils.CDataDefine;
import com.zalrelor.android.dao.configration.DbUtil;
import com.gallavio.android.source.AbstractDataManager;
import com.gallavio.android.source.media.picture.PhotoAppSyncSourceConfig;
import com.gallavio.android.source.media.picture.PhotoManager;
import com.gallavio.android.source.media.picture.PictureSyncSource;
import com.gallavio.android.source.media.picture.PictureTracker;
import com.gallavio.android.source.pim.bookmark.BookmarkManager;
import com.gallavio.android.source.pim.bookmark.BookmarkSyncSource;
import com.gallavio.android.source.pim.bookmark.BookmarkVersionCacheTracker;
import com.gallavio.android.source.pim.calendar.CalendarAppSyncSource;
import com.gallavio.android.source.pim.calendar.CalendarChangesTracker;
import com.gallavio.android.source.pim.calendar.CalendarChangesTrackerMD5;
import com.gallavio.android.source.pim.calendar.CalendarExternalAppManager;
import com.gallavio.android.source.pim.calendar.CalendarManager;
import com.gallavio.android.source.pim.calendar.CalendarSyncSource;
import com.gallavio.android.source.pim.cardcontact.CardContactSyncSource;
import com.gallavio.android.source.pim.cardcontact.CardVersionCacheTracker;
import com.gallavio.android.source.pim.cloudcontact.CloudContactSyncSource;
import com.gallavio.android.source.pim.cloudcontact.CloudContactVCacheTracker;
import com.gallavio.android.source.pim.cloudcontact.ContactsInfo;
import com.gallavio.android.source.pim.contact.ContactAppSyncSource;
import com.gallavio.android.source.pim.contact.ContactAppSyncSourceConfig;
import com.gallavio.android.source.pim.contact.ContactExternalAppManager;
import com.gallavio.android.source.pim.contact.ContactSyncSource;
import com.gallavio.android.source.pim.contact.VersionCacheTracker;
import com.gallavio.android.source.pim.contactgroup.ContactGroupManager;
import com.gallavio.android.source.pim.contactgroup.ContactGroupSyncSource;
import com.gallavio.android.source.pim.contactgroup.GroupVersionCacheTracker;
import com.gallavio.android.source.pim.crecord.CrecordChangersTracker;
import com.gallavio.android.source.pim.crecord.CrecordSyncSource;
import com.gallavio.android.source.pim.note.NoteGroupManager;
import com.gallavio.android.source.pim.note.NoteGroupVersionCacheTracker;
import com.gallavio.android.source.pim.note.NoteManager;
import com.gallavio.android.source.pim.note.NoteSyncSource;
import com.gallavio.android.source.pim.note.NoteVersionCacheTracker;
import com.gallavio.android.source.pim.note.NotesAndGroupsVersionCacheTracker;
import com.gallavio.android.source.pim.sms.SmsChangersTracker;
import com.gallavio.android.source.pim.sms.SmsSyncSource;
import com.gallavio.client.customization.Customization;
import com.gallavio.client.localization.Localization;
import com.gallavio.client.source.AppSyncSource;
import com.gallavio.client.source.AppSyncSourceConfig;
import com.gallavio.client.source.AppSyncSourceManager;
import com.gallavio.platform.DeviceInfo;
import com.gallavio.platform.DeviceInfoInterface;
import com.gallavio.sync.SourceConfig;
import com.gallavio.sync.SyncSource;
import com.gallavio.sync.client.CacheTracker;
import com.gallavio.sync.client.ChangesTracker;
import com.gallavio.sync.client.ConfigSyncSource;
import com.gallavio.syncml.protocol.CTCap;
import com.gallavio.syncml.protocol.CTInfo;
import com.gallavio.syncml.protocol.DataStore;
import com.gallavio.syncml.protocol.SourceRef;
import com.gallavio.syncml.protocol.SyncCap;
import com.gallavio.syncml.protocol.SyncType;
import com.gallavio.syncml.spds.SyncMLAnchor;
import com.gallavio.syncml.spds.SyncMLSourceConfig;
import com.gallavio.util.Log;

import java.util.Vector;

/**
 * Turns the customization and localization settings into configured AppSyncSource objects for each
 * supported data type on the device.
 */
public class AndroidAppSyncSourceManager extends AppSyncSourceManager {

    private static final String TAG_LOG = "AndroidAppSyncSourceManager";
    /**
     * Built from the context in the constructor; its device role is passed with every source id
     * when asking the customization for default sync modes.
     */
    private DeviceInfoInterface deviceInfo;
    private Localization localization;
    private Context context;

    /**
     * Shared instance returned by getInstance; it is null before the first call and again after
     * dispose.
     */
    private static AndroidAppSyncSourceManager instance = null;
    
    /**
     * Used for installed-package checks that gate the bookmark source and choose the calendar
     * change tracker.
     */
    private ApkInfoImpl apkinfo ;
    /**
     * Package name that setupNotesSource requires to be installed before it builds the notes
     * source.
     */
    public final static String NOTEPACKAGE = "com.zenlalio.android.memo";
    
    /**
     * Private, so instances come only from getInstance. It creates the device info and package
     * helper from the same context that every source built later receives.
     */
    private AndroidAppSyncSourceManager(Customization customization, Localization localization,
            Context context) {
        super(customization);
        this.localization = localization;
        this.context = context;
        deviceInfo = new DeviceInfo(context);
        apkinfo = new ApkInfoImpl(context);
    }
    
    /**
     * Only the first call, or the first call after dispose, uses its arguments to build the
     * instance. Later calls return the existing object and ignore the customization, localization
     * and context they are given.
     */
    public static AndroidAppSyncSourceManager getInstance(Customization customization, Localization localization,
            Context context) {
        if (instance == null) {
            instance = new AndroidAppSyncSourceManager(customization, localization, context);
        }
        return instance;
    }

    /**
     * Drops the shared instance so that the next getInstance call builds a new manager from its
     * own arguments.
     */
    public static void dispose() {
        instance = null;
    }

    /**
     * Dispatches on the numeric source id. Ids 1, 2, 3, 5, 8, 10, 12, 16, 32, 64 and 67 each go to
     * one builder, and any other id throws IllegalArgumentException. The result can be null: the
     * card contact, bookmark and notes builders return null when their preconditions fail. For
     * example, id 12 on a device without the browser package returns null rather than throwing.
     */
    public AppSyncSource setupSource(int sourceId, AndroidConfiguration configuration)
            throws Exception {

        if (Log.isLoggable(2)) {
            Log.info(TAG_LOG, "Setting up source: " + sourceId);
        }

        // Each case assigns this exactly once, and the default case throws, so it is always set
        // before the return.
        AppSyncSource appSource;
        switch (sourceId) {
            case 1:
                appSource = setupContactsSource(configuration);
                break;

            case 2:
                appSource = setupEventsSource(configuration);
                break;

            case 16:
                appSource = setupPictureSource(configuration);
                break;

            case 32:
                appSource = setupSmsSource(configuration);
                break;
            //calllog
            case 64:
                appSource = setupCrecordSource(configuration);
                break;
            case 12:
                appSource = setupBookmarkSource(configuration);
                break;
            case 10:
                appSource = setupNotesSource(configuration);
                break;
            case 3:
                appSource = setupCardContactsSource(configuration);
                break;
            //Contact Group
            case 8:
                appSource = setupContactGroupSource(configuration);
                break;
            case 5:
                appSource = setupCloudContactsSource(configuration);
                break;
            case 67:
                appSource = setupTvPhotoSource(configuration);
                break;
            default:
                throw new IllegalArgumentException("Unknown source: " + sourceId);
        }
        return appSource;
    }

    //card contact
    private AppSyncSource setupCardContactsSource(AndroidConfiguration configuration) {
        // Returns null, after logging the value, when CDataDefine.getAuthType() is 1. Otherwise it
        // builds a JSON SyncML source named "cardcontact" and registers it under the contacts
        // authority with the Groups content URI.
        final int sourceId = 3;
        String name = localization.getLanguage("type_cardcontacts");
        AndroidAppSyncSource appSyncSource = null;
        if(CDataDefine.getAuthType()==1){
        	Log.error(TAG_LOG, "type:"+CDataDefine.getAuthType());
        	return null;
        }
        
        appSyncSource = new AndroidAppSyncSource(name);
        appSyncSource.setId(sourceId);
        appSyncSource.setAuthority("com.android.contacts");
        appSyncSource.setProviderUri(ContactsContract.Groups.CONTENT_URI);
        // The UI position is looked up by source id, so sources appear in the order the base
        // manager assigns to ids and not in the order they are built here.
        int pos = getSourcePosition(sourceId);
        appSyncSource.setUiSourceIndex(pos);
        // The first argument is 0. The second argument is whether the sync direction is shown. The
        // third is the set of modes allowed for this id and device role.
        appSyncSource.setHasSetting(0,customization.isSyncDirectionVisible(),customization.getDefaultSourceSyncModes(sourceId,  deviceInfo.getDeviceRole()));
        appSyncSource.setBandwidthSaverUse(customization.useBandwidthSaverContacts());

        String defaultUri = customization.getDefaultSourceUri(sourceId);
        // Unlike the other builders, this config is built without checking a configured data type,
        // so the config, tracker and sync source are always attached when the auth-type check
        // passes.
        SourceConfig sc = new SyncMLSourceConfig("cardcontact",
                "text/json", defaultUri);
        sc.setEncoding("none");
        sc.setSyncMode(customization.getDefaultSourceSyncMode(sourceId, deviceInfo.getDeviceRole()));
        SyncMLAnchor anchor = new SyncMLAnchor();
        sc.setSyncAnchor(anchor);
        sc.setContext(context);
        if (sc != null) {
        	ContactAppSyncSourceConfig asc = new ContactAppSyncSourceConfig(context, appSyncSource, customization,
                    configuration);
            // Loading happens before sc is handed to the sync source below, so whatever load
            // applies to sc is already in place when CardContactSyncSource is constructed.
            asc.load(sc);
            appSyncSource.setConfig(asc);

            CardVersionCacheTracker tracker = new CardVersionCacheTracker(context);
            CardContactSyncSource src = new CardContactSyncSource(sc, tracker,
                    context, configuration, appSyncSource);
            appSyncSource.setSyncSource(src);

            // The config is written only when loading or setup marked it dirty, so an unchanged
            // stored configuration is not rewritten on every setup.
            if (asc.isDirty()) {
                asc.saveAll();
            }
        } else {
            Log.error(TAG_LOG, "The contact sync source does not support the type: "
                    + customization.getContactType());
            Log.error(TAG_LOG, "Contact source will be disabled as not working");
        }
        return appSyncSource;
    }

    //cloudContact
    private AppSyncSource setupCloudContactsSource(AndroidConfiguration configuration) {
        // Has no precondition and no type check. It always builds a "cloudcontact" JSON source
        // under its own provider authority, using the URI defined in ContactsInfo.
        final int sourceId = 5;
        String name = localization.getLanguage("type_cloudcontacts");
        AndroidAppSyncSource appSyncSource = new AndroidAppSyncSource(name);
        appSyncSource.setId(sourceId);
        appSyncSource.setAuthority("com.zalrelor.android.sync.provider.cloudcontacts");
        appSyncSource.setProviderUri(ContactsInfo.CLOUD_CONTACTS_URI);
        int pos = getSourcePosition(sourceId);
        appSyncSource.setUiSourceIndex(pos);
        appSyncSource.setHasSetting(0,customization.isSyncDirectionVisible(),customization.getDefaultSourceSyncModes(sourceId,  deviceInfo.getDeviceRole()));
        appSyncSource.setBandwidthSaverUse(customization.useBandwidthSaverContacts());

        String defaultUri = customization.getDefaultSourceUri(sourceId);
        SourceConfig sc = new SyncMLSourceConfig("cloudcontact",
                "text/json", defaultUri);
        sc.setEncoding("none");
        sc.setSyncMode(customization.getDefaultSourceSyncMode(sourceId, deviceInfo.getDeviceRole()));
        SyncMLAnchor anchor = new SyncMLAnchor();
        sc.setSyncAnchor(anchor);
        sc.setContext(context);
        // The config is loaded before the sync source is built, and CloudContactVCacheTracker is
        // the change tracker passed to CloudContactSyncSource.
        if (sc != null) {
        	ContactAppSyncSourceConfig asc = new ContactAppSyncSourceConfig(context, appSyncSource, customization,
                    configuration);
            asc.load(sc);
            appSyncSource.setConfig(asc);

            CloudContactVCacheTracker cloudVersion = new CloudContactVCacheTracker(context);
            CloudContactSyncSource src = new CloudContactSyncSource(sc, cloudVersion,
                    context, configuration, appSyncSource);
            appSyncSource.setSyncSource(src);

            if (asc.isDirty()) {
                asc.saveAll();
            }
        } else {
            Log.error(TAG_LOG, "The cloudContact sync source does not support the type: "
                    + customization.getContactType());
            Log.error(TAG_LOG, "cloudContact source will be disabled as not working");
        }
        return appSyncSource;
    }
   
    //bookmark
    private AppSyncSource setupBookmarkSource(AndroidConfiguration configuration) throws Exception {
        //check the bookmark provider
        if (!apkinfo.isInstalledAppPackage("com.android.browser")) {
            return null;
        }
        
        if(android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.ECLAIR_MR1){
            return null;
        }
        

        final int sourceId = 12;
        String name = localization.getLanguage("type_bookmark");
        AndroidAppSyncSource appSyncSource = new AndroidAppSyncSource(name);
        appSyncSource.setId(sourceId);
        appSyncSource.setProviderUri(BookmarkManager.Bookmarks.CONTENT_URI);
        int pos = getSourcePosition(sourceId);
        appSyncSource.setUiSourceIndex(pos);
        appSyncSource.setHasSetting(0,customization.isSyncDirectionVisible(),customization.getDefaultSourceSyncModes(sourceId,  deviceInfo.getDeviceRole()));
        appSyncSource.setBandwidthSaverUse(customization.useBandwidthSaverContacts());

        // The same BookmarkManager instance is passed both to the version tracker and to the sync
        // source, so both work through one manager.
        BookmarkManager bm = new  BookmarkManager(context);

        // Staying null here is the signal that sends the code to the error branch below.
        SourceConfig sc = null;
        if ("text/bookmark-xml".equals(customization.getBookmarkType())) {
            String defaultUri = customization.getDefaultSourceUri(sourceId);
            sc = new SourceConfig("bookmark",
                    "text/bookmark-xml", defaultUri);
            sc.setEncoding("none");
            sc.setSyncMode(customization.getDefaultSourceSyncMode(sourceId,  deviceInfo.getDeviceRole()));
            SyncMLAnchor anchor = new SyncMLAnchor();
            sc.setSyncAnchor(anchor);
            sc.setContext(context);
        }
        if (sc != null) {
            ContactAppSyncSourceConfig asc = new ContactAppSyncSourceConfig(context, appSyncSource,
                    customization, configuration);
            asc.load(sc);
            appSyncSource.setConfig(asc);

            BookmarkVersionCacheTracker bt = new BookmarkVersionCacheTracker(context,bm);
            BookmarkSyncSource src = new BookmarkSyncSource(sc, bt, context, configuration,appSyncSource,bm);

            
            appSyncSource.setSyncSource(src);

            if (asc.isDirty()) {
                asc.saveAll();
            }
        } else {
            Log.error(TAG_LOG, "The bookmark sync source does not support the type: "
                    + customization.getBookmarkType());
            Log.error(TAG_LOG, "bookmark source will be disabled as not working");
        }

        return appSyncSource;
    }
  
    //sms
    private AppSyncSource setupSmsSource(AndroidConfiguration configuration) throws Exception {

        int sourceId = 32;
        String name = localization.getLanguage("type_sms");
        AndroidAppSyncSource appSyncSource = new AndroidAppSyncSource(name);
        appSyncSource.setId(sourceId);
        appSyncSource.setAuthority("sms");
        appSyncSource.setProviderUri(Uri.parse("content://"+"sms"));
        appSyncSource.setBandwidthSaverUse(customization.useBandwidthSaverSms());
        SourceConfig sc = null;
        // A config is built only when the customization's SMS type is exactly "text/sms-xml". Any
        // other value, including null, leaves sc null, and the source is returned without a config
        // or sync source.
        if ("text/sms-xml".equals(customization.getSmsType())) {
            String defaultUri = customization.getDefaultSourceUri(sourceId);
            sc = new SourceConfig("sms", "text/sms-xml", defaultUri);
            sc.setEncoding("none");
            sc.setSyncMode(customization.getDefaultSourceSyncMode(sourceId,  deviceInfo.getDeviceRole()));
            SyncMLAnchor anchor = new SyncMLAnchor();
            sc.setSyncAnchor(anchor);
            sc.setContext(context);

        }
        if (sc != null) {
            AppSyncSourceConfig asc = new AppSyncSourceConfig(context, appSyncSource, customization,
                    configuration);
            asc.load(sc);
            appSyncSource.setConfig(asc);

            // The second constructor argument is null. SmsChangersTracker then becomes the tracker
            // of the SmsSyncSource built on the next line.
            SmsChangersTracker bt = new SmsChangersTracker(context,null);
            SmsSyncSource src = new SmsSyncSource(sc, bt, context, configuration,appSyncSource);
            appSyncSource.setSyncSource(src);

            if (asc.isDirty()) {
                asc.saveAll();
            }
        } else {
            Log.error(TAG_LOG, "The sms sync source does not support the type: "
                    + customization.getSmsType());
            Log.error(TAG_LOG, "sms source will be disabled as not working");
        }
        return appSyncSource;
    }
    //crecord
    private AppSyncSource setupCrecordSource(AndroidConfiguration configuration) throws Exception {

        int sourceId = 64;
        String name = localization.getLanguage("type_crecord");
        AndroidAppSyncSource appSyncSource = new AndroidAppSyncSource(name);
        appSyncSource.setId(sourceId);
        appSyncSource.setAuthority("call_log");
        appSyncSource.setProviderUri(android.provider.CallLog.Calls.CONTENT_URI);
        appSyncSource.setBandwidthSaverUse(customization.useBandwidthSaverCrecord());
        SourceConfig sc = null;
        if ("text/crecord-xml".equals(customization.getCrecordType())) {
            String defaultUri = customization.getDefaultSourceUri(sourceId);
            sc = new SourceConfig("crecord", "text/crecord-xml", defaultUri);
            sc.setEncoding("none");
            sc.setSyncMode(customization.getDefaultSourceSyncMode(sourceId,  deviceInfo.getDeviceRole()));
            SyncMLAnchor anchor = new SyncMLAnchor();
            sc.setSyncAnchor(anchor);
            sc.setContext(context);

        }
        if (sc != null) {
            AppSyncSourceConfig asc = new AppSyncSourceConfig(context, appSyncSource, customization,
                    configuration);
            asc.load(sc);
            appSyncSource.setConfig(asc);

            // As in the SMS builder, the tracker is built with a null second argument and handed
            // straight to the sync source.
            CrecordChangersTracker bt = new CrecordChangersTracker(context,null);
            CrecordSyncSource src = new CrecordSyncSource(sc, bt, context, configuration,appSyncSource);
            appSyncSource.setSyncSource(src);

            if (asc.isDirty()) {
                asc.saveAll();
            }
        } else {
            Log.error(TAG_LOG, "The crecord sync source does not support the type: "
                    + customization.getCrecordType());
            Log.error(TAG_LOG, "crecord source will be disabled as not working");
        }
        return appSyncSource;
    }

    //contact group
    protected AppSyncSource setupContactGroupSource(AndroidConfiguration configuration) throws Exception {

        final int sourceId = 8;
        String name = localization.getLanguage("type_contactgroup");
        AndroidAppSyncSource appSyncSource = new AndroidAppSyncSource(name);
        appSyncSource.setId(sourceId);
        appSyncSource.setAuthority("com.android.contacts");
        appSyncSource.setProviderUri(ContactsContract.Groups.CONTENT_URI);
        int pos = getSourcePosition(sourceId);
        appSyncSource.setUiSourceIndex(pos);
        appSyncSource.setHasSetting(0,customization.isSyncDirectionVisible(),customization.getDefaultSourceSyncModes(sourceId,  deviceInfo.getDeviceRole()));
        appSyncSource.setBandwidthSaverUse(customization.useBandwidthSaverContacts());

        ContactGroupManager cm = new ContactGroupManager(context);

        SourceConfig sc = null;
        if ("text/x-vcard".equals(customization.getContactType())) {
            String defaultUri = customization.getDefaultSourceUri(sourceId);
            // createDataStore reads the supported properties from cm now, so the DataStore
            // reflects the group manager at setup time.
            DataStore ds = createDataStore("cgroup", "text/x-vcard", "2.1", cm);
            sc = new SyncMLSourceConfig("cgroup", "text/x-vcard", defaultUri, ds);
            sc.setEncoding("none");
            sc.setSyncMode(customization.getDefaultSourceSyncMode(sourceId,  deviceInfo.getDeviceRole()));
            SyncMLAnchor anchor = new SyncMLAnchor();
            sc.setSyncAnchor(anchor);
            sc.setContext(context);
        }
        if (sc != null) {
           
            ContactAppSyncSourceConfig asc = new ContactAppSyncSourceConfig(context, appSyncSource,
                    customization, configuration);
            asc.load(sc);
            appSyncSource.setConfig(asc);

           
            GroupVersionCacheTracker tracker = new GroupVersionCacheTracker(context);
           ContactGroupSyncSource src = new ContactGroupSyncSource(sc, tracker,
                    context, configuration, appSyncSource);
           
           
            appSyncSource.setSyncSource(src);

            if (asc.isDirty()) {
                asc.saveAll();
            }
        } else {
            Log.error(TAG_LOG, "The contact sync source does not support the type: "
                    + customization.getContactType());
            Log.error(TAG_LOG, "Contact source will be disabled as not working");
        }

        return appSyncSource;
    }
    /**
     * Uses a ContactAppSyncSource with sync method 1 over the Contacts content URI. It builds a
     * config only for the "text/x-vcard" contact type, and that SyncMLSourceConfig gets a null
     * DataStore rather than one from createDataStore.
     */
    protected AppSyncSource setupContactsSource(AndroidConfiguration configuration) throws Exception {

        final int sourceId = 1;
        String name = localization.getLanguage("type_contacts");
        ContactAppSyncSource appSyncSource = new ContactAppSyncSource(context, name);
        appSyncSource.setId(sourceId);
        appSyncSource.setSyncMethod(1);
        appSyncSource.setAuthority("com.android.contacts");
        appSyncSource.setProviderUri(ContactsContract.Contacts.CONTENT_URI);
        int pos = getSourcePosition(sourceId);
        appSyncSource.setUiSourceIndex(pos);
        appSyncSource.setHasSetting(0,customization.isSyncDirectionVisible(),customization.getDefaultSourceSyncModes(sourceId,  deviceInfo.getDeviceRole()));
        appSyncSource.setBandwidthSaverUse(customization.useBandwidthSaverContacts());

        SourceConfig sc = null;
        if ("text/x-vcard".equals(customization.getContactType())) {
            String defaultUri = customization.getDefaultSourceUri(sourceId);
            // The fourth argument is null here, whereas the contact group and calendar builders
            // pass a DataStore built from their data manager.
            sc = new SyncMLSourceConfig("contacts", "text/x-vcard", defaultUri, null);
            sc.setEncoding("none");
            sc.setSyncMode(customization.getDefaultSourceSyncMode(sourceId, deviceInfo.getDeviceRole()));
            SyncMLAnchor anchor = new SyncMLAnchor();
            sc.setSyncAnchor(anchor);
            sc.setContext(context);
        }
        if (sc != null) {
            ContactAppSyncSourceConfig asc = new ContactAppSyncSourceConfig(context, appSyncSource,
                    customization, configuration);
            asc.load(sc);
            appSyncSource.setConfig(asc);

            ChangesTracker tracker = new VersionCacheTracker(context);
            ContactSyncSource src = new ContactSyncSource(sc, tracker,
                    context, configuration, appSyncSource);
            appSyncSource.setSyncSource(src);

            if (asc.isDirty()) {
                asc.saveAll();
            }

            // The external app manager is attached only in the branch where the sync source was
            // configured. With an unsupported contact type, the returned source has neither.
            ContactExternalAppManager appManager =
                new ContactExternalAppManager(context, appSyncSource);
            appSyncSource.setAppManager(appManager);
        } else {
            Log.error(TAG_LOG, "The contact sync source does not support the type: "
                    + customization.getContactType());
            Log.error(TAG_LOG, "Contact source will be disabled as not working");
        }

        return appSyncSource;
    }

    /**
     * Sets up the notes source
     */
    protected AppSyncSource setupNotesSource(AndroidConfiguration configuration) throws Exception {
        //check the notes provider
        if (!DbUtil.isInstalledPackage(context,NOTEPACKAGE)) {
            return null;
        }
        
        final int sourceId = 10;
        String name = localization.getLanguage("type_notes");
        AndroidAppSyncSource appSyncSource = new AndroidAppSyncSource(name);
        appSyncSource.setId(sourceId);
        appSyncSource.setAuthority("note");
        appSyncSource.setProviderUri(NoteManager.Notes.CONTENT_URI);
        
        appSyncSource.setBandwidthSaverUse(customization.useBandwidthSaverNote());

        SourceConfig sc = null;
        if ("text/note-xml".equals(customization.getNoteType())) {
            String defaultUri = customization.getDefaultSourceUri(sourceId);
            sc = new SourceConfig("note", "text/note-xml", defaultUri);
            sc.setEncoding("none");
            sc.setSyncMode(customization.getDefaultSourceSyncMode(sourceId,  deviceInfo.getDeviceRole()));
            SyncMLAnchor anchor = new SyncMLAnchor();
            sc.setSyncAnchor(anchor);
            sc.setContext(context);
        }
        if (sc != null) {
            AppSyncSourceConfig asc = new AppSyncSourceConfig(context, appSyncSource, customization,
                    configuration);
            asc.load(sc);
            appSyncSource.setConfig(asc);

            // One NoteManager and one NoteGroupManager are each shared by their version tracker
            // and by NoteSyncSource. The combined tracker wraps the note and group trackers, so
            // the sync source sees changes to both through a single tracker.
            NoteManager note = new NoteManager(context);
            NoteGroupManager noteGroup = new NoteGroupManager(context);
            NoteVersionCacheTracker nt = new NoteVersionCacheTracker(context, note);
            NoteGroupVersionCacheTracker gt = new NoteGroupVersionCacheTracker(context, noteGroup);
            
            NotesAndGroupsVersionCacheTracker tracker = new NotesAndGroupsVersionCacheTracker(context, nt, gt);
            NoteSyncSource src = new NoteSyncSource(sc, tracker, context, configuration, appSyncSource,  note, noteGroup);

            appSyncSource.setSyncSource(src);

            if (asc.isDirty()) {
                asc.saveAll();
            }
        } else {
            Log.error(TAG_LOG, "The note sync source does not support the type: "
                    + customization.getNoteType());
            Log.error(TAG_LOG, "note source will be disabled as not working");
        }
        return appSyncSource;
    }
    

    /**
     * Builds the calendar source with no type check. It uses the calendar type from the
     * customization, a DataStore at version "1.0" built from CalendarManager, and the authority
     * and Events URI that CalendarManager reports.
     */
    protected AppSyncSource setupEventsSource(AndroidConfiguration configuration) throws Exception {

        final int sourceId = 2;
        String name = localization.getLanguage("type_calendar");
        CalendarAppSyncSource appSyncSource = new CalendarAppSyncSource(context, name);
        appSyncSource.setId(sourceId);
        appSyncSource.setSyncMethod(1);
        appSyncSource.setAuthority(CalendarManager.getCalendarAuthority());
        appSyncSource.setProviderUri(CalendarManager.Events.CONTENT_URI);
        int pos = getSourcePosition(sourceId);
        appSyncSource.setUiSourceIndex(pos);
        appSyncSource.setHasSetting(0,customization.isSyncDirectionVisible(),customization.getDefaultSourceSyncModes(sourceId,  deviceInfo.getDeviceRole()));

        CalendarManager dm = new CalendarManager(context);

        String defaultUri = customization.getDefaultSourceUri(sourceId);
        DataStore ds = createDataStore("calendar", customization.getCalendarType(), "1.0", dm);
        SourceConfig sc =
            new SyncMLSourceConfig("calendar", customization.getCalendarType(), defaultUri, ds);
        sc.setEncoding("none");
        sc.setSyncMode(customization.getDefaultSourceSyncMode(sourceId,  deviceInfo.getDeviceRole()));
        SyncMLAnchor anchor = new SyncMLAnchor();
        sc.setSyncAnchor(anchor);
        sc.setContext(context);

        AppSyncSourceConfig asc = new AppSyncSourceConfig(context, appSyncSource, customization,
                configuration);
        asc.load(sc);
        appSyncSource.setConfig(asc);
        // The bandwidth-saver flag is set after the config is loaded and attached, unlike the
        // other builders, which set it before building the config.
        appSyncSource.setBandwidthSaverUse(customization.useBandwidthSaverEvents());
        // Pick the change tracker depending on the calendar app, SDK level and model
        CalendarChangesTracker tracker;
        // Uses CalendarChangesTracker when the named calendar package is installed and the SDK is
        // above ICE_CREAM_SANDWICH_MR1 (API 15), or when the device model string contains any of
        // the three listed substrings. Otherwise it uses the MD5 variant. For example, SDK 15 with
        // that package and a non-matching model gets CalendarChangesTrackerMD5.
        if((apkinfo.isInstalledAppPackage("com.zenlalio.android.calendar") && android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) ||
        		android.os.Build.MODEL.contains("8720") ||android.os.Build.MODEL.contains("8195") || android.os.Build.MODEL.contains("8085")){
        	tracker = new CalendarChangesTracker(context);
        }else{
        	tracker = new CalendarChangesTrackerMD5(context);
        }
        
        CalendarSyncSource src = new CalendarSyncSource(sc, tracker, context, configuration,
                appSyncSource, dm);
        appSyncSource.setSyncSource(src);

        if (asc.isDirty()) {
            asc.saveAll();
        }

        // Attached after the sync source and the config save, so the app manager is built over a
        // fully configured source.
        CalendarExternalAppManager appManager =
            new CalendarExternalAppManager(context, appSyncSource);
        appSyncSource.setAppManager(appManager);

        return appSyncSource;
    }

   
    /**
     * Has no authority or provider URI. The config's URI is the fixed string "photo" rather than
     * the customization's default for id 16, and it is built only when the picture type is
     * "text/photo-xml".
     */
    protected AppSyncSource setupPictureSource(AndroidConfiguration configuration) throws Exception {
        final int sourceId = 16;
        String name = localization.getLanguage("type_picture");
        AndroidAppSyncSource appSyncSource = new AndroidAppSyncSource(name);
        appSyncSource.setId(sourceId);
        appSyncSource.setBandwidthSaverUse(customization.useBandwidthSaverPicture());

        SourceConfig sc = null;
        if ("text/photo-xml".equals(customization.getPictureType())) {
            String defaultUri = "photo";
            sc = new SourceConfig("photo", "text/photo-xml", defaultUri);
            sc.setEncoding("none");
            sc.setContext(context);
            sc.setSyncMode(customization.getDefaultSourceSyncMode(sourceId, deviceInfo.getDeviceRole()));
            SyncMLAnchor anchor = new SyncMLAnchor();
            sc.setSyncAnchor(anchor);
        }

        if (sc != null) {
            PhotoAppSyncSourceConfig asc = new PhotoAppSyncSourceConfig(context, appSyncSource,
                    customization, configuration);
            asc.load(sc);
            appSyncSource.setConfig(asc);

            // PhotoManager is created separately from the tracker and passed only to the sync
            // source. The tracker is built from the context alone.
            PictureTracker pt = new PictureTracker(context);
            PhotoManager pm = new PhotoManager(context);
            PictureSyncSource src = new PictureSyncSource(sc, pt, context, configuration,
                    appSyncSource, pm);
            appSyncSource.setSyncSource(src);

            if (asc.isDirty()) {
                asc.saveAll();
            }
        } else {
            Log.error(TAG_LOG, "The photo sync source does not support the type: "
                    + customization.getPictureType());
            Log.error(TAG_LOG, "photo source will be disabled as not working");
        }

        return appSyncSource;
    }

          /**
           * Built only when the picture type is "text/photo-xml", yet the config it creates
           * declares the "text/cooltvphoto-xml" type with the fixed URI "cooltvphoto". Its display
           * name comes from the "cooltvphoto" localization key.
           */
          protected AppSyncSource setupTvPhotoSource(AndroidConfiguration configuration) throws Exception {
        final int sourceId = 67;
        String name = localization.getLanguage("cooltvphoto");
        AndroidAppSyncSource appSyncSource = new AndroidAppSyncSource(name);
        appSyncSource.setId(sourceId);
        appSyncSource.setBandwidthSaverUse(customization.useBandwidthSaverPicture());

        SourceConfig sc = null;
        if ("text/photo-xml".equals(customization.getPictureType())) {
            String defaultUri = "cooltvphoto";
            sc = new SourceConfig("cooltvphoto", "text/cooltvphoto-xml", defaultUri);
            sc.setEncoding("none");
            sc.setContext(context);
            sc.setSyncMode(customization.getDefaultSourceSyncMode(sourceId, deviceInfo.getDeviceRole()));
            SyncMLAnchor anchor = new SyncMLAnchor();
            sc.setSyncAnchor(anchor);
        }

        if (sc != null) {

            AppSyncSourceConfig asc = new AppSyncSourceConfig(context, appSyncSource,
                    customization, configuration);
            asc.load(sc);
            appSyncSource.setConfig(asc);

            TvPhotoTracker pt = new TvPhotoTracker(context);
            // TvPhotoSyncSource takes the app source before the configuration, the reverse of the
            // argument order used by the other sync sources here.
            TvPhotoSyncSource src = new TvPhotoSyncSource(sc, pt, context,
                    appSyncSource,configuration);
            appSyncSource.setSyncSource(src);

            if (asc.isDirty()) {
                asc.saveAll();
            }
        } else {
            Log.error(TAG_LOG, "The photo sync source does not support the type: "
                    + customization.getPictureType());
            Log.error(TAG_LOG, "photo source will be disabled as not working");
        }

        return appSyncSource;
    }

    private AppSyncSource setupConfigSource(AndroidConfiguration configuration) throws Exception {
        int sourceId = 65;
        String name = "config";
        AndroidAppSyncSource configSource = new AndroidAppSyncSource(name);
        configSource.setId(sourceId);
        configSource.setEnabledLabel(null);
        configSource.setDisabledLabel(null);
        configSource.setIconName(null);
        configSource.setDisabledIconName(null);
        configSource.setUiSourceIndex(0);
        configSource.setIsRefreshSupported(false);
        configSource.setIsVisible(false);
        configSource.setSyncMethod(0);

        SourceConfig sc =
            new SourceConfig("config", "application/*", customization.getDefaultSourceUri(sourceId));
        sc.setEncoding("none");
        sc.setSyncMode(customization.getDefaultSourceSyncMode(sourceId, deviceInfo.getDeviceRole()));

        SyncMLAnchor anchor = new SyncMLAnchor();
        sc.setSyncAnchor(anchor);
        sc.setContext(context);

        AppSyncSourceConfig asc = new AppSyncSourceConfig(context, configSource, customization,
                configuration);
        asc.load(sc);
        configSource.setConfig(asc);

        CacheTracker tracker = new CacheTracker();

        SyncSource syncSource = new ConfigSyncSource(sc, tracker);
        configSource.setSyncSource(syncSource);

        if (asc.isDirty()) {
            asc.saveAll();
        }

        return configSource;
    }

    /**
     * Builds the SyncML DataStore that describes a local store. It uses the given name as its
     * source reference, the same content type and version for preferred receive and transmit, and
     * lists two-way, slow and server-alerted as supported sync types.
     */
    private DataStore createDataStore(String name, String type, String version,
            AbstractDataManager dm) {
        DataStore ds = new DataStore();

        SourceRef sr = new SourceRef();
        sr.setValue(name);
        ds.setSourceRef(sr);

        CTInfo rxPref = new CTInfo();
        rxPref.setCTType(type);
        rxPref.setVerCT(version);
        ds.setRxPref(rxPref);

        CTInfo txPref = new CTInfo();
        txPref.setCTType(type);
        txPref.setVerCT(version);
        ds.setTxPref(txPref);

        SyncCap syncCap = new SyncCap();
        Vector types = new Vector();
        types.addElement(SyncType.TWO_WAY);
        types.addElement(SyncType.SLOW);
        types.addElement(SyncType.SERVER_ALERTED);
        syncCap.setSyncType(types);
        ds.setSyncCap(syncCap);

        // Fixed maximum GUID size set on every DataStore this method builds.
        ds.setMaxGUIDSize(2L);

        // Get the properties from the data manager
        Vector properties = dm.getSupportedProperties();

        if(properties != null) {
            Vector ctCaps = new Vector();

            CTCap ctCap = new CTCap();
            ctCap.setCTInfo(new CTInfo(type, version));
            ctCap.setProperties(properties);

            ctCaps.add(ctCap);

            ds.setCTCaps(ctCaps);
        }

        return ds;
    }
}
