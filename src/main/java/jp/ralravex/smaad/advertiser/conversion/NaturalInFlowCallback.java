package jp.ralravex.smaad.advertiser.conversion;

import java.net.HttpURLConnection;

import jp.ralravex.smaad.util.StringUtil;
import jp.ralravex.smaad.util.http.HttpCallback;
import jp.ralravex.smaad.util.text.TextStream;

/**
 * Sets the caller's flag only on a 200 reply whose body starts with "1" (a natural inflow); any
 * other reply or a failure leaves it as it was.
 */
final class NaturalInFlowCallback implements HttpCallback
{
	final boolean[] result;
	
	NaturalInFlowCallback(boolean[] result)
	{
		this.result = result;
	}
	
	@Override
	public void onError(Exception e)
	{
		
	}

	@Override
	public void onResponse(TextStream stream)
	{
		if(stream.statusCode == HttpURLConnection.HTTP_OK)
		{
			final String text = stream.readText("UTF-8");
			if(!StringUtil.isEmpty(text) && text.startsWith("1"))
				result[0] = true;
		}
	}
}
