/*
 * Runs the game under Robolectric against a local conversion server, whose address goes in through
 * the smaad.server.base property. It sends the install-referrer broadcast, calls
 * JNIHspMgr.smaADCPA, and waits for the threads that the call starts. It then checks the requests
 * the server logged and the ended-conversion flag.
 */
package com.dorrotro.HHBREADJP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.util.Set;

import jp.ralravex.smaad.advertiser.conversion.SPConversionManager;
import jp.ralravex.smaad.stub.ConversionServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SmaadGameTest {

	@Test
	public void smaADCPAFromTheGameSendsTheFirstRunChecksAndTheConversion() throws Exception {
		ConversionServer server = ConversionServer.start();
		// Cleared in the finally block so that no later test reaches this server after it has
		// stopped.
		System.setProperty("smaad.server.base", server.getBase());
		try {
			GameHost.reset();
			HHBread game = GameHost.start();
			// The store hands the referrer over at install; the conversion then ends before the daily task starts.
			game.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "smaad__game"));
			ShadowLooper.idleMainLooper();
			// Taken after the referrer broadcast is handled, so only threads that appear after
			// this point count as the job's.
			Set<Thread> before = Thread.getAllStackTraces().keySet();

			assertTrue(JNIHspMgr.smaADCPA());
			ShadowLooper.idleMainLooper();

			// Waits for the threads the job starts, and those they start, to end.
			long deadline = System.currentTimeMillis() + 20000;
			// Scans again after each join, because a joined thread may have started others; the
			// loop stops once a whole pass finds no new live thread.
			for (boolean running = true; running;) {
				running = false;
				for (Thread thread : Thread.getAllStackTraces().keySet()) {
					if (!before.contains(thread) && thread.getName().startsWith("Thread-") && thread.isAlive()) {
						// All joins share one 20 s deadline; Math.max keeps the timeout at least 1
						// ms, because join(0) would wait forever.
						thread.join(Math.max(1, deadline - System.currentTimeMillis()));
						assertFalse("job still running", thread.isAlive());
						running = true;
					}
				}
			}
			assertEquals(1, server.getRequests("/already").size());
			assertEquals(1, server.getRequests("/inflow").size());
			// affid carries the referrer sent with the broadcast.
			assertTrue(server.getRequests("/conversion").get(0).startsWith("/conversion?affid=smaad__game&"));
			assertTrue(SPConversionManager.isEndedInitConversion(game));
		} finally {
			System.clearProperty("smaad.server.base");
			server.stop();
		}
	}
}
