package com.gallavio.sync.source.pim.contact;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.gallavio.common.codec.Contact;
import com.gallavio.common.codec.model.common.Property;
import com.gallavio.common.codec.model.common.TypifiedPluralProperty;
import com.gallavio.common.codec.model.contact.Address;
import com.gallavio.common.codec.model.contact.Email;
import com.gallavio.common.codec.model.contact.Name;
import com.gallavio.common.codec.model.contact.PersonalDetail;
import com.gallavio.common.codec.model.contact.Phone;
import com.gallavio.common.codec.model.contact.Photo;
import com.gallavio.sync.AbstractDataManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

/**
 * Reads and writes contacts in the contacts provider. A contact's key is its raw contact id.
 * Adds and updates are queued between beginTransaction and commit; commit returns the keys of
 * the added contacts in order.
 */
public class ContactManager extends AbstractDataManager<Contact> {

    private static final String[] PHONE_TYPES = {"OtherTelephoneNumber", "HomeTelephoneNumber",
            "MobileTelephoneNumber", "BusinessTelephoneNumber"};

    public ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
    public List<String> newKeys = new ArrayList<String>();
    public List<String> allKeys;
    /** Position in ops of the raw contact insert of each queued add. */
    private final List<Integer> addOps = new ArrayList<Integer>();

    public ContactManager(Context context) {
        super(context);
    }

    @Override
    protected String getAuthority() {
        return ContactsContract.AUTHORITY;
    }

    /** Prepares the lists a sync fills. */
    public void initData() {
        allKeys = new ArrayList<String>();
        newKeys = new ArrayList<String>();
    }

    public void uninitData() {
        ops.clear();
        addOps.clear();
    }

    public Vector getSupportedFields() {
        return null;
    }

