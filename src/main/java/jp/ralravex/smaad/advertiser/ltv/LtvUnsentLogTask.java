/*
 * Opens the LTV log database on a background thread, retries all unsent rows through
 * SPLTVManager.sendLog without adding a report, and closes the database in finally whatever
 * happens.
 */
package jp.ralravex.smaad.advertiser.ltv;

import android.content.Context;

import jp.ralravex.smaad.advertiser.ltv.log.LtvLogDatabase;
import jp.ralravex.smaad.util.LogUtil;
import jp.ralravex.smaad.util.database.SqlTableHelper;

final class LtvUnsentLogTask implements Runnable {
	final Context context;

	LtvUnsentLogTask(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		LtvLogDatabase db = null;
		try {
			db = new LtvLogDatabase(context);
			SPLTVManager.sendLog(context, db);
		} catch (Exception e) {
			LogUtil.logDebug(e);
		} finally {
			SqlTableHelper.closeDatabase(db);
		}
	}
}
