/*
 * Background job started by SPDailyManager.sendConversion on a low-priority thread. It first lets
 * a pending initial conversion go out, then, only on a later day than the initial conversion, logs
 * at most one daily conversion per day, sends today's unsent entries and may mark daily conversion
 * finished.
 */
package jp.ralravex.smaad.advertiser.daily;

import android.content.Context;

import jp.ralravex.smaad.advertiser.SPSmaad;
import jp.ralravex.smaad.advertiser.conversion.SPConversionManager;
import jp.ralravex.smaad.advertiser.daily.log.DailyConversionLogDb;
import jp.ralravex.smaad.advertiser.daily.log.model.DailyConversion;
import jp.ralravex.smaad.util.LogUtil;
import jp.ralravex.smaad.util.StringUtil;
import jp.ralravex.smaad.util.database.SqlTableHelper;
import jp.ralravex.smaad.util.date.DateFormatter;
import jp.ralravex.smaad.util.preference.PrefsHelper;

final class DailyConversionTask implements Runnable {
	private final Context context;

	DailyConversionTask(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		if (SPConversionManager.isEndedInitConversion(context) == false) {
			// 初回コンバージョンが未送信だった場合には送信
			SPSmaad smaad = new SPSmaad(context);
			// The one-minute sleep that follows delays the daily checks after this send; an
			// interruption is only logged.
			smaad.onResume();

			// 1分ほど待つ
			try {
				Thread.sleep(1000 * 60);
			} catch (Exception e) {
				LogUtil.logDebug("sleep", e);
			}
		}

		DailyConversionLogDb dbLog = null;
		try {
			final long nowTime = DateFormatter.now();

			// 2度目以降のアクセスの場合のみ
			int initDate = StringUtil.parseInt(DateFormatter.format(SPConversionManager.getLaunchedConversionDate(context)));
			int nowDate = StringUtil.parseInt(DateFormatter.format(nowTime));
			// Both dates go through the same formatter and are compared as integers, so a
			// difference of 0 (same day) or less returns before the database is opened.
			if (nowDate - initDate <= 0) {
				LogUtil.logDebug("same initial conversion day");
				return;
			}

			dbLog = new DailyConversionLogDb(context);

			// ログを新規作成
			if (SPDailyManager.isEnableConversion(context, nowTime)) {
				final DailyConversion logModel = SPDailyManager.createConversionModel(context, nowTime);

				// ログを記録
				dbLog.insertEntry(logModel);
			}

			// ログを送信
			SPDailyManager.sendLog(context, dbLog);

			// 初回コンバージョン送信から30日経過している場合、終了フラグを立てる
			if (PrefsHelper.getBoolean(context, "smaad_disable_daily_conversion", false)) {
				SPDailyManager.setFinish(context, dbLog);
			}
		} catch (Exception e) {
			LogUtil.logDebug(e);
		} finally {
			// dbLog may still be null here when the day check returned early.
			SqlTableHelper.closeDatabase(dbLog);
		}
	}
}
