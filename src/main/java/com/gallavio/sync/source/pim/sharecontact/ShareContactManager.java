package com.gallavio.sync.source.pim.sharecontact;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.gallavio.common.codec.Contact;
import com.gallavio.common.codec.model.common.TypifiedPluralProperty;
import com.gallavio.common.codec.model.contact.Customdayreminder;
import com.gallavio.common.codec.vcard.VCardContactFormatter;
import com.gallavio.sync.SyncResultEvent;
import com.gallavio.sync.source.pim.contact.ContactManager;
import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.common.utils.CDataDefine;
import com.zalrelor.android.common.utils.DeviceInfoUtil;
import com.zalrelor.android.dao.MappingsPreferences;
import com.zalrelor.android.sync.protocol.ResponseParser;

import org.json.JSONException;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

/**
 * The ContactManager of the contact sources, with the state a sync keeps beside the contacts:
 * photo URLs and photos waiting to be written, birthday and anniversary reminders, and the
 * slow-sync data file.
 */
public class ShareContactManager extends ContactManager {

    private static final String TAG = "ShareContactManager";

    public HashMap<String, String> guidAndPhotoUrlList = new HashMap<String, String>();
    public HashMap<String, String> luIdAndGuidList = new HashMap<String, String>();
    public HashMap<Long, Customdayreminder> rawIdandbirthdayHashMap = new HashMap<Long, Customdayreminder>();
    public HashMap<Long, Customdayreminder> rawIdandanniversarydayHashMap = new HashMap<Long, Customdayreminder>();
    public HashMap<Long, Long> idAndRawIdHashMap = new HashMap<Long, Long>();
    public HashMap<Long, Long> idAndContactIdbirthdayHashMap = new HashMap<Long, Long>();
    public HashMap<Long, Long> idAndContactIdanniversaryHashMap = new HashMap<Long, Long>();
    public HashMap<Long, TypifiedPluralProperty> indexAndphotoList = new HashMap<Long, TypifiedPluralProperty>();
    public HashMap<Long, TypifiedPluralProperty> rawcontactidAndphotoList = new HashMap<Long, TypifiedPluralProperty>();
    public HashMap<Long, Contact> indexAndReminderList = new HashMap<Long, Contact>();
    public ArrayList<String> rawIdphotoList = new ArrayList<String>();
    public ArrayList<String> rawIdnewPhotoList = new ArrayList<String>();
    public MappingsPreferences downphotoPreferences;
    public MappingsPreferences upphotoPreferences;
    public boolean isContactPhotoDownload;
    public boolean isContactPhotoUpload;
    /** Reminders are kept apart from the contacts on phones without multiple birthdays. */
    public boolean isNeedExtend;
    private final boolean isShare;
    private boolean prepareWithPhoto;
    private int commitSize = 50;
    private DeviceInfoUtil.CpuInfo lastCpuInfo;
    private volatile boolean cancel;
    private volatile boolean isSending;
    private List<String> dataKeys;

    public ShareContactManager(Context context, boolean isShare) {
        super(context);
        this.isShare = isShare;
        downphotoPreferences = new MappingsPreferences(context, "contacts_photo_down");
        upphotoPreferences = new MappingsPreferences(context, "contacts_photo_up");
    }

    public void initPhotoData() {
        isContactPhotoDownload = CDataDefine.getInstance().getContactPhotoDownload() == 0;
        isContactPhotoUpload = CDataDefine.getInstance().getContactPhotoUpload() == 0;
        rawIdphotoList.clear();
        rawIdnewPhotoList.clear();
        indexAndphotoList.clear();
        rawcontactidAndphotoList.clear();
    }

    public boolean getPrepareWithPhoto() { return prepareWithPhoto; }
    public void setPrepareWithPhoto(boolean b) { prepareWithPhoto = b; }
    public int getCommitSize() { return commitSize; }
    public void setCommitSize(int size) { commitSize = size <= 0 ? 50 : size; }
    public void setLastCpuInfo(DeviceInfoUtil.CpuInfo info) { lastCpuInfo = info; }
    public void setIsSending(boolean sending) { isSending = sending; }

    public void cancel() {
        cancel = true;
    }

