/*
 * Builds and caches the per-data-type sync sources for the device, such as contacts, groups,
 * calendar, notes, SMS, call records, bookmarks, media and configuration. setupSource maps a
 * numeric source id to one private or protected setup method, and each of those follows the same
 * sequence: create the AppSyncSource, set its id, authority and provider URI, build a SourceConfig
 * whose sync mode comes from the customization and the device role, wrap it in an app-level
 * config, then attach a change tracker and a protocol sync source that carries a fresh
 * SyncResultEvent. All setup methods share the context, deviceInfo and customization fields fixed
 * when the singleton is built. Some setups return null, or return a source with no config or sync
 * source attached, when a required package, platform level or content type is missing, so callers
 * must check what they get back.
 */
package com.gallavio.sync.source.app;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;

import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.common.utils.ApkInfoUtil;
import com.zalrelor.android.cooltv.sync.TvPhotoSyncSource;
import com.zalrelor.android.cooltv.sync.TvPhotoTracker;
import com.zalrelor.android.dao.configration.AndroidConfiguration;
import com.zalrelor.android.dao.configration.AndroidCustomization;
import com.zalrelor.android.dao.configration.ContactAppSyncSourceConfig;
import com.zalrelor.android.dao.configration.Customization;
import com.zalrelor.android.dao.configration.DbUtil;
import com.zalrelor.android.dao.configration.DeviceInfo;
import com.zalrelor.android.dao.configration.DeviceInfoInterface;
import com.gallavio.sync.AbstractDataManager;
import com.gallavio.sync.SourceConfig;
import com.gallavio.sync.AbstractTracker;
import com.gallavio.sync.SyncResultEvent;
import com.gallavio.sync.SyncSource;
import com.gallavio.sync.source.config.ConfigSyncSource;
import com.gallavio.sync.source.media.audio.AudioAppSyncSourceConfig;
import com.gallavio.sync.source.media.audio.AudioManager;
import com.gallavio.sync.source.media.audio.AudioSyncSource;
import com.gallavio.sync.source.media.audio.AudioTracker;
import com.gallavio.sync.source.media.pictrue.PhotoAppSyncSourceConfig;
import com.gallavio.sync.source.media.pictrue.PhotoManager;
import com.gallavio.sync.source.media.pictrue.PictureSyncSource;
import com.gallavio.sync.source.media.pictrue.PictureTracker;
import com.gallavio.sync.source.pim.bookmark.BookmarkManager;
import com.gallavio.sync.source.pim.bookmark.BookmarkSyncSource;
import com.gallavio.sync.source.pim.bookmark.BookmarkVersionCacheTracker;
import com.gallavio.sync.source.pim.calendar.CalendarAppSyncSource;
import com.gallavio.sync.source.pim.calendar.CalendarChangesTracker;
import com.gallavio.sync.source.pim.calendar.CalendarChangesTrackerMD5;
import com.gallavio.sync.source.pim.calendar.CalendarManager;
import com.gallavio.sync.source.pim.calendar.CalendarSyncSource;
import com.gallavio.sync.source.pim.cardcontact.CardContactSyncSource;
import com.gallavio.sync.source.pim.cardcontact.CardVersionCacheTracker;
import com.gallavio.sync.source.pim.cgroup.ContactGroupManager;
import com.gallavio.sync.source.pim.cgroup.ContactGroupSyncSource;
import com.gallavio.sync.source.pim.cgroup.GroupVersionCacheTracker;
import com.gallavio.sync.source.pim.cloudcontact.CloudContactSyncSource;
import com.gallavio.sync.source.pim.cloudcontact.CloudContactVCacheTracker;
import com.gallavio.sync.source.pim.contact.ContactAppSyncSource;
import com.gallavio.sync.source.pim.contact.ContactSyncSource;
import com.gallavio.sync.source.pim.contact.VersionCacheTracker;
import com.gallavio.sync.source.pim.crecord.CrecordChangersTracker;
import com.gallavio.sync.source.pim.crecord.CrecordSyncSource;
import com.gallavio.sync.source.pim.note.NoteGroupManager;
import com.gallavio.sync.source.pim.note.NoteGroupVersionCacheTracker;
import com.gallavio.sync.source.pim.note.NoteManager;
import com.gallavio.sync.source.pim.note.NoteSyncSource;
import com.gallavio.sync.source.pim.note.NoteVersionCacheTracker;
import com.gallavio.sync.source.pim.note.NotesAndGroupsVersionCacheTracker;
import com.gallavio.sync.source.pim.notec.NoteGroupManagerC;
import com.gallavio.sync.source.pim.notec.NoteGroupVersionCacheTrackerC;
import com.gallavio.sync.source.pim.notec.NoteManagerC;
import com.gallavio.sync.source.pim.notec.NoteSyncSourceC;
import com.gallavio.sync.source.pim.notec.NoteVersionCacheTrackerC;
import com.gallavio.sync.source.pim.notec.NotesAndGroupsVersionCacheTrackerC;
import com.gallavio.sync.source.pim.sharecgroup.ShareContactGroupManager;
import com.gallavio.sync.source.pim.sharecgroup.ShareContactGroupSyncSource;
import com.gallavio.sync.source.pim.sharecgroup.ShareGroupVersionCacheTracker;
import com.gallavio.sync.source.pim.sharecontact.ShareContactAppSyncSource;
import com.gallavio.sync.source.pim.sharecontact.ShareContactAppSyncSourceConfig;
import com.gallavio.sync.source.pim.sharecontact.ShareContactSyncSource;
import com.gallavio.sync.source.pim.sharecontact.ShareVersionCacheTracker;
import com.gallavio.sync.source.pim.sms.SmsChangersTracker;
import com.gallavio.sync.source.pim.sms.SmsSyncSource;
import com.gallavio.syncml.protocol.CTCap;
import com.gallavio.syncml.protocol.CTInfo;
import com.gallavio.syncml.protocol.DataStore;
import com.gallavio.syncml.protocol.SourceRef;
import com.gallavio.syncml.protocol.SyncCap;
import com.gallavio.syncml.protocol.SyncType;
import com.gallavio.syncml.spds.SyncMLAnchor;
import com.gallavio.syncml.spds.SyncMLSourceConfig;

import java.util.Vector;

/**
 * An AppSyncSourceManager implementation for android devices.
 *
 */
public class AndroidAppSyncSourceManager extends AppSyncSourceManager {

