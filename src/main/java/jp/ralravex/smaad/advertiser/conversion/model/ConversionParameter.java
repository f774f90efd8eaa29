package jp.ralravex.smaad.advertiser.conversion.model;

import android.content.Context;

/**
 * Settings of one conversion run: the app's context, its ids, the site-open target and the check
 * flags. SPSmaad fills it from the manifest and its setters.
 */
public final class ConversionParameter
{
	private Context context;
	private String appId;
	private String scheme;
	private String host;
	private String siteOpenUrl;
	private String packageName;
	private boolean duplicateConversion;
	private boolean checkNaturalInFlow;
	private boolean useAdvertisingId;
	
	/**
	 * Stores the context and the defaults: no site-open target, the duplicate check on, the natural
	 * inflow check off, and the advertising ID off, since without one sendConversion stops.
	 */
	public void init(Context context)
	{
		this.context = context;
		appId = null;
		scheme = null;
		host = null;
		siteOpenUrl = null;
		packageName = context.getPackageName();
		duplicateConversion = true;
		checkNaturalInFlow = false;
		useAdvertisingId = false;
	}
	
	public Context getContext()
	{
		return context;
	}
	
	public String getAppId()
	{
		return appId;
	}
	
	public void setAppId(String appId)
	{
		this.appId = appId;
	}
	
	public String getScheme()
	{
		return scheme;
	}
	
	public void setScheme(String scheme)
	{
		this.scheme = scheme;
	}
	
	public String getHost()
	{
		return host;
	}
	
	public void setHost(String host)
	{
		this.host = host;
	}
	
	public String getSiteOpenUrl()
	{
		return siteOpenUrl;
	}
	
	public void setSiteOpenUrl(String siteOpenUrl)
	{
		this.siteOpenUrl = siteOpenUrl;
	}
	
	public String getPackageName()
	{
		return packageName;
	}
	
	public void setPackageName(String packageName)
	{
		this.packageName = packageName;
	}
	
	public boolean isDuplicateConversion()
	{
		return duplicateConversion;
	}
	
	public void setDuplicateConversion(boolean duplicateConversion)
	{
		this.duplicateConversion = duplicateConversion;
	}
	
	public boolean isCheckNaturalInFlow()
	{
		return checkNaturalInFlow;
	}
	
	public void setCheckNaturalInFlow(boolean checkNaturalInFlow)
	{
		this.checkNaturalInFlow = checkNaturalInFlow;
	}
	
	public boolean isUseAdvertisingId()
	{
		return useAdvertisingId;
	}
	
	public void setUseAdvertisingId(boolean useAdvertisingId)
	{
		this.useAdvertisingId = useAdvertisingId;
	}
}