    /** Stores a contact's picture as its photo data row. */
    public void writeDisplayPhoto(long rawContactId, byte[] image) {
        if (image == null) {
            return;
        }
        resolver.delete(Data.CONTENT_URI, Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?",
                new String[] {String.valueOf(rawContactId), CommonDataKinds.Photo.CONTENT_ITEM_TYPE});
        ContentValues v = new ContentValues();
        v.put(Data.RAW_CONTACT_ID, rawContactId);
        v.put(Data.MIMETYPE, CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
        v.put(Data.DATA15, image);
        resolver.insert(Data.CONTENT_URI, v);
    }

    /** Photos of the contacts added by a slow sync, keyed by their position, written once keyed. */
    public void convertPhotoByIndex() {
        int base = allKeys == null ? 0 : allKeys.size() - newKeys.size();
        for (java.util.Map.Entry<Long, TypifiedPluralProperty> e : indexAndphotoList.entrySet()) {
            int i = (int) (e.getKey() - base);
            if (i >= 0 && i < newKeys.size() && newKeys.get(i).length() > 0) {
                writeDisplayPhoto(Long.parseLong(newKeys.get(i)), e.getValue().getImage());
            }
        }
        indexAndphotoList.clear();
    }

    public void updatePhoto() {
        for (java.util.Map.Entry<Long, TypifiedPluralProperty> e : rawcontactidAndphotoList.entrySet()) {
            writeDisplayPhoto(e.getKey(), e.getValue().getImage());
        }
    }

    public void saveContactContanPhoto() {
        for (String key : newKeys) {
            if (key.length() > 0) {
                rawIdnewPhotoList.add(key);
            }
        }
    }

    public void addIndexReminder(int index, Contact contact) {
        indexAndReminderList.put((long) index, contact);
    }

    public void convertRemindRawIdByIndex() {
        indexAndReminderList.clear();
    }

    public void updateReminder(String rawId, Contact contact) {
    }

    public void getcontactIdByRawContactId(Context context) {
    }

    public void getIdByContactId() {
    }

    public void deleteOnlyCustomDay(List<Long> contactIds) {
    }

    public void prepareCustomDay(List<Customdayreminder> reminders) {
    }

    public void uniteUploadList() {
    }

    public int getUpContactNum() {
        return upphotoPreferences.getAll() == null ? 0 : upphotoPreferences.getAll().size();
    }

    public int getDownContactNum() {
        return downphotoPreferences.getAll() == null ? 0 : downphotoPreferences.getAll().size();
    }

    /** Photos are sent inside the vCards, so nothing is left to upload apart. */
    public void uploadContactPhoto(int done, int total, SyncResultEvent event) throws JSONException {
        upphotoPreferences.clear();
    }

    /** Photos come inside the vCards, so nothing is left to download apart. */
    public void downloadContactPhoto(int done, int total, SyncResultEvent event) {
        downphotoPreferences.clear();
    }

    public void deleteAllQuick() throws IOException {
        deleteAll();
    }

    public void initGetDataCursor() {
        dataKeys = new ArrayList<String>();
        try {
            for (Enumeration e = getAllKeys(); e.hasMoreElements();) {
                dataKeys.add((String) e.nextElement());
            }
        } catch (IOException e) {
            Log.error(TAG, "initGetDataCursor", e);
        }
    }

    public void uninitGetDataCursor() {
        dataKeys = null;
    }

    /** The vCards of the contacts fromIndex (inclusive) to toIndex (exclusive). */
    public String[] getData(int fromIndex, int toIndex, String scene, SyncResultEvent event) {
        if (dataKeys == null) {
            initGetDataCursor();
        }
        List<String> out = new ArrayList<String>();
        VCardContactFormatter f = new VCardContactFormatter(null, "UTF-8");
        for (int i = Math.max(0, fromIndex); i < Math.min(toIndex, dataKeys.size()) && !cancel; i++) {
            try {
                Contact c = load(dataKeys.get(i));
                out.add(f.formatContact(c, null).toString());
                if (allKeys != null) allKeys.add(dataKeys.get(i));
            } catch (Exception e) {
                Log.error(TAG, "getData " + dataKeys.get(i), e);
            }
        }
        return out.toArray(new String[0]);
    }

    /**
     * Writes every contact as a vCard into the source's data file, between ITEMS_BEGIN and
     * ITEMS_END, each followed by ITEM_END; returns the file's path.
     */
    public String createDataFileSe(String scene, int count, SyncResultEvent event, int step, boolean withPhoto) {
        String path = CDataDefine.getSourceFileAbsPath(context, isShare ? "sharecontact" : "contacts", "client");
        File f = new File(path);
        if (f.getParentFile() != null) {
            f.getParentFile().mkdirs();
        }
        if (allKeys == null) {
            allKeys = new ArrayList<String>();
        }
        OutputStream os = null;
        try {
            os = new BufferedOutputStream(new FileOutputStream(f));
            os.write(ResponseParser.ITEMS_BEGIN.getBytes("UTF-8"));
            VCardContactFormatter fm = new VCardContactFormatter(null, "UTF-8");
            for (Enumeration e = getAllKeys(); e.hasMoreElements() && !cancel;) {
                String key = (String) e.nextElement();
                try {
                    Contact c = load(key);
                    c.setRawContactsId(key);
                    os.write(fm.formatContact(c, null).toString().getBytes("UTF-8"));
                    os.write(ResponseParser.ITEM_END.getBytes("UTF-8"));
                    allKeys.add(key);
                } catch (Exception ex) {
                    Log.error(TAG, "createDataFileSe " + key, ex);
                }
            }
            os.write(ResponseParser.ITEMS_END.getBytes("UTF-8"));
        } catch (IOException e) {
            Log.error(TAG, "createDataFileSe", e);
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    Log.error(TAG, "close", e);
                }
            }
        }
        return path;
    }

    /** Only raw contacts of this manager's kind: all of them. */
    protected String getRawContactsSelection() {
        return RawContacts.DELETED + "=0";
    }
}
