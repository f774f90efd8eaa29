/*
 * Counts app-level frequency conversions and sends them to the advertiser server. sendConversion
 * starts a FrequencyLogSender and sendUnsentLog starts an UnsentLogSender, each on a
 * minimum-priority thread. Either starts only when conversion is enabled, initial conversion has
 * ended and sending is not yet finished. Both jobs feed sendLog, which walks the unsent rows in
 * number order and stops at the first failure. State lives in preferences: a running conversion
 * number, a disable flag set once that number reaches 31, and a finish flag that ends all sending.
 */
package jp.ralravex.smaad.advertiser.frequency;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import jp.ralravex.smaad.advertiser.conversion.SPConversionManager;
import jp.ralravex.smaad.advertiser.frequency.log.FrequencyLogDatabase;
import jp.ralravex.smaad.advertiser.frequency.log.model.FrequencyConversionEntry;
import jp.ralravex.smaad.api.ServerType;
import jp.ralravex.smaad.api.UrlBuilder;
import jp.ralravex.smaad.util.LogUtil;
import jp.ralravex.smaad.util.SAINoProguard;
import jp.ralravex.smaad.util.http.HttpRequestTask;
import jp.ralravex.smaad.util.preference.PrefsHelper;

public final class SPFrequencyManager
implements SAINoProguard {
    /**
     * New entries get status 0 so that queryUnsent picks them up. The number comes from the stored
     * counter, so every call uses one up.
     */
    static FrequencyConversionEntry createConversionModel(Context context, long createTime) {
        FrequencyConversionEntry entry = new FrequencyConversionEntry();
        entry.setConversionNumber(SPFrequencyManager.nextConversionNumber(context));
        entry.setConversionDate(createTime);
        entry.setStatus(0);
        return entry;
    }

    static boolean isEnableConversion(Context context) {
        if (PrefsHelper.getBoolean(context, "smaad_disable_frequency_conversion", false)) {
            return false;
        }
        // The limit is checked before incrementing. With the counter at 30 the call is allowed and
        // creates number 31; on the next call the counter is 31, so the disable flag is set
        // instead.
        if (PrefsHelper.getInt(context, "smaad_frequency_conversion_number", 0) >= 31) {
            PrefsHelper.putBoolean(context, "smaad_disable_frequency_conversion", true);
            return false;
        }
        return true;
    }

    /**
     * Pre-increments and stores the counter, so the first call returns 1. It is synchronized so
     * that two threads in this process cannot read the same stored value.
     */
    private synchronized static int nextConversionNumber(Context context) {
        int nextConversionNumber = PrefsHelper.getInt(context, "smaad_frequency_conversion_number", 0);
        PrefsHelper.putInt(context, "smaad_frequency_conversion_number", ++nextConversionNumber);
        return nextConversionNumber;
    }

    public static void sendConversion(Context context) {
        if (SPConversionManager.isDisableConversion(context)) {
            return;
        }
        if (PrefsHelper.getBoolean(context, "smaad_finish_frequency_conversion", false)) {
            return;
        }
        if (!SPConversionManager.isEndedInitConversion(context)) {
            return;
        }
        Thread thread = new Thread(new FrequencyLogSender(context));
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

    synchronized static void sendLog(Context context, FrequencyLogDatabase database) {
        Cursor c = database.queryUnsent();
        if (c == null) {
            return;
        }
        try {
            if (!c.moveToFirst()) return;
            // One flag serves the whole walk, and each FrequencyLogCallback may set it to false.
            boolean[] success = new boolean[]{true};
            do {
                FrequencyConversionEntry model = database.readModel(c);
                try {
                    // The query carries the user id as "uu" and the entry's conversion number as
                    // "count".
                    Uri uri = UrlBuilder.buildUri(context, ServerType.Advertiser, UrlBuilder.getFrequencyPath(), new String[]{"uu", SPConversionManager.getUID(context)}, new String[]{"count", String.valueOf(model.getConversionNumber())});
                    HttpRequestTask requestTask = new HttpRequestTask(uri.toString(), UrlBuilder.getUserAgent(context), 15000, 15000, new FrequencyLogCallback(database, model, context, success));
                    // The check below reads success as soon as run returns, so it depends on the
                    // callback having already been called by then.
                    requestTask.run();
                }
                catch (Exception e) {
                    LogUtil.logDebug(e);
                }
                // stop at the first failed send; drop the remaining log once sending is finished for good
                if (!success[0]) {
                    if (!PrefsHelper.getBoolean(context, "smaad_finish_frequency_conversion", false)) return;
                    database.deleteAll();
                    return;
                }
                if (c.moveToNext()) continue;
                return;
            } while (true);
        }
        catch (Exception e) {
            LogUtil.logDebug(e);
            return;
        }
        finally {
            FrequencyLogDatabase.closeCursor(c);
        }
    }

    public static void sendUnsentLog(Context context) {
        if (SPConversionManager.isDisableConversion(context)) {
            return;
        }
        if (PrefsHelper.getBoolean(context, "smaad_finish_frequency_conversion", false)) {
            return;
        }
        if (!SPConversionManager.isEndedInitConversion(context)) {
            return;
        }
        Thread thread = new Thread(new UnsentLogSender(context));
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

    static void setFinish(Context context, FrequencyLogDatabase database) {
        Cursor cursor = null;
        try {
            cursor = database.queryUnsent();
            // Marks sending finished only when no unsent rows remain, so entries still waiting
            // keep being sent on later runs.
            if (cursor.getCount() == 0) {
                PrefsHelper.putBoolean(context, "smaad_finish_frequency_conversion", true);
            }
        }
        catch (Exception e) {
            LogUtil.logDebug(e);
        }
        finally {
            FrequencyLogDatabase.closeCursor(cursor);
        }
    }
}
