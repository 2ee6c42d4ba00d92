/*
 * Moves contacts between a sync server and the device contacts store through one
 * ShareContactManager, in two ways. In the per-item path, applyChanges sends each incoming
 * SyncItem to addItem, updateItem or deleteItem, which queue work in the manager. It then commits
 * that work, gives the returned raw-contact keys to the new items, queues photo and reminder work,
 * and updates the version cache tracker. In the bulk path, insertData and updateData are called in
 * phases 0, 1 and 2 with lists of vCard strings; they commit whenever an estimated byte budget is
 * exceeded and build the luid/guid pairs that getC2SMapping reports back. beginSync, endSync and
 * syncFailed wrap both paths: they broadcast start and end, move contact photos, rebuild
 * custom-day reminders on some devices and clear the manager's per-sync lists.
 */
package com.gallavio.sync.source.pim.sharecontact;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.TextUtils;

import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.common.utils.CDataDefine;
import com.zalrelor.android.common.utils.DeviceInfoUtil;
import com.zalrelor.android.dao.configration.AndroidCustomization;
import com.zalrelor.android.dao.configration.Configuration;
import com.zalrelor.android.sync.business.SlowSyncReport;
import com.gallavio.common.codec.Contact;
import com.gallavio.common.codec.model.common.FormatterException;
import com.gallavio.common.codec.model.common.ParseException;
import com.gallavio.common.codec.model.common.TypifiedPluralProperty;
import com.gallavio.common.codec.model.contact.Customdayreminder;
import com.gallavio.common.codec.model.contact.Photo;
import com.gallavio.sync.ChangeTracker;
import com.gallavio.sync.SourceConfig;
import com.gallavio.sync.SyncException;
import com.gallavio.sync.SyncResultEvent;
import com.gallavio.sync.SyncItem;
import com.gallavio.sync.ChangesTracker;
import com.gallavio.sync.source.app.AppSyncSource;
import com.gallavio.sync.source.pim.PIMSyncSource;
import com.gallavio.syncml.spds.SyncStatus;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SyncSource implementation for contacts.
 */
public class ShareContactSyncSource extends PIMSyncSource<Contact> {
    /**
     * Log tag shared by every instance method and by the static migration helpers.
     */
    private static final String TAG_LOG = "ContactSyncSource";
    /**
     * The same object as the tracker passed to the constructor, cast once so that mapping and
     * fingerprint calls need no cast; the constructor throws ClassCastException for any other
     * tracker type.
     */
    protected ShareVersionCacheTracker versionCacheTracker;
    /**
     * The manager built in the constructor and handed to the superclass, read back from dm; every
     * store operation in this class goes through it.
     */
    private ShareContactManager cm;
    /**
     * Used for settings writes, broadcasts and device queries; the delayed broadcasts scheduled in
     * endSync also capture it.
     */
    Context context;
    /**
     * Server guids in the order their contacts were passed to cm.add by insertData;
     * saveRawIdAndGuid and getC2SMapping pair entry i with cm.allKeys entry i, so both lists must
     * grow in the same order.
     */
    private ArrayList<String> guid = new ArrayList<String>();
    /**
     * Running index of vCards handled since phase 0 of the current bulk call, across all phase-1
     * batches; it drives progress percentages and is the index key for photos and reminders queued
     * before their raw ids are known.
     */
    private int count = 0; 
    /**
     * Number of contacts queued by insertData since its phase 0, reported to the slow-sync report.
     */
    private int addCount = 0;
    /**
     * Number of contacts queued by updateData since its phase 0, reported to the slow-sync report.
     */
    private int updateCount = 0;
    /**
     * Rough byte estimate of vCards added since the last flush; above 1048576 it forces a
     * mid-batch commit.
     */
    private int totalVCardAddBytes = 0;
    /**
     * Same estimate as totalVCardAddBytes, kept separately for updateData.
     */
    private int totalVCardUpBytes = 0;
    /**
     * Last progress percent that was posted; a new event goes out only when the percent rises by
     * more than 3 above it.
     */
    private int lastPersent = 0;

    /**
     * Single-thread scheduler that runs the delayed recover-end broadcasts from endSync, so they
     * fire after endSync has returned.
     */
    public ScheduledExecutorService exec = null;

    /**
     * Creates a new instance of the ContactSyncSource.
     */
    public ShareContactSyncSource(SourceConfig config, ChangesTracker tracker,
            Context context, Configuration pref, AppSyncSource appSource) {
        // The manager is created here and passed to the superclass, which stores it as dm; cm
        // below is a typed view of that same object.
        super(config, tracker, context, pref, appSource, new ShareContactManager(
                context, true));

        this.versionCacheTracker = (ShareVersionCacheTracker) tracker;
       
        this.context = context;
        
        this.cm = (ShareContactManager) dm;
        
        // One worker thread is enough because it only runs the two short broadcast tasks that
        // endSync schedules.
        exec = Executors.newSingleThreadScheduledExecutor();
    }
    