	/**
	 * Package name that both note setups check with DbUtil.isInstalledPackage before building
	 * anything; if it is absent they return null.
	 */
	public static final String NOTEPACKAGE = "com.zenlalio.android.memo";
    private static final String TAG_LOG = "AndroidAppSyncSourceManager";
    /**
     * Lazily created singleton; getInstance fills it and dispose clears it.
     */
    private static AndroidAppSyncSourceManager instance = null;
     
    /**
     * Clears the singleton so the next getInstance call builds a new manager with whatever context
     * it is then given.
     */
    public static void dispose() {
		instance = null;
	}
    
    /**
     * Supplies the device role, which every setup method passes with its source id to
     * customization.getDefaultSourceSyncMode to pick the initial sync mode.
     */
    private DeviceInfoInterface deviceInfo;

    /**
     * The current context
     */
    private Context context;

    /**
     * Configuration customization rules for Android-based applications.
     */
    private Customization customization;

    /**
     * Creates a new instance of AndroidAppSyncSourceManager.
     */
    private AndroidAppSyncSourceManager(Context context) {
        this.context = context;
        // Device info is built from the same context, so it reflects the context passed on first
        // creation.
        this.deviceInfo = new DeviceInfo(context);
        
        
        // The customization is a shared singleton, so content types, remote URIs and bandwidth
        // flags read by the setup methods all come from one place.
        this.customization = AndroidCustomization.getInstance();
    }

    /**
     * Only the context from the first call after creation or after dispose() is kept; later calls
     * get the cached instance and their context argument is ignored.
     */
    public static AndroidAppSyncSourceManager getInstance(Context context){
    	if(instance == null)
    		instance = new AndroidAppSyncSourceManager(context);
    	
    	return instance;
    }
    
    /**
     * Sets up the AppSyncSource with the given source id.
     *
     * @return a fully configured AppSyncSource
     * @throws IllegalArgumentException if the source id is unknown
     */
    public AppSyncSource setupSource(int sourceId, AndroidConfiguration ac) throws Exception {
        // Logged before dispatch so the id appears in the log even when the setup method below
        // throws.
        Log.info(TAG_LOG, "Setting up source: " + sourceId);

        AppSyncSource source = null;

        // Each recognised id goes to exactly one setup method; for example id 68 builds the shared
        // contact group source and id 69 the shared contacts source.
        if (sourceId == 8) {
            source = setupContactGroupSource(ac);
        }else if (sourceId == 68) {
            source = setupShareContactGroupSource(ac);
        } else if (sourceId == 1) {
            source = setupContactsSource(ac);
        } else if (sourceId == 2) {
            source = setupEventsSource(ac);
        } else if (sourceId == 10) {
            source = setupNotesSource(ac);
        }else if (sourceId == 11) {
            source = setupNotesCSource(ac);
        }
        else if (sourceId == 65) {
            source = setupConfigSource(ac);
        } else if (sourceId == 12) {
            source = setupBookmarkSource(ac);
        } else if (sourceId == 32) {
            source = setupSmsSource(ac);
        }
        else if (sourceId == 48) {
            source = setupAudioSource(ac);
        }
        else if (sourceId == 64) {
            source = setupCrecordSource(ac);
        }
        else if (sourceId == 16) {
            source = setupPictureSource(ac);
        }
        else if (sourceId == 67) {
            source = setupTvPhotoSource(ac);
        }
        else if (sourceId == 3) {
            source = setupCardContactsSource(ac);
        }
        else if (sourceId == 5) {
            source = setupCloudContactsSource(ac);
        }
        else if (sourceId == 69) {
        	source = setupShareContactsSource(ac);
        } else {
            // Any id not matched above ends here rather than returning null, so a null result
            // always comes from a setup method declining to build a source.
            throw new IllegalArgumentException("Unknown source: " + sourceId);
        }

        // May be null when the bookmark or note setup declined, because their packages or platform
        // level were missing.
        return source;
    }

    /**
     * Builds the cloud contact source with id 5; unlike the vCard contact setups, its content type
     * is fixed and does not depend on the customization.
     */
    private AppSyncSource setupCloudContactsSource(AndroidConfiguration ac) {
        SourceConfig sc = null;
        AndroidAppSyncSource source = new AndroidAppSyncSource("cloudcontact");

        source.setId(5);

        source.setBandwidthSaverUse(customization.useBandwidthSaverContacts());

        // Fixed JSON content type, so a customised contact type does not affect this source.
        String contactType = "text/json";
        String remoteUri = customization.getDefaultSourceUri(5);
        sc = new SyncMLSourceConfig("cloudcontact", contactType, remoteUri);
        sc.setEncoding("none");
        // Sync mode is looked up by source id and device role, so the same source may start in a
        // different mode on devices with different roles.
        sc.setSyncMode(customization.getDefaultSourceSyncMode(5, deviceInfo.getDeviceRole()));
        // A new empty anchor is attached here; config.load below receives this SourceConfig with
        // that anchor already set.
        sc.setSyncAnchor(new SyncMLAnchor());
        sc.setContext(context);

        if (sc != null) {

            // The app-level config is loaded from the SourceConfig before being attached, so the
            // source carries the loaded values by the time the sync source is constructed.
            ContactAppSyncSourceConfig config = new ContactAppSyncSourceConfig(context, source, customization, ac);
            config.load(sc);
            source.setConfig(config);

            CloudContactVCacheTracker appSyncSourceTracker = new CloudContactVCacheTracker(context);
            // Set the contact sync handler
            CloudContactSyncSource syncSource = new CloudContactSyncSource(sc, appSyncSourceTracker, context, ac, source);
            // Every setup gives its sync source an event named after the source, with o set to 0
            // before any sync runs.
            SyncResultEvent syncEvent = new SyncResultEvent();
            syncEvent.n = "cloudcontact";
            syncEvent.o = 0;
            syncSource.setSyncEvent(syncEvent);
            source.setSyncSource(syncSource);
            // Persists the configuration only when loading marked it dirty, so an unchanged source
            // causes no write.
            if (config.isDirty()) config.saveAll();
        }

        return source;
    }

