/*
 * Tests the offer wall under Robolectric against a local ad server whose address goes in through
 * the tnkad.server system property. One server serves the whole class, and clearCalls restores its
 * settings and empties its call log before each test. Most tests open the wall and wait for the
 * list to load by idling the main looper. They then tap rows, dialogs, links and the video player,
 * and check the views, started intents, broadcasts and calls the server recorded.
 */
package com.tnkfactory.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AdWallActivityTest {

	/**
	 * Static because startServer runs once per class; every test shares it, which is why
	 * clearCalls resets it before each one.
	 */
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
		// Undoes what single tests set through failWith, end(101L) and listOffers(false), and
		// empties the call log so that contains checks only see this test's calls.
		server.failWith(null);
		server.end();
		server.listOffers(true);
		server.calls().clear();
	}

	/**
	 * Polls the condition every 10 ms and idles the main looper between checks, failing with
	 * "timed out" after 10 s. It idles once more after success so that work queued by the last
	 * step has run before the caller asserts.
	 */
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
		// The adapter may still hold only the header and footer right after setup; a count above 2
		// means at least one offer row has arrived.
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

	@Test
	public void emptyOfferListShowsNoRowAndTheDefaultHeader() throws Exception {
		// With no offers the count never passes 2, so this test builds the activity itself instead
		// of calling openWall, whose wait would time out.
		server.listOffers(false);
		AdWallActivity activity = Robolectric.buildActivity(AdWallActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AdWallActivity.class)).setup().get();
		final ListView list = list(activity);
		// Position 0 is the header item; its text is filled once the load ends, so the test waits
		// until it is non-empty.
		final TextView header = (TextView) list.getAdapter().getView(0, null, list).findViewById(AdHeaderItemView.ID_TITLE_TEXT);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return header.getText().length() > 0;
			}
		});
		// With an empty list the header is expected to show the default description from Resources
		// instead of a server-supplied title.
		assertEquals(Resources.getResources().default_desc, header.getText().toString());
		// header item and footer only
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void iconsAfterAnEndedOfferStillLoad() throws Exception {
		// Marks offer 101, the first row, as ended on the server.
		server.end(101L);
		// forget the icons that earlier tests loaded
		for (long appId = 101; appId <= 103; appId++) {
			// AdIconCache is a process-wide instance, so ids 101 to 103, the three offers, are
			// cleared by setting null; this makes their icons load during this test.
			AdIconCache.getInstance().setImage(appId, null);
		}
		AdWallActivity activity = openWall();
		ListView list = list(activity);
		// Row 1 is the ended offer 101 and row 3 is the last offer; waiting on the last icon shows
		// that loading went on past the ended one.
		final ImageView endedIcon = (ImageView) list.getAdapter().getView(1, null, list).findViewById(AdItemView.ID_LOGO_IMAGE);
		final ImageView lastIcon = (ImageView) list.getAdapter().getView(3, null, list).findViewById(AdItemView.ID_LOGO_IMAGE);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lastIcon.getDrawable() != null;
			}
		});
		assertEquals(null, endedIcon.getDrawable());
		// The ended offer's logo was still requested, even though its image view stays empty.
		assertTrue(server.calls().contains("ad.a.getLogoImage 101"));
	}

	private static ListView list(AdWallActivity activity) {
		return activity.findViewById(AdWallView.ID_AD_LIST);
	}

	/** Taps the offer at list position i (0 is the header item) as the list does. */
	private static void tap(AdWallActivity activity, int i) {
		ListView list = list(activity);
		// getView with a null convertView builds a fresh row instead of the one on screen; the
		// same i serves as both position and id.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
	}

	private static AdOfferDialog offerDialog() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits until the latest dialog is an AdOfferDialog, so any earlier dialog of
				// another type does not satisfy it.
				return ShadowDialog.getLatestDialog() instanceof AdOfferDialog;
			}
		});
		return (AdOfferDialog) ShadowDialog.getLatestDialog();
	}

	private static Intent nextStarted(final AdWallActivity activity) throws Exception {
		final Intent[] started = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// getNextStartedActivity removes the intent from the queue; the one-element array
				// carries the result out of the anonymous class.
				started[0] = shadowOf(activity).getNextStartedActivity();
				return started[0] != null;
			}
		});
		return started[0];
	}

	private static String alertMessage() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		// Only the latest alert is read, so tests that expect a second alert call
		// ShadowAlertDialog.reset first; otherwise the earlier alert would end the wait at once.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void offerDialogShowsDetailsAndItsActionOpensTheWebPage() throws Exception {
		AdWallActivity activity = openWall();
		// Position 3 is the third offer, app 103, as the web address checked below shows.
		tap(activity, 3);
		final AdOfferDialog dialog = offerDialog();
		assertEquals("Survey Club", ((TextView) dialog.findViewById(AdOfferView.ID_TITLE_TEXT)).getText().toString());
		assertEquals("Poll Ltd.", ((TextView) dialog.findViewById(AdOfferView.ID_CORP_DESC_TEXT)).getText().toString());
		assertEquals("200 P", ((TextView) dialog.findViewById(AdOfferView.ID_DESC_TEXT)).getText().toString());
		assertTrue(((TextView) dialog.findViewById(AdOfferView.ID_POINT_DESC_TEXT)).getText().toString().contains("Answer the survey (200 P)"));
		assertNotNull(((ImageView) dialog.findViewById(AdOfferView.ID_LOGO_IMAGE)).getDrawable());
		// the screenshot arrives from its address
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return dialog.findViewById(AdOfferView.ID_SCREEN_SHOT_TEXT).getVisibility() == View.VISIBLE;
			}
		});

		Button action = (Button) dialog.findViewById(AdOfferView.ID_CONFIRM_BUTTON);
		assertEquals("Go", action.getText().toString());
		action.performClick();
		Intent web = nextStarted(activity);
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		// The page address is expected to be built on the configured server base plus /tnk/web/
		// and the app id.
		assertEquals(server.base() + "/tnk/web/103", web.getDataString());
		assertTrue(server.calls().contains("ad.t.requestAction 103"));
	}

	@Test
	public void helpLinkWithoutTheServerSettingGoesOverHttps() throws Exception {
		AdWallActivity activity = openWall();
		ListView list = list(activity);
		// The property is cleared only around the click and restored in finally, so later tests in
		// the class still reach the shared server.
		System.clearProperty("tnkad.server");
		try {
			// the footer, where the help link is
			list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		} finally {
			System.setProperty("tnkad.server", server.base());
		}
		assertTrue(nextStarted(activity).getDataString().startsWith("https://www.offerwall.example/"));
	}

	@Test
	public void offerViewFindsItsButtonRow() {
		AdOfferView view = AdOfferView.inflate(RuntimeEnvironment.getApplication());
		assertTrue(view.findViewById(AdOfferView.ID_BUTTON_LAYOUT) instanceof LinearLayout);
	}

	@Test
	public void offerViewImagesSetBeforeLayoutFillTheWidth() {
		AdOfferView view = AdOfferView.inflate(RuntimeEnvironment.getApplication());
		// The 320x640 bitmap has a 1:2 aspect ratio; each image view is expected to keep it, so a
		// laid-out width of w must give a height of 2w.
		Bitmap image = Bitmap.createBitmap(320, 640, Bitmap.Config.ARGB_8888);
		view.setFeaturedImage(image);
		view.setScreenImage(image);
		// The images are set before the first measure; the exact 480x800 specs give the view a
		// fixed screen size, and both image views must come out wider than 400.
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
		for (int id : new int[] { AdOfferView.ID_FEATURED_IMAGE, AdOfferView.ID_SCREEN_SHOT_IMAGE }) {
			View shown = view.findViewById(id);
			assertTrue(shown.getWidth() > 400);
			assertEquals(2 * shown.getWidth(), shown.getHeight());
		}
	}

	@Test
	public void tapOnInstalledAppPaysForTheInstallOnce() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.puzzletown";
		// Registers the package with the shadow package manager so the app counts as installed on
		// the device.
		shadowOf(app.getPackageManager()).installPackage(installed);
		// Records that the user joined app 101 for that package; together with the installed
		// package, the tap is expected to pay.
		Settings.addUserJoinedAppMarketInfo(app, 101, true, "Gcom.example.puzzletown", "com.example.puzzletown");
		AdWallActivity activity = openWall();

		tap(activity, 1);
		assertEquals("The points were paid.", alertMessage());
		Intent paid = null;
		// Keeps the last broadcast with the completion action; its pay_pnt of 300 matches the
		// row's "300 P", and app_id is sent as a string.
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if ("com.tnkfactory.ad.PPI_ACTION_COMPLETED".equals(i.getAction())) {
				paid = i;
			}
		}
		assertNotNull(paid);
		assertEquals(300, paid.getIntExtra("pay_pnt", 0));
		assertEquals("101", paid.getStringExtra("app_id"));

		// a second tap finds it paid already
		ShadowAlertDialog.reset();
		tap(activity, 1);
		assertEquals("The points were already paid.", alertMessage());
	}

	@Test
	public void longClickHidesAnAppAndLongClickOnTitleShowsThemAgain() throws Exception {
		AdWallActivity activity = openWall();
		final ListView list = list(activity);
		View row = list.getAdapter().getView(1, null, list);
		// The listener is called directly with position and id 1, the Puzzle Town row.
		list.getOnItemLongClickListener().onItemLongClick(list, row, 1, 1);
		assertEquals("Hide Puzzle Town from the list?", alertMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Hiding leaves 4 items, and Racing Star, the second offer, moves up to position 1.
		assertEquals(4, list.getAdapter().getCount());
		View first = list.getAdapter().getView(1, null, list);
		assertEquals("Racing Star", ((TextView) first.findViewById(AdItemView.ID_TITLE_TEXT)).getText().toString());

		ShadowAlertDialog.reset();
		activity.findViewById(AdWallView.ID_TITLE_TEXT).performLongClick();
		assertEquals("Show all hidden apps again?", alertMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Showing the hidden apps refills the list asynchronously, so the test waits for the count
		// to return to 5 instead of asserting at once.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 5;
			}
		});
	}

	@Test
	public void videoOfferPlaysItsVideoThenShowsThePanel() throws Exception {
		AdWallActivity activity = openWall();
		// Position 2 is the video offer, Racing Star.
		tap(activity, 2);
		Button action = (Button) offerDialog().findViewById(AdOfferView.ID_CONFIRM_BUTTON);
		assertEquals("Watch video", action.getText().toString());
		action.performClick();
		Intent video = nextStarted(activity);
		assertEquals(AdMediaActivity.class.getName(), video.getComponent().getClassName());

		// the device's part: the video file, the surface and the player's reports
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.base() + "/tnk/vdo/102.mp4"), new ShadowMediaPlayer.MediaInfo(3000, 0));
		final MediaPlayer[] player = new MediaPlayer[1];
		// Captures the MediaPlayer the activity creates so the test can drive its listeners.
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(MediaPlayer mp, ShadowMediaPlayer shadow) {
				player[0] = mp;
			}
		});
		AdMediaActivity media = Robolectric.buildActivity(AdMediaActivity.class, video).setup().get();
		// Expects a frame as the first child of the content view, with the MediaView as that
		// frame's first child.
		ViewGroup frame = (ViewGroup) ((ViewGroup) media.findViewById(android.R.id.content)).getChildAt(0);
		MediaView mediaView = (MediaView) frame.getChildAt(0);
		// The surface callbacks are invoked by hand on the fake holder, together with the prepared
		// and video-size events below, so that the player is expected to start.
		for (SurfaceHolder.Callback callback : shadowOf(mediaView).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(mediaView.getHolder());
		}
		shadowOf(player[0]).invokePreparedListener();
		mediaView.onVideoSizeChanged(player[0], 320, 180);
		assertTrue(shadowOf(player[0]).isReallyPlaying());

		// Moves the main looper's clock 3 s forward, through the 3000 ms video, after which the
		// post-video panel shows the offer's title and action.
		shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
		assertEquals("Racing Star", ((TextView) media.findViewById(MediaPostView.ID_TITLE_TEXT)).getText().toString());
		assertEquals("Go", ((Button) media.findViewById(MediaPostView.ID_BUTTON_1)).getText().toString());
	}

	@Test
	public void serverErrorShowsTheErrorAlert() throws Exception {
		// The alert is expected to show the server's message exactly as given.
		server.failWith("The ad server is resting.");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdWallActivity.class);
		Robolectric.buildActivity(AdWallActivity.class, intent).setup();
		assertEquals("The ad server is resting.", alertMessage());
	}

	@Test
	public void receiverKeepsTheInstallReferrer() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Asserted first so that the broadcast below has a receiver to reach.
		assertTrue(Utils.hasReferrerReceiver(app));
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=offerwall"));
		shadowOf(Looper.getMainLooper()).idle();
		// Mode 0 is Context.MODE_PRIVATE; the referrer is expected to be stored under tnk_ref.
		assertEquals("utm_source=offerwall", app.getSharedPreferences("tnkad_preference", 0).getString("tnk_ref", null));
	}

	@Test
	public void tapOnAppNotInstalledYetOffersTheStoreAgain() throws Exception {
		// The app is joined but its package is not installed, so the tap is expected to raise the
		// not-installed alert instead of paying.
		Settings.addUserJoinedAppMarketInfo(RuntimeEnvironment.getApplication(), 101, true, "Gcom.example.puzzletown", "com.example.puzzletown");
		AdWallActivity activity = openWall();
		tap(activity, 1);
		assertEquals("The app is not installed yet. Install it from the store first.", alertMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The alert's positive button opens the store's details page for the package, and no
		// pay-for-install call goes to the server.
		assertEquals("market://details?id=com.example.puzzletown", nextStarted(activity).getDataString());
		assertFalse(server.calls().contains("ad.t.requestPayForInstall 101"));
	}

	@Test
	public void unreachableServerShowsTheErrorAlert() throws Exception {
		// Binds a free loopback port and closes it, so connections to that port should be refused
		// and the wall should show the generic failure alert.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		closed.close();
		System.setProperty("tnkad.server", "http://127.0.0.1:" + closed.getLocalPort());
		try {
			Robolectric.buildActivity(AdWallActivity.class, new Intent(RuntimeEnvironment.getApplication(), AdWallActivity.class)).setup();
			assertEquals("Request failed.", alertMessage());
		} finally {
			// Restores the shared server's address for the tests that follow.
			System.setProperty("tnkad.server", server.base());
		}
	}
}
