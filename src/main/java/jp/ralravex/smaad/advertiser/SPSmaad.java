/*
 * Builds one ConversionParameter per instance from the Context and the manifest metadata, makes
 * sure a local UID exists, and, once the initial conversion is recorded as finished, flushes the
 * pending logs of the daily, frequency, in-app purchase and LTV managers. onCreate and onResume
 * each hand this instance to a new worker thread, and the isOnCreate flag makes the resume that
 * follows a create do nothing. The public setters switch the parameter between a redirect-URL mode
 * and a scheme/host mode and clear the other mode's fields, because SPConversionManager picks the
 * mode by which of those fields is non-null.
 */
package jp.ralravex.smaad.advertiser;

import android.content.Context;

import jp.ralravex.smaad.advertiser.conversion.SPConversionManager;
import jp.ralravex.smaad.advertiser.conversion.model.ConversionParameter;
import jp.ralravex.smaad.advertiser.daily.SPDailyManager;
import jp.ralravex.smaad.advertiser.frequency.SPFrequencyManager;
import jp.ralravex.smaad.advertiser.iap.SPIAPManager;
import jp.ralravex.smaad.advertiser.ltv.SPLTVManager;
import jp.ralravex.smaad.util.LogUtil;
import jp.ralravex.smaad.util.ManifestKey;
import jp.ralravex.smaad.util.ManifestReader;
import jp.ralravex.smaad.util.SAINoProguard;
import jp.ralravex.smaad.util.StringUtil;

public final class SPSmaad implements SAINoProguard
{
	/**
	 * Package-private and also returned by getConversionParameter, so any change made through
	 * either reference is what the worker threads later read.
	 */
	ConversionParameter conversionParameter;
	/**
	 * True only between onCreate and the next onResume call.
	 */
	private boolean isOnCreate;
	
    public SPSmaad(Context context)
    {
    	isOnCreate = false;
    	conversionParameter = new ConversionParameter();
    	// The parameter is bound to the context before anything else, since the setters and
    	// SPConversionManager read the context back through getContext().
    	conversionParameter.init(context);
    	
    	// Runs after init so manifest values replace the parameter's defaults; a later
    	// setSiteOpenScheme or setSiteOpenUrl call overrides them again.
    	readManifest(context);
    	
    	//uuidが無ければ作成
    	SPConversionManager.getUID(context);
    	
    	//すでにコンバージョンしていたら滞留処理を実行
    	if(SPConversionManager.isEndedInitConversion(context))
    	{
	    	// Only reached when the ended-conversion preference is true; before that none of the
	    	// four managers is asked to send.
	    	SPDailyManager.sendUnsentLog(context);
	    	SPFrequencyManager.sendUnsentLog(context);
	    	SPIAPManager.sendUnsentLog(context);
	    	SPLTVManager.sendUnsentLog(context);
    	}
    }
    
    /**
     * Nulls scheme and host together so no value from the manifest or an earlier setter survives
     * into URL mode.
     */
    private void clearSiteOpenScheme()
    {
		conversionParameter.setScheme(null);
		conversionParameter.setHost(null);
    }
    
    private void clearSiteOpenUrl()
    {
		conversionParameter.setSiteOpenUrl(null);
    }
    
    private void readManifest(Context context)
    {
    	conversionParameter.setAppId(ManifestReader.getMetaData(context, ManifestKey.SMAAD_APP_ID));
		conversionParameter.setScheme(ManifestReader.getMetaData(context, ManifestKey.SMAAD_SCHEME));
		conversionParameter.setHost(ManifestReader.getMetaData(context, ManifestKey.SMAAD_HOST));
		conversionParameter.setSiteOpenUrl(ManifestReader.getMetaData(context, ManifestKey.SMAAD_URL));
		conversionParameter.setPackageName(ManifestReader.getMetaData(context, ManifestKey.SMAAD_PACKAGENAME));
		// An empty or absent SMAAD_PACKAGENAME entry falls back to the app's own package name.
		if(StringUtil.isEmpty(conversionParameter.getPackageName()))
			conversionParameter.setPackageName(context.getPackageName());
		// Each of the three flags is touched only when its entry is non-empty: "TRUE" or "true"
		// gives true, any other text such as "1" gives false, and a missing entry keeps
		// ConversionParameter's default.
		String temp = ManifestReader.getMetaData(context, ManifestKey.SMAAD_CHECK_MOBILEIDENTITY);
		if(!StringUtil.isEmpty(temp))
			conversionParameter.setDuplicateConversion("true".equalsIgnoreCase(temp));
		temp = ManifestReader.getMetaData(context, ManifestKey.SMAAD_CHECK_NATURALINFLOW);
		if(!StringUtil.isEmpty(temp))
			conversionParameter.setCheckNaturalInFlow("true".equalsIgnoreCase(temp));
		temp = ManifestReader.getMetaData(context, ManifestKey.SMAAD_USE_ADVERTISING_ID);
		if(!StringUtil.isEmpty(temp))
			conversionParameter.setUseAdvertisingId("true".equalsIgnoreCase(temp));
    }
    
    public ConversionParameter getConversionParameter()
    {
    	return conversionParameter;
    }
    
