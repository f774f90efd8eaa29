/*
 * Handles the referrer conversion request by storing its outcome through SPConversionManager: HTTP
 * 200 records the initial conversion as ended, while any other status or a request exception
 * disables conversion, so in both cases checkAfterLaunchConversion stops later attempts before any
 * network call.
 */
package jp.ralravex.smaad.advertiser.conversion;

import java.net.HttpURLConnection;

import jp.ralravex.smaad.advertiser.conversion.model.ConversionParameter;
import jp.ralravex.smaad.util.LogUtil;
import jp.ralravex.smaad.util.StringUtil;
import jp.ralravex.smaad.util.http.HttpCallback;
import jp.ralravex.smaad.util.text.TextStream;

final class ReferrerConversionCallback implements HttpCallback
{
	final ConversionParameter parameter;
	
	ReferrerConversionCallback(ConversionParameter parameter)
	{
		this.parameter = parameter;
	}

	/**
	 * リファラコンバージョンが完了したとき呼び出します
	 */
	@Override
	public void onResponse(TextStream stream)
	{
		if(stream.statusCode == HttpURLConnection.HTTP_OK)
		{
			LogUtil.logDebug("conversion success.");
			SPConversionManager.setEndedInitConversion(parameter.getContext(), true);
		}
		else
		{
			// A non-200 reply is treated like an exception, so checkAfterLaunchConversion returns
			// false on later calls while this flag stays set.
			SPConversionManager.setDisableConversion(parameter.getContext(), true);
			LogUtil.logDebug(StringUtil.concat("failed to referer conversion[", String.valueOf(stream.statusCode), "]."));
		}
	}

	/**
	 * リファラコンバージョンが失敗した時に呼び出します
	 */
	@Override
	public void onError(Exception e)
	{
		SPConversionManager.setDisableConversion(parameter.getContext(), true);
		LogUtil.logDebug("failed to referer conversion.", e);
	}
}
