package jp.ralravex.smaad.advertiser;

import jp.ralravex.smaad.advertiser.conversion.SPConversionManager;

/**
 * The return-to-app flow: the install conversion only. The daily task starts this flow itself, so
 * it must not start the daily log again.
 */
final class OnResumeRunnable implements Runnable
{
	private final SPSmaad smaad;
	
	OnResumeRunnable(SPSmaad smaad)
	{
		this.smaad = smaad;
	}
	
	@Override
	public void run()
	{
		SPConversionManager.sendConversion(smaad.conversionParameter);
	}
}
