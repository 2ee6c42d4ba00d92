package com.zalrelor.android.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.a.a.a.c;
import com.android.userinfo.account.storage.UserInfoStorage;
import com.zalrelor.android.dao.config.User;
import com.zalrelor.android.dao.config.UserDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SettingsStoreTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** A login saved through the phone's account store is what the app's "userinfo" store and c.a() read. */
    @Test
    public void accountWrittenByRomStoreIsReadByApp() {
        Map<String, String> login = new HashMap<String, String>();
        login.put("serverId", "4711");
        login.put("sessionId", "s-1");
        UserInfoStorage.getInstance().saveUserInfo(context, login);

        assertEquals("4711", new UserInfoPreferences(context, "userinfo").getString("serverId", ""));
        assertEquals("s-1", c.a().a(context, "sessionId", ""));
        assertTrue(c.a().b(context));

        UserInfoStorage.getInstance().clearUserInfo(context);
        assertFalse(c.a().b(context));
    }

    /** Flags are kept as "TRUE", the value the sync source queries over the userconfig table look for. */
    @Test
    public void booleanFlagsAreStoredAsTrueForConfigQueries() {
        UserConfigurePreferences prefs = new UserConfigurePreferences(context, "userconfig");
        prefs.putBoolean("SYNC_SOURCE_ENABLED-16", true);
        prefs.putBoolean("SYNC_SOURCE_ENABLED-2", false);

        List<User> enabled = prefs.getUserDao().queryBuilder()
                .where(UserDao.Properties._key.like("SYNC_SOURCE_ENABLED-%"), UserDao.Properties._value.eq("TRUE")).list();
        assertEquals(1, enabled.size());
        assertEquals("SYNC_SOURCE_ENABLED-16", enabled.get(0).get_key());

        com.zalrelor.android.sync.provider.preferences.UserConfigurePreferences old =
                new com.zalrelor.android.sync.provider.preferences.UserConfigurePreferences(context, "userconfig");
        assertTrue(old.getBoolean("SYNC_SOURCE_ENABLED-16", false));
        assertFalse(old.isKeyExist("SYNC_SOURCE_ENABLED_IN_WIFI-16"));
    }

    /** A mapping table keeps one value per key; getAll is ordered by key and removeBatch drops only the given keys. */
    @Test
    public void mappingTableReplacesAndRemoves() {
        MappingsPreferences sms = new MappingsPreferences(context, "sms");
        sms.putString("b", "1");
        sms.putString("a", "2");
        sms.putString("b", "3");
        assertEquals(Arrays.asList("a", "b"), new ArrayList<String>(sms.getAll().keySet()));
        assertEquals("3", new MappingsPreferences(context, "sms").getString("b", ""));

        sms.removeBatch(Arrays.asList("a"));
        assertEquals(1, sms.getAll().size());
        assertEquals("", new MappingsPreferences(context, "note").getString("b", ""));
    }
}
