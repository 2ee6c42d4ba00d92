package com.gallavio.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.CalendarContract;

import com.gallavio.common.codec.Contact;
import com.gallavio.common.codec.model.common.Property;
import com.gallavio.common.codec.model.contact.Email;
import com.gallavio.common.codec.model.contact.Name;
import com.gallavio.common.codec.model.contact.Phone;
import com.gallavio.stubs.SyncServer;
import com.gallavio.sync.source.app.AndroidAppSyncSourceManager;
import com.gallavio.sync.source.app.AppSyncSource;
import com.gallavio.syncml.spds.SyncConfig;
import com.gallavio.syncml.spds.SyncMLAnchor;
import com.gallavio.syncml.spds.SyncManager;
import com.zalrelor.android.dao.configration.AndroidConfiguration;
import com.zalrelor.android.sync.protocol.ResponseListener;
import com.zalrelor.android.sync.protocol.ResponseParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The rules the sync jobs rest on: the vCard codec, change tracking, failures and the slow-sync reply format. */
@RunWith(RobolectricTestRunner.class)
public class EngineRulesTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void vCardKeepsFieldsThroughFormatAndParse() throws Exception {
        Contact c = new Contact();
        Name n = new Name();
        n.setFirstName(new Property("Zoë"));
        n.setLastName(new Property("Li;Wang"));
        n.setDisplayName(new Property("Zoë Li;Wang"));
        c.setName(n);
        Phone p = new Phone("+1 555 0100");
        p.setPhoneType("MobileTelephoneNumber");
        c.getPersonalDetail().addPhone(p);
        c.getPersonalDetail().addEmail(new Email("zoe@example.com"));
        c.setNote("line1\nline2");
        c.setGuId("g-7");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        c.toVCard(out, null);

        Contact back = new Contact();
        back.setVCard(out.toByteArray());
        assertEquals("Zoë", back.getName().getFirstName().getPropertyValueAsString());
        assertEquals("Li;Wang", back.getName().getLastName().getPropertyValueAsString());
        assertEquals("Zoë Li;Wang", back.getName().getDisplayName().getPropertyValueAsString());
        assertEquals("+1 555 0100", ((Phone) back.getPersonalDetail().getPhones().get(0)).getPropertyValueAsString());
        assertEquals("MobileTelephoneNumber", ((Phone) back.getPersonalDetail().getPhones().get(0)).getPhoneType());
        assertEquals("zoe@example.com", ((Email) back.getPersonalDetail().getEmails().get(0)).getPropertyValueAsString());
        assertEquals("line1\nline2", back.getNote());
        assertEquals("g-7", back.getGuId());
    }

    private AppSyncSource calendar() throws Exception {
        AndroidAppSyncSourceManager m = AndroidAppSyncSourceManager.getInstance(ctx);
        AppSyncSource s = m.setupSource(2, AndroidConfiguration.getInstance());
        m.registerSource(s);
        return s;
    }

    private static Uri event(Context ctx, String title) {
        ContentValues v = new ContentValues();
        v.put(CalendarContract.Events.TITLE, title);
        v.put(CalendarContract.Events.DTSTART, 1L);
        return ctx.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, v);
    }

    @Test
    public void trackerCountsUpdatesAndDeletesAfterASync() throws Exception {
        PhoneFixture.registerProviders();
        PhoneFixture.login(ctx, "u3");
        SyncServer server = PhoneFixture.startServer();
        try {
            AppSyncSource s = calendar();
            Uri a = event(ctx, "A");
            Uri b = event(ctx, "B");
            ChangeTracker t = (ChangeTracker) ((TrackableSyncSource) s.getSyncSource()).getTracker();
            assertEquals(2, t.getChangeCount().getNewItemsCount());
            new SyncManager(new SyncConfig(), null).sync(s.getSyncSource(), 200, false);
            assertEquals(0, t.getChangeCount().getTotalCount());

            ContentValues v = new ContentValues();
            v.put(CalendarContract.Events.TITLE, "A2");
            ctx.getContentResolver().update(a, v, null, null);
            ctx.getContentResolver().delete(b, null, null);
            ChangeTracker.ChangeCount cc = t.getChangeCount();
            assertEquals(0, cc.getNewItemsCount());
            assertEquals(1, cc.getUpdatedItemsCount());
            assertEquals(1, cc.getDeletedItemsCount());

            new SyncManager(new SyncConfig(), null).sync(s.getSyncSource(), 200, false);
            assertEquals(1, server.count("u3", "calendar"));
        } finally {
            PhoneFixture.stopServer(server);
        }
    }

    @Test
    public void unreachableServerFailsWithoutMovingTheAnchor() throws Exception {
        PhoneFixture.registerProviders();
        AppSyncSource s = calendar();
        event(ctx, "X");
        SyncMLAnchor anchor = (SyncMLAnchor) s.getSyncSource().getConfig().getSyncAnchor();
        long last = anchor.getLast();
        SyncConfig nowhere = new SyncConfig();
        nowhere.setSyncUrl("http://127.0.0.1:1/gallavio/ds/sync");
        try {
            new SyncManager(nowhere, null).sync(s.getSyncSource(), 200, false);
            fail("sync against no server succeeded");
        } catch (SyncException e) {
            assertEquals(131, e.getCode());
        }
        assertEquals(last, anchor.getLast());
        assertEquals(1, ((ChangeTracker) ((TrackableSyncSource) s.getSyncSource()).getTracker()).getChangeCount().getTotalCount());
    }

    @Test
    public void slowSyncReplyIsReadIntoStatusBatchesAndMappings() throws Exception {
        String reply = ResponseParser.HEADER_START + "\nstatus=200\nmessage=ok\ncount=2\n" + ResponseParser.HEADER_END + "\n"
                + ResponseParser.ITEMS_BEGIN + "BEGIN:VCARD\r\nEND:VCARD\r\n" + ResponseParser.ITEM_END
                + "U BEGIN:VCARD\r\nEND:VCARD\r\n" + ResponseParser.ITEM_END + ResponseParser.ITEMS_END
                + ResponseParser.DATA_BEGIN + "\n12" + ResponseParser.ITEM_SEPARATOR + "s9\n" + ResponseParser.DATA_END + "\n";
        final List<String> calls = new ArrayList<String>();
        final Map<String, String> mapped = new HashMap<String, String>();
        ResponseParser.getInstance(null).parse("301", new ByteArrayInputStream(reply.getBytes("UTF-8")), new ResponseListener() {
            public void onStatus(String code, String message, String count) {
                calls.add("status " + code + " " + count);
            }
            public void onAddData(int status, String type, List<String> list) {
                calls.add("add " + status + " " + list.size());
            }
            public void onUpdateData(int status, String type, List<String> list) {
                calls.add("update " + status + " " + list.size());
            }
            public void onMappings(Map<String, String> m) {
                mapped.putAll(m);
            }
            public void onMappings(String type, Map<String, String> m) {
            }
        });
        assertEquals("[status 200 2, add 0 0, add 1 1, add 2 0, update 0 0, update 1 1, update 2 0]", calls.toString());
        assertEquals("s9", mapped.get("12"));
        assertNull(mapped.get("s9"));
    }
}