    @Override
    public Contact load(String key) throws IOException {
        Cursor rc = resolver.query(RawContacts.CONTENT_URI, new String[] {RawContacts._ID},
                RawContacts._ID + "=? AND " + RawContacts.DELETED + "=0", new String[] {key}, null);
        try {
            if (rc == null || !rc.moveToFirst()) {
                throw new IOException("No contact " + key);
            }
        } finally {
            if (rc != null) rc.close();
        }
        Contact contact = new Contact();
        contact.setId(key);
        contact.setRawContactsId(key);
        PersonalDetail pd = contact.getPersonalDetail();
        Cursor c = resolver.query(Data.CONTENT_URI, null, Data.RAW_CONTACT_ID + "=?",
                new String[] {key}, Data._ID + " ASC");
        if (c == null) {
            return contact;
        }
        try {
            while (c.moveToNext()) {
                String mime = c.getString(c.getColumnIndexOrThrow(Data.MIMETYPE));
                String d1 = c.getString(c.getColumnIndexOrThrow(Data.DATA1));
                if (CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(mime)) {
                    Name n = new Name();
                    n.setDisplayName(new Property(d1));
                    n.setFirstName(new Property(str(c, CommonDataKinds.StructuredName.GIVEN_NAME)));
                    n.setLastName(new Property(str(c, CommonDataKinds.StructuredName.FAMILY_NAME)));
                    n.setMiddleName(new Property(str(c, CommonDataKinds.StructuredName.MIDDLE_NAME)));
                    contact.setName(n);
                } else if (CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mime)) {
                    Phone p = new Phone(d1);
                    int t = c.getInt(c.getColumnIndexOrThrow(Data.DATA2));
                    p.setPhoneType(t >= 0 && t < PHONE_TYPES.length ? PHONE_TYPES[t] : PHONE_TYPES[0]);
                    pd.addPhone(p);
                } else if (CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(mime)) {
                    pd.addEmail(new Email(d1));
                } else if (CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE.equals(mime)) {
                    pd.addAddress(new Address(d1));
                } else if (CommonDataKinds.Note.CONTENT_ITEM_TYPE.equals(mime)) {
                    contact.setNote(d1);
                } else if (CommonDataKinds.Event.CONTENT_ITEM_TYPE.equals(mime)) {
                    int t = c.getInt(c.getColumnIndexOrThrow(Data.DATA2));
                    if (t == CommonDataKinds.Event.TYPE_BIRTHDAY) pd.setBirthday(d1);
                    else if (t == CommonDataKinds.Event.TYPE_ANNIVERSARY) pd.setAnniversary(d1);
                } else if (CommonDataKinds.Photo.CONTENT_ITEM_TYPE.equals(mime)) {
                    byte[] img = c.getBlob(c.getColumnIndexOrThrow(Data.DATA15));
                    if (img != null) {
                        Photo p = new Photo();
                        p.setImage(img);
                        pd.addPhoto(p);
                    }
                }
            }
        } finally {
            c.close();
        }
        return contact;
    }

    private static String str(Cursor c, String col) {
        int i = c.getColumnIndex(col);
        return i < 0 || c.getString(i) == null ? "" : c.getString(i);
    }

    private static String val(Property p) {
        return p == null ? null : p.getPropertyValueAsString();
    }

    /** Queues the data rows of a contact; rawIndex is the op of its raw contact, or -1 with rawId. */
    private void addDataOps(Contact contact, int rawIndex, String rawId) {
        List<ContentValuesBuilder> rows = new ArrayList<ContentValuesBuilder>();
        Name n = contact.getName();
        if (n != null) {
            String display = val(n.getDisplayName());
            if (display == null || display.length() == 0) {
                display = (nz(val(n.getFirstName())) + " " + nz(val(n.getLastName()))).trim();
            }
            rows.add(new ContentValuesBuilder(CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .put(Data.DATA1, display)
                    .put(CommonDataKinds.StructuredName.GIVEN_NAME, val(n.getFirstName()))
                    .put(CommonDataKinds.StructuredName.FAMILY_NAME, val(n.getLastName()))
                    .put(CommonDataKinds.StructuredName.MIDDLE_NAME, val(n.getMiddleName())));
        }
        PersonalDetail pd = contact.getPersonalDetail();
        for (Object o : pd.getPhones()) {
            Phone p = (Phone) o;
            int t = CommonDataKinds.Phone.TYPE_OTHER;
            for (int i = 1; i < PHONE_TYPES.length; i++) {
                if (PHONE_TYPES[i].equals(p.getPhoneType())) t = i;
            }
            rows.add(new ContentValuesBuilder(CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .put(Data.DATA1, val(p)).put(Data.DATA2, String.valueOf(t)));
        }
        for (Object o : pd.getEmails()) {
            rows.add(new ContentValuesBuilder(CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                    .put(Data.DATA1, val((Property) o)).put(Data.DATA2, "1"));
        }
        for (Object o : pd.getAddresses()) {
            rows.add(new ContentValuesBuilder(CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
                    .put(Data.DATA1, val((Property) o)));
        }
        if (contact.getNote() != null) {
            rows.add(new ContentValuesBuilder(CommonDataKinds.Note.CONTENT_ITEM_TYPE)
                    .put(Data.DATA1, contact.getNote()));
        }
        if (pd.getBirthday() != null && pd.getBirthday().length() > 0) {
            rows.add(new ContentValuesBuilder(CommonDataKinds.Event.CONTENT_ITEM_TYPE)
                    .put(Data.DATA1, pd.getBirthday())
                    .put(Data.DATA2, String.valueOf(CommonDataKinds.Event.TYPE_BIRTHDAY)));
        }
        if (pd.getAnniversary() != null && pd.getAnniversary().length() > 0) {
            rows.add(new ContentValuesBuilder(CommonDataKinds.Event.CONTENT_ITEM_TYPE)
                    .put(Data.DATA1, pd.getAnniversary())
                    .put(Data.DATA2, String.valueOf(CommonDataKinds.Event.TYPE_ANNIVERSARY)));
        }
        for (ContentValuesBuilder row : rows) {
            ContentProviderOperation.Builder b = ContentProviderOperation.newInsert(Data.CONTENT_URI);
            if (rawIndex >= 0) {
                b.withValueBackReference(Data.RAW_CONTACT_ID, rawIndex);
            } else {
                b.withValue(Data.RAW_CONTACT_ID, Long.parseLong(rawId));
            }
            b.withValue(Data.MIMETYPE, row.mime);
            for (String[] kv : row.values) {
                b.withValue(kv[0], kv[1]);
            }
            ops.add(b.build());
        }
        for (Photo p : pd.getPhotoObjects()) {
            if (p.getImage() == null) continue;
            ContentProviderOperation.Builder b = ContentProviderOperation.newInsert(Data.CONTENT_URI);
            if (rawIndex >= 0) b.withValueBackReference(Data.RAW_CONTACT_ID, rawIndex);
            else b.withValue(Data.RAW_CONTACT_ID, Long.parseLong(rawId));
            ops.add(b.withValue(Data.MIMETYPE, CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
                    .withValue(Data.DATA15, p.getImage()).build());
        }
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static class ContentValuesBuilder {
        final String mime;
        final List<String[]> values = new ArrayList<String[]>();

        ContentValuesBuilder(String mime) {
            this.mime = mime;
        }

        ContentValuesBuilder put(String k, String v) {
            if (v != null) values.add(new String[] {k, v});
            return this;
        }
    }

    /** Queues a new contact; its key is returned by commit. */
    @Override
    public String add(Contact contact) throws IOException {
        int rawIndex = ops.size();
        ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                .withValue(RawContacts.ACCOUNT_NAME, null)
                .withValue(RawContacts.ACCOUNT_TYPE, null)
                .withValue(RawContacts.VERSION, 1)
                .withValue(RawContacts.DELETED, 0)
                .withValue(RawContacts.STARRED, 0).build());
        addOps.add(rawIndex);
        addDataOps(contact, rawIndex, null);
        return "";
    }

    /** Queues the replacement of a contact's data rows. */
    @Override
    public void update(String key, Contact contact) throws IOException {
        ops.add(ContentProviderOperation.newDelete(Data.CONTENT_URI)
                .withSelection(Data.RAW_CONTACT_ID + "=?", new String[] {key}).build());
        addDataOps(contact, -1, key);
        Cursor c = resolver.query(RawContacts.CONTENT_URI, new String[] {RawContacts.VERSION},
                RawContacts._ID + "=?", new String[] {key}, null);
        int version = 1;
        if (c != null) {
            if (c.moveToFirst()) version = c.getInt(0) + 1;
            c.close();
        }
        ops.add(ContentProviderOperation.newUpdate(ContentUris.withAppendedId(RawContacts.CONTENT_URI,
                Long.parseLong(key))).withValue(RawContacts.VERSION, version).build());
    }

    @Override
    public void delete(String key) throws IOException {
        resolver.delete(Data.CONTENT_URI, Data.RAW_CONTACT_ID + "=?", new String[] {key});
        resolver.delete(RawContacts.CONTENT_URI, RawContacts._ID + "=?", new String[] {key});
    }

    /** Deletes each of the given raw contacts (the tidy-up's batches). */
    public void delete(List<String> keys) throws IOException {
        for (String key : keys) {
            delete(key);
        }
    }

    @Override
    public void deleteAll() throws IOException {
        resolver.delete(Data.CONTENT_URI, null, null);
        resolver.delete(RawContacts.CONTENT_URI, null, null);
    }

    @Override
    public boolean exists(String key) {
        Cursor c = resolver.query(RawContacts.CONTENT_URI, new String[] {RawContacts._ID},
                RawContacts._ID + "=? AND " + RawContacts.DELETED + "=0", new String[] {key}, null);
        try {
            return c != null && c.moveToFirst();
        } finally {
            if (c != null) c.close();
        }
    }

    @Override
    public Enumeration getAllKeys() throws IOException {
        Vector<String> keys = new Vector<String>();
        Cursor c = resolver.query(RawContacts.CONTENT_URI, new String[] {RawContacts._ID},
                RawContacts.DELETED + "=0", null, RawContacts._ID + " ASC");
        if (c != null) {
            while (c.moveToNext()) {
                keys.add(c.getString(0));
            }
            c.close();
        }
        return keys.elements();
    }

    @Override
    public void beginTransaction() {
        ops.clear();
        addOps.clear();
        newKeys = new ArrayList<String>();
    }

    /** Applies the queued operations; returns the keys of the added contacts in order. */
    @Override
    public Vector commit() throws IOException {
        Vector<String> keys = new Vector<String>();
        newKeys = new ArrayList<String>();
        if (ops.isEmpty()) {
            return keys;
        }
        try {
            ContentProviderResult[] res = resolver.applyBatch(getAuthority(), ops);
            for (int idx : addOps) {
                Uri u = idx < res.length ? res[idx].uri : null;
                String key = u == null ? "" : String.valueOf(ContentUris.parseId(u));
                keys.add(key);
                newKeys.add(key);
            }
        } catch (Exception e) {
            throw new IOException("Cannot apply contact changes: " + e);
        } finally {
            ops.clear();
            addOps.clear();
        }
        return keys;
    }

    /** Adds a contact at once; its key, or "-1" when the provider refused it. */
    public String addEx(Contact contact) {
        try {
            beginTransaction();
            add(contact);
            Vector keys = commit();
            return keys.isEmpty() || "".equals(keys.get(0)) ? "-1" : (String) keys.get(0);
        } catch (IOException e) {
            return "-1";
        }
    }

    /** Removes a raw contact and its data for good. */
    public void hardDelete(Long rawContactId) throws IOException {
        delete(String.valueOf(rawContactId));
    }

    /** Stores contacts read from a SIM card, in one batch. */
    public void addCard(List<Contact> contacts) throws IOException {
        beginTransaction();
        for (Contact c : contacts) {
            add(c);
        }
        commit();
    }

    /** The display name of a raw contact, or "". */
    public String getDisplayNameById(String key) {
        try {
            Name n = load(key).getName();
            return n == null ? "" : nz(val(n.getDisplayName()));
        } catch (IOException e) {
            return "";
        }
    }

    /** The first phone number of a raw contact, or "". */
    public String getDefaultTelById(String key) {
        try {
            List phones = load(key).getPersonalDetail().getPhones();
            return phones.isEmpty() ? "" : nz(val((TypifiedPluralProperty) phones.get(0)));
        } catch (IOException e) {
            return "";
        }
    }
}
