package com.zalrelor.android.sync.provider;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.gallavio.sync.source.pim.cloudcontact.ContactsBasicBean;
import com.zalrelor.android.sync.provider.preferences.CloudContactsPre;
import com.zalrelor.android.sync.provider.preferences.SyncRecordBean;
import com.zalrelor.android.sync.provider.preferences.SyncRecordPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Records go through the history provider; the record screen's list folds repeated no-change runs into one. */
    @Test
    public void historyRowsAreStoredAndIdleRepeatsFolded() {
        SyncRecordPreferences history = new SyncRecordPreferences(context, "sync_records");
        history.setList(Collections.singletonList(record(0, "200")));
        history.setList(Collections.singletonList(record(0, "200")));
        history.setList(Collections.singletonList(record(3, "200")));

        assertEquals(3, history.getList("contacts").size());
        List<?> shown = history.getListUnite("contacts");
        assertEquals(2, shown.size());
        assertEquals(3L, ((SyncRecordPreferences.syncResultData) shown.get(1)).syncLocalAddNumber);
        assertEquals(0, history.getList("sms").size());
    }

    /** Cloud contacts kept through the cloud-contacts provider; the public count leaves private ones out. */
    @Test
    public void cloudContactsAreCountedThroughTheProvider() {
        CloudContactsPre contacts = new CloudContactsPre(context, "contacts_basic");
        contacts.add(contact("Ann", "0"));
        contacts.add(contact("Bob", "1"));
        assertEquals(2, contacts.getAllCloudContactsCount());
        assertEquals(1, contacts.getPublicCloudContactsCount());
    }

    private static ContactsBasicBean contact(String name, String isPrivate) {
        ContactsBasicBean bean = new ContactsBasicBean();
        bean.SetContactsName(name);
        bean.SetContactsTel("10086");
        bean.SetPrivateValue(isPrivate);
        bean.SetGuid("g-" + name);
        return bean;
    }

    private static SyncRecordBean record(long added, String status) {
        SyncRecordBean bean = new SyncRecordBean();
        bean.setSyncType("contacts");
        bean.setSyncBeginTime(1000);
        bean.setSyncEndTime(2000);
        bean.setLocalAddNumber(added);
        bean.setAlterMode("200");
        bean.setResquestMode("200");
        bean.setSyncStatus(status);
        return bean;
    }
}
