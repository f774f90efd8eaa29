/*
 * Tests the conversion managers against a fresh local ConversionServer for each test, reached
 * through the smaad.server.base property. Each test sets preferences or server answers, runs a job
 * through runJob, which waits for the threads the job spawns, and then checks the request paths
 * the server logged. It also checks the unsent rows left in each log database. sendLog calls each
 * manager's sendLog by reflection with a cursor factory that records every cursor, so the test can
 * check they were all closed.
 */
package jp.ralravex.smaad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import jp.ralravex.smaad.advertiser.SPSmaad;
import jp.ralravex.smaad.advertiser.conversion.SPConversionManager;
import jp.ralravex.smaad.advertiser.daily.SPDailyManager;
import jp.ralravex.smaad.advertiser.daily.log.DailyConversionLogDb;
import jp.ralravex.smaad.advertiser.frequency.SPFrequencyManager;
import jp.ralravex.smaad.advertiser.frequency.log.FrequencyLogDatabase;
import jp.ralravex.smaad.advertiser.iap.SPIAPManager;
import jp.ralravex.smaad.advertiser.iap.log.IapLogDatabase;
import jp.ralravex.smaad.advertiser.ltv.SPLTVManager;
import jp.ralravex.smaad.advertiser.ltv.log.LtvLogDatabase;
import jp.ralravex.smaad.stub.ConversionServer;
import jp.ralravex.smaad.util.preference.PrefsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The conversion jobs against the local stand-in server. Each job runs on its own threads; the
 * tests wait for those threads to end.
 */
@RunWith(RobolectricTestRunner.class)
public class SmaadConversionTest {
    /**
     * Started in startServer and stopped in stopServer for each test, so request logs and canned
     * answers never carry over between tests.
     */
    private ConversionServer server;
    private Context context;

    @Before
    public void startServer() throws Exception {
        server = ConversionServer.start();
        System.setProperty("smaad.server.base", server.getBase());
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        // The property is cleared before stopping, so nothing later points at a closed server.
        System.clearProperty("smaad.server.base");
        server.stop();
    }

    @Test
    public void referrerFromTheReceiverIsConvertedOnAppStart() throws Exception {
        // The broadcast is sent and the main looper idled before onCreate, so the receiver has
        // handled the referrer by the time the job runs.
        broadcastReferrer("smaad__ad1");
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        runJob(() -> new SPSmaad(activity).onCreate());

        final String uid = SPConversionManager.getUID(context);
        assertEquals(1, server.getRequests("/already").size());
        // mi is expected to be 40 lowercase hex digits, and pk is the app's package name.
        assertTrue(server.getRequests("/already").get(0).matches("/already\\?mi=[0-9a-f]{40}&pk=com.dorrotro.HHBREADJP"));
        assertEquals(1, server.getRequests("/inflow").size());
        assertEquals(1, server.getRequests("/conversion").size());
        // uu must equal the UID read after the job, and affid carries the broadcast referrer.
        assertTrue(server.getRequests("/conversion").get(0).matches("/conversion\\?affid=smaad__ad1&v=1&uu=" + uid + "&mi=[0-9a-f]{40}"));
        assertTrue(SPConversionManager.isEndedInitConversion(context));
    }

    @Test
    public void receiverStartsTheConversionWhenTheReferrerComesAfterTheFirstRun() throws Exception {
        // First run with no referrer: /already is queried, but no conversion is sent.
        runJob(() -> SPConversionManager.sendConversion(new SPSmaad(context).getConversionParameter()));
        assertEquals(1, server.getRequests("/already").size());
        assertTrue(server.getRequests("/conversion").isEmpty());

        // Wrapped in runJob because the receiver is expected to start the late conversion on a new
        // thread.
        runJob(() -> broadcastReferrer("smaad__late"));

        assertEquals(1, server.getRequests("/conversion").size());
        assertTrue(server.getRequests("/conversion").get(0).startsWith("/conversion?affid=smaad__late&"));
        assertTrue(SPConversionManager.isEndedInitConversion(context));
    }

