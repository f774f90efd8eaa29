package net.jalnedor.appdriver.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import localserver.AppDriverServer;

import net.jalnedor.appdriver.sdk.compress.SdkConfig;
import net.jalnedor.appdriver.sdk.compress.TrackerThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * The tracker's branches; its jobs are tested through the launcher (com.dorrotro.HHBREADJP.AppDriverLaunchTest).
 */
@RunWith(RobolectricTestRunner.class)
public class AppDriverTrackerTest extends AppDriverTestBase {
    TrackerThread startupScan() {
        SdkConfig.init(SITE_ID, SITE_KEY, app, null);
        return new TrackerThread(app, new Handler(Looper.getMainLooper()), 1, null);
    }

    @Test
    public void pingAnswered401DisablesTheSdkForGood() throws Exception {
        server.stop();
        server = new AppDriverServer("another key").pointAppAtThis();
        startupScan().run();
        assertEquals(1, server.requests(".*").size());

        server.stop();
        server = new AppDriverServer(SITE_KEY).pointAppAtThis();
        SdkConfig.available = null;
        startupScan().run();
        assertEquals(0, server.requests(".*").size());
    }

    @Test
    public void redirect307OpensItsLocationInTheBrowser() throws Exception {
        String landing = server.base("production") + "landing";
        server.answerEvents(307, landing);
        startupScan().run();
        ShadowLooper.idleMainLooper();

        Intent browser = Shadows.shadowOf((Application) app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(landing, browser.getDataString());
        assertTrue(recorded("appdriver_0_install_1_0_production_incomplete_data"));
    }

    @Test
    public void failedSendIsRetriedFiveTimesThenGivenUp() throws Exception {
        server.answerEvents(500, null);
        for (int run = 0; run < 7; run++) {
            startupScan().run();
        }
        assertEquals(6, server.requests("/production/3\\.2\\.0a").size());
        assertTrue(recorded("appdriver_0_install_1_0_production_sendComplete"));
    }
}
