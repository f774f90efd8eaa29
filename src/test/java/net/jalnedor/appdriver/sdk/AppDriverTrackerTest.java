package net.jalnedor.appdriver.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

import localserver.AppDriverServer;

import net.jalnedor.appdriver.sdk.compress.AppDriverUtil;
import net.jalnedor.appdriver.sdk.compress.SdkConfig;
import net.jalnedor.appdriver.sdk.compress.TrackerThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppDriverTrackerTest extends AppDriverTestBase {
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
        assertEquals("127.0.0.1", AppDriverUtil.readFileToString("appdriver_last_ip"));
    }

    @Test
    public void childActionCompleteSendsItsActionEvent() throws Exception {
        started();
        // from a thread without a Looper, like the native game's
        Thread game = new Thread(() -> AppDriverTracker.childActionComplete("stage1"));
        game.start();
        game.join();
        await(() -> recorded("appdriver_0_stage1_1_0_production_sendComplete"));
        assertEquals("stage1", server.requests("/production/3\\.2\\.0a").get(1).query.get("advertisement"));
    }

    @Test
    public void targetCompleteSendsItsGyroEvent() throws Exception {
        started();
        AppDriverTracker.targetComplete("goal");
        await(() -> server.requests("/production/gyro/1\\.0\\.0t").size() == 2);
        assertEquals("goal", server.requests("/production/gyro/.*").get(1).query.get("advertisement"));
    }

    @Test
    public void testModeSendsToTheSandboxWithoutGyro() throws Exception {
        AppDriverTracker.setTestMode(true);
        AppDriverTracker.requestAppDriver(app, SITE_ID, SITE_KEY);
        await(() -> recorded("appdriver_0_install_1_0_sandbox_sendComplete"));
        assertEquals(1, server.requests("/sandbox/3\\.2\\.0a").size());
        assertEquals(0, server.requests(".*/gyro/.*").size());
        assertEquals(0, server.requests("/production/.*").size());
    }

    @Test
    public void developmentModeSendsToTheDevelopmentHost() throws Exception {
        AppDriverTracker.setDevMode(true);
        AppDriverTracker.requestAppDriver(app, SITE_ID, SITE_KEY);
        await(() -> recorded("appdriver_0_install_1_0_development_sendComplete")
                && recorded("appdriver_0_install_2_0_.*_development_sendComplete"));
        assertEquals(1, server.requests("/development/3\\.2\\.0a").size());
        assertEquals(1, server.requests("/development/gyro/1\\.0\\.0t").size());
        assertEquals(0, server.requests("/production/.*").size());
    }

    @Test
    public void verboseModeAsksEveryEventForAVerboseAnswer() throws Exception {
        AppDriverTracker.setVerboseMode(true);
        started();
        assertEquals("1", server.requests("/production/3\\.2\\.0a").get(0).query.get("verbose"));
    }

    @Test
    public void setRefreshAddsTheRefreshParameter() throws Exception {
        AppDriverTracker.setRefresh(5, "hhbread://back/");
        started();
        assertEquals("5;URL=hhbread://back/", server.requests("/production/3\\.2\\.0a").get(0).query.get("refresh"));
    }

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
