/*
 * Background job that sends the frequency entries already stored as unsent without recording a new
 * one. It closes its database connection in finally, even when sending throws.
 */
package jp.ralravex.smaad.advertiser.frequency;

import android.content.Context;

import jp.ralravex.smaad.advertiser.frequency.log.FrequencyLogDatabase;
import jp.ralravex.smaad.util.LogUtil;
import jp.ralravex.smaad.util.database.SqlTableHelper;

final class UnsentLogSender
implements Runnable {
    final Context context;

    UnsentLogSender(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        FrequencyLogDatabase database = null;
        try {
            database = new FrequencyLogDatabase(this.context);
            // This is the same send loop FrequencyLogSender uses. Its class lock stops the two
            // jobs from sending at the same time.
            SPFrequencyManager.sendLog(this.context, database);
            return;
        }
        catch (Exception e) {
            LogUtil.logDebug(e);
            return;
        }
        finally {
            SqlTableHelper.closeDatabase(database);
        }
    }
}
