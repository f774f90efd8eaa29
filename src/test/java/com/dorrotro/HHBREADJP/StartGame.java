package com.dorrotro.HHBREADJP;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tnkfactory.ad.AdServerStandIn;

import java.io.FileOutputStream;

import jp.ralravex.smaad.stub.ConversionServer;
import localserver.AppDriverServer;
import net.jalnedor.AppDriverLaunch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: runs the game's launcher activity under Robolectric, which plays the device. Run it with
 * {@code mvn -B test -Dtest=StartGame -Dsurefire.failIfNoSpecifiedTests=false}. It prints the view tree and saves
 * target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

	@Test
	public void start() throws Exception {
		// The ad servers' stand-ins, on this machine.
		ConversionServer smaad = ConversionServer.start();
		System.setProperty("smaad.server.base", smaad.getBase());
		AppDriverServer appDriver = new AppDriverServer("TEST").pointAppAtThis();
		AdServerStandIn tnk = AdServerStandIn.start();
		System.setProperty("tnkad.server", tnk.base());

		// The device's part: the store app is installed, and the phone-state permission is granted.
		GameHost.installStore();
		AppDriverLaunch game = (AppDriverLaunch) GameHost.start();
		ShadowLooper.idleMainLooper();

		View window = game.getWindow().getDecorView();
		print(window, "");
		Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved target/start.png (" + window.getWidth() + "x" + window.getHeight() + ")");

		smaad.stop();
		appDriver.stop();
		tnk.stop();
	}

	private static void print(View view, String indent) {
		String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getName() + id + text
				+ " [" + view.getWidth() + "x" + view.getHeight() + "]");
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
