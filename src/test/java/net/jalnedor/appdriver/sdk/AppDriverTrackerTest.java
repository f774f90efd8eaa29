/*
 * Robolectric tests that call TrackerThread.run directly on the test thread against the local
 * server, then check the requests the server saw and the marker files left in the app's files dir.
 * The flags pick the work: startupScan uses 1, for which the tests expect the install report, and
 * 4 starts the session log, which uploads the sessions listed in appdriver_session.list. Work that
 * run() hands to the main-looper handler shows only after the looper is idled, as the redirect
 * test does.
 */
package net.jalnedor.appdriver.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;

import localserver.AppDriverServer;

import net.jalnedor.appdriver.sdk.compress.AppDriverUtil;
import net.jalnedor.appdriver.sdk.compress.LogEventSession;
import net.jalnedor.appdriver.sdk.compress.SdkConfig;
import net.jalnedor.appdriver.sdk.compress.TrackerThread;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * The tracker's branches and the session log it starts; the launcher's calls into the tracker are tested in com.dorrotro.HHBREADJP.AppDriverLaunchTest.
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
        // One request reaches the server that refuses the key; with the right key and
        // SdkConfig.available cleared, the second scan sends none, so the refusal outlives both
        // the new server and the reset.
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
        // Seven scans against a server answering 500 give six requests, the first attempt plus
        // five retries; the seventh sends nothing and the install is marked as sent anyway.
        for (int run = 0; run < 7; run++) {
            startupScan().run();
        }
        assertEquals(6, server.requests("/production/3\\.2\\.0a").size());
        assertTrue(recorded("appdriver_0_install_1_0_production_sendComplete"));
    }

    /** Runs the startup scan with the given flags (4 starts the session log) under the given locale. */
    void scan(int flags, Locale locale) {
        Locale before = Locale.getDefault();
        Locale.setDefault(locale);
        try {
            SdkConfig.init(SITE_ID, SITE_KEY, app, null);
            new TrackerThread(app, new Handler(Looper.getMainLooper()), flags, null).run();
        } finally {
            // The default locale is process-wide, so it is restored even if the scan throws.
            Locale.setDefault(before);
        }
    }

    /** Lists finished sessions under these ids; a "gone" id has no data and a "bad" one holds no JSON. */
    void storeSessions(String... ids) throws Exception {
        for (String id : ids) {
            // Ids are appended to the list file, since write opens .list names in MODE_APPEND,
            // while each session's data overwrites its own appdriver_<id> file; a bad id gets the
            // lone text {.
            write("appdriver_session.list", id + "\n");
            if (!id.startsWith("gone")) {
                write("appdriver_" + id, id.startsWith("bad") ? "{" : "{\"session_id\":\"" + id + "\"}");
            }
        }
    }

    void write(String name, String text) throws Exception {
        try (OutputStream out = app.openFileOutput(name, name.endsWith(".list") ? Context.MODE_APPEND : Context.MODE_PRIVATE)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    static JSONObject firstSession(AppDriverServer.Request post) throws Exception {
        return new JSONObject(post.data.get(0));
    }

    @Test
    public void sessionStartRemovesEveryStoredSessionItSent() throws Exception {
        storeSessions("s0", "s1", "s2", "s3", "s4", "s5", "s6", "s7", "s8", "s9");
        scan(4, Locale.US);
        // All ten stored sessions go out in one POST, and their files are removed afterwards.
        assertEquals(10, server.requests("/production/r").get(0).data.size());
        assertFalse(app.getFileStreamPath("appdriver_s9").exists());
    }

    @Test
    public void sessionsPastTheTenthAreKeptWhenAListedOneHasNoData() throws Exception {
        storeSessions("gone1", "s1", "s2", "s3", "s4", "s5", "s6", "s7", "s8", "s9", "gone2", "s10");
        scan(4, Locale.US);
        LogEventSession.stopSession();
        List<AppDriverServer.Request> posts = server.requests("/production/r");
        // Twelve ids are listed, two without data; s10, listed last, is expected as the first
        // session of the last POST once stopSession has run, and the list file is expected to be
        // empty.
        assertEquals("s10", firstSession(posts.get(posts.size() - 1)).getString("session_id"));
        assertEquals("", AppDriverUtil.readFileToString("appdriver_session.list"));
    }

    @Test
    public void sessionStopsEvenWhenAStoredSessionIsUnreadable() throws Exception {
        scan(4, Locale.US);
        storeSessions("bad");
        // The test passes only if stopSession, and a logEvent after it, throw nothing despite the
        // unreadable session stored while the log runs.
        LogEventSession.stopSession();
        LogEventSession.logEvent("after stop");
    }

    @Test
    public void namesSentStayTheSameUnderATurkishLocale() throws Exception {
        scan(1 | 4, new Locale("tr", "TR"));
        assertEquals("install", server.requests("/production/3\\.2\\.0a").get(0).query.get("advertisement"));
        assertEquals(SITE_ID, firstSession(server.requests("/production/r").get(0)).getInt("site_id"));
    }
}
