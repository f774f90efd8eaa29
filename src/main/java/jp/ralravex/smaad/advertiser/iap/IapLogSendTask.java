/*
 * Records one in-app purchase conversion and then sends every unsent IAP log row, run on a
 * background thread. Numbers outside 1 to 10 are not stored, but the send of older unsent rows
 * still runs, and the database is closed in finally even if the insert or send throws.
 */
package jp.ralravex.smaad.advertiser.iap;

import android.content.Context;

import jp.ralravex.smaad.advertiser.iap.log.IapLogDatabase;
import jp.ralravex.smaad.util.LogUtil;
import jp.ralravex.smaad.util.database.SqlTableHelper;

final class IapLogSendTask implements Runnable {
	final Context context;
	final int number;

	IapLogSendTask(Context context, int number) {
		this.context = context;
		this.number = number;
	}

	@Override
	public void run() {
		IapLogDatabase db = null;
		try {
			// The timestamp is taken when the task runs, not when sendConversion was called.
			long createDate = System.currentTimeMillis();
			db = new IapLogDatabase(context);

			if (1 <= number && number <= 10) {
				db.insertModel(SPIAPManager.createConversionModel(
						createDate, number));
			}
			SPIAPManager.sendLog(context, db);
		} catch (Exception e) {
			LogUtil.logDebug(e);
		} finally {
			SqlTableHelper.closeDatabase(db);
		}
	}
}
