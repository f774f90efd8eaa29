/*
 * Handles the response to one daily conversion request sent by SPDailyManager.sendLog, deleting
 * the sent row on HTTP 200 and otherwise reporting failure through the shared one-element
 * succeeded array, which it only ever sets to false.
 */
package jp.ralravex.smaad.advertiser.daily;

import android.content.Context;

import java.net.HttpURLConnection;

import jp.ralravex.smaad.advertiser.conversion.SPConversionManager;
import jp.ralravex.smaad.advertiser.daily.log.DailyConversionLogDb;
import jp.ralravex.smaad.advertiser.daily.log.model.DailyConversion;
import jp.ralravex.smaad.util.LogUtil;
import jp.ralravex.smaad.util.http.HttpCallback;
import jp.ralravex.smaad.util.text.TextStream;
import jp.ralravex.smaad.util.preference.PrefsHelper;

final class DailyConversionCallback implements HttpCallback {
	private final DailyConversion model;
	private final DailyConversionLogDb dbLog;
	private final Context context;
	/**
	 * Created as true by sendLog, which stops sending further rows once a callback leaves it
	 * false.
	 */
	private final boolean[] succeeded;

	DailyConversionCallback(
			DailyConversion model,
			DailyConversionLogDb dbLog,
			Context context,
			boolean[] succeeded) {
		this.model = model;
		this.dbLog = dbLog;
		this.context = context;
		this.succeeded = succeeded;
	}

	@Override
	public void onError(Exception e) {
		succeeded[0] = false;
		LogUtil.logDebug("failed to send daily.", e);
	}

	@Override
	public void onResponse(TextStream ts) {
		switch (ts.statusCode) {
		case HttpURLConnection.HTTP_FORBIDDEN:
			// A 403 after the initial conversion has ended or been disabled marks daily conversion
			// finished, then falls through to the default case so it still counts as a failure.
			if (SPConversionManager.isEndedInitConversion(context) 
					|| SPConversionManager.isDisableConversion(context)) {
				PrefsHelper.putBoolean(context, "smaad_finish_daily_conversion", true);
			}
		default:
			succeeded[0] = false;
			break;
		case HttpURLConnection.HTTP_OK:
			LogUtil.logDebug("success daily conversion:" + model.getConversionNumber());
			dbLog.deleteEntry(model);
		}
	}
}
