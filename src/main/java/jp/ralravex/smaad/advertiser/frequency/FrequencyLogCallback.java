/*
 * Handles the HTTP result of sending one frequency conversion entry and reports it through a
 * one-element flag shared with the loop in SPFrequencyManager.sendLog. A 200 response deletes the
 * sent entry from the database.
 */
package jp.ralravex.smaad.advertiser.frequency;

import android.content.Context;

import java.net.HttpURLConnection;

import jp.ralravex.smaad.advertiser.frequency.log.FrequencyLogDatabase;
import jp.ralravex.smaad.advertiser.frequency.log.model.FrequencyConversionEntry;
import jp.ralravex.smaad.util.LogUtil;
import jp.ralravex.smaad.util.http.HttpCallback;
import jp.ralravex.smaad.util.text.TextStream;
import jp.ralravex.smaad.util.preference.PrefsHelper;

final class FrequencyLogCallback
implements HttpCallback {
    final FrequencyLogDatabase database;
    final FrequencyConversionEntry entry;
    final Context context;
    /**
     * Element 0 is shared with the caller and is only ever set to false here, never back to true.
     */
    final boolean[] success;

    FrequencyLogCallback(FrequencyLogDatabase database, FrequencyConversionEntry entry, Context context, boolean[] success) {
        this.database = database;
        this.entry = entry;
        this.context = context;
        this.success = success;
    }

    @Override
    public void onError(Exception exception) {
        this.success[0] = false;
        LogUtil.logDebug("failed to send frequency.", exception);
    }

    @Override
    public void onResponse(TextStream response) {
        switch (response.statusCode) {
            // There is no break, so a 403 sets the finish flag and then falls through to default,
            // which also counts it as a failed send. Any status other than 200 and 403 only counts
            // as a failure.
            case HttpURLConnection.HTTP_FORBIDDEN: {
                PrefsHelper.putBoolean(this.context, "smaad_finish_frequency_conversion", true);
            }
            default: {
                this.success[0] = false;
                break;
            }
            case HttpURLConnection.HTTP_OK: {
                this.database.deleteModel(this.entry);
            }
        }
    }
}