    /**
     * Builds the bookmark source with id 12, or returns null when the browser package is missing
     * or the platform level is 7 or lower.
     */
    private AppSyncSource setupBookmarkSource(AndroidConfiguration ac)
            throws Exception {
        
		
		// Returns null early when the browser package is not installed, before any source object
		// is created.
		if(!ApkInfoUtil.isInstalledAppPackage(context, "com.android.browser")){
        	 return null;
        }
        // Only SDK_INT 8 and above gets a bookmark source; at 7 or below the method returns null
        // from the else branch.
        if (android.os.Build.VERSION.SDK_INT > 7) {
            SourceConfig sc = null;
            AndroidAppSyncSource source = new AndroidAppSyncSource("bookmark");
            source.setId(12);
            source.setBandwidthSaverUse(customization.useBandwidthSaverContacts());
            
            // One BookmarkManager is shared by the tracker and the sync source built below, so
            // both read and write bookmarks through the same instance.
            BookmarkManager bookmarkManager = new BookmarkManager(context);
            // bookmark as a datastore
            if ("text/bookmark-xml"
                    .equals(customization.getBookmarkType())) {
                // Only the bookmark XML type leads to a config; any other customised bookmark type
                // leaves sc null.
                String remoteUri = customization.getDefaultSourceUri(12);
                sc = new SourceConfig("bookmark",
                        "text/bookmark-xml", remoteUri);
                sc.setEncoding("none");
                sc.setSyncMode(customization.getDefaultSourceSyncMode(12, deviceInfo.getDeviceRole()));
                sc.setSyncAnchor(new SyncMLAnchor());
                sc.setContext(context);

            } else {
                sc = null;
            }

            // With sc null the source is still returned, but with no config and no sync source
            // attached, and the errors below are logged instead.
            if (sc != null) {

                ContactAppSyncSourceConfig config = new ContactAppSyncSourceConfig(
                        context, source, customization, ac);
                config.load(sc);
                source.setConfig(config);

                BookmarkVersionCacheTracker appSyncSourceTracker = new BookmarkVersionCacheTracker(context,
                		bookmarkManager);
                
                // Set the bookmark sync handler
                BookmarkSyncSource syncSource = new BookmarkSyncSource(sc, appSyncSourceTracker, context, ac, source,bookmarkManager);
                SyncResultEvent syncEvent = new SyncResultEvent();
                syncEvent.n = "bookmark";
                syncEvent.o = 0;
                syncSource.setSyncEvent(syncEvent);
                source.setSyncSource(syncSource);

                if (config.isDirty())
                    config.saveAll();
            } else {
                Log.error(TAG_LOG,
                        "The bookmark sync source does not support the type: "
                                + customization.getBookmarkType());
                Log
                        .error(TAG_LOG,
                                "bookmark source will be disabled as not working");
            }

            // Reached in both branches above, so callers can receive a bookmark source that has no
            // sync source set.
            return source;
        } else {
            return null;
        }
    
   
    }
    
    /**
     * Builds the SMS source with id 32, bound to the SMS content provider, when the customised SMS
     * type is the SMS XML type.
     */
    private AppSyncSource setupSmsSource(AndroidConfiguration ac)
            throws Exception {

        SourceConfig sc = null;
        AndroidAppSyncSource source = new AndroidAppSyncSource("sms");
        source.setId(32);
        // Authority and provider URI are set before the type check, so even an unconfigured SMS
        // source still names its provider.
        source.setAuthority("sms");
        source.setProviderUri(Uri.parse("content://sms"));
        source.setBandwidthSaverUse(customization.useBandwidthSaverSms());
        // sms as a datastore
        if ("text/sms-xml"
                .equals(customization.getSmsType())) {
            // Remote URI comes from the customization by source id, the same lookup used for most
            // other sources.
            String remoteUri = customization.getDefaultSourceUri(32);
            sc = new SourceConfig("sms", "text/sms-xml", remoteUri);
            sc.setEncoding("none");
            sc
                    .setSyncMode(customization.getDefaultSourceSyncMode(32, deviceInfo.getDeviceRole()));
            sc.setSyncAnchor(new SyncMLAnchor());
            sc.setContext(context);
          
        } else {
            sc = null;
        }

        if (sc != null) {

            // SMS uses the plain AppSyncSourceConfig rather than the contact-specific config
            // class.
            AppSyncSourceConfig config = new AppSyncSourceConfig(context, source, customization, ac);
            config.load(sc);
            source.setConfig(config);
            // The SMS tracker gets the context and a null second argument.
            SmsChangersTracker appSyncSourceTracker = new SmsChangersTracker(context, null);
            // Set the sms sync handler
            SmsSyncSource syncSource = new SmsSyncSource(sc, appSyncSourceTracker, context, ac , source);
            SyncResultEvent syncEvent = new SyncResultEvent();
            syncEvent.n = "sms";
            syncEvent.o = 0;
            syncSource.setSyncEvent(syncEvent);
            source.setSyncSource(syncSource);
            if (config.isDirty())
                config.saveAll();

        } else {
            Log.error(TAG_LOG,
                    "The sms sync source does not support the type: "
                            + customization.getSmsType());
            Log.error(TAG_LOG,
                    "sms source will be disabled as not working");
        }

        // As with bookmarks, an unsupported type still returns a source with no config, after the
        // errors above are logged.
        return source;
    }
    
    
    /**
     * Builds the call record source with id 64 on the call log provider; the flow mirrors the SMS
     * setup, with its own type, tracker and sync source.
     */
    private AppSyncSource setupCrecordSource(AndroidConfiguration ac)
            throws Exception {

        SourceConfig sc = null;
        AndroidAppSyncSource source = new AndroidAppSyncSource("crecord");
        source.setId(64);
        source.setAuthority("call_log");
        source.setProviderUri(Uri.parse("content://call_log/calls"));
        source.setBandwidthSaverUse(customization.useBandwidthSaverCrecord());
        // call records as a datastore
        if ("text/crecord-xml"
                .equals(customization.getCrecordType())) {
            // Remote URI for call records, looked up by id 64.
            String remoteUri = customization.getDefaultSourceUri(64);
            sc = new SourceConfig("crecord", "text/crecord-xml", remoteUri);
            sc.setEncoding("none");
            sc
                    .setSyncMode(customization.getDefaultSourceSyncMode(64, deviceInfo.getDeviceRole()));
            sc.setSyncAnchor(new SyncMLAnchor());
            sc.setContext(context);
          
        } else {
            sc = null;
        }

        if (sc != null) {

            AppSyncSourceConfig config = new AppSyncSourceConfig(context, source, customization, ac);
            config.load(sc);
            source.setConfig(config);
            // The call record tracker is built with the context and a null second argument, the
            // same pattern as the SMS tracker.
            CrecordChangersTracker appSyncSourceTracker = new CrecordChangersTracker(context, null);
            // Set the call record sync handler
            CrecordSyncSource syncSource = new CrecordSyncSource(sc, appSyncSourceTracker,
                    context, ac ,source);
            SyncResultEvent syncEvent = new SyncResultEvent();
            syncEvent.n = "crecord";
            syncEvent.o = 0;
            syncSource.setSyncEvent(syncEvent);
            source.setSyncSource(syncSource);

            if (config.isDirty())
                config.saveAll();
        } else {
            Log.error(TAG_LOG,
                    "The crecord sync source does not support the type: "
                            + customization.getCrecordType());
            Log.error(TAG_LOG,
                    "crecord source will be disabled as not working");
        }

        return source;
    }

