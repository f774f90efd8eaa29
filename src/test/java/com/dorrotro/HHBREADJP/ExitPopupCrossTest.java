package com.dorrotro.HHBREADJP;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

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
		assertEquals(48, ((BitmapDrawable) cross.getDrawable()).getBitmap().getWidth());
		cross.performClick();
		assertEquals("market://details?id=com.example.cross", shadowOf(game).getNextStartedActivity().getDataString());
	}
}
