package com.tnkfactory.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AdWallActivityTest {

	private static AdServerStandIn server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = AdServerStandIn.start();
		System.setProperty("tnkad.server", server.base());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
		System.clearProperty("tnkad.server");
	}

	@Before
	public void clearCalls() {
		server.failWith(null);
		server.calls().clear();
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private AdWallActivity openWall() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdWallActivity.class);
		intent.putExtra("extra_adwall_title", "Free points");
		ActivityController<AdWallActivity> controller = Robolectric.buildActivity(AdWallActivity.class, intent).setup();
		final ListView list = controller.get().findViewById(AdWallView.ID_AD_LIST);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > 2;
			}
		});
		return controller.get();
	}

	@Test
	public void wallShowsTitleHeaderAndOffers() throws Exception {
		AdWallActivity activity = openWall();
		assertEquals("Free points", ((TextView) activity.findViewById(AdWallView.ID_TITLE_TEXT)).getText().toString());
		ListView list = activity.findViewById(AdWallView.ID_AD_LIST);
		// header item, three offers, footer
		assertEquals(5, list.getAdapter().getCount());
		View header = list.getAdapter().getView(0, null, list);
		assertEquals("Earn points with today's offers", ((TextView) header.findViewById(AdHeaderItemView.ID_TITLE_TEXT)).getText().toString());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Puzzle Town", ((TextView) row.findViewById(AdItemView.ID_TITLE_TEXT)).getText().toString());
		assertEquals("Blocks Inc.", ((TextView) row.findViewById(AdItemView.ID_CORP_TEXT)).getText().toString());
		assertEquals("300 P", ((TextView) row.findViewById(AdItemView.ID_DESC_TEXT)).getText().toString());
	}
}