    /**
     * Builds the contact group source with id 8 on the contacts groups URI; it is configured only
     * when the customised contact type is vCard.
     */
    protected AppSyncSource setupContactGroupSource(AndroidConfiguration ac) throws Exception {
        SourceConfig sc = null;
        AndroidAppSyncSource source = new AndroidAppSyncSource("cgroup");

        source.setId(8);
        source.setAuthority("com.android.contacts");
        source.setProviderUri(ContactsContract.Groups.CONTENT_URI);
        // Contact groups as a datastore
        if ("text/x-vcard".equals(customization.getContactType())) {
            String remoteUri = customization.getDefaultSourceUri(8);
            // Unlike the contacts source, the group config carries a DataStore built from the
            // group manager's supported properties, with content version 2.1.
            sc = new SyncMLSourceConfig("cgroup", "text/x-vcard", remoteUri, createDataStore("cgroup", "text/x-vcard", "2.1", new ContactGroupManager(context)));
            sc.setEncoding("none");
            sc.setSyncMode(customization.getDefaultSourceSyncMode(8, deviceInfo.getDeviceRole()));
            sc.setSyncAnchor(new SyncMLAnchor());
            sc.setContext(context);
        }

        if (sc != null) {

            ContactAppSyncSourceConfig config = new ContactAppSyncSourceConfig(context, source, customization, ac);
            config.load(sc);
            source.setConfig(config);

            // Group changes are tracked by a group version cache tracker, separate from the one
            // used for contacts.
            GroupVersionCacheTracker appSyncSourceTracker = new GroupVersionCacheTracker(context);
            // Set the contact group sync handler
            ContactGroupSyncSource syncSource = new ContactGroupSyncSource(sc, appSyncSourceTracker, context, ac, source);
            SyncResultEvent syncEvent = new SyncResultEvent();
            syncEvent.n = "cgroup";
            syncEvent.o = 0;
            syncSource.setSyncEvent(syncEvent);
            source.setSyncSource(syncSource);
            if (config.isDirty()) config.saveAll();
        } else {
            // Only logged when the contact type is not vCard; the returned source then has no
            // config or sync source.
            Log.error(TAG_LOG, "Contact source will be disabled as not working");
        }

        return source;
    }

    /**
     * Builds the main contacts source with id 1 on the contacts URI, using the contact-specific
     * AppSyncSource subclass and sync method 1.
     */
    protected AppSyncSource setupContactsSource(AndroidConfiguration ac) throws Exception {
        SourceConfig sc = null;
        // A ContactAppSyncSource is created here instead of the plain AndroidAppSyncSource used
        // for most other types.
        ContactAppSyncSource source = new ContactAppSyncSource(context, "contacts");

        source.setId(1);
        source.setSyncMethod(1);
        source.setAuthority("com.android.contacts");
        source.setProviderUri(ContactsContract.Contacts.CONTENT_URI);
        source.setBandwidthSaverUse(customization.useBandwidthSaverContacts());

        // Contacts as a datastore
        if ("text/x-vcard".equals(customization.getContactType())) {
            String remoteUri = customization.getDefaultSourceUri(1);
            // The contacts config is given a null DataStore, whereas the group and calendar setups
            // build one with createDataStore.
            sc = new SyncMLSourceConfig("contacts", "text/x-vcard", remoteUri, null);
            sc.setEncoding("none");
            sc.setSyncMode(customization.getDefaultSourceSyncMode(1, deviceInfo.getDeviceRole()));
            sc.setSyncAnchor(new SyncMLAnchor());
            sc.setContext(context);
        } else {
        	// An unsupported contact type is logged here and again below, where sc is still null.
        	String errorMessage = "The contact sync source does not support the type: " + customization.getContactType();
        	Log.error(TAG_LOG, errorMessage);
    	}

        if (sc != null) {
            ContactAppSyncSourceConfig config = new ContactAppSyncSourceConfig(context, source, customization, ac);
            config.load(sc);
            source.setConfig(config);

            // Contact changes are detected through a version cache tracker created per call, so
            // each setup call gets a fresh tracker.
            VersionCacheTracker appSyncSourceTracker = new VersionCacheTracker(context);
            // Set the contact sync handler
            ContactSyncSource syncSource = new ContactSyncSource(sc, appSyncSourceTracker, context, ac, source);
            SyncResultEvent syncEvent = new SyncResultEvent();
            syncEvent.n = "contacts";
            syncEvent.o = 0;
            syncSource.setSyncEvent(syncEvent);
            source.setSyncSource(syncSource);
            if (config.isDirty()) config.saveAll();
        } else {
            Log.error(TAG_LOG, "Contact source will be disabled as not working");
        }

        return source;
    }

