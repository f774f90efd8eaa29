package jp.ralravex.smaad.advertiser;

import jp.ralravex.smaad.advertiser.conversion.SPConversionManager;
import jp.ralravex.smaad.advertiser.daily.SPDailyManager;
import jp.ralravex.smaad.advertiser.frequency.SPFrequencyManager;

/**
 * The app-start flow: the install conversion first, then the daily and the frequency logs, which
 * start their own threads.
 */
final class OnCreateRunnable implements Runnable
{
	private final SPSmaad smaad;
	
	OnCreateRunnable(SPSmaad smaad)
	{
		this.smaad = smaad;
	}
	
	@Override
	public void run()
	{
		SPConversionManager.sendConversion(smaad.conversionParameter);
		SPDailyManager.sendConversion(smaad.conversionParameter.getContext());
		SPFrequencyManager.sendConversion(smaad.conversionParameter.getContext());
	}
}
