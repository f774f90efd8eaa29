/*
 * Handles the server reply for one IAP log row and reports failure through a one-element array
 * shared with SPIAPManager.sendLog, which reads it after each request to decide whether to stop.
 */
package jp.ralravex.smaad.advertiser.iap;

import java.net.HttpURLConnection;

import jp.ralravex.smaad.advertiser.iap.log.IapLogDatabase;
import jp.ralravex.smaad.advertiser.iap.log.model.IapConversionModel;
import jp.ralravex.smaad.util.LogUtil;
import jp.ralravex.smaad.util.http.HttpCallback;
import jp.ralravex.smaad.util.text.TextStream;

final class IapSendCallback implements HttpCallback {
	final IapLogDatabase db;
	final IapConversionModel model;
	final boolean[] successFlag;

	IapSendCallback(IapLogDatabase db, IapConversionModel model,
			boolean[] successFlag) {
		this.db = db;
		this.model = model;
		this.successFlag = successFlag;
	}

	@Override
	public void onResponse(TextStream stream) {
		// 200 deletes the row and leaves the flag as it was; 403 also deletes the row but falls
		// through into default, so the flag turns false and the send loop stops; any other status
		// keeps the row for a later retry and stops the loop.
		switch (stream.statusCode) {
		case HttpURLConnection.HTTP_OK:
			db.deleteModel(model);
			break;

		case HttpURLConnection.HTTP_FORBIDDEN:
			db.deleteModel(model);
		default:
			successFlag[0] = false;
		}
	}

	@Override
	public void onError(Exception error) {
		// The row stays in the table for the next attempt.
		successFlag[0] = false;
		LogUtil.logDebug("failed to send AP.", error);
	}
}