    /**
     * Builds the shared contact group source with id 68; it follows the contact group setup but
     * uses the shared group manager, config, tracker and sync source classes.
     */
    protected AppSyncSource setupShareContactGroupSource(AndroidConfiguration ac) throws Exception {
    	SourceConfig sc = null;
    	AndroidAppSyncSource source = new AndroidAppSyncSource("sharecgroup");

    	source.setId(68);
    	source.setAuthority("com.android.contacts");
    	source.setProviderUri(ContactsContract.Groups.CONTENT_URI);
    	// Shared contact groups as a datastore
    	if ("text/x-vcard".equals(customization.getContactType())) {
    		String remoteUri = customization.getDefaultSourceUri(68);
    		// Its DataStore is derived from the shared group manager, so the advertised properties
    		// may differ from those of the ordinary group source.
    		sc = new SyncMLSourceConfig("sharecgroup", "text/x-vcard", remoteUri, createDataStore("sharecgroup", "text/x-vcard", "2.1", new ShareContactGroupManager(context)));
    		sc.setEncoding("none");
    		sc.setSyncMode(customization.getDefaultSourceSyncMode(68, deviceInfo.getDeviceRole()));
    		sc.setSyncAnchor(new SyncMLAnchor());
    		sc.setContext(context);
    	}

    	if (sc != null) {

    		// Uses the shared-contact config class, whose load reads from the same SourceConfig
    		// built above.
    		ShareContactAppSyncSourceConfig config = new ShareContactAppSyncSourceConfig(context, source, customization, ac);
    		config.load(sc);
    		source.setConfig(config);

    		ShareGroupVersionCacheTracker appSyncSourceTracker = new ShareGroupVersionCacheTracker(context);
    		// Set the shared contact group sync handler
    		ShareContactGroupSyncSource syncSource = new ShareContactGroupSyncSource(sc, appSyncSourceTracker, context, ac, source);
    		SyncResultEvent syncEvent = new SyncResultEvent();
    		syncEvent.n = "sharecgroup";
    		syncEvent.o = 0;
    		syncSource.setSyncEvent(syncEvent);
    		source.setSyncSource(syncSource);
    		if (config.isDirty()) config.saveAll();
    	} else {
    		Log.error(TAG_LOG, "Contact source will be disabled as not working");
    	}

    	return source;
    }
    /**
     * Builds the shared contacts source with id 69; it mirrors setupContactsSource, including sync
     * method 1 and a null DataStore, with shared-contact classes throughout.
     */
    protected AppSyncSource setupShareContactsSource(AndroidConfiguration ac) throws Exception {
        SourceConfig sc = null;
        ShareContactAppSyncSource source = new ShareContactAppSyncSource(context, "sharecontact");

        source.setId(69);
        source.setSyncMethod(1);
        source.setAuthority("com.android.contacts");
        source.setProviderUri(ContactsContract.Contacts.CONTENT_URI);
        source.setBandwidthSaverUse(customization.useBandwidthSaverContacts());

        // Shared contacts as a datastore
        if ("text/x-vcard".equals(customization.getContactType())) {
            String remoteUri = customization.getDefaultSourceUri(69);
            sc = new SyncMLSourceConfig("sharecontact", "text/x-vcard", remoteUri, null);
            sc.setEncoding("none");
            sc.setSyncMode(customization.getDefaultSourceSyncMode(69, deviceInfo.getDeviceRole()));
            sc.setSyncAnchor(new SyncMLAnchor());
            sc.setContext(context);
        } else {
        	String errorMessage = "The contact sync source does not support the type: " + customization.getContactType();
        	Log.error(TAG_LOG, errorMessage);
    	}

        if (sc != null) {
            ShareContactAppSyncSourceConfig config = new ShareContactAppSyncSourceConfig(context, source, customization, ac);
            config.load(sc);
            source.setConfig(config);

            // A separate shared version cache tracker keeps shared contact changes apart from the
            // main contact cache.
            ShareVersionCacheTracker appSyncSourceTracker = new ShareVersionCacheTracker(context);
            // Set the shared contact sync handler
            ShareContactSyncSource syncSource = new ShareContactSyncSource(sc, appSyncSourceTracker, context, ac, source);
            SyncResultEvent syncEvent = new SyncResultEvent();
            syncEvent.n = "sharecontact";
            syncEvent.o = 0;
            syncSource.setSyncEvent(syncEvent);
            source.setSyncSource(syncSource);
            if (config.isDirty()) config.saveAll();
        } else {
            Log.error(TAG_LOG, "Contact source will be disabled as not working");
        }

        return source;
    }

    /**
     * Builds the note source with id 10, or returns null when the note package is missing.
     */
    protected AppSyncSource setupNotesSource(AndroidConfiguration ac)
            throws Exception {

        // The package check runs first, so on devices without the note app no source object is
        // created at all.
        if(!DbUtil.isInstalledPackage(context, NOTEPACKAGE)){
        	Log.error(TAG_LOG, "not coolpad device, setupNotesSource failed");
        	 return null;
        } 

        SourceConfig sc = null;
        AndroidAppSyncSource source = new AndroidAppSyncSource("note");
        source.setId(10);
        source.setAuthority("note");
        // The provider URI comes from the note manager's constant rather than a literal string.
        source.setProviderUri(NoteManager.Notes.CONTENT_URI);
        source.setBandwidthSaverUse(customization.useBandwidthSaverNote());
        // notes as a datastore
        if ("text/note-xml"
                .equals(customization.getNoteType())) {
            // Configured only for the note XML type; any other customised note type leaves sc
            // null.
            String remoteUri = customization.getDefaultSourceUri(10);
            sc = new SourceConfig("note",
                    "text/note-xml", remoteUri);
            sc.setEncoding("none");
            sc
                    .setSyncMode(customization.getDefaultSourceSyncMode(10, deviceInfo.getDeviceRole()));
            sc.setSyncAnchor(new SyncMLAnchor());
            sc.setContext(context);
           
        } else {
            sc = null;
        }

        if (sc != null) {

            AppSyncSourceConfig config = new AppSyncSourceConfig(context, source, customization, ac);
            config.load(sc);
            source.setConfig(config);
            
            // The note manager is prepared with setMemoNoteForshare before the trackers receive
            // it, so they are built with the manager after that call.
            NoteManager noteManager = new NoteManager(context);
            noteManager.setMemoNoteForshare(context);
            NoteGroupManager noteGroupManager = new NoteGroupManager(context);
            // Notes and note groups are tracked separately, then combined into one tracker that
            // the sync source uses for both.
            NoteVersionCacheTracker noteVersionCacheTracker = new NoteVersionCacheTracker(context, noteManager);
            NoteGroupVersionCacheTracker groupVCacheTracker = new NoteGroupVersionCacheTracker(context, noteGroupManager);
            NotesAndGroupsVersionCacheTracker appSyncSourceTracker = new NotesAndGroupsVersionCacheTracker(context, noteVersionCacheTracker, groupVCacheTracker);
            
            // Set the note sync handler
            NoteSyncSource syncSource = new NoteSyncSource(sc, appSyncSourceTracker, context, ac, source, noteManager,
            		noteGroupManager);
            // The sync source receives both managers as well as the combined tracker, so notes and
            // their groups are synced by one source.
            SyncResultEvent syncEvent = new SyncResultEvent();
            syncEvent.n = "note";
            syncEvent.o = 0;
            syncSource.setSyncEvent(syncEvent);
            source.setSyncSource(syncSource);
            if (config.isDirty())
                config.saveAll();
        } else {
            Log.error(TAG_LOG,
                    "The crecord sync source does not support the type: "
                            + customization.getCrecordType());
            Log.error(TAG_LOG,
                    "crecord source will be disabled as not working");
        }

        // When the note type is unsupported, the returned source has no config or sync source.
        return source;
    
    }

