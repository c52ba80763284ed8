/*
 * Checks three stores without a test site: ConfigStore's defaults, save and bad JSON;
 * PlayHistoryDao's insert, load, update, delete and count; and DeviceIdUtil's choice of id as the
 * serial, ANDROID_ID and an installation id are made unusable one after another.
 */
package com.dortevel.pianku.util;

import android.os.Build;
import android.provider.Settings;

import com.dortevel.pianku.bean.AppConfig;
import com.dortevel.pianku.bean.PlayHistory;
import com.dortevel.pianku.db.PlayHistoryDao;
import com.dortevel.pianku.util.prefs.ConfigStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class StoresTest {

    @Test
    public void configStoreDefaultsSavesAndRejectsBadJson() {
        AppConfig config = ConfigStore.load();
        // With nothing saved, load gives the built-in defaults: four hosts, each written as
        // URL@name.
        assertEquals(4, config.getHosts().size());
        assertEquals("https://m.line1.example@线路一", config.getHosts().get(0));
        config.setHosts(Collections.singletonList("http://127.0.0.1:1@本机"));
        ConfigStore.save(config);
        assertEquals(Collections.singletonList("http://127.0.0.1:1@本机"), ConfigStore.load().getHosts());
        SharedPrefsUtil.getInstance("config").putString("APPCONFIG", "{'hosts': [");
        // Unparsable JSON under APPCONFIG makes load return null rather than the defaults.
        assertNull(ConfigStore.load());
    }

    @Test
    public void playHistoryDaoStoresLoadsUpdatesAndDeletes() {
        PlayHistoryDao dao = AppContext.getInstance().getHistoryDao();
        dao.insert(new PlayHistory("http://site/play/1-1-1.html", 5000, 60000));
        dao.insert(new PlayHistory("http://site/play/1-1-2.html", 1000, 90000));
        // detachAll empties greenDAO's identity scope, so the next load reads the row from the
        // database instead of returning the cached object.
        dao.detachAll();
        PlayHistory stored = dao.load("http://site/play/1-1-1.html");
        assertEquals(5000, stored.getDuration());
        assertEquals(60000, stored.getTotal());
        stored.setDuration(7000);
        dao.update(stored);
        dao.detachAll();
        assertEquals(7000, dao.load("http://site/play/1-1-1.html").getDuration());
        assertEquals(1000, dao.load("http://site/play/1-1-2.html").getDuration());
        dao.delete(stored);
        dao.detachAll();
        assertNull(dao.load("http://site/play/1-1-1.html"));
        assertEquals(1, dao.count());
    }

    @Test
    public void deviceIdFallsBackFromSerialToAndroidIdToInstallationId() {
        setSerial("R58M31ZKQ2");
        // An accepted serial wins: the id is the name-based UUID of its bytes.
        assertEquals(uuid("R58M31ZKQ2"), id());
        // This serial is expected to be passed over, so ANDROID_ID decides.
        setSerial("X1ABCDEF9");
        setAndroidId("3f2a9c1b7d6e5a40");
        assertEquals(uuid("3f2a9c1b7d6e5a40"), id());
        // This ANDROID_ID is not used, so an installation id is made instead.
        setAndroidId("9774d56d682e549c");
        String installation = id();
        assertNotEquals(uuid("9774d56d682e549c"), installation);
        // Each of these ids is refused too, and the same installation id comes back every time, so
        // it is kept once made.
        for (String bad : new String[]{"0000-00000000000", "3f2a9c1b"}) {
            setAndroidId(bad);
            assertEquals(bad, installation, id());
        }
    }

    private static String id() {
        return DeviceIdUtil.getDeviceId(AppContext.getContext());
    }

    private static String uuid(String s) {
        return UUID.nameUUIDFromBytes(s.getBytes()).toString();
    }

    private static void setSerial(String serial) {
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", serial);
    }

    private static void setAndroidId(String id) {
        Settings.Secure.putString(AppContext.getContext().getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }
}
