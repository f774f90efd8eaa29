/*
 * Holds the SDK's English texts as public fields that callers read or overwrite, plus two helpers:
 * one formats amounts for display, the other loads a built-in image from the class path. Every
 * caller shares the one instance that getResources makes on its first call.
 */
package com.tnkfactory.ad;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;

/**
 * The SDK's texts and built-in images. Texts with {0} and {1} are MessageFormat patterns. Images
 * are PNG files beside this class, res/&lt;id&gt;.png.
 */
class Resources {

	private static Resources resources = null;

	public static Resources getResources() {
		if (resources == null) {
			resources = new Resources();
		}
		return resources;
	}

	// buttons
	public String confirm = "OK";
	public String cancel = "Cancel";
	public String go = "Go";
	public String launch = "Launch";
	public String video = "Watch video";
	public String view_detail = "Details";

	// ad wall
	public String default_desc = "Earn points by trying these apps.";
	public String detail_bottom = "Offer wall SDK";
	/**
	 * Two MessageFormat arguments joined by a space, so MessageFormat.format(point_desc, "500",
	 * "points") gives "500 points".
	 */
	public String point_desc = "{0} {1}";
	public String os_app_free = "Free";
	public String os_app_paid = "Paid";
	public String os_app_confirm = "Installed";
	public String payed = "paid";
	public String hide_app_message = "Hide {0} from the list?";
	public String hide_app_confirm = "Hide";
	public String hide_app_cancel = "Show all";
	public String hide_cancel_message = "Show all hidden apps again?";

	// offer details
	public String app_description = "About the app";
	public String screen_shot_title = "Screenshot";
	/**
	 * MessageFormat treats a single quote as an escape, so a text that gets an apostrophe needs it
	 * doubled for it to show.
	 */
	public String detail_text1 = "How to earn {0}";
	public String detail_text2 = "Install {0} from the store.";
	public String detail_text2_1 = "Points for the install";
	public String detail_text3 = "Run {0}.";
	public String detail_text_video = "Watch the video to the end.";
	public String detail_text_video2 = "After the video, install {0} from the store.";
	public String detail_web = "Visit the page of {0}.";
	public String detail_web_video = "After the video, visit the page of {0}.";
	public String detail_web2 = " Sign-up may be needed.";
	public String detail_fad_inst_text = "Install the app";
	public String detail_fad_run_text = "Run the app";
	public String pay_condition_title = "Points are paid when you:";
	public String pay_condition_install = "install the app and run it.";
	public String pay_condition_run = "run the app.";

	// results and errors
	public String ret_pay_ok = "The points were paid.";
	public String already_paid = "The points were already paid.";
	public String error_already_paid = "You already earned the points of this offer.";
	public String error_inconsistent = "The app information does not match.";
	public String error_no_adv = "This offer has ended.";
	public String error_no_pub = "This app is not registered for offers.";
	public String error_not_installed = "The app is not installed yet. Install it from the store first.";
	public String error_app_launch_failed = "The app could not be started.";
	public String error_no_market = "No store is known for this app.";
	public String error_no_browser = "No web browser is installed.";
	public String error_no_google = "Google Play is not installed.";
	public String error_no_tstore = "T store is not installed.";
	public String error_no_olleh = "Olleh market is not installed.";
	public String error_no_ozstore = "Oz store is not installed.";

	/**
	 * Groups the digits of an amount ("12000" gives "12,000"); text that is not a number is kept.
	 */
	public String formatCurrency(String amount) {
		// The grouping mark comes from the default locale's NumberFormat, and trim lets " 12000 "
		// parse as well.
		try {
			return NumberFormat.getInstance().format(Long.parseLong(amount.trim()));
		} catch (RuntimeException e) {
			// Catching RuntimeException covers NumberFormatException for text such as "1.5", which
			// comes back as it was, and NullPointerException for a null amount, which comes back
			// as null.
			return amount;
		}
	}

	/**
	 * The bytes of built-in image id, or null when there is none.
	 */
	public byte[] getResourceBytes(int id) {
		// The relative name resolves against this class's package, so id 11 reads
		// com/tnkfactory/ad/res/11.png, and a missing file gives a null stream.
		InputStream in = Resources.class.getResourceAsStream("res/" + id + ".png");
		if (in == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Copies in 1 KB chunks until read returns -1 at the end of the stream.
			byte[] buf = new byte[1024];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toByteArray();
		} catch (IOException e) {
			// A read failure is logged and answered like a missing image, with null.
			Logger.e("resource read error : " + e.toString());
			return null;
		}
	}
}