    @Test
    public void otherReferrerDisablesTheConversion() throws Exception {
        // A referrer from another source is expected to turn conversions off rather than send one.
        broadcastReferrer("utm_source=google-play");

        runJob(() -> new SPSmaad(context).onCreate());

        assertTrue(server.getRequests("/conversion").isEmpty());
        assertTrue(SPConversionManager.isDisableConversion(context));
        assertFalse(SPConversionManager.isEndedInitConversion(context));
    }

    @Test
    public void duplicateAnswerEndsTheConversionWithoutSendingIt() throws Exception {
        // An answer of "1" from /already is expected to mark the conversion ended without any
        // /conversion request.
        server.answer("/already", 200, "1");
        broadcastReferrer("smaad__ad1");

        runJob(() -> new SPSmaad(context).onCreate());

        assertTrue(server.getRequests("/conversion").isEmpty());
        assertTrue(SPConversionManager.isEndedInitConversion(context));
    }

    @Test
    public void returnToTheAppAfterTheFirstResumeRunsTheConversionFlow() throws Exception {
        // A launched conversion polls the server on each flow; "2" leaves it as it is.
        PrefsHelper.putBoolean(context, "smaad_lanched_conversion", true);
        // With the daily flag set, only the launched-conversion poll is left for the flow to run.
        PrefsHelper.putBoolean(context, "smaad_finish_daily_conversion", true);
        server.answer("/already", 200, "2");
        final SPSmaad smaad = new SPSmaad(context);

        runJob(() -> {
            smaad.onCreate();
            smaad.onResume();
        });
        // onCreate plus the first onResume produce one /already request; each later onResume is
        // expected to add one more.
        assertEquals(1, server.getRequests("/already").size());

        runJob(smaad::onResume);
        assertEquals(2, server.getRequests("/already").size());
    }

    @Test
    public void dailyLogIsStoredSentAndDeletedOnceTaken() throws Exception {
        SPConversionManager.setEndedInitConversion(context, true);
        // A 500 answer leaves the daily row unsent; after the 200 answer, sendUnsentLog sends the
        // same row again. The identical path is therefore logged twice, each time with count=1.
        server.answer("/daily", 500, "");

        runJob(() -> SPDailyManager.sendConversion(context));
        assertEquals(1, count(new DailyConversionLogDb(context).queryUnsent()));

        server.answer("/daily", 200, "0");
        runJob(() -> SPDailyManager.sendUnsentLog(context));

        final String sent = "/daily?uu=" + SPConversionManager.getUID(context) + "&count=1";
        assertEquals(Arrays.asList(sent, sent), server.getRequests("/daily"));
        assertEquals(0, count(new DailyConversionLogDb(context).queryUnsent()));
    }

    @Test
    public void frequencyLogIsSentAndDeleted() throws Exception {
        SPConversionManager.setEndedInitConversion(context, true);

        runJob(() -> SPFrequencyManager.sendConversion(context));

        assertEquals(Collections.singletonList("/frequency?uu=" + SPConversionManager.getUID(context) + "&count=1"), server.getRequests("/frequency"));
        assertEquals(0, count(new FrequencyLogDatabase(context).queryUnsent()));
    }

    @Test
    public void iapLogIsSentAndDeleted() throws Exception {
        SPConversionManager.setEndedInitConversion(context, true);

        runJob(() -> SPIAPManager.sendConversion(context, 3));

        assertEquals(Collections.singletonList("/iap?uu=" + SPConversionManager.getUID(context) + "&charge_type=3"), server.getRequests("/iap"));
        assertEquals(0, count(new IapLogDatabase(context).queryUnsent()));
    }

    @Test
    public void ltvReportIsSentAndDeleted() throws Exception {
        // Unlike the other senders, the LTV report is sent without setting the ended-conversion
        // flag first.
        runJob(() -> SPLTVManager.reportLTV1(context));

        assertEquals(Collections.singletonList("/ltv?report=ltv1&uu=" + SPConversionManager.getUID(context) + "&cnt=1"), server.getRequests("/ltv"));
        assertEquals(0, count(new LtvLogDatabase(context).queryUnsent()));
    }

