/*
 * Background job that records one new frequency conversion and then sends every unsent one. It
 * opens the frequency database and, while conversions are still enabled, inserts an entry stamped
 * with the start time. It then calls SPFrequencyManager.sendLog, and once conversions are disabled
 * it lets setFinish mark sending finished if nothing unsent remains.
 */
package jp.ralravex.smaad.advertiser.frequency;

import android.content.Context;

import jp.ralravex.smaad.advertiser.frequency.log.FrequencyLogDatabase;
import jp.ralravex.smaad.advertiser.frequency.log.model.FrequencyConversionEntry;
import jp.ralravex.smaad.util.LogUtil;
import jp.ralravex.smaad.util.preference.PrefsHelper;
import jp.ralravex.smaad.util.database.SqlTableHelper;

final class FrequencyLogSender
implements Runnable {
    final Context context;

    FrequencyLogSender(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        FrequencyLogDatabase database = null;
        try {
            long createTime = System.currentTimeMillis();
            database = new FrequencyLogDatabase(this.context);
            if (SPFrequencyManager.isEnableConversion(this.context)) {
                FrequencyConversionEntry logModel = SPFrequencyManager.createConversionModel(this.context, createTime);
                database.insertModel(logModel);
            }
            SPFrequencyManager.sendLog(this.context, database);
            if (PrefsHelper.getBoolean(this.context, "smaad_disable_frequency_conversion", false)) {
                SPFrequencyManager.setFinish(this.context, database);
            }
            return;
        }
        catch (Exception e) {
            LogUtil.logDebug(e);
            return;
        }
        finally {
            // Runs on every path, including after a caught exception, so the database opened above
            // is always closed.
            SqlTableHelper.closeDatabase(database);
        }
    }
}
