/*
 * Robolectric tests that drive the AppDriverLaunch static methods the way the game does and then
 * check what the local AppDriverServer received. Before each test GameHost is reset and the game
 * started anew. Sending happens off the test thread, so each check first waits, through the
 * inherited await, for recorded send markers and request counts, and only then asserts paths and
 * query values. Paths passed to server.requests are regular expressions, hence the escaped dots.
 */
package com.dorrotro.HHBREADJP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.concurrent.FutureTask;

import localserver.AppDriverServer;

import net.jalnedor.AppDriverLaunch;
import net.jalnedor.appdriver.sdk.AppDriverCrossPromotionActivity;
import net.jalnedor.appdriver.sdk.AppDriverPromotionActivity;
import net.jalnedor.appdriver.sdk.AppDriverTestBase;
import net.jalnedor.appdriver.sdk.compress.AppDriverUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The launcher's static methods, as the native game calls them, against the AppDriver server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AppDriverLaunchTest extends AppDriverTestBase {
	private HHBread game;

	@Before
	public void startGame() throws Exception {
		GameHost.reset();
		game = GameHost.start();
	}

	/** Makes the calls on a thread without a Looper, as the native game does; rethrows what they throw. */
	private static void fromGame(Runnable calls) throws Exception {
		FutureTask<Void> task = new FutureTask<Void>(calls, null);
		new Thread(task).start();
		// get blocks until the calls end and throws ExecutionException wrapping whatever they
		// threw, so the test fails there.
		task.get();
	}

	private void awaitInstall(String environment) throws InterruptedException {
		// Waits for the first install send marker of that environment, e.g. "sandbox" gives
		// appdriver_0_install_1_0_sandbox_sendComplete.
		await(() -> recorded("appdriver_0_install_1_0_" + environment + "_sendComplete"));
	}

	@Test
	public void requestAppDriverPingsThenSendsInstallEventsAndSessionLog() throws Exception {
		assertSame(game.getApplicationContext(), AppDriverLaunch.getAppContext());
		AppDriverLaunch.requestAppDriver();
		await(() -> recorded("appdriver_0_install_1_0_production_sendComplete")
				&& recorded("appdriver_0_install_2_0_.*_production_sendComplete")
				&& !server.requests("/production/r").isEmpty());

		// get(0) is the first request the server received, so this makes the ping the opening
		// call.
		assertEquals("/production/3.0.2z", server.requests(".*").get(0).path);
		assertEquals(1, server.requests("/production/3\\.2\\.0a").size());
		assertEquals("install", server.requests("/production/3\\.2\\.0a").get(0).query.get("advertisement"));
		assertEquals(1, server.requests("/production/gyro/1\\.0\\.0t").size());
		assertTrue(server.requests("/production/r").get(0).data.get(0).contains("Session Start"));
		// After the startup sends, the appdriver_last_ip file holds the loopback address.
		assertEquals("127.0.0.1", AppDriverUtil.readFileToString("appdriver_last_ip"));
	}

	private Intent next(Class<?> screen) {
		// Each call takes one intent off Robolectric's list of started activities, so the loops
		// below must match the open calls in count.
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void openCallsStartThePromotionAndCrossPromotionScreens() {
		AppDriverLaunch.openPromotionList("player1");
		AppDriverLaunch.openPromotionDetail("player1");
		AppDriverLaunch.openPromotionStore("player1");
		AppDriverLaunch.openShotappList();
		AppDriverLaunch.openShotappInterstitial();
		// Runs what is queued on the main Looper, so any start posted there has happened before
		// the intents are read.
		ShadowLooper.idleMainLooper();

		// the latest first
		for (int mode = 2; mode >= 1; mode--) {
			// mode 2 comes from openShotappInterstitial, mode 1 from openShotappList.
			Intent intent = next(AppDriverCrossPromotionActivity.class);
			assertEquals(0, intent.getIntExtra("CROSS_MEDIA_ID", -1));
			assertEquals(mode, intent.getIntExtra("CROSSPROMOTION_MODE", 0));
		}
		// call 2 is openPromotionStore (PROMOTION_ID 5, CLICK_PROMOTION true), 1 is
		// openPromotionDetail (5, false), 0 is openPromotionList (no PROMOTION_ID, so the default
		// -1, and false).
		for (int call = 2; call >= 0; call--) {
			Intent intent = next(AppDriverPromotionActivity.class);
			assertEquals(0, intent.getIntExtra("MEDIA_ID", -1));
			assertEquals("player1", intent.getStringExtra("IDENTIFIER"));
			assertEquals(call == 0 ? -1 : 5, intent.getIntExtra("PROMOTION_ID", -1));
			assertEquals(call == 2, intent.getBooleanExtra("CLICK_PROMOTION", false));
		}
	}

	@Test
	public void childActionCompleteAndTargetCompleteFromTheGameSendTheirEvents() throws Exception {
		AppDriverLaunch.requestAppDriver();
		// The startup install is sent first, so the child action below becomes the second request
		// on the install path.
		awaitInstall("production");

		fromGame(() -> {
			AppDriverLaunch.childActionComplete("stage1");
			AppDriverLaunch.targetComplete("goal");
		});
		await(() -> recorded("appdriver_0_stage1_1_0_production_sendComplete")
				&& server.requests("/production/gyro/1\\.0\\.0t").size() == 2);
		// Index 1 on both paths: the startup requests are at index 0, and the stage1 action and
		// the goal target follow them.
		assertEquals("stage1", server.requests("/production/3\\.2\\.0a").get(1).query.get("advertisement"));
		assertEquals("goal", server.requests("/production/gyro/.*").get(1).query.get("advertisement"));
	}

	@Test
	public void developmentVerboseAndRefreshSetByTheGameShapeTheEvents() throws Exception {
		// Every setting comes before requestAppDriver, so the startup install already carries
		// them.
		fromGame(() -> {
			AppDriverLaunch.setDevelopmentMode();
			AppDriverLaunch.setVerboseMode(true);
			AppDriverLaunch.setRefresh(5, "hhbread://back/");
			AppDriverLaunch.requestAppDriver();
		});
		await(() -> recorded("appdriver_0_install_1_0_development_sendComplete")
				&& recorded("appdriver_0_install_2_0_.*_development_sendComplete"));

		AppDriverServer.Request install = server.requests("/development/3\\.2\\.0a").get(0);
		assertEquals("1", install.query.get("verbose"));
		assertEquals("5;URL=hhbread://back/", install.query.get("refresh"));
		assertEquals(1, server.requests("/development/gyro/1\\.0\\.0t").size());
		assertEquals(0, server.requests("/production/.*").size());
	}

	@Test
	public void testModeSetByTheGameSendsToTheSandboxWithoutGyro() throws Exception {
		fromGame(() -> {
			AppDriverLaunch.setTestMode(true);
			AppDriverLaunch.requestAppDriver();
		});
		awaitInstall("sandbox");

		assertEquals(1, server.requests("/sandbox/3\\.2\\.0a").size());
		// In test mode the startup sends no gyro request at all.
		assertEquals(0, server.requests(".*/gyro/.*").size());
		assertEquals(0, server.requests("/production/.*").size());
	}
}