    /**
     * アプリ起動時に呼び出します。<br/>
     * 初回起動か広告のクリックから遷移された場合はコンバージョンが実行されます。
     */
    public void onCreate()
    {
    	// Turns debug logging on unconditionally before the settings line is written.
    	LogUtil.setEnabled(true);
    	LogUtil.logDebug(String.format("start conversion: appid:%s packageid:%s checkDuplicateConversion:%s checkNaturalInFlow:%s useAdvertisingID:%s",
    			conversionParameter.getAppId(), conversionParameter.getPackageName(),
    			conversionParameter.isDuplicateConversion() ? "true" : "false",
    			conversionParameter.isCheckNaturalInFlow() ? "true" : "false",
    			conversionParameter.isUseAdvertisingId() ? "true" : "false"));
    	// Set before the thread starts so the onResume the host calls right after onCreate returns
    	// without starting a second flow.
    	isOnCreate = true;
    	new Thread(new OnCreateRunnable(this)).start();
    }
    
    /**
     * アプリ復帰時に呼び出します。<br/>
     * 広告のクリックなどからブラウザ起動後にアプリに復帰した場合はコンバージョンが実行されます。
     */
    public void onResume()
    {
    	// The first onResume after onCreate (the host's own resume that follows its create) is
    	// skipped and clears the flag, so a later return, e.g. from the browser, runs the flow.
    	if(isOnCreate)
    	{
    		isOnCreate = false;
    		return;
    	}
    	
    	// Already false on this path; a thread is started on every resume except the first one
    	// after onCreate.
    	isOnCreate = false;
    	LogUtil.setEnabled(true);
    	new Thread(new OnResumeRunnable(this)).start();
    }
    
    /**
     * 通常流入をチェックするかを設定します。<br/>
     * trueに設定すると通常流入をチェックします。
     * 通常流入の場合はコンバージョン計測を行いません。
     * @param checkNaturalInFlow 通常流入チェックフラグを設定します。
     */
    public void setCheckNaturalInFlow(boolean checkNaturalInFlow)
    {
    	conversionParameter.setCheckNaturalInFlow(checkNaturalInFlow);
    }
    
    /**
     * 重複コンバージョンをチェックするかを設定します。<br/>
     * trueに設定すると重複コンバージョンをチェックします。
     * すでにコンバージョンされている場合はコンバージョン計測を行いません。
     * @param checkDuplicateConversion 重複コンバージョンチェックフラグを設定します。
     */
    public void setDuplicateConversion(boolean checkDuplicateConversion)
    {
    	conversionParameter.setDuplicateConversion(checkDuplicateConversion);
    }
    
    /**
     * コンバージョン時のリダイレクト元スキームを設定します。<br/>
     * 内部でデフォルトのパッケージ名が設定されます。
     * smaadサーバから遷移されたときにコンバージョン計測を行います。
     * @param appId アプリIDを設定します。
     * @param schema リダイレクト元となるスキーマを設定します。
     * @param host リダイレクト元となるホストを設定します。
     */
    public void setSiteOpenScheme(String appId, String schema, String host)
    {
    	// The default package name comes from the stored context, not from the SMAAD_PACKAGENAME
    	// manifest entry.
    	setSiteOpenScheme(appId, conversionParameter.getContext().getPackageName(), schema, host);
    }
    
    /**
     * コンバージョン時のリダイレクト元スキームを設定します。<br/>
     * smaadサーバから遷移されたときにコンバージョン計測を行います。
     * @param appId アプリIDを設定します。
     * @param packageName パッケージ名を設定します。
     * @param schema リダイレクト元となるスキーマを設定します。
     * @param host リダイレクト元となるホストを設定します。
     */
    public void setSiteOpenScheme(String appId, String packageName, String schema, String host)
    {
    	// Required because SPConversionManager checks the redirect URL before the scheme; a URL
    	// left over from the manifest would otherwise win over the scheme set here.
    	clearSiteOpenUrl();
    	
    	conversionParameter.setAppId(appId);
    	conversionParameter.setPackageName(packageName);
		conversionParameter.setScheme(schema);
		conversionParameter.setHost(host);
    }
    
    /**
     * コンバージョン時のリダイレクトURLを設定します。<br/>
     * 内部でデフォルトのパッケージ名が設定されます。
     * smaadサーバから遷移され時にコンバージョン計測を行います。指定したURLにリダイレクトされます。
     * @param appId アプリIDを設定します。
     * @param url リダイレクトURLが設定されます。
     */
    public void setSiteOpenUrl(String appId, String url)
    {
    	setSiteOpenUrl(appId, conversionParameter.getContext().getPackageName(), url);
    }
    
    /**
     * コンバージョン時のリダイレクトURLを設定します。<br/>
     * smaadサーバから遷移され時にコンバージョン計測を行います。指定したURLにリダイレクトされます。
     * @param appId アプリIDを設定します。
     * @param packageName パッケージ名を設定します。
     * @param url リダイレクトURLが設定されます。
     */
    public void setSiteOpenUrl(String appId, String packageName, String url)
    {
    	clearSiteOpenScheme();

    	conversionParameter.setAppId(appId);
    	conversionParameter.setPackageName(packageName);
		conversionParameter.setSiteOpenUrl(url);
    }
}
