/*
 * Public entry point for LTV reports named "ltv1", "ltv2" and "withdrawal". reportLtv checks
 * preference gates and a send-rate limit, then starts a low-priority LtvLogSendTask, which stores
 * a counted row and sends unsent rows through sendLog. The state lives in preferences: a running
 * count, the last send time, a deadline six months after the first report, and disable and
 * finished flags that stop later reports.
 */
package jp.ralravex.smaad.advertiser.ltv;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.util.Calendar;

import jp.ralravex.smaad.api.ServerType;
import jp.ralravex.smaad.api.UrlBuilder;
import jp.ralravex.smaad.advertiser.conversion.SPConversionManager;
import jp.ralravex.smaad.advertiser.ltv.log.model.LtvLogEntry;
import jp.ralravex.smaad.advertiser.ltv.log.LtvLogDatabase;
import jp.ralravex.smaad.util.LogUtil;
import jp.ralravex.smaad.util.SAINoProguard;
import jp.ralravex.smaad.util.preference.PrefsHelper;
import jp.ralravex.smaad.util.http.HttpRequestTask;

public final class SPLTVManager implements SAINoProguard {
	/**
	 * Each call advances the stored count, so the count sent with each stored report goes up by
	 * one per report.
	 */
	static LtvLogEntry createLtvModel(Context context, String reportType) {
		LtvLogEntry e = new LtvLogEntry();
		e.setScene(reportType);
		e.setLtvDate(System.currentTimeMillis());
		e.setLtvCount(nextLtvCount(context));
		e.setStatus(0);
		return e;
	}

