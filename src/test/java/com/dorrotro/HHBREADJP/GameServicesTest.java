/*
 * Checks the device-information, URL, media-scanner and purchase-tracking calls that JNIHspMgr
 * answers for the native side. Each test runs against a freshly started game. Values are compared
 * with what Robolectric's Build, Settings and shadows report.
 */
package com.dorrotro.HHBREADJP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import com.dorrotro.HHBREADJP.kakao.common.C;

import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

@RunWith(RobolectricTestRunner.class)
public class GameServicesTest {
	private HHBread game;

	@Before
	public void setUp() throws Exception {
		GameHost.reset();
		game = GameHost.start();
	}

	@Test
	public void deviceInfoCallsGiveTheDevicesValues() {
		assertEquals(Build.MODEL, JNIHspMgr.getModel());
		assertEquals(Build.VERSION.RELEASE, JNIHspMgr.getAndroidVersion());
		assertEquals("1.0", JNIHspMgr.getClientVersion());
		String androidId = Settings.Secure.getString(game.getContentResolver(), Settings.Secure.ANDROID_ID);
		assertEquals("without a telephony id the IMEI is the Android id", androidId, JNIHspMgr.getIMEI());
		UUID device = UUID.fromString(JNIHspMgr.getDeviceID());
		// The UUID's high 64 bits must equal the Android id string's hashCode widened to a long.
		// Concatenating with an empty string turns a null id into the text null before hashing.
		assertEquals(("" + androidId).hashCode(), device.getMostSignificantBits());
		assertEquals(C.CLIENT_ID, JNIHspMgr.getKakaoPartyId());
		String token = JNIHspMgr.getGCMRegistrationId();
		assertFalse(token.isEmpty());
		// The registration token must be non-empty and must come back the same on a second call.
		assertEquals(token, JNIHspMgr.getGCMRegistrationId());
	}

	@Test
	public void urlAndMediaCallsSendTheirIntents() {
		assertTrue(JNIHspMgr.openUrl("http://127.0.0.1/event"));
		Intent view = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://127.0.0.1/event", view.getDataString());

		JNIHspMgr.refreshMediaStorage();
		assertTrue("no protected broadcast on 4.4+", shadowOf(game.getApplication()).getBroadcastIntents().isEmpty());
		// The refresh instead scans the external storage root through MediaScannerConnection.
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(Environment.getExternalStorageDirectory().getPath()));

		assertTrue(JNIHspMgr.singleMediaScanner("/sdcard/DCIM/photo.jpg"));
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains("/sdcard/DCIM/photo.jpg"));
	}

	@Test
	public void adbrixPurchaseReachesIgaworks() {
		JNIHspMgr.AdbrixPurchaseTracking("order-7", "breadjp.item.2", 120f);
		boolean logged = false;
		// Any single log line under the IgawAdbrix tag that carries the order, product, price and
		// currency passes; the float 120f prints as 120.0.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("IgawAdbrix")) {
			logged |= item.msg.contains("order=order-7") && item.msg.contains("product=breadjp.item.2")
					&& item.msg.contains("price=120.0") && item.msg.contains("currency=JP_JPY");
		}
		assertTrue(logged);
	}
}
