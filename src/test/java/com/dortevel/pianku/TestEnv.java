/*
 * Shared setup for Robolectric tests: start launches the local servers once, then before each test
 * repoints the app's URLs and SSDP target and clears the preference cache; newDevice and newUser
 * give a test a fresh identity, and waitFor and idle advance the main looper while background
 * threads finish work.
 */
package com.dortevel.pianku;

import android.os.Looper;
import android.provider.Settings;

import com.dortevel.pianku.core.AppConstants;
import com.dortevel.pianku.http.api.UserService;
import com.dortevel.pianku.util.SharedPrefsUtil;
import com.dortevel.pianku.util.androidupnp.service.manager.UpnpManager;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import stubs.ApiServer;
import stubs.RendererServer;
import stubs.SiteServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tests' world: the stand-in servers on loopback, the app pointed at them, and waiting for work in flight. */
public final class TestEnv {
    public static SiteServer site;
    public static ApiServer api;
    public static RendererServer renderer;

    private TestEnv() {
    }

    /** Starts the stand-ins once per sandbox and points the app's settings at them. */
    public static void start() throws IOException {
        if (site == null) {
            site = SiteServer.start();
            api = ApiServer.start();
            renderer = RendererServer.start();
            api.addHost("线路一", site.url());
        }
        // SharedPrefsUtil keeps the prefs of the test that first used them: drop them, so each test starts empty.
        try {
            // A static field, hence get(null); if the field is renamed in SharedPrefsUtil, this
            // fails as IllegalStateException.
            Field cache = SharedPrefsUtil.class.getDeclaredField("instanceCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Reassigned on every call, so a test that changes these globals doesn't leak into the
        // next.
        AppConstants.baseUrl = site.url();
        AppConstants.apiUrl = api.url();
        // Sends the search by unicast to the local renderer instead of the multicast group.
        UpnpManager.ssdpHost = "127.0.0.1";
        UpnpManager.ssdpPort = renderer.ssdpPort();
    }

    /** Makes the app a new device (a random ANDROID_ID), so the API stand-in gives it a user of its own. */
    public static void newDevice() {
        // OR-ing in Long.MIN_VALUE sets the top bit, so the hex ID always has 16 digits: a
        // nextLong of 1 becomes 8000000000000001.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
                Long.toHexString(new Random().nextLong() | Long.MIN_VALUE));
    }

    /** A new device's local user, fetched and stored by the app: its uid. */
    public static long newUser() {
        newDevice();
        // An AtomicLong, since the subscribe callback may run on another thread; 0 doubles as not
        // yet arrived, so the wait needs a nonzero uid.
        AtomicLong uid = new AtomicLong();
        new UserService().fetchLocalUser().subscribe(u -> uid.set(u.getUid()));
        waitFor("local user", () -> uid.get() != 0);
        return uid.get();
    }

    /** A loopback URL (no trailing slash) on a port nothing listens on. */
    public static String closedUrl() throws IOException {
        // Port 0 lets the system pick a free port; the socket closes on return, leaving that port
        // unbound.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            return "http://127.0.0.1:" + socket.getLocalPort();
        }
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            idle(20);
        }
    }

    /** Runs the main looper (its clock included) for the given time while other threads work. */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        // The do-while runs at least one 10 ms slice, even for 0 ms.
        do {
            // Advances the looper's clock by 10 ms, running tasks that fall due, then sleeps 10 ms
            // of real time for other threads.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
    }
}