    /**
     * Builds the second note source with id 11 and name notec; it checks the same note package and
     * uses the C-suffixed manager, tracker and sync source classes.
     */
    protected AppSyncSource setupNotesCSource(AndroidConfiguration ac)
    throws Exception {

// Shares the package check with setupNotesSource, so both note sources are absent together when
// the package is missing.
if(!DbUtil.isInstalledPackage(context, NOTEPACKAGE)){
	Log.error(TAG_LOG, "not coolpad device, setupNotesSource failed");
	 return null;
} 

SourceConfig sc = null;
AndroidAppSyncSource source = new AndroidAppSyncSource("notec");
source.setId(11);
source.setAuthority("notec");
// Provider URI comes from the C note manager's constant, separate from the one used by the id 10
// note source.
source.setProviderUri(NoteManagerC.NotesC.CONTENT_URI);
source.setBandwidthSaverUse(customization.useBandwidthSaverNote());
// notes as a datastore
if ("text/notec-xml"
        .equals(customization.getNoteCType())) {
    // The content type is read from getNoteCType, independently of the type checked by
    // setupNotesSource.
    String remoteUri = customization.getDefaultSourceUri(11);
    sc = new SourceConfig("notec",
            "text/notec-xml", remoteUri);
    sc.setEncoding("none");
    sc
            .setSyncMode(customization.getDefaultSourceSyncMode(11, deviceInfo.getDeviceRole()));
    sc.setSyncAnchor(new SyncMLAnchor());
    sc.setContext(context);
   
} else {
    sc = null;
}

if (sc != null) {

    AppSyncSourceConfig config = new AppSyncSourceConfig(context, source, customization, ac);
    config.load(sc);
    source.setConfig(config);
    
    // Unlike the id 10 note setup, no setMemoNoteForshare call is made on this manager before it
    // is shared.
    NoteManagerC noteManager = new NoteManagerC(context);
    NoteGroupManagerC noteGroupManager = new NoteGroupManagerC(context);
    NoteVersionCacheTrackerC noteVersionCacheTracker = new NoteVersionCacheTrackerC(context, noteManager);
    NoteGroupVersionCacheTrackerC groupVCacheTracker = new NoteGroupVersionCacheTrackerC(context, noteGroupManager);
    // Combines the note and group trackers into the single tracker passed to the sync source.
    NotesAndGroupsVersionCacheTrackerC appSyncSourceTracker = new NotesAndGroupsVersionCacheTrackerC(context, noteVersionCacheTracker, groupVCacheTracker);
    
    // Set the note sync handler
    NoteSyncSourceC syncSource = new NoteSyncSourceC(sc, appSyncSourceTracker, context, ac, source, noteManager,
    		noteGroupManager);
    SyncResultEvent syncEvent = new SyncResultEvent();
    syncEvent.n = "notec";
    syncEvent.o = 0;
    syncSource.setSyncEvent(syncEvent);
    source.setSyncSource(syncSource);
    if (config.isDirty())
        config.saveAll();
} else {
    Log.error(TAG_LOG,
            "The crecord sync source does not support the type: "
                    + customization.getCrecordType());
    Log.error(TAG_LOG,
            "crecord source will be disabled as not working");
}

// Returns a source without config when the notec type does not match.
return source;

}


    /**
     * Builds the calendar source with id 2; it always configures a SourceConfig, with no
     * content-type check, and chooses between two change trackers by device conditions.
     */
    protected AppSyncSource setupEventsSource(AndroidConfiguration ac) throws Exception {
        SourceConfig sc = null;
        CalendarAppSyncSource source = new CalendarAppSyncSource(context, "calendar");

        source.setId(2);
        source.setSyncMethod(1);
        // The authority is obtained from CalendarManager at run time instead of a fixed string.
        source.setAuthority(CalendarManager.getCalendarAuthority());
        source.setProviderUri(CalendarManager.Events.CONTENT_URI);

        // One calendar manager feeds both the DataStore's supported properties and the sync
        // source, so they work against the same instance.
        CalendarManager manager = new CalendarManager(context);
        String remoteUri = customization.getDefaultSourceUri(2);
        // The content type from the customization is used directly for both the config and the
        // DataStore, with content version 1.0.
        sc = new SyncMLSourceConfig("calendar", customization.getCalendarType(), remoteUri, createDataStore("calendar", customization.getCalendarType(), "1.0", manager));
        sc.setEncoding("none");
        sc.setSyncMode(customization.getDefaultSourceSyncMode(2, deviceInfo.getDeviceRole()));
        sc.setSyncAnchor(new SyncMLAnchor());
        sc.setContext(context);

        AppSyncSourceConfig config = new AppSyncSourceConfig(context, source, customization, ac);
        config.load(sc);
        source.setConfig(config);

        // The bandwidth flag is set after the config is loaded, unlike most other setups, which
        // set it before building the config.
        source.setBandwidthSaverUse(customization.useBandwidthSaverEvents());

        CalendarChangesTracker appSyncSourceTracker = null;
        // Java gives && higher precedence than ||, so this reads as (calendar package installed
        // and SDK_INT above 15) or model contains any of the three strings; for example a device
        // with that package on SDK 14 but a model containing 8195 still takes the first branch.
        if(ApkInfoUtil.isInstalledAppPackage(context, "com.zenlalio.android.calendar")
        		&& android.os.Build.VERSION.SDK_INT > 15
        		|| Build.MODEL.contains("8720")
        		|| Build.MODEL.contains("8195")
        		|| Build.MODEL.contains("8085")){

        	// The plain changes tracker is used when the condition holds.
        	appSyncSourceTracker = new CalendarChangesTracker(context);
        }else{
        	// Otherwise changes are tracked by the MD5-based tracker.
        	appSyncSourceTracker = new CalendarChangesTrackerMD5(context);
        }

        // Set the calendar sync handler
        CalendarSyncSource syncSource = new CalendarSyncSource(sc, appSyncSourceTracker, context, ac, source, manager);
        SyncResultEvent syncEvent = new SyncResultEvent();
        syncEvent.n = "calendar";
        syncEvent.o = 0;
        syncSource.setSyncEvent(syncEvent);
        source.setSyncSource(syncSource);
        if (config.isDirty()) config.saveAll();


        return source;
    }

