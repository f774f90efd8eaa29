/*
 * Handles one LTV report on a background thread: it stores a new row only while the LTV window is
 * still enabled, sends every unsent row, and if the window is now disabled marks LTV finished once
 * no unsent rows remain. The database is closed in finally.
 */
package jp.ralravex.smaad.advertiser.ltv;

import android.content.Context;

import jp.ralravex.smaad.advertiser.ltv.log.LtvLogDatabase;
import jp.ralravex.smaad.util.LogUtil;
import jp.ralravex.smaad.util.database.SqlTableHelper;
import jp.ralravex.smaad.util.preference.PrefsHelper;

final class LtvLogSendTask implements Runnable {
	final Context context;
	final String reportType;

	LtvLogSendTask(Context context, String reportType) {
		this.context = context;
		this.reportType = reportType;
	}

	@Override
	public void run() {
		LtvLogDatabase db = null;
		try {
			db = new LtvLogDatabase(context);

			// isEnableConversion also starts the six-month window on its first call and sets the
			// disable flag once it has passed, which the check after sending then reads.
			if (SPLTVManager.isEnableConversion(context)) {
				db.insert(SPLTVManager.createLtvModel(context,
						reportType));
			}
			SPLTVManager.sendLog(context, db);
			// Checked after sending, so rows stored before the window closed still get sent before
			// setFinish looks for leftovers.
			if (PrefsHelper.getBoolean(context,
					"smaad_disable_ltv_conversion", false))
				SPLTVManager.setFinish(context, db);
		} catch (Exception e) {
			LogUtil.logDebug(e);
		} finally {
			SqlTableHelper.closeDatabase(db);
		}
	}
}