    /**
     * Applies the given changes to the contacts store and commits them.
     * 
     * @param items
     *            array of all items which were modified
     */
    @Override
    public void applyChanges(Vector items) throws SyncException {

        // Works in two passes around one manager transaction: the first queues each item's
        // operation and records a per-item status (0 success, 1 failure), and the second, after
        // commit, gives the generated keys to new items in order. Any failure after the first
        // pass, including a key mismatch, ends as a SyncException with code 400.
        SyncItem item;
        // The start time is read only when level-2 logging is on, because it is used only in the
        // final timing log.
        long s = (Log.isLoggable(2)) ? System.currentTimeMillis() : 0;
        // Opens a batch so that the add, update and delete calls below are queued and written
        // together by cm.commit.
        cm.beginTransaction();
        for (int i = 0; i < items.size(); ++i) {
            // Checked before every item so a cancelled sync stops between items rather than after
            // the whole batch.
            cancelIfNeeded();
            item = (SyncItem) items.elementAt(i);
            // The item's state picks the operation; any state other than new or updated is treated
            // as a delete of its key.
            if (item.getState() == SyncItem.STATE_NEW) {
                try {
                    item.setSyncStatus(addItem(item));
                } catch (Exception e) {
                    Log.error(TAG_LOG, "Cannot add item", e);
                    // A thrown exception and a returned status of 1 both leave the item marked
                    // failed, so the second pass skips it and no generated key is given to it.
                    item.setSyncStatus(1);
                }
                continue;
            }
            if (item.getState() == SyncItem.STATE_UPDATED) {
                try {
                    item.setSyncStatus(updateItem(item));
                } catch (Exception e) {
                    Log.error(TAG_LOG, "Cannot update item", e);
                    item.setSyncStatus(1);
                }
                continue;
            }
            try {
                item.setSyncStatus(deleteItem(item.getKey()));
            } catch (Exception e) {
                Log.error(TAG_LOG, "Cannot delete item", e);
                item.setSyncStatus(1);
            }
        }
        Vector newContactKeys;
        long x=0;
        try {
            // Get the new generated keys
            newContactKeys = cm.commit();
            
            if(Log.isLoggable(2)){
                x = System.currentTimeMillis();
            }
            if(newContactKeys != null){
                if(Log.isLoggable(2)){
                    Log.info(TAG_LOG, "newContactKeys size :"+newContactKeys.size());
                }
                // index walks newContactKeys while i walks items; it moves only on new items that
                // did not fail. Example: items [new A, updated B, new C failed, new D] with keys
                // [k0, k1] give A=k0 and D=k1.
                int index = 0;
                ArrayList<SyncItem> syncItems = new ArrayList<SyncItem>();
                // Set results for new succeeded commands
                for (int i = 0; i < items.size(); i++) {
                    item = (SyncItem)items.elementAt(i);
                    if (item.getSyncStatus() == 1) {
                        continue;
                    }
                    else if (item.getState() == SyncItem.STATE_NEW) {
                        if (newContactKeys != null) {
                            // More successful new items than returned keys means the pairing is
                            // out of step; the SyncException thrown here is caught by the outer
                            // catch and rethrown as "Cannot commit changes".
                            if (index >= newContactKeys.size()) {
                                Log.error(TAG_LOG, "Items mismatch while setting contact keys");
                                throw new SyncException(400, "Items mismatch");
                            }
                            String key = (String) newContactKeys.elementAt(index);
                            // An empty key marks a failed add, yet the item still receives the
                            // empty key and is still passed to the tracker below.
                            if (key.length() == 0) {
                                item.setSyncStatus(1);
                            }
                            index++;    
                            item.setKey(key);
                            // Reminders built in addItemToDataManager are stamped with the new raw
                            // contact id and kept by id for appCustomDay; the key must be numeric
                            // or Long.valueOf throws and the whole commit is reported as failed.
                            if(key.length() > 0 && item.getBirthdayReminder()!=null){
                                item.getBirthdayReminder().setId(Long.valueOf(key));
                                cm.rawIdandbirthdayHashMap.put(Long.valueOf(key), item.getBirthdayReminder());
                            } 
                            if(key.length() > 0 && item.getAnniversaryReminder()!=null){
                                item.getAnniversaryReminder().setId(Long.valueOf(key));
                                cm.rawIdandanniversarydayHashMap.put(Long.valueOf(key), item.getAnniversaryReminder());
                            }
                            // A photo URL is remembered under the contact key for download in
                            // endSync; otherwise an embedded photo's key is queued for writing
                            // after the tracker update. parseContactEx empties the URL when an
                            // embedded photo exists, so that photo takes the second branch.
                            if(cm.isContactPhotoDownload && !TextUtils.isEmpty(item.getPhotoUrl())){
                                cm.downphotoPreferences.putString(key, item.getPhotoUrl());
                            }else if(item.getPhoto()!=null && !cm.getPrepareWithPhoto()){
                                cm.rawIdphotoList.add(key);
                            }
                        }    
                    }else if(item.getState() == SyncItem.STATE_UPDATED){
                        // Updated items already carry their key, so the same photo rules apply
                        // with item.getKey().
                        if(cm.isContactPhotoDownload && !TextUtils.isEmpty(item.getPhotoUrl())){
                            cm.downphotoPreferences.putString(item.getKey(),item.getPhotoUrl());
                        }else if(item.getPhoto()!=null && !cm.getPrepareWithPhoto()){
                            cm.rawIdphotoList.add(item.getKey());
                        }
                    }
                    // Every non-failed item reaches this list, including deletes and new items
                    // that received an empty key.
                    syncItems.add(item);   
                }
                
                long time1=0;
                if(Log.isLoggable(2)){
                    time1 = System.currentTimeMillis();
                }
                // The tracker update runs before the photo writes and is given the photo key list,
                // keeping the cached versions in step with the items just applied.
                if(syncItems.size()>0){ 
                    ((ShareVersionCacheTracker) tracker).removeItem(syncItems, cm.rawIdphotoList);
                    
                    long time2=0;
                    if(Log.isLoggable(2)){
                        time2 = System.currentTimeMillis();
                    }
                    for(int index1 = 0;index1<syncItems.size();index1++){
                        SyncItem itemsync = syncItems.get(index1);
                        // Photos are written one at a time after the commit because only then do
                        // new contacts have keys; a failed write is logged and does not fail the
                        // sync.
                        if(itemsync.getPhoto()!=null && !cm.getPrepareWithPhoto()){
                            // Long.parseLong throws inside this try for an empty key, so such an
                            // item is logged and skipped here.
                            try {
                                cm.writeDisplayPhoto(Long.parseLong(itemsync.getKey()),itemsync.getPhoto().getImage());
                            } catch (Exception e) {
                             Log.error(TAG_LOG, "writeDisplayPhoto", e);
                            }
                        }
                    }
                    if(Log.isLoggable(2)){
                        if(syncItems.size()>0){
                            Log.info(TAG_LOG, "applyChanges size() :"+syncItems.size() + " mapping cost:  " + (time2 - time1)+"photo cost:   "+(System.currentTimeMillis()-time2)
                           + " sum cost : "+ (System.currentTimeMillis()-s));
                        }
                    }
                } 
            }
        } catch (Exception e) {
            Log.error(TAG_LOG, "Cannot commit all changes", e);
            throw new SyncException(400,
                    "Cannot commit changes");
        }
    }

    /**
     * Adds an item received from the server and returns the command status.
     * 
     * @param item
     *            the item to be added
     * @return the command status
     */
    @Override
    protected int addItem(SyncItem item) {
        // Returns 0 when the contact was queued and 1 otherwise; the key set on the item here is
        // replaced by the key that commit returns in applyChanges.
        int status = 0;

        if (Log.isLoggable(2)) {
            Log.info(TAG_LOG, "New item " + item.getKey() + " from server.");            
        }
        byte[] content = item.getContent();
        // Logging is capped at the first 2048 bytes of content; for example a 5000-byte vCard logs
        // bytes 0 to 2047 followed by a note.
        if (content.length > 2048) {
            String itemStringContent = new String(content, 0, 2048);
            if (Log.isLoggable(4)) {
                Log.trace(TAG_LOG, itemStringContent);
            }
            if (Log.isLoggable(4)) {
                Log.trace(TAG_LOG, "Item content is too big, logging 2KB only");        
            }
        } else {
            String itemStringContent = new String(content);
            if (Log.isLoggable(4)) {
                Log.trace(TAG_LOG, itemStringContent);
            }
        }
        
        // Modes 203 and 202 are treated as one-way, so server adds are refused with status 1 and
        // nothing is queued.
        if (syncMode == 203 || syncMode == 202) {
            Log.error(TAG_LOG, "Server is trying to update items for a one way sync! (syncMode: " + syncMode + ")");
            return 1;
        }
        String contactKey;
        try {      
            contactKey = addItemToDataManager(item);
            item.setKey(contactKey);  
        } catch (Throwable t) {
            Log.error(TAG_LOG, "Cannot save contact", t);
            status = 1;
        }
        return status;
    }