    /**
     * Builds the photo source with id 16 when the customised picture type is the photo XML type;
     * it has no authority or provider URI.
     */
    protected AppSyncSource setupPictureSource(AndroidConfiguration ac)
            throws Exception {

        SourceConfig sc = null;
        AndroidAppSyncSource source = new AndroidAppSyncSource("photo");
        source.setId(16);
        source.setBandwidthSaverUse(customization.useBandwidthSaverPicture());
        // photos as a datastore
        if ("text/photo-xml"
                .equals(customization.getPictureType())) {
            // The remote URI is the literal name rather than a customization lookup, so
            // getDefaultSourceUri is not consulted for photos.
            sc = new SourceConfig("photo",
            		"text/photo-xml", "photo");
            sc.setEncoding("none");
            // Context is set before the sync mode here, unlike most setups; each setter writes a
            // separate field, so the order has no shown effect.
            sc.setContext(context);
            sc
                    .setSyncMode(customization.getDefaultSourceSyncMode(16, deviceInfo.getDeviceRole()));
            sc.setSyncAnchor(new SyncMLAnchor());
           
        }

        if (sc != null) {
        	// The event is created before the config here, but is attached only after the sync
        	// source exists.
        	SyncResultEvent syncEvent = new SyncResultEvent();
        	syncEvent.n = "photo";
        	syncEvent.o = 0;

            // A photo-specific config class loads the SourceConfig.
            PhotoAppSyncSourceConfig config = new PhotoAppSyncSourceConfig(context, source, customization, ac);
            config.load(sc);
            source.setConfig(config);
           
            PictureTracker appSyncSourceTracker = new PictureTracker(context);
            // The photo manager is passed to the sync source, while the tracker is built from the
            // context alone.
            PhotoManager photoManager = new PhotoManager(context);
            // Set the photo sync handler
            PictureSyncSource syncSource = new PictureSyncSource(sc, appSyncSourceTracker, context, ac ,source, photoManager);
            syncSource.setSyncEvent(syncEvent);
            source.setSyncSource(syncSource);
            if (config.isDirty())
                config.saveAll();
        } else {
            Log.error(TAG_LOG,
                    "The photo sync source does not support the type: "
                            + customization.getPictureType());
            Log.error(TAG_LOG,
                    "photo source will be disabled as not working");
        }

        return source;
    
    }

   
    /**
     * Builds the audio source with id 48 along the same lines as the photo source, using the audio
     * type, config, tracker and manager.
     */
    protected AppSyncSource setupAudioSource(AndroidConfiguration ac)
    throws Exception {

        SourceConfig sc = null;
        AndroidAppSyncSource source = new AndroidAppSyncSource("audio");
        source.setId(48);
        source.setBandwidthSaverUse(customization.useBandwidthSaverAudio());
        // audio as a datastore
        if ("text/audio-xml"
                .equals(customization.getAudioType())) {
            // Like photos, the remote URI is the literal source name and not a customization
            // lookup.
            sc = new SourceConfig("audio",
            		"text/audio-xml", "audio");
            sc.setEncoding("none");
            sc.setContext(context);
            sc
                    .setSyncMode(customization.getDefaultSourceSyncMode(48, deviceInfo.getDeviceRole()));
            sc.setSyncAnchor(new SyncMLAnchor());
           
        }

        if (sc != null) {
        	SyncResultEvent syncEvent = new SyncResultEvent();
        	syncEvent.n = "audio";
        	syncEvent.o = 0;

            AudioAppSyncSourceConfig config = new AudioAppSyncSourceConfig(context, source, customization, ac);
            config.load(sc);
            source.setConfig(config);
           
            AudioTracker appSyncSourceTracker = new AudioTracker(context);
            // The audio manager is handed to the sync source, while the tracker gets only the
            // context.
            AudioManager audioManager = new AudioManager(context);
            // Set the audio sync handler
            AudioSyncSource syncSource = new AudioSyncSource(sc, appSyncSourceTracker, context, ac ,source, audioManager);
            syncSource.setSyncEvent(syncEvent);
            source.setSyncSource(syncSource);
            if (config.isDirty())
                config.saveAll();
        } else {
            Log.error(TAG_LOG,
                    "The audio sync source does not support the type: "
                            + customization.getAudioType());
            Log.error(TAG_LOG,
                    "audio source will be disabled as not working");
        }

        // Without the audio XML type the source is returned with no config or sync source.
        return source;
    
    }
    
    /**
     * Builds the card contact source with id 3, with a fixed JSON type and the contacts groups URI
     * as its provider URI.
     */
    private AppSyncSource setupCardContactsSource(AndroidConfiguration ac) throws Exception {

        SourceConfig sc = null;
        AndroidAppSyncSource source = new AndroidAppSyncSource("cardcontact");
        source.setId(3);
        source.setAuthority("com.android.contacts");
        source.setProviderUri(ContactsContract.Groups.CONTENT_URI);
        source.setBandwidthSaverUse(customization.useBandwidthSaverContacts());
        String contactType = "text/json";
        String remoteUri = customization.getDefaultSourceUri(3);
        // This three-argument SyncMLSourceConfig carries no DataStore, as with the cloud contact
        // source.
        sc = new SyncMLSourceConfig("cardcontact", contactType, remoteUri);
        sc.setEncoding("none");
        sc.setSyncMode(customization.getDefaultSourceSyncMode(3, deviceInfo.getDeviceRole()));
        sc.setSyncAnchor(new SyncMLAnchor());
        sc.setContext(context);

        if (sc != null) {
        	// The event is prepared first and attached once the sync source has been built.
        	SyncResultEvent syncEvent = new SyncResultEvent();
        	syncEvent.n = "cardcontact";
        	syncEvent.o = 0;

            ContactAppSyncSourceConfig config = new  ContactAppSyncSourceConfig (context, source, customization, ac);
            config.load(sc);
            source.setConfig(config);

            // Card contacts use their own version cache tracker, separate from the main contacts
            // cache.
            CardVersionCacheTracker appSyncSourceTracker = new CardVersionCacheTracker(context);
            // Set the contact sync handler
            CardContactSyncSource syncSource = new CardContactSyncSource(sc, appSyncSourceTracker, context, ac, source);
            syncSource.setSyncEvent(syncEvent);
            source.setSyncSource(syncSource);
            if (config.isDirty()) config.saveAll();
        } else {
            Log.error(TAG_LOG, "The contact sync source does not support the type: " + customization.getContactType());
            Log.error(TAG_LOG, "Contact source will be disabled as not working");
        }

        return source;
    }
    
