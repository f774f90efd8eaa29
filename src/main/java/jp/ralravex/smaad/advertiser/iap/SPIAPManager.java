/*
 * Public entry point for in-app purchase conversions. sendConversion and sendUnsentLog check
 * preference and SPConversionManager gates, then start a low-priority thread whose task may store
 * a row and then calls sendLog. sendLog walks unsent rows in conversion-number order, sending each
 * with an HTTP request whose callback deletes the row on success and clears a shared flag on
 * failure.
 */
package jp.ralravex.smaad.advertiser.iap;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import jp.ralravex.smaad.api.ServerType;
import jp.ralravex.smaad.api.UrlBuilder;
import jp.ralravex.smaad.advertiser.conversion.SPConversionManager;
import jp.ralravex.smaad.advertiser.iap.log.IapLogDatabase;
import jp.ralravex.smaad.advertiser.iap.log.model.IapConversionModel;
import jp.ralravex.smaad.util.LogUtil;
import jp.ralravex.smaad.util.SAINoProguard;
import jp.ralravex.smaad.util.preference.PrefsHelper;
import jp.ralravex.smaad.util.http.HttpRequestTask;

public final class SPIAPManager implements SAINoProguard {
	static IapConversionModel createConversionModel(long createDate,
			int number) {
		IapConversionModel model = new IapConversionModel();
		model.setConversionNumber(number);
		model.setConversionDate(createDate);
		// Status 0 marks the row as unsent, which is what queryUnsent selects.
		model.setStatus(0);
		return model;
	}

	/**
	 * IAP Conversionを送る
	 * 
	 * @param number
	 *            1～10の間で設定してください
	 */
	public static void sendConversion(Context context, int number) {
		// Returns with nothing stored when conversions are disabled, the IAP finished preference
		// is set, or the initial conversion has not ended; the thread starts only after all three
		// checks pass.
		if (SPConversionManager.isDisableConversion(context))
			return;

		boolean finished = PrefsHelper.getBoolean(context,
				"smaad_finish_iap_conversion", false);
		if (finished)
			return;

		boolean initConversion = SPConversionManager.isEndedInitConversion(context);
		if (!initConversion)
			return;

		Runnable task = new IapLogSendTask(context, number);

		Thread thread = new Thread(task);
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
	}

	/**
	 * Static synchronized, so a send task and an unsent-log task running at once take turns and do
	 * not send the same rows in parallel.
	 */
	static synchronized void sendLog(Context context, IapLogDatabase db) {
		Cursor c = db.queryUnsent();
		if (c == null)
			return;
		try {
			if (c.moveToFirst()) {
				// A one-element array lets the callback change a value this loop reads; it starts
				// true and is never reset, so the first failure ends the pass.
				final boolean[] successFlag = { true };
				do {
					IapConversionModel model = db.readModel(c);
					try {
						Uri urlUri = UrlBuilder.buildUri(context, ServerType.Advertiser,
								UrlBuilder.getIapPath(),
								new String[] { "uu", SPConversionManager.getUID(context) },
								new String[] { "charge_type",
										String.valueOf(model.getConversionNumber()) });
						String url = urlUri.toString();

						HttpRequestTask task = new HttpRequestTask(url,
								UrlBuilder.getUserAgent(context), 15000, 15000,
								new IapSendCallback(db, model, successFlag));
						// Called on this thread rather than started on a new one, so each request
						// runs in sequence with the loop.
						task.run();
					} catch (Exception e) {
						LogUtil.logDebug(e);
					}
					// On a failure the loop stops and rows not yet deleted wait for the next call;
					// if the finished preference is set by then, the whole table is cleared
					// instead.
					if (!successFlag[0]) {
						boolean finished = PrefsHelper.getBoolean(context,
								"smaad_finish_iap_conversion", false);
						if (finished)
							db.deleteAll();

						break;
					}
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			LogUtil.logDebug(e);
		} finally {
			IapLogDatabase.closeCursor(c);
		}
	}

	/**
	 * Applies the same gates as sendConversion except the finished preference, and stores no new
	 * row.
	 */
	public static void sendUnsentLog(Context context) {
		if (SPConversionManager.isDisableConversion(context))
			return;

		boolean initConversion = SPConversionManager.isEndedInitConversion(context);
		if (!initConversion)
			return;

		Runnable task = new IapUnsentLogTask(context);

		Thread thread = new Thread(task);
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
	}
}
