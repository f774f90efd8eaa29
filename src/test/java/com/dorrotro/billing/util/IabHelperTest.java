/*
 * Tests IabHelper under Robolectric against the store app that GameHost.installStore puts on the
 * device. Each test sets the helper up, launches a purchase, and feeds the buy screen's result
 * back through handleActivityResult, or calls the helper directly. It then checks a user cancel,
 * the signature check on owned items, and consuming. Asynchronous listeners write into
 * AtomicReferences, which await polls while pumping the main looper.
 */
package com.dorrotro.billing.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.PlayStore;
import com.dorrotro.HHBREADJP.GameHost;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The billing helper as HHBread drives it, against the store stand-in that the tests install on the device. */
@RunWith(RobolectricTestRunner.class)
public class IabHelperTest {
    /** The key that HHBread passes: a placeholder, so no store signature holds against it. */
    private static final String HHBREAD_KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    /**
     * Request code passed to launchPurchaseFlow; the first test shows that handleActivityResult
     * claims results carrying it and returns false for others, such as 1.
     */
    private static final int RC_REQUEST = 10001;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the purchase-flow listener in launchPurchase; they stay null until that listener
     * runs.
     */
    private final AtomicReference<IabResult> result = new AtomicReference<IabResult>();
    private final AtomicReference<Purchase> purchase = new AtomicReference<Purchase>();
    private Activity activity;
    private IabHelper helper;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        helper = new IabHelper(activity, HHBREAD_KEY);
        helper.enableDebugLogging(true);
    }

    @After
    public void tearDown() {
        // paid is static on PlayStore, so it is reset after each test to keep a paid store out of
        // the next one.
        PlayStore.paid = false;
    }

    /**
     * Polls every 5 ms for up to 5 s and idles the main looper each pass so posted callbacks run;
     * on time-out it returns null, and callers that dereference the result then throw.
     */
    private static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (ref.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return ref.get();
    }

    private IabResult setup() throws InterruptedException {
        AtomicReference<IabResult> setup = new AtomicReference<IabResult>();
        helper.startSetup(setup::set);
        return await(setup);
    }

    private void launchPurchase(String sku) {
        helper.launchPurchaseFlow(activity, sku, RC_REQUEST, (r, p) -> {
            result.set(r);
            purchase.set(p);
        }, "payload");
    }

    /** The store's buy screen, opened by the buy intent the helper sent; returns its shadow with the result. */
    private ShadowActivity buyScreen() {
        // getNextStartedActivity takes the buy intent the helper started off the queue; setting up
        // BuyActivity with it runs the store's screen, so its result code and intent are set.
        Intent buy = shadowOf(app).getNextStartedActivity();
        return shadowOf(Robolectric.buildActivity(PlayStore.BuyActivity.class, buy).setup().get());
    }

    @Test
    public void leavingBuyScreenIsUserCancel() throws Exception {
        GameHost.installStore();
        PlayStore.paid = true;
        setup();
        launchPurchase("breadjp.item.1");
        // Request code 1 is not the helper's, so the result is not handled and the listener is not
        // called; the RESULT_CANCELED with no data on the next line is claimed.
        assertFalse(helper.handleActivityResult(1, Activity.RESULT_OK, null));
        assertTrue(helper.handleActivityResult(RC_REQUEST, Activity.RESULT_CANCELED, null));
        assertEquals(-1005, result.get().getResponse());
    }

    @Test
    public void ownedItemsAtStartAreRefusedAtSignatureCheck() throws Exception {
        GameHost.installStore();
        PlayStore.paid = true;
        setup();
        launchPurchase("breadjp.item.2");
        ShadowActivity screen = buyScreen();
        // Completing the purchase leaves breadjp.item.2 owned, and the inventory query that
        // follows is expected to fail verification with the key given in setUp.
        helper.handleActivityResult(RC_REQUEST, screen.getResultCode(), screen.getResultIntent());

        AtomicReference<IabResult> query = new AtomicReference<IabResult>();
        helper.queryInventoryAsync((r, inventory) -> query.set(r));
        assertEquals(IabHelper.IABHELPER_VERIFICATION_FAILED, await(query).getResponse());
    }

    @Test
    public void consumedItemIsNoLongerOwned() throws Exception {
        GameHost.installStore();
        PlayStore.paid = true;
        setup();
        launchPurchase("breadjp.item.3");
        Intent bought = buyScreen().getResultIntent();
        // Built directly from the result's data and signature extras, without going through
        // handleActivityResult.
        Purchase owned = new Purchase(bought.getStringExtra("INAPP_PURCHASE_DATA"),
                bought.getStringExtra("INAPP_DATA_SIGNATURE"));

        AtomicReference<IabResult> consume = new AtomicReference<IabResult>();
        helper.consumeAsync(owned, (p, r) -> consume.set(r));
        assertTrue(await(consume).isSuccess());
        AtomicReference<Inventory> inventory = new AtomicReference<Inventory>();
        // The listener stores null on a failed query, so a failure surfaces as an exception at
        // getPurchase rather than as a pass.
        helper.queryInventoryAsync((r, inv) -> inventory.set(r.isSuccess() ? inv : null));
        assertNull(await(inventory).getPurchase("breadjp.item.3"));
    }
}
