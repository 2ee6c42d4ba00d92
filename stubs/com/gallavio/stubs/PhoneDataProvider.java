// Stand-in for the phone's data providers (contacts, SMS, call log, bookmarks, calendar, media, memo notes, SIM card): one SQLite table per URI path, registered on each authority by the tests and the start example.
package com.gallavio.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the rows written to it in an in-memory SQLite database. The first path segment of a URI
 * names the table (content://call_log/calls is the table "calls"; content://sms the table "sms");
 * a trailing number selects one row by _id. A table starts with the columns the platform's
 * provider has; columns that an insert or update brings are added. Queries on other columns fail
 * as on the device.
 */
public class PhoneDataProvider extends ContentProvider {

    /** The authorities this stand-in serves, as on a phone. */
    public static final String[] AUTHORITIES = {"com.android.contacts", "sms", "mms", "mms-sms",
            "call_log", "browser", "com.android.browser", "com.android.calendar", "media", "com.zenlalio.android.memo.provider", "icc"};

    private static final Map<String, String> COLUMNS = new HashMap<String, String>();

    static {
        COLUMNS.put("sms", "thread_id,address,person,date,date_sent,protocol,read,status,type,"
                + "reply_path_present,subject,body,service_center,locked,error_code,seen,sub_id");
        COLUMNS.put("calls", "number,date,duration,type,new,name,numbertype,numberlabel,countryiso,"
                + "is_read,geocoded_location,normalized_number,formatted_number,subscription_id,presentation,photo_id");
        COLUMNS.put("raw_contacts", "contact_id,account_name,account_type,data_set,sourceid,version,dirty,"
                + "deleted,starred,display_name,sync1,sync2,sync3,sync4,aggregation_mode,custom_ringtone,"
                + "send_to_voicemail,times_contacted,last_time_contacted");
        COLUMNS.put("data", "raw_contact_id,mimetype,is_primary,is_super_primary,data_version,data1,data2,"
                + "data3,data4,data5,data6,data7,data8,data9,data10,data11,data12,data13,data14,data15,"
                + "data_sync1,data_sync2,data_sync3,data_sync4");
        COLUMNS.put("contacts", "display_name,starred,has_phone_number,lookup,photo_id");
        COLUMNS.put("groups", "title,account_name,account_type,deleted,dirty,version,sourceid,notes,"
                + "group_visible,system_id");
        COLUMNS.put("bookmarks", "title,url,folder,parent,position,created,modified,deleted,bookmark,"
                + "visits,date,favicon,dirty,version,account_name,account_type");
        COLUMNS.put("events", "calendar_id,title,description,eventLocation,dtstart,dtend,eventTimezone,"
                + "duration,allDay,rrule,deleted,dirty,hasAlarm,organizer");
        COLUMNS.put("note", "group_id,title,content,create_date,update_date,secret,mark,location,note_type,note_id,"
                + "alert_date,alert_type,title_sortKey,miniature");
        COLUMNS.put("notegroup", "name,flag,sort,secret");
        COLUMNS.put("note_group", "name,is_system_flag,sort,securityflag");
        COLUMNS.put("markselect", "note_id,start,end,color");
        COLUMNS.put("mutimedia_info", "note_id,position,type,path");
        COLUMNS.put("images", "_data,title,_size,_display_name,mime_type,date_added,date_modified,description,"
                + "picasa_id,isprivate,datetaken,orientation,mini_thumb_magic,bucket_id,bucket_display_name");
        COLUMNS.put("audio", "_data,title,_size,_display_name,mime_type,date_added,date_modified,duration,artist,album");
        COLUMNS.put("settings", "account_name,account_type,ungrouped_visible,should_sync");
        COLUMNS.put("adn", "name,number");
        COLUMNS.put("calendars", "name,calendar_displayName,account_name,account_type,visible,sync_events");
    }

    /** Columns the platform's provider fills in when an insert leaves them out (table.column: value). */
    private static final Map<String, String> DEFAULTS = new HashMap<String, String>();

    static {
        DEFAULTS.put("raw_contacts.version", "1");
        DEFAULTS.put("raw_contacts.deleted", "0");
        DEFAULTS.put("groups.version", "1");
        DEFAULTS.put("groups.deleted", "0");
    }

    /** Columns that hold numbers (ids, dates, flags): compared as numbers, as on the device. */
    private static final Set<String> NUMERIC = new HashSet<String>(java.util.Arrays.asList(("_size,date_added,date_modified,datetaken,thread_id,person,date,"
            + "date_sent,protocol,read,status,type,reply_path_present,locked,error_code,seen,sub_id,duration,new,"
            + "numbertype,is_read,subscription_id,presentation,photo_id,contact_id,version,dirty,deleted,starred,"
            + "aggregation_mode,send_to_voicemail,times_contacted,last_time_contacted,raw_contact_id,is_primary,"
            + "is_super_primary,data_version,has_phone_number,group_visible,folder,parent,position,created,modified,group_id,"
            + "bookmark,visits,calendar_id,dtstart,dtend,allDay,hasAlarm,visible,sync_events,create_date,update_date,secret,mark,flag,sort,note_id,position,note_type,alert_date,alert_type").split(",")));

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        // The contacts database's view of the raw contacts, which the contact tidy-up names in its selection.
        table(Uri.parse("content://com.android.contacts/raw_contacts"));
        db.execSQL("CREATE VIEW view_raw_contacts AS SELECT * FROM raw_contacts");
        // As the phone's provider does, a raw contact's display name comes from its name row.
        table(Uri.parse("content://com.android.contacts/data"));
        db.execSQL("CREATE TRIGGER raw_contact_name AFTER INSERT ON data WHEN new.mimetype = 'vnd.android.cursor.item/name'"
                + " BEGIN UPDATE raw_contacts SET display_name = new.data1 WHERE _id = new.raw_contact_id; END");
        return true;
    }

    private synchronized String table(Uri uri) {
        List<String> seg = uri.getPathSegments();
        String t = seg.isEmpty() || isNumber(seg.get(0)) ? uri.getAuthority() : seg.get(0);
        if ("media".equals(uri.getAuthority()) && seg.size() > 1) {
            t = seg.get(1); // content://media/external/images/media: the table "images" (or "audio")
        }
        if ("icc".equals(uri.getAuthority())) {
            t = "adn_" + uri.getLastPathSegment(); // content://icc/adn/subId/N: the contacts on the SIM card of subscription N
        }
        t = t.replaceAll("[^A-Za-z0-9_]", "_");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + t + " (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
        Set<String> have = columns(t);
        String cols = COLUMNS.get(t.startsWith("adn_") ? "adn" : t);
        if (cols != null) {
            for (String c : cols.split(",")) {
                if (!have.contains(c)) {
                    db.execSQL("ALTER TABLE " + t + " ADD COLUMN \"" + c + "\"" + (NUMERIC.contains(c) ? " INTEGER" : " TEXT")
                            + (DEFAULTS.containsKey(t + "." + c) ? " DEFAULT " + DEFAULTS.get(t + "." + c) : ""));
                }
            }
        }
        return t;
    }

    private Set<String> columns(String t) {
        Set<String> have = new HashSet<String>();
        Cursor c = db.rawQuery("PRAGMA table_info(" + t + ")", null);
        while (c.moveToNext()) {
            have.add(c.getString(1));
        }
        c.close();
        return have;
    }

    private void addColumns(String t, ContentValues values) {
        if (values == null) {
            return;
        }
        Set<String> have = columns(t);
        for (String k : values.keySet()) {
            if (!have.contains(k)) {
                Object v = values.get(k);
                String type = v instanceof Number || v instanceof Boolean ? " INTEGER" : v instanceof byte[] ? " BLOB" : " TEXT";
                db.execSQL("ALTER TABLE " + t + " ADD COLUMN " + k.replaceAll("[^A-Za-z0-9_]", "_") + type);
            }
        }
    }

    private static boolean isNumber(String s) {
        return s.matches("\\d+");
    }

    private static String where(Uri uri, String selection) {
        List<String> seg = uri.getPathSegments();
        if (!seg.isEmpty() && isNumber(seg.get(seg.size() - 1))) {
            String byId = "_id = " + seg.get(seg.size() - 1);
            return selection == null || selection.length() == 0 ? byId : "(" + selection + ") AND " + byId;
        }
        return selection;
    }

    private void notifyChange(Uri uri) {
        if (getContext() != null) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        String t = table(uri);
        if ("threadID".equals(t)) {
            // The SMS threads: the thread of a set of recipients, made on first use.
            String recipients = android.text.TextUtils.join(";", uri.getQueryParameters("recipient"));
            addColumns(t, recipientValues(recipients));
            Cursor c = db.query(t, new String[] {"_id"}, "recipients = ?", new String[] {recipients}, null, null, null);
            if (c.getCount() > 0) {
                return c;
            }
            c.close();
            db.insert(t, null, recipientValues(recipients));
            return db.query(t, new String[] {"_id"}, "recipients = ?", new String[] {recipients}, null, null, null);
        }
        if (t.startsWith("adn_")) { // a SIM record's index is its place on the card
            return db.rawQuery("SELECT _id AS \"index\", name, number FROM " + t, null);
        }
        String limit = uri.getQueryParameter("limit");
        return new NamesIgnoreCase(db.query(t, projection, where(uri, selection), selectionArgs, null, null, sortOrder, limit));
    }

    /** Column names are found whatever their case, as SQLite itself treats them. */
    private static final class NamesIgnoreCase extends android.database.CursorWrapper {
        NamesIgnoreCase(Cursor c) {
            super(c);
        }

        @Override
        public int getColumnIndex(String name) {
            int i = super.getColumnIndex(name);
            if (i < 0 && name != null) {
                String[] names = getColumnNames();
                for (int j = 0; j < names.length; j++) {
                    if (names[j].equalsIgnoreCase(name)) {
                        return j;
                    }
                }
            }
            return i;
        }

        @Override
        public int getColumnIndexOrThrow(String name) {
            int i = getColumnIndex(name);
            if (i < 0) {
                throw new IllegalArgumentException("column '" + name + "' does not exist");
            }
            return i;
        }
    }

    private static ContentValues recipientValues(String recipients) {
        ContentValues v = new ContentValues();
        v.put("recipients", recipients);
        return v;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        String t = table(uri);
        addColumns(t, values);
        long id = db.insert(t, null, values == null ? new ContentValues() : values);
        if (id < 0) {
            return null;
        }
        Uri base = uri;
        List<String> seg = uri.getPathSegments();
        if (!seg.isEmpty() && isNumber(seg.get(seg.size() - 1))) {
            base = uri.buildUpon().path(uri.getPath().substring(0, uri.getPath().lastIndexOf('/'))).build();
        }
        Uri row = ContentUris.withAppendedId(base, id);
        notifyChange(uri);
        return row;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String t = table(uri);
        addColumns(t, values);
        int n = db.update(t, values, where(uri, selection), selectionArgs);
        if (n > 0) {
            notifyChange(uri);
        }
        return n;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        String t = table(uri);
        int n;
        try {
            n = db.delete(t, where(uri, selection), selectionArgs);
        } catch (SQLiteException e) {
            throw e;
        }
        if (n > 0) {
            notifyChange(uri);
        }
        return n;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/" + table(uri);
    }
}