    @Test
    public void frequencyIapAndLtvSendersCloseTheirCursors() throws Exception {
        final List<Cursor> cursors = new ArrayList<Cursor>();
        // Each manager is expected to open one cursor on its empty log, giving 3 cursors in all.
        sendLog(SPFrequencyManager.class, new FrequencyLogDatabase(context), cursors);
        sendLog(SPIAPManager.class, new IapLogDatabase(context), cursors);
        sendLog(SPLTVManager.class, new LtvLogDatabase(context), cursors);

        assertEquals(3, cursors.size());
        for (final Cursor cursor : cursors) {
            assertTrue(cursor.isClosed());
        }
    }

    @Test
    public void forbiddenAnswerFinishesTheDailyFrequencyAndIapLogs() throws Exception {
        SPConversionManager.setEndedInitConversion(context, true);
        // A 403 answer is expected to set the finish flags for daily and frequency and to drop all
        // three logs. The second round then sends nothing, so each path stays at one request.
        server.answer("/daily", 403, "");
        server.answer("/frequency", 403, "");
        server.answer("/iap", 403, "");

        runJob(() -> {
            SPDailyManager.sendConversion(context);
            SPFrequencyManager.sendConversion(context);
            SPIAPManager.sendConversion(context, 1);
        });

        assertTrue(PrefsHelper.getBoolean(context, "smaad_finish_daily_conversion", false));
        assertTrue(PrefsHelper.getBoolean(context, "smaad_finish_frequency_conversion", false));
        assertEquals(0, count(new DailyConversionLogDb(context).queryUnsent()));
        assertEquals(0, count(new FrequencyLogDatabase(context).queryUnsent()));
        assertEquals(0, count(new IapLogDatabase(context).queryUnsent()));

        runJob(() -> {
            SPDailyManager.sendConversion(context);
            SPFrequencyManager.sendConversion(context);
        });
        assertEquals(1, server.getRequests("/daily").size());
        assertEquals(1, server.getRequests("/frequency").size());
    }

    private void broadcastReferrer(final String referrer) {
        context.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
        // Idles the main looper so the receiver has run before this method returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the manager's sendLog on the helper's (empty) log, keeping each cursor it opens. */
    private void sendLog(final Class<?> manager, final SQLiteOpenHelper db, final List<Cursor> cursors) throws Exception {
        // The factory is set before the helper opens its database, so every query cursor is
        // created through it and recorded.
        db.setOpenParams(new SQLiteDatabase.OpenParams.Builder().setCursorFactory((database, driver, table, query) -> {
            final Cursor cursor = new SQLiteCursor(driver, table, query);
            cursors.add(cursor);
            return cursor;
        }).build());
        // The parameter type is the helper's concrete class, so it must match the declared one
        // exactly; invoking with a null receiver requires sendLog to be static.
        final Method sendLog = manager.getDeclaredMethod("sendLog", Context.class, db.getClass());
        sendLog.setAccessible(true);
        sendLog.invoke(null, context, db);
        db.close();
    }

    private static int count(final Cursor cursor) {
        try {
            // The cursor is closed in finally, even if getCount throws.
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    /** Runs the job and waits for the threads it starts, and the threads those start, to end. */
    private static void runJob(final Runnable job) throws InterruptedException {
        // Snapshot of the threads alive before the job, so only threads it spawns are waited for.
        final Set<Thread> before = Thread.getAllStackTraces().keySet();
        job.run();
        final long deadline = System.currentTimeMillis() + 20000;
        // Repeats until a whole pass finds no new live thread, since a joined thread may have
        // started others.
        for (boolean running = true; running; ) {
            running = false;
            for (final Thread thread : Thread.getAllStackTraces().keySet()) {
                // Only threads with the default "Thread-" name prefix count; threads with other
                // names are ignored.
                if (!before.contains(thread) && thread.getName().startsWith("Thread-") && thread.isAlive()) {
                    // All joins share one 20 s deadline; Math.max keeps the timeout at least 1 ms,
                    // since join(0) would block forever.
                    thread.join(Math.max(1, deadline - System.currentTimeMillis()));
                    assertFalse("job still running", thread.isAlive());
                    running = true;
                }
            }
        }
    }
}