    /**
     * Builds the TV photo source with id 67; it is gated on the same picture type as the photo
     * source but registers its own content type and name.
     */
    protected AppSyncSource setupTvPhotoSource(AndroidConfiguration ac)
            throws Exception {

        SourceConfig sc = null;
        AndroidAppSyncSource source = new AndroidAppSyncSource("cooltvphoto");
        source.setId(67);
        source.setBandwidthSaverUse(customization.useBandwidthSaverPicture());
        // TV photos as a datastore
        if ("text/photo-xml"
                .equals(customization.getPictureType())) {
            // Content type and remote URI both use the cooltvphoto name, although the check above
            // compares against the photo type.
            sc = new SourceConfig("cooltvphoto",
            		"text/cooltvphoto-xml", "cooltvphoto");
            sc.setEncoding("none");
            sc.setContext(context);
            // Sync mode is looked up with id 67, so it may differ from the photo source's mode
            // even on the same device.
            sc.setSyncMode(customization.getDefaultSourceSyncMode(67, deviceInfo.getDeviceRole()));
            sc.setSyncAnchor(new SyncMLAnchor());
           
        }

        if (sc != null) {

            // A plain AppSyncSourceConfig is used here, not the photo-specific config.
            AppSyncSourceConfig config = new AppSyncSourceConfig(context, source, customization, ac);
            config.load(sc);
            source.setConfig(config);
           
            // The TV photo tracker is built from the context alone.
            TvPhotoTracker appSyncSourceTracker = new TvPhotoTracker(context);
            
            // Set the TV photo sync handler
            TvPhotoSyncSource syncSource = new TvPhotoSyncSource(sc, appSyncSourceTracker, context, source, ac );
            // This sync source takes the AppSyncSource before the AndroidConfiguration, the
            // reverse of most other sync source constructors in this class.
            SyncResultEvent syncEvent = new SyncResultEvent();
            syncEvent.n = "cooltvphoto";
            syncEvent.o = 0;
            syncSource.setSyncEvent(syncEvent);
            source.setSyncSource(syncSource);
            if (config.isDirty())
                config.saveAll();
        } else {
            Log.error(TAG_LOG,
                    "The photo sync source does not support the type: "
                            + customization.getPictureType());
            Log.error(TAG_LOG,
                    "photo source will be disabled as not working");
        }

        return source;
    
    }
    
    /**
     * Builds the hidden configuration source with id 65; it always gets a config and a sync source
     * and uses a plain AbstractTracker.
     */
    private AppSyncSource setupConfigSource(AndroidConfiguration ac) throws Exception {

    	SourceConfig sc = null;
    	AndroidAppSyncSource source = new AndroidAppSyncSource("config");
    	SyncSource syncSource;

    	// Id 65 is the id setupSource maps to this method.
    	source.setId(65);

    	// The labels and icons are cleared, matching the invisibility set below.
    	source.setEnabledLabel(null); //the label representing it when enabled
    	source.setDisabledLabel(null); //the label representing it when disabled
    	source.setIconName(null);
    	source.setDisabledIconName(null);
    	source.setUiSourceIndex(0);
    	// Refresh is turned off and the source is hidden, so it is meant to sync without appearing
    	// as a user-facing source.
    	source.setIsRefreshSupported(false);
    	source.setIsVisible(false);
    	// Sync method 0 here, where the contacts and calendar sources use 1.
    	source.setSyncMethod(0);

        // A wildcard application type, not checked against the customization.
        String contactType = "application/*";
        String remoteUri = customization.getDefaultSourceUri(65);
        sc = new SourceConfig("config", contactType, remoteUri);
        sc.setEncoding("none");
        sc.setSyncMode(customization.getDefaultSourceSyncMode(65, deviceInfo.getDeviceRole()));
        sc.setSyncAnchor(new SyncMLAnchor());
        sc.setContext(context);


		AppSyncSourceConfig config = new AppSyncSourceConfig(context, source, customization, ac);
		config.load(sc);
		source.setConfig(config);

		// A base AbstractTracker is used rather than a type-specific tracker.
		AbstractTracker appSyncSourceTracker = new AbstractTracker();

		// Set the config sync handler
		syncSource = new ConfigSyncSource(sc, appSyncSourceTracker);
		SyncResultEvent syncEvent = new SyncResultEvent();
        syncEvent.n = "config";
        syncEvent.o = 0;
		syncSource.setSyncEvent(syncEvent);
		source.setSyncSource(syncSource);

        // Saved only when loading left the config dirty, as in the other setups.
        if (config.isDirty()) config.saveAll();
		
		
		return source;
	}

	/**
	 * Describes a source for the protocol layer: the source name as its reference, the same
	 * content type and version for both receive and transmit preferences, three supported sync
	 * types, and, when the manager supplies them, the supported properties. The group, shared
	 * group and calendar setups call it.
	 */
	private DataStore createDataStore(
			String sourcename, 
			String contenttype,
			String contentversion, 
			AbstractDataManager manager) {
		// generate a datastore
		DataStore dataStore = new DataStore();

		SourceRef sourceName = new SourceRef();
		sourceName.setValue(sourcename);

		CTInfo contenttypesupported = new CTInfo();
		contenttypesupported.setCTType(contenttype);
		contenttypesupported.setVerCT(contentversion);
		// The receive preference gets the given content type and version.
		dataStore.setRxPref(contenttypesupported);

		CTInfo contenttypereceived = new CTInfo();
		contenttypereceived.setCTType(contenttype);
		contenttypereceived.setVerCT(contentversion);
		// The transmit preference is set to the same content type and version as the receive
		// preference.
		dataStore.setTxPref(contenttypereceived);

		dataStore.setSourceRef(sourceName);

		SyncCap filter = new SyncCap();

		Vector fields = new Vector();
		// Two-way, slow and server-alerted sync types are added here, and become the data store's
		// SyncCap below.
		fields.addElement(SyncType.TWO_WAY);
		fields.addElement(SyncType.SLOW);
		fields.addElement(SyncType.SERVER_ALERTED);

		filter.setSyncType(fields);
		dataStore.setSyncCap(filter);
		dataStore.setMaxGUIDSize(2L);

		// Supported properties come from the data manager; for the calendar setup this is the
		// CalendarManager that is also given to the sync source.
		Vector supportedProperties = manager.getSupportedProperties();
		// When the manager returns null, no CTCaps are set and the DataStore carries only the
		// preferences and sync capability.
		if (supportedProperties != null) {
			Vector vCardPropertyList = new Vector();
			CTCap vCardProperty = new CTCap();
			vCardProperty.setCTInfo(new CTInfo(contenttype, contentversion));
			vCardProperty.setProperties(supportedProperties);
			// The list always holds one CTCap, for the single content type and version passed in.
			vCardPropertyList.add(vCardProperty);
			dataStore.setCTCaps(vCardPropertyList);
		}
		// A new DataStore is built for each call and not cached.
		return dataStore;
	}

}
