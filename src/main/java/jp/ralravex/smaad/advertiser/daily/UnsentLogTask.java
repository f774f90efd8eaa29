/*
 * Runs SPDailyManager.sendLog against a newly opened log database on the thread started by
 * sendUnsentLog, only logging any exception and closing the database afterwards.
 */
package jp.ralravex.smaad.advertiser.daily;

import android.content.Context;

import jp.ralravex.smaad.advertiser.daily.log.DailyConversionLogDb;
import jp.ralravex.smaad.util.LogUtil;
import jp.ralravex.smaad.util.database.SqlTableHelper;

final class UnsentLogTask implements Runnable {
	private final Context context;

	UnsentLogTask(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		DailyConversionLogDb dbLog = null;
		try {
			dbLog = new DailyConversionLogDb(context);
			SPDailyManager.sendLog(context, dbLog);
		} catch (Exception e) {
			LogUtil.logDebug(e);
		} finally {
			SqlTableHelper.closeDatabase(dbLog);
		}
	}
}
