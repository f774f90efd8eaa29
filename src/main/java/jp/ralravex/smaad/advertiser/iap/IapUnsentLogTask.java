/*
 * Opens the IAP log database on a background thread, retries every unsent row through
 * SPIAPManager.sendLog without adding a new one, and closes the database in finally even when
 * sending throws.
 */
package jp.ralravex.smaad.advertiser.iap;

import android.content.Context;

import jp.ralravex.smaad.advertiser.iap.log.IapLogDatabase;
import jp.ralravex.smaad.util.LogUtil;
import jp.ralravex.smaad.util.database.SqlTableHelper;

final class IapUnsentLogTask implements Runnable {
	final Context context;

	IapUnsentLogTask(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		IapLogDatabase db = null;
		try {
			db = new IapLogDatabase(context);
			SPIAPManager.sendLog(context, db);
		} catch (Exception e) {
			LogUtil.logDebug(e);
		} finally {
			SqlTableHelper.closeDatabase(db);
		}
	}
}
