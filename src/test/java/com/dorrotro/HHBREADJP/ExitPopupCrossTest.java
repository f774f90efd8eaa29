/*
 * Checks the back-key exit popup when the game supplies a cross-promotion image and link. The
 * popup appears before its image, the image is set once the download's result reaches the main
 * looper, and tapping it starts a view of the link. GameHost.reset clears earlier singletons and
 * the native call log before the launcher activity starts.
 */
package com.dorrotro.HHBREADJP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Runs in its own surefire execution, where the native game gives a cross-promotion link and image. */
@RunWith(RobolectricTestRunner.class)
public class ExitPopupCrossTest {

	@Test
	public void exitPopupShowsTheGamesImageAndOpensItsLink() throws Exception {
		GameHost.reset();
		HHBread game = GameHost.start();
		game.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Dialog popup = ShadowDialog.getLatestDialog();

		ImageButton cross = popup.findViewById(R.id.imageView1);
		assertNull("the popup shows before the image is downloaded", cross.getDrawable());
		// Polls up to 250 times with 20 ms sleeps, about 5 seconds in all. It idles the main
		// looper each round so the download's result, posted there, can set the drawable.
		for (int i = 0; i < 250 && cross.getDrawable() == null; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(48, ((BitmapDrawable) cross.getDrawable()).getBitmap().getWidth());
		cross.performClick();
		assertEquals("market://details?id=com.example.cross", shadowOf(game).getNextStartedActivity().getDataString());
	}
}
