/*
 * Drives the daily conversion log: sendConversion and sendUnsentLog check the disabled and
 * finished flags, then run DailyConversionTask or UnsentLogTask on a low-priority thread.
 * isEnableConversion decides whether today's entry may be created and records the day, and
 * createConversionModel numbers it from a persisted counter. sendLog sends today's unsent rows
 * over HTTP, with DailyConversionCallback deleting sent rows and reporting failure; setFinish ends
 * the feature once the limit is reached and no unsent rows remain.
 */
package jp.ralravex.smaad.advertiser.daily;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import jp.ralravex.smaad.api.ServerType;
import jp.ralravex.smaad.api.UrlBuilder;
import jp.ralravex.smaad.advertiser.conversion.SPConversionManager;
import jp.ralravex.smaad.advertiser.daily.log.DailyConversionLogDb;
import jp.ralravex.smaad.advertiser.daily.log.model.DailyConversion;
import jp.ralravex.smaad.util.LogUtil;
import jp.ralravex.smaad.util.SAINoProguard;
import jp.ralravex.smaad.util.StringUtil;
import jp.ralravex.smaad.util.date.DateFormatter;
import jp.ralravex.smaad.util.http.HttpRequestTask;
import jp.ralravex.smaad.util.preference.PrefsHelper;

public final class SPDailyManager implements SAINoProguard {

	static DailyConversion createConversionModel(Context context, long nowTime) {
		DailyConversion logModel = new DailyConversion();
		logModel.setConversionNumber(nextConversionNumber(context));
		logModel.setConversionDate(nowTime);
		logModel.setStatus(0);
		return logModel;
	}

	/**
	 * Checks in order the permanent disable flag, whether a day later than the last recorded one
	 * has come, and the 30-day limit from the launch conversion date; only when all pass does it
	 * store today and return true.
	 */
	static synchronized boolean isEnableConversion(Context context, long nowTime) {
		if (PrefsHelper.getBoolean(context, "smaad_disable_daily_conversion", false)) {
			LogUtil.logDebug("disable daily conversion");
			return false;
		}

		String nowDateStr = DateFormatter.format(nowTime);
		String newestMonthdayStr = PrefsHelper.getString(context, "smaad_daily_conversion_before_monthday", "");

		// An empty stored day means no daily entry was created yet, so this check is skipped.
		if (newestMonthdayStr.length() > 0) {
			int nowDate = StringUtil.parseInt(nowDateStr);
			int newestDate = StringUtil.parseInt(newestMonthdayStr);
			if (nowDate <= newestDate) {
				LogUtil.logDebug("same before daily conversion");			
				return false;
			}
		}

		long firstTime = SPConversionManager.getLaunchedConversionDate(context);
		// A launch date of 0 or less skips the limit check.
		if (firstTime > 0) {
			String firstDateStr = DateFormatter.format(firstTime);

			int nowDate = StringUtil.parseInt(nowDateStr);
			int firstDate = StringUtil.parseInt(firstDateStr);
			// Parsed date values differing by more than 30, e.g. 31, set the disable flag, after
			// which every call returns false at the first check.
			if (nowDate - firstDate > 30) {
				PrefsHelper.putBoolean(context, "smaad_disable_daily_conversion", true);
				LogUtil.logDebug("over 31 day from initial conversion");
				return false;
			}
		}

		PrefsHelper.putString(context, "smaad_daily_conversion_before_monthday", DateFormatter.format(nowTime));
		return true;
	}

	private static synchronized int nextConversionNumber(Context context) {
		final int currentNumber = PrefsHelper.getInt(context, "smaad_daily_conversion_number", 0);
		// The counter starts at 0, so the first entry gets number 1, then 2 and so on; nothing
		// here resets it.
		final int nextNumber = currentNumber + 1;
		PrefsHelper.putInt(context, "smaad_daily_conversion_number", nextNumber);
		return nextNumber;
	}

	public static void sendConversion(Context context) {
		if (SPConversionManager.isDisableConversion(context)) {
			LogUtil.logDebug("disable initial conversion");
			return;
		}

		if (PrefsHelper.getBoolean(context, "smaad_finish_daily_conversion", false)) {
			LogUtil.logDebug("finished daily conversion");
			return;
		}

		Thread thread = new Thread(new DailyConversionTask(context));
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
	}

	/**
	 * Runs each HTTP request on the calling thread in cursor order and stops at the first failure,
	 * leaving later rows for a later call.
	 */
	static synchronized void sendLog(final Context context, final DailyConversionLogDb dbLog) {
		String todayStr = DateFormatter.format(DateFormatter.now());
		Cursor cursor = dbLog.queryUnsent();
		if (cursor == null) return;
		try {
			if (cursor.moveToFirst() == false) return;
			final boolean[] succeeded = new boolean[]{true};
			do {
				DailyConversion model = dbLog.readEntry(cursor);
				// Rows dated on a day other than today are deleted without being sent.
				if (todayStr.equals(DateFormatter.format(model.getConversionDate())) == false) {
					dbLog.deleteEntry(model);
					continue;
				}
				try {
					Uri uri = UrlBuilder.buildUri(
							context,
							ServerType.Advertiser,
							UrlBuilder.getDailyPath(),
							new String[]{"uu", SPConversionManager.getUID(context)},
							new String[]{"count", String.valueOf(model.getConversionNumber())});
					LogUtil.logDebug(uri.toString());
					final HttpRequestTask task = new HttpRequestTask(uri.toString(), UrlBuilder.getUserAgent(context), 15000, 15000,
							new DailyConversionCallback(model, dbLog, context, succeeded));
					task.run();
				} catch (Exception e) {
					LogUtil.logDebug(e);
				}
				if (succeeded[0] == false) {
					// The finished flag may have just been set by the callback on a 403; then
					// every remaining row is deleted.
					if (PrefsHelper.getBoolean(context, "smaad_finish_daily_conversion", false)) {
						dbLog.deleteAll();
					}
					return;
				}
			} while (cursor.moveToNext());
		} catch (Exception e) {
			LogUtil.logDebug(e);
		} finally {
			DailyConversionLogDb.closeCursor(cursor);
		}
	}
	
	public static void sendUnsentLog(Context context) {
		if (SPConversionManager.isDisableConversion(context)) return;

		if (PrefsHelper.getBoolean(context, "smaad_finish_daily_conversion", false)) return;

		Thread thread = new Thread(new UnsentLogTask(context));
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
	}

	static void setFinish(Context context, DailyConversionLogDb dbLog) {
		Cursor cursor = null;
		try {
			cursor = dbLog.queryUnsent();
			// Finishing requires the unsent query to return no rows.
			if (cursor.getCount() == 0) {
				PrefsHelper.putBoolean(context, "smaad_finish_daily_conversion", true);
			}
		} catch (Exception e) {
			LogUtil.logDebug(e);
		} finally {
			DailyConversionLogDb.closeCursor(cursor);
		}
	}
}
