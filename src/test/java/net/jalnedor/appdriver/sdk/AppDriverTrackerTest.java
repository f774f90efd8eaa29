package net.jalnedor.appdriver.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

import localserver.AppDriverServer;

import net.jalnedor.appdriver.sdk.compress.LogEventSession;
import net.jalnedor.appdriver.sdk.compress.SdkConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppDriverTrackerTest {
    // AppDriverLaunch's site id and key
    static final int SITE_ID = 0;
    static final String SITE_KEY = "TEST";

    AppDriverServer server;
    Context app;

    @Before
    public void setUp() throws Exception {
        server = new AppDriverServer(SITE_KEY).pointAppAtThis();
        app = RuntimeEnvironment.getApplication();
        SdkConfig.context = null;
        SdkConfig.available = null;
        AppDriverTracker.setTestMode(false);
        AppDriverTracker.setDevMode(false);
        AppDriverTracker.setVerboseMode(false);
        AppDriverTracker.setRefresh(0, null);
    }

    @After
    public void tearDown() {
        LogEventSession.stopSession();
        server.stop();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    boolean recorded(String regex) {
        for (String name : app.getFilesDir().list()) {
            if (name.matches(regex)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void requestAppDriverPingsThenSendsInstallEventsAndSessionLog() throws Exception {
        AppDriverTracker.requestAppDriver(app, SITE_ID, SITE_KEY);
        await(() -> recorded("appdriver_0_install_1_0_production_sendComplete")
                && recorded("appdriver_0_install_2_0_.*_production_sendComplete")
                && !server.requests("/production/r").isEmpty());

        assertEquals("/production/3.0.2z", server.requests(".*").get(0).path);
        List<AppDriverServer.Request> events = server.requests("/production/3\\.2\\.0a");
        assertEquals(1, events.size());
        assertEquals("install", events.get(0).query.get("advertisement"));
        assertEquals(1, server.requests("/production/gyro/1\\.0\\.0t").size());
        assertTrue(server.requests("/production/r").get(0).data.get(0).contains("Session Start"));
    }
}
