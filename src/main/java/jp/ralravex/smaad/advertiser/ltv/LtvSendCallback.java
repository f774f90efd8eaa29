/*
 * Handles the server reply for one LTV row, sharing a one-element success flag with
 * SPLTVManager.sendLog so the loop stops after any failure. A 200 reply deletes the row, and its
 * body can also end LTV reporting for good by setting the finished preference and clearing the
 * table.
 */
package jp.ralravex.smaad.advertiser.ltv;

import android.content.Context;

import java.net.HttpURLConnection;

import jp.ralravex.smaad.advertiser.conversion.SPConversionManager;
import jp.ralravex.smaad.advertiser.ltv.log.model.LtvLogEntry;
import jp.ralravex.smaad.advertiser.ltv.log.LtvLogDatabase;
import jp.ralravex.smaad.util.LogUtil;
import jp.ralravex.smaad.util.preference.PrefsHelper;
import jp.ralravex.smaad.util.http.HttpCallback;
import jp.ralravex.smaad.util.text.TextStream;

final class LtvSendCallback implements HttpCallback {
	final LtvLogDatabase db;
	final LtvLogEntry entry;
	final Context context;
	final boolean[] successFlag;

	LtvSendCallback(LtvLogDatabase db, LtvLogEntry entry,
			Context context, boolean[] successFlag) {
		this.db = db;
		this.entry = entry;
		this.context = context;
		this.successFlag = successFlag;
	}

	@Override
	public void onResponse(TextStream stream) {
		switch (stream.statusCode) {
		case HttpURLConnection.HTTP_OK:
			db.deleteEntry(entry);
			// The body is read after the delete, so the row is gone even if reading the body
			// throws.
			String body = stream.readText("UTF-8");

			// When the initial conversion has ended or conversions are disabled, a body starting
			// with "2" stops the loop, sets the finished preference that blocks all later reports,
			// and deletes every remaining row.
			boolean notTarget = (SPConversionManager.isEndedInitConversion(context)) || (SPConversionManager.isDisableConversion(context));
			if ((notTarget) && (body.startsWith("2"))) {
				LogUtil.logDebug("no ltv user");
				successFlag[0] = false;

				PrefsHelper.putBoolean(context,
						"smaad_finish_ltv_conversion", true);
				db.deleteAll();
			} else {
				LogUtil.logDebug("success ltv:"
						+ entry.getScene());
			}

			break;
		// Any status other than 200 keeps the row, so a later send retries it.
		default:
			successFlag[0] = false;
			break;
		}
	}

	@Override
	public void onError(Exception error) {
		// The row stays in the table for a retry.
		successFlag[0] = false;
		LogUtil.logDebug("failed to send ltv.", error);
	}
}
