/*
 * Drives an in-app purchase from JNIHspMgr.buyCashItemInGoogleStore through the billing service.
 * Each test checks that the last native call is the refusal result. PlayStore.paid is static and
 * set per test, so tearDown resets it to keep it from reaching later tests.
 */
package com.dorrotro.HHBREADJP;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.android.vending.PlayStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	private static final String REFUSED = "JNI_purchaseResult(1, null, null, null, null, null)";

	@Before
	public void setUp() throws Exception {
		GameHost.reset();
	}

	@After
	public void tearDown() {
		PlayStore.paid = false;
	}

	private HHBread buy() throws Exception {
		HHBread game = GameHost.start();
		// Idling handles what start-up posted to the main looper before the purchase begins. The
		// second idle does the same for what the purchase posted.
		ShadowLooper.idleMainLooper();
		JNIHspMgr.buyCashItemInGoogleStore("breadjp.item.1", "order-1");
		ShadowLooper.idleMainLooper();
		return game;
	}

	@Test
	public void storeDeclinesThePurchase() throws Exception {
		GameHost.installStore();
		buy();
		assertEquals(REFUSED, GameHost.calls().get(GameHost.calls().size() - 1));
	}

	@Test
	public void paidPurchaseIsRefusedAtTheSignatureCheck() throws Exception {
		PlayStore.paid = true;
		GameHost.installStore();
		HHBread game = buy();
		Intent buyScreen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Runs the store's buy screen on the intent the game started. Its result code and data are
		// passed back as the result of the game's purchase request.
		ShadowActivity store = shadowOf(Robolectric.buildActivity(PlayStore.BuyActivity.class, buyScreen).setup().get());
		game.onActivityResult(HHBread.RC_REQUEST, store.getResultCode(), store.getResultIntent());
		ShadowLooper.idleMainLooper();
		assertEquals(REFUSED, GameHost.calls().get(GameHost.calls().size() - 1));
	}

	@Test
	public void withoutStoreSetupFailsAndPurchaseReportsFailure() throws Exception {
		// No store is installed here, so no billing service can be bound.
		buy();
		assertEquals(REFUSED, GameHost.calls().get(GameHost.calls().size() - 1));
	}
}
