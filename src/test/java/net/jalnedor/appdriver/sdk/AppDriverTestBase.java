/*
 * Subclasses share the server and app fields set here. Besides resetting SdkConfig and the
 * tracker's modes before each test and stopping the session log and server after it, the base
 * offers a polling await, a marker-file check and started(), which runs the tracker's launch
 * request and waits until the install report is recorded as sent.
 */
package net.jalnedor.appdriver.sdk;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.function.BooleanSupplier;

import localserver.AppDriverServer;

import net.jalnedor.appdriver.sdk.compress.LogEventSession;
import net.jalnedor.appdriver.sdk.compress.SdkConfig;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the server stand-in for each test and clears the SDK's process-wide state.
 */
public abstract class AppDriverTestBase {
    // AppDriverLaunch's site id and key
    static final int SITE_ID = 0;
    static final String SITE_KEY = "TEST";

    protected AppDriverServer server;
    protected Context app;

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

    protected static void await(BooleanSupplier done) throws InterruptedException {
        // Polls every 10 ms for up to 10000 ms, running pending main-looper tasks each round so
        // work posted from background threads is delivered; a timeout fails through assertTrue
        // instead of returning.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    protected boolean recorded(String regex) {
        for (String name : app.getFilesDir().list()) {
            if (name.matches(regex)) {
                return true;
            }
        }
        return false;
    }

    void started() throws InterruptedException {
        AppDriverTracker.requestAppDriver(app, SITE_ID, SITE_KEY);
        await(() -> recorded("appdriver_0_install_1_0_production_sendComplete"));
    }
}
