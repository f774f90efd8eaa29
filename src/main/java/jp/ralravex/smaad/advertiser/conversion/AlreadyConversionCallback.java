/*
 * Writes the server's answer to an already-converted query into the caller's one-element array: a
 * 200 body starting with "1" stores 1 and one starting with "0" stores 0, while any other body,
 * any other status or an exception leaves the caller's initial value.
 */
package jp.ralravex.smaad.advertiser.conversion;

import java.net.HttpURLConnection;

import jp.ralravex.smaad.util.StringUtil;
import jp.ralravex.smaad.util.http.HttpCallback;
import jp.ralravex.smaad.util.text.TextStream;

final class AlreadyConversionCallback implements HttpCallback
{
	final int[] result;
	
	AlreadyConversionCallback(int[] result)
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
			if(!StringUtil.isEmpty(text))
			{
				if(text.startsWith("1"))
					result[0] = 1;
				else if(text.startsWith("0"))
					result[0] = 0;
				else if(text.startsWith("2"))
				{
					//初期値のまま
				}
			}
		}
	}
}