    /**
     * Adds the item to the dataManager
     */ 
    protected String addItemToDataManager(SyncItem item) throws Exception {
        // Parses the vCard, copies guid, photo URL and first photo onto the item for applyChanges,
        // builds reminder objects on the matching devices, and queues the add; the returned key
        // comes from cm.add.
        String contactKey = null;
        Contact contact = parseContactEx(item.getContent());   
        item.setGuid(contact.getGuId());
        item.setPhotoUrl(contact.getPhotoUrl());
        // The guid-to-URL entry lets savePhotoKey find the URL later from a local id paired with
        // this guid.
        if(!TextUtils.isEmpty(contact.getPhotoUrl())){
            cm.guidAndPhotoUrlList.put(contact.getGuId(), contact.getPhotoUrl());
            Log.info(TAG_LOG, "the guid and photoUrl is "+contact.getGuId()+"---"+contact.getPhotoUrl());
        }
        List<Photo> photoObject= contact.getPersonalDetail().getPhotoObjects();
        // Only the first photo is kept on the item; applyChanges writes it once the contact has a
        // key.
        if(photoObject!=null && photoObject.size()>0){
            item.setPhoto((TypifiedPluralProperty)contact.getPersonalDetail().getPhotos().get(0));
        }
        
        // Reminder objects are built only when isSupportmultiple_birthday does not return "1"
        // (case ignored) and isYulongPhone is true, the same test that later leads to
        // appCustomDay.
        if(!DeviceInfoUtil.isSupportmultiple_birthday(context).equalsIgnoreCase("1")){
            if(DeviceInfoUtil.isYulongPhone()){
                if(!TextUtils.isEmpty(contact.getPersonalDetail().getBirthday())){
                    Customdayreminder birth = new Customdayreminder();
                    // A personal or private contact marks its reminder with private status 1; a
                    // null sensitivity leaves the default.
                    if (contact.getSensitivity() != null
                            && (contact.getSensitivity() == Contact.SENSITIVITY_PERSONAL || contact.getSensitivity() == Contact.SENSITIVITY_PRIVATE)) {
                        birth.setContactPrivateStatus(1);
                    }
                    birth.setDay(contact.getPersonalDetail().getBirthday());
                    birth.setCustomStatus(contact.getPersonalDetail().getBirthdayreminder());
                    birth.setAheadOfDay(contact.getPersonalDetail().getBirthdayaheadofday());
                    // Custom type 0 marks a birthday reminder and 1 an anniversary reminder;
                    // appCustomDay keeps them in separate maps.
                    birth.setCustomType(0);
                    birth.setIsLunarDate(contact.getPersonalDetail().getBirthdayislunar());
                    item.setBirthdayReminder(birth);
                }
                
                if(!TextUtils.isEmpty(contact.getPersonalDetail().getAnniversary())){
                    Customdayreminder birth = new Customdayreminder();
                    if (contact.getSensitivity() != null
                            && (contact.getSensitivity() == Contact.SENSITIVITY_PERSONAL || contact.getSensitivity() == Contact.SENSITIVITY_PRIVATE)) {
                        birth.setContactPrivateStatus(1);
                    }
                    birth.setDay(contact.getPersonalDetail().getAnniversary());
                    birth.setCustomStatus(contact.getPersonalDetail().getAnniversaryreminder());
                    birth.setAheadOfDay(contact.getPersonalDetail().getAnniversaryaheadofday());
                    birth.setCustomType(1);
                    birth.setIsLunarDate(contact.getPersonalDetail().getAnniversaryislunar());
                    item.setAnniversaryReminder(birth);
                }
            }
        }
        // Queues the insert inside the transaction opened by applyChanges; the returned key may
        // differ from the one commit reports.
        contactKey = cm.add(contact);
        return contactKey;
    }
    
    /**
     * Update item
     * 
     * @param item
     *            the item to be updated, shall contain also the Contact key
     * @return the command status
     */
    @Override
    protected int updateItem(SyncItem item) {
        // Builds the same item data as addItemToDataManager, then queues an update of the contact
        // stored under the item's key; returns 0 on success and 1 on any Throwable or one-way
        // mode.
        int status = 0;
        if (Log.isLoggable(2)) {
            Log.info(TAG_LOG, "Updated item " + item.getKey() + " from server.");
        }
        // Same one-way refusal as in addItem, for modes 203 and 202.
        if (syncMode == 203 || syncMode == 202) {
            Log.error(TAG_LOG, "Server is trying to update items for a one way sync! (syncMode: " + syncMode + ")");
            return 1;
        }
        try {
                Contact contact = parseContactEx(item.getContent());
                List<Photo> photoObject= contact.getPersonalDetail().getPhotoObjects();
                item.setGuid(contact.getGuId());
                item.setPhotoUrl(contact.getPhotoUrl());
                if(!TextUtils.isEmpty(contact.getPhotoUrl())){
                    cm.guidAndPhotoUrlList.put(contact.getGuId(), contact.getPhotoUrl());
                }
                if(photoObject!=null && photoObject.size()>0){
                    item.setPhoto((TypifiedPluralProperty)contact.getPersonalDetail().getPhotos().get(0));
                }
               
                // Reminders are rebuilt on the same device test as for adds; applyChanges
                // registers them by key only for new items, not for updates.
                if(!DeviceInfoUtil.isSupportmultiple_birthday(context).equalsIgnoreCase("1")){
                    if(DeviceInfoUtil.isYulongPhone()){
                        if(!TextUtils.isEmpty(contact.getPersonalDetail().getBirthday())){
                            Customdayreminder birth = new Customdayreminder();
                            if (contact.getSensitivity() != null
                                    && (contact.getSensitivity() == Contact.SENSITIVITY_PERSONAL || contact.getSensitivity() == Contact.SENSITIVITY_PRIVATE)) {
                                birth.setContactPrivateStatus(1);
                            }
                            birth.setDay(contact.getPersonalDetail().getBirthday());
                            birth.setCustomStatus(contact.getPersonalDetail().getBirthdayreminder());
                            birth.setAheadOfDay(contact.getPersonalDetail().getBirthdayaheadofday());
                            birth.setCustomType(0);
                            birth.setIsLunarDate(contact.getPersonalDetail().getBirthdayislunar());
                            item.setBirthdayReminder(birth);
                        }
                        
                        if(!TextUtils.isEmpty(contact.getPersonalDetail().getAnniversary())){
                            Customdayreminder birth = new Customdayreminder();
                            if (contact.getSensitivity() != null
                                    && (contact.getSensitivity() == Contact.SENSITIVITY_PERSONAL || contact.getSensitivity() == Contact.SENSITIVITY_PRIVATE)) {
                                birth.setContactPrivateStatus(1);
                            }
                            birth.setDay(contact.getPersonalDetail().getAnniversary());
                            birth.setCustomStatus(contact.getPersonalDetail().getAnniversaryreminder());
                            birth.setAheadOfDay(contact.getPersonalDetail().getAnniversaryaheadofday());
                            birth.setCustomType(1);
                            birth.setIsLunarDate(contact.getPersonalDetail().getAnniversaryislunar());
                            item.setAnniversaryReminder(birth);
                        }
                    }
                }
                // Queues the update in the open transaction; it is written only by the commit in
                // applyChanges.
                cm.update(item.getKey(), contact); 
        } catch (Throwable e) {
            Log.error(TAG_LOG, "Cannot update contact ", e);
            status = 1;
        }
        return status;
    }
    
    /**
     * Delete item
     * 
     * @param key
     *            contact key
     */
    @Override
    public int deleteItem(String key) {

        // Returns 0 when the delete was queued or performed and 1 when cm.delete throws; the key
        // is logged so the failed contact can be found.
        int status = 0;
        try {
            cm.delete(key);
        } catch (Exception e) {
            Log.error(TAG_LOG, "Cannot delete contact,the key is "+key, e);
            status = 1;
        }
        return status;
    }

