package com.gallavio.sync;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;

import com.android.account.user.storage.UserInfoStorage;
import com.gallavio.stubs.PhoneDataProvider;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** Test helper: registers the phone's data providers and writes and reads its data. */
public final class PhoneFixture {

    static final Uri SMS = Uri.parse("content://sms");

    private PhoneFixture() {
    }

    /** A sync server on a free port, the app's sync host pointed at it; stopServer points it back. */
    static com.gallavio.stubs.SyncServer startServer() throws Exception {
        com.gallavio.stubs.SyncServer server = new com.gallavio.stubs.SyncServer(0);
        com.zalrelor.android.recover.server.RecoveryTestSupport.pointSyncHostAt(server.getPort());
        return server;
    }

    static void stopServer(com.gallavio.stubs.SyncServer server) throws Exception {
        server.stop();
        com.zalrelor.android.recover.server.RecoveryTestSupport.pointSyncHostAt(18081);
    }

    /** A fresh, empty phone: every data provider registered anew. */
    public static void registerProviders() {
        for (String authority : PhoneDataProvider.AUTHORITIES) {
            ProviderInfo info = new ProviderInfo();
            info.authority = authority;
            Robolectric.buildContentProvider(PhoneDataProvider.class).create(info);
        }
    }

    static void login(Context ctx, String user) {
        UserInfoStorage.getInstance().putString(ctx, UserInfoStorage.KEY_SERVER_ID, user);
        UserInfoStorage.getInstance().putString(ctx, UserInfoStorage.KEY_SESSION_ID, "session-" + user);
    }

    /** Adds a contact with a name and a mobile number; returns its raw contact's id. */
    public static long addContact(Context ctx, String name, String phone) {
        ContentValues raw = new ContentValues();
        raw.put(ContactsContract.RawContacts.DELETED, 0);
        raw.put(ContactsContract.RawContacts.VERSION, 1);
        raw.put(ContactsContract.RawContacts.STARRED, 0);
        Uri r = ctx.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, raw);
        long id = Long.parseLong(r.getLastPathSegment());
        ContentValues n = new ContentValues();
        n.put(ContactsContract.Data.RAW_CONTACT_ID, id);
        n.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        n.put(ContactsContract.Data.DATA1, name);
        n.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, name);
        ctx.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, n);
        ContentValues p = new ContentValues();
        p.put(ContactsContract.Data.RAW_CONTACT_ID, id);
        p.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        p.put(ContactsContract.Data.DATA1, phone);
        p.put(ContactsContract.Data.DATA2, 2);
        ctx.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, p);
        return id;
    }

    public static void addSms(Context ctx, String address, String body, long date) {
        ContentValues v = new ContentValues();
        v.put("address", address);
        v.put("body", body);
        v.put("date", date);
        v.put("type", 1);
        v.put("read", 1);
        v.put("thread_id", 1);
        ctx.getContentResolver().insert(SMS, v);
    }

    static void addCall(Context ctx, String number, long date, int duration) {
        ContentValues v = new ContentValues();
        v.put(CallLog.Calls.NUMBER, number);
        v.put(CallLog.Calls.DATE, date);
        v.put(CallLog.Calls.DURATION, duration);
        v.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
        v.put(CallLog.Calls.NEW, 0);
        ctx.getContentResolver().insert(CallLog.Calls.CONTENT_URI, v);
    }

    /** One column of every row of a table, in _id order. */
    static List<String> column(Context ctx, Uri uri, String column, String selection) {
        List<String> out = new ArrayList<String>();
        Cursor c = ctx.getContentResolver().query(uri, new String[] {column}, selection, null, "_id ASC");
        while (c.moveToNext()) {
            out.add(c.getString(0));
        }
        c.close();
        return out;
    }
}
