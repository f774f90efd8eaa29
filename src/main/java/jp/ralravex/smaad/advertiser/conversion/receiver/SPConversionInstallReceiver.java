/*
 * Saves the referrer extra of an incoming broadcast under the preference key
 * "smaadInstallReferrer", which getInstallReferrer reads back, and may start the launch conversion
 * through SPSmaad.onCreate.
 */
package jp.ralravex.smaad.advertiser.conversion.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.ralravex.smaad.advertiser.SPSmaad;
import jp.ralravex.smaad.advertiser.conversion.SPConversionManager;
import jp.ralravex.smaad.util.LogUtil;
import jp.ralravex.smaad.util.SAINoProguard;
import jp.ralravex.smaad.util.preference.PrefsHelper;

public class SPConversionInstallReceiver extends BroadcastReceiver implements SAINoProguard {
	private static final String REFERRER = "smaadInstallReferrer";

	public static String getInstallReferrer(Context context) {
		return PrefsHelper.getString(context, REFERRER, null);
	}

	@Override
	synchronized public void onReceive(Context context, Intent intent) {
		// Intents without a "referrer" extra are ignored, so a previously stored referrer is kept.
		if (intent == null || intent.hasExtra("referrer") == false) return;
		String referrer = intent.getStringExtra("referrer");
		PrefsHelper.putString(context, REFERRER, referrer);
		LogUtil.logDebug("get referrer." + referrer);
		SPSmaad smaad = new SPSmaad(context);

		// The launch conversion starts here only when none is recorded yet and the
		// "smaad_referrer_sending" preference is true.
		if (SPConversionManager.isLaunchedConversion(smaad.getConversionParameter()) == false) {
			if (PrefsHelper.getBoolean(context, "smaad_referrer_sending", false)) {
				LogUtil.logDebug("launch conversion from referrer.");
				smaad.onCreate();
			}
		}
	}
}