    /**
     * Returns the whole item that matches the passed key.
     * 
     * @param syncItem
     *            the SynchItem having the syncItemKey set
     * @return the whole item with the status attribute set
     */
    @Override
    public SyncItem getItemContent(SyncItem syncItem) throws SyncException {
        // Loads the stored contact, writes it as a vCard limited to the manager's supported
        // fields, and returns a copy of the item carrying that content. On any failure the passed
        // item itself is returned, marked with status 1 and with no new content.
        ByteArrayOutputStream bos = null;
        try {
            String contactKey = syncItem.getKey();
            
            bos = new ByteArrayOutputStream();
            Contact loadContact = cm.load(contactKey);
            
            formatContact(bos, loadContact, cm.getSupportedFields());
            // A new SyncItem is built from the passed one so the caller's item is left unchanged
            // on success.
            SyncItem out = new SyncItem(syncItem);
            out.setContent(bos.toByteArray());
            bos.flush();

            return out;
        } catch (Throwable t) {
            syncItem.setSyncStatus(1);
            Log.error(TAG_LOG, "Cannot get contact content for "
                    + syncItem.getKey(), t);

        } finally {
            if(bos != null) {
                try {
                    bos.close();
                } catch (Exception e) {
                    Log.error(TAG_LOG, "getItemContent :"+syncItem.getKey(), e);
                }
            }
        }
        return syncItem;
    }

    /**
     * Returns a list containing all the items keys.
     */
    @Override
    public Enumeration getAllItemsKeys() throws SyncException {
        // IOException from the manager is logged and turned into SyncException code 400.
        try {
            return cm.getAllKeys();
        } catch (IOException e) {
            Log.error(TAG_LOG, "Cannot get all keys", e);
            throw new SyncException(400,
                    "Cannot get all keys");
        }
    }
    
    /**
     * Count of stored contacts from the manager; an IOException becomes SyncException code 400.
     */
    @Override
    public int getAllItemsCount() throws SyncException{
        try{
            return cm.getAllCount();
        }catch (IOException e) {
            Log.error(TAG_LOG, "Cannot get all count", e);
            throw new SyncException(400,
                    "Cannot get all keys count");
        }
    }
    
    /**
     * Delete all items.
     */
    @Override
    protected void deleteAllItems() throws SyncException {
        // Superclass cleanup runs first; any exception from the manager's full delete is then
        // rethrown as SyncException code 10 with the original message.
        super.deleteAllItems();
        try {
            cm.deleteAll();
        } catch (Exception e) {
            throw new SyncException(10,
                    e.getMessage());
        }
    }

    /**
     * Builds a Contact straight from vCard bytes with no change to its photo URL.
     */
    protected Contact parseContact(byte[] content) throws ParseException {
        Contact contact = new Contact();
        contact.setVCard(content);
        return contact;
    }
    
    /**
     * Like parseContact, but when the vCard carries embedded photo objects the photo URL is set
     * empty, so the embedded photo wins over a remote URL in every later photo branch.
     */
    protected Contact parseContactEx(byte[] content) throws ParseException{
        Contact contact = new Contact();
        contact.setVCard(content);
        List<Photo> photoObject= contact.getPersonalDetail().getPhotoObjects();
        if(photoObject!=null && photoObject.size()>0){
            contact.setPhotoUrl("");
        }
        return contact;
    }

    /**
     * Writes the contact as a vCard to out, limited to supportedFields.
     */
    protected void formatContact(OutputStream out, Contact contact,
            Vector supportedFields) throws FormatterException, IOException {
        contact.toVCard(out, supportedFields);
    }

    /**
     * Clears the dirty flag of all raw contacts and then sets it again only
     * for the items the tracker reports as new, updated or deleted.
     */
    public static void migrateToDirtyChangesTracker(
            SourceConfig config, 
            ShareContactManager cm,
            Context context) {

        // Moves change tracking to the provider's dirty column: the old tracker's pending keys are
        // read, dirty is cleared on raw contacts, then set to 1 again for only those keys.
        if (Log.isLoggable(3)) {
            Log.debug(TAG_LOG, "Migrating contacts changes tracker");
        }

        AndroidCustomization.getInstance();

        //        
        // Open the changes tracker in update mode to read data from the old change tracker
        //
        ChangeTracker tracker = new ShareVersionCacheTracker(context);
        // The enumerations are taken while the tracker is open and read after end(); they hold raw
        // contact ids as strings.
        tracker.begin(200, true);
        Enumeration added = tracker.getNewItems();
        Enumeration replaced = tracker.getUpdatedItems();
        Enumeration removed = tracker.getDeletedItems();
        // The told values are enumerations containing string values
        tracker.end();

        //
        // Reset dirty flag
        //
        StringBuffer where = new StringBuffer();

        ContentValues values = new ContentValues();
        values.put("dirty", 0);

        // Updating with CALLER_IS_SYNCADAPTER=true keeps the contacts provider from marking the
        // rows dirty again because of this write.
        Uri contactsUri = ContactsContract.RawContacts.CONTENT_URI
                .buildUpon()
                .appendQueryParameter(
                        ContactsContract.CALLER_IS_SYNCADAPTER, "true").build();

        if (Log.isLoggable(3)) {
            Log.debug(TAG_LOG, "Reset dirty flag for all contacts");
        }
        // No condition is added to where here, and no arguments are passed.
        context.getContentResolver().update(contactsUri, values,
                where.toString(), null);

        //
        // Now set the dirty flag for all items to synchronize. These are the
        // items found in the added/deleted/updated enumerations.
        //
        contactsUri = ContactsContract.RawContacts.CONTENT_URI.buildUpon()
                .appendQueryParameter(
                        ContactsContract.CALLER_IS_SYNCADAPTER, "true").build();

        // Added, updated and deleted keys are all marked dirty the same way, so the next sync
        // finds all three sets.
        setDirtyFlagForItems(added, contactsUri, context);
        setDirtyFlagForItems(replaced, contactsUri, context);
        setDirtyFlagForItems(removed, contactsUri, context);
    }

    /**
     * Set the dirty flags for the items found in the passed enumeration
     * 
     * @param items the enumeration containing the keys of the items to
     *            synchronize
     * @param contactsUri the Uri to be used in the provider
     */
    private static void setDirtyFlagForItems(Enumeration items, Uri contactsUri, Context context) {
        // Sets dirty to 1 for the given ids, grouped into updates of up to 100 ids joined with OR.
        // Example: 250 keys make three updates of 100, 100 and 50 ids; an empty enumeration makes
        // none.
        ContentValues values = new ContentValues();
        values.put("dirty", 1);

        int count = 0;
        StringBuffer where = new StringBuffer();
        while (items.hasMoreElements()) {
            String k = (String) items.nextElement();
            ++count;
            if (Log.isLoggable(3)) {
                Log.debug(TAG_LOG, "Set dirty flag for contact: " + k);
            }
            where.append("_id").append("=").append(k);
            // The group is sent once it holds 100 ids or when the last key has been read, then the
            // buffer and counter start over.
            if (count < 100 && items.hasMoreElements()) {
                where.append(" OR ");
            } else {
                context.getContentResolver().update(contactsUri, values,
                            where.toString(), null);
                where = new StringBuffer();
                count = 0;
            }
        }
    }

    /**
     * Begin synchronization.
     */
    @Override
    public void beginSync(int syncMode, boolean resume) throws SyncException {
        // Superclass setup runs first; then the start broadcast is sent and the manager's per-sync
        // data is reset, and the CPU reading and commit step are taken once for this sync.
        super.beginSync(syncMode, resume);
        beginSyncContactAction();
        cm.initData();
        cm.initPhotoData();
        // False means embedded photos are not written with the contact rows, so applyChanges
        // queues and writes them itself after commit.
        cm.setPrepareWithPhoto(false);
        cm.setLastCpuInfo(DeviceInfoUtil.getcurrentCpuInfo());
        // The commit step comes from a device-dependent value read from DeviceInfoUtil; the log
        // call reads it again instead of reusing it.
        cm.setCommitSize(DeviceInfoUtil.getCurrentContactStep(context));
        Log.info(TAG_LOG, "setCommitSize : "+DeviceInfoUtil.getCurrentContactStep(context));
        
    }
    