	/**
	 * Returns false once the disable flag is set or the stored deadline has passed, setting the
	 * flag in the second case; on the first call with no deadline it stores one and returns true,
	 * and synchronized keeps two threads from both storing a deadline.
	 */
	static synchronized boolean isEnableConversion(Context context) {
		if (PrefsHelper.getBoolean(context,
				"smaad_disable_ltv_conversion", false)) {
			LogUtil.logDebug("disable ltv");
			return false;
		}

		long deadlineDate = PrefsHelper.getLong(context,
				"smaad_init_ltv_date", 0L);

		if (deadlineDate > 0L) {
			if (System.currentTimeMillis() > deadlineDate) {
				PrefsHelper.putBoolean(context,
						"smaad_disable_ltv_conversion", true);
				LogUtil.logDebug("over 6 month from initial ltv");
				return false;
			}
		} else {
			// first call: store a deadline six months from now
			Calendar calendar = Calendar.getInstance();
			// Month addition keeps the day of the month, clamped to the target month's length, so
			// day 31 becomes day 30 when the sixth month ahead has only 30 days.
			calendar.add(Calendar.MONTH, 6);
			calendar.set(Calendar.HOUR, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			PrefsHelper.putLong(context,
					"smaad_init_ltv_date",
					calendar.getTimeInMillis());
		}
		return true;
	}

	// true while the last send is still within the minimum interval
	private static boolean isTooSoonToSend(Context context) {
		long intervalMillis = PrefsHelper.getInt(context,
				"smaad_ltv_count", 0) > 30 ? 30000L : 2000L;
		long lastSendTime = PrefsHelper.getLong(context,
				"smaad_ltv_last_send_time", 0L);
		if (lastSendTime == 0L)
			return false;

		return System.currentTimeMillis() - lastSendTime <= intervalMillis;
	}

	/**
	 * Read, increment and write of the stored count; synchronized so callers in this process get
	 * distinct values.
	 */
	private static synchronized int nextLtvCount(Context context) {
		int nextCount = PrefsHelper
				.getInt(context, "smaad_ltv_count", 0) + 1;
		PrefsHelper.putInt(context, "smaad_ltv_count", nextCount);
		return nextCount;
	}

	public static void reportLTV1(Context context) {
		reportLtv(context, "ltv1");
	}

	public static void reportLTV2(Context context) {
		reportLtv(context, "ltv2");
	}

	/**
	 * A report that fails a check here is dropped, not queued, so one made inside the rate
	 * interval is lost; synchronized covers only the checks, not the background send.
	 */
	private static synchronized void reportLtv(Context context,
			String reportType) {
		boolean finished = PrefsHelper.getBoolean(context,
				"smaad_finish_ltv_conversion", false);

		if (finished) {
			LogUtil.logDebug("finished ltv");
			return;
		}

		if (SPConversionManager.isDisableConversion(context)) {
			LogUtil.logDebug("disable initial conversion");
			return;
		}

		if (isTooSoonToSend(context)) {
			LogUtil.logDebug("exceeded the limit of send ltv.");
			return;
		}

		Runnable task = new LtvLogSendTask(context, reportType);

		Thread thread = new Thread(task);
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
	}

	public static void reportWithdrawal(Context context) {
		reportLtv(context, "withdrawal");
	}

	static synchronized void sendLog(Context context, LtvLogDatabase db) {
		Cursor c = db.queryUnsent();
		if (c == null)
			return;

		try {
			if (c.moveToFirst()) {
				final boolean[] successFlag = { true };
				do {
					// Re-read on each row because a callback earlier in this pass may have set it.
					boolean finished = PrefsHelper.getBoolean(context,
							"smaad_finish_ltv_conversion", false);
					if (finished) {
						return;
					}
					LtvLogEntry e = db.readEntry(c);
					try {
						Uri urlUri = UrlBuilder.buildUri(context, ServerType.Advertiser,
								UrlBuilder.getLtvPath(),
								new String[] { "report", e.getScene() },
								new String[] { "uu", SPConversionManager.getUID(context) },
								new String[] { "cnt", String.valueOf(e.getLtvCount()) });
						String url = urlUri.toString();
						// Timeouts are 1500 ms here, far shorter than the 15000 ms used for IAP
						// sends.
						HttpRequestTask task = new HttpRequestTask(
								url,
								UrlBuilder.getUserAgent(context), 1500,
								1500, new LtvSendCallback(db, e, context,
										successFlag));
						task.run();
					} catch (Exception ex) {
						LogUtil.logDebug(ex);
					}
					// Written after every attempt, success or not, and read by isTooSoonToSend for
					// the next report.
					PrefsHelper.putLong(context,
							"smaad_ltv_last_send_time",
							System.currentTimeMillis());
					// Stops at the first failure; rows not yet deleted wait for the next call.
					if (!successFlag[0])
						return;
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			LogUtil.logDebug(e);
		} finally {
			LtvLogDatabase.closeCursor(c);
		}
	}

	/**
	 * Only the finished preference is checked; unlike reportLtv, neither the rate limit nor the
	 * conversion-disabled flag applies here.
	 */
	public static void sendUnsentLog(Context context) {
		boolean finished = PrefsHelper.getBoolean(context,
				"smaad_finish_ltv_conversion", false);
		if (finished)
			return;

		Runnable task = new LtvUnsentLogTask(context);

		Thread thread = new Thread(task);
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
	}

	/**
	 * Sets the finished preference only when no unsent rows remain; a null cursor makes getCount
	 * throw, which is caught and logged, so nothing is set.
	 */
	static void setFinish(Context context, LtvLogDatabase db) {
		Cursor c = null;
		try {
			c = db.queryUnsent();
			if (c.getCount() == 0)
				PrefsHelper.putBoolean(context,
						"smaad_finish_ltv_conversion", true);
		} catch (Exception e) {
			LogUtil.logDebug(e);
		} finally {
			LtvLogDatabase.closeCursor(c);
		}
	}

	/**
	 * Stores the value as a cookie in the WebView cookie store, syncing before and after the
	 * write; the value goes into the cookie string without escaping.
	 */
	public static void setInWebViewCookie(Context context, String value) {
		CookieSyncManager.createInstance(context);
		CookieSyncManager.getInstance().sync();
		CookieManager.getInstance().setAcceptCookie(true);

		String cookieName = "smaadltv_app";

		String cookieString = cookieName + "=" + value + "; domain=adserver.example";
		CookieManager.getInstance().setCookie("adserver.example", cookieString);
		CookieSyncManager.getInstance().sync();
	}
}
