/*
 * Exercises the game activity's start-up and the UI calls that the native side makes through
 * JNIHspMgr. These cover layout, permission handling, agreement texts, an in-game web page, the
 * exit popup, the text-entry modes and a popup movie. Each test resets the singletons and the call
 * log, then starts the activity through GameHost. It checks the views in the gameLayout frame, the
 * dialogs and intents that Robolectric records, and the native calls in the log. Views these calls
 * add go into that frame after the GL surface, so child counts show what is open.
 */
package com.dorrotro.HHBREADJP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import org.cocos2dx.lib.Cocos2dxEditText;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

	@Before
	public void setUp() throws Exception {
		GameHost.reset();
	}

	@Test
	public void startShowsGameLayoutAndInitCreateRunsWithPermission() throws Exception {
		NotificationManager nm = (NotificationManager) org.robolectric.RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// A notification posted before start, with the last push id set to 100, lets the test see
		// two things. Start-up removes earlier push notifications, and it sets the first id to the
		// last one.
		nm.notify(99, new Notification());
		HHBread.NOTIFY_ID_LAST = 100; // as a push message raises it
		HHBread game = GameHost.start();

		FrameLayout layout = game.findViewById(R.id.gameLayout);
		assertTrue(layout.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
		assertSame(layout, game.findViewById(R.id.game_gl_surfaceview).getParent());
		assertNull("initCreate cancels the pushed notifications", shadowOf(nm).getNotification(99));
		assertEquals(100, HHBread.NOTIFY_ID_FIRST);
		assertTrue(GameHost.calls().contains("JNI_init()"));
		assertTrue(GameHost.calls().contains("JNI_permissionCheckComplete()"));
		assertNotNull(game.mHelper);
	}

	@Test
	public void permissionAskedThenDeniedClosesTheGame() throws Exception {
		// Starts HHBread itself rather than the launcher, with the phone-state permission denied,
		// so the activity has to ask for it.
		HHBread game = GameHost.start(HHBread.class, false).get();
		assertEquals(Manifest.permission.READ_PHONE_STATE,
				shadowOf(game).getLastRequestedPermission().requestedPermissions[0]);
		// Until the permission is granted, the native side must not hear that the check completed.
		assertFalse(GameHost.calls().contains("JNI_permissionCheckComplete()"));

		game.onRequestPermissionsResult(game.REQUEST_PHONE_STATE,
				new String[] { Manifest.permission.READ_PHONE_STATE }, new int[] { PackageManager.PERMISSION_DENIED });
		assertTrue(game.isFinishing());
	}

	@Test
	public void agreementTextsShowAndHide() {
		HHBread game = GameHost.start();
		FrameLayout layout = game.findViewById(R.id.gameLayout);
		JNIHspMgr.showAgreeMent();
		// There are three children: the GL surface plus one scroll view per agreement text, each
		// wrapping its text view.
		assertEquals(3, layout.getChildCount());
		TextView first = (TextView) ((ScrollView) layout.getChildAt(1)).getChildAt(0);
		assertEquals(game.getString(R.string.agreement_text_1), first.getText().toString());
		TextView second = (TextView) ((ScrollView) layout.getChildAt(2)).getChildAt(0);
		assertEquals(game.getString(R.string.agreement_text_2), second.getText().toString());

		JNIHspMgr.HideAgreeMent();
		// Hiding removes both scroll views and leaves only the GL surface.
		assertEquals(1, layout.getChildCount());
	}

	@Test
	public void customUrlShowsWebPageAndCloseButtonClosesIt() {
		HHBread game = GameHost.start();
		FrameLayout layout = game.findViewById(R.id.gameLayout);
		JNIHspMgr.openCustomUrl("http://127.0.0.1/notice.html");
		// The web view goes at index 1 and its close button at index 2, above it.
		WebView web = (WebView) layout.getChildAt(1);
		assertEquals("http://127.0.0.1/notice.html", shadowOf(web).getLastLoadedUrl());
		ImageButton close = (ImageButton) layout.getChildAt(2);

		long now = SystemClock.uptimeMillis();
		// Only a down event is sent, so the button has to close the page on touch down, without an
		// up event or a click.
		close.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals(1, layout.getChildCount());
	}

	@Test
	public void backKeyOpensExitPopup() {
		HHBread game = GameHost.start();
		assertTrue(game.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		AlertDialog popup = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(popup.isShowing());

		popup.findViewById(R.id.imageView1).performClick();
		// The popup's image opens the store page of the game's own package.
		Intent store = shadowOf(game).getNextStartedActivity();
		assertEquals("market://details?id=com.dorrotro.HHBREADJP", store.getDataString());

		popup.findViewById(R.id.popup_button_cancel).performClick();
		assertFalse(popup.isShowing());

		// Each back press shows a fresh popup, so the exit button is looked up on the latest
		// dialog.
		game.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		ShadowDialog.getLatestDialog().findViewById(R.id.popup_button_exit).performClick();
		assertTrue(game.isFinishing());
	}

	@Test
	public void keyboardModesSendTheirTextToTheGame() throws Exception {
		HHBread game = GameHost.start();
		// Each row holds a keyboard opener, the maximum length its field's first filter must
		// allow, and the native call expected once Bread is entered and Done is pressed. Rows with
		// null only check the length.
		Object[][] modes = {
				{ (Runnable) JNIHspMgr::OpenKeyBoardNickName, 6, "JNI_retNickName(Bread)" },
				{ (Runnable) JNIHspMgr::OpenKeyBoardFindFriend, 6, null },
				{ (Runnable) () -> JNIHspMgr.OpenKeyBoardMyDiary("hello"), 75, "JNI_retMyDiaryMent(Bread)" },
				{ (Runnable) JNIHspMgr::OpenKeyBoardCoupon, 16, "JNI_retCouponNum(Bread)" },
				{ (Runnable) JNIHspMgr::OpenKeyBoardRecommender, 6, "JNI_retSendRecommender(Bread)" },
				{ (Runnable) JNIHspMgr::OpenKeyBoardGuestBook, 88, null },
		};
		for (Object[] mode : modes) {
			((Runnable) mode[0]).run();
			Cocos2dxEditText field = game.name;
			assertEquals(mode[1], ((InputFilter.LengthFilter) field.getFilters()[0]).getMax());
			field.setText("Bread");
			field.onEditorAction(EditorInfo.IME_ACTION_DONE);
			if (mode[2] != null) {
				assertTrue(mode[2].toString(), GameHost.calls().contains(mode[2]));
			}
		}
		// Emptying the log first lets the next check see that pressing Done on an empty field logs
		// no call.
		GameHost.LOG.delete();
		JNIHspMgr.OpenKeyBoardNickName();
		game.name.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertTrue("an empty field sends nothing", GameHost.calls().isEmpty());

		game.name.setText("abc");
		// GetTextFieldLength reports the field's character count, 3 for abc.
		assertEquals(3, JNIHspMgr.GetTextFieldLength());
		JNIHspMgr.SendCouponNumJNI();
		assertTrue(GameHost.calls().contains("JNI_retCouponNum(abc)"));
		// Sending the coupon number also clears the field.
		assertEquals("", game.name.getText().toString());
		JNIHspMgr.CloseKeyBoard();
		// Closing the keyboard drops the field reference and removes the field from the layout,
		// leaving only the GL surface.
		assertNull(game.name);
		assertEquals(1, ((ViewGroup) game.findViewById(R.id.gameLayout)).getChildCount());
	}

	@Test
	public void popupMovieIsAddedAndRemoved() {
		HHBread game = GameHost.start();
		JNIHspMgr.showPopupMovieJNI("intro");
		VideoView video = game._videoView;
		assertNotNull(video.getParent());
		// The movie name becomes a raw resource URI inside the game's package.
		assertEquals("android.resource://com.dorrotro.HHBREADJP/raw/intro", shadowOf(video).getVideoURIString());

		JNIHspMgr.stopPopupMovieJNI();
		assertNull(video.getParent());
		// Stopping detaches the video view and clears the activity's reference to it.
		assertNull(game._videoView);
	}
}