    /**
     * End synchronization. Uploads and downloads the contact photos, then
     * releases the data collected during the sync.
     */
    @Override
    public void endSync() throws SyncException {
        // Photo transfer runs first, then the superclass end and the end broadcast, then reminders
        // and clearing of the per-sync lists. If super.endSync throws, the finally block still
        // schedules the broadcasts, but the exception skips the reminder and clearing steps.
        SyncResultEvent event = null;
        
        int uploadContactPhotoNum = 0;
        if(cm.isContactPhotoUpload){
            // When upload is enabled, pending upload lists are merged first so the count below
            // covers all of them.
            cm.uniteUploadList();
            uploadContactPhotoNum = cm.getUpContactNum();
        }
        
        int downloadContactPhotoNum = 0;
        if (cm.isContactPhotoDownload){
            downloadContactPhotoNum = cm.getDownContactNum();
        }
        
        // Progress events are posted only when more than 2 photos move either way; for example 2
        // uploads and 2 downloads post nothing, while 3 uploads post a start event with process
        // state 128 and then a 100 percent event.
        if(uploadContactPhotoNum > 2 || downloadContactPhotoNum > 2){
            event = getSyncEvent();
            if(event!=null){
                event.eventCode = 5;
                event.dataType = "contacts";
                event.processState = 128;
                event.percent = 0;
                EventBus.getDefault().post(event);
            }
        }
        
        if(cm.isContactPhotoUpload){
            try {
                // Upload uses positions 0 to up-1 and download (below) starts at position up, so
                // both share one progress range of up+down.
                cm.uploadContactPhoto(0,uploadContactPhotoNum + downloadContactPhotoNum,getSyncEvent());
            } catch (JSONException e) {
                // A JSON error during upload is printed and does not stop the download or the rest
                // of endSync.
                e.printStackTrace();
            }
        }
        
        if(cm.isContactPhotoDownload){
            cm.downloadContactPhoto(uploadContactPhotoNum,uploadContactPhotoNum + downloadContactPhotoNum,getSyncEvent());
        }
        
        if(uploadContactPhotoNum > 2 || downloadContactPhotoNum > 2){
            event = getSyncEvent();
            if(event!=null){
                event.eventCode = 5;
                event.dataType = "contacts";
                event.processState = 2;
                event.percent = 100;
                EventBus.getDefault().post(event);
            }
        }
        
        try{
            super.endSync();

            endSyncContactAction();
        }finally{
            // The delayed broadcasts are sent only on Ice Cream Sandwich or later and only if the
            // server sent at least one item.
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH){
                if(getServerItemsNumber() > 0){
                    Log.info(TAG_LOG, "getServerItemsNumber() :"+getServerItemsNumber());
                    // The same recover-end broadcast is sent at 3 and again at 8 seconds; both run
                    // on exec, after endSync has returned.
                    exec.schedule(new Runnable() {
                        
                        @Override
                        public void run() {
                            Intent intent = new Intent();
                            intent.setFlags(0x20);
                            intent.setAction("com.zenlalio.android.backup.action.CONTACTS_RECOVER_END");
                            context.sendBroadcast(intent);
                            Log.info(TAG_LOG,"send com.zenlalio.android.backup.action.CONTACTS_RECOVER_END");
                        }
                    }, 3, TimeUnit.SECONDS);
                    
                    exec.schedule(new Runnable() {
                        
                        @Override
                        public void run() {
                            Intent intent = new Intent();
                            intent.setFlags(0x20);
                            intent.setAction("com.zenlalio.android.backup.action.CONTACTS_RECOVER_END");
                            context.sendBroadcast(intent);
                            Log.info(TAG_LOG,"send com.zenlalio.android.backup.action.CONTACTS_RECOVER_END");
                        }
                    }, 8, TimeUnit.SECONDS);
                }
            }
        }
        // Reminders are rebuilt only on the same device test used when items were parsed, and only
        // when CDataDefine.getAuthType() returns 0.
        if(!DeviceInfoUtil.isSupportmultiple_birthday(context).equalsIgnoreCase("1")){
            if(DeviceInfoUtil.isYulongPhone()){
                if(CDataDefine.getAuthType()==0 ){
                    appCustomDay();
                }
            } 
        }
        // Frees the manager's per-sync data and key lists; allKeys is set to null, so code that
        // reads it later must check for null, as getC2SMapping does.
        if(cm!=null){
            cm.uninitData();
            if(cm.allKeys!=null){
                cm.allKeys.clear();
                cm.allKeys = null;
            }
            if(cm.indexAndphotoList!=null){
                cm.indexAndphotoList.clear();
            }
            if(cm.rawIdnewPhotoList!=null){
                cm.rawIdnewPhotoList.clear();
            }
        }
        if(guid!=null){
            guid.clear();
        }
    }
    
    
    /**
     * let the client support custom day (remindDate) reminder
     */
    void appCustomDay(){
        // Turns reminders collected during the sync, keyed by raw contact id, into custom-day rows
        // keyed by contact id. For each contact that already has a birthday or anniversary entry,
        // the id stored for that entry is queued for deletion first, so an old reminder is not
        // left beside the new one.
        long s = System.currentTimeMillis();
        try{
            
            // The raw id to contact id map is rebuilt from the provider because new contacts' ids
            // exist only after commit.
            cm.idAndRawIdHashMap.clear();
            cm.getcontactIdByRawContactId(context);
            
            cm.idAndContactIdbirthdayHashMap.clear();
            cm.idAndContactIdanniversaryHashMap.clear();
            cm.getIdByContactId();
            
            ArrayList<Customdayreminder> customDayReminders = new ArrayList<Customdayreminder>();
            ArrayList<Long> deletetBirthdayAndaniversaryConId = new ArrayList<Long>();
            if(cm.rawIdandbirthdayHashMap!=null){
                for(Map.Entry<Long,Customdayreminder> temp : cm.rawIdandbirthdayHashMap.entrySet()){
                    Long key = temp.getKey();
                    // Reminders whose raw id has no contact id, or whose value is null, are
                    // skipped.
                    Long conId = cm.idAndRawIdHashMap.get(key);
                    if(conId!=null){
                        if(temp.getValue()!=null){
                            temp.getValue().setContactID(conId);
                            customDayReminders.add(temp.getValue());
                            if(cm.idAndContactIdbirthdayHashMap.containsKey(conId)){
                                Long contactId = cm.idAndContactIdbirthdayHashMap.get(conId);
                                if(contactId!=null){
                                    deletetBirthdayAndaniversaryConId.add(contactId);
                                }
                            }
                        }
                    }
                }
            }
            
            if(cm.rawIdandanniversarydayHashMap!=null){
                for(Map.Entry<Long,Customdayreminder> temp : cm.rawIdandanniversarydayHashMap.entrySet()){
                    Long key = temp.getKey();
                    Long conId = cm.idAndRawIdHashMap.get(key);
                    if(conId!=null){
                        if(temp.getValue()!=null){
                            temp.getValue().setContactID(conId);
                            customDayReminders.add(temp.getValue());
                            if(cm.idAndContactIdanniversaryHashMap.containsKey(conId)){
                                Long contactId = cm.idAndContactIdanniversaryHashMap.get(conId);
                                if(contactId!=null){
                                    deletetBirthdayAndaniversaryConId.add(contactId);
                                }
                            }
                        }
                    }
                }
            }
            
            // Old entries are deleted before the new ones are prepared; any exception in this
            // method is logged and does not fail the sync.
            cm.deleteOnlyCustomDay(deletetBirthdayAndaniversaryConId);
            deletetBirthdayAndaniversaryConId.clear();
            
            cm.prepareCustomDay(customDayReminders);
            customDayReminders.clear();
           
            cm.idAndRawIdHashMap.clear();
            Log.info(TAG_LOG, "appCustomDay cost :"+(System.currentTimeMillis()-s));
        }catch(Exception e){
            Log.error(TAG_LOG, "appCustomDay :", e);
        }
       
    }
    
    /**
     * Marks the contacts sync as running and broadcasts its start.
     */
    public void beginSyncContactAction() {


        // The setting holds the start time in milliseconds while a sync runs; endSyncContactAction
        // sets it back to "0".
        Settings.System.putString(context.getContentResolver(), 
                    "android.sync.status",
                    "" + System.currentTimeMillis());
        
        Intent intent = new Intent("com.android.coolwind.action.CONTACTS_SYNC_STRAT");
        context.sendBroadcast(intent);
        
    }
    
    /**
     * Marks the contacts sync as finished and broadcasts its end.
     */
    public void endSyncContactAction() {

        // With a null context nothing is written or broadcast.
        if (context != null) {
            
            Settings.System.putString(context.getContentResolver(), 
                    "android.sync.status",
                    "0");
            
            Intent intent = new Intent("com.android.coolwind.action.CONTACTS_SYNC_END");
            context.sendBroadcast(intent);
            
        }

    }
    
    @Override
    public void syncFailed() throws SyncException {
        // The failure path sends the end broadcast, then at once and without delay sends one
        // recover-end broadcast under the same SDK and server-item conditions as endSync, then
        // rebuilds reminders and clears the same per-sync lists. Unlike endSync it does not check
        // the auth type before appCustomDay.
        try{
            endSyncContactAction();
        }finally{
            if(context!=null){
                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH){
                    if(getServerItemsNumber() > 0){
                        Log.info(TAG_LOG, "getServerItemsNumber() :"+getServerItemsNumber());
                        Intent intent = new Intent();
                        intent.setAction("com.zenlalio.android.backup.action.CONTACTS_RECOVER_END");
                        context.sendBroadcast(intent);
                    }
                }
            }
        }
        if(cm!=null){
            if(!DeviceInfoUtil.isSupportmultiple_birthday(context).equalsIgnoreCase("1")){
                if(DeviceInfoUtil.isYulongPhone()){
                    appCustomDay();
                }
            }
        
            cm.uninitData();
        }
        if(cm!=null){
            if(cm.allKeys!=null){
                cm.allKeys.clear();
                cm.allKeys = null;
            }
        }
        if(cm!=null){
            if(cm.indexAndphotoList!=null){
                cm.indexAndphotoList.clear();
            }
        }
        if(cm!=null){
            if(cm.rawIdnewPhotoList!=null){
                cm.rawIdnewPhotoList.clear();
            }
        }
        if(guid!=null){
            guid.clear();
        }
    }
    
    @Override
    public void insertMapping(Map<String,String> map){
        // Passes the server mapping straight to the version cache tracker.
        versionCacheTracker.insertMapping(map);
    }
    
    @Override
    public void insertData(int calc,String dataType,List<String> dataList,int total,String scene,SlowSyncReport slowSyncReport) {
        // Bulk add driven by calc: 0 starts a transaction and resets counters, 1 queues a batch of
        // vCards, 2 commits the rest and builds mappings. Only "text/x-vcard" is handled (case
        // ignored); any other type is only logged.
        if(dataType.equalsIgnoreCase("text/x-vcard")){
            if(calc == 0){ 
                beginSyncContactAction();
                cm.initData();
                cm.initPhotoData();
                cm.beginTransaction();
                cm.setPrepareWithPhoto(false);
                // Progress, counters and the byte estimate start from zero so a new bulk add does
                // not inherit values from an earlier one.
                lastPersent = 0;
                count = 0;
                addCount = 0;
                totalVCardAddBytes = 0;
                
                cm.setLastCpuInfo(DeviceInfoUtil.getcurrentCpuInfo());
                cm.setCommitSize(DeviceInfoUtil.getCurrentContactStep(context));

            }else if(1 == calc){
                int percent = 0;
                try {
                    for(int index = 0;index<dataList.size();index++){
                        
                        // Each vCard is estimated at two bytes per char plus 4. Example: a
                        // 1000-char vCard adds 2004, so about 523 such vCards pass 1048576 and
                        // force a flush.
                        totalVCardAddBytes = totalVCardAddBytes + dataList.get(index).length() * 2 + 4; 
                        if(totalVCardAddBytes > 1048576){
                            // A mid-batch flush commits the queued ops, appends the new keys to
                            // allKeys in order, moves index-keyed reminders and photos to the new
                            // raw ids, saves mappings, then clears the per-commit lists so the
                            // next flush starts empty.
                            if(cm.ops.size() > 0){
                                Log.info(TAG_LOG, "insertData commit for photo,totalVCardAddBytes is "+totalVCardAddBytes);
                                cm.commit();
                                
                                for(int index1 = 0;index1<cm.newKeys.size();index1++){
                                    cm.allKeys.add(cm.newKeys.get(index1));
                                }
                                
                                if(cm.isNeedExtend){
                                    cm.convertRemindRawIdByIndex();  
                                }
                                
                                cm.saveContactContanPhoto();
                                cm.convertPhotoByIndex();
                                saveLocalMapping(cm.newKeys,slowSyncReport);
                                if(cm.newKeys!=null){
                                    cm.newKeys.clear();
                                }
                                if(cm.indexAndphotoList!=null){
                                    cm.indexAndphotoList.clear();
                                }
                                if(cm.rawIdnewPhotoList!=null){
                                    cm.rawIdnewPhotoList.clear();
                                }
                                totalVCardAddBytes = 0;
                            }
                        }
                        
                        // Sleeps 5 ms before every second vCard (when count is odd), slowing the
                        // loop.
                        if((count+1) % 2 == 0){
                            try {
                                Thread.sleep(5);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } 
                        
                        Contact contact = parseContactEx(dataList.get(index).getBytes());
                        // With download enabled a photo URL is kept by guid; otherwise an embedded
                        // photo is kept under the running count, since no raw id exists until
                        // commit.
                        if(cm.isContactPhotoDownload && !TextUtils.isEmpty(contact.getPhotoUrl())){
                            cm.guidAndPhotoUrlList.put(contact.getGuId(), contact.getPhotoUrl());
                        }else if(contact.getPersonalDetail().getPhotos()!=null && 
                                contact.getPersonalDetail().getPhotos().size() > 0){
                            cm.indexAndphotoList.put(Long.valueOf(""+count), (TypifiedPluralProperty)contact.getPersonalDetail().getPhotos().get(0));
                        }
                        if(cm.isNeedExtend){
                            // Reminders are also queued by the running index and converted to raw
                            // ids after commit.
                            cm.addIndexReminder(count,contact);
                        }
                        
                        count = count + 1;
                        addCount = addCount + 1;
                        
                        // Scenes "332" and "421" map progress to 75–95 percent and others to
                        // 20–80. Example: total 200, count 100 gives 100*20/200+75=85 or
                        // 100*60/200+20=50.
                        if(scene.equals("332") || scene.equals("421")){
                            percent = count * 20 / total + 75;
                        }else{
                            percent = count * 60 / total + 20;
                        }
                        // An event is posted only when percent exceeds the last posted value by
                        // more than 3, and only if a sync event exists.
                        if(percent - lastPersent > 3 && this.getSyncEvent() != null) {
                            lastPersent = percent;
                            SyncResultEvent event = getSyncEvent(); 
                            event.eventCode=1;
                            event.dataType="sharecontact";
                            event.scene = scene;
                            event.processStep="zalrelor_process_local_data";
                            event.percent=percent;
                            EventBus.getDefault().post(event);
                        }   
                              
                        // The guid is appended just before the add so guid[i] stays paired with
                        // the i-th key that commits return.
                        guid.add(contact.getGuId());
                        cm.add(contact);  
                        
                        // Once the pending ops reach the commit size, the byte estimate starts
                        // over from zero.
                        if(cm.ops.size() >= cm.getCommitSize()){
                            totalVCardAddBytes = 0;
                        }
                    }
                    
                    slowSyncReport.setAddNums(addCount);  
                } catch (ParseException e) {
                    Log.error(TAG_LOG, "parse error:", e);
                    throw new SyncException(10,
                            e.getMessage());
                } catch (IOException e) {
                    Log.error(TAG_LOG, "parse error:", e);
                    throw new SyncException(10,
                            e.getMessage());
                }
            }else if(2 == calc){
                try {
                    // Final commit for the bulk add; its keys are appended to allKeys, and
                    // reminders and photos are converted before the luid/guid pairs and photo keys
                    // are saved.
                    cm.commit();
                    for(int index1 = 0;index1<cm.newKeys.size();index1++){
                        cm.allKeys.add(cm.newKeys.get(index1));
                    }
                    Log.info(TAG_LOG, "cm allkeys size is "+cm.allKeys.size());
                    if(cm.isNeedExtend){
                        cm.convertRemindRawIdByIndex();  
                    }
                    
                    cm.saveContactContanPhoto();
                    
                    saveLocalMapping(cm.newKeys,slowSyncReport);
                    
                    cm.convertPhotoByIndex();  
                    // Pairs every key in allKeys with the guid at the same position, then
                    // savePhotoKey uses those pairs.
                    saveRawIdAndGuid();
                    savePhotoKey();
                    slowSyncReport.setAddNums(addCount);
                    Log.info(TAG_LOG, "contact receiver server add count is-----"+addCount);
                } catch (IOException e) {
                    Log.error(TAG_LOG, "commit error:", e);
                    throw new SyncException(10,
                            e.getMessage());
                }
            } 
        }else{
            // Unknown data types are only logged; no exception is thrown.
            Log.error(TAG_LOG, "insertData dataType unkown, dataType is : " + dataType);
        }
    }
    
    /**
     * Fills luIdAndGuidList from allKeys and guid by position; guid must hold at least as many
     * entries as allKeys or get throws IndexOutOfBoundsException.
     */
    private void saveRawIdAndGuid(){
        for(int index = 0;index<cm.allKeys.size();index++){
            String luId = cm.allKeys.get(index);
            
            cm.luIdAndGuidList.put(luId, guid.get(index));
        }
    }
    
    /**
     * Stores each guid's photo URL under its local id in downphotoPreferences, so photos found by
     * guid are later downloaded by local id; guids with no URL are skipped.
     */
    public void savePhotoKey(){
        for (Map.Entry<String, String> entry : cm.luIdAndGuidList.entrySet()){
            String luId = entry.getKey();
            String guId = entry.getValue();
            if(!TextUtils.isEmpty(cm.guidAndPhotoUrlList.get(guId))){
                String photoKey = cm.guidAndPhotoUrlList.get(guId);
                cm.downphotoPreferences.putString(luId, photoKey);
            }
        }
    }
    
    /**
     * Asks the tracker for fingerprints of the new keys and stores key-to-fingerprint pairs in the
     * tracker's mapping in one call; the time spent is always recorded in the report, even with no
     * tracker.
     */
    public void saveLocalMapping(List<String> newKeys,SlowSyncReport slowSyncReport){
        long s = System.currentTimeMillis();
        Hashtable rawKeyGuidMap = new Hashtable();
        if (versionCacheTracker != null) {
            HashMap<String, String> fingerPrints =versionCacheTracker.computeFingerprint(newKeys,cm.rawIdnewPhotoList);
            
            Log.info(TAG_LOG, "computeFingerprint cost the time is---- " + (System.currentTimeMillis() - s));
            // The loop runs over the fingerprint map's size and reads the first that many entries
            // of newKeys, so it expects one fingerprint per new key.
            for(int index = 0;index<fingerPrints.size();index++){
                rawKeyGuidMap.put(newKeys.get(index), fingerPrints.get(newKeys.get(index)));
            }
           
            Log.info(TAG_LOG, "saveLocalMapping size is  "+rawKeyGuidMap.size());
            versionCacheTracker.mp.putAllFast(rawKeyGuidMap);
        }
        slowSyncReport.setInsertMappingsFileTimeCostTime(
                System.currentTimeMillis() - s);
    }

    @Override
    public String getC2SMapping(SlowSyncReport slowSyncReport){
         // Builds the JSON that reports each local id with its server guid. For scenes "502" and
         // "503" it also records the items as received in the saved contacts sync status, so an
         // interrupted sync can be resumed.
         SyncStatus status = new SyncStatus(context, "contacts");
         
         if("502".equals(slowSyncReport.getSence()) || 
              "503".equals(slowSyncReport.getSence()) ){
                try {
                    status.load();
                    // The status is reset only if it was not already marked interrupted, so
                    // progress saved from an interrupted run is kept.
                    if(!status.getInterrupted()){
                        status.reset();
                        status.setInterrupted(true);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
         }
         
        // Returns null when there are no keys, including after endSync has set allKeys to null.
        if(cm!=null && cm.allKeys!=null && cm.allKeys.size() > 0){
            Log.info(TAG_LOG, "getC2SMapping size is  "+cm.allKeys.size());
            JSONObject json = null;
            JSONArray array = new JSONArray();
            for(int index = 0;index<cm.allKeys.size();index++){
                json = new JSONObject();
                String item = cm.allKeys.get(index);
                try {
                    // An empty luid is a failed add: it is reported with status "-1" and counted
                    // as a receive error. Example: keys ["12",""] with guids ["g1","g2"] give g1
                    // status "200" and g2 status "-1".
                    if(TextUtils.isEmpty(item)){
                        json.put("luid","");
                        json.put("guid",guid.get(index));
                        json.put("status", "-1");
                        slowSyncReport.addReceiverErrors("",-1);
                    }else{
                        json.put("luid",item);
                        json.put("guid",guid.get(index));
                        json.put("status", "200");
                        
                        if("502".equals(slowSyncReport.getSence()) || 
                             "503".equals(slowSyncReport.getSence()) ){
                            // Only successful adds are recorded in the saved status, and only for
                            // scenes "502" and "503".
                            status.addReceivedItem(guid.get(index), item,"Add", 200);
                        }
                    }
                } catch (JSONException e) {
                    Log.error(TAG_LOG,"json parse error:",e);
                }
                array.put(json);
            }
            
            if("502".equals(slowSyncReport.getSence()) || 
                    "503".equals(slowSyncReport.getSence()) ){
                try {
                    // Saving is attempted only for those scenes; a save failure is printed and the
                    // JSON is still returned.
                    status.save();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } 
            return array.toString();
        }
        
        
        return null;
    }
   
    public void resetC2SMapping(SlowSyncReport slowSyncReport){
        // For scenes "502" and "503", marks each non-empty local id as having its mapping sent in
        // the saved status; a load failure is printed and the loop still runs.
        SyncStatus status = new SyncStatus(context, "contacts");
        try {
            status.load();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(cm!=null && cm.allKeys!=null && cm.allKeys.size() > 0){
            JSONObject json = null;
            for(int index = 0;index<cm.allKeys.size();index++){
                json = new JSONObject();
                String item = cm.allKeys.get(index);
                try {
                    if(!TextUtils.isEmpty(item)){
                        json.put("luid",item);
                        
                        if("502".equals(slowSyncReport.getSence()) || 
                                "503".equals(slowSyncReport.getSence()) ){
                        status.addMappingSent(item);
                        }
                    }
                } catch (JSONException e) {
                    Log.error(TAG_LOG,"json parse error:",e);
                }
            }
            if("502".equals(slowSyncReport.getSence()) || 
                 "503".equals(slowSyncReport.getSence()) ){
                try {
                    status.save();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public String createDataFile(int calc, String scene) {
        // Creates the outgoing data file through the manager, passing the scene, the phase, the
        // current sync event, a fixed step of 500 and false.
        return cm.createDataFileSe(scene,calc,getSyncEvent(),500,false);
    }
    
    public void initGetDataCursor(){
        // Delegates cursor setup to the manager; getData reads through it and uninitGetDataCursor
        // releases it.
        cm.initGetDataCursor();
    }
    
    public void uninitGetDataCursor(){
        cm.uninitGetDataCursor();
    }
    
    public String[] getData(int fromIndex, int toIndex,String scene) {
        // Returns the manager's data for the index range, reporting progress through the current
        // sync event.
        return cm.getData(fromIndex,toIndex,scene,getSyncEvent());
    }

    public void setIsSending(boolean isSending) {
        cm.setIsSending(isSending);
    }

    
    @Override
    public void deleteAll() throws IOException {
        // Uses the manager's quick full delete; IOException goes to the caller.
        cm.deleteAllQuick();
    }

    @Override
    public void deleteMappings() throws IOException {
        versionCacheTracker.deleteMappings();
    }
    
    @Override
    public void updateData(int calc,String dataType,List<String> dataList,int total,String scene,SlowSyncReport slowSyncReport){
        // Bulk update with the same three phases as insertData, but contacts are matched by the
        // raw contact id inside each vCard, so photos, reminders and photo URLs are keyed by that
        // id at once rather than by index.
        if(dataType.equalsIgnoreCase("text/x-vcard")){
            if(calc == 0){ 
                beginSyncContactAction();
                cm.initData();
                cm.initPhotoData();
                cm.beginTransaction();
                cm.setPrepareWithPhoto(false);
                lastPersent = 0;
                count = 0;
                updateCount = 0;
                totalVCardUpBytes = 0;
                
                cm.setLastCpuInfo(DeviceInfoUtil.getcurrentCpuInfo());
                cm.setCommitSize(DeviceInfoUtil.getCurrentContactStep(context));

            }else if(1 == calc){
                int percent = 0;
                try {
                    for(int index = 0;index<dataList.size();index++){
                        
                        totalVCardUpBytes = totalVCardUpBytes + dataList.get(index).length() * 2 + 4;
                        // Uses the same two-bytes-per-char plus 4 estimate; over 1048576 with ops
                        // pending it commits, and a commit failure ends the batch as SyncException
                        // code 10.
                        if(totalVCardUpBytes > 1048576){
                            if(cm.ops.size() > 0){
                                try {
                                    cm.commit();
                                } catch (IOException e) {
                                    Log.error(TAG_LOG, "commit error:", e);
                                    throw new SyncException(10,
                                            e.getMessage());
                                }
                                totalVCardUpBytes = 0;
                            }
                        }
                        
                        if((count+1) % 2 == 0){
                            try {
                                Thread.sleep(5);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        
                        Contact contact = parseContactEx(dataList.get(index).getBytes()); 
                        if(cm.isNeedExtend){
                            // Reminders are updated by raw contact id, which is known before
                            // commit.
                            cm.updateReminder(contact.getRawContactsId(),contact);
                        }
                        if(cm.isContactPhotoDownload && !TextUtils.isEmpty(contact.getPhotoUrl())){
                            // With download enabled the URL is stored under the raw id at once;
                            // otherwise the embedded photo is kept by raw id for updatePhoto in
                            // phase 2.
                            cm.downphotoPreferences.putString(String.valueOf(contact.getRawContactsId()), contact.getPhotoUrl());
                        }else if(contact.getPersonalDetail().getPhotos()!=null && 
                                contact.getPersonalDetail().getPhotos().size() > 0){
                            cm.rawcontactidAndphotoList.put(Long.valueOf(contact.getRawContactsId()), (TypifiedPluralProperty)contact.getPersonalDetail().getPhotos().get(0));
                        }
                        count = count + 1;
                        updateCount = updateCount + 1;
                        
                        // Update progress uses 75–90 percent for scenes "332" and "421", else
                        // 20–90. Example: total 50, count 25 gives 25*15/50+75=82 or
                        // 25*70/50+20=55.
                        if(scene.equals("332") || scene.equals("421")){
                            percent = count * 15 / total + 75;
                        }else{
                            percent = count * 70 / total + 20;
                        }
                        if(percent - lastPersent > 3 && this.getSyncEvent() != null) {
                            lastPersent = percent;
                            SyncResultEvent event = getSyncEvent(); 
                            event.eventCode=1;
                            event.dataType="sharecontact";
                            event.scene = scene;
                            event.processStep="zalrelor_process_local_data";
                            event.percent=percent;
                            EventBus.getDefault().post(event);
                        }   
                              
                        // The raw contact id is turned into the string key that cm.update expects.
                        cm.update(new StringBuilder(String.valueOf(contact.getRawContactsId())).toString(), contact);   
                        if(cm.ops.size() >= cm.getCommitSize()){
                            totalVCardUpBytes = 0;
                        }
                    }
                    slowSyncReport.setUpdateNums(updateCount);
                    
                } catch (ParseException e) {
                    Log.error(TAG_LOG, "parse error:", e);
                    throw new SyncException(10,
                            e.getMessage());
                } catch (IOException e) {                    
                    throw new SyncException(10,
                            e.getMessage());
                }
            }else if(2 == calc){
                try {
                    // Commits the last updates before photos are written, since updatePhoto runs
                    // after it.
                    cm.commit();
                } catch (IOException e) {
                    Log.error(TAG_LOG, "commit error:", e);
                    throw new SyncException(10,
                            e.getMessage());
                }
                slowSyncReport.setUpdateNums(updateCount);
                // Pairs allKeys with guid by position, as in insertData, and then writes the kept
                // photos and clears their map.
                saveRawIdAndGuid();
                cm.updatePhoto();
                cm.rawcontactidAndphotoList.clear();
                Log.info(TAG_LOG, "contact receiver server add count is-----"+updateCount);
            }
        }else{
            Log.error(TAG_LOG, "insertData dataType unkown, dataType is : " + dataType);
        }
    }
    
    @Override
    public void cancel(){
        // Cancels the superclass first, then the manager, so queued or running manager work can
        // stop as well.
        super.cancel();
        cm.cancel();
    }
    
    @Override
    public void slowSyncEnd() throws SyncException{
        
    }
   
}
